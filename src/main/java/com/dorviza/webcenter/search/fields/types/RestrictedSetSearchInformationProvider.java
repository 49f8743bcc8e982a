/*
 * Describes restricted sets for the search framework with a single searchable name column. init
 * fills the searcher settings with the table name and identifying characters, adds the shared
 * internal group and then a fixed-page group holding the name field, which is frozen and published
 * as restrictedset.name. The remaining overrides return constants: the information type, no action
 * menus, db_name for extra info and false for permission handling.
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

public class RestrictedSetSearchInformationProvider extends FixedPageSearchInformationProvider {

	public RestrictedSetSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
		super(typeID, basePageName, pageTitle);
	}

	@Override
	public void init(SearchConfigAPI configAPI) {
		// init reassigns configAPI, searcherConfigMap and fields on each call, so a second call
		// starts from new objects.
		this.configAPI = configAPI;
		this.searcherConfigMap = new HashMap<String, String>();
		{
			// Unlike the project status provider, only the table name and identifying characters
			// are set; no index IDs or default sorting field are given.
			searcherConfigMap.put("searcherprop_tablename", "Restricted_Sets");
			searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.RESTRICTEDSET.getIdentifyingChars());
		}
		this.fields = new SearchFields();
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(s -> {}, f -> {}));
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true);;
		fields.addGroup(fieldsgroup);
		{
			// The name field searches and sorts on RSetName as free text in DEFAULT mode, and its
			// smart names use the RESTRICTEDSET type whose identifying characters are set above.
			SearchField field = new SearchField("db_name");
			field.setSectionSpecificFieldId("db_name");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("RSetName");
			field.setIndexSearchingKey("RSetName");
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_RESTRICTEDSETNAME"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.RESTRICTEDSET);
	
			// All settings must be made before freeze, which runs before the field is added and
			// published.
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("restrictedset.name",field.getFieldId());
		}
	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.RESTRICTEDSETS;
	}

	@Override
	public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
		return Collections.emptyList();
	}
	
	@Override
	public String getExtraInfoFieldId() {
		// Extra info uses the db_name field built in init.
		return "db_name";
	}
	
	@Override
	public boolean handlesPermissionChecksWhileSearching() {
		// Returns false for permission handling during searching, a constant independent of any
		// setup.
		return false;
	}	
}
