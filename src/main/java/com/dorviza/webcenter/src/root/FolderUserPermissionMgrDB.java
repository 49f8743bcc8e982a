/*
 * Works out a user's effective rights on a folder from three sources. Administrators and the
 * project owner come first and get full rights at once. Otherwise the user's own folder rows are
 * combined with his groups' folder permissions. Only when neither source exists does his
 * permission on the whole project, from ProjectUserPermissionMgrDB, take their place. The short
 * overload looks up the admin and owner flags itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Works out what a user may do in a project folder.
 */
public class FolderUserPermissionMgrDB extends FolderUserPermissionDB
{
	private static final Logger _logger = LogMgr.getLogger(FolderUserPermissionMgrDB.class);

	public Permission analyzeEffectiveUserFolderPermission(AppContext ctx, String projectID, String folderID, String userID)
			throws SQLException
	{
		UserDB userDB = new UserDB();
		// Both flags are looked up before the call, so this overload always costs two UserDB
		// queries, even when the first flag is already true.
		return analyzeEffectiveUserFolderPermission(ctx, projectID, folderID, userID, userDB.isAdmin(ctx, userID),
				userDB.isUserOwnerOfProject(ctx, userID, projectID));
	}

	/**
	 * An administrator and the owner of the project may do everything. Anyone else gets the
	 * rights of his own folder permission together with those of the folder permissions of his
	 * groups; where the folder holds none of these, the rights he has on the project.
	 */
	public Permission analyzeEffectiveUserFolderPermission(AppContext ctx, String projectID, String folderID, String userID,
			boolean isAdmin, boolean isProjectOwner) throws SQLException
	{
		Permission perm = new Permission();
		if (isAdmin || isProjectOwner)
		{
			perm.setAdminPerm();
			return perm;
		}
		boolean found = false;
		// Unlike loadFolderMemberPermission, this filters by project and by user id rather than by
		// member id, and it always leaves out deleted rows.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ? AND " + Columns.FOLDER_ID + " = ? AND "
				+ Columns.USER_ID + " = ? AND " + columnDeleted + " = 0";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, projectID);
			ps.setString(2, folderID);
			ps.setString(3, userID);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// Every matching row adds its rights. For example, one row granting only View
					// and another granting only Download together give a permission with both.
					perm = Permission.ORPermissions(perm, loadPermission(rs));
					found = true;
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "FolderUserPermissionMgrDB", "analyzeEffectiveUserFolderPermission", sql, ex);
			throw ex;
		}

		Vector<UserInGroup> groups = new Vector<UserInGroup>();
		new UserInGroupDB().loadByUserID(ctx, userID, groups);
		FolderGroupPermissionDB groupPermDB = new FolderGroupPermissionDB();
		for (UserInGroup group : groups)
		{
			FolderGroupPermission groupPerm = groupPermDB.findFolderGroupPermission(ctx, group.getGroupID(), folderID);
			// A group permission counts only when it was loaded and belongs to this project.
			// projectID must not be null, or equals throws here.
			if (groupPerm.isLoaded() && projectID.equals(groupPerm.getProjectID()))
			{
				perm = Permission.ORPermissions(perm, groupPerm.getPerm());
				found = true;
			}
		}

		// found records that a source existed, not that it granted anything. A folder row with
		// every right off therefore still blocks the project fallback and yields no rights.
		if (!found)
		{
			// The fallback replaces perm entirely. isAdmin and isProjectOwner are both false by
			// this point.
			perm = new ProjectUserPermissionMgrDB().analyzeEffectiveUserPermission(ctx, projectID, userID, isAdmin, isProjectOwner);
		}
		return perm;
	}
}
