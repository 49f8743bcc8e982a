/*
 * Holds the approval record of one stage on one document version and answers two questions about
 * it: the usable due date and whether the stage ended approved. String setters turn null into an
 * empty string and mark the object modified only on a real change, so string fields never become
 * null through them. Timestamp setters accept null. copy and initializeDocVersionApprovalInfo both
 * go through these setters, so they mark the object modified only where a value actually differs.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The state of one approval stage on one document version (docVersion_approval_info): the stage,
 * its approval state, cycle state (0 stopped, 1 started, 2 finished), due date and who started it.
 */
public class DocVersionApprovalInfo extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _DocVersionID = "";
	protected String _StageID = "";
	protected String _StageName = "";
	/**
	 * The counter of the stage, filled from ComplexApprovalStage.counter by
	 * initializeDocVersionApprovalInfo.
	 */
	protected int _StageCounter = 0;
	protected String _ApprovalState = "";
	/**
	 * 0 is also the value after clear and after initializeDocVersionApprovalInfo.
	 */
	protected short _ApprovalCycleState = 0;
	protected Timestamp _ApprovalDueDate = null;
	protected Timestamp _StartedDate = null;
	protected String _StartedUserID = "";
	protected String _StarterDelegateID = "";
	protected String _WorkflowTaskID = "";
	protected String _StageCopiedFrom = "";
	protected boolean _OverdueNotificationSent = false;

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_DocVersionID = "";
		_StageID = "";
		_StageName = "";
		_StageCounter = 0;
		_ApprovalState = "";
		_ApprovalCycleState = 0;
		_ApprovalDueDate = null;
		_StartedDate = null;
		_StartedUserID = "";
		_StarterDelegateID = "";
		_WorkflowTaskID = "";
		_StageCopiedFrom = "";
		_OverdueNotificationSent = false;
	}

	public void copy(DocVersionApprovalInfo base)
	{
		// super.copy runs first. Each setter after it sets _Modified when the copied value differs
		// from the current one, and a matching value leaves the flag as super.copy left it.
		super.copy(base);
		setProjectID(base.getProjectID());
		setDocVersionID(base.getDocVersionID());
		setStageID(base.getStageID());
		setStageName(base.getStageName());
		setStageCounter(base.getStageCounter());
		setApprovalState(base.getApprovalState());
		setApprovalCycleState(base.getApprovalCycleState());
		setApprovalDueDate(base.getApprovalDueDate());
		setStartedDate(base.getStartedDate());
		setStartedUserID(base.getStartedUserID());
		setStarterDelegateID(base.getStarterDelegateID());
		setWorkflowTaskID(base.getWorkflowTaskID());
		setStageCopiedFrom(base.getStageCopiedFrom());
		setOverdueNotificationSent(base.isOverdueNotificationSent());
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String value)
	{
		// Null becomes an empty string, so getProjectID never returns null once set through here;
		// the other string setters follow the same rule.
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ProjectID))
		{
			_ProjectID = value;
			_Modified = true;
		}
	}

	public String getDocVersionID()
	{
		return _DocVersionID;
	}

	public void setDocVersionID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DocVersionID))
		{
			_DocVersionID = value;
			_Modified = true;
		}
	}

	public String getStageID()
	{
		return _StageID;
	}

	public void setStageID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_StageID))
		{
			_StageID = value;
			_Modified = true;
		}
	}

	public String getStageName()
	{
		return _StageName;
	}

	public void setStageName(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_StageName))
		{
			_StageName = value;
			_Modified = true;
		}
	}

	public int getStageCounter()
	{
		return _StageCounter;
	}

	public void setStageCounter(int value)
	{
		if (value != _StageCounter)
		{
			_StageCounter = value;
			_Modified = true;
		}
	}

	public String getApprovalState()
	{
		return _ApprovalState;
	}

	public void setApprovalState(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ApprovalState))
		{
			_ApprovalState = value;
			_Modified = true;
		}
	}

	public short getApprovalCycleState()
	{
		return _ApprovalCycleState;
	}

	public void setApprovalCycleState(short value)
	{
		if (value != _ApprovalCycleState)
		{
			_ApprovalCycleState = value;
			_Modified = true;
		}
	}

	public Timestamp getApprovalDueDate()
	{
		return _ApprovalDueDate;
	}

	public void setApprovalDueDate(Timestamp value)
	{
		// Null-safe change test: null against null is no change, null against a date is one, and
		// otherwise Timestamp.equals decides.
		if (value == null ? _ApprovalDueDate != null : !value.equals(_ApprovalDueDate))
		{
			_ApprovalDueDate = value;
			_Modified = true;
		}
	}

	public Timestamp getStartedDate()
	{
		return _StartedDate;
	}

	public void setStartedDate(Timestamp value)
	{
		if (value == null ? _StartedDate != null : !value.equals(_StartedDate))
		{
			_StartedDate = value;
			_Modified = true;
		}
	}

	public String getStartedUserID()
	{
		return _StartedUserID;
	}

	public void setStartedUserID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_StartedUserID))
		{
			_StartedUserID = value;
			_Modified = true;
		}
	}

	public String getStarterDelegateID()
	{
		return _StarterDelegateID;
	}

	public void setStarterDelegateID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_StarterDelegateID))
		{
			_StarterDelegateID = value;
			_Modified = true;
		}
	}

	public String getWorkflowTaskID()
	{
		return _WorkflowTaskID;
	}

	public void setWorkflowTaskID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_WorkflowTaskID))
		{
			_WorkflowTaskID = value;
			_Modified = true;
		}
	}

	public String getStageCopiedFrom()
	{
		return _StageCopiedFrom;
	}

	public void setStageCopiedFrom(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_StageCopiedFrom))
		{
			_StageCopiedFrom = value;
			_Modified = true;
		}
	}

	public boolean isOverdueNotificationSent()
	{
		return _OverdueNotificationSent;
	}

	public void setOverdueNotificationSent(boolean value)
	{
		if (value != _OverdueNotificationSent)
		{
			_OverdueNotificationSent = value;
			_Modified = true;
		}
	}

	/**
	 * Starts a record for the given stage of the version; the stage is not yet started.
	 */
	public void initializeDocVersionApprovalInfo(String projectID, DocVersion docVersion, ComplexApprovalStage stage)
	{
		setProjectID(projectID);
		// The version and the stage must be non-null, since their ids are read directly.
		setDocVersionID(docVersion.getObjectID());
		setStageID(stage.getObjectID());
		setStageName(stage.name());
		setStageCounter(stage.counter());
		// Only these six fields are set; the due date, the start data, the task and the other
		// fields keep their current values, which on a new or cleared instance are the defaults.
		setApprovalCycleState((short) 0);
	}

	/**
	 * The due date, or null when there is none (no date or one at or before the epoch).
	 */
	public Timestamp getNormalizedApprovalDueDate()
	{
		// getTime is milliseconds since the epoch, so a due date stored as the epoch itself (0) or
		// earlier counts as no date; one day after the epoch, 86400000, is returned as it is.
		if (_ApprovalDueDate == null || _ApprovalDueDate.getTime() <= 0)
		{
			return null;
		}
		return _ApprovalDueDate;
	}

	/**
	 * True when the stage ended approved: approved (3), approved with comments (5), or their
	 * forced forms (6, 7), the same states DocVersion.isApproved accepts.
	 */
	public boolean isStageApproved()
	{
		// equalsIgnoreCase on _ApprovalState needs a non-null state, which setApprovalState and
		// clear ensure; an empty state is never approved.
		return _ApprovalState.equalsIgnoreCase("00001_0000000003") || _ApprovalState.equalsIgnoreCase("00001_0000000005")
				|| _ApprovalState.equalsIgnoreCase("00001_0000000006") || _ApprovalState.equalsIgnoreCase("00001_0000000007");
	}
}
