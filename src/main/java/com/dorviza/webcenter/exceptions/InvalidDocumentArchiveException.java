/*
 * Checked exception that carries the message of the code that throws it; it has no constructor for
 * a cause and none without a message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document archive lacks the files it must hold.
 */
public class InvalidDocumentArchiveException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidDocumentArchiveException(String message)
	{
		super(message);
	}
}
