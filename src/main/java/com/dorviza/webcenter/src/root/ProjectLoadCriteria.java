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

	public void setLoadCustomer(boolean loadCustomer)
	{
		_LoadCustomer = loadCustomer;
	}

	public boolean isLoadMgrLocation()
	{
		return _LoadMgrLocation;
	}

	public void setLoadMgrLocation(boolean loadMgrLocation)
	{
		_LoadMgrLocation = loadMgrLocation;
	}

	public boolean isLoadSalesperson()
	{
		return _LoadSalesperson;
	}

	public void setLoadSalesperson(boolean loadSalesperson)
	{
		_LoadSalesperson = loadSalesperson;
	}

	public boolean isLoadProjectCreator()
	{
		return _LoadProjectCreator;
	}

	public void setLoadProjectCreator(boolean loadProjectCreator)
	{
		_LoadProjectCreator = loadProjectCreator;
	}

	public ProjectLoadCriteria()
	{
	}

	public ProjectLoadCriteria(boolean loadCustomer, boolean loadMgrLocation, boolean loadSalesperson, boolean loadProjectCreator)
	{
		_LoadCustomer = loadCustomer;
		_LoadMgrLocation = loadMgrLocation;
		_LoadSalesperson = loadSalesperson;
		_LoadProjectCreator = loadProjectCreator;
	}
}
