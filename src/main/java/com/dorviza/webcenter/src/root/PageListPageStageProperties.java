/*
 * Links one page to one approval info record of its document version, with the status id, whether
 * this is the current stage and the approval cycle number. Several setters have shorter names than
 * their getters (setDocVersionAppInfoID, setIsCurrent, setAppCycle). All of them set the modified
 * flag only on a real change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The approval status of one page list page in one approval stage of its version.
 */
public class PageListPageStageProperties extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _AppStatusID = "";
	protected String _DocVersionApprovalInfoID = "";
	protected String _PageID = "";
	protected boolean _Current = false;
	protected short _ApprovalCycle = 0;

	@Override
	public void clear()
	{
		super.clear();
		_AppStatusID = "";
		_DocVersionApprovalInfoID = "";
		_PageID = "";
		_Current = false;
		_ApprovalCycle = 0;
	}

	public String getAppStatusID()
	{
		return _AppStatusID;
	}

	public void setAppStatusID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_AppStatusID))
		{
			_AppStatusID = value;
			_Modified = true;
		}
	}

	public String getDocVersionApprovalInfoID()
	{
		return _DocVersionApprovalInfoID;
	}

	/**
	 * Writes the field read by getDocVersionApprovalInfoID; null becomes an empty string.
	 */
	public void setDocVersionAppInfoID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DocVersionApprovalInfoID))
		{
			_DocVersionApprovalInfoID = value;
			_Modified = true;
		}
	}

	public String getPageID()
	{
		return _PageID;
	}

	public void setPageID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_PageID))
		{
			_PageID = value;
			_Modified = true;
		}
	}

	public boolean isCurrent()
	{
		return _Current;
	}

	/**
	 * Writes the field read by isCurrent.
	 */
	public void setIsCurrent(boolean value)
	{
		if (value != _Current)
		{
			_Current = value;
			_Modified = true;
		}
	}

	public short getApprovalCycle()
	{
		return _ApprovalCycle;
	}

	/**
	 * Writes the field read by getApprovalCycle; the short is stored as given.
	 */
	public void setAppCycle(short value)
	{
		if (value != _ApprovalCycle)
		{
			_ApprovalCycle = value;
			_Modified = true;
		}
	}
}
