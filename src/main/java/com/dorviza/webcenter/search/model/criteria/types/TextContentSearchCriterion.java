/*
 * Holds the text of a content criterion and a flag for fuzzy-sentence mode, and stores them in
 * ValueData under "value" and "mode". The flag is written only when it is on, as "mode" =
 * "fuzzysentence". It is read back by an exact string comparison, so any other mode, or none,
 * reads as query mode. Emptiness and smart-name checks come from the text alone.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A criterion on the text content of a document, as a query or (in fuzzy sentence mode) as plain text that is matched approximately.
 */
public class TextContentSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	private SmartnameableString textContent = new SmartnameableString();
	/**
	 * Only fromValueData changes this flag, so a new criterion starts in query mode.
	 */
	private boolean fuzzySentenceQueryMode = false;

	public TextContentSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public SmartnameableString getTextContent()
	{
		return textContent;
	}

	public boolean isFuzzySentenceQueryMode()
	{
		return fuzzySentenceQueryMode;
	}

	@Override
	public boolean isEmpty()
	{
		return textContent.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		return textContent.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		textContent.putIntoValueData(data, "value", features, origin);
		// When the flag is off, no "mode" key is written at all. A round trip through fresh data
		// therefore gives false again, because the read finds no mode.
		if (fuzzySentenceQueryMode)
		{
			data.setValue("mode", "fuzzysentence");
		}
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		textContent.getFromValueData(data, "value", features, origin);
		// Calling equals on the literal also covers a missing key, where getValue gives null.
		// Example: "FuzzySentence" or null both turn the flag off.
		fuzzySentenceQueryMode = "fuzzysentence".equals(data.getValue("mode"));
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitTextContentSearchCriterion(this, data);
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
			// Each call returns a new criterion with blank text in query mode, which counts as
			// empty.
			return new TextContentSearchCriterion(fieldid);
		}
	};
}
