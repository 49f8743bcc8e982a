/*
 * Immutable, serializable pairing of a color slot id with its hex value. Equality and hashing use
 * both fields, so two entries for the same slot with different values are not equal. The nested ID
 * constants name the slots that Customization fills with defaults and with overrides read from its
 * XML.
 */
package com.dorviza.webcenter.customization;

import java.io.Serializable;
import java.util.Objects;

public class Color implements Serializable{

    private static final long serialVersionUID = 1L;
    private final String id;
    private final String hexVal;
    
    /**
     * These ids are compared as exact strings with the id attribute of Color elements in the
     * customization XML.
     */
    public static final class ID {
        public static final String SELECTED_FOLDER_COLOR = "8";
        public static final String MENU_COLOR = "13";
        public static final String FOOTER_COLOR = "15";
        public static final String LOGIN_FOOTER_COLOR = "16";
        public static final String PRIMARY_BUTTON_COLOR = "18";
        public static final String DEFAULT_BUTTON_COLOR = "19";
        public static final String LINK_COLOR = "20";
        public static final String LINK_HOVER_COLOR = "21";
        public static final String ACTIVE_MENU_COLOR = "22";
    };

    public Color(String id, String hexVal) {
        this.id = id;
        this.hexVal = hexVal;
    }

    
    public String getID() {
        return id;
    }

    public String getHexVal() {
        return hexVal;
    }
    
    /**
     * Uses the same two fields as hashCode, so equal colors always hash alike; null fields match
     * each other through Objects.equals.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof Color)) {
            return false;
        }
        final Color other = (Color)obj;
        return Objects.equals(id, other.id)
                && Objects.equals(hexVal, other.hexVal);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(id, hexVal);
    }
}
