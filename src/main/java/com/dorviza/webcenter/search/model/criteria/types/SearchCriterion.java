/*
 * Abstract base of the criteria on one field. Each subclass says whether it holds anything to
 * search on and whether a value carries a smart name, and routes itself to its own method of a
 * SearchCriterionVisitor.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;

/**
 * A criterion of a search on one field.
 */
public abstract class SearchCriterion extends SearchDataEntry
{
	private static final long serialVersionUID = 1L;

	protected SearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	/**
	 * @return true when the criterion holds nothing to search on; such criteria are not kept
	 */
	public abstract boolean isEmpty();

	/**
	 * @return true when a value of the criterion holds a smart name
	 */
	public abstract boolean containsSmartName();

	/**
	 * Each subclass implements this by calling the visitor method for its own type, passing data
	 * through unchanged and returning that method's result.
	 */
	public abstract <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data);
}
