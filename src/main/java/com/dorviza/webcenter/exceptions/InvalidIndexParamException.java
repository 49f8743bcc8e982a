/*
 * Checked exception whose single constructor needs the message text and passes it unchanged to
 * Exception.
 */
package com.dorviza.webcenter.exceptions;

/**
 * The search index settings of the configuration are invalid.
 */
public class InvalidIndexParamException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidIndexParamException(String message)
	{
		super(message);
	}
}
