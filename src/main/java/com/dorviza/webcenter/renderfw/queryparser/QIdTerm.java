/*
 * Leaf query node holding an id string, which both string forms return unchanged with no escaping;
 * visit dispatches to visitIdTerm.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public class QIdTerm extends QNode {
    public final String tid;

    public QIdTerm(int start, int end, String tid) {
        super(start, end);
        this.tid = tid;
    }

    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data) {
        return visitor.visitIdTerm(this, data);
    }

    public String toString() {
        return tid;
    }

    public String toDebugString() {
        return tid;
    }
}
