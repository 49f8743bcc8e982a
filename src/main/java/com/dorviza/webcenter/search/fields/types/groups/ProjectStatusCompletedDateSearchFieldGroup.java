/*
 * Supplies one date column per custom project status, labelled with the status name followed by
 * the completed-date label. The constructor passes the group id, a field-id prefix and one more
 * key to AbstractProjectStatusSearchFieldGroup. makeSearchField builds a frozen field for one
 * status id, using the inherited api, prefix, localfieldprefix, section, excelSection,
 * dataDescriptionSection and extended values.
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

public class ProjectStatusCompletedDateSearchFieldGroup extends AbstractProjectStatusSearchFieldGroup
{
  private static final long serialVersionUID = 1L;

  public ProjectStatusCompletedDateSearchFieldGroup(boolean extended, SearchConfigAPI api, boolean visible)
  {
    super("COMPLETEDDATE_PROJSTATUS",
          "db_completedDate_projstatus_",
          "datecompleted",
          extended,
          api,
          visible);
    // The dashboard block label uses the same key that getGroupTranslationKey returns.
    this.dashboardBlockLabel = "FIELDGROUP_COMPLETEDDATE_PROJSTATUS";
  }
  
  @Override
  protected SearchField makeSearchField(String statusId)
  {
    CustomProjectStatus status = api.getProjectStatus(statusId);
    // An unknown status id yields null instead of a field, so callers must handle a null result.
    if (status==null)
    { return null;
    }
    
    // Ids are formed by appending the status id. For example, a prefix "p_" and status "7" give
    // the field id "p_7".
    SearchField field = new SearchField(prefix+statusId);
    field.setSectionSpecificFieldId(localfieldprefix+statusId);
    field.setSection(section);
    // Sorting uses the global field id while searching uses the section-specific id.
    field.setIndexSortingKey(field.getFieldId());
    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
    // A date facet over the searching key is added only in the NORMAL section.
    if (section == SearchFieldSectionEnum.NORMAL)
    { field.setFacetInfo(field.getIndexSearchingKey(),SearchFieldFacetConfig.FacetDataType.DATETIME,SearchFieldFacetConfig.FacetValueFormat.DATE,false);
    }
    field.setSearchCriterionType(SearchCriterionConfig.DATE);
    field.setCellDisplayType("default");
    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
    field.setExcelDisplayOrder(excelSection,0);
    field.setFieldTag(SearchFieldGroupTag.COMPLETEDDATE_PROJSTATUS);
    
    field.setParameterFieldType("date");
    field.addConfiguratorType("datetimeoption");
    field.setDisplayOption("date_render_type","date");
    // "past" mode differs from the due-date group, which uses "past_and_future".
    field.setDisplayOption("mode","past");
    field.setRuleType(ConditionType.DATE,"value");
    
    field.getDataDescription().describe(
      dataDescriptionSection,
      field.getSectionSpecificFieldId(),
      DisplayExampleUtils::buildDateExample
    );

    // The header is three label parts joined in order: the status label from its translation tag
    // and name, a single space, then the SharedLabels completed-date text.
    field.setColumnDisplayLabelEntries(new LabelEntry[] {
        LabelEntry.makeOptionallyTranslatedStringLabelEntry("JSP_Strings", status.getTranslationTag(), status.getStatusName()),
        LabelEntry.makeStaticStringLabelEntry(" "),
        LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_COMPLETEDDATE")
      });
    
    field.setMultiValueResult(false);
    field.setDataType(SearchFieldDataType.DATE);
    field.setSupportsViewList(true);
    field.setSupportsBatchActions(false);
    field.setSupportsDesignPanel(true);
    field.setSupportsLabel(true);
    // Sorting is offered only when the group is not extended.
    field.setSupportsSorting(!this.extended);
    field.setSupportsEditing(false);
    
    // Records that this field depends on the project status with this id.
    field.addExternalDependencyId(SearchFieldDatabaseReference.PROJECT_STATUS,statusId);
    
    field.freeze();
    return field;
  }
  
  @Override
  public String getGroupTranslationKey()
  { return "FIELDGROUP_COMPLETEDDATE_PROJSTATUS";
  }
}
