/*
 * Holds a project group permission with its group and an admin flag. The permission and the group
 * start as new objects and the flag as false, and only the permission can be read back here.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;

import java.io.Serializable;

/**
 * The permission of a project group member, with the group.
 */
public class ProjectGroupPermissionView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ProjectGroupPermission _GroupPerm = new ProjectGroupPermission();
	protected Group _Group = new Group();
	protected boolean _Admin = false;

	public ProjectGroupPermission getGroupPerm()
	{
		return _GroupPerm;
	}

	public void setGroupPerm(ProjectGroupPermission groupPerm)
	{
		_GroupPerm = groupPerm;
	}

	public void setGroup(Group group)
	{
		_Group = group;
	}

	public void setAdmin(boolean admin)
	{
		_Admin = admin;
	}
}
