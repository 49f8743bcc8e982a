package com.dorviza.webcenter.pcm.rck.data;

/**
 * Inherits root-container append, so a cell can hold paragraphs, listings, tables, images and
 * headers.
 */
public class Cell extends RichContentRootContainer {

    public String getXhtmlTag() {
        return "td";
    }

    // should not override toXhtml, but use the generic container mechanism to
    // retrieve the children and placing them in the cell or move this to the RichContentContainer

}
