/*
 * Combines a mode of NONE, FIRST or ANY with a smart-nameable value, stored under the keys "mode"
 * and "value". The mode decides whether the value is required: NONE is complete on its own, while
 * FIRST and ANY need a value. Reading falls back to ANY, the same as a new instance.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A criterion that matches a value on the first item of a list, on any item, or none.
 */
public class FirstOrAnySearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * Which items are matched.
	 */
	public enum Modus
	{
		NONE,
		FIRST,
		ANY;
	}

	/**
	 * Defaults to ANY, matching the fallback in fromValueData.
	 */
	private Modus modus = Modus.ANY;
	private SmartnameableString value = new SmartnameableString();

	public FirstOrAnySearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public Modus getModus()
	{
		return modus;
	}

	public SmartnameableString getValue()
	{
		return value;
	}

	@Override
	public boolean isEmpty()
	{
		// NONE needs no value, so it is never empty. For example, FIRST with an empty value gives
		// true, and NONE with an empty value gives false.
		return (modus == Modus.FIRST || modus == Modus.ANY) && value.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		// Checks the value whatever the mode, so a smart name left in the value reports true even
		// under NONE.
		return value.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		data.setValue("mode", modus.name());
		// The value is written in every mode, including NONE, so it survives a round trip through
		// a mode that ignores it.
		value.putIntoValueData(data, "value", features, origin);
	}

	/**
	 * An unknown or missing mode gives ANY.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		try
		{
			// valueOf is case-sensitive and throws IllegalArgumentException for names outside the
			// enum; the catch maps those to ANY.
			modus = Modus.valueOf(data.getValue("mode", "ANY"));
		}
		catch (IllegalArgumentException e)
		{
			modus = Modus.ANY;
		}
		value.getFromValueData(data, "value", features, origin);
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitFirstOrAnySearchCriterion(this, data);
	}

	/**
	 * Factory that creates an empty criterion for a given field id.
	 */
	public final static SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public SearchCriterion make(String fieldid)
		{
			return new FirstOrAnySearchCriterion(fieldid);
		}
	};
}
