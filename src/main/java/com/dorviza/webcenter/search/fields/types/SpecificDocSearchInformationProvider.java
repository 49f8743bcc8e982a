/*
 * Builds a document search whose index ids come from the document types of the base page, with the
 * inherited document and project fields.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFields;

import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

/**
 * Document search limited to the document types of its base page (design, manufacturing,
 * graphic, ...), with the fields of the document search.
 */
public class SpecificDocSearchInformationProvider extends AllDocSearchInformationProvider
{
	public SpecificDocSearchInformationProvider(String typeID, String basePageNameID, String title)
	{
		super(typeID, basePageNameID, title);
	}

	@Override
	public void init(SearchConfigAPI configApi)
	{
		// Kept in the inherited field so getConfigApi returns it once init has run.
		this.configApi = configApi;
		searcherConfigMap = new HashMap<String, String>();
		// Joins the base page's doc type ids with ";": ids A and B give "A;B", and no ids give an
		// empty string.
		searcherConfigMap.put("searcherprop_indexids", Arrays.asList(configApi.getDocTypeIdsFromBasePageName(getBasePageName())).stream().collect(Collectors.joining(";")));
		searcherConfigMap.put("searcherprop_extendedindexids", "00000_0000000001");
		fields = new SearchFields();
		// Document fields are added before project fields, which sets their order in the
		// SearchFields.
		addDocumentSearchDocumentFields(fields, configApi);
		addDocumentSearchProjectFields(fields, configApi);
	}
}
