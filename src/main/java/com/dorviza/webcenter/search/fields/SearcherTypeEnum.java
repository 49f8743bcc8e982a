/*
 * FixedPageSearchInformationProvider reports DATABASE; SearchInformationProviderOnSearchIndex
 * reports INDEX.
 */
package com.dorviza.webcenter.search.fields;

/**
 * Kind of searcher a provider needs: the search index or a database table of a fixed page.
 */
public enum SearcherTypeEnum
{
	INDEX,
	DATABASE;
}
