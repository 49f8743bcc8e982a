/*
 * QueryCleanupVisitor.cleanup flattens an OR nested inside an OR, drops empty term nodes and
 * replaces a group that has one child with that child.
 */
package com.dorviza.webcenter.renderfw.queryparser.translators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;

import java.util.Arrays;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class QueryCleanupVisitorTest
{
	@Test
	void mergesNestedGroupsAndDropsEmptyOnes()
	{
		QNode inner = QBoolGroup.createOr(Arrays.<QNode>asList(QQuoted.createLiteral("a"), QQuoted.createLiteral("b")));
		QNode empty = new QTerms(0, 0, new QTerms.TermPattern[0]);
		QNode single = QBoolGroup.createAnd(Arrays.<QNode>asList(QQuoted.createLiteral("c"), empty));
		// Traced: in OR(OR(a, b), AND(c, empty)) the empty node goes, AND(c) becomes c, and the
		// inner OR merges into the outer one, giving a single OR of a, b and c.
		QNode query = QBoolGroup.createOr(Arrays.asList(inner, single));

		assertEquals("(\"a\" OR \"b\" OR \"c\")", QueryCleanupVisitor.cleanup(Optional.of(query)).get().toString());
		// A group whose only child is empty disappears entirely, so the result is an empty
		// Optional.
		assertFalse(QueryCleanupVisitor.cleanup(Optional.of(QBoolGroup.createAnd(Arrays.asList(empty)))).isPresent());
	}
}
