/*
 * Decides whether a menu entry's permissions are granted, and rebuilds action menus from an XML
 * description. applyActionMenuXml indexes each menu's entries by item id and empties the menus. It
 * then SAX-parses the XML, keeping a stack of open menuitem elements and a path relative to the
 * innermost one. When a nested menuitem closes inside an outer menuitem whose name is a menu id,
 * matching original entries are cloned, their config is overwritten with the XML values, and the
 * clones are appended to that menu. Entries the XML never references are dropped.
 */
package com.dorviza.webcenter.tablebuilder;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility methods in relation to action menus
 */
public class ActionMenuUtils {

	/**
	 * Checks if an {@link ActionMenuEntry} is enabled
	 * for a given set of permissions
	 * 
	 * @param requiredPermissions Required permissions to be checked
	 * @param resolvedPermissions resolved set of permissions. All required permissions must have an entry in this map,
	 * otherwise the action menu item is disabled
	 * @return true if enabled, false otherwise
	 */
	public static boolean hasPermissionForAction(Collection<ActionMenuEntryPermission> requiredPermissions,
			final Map<ActionMenuEntryPermission, Boolean> resolvedPermissions) {
		// A missing entry counts as denied. Example: required {A,B} with resolved {A:true} fails
		// on B.
		for (ActionMenuEntryPermission permission : requiredPermissions) {
			final Boolean permissionValue = resolvedPermissions.get(permission);

			// Guards against a null Boolean before unboxing; FALSE also denies.
			if (permissionValue != null && permissionValue) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Apply an action menu xml to previously created action menus
	 * 
	 * @param menuXML xml conforming to action menu XSD
	 * @param actionMenusList Action menus to which to apply the XML
	 * @param tags Tags for filter action menu items
	 */
	public static void applyActionMenuXml(final String menuXML, final List<ActionMenu> actionMenusList, final String tags) {

		// Preparing lookup data structure
		// outer map is indexed by menu name
		// inner map is indexed by menu item id
		final Map<String, Map<String, List<ActionMenuEntry>>> actionMenus = new HashMap<String, Map<String, List<ActionMenuEntry>>>();
		// Menu id to the menu object whose emptied entry list receives the rebuilt entries.
		final Map<String, ActionMenu> actionMenusUpdated = new HashMap<String, ActionMenu>();

		for (ActionMenu actionMenu : actionMenusList) {
			// Menus without an id are skipped, so their entries stay as they were.
			if (!StringUtils.checkForValue(actionMenu.menuId)) {
				continue;
			}

			Map<String, List<ActionMenuEntry>> entriesLookup = new HashMap<String, List<ActionMenuEntry>>();

			final List<ActionMenuEntry> entries = actionMenu.entries;
			for (ActionMenuEntry searchActionMenuEntry : entries) {
				// Several entries may share one id and all of them are kept. The ids must match
				// the lookup keys built later: "builtin:<name>" for builtin items, otherwise the
				// action type.
				String key = searchActionMenuEntry.getMenuitemid();
				if (!entriesLookup.containsKey(key)) {
					entriesLookup.put(key, new ArrayList<ActionMenuEntry>());
				}
				entriesLookup.get(key).add(searchActionMenuEntry);
			}
			actionMenus.put(actionMenu.menuId, entriesLookup);

			// Resetting entries; they are kept by reference inside actionMenus and re-added as the XML is read
			actionMenu.entries.clear();
			actionMenusUpdated.put(actionMenu.menuId, actionMenu);
		}

		// When no menu qualifies, the XML is not parsed at all.
		if (actionMenusUpdated.size() == 0) {
			return;
		}

		final Set<String> tagsSet;

		if (StringUtils.checkForValue(tags)) {
			// Splits on commas with optional spaces, e.g. " a , b" gives {a, b}. With no tags the
			// set is empty, so only untagged or "*"-tagged items pass the filter.
			tagsSet = new HashSet<String>(Arrays.asList(tags.trim().split(" *, *")));
		} else {
			tagsSet = new HashSet<String>();
		}

		try {
			// The menus are already emptied here, so if parsing fails they keep only the entries
			// added before the failure.
			SAXParser saxParser = SecureXmlProcessingFactoryProvider.getSAXParserFactoryInstance().newSAXParser();

			saxParser.parse(new InputSource(new StringReader(menuXML)), new DefaultHandler() {

				// The bottom map is the outer menuitem, whose name selects the menu; the top map
				// is the item currently being read.
				private Deque<Map<String, String>> menuItemStack = new ArrayDeque<Map<String, String>>();
				private String currentItemPath = "";
				private Map<String, String> propertiesConfig = new HashMap<String, String>();
				{
					// Maps element paths inside a menuitem to config keys. A path ending in "/~" stores the
					// names of the child elements (separated by ';') instead of the element text.
					propertiesConfig.put("/name", ActionMenuConfigConstants.ITEMNAME);
					propertiesConfig.put("/labeltag", ActionMenuConfigConstants.LABELTAG);
					propertiesConfig.put("/icon/icon_name", ActionMenuConfigConstants.ICONNAME);
					propertiesConfig.put("/icon/icon_family", ActionMenuConfigConstants.ICONFAMILY);
					propertiesConfig.put("/action/tag", ActionMenuConfigConstants.ACTIONTAG);
					propertiesConfig.put("/action/actiontype/~", ActionMenuConfigConstants.ACTIONTYPE);
					propertiesConfig.put("/action/actionpriority", ActionMenuConfigConstants.DISPLAYPRIORITY);
					propertiesConfig.put("/action/renderingstyle/~", ActionMenuConfigConstants.RENDERINGSTYLE);
					propertiesConfig.put("/action/selection/min", ActionMenuConfigConstants.MINSELECTION);
					propertiesConfig.put("/action/selection/max", ActionMenuConfigConstants.MAXSELECTION);
					propertiesConfig.put("/action/actionclass", ActionMenuConfigConstants.CSSCLASSNAME);
					propertiesConfig.put("/charvisibility", ActionMenuConfigConstants.CHARVISIBILITY);
					propertiesConfig.put("/action/actiontype/builtin/builtin_name",
							ActionMenuConfigConstants.BUILTINACTION_ACTIONNAME);
					propertiesConfig.put("/action/actiontype/start_workflow/bundle",
							ActionMenuConfigConstants.WORKFLOWACTION_BUNDLE);
					propertiesConfig.put("/action/actiontype/start_workflow/tasktype_name",
							ActionMenuConfigConstants.WORKFLOWACTION_TASKTYPE);
					propertiesConfig.put("/action/actiontype/javascript", ActionMenuConfigConstants.JAVASCRIPTACTION_SCRIPT);
					propertiesConfig.put("/action/actiontype/assistedqa", ActionMenuConfigConstants.ASSISTEDQA_TOOL);
					propertiesConfig.put("/action/actiontype/create_task/tasktype_name",
							ActionMenuConfigConstants.CREATETASKACTION_TASKTYPE);
					propertiesConfig.put("/action/actiontype/create_task/start_task_option",
							ActionMenuConfigConstants.CREATETASKACTION_STARTOPTION);
					propertiesConfig.put("/action/actiontype/create_task/hidden_elements",
							ActionMenuConfigConstants.CREATETASKACTION_HIDDENELEMENTS);
					propertiesConfig.put("/action/actiontype/create_task/execute_on_create",
							ActionMenuConfigConstants.CREATETASKACTION_EXECUTEONCREATE);
				}
				// Collects element text; it is reset when a mapped element starts, so only that
				// element's own text is stored.
				StringBuilder textValue = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					if ("menus".equals(qName)) {
						return;
					}

					if ("menuitem".equals(qName)) {
						// A new menuitem starts a fresh config map and a fresh relative path.
						menuItemStack.push(new HashMap<String, String>());
						currentItemPath = "";
						textValue = new StringBuilder();
					} else {
						// Example: menuitem > action > actiontype > builtin > builtin_name gives
						// "/action/actiontype/builtin/builtin_name".
						currentItemPath = currentItemPath + "/" + qName;
						if (propertiesConfig.get(currentItemPath) != null) {
							// initialize text value carrier
							textValue = new StringBuilder();
						}
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {

					if ("menus".equals(qName)) {
						return;
					}

					if ("menuitem".equals(qName)) {
						// The enclosing menuitem, if any, names the menu that receives this item.
						final Map<String, String> closedMenuItem = menuItemStack.pop();
						currentItemPath = "";
						final Map<String, String> parentMenuItem = menuItemStack.peek();
						if (parentMenuItem != null) {
							// A top-level menuitem has no parent and adds nothing. A nested one
							// adds entries only if its parent's name is a known menu id.
							if (actionMenus.containsKey(parentMenuItem.get(ActionMenuConfigConstants.ITEMNAME))) {
								Map<String, List<ActionMenuEntry>> actionMap = actionMenus.get(parentMenuItem
										.get(ActionMenuConfigConstants.ITEMNAME));
								List<ActionMenuEntry> actions = null;
								// Example: action type "builtin" with builtin_name "save" looks up
								// "builtin:save"; type "javascript" looks up "javascript". If
								// several child types were recorded, e.g. "builtin;javascript",
								// the whole joined string is the key.
								if ("builtin".equals(closedMenuItem.get(ActionMenuConfigConstants.ACTIONTYPE))) {
									actions = actionMap.get("builtin:" + closedMenuItem.get(ActionMenuConfigConstants.BUILTINACTION_ACTIONNAME));
								} else {
									actions = actionMap.get(closedMenuItem.get(ActionMenuConfigConstants.ACTIONTYPE));
									if (actions != null) {
										final String menuitemtag = closedMenuItem.get(ActionMenuConfigConstants.ACTIONTAG);
										if (StringUtils.checkForValue(menuitemtag)) {
											// The item is dropped only when it has a tag, neither
											// the tags argument nor the item tag is "*", and the
											// item tag is not in the set; e.g. tags "a, b" with
											// item tag "c".
											if (!"*".equals(tags) && !"*".equals(menuitemtag) && !tagsSet.contains(menuitemtag)) {
												actions = null;
											}
										}
									}
								}
								if (actions != null) {
									for (ActionMenuEntry action : actions) {
										// Cloning lets the same original entry appear several
										// times, each with its own config.
										action = action.cloneDeep();
										// Clears every XML-driven key, so values from the original
										// entry that this XML item omits do not carry over; other
										// keys stay.
										for (String key : propertiesConfig.values()) {
											action.getActionConfig().remove(key);
										}
										action.getActionConfig().putAll(closedMenuItem);
										// Clones are appended in XML order, so the menu follows
										// the XML's item order.
										actionMenusUpdated.get(parentMenuItem.get(ActionMenuConfigConstants.ITEMNAME)).add(action);
									}
								}
							}
						}
						textValue = new StringBuilder();
					} else {
						// Example: "/action/actiontype/builtin" gives parent path
						// "/action/actiontype".
						final String parentItemPath = currentItemPath.substring(0, currentItemPath.lastIndexOf('/'));
						// For "/~" paths the child element's name is recorded rather than its
						// text, joined with ';'. For example, closing <builtin> under actiontype
						// sets ACTIONTYPE to "builtin".
						final String propSaveAsTagTo = propertiesConfig.get(parentItemPath + "/~");
						if (propSaveAsTagTo != null) {
							String previousValue = menuItemStack.peek().get(propSaveAsTagTo);
							if (previousValue != null) {
								previousValue += ";";
							} else {
								previousValue = "";
							}
							menuItemStack.peek().put(propSaveAsTagTo, previousValue + qName);
						}

						// A child of a "/~" path can also store its own text. Closing <javascript>
						// records the type "javascript" and also stores its text as the script.
						final String propSaveTo = propertiesConfig.get(currentItemPath);
						if (propSaveTo != null) {
							menuItemStack.peek().put(propSaveTo, textValue.toString());
							textValue = new StringBuilder();
						}

						// Moves up one level so the next sibling element gets the correct path.
						currentItemPath = parentItemPath;
					}
				}

				@Override
				public void characters(char ch[], int start, int length) throws SAXException {
					// SAX may deliver text in several chunks, so they are appended; the stored
					// text is not trimmed.
					textValue.append(ch, start, length);
				}
			});
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Every parser setup, parse and I/O failure is wrapped in one generic remote
			// exception.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}

	}

}
