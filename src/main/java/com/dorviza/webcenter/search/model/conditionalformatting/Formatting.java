/*
 * Holds the style name that a rule applies, and copies it to and from value data under the key
 * "style".
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

/**
 * Formatting applied to the rows a rule matches: the name of a style (a predefined one or a
 * custom style of the rule set).
 */
public class Formatting implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String style;

	public String getStyle()
	{
		return style;
	}

	public ValueData toValueData()
	{
		ValueData valueData = new ValueData();
		// This is the only entry written, so fromValueData reads back exactly what is stored here.
		valueData.setValue("style", style);
		return valueData;
	}

	public void fromValueData(ValueData valueData)
	{
		style = valueData.getValue("style");
	}
}
