/*
 * Stores an instance configuration as one ValueData and moves it to and from the caller's data by
 * deep copy. Subclasses read or change particular keys through getValue, which returns the stored
 * object itself.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;

/**
 * An instance configuration whose settings are kept as value data.
 */
public class BasicSearchInstanceConfig extends SearchInstanceConfig
{
	private static final long serialVersionUID = 1L;

	private ValueData value = new ValueData();

	public BasicSearchInstanceConfig(String instanceFieldId)
	{
		super(instanceFieldId);
	}

	/**
	 * @return the settings themselves, so changes to them change this configuration
	 */
	public ValueData getValue()
	{
		return value;
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// This merges into the target, replacing values and lists of the same names; other keys
		// already in the target stay.
		ValueDataUtils.copyInto(value, data);
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// The whole object is replaced by a deep copy, so later changes to the caller's data do
		// not affect this configuration. The block and facet subclasses call this first and then
		// adjust the copy.
		value = ValueDataUtils.clone(data);
	}
}
