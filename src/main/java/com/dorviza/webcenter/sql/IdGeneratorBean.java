/*
 * Hands out increasing integer ids per site and counter name from table ID_Counters. setDataSource
 * must run before doNotUseThisMethod, which otherwise throws IllegalStateException.
 * getNextAvailibleIndex runs next() in its own transaction on a fresh connection, then commits, or
 * rolls back and rethrows. The method is synchronized on the single instance, so calls within one
 * JVM never interleave.
 */
package com.dorviza.webcenter.sql;

import com.dorviza.webcenter.hacks.IdGeneratorAPI;
import com.dorviza.webcenter.log.LogMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The id counters, kept in table ID_Counters (one row per site and counter name). Each call
 * takes its own connection and commits at once, so an id once given out is never given again,
 * whatever happens to the caller's transaction. A counter that has no row yet starts at
 * FIRST_INDEX; the indexes below it are kept for the fixed ids of the seed rows.
 * IdGenerator loads this class by reflection through doNotUseThisMethod().
 */
public class IdGeneratorBean implements IdGeneratorAPI
{
	private static final Logger log = LogMgr.getLogger(IdGeneratorBean.class);

	/** the index the first id of a new counter gets */
	public static final int FIRST_INDEX = 1000;

	private static final IdGeneratorBean instance = new IdGeneratorBean();
	/**
	 * Volatile, so a data source set by one thread is seen by every thread that later asks for the
	 * generator.
	 */
	private static volatile DataSource dataSource = null;

	private IdGeneratorBean()
	{
	}

	/**
	 * Sets the database the counters are kept in; the start does this before handing out contexts.
	 */
	public static void setDataSource(DataSource ds)
	{
		dataSource = ds;
	}

	/**
	 * @return the generator, once the start has given it its database
	 */
	public static IdGeneratorAPI doNotUseThisMethod()
	{
		if (null == dataSource)
		{
			throw new IllegalStateException("IdGeneratorBean has no data source");
		}
		return instance;
	}

	/**
	 * @return the next index of counter counterName of site siteId
	 */
	@Override
	public synchronized int getNextAvailibleIndex(int siteId, String counterName)
	{
		try (Connection con = dataSource.getConnection())
		{
			// Autocommit is off so the increment and the read of the new value commit together, or
			// roll back together.
			con.setAutoCommit(false);
			try
			{
				int index = next(con, siteId, counterName);
				con.commit();
				return index;
			}
			catch (SQLException e)
			{
				// Rolls back and rethrows so the outer catch logs the failure and wraps it;
				// callers only ever see an unchecked IllegalStateException.
				con.rollback();
				throw e;
			}
		}
		catch (SQLException e)
		{
			log.log(Level.SEVERE, "no id for counter " + counterName + " of site " + siteId, e);
			throw new IllegalStateException("no id for counter " + counterName + " of site " + siteId, e);
		}
	}

	private static int next(Connection con, int siteId, String counterName) throws SQLException
	{
		// Increments first and reads afterwards: a row holding Last_Index 1004 is raised to 1005,
		// and the select below returns 1005.
		try (PreparedStatement update = con.prepareStatement(
				"UPDATE ID_Counters SET Last_Index = Last_Index + 1 WHERE Site_Id = ? AND Counter_Name = ?"))
		{
			update.setInt(1, siteId);
			update.setString(2, counterName);
			// Zero updated rows means the counter has no row yet: it is inserted at FIRST_INDEX
			// and 1000 is returned, so the next call yields 1001.
			if (0 == update.executeUpdate())
			{
				try (PreparedStatement insert = con.prepareStatement(
						"INSERT INTO ID_Counters (Site_Id, Counter_Name, Last_Index) VALUES (?, ?, ?)"))
				{
					insert.setInt(1, siteId);
					insert.setString(2, counterName);
					insert.setInt(3, FIRST_INDEX);
					insert.executeUpdate();
				}
				return FIRST_INDEX;
			}
		}
		try (PreparedStatement select = con.prepareStatement(
				"SELECT Last_Index FROM ID_Counters WHERE Site_Id = ? AND Counter_Name = ?"))
		{
			select.setInt(1, siteId);
			select.setString(2, counterName);
			try (ResultSet rs = select.executeQuery())
			{
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
