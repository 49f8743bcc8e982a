/*
 * Checked exception that carries the message the caller gives; it has no form without a message
 * and none with a cause.
 */
package com.dorviza.webcenter.exceptions;

/**
 * Project attributes can't be changed on a project that is not active.
 */
public class NoUpdateInactiveProjAttrsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoUpdateInactiveProjAttrsException(String message)
	{
		super(message);
	}
}
