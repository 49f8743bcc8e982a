/*
 * Holds one filter condition. Filter looks up a column by category * 1000 + field and compares it
 * with _fromValue.
 */
package com.dorviza.webcenter.src.filter;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;

import java.io.Serializable;
import java.util.List;

/**
 * One condition of a filter: a field of a category of objects and the value it must have.
 * Filter turns it into a condition of a statement.
 */
public class Criteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Category and field start at 0; key 0 has no column in Filter, so a criteria whose category
	 * and field were never set is rejected there.
	 */
	private int _category = 0;
	private int _field = 0;
	private String _fromValue = null;

	public Criteria()
	{
	}

	public int getCategory()
	{
		return _category;
	}

	public void setCategory(int category)
	{
		_category = category;
	}

	public int getField()
	{
		return _field;
	}

	public void setField(int field)
	{
		_field = field;
	}

	public String getFromValue()
	{
		return _fromValue;
	}

	/**
	 * @throws InvalidFilterParameter when value is empty
	 */
	public void setFromValue(String value) throws InvalidFilterParameter
	{
		// On rejection the old value stays, so a criteria that never got a valid value keeps null
		// and Filter rejects it.
		if (!StringUtils.checkForValue(value))
		{
			throw new InvalidFilterParameter();
		}
		_fromValue = value;
	}

	/**
	 * @return true when one of the criteria is about the given category
	 */
	public static boolean containsCategoryFilter(List<Criteria> filterList, int category)
	{
		// An empty list gives false; a null list throws NullPointerException.
		for (Criteria criteria : filterList)
		{
			if (criteria.getCategory() == category)
			{
				return true;
			}
		}
		return false;
	}
}
