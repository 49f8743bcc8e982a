/*
 * Links one task type to one status it may take; each setter changes the field and _Modified only
 * when Objects.equals reports a difference.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A status that a task type may take.
 */
public class WcTaskTypeStatus extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _TaskTypeID = "";
	protected String _StatusID = "";

	@Override
	public void clear()
	{
		super.clear();
		_TaskTypeID = "";
		_StatusID = "";
	}

	public String getTaskTypeID()
	{
		return _TaskTypeID;
	}

	public void setTaskTypeID(String taskTypeID)
	{
		if (!Objects.equals(_TaskTypeID, taskTypeID))
		{
			_TaskTypeID = taskTypeID;
			_Modified = true;
		}
	}

	public String getStatusID()
	{
		return _StatusID;
	}

	public void setStatusID(String statusID)
	{
		if (!Objects.equals(_StatusID, statusID))
		{
			_StatusID = statusID;
			_Modified = true;
		}
	}
}
