/*
 * Records which visual character styles apply to a text run: six boolean flags plus an optional
 * map of generic key-value styles. The list constructor turns style types into flags and merges
 * the details of generic types into that map. visualEquals compares only the six flags. copy
 * duplicates the flags but shares the same map reference.
 */
package com.dorviza.webcenter.pcm.rck.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CharacterStyling {

    private boolean isItalic = false;
    private boolean isUnderline = false;
    private boolean isBold = false;
    private boolean isSuper = false;
    private boolean isSub = false;
    private boolean isStrike = false;
    private Map<String, String> generic;

    public CharacterStyling() {

    }

    /**
     * Each type is compared by identity against the six constants. A repeated type just sets its
     * flag again, and an empty list leaves every flag false and the map null.
     */
    public CharacterStyling(List<StyleType> styleTypes) {

        for (StyleType styleType : styleTypes) {
            if (styleType == StyleType.BOLD) {
                isBold = true;
            } else if (styleType == StyleType.ITALIC) {
                isItalic = true;
            } else if (styleType == StyleType.UNDERLINE) {
                isUnderline = true;
            } else if (styleType == StyleType.SUPER) {
                isSuper = true;
            } else if (styleType == StyleType.SUB) {
                isSub = true;
            } else if (styleType == StyleType.STRIKE) {
                isStrike = true;
            } else if (styleType.getName().equals("GENERIC") && styleType.getDetails() != null) {
                if (generic == null) {
                    generic = new HashMap<String, String>();
                }
                generic.putAll(styleType.getDetails());
            }
        }
    }

    public boolean isItalic() {
        return isItalic;
    }

    public void setItalic(boolean isItalic) {
        this.isItalic = isItalic;
    }

    public boolean isUnderline() {
        return isUnderline;
    }

    public void setUnderline(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    public boolean isBold() {
        return isBold;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public boolean isSuper() {
        return isSuper;
    }

    public void setSuper(boolean isSuper) {
        this.isSuper = isSuper;
    }

    public boolean isSub() {
        return isSub;
    }

    public void setSub(boolean isSub) {
        this.isSub = isSub;
    }

    public boolean isStrike() {
        return isStrike;
    }

    public void setStrike(boolean isStrike) {
        this.isStrike = isStrike;
    }

    public Map<String, String> getCustomStyle() {
        return generic;
    }

    public void setCustomStyle(Map<String, String> custom) {
        this.generic = custom;
    }

    /**
     * Ignores the custom style map, so two stylings with different generic entries still count as
     * visually equal.
     */
    public boolean visualEquals(CharacterStyling styling) {
        return difference(styling).size() == 0;
    }

    /**
     * Lists the differing flags in the order bold, italic, underline, strike, sub, super. For
     * example, bold against bold plus italic yields just ITALIC. A null argument throws on the
     * first getter call.
     */
    public List<StyleType> difference(CharacterStyling styling) {
        List<StyleType> differences = new ArrayList<StyleType>();
        if (isBold != styling.isBold()) {
            differences.add(StyleType.BOLD);
        }
        if (isItalic != styling.isItalic()) {
            differences.add(StyleType.ITALIC);
        }
        if (isUnderline != styling.isUnderline()) {
            differences.add(StyleType.UNDERLINE);
        }
        if (isStrike != styling.isStrike()) {
            differences.add(StyleType.STRIKE);
        }
        if (isSub != styling.isSub()) {
            differences.add(StyleType.SUB);
        }
        if (isSuper != styling.isSuper()) {
            differences.add(StyleType.SUPER);
        }
        return differences;
    }

    /**
     * Each flag is copied through its setter. The generic map is not duplicated, so changing it
     * through one styling changes it for the other.
     */
    public CharacterStyling copy() {
        CharacterStyling copy = new CharacterStyling();
        copy.setBold(isBold());
        copy.setItalic(isItalic());
        copy.setUnderline(isUnderline());
        copy.setStrike(isStrike());
        copy.setSub(isSub());
        copy.setSuper(isSuper());
        copy.setCustomStyle(getCustomStyle());
        return copy;
    }
}
