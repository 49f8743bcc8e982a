/*
 * Ordered or unordered list that accepts only list entries, parenting each one to itself, and
 * passes any other content up to its own parent. Rendering uses the shared container output with
 * ol or ul as the tag.
 */
package com.dorviza.webcenter.pcm.rck.data;

import java.util.ArrayList;
import java.util.List;

public class Listing extends RichContentContainer<ListingEntry> {

    private boolean ordered;
    private List<ListingEntry> children;

    public Listing(boolean ordered) {
        children = new ArrayList<ListingEntry>();
        this.ordered = ordered;
    }

    public boolean isOrdered() {
        return ordered;
    }

    @Override
    public void append(RichContent child) {

        if (child instanceof ListingEntry) {
            child.setParent(this);
            children.add((ListingEntry) child);
        } else {
            // A listing without a parent throws when it is given anything other than an entry.
            getParent().append(child);
        }

    }

    @Override
    public String getXhtmlTag() {
        if (isOrdered()) {
            return "ol";
        } else {
            return "ul";
        }
    }

    @Override
    public List<ListingEntry> getChildren() {
        return children;
    }
}
