/*
 * Adds to the basic configuration one accessor for the saved-search name, which is kept under
 * "savedsearch".
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

/**
 * A source of items that are the results of a saved search, named by "savedsearch".
 */
public class SourceSavedSearchInstanceConfig extends BasicSearchInstanceConfig
{
	private static final long serialVersionUID = 1L;

	public SourceSavedSearchInstanceConfig(String instanceFieldId)
	{
		super(instanceFieldId);
	}

	public String getSavedSearchName()
	{
		// This reads the stored settings, so it reflects the last fromValueData or any direct
		// change made through getValue.
		return getValue().getValue("savedsearch");
	}
}
