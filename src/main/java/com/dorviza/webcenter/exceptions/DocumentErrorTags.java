/*
 * Constant holder with a single document error tag, made at class load; the private constructor
 * stops instances from being created.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the document functions, each a lookup key with its default English text.
 */
public final class DocumentErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	public static final ErrorTag RUN_STANDARD_ERROR_BOARD_MISSING = makeErrorTag("RUN_STANDARD_ERROR_BOARD_MISSING", "The standard cannot be run: the board is missing.");

	private DocumentErrorTags()
	{
	}
}
