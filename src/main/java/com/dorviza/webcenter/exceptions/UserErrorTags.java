/*
 * Constant holder for the user error tags, made at class load; the private constructor blocks
 * instances.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the user functions, each a lookup key with its default English text.
 */
public final class UserErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	public static final ErrorTag USERNAME_EMPTY = makeErrorTag("USERNAME_EMPTY", "The user name must be specified.");
	public static final ErrorTag LAST_NAME_EMPTY = makeErrorTag("LAST_NAME_EMPTY", "The last name must be specified.");
	/**
	 * This is the only tag here with a {0} marker, which by its text takes the rejected user name.
	 */
	public static final ErrorTag INVALID_USERNAME = makeErrorTag("INVALID_USERNAME", "The user name \"{0}\" is reserved and cannot be used.");

	private UserErrorTags()
	{
	}
}
