/*
 * Fills in the Oracle literals and function names that the field classes leave abstract. This one
 * class serves insert and update values as well as where, result and order fields.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import java.sql.Timestamp;

/**
 * Field and where condition written in Oracle's dialect.
 */
public class OracleFormatterWhereField extends FormatterWhereField {

	public OracleFormatterWhereField() {
		super();
	}

	public OracleFormatterWhereField(String dbCharset) {
		super(dbCharset);
	}

	public String getFuncIdentifierName(short function) {
		switch (function) {
			case 2:  return("LENGTH");
			case 4:  return("UPPER");
			case 9:
			// Code 15 also maps to COUNT; getFieldSql adds DISTINCT for it.
			case 15: return("COUNT");
			case 10:
			case 17: return("SUM");
			case 11: return("MAX");
			case 12: return("MIN");
			default: return("");
		}
	}

	protected String formatString(String value) {
		return("'" + value + "'");
	}

	protected String formatTimestamp(Timestamp value) {
		// The FF3 mask reads the three-digit milliseconds that formatTimestampText writes.
		return("TO_TIMESTAMP('" + formatTimestampText(value) + "', 'YYYY-MM-DD HH24:MI:SS.FF3')");
	}

	protected String getNowFunction() {
		return("SYSDATE");
	}

	protected String formatBytes(byte[] value) {
		return("HEXTORAW('" + toHex(value) + "')");
	}

	protected String getClobEqualsSql(String field, String literal) {
		// TO_CHAR turns the large object into text so that it can be compared with a string
		// literal.
		return("UPPER(TO_CHAR(" + field + ")) = " + literal);
	}
} //OracleFormatterWhereField
