/*
 * Holds the shared string keys of the search code: search page ids, node and attribute names used
 * to build and read saved searches, request and panel parameter names, facet keys, session keys,
 * searcher property ids and cascading-list property names. As interface fields, all are implicitly
 * public, static and final, so any class can read them by implementing or naming the interface.
 * Most are compile-time constants that the compiler copies into each class that uses them, so
 * changing a value means recompiling those classes as well. The three Lucene session keys are
 * built from an enum and are not copied this way.
 */
package com.dorviza.webcenter.search;

public interface SearchConstants {
    /*
     * Search page ids (a.k.a element ids). The ...Doc pages require special treatment since they are
     * generic/attributeCategory based.
     */
    String SearchPageAllDoc = "alldoc";
    /**
     * The page id is the string value, not the constant's name: the "other" document page is
     * looked up as "generic", and the 3D page as "3d".
     */
    String SearchPageOtherDoc = "generic";
    String SearchPageDesignDoc = "des";
    String SearchPageMfgDoc = "mfg";
    String SearchPageA3dDoc = "3d";
    String SearchPageCanvasDoc = "canvas";
    String SearchPageCapeDoc = "cape";
    String SearchPageGraphicsDoc = "graphic";
    String SearchPageGraphicImageDoc = "graphicimage";
    String SearchPagePageListDoc = "pagelist";
    String SearchPageColladaDoc = "collada";
    String SearchPageChiliDoc = "chilipack";
    String SearchPageTextDoc = "text";
    String SearchPageComponentDoc = "component";
    /**
     * From here on the page ids are for non-document search pages, one id per page.
     */
    String SearchPageProj = "proj";
    String SearchPageProjStatus = "projstatus";
    String SearchPageTask = "wctask";
    String SearchPageTaskStatus = "taskstatus";
    String SearchPageTaskType = "tasktype";
    String SearchPageDiscussions = "discussion";
    String SearchPageRestrictedSet = "restrictedset";
    String SearchPageRestrictedSetValues = "restrsetentry";
    String SearchPageDocsPage = "docspage";
    String SearchPageAttCat = "attrcat";
    String SearchPageList = "list";
    String SearchPageListValues = "listentry";
    String SearchPageAttributes = "attr";
    String SearchPageUsers = "user";
    String SearchPageGroups = "group";
    String SearchPageCascadingListConfigs = "cascadinglistconfig";

    // root node of the saved search
    String MAIN_SEARCH_STRING = "main_search_criteria";

    // date of the saved search
    String SEARCH_DATE_STRING = "date_search_criterion";
    /**
     * A second date node name that sits beside the plain date node, so a saved search can carry
     * both kinds of date criterion without the names clashing.
     */
    String SEARCH_DATE_CONTEXT_STRING = "contextual_date_search_criterion";

    // text section of the saved search
    String SEARCH_TEXT_STRING = "text_search_criterion";
    /**
     * Each of these is the node name for one kind of criterion inside a saved search, and each
     * ends in "_search_criterion" so they can be told apart from the plural "_criteria" section
     * names.
     */
    String SEARCH_TREE_STRING = "querytree_search_criterion";
    String SEARCH_TOGGLE_STRING = "toggle_search_criterion";
    String SEARCH_INK_STRING = "ink_search_criterion";
    String SEARCH_DOCREF_STRING = "docref_search_criterion";
    String SEARCH_TEXTCONTENT_STRING = "textcontent_search_criterion";
    String SEARCH_LOGICAL_OPERATOR_STRING = "logical_operator_search_criterion";
    String SEARCH_APPROVAL_STRING = "approval_search_criterion";
    String SEARCH_REVISION_STRING = "revision_search_criterion";

    // columns selection
    String COLUMN_DISPLAY_CRITERION = "column_display_criterion";

    //sorting values
    String SORTING_CRITERION = "sorting_criterion";

    // facet selection
    String SEARCH_FACET_SELECTION_CRITERION = "facet_selection_criterion";

    //attribute section of the saved search
    String ATTR_SEARCH_CRITERIA = "attr_search_criteria";
    /**
     * The plural "attr_search_criteria" is the section node and this singular name is one entry
     * within it; the character section below follows the same pairing.
     */
    String ATTR_SEARCH_CRITERION = "attr_search_criterion";
    String RES_ATTR_CRITERION = "res_attr_criterion";
    // Set Char section of the saved search
    String CHAR_SEARCH_CRITERIA = "char_search_criteria";
    String CHAR_SEARCH_CRITERION = "char_search_criterion";

    // extended attribute search
    String EXTENDED_SEARCH_STRING = "extended_search_criteria";
    /**
     * Node names for the extended search section and its attribute and character parts.
     */
    String EXTENDED_ATTR_SEARCH_STRING = "extended_attr_search_criteria";
    String EXTENDED_CHAR_SEARCH_STRING = "extended_char_search_criteria";
    String SEARCH_STRING = "search_criteria";

    /**
     * Plural and singular names for the saved-search list node and one of its entries, matching
     * the criteria/criterion pairing used above.
     */
    String SAVED_SEARCH_CRITERIA_STRING = "saved_search_criteria";
    String SAVED_SEARCH_CRITERION_STRING = "saved_search_criterion";

    // source group node in saved search
    String ITEM_SOURCES_GROUP_STRING = "item_sources";
    // source item node, id
    String ITEM_SOURCES_CRITERION_STRING = "item_source"; // id of item

    // labels of saved search
    String SEARCH_LABELS_SECTION = "labels";
    String SEARCH_LABEL_NODE = "label";
    /**
     * Has the same value "key" as KEY_ATTRIBUTE_STRING, so code that finds an attribute by its
     * value cannot tell which constant was used.
     */
    String SEARCH_LABEL_KEY_ATTRIBUTE = "key";

    // root node of the keyword search
    String KEYWORD_SEARCH_STRING = "keyword_search_criteria";

    // root node of the ink search
    String INK_SEARCH_STRING = "ink_search_criteria";

    // section subnodes in search criteria (kind of like tag nodes and attributes in saved search)
    String SAVED_SEARCH_ROW_STRING = "row";

    // attributes, to be belonged to section subnodes in search criteria
    String KEY_ATTRIBUTE_STRING = "key";
    /**
     * Has the same value "name" as NAME_NODE_STRING below; one names an attribute and the other a
     * node.
     */
    String NAME_ATTRIBUTE_STRING = "name";
    String EDITABLE_ATTRIBUTE_STRING = "editable";
    String SEQUENCE_ATTRIBUTE_STRING = "sequence";
    String EXPANDED_STRING = "expanded";

    // Saved Search Dashboard Properties
    String SAVED_SEARCH_DASHBOARD_CONFIGURATION = "dashboard_configuration";

    // Saved Search Instanced Field Configuration Properties
    String SAVED_SEARCH_INSTANCED_FIELD_CONFIGURATION = "instanced_field_configuration";
    /**
     * The node name for each instance inside the instanced field configuration section.
     */
    String SAVED_SEARCH_IFC_INSTANCE = "ifc_instance";

    // Saved Search Conditional Formatting Properties
    String SAVED_SEARCH_CONDITIONAL_FORMATTING_CONFIGURATION = "conditional_formatting_configuration";
    /**
     * Nested node names within the conditional formatting section: the plural names are containers
     * for the singular ones, for example "rules" holds "rule" nodes and "styles" holds "style"
     * nodes.
     */
    String SAVED_SEARCH_CONDITIONAL_FORMATTING_RULES = "rules";
    String SAVED_SEARCH_CONDITIONAL_FORMATTING_RULE = "rule";
    String SAVED_SEARCH_CONDITIONAL_FORMATTING_CELLS = "cells";
    String SAVED_SEARCH_CONDITIONAL_FORMATTING_ROWS = "rows";
    String SAVED_SEARCH_CONDITIONAL_FORMATTING_STYLES = "styles";
    String SAVED_SEARCH_CONDITIONAL_FORMATTING_STYLE = "style";

    /**
     * Numeric criteria come in an integer and a float family, each with an equals form and a range
     * form; the value and tolerance node names that follow are shared by both families.
     */
    String SEARCH_INT_STRING = "int_search_criterion";
    String SEARCH_INT_EQUALS_STRING = "int_equals_criterion";
    String SEARCH_INT_RANGE_STRING = "int_range_criterion";
    String SEARCH_FLOAT_STRING = "float_search_criterion";
    String SEARCH_FLOAT_EQUALS_STRING = "float_equals_criterion";
    String SEARCH_FLOAT_RANGE_STRING = "float_range_criterion";
    String SEARCH_EQUALS_VALUE_STRING = "equals_value";
    String SEARCH_GREATER_VALUE_STRING = "greater_than_value";
    String SEARCH_LESS_VALUE_STRING = "less_than_value";
    String SEARCH_TOLERANCE_STRING = "tolerance";

    /**
     * Child node names for one attribute criterion entry: its id, unit, type, name, restricted set
     * ids and its value as a string or a date string.
     */
    String ID_NODE_STRING = "id";
    String UNIT_NODE_STRING = "unit";
    String TYPE_NODE_STRING = "type";
    String NAME_NODE_STRING = "name";
    String RESTRICTED_SET_ID_NODE_STRING = "restricted_set_id";
    String RSET_VAL_ID_NODE_STRING = "rset_val_id";
    String VAL_NODE_STRING = "val_string";
    String DATE_VAL_NODE_STRING = "date_val_string";

    String EXTENDED_FIELD_ATTR_STRING = "extended_field_name";

    // the identifier for all operators, such as ">=" and "=" etc.
    String OPERATOR_ID = "operator";

    /**
     * Both the "db_"-prefixed parameter name and the bare name exist for deliverables.
     */
    String DELIVERABLES_PARM = "db_deliverables";
    String DELIVERABLES = "deliverables";

    /**
     * Field ids that begin with "db_" follow the same prefix as the other db_ parameters in this
     * interface.
     */
    String FIELDID_PROJECTCALENDAR = "db_projcalendar";
    String FIELDID_DISCUSSTHREAD_MY_UNREAD = "db_discuss_myunread";
    String FIELDID_DISCUSSTHREAD_MY_WATCH = "db_discuss_mywatching";

    /**
     * The values "group" and "user" are the same as SearchPageGroups and SearchPageUsers, but
     * these name attributes, not pages.
     */
    String GROUP_ATTRIBUTE_STRING = "group";
    String USER_ATTRIBUTE_STRING = "user";

    /**
     * Project manager parameters: one for the type, one for a user and one for a group.
     */
    String PROJ_MGR_TYPE_PARM = "db_projMgr_type";
    String PROJ_MGR_PARM = "db_projMgr";
    String PROJ_MGR_GROUP_PARM = "db_projMgrGroup";

    String OWNER_PARM = "db_owner";
    String OWNER_GROUP_PARM = "db_ownerGroup";

    /**
     * Attribute names for a value, its number and the text shown for it.
     */
    String VALUE_ATTR_STRING = "value";
    String NUMBER_ATTR_STRING = "number";
    String DISPLAY_VALUE_ATTR_STRING = "display_value";

    /**
     * Request or section parameter names that, unlike most keys here, use camel case.
     */
    String HP_SECTION_ID = "hp_section_id";
    String HP_SIMPLIFIED_GUI = "showSimpleGUI";
    String SEARCH_RE_RUN = "searchReRun";

    /**
     * Unit names are upper case, unlike the lower-case node and attribute names around them.
     */
    String SEARCH_ATTR_UNIT_TEXT = "TEXT";
    String SEARCH_ATTR_UNIT_NUMBER = "NUMBER";
    String SEARCH_ATTR_UNIT_FLOAT = "FLOAT";
    String SEARCH_ATTR_UNIT_DATETIME = "DATETIME";

    // panel parameters
    String SEARCH_PANEL_VISIBILITY_PARM = "_visibility";
    /**
     * Every panel parameter starts with an underscore, like DISPPREF_EDITABLE_SUFFIX below.
     */
    String SEARCH_PANEL_LABEL_PARM = "_label";
    String SEARCH_PANEL_ROW_PARM = "_row";
    String SEARCH_PANEL_COLUMN_PARM = "_column";
    String SEARCH_PANEL_ID_PARM = "_id";
    String SEARCH_PANEL_SORT_PARM = "_sort"; // sorting field value in search results

    /**
     * The attribute is "visibility"; the three values that follow start with a capital letter and
     * must be matched with that case when compared with equals.
     */
    String SAVED_SEARCH_VISIBILITY = "visibility";
    String SEARCH_PANEL_VISIBILITY_VISIBLE = "Visible";
    String SEARCH_PANEL_VISIBILITY_HIDDEN = "Hidden";
    String SEARCH_PANEL_VISIBILITY_AVAILABLE = "Available";

    String DISPPREF_EDITABLE_SUFFIX = "_editable";

    //docrefs (do not modify)
    String DOCREF_EMPTY = "Empty";
    /**
     * These values are used as written and must not be changed, as the comment above states.
     */
    String DOCREF_MATCHES = "Matches";
    String DOCREF_SELECT = "Select";

    // facet block parameters
    String FACETBLOCK_CHARTTYPE = "chartType";
    /**
     * Parameter names of a facet block, read as chart type, field type, title and graph size.
     */
    String FACETBLOCK_FIELDTYPE = "parameterFieldType";
    String FACETBLOCK_TITLE = "title";
    String FACETBLOCK_GRAPHWIDTH = "graphWidth";
    String FACETBLOCK_GRAPHHEIGHT = "graphHeight";
    // counter style of the facet block
    String FACETBLOCK_COUNTERSTYLE = "counterStyle";

    // facet elements
    String FACET_FACET_IDS_SUBLIST_KEY = "facetids";

    /**
     * Keys of one facet result entry: id, label and colour, count, range bounds with their
     * inclusive flags, and a period start.
     */
    String FACET_RESULT_SUBLIST_KEY = "facet";
    String FACET_RESULT_ID = "id";
    String FACET_RESULT_CONFLABEL = "conflabel";
    String FACET_RESULT_CONFCOLOR = "confcolor";
    String FACET_RESULT_COUNT = "count";
    String FACET_RESULT_RANGE_EQUALS = "range_equals";
    String FACET_RESULT_RANGE_LOWERBOUND = "range_lowerbound";
    String FACET_RESULT_RANGE_UPPERBOUND = "range_upperbound";
    String FACET_RESULT_RANGE_LOWERBOUND_INCLUSIVE = "range_lowerincl";
    String FACET_RESULT_RANGE_UPPERBOUND_INCLUSIVE = "range_upperincl";
    String FACET_RESULT_DATE = "periodmillisstart";

    /**
     * Facet configuration keys; the nested "color", "label" and "value" entries describe one
     * specified facet value.
     */
    String FACET_NUMBER_OF_FACETS_PARAM = "numberOfFacets";
    String FACET_ENABLE_SPECIFIC_VALUES = "enableSpecificValues";
    String FACET_SPECIFIED_VALUES = "facetValues";
    String FACET_SPECIFIED_VALUES_COLOR = "color";
    String FACET_SPECIFIED_VALUES_LABEL = "label";
    String FACET_SPECIFIED_VALUES_ID = "value";
    String FACET_APPLYORDER = "useSpecifiedOrder";
    String FACET_ID = "facetId";

    /**
     * Flag key set when more facets exist than the configured number allows.
     */
    String FACET_MAX_NUMBER_EXCEEDED = "maxFacetsExceeded";

    // config elements
    String DOCUMENT_UPLOAD_SECTION_ID = "00001_9000000000";
    /**
     * Section ids with an "00001_" prefix; the index names in RFDataObjectTypeEnum use an "00000_"
     * prefix, so the two sets of ids cannot collide.
     */
    String SANDBOX_RESULTS_GUI_SECTION_ID = "00001_8900000000";

    /* Session parameters */
    String DocCharacteristicsPathSessionParameter = "DocCharacteristicsPath";
    /**
     * Session parameter names, one per search domain (documents, projects and tasks).
     */
    String ProjectCharacteristicsPathSessionParameter = "ProjectCharacteristicsPath";
    String TaskCharacteristicsPathSessionParameter = "TaskCharacteristicsPath";
    String SearchConfigurationSessionParameterPrefix = "searchConfigurationSessionKey_";
    /**
     * The key is the prefix followed by the enum constant's string form from string concatenation.
     * Because that is not a constant expression, the value is not copied into callers and is set
     * when the interface is initialised.
     */
    String LuceneProjConfigurationSessionParameter = SearchConfigurationSessionParameterPrefix + SearchInformationTypeEnum.PROJECTS;
    String LuceneDocConfigurationSessionParameter = SearchConfigurationSessionParameterPrefix + SearchInformationTypeEnum.DOCUMENTS;
    String LuceneWcTaskConfigurationSessionParameter = SearchConfigurationSessionParameterPrefix
            + SearchInformationTypeEnum.TASKS_AND_APPROVALS;
    /**
     * Per-domain session keys for the attribute category filter, one each for documents, projects
     * and tasks.
     */
    String DocAttributeCategoryFilterSessionParameter = "DocAttributeCategoryFilter";
    String ProjectAttributeCategoryFilterSessionParameter = "ProjectAttributeCategoryFilter";
    String TaskAttributeCategoryFilterSessionParameter = "TaskAttributeCategoryFilter";

    // ProjectStatus entities that should be excluded
    String EXCEPTIONBUNDLE_PROJSTATUSES = "PROJSTATUS";

    // default fields without configuration
    String THUMBNAIL = "thumbnail";
    /**
     * Names of built-in fields that need no configuration; two of them use the "db_" prefix.
     */
    String DRILLDOWN = "drilldown";
    String CHECKBOX = "checkbox";
    String INLINEACTIONS = "db_actions";
    String ADVANCEDQUERYTREE = "db_querytree";

    // Config scopes
    String SCOPE_GENERAL = "general";
    /**
     * Scope values: a config applies everywhere, only on dashboards or only in search.
     */
    String SCOPE_DASHBOARD_ONLY = "dashboard_only";
    String SCOPE_SEARCH_ONLY = "search_only";

    // Field groups
    String FIELDGROUP_SOURCES = "SOURCES";

    // Searcher properties - identifiers
    String SEARCHERPROPERTY_INDEXID = "searcherprop_indexids";
    /**
     * Property ids on a searcher, each prefixed "searcherprop_" so they do not clash with other
     * keys in the same map.
     */
    String SEARCHERPROPERTY_EXTENDEDINDEXID = "searcherprop_extendedindexids";
    String SEARCHERPROPERTY_TABLENAME = "searcherprop_tablename";
    String SEARCHERPROPERTY_COLUMNID = "searcherprop_columnid";
    String SEARCHERPROPERTY_DATAOBJECTIDENTIFIABLECHARS = "searcherprop_identifiablechars";
    String SEARCHERPROPERTY_PARENTID = "searcherprop_parentid";
    String SEARCHERPROPERTY_DEFAULTSORTINGFIELDID = "searcherprop_defaultsortingfieldid";
    String SEARCHERPROPERTY_LISTSEARCHFACETINGSHORTCUT = "searcherprop_listsearchfacetingshortcut";

    // Cascading Property values
    String CASCADINGPROPERTY_DATABASE = "database";
    /**
     * Property names of a cascading list: data source, whether it invalidates on its own, free
     * values, autofill, column details and the linked attribute id.
     */
    String CASCADINGPROPERTY_INVALIDATE_AUTOMATICALLY = "invalidateAutomatically";
    String CASCADINGPROPERTY_ALLOWOTHERVALUES = "allowOtherValues";
    String CASCADINGPROPERTY_AUTOFILL = "autofillExternalValue";
    String CASCADINGPROPERTY_COLUMN = "column";
    String CASCADINGPROPERTY_COLUMNNAME = "columnName";
    String CASCADINGPROPERTY_ATTRIBUTEID = "attributeId";

    // uidlinks field
    String UIDLINKS = "uidlinks";

    // scripts field
    String SCRIPTSFIELD = "scripts";
}
