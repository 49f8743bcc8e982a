/*
 * Wraps a mutable criteria list; getList returns it live, addCriterion appends and removeById
 * deletes by field id.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The criteria of a setup, in order.
 */
public class SearchCriteriaList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SearchCriterion> criteria = new ArrayList<SearchCriterion>();

	public List<SearchCriterion> getList()
	{
		return criteria;
	}

	public void addCriterion(SearchCriterion criterion)
	{
		criteria.add(criterion);
	}

	/**
	 * Removes every criterion on the given field id.
	 */
	public void removeById(String fieldId)
	{
		// Removes every match, not only the first; a criterion with a null field id would throw
		// here.
		criteria.removeIf(criterion -> criterion.getFieldId().equals(fieldId));
	}
}
