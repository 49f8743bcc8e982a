/*
 * Walks one saved search setup model in one of two modes. In the first it collects the external
 * database references the model depends on, as pairs of reference type and id or name. In the
 * second it rewrites those references in place from a remap table and drops or clears whatever
 * cannot be resolved. collectDependencies and remapDependenciesInValues set the shared mode fields
 * and then run processModel, which handles field ids and facet configuration, then each criterion
 * through the SearchCriterionVisitor methods, then layout options, dashboard, conditional
 * formatting (through the ConditionVisitor methods), focus layout and document sources. A lookup
 * miss is reported through lastLookupMissing and lastLookupName, so each caller reads them right
 * after its own lookup.
 */
package com.dorviza.webcenter.search.model.visitors;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDashboardConfiguration;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchLayoutOptions.Setting;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionVisitor;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.DateCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.EnumCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.ExternalCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.FloatCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.conditionalformatting.IntegerCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.TextCondition;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CapeFloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CharacteristicsSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion.FacetSelection;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion.FacetSelectionEntry;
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
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.FacetSearchInstanceConfig.PredefinedValue;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchImportExportErrorTags;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONException;

/////////////////////////////
// Represents a visitor for SearchSetupInformation
public class SearchModelExternalReferencesVisitor implements
	    SearchCriterionVisitor<SearchModelExternalReferencesVisitor.RETVAL, SearchField>,
	    ConditionVisitor<Void, Void> {
    
    // the return type for the search criteria visit methods
    // REMOVE:    means that the criterion shall be removed from the criteria list (if mode is "rewriteIds")
    // PROCESSED: means that processing was successful and the criterion stays in the criteria list
    protected enum RETVAL { PROCESSED, REMOVE };
    
    // -------------------------------------------------------------------------------------------------------------
    // members
    
    private SearchConfigAPI api;
    /**
     * Field catalogue read from the provider. It is used to find a SearchField by id, to split and
     * join facet ids and, while remapping, to rewrite field ids.
     */
    private SearchFields fields;
    private SearchInformationProvider info;     // stores a provider with all relevant field information
    /**
     * The model that processModel reads and, in remap mode, changes in place. It is fixed at
     * construction, so one instance always works on the same model.
     */
    private SearchSetupInformation searchSetupModel;
    /**
     * Receives the warnings and errors about references that cannot be resolved or criteria that
     * cannot be carried over. Every publish call in this class sits on a path that is reached only
     * while remapping.
     */
    private RemapErrorHandler errorHandler;
    // collects external references (Type + Id)
    private Set<Pair<SearchFieldDatabaseReference, String>> collectedExternalReferences;
    private SearchDependenciesRemapData remapData;     // if non-null: remapping shall be done, elsewise only external references shall be collected

    /**
     * Raised by getNewId when the remap table has no entry for an id. It is reset at the start of
     * every extractOrRemapId call, and it can only become true while remapping, because getNewId
     * returns early otherwise. Callers must read it immediately after their own lookup, before
     * another lookup overwrites it.
     */
    private boolean lastLookupMissing = false;
    /**
     * Readable name of the last missed reference, taken from remapData.lookupName. It is only
     * updated on a miss, so it is meaningful only while lastLookupMissing is true.
     */
    private String lastLookupName = "";
    
    // Constructor
    public SearchModelExternalReferencesVisitor(
            SearchInformationProvider info, 
            SearchSetupInformation sm,
            RemapErrorHandler e) {
        // Reads the config API and the field catalogue from the provider once, into fields that
        // the visit methods use throughout.
        this.info = info;
        api = info.getConfigApi();
        fields = info.getFields();
        searchSetupModel = sm;
        errorHandler = e;
    }
    
    // collect dependencies of a search model
    public Set<Pair<SearchFieldDatabaseReference, String>> collectDependencies() {
        // A fresh set is created on every call, so repeated calls do not accumulate results.
        // Clearing remapData puts getNewId into pass-through mode: every id comes back unchanged
        // and lastLookupMissing stays false.
        collectedExternalReferences = new HashSet<>();
        remapData = null;
        processModel();
        return collectedExternalReferences;
    }
    
    // remap the dependencies in the values of a search model
    public void remapDependenciesInValues(SearchDependenciesRemapData remapData) {
        // With the set null, addDependency does nothing. addFieldExternalReference writes to the
        // set directly, which is why its callers only reach it when isRemapping is false.
        collectedExternalReferences = null;     //<- important: no dependencies are collected while remapping
        this.remapData = remapData;
        processModel();
    }
    
    /**
     * Records one reference only in collect mode; in remap mode the set is null and the call does
     * nothing.
     */
    private void addDependency(SearchFieldDatabaseReference type, String id) {
        if (collectedExternalReferences != null) {
            collectedExternalReferences.add(new Pair<SearchFieldDatabaseReference, String>(type,id));
        }
    }
    
    // remapping helper: lookup remap id
    // If lookup fails: the lookup is marked as missing and its name is remembered
    private String getNewId(SearchFieldDatabaseReference type, String id) {
        // Returns the id unchanged when not remapping. Example while remapping: remapData.lookup
        // has no entry for the id, so the flag is raised, lastLookupName takes the readable name
        // from remapData, and MISSING is returned. Callers check the flag to decide whether to
        // drop the result, clear it or keep it.
        lastLookupMissing = false;
        if (remapData==null) return id;
        String newId = remapData.lookup(type, id);
        if (newId==null) {
            lastLookupMissing = true;
            lastLookupName = remapData.lookupName(type, id);
            return MISSING;
        }
        return newId;
    }
    
    /**
     * Only values accepted by IdGenerator.isIDFormat are treated as references; they are recorded
     * as dependencies and passed to getNewId. Any other value, such as a plain name, comes back
     * untouched with lastLookupMissing cleared, so a caller never sees a stale miss from an
     * earlier lookup.
     */
    private String extractOrRemapId(SearchFieldDatabaseReference type, String id) {
        lastLookupMissing = false;
        if (IdGenerator.isIDFormat(id)) {
            addDependency(type, id); 
            return getNewId(type, id);
        }
        return id;     //unrelated value, no remapping necessary
    }
    
    /**
     * Field ids are handled differently from item ids. In collect mode the field itself is looked
     * up, all of its import/export references are added, and the id is returned as is. In remap
     * mode the catalogue's remapInFieldId produces the new id and reports problems to
     * errorHandler. This method never touches lastLookupMissing.
     */
    private String extractOrRemapGlobalFieldId(String fieldID) {
        if (isRemapping() == false) {
            SearchField field = fields.findFieldInformationByFieldId(fieldID);
            if (field != null) {
                addFieldExternalReference(field);
            }
            return fieldID;
        } else {
            return fields.remapInFieldId(null, fieldID, remapData, errorHandler);
        }
    }
    
    /**
     * Only the actual field id part of a facet id is remapped; the parts are then joined back.
     * Example: if splitting yields actual field id F and remapping turns F into G, the joined
     * result carries G and keeps the other parts as they were.
     */
    private String extractOrRemapFacetId(String facetID) {
        FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
        facetIdData.setActualFieldId(extractOrRemapGlobalFieldId(facetIdData.getActualFieldId()));
        return info.getFields().joinFacetIdString(facetIdData);
    }
    
    /**
     * Marker that getNewId returns for an id the remap table cannot resolve. It is the value that
     * ends up stored whenever a caller writes the result back before checking lastLookupMissing.
     */
    static private final String MISSING = "#MISSING#";
    
    /**
     * Returns true if import export mode is remap.
     */
    public boolean isRemapping() {
        // Remap mode depends only on remapData being non-null. collectDependencies clears it, and
        // remapDependenciesInValues sets it from its argument.
        return remapData!=null;
    }
    
    // -------------------------------------------------------------------------------------------------------------
    // processing entry point 
    
    private void processModel() {
        // 1. try to resolve search ids in search fields
        processFieldIDs();
        
        // 2. process search criteria 
        Iterator<SearchCriterion> iterator = searchSetupModel.getCriteriaList().getList().iterator();
        // An explicit Iterator lets criteria be removed during the walk through iterator.remove(),
        // which avoids a ConcurrentModificationException on the list. Field ids and facet
        // configuration have already been processed at this point.
        while (iterator.hasNext()) {
            SearchCriterion searchCriterion = iterator.next();
            SearchField field = fields.findFieldInformationByFieldId(searchCriterion.getFieldId());
            RETVAL action = searchCriterion.visit(this, field); 
            // removing a search criterion from the list is only necessary for remapping
            if (isRemapping() && action==RETVAL.REMOVE) {
                // In collect mode a REMOVE result is ignored, so a query dropdown criterion that
                // reports itself empty stays in the list.
                iterator.remove();
            }
        }

        // 3. the rest of the model
        processDisplayPreferences();
        // The dashboard and document source steps only call addDependency. They therefore leave
        // the model unchanged in both modes and have no effect while remapping.
        processDashboardConfiguration();
        processConditionalFormatting();
        processFocusLayoutConfiguration();
        processDocumentSourceConfiguration();
    }
    
    // ------------------------------------------------------------------------------------------------------
    // visitor for the selectable search criteria
    
    @Override
    public RETVAL visitTextSearchCriterion(TextSearchCriterion criterion, SearchField field) {   
        // Only dropdown-valued text criteria can hold a reference, and a value that carries a
        // smartname is kept as is. The value is read and written in raw, unnormalised form.
        if (!criterion.isDropDownValue()) return RETVAL.PROCESSED;
        if (criterion.getValue().hasSmartname()) return RETVAL.PROCESSED;
        
        SmartnameableString snstr = criterion.getValue();
        String value = snstr.getValue(false); // The unnormalised raw value of the criteria
        // For the ElementType field the raw value is recorded as an element type dependency
        // directly. Unlike extractOrRemapId, this skips the ID format check, and the value is not
        // rewritten here.
        if (field.getFieldId().equals("ElementType")) {
            String elementType = criterion.getValue().getValue(false);
            addDependency(SearchFieldDatabaseReference.PCM_ELEM_TYPE, elementType);
        }

        // The dropdown's database reference decides what the value points at; references not
        // flagged for import/export are left alone in both modes. The handling then splits on the
        // filter mode, ID or NAME, and any other mode falls through to PROCESSED.
        SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
        if (item != null && item.isUsedForImportExport()) {

            // In ID Dropdowns we match on the unique id
            if(field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.ID) {
                // ID is either an internal guid or one of the non-configuration magic values.
                // If it's the later one, it's valid on all systems so we can ignore it.
                if(value.startsWith("00001_")) {
                    return RETVAL.PROCESSED;
                }

                //Try to resolve the ID if it's internal
                snstr.setValue(extractOrRemapId(item, value), false);

                // If remapping and the item couldn't be resolved, remove it
                if (lastLookupMissing) {
                    // This branch runs only while remapping, since the flag cannot be raised
                    // otherwise. The value already holds MISSING, and the caller drops the whole
                    // criterion on REMOVE.
                    errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), lastLookupName));
                    return RETVAL.REMOVE;
                }

                return RETVAL.PROCESSED;
            }

            // In NAME dropdowns we first check if it's a magic name, and if not map it to the unique name in the current system
            if (field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.NAME) {

                // Search for magic static name dropdown entries
                for (SearchFieldDropdownEntry staticEntry : field.getDropdownConfig().getAllDropdownStaticEntries(SearchFieldDropdownEntryScope.FILTER)) {
                    // A value equal to the name of a static filter entry is a predefined choice
                    // rather than a database item, so it needs neither a dependency nor an
                    // existence check.
                    String name = staticEntry.getData().getValue("name");
                    if(value.equals(name)) return RETVAL.PROCESSED;
                }

                // NAME values are never rewritten. In collect mode the name is resolved to an id
                // through the config API, and the id is recorded if found. In remap mode the name
                // only has to exist on the target; otherwise the criterion is removed with a
                // warning naming the value.
                if (!isRemapping()) {
                    // we are not remapping, just collect names as dependencies
                    String idOfItem = item.resolveNameToId(api, value);
                    if (idOfItem!=null) {
                        addDependency(item, idOfItem);
                    }
                } else {
                    // we are remapping, make sure that the name is defined and remove the field if it is not
                    if (remapData.checkExistsByName(item, value) == false) {
                        errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), value));
                        return RETVAL.REMOVE;
                    }
                }
            }
        }

        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitQueryDropdownSearchCriterion(QueryDropdownSearchCriterion criterion, SearchField field) {
        // Applies the rules of visitTextSearchCriterion to each pick of a multi-select list, which
        // is changed in place. The index steps back after each removal so the pick shifted into
        // the freed slot is not skipped. Example: picks [a, b, c] with b missing at i = 1: b is
        // removed, i becomes 0, the loop increments it to 1 and visits c.
        List<String> picks = criterion.getPicks();
        for (int i = 0; i < picks.size(); i++) {
            String pick = picks.get(i);
            // Every pick of the ElementType field is recorded without an ID format check.
            if (field.getFieldId().equals("ElementType")) {
                addDependency(SearchFieldDatabaseReference.PCM_ELEM_TYPE, pick);
            }
            SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
            if (item != null && item.isUsedForImportExport()) {
                if(field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.ID) {
                    if(pick.startsWith("00001_")) {
                        continue;
                    }

                    // The pick is overwritten with the remapped id before the flag is checked, so
                    // a missed pick holds MISSING until the removal just below.
                    picks.set(i, extractOrRemapId(item, pick));
                    if (lastLookupMissing) {
                        errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), lastLookupName));
                        picks.remove(i);
                        i--;
                        continue;
                    }
                }
                // In NAME dropdowns we first check if it's a magic name, and if not map it to the unique name in the current system
                if (field.getDropdownConfig().getFilterDropdownMode() == SearchFieldDropdownConfig.FilterDropdownMode.NAME) {

                    // Search for magic static name dropdown entries
                    boolean keepSelectionInstance = false;
                    // keepSelectionInstance marks picks that match a static filter entry name;
                    // such picks need no lookup and no existence check.
                    for (SearchFieldDropdownEntry staticEntry : field.getDropdownConfig().getAllDropdownStaticEntries(SearchFieldDropdownEntryScope.FILTER)) {
                        String name = staticEntry.getData().getValue("name");
                        if(pick.equals(name)) {
                            keepSelectionInstance = true;
                            break;
                        }
                    }

                    if(!keepSelectionInstance) {
                        // Collect the dependency, or when remapping make sure that the name is defined and remove the selection instance if it is not
                        if (!isRemapping()) {
                            String idOfItem = item.resolveNameToId(api, pick);
                            if (idOfItem != null) {
                                addDependency(item, idOfItem);
                            }
                        } else if (remapData.checkExistsByName(item, pick) == false) {
                            errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), pick));
                            // A pick whose name does not exist on the target is removed, and the
                            // index steps back as in the ID branch.
                            picks.remove(i);
                            i--;
                        }
                    }
                }
            }
        }
        // When the criterion reports itself empty after its picks were processed, the whole
        // criterion is marked for removal. processModel honours this only while remapping, but the
        // advanced query tree clears the leaf in either mode.
        if (criterion.isEmpty()) {
            return RETVAL.REMOVE;
        }
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitIntegerSearchCriterion(IntegerSearchCriterion criterion, SearchField field) {
        // This method, and each of the following visit methods whose only statement is returning
        // PROCESSED, records no dependency and keeps its criterion unchanged in both modes.
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitFloatSearchCriterion(FloatSearchCriterion criterion, SearchField field) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitCapeFloatSearchCriterion(CapeFloatSearchCriterion criterion, SearchField field) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitOperatorSearchCriterion(OperatorSearchCriterion criterion, SearchField field) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitTextContentSearchCriterion(TextContentSearchCriterion criterion, SearchField field) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitCharacteristicsSearchCriterion(CharacteristicsSearchCriterion criterion, SearchField data) {
        // Characteristics criteria are kept in collect mode and add no dependency. When remapping
        // they cannot be carried over, so they are dropped with a warning.
        if (isRemapping()==true) {
            errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_CHARACTERISTICS_NOT_SUPPORTED);
            return RETVAL.REMOVE;
        } else {
            return RETVAL.PROCESSED;
        }
    }
    
    @Override
    public RETVAL visitDateSearchCriterion(DateSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitDocRefSearchCriterion(DocRefSearchCriterion criterion, SearchField data) {
        // Only document references in SELECT or SELECT_MULTI mode are dropped when remapping. The
        // warning names the attribute, resolved through the field's ATTRIBUTE reference, and the
        // chosen document name. Other modes, and collect mode, keep the criterion.
        if (isRemapping()==true) {
            if (criterion.getDocRefMode().in(DocRefSearchCriterion.Mode.SELECT, DocRefSearchCriterion.Mode.SELECT_MULTI)) {
                String attributeName = "";
                Attribute attr = api.getAttribute(data.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE));
                attributeName = attr.getName();
                errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_DOCUMENT_REFERENCE_LOSE_VALUE.parameterize(attributeName, criterion.getDocName()));
                return RETVAL.REMOVE;
            }
        }
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitInkSearchCriterion(InkSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitRevisionSearchCriterion(RevisionSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitUserORMeORGroupSearchCriterion(UserORMeORGroupSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitUserORMeSearchCriterion(UserORMeSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitFolderORRootSearchCriterion(FolderORRootSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitRestrictedSetSearchCriterion(RestrictedSetSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitFirstOrAnySearchCriterion(FirstOrAnySearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitPersonalToggleSearchCriterion(PersonalToggleSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    @Override
    public RETVAL visitSimpleMultiModeFieldSearchCriterion(SimpleMultiModeTextSearchCriterion criterion, SearchField data) {
        return RETVAL.PROCESSED;
    }
    
    // ------------------------------------------------------------------------------------------------------
    // processing of the rest of the model
    
    private void processAttributeCategoryIdOption(SearchLayoutOptions layoutOptions, Setting option, 
            SearchFieldDatabaseReference type, ErrorTag errorTagIfMissing) {
        // Handles a single id option: the id is recorded and, in remap mode, the remapped id is
        // written back. An empty or unset option is skipped by checkForValue. On a miss the option
        // keeps MISSING, and an error rather than a warning is published with the readable name,
        // or ??? when none is known.
        String attrcatid = layoutOptions.getStringOption(option);
        if (StringUtils.checkForValue(attrcatid)) {
            attrcatid = extractOrRemapId(type, attrcatid);
            layoutOptions.setStringOption(option, attrcatid);
            if (lastLookupMissing) {
                errorHandler.publishError(errorTagIfMissing.parameterize(lastLookupName==null? "???" : lastLookupName));
            }
        }
    }
    
    /**
     * Rebuilds an ordered id list instead of editing it, so removals keep the order of the rest.
     * In collect mode every id is recorded and copied unchanged. In remap mode ids without a
     * mapping are left out with an error. Example: [A, B, C] with no mapping for B becomes [A',
     * C'] plus one error naming B. A null list leaves the option untouched.
     */
    private void processSetupOrderIds(SearchLayoutOptions layoutOptions, Setting option, 
            SearchFieldDatabaseReference type) {
        List<String> sequence = layoutOptions.getSequenceOption(option);
        if (sequence!=null) {
            List<String> newsequence = new ArrayList<>();
            for (String id : sequence) {
                String newid = extractOrRemapId(type, id);
                if (isRemapping()) {
                    if (!lastLookupMissing) {
                        newsequence.add(newid);
                    } else {
                        // ignore unknown ids
                        errorHandler.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_MISSING.parameterize(lastLookupName));
                    }
                } else {
                    newsequence.add(newid);
                }
            }
            layoutOptions.setSequenceOption(option, newsequence);
        }
    }
    
    private void processDisplayPreferences() {
        SearchLayoutOptions layoutOptions = searchSetupModel.getLayoutOptions();
        // Attribute Category
        if (info.getInformationType() == SearchInformationTypeEnum.TASKS_AND_APPROVALS) {
            // Tasks-and-approvals searches store a task type in the category option, and all other
            // searches store an attribute category. The reference type and the missing-item error
            // are chosen to match.
            processAttributeCategoryIdOption(layoutOptions, Setting.OPTION_CATEGORY_ID_ATTRS, 
                    SearchFieldDatabaseReference.TASK_TYPE, SearchImportExportErrorTags.SAVEDSEARCHIMPORT_TASK_TYPE_MISSING); 
        } else {
            processAttributeCategoryIdOption(layoutOptions, Setting.OPTION_CATEGORY_ID_ATTRS, 
                    SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY, SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING);
        }

        // Attribute Category (extended)
        processAttributeCategoryIdOption(layoutOptions, Setting.OPTION_CATEGORY_ID_ATTRS_EXT, 
                SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY, SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING);

        // Cascading Attribute Trees Option
        ValueData listInfo = layoutOptions.getComplexOption(Setting.OPTION_CASCADING_ATTRIBUTE_TREES);
        // Cascading tree elements of type list contribute their name as a LIST dependency; the
        // name is collected only, never remapped.
        if (listInfo!=null) {
            List<ValueData> treeElems = listInfo.getSubList("treeElem");
            if (treeElems!=null) {
                for (ValueData treeElem : treeElems) {
                    String name = treeElem.getValue("name" );
                    String type = treeElem.getValue("type" );
                    if ("list".equals(type)) {
                        addDependency(SearchFieldDatabaseReference.LIST, name);
                    }   
                }
            }
        }
        
        // Dropzone icon
        if (Objects.equals("image", layoutOptions.getStringOption(Setting.OPTION_DROPZONE_STYLING_ICON_TYPE))) {
            // The icon source counts as a dependency only when the icon type is image and a source
            // is set. Like the tree names, it is collected and not rewritten.
            String dropzoneIcon = layoutOptions.getStringOption(Setting.OPTION_DROPZONE_STYLING_ICON_SRC);
            if (StringUtils.checkForValue(dropzoneIcon)) {
                addDependency(SearchFieldDatabaseReference.ICON, dropzoneIcon);
            }
        }
        // project creation link
        layoutOptions.setStringOption(Setting.OPTION_PROJECTCREATION_TEMPLATEID, 
                extractOrRemapId(SearchFieldDatabaseReference.PROJECT_TEMPLATE, layoutOptions.getStringOption(Setting.OPTION_PROJECTCREATION_TEMPLATEID)));
        // The template id is written back first and the flag is checked afterwards, so on a miss
        // the option is cleared to an empty string rather than left holding MISSING. If project
        // creation is shown and set to use a template, the link is switched to no-template mode
        // with a warning; otherwise the option is cleared without a message.
        if (lastLookupMissing) {
            layoutOptions.setStringOption(Setting.OPTION_PROJECTCREATION_TEMPLATEID, "");
            if (layoutOptions.getBooleanOption(Setting.SHOW_PROJECTCREATION) 
                    && layoutOptions.getBooleanOption(Setting.OPTION_PROJECTCREATION_USE_TEMPLATE)) {
                layoutOptions.setBooleanOption(Setting.OPTION_PROJECTCREATION_USE_TEMPLATE, false);
                layoutOptions.setBooleanOption(Setting.OPTION_PROJECTCREATION_USE_NOTEMPLATE, true);
                errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_PROJECTCREATIONLINK_TEMPLATE_NOT_SUPPORTED.parameterize(lastLookupName));
            }
        }

        // Each attribute, role and project status ordering goes through processSetupOrderIds, with
        // the reference type its ids belong to.
        processSetupOrderIds(layoutOptions, Setting.OPTION_SEQUENCE_ATTRIBUTES, SearchFieldDatabaseReference.ATTRIBUTE);
        processSetupOrderIds(layoutOptions, Setting.OPTION_SEQUENCE_EXT_ATTRIBUTES, SearchFieldDatabaseReference.ATTRIBUTE);
        processSetupOrderIds(layoutOptions, Setting.OPTION_SEQUENCE_ROLES, SearchFieldDatabaseReference.ROLE);
        processSetupOrderIds(layoutOptions, Setting.OPTION_SEQUENCE_STARTDATE_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);
        processSetupOrderIds(layoutOptions, Setting.OPTION_SEQUENCE_COMPLETEDDATE_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);
        processSetupOrderIds(layoutOptions, Setting.OPTION_SEQUENCE_DURATION_PROJSTATUS, SearchFieldDatabaseReference.PROJECT_STATUS);

        // The drill-down target is recorded by saved search name, and the name is not remapped
        // here.
        String drilldownSavedSearchName = layoutOptions.getStringOption(Setting.OPTION_DRILLDOWN_SAVEDSEARCH_NAME);
        if (StringUtils.checkForValue(drilldownSavedSearchName)) {
            addDependency(SearchFieldDatabaseReference.SAVED_SEARCH, drilldownSavedSearchName);
        }
    }

    /**
     * Scans the dashboard's JSON configuration for its external dependency map. The values, not
     * the keys, of the savedSearch entry become SAVED_SEARCH dependencies, while the approval,
     * task and plain dashboard entries all become DETAILSDASHBOARD dependencies. A malformed
     * configuration is logged as a warning and does not stop the rest of processModel.
     */
    private void processDashboardConfiguration() {
        SearchDashboardConfiguration config = searchSetupModel.getDashboardConfiguration();
        if (config.hasDashboard()) {
            DashboardConfiguration dashboard = config.getDashboard();
            try {
                Map<String, Map<String, String>> dependencies = DashboardConfiguration.getExternalDependenciesMap(dashboard.getJSONConfiguration());
                if (dependencies.containsKey("savedSearch")) {
                    for(String s : dependencies.get("savedSearch").values()) {
                        addDependency(SearchFieldDatabaseReference.SAVED_SEARCH, s);
                    }
                }
                if (dependencies.containsKey("approvalDashboard")) {
                    for(String s : dependencies.get("approvalDashboard").values()) {
                        addDependency(SearchFieldDatabaseReference.DETAILSDASHBOARD, s);
                    }
                }
                if (dependencies.containsKey("taskDashboard")) {
                    for(String s : dependencies.get("taskDashboard").values()) {
                        addDependency(SearchFieldDatabaseReference.DETAILSDASHBOARD, s);
                    }
                }
                if (dependencies.containsKey("dashboard")) {
                    for(String s : dependencies.get("dashboard").values()) {
                        addDependency(SearchFieldDatabaseReference.DETAILSDASHBOARD, s);
                    }
                }
            } catch (JSONException e) { // We catch a JSON exception, as extracting the dependencies goes through JSON.
                LogMgr.getLogger(SearchModelExternalReferencesVisitor.class).log(Level.WARNING, "Error while reading Dashboard Configuration in Saved Search Import/Export", e);
            }
        }
    }

    /**
     * Cell rules and row rules are processed the same way, each with the style map of its own rule
     * set.
     */
    private void processConditionalFormatting() {
        SearchConditionalFormattingConfiguration configuration = searchSetupModel.getConditionalFormattingConfiguration();
        processConditionalFormattingRules(configuration.getCellRules());
        processConditionalFormattingRules(configuration.getRowRules());
    }

    private void processConditionalFormattingRules(SearchConditionalFormattingRules searchConditionalFormattingRules) {
        List<SearchConditionalFormattingRule> rules = searchConditionalFormattingRules.getRules();
        // Each rule's condition tree is handed to the ConditionVisitor methods below, which
        // rewrite field ids or dropdown values in place.
        for(SearchConditionalFormattingRule rule: rules) {
            Condition condition = rule.getCondition();
            if (condition != null) {
                condition.visit(this, null);
            }

            Formatting formatting = rule.getFormatting();
            if (formatting != null) {
                String styleName = formatting.getStyle();
                Map<String, CustomStyle> availableStyles = searchConditionalFormattingRules.getStyles();
                // The formatting's style name is looked up in the rule set's styles. Only a style
                // with icon type image adds its icon as an ICON dependency, and that icon is
                // collected, not rewritten.
                CustomStyle style = availableStyles.get(styleName);
                if (style != null) {
                    ValueData data = style.getData();
                    String iconType = data.getValue("icontype");
                    if (iconType.equals("image")) {
                        String icon = data.getValue("icon");
                        addDependency(SearchFieldDatabaseReference.ICON, icon);
                    }
                }

                // Only cell formatting carries field ids. They are remapped one by one into a new
                // list in the same order and set back, so in collect mode the list is replaced by
                // an equal copy while each field's references are recorded.
                if (formatting instanceof CellFormatting) {
                    CellFormatting cellFormatting = (CellFormatting)formatting;
                    List<String> newFieldIds = new ArrayList<>();
                    for(String fieldId : cellFormatting.getFieldIds()) {
                        String mappedFieldId = extractOrRemapGlobalFieldId(fieldId);
                        newFieldIds.add(mappedFieldId);
                    }
                    cellFormatting.setFieldIds(newFieldIds);
                }
            }
        }
    }
    
    /**
     * In collect mode the references of every search field the model uses are gathered up front.
     * In remap mode field ids are instead rewritten where they occur. Facet configuration is
     * processed in both modes.
     */
    private void processFieldIDs() {
        if (!this.isRemapping()) {
            // collection only, the normal case
            List<SearchField> fields = SearchModelUtilsShared.collectUsedSearchFields(info, searchSetupModel);
            for (SearchField field : fields) {  // now collect external references for all fields
                addFieldExternalReference(field);
            }
        }
        
        processFacetConfiguration();
    }
    
    /**
     * This performs the role of getting External Ids from the expanded-search focus layout settings.
     */
    private void processFocusLayoutConfiguration() {
        // Reads the instance configuration stored under the id dashboard; only a
        // BasicSearchInstanceConfig is handled, and other types are left alone.
        SearchInstancedFieldConfiguration ifc = searchSetupModel.getInstancedFieldConfiguration();
        
        SearchInstanceConfig instance = ifc.getFieldInstanceConfiguration("dashboard");
        if (instance == null) return;   //->nothing to do if there is no information for the focus layout
        
        if (instance instanceof BasicSearchInstanceConfig) {
            BasicSearchInstanceConfig focusLayoutSettingsObject = (BasicSearchInstanceConfig)instance;
            ValueData focusLayoutSettings = focusLayoutSettingsObject.getValue();
            
            // The dashboard value is kept only when enabled equals the string 1; in every other
            // case it is cleared to null, in collect mode too. When enabled, the id is recorded
            // and remapped, and on a miss it is cleared instead of keeping MISSING.
            boolean handleDashboardInformation = "1".equals(focusLayoutSettings.getValue("enabled"));
            if (handleDashboardInformation) {
                String dashboardId = focusLayoutSettings.getValue("dashboard");
                if (StringUtils.checkForValue(dashboardId)) {
                    focusLayoutSettings.setValue("dashboard", extractOrRemapId(SearchFieldDatabaseReference.DETAILSDASHBOARD, dashboardId));
                    if (lastLookupMissing) {
                        focusLayoutSettings.setValue("dashboard", null);
                    }
                }
            } else {
                focusLayoutSettings.setValue("dashboard", null);
            }
        }
    }

    private void processDocumentSourceConfiguration() {
        SearchInstancedFieldConfiguration ifc = searchSetupModel.getInstancedFieldConfiguration();
        // Extract Saved Search External References
        ifc.ofType(SourceSavedSearchInstanceConfig.class).stream().forEach(pair -> {
            String savedSearchName = pair.getRight().getSavedSearchName();
            if(StringUtils.checkForValue(savedSearchName)) {
                addDependency(SearchFieldDatabaseReference.SAVED_SEARCH, savedSearchName);
            }
        });
    }

    /**
     * Remaps the facet ids of each facet instance configuration in place, then converts its
     * predefined values against the field named by the first facet id after remapping. Instance
     * ids without a configuration, or with another configuration type, are skipped.
     */
    private void processFacetConfiguration() {
        SearchInstancedFieldConfiguration ifc = searchSetupModel.getInstancedFieldConfiguration();
        for (String instanceId : ifc.getInstancedFieldIDs()) {
            SearchInstanceConfig instance = ifc.getFieldInstanceConfiguration(instanceId);
            if (instance == null) continue;   //->only some search ids have an instance configuration ...
            if (!(instance instanceof FacetSearchInstanceConfig)) continue;  //-> there are other instanced config types than facet configurations
            FacetSearchInstanceConfig facetconfig = (FacetSearchInstanceConfig)instance;
            
            // get the facet id field information and remap the facetId (get remapped actual field id and reassemble the facetId)
            List<String> facetsIds = facetconfig.getFacetsIds();
            for (int i=0; i<facetsIds.size(); i++) {
                String facetID = facetsIds.get(i);
                facetsIds.set(i, extractOrRemapFacetId(facetID));
            }

            if (facetsIds.size() > 0) {
                String facetId = facetsIds.get(0);
                
                // get remapped actual field id
                String facetedFieldID = fields.splitFacetIdString(facetId).getActualFieldId();
                SearchField field = fields.findFieldInformationByFieldId(facetedFieldID);
                
                List<PredefinedValue> predefinedFacetValues = facetconfig.getPredefinedFacetValues();
                // A predefined value that visitFacetValue rejects is blanked to an empty string
                // rather than removed, so the list keeps its length. Accepted values are written
                // back, remapped when they are ids.
                for (int i = 0; i < predefinedFacetValues.size(); i++) {
                    PredefinedValue predefinedValue = predefinedFacetValues.get(i);
                    Pair<RETVAL, String> facetValue = visitFacetValue(field, predefinedValue.getValue());
                    if (facetValue.getLeft() == RETVAL.REMOVE) {
                        predefinedValue.setValue("");
                    }
                    else {
                        predefinedValue.setValue(facetValue.getRight());
                    }
                }
            }
        }
    }
    
    /**
     * Walks the field's references by type and adds each id whose type is flagged for
     * import/export. It writes to collectedExternalReferences without the null check of
     * addDependency, so it must only run in collect mode, as both of its callers ensure.
     */
    private void addFieldExternalReference(SearchField field) {
        for (Map.Entry<SearchFieldDatabaseReference, List<String>> entry : field.getExternalReferences().entrySet()){
            for (String id : entry.getValue()) {
                if (entry.getKey().isUsedForImportExport()) {
                    collectedExternalReferences.add(new Pair<>(entry.getKey(), id));
                }
            }
        }
    }

    /**
     * Decision depends on the facet's value format. If the format points at a database reference
     * stored in id form, a reference not flagged for import/export yields REMOVE in both modes;
     * otherwise a value not starting with 00001_ is recorded and remapped, and a miss also yields
     * REMOVE with a warning. Other formats, and 00001_ values, return PROCESSED unchanged. The
     * right side is null whenever the left is REMOVE.
     */
    private Pair<RETVAL, String> visitFacetValue(SearchField field, String value) {
        SearchFieldFacetConfig.FacetValueFormat facetValueType = field.getFacetInfo().getFacetValueType();
        SearchFieldDatabaseReference databaseReference = facetValueType.databaseReference;
        if(databaseReference != null && databaseReference.isInIdFormat()) {
            if (!databaseReference.isUsedForImportExport()) {
                // Facet Value cannot be exported, and shall be removed
                return new Pair<>(RETVAL.REMOVE, null);
            }
            if (!value.startsWith("00001_")) {
                value = extractOrRemapId(databaseReference, value);
                if (lastLookupMissing) {
                    errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(databaseReference.getReadableName(), lastLookupName));
                    return new Pair<>(RETVAL.REMOVE, null);
                }
            }
        }
        return new Pair<>(RETVAL.PROCESSED, value);
    }

    /**
     * Rebuilds the facet selection from scratch, keyed by remapped facet id, and carries over each
     * selection's operator. Faceted field ids whose field is not in the catalogue never reach the
     * new map, so their selections disappear from the criterion. The method returns PROCESSED even
     * when no selection remains.
     */
    @Override
    public RETVAL visitFacetSearchCriterion(FacetSelectionCriterion criterion, SearchField data) {
        Map<String, FacetSelection> processedSelectionMap = new HashMap<>(3);
        // get the actual faceted field
        Set<String> facetedFieldIDs = criterion.getFacetedFieldIDs();
        // Example: source id S remaps to T and its entries hold v1, an empty value and v2, where
        // v2 has no mapping. The new map then holds T with a single entry for v1'.
        for (String sourceFieldID : facetedFieldIDs) {
            String facetedFieldID = extractOrRemapFacetId(sourceFieldID);
            FacetIdData splitFacetId = fields.splitFacetIdString(facetedFieldID);
            SearchField facetedField = fields.findFieldInformationByFieldId(splitFacetId.getActualFieldId());
            if (facetedField != null) {
                // get the facet filter of the source field
                FacetSelection processedFacetFilter = criterion.getSelectionForFacet(sourceFieldID);
                List<FacetSelectionEntry> facetFilterList = processedFacetFilter.getSelection();
                List<FacetSelectionEntry> facetFilterListUpdated = new ArrayList<>(facetFilterList.size());
                // iterate through the selection list and update field names here ...
                for (FacetSelectionEntry fsEntry : facetFilterList) {
                    // use raw data ...
                    Map<String, String> processedFSEntryMap = new HashMap<>(1);
                    // get the value for the current facetid
                    String facetedFieldFilterVal = fsEntry.getEntryValueByFieldID(sourceFieldID);
                    if (StringUtils.checkForValue(facetedFieldFilterVal)) {
                        Pair<RETVAL, String> convertedFacetValue = visitFacetValue(facetedField, facetedFieldFilterVal);
                        if (convertedFacetValue.getLeft() == RETVAL.REMOVE) {
                            continue;
                        } else {
                            facetedFieldFilterVal = convertedFacetValue.getRight();
                        }

                        processedFSEntryMap.put(facetedFieldID, facetedFieldFilterVal);
                        // Each new entry is created with the flag false and a map holding only the
                        // remapped facet id, so values the old entry held under other field ids
                        // are not copied.
                        facetFilterListUpdated.add(new FacetSelectionEntry(processedFSEntryMap, false));
                    }
                }
                List<String> newFieldIDsList = new ArrayList<>(1);
                newFieldIDsList.add(facetedFieldID);
                // add the updated tuple: faceted field Id and update facet filter 
                processedFacetFilter = new FacetSelection(newFieldIDsList, 
                        processedFacetFilter.getOperator(), facetFilterListUpdated);
                processedSelectionMap.put(facetedFieldID, processedFacetFilter);
            }
        }
        // set the new values
        criterion.setSelection(processedSelectionMap);
        return RETVAL.PROCESSED;
    }
    
    /**
     * Leaf criteria of the query tree are visited with this same visitor while recursing through
     * the logic nodes, so all the rules above apply inside the tree. A leaf whose criterion
     * returns REMOVE has its criterion set to null, with no isRemapping check. The tree criterion
     * itself is always kept.
     */
    @Override
    public RETVAL visitAdvancedQueryTreeSearchCriterion(AdvancedQueryTreeSearchCriterion criterion, SearchField data) {
        AdvancedQueryTreeSearchCriterion.QueryTreeNode query = criterion.getQuery();
        if (query != null) {
            query.visit(new AdvancedQueryTreeSearchCriterion.QueryTreeNodeVisitor<Void, Void>() {
                @Override
                public Void onLogicQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLogicNode logicNode, Void data) {
                    for (AdvancedQueryTreeSearchCriterion.QueryTreeNode child: logicNode.getChildren()) {
                        child.visit(this, null);
                    }
                    return null;
                }

                @Override
                public Void onLeafQueryNodeVisit(AdvancedQueryTreeSearchCriterion.QueryTreeLeafNode leafNode, Void data) {
                    if (leafNode.getCriterion() != null) {
                        // Leaf criteria are visited with the field their own field id names.
                        SearchCriterion leafCriterion = leafNode.getCriterion();
                        // SearchModelExternalReferencesVisitor.this is needed because, inside the
                        // anonymous class, this refers to the tree node visitor.
                        RETVAL retval = leafCriterion.visit(SearchModelExternalReferencesVisitor.this, fields.findFieldInformationByFieldId(leafCriterion.getFieldId()));

                        if (retval == RETVAL.REMOVE) {
                            leafNode.setCriterion(null);
                        }
                    }
                    return null;
                }
            }, null);
        }
        return RETVAL.PROCESSED;
    }

    // ------------------------------------------------------------------------------------------------------
    // condition tree visitor
    @Override
    public Void visitTextCondition(TextCondition condition, Void data) {
        // A non-static condition holds a field id as its value rather than a literal, and that id
        // is recorded or remapped like any other field id. The value is replaced only when the
        // result is non-empty; otherwise the previous value stays.
        if(!condition.isStatic()) {
            String fieldId = condition.getValue();
            if(StringUtils.checkForValue(fieldId)) {
                String newFieldId = extractOrRemapGlobalFieldId(fieldId);
                if(StringUtils.checkForValue(newFieldId)) {
                    condition.setValue(newFieldId);
                }
            }
        }

        return null;
    }

    @Override
    public Void visitDateCondition(DateCondition condition, Void data) {
        // Same handling as visitTextCondition, applied to date conditions.
        if(!condition.isStatic()) {
            String fieldId = condition.getValue();
            if(StringUtils.checkForValue(fieldId)) {
                String newFieldId = extractOrRemapGlobalFieldId(fieldId);
                if(StringUtils.checkForValue(newFieldId)) {
                    condition.setValue(newFieldId);
                }
            }
        }

        return null;
    }

    @Override
    public Void visitIntegerCondition(IntegerCondition condition, Void data) {
        // Same handling as visitTextCondition, applied to integer conditions.
        if(!condition.isStatic()) {
            String fieldId = condition.getValue();
            if(StringUtils.checkForValue(fieldId)) {
                String newFieldId = extractOrRemapGlobalFieldId(fieldId);
                if(StringUtils.checkForValue(newFieldId)) {
                    condition.setValue(newFieldId);
                }
            }
        }

        return null;
    }

    @Override
    public Void visitFloatCondition(FloatCondition condition, Void data) {
        // Same handling as visitTextCondition, applied to float conditions.
        if(!condition.isStatic()) {
            String fieldId = condition.getValue();
            if(StringUtils.checkForValue(fieldId)) {
                String newFieldId = extractOrRemapGlobalFieldId(fieldId);
                if(StringUtils.checkForValue(newFieldId)) {
                    condition.setValue(newFieldId);
                }
            }
        }

        return null;
    }

    /**
     * An enum condition holds a dropdown value of the field named by the condition. When that
     * dropdown points at a reference flagged for import/export and the value does not start with
     * 00001_, the value is recorded and remapped. On a miss the value is set to null with a
     * warning rather than removing the rule. Null values and unknown fields are skipped.
     */
    @Override
    public Void visitEnumCondition(EnumCondition condition, Void data) {
        if(condition != null){
            String enumValue = condition.getValue();
            if(enumValue != null) {
                SearchField field = fields.findFieldInformationByFieldId(condition.getFieldId());
                if(field != null){
                    SearchFieldDatabaseReference item = field.getDropdownConfig().getDropdownValuesDatabaseReference();
                    if (item != null && item.isUsedForImportExport()) {
                        if (!enumValue.startsWith("00001_")) {
                            condition.setValue(extractOrRemapId(item, enumValue));
                            if (lastLookupMissing) {
                                errorHandler.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE.parameterize(item.getReadableName(), lastLookupName));
                                condition.setValue(null);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public Void visitExternalCondition(ExternalCondition condition, Void data) {
        // External conditions hold nothing that this visitor records or rewrites.
        return null;
    }
}
