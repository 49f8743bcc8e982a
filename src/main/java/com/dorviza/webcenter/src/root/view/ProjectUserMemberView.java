/*
 * Holds a UserView and a role group for a project member, both read-only here; the user view
 * starts as a new UserView and the role group as null.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;

import java.io.Serializable;

/**
 * A user member of a project with the user and its project role.
 */
public class ProjectUserMemberView implements Serializable
{
	private static final long serialVersionUID = 1L;
	protected UserView _UserView = new UserView();
	protected Group _RoleGroup = null;

	public UserView getUserView()
	{
		return _UserView;
	}

	public Group getRoleGroup()
	{
		return _RoleGroup;
	}
}
