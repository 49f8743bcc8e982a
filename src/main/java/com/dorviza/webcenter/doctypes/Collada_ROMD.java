/*
 * Just a map of names to text; Collada_ROMDHandler fills it through the live map returned by
 * getValues.
 */
package com.dorviza.webcenter.doctypes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The metadata (ROMD) of a Collada file, taken from its asset: author, tool, dates, title, unit, up axis.
 */
public class Collada_ROMD
{
	private final Map<String, String> values = new LinkedHashMap<>();

	/**
	 * @return the values by asset element name, in document order
	 */
	public Map<String, String> getValues()
	{
		return values;
	}
}
