/*
 * Defines the user search: which columns, filters and dropdowns can be picked for user records,
 * and the preset search that opens by default. In this class only init assigns configAPI,
 * searcherConfigMap and fields, so they hold nothing from here until it runs. init fills
 * searcherConfigMap with the table name and identifying characters, then builds a SearchFields
 * catalogue of two groups: an internal group with no extras and a static group holding every user
 * field. getDefaultSearch refers back to several of those fields by their string ids, and
 * getExtraInfoFieldId names one more. The remaining overrides return fixed values: the USER
 * information type and an empty action-menu list.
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

public class UserSearchInformationProvider extends FixedPageSearchInformationProvider {

	/**
	 * Table name for the db_user_rights external filtering. It is passed as the first argument of
	 * SearchFieldExternalFiltering, the same slot where other fields pass real table names such as
	 * Companies or Locations.
	 */
	public static final String USER_RIGHTS_CTE = "userRightsCTE";
	/**
	 * Table name for the db_user_proj_mgr external filtering, passed as the first constructor
	 * argument together with the columns ID and U_Id.
	 */
	public static final String USER_PM_CTE = "userPM";
	/**
	 * Table name for the second external filtering of db_user_proj_member, which pairs the columns
	 * ID and User_ID.
	 */
	public static final String PROJECT_MEMBER_CTE = "projectMemberCTE";
	/**
	 * Table name for the second external filtering of db_user_role_member, which pairs the columns
	 * ID and User_ID.
	 */
	public static final String ROLE_MEMBER_CTE = "roleMemberCTE";
	
	/**
	 * Passes the type id, base page name and page title unchanged to
	 * FixedPageSearchInformationProvider; this class adds no state of its own beyond what init
	 * assigns.
	 */
	public UserSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
		super(typeID, basePageName, pageTitle);
	}

	/**
	 * Builds all search configuration in one pass. Because searcherConfigMap and fields are
	 * replaced with new objects rather than appended to, calling init twice rebuilds everything
	 * and drops what the earlier call made.
	 */
	@Override
	public void init(SearchConfigAPI configAPI) {
		this.configAPI = configAPI;
		searcherConfigMap = new HashMap<>();
		// The searcher reads its table name from this map entry; the fields below use column names
		// such as UserName, Email and Active_Until.
		searcherConfigMap.put("searcherprop_tablename", "Users");
		
		// The identifying characters come from the USERS data-object type, the same type most text
		// fields below pass to setSupportsIdSmartNames.
		searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.USERS.getIdentifyingChars());
		
		this.fields = new SearchFields();
		
		// The two callbacks take inlineActions and focusLayout and leave both untouched, so the
		// internal group gets nothing extra from this provider.
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(
			
			(inlineActions) -> {
				
			},
			(focusLayout) -> {
				
			}
			
		));
		
		// Every field built below is added to this single group; none goes into the internal
		// group.
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		fields.addGroup(fieldsgroup);
		
		{
			// Each block that follows uses the same order: create the field, call its setters,
			// freeze it, add it to the group, then register its id under a dotted key such as
			// user.name. All setters sit above freeze, so new settings belong above that line too.
			// This one sorts and searches on the single UserName column.
			SearchField field = new SearchField("db_name");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("UserName");
			field.setIndexSearchingKey("UserName");
			field.setCellDisplayType("text");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USERNAME"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("user.name", field.getFieldId());
		}
		
		{
			// Same shape as the user name field, but both sorting and searching use the FirstName
			// column; it is registered as user.firstname.
			SearchField field = new SearchField("db_user_firstname");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("FirstName");
			field.setIndexSearchingKey("FirstName");
			field.setCellDisplayType("text");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_FIRSTNAME"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("user.firstname", field.getFieldId());
		}
		
		{
			// Sorts and searches on the LastName column and is registered as user.lastname.
			SearchField field = new SearchField("db_user_lastname");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("LastName");
			field.setIndexSearchingKey("LastName");
			field.setCellDisplayType("text");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_LASTNAME"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
			
			field.freeze();
			fieldsgroup.add(field);	
			fieldsgroup.makePublic("user.lastname", field.getFieldId());
		}
		
		{
			// Sorts and searches on the Email column and is registered as user.email.
			SearchField field = new SearchField("db_user_email");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("Email");
			field.setIndexSearchingKey("Email");
			field.setCellDisplayType("text");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USEREMAIL"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
			
			field.freeze();
			fieldsgroup.add(field);	
			fieldsgroup.makePublic("user.email", field.getFieldId());
		}
		
		{
			// Activity flag shown with the boolean cell type. Unlike the fields above, it sets a
			// searching key but no sorting key.
			SearchField field = new SearchField("db_active");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// The searching key is a SQL expression, not a column. A user with Active_Until NULL
			// gets 1; one whose Active_Until lies after the current timestamp gets 1; one whose
			// Active_Until has already passed gets 0.
			field.setIndexSearchingKey("CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
			field.setCellDisplayType("boolean");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			// Filtering uses a fixed dropdown with the values inactive, active and both, matched
			// in ID mode, with setSupportsQuery(false). getDefaultSearch picks the value both.
			field.setParameterFieldType("dropdown");
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);
			field.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWINACTIVE"), null, "inactive"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWACTIVE"), null, "active"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWACTIVEBOTH"), null, "both")
			);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_ACTIVE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);

			field.freeze();
			fieldsgroup.add(field);	
			fieldsgroup.makePublic("user.active", field.getFieldId());
		}
		
		{
			// Combined name field with the user render type for the table cell, the SDK and Excel.
			SearchField field = new SearchField("db_user_full");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// Sorting runs on LastName, then FirstName, then UserName: two users with the same
			// LastName are ordered by FirstName, and if that matches as well, by UserName.
			field.setIndexSortingKeys(Arrays.asList("LastName", "FirstName", "UserName"));
			// Searching also checks Email, which is not a sorting key, so a text query can match
			// on a user's address as well as on name parts.
			field.setIndexSearchingKeys(Arrays.asList("LastName", "FirstName", "UserName","Email"));
			field.setCellDisplayType("user");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_KEYWORDS"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
			
			field.freeze();
			fieldsgroup.add(field);	
			fieldsgroup.makePublic("user.fullname", field.getFieldId());
		}

		{
			// Company field. It searches on LegalName and CompanyName, columns that come from
			// related tables rather than from the Users table.
			SearchField field = new SearchField("db_user_company");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKeys(Arrays.asList("LegalName", "CompanyName"));
			// Two external filterings, on Companies and on Locations, each given as a table name
			// plus two column names. The location field below declares the same Locations
			// filtering.
			field.addExternalFiltering(new SearchFieldExternalFiltering("Companies", "Company_ID", "ID"));
			field.addExternalFiltering(new SearchFieldExternalFiltering("Locations", "Location_Id", "ID"));

			field.setCellDisplayType("text");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USERCOMPANY"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
			
			field.freeze();
			fieldsgroup.add(field);	
			fieldsgroup.makePublic("user.company", field.getFieldId());
		}
		
		{
			// Location field that searches only on LocationName, reached through one Locations
			// external filtering with the same columns as the company field.
			SearchField field = new SearchField("db_user_location");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKeys(Arrays.asList("LocationName"));
			field.addExternalFiltering(new SearchFieldExternalFiltering("Locations", "Location_Id", "ID"));

			field.setCellDisplayType("text");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USERLOCATION"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
			
			field.freeze();
			fieldsgroup.add(field);	
			fieldsgroup.makePublic("user.location", field.getFieldId());
		}

		{
			// Uses the same sorting and searching keys and the same user render type as
			// db_user_full, with a different column label; getDefaultSearch shows this field as
			// its only display column.
			SearchField field = new SearchField("db_user_full_company");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKeys(Arrays.asList("LastName", "FirstName", "UserName"));
			field.setIndexSearchingKeys(Arrays.asList("LastName", "FirstName", "UserName", "Email"));
			field.setCellDisplayType("user");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_KEYWORDS_WITH_COMPANY"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
			
			field.freeze();
			fieldsgroup.add(field);	
			fieldsgroup.makePublic("user.fullnamecompany", field.getFieldId());
		}

		{
			// Project membership filter. It searches on ProjectName through two external
			// filterings: the Projects table, then PROJECT_MEMBER_CTE with the columns ID and
			// User_ID.
			SearchField field = new SearchField("db_user_proj_member");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey("ProjectName");
			field.addExternalFiltering(new SearchFieldExternalFiltering("Projects", "Project_Id", "ID"));
			field.addExternalFiltering(new SearchFieldExternalFiltering(PROJECT_MEMBER_CTE, "ID", "User_ID"));
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

			// A simple multimode text criterion. The display options below give the picker a
			// default mode and a list of modes.
			field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("simplemultimodetext");
			field.setDisplayOption("defaultmode", "default");
			
			{
				// Each mode stores its value, a label key and one filter entry per external
				// filtering, in the same order: two filterings here, two filter entries. The
				// proj_mgr field keeps the same match with one filtering and one entry.
				ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
				mode.setValue("value", "include");
				mode.setValue("label", "SEARCH_USER_PROJECT_INCLUDE");
				{
					ValueData projectFilter = mode.addNewItemToList("filter");
					projectFilter.setValue("sql", "include");
				}
				{			
					ValueData memberFilter = mode.addNewItemToList("filter");
					memberFilter.setValue("sql", "include");
				}
			}
			{
				// The exclude mode keeps the first filter entry at include and sets only the
				// second one, for the member table, to exclude. The include mode above sets both
				// entries to include.
				ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
				mode.setValue("value", "exclude");
				mode.setValue("label", "SEARCH_USER_PROJECT_EXCLUDE");
				{
					ValueData projectFilter = mode.addNewItemToList("filter");
					projectFilter.setValue("sql", "include");
				}
				{			
					ValueData memberFilter = mode.addNewItemToList("filter");
					memberFilter.setValue("sql", "exclude");
				}
			}
			
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_PROJECT_MEMBER"));
			field.setParameterFieldType("text");
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			// Not offered as a view-list column and not sortable, but it can still be used in the
			// design panel.
			field.setSupportsViewList(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(false);
			// Uses the PROJECTS type rather than USERS, in line with the project names this field
			// searches.
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.PROJECTS);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("user.projectmember", field.getFieldId());
		}

		{
			// Role membership filter built like the project member field: it searches on GroupName
			// through the Groups table joined on Role_ID, then through ROLE_MEMBER_CTE.
			SearchField field = new SearchField("db_user_role_member");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey("GroupName");
			field.addExternalFiltering(new SearchFieldExternalFiltering("Groups", "Role_ID", "ID"));
			field.addExternalFiltering(new SearchFieldExternalFiltering(ROLE_MEMBER_CTE, "ID", "User_ID"));
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

			field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("simplemultimodetext");
			field.setDisplayOption("defaultmode", "default");
			
			{
				// Include mode with two filter entries, one per external filtering, both set to
				// include.
				ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
				mode.setValue("value", "include");
				mode.setValue("label", "SEARCH_USER_ROLE_INCLUDE");
				{
					ValueData projectFilter = mode.addNewItemToList("filter");
					projectFilter.setValue("sql", "include");
				}
				{			
					ValueData memberFilter = mode.addNewItemToList("filter");
					memberFilter.setValue("sql", "include");
				}
			}
			{
				// Exclude mode: the first filter stays at include and the second, for
				// ROLE_MEMBER_CTE, is set to exclude, the same split as the project member field.
				ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
				mode.setValue("value", "exclude");
				mode.setValue("label", "SEARCH_USER_ROLE_EXCLUDE");
				{
					ValueData projectFilter = mode.addNewItemToList("filter");
					projectFilter.setValue("sql", "include");
				}
				{			
					ValueData memberFilter = mode.addNewItemToList("filter");
					memberFilter.setValue("sql", "exclude");
				}
			}
			
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_ROLE_MEMBER"));
			field.setParameterFieldType("text");
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(false);
			// GROUPS type, matching the GroupName column it searches.
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.GROUPS);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("user.rolemember", field.getFieldId());
		}

		{
			// Project manager filter with a single external filtering on USER_PM_CTE (columns ID
			// and U_Id, plus a false fourth argument). Each mode therefore holds just one filter
			// entry.
			SearchField field = new SearchField("db_user_proj_mgr");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey("ProjectName");
			field.addExternalFiltering(new SearchFieldExternalFiltering(USER_PM_CTE, "ID", "U_Id", false));
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			
			field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("simplemultimodetext");
			field.setDisplayOption("defaultmode", "default");
			
			{
				ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
				mode.setValue("value", "include");
				mode.setValue("label", "SEARCH_USER_PROJECT_MANAGER_INCLUDE");
				{
					ValueData projectFilter = mode.addNewItemToList("filter");
					projectFilter.setValue("sql", "include");
				}
			}
			{
				// With only one filter entry, the exclude mode sets that entry itself to exclude,
				// unlike the two-filter fields where the first entry stays at include.
				ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
				mode.setValue("value", "exclude");
				mode.setValue("label", "SEARCH_USER_PROJECT_MANAGER_EXCLUDE");
				{
					ValueData projectFilter = mode.addNewItemToList("filter");
					projectFilter.setValue("sql", "exclude");
				}
			}
			
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_PROJECT_MANAGER"));
			field.setParameterFieldType("text");
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(false);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.PROJECTS);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("user.projectmanager", field.getFieldId());
		}

		{
			// Group membership filter. Its second external filtering uses the Users_In_Group table
			// and not one of the CTE constants, and it joins Groups on Group_Id instead of
			// Role_ID.
			SearchField field = new SearchField("db_user_group_member");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey("GroupName");
			field.addExternalFiltering(new SearchFieldExternalFiltering("Groups", "Group_Id", "ID"));
			field.addExternalFiltering(new SearchFieldExternalFiltering("Users_In_Group", "ID", "User_Id"));
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			
			field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			
			field.setParameterFieldType("simplemultimodetext");
			field.setDisplayOption("defaultmode", "default");
			
			{
				// Same two-mode layout as the role and project member fields: include sets both
				// filters to include, exclude sets only the second filter to exclude.
				ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
				mode.setValue("value", "include");
				mode.setValue("label", "SEARCH_USER_GROUP_INCLUDE");
				{
					ValueData projectFilter = mode.addNewItemToList("filter");
					projectFilter.setValue("sql", "include");
				}
				{			
					ValueData memberFilter = mode.addNewItemToList("filter");
					memberFilter.setValue("sql", "include");
				}
			}
			{
				ValueData mode = field.getDisplayOptions().addNewItemToList("modes");
				mode.setValue("value", "exclude");
				mode.setValue("label", "SEARCH_USER_GROUP_EXCLUDE");
				{
					ValueData projectFilter = mode.addNewItemToList("filter");
					projectFilter.setValue("sql", "include");
				}
				{			
					ValueData memberFilter = mode.addNewItemToList("filter");
					memberFilter.setValue("sql", "exclude");
				}
			}
			
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_GROUP_MEMBER"));
			field.setParameterFieldType("text");
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(false);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.GROUPS);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("user.groupmember", field.getFieldId());
		}
		
		{
			// Role restriction field, registered under user.rolerestrictionlegacy. It searches
			// GroupName and does not call setSupportsSorting, unlike most fields here.
			SearchField field = new SearchField("db_role_user_restriction");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey("GroupName");
			
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			
			field.getDropdownConfig().setSupportsQuery(false);
			// The extra filter is passed as a JSON string that sets db_role_or_group to role, so
			// the dynamic values list group offers only entries marked as roles.
			Map<String, String> rolesOnlyFilterDropdownOptions = new HashMap<>();
			rolesOnlyFilterDropdownOptions.put("additionalFilters", "{\"db_role_or_group\": \"role\"}");
			// Dropdown entries come from the values list group, with db_name given for both of the
			// column arguments, and not from static entries as in the other dropdown fields.
			field.getDropdownConfig().addValuesGroup()
				.setDropdownDynamicEntriesValuesListId("group", "db_name", "db_name", rolesOnlyFilterDropdownOptions);
			field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.ROLE);
			// NAME mode here, where the static dropdowns in this class use ID mode; this field
			// uses the two-argument TEXT criterion overload.
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
			
			field.setParameterFieldType("text");
			field.addConfiguratorType("user");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_ROLERESTRICTION"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("user.rolerestrictionlegacy", field.getFieldId());
		}
		
		{
			// Expand or collapse choice for project groups, offered as a fixed dropdown with the
			// values expand and collapse. It declares no index keys and no external filtering.
			SearchField field = new SearchField("db_expand_project_group");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setCellDisplayType("boolean");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("dropdown");
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);
			field.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","EXPAND"), null, "expand"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","COLLAPSE"), null, "collapse")
			);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_EXPAND_PROJECT_GROUPS"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);


			field.freeze();
			fieldsgroup.add(field);	
			fieldsgroup.makePublic("user.expandprojectgroups", field.getFieldId());
		}
		
		{
			// User rights filter. It has no index keys; its only link to data is the external
			// filtering on USER_RIGHTS_CTE, joining ID to ID with a false fourth argument.
			SearchField field = new SearchField("db_user_rights");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.addExternalFiltering(new SearchFieldExternalFiltering(USER_RIGHTS_CTE, "ID", "ID", false));
			
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, false));
			field.setParameterFieldType("dropdown");
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);
			// The static values all, pm and unregistered are matched in ID mode; getDefaultSearch
			// preselects all.
			field.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ALL"), null, "all"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","PROJECT_MANAGER"), null, "pm"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","UNREGISTERED"), null, "unregistered")
			);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_RIGHTS"));
			
			field.setParameterFieldType("text");
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("user.rights", field.getFieldId());
		}
		
	}
	
	
	
	
	
	
	
	/**
	 * Tells callers that this provider serves the USER search type.
	 */
	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.USER;
	}

	/**
	 * No action menus for any setup. Collections.emptyList returns an immutable list, so callers
	 * cannot add entries to it.
	 */
	@Override
	public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
		return Collections.emptyList();
	}

	
	/**
	 * Builds the preset search from string field ids that must match ids declared in init;
	 * renaming a field there means changing the matching string here too.
	 */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		
		// Only one display column: the combined name-and-company field.
		setup.addDisplayColumn("db_user_full_company");
		
		// Sorts by db_user_full, so rows come out ordered by LastName, then FirstName, then
		// UserName.
		setup.addSorting("db_user_full");
		
		{
			// Preselects the all entry of the rights dropdown and marks the criterion as a
			// dropdown.
			TextSearchCriterion userTypeCriteria = new TextSearchCriterion("db_user_rights");
			userTypeCriteria.getValue().setValue("all", false);
			userTypeCriteria.setDropDown(true);
			setup.getCriteriaList().addCriterion(userTypeCriteria);
		}
		
		{
			// Preselects both in the activity dropdown, so the default search does not filter on
			// activity.
			TextSearchCriterion userActiveCriteria = new TextSearchCriterion("db_active");
			userActiveCriteria.getValue().setValue("both", false);
			userActiveCriteria.setDropDown(true);
			setup.getCriteriaList().addCriterion(userActiveCriteria);
		}
		
		
		return setup;
	}
	

	/**
	 * Points to the UserName-based db_name field as the extra-info field.
	 */
	@Override
	public String getExtraInfoFieldId() {
		return "db_name";
	}
	
	
	
}
