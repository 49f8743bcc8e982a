/*
 * Checked exception whose only constructor takes the message and hands it unchanged to the
 * Exception superclass.
 */
package com.dorviza.webcenter.exceptions;

/**
 * Document attributes can't be changed on an approved document.
 */
public class NoUpdateDocAttrOnApprovedDocException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoUpdateDocAttrOnApprovedDocException(String message)
	{
		super(message);
	}
}
