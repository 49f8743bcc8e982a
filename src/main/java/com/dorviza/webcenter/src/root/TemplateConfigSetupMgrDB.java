/*
 * Finds a template's configuration row with a parameterized query and reads it through the
 * inherited loadData.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads the configuration of a template by the template's id.
 */
public class TemplateConfigSetupMgrDB extends TemplateConfigSetupDB
{
	public TemplateConfigSetupExt loadConfigByTemplateID(AppContext ctx, String templateID) throws SQLException
	{
		// Defaults to skipping deleted configurations.
		return loadConfigByTemplateID(ctx, templateID, true);
	}

	/**
	 * The configuration of the template, or null when it has none; with notDeletedOnly a deleted
	 * configuration is not found.
	 */
	public TemplateConfigSetupExt loadConfigByTemplateID(AppContext ctx, String templateID, boolean notDeletedOnly) throws SQLException
	{
		// Results are ordered by ID and only the first row is read, so when one template has
		// several rows the lowest ID wins.
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + Columns.TEMPLATEID + " = ?" + (notDeletedOnly ? " AND Deleted = 0" : "")
				+ " ORDER BY ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, templateID);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					TemplateConfigSetupExt config = new TemplateConfigSetupExt();
					if (loadData(rs, config))
					{
						return config;
					}
				}
			}
		}
		// Reached when no row matches or loadData rejects the row; SQL errors propagate without
		// being logged here.
		return null;
	}
}
