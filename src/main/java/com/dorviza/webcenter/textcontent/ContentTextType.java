/*
 * Lists the text types with their lowercase values, where TableContent starts as RICHTEXT and
 * switching it to SMARTNAME through setType also turns auto-suggest on. getEnumFor matches either
 * the value or the name ignoring case, and toString returns the value.
 */
package com.dorviza.webcenter.textcontent;

/**
 * How the texts of a content are kept: plain text, rich text (XHTML body) or rich text with smart
 * names that are resolved into the text.
 */
public enum ContentTextType
{
	SIMPLE("simple"),
	RICHTEXT("richtext"),
	SMARTNAME("smartname");

	private final String value;

	private ContentTextType(String value)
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
	public static ContentTextType getEnumFor(String value)
	{
		for (ContentTextType type : values())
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
