/*
 * Adds thread queries to DiscussionThreadDB: listing the live threads of one context object, and a
 * static cleanup that hands the thread table to BaseMgr.cleanup.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType;
import com.dorviza.webcenter.src.root.BaseMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the discussion threads of a project, task or document and removes the old deleted ones.
 */
public class DiscussionThreadMgrDB extends DiscussionThreadDB
{
	/**
	 * Loads the threads about the given object that are not deleted, oldest first.
	 */
	public List<DiscussionThread> loadDiscussionThreadsForContext(AppContext ctx, String contextObjId, ThreadContextType contextType) throws SQLException
	{
		// The filtered column follows the type; for TASK the SQL becomes WHERE Task_ID = ?. Rows
		// come oldest first with ID as tie-breaker, and an empty list comes back when nothing
		// matches.
		List<DiscussionThread> result = new ArrayList<>();
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + getContextColumn(contextType)
				+ " = ? AND Deleted = 0 ORDER BY " + Columns.CREATED_DATE + ", ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, contextObjId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					DiscussionThread thread = new DiscussionThread();
					loadData(rs, thread);
					result.add(thread);
				}
			}
		}
		return result;
	}

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		// Static, so no instance is needed; age and running are passed on unchanged with a new
		// DiscussionThreadDB for BaseMgr to use on this table.
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new DiscussionThreadDB());
	}
}
