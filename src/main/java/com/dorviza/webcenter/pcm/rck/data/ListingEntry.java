/*
 * List item container that accepts root-level blocks and renders as li.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class ListingEntry extends RichContentRootContainer {

    public String getXhtmlTag() {
        return "li";
    }
}
