/*
 * Defines the error tags for exporting and importing saved searches, each a key plus a message
 * template whose numbered slots carry the search name, item type, id or name as each message
 * shows. Export tags report a reference to an item that no longer exists and end the export.
 * Import tags range from blocking problems, where the search cannot be imported, to recoverable
 * ones where a filter is switched, removed or cleared, or a feature stays inactive until
 * configured.
 */
package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.valvonex.wc.ejb.ErrorTag;

public class SearchImportExportErrorTags extends ErrorTag {
	private static final long serialVersionUID = 4604024073849400239L;

	// EXPORT TIME ERRORS
	public static final ErrorTag SAVEDSEARCHEXPORT_MISSING_REFERENCE = makeErrorTag("SAVEDSEARCHEXPORT_MISSING_REFERENCE", 
			"This Saved Search is referring to an external resource of type {0} with id {1} which no longer exists... The Saved Search failed to export. Tip: for missing Roles, Attributes and Specifications, simply resaving the search will remove the missing dependencies. For other items, look where they are set in the Search Setup and change the value.");
	/**
	 * Same message as the tag above but with the saved search's name as {0}, shifting type and id
	 * to {1} and {2}.
	 */
	public static final ErrorTag SAVEDSEARCHEXPORT_MISSING_REFERENCE_WITH_NAME = makeErrorTag("SAVEDSEARCHEXPORT_MISSING_REFERENCE_WITH_NAME", 
			"The Saved Search \"{0}\" is referring to an external resource of type {1} with id {2} which no longer exists... The Saved Search failed to export. Tip: for missing Roles, Attributes and Specifications, simply resaving the search will remove the missing dependencies. For other items, look where they are set in the Search Setup and change the value.");
	

	// IMPORT TIME ERRORS
	public static final ErrorTag SAVEDSEARCHIMPORT_ROMD_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ROMD_MISSING", 
			"The Document Type specific information \"{0}\" is missing on this server. The Saved Search cannot be imported.");
	/**
	 * Like the tag above, every tag from here through the task type one ends with the search not
	 * being imported.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_ATTRIBUTE_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ATTRIBUTE_MISSING", 
			"The Attribute \"{0}\" is missing on the system. The Saved Search cannot be imported.");
	/**
	 * {0} is the attribute; used when it exists but its type or restricted-set status differs.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_ATTRIBUTE_TYPE_MISMATCH = makeErrorTag("SAVEDSEARCHIMPORT_ATTRIBUTE_TYPE_MISMATCH", 
			"The Attribute \"{0}\" is of the wrong type or is (not) a restricted set. The Saved Search cannot be imported.");
	/**
	 * {0} is the kind of item and {1} its name, so one tag covers any item kind.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_ITEM_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ITEM_MISSING", 
			"The Saved Search depends on a(n) {0} \"{1}\" which does not exist in the system. The Saved Search cannot be imported.");
	public static final ErrorTag SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING", 
			"The Saved Search depends on an Attribute Category \"{0}\" which does not exist in the system. The Saved Search cannot be imported.");
	public static final ErrorTag SAVEDSEARCHIMPORT_TASK_TYPE_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_ATTRIBUTE_CATEGORY_MISSING", 
			"The Saved Search depends on a Task Type \"{0}\" which does not exist in the system. The Saved Search cannot be imported.");
	
	/**
	 * Recoverable: a missing item in the Project Status filter turns that filter into free text
	 * mode instead of blocking the import.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_ITEM_MISSING_SWITCH = makeErrorTag("SAVEDSEARCHIMPORT_ITEM_MISSING_SWITCH", 
			"The Project Status filter tries to filter on a {0} \"{1}\" which does not exist on the system. The filter will be switched to \"free text field mode\".");
	
	/**
	 * Recoverable: the filter on the missing item is removed from the saved search.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE = makeErrorTag("SAVEDSEARCHIMPORT_ITEM_MISSING_REMOVE", 
			"The Saved Search tries to filter on a(n) {0} \"{1}\" which does not exist in the system. The filter will be removed from the Saved Search.");
	/**
	 * The search is not blocked, but cascading dropdowns and the asset browser stay inactive until
	 * the list exists.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_LIST_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_LIST_MISSING", 
			"The List \"{0}\" does not exist on the system. Cascading dropdowns and asset browser will not work until the list is configured.");
	
	/**
	 * {0} is the language name and {1} its code; the element type tag below uses the same two-slot
	 * form.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_PCM_LANGUAGE_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_PCM_LANGUAGE_MISSING", 
			"The Text Content Management Language \"{0}\" (with code \"{1}\") does not exist on the system. The Text Content filter will not work until the language list is correctly configured.");
	public static final ErrorTag SAVEDSEARCHIMPORT_PCM_ELEMENTTYPE_MISSING = makeErrorTag("SAVEDSEARCHIMPORT_PCM_ELEMENTTYPE_MISSING", 
			"The Text Content Element Type \"{0}\" (with code \"{1}\") does not exist on the system. The Element Type filter will not work until the Element Type list is correctly configured.");

	/**
	 * {0} names the attribute and {1} the referenced document; the criterion is cleared rather
	 * than the import failing.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_DOCUMENT_REFERENCE_LOSE_VALUE = makeErrorTag("SAVEDSEARCHIMPORT_DOCUMENT_REFERENCE_LOSE_VALUE", 
			"Attribute \"{0}\" is a document reference. It has a document reference filter configured in \"select\" mode. (Document: \"{1}\") That is not supported and the criterion will be cleared.");

	/**
	 * Takes no arguments; characteristics are stripped from the search.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_CHARACTERISTICS_NOT_SUPPORTED = makeErrorTag("SAVEDSEARCHIMPORT_CHARACTERISTICS_NOT_SUPPORTED", 
			"Importing a Saved Search with Characteristics is not supported. The Characteristics will be removed from the Saved Search.");
	
	/**
	 * {0} is the template name; only the link to it is lost.
	 */
	public static final ErrorTag SAVEDSEARCHIMPORT_PROJECTCREATIONLINK_TEMPLATE_NOT_SUPPORTED = makeErrorTag("SAVEDSEARCHIMPORT_PROJECTCREATIONLINK_TEMPLATE_NOT_SUPPORTED", 
			"The Saved Search had a template \"{0}\" configured for the \"Show Project Creation Link\". The link to this Template is lost.");

	}
