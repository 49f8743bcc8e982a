/*
 * Checks that CapePlugin packs a single pallet file into a zip, and that it reads each perspective
 * back out of a zip built by makeZippedCapeFromIndividual from the .clf and .xml files.
 */
package com.dorviza.webcenter.doctypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Cape files: a single pallet file zipped, and the perspectives taken from a zipped Cape file.
 */
class CapePluginTest
{
	@TempDir
	File dir;

	@Test
	void perspectivesOfAZippedCapeFile() throws Exception
	{
		AppContext ctx = TestContext.create();
		File clf = new File(dir, "pallet.clf");
		Files.write(clf.toPath(), "pallet load".getBytes(StandardCharsets.UTF_8));
		File xml = new File(dir, "pallet.xml");
		Files.write(xml.toPath(), "<metadata><Name>Pallet</Name></metadata>".getBytes(StandardCharsets.UTF_8));

		CapePlugin plugin = new CapePlugin();
		// a single file is zipped under the fixed entry name
		String zcp = plugin.generatePerspective(ctx, "CAPE_ZCP", null, null, clf.getPath(), dir.getPath(), null, null, null);
		try (ZipFile z = new ZipFile(zcp))
		{
			assertNotNull(z.getEntry(CapePlugin.NAMEINZIP + ".clf"));
		}
		String full = CapePlugin.makeZippedCapeFromIndividual(dir, CapePlugin.NAMEINZIP, clf.getPath(), xml.getPath(), null);
		// An input that is already a zipped Cape file is returned as is, under the same path.
		assertEquals(full, plugin.generatePerspective(ctx, "CAPE_ZCP", null, null, full, dir.getPath(), null, null, null));

		String romd = plugin.generatePerspective(ctx, "ROMD", null, null, full, dir.getPath(), null, null, null);
		// ROMD is the packed .xml, copied byte for byte, and CAPE_CLF is the packed .clf.
		assertEquals("<metadata><Name>Pallet</Name></metadata>", new String(Files.readAllBytes(new File(romd).toPath()), StandardCharsets.UTF_8));
		assertEquals("pallet load", new String(Files.readAllBytes(new File(
				plugin.generatePerspective(ctx, "CAPE_CLF", null, null, full, dir.getPath(), null, null, null)).toPath()), StandardCharsets.UTF_8));
		// For this zip CAPE_REPORT yields null rather than a path or an exception.
		assertNull(plugin.generatePerspective(ctx, "CAPE_REPORT", null, null, full, dir.getPath(), null, null, null));
		// The size reported is that of the packed .clf, not of the zip.
		assertEquals(clf.length(), CapePlugin.getCapeFileSize(ctx, new File(full)));
	}
}
