/*
 * Holds a project user permission with its user and an admin flag. The permission and the user
 * start as new objects and the flag as false, and only the permission has a getter here.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectUserPermission;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * The permission of a project user member, with the user.
 */
public class ProjectUserPermissionView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ProjectUserPermission _UserPerm = new ProjectUserPermission();
	protected User _User = new User();
	protected boolean _Admin = false;

	public ProjectUserPermission getUserPerm()
	{
		return _UserPerm;
	}

	public void setUserPerm(ProjectUserPermission userPerm)
	{
		_UserPerm = userPerm;
	}

	public void setUser(User user)
	{
		_User = user;
	}

	public void setAdmin(boolean admin)
	{
		_Admin = admin;
	}
}
