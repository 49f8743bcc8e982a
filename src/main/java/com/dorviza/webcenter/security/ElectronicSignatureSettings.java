/*
 * Holds one password recheck type, fixed at construction and never changed.
 */
package com.dorviza.webcenter.security;

import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;

import java.io.Serializable;

/**
 * How approvals are signed: whether, and how, the approver's password is asked again.
 */
public class ElectronicSignatureSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given, without a null check.
	 */
	private final SSOPasswordRecheckType recheckType;

	public ElectronicSignatureSettings(SSOPasswordRecheckType recheckType)
	{
		this.recheckType = recheckType;
	}

	public SSOPasswordRecheckType getRecheckType()
	{
		return recheckType;
	}
}
