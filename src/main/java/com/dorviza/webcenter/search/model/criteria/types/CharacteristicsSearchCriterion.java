/*
 * Declares a criterion whose stored values are handled entirely by ValueDataSearchCriterion; it
 * adds only its own visitor callback, and the static generator creates a new instance for each
 * field id.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

/**
 * A criterion on the characteristics (selected tree items) of an object.
 */
public class CharacteristicsSearchCriterion extends ValueDataSearchCriterion
{
	private static final long serialVersionUID = 1L;

	public CharacteristicsSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	/**
	 * Double dispatch: the class holds no matching logic, and the visitor decides what the stored
	 * characteristics mean for the search.
	 */
	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitCharacteristicsSearchCriterion(this, data);
	}

	/**
	 * Factory that creates an empty criterion for a given field id.
	 */
	public final static SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>()
	{
		private static final long serialVersionUID = 1L;

		// Returns a new criterion on every call, so entries made by the same generator never share
		// state.
		@Override
		public SearchCriterion make(String fieldid)
		{
			return new CharacteristicsSearchCriterion(fieldid);
		}
	};
}
