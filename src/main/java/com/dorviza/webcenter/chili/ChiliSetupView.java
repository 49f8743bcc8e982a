/*
 * Pairs the server configuration with one environment in a plain mutable holder. Either part stays
 * null until it is set, and CHILIBean sends no credentials when the environment is null.
 */
package com.dorviza.webcenter.chili;

/**
 * The online editor settings shown together: the configuration from the profile defaults and one
 * environment.
 */
public class ChiliSetupView
{
	private ChiliConfig config;
	private ChiliSetup environment;

	public ChiliConfig getConfig()
	{
		return config;
	}

	public void setConfig(ChiliConfig config)
	{
		this.config = config;
	}

	public ChiliSetup getEnvironment()
	{
		return environment;
	}

	public void setEnvironment(ChiliSetup environment)
	{
		this.environment = environment;
	}
}
