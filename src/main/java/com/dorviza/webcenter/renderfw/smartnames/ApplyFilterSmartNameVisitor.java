/*
 * Walks a search criterion and rewrites, in place, each smartnameable string it holds with the
 * smartname-resolved value. Each visit method picks the string or strings to resolve from the
 * criterion's mode. Text-like values go through field-aware Lucene-syntax resolution. Single
 * values keep only the first resolved result, and numeric range bounds keep the highest or lowest
 * result. All resolution goes through one SearchSmartnameApplyTools built in the constructor,
 * while the SearchInformationProvider is used only for attribute-unit lookups and for finding the
 * fields of nested criteria. Every visit returns null, so callers see only the mutations.
 */
package com.dorviza.webcenter.renderfw.smartnames;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.criteria.types.AbstractNumericSearchCriterion;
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
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.smartnames.SmartNameResult;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;

import java.util.Map;

/**
 * Traverses SearchCriterion tree. Resolves smartnames with the filter smartnames resolver for {@link SmartnameableString} in the criteria
 */
class ApplyFilterSmartNameVisitor implements SearchCriterionVisitor<Void, SearchField> {

    /**
     * Shared by every visit, so all criteria in one traversal resolve against the same search
     * features and preloaded smartname map.
     */
    SearchSmartnameApplyTools applyTools;
    /**
     * Read only by the restricted-set visit (attribute and unit lookup) and the advanced query
     * tree visit (field lookup for nested criteria).
     */
    SearchInformationProvider info;

    /**
     *
     * @param info           information provider for search
     * @param searchFeatures search features and flags
     * @param preloadedSmartnames map of preloaded smartnames
     */
    public ApplyFilterSmartNameVisitor(SearchInformationProvider info, SearchFieldFeaturesInfo searchFeatures, Map<String, SmartNameResult> preloadedSmartnames)
    {
        this.applyTools = new SearchSmartnameApplyTools(searchFeatures, preloadedSmartnames);
        this.info = info;
    }

    @Override
    public Void visitTextSearchCriterion(TextSearchCriterion value, SearchField field) {
        // Text criteria are resolved unconditionally, and the field is passed so the query is
        // parsed with that field's Lucene syntax.
        SmartnameableString textQuery = value.getValue();
        textQuery.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(textQuery, field), false);
        return null;
    }

    @Override
    public Void visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion value, SearchField field) {
        // An empty query is left as is, and both exits return null, so the inner return has no
        // further effect.
        if (!value.getQuery().isEmptyString()) {
            SmartnameableString textval = value.getQuery();
            textval.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(textval, field), false);
            return null;
        }

        return null;
    }

    @Override
    public Void visitIntegerSearchCriterion(IntegerSearchCriterion value, SearchField field) {
        // In EQUALS mode only the equals value and tolerance are rewritten; in any other mode only
        // the two range bounds are.
        if (value.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
            long[] resolved = applyTools.resolveSmartnamesLong(value.getEqualsValue());
            // Only the first resolved long is kept: a smartname resolving to [5, 9] leaves "5",
            // and no result leaves an empty string.
            value.getEqualsValue().setValue(resolved.length > 0 ? ""+resolved[0] : "", false);
            long tolerance = applyTools.resolveSmartnamesNumericGetHighestLong(value.getEqualsTolerance());
            // Long.MIN_VALUE is treated as "nothing resolved" and written as an empty string
            // rather than as a number.
            value.getEqualsTolerance().setValue(tolerance == Long.MIN_VALUE ? "" : ""+tolerance, false);
        } else {
            // The upper bound takes the highest resolved value and the lower bound the lowest,
            // which widens the range: resolved values {3, 7} give less-than "7" and greater-than
            // "3".
            long highestValue = applyTools.resolveSmartnamesNumericGetHighestLong(value.getRangeLessThanVal());
            value.getRangeLessThanVal().setValue(highestValue == Long.MIN_VALUE ? "" : ""+highestValue, false);
            long lowestValue = applyTools.resolveSmartnamesNumericGetLowestLong(value.getRangeGreaterThanVal());
            // For the lowest value the no-result marker is Long.MAX_VALUE, mirroring
            // Long.MIN_VALUE for the highest.
            value.getRangeGreaterThanVal().setValue(lowestValue == Long.MAX_VALUE ? "" : ""+lowestValue, false);
        }
        return null;
    }

    @Override
    public Void visitFloatSearchCriterion(FloatSearchCriterion value, SearchField field) {
        // Same scheme as the integer visit, but with doubles, and NaN marks "nothing resolved" for
        // every bound and the tolerance.
        if (value.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
            double[] resolved = applyTools.resolveSmartnamesDouble(value.getEqualsValue());
            value.getEqualsValue().setValue(resolved.length > 0 ? ""+resolved[0] : "", false);
            double tolerance = applyTools.resolveSmartnamesNumericGetHighestDouble(value.getEqualsTolerance());
            value.getEqualsTolerance().setValue(Double.isNaN(tolerance) ? "" : ""+tolerance, false);
        } else {
            double highestValue = applyTools.resolveSmartnamesNumericGetHighestDouble(value.getRangeLessThanVal());
            value.getRangeLessThanVal().setValue(Double.isNaN(highestValue) ? "" : ""+highestValue, false);
            double lowestValue = applyTools.resolveSmartnamesNumericGetLowestDouble(value.getRangeGreaterThanVal());
            value.getRangeGreaterThanVal().setValue(Double.isNaN(lowestValue) ? "" : ""+lowestValue, false);
        }
        return null;
    }

    @Override
    public Void visitCapeFloatSearchCriterion(CapeFloatSearchCriterion value, SearchField field) {
        // Cape float criteria are handled exactly like float criteria, including the mode split
        // and the NaN handling.
        return visitFloatSearchCriterion(value, field);
    }

    @Override
    public Void visitTextContentSearchCriterion(TextContentSearchCriterion value, SearchField field) {
        SmartnameableString textContentSearchValue = value.getTextContent();
        // Fuzzy sentence mode resolves the text as plain smartnames and keeps the first result
        // without Lucene parsing; every other mode resolves with the field's Lucene syntax.
        if (value.isFuzzySentenceQueryMode()) {
            String[] textContent = applyTools.resolveSmartnames(textContentSearchValue);
            textContentSearchValue.setValue(textContent.length>0 ? textContent[0] : "", false);
        } else {
            String textContent = applyTools.resolveSmartnamesInFieldWithLuceneSyntax(textContentSearchValue, field);
            textContentSearchValue.setValue(textContent, false);
        }
        return null;
    }

    @Override
    public Void visitOperatorSearchCriterion(OperatorSearchCriterion value, SearchField field) {
        return null;
    }

    @Override
    public Void visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion value, SearchField field) {
        return null;
    }

    @Override
    public Void visitDateSearchCriterion(DateSearchCriterion value, SearchField field) {
        return null;
    }

    @Override
    public Void visitDocRefSearchCriterion(DocRefSearchCriterion value, SearchField field) {
        DocRefSearchCriterion.Mode docRefMode = value.getDocRefMode();
        // Only the MATCHES and MATCHES_MULTI modes have their matches value resolved; other
        // doc-ref modes are left untouched.
        if (docRefMode.in(DocRefSearchCriterion.Mode.MATCHES, DocRefSearchCriterion.Mode.MATCHES_MULTI)) {
            SmartnameableString matchesValue = value.getMatchesValue();
            matchesValue.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(matchesValue, field), false);
        }
        return null;
    }

    @Override
    public Void visitInkSearchCriterion(InkSearchCriterion value, SearchField field) {
        return null;
    }

    @Override
    public Void visitRevisionSearchCriterion(RevisionSearchCriterion value, SearchField field) {
        // Only a specific revision carries a revision letter to resolve; the first resolved value
        // is kept, or an empty string if none.
        if (value.getRevisionOption() == RevisionSearchCriterion.RevisionOption.SPECIFIC_REVISION) {
            String[] resolvedSmartnames = applyTools.resolveSmartnames(value.getRevisionLetter());
            value.getRevisionLetter().setValue(resolvedSmartnames.length > 0 ? resolvedSmartnames[0] : "", false);
        }
        return null;
    }

    @Override
    public Void visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion value, SearchField field) {
        // Only the GROUP and USER types have their text resolved; any other user type is left as
        // is.
        if (value.getUserType() == UserORMeORGroupSearchCriterion.UserType.GROUP || value.getUserType() == UserORMeORGroupSearchCriterion.UserType.USER) {
            SmartnameableString text = value.getValue();
            text.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(text, field), false);
        }
        return null;
    }

    @Override
    public Void visitUserORMeSearchCriterion(UserORMeSearchCriterion value, SearchField field) {
        // Every user type except ME has its user name resolved, since ME names no user in the
        // text.
        if (value.getUserType() != UserORMeSearchCriterion.UserType.ME) {
            SmartnameableString text = value.getUserName();
            text.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(text, field), false);
        }
        return null;
    }

    @Override
    public Void visitFolderORRootSearchCriterion(FolderORRootSearchCriterion value, SearchField field) {
        // A ROOT folder type has no folder name to resolve; all other folder types do.
        if (value.getFolderType() != FolderORRootSearchCriterion.FolderType.ROOT) {
            SmartnameableString textQuery = value.getFolderName();
            textQuery.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(textQuery, field), false);
        }
        return null;
    }

    @Override
    public Void visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion value, SearchField field) {
        if (!value.getQuery().isEmptyString()) {
            // The field's ATTRIBUTE external reference selects the attribute, and its unit decides
            // how the query is resolved; attribute and unit are dereferenced without checks, so
            // both must exist.
            Attribute attribute = info.getConfigApi().getAttribute(field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
            AttributeUnit attributeUnit = info.getConfigApi().getAttributeUnitById(attribute.getUnitTypeID());
            String unitName = attributeUnit.getName();

            // Units compare case-insensitively: "DateTime" and "Integer" resolve as longs, "Text"
            // as a Lucene-syntax text query, and any other unit as doubles, each keeping the first
            // result or an empty string.
            if (!unitName.equalsIgnoreCase("DateTime")&&!unitName.equalsIgnoreCase("Integer")) {
                if (unitName.equalsIgnoreCase("Text")) {
                    SmartnameableString textval = value.getQuery();
                    textval.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(textval, field), false);
                } else {
                    double[] resolved = applyTools.resolveSmartnamesDouble(value.getQuery());
                    value.getQuery().setValue(resolved.length > 0 ? ""+resolved[0] : "", false);
                }
            } else {
                long[] resolved = applyTools.resolveSmartnamesLong(value.getQuery());
                value.getQuery().setValue(resolved.length > 0 ? ""+resolved[0] : "", false);
            }
        }
        return null;
    }

    @Override
    public Void visitFacetSearchCriterion(FacetSelectionCriterion value, SearchField field) {
        return null;
    }

    @Override
    public Void visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion value, SearchField field) {
        // Modus NONE skips resolution; every other modus resolves the value with the field's
        // Lucene syntax.
        if (value.getModus() != FirstOrAnySearchCriterion.Modus.NONE) {
            SmartnameableString textval = value.getValue();
            textval.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(textval, field), false);
        }
        return null;
    }

    @Override
    public Void visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion value, SearchField field) {
        return null;
    }


    @Override
    public Void visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion value, SearchField field) {
        // The value is resolved unconditionally, whatever mode the multi-mode criterion is in.
        SmartnameableString textval = value.getValue();
        textval.setValue(applyTools.resolveSmartnamesInFieldWithLuceneSyntax(textval, field), false);
        return null;
    }

    /**
     * Walks the whole tree depth-first. Logic nodes only recurse, and every non-null leaf
     * criterion is handed back to this visitor with the field its own field id names.
     */
    @Override
    public Void visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion value, SearchField field) {
        AdvancedQueryTreeSearchCriterion.QueryTreeNode query = value.getQuery();
        if (query != null) {
            // The inner tree visitor carries no data; logic nodes recurse through their children
            // in order, and leaves re-enter this outer visitor.
            query.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<Void, Void>() {
                @Override
                public Void onLogicQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode value, Void data) {
                    for (AdvancedQueryTreeSearchCriterion.QueryTreeNode child: value.getChildren()) {
                        child.visit(this, null);
                    }

                    return null;
                }

                @Override
                public Void onLeafQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode value, Void data) {
                    // A leaf without a criterion is skipped, so a partly built tree does not stop
                    // the traversal.
                    if (value.getCriterion() != null) {
                        // Nested criteria get the field of their own field id, not the outer
                        // SearchField.
                        value.getCriterion().visit(ApplyFilterSmartNameVisitor.this, info.getFields().findFieldInformationByFieldId(value.getCriterion().getFieldId()));
                    }

                    return null;
                }
            }, null);
        }
        return null;
    }

}
