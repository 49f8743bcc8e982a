/*
 * Checked exception whose only constructor needs a message text, which it passes straight to
 * Exception.
 */
package com.dorviza.webcenter.exceptions;

/**
 * The CAD server could not do what it was asked, or could not be reached.
 */
public class CadXException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CadXException(String message)
	{
		super(message);
	}
}
