/*
 * Holds one action menu item: an id, the action name, a config map keyed by the
 * ActionMenuConfigConstants keys, the permissions and data tags it needs, and labels.
 * ActionMenuUtils decides availability by checking the required permissions against a resolved
 * map. It also rebuilds menus from XML by deep-cloning matching entries and overwriting their
 * config.
 */
package com.dorviza.webcenter.tablebuilder;

import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class holding the data for action menu construction
 */
public class ActionMenuEntry {

	private String menuitemid;
	private LabelEntry label[];
	private String action;
	/**
	 * Flat string settings for this item; applyActionMenuXml strips every XML-configurable key
	 * from a clone and refills it from the XML item.
	 */
	private Map<String, String> actionconfig = new HashMap<String, String>();
	private Set<ActionMenuEntryPermission> requiredPermissions = new HashSet<ActionMenuEntryPermission>();
	private Set<String> requiredDataTags = new HashSet<String>();
	private String configSettingName = null;

	public ActionMenuEntry() {
	}

	public ActionMenuEntry(String menuitemid, String action) {
		super();
		this.menuitemid = menuitemid;
		this.action = action;
	}

	public String getMenuitemid() {
		return menuitemid;
	}

	public void setMenuitemid(String menuitemid) {
		this.menuitemid = menuitemid;
	}

	public LabelEntry[] getLabel() {
		return label;
	}

	public void setLabel(LabelEntry[] label) {
		this.label = label;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Map<String, String> getActionConfig() {
		return actionconfig;
	}

	public void setActionConfig(Map<String, String> actionconfig) {
		// A null map is replaced by an empty one so addActionConfig and the XML merge can always
		// write into it.
		if (actionconfig == null) {
			actionconfig = new HashMap<String, String>();
		}
		this.actionconfig = actionconfig;
	}

	public void addActionConfig(String key, String value) {
		actionconfig.put(key, value);
	}

	public Set<ActionMenuEntryPermission> getRequiredPermissions() {
		return requiredPermissions;
	}

	public void setRequiredPermissions(Set<ActionMenuEntryPermission> requiredPermissions) {
		this.requiredPermissions = requiredPermissions;
	}

	public void addRequiredPermissions(ActionMenuEntryPermission requiredPermission) {
		requiredPermissions.add(requiredPermission);
	}

	/**
	 * Check if for a given set of permissions, the action is enabled
	 * 
	 * @param resolvedPermissions resolved permissions to check against
	 * @return true if action is enabled
	 */
	public boolean hasPermissionsForAction(Map<ActionMenuEntryPermission, Boolean> resolvedPermissions) {
		// Enabled only if every required permission maps to TRUE; an empty required set always
		// passes.
		return ActionMenuUtils.hasPermissionForAction(requiredPermissions, resolvedPermissions);
	}

	public Set<String> getRequiredDataTags() {
		return requiredDataTags;
	}

	public void addRequiredDataTag(String requiredDataTag) {
		requiredDataTags.add(requiredDataTag);
	}

	public void setConfigurationSettingName(String configSettingName) {
		this.configSettingName = configSettingName;
	}

	public String getConfigurationSettingName() {
		return configSettingName;
	}

	/**
	 * Maps and sets get new containers, so changing the clone's config never touches this entry.
	 * The label array is copied, but its LabelEntry elements are shared, and a null label stays
	 * null.
	 */
	public ActionMenuEntry cloneDeep() {
		ActionMenuEntry clone = new ActionMenuEntry(this.menuitemid, this.action);
		if (this.label != null) {
			clone.label = Arrays.copyOf(this.label, this.label.length);
		}
		clone.actionconfig = new HashMap<String, String>(this.actionconfig);
		clone.requiredPermissions = new HashSet<ActionMenuEntryPermission>(this.requiredPermissions);
		clone.requiredDataTags = new HashSet<String>(this.requiredDataTags);
		clone.configSettingName = this.configSettingName;

		return clone;
	}
}
