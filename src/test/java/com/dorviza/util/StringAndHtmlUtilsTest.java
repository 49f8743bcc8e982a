/*
 * Checks the StringUtils key and wildcard helpers, and HTMLUtil's conversion of HTML to plain
 * text, on small inputs.
 */
package com.dorviza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class StringAndHtmlUtilsTest
{
	@Test
	void keysValuesAndWildcards()
	{
		// getKey cuts at the last separator, so a::b:c gives a::b, and a trailing separator is
		// dropped.
		assertEquals("a::b", StringUtils.getKey("a::b:c", ":"));
		assertEquals("key", StringUtils.getKey("key:", ":"));

		Hashtable<String, HashSet<String>> pairs = StringUtils.processKeyValuePairs(new String[] { "a::b:c", "a::b: d", null, "x" });
		// The double separator in a::b is collapsed to a:b, values are trimmed and collected into
		// one set per key, the null entry is skipped, and x with no separator maps to an empty
		// value.
		assertEquals(new HashSet<>(Arrays.asList("c", "d")), pairs.get("a:b"));
		assertEquals(new HashSet<>(Arrays.asList("")), pairs.get("x"));

		assertTrue(StringUtils.wildcardMatch("report.pdf", "*.pdf"));
		assertTrue(StringUtils.wildcardMatch("a1.txt", "a?.txt"));
		assertFalse(StringUtils.wildcardMatch("a1xtxt", "a?.txt"));
		// An empty name does not match even a lone *.
		assertFalse(StringUtils.wildcardMatch("", "*"));
	}

	@Test
	void plainTextFromHtml()
	{
		// Style and script content are dropped, paragraphs end with a newline, list items become
		// lines starting with *, and &lt; is decoded.
		assertEquals("Title\n* one\n* two\n\n1 < 2",
			HTMLUtil.getPlainTextFromHTML("<style>p{}</style><p>Title</p><ul><li>one</li><li>two</li></ul><script>x()</script>1 &lt; 2"));
	}
}
