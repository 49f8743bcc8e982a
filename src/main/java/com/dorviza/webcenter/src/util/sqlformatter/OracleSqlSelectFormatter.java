/*
 * Supplies Oracle's row limit and null ordering to SqlSelectFormatter, and makes every result,
 * order and where field an OracleFormatterWhereField.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

/**
 * Select statements in Oracle's dialect.
 */
public class OracleSqlSelectFormatter extends SqlSelectFormatter {

	public OracleSqlSelectFormatter() {
		super();
	}

	public OracleSqlSelectFormatter(String dbCharset) {
		super(dbCharset);
	}

	public int getDBType() {
		return(1);
	}

	protected FormatterWhereField getFormatterWhereField() {
		return(new OracleFormatterWhereField(_dbCharset));
	}

	protected String formatTop(String selectStatement, String body, int topNumber) {
		// The inner statement keeps its ORDER BY. Oracle assigns ROWNUM before sorting, so
		// filtering on it outside applies the limit to the sorted rows.
		return("SELECT * FROM (" + selectStatement + body + ") WHERE ROWNUM <= " + topNumber);
	}

	/**
	 * Oracle sorts NULL last when ascending, first when descending.
	 */
	protected String formatNullOrder(String fieldSql, short direction, NullOrder nullOrder) {
		// With NULLFIRST ascending, the extra key sorts NULL rows (0) before the rest (1). With
		// NULLLAST descending, DESC on the key puts them after. Other combinations already match
		// Oracle's default and get "".
		boolean descending = (1 == direction);
		if ((NullOrder.NULLFIRST == nullOrder) && !descending) {
			return("CASE WHEN " + fieldSql + " IS NULL THEN 0 ELSE 1 END");
		}
		if ((NullOrder.NULLLAST == nullOrder) && descending) {
			return("CASE WHEN " + fieldSql + " IS NULL THEN 0 ELSE 1 END DESC");
		}
		return("");
	}
} //OracleSqlSelectFormatter
