/*
 * Lists every non-deleted conversion with one plain SQL query, reusing the table name, the deleted
 * column and the row mapping of ConversionDB.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;

import java.sql.ResultSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the unit conversions.
 */
public class ConversionManagerDB extends ConversionDB
{
	private static final Logger _logger = LogMgr.getLogger(ConversionManagerDB.class);

	/**
	 * The conversions that are not deleted.
	 */
	public Vector<Conversion> loadConversions(AppContext ctx) throws Exception
	{
		Vector<Conversion> list = new Vector<Conversion>();
		// The Deleted condition is a literal 0, so only rows whose column equals 0 are listed. No
		// ordering is requested, so rows come back in whatever order the database returns.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + columnDeleted + " = 0";
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(sql))
		{
			while (rs.next())
			{
				Conversion conversion = new Conversion();
				// loadData receives null as its second argument. Rows it rejects are skipped, and
				// accepted ones are recorded as saved before they are listed.
				if (loadData(rs, null, conversion))
				{
					conversion.successfulUpdate();
					list.add(conversion);
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure, not only an SQL error, is logged with the SQL text and rethrown.
			_logger.logp(Level.SEVERE, "ConversionManagerDB", "loadConversions", sql, ex);
			throw ex;
		}
		return list;
	}
}
