package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for folders and their per-member permissions. It lists folders and folder
 * documents, saves user and group folder permissions, and merges saved permissions into the
 * matching in-person members.
 */
public class FolderMgrDB extends FolderDB implements IDestroy  {
	private static final Logger	_logger					= LogMgr.getLogger		(	FolderMgrDB.class						);
	
	
	/**
	 * Retrieves all the non-deleted folders in the given project, ordered by folder name.
	 * 
	 * @param _a_ctx
	 * @param _a_projectID
	 * @param _a_folderList
	 * @param _a_filterList
	 * @return true if the returned folder list has any folders
	 * @throws SQLException
	 */
	public boolean		loadList		(	AppContext _a_ctx
											,	String _a_projectID
											,	List<Folder>	_a_folderList
											,	Vector<Criteria>		_a_filterList
										    ) throws SQLException {
		ResultSet				rs = null;
		Statement				s = null;
		SqlSelectFormatter		formatter = null;
		String					statementString = "";
		Folder					folder = null;
		boolean					hasFolders = false;

		formatter = _a_ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_Folder");
		setupResultFields(formatter);
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(_a_projectID, "Project_Id", (short) 1);
		formatter.addOrderByField("FolderName", (short) 4);

		statementString = formatter.getStatement();				

		try {
			try (Statement autoCloseStmt = _a_ctx.getConnection().createStatement()) {
				s = autoCloseStmt;
				try (ResultSet autoCloseRs = s.executeQuery(statementString)) {
					rs = autoCloseRs;
					folder = null;
					// The list is cleared only after the query has run, so a failing query leaves
					// the caller's list untouched.
					_a_folderList.clear();
					while (rs.next()) {
						folder = new Folder();					
						// Rows that loadData rejects are skipped and do not count toward the
						// result.
						if (true == loadData(rs, folder)) {
							folder.successfulUpdate(); // to mark the object as unmodified
							_a_folderList.add(folder);
						}
						
					}
					hasFolders = (_a_folderList.size() > 0);
				} // close ResultSet resources
			} // close Statement resources
	    } catch (SQLException ex) {
	    	_logger.log(Level.SEVERE, "FolderMgrDB::loadList", ex);
	        throw (ex);
		}

		return hasFolders;
	}

	/**
	 * Loads the non-deleted folders whose IDs are in the set, keyed by folder object ID.
	 */
	public HashMap<String, Folder>	loadListByIDs		(	
													AppContext _a_ctx
												,	Set<String>	_a_folderIDs
												) throws SQLException {
		HashMap<String, Folder>				folders = new HashMap<String, Folder>();
		ResultSet				rs = null;
		Statement				s = null;
		SqlSelectFormatter		formatter = null;
		String					query = null;
		Folder					folder = null;
		FolderDB				fdb = null;

		// A null or empty set returns an empty map without running a query.
		if (_a_folderIDs == null || _a_folderIDs.isEmpty())
			return (folders);

		formatter = _a_ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_Folder");
		formatter.addIdSetWhereField(_a_folderIDs, "ID");
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addOrderByField("FolderName", (short) 4);
		query = formatter.getStatement();

		try {
			try (Statement autoCloseStmt = _a_ctx.getConnection().createStatement()) {
				s = autoCloseStmt;
				try (ResultSet autoCloseRs = s.executeQuery(query)) {
					rs = autoCloseRs;
					fdb = new FolderDB();
					while (rs.next()) {
						folder = new Folder();
						fdb.loadData(rs, folder);
						// The map is keyed by object ID, so the FolderName ordering of the query
						// is not kept. IDs of deleted or unknown folders are simply absent from
						// the result.
						folders.put(folder.getObjectID(), folder);
					}
					return folders;
				} // close ResultSet resources
			} // close Statement resources
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadListByIDs", ex);
			throw (ex);
		}
	}

	/** 
	 * Adds a project user member as an in-person with custom folder roles or updates his/her permissions in the provided folder with the specified permission.
	 * 
	 * @param ctx
	 * @param folderID
	 * @param memberID
	 * @param perm
	 * @throws IllegalArgumentException
	 * @throws SQLException
	 * @throws Exception
	 */
	private void		updateUserInPersonPermissions(AppContext _a_ctx
													,	String _a_folderID
													,	String _a_memberID
													,	Permission _a_perm
													) throws IllegalArgumentException
															,	SQLException
															,   Exception {

		// A null or empty ID is rejected before any lookup. An ID that does not load throws
		// IllegalStateException instead.
		if (!StringUtils.checkForValue(_a_memberID))
			throw (new IllegalArgumentException("Invalid member ID parameter"));

		ProjectUserMemberDB		memberDB = new ProjectUserMemberDB();
		ProjectUserMember		member = new ProjectUserMember();

		if (!memberDB.load(_a_ctx, _a_memberID, member))
			throw new IllegalStateException("Project member cannot be loaded");

		updateUserInPersonPermissions(_a_ctx, _a_folderID, member, _a_perm);
	}
	
	/**
	 * Adds an project user member as an in-person with custom folder roles or updates his/her permissions in the provided folder with the specified permission.
	 * 
	 * @param ctx
	 * @param folderID
	 * @param member
	 * @param perm
	 * @throws IllegalArgumentException
	 * @throws SQLException
	 * @throws Exception
	 */
	private void		updateUserInPersonPermissions(AppContext _a_ctx
												,	String _a_folderID
												,	ProjectUserMember _a_member
												,	Permission _a_perm
												) throws IllegalArgumentException
														,	SQLException
														,   Exception {

		boolean					hasRole = false;
		FolderUserPermissionDB	userPermDB = null;
		ProjectUserMemberDB		memberDB = null;
		ProjectUserMember		userInPerson = null;
		FolderUserPermission	userInPersonPerm = null;
		Permission				mergedPerm = null;

		if (_a_member == null)
			throw (new IllegalArgumentException("Not initialized project user member parameter"));

		hasRole = (StringUtils.checkForValue(_a_member.getRoleID()));
		//if there is no assigned role, the user in person cannot inherit this permission
		if (!hasRole)
			return;

		memberDB = new ProjectUserMemberDB();
		userInPerson = memberDB.findUserMemberWithRole(_a_ctx, _a_member.getProjectID(), _a_member.getUserMemberID(), null, true);

		if (userInPerson != null && userInPerson.isLoaded()) {
			// merge the provided permission into the in-person member's folder permission
			userPermDB = new FolderUserPermissionDB();
			userInPersonPerm = userPermDB.loadFolderMemberPermission(_a_ctx, userInPerson.getObjectID(), _a_folderID, true);
			mergedPerm = null;
			if (userInPersonPerm.isLoaded())
				mergedPerm = userInPersonPerm.getPerm();
			// The merge only ever adds rights. The in-person member keeps everything it already
			// had in this folder, so narrowing the source member's permission never narrows the
			// in-person copy here.
			mergedPerm = Permission.ORPermissions(mergedPerm, _a_perm);

			// saveUserPermissionsForMember calls back into updateUserInPersonPermissions for the
			// in-person member. This chain of saves stops only when it reaches a member with no
			// role or with no loaded in-person counterpart.
			saveUserPermissionsForMember(_a_ctx, _a_member.getProjectID(), _a_folderID, userInPerson.getObjectID(), mergedPerm);
		}
	}
	
	/** 
	 * Adds a user in person with custom folder roles or updates his/her permissions in the provided folder with the specified permission.
	 * This allows user in person to get the permission for a folder after the moment that he/she already is added to the users in person.
	 * 
	 * @param ctx
	 * @param folderID
	 * @param memberID
	 * @param perm
	 * @throws IllegalArgumentException
	 * @throws SQLException
	 * @throws Exception
	 */
	private void		updateUserInPersonPermissionsForGroup(
															AppContext _a_ctx
														,	String _a_folderID
														,	String _a_memberID
														,	Permission _a_perm
														) throws IllegalArgumentException
																,	SQLException
																,   Exception {

		// A null or empty ID is rejected before any lookup. An ID that does not load throws
		// IllegalStateException instead.
		if (!StringUtils.checkForValue(_a_memberID))
			throw (new IllegalArgumentException("Invalid member ID parameter"));

		ProjectGroupMemberDB		memberDB = new ProjectGroupMemberDB();
		ProjectGroupMember		member = new ProjectGroupMember();

		if (!memberDB.load(_a_ctx, _a_memberID, member))
			throw new IllegalStateException("Project member cannot be loaded");

		updateUserInPersonPermissionsForGroup(_a_ctx, _a_folderID, member, _a_perm);
	}
	
	/**
	 * Adds user in person with custom folder roles or updates his/her permissions in the provided folder with the specified permission.
	 * This allows user in person to get the permission for a folder after the moment that he/she already is added to the users in person.
	 * 
	 * @param ctx
	 * @param folderID
	 * @param member
	 * @param perm
	 * @throws IllegalArgumentException
	 * @throws SQLException
	 * @throws Exception
	 */
	private void		updateUserInPersonPermissionsForGroup(	
															AppContext _a_ctx
														,	String _a_folderID
														,	ProjectGroupMember _a_member
														,	Permission _a_perm
														) throws IllegalArgumentException
																,	SQLException
																,   Exception {

		boolean							hasRole = false;
		FolderUserPermissionDB		userPermDB = null;
		FolderUserPermission		userInPersonPerm = null;
		Vector<UserInGroup>			userList = null;
		UserInGroupDB				uigDB = null;
		Vector<String>				groupMemberIDs = null;
		Vector<ProjectUserMember>				projUserInPersonList = null;
		ProjectUserMemberMgrDB				memberMgrDB = null;
		Permission						mergedPerm = null;

		if (_a_member == null)
			throw (new IllegalArgumentException("Not initialized project group member parameter"));

		hasRole = (StringUtils.checkForValue(_a_member.getRoleID()));
		//if there is no assigned role, the user in person cannot inherit this permission
		if (!hasRole)
			return;
		
		userList = new Vector<UserInGroup>();
		uigDB = new UserInGroupDB();
		// These are the users of the group. Only in-person project members whose user ID appears
		// in this list receive the merged permission.
		uigDB.loadByGroupID(_a_ctx, _a_member.getGroupMemberID(), userList, null, false);

		groupMemberIDs = UserInGroup.getUserIDsFromVector(userList);

		projUserInPersonList = new Vector<ProjectUserMember>();
		memberMgrDB = new ProjectUserMemberMgrDB();
		// This loads every in-person member of the project; the loop below filters them by group
		// membership.
		memberMgrDB.getProjectUserMemberInPersonListByProject(_a_ctx, _a_member.getProjectID(), projUserInPersonList);
		
		userPermDB = new FolderUserPermissionDB();
		for (ProjectUserMember memberInPerson : projUserInPersonList) {
			if (groupMemberIDs.contains(memberInPerson.getUserMemberID())) {
				// the in-person member belongs to the group --> merge the provided permission into its folder permission
				userInPersonPerm = userPermDB.loadFolderMemberPermission(_a_ctx, memberInPerson.getObjectID(), _a_folderID, true);
				mergedPerm = null;
				if (userInPersonPerm.isLoaded())
					mergedPerm = userInPersonPerm.getPerm();
				// This is the same grow-only merge as for single users. When no stored permission
				// is loaded, null is passed as the first operand and the provided permission
				// decides the result.
				mergedPerm = Permission.ORPermissions(mergedPerm, _a_perm);
	
				saveUserPermissionsForMember(_a_ctx, memberInPerson.getProjectID(), _a_folderID, memberInPerson.getObjectID(), mergedPerm);
			}
		}

	}
	
	/**
	 * Processes permissions for the folders in the related to the provided project user member.
	 * 
	 * @param _a_ctx
	 * @param _a_member
	 * @param _a_projUserPerm
	 * @param _a_permList
	 * @throws SQLException
	 * @throws IllegalStateException
	 * @throws Exception
	 */
	public void							processFolderUserPermissions(
																		AppContext _a_ctx
																	,	ProjectUserMember _a_member
																	,	Permission _a_projUserPerm
																	,	HashMap<String, Permission> _a_permList
																	) throws SQLException
																			,	IllegalStateException
																			,   Exception {
		
		Vector<String>				folderIDs = null;
		Vector<Folder>				folderList = null;
		Permission						folderPerm = null;

		if (_a_permList != null) {
			// the folder permissions in specific format may have been provided
			folderIDs = new Vector<String>();
			folderIDs.addAll(_a_permList.keySet());
			// "project" is a reserved key holding the project-level permission, not a folder ID,
			// so it is dropped from the folders to process. Example: {"project": P, "f1": A, "f2":
			// null} saves f1 with A and f2 with its role-derived permission, and passes P as the
			// project permission for both, unless a project permission was given directly.
			folderIDs.remove("project");
			// obtain the user permissions for the project, if it is not provided directly
			if (_a_projUserPerm == null)
				_a_projUserPerm = _a_permList.get("project");
		} else {
			// the folder permissions must be processed from the folders stored in the data base
			folderList = new Vector<Folder>();
			// Without a map, every non-deleted folder of the project is processed with a null
			// permission, so each one is recomputed from the member's role.
			this.loadList(_a_ctx, _a_member.getProjectID(), folderList, null);
			folderIDs = Folder.getFolderIDsFromVector(folderList);
		}

		// TODO: Consider optimizing by processing the list of folder IDs by block so fewer queries will be executed
		for (String folderID : folderIDs) {
			folderPerm = null;
			if (_a_permList != null)
				folderPerm = _a_permList.get(folderID);

			// Each folder costs one load plus one insert or update, followed by in-person
			// propagation.
			saveAddUserMemberPermissions(_a_ctx, _a_member, folderID, _a_projUserPerm, folderPerm);
		} // for (folderID : folderIDs)		
	}
	
	/**
	 *  Saves unconditionally the folder permissions for a project user member.
	 *  
	 * @param ctx
	 * @param projectId
	 * @param folderId
	 * @param memberId
	 * @param perm
	 * @throws SQLException
	 * @throws Exception
	 */
	public void							saveUserPermissionsForMember(
																		AppContext _a_ctx
																	,	String _a_projectId
																	,	String _a_folderId
																	,	String _a_memberId
																	,	Permission _a_perm
																	) throws SQLException
																			,	Exception {
		
		FolderUserPermission		userPerm = null;
		FolderUserPermissionDB		userPermDB = null;

		userPerm = new FolderUserPermission();
		userPermDB = new FolderUserPermissionDB();
		// The lookup may return a row marked as deleted. Such a row is revived below rather than
		// inserted a second time.
		userPerm = userPermDB.loadFolderMemberPermission(_a_ctx, _a_memberId, _a_folderId, false);
		if (!userPerm.isLoaded()) {
			// permission for the user to the folder cannot be found in the storage --> insert

			userPerm = new FolderUserPermission();
			userPerm.setProjectID(_a_projectId);
			userPerm.setFolderID(_a_folderId);
			userPerm.setPerm(_a_perm);

			// load the project user member to obtain its member and user IDs
			ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
			ProjectUserMember member = new ProjectUserMember();
			memberDB.load(_a_ctx, _a_memberId, member);
			// The member is loaded before any write, so an unknown member ID fails with an
			// Exception and nothing is inserted.
			if (!member.isLoaded())
				throw new Exception("User is not invited to the project");
			userPerm.setMemberID(member.getObjectID());
			userPerm.setUserID(member.getUserMemberID());

			// Each new row needs a fresh ID from the generator for this site.
			String Id = _a_ctx.getIdGenerator().getNextFolderUserPermissionID(_a_ctx.getSiteID());
			userPermDB.insert(_a_ctx, Id, userPerm);
			// The member is already loaded here, so the object overload is used. The update branch
			// below uses the ID overload, which reloads the member and throws
			// IllegalStateException if it cannot be loaded.
			updateUserInPersonPermissions(_a_ctx, _a_folderId, member, userPerm.getPerm());
		} else {
			if (userPerm.isDeleted()) {
				// the permission has been marked as deleted in the data base --> mark as not deleted
				userPermDB.unmarkAsDeleted(_a_ctx, userPerm.getObjectID(), "Folder_User_Permissions");
			}
			// update the permission related to the provided project user
			userPerm.setPerm(_a_perm);
			userPermDB.update(_a_ctx, userPerm);
			updateUserInPersonPermissions(_a_ctx, _a_folderId, _a_memberId, userPerm.getPerm());
		}
	}
	
	/**
	 * Saves (adds or updates) folder permissions for a project member.
	 * If no permission is provided, the role defined permission for this folder is merged ("OR") with the default or the stored permission.
	 * 
	 * @param _a_ctx
	 * @param _a_member
	 * @param _a_folderId
	 * @param _a_projPerm
	 * @param _a_perm
	 * @throws SQLException
	 * @throws Exception
	 */
	public FolderUserPermission			saveAddUserMemberPermissions(	
																		AppContext _a_ctx
																	,	ProjectUserMember _a_member
																	,	String _a_folderId
																	,	Permission _a_projPerm
																	,	Permission _a_perm
																	) throws SQLException
																			,	Exception {

		FolderUserPermission		memberPerm = null;
		FolderUserPermissionDB		userPermDB = null;
		String							roleId = null;
		// This starts as a default-constructed Permission rather than null, so the OR below always
		// gets a non-null role operand. The group variant starts with null instead.
		Permission						rolePerm = new Permission();
		Permission						defaultPerm = null;

		// check to see if the Role has rights to this Folder, if the project user has an assigned role
		if (_a_perm == null) {
			// Role and default permissions are looked up only when no explicit permission is
			// given; an explicit permission is used as it stands.
			roleId = _a_member.getRoleID();
			if (StringUtils.checkForValue(roleId)) {
				FolderGroupPermissionDB	groupPermDB = new FolderGroupPermissionDB();
				FolderGroupPermission rolePermObj = groupPermDB.findFolderGroupPermission(_a_ctx, roleId, _a_folderId);
				rolePerm = rolePermObj.getPerm();
			} else
				defaultPerm = Permission.getFolderDefault();
		}

		userPermDB = new FolderUserPermissionDB();
		memberPerm = userPermDB.loadFolderMemberPermission(_a_ctx, _a_member.getObjectID(), _a_folderId, false);
		if (!memberPerm.isLoaded()) {
			// permission for the user for this folder cannot be found --> insert

			memberPerm = new FolderUserPermission();
			memberPerm.setMemberID(_a_member.getObjectID());
			memberPerm.setProjectID(_a_member.getProjectID());
			memberPerm.setFolderID(_a_folderId);
			memberPerm.setUserID(_a_member.getUserMemberID());
			// The final explicitly set permission includes rights resulting from the users role for this folder
			if (_a_perm == null)
				memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
			else
				memberPerm.setPerm(_a_perm);

			String Id = _a_ctx.getIdGenerator().getNextFolderUserPermissionID(_a_ctx.getSiteID());
			// The project-level permission is passed only on insert; the update below does not
			// receive it.
			userPermDB.insert(_a_ctx, Id, memberPerm, _a_projPerm);
			updateUserInPersonPermissions(_a_ctx, _a_folderId, _a_member, memberPerm.getPerm());
		} else {
			if (memberPerm.isDeleted()) {
				// the stored permission has been marked as deleted --> mark as undeleted and replace the existing permission
				userPermDB.unmarkAsDeleted(_a_ctx, memberPerm.getObjectID(), "Folder_User_Permissions");
				// A revived row is not merged with its old value. It gets the provided permission,
				// or the role or default permission, afresh, just as an insert would.
				if (_a_perm == null)
					memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
				else
					memberPerm.setPerm(_a_perm);
			} else {
				// by default, replace the stored user permission with the provided permission
				if (_a_perm == null) {
					// the provided permission is 'null' so this is an update resulting only from role permission changes
					memberPerm.setPerm(Permission.ORPermissions(memberPerm.getPerm(), rolePerm));
				} else
					// update the permission related to the provided project user
					memberPerm.setPerm(_a_perm);
			}

			userPermDB.update(_a_ctx, memberPerm);
			updateUserInPersonPermissions(_a_ctx, _a_folderId, _a_member, memberPerm.getPerm());
		}
		return (memberPerm);
	}

	/**
	 * Processes permissions for the folders in the related to the provided project group member.
	 * 
	 * @param _a_ctx
	 * @param _a_member
	 * @param _a_projGroupPerm
	 * @param _a_permList
	 * @throws SQLException
	 * @throws IllegalStateException
	 * @throws Exception
	 */
	public void							processFolderGroupPermissions(
																		AppContext _a_ctx
																	,	ProjectGroupMember _a_member
																	,	Permission _a_projGroupPerm
																	,	HashMap<String, Permission> _a_permList
																	) throws SQLException
																			,	IllegalStateException
																			,   Exception {
		
		Vector<String>				folderIDs = null;
		Vector<Folder>				folderList = null;
		Permission						folderPerm = null;

		if (_a_permList != null) {
			// the folder permissions in specific format may have been provided
			folderIDs = new Vector<String>();
			folderIDs.addAll(_a_permList.keySet());
			// The group variant treats the reserved "project" key the same way as the user
			// variant.
			folderIDs.remove("project");
			// obtain the group permissions for the project, if it is not provided directly
			if (_a_projGroupPerm == null)
				_a_projGroupPerm = _a_permList.get("project");
		} else {
			// the folder permissions must be processed from the folders stored in the data base
			folderList = new Vector<Folder>();
			this.loadList(_a_ctx, _a_member.getProjectID(), folderList, null);
			folderIDs = Folder.getFolderIDsFromVector(folderList);
		}

		// TODO: Consider optimizing by processing the list of folder IDs by block so fewer queries will be executed
		for (String folderID : folderIDs) {
			folderPerm = null;
			if (_a_permList != null)
				folderPerm = _a_permList.get(folderID);

			saveAddGroupMemberPermissions(_a_ctx, _a_member, folderID, _a_projGroupPerm, folderPerm);
		} // for (folderId : folderIDs)		
	}
	
	/**
	 *  Saves unconditionally the folder permissions for a project group member.
	 *  
	 * @param ctx
	 * @param projectId
	 * @param folderId
	 * @param memberId
	 * @param perm
	 * @throws SQLException
	 * @throws Exception
	 */
	public void						saveGroupPermissionsForMember(
																	AppContext _a_ctx
																,	String _a_projectId
																,	String _a_folderId
																,	String _a_memberId
																,	Permission _a_perm
																) throws SQLException
																		,	Exception {

		FolderGroupPermission		groupPerm = null;
		FolderGroupPermissionDB		groupPermDB = null;

		groupPerm = new FolderGroupPermission();
		groupPermDB = new FolderGroupPermissionDB();
		groupPerm = groupPermDB.loadFolderMemberPermission(_a_ctx, _a_memberId, _a_folderId, false);
		if (!groupPerm.isLoaded()) {
			// permission for the group to the folder cannot be found in the storage --> insert

			groupPerm = new FolderGroupPermission();
			groupPerm.setProjectID(_a_projectId);
			groupPerm.setFolderID(_a_folderId);
			groupPerm.setPerm(_a_perm);

			// load the project group member to obtain its member and group IDs
			ProjectGroupMemberDB memberDB = new ProjectGroupMemberDB();
			ProjectGroupMember member = new ProjectGroupMember();
			memberDB.load(_a_ctx, _a_memberId, member);
			// The group member is loaded before any write, so an unknown member ID fails with an
			// Exception and nothing is inserted.
			if (!member.isLoaded())
				throw new Exception("Group is not invited to the project");
			groupPerm.setMemberID(member.getObjectID());
			groupPerm.setGroupID(member.getGroupMemberID());

			String Id = _a_ctx.getIdGenerator().getNextFolderGroupPermissionID(_a_ctx.getSiteID());
			groupPermDB.insert(_a_ctx, Id, groupPerm);
			// After insert, the permission is merged into the in-person members of every user in
			// the group.
			updateUserInPersonPermissionsForGroup(_a_ctx, _a_folderId, member, groupPerm.getPerm());
		} else {
			if (groupPerm.isDeleted()) {
				// the permission has been marked as deleted in the data base --> mark as not deleted
				groupPermDB.unmarkAsDeleted(_a_ctx, groupPerm.getObjectID(), "Folder_Group_Permissions");
			}
			// update the permission related to the provided project member
			groupPerm.setPerm(_a_perm);
			groupPermDB.update(_a_ctx, groupPerm);
			// The ID overload reloads the group member and throws IllegalStateException if it
			// cannot be loaded.
			updateUserInPersonPermissionsForGroup(_a_ctx, _a_folderId, _a_memberId, groupPerm.getPerm());
		}
	}
	
	/**
	 * Saves (adds or updates) folder permissions for a project group member.
	 * If no permission is provided, the role defined permission for this folder is merged ("OR") with the default or the stored permission.
	 * 
	 * @param _a_ctx
	 * @param _a_member
	 * @param _a_folderId
	 * @param _a_projPerm
	 * @param _a_perm
	 * @throws SQLException
	 * @throws Exception
	 */
	public FolderGroupPermission	saveAddGroupMemberPermissions(	
																	AppContext _a_ctx
																,	ProjectGroupMember _a_member
																,	String _a_folderId
																,	Permission _a_projPerm
																,	Permission _a_perm
																) throws SQLException, Exception {

		FolderGroupPermission		memberPerm = null;
		FolderGroupPermissionDB		groupPermDB = null;
		String							roleId = null;
		Permission						rolePerm = null;
		FolderGroupPermission		rolePermObj = null;
		Permission						defaultPerm = null;

		// check to see if the Role has rights to this Folder, if the group has an assigned role
		if (_a_perm == null) {
			roleId = _a_member.getRoleID();
			if (StringUtils.checkForValue(roleId)) {
				groupPermDB = new FolderGroupPermissionDB();
				rolePermObj = groupPermDB.findFolderGroupPermission(_a_ctx, roleId, _a_folderId);
				rolePerm = rolePermObj.getPerm();
			} else
				defaultPerm = Permission.getFolderDefault();
		}

		groupPermDB = new FolderGroupPermissionDB();
		memberPerm = groupPermDB.loadFolderMemberPermission(_a_ctx, _a_member.getObjectID(), _a_folderId, false);
		if (!memberPerm.isLoaded()) {
			// permission for the group to this folder cannot be found --> insert
			memberPerm = new FolderGroupPermission();
			memberPerm.setMemberID(_a_member.getObjectID());
			memberPerm.setProjectID(_a_member.getProjectID());
			memberPerm.setFolderID(_a_folderId);
			memberPerm.setGroupID(_a_member.getGroupMemberID());
			// The final explicitly set permission includes rights resulting from the groups role for this folder
			if (_a_perm == null)
				memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
			else
				memberPerm.setPerm(_a_perm);

			String Id = _a_ctx.getIdGenerator().getNextFolderGroupPermissionID(_a_ctx.getSiteID());
			// The project-level permission is passed only on insert; the update below does not
			// receive it.
			groupPermDB.insert(_a_ctx, Id, memberPerm, _a_projPerm);
			updateUserInPersonPermissionsForGroup(_a_ctx, _a_folderId, _a_member, memberPerm.getPerm());
		} else {
			if (memberPerm.isDeleted()) {
				// the stored permission has been marked as deleted --> mark as undeleted and replace the existing permission
				groupPermDB.unmarkAsDeleted(_a_ctx, memberPerm.getObjectID(), "Folder_Group_Permissions");
				if (_a_perm == null)
					memberPerm.setPerm(Permission.ORPermissions(rolePerm, defaultPerm));
				else
					memberPerm.setPerm(_a_perm);
			} else {
				// by default, replace the stored group permission with the provided permission
				if (_a_perm == null) {
					// the provided permission is 'null' so this is an update resulting only from role permission changes
					memberPerm.setPerm(Permission.ORPermissions(memberPerm.getPerm(), rolePerm));
				} else
					// update the permission related to the provided project user group member
					memberPerm.setPerm(_a_perm);
			}

			groupPermDB.update(_a_ctx, memberPerm);
			updateUserInPersonPermissionsForGroup(_a_ctx, _a_folderId, _a_member, memberPerm.getPerm());
		}
		return (memberPerm);
	}
	
	/**
	 * Marks the folder user permissions of a project user member for the given project and folder as deleted.
	 * 
	 * @param ctx
	 * @param projectId
	 * @param folderId
	 * @param memberId
	 * @throws SQLException
	 * @throws Exception
	 */
	public void							restoreDefaultUserPermissionsForMember(
																				AppContext _a_ctx
																			,	String _a_projectId
																			,	String _a_folderId
																			,	String _a_memberId
																			) throws SQLException
																					,	Exception {

		FolderUserPermissionDB		userPermDB = new FolderUserPermissionDB();
		Hashtable<String, String>		foreignKeyTable = new Hashtable<String, String>();

		foreignKeyTable.put("Project_Id", _a_projectId);
		foreignKeyTable.put("Folder_Id", _a_folderId);
		foreignKeyTable.put("User_Member_Id", _a_memberId);
		// Rows are only marked as deleted. A later save for the same member and folder finds the
		// row and revives it instead of inserting a new one.
		userPermDB.markAsDeletedByForeignKey(_a_ctx, foreignKeyTable, "Folder_User_Permissions", null, false);

	}
	
	/**
	 * Marks the folder group permissions of a project group member for the given project and folder as deleted.
	 * 
	 * @param ctx
	 * @param projectId
	 * @param folderId
	 * @param memberId
	 * @throws SQLException
	 * @throws Exception
	 */
	public void							restoreDefaultGroupPermissionsForMember(
																				AppContext _a_ctx
																			,	String _a_projectId
																			,	String _a_folderId
																			,	String _a_memberId
																			) throws SQLException
																					,	Exception {

		FolderGroupPermissionDB		groupPermDB = new FolderGroupPermissionDB();
		Hashtable<String, String>		foreignKeyTable = new Hashtable<String, String>();

		foreignKeyTable.put("Project_Id", _a_projectId);
		foreignKeyTable.put("Folder_Id", _a_folderId);
		foreignKeyTable.put("Group_Member_Id", _a_memberId);

		// Rows are only marked as deleted. A later group save for the same member and folder
		// revives them instead of inserting a new one.
		groupPermDB.markAsDeletedByForeignKey(_a_ctx, foreignKeyTable, "Folder_Group_Permissions", null, false);

	}

	/**
	 * Returns the set of thumbnail file names referenced by any folder.
	 * 
	 * @param ctx
	 * @return set of string
	 */
	static public Set<String>	thumbnailFilesInUse(AppContext _a_ctx) throws SQLException {
		ResultSet			rs = null;
		Statement			s = null;
		SqlSelectFormatter		formatter = null;
		String					statementString = "";
		String					line = "";
		TreeSet<String>		out = new TreeSet<String>();

		formatter = _a_ctx.getSqlSelectFormatter();
		formatter.clear();
		// There is no Deleted filter here, so thumbnails of folders marked as deleted are still
		// reported as in use. The TreeSet drops duplicates and keeps the names sorted.
		formatter.addResultField("Thumbnail_Url");
		formatter.setView("Project_Folder");
		statementString = formatter.getStatement();				

		try {
			s = _a_ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				line = rs.getString(1);
				// Null and empty values are not file names and are skipped.
				if (line == null || line.length() == 0)
					continue;
				out.add(line);
			} // while
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "FolderMgrDB", "thumbnailFilesInUse", statementString, ex);
			throw (ex);
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "FolderMgrDB", "thumbnailFilesInUse", statementString, ex);
			throw (ex);
		} finally {
			// Close failures are swallowed so that an exception from the query itself is the one
			// that propagates.
			try {
				if (rs != null)
					rs.close();
			} catch (java.sql.SQLException e) {
			}
			try {
				if (s != null)
					s.close();
			} catch (java.sql.SQLException e) {
			}
		}

		return out;

	}
	
	/**
	 * Delegates cleanup of Project_Folder records to the shared BaseMgr routine, using this class
	 * as the handler.
	 */
	static public void cleanup(AppContext _a_ctx, int age, AtomicBoolean alive) throws SQLException, Exception {
		BaseMgr.cleanup(_a_ctx, age, alive, "Project_Folder", new FolderMgrDB());
	}
	
	/**
	 * Loads the document/version pairs of the non-deleted documents in the given folder, ordered by document name.
	 * 
	 * @param _a_ctx
	 * @param _a_projectId
	 * @param _a_folderId
	 * @param _a_docList
	 * @param _a_filterList
	 * @return true if any pair has been loaded
	 * @throws SQLException 
	 * @throws Exception
	 */
	public boolean		loadFolderDocList(
											AppContext _a_ctx
										,	String _a_projectId
										,	String _a_folderId
										,	Vector<DocVersionPair> _a_docList
										,	Vector<Criteria> _a_filterList
											) throws SQLException, Exception {
		ResultSet				rs = null;
		Statement				s = null;
		SqlSelectFormatter		formatter = null;
		String					statementString = "";
		DocVersionPair			pair = null;
		boolean					retval = false;

		try {
			formatter = _a_ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");
			formatter.addIdWhereField(_a_projectId, "PFDV_Project_Id", (short) 1);
			formatter.addStringWhereField(_a_folderId, "PFDV_Folder_Id", (short) 1, (short) -1);
			// A pair is returned only if the folder link, the document and the version are all not
			// marked as deleted.
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			formatter.addOrderByField("D_DocName", (short) 4);
			statementString = formatter.getStatement();
						
			s = _a_ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			pair = null;
			// The vector is cleared only after the query has run, so a failing query leaves the
			// caller's vector unchanged.
			_a_docList.removeAllElements();
			while (rs.next()) {
				pair = new DocVersionPair();
				pair.setDocID(JdbcUtility.getID(rs, "V_Doc_Id"));
				pair.setVersionID(JdbcUtility.getID(rs, "V_Id"));
				_a_docList.addElement(pair);
			}
			if (_a_docList.size() > 0)
				retval = true;
			else
				retval = false;

	    } catch (SQLException ex) {
	    	_logger.logp(Level.SEVERE, "FolderMgrDB", "load", statementString, ex);
	        throw (ex);
	    } catch (Exception ex) {
	    	_logger.logp(Level.SEVERE, "FolderMgrDB", "load", statementString, ex);
	        throw (ex);
	    } finally {
	      try {
	        if (rs != null)	rs.close();
	        if (s != null)	s.close();
	      } catch (SQLException ex) {
	      }
	    }

		return retval;
	}
	
	public boolean		loadFolderDocuments(	
											AppContext _a_ctx
										,	String _a_projectId
										,	Vector<String> _a_folderIDs
										,	Vector<Document> _a_docList
										) throws SQLException, Exception {
		ResultSet				rs = null;
		Statement				s = null;
		SqlSelectFormatter		formatter = null;
		String					statementString = "";
		boolean					retval = false;
		Document				doc = null;
		DocumentDB				docDB = null;

		// A null or empty folder list returns false and leaves _a_docList as it was. An empty
		// query result, by contrast, clears it.
		if (VectorUtils.isEmptyOrNull(_a_folderIDs))
			return (false);

		try {
			formatter = _a_ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Project_DocumentsQ");
			formatter.addIdWhereField(_a_projectId, "PFDV_Project_Id", (short) 1);
			formatter.addIdSetWhereField(_a_folderIDs, "PFDV_Folder_Id");
			formatter.addBooleanWhereField(false, "PFDV_Deleted");
			formatter.addBooleanWhereField(false, "D_Deleted");
			formatter.addBooleanWhereField(false, "V_Deleted");
			formatter.addOrderByField("D_DocName", (short) 4);
			statementString = formatter.getStatement();
						
			s = _a_ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			docDB = new DocumentDB();
			doc = null;
			_a_docList.removeAllElements();
			while (rs.next()) {
				doc = new Document();
				// Rows that loadDataFromView rejects are skipped.
				if (true == docDB.loadDataFromView(rs, doc)) {
					_a_docList.add(doc);
				}
			}
			if (_a_docList.size() > 0)
				retval = true;
			else
				retval = false;

	    } catch (SQLException ex) {
	    	_logger.logp(Level.SEVERE, "FolderMgrDB", "loadFolderDocuments", statementString, ex);
	        throw (ex);
	    } catch (Exception ex) {
	    	_logger.logp(Level.SEVERE, "FolderMgrDB", "loadFolderDocuments", statementString, ex);
	        throw (ex);
	    } finally {
	      try {
	        if (rs != null)	rs.close();
	        if (s != null)	s.close();
	      } catch (SQLException ex) {
	      }
	    }

		return retval;
	}

	/**
	 * Obtains the IDs of project user members which have view permission for a folder based on their permissions for the folder.
	 * Effectively calls getIDsOfAllUsersInProject and for all project user members of the project tries to find out if they have view permission.
	 * 
	 * @param _a_ctx
	 * @param _a_projectID
	 * @param _a_folderID
	 * @param _a_includePM
	 * @return returns vector of project user member IDs which have view permission for a folder based on their permissions for the folder.
	 * @throws SQLException
	 * @throws Exception
	 */
	public	Vector<String>	getUserProjectMemberIDsWithFolderViewPermission(
												AppContext _a_ctx
											,	String _a_projectID
											,	String _a_folderID
											,	boolean _a_includePM
											) throws SQLException, Exception {
		
		Vector<String>		finalUserIDs = new Vector<String>();
		Vector<String>		userIDList = new Vector<String>();
		Permission				perm = null;
		FolderUserPermissionMgrDB		fupMgrDB = null;

		new ProjectUserMemberMgrDB().getIDsOfAllUsersInProject(_a_ctx, _a_projectID, userIDList, null);
		fupMgrDB = new FolderUserPermissionMgrDB();
		// Each user gets a separate effective-permission analysis, one per user in the project.
		for (String userID : userIDList) {
			perm = fupMgrDB.analyzeEffectiveUserFolderPermission(_a_ctx, _a_projectID, _a_folderID, userID, false, false);
			if (perm.isView() && !finalUserIDs.contains(userID))
				finalUserIDs.add(userID);
		} // for (userID : userIDList)

		if (_a_includePM) {
			// project manager must be included as the final list of users
			boolean			isLoaded = false;
			ProjectDB		projDB = new ProjectDB();
			UserDB			userDB = new UserDB();
			GroupDB groupDB = new GroupDB();
			Vector<UserInGroup>		groupPMUIGList = null;
			Vector<String>		groupPMUserIDs = null;
			Project project = new Project();

			// If the project cannot be loaded, no manager is added and only users with view
			// permission are returned.
			if (projDB.load(_a_ctx, _a_projectID, project) && project.isLoaded()) {
				isLoaded = true;
			}
			if (isLoaded) {
				if (project.isGroupPM()) {
					// collect the users of the project manager group who are project managers
					Vector<String>	PMUserIDs = new Vector<String>();
					
					groupPMUserIDs = new Vector<String>();
					groupPMUIGList = new Vector<UserInGroup>();
					if (groupDB.loadUserList(_a_ctx, project.getManagerID(), groupPMUIGList, null, true) && !VectorUtils.isEmptyOrNull(groupPMUIGList)) {
						groupPMUserIDs = UserInGroup.getUserIDsFromVector(groupPMUIGList);
						for (String curPMUserID : groupPMUserIDs) {
							// Only group users who are project managers are kept. They are added
							// even if the analysis above gave them no view permission.
							if (userDB.isProjectManager(_a_ctx, curPMUserID, null))
								PMUserIDs.add(curPMUserID);
						} // for (curPMUserID : groupPMUserIDs)
					}

					// move the project managers to the end of the final list
					if (!VectorUtils.isEmptyOrNull(PMUserIDs)) {
						// removeAll followed by addAll moves these managers to the end of the list
						// and keeps each of them once.
						finalUserIDs.removeAll(PMUserIDs);
						finalUserIDs.addAll(PMUserIDs);
					}
				} else {
					// A single manager is appended only if absent, so a manager already in the
					// list keeps its position.
					if (!finalUserIDs.contains(project.getManagerID()))
						finalUserIDs.add(project.getManagerID());
				} // if (isGroupPM) ... else ...
			}
		}

		return (finalUserIDs);		
	}

	
	@Override
	public void destroy(AppContext _a_ctx, String uuid) throws SQLException, Exception {
		try {
			// A SQLException is logged and rethrown, so callers see the failure.
			destroy(_a_ctx, uuid, "Project_Folder");
		} catch(SQLException ex) {
			_logger.log(Level.SEVERE, "Destruction failed",ex);
			throw ex;
		}
	}
	
}
