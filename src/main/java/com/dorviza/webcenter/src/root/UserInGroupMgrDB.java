package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 *         The class UserInGroupMgrDB is responsible for handling the
 *         communication with the DB
 * 
 * 
 */
public class UserInGroupMgrDB extends UserInGroupDB {

	/**
	 * Keys of the Properties returned by getDependenciesByRemoveUserFromGroup.
	 */
	public static final String CHECKED_OUT_DOCS = "CHECKED_OUT_DOCS";
	public static final String TASKS_ASSIGNED_TO_USER = "TASKS_ASSIGNED_TO_USER";
	public static final String APPROVAL_DOCS_ASSIGNED_TO_USER = "APPROVAL_DOCS_ASSIGNED_TO_USER";
	public static final String APPROVAL_DOCS_ASSIGNED_TO_GROUP = "APPROVAL_DOCS_ASSIGNED_TO_GROUP";
	public static final String PROJECTS_MANAGED_BY_GROUP = "PROJECTS_MANAGED_BY_GROUP";
	public static final String NR_PROJECTS_MANAGED_BY_GROUP = "NR_PROJECTS_MANAGED_BY_GROUP";
	public static final String APPROVAL_DOCS_IN_TEMPLATES = "APPROVAL_DOCS_IN_TEMPLATES";
	public static final String PROJECTS_MANAGED_BY_USER_ADMIN_ROLE = "PROJECTS_MANAGED_BY_USER_ADMIN_ROLE";
	/**
	 * Caps how many managed projects are loaded for a dependency entry.
	 */
	public static final int MAX_NR_PROJECTS_MANAGED_BY_GROUP = 30;

	private static final Logger _logger = LogMgr
			.getLogger(UserInGroupMgrDB.class);

	/**
	 * Adds a user into a group, looking up user and group by name if their
	 * IDs are not yet set.
	 * 
	 * @return true - user added, false - user is already a member of the
	 *         group or an error occurred
	 */
	public boolean addUserIntoGroupByName(AppContext ctx, String Id, User user,
			Group group) {

		boolean retval = false;

		UserDB userDB = new UserDB();
		GroupDB groupDB = new GroupDB();
		UserInGroupDB userGroupDB = new UserInGroupDB();

		try {
			String userName = user.getName();
			String groupName = group.getName();

			// Check, if the user is already a member in this group
			UserInGroup baseObject = new UserInGroup();
			// The lookup by name runs before the IDs are resolved, so an existing membership
			// returns false without loading user or group.
			if (userGroupDB.findUserInGroup(ctx, userName, groupName,
					baseObject)) {
				return false;
			}

			// get the group, if not yet set in this data object
			if (group.getObjectID() == null || group.getObjectID().length() == 0) {
				retval = groupDB.findGroupByName(ctx, groupName, group);
				if (retval == false) {
					throw new Exception("Group " + groupName
							+ " does not exist");
				}
			}

			// get the user, if not yet set in this data object
			if (user.getObjectID() == null || user.getObjectID().length() == 0) {
				retval = userDB.findUserByName(ctx, userName, user);
				if (retval == false) {
					throw new Exception("User " + userName + " does not exist");
				}
			}

			retval = addUserIntoGroup(ctx, Id, user.getObjectID(),
					group.getObjectID());
		} catch (SQLException x) {
			_logger.logp(Level.SEVERE, "UserInGroupMgrDB",
					"addUserIntoGroupByName", x.getMessage());
		} catch (Exception x) {
			_logger.logp(Level.SEVERE, "UserInGroupMgrDB",
					"addUserIntoGroupByName", x.getMessage());
		}

		return retval;
	}

	public boolean addUserToGroups(AppContext ctx, String userId,
			List<String> groupIdList) throws SQLException, Exception {
		// A blank user ID is passed as null, so addUsersToGroups returns false without changes.
		if (StringUtils.checkForValue(userId)) {
			return addUsersToGroups(ctx, Arrays.asList(userId), groupIdList);
		} else {
			return addUsersToGroups(ctx, null, groupIdList);
		}
	}

	public boolean addUsersToGroup(AppContext ctx, List<String> userIdList,
			String groupId) throws SQLException, Exception {
		if (StringUtils.checkForValue(groupId)) {
			return addUsersToGroups(ctx, userIdList, Arrays.asList(groupId));
		} else {
			return addUsersToGroups(ctx, userIdList, null);
		}
	}

	public boolean addUsersToGroups(AppContext ctx, List<String> userIdList,
			List<String> groupIdList) throws SQLException, Exception {

		// Returns false if either list is null or empty; otherwise true, even when every user was
		// already a member.
		if (CollectionUtils.checkForValue(userIdList)
				&& CollectionUtils.checkForValue(groupIdList)) {
			/*
			 * We have to check, if all users are already members of the
			 * existing groups
			 */
			UserDB userDB = new UserDB();

			/*
			 * keys are user IDs, values are the IDs of the groups the user
			 * is already a member of
			 */
			Map<String, Set<String>> membershipMap = new HashMap<String, Set<String>>();
			for (String userId : userIdList) {
				Vector<UserInGroup> userInGroupVector = new Vector<UserInGroup>();
				userDB.loadGroupList(ctx, userId, userInGroupVector);
				if (CollectionUtils.checkForValue(userInGroupVector)) {
					for (UserInGroup uig : userInGroupVector) {
						if (!membershipMap.containsKey(userId)) {
							membershipMap.put(userId, new HashSet<String>());
						}
						membershipMap.get(userId).add(uig.getGroupID());
					}
				}
			}

			for (String userID : userIdList) {
				Set<String> userGroups = membershipMap.get(userID);
				if (userGroups == null) {
					userGroups = new HashSet<String>();
				}

				for (String groupID : groupIdList) {
					if (!userGroups.contains(groupID)) {
						// Each new membership row gets its own ID from the site's generator.
						String uigID = ctx.getIdGenerator()
								.getNextUserInGroupID(ctx.getSiteID());
						addUserIntoGroup(ctx, uigID, userID, groupID);
						// Recording the new group makes a group ID repeated in groupIdList insert
						// only once.
						userGroups.add(groupID);
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * add a user into a group
	 * 
	 * @param ctx
	 * @param Id
	 * @param userID
	 * @param groupID
	 * @return true - user added
	 * @throws Exception
	 */
	private boolean addUserIntoGroup(AppContext ctx, String Id, String userID,
			String groupID) throws Exception {

		UserInGroupDB userGroupDB = new UserInGroupDB();

		UserInGroup insertUserInGroup = new UserInGroup();
		insertUserInGroup.setGroupID(groupID);
		insertUserInGroup.setUserID(userID);
		userGroupDB.insert(ctx, Id, insertUserInGroup);

		// In this method, the last_modified timestamp of the group data record
		// is affected
		Date today = new Date();
		// Inserting a membership also moves the Groups record's last_modified forward, so group
		// changes show the new member.
		Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
		updateRecordTimestamp(ctx, "Groups", groupID, lastUpdateTimestamp);

		return true;
	}

	public Properties getDependenciesByRemoveUserFromGroup(AppContext ctx,
			String userId, String groupId) throws SQLException, Exception {

		// Values are vectors or pairs, not strings, so the result is read by key with get, not
		// getProperty.
		Properties dependencies = new Properties();
		UserInGroupMgrDB userInGroupDB = new UserInGroupMgrDB();
		DocumentMgrDB documentMgrDB = new DocumentMgrDB();
		UserDB userDB = new UserDB();
		UserRole userRole = null;

		boolean userHasPMRights = userDB.isProjectManager(ctx, userId, userRole)
				|| userDB.isAdmin(ctx, userId);

		// get all checkouts of user
		Vector<DocVersionCheckoutView> checkedOutDocs = new Vector<DocVersionCheckoutView>();
		documentMgrDB.getMyCheckoutsDocList(ctx, userId, checkedOutDocs);
		// check view permissions in the other groups
		Vector<DocVersionCheckoutView> blockingCheckedOutDocs = checkViewPermissionsOnCheckedOutDocs(
				ctx, userId, groupId, userHasPMRights, checkedOutDocs);
		// Each check adds its key only when it found blocking entries; an empty result means the
		// removal may proceed.
		if (blockingCheckedOutDocs != null
				&& blockingCheckedOutDocs.size() > 0) {
			dependencies.put(CHECKED_OUT_DOCS, blockingCheckedOutDocs);
		}

		/**
		 * Task: todo list
		 */
		ProjectWcTaskMgrDB mgrDB = new ProjectWcTaskMgrDB();
		Vector<ProjectWcTaskView> resultTaskViewList = new Vector<ProjectWcTaskView>();
		// get the open tasks.
		Pair<Integer, Vector<ProjectWcTaskView>> taskInfo = mgrDB
				.loadProjectWcTasksTodoListSorted(ctx, userId, null, true,
						false, false, (short) 3, 1,
						-1, null);
		resultTaskViewList = taskInfo.getRight();

		// check the view permissions in the other groups
		Vector<ProjectWcTaskView> blockingTasks = checkViewPermissionsDirectlyAssignedTasks(
				ctx, userId, groupId, userHasPMRights, resultTaskViewList);
		if (blockingTasks != null && blockingTasks.size() > 0) {
			dependencies.put(TASKS_ASSIGNED_TO_USER, blockingTasks);
		}

		/**
		 * Approval: documents assigned to the user
		 */
		UserToDoMgrDB userToDoMgrDB = new UserToDoMgrDB();
		Vector<UserToDoView> docsToApprove = new Vector<UserToDoView>();
		userToDoMgrDB.loadUserToDoListPersonal(ctx, userId, null, docsToApprove,
				true, null, -1);

		// check view permissions in the other groups
		Vector<UserToDoView> blockingApprovalDocs = checkViewPermissionsOnApprovalDocs(
				ctx, userId, groupId, userHasPMRights, docsToApprove);
		if (blockingApprovalDocs != null && blockingApprovalDocs.size() > 0) {
			dependencies.put(APPROVAL_DOCS_ASSIGNED_TO_USER,
					blockingApprovalDocs);
		}

		/**
		 * Approval: documents assigned to the group, if the user is its last
		 * member
		 */
		Vector<UserInGroup> userList = new Vector<UserInGroup>();
		userInGroupDB.loadByGroupID(ctx, groupId, userList, null, false);

		// Assumes the single remaining member is the user being removed.
		boolean lastUserInGroup = userList.size() == 1;
		if (lastUserInGroup) {
			Vector<UserToDoView> docsToApproveByGroup = new Vector<UserToDoView>();
			userToDoMgrDB.loadUserToDoListThroughGroup(ctx, userId, groupId,
					null, docsToApproveByGroup);
			if (docsToApproveByGroup != null && docsToApproveByGroup.size() > 0) {
				dependencies.put(APPROVAL_DOCS_ASSIGNED_TO_GROUP,
						docsToApproveByGroup);
			}
		}

		/**
		 * Project dependencies: projects managed by the group
		 **/
		if (userHasPMRights && userIsLastPMInGroup(ctx, userId, groupId)) {
			ProjectMgrDB projectMgrDB = new ProjectMgrDB();
			// managerID, isPM, max entries
			Pair<Integer, Vector<Project>> info = projectMgrDB
					.loadProjectsByManager(ctx,
							groupId, true, MAX_NR_PROJECTS_MANAGED_BY_GROUP);
			// Any non-null result is stored, so the map becomes non-empty even if the loaded
			// vector is empty.
			if (info != null) {
				dependencies.put(PROJECTS_MANAGED_BY_GROUP, info);
			}
		}

		/**
		 * WC Template: user is approver in templates
		 */
		Vector<Template> blockingTemplates = userIsApproverInTemplates(ctx,
				userId, userHasPMRights, groupId);
		if (blockingTemplates != null && blockingTemplates.size() > 0) {
			dependencies.put(APPROVAL_DOCS_IN_TEMPLATES, blockingTemplates);
		}

		/**
		 * Admin project dependencies
		 **/
		// administrator role
		if (groupId.equalsIgnoreCase("00001_0000000001")
				&& !userDB.isProjectManager(ctx, userId, userRole)) {
			ProjectMgrDB projectMgrDB = new ProjectMgrDB();
			// managerID, isPM, max entries
			Pair<Integer, Vector<Project>> info = projectMgrDB
					.loadProjectsByManager(ctx, userId, false,
							MAX_NR_PROJECTS_MANAGED_BY_GROUP);
			if (info != null) {
				dependencies.put(PROJECTS_MANAGED_BY_USER_ADMIN_ROLE, info);
			}
		}

		return dependencies;
	}

	public Properties removeUserFromGroup(AppContext ctx, String userId,
			String groupId) throws SQLException, Exception {
		return removeUserFromGroup(ctx, userId, groupId, false);
	}
	
	public Properties removeUserFromGroup(AppContext ctx, String userId,
			String groupId, boolean ignoreUsersNotInGroup) throws SQLException, Exception {

		UserDB userDB = new UserDB();
		User user = new User();

		userDB.load(ctx, userId, user);

		GroupDB groupDB = new GroupDB();
		Group group = new Group();
		groupDB.load(ctx, groupId, group);
		
		UserInGroup existUserInGroup = findUserInGroup(ctx, userId, groupId,
				true);

		if (null == existUserInGroup) {
			if (ignoreUsersNotInGroup) {
				// With the flag set, a missing membership gives the same empty result as a
				// successful removal.
				return new Properties();
			} else {
				throw new Exception("User " + user.getDisplayName()
						+ " is not a member of the group " + group.getName());				
			}
		}

		String Id = existUserInGroup.getObjectID();

		/**
		 * A list of business rules needs to be checked to make sure that
		 * removing the user from the group will not have an impact on the
		 * application. The caller works on the return value of this method ->
		 * no exception handling.
		 */
		Properties dependencies = getDependenciesByRemoveUserFromGroup(ctx,
				userId, group.getObjectID());

		// dependencies to take care of -> return the dependencies.
		if (!dependencies.isEmpty()) {
			return dependencies;
		}

		// No constraints violated -> delete user from group.
		UserInGroupDB userGroupDB = new UserInGroupDB();
		// The membership row is marked as deleted, and the empty dependency map is returned.
		userGroupDB.markAsDeleted(ctx, Id);
		return dependencies;
	}

	/**
	 * Returns list of templates in which the user is approver and would lose
	 * access after the removal from the given group.
	 * 
	 * @param ctx
	 * @param userId
	 * @param userIsPM
	 * @param groupToRemoveUserFrom
	 * @return
	 * @throws Exception
	 */
	private Vector<Template> userIsApproverInTemplates(AppContext ctx,
			String userId, boolean userIsPM, String groupToRemoveUserFrom)
			throws Exception {

		ProjectDB projectDB = new ProjectDB();

		TemplateMgrDB tmDB = new TemplateMgrDB();
		Vector<Template> list = new Vector<Template>();
		tmDB.loadList(ctx, list, null);

		Vector<Template> blockingTemplates = new Vector<Template>();
		for (Template template : list) {

			// The template's object ID is used as the project ID for the group, PM and access
			// checks.
			if (projectIsAffected(ctx, groupToRemoveUserFrom, userIsPM,
					template.getObjectID())) {
				// check the role of user on the project/folder.

				ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();

				// see if user is approver for this template.
				ComplexApprovalRule appRule = complexApprovalRuleDB
						.loadByProjectFolderDocumentDocVersionID(ctx,
								template.getObjectID(), null, null, null);

				// A template-level approver who loses access is reported once, and its folders are
				// not checked.
				if (appRule != null && appRule.isApprover(userId, true)) {
					// user is approver on the template...

					if (!userHasProjectAccessAfterRemovalFromGroup(ctx, userId,
							userIsPM, groupToRemoveUserFrom,
							template.getObjectID())) {
						blockingTemplates.add(template);
						// we do not care if is approver on any of the folders.
						continue;
					}

				}

				// if it has access over this group after the removal can also
				// be approver on the folders...

				Vector<Folder> folders = new Vector<Folder>();
				projectDB.loadFolders(ctx, template.getObjectID(), folders,
						null);

				if (folders != null && folders.size() > 0) {

					for (Folder folder : folders) {
						// see if user is approver for this folder.
						appRule = complexApprovalRuleDB
								.loadByProjectFolderDocumentDocVersionID(ctx,
										template.getObjectID(),
										folder.getObjectID(), null, null);
						if (appRule != null && appRule.isApprover(userId, true)) {
							// user is approver on the folder
							blockingTemplates.add(template);
						}
					}

				}

			}
		}

		return blockingTemplates;
	}

	private boolean userIsProjectmanager(AppContext ctx, String userId,
			String groupToBeExcludedId, Project project) throws SQLException {

		// no projectmanager role in this project and no group is pm.
		boolean userIsProjectManager = false;
		String managerGroupID = project.getManagerID();
		// A group PM is counted only if it is not the group being left and the user is still an
		// undeleted member of it.
		if (project.isGroupPM()
				&& !managerGroupID.equalsIgnoreCase(groupToBeExcludedId)) {
			// project pm is an group

			// check if user is member of group.
			UserInGroup existUserInGroup = findUserInGroup(
					ctx, userId, managerGroupID, true);
			if (null != existUserInGroup) {
				userIsProjectManager = true;
			}

		} else if (!project.isGroupPM() && managerGroupID.equalsIgnoreCase(userId)) {
			// project pm is the user
			userIsProjectManager = true;
		}

		return userIsProjectManager;
	}

	/**
	 * Checks if a user has view permissions for the given docversion after
	 * the removal from the given group.
	 * 
	 * @param userId
	 * @param docVersionId
	 * @param groupToBeExcludedId
	 * @param userIsPm
	 *            shortcut to not reload user record and check permissions
	 * @param projectId
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private boolean userHasViewPermissionsAfterRemovalFromGroup(
			AppContext ctx, String userId, String docVersionId,
			String groupToBeExcludedId, boolean userIsPm,
			String projectId) throws SQLException, Exception {

		ProjectDocDB projectDocDB = new ProjectDocDB();

		FolderUserPermissionDB folderUserPermissionDB = new FolderUserPermissionDB();

		ProjectDB projectDB = new ProjectDB();
		Project project = new Project();
		projectDB.load(ctx, projectId, project);

		
		// The excluded group counts as PM group only when the project is managed by a group and
		// that group's ID matches, compared case-insensitively.
		boolean groupToBeExcludedIsPM = project.isGroupPM() && groupToBeExcludedId.equalsIgnoreCase(project.getManagerID());
		boolean userIsProjectManager = userIsPm
				&& userIsProjectmanager(ctx, userId, groupToBeExcludedId, project);

		if (userIsProjectManager) {
			return true;
		}

		boolean invitedDirectly = false;
		ProjectUserMember projectDirectMember = null;

		ProjectUserMemberDB projectUserMemberDB = new ProjectUserMemberDB();
		Vector<ProjectUserMember> pum = projectUserMemberDB
				.findProjectUserMembersOfUser(ctx, userId, projectId, true);
		if (pum != null) {

			for (ProjectUserMember projectUserMember : pum) {

				String roleID = projectUserMember.getRoleID();

				// A role ID in ID format is a folder-level role and is skipped; any other role
				// value is a project-level role, so the user counts as invited directly and the
				// first such entry is kept.
				if (IdGenerator.isIDFormat(roleID)) {
					// role on folder - continue.
				} else {
					// there is a role on project level.
					invitedDirectly = true;
					projectDirectMember = projectUserMember;
					break;
				}
			}
		}

		// A direct project-level member keeps view access unless the group being left is the
		// project's PM group; only then does the folder permission of the direct membership
		// decide.
		if (invitedDirectly) {
			if (!groupToBeExcludedIsPM) {
				return true;
			} else {
				// we need to verify only if the group that is being removed is
				// the pm group.

				// The user is directly member of the project.
				// Check the permission on the folder.

				ProjectDoc projectDoc = new ProjectDoc();
				projectDocDB.loadByProjectIdAndVersionId(ctx, projectId,
						docVersionId, projectDoc, false);

				String folderID = projectDoc.getFolderID();
				if (IdGenerator.isIDFormat(folderID)) {

					FolderUserPermission folderUserPermission = folderUserPermissionDB
							.loadFolderMemberPermission(ctx, projectDirectMember.getUserMemberID(),
									folderID, true);

					// With no folder permission record for the direct membership, the document
					// stays visible.
					if (folderUserPermission != null) {
						return folderUserPermission.getPerm().isView();
					}
					return true;
				} else {
					// no folder is view.
					return true;
				}
			}
		}

		// verify role on folder over any group except the group to be
		// removed.

		ProjectDoc projectDoc = new ProjectDoc();
		projectDocDB.loadByProjectIdAndVersionId(ctx, projectId, docVersionId,
				projectDoc, false);

		String folderID = projectDoc.getFolderID();
		if (IdGenerator.isIDFormat(folderID)) {

			ProjectGroupMemberDB projectGroupMemberDB = new ProjectGroupMemberDB();
			Vector<ProjectGroupMember> groupMembers = projectGroupMemberDB
					.findProjectGroupMembersOfUser(ctx, userId, projectId, true);

			FolderGroupPermissionDB folderGroupPermissionDB = new FolderGroupPermissionDB();

			if (groupMembers != null) {

				for (ProjectGroupMember projectGroupMember : groupMembers) {
					// if there is a folderrole for the group, then the
					// projectrole has been overruled!!!
					String groupMemberID = projectGroupMember.getGroupMemberID();
					String groupID = projectGroupMember.getAssigneeID();

					// Memberships through the group being left are ignored. A remaining group with
					// no folder permission record, or with one that allows view, keeps the
					// document visible.
					if (!groupID.equalsIgnoreCase(groupToBeExcludedId)) {
						FolderGroupPermission folderGroupPermission = folderGroupPermissionDB
								.loadFolderMemberPermission(ctx,
										groupMemberID, folderID, true);

						if (folderGroupPermission != null) {
							if (folderGroupPermission.getPerm().isView()) {
								return true;
							}
						} else {
							// a group has no role on folder level, then user
							// has access to folder.
							return true;
						}
					}
				}
			}

		} else {
			// no folder is assigned, any role is ok!
			ProjectGroupMemberDB projectGroupMemberDB = new ProjectGroupMemberDB();
			Vector<ProjectGroupMember> groupMembers = projectGroupMemberDB
					.findProjectGroupMembersOfUser(ctx, userId, projectId, true);

			if (groupMembers != null && groupMembers.size() > 0) {
				for (ProjectGroupMember pgm : groupMembers) {
					if (!pgm.getGroupMemberID().equalsIgnoreCase(
							groupToBeExcludedId)) {
						return true;
					}
				}
			}
		}

		// for sure does not have access in any role!!! We iterated over groups
		// and user.
		return false;
	}

	/**
	 * Checks if the user will have view permission on a project after the
	 * removal of the group from the user.
	 * 
	 * @param ctx
	 * @param userId
	 * @param userIsPM
	 *            shortcut
	 * @param groupToBeExcludedId
	 * @param projectId
	 * @return true - if the user will have access to the project
	 * @throws Exception
	 */
	private boolean userHasProjectAccessAfterRemovalFromGroup(AppContext ctx,
			String userId, boolean userIsPM, String groupToBeExcludedId,
			String projectId) throws Exception {

		if (userIsPM) {
			// check if user is PM of project.
			ProjectDB projectDB = new ProjectDB();
			Project project = new Project();
			// For a group PM, only membership in a manager group other than the one being left
			// counts. For a user PM, the manager ID must equal the user ID.
			projectDB.load(ctx, projectId, project);

			if (project.isGroupPM()) {
				if (!project.getManagerID()
						.equalsIgnoreCase(groupToBeExcludedId)) {
					// project pm is an group

					// check if user is member of group.
					UserInGroup existUserInGroup = findUserInGroup(ctx,
							userId, project.getManagerID(), true);
					if (null != existUserInGroup) {
						return true;
					}
				}

			} else if (userId.equalsIgnoreCase(project.getManagerID())) {
				return true;
			}
		}

		ProjectUserMemberDB projectUserMemberDB = new ProjectUserMemberDB();
		Vector<ProjectUserMember> pum = projectUserMemberDB
				.findProjectUserMembersOfUser(ctx, userId, projectId, true);

		// Any remaining direct membership in the project counts, including one with only a folder
		// role.
		if (pum != null && pum.size() > 0) {
			return true;
		}

		// check if user belongs to some other group in the project.
		ProjectGroupMemberDB projectGroupMemberDB = new ProjectGroupMemberDB();
		Vector<ProjectGroupMember> groupMembers = projectGroupMemberDB
				.findProjectGroupMembersOfUser(ctx, userId, projectId, true);

		if (groupMembers != null && groupMembers.size() > 0) {
			for (ProjectGroupMember pgm : groupMembers) {
				if (!pgm.getGroupMemberID().equalsIgnoreCase(groupToBeExcludedId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method returns the list of tasks of which the user will lose view
	 * permissions after the removal from the group.
	 * 
	 * @param userId
	 *            - the user.
	 * @param groupId
	 *            - the group id that needs to be removed from the user.
	 * @param userIsPM
	 *            - shortcut
	 * @param tasks
	 *            - the list of user tasks.
	 * 
	 * @return - list of tasks in which the user has no view permissions
	 *         anymore, null if the given list is empty.
	 * @throws SQLException
	 * @throws Exception
	 */
	private Vector<ProjectWcTaskView> checkViewPermissionsDirectlyAssignedTasks(
			AppContext ctx, String userId, String groupId, boolean userIsPM,
			Vector<ProjectWcTaskView> tasks) throws SQLException, Exception {

		ProjectGroupMemberDB projectGroupMemberDB = new ProjectGroupMemberDB();

		// An empty list gives null, not an empty vector; the caller checks for both.
		if (tasks.size() == 0) {
			return null;
		}

		String cachedProjectID = "";
		boolean noViewPermissionOnCurrentProject = false;

		Vector<ProjectWcTaskView> assignedTasksWithoutViewPermissions = new Vector<ProjectWcTaskView>();
		for (ProjectWcTaskView projectWcTaskView : tasks) {

			String projectID = projectWcTaskView.getProjectID();
			boolean affectedProject = false;
			// The project result is cached only for consecutive tasks with the same project ID.
			// Tasks of one project spread over the list are still handled correctly, but the
			// checks run again for each run of tasks.
			if (!projectID.equalsIgnoreCase(cachedProjectID)) {
				// a new project is starting
				Vector<ProjectGroupMember> groupMembers = projectGroupMemberDB
						.findProjectGroupMembersOfGroup(ctx, groupId,
								projectID, true);

				if (groupMembers != null && groupMembers.size() > 0) {
					// group belongs to this project
					affectedProject = true;
				} else {
					if (userIsPM) {
						// check if group is pm
						ProjectDB projectDB = new ProjectDB();
						Project project = new Project();
						projectDB.load(ctx, projectID, project);
						if (project != null && project.isGroupPM() && project.getManagerID().equalsIgnoreCase(groupId)) {
							// user is pm, group is PM
							affectedProject = true;
						}
					}
				}
				
				// the project is affected and the user loses access to it
				noViewPermissionOnCurrentProject = affectedProject
						&& !userHasProjectAccessAfterRemovalFromGroup(ctx,
								userId, userIsPM, groupId, projectID);

				cachedProjectID = projectID;
			}

			if (noViewPermissionOnCurrentProject) {
				assignedTasksWithoutViewPermissions.add(projectWcTaskView);
			}

		}

		return assignedTasksWithoutViewPermissions;
	}

	/**
	 * This method returns the list of approval documents of which the user
	 * will lose view permissions after the removal from the group.
	 * 
	 * @param userId
	 *            - the user.
	 * @param groupId
	 *            - the group id that needs to be removed from the user.
	 * @param userIsPM
	 *            - shortcut
	 * @param approvalDocs
	 *            - the user to do list.
	 * 
	 * @return - list of approvals docs in which the user has no view
	 *         permissions anymore, null if the given list is null or empty.
	 * @throws SQLException
	 * @throws Exception
	 */
	private Vector<UserToDoView> checkViewPermissionsOnApprovalDocs(
			AppContext ctx, String userId, String groupId, boolean userIsPM,
			Vector<UserToDoView> approvalDocs) throws SQLException, Exception {
		if (approvalDocs == null || approvalDocs.size() == 0) {
			return null;
		}

		Vector<UserToDoView> finalList = new Vector<UserToDoView>();
		// iterate over approval docs.
		for (UserToDoView userToDo : approvalDocs) {

			String projectID = userToDo.getProjecID();
			boolean affectedProject = projectIsAffected(ctx, groupId, userIsPM,
					projectID);

			if (affectedProject) {
				if (!userHasViewPermissionsAfterRemovalFromGroup(ctx, userId,
						userToDo.getDocVersionID(), groupId, userIsPM,
						projectID)) {
					finalList.add(userToDo);
				}
			}
		}
		return finalList;
	}

	/**
	 * A project is affected if the group is a member of it, or, when checkPM is set, if the group
	 * is its PM.
	 */
	private boolean projectIsAffected(AppContext ctx, String groupId,
			boolean checkPM, String projectId) throws SQLException, Exception {
		ProjectGroupMemberDB projectGroupMemberDB = new ProjectGroupMemberDB();
		boolean affectedProject = false;

		Vector<ProjectGroupMember> groupMembers = projectGroupMemberDB
				.findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);

		if (groupMembers != null && groupMembers.size() > 0) {
			// group belongs to this project
			affectedProject = true;
		} else if (checkPM) {
			Project project = new Project();
			ProjectDB projectDB = new ProjectDB();
			projectDB.load(ctx, projectId, project);

			if (project.isGroupPM()
					&& project.getManagerID().equalsIgnoreCase(groupId)) {
				affectedProject = true;
			}
		}

		return affectedProject;
	}

	/**
	 * This method returns false, if there is another project manager or
	 * admin than the user within the group with the given group id.
	 * 
	 * @param userId
	 *            - the user that is member in the group.
	 * @param groupId
	 *            - the group id of the group.
	 * 
	 * @return true - if the user is the last project manager in the group
	 * @throws SQLException
	 */
	private boolean userIsLastPMInGroup(AppContext ctx, String userId,
			String groupId) throws SQLException {
		Vector<UserInGroup> userList = new Vector<UserInGroup>();
		UserInGroupDB userInGroupDB = new UserInGroupDB();
		userInGroupDB.loadByGroupID(ctx, groupId, userList, null, false);

		UserRole userRole = null;
		UserDB userDB = new UserDB();
		String userIDInGroup;
		// The user's own row is skipped. The result is also true when the group is empty or the
		// user is not in it.
		for (UserInGroup userInGroup : userList) {
			userIDInGroup = userInGroup.getUserID();
			if (!userIDInGroup.equalsIgnoreCase(userId)
					&& (userDB.isProjectManager(ctx, userIDInGroup, userRole) || userDB
							.isAdmin(ctx, userIDInGroup))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @param userId
	 * @param groupId
	 * @param userIsPM
	 *            shortcut to avoid reading the user
	 * @param checkedOutDocs
	 *            the list to be checked.
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private Vector<DocVersionCheckoutView> checkViewPermissionsOnCheckedOutDocs(
			AppContext ctx, String userId, String groupId, boolean userIsPM,
			Vector<DocVersionCheckoutView> checkedOutDocs) throws SQLException,
			Exception {
		if (checkedOutDocs.size() == 0) {
			return null;
		}

		Vector<DocVersionCheckoutView> checkedOutDocsWithoutViewPermissions = new Vector<DocVersionCheckoutView>();
		// A document is added once for each of its affected projects where view access is lost, so
		// it can appear more than once in the result.
		for (DocVersionCheckoutView docVersionCheckoutView : checkedOutDocs) {
			// For each document we need to check each project if the user loses
			// view permissions.
			Vector<Project> projectList = docVersionCheckoutView
					.getProjectList();
			if (projectList != null) {
				for (Project project : projectList) {

					boolean affectedProject = projectIsAffected(ctx, groupId,
							userIsPM, project.getObjectID());
					if (affectedProject) {
						// now, check after removal if the user has view
						// permissions.
						if (!userHasViewPermissionsAfterRemovalFromGroup(ctx,
								userId, docVersionCheckoutView.getDocVersion()
										.getObjectID(), groupId, userIsPM,
								project.getObjectID())) {
							checkedOutDocsWithoutViewPermissions
									.add(docVersionCheckoutView);
						}
					}
				}
			}
		}
		return checkedOutDocsWithoutViewPermissions;
	}

	public boolean forceRemoveUserFromGroup(AppContext ctx, User user,
			Group group) throws SQLForeignKeyException {

		boolean retval = false;

		// Now fetch the UserInGroups ID
		UserInGroupDB userGroupDB = new UserInGroupDB();
		try {
			String userName = user.getName();
			String groupName = group.getName();

			UserInGroup existUserInGroup = new UserInGroup();
			String userId = user.getObjectID();
			String groupId = group.getObjectID();

			// Get the membership record
			existUserInGroup = findUserInGroup(ctx, userId, groupId, true);

			if (null == existUserInGroup) {
				throw new Exception("User " + userName
						+ " is not a member of the group " + groupName);
			}

			// Remove
			String Id = existUserInGroup.getObjectID();
			userGroupDB.markAsDeleted(ctx, Id);

			retval = true;
		} catch (SQLForeignKeyException ex) {
			retval = false;
			throw ex; // must be rethrown
		} catch (SQLException x) {
			// Other failures are logged and reported as false.
			retval = false;
			_logger.logp(Level.SEVERE, "UserInGroupMgrDB",
					"forceRemoveUserFromGroup", x.getMessage());
		} catch (Exception x) {
			retval = false;
			_logger.logp(Level.SEVERE, "UserInGroupMgrDB",
					"forceRemoveUserFromGroup", x.getMessage());
		}

		return retval;
	}

	public void setUserMembersAsGroupManagers(AppContext ctx, String groupID,
			Vector<String> memberUserIDs, boolean makeMgrFlag)
			throws SQLException {
		Statement s = null;
		String updateStatementString = "";

		try {
			// make sure the Formatter is cleared for a new use - it might be in
			// use!
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView("Users_In_Group");
			formatter.addTimestampField("last_modified");
			// the actual field to be updated
			formatter.addBooleanField("Group_Manager",
					makeMgrFlag);
			// first add identifying group ID
			formatter.addIdWhereField(groupID, "Group_Id", (short) 1);
			// then specific user IDs of the list
			formatter.addIdSetWhereField(memberUserIDs,
					"User_Id");
			// finishing touch
			formatter.addBooleanWhereField(false, "Deleted");

			// get UPDATE statement from Formatter
			updateStatementString = formatter.getUpdateStatement();

			s = ctx.getConnection().createStatement();
			s.executeUpdate(updateStatementString);

		} catch (SQLException ex) {
			// The generated SQL text is logged with the exception before it is rethrown.
			_logger.log(Level.SEVERE, updateStatementString, ex);
			throw ex;
		} finally {
			// A failure to close the statement is ignored so it cannot hide the result or the
			// exception above.
			try {
				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}
	}

	public static Vector<String> getUserMemberIDs(Vector<UserInGroup> UIGList) {
		Vector<String> userIDList = new Vector<String>();
		if (!VectorUtils.isEmptyOrNull(UIGList)) {
			for (int i = 0; i < UIGList.size(); i++) {
				UserInGroup curUIG = UIGList.get(i);
				String curUIGUserID = curUIG.getUserID();
				// Entries with a null or blank user ID are skipped; a null or empty list gives an
				// empty vector.
				if (StringUtils.checkForValue(curUIGUserID))
					userIDList.add(curUIGUserID);
			}
		}
		return userIDList;
	}
}
