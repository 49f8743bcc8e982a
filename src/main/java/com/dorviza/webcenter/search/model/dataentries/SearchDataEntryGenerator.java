/*
 * Creates an empty data entry of one kind for a field id. Being Serializable lets objects that
 * hold a generator be serialized as well.
 */
package com.dorviza.webcenter.search.model.dataentries;

import java.io.Serializable;

/**
 * Makes an empty data entry (criterion, condition, ...) of one kind for a field id.
 */
public interface SearchDataEntryGenerator<T extends SearchDataEntry> extends Serializable
{
	T make(String fieldid);
}
