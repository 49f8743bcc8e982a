/*
 * Groups the assignments of one project role: the role group given to the only constructor, plus
 * lists of user member views and group member views. The lists can grow one entry at a time or be
 * replaced whole.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;

import java.io.Serializable;
import java.util.Vector;

/**
 * A project role with the user and group members assigned to it.
 */
public class ProjectRoleAssigneeViewMap implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Group _RoleGroup = null;
	protected Vector<ProjectUserMemberView> _UserAssignees = new Vector<>();
	protected Vector<ProjectGroupMemberView> _GroupAssignees = new Vector<>();

	public Group getRoleGroup()
	{
		return _RoleGroup;
	}

	public Vector<ProjectUserMemberView> getUserAssignees()
	{
		return _UserAssignees;
	}

	public void setUserAssignees(Vector<ProjectUserMemberView> userAssignees)
	{
		_UserAssignees = userAssignees;
	}

	public Vector<ProjectGroupMemberView> getGroupAssignees()
	{
		return _GroupAssignees;
	}

	public void setGroupAssignees(Vector<ProjectGroupMemberView> groupAssignees)
	{
		_GroupAssignees = groupAssignees;
	}

	public ProjectRoleAssigneeViewMap(Group roleGroup)
	{
		_RoleGroup = roleGroup;
	}

	public void addUserAssignee(ProjectUserMemberView assignee)
	{
		_UserAssignees.add(assignee);
	}

	public void addGroupAssignee(ProjectGroupMemberView assignee)
	{
		_GroupAssignees.add(assignee);
	}

	public boolean hasAssignment()
	{
		// Returns true when either list has an entry, so a role with one user and no groups counts
		// as assigned. Both lists start as empty vectors, and this check needs them to stay
		// non-null.
		return !_UserAssignees.isEmpty() || !_GroupAssignees.isEmpty();
	}
}
