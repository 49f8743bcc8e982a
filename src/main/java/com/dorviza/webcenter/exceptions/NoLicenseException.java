/*
 * Unchecked exception made from a message or an ErrorTag; String.valueOf turns the tag into the
 * message, so a null tag gives the message "null" instead of failing.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * A licence does not allow what was asked. Unchecked.
 */
public class NoLicenseException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NoLicenseException(String message)
	{
		super(message);
	}

	/**
	 * @param errorTag the licence limit that was hit; its text is the message
	 */
	public NoLicenseException(ErrorTag errorTag)
	{
		super(String.valueOf(errorTag));
	}
}
