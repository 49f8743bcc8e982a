/*
 * Builds, on demand, one search field per custom project status, showing a duration in days under
 * the shared time-left label. It follows the same steps as the plain duration group. The
 * difference is that its index, sort and facet keys do not use the field's own id. They point at a
 * fixed overdue-duration name for the status, wrapped in invertedduration():. The status is
 * fetched through the shared api, an unknown id yields null, and the extended flag from the
 * constructor turns sorting off. The finished field is frozen before it is returned.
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

public class ProjectStatusOverdueDurationSearchFieldGroup extends AbstractProjectStatusSearchFieldGroup {
	
	private static final long serialVersionUID = 1L;

	public ProjectStatusOverdueDurationSearchFieldGroup(boolean extended, SearchConfigAPI api, boolean visible) {
		super("DURATION_TIMELEFT_PROJSTATUS", "db_timeLeft_projstatus_", "timeleft", extended, api, visible);
		this.dashboardBlockLabel = "FIELDGROUP_DURATION_TIMELEFT_PROJSTATUS";
	}

	@Override
	protected SearchField makeSearchField(String statusId) {
		// Returns null for an unknown status id, so no field is produced for it.
		CustomProjectStatus status = api.getProjectStatus(statusId);
		if (status == null) {
			return null;
		}

		SearchField field = new SearchField(prefix + statusId);
		field.setSectionSpecificFieldId(localfieldprefix + statusId);
		field.setSection(section);

		// The key ignores the inherited prefix. For status id S it is always
		// invertedduration():db_duration_overdue_projstatus_S, so changing this group's prefix
		// leaves the index key unchanged.
		String fiedIDSearch = "invertedduration():db_duration_overdue_projstatus_" + statusId;
		
		field.setIndexSortingKey(fiedIDSearch);
		field.setIndexSearchingKey(fiedIDSearch);
		// Only a normal-section field gets facet info; it reads the same inverted key as sorting
		// and searching.
		if (section == SearchFieldSectionEnum.NORMAL) {
			field.setFacetInfo(fiedIDSearch, SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE,
					false);
		}
		field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
		field.setCellDisplayType("default");
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setExcelDisplayOrder(excelSection, 0);
		field.addConfiguratorType("duration");
		// Values are shown as fractional days, matching the DURATION_DAYS units set below.
		field.setDisplayOption("duration_render_type", "fractionaldays");
		field.setFieldTag(SearchFieldGroupTag.DURATION_TIMELEFT_PROJSTATUS);
		field.setParameterFieldType("float");
		field.setEditorForFacetPicking("range_float");
		field.setRuleType(ConditionType.FLOAT, "value");
		field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
		field.getDataDescription().describe(dataDescriptionSection, field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
		// The header is the status label from its translation tag or stored name, a space, then
		// the shared time-left suffix.
		field.setColumnDisplayLabelEntries(new LabelEntry[] {LabelEntry.makeOptionallyTranslatedStringLabelEntry("JSP_Strings", status.getTranslationTag(), status.getStatusName()),
				LabelEntry.makeStaticStringLabelEntry(" "), LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DURATION_TIMELEFT")});
		field.setMultiValueResult(false); 
		field.setDataType(SearchFieldDataType.DURATION);

		field.setSupportsViewList(true);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		// Sorting is available only when the group was not built with the extended flag.
		field.setSupportsSorting(!extended);
		field.setSupportsEditing(false);
		// Records the status id as a PROJECT_STATUS dependency of the field.
		field.addExternalDependencyId(SearchFieldDatabaseReference.PROJECT_STATUS, statusId);
		field.freeze();
		return field;
	}

	@Override
	public String getGroupTranslationKey() {
		return "FIELDGROUP_DURATION_TIMELEFT_PROJSTATUS";
	}
}
