/*
 * Checks how a menu XML reshapes action menus and how required permissions enable an entry.
 * applyActionMenuXml pairs each menu with the XML item of the same name, rewrites its entry list
 * and copies script and label settings into each kept entry's config.
 */
package com.dorviza.webcenter.tablebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ActionMenuUtilsTest
{
	/**
	 * A single menu, TABLE_ACTIONS, holding a builtin DELETE item and two javascript items tagged
	 * export and other. Run also carries the script run() and the label tag RUN.
	 */
	private static final String MENU_XML = "<menus><menuitem><name>TABLE_ACTIONS</name>"
		+ "<menuitem><name>Delete</name><action><actiontype><builtin><builtin_name>DELETE</builtin_name></builtin></actiontype></action></menuitem>"
		+ "<menuitem><name>Run</name><labeltag>RUN</labeltag><action><tag>export</tag><actiontype><javascript>run()</javascript></actiontype></action></menuitem>"
		+ "<menuitem><name>Other</name><action><tag>other</tag><actiontype><javascript>x()</javascript></actiontype></action></menuitem>"
		+ "</menuitem></menus>";

	@Test
	void customerMenuXmlOrdersFiltersAndConfiguresTheEntries()
	{
		ActionMenu table = new ActionMenu(ActionMenuType.TABLE, "TABLE_ACTIONS");
		table.add(new ActionMenuEntry("javascript", "custom_runjavascript"));
		table.add(new ActionMenuEntry("builtin:DELETE", "delete"));
		table.add(new ActionMenuEntry("builtin:DOWNLOAD", "download"));
		ActionMenu inline = new ActionMenu(ActionMenuType.INLINE_NOMENUBUILDER, null);
		inline.add(new ActionMenuEntry("builtin:DELETE", "delete"));

		List<ActionMenu> menus = Arrays.asList(table, inline);
		// export and print are the requested tags. Run carries export and is kept, matched to the
		// entry whose action is custom_runjavascript. Other carries other and is dropped.
		ActionMenuUtils.applyActionMenuXml(MENU_XML, menus, "export, print");

		// XML order, builtin entries always, javascript entries only for a requested tag; DOWNLOAD is not in the XML
		assertEquals(Arrays.asList("delete", "custom_runjavascript"), table.entries.stream().map(ActionMenuEntry::getAction).collect(Collectors.toList()));
		assertEquals("run()", table.entries.get(1).getActionConfig().get(ActionMenuConfigConstants.JAVASCRIPTACTION_SCRIPT));
		assertEquals("RUN", table.entries.get(1).getActionConfig().get(ActionMenuConfigConstants.LABELTAG));
		// a menu without id is left as it was
		assertEquals(1, inline.entries.size());
	}

	@Test
	void entryIsEnabledOnlyWhenEveryRequiredPermissionResolvesTrue()
	{
		ActionMenuEntry entry = new ActionMenuEntry("builtin:SETPM", "editaction");
		entry.addRequiredPermissions(ActionMenuEntryPermission.ONLY_FOR_PM);
		entry.addRequiredPermissions(ActionMenuEntryPermission.REQUIRE_DOWNLOAD_LINK_GENERATION);
		Map<ActionMenuEntryPermission, Boolean> resolved = new EnumMap<>(ActionMenuEntryPermission.class);
		resolved.put(ActionMenuEntryPermission.ONLY_FOR_PM, true);

		// A permission missing from the map counts as not granted, the same as false. An entry
		// with no required permissions is enabled even against an empty map.
		assertFalse(entry.hasPermissionsForAction(resolved));
		resolved.put(ActionMenuEntryPermission.REQUIRE_DOWNLOAD_LINK_GENERATION, false);
		assertFalse(entry.hasPermissionsForAction(resolved));
		resolved.put(ActionMenuEntryPermission.REQUIRE_DOWNLOAD_LINK_GENERATION, true);
		assertTrue(entry.hasPermissionsForAction(resolved));
		assertTrue(new ActionMenuEntry("builtin:VIEW", "view").hasPermissionsForAction(new EnumMap<>(ActionMenuEntryPermission.class)));
	}
}
