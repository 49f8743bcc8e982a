/*
 * Checked exception that always carries the message text the caller gives.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document can't be checked out.
 */
public class CheckoutException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CheckoutException(String message)
	{
		super(message);
	}
}
