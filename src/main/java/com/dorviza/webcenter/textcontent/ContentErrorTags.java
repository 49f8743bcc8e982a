package com.dorviza.webcenter.textcontent;

import com.valvonex.wc.ejb.ErrorTag;

//CHECKSTYLE:OFF Too long to match line limits
/**
 *
 * A tag is the combination of a string to be added with an exception
 *         with description of to solve the message and the meassage
 *         which is displayed in the client.
 *
 */
public class ContentErrorTags extends ErrorTag {

    /**
     * Changing this value makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = -1494751154817071462L;

    /**
     * For the case when no a textcontent operation are performed on a non textcontent document.
     */
    public static final ErrorTag TEXTCONTENT_OPERATION_ONLY =
            makeErrorTag("TEXTCONTENT_OPERATION_ONLY",
                         "This is only supported on a Text Content document.");

    /**
     * For the case when no Operation is allowed on the given LanguageElement.
     */
    public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_EDIT =
            makeErrorTag("TEXTCONTENTELEMENT_OPERATION_NO_EDIT",
                         "You can currently not edit Language Element ({0}): {1}");

    /**
     * For the case when all smartnames cannot be resolved on an unapproved document to approve.
     */
    public static final ErrorTag TEXTCONTENTELEMENT_UNABLE_RESOLVE =
            makeErrorTag("TEXTCONTENTELEMENT_UNABLE_RESOLVE",
                         "You can currently not resolve Language Element ({0}), "
                       + "this is only possible for smartnamed values when the document is not yet approved.");

    /**
     * For the case when no Approval can be started on the given LanguageElement.
     */
    public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_START_APPROVAL =
            makeErrorTag("TEXTCONTENTELEMENT_OPERATION_NO_START_APPROVAL",
                         "You can currently not start approval on Language Element ({0}).");

    /**
     * For the case when no Approval can be stopped on the given LanguageElement.
     */
    public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_STOP_APPROVAL =
            makeErrorTag("TEXTCONTENTELEMENT_OPERATION_NO_STOP_APPROVAL",
                         "You can currently not stop approval on Language Element ({0}).");

    /**
     * For the case when no Approval can be done on the given LanguageElement.
     */
    public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_APPROVAL =
            makeErrorTag("TEXTCONTENTELEMENT_OPERATION_NO_APPROVAL",
                         "You can currently not approve Language Element ({0}).");

    /**
     * For the case when no Approval can be done on the given LanguageElement due to wrong password.
     */
    public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_APPROVAL_PASSWORD =
            makeErrorTag("TEXTCONTENTELEMENT_OPERATION_APPROVAL_PASSWORD",
                         "You have given an invalid password when approving/rejecting the Language Element ({0}).");

    /**
     * For the case when no Revert to Draft can be done on the given LanguageElement.
     */
    public static final ErrorTag TEXTCONTENTELEMENT_OPERATION_NO_REVERT_DRAFT =
            makeErrorTag("TEXTCONTENTELEMENT_OPERATION_NO_REVERT_DRAFT",
                         "You can currently not revert Language Element ({0}) to draft.");

    /**
     * For the case when no a given Language is already added to the LanguageCollection for Textcontent.
     */
    public static final ErrorTag TEXTCONTENT_LANG_ALREADY_ADDED =
            makeErrorTag("TEXTCONTENT_LANG_ALREADY_ADDED",
                         "You can not add the Language Element ({0}) since it's already added.");

    /**
     * For the case when no a given Language is already removed from the LanguageCollection for Textcontent.
     */
    public static final ErrorTag TEXTCONTENT_LANG_ALREADY_REMOVED =
            makeErrorTag("TEXTCONTENT_LANG_ALREADY_REMOVED",
                         "You can not remove the Language Element ({0}) since it's already removed.");

    /**
     * For the case when no Operation is allowed on the given Content.
     */
    public static final ErrorTag CONTENT_OPERATION_NO_MANAGE =
            makeErrorTag("CONTENT_OPERATION_NO_MANAGE",
                         "You can currently not manage the Content document.");

    /**
     * For the case when there are no permissions to add Langauge to Content.
     */
    public static final ErrorTag CONTENT_OPERATION_NO_ADD_PERMISSION =
            makeErrorTag("CONTENT_OPERATION_NO_ADD_PERMISSION",
                         "You are not part of a Role that has Content Manager or Add Language permissions for ({0})");

    /**
     * For the case when the a document is not the latest and approve is tried.
     */
    public static final ErrorTag CONTENT_APPROVAL_NOT_LATEST =
            makeErrorTag("CONTENT_APPROVAL_NOT_LATEST",
                         "The approved content ({0}) is outdated and could therefore not be saved.");

    /**
     * For the case when the a master lang is not allowed for approve when the statement on 
     * the master language is not signed off in lastest version.
     */
    public static final ErrorTag CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST =
            makeErrorTag("CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST",
                         "The master text of this statement is not signed off yet on latest version for ({0})");

    /**
     * For the case when the a document is not the latest and edit is tried.
     */
    public static final ErrorTag CONTENT_EDIT_NOT_LATEST =
            makeErrorTag("CONTENT_EDIT_NOT_LATEST",
                         "The edited content ({0}) is outdated and could therefore not be saved.");

    /**
     * Error tag when non latest document's action are being saved.
     */
    public static final ErrorTag CONTENT_ACTION_NOT_LATEST =
            makeErrorTag("CONTENT_ACTION_NOT_LATEST",
                         "You can only save this action on the latest version of a document ({0}).");

    /**
     * Error tag, when activating/de activating a language, with a wrong status.
     */
    public static final ErrorTag TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED =
            makeErrorTag("TEXTCONTENTELEMENT_STATUSCHANGE_NOT_ALLOWED",
                         "You cannot change the status of the Language Element ({0}). Status has been updated by another User.");

    /**
     * For the case when not all actions could be saved.
     */
    public static final ErrorTag CONTENT_SAVE =
            makeErrorTag("CONTENT_SAVE",
                         "Not all actions could properly be saved.");

    /**
     * For the case when the document is not latest.
     */
    public static final ErrorTag CONTENT_PERM_DOC_NOT_LATEST =
            makeErrorTag("CONTENT_PERM_DOC_NOT_LATEST",
                         "This is not the latest version of the Document.");

    /**
     * For the case when related project is not active.
     */
    public static final ErrorTag CONTENT_PERM_PROJ_NOT_ACTIVE =
            makeErrorTag("CONTENT_PERM_PROJ_NOT_ACTIVE",
                         "The Document is not in an active Project.");

    /**
     * For the case when the permissions have not been calculated.
     */
    public static final ErrorTag CONTENT_PERM_NOT_CALCULATED =
            makeErrorTag("CONTENT_PERM_NOT_CALCULATED",
                         "The permissions were not calculated.");

    /**
     * For the case when the WebCenter permissions on the document are insufficient.
     */
    public static final ErrorTag CONTENT_PERM_DOC_NO_WCR_CHECKIN =
            makeErrorTag("CONTENT_PERM_DOC_NO_WCR_CHECKIN",
                    "Insufficient WebCenter permissions to view and update this Document.");

    /**
     * For the case when the user is not in a role that is allowed.
     */
    public static final ErrorTag CONTENT_PERM_NO_APPROVAL_ROLE =
            makeErrorTag("CONTENT_PERM_NO_APPROVAL_ROLE",
                         "You are not part of a Role that has Review permissions.");

    /**
     * For the case when the user is not in a role that is allowed.
     */
    public static final ErrorTag CONTENT_PERM_NO_EDITOR_ROLE =
            makeErrorTag("CONTENT_PERM_NO_EDITOR_ROLE",
                         "You are not part of a Role that has Editor permissions.");

    /**
     * For the case when the user is not in a role that is allowed.
     */
    public static final ErrorTag CONTENT_PERM_NO_CONTENT_MANAGER_ROLE =
            makeErrorTag("CONTENT_PERM_NO_CONTENT_MANAGER_ROLE",
                         "You are not part of a Role that has Content Manager permissions.");

    /**
     * For the case when the user is not in a role that is allowed.
     */
    public static final ErrorTag CONTENT_PERM_NO_ADD_LANGUAGE_ROLE =
            makeErrorTag("CONTENT_PERM_NO_ADD_LANGUAGE_ROLE",
                         "You are not part of a Role that has Add Language permissions.");

    /**
     * For the case when then master language has not yet been signed off.
     */
    public static final ErrorTag CONTENT_PERM_MASTER_NOT_SIGNEDOFF =
            makeErrorTag("CONTENT_PERM_MASTER_NOT_SIGNEDOFF",
                         "The master text of this statement is not signed off yet.");

    /**
     * For the case when the user is trying to edit a signed off statement.
     */
    public static final ErrorTag CONTENT_PERM_EDIT_SIGNEDOFF =
            makeErrorTag("CONTENT_PERM_EDIT_SIGNEDOFF",
                         "You can't edit an statement which is signed off.");
    /**
     * For the case when then user trying to edit rejected text.
     */
    public static final ErrorTag CONTENT_PERM_EDIT_SIGNOFF_REJECTED =
            makeErrorTag("CONTENT_PERM_EDIT_SIGNOFF_REJECTED",
                         "You can't edit sign-off rejected text.");

    /**
     * For the case when the user is trying to edit a statement pending for approval.
     */
    public static final ErrorTag CONTENT_PERM_EDIT_READY_FOR_APPROVAL =
            makeErrorTag("CONTENT_PERM_EDIT_READY_FOR_APPROVAL",
                         "You can't edit a statement which is pending for approval.");

    /**
     * For the case when the statement can't be edited in its current state.
     */
    public static final ErrorTag CONTENT_PERM_EDIT_STATE =
            makeErrorTag("CONTENT_PERM_EDIT_STATE",
                         "You can't edit a statement in this state.");

    /**
     * For the case when the user is trying to review a signed off statement.
     */
    public static final ErrorTag CONTENT_PERM_REVIEW_SIGNEDOFF =
            makeErrorTag("CONTENT_PERM_REVIEW_SIGNEDOFF",
                         "You can't review a statement which is already signed off.");
    
    /**
     * For the case when the table is approved while not all its elements are approved and resolved.
     */
    public static final ErrorTag CONTENT_SIGNEDOFF_NOT_ALLOWED =
            makeErrorTag("CONTENT_SIGNEDOFF_NOT_ALLOWED",
                         "You can only approve the table when all its elements are approved and the content of these elements are resolved.");

    /**
     * For the case when the language is rejected state and review is tried.
     */
    public static final ErrorTag CONTENT_PERM_REVIEW_REJECTED =
            makeErrorTag("CONTENT_PERM_REVIEW_REJECTED",
                         "You can't review a statement which is already signed off.");

    /**
     * For the case when the statement can't be reviewed in its current state.
     */
    public static final ErrorTag CONTENT_PERM_REVIEW_STATE =
            makeErrorTag("CONTENT_PERM_REVIEW_STATE",
                         "You can't review a statement in this state.");

    /**
     * For the case when there is an unresolved smarttext.
     */
    public static final ErrorTag CONTENT_PERM_UNRESOLVED_TEXT =
            makeErrorTag("CONTENT_PERM_UNRESOLVED_TEXT",
                         "You can't review a statement which has unresolved smart text.");

    /**
     * For the case when user already reviewed the content.
     */
    public static final ErrorTag CONTENT_PERM_ALREADY_REVIEWED =
            makeErrorTag("CONTENT_PERM_ALREADY_REVIEWED",
                         "You have already reviewed.");

    /**
     * For the case when user in same role, already reviewed the content.
     */
    public static final ErrorTag CONTENT_PERM_ALREADY_REVIEWED_ROLE =
            makeErrorTag("CONTENT_PERM_ALREADY_REVIEWED_ROLE",
                         "Somebody from your Group or Role already reviewed.");
    
    /**
     * For the case when the document version was deleted or you do not have permission on it.
     */
    public static final ErrorTag TEXTCONTENT_DOCVERSION_NOT_FOUND =
            makeErrorTag("TEXTCONTENT_DOCVERSION_NOT_FOUND",
                         "Cannot load Text Content Document version. You do not have view permissions on the Document or it was deleted.");

    /**
     * This tag and several below pass a third argument to makeErrorTag. In every such call here it
     * equals the first argument, so keep the two identical when adding one. The caller fills {0},
     * and the message quotes it.
     */
    public static final ErrorTag TEXTCONTENT_NOT_PART_OF_TABLE =
            makeErrorTag("TEXTCONTENT_NOT_PART_OF_TABLE",
                         "The Text Content '{0}' is no longer part of the Document.", "TEXTCONTENT_NOT_PART_OF_TABLE");
    
    /**
     * Same form as the text content tag above, one level down. {0} names the element, and the
     * message says the element is no longer part of the Document.
     */
    public static final ErrorTag ELEMENT_NOT_PART_OF_TEXTCONTENT =
            makeErrorTag("ELEMENT_NOT_PART_OF_TEXTCONTENT",
                         "The Element '{0}' is no longer part of the Document.", "ELEMENT_NOT_PART_OF_TEXTCONTENT");
    
    /**
     * For the case when a text content request could not be parsed.
     */
    public static final ErrorTag TEXTCONTENT_PARSE_ERROR =
            makeErrorTag("TEXTCONTENT_PARSE_ERROR",
                         "An error occurred while parsing text content request.");

    /**
     * For the case when the document has no attributes.
     */
    public static final ErrorTag CONTENT_NO_ATTR_EXIST =
            makeErrorTag("CONTENT_NO_ATTR_EXIST",
                         "No Attributes exist for this document.");

    /**
     * For the case when a document reference attribute has no text content document.
     */
    public static final ErrorTag TEXTCONTENT_NOT_FOUND =
            makeErrorTag("TEXTCONTENT_NOT_FOUND",
                         "Document Reference Attribute does not have any Text Content Document.");

    /**
     * The message has no placeholder, so it cannot identify the graphic document.
     */
    public static final ErrorTag XMP_DATA_NOT_FOUND =
            makeErrorTag("XMP_DATA_NOT_FOUND",
                         "No XMP Data in graphic document", "XMP_DATA_NOT_FOUND");

    /**
     * Like the XMP tag, the text has no placeholder, so the document is not named in it.
     */
    public static final ErrorTag ROMD_FILE_NOT_FOUND =
            makeErrorTag("ROMD_FILE_NOT_FOUND",
                         "Unable to find ROMD file for the given document.", "ROMD_FILE_NOT_FOUND");

    /**
     * The three extraction tags differ only in the kind of dynamic element: table, graphic or
     * barcode. When adding another kind, keep the field name and both string arguments identical.
     */
    public static final ErrorTag GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED =
            makeErrorTag("GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED",
                         "Extraction of Dynamic Table XMP failed.", "GRAPHIC_DYNAMIC_TABLE_EXTRACTION_FAILED");

    public static final ErrorTag GRAPHIC_DYNAMIC_GRAPHIC_EXTRACTION_FAILED =
            makeErrorTag("GRAPHIC_DYNAMIC_GRAPHIC_EXTRACTION_FAILED",
                         "Extraction of Dynamic Graphic XMP failed.", "GRAPHIC_DYNAMIC_GRAPHIC_EXTRACTION_FAILED");

    public static final ErrorTag GRAPHIC_DYNAMIC_BARCODE_EXTRACTION_FAILED =
            makeErrorTag("GRAPHIC_DYNAMIC_BARCODE_EXTRACTION_FAILED",
                         "Extraction of Dynamic Barcode XMP failed.", "GRAPHIC_DYNAMIC_BARCODE_EXTRACTION_FAILED");
    
    /**
     * For the case when graphic element cannot be made as a reference to a content.
     */
    public static final ErrorTag CONTENT_MAKE_SMART_REFERENCE_FAILED =
            makeErrorTag("CONTENT_MAKE_SMART_REFERENCE_FAILED",
                         "Cannot create text content reference for document version {0} in attribute {1}."
                         , "CONTENT_MAKE_SMART_REFERENCE_FAILED");
    
    /**
     * For the case when graphic element refered can have a cyclic unresoled dependency.
     */
    public static final ErrorTag CONTENT_DYNAMIC_SMART_REFERENCE_CYCLIC_FAILED = 
    			makeErrorTag("CONTENT_DYNAMIC_SMART_REFERENCE_CYCLIC_FAILED",
    						 "Cannot create text content because, there is an unresolved (cyclic) dependency"
    						 ,"CONTENT_DYNAMIC_SMART_REFERENCE_CYCLIC_FAILED");
    
    /**
     * For the case when the referenced document of a graphic element is not available.
     */
    public static final ErrorTag CONTENT_DYNAMIC_SMART_REFERENCE_FAILED = 
			makeErrorTag("CONTENT_DYNAMIC_SMART_REFERENCE_FAILED",
						 "Cannot create text content because, reference document not available"
						 ,"CONTENT_DYNAMIC_SMART_REFERENCE_FAILED");
    
    /**
     * For the case when unused SmartText is being removed.
     */
    public static final ErrorTag CONTENT_REMOVE_SMART_REFERENCE_FAILED =
            makeErrorTag("CONTENT_REMOVE_SMART_REFERENCE_FAILED",
                         "An error occurred while removing unused SmartText from attribute category."
                         , "CONTENT_REMOVE_SMART_REFERENCE_FAILED");

    
    /**
     * For the case when SmartText is being updated to the latest version.
     */
    public static final ErrorTag CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED =
            makeErrorTag("CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED",
                         "An error occurred while updating SmartText to latest version in attribute category."
                         , "CONTENT_UPDATE_TO_LATEST_SMART_REFERENCE_FAILED");
    
    /**
     * For the case when graphic element refered cannot be resolved.
     */
    public static final ErrorTag CONTENT_RESOLVE_SMART_REFERENCE_FAILED =
            makeErrorTag("CONTENT_RESOLVE_SMART_REFERENCE_FAILED",
                         "Cannot resolve text content reference from attribute {0} : INSTANCE_SEQUENCE {1} : language {2}"
                         , "CONTENT_RESOLVE_SMART_REFERENCE_FAILED");

    /**
     * One tag covers both the ROMD and the Chili source, and the message does not say which of the
     * two failed.
     */
    public static final ErrorTag GRAPHIC_TEXT_EXTRACTION_FAILED =
            makeErrorTag("GRAPHIC_TEXT_EXTRACTION_FAILED",
                         "Parsing CopyElement from ROMD file/Chili file failed"
                         , "GRAPHIC_TEXT_EXTRACTION_FAILED");
    
    /**
     * There is no placeholder, so the rejected localeId does not appear in the message.
     */
    public static final ErrorTag INVALID_LOCALE_ID_MAPPING =
            makeErrorTag("INVALID_LOCALE_ID_MAPPING",
                         "Invalid localeId mapping"
                         , "INVALID_LOCALE_ID_MAPPING");
    
    /**
     * The text describes an empty selection (no documents for the chosen option) rather than an
     * error during the export itself.
     */
    public static final ErrorTag GS1_EXPORT_FAILED =
            makeErrorTag("GS1_EXPORT_FAILED",
                         "GS1 Export Failed! No document(s) found for the option chosen"
                         , "GS1_EXPORT_FAILED");

    /**
     * For the case when there is more than one master language element on table content
     */
    public static final ErrorTag CONTENT_INVARIANT_ERROR =
            makeErrorTag("CONTENT_INVARIANT_ERROR",
                         "Document contains multiple masters, cannot make document invariant");
    
    /**
     * From here on no message has a placeholder, so none of them can name the document, table or
     * layout that was missing.
     */
    public static final ErrorTag TABLE_CONTENT_NOT_FOUND =
            makeErrorTag("TABLE_CONTENT_NOT_FOUND",
                         "Table content not found." );
    
    /**
     * For the case when the master language is not found.
     */
    public static final ErrorTag MASTER_LANGUAGE_NOT_FOUND =
            makeErrorTag("MASTER_LANGUAGE_NOT_FOUND",
                         "Master language not found." );
    
    /**
     * For the case when the table layout is not found.
     */
    public static final ErrorTag TABLE_LAYOUT_NOT_FOUND =
            makeErrorTag("TABLE_LAYOUT_NOT_FOUND",
                         "Table layout not found." );
    
    /**
     * For the case when a Text content is created without elements
     */
    public static final ErrorTag TABLE_CONTENT_NO_ELEMENTS =
            makeErrorTag("TABLE_CONTENT_NO_ELEMENTS",
                         "No elements added for languages");
    
    /**
     * For the case when the master layout is not found.
     */
    public static final ErrorTag MASTER_LAYOUT_NOT_FOUND =
            makeErrorTag("MASTER_LAYOUT_NOT_FOUND",
                         "Master layout not found." );

    /**
     * For the case when the table content project is not found.
     */
    public static final ErrorTag TABLE_CONTENT_PROJECT_NOT_FOUND =
            makeErrorTag("TABLE_CONTENT_PROJECT_NOT_FOUND",
                         "Table content project not found." );
 
    /**
     * The preview tags use the two-argument form, like the older tags above.
     */
    public static final ErrorTag PREVIEW_TEMPLATE_NOT_FOUND =
            makeErrorTag("PREVIEW_TEMPLATE_NOT_FOUND",
                         "Preview template not found." );

    /**
     * The message tells the client to save the table content document again when the preview width
     * is absent.
     */
    public static final ErrorTag PREVIEW_WIDTH_NOT_EXIST =
            makeErrorTag("PREVIEW_WIDTH_NOT_EXIST",
                         "Preview width is not available, please save the table content document again" );

    /**
     * This is the height counterpart of the width tag; keep both messages worded alike.
     */
    public static final ErrorTag PREVIEW_HEIGHT_NOT_EXIST =
            makeErrorTag("PREVIEW_HEIGHT_NOT_EXIST",
                         "Preview height is not available, please save the table content document again" );

    /**
     * The message reports a partial failure without naming the languages, since it has no
     * placeholder for them.
     */
    public static final ErrorTag FAILED_TO_GENERATE =
            makeErrorTag("FAILED_TO_GENERATE",
                         "Failed to generate report for few languages." );

}
//CHECKSTYLE:ON
