/*
 * Checked exception whose only constructor takes the message text.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A user can't be deleted: they own tasks.
 */
public class UserOwnsTasksException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UserOwnsTasksException(String message)
	{
		super(message);
	}
}
