/*
 * Turns a dashboard configuration JSON into a DashboardConfiguration. parseDashboard first runs
 * DashboardMigration on it, while parseDashboardWithoutMigration reads the object as given.
 * Missing or wrongly typed fields fall back to defaults instead of failing.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.dashboard.migration.DashboardMigration;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardConfigurationFactory {
	public static DashboardConfiguration parseDashboard(JSONObject dashboard) {
		dashboard = DashboardMigration.migrateDashboardJSON(dashboard);
		return parseDashboardWithoutMigration(dashboard);
	}
	
	public static DashboardConfiguration parseDashboardWithoutMigration(JSONObject dashboardConfigurationJSON) {
		String id = null;
		Integer version = null;
		JSONObject blocks = null;
		JSONObject displayContext = null;
		String rootBlockId = null;

		// Each field is read in its own try, so one missing key does not stop the rest. Id and
		// version fall back to null, blocks and display context to empty objects, and the root id
		// to "".
		try {
			id = dashboardConfigurationJSON.getString(DashboardConstants.ID);
		} catch (JSONException ex) {
			id = null;
		}

		try {
			version = dashboardConfigurationJSON.getInt(DashboardConstants.VERSION);
		} catch (JSONException ex) {
			version = null;
		}

		try {
			blocks = dashboardConfigurationJSON.getJSONObject(DashboardConstants.BLOCKS);
		} catch (JSONException ex) {
			blocks = new JSONObject();
		}

		try {
			displayContext = dashboardConfigurationJSON.getJSONObject(DashboardConstants.ITEMDISPLAYCONTEXT);
		} catch (JSONException ex) {
			displayContext = new JSONObject();
		}

		try {
			rootBlockId = dashboardConfigurationJSON.getString(DashboardConstants.ROOTBLOCKID);
		} catch (JSONException ex) {
			rootBlockId = "";
		}

		DashboardConfiguration dashboardConfiguration = new DashboardConfiguration(id);
		dashboardConfiguration.setBlocksJSON(blocks);
		dashboardConfiguration.setDisplayContext(displayContext);
		dashboardConfiguration.setVersion(version);
		dashboardConfiguration.setRootBlockId(rootBlockId);

		JSONObject extraProperties = new JSONObject();
		// Every other key, itemDisplayContext included, goes into the extra properties, which
		// getJSONConfiguration later merges back at the top level.
		for (String key : JSONObject.getNames(dashboardConfigurationJSON)) {
			if (!DashboardConstants.ID.equals(key) && !DashboardConstants.VERSION.equals(key) && !DashboardConstants.BLOCKS.equals(key) && !DashboardConstants.ROOTBLOCKID.equals(key)) {
				try {
					extraProperties.put(key, dashboardConfigurationJSON.get(key));
				} catch (JSONException e) {
				}
			}
		}
		// When nothing is left over, extraProperties stays null and getJSONConfiguration adds
		// nothing.
		if (extraProperties.length() > 0)
			dashboardConfiguration.setExtraProperties(extraProperties);

		return dashboardConfiguration;
	}
}
