package com.dorviza.webcenter.search.results;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores additional field data for the search results.
 */
public class SearchResultsAdditionalFieldData implements Serializable{

	private static final long serialVersionUID = -8666598662529166001L;

	/** Map of additional field data.
	 * The key of the Map is the id of the field. The additionalData is inside a ValueData object.
	 * */
	private Map<String, ValueData> additionalFieldData = new HashMap<>();
	
	/**
	 * Gets directly the additional field data object as a map.
	 * @return {@link Map}&lt;String, ValueData&gt;
	 */
	public Map<String, ValueData> getAdditionalFieldDataMap() {
		// Returns the live map rather than a copy, so entries a caller adds here are stored in
		// this object and are later resolved by SearchResultsData.resolve.
		return additionalFieldData;
	}
}
