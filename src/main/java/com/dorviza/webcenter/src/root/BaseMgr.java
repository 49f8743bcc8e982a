/*
 * Purges rows that were soft-deleted long ago. cleanup first selects the IDs of deleted rows older
 * than a cutoff and closes that query. Only then does it destroy each row through the given
 * IDestroy, checking a shared running flag between deletions so that another thread can stop the
 * loop.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the managers of a table: removes the rows that were marked deleted long enough ago.
 */
public class BaseMgr
{
	private static final Logger _logger = LogMgr.getLogger(BaseMgr.class);

	/**
	 * @return the moment age days ago; rows deleted before it are old enough to be removed
	 */
	protected static Timestamp initializedAgeTimeStamp(int age)
	{
		// For age 30 the cutoff is now minus 30 × 86,400,000 = 2,592,000,000 ms. Age 0 gives the
		// current moment, and a negative age gives a moment in the future.
		return new Timestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(age));
	}

	/**
	 * Destroys, through objectDB, every row of tableName that is marked deleted and was last
	 * modified at least age days ago. Stops early when running is cleared.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running, String tableName, IDestroy objectDB)
			throws SQLException, Exception
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(tableName);
		formatter.addResultField(BaseObjectDB.columnID);
		formatter.addBooleanWhereField(true, BaseObjectDB.columnDeleted);
		formatter.addTimestampWhereField(initializedAgeTimeStamp(age), BaseObjectDB.columnLastModified, (short) 5);
		String statementString = formatter.getStatement();

		// The IDs are collected first so that no destroy call runs while this result set is still
		// open on the same connection.
		List<String> ids = new ArrayList<>();
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				ids.add(JdbcUtility.getID(rs, BaseObjectDB.columnID));
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
		for (String id : ids)
		{
			// The flag is checked before each destroy, so rows destroyed before it was cleared
			// stay destroyed and the rest remain for a later run.
			if (!running.get())
			{
				return;
			}
			objectDB.destroy(ctx, id);
		}
	}
}
