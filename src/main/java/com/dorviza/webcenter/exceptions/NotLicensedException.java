/*
 * Unchecked exception that carries a message, so callers need not declare it.
 */
package com.dorviza.webcenter.exceptions;

public class NotLicensedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NotLicensedException(String message)
	{
		super(message);
	}
}
