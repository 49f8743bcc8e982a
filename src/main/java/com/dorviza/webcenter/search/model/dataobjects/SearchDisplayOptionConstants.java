/*
 * Holds the string keys and the named values of search field display options as compile-time
 * constants, so readers and writers share one spelling of each string. Java inlines these strings
 * into every class that uses them, so changing a value here means recompiling those classes too.
 * The class is abstract and has a private constructor, so it cannot be instantiated and only a
 * nested class could extend it. Some constants share a string, and a map keyed by these strings
 * cannot tell them apart.
 */
package com.dorviza.webcenter.search.model.dataobjects;

public abstract class SearchDisplayOptionConstants {
	/**
	 * The value separator has two distinct keys, the plain one and one ending in Regex, so the two
	 * settings are stored as separate entries.
	 */
	public static final String DISPOPT_EDITOR_VALUE_CAN_BE_CLEARED        = "editCanClearValue";
	public static final String DISPOPT_EDITOR_MAX_LENGTH                  = "editMaxLength";
	public static final String DISPOPT_EDITOR_VALUE_SEPARATOR             = "valueSeparator";
	public static final String DISPOPT_EDITOR_VALUE_SEPARATOR_REGEX       = "valueSeparatorRegex";
	/**
	 * The user show_icon key differs from show_status_icon further down, so the two options never
	 * address the same entry.
	 */
	public static final String DISPOPT_USER_SHOWICON                      = "show_icon";
	public static final String DISPOPT_USER_CANONLYBEUSER                 = "only_user";
	/**
	 * The approval assignee key and its detail variant differ only by the _detail suffix.
	 */
	public static final String DISPOPT_APPROVAL_ASSIGNEE                  = "approval_assignee";
	public static final String DISPOPT_DETAIL_APPROVAL_ASSIGNEE           = "approval_assignee_detail";
	public static final String DISPOPT_ROLENAME                           = "roleName";
	public static final String DISPOPT_ROLEID                             = "roleID";
	/**
	 * The avatar size default holds the string default, the same string as
	 * DISPOPT_THUMBNAIL_SIZE_DEFAULT.
	 */
	public static final String DISPOPT_USER_RENDER_OPTION                 = "userrenderoption";
	public static final String DISPOPT_USER_RENDER_AVATAR_AND_NAME        = "avatar_and_name";
	public static final String DISPOPT_USER_AVATAR_SIZE                   = "avatarsize";
	public static final String DISPOPT_USER_AVATAR_SIZE_DEFAULT           = "default";
	public static final String DISPOPT_ROLE_SHOW_ROLEHEADER               = "show_roleheader";
	/**
	 * The float decimals mode key is declared together with the no_roundoff string beneath it.
	 */
	public static final String DISPOPT_ATTR_FLOAT_DECIMALS_MODE           = "float_decimals_mode";
	public static final String DISPOPT_ATTR_FLOAT_DECIMALS_NO_ROUNDOFF    = "no_roundoff";
	/**
	 * The date render type key is declared with three strings beneath it: date, date_time and
	 * attribute_preference.
	 */
	public static final String DISPOPT_DATE_RENDERTYPE                    = "date_render_type";
	public static final String DISPOPT_DATE_RENDERTYPE_DATE               = "date";
	public static final String DISPOPT_DATE_RENDERTYPE_DATETIME           = "date_time";
	public static final String DISPOPT_DATE_RENDERTYPE_ATTRPREF           = "attribute_preference";
	/**
	 * The date mode key is the bare string mode, so in one option map it is the same entry as any
	 * other plain mode key; past, future and past_and_future are declared right after it.
	 */
	public static final String DISPOPT_DATE_MODE                          = "mode";
	public static final String DISPOPT_DATE_MODIFY_MODE                   = "modify_mode";
	public static final String DISPOPT_DATE_MODE_PAST                     = "past";
	public static final String DISPOPT_DATE_MODE_FUTURE                   = "future";
	public static final String DISPOPT_DATE_MODE_PASTANDFUTURE            = "past_and_future";
	public static final String DISPOPT_DATE_EDIT_SUPPORTS_MILESTONES      = "supports_milestones";
	public static final String DISPOPT_DISABLE_FILTERING                  = "disable_filtering";
	/**
	 * The string linkto is the same as DISPOPT_THUMBNAIL_LINKTOTYPE, so within one option map both
	 * constants address a single entry.
	 */
	public static final String DISPOPT_PROJECTS_LINKTO                    = "linkto";
	public static final String DISPOPT_PROJECTS_LINKTO_DECIDEFOLDER       = "linkto_decidefolder";
	public static final String DISPOPT_PROJECTS_LINKTO_ROOTFOLDER         = "linkto_rootfolder";
	public static final String DISPOPT_LOCATION_FIELDTOWATCH              = "field_to_watch";
	public static final String DISPOPT_PROJSTATUS_SHOWICON                = "show_status_icon";
	public static final String DISPOPT_PROJSTATUS_SHOWLABEL               = "show_label";
	public static final String DISPOPT_PROJSTATUS_SHOWCOLORLABEL          = "show_color_label";
	/**
	 * The project status yes and no strings are 1 and 0, not true and false, so a comparison with
	 * true never matches them; preference and auto are declared in the same group.
	 */
	public static final String DISPOPT_PROJSTATUS_VALUE_YES               = "1";
	public static final String DISPOPT_PROJSTATUS_VALUE_NO                = "0";
	public static final String DISPOPT_PROJSTATUS_VALUE_FROM_PREFERENCE   = "preference";
	public static final String DISPOPT_PROJSTATUS_VALUE_SHOWICON_AUTO     = "auto";
	/**
	 * The task status style key is the bare string style, and its OnlyIcon and OnlyLabel strings
	 * are mixed case, so case-sensitive comparisons need the exact spelling.
	 */
	public static final String DISPOPT_TASKSTATUS_STYLE                    = "style";
	public static final String DISPOPT_TASKSTATUS_STYLE_ICONONLY                    = "OnlyIcon";
	public static final String DISPOPT_TASKSTATUS_STYLE_LABELONLY                    = "OnlyLabel";
	
	/**
	 * Thumbnail keys; projdetails, docdetails and viewdoc are declared beside the link-to-type
	 * key, which shares linkto with the projects key.
	 */
	public static final String DISPOPT_THUMBNAIL_RESULTSCOLUMNKEY          = "resultscolumnkey";
	public static final String DISPOPT_THUMBNAIL_ZOOMURL                   = "zoomurl";
	public static final String DISPOPT_THUMBNAIL_ZOOMSIZE                  = "zoomsize";
	public static final String DISPOPT_THUMBNAIL_LINKTOTYPE                = "linkto";
	public static final String DISPOPT_THUMBNAIL_LINKTOTYPE_PROJDETAILS    = "projdetails";
	public static final String DISPOPT_THUMBNAIL_LINKTOTYPE_DOCDETAILS     = "docdetails";
	public static final String DISPOPT_THUMBNAIL_LINKTOTYPE_DOCVIEW        = "viewdoc";
	public static final String DISPOPT_THUMBNAIL_SIZE                      = "thumbnailsize";
	public static final String DISPOPT_THUMBNAIL_SIZE_DEFAULT              = "default";
	/**
	 * The constant named for the app default holds docversion, while the doc default holds doc.
	 */
	public static final String DISPOPT_THUMBNAIL_TYPE                      = "thumbnailtype";
	public static final String DISPOPT_THUMBNAIL_TYPE_DEFAULT_DOC          = "doc";
	public static final String DISPOPT_THUMBNAIL_TYPE_DEFAULT_APP          = "docversion";
	/**
	 * The thumbnail popout key is declared with three strings: always, never and button.
	 */
	public static final String DISPOPT_THUMBNAIL_POPOUT                    = "thumbnailpopout";
	public static final String DISPOPT_THUMBNAIL_POPOUT_ALWAYS             = "always";
	public static final String DISPOPT_THUMBNAIL_POPOUT_NEVER              = "never";
	public static final String DISPOPT_THUMBNAIL_POPOUT_BUTTON             = "button";

	/**
	 * Icon and tooltip keys come in matching first, any and none sets.
	 */
	public static final String DISPOPT_FIRST_ICON                          = "first_icon";
	public static final String DISPOPT_ANY_ICON                            = "any_icon";
	public static final String DISPOPT_NONE_ICON                           = "none_icon";
	public static final String DISPOPT_FIRST_TOOLTIP                       = "first_tooltip";
	public static final String DISPOPT_ANY_TOOLTIP                         = "any_tooltip";
	public static final String DISPOPT_NONE_TOOLTIP                        = "none_tooltip";
	
	/**
	 * This key is mixed case, SDropURL, so case-sensitive lookups must match that spelling
	 * exactly.
	 */
	public static final String DISPOPT_EDITFETCHED_URL                     = "SDropURL";
	
	public static final String DISPOPT_DRILLDOWN_CONTEXTPARAM              = "contextparam";
	public static final String DISPOPT_DRILLDOWN_CONTEXTSOURCE             = "contextsource";
	public static final String DISPOPT_DRILLDOWN_NOMERGE_DEFAULTTYPE       = "defaultNoMergeDrilldownType";
	public static final String DISPOPT_DOCREF_SHOWEMPTYOPTION              = "showemptyoption";
	public static final String DISPOPT_DOCREF_MULTILEVEL                   = "showmultileveloption";
	public static final String DISPOPT_PERSTOGGLE_DELEGATE_FALLBACK        = "delegatefallback";
	public static final String DISPOPT_PERSTOGGLE_INVERTED_INDEX           = "invertedindex";
	public static final String DISOPT_REASONFORREJECTIONEDITCOMPONENT_COMBINEDFIELDNAME   =  "reasonforrejectioncombinedfacetid";
	/**
	 * The label and value strings here equal SVL_DATA_LABEL and the value field that
	 * QueryDropdownSearchCriterion writes, so they match those entries wherever the same map is
	 * used.
	 */
	public static final String DISPOPT_SIMPLEMULTIMODE_DEFAULTMODE         = "defaultmode";
	public static final String DISPOPT_SIMPLEMULTIMODE_MODELIST            = "modes";
	public static final String DISPOPT_SIMPLEMULTIMODE_MODE_LABEL          = "label";
	public static final String DISPOPT_SIMPLEMULTIMODE_MODE_VALUE          = "value";
	public static final String DISPOPT_SIMPLEMULTIMODE_MODE_INDEXSUFFIX    = "indexsuffix";

	/**
	 * Text statement keys mix lower case and camel case (langcode, fontFamily, noSupportForAny,
	 * lastupdatedfieldid), so each must be used exactly as spelled.
	 */
	public static final String DISPOPT_TEXTSTATEMENT_LANGUAGECODE      = "langcode";
	public static final String DISPOPT_TEXTSTATEMENT_FONTFAMILY        = "fontFamily";
	public static final String DISPOPT_TEXTSTATEMENT_NOANY             = "noSupportForAny";
	public static final String DISPOPT_TEXTSTATEMENT_LASTUPDATED       = "lastupdatedfieldid";
	public static final String DISPOPT_RIGHTTOLEFT                     = "righttoleft";
	public static final String DISPOPT_ISMAINRESULTCOLUMN              = "ismainresultcolumn";
	public static final String DISPOPT_USERMEGROUP_SEARCHBYIDS         = "searchbyids";
	/**
	 * The duration render type key is declared with four strings, from fractionaldays through
	 * dayshoursminutes.
	 */
	public static final String DISPOPT_DURATION_RENDERTYPE             = "duration_render_type";
	public static final String DISPOPT_DURATION_RENDERTYPE_FRACTIONALDAYS = "fractionaldays";
	public static final String DISPOPT_DURATION_RENDERTYPE_DAYS        = "days";
	public static final String DISPOPT_DURATION_RENDERTYPE_DAYSHOURS   = "dayshours";
	public static final String DISPOPT_DURATION_RENDERTYPE_DAYSHOURSMINUTES = "dayshoursminutes";
	
	/**
	 * Inline action keys share the opt_ prefix, except the iseditaction flag at the end of the
	 * group.
	 */
	public static final String DISPOPT_INLINEACTION_DOC_VIEW3D         = "opt_view3D";
	public static final String DISPOPT_INLINEACTION_DOC_VIEW           = "opt_view";
	public static final String DISPOPT_INLINEACTION_DOC_ACAD           = "opt_acad";
	public static final String DISPOPT_INLINEACTION_DOC_DOWNLOAD       = "opt_download";
	public static final String DISPOPT_INLINEACTION_DOC_DEFINEATTRS    = "opt_attr";
	public static final String DISPOPT_INLINEACTION_DOC_APPRINFO       = "opt_apprinfo";
	public static final String DISPOPT_INLINEACTION_DOC_MAILDOWNLOAD   = "opt_maildownload";
	public static final String DISPOPT_INLINEACTION_DOC_MAILLINKTO     = "opt_maillinkto";
	public static final String DISPOPT_INLINEACTION_DOC_NEWVERSION     = "opt_newversion";
	public static final String DISPOPT_INLINEACTION_DOC_LOCK           = "opt_lock";
	public static final String DISPOPT_INLINEACTION_DOC_RENAME          = "opt_rename";
	public static final String DISPOPT_INLINEACTION_DOC_ADDTOCART      = "opt_addtocart";
	public static final String DISPOPT_INLINEACTION_DOC_DELETE         = "opt_delete";
	public static final String DISPOPT_INLINEACTION_CUSTOM             = "opt_custom";
	public static final String DISPOPT_INLINEACTION_CUSTOMTAGS         = "opt_customtags";
	public static final String DISPOPT_INLINEACTION_DOC_APPROVE        = "opt_approve";
	public static final String DISPOPT_INLINEACTION_DOC_REJECT         = "opt_reject";
	public static final String DISPOPT_INLINEACTION_DOC_COMMENT         = "opt_comment";
	public static final String DISPOPT_INLINEACTION_FLAG_ISEDITACTION  = "iseditaction";
	
	/**
	 * The focus layout enabled key is the plain string enabled; the dashboard key carries opt_,
	 * while its doc variant has no prefix and is camel case.
	 */
	public static final String DISPOPT_FOCUS_LAYOUT_ENABLED = "enabled";
	public static final String DISPOPT_FOCUS_LAYOUT_DEFAULT_DASHBOARD_KEY = "opt_defaultDashboardKey";
	public static final String DISPOPT_FOCUS_LAYOUT_DEFAULT_DASHBOARD_KEY_DOC = "focusLayoutDefaultDashboardDoc";
	
	public static final String DISPOPT_LIST_ID = "list_id";
	public static final String DISPOPT_REST_SET_ID = "restricted_set_id";
	public static final String DISPOPT_IDENTITYFIELDPATTERN = "identityfieldpattern";

	/**
	 * The strings sql, include and exclude are declared together with the filter key; nothing in
	 * this class links them beyond their placement.
	 */
	public static final String DISPOPT_FILTER = "filter";
	public static final String DISPOPT_SQL_FILTER = "sql";
	public static final String DISPOPT_INCLUDE = "include";
	public static final String DISPOPT_EXCLUDE = "exclude";

	private SearchDisplayOptionConstants() {}
}
