/*
 * Immutable Serializable holder of a single flag, fixed at construction and only read afterwards
 * through its getter. There is no setter, so a change of permissions needs a new instance.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Whether the current user has the document permissions a content change needs (checking in a
 * new version of the document).
 */
public class UserWCRPermissions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean properWcrPermissions;

	public UserWCRPermissions(boolean properWcrPermissions)
	{
		this.properWcrPermissions = properWcrPermissions;
	}

	public boolean hasProperWcrPermissions()
	{
		return properWcrPermissions;
	}
}
