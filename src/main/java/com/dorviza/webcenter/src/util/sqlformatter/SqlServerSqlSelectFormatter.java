/*
 * Builds SELECT statements for SQL Server on top of the shared select formatter. It supplies the
 * matching where-field formatter, the TOP row limit and the extra sort key that moves NULLs to the
 * requested end.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

/**
 * Select statements in SQL Server's dialect (also MSDE).
 */
public class SqlServerSqlSelectFormatter extends SqlSelectFormatter {

	public SqlServerSqlSelectFormatter() {
		super();
	}

	public SqlServerSqlSelectFormatter(String dbCharset) {
		super(dbCharset);
	}

	public int getDBType() {
		return(0);
	}

	protected FormatterWhereField getFormatterWhereField() {
		return(new SqlServerFormatterWhereField(_dbCharset));
	}

	/**
	 * No space is added before TOP, so selectStatement must already end with one: "SELECT " with
	 * 10 gives "SELECT TOP (10) " followed by body.
	 */
	protected String formatTop(String selectStatement, String body, int topNumber) {
		return(selectStatement + "TOP (" + topNumber + ") " + body);
	}

	/**
	 * SQL Server sorts NULL first when ascending, last when descending.
	 */
	protected String formatNullOrder(String fieldSql, short direction, NullOrder nullOrder) {
		// Any direction other than 1 counts as ascending. A key is returned only when the
		// requested NULL position differs from SQL Server's own. NULLFIRST descending maps NULLs
		// to 1 and sorts that DESC, so they come first. NULLLAST ascending maps them to 1
		// ascending, so they come last. Every other combination returns an empty string. The key
		// only takes effect if it is sorted on before the field itself.
		boolean descending = (1 == direction);
		if ((NullOrder.NULLFIRST == nullOrder) && descending) {
			return("CASE WHEN " + fieldSql + " IS NULL THEN 1 ELSE 0 END DESC");
		}
		if ((NullOrder.NULLLAST == nullOrder) && !descending) {
			return("CASE WHEN " + fieldSql + " IS NULL THEN 1 ELSE 0 END");
		}
		return("");
	}
} //SqlServerSqlSelectFormatter
