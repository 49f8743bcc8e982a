/*
 * Checked exception, separate from CheckoutException, whose only constructor takes the message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A URL document can't be checked out.
 */
public class UrlCheckoutException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UrlCheckoutException(String message)
	{
		super(message);
	}
}
