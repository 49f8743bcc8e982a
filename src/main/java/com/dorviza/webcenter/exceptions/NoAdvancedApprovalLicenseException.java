/*
 * Checked exception that carries a message; unlike NoLicenseException, callers must catch it or
 * declare it.
 */
package com.dorviza.webcenter.exceptions;

public class NoAdvancedApprovalLicenseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoAdvancedApprovalLicenseException(String message)
	{
		super(message);
	}
}
