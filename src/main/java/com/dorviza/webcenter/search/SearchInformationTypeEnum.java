/*
 * Catalogues each kind of search the module supports. Each constant binds a results kind to its
 * export file name, setup and results pages, and the data node that marks its XML dump. It also
 * carries the display styles it allows, an optional default drilldown label and saved search, and
 * the data object types its results carry. Each constant passes those values to the single
 * constructor, which folds the id type and any extra types into one primary-type array. Callers
 * read the settings through getters, and findBestSearchInformationType goes the other way, mapping
 * a data object type back to the constant that lists it.
 */
package com.dorviza.webcenter.search;

import com.dorviza.webcenter.src.root.SavedSearch;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum SearchInformationTypeEnum {
	/**
	 * Only DOCUMENTS and PROJECTS offer all four display styles together with a default drilldown
	 * saved search. The document criteria match referenced documents against a brace-wrapped
	 * Document Version ID token. With DOCVERSIONS as id type and DOCUMENTS as an extra type, both
	 * map back here.
	 */
	DOCUMENTS("document_search_results", "docsearch.jsp", "docsearchresults.jsp", "doc_ver_search_result_list",
			new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST, SearchDisplayStyleEnum.GRID, SearchDisplayStyleEnum.CARD, SearchDisplayStyleEnum.FOCUS },
			"DRILLDOWN_DEFAULT_DOC",
			new SavedSearch("every_doc_type_search", "<search_criteria v=\"3\">"
					+ "<main_search_criteria>"
						+ "<smart_name_context value=\"1\"/>"
						+ "<column_display_criterion editable=\"0\" key=\"db_description\" sequence=\"2\" value=\"1\"/>"
						+ "<sorting_criterion key=\"db_name_sort\" number=\"1\" order=\"asc\"/>"
						+ "<docref_search_criterion key=\"db_referenceddocs\" mode=\"matches\" value=\"{Document Version ID}\"/>"
					+ "</main_search_criteria>" + "<saved_search_criteria/>" + "<extended_search_criteria>"
						+ "<column_display_criterion editable=\"0\" key=\"db_name\" sequence=\"3\" value=\"1\"/>"
					+ "</extended_search_criteria>"
					+ "<displayPreferences>"
						+ "<chkbox_ShowDrillDownColumn>1</chkbox_ShowDrillDownColumn>"
						+ "<chkbox_mergeDrilldown>1</chkbox_mergeDrilldown>"
					+ "</displayPreferences>"
					+ "</search_criteria>"), RFDataObjectTypeEnum.DOCVERSIONS, RFDataObjectTypeEnum.DOCUMENTS),
	/**
	 * The drilldown criteria filter on db_parentProjects with a text criterion in FIRST mode
	 * against a Project ID token. They show description, modification date, due date and project
	 * manager columns, sorted by name ascending.
	 */
	PROJECTS("project_search_results", "projsearch.jsp", "projsearchresults.jsp", "project_list",
			new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST, SearchDisplayStyleEnum.GRID,SearchDisplayStyleEnum.CARD,  SearchDisplayStyleEnum.FOCUS },
			"DRILLDOWN_DEFAULT_PROJ" ,
			new SavedSearch("project_search", "<search_criteria>"
					+ "<main_search_criteria>"
					+ "<smart_name_context value=\"1\"/>"
					+ "<column_display_criterion editable=\"0\" key=\"db_description\" sequence=\"2\" value=\"1\"/>"
					+ "<column_display_criterion editable=\"0\" key=\"db_modDate\" sequence=\"3\" value=\"1\"/>"
					+ "<column_display_criterion editable=\"0\" key=\"db_dueDate\" sequence=\"4\" value=\"1\"/>"
					+ "<column_display_criterion editable=\"0\" key=\"db_projMgr\" sequence=\"5\" value=\"1\"/>"
					+ "<sorting_criterion key=\"db_name_sort\" number=\"1\" order=\"asc\"/>"
					+ "<text_search_criterion modus=\"FIRST\" value=\"{Project ID}\" isDropdown=\"false\" key=\"db_parentProjects\"/>"
					+ "</main_search_criteria>"
					+ "<displayPreferences>"
					+ "<chkbox_ShowDrillDownColumn>1</chkbox_ShowDrillDownColumn>"
					+ "<chkbox_mergeDrilldown>1</chkbox_mergeDrilldown>"
					+ "</displayPreferences>"
					+ "</search_criteria>"), RFDataObjectTypeEnum.PROJECTS),

	/**
	 * Entries like this one pass null for pages, data node, drilldown label and saved search, and
	 * allow LIST only, so callers reading those getters must cope with null.
	 */
	PROJECTSTATUS("project_status_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.PROJECTSTATUS),
	USER("user_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null , null, RFDataObjectTypeEnum.USERS),
	GROUP("group_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.GROUPS),
	/**
	 * Tasks and the three approver types all resolve to this constant; it has setup and results
	 * pages but no drilldown defaults, and offers LIST and FOCUS only.
	 */
	TASKS_AND_APPROVALS("task_search_results", "wctasksearch.jsp", "wctasksearchresults.jsp", "wc_task_list",
			new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST, SearchDisplayStyleEnum.FOCUS }, null, null, RFDataObjectTypeEnum.TASKS,
			RFDataObjectTypeEnum.STAGEAPPROVER, RFDataObjectTypeEnum.FORCESTAGEAPPROVER, RFDataObjectTypeEnum.FORWARDEDAPPROVER), 
	TASKSSTATUS("task_status_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.TASKSTATUS),
	TASKTYPES("task_types_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.TASKTYPE),
	ATTRIBUTES("attribute_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.ATTRIBUTES),
	ATTRIBUTECATEGORIES("attribute_category_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.ATTRIBUTECATEGORY),
	DISCUSSIONTHREADS("discussionthread_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.DISCUSSIONTHREADS),
	/**
	 * Has setup and results pages but a null data node and no drilldown defaults.
	 */
	DOC_PAGE("document_page_search_results", "docspagesearch.jsp", "docspagesearchresults.jsp", null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.PAGECONTENT),
	RESTRICTEDSETS("restricted_sets_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.RESTRICTEDSET),
	RESTRICTEDSETVALUES("restricted_set_values_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.RESTRICTEDSETVALUES),
	LIST("list_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.LIST),
	LISTVALUE("listvalues_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.LISTVALUE),
	CASCADING_LIST_CONFIGS("cascading_list_configs_search_results", null, null, null, new SearchDisplayStyleEnum[] { SearchDisplayStyleEnum.LIST }, null, null, RFDataObjectTypeEnum.CASCADINGLISTCONFIG);

	/**
	 * Keeps the styles in the order the constant declared them, for callers that need a stable
	 * sequence; the set below holds the same styles for membership checks.
	 */
	private SearchDisplayStyleEnum[] supportedDisplayStylesInOrder;
	private Set<SearchDisplayStyleEnum> supportedDisplayStyles;
	private String defaultExcelFileName;

	private String mainSearchSetupPage;
	private String searchResultsPageName;
	private String searchDefaultDrilldownLabelKey;
	private SavedSearch defaultDrilldownSearch;

	// the data dump node returned by the SDK, by which we can recognize which
	// search we are looking at, based on the XML
	private String sdkXmlDumpDataNode;
	/**
	 * Type of the ids in the results; it is also element zero of primaryTypes.
	 */
	private RFDataObjectTypeEnum defaultResultIdType;
	private RFDataObjectTypeEnum[] primaryTypes;

	/**
	 * additionalPrimaryTypes may be empty, leaving primaryTypes with the id type alone.
	 */
	SearchInformationTypeEnum(String defaultExcelFileName, String mainSearchSetupPage, String searchResultsPageName, String sdkXmlDumpDataNode,
			SearchDisplayStyleEnum[] supportedDisplayStyles, String searchDefaultDrilldownLabelKey,
			SavedSearch defaultDrilldownSearch, RFDataObjectTypeEnum defaultIdType,
			RFDataObjectTypeEnum... additionalPrimaryTypes) {
		this.defaultExcelFileName = defaultExcelFileName;
		this.mainSearchSetupPage = mainSearchSetupPage;
		this.searchResultsPageName = searchResultsPageName;
		this.sdkXmlDumpDataNode = sdkXmlDumpDataNode;
		this.supportedDisplayStylesInOrder = supportedDisplayStyles;
		// The HashSet drops declaration order and any duplicates, which is why the array is kept
		// as well.
		this.supportedDisplayStyles = new HashSet<SearchDisplayStyleEnum>(Arrays.asList(supportedDisplayStyles));
		this.searchDefaultDrilldownLabelKey = searchDefaultDrilldownLabelKey;
		this.defaultDrilldownSearch = defaultDrilldownSearch;
		this.defaultResultIdType = defaultIdType;

		// The id type goes first, so the array always begins with it; for DOCUMENTS the result is
		// [DOCVERSIONS, DOCUMENTS], for PROJECTS just [PROJECTS].
		RFDataObjectTypeEnum[] primaryTypes = new RFDataObjectTypeEnum[additionalPrimaryTypes.length + 1];
		primaryTypes[0] = defaultIdType;
		for (int i = 0; i < additionalPrimaryTypes.length; i++) {
			primaryTypes[i + 1] = additionalPrimaryTypes[i];
		}
		this.primaryTypes = primaryTypes;
	}

	public Set<SearchDisplayStyleEnum> getSupportedDisplayStyles() {
		return supportedDisplayStyles;
	}

	public SearchDisplayStyleEnum[] getSupportedDisplayStylesInOrder() {
		return this.supportedDisplayStylesInOrder;
	}
	
	public String getDefaultExcelFileName() {
		return this.defaultExcelFileName;
	}
	
	public String getSearchResultsPageName() {
		return this.searchResultsPageName;
	}

	public String getMainSearchSetupPageName() {
		return this.mainSearchSetupPage;
	}

	public String getSearchDefaultDrilldownLabelKey() {
		return this.searchDefaultDrilldownLabelKey;
	}

	public SavedSearch getDefaultDrilldownSearch() {
		return this.defaultDrilldownSearch;
	}

	public String getSdkXmlDumpDataNode() {
		return this.sdkXmlDumpDataNode;
	}

	/**
	 * Returns LIST for every constant regardless of its supported styles; each constant's style
	 * array includes LIST, so the default is always among them.
	 */
	public SearchDisplayStyleEnum getDefaultDisplayStyle() {
		return SearchDisplayStyleEnum.LIST;
	}

	public RFDataObjectTypeEnum getDefaultResultIdType() {
		return this.defaultResultIdType;
	}

	public RFDataObjectTypeEnum[] getPrimaryTypes() {
		return this.primaryTypes;
	}

	/**
	 * Scans constants in declaration order and, within each, the primary types from index zero,
	 * returning the first constant that lists the type; for example STAGEAPPROVER yields
	 * TASKS_AND_APPROVALS. A type no constant lists, including null, yields null, so callers must
	 * check. No type is listed by two constants now, but if one were, the earlier constant would
	 * win.
	 */
	public static SearchInformationTypeEnum findBestSearchInformationType(RFDataObjectTypeEnum findDataObjectType) {
		for (SearchInformationTypeEnum type : SearchInformationTypeEnum.values()) {
			for (RFDataObjectTypeEnum dataObjectType : type.primaryTypes) {
				if (dataObjectType == findDataObjectType) {
					return type;
				}
			}
		}

		return null;
	}
}
