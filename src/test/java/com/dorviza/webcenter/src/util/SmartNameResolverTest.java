/*
 * Resolves bracketed name patterns against Properties. Keys are given in lower case while the
 * pattern uses mixed case, and [ID:n] pads the id to n digits. With the flag set, "[ID:4]" and id
 * 7 give "0007" while an unknown placeholder stays as written; without the flag, [ID:4] is left as
 * is. Date placeholders need processDatesInName first, and an overload builds the same text from
 * separate values.
 */
package com.dorviza.webcenter.src.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SmartNameResolverTest
{
	@Test
	void fillsNamePatterns()
	{
		Properties props = new Properties();
		props.put("project name", "Acme");
		props.put("id", "7");
		assertEquals("Acme-0007 [Unknown]", SmartNameResolver.ResolveSmartName("[Project Name]-[ID:4] [Unknown]", props, true));
		assertEquals("Acme-[ID:4]", SmartNameResolver.ResolveSmartName("[Project Name]-[ID:4]", props));
		// The width is read from "[id:4]" whatever the case; "[ID]" has no width and gives 0.
		assertEquals(4, SmartNameResolver.getIDCounterLength("X[id:4]"));
		assertEquals(0, SmartNameResolver.getIDCounterLength("X[ID]"));
		// Only the ID placeholder is removed, so the trailing space remains.
		assertEquals("Box ", SmartNameResolver.resolveWithoutID("Box [ID:3]"));

		Properties dates = new Properties();
		// Fills dates with a value for the Date placeholder, formatted with yyyy from the current
		// date, so the result is today's year.
		SmartNameResolver.processDatesInName("Art [Date:yyyy]", dates, true);
		assertEquals("Art " + new SimpleDateFormat("yyyy").format(new Date()), SmartNameResolver.ResolveSmartName("Art [Date:yyyy]", dates));
		// Project name "Acme", document name "Box" and version 3 fill the pattern, giving "Acme
		// Box 3".
		assertEquals("Acme Box 3", SmartNameResolver.ResolveSmartName(null, "Acme", null, null, "Box", 3, -1L, "[Project Name] [Document Name] [Document Version]"));
	}
}
