/*
 * Holds an optional dashboard; null means none, and hasDashboard tests exactly that.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.dashboard.DashboardConfiguration;

import java.io.Serializable;

/**
 * The dashboard shown with a setup, if any.
 */
public class SearchDashboardConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	private DashboardConfiguration dashboard = null;

	public DashboardConfiguration getDashboard()
	{
		return dashboard;
	}

	public void setDashboard(DashboardConfiguration dashboard)
	{
		// Passing null removes the dashboard, so hasDashboard returns false afterwards.
		this.dashboard = dashboard;
	}

	public boolean hasDashboard()
	{
		return dashboard != null;
	}
}
