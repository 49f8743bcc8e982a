/*
 * Holds an approval rule's owner and project IDs and five notification flags. The ID setters turn
 * null into an empty string, so the ID getters never return null after a setter call. Every setter
 * marks the object modified only when the stored value actually changes. The flag getters return
 * the raw short rather than a boolean, so callers test the number themselves.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Notification settings of an approval rule of a project (ProjectApprovalRuleDB) or of a document
 * (DocApprovalRuleDB, where the owner is the document). The flags are stored as shorts, 1 = on.
 */
public class ApprovalRule extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _OwnerID = "";
	protected String _ProjectID = "";
	protected short _Notify_AppCycleStarted = 0;
	protected short _Notify_AppCycleFinished = 0;
	protected short _Notify_UserRejection = 0;
	protected short _Notify_UserStateChange = 0;
	protected short _Notify_UserApproval = 0;

	@Override
	public void clear()
	{
		super.clear();
		_OwnerID = "";
		_ProjectID = "";
		_Notify_AppCycleStarted = 0;
		_Notify_AppCycleFinished = 0;
		_Notify_UserRejection = 0;
		_Notify_UserStateChange = 0;
		_Notify_UserApproval = 0;
	}

	public String getOwnerID()
	{
		return _OwnerID;
	}

	public void setOwnerID(String value)
	{
		// Null is normalized first so that the equals call below cannot throw, and passing null to
		// an empty ID is therefore not a change.
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_OwnerID))
		{
			_OwnerID = value;
			_Modified = true;
		}
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String value)
	{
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

	public void setNotify_AppCycleStarted(short value)
	{
		// Any short is kept as given, since nothing limits the flag to 0 or 1; a value such as 2
		// is stored and marks the object modified.
		if (value != _Notify_AppCycleStarted)
		{
			_Notify_AppCycleStarted = value;
			_Modified = true;
		}
	}

	public void setNotify_AppCycleFinished(short value)
	{
		if (value != _Notify_AppCycleFinished)
		{
			_Notify_AppCycleFinished = value;
			_Modified = true;
		}
	}

	public void setNotify_UserRejection(short value)
	{
		if (value != _Notify_UserRejection)
		{
			_Notify_UserRejection = value;
			_Modified = true;
		}
	}

	public void setNotify_UserStateChange(short value)
	{
		if (value != _Notify_UserStateChange)
		{
			_Notify_UserStateChange = value;
			_Modified = true;
		}
	}

	public void setNotify_UserApproval(short value)
	{
		if (value != _Notify_UserApproval)
		{
			_Notify_UserApproval = value;
			_Modified = true;
		}
	}

	public short isNotify_AppCycleStarted()
	{
		return _Notify_AppCycleStarted;
	}

	public short isNotify_AppCycleFinished()
	{
		return _Notify_AppCycleFinished;
	}

	public short isNotify_UserRejection()
	{
		return _Notify_UserRejection;
	}

	public short isNotify_UserStateChange()
	{
		return _Notify_UserStateChange;
	}

	public short isNotify_UserApproval()
	{
		return _Notify_UserApproval;
	}
}
