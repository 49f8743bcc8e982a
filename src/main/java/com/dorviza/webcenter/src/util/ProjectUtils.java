/*
 * Builds the per-role view of a project's user and group members, renders it as XML, and copies a
 * document version's thumbnail onto the projects that use that version when the version carries a
 * marker attribute. For the role view, GetProjectRoleAssignmentXml delegates to
 * getGroupRoleAssignmentListData. That method first drops members with no role, then walks the
 * defined roles. For each role it prefers parent members, matched by role name, and otherwise uses
 * the project's own members, matched by role object ID. For thumbnails, the
 * checkForUpdatingProjectThumbnail overloads load whatever version or document data is missing and
 * converge on the four-argument one, which checks the attribute and then copies the file. No state
 * is shared between calls, since each step creates its own database helper objects.
 */
package com.dorviza.webcenter.src.util;

import appx.util.io.FileUtil;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupRoleAssignmentListData;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectRoleAssigneeViewMap;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.xml.ProjectRolesAssignmentViewMapListXml;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

public class ProjectUtils {

	/**
	 * Name of the attribute looked up in shouldChangeProjectThumbnail, whose version value turns
	 * on automatic project thumbnails.
	 */
	public static final String AUTOSET_PROJ_THUMB_ON_ATTR = "MAKE PROJECT THUMBNAIL";
	/**
	 * Compared with case-sensitive equals, so a value of "Yes" does not count.
	 */
	public static final String AUTOSET_PROJ_THUMB_ON_ATTR_VAL = "yes";

	public static String GetProjectRoleAssignmentXml(Vector<Group> projectRoles,
													 Vector<ProjectUserMemberView> origUserMembers, Vector<ProjectGroupMemberView> origGroupMembers,
													 Vector<ProjectUserMemberView> parentUserMembers, Vector<ProjectGroupMemberView> parentGroupMembers)
															throws IOException, XmlException, InvalidParameterException {

		// The list of per-role maps inside listData is null when projectRoles is null or empty,
		// and both name maps are then empty.
		GroupRoleAssignmentListData listData =  getGroupRoleAssignmentListData(projectRoles, origUserMembers, origGroupMembers,
				parentUserMembers, parentGroupMembers);

		ProjectRolesAssignmentViewMapListXml roleAssignmentDataXML = new ProjectRolesAssignmentViewMapListXml();

		return roleAssignmentDataXML.getListInXml(listData.roleAssignmentMapList, listData.userMembersRoleAssignmentList,
				listData.groupMembersRoleAssignmentList);
	}


	/**
	 * Returns one ProjectRoleAssigneeViewMap per defined role. It also returns two maps from
	 * member user ID or group ID to the names of roles matched from the project's own members.
	 * Work is done on shallow clones, so the removals below leave the caller's vectors unchanged.
	 */
	public static GroupRoleAssignmentListData getGroupRoleAssignmentListData(Vector<Group> projectRoles,
																	   Vector<ProjectUserMemberView> origUserMembers, Vector<ProjectGroupMemberView> origGroupMembers,
																	   Vector<ProjectUserMemberView> parentUserMembers, Vector<ProjectGroupMemberView>
																		 parentGroupMembers) throws IOException, XmlException, InvalidParameterException {
		// Taken from the original vectors for the unassigned pass, then recomputed per role at the
		// role loop.
		boolean haveUserMembers = (!VectorUtils.isEmptyOrNull(origUserMembers));
		boolean haveGroupMembers = (!VectorUtils.isEmptyOrNull(origGroupMembers));

		Vector<ProjectUserMemberView> userMembers = (origUserMembers != null) ?
				(Vector<ProjectUserMemberView>)origUserMembers.clone() : new Vector<ProjectUserMemberView>();
		Vector<ProjectGroupMemberView> groupMembers = (origGroupMembers != null) ?
				(Vector<ProjectGroupMemberView>)origGroupMembers.clone() : new Vector<ProjectGroupMemberView>();

		Vector<ProjectUserMemberView> unassignedUserMembers = null;

		//Get users with no roles assigned to them
		if(haveUserMembers)
		{
			// Members without a role are collected only so they can be stripped out. They are
			// never matched to a role or returned.
			unassignedUserMembers = new Vector<>(userMembers.size());

			Iterator<ProjectUserMemberView> userIter = userMembers.iterator();

			while(userIter.hasNext())
			{
				ProjectUserMemberView curUserMember = userIter.next();
				Group roleGroup = curUserMember.getRoleGroup();

				if(roleGroup == null)
					unassignedUserMembers.add(curUserMember);
			}

			// Removal is deferred until after the loop because removing while the iterator runs
			// would break the iteration.
			userMembers.removeAll(unassignedUserMembers);
		}

		Vector<ProjectGroupMemberView> unassignedGroupMembers = null;

		//Get user groups with no role assigned to them
		if(haveGroupMembers)
		{
			unassignedGroupMembers = new Vector<>(groupMembers.size());

			Iterator<ProjectGroupMemberView> groupIter = groupMembers.iterator();

			while(groupIter.hasNext())
			{
				ProjectGroupMemberView curGroupMember = groupIter.next();
				Group roleGroup = curGroupMember.getRoleGroup();

				if(roleGroup == null)
					unassignedGroupMembers.add(curGroupMember);
			}


			groupMembers.removeAll(unassignedGroupMembers);
		}

		Vector<ProjectRoleAssigneeViewMap> roleAssignmentMapList = null;
		// Both maps use userMembers.size() only as an initial capacity hint, so the group map's
		// size does not limit its contents.
		HashMap<String, Vector<String>> userMembersRoleAssignmentList = new HashMap<>(userMembers.size());
		HashMap<String, Vector<String>> groupMembersRoleAssignmentList = new HashMap<>(userMembers.size());

		//Check if user or group members are being added to defined roles
		if(!VectorUtils.isEmptyOrNull(projectRoles))
		{
			roleAssignmentMapList = new Vector<>(projectRoles.size());

			//Iterate through defined Project Roles
			for(Group curRole : projectRoles)
			{
				String curRoleGroupID = curRole.getObjectID();
				String curRoleGroupName = curRole.getName();

				// Recomputed for every role because matched members are removed as they are
				// assigned. Once every member is consumed, later roles skip both matching loops.
				haveUserMembers = (!VectorUtils.isEmptyOrNull(userMembers));
				haveGroupMembers = (!VectorUtils.isEmptyOrNull(groupMembers));

				//Map to store role assignment data for current role
				ProjectRoleAssigneeViewMap curProjRoleAssigneeMap = new ProjectRoleAssigneeViewMap(curRole);

				// Parent assignments take precedence. If any parent member holds a role with this
				// role's name, only the parent members go into the map, and this project's own
				// members are not checked for this role. For example, with roles Editor and
				// Viewer, a parent user on Editor, own user A on Editor and own user B on Viewer,
				// the Editor map holds only the parent user. Then B is matched for Viewer, and A
				// never appears in userMembersRoleAssignmentList.
				if(!VectorUtils.isEmptyOrNull(parentUserMembers) || !VectorUtils.isEmptyOrNull(parentGroupMembers)){

					Vector<ProjectGroupMemberView> parentGroupAssignments = getGroupRoleAssignment(curProjRoleAssigneeMap.getRoleGroup(), parentGroupMembers);
					Vector<ProjectUserMemberView> parentUserAssignments = getUserRoleAssignment(curProjRoleAssigneeMap.getRoleGroup(), parentUserMembers);

					if(!VectorUtils.isEmptyOrNull(parentGroupAssignments))
						curProjRoleAssigneeMap.setGroupAssignees(parentGroupAssignments);
					if(!VectorUtils.isEmptyOrNull(parentUserAssignments))
						curProjRoleAssigneeMap.setUserAssignees(parentUserAssignments);

					//has assignment so add it to list and skip executing the user and group assignment steps below.
					if(curProjRoleAssigneeMap.hasAssignment()){
						// Parent matches are not recorded in the user or group name maps.
						roleAssignmentMapList.add(curProjRoleAssigneeMap);
						continue;
					}

				}


				//Add users to current role group if they have been assigned that role
				if(haveUserMembers)
				{

					Iterator<ProjectUserMemberView> userMembersIter = userMembers.iterator();

					while(userMembersIter.hasNext())
					{
						ProjectUserMemberView curUserMemberView = userMembersIter.next();

						Group userAssignedRoleGroup = curUserMemberView.getRoleGroup();

						//Check if current user has been assigned this role
						if(userAssignedRoleGroup != null &&
								userAssignedRoleGroup.getObjectID().equalsIgnoreCase(curRoleGroupID))
						{
							curProjRoleAssigneeMap.addUserAssignee(curUserMemberView);

							//Add current role to this user's list of roles
							String curUserMemberUserID = curUserMemberView.getUserView().getUser().getObjectID();
							Vector<String> curUserRoleAssignmentNames = userMembersRoleAssignmentList.get(curUserMemberUserID);

							// A user ID can come up more than once when several member views refer
							// to the same user, so contains keeps each role name listed only once.
							if(!VectorUtils.isEmptyOrNull(curUserRoleAssignmentNames))
							{
								//Only want to add a role name once!
								if(!curUserRoleAssignmentNames.contains(curRoleGroupName))
									curUserRoleAssignmentNames.add(curRoleGroupName);
							}
							else
							{
								//No roles assigned for this user, so create Vector with
								//expected number of elements
								curUserRoleAssignmentNames = new Vector<>(userMembers.size());

								curUserRoleAssignmentNames.add(curRoleGroupName);

								userMembersRoleAssignmentList.put(curUserMemberUserID, curUserRoleAssignmentNames);
							}

							//Remove this user from Vector so they are not re-processed
							userMembersIter.remove();
						}
					}
				}

				//Add user groups to current role group if they have been assigned that role
				if(haveGroupMembers)
				{
					Iterator<ProjectGroupMemberView> groupMembersIter = groupMembers.iterator();

					while(groupMembersIter.hasNext())
					{
						ProjectGroupMemberView curGroupMemberView = groupMembersIter.next();

						Group groupAssignedRoleGroup = curGroupMemberView.getRoleGroup();

						//Check if current user group has been assigned this role
						if(groupAssignedRoleGroup != null &&
								groupAssignedRoleGroup.getObjectID().equalsIgnoreCase(curRoleGroupID))
						{
							curProjRoleAssigneeMap.addGroupAssignee(curGroupMemberView);

							//Add current role to this user group's list of roles
							String curGroupMemberGroupID = curGroupMemberView.getGroup().getObjectID();
							Vector<String> curGroupRoleAssignmentNames = groupMembersRoleAssignmentList.get(curGroupMemberGroupID);

							if(!VectorUtils.isEmptyOrNull(curGroupRoleAssignmentNames))
							{
								//Only want to add a role name once!
								if(!curGroupRoleAssignmentNames.contains(curRoleGroupName))
									curGroupRoleAssignmentNames.add(curRoleGroupName);
							}
							else
							{
								//No roles assigned for this user group, so create Vector with expected num of elements
								curGroupRoleAssignmentNames = new Vector<>(groupMembers.size());

								curGroupRoleAssignmentNames.add(curRoleGroupName);
								groupMembersRoleAssignmentList.put(curGroupMemberGroupID, curGroupRoleAssignmentNames);
							}

							//Remove this user group from Vector so they are not re-processed
							groupMembersIter.remove();
						}
					}
				}

				// Roles with no assignees are still added, so every role in projectRoles yields
				// exactly one map entry on either path.
				roleAssignmentMapList.add(curProjRoleAssigneeMap);
			}	
		}

		GroupRoleAssignmentListData output = new GroupRoleAssignmentListData();
		output.roleAssignmentMapList = roleAssignmentMapList;
		output.userMembersRoleAssignmentList = userMembersRoleAssignmentList;
		output.groupMembersRoleAssignmentList = groupMembersRoleAssignmentList;
		return output;
	}

	/**
	 * Returns an empty vector, never null, when userMembers is null or empty. Roles are matched by
	 * exact, case-sensitive name.
	 */
	private static Vector<ProjectUserMemberView> getUserRoleAssignment(Group role, Vector<ProjectUserMemberView> userMembers){
		Vector<ProjectUserMemberView> roleAssignments = new Vector<>();

		if(VectorUtils.isEmptyOrNull(userMembers))
			return roleAssignments;

		for(ProjectUserMemberView userMember : userMembers){
			Group userRole = userMember.getRoleGroup();

			if(userRole != null && userRole.getName().equals(role.getName()))
				roleAssignments.add(userMember);
		}
		return roleAssignments;
	}

	/**
	 * Same rule as getUserRoleAssignment, applied to group member views.
	 */
	private static Vector<ProjectGroupMemberView> getGroupRoleAssignment(Group role, Vector<ProjectGroupMemberView> groupMembers){
		Vector<ProjectGroupMemberView> roleAssignments = new Vector<>();

		if(VectorUtils.isEmptyOrNull(groupMembers))
			return roleAssignments;

		for(ProjectGroupMemberView groupMember : groupMembers){
			Group userRole = groupMember.getRoleGroup();

			if(userRole != null && userRole.getName().equals(role.getName()))
				roleAssignments.add(groupMember);
		}
		return roleAssignments;
	}

	/**
	 * Loads the version by ID, then continues with the document's stored thumbnail name.
	 */
	public static void checkForUpdatingProjectThumbnail(AppContext ctx, String docVersionId) throws SQLException {
		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();
		docVersionDB.load(ctx, docVersionId, docVersion);
		checkForUpdatingProjectThumbnail(ctx, docVersion);
	}

	public static void checkForUpdatingProjectThumbnail(AppContext ctx, DocVersion docVersion) throws SQLException {
		DocumentDB documentDB = new DocumentDB();
		Document document = new Document();
		// The document is loaded only to read its encoded thumbnail URL, which is then used as the
		// thumbnail file name.
		documentDB.load(ctx, docVersion.getDocumentID(), document);
		checkForUpdatingProjectThumbnail(ctx, docVersion,document.getEncodedThumbnailUrl());
	}

	/**
	 * Loads the version by ID but uses the file name given by the caller.
	 */
	public static void checkForUpdatingProjectThumbnail(AppContext ctx, String docVersionId, String docThumbFileName) throws SQLException {
		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();
		docVersionDB.load(ctx, docVersionId, docVersion);
		checkForUpdatingProjectThumbnail(ctx, docVersion, docThumbFileName);
	}

	/**
	 * Does nothing unless the version's marker attribute says so and a file name is given. Any
	 * exception raised in the check, the project load or the copy is logged at SEVERE with its
	 * message only and not rethrown, so callers never see these failures.
	 */
	public static void checkForUpdatingProjectThumbnail(AppContext ctx, DocVersion docVersion, String docThumbFileName) throws SQLException {
		try {
			if (shouldChangeProjectThumbnail(ctx, docVersion)) {
				// A missing or blank file name leaves every project thumbnail unchanged.
				if (StringUtils.checkForValue(docThumbFileName)) {
					ProjectMgrDB projectMgrDB = new ProjectMgrDB();
					Vector<Project> list = new Vector<Project>();
					projectMgrDB.loadProjectsUsingDocVersion(ctx, docVersion.getObjectID(), list);

					// The source file is resolved inside the version's own thumbnail directory.
					File thumbnailFinalFile = new File(ctx.getDocVersionThumbnailDir(docVersion), docThumbFileName);

					ProjectUtils.changeThumbnailsOf(ctx, thumbnailFinalFile, list);
				}
			}
		} catch (IOException e) {
			LogMgr.getLogger(ProjectUtils.class).log(Level.SEVERE, e.getMessage());
		} catch (Exception e) {
			LogMgr.getLogger(ProjectUtils.class).log(Level.SEVERE, e.getMessage());
		}
	}

	/**
	 * Returns true only when an attribute with the marker name exists and this version's value for
	 * it is exactly "yes". A missing attribute definition, a null value list or any other value
	 * gives false.
	 */
	private static boolean shouldChangeProjectThumbnail(AppContext ctx, DocVersion version) throws Exception {
		Attribute attr = new Attribute();
		AttributeDB attrDB = new AttributeDB();

		if (attrDB.loadByName(ctx, AUTOSET_PROJ_THUMB_ON_ATTR, attr, false)) {
			DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
			Vector<DocVerAttrValue> attributes = docVerAttrMgrDB.loadAttributesByCategory(ctx, version.getDocumentID(), version.getObjectID(), version.getAttributeCategoryID());
			if (attributes != null) {
				for (DocVerAttrValue docVerAttr : attributes) {
					// Only the first matching attribute decides
					if (docVerAttr.getAttributeID().equals(attr.getObjectID())) {
						// For example, a matching attribute with value "YES" fails this test and
						// reaches the break, so the method returns false.
						if (docVerAttr.getValueAsString().equals(AUTOSET_PROJ_THUMB_ON_ATTR_VAL))
							return  true;
						break;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Gives each project its own copy of the thumbnail, so projects never share one file. An empty
	 * project list copies nothing.
	 */
	private static void changeThumbnailsOf(AppContext ctx, File thumbnail, Vector<Project> projects) throws IOException, SQLException {
		for (Project project : projects) {
			// The directory is checked inside the loop, so it is created on the first pass if it
			// is absent.
			File dir = new File(ctx.getThumbnailDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// createTempFile supplies a unique "ptn_" name in the thumbnail directory, so copies
			// for different projects cannot overwrite each other.
			File newProjThumb = File.createTempFile("ptn_", FileUtils.getFileExtension(thumbnail), dir);
			FileUtil.copyFile(thumbnail, newProjThumb, 4096, true);
			ProjectDB projectDB = new ProjectDB();
			// Only the file's name is stored, not its path, so readers must resolve it against the
			// thumbnail directory.
			projectDB.setProjectThumbnail(ctx, project.getObjectID(), newProjThumb.getName());
		}
	}
}
