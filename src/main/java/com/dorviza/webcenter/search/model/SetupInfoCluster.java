/*
 * Pairs a fixed setup with a mutable map of child setups, returned live so callers add children in
 * place.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A setup with the child setups it uses (for example in drilldowns), each under its key.
 */
public class SetupInfoCluster implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SearchSetupInformation setup;
	/**
	 * LinkedHashMap keeps children in insertion order; putting a key again replaces its setup.
	 */
	private final Map<String, SearchSetupInformation> childSetups = new LinkedHashMap<String, SearchSetupInformation>();

	public SetupInfoCluster(SearchSetupInformation setup)
	{
		this.setup = setup;
	}

	public SearchSetupInformation getSetup()
	{
		return setup;
	}

	public Map<String, SearchSetupInformation> getChildSetups()
	{
		return childSetups;
	}
}
