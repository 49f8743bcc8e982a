/*
 * Maps Project_Folder rows to Folder objects and back, and finds a live folder by name within a
 * project. Deleting a folder, whether by flag or for good, first handles its rows in the user and
 * group folder permission tables, keyed by folder id, and only then the folder row. Columns are
 * read in loadData and written in setupData, so the two lists must stay in step.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the document folders of projects (Project_Folder).
 */
public class FolderDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(FolderDB.class);

	public static final String TABLENAME = "Project_Folder";

	public class Columns
	{
		public static final String NAME = "FolderName";
		public static final String DESCRIPTION = "Description";
		public static final String PROJECT_ID = "Project_Id";
		public static final String THUMBNAIL = "Thumbnail_Url";
		public static final String LAN_FOLDER = "LANFolder";
		public static final String LAN_CONFIG = "LANConfig";
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			// Any failure while reading or casting is logged with its message only and then
			// rethrown unchanged; a base that is not a Folder ends here with ClassCastException.
			try
			{
				Folder folder = (Folder) base;
				folder.setName(JdbcUtility.getString(rs, Columns.NAME));
				folder.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
				folder.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				folder.setEncodedThumbnailUrl(JdbcUtility.getString(rs, Columns.THUMBNAIL));
				folder.setLanFolder(JdbcUtility.getBoolean(rs, Columns.LAN_FOLDER));
				folder.setLanConfig(JdbcUtility.getString(rs, Columns.LAN_CONFIG));
				folder.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "FolderDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The non-deleted folder of the project with the given name, or null.
	 */
	public Folder loadByFolderNameAndProject(AppContext ctx, String folderName, String projectID) throws SQLException
	{
		// Only rows with the deleted flag 0 match, and the name must equal folderName as the
		// database compares strings.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.NAME + " = ? AND " + Columns.PROJECT_ID + " = ? AND "
				+ columnDeleted + " = 0";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, folderName);
			ps.setString(2, projectID);
			try (ResultSet rs = ps.executeQuery())
			{
				// If several live folders of the project share the name, only the first row
				// returned is loaded.
				if (rs.next())
				{
					Folder folder = new Folder();
					loadData(rs, folder);
					return folder;
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "FolderDB", "loadByFolderNameAndProject", sql, ex);
			throw ex;
		}
		return null;
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	public void setThumbnail(AppContext ctx, String Id, String url) throws SQLException
	{
		setThumbnail(ctx, TABLENAME, Columns.THUMBNAIL, Id, url);
	}

	/**
	 * Marks the folder deleted, with the permissions given on it.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		// Hashtable rejects null values, so a null Id fails here with NullPointerException before
		// anything is marked.
		Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
		foreignKeyTable.put(FolderUserPermissionDB.Columns.FOLDER_ID, Id);
		// Both permission tables are matched on the folder id column name taken from
		// FolderUserPermissionDB, and the folder row itself is marked last.
		markAsDeletedByForeignKey(ctx, foreignKeyTable, FolderUserPermissionDB.TABLENAME, null, false);
		markAsDeletedByForeignKey(ctx, foreignKeyTable, FolderGroupPermissionDB.TABLENAME, null, false);
		markAsDeleted(ctx, Id, TABLENAME);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		Folder folder = (Folder) object;
		formatter.addStringField(Columns.NAME, folder.getName(), false);
		formatter.addStringField(Columns.DESCRIPTION, folder.getDescription(), false);
		formatter.addIdField(Columns.PROJECT_ID, folder.getProjectID());
		formatter.addStringField(Columns.THUMBNAIL, folder.getEncodedThumbnailUrl(), false);
		formatter.addBooleanField(Columns.LAN_FOLDER, folder.getLanFolder());
		formatter.addStringField(Columns.LAN_CONFIG, folder.getLanConfig(), false);
		// The deleted flag is written with the other fields, so saving a folder also stores its
		// deleted state.
		formatter.addBooleanField(columnDeleted, folder.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}

	/**
	 * Removes the folder with the permissions given on it.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		// Permission rows go first, so at no point do they refer to a folder row that is already
		// gone.
		destroyByForeignKey(ctx, FolderUserPermissionDB.Columns.FOLDER_ID, Id, FolderUserPermissionDB.TABLENAME);
		destroyByForeignKey(ctx, FolderGroupPermissionDB.Columns.FOLDER_ID, Id, FolderGroupPermissionDB.TABLENAME);
		destroy(ctx, Id, TABLENAME);
	}
}
