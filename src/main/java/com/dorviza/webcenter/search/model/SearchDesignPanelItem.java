/*
 * Immutable design panel entry; SearchDesignPanelItems sorts these by original visibility, then
 * row, then column.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * A criterion field in the design panel of a search, at a row and column (-1 when it has none),
 * with the visibility it was designed with and the one it has now.
 */
public class SearchDesignPanelItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String fieldId;
	private final int row;
	private final int column;
	/**
	 * Both visibilities are kept so that an item changed since its design can be told from an
	 * unchanged one.
	 */
	private final SearchDesignPanelItemVisibility originalVisibility;
	private final SearchDesignPanelItemVisibility visibility;

	public SearchDesignPanelItem(String fieldId, int row, int column, SearchDesignPanelItemVisibility originalVisibility, SearchDesignPanelItemVisibility visibility)
	{
		this.fieldId = fieldId;
		this.row = row;
		this.column = column;
		this.originalVisibility = originalVisibility;
		this.visibility = visibility;
	}

	public String getFieldId()
	{
		return fieldId;
	}

	public int getRow()
	{
		return row;
	}

	public int getColumn()
	{
		return column;
	}

	public SearchDesignPanelItemVisibility getOriginalVisibility()
	{
		return originalVisibility;
	}

	public SearchDesignPanelItemVisibility getVisibility()
	{
		return visibility;
	}

	/**
	 * @return true when the item is hidden and was designed hidden, so it needn't be kept
	 */
	public boolean isEmpty()
	{
		// Both must be HIDDEN: an item designed visible but now hidden, or designed hidden but now
		// shown, is not empty, and a null visibility never counts as empty.
		return visibility == SearchDesignPanelItemVisibility.HIDDEN && originalVisibility == SearchDesignPanelItemVisibility.HIDDEN;
	}
}
