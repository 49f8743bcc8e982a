/*
 * Collects a table name, its columns and its unique columns, and writes the create and drop
 * statements from them on demand. Each call decides afresh from the unique columns whether the key
 * is generated. All statements therefore agree as long as the setters are not called between them.
 * The create statements build the table plus the sequence and trigger that fill its key, and the
 * drop statements name those same objects.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import com.dorviza.webcenter.src.root.WcList;

import java.util.Vector;

/**
 * Builds the statements that create and drop the table of a list: one text column per list
 * column, keyed by the unique columns, or by a generated number column when there are none.
 * On Oracle the number comes from a sequence and a trigger, on SQL Server from IDENTITY; a
 * statement a database does not need is "".
 */
public class SqlDDLFormatter {

	private final int _dbType;
	private String _tableName = "";
	/**
	 * Holds the caller's vector itself, not a copy, so later changes to it show in the statements.
	 */
	private Vector<String> _columns = new Vector<String>();
	private Vector<String> _uniqueColumns = new Vector<String>();
	private boolean _quoteColumns = false;
	private boolean _quoteUniqueColumns = false;

	private SqlDDLFormatter(int dbType) {
		_dbType = dbType;
	}

	/**
	 * @param dbType 0 SQL Server, 1 Oracle, 2 DB2 (as SqlFormatter.getDBType())
	 */
	public static SqlDDLFormatter getInstance(int dbType) {
		return(new SqlDDLFormatter(dbType));
	}

	public void setTableName(String tableName) {
		_tableName = tableName;
	}

	/**
	 * @param quote whether the names are written in double quotes
	 */
	public void setColumns(Vector<String> columns, boolean quote) {
		_columns = columns;
		_quoteColumns = quote;
	}

	/**
	 * @param quote whether the names are written in double quotes
	 */
	public void setUniqueColumns(Vector<String> uniqueColumns, boolean quote) {
		// Null is taken as no unique columns, which switches to a generated key.
		_uniqueColumns = null == uniqueColumns ? new Vector<String>() : uniqueColumns;
		_quoteUniqueColumns = quote;
	}

	private boolean isOracle() {
		return(1 == _dbType);
	}

	private static String name(String column, boolean quote) {
		return(quote ? "\"" + column + "\"" : column);
	}

	private boolean hasGeneratedKey() {
		return(_uniqueColumns.isEmpty());
	}

	private String getGeneratedKeyName() {
		// Both the create-table and trigger statements get the key name from here, so they name
		// the same column.
		return(WcList.generatePrimaryKeyName(_columns));
	}

	private String getSequenceName() {
		return(_tableName + "_SEQ");
	}

	private String getTriggerName() {
		return(_tableName + "_TRG");
	}

	public String getCreateTableStatement() {
		StringBuilder buf = new StringBuilder("CREATE TABLE ");
		buf.append(_tableName).append(" (");
		// Every type other than Oracle (1) gets NVARCHAR.
		String textType = isOracle() ? "NVARCHAR2(" : "NVARCHAR(";
		for (String column : _columns) {
			buf.append(name(column, _quoteColumns)).append(" ").append(textType)
					.append(SqlUpdateFormatter.MAX_VARCHAR_COLUMN_SIZE).append("), ");
		}
		buf.append("PRIMARY KEY (");
		if (hasGeneratedKey()) {
			String key = getGeneratedKeyName();
			// The key column is inserted just before the "PRIMARY KEY (" text already appended.
			// For example, Oracle table T with columns A and B gives "CREATE TABLE T (A
			// NVARCHAR2(n), B NVARCHAR2(n), K NUMBER(10) NOT NULL, PRIMARY KEY (K))", where K is
			// the generated name and n the maximum size. Other types get an IDENTITY column that
			// numbers itself.
			buf.insert(buf.length() - "PRIMARY KEY (".length(),
					key + (isOracle() ? " NUMBER(10) NOT NULL, " : " INT IDENTITY(1,1) NOT NULL, "));
			buf.append(key);
		}
		else {
			for (int x = 0; x < _uniqueColumns.size(); x++) {
				if (0 != x) buf.append(", ");
				buf.append(name(_uniqueColumns.elementAt(x), _quoteUniqueColumns));
			}
		}
		buf.append("))");
		return(buf.toString());
	}

	public String getCreateSequenceStatement() {
		// Only Oracle with a generated key needs a sequence; every other case gets "".
		if (!isOracle() || !hasGeneratedKey()) {
			return("");
		}
		return("CREATE SEQUENCE " + getSequenceName() + " START WITH 1 INCREMENT BY 1");
	}

	public String getCreateAutoIncrementTriggerStatement() {
		if (!isOracle() || !hasGeneratedKey()) {
			return("");
		}
		// The trigger fills the key column from the sequence on each insert, so the sequence must
		// exist under the name getSequenceName gives.
		return("CREATE OR REPLACE TRIGGER " + getTriggerName() + " BEFORE INSERT ON " + _tableName
				+ " FOR EACH ROW BEGIN SELECT " + getSequenceName() + ".NEXTVAL INTO :new." + getGeneratedKeyName()
				+ " FROM dual; END;");
	}

	public String getDropAutoIncrementTriggerStatement() {
		if (!isOracle() || !hasGeneratedKey()) {
			return("");
		}
		return("DROP TRIGGER " + getTriggerName());
	}

	public String getDropSequenceStatement() {
		if (!isOracle() || !hasGeneratedKey()) {
			return("");
		}
		return("DROP SEQUENCE " + getSequenceName());
	}

	public String getDropTableStatement() {
		return("DROP TABLE " + _tableName);
	}
} //SqlDDLFormatter
