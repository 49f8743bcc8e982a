/*
 * Checked exception that carries the caller's message; it has no constructor that takes a cause
 * and none without a message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A user can't be deleted: documents of theirs are in an ongoing approval cycle.
 */
public class UserOwnsApprovalException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UserOwnsApprovalException(String message)
	{
		super(message);
	}
}
