package com.dorviza.webcenter.tablebuilder;

/**
 * Permissions an action menu entry can require. The caller resolves each one for the current
 * user and context; an entry is enabled only when all its permissions resolve to true.
 */
public enum ActionMenuEntryPermission
{
	ONLY_FOR_ADMIN,
	ONLY_FOR_PM,
	ONLY_FOR_PM_OR_ADMIN,
	APPROVE_OUTSIDE_VIEWER_ALLOWED,
	REQUIRE_DOWNLOAD_LINK_GENERATION,
	SMARTNAMECONTEXT_PROJECT_WITH_UPDATERIGHTS;
}
