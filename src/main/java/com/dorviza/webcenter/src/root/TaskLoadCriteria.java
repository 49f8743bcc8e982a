/*
 * Holds flags telling a loader which related objects to fetch with tasks; all default to false and
 * this class declares no setters.
 */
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

	public boolean isLoadTaskOwner()
	{
		return _LoadTaskOwner;
	}

	public boolean isLoadTaskOwnerLocation()
	{
		return _LoadTaskOwnerLocation;
	}
}
