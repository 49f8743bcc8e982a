/*
 * Three independent boolean switches with getters and setters; none depends on another, and
 * nothing here checks them together.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * Search features switched on for a setup: smart names in criteria, special search characters in
 * texts and scoring of the results. All are off for a new setup.
 */
public class SearchFieldFeaturesInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The defaults come from the field declarations; a deserialized object keeps its stored values
	 * instead, since Java serialization skips these initializers.
	 */
	private boolean useSmartNames = false;
	private boolean useSpecialSearchCharacters = false;
	private boolean useScoring = false;

	public boolean getUseSmartNames()
	{
		return useSmartNames;
	}

	public void setUseSmartNames(boolean useSmartNames)
	{
		this.useSmartNames = useSmartNames;
	}

	public boolean getUseSpecialSearchCharacters()
	{
		return useSpecialSearchCharacters;
	}

	public void setUseSpecialSearchCharacters(boolean useSpecialSearchCharacters)
	{
		this.useSpecialSearchCharacters = useSpecialSearchCharacters;
	}

	public boolean getUseScoring()
	{
		return useScoring;
	}

	public void setUseScoring(boolean useScoring)
	{
		this.useScoring = useScoring;
	}
}
