package com.dorviza.webcenter.pcm.rck.parser.data;

import com.dorviza.webcenter.pcm.rck.data.StyleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a range within a text that is tagged with one or more
 * character style types to apply to that range.
 *
 */
public class StyleRange {

    /**
     * The character style types of this range.
     */
    private List<StyleType> styleTypes;

    /**
     * Constructs a new StyleRange with given character style types.
     *
     * @param characterStyleTypes
     *            The character style types of this range.
     */
    public StyleRange(List<StyleType> characterStyleTypes) {
        // The given list is stored as is, not copied, so later changes through either reference
        // are seen by both.
        styleTypes = characterStyleTypes;
    }

    /**
     * Constructs a new StyleRange with given character style types.
     *
     * @param characterStyleTypes
     *            The character style types of this range.
     */
    public StyleRange(StyleType... characterStyleTypes) {
        // The argument array is copied into a new modifiable list, so its size can change
        // afterwards.
        styleTypes = new ArrayList<StyleType>(Arrays.asList(characterStyleTypes));
    }

    /**
     * @return The character style types of this StyleRange.
     */
    public List<StyleType> getCharacterStyleTypes() {
        // Returns the held list itself, so changes made through it alter this range.
        return styleTypes;
    }

    /**
     * @param characterStyleTypes
     *            The new style types this range should contain.
     */
    public void setCharacterStyleTypes(List<StyleType> characterStyleTypes) {
        styleTypes = characterStyleTypes;
    }

    /**
     * @param characterStyleTypes
     *            The new character style types to add to the range.
     */
    public void addCharacterStyleTypes(List<StyleType> characterStyleTypes) {
        // Appends in place to the list currently held, which must be modifiable.
        styleTypes.addAll(characterStyleTypes);
    }
}
