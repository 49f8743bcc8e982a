/*
 * Maps DownloadFormat objects to the Download_Formats table through the generic BaseObjectDB.
 * loadData turns a row into an object, and setupData turns an object into column values for insert
 * and update. findFormat looks up one format by document type and perspective name, optionally
 * skipping deleted rows. No result fields or sub-items are added beyond the base behaviour.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the download formats of the document types (Download_Formats): which
 * perspectives of a type may be downloaded and whether they may be kept in a cache.
 */
public class DownloadFormatDB extends BaseObjectDB<BaseObject>
{
	private static final Logger _logger = LogMgr.getLogger(DownloadFormatDB.class);

	public static final String TABLENAME = "Download_Formats";

	/**
	 * Column names are kept as constants so the SQL and the formatter calls use identical
	 * spellings. They are reached statically, even though the holder class is an inner class.
	 */
	public class Columns
	{
		public static final String DOCTYPE_ID = "DocType_Id";
		public static final String NAME = "Name";
		public static final String SHORT_NAME = "ShortName";
		public static final String ENABLED = "Enabled";
		public static final String CACHING_ENABLED = "CachingEnabled";
		public static final String PDF_PROFILE_NAME = "PDFProfileName";
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		// Base columns are loaded first, and the format fields are set only when the base step
		// succeeds.
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			DownloadFormat format = (DownloadFormat) base;
			format.setDocTypeID(JdbcUtility.getID(rs, Columns.DOCTYPE_ID));
			format.setName(JdbcUtility.getString(rs, Columns.NAME));
			format.setShortName(JdbcUtility.getString(rs, Columns.SHORT_NAME));
			format.setEnabled(JdbcUtility.getBoolean(rs, Columns.ENABLED));
			format.setCachingEnabled(JdbcUtility.getBoolean(rs, Columns.CACHING_ENABLED));
			format.setPDFProfileName(JdbcUtility.getString(rs, Columns.PDF_PROFILE_NAME));
			// This runs after all six setters, each of which may have set _Modified while copying
			// the row in.
			format.successfulUpdate();
		}
		return retval;
	}

	/**
	 * The download format of the document type for the perspective; deleted formats are left out
	 * when applyDeletedFlag is set. Null when there is none.
	 */
	public DownloadFormat findFormat(AppContext ctx, String docTypeID, String perspectiveName, boolean applyDeletedFlag) throws SQLException
	{
		// Only constants go into the SQL text, and both values are bound as parameters. Without
		// applyDeletedFlag, deleted formats are found as well.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOCTYPE_ID + " = ? AND " + Columns.NAME + " = ?"
				+ (applyDeletedFlag ? " AND " + columnDeleted + " = 0" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, docTypeID);
			ps.setString(2, perspectiveName);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first matching row is read. The query has no ORDER BY, so which row
				// comes first is not fixed if several match.
				if (rs.next())
				{
					DownloadFormat format = new DownloadFormat();
					loadData(rs, format);
					return format;
				}
			}
		}
		catch (SQLException ex)
		{
			// The statement text and the error are logged and then rethrown, so callers still see
			// the failure. Errors from executing and from closing land here alike.
			_logger.logp(Level.SEVERE, "DownloadFormatDB", "findFormat", sql, ex);
			throw ex;
		}
		// Returns null when no row matches.
		return null;
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		// Forwards to the base insert with this table name; the id is passed as given.
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		// Forwards to the base update with this table name.
		super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		DownloadFormat format = (DownloadFormat) base;
		// The deleted flag is written along with the format fields, so saving an object also saves
		// its deleted state.
		formatter.addIdField(Columns.DOCTYPE_ID, format.getDocTypeID());
		formatter.addStringField(Columns.NAME, format.getName(), false);
		formatter.addStringField(Columns.SHORT_NAME, format.getShortName(), false);
		formatter.addBooleanField(Columns.ENABLED, format.isEnabled());
		formatter.addBooleanField(Columns.CACHING_ENABLED, format.isCachingEnabled());
		formatter.addStringField(Columns.PDF_PROFILE_NAME, format.getPDFProfileName(), false);
		formatter.addBooleanField(columnDeleted, format.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
	}
}
