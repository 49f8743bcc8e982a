/*
 * Defines how tasks and approvals are searched, displayed, exported and edited against the search
 * index. init stores the config API and sets the two searcher index id properties. It then
 * rebuilds the field registry from groups added in a set order; the largest is the task group from
 * makeTaskCriteriaGroup, where each field is configured, frozen, added and given one or more
 * public names. Status dropdowns receive extra approval-status entries, colored through
 * getColorForStageApproverStatus. The remaining overrides work from that registry:
 * getDefaultSearch picks the starting columns, getActionMenusForSetup turns editable,
 * batch-capable columns into table actions, and disableAllDefaultActions switches those actions
 * off in a given setup.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.AttributesSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusCompletedDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusDueDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusDurationSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusOverdueDurationSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusStartDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.RolesSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Search provider for tasks on the search index; init fills the inherited configApi,
 * searcherConfigMap and fields members, and getActionMenusForSetup later looks columns up through
 * getFields().
 */
public class TaskSearchInformationProvider extends SearchInformationProviderOnSearchIndex {

    /**
     * Passes the type id, base page name id and title unchanged to the superclass; all field setup
     * is left to init.
     */
    public TaskSearchInformationProvider(String typeID, String basePageNameID, String title) {
        super(typeID, basePageNameID, title);
    }

    /**
     * Rebuilds the whole configuration on each call: searcherConfigMap and fields are replaced
     * with new objects, so a second call discards the earlier registry instead of adding to it.
     * Groups go in as internal and facet groups, the task group, task attributes, then the
     * project-related groups.
     */
    @Override
    public void init(SearchConfigAPI configApi) {
        // configApi is stored before any group is built, and the attribute, roles and project
        // status groups below also receive it as a constructor argument.
        this.configApi = configApi;
        this.searcherConfigMap = new HashMap<>();
        // Both index id properties are stored as fixed strings; the plain key and the extended key
        // get different ids, and nothing here derives or checks them.
        this.searcherConfigMap.put("searcherprop_indexids", "00000_0000000002");
        this.searcherConfigMap.put("searcherprop_extendedindexids", "00000_0000000001");

        this.fields = new SearchFields();

        // The first callback receives a field from the helper and sets its inline action options:
        // approve, reject and comment to "1", every other listed option to "0". The second
        // callback is empty, so no extra setup runs for it. disableAllDefaultActions writes the
        // same opt_ keys later, with approve, reject and comment set to "0".
        this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(field -> {
            field.setDisplayOption("opt_approve", "1");
            field.setDisplayOption("opt_reject", "1");
            field.setDisplayOption("opt_comment", "1");
            field.setDisplayOption("opt_view", "0");
            field.setDisplayOption("opt_view3D", "0");
            field.setDisplayOption("opt_acad", "0");
            field.setDisplayOption("opt_download", "0");
            field.setDisplayOption("opt_attr", "0");
            field.setDisplayOption("opt_apprinfo", "0");
            field.setDisplayOption("opt_maildownload", "0");
            field.setDisplayOption("opt_maillinkto", "0");
            field.setDisplayOption("opt_newversion", "0");
            field.setDisplayOption("opt_lock", "0");
            field.setDisplayOption("opt_rename", "0");
            field.setDisplayOption("opt_addtocart", "0");
            field.setDisplayOption("opt_delete", "0");
            field.setDisplayOption("opt_custom", "0");
            // Custom tags default to "default" here, whereas disableAllDefaultActions empties this
            // same key.
            field.setDisplayOption("opt_customtags", "default");
        }, field -> {
        }));

        // The facet group comes from the shared helper with no task-specific arguments.
        this.fields.addGroup(CommonSearchFieldGroupUtil.makeFacetSearchFieldGroup());

        // Task group holding the task's own columns, built by the static method below.
        this.fields.addGroup(makeTaskCriteriaGroup());

        // Task attribute fields, created with false as the first flag and "task.specifications" as
        // the name argument; the project attribute group further down passes true and
        // "proj.attributes".
        this.fields.addGroup(new AttributesSearchFieldGroup(false, 16, configApi, "task.specifications", true));

        // Reuses the project provider's extended criteria builder, passing "task" as its only
        // argument.
        this.fields.addGroup(ProjSearchInformationProvider.makeExtendedProjectCriteriaGroup("task"));

        // The remaining groups all take true as their first argument, together with the same
        // configApi: project attributes, then roles and the project status duration, start,
        // completed, due and overdue groups, in that order.
        this.fields.addGroup(new AttributesSearchFieldGroup(true, 4, configApi, "proj.attributes", true));
        this.fields.addGroup(new RolesSearchFieldGroup(true, configApi, true));
        this.fields.addGroup(new ProjectStatusDurationSearchFieldGroup(true, configApi, true));
        this.fields.addGroup(new ProjectStatusStartDateSearchFieldGroup(true, configApi, true));
        this.fields.addGroup(new ProjectStatusCompletedDateSearchFieldGroup(true, configApi, true));
        this.fields.addGroup(new ProjectStatusDueDateSearchFieldGroup(true, configApi, true));
        this.fields.addGroup(new ProjectStatusOverdueDurationSearchFieldGroup(true, configApi, true));
    }

    /**
     * Builds the static TASKINFO group. Every field follows the same pattern: create it, set its
     * sort and search keys, its renderers for the web table, SDK and Excel, its search criterion,
     * editors and support flags, then freeze it, add it to the group and register its public
     * names. excelindex is pre-incremented for each Excel column, so db_name gets 1 and
     * db_reasonsForRejection gets 24. The thumbnail, the keyword field and db_referenceddocs take
     * no Excel position here.
     */
    private static SearchFieldGroup makeTaskCriteriaGroup() {
        // The group id "TASKINFO" and the label key "FIELDGROUP_TASKINFO" are separate strings;
        // the gallery settings that follow put the group in the dashboard gallery at priority 2.
        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("TASKINFO", "FIELDGROUP_TASKINFO", true);
        fieldsgroup.setVisibleInDashboardGallery(true);
        fieldsgroup.setDashboardGalleryPriority(2);
        // Running Excel column counter shared by every field below. A field inserted with its own
        // setExcelDisplayOrder call shifts every later field's position by one.
        int excelindex = 0;

        // Thumbnail column: it starts from disableEverything and sets no search criterion, sort
        // keys or Excel order, unlike the fields after it.
        SearchField field = new SearchField("thumbnail");
        field.disableEverything();
        field.setSectionSpecificFieldId("thumbnail");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        // The renderer depends on the row type: task rows use "taskicon" and stage approver rows
        // use "thumbnail", while the one-argument call sets "taskicon" without a row type.
        field.setCellDisplayType("type_task", "taskicon");
        field.setCellDisplayType("type_stageapprover", "thumbnail");
        field.setCellDisplayType("taskicon");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
        field.setDisplayOption("resultscolumnkey", "thumbnail");
        field.setDisplayOption("zoomurl", "");
        field.setDisplayOption("zoomsize", "");
        field.setDisplayOption("linkto", "viewdoc");

        // The thumbnail is configured with size "default", type "docversion" and popout "button";
        // the first two of these are made dashboard-only configurable below.
        field.setDisplayOption("thumbnailsize", "default");
        field.setDisplayOption("thumbnailtype", "docversion");
        field.setDisplayOption("thumbnailpopout", "button");
        // The data description pairs the object type "task" with this field's section-specific id,
        // "thumbnail", and the example builder that produces a sample display value.
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskIconExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKICON"));

        field.setSupportsViewList(true);
        // thumbnailtype and thumbnailsize get the "dashboard_only" qualifier; thumbnailpopout is
        // added without one.
        field.addConfiguratorType("thumbnailtype", "dashboard_only");
        field.addConfiguratorType("thumbnailsize", "dashboard_only");
        field.addConfiguratorType("thumbnailpopout");
        field.setFavoriteDashboardBlock(true);
        // freeze comes after every setter and before the field is added to the group; each field
        // below keeps that order, so new settings belong above its freeze call.
        field.freeze();

        fieldsgroup.add(field);

        // Registers the dotted public name against the field id. A field can carry more than one
        // name, as db_referenceddocs does.
        fieldsgroup.makePublic("task.thumbnail", field.getFieldId());

        // Task name column: Excel position 1, and the column that getDefaultSearch both shows and
        // sorts by.
        field = new SearchField("db_name");
        field.setSectionSpecificFieldId("db_name");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        // Sorting reads "db_name_sort" while searching reads "db_name". Text and user columns use
        // this "_sort" variant, while status and date columns sort on the id itself.
        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        // Task rows render as "tasks" and stage approver rows as "stageapprovername", so the same
        // column shows either a task name or an approver name depending on the row.
        field.setCellDisplayType("type_task", "tasks");
        field.setCellDisplayType("type_stageapprover", "stageapprovername");
        field.setCellDisplayType("tasks");
        // The "tasknames" previewer is specific to this column; the description column uses
        // "simplevalue".
        field.addPreviewer("tasknames");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        // Text criterion whose first flag is false, as for db_stageName, while the description and
        // other free-text columns pass true.
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        // Ties id smart names to TASKS objects, just as db_docNames and db_referenceddocs tie them
        // to DOCVERSIONS.
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.TASKS);
        field.setParameterFieldType("text");
        field.setEditorForFacetPicking("text");
        field.setEditorForInlineEditing("text");
        field.setHandlerForInlineEditing("default");
        field.setRuleType(ConditionType.TEXT, "value");
        // editCanClearValue "0" is also set on db_taskStatus, db_dueDate and db_owner. The
        // editMaxLength of 250 here compares with 800 for the description.
        field.setDisplayOption("editCanClearValue", "0");
        field.setDisplayOption("editMaxLength", "250");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskNameExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_NAME"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        // The name is editable inline but not through batch actions, so getActionMenusForSetup
        // never builds a table action for this column.
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(true);
        field.setFavoriteDashboardBlock(true);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.name", field.getFieldId());

        // The keyword field comes from the shared helper; nothing further is set on it here before
        // it is added and published as "task.keywords".
        field = CommonSearchFieldGroupUtil.makeDefaultKeywordSearchField();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.keywords", field.getFieldId());

        // Task description: the only free-text column in this group that is editable both inline
        // and in batch.
        field = new SearchField("db_description");
        field.setSectionSpecificFieldId("db_description");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        // The first flag is true here, unlike db_name, which passes false.
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");
        field.setEditorForFacetPicking("text");
        // Inline editing uses a textarea editor, while facet picking still uses the single-line
        // text editor.
        field.setEditorForInlineEditing("textarea");
        field.setHandlerForInlineEditing("default");
        field.addPreviewer("simplevalue");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setDisplayOption("editMaxLength", "800");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDescriptionExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKDESCRIPTION"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(true);
        // The batch config carries the field id "db_description". getActionMenusForSetup copies
        // this map into the action and chooses TASK_SEARCHRESULTS_ACTION_SETTASKDESCRIPTION for
        // it.
        field.setBatchActionConfigOption("fieldId", field.getFieldId());
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(true);
        field.setFavoriteDashboardBlock(true);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.description", field.getFieldId());

        // Task type column: searched and faceted through a dropdown but not editable. Its values
        // come from static shortcuts plus dynamic task type lists split into manual and workflow
        // groups.
        field = new SearchField("db_taskType");
        field.setSectionSpecificFieldId("db_taskType");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        // The facet id is "facet_db_taskType", while facet values come from "db_taskType_id",
        // which is the search key with "_id" appended, formatted as task types.
        field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.TASK_TYPE, false);

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.TASKTYPE);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        // Dropdown criterion; its last flag is true, whereas db_taskStatus passes false in the
        // same position.
        field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, true));
        field.setParameterFieldType("xdropdown");
        field.setEditorForFacetPicking("xdropdown");
        field.addConfiguratorType("tasktypeworkflowoption");
        // Rules compare task types by "id", not by the displayed value.
        field.setRuleType(ConditionType.ENUM, "id");
        // Dropdown filtering matches entries by NAME.
        field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);

        // The static shortcuts differ by scope. The facet entry uses "all_approvals", produced by
        // toLowerCase; the filter and rule entries use "ALL_APPROVALS"; and the manual and
        // workflow shortcuts exist only for filters.
        field.getDropdownConfig().
                addValuesGroup().
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "APPROVAL_TASK"), "ALL_APPROVALS".toLowerCase(), "ALL_APPROVALS".toLowerCase()), SearchFieldDropdownEntryScope.FACET).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKTYPE_ALL_APPROVAL"), "ALL_APPROVALS", "ALL_APPROVALS"), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "APPROVAL_TASK"), "ALL_APPROVALS", "ALL_APPROVALS"), SearchFieldDropdownEntryScope.RULE).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKTYPE_ALL_MANUAL"), "ALL_MANUAL_TASKS", "ALL_MANUAL_TASKS"), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKTYPE_ALL_WORKFLOW"), "ALL_WORKFLOW_TASKS", "ALL_WORKFLOW_TASKS"), SearchFieldDropdownEntryScope.FILTER);

        // The dropdown values are tied to the TASK_TYPE database reference.
        field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.TASK_TYPE);

        // The two option maps differ only in their additionalFilters JSON: db_tasktype_workflow
        // "0" for the manual list and "1" for the workflow list. Each map is reused by two values
        // groups below.
        Map<String, String> manualTaskTypeDropdownOptions = new HashMap<String, String>();
        manualTaskTypeDropdownOptions.put("additionalFilters", "{\"db_tasktype_workflow\": \"0\"}");
        Map<String, String> workflowTaskTypeDropdownOptions = new HashMap<String, String>();
        workflowTaskTypeDropdownOptions.put("additionalFilters", "{\"db_tasktype_workflow\": \"1\"}");

        // Filter-only dynamic groups built from the "tasktype" list with "db_name" passed twice;
        // the two labels divide the list into manual and workflow sections.
        field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHCATEGORY_TASKTYPE_MANUAL"), SearchFieldDropdownEntryScope.FILTER).setDropdownDynamicEntriesValuesListId("tasktype", "db_name", "db_name", manualTaskTypeDropdownOptions);
        field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHCATEGORY_TASKTYPE_WORKFLOW"), SearchFieldDropdownEntryScope.FILTER).setDropdownDynamicEntriesValuesListId("tasktype", "db_name", "db_name", workflowTaskTypeDropdownOptions);

        // The rule, facet and edit scopes get matching manual and workflow groups, but pass null
        // where the filter groups pass the second "db_name".
        field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHCATEGORY_TASKTYPE_MANUAL"), SearchFieldDropdownEntryScope.RULE, SearchFieldDropdownEntryScope.FACET, SearchFieldDropdownEntryScope.EDIT).setDropdownDynamicEntriesValuesListId("tasktype", "db_name", null, manualTaskTypeDropdownOptions);
        field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHCATEGORY_TASKTYPE_WORKFLOW"), SearchFieldDropdownEntryScope.RULE, SearchFieldDropdownEntryScope.FACET, SearchFieldDropdownEntryScope.EDIT).setDropdownDynamicEntriesValuesListId("tasktype", "db_name", null, workflowTaskTypeDropdownOptions);

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskTypeExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TYPENAME"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        // Not editable, even though EDIT-scoped values groups are configured above.
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.tasktype.name", field.getFieldId());

        // Task type description: read-only free text, searched with the true-flag text criterion
        // and shown through the generic description example.
        field = new SearchField("db_taskType_desc");
        field.setSectionSpecificFieldId("db_taskType_desc");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");
        field.setEditorForFacetPicking("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDescriptionExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKTYPEDESCRIPTION"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.tasktype.description", field.getFieldId());

        // Task status: the field returned by getDefaultSelectedFacetId, editable inline and in
        // batch, with dropdown values for the filter, facet, rule and edit scopes.
        field = new SearchField("db_taskStatus");
        field.setSectionSpecificFieldId("db_taskStatus");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        // Status sorts on the id itself with no "_sort" key, and its facet "facet_db_taskStatus"
        // is set without a separate value key.
        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.TASK_STATUS, false);

        // Task rows render "taskstatus" and stage approver rows "stageapproverstatus"; the display
        // option style "OnlyIcon" applies to both.
        field.setCellDisplayType("type_task", "taskstatus");
        field.setCellDisplayType("type_stageapprover", "stageapproverstatus");
        field.setCellDisplayType("taskstatus");
        field.addPreviewer("taskstatus");
        field.addConfiguratorType("taskstatus");

        field.setDisplayOption("style", "OnlyIcon");
        field.setDisplayOption("editCanClearValue", "0");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TASKSTATUS);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.TASKSTATUS);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, false));
        field.setParameterFieldType("xdropdown");
        field.setEditorForFacetPicking("xdropdown");

        // Inline edits pair the "taskstatus" editor with the "singleid" handler, unlike the
        // "default" handler used by the name and description columns.
        field.setEditorForInlineEditing("taskstatus");
        field.setHandlerForInlineEditing("singleid");
        field.setRuleType(ConditionType.ENUM, "id");

        field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.TASK_STATUS);

        // These filter-only shortcuts pass null as the second entry value and a group code as the
        // third, for example "NOTCOMPLETEDSTATUS". Only the approved and rejected shortcuts add an
        // "icon" option taken from IndexConstants.
        field.getDropdownConfig().
                addValuesGroup().
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_NOT_STARTED"), null, "ALL_NOTSTARTED"), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_PENDING_INPROGRESS"), null, "ALL_PENDING_INPROGRESS"), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_NOT_COMPLETED"), null, "NOTCOMPLETEDSTATUS"), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_COMPLETED"), null, "ALL_COMPLETED"), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_APPROVED_APPROVALS"), null, "ALL_APPROVED_APPROVALS", "icon", IndexConstants.getIconForApprovalStatus("ALL_APPROVED_APPROVALS")), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_REJECTED_APPROVALS"), null, "ALL_REJECTED_APPROVALS", "icon", IndexConstants.getIconForApprovalStatus("ALL_REJECTED_APPROVALS")), SearchFieldDropdownEntryScope.FILTER);
        // The dynamic "taskstatus" list covers the filter, facet and rule scopes. Editing gets its
        // own unlabeled group from the same list, with no static entries of its own.
        field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHCATEGORY_TASKSTATUSES_TASK"), SearchFieldDropdownEntryScope.FILTER, SearchFieldDropdownEntryScope.FACET, SearchFieldDropdownEntryScope.RULE).setDropdownDynamicEntriesValuesListId("taskstatus", "db_name", null, null);
        field.getDropdownConfig().addValuesGroup(SearchFieldDropdownEntryScope.EDIT).setDropdownDynamicEntriesValuesListId("taskstatus", "db_name", null, null);

        // Appends a labeled approval-status group as the last values group, scoped to filter,
        // facet and rule; the edit group above receives none of those statuses.
        addApprovalStatusesToDropdownStatic(field);

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskStatusExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKSTATUS"));

        field.setMultiValueResult(false);
        // STATUS data type, shared with db_stageAppStatus and db_docAppStatus.
        field.setDataType(SearchFieldDataType.STATUS);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(true);
        field.setBatchActionConfigOption("fieldId", field.getFieldId());
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(true);
        field.setFavoriteDashboardBlock(true);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.status", field.getFieldId());

        // Start date: read-only. Its DATETIME_PAST facet and "past" display mode go together, as
        // they do for the completed, modified and created dates.
        field = new SearchField("db_startDate");
        field.setSectionSpecificFieldId("db_startDate");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        // The facet id is the search key itself, "db_startDate", rather than a "facet_" name.
        field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType("datetimeoption");

        field.setDisplayOption("date_render_type", "date_time");
        field.setDisplayOption("mode", "past");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKSTARTDATE"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.DATE, "value");
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.datestarted", field.getFieldId());

        // Due date: one of two dates here, with db_estimatedDate, that are editable both inline
        // (date editor and handler) and in batch.
        field = new SearchField("db_dueDate");
        field.setSectionSpecificFieldId("db_dueDate");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        // DATETIME facet rather than DATETIME_PAST, matching the "past_and_future" mode set below.
        field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false);

        field.setEditorForInlineEditing("date");
        field.setHandlerForInlineEditing("date");
        field.addPreviewer("date");

        // The "duedate" cell display and the "duedate" configurator are specific to this column;
        // db_estimatedDate uses "default".
        field.setCellDisplayType("duedate");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.addConfiguratorType("duedate");
        field.addConfiguratorType("datetimeoption");

        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");

        field.setDisplayOption("date_render_type", "date_time");
        field.setDisplayOption("mode", "past_and_future");

        // supports_milestones is set on this date column only.
        field.setDisplayOption("supports_milestones", "1");
        field.setDisplayOption("editCanClearValue", "0");

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKDUEDATE"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.DATE, "value");
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(true);
        field.setBatchActionConfigOption("fieldId", field.getFieldId());
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(true);
        field.setFavoriteDashboardBlock(true);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.datedue", field.getFieldId());

        // Completed date: read-only and past-only like the start date, at Excel position 8.
        field = new SearchField("db_completedDate");
        field.setSectionSpecificFieldId("db_completedDate");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType("datetimeoption");

        field.setDisplayOption("date_render_type", "date_time");

        field.setDisplayOption("mode", "past");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCOMPLETEDDATE"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.DATE, "value");
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.datecompleted", field.getFieldId());

        // Estimated date: editable inline and in batch (TASK_SEARCHRESULTS_ACTION_ESTIMATEDDATE).
        // Unlike the due date it keeps the "default" cell display and is not a favorite dashboard
        // block.
        field = new SearchField("db_estimatedDate");
        field.setSectionSpecificFieldId("db_estimatedDate");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false);

        field.setEditorForInlineEditing("date");
        field.setHandlerForInlineEditing("date");
        field.addPreviewer("date");

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType("datetimeoption");

        field.setDisplayOption("date_render_type", "date_time");
        field.setDisplayOption("mode", "past_and_future");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKESTIMATEDATE"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.DATE, "value");
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(true);
        field.setBatchActionConfigOption("fieldId", field.getFieldId());
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(true);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.dateestimated", field.getFieldId());

        // Modified date: a read-only past date, flagged as a favorite dashboard block, unlike the
        // created date.
        field = new SearchField("db_modDate");
        field.setSectionSpecificFieldId("db_modDate");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType("datetimeoption");

        field.setDisplayOption("date_render_type", "date_time");
        field.setDisplayOption("mode", "past");

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKMODIFIEDDATE"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.DATE, "value");
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.setFavoriteDashboardBlock(true);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.datemodified", field.getFieldId());

        // Created date: read-only with a DATETIME_PAST facet, at Excel position 11.
        field = new SearchField("db_createDate");
        field.setSectionSpecificFieldId("db_createDate");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType("datetimeoption");

        // The only date column here that renders as "date" instead of "date_time".
        field.setDisplayOption("date_render_type", "date");
        field.setDisplayOption("mode", "past");

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCREATEDDATE"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.DATE, "value");
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.datecreated", field.getFieldId());

        // Creator column: a single user, faceted with USER format from "db_creator_id" and
        // searched as plain text, not through the user-or-group criterion the assignee uses.
        field = new SearchField("db_creator");
        field.setSectionSpecificFieldId("db_creator");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER, false);

        field.setCellDisplayType("user");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");

        field.setDisplayOption("show_icon", "0");
        field.setDisplayOption("only_user", "1");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCREATEDBY"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.TEXT_USER, "value");
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        // Registers the USER instance config type with the "user" configurator and the
        // avatar_and_name and avatarsize defaults; the assignee, approval master and completed-by
        // columns repeat this same block.
        field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
        field.addConfiguratorType("user");
        field.setDisplayOption("userrenderoption", "avatar_and_name");
        field.setDisplayOption("avatarsize", "default");
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.createdby", field.getFieldId());

        // Assignee column: faceted as USER_OR_GROUP from "db_owner_id", editable inline with the
        // "assignee" editor and in batch through TASK_SEARCHRESULTS_ACTION_ASSIGNEE.
        field = new SearchField("db_owner");
        field.setSectionSpecificFieldId("db_owner");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP, false);

        field.setCellDisplayType("user");

        field.addPreviewer("user");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        // The user-or-me-or-group criterion runs in ALWAYS_ADD_STARS mode; db_approvalmaster is
        // configured the same way.
        field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
        field.setParameterFieldType("userormeorgroup");

        // The approval_assignee display options are set on this column only.
        field.setDisplayOption("approval_assignee", "1");
        field.setDisplayOption("approval_assignee_detail", "1");

        field.setDisplayOption("editCanClearValue", "0");

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKASSIGNEE"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.TEXT_USER, "value");
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(true);
        field.setBatchActionConfigOption("fieldId", field.getFieldId());
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(true);
        field.setEditorForInlineEditing("assignee");
        field.setHandlerForInlineEditing("default");
        field.setFavoriteDashboardBlock(true);

        field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
        field.addConfiguratorType("user");
        field.setDisplayOption("userrenderoption", "avatar_and_name");
        field.setDisplayOption("avatarsize", "default");
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.assignee", field.getFieldId());

        // Approval master: uses the same user-or-group search and facet as the assignee, but is
        // read-only and has no previewer or approval assignee options.
        field = new SearchField("db_approvalmaster");
        field.setSectionSpecificFieldId("db_approvalmaster");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id",
                SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP, false);

        field.setCellDisplayType("user");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
        field.setParameterFieldType("userormeorgroup");

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_APPROVALMASTER"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.TEXT_USER, "value");
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);

        field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
        field.addConfiguratorType("user");
        field.setDisplayOption("userrenderoption", "avatar_and_name");
        field.setDisplayOption("avatarsize", "default");
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.approvalmaster", field.getFieldId());

        // Assignee location: field_to_watch names db_owner, which links it to the assignee column.
        // Its COMPANYLOCATION facet "facet_db_owner_location" is set without a separate value key.
        field = new SearchField("db_owner_location");
        field.setSectionSpecificFieldId("db_owner_location");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.COMPANYLOCATION, SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION, false);

        field.setCellDisplayType("location");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.COMPANYLOCATION);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.COMPANYLOCATION);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS, false));
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCompanyLocationExample);
        field.setParameterFieldType("location");

        field.setDisplayOption("field_to_watch", "db_owner");
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKASSIGNEELOCATION"));

        // Multi-valued, unlike the assignee column it watches.
        field.setMultiValueResult(true);
        field.setRuleType(ConditionType.TEXT, "value");
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.assignee.location", field.getFieldId());

        // Completed-by column, built like db_creator: plain text search, a USER facet from
        // "db_completedBy_id", and read-only.
        field = new SearchField("db_completedBy");
        field.setSectionSpecificFieldId("db_completedBy");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER, false);

        field.setCellDisplayType("user");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");

        field.setDisplayOption("show_icon", "0");
        field.setDisplayOption("only_user", "1");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCOMPLETEDBY"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.TEXT_USER, "value");
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);

        field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
        field.addConfiguratorType("user");
        field.setDisplayOption("userrenderoption", "avatar_and_name");
        field.setDisplayOption("avatarsize", "default");
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.completedby", field.getFieldId());

        // Duration: sorting, searching and faceting all use the computed key
        // "duration():db_duration" instead of the plain id, and values render as fractional days.
        field = new SearchField("db_duration");
        field.setSectionSpecificFieldId("db_duration");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey("duration():" + field.getFieldId());
        field.setIndexSearchingKey("duration():" + field.getFieldId());

        field.setFacetInfo("duration():" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.addConfiguratorType("duration");
        field.setDisplayOption("duration_render_type", "fractionaldays");

        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
        field.setParameterFieldType("float");
        field.setEditorForFacetPicking("range_float");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DURATION"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.FLOAT, "value");
        // Float values in DURATION_DAYS units for display, criterion and rules alike; db_timeLeft
        // uses the same unit.
        field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
        field.setDataType(SearchFieldDataType.DURATION);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.duration", field.getFieldId());

        // Time left has no key of its own: sorting, searching and faceting use
        // "invertedduration():db_duration_overdue", built from the overdue duration rather than
        // from "db_timeLeft".
        field = new SearchField("db_timeLeft");
        field.setSectionSpecificFieldId("db_timeLeft");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey("invertedduration():db_duration_overdue");
        field.setIndexSearchingKey("invertedduration():db_duration_overdue");

        field.setFacetInfo("invertedduration():db_duration_overdue", SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
        field.addConfiguratorType("duration");
        field.setDisplayOption("duration_render_type", "fractionaldays");

        field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
        field.setParameterFieldType("float");
        field.setEditorForFacetPicking("range_float");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DURATION_TIMELEFT"));

        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.FLOAT, "value");
        field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
        field.setDataType(SearchFieldDataType.DURATION);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.timeleft", field.getFieldId());

        // Document names: multi-valued text rendered as a document list, with both the "documents"
        // and "docnames" previewers.
        field = new SearchField("db_docNames");
        field.setSectionSpecificFieldId("db_docNames");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setCellDisplayType("documents");
        field.addPreviewer("documents");
        field.addPreviewer("docnames");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DOCUMENTS);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
        // Id smart names resolve against DOCVERSIONS, and listtype "alldoc" is set as a display
        // option next to a dashboard-only displaymode configurator.
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
        field.addConfiguratorType("displaymode", "dashboard_only");
        field.setDisplayOption("listtype", "alldoc");
        field.setParameterFieldType("text");

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDocumentListExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKDOCUMENTS"));

        field.setMultiValueResult(true);
        field.setRuleType(ConditionType.TEXT, "value");
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.setFavoriteDashboardBlock(true);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.documents", field.getFieldId());

        // Referenced documents exist only as a search criterion: no cell display (null), Excel
        // type NONE, no Excel order, no view list and no sorting.
        field = new SearchField("db_referenceddocs");
        field.setSectionSpecificFieldId("db_referenceddocs");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setCellDisplayType(null);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);

        field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
        field.setParameterFieldType("docref");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DOCUMENTS);

        field.setDisplayOption("showemptyoption", "0");

        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKREFERENCEDDOCS"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(false);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);
        // Two public names are registered, and both point to "db_referenceddocs".
        fieldsgroup.makePublic("task.referenceddocs", field.getFieldId());
        fieldsgroup.makePublic("task.referenceddocuments", field.getFieldId());

        // Stage name: read-only text with a false first flag in its text criterion, like the task
        // name.
        field = new SearchField("db_stageName");
        field.setSectionSpecificFieldId("db_stageName");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");
        field.setEditorForFacetPicking("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildStageExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKSTAGENAME"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.stagename", field.getFieldId());

        // Stage approval status: a dropdown in NEVER_USE_STARS mode with query support turned off.
        // Rules compare by "value" here, while db_taskStatus compares by "id".
        field = new SearchField("db_stageAppStatus");
        field.setSectionSpecificFieldId("db_stageAppStatus");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.TASK_STATUS, false);

        field.setCellDisplayType("stageapproverstatus");
        field.setDisplayOption("style", "OnlyIcon");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TASKSTATUS);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.TASKSTATUS);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true, false));
        field.setParameterFieldType("xdropdown");
        field.setEditorForFacetPicking("xdropdown");
        field.setRuleType(ConditionType.ENUM, "value");
        field.getDropdownConfig().setSupportsQuery(false);
        // Only the completed, approved and rejected shortcuts of db_taskStatus are offered here,
        // all filter-scoped, before the approval-status group is appended.
        field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_COMPLETED"), null, "ALL_COMPLETED"), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_APPROVED_APPROVALS"), null, "ALL_APPROVED_APPROVALS", "icon", IndexConstants.getIconForApprovalStatus("ALL_APPROVED_APPROVALS")), SearchFieldDropdownEntryScope.FILTER).
                addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADVSEARCH_TASKSTATUS_ALL_REJECTED_APPROVALS"), null, "ALL_REJECTED_APPROVALS", "icon", IndexConstants.getIconForApprovalStatus("ALL_REJECTED_APPROVALS")), SearchFieldDropdownEntryScope.FILTER);
        // Here the approval group follows a single unlabeled group, so it becomes the second
        // values group.
        addApprovalStatusesToDropdownStatic(field);

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskStatusExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_STAGEAPPSTATUS"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.STATUS);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.stageapprovalstatus", field.getFieldId());

        // Final document approval status: shown as "default" in task rows and as "approvalstatus"
        // in stage approver rows, and faceted as APPROVALSTATUS.
        field = new SearchField("db_docAppStatus");
        field.setSectionSpecificFieldId("db_docAppStatus");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.APPROVALSTATUS, false);

        field.setCellDisplayType("type_task", "default");
        field.setCellDisplayType("type_stageapprover", "approvalstatus");
        field.setCellDisplayType("approvalstatus");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.APPROVALSTATUS);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.APPROVALSTATUS);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true, false));
        field.setParameterFieldType("xdropdown");
        field.setEditorForFacetPicking("xdropdown");
        field.setRuleType(ConditionType.ENUM, "value");
        field.getDropdownConfig().setSupportsQuery(false);
        // Dropdown values come from the shared document approval helper, not from the task status
        // lists.
        SearchInformationProviderUtil.addDocApprovalValuesToTheDropdown(field);

        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTaskStatusExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCAPPSTATUS"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.STATUS);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.finalapprovalstatus", field.getFieldId());

        // Approval comment text: read-only, searched with the true-flag text criterion and
        // published as "task.approvalcomment".
        field = new SearchField("db_commentCondition");
        field.setSectionSpecificFieldId("db_commentCondition");
        field.setSection(SearchFieldSectionEnum.NORMAL);

        field.setIndexSortingKey(field.getFieldId() + "_sort");
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("text");
        field.setEditorForFacetPicking("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildApprovalCommentExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_TASKCOMMENTCONDITION"));

        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.approvalcomment", field.getFieldId());

        // Reasons for rejection: a multi-valued field with its own facet type, SDK renderer and
        // facet editor, searched through a simple multi-mode text criterion.
        String reasonForRejectionFieldId = "db_reasonsForRejection";
        field = new SearchField(reasonForRejectionFieldId);
        field.setSectionSpecificFieldId(reasonForRejectionFieldId);
        field.setSection(SearchFieldSectionEnum.NORMAL);

        // Sorting and searching both use the bare id, without the "_sort" suffix that the other
        // text columns carry.
        field.setIndexSortingKey(field.getSectionSpecificFieldId());
        field.setIndexSearchingKey(field.getSectionSpecificFieldId());

        // The only facet in this group whose last argument is true; its value format is
        // CASE_SENSITIVE_PLAIN_VALUE.
        field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.REASONSFORREJECTION, SearchFieldFacetConfig.FacetValueFormat.CASE_SENSITIVE_PLAIN_VALUE, true);

        field.setCellDisplayType("default");

        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.REASONSFORREJECTION);

        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

        field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
        field.setParameterFieldType("simplemultimodetext");
        field.setEditorForFacetPicking("reasonforrejection");
        // The combined facet id option holds the field id "db_reasonsForRejection", not
        // "facet_db_reasonsForRejection". defaultmode "default" matches the value of the first
        // mode added below.
        field.setDisplayOption("reasonforrejectioncombinedfacetid", field.getFieldId());
        field.setDisplayOption("defaultmode", "default");

        // Three modes are appended to the "modes" list in order: default, category and reason,
        // each with a label key. The latter two carry index suffixes "_category" and "_reason".
        ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
        mode.setValue("value", "default");
        mode.setValue("label", "SEARCH_REASONFORREJECTION_DEFAULT");
        mode.setValue("indexsuffix", "");

        mode = field.getDisplayOptions().addNewItemToList("modes");
        mode.setValue("value", "category");
        mode.setValue("label", "SEARCH_REASONFORREJECTION_CATEGORYONLY");
        mode.setValue("indexsuffix", "_category");

        mode = field.getDisplayOptions().addNewItemToList("modes");
        mode.setValue("value", "reason");
        mode.setValue("label", "SEARCH_REASONFORREJECTION_REASONONLY");
        mode.setValue("indexsuffix", "_reason");

        field.setRuleType(ConditionType.TEXT, "value");
        field.getDataDescription().describe("task", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildRejectionReasonExample);
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_REASONSFORREJECTION"));

        field.setMultiValueResult(true);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel(true);
        field.setSupportsSorting(true);
        field.setSupportsEditing(false);
        field.freeze();

        fieldsgroup.add(field);

        fieldsgroup.makePublic("task.reasonsforrejection", field.getFieldId());

        // Returns the group with every field configured in this method frozen and its public names
        // registered.
        return fieldsgroup;
    }

    /**
     * Appends one labeled approval-status group and fills it with one entry per status in
     * IndexConstants.APPROVALTASKSTATUS_LIST, in list order.
     */
    private static void addApprovalStatusesToDropdownStatic(SearchField field)
    {
        // Adds an entry to the most recently added values group
        Function<String, SearchFieldDropdownConfig.DropdownValuesGroup> addValue = key ->  field.getDropdownConfig().getValuesGroups(null).get(field.getDropdownConfig().getValuesGroups(null).size() - 1).addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("SearchInputs", "STAGEAPPROVERSTATUS_" + key), key, key, "color", TaskSearchInformationProvider.getColorForStageApproverStatus(key), "icon", IndexConstants.getIconForApprovalStatus(key)));

        // The group has to exist before the loop because addValue writes to whichever group is
        // last; its scopes are filter, facet and rule, with no EDIT.
        field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHCATEGORY_TASKSTATUSES_APPROVAL"), SearchFieldDropdownEntryScope.FILTER, SearchFieldDropdownEntryScope.FACET, SearchFieldDropdownEntryScope.RULE);

        // Each status key builds a whole entry: the label key is "STAGEAPPROVERSTATUS_" plus the
        // key, the key is both the second and third entry argument, the color comes from
        // getColorForStageApproverStatus and the icon from IndexConstants. For example, "pending"
        // gets the label key STAGEAPPROVERSTATUS_pending. The value returned by apply is ignored.
        for (String approvalStatus : IndexConstants.APPROVALTASKSTATUS_LIST) {
            addValue.apply(approvalStatus);
        }
    }

    /**
     * Maps a stage approver status id to a fixed color string, used as the "color" option of
     * approval dropdown entries. Matching is exact and case-sensitive over ten ids, so "Pending"
     * or any other unlisted id returns null, and a null id throws NullPointerException because
     * equals is called on it.
     */
    public static String getColorForStageApproverStatus(String id) {
        if (id.equals("rejected")) {
            return "#d43f3a";
        } else if (id.equals("pending")) {
            return "#46b8da";
        } else if (id.equals("approved")) {
            return "#4cae4c";
        } else if (id.equals("force_rejected")) {
            return "#b23232";
        } else if (id.equals("force_approved")) {
            return "#3e8c3e";
        } else if (id.equals("approved_with_comments")) {
            return "#eea236";
        } else if (id.equals("force_approved_with_comments")) {
            return "#cc852f";
        } else if (id.equals("stopped")) {
            return "#89a0a5";
        } else if (id.equals("notstarted")) {
            return "#b3b3b3";
        } else if (id.equals("canceled")) {
            return "#8db4c3";
        }
        // Reached for any id outside the ten listed, which gives the dropdown entry a null color.
        return null;
    }

    /**
     * Classifies this provider as TASKS_AND_APPROVALS.
     */
    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.TASKS_AND_APPROVALS;
    }

    /**
     * Returns the status field id itself, not its facet id "facet_db_taskStatus".
     */
    @Override
    public String getDefaultSelectedFacetId() {
        return "db_taskStatus";
    }

    /**
     * Builds the starting setup for a new search of this type, with columns added by field id and
     * sorting by db_name. Non-SDK searches also get status, start date, due date, assignee and
     * db_projects, and db_projects is not among the fields of the task group.
     */
    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch)
    {
        SearchSetupInformation setup = new SearchSetupInformation(this.getTypeID());
        setup.addDisplayColumn("db_name");
        if (!isPublicSDKSearch)
        {
            // Public SDK searches only get the name column
            setup.addDisplayColumn("db_taskStatus");
            setup.addDisplayColumn("db_startDate");
            setup.addDisplayColumn("db_dueDate");
            setup.addDisplayColumn("db_owner");
            setup.addDisplayColumn("db_projects");
        }
        // Sorting is added outside the branch, so every default search sorts by task name.
        setup.addSorting("db_name");

        return setup;
    }

    /**
     * Delegates to the shared keyword adaptation with no task-specific changes.
     */
    @Override
    public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup, String keywords) {
        CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
    }

    /**
     * Builds the action menus for a setup. The table menu is always created and added first, even
     * when it ends up empty. Display columns are walked in order only when
     * SHOW_TABLEACTION_EDITITEMS is on, and each editable column whose field supports batch
     * actions becomes one edit action. The shared helper appends the document inline menu last.
     */
    @Override
    public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup)
    {

        SearchLayoutOptions opts = setup.getLayoutOptions();

        List<ActionMenu> actionMenus = new ArrayList<ActionMenu>();

        ActionMenu tableActionMenu = new ActionMenu(ActionMenuType.TABLE, "TASK_SEARCHRESULTS_LIST_ACTIONS");
        actionMenus.add(tableActionMenu);

        // With edit items off, the table menu stays empty; disableAllDefaultActions sets this
        // option to false.
        if (opts.getBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_EDITITEMS))
        {

            for (SearchDisplayColumn displayColumn : setup.getDisplayColumns().getList())
            {
                if (displayColumn.isEditable())
                {
                    String fieldId = displayColumn.getFieldId();
                    // Each column is resolved by its field id against this provider's registered
                    // fields.
                    SearchField field = this.getFields().findFieldInformationByFieldId(fieldId);

                    // In the task group only db_description, db_taskStatus, db_dueDate,
                    // db_estimatedDate and db_owner pass this check; fields from other groups
                    // depend on their own flags.
                    if (field.getSupportsBatchActions())
                    {
                        // A new HashMap copy of the batch config gives the action its own map, for
                        // example {fieldId=db_dueDate} for the due date column.
                        Map<String, String> config = new HashMap<String, String>(field.getBatchActionConfig());
                        String menuEntryKey = null;
                        List<LabelEntry> customLabel = null;
                        // Known field ids map to fixed builtin keys. The checks run in order, so a
                        // listed id never reaches the attribute branch.
                        if (fieldId.equals("db_description"))
                        {
                            menuEntryKey = "builtin:TASK_SEARCHRESULTS_ACTION_SETTASKDESCRIPTION";
                        }
                        else if (fieldId.equals("db_owner"))
                        {
                            menuEntryKey = "builtin:TASK_SEARCHRESULTS_ACTION_ASSIGNEE";
                        }
                        else if (fieldId.equals("db_taskStatus"))
                        {
                            menuEntryKey = "builtin:TASK_SEARCHRESULTS_ACTION_STATUS";
                        }
                        else if (fieldId.equals("db_dueDate"))
                        {
                            menuEntryKey = "builtin:TASK_SEARCHRESULTS_ACTION_DUEDATE";
                        }
                        else if (fieldId.equals("db_estimatedDate"))
                        {
                            menuEntryKey = "builtin:TASK_SEARCHRESULTS_ACTION_ESTIMATEDDATE";
                        }
                        else if (field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE) != null && field.getSection() == SearchFieldSectionEnum.NORMAL)
                        {
                            // All attribute columns in the NORMAL section share the SETATTR key,
                            // so the custom label built below is what tells their actions apart.
                            menuEntryKey = "builtin:TASK_SEARCHRESULTS_ACTION_SETATTR";

                            // A label customized in this setup takes precedence; otherwise the
                            // field's own column label entries are used.
                            LabelEntry[] customizedName = setup.getLabelItems().getCustomizedLabel(fieldId, null);
                            if (customizedName == null)
                            {
                                customizedName = field.getColumnDisplayLabelEntries();
                            }

                            // The label is a sequence of entries: the translated
                            // CHANGE_TASKSETSPECIFICATION text, then " (", the column name
                            // entries, then ")".
                            customLabel = new ArrayList<LabelEntry>();
                            customLabel.add(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CHANGE_TASKSETSPECIFICATION"));
                            customLabel.add(LabelEntry.makeStaticStringLabelEntry(" ("));
                            customLabel.addAll(Arrays.asList(customizedName));
                            customLabel.add(LabelEntry.makeStaticStringLabelEntry(")"));
                        }
                        // Every entry uses the "editaction" type; only attribute entries override
                        // the default label.
                        ActionMenuEntry action = new ActionMenuEntry(menuEntryKey, "editaction");
                        if (customLabel != null)
                        {
                            action.setLabel(customLabel.toArray(new LabelEntry[customLabel.size()]));
                        }
                        action.setActionConfig(config);
                        // Required permissions come from the field, and the data tag, for example
                        // "columnvisible:db_owner", ties the action to that column being shown.
                        action.setRequiredPermissions(field.getBatchActionPermissions());
                        action.addRequiredDataTag("columnvisible:" + fieldId);

                        tableActionMenu.add(action);
                    }

                }
            }
        }

        // Added after the table menu, so the table menu stays at index 0 of the returned list.
        SearchInformationProviderUtil.addDocumentInlineActionMenu(actionMenus);

        return actionMenus;
    }

    /**
     * Returns "db_projects" as the extra-info field id, the same id that getDefaultSearch adds as
     * a column.
     */
    @Override
    public String getExtraInfoFieldId()
    {
        return "db_projects";
    }

    /**
     * Turns off the default actions of an existing setup in two ways: three layout switches are
     * set to false, and an instanced configuration for "db_actions" switches the listed inline
     * options off.
     */
    @Override
    public void disableAllDefaultActions(SearchSetupInformation setup)
    {
        // Clearing SHOW_TABLEACTION_EDITITEMS makes getActionMenusForSetup skip every edit action
        // for this setup.
        setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_ADMINACTIONS, false);
        setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_EDITITEMS, false);
        setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_CUSTOMACTIONS, false);
        // The instance config writes the same opt_ keys that the init callback sets, with approve,
        // reject and comment changed from "1" there to "0" here.
        BasicSearchInstanceConfig inlineActionConfig = new BasicSearchInstanceConfig("db_actions");
        ValueData inlineActions = inlineActionConfig.getValue();
        inlineActions.setValue("opt_approve", "0");
        inlineActions.setValue("opt_reject", "0");
        inlineActions.setValue("opt_comment", "0");
        inlineActions.setValue("opt_view", "0");
        inlineActions.setValue("opt_view3D", "0");
        inlineActions.setValue("opt_acad", "0");
        inlineActions.setValue("opt_download", "0");
        inlineActions.setValue("opt_attr", "0");
        inlineActions.setValue("opt_lock", "0");
        inlineActions.setValue("opt_rename", "0");
        inlineActions.setValue("opt_addtocart", "0");
        inlineActions.setValue("opt_delete", "0");
        inlineActions.setValue("opt_custom", "0");
        // opt_apprinfo, opt_maildownload, opt_maillinkto and opt_newversion, which init sets, are
        // not among the keys written here.
        inlineActions.setValue("opt_customtags", "");
        // Nothing reaches the setup until this add; without it the config built above would be
        // discarded.
        setup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(inlineActionConfig);
    }

}
