/*
 * Base query-tree node with start and end offsets, visitor dispatch that takes data T and returns
 * R, and a debug string.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public abstract class QNode {
    public final int start, end;

    public QNode(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public abstract <T, R> R visit(QTreeVisitor<T, R> visitor, T data);
    public abstract String toDebugString();
}
