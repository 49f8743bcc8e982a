/*
 * Holds the identity of a fixed-page provider and returns the config API, fields and searcher map
 * that a subclass's init stores in the protected fields; until init runs those getters return
 * null. It always reports a database searcher and an empty default facet, hands keyword adaptation
 * to CommonSearchFieldGroupUtil, and builds its default search around getExtraInfoFieldId.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearcherTypeEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.model.SearchSetupInformation;

import java.util.Map;

/**
 * Base of the providers of the fixed (administration) pages, which search a database table named
 * in the searcher configuration ("searcherprop_tablename"). Subclasses build configAPI, fields and
 * searcherConfigMap in init.
 */
public abstract class FixedPageSearchInformationProvider implements SearchInformationProvider
{
	private final String typeID;
	/**
	 * basePageName is protected, unlike typeID and title, so subclasses can read it directly.
	 */
	protected final String basePageName;
	private final String title;

	protected SearchConfigAPI configAPI;
	protected SearchFields fields;
	protected Map<String, String> searcherConfigMap;

	public FixedPageSearchInformationProvider(String typeID, String basePageName, String title)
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

	/**
	 * Fixed pages have no facets selected on default.
	 */
	@Override
	public String getDefaultSelectedFacetId()
	{
		return "";
	}

	@Override
	public SearcherTypeEnum getSearcherType()
	{
		return SearcherTypeEnum.DATABASE;
	}

	@Override
	public Map<String, String> getSearcherConfig()
	{
		return searcherConfigMap;
	}

	/**
	 * Shows and sorts on the extra info field (the name of the item).
	 */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean fullDefault)
	{
		// The setup is keyed by this provider's type id, so it belongs to this search type.
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		String nameFieldId = getExtraInfoFieldId();
		// When getExtraInfoFieldId gives null, the default setup has no display columns and no
		// sorting.
		if (nameFieldId != null)
		{
			// The same field is both the first display column and the first sorting criterion.
			setup.addDisplayColumn(nameFieldId);
			setup.addSorting(nameFieldId);
		}
		return setup;
	}

	@Override
	public void adaptAsKeywordSearch(SearchSetupInformation newSearch, String keyWord)
	{
		CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(newSearch, keyWord);
	}

	@Override
	public SearchConfigAPI getConfigApi()
	{
		return configAPI;
	}
}
