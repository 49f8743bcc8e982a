/*
 * Builds its message from an ErrorTag plus an optional reason, given either as a second tag or as
 * text.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * A save action on text content was refused; the ErrorTag says why, a second one the reason
 * behind it. Unchecked, as the save actions declare no exceptions.
 */
public class TextContentSaveFailureException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public TextContentSaveFailureException(ErrorTag errorTag)
	{
		// The cast picks the ErrorTag overload; a bare null would match both two-argument
		// constructors.
		this(errorTag, (ErrorTag) null);
	}

	public TextContentSaveFailureException(ErrorTag errorTag, ErrorTag reason)
	{
		// A non-null reason is added after a space, so tags that print as A and B give the message
		// "A B"; without a reason the message is the tag's text alone.
		super(reason == null ? String.valueOf(errorTag) : errorTag + " " + reason);
	}

	public TextContentSaveFailureException(ErrorTag errorTag, String reason)
	{
		super(reason == null ? String.valueOf(errorTag) : errorTag + " " + reason);
	}
}
