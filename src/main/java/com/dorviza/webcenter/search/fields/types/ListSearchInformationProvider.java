/*
 * Describes the searchable fields of list records for a fixed search page backed by the Wc_Lists
 * table. init replaces the config API, the searcher config and the field set. It then builds an
 * internal field group with no-op callbacks and a static FIXEDPAGE group holding two public
 * fields, list.name and list.columns. Unlike the group provider, it reports that it does not
 * handle permission checks while searching, and it keeps the inherited default search.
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

public class ListSearchInformationProvider extends FixedPageSearchInformationProvider {

	public ListSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
		super(typeID, basePageName, pageTitle);
	}


	/**
	 * Each call rebuilds configAPI, searcherConfigMap and fields from new objects, so calling it
	 * again does not duplicate fields.
	 */
	@Override
	public void init(SearchConfigAPI configAPI) {
		this.configAPI = configAPI;
		this.searcherConfigMap = new HashMap<>();
		this.searcherConfigMap.put("searcherprop_tablename", "Wc_Lists");
		this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.LIST.getIdentifyingChars());
		
		this.fields = new SearchFields();
		
		this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(apiFacet -> {}, srcEntry -> {}));
		
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);
		this.fields.addGroup(fieldsgroup);
		
		// public ---------------------------------
		
		SearchField field = new SearchField("db_name");
		// Apart from also setting a section-specific id equal to its own id, db_name mirrors the
		// group name field: it is searched and sorted on the Name index key and resolves LIST
		// smart names.
		field.setSectionSpecificFieldId("db_name");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("Name");
		field.setIndexSearchingKey("Name");
		field.setCellDisplayType("default");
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
		field.setSupportsSorting(true);
		field.setSupportsIdSmartNames(RFDataObjectTypeEnum.LIST);
		field.freeze();
		fieldsgroup.add(field); 
		fieldsgroup.makePublic("list.name", field.getFieldId());
		
		// This field gets only display settings: no section, index key, criterion type, parameter
		// type, label or data type is assigned here. It can appear in the view list but is
		// disabled for the design panel and sorting.
		field = new SearchField("db_list_columns");
		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setRuleType(ConditionType.TEXT, "value");
		field.setSupportsViewList(true);
		field.setSupportsDesignPanel(false);
		field.setSupportsSorting(false);
		field.freeze();
		fieldsgroup.add(field); 
		fieldsgroup.makePublic("list.columns", field.getFieldId());
	}


	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.LIST;
	}


	/**
	 * Shared immutable empty list, so no action menus are offered for any setup.
	 */
	@Override
	public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
		return Collections.emptyList();
	}


	/**
	 * db_name doubles as the extra-info field, as in the group provider.
	 */
	@Override
	public String getExtraInfoFieldId() {
		return "db_name";
	}

	/**
	 * Returns false, telling callers that this provider does not perform permission checks itself
	 * during searches.
	 */
	@Override
	public boolean handlesPermissionChecksWhileSearching() {
		return false;
	}
	
}
