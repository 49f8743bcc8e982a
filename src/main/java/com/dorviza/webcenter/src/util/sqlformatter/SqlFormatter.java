/*
 * Collects where conditions as dialect-specific FormatterWhereField objects and joins them into a
 * where clause. Each typed add method fixes a kind, a type code and a value form, then hands them
 * to addWhere, which appends a new field. getWhereClause later walks the list in insertion order.
 * It puts each condition's connector between it and the next, and opens or closes parentheses by
 * grouping. Subclasses supply the dialect through getDBType and getFormatterWhereField and reuse
 * the list for their own statements.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Base of the select and update formatters: the view (table) a statement works on and the
 * conditions of its where clause. The database type (0 SQL Server, 1 Oracle, 2 DB2) decides
 * the dialect the statement is written in.
 */
public abstract class SqlFormatter implements Cloneable, Serializable {

	protected String _view = "";
	protected String _dbCharset = null;
	/** where conditions in the order they were added */
	protected Vector _whereFieldList = new Vector(10, 2);

	//================================================================
	// constructor
	//================================================================
	public SqlFormatter() {
		super();
	}

	public SqlFormatter(String dbCharset) {
		super();
		_dbCharset = dbCharset;
	}

	//================================================================
	// dialect
	//================================================================
	/**
	 * @return 0 for SQL Server, 1 for Oracle, 2 for DB2
	 */
	public abstract int getDBType();

	/** a new, empty where condition of this database's dialect */
	protected abstract FormatterWhereField getFormatterWhereField();

	public String getDBCharset() {
		return(_dbCharset);
	}

	//================================================================
	// cleanup
	//================================================================
	public void clear() {
		_view = "";
		// Only the view and the conditions are reset; the charset stays.
		_whereFieldList.removeAllElements();
	} //clear()

	public void setView(String view) {
		_view = view;
	}

	//================================================================
	// where fields
	//================================================================
	private FormatterWhereField addWhere(short kind, short type, String fieldName, Object value,
			short operator, short function, int connector, short grouping) {
		// Every condition is a new field object of the subclass's dialect. It is returned so
		// callers can set extra parts such as a second column.
		FormatterWhereField field = getFormatterWhereField();
		field.setKind(kind);
		field.setType(type);
		field.setField(fieldName);
		field.setObject(value);
		field.setOperator(operator);
		field.setFunction(function);
		field.setConnector(connector);
		field.setGrouping(grouping);
		_whereFieldList.addElement(field);
		return(field);
	}

	private static String quoted(String value) {
		// Doubles single quotes so the value can sit inside a string literal. Null stays null, so
		// the condition later becomes IS NULL.
		return(null == value ? null : value.replace("'", "''"));
	}

	// *** BOOLEAN (stored as 1 or 0)
	public void addBooleanWhereField(boolean value, String fieldName) {
		addBooleanWhereField(value, fieldName, 1, (short) 0);
	}

	public void addBooleanWhereField(boolean value, String fieldName, int connector, short grouping) {
		// Stored as a short with type 6, so true gives "Field = 1" and false gives "Field = 0".
		addWhere(FormatterWhereField.KIND_VALUE, (short) 6, fieldName, Short.valueOf(value ? (short) 1 : (short) 0),
				(short) 1, (short) -1, connector, grouping);
	}

	public void addNotDeletedWhereField() {
		// Gives "Deleted = 0".
		addBooleanWhereField(false, "Deleted");
	}

	// *** ID
	public void addIdWhereField(String value, String fieldName) {
		addIdWhereField(value, fieldName, (short) 1);
	}

	public void addIdWhereField(String value, String fieldName, short operator) {
		addIdWhereField(value, fieldName, operator, 1, (short) 0);
	}

	public void addIdWhereField(String value, String fieldName, short operator, int connector, short grouping) {
		// A null, empty or blank id is stored as null, which getValueSql turns into IS NULL (IS
		// NOT NULL with operator 6 or 11). Otherwise the trimmed id is kept raw, since
		// getValueAsString doubles its quotes. For example, " 42 " gives "ID = '42'".
		String id = ((null == value) || (0 == value.trim().length())) ? null : value.trim();
		addWhere(FormatterWhereField.KIND_VALUE, (short) 8, fieldName, id, operator, (short) -1, connector, grouping);
	}

	// *** STRING
	public void addStringWhereField(String value, String fieldName) {
		addStringWhereField(value, fieldName, (short) 1, (short) -1);
	}

	public void addStringWhereField(String value, String fieldName, short operator, short function) {
		addStringWhereField(value, fieldName, operator, function, 1, (short) 0);
	}

	/**
	 * With operator 9 or 13 the value is a sub statement and is written as it is.
	 */
	public void addStringWhereField(String value, String fieldName, short operator, short function,
			int connector, short grouping) {
		// Operators 9 and 13 take the value as an IN sub-statement (type 7) and write it
		// unescaped. Every other operator stores a quote-doubled string; for example, O'Neil gives
		// "Name = 'O''Neil'".
		boolean statement = (9 == operator) || (13 == operator);
		addWhere(FormatterWhereField.KIND_VALUE, statement ? (short) 7 : (short) 4, fieldName,
				statement ? value : quoted(value), operator, function, connector, grouping);
	}

	public void addClobEqualsWhereField(String value, String fieldName) {
		// The value is quote-doubled here, and getWhereSql hands it to the dialect's clob
		// comparison.
		addWhere(FormatterWhereField.KIND_CLOB_EQUALS, (short) 4, fieldName, quoted(value),
				(short) 1, (short) -1, 1, (short) 0);
	}

	// *** NUMBERS
	public void addIntWhereField(int value, String fieldName, short operator, short function) {
		addIntWhereField(value, fieldName, operator, function, 1, (short) 0);
	}

	public void addIntWhereField(int value, String fieldName, short operator, short function,
			int connector, short grouping) {
		// The Integer is written with toString; for example, 5 with operator 5 gives "Count <= 5".
		addWhere(FormatterWhereField.KIND_VALUE, (short) 1, fieldName, Integer.valueOf(value),
				operator, function, connector, grouping);
	}

	public void addShortWhereField(short value, String fieldName, short operator, short function) {
		addShortWhereField(value, fieldName, operator, function, 1, (short) 0);
	}

	public void addShortWhereField(short value, String fieldName, short operator, short function,
			int connector, short grouping) {
		addWhere(FormatterWhereField.KIND_VALUE, (short) 6, fieldName, Short.valueOf(value),
				operator, function, connector, grouping);
	}

	// *** TIMESTAMP
	public void addTimestampWhereField(Timestamp value, String fieldName, short operator) {
		addTimestampWhereField(value, fieldName, operator, 1, (short) 0);
	}

	public void addTimestampWhereField(Timestamp value, String fieldName, short operator, int connector, short grouping) {
		// A null timestamp gives IS NULL (IS NOT NULL with operator 6 or 11) instead of a
		// comparison.
		addWhere(FormatterWhereField.KIND_VALUE, (short) 5, fieldName, value, operator, (short) -1, connector, grouping);
	}

	// *** SETS
	public void addIdSetWhereField(Collection<String> values, String fieldName) {
		// The values are copied, so later changes to the caller's collection do not reach the
		// statement; a null collection makes the copy throw. Quotes are doubled when the IN list
		// is written, not here.
		addWhere(FormatterWhereField.KIND_SET, (short) 8, fieldName, new ArrayList<String>(values),
				(short) 1, (short) -1, 1, (short) 0);
	}

	public void addIdNotInSetWhereField(Collection<String> values, String fieldName) {
		// Works like the id set but negated; an empty collection gives "1 = 1", which holds for
		// every row.
		addWhere(FormatterWhereField.KIND_NOT_IN_SET, (short) 8, fieldName, new ArrayList<String>(values),
				(short) 1, (short) -1, 1, (short) 0);
	}

	public void addStringSetWhereField(Collection<String> values, String fieldName) {
		// Type 4 makes each member a dialect string literal.
		addWhere(FormatterWhereField.KIND_SET, (short) 4, fieldName, new ArrayList<String>(values),
				(short) 1, (short) -1, 1, (short) 0);
	}

	public void addIntSetWhereField(Collection<Integer> values, String fieldName, int connector, short grouping) {
		addWhere(FormatterWhereField.KIND_SET, (short) 1, fieldName, new ArrayList<Integer>(values),
				(short) 1, (short) -1, connector, grouping);
	}

	/**
	 * Rows whose (fieldName1, fieldName2) equals one of the pairs.
	 */
	public void addIdTupleSetWhereField(Collection<Pair<String, String>> values, String fieldName1, String fieldName2) {
		// addWhere has no parameter for the second column, so it is set on the returned field.
		FormatterWhereField field = addWhere(FormatterWhereField.KIND_TUPLE_SET, (short) 8, fieldName1,
				new ArrayList<Pair<String, String>>(values), (short) 1, (short) -1, 1, (short) 0);
		field.setField2(fieldName2);
	}

	/**
	 * Rows whose values in the columns fieldNames equal one of the tuples of values (in the same
	 * order).
	 */
	public void addIdTupleSetWhereField(Collection<? extends List<String>> values, List<String> fieldNames) {
		StringBuilder buf = new StringBuilder();
		for (List<String> tuple : values) {
			// Tuples are joined with OR, and the columns within a tuple with AND.
			if (buf.length() > 0) buf.append(" OR ");
			buf.append("(");
			for (int x = 0; x < fieldNames.size(); x++) {
				if (0 != x) buf.append(" AND ");
				String value = tuple.get(x);
				// Each tuple needs a value for every column name, or get(x) throws. A null value
				// tests IS NULL.
				buf.append(fieldNames.get(x)).append(null == value ? " IS NULL" : " = '" + quoted(value) + "'");
			}
			buf.append(")");
		}
		// The whole text becomes one statement condition, parenthesized so surrounding AND
		// connectors do not split the OR. No tuples gives "1 = 0". For example, columns A and B
		// with tuples ("1","2") and ("3",null) give "((A = '1' AND B = '2') OR (A = '3' AND B IS
		// NULL))".
		addStatementWhereField(buf.length() == 0 ? "1 = 0" : "(" + buf + ")");
	}

	// *** COLUMNS, STATEMENTS
	public void addColumnWhereField(String fieldName1, String fieldName2) {
		addColumnWhereField(fieldName1, fieldName2, (short) 1, 1, (short) 0);
	}

	public void addColumnWhereField(String fieldName1, String fieldName2, int connector, short grouping) {
		addColumnWhereField(fieldName1, fieldName2, (short) 1, connector, grouping);
	}

	public void addColumnWhereField(String fieldName1, String fieldName2, short operator, int connector, short grouping) {
		FormatterWhereField field = addWhere(FormatterWhereField.KIND_COLUMN, (short) 7, fieldName1, null,
				operator, (short) -1, connector, grouping);
		// The second column is written exactly as given, so a qualified name passes through; for
		// example, "o.CustID = c.ID".
		field.setField2(fieldName2);
	}

	/**
	 * A condition written by the caller, taken as it is.
	 */
	public void addStatementWhereField(String statement) {
		addStatementWhereField(statement, 1, (short) 0);
	}

	public void addStatementWhereField(String statement, int connector, short grouping) {
		// The text is written exactly as given, without escaping.
		addWhere(FormatterWhereField.KIND_STATEMENT, (short) 7, null, statement, (short) 1, (short) -1, connector, grouping);
	}

	/**
	 * A string condition on an expression (fieldName is not a plain column, e.g. "UPPER(Name)").
	 */
	public void addStatementWhereField(String value, String fieldName, short operator) {
		// Function -1 keeps fieldName as written, so an expression passes through unchanged. The
		// value is quote-doubled like any string.
		addWhere(FormatterWhereField.KIND_VALUE, (short) 4, fieldName, quoted(value), operator, (short) -1, 1, (short) 0);
	}

	public void addIsNullWhereField(String fieldName) {
		addIsNullWhereField(fieldName, 1, (short) 0);
	}

	public void addIsNullWhereField(String fieldName, int connector, short grouping) {
		// KIND_IS_NULL writes "Field IS NULL" directly; the operator is not read.
		addWhere(FormatterWhereField.KIND_IS_NULL, (short) 7, fieldName, null, (short) 15, (short) -1, connector, grouping);
	}

	public void addIsNotNullWhereField(String fieldName) {
		addWhere(FormatterWhereField.KIND_IS_NOT_NULL, (short) 7, fieldName, null, (short) 11, (short) -1, 1, (short) 0);
	}

	public void addExistsStatement(String statement) {
		// The statement is written unescaped inside EXISTS ( ).
		addWhere(FormatterWhereField.KIND_EXISTS, (short) 7, null, statement, (short) 1, (short) -1, 1, (short) 0);
	}

	public void addNotExistsStatement(String statement) {
		addWhere(FormatterWhereField.KIND_NOT_EXISTS, (short) 7, null, statement, (short) 1, (short) -1, 1, (short) 0);
	}

	//================================================================
	// where clause
	//================================================================
	/**
	 * The conditions without the WHERE keyword; "" when there are none.
	 */
	public String getWhereClause() {
		StringBuilder buf = new StringBuilder();
		FormatterWhereField field;
		FormatterWhereField previous = null;
		for (int x = 0; x < _whereFieldList.size(); x++) {
			field = (FormatterWhereField) _whereFieldList.elementAt(x);
			if (null != previous) {
				// The previous condition's connector joins it to this one, so the last condition's
				// connector is never used.
				buf.append(" ").append(previous.getConnectorSql()).append(" ");
			}
			// Grouping 1 opens a parenthesis before the condition and 2 closes one after it, so
			// callers must keep them balanced. For example, A (grouping 1, connector 2), B
			// (grouping 2) and C give "(A OR B) AND C".
			if (1 == field.getGrouping()) buf.append("(");
			buf.append(field.getWhereSql());
			if (2 == field.getGrouping()) buf.append(")");
			previous = field;
		}
		return(buf.toString());
	} //getWhereClause()

	/**
	 * "WHERE ..." or "" when there are no conditions.
	 */
	protected String formatWhereClause() {
		if (_whereFieldList.size() == 0) {
			return("");
		}
		return("WHERE " + getWhereClause());
	} //formatWhereClause()

	//================================================================
	// clone
	//================================================================
	/**
	 * The copy gets its own list of conditions, so it can be cleared and filled on its own.
	 */
	public Object clone() throws CloneNotSupportedException {
		SqlFormatter copy = (SqlFormatter) super.clone();
		// A shallow copy: the list is new, but the condition objects in it are shared.
		copy._whereFieldList = new Vector(_whereFieldList);
		return(copy);
	}
} //SqlFormatter
