/*
 * Checked exception with an explicit empty constructor; it carries no message or cause.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A page list document can't get an approval rule without stages.
 */
public class PageListNoStagedApprovalException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PageListNoStagedApprovalException()
	{
	}
}
