/*
 * Query node with an optional left node followed by a list of right nodes, each negated when
 * printed; visit dispatches to visitNot.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class QNot extends QNode {
    public final Optional<QNode> left;
    public final List<QNode> right;

    public QNot(int start, int end, Optional<QNode> left, List<QNode> right) {
        super(start, end);
        this.left = left;
        this.right = right;
    }

    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data) {
        return visitor.visitNot(this, data);
    }

    /**
     * Each right node gets its own NOT, so left a with right b and c prints ((a) NOT (b) NOT (c));
     * without left it prints (NOT (b) NOT (c)).
     */
    public String toString() {
        return "(" + (left.isPresent() ? "(" + left.get().toString() + ") " : "") + right.stream().map(n -> "NOT (" + n.toString() + ")").collect(Collectors.joining(" ")) + ")";
    }

    public String toDebugString() {
        return "(" + (left.isPresent() ? "(" + left.get().toDebugString() + ") " : "") + right.stream().map(n -> "NOT (" + n.toDebugString() + ")").collect(Collectors.joining(" ")) + ")";
    }
}
