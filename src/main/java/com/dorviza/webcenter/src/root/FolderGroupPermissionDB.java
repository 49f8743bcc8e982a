/*
 * Maps Folder_Group_Permissions rows to FolderGroupPermission objects and back. The rights columns
 * are read and written by static helpers of FolderUserPermissionDB, so both permission tables
 * share one layout for them. The two lookups return a new object even when no row matches, filled
 * from the first row when one does, and insertBatch takes a new id from the context's generator
 * for each row.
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
 * Reads and writes the permissions of project group members on project folders
 * (Folder_Group_Permissions). The rights of a permission are one column each.
 */
public class FolderGroupPermissionDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(FolderGroupPermissionDB.class);

	public static final String TABLENAME = "Folder_Group_Permissions";

	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_Id";
		public static final String MEMBER_ID = "Group_Member_Id";
		public static final String GROUP_ID = "Group_Id";
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			FolderGroupPermission perm = (FolderGroupPermission) base;
			perm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			perm.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
			perm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			perm.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
			// loadPermission reads the rights from the current row and is the read side of
			// setupPermissionData, which setupData uses.
			perm.setPerm(FolderUserPermissionDB.loadPermission(rs));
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
	public FolderGroupPermission loadFolderMemberPermission(AppContext ctx, String memberID, String folderID, boolean applyDeletedFlag)
			throws SQLException
	{
		// Created before the query, so the caller always gets an object and never null; with no
		// row it keeps the defaults from the constructor.
		FolderGroupPermission perm = new FolderGroupPermission();
		// applyDeletedFlag adds the deleted-flag filter, and without it a deleted row can be
		// returned.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.MEMBER_ID + " = ? AND " + Columns.FOLDER_ID + " = ?"
				+ (applyDeletedFlag ? " AND " + columnDeleted + " = 0" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, memberID);
			ps.setString(2, folderID);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first matching row is loaded if several exist.
				if (rs.next())
				{
					loadData(rs, perm);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "FolderGroupPermissionDB", "loadFolderMemberPermission", sql, ex);
			throw ex;
		}
		return perm;
	}

	/**
	 * The permission of a group on a folder: the row of a group member of the folder's project
	 * with that group, or of the role (a group too) with that id. A permission that is not loaded
	 * when there is none.
	 */
	public FolderGroupPermission findFolderGroupPermission(AppContext ctx, String groupID, String folderID) throws SQLException
	{
		FolderGroupPermission perm = new FolderGroupPermission();
		// Unlike the member lookup, this one always leaves out deleted rows.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.GROUP_ID + " = ? AND " + Columns.FOLDER_ID + " = ? AND "
				+ columnDeleted + " = 0";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, groupID);
			ps.setString(2, folderID);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					loadData(rs, perm);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "FolderGroupPermissionDB", "findFolderGroupPermission", sql, ex);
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
	public void insertBatch(AppContext ctx, List<FolderGroupPermission> permissions) throws SQLException, Exception
	{
		// Each permission is inserted on its own, so a failure stops the loop and the rows already
		// inserted are not undone here.
		for (FolderGroupPermission perm : permissions)
		{
			// Ids come from the generator for the context's site, one per permission, in list
			// order.
			insert(ctx, ctx.getIdGenerator().getNextFolderGroupPermissionID(ctx.getSiteID()), perm);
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
		FolderGroupPermission perm = (FolderGroupPermission) object;
		formatter.addIdField(Columns.PROJECT_ID, perm.getProjectID());
		formatter.addIdField(Columns.FOLDER_ID, perm.getFolderID());
		formatter.addIdField(Columns.MEMBER_ID, perm.getMemberID());
		formatter.addIdField(Columns.GROUP_ID, perm.getGroupID());
		FolderUserPermissionDB.setupPermissionData(formatter, perm.getPerm());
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
