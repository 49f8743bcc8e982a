/*
 * Holds the group id, visibility and API passed in, and answers the gallery and dashboard getters
 * of SearchFieldGroup from protected fields that subclasses set; the field lookups are left to
 * subclasses.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;

/**
 * Base of the field groups that build their fields from configuration objects read through the
 * search config API (attributes, roles, project statuses).
 */
public abstract class AbstractSearchFieldGroup implements SearchFieldGroup
{
	private static final long serialVersionUID = 1L;

	private final String groupId;
	private final boolean visible;
	/**
	 * Protected so subclasses read configuration objects through it when building their fields.
	 */
	protected final SearchConfigAPI api;

	/**
	 * Not visible in the gallery and priority 0 until a subclass sets them.
	 */
	protected boolean visibleInDashboardGallery;
	protected int dashboardGalleryPriority;
	/**
	 * The label and category strings start empty, not null, so callers get "" when a subclass
	 * leaves them unset.
	 */
	protected String dashboardBlockLabel = "";
	protected String fallbackCategory = "";
	protected String fallbackCategoryLabel = "";
	protected boolean isFavorite = false;

	public AbstractSearchFieldGroup(String groupId, SearchConfigAPI api, boolean visible)
	{
		this.groupId = groupId;
		this.api = api;
		this.visible = visible;
	}

	@Override
	public String getGroupId()
	{
		return groupId;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public boolean isVisibleInDashboardGallery()
	{
		return visibleInDashboardGallery;
	}

	@Override
	public int getDashboardGalleryPriority()
	{
		return dashboardGalleryPriority;
	}

	@Override
	public String getDashboardBlockLabel()
	{
		return dashboardBlockLabel;
	}

	@Override
	public String getFallbackDashboardCategory()
	{
		return fallbackCategory;
	}

	@Override
	public String getFallbackDashboardCategoryLabel()
	{
		return fallbackCategoryLabel;
	}

	@Override
	public boolean isFavoriteDashboardBlock()
	{
		return isFavorite;
	}
}
