/*
 * Checked exception that always carries the message given by the code that throws it.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document could not be loaded.
 */
public class DocNotLoadedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DocNotLoadedException(String message)
	{
		super(message);
	}
}
