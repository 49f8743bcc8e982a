/*
 * Builds the field catalogue, default layout and action menus for a search over document versions
 * that runs against a search index. init stores the config API, fills searcherConfigMap with the
 * document type index ids and a fixed extended index id, and creates a new SearchFields. It fills
 * that set first with document groups and then with project groups through two public static
 * helpers, which other code can also call with its own SearchFields. The static builders configure
 * each SearchField, freeze it, add it to a StaticSearchFieldGroup and in most cases register a
 * public "doc.*" alias for it. The instance methods below read that field set together with a
 * caller's SearchSetupInformation to produce the default search, the table, inline and cart action
 * menus, and a switch that turns the default actions off, so init has to run before them.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceContext;
import com.dorviza.webcenter.search.fields.SearchFieldItemSourceType;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.AttributesSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusCompletedDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusDueDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusDurationSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusOverdueDurationSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusStartDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.RolesSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.instanceconfig.types.BasicSearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntryPermission;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Document search provider on top of SearchInformationProviderOnSearchIndex; it keeps no state of
 * its own beyond what init assigns to the inherited configApi, searcherConfigMap and fields.
 */
public class AllDocSearchInformationProvider extends SearchInformationProviderOnSearchIndex
{
	/**
	 * The type id, base page name id and title go to the superclass unchanged; no fields or
	 * searcher properties exist until init is called.
	 */
	public AllDocSearchInformationProvider(final String typeID, final String basePageNameID, final String title)
	{
		super(typeID, basePageNameID, title);
	}
	
	
	
	
	/**
	 * Each call replaces searcherConfigMap and fields with new objects rather than merging into
	 * them, so a second call rebuilds everything from the given config API. Document groups are
	 * added before project groups, and the group order inside fields follows that call order.
	 */
	@Override
	public void init(final SearchConfigAPI configApi)
	{
		this.configApi = configApi;
		
		searcherConfigMap = new HashMap<String, String>();
		// The document type ids returned for a null base page name are streamed and joined with
		// semicolons into one property value: ids "A" and "B" give "A;B", a single id gives that
		// id alone, and an empty result gives an empty string.
		searcherConfigMap.put("searcherprop_indexids",Arrays.asList(configApi.getDocTypeIdsFromBasePageName(null)).stream().collect(Collectors.joining(";")));
		// The extended index id list is a single fixed id, set directly rather than computed from
		// the config API like the value above.
		searcherConfigMap.put("searcherprop_extendedindexids", "00000_0000000001");
		// A new SearchFields instance is built on each init, so groups from an earlier call are
		// not carried over into the new field set.
		fields = new SearchFields();
		addDocumentSearchDocumentFields(fields, configApi);
		addDocumentSearchProjectFields(fields, configApi);
	}
	
	
	/**
	 * Static and public so any caller can put the same document groups into its own SearchFields;
	 * it touches no instance state. It adds seven groups in a fixed order: internal id and actions
	 * fields, facets, drilldowns keyed on "docVerID", the DOCINFO criteria group, document
	 * attributes, document reference properties and the sources group. The two
	 * AttributesSearchFieldGroup calls differ only in the property key and in the extra false
	 * argument passed to the reference one.
	 */
	public static void addDocumentSearchDocumentFields(SearchFields fields, SearchConfigAPI configApi)
	{
		// internal fields ('id','actions')
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup(inlineActions -> {
			// approve, reject, comment
			inlineActions.setDisplayOption("opt_approve", "1");
			// Display option values are the strings "1" and "0", not booleans; approve, reject and
			// comment start switched on for the inline actions column.
			inlineActions.setDisplayOption("opt_reject", "1");
			inlineActions.setDisplayOption("opt_comment", "1");
			
			// view, view3D, cad
			inlineActions.setDisplayOption("opt_view", "1");
			inlineActions.setDisplayOption("opt_view3D", "1");
			inlineActions.setDisplayOption("opt_acad", "1");
			inlineActions.setDisplayOption("opt_download", "1");
			
			// attr
			inlineActions.setDisplayOption("opt_attr", "1");
			
			// appr info, mail download, mail linkto, new version
			inlineActions.setDisplayOption("opt_apprinfo", "0");
			// Approval info, mail download, mail link and new version are the four inline actions
			// that start as "0"; disableAllDefaultActions does not set these four, since they are
			// already off here.
			inlineActions.setDisplayOption("opt_maildownload", "0");
			inlineActions.setDisplayOption("opt_maillinkto", "0");
			inlineActions.setDisplayOption("opt_newversion", "0");
			
			// lock, rename
			inlineActions.setDisplayOption("opt_lock", "1");
			inlineActions.setDisplayOption("opt_rename", "1");
			
			// add cart, delete, custom tags
			inlineActions.setDisplayOption("opt_addtocart", "1");
			inlineActions.setDisplayOption("opt_delete", "1");
			inlineActions.setDisplayOption("opt_custom", "1");
			// opt_customtags is the only inline option here that takes a word, "default", instead
			// of "1" or "0"; disableAllDefaultActions later sets it to an empty string.
			inlineActions.setDisplayOption("opt_customtags", "default");
		}, 
		
		// this is the doc focus layout
		focusLayout -> {
			// The second lambda configures the focus layout for document results: it names the
			// default dashboard key and switches the layout on with "1".
			focusLayout.setDisplayOption("opt_defaultDashboardKey", "focusLayoutDefaultDashboardDoc");
			focusLayout.setDisplayOption("enabled", "1");
		}));
		
		// doc facets
		fields.addGroup(CommonSearchFieldGroupUtil.makeFacetSearchFieldGroup());
		
		// doc drilldowns
		fields.addGroup(CommonSearchFieldGroupUtil.makeDrilldownSearchFieldGroup("docVerID", "docversioninfo", "alldoc"));
		
		// document criteria
		fields.addGroup(makeDocumentCriteriaGroup());
		
		// document attributes
		fields.addGroup(new AttributesSearchFieldGroup(false, 8, configApi, "doc.attributes", true));
		
		// document references
		fields.addGroup(new AttributesSearchFieldGroup(false, 8, configApi, "doc.referenceproperty", true, false));
		
		// add the document sources fields
		fields.addGroup(makeDocumentSourcesFieldGroup());
	}
	
	
	/**
	 * Adds project-level groups to a document search: an extended project criteria group built for
	 * the "docversion" context, project attributes, project roles and five project status groups
	 * for duration, start, completion, due date and overdue duration. Every group constructor here
	 * gets true as its first argument, whereas the document attribute groups in
	 * addDocumentSearchDocumentFields get false; the project attribute group also passes 4 where
	 * the document ones pass 8.
	 */
	public static void addDocumentSearchProjectFields(SearchFields fields, SearchConfigAPI configApi)
	{
		// an extended and document geared version of the project information
		fields.addGroup(ProjSearchInformationProvider.makeExtendedProjectCriteriaGroup("docversion"));
		
		// add projects attributes
		fields.addGroup(new AttributesSearchFieldGroup(true, 4, configApi, "proj.attributes", true));
		
		// add project roles to project fields
		fields.addGroup(new RolesSearchFieldGroup(true, configApi, true));
		
		// add the project status duration field
		fields.addGroup(new ProjectStatusDurationSearchFieldGroup(true, configApi, true));
		
		// add the project start date group
		fields.addGroup(new ProjectStatusStartDateSearchFieldGroup(true, configApi, true));
		
		// add the project completed date group
		fields.addGroup(new ProjectStatusCompletedDateSearchFieldGroup(true, configApi, true));
		
		// add the project due date group
		fields.addGroup(new ProjectStatusDueDateSearchFieldGroup(true, configApi, true));
		
		// add the project overdue duration group
		fields.addGroup(new ProjectStatusOverdueDurationSearchFieldGroup(true, configApi, true));
	}
	
	
	/**
	 * a search field group for all "Document" fields
	 * 
	 * this field group's id is "DOCINFO"
	 * 
	 * <ul>
	 * <li>thumbnail: a document thumbnail</li>
	 * <li>db_name: a document name</li>
	 * <li>db_author: a document author id</li>
	 * <li>db_author_location: a location of the document author</li>
	 * <li>db_description: a document description</li>
	 * <li>db_realDocCreateDate: a document real create date</li>
	 * <li>db_createDate: a document create date</li>
	 * <li>db_approval_status: a document approval status</li>
	 * <li>db_startDate: a document approval start date</li>
	 * <li>db_dueDate: a document approval due date</li>
	 * <li>db_duration: a document approval duration</li>
	 * <li>db_timeLeft: a document approval time left</li>
	 * <li>db_approvalstage: a document approval stage</li>
	 * <li>db_pendingapprovers: a document current stage pending approvers</li>
	 * <li>db_version: a document version</li>
	 * <li>db_approval_versions_count: a document approval versions</li>
	 * <li>db_versioncomment: a document version comment</li>
	 * <li>db_attrcategory: a document attribute category</li>
	 * <li>db_referenceddocs: document referenced documents</li>
	 * <li>db_referencingdocs: document referencing documents</li>
	 * <li>db_char: document characteristics</li>
	 * <li>db_docsize: document version size</li>
	 * <li>db_folders: document folders</li>
	 * <li>db_delta_compare: the doc delta version compare button</li>
	 * </ul>
	 */
	@SuppressWarnings("boxing")
	private static SearchFieldGroup makeDocumentCriteriaGroup()
	{
		// define the field group
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("DOCINFO", "FIELDGROUP_DOCINFO", true);
		// The DOCINFO group is listed in the dashboard gallery with priority 2.
		fieldsgroup.setVisibleInDashboardGallery(true);
		fieldsgroup.setDashboardGalleryPriority(2);
		// Running Excel order inside BASIC_DETAILS. Each field that calls setExcelDisplayOrder
		// pre-increments it, so db_name gets 1, db_author 2, db_author_location 3, db_description
		// 4 and so on until db_delta_compare gets 27. Fields without an Excel order (thumbnail,
		// keywords, full text, referenced and referencing docs) take no number, so inserting,
		// removing or moving a block renumbers every later field.
		int excelindex = 0;
		
		// a document thumbnail
		{
			// The thumbnail field has no index keys, facet or search criterion; it only displays
			// and links to the document version.
			SearchField field = new SearchField("thumbnail");
			// disableEverything runs before any other setter, so every setting below is applied
			// after it and the later setSupportsViewList(true) comes after it in the sequence.
			field.disableEverything();
			field.setSectionSpecificFieldId("thumbnail");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setCellDisplayType("thumbnail");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
			field.setDisplayOption("resultscolumnkey", "docversioninfo");
			// The zoom URL fills the {#id} placeholder with the row id and asks for pix=500, the
			// same number given to zoomsize on the next line; the two are set separately, so
			// changing the size means changing both.
			field.setDisplayOption("zoomurl","DownloadViewerThumbnail.jsp?docversionid={#id}&pix=500&ajax=1");
			field.setDisplayOption("zoomsize","500");
			field.setDisplayOption("linkto","viewdoc");
			field.setDisplayOption("thumbnailsize","default");
			field.setDisplayOption("thumbnailtype","doc");
			field.setDisplayOption("thumbnailpopout","button");
			// Describes the docversion object under the field's own section id "thumbnail", with
			// the thumbnail example builder supplying sample output.
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDocumentThumbnailExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTTHUMBNAIL"));
			field.setSupportsViewList(true);
			// thumbnailtype and thumbnailsize are registered with the extra "dashboard_only"
			// argument, while thumbnailpopout below is registered without one.
			field.addConfiguratorType("thumbnailtype","dashboard_only");
			field.addConfiguratorType("thumbnailsize","dashboard_only");
			field.addConfiguratorType("thumbnailpopout");
			field.setFavoriteDashboardBlock(true);
			
			// The field is frozen before it is added and before makePublic reads its id; most
			// blocks below close with the same freeze, add, makePublic sequence.
			field.freeze();
			fieldsgroup.add(field);
			// makePublic maps the alias "doc.thumbnail" to the field id, here the same string
			// "thumbnail".
			fieldsgroup.makePublic("doc.thumbnail",field.getFieldId());
		}
		
		// a document name
		{
			SearchField field = new SearchField("db_name");
			field.setSectionSpecificFieldId("db_name");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// Sorting and searching use different index keys: db_name sorts on "db_name_sort" and
			// searches on "db_name" itself.
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setCellDisplayType("documents");
			field.addPreviewer("docnames");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// db_name passes false as the first TEXT argument, while author location, description,
			// full text and version comment pass true.
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
			// Marks db_name as the main result column; editMaxLength is built from the int 256 and
			// ends up as the same "256" string that db_description sets directly.
			field.setDisplayOption("ismainresultcolumn", "1");
			field.setDisplayOption("editCanClearValue", "0");
			field.setDisplayOption("editMaxLength", Integer.toString(256));
			field.setParameterFieldType("text");
			// The name is picked in facets with a text editor and edited inline with a single-line
			// text editor and the default handler; setSupportsEditing(true) below matches this.
			field.setEditorForFacetPicking("text");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setEditorForInlineEditing("text");
			field.setHandlerForInlineEditing("default");
			// db_name and db_description describe the "document" object, while the other described
			// fields in this group use "docversion".
			field.getDataDescription().describe("document", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDocumentListExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTNAME"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			// Batch actions stay off for the name, so getActionMenusForSetup skips the name column
			// when it builds edit entries for editable visible columns.
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(true);
			field.setFavoriteDashboardBlock(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.name", field.getFieldId());
		}
		
		// the default keywords search field
		{
			// The keyword field comes ready-made from CommonSearchFieldGroupUtil; this block has
			// no freeze call and takes no Excel order number.
			SearchField field = CommonSearchFieldGroupUtil.makeDefaultKeywordSearchField();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.keywords", field.getFieldId());
		}
		
		// a document author user
		{
			SearchField field = new SearchField("db_author");
			field.setSectionSpecificFieldId("db_author");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// The facet id is "facet_db_author" and facet values come from "db_author_id", the
			// searching key plus "_id", while the column itself searches "db_author". The trailing
			// boolean is false here and true for db_pendingapprovers, the multi-value user field.
			field.setFacetInfo(
					"facet_" + field.getFieldId(),
					field.getIndexSearchingKey() + "_id",
					SearchFieldFacetConfig.FacetDataType.STRING, 
					SearchFieldFacetConfig.FacetValueFormat.USER, 
					false);
			field.setCellDisplayType("user");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// The USERORME criterion pairs with the "userorme" parameter type on the next line;
			// both have to change together.
			field.setSearchCriterionType(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
			field.setParameterFieldType("userorme");
			field.setDisplayOption("show_icon", "0");
			// The user instance-config type and "user" configurator let a layout pick the user
			// rendering, which defaults to avatar and name at the default avatar size.
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
			field.addConfiguratorType("user");
			field.setDisplayOption("userrenderoption", "avatar_and_name");
			field.setDisplayOption("avatarsize", "default");
			field.setRuleType(ConditionType.TEXT_USER,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONAUTHOR"));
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
			fieldsgroup.makePublic("doc.author", field.getFieldId());
		}
		
		// a document author user location
		{
			SearchField field = new SearchField("db_author_location");
			field.setSectionSpecificFieldId("db_author_location");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// This facet call has no separate index key argument, unlike db_author, and uses the
			// COMPANY_OR_LOCATION value format.
			field.setFacetInfo("facet_" + field.getFieldId(),SearchFieldFacetConfig.FacetDataType.COMPANYLOCATION,SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION,false);
			field.setCellDisplayType("location");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.COMPANYLOCATION);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.COMPANYLOCATION);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("location");
			// field_to_watch names "db_author", tying this location column to the author field
			// above by its id string; renaming db_author means updating this value too.
			field.setDisplayOption("field_to_watch", "db_author");
			field.setRuleType(ConditionType.TEXT,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCompanyLocationExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAUTHORLOCATION"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.author.location", field.getFieldId());
		}
		
		// a document description
		{
			SearchField field = new SearchField("db_description");
			field.setSectionSpecificFieldId("db_description");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// Description is searchable as text with true as the first TEXT argument, like author
			// location, and is previewed as a simple value.
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.setEditorForFacetPicking("text");
			// Inline editing uses a textarea rather than the single-line editor used for db_name.
			field.setEditorForInlineEditing("textarea");
			field.setHandlerForInlineEditing("default");
			field.addPreviewer("simplevalue");
			field.setRuleType(ConditionType.TEXT,"value");
			field.getDataDescription().describe("document", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDescriptionExample);
			// The edit length limit is given as a string, the same "256" that db_name builds from
			// Integer.toString.
			field.setDisplayOption("editMaxLength", "256");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTDESCRIPTION"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			// db_description is the only field in this group with batch actions on. Its batch
			// config carries fieldId "db_description", which getActionMenusForSetup copies into
			// the "set description" edit entry when the column is visible and editable.
			field.setSupportsBatchActions(true);
			field.setBatchActionConfigOption("fieldId", field.getFieldId());
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(true);
			field.setFavoriteDashboardBlock(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.description", field.getFieldId());
		}
		
		
		// the full text search field
		{
			// The full text field can be searched and used as a criterion, but it has no cell
			// display, no Excel output, no view-list support and no sorting, so in results it only
			// narrows the hit list.
			SearchField field = new SearchField("db_page_textContent");
			field.setSectionSpecificFieldId("db_page_textContent");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			// Both cell display types are null and the Excel type is NONE, matching
			// setSupportsViewList(false) below.
			field.setCellDisplayType(null);
			field.setCellDisplayTypeSDK(null);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
			// Registers the "textindocdisable" configurator type; no other field in this group
			// uses it.
			field.addConfiguratorType("textindocdisable");
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PAGE_TEXTINDOCUMENT"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(false);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(false);
			field.setSupportsEditing(false);
			field.setFavoriteDashboardBlock(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.textindocument", field.getFieldId());
		}
		
		
		// a document real create date
		{
			// Despite the id, db_realDocCreateDate carries the created-date label and the alias
			// "doc.datecreated", while db_createDate below carries the modified-date label and
			// "doc.datemodified".
			SearchField field = new SearchField("db_realDocCreateDate");
			field.setSectionSpecificFieldId("db_realDocCreateDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// For date fields the facet id is the searching key itself, here
			// "db_realDocCreateDate", with no "facet_" prefix.
			field.setFacetInfo(field.getIndexSearchingKey(),SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.addConfiguratorType("datetimeoption");
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setParameterFieldType("date");
			// Dates render as date and time; mode "past" sits alongside the DATETIME_PAST facet
			// type set above.
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past");
			field.setRuleType(ConditionType.DATE,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTCREATEDDATE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.DATE);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			field.setFavoriteDashboardBlock(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.datecreated", field.getFieldId());
		}
		
		// a document create date
		{
			// db_createDate is configured like the real create date above apart from its label and
			// its public alias "doc.datemodified".
			SearchField field = new SearchField("db_createDate");
			field.setSectionSpecificFieldId("db_createDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setFacetInfo(field.getIndexSearchingKey(),SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.addConfiguratorType("datetimeoption");
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setParameterFieldType("date");
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past");
			field.setRuleType(ConditionType.DATE,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTMODIFIEDDATE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.DATE);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			field.setFavoriteDashboardBlock(true);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.datemodified", field.getFieldId());
		}
		
		
		// a document approval status
		{
			SearchField field = new SearchField("db_approval_status");
			field.setSectionSpecificFieldId("db_approval_status");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// The sort key is written out as a literal, and equals the "<id>_sort" pattern the
			// other fields build from their field id.
			field.setIndexSortingKey("db_approval_status_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// Approval status facets use the APPROVALSTATUS value format under the id
			// "facet_db_approval_status".
			field.setFacetInfo("facet_" + field.getFieldId(),SearchFieldFacetConfig.FacetDataType.STRING,SearchFieldFacetConfig.FacetValueFormat.APPROVALSTATUS,false);
			field.setCellDisplayType("approvalstatus");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.APPROVALSTATUS);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.APPROVALSTATUS);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// The last QUERYDROPDOWN argument is false here and true for db_attrcategory.
			field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false,SearchQueryInterpretationModeEnum.DEFAULT,false, false));
			field.setParameterFieldType("xdropdown");
			field.setEditorForFacetPicking("xdropdown");
			field.setRuleType(ConditionType.ENUM,"value");
			// The shared helper adds the approval values to the dropdown before query support is
			// turned off on that same dropdown config.
			SearchInformationProviderUtil.addDocApprovalValuesToTheDropdown(field);
			field.getDropdownConfig().setSupportsQuery(false);
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildApprovalStatusExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL"));
			field.setMultiValueResult(false);
			// STATUS is the data type only this field uses in the group; rules treat it as an ENUM
			// matched on "value".
			field.setDataType(SearchFieldDataType.STATUS);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			field.setFavoriteDashboardBlock(true);
						
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.approvalstatus", field.getFieldId());
		}
		
		
		// a document approval start date
		{
			SearchField field = new SearchField("db_startDate");
			field.setSectionSpecificFieldId("db_startDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// The facet id here comes from getFieldId rather than getIndexSearchingKey; both are
			// "db_startDate" because the section id equals the field id.
			field.setFacetInfo(field.getFieldId(),SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.addConfiguratorType("datetimeoption");
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setParameterFieldType("date");
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past");
			field.setRuleType(ConditionType.DATE,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL_STARTEDDATE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.DATE);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.dateapprovalstarted", field.getFieldId());
		}
		
		
		
		// a document approval due date
		{
			SearchField field = new SearchField("db_dueDate");
			field.setSectionSpecificFieldId("db_dueDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// db_dueDate is the only date field here with a DATETIME facet instead of
			// DATETIME_PAST and mode "past_and_future" instead of "past".
			field.setFacetInfo(field.getFieldId(),SearchFieldFacetConfig.FacetDataType.DATETIME,SearchFieldFacetConfig.FacetValueFormat.DATE,false);
			// The "duedate" cell display and the "duedate" configurator type are specific to this
			// field; the other dates use "default".
			field.setCellDisplayType("duedate");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.addConfiguratorType("duedate");
			field.addConfiguratorType("datetimeoption");
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setParameterFieldType("date");
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past_and_future");
			field.setRuleType(ConditionType.DATE,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL_DUEDATE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.DATE);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.dateapprovaldue", field.getFieldId());
		}
		
		
		// a document approval approval date
		{
			// db_approval_date carries the approval completed label and alias
			// "doc.dateapprovalcompleted"; db_completedDate below carries the document completed
			// label and alias "doc.datecompleted".
			SearchField field = new SearchField("db_approval_date");
			field.setSectionSpecificFieldId("db_approval_date");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setFacetInfo(field.getFieldId(),SearchFieldFacetConfig.FacetDataType.DATETIME_PAST,SearchFieldFacetConfig.FacetValueFormat.DATE,false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.addConfiguratorType("datetimeoption");
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setParameterFieldType("date");
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past");
			field.setRuleType(ConditionType.DATE,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL_COMPLETEDDATE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.DATE);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.dateapprovalcompleted", field.getFieldId());
		}
		
		// a document approval completion date
		{
			// Configured like db_approval_date except for its id, label key and public alias.
			SearchField field = new SearchField("db_completedDate");
			field.setSectionSpecificFieldId("db_completedDate");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setFacetInfo(field.getFieldId(),SearchFieldFacetConfig.FacetDataType.DATETIME_PAST,SearchFieldFacetConfig.FacetValueFormat.DATE,false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.addConfiguratorType("datetimeoption");
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.DATE);
			field.setParameterFieldType("date");
			field.setDisplayOption("date_render_type", "date_time");
			field.setDisplayOption("mode", "past");
			field.setRuleType(ConditionType.DATE,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL_DOCUMENT_COMPLETEDDATE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.DATE);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.datecompleted", field.getFieldId());
		}
		
		
		// a document approval duration
		{
			SearchField field = new SearchField("db_duration");
			field.setSectionSpecificFieldId("db_duration");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// Duration keys carry a "duration():" prefix, so sorting, searching and the facet all
			// use "duration():db_duration" rather than the raw field id.
			field.setIndexSortingKey("duration():" + field.getFieldId());
			field.setIndexSearchingKey("duration():" + field.getSectionSpecificFieldId());
			field.setFacetInfo("duration():" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER,SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE,false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.addConfiguratorType("duration");
			// Durations render as fractional days and declare DURATION_DAYS for all three unit
			// slots, matching the float criterion, range_float facet editor and FLOAT rule type.
			field.setDisplayOption("duration_render_type", "fractionaldays");
			field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
			field.setParameterFieldType("float");
			field.setEditorForFacetPicking("range_float");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_DURATION"));
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
			field.setMultiValueResult(false);
			field.setRuleType(ConditionType.FLOAT,"value");
			field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
			field.setDataType(SearchFieldDataType.DURATION);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.duration", field.getFieldId());
		}
		
		// a document approval time left
		{
			SearchField field = new SearchField("db_timeLeft");
			field.setSectionSpecificFieldId("db_timeLeft");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// The time-left keys are not built from this field's id: sorting, searching and
			// faceting all use "invertedduration():db_duration_overdue", so renaming db_timeLeft
			// leaves the index keys unchanged.
			field.setIndexSortingKey("invertedduration():" + "db_duration_overdue");
			field.setIndexSearchingKey("invertedduration():" + "db_duration_overdue");
			field.setFacetInfo("invertedduration():" + "db_duration_overdue", SearchFieldFacetConfig.FacetDataType.NUMBER,SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE,false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.addConfiguratorType("duration");
			field.setDisplayOption("duration_render_type", "fractionaldays");
			field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
			field.setParameterFieldType("float");
			field.setEditorForFacetPicking("range_float");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_DURATION_TIMELEFT"));
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
			field.setMultiValueResult(false);
			field.setRuleType(ConditionType.FLOAT,"value");
			field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
			field.setDataType(SearchFieldDataType.DURATION);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.timeleft", field.getFieldId());
		}
		
		
		// a document current approval stage
		{
			SearchField field = new SearchField("db_approvalstage");
			field.setSectionSpecificFieldId("db_approvalstage");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// The sort key comes from the section id, "db_approvalstage_sort", which equals the
			// field-id form used elsewhere.
			field.setIndexSortingKey(field.getSectionSpecificFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// Stage facets compare values without regard to case.
			field.setFacetInfo("facet_" + field.getFieldId(),SearchFieldFacetConfig.FacetDataType.STRING,SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE,false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// The stage text criterion uses NEVER_USE_STARS, while pending approvers below uses
			// ALWAYS_ADD_STARS.
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, false));
			field.setParameterFieldType("text");
			field.setEditorForFacetPicking("text");
			field.setRuleType(ConditionType.TEXT,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildStageExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTCURRENTAPPROVALSTAGE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.approvalstage", field.getFieldId());
		}
		
		
		
		// the pending approvers from for the "current" stage
		{
			SearchField field = new SearchField("db_pendingapprovers");
			field.setSectionSpecificFieldId("db_pendingapprovers");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// Pending approvers facet under "facet_db_pendingapprovers" on the
			// "db_pendingapprovers_id" key with the USER_OR_GROUP format, and pass true as the
			// trailing flag, unlike the single-valued db_author.
			field.setFacetInfo(
					"facet_" + field.getFieldId(),
					field.getIndexSearchingKey() + "_id", 
					SearchFieldFacetConfig.FacetDataType.STRING, 
					SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP, 
					true);
			field.setCellDisplayType("user");
			field.addPreviewer("user");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// The criterion accepts a user, the current user or a group with stars always added;
			// it pairs with the "userormeorgroup" parameter type below.
			field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
			field.setParameterFieldType("userormeorgroup");
			// The approvalassignee configurator and its two display options set to "1" are only
			// used by this field in the group.
			field.addConfiguratorType("approvalassignee");
			field.setDisplayOption("approval_assignee", "1");
			field.setDisplayOption("approval_assignee_detail", "1");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTPENDINGAPPROVERS"));
			// One version can have several pending approvers, so results are multi-valued, unlike
			// db_author.
			field.setMultiValueResult(true);
			field.setRuleType(ConditionType.TEXT_USER,"value");
			field.setDataType(SearchFieldDataType.TEXT);
			field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
			field.addConfiguratorType("user");
			field.setDisplayOption("userrenderoption", "avatar_and_name");
			field.setDisplayOption("avatarsize", "default");
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.pendingapprovers", field.getFieldId());
		}
		
		
		// reason for rejection
		{
			// add fields for reason for rejection on "the current version only" and "on all versions"
			for (Triplet<String, String, String> reasonForRejectionFieldToAdd : new Triplet[] {
					new Triplet<>("db_approval_reasonsforrejection_latest", "doc.reasonsforrejection.currentversion", "SEARCHFIELD_DOCUMENTVERSION_REASONSFORREJECTION"),
					new Triplet<>("db_approval_reasonsforrejection_all", "doc.reasonsforrejection.allversions", "SEARCHFIELD_DOCUMENT_REASONSFORREJECTION")} ) 
			{
				// Each triplet holds the field id (A), the public alias (B) and the label key (C);
				// the two generated fields differ only in these strings, and take Excel numbers 16
				// and 17 in array order.
				String reasonForRejectionFieldId = reasonForRejectionFieldToAdd.getA();
										
				SearchField field = new SearchField(reasonForRejectionFieldId);
				field.setSectionSpecificFieldId(reasonForRejectionFieldId);
				field.setSection(SearchFieldSectionEnum.NORMAL);
				// Sorting uses the section id itself, with no "_sort" suffix.
				field.setIndexSortingKey(field.getSectionSpecificFieldId());
				field.setIndexSearchingKey(field.getSectionSpecificFieldId());
				// Rejection reasons use their own facet data type, compare values
				// case-sensitively, pass true as the trailing flag and are multi-valued.
				field.setFacetInfo("facet_" + field.getFieldId(),SearchFieldFacetConfig.FacetDataType.REASONSFORREJECTION, SearchFieldFacetConfig.FacetValueFormat.CASE_SENSITIVE_PLAIN_VALUE, true);
				field.setCellDisplayType("default");
				field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.REASONSFORREJECTION);
				field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
				field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
				field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
				field.setParameterFieldType("simplemultimodetext");
				field.setEditorForFacetPicking("reasonforrejection");
				// The combined facet id is the field's own id, for example
				// "db_approval_reasonsforrejection_latest" for the first triplet.
				field.setDisplayOption("reasonforrejectioncombinedfacetid",field.getFieldId());
				// The default mode "default" is the value of the first of the three modes added
				// below.
				field.setDisplayOption("defaultmode", "default");
				ValueData mode;
				// Each mode is a list item with a value, a label key and an index suffix:
				// "default" with "", "category" with "_category", and "reason" with "_reason".
				mode = field.getDisplayOptions().addNewItemToList("modes"); mode.setValue("value", "default"); mode.setValue("label", "SEARCH_REASONFORREJECTION_DEFAULT"); mode.setValue("indexsuffix", ""); 
				mode = field.getDisplayOptions().addNewItemToList("modes"); mode.setValue("value", "category"); mode.setValue("label", "SEARCH_REASONFORREJECTION_CATEGORYONLY"); mode.setValue("indexsuffix", "_category"); 
				mode = field.getDisplayOptions().addNewItemToList("modes"); mode.setValue("value", "reason"); mode.setValue("label", "SEARCH_REASONFORREJECTION_REASONONLY"); mode.setValue("indexsuffix", "_reason"); 
				field.setRuleType(ConditionType.TEXT,"value");
				field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildRejectionReasonExample);
				// The label key comes from the triplet's third element, so the latest-version and
				// all-versions fields get different column labels.
				field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", reasonForRejectionFieldToAdd.getC()));
				field.setMultiValueResult(true);
				field.setDataType(SearchFieldDataType.TEXT);
				field.setSupportsViewList(true);
				field.setSupportsBatchActions(false);
				field.setSupportsDesignPanel(true);
				field.setSupportsLabel(true);
				field.setSupportsSorting(true);
				field.setSupportsEditing(false);						
				
				field.freeze();
				
				fieldsgroup.add(field);
				// The public alias comes from the triplet's second element:
				// "doc.reasonsforrejection.currentversion" or
				// "doc.reasonsforrejection.allversions".
				fieldsgroup.makePublic(reasonForRejectionFieldToAdd.getB(), field.getFieldId());
			}
		}
		
		
		
		// the document version used in information
		{
			SearchField field = new SearchField("db_version_used_in");
			field.setSectionSpecificFieldId("db_version_used_in");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			// Sorting and searching use the literal "db_version_used_in", the same as the field
			// id.
			field.setIndexSortingKey("db_version_used_in");
			field.setIndexSearchingKey("db_version_used_in");
			field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.VERSIONUSEDTYPE, false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			// Excel output uses a dedicated VERSIONUSEDIN type while the grid uses the default
			// cell display.
			field.setCellDisplayTypeExcel(SearchFieldExcelType.VERSIONUSEDIN);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// This two-argument TEXT form is also used by db_delta_compare.
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
			field.setParameterFieldType("dropdown");
			field.setEditorForFacetPicking("staticdropdown");
			field.setRuleType(ConditionType.ENUM,"value");
			// The filter dropdown works in ID mode and does not support queries, so choices come
			// from the static entries below.
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);
			// "project" and "docrefonly" are offered for FACET and RULE, "notused" only for RULE,
			// and three FILTER entries hold "", "docrefonly" and "projectordocref"; the FILTER
			// entry labelled SEARCH_VERSIONUSEDIN_PROJECT carries an empty value, not "project".
			field.getDropdownConfig().addValuesGroup().
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_RESULTS_PROJECT"),   null, "project"),   SearchFieldDropdownEntryScope.FACET,  SearchFieldDropdownEntryScope.RULE).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_RESULTS_DOCREFONLY"), null, "docrefonly"), SearchFieldDropdownEntryScope.FACET,  SearchFieldDropdownEntryScope.RULE).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_RESULTS_NOTUSED"),   null, "notused"),                                   SearchFieldDropdownEntryScope.RULE).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_PROJECT"),   null, ""),   SearchFieldDropdownEntryScope.FILTER).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_DOCREFONLY"), null, "docrefonly"), SearchFieldDropdownEntryScope.FILTER).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_PROJECTORDOCREF"), null, "projectordocref"), SearchFieldDropdownEntryScope.FILTER);
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionUsedInExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONUSEDIN"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.versionusedin", field.getFieldId());
		}
		
		
		
		// the document version revision info
		{
			SearchField field = new SearchField("db_revision");
			field.setSectionSpecificFieldId("db_revision");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// The revision field has its own criterion and parameter type, and its data type is
			// LETTERNUMBER rather than TEXT.
			field.setSearchCriterionType(SearchCriterionConfig.REVISION);
			field.setParameterFieldType("revision");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildRevisionExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTREVISION"));
			field.setMultiValueResult(false);
			field.setRuleType(ConditionType.TEXT,"value");
			field.setDataType(SearchFieldDataType.LETTERNUMBER);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.revision", field.getFieldId());
		}
		
		
		// a document version
		{
			SearchField field = new SearchField("db_version");
			field.setSectionSpecificFieldId("db_version");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// The version number facets as a LONGRANGE on "db_version", searched as INT and picked
			// with a range_integer editor.
			field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER,SearchFieldFacetConfig.FacetValueFormat.LONGRANGE,false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.INT);
			field.setParameterFieldType("integer");
			field.setEditorForFacetPicking("range_integer");
			field.setRuleType(ConditionType.INTEGER,"value");
			// db_version and db_approval_versions_count share the version number example builder
			// and differ in label and alias.
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionNumberExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONCOUNT"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.INT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.version", field.getFieldId());
		}
		
		
		// approval versions count
		{
			// Counts versions with approval under alias "doc.versionswithapproval", with the same
			// numeric setup as db_version.
			SearchField field = new SearchField("db_approval_versions_count");
			field.setSectionSpecificFieldId("db_approval_versions_count");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER,SearchFieldFacetConfig.FacetValueFormat.LONGRANGE,false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.INT);
			field.setParameterFieldType("integer");
			field.setEditorForFacetPicking("range_integer");
			field.setRuleType(ConditionType.INTEGER,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionNumberExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_APPROVALVERSIONSCOUNT"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.INT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.versionswithapproval", field.getFieldId());
		}
		
		
		// the document version comment
		{
			SearchField field = new SearchField("db_versioncomment");
			field.setSectionSpecificFieldId("db_versioncomment");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// Version comments are searched as free text with true as the first TEXT argument and
			// sort on "db_versioncomment_sort".
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setParameterFieldType("text");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionCommentExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONCOMMENT"));
			field.setMultiValueResult(false);
			field.setRuleType(ConditionType.TEXT,"value");
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.versioncomment", field.getFieldId());
		}
		
		
		
		// a document attribute category
		{
			SearchField field = new SearchField("db_attrcategory");
			field.setSectionSpecificFieldId("db_attrcategory");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setFacetInfo("facet_" + field.getFieldId(),SearchFieldFacetConfig.FacetDataType.STRING,SearchFieldFacetConfig.FacetValueFormat.ATTRIBUTECAT,false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			// The last QUERYDROPDOWN argument is true here, unlike db_approval_status.
			field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false,SearchQueryInterpretationModeEnum.DEFAULT,false, true));
			field.setParameterFieldType("xdropdown");
			field.setEditorForFacetPicking("xdropdown");
			// db_attrcategory is the only field in this group whose rule type matches on "id"
			// rather than "value".
			field.setRuleType(ConditionType.ENUM,"id");
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);
			// Dropdown values come from the ATTRIBUTE_CATEGORY database reference through a
			// dynamic list "attrcat" with "db_name" and two nulls.
			field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY);
			field.getDropdownConfig().addValuesGroup().setDropdownDynamicEntriesValuesListId("attrcat", "db_name", null, null);
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildAttributeCategoryExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTATTRCAT"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			// Sorting is off even though a "_sort" key is set above.
			field.setSupportsSorting(false);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.attributecategory", field.getFieldId());
		}
		
		
		// the referenced docs
		{
			// Referenced documents act only as a criterion: no cell display, no Excel output, no
			// Excel order number, no view list and no sorting.
			SearchField field = new SearchField("db_referenceddocs");
			field.setSectionSpecificFieldId("db_referenceddocs");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setCellDisplayType(null);
			field.setCellDisplayTypeSDK(null);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
			// The DOCUMENTREFERENCE criterion with the "docref" parameter type hides the empty
			// option ("0") and shows the multi-level option ("1").
			field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
			field.setParameterFieldType("docref");
			field.setDisplayOption("showemptyoption","0");
			field.setDisplayOption("showmultileveloption","1");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTREFERENCEDDOCS"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(false);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(false);
			field.setSupportsEditing(false);
			// Both reference fields register the "referencingdocs" configurator type, this one
			// included.
			field.addConfiguratorType("referencingdocs");
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.referenceddocs", field.getFieldId());
		}
		
		// the referencing docs
		{
			// Mirrors db_referenceddocs in every setting apart from id, label and public alias.
			SearchField field = new SearchField("db_referencingdocs");
			field.setSectionSpecificFieldId("db_referencingdocs");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			field.setCellDisplayType(null);
			field.setCellDisplayTypeSDK(null);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
			field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
			field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
			field.setParameterFieldType("docref");
			field.setDisplayOption("showemptyoption","0");
			field.setDisplayOption("showmultileveloption","1");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTREFERENCINGDOCS"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(false);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(false);
			field.setSupportsEditing(false);
			field.addConfiguratorType("referencingdocs");
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.referencingdocs", field.getFieldId());
		}
		
		
		// a document's characteristics
		{
			// Characteristics are multi-valued, cannot be sorted, and use their own criterion and
			// parameter type.
			SearchField field = new SearchField("db_char");
			field.setSectionSpecificFieldId("db_char");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey("db_characteristic_ids"); // searched via the characteristic ids, not via db_char
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.CHARACTERISTICS);
			field.setParameterFieldType("characteristics");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCharacteristicsExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTCHARACTERISTICS"));
			field.setMultiValueResult(true);
			field.setRuleType(ConditionType.TEXT, "value");
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(false);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.characteristics", field.getFieldId());
		}
		

		// a document version size
		{
			SearchField field = new SearchField("db_docsize");
			field.setSectionSpecificFieldId("db_docsize");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId());
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// Document size facets as a LONGRANGE on "db_docsize", searched as INT.
			field.setFacetInfo(field.getIndexSearchingKey(),SearchFieldFacetConfig.FacetDataType.NUMBER,SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.INT);
			field.setParameterFieldType("integer");
			field.setEditorForFacetPicking("range_integer");
			field.setRuleType(ConditionType.INTEGER,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionSizeExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONSIZE"));
			// Size is declared in BYTES for all three unit slots.
			field.setUnits(new SearchFieldUnit("BYTES", "BYTES", "BYTES"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.INT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.versionsize", field.getFieldId());
		}
		
		
		
		
		// a document's folder location (can be multi value!)
		{
			// Folders are multi-valued yet sortable, using "db_folders_sort" for sorting.
			SearchField field = new SearchField("db_folders");
			field.setSectionSpecificFieldId("db_folders");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey(field.getFieldId() + "_sort");
			field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			// The folder facet reads the searching key "db_folders" itself, without an "_id"
			// suffix, with FOLDERORROOT as both data type and value format.
			field.setFacetInfo(
					"facet_" + field.getFieldId(),
					field.getIndexSearchingKey(),
					SearchFieldFacetConfig.FacetDataType.FOLDERORROOT, 
					SearchFieldFacetConfig.FacetValueFormat.FOLDERORROOT, 
					false);
			field.setCellDisplayType("default");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.FOLDERORROOT(SearchQueryInterpretationModeEnum.DEFAULT));
			field.setParameterFieldType("folderorroot");
			field.setRuleType(ConditionType.TEXT,"value");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildFolderExample);
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_FOLDERNAME"));
			field.setMultiValueResult(true);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSupportsViewList(true);
			field.setSupportsBatchActions(false);
			field.setSupportsDesignPanel(true);
			field.setSupportsLabel(true);
			field.setSupportsSorting(true);
			field.setSupportsEditing(false);
			
			field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.folders", field.getFieldId());
		}
		
		
		// the delta compare field
		{
			// The delta compare field sets no index keys, facet or data description and gets no
			// public alias; it still takes Excel number 27.
			SearchField field = new SearchField("db_delta_compare");
			field.setSectionSpecificFieldId("db_delta_compare");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setCellDisplayType("deltacompare");
			field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DELTA_COMPARE);
			field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
			field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
			field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
			field.setParameterFieldType("xdropdown");
			field.setEditorForFacetPicking("xdropdown");
			field.setRuleType(ConditionType.TEXT, "value");
			field.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DELTA_COMPARE"));
			field.setMultiValueResult(false);
			field.setDataType(SearchFieldDataType.TEXT);
			// View list, design panel and label support are off while sorting is on.
			field.setSupportsViewList(false);
			field.setSupportsDesignPanel(false);
			field.setSupportsLabel(false);
			field.setSupportsSorting(true);
			
			field.freeze();
			fieldsgroup.add(field);
		}
		
		
		
		// Callers receive the group with all fields added in the order of the blocks above.
		return fieldsgroup;
	}
	
	
	/**
	 * a search field group for all "Sources" fields
	 */
	private static SearchFieldGroup makeDocumentSourcesFieldGroup()
	{
		// define the field group
		StaticSearchFieldGroup sources = new StaticSearchFieldGroup("SOURCES", "FIELDGROUP_DOCSOURCES", true);
		
		// the "browse" source
		{
			// Sources are not frozen and get no public alias; each one names an item source
			// implementation, the ADD context and one source type.
			SearchField source = new SearchField("source_add_browse");
			source.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_UPLOAD);
			source.addConfiguratorType("source_upload");
			source.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_BROWSE"));
			source.setSupportsLabel(true);
			source.setItemSourceImpl("upload");
			source.setItemSourceContexts(Arrays.asList(SearchFieldItemSourceContext.ADD));
			// "Browse" and "upload" share the "upload" implementation and SOURCE_UPLOAD config
			// type and differ in label and in BUTTON versus DROPZONE.
			source.setItemSourceTypes(Arrays.asList(SearchFieldItemSourceType.BUTTON));
			
			sources.add(source);
		}
		
		// the "upload" source
		{
			SearchField source = new SearchField("source_add_upload");
			source.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_UPLOAD);
			source.addConfiguratorType("source_upload");
			source.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_UPLOAD"));
			source.setSupportsLabel(true);
			source.setItemSourceImpl("upload");
			source.setItemSourceContexts(Arrays.asList(SearchFieldItemSourceContext.ADD));
			source.setItemSourceTypes(Arrays.asList(SearchFieldItemSourceType.DROPZONE));
			
			sources.add(source);
		}
		
		
		// the "saved search" source
		{
			SearchField source = new SearchField("source_add_savedsearch");
			source.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_SAVEDSEARCH);
			source.addConfiguratorType("source_savedsearch");
			// The saved search source uses the option key "operationCopy" with "1", while the
			// drag-and-drop source below uses "operation" with "copy".
			source.setDisplayOption("operationCopy","1");
			source.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_SAVEDSEARCH"));
			source.setSupportsLabel(true);
			source.setItemSourceImpl("savedsearch");
			source.setItemSourceContexts(Arrays.asList(SearchFieldItemSourceContext.ADD));
			source.setItemSourceTypes(Arrays.asList(SearchFieldItemSourceType.BUTTON));
			
			sources.add(source);
		}
		
		
		// the "drag'n'drop elements" source
		{
			// The drag-and-drop source has its own instance config type and implementation and
			// accepts drops through a DROPZONE.
			SearchField source = new SearchField("source_add_savedsearch_dragdrop");
			source.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_DROPFROMSAVEDSEARCH);
			source.addConfiguratorType("source_savedsearch_dragdrop");
			source.setDisplayOption("operation","copy");
			source.setColumnDisplayLabelEntry(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_SAVEDSEARCH_DRAGDROP"));
			source.setSupportsLabel(true);
			source.setItemSourceImpl("savedsearch_dragdrop");
			source.setItemSourceContexts(Arrays.asList(SearchFieldItemSourceContext.ADD));
			source.setItemSourceTypes(Arrays.asList(SearchFieldItemSourceType.DROPZONE));
			
			sources.add(source);
		}
		
		
		return sources;
	}


	@Override
	public SearchInformationTypeEnum getInformationType()
	{
		// Classifies the results of this provider as DOCUMENTS.
		return SearchInformationTypeEnum.DOCUMENTS;
	}
	
	
	@Override
	public String getDefaultSelectedFacetId()
	{
		// Names the approval status field as the facet selected by default.
		return "db_approval_status";
	}
	
	
	@Override 
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch)
	{
		// A public SDK search starts with db_name only; any other search shows db_name,
		// db_description and db_projects, and both sort by db_name.
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		setup.addDisplayColumn("db_name");
		if (!isPublicSDKSearch)
		{
			setup.addDisplayColumn("db_description");
			setup.addDisplayColumn("db_projects");
		}
		setup.addSorting("db_name");
		return setup;
	}
	
	
	@Override
	public void adaptAsKeywordSearch(final SearchSetupInformation keywordsetup, final String keywords)
	{
		// Keyword searches reuse the shared default adaptation unchanged.
		CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
	}
	
	
	
	@Override
	public List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup)
	{
		// Layout options decide below which conditional entries are built at all, such as project
		// creation and the edit entries.
		SearchLayoutOptions opts = setup.getLayoutOptions();
		List<ActionMenu> actionMenus = new ArrayList<>();
		ActionMenu tableActionMenu;
		ActionMenuEntry action;
		
		// define table action menu items
		actionMenus.add(tableActionMenu = new ActionMenu(ActionMenuType.TABLE, "DOC_SEARCHRESULTS_LIST_ACTIONS"));
		
		// "view & annotate"
		tableActionMenu.add(action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ACTION_VIEWANDANNOTATE", "view_and_annotate"));
		// Ties the entry to the SHOW_TABLEACTION_DOC_VIEWANNOTATE setting by its XML id;
		// disableAllDefaultActions sets that same setting to false.
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_TABLEACTION_DOC_VIEWANNOTATE.getXmlId());
		
		// "compare"
		tableActionMenu.add(action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ACTION_COMPAREDOCUMENTS", "compare"));
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_TABLEACTION_DOC_COMPAREDOCUMENTS.getXmlId());
		
		// "download"
		tableActionMenu.add(action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ACTION_DOWNLOAD", "download"));
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_TABLEACTION_DOC_DOWNLOADDOCS.getXmlId());
		
		// "add to cart"
		tableActionMenu.add(action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ACTION_ADDTOCART", "add_to_cart"));
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_TABLEACTION_DOC_ADDTOCART.getXmlId());
		
		// "sendlink"
		tableActionMenu.add(action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ACTION_DOWNLOADLINK", "send_download_link"));
		// The send-link entry is tied to SHOW_MAILMULTIPLEDOWNLOAD and needs the download-link
		// permission; disableAllDefaultActions does not reset this setting.
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_MAILMULTIPLEDOWNLOAD.getXmlId());
		action.addRequiredPermissions(ActionMenuEntryPermission.REQUIRE_DOWNLOAD_LINK_GENERATION);
		
		// "editaction db_attrcategory"
		tableActionMenu.add(action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ACTION_CHANGEATTR", "editaction"));
		// The change-attribute-category entry passes type "documents" and operation
		// "setAttributeCategory" in its action config and shares the "editaction" id with the
		// per-column edit entries below.
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_CHANGEATTRCATEGORY.getXmlId());
		action.addActionConfig("type", "documents");
		action.addActionConfig("operation", "setAttributeCategory");
		
		// "create project"
		if (opts.getBooleanOption(SearchLayoutOptions.Setting.SHOW_PROJECTCREATION))
		{
			// Project creation is added only when SHOW_PROJECTCREATION is on, and only for users
			// who are project managers or admins.
			tableActionMenu.add(action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ACTION_CREATEPROJECT", "create_project_from_documents"));
			action.addRequiredPermissions(ActionMenuEntryPermission.ONLY_FOR_PM_OR_ADMIN);

			String templateId = opts.getStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_TEMPLATEID);
			String templatecharacteristicpath = opts.getStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_CHARPATH);
			// The template id is passed only when its use flag is on and StringUtils.checkForValue
			// accepts the value; with the flag on but no usable id, no templateId key is set.
			if (opts.getBooleanOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_USE_TEMPLATE) && StringUtils.checkForValue(templateId)) 
			{
				action.addActionConfig("templateId", templateId);
			}
			if (opts.getBooleanOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_USE_CHARPATH) && StringUtils.checkForValue(templatecharacteristicpath)) 
			{
				action.addActionConfig("templatecharacteristicpath", templatecharacteristicpath);
			}
		}
		
		
		
		// "edit doc description db_description"
		//
		// Check any visible columns if they are editable. 
		// The actions of editable columns get rendered on the same level as the "actions" item
		if (opts.getBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_EDITITEMS))
			for (SearchDisplayColumn displayColumn : setup.getDisplayColumns().getList())
			{			
				// Only editable visible columns are considered; each one that passes produces one
				// "editaction" entry.
				if (displayColumn.isEditable())
				{				
					String fieldId = displayColumn.getFieldId();
					// The column's field id is looked up in the field set that init built.
					SearchField field = getFields().findFieldInformationByFieldId(fieldId);
					
					// Fields without batch actions, such as db_name, are skipped even if editable.
					if (!field.getSupportsBatchActions())
						continue;
	
					// The field's batch config is copied into a new HashMap, so the map given to
					// the action is separate from the one the field returned.
					Map<String,String> config = new HashMap<>(field.getBatchActionConfig());
					String menuEntryKey = null;
					List<LabelEntry> customLabel = null;
					
					// the description field has its own action
					if (fieldId.equals("db_description"))
						menuEntryKey = "builtin:DOC_SEARCHRESULTS_ACTION_SETDOCDESCRIPTION";
					
					// .. other attribute fields like all "setAttribute" items and the new generated ones
					else if (field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE) != null && 
							field.getSection() == SearchFieldSectionEnum.NORMAL )
					{
						// Fields with an ATTRIBUTE reference in the NORMAL section get the generic
						// set-attribute key and a built label.
						menuEntryKey = "builtin:DOC_SEARCHRESULTS_ACTION_SETATTR";
						
						// build custom label by this pattern:
						// JSP_Strings: setAttribute (<fieldcustomizedlabel or just using default label>)
						LabelEntry[] customizedName = setup.getLabelItems().getCustomizedLabel(fieldId,null);
						// Without a customized label for this field, the field's own column label
						// entries are used.
						if (customizedName == null)
							customizedName = field.getColumnDisplayLabelEntries();
						
						// The label is assembled from parts: the translated setAttribute text, "
						// (", the label entries, then ")"; for a field labelled "Color" it reads
						// as the setAttribute text followed by " (Color)".
						customLabel = new ArrayList<>();
						customLabel.add(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SACT_setAttribute"));
						customLabel.add(LabelEntry.makeStaticStringLabelEntry(" ("));
						customLabel.addAll(Arrays.asList(customizedName));
						customLabel.add(LabelEntry.makeStaticStringLabelEntry(")"));
					}			
	
					
					tableActionMenu.add(action = new ActionMenuEntry(menuEntryKey, "editaction"));
					// The custom label is set only for the attribute case; the description entry
					// keeps the label that comes with its key.
					if (customLabel != null)
						action.setLabel(customLabel.toArray(new LabelEntry[customLabel.size()]));
					action.setActionConfig(config);
					// Permissions come from the field and replace, rather than add to, any
					// permissions already on the entry.
					action.setRequiredPermissions(field.getBatchActionPermissions());
					// The data tag names the column, for example "columnvisible:db_description".
					action.addRequiredDataTag("columnvisible:"+fieldId);
				}
			}
		
		
		// "custom actions"
		tableActionMenu.add(action = new ActionMenuEntry("start_workflow", "custom_startworkflow"));
		// All three custom entries depend on SHOW_CUSTOMACTIONS; the workflow entry passes
		// "docversionid" as the item id name.
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_CUSTOMACTIONS.getXmlId());
		action.addActionConfig("itemidname","docversionid");
		tableActionMenu.add(action = new ActionMenuEntry("javascript", "custom_runjavascript_table"));
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_CUSTOMACTIONS.getXmlId());
		tableActionMenu.add(action = new ActionMenuEntry("assistedqa", "custom_assistedqa"));
		action.setConfigurationSettingName(SearchLayoutOptions.Setting.SHOW_CUSTOMACTIONS.getXmlId());
		
		//
		// inline actions
		//
		SearchInformationProviderUtil.addDocumentInlineActionMenu(actionMenus);
				
		
		// cart action menu
		actionMenus.add(tableActionMenu = new ActionMenu(ActionMenuType.CART, null));
		
		// "create project"
		if (opts.getBooleanOption(SearchLayoutOptions.Setting.SHOW_PROJECTCREATION))
		{
			// tableActionMenu now refers to the cart menu; its project entry has a null key, so
			// the explicit label and icon set below give it its text and icon.
			tableActionMenu.add(action = new ActionMenuEntry(null, "create_project_from_documents"));
			action.addRequiredPermissions(ActionMenuEntryPermission.ONLY_FOR_PM_OR_ADMIN);

			String templateId = opts.getStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_TEMPLATEID);
			String templatecharacteristicpath = opts.getStringOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_CHARPATH);
			// The template id and characteristic path follow the same flag-and-value checks as in
			// the table menu.
			if (opts.getBooleanOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_USE_TEMPLATE) && StringUtils.checkForValue(templateId)) 
			{
				action.addActionConfig("templateId", templateId);
			}
			if (opts.getBooleanOption(SearchLayoutOptions.Setting.OPTION_PROJECTCREATION_USE_CHARPATH) && StringUtils.checkForValue(templatecharacteristicpath)) 
			{
				action.addActionConfig("templatecharacteristicpath", templatecharacteristicpath);
			}		
			action.setLabel(new LabelEntry[] {LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CREATE_PROJ_FROM_CART")});
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-CreateProject12");
		}
		
		// Returns the table menu, the inline menus added by SearchInformationProviderUtil, and the
		// cart menu.
		return actionMenus;		
	}


	@Override
	public String getExtraInfoFieldId()
	{
		// db_projects serves as the extra info field and is also one of the default columns in
		// getDefaultSearch.
		return "db_projects";
	}
	
	
	@Override
	public void disableAllDefaultActions(SearchSetupInformation setup)
	{
		
		// Turns off seven table-level settings; send link, change attribute category and project
		// creation are not among them.
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_DOC_VIEWANNOTATE, false);
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_DOC_COMPAREDOCUMENTS, false);
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_DOC_DOWNLOADDOCS, false);
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_DOC_ADDTOCART, false);
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_ADMINACTIONS, false);
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_TABLEACTION_EDITITEMS, false);
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_CUSTOMACTIONS, false);
		
		// Overrides the "db_actions" column with an instance config that sets the thirteen inline
		// options enabled by default to "0" and clears the custom tags.
		BasicSearchInstanceConfig inlineActionConfig = new BasicSearchInstanceConfig("db_actions");
		ValueData inlineActions = inlineActionConfig.getValue();
		inlineActions.setValue("opt_approve", "0");
		inlineActions.setValue("opt_reject", "0");
		inlineActions.setValue("opt_comment", "0");
		inlineActions.setValue("opt_view", "0");
		inlineActions.setValue("opt_view3D", "0");
		inlineActions.setValue("opt_acad", "0");
		inlineActions.setValue("opt_download", "0");
		inlineActions.setValue("opt_attr", "0");
		inlineActions.setValue("opt_lock", "0");
		inlineActions.setValue("opt_rename", "0");
		inlineActions.setValue("opt_addtocart", "0");
		inlineActions.setValue("opt_delete", "0");
		inlineActions.setValue("opt_custom", "0");
		inlineActions.setValue("opt_customtags", "");
		// The override is stored on the setup's instanced field configuration, so it applies to
		// that setup only.
		setup.getInstancedFieldConfiguration().addFieldInstanceConfiguration(inlineActionConfig);
		
	}


	
}
