/*
 * Checked exception with two forms: a bare one whose message is null, and one that carries a
 * message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An object can't be stored: its name is already in use.
 */
public class NameConflictException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NameConflictException()
	{
		super();
	}

	public NameConflictException(String message)
	{
		super(message);
	}
}
