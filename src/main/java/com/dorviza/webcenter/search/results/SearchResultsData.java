package com.dorviza.webcenter.search.results;

import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.search.SearchResults;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores Search Results as RFDataRow objects (row wise data).
 */
public class SearchResultsData implements Serializable {


	/** enum to distinguish success and failure of an SDK call. */
	public enum SDKReturnType {OK, ERROR};

	private static final long serialVersionUID = -8666598662529166001L;
	/** Map of RF Data rows. Key is the rowID, Value contains the actual RFDataRow */
	private Map<String, RFDataRow> rowDisplayInformationList = new HashMap<>();
	/**
	 * Starts as an empty SearchResults, so getSearchResults returns null only after
	 * setSearchResults(null).
	 */
	private SearchResults searchResults = new SearchResults();
	private Map<String, List<SearchFieldDropdownEntry>> valueListData=new HashMap<>();
	private SearchResultsAdditionalFieldData additionalFieldData = new SearchResultsAdditionalFieldData();

	/**
	 * Contains an Triplet with:
	 * 		- a result state to determine the SDK call has been successfull
	 * 		- the XML	 
	 * 		- a list of pairs for parameters and parameter values
	 */
	private Triplet<SDKReturnType,String,List<Pair<String, String>>> sdkSearchData = null;

	public SearchResultsData() {}

	/** Sets the SearchResults object.
	 * @param searchResults searchResults object,
	 *
	 */
	public void setSearchResults(SearchResults searchResults) {
		this.searchResults = searchResults;
	}

	/** Gets the SearchResults object.
	 * @return searchResults searchResults object
	 */
	public SearchResults getSearchResults() {
		return searchResults;
	}
	
	/**
	 * Stores the valuelist data object.
	 * The object contains a key and the valuelist entries are stored under the key name.
	 * @param valueListData Object
	 */
	public void setValueListData(Map<String,List<SearchFieldDropdownEntry>> valueListData) {
		// The caller's map is stored as is. It starts as an empty map, so getValueListData returns
		// null only after null is passed here.
		this.valueListData=valueListData;
	}
	
	/**
	 * Gets the valuelist data stored in the internal valueListData Object.
	 * @return object containing the fields data for a valuelist field, null if non is stored.
	 */
	public Map<String,List<SearchFieldDropdownEntry>> getValueListData() {
		return this.valueListData;
	}

	/** Gets the rowDisplayInformationList
	 * @return rowDisplayInformationList,
	 *
	 */
	public Map<String, RFDataRow> getRowDisplayInformationList() {
		// Returns the live map. Rows put into it are the ones resolve walks.
		return rowDisplayInformationList;
	}
	
	/**
	 * Gets the {@link SearchResultsAdditionalFieldData}.
	 * @return {@link SearchResultsAdditionalFieldData}
	 */
	public SearchResultsAdditionalFieldData getAdditionalFieldData() {
		return this.additionalFieldData;
	}
	
	/**
	 * Gets the additional field data object directly as a map.
	 * @return {@link Map}&lt;String, ValueData&gt;
	 */
	public Map<String, ValueData> getAdditionalFieldDataMap() {
		return this.additionalFieldData.getAdditionalFieldDataMap();
	}
	
	/**
	 * Stores the search XML blob and a list of name value pairs.
	 * @param sdkSearchData Triplet of SDK result state, XML and configuration name-value pairs 
	 */
	public void setSdkSearchResultsXmlBlob(Triplet<SDKReturnType,String,List<Pair<String, String>>> sdkSearchData) {
		this.sdkSearchData = sdkSearchData;
	}
	
	/**
	 * Gets the sdkSearchData Triplet
	 * @return SDK call result state, XML and configuration name-value pairs.
	 */
	public Triplet<SDKReturnType,String,List<Pair<String, String>>> getSdkSearchResultsXmlBlob() {
		// Stays null until setSdkSearchResultsXmlBlob has been called.
		return this.sdkSearchData;
	}
	
	/**
	 * Resolves placeholders in the search results.
	 * @param functionValueClass target class to normalize
	 * @param resolver resolver to use for normalization
	 * @param <T> target class to normalize
	 */
	public <T extends FunctionValue> void resolve(Class<T> functionValueClass, ValueData.FunctionValueResolver<T> resolver){
		// Resolves every cell's values, then that cell's metadata, then every additional field
		// value. Empty maps do nothing. Each resolve call returns nothing, so any change happens
		// inside the ValueData objects themselves.
		for (Map.Entry<String, RFDataRow> row : getRowDisplayInformationList().entrySet()){
			for (Map.Entry<String, RFDataCell> cell : row.getValue().getDataCells().entrySet()){
				for (ValueData value : cell.getValue().getValues()){
					value.resolve(functionValueClass, resolver);
				}
				cell.getValue().getMetaData().resolve(functionValueClass,resolver);
			}
		}
		// Additional field values are not part of any row, so they need a separate pass after the
		// rows.
		for (Map.Entry<String, ValueData> entry : getAdditionalFieldDataMap().entrySet()){
			entry.getValue().resolve(functionValueClass,resolver);
		}
	}
}
