/*
 * Maps each section to its XML group element name and back; lookupByXmlName scans the constants in
 * declaration order and compares names exactly.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.SearchConstants;

/**
 * Section of the search a field belongs to. Each section is written under its own group element
 * in the stored XML of a search.
 */
public enum SearchFieldSectionEnum
{
	NORMAL("main_search_criteria"),
	EXTENDED(SearchConstants.EXTENDED_SEARCH_STRING);

	private final String xmlGroupName;

	private SearchFieldSectionEnum(String xmlGroupName)
	{
		this.xmlGroupName = xmlGroupName;
	}

	public String getXmlGroupName()
	{
		return xmlGroupName;
	}

	/**
	 * @return the section written under the given group element name, or null when none is
	 */
	public static SearchFieldSectionEnum lookupByXmlName(String xmlName)
	{
		for (SearchFieldSectionEnum section : values())
		{
			// The match is case-sensitive; a null xmlName never matches, because equals on a
			// non-null name returns false for null, so the method then returns null.
			if (section.xmlGroupName.equals(xmlName))
			{
				return section;
			}
		}
		return null;
	}
}
