/*
 * Holds a project group membership record with its group, a role group and an assignee user, and
 * reads the project id from the membership record.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A group member of a project with its group, its project role and the user it is assigned to.
 */
public class ProjectGroupMemberView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ProjectGroupMember _ProjectGroupMember = new ProjectGroupMember();
	protected Group _Group = new Group();
	protected Group _RoleGroup = null;
	protected User _AssigneeUser = null;

	public void setProjectGroupMember(ProjectGroupMember projectGroupMember)
	{
		_ProjectGroupMember = projectGroupMember;
	}

	public Group getGroup()
	{
		return _Group;
	}

	public void setGroup(Group group)
	{
		_Group = group;
	}

	public Group getRoleGroup()
	{
		return _RoleGroup;
	}

	public void setRoleGroup(Group roleGroup)
	{
		_RoleGroup = roleGroup;
	}

	public void setAssigneeUser(User assigneeUser)
	{
		_AssigneeUser = assigneeUser;
	}

	public String getProjectID()
	{
		// This delegates to _ProjectGroupMember, which starts as a new ProjectGroupMember, so it
		// works before setProjectGroupMember is called but needs a non-null record after that
		// call.
		return _ProjectGroupMember.getProjectID();
	}
}
