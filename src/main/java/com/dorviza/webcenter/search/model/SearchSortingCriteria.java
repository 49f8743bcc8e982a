/*
 * Wraps the ordered sorting list, returned live, and appends criteria numbered by position.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The sorting criteria of a setup, in order.
 */
public class SearchSortingCriteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SearchSortingCriterion> criteria = new ArrayList<SearchSortingCriterion>();

	public List<SearchSortingCriterion> getList()
	{
		return criteria;
	}

	/**
	 * Adds an ascending sorting after the present ones.
	 */
	public void addByFieldId(String fieldId)
	{
		// Numbering starts at 1: with one criterion present the new one gets 2, with order "asc".
		criteria.add(new SearchSortingCriterion(fieldId, "asc", criteria.size() + 1));
	}
}
