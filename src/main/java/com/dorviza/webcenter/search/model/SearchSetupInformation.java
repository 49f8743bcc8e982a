/*
 * Holds the full configuration of one search as a serializable bundle: the search type text, an
 * optional saved-search source and resolving source, and a set of sub-configurations such as
 * columns, design panel items, labels, sorting, criteria, features, layout, dashboard, instanced
 * fields and conditional formatting. The constructor creates every sub-configuration up front, and
 * there are no setters for them. Callers therefore fill in the live objects returned by the
 * getters rather than replacing them. Item sources are the exception: they are created lazily, one
 * per (context, type) pair, by getItemSources. The add methods are shortcuts that delegate to the
 * display-column and sorting collections.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.fields.SearchFieldItemSourceContext;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceType;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchSetupInformation implements Serializable
{
	/**
	 * Must stay fixed, because changing it makes previously serialized instances fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = -8149660129385848111L;

	private String searchType;
	
	/**
	 * Stays null until setSourceSavedSearch is called, so getSourceSavedSearch may return null.
	 */
	private Triplet<String, Short, String> sourceSavedSearch = null;
	private SearchFieldFeaturesInfo features;
	private SearchDisplayColumns displayColumns;
	/**
	 * Keyed by a (context, type) pair and filled only by getItemSources. A lookup with a freshly
	 * built Pair finds an existing entry only if Pair compares its two members by value.
	 */
	private Map<Pair<SearchFieldItemSourceContext, SearchFieldItemSourceType>, SearchItemSources> itemSources;
	
	private SearchDesignPanelItems designPanelItems;
	private SearchLabelItems labelItems;
	private SearchSortingCriteria sortingCriteria;
	private SearchCriteriaList criteria;
	private SearchLayoutOptions layoutOptions;
	private SearchDashboardConfiguration dashboardConfiguration;
	private SearchInstancedFieldConfiguration instancedFieldConfiguration;
	private SearchConditionalFormattingConfiguration conditionalFormattingConfiguration;
	
	/**
	 * Stays null until setResolvingSource is called, so callers of getResolvingSource must handle
	 * null.
	 */
	private SmartNameResolvingSourceSetup resolvingSourceSetup = null;
	
	public SearchSetupInformation (String searchTypeDescription)
	{
		searchType = searchTypeDescription;
		
		displayColumns = new SearchDisplayColumns();		
		designPanelItems = new SearchDesignPanelItems();
		labelItems = new SearchLabelItems();
		
		sortingCriteria = new SearchSortingCriteria();
		criteria = new SearchCriteriaList();
		features  = new SearchFieldFeaturesInfo();
		layoutOptions = new SearchLayoutOptions();
		dashboardConfiguration = new SearchDashboardConfiguration();
		instancedFieldConfiguration = new SearchInstancedFieldConfiguration();
		conditionalFormattingConfiguration = new SearchConditionalFormattingConfiguration();
		
		// Starts empty, and entries appear on first lookup.
		itemSources = new HashMap<>();
	}

	public String getSearchType()
	{
		return searchType;
	}
	
	public SearchDisplayColumns getDisplayColumns()
	{		
		return displayColumns;
	}
	
	
	
	/**
	 * Get-or-create lookup. The first call for (c, t) stores a new empty SearchItemSources and
	 * returns it. Later calls with an equal pair return that same instance, so changes made
	 * through it persist in this object.
	 */
	public SearchItemSources getItemSources(SearchFieldItemSourceContext context, SearchFieldItemSourceType type)
	{
		Pair<SearchFieldItemSourceContext, SearchFieldItemSourceType> key = new Pair<SearchFieldItemSourceContext, SearchFieldItemSourceType>(context, type);
		
		if (!itemSources.containsKey(key))
			itemSources.put(key, new SearchItemSources());
		
		return itemSources.get(key);
	}

	public SearchDesignPanelItems getDesignPanelItems()
	{		
		return designPanelItems;
	}

	public SearchLabelItems getLabelItems()
	{		
		return labelItems;
	}

	public SearchSortingCriteria getSortingCriteria()
	{
		return sortingCriteria;
	}

	public SearchCriteriaList getCriteriaList()
	{
		return criteria;
	}

	public SearchFieldFeaturesInfo getFeatures()
	{
		return features;
	}
	
	public SearchLayoutOptions getLayoutOptions()
	{
		return layoutOptions;
	}
	
	public SearchDashboardConfiguration getDashboardConfiguration()
	{
		return dashboardConfiguration;
	}
	
	public SearchInstancedFieldConfiguration getInstancedFieldConfiguration()
	{
		return instancedFieldConfiguration;
	}
	
	public SearchConditionalFormattingConfiguration getConditionalFormattingConfiguration()
	{
		return conditionalFormattingConfiguration;
	}
	
	/**
	 * Columns added through this overload are always marked non-editable (Boolean.FALSE).
	 */
	public void addDisplayColumn (String fieldid)
	{
		getDisplayColumns().addByFieldId(fieldid, Boolean.FALSE);
	}

	public void addDisplayColumn (String fieldid, Boolean editable)
	{
		getDisplayColumns().addByFieldId(fieldid, editable);
	}

	public void addSorting (String fieldid)
	{
		getSortingCriteria().addByFieldId(fieldid);
	}
	
	public SmartNameResolvingSourceSetup getResolvingSource()
	{
		return resolvingSourceSetup;
	}
	
	public void setResolvingSource(SmartNameResolvingSourceSetup resolvingSourceSetup)
	{
		this.resolvingSourceSetup = resolvingSourceSetup;
	}

	public void setSourceSavedSearch(Triplet<String, Short, String> sourceSavedSearch)
	{
		this.sourceSavedSearch = sourceSavedSearch;
	}
	
	public Triplet<String, Short, String> getSourceSavedSearch()
	{
		return sourceSavedSearch;
	}
}
