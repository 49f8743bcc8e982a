/*
 * Immutable, serializable pair of an image's relative path and its link target, used by
 * Customization for each logo. Equality and hashing cover both fields, so an audit comparison
 * detects a change to either.
 */
package com.dorviza.webcenter.customization;

import java.io.Serializable;
import java.util.Objects;

public class ImageLogo implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String relPath;
    private final String href;

    public ImageLogo(final String relPath, final String href) {
        this.relPath = relPath;
        this.href = href;
    }
    
    public String getRelPath() {
        return this.relPath;
    }
    
    public String getHRef() {
        return this.href;
    }
    
    /**
     * Null paths or links match each other through Objects.equals, consistent with hashCode.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof ImageLogo)) {
            return false;
        }
        final ImageLogo other = (ImageLogo)obj;
        return Objects.equals(relPath, other.relPath)
                && Objects.equals(href, other.href);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(relPath, href);
    }
}
