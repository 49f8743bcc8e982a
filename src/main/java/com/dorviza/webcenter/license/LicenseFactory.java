/*
 * Always returns a new NamedUserLicenseMgr, typed as LicenseMgr.
 */
package com.dorviza.webcenter.license;

/**
 * Hands out the licence manager in use: the named-user one.
 */
public class LicenseFactory {

	public static LicenseMgr createLicenseMgr() {
		return new NamedUserLicenseMgr();
	}
}
