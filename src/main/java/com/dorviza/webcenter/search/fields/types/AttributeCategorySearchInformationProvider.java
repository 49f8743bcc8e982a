/*
 * Describes the search setup for attribute categories, following the same pattern as the attribute
 * provider. init fills the inherited configAPI, searcherConfigMap and fields, and the overrides
 * report the information type, an empty action-menu list and db_name as the extra-info field. Only
 * one searchable field, the category name, is defined, and it is published as attrcat.name.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AttributeCategorySearchInformationProvider extends FixedPageSearchInformationProvider {

    public AttributeCategorySearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }


    @Override
    public void init(SearchConfigAPI configAPI) {
        this.configAPI = configAPI;

        this.searcherConfigMap = new HashMap<>();
        this.searcherConfigMap.put("searcherprop_tablename", "Categories");
        this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.ATTRIBUTECATEGORY.getIdentifyingChars());
        // Besides table name and identifying characters, this map also names db_name as the
        // default sorting field, so this id and the field id below must stay in step.
        this.searcherConfigMap.put("searcherprop_defaultsortingfieldid", "db_name");
        
        fields = new SearchFields();
        // Both callbacks are empty, so nothing is added through them for inline actions or focus
        // layout.
        fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(inlineActions -> {}, focusLayout -> {}));

        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        fields.addGroup(fieldsgroup);
        SearchField field;
        
        // The name field searches and sorts on the CategoryName index key and uses a plain text
        // criterion with text conditional-formatting rules on its value. It is tied to the
        // attribute-category object type for id smart names.
        field = new SearchField("db_name");
        field.setSectionSpecificFieldId("db_name");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("CategoryName");
        field.setIndexSearchingKey("CategoryName");
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ATTRIBUTECATEGORYNAME"));
        field.setMultiValueResult(false);

        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.ATTRIBUTECATEGORY);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("attrcat.name", field.getFieldId());
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.ATTRIBUTECATEGORIES;
    }

    @Override
    public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
        // Collections.emptyList returns a shared immutable list, so callers get no menus and
        // cannot add to the returned list.
        return Collections.emptyList();
    }

    @Override
    public String getExtraInfoFieldId() {
        // Matches the field id set as the default sorting field in init.
        return "db_name";
    }
    
}
