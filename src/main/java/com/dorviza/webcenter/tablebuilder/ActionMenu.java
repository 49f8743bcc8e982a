package com.dorviza.webcenter.tablebuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * An action menu of a result table: its type, the id by which a customer menu XML addresses it
 * (null when it can't be customized) and its entries in order.
 */
public class ActionMenu
{
	public final ActionMenuType type;
	public final String menuId;
	public final List<ActionMenuEntry> entries = new ArrayList<ActionMenuEntry>();

	public ActionMenu(ActionMenuType type, String menuId)
	{
		this.type = type;
		this.menuId = menuId;
	}

	public void add(ActionMenuEntry entry)
	{
		entries.add(entry);
	}
}
