/*
 * Common type for text fragments, exposing the container that encloses them.
 */
package com.dorviza.webcenter.pcm.rck.data;

public interface TextFragment {

    public RichContentContainer<? extends RichContent> getParent();

}
