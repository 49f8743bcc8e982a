/*
 * Checks how DashboardConfigurationFactory brings a dashboard in the older JSON layout to the
 * current one, and what DashboardConfiguration then offers: block lookup, filtering and collection
 * of external references. Every test starts from LEGACY, so its shape governs all the
 * expectations.
 */
package com.dorviza.webcenter.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DashboardConfigurationTest
{
	/** A dashboard in the first layout: "id", block settings under config.parameters, parents by sectionID. */
	private static final String LEGACY = "{\"id\":\"00002_0000001000\",\"rootBlockId\":\"root\",\"blocks\":{"
		+ "\"root\":{\"type\":\"dashboard/layout/ListLayout\",\"childBlockIds\":[]},"
		+ "\"search\":{\"type\":\"dashboard/SavedSearchBlock\",\"sectionID\":\"root\",\"config\":{\"parameters\":{\"savedSearch\":{\"name\":\"Open tasks\"}}}},"
		+ "\"details\":{\"type\":\"dashboard/DetailsBlock\",\"sectionID\":\"root\",\"taskDashboard\":\"Task details\","
		+ "\"buttonIcon\":{\"iconType\":\"image\",\"icon\":\"bell.png\"}}},"
		+ "\"settings\":{\"contextType\":\"none\",\"sourceId\":\"00002_0000001001\"}}";

	@Test
	void legacyDashboardIsMigratedWhenParsed()
	{
		DashboardConfiguration dashboard = DashboardConfigurationFactory.parseDashboard(new JSONObject(LEGACY));

		assertEquals("00002_0000001000", dashboard.getDashboardId());
		// Migration exposes the old id as the dashboard ID, sets version 2 and fills the root's
		// empty childBlockIds from each block's sectionID.
		assertEquals(2, dashboard.getVersion());
		JSONObject blocks = dashboard.getBlocksJSON();
		List<Object> children = blocks.getJSONObject("root").getJSONArray("childBlockIds").toList();
		assertEquals(2, children.size());
		assertTrue(children.contains("search") && children.contains("details"));
		// Block settings leave config.parameters, yet remain reachable by parameter type.
		assertFalse(blocks.getJSONObject("search").has("config"));
		assertEquals("Open tasks", dashboard.getAllParametersOfTypeJSON("savedSearch").get(0).getString("name"));
		// a current dashboard is left as it is
		JSONObject current = dashboard.getJSONConfiguration();
		// Parsing the migrated output again must give the same string, so migration touches only
		// the old layout and can run repeatedly.
		assertEquals(current.toString(), DashboardConfigurationFactory.parseDashboard(new JSONObject(current.toString())).getJSONConfiguration().toString());
	}

	@Test
	void filteredBlocksAreRemovedWithTheirPlaceInTheParent()
	{
		DashboardConfiguration dashboard = DashboardConfigurationFactory.parseDashboard(new JSONObject(LEGACY));
		dashboard.filterBlocks(block -> !"dashboard/DetailsBlock".equals(block.getString("type")));

		JSONObject blocks = dashboard.getBlocksJSON();
		// The removed block's id is dropped from root's childBlockIds too, leaving only search.
		assertFalse(blocks.has("details"));
		assertEquals(1, blocks.getJSONObject("root").getJSONArray("childBlockIds").length());
		List<JSONObject> searchBlocks = dashboard.getBlocksOfType("dashboard/SavedSearchBlock");
		assertEquals(1, searchBlocks.size());
	}

	@Test
	void externalDependenciesAreCollectedPerKind()
	{
		JSONObject migrated = DashboardConfigurationFactory.parseDashboard(new JSONObject(LEGACY)).getJSONConfiguration();
		Map<String, Map<String, String>> dependencies = DashboardConfiguration.getExternalDependenciesMap(migrated);

		// Each inner map is keyed by the block holding the reference, except template, which is
		// keyed by the settings field sourceId; kinds with no reference here, such as dashboard,
		// are absent.
		assertEquals("Open tasks", dependencies.get("savedSearch").get("search"));
		assertEquals("Task details", dependencies.get("taskDashboard").get("details"));
		assertEquals("bell.png", dependencies.get("icon").get("details"));
		assertEquals("00002_0000001001", dependencies.get("template").get("sourceId"));
		assertFalse(dependencies.containsKey("dashboard"));
	}
}
