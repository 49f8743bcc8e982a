/*
 * Keeps the state of a numeric criterion: a mode, plus four smart-nameable values, namely an
 * equals value with its tolerance and the two range bounds. The mode decides which pair counts for
 * emptiness and which pair is written to value data, while all four are read back; subclasses only
 * add the number kind and the visitor call.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.SearchConstants;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A criterion on a number: equal to a value (within a tolerance), or within a range whose bounds
 * are each optional.
 */
public abstract class AbstractNumericSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * How the number is matched.
	 */
	public enum ModeEnum
	{
		EQUALS,
		RANGE;
	}

	private ModeEnum searchMode = ModeEnum.EQUALS;
	/**
	 * The four values are created here and never replaced, so the getters hand out the live
	 * objects, and reading fills them in place.
	 */
	private SmartnameableString equalsValue = new SmartnameableString();
	private SmartnameableString equalsTolerance = new SmartnameableString();
	private SmartnameableString rangeLessThanVal = new SmartnameableString();
	private SmartnameableString rangeGreaterThanVal = new SmartnameableString();

	protected AbstractNumericSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public ModeEnum getSearchMode()
	{
		return searchMode;
	}

	public SmartnameableString getEqualsValue()
	{
		return equalsValue;
	}

	public SmartnameableString getEqualsTolerance()
	{
		return equalsTolerance;
	}

	public SmartnameableString getRangeLessThanVal()
	{
		return rangeLessThanVal;
	}

	public SmartnameableString getRangeGreaterThanVal()
	{
		return rangeGreaterThanVal;
	}

	@Override
	public boolean isEmpty()
	{
		// In EQUALS mode only the value counts; a tolerance alone still leaves the criterion
		// empty.
		if (searchMode == ModeEnum.EQUALS)
		{
			return equalsValue.isEmptyString();
		}
		// A range counts as set when either bound is; for example, only a greater-than bound of 10
		// is not empty.
		return rangeLessThanVal.isEmptyString() && rangeGreaterThanVal.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		// Checks all four values whatever the mode, so a smart name left in the inactive pair
		// still counts.
		return equalsValue.hasSmartname() || equalsTolerance.hasSmartname() || rangeLessThanVal.hasSmartname() || rangeGreaterThanVal.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		data.setValue("mode", searchMode.name());
		// Only the active pair is written, so the other pair is not carried into stored data.
		if (searchMode == ModeEnum.EQUALS)
		{
			equalsValue.putIntoValueData(data, SearchConstants.SEARCH_EQUALS_VALUE_STRING, features, origin);
			equalsTolerance.putIntoValueData(data, SearchConstants.SEARCH_TOLERANCE_STRING, features, origin);
		}
		else
		{
			rangeLessThanVal.putIntoValueData(data, SearchConstants.SEARCH_LESS_VALUE_STRING, features, origin);
			rangeGreaterThanVal.putIntoValueData(data, SearchConstants.SEARCH_GREATER_VALUE_STRING, features, origin);
		}
	}

	/**
	 * An unknown or missing mode gives EQUALS.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// Only the exact text "RANGE" selects range mode; "range" or a missing mode gives EQUALS.
		searchMode = "RANGE".equals(data.getValue("mode")) ? ModeEnum.RANGE : ModeEnum.EQUALS;
		equalsValue.getFromValueData(data, SearchConstants.SEARCH_EQUALS_VALUE_STRING, features, origin);
		equalsTolerance.getFromValueData(data, SearchConstants.SEARCH_TOLERANCE_STRING, features, origin);
		rangeLessThanVal.getFromValueData(data, SearchConstants.SEARCH_LESS_VALUE_STRING, features, origin);
		rangeGreaterThanVal.getFromValueData(data, SearchConstants.SEARCH_GREATER_VALUE_STRING, features, origin);
	}
}
