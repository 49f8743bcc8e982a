package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectUserMember;

import java.io.Serializable;

/**
 * A user member of a project with the user and its project role.
 */
public class ProjectUserMemberView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ProjectUserMember _ProjectUserMember = new ProjectUserMember();
	protected UserView _UserView = new UserView();
	protected Group _RoleGroup = null;

	public ProjectUserMember getProjectUserMember()
	{
		return _ProjectUserMember;
	}

	public void setProjectUserMember(ProjectUserMember projectUserMember)
	{
		_ProjectUserMember = projectUserMember;
	}

	public UserView getUserView()
	{
		return _UserView;
	}

	public void setUserView(UserView userView)
	{
		_UserView = userView;
	}

	public Group getRoleGroup()
	{
		return _RoleGroup;
	}

	public void setRoleGroup(Group roleGroup)
	{
		_RoleGroup = roleGroup;
	}
}
