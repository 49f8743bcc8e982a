/*
 * Combines a task-type-status link with the status and task type it joins. All three start as
 * empty objects, and the setters store the caller's objects as given.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;

import java.io.Serializable;

/**
 * A status of a task type, with the status and the task type.
 */
public class WcTaskTypeStatusView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected WcTaskTypeStatus _TypeStatus = new WcTaskTypeStatus();
	protected WcStatus _Status = new WcStatus();
	/**
	 * Has a setter but no getter here, so only subclasses or code in this package read it.
	 */
	protected WcTaskType _Type = new WcTaskType();

	public WcTaskTypeStatus getTypeStatus()
	{
		return _TypeStatus;
	}

	public void setTypeStatus(WcTaskTypeStatus typeStatus)
	{
		_TypeStatus = typeStatus;
	}

	public WcStatus getStatus()
	{
		return _Status;
	}

	public void setStatus(WcStatus status)
	{
		_Status = status;
	}

	public void setType(WcTaskType type)
	{
		_Type = type;
	}
}
