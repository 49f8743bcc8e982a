/*
 * Every call except close() is forwarded reflectively to wrapped. close() only clears parameters,
 * so a later user of the cached statement starts without stale values.
 */
package com.dorviza.webcenter.src.util.sql;

import com.dorviza.webcenter.log.LogMgr;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.util.logging.Logger;

/**
 * Behind the proxy of a cached prepared (or callable) statement: passes every call on to the
 * JDBC statement, logs the duration of each execution, and leaves the statement open on close(),
 * because the connection's cache closes it when the entry is dropped.
 */
class StmntInvHandler implements InvocationHandler
{
	private static final Logger log = LogMgr.getLogger(StmntInvHandler.class);

	final String sql;
	final PreparedStatement wrapped;

	StmntInvHandler(String sql, PreparedStatement wrapped)
	{
		this.sql = sql;
		this.wrapped = wrapped;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		String name = method.getName();
		if ("close".equals(name))
		{
			// the cache owns the statement; a closed handle only drops its parameters
			wrapped.clearParameters();
			return null;
		}
		long start = System.currentTimeMillis();
		try
		{
			return method.invoke(wrapped, args);
		}
		catch (InvocationTargetException e)
		{
			// Unwrapping the InvocationTargetException lets callers see the statement's own
			// SQLException instead of a reflection wrapper.
			throw e.getCause();
		}
		finally
		{
			if (name.startsWith("execute"))
			{
				// Frame 0 is invoke and frame 1 is the proxy's method, so frame 2 is the caller of
				// the statement. Any method whose name starts with "execute", such as
				// executeQuery, executeUpdate or executeBatch, is timed.
				Connection.log(log, sql, System.currentTimeMillis() - start, new Throwable().getStackTrace()[2]);
			}
		}
	}
}
