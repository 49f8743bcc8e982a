package com.dorviza.webcenter.search;

/**
 * In the search GUI we have the following display styles, each with its own id.
 */
public enum SearchDisplayStyleEnum {
    LIST("list", false, "ASLIST", "icon icon-WCR_Table-View-List12"),
    GRID("grid", false, "ASGRID", "icon icon-WCR_Table-View-Grid12"),
    CARD("card", true, "ASCARD", "icon icon-WCR_Table-View-Card12"),
    /**
     * DISPLAY and DROPDOWN have no toggle, so their label and icon are null. Callers of the toggle
     * getters must handle that.
     */
    DISPLAY("display", true, null, null),
    FOCUS("focus", true, "ASFOCUS", "icon icon-WCR_Table-View-Single12"),
    /**
     * Reuses the LIST icon, so the two toggles look alike.
     */
    SELECTION("selection", true, "ASSELECTION", "icon icon-WCR_Table-View-List12"),
    DROPDOWN("dropdown", false, null, null);

    /**
     * Not final, but only assigned in the constructor.
     */
    private String xmlId;
    private boolean alwaysNeedsThumbnails;
    private String toggleLabel; // default system label, if applicable
    private String toggleIcon; // default system icon, if applicable

    private SearchDisplayStyleEnum(String xmlId, boolean alwaysNeedsThumbnails, String toggleLabel, String toggleIcon) {
        this.xmlId = xmlId;
        this.alwaysNeedsThumbnails = alwaysNeedsThumbnails;
        this.toggleLabel = toggleLabel;
        this.toggleIcon = toggleIcon;
    }

    /**
     * @return The unique string id for display mode in the user dashboard config XML file.
     */
    public String getStringId() {
        return this.xmlId;
    }

    /**
     * @return true iff for this display mode we always need to have to display (generate) a thumbnail always.
     */
    public boolean getModeAlwaysNeedsThumbnails() {
        return this.alwaysNeedsThumbnails;
    }

    /**
     * @return the display toggle label (to be looked up by the label system)
     */
    public String getToggleLabel() {
        return this.toggleLabel;
    }

    /**
     * @return the display toggle icon (to be looked up at the client side)
     */
    public String getToggleIcon() {
        return this.toggleIcon;
    }

    /**
     * Looks up a SearchDisplayStyle object for the specified stringId or null.
     * 
     * @param xmlId
     *            The string id to lookup.
     * 
     * @return The object or null.
     */
    public static SearchDisplayStyleEnum lookupByStringId(String xmlId) {
        for (SearchDisplayStyleEnum displayStyle : values()) {
            // equals is called on the stored, never-null id. A null argument therefore yields null
            // instead of throwing, and matching is case-sensitive.
            if (displayStyle.getStringId().equals(xmlId)) {
                return displayStyle;
            }
        }

        return null;
    }
}
