/*
 * Names the kinds of error a content update can report; the constants carry no data or behavior of
 * their own.
 */
package com.dorviza.webcenter.textcontent;

/**
 * Represents a content update error
 */
public enum ContentUpdateError {
	NON_CONTENT_FILE,
	NON_TEXTCONTENT_FILE,
	NON_TABLECONTENT_FILE,
	INVARIANT_CONTENT,
	CANNOT_REMOVE_MASTER,
	CANNOT_UPDATE_TRANSLATION_STATUS,
	NO_PROJECT_MASTER_LANG,
	CANNOT_UPDATE_UNRESOLVED_ELEMENT,
	NOT_LATEST_VERSION,
	CONTENT_INVARIANT_ERROR,
	CANNOT_INHERIT_CONTENT,
	INVALID_INHERIT_CONTENT_FRM_SETTINGS;
}
