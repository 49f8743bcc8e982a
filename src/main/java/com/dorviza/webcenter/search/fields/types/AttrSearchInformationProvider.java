/*
 * Describes the search setup for attributes. init fills the inherited configAPI, searcherConfigMap
 * and fields with a table name, identifying characters and a set of search fields. The other
 * overrides return the default setup, the action menus and the extra-info field, and they refer to
 * those fields by id. init builds an internal group plus a static fixed-page group holding a
 * thumbnail column, the name, the attribute type and the restricted-set column, and publishes
 * three of them under public names. getDefaultSearch and getExtraInfoFieldId use the literal id
 * db_name, so renaming that field in init means changing them too.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.search.AttributeTypeConstant;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttrSearchInformationProvider extends FixedPageSearchInformationProvider {

    public AttrSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public void init(SearchConfigAPI configAPI) {
        this.configAPI = configAPI;

        // The map is created anew on each init call rather than added to, so calling init again
        // replaces earlier searcher settings instead of merging with them.
        this.searcherConfigMap = new HashMap<>();
        this.searcherConfigMap.put("searcherprop_tablename", "Attributes");
        this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.ATTRIBUTES.getIdentifyingChars());
        
        fields = new SearchFields();
        // The internal group gets two empty callbacks, so whatever the util hands to them for
        // inline actions and focus layout is left unchanged.
        fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(inlineActions -> {}, focusLayout -> {}));

        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        fields.addGroup(fieldsgroup);
        
        /*
         * Thumbnail column
         */
        SearchField field = new SearchField("thumbnail");
        // The thumbnail column has everything disabled first, and then only its ids, section and
        // thumbnail rendering are set; it is kept out of the view list and, unlike the three
        // fields below, is not made public.
        field.disableEverything();
        field.setSectionSpecificFieldId("thumbnail");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setCellDisplayType("thumbnail");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
        field.setSupportsViewList(false);
        field.freeze();
        fieldsgroup.add(field);
        
        // The field variable is reused for each block, and every block sets all properties before
        // freeze and only then adds the frozen field to the group. The name field sorts and
        // searches on the index key AttributeName and is tied to the attribute object type through
        // setSupportsIdSmartNames.
        field = new SearchField("db_name");
        field.setSectionSpecificFieldId("db_name");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("AttributeName");
        field.setIndexSearchingKey("AttributeName");
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ATTRIBUTENAME"));
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.ATTRIBUTES);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("attr.name", field.getFieldId());

        field = new SearchField("db_attr_type");
        field.setSectionSpecificFieldId("db_attr_type");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("Unit_Type_id");
        field.setIndexSearchingKey("Unit_Type_id");
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

        // The attribute type is picked from a dropdown of fixed values rather than typed: query
        // support is turned off and filtering uses mode ID, while sorting and searching go through
        // the Unit_Type_id index key.
        field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, false));
        field.setParameterFieldType("xdropdown");
        field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
        field.getDropdownConfig().setSupportsQuery(false);
        // One static dropdown entry per known attribute type
        SearchFieldDropdownConfig.DropdownValuesGroup group = field.getDropdownConfig().addValuesGroup();
        // Each map entry becomes one static entry, with the key used as unit id and the value as
        // plain, untranslated label text, the type string being passed twice. With a map of three
        // types the group gets three entries in the map's iteration order; an empty map leaves the
        // group with none.
        for (Map.Entry<String, String> entry : AttributeTypeConstant.ATTRTYPE.entrySet()) {
            String unitId = entry.getKey();
            String type = entry.getValue();
            group.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(type), type, type, "db_value", unitId));
        }
        
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ATTRIBUTETYPE"));
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("attr.type", field.getFieldId());

        // The restricted-set column renders as a boolean cell and searches on the RSet_Id index
        // key.
        field = new SearchField("db_attr_rs");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKey("RSet_Id");
        field.setCellDisplayType("boolean");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("dropdown");
        field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
        field.getDropdownConfig().setSupportsQuery(false);
        // Its only dropdown choice is a translated no-restricted-set label with a null value and
        // the key norestrictedset.
        field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "NO_RS"), null, "norestrictedset"));
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("attr.restrictedset", field.getFieldId());
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.ATTRIBUTES;
    }

    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
        // The default setup shows and sorts by db_name, the id defined in init. A public SDK
        // search gets only that; otherwise a design-panel item at position 1,1 is added, and the
        // layout hides saving, Excel export and the thumbnail toggle while turning on a title.
        SearchSetupInformation ssi = new SearchSetupInformation(this.getTypeID());
        ssi.addDisplayColumn("db_name");
        ssi.addSorting("db_name");
        
        if (!isPublicSDKSearch) {
            ssi.getDesignPanelItems().getList().add(new SearchDesignPanelItem("db_name", 1, 1, SearchDesignPanelItemVisibility.VISIBLE, SearchDesignPanelItemVisibility.VISIBLE));
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVESEARCH, false);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVEEXCEL, false);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE, true);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_THUMBNAILTOGGLE, false);
            // The title is stored as a single string by encoding a one-element array holding a
            // translated label entry.
            ssi.getLayoutOptions().setStringOption(SearchLayoutOptions.Setting.SEARCHTITLE_TITLE, LabelEntryEncodingUtil.convertLabelEntriesToString(
                    new LabelEntry[]{LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "PROJDETAILSATTRS_TAG")}
            ));
        }
        return ssi;
    }

    @Override
    public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
        // The setup argument is not consulted: every call builds a new list with one table-level
        // menu holding a single create_attribute entry, whose label tag, icon and priority are
        // passed as string config values.
        List<ActionMenu> list = new ArrayList<>();
        ActionMenu tableActionMenu = new ActionMenu(ActionMenuType.TABLE, null);
        list.add(tableActionMenu);
        ActionMenuEntry action;
        action = new ActionMenuEntry(null, "create_attribute");
        action.addActionConfig("menuitemlabeltag", "ATTRIBUTE_NEW_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Plus12");
        action.addActionConfig("menuitemactionpriority", "2");
        tableActionMenu.add(action); 
        
        return list;
    }
    
    @Override
    public String getExtraInfoFieldId() {
        // Names db_name, the same field used for default display and sorting.
        return "db_name";
    }

}
