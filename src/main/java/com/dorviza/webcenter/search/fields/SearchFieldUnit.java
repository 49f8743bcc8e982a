/*
 * Immutable holder of three unit keys chosen at construction; UseLocation names which of the three
 * a value is shown in.
 */
package com.dorviza.webcenter.search.fields;

import java.io.Serializable;

/**
 * Unit keys of a numeric field: the stored unit, and the unit shown to users of metric or
 * imperial units.
 */
public class SearchFieldUnit implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Which unit a value is shown in.
	 */
	public enum UseLocation
	{
		UNIT_STORED,
		UNIT_USER_METRIC,
		UNIT_USER_IMPERIAL;
	}

	/**
	 * The keys are stored as passed, with no check that they are set or that they differ.
	 */
	private final String storedUnitKey;
	private final String metricUnitKey;
	private final String imperialUnitKey;

	public SearchFieldUnit(String storedUnitKey, String metricUnitKey, String imperialUnitKey)
	{
		this.storedUnitKey = storedUnitKey;
		this.metricUnitKey = metricUnitKey;
		this.imperialUnitKey = imperialUnitKey;
	}

}
