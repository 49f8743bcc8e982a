/*
 * Checks that the document builder, SAX parser and transformer factories from
 * SecureXmlProcessingFactoryProvider all refuse a document whose external entity points at a local
 * file. It also checks that HTMLSanitizer keeps basic formatting but removes scripts, event
 * attributes and javascript links, or strips every tag when plain text is asked for.
 */
package com.dorviza.webcenter.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.transform.dom.DOMResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class XmlAndHtmlSafetyTest
{
	@TempDir
	Path dir;

	@Test
	void factoriesRefuseADocumentWithAnExternalEntity() throws Exception
	{
		// The entity points at a real file in the JUnit temporary directory, so a failure comes
		// from the factory refusing the entity and not from a missing file.
		File secret = dir.resolve("secret.txt").toFile();
		Files.write(secret.toPath(), "top secret".getBytes(StandardCharsets.UTF_8));
		byte[] xml = ("<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]><a>&x;</a>")
			.getBytes(StandardCharsets.UTF_8);

		assertThrows(SAXParseException.class, () -> SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance()
			.newDocumentBuilder().parse(new ByteArrayInputStream(xml)));
		assertThrows(SAXParseException.class, () -> SecureXmlProcessingFactoryProvider.getSAXParserFactoryInstance()
			.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler()));
		// Only a general Exception is expected here, because the transformer's error type is not
		// pinned the way the parsers' SAXParseException is.
		assertThrows(Exception.class, () -> SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer()
			.transform(SecureXmlProcessingFactoryProvider.getSecureTransformSource(new ByteArrayInputStream(xml)), new DOMResult()));
	}

	@Test
	void discussionHtmlKeepsFormattingAndLosesScripts()
	{
		String clean = HTMLSanitizer.sanitizeHTMLForDiscussions(
			"<p onclick=\"steal()\">Hello <b>team</b><script>alert(1)</script> <a href=\"javascript:evil()\">x</a></p>");

		assertTrue(clean.contains("<b>team</b>"));
		assertFalse(clean.contains("script"));
		assertFalse(clean.contains("onclick"));
		assertFalse(clean.contains("javascript"));
	}

	@Test
	void plainTextDropsEveryTag()
	{
		// The outputs show that paragraphs are joined by a space by default and by CRLF when true
		// is passed. With the arguments false and true, the &amp; entity comes out as a plain &.
		assertEquals("a b", HTMLSanitizer.sanitizeHTMLToPlainText("<p>a</p><p>b</p>"));
		assertEquals("a\r\nb", HTMLSanitizer.sanitizeHTMLToPlainText("<p>a</p><p>b</p>", true));
		assertEquals("x & y", HTMLSanitizer.sanitizeHTMLToPlainText("<div><i>x</i> &amp; y</div>", false, true));
	}
}
