/*
 * Holds a named, labelled parameter of a task with a numeric type; its setters mark the object
 * modified only on a real change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A ticket parameter of a task.
 */
public class TicketParameter extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _TaskID = "";
	protected String _ParamName = "";
	protected String _ParamLabel = "";
	protected int _ParamType = 0;

	@Override
	public void clear()
	{
		// All four fields return to their defaults after the base class reset.
		super.clear();
		_TaskID = "";
		_ParamName = "";
		_ParamLabel = "";
		_ParamType = 0;
	}

	public void setTaskID(String taskID)
	{
		// Null is accepted and stored as is; Objects.equals compares nulls without failing.
		if (!Objects.equals(_TaskID, taskID))
		{
			_TaskID = taskID;
			_Modified = true;
		}
	}

	public String getParamName()
	{
		return _ParamName;
	}

	public void setParamName(String paramName)
	{
		if (!Objects.equals(_ParamName, paramName))
		{
			_ParamName = paramName;
			_Modified = true;
		}
	}

	public void setParamLabel(String paramLabel)
	{
		if (!Objects.equals(_ParamLabel, paramLabel))
		{
			_ParamLabel = paramLabel;
			_Modified = true;
		}
	}

	public void setParamType(int paramType)
	{
		if (_ParamType != paramType)
		{
			_ParamType = paramType;
			_Modified = true;
		}
	}
}
