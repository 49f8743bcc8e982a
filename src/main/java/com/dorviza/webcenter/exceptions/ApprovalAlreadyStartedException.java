/*
 * Checked exception without a message or cause; callers tell this condition apart by its type
 * alone.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An approval rule can't be changed: its approval has already started.
 */
public class ApprovalAlreadyStartedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ApprovalAlreadyStartedException()
	{
	}
}
