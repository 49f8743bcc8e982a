/*
 * Answers with a single count query whether a task's checklist is fully checked, and hands old-row
 * cleanup for the checklist table to BaseMgr.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks and housekeeping of the checklists of project tasks.
 */
public class ProjectWcTaskChecklistItemMgrDB extends ProjectWcTaskChecklistItemDB
{
	/**
	 * True when every checklist item (not deleted) of the task is checked.
	 */
	public boolean isTaskChecklistComplete(AppContext ctx, String projectID, String taskID) throws SQLException
	{
		// Counts live items that are unchecked, treating a null check flag as unchecked.
		String sql = "SELECT COUNT(*) FROM webcenter." + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.TASK_ID
				+ " = ? AND Deleted = 0 AND (" + Columns.IS_CHECKED + " = 0 OR " + Columns.IS_CHECKED + " IS NULL)";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, projectID);
			ps.setString(2, taskID);
			try (ResultSet rs = ps.executeQuery())
			{
				// A zero count means complete, so a task with no checklist items also counts as
				// complete; a query that returns no row is treated the same way.
				return !rs.next() || rs.getInt(1) == 0;
			}
		}
	}

	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		BaseMgr.cleanup(ctx, age, running, TABLENAME, new ProjectWcTaskChecklistItemDB());
	}
}
