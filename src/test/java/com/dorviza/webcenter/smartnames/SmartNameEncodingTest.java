/*
 * Round-trips text through the standard smart-name encoding, then expands smart names through a
 * resolver with one stub provider. The first test covers decoding, escaping and re-encoding; the
 * second covers a name with several values.
 */
package com.dorviza.webcenter.smartnames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class SmartNameEncodingTest
{
	@Test
	void decodesAndEncodesSmartNamesInText()
	{
		// The doubled backslashes put one backslash before each bracket of "not one", so those
		// brackets stay plain text and are not a smart name.
		String text = "<p>See [tcsmartreference:Claims:1] and \\[not one\\]</p>";
		List<SmartNameStringPart> parts = SmartNameEncoding.STANDARD.decodeSmartNameString(text);

		assertEquals(3, parts.size());
		assertEquals("<p>See ", parts.get(0).getAsText());
		SmartName reference = parts.get(1).getAsSmartName();
		assertEquals("tcsmartreference", reference.getName());
		assertEquals(Arrays.asList("Claims", "1"), reference.getArguments());
		assertEquals("tcsmartreference:Claims:1", reference.getFullName());
		assertEquals(" and [not one]</p>", parts.get(2).getAsText());
		// Encoding the decoded parts must give back the exact input, so the escapes dropped from
		// the third part are written again.
		assertEquals(text, SmartNameEncoding.STANDARD.encodeSmartNameString(parts));

		assertTrue(SmartNameEncoding.STANDARD.containsSmartName("[Project Name]"));
		assertFalse(SmartNameEncoding.STANDARD.containsSmartName("a \\[b] [unclosed"));
		// The colon inside the argument is escaped so it is not read as an argument separator.
		assertEquals("[ProjAttr:a\\:b]", SmartNameEncoding.STANDARD.encodeSmartNameStringSingleSmartName(new SmartName("ProjAttr", "a:b")));
	}

	@Test
	void resolvesEveryCombinationOrPipedValues()
	{
		SmartNameResolver resolver = new SmartNameResolver(Collections.<SmartNameProvider>singletonList(name ->
				"Color".equals(name.getName()) ? new SmartNameResult(Arrays.asList("red", "blue")) : null));

		// Each value of Color yields its own string, and Unknown, which has no value, leaves
		// nothing behind, hence the trailing space in both results.
		assertEquals(Arrays.asList("a red box ", "a blue box "),
				resolver.resolveContainingSmartNames(null, "a [Color] box [Unknown]").stream().collect(java.util.stream.Collectors.toList()));
		// resolveToString instead joins the values of one name with a pipe into a single string.
		assertEquals("a red|blue box", resolver.resolveToString("a [Color] box"));
	}
}
