/*
 * Wraps the per-language layout views of a table, so JAXB writes each view as a repeated "view"
 * element.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The layout of a grid table before version 20.0: one layout view per language. Newer tables keep
 * only the view of their master language (TableContent.getLanguageLayout()).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TableLayout implements Serializable
{
	private static final long serialVersionUID = -6409874520651546171L;

	@XmlElement(name = "view")
	protected List<TableLanguageLayoutView> layoutViews = new ArrayList<TableLanguageLayoutView>();

	public List<TableLanguageLayoutView> getLayoutViews()
	{
		// Returns the live list itself, not a copy. Adding or removing views here changes this
		// layout directly.
		return layoutViews;
	}
}
