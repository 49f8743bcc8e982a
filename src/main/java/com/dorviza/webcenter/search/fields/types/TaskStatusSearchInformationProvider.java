/*
 * Defines how task statuses are searched and listed. init stores the config API and fills
 * searcherConfigMap with the WC_Statuses table, the identifying characters and the default sort
 * field. It then builds a SearchFields holding an internal group and a static group of three
 * frozen fields. Name and display order are shown as columns, can be sorted and get public
 * aliases. The task type ID field can only be searched on. getDefaultSearch shows the name column
 * sorted by display order. Each init call replaces configAPI, searcherConfigMap and fields with
 * new values.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldExternalFiltering;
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

public class TaskStatusSearchInformationProvider extends FixedPageSearchInformationProvider {

    public TaskStatusSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public void init(SearchConfigAPI configApi) {
        configAPI = configApi;
        {
            // A new map is created on each call, so running init again drops earlier entries
            // instead of merging with them.
            searcherConfigMap = new HashMap<>();
            searcherConfigMap.put("searcherprop_tablename", "WC_Statuses");
            searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.TASKSTATUS.getIdentifyingChars());
            // Names the display-order field defined below, so searches with no sorting of their
            // own follow display order.
            searcherConfigMap.put("searcherprop_defaultsortingfieldid", "db_displayorder");
        }

        fields = new SearchFields();
        {
            // internal group without inline actions or focus handling
            fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(inlineActions -> {}, focusLayout -> {}));
        }

        {
            // Each field in this group is set up fully, frozen, added, and only then given a
            // public alias taken from its own field id.
            StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
            fields.addGroup(fieldsgroup);

            {
                SearchField field = new SearchField("db_name");
                field.setSectionSpecificFieldId("db_name");
                field.setSection(SearchFieldSectionEnum.NORMAL);

                // Sorting and searching use the same index key, so the column sorts on the value
                // it is matched against.
                field.setIndexSortingKey("Status_Name");
                field.setIndexSearchingKey("Status_Name");

                // The cell type and configurator type are both "taskstatus", and the OnlyLabel
                // style is set for display, while SDK and Excel output keep their defaults.
                field.setCellDisplayType("taskstatus");
                field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
                field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
                field.addConfiguratorType("taskstatus");
                field.setDisplayOption("style", "OnlyLabel");
                // Text search in the default interpretation mode. The task type ID field below
                // uses NEVER_USE_STARS instead.
                field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT,false));
                field.setParameterFieldType("text");
                field.setRuleType(ConditionType.TEXT, "value");

                field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKSTATUSNAME"));

                field.setMultiValueResult(false);

                // STATUS data type. The display-order field uses TEXT.
                field.setDataType(SearchFieldDataType.STATUS);
                field.setSupportsViewList(true);
                field.setSupportsDesignPanel(true);
                field.setSupportsSorting(true);

                field.setSupportsIdSmartNames(RFDataObjectTypeEnum.TASKSTATUS);

                // All setters on a field run before freeze(), and each field in both providers
                // follows this order.
                field.freeze();
                fieldsgroup.add(field);
                // Exposes "db_name" under the public alias "taskstatus.name".
                fieldsgroup.makePublic("taskstatus.name", field.getFieldId());
            }
            {
                SearchField field = new SearchField("db_displayorder");
                field.setSectionSpecificFieldId("db_displayorder");
                field.setSection(SearchFieldSectionEnum.NORMAL);

                field.setIndexSortingKey("Display_Order");
                field.setIndexSearchingKey("Display_Order");

                field.setCellDisplayType("default");
                field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
                field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

                field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DISPLAYORDER"));

                field.setMultiValueResult(false);

                field.setDataType(SearchFieldDataType.TEXT);
                field.setSupportsViewList(true);
                // Unlike the name field, display order is a view-list column but is not offered in
                // the design panel.
                field.setSupportsDesignPanel(false);
                field.setSupportsSorting(true);

                field.freeze();
                fieldsgroup.add(field);
                fieldsgroup.makePublic("taskstatus.displayorder", field.getFieldId());
            }
            {
                // Search-only field: it has no sorting key, no view-list or design-panel support,
                // and no public alias.
                SearchField field = new SearchField("db_taskType_id");
                field.setSectionSpecificFieldId("db_taskType_id");
                field.setSection(SearchFieldSectionEnum.NORMAL);

                field.setIndexSearchingKey("Task_Type_ID");

                // Declares external filtering over WCTask_Type_Status, passing ID and Status_ID as
                // the column arguments.
                field.addExternalFiltering(new SearchFieldExternalFiltering("WCTask_Type_Status", "ID", "Status_ID"));
                // NEVER_USE_STARS is passed as the interpretation mode, in place of the default
                // mode used by the name field.
                field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS,false));
                field.setParameterFieldType("text");

                // A static, untranslated label, unlike the translated SharedLabels entries used
                // for the other columns.
                field.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry("Task Type ID"));

                field.setMultiValueResult(false);

                field.setDataType(SearchFieldDataType.TEXT);
                field.setSupportsViewList(false);
                field.setSupportsDesignPanel(false);
                field.setSupportsSorting(false);

                field.freeze();
                fieldsgroup.add(field);
            }

        }
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.TASKSSTATUS;
    }

    @Override
    public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
        // Task statuses offer no action menus for any setup.
        return Collections.emptyList();
    }

    @Override
    public String getExtraInfoFieldId() {
        // Points extra information at the name field defined in init.
        return "db_name";
    }

    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
        // A new setup is built on each call, keyed by this provider's type id.
        SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
        {
            setup.addDisplayColumn("db_name");
            setup.addSorting("db_displayorder");
        }
        return setup;
    }

}
