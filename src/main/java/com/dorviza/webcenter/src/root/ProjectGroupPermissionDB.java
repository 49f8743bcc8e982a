/*
 * Converts between ProjectGroupPermission objects and rows of the permission table or its view.
 * The two static helpers, loadPermission and setupPermissionData, are where the rights columns are
 * read and written; being public and static, they can be called with another column prefix.
 * loadData and setupData plug the table columns into the inherited load, insert and update.
 * loadDataFromView fills a permission and, optionally, its group from one view row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps the project permissions of group members to the Project_Group_Permissions table. The rights
 * are kept in the columns V, A, U, D, Ch, SA, Dl, T, CA and CB; the Group_PermissionsQ view adds
 * the PR_ prefix to them and joins the group (G_ columns).
 */
public class ProjectGroupPermissionDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectGroupPermissionDB.class);

	public static final String TABLENAME = "Project_Group_Permissions";
	public static final String VIEWNAME = "Group_PermissionsQ";
	public static final String VIEW_PREFIX = "PR_";

	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String GROUP_ID = "Group_Id";
		public static final String MEMBER_ID = "Group_Member_Id";
	}

	/**
	 * The columns of the rights, in the order view, add, update, delete, checkin, start/stop
	 * approval, download, change task, change approval, change BOM.
	 */
	public static final String[] PERMISSION_COLUMNS = { "V", "A", "U", "D", "Ch", "SA", "Dl", "T", "CA", "CB" };

	/**
	 * Reads the rights from the current row, each column name with the given prefix.
	 */
	public static Permission loadPermission(ResultSet rs, String prefix) throws SQLException
	{
		// A new Permission per call, so each loaded object gets its own instance.
		Permission perm = new Permission();
		// With prefix "" the names are the table columns; with VIEW_PREFIX, index 4 becomes PR_Ch.
		perm.setView(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[0]));
		perm.setAdd(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[1]));
		perm.setUpdate(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[2]));
		perm.setDelete(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[3]));
		perm.setCheckin(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[4]));
		perm.setStartStopApproval(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[5]));
		perm.setDownload(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[6]));
		perm.setChangeTask(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[7]));
		perm.setChangeApproval(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[8]));
		perm.setChangeBOM(JdbcUtility.getBoolean(rs, prefix + PERMISSION_COLUMNS[9]));
		perm.successfulUpdate();
		return perm;
	}

	/**
	 * Adds the rights to the fields of an insert or update.
	 */
	public static void setupPermissionData(SqlUpdateFormatter formatter, Permission perm)
	{
		if (perm == null)
		{
			// A missing Permission is written as a default one, so all ten columns are always in
			// the statement.
			perm = new Permission();
		}
		formatter.addBooleanField(PERMISSION_COLUMNS[0], perm.isView());
		formatter.addBooleanField(PERMISSION_COLUMNS[1], perm.isAdd());
		formatter.addBooleanField(PERMISSION_COLUMNS[2], perm.isUpdate());
		formatter.addBooleanField(PERMISSION_COLUMNS[3], perm.isDelete());
		formatter.addBooleanField(PERMISSION_COLUMNS[4], perm.isCheckin());
		formatter.addBooleanField(PERMISSION_COLUMNS[5], perm.isStartStopApproval());
		formatter.addBooleanField(PERMISSION_COLUMNS[6], perm.isDownload());
		formatter.addBooleanField(PERMISSION_COLUMNS[7], perm.isChangeTask());
		formatter.addBooleanField(PERMISSION_COLUMNS[8], perm.isChangeApproval());
		formatter.addBooleanField(PERMISSION_COLUMNS[9], perm.isChangeBOM());
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		// Base columns first; the table-specific fields are set only when that succeeded.
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			ProjectGroupPermission perm = (ProjectGroupPermission) base;
			perm.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			perm.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
			perm.setMemberID(JdbcUtility.getID(rs, Columns.MEMBER_ID));
			// setPerm replaces the held instance with the fresh one, so a Permission obtained
			// earlier through getPerm no longer belongs to this object.
			perm.setPerm(loadPermission(rs, ""));
			perm.successfulUpdate();
		}
		return retval;
	}

	/**
	 * Reads a row of Group_PermissionsQ: the permission (PR_ columns) and its group (G_ columns).
	 */
	protected boolean loadDataFromView(ResultSet rs, ProjectGroupPermission perm, Group group) throws SQLException
	{
		try
		{
			// The inherited loadData is not called here, so the common fields are set from the PR_
			// columns.
			perm.setObjectID(JdbcUtility.getID(rs, VIEW_PREFIX + "Id"));
			perm.setDeleted(JdbcUtility.getBoolean(rs, VIEW_PREFIX + "Deleted"));
			perm.setModTimeStamp(rs.getTimestamp(VIEW_PREFIX + "Last_Modified"));
			perm.setProjectID(JdbcUtility.getID(rs, VIEW_PREFIX + "Project_id"));
			perm.setGroupID(JdbcUtility.getID(rs, VIEW_PREFIX + "Group_Id"));
			perm.setMemberID(JdbcUtility.getID(rs, VIEW_PREFIX + "Member_Id"));
			perm.setPerm(loadPermission(rs, VIEW_PREFIX));
			// Marks the permission as loaded even when the group part below returns false.
			perm.setLoaded(true);
			// With a null group only the permission is filled and true is returned; otherwise the
			// result is what GroupDB reports for the G_ columns.
			return group == null || new GroupDB().loadDataFromView(rs, group);
		}
		catch (SQLException | RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectGroupPermissionDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
	}

	public boolean load(AppContext ctx, String id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, base);
	}

	@Override
	public void insert(AppContext ctx, String id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, base);
	}

	/**
	 * Inserts each permission of the list under a new id.
	 */
	public void insertBatch(AppContext ctx, List<ProjectGroupPermission> permissions) throws SQLException, Exception
	{
		for (ProjectGroupPermission perm : permissions)
		{
			// A new id is drawn from the site's generator for each row. An exception stops the
			// loop, and the permissions before it are already inserted.
			insert(ctx, ctx.getIdGenerator().getNextProjectGroupPermissionID(ctx.getSiteID()), perm);
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		ProjectGroupPermission perm = (ProjectGroupPermission) base;
		// Deleted is named literally; the rights columns are appended last by the shared helper.
		formatter.addBooleanField("Deleted", perm.isDeleted());
		formatter.addIdField(Columns.PROJECT_ID, perm.getProjectID());
		formatter.addIdField(Columns.GROUP_ID, perm.getGroupID());
		formatter.addIdField(Columns.MEMBER_ID, perm.getMemberID());
		setupPermissionData(formatter, perm.getPerm());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException
	{
		destroy(ctx, id, TABLENAME);
	}
}
