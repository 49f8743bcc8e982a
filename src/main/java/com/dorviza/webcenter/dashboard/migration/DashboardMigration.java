/*
 * Rewrites a dashboard configuration JSON in place to version 2. It moves the legacy id key and
 * lifts each block's config parameters and child list onto the block. It then turns each block's
 * parent link into an entry in the parent's child list.
 */
package com.dorviza.webcenter.dashboard.migration;

import com.dorviza.webcenter.dashboard.DashboardConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upgrades a dashboard configuration JSON to the current version. Version 1 (no version key)
 * named the dashboard by "id", kept the settings of a block under "config" ("parameters" and the
 * child "blocks") and linked a block to its parent by "sectionID". Version 2 names the dashboard
 * by "dashboardId", keeps the settings on the block and lists the children in "childBlockIds".
 */
public class DashboardMigration
{
	private static final int CURRENT_VERSION = 2;

	public static int getVersionNumber()
	{
		return CURRENT_VERSION;
	}

	/**
	 * Upgrades the configuration in place and returns it. A configuration of the current version
	 * is returned unchanged.
	 */
	public static JSONObject migrateDashboardJSON(JSONObject dashboard)
	{
		// A missing version key means version 1; whatever the starting version, the result is
		// stamped with CURRENT_VERSION.
		int version = dashboard.optInt(DashboardConstants.VERSION, 1);
		if (version < 2)
		{
			migrateToVersion2(dashboard);
		}
		dashboard.put(DashboardConstants.VERSION, CURRENT_VERSION);
		return dashboard;
	}

	private static void migrateToVersion2(JSONObject dashboard)
	{
		if (dashboard.has(DashboardConstants.ID_LEGACY))
		{
			Object id = dashboard.remove(DashboardConstants.ID_LEGACY);
			// An id already stored under the new key wins; the legacy key is removed either way.
			if (!dashboard.has(DashboardConstants.ID))
			{
				dashboard.put(DashboardConstants.ID, id);
			}
		}
		JSONObject blocks = dashboard.optJSONObject(DashboardConstants.BLOCKS);
		if (blocks == null)
		{
			return;
		}
		for (String blockId : blocks.keySet())
		{
			JSONObject block = blocks.getJSONObject(blockId);
			JSONObject config = (JSONObject) block.remove(DashboardConstants.CONFIG);
			if (config != null)
			{
				JSONObject parameters = config.optJSONObject(DashboardConstants.CONFIG_PARAMETERS);
				if (parameters != null)
				{
					for (String key : parameters.keySet())
					{
						// Keys already on the block win over parameters of the same name.
						if (!block.has(key))
						{
							block.put(key, parameters.get(key));
						}
					}
				}
				JSONArray children = config.optJSONArray(DashboardConstants.CONFIG_BLOCKS);
				if (children != null)
				{
					for (int i = 0; i < children.length(); i++)
					{
						addChild(block, children.getString(i));
					}
				}
			}
		}
		// Parent links are handled in a second pass over the already flattened blocks. Example:
		// block b with sectionID a becomes an entry b in a's childBlockIds, only once, even if a's
		// config already listed b.
		for (String blockId : blocks.keySet())
		{
			JSONObject block = blocks.getJSONObject(blockId);
			Object parentId = block.remove(DashboardConstants.SECTIONID);
			// A parent id that names no block is dropped; toString lets numeric ids match block
			// keys.
			if (parentId != null && blocks.optJSONObject(parentId.toString()) != null)
			{
				addChild(blocks.getJSONObject(parentId.toString()), blockId);
			}
		}
	}

	private static void addChild(JSONObject block, String childId)
	{
		JSONArray childBlockIds = block.optJSONArray(DashboardConstants.CHILDBLOCKIDS);
		if (childBlockIds == null)
		{
			childBlockIds = new JSONArray();
			block.put(DashboardConstants.CHILDBLOCKIDS, childBlockIds);
		}
		// A linear scan keeps the child list free of duplicates and keeps insertion order.
		for (int i = 0; i < childBlockIds.length(); i++)
		{
			if (childId.equals(childBlockIds.getString(i)))
			{
				return;
			}
		}
		childBlockIds.put(childId);
	}
}
