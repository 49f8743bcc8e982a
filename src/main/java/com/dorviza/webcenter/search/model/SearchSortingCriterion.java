/*
 * Immutable sorting entry whose values are stored without checks.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * Sorting on one field: the order ("asc" or "desc") and the position among the sorting criteria.
 */
public class SearchSortingCriterion implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String fieldId;
	private final String order;
	/**
	 * SearchSortingCriteria.addByFieldId sets this to the position counting from 1; order holds
	 * whatever string is passed.
	 */
	private final int number;

	public SearchSortingCriterion(String fieldId, String order, int number)
	{
		this.fieldId = fieldId;
		this.order = order;
		this.number = number;
	}

	public String getFieldId()
	{
		return fieldId;
	}

	public String getOrder()
	{
		return order;
	}

	public int getNumber()
	{
		return number;
	}
}
