/*
 * String keys for the fields of a dropdown entry; SVL_DATA_LABEL equals
 * DISPOPT_SIMPLEMULTIMODE_MODE_LABEL, so the two address the same entry.
 */
package com.dorviza.webcenter.search.model.dataobjects;

public abstract class SearchFieldDropdownEntryConstants {
	public static final String SVL_DATA_LABEL = "label";
	public static final String SVL_DATA_NAME = "name";
	public static final String SVL_DATA_ID = "id";
	public static final String SVL_DATA_COLOR = "color";
	public static final String SVL_DATA_ICON = "icon";
	public static final String SVL_DB_VALUE = "db_value";

	private SearchFieldDropdownEntryConstants() {}
}
