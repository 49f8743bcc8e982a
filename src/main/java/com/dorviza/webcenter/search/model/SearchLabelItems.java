/*
 * Holds the list of customized labels and resolves one field's label from it.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The customized column labels of a setup.
 */
public class SearchLabelItems implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<SearchLabelItem> items = new ArrayList<SearchLabelItem>();

	public List<SearchLabelItem> getList()
	{
		return items;
	}

	/**
	 * @param fallbackName shown when the field has no customized label
	 * @return the customized label of the field, else the fallback name, else null
	 */
	public LabelEntry[] getCustomizedLabel(String fieldId, String fallbackName)
	{
		// The first non-empty item for the field wins: with a field id listed twice the earlier
		// entry is used, and an empty one is skipped in favour of a later one or the fallback.
		for (SearchLabelItem item : items)
		{
			if (item.getFieldId().equals(fieldId) && !item.isEmpty())
			{
				return new LabelEntry[] { LabelEntry.makeStaticStringLabelEntry(item.getLabel()) };
			}
		}
		if (fallbackName != null)
		{
			return new LabelEntry[] { LabelEntry.makeStaticStringLabelEntry(fallbackName) };
		}
		// Null, not an empty array, when there is neither a label nor a fallback.
		return null;
	}
}
