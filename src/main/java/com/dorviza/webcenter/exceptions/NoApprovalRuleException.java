/*
 * Checked exception that can be thrown bare, with a null message, or with a message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * No approval rule is set for the document.
 */
public class NoApprovalRuleException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoApprovalRuleException()
	{
	}

	public NoApprovalRuleException(String message)
	{
		super(message);
	}
}
