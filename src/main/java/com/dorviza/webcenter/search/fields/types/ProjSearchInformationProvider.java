/*
 * Defines project search over a search index: the field catalogue, the default column setup, the
 * default facet and the table action menus. init records the config API and one searcher property,
 * then fills the field catalogue with shared internal, facet and drilldown groups, the project
 * criteria group, and attribute, role and five project-status groups. The project criteria group
 * comes from one static builder with two modes; the extended mode, reached through the public
 * makeExtendedProjectCriteriaGroup, changes field ids, section, Excel ordering, facets, sorting
 * and batch actions. getActionMenusForSetup turns a setup's layout options and editable display
 * columns into a single table action menu.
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
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntryPermission;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; configApi, searcherConfigMap and fields are inherited and are all
 * assigned in init. getActionMenusForSetup looks fields up through getFields() and
 * getDefaultSearch reads getTypeID(), both from the superclass.
 */
public class ProjSearchInformationProvider extends SearchInformationProviderOnSearchIndex {

    /**
     * Passes the type id, base page name id and title unchanged to the superclass and builds
     * nothing else, so the field catalogue stays unset until init runs.
     */
    public ProjSearchInformationProvider( String typeID, String basePageNameID, String title )
    {
        super( typeID, basePageNameID, title );
    }

    /**
     * Rebuilds this provider's state on each call: the config API reference, a fresh searcher
     * config map and a fresh SearchFields, so calling it again discards earlier entries instead of
     * merging. Groups are added in the order written here, with the project criteria group after
     * the three shared groups and before attributes, roles and the project-status groups.
     */
    @Override
    public void init( SearchConfigAPI configApi )
    {
        this.configApi = configApi;
        
        // Created new on each init call, so any searcher property set earlier is dropped.
        searcherConfigMap = new HashMap<String,String>();
        // This is the only searcher property set here. The value is passed through as an opaque
        // string under the key searcherprop_indexids.
        searcherConfigMap.put( "searcherprop_indexids", "00000_0000000001" );

        // Every group below is added to this new catalogue. getActionMenusForSetup later resolves
        // display-column field ids against the catalogue returned by getFields().
        fields = new SearchFields();
        // Both lambdas ignore their argument, so this provider adds nothing through the two
        // callbacks the shared internal group offers.
        fields.addGroup( CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup( ( realfield ) -> {}, ( afterRealField ) -> {} ) );
        fields.addGroup( CommonSearchFieldGroupUtil.makeFacetSearchFieldGroup() );
        // The three string arguments are passed to the shared drilldown builder as they are.
        fields.addGroup( CommonSearchFieldGroupUtil.makeDrilldownSearchFieldGroup( "projectID", "projectinfo", "proj" ) );
        // Builds the criteria group in normal (non-extended) mode. In that mode the builder never
        // reads its link-type argument, so the "project" passed here has no effect on the fields.
        fields.addGroup( makeProjectCriteriaGroup( "project" ) );
        // The boolean, the number 4, the config API, the "proj.attributes" string and the final
        // flag are passed to the attribute group unchanged.
        fields.addGroup( new AttributesSearchFieldGroup( false, 4, configApi, "proj.attributes", true ) );
        fields.addGroup( new RolesSearchFieldGroup( false, configApi, true ) );
        
        // The five project-status groups below all get the same arguments (false, the config API,
        // true) and are added in this order.
        fields.addGroup( new ProjectStatusDurationSearchFieldGroup( false, configApi, true ) );
        fields.addGroup( new ProjectStatusStartDateSearchFieldGroup( false, configApi, true ) );
        fields.addGroup( new ProjectStatusCompletedDateSearchFieldGroup( false, configApi, true ) );
        fields.addGroup( new ProjectStatusDueDateSearchFieldGroup( false, configApi, true ) );
        fields.addGroup( new ProjectStatusOverdueDurationSearchFieldGroup( false, configApi, true ) );
    }

    /**
     * Public entry point for the extended variant of the project criteria group. parentUidLinkType
     * is read in only one place: the data description of the extended name field (db_projects).
     * Every other field in that group is described under "project".
     */
    public static SearchFieldGroup makeExtendedProjectCriteriaGroup( String parentUidLinkType ) {
        return makeProjectCriteriaGroup( true, parentUidLinkType );
    }
    /**
     * Normal-mode shortcut used by init. Its argument is forwarded but not read when extended is
     * false.
     */
    private static SearchFieldGroup makeProjectCriteriaGroup( String parentUidLinkType ) {
        return makeProjectCriteriaGroup( false, parentUidLinkType );
    }
    /**
     * Builds a frozen set of project fields and returns them in one static group. The extended
     * flag picks between two variants. Normal mode puts fields in the NORMAL section, adds
     * thumbnail and keywords fields, facets and batch actions, and makes most fields sortable.
     * Extended mode puts them in the EXTENDED section, renames many fields with a db_project_
     * prefix, sets no facets or batch actions, and marks only the name field sortable. Each field
     * is configured, frozen, added, then published under a proj.* alias; the alias is the same in
     * both modes while the field id may differ.
     */
    private static SearchFieldGroup makeProjectCriteriaGroup( boolean extended, String parentUidLinkType )
    {
        // A single group instance is created per call, so the normal and extended variants never
        // share field objects.
        StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup( "PROJINFO", "FIELDGROUP_PROJINFO", true );
        // The gallery visibility and priority 3 are set on the group, not on individual fields.
        // Fields opt in separately through setFavoriteDashboardBlock.
        fieldsgroup.setVisibleInDashboardGallery( true );
        fieldsgroup.setDashboardGalleryPriority( 3 );
        
        // section and excelSection are read by every field built after the thumbnail and name
        // blocks; the thumbnail and the two name variants hard-code their section instead.
        SearchFieldSectionEnum section = extended ? SearchFieldSectionEnum.EXTENDED : SearchFieldSectionEnum.NORMAL;
        SearchFieldExcelSection excelSection = extended ? SearchFieldExcelSection.EXTENDED_DETAILS : SearchFieldExcelSection.BASIC_DETAILS;
        // Used as the first argument of every describe call in this method except the extended
        // name field, which uses parentUidLinkType.
        String dataDescriptionSection = "project";
        
        // The rest of the method branches on this negation of extended. For example,
        // makeExtendedProjectCriteriaGroup passes extended = true, so isprojsearch is false and
        // the thumbnail and keyword fields are skipped.
        boolean isprojsearch = !extended;
        
        int excelorder_name;
        int excelorder_description;
        int excelorder_customer;
        int excelorder_projmgr;
        int excelorder_moddate;
        int excelorder_createdate;
        int excelorder_duedate;
        int excelorder_status;
        int excelorder_characteristics;
        int excelorder_salesperson;
        int excelorder_projmgrlocation;
        // The first eleven columns get a different Excel order per mode. Name and description are
        // 1 and 2, and modification date is 5, in both modes. Customer moves from 3 in project
        // search to 7 in the extended export, and characteristics moves from 9 to 11.
        if (isprojsearch)
        {
            excelorder_name = 1;
            excelorder_description = 2;
            excelorder_customer = 3;
            excelorder_projmgr = 4;
            excelorder_moddate = 5;
            excelorder_createdate = 6;
            excelorder_duedate = 7;
            excelorder_status = 8;
            excelorder_characteristics = 9;
            excelorder_salesperson = 10;
            excelorder_projmgrlocation = 11;
        }
        else
        {
            excelorder_name = 1;
            excelorder_description = 2;
            excelorder_status = 3;
            excelorder_createdate = 4;
            excelorder_moddate = 5;
            excelorder_duedate = 6;
            excelorder_customer = 7;
            excelorder_salesperson = 8;
            excelorder_projmgr = 9;
            excelorder_projmgrlocation = 10;
            excelorder_characteristics = 11;
        }
        // Orders 12 to 20 are shared by both modes and go to parent projects, child projects,
        // attribute category, template, creator, start date, completed date, duration and time
        // left. The thumbnail, keyword, referenced-docs, deliverables, has-deliverables and
        // calendar fields get no Excel order in this method.
        int excelorder_parentprojects = 12;
        int excelorder_childprojects = 13;
        int excelorder_attributecategory = 14;
        int excelorder_projecttemplate = 15;
        int excelorder_projectcreator = 16;
        int excelorder_starteddate = 17;
        int excelorder_completeddate = 18;
        int excelorder_projectduration = 19;
        int excelorder_projectoverdueduration = 20;

        // The thumbnail column exists only in project search and is published as proj.thumbnail.
        if (isprojsearch)
        {
            SearchField field;
            field = new SearchField("thumbnail");
            // disableEverything() runs before the setters that follow, so the view-list and
            // favourite-dashboard flags set explicitly below come after it.
            field.disableEverything();
            field.setSectionSpecificFieldId( "thumbnail" );
            field.setSection( SearchFieldSectionEnum.NORMAL );
            field.setCellDisplayType("thumbnail");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
            // resultscolumnkey "projectinfo" is the same string init passes to the drilldown
            // group.
            field.setDisplayOption("resultscolumnkey", "projectinfo");
            field.setDisplayOption("zoomurl", "");
            field.setDisplayOption("zoomsize", "");
            field.setDisplayOption("linkto", "projdetails");
            field.setDisplayOption("thumbnailsize", "default");
            field.setDisplayOption("thumbnailpopout", "never" );
            field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildProjectThumbnailExample);
            field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", "SEARCHFIELD_PROJECTTHUMBNAIL" ) );
            // The thumbnail size configurator gets an extra "dashboard_only" argument; the popout
            // configurator on the next line is added with the type name alone.
            field.addConfiguratorType("thumbnailsize", "dashboard_only");
            field.addConfiguratorType("thumbnailpopout");
            field.setSupportsViewList( true );
            field.setFavoriteDashboardBlock(true);
            // This is the first instance of the pattern used for every field built here: set
            // everything, freeze(), add to the group, then makePublic with a proj.* alias pointing
            // at the field id.
            field.freeze();
            fieldsgroup.add(field);
            fieldsgroup.makePublic("proj.thumbnail", field.getFieldId());
        }

        // Both branches publish the name field as proj.name, but under different ids: db_name in
        // project search and db_projects in the extended group. Both use section-specific id
        // db_name and are sortable. Only the project-search variant is single-valued, marked as
        // the main result column and editable. The extended variant is multi-valued, links via
        // linkto_decidefolder and renders with the PROJECTS SDK type.
        if (isprojsearch)
        {
            SearchField field;
            
            //* NAME
            field = new SearchField("db_name");
            field.setSectionSpecificFieldId("db_name");
            field.setSection( SearchFieldSectionEnum.NORMAL );
            // The sorting key is built from the field id and the searching key from the
            // section-specific id. Here that gives db_name_sort and db_name; the extended variant
            // gets db_projects_sort but still searches on db_name.
            field.setIndexSortingKey( field.getFieldId() + "_sort" );
            field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
            field.setCellDisplayType("projects");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            field.setExcelDisplayOrder(excelSection, excelorder_name );
            field.addPreviewer("projnames");
            field.setSearchCriterionType(SearchCriterionConfig.TEXT( false, SearchQueryInterpretationModeEnum.DEFAULT, false ));
            field.setSupportsIdSmartNames( RFDataObjectTypeEnum.PROJECTS );
            field.setDisplayOption("ismainresultcolumn", "1");
            field.setDisplayOption("editCanClearValue", "0");
            // Edit limits are passed as strings. The name allows "333" while the description
            // further down allows "700".
            field.setDisplayOption("editMaxLength", "333");
            field.setParameterFieldType("text");
            field.setEditorForFacetPicking("text");
            field.setEditorForInlineEditing("text");
            field.setHandlerForInlineEditing("default");
            field.setRuleType(ConditionType.TEXT, "value");
            field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildProjectListExample );
            field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", "SEARCHFIELD_PROJECTNAME" ) );
            field.setMultiValueResult(false);
            field.setDataType(SearchFieldDataType.TEXT);
            field.setSupportsViewList(true);
            field.setSupportsBatchActions(false);
            field.setSupportsDesignPanel(true);
            field.setSupportsLabel( true );
            field.setSupportsSorting(true);
            field.setSupportsEditing(true);
            // Combined with setSupportsEditing(true) above, inline edits of the project name are
            // marked as limited to administrators or project managers.
            field.setOnlySupportsEditingByAdminOrPm(true);
            field.setFavoriteDashboardBlock(true);
            field.freeze();
            fieldsgroup.add(field);
            fieldsgroup.makePublic("proj.name", field.getFieldId());
        }
        else
        {
            // The extended name field uses a different field id than the normal one but keeps
            // section-specific id db_name, so its index searching key stays db_name.
            SearchField field;
            
            //* NAME
            field = new SearchField("db_projects");
            field.setSectionSpecificFieldId("db_name");
            field.setSection( SearchFieldSectionEnum.EXTENDED );
            field.setIndexSortingKey( field.getFieldId() + "_sort" );
            field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
            field.setCellDisplayType("projects");
            field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.PROJECTS);
            field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            field.setExcelDisplayOrder(excelSection, excelorder_name );
            field.addPreviewer("projnames");
            field.setSearchCriterionType(SearchCriterionConfig.TEXT( false, SearchQueryInterpretationModeEnum.DEFAULT, false ));
            field.setSupportsIdSmartNames( RFDataObjectTypeEnum.PROJECTS );
            field.setDisplayOption("linkto", "linkto_decidefolder");
            field.setDisplayOption("editCanClearValue", "0");
            field.setDisplayOption("editMaxLength", "333");
            field.setParameterFieldType("text");
            field.setEditorForFacetPicking("text");
            field.setEditorForInlineEditing("text");
            field.setHandlerForInlineEditing("default");
            field.setRuleType(ConditionType.TEXT, "value");
            // Unlike every other field in this method, this one is described under the caller's
            // parentUidLinkType and the literal "db_projects", not under "project" and its
            // section-specific id.
            field.getDataDescription().describe(parentUidLinkType, "db_projects", DisplayExampleUtils::buildProjectListExample);
            field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", "SEARCHFIELD_EXTPROJECTNAME" ) );
            field.setMultiValueResult(true);
            field.setDataType(SearchFieldDataType.TEXT);
            field.setSupportsViewList(true);
            field.setSupportsBatchActions(false);
            field.setSupportsDesignPanel(true);
            field.setSupportsLabel( true );
            field.setSupportsSorting(true);
            // Editing is switched off for the extended name even though the admin-or-PM flag is
            // still set on the next line.
            field.setSupportsEditing(false);
            field.setOnlySupportsEditingByAdminOrPm(true);
            field.setFavoriteDashboardBlock(true);
            field.freeze();
            fieldsgroup.add(field);
            fieldsgroup.makePublic("proj.name", field.getFieldId());
        }

        
        
        // Keywords exist only in project search. The field comes from the shared helper and is
        // added without any further setup here.
        if (isprojsearch)
        {
            //* KEYWORDS
            SearchField field;
            field = CommonSearchFieldGroupUtil.makeDefaultKeywordSearchField();
            fieldsgroup.add(field);
            fieldsgroup.makePublic("proj.keywords", field.getFieldId());
        }
        
        
        //* DESCRIPTION
        SearchField field;
        // This declaration's field variable is reused for every field from here to the end of the
        // method. The id depends on the mode: db_description for project search,
        // db_project_description for the extended group.
        field = new SearchField( isprojsearch ? "db_description" : "db_project_description" );
        field.setSectionSpecificFieldId("db_description");
        field.setSection( section );
        // With the extended id this yields sorting key db_project_description_sort and searching
        // key db_description, because the searching key follows the shared section-specific id.
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        field.setCellDisplayType( "default" );
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_description );
        field.setSearchCriterionType(SearchCriterionConfig.TEXT( true, SearchQueryInterpretationModeEnum.DEFAULT, false ));
        field.setDisplayOption("editMaxLength", "700");
        field.setParameterFieldType("text");
        field.setEditorForFacetPicking("text");
        // Facet picking edits the description as plain text, while inline editing uses a textarea.
        field.setEditorForInlineEditing("textarea");
        field.setHandlerForInlineEditing("default");
        field.setRuleType(ConditionType.TEXT, "value");
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDescriptionExample);
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTDESCRIPTION" : "SEARCHFIELD_EXTPROJECTDESCRIPTION" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        // Batch actions are enabled only in project search. The fieldId option stored here is
        // copied into the action entry's config by getActionMenusForSetup, and the ONLY_FOR_PM
        // permission becomes that entry's required permission.
        if (isprojsearch) {
            field.setSupportsBatchActions(true);
            field.setBatchActionConfigOption("fieldId", field.getFieldId());
            field.addBatchActionPermissionNeeded( ActionMenuEntryPermission.ONLY_FOR_PM );
        }
        field.addPreviewer("simplevalue");
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        // Sorting follows the mode, while editing stays enabled in both modes.
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(true);
        field.setOnlySupportsEditingByAdminOrPm(true);
        field.setFavoriteDashboardBlock(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.description", field.getFieldId());

        
        //* CUSTOMER
        field = new SearchField("db_customer");
        field.setSectionSpecificFieldId("db_customer");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        // The facet id is "facet_" plus the field id, so facet_db_customer. It is set only in
        // project search, as with every facet in this method.
        if (isprojsearch) { field.setFacetInfo( "facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.COMPANYLOCATION, SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION, false ); }
        field.setCellDisplayType("location");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.COMPANYLOCATION);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.COMPANYLOCATION);
        field.setExcelDisplayOrder(excelSection, excelorder_customer );
        field.setSearchCriterionType(SearchCriterionConfig.TEXT( true, SearchQueryInterpretationModeEnum.DEFAULT, false ));
        field.setParameterFieldType("text");
        field.setRuleType(ConditionType.TEXT, "value");
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCompanyLocationExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCUSTOMERLOCATION" : "SEARCHFIELD_EXTPROJECTCUSTOMERLOCATION" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.setFavoriteDashboardBlock(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.customer", field.getFieldId());

        
        //* PROJ MGR
        field = new SearchField("db_projMgr");
        field.setSectionSpecificFieldId("db_projMgr");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        // This overload also takes a second key, the searching key with an _id suffix
        // (db_projMgr_id). The facet values use the USER_OR_GROUP format, where the sales-person
        // and creator facets use USER.
        if (isprojsearch) { field.setFacetInfo( "facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP, false ); }
        field.setCellDisplayType("user");
        field.addPreviewer("user");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setExcelDisplayOrder(excelSection, excelorder_projmgr );
        field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP( SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS ));
        field.setParameterFieldType("userormeorgroup");
        field.setDisplayOption("show_icon", "0");
        field.setDisplayOption("editCanClearValue", "0");
        field.setRuleType(ConditionType.TEXT_USER, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTMANAGER" : "SEARCHFIELD_EXTPROJECTMANAGER" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        // Batch actions are switched off first and re-enabled only in project search, so the
        // extended variant ends up without them.
        field.setSupportsBatchActions(false);
        if (isprojsearch) {
            field.setSupportsBatchActions(true);
            field.setBatchActionConfigOption("fieldId", field.getFieldId());
            field.addBatchActionPermissionNeeded( ActionMenuEntryPermission.ONLY_FOR_PM );
        }
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(true);
        field.setOnlySupportsEditingByAdminOrPm(true);
        // Inline editing uses the dedicated "projectmanager" editor with the default handler.
        field.setEditorForInlineEditing("projectmanager");
        field.setHandlerForInlineEditing("default");
        field.setFavoriteDashboardBlock(true);
        // The USER instance config type, the "user" configurator and the avatar_and_name option
        // set up per-instance user rendering. The sales-person and creator fields repeat the same
        // four calls.
        field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
        field.addConfiguratorType("user");
        field.setDisplayOption("userrenderoption", "avatar_and_name");
        field.setDisplayOption("avatarsize", "default");
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.manager", field.getFieldId());

        
        //* DATE CREATED
        field = new SearchField( isprojsearch ? "db_createDate" : "db_project_createDate" );
        field.setSectionSpecificFieldId("db_createDate");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        // Date facets use the searching key itself as the facet id, here db_createDate, instead of
        // a facet_ prefix. DATETIME_PAST is the facet type.
        if (isprojsearch) { field.setFacetInfo( field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false ); }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_createdate );
        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType( "datetimeoption" );
        field.setDisplayOption( "date_render_type", "date" );
        field.setDisplayOption( "mode", "past" );
        field.setRuleType(ConditionType.DATE, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCREATEDDATE" : "SEARCHFIELD_EXTPROJECTCREATEDDATE" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.setFavoriteDashboardBlock(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.datecreated", field.getFieldId());

        
        //* START DATE
        field = new SearchField( isprojsearch ? "db_startDate" : "db_project_startedDate" );
        field.setSectionSpecificFieldId("db_startDate");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        // The facet type is DATETIME rather than DATETIME_PAST, although the display option "mode"
        // below is still "past".
        if (isprojsearch) { field.setFacetInfo( field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false ); }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_starteddate );
        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType( "datetimeoption" );
        field.setDisplayOption( "date_render_type", "date" );
        field.setDisplayOption( "mode", "past" );
        field.setRuleType(ConditionType.DATE, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTSTARTEDDATE" : "SEARCHFIELD_EXTPROJECTSTARTEDDATE" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        // Unlike the created and modified dates, start date is not marked as a favourite dashboard
        // block.
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.datestarted", field.getFieldId());

        
        //* DATE MODIFIED
        field = new SearchField( isprojsearch ? "db_modDate" : "db_project_modDate" );
        field.setSectionSpecificFieldId("db_modDate");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        if (isprojsearch) { field.setFacetInfo( field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false ); }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_moddate );
        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType( "datetimeoption" );
        field.setDisplayOption( "date_render_type", "date" );
        field.setDisplayOption( "mode", "past" );
        field.setRuleType(ConditionType.DATE, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTMODIFIEDDATE" : "SEARCHFIELD_EXTPROJECTMODIFIEDDATE" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.setFavoriteDashboardBlock(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.datemodified", field.getFieldId());

        
        //* DUE DATE
        field = new SearchField( isprojsearch ? "db_dueDate" : "db_project_dueDate" );
        field.setSectionSpecificFieldId("db_dueDate");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        if (isprojsearch) { field.setFacetInfo( field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false ); }
        field.setEditorForInlineEditing("date");
        field.setHandlerForInlineEditing("date");
        field.addPreviewer("date");
        field.setCellDisplayType("duedate");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_duedate );
        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        // Three configurator types are added, in this order: duedate, projectduedate and
        // datetimeoption.
        field.addConfiguratorType( "duedate" );
        field.addConfiguratorType( "projectduedate" );
        field.addConfiguratorType( "datetimeoption" );
        field.setDisplayOption( "date_render_type", "date" );
        field.setDisplayOption( "mode", "past_and_future" );
        field.setDisplayOption( "modify_mode", "future" );
        // supports_milestones is passed as the string "1", matching how the other boolean display
        // options in this method are written.
        field.setDisplayOption( "supports_milestones", "1" );
        field.setRuleType(ConditionType.DATE, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTDUEDATE" : "SEARCHFIELD_EXTPROJECTDUEDATE" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        // As with the manager field, batch support is cleared first and turned on only in project
        // search. The permission is ONLY_FOR_PM.
        if (isprojsearch) {
            field.setSupportsBatchActions(true);
            field.setBatchActionConfigOption("fieldId", field.getFieldId());
            field.addBatchActionPermissionNeeded( ActionMenuEntryPermission.ONLY_FOR_PM );
        }
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(true);
        field.setOnlySupportsEditingByAdminOrPm(true);
        field.setFavoriteDashboardBlock(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.datedue", field.getFieldId());

        
        //* DATE COMPL
        field = new SearchField( isprojsearch ? "db_completedDate" : "db_project_completedDate" );
        field.setSectionSpecificFieldId("db_completedDate");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        if (isprojsearch) { field.setFacetInfo( field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false ); }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_completeddate );
        field.setSearchCriterionType(SearchCriterionConfig.DATE);
        field.setParameterFieldType("date");
        field.addConfiguratorType( "datetimeoption" );
        field.setDisplayOption( "date_render_type", "date" );
        field.setDisplayOption( "mode", "past" );
        field.setRuleType(ConditionType.DATE, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCOMPLETEDDATE" : "SEARCHFIELD_EXTPROJECTCOMPLETEDDATE" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.DATE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.datecompleted", field.getFieldId());
        
        
        //* PROJ STATUS
        field = new SearchField("db_status");
        field.setSectionSpecificFieldId("db_status");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        if (isprojsearch) { field.setFacetInfo( "facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.PROJECT_STATUS, false ); }
        field.setCellDisplayType("projstatus");
        field.addPreviewer("projstatus");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.PROJECTSTATUS);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_status );
        // The query dropdown is configured with NEVER_USE_STARS, so status values are not given
        // the wildcard treatment used for the manager field.
        field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true, false));
        field.setParameterFieldType("xdropdown");
        field.setEditorForFacetPicking("xdropdown");
        field.setEditorForInlineEditing("xdropdown");
        // The "singleid" inline handler and the ENUM rule on "id" mean edits and conditional
        // formatting work on the status id rather than the display value.
        field.setHandlerForInlineEditing("singleid");
        field.setRuleType(ConditionType.ENUM, "id");
        field.addConfiguratorType( "projstatus" );
        field.getDropdownConfig().setDropdownValuesDatabaseReference( SearchFieldDatabaseReference.PROJECT_STATUS );
        // Options passed with the dynamic status list. additionalAttributes holds a JSON string
        // that maps color to the db_color column.
        Map<String,String> projStatusDropdownOptions = new HashMap<String,String>();
        projStatusDropdownOptions.put( "additionalAttributes", "{\"color\": \"db_color\"}" );
        // Four static entries scoped to FILTER come first, with ids ALL_ACTIVE, ALL_NONACTIVE,
        // ALL_COMPLETE and ALL_ARCHIVED. They are followed by dynamic entries from the projstatus
        // list, using db_name and the options map above.
        field.getDropdownConfig().addValuesGroup()
            .addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry( "JSP_Strings", "SHOWALLACTIVE" ), null, "ALL_ACTIVE" ), SearchFieldDropdownEntryScope.FILTER )
            .addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry( "JSP_Strings", "SHOWALLNONACTIVE" ), null, "ALL_NONACTIVE" ), SearchFieldDropdownEntryScope.FILTER )
            .addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry( "JSP_Strings", "SHOWALLCOMPLETED" ), null, "ALL_COMPLETE" ), SearchFieldDropdownEntryScope.FILTER )
            .addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry( "JSP_Strings", "SHOWALLARCHIVED" ), null, "ALL_ARCHIVED" ), SearchFieldDropdownEntryScope.FILTER )
            .setDropdownDynamicEntriesValuesListId( "projstatus", "db_name", null, projStatusDropdownOptions );
        // The three show_* options are set to "preference" rather than a fixed "0" or "1".
        field.setDisplayOption("show_status_icon", "preference");
        field.setDisplayOption("show_label", "preference");
        field.setDisplayOption("show_color_label", "preference");
        field.setDisplayOption("editCanClearValue", "0");
        field.setDisplayOption("style", "Auto");
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildProjStatusExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTSTATUS" : "SEARCHFIELD_EXTPROJECTSTATUS" ) );
        field.setMultiValueResult(false);
        // STATUS is the data type used only by this field in this method.
        field.setDataType(SearchFieldDataType.STATUS);
        field.setSupportsViewList(true);
        if (isprojsearch) {
            field.setSupportsBatchActions(true);
            field.setBatchActionConfigOption("fieldId", field.getFieldId());
            field.addBatchActionPermissionNeeded( ActionMenuEntryPermission.ONLY_FOR_PM );
        }
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(true);
        field.setOnlySupportsEditingByAdminOrPm(true);
        field.setFavoriteDashboardBlock(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.status", field.getFieldId());


        
        //* CHARACTERISTICS
        field = new SearchField(isprojsearch ? "db_char" : "db_project_characteristics");
        field.setSectionSpecificFieldId("db_char");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( "db_characteristic_ids" );
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_characteristics );
        field.setSearchCriterionType(SearchCriterionConfig.CHARACTERISTICS);
        field.setParameterFieldType("characteristics");
        field.setRuleType( ConditionType.TEXT, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCharacteristicsExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCHARACTERISTICS" : "SEARCHFIELD_EXTPROJECTCHARACTERISTICS" ) );
        field.setMultiValueResult(true);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.characteristics", field.getFieldId());

        
        //* SALES PERSON
        field = new SearchField("db_salesPerson");
        field.setSectionSpecificFieldId("db_salesPerson");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        // The facet reuses the two-key overload, with db_salesPerson_id as the second key and the
        // USER value format.
        if (isprojsearch) { field.setFacetInfo( "facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER, false ); }
        field.setCellDisplayType("user");
        field.addPreviewer("user");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setExcelDisplayOrder(excelSection, excelorder_salesperson );
        field.setSearchCriterionType(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
        field.setParameterFieldType("userorme");
        field.setEditorForInlineEditing("salesperson");
        field.setHandlerForInlineEditing("default");
        field.setDisplayOption("show_icon", "0");
        // only_user is "1" here and "0" on the project creator field, which is otherwise set up in
        // a similar way.
        field.setDisplayOption("only_user", "1");
        field.setRuleType(ConditionType.TEXT_USER, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTSALESPERSON" : "SEARCHFIELD_EXTPROJECTSALESPERSON" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        // There is no setSupportsBatchActions(false) before this block, unlike the manager and
        // due-date fields. The extended value is therefore whatever the field had before this
        // call.
        if (isprojsearch) {
            field.setSupportsBatchActions(true);
            field.setBatchActionConfigOption("fieldId", field.getFieldId());
            field.addBatchActionPermissionNeeded( ActionMenuEntryPermission.ONLY_FOR_PM );
        }
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(true);
        field.setOnlySupportsEditingByAdminOrPm(true);
        field.setFavoriteDashboardBlock(true);
        field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
        field.addConfiguratorType("user");
        field.setDisplayOption("userrenderoption", "avatar_and_name");
        field.setDisplayOption("avatarsize", "default");
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.salesperson", field.getFieldId());

        
        //* PROJECT CREATOR  
        field = new SearchField("db_projectCreator");
        field.setSectionSpecificFieldId("db_projectCreator");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        if (isprojsearch) { field.setFacetInfo( "facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER, false ); }
        field.setCellDisplayType("user");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setExcelDisplayOrder(excelSection, excelorder_projectcreator );
        field.setSearchCriterionType(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
        field.setParameterFieldType("userorme");
        field.setDisplayOption("show_icon", "0");
        field.setDisplayOption("only_user", "0");
        field.setRuleType(ConditionType.TEXT_USER, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCREATOR" : "SEARCHFIELD_EXTPROJECTCREATOR" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
        field.addConfiguratorType("user");
        field.setDisplayOption("userrenderoption", "avatar_and_name");
        field.setDisplayOption("avatarsize", "default");
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.projectcreator", field.getFieldId());
        
        
        //* PROJ MGR LOCATION
        field = new SearchField("db_projMgrLocation");
        field.setSectionSpecificFieldId("db_projMgrLocation");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        if (isprojsearch) { field.setFacetInfo( "facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.COMPANYLOCATION, SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION, false ); }
        field.setCellDisplayType("location");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.COMPANYLOCATION);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.COMPANYLOCATION);
        field.setExcelDisplayOrder(excelSection, excelorder_projmgrlocation );
        field.setSearchCriterionType(SearchCriterionConfig.TEXT( true, SearchQueryInterpretationModeEnum.DEFAULT, false )  );
        field.setParameterFieldType("location");
        // field_to_watch names db_projMgr, the manager field defined above.
        field.setDisplayOption("field_to_watch", "db_projMgr");
        field.setRuleType(ConditionType.TEXT, "value");
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCompanyLocationExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTMANAGERLOCATION" : "SEARCHFIELD_EXTPROJECTMANAGERLOCATION" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.manager.location", field.getFieldId());
        

        
        //* PROJECTTEMPLATE      
        field = new SearchField("db_projTemplate");
        field.setSectionSpecificFieldId("db_projTemplate");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        // The facet value format is CASE_SENSITIVE_PLAIN_VALUE, unlike the other string facets,
        // which use domain formats.
        if (isprojsearch) { field.setFacetInfo( "facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.CASE_SENSITIVE_PLAIN_VALUE, false ); }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_projecttemplate );
        field.addPreviewer("projnames");
        field.setSearchCriterionType(SearchCriterionConfig.TEXT( false, SearchQueryInterpretationModeEnum.DEFAULT, false ));
        field.setSupportsIdSmartNames( RFDataObjectTypeEnum.PROJECTS );
        field.setParameterFieldType("text");
        field.setEditorForFacetPicking("text");
        field.setRuleType( ConditionType.TEXT, "value" );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTemplateListExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTTEMPLATE" : "SEARCHFIELD_EXTPROJECTTEMPLATE" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.template", field.getFieldId());
        
        
        //* PARENT PROJECTS
        field = new SearchField("db_parentProjects");
        field.setSectionSpecificFieldId("db_parentProjects");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        field.setCellDisplayType("projects");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.PROJECTS);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.addPreviewer("projnames");
        field.setExcelDisplayOrder(excelSection, excelorder_parentprojects);
        field.setSearchCriterionType(SearchCriterionConfig.FIRSTORANY);
        field.setSupportsIdSmartNames( RFDataObjectTypeEnum.PROJECTS );
        field.setParameterFieldType("firstorany");
        field.setDisplayOption("linkto", "linkto_rootfolder");
        field.setDisplayOption("any_icon", "icon icon-WCR_Actions-Search-AllParents12");
        field.setDisplayOption("any_tooltip", "SEARCH_ANY_PARENT");
        field.setDisplayOption("first_icon", "icon icon-WCR_Actions-Search-DirectParent12");
        field.setDisplayOption("first_tooltip", "SEARCH_FIRST_PARENT");
        field.setDisplayOption("none_icon", "icon icon-WCR_Actions-Search-NoParent12");
        field.setDisplayOption("none_tooltip", "SEARCH_NO_PARENT");
        field.setRuleType( ConditionType.TEXT, "value");
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildProjectListExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTPARENTS" : "SEARCHFIELD_EXTPROJECTPARENTS" ) );
        field.setMultiValueResult(true);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.parentprojects", field.getFieldId());

        
        //* CHILD PROJECTS
        field = new SearchField( "db_childProjects" );
        field.setSectionSpecificFieldId("db_childProjects");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        field.setCellDisplayType("projects");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.PROJECTS);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_childprojects );
        field.addPreviewer("projnames");
        field.setSearchCriterionType(SearchCriterionConfig.FIRSTORANY);
        field.setSupportsIdSmartNames( RFDataObjectTypeEnum.PROJECTS );
        field.setParameterFieldType("firstorany");
        field.setDisplayOption("linkto", "linkto_rootfolder");
        field.setDisplayOption("any_icon", "icon icon-WCR_Actions-Search-AllChildren12");
        field.setDisplayOption("any_tooltip", "SEARCH_ANY_CHILD");
        field.setDisplayOption("first_icon", "icon icon-WCR_Actions-Search-DirectChild12");
        field.setDisplayOption("first_tooltip", "SEARCH_FIRST_CHILD");
        field.setDisplayOption("none_icon", "icon icon-WCR_Actions-Search-NoChild12");
        field.setDisplayOption("none_tooltip", "SEARCH_NO_CHILD");
        field.setRuleType( ConditionType.TEXT, "value");
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildProjectListExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCHILDREN" : "SEARCHFIELD_EXTPROJECTCHILDREN" ) );
        field.setMultiValueResult(true);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.childprojects", field.getFieldId());
        

        
        //* PROJECT DURATION
        field = new SearchField( isprojsearch ? "db_duration" : "db_project_duration" );
        field.setSectionSpecificFieldId("db_duration");
        field.setSection( section );
        field.setIndexSortingKey( "duration():" + field.getFieldId() );
        field.setIndexSearchingKey( "duration():" + field.getSectionSpecificFieldId() );
        if (isprojsearch) {
            field.setFacetInfo( "duration():" + field.getSectionSpecificFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false );
        }
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_DURATION" : "SEARCHFIELD_EXTPROJECTDURATION" ) );
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_projectduration );
        field.addConfiguratorType( "duration" );
        field.setDisplayOption( "duration_render_type", "fractionaldays" );
        field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
        field.setParameterFieldType("float");
        // Facet picking uses a float range editor, which goes with the DOUBLERANGE facet format
        // set above.
        field.setEditorForFacetPicking("range_float");
        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.FLOAT, "value");
        // The same DURATION_DAYS key is passed for all three unit arguments.
        field.setUnits( new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS") );
        field.setDataType(SearchFieldDataType.DURATION);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.duration", field.getFieldId());

        

        
        //* PROJ TIME LEFT
        field = new SearchField( isprojsearch ? "db_timeLeft" : "db_project_timeLeft" );
        field.setSectionSpecificFieldId("db_timeLeft");
        field.setSection( section );
        field.setIndexSortingKey( "invertedduration():db_duration_overdue" );
        field.setIndexSearchingKey( "invertedduration():db_duration_overdue" );
        if (isprojsearch) {
            field.setFacetInfo( "invertedduration():db_duration_overdue", SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false );
        }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        // It takes the overdue-duration Excel slot (20), the last of the shared orders.
        field.setExcelDisplayOrder(excelSection, excelorder_projectoverdueduration );
        field.addConfiguratorType( "duration" );
        field.setDisplayOption( "duration_render_type", "fractionaldays" );
        field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
        field.setParameterFieldType("float");
        field.setEditorForFacetPicking("range_float");
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_DURATION_TIMELEFT" : "SEARCHFIELD_EXTPROJECTDURATION_TIMELEFT" ) );
        field.setMultiValueResult(false);
        field.setRuleType(ConditionType.FLOAT, "value");
        field.setUnits( new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS") );
        field.setDataType(SearchFieldDataType.DURATION);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(isprojsearch);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.timeleft", field.getFieldId());

        
        
        //* ATTRIBUTE CATEGORY
        field = new SearchField( isprojsearch ? "db_attrcategory" : "db_extattrcategory" );
        field.setSectionSpecificFieldId("db_attrcategory");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        if (isprojsearch) { field.setFacetInfo( "facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.ATTRIBUTECAT, false ); }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setExcelDisplayOrder(excelSection, excelorder_attributecategory );
        // The query dropdown gets the flags (false, DEFAULT, false, true), unlike the (false,
        // NEVER_USE_STARS, true, false) used for status.
        field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, true));
        field.setParameterFieldType("xdropdown");
        field.setEditorForFacetPicking("xdropdown");
        field.setRuleType(ConditionType.ENUM, "id");
        // The filter dropdown works in ID mode with queries disabled. Values come from the attrcat
        // list with db_name and no options map, with no static entries.
        field.getDropdownConfig().setFilterDropdownMode( SearchFieldDropdownConfig.FilterDropdownMode.ID );
        field.getDropdownConfig().setSupportsQuery( false );
        field.getDropdownConfig().setDropdownValuesDatabaseReference( SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY );
        field.getDropdownConfig().addValuesGroup()
            .setDropdownDynamicEntriesValuesListId( "attrcat", "db_name", null, null );
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildAttributeCategoryExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTATTRCAT" : "SEARCHFIELD_EXTPROJECTATTRCAT" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.attributecategory", field.getFieldId());

        
        //* PROJ REF DOCS
        field = new SearchField( isprojsearch ? "db_referenceddocs" : "db_project_referenceddocs" );
        field.setSectionSpecificFieldId("db_referenceddocs");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        field.setCellDisplayType(null);
        field.setCellDisplayTypeSDK(null);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
        field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
        field.setSupportsIdSmartNames( RFDataObjectTypeEnum.DOCVERSIONS );
        field.setParameterFieldType("docref");
        field.setDisplayOption("showemptyoption", "0");
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTREFERENCEDDOCS" : "SEARCHFIELD_EXTPROJECTREFERENCEDDOCS" ) );
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(false);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.referenceddocs", field.getFieldId());

        
        //* DELIVERABLES
        field = new SearchField( "db_deliverables" );
        field.setSectionSpecificFieldId("db_deliverables");
        field.setSection( section );
        field.setIndexSortingKey( field.getFieldId() + "_sort" );
        field.setCellDisplayType("billofmaterials");
        field.setCellDisplayTypeSDK(null);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
        field.setSearchCriterionType(null);
        field.setParameterFieldType(null);
        field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildBillOfMaterialsExample );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTBOM" : "SEARCHFIELD_EXTPROJECTBOM" ) );
        field.setMultiValueResult(true);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.billofmaterials", field.getFieldId());

        
        
        //* HAS DELIVERABLES
        field = new SearchField( "db_has_deliverables" );
        field.setSectionSpecificFieldId("db_has_deliverables");
        field.setSection( section );
        field.setIndexSearchingKey( field.getSectionSpecificFieldId() );
        field.setCellDisplayType(null);
        field.setCellDisplayTypeSDK(null);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
        // This two-argument TEXT overload differs from the three-argument one used by the other
        // text fields.
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, false));
        field.setParameterFieldType("dropdown");
        field.getDropdownConfig().setFilterDropdownMode( SearchFieldDropdownConfig.FilterDropdownMode.ID );
        field.getDropdownConfig().setSupportsQuery( false );
        // Two static entries with no scope argument: the SHOWALL label, then
        // bomsearch.deliverables_only with the value "1".
        field.getDropdownConfig().addValuesGroup()
            .addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry( "JSP_Strings", "SHOWALL" ), null, "" ) )
            .addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry( "JSP_Strings", "bomsearch.deliverables_only" ), null, "1" ) );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTBOM" : "SEARCHFIELD_EXTPROJECTBOM" ) );
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(false);
        field.setSupportsBatchActions(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsLabel( true );
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.hasbillofmaterials", field.getFieldId());

        
        
        //* PROJ CALENDAR
        field = new SearchField( "db_projcalendar" );
        field.setSectionSpecificFieldId("db_projcalendar");
        field.setSection( section );
        field.setCellDisplayType("projcalendar");
        field.setCellDisplayTypeSDK(null);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
        field.addConfiguratorType( "projcalendar" );
        field.setDisplayOption( "style", "Calendar" );
        field.setDisplayOption( "applyForwardPlanning", "0" );
        field.setDisplayOption( "columnWidth", "700" );
        field.setDisplayOption( "labelType", "Name" );
        field.setColumnDisplayLabelEntry( LabelEntry.makeTranslatedStringLabelEntry( "SharedLabels", isprojsearch ? "SEARCHFIELD_PROJECTCALENDAR" : "SEARCHFIELD_EXTPROJECTCALENDAR" ) );
        field.setDataType(SearchFieldDataType.NONE);
        field.setSupportsViewList(true);
        field.setSupportsBatchActions(false);
        // The calendar is excluded from the design panel and labels, unlike every other field
        // built in this method except the thumbnail, whose flags come from disableEverything().
        field.setSupportsDesignPanel(false);
        field.setSupportsLabel( false );
        field.setSupportsSorting(false);
        field.setSupportsEditing(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("proj.calendar", field.getFieldId());

        
        
        
        // The returned group holds the fields in the order they were added.
        return fieldsgroup;
    }
    
    
    
    /**
     * Marks this provider as the one for project results.
     */
    @Override
    public SearchInformationTypeEnum getInformationType()
    {
        return SearchInformationTypeEnum.PROJECTS;
    }

    /**
     * Returns the id of the status field, whose facet is registered as facet_db_status in project
     * search.
     */
    @Override
    public String getDefaultSelectedFacetId() {
        return "db_status";
    }
    
    /**
     * Builds a new setup for this provider's type id each time. The project name column is always
     * shown and used for sorting. When isPublicSDKSearch is false, five more columns follow in
     * this order: description, status, modification date, due date and manager, six columns in
     * total. All ids are the project-search variants from the normal criteria group.
     */
    @Override
    public SearchSetupInformation getDefaultSearch( boolean isPublicSDKSearch ) {
        SearchSetupInformation setup = new SearchSetupInformation( getTypeID() );
        setup.addDisplayColumn("db_name");
        if (!isPublicSDKSearch) {
            setup.addDisplayColumn("db_description");
            setup.addDisplayColumn("db_status");
            setup.addDisplayColumn("db_modDate");
            setup.addDisplayColumn("db_dueDate");
            setup.addDisplayColumn("db_projMgr");
        }
        setup.addSorting("db_name");
        return setup;
        
    }
    /**
     * Keyword search setup is left entirely to the shared default.
     */
    @Override
    public void adaptAsKeywordSearch( SearchSetupInformation keywordsetup, String keywords ) {
        CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault( keywordsetup, keywords );
    }
    
    
    /**
     * Returns a list that holds exactly one TABLE menu, even when no option enables any entry.
     * Entries are added in a fixed order: delete, the two admin view-file actions, change
     * attribute category, manage members, per-column edit actions, start workflow, run JavaScript
     * and unlink child project. Each block checks one layout option.
     */
    @Override
    public List<ActionMenu> getActionMenusForSetup( SearchSetupInformation setup )
    {
        SearchLayoutOptions opts = setup.getLayoutOptions();
        List<ActionMenu> actionMenus = new ArrayList<ActionMenu>();
        
        //* TABLE ACTIONS
        ActionMenu tableActionMenu = new ActionMenu( ActionMenuType.TABLE, "PROJ_SEARCHRESULTS_LIST_ACTIONS" );
        actionMenus.add( tableActionMenu );
        
        // The delete entry requires ONLY_FOR_PM.
        if (
            opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_TABLEACTION_PROJ_DELETE )
        ) {
            ActionMenuEntry action = new ActionMenuEntry( "builtin:PROJ_SEARCHRESULTS_ACTION_DELETE", "delete" );
            action.addRequiredPermissions( ActionMenuEntryPermission.ONLY_FOR_PM );
            tableActionMenu.add( action );
        }
        // SHOW_TABLEACTION_ADMINACTIONS controls two separate entries, this one and regenerate
        // below. Both require ONLY_FOR_ADMIN, so turning the option off removes both.
        if (
            opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_TABLEACTION_ADMINACTIONS )
        ) {
            ActionMenuEntry action = new ActionMenuEntry( "builtin:PROJ_SEARCHRESULTS_ACTION_DELETEVIEW", "deleteviewfiles" );
            action.addRequiredPermissions( ActionMenuEntryPermission.ONLY_FOR_ADMIN );
            tableActionMenu.add( action );            
        }
        if (
            opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_TABLEACTION_ADMINACTIONS )
        ) {
            ActionMenuEntry action = new ActionMenuEntry( "builtin:PROJ_SEARCHRESULTS_ACTION_REGENVIEW", "deleteandregenerateviewfiles" );
            action.addRequiredPermissions( ActionMenuEntryPermission.ONLY_FOR_ADMIN );
            tableActionMenu.add( action );            
        }
        // This entry carries type=projects and operation=setAttributeCategory in its action config
        // and adds no required permission here.
        if (
            opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_CHANGEATTRCATEGORY )
        ) {
            ActionMenuEntry action = new ActionMenuEntry( "builtin:PROJ_SEARCHRESULTS_ACTION_CHANGEATTRCAT", "editaction" );
            action.addActionConfig( "type", "projects" );
            action.addActionConfig( "operation", "setAttributeCategory" );
            tableActionMenu.add( action );            
        }
        // It shares the "editaction" handler with the attribute-category entry, with operation
        // manageProjectMembers, and requires ONLY_FOR_PM.
        if (
            opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_CHANGEPROJECTMEMBERS )
        ) {
            ActionMenuEntry action = new ActionMenuEntry( "builtin:PROJ_SEARCHRESULTS_ACTION_MEMBERSPERMS", "editaction" );
            action.addActionConfig( "type", "projects" );
            action.addActionConfig( "operation", "manageProjectMembers" );
            action.addRequiredPermissions( ActionMenuEntryPermission.ONLY_FOR_PM );
            tableActionMenu.add( action );            
        }

        // One edit entry is added per display column that is editable and whose field supports
        // batch actions, in the order of the display columns. In the project criteria group those
        // fields are description, manager, due date, status and sales person, all in
        // project-search mode.
        if (
            opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_TABLEACTION_EDITITEMS )
        ) {
            for (SearchDisplayColumn displayColumn : setup.getDisplayColumns().getList()) {
                if (displayColumn.isEditable()) {
                    String fieldId = displayColumn.getFieldId();
                    // The lookup result is dereferenced right away, so every editable display
                    // column id must resolve to a field in this provider's catalogue.
                    SearchField field = getFields().findFieldInformationByFieldId( fieldId );
                    if (!field.getSupportsBatchActions()) { continue; }
                    
                    // Copies the field's batch config into a new map, so the displayNameI18n value
                    // added for role fields changes only this entry's config and not the frozen
                    // field's own map.
                    Map<String, String> config = new HashMap<String, String>(field.getBatchActionConfig());
            
                    String menuEntryKey = null;
                    List<LabelEntry> customLabel = null;
                    // The first five branches map fixed project-search field ids to built-in menu
                    // keys, and they keep the default label.
                    if (fieldId.equals( "db_description" )) {
                        menuEntryKey = "builtin:PROJ_SEARCHRESULTS_ACTION_SETPROJDESCRIPTION";
                    }
                    else if (fieldId.equals( "db_salesPerson" )) {
                        menuEntryKey = "builtin:PROJ_SEARCHRESULTS_ACTION_SALESPERSON";
                    }
                    else if (fieldId.equals( "db_dueDate" )) {
                        menuEntryKey = "builtin:PROJ_SEARCHRESULTS_ACTION_DUEDATE";
                    }
                    else if (fieldId.equals( "db_projMgr" )) {
                        menuEntryKey = "builtin:PROJ_SEARCHRESULTS_ACTION_PM";
                    }
                    else if (fieldId.equals( "db_status" )) {
                        menuEntryKey = "builtin:PROJ_SEARCHRESULTS_ACTION_STATUS";
                    }
                    else if (field.getExternalReferenceId( SearchFieldDatabaseReference.ATTRIBUTE ) != null && field.getSection() == SearchFieldSectionEnum.NORMAL) {
                        menuEntryKey = "builtin:PROJ_SEARCHRESULTS_ACTION_SETATTR";

                        LabelEntry[] customizedName = setup.getLabelItems().getCustomizedLabel( fieldId, null );
                        if (customizedName == null) {
                            customizedName = field.getColumnDisplayLabelEntries();
                        }
                        customLabel = new ArrayList<LabelEntry>();
                        customLabel.add( LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SACT_setAttribute" ) );
                        customLabel.add( LabelEntry.makeStaticStringLabelEntry( " (" ) );
                        customLabel.addAll( Arrays.asList( customizedName ) );
                        customLabel.add( LabelEntry.makeStaticStringLabelEntry( ")" ) );
                    }
                    else if (field.getExternalReferenceId( SearchFieldDatabaseReference.ROLE ) != null && field.getSection() == SearchFieldSectionEnum.NORMAL) {
                        menuEntryKey = "builtin:PROJ_SEARCHRESULTS_ACTION_SETROLE";

                        // needs rolename passed in config
                        String roleName = (String) field.getBatchActionConfig().get( "rolename" );

                        // Role labels look up the setup's customised label using the field id and
                        // the rolename from the batch config. Unlike the attribute branch, there
                        // is no fallback to the field's label here.
                        LabelEntry[] customizedName = setup.getLabelItems().getCustomizedLabel( fieldId, roleName );
                        customLabel = new ArrayList<LabelEntry>();
                        customLabel.add( LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ASSIGN_ROLE" ) );
                        customLabel.add( LabelEntry.makeStaticStringLabelEntry( " (" ) );
                        customLabel.addAll( Arrays.asList( customizedName ) );
                        customLabel.add( LabelEntry.makeStaticStringLabelEntry( ")" ) );
                        // The role's display name is encoded to a string and stored in the copied
                        // config under displayNameI18n.
                        config.put( "displayNameI18n", LabelEntryEncodingUtil.convertLabelEntriesToString( customizedName ) );
                    }
                    
                    // Every per-column entry uses the "editaction" handler. A custom label
                    // replaces the default only in the attribute and role branches.
                    ActionMenuEntry action = new ActionMenuEntry( menuEntryKey, "editaction" );
                    if (customLabel != null) {
                        action.setLabel( customLabel.toArray( new LabelEntry[customLabel.size()] ) );
                    }
                    action.setActionConfig( config );
                    // Required permissions are replaced by the field's own batch permissions, for
                    // example ONLY_FOR_PM for the five fields in this file.
                    action.setRequiredPermissions( field.getBatchActionPermissions() );
                    // The data tag ties the entry to the column, for example
                    // "columnvisible:db_status".
                    action.addRequiredDataTag( "columnvisible:" + fieldId );
                    
                    tableActionMenu.add( action );
                }
            }
        }

        // SHOW_CUSTOMACTIONS adds two entries. The workflow starter passes itemidname=projectid,
        // and the JavaScript entry that follows has no config.
        if (opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_CUSTOMACTIONS ) ) {
            ActionMenuEntry action = new ActionMenuEntry( "start_workflow", "custom_startworkflow" );
            action.addActionConfig( "itemidname", "projectid" );
            tableActionMenu.add( action );            
        }
        if (opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_CUSTOMACTIONS ) ) {
            ActionMenuEntry action = new ActionMenuEntry( "javascript", "custom_runjavascript_table" );
            tableActionMenu.add( action );            
        }

        // Unlinking child projects requires update rights in the project smart-name context rather
        // than a PM or admin role.
        if (opts.getBooleanOption( SearchLayoutOptions.Setting.SHOW_DELETECHILDPROJECTS ) ) {
            ActionMenuEntry action = new ActionMenuEntry( "builtin:PROJ_SEARCHRESULTS_DELETE_CHILD", "unlinkchildproject" );
            action.addRequiredPermissions( ActionMenuEntryPermission.SMARTNAMECONTEXT_PROJECT_WITH_UPDATERIGHTS );
            tableActionMenu.add( action );            
        }

        
        return actionMenus;
    }
    
    
    /**
     * Names the description field as the extra info shown with a result.
     */
    @Override
    public String getExtraInfoFieldId() { return "db_description"; }
    
    
    /**
     * Switches off four of the layout options that getActionMenusForSetup checks: delete, the
     * admin actions, per-column edit actions and custom actions. The attribute-category,
     * project-members and delete-child-project options are not changed.
     */
    @Override
    public void disableAllDefaultActions( SearchSetupInformation setup ) {
        setup.getLayoutOptions().setBooleanOption( SearchLayoutOptions.Setting.SHOW_TABLEACTION_PROJ_DELETE, false );
        setup.getLayoutOptions().setBooleanOption( SearchLayoutOptions.Setting.SHOW_TABLEACTION_ADMINACTIONS, false );
        setup.getLayoutOptions().setBooleanOption( SearchLayoutOptions.Setting.SHOW_TABLEACTION_EDITITEMS, false );
        setup.getLayoutOptions().setBooleanOption( SearchLayoutOptions.Setting.SHOW_CUSTOMACTIONS, false );
        
        // Adds an instance config for the db_actions field with opt_custom set to "0" and
        // opt_customtags set to an empty string, so the custom inline-action options are set off
        // alongside the table actions.
        BasicSearchInstanceConfig inlineActionConfig = new BasicSearchInstanceConfig( "db_actions" );
        ValueData inlineActions = inlineActionConfig.getValue();
        inlineActions.setValue( "opt_custom", "0" );
        inlineActions.setValue( "opt_customtags", "" );
        setup.getInstancedFieldConfiguration().addFieldInstanceConfiguration( inlineActionConfig );
    }


}
