/*
 * Builds frozen SearchField definitions and static field groups for built-in search features: a
 * keyword text field, an admin permission toggle, a drilldown group, a facet group and a group of
 * internal columns. Each factory creates a field by id, sets its section, cell and Excel display
 * types, criterion type, label and support flags, then freezes it. The group factories add each
 * frozen field to a new StaticSearchFieldGroup and return that group. makeInternalSearchFieldGroup
 * takes two ConfigureInternalField callbacks so callers can adjust two of its fields before they
 * are frozen, and adaptAsKeywordSearchDefault edits a SearchSetupInformation rather than building
 * a field.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldInstancingType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

public class CommonSearchFieldGroupUtil
{
  /**
   * Returns a new frozen "db_keyword" field on each call. It uses a TEXT criterion and a "text"
   * parameter input and is labelled from the SharedLabels bundle. It supports the design panel and
   * labels but not view lists, batch actions or sorting.
   */
  public static SearchField makeDefaultKeywordSearchField()
  {
    SearchField keywordfield = new SearchField("db_keyword");
    keywordfield.setSectionSpecificFieldId("db_keyword");
    keywordfield.setSection(SearchFieldSectionEnum.NORMAL);
    // Reads the section-specific id set just above, so this line must stay after that setter or
    // the index searching key would not be "db_keyword".
    keywordfield.setIndexSearchingKey(keywordfield.getSectionSpecificFieldId());
    keywordfield.setCellDisplayType(null);
    keywordfield.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    keywordfield.setSearchCriterionType(SearchCriterionConfig.TEXT(true,SearchQueryInterpretationModeEnum.DEFAULT,false));
    keywordfield.setParameterFieldType("text");
    keywordfield.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_KEYWORDS"));
    keywordfield.setDataType(SearchFieldDataType.TEXT);
    keywordfield.setSupportsViewList(false);
    keywordfield.setSupportsBatchActions(false);
    keywordfield.setSupportsDesignPanel(true);
    keywordfield.setSupportsLabel(true);
    keywordfield.setSupportsSorting(false);
    // Freeze is the last step, after every property has been set.
    keywordfield.freeze();
    
    return keywordfield;
  }
  
  /**
   * Builds a frozen "db_filterpermissionsforadmin" field shown as a checkbox with a PERSONALTOGGLE
   * criterion. No label, data type, batch-action, design-panel or label flag is set here, so those
   * keep whatever defaults SearchField gives them.
   */
  public static SearchField makeFilterAdminAsNormalUserSearchField()
  {
    SearchField adminpermissionfield = new SearchField("db_filterpermissionsforadmin");
    adminpermissionfield.setSectionSpecificFieldId("db_filterpermissionsforadmin");
    // Copies the section-specific id from the line above into the index searching key, so the two
    // setters must stay in this order.
    adminpermissionfield.setIndexSearchingKey(adminpermissionfield.getSectionSpecificFieldId());
    adminpermissionfield.setSection(SearchFieldSectionEnum.NORMAL);
    adminpermissionfield.setCellDisplayType(null);
    adminpermissionfield.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    adminpermissionfield.setSearchCriterionType(SearchCriterionConfig.PERSONALTOGGLE);
    adminpermissionfield.setParameterFieldType("checkbox");
    adminpermissionfield.setSupportsViewList(false);
    adminpermissionfield.setSupportsSorting(false);
    adminpermissionfield.freeze();
    
    return adminpermissionfield;
  }
  
  /**
   * Points a search setup's keyword criterion at the given text. Any existing "db_keyword"
   * criterion is removed first so the new one replaces it rather than sitting beside it.
   */
  public static void adaptAsKeywordSearchDefault(SearchSetupInformation keywordsetup, String keywords)
  {
    keywordsetup.getCriteriaList().removeById("db_keyword");
    TextSearchCriterion keywordcriterion = new TextSearchCriterion("db_keyword");
    keywordsetup.getCriteriaList().addCriterion(keywordcriterion);
    // The value is set after the criterion has been added. This works because the list holds the
    // same object that keywordcriterion refers to.
    keywordcriterion.getValue().setValue(keywords,false);
  }
  
  /**
   * Returns a "DRILLDOWN" group holding one frozen "drilldown" field. The three arguments are
   * stored unchanged as the display options "contextparam", "contextsource" and
   * "defaultNoMergeDrilldownType".
   */
  public static SearchFieldGroup makeDrilldownSearchFieldGroup(String savedsearchcontextparam, String savedsearchcontextsource, String defaultNoMergeBasePageName)
  {
    StaticSearchFieldGroup drilldownGroup = new StaticSearchFieldGroup("DRILLDOWN","FIELDGROUP_DRILLDOWN",false);
    
    SearchField drilldownField = new SearchField("drilldown");
    drilldownField.setSectionSpecificFieldId("drilldown");
    // The section is null and no criterion or parameter type is set, so this field only supplies a
    // "drilldown" display cell.
    drilldownField.setSection(null);
    drilldownField.setCellDisplayType("drilldown");
    drilldownField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    drilldownField.setSearchCriterionType(null);
    drilldownField.setParameterFieldType(null);
    drilldownField.setDisplayOption("contextparam",savedsearchcontextparam);
    drilldownField.setDisplayOption("contextsource",savedsearchcontextsource);
    drilldownField.setDisplayOption("defaultNoMergeDrilldownType",defaultNoMergeBasePageName);
    drilldownField.addConfiguratorType("drilldown");
    // The empty static label leaves the column header blank.
    drilldownField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry(""));
    drilldownField.setDataType(SearchFieldDataType.NONE);
    drilldownField.setSupportsViewList(false);
    drilldownField.setSupportsBatchActions(false);
    drilldownField.setSupportsDesignPanel(false);
    drilldownField.setSupportsLabel(false);
    drilldownField.setSupportsSorting(false);
    drilldownField.freeze();
    drilldownGroup.add(drilldownField);
    
    return drilldownGroup;
  }
  
  /**
   * Returns a "FACETS" group holding one frozen "db_facet" field. That field uses a FACET
   * criterion, a "facet" configurator and FACET instance-config data, and every support flag is
   * false.
   */
  public static SearchFieldGroup makeFacetSearchFieldGroup()
  {
    StaticSearchFieldGroup facetGroup = new StaticSearchFieldGroup("FACETS","FIELDGROUP_FACETS",false);
    
    SearchField facetField = new SearchField("db_facet");
    facetField.setSectionSpecificFieldId("db_facet");
    facetField.setSection(SearchFieldSectionEnum.NORMAL);
    facetField.setCellDisplayType(null);
    facetField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    facetField.setSearchCriterionType(SearchCriterionConfig.FACET);
    facetField.setParameterFieldType("Preference");
    facetField.addConfiguratorType("facet");
    facetField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.FACET);
    facetField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry("Facet"));
    facetField.setInstancingType(SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION);
    facetField.setDataType(SearchFieldDataType.NONE);
    facetField.setSupportsViewList(false);
    facetField.setSupportsBatchActions(false);
    facetField.setSupportsDesignPanel(false);
    facetField.setSupportsLabel(false);
    facetField.setSupportsSorting(false);
    facetField.freeze();
    facetGroup.add(facetField);
    
    return facetGroup;
  }
  
  /**
   * Callback that receives an internal field before it is frozen, so a caller can change its
   * display options or other properties.
   */
  @FunctionalInterface
  public interface ConfigureInternalField
  {
    void configure(SearchField field);
  }
  
  /**
   * Returns an "EMPTY" group with nine frozen fields added in this order: db_empty, db_available,
   * checkbox, db_actions, block, dashboard, db_querytree, uidlinks, scripts. Both callbacks are
   * invoked unconditionally, so passing null for either throws a NullPointerException partway
   * through the build.
   */
  public static SearchFieldGroup makeInternalSearchFieldGroup(ConfigureInternalField inlineActionsConfig, ConfigureInternalField focusLayoutConfig)
  {
    StaticSearchFieldGroup internalCellGroup = new StaticSearchFieldGroup("EMPTY","FIELDGROUP_INTERNAL",false);
    
    SearchField emptyCellField = new SearchField("db_empty");
    emptyCellField.setSectionSpecificFieldId("db_empty");
    emptyCellField.setSection(SearchFieldSectionEnum.NORMAL);
    emptyCellField.setCellDisplayType("empty");
    // db_empty is the only field in this group that is explicitly given the DEFAULT Excel type.
    // The other fields that set an Excel type here use NONE.
    emptyCellField.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
    emptyCellField.setSearchCriterionType(null);
    emptyCellField.setParameterFieldType(null);
    emptyCellField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.BASIC);
    emptyCellField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry("(unsupported column)"));
    emptyCellField.setInstancingType(SearchFieldInstancingType.MULTI_INFORMATION_MULTI_CONFIGURATION);
    emptyCellField.setDataType(SearchFieldDataType.NONE);
    emptyCellField.setSupportsViewList(true);
    emptyCellField.setSupportsBatchActions(false);
    emptyCellField.setSupportsDesignPanel(false);
    emptyCellField.setSupportsLabel(false);
    emptyCellField.setSupportsSorting(false);
    emptyCellField.freeze();
    internalCellGroup.add(emptyCellField);
    
    SearchField availableColumnField = new SearchField("db_available");
    availableColumnField.setSectionSpecificFieldId("db_available");
    // Like checkbox and db_actions, this column has a null section and no criterion, so it is
    // display-only.
    availableColumnField.setSection(null);
    availableColumnField.setCellDisplayType("available");
    availableColumnField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    availableColumnField.addConfiguratorType("available");
    availableColumnField.setSearchCriterionType(null);
    availableColumnField.setParameterFieldType(null);
    availableColumnField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.BASIC);
    availableColumnField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry(""));
    availableColumnField.setDataType(SearchFieldDataType.NONE);
    availableColumnField.setSupportsViewList(true);
    availableColumnField.setSupportsBatchActions(false);
    availableColumnField.setSupportsDesignPanel(false);
    availableColumnField.setSupportsLabel(false);
    availableColumnField.setSupportsSorting(false);
    availableColumnField.freeze();
    internalCellGroup.add(availableColumnField);
    
    SearchField checkboxColumnField = new SearchField("checkbox");
    checkboxColumnField.setSectionSpecificFieldId("checkbox");
    checkboxColumnField.setSection(null);
    checkboxColumnField.setCellDisplayType("rowcheckbox");
    checkboxColumnField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    checkboxColumnField.setSearchCriterionType(null);
    checkboxColumnField.setParameterFieldType(null);
    checkboxColumnField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry(""));
    checkboxColumnField.setDataType(SearchFieldDataType.NONE);
    checkboxColumnField.setSupportsViewList(true);
    checkboxColumnField.setSupportsBatchActions(false);
    checkboxColumnField.setSupportsDesignPanel(false);
    checkboxColumnField.setSupportsLabel(false);
    checkboxColumnField.setSupportsSorting(false);
    checkboxColumnField.freeze();
    internalCellGroup.add(checkboxColumnField);
    
    SearchField inlineActionsColumnField = new SearchField("db_actions");
    inlineActionsColumnField.setSectionSpecificFieldId("db_actions");
    inlineActionsColumnField.setSection(null);
    inlineActionsColumnField.setCellDisplayType("inlineactions");
    inlineActionsColumnField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    inlineActionsColumnField.addConfiguratorType("inlineactions");
    inlineActionsColumnField.setSearchCriterionType(null);
    inlineActionsColumnField.setParameterFieldType(null);
    inlineActionsColumnField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry(""));
    // These two defaults are set before the callback so the caller can read or replace them.
    inlineActionsColumnField.setDisplayOption("opt_custom","1");
    inlineActionsColumnField.setDisplayOption("opt_customtags","default");
    // The caller's callback runs after the default display options but before the data type and
    // support flags. Those later setters overwrite anything the callback sets for the same
    // properties, and freeze follows them.
    inlineActionsConfig.configure(inlineActionsColumnField);
    inlineActionsColumnField.setDataType(SearchFieldDataType.NONE);
    inlineActionsColumnField.setSupportsViewList(true);
    inlineActionsColumnField.setSupportsBatchActions(false);
    inlineActionsColumnField.setSupportsDesignPanel(false);
    inlineActionsColumnField.setSupportsLabel(false);
    inlineActionsColumnField.setSupportsSorting(false);
    inlineActionsColumnField.freeze();
    internalCellGroup.add(inlineActionsColumnField);
    
    SearchField blockField = new SearchField("block");
    blockField.setSectionSpecificFieldId("block");
    blockField.setSection(SearchFieldSectionEnum.NORMAL);
    blockField.setCellDisplayType(null);
    blockField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    blockField.setSearchCriterionType(null);
    blockField.setParameterFieldType(null);
    // Uses BLOCK instance-config data with multi-information, multi-configuration instancing,
    // which is the same instancing type db_empty uses.
    blockField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.BLOCK);
    blockField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry("(dashboard block)"));
    blockField.setInstancingType(SearchFieldInstancingType.MULTI_INFORMATION_MULTI_CONFIGURATION);
    blockField.setDataType(SearchFieldDataType.NONE);
    blockField.setSupportsViewList(false);
    blockField.setSupportsBatchActions(false);
    blockField.setSupportsDesignPanel(false);
    blockField.setSupportsLabel(false);
    blockField.setSupportsSorting(false);
    blockField.freeze();
    internalCellGroup.add(blockField);
    
    // Unlike the other fields, dashboard sets neither a section-specific id nor a section.
    SearchField dashboardField = new SearchField("dashboard");
    dashboardField.setCellDisplayType("dashboard");
    dashboardField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    dashboardField.setSearchCriterionType(null);
    dashboardField.setParameterFieldType(null);
    dashboardField.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry("(dashboard)"));
    dashboardField.setDataType(SearchFieldDataType.NONE);
    dashboardField.setSupportsViewList(false);
    dashboardField.setSupportsBatchActions(false);
    dashboardField.setSupportsDesignPanel(false);
    dashboardField.setSupportsLabel(false);
    dashboardField.setSupportsSorting(false);
    dashboardField.addConfiguratorType("dashboard");
    // The default dashboard key starts as null and "enabled" starts as "0".
    dashboardField.setDisplayOption("opt_defaultDashboardKey",null);
    dashboardField.setDisplayOption("enabled","0");
    // This callback runs after every other setter, just before freeze. Whatever it sets for any
    // property is therefore final.
    focusLayoutConfig.configure(dashboardField);
    dashboardField.freeze();
    internalCellGroup.add(dashboardField);
    
    SearchField advancedQueryTreeField = new SearchField("db_querytree");
    advancedQueryTreeField.setSectionSpecificFieldId("db_querytree");
    advancedQueryTreeField.setSection(SearchFieldSectionEnum.NORMAL);
    // Takes the index searching key from the section-specific id set two lines up, in the same way
    // as the keyword field.
    advancedQueryTreeField.setIndexSearchingKey(advancedQueryTreeField.getSectionSpecificFieldId());
    advancedQueryTreeField.setCellDisplayType(null);
    advancedQueryTreeField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    advancedQueryTreeField.setSearchCriterionType(SearchCriterionConfig.ADVANCEDQUERYTREE);
    advancedQueryTreeField.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ADVANCEDQUERYTREE"));
    advancedQueryTreeField.setDataType(SearchFieldDataType.TEXT);
    advancedQueryTreeField.setSupportsViewList(false);
    advancedQueryTreeField.setSupportsBatchActions(false);
    advancedQueryTreeField.setSupportsDesignPanel(true);
    advancedQueryTreeField.setSupportsLabel(true);
    advancedQueryTreeField.setSupportsSorting(false);
    advancedQueryTreeField.freeze();
    internalCellGroup.add(advancedQueryTreeField);
    
    
    // uidlinks and scripts set only the NORMAL section. Every other property keeps the SearchField
    // defaults before freeze.
    SearchField uidlinksField = new SearchField("uidlinks");
    uidlinksField.setSection(SearchFieldSectionEnum.NORMAL);
    uidlinksField.freeze();
    internalCellGroup.add(uidlinksField);
    
    SearchField scriptsField = new SearchField("scripts");
    scriptsField.setSection(SearchFieldSectionEnum.NORMAL);
    scriptsField.freeze();
    internalCellGroup.add(scriptsField);
    
    
    return internalCellGroup;
  }
}
