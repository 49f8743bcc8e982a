/*
 * Describes the searchable fields, the default search and the type identity of group records for a
 * fixed search page. init stores the config API and fills the searcher config with the table name
 * and identifying characters. It then builds the field set from an internal group followed by a
 * static FIXEDPAGE group. Each field in that group is configured, frozen, added and then exposed
 * under a dotted public alias such as group.name. getDefaultSearch and getExtraInfoFieldId refer
 * to field ids created in init, so renaming a field there means updating them too.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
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
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSearchInformationProvider extends FixedPageSearchInformationProvider {

	/**
	 * Source name passed as the external filtering table of db_group_rights, joined ID to ID.
	 */
	public static final String RIGHTS_CTE = "groupRightsCTE";
	
	public GroupSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
		super(typeID, basePageName, pageTitle);
	}

	/**
	 * configAPI, searcherConfigMap and fields are each replaced with fresh objects, so calling
	 * init again rebuilds the whole configuration rather than adding duplicate fields.
	 */
	@Override
	public void init(SearchConfigAPI configAPI) {
		this.configAPI = configAPI;
		this.searcherConfigMap = new HashMap<>();
		this.searcherConfigMap.put("searcherprop_tablename", "Groups");
		// The identifying characters come from RFDataObjectTypeEnum.GROUPS, the same type the
		// db_name field uses for smart names.
		this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.GROUPS.getIdentifyingChars());
		
		this.fields = new SearchFields();
		
		// The internal group is built with two no-op callbacks, so no group-specific hooks are
		// registered on it.
		this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(apiFacet -> {}, srcEntry -> {}));
		
		// Every public field below goes into this single group, which is registered with fields
		// right after the internal group.
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		this.fields.addGroup(fieldsgroup);
		
		// public ---------------------------------
		
		SearchField field = new SearchField("db_name");
		// Group name: sorted and searched on the GroupName index key, rendered with the group cell
		// type and resolved as GROUPS smart names. This id is also the default column, the default
		// sort and the extra-info field.
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("GroupName");
		field.setIndexSearchingKey("GroupName");
		field.setCellDisplayType("group");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setParameterFieldType("text");
		field.addConfiguratorType("group");
		field.setRuleType(ConditionType.TEXT, "value");
		field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_GROUPNAME"));
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(true);
		field.setSupportsSorting(true);
		field.setSupportsIdSmartNames(RFDataObjectTypeEnum.GROUPS);
		// In every field block here, freeze comes after the last setter and before add, so any new
		// setting for a field belongs above its freeze call.
		field.freeze();
		fieldsgroup.add(field); 
		// The alias is bound through getFieldId, so it follows whatever id was given to the
		// SearchField constructor.
		fieldsgroup.makePublic("group.name", field.getFieldId());
		
		// Group-or-role type: indexed on IsRole and shown as a boolean cell, but filtered through
		// a dropdown in ID mode with three static entries.
		field = new SearchField("db_role_or_group");   
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("IsRole");
		field.setIndexSearchingKey("IsRole");
		field.setCellDisplayType("boolean");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setParameterFieldType("dropdown");
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		
		field.getDropdownConfig().setSupportsQuery(false);
		// Each entry passes null as its second argument. The third argument, group, role or both,
		// is the entry value; role is also the value that db_role_group_restriction puts in its
		// additionalFilters.
		field.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWGROUP")	,null	,"group"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWROLE"),null		,"role"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWROLEANDGROUP")	,null	,"both"));
		field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ROLE_OR_GROUP"));
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(true);
		field.setSupportsSorting(true);
		field.freeze();
		fieldsgroup.add(field); 
		fieldsgroup.makePublic("group.type", field.getFieldId());

		// Group member: one query is matched against UserName, FirstName and LastName. Two
		// external filterings are then added in order: Users keyed User_Id to ID, then
		// Users_In_Group keyed ID to Group_Id.
		field = new SearchField("db_group_member");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKeys(Arrays.asList("UserName", "FirstName", "LastName"));
		field.addExternalFiltering(new SearchFieldExternalFiltering("Users", "User_Id", "ID"));
		field.addExternalFiltering(new SearchFieldExternalFiltering("Users_In_Group", "ID", "Group_Id"));
		field.setCellDisplayType("group");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		// Uses the USERORME criterion together with the userorme parameter type rather than plain
		// text.
		field.setSearchCriterionType(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
		field.setParameterFieldType("userorme");
		field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONAUTHOR"));
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(true);
		field.setSupportsSorting(true);
		// Smart names resolve as USERS ids rather than GROUPS, because the searched values are
		// users.
		field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
		field.freeze();
		fieldsgroup.add(field); 
		fieldsgroup.makePublic("group.member", field.getFieldId());

		// Project membership: searched on ProjectName, filtered externally through Projects
		// (Project_Id to ID) and then Project_Group_Members (ID to Group_ID).
		field = new SearchField("db_group_proj_member");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey("ProjectName");
		field.addExternalFiltering(new SearchFieldExternalFiltering("Projects", "Project_Id", "ID"));
		field.addExternalFiltering(new SearchFieldExternalFiltering("Project_Group_Members", "ID", "Group_ID"));
		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setParameterFieldType("simplemultimodetext");
		// The display options define the multi-mode choices. defaultmode is default, and the modes
		// list holds an include entry and an exclude entry, each with two filter items. include
		// carries sql include twice; exclude carries include followed by exclude.
		field.setDisplayOption("defaultmode", "default");
		ValueData modeListGroup = field.getDisplayOptions().addNewItemToList("modes");
		modeListGroup.setValue("value", "include");
		modeListGroup.setValue("label", "SEARCH_GROUP_PROJECT_INCLUDE");
		ValueData modeFilterGroup = modeListGroup.addNewItemToList("filter");
		modeFilterGroup.setValue("sql", "include");
		modeFilterGroup = modeListGroup.addNewItemToList("filter");
		modeFilterGroup.setValue("sql", "include");
		modeListGroup = field.getDisplayOptions().addNewItemToList("modes");
		modeListGroup.setValue("value", "exclude");
		modeListGroup.setValue("label", "SEARCH_GROUP_PROJECT_EXCLUDE");
		modeFilterGroup = modeListGroup.addNewItemToList("filter");
		modeFilterGroup.setValue("sql", "include");
		modeFilterGroup = modeListGroup.addNewItemToList("filter");
		modeFilterGroup.setValue("sql", "exclude");
		field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_GROUP_PROJECT_MEMBER"));
		field.setParameterFieldType("text");
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.TEXT);
		// View list and sorting are switched off for this field while the design panel stays
		// enabled.
		field.setSupportsViewList(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsSorting(false);
		field.setSupportsIdSmartNames(RFDataObjectTypeEnum.PROJECTS);
		field.freeze();
		fieldsgroup.add(field); 
		fieldsgroup.makePublic("group.projectmember", field.getFieldId());
		
		// Role restriction: searched on GroupName. Its dropdown values come dynamically from the
		// db_name field of the group search type, with a ROLE database reference and NAME filter
		// mode. The public alias marks it as legacy.
		field = new SearchField("db_role_group_restriction");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey("GroupName");
		field.setCellDisplayType("group");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.getDropdownConfig().setSupportsQuery(false);
        Map<String, String> additionalRolesOnlyFilterMap = new HashMap<String, String>();
        // The filter is a JSON string keyed by field id. It targets db_role_or_group and that
        // field's role entry, so renaming either one breaks this filter.
        additionalRolesOnlyFilterMap.put("additionalFilters", "{\"db_role_or_group\": \"role\"}");
        field.getDropdownConfig().addValuesGroup().setDropdownDynamicEntriesValuesListId("group", "db_name", "db_name", additionalRolesOnlyFilterMap);
        field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.ROLE);
        field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);
		field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
		field.setParameterFieldType("text");
		field.addConfiguratorType("group");
		field.setRuleType(ConditionType.TEXT, "value");
		field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ROLERESTRICTION"));
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(true);
		field.freeze();
		fieldsgroup.add(field); 
		fieldsgroup.makePublic("group.rolerestrictionlegacy", field.getFieldId());
		
        // Group rights: no index key is set. The field filters through the RIGHTS_CTE source
        // joined ID to ID, with false as the fourth argument, and offers a static dropdown with
        // all and pm.
        field = new SearchField("db_group_rights");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.addExternalFiltering(new SearchFieldExternalFiltering(RIGHTS_CTE, "ID", "ID", false));
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, false));
        field.setParameterFieldType("dropdown");
        field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
        field.getDropdownConfig().setSupportsQuery(false);
        field.getDropdownConfig().addValuesGroup()
                .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ALL") ,null ,"all"))
                .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "PROJECT_MANAGER_GROUP")	,null	,"pm"));
        field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "GROUP_TYPE"));
        field.setParameterFieldType("text");
        field.setMultiValueResult(false);
        field.setDataType(SearchFieldDataType.TEXT);
        // Like the project-member field, this one is left out of the view list and sorting but
        // kept in the design panel.
        field.setSupportsViewList(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(false);
        field.freeze();
        fieldsgroup.add(field); 
        fieldsgroup.makePublic("group.rights", field.getFieldId());

		
	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.GROUP;
	}

	/**
	 * Collections.emptyList returns a shared immutable list, so no action menus are offered for
	 * any setup and callers cannot add to the result.
	 */
	@Override
	public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
		return Collections.emptyList();
	}

	/**
	 * db_name, the group name field, doubles as the extra-info field.
	 */
	@Override
	public String getExtraInfoFieldId() {
		return "db_name";
	}

	/**
	 * isPublicSDKSearch is not consulted, so every caller gets the same setup: one db_name column
	 * sorted by db_name, plus a dropdown text criterion on db_group_rights.
	 */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		SearchSetupInformation result = new SearchSetupInformation(this.getTypeID());
		result.addDisplayColumn("db_name");
		result.addSorting("db_name");
		TextSearchCriterion rightsCriterion = new TextSearchCriterion("db_group_rights");
		// The value all has to stay in step with the static dropdown entry defined for
		// db_group_rights in init.
		rightsCriterion.getValue().setValue("all", false);
		rightsCriterion.setDropDown(true);
		result.getCriteriaList().addCriterion(rightsCriterion);
		return result;
	}

}
