/*
 * Checks that Customization reads an XML customization file, lets it override only the values it
 * names and keeps the built-in defaults for the rest, and that it rejects XML that cannot be
 * parsed.
 */
package com.dorviza.webcenter.customization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomizationTest
{
	@TempDir
	Path dir;

	@Test
	void readsCustomizationXmlAndFallsBackToDefaults() throws Exception
	{
		// The welcome message is a separate file next to the XML, referenced by relative path;
		// getLoginWelcomeText returns that file's text.
		Files.write(dir.resolve("welcome.html"), "Hello there".getBytes(StandardCharsets.UTF_8));
		File xml = dir.resolve("custom.xml").toFile();
		Files.write(xml.toPath(), ("<WebCenterCustomizationConfig>"
				+ "<AppLogo RelPath='logo.png' href='http://localhost/'/>"
				+ "<FloatAppLogo value='true'/>"
				+ "<Colors><Color id='8' hexVal='#112233'/></Colors>"
				+ "<Font name='Arial'><Size id='2' pxVal='11'/></Font>"
				+ "<StaticText><LoginWelcomeMsg RelPath='welcome.html'/></StaticText>"
				+ "</WebCenterCustomizationConfig>").getBytes(StandardCharsets.UTF_8));

		Customization customization = new Customization(xml);
		Customization defaults = new Customization();

		assertEquals("logo.png", customization.getAppLogo().getRelPath());
		assertTrue(customization.getFloatAppLogo());
		assertEquals(new Font("Arial", "2", "11"), customization.getFont());
		assertEquals("#112233", customization.getColors().stream().filter(c -> Color.ID.SELECTED_FOLDER_COLOR.equals(c.getID())).findFirst().get().getHexVal());
		// Overriding one color leaves the list the same size as the defaults, so colors from the
		// XML replace entries by id rather than being appended.
		assertEquals(defaults.getColors().size(), customization.getColors().size());
		assertEquals("Hello there", customization.getLoginWelcomeText());
		assertEquals(new Font("Roboto", "3", "13"), defaults.getFont());
		// The XML names no company logo, so the default one is kept.
		assertEquals(defaults.getCompanyLogo(), customization.getCompanyLogo());
	}

	@Test
	void refusesBrokenXml() throws Exception
	{
		File xml = dir.resolve("broken.xml").toFile();
		// An unclosed root element; the parse failure reaches the caller as a
		// WebCenterRemoteException.
		Files.write(xml.toPath(), "<WebCenterCustomizationConfig>".getBytes(StandardCharsets.UTF_8));
		assertThrows(WebCenterRemoteException.class, () -> new Customization(xml));
	}
}
