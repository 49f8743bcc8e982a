/*
 * Query node that joins its child nodes with a single AND or OR operator, and visit passes it to
 * the visitor's visitBoolGroup. Both string forms wrap the children in parentheses separated by
 * the operator, so children a and b under OR print as (a OR b). The static factories build
 * synthetic groups at positions 0,0.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class QBoolGroup extends QNode {
    public final Operator op;
    public final List<QNode> children;

    public static enum Operator { AND, OR };

    public QBoolGroup(int start, int end, Operator op, List<QNode> children) {
        super(start, end);
        this.op = op;
        this.children = children;
    }

    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data) {
        return visitor.visitBoolGroup(this, data);
    }

    public String toString() {
        return "(" + children.stream().map(child -> child.toString()).collect(Collectors.joining(" " +op.toString()+ " ")) + ")";
    }

    public String toDebugString() {
        return "(" + children.stream().map(child -> child.toDebugString()).collect(Collectors.joining(" " +op.toString()+ " ")) + ")";
    }

    public static QBoolGroup createOr(List<QNode> children) {
        return new QBoolGroup(0, 0, Operator.OR, children);
    }

    public static QBoolGroup createAnd(List<QNode> children) {
        return new QBoolGroup(0, 0, Operator.AND, children);
    }

    /**
     * An empty collection gives an empty Optional instead of a childless group; otherwise each
     * word becomes a trimmed literal term, and the terms are ORed.
     */
    public static Optional<QNode> createOrWordList(Collection<String> words) {
        if(words.size() == 0) return Optional.empty();
        return Optional.<QNode>of(createOr(words.stream().map(word -> QTerms.createFromText(word)).collect(Collectors.toList())));
    }

    public static Optional<QNode> createAndWordList(Collection<String> words) {
        if(words.size() == 0) return Optional.empty();
        return Optional.<QNode>of(createAnd(words.stream().map(word -> QTerms.createFromText(word)).collect(Collectors.toList())));
    }
}
