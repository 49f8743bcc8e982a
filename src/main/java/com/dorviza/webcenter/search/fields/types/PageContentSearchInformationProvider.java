/*
 * Sets up search over the text of document pages held in one fixed search index. init points the
 * searcher at that index and adds a facet group and then the page-content group. The static group
 * builder makes three frozen fields: full page text for searching only, the document version as a
 * sortable column that is also the default facet, and the page number as an integer field with
 * range facets. Each field gets a public id. The overrides return an empty default search, no
 * action menus, no extra info field, and false for permission checks during the search.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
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

import java.util.HashMap;
import java.util.List;

public class PageContentSearchInformationProvider extends SearchInformationProviderOnSearchIndex
{

	public PageContentSearchInformationProvider(String typeID, String basePageNameID, String title)
	{
		super(typeID, basePageNameID, title);

	}

	@Override
	public void init(SearchConfigAPI configApi)
	{
		this.configApi = configApi;

		searcherConfigMap = new HashMap<String, String>();
		// Search is limited to one fixed index id; no other searcher setting is given.
		searcherConfigMap.put("searcherprop_indexids", "00000_0000000005");

		fields = new SearchFields();
		// The facet group goes in before the criteria group.
		fields.addGroup(CommonSearchFieldGroupUtil.makeFacetSearchFieldGroup());
		fields.addGroup(makePageContentCriteriaGroup());

	}

	/**
	 * Static, so it needs no provider instance, and each call builds a new group; every field is
	 * frozen before it is added and then given its public id.
	 */
	public static SearchFieldGroup makePageContentCriteriaGroup()
	{
		SearchField field;
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("PAGECONTENTINFO", "FIELDGROUP_PAGECONTENTINFO", true); //$NON-NLS-1$ //$NON-NLS-2$
		// Shows the group in the dashboard gallery with priority 2.
		fieldsgroup.setVisibleInDashboardGallery(true);
		fieldsgroup.setDashboardGalleryPriority(2);

		// Pre-incremented for each field that has an Excel column, so the document version gets
		// position 1 and the page number gets position 2; page text gets none.
		int excelindex = 0;


		// Page text can be searched as full text but is never shown: it has no cell display type,
		// its Excel type is NONE, and view list and sorting are off.
		field = new SearchField("db_page_textContent"); //$NON-NLS-1$
		field.setSectionSpecificFieldId("db_page_textContent"); //$NON-NLS-1$
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		// The sort key takes a _sort suffix, giving db_page_textContent_sort, while the field
		// itself does not allow sorting.
		field.setIndexSortingKey(field.getFieldId() + "_sort"); //$NON-NLS-1$
		field.setCellDisplayType(null);
		field.setCellDisplayTypeSDK(null);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
		field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setParameterFieldType("text");
		field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PAGE_TEXT")); //$NON-NLS-1$ //$NON-NLS-2$
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(false);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		field.setSupportsSorting(false);
		field.setSupportsEditing(false);
		field.setFavoriteDashboardBlock(true);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makePublic("page.text", field.getFieldId()); //$NON-NLS-1$


		// Document version is shown with the documents cell renderer, is sortable, and picks facet
		// values with a text editor.
		field = new SearchField("db_page_docVersion"); //$NON-NLS-1$
		field.setSectionSpecificFieldId("db_page_docVersion"); //$NON-NLS-1$
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		field.setIndexSortingKey(field.getFieldId());
		field.setCellDisplayType("documents"); //$NON-NLS-1$
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DOCUMENTS);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
		field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setParameterFieldType("text");
		field.setEditorForFacetPicking("text"); //$NON-NLS-1$
		field.setRuleType(ConditionType.TEXT, "value");
		field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PAGE_DOCUMENT")); //$NON-NLS-1$ //$NON-NLS-2$
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.TEXT);
		field.setSupportsViewList(true);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		field.setSupportsSorting(true);
		field.setSupportsEditing(false);
		field.setFavoriteDashboardBlock(true);
		field.freeze();
		fieldsgroup.add(field);
		
		fieldsgroup.makePublic("page.docname", field.getFieldId()); //$NON-NLS-1$
		
		// Page number uses an integer criterion, editor and rule type, so its condition rules
		// compare numbers.
		field = new SearchField("db_page_number"); //$NON-NLS-1$
		field.setSectionSpecificFieldId("db_page_number"); //$NON-NLS-1$
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		field.setIndexSortingKey(field.getFieldId());
		// The facet is keyed on the searching key db_page_number, with number data bucketed as
		// long ranges.
		field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.LONGRANGE,
				false);
		field.setCellDisplayType("default"); //$NON-NLS-1$
		field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
		field.setSearchCriterionType(SearchCriterionConfig.INT);
		field.setParameterFieldType("integer");
		field.setEditorForFacetPicking("range_integer");
		field.setRuleType(ConditionType.INTEGER, "value");
		field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PAGE_PAGENUMBER")); //$NON-NLS-1$ //$NON-NLS-2$
		field.setMultiValueResult(false);
		field.setDataType(SearchFieldDataType.INT);
		field.setSupportsViewList(true);
		field.setSupportsBatchActions(false);
		field.setSupportsDesignPanel(true);
		field.setSupportsLabel(true);
		field.setSupportsSorting(true);
		field.setSupportsEditing(false);
		field.setFavoriteDashboardBlock(true);
		field.freeze();
		fieldsgroup.add(field);
		
		fieldsgroup.makePublic("page.pagenumber", field.getFieldId()); //$NON-NLS-1$

		return fieldsgroup;
	}

	@Override
	public SearchInformationTypeEnum getInformationType()
	{
		return SearchInformationTypeEnum.DOC_PAGE;
	}

	@Override
	public String getDefaultSelectedFacetId()
	{
		// Must equal the document-version field id built in makePageContentCriteriaGroup.
		return "db_page_docVersion";
	}

	/**
	 * Left empty on purpose: a page-content search starts with no display columns.
	 */
	public static void addDefaultColumns(SearchSetupInformation setup)
	{
		// no default columns for page content
	}

	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch)
	{
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		addDefaultColumns(setup);
		return setup;
	}

	@Override
	public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup, String keywords)
	{
		// Keyword searches use the shared default handling.
		CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
	}

	@Override
	public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup)
	{
		// Returns null rather than an empty list, so callers must check for null.
		return null;
	}

	@Override
	public String getExtraInfoFieldId()
	{
		// No field carries extra info for this type.
		return null;
	}

	@Override
	public boolean handlesPermissionChecksWhileSearching()
	{
		// Reports false, so the provider does not check permissions while the search runs.
		return false;
	}



}
