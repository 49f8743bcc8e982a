/*
 * Names an inline XHTML style: six shared constants for the fixed tags, plus span styles that
 * carry a map of CSS properties. StyledTextFragment uses getXhtmlTag as the element name and
 * compares styles with equals when it unwinds its stack of open tags.
 */
package com.dorviza.webcenter.pcm.rck.data;

import java.util.Map;

public class StyleType {

    public static final StyleType BOLD = new StyleType("b");
    public static final StyleType ITALIC = new StyleType("i");
    public static final StyleType UNDERLINE = new StyleType("u");
    public static final StyleType STRIKE = new StyleType("strike");
    public static final StyleType SUB = new StyleType("sub");
    public static final StyleType SUPER = new StyleType("sup");

    private String name;

    private Map<String, String> details;

    /**
     * Private, so instances come only from the constants and genericStyle.
     */
    private StyleType(String name) {
        this.name = name;
    }

    /**
     * Example: a map {color=red} makes a span that openStyle writes as <span style="color: red;">.
     */
    public static StyleType genericStyle(Map<String, String> details) {
        StyleType newType = new StyleType("span");
        newType.setDetails(details);
        return newType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetails(Map<String, String> details) {
        this.details = details;
    }

    public Map<String, String> getDetails() {
        return details;
    }

    /**
     * Two styles match when their names match and their detail maps are equal or both null, so any
     * equal span style can close an open one.
     */
    public boolean equals(Object other) {
        if (other instanceof StyleType) {
            StyleType otherStyle = (StyleType) other;
            if (getName().equals(otherStyle.getName())) {
                if (getDetails() != null) {
                    return getDetails().equals(otherStyle.getDetails());
                }
                else {
                    return otherStyle.getDetails() == null;
                }
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + name.hashCode();
        hash = 29 * hash + (details != null ? details.hashCode() : 0);
        return hash;
    }

    public String getXhtmlTag() {
        return name;
    }
}
