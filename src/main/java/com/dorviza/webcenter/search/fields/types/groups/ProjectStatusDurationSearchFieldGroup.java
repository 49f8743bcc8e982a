/*
 * Builds, on demand, one search field per custom project status, showing a duration in days for
 * that status. makeSearchField looks the status up through the shared api and returns null when
 * the id is unknown. Otherwise it configures a field whose ids join the inherited prefixes with
 * the status id, and whose index, sort and facet keys all wrap the field id in duration():. The
 * inherited section, Excel section and data description section shape the field, and the extended
 * flag given to the constructor also turns sorting off. Each field is frozen before it is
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
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

public class ProjectStatusDurationSearchFieldGroup extends AbstractProjectStatusSearchFieldGroup {
	
	private static final long serialVersionUID = 1L;

	public ProjectStatusDurationSearchFieldGroup(boolean extended,
			SearchConfigAPI api, boolean visible) {
		super("DURATION_PROJSTATUS", "db_duration_projstatus_", "duration", extended, api, visible);
		this.dashboardBlockLabel = "FIELDGROUP_DURATION_PROJSTATUS";
	}

	@Override
	protected SearchField makeSearchField(String statusId) {
		// An unknown status stops here, so callers get null rather than a half-built field for an
		// id that no longer resolves.
		CustomProjectStatus status = api.getProjectStatus(statusId);
		if (status == null) {
			return null;
		}
		
		SearchField field = new SearchField(prefix + statusId);
		field.setSectionSpecificFieldId(localfieldprefix + statusId);
		field.setSection(section);
		
		// For a status id S the key reads duration(): followed by the inherited prefix and S, so
		// sorting, searching and facets all read the same wrapped value.
		field.setIndexSortingKey("duration():" + field.getFieldId());
		field.setIndexSearchingKey("duration():" + field.getFieldId());
		// Facets are set up only for the normal section, so a field built in any other section has
		// no facet info.
		if (section == SearchFieldSectionEnum.NORMAL) {
			field.setFacetInfo("duration():" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE,
					false);
		}
		field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setExcelDisplayOrder(excelSection, 0);
		field.addConfiguratorType("duration");
		field.setDisplayOption("duration_render_type", "fractionaldays");
		field.setFieldTag(SearchFieldGroupTag.DURATION_PROJSTATUS);
		field.setParameterFieldType("float");
		field.setEditorForFacetPicking("range_float");
		field.setRuleType(ConditionType.FLOAT, "value");
		field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
		field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
		// The column header is built from three parts: the status label from its translation tag
		// or its stored name, a single space, and the shared duration suffix.
		field.setColumnDisplayLabelEntries(new LabelEntry[] {LabelEntry.makeOptionallyTranslatedStringLabelEntry("JSP_Strings", status.getTranslationTag(), status.getStatusName()),
		          LabelEntry.makeStaticStringLabelEntry(" "), LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DURATION")});
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.DURATION);

		field.setSupportsViewList(true);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		// Sorting is offered only when the group was built without the extended flag.
		field.setSupportsSorting(!extended);
		field.setSupportsEditing(false);
		// Ties the field to the status id as an external PROJECT_STATUS dependency.
		field.addExternalDependencyId(SearchFieldDatabaseReference.PROJECT_STATUS, statusId);
		// Every setter call comes before freeze, which ends the configuration of the field.
		field.freeze();
		return field;
	}

	@Override
	public String getGroupTranslationKey() {
		return "FIELDGROUP_DURATION_PROJSTATUS";
	}
}
