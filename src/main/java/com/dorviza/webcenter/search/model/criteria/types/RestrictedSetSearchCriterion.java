/*
 * Wraps a single smart-nameable query stored under the key "query". The criterion is empty exactly
 * when the query string is empty, and it reports a smart name when the query holds one.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A criterion on an attribute with a restricted set of values: a query on the values, read in the unit of the attribute.
 */
public class RestrictedSetSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * The only state; all four overrides delegate to it, so no mode or default value is involved.
	 */
	private SmartnameableString query = new SmartnameableString();

	public RestrictedSetSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public SmartnameableString getQuery()
	{
		return query;
	}

	@Override
	public boolean isEmpty()
	{
		return query.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		return query.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// Uses the key "query", unlike the "value" key of the mode-based criteria here, so their
		// stored data is not interchangeable.
		query.putIntoValueData(data, "query", features, origin);
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// Reads with the same key, features and origin as toValueData, so a round trip goes
		// through the matching conversion.
		query.getFromValueData(data, "query", features, origin);
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitRestrictedSetSearchCriterion(this, data);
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
			return new RestrictedSetSearchCriterion(fieldid);
		}
	};
}
