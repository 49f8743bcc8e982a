/*
 * Checked exception whose only constructor takes the message and passes it to Exception.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An approval rule is not valid.
 */
public class InvalidApprovalRuleException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidApprovalRuleException(String message)
	{
		super(message);
	}
}
