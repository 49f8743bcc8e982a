/*
 * Checked exception whose only constructor passes the caller's message straight to Exception.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document version could not be loaded.
 */
public class DocVersionNotLoadedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DocVersionNotLoadedException(String message)
	{
		super(message);
	}
}
