/*
 * Defines how task types are searched and listed. init stores the config API and fills
 * searcherConfigMap with the wctask_typesQ table, its WCTT_Id id column, the identifying
 * characters and a default sort on the name field. It then builds a SearchFields with an internal
 * group and a static group of two frozen, publicly aliased fields. The name field uses plain text
 * search. The workflow field filters through a dropdown with two fixed entries. Each init call
 * replaces configAPI, searcherConfigMap and fields with new values.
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
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TaskTypeSearchInformationProvider extends FixedPageSearchInformationProvider {

    public TaskTypeSearchInformationProvider(String typeID, String basePageNameID, String title) {
        super(typeID, basePageNameID, title);
    }

    @Override
    public void init(SearchConfigAPI configApi) {
        configAPI = configApi;
        {
            // Recreated on each call, so a repeated init drops earlier entries.
            searcherConfigMap = new HashMap<>();
            // Unlike the task status provider, this map also sets searcherprop_columnid, giving
            // WCTT_Id as the id column.
            searcherConfigMap.put("searcherprop_tablename", "wctask_typesQ");
            searcherConfigMap.put("searcherprop_columnid", "WCTT_Id");
            searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.TASKTYPE.getIdentifyingChars());
            // Searches with no sorting of their own are ordered by the name field below.
            searcherConfigMap.put("searcherprop_defaultsortingfieldid", "db_name");
        }

        fields = new SearchFields();
        {
            // internal group without inline actions or focus handling
            fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(inlineActions -> {}, focusLayout -> {}));
        }

        {
            StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
            fields.addGroup(fieldsgroup);

            {
                // Name field: text search in the default mode, sortable, shown in the view list
                // and design panel, with TASKTYPE id smart names.
                SearchField field = new SearchField("db_name");
                field.setSectionSpecificFieldId("db_name");
                field.setSection(SearchFieldSectionEnum.NORMAL);

                // One index key serves both sorting and searching, so ordering follows the matched
                // value.
                field.setIndexSortingKey("WCTT_type_Name");
                field.setIndexSearchingKey("WCTT_type_Name");

                field.setCellDisplayType("default");
                field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
                field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

                field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT,false));
                field.setParameterFieldType("text");
                field.setRuleType(ConditionType.TEXT, "value");

                field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKTYPENAME"));

                field.setMultiValueResult(false);

                field.setDataType(SearchFieldDataType.TEXT);
                field.setSupportsViewList(true);
                field.setSupportsDesignPanel(true);
                field.setSupportsSorting(true);

                field.setSupportsIdSmartNames(RFDataObjectTypeEnum.TASKTYPE);

                field.freeze();
                fieldsgroup.add(field);
                fieldsgroup.makePublic("tasktype.name", field.getFieldId());
            }
            {
                // The workflow field is backed by the WCTT_HasWorkflow index key for both sorting
                // and searching.
                SearchField field = new SearchField("db_tasktype_workflow");
                field.setSectionSpecificFieldId("db_tasktype_workflow");
                field.setSection(SearchFieldSectionEnum.NORMAL);

                field.setIndexSortingKey("WCTT_HasWorkflow");
                field.setIndexSearchingKey("WCTT_HasWorkflow");

                field.setCellDisplayType("default");
                field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
                field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

                // A QUERYDROPDOWN criterion, paired with the "xdropdown" parameter type set on the
                // next line.
                field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT,false,false));
                field.setParameterFieldType("xdropdown");
                // ID filter mode with query support turned off, so the choices come from the
                // static values group added below.
                field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
                field.getDropdownConfig().setSupportsQuery(false);
                // Two fixed entries, labelled all-manual and all-workflow, carry "0" and "1" as
                // their third argument. The second argument is null for both.
                field.getDropdownConfig().addValuesGroup()
                        .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKTYPE_ALL_MANUAL"), null, "0"))
                        .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ADVSEARCH_TASKTYPE_ALL_WORKFLOW"), null, "1"));

                field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKTYPETYPE"));

                field.setMultiValueResult(false);

                field.setDataType(SearchFieldDataType.TEXT);
                field.setSupportsViewList(true);
                field.setSupportsDesignPanel(true);
                field.setSupportsSorting(true);

                // Set to TASKTYPE, the same as on the name field.
                field.setSupportsIdSmartNames(RFDataObjectTypeEnum.TASKTYPE);

                // Frozen only after the dropdown configuration, since every setter runs before
                // freeze().
                field.freeze();
                fieldsgroup.add(field);
                // Exposes "db_tasktype_workflow" under the public alias "tasktype.workflow".
                fieldsgroup.makePublic("tasktype.workflow", field.getFieldId());
            }

        }
    }

    @Override
    public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
        // Task types offer no action menus for any setup.
        return Collections.emptyList();
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.TASKTYPES;
    }

    @Override
    public String getExtraInfoFieldId() {
        return "db_taskType";
    }
}
