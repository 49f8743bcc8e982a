/*
 * Plain enum; SearchFieldDropdownConfig treats an empty scope list as all four.
 */
package com.dorviza.webcenter.search.fields;

/**
 * Places where a dropdown entry is offered: filters, facets, conditional formatting rules and
 * inline editing.
 */
public enum SearchFieldDropdownEntryScope
{
	FILTER,
	FACET,
	RULE,
	EDIT;
}
