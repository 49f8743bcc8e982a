/*
 * Converts Boolean fields to and from attribute text; on read the text is trimmed, "true" in any
 * case gives true, any other text gives false, and null stays null.
 */
package com.dorviza.webcenter.textcontent;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a flag as "true" or "false" and leaves it out when unset.
 */
public class BooleanAdapter extends XmlAdapter<String, Boolean>
{
	@Override
	public Boolean unmarshal(String value)
	{
		return value == null ? null : Boolean.valueOf(value.trim());
	}

	@Override
	public String marshal(Boolean value)
	{
		return value == null ? null : value.toString();
	}
}
