/*
 * Holds a parameter's type name and value as mutable, serializable state. ReportParameterUtil
 * reads the type to choose a parser, so the type should be set before the value is filled from
 * text.
 */
package com.dorviza.webcenter.reports;

import java.io.Serializable;

/**
 * The value of a report parameter with its type: "String", "Integer", "Long", "Double",
 * "Boolean" or "Date" (ReportParameterUtil converts it to and from text).
 */
public class ReportParameterValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String type;
	private Object value;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
}
