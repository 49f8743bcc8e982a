/*
 * How a single sign-on instance handles password rechecks before a signature.
 */
package com.dorviza.wcr.ssoapi.instance;

/**
 * Whether a single sign-on instance asks for the password again before an electronic signature.
 */
public enum SSOPasswordRecheckType
{
	/**
	 * No recheck is asked for.
	 */
	NONE,
	/** The user's own password is asked again (approvals of text content). */
	PASSWORD
}
