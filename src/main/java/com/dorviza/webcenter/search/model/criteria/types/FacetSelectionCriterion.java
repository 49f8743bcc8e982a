/*
 * Holds a facet selection as an insertion-ordered map from facet id to a FacetSelection. Each
 * FacetSelection lists the facet's field ids, its operator and its selected entries, and each
 * entry maps field ids to values and is flagged as excluded or not. toValueData and fromValueData
 * convert this nested structure to and from nested ValueData lists. The helper list treats a
 * missing sub-list as empty, so reading tolerates absent levels. The criterion counts as empty
 * until at least one facet has an entry.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The values selected in the facets of a search, per faceted field (facet id).
 */
public class FacetSelectionCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * One selected value: the value per facet id, and whether it is excluded rather than required.
	 */
	public static class FacetSelectionEntry implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Kept by reference, not copied, so later changes the caller makes to the map show up in
		 * this entry.
		 */
		private final Map<String, String> values;
		/**
		 * Written as "excluded"="1" only when true; on reading, any other or missing value gives
		 * false.
		 */
		private final boolean excluded;

		public FacetSelectionEntry(Map<String, String> values, boolean excluded)
		{
			this.values = values;
			this.excluded = excluded;
		}

		public String getEntryValueByFieldID(String facetId)
		{
			return values.get(facetId);
		}
	}

	/**
	 * The selection in one facet: its facet ids, the operator ("AND" or "OR") combining the
	 * entries, and the entries.
	 */
	public static class FacetSelection implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final List<String> fieldIds;
		/**
		 * Stored as a plain string; fromValueData falls back to "OR" when the key is absent.
		 */
		private final String operator;
		private final List<FacetSelectionEntry> selection;

		public FacetSelection(List<String> fieldIds, String operator, List<FacetSelectionEntry> selection)
		{
			this.fieldIds = fieldIds;
			this.operator = operator;
			this.selection = selection;
		}

		public String getOperator()
		{
			return operator;
		}

		public List<FacetSelectionEntry> getSelection()
		{
			return selection;
		}
	}

	/**
	 * A LinkedHashMap keeps facets in insertion order, and toValueData writes the facet items in
	 * that order.
	 */
	private Map<String, FacetSelection> selectionMap = new LinkedHashMap<>();

	public FacetSelectionCriterion(String fieldId)
	{
		super(fieldId);
	}

	/**
	 * Returns the key set of a copy, so callers can change the returned set without touching this
	 * criterion's selection.
	 */
	public Set<String> getFacetedFieldIDs()
	{
		return new LinkedHashMap<>(selectionMap).keySet();
	}

	public FacetSelection getSelectionForFacet(String facetId)
	{
		return selectionMap.get(facetId);
	}

	/**
	 * Stores the caller's map as is, without copying. It must not be null, because isEmpty and
	 * toValueData iterate it directly, and an unordered map makes the written facet order follow
	 * that map.
	 */
	public void setSelection(Map<String, FacetSelection> selectionMap)
	{
		this.selectionMap = selectionMap;
	}

	@Override
	public boolean isEmpty()
	{
		// A facet with no entries does not count. An empty map, or a map whose facets all have
		// empty entry lists, is still empty.
		for (FacetSelection selection : selectionMap.values())
		{
			if (!selection.getSelection().isEmpty())
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean containsSmartName()
	{
		return false;
	}

	/**
	 * Writes one "facet" item per facet, with its "id", "operator", one "field" item per facet id
	 * and one "entry" item per entry, which holds one "value" item per facet id.
	 */
	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		for (Map.Entry<String, FacetSelection> facet : selectionMap.entrySet())
		{
			ValueData facetData = data.addNewItemToList("facet");
			facetData.setValue("id", facet.getKey());
			facetData.setValue("operator", facet.getValue().operator);
			for (String fieldId : facet.getValue().fieldIds)
			{
				facetData.addNewItemToList("field").setValue("id", fieldId);
			}
			for (FacetSelectionEntry entry : facet.getValue().selection)
			{
				ValueData entryData = facetData.addNewItemToList("entry");
				// Only a true flag is written; fromValueData reads a missing flag as not excluded.
				if (entry.excluded)
				{
					entryData.setValue("excluded", "1");
				}
				for (Map.Entry<String, String> value : entry.values.entrySet())
				{
					ValueData valueData = entryData.addNewItemToList("value");
					valueData.setValue("id", value.getKey());
					valueData.setValue("value", value.getValue());
				}
			}
		}
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// Starts from a new map, so facets from an earlier state are dropped rather than merged.
		selectionMap = new LinkedHashMap<>();
		for (ValueData facetData : list(data, "facet"))
		{
			List<String> fieldIds = new ArrayList<>();
			for (ValueData fieldData : list(facetData, "field"))
			{
				fieldIds.add(fieldData.getValue("id"));
			}
			List<FacetSelectionEntry> entries = new ArrayList<>();
			for (ValueData entryData : list(facetData, "entry"))
			{
				Map<String, String> values = new LinkedHashMap<>();
				for (ValueData valueData : list(entryData, "value"))
				{
					// A value id repeated within one entry keeps the last value, at the position
					// of its first occurrence.
					values.put(valueData.getValue("id"), valueData.getValue("value"));
				}
				entries.add(new FacetSelectionEntry(values, "1".equals(entryData.getValue("excluded"))));
			}
			// A repeated facet id overwrites the earlier facet's selection under that key.
			selectionMap.put(facetData.getValue("id"), new FacetSelection(fieldIds, facetData.getValue("operator", "OR"), entries));
		}
	}

	/**
	 * Replaces a null result from getSubList with an empty list, so a missing level simply makes
	 * the loops above skip it.
	 */
	private static List<ValueData> list(ValueData data, String key)
	{
		List<ValueData> items = data.getSubList(key);
		return items == null ? new ArrayList<ValueData>() : items;
	}

	/**
	 * Dispatches to visitFacetSearchCriterion; the callback name does not follow the class name.
	 */
	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitFacetSearchCriterion(this, data);
	}

	/**
	 * Factory that creates an empty criterion for a given field id.
	 */
	public final static SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public SearchCriterion make(String fieldid)
		{
			return new FacetSelectionCriterion(fieldid);
		}
	};
}
