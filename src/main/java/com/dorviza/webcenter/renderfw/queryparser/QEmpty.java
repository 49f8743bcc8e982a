/*
 * Leaf query node for an empty query: it prints as EMPTY in both forms, dispatches to visitEmpty,
 * and create builds one at positions 0,0.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public class QEmpty extends QNode {

    public QEmpty(int start, int end) {
        super(start, end);
    }

    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data) {
        return visitor.visitEmpty(this, data);
    }

    public String toString() {
        return "EMPTY";
    }

    public String toDebugString() {
        return "EMPTY";
    }

    public static QEmpty create() {
        return new QEmpty(0, 0);
    }

}
