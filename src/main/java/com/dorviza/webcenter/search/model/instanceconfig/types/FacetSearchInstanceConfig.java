/*
 * Takes two lists out of the stored settings into Java lists and puts them back on write.
 * fromValueData loads all settings, copies the "facet" ids and the "predefined" values into
 * facetsIds and predefinedFacetValues, and then removes both lists from the settings so they are
 * held in one place only. toValueData writes the remaining settings and rebuilds both lists from
 * the Java fields, so changes to those fields are what gets stored.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of a facet: the facet ids it shows ("facet" items) and values offered
 * beforehand ("predefined" items), besides its other settings.
 */
public class FacetSearchInstanceConfig extends BasicSearchInstanceConfig
{
	private static final long serialVersionUID = 1L;

	/**
	 * A facet value offered beforehand.
	 */
	public static class PredefinedValue implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String value;

		PredefinedValue(String value)
		{
			this.value = value;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}
	}

	private List<String> facetsIds = new ArrayList<>();
	private List<PredefinedValue> predefinedFacetValues = new ArrayList<>();

	public FacetSearchInstanceConfig(String instanceFieldId)
	{
		super(instanceFieldId);
	}

	/**
	 * @return the facet ids themselves, so they can be replaced in place
	 */
	public List<String> getFacetsIds()
	{
		return facetsIds;
	}

	public List<PredefinedValue> getPredefinedFacetValues()
	{
		return predefinedFacetValues;
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		super.toValueData(data, features, origin);
		// Both lists are reset before the loops append to them, so items already in the target are
		// not kept next to the rebuilt ones.
		data.setSubList("facet", null);
		data.setSubList("predefined", null);
		for (String facetId : facetsIds)
		{
			data.addNewItemToList("facet").setValue("id", facetId);
		}
		for (PredefinedValue predefinedValue : predefinedFacetValues)
		{
			data.addNewItemToList("predefined").setValue("value", predefinedValue.getValue());
		}
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		super.fromValueData(data, features, origin);
		// New lists discard whatever an earlier read left, since the loops below only append.
		facetsIds = new ArrayList<>();
		predefinedFacetValues = new ArrayList<>();
		List<ValueData> facets = getValue().getSubList("facet");
		if (facets != null)
		{
			for (ValueData facet : facets)
			{
				// One id is added per "facet" item, in list order.
				facetsIds.add(facet.getValue("id"));
			}
		}
		List<ValueData> predefined = getValue().getSubList("predefined");
		if (predefined != null)
		{
			for (ValueData value : predefined)
			{
				predefinedFacetValues.add(new PredefinedValue(value.getValue("value")));
			}
		}
		// After this, the settings hold neither list. Only the Java fields carry them until
		// toValueData writes them back.
		getValue().setSubList("facet", null);
		getValue().setSubList("predefined", null);
	}
}
