/*
 * Carries a report with its creator and its group permission list for display. Report and creator
 * start as empty objects and the list starts empty; the setters swap in the caller's objects
 * without copying.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcReportGroupPermissions;

import java.io.Serializable;
import java.util.Vector;

/**
 * A report with its creator and the groups allowed to use it (WC_ReportQ).
 */
public class WcReportView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected WcReport report = new WcReport();

	protected User creator = new User();

	/**
	 * getGroupPermissions returns this list itself, so additions made through it change the view.
	 */
	protected Vector<WcReportGroupPermissions> groupPermissions = new Vector<WcReportGroupPermissions>();

	public WcReport getReport()
	{
		return report;
	}

	public void setReport(WcReport report)
	{
		this.report = report;
	}

	public void setCreator(User creator)
	{
		this.creator = creator;
	}

	public Vector<WcReportGroupPermissions> getGroupPermissions()
	{
		return groupPermissions;
	}

	public void setGroupPermissions(Vector<WcReportGroupPermissions> groupPermissions)
	{
		this.groupPermissions = groupPermissions;
	}
}
