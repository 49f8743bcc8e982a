/*
 * Pairs the setup information that smart names were resolved in with a map from each smart name to
 * the list of values it got; both are stored as passed in and this class never changes them.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The setup whose smart names were resolved to make a setup, with the values each smart name got.
 */
public class SmartNameResolvingSourceSetup implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SearchSetupInformation setup;
	private final Map<String, List<String>> resolvedSmartNames;

	public SmartNameResolvingSourceSetup(SearchSetupInformation setup, Map<String, List<String>> resolvedSmartNames)
	{
		this.setup = setup;
		this.resolvedSmartNames = resolvedSmartNames;
	}

	public SearchSetupInformation getSetup()
	{
		return setup;
	}

	public Map<String, List<String>> getResolvedSmartNames()
	{
		return resolvedSmartNames;
	}
}
