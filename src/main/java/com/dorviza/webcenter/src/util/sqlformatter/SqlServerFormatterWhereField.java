/*
 * Supplies the SQL Server spellings that the shared where-field formatting relies on. It covers
 * function names picked by a numeric code, Unicode string literals, quoted timestamps, hex binary
 * literals, the current-time call and an equality test for large text columns.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import java.sql.Timestamp;

/**
 * Field and where condition written in SQL Server's dialect.
 */
public class SqlServerFormatterWhereField extends FormatterWhereField {

	public SqlServerFormatterWhereField() {
		super();
	}

	public SqlServerFormatterWhereField(String dbCharset) {
		super(dbCharset);
	}

	/**
	 * Codes 9 and 15 both give COUNT, and 10 and 17 both give SUM. Any code not listed here yields
	 * an empty string rather than an error.
	 */
	public String getFuncIdentifierName(short function) {
		switch (function) {
			case 2:  return("LEN");
			case 4:  return("UPPER");
			case 9:
			case 15: return("COUNT");
			case 10:
			case 17: return("SUM");
			case 11: return("MAX");
			case 12: return("MIN");
			default: return("");
		}
	}

	protected String formatString(String value) {
		// The N prefix makes SQL Server read the literal as Unicode (nvarchar) text.
		return("N'" + value + "'");
	}

	protected String formatTimestamp(Timestamp value) {
		return("'" + formatTimestampText(value) + "'");
	}

	protected String getNowFunction() {
		return("GETDATE()");
	}

	protected String formatBytes(byte[] value) {
		return("0x" + toHex(value));
	}

	protected String getClobEqualsSql(String field, String literal) {
		// The CAST lets a large text column be compared with =, and it keeps only the first 4000
		// characters. Only the field side is wrapped in UPPER; the literal is appended as given.
		return("UPPER(CAST(" + field + " AS NVARCHAR(4000))) = " + literal);
	}
} //SqlServerFormatterWhereField
