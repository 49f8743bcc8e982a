/*
 * Checked exception whose single constructor passes the given message unchanged to Exception.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A user can't be deleted: they have documents checked out.
 */
public class UserOwnsCheckoutsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UserOwnsCheckoutsException(String message)
	{
		super(message);
	}
}
