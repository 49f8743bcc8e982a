/*
 * Immutable result of a password recheck, built once with an optional error and a signed flag.
 */
package com.dorviza.webcenter.security;

import com.valvonex.wc.ejb.ErrorTag;

import java.util.Optional;

/**
 * The outcome of re-checking a user's password before an approval: an error when the check
 * refused it, and whether the approval counts as signed.
 */
public class PasswordRecheckFeedback
{
	/**
	 * Null means no error; getErrorTag wraps it in an Optional.
	 */
	private final ErrorTag errorTag;

	private final boolean signed;

	public PasswordRecheckFeedback(ErrorTag errorTag, boolean signed)
	{
		this.errorTag = errorTag;
		this.signed = signed;
	}

	public Optional<ErrorTag> getErrorTag()
	{
		return Optional.ofNullable(errorTag);
	}

	public boolean isSigned()
	{
		return signed;
	}
}
