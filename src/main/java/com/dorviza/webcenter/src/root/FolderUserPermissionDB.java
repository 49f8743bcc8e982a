/*
 * Maps FolderUserPermission objects to rows of the folder user permission table and back. The
 * generic load, insert, update and destroy come from BaseObjectDB, called with this table name;
 * this class supplies the row-to-object step (loadData) and the object-to-fields step (setupData).
 * Both steps go through loadPermission and setupPermissionData, so the ten right columns are
 * always read and written by the same indices. The two static helpers take only a result set or
 * formatter and a Permission, so they have no tie to this table's own id columns.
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the permissions of project user members on project folders
 * (Folder_User_Permissions). The rights of a permission are one column each.
 */
public class FolderUserPermissionDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(FolderUserPermissionDB.class);

	public static final String TABLENAME = "Folder_User_Permissions";

	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_Id";
		public static final String MEMBER_ID = "User_Member_Id";
		public static final String USER_ID = "User_Id";
	}

	/**
	 * The columns that hold the rights of a permission, in the order of the Permission rights.
	 */
	public static final String[] PERMISSION_COLUMNS = { "V", "A", "U", "D", "Ch", "SA", "Dl", "CA", "T", "CB" };

	/**
	 * Reads the rights of a permission from the current row.
	 */
	public static Permission loadPermission(ResultSet rs) throws SQLException
	{
		Permission perm = new Permission();
		// Each right is taken from its position in PERMISSION_COLUMNS, and setupPermissionData
		// uses the same positions. Reordering that array changes which column feeds which right in
		// both directions at once.
		perm.setView(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[0]));
		perm.setAdd(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[1]));
		perm.setUpdate(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[2]));
		perm.setDelete(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[3]));
		perm.setCheckin(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[4]));
		perm.setStartStopApproval(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[5]));
		perm.setDownload(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[6]));
		perm.setChangeApproval(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[7]));
		perm.setChangeTask(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[8]));
		perm.setChangeBOM(JdbcUtility.getBoolean(rs, PERMISSION_COLUMNS[9]));
		// Runs only after all ten rights are set, so no setter call comes after it.
		perm.successfulUpdate();
		return perm;
	}

	/**
	 * Adds the rights of a permission to the fields of an insert or update.
	 */
	public static void setupPermissionData(SqlUpdateFormatter formatter, Permission perm)
	{
		// A null permission is written as a default Permission, so every right column still gets a
		// value and an insert never carries only part of the rights.
		if (perm == null)
		{
			perm = new Permission();
		}
		formatter.addBooleanField(PERMISSION_COLUMNS[0], perm.isView());
		formatter.addBooleanField(PERMISSION_COLUMNS[1], perm.isAdd());
		formatter.addBooleanField(PERMISSION_COLUMNS[2], perm.isUpdate());
		formatter.addBooleanField(PERMISSION_COLUMNS[3], perm.isDelete());
		formatter.addBooleanField(PERMISSION_COLUMNS[4], perm.isCheckin());
		formatter.addBooleanField(PERMISSION_COLUMNS[5], perm.isStartStopApproval());
		formatter.addBooleanField(PERMISSION_COLUMNS[6], perm.isDownload());
		formatter.addBooleanField(PERMISSION_COLUMNS[7], perm.isChangeApproval());
		formatter.addBooleanField(PERMISSION_COLUMNS[8], perm.isChangeTask());
		formatter.addBooleanField(PERMISSION_COLUMNS[9], perm.isChangeBOM());
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		// The base columns are read first. When that reports no data, the permission fields are
		// left untouched and false goes back to the caller.
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			// Any object that is not a FolderUserPermission fails here with ClassCastException.
			FolderUserPermission perm = (FolderUserPermission) base;
			perm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			perm.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
			perm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			perm.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			perm.setPerm(loadPermission(rs));
			perm.successfulUpdate();
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The permission of a project member on a folder; deleted rows are left out when
	 * applyDeletedFlag is set. A permission that is not loaded when there is none.
	 */
	public FolderUserPermission loadFolderMemberPermission(AppContext ctx, String memberID, String folderID, boolean applyDeletedFlag)
			throws SQLException
	{
		FolderUserPermission perm = new FolderUserPermission();
		// Matches on member and folder only, not on project. With applyDeletedFlag false, rows
		// marked deleted can be returned as well. Both ids are bound as parameters rather than
		// joined into the SQL text.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.MEMBER_ID + " = ? AND " + Columns.FOLDER_ID + " = ?"
				+ (applyDeletedFlag ? " AND " + columnDeleted + " = 0" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, memberID);
			ps.setString(2, folderID);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first row is read, and with no ORDER BY the database decides which row
				// that is. With no row, the new, empty FolderUserPermission is returned, never
				// null.
				if (rs.next())
				{
					loadData(rs, perm);
				}
			}
		}
		catch (SQLException ex)
		{
			// The SQL text is logged and the same exception is thrown on, so callers still see the
			// failure.
			_logger.logp(Level.SEVERE, "FolderUserPermissionDB", "loadFolderMemberPermission", sql, ex);
			throw ex;
		}
		return perm;
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Inserts the permission of a member who also has a permission on the project. The folder
	 * permission is stored as it is; the project permission only bounds what the member sees
	 * elsewhere.
	 */
	public void insert(AppContext ctx, String Id, BaseObject base, Permission projectPerm) throws SQLException, Exception
	{
		insert(ctx, Id, base);
	}

	/**
	 * Inserts the permissions, each under a new id.
	 */
	public void insertBatch(AppContext ctx, List<FolderUserPermission> permissions) throws SQLException, Exception
	{
		// Inserts one element at a time, each under an id drawn for the context's site. An
		// exception from one insert ends the loop, so the elements after it are not inserted.
		for (FolderUserPermission perm : permissions)
		{
			insert(ctx, ctx.getIdGenerator().getNextFolderUserPermissionID(ctx.getSiteID()), perm);
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		FolderUserPermission perm = (FolderUserPermission) object;
		// The id columns are added before the rights. setupPermissionData also copes with a null
		// Permission from getPerm.
		formatter.addIdField(Columns.PROJECT_ID, perm.getProjectID());
		formatter.addIdField(Columns.FOLDER_ID, perm.getFolderID());
		formatter.addIdField(Columns.MEMBER_ID, perm.getMemberID());
		formatter.addIdField(Columns.USER_ID, perm.getUserID());
		setupPermissionData(formatter, perm.getPerm());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
