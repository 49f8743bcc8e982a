/*
 * Gathers the shared string keys, labels, outcome messages, list column names, role and action
 * names, overwrite conditions, workflow state values, property names, file extensions and document
 * kinds used by the text content code. The String and int constants are compile-time constants, so
 * Java copies their values into each class that reads them, and a changed value reaches that class
 * only after it is recompiled. The boxed Integer row limits are not compile-time constants and are
 * read at run time. Several constants share a value with another, as the notes below point out.
 */
package com.dorviza.webcenter.textcontent;

public class TextContentConstants {
	
	/**
	 * Copy comment options are the strings "1" to "3", not numbers, so they are compared with
	 * equals against incoming text. The inner class is not static, but its members are
	 * compile-time constants and are reached through the class name without an instance.
	 */
	public class TextContentCopyCommentOption {

		public static final String KEEP_COMMENTS = "1";
		public static final String REMOVE_COMMENTS_STATE_REVERTED_TO_DRAFT = "2";
		public static final String REMOVE_COMMENTS_ALWAYS = "3";
		
	}

	/**
	 * Lowercase keys from here to LANG_SMART_NAME name kinds of data and settings. TEXT_TYPE is
	 * the bare key "type", not a word taken from its constant name.
	 */
	public static final String CONTENT                = "content";
	public static final String APPROVAL               = "approval";
	public static final String COMMENT                = "comment";
	public static final String PERMISSION             = "permission";	
	public static final String LANGUAGE               = "language";
	public static final String PASSWORD               = "password";
	public static final String VALUE                  = "value";
	public static final String ID                     = "id";
	public static final String INVARIANT              = "invariant";
	public static final String SEARCH_SOURCE          = "searchsource";
	public static final String AUTO_SUGGEST           = "autosuggest";
	public static final String AUTO_SUGGESTION        = "autosuggestion";
	public static final String APPROVAL_TYPE          = "approvaltype";
	public static final String ELEMENT_TYPE           = "elementtype";
	public static final String SMARTTEXT_SEARCH       = "smarttextsearch";
	public static final String TABLE_PREVIEW          = "tablepreview";
	public static final String MAX_CHARS              = "maxchars";
	public static final String TEXT_TYPE              = "type";
	/**
	 * The two _FRM constants are camelCase keys, while ALLOW_INHERIT_CONTENT, INHERIT_CONTENT_FROM
	 * and ELEMENT_INHERIT_CONTENT_FROM are spaced, capitalised labels. The same setting is spelled
	 * differently in each form, so the wrong one of a pair will not match.
	 */
	public static final String ALLOW_INHERIT_CONTENT_FRM       = "allowInheritContent";
	public static final String INHERIT_CONTENT_FRM    = "inheritContentFrom";
	public static final String ALLOW_INHERIT_CONTENT           = "Allow Inherit Content";
	public static final String INHERIT_CONTENT_FROM   = "Inherit Content From";
	public static final String ELEMENT_INHERIT_CONTENT_FROM   = "Element Inherit Content From";
	public static final String LAYOUT_TYPE            = "layoutType";
	public static final String LAYOUT                 = "layout";		
	public static final String MASTER                 = "master";
	public static final String DELETE                 = "deletion";
	public static final String ROLE                   = "role";
	public static final String TCP                    = "tcp";
	public static final String LANG                   = "lang";
	/**
	 * LANG_SMART_NAME and OTHER_LANG_SMART_NAME further down hold the same bracketed text, so
	 * comparing against either gives the same result.
	 */
	public static final String LANG_SMART_NAME        = "[LANGUAGE]";
	
	/**
	 * Messages from here to LAYOUT_UPDATED are short outcome reports, and the "(s)" form lets one
	 * text cover one or many items.
	 */
	public static final String CONTENT_UPDATED                   = "Content(s) updated";
	public static final String SMARTNAME_RESOLVED                = "Value(s) resolved";
	public static final String TABLE_PREVIEW_UPDATED             = "Preview(s) updated";
	public static final String COMMENT_ADDED                     = "Comment(s) added";
	public static final String APPROVAL_STATUS_UPDATED           = "Approval status updated";
	public static final String PERMISSION_UPDATED                = "Permission(s) updated";
	public static final String ELEMENT_TYPE_REMOVED              = "ElementType(s) Removed";
	public static final String ELEMENT_TYPE_ADDED                = "ElementType(s) Added";
	public static final String INVARIANT_FLAG_UPDATED            = "Invariant flag(s) is updated";
	public static final String SEARCH_SOURCE_UPDATED             = "Search Source(s) updated";
	public static final String AUTO_SUGGEST_FLAG_UPDATED         = "Auto Suggest(s) updated";
	public static final String TEXT_TYPE_UPDATED                 = "Text type(s) updated";
	public static final String ALLOW_INHERIT_CONTENT_UPDATED              = "Allow Inherit Content(s) updated";
	public static final String INHERIT_CONTENT_FROM_UPDATED      = "Inherit Content From updated";
	/**
	 * This holds the same text as INHERIT_CONTENT_FROM_UPDATED, so the message alone does not show
	 * which of the two updates happened.
	 */
	public static final String ELEMENT_INHERIT_CONTENT_FROM_UPDATED = "Inherit Content From updated";
	/**
	 * NEW_LANGUAGE is a lowercase underscore key, not a message like its neighbours.
	 * NEW_LANGUAGE_ADDED is the matching message.
	 */
	public static final String NEW_LANGUAGE                      = "new_language";
	public static final String NEW_LANGUAGE_ADDED                = "New language(s) added";
	public static final String LANGUAGE_DELETED                  = "Language(s) deleted";
	public static final String ELEMENT_TYPE_UPDATED              = "Element type(s) updated";
	public static final String APPROVAL_TYPE_UPDATED             = "Approval type(s) updated";
	public static final String MAX_CHARS_UPDATED                 = "Character Limit(s) updated";
	public static final String LAYOUT_TYPE_UPDATED               = "Layout type(s) updated";	
	public static final String LAYOUT_UPDATED                    = "Layout(s) Updated";
	public static final String ELEMENT                           = "element";
	public static final String STATE                             = "state";
	public static final String OTHER_LANG_SMART_NAME             = "[LANGUAGE]";
	
	/**
	 * TRUE and FALSE match the text String.valueOf gives for a boolean, so a flag can be tested
	 * with TRUE.equals(String.valueOf(flag)).
	 */
	public static final String TRUE                              = "true";
	public static final String FALSE                             = "false";
	public static final String DEFAULT                           = "Default";
	/**
	 * TextContentElement.getInheritContentFrom returns NONE when no inherit source is stored. Its
	 * setInheritContentFrom stores NONE when an element is pointed at its own language.
	 */
	public static final String NONE                              = "None";
	public static final String CREATED                           = "created";
	public static final String UPDATED                           = "updated";
	public static final String USER                              = "user";
	public static final String DELEGATE                          = "delegate";
	public static final String SMARTNAME                         = "smartName";
	public static final String STATUS                            = "status";	
	public static final String RESOLVED_SMART_OBJECTS            = "resolvedsmartobjects";
	public static final String RESOLVED_SMART_OBJECT             = "resolvedsmartobject";
	/**
	 * The key is "resolvedDocVersion", not the constant's name. RESOLVED_EXPIRY_DATE below is
	 * "expiryDate", a different key from EXPIRY_DATE, which holds "EXPIRY_DATE".
	 */
	public static final String DOC_VERSION_ID             = "resolvedDocVersion";
	public static final String RESOLVED_EXPIRY_DATE              = "expiryDate";
		
	public static final String LANGLIST_COLUMN_LANGUAGE_CODE     = "LANGUAGE_CODE";
	public static final String LANGLIST_COLUMN_DESCRIPTOR        = "DESCRIPTOR";
	public static final String LANGLIST_COLUMN_FLAG_FILENAME     = "FLAG_FILENAME";
	public static final String LANGLIST_COLUMN_LANGUAGE_INDEX    = "LANGUAGE_INDEX";
	public static final String LANGLIST_COLUMN_DIRECTION         = "DIRECTION";
	public static final String LANGLIST_COLUMN_FONT_FAMILY       = "FONT_FAMILY";
	public static final String LANGLIST_COLUMN_FOLLOW            = "FOLLOW";
	/**
	 * Unlike ELEMLIST_MAX_ROWS and TABLE_ELEMLIST_MAX_ROWS, which are boxed Integer fields, this
	 * limit is a primitive int.
	 */
	public static final int LANGLIST_MAX_ROW_NUMBER              = -1;
	
	/**
	 * ELEMLIST_NAME and ELEMLIST_COLUMN_ELEMENTTYPE_CODE both hold "ELEMENT_TYPES", so the list
	 * and its code column share one name.
	 */
	public static final String ELEMLIST_NAME                         = "ELEMENT_TYPES";
	
	public static final String ELEMLIST_COLUMN_ELEMENTTYPE_CODE      = "ELEMENT_TYPES";
	public static final String ELEMLIST_COLUMN_ELEMENTTYPE_HUMANREADABLE = "HUMAN_READABLE_FORM";
	public static final String ELEMLIST_COLUMN_ELEMENTTYPE_CATEGORY      = "ELEMENT_CATEGORY";	
	public static final String ELEMLIST_COLUMN_ELEMENTTYPE_COLOR         = "COLOR";	
	public static final Integer ELEMLIST_MAX_ROWS                    = -1;

	/**
	 * Role names are upper case, and TCP_ADD_LANGUAGE contains a space, so it must be matched as
	 * the exact text "ADD LANGUAGE".
	 */
	public static final String TCP_APPROVER                      = "APPROVER";
	public static final String TCP_EDITOR                        = "EDITOR";
	public static final String TCP_ADD_LANGUAGE                  = "ADD LANGUAGE";
	
	public static final String ADD_ACTION                        = "add";
	public static final String REMOVE_ACTION                     = "remove";
	public static final String UPDATE_ACTION                     = "update";
	public static final String INHERIT_ACTION                    = "inherit";
	
	/**
	 * Each value spells out its condition in words, and the text differs from the constant name:
	 * NEW_VAL_IS_NOT_EMPTY is "if_new_value_is_not_empty". ALWAYS and
	 * CURR_VAL_EMPTY_AND_NEW_VAL_NOT_EMPTY lack the "if_" prefix that the other four carry.
	 */
	public static final String ALWAYS                            = "always";
	public static final String NEW_VAL_IS_NOT_EMPTY              = "if_new_value_is_not_empty";
	public static final String CURR_VAL_IS_EMPTY_OR_NOT_AVAIL    = "if_current_value_is_empty_or_not_available";
	public static final String CURR_VAL_EMPTY_AND_NEW_VAL_NOT_EMPTY = "current_value_is_empty_and_new_value_is_not_empty";
	public static final String CURR_VAL_EMPTY                    = "if_current_value_is_empty";
	public static final String CURR_VAL_UNAVAILABLE              = "if_current_value_is_not_available";

	public static final String NEW_ELEMENT_TYPE                  = "new_element_type";
	/**
	 * ADD_ELEMENT_TYPE is "ElementType Added", close to but not the same text as
	 * ELEMENT_TYPE_ADDED ("ElementType(s) Added").
	 */
	public static final String ADD_ELEMENT_TYPE                  = "ElementType Added";
	
	/**
	 * State values as stored text. APPROVED is "signed-off" and REJECTED is "signoff-rejected", so
	 * code that matches stored states must use these constants, not the constant names.
	 */
	public static final String STATUS_RESET                      = "resetstatus";
	public static final String DRAFT                             = "draft";
	public static final String READY_FOR_APPROVAL                = "ready-for-approval";
	public static final String APPROVED                          = "signed-off";
	public static final String REJECTED                          = "signoff-rejected";
	/**
	 * EMPTY is the word "EMPTY", not an empty string, so it does not match "" or an isEmpty check.
	 */
	public static final String EMPTY                             = "EMPTY";
	public static final String EXPIRY_DATE                       = "EXPIRY_DATE";
	
	/**
	 * These follow the layout of the ELEMLIST constants for table element types, with each column
	 * name carrying a STRUCT_ prefix. No colour column is defined for tables.
	 */
	public static final String TABLE_ELEMLIST_NAME                         = "TABLE_ELEMENT_TYPES";
	public static final String TABLE_ELEMLIST_COLUMN_ELEMENTTYPE_CODE      = "STRUCT_ELEMENT_TYPES";
	public static final String TABLE_ELEMLIST_COLUMN_ELEMENTTYPE_HUMANREADABLE = "STRUCT_HUMAN_READABLE_FORM";
	public static final String TABLE_ELEMLIST_COLUMN_ELEMENTTYPE_CATEGORY      = "STRUCT_ELEMENT_CATEGORY";	
	public static final Integer TABLE_ELEMLIST_MAX_ROWS                         = -1;
	
	// EM property names...
	
	public static final String MASTER_TEXT_LANGUAGE              = "MASTER_TEXT_LANGUAGE";
	/**
	 * Property names are upper case. CHILI_VARIABLE holds "ARTWORK_VARIABLE", so the stored name
	 * differs from the constant's name.
	 */
	public static final String TRANSLATION_LANGUAGE              = "TRANSLATION_LANGUAGE";
	public static final String SMART_TEXT_REFERENCES             = "SMART_TEXT_REFERENCES";
	public static final String ENTIRE_ATTRIBUTE_LIST             = "ENTIRE_ATTRIBUTE_LIST";
	public static final String SELECTED_ATTRIBUTE_LIST           = "SELECTED_ATTRIBUTE_LIST";
	public static final String LOCATION_LIST                     = "LOCATION_LIST";
	public static final String INSTANCE_SEQUENCE                 = "INSTANCE_SEQUENCE";
	public static final String EXPECTED_NUMBER_OF_OCCURRENCES    = "EXPECTED_NUMBER_OF_OCCURRENCES";
	public static final String EXTERNAL_IMAGE_PATH               = "EXTERNAL_IMAGE_PATH";
	public static final String CHILI_VARIABLE                    = "ARTWORK_VARIABLE";
	public static final String SYMBOL_NAME                       = "SYMBOL_NAME";
	public static final String BARCODE_TYPE                      = "BARCODE_TYPE";
	public static final String BARCODE_BASECODE                  = "BARCODE_BASECODE";
	public static final String BARCODE_COMPOSITE_COMPONENT       = "BARCODE_COMPOSITE_COMPONENT";	
	public static final String PREVIEW_TYPE                      = "PREVIEW_TYPE";	
	public static final String PREVIEW_DOCUMENT                  = "PREVIEW_DOCUMENT";				
		 
	/**
	 * Extensions include the leading dot and are appended directly: base name "label" plus
	 * TEXTDOC_EXT gives "label.wcc".
	 */
	public static final String BARCODE_FILE_EXT                  = ".wbc";
	public static final String TABLE_FILE_EXT          			 = ".wtc";
	public static final String TEXTDOC_EXT 						 = ".wcc";
	public static final String XLIFF_FILE_EXTENSION       		 = ".xlf";
	        
	/**
	 * Document kinds in lower case, distinct from the upper-case kinds that follow.
	 */
	public static final String BARCODE_DOC                       = "barcode";
	public static final String IMAGES_DOC                        = "images";
	public static final String SYMBOLS_DOC                       = "symbols";
	public static final String TABLE_DOC                         = "table";
	public static final String TEXT_DOC                          = "text";
	
	public static final String NUTRITION_FACTS                   = "NUTRITION_FACTS";
	public static final String DESIGN_GRAPHIC                    = "DESIGN_GRAPHIC";
	public static final String ICON                              = "ICON";	
	
    /**
     * Prefix and suffix are separate halves. Joined around a middle part, they give keys such as
     * "textcontent_" + "abc" + "_Any" = "textcontent_abc_Any".
     */
    public static final String TEXT_CONTENT_PREFIX               = "textcontent_";
    public static final String TEXT_CONTENT_SUFFIX               = "_Any";
    public static final String LANGUAGE_MODIFIED_PREFIX          = "languagemodified_";
    public static final String LANGUAGE_MODIFIED_SUFFIX          = "_updated";
    
    ////////////////  ERRORS
    
    public static final String NOT_A_TEXT_CONTENT_DOCUMENT       = "Document is not a Text Content document.";
    
    ////////////////  ENUM
	 public enum XliffTranslation {
			FILE_UPDATE_SUCCESSFUL,    // file update is successful
			FILE_IS_INVARIANT,         // failed since file is invariant
			TEXTCONTENT_DELETED,       // failed since text content is deleted
			LANGUAGE_NOT_CREATED,      // failed since there is no language
			CONTENT_APPROVED,          // failed since content has already been approved
			FILE_UPDATE_FAILED;        // failed due to other reason

	}
}
