/*
 * Collects the member rows of one project and groups them by role id. Each call to addMemberData
 * wraps its arguments in an immutable MemberData and appends it to the list of its role, so rows
 * keep the order they were added in.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The members of a project as a tree: each project role with the groups and users in it, as read by
 * ProjectMgrDB.loadProjectMembersTreeData.
 */
public class ProjectMembersTree implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";

	/**
	 * One member row: a user reached directly or through a group, or a role group.
	 */
	public static class MemberData implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public final String roleID;
		public final String groupID;
		public final String userID;
		public final String assigneeUserID;
		public final boolean isRole;

		public MemberData(String roleID, String groupID, String userID, String assigneeUserID, boolean isRole)
		{
			this.roleID = roleID;
			this.groupID = groupID;
			this.userID = userID;
			this.assigneeUserID = assigneeUserID;
			this.isRole = isRole;
		}
	}

	/**
	 * Keyed by role id. A null role is filed under the empty string, so those rows share one list
	 * with any row whose role really is empty, while the MemberData itself keeps the null.
	 */
	private final Map<String, List<MemberData>> membersByRole = new HashMap<>();

	public ProjectMembersTree(String projectID)
	{
		_ProjectID = projectID;
	}

	public void addMemberData(String roleID, String groupID, String userID, String assigneeUserID, boolean isRole)
	{
		membersByRole.computeIfAbsent(roleID == null ? "" : roleID, k -> new ArrayList<>())
				.add(new MemberData(roleID, groupID, userID, assigneeUserID, isRole));
	}
}
