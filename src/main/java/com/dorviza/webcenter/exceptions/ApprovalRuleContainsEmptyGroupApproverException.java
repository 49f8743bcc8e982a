/*
 * Checked exception with no message or cause, so only its type tells the caller what failed.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An approval rule names a group approver whose group has no members.
 */
public class ApprovalRuleContainsEmptyGroupApproverException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ApprovalRuleContainsEmptyGroupApproverException()
	{
	}
}
