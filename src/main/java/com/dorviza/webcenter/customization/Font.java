/*
 * Holds a customization font as three strings with value semantics: two fonts with the same name,
 * size id and pixel value are equal and hash alike.
 */
package com.dorviza.webcenter.customization;

import java.io.Serializable;
import java.util.Objects;

/**
 * The font of a customization: its name, and its size as a size id with the size in pixels.
 */
public class Font implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String sizeId;

    private final String pxVal;

    public Font(final String name, final String sizeId, final String pxVal) {
        this.name = name;
        this.sizeId = sizeId;
        this.pxVal = pxVal;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Font)) {
            return false;
        }
        final Font other = (Font) obj;
        // All three fields count, and nulls are compared without error: the same name and size id
        // with a different pixel value are unequal.
        return Objects.equals(name, other.name) && Objects.equals(sizeId, other.sizeId) && Objects.equals(pxVal, other.pxVal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, sizeId, pxVal);
    }
}
