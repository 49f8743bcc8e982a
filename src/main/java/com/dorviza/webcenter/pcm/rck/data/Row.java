/*
 * Table row that keeps its cells in append order and renders them as tr through the shared
 * container output.
 */
package com.dorviza.webcenter.pcm.rck.data;

import java.util.ArrayList;
import java.util.List;

public class Row extends RichContentContainer<Cell> {

    private List<Cell> children;

    public Row() {
        super();
        children = new ArrayList<Cell>();
    }

    @Override
    public void append(RichContent child) {
        if (child instanceof Cell) {
            child.setParent(this);
            children.add((Cell) child);
        } else {    // just forward every other object to the parent
            // Non-cell content goes to the parent, so a row must already be attached before it
            // receives any.
            getParent().append(child);
        }
    }

    public String getXhtmlTag() {
        return "tr";
    }

    @Override
    public List<Cell> getChildren() {
        return children;
    }
}
