/*
 * Holds a text value and a match-mode string for one field, and moves both in and out of
 * ValueData. toValueData writes the text, with its smart-name mark, under "value" and the mode
 * under "mode". fromValueData reads the same keys back, so both methods must keep using the same
 * key names. Emptiness and smart-name checks look only at the text.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A text criterion whose match mode (for example contains, starts with or equals) is chosen by the user.
 */
public class SimpleMultiModeTextSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	private SmartnameableString value = new SmartnameableString();
	/**
	 * This is the starting mode and also the fallback in fromValueData. A criterion that is read
	 * from data without a "mode" key ends up as "contains" too.
	 */
	private String mode = "contains";

	public SimpleMultiModeTextSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public SmartnameableString getValue()
	{
		return value;
	}

	@Override
	public boolean isEmpty()
	{
		// Text made only of white space counts as empty, because isEmptyString trims first. The
		// mode alone never makes the criterion non-empty.
		return value.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		return value.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		value.putIntoValueData(data, "value", features, origin);
		// The mode is always written, even when it is the default, so the stored data states it
		// explicitly.
		data.setValue("mode", mode);
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		value.getFromValueData(data, "value", features, origin);
		mode = data.getValue("mode", "contains");
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitSimpleMultiModeFieldSearchCriterion(this, data);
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
			// Each call returns a new criterion with blank text and mode "contains", which isEmpty
			// reports as empty.
			return new SimpleMultiModeTextSearchCriterion(fieldid);
		}
	};
}
