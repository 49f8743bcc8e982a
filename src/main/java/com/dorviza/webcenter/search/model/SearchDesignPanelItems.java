/*
 * Holds a mutable list of design panel items, returned live, and sorts it in place.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The design panel items of a setup.
 */
public class SearchDesignPanelItems implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SearchDesignPanelItem> items = new ArrayList<SearchDesignPanelItem>();

	public List<SearchDesignPanelItem> getList()
	{
		return items;
	}

	/**
	 * Sorts the list itself by original visibility (in declaration order), then row, then column.
	 */
	public void sort()
	{
		// E.g. a VISIBLE item at (2,1) comes before an AVAILABLE one at (0,0), and within one
		// visibility (1,3) precedes (2,0); a null original visibility would throw.
		items.sort(Comparator.comparing(SearchDesignPanelItem::getOriginalVisibility)
			.thenComparingInt(SearchDesignPanelItem::getRow)
			.thenComparingInt(SearchDesignPanelItem::getColumn));
	}
}
