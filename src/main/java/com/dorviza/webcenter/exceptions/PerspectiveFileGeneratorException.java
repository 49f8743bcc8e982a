/*
 * Checked exception built from either a message or an underlying cause; when built from a cause,
 * its message is the cause's toString.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A perspective file could not be generated.
 */
public class PerspectiveFileGeneratorException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PerspectiveFileGeneratorException(String message)
	{
		super(message);
	}

	public PerspectiveFileGeneratorException(Throwable cause)
	{
		super(cause);
	}
}
