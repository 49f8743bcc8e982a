/*
 * Every test starts from the same stored design that storeADesign builds in a context made for
 * that test: a document, its first version, the empty folders the jobs write into, and a design
 * file whose variables the assertions later look for. Each test then drives one job from start to
 * end. It checks what that job leaves behind through the database classes and the context's folder
 * lookups: the thumbnail, metadata and perspective files of the pipeline, a zipped 3D view of
 * artwork placed on its linked design, and the variables produced by running a standard.
 */
package com.dorviza.webcenter.doctypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Board;
import com.dorviza.webcenter.src.root.BoardDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.testutil.TestContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that work on a copy of a stored CAD design: the perspective pipeline of a version, the
 * artwork laid on its linked design, and running a parametric design standard.
 */
class PerspectiveFileGeneratorTest
{
	/**
	 * Set anew before each test; every row and folder the tests check is reached through it.
	 */
	private AppContext ctx;

	/**
	 * JUnit creates and removes this folder for each test; only the artwork test writes into it,
	 * for the artwork file and as the output folder of the perspective it generates.
	 */
	@TempDir
	File dir;

	/**
	 * The design document and its first version are set in storeADesign. The CHILI test changes
	 * the version's doc type ID before it builds its generator.
	 */
	private Document doc;

	private DocVersion version;

	@BeforeEach
	void storeADesign() throws Exception
	{
		ctx = TestContext.create();
		StandIns.cadServer();
		doc = new Document();
		doc.setName("tray.ard");
		String docId = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, docId, doc);
		// Reloaded right after the insert, so doc holds the stored row, including the ID the tests
		// later read through doc.getObjectID().
		new DocumentDB().load(ctx, docId, doc);
		version = new DocVersion();
		version.setDocumentID(docId);
		version.setVersionCounter((short) 1);
		version.setDocTypeID("00001_0000000001");
		version.setEncodedName(docId + "_1.ard");
		new DocVersionDB().insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), version);
		File stored = ctx.getDocVersionFile(version);
		// the folders of the file store as an upload leaves them
		stored.getParentFile().mkdirs();
		// Created up front, because the perspective test later looks for its thumbnail and
		// perspective files in these folders.
		new File(ctx.getDocumentThumbnailsDir(docId)).mkdirs();
		new File(ctx.getDocumentPerspectivesDir(version.getObjectID())).mkdirs();
		// The variables written here are what later assertions trace. The customer name must reach
		// the metadata and the Lucene field, and L=300 must reach the custom report. The name and
		// unit=1 must come back from runStandard, where L is overridden to 450.
		StandIns.design(stored.getParentFile(), stored.getName(), "unit=1", "var.DBREC.NAME$=Tray", "var.DBREC.CUST.NAME$=Acme",
				"var.L=300", "var.W=200", "var.D=100", "print.1=Front,1");
	}

	@Test
	void perspectivesOfAVersion() throws Exception
	{
		// The stylesheet maps the Customer element of the version's metadata into a Lucene field
		// named Customer, so the Lucene perspective gets a content the test can predict.
		Files.write(new File(ctx.getDoctypeDir(), "ard_lucene.xsl").toPath(),
				("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/metadata\">"
						+ "<Lucene><field name=\"Customer\"><xsl:value-of select=\"Customer\"/></field></Lucene></xsl:template></xsl:stylesheet>")
						.getBytes(StandardCharsets.UTF_8));
		// Registers the stylesheet on the doc type row that the version uses; the pipeline runs
		// after this, so it reads the new value.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("UPDATE Doc_Types SET SearchGen_XSL = ? WHERE ID = ?"))
		{
			ps.setString(1, "ard_lucene.xsl");
			ps.setString(2, "00001_0000000001");
			ps.executeUpdate();
		}
		PerspectiveFileGenerator pfg = new PerspectiveFileGenerator(ctx, new ARDPlugin(), doc, version, null);
		pfg.setPerspectiveMapRef(new Hashtable<String, String>());
		pfg.generateDefaultPerspectives(null);

		// Reloaded from the database so the thumbnail name is read as the pipeline stored it, not
		// from the object the test holds.
		Document stored = new Document();
		new DocumentDB().load(ctx, doc.getObjectID(), stored);
		assertTrue(new File(ctx.getDocumentThumbnailsDir(doc.getObjectID()), stored.getEncodedThumbnailUrl()).isFile());
		DocVersion storedVersion = new DocVersion();
		new DocVersionDB().load(ctx, version.getObjectID(), storedVersion);
		// Resolved from the reloaded version, whose stored fields the pipeline has filled; the
		// metadata must carry the customer name from the design's variables.
		String romd = new String(Files.readAllBytes(ctx.getDocVersionROMDFile(storedVersion).toPath()), StandardCharsets.UTF_8);
		assertTrue(romd.contains("<Customer>Acme</Customer>"), romd);
		Perspective lucene = new Perspective();
		// The perspective is found by version and the name Lucene_20.0, and its file in the
		// perspective folder must show the stylesheet's field filled with the design's customer.
		assertTrue(new PerspectiveDB().findByVersionIdAndName(ctx, version.getObjectID(), "Lucene_20.0", lucene, false));
		String fields = new String(Files.readAllBytes(new File(ctx.getDocumentPerspectivesDir(version.getObjectID()), lucene.getFileName()).toPath()),
				StandardCharsets.UTF_8);
		assertTrue(fields.contains("<field name=\"Customer\">Acme</field>"), fields);
		// The viewer data lies in a folder named after the version, inside the viewer data
		// location of that version.
		assertTrue(new File(new File(ctx.getViewerDataLocation(version.getObjectID()), version.getObjectID()), "esvg.xml").isFile());
		// the working copy is gone, the file store's temp folder stays
		assertTrue(new File(ctx.getTempDir()).isDirectory());

		// A second generator, built on the reloaded version, runs the custom perspective named
		// Outputs\Report@ and returns its file; the report must list the design variable L with
		// its value 300.
		File report = new PerspectiveFileGenerator(ctx, new ARDPlugin(), doc, storedVersion, null).generateCustomPerspective("Outputs\\Report@", null,
				null);
		assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains("var.L: 300"));
	}

	@Test
	void chiliViewDataFailureReachesTheCaller() throws Exception
	{
		// the view data of a CHILI package cannot be made without the version to look up
		version.setDocTypeID("00001_0000000018");
		// The failure must come out of generateDefaultPerspectives as an IOException, not be
		// swallowed into a missing perspective.
		PerspectiveFileGenerator pfg = new PerspectiveFileGenerator(ctx, new ChiliPackagePlugin(), doc, version, null);
		pfg.setPerspectiveMapRef(new Hashtable<String, String>());
		assertThrows(IOException.class, () -> pfg.generateDefaultPerspectives(null));
	}

	@Test
	void artworkOnItsLinkedCadDesign() throws Exception
	{
		// The project exists so the design version can be linked into it; its ID is handed to the
		// artwork plugin below.
		Project project = new Project();
		project.setName("Launch");
		project.setManagerID("00001_0000000001");
		project.setCreatorID("00001_0000000001");
		project.setCreatedDate(new Timestamp(System.currentTimeMillis()));
		String projectId = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
		new ProjectDB().insert(ctx, projectId, project);
		ProjectDoc cadInProject = new ProjectDoc();
		cadInProject.setProjectID(projectId);
		cadInProject.setDocumentID(version.getDocumentID());
		cadInProject.setVersionID(version.getObjectID());
		// Links the design's document and version to the project, tying the artwork job to the
		// design that storeADesign set up.
		new ProjectDocDB().insert(ctx, ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID()), cadInProject);

		// the artwork, whose XMP names its CAD design and where it lies on it
		Document art = new Document();
		art.setName("art.pdf");
		String artId = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, artId, art);
		DocVersion artVersion = new DocVersion();
		artVersion.setDocumentID(artId);
		artVersion.setVersionCounter((short) 1);
		artVersion.setDocTypeID("00001_0000000004");
		artVersion.setEncodedName(artId + "_1.pdf");
		artVersion.setROMD("art.xml");
		new DocVersionDB().insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), artVersion);
		File romd = ctx.getDocVersionROMDFile(artVersion);
		romd.getParentFile().mkdirs();
		// The XMP names the design by the file name tray.ard, the name given to doc in
		// storeADesign. It places the artwork at origin 10, 20 with orientation 0 and a size of
		// 100 by 50.
		Files.write(romd.toPath(), ("<x:xmpmeta><egCadReg:instanceID>file:///library/tray.ard</egCadReg:instanceID><egCadReg:orgX>10</egCadReg:orgX>"
				+ "<egCadReg:orgY>20</egCadReg:orgY><egCadReg:orientation>0</egCadReg:orientation><egGr:hsize>100</egGr:hsize>"
				+ "<egGr:vsize>50</egGr:vsize></x:xmpmeta>").getBytes(StandardCharsets.UTF_8));
		File artwork = new File(dir, "art.png");
		// A few bytes are enough, since the zip entry is compared byte for byte with this file.
		Files.write(artwork.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });

		// The 3DVIEWCOLLADA perspective comes back as the path of a zip. Its model must carry the
		// design's name as a title, and it must hold the artwork unchanged as art.png.
		String zae = new GraphicsPlugin().generatePerspective(ctx, "3DVIEWCOLLADA", artVersion.getObjectID(), projectId, artwork.getPath(),
				dir.getPath(), null, new Hashtable<String, String>(), null);
		try (ZipFile z = new ZipFile(zae))
		{
			assertTrue(new String(z.getInputStream(z.getEntry("model.dae")).readAllBytes(), StandardCharsets.UTF_8).contains("<title>Tray</title>"));
			assertArrayEquals(Files.readAllBytes(artwork.toPath()), z.getInputStream(z.getEntry("art.png")).readAllBytes());
		}
	}

	@Test
	void runStandardWithAttributeValues() throws Exception
	{
		// The board code is stored in upper case while the Board attribute below gives it in lower
		// case; the boardID assertion shows the lookup ignores case.
		Board board = new Board();
		board.setCode("EB32");
		board.setDescription("E/B double wall");
		String boardId = ctx.getIdGenerator().getNextBoardIndex(ctx.getSiteID());
		new BoardDB().insert(ctx, boardId, board);
		AttrValuesContainer values = new AttrValuesContainer();
		String boardAttr = null;
		// Each name and value becomes a text attribute stored in the database plus a value in the
		// container keyed by the attribute's ID; the ID of the Board attribute is kept so its
		// value can be changed later.
		for (String[] nameValue : new String[][] { { "Units", "mm" }, { "Board", "eb32" }, { "L", "450" } })
		{
			Attribute a = new Attribute();
			a.setName(nameValue[0]);
			a.setUnitTypeID(AttributeUnit.TEXT_UNIT_ID);
			String id = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
			new AttributeDB().insert(ctx, id, a);
			DocVerAttrValue v = new DocVerAttrValue();
			v.setAttributeID(id);
			v.setStringValue(nameValue[1]);
			values.setAttrValue(id, v);
			boardAttr = "Board".equals(nameValue[0]) ? id : boardAttr;
		}

		ARDPlugin plugin = new ARDPlugin();
		Properties result = new Properties();
		// runStandard returns a properties file. L takes the attribute's 450 over the design's
		// 300, and the name comes from the design. boardID is the matched board's ID, and unit
		// stays 1 even though the Units attribute says mm.
		try (InputStream in = new FileInputStream(plugin.runStandard(ctx, version, doc, values)))
		{
			result.load(in);
		}
		assertEquals("450", result.getProperty("var.L"));
		assertEquals("Tray", result.getProperty("var.DBREC.NAME$"));
		assertEquals(boardId, result.getProperty("boardID"));
		assertEquals("1", result.getProperty("unit"));

		// a board code the database does not hold
		values.getAttrValue(boardAttr).setStringValue("XX");
		WebCenterRemoteException e = assertThrows(WebCenterRemoteException.class, () -> plugin.runStandard(ctx, version, doc, values));
		assertTrue(e.getMessage().contains("XX"), e.getMessage());
	}
}
