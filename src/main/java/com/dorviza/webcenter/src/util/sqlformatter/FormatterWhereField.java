/*
 * Extends a field with what a where condition needs. The kind chooses how getWhereSql writes the
 * condition: plain values go through getValueSql with their operator and type, and sets and pairs
 * become IN lists or OR-ed groups. SqlFormatter reads getConnectorSql and the grouping when it
 * joins conditions. The column text comes from getFieldSql, so a function such as upper case wraps
 * the column. Set, tuple, null-test and clob conditions instead use the bare column.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.shared.util.Pair;

import java.util.Collection;
import java.util.Iterator;

/**
 * One condition of a where clause. Besides column, value and type it holds the operator code,
 * the connector to the next condition (1 AND, 2 OR; anything else AND) and the grouping
 * (1 opens a parenthesis before it, 2 closes one after it).
 * <p>
 * Operator codes: 1 equal (IS NULL for a null value), 2 less than, 3 greater than,
 * 4 greater or equal, 5 less or equal, 6 and 11 not equal (IS NOT NULL for a null value),
 * 9 IN (sub statement), 13 NOT IN (sub statement), 15 IS NULL. On strings 2 is "starts with",
 * 4 "contains", 10 a LIKE pattern where '*' stands for any text, and 12 "starts with" ignoring
 * case.
 */
public abstract class FormatterWhereField extends FormatterField {

	/** how the condition is made */
	public static final short KIND_VALUE = 0;
	public static final short KIND_COLUMN = 1;
	public static final short KIND_STATEMENT = 2;
	public static final short KIND_SET = 3;
	public static final short KIND_NOT_IN_SET = 4;
	public static final short KIND_TUPLE_SET = 5;
	public static final short KIND_EXISTS = 6;
	public static final short KIND_NOT_EXISTS = 7;
	public static final short KIND_IS_NULL = 8;
	public static final short KIND_IS_NOT_NULL = 9;
	public static final short KIND_CLOB_EQUALS = 10;

	/**
	 * KIND_VALUE by default, so a field with no kind set is written by getValueSql.
	 */
	protected short _kind = KIND_VALUE;
	protected short _operator = 1;
	/**
	 * Defaults to 1 (AND). This connector joins the condition to the one after it, not the one
	 * before.
	 */
	protected int _connector = 1;
	protected short _grouping = 0;
	/** second column of a column condition, or of a tuple set */
	protected String _field2 = null;

	public FormatterWhereField() {
		super();
	}

	public FormatterWhereField(String dbCharset) {
		super(dbCharset);
	}

	/** the condition comparing a character large object with a string literal */
	protected abstract String getClobEqualsSql(String field, String literal);

	public void setKind(short kind) {
		_kind = kind;
	}

	public void setOperator(short operator) {
		_operator = operator;
	}

	public short getOperator() {
		return(_operator);
	}

	public void setConnector(int connector) {
		_connector = connector;
	}

	public void setGrouping(short grouping) {
		_grouping = grouping;
	}

	public short getGrouping() {
		return(_grouping);
	}

	public void setField2(String field2) {
		_field2 = field2;
	}

	/** "AND" or "OR", joining this condition to the next */
	public String getConnectorSql() {
		return(2 == _connector ? "OR" : "AND");
	}

	protected static String getOperatorSql(short operator) {
		switch (operator) {
			case 2:  return("<");
			case 3:  return(">");
			case 4:  return(">=");
			case 5:  return("<=");
			case 6:
			case 11: return("<>");
			// Code 1 and any code without its own symbol, including the string and IN codes, fall
			// back to "=".
			default: return("=");
		}
	}

	/**
	 * The condition text, without connector or grouping.
	 */
	public String getWhereSql() {
		switch (_kind) {
			case KIND_STATEMENT:
				return(getValueAsString());
			case KIND_EXISTS:
				return("EXISTS (" + getValueAsString() + ")");
			case KIND_NOT_EXISTS:
				return("NOT EXISTS (" + getValueAsString() + ")");
			case KIND_IS_NULL:
				return(_field + " IS NULL");
			case KIND_IS_NOT_NULL:
				return(_field + " IS NOT NULL");
			case KIND_COLUMN:
				// Column-to-column condition; for example, operator 3 on A and B gives "A > B".
				// The second column is written exactly as given.
				return(getFieldSql() + " " + getOperatorSql(_operator) + " " + _field2);
			case KIND_SET:
			case KIND_NOT_IN_SET:
				return(getSetSql());
			case KIND_TUPLE_SET:
				return(getTupleSetSql());
			case KIND_CLOB_EQUALS:
				return(getClobEqualsSql(_field, formatString(_object.toString())));
			default:
				return(getValueSql());
		}
	}

	private String getValueSql() {
		String column = getFieldSql();
		// Operator 15 ignores the value entirely.
		if (15 == _operator) {
			return(column + " IS NULL");
		}
		if ((9 == _operator) || (13 == _operator)) {
			// The value is sub-statement text written raw. For example, operator 13 with "SELECT
			// ID FROM T" gives "Col NOT IN (SELECT ID FROM T)".
			return(column + (13 == _operator ? " NOT IN (" : " IN (") + getValueAsString() + ")");
		}
		if ((null == _object) || ((8 == _type) && (0 == getValueAsString().length()))) {
			// A missing value is never compared with "=". Operators 6 and 11 become IS NOT NULL,
			// and every other operator becomes IS NULL.
			return(column + (((6 == _operator) || (11 == _operator)) ? " IS NOT NULL" : " IS NULL"));
		}
		if (4 == _type) {
			String value = _object.toString();
			// With function 4, getFieldSql wraps the column in UPPER, so the value is upper-cased
			// too. For example, "ab" with operator 4 gives UPPER(Name) LIKE '%AB%' on Oracle.
			if (4 == _function) {
				value = value.toUpperCase();
			}
			switch (_operator) {
				case 2:  return(column + " LIKE " + formatString(value + "%"));
				case 4:  return(column + " LIKE " + formatString("%" + value + "%"));
				// Every '*' becomes '%', so "a*b" gives LIKE 'a%b'.
				case 10: return(column + " LIKE " + formatString(value.replace('*', '%')));
				case 12: return(column + " LIKE " + formatString(value.toUpperCase() + "%"));
				default: return(column + " " + getOperatorSql(_operator) + " " + formatString(value));
			}
		}
		// Other types use their literal from getValueAsString; for example, an Integer 5 with
		// operator 4 gives "Count >= 5".
		return(column + " " + getOperatorSql(_operator) + " " + getValueAsString());
	}

	private String getSetSql() {
		Collection<?> values = (Collection<?>) _object;
		// A null or empty collection gives a constant condition instead of an empty IN list, which
		// SQL does not accept.
		if ((null == values) || values.isEmpty()) {
			// nothing is in an empty set, everything is outside it
			return(KIND_SET == _kind ? "1 = 0" : "1 = 1");
		}
		StringBuilder buf = new StringBuilder(_field);
		buf.append(KIND_SET == _kind ? " IN (" : " NOT IN (");
		boolean first = true;
		for (Object value : values) {
			if (!first) buf.append(", ");
			// The add methods store raw values, so literal() doubles the quotes here.
			buf.append(literal(value));
			first = false;
		}
		buf.append(")");
		return(buf.toString());
	}

	private String getTupleSetSql() {
		Collection<?> values = (Collection<?>) _object;
		if ((null == values) || values.isEmpty()) {
			// With no pairs, nothing matches.
			return("1 = 0");
		}
		// The outer parentheses keep the OR-ed pairs together when AND connectors surround this
		// condition. For example, pairs (a,b) and (c,d) give ((F1 = 'a' AND F2 = 'b') OR (F1 = 'c'
		// AND F2 = 'd')).
		StringBuilder buf = new StringBuilder("(");
		Iterator<?> it = values.iterator();
		while (it.hasNext()) {
			// Each element must be a Pair, or the cast throws.
			Pair<?, ?> pair = (Pair<?, ?>) it.next();
			buf.append("(").append(_field).append(" = ").append(literal(pair.getLeft()));
			buf.append(" AND ").append(_field2).append(" = ").append(literal(pair.getRight())).append(")");
			if (it.hasNext()) buf.append(" OR ");
		}
		buf.append(")");
		return(buf.toString());
	}

	/** a set member: numbers as they are, ids quoted, strings as string literals */
	private String literal(Object value) {
		if (null == value) {
			return("NULL");
		}
		if (value instanceof Number) {
			return(value.toString());
		}
		String text = value.toString().replace("'", "''");
		// Strings of type 4 go through the dialect's formatString. Other non-numbers are quoted
		// plainly; for example, the id O'X gives 'O''X'.
		return(4 == _type ? formatString(text) : "'" + text + "'");
	}
} //FormatterWhereField
