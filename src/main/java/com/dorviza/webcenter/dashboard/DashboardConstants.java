/*
 * JSON key names and marker values shared by dashboard parsing, block filtering and dependency
 * lookup. BLOCKS and CONFIG_BLOCKS hold the same key, "blocks". The dashboard id is read and
 * written under ID, not under ID_LEGACY.
 */
package com.dorviza.webcenter.dashboard;

public class DashboardConstants {
	public static final String ID_LEGACY = "id";
	public static final String ID = "dashboardId";
	public static final String TYPE = "type";
	public static final String CONFIG = "config";
	public static final String CONFIG_PARAMETERS = "parameters";
	public static final String CONFIG_BLOCKS = "blocks";

	public static final String VERSION = "version";

	public static final String BLOCKS = "blocks";
	public static final String ROOTBLOCKID = "rootBlockId";
	public static final String CHILDBLOCKIDS = "childBlockIds";
	public static final String SECTIONID = "sectionID";
	public static final String ITEMDISPLAYCONTEXT = "itemDisplayContext";
	public static final String APPROVAL_DASHBOARD = "approvalDashboard";
	public static final String TASK_DASHBOARD = "taskDashboard";
	public static final String DASHBOARD = "dashboard";
	public static final String SAVED_SEARCH = "savedSearch";
	public static final String TEMPLATE = "template";
	public static final String PROJECT_ID = "projectId";
	/**
	 * The dependency kind under which getExternalDependenciesMap files a document block's
	 * PROJECT_ID.
	 */
	public static final String PROJECT = "project";
	public static final String DOCUMENT = "document";
	public static final String DOC_VER_ID = "docVersionId";
	public static final String SETTINGS = "settings";
	public static final String SOURCE_ID = "sourceId";
	public static final String BUTTON_ICON = "buttonIcon";
	public static final String ICON = "icon";
	public static final String ICON_TYPE = "iconType";
	/**
	 * The ICON_TYPE value that makes a button icon count as an external dependency.
	 */
	public static final String IMAGE = "image";
}
