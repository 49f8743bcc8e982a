/*
 * Soft-deletes all live dashboards of one user or company. It selects their ids with a
 * parameterised query on the owner column, then passes each id to the inherited markAsDeleted.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Operations on the dashboards of an owner.
 */
public class DashboardMgrDB extends DashboardDB
{
	/**
	 * Marks every dashboard of the user or company (with their user settings) as deleted.
	 * 
	 * @param type USER or COMPANY
	 * @param ownerId the id of the user or company
	 */
	public void delete(AppContext ctx, Dashboard.Type type, String ownerId) throws SQLException, Exception
	{
		String ownerColumn;
		if (type == Dashboard.Type.USER)
		{
			ownerColumn = Columns.USER_ID;
		}
		else if (type == Dashboard.Type.COMPANY)
		{
			ownerColumn = Columns.COMPANY_ID;
		}
		else
		{
			// Any other type fails before the database is touched.
			throw new IllegalArgumentException("Only user and company dashboards have an owner: " + type);
		}

		List<String> dashboardIds = new ArrayList<String>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField(BaseObjectDB.columnID);
		// Only fixed column constants are concatenated into the SQL; the owner id is bound as a
		// parameter, and rows already flagged deleted are skipped.
		String statementString = formatter.getStatement() + " WHERE " + ownerColumn + " = ? AND " + BaseObjectDB.columnDeleted + " = 0";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			pstmt.setString(1, ownerId);
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					dashboardIds.add(JdbcUtility.getID(rs, BaseObjectDB.columnID));
				}
			}
		}
		// The ids are collected and the result set closed before any deletion, so no cursor stays
		// open over the rows being changed; an owner with no dashboards changes nothing.
		for (String dashboardId : dashboardIds)
		{
			markAsDeleted(ctx, dashboardId);
		}
	}
}
