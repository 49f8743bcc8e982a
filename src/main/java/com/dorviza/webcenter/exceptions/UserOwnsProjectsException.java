/*
 * Checked exception that always carries the message it was given.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A user can't be deleted: they own projects.
 */
public class UserOwnsProjectsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UserOwnsProjectsException(String message)
	{
		super(message);
	}
}
