/*
 * Declares the error tag for content files that fail their schema check; {0} in the message takes
 * one argument.
 */
package com.dorviza.webcenter.textcontent;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Errors of checking content files against their schema.
 */
public class TextContentErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	/**
	 * A content file (wcc or wtc) does not match its schema.
	 */
	public static final ErrorTag ERR_TEXT_VALIDATION =
			makeErrorTag("ERR_TEXT_VALIDATION",
						 "The content file is not valid: {0}");
}
