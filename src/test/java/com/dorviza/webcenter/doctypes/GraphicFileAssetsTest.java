/*
 * Stores a PDF document with one version and fakes the viewer's output folder for it: a view file,
 * an XMP file and a JPEG. It then checks three things. GraphicXmp reads the master file reference,
 * the note count and the image flag from that XMP. GraphicFileAssets.updateAssetInfo sets the task
 * status, switches the version's document type and leaves a ROMD file and a document thumbnail in
 * the version's folders. Finally the XMP is rewritten with a resolution description, and the image
 * resolution is read back from it.
 */
package com.dorviza.webcenter.doctypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

import org.junit.jupiter.api.Test;

/**
 * The assets of an artwork file from the viewer's output: its XMP and its thumbnail.
 */
class GraphicFileAssetsTest
{
	/**
	 * The %s slot takes one extra rdf:Description. Formatting it with "" gives the base packet,
	 * whose DerivedFrom holds an empty instanceID ahead of the real one and whose amount of 2 is
	 * the expected note count.
	 */
	private static final String XMP = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
			+ "<rdf:Description xmlns:egPrF=\"http://ns.example/prf\" xmlns:stRef=\"http://ns.adobe.com/xap/1.0/sType/ResourceRef#\">"
			+ "<egPrF:DerivedFrom><stRef:instanceID/><stRef:instanceID>file:/masters/art.pla</stRef:instanceID></egPrF:DerivedFrom></rdf:Description>"
			+ "<rdf:Description xmlns:wcNotes=\"http://ns.example/notes\"><wcNotes:amount>2</wcNotes:amount></rdf:Description>"
			+ "%s</rdf:RDF></x:xmpmeta>";

	@Test
	void assetsFromTheViewerOutput() throws Exception
	{
		AppContext ctx = TestContext.create();
		Document doc = new Document();
		doc.setName("art.pdf");
		String docId = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, docId, doc);
		// The reload fills doc from the database before the version index is set to 1 and written
		// back, so the document points at the version inserted below.
		new DocumentDB().load(ctx, docId, doc);
		doc.setVersionIndex(1);
		new DocumentDB().update(ctx, doc);
		DocVersion version = new DocVersion();
		version.setDocumentID(docId);
		version.setVersionCounter((short) 1);
		version.setDocTypeID("00001_0000000009");
		version.setOrigFileName("art.pdf");
		// The encoded name combines the document id, the version counter 1 and the original
		// extension.
		version.setEncodedName(docId + "_1.pdf");
		String versionId = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
		new DocVersionDB().insert(ctx, versionId, version);
		// updateAssetInfo writes the thumbnail and the ROMD file into these two folders, and the
		// later checks look for them there.
		ctx.getDocVersionThumbnailDir(version).mkdirs();
		ctx.getDocVersionDir(version).mkdirs();

		// the file store is shared by the tests of this run, and every fresh database hands out the same ids
		File view = new File(ctx.getViewerDataLocation(versionId), versionId);
		// Deleting first drops any art.xml or art.jpg left by an earlier test, which would
		// otherwise be read in place of the files written here.
		FileUtils.deleteDirectory(view);
		view.mkdirs();
		Files.write(new File(view, "art.view").toPath(), new byte[] { 1 });
		File xmp = new File(view, "art.xml");
		Files.write(xmp.toPath(), String.format(XMP, "").getBytes(StandardCharsets.UTF_8));
		// A black 40 by 20 JPEG in the output folder, from which the document thumbnail is checked
		// to appear.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(view, "art.jpg"));

		// an empty reference is passed over for the next one
		GraphicXmp read = new GraphicXmp(xmp.getPath());
		// The "file:" prefix is stripped, so "file:/masters/art.pla" reads as "/masters/art.pla".
		assertEquals("/masters/art.pla", read.getMasterFile().getFile());
		assertEquals(2, read.getNotes());
		// The base packet has no resolution description, so the file does not count as an image.
		assertFalse(read.isImage());

		DocTask task = new DocTask();
		task.setDocVersionID(versionId);
		// The task row must exist before updateAssetInfo, which returns the task with its new
		// status.
		new DocTaskDB().insert(ctx, ctx.getIdGenerator().getDocTaskID(ctx.getSiteID()), task);
		task = GraphicFileAssets.updateAssetInfo(ctx, versionId, task);
		assertEquals("00001_0000000003", task.getStatusID());
		DocVersion updated = new DocVersion();
		new DocVersionDB().load(ctx, versionId, updated);
		// a PDF derived from a .pla master is a normalized PDF
		assertEquals("00001_0000000006", updated.getDocTypeID());
		// The ROMD name now set on the version must resolve to a real file in the version's
		// folder.
		assertTrue(new File(ctx.getDocVersionDir(updated), updated.getROMD()).isFile());
		Document stored = new Document();
		new DocumentDB().load(ctx, docId, stored);
		// The thumbnail is looked up by the document's encoded thumbnail URL inside the version's
		// thumbnail folder.
		assertTrue(new File(ctx.getDocVersionThumbnailDir(updated), stored.getEncodedThumbnailUrl()).isFile());

		// an image: its resolution
		Files.write(xmp.toPath(), String.format(XMP, "<rdf:Description xmlns:egGr=\"http://ns.example/gr\"><egGr:vresolution>300</egGr:vresolution>"
				+ "</rdf:Description>").getBytes(StandardCharsets.UTF_8));
		// The vresolution text "300" comes back as the double 300.0.
		assertEquals(300.0, new GraphicXmp(xmp.getPath()).getImageResolution());
	}
}
