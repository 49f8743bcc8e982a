/*
 * Checked exception with no message or cause; its type alone carries the meaning.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An approval cycle can't be started: one has already started on the document version.
 */
public class ApprovalCycleAlreadyStarted extends Exception
{
	private static final long serialVersionUID = 1L;

	public ApprovalCycleAlreadyStarted()
	{
	}
}
