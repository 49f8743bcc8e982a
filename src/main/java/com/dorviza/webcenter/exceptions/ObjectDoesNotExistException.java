/*
 * Checked exception whose only constructor needs the message and passes it straight to Exception.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An object asked for does not exist in the database.
 */
public class ObjectDoesNotExistException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ObjectDoesNotExistException(String message)
	{
		super(message);
	}
}
