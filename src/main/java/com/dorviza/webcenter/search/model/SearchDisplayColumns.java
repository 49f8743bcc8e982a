/*
 * Wraps the ordered list of result columns and appends new columns numbered by position.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result columns of a setup, in order.
 */
public class SearchDisplayColumns implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SearchDisplayColumn> displayColumns = new ArrayList<SearchDisplayColumn>();

	/**
	 * @return the list itself, so changes to it change this object
	 */
	public List<SearchDisplayColumn> getList()
	{
		return displayColumns;
	}

	/**
	 * Adds a visible column after the present ones. A null editable flag counts as false.
	 */
	public void addByFieldId(String fieldId, Boolean editable)
	{
		// The number is one past the current size, so columns count from 1: with two columns
		// present the new one gets 3. Stored numbers are not redone after removals through
		// getList.
		displayColumns.add(new SearchDisplayColumn(fieldId, true, displayColumns.size() + 1, Boolean.TRUE.equals(editable)));
	}
}
