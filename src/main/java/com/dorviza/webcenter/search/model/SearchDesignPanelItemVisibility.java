/*
 * Maps each visibility to its XML text; findItemByXmlValue reads that text back.
 */
package com.dorviza.webcenter.search.model;

/**
 * Visibility of a criterion in the design panel of a search: shown, available to be added, or
 * hidden. The declaration order is the order of the panel's sections.
 */
public enum SearchDesignPanelItemVisibility
{
	VISIBLE("Visible"),
	AVAILABLE("Available"),
	HIDDEN("Hidden");

	private final String xmlValue;

	private SearchDesignPanelItemVisibility(String xmlValue)
	{
		this.xmlValue = xmlValue;
	}

	public String getXmlValue()
	{
		return xmlValue;
	}

	/**
	 * Ignores case. An unknown or null value gives HIDDEN.
	 */
	public static SearchDesignPanelItemVisibility findItemByXmlValue(String xmlValue)
	{
		for (SearchDesignPanelItemVisibility item : values())
		{
			// equalsIgnoreCase returns false for null, so "visible" gives VISIBLE, while null or
			// an unknown text such as "shown" falls through to HIDDEN.
			if (item.xmlValue.equalsIgnoreCase(xmlValue))
			{
				return item;
			}
		}
		return HIDDEN;
	}
}
