/*
 * Wraps a java.sql.Statement. Every execute, executeQuery and executeUpdate first gets the
 * connection's query timeout when Connection.useTimeout allows it for that SQL, then runs. Each is
 * then logged with its duration and calling code, marked when it runs inside a transaction.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.sql.Connection;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * A JDBC statement of the program's connection. Each statement run is logged with its duration;
 * updates get the query time out of the connection when that is switched on.
 */
public class Statement implements AutoCloseable
{
	private static final Logger log = LogMgr.getLogger(Statement.class);

	private final java.sql.Statement _stmt;
	private final SqlSelectFormatter _selFormatter;
	private final SqlUpdateFormatter _updFormatter;
	/** true when the statement runs inside a transaction (autocommit off) */
	private final boolean _inTransaction;

	public Statement(java.sql.Statement stmt, SqlSelectFormatter selFormatter, SqlUpdateFormatter updFormatter, boolean inTransaction)
	{
		_stmt = stmt;
		_selFormatter = selFormatter;
		_updFormatter = updFormatter;
		_inTransaction = inTransaction;
	}

	private void prepare(String sql) throws SQLException
	{
		// The timeout is set only for SQL that Connection.useTimeout accepts; other SQL keeps
		// whatever timeout the statement already has.
		if (Connection.useTimeout(sql))
		{
			_stmt.setQueryTimeout(Connection.QUERY_TIMEOUT);
		}
	}

	private void log(String sql, long start)
	{
		Connection.log(log, (_inTransaction ? "[transaction] " : "") + sql, System.currentTimeMillis() - start,
				new Throwable().getStackTrace()[2]);
	}

	public ResultSet executeQuery(String sql) throws SQLException
	{
		long start = System.currentTimeMillis();
		prepare(sql);
		try
		{
			return _stmt.executeQuery(sql);
		}
		finally
		{
			// Logging happens in finally, so a statement that throws is logged too, with the time
			// until it failed.
			log(sql, start);
		}
	}

	public int executeUpdate(String sql) throws SQLException
	{
		long start = System.currentTimeMillis();
		prepare(sql);
		try
		{
			return _stmt.executeUpdate(sql);
		}
		finally
		{
			log(sql, start);
		}
	}

	public boolean execute(String sql) throws SQLException
	{
		long start = System.currentTimeMillis();
		prepare(sql);
		try
		{
			return _stmt.execute(sql);
		}
		finally
		{
			log(sql, start);
		}
	}

	@Override
	public void close() throws SQLException
	{
		_stmt.close();
	}
}
