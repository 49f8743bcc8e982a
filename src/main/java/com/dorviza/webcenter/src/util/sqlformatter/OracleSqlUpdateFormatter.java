/*
 * Chooses Oracle fields for SqlUpdateFormatter. The same OracleFormatterWhereField class serves
 * both the value fields and the where conditions.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import java.util.Vector;

/**
 * Insert, update and delete statements in Oracle's dialect.
 */
public class OracleSqlUpdateFormatter extends SqlUpdateFormatter {

	public OracleSqlUpdateFormatter() {
		super();
		clear();
	}

	public OracleSqlUpdateFormatter(String dbCharset) {
		super(dbCharset);
		clear();
	}

	public int getDBType() {
		return(1);
	}

	protected FormatterField getFormatterField() {
		return(new OracleFormatterWhereField(_dbCharset));
	}

	protected FormatterWhereField getFormatterWhereField() {
		return(new OracleFormatterWhereField(_dbCharset));
	}

	/**
	 * The copy gets its own field list, so it can be cleared and filled on its own.
	 */
	public Object clone() {
		OracleSqlUpdateFormatter copy = (OracleSqlUpdateFormatter) super.clone();
		// The Vector copy is shallow: both formatters still share the same field objects, so
		// changing one field's value shows in both.
		copy._fieldList = new Vector(_fieldList);
		return(copy);
	}
} //OracleSqlUpdateFormatter
