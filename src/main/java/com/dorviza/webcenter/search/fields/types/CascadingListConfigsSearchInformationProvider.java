/*
 * Configures a fixed-page search over cascading list configurations, read from table
 * List_Cascading. init fills the searcher config map and builds the field catalog: an internal
 * group with no inline actions or focus layout, and a static group with thumbnail, name,
 * description, list name and modification-date fields. getDefaultSearch picks display columns and
 * sort keys by those field ids, and adds design-panel items and layout options only for non-SDK
 * searches. getActionMenusForSetup supplies a header menu with a history link and a table menu
 * with create and delete entries. The field ids written in getDefaultSearch and
 * getExtraInfoFieldId are plain strings, so they must stay equal to the ids created in init.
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
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search provider for cascading list configurations. It inherits the type id, base page name and
 * page title from FixedPageSearchInformationProvider through the constructor.
 */
public class CascadingListConfigsSearchInformationProvider extends FixedPageSearchInformationProvider {

    public CascadingListConfigsSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID, basePageName, pageTitle);
    }

    @Override
    public SearchSetupInformation getDefaultSearch(boolean SDKSearch) {

        // The setup is created with this provider's type id, so it belongs to the
        // cascading-list-config search type.
        SearchSetupInformation ssi = new SearchSetupInformation(getTypeID());

        // Four columns are added in this order: name, description, list name, modification date.
        // Each id must match a field built in init.
        ssi.addDisplayColumn("db_name");
        ssi.addDisplayColumn("db_description");
        ssi.addDisplayColumn("db_list_name");
        ssi.addDisplayColumn("db_modDate");

        // Name is added as a sort key first, then modification date. Only these two fields call
        // setSupportsSorting(true) in init. Description and list name set it to false, so they
        // would not be valid sort keys here.
        ssi.addSorting("db_name");
        ssi.addSorting("db_modDate");

        // SDK callers get only the columns and sorting. The design panel and the layout options
        // below are added only for the non-SDK search.
        if (!SDKSearch) {
            // Only name and list name go on the design panel. Both fields set supportsDesignPanel
            // true in init, while description sets it false. Modification date also supports the
            // panel but is left off by default.
            ssi.getDesignPanelItems().getList().add(new SearchDesignPanelItem("db_name", 1, 1, SearchDesignPanelItemVisibility.VISIBLE, SearchDesignPanelItemVisibility.VISIBLE));
            ssi.getDesignPanelItems().getList().add(new SearchDesignPanelItem("db_list_name", 1, 2, SearchDesignPanelItemVisibility.VISIBLE, SearchDesignPanelItemVisibility.VISIBLE));

            // Hides the save-search option, Excel saving and the thumbnail toggle, and turns on a
            // custom title whose text is set just below.
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVESEARCH, false);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_SAVEEXCEL, false);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE, true);
            ssi.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_THUMBNAILTOGGLE, false);
            // The title option stores only a string, so the translated label entry is encoded with
            // LabelEntryEncodingUtil before it is stored.
            ssi.getLayoutOptions().setStringOption(SearchLayoutOptions.Setting.SEARCHTITLE_TITLE, LabelEntryEncodingUtil.convertLabelEntriesToString(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CASCADING_LIST_CONFIGS_TAG")));
        }

        return ssi;
    }

    @Override
    public void init(SearchConfigAPI configAPI) {
        this.configAPI = configAPI;

        // A new map is built on each init call, so calling init again replaces any earlier
        // searcher settings. The map holds the table name and the identifying characters of the
        // CASCADINGLISTCONFIG object type.
        searcherConfigMap = new HashMap<String, String>();
        searcherConfigMap.put("searcherprop_tablename", "List_Cascading");
        searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.CASCADINGLISTCONFIG.getIdentifyingChars());

        fields = new SearchFields();
        // Both callbacks are left empty, so the internal group adds no inline actions and no focus
        // layout for this page.
        fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(inlineActions -> {
            //No inline actions

        }, focusLayout -> {
            //No focus layout!
        }));

        // Every field below is configured fully, then frozen, then added to this group. Any new
        // setting on a field belongs above its freeze call.
        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
        fields.addGroup(fieldsgroup);
        {
            // The thumbnail field starts from disableEverything. Then only its section, its cell
            // display type for the web page and the SDK, and a false view-list flag are set, so it
            // cannot be picked as a list column.
            SearchField field = new SearchField("thumbnail");
            field.disableEverything();
            field.setSectionSpecificFieldId("thumbnail");
            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setCellDisplayType("thumbnail");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
            field.setSupportsViewList(false);
            field.freeze();
            fieldsgroup.add(field);
        }
        {
            // The name field sorts and searches on index key Name and renders with the
            // listcascadingconfig cell type. Smart names are tied to CASCADINGLISTCONFIG ids.
            SearchField field = new SearchField("db_name");
            field.setSectionSpecificFieldId("db_name");
            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setIndexSortingKey("Name");
            field.setIndexSearchingKey("Name");
            field.setCellDisplayType("listcascadingconfig");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
            field.setParameterFieldType("text");
            field.setRuleType(ConditionType.TEXT, "value");
            field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHFIELD_CASCLISTCONFIG_NAME"));
            field.setMultiValueResult(false);
            field.setDataType(SearchFieldDataType.TEXT);
            field.setSupportsViewList(true);
            field.setSupportsDesignPanel(true);
            field.setSupportsSorting(true);
            field.setSupportsIdSmartNames(RFDataObjectTypeEnum.CASCADINGLISTCONFIG);
            field.freeze();
            fieldsgroup.add(field);
            // Registers the public name listcascadingconfig.name for internal id db_name. Anything
            // that refers to the field by its public name depends on that string.
            fieldsgroup.makePublic("listcascadingconfig.name", field.getFieldId());
        }
        {
            // The description field appears in the view list but is neither sortable nor available
            // on the design panel. This is why getDefaultSearch shows it as a column only.
            SearchField field = new SearchField("db_description");
            field.setSectionSpecificFieldId("db_description");
            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setIndexSortingKey("Description");
            field.setIndexSearchingKey("Description");
            field.setCellDisplayType("default");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
            field.setParameterFieldType("text");
            field.setRuleType(ConditionType.TEXT, "value");
            field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTDESCRIPTION"));
            field.setMultiValueResult(false);
            field.setDataType(SearchFieldDataType.TEXT);
            field.setSupportsViewList(true);
            field.setSupportsDesignPanel(false);
            field.setSupportsSorting(false);
            field.freeze();
            fieldsgroup.add(field);
            fieldsgroup.makePublic("listcascadingconfig.description", field.getFieldId());
        }
        {
            // No sort key is set, which fits supportsSorting false. Searching uses key Name
            // together with an external filter on table Wc_Lists, column List_ID, and smart names
            // use the LIST type instead of this config's type.
            SearchField field = new SearchField("db_list_name");
            field.setSectionSpecificFieldId("db_list_name");
            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setIndexSearchingKey("Name");
            field.addExternalFiltering(SearchFieldExternalFiltering.getSimpleDBTableFilter("Wc_Lists", "List_ID"));
            field.setCellDisplayType("list");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
            field.setParameterFieldType("text");
            field.setRuleType(ConditionType.TEXT, "value");
            field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_LISTNAME"));
            field.setMultiValueResult(false);
            field.setDataType(SearchFieldDataType.TEXT);
            field.setSupportsViewList(true);
            field.setSupportsDesignPanel(true);
            field.setSupportsSorting(false);
            field.setSupportsIdSmartNames(RFDataObjectTypeEnum.LIST);
            field.freeze();
            fieldsgroup.add(field);
            fieldsgroup.makePublic("listcascadingconfig.listname", field.getFieldId());
        }
        {
            // The modification-date field sorts and searches on index key last_modified with a
            // date criterion. It adds the datetimeoption configurator and renders as date and time
            // in past mode.
            SearchField field = new SearchField("db_modDate");
            field.setSectionSpecificFieldId("db_modDate");
            field.setSection(SearchFieldSectionEnum.NORMAL);
            field.setIndexSortingKey("last_modified");
            field.setIndexSearchingKey("last_modified");
            field.setCellDisplayType("default");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            field.setSearchCriterionType(SearchCriterionConfig.DATE);
            field.addConfiguratorType("datetimeoption");
            field.setDisplayOption("date_render_type", "date_time");
            field.setDisplayOption("mode", "past");
            field.setRuleType(ConditionType.DATE, "value");
            field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "LAST_MODIFIED"));
            field.setParameterFieldType("date");
            field.setRuleType(ConditionType.DATE, "value");
            field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "LAST_MODIFIED"));
            field.setMultiValueResult(false);
            field.setDataType(SearchFieldDataType.DATE);
            field.setSupportsViewList(true);
            field.setSupportsDesignPanel(true);
            field.setSupportsSorting(true);
            field.freeze();
            fieldsgroup.add(field);
            fieldsgroup.makePublic("listcascadingconfig.modifieddate", field.getFieldId());
        }
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        // Tags the provider with CASCADING_LIST_CONFIGS so callers can tell it apart from other
        // search providers.
        return SearchInformationTypeEnum.CASCADING_LIST_CONFIGS;
    }

    @Override
    public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
        // Builds two menus, one of type HEADER and one of type TABLE, each holding redirect or
        // custom action entries.
        List<ActionMenu> list = new ArrayList<ActionMenu>();
        ActionMenu headerActionMenu = new ActionMenu(ActionMenuType.HEADER, null);
        list.add(headerActionMenu);

        // The History entry redirects to history.jsp with type=listconfig and opens in a new tab,
        // because newtab is set to 1.
        ActionMenuEntry showHistoryAction = new ActionMenuEntry(null, "redirect");
        showHistoryAction.addActionConfig("menuitemlabeltag", "HISTORY");
        showHistoryAction.addActionConfig("menuitemactionpriority", "2");
        showHistoryAction.addActionConfig("url", "history.jsp?type=listconfig");
        showHistoryAction.addActionConfig("newtab", "1");
        headerActionMenu.add(showHistoryAction);


        ActionMenu tableActionMenu = new ActionMenu(ActionMenuType.TABLE, null);
        list.add(tableActionMenu);

        // The Create entry redirects to listcascadingedit.jsp with no id in the URL. It shows a
        // plus icon and has priority 2.
        ActionMenuEntry createAction = new ActionMenuEntry(null, "redirect");
        createAction.addActionConfig("menuitemlabeltag", "CONFIG_NEW_TAG");
        createAction.addActionConfig("menuitemiconname", "icon-WCR_Actions-Plus12");
        createAction.addActionConfig("menuitemactionpriority", "2");
        createAction.addActionConfig("url", "listcascadingedit.jsp");
        tableActionMenu.add(createAction);

        // Delete runs the custom action delete_cascading_config instead of a redirect. Because
        // selectionmin is 1, it needs at least one selected row. Its priority is 0, while the
        // other entries use 2.
        ActionMenuEntry deleteAction = new ActionMenuEntry(null, "delete_cascading_config");
        deleteAction.addActionConfig("menuitemlabeltag", "CONFIG_DELETE_TAG");
        deleteAction.addActionConfig("menuitemiconname", "icon-WCR_Trash12");
        deleteAction.addActionConfig("menuitemactionpriority", "0");
        deleteAction.addActionConfig("menuitemactionselectionmin", "1");
        tableActionMenu.add(deleteAction);

        return list;
    }

    @Override
    public String getExtraInfoFieldId() {
        // db_name is the field used for extra information. It is the same field that is displayed
        // first and sorted first by default.
        return "db_name";
    }

    @Override
    public boolean handlesPermissionChecksWhileSearching() {
        return false;
    }

}
