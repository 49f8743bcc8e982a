/*
 * Stores the type id, base page name and title given at construction and returns the configApi,
 * fields and searcher map that a subclass's init sets; before init those getters return null. It
 * always reports INDEX as the searcher type.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearcherTypeEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;

import java.util.Map;

/**
 * Base of the providers whose searches run on the search index (projects, documents, tasks,
 * pages, discussions). Subclasses build configApi, fields and searcherConfigMap in init.
 */
public abstract class SearchInformationProviderOnSearchIndex implements SearchInformationProvider
{
	private final String typeID;
	private final String basePageName;
	private final String title;

	/**
	 * Spelled configApi here, unlike configAPI in the fixed-page base, so subclasses must use this
	 * spelling.
	 */
	protected SearchConfigAPI configApi;
	protected SearchFields fields;
	protected Map<String, String> searcherConfigMap;

	public SearchInformationProviderOnSearchIndex(String typeID, String basePageName, String title)
	{
		this.typeID = typeID;
		this.basePageName = basePageName;
		this.title = title;
	}

	@Override
	public String getTypeID()
	{
		return typeID;
	}

	@Override
	public String getBasePageName()
	{
		return basePageName;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public SearchFields getFields()
	{
		return fields;
	}

	@Override
	public SearcherTypeEnum getSearcherType()
	{
		return SearcherTypeEnum.INDEX;
	}

	@Override
	public Map<String, String> getSearcherConfig()
	{
		return searcherConfigMap;
	}

	@Override
	public SearchConfigAPI getConfigApi()
	{
		return configApi;
	}
}
