/*
 * Holds a project and its company, both starting as new objects, along with the creator, the
 * creator's delegate, a salesperson, a user manager, a group manager and the user manager's
 * location, all of which start null. Only the project and the company can be read back here.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A project with the people and company shown with it.
 */
public class ProjectView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Project _Project = new Project();
	protected Company _Company = new Company();
	/**
	 * These fields stay null unless they are set, so a project with no group manager keeps null
	 * rather than an empty Group.
	 */
	protected User _ProjectCreator = null;
	protected User _ProjectCreatorDelegate = null;
	protected User _ProjectSalesperson = null;
	protected User _ProjectUserManager = null;
	protected Group _ProjectGroupManager = null;
	/**
	 * The manager's location is held as a LocationView, so it carries the company and any members
	 * along with the location.
	 */
	protected LocationView _ProjectUserManagerLocation = null;

	public Project getProject()
	{
		return _Project;
	}

	public void setProject(Project project)
	{
		_Project = project;
	}

	public Company getCompany()
	{
		return _Company;
	}

	public void setCompany(Company company)
	{
		_Company = company;
	}

	public void setProjectCreator(User projectCreator)
	{
		_ProjectCreator = projectCreator;
	}

	public void setProjectCreatorDelegate(User projectCreatorDelegate)
	{
		_ProjectCreatorDelegate = projectCreatorDelegate;
	}

	public void setProjectSalesperson(User projectSalesperson)
	{
		_ProjectSalesperson = projectSalesperson;
	}

	public void setProjectUserManager(User projectUserManager)
	{
		_ProjectUserManager = projectUserManager;
	}

	public void setProjectGroupManager(Group projectGroupManager)
	{
		_ProjectGroupManager = projectGroupManager;
	}

	public void setProjectUserManagerLocation(LocationView projectUserManagerLocation)
	{
		_ProjectUserManagerLocation = projectUserManagerLocation;
	}
}
