/*
 * Base of all statement fields. It holds the column and a function code, and getFieldSql asks the
 * dialect for the function's name and wraps the column in it.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import java.io.Serializable;

/**
 * A column (or expression) of a statement, optionally wrapped in a function. The function codes
 * are the short codes the callers pass: 2 length, 4 upper case, 9 count, 10 sum, 11 max, 12 min,
 * 15 count of distinct values, 17 sum; -1 (or any other code) means no function.
 */
public abstract class SimpleField implements Cloneable, Serializable {

	protected String _dbCharset = null;
	protected String _field = null;
	protected short _function = -1;

	public SimpleField() {
		super();
	}

	public SimpleField(String dbCharset) {
		super();
		_dbCharset = dbCharset;
	}

	/**
	 * The database's name of the function with the given code, or "" when the code names none.
	 */
	public abstract String getFuncIdentifierName(short function);

	public void setField(String field) {
		_field = field;
	}

	public String getField() {
		return(_field);
	}

	public void setFunction(short function) {
		_function = function;
	}

	public short getFunction() {
		return(_function);
	}

	/**
	 * The field with its function applied, e.g. "UPPER(Name)" or "COUNT(DISTINCT ID)".
	 */
	public String getFieldSql() {
		String func = getFuncIdentifierName(_function);
		// An unknown code or -1 yields "" from the dialect, which leaves the bare column.
		if (func.length() == 0) {
			return(_field);
		}
		if (15 == _function) {
			// Code 15 counts distinct values; for example, ID becomes COUNT(DISTINCT ID) on
			// Oracle.
			return(func + "(DISTINCT " + _field + ")");
		}
		return(func + "(" + _field + ")");
	}

	public Object clone() {
		try {
			// The class implements Cloneable, so Object.clone does not throw here. The copy is
			// shallow.
			return(super.clone());
		}
		catch (CloneNotSupportedException e) {
			return(null);
		}
	}
} //SimpleField
