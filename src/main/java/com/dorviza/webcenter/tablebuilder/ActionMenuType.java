package com.dorviza.webcenter.tablebuilder;

/**
 * Selects how and where an action menu is rendered. Only INLINE_NOMENUBUILDER builds its items
 * from the row's formatted values instead of a menu builder.
 */
public enum ActionMenuType {
	/**
	 * Used for displaying an action menu in a list cell. Render action of each action menu item is a button
	 * with an optional icon and a label.
	 */
	INLINE,
	/**
	 * Used for displaying an action menu in a list cell. Render action of each action menu item is a button
	 * with an optional icon and a label. Action menu builds its content based on what is already available in
	 * formatted values of the row data
	 * 
	 */
	INLINE_NOMENUBUILDER,
	/**
	 * Used for displaying an action menu in list cells. Render action of each action menu item is a entry
	 * in a dropdown.
	 */
	TABLE,
	/**
	 * 
	 * Used for displaying an action menu in a header. Render action of each action menu item is a
	 * button with an optional icon and a label.
	 * 
	 */
	HEADER,
	/**
	 * 
	 * Used in the shopping cart.
	 * In the shopping cart, the status of the checkbox that belongs to a row is stored in
	 * the row data so selection is set by reflection from within the table builder and not by
	 * the table component
	 */
	CART
}
