/*
 * Plain enum passed to SearchFieldGroup.lookupPublicFieldIdByFieldId as its lookupType.
 */
package com.dorviza.webcenter.search.fields;

/**
 * Form of a public field id asked for by a reverse lookup: by the name of the item, by its id,
 * or the form used in the documentation.
 */
public enum SearchPublicFieldIdReverseLookupTypeEnum
{
	NAME,
	ID,
	DOCS;
}
