/*
 * Tests ARDPlugin end to end against the CAD server that StandIns starts: the perspective list,
 * each generated perspective of one design, calculated attributes, the import of userfields and
 * characteristics into the database, and the error when no server listens. The design file is
 * built once in start from key=value lines, and its values drive every expected output. ctx, dir
 * and design are static, so all tests share them; tests that need other files write them next to
 * design.
 */
package com.dorviza.webcenter.doctypes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CharacteristicsMap;
import com.dorviza.webcenter.src.root.CharacteristicsMapDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.UserfieldAttributeMap;
import com.dorviza.webcenter.src.root.UserfieldAttributeMapDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.testutil.TestContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The views and metadata of a CAD design through the CAD server stand-in.
 */
class ARDPluginTest
{
	private static AppContext ctx;

	@TempDir
	static File dir;

	/**
	 * Written once in start and read by every test; its lines are the source of each expected
	 * number and string below.
	 */
	private static File design;

	@BeforeAll
	static void start() throws Exception
	{
		ctx = TestContext.create();
		StandIns.cadServer();
		// The prefix sorts each line: var. for variables, expr. for expression results, uf. for
		// numbered userfields, char. for characteristic codes and print. for print items.
		design = StandIns.design(dir, "tray.ard", "unit=1", "designType=7", "var.DBREC.NAME$=Tray", "var.DBREC.DESC$=Shipping tray",
				"var.DBREC.CUST.NAME$=Acme", "var.DBREC.CUST.LOC$=Gent", "var.DBREC.DSGNR.FNAME$=Ann", "var.DBREC.DSGNR.LNAME$=Lee",
				"var.BRD$=B1", "var.L=300", "var.W=200", "var.D=100", "code.#AREA=60000", "expr.L*2=600", "expr.DBREC.NAME$=Tray",
				"uf.5=Blue", "char.FEFCO=Box style", "print.1=Front,1", "print.2=Back,2");
	}

	/**
	 * Calls generatePerspective with two fixed object IDs, dir as the output folder and an empty
	 * parameter table; the result is the path of the written file, which callers then open.
	 */
	private String perspective(ARDPlugin plugin, String name, String input) throws Exception
	{
		return plugin.generatePerspective(ctx, name, "00001_0000000100", "00001_0000000200", input, dir.getPath(), null,
				new Hashtable<String, String>(), null);
	}

	@Test
	void viewsOfADesign() throws Exception
	{
		ARDPlugin plugin = new ARDPlugin();
		Vector<PerspectiveName> list = new Vector<>();
		plugin.getPerspectiveList(list);
		// The list order is fixed: Report first, then the drawing output, whose full name carries
		// its folder and a trailing @.
		assertEquals("Report", list.get(0).getShortName());
		assertEquals("Outputs\\Drawing@", list.get(1).getFullName());

		BufferedImage view = ImageIO.read(new File(perspective(plugin, "2DVIEW", design.getPath())));
		assertEquals(800, view.getWidth());
		assertEquals(533, view.getHeight());
		BufferedImage thumb = ImageIO.read(new File(perspective(plugin, "THUMBNAIL_100", design.getPath())));
		// The thumbnail width follows the context's small thumbnail size, not the design.
		assertEquals(ctx.getSmallThumbnailSize(), thumb.getWidth());

		try (ZipFile vrml = new ZipFile(perspective(plugin, "3DVIEW", design.getPath())))
		{
			// The VRML entry is named after the design's base name, and its box takes L, W and D
			// from the design.
			String wrl = new String(vrml.getInputStream(vrml.getEntry("tray.wrl")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(wrl.contains("Box { size 300.0 200.0 100.0 }"), wrl);
		}
		try (ZipFile zae = new ZipFile(perspective(plugin, "3DVIEWCOLLADA", design.getPath())))
		{
			assertTrue(zae.getEntry("model.dae") != null);
		}
		String report = read(perspective(plugin, "Outputs\\Report@", design.getPath()));
		assertTrue(report.contains("var.BRD$: B1"), report);
		// ESVG titles the drawing with var.DBREC.NAME$.
		assertTrue(read(perspective(plugin, "ESVG", design.getPath())).contains("<title>Tray</title>"));
		try (ZipFile menus = new ZipFile(perspective(plugin, "MENUS", design.getPath())))
		{
			assertTrue(new String(menus.getInputStream(menus.getEntry("menus.txt")).readAllBytes(), StandardCharsets.UTF_8).contains("L=300"));
		}

		// ROMD from the values of the design, scaled by its unit, with print items
		String romd = read(perspective(plugin, "ROMD", design.getPath()));
		// Customer joins customer name and location with a comma, Designer joins first and last
		// name, and print.2=Back,2 becomes the item with ID 2.
		assertTrue(romd.contains("<Length>300.0</Length>") && romd.contains("<Customer>Acme, Gent</Customer>")
				&& romd.contains("<Designer>Ann Lee</Designer>") && romd.contains("<PrintItem ID=\"2\">Back</PrintItem>"), romd);
		// an .acd design: the ROMD the server writes
		File acd = new File(dir, "tray.acd");
		// The same bytes as design under the .acd extension, so only the extension selects this
		// path; its ROMD begins with the XML declaration and the design's description.
		Files.copy(design.toPath(), acd.toPath());
		String acdRomd = read(perspective(plugin, "ROMD", acd.getPath()));
		assertTrue(acdRomd.startsWith("<?xml version=\"1.0\"?><metadata><Description>Shipping tray</Description>"), acdRomd);
	}

	@Test
	void metadataOfADesign() throws Exception
	{
		ARDPlugin plugin = new ARDPlugin();
		// The type comes straight from the designType line.
		assertEquals(7, plugin.getDesignType(ctx, design.getPath()));

		Attribute name = attribute("00001_0000000301", AttributeUnit.TEXT_UNIT_ID, "DBREC.NAME$");
		Attribute twice = attribute("00001_0000000302", AttributeUnit.FLOAT_UNIT_ID, "L*2");
		Category category = new Category();
		category.getAttributeList().add(name);
		category.getAttributeList().add(twice);
		DocVersion version = new DocVersion();
		version.setObjectID("00001_0000000100");
		// Each attribute's default expression is looked up among the expr. lines; the text unit
		// yields Tray and the float unit formats 600 as 600.0.
		AttrValuesContainer values = plugin.evaluateCalculatedAttributes(ctx, design.getPath(), version, category);
		assertEquals("Tray", values.getAttrStringValue(name.getObjectID()));
		assertEquals("600.0", values.getAttrStringValue(twice.getObjectID()));
	}

	@Test
	void userfieldsAndCharacteristicsToTheDocument() throws Exception
	{
		String docType = "00001_0000000001";
		String location = "00001_0000000001";
		String colour = mappedAttribute("Colour", AttributeUnit.TEXT_UNIT_ID, 5, docType, location);
		// Mapped with an empty location, yet filled below by a conversion for a specific location;
		// the value joins name and location as in ROMD.
		String customer = mappedAttribute("Customer", AttributeUnit.TEXT_UNIT_ID, ARD_ROMD.designCustomerUFId, docType, "");
		String count = mappedAttribute("Count", AttributeUnit.INTEGER_UNIT_ID, 6, docType, location);
		String length = mappedAttribute("Length", AttributeUnit.DISTANCE1_UNIT_ID, 7, docType, location);
		File withCount = StandIns.design(dir, "counted.ard", "var.DBREC.CUST.NAME$=Acme", "var.DBREC.CUST.LOC$=Gent", "uf.5=Blue",
				"uf.6=7.9", "uf.7=39.3700787", "char.FEFCO=Box style");

		Document doc = new Document();
		doc.setName("counted.ard");
		String docId = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, docId, doc);
		DocVersion version = new DocVersion();
		version.setObjectID("00001_0000000130");
		version.setDocumentID(docId);
		AttrValuesContainer values = new AttrValuesContainer();
		ARDPlugin plugin = new ARDPlugin();
		// Fills values through the userfield-to-attribute maps that mappedAttribute wrote for this
		// document type and location.
		plugin.convertUserfieldToAttributes(ctx, withCount.getPath(), location, docType, version, values);
		assertEquals("Blue", values.getAttrStringValue(colour));
		assertEquals("Acme, Gent", values.getAttrStringValue(customer));
		// An integer attribute drops the fraction: 7.9 gives 7, not 8.
		assertEquals("7", values.getAttrStringValue(count));
		// a unit value, divided by the imperial conversion of its unit (m to in)
		assertEquals("1", values.getAttrStringValue(length));

		CharacteristicsMap map = new CharacteristicsMap();
		map.setCode("FEFCO");
		map.setLocationId(location);
		map.setCharacteristicId("00001_0000000140");
		map.setFullPath("Style/FEFCO");
		new CharacteristicsMapDB().insert(ctx, "00001_0000000141", map);
		// Looks up the design's characteristic codes in the map for this location and writes the
		// mapped characteristic ID into Doc_Characteristics for the document.
		plugin.convertDesCharsToChars(ctx, withCount.getPath(), location, docId);
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT Char_Id FROM Doc_Characteristics WHERE Doc_Id = ?"))
		{
			ps.setString(1, docId);
			try (ResultSet rs = ps.executeQuery())
			{
				assertTrue(rs.next());
				assertEquals("00001_0000000140", rs.getString(1));
			}
		}
	}

	/**
	 * Inserts an attribute and a map from the given userfield number to it, scoped by document
	 * type and location; the map row reuses the attribute's ID, which is returned.
	 */
	private static String mappedAttribute(String name, String unit, int userfield, String docType, String location) throws Exception
	{
		Attribute a = new Attribute();
		a.setName(name);
		a.setUnitTypeID(unit);
		String id = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, id, a);
		UserfieldAttributeMap map = new UserfieldAttributeMap();
		map.setUserfieldId(userfield);
		map.setDocTypeId(docType);
		map.setLocationId(location);
		map.setAttributeId(id);
		new UserfieldAttributeMapDB().insert(ctx, id, map);
		return id;
	}

	@Test
	void serverNotRunning() throws Exception
	{
		ARDPlugin plugin = new ARDPlugin();
		// A free port on which nothing listens, set only on this instance, so the shared server
		// stays up for the other tests.
		plugin._port = Integer.toString(StandIns.freePort());
		// Listing raises a plain Exception while generation raises CadXException; both messages
		// begin the same way.
		Exception e = assertThrows(Exception.class, () -> plugin.getPerspectiveList(new Vector<>()));
		assertTrue(e.getMessage().startsWith("CAD-X server is not running"), e.getMessage());
		CadXException c = assertThrows(CadXException.class, () -> perspective(plugin, "2DVIEW", design.getPath()));
		assertTrue(c.getMessage().startsWith("CAD-X server is not running"), c.getMessage());
	}

	private static Attribute attribute(String id, String unit, String expression)
	{
		Attribute a = new Attribute();
		a.setObjectID(id);
		a.setUnitTypeID(unit);
		a.setDefaultExpression(expression);
		return a;
	}

	private static String read(String file) throws Exception
	{
		return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
	}
}
