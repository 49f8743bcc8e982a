/*
 * Links a report id to a group id; null becomes "", and the field and the _Modified flag change
 * only when the new value differs.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Grants one group the use of one report.
 */
public class WcReportGroupPermissions extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ReportID = "";
	protected String _GroupID = "";

	@Override
	public void clear()
	{
		super.clear();
		_ReportID = "";
		_GroupID = "";
	}

	public String getReportID()
	{
		return _ReportID;
	}

	public void setReportID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		// Unlike some other entities, the field is assigned only inside the change check, so an
		// equal value leaves the object untouched.
		if (!value.equals(_ReportID))
		{
			_ReportID = value;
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
}
