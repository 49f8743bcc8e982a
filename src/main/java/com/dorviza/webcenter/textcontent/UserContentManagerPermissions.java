/*
 * Immutable Serializable holder of a single flag. The flag is fixed at construction, and there is
 * no setter, so a change needs a new instance.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * Whether the current user manages the content (may change its settings, permissions and
 * languages).
 */
public class UserContentManagerPermissions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean contentManager;

	public UserContentManagerPermissions(boolean contentManager)
	{
		this.contentManager = contentManager;
	}

	public boolean hasContentManagerPermissions()
	{
		return contentManager;
	}
}
