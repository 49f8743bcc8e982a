/*
 * Tests MFGPlugin, A3DPlugin and ColladaPlugin through the CAD server and converters that StandIns
 * starts once for the class. Design files are written per test into a fresh dir, and each
 * perspective call returns the path of a file that is then opened as an image, a zip or text. The
 * 3D test chains plugins: the Collada zip from A3DPlugin supplies the model.dae that ColladaPlugin
 * then reads.
 */
package com.dorviza.webcenter.doctypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Manufacturing, 3D and Collada files through the CAD server and converter stand-ins.
 */
class CadFilePluginsTest
{
	private static AppContext ctx;

	/**
	 * Not static, unlike ctx, so each test gets its own folder for designs and outputs.
	 */
	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception
	{
		ctx = TestContext.create();
		StandIns.cadServer();
		StandIns.converters();
	}

	private String perspective(DocTypePlugin plugin, String name, File input) throws Exception
	{
		// Only one object ID is passed; the second stays null, and the parameter table is empty.
		return plugin.generatePerspective(ctx, name, "00001_0000000110", null, input.getPath(), dir.getPath(), null,
				new Hashtable<String, String>(), null);
	}

	@Test
	void manufacturingFile() throws Exception
	{
		File mfg = StandIns.design(dir, "sheet.mfg", "unit=0", "var.DBREC.DSGNR.FNAME$=Ann", "var.LAY.RUN=5000", "var.CAL=0.02",
				"code.#SHTSIZEX=40", "code.#SHTSIZEY=30", "code.#PPRSNAME$=Press 1", "var.L=40", "var.W=30",
				"print.1=tray,Front,4,plain", "print.2=lid,Top,2,plain");
		MFGPlugin plugin = new MFGPlugin();
		Vector<PerspectiveName> list = new Vector<>();
		plugin.getPerspectiveList(list);
		assertEquals(2, list.size());

		assertEquals(800, ImageIO.read(new File(perspective(plugin, MFGPlugin.VIEW, mfg))).getWidth());
		assertEquals(ctx.getSmallThumbnailSize(), ImageIO.read(new File(perspective(plugin, "THUMBNAIL_100", mfg))).getWidth());
		// inches to millimetres, four print items of four values each
		String romd = new String(Files.readAllBytes(new File(perspective(plugin, "ROMD", mfg)).toPath()), StandardCharsets.UTF_8);
		// code.#SHTSIZEX=40 with unit=0 gives 40 × 25.4 = 1016.0, and print.2=lid,Top,2,plain
		// supplies design name lid and NumberUp 2.
		assertTrue(romd.contains("<SheetWidth>1016.0</SheetWidth>") && romd.contains("<RunLength>5000</RunLength>")
				&& romd.contains("<PrintingPressName>Press 1</PrintingPressName>") && romd.contains("DesignName=\"lid\" NumberUp=\"2\""), romd);
	}

	@Test
	void threeDFileAndCollada() throws Exception
	{
		File a3d = StandIns.design(dir, "box.a3d", "var.DBREC.NAME$=Box", "var.L=10", "var.W=20", "var.D=30");
		A3DPlugin plugin = new A3DPlugin();
		try (ZipFile vrml = new ZipFile(perspective(plugin, A3DPlugin.VIEW3D, a3d)))
		{
			assertTrue(vrml.entries().hasMoreElements());
		}
		// a design twice as deep as long: half as wide as the size
		assertEquals(ctx.getLargeThumbnailSize() / 2, ImageIO.read(new File(perspective(plugin, "THUMBNAIL_500", a3d))).getWidth());
		File zae = new File(perspective(plugin, "3DVIEWCOLLADA", a3d));

		// the Collada of a design: metadata of its asset, then the viewer's JSON
		File dae = new File(dir, "model.dae");
		try (ZipFile z = new ZipFile(zae))
		{
			// Copied out of the zip so that ColladaPlugin is given the .dae file itself.
			Files.copy(z.getInputStream(z.getEntry("model.dae")), dae.toPath());
		}
		ColladaPlugin collada = new ColladaPlugin();
		String romd = new String(Files.readAllBytes(new File(perspective(collada, "ROMD", dae)).toPath()), StandardCharsets.UTF_8);
		// The title comes from the a3d's var.DBREC.NAME$, carried through the Collada asset.
		assertTrue(romd.contains("<title>Box</title>") && romd.contains("<up_axis>Z_UP</up_axis>"), romd);
		try (ZipFile json = new ZipFile(perspective(collada, "3DVIEWCOLLADA_CBOR", dae)))
		{
			assertNotNull(json.getEntry("data.cbor"));
			assertNotNull(json.getEntry("metadata.json"));
		}
	}
}
