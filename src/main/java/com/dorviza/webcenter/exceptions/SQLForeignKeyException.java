/*
 * Checked exception, not a subclass of SQLException, whose only constructor takes the message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An object can't be deleted: other objects still refer to it.
 */
public class SQLForeignKeyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SQLForeignKeyException(String message)
	{
		super(message);
	}
}
