/*
 * Pins the formatter's output in three cases: rich text flattened to plain text with line breaks
 * and a given prefix for list items, markup rewritten as well-formed XML with &nbsp; as a numeric
 * reference, and the body wrapper stripped so the HTML can be inserted elsewhere.
 */
package com.dorviza.webcenter.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PCMRichTextFormatterTest
{
	@Test
	void flattensRichTextAndCleansItIntoXml()
	{
		String rich = "<body><p>Fish &amp; chips<br/>daily</p><ul><li>salt</li><li>vinegar</li></ul></body>";
		assertEquals("Fish & chips\ndaily\n * salt\n * vinegar", new PCMRichTextFormatter().convertRichToSimpleText(rich, " * "));
		assertEquals("<body><p>a<br/>b&#160;c</p></body>", PCMRichTextFormatter.cleanTextDataString("<body>\n<p>a<br>b&nbsp;c</p>\n</body>", false, false));
		assertEquals("<p>x</p>", PCMRichTextFormatter.makeHTMLInsertable("<body><p>x</p></body>"));
	}
}
