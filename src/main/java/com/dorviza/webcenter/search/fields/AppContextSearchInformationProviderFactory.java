/*
 * Creates one AppContextSearchConfigAPI over the given context in the constructor and returns that
 * same instance on every getSearchConfigAPI call, so all callers share it.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.src.util.AppContext;

/**
 * The search information provider factory of the program: its providers read the configuration
 * through the database of the application context.
 */
public class AppContextSearchInformationProviderFactory extends SearchInformationProviderFactory
{
	private final SearchConfigAPI api;

	public AppContextSearchInformationProviderFactory(AppContext ctx)
	{
		this.api = new AppContextSearchConfigAPI(ctx);
	}

	@Override
	public SearchConfigAPI getSearchConfigAPI()
	{
		return api;
	}
}
