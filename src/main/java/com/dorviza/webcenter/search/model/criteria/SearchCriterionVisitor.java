/*
 * Declares one visit method per kind of search criterion, so that code which must treat each kind
 * differently can dispatch through the criterion's visit method instead of instanceof checks. Each
 * criterion class calls the method named for it with itself and the caller's data, as
 * AdvancedQueryTreeSearchCriterion does with visitAdvancedQueryTreeSearchCriterion, and returns
 * the visitor's result unchanged. The methods follow the kinds of SearchCriterionConfig.Type, so
 * adding a kind means adding a method here and implementing it in every visitor.
 */
package com.dorviza.webcenter.search.model.criteria;

import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CapeFloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CharacteristicsSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FirstOrAnySearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FolderORRootSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.InkSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.IntegerSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.OperatorSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.PersonalToggleSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RestrictedSetSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RevisionSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;

/**
 * Visits every kind of search criterion.
 *
 * @param <R> the result of a visit
 * @param <D> extra data handed to each visit
 */
public interface SearchCriterionVisitor<R, D>
{
	/**
	 * There are no default methods, so every implementation must handle every kind and none can be
	 * skipped silently.
	 */
	R visitTextSearchCriterion(TextSearchCriterion criterion, D data);

	R visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion criterion, D data);

	R visitIntegerSearchCriterion(IntegerSearchCriterion criterion, D data);

	R visitFloatSearchCriterion(FloatSearchCriterion criterion, D data);

	/**
	 * The CAPEFLOAT criterion gets its own method, apart from visitFloatSearchCriterion.
	 */
	R visitCapeFloatSearchCriterion(CapeFloatSearchCriterion criterion, D data);

	R visitOperatorSearchCriterion(OperatorSearchCriterion criterion, D data);

	R visitTextContentSearchCriterion(TextContentSearchCriterion criterion, D data);

	R visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion criterion, D data);

	R visitDateSearchCriterion(DateSearchCriterion criterion, D data);

	R visitDocRefSearchCriterion(DocRefSearchCriterion criterion, D data);

	R visitInkSearchCriterion(InkSearchCriterion criterion, D data);

	R visitRevisionSearchCriterion(RevisionSearchCriterion criterion, D data);

	R visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion criterion, D data);

	R visitUserORMeSearchCriterion(UserORMeSearchCriterion criterion, D data);

	R visitFolderORRootSearchCriterion(FolderORRootSearchCriterion criterion, D data);

	R visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion criterion, D data);

	/**
	 * Named for facets but typed to FacetSelectionCriterion, the class behind Type.FACET.
	 */
	R visitFacetSearchCriterion(FacetSelectionCriterion criterion, D data);

	R visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion criterion, D data);

	R visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion criterion, D data);

	/**
	 * Named with Field but typed to SimpleMultiModeTextSearchCriterion, the class behind
	 * Type.SIMPLEMULTIMODETEXT.
	 */
	R visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion criterion, D data);

	/**
	 * Receives the whole tree criterion; its leaves hold criteria of other kinds, which are
	 * reached through the tree's own QueryTreeNodeVisitor.
	 */
	R visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion criterion, D data);
}
