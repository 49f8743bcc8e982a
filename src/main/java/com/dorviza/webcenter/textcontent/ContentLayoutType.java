/*
 * Lists the table layout types with the lowercase value written to XML. toString returns that
 * value, and getEnumFor accepts either the value or the name, so "Grid" and "GRID" both give GRID.
 */
package com.dorviza.webcenter.textcontent;

/**
 * How a table content is laid out: as a list of its cells, or as a grid with a layout per
 * language.
 */
public enum ContentLayoutType
{
	LIST("list"),
	GRID("grid");

	private final String value;

	private ContentLayoutType(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Accepts the value or the constant name, ignoring case; anything else gives null.
	 */
	public static ContentLayoutType getEnumFor(String value)
	{
		for (ContentLayoutType type : values())
		{
			if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value))
			{
				return type;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
