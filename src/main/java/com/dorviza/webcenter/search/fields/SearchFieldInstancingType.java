/*
 * Plain enum; both constants allow many configuration instances and differ only in how much
 * information the field stands for.
 */
package com.dorviza.webcenter.search.fields;

/**
 * Whether a field stands for one piece of information or many, each with its own configuration
 * instances ("field~n").
 */
public enum SearchFieldInstancingType
{
	SINGLE_INFORMATION_MULTI_CONFIGURATION,
	MULTI_INFORMATION_MULTI_CONFIGURATION;
}
