/*
 * Defines the searchable columns for project statuses and the search shown by default for them.
 * init builds the searcher settings map and a SearchFields holding an internal group followed by
 * one fixed-page group of six fields: name, color, type, deleted, display order and a hidden
 * project filter. Each field is configured, frozen, added to the group and, except the hidden one,
 * published under a "projstatus." alias. getDefaultSearch, getExtraInfoFieldId and the default
 * sorting setting all refer to field IDs built here, so renaming db_name or db_displayorder has to
 * be mirrored in those places.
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
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjStatusSearchInformationProvider extends FixedPageSearchInformationProvider {

	/**
	 * Passes all three arguments to the fixed-page superclass unchanged; no fields exist until
	 * init is called.
	 */
	public ProjStatusSearchInformationProvider(String typeID, String basePageNameID, String title) {
		super(typeID, basePageNameID, title);
	}

	@Override
	public void init(SearchConfigAPI configApi) {
		// init reassigns configAPI, searcherConfigMap and fields on each call, so calling it again
		// builds new objects instead of adding to the old ones.
		this.configAPI = configApi;
		this.searcherConfigMap = new HashMap<String, String>();
		{
			searcherConfigMap.put("searcherprop_indexids", "00000_0000000001");
			searcherConfigMap.put("searcherprop_tablename", "Project_Statuses");
			// The identifying characters come from the PROJECTSTATUS data object type, the same
			// type used for the name field's smart names below.
			searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.PROJECTSTATUS.getIdentifyingChars());
			// The default sorting setting must name a field built below; db_displayorder also
			// matches the sorting added in getDefaultSearch.
			searcherConfigMap.put("searcherprop_defaultsortingfieldid", "db_displayorder"); //Default Sorting Field
		}
		this.fields = new SearchFields();
		// The internal group is added first, with both callbacks doing nothing; the fixed-page
		// group follows it.
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(s -> {}, f -> {}));
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE", "FIELDGROUP_FIXEDPAGE",true);
		fields.addGroup(fieldsgroup);
		{ //name
			SearchField field = new SearchField("db_name");
			field.setSectionSpecificFieldId("db_name");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("Status_Name");
			field.setIndexSearchingKey("Status_Name");
			// Translation searching is enabled with the PROJSTATUS key and the Translation_Tag
			// column, with the middle argument left null.
			field.enableTranslationSearching("PROJSTATUS",null,"Translation_Tag");
			field.setCellDisplayType("projstatus");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			// Of the three display options only the label is switched on; the status icon and the
			// color label are set to 0.
			field.setDisplayOption("show_status_icon", "0");
			field.setDisplayOption("show_label", "1");
			field.setDisplayOption("show_color_label", "0");
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.addConfiguratorType("projstatus");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_PROJECTSTATUSNAME"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.STATUS);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.PROJECTSTATUS);
	
			// freeze comes after every setter and before the field is added, so any further
			// setting for this field has to go above this call.
			field.freeze();
			fieldsgroup.add(field);		
			// The public alias projstatus.name resolves to the field ID db_name.
			fieldsgroup.makePublic("projstatus.name",field.getFieldId());
		}
		{ //color
			SearchField field = new SearchField("db_color");
			field.setSectionSpecificFieldId("db_color");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("Color_RGB");
			field.setIndexSearchingKey("Color_RGB");
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_PROJECTSTATUSCOLOR"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(false);
			field.setSupportsSorting(false);		
	
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("projstatus.color",field.getFieldId());
		}
		{ //type
			SearchField field = new SearchField("db_projstatus_type"); 
			field.setSectionSpecificFieldId("db_projstatus_type");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// The status type is read from the IsActiveFlag column and filtered through a query
			// dropdown instead of free text.
			field.setIndexSortingKey("IsActiveFlag");
			field.setIndexSearchingKey("IsActiveFlag");
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false,SearchQueryInterpretationModeEnum.DEFAULT, false, false));
			field.setParameterFieldType("xdropdown");
			// The dropdown filters by entry ID, and the next line turns off typed queries for it.
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);			
			SearchFieldDropdownConfig.DropdownValuesGroup group = field.getDropdownConfig().addValuesGroup();
			// Adds one static entry per statusTypesK entry, in that map's iteration order; the map
			// value is both the JSP_Strings translation key and the third entry argument, and the
			// short key is turned into a string by concatenation, so a key of 2 is passed as "2"
			// next to "db_value".
			for(Map.Entry<Short,String> entry : CustomProjectStatus.statusTypesK.entrySet()) {
				group.addDropdownStaticEntry(new SearchFieldDropdownEntry(
						LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", entry.getValue()), 
						null,
						entry.getValue(), "db_value", "" + entry.getKey())); 
			}
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_PROJECTSTATUSTYPE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);		
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("projstatus.type",field.getFieldId());
		}		
		{ //deleted
			SearchField field = new SearchField("db_deleted"); 
			field.setSectionSpecificFieldId("db_deleted");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("Deleted");
			field.setIndexSearchingKey("Deleted");
			field.setCellDisplayType("boolean");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
			// The criterion stays TEXT while the parameter is a plain dropdown holding the three
			// fixed choices added below.
			field.setParameterFieldType("dropdown");
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);					
			// The chained calls put the values nondeleted, deleted and both into one values group,
			// in that order.
			field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(
					new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWNONDELETED"),null,"nondeleted")
				).addDropdownStaticEntry(
					new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWDELETED"),null,"deleted")
				).addDropdownStaticEntry(
					new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWDELETEDBOTH"),null,"both")
				);			
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_DELETED"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(true);
			field.setSupportsSorting(true);		
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("projstatus.deleted",field.getFieldId());
		}	
		{ //displayorder
			// Unlike the fields above, no search criterion or parameter field type is set here;
			// the field is shown in view lists and sortable, matching its use as the default sort.
			SearchField field = new SearchField("db_displayorder"); 
			field.setSectionSpecificFieldId("db_displayorder");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("Display_Order");
			field.setIndexSearchingKey("Display_Order");
			field.setCellDisplayType("projectstatus");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_DISPLAYORDER"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsDesignPanel(false);
			field.setSupportsSorting(true);			
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("projstatus.displayorder",field.getFieldId());
		}
		{ //Hidden external field for filtering project statuses by project
			// This field gets no section-specific ID, no sorting key and no public alias, and view
			// list, design panel and sorting are all off, leaving it only as a carrier for the
			// project filter.
			SearchField field = new SearchField("db_projstatus_proj_id");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey("Project_Id");
			// External filtering is configured with Project_Statuses_List, ID and Status_Id, in
			// the argument order of SearchFieldExternalFiltering.
			field.addExternalFiltering(new SearchFieldExternalFiltering(
					"Project_Statuses_List", 
					"ID", 
					"Status_Id"
				)
			);
			// Uses NEVER_USE_STARS instead of the DEFAULT mode every other text criterion in this
			// group uses.
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.NEVER_USE_STARS, false));
			// A static English label is used here, while the other fields take translated
			// SharedLabels entries.
			field.setColumnDisplayLabelEntry(LabelEntry.makeStaticStringLabelEntry("Project ID"));
			field.setParameterFieldType("text");
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(false);
			field.setSupportsDesignPanel(false);
			field.setSupportsSorting(false);
			
			field.freeze();
			fieldsgroup.add(field);
		}
	}
	
	@Override
	public String getExtraInfoFieldId() {
		// Extra info is taken from the name field, the same column getDefaultSearch shows.
		return "db_name";
	}

	@Override
	public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup) {
		// No action menus are offered, whatever the setup passed in.
		return Collections.emptyList();
	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.PROJECTSTATUS;
	}

	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		// isPublicSDKSearch is not read, so SDK and normal searches get the same default: one name
		// column sorted by display order.
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		
		//Display Columns
		setup.addDisplayColumn("db_name");
		
		//Sortings
		setup.addSorting("db_displayorder");
				
		return setup;
	}
}
