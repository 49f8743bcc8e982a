/*
 * Tests the code that runs outside converters through StandIns. GraphicsPlugin makes a thumbnail
 * from a viewer page image, ColladaJsonConverter turns a .dae into CBOR plus metadata, and
 * ColladaTextureGenerator builds a texture zip from artwork and a finishing profile. Inputs are
 * written into a per-test dir, and the converters are installed once for the class.
 */
package com.dorviza.webcenter.doctypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that run the outside converters (ImageList, WV3DConversion, PMate) through their stand-ins.
 */
class ConvertersTest
{
	@TempDir
	File dir;

	@BeforeAll
	static void install() throws Exception
	{
		StandIns.converters();
	}

	/**
	 * Writes a blank RGB PNG of the given size; only its dimensions matter to the tests.
	 */
	private static File image(File file, int w, int h) throws Exception
	{
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	void graphicsThumbnailFromTheViewerOutput() throws Exception
	{
		AppContext ctx = TestContext.create();
		String versionId = "00001_0000000777";
		File viewFolder = new File(ctx.getViewerDataLocation(versionId), versionId);
		// The viewer folder is not under dir, so leftovers of earlier runs are removed before the
		// page image is written.
		FileUtils.deleteDirectory(viewFolder);
		viewFolder.mkdirs();
		image(new File(viewFolder, "page.0"), 400, 200);

		String thumb = new GraphicsPlugin().generatePerspective(ctx, "THUMBNAIL_100", versionId, null, null, dir.getPath(), null,
				new Hashtable<String, String>(), null);
		// The thumbnail is written beside the page image, not into dir.
		assertEquals(new File(viewFolder, "page_100.JPG").getPath(), thumb);
		BufferedImage img = ImageIO.read(new File(thumb));
		assertEquals(ctx.getSmallThumbnailSize(), img.getWidth());
		// A 400 by 200 page scales to the small size in width and half of it in height, keeping
		// the 2:1 ratio.
		assertEquals(ctx.getSmallThumbnailSize() / 2, img.getHeight());
	}

	@Test
	void colladaToJson() throws Exception
	{
		File dae = new File(dir, "box.dae");
		Files.write(dae.toPath(), ("<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\"><asset><title>Box</title></asset><library_geometries>"
				+ "<geometry id=\"g\"><mesh><source><float_array count=\"24\">0</float_array></source></mesh></geometry></library_geometries></COLLADA>")
				.getBytes(StandardCharsets.UTF_8));
		File data = ColladaJsonConverter.convertIn(dae, dir);
		assertEquals("data.cbor", data.getName());
		assertTrue(data.length() > 0);
		String meta = new String(Files.readAllBytes(ColladaJsonConverter.getMetadataFile(data).toPath()), StandardCharsets.UTF_8);
		// A float_array count of 24 makes 8 vertices of three coordinates each.
		assertTrue(meta.contains("\"vertices\":8"), meta);

		// an extension the converter does not take
		File txt = new File(dir, "box.txt");
		Files.write(txt.toPath(), new byte[1]);
		assertThrows(WebCenterRemoteException.class, () -> ColladaJsonConverter.convertIn(txt, dir));
	}

	@Test
	void texturesOfAnArtwork() throws Exception
	{
		File art = image(new File(dir, "art.png"), 300, 100);
		File profile = new File(dir, "finish.xml");
		Files.write(profile.toPath(), "<profile/>".getBytes(StandardCharsets.UTF_8));
		// The result is a zip holding the materials file and the front texture, taken from the
		// artwork, the profile and the two sizes passed.
		File zip = ColladaTextureGenerator.createTextures(art, profile, dir, 120.0, 60.0);
		try (ZipFile z = new ZipFile(zip))
		{
			assertNotNull(z.getEntry(ColladaTextureGenerator.MATERIALS_FILE));
			assertNotNull(z.getEntry("textures/front.png"));
		}
		// a missing profile: PMate's own error
		WebCenterRemoteException e = assertThrows(WebCenterRemoteException.class,
				() -> ColladaTextureGenerator.createTextures(art, new File(dir, "none.xml"), dir, 120.0, 60.0));
		// Both the message and toString are checked, since the text may sit in only one of them;
		// String.valueOf keeps a null message from throwing.
		assertTrue(String.valueOf(e.getMessage()).contains("Finishing Profile") || e.toString().contains("Finishing Profile"), e.toString());
	}
}
