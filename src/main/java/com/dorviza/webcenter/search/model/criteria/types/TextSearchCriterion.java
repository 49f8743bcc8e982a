/*
 * Holds a text value for one field and a flag that tells whether the value was picked from the
 * field's dropdown, and stores both in ValueData. The text goes under "value" with its smart-name
 * mark. The flag goes under "dropdown", as "1", only when it is true. fromValueData sets the flag
 * only for an exact "1", so a write to fresh data followed by a read gives back the same state.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A text criterion: a query on the field, or a value picked from the field's dropdown.
 */
public class TextSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	private SmartnameableString value = new SmartnameableString();
	private boolean dropDown = false;

	public TextSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public SmartnameableString getValue()
	{
		return value;
	}

	/**
	 * Marks the value as picked from the dropdown (an id or name of the dropdown values) rather
	 * than typed.
	 */
	public void setDropDown(boolean dropDown)
	{
		this.dropDown = dropDown;
	}

	public boolean isDropDownValue()
	{
		return dropDown;
	}

	@Override
	public boolean isEmpty()
	{
		// Only the text decides emptiness: a criterion marked as a dropdown value but with blank
		// text still counts as empty.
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
		// For false the key is left out rather than written as "0"; the read in fromValueData
		// treats a missing key as false.
		if (dropDown)
		{
			data.setValue("dropdown", "1");
		}
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		value.getFromValueData(data, "value", features, origin);
		// Anything but the exact string "1", including a missing key, sets the flag to false. A
		// criterion that is read twice therefore keeps no dropdown state from the first read.
		dropDown = "1".equals(data.getValue("dropdown"));
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitTextSearchCriterion(this, data);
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
			// Each call returns a new criterion with blank text and no dropdown mark.
			return new TextSearchCriterion(fieldid);
		}
	};
}
