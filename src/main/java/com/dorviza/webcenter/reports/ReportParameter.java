/*
 * Adds a name, fixed by the constructor and never changed, to the type and value of a report
 * parameter.
 */
package com.dorviza.webcenter.reports;

/**
 * A named parameter of a report with its value.
 */
public class ReportParameter extends ReportParameterValue
{
	private static final long serialVersionUID = 1L;

	private final String name;

	public ReportParameter(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
