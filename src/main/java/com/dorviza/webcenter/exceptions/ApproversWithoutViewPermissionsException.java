/*
 * Checked exception with only the implicit no-argument constructor, so it never carries a message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * Approvers of an approval rule may not view the document.
 */
public class ApproversWithoutViewPermissionsException extends Exception
{
	private static final long serialVersionUID = 1L;
}
