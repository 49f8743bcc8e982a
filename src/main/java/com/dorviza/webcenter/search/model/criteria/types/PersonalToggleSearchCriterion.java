/*
 * Declares the personal-toggle criterion; its checkbox state is stored and read by
 * ValueDataSearchCriterion, and the class adds only its visitor callback and a generator for new
 * instances.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

/**
 * A checkbox criterion that narrows the results to the current user (for example, an administrator searching as a normal user).
 */
public class PersonalToggleSearchCriterion extends ValueDataSearchCriterion
{
	private static final long serialVersionUID = 1L;

	public PersonalToggleSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	/**
	 * The visitor decides how the stored toggle narrows the results; this class carries no logic
	 * for it.
	 */
	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitPersonalToggleSearchCriterion(this, data);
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
			return new PersonalToggleSearchCriterion(fieldid);
		}
	};
}
