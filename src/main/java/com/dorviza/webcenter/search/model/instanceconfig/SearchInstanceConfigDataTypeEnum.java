/*
 * Ties each kind of instance configuration to the constructor that builds it, so callers can
 * create a configuration from its kind and an instance field id alone. Several kinds share
 * BasicSearchInstanceConfig, and both saved-search source kinds share
 * SourceSavedSearchInstanceConfig. Such kinds differ only in the constant, not in the class that
 * is made.
 */
package com.dorviza.webcenter.search.model.instanceconfig;

import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;

import java.util.function.Function;

/**
 * The kind of instance configuration a field has.
 */
public enum SearchInstanceConfigDataTypeEnum
{
	BASIC(BasicSearchInstanceConfig::new),
	USER(BasicSearchInstanceConfig::new),
	SMARTNAMEDFIELDIDENTITY(BasicSearchInstanceConfig::new),
	FACET(FacetSearchInstanceConfig::new),
	BLOCK(BlockSearchInstanceConfig::new),
	SOURCE_UPLOAD(BasicSearchInstanceConfig::new),
	SOURCE_SAVEDSEARCH(SourceSavedSearchInstanceConfig::new),
	SOURCE_DROPFROMSAVEDSEARCH(SourceSavedSearchInstanceConfig::new);

	/**
	 * A constructor reference that takes the instance field id; every apply builds a new
	 * configuration.
	 */
	private final Function<String, SearchInstanceConfig> maker;

	private SearchInstanceConfigDataTypeEnum(Function<String, SearchInstanceConfig> maker)
	{
		this.maker = maker;
	}

	/**
	 * @return an empty configuration of this kind for the instance field id
	 */
	public SearchInstanceConfig makeInstanceConfig(String instanceFieldId)
	{
		// Example: FACET.makeInstanceConfig(id) returns a new, empty FacetSearchInstanceConfig for
		// that id.
		return maker.apply(instanceFieldId);
	}
}
