/*
 * Identity transform over the query tree that subclasses refine by overriding single visits; every
 * rebuilt node keeps the start and end positions of the original.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Base for visitors that rebuild a query tree. Each visit returns the node to put in its place,
 * or null to drop it; groups rebuild themselves from their children's results and disappear when
 * no child is left. The leaves are kept as they are unless a subclass overrides their visit.
 */
public abstract class QTreeTransformVisitorBase<T> implements QTreeVisitor<T, QNode> {

    @Override
    public QNode visitBoolGroup(QBoolGroup node, T data) {
        List<QNode> children = visitAll(node.children, data);
        if (children.isEmpty()) return null;
        // For example, an AND of three children where one visit returns null becomes a new AND of
        // the other two.
        return new QBoolGroup(node.start, node.end, node.op, children);
    }

    @Override
    public QNode visitNot(QNot node, T data) {
        Optional<QNode> left = node.left.isPresent() ? Optional.ofNullable(node.left.get().visit(this, data)) : Optional.empty();
        List<QNode> right = visitAll(node.right, data);
        // With every right side dropped there is nothing to exclude, so the left side alone takes
        // the Not's place, or null if it is empty too.
        if (right.isEmpty()) return left.orElse(null);
        return new QNot(node.start, node.end, left, right);
    }

    @Override
    public QNode visitEmpty(QEmpty node, T data) {
        return node;
    }

    @Override
    public QNode visitI18nTags(QI18nTags node, T data) {
        return node;
    }

    @Override
    public QNode visitIdTerm(QIdTerm node, T data) {
        return node;
    }

    @Override
    public QNode visitQuoted(QQuoted node, T data) {
        return node;
    }

    @Override
    public QNode visitTerm(QTerms node, T data) {
        return node;
    }

    protected List<QNode> visitAll(List<QNode> nodes, T data) {
        List<QNode> result = new ArrayList<>();
        for (QNode child : nodes) {
            QNode visited = child.visit(this, data);
            // Children keep their order; null results are left out, so the list may be shorter or
            // empty.
            if (visited != null) result.add(visited);
        }
        return result;
    }
}
