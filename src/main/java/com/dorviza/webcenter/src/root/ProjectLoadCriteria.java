/*
 * Four flags, all false by default, that name which related records a project list load also
 * fetches. Only getters exist here; the protected fields can be set by subclasses or by code in
 * the same package.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Which related objects are loaded with a list of projects (ProjectMgrDB.loadListViewByIDs).
 */
public class ProjectLoadCriteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected boolean _LoadCustomer = false;
	protected boolean _LoadMgrLocation = false;
	protected boolean _LoadSalesperson = false;
	protected boolean _LoadProjectCreator = false;

	public boolean isLoadCustomer()
	{
		return _LoadCustomer;
	}

	public boolean isLoadMgrLocation()
	{
		return _LoadMgrLocation;
	}

	public boolean isLoadSalesperson()
	{
		return _LoadSalesperson;
	}

	public boolean isLoadProjectCreator()
	{
		return _LoadProjectCreator;
	}
}
