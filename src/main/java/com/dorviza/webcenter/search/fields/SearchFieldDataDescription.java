/*
 * Holds three values that describe sets together: what object the value belongs to, that owner's
 * section-specific field id, and a builder that fills an example ValueData using a translation
 * function. Until describe is called, all three are null. The builder type is both a BiConsumer
 * and Serializable, so a lambda of that type can be serialized along with the description.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.function.BiConsumer;

/**
 * Describes the data of a field for the display editors: which object (section) the value is a
 * property of, the field of that owner, and how to build an example value.
 */
public class SearchFieldDataDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Translates a key of the example texts.
	 */
	@FunctionalInterface
	public interface TranslationProvider
	{
		String t(String key);
	}

	/**
	 * Fills an example value.
	 */
	@FunctionalInterface
	public interface DisplayExampleBuilder extends BiConsumer<ValueData, TranslationProvider>, Serializable
	{
	}

	private String propertyOf;
	private String propertyOwnerSectionSpecificFieldId;
	private DisplayExampleBuilder displayExampleData;

	/**
	 * Each call replaces all three values at once, null ones included.
	 */
	public void describe(String propertyOf, String propertyOwnerSectionSpecificFieldId, DisplayExampleBuilder displayExampleData)
	{
		this.propertyOf = propertyOf;
		this.propertyOwnerSectionSpecificFieldId = propertyOwnerSectionSpecificFieldId;
		this.displayExampleData = displayExampleData;
	}

	public String getPropertyOf()
	{
		return propertyOf;
	}

	public String getPropertyOwnerSectionSpecificFieldId()
	{
		return propertyOwnerSectionSpecificFieldId;
	}

	public DisplayExampleBuilder getDisplayExampleData()
	{
		return displayExampleData;
	}

}
