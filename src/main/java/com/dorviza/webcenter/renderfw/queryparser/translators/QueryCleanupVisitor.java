/*
 * Cleanup pass built on the transform base, working bottom up: children are cleaned before their
 * group is rebuilt.
 */
package com.dorviza.webcenter.renderfw.queryparser.translators;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.renderfw.queryparser.QTreeTransformVisitorBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Tidies a query tree after it was rewritten: terms without any pattern are dropped, a group with
 * a single child is replaced by that child, and a group inside a group of the same operator is
 * merged into it.
 */
public class QueryCleanupVisitor extends QTreeTransformVisitorBase<Void> {

    /**
     * An empty query stays empty, and a query that cleans away entirely also becomes empty.
     */
    public static Optional<QNode> cleanup(Optional<QNode> query) {
        if (!query.isPresent()) return query;
        return Optional.ofNullable(query.get().visit(new QueryCleanupVisitor(), null));
    }

    @Override
    public QNode visitBoolGroup(QBoolGroup node, Void data) {
        List<QNode> children = new ArrayList<>();
        for (QNode child : visitAll(node.children, data)) {
            // One level of merging is enough because each child group was already flattened by its
            // own visit: AND(a, AND(b, AND(c, d))) gives AND(a, b, c, d).
            if (child instanceof QBoolGroup && ((QBoolGroup) child).op == node.op) {
                children.addAll(((QBoolGroup) child).children);
            } else {
                children.add(child);
            }
        }
        if (children.isEmpty()) return null;
        // A group left with one child, after drops or merges, is replaced by that child, so OR(a)
        // becomes a.
        if (children.size() == 1) return children.get(0);
        return new QBoolGroup(node.start, node.end, node.op, children);
    }

    @Override
    public QNode visitTerm(QTerms node, Void data) {
        return node.pattern.length == 0 ? null : node;
    }
}
