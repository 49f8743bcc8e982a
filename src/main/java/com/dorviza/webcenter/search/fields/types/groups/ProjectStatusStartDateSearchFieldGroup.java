/*
 * Builds, on demand, one date search field per custom project status, labelled with the status
 * name and the shared started-date label. Unlike the duration groups, it indexes under plain ids
 * rather than wrapped keys. Sorting uses the global field id, while searching and facets use the
 * section-specific id. The status comes from the shared api, and an unknown id yields null. The
 * extended flag from the constructor turns sorting off, and the field is frozen before it is
 * returned.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

public class ProjectStatusStartDateSearchFieldGroup extends AbstractProjectStatusSearchFieldGroup {
	
	private static final long serialVersionUID = 1L;

	public ProjectStatusStartDateSearchFieldGroup(boolean extended, SearchConfigAPI api, boolean visible) {
		super("STARTDATE_PROJSTATUS", "db_startDate_projstatus_", "datestarted", extended, api, visible);
		this.dashboardBlockLabel = "FIELDGROUP_STARTDATE_PROJSTATUS";
	}

	@Override
	protected SearchField makeSearchField(String statusId) {
		// A null status ends the build, so callers get null for unknown status ids.
		CustomProjectStatus status = api.getProjectStatus(statusId);
		if (status == null) {
			return null;
		}
		
		SearchField field = new SearchField(prefix + statusId);
		field.setSectionSpecificFieldId(localfieldprefix + statusId);
		field.setSection(section);
		
		// Sorting and searching use different keys: the global field id (inherited prefix plus
		// status id) for sorting, and the section-specific id for searching.
		field.setIndexSortingKey(field.getFieldId());
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		// The facet reads getIndexSearchingKey, so the searching key must be set first; otherwise
		// the facet would be built from an unset key.
		if (section == SearchFieldSectionEnum.NORMAL) {
			field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE,
					false);
		}
		field.setSearchCriterionType(SearchCriterionConfig.DATE);
		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setExcelDisplayOrder(excelSection, 0);
		field.setFieldTag(SearchFieldGroupTag.STARTDATE_PROJSTATUS);
		field.setParameterFieldType("date");
		// The datetimeoption configurator pairs with the display options below, which render a
		// plain date in past mode.
		field.addConfiguratorType("datetimeoption");
		field.setDisplayOption("date_render_type", "date");
		field.setDisplayOption("mode", "past");
		field.setRuleType(ConditionType.DATE, "value");
		// The data description uses a date example, in line with the DATE criterion and data type.
		field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
		field.setColumnDisplayLabelEntries(new LabelEntry[] {LabelEntry.makeOptionallyTranslatedStringLabelEntry("JSP_Strings", status.getTranslationTag(), status.getStatusName()),
				LabelEntry.makeStaticStringLabelEntry(" "), LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_STARTEDDATE")});
		field.setMultiValueResult(false); 
		field.setDataType(SearchFieldDataType.DATE);

		field.setSupportsViewList(true);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		// Sorting is offered only for the non-extended variant.
		field.setSupportsSorting(!extended);
		field.setSupportsEditing(false);
		// Links the field to its status through a PROJECT_STATUS dependency.
		field.addExternalDependencyId(SearchFieldDatabaseReference.PROJECT_STATUS, statusId);
		field.freeze();
		return field;
	}

	@Override
	public String getGroupTranslationKey() {
		return "FIELDGROUP_STARTDATE_PROJSTATUS";
	}
}
