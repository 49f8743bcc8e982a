/*
 * Gathers the parts of a select statement in lists and assembles them only when a statement is
 * asked for. getStatement joins the result fields with getSubClauseStatement, which writes FROM,
 * joins, the inherited where clause, GROUP BY and ORDER BY in that order. The dialect's formatTop
 * then adds any row limit. Result and order fields are FormatterWhereField objects used only for
 * getFieldSql, so they take the dialect's function names. getPagedStatement and
 * getWithColsStatement extend or wrap statements for paging.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.shared.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Builds select statements: result fields (optionally with a function and an alias), the view,
 * joins, where conditions, grouping, ordering, DISTINCT and a limit on the rows returned.
 * The database dialect is given by the subclass.
 */
public abstract class SqlSelectFormatter extends SqlFormatter implements Cloneable {

	/**
	 * Where NULL values go in an ordering.
	 */
	public enum NullOrder {
		NULLFIRST,
		NULLLAST
	}

	/** a result field: column, function and alias */
	protected static class ResultField implements java.io.Serializable {
		/**
		 * Used only for its column and function text.
		 */
		final FormatterWhereField field;
		final String alias;

		ResultField(FormatterWhereField field, String alias) {
			this.field = field;
			this.alias = alias;
		}
	}

	/** an ordering: column, function, direction (0 ascending, 1 descending) and null order */
	protected static class OrderField implements java.io.Serializable {
		final FormatterWhereField field;
		final short direction;
		final NullOrder nullOrder;

		OrderField(FormatterWhereField field, short direction, NullOrder nullOrder) {
			this.field = field;
			this.direction = direction;
			this.nullOrder = nullOrder;
		}
	}

	/**
	 * Empty means all columns (*).
	 */
	protected Vector<ResultField> _resultFieldList = new Vector<ResultField>();
	/** join clauses, each starting with the join keyword */
	protected Vector<String> _joinList = new Vector<String>();
	protected Vector<String> _groupByList = new Vector<String>();
	protected Vector<OrderField> _orderByList = new Vector<OrderField>();
	protected boolean _distinct = false;
	/** number of rows the statement is limited to; null means no limit */
	protected Integer _top = null;

	//================================================================
	// constructor
	//================================================================
	public SqlSelectFormatter() {
		super();
	}

	public SqlSelectFormatter(String dbCharset) {
		super(dbCharset);
	}

	//================================================================
	// dialect
	//================================================================
	/**
	 * The statement limited to the first topNumber rows.
	 */
	protected abstract String formatTop(String selectStatement, String body, int topNumber);

	/**
	 * The ordering term that puts NULL values first or last, or "" when the plain ordering
	 * already does.
	 */
	protected abstract String formatNullOrder(String fieldSql, short direction, NullOrder nullOrder);

	//================================================================
	// cleanup
	//================================================================
	public void clear() {
		super.clear();
		_resultFieldList.removeAllElements();
		_joinList.removeAllElements();
		_groupByList.removeAllElements();
		_orderByList.removeAllElements();
		_distinct = false;
		// This also drops any limit set by setTop.
		_top = null;
	} //clear()

	//================================================================
	// result fields
	//================================================================
	public void addResultField(String fieldName) {
		addResultField(fieldName, (short) -1, null);
	}

	public void addResultField(String fieldName, short function) {
		addResultField(fieldName, function, null);
	}

	public void addResultField(String fieldName, String alias) {
		addResultField(fieldName, (short) -1, alias);
	}

	public void addResultField(String fieldName, short function, String alias) {
		FormatterWhereField field = getFormatterWhereField();
		field.setField(fieldName);
		field.setFunction(function);
		// A null alias writes the field without AS.
		_resultFieldList.addElement(new ResultField(field, alias));
	}

	//================================================================
	// joins, grouping, ordering
	//================================================================
	private static String getJoinKeyword(short joinType) {
		switch (joinType) {
			case 1:  return("LEFT OUTER JOIN");
			case 2:  return("RIGHT OUTER JOIN");
			case 3:  return("FULL OUTER JOIN");
			// Code 0 and any unknown code give an inner join.
			default: return("INNER JOIN");
		}
	}

	private static String getJoinTable(String table, String alias) {
		// An alias that is empty or repeats the table name, ignoring case, is left out.
		if ((null == alias) || (0 == alias.length()) || alias.equalsIgnoreCase(table)) {
			return(table);
		}
		return(table + " " + alias);
	}

	/**
	 * Joins table (as alias) on field1 = field2; joinType 0 inner, 1 left outer.
	 */
	public void addJoin(String table, String alias, String field1, String field2, short joinType) {
		// For example, table Orders, alias o, fields o.CustID and c.ID, and type 1 give "LEFT
		// OUTER JOIN Orders o ON o.CustID = c.ID".
		_joinList.addElement(getJoinKeyword(joinType) + " " + getJoinTable(table, alias) + " ON " + field1 + " = " + field2);
	}

	/**
	 * Joins table (as alias) on all the pairs of fields (or of field and value) being equal.
	 */
	public void addJoin(String table, String alias, short joinType, List<Pair<String, String>> fields) {
		StringBuilder buf = new StringBuilder(getJoinKeyword(joinType));
		buf.append(" ").append(getJoinTable(table, alias)).append(" ON ");
		Iterator<Pair<String, String>> it = fields.iterator();
		while (it.hasNext()) {
			Pair<String, String> pair = it.next();
			// Both sides are written exactly as given, so a literal value has to carry its own
			// quotes.
			buf.append(pair.getLeft()).append(" = ").append(pair.getRight());
			if (it.hasNext()) buf.append(" AND ");
		}
		_joinList.addElement(buf.toString());
	}

	public void addGroupByField(String fieldName) {
		// Written as given, in the order added.
		_groupByList.addElement(fieldName);
	}

	public void addOrderByField(String fieldName) {
		// Defaults to no function, ascending order and no null order.
		addOrderByField(fieldName, (short) -1, (short) 0, null);
	}

	public void addOrderByField(String fieldName, short function) {
		addOrderByField(fieldName, function, (short) 0, null);
	}

	public void addOrderByField(String fieldName, short function, short direction) {
		addOrderByField(fieldName, function, direction, null);
	}

	public void addOrderByField(String fieldName, short function, short direction, NullOrder nullOrder) {
		FormatterWhereField field = getFormatterWhereField();
		field.setField(fieldName);
		field.setFunction(function);
		_orderByList.addElement(new OrderField(field, direction, nullOrder));
	}

	public void setDistinct(boolean distinct) {
		_distinct = distinct;
	}

	/**
	 * Limits the statement to the first topNumber rows.
	 */
	public void setTop(int topNumber) {
		_top = Integer.valueOf(topNumber);
	}

	/**
	 * Limits the rows returned: TOP on SQL Server and DB2, a rownum condition on Oracle.
	 * Zero or less means no limit.
	 */
	public void specifyResultCountLimit(int limitCount) {
		if (limitCount > 0) {
			if ((getDBType() == 0) || (getDBType() == 2)) {
				// SQL Server and DB2 use the formatter's limit, which formatTop writes.
				setTop(limitCount);
			}
			else if (getDBType() == 1) {
				// Oracle instead gets a "rownum <= n" condition appended to the where list, joined
				// by the connector of the condition before it.
				addIntWhereField(limitCount, "rownum", (short) 5, (short) -1);
			}
		}
	}

	//================================================================
	// statements
	//================================================================
	protected String formatResultFields() {
		if (_resultFieldList.isEmpty()) {
			return("*");
		}
		StringBuilder buf = new StringBuilder();
		for (int x = 0; x < _resultFieldList.size(); x++) {
			ResultField result = _resultFieldList.elementAt(x);
			if (0 != x) buf.append(", ");
			buf.append(result.field.getFieldSql());
			if (null != result.alias) {
				buf.append(" AS ").append(result.alias);
			}
		}
		return(buf.toString());
	}

	protected String formatOrderByClause() {
		if (_orderByList.isEmpty()) {
			return("");
		}
		StringBuilder buf = new StringBuilder("ORDER BY ");
		for (int x = 0; x < _orderByList.size(); x++) {
			OrderField order = _orderByList.elementAt(x);
			if (0 != x) buf.append(", ");
			String fieldSql = order.field.getFieldSql();
			if (null != order.nullOrder) {
				// The dialect may add a sort key before the field to place NULLs. On Oracle, Name
				// ascending with NULLFIRST gives "CASE WHEN Name IS NULL THEN 0 ELSE 1 END, Name".
				String nullTerm = formatNullOrder(fieldSql, order.direction, order.nullOrder);
				if (nullTerm.length() > 0) {
					buf.append(nullTerm).append(", ");
				}
			}
			buf.append(fieldSql);
			// Direction 1 sorts descending; 0 or any other value leaves the default ascending
			// order.
			if (1 == order.direction) buf.append(" DESC");
		}
		return(buf.toString());
	}

	/**
	 * Everything after the result fields: "FROM view joins WHERE ... GROUP BY ... ORDER BY ...".
	 */
	public String getSubClauseStatement() {
		StringBuilder buf = new StringBuilder("FROM ");
		buf.append(_view);
		for (String join : _joinList) {
			buf.append(" ").append(join);
		}
		if (_whereFieldList.size() > 0) {
			// formatWhereClause supplies the WHERE keyword.
			buf.append(" ").append(formatWhereClause());
		}
		if (!_groupByList.isEmpty()) {
			buf.append(" GROUP BY ");
			for (int x = 0; x < _groupByList.size(); x++) {
				if (0 != x) buf.append(", ");
				buf.append(_groupByList.elementAt(x));
			}
		}
		if (!_orderByList.isEmpty()) {
			buf.append(" ").append(formatOrderByClause());
		}
		return(buf.toString());
	}

	/**
	 * The select statement.
	 */
	public String getStatement() {
		String select = _distinct ? "SELECT DISTINCT " : "SELECT ";
		String body = formatResultFields() + " " + getSubClauseStatement();
		if (null != _top) {
			// The SELECT keyword and the body are passed separately, so the dialect can place the
			// limit after the keyword or, as Oracle does, wrap the whole statement.
			return(formatTop(select, body, _top.intValue()));
		}
		return(select + body);
	}

	/**
	 * One page of the select statement; page counts from 0.
	 */
	public String getPagedStatement(int page, int pageSize) {
		StringBuilder buf = new StringBuilder(getStatement());
		if (_orderByList.isEmpty()) {
			// OFFSET ... FETCH needs an ORDER BY. Ordering by a constant subquery meets that
			// requirement without imposing an order.
			buf.append(" ORDER BY (SELECT NULL)");
		}
		// Pages count from 0; for example, page 2 with size 20 gives OFFSET 40 ROWS FETCH NEXT 20
		// ROWS ONLY.
		buf.append(" OFFSET ").append(page * pageSize).append(" ROWS FETCH NEXT ").append(pageSize).append(" ROWS ONLY");
		return(buf.toString());
	}

	/**
	 * The rows startRow to endRow (counting from 1, both included) of "SELECT fields subClause"
	 * numbered in the given order ("ORDER BY ..."). The row number comes back as column RowNumber,
	 * the number of all rows as column TotalItems.
	 */
	public String getWithColsStatement(String fields, String orderBy, String subClause, int startRow, int endRow) {
		StringBuilder buf = new StringBuilder("WITH WithColsQ AS (SELECT ");
		buf.append(fields);
		// ROW_NUMBER numbers the rows in the given order before the outer filter runs. COUNT(*)
		// OVER () puts the count of all matching rows on every row, so one query returns both a
		// page and the total.
		buf.append(", ROW_NUMBER() OVER (").append(orderBy).append(") AS RowNumber, COUNT(*) OVER () AS TotalItems ");
		// subClause follows the window columns directly, so it must start with FROM.
		buf.append(subClause);
		// BETWEEN includes both ends; for example, 21 and 40 give rows 21 to 40, twenty rows in
		// all.
		buf.append(") SELECT * FROM WithColsQ WHERE RowNumber BETWEEN ").append(startRow).append(" AND ").append(endRow);
		buf.append(" ORDER BY RowNumber");
		return(buf.toString());
	}

	//================================================================
	// clone
	//================================================================
	/**
	 * The copy gets its own lists, so it can be cleared and filled on its own.
	 */
	public Object clone() {
		try {
			SqlSelectFormatter copy = (SqlSelectFormatter) super.clone();
			// The lists are new but their elements are shared. _distinct is a primitive and _top
			// an immutable Integer, so copying them by value is enough.
			copy._resultFieldList = new Vector<ResultField>(_resultFieldList);
			copy._joinList = new Vector<String>(_joinList);
			copy._groupByList = new Vector<String>(_groupByList);
			copy._orderByList = new Vector<OrderField>(_orderByList);
			return(copy);
		}
		catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this line is not reached.
			return(null);
		}
	} //clone()
} //SqlSelectFormatter
