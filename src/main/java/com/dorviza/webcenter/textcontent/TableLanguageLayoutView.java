/*
 * Holds one language's grid layout string and the list of content ids that the grid leaves out.
 * JAXB maps it through its fields: the language becomes an attribute, and the grid and each hidden
 * id become elements.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The grid layout of a table for one language: the grid as the editor describes it, and the
 * cells (by content id) that the grid leaves out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TableLanguageLayoutView implements Serializable
{
	private static final long serialVersionUID = 2781424874218858880L;

	@XmlAttribute(name = TextContentConstants.LANGUAGE)
	protected String language;

	@XmlElement(name = "grid")
	protected String layout;

	/**
	 * Starts as an empty list, so a view built in code hides nothing until ids are added.
	 */
	@XmlElement(name = "hidden")
	protected List<String> hiddenContentIds = new ArrayList<String>();

	public String getLanguage()
	{
		return language;
	}

	public boolean isContentHidden(String contentId)
	{
		// A null list counts as hiding nothing. Otherwise ids are matched with equals, so the
		// match is case-sensitive.
		return hiddenContentIds != null && hiddenContentIds.contains(contentId);
	}
}
