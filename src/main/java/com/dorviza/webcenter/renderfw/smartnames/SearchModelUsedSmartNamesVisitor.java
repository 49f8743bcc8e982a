/*
 * Walks every criterion of a search setup as a visitor and gathers the full names of the smart
 * names found in their values. Each visit picks which values matter for the criterion's current
 * mode and hands them to collect, which decodes the value and keeps the smart name parts; criteria
 * without such values return at once. Advanced query trees are walked down to their leaf criteria,
 * which are visited with this same visitor, so all names end up in one set.
 */
package com.dorviza.webcenter.renderfw.smartnames;

import com.dorviza.webcenter.search.model.SearchSetupInformation;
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
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the smart names (full names) used in the criteria of a search, so that they can be
 * looked up before the search resolves them. It reads the same values that
 * ApplyFilterSmartNameVisitor resolves.
 */
public class SearchModelUsedSmartNamesVisitor implements SearchCriterionVisitor<Void, Void> {

    /**
     * Insertion order keeps the order of first use and drops repeats, so a name used in several
     * criteria appears once.
     */
    private final Set<String> smartNames = new LinkedHashSet<>();

    /**
     * The set is never cleared and is returned itself, so a second call on the same visitor
     * returns the names of both searches together.
     */
    public Set<String> getAllSmartnamesInSearch(SearchSetupInformation searchSetup) {
        for (SearchCriterion criterion : searchSetup.getCriteriaList().getList()) {
            // No visit here reads the data argument, so null is passed.
            criterion.visit(this, null);
        }
        return smartNames;
    }

    private void collect(SmartnameableString value) {
        // hasSmartname guards the decode, so plain text is never parsed for smart names.
        if (value == null || !value.hasSmartname()) {
            return;
        }
        // Reads getValue(false), as the resolving code in SearchSmartnameApplyTools does, and
        // decodes it with the standard encoding; parts that are not smart names, such as plain
        // text around them, are skipped.
        for (SmartNameStringPart part : SmartNameEncoding.STANDARD.decodeSmartNameString(value.getValue(false))) {
            if (part.isSmartNamePart()) {
                smartNames.add(part.getAsSmartName().getFullName());
            }
        }
    }

    @Override
    public Void visitTextSearchCriterion(TextSearchCriterion value, Void data) {
        // The value may mix plain text and smart names; each smart name part found is added.
        collect(value.getValue());
        return null;
    }

    @Override
    public Void visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion value, Void data) {
        collect(value.getQuery());
        return null;
    }

    @Override
    public Void visitIntegerSearchCriterion(IntegerSearchCriterion value, Void data) {
        // Integer and float criteria share collectNumeric through their common numeric base.
        collectNumeric(value);
        return null;
    }

    @Override
    public Void visitFloatSearchCriterion(FloatSearchCriterion value, Void data) {
        collectNumeric(value);
        return null;
    }

    private void collectNumeric(AbstractNumericSearchCriterion value) {
        // Only the fields of the active mode are read: EQUALS uses the value and its tolerance,
        // any other mode the two range bounds.
        if (value.getSearchMode() == AbstractNumericSearchCriterion.ModeEnum.EQUALS) {
            collect(value.getEqualsValue());
            collect(value.getEqualsTolerance());
        } else {
            collect(value.getRangeLessThanVal());
            collect(value.getRangeGreaterThanVal());
        }
    }

    @Override
    public Void visitCapeFloatSearchCriterion(CapeFloatSearchCriterion value, Void data) {
        // Cape float criteria are float criteria and are collected the same way.
        return visitFloatSearchCriterion(value, data);
    }

    @Override
    public Void visitOperatorSearchCriterion(OperatorSearchCriterion value, Void data) {
        // Operators, characteristics, dates, inks, facets and personal toggles collect nothing
        // here.
        return null;
    }

    @Override
    public Void visitTextContentSearchCriterion(TextContentSearchCriterion value, Void data) {
        collect(value.getTextContent());
        return null;
    }

    @Override
    public Void visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion value, Void data) {
        return null;
    }

    @Override
    public Void visitDateSearchCriterion(DateSearchCriterion value, Void data) {
        return null;
    }

    @Override
    public Void visitDocRefSearchCriterion(DocRefSearchCriterion value, Void data) {
        // Only MATCHES and MATCHES_MULTI read the matches value; a value kept from another mode is
        // ignored.
        if (value.getDocRefMode().in(DocRefSearchCriterion.Mode.MATCHES, DocRefSearchCriterion.Mode.MATCHES_MULTI)) {
            collect(value.getMatchesValue());
        }
        return null;
    }

    @Override
    public Void visitInkSearchCriterion(InkSearchCriterion value, Void data) {
        return null;
    }

    @Override
    public Void visitRevisionSearchCriterion(RevisionSearchCriterion value, Void data) {
        // The revision letter counts only when a specific revision is chosen.
        if (value.getRevisionOption() == RevisionSearchCriterion.RevisionOption.SPECIFIC_REVISION) {
            collect(value.getRevisionLetter());
        }
        return null;
    }

    @Override
    public Void visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion value, Void data) {
        // Only the GROUP and USER types read the value; any other type is skipped.
        if (value.getUserType() == UserORMeORGroupSearchCriterion.UserType.GROUP || value.getUserType() == UserORMeORGroupSearchCriterion.UserType.USER) {
            collect(value.getValue());
        }
        return null;
    }

    @Override
    public Void visitUserORMeSearchCriterion(UserORMeSearchCriterion value, Void data) {
        // Every type except ME reads the user name.
        if (value.getUserType() != UserORMeSearchCriterion.UserType.ME) {
            collect(value.getUserName());
        }
        return null;
    }

    @Override
    public Void visitFolderORRootSearchCriterion(FolderORRootSearchCriterion value, Void data) {
        // Any folder type but ROOT reads the folder name.
        if (value.getFolderType() != FolderORRootSearchCriterion.FolderType.ROOT) {
            collect(value.getFolderName());
        }
        return null;
    }

    @Override
    public Void visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion value, Void data) {
        collect(value.getQuery());
        return null;
    }

    @Override
    public Void visitFacetSearchCriterion(FacetSelectionCriterion value, Void data) {
        return null;
    }

    @Override
    public Void visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion value, Void data) {
        // Every modus but NONE reads the value.
        if (value.getModus() != FirstOrAnySearchCriterion.Modus.NONE) {
            collect(value.getValue());
        }
        return null;
    }

    @Override
    public Void visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion value, Void data) {
        return null;
    }

    @Override
    public Void visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion value, Void data) {
        collect(value.getValue());
        return null;
    }

    @Override
    public Void visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion value, Void data) {
        AdvancedQueryTreeSearchCriterion.QueryTreeNode query = value.getQuery();
        if (query != null) {
            // An anonymous visitor walks the tree recursively; logic nodes pass it to each child,
            // so nesting depth is limited only by the stack.
            query.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<Void, Void>() {
                @Override
                public Void onLogicQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode node, Void nodeData) {
                    for (AdvancedQueryTreeSearchCriterion.QueryTreeNode child : node.getChildren()) {
                        // Children are visited in order, and nodeData is not passed on since no
                        // visit uses it.
                        child.visit(this, null);
                    }
                    return null;
                }

                @Override
                public Void onLeafQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode node, Void nodeData) {
                    if (node.getCriterion() != null) {
                        // A leaf's criterion is visited with the outer visitor, reaching the same
                        // smartNames set and the same per-criterion rules; a leaf holding another
                        // advanced tree is walked in turn.
                        node.getCriterion().visit(SearchModelUsedSmartNamesVisitor.this, null);
                    }
                    return null;
                }
            }, null);
        }
        return null;
    }
}
