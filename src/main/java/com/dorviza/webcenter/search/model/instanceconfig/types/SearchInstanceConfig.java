/*
 * Abstract base for instance configurations. It only hands the instance field id to
 * SearchDataEntry; subclasses supply how settings are stored and read.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;

/**
 * The configuration of one instance ("field~n") of an instanced field.
 */
public abstract class SearchInstanceConfig extends SearchDataEntry
{
	private static final long serialVersionUID = 1L;

	protected SearchInstanceConfig(String instanceFieldId)
	{
		super(instanceFieldId);
	}
}
