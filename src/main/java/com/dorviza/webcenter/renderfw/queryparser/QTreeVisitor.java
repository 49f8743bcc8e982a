/*
 * Each query node type has its own method, so one visitor can compute a result of type R for any
 * node with data of type T passed along.
 */
package com.dorviza.webcenter.renderfw.queryparser;

/**
 * Visits the nodes of a parsed query tree; T is the data handed along, R the result.
 */
public interface QTreeVisitor<T, R> {

    R visitBoolGroup(QBoolGroup node, T data);

    R visitEmpty(QEmpty node, T data);

    R visitI18nTags(QI18nTags node, T data);

    R visitIdTerm(QIdTerm node, T data);

    R visitNot(QNot node, T data);

    R visitQuoted(QQuoted node, T data);

    R visitTerm(QTerms node, T data);
}
