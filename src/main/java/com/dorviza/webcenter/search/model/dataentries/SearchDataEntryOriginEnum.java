/*
 * Tells converters whether ValueData comes from the frontend or from storage.
 */
package com.dorviza.webcenter.search.model.dataentries;

public enum SearchDataEntryOriginEnum {

	FRONTEND,
	STORAGE
}
