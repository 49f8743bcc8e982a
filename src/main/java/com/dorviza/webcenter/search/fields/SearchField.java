/*
 * Holds the configuration of one search column: which index keys sort and search it, how its cells
 * render in different views and in Excel, which facet, criterion and instance configuration it
 * uses, its labels, external references, batch action settings and feature flags. Callers
 * configure a field through setters, most of which call CheckIfFrozen first, and then call freeze;
 * after that those guarded setters throw a RuntimeException. deriveInstanceSearchField builds
 * numbered instances such as "price~2" by copying the configuration into a new field through
 * utilDuplicateField and freezing both the source and the copy. makeEmptySearchCriterion and
 * makeEmptyInstanceConfig pass the field id to the configured criterion and instance config types
 * to build fresh objects. compareExcelDisplayOrderTo orders fields for Excel output by section and
 * then by position.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntryPermission;
import com.dorviza.webcenter.tablebuilder.ActionMenuUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Not every mutator is guarded: setSection, setSectionSpecificFieldId, setInstancingType,
 * setExcelDisplayOrder, setInstanceConfigDataType, addBatchActionPermissionNeeded,
 * addExternalFiltering, enableTranslationSearching and setFavoriteDashboardBlock still work after
 * freeze.
 */
public class SearchField implements Serializable {

  private static final long serialVersionUID = 2594191397412420366L;
  private String fieldId;
  /**
   * Starts equal to fieldId, and deriveInstanceSearchField appends the same "~n" suffix to both
   * ids.
   */
  private String sectionSpecificFieldId;
  /**
   * getIndexSortingKey only ever returns the first entry, and the single-key setter stores a
   * one-element Arrays.asList, which is fixed-size.
   */
  private List<String> indexSortingKeys;
  private List<String> indexSearchingKeys;
  private SearchFieldInstancingType instancingType = SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION;
  private SearchFieldSectionEnum section = SearchFieldSectionEnum.NORMAL;
  /**
   * Keyed by tag; the single-argument cell display accessors read and write the tag "default".
   */
  private Map<String, String> cellDisplayTypes = new HashMap<>();
  private SearchFieldSDKRenderType cellDisplayTypeSDK = null;
  private SearchFieldExcelType cellDisplayTypeExcel = SearchFieldExcelType.NONE;
  /**
   * Stays null until setExcelDisplayOrder runs, and compareExcelDisplayOrderTo throws when either
   * field still has no section.
   */
  private SearchFieldExcelSection excelSection = null;
  private int excelOrderInSection;
  private String parameterFieldType = null;
  private String editorForFacetPicking = null;
  private String editorForInlineEditing = null;
  private String handlerForInlineEditing = null;
  /**
   * Each pair holds a configurator type and its scope; the one-argument addConfiguratorType uses
   * the scope "general".
   */
  private List<Pair<String, String>> configuratorTypes = new ArrayList<>();
  private ConditionType ruleType = null;
  private String valueKey = null;
  private ValueData displayOptions = new ValueData();
  private SearchFieldGroupTag fieldTag = null;
  private SearchCriterionConfig searchCriterionConfig = null;
  private SearchInstanceConfigDataTypeEnum searchInstanceConfigDataType = SearchInstanceConfigDataTypeEnum.BASIC;
  /**
   * Both setters replace null with an empty array, so this field is never null.
   */
  private LabelEntry[] columnDisplayLabelKeys = new LabelEntry[0];
  /**
   * While null, getLabelForFiltering falls back to the column display labels.
   */
  private LabelEntry[] customLabelEntries = null;
  private boolean isMultiValueResult = false;
  private SearchFieldUnit units = null;
  private SearchFieldDropdownConfig dropdownConfig = new SearchFieldDropdownConfig();
  private SearchFieldDataType dataType = SearchFieldDataType.TEXT;
  /**
   * A list for a reference type is only created by addExternalDependencyId, so absent keys mean no
   * ids were ever added.
   */
  private Map<SearchFieldDatabaseReference, List<String>> externalReferences = new HashMap<>();
  private Map<String, String> batchActionConfig = new HashMap<>();
  private Set<ActionMenuEntryPermission> batchActionPermissions = new HashSet<>();
  private SearchFieldDataDescription dataDescription = new SearchFieldDataDescription();
  private List<String> previewers = new ArrayList<>();
  private boolean supportsViewList = false;
  private boolean supportsBatchActions = false;
  private boolean supportsDesignPanel = false;
  private boolean supportsLabel = false;
  private boolean supportsSorting = false;
  private boolean supportsEditing = false;
  private boolean onlySupportsEditingByAdmin = false;
  private boolean onlySupportsEditingByAdminOrPm = false;
  /**
   * A non-null value both switches id smart names on and names their default type;
   * getSupportsIdSmartNames only tests for null.
   */
  private RFDataObjectTypeEnum supportsIdSmartNamesDefaultType;
  private SearchFieldFacetConfig facetInfo;
  private boolean isFavorite = false;
  /**
   * Stays null until the first addExternalFiltering, which getExternalFiltering reports as an
   * empty Optional.
   */
  private List<SearchFieldExternalFiltering> externalFilteringList = null;
  private String translationSearchBundle = null;
  private String translationSearchPrefix = null;
  private String translationSearchTagIndexKey = null;
  private String itemSourceImpl = null;
  private List<SearchFieldItemSourceContext> itemSourceContexts = null;
  private List<SearchFieldItemSourceType> itemSourceTypes = null;

  /**
   * Returns the set of external filters which belong to this field category or an empty optional if a filter was never
   * added.
   */
  public Optional<List<SearchFieldExternalFiltering>> getExternalFiltering() {
    return Optional.ofNullable(externalFilteringList);
  }

  /**
   * Adds a new external filter to this field. Not to be confused with configuratorTypes.
   */
  public void addExternalFiltering(SearchFieldExternalFiltering externalFiltering) {
    // The list is created on first use, so a field that never received a filter keeps reporting an
    // empty Optional rather than an empty list.
    if (this.externalFilteringList == null) {
      this.externalFilteringList = new ArrayList<>();
    }
    this.externalFilteringList.add(externalFiltering);
  }
  
  /**
   * Only the id is set here; every other field starts at its declared default, and the field
   * starts unfrozen.
   */
  public SearchField(String fieldId) {
    this.fieldId = fieldId;
    this.sectionSpecificFieldId = fieldId;
  }
  
  public String getFieldId() {
    return fieldId;
  }

  public SearchFieldSectionEnum getSection() {
    return this.section;
  }

  public void setSection(SearchFieldSectionEnum section) {
    this.section = section;
  }

  public String getSectionSpecificFieldId() {
    return this.sectionSpecificFieldId;
  }

  public void setSectionSpecificFieldId(String sectionSpecificFieldId) {
    this.sectionSpecificFieldId = sectionSpecificFieldId;
  }

  public String getIndexSortingKey() {
    // Returns the first key when CollectionUtils.checkForValue accepts the list, otherwise null.
    return CollectionUtils.checkForValue(this.indexSortingKeys) ? this.indexSortingKeys.get(0) : null;
  }

  public List<String> getIndexSortingKeys() {
    return this.indexSortingKeys;
  }

  public void setIndexSortingKey(String indexSortingKey) {
    // Null clears the whole list rather than storing a list holding a null entry, so
    // getIndexSortingKeys returns null afterwards.
    if (indexSortingKey == null) {
      this.setIndexSortingKeys(null);
    } else {
      this.setIndexSortingKeys(Arrays.asList(indexSortingKey));
    }
  }

  public void setIndexSortingKeys(List<String> indexSortingKeys) {
    // Both the single-key and the list setter end up here, so either one throws once the field is
    // frozen.
    CheckIfFrozen();
    this.indexSortingKeys = indexSortingKeys;
  }
  
  public String getIndexSearchingKey() {
    return CollectionUtils.checkForValue(this.indexSearchingKeys) ? this.indexSearchingKeys.get(0) : null;
  }
  
  public List<String> getIndexSearchingKeys() {
    return this.indexSearchingKeys;
  }

  public void setIndexSearchingKey(String indexSearchingKey) {
    // Null clears the list, matching setIndexSortingKey; otherwise a fixed-size one-element list
    // is stored.
    if (indexSearchingKey == null) {
      this.setIndexSearchingKeys(null);
    } else {
      this.setIndexSearchingKeys(Arrays.asList(indexSearchingKey));
    }
  }

  public void setIndexSearchingKeys(List<String> indexSearchingKeys) {
    CheckIfFrozen();
    this.indexSearchingKeys = indexSearchingKeys;
  }

  public SearchFieldInstancingType getInstancingType() {
    return this.instancingType;
  }

  public void setInstancingType(SearchFieldInstancingType instancingType) {
    // Null falls back to SINGLE_INFORMATION_MULTI_CONFIGURATION, so the instancing type is never
    // null.
    if (instancingType == null) {
      instancingType = SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION;
    }
    this.instancingType = instancingType;
  }
  
  public SearchFieldFacetConfig getFacetInfo() {
    return this.facetInfo;
  }

  public void setFacetInfo(String indexFacetId, SearchFieldFacetConfig.FacetDataType dataType,
      SearchFieldFacetConfig.FacetValueFormat facetValueType, boolean isMultiValued) {
    CheckIfFrozen();
    // Replaces any earlier facet config; unlike the five-argument overload, no index search id is
    // passed.
    this.facetInfo = new SearchFieldFacetConfig(indexFacetId, isMultiValued, dataType, facetValueType);
  }

  public void setFacetInfo(String indexFacetId, String indexSearchId, SearchFieldFacetConfig.FacetDataType dataType,
      SearchFieldFacetConfig.FacetValueFormat facetValueType, boolean isMultiValued) {
    CheckIfFrozen();
    this.facetInfo = new SearchFieldFacetConfig(indexFacetId, indexSearchId, isMultiValued, dataType, facetValueType);
  }

  public void removeFacetInfo() {
    CheckIfFrozen();
    this.facetInfo = null;
  }

  /**
   * @return true if this field can participate in faceted searching.
   */
  public boolean hasFacetInfo() {
    // True whenever either setFacetInfo overload has run since the last removeFacetInfo.
    if (null != this.facetInfo) {
      return true;
    }
    return false;
  }
  
  /**
   *  One definition per tag (the default tag is "default")
   *  
   * @return map where key is the tag.
   */
  public Map<String, String> getCellDisplayTypes() {
    return this.cellDisplayTypes;
  }
  
  public boolean hasCellDisplayType() {
    return !this.cellDisplayTypes.isEmpty();
  }
  
  /**
   *   Maps to the default tag "default"
   */
  public void setCellDisplayType(String cellDisplayType) {
    // Same as calling the two-argument form with the tag "default", so a null value removes that
    // entry.
    setCellDisplayType("default", cellDisplayType);
  }
  
  /**
   * @return the display type for the default tag.
   */
  public String getCellDisplayType() {
    return this.cellDisplayTypes.get("default");
  }
  
  /**
   *   setting null as value will remove
   */
  public void setCellDisplayType(String tag, String cellDisplayType) {
    CheckIfFrozen();
    // Null removes the tag's entry instead of storing null, so hasCellDisplayType turns false once
    // the last tag is removed.
    if (cellDisplayType != null) {
      cellDisplayTypes.put(tag, cellDisplayType);
    } else {
      cellDisplayTypes.remove(tag);
    }
  }

  public SearchFieldSDKRenderType getCellDisplayTypeSDK() {
    return this.cellDisplayTypeSDK;
  }

  public void setCellDisplayTypeSDK(SearchFieldSDKRenderType cellDisplayTypeSDK) {
    CheckIfFrozen();
    this.cellDisplayTypeSDK = cellDisplayTypeSDK;
  }
  
  public SearchFieldExcelType getCellDisplayTypeExcel() {
    return cellDisplayTypeExcel;
  }

  public void setCellDisplayTypeExcel(SearchFieldExcelType cellDisplayTypeExcel) {
    CheckIfFrozen();
    this.cellDisplayTypeExcel = cellDisplayTypeExcel;
  }

  public SearchFieldGroupTag getFieldTag() {
    return this.fieldTag;
  }

  public void setFieldTag(SearchFieldGroupTag fieldTag) {
    CheckIfFrozen();
    this.fieldTag = fieldTag;
  }

  public void setExcelDisplayOrder(SearchFieldExcelSection excelSection, int excelOrderInSection) {
    // Not guarded by CheckIfFrozen, so the Excel position can still be changed on a frozen field.
    this.excelSection = excelSection;
    this.excelOrderInSection = excelOrderInSection;
  }

  public int compareExcelDisplayOrderTo(SearchField other) {
    // Identity is checked before the sections are read, so a field compared with itself returns 0
    // even without an Excel order.
    if (other == null) {
      throw new NullPointerException("Cannot compare order to null.");
    } else if (this == other) {
      return 0;
    }
    
    final SearchFieldExcelSection mySection = this.excelSection;
    final SearchFieldExcelSection otherSection = other.excelSection;
    final int myOrderInSection = this.excelOrderInSection;
    final int otherOrderInSection = other.excelOrderInSection;
    
    // Both fields need a section from setExcelDisplayOrder; without one no order can be derived,
    // so this throws instead of guessing.
    if (mySection == null || otherSection == null) {
      throw new IllegalStateException("Missing configuration for the Excel order in the SearchField!");
    }

    // Example: two fields in the same section with positions 3 and 5 give -1, positions 5 and 3
    // give 1, and equal positions give 0. Fields in different sections give -1 when this section
    // isBefore the other and 1 otherwise, whatever their positions.
    if (mySection == otherSection) {
      //Same section, look at order inside a section
      if (myOrderInSection == otherOrderInSection) {
          return 0;
      } else {
        return myOrderInSection < otherOrderInSection ? -1 : 1;
      }
    } else {
      // Different section, order according to section
      return mySection.isBefore(otherSection) ? -1 : 1;
    }
  }
  
  public SearchCriterionConfig getSearchCriterionConfig() {
    return this.searchCriterionConfig;
  }

  /**
   * Stores the whole criterion config that makeEmptySearchCriterion and getIndexTokenized read.
   */
  public void setSearchCriterionType(SearchCriterionConfig searchCriterionConfig) {
    CheckIfFrozen();
    this.searchCriterionConfig = searchCriterionConfig;
  }

  public SearchCriterion makeEmptySearchCriterion() {
    // Requires a criterion config; with none set, this call fails with a NullPointerException.
    return getSearchCriterionConfig().makeCriterion(getFieldId());
  }
  
  public void setSupportsIdSmartNames(RFDataObjectTypeEnum supportsIdSmartNamesDefaultType) {
    CheckIfFrozen();
    this.supportsIdSmartNamesDefaultType = supportsIdSmartNamesDefaultType;
  }
  
  public boolean getSupportsIdSmartNames() {
    return supportsIdSmartNamesDefaultType != null;
  }
  
  public RFDataObjectTypeEnum getIdSmartNamesDefaultType() {
    return this.supportsIdSmartNamesDefaultType;
  }

  public SearchInstanceConfigDataTypeEnum getSearchInstanceConfigDataType() {
    return this.searchInstanceConfigDataType;
  }

  public void setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum instanceConfigDataType) {
    // Not guarded by CheckIfFrozen; makeEmptyInstanceConfig uses whatever value is set at call
    // time.
    this.searchInstanceConfigDataType = instanceConfigDataType;
  }

  public SearchInstanceConfig makeEmptyInstanceConfig(String instanceFieldId) {
    // Accepts the base id or an instance id built from it: for fieldId "price", both "price" and
    // "price~3" pass, while "priceX" or "other~1" throw. A null instanceFieldId fails with a
    // NullPointerException.
    if(instanceFieldId.equals(this.fieldId) || instanceFieldId.startsWith(this.fieldId + "~")) {
      return this.searchInstanceConfigDataType.makeInstanceConfig(instanceFieldId);
    } else {
      throw new IllegalArgumentException("Passed an invalid instanceFieldId");
    }
  }

  public String getParameterFieldType() {
    return this.parameterFieldType;
  }

  public void setParameterFieldType(String parameterFieldType) {
    CheckIfFrozen();
    this.parameterFieldType = parameterFieldType;
  }

  public String getEditorForFacetPicking() {
    return this.editorForFacetPicking;
  }

  public void setEditorForFacetPicking(String editorForFacetPicking) {
    CheckIfFrozen();
    this.editorForFacetPicking = editorForFacetPicking;
  }

  public String getEditorForInlineEditing() {
    return this.editorForInlineEditing;
  }

  public void setEditorForInlineEditing(String editorForInlineEditing) {
    CheckIfFrozen();
    this.editorForInlineEditing = editorForInlineEditing;
  }

  /**
   * Handler for inline editing
   *
   * @return The String ID of the registered IComponentHandler to drive the inline editing popup. ID must be
   * registered at implementation.
   */
  public String getHandlerForInlineEditing() {
    return handlerForInlineEditing;
  }

  /**
   * Sets the handler ID for inline editing. Passed in parameter should be the String ID of the registered
   * IComponentHandler to drive the inline editing popup. ID must be registered at implementation.
   *
   * @param handlerForInlineEditing The String ID of the handler.
   */
  public void setHandlerForInlineEditing(String handlerForInlineEditing) {
    CheckIfFrozen();
    this.handlerForInlineEditing = handlerForInlineEditing;
  }

  public ConditionType getRuleType() {
    return this.ruleType;
  }

  public String getValueKey() {
    return this.valueKey;
  }

  public boolean hasRuleType(Collection<ConditionType> ruleTypes) {
    // A field without a rule type never matches. With one, a null or empty collection matches
    // anything; otherwise a candidate must match both main type and subtype ignoring case, so a
    // stored ("Date", "Range") matches ("date", "RANGE").
    if (this.ruleType != null) {
      if (ruleTypes == null || ruleTypes.isEmpty()) {
        return true;
      }

      for (ConditionType ruleType : ruleTypes) {
        if (this.ruleType.getMainType().equalsIgnoreCase(ruleType.getMainType()) &&
            this.ruleType.getSubType().equalsIgnoreCase(ruleType.getSubType())) {
          return true;
        }
      }
    }
    return false;
  }

  public void setRuleType(ConditionType ruleType, String valueKey) {
    CheckIfFrozen();
    // Rule type and value key are always set together; passing two nulls clears both, as
    // disableEverything does.
    this.ruleType = ruleType;
    this.valueKey = valueKey;
  }

  public List<Pair<String, String>> getConfiguratorTypes() {
    return configuratorTypes;
  }

  public void setConfiguratorTypes(List<Pair<String, String>> configuratorTypes) {
    CheckIfFrozen();
    // Stores the given list itself, and later addConfiguratorType calls append to that same list,
    // so it must support add.
    this.configuratorTypes = configuratorTypes;
  }

  public void addConfiguratorType(String configuratorType) {
    addConfiguratorType(configuratorType, "general");
  }

  public void addConfiguratorType(String configuratorType, String scope) {
    CheckIfFrozen();
    this.configuratorTypes.add(new Pair<>(configuratorType, scope));
  }

  public ValueData getDisplayOptions() {
    return this.displayOptions;
  }
  
  public void setDisplayOptions(ValueData displayOptions) {
    CheckIfFrozen();
    // Null is replaced by an empty ValueData, so setDisplayOption and getDisplayOption can always
    // dereference displayOptions.
    if (null != displayOptions) {
      this.displayOptions = displayOptions;
    } else {
      this.displayOptions = new ValueData();
    }
  }
  
  public void setDisplayOption(String key, String value) {
    CheckIfFrozen();
    this.displayOptions.setValue(key, value);
  }
  
  public String getDisplayOption(String key) {
    return this.displayOptions.getValue(key);
  }
  
  public SearchFieldDropdownConfig getDropdownConfig() {
    return this.dropdownConfig;
  }

  public LabelEntry[] getColumnDisplayLabelEntries() {
    return columnDisplayLabelKeys;
  }
  
  public void setColumnDisplayLabelEntry(LabelEntry columnDisplayLabelKey) {
    CheckIfFrozen();
    if (null != columnDisplayLabelKey) {
      // A single entry becomes a one-element array and null becomes an empty array, never a null
      // reference.
      columnDisplayLabelKeys = new LabelEntry[] { columnDisplayLabelKey };
    } else {
      columnDisplayLabelKeys = new LabelEntry[0];
    }
  }

  public void setColumnDisplayLabelEntries(LabelEntry[] columnDisplayLabelKeys) {
    CheckIfFrozen();
    if (columnDisplayLabelKeys == null) {
      columnDisplayLabelKeys = new LabelEntry[0];
    }
    this.columnDisplayLabelKeys = columnDisplayLabelKeys;
  }

  /**
   * Custom label used when searching by a field. If null, the regular label for the column is used instead.
   */
  public LabelEntry[] getLabelForFiltering() {
    if (customLabelEntries != null) {
      return customLabelEntries;
    }
    return getColumnDisplayLabelEntries();
  }

  /**
   * Sets a custom label used for filtering purpose. By default, the regular label for the column is used, which this
   * overrides. Set to null to disable.
   */
  public void setCustomLabelEntries(LabelEntry[] customLabelEntries) {
    CheckIfFrozen();
    this.customLabelEntries = customLabelEntries;
  }

  public boolean isMultiValueResult() {
    return this.isMultiValueResult;
  }

  public void setMultiValueResult(boolean isMultiValueResult) {
    CheckIfFrozen();
    this.isMultiValueResult = isMultiValueResult;
  }

  public SearchFieldUnit getUnits() {
    return this.units;
  }

  public void setUnits(SearchFieldUnit units) {
    CheckIfFrozen();
    this.units = units;
  }
  
  public SearchFieldDataType getDataType() {
    return this.dataType;
  }

  public void setDataType(SearchFieldDataType dataType) {
    CheckIfFrozen();
    this.dataType = dataType;
  }

  public void setBatchActionConfigOption(String key, String value) {
    CheckIfFrozen();
    // Adds one key or overwrites the earlier value for it.
    this.batchActionConfig.put(key, value);
  }

  public Map<String, String> getBatchActionConfig() {
    return this.batchActionConfig;
  }

  public Set<ActionMenuEntryPermission> getBatchActionPermissions() {
    return this.batchActionPermissions;
  }

  public void addBatchActionPermissionNeeded(ActionMenuEntryPermission permission) {
    // Not guarded by CheckIfFrozen; adding the same permission twice has no effect because the
    // permissions are held in a set.
    this.batchActionPermissions.add(permission);
  }
  
  public boolean hasPermissionForBatchAction(Map<ActionMenuEntryPermission, Boolean> resolvedPermissions) {
    // Passes the needed permissions and the caller's resolved map to
    // ActionMenuUtils.hasPermissionForAction, which makes the decision.
    return ActionMenuUtils.hasPermissionForAction(this.batchActionPermissions, resolvedPermissions);
  }
  
  public SearchFieldDataDescription getDataDescription() {
    return this.dataDescription;
  }



  public List<String> getPreviewers() {
    return previewers;
  }

  public void setPreviewers(List<String> previewers) {
    CheckIfFrozen();
    // addPreviewer appends to whatever list is stored here, so the list passed in must support
    // add.
    this.previewers = previewers;
  }

  public void addPreviewer(String previewer) {
    CheckIfFrozen();
    this.previewers.add(previewer);
  }

  public boolean getSupportsViewList() {
    return this.supportsViewList;
  }

  public void setSupportsViewList(boolean supportsViewList) {
    CheckIfFrozen();
    this.supportsViewList = supportsViewList;
  }
  
  public boolean getSupportsBatchActions() {
    return this.supportsBatchActions;
  }

  public void setSupportsBatchActions(boolean supportsBatchActions) {
    CheckIfFrozen();
    this.supportsBatchActions = supportsBatchActions;
  }

  public boolean getSupportsDesignPanel() {
    return this.supportsDesignPanel;
  }

  public void setSupportsDesignPanel(boolean supportsDesignPanel) {
    CheckIfFrozen();
    this.supportsDesignPanel = supportsDesignPanel;
  }

  public boolean getSupportsLabel() {
    return this.supportsLabel;
  }

  public void setSupportsLabel(boolean supportsDynamicLabel) {
    CheckIfFrozen();
    this.supportsLabel = supportsDynamicLabel;
  }
  
  public boolean getSupportsSorting() {
    return this.supportsSorting;
  }

  public void setSupportsSorting(boolean supportsSorting) {
    CheckIfFrozen();
    this.supportsSorting = supportsSorting;
  }

  public boolean getSupportsEditing() {
    return supportsEditing;
  }

  public void setSupportsEditing(boolean supportsEditing) {
    CheckIfFrozen();
    this.supportsEditing = supportsEditing;
  }

  public boolean getOnlySupportsEditingByAdmin() {
    return onlySupportsEditingByAdmin;
  }

  public void setOnlySupportsEditingByAdmin(boolean onlySupportsEditingByAdmin) {
    CheckIfFrozen();
    this.onlySupportsEditingByAdmin = onlySupportsEditingByAdmin;
  }

  public boolean getOnlySupportsEditingByAdminOrPm() {
    return onlySupportsEditingByAdminOrPm;
  }

  public void setOnlySupportsEditingByAdminOrPm(boolean onlySupportsEditingByAdminOrPm) {
    CheckIfFrozen();
    this.onlySupportsEditingByAdminOrPm = onlySupportsEditingByAdminOrPm;
  }

  public List<String> getExternalReferenceIds(SearchFieldDatabaseReference referenceType) {
    // Returns the stored list itself when it holds at least one id; a missing or empty entry
    // yields Collections.emptyList, which cannot be modified.
    if (externalReferences.containsKey(referenceType)) {
      if(externalReferences.get(referenceType).size()>0) {
        return externalReferences.get(referenceType);
      }
    }
    return Collections.emptyList();
  }
  
  public String getExternalReferenceId(SearchFieldDatabaseReference referenceType) {
    // Returns the first id added for that reference type, or null when there is none.
    if (externalReferences.containsKey(referenceType)) {
      if(externalReferences.get(referenceType).size()>0) {
        return externalReferences.get(referenceType).get(0);
      }
    } 
    return null;
  }
  
  public Map<SearchFieldDatabaseReference, List<String>> getExternalReferences() {
    return externalReferences;
  }

  public void addExternalDependencyId(SearchFieldDatabaseReference referenceType, String id) {
    CheckIfFrozen();
    // The list for a reference type is created on the first add; repeated ids are kept as separate
    // entries.
    if (!externalReferences.containsKey(referenceType)) {
      externalReferences.put(referenceType, new ArrayList<>());
    }
    externalReferences.get(referenceType).add(id);
  }

  public void enableTranslationSearching(String bundle, String prefix, String labelTagIndexField) {
    // Not guarded by CheckIfFrozen; the three values are always set together and
    // utilDuplicateField does not copy them.
    this.translationSearchBundle = bundle;
    this.translationSearchPrefix = prefix;
    this.translationSearchTagIndexKey = labelTagIndexField;
  }

  public String getTranslationSearchBundle() {
    return translationSearchBundle;
  }

  public String getTranslationSearchPrefix() {
    return translationSearchPrefix;
  }

  public String getTranslationSearchTagIndexKey() {
    return translationSearchTagIndexKey;
  }

  /**
   * Indicates if the given field (also called the index field) is tokenized, that is to say
   * its value is split completely or partially into words.
   * 
   * "Words" in this context are intended to be a cohesive string of characters that could help
   * pinpoint a search result. Usually, they are divided by whitespace characters, but they
   * could be otherwise (a single word in a timestamp for example...)
   * 
   * @return true if the index is tokenized, false if it is a single String value.
   */
  public boolean getIndexTokenized() {
    // Reads the flag from the criterion config, so it fails with a NullPointerException when no
    // config is set.
    return this.getSearchCriterionConfig().getIndexFieldIsTokenized();
  }
  
  public void setFavoriteDashboardBlock(boolean favorite) {
    // Not guarded by CheckIfFrozen and not copied to derived instances.
    this.isFavorite = favorite;
  }
  
  public boolean isFavorite() {
    return this.isFavorite;
  }

  public void setItemSourceImpl(String itemSourceImpl) {
    CheckIfFrozen();
    this.itemSourceImpl = itemSourceImpl;
  }

  public String getItemSourceImpl() {
    return this.itemSourceImpl;
  }

  public void setItemSourceContexts(List<SearchFieldItemSourceContext> itemSourceContexts) {
    CheckIfFrozen();
    this.itemSourceContexts = itemSourceContexts;
  }

  public List<SearchFieldItemSourceContext> getItemSourceContexts() {
    return this.itemSourceContexts;
  }

  public void setItemSourceTypes(List<SearchFieldItemSourceType> itemSourceTypes) {
    CheckIfFrozen();
    this.itemSourceTypes = itemSourceTypes;
  }

  public List<SearchFieldItemSourceType> getItemSourceTypes() {
    return this.itemSourceTypes;
  }
  
  /**
   * This will disable all behavior of the field. 
   * Use if you see no way around disabling something in configuration, this is dirty and can cause hidden problems further down the line.
   */
  public void disableEverything() {
    
    // On a frozen field this method throws at setIndexSortingKey, after the unguarded setSection
    // and setSectionSpecificFieldId calls have already nulled those values.
    this.setSection(null);
    this.setSectionSpecificFieldId(null);
    this.setIndexSortingKey(null);
    this.setIndexSearchingKey(null);
    this.setInstancingType(SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION);
    this.removeFacetInfo();
    // Clears only the "default" tag; cell display types stored under other tags remain.
    this.setCellDisplayType(null);
    this.setCellDisplayTypeSDK(null);
    this.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    this.setSearchCriterionType(null);
    
    this.setParameterFieldType(null);
    this.setEditorForFacetPicking(null);
    this.setEditorForInlineEditing(null);
    
    this.setRuleType(null, null);
    this.setConfiguratorTypes(new ArrayList<>());
    
    this.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry(""));
    this.setDataType(SearchFieldDataType.NONE);
    this.setMultiValueResult(false);
    this.setSupportsViewList(false);
    this.setSupportsBatchActions(false);
    this.setSupportsDesignPanel(false);
    this.setSupportsLabel(false);
    this.setSupportsSorting(false);
    
    // The editing flags, display options, units, field tag, external references, previewers,
    // custom labels and batch settings are not reset by this method.
    this.setItemSourceImpl(null);
    this.setItemSourceContexts(null);
    this.setItemSourceTypes(null);
  }
  
  /**
   * Only freeze ever sets this, and nothing clears it, so a frozen field stays frozen.
   */
  private boolean frozen = false;

  public void freeze() {
    this.frozen = true;
  }

  protected void CheckIfFrozen() {
    // Called at the start of each guarded mutator, so a change to a frozen field fails before any
    // state is touched.
    if (this.frozen) {
      throw new RuntimeException("Cannot modify a SearchField after it is frozen!");
    }
  }

  public SearchField deriveInstanceSearchField(int instance) {
    // Rejects ids that already hold '~' after their first character, so an instance cannot be
    // instanced again.
    if (getFieldId().indexOf('~') > 0) {
      throw new IllegalStateException("Cannot instance field which is already instanced...");
    }
    // The source is frozen before copying, so its guarded setters throw from now on and the
    // settings copied into instances stay fixed.
    this.freeze();
    // Example: fieldId "price" with section-specific id "main.price" and instance 2 yields the id
    // "price~2" and the section-specific id "main.price~2".
    SearchField inst = utilDuplicateField(this.getFieldId() + "~" + instance);
    // Overwrites the unsuffixed section-specific id that utilDuplicateField copied from the
    // source.
    inst.setSectionSpecificFieldId(this.getSectionSpecificFieldId() + "~" + instance);
    inst.freeze();
    return inst;
  }

  private SearchField utilDuplicateField(String newFieldId) {
    // The new field is unfrozen, so every guarded setter below succeeds; deriveInstanceSearchField
    // freezes it afterwards.
    SearchField clone = new SearchField(newFieldId);
    clone.setSection(this.getSection());
    clone.setSectionSpecificFieldId(this.getSectionSpecificFieldId());
    clone.setFieldTag(this.getFieldTag());
    clone.setUnits(this.getUnits());
    clone.setDataType(this.getDataType());
    // putAll copies the map entries, but the id lists inside them are the same list objects as in
    // the source.
    clone.getExternalReferences().putAll(this.getExternalReferences());
    clone.setIndexSortingKey(this.getIndexSortingKey());
    clone.setIndexSearchingKey(this.getIndexSearchingKey());
    clone.setInstancingType(this.getInstancingType());
    // facetInfo and dropdownConfig are assigned directly, so the clone shares these objects with
    // the source.
    clone.facetInfo = facetInfo;
    clone.cellDisplayTypes.putAll(this.cellDisplayTypes);
    clone.setCellDisplayTypeSDK(this.getCellDisplayTypeSDK());
    clone.setCellDisplayTypeExcel(this.getCellDisplayTypeExcel());
    clone.setExcelDisplayOrder(this.excelSection, this.excelOrderInSection);
    clone.setSearchCriterionType(this.getSearchCriterionConfig());
    clone.setInstanceConfigDataType(this.getSearchInstanceConfigDataType());
    clone.setParameterFieldType(this.getParameterFieldType());
    clone.setEditorForFacetPicking(this.getEditorForFacetPicking());
    clone.setEditorForInlineEditing(this.getEditorForInlineEditing());
    // The configurator list is handed over as-is, so the clone and the source hold the same list.
    clone.setConfiguratorTypes(this.getConfiguratorTypes());
    clone.setRuleType(this.getRuleType(), this.getValueKey());
    clone.setDisplayOptions(ValueDataUtils.clone(this.getDisplayOptions()));
    // Rebuilds the clone's own data description from the three values described on the source.
    clone.getDataDescription().describe(
        this.getDataDescription().getPropertyOf(), 
        this.getDataDescription().getPropertyOwnerSectionSpecificFieldId(), 
        this.getDataDescription().getDisplayExampleData()
    );
    clone.dropdownConfig = dropdownConfig;
    // The label array is passed through, so both fields hold the same array object.
    clone.setColumnDisplayLabelEntries(this.getColumnDisplayLabelEntries());
    clone.setMultiValueResult(this.isMultiValueResult());
    clone.getBatchActionConfig().putAll(this.getBatchActionConfig());
    clone.getBatchActionPermissions().addAll(this.getBatchActionPermissions());

    // Previewers, item source contexts and item source types get new ArrayLists, so later changes
    // to the clone's lists leave the source's lists untouched.
    clone.setPreviewers(new ArrayList<>(this.getPreviewers()));
    
    clone.setSupportsViewList(this.getSupportsViewList());
    clone.setSupportsBatchActions(this.getSupportsBatchActions());
    clone.setSupportsDesignPanel(this.getSupportsDesignPanel());
    clone.setSupportsLabel(this.getSupportsLabel());
    clone.setSupportsSorting(this.getSupportsSorting());
    clone.setSupportsEditing(this.getSupportsEditing());
    clone.setOnlySupportsEditingByAdmin(this.getOnlySupportsEditingByAdmin());
    clone.setOnlySupportsEditingByAdminOrPm(this.getOnlySupportsEditingByAdminOrPm());

    clone.setItemSourceImpl(this.getItemSourceImpl());
    // A null list stays null on the clone, because the clone's field starts as null.
    if (getItemSourceContexts() != null) {
      clone.setItemSourceContexts(new ArrayList<>(this.getItemSourceContexts()));
    }

    if (getItemSourceTypes() != null) {
      clone.setItemSourceTypes(new ArrayList<>(this.getItemSourceTypes()));
    }

    // Fields not copied above, such as customLabelEntries, externalFilteringList, the translation
    // settings, handlerForInlineEditing, supportsIdSmartNamesDefaultType and isFavorite, keep
    // their constructor defaults on the clone.
    return clone;
  }
}
