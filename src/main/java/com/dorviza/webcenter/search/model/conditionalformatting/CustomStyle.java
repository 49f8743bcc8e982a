/*
 * Holds one named style of a rule set: the key it is known by and its value data, both fixed at
 * construction, with only the data exposed.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;

/**
 * A style defined in a rule set, under its key: colors, font and icon ("icontype", "icon") as
 * value data.
 */
public class CustomStyle implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String key;
	private final ValueData data;

	public CustomStyle(String key, ValueData data)
	{
		this.key = key;
		this.data = data;
	}

	public ValueData getData()
	{
		return data;
	}
}
