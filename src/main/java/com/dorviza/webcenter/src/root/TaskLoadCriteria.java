package com.dorviza.webcenter.src.root;


/**
 * Which related objects are loaded with project tasks (ProjectWcTaskMgrDB.loadWcTasksByIds).
 */
public class TaskLoadCriteria 
{
	protected boolean _LoadTaskCreator = false;
	protected boolean _LoadTaskOwner = false;
	protected boolean _LoadTaskOwnerLocation = false;

	public boolean isLoadTaskCreator()
	{
		return _LoadTaskCreator;
	}

	public void setLoadTaskCreator(boolean loadTaskCreator)
	{
		_LoadTaskCreator = loadTaskCreator;
	}

	public boolean isLoadTaskOwner()
	{
		return _LoadTaskOwner;
	}

	public void setLoadTaskOwner(boolean loadTaskOwner)
	{
		_LoadTaskOwner = loadTaskOwner;
	}

	public boolean isLoadTaskOwnerLocation()
	{
		return _LoadTaskOwnerLocation;
	}

	public void setLoadTaskOwnerLocation(boolean loadTaskOwnerLocation)
	{
		_LoadTaskOwnerLocation = loadTaskOwnerLocation;
	}

	public TaskLoadCriteria()
	{
	}

	public TaskLoadCriteria(boolean loadTaskCreator, boolean loadTaskOwner, boolean loadTaskOwnerLocation)
	{
		_LoadTaskCreator = loadTaskCreator;
		_LoadTaskOwner = loadTaskOwner;
		_LoadTaskOwnerLocation = loadTaskOwnerLocation;
	}
}
