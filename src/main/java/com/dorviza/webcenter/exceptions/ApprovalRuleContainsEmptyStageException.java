/*
 * Checked exception built without a message or cause; callers catch it by its type.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An approval rule holds a stage without approvers.
 */
public class ApprovalRuleContainsEmptyStageException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ApprovalRuleContainsEmptyStageException()
	{
	}
}
