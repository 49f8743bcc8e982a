/*
 * Checked exception with an explicit empty constructor; it carries no message or cause.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An approval stage still holds a placeholder group.
 */
public class StageContainsPlaceholdergroupException extends Exception
{
	private static final long serialVersionUID = 1L;

	public StageContainsPlaceholdergroupException()
	{
	}
}
