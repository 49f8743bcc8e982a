package com.dorviza.webcenter.src.util;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.UserInGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class offering methods for programmatically altering the contents of a menu xml.
 * Based on the given user rights, groups and licenses it removes the menu items the user may not access.
 */
public class MenuScopeXml {
    private static final Logger log = LogMgr.getLogger(MenuScopeXml.class);

    // User/group settings
    private boolean isAdmin;
    private boolean isProjectManager;
    private boolean isProjectCreator;
    private boolean taskTypeCreateRights;
    private boolean userCreateRights;

    private Vector<UserInGroup> groups;

    // License settings
    private boolean hasTaskManagementLicense;
    private boolean hasAdvancedTaskManagementLicense;
    private boolean hasChiliLicense;
    private boolean hasPCMLicense;
    private boolean hasAdvancedConnectLicense;
    private boolean hasCloudColorLicense;
    private boolean isDelegationMode;
    private boolean hasSignedWorkflows;
    private boolean hasForwardActionLicense;
    private boolean hasAssistedQALicense;

    // Defaultmenu
    public static final String MENU_ROOT_ELEMENT_START = "<menus>";
    public static final String MENU_ROOT_ELEMENT_END = "</menus>";

    /**
     * Main constructor for this class.
     * @param isAdmin boolean indicating whether the relevant user is admin.
     * @param isProjectManager boolean indicating whether the relevant user is a project manager.
     * @param taskTypeCreateRights boolean indicating whether the relevant user can create task types.
     * @param userCreateRights boolean indicating whether the relevant user can create/edit users.
     * @param isProjectCreator boolean indicating whether the relevant user can create a new project.
     * @param groups Vector with the usergroups the relevant user is in.
     * @param hasTaskManagementLicense boolean indicating whether a Task management license is available.
     * @param hasAdvancedTaskManagementLicense boolean indicating whether an Advanced task management license is available.
     * @param hasChiliLicense boolean indicating whether a Chili license is available.
     * @param hasPCMLicense boolean indicating whether a PCM license is available.
     * @param hasAdvancedConnectLicense boolean indicating whether an Advanced connect license is available.
     * @param hasCloudColorLicense boolean indicating whether a Cloud Color license is available.
     * @param isDelegationMode indicates whether the relevant user works in delegation mode.
     * @param hasSignedWorkflows indicates whether signed workflows are available.
     * @param hasForwardActionLicense indicates whether the 'forward' action license is available.
     * @param hasAssistedQALicense indicates whether the 'assisted QA' license is available.
     */
    public MenuScopeXml(boolean isAdmin, boolean isProjectManager, boolean taskTypeCreateRights,
                        boolean userCreateRights, boolean isProjectCreator, Vector<UserInGroup> groups, boolean hasTaskManagementLicense,
                        boolean hasAdvancedTaskManagementLicense, boolean hasChiliLicense, boolean hasPCMLicense,
                        boolean hasAdvancedConnectLicense, boolean hasCloudColorLicense, boolean isDelegationMode,
                        boolean hasSignedWorkflows, boolean hasForwardActionLicense, boolean hasAssistedQALicense) {
        this.isAdmin = isAdmin;
        this.isProjectManager = isProjectManager;
        this.taskTypeCreateRights = taskTypeCreateRights;
        this.userCreateRights = userCreateRights;
        this.isProjectCreator = isProjectCreator;
        // The vector is kept by reference. It is read only when a roles entry with a non-empty
        // group name is evaluated inside scope, and it must not be null at that point.
        this.groups = groups;
        this.hasTaskManagementLicense = hasTaskManagementLicense;
        this.hasAdvancedTaskManagementLicense = hasAdvancedTaskManagementLicense;
        this.hasChiliLicense = hasChiliLicense;
        this.hasPCMLicense = hasPCMLicense;
        this.hasAdvancedConnectLicense = hasAdvancedConnectLicense;
        this.hasCloudColorLicense = hasCloudColorLicense;
        this.isDelegationMode = isDelegationMode;
        this.hasSignedWorkflows = hasSignedWorkflows;
        this.hasForwardActionLicense = hasForwardActionLicense;
        this.hasAssistedQALicense = hasAssistedQALicense;
    }

    /**
     * Shortcut to a menu scope xml for the administrator with all rights and licenses and no groups.
     */
    public static final MenuScopeXml getMenuScopeXmlForAdmin() {
        // Returns a new instance on each call, with every rights and license flag set, delegation
        // mode off and no group list. With that null list, evaluating a roles entry that holds a
        // non-empty group name throws, and checkMenuXMLScope reports it as an
        // IllegalStateException.
        return new MenuScopeXml(true, true, true, true, true, null, true, true, true, true, true, true, false, true, true,
                true);
    }

    /**
     * Merges the new menu xml into the old menu xml.
     * Top level menu items of the old menu xml are replaced by the top level menu items of the new menu xml with the
     * same name. New menu items without a counterpart are added to the 'NON_ADMIN' menu item when they have a label,
     * otherwise they are added at the root level.
     * @param oldMenuXML must be a String containing the old xml menu.
     * @param newMenuXML must be a String containing the new menu XML.
     * @return the processed menu xml as a String.
     */
    public String processMenuXMLAgainstProprietaryXML(String oldMenuXML, String newMenuXML) {
        // The key is the text of each new item's first name element. Matching against old items is
        // therefore case-sensitive, even though tag names are compared ignoring case. Hashtable
        // accepts no null keys, so a top-level menuitem whose name element has no text node makes
        // put or get throw, which surfaces as an IllegalStateException. A later new item with the
        // same name overwrites an earlier one.
        Hashtable<String, Element> newMenuElements = new Hashtable<>();
        String returnXml = "";
        InputStream inputStream;
        Document document;
        Element rootElement;

        try {
            // Both inputs are encoded as UTF-8 and parsed with the same builder. Only the old
            // document is modified and serialized; the new document just supplies nodes to import.
            inputStream = new ByteArrayInputStream(newMenuXML.getBytes("UTF-8"));

            DocumentBuilderFactory dbf = DocumentBuilderFactoryHelper.getFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.parse(inputStream);
            rootElement = document.getDocumentElement();
            NodeList menuItems = rootElement.getChildNodes();
            for (int i = 0; i < menuItems.getLength(); i++) {
                Node menuItem = menuItems.item(i);

                if (menuItem instanceof Element) {
                    Element menuItemElement = (Element) menuItem;

                    if (menuItemElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.MENUITEM)) {
                        addMenuItem(newMenuElements, menuItemElement);
                    }
                }
            }

            inputStream = new ByteArrayInputStream(oldMenuXML.getBytes("UTF-8"));
            document = db.parse(inputStream);
            rootElement = document.getDocumentElement();
            menuItems = rootElement.getChildNodes();
            for (int i = 0; i < menuItems.getLength(); i++) {
                Node menuItem = menuItems.item(i);

                if (menuItem instanceof Element) {
                    Element menuItemElement = (Element) menuItem;

                    if (menuItemElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.MENUITEM)) {
                        // replaceChild keeps the node count of the live list unchanged, so the
                        // forward index stays aligned.
                        checkAndReplaceMenuItem(newMenuElements, menuItemElement, rootElement, document);
                    }
                }
            }

            // If there are elements which haven't been mentioned in the old structure, but will still be new, they will
            // have to be added
            HashSet<Element> remainingCustomMenuItemElements = new HashSet<>();
            // Every new item that replaced an old counterpart has already been removed from the
            // table, so only new items without a same-named old item remain. When none remain, the
            // NON_ADMIN search is skipped.
            if (!newMenuElements.isEmpty()) {
                menuItems = rootElement.getChildNodes();
                for (int i = 0; i < menuItems.getLength(); i++) {
                    Node menuItem = menuItems.item(i);

                    if (menuItem instanceof Element) {
                        Element menuItemElement = (Element) menuItem;

                        if (menuItemElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.MENUITEM)) {
                            NodeList menuItemContents = menuItemElement.getChildNodes();
                            for (int g = 0; g < menuItemContents.getLength(); g++) {
                                Node menuItemContent = menuItemContents.item(g);

                                if (menuItemContent instanceof Element) {
                                    Element menuItemContentElement = (Element) menuItemContent;

                                    // Only top-level items whose first name text equals NON_ADMIN,
                                    // ignoring case, receive the labeled new items. If several
                                    // items match, each gets its own imported copy. If none match,
                                    // the remaining new items are not added anywhere, not even at
                                    // root level.
                                    if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.NAME)
                                            && getElementValue(menuItemContentElement).equalsIgnoreCase(MenuScopeStrings.NON_ADMIN_MENU)) {

                                        // Hashtable enumeration order is unspecified, so appended
                                        // items do not necessarily follow their order in the new
                                        // xml.
                                        Enumeration<Element> e = newMenuElements.elements();
                                        while (e.hasMoreElements()) {
                                            Element newMenuElement = e.nextElement();
                                            boolean hasLabel = false;

                                            NodeList childNodes = newMenuElement.getChildNodes();
                                            if (childNodes != null) {
                                                for (int l = 0; l < childNodes.getLength(); l++) {
                                                    Node childNode = childNodes.item(l);

                                                    if (childNode instanceof Element) {
                                                        Element childElement = (Element) childNode;

                                                        if (childElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.LABELTAG)) {
                                                            // A label counts only when the first text node of a
                                                            // labeltag is non-blank after trimming. An empty
                                                            // labeltag counts as no label.
                                                            if (getElementValue(childElement) != null && getElementValue(childElement).trim().length() > 0) {
                                                                hasLabel = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (hasLabel) {
                                                // A deep importNode copies the subtree into the old
                                                // document, because nodes from the other document
                                                // cannot be appended directly. The copy becomes a
                                                // nested menuitem after NON_ADMIN's existing
                                                // children.
                                                menuItemElement.appendChild(document.importNode(newMenuElement, true));
                                            } else {
                                                // The set holds each unlabeled element once, even
                                                // when several NON_ADMIN items are found. Its
                                                // iteration order, and therefore the order at root
                                                // level, is unspecified.
                                                remainingCustomMenuItemElements.add(newMenuElement);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Add the remaining custom menu elements at the root level of the xml
            for (Element customElem : remainingCustomMenuItemElements) {
                rootElement.appendChild(document.importNode(customElem, true));
            }

            DOMSource domSource = new DOMSource(document);
            TransformerFactory tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // The output is decoded below as UTF-8, so this setting has to stay in step with that
            // decoding.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(outputStream);
            XMLUtils.transformWithSurrogateCharactersWorkaround(transformer, domSource, streamResult);

            returnXml = outputStream.toString("UTF-8");
        } catch (Exception ex) {
            log.log(Level.SEVERE, "something went wrong", ex);
            // Every failure, including malformed xml or a null argument, is logged and rethrown
            // unchecked. The initial empty returnXml is never returned after a failure.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return returnXml;
    }

    /**
     * Helper method for processMenuXMLAgainstProprietaryXML().
     * Stores the given menu item of the new menu xml under its name for processing afterwards.
     * @param menuItemObjects the Hashtable which needs to be filled with the menuItemElement Elements.
     * @param menuItemElement an Element of the top level of the xml.
     */
    private void addMenuItem(Hashtable<String, Element> menuItemObjects, Element menuItemElement) {
        // Only the first name element of the item is used. An item without a name element is not
        // stored, so it neither replaces an old item nor gets added.
        NodeList menuItemContents = menuItemElement.getChildNodes();

        for (int g = 0; g < menuItemContents.getLength(); g++) {
            Node menuItemContent = menuItemContents.item(g);

            if (menuItemContent instanceof Element) {
                Element menuItemContentElement = (Element) menuItemContent;

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.NAME)) {
                    String menuName = getElementValue(menuItemContentElement);

                    // Add the menu items to the HashTable, so they can be used to restructure the old menudata afterwards
                    menuItemObjects.put(menuName, menuItemElement);
                    return;
                }
            }
        }
    }

    /**
     * Helper method for processMenuXMLAgainstProprietaryXML().
     * Replaces the given old menu item by the new menu item with the same name, if any, and removes that new menu item
     * from the hashtable.
     * @param menuItemObjects the hashtable wherein the new menu items are organized by name.
     * @param menuItemElement the Element of the highest level of the old menu
     * @param rootElement the documents' rootelement
     * @param document the old menu structure in a Document
     */
    private void checkAndReplaceMenuItem(Hashtable<String, Element> menuItemObjects, Element menuItemElement, Element rootElement, Document document) {
        NodeList menuItemContents = menuItemElement.getChildNodes();

        for (int g = 0; g < menuItemContents.getLength(); g++) {
            Node menuItemContent = menuItemContents.item(g);

            if (menuItemContent instanceof Element) {
                Element menuItemContentElement = (Element) menuItemContent;

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.NAME)) {
                    // An old item without a name element is left unchanged.
                    Element newMenuItem = menuItemObjects.get(getElementValue(menuItemContentElement));

                    if (newMenuItem != null) {
                        rootElement.replaceChild(document.importNode(newMenuItem, true), menuItemElement);
                        // Removing the match leaves only unmatched new items for the NON_ADMIN
                        // step. If several old items share a name, only the first is replaced,
                        // because the entry is gone after that.
                        menuItemObjects.remove(getElementValue(menuItemContentElement));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Main method for the processing of the menu xml data.
     * This method filters out all menu items which don't apply to the current user. See evaluateMenuItemObject().
     * @param menuXML the menu data as an xml.
     * @return the filtered xml as a String.
     */
    public String checkMenuXMLScope(String menuXML) {
        String returnXml = "";
        InputStream inputStream;
        Document document;
        Element rootElement;

        try {
            inputStream = new ByteArrayInputStream(menuXML.getBytes("UTF-8"));

            DocumentBuilderFactory dbf = DocumentBuilderFactoryHelper.getFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.parse(inputStream);
            rootElement = document.getDocumentElement();
            NodeList menuItems = rootElement.getChildNodes();
            for (int i = 0; i < menuItems.getLength(); i++) {
                Node menuItem = menuItems.item(i);

                if (menuItem instanceof Element) {
                    Element menuItemElement = (Element) menuItem;

                    if (menuItemElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.MENUITEM)) {
                        evaluateMenuItemObject(menuItemElement, rootElement);
                    }
                }
            }

            DOMSource domSource = new DOMSource(document);
            TransformerFactory tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(outputStream);
            // No encoding is set here. The UTF-8 decoding below relies on the transformer's
            // default output encoding for xml, which is UTF-8.
            XMLUtils.transformWithSurrogateCharactersWorkaround(transformer, domSource, streamResult);

            returnXml = outputStream.toString("UTF-8");
        } catch (Exception ex) {
            log.log(Level.SEVERE, "something went wrong", ex);
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return returnXml;
    }

    /**
     * Checks if the given menuitem is within the scope of the current user and removes it from its parent otherwise.
     * Is called by checkMenuXMLScope() and recursively for nested menu items.
     * @param menuItemElement the current menu item element.
     * @param parentElement the parent level of the current structure.
     */
    private void evaluateMenuItemObject(Element menuItemElement, Element parentElement) {
        // The flags start permissive, so an item with no scope, roles or license element is always
        // kept.
        boolean isInScope = true;
        boolean isInGroup = true;
        boolean hasValidLicense = true;
        String name = null;

        NodeList menuItemContents = menuItemElement.getChildNodes();

        // Children are walked from last to first because recursive calls may remove nested
        // menuitems from this live list. Removing index g leaves the lower, still unvisited
        // indices unchanged. The walk stops as soon as any flag turns false, since the item will
        // be removed anyway. Because the walk runs backwards, a nested menuitem placed after
        // scope, roles or a license element is evaluated before those are checked.
        for (int g = (menuItemContents.getLength() - 1); g >= 0 && isInScope && isInGroup && hasValidLicense; g--) {
            Node menuItemContent = menuItemContents.item(g);

            if (menuItemContent instanceof Element) {
                Element menuItemContentElement = (Element) menuItemContent;

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.NAME)) {
                    name = menuItemContentElement.getTextContent();
                }

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.SCOPE)) {
                    // scope found: Assuming user does not have any rights.
                    isInScope = false;
                    NodeList scopeContents = menuItemContentElement.getChildNodes();

                    // Outside delegation mode the first entry that grants access ends this loop.
                    // In delegation mode every entry is visited, so an all_primary_users entry
                    // anywhere in the scope always excludes the item, even after another entry has
                    // already granted it.
                    for (int h = 0; h < scopeContents.getLength()
                            && (isDelegationMode ? true : !isInScope) /*in delegation mode every scope entry
                                                                        * is evaluated*/; h++) {
                        Node scopeContent = scopeContents.item(h);

                        if (scopeContent instanceof Element) {

                            Element scopeContentElement = (Element) scopeContent;

                            if (scopeContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.ADMINUSERS)) {
                                if (isAdmin) {
                                    isInScope = true;
                                }
                            } else if (scopeContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.PROJECTMANAGERS)) {
                                if (isProjectManager) {
                                    isInScope = true;
                                }
                            } else if (scopeContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.CREATETASKTYPERIGHTS)) {
                                // Task type creation rights count only for project managers.
                                if (isProjectManager && taskTypeCreateRights) {
                                    isInScope = true;
                                }
                            } else if (scopeContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.CREATEUSERRIGHTS)) {
                                // Admins never match this entry, even when they hold user create
                                // rights.
                                if (!isAdmin && isProjectManager && userCreateRights) {
                                    isInScope = true;
                                }
                            } else if (scopeContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.PROJECTCREATORS)) {
                                if (isProjectCreator) {
                                    isInScope = true;
                                }
                            } else if (scopeContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.NORMALUSERS)) {
                                // Matches only users who are neither admin, project manager nor
                                // project creator.
                                if (!isAdmin && !isProjectManager && !isProjectCreator) {
                                    isInScope = true;
                                }
                            } else if (scopeContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.ALLUSERS)) {
                                isInScope = true;
                            } else if (scopeContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.ALLPRIMARYUSERS)) {
                                if (isDelegationMode) {
                                    isInScope = false; // not shown in delegation mode
                                    break;
                                } else {
                                    // only in scope when this is the only scope entry
                                    int amountOfScopeElements = 0;
                                    // Only element children are counted, so whitespace between
                                    // tags does not matter. For example, all_primary_users next to
                                    // admin_users gives a count of 2, and this entry then grants
                                    // nothing on its own.
                                    for (int i = 0; i < scopeContents.getLength(); i++) {
                                        if (scopeContents.item(i).getNodeType() == Node.ELEMENT_NODE)
                                            amountOfScopeElements++;
                                    }
                                    if (amountOfScopeElements == 1) {
                                        isInScope = true;
                                    }
                                }
                            }
                        }
                    }
                }

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.ROLES)) {
                    // group found: Assuming user is not a member of this group.

                    if (isInScope) {
                        // Group membership is checked only after the scope has allowed the item.
                        NodeList rolesContents = menuItemContentElement.getChildNodes();

                        // The child count includes text nodes. An empty roles element keeps the
                        // item, but a roles element holding only whitespace sets isInGroup false
                        // with no group left to match, so the item is removed. A group_name with
                        // an empty value never grants membership.
                        if (rolesContents.getLength() > 0) {
                            isInGroup = false;
                        }

                        for (int h = 0; h < rolesContents.getLength() && !isInGroup; h++) {
                            Node rolesContent = rolesContents.item(h);

                            if (rolesContent instanceof Element) {
                                Element rolesContentElement = (Element) rolesContent;

                                if (rolesContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.GROUPNAME)) {
                                    String groupname = getElementValue(rolesContentElement);

                                    if (groupname != null && groupname.length() > 0) {
                                        // Now we have the groupname, we check to see if the given user is a member of
                                        // this particular group.
                                        for (int j = 0; j < groups.size() && !isInGroup; j++) {
                                            // Group names are compared ignoring case.
                                            UserInGroup userInGroup = groups.elementAt(j);
                                            if (groupname.equalsIgnoreCase(userInGroup.getGroupName())) {
                                                isInGroup = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // License dependencies: each listed license must be available, otherwise the menu item is removed.

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.LICENSE) && isInScope && isInGroup) {
                    // The plain license element requires the task management license. Every
                    // license element present must pass; a single failure removes the item.
                    if (!hasTaskManagementLicense) {
                        hasValidLicense = false;
                    }
                }

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.ADVANCEDTASKLIC)
                        && isInScope && isInGroup) {
                    if (!hasAdvancedTaskManagementLicense) {
                        hasValidLicense = false;
                    }
                }

                // available with either an advanced task management license or signed workflows
                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.ADVANCEDTASKLICENSEORSIGNEDWF)
                        && isInScope && isInGroup) {
                    if (!hasAdvancedTaskManagementLicense && !hasSignedWorkflows) {
                        hasValidLicense = false;
                    }
                }

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.CHILILICENSE) && isInScope && isInGroup) {
                    if (!hasChiliLicense) {
                        hasValidLicense = false;
                    }
                }

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.PCMLICENSE) && isInScope && isInGroup) {
                    if (!hasPCMLicense) {
                        hasValidLicense = false;
                    }
                }

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.ADVANCEDCONNECTLICENSE) && isInScope && isInGroup) {
                    // The advancedconnect requirement is also met by a Cloud Color license.
                    if (!hasAdvancedConnectLicense && !hasCloudColorLicense) {
                        hasValidLicense = false;
                    }
                }

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.FORWARD_ACTION_LICENSE)
                        && isInScope && isInGroup) {
                    if (!hasForwardActionLicense) {
                        hasValidLicense = false;
                    }
                }

                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.ASSISTEDQA) && isInScope && isInGroup) {
                    if (!hasAssistedQALicense) {
                        hasValidLicense = false;
                    }
                }

                // Nested items are evaluated only while this item still qualifies. If a later
                // check removes this item, the nested items already evaluated go with it.
                if (menuItemContentElement.getNodeName().equalsIgnoreCase(MenuScopeStrings.MENUITEM) && isInScope
                        && isInGroup && hasValidLicense) {
                    // nested menu item: evaluate it recursively
                    evaluateMenuItemObject(menuItemContentElement, menuItemElement);
                }

            }
        }
        if (!isInScope || !isInGroup || !hasValidLicense) {
            // Removal happens after the child walk, so the recursion is finished with this
            // subtree. The caller's live child list shrinks by one.
            parentElement.removeChild(menuItemElement);
        }
    }

    // gets the value of the first text node of an element
    private static String getElementValue(Element element) {
        // Only direct TEXT_NODE children count. The result is null when there is no such child,
        // and the text is not trimmed, so surrounding whitespace makes name lookups and the
        // NON_ADMIN comparison fail.
        String returnString = null;

        NodeList nodeValues = element.getChildNodes();
        for (int k = 0; k < nodeValues.getLength(); k++) {
            Node nodeValue = nodeValues.item(k);

            if (nodeValue.getNodeType() == Node.TEXT_NODE) {
                returnString = nodeValue.getNodeValue();
                break;
            }
        }

        return returnString;

    }

    // private static class to provide all references as a constant
    private static class MenuScopeStrings {
        /**
         * Tag names are matched with equalsIgnoreCase, so their case in the xml does not matter.
         */
        private static final String MENUITEM = "menuitem";
        private static final String NAME = "name";
        private static final String LABELTAG = "labeltag";
        private static final String SCOPE = "scope";
        private static final String ADMINUSERS = "admin_users";
        private static final String PROJECTMANAGERS = "project_managers";
        private static final String CREATETASKTYPERIGHTS = "create_task_type_rights";
        private static final String CREATEUSERRIGHTS = "create_user_rights";
        private static final String PROJECTCREATORS = "project_creators";
        private static final String NORMALUSERS = "normal_users";
        private static final String ALLUSERS = "all_users";
        private static final String ALLPRIMARYUSERS = "all_primary_users";
        private static final String ROLES = "roles";
        private static final String GROUPNAME = "group_name";
        private static final String LICENSE = "license";
        private static final String ADVANCEDTASKLIC = "advanced_task_license";
        private static final String ADVANCEDTASKLICENSEORSIGNEDWF = "advanced_task_license_or_signed_workflow";
        private static final String CHILILICENSE = "chili";
        private static final String PCMLICENSE = "pcm";
        private static final String ADVANCEDCONNECTLICENSE = "advancedconnect";
        private static final String FORWARD_ACTION_LICENSE = "forward_action_license";
        private static final String ASSISTEDQA = "assistedqa";
        private static final String NON_ADMIN_MENU = "NON_ADMIN";
    }


}
