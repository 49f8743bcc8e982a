/*
 * Reads and adds rows of the Sites table using the SQL formatters held by the context. Each
 * statement is built as text and run on a plain statement, and failures are logged with that text
 * and rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the Sites table.
 */
public class SiteDB
{
	private static final Logger _logger = LogMgr.getLogger(SiteDB.class);

	public static final String TABLENAME = "Sites";

	public static class Columns
	{
		public static final String ID = "ID";
		public static final String NAME = "Name";
		public static final String DESCRIPTION = "Description";
	}

	/**
	 * @return true when the site was found and read into site
	 */
	public boolean load(AppContext ctx, int siteID, Site site) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter comes from the context and may still hold an earlier statement, so it is
		// cleared before use.
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField(Columns.ID);
		formatter.addResultField(Columns.NAME);
		formatter.addResultField(Columns.DESCRIPTION);
		formatter.addIntWhereField(siteID, Columns.ID, (short) 1, (short) -1);
		String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString))
		{
			// With no matching row the result is false and site is left untouched.
			if (!rs.next())
			{
				return false;
			}
			// Only the first row is read.
			site.setObjectID(JdbcUtility.getInt(rs, Columns.ID));
			site.setName(JdbcUtility.getString(rs, Columns.NAME));
			site.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
			return true;
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}

	/**
	 * Adds site under the id siteID.
	 */
	public void insert(AppContext ctx, int siteID, Site site) throws SQLException
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIntField(Columns.ID, siteID);
		formatter.addStringField(Columns.NAME, site.getName(), false);
		formatter.addStringField(Columns.DESCRIPTION, site.getDescription(), false);
		String statementString = formatter.getInsertStatement();
		try (Statement s = ctx.getConnection().createStatement())
		{
			s.executeUpdate(statementString);
			// The id is set on site only after the row was written, so a failed insert leaves it
			// unchanged.
			site.setObjectID(siteID);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}
}
