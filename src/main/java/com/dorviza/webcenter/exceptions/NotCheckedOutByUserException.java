/*
 * Checked exception with an explicit empty constructor, so it never carries a message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document can't be checked in: the user has not checked it out.
 */
public class NotCheckedOutByUserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NotCheckedOutByUserException()
	{
	}
}
