/*
 * Records, for each dependency of a search, the item's name and additional data to check on
 * import. Each dependency is keyed by a pair of reference type and id. add fills the map, getKeys
 * lists the dependencies in the order they were first added, and lookup fetches one entry.
 */
package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * What an exported search needs of the system it is imported on: per dependency (type and id on
 * the exporting system) the name of the item and additional data to check (such as the unit of
 * an attribute).
 */
public class SearchTypeCheckInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The name and additional data of one dependency.
	 */
	public static class Item implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String name;
		/**
		 * The additional data is held as passed in, without a copy, so later changes by the caller
		 * show through.
		 */
		private final ValueData additionalInfo;

		Item(String name, ValueData additionalInfo)
		{
			this.name = name;
			this.additionalInfo = additionalInfo;
		}

		public String getName()
		{
			return name;
		}

		public ValueData getAdditionalInfo()
		{
			return additionalInfo;
		}
	}

	private final Map<Pair<SearchFieldDatabaseReference, String>, Item> items = new LinkedHashMap<>();

	public void add(Pair<SearchFieldDatabaseReference, String> dependency, String name, ValueData additionalInfo)
	{
		// Adding an equal pair again replaces its item but keeps the pair's original position in
		// the order.
		items.put(dependency, new Item(name, additionalInfo));
	}

	public Set<Pair<SearchFieldDatabaseReference, String>> getKeys()
	{
		// This is the map's own key set, not a copy; removing a key from it removes that entry.
		return items.keySet();
	}

	/**
	 * @return the item of the dependency, or null
	 */
	public Item lookup(Pair<SearchFieldDatabaseReference, String> dependency)
	{
		return items.get(dependency);
	}
}
