/*
 * Holds only Row children and sets itself as each row's parent. Any other content is passed to the
 * parent container's append instead.
 */
package com.dorviza.webcenter.pcm.rck.data;

import java.util.ArrayList;
import java.util.List;

public class Table extends RichContentContainer<Row> {

    private List<Row> children = new ArrayList<Row>();

    public void append(RichContent child) {
        if (child instanceof Row) {
            child.setParent(this);
            children.add((Row) child);
        } else {
            getParent().append(child);
        }
    }

    @Override
    public String getXhtmlTag() {
        return "table";
    }

    @Override
    public List<Row> getChildren() {
        return children;
    }

}
