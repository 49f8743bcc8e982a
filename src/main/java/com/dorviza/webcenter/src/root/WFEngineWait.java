/*
 * Holds one workflow wait trigger: the trigger, the workflow and the time to wait until, with a
 * _Modified flag that each setter raises only on a real change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * A wait trigger of a workflow: the workflow is woken when the wait time is reached.
 */
public class WFEngineWait extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _TriggerID = "";
	protected String _WorkflowID = "";
	/**
	 * Null until a wait time is set, and null again after clear().
	 */
	protected Timestamp _WaitUntil = null;

	@Override
	public void clear()
	{
		super.clear();
		_TriggerID = "";
		_WorkflowID = "";
		_WaitUntil = null;
	}

	public String getTriggerID()
	{
		return _TriggerID;
	}

	public void setTriggerID(String triggerID)
	{
		// Objects.equals also compares nulls, so these setters accept and store null, unlike the
		// null-to-"" setters of other entities.
		if (!Objects.equals(_TriggerID, triggerID))
		{
			_TriggerID = triggerID;
			_Modified = true;
		}
	}

	public String getWorkflowID()
	{
		return _WorkflowID;
	}

	public void setWorkflowID(String workflowID)
	{
		if (!Objects.equals(_WorkflowID, workflowID))
		{
			_WorkflowID = workflowID;
			_Modified = true;
		}
	}

	public Timestamp getWaitUntil()
	{
		return _WaitUntil;
	}

	public void setWaitUntil(Timestamp waitUntil)
	{
		if (!Objects.equals(_WaitUntil, waitUntil))
		{
			_WaitUntil = waitUntil;
			_Modified = true;
		}
	}
}
