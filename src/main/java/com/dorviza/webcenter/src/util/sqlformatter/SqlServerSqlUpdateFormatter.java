/*
 * Builds insert, update and delete statements for SQL Server, using the same SQL Server
 * where-field class both for the fields being set and for conditions.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import java.util.Vector;

/**
 * Insert, update and delete statements in SQL Server's dialect (also MSDE).
 */
public class SqlServerSqlUpdateFormatter extends SqlUpdateFormatter {

	public SqlServerSqlUpdateFormatter() {
		super();
		clear();
	}

	public SqlServerSqlUpdateFormatter(String dbCharset) {
		super(dbCharset);
		clear();
	}

	public int getDBType() {
		return(0);
	}

	/**
	 * A new formatter is made on each call with the current _dbCharset. It is the same class that
	 * getFormatterWhereField returns.
	 */
	protected FormatterField getFormatterField() {
		return(new SqlServerFormatterWhereField(_dbCharset));
	}

	protected FormatterWhereField getFormatterWhereField() {
		return(new SqlServerFormatterWhereField(_dbCharset));
	}

	/**
	 * The copy gets its own field list, so it can be cleared and filled on its own.
	 */
	public Object clone() {
		SqlServerSqlUpdateFormatter copy = (SqlServerSqlUpdateFormatter) super.clone();
		// Vector's copy constructor copies only references, so the field objects themselves stay
		// shared between the original and the copy.
		copy._fieldList = new Vector(_fieldList);
		return(copy);
	}
} //SqlServerSqlUpdateFormatter
