/*
 * Keeps a criterion's settings as an opaque ValueData instead of typed fields. fromValueData
 * stores a deep copy of what it reads, and toValueData copies that back into the caller's data.
 * Subclasses still have to implement visit.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;

/**
 * Base of the criteria whose settings are only handed on to the searcher: they keep their value
 * data as it was read.
 */
abstract class ValueDataSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	private ValueData value = new ValueData();

	ValueDataSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	@Override
	public boolean isEmpty()
	{
		// The data is empty only when it has neither simple values nor lists. A single key with a
		// blank value already makes it non-empty.
		return value.getValueKeys().isEmpty() && value.getSubListKeys().isEmpty();
	}

	@Override
	public boolean containsSmartName()
	{
		// The raw data is never inspected for smart-name marks, so this is always false.
		return false;
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// This merges into the target, replacing values and lists of the same keys. Keys in the
		// target that this criterion lacks are left as they are.
		ValueDataUtils.copyInto(value, data);
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// The clone is deep, so later changes to the caller's data do not reach this criterion.
		value = ValueDataUtils.clone(data);
	}
}
