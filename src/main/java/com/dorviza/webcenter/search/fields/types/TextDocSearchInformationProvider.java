/*
 * Builds the search-field configuration for text-content documents. init records the searcher
 * index settings and adds the shared document fields. It then fills a ROMD group with element
 * type, element type color, document status, operator and document name fields, then adds two text
 * statement groups and the project fields. Each field is fully configured and frozen before it
 * joins the group. One excelOrder counter numbers the Excel positions in creation order, and its
 * final value is handed to the text statement groups.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementModifiedFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementsSearchFieldGroup;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

public class TextDocSearchInformationProvider extends AllDocSearchInformationProvider
{
  // fields
  public static final String SEARCHFIELDID_ELEMENT_TYPE = "ElementType";
  public static final String SEARCHFIELDID_ELEMENT_TYPE_COLOR = "ElementTypeColor";
  /**
   * Each id constant serves as both field id and section-specific id, so the keys below are
   * derived from it; for DocumentStatus the sorting and searching keys are both
   * "db_romd_text_DocumentStatus" and the facet key is "facet_db_romd_text_DocumentStatus".
   */
  public static final String SEARCHFIELDID_DOCUMENT_STATUS = "DocumentStatus";

  /**
   * Passes all three values to the parent unchanged; nothing is configured until init runs.
   */
  public TextDocSearchInformationProvider(String id, String basePageNameId, String docDialogTitle)
  {
    super(id, basePageNameId, docDialogTitle);
  }
  
  /**
   * Assigns configApi, searcherConfigMap and fields afresh on every call, so a second call
   * replaces the previous configuration instead of adding to it.
   */
  @Override
  public void init(SearchConfigAPI api)
  {
    // init searcher configuration
    this.configApi = api;
    searcherConfigMap = new HashMap<String, String>();
    // Joins the doc type ids registered for this base page name with ";", so ids A and B become
    // "A;B".
    searcherConfigMap.put("searcherprop_indexids", Arrays.asList(api.getDocTypeIdsFromBasePageName(getBasePageName())).stream().collect(Collectors.joining(";")));
    searcherConfigMap.put("searcherprop_extendedindexids", "00000_" + "0000000001");
        
    // basic properties
    fields = new SearchFields();
    // The parent's shared document fields go in before any group created here, so they come first
    // in fields.
    addDocumentSearchDocumentFields(fields, api);

    // Pre-incremented once per field that gets an Excel slot: ElementType gets 1, ElementTypeColor
    // 2, DocumentStatus 3 and db_pcm_doc_name 4. The operator field takes none.
    int excelOrder = 0;

    // group ROMD fields
    StaticSearchFieldGroup romdFields = new StaticSearchFieldGroup("ROMDFIELDS", "FIELDGROUP_ROMDGROUP", true);
    fields.addGroup(romdFields);
    // - element type
    SearchField field = new SearchField(SEARCHFIELDID_ELEMENT_TYPE);
    field.setSectionSpecificFieldId(SEARCHFIELDID_ELEMENT_TYPE);
    field.setSection(SearchFieldSectionEnum.NORMAL);
    field.setFieldTag(SearchFieldGroupTag.ROMD);
    field.setIndexSortingKey("db_romd_text_" + field.getFieldId());
    // Sorting uses the field id and searching uses the section-specific id; both equal
    // "ElementType" here, giving "db_romd_text_ElementType".
    field.setIndexSearchingKey("db_romd_text_" + field.getSectionSpecificFieldId());
    field.setFacetInfo("facet_db_romd_text_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING,
        SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTELEMENTTYPE, false);
    field.setCellDisplayType("textcontent_elementtype");
    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_ELEMENTTYPE);
    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, ++excelOrder);
    // A query dropdown criterion with interpretation mode NEVER_USE_STARS, matching the xdropdown
    // parameter and facet editor set next.
    field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false,
        SearchQueryInterpretationModeEnum.NEVER_USE_STARS, false, true));
    field.setParameterFieldType("xdropdown");
    field.setEditorForFacetPicking("xdropdown");
    field.setRuleType(ConditionType.ENUM, "value");
    // The dropdown filters by id, accepts queries and ties its values to the PCM_ELEM_TYPE
    // database reference.
    field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
    field.getDropdownConfig().setSupportsQuery(true);
    field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.PCM_ELEM_TYPE);
    // Entries come dynamically from list listentry_ELEMENT_TYPES, using the field ids that
    // ListValuesSearchInformationProvider derives for its HUMAN_READABLE_FORM and ELEMENT_TYPES
    // columns.
    field.getDropdownConfig().addValuesGroup()
        .setDropdownDynamicEntriesValuesListId("listentry_ELEMENT_TYPES",
            ListValuesSearchInformationProvider.getFieldIdForColumn("HUMAN_READABLE_FORM"),
            ListValuesSearchInformationProvider.getFieldIdForColumn("ELEMENT_TYPES"), null);
    field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels",
        "SEARCHFIELD_DOCUMENT_TEXTCONTENT_ELEMENTTYPE"));
    field.setMultiValueResult(false);
    field.setDataType(SearchFieldDataType.TEXT);
    field.setSupportsViewList(true);
    field.setSupportsDesignPanel(true);
    field.setSupportsLabel(true);
    field.setSupportsSorting(true);
    // Configuration ends with freeze; only then is the field added to the group, the same order
    // every field here follows.
    field.freeze();
    romdFields.add(field);
    // Exposes the field under the public id doc.content.textcontent.elementtype, mapped to its
    // internal field id.
    romdFields.makePublic("doc.content.textcontent.elementtype",
        field.getFieldId());

    // - element type color
    SearchField colorfield = new SearchField(SEARCHFIELDID_ELEMENT_TYPE_COLOR);
    colorfield.setSectionSpecificFieldId(SEARCHFIELDID_ELEMENT_TYPE_COLOR);
    colorfield.setSection(SearchFieldSectionEnum.NORMAL);
    colorfield.setCellDisplayType("elemtypecolor");
    colorfield.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_ELEMENTTYPE_COLOR);
    colorfield.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
    // It lands in the BASIC_DETAILS section, but the shared counter still gives it order 2.
    colorfield.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelOrder);
    colorfield.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
    colorfield.setParameterFieldType("xdropdown");
    colorfield.setEditorForFacetPicking("xdropdown");
    colorfield.setRuleType(ConditionType.TEXT, "value");
    colorfield.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels",
        "SEARCHFIELD_DOCUMENT_TEXTCONTENT_ELEMENTTYPE_COLOR"));
    colorfield.setMultiValueResult(false);
    colorfield.setDataType(SearchFieldDataType.TEXT);
    colorfield.setSupportsViewList(false);
    colorfield.setSupportsDesignPanel(false);
    colorfield.setSupportsLabel(false);
    colorfield.setSupportsSorting(true);
    colorfield.freeze();
    romdFields.add(colorfield);
    // - document status
    SearchField field2 = new SearchField(SEARCHFIELDID_DOCUMENT_STATUS);
    field2.setSectionSpecificFieldId(SEARCHFIELDID_DOCUMENT_STATUS);
    field2.setSection(SearchFieldSectionEnum.NORMAL);
    field2.setFieldTag(SearchFieldGroupTag.ROMD);
    field2.setIndexSortingKey("db_romd_text_" + field2.getFieldId());
    field2.setIndexSearchingKey("db_romd_text_" + field2.getSectionSpecificFieldId());
    field2.setFacetInfo("facet_db_romd_text_" + field2.getFieldId(), null,
        SearchFieldFacetConfig.FacetDataType.STRING,
        SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTDOCUMENTSTATUS, false);
    field2.setCellDisplayType("textcontent_docstate");
    field2.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_DOCSTATUS);
    field2.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
    field2.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, ++excelOrder);
    field2.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
    // A plain dropdown parameter and a static dropdown editor fit the fixed value list below;
    // setSupportsQuery(false) matches this.
    field2.setParameterFieldType("dropdown");
    field2.setEditorForFacetPicking("staticdropdown");
    field2.setRuleType(ConditionType.ENUM, "value");
    field2.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
    field2.getDropdownConfig().setSupportsQuery(false);
    // Three static entries in order: an empty entry, then DRAFT with value "draft" and SIGNED_OFF
    // with value "signedoff", both labelled from TextContentSearchStrings.
    field2.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(SearchFieldDropdownEntry.makeEmpty())
        .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("TextContentSearchStrings",
            "DRAFT"), null, "draft"))
        .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("TextContentSearchStrings",
            "SIGNED_OFF"), null, "signedoff"));
    field2.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels",
        "SEARCHFIELD_DOCUMENT_TEXTCONTENT_DOCUMENTSTATUS"));
    field2.setMultiValueResult(false);
    field2.setDataType(SearchFieldDataType.TEXT);
    field2.setSupportsViewList(true);
    field2.setSupportsDesignPanel(true);
    field2.setSupportsLabel(true);
    field2.setSupportsSorting(true);
    field2.freeze();
    romdFields.add(field2);
    romdFields.makePublic("doc.content.textcontent.status",
        field2.getFieldId());
    // - operator
    SearchField operatorfield = new SearchField("textcontentoperator");
    operatorfield.setParameterFieldType("operator");
    operatorfield.setSearchCriterionType(SearchCriterionConfig.OPERATOR);
    operatorfield.setDataType(SearchFieldDataType.TEXT);
    operatorfield.setSection(SearchFieldSectionEnum.NORMAL);
    operatorfield.setFieldTag(SearchFieldGroupTag.ROMD);
    operatorfield.setSupportsViewList(false);
    operatorfield.setSupportsDesignPanel(false);
    operatorfield.setSupportsLabel(false);
    operatorfield.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
    operatorfield.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "operator"));
    operatorfield.setMultiValueResult(false);
    operatorfield.freeze();
    romdFields.add(operatorfield);
    romdFields.makePublic("doc.content.textcontent.operator",
        "textcontentoperator");
    
    // - doc name
    LabelEntry[] labelNames = new LabelEntry[] { LabelEntry.makeStaticStringLabelEntry(" ") };
    // Takes Excel order 4 in BASIC_DETAILS and is sortable, but is hidden from view list, design
    // panel and labels and is not made public.
    SearchField docnamefield = new SearchField("db_pcm_doc_name");
    docnamefield.setSectionSpecificFieldId("db_pcm_doc_name");
    docnamefield.setSection(SearchFieldSectionEnum.NORMAL);
    docnamefield.setColumnDisplayLabelEntries(labelNames);
    docnamefield.setCellDisplayType("pcmdocname");
    docnamefield.setCellDisplayTypeSDK(SearchFieldSDKRenderType.PCM_DOCNAME);
    docnamefield.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
    docnamefield.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelOrder);
    docnamefield.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
    docnamefield.setParameterFieldType("xdropdown");
    docnamefield.setEditorForFacetPicking("xdropdown");
    docnamefield.setRuleType(ConditionType.TEXT, "value");
    docnamefield.setMultiValueResult(false);
    docnamefield.setDataType(SearchFieldDataType.TEXT);
    docnamefield.setSupportsViewList(false);
    docnamefield.setSupportsDesignPanel(false);
    docnamefield.setSupportsLabel(false);
    docnamefield.setSupportsSorting(true);
    docnamefield.freeze();
    romdFields.add(docnamefield);

    // text statements
    fields.addGroup(new TextStatementsSearchFieldGroup(api, excelOrder, true));
    fields.addGroup(new TextStatementModifiedFieldGroup(api, excelOrder, true));

    // project information and project document relations
    addDocumentSearchProjectFields(fields, api);
  }
}
