/*
 * Adds two direct SQL queries on the task type table to WcTaskTypeDB. One reads a task type's main
 * assignee by id, and the other checks whether any live task type carries a workflow signature.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Queries over all task types.
 */
public class WcTaskTypeMgrDB extends WcTaskTypeDB
{
	/**
	 * The main assignee of a task type ("" when it has none or is not found).
	 */
	public static String getMainAssignee(AppContext ctx, String taskTypeID) throws SQLException
	{
		// The table is qualified with the webcenter schema, and the id is bound as a parameter
		// instead of being concatenated into the SQL.
		String sql = "SELECT " + Columns.MAIN_ASSIGNEE_ID + " FROM webcenter." + TABLENAME + " WHERE ID = ?";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, taskTypeID);
			try (ResultSet rs = ps.executeQuery())
			{
				// Reads only the first row; when no row matches, the result is "".
				return rs.next() ? JdbcUtility.getID(rs, 1) : "";
			}
		}
	}

	/**
	 * Whether a task type (not deleted) has a signed workflow.
	 */
	public boolean hasTaskTypesWithSignature(AppContext ctx) throws SQLException
	{
		// A row counts only when it is not deleted and its signature is neither NULL nor an empty
		// string.
		String sql = "SELECT COUNT(*) FROM webcenter." + TABLENAME + " WHERE Deleted = 0 AND " + Columns.WORKFLOW_SIGNATURE
				+ " IS NOT NULL AND " + Columns.WORKFLOW_SIGNATURE + " <> ''";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql); ResultSet rs = ps.executeQuery())
		{
			// Returns false both when there is no result row and when the count is 0.
			return rs.next() && rs.getInt(1) > 0;
		}
	}
}
