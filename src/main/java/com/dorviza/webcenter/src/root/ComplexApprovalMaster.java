/*
 * Holds one approval-master record: the document version and project it belongs to, and a user ID,
 * a group ID or the PMIsMaster flag naming who runs the approval. String setters store null as an
 * empty string, so the getters do not return null after clear. Every setter raises the modified
 * flag only on a real change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The approval master of a document version: the user (or group) who runs its approval cycle.
 * PMIsMaster tells that the project manager took over the role.
 */
public class ComplexApprovalMaster extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _UserID = "";
	protected String _DocVersionID = "";
	protected String _GroupID = "";
	protected String _ProjectID = "";
	/**
	 * ComplexApprovalMasterDB.createApprovalMasterObject sets exactly one of the user ID, the
	 * group ID or this flag.
	 */
	protected boolean _PMIsMaster = false;

	@Override
	public void clear()
	{
		super.clear();
		_UserID = "";
		_DocVersionID = "";
		_GroupID = "";
		_ProjectID = "";
		_PMIsMaster = false;
	}

	public String getUserID()
	{
		return _UserID;
	}

	public void setUserID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		// The comparison runs after null is replaced, so passing null over an empty ID is not a
		// change.
		if (!value.equals(_UserID))
		{
			_UserID = value;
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

	public String getGroupID()
	{
		return _GroupID;
	}

	public void setGroupID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_GroupID))
		{
			_GroupID = value;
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

	public boolean getPMIsMaster()
	{
		return _PMIsMaster;
	}

	public void setPMIsMaster(boolean value)
	{
		if (value != _PMIsMaster)
		{
			_PMIsMaster = value;
			_Modified = true;
		}
	}
}
