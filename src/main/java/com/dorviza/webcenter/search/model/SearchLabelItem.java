/*
 * Immutable pairing of a field id and a user label; getTranslatedLabel returns the label
 * untouched.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.util.StringUtils;

import java.io.Serializable;

/**
 * A column label that a setup gives a field instead of the field's own label.
 */
public class SearchLabelItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String fieldId;
	private final String label;

	public SearchLabelItem(String fieldId, String label)
	{
		this.fieldId = fieldId;
		this.label = label;
	}

	public String getFieldId()
	{
		return fieldId;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * The label as shown. A label is typed by the user, so it is shown as it is.
	 */
	public String getTranslatedLabel()
	{
		return label;
	}

	public boolean isEmpty()
	{
		// Empty when StringUtils.checkForValue rejects the label; SearchLabelItems skips such
		// items when resolving a field's label.
		return !StringUtils.checkForValue(label);
	}
}
