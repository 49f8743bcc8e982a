/*
 * Exercises how project metadata is stored and read back, each test on its own AppContext from
 * TestContext whose connections are released afterwards. Every test makes its own project through
 * ProjectJobsTest.newProject. It then writes rows through the DB classes, or with plain SQL where
 * it needs reference data, and reads them back through the manager and DB classes. The hot folder
 * test copies a document version file into a temporary directory and checks the file name, its
 * content, the push status and the XML written for the subfolder type. The other tests cover
 * parent and child relations, empty approval lists, an approval rule, characteristics replaced on
 * save, category attributes and document references.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Push to a hot folder, parent and child projects, the approval lists of a user, and the
 * characteristics and category of a project.
 */
class ProjectMetadataJobsTest
{
	/**
	 * Shares the admin user ID with ProjectJobsTest so both test classes work as the same user.
	 */
	static final String ADMIN = ProjectJobsTest.ADMIN;

	AppContext ctx;

	@BeforeEach
	void setUp() throws Exception
	{
		// Each test gets a context of its own, and tearDown releases its connections.
		ctx = TestContext.create();
	}

	@AfterEach
	void tearDown()
	{
		// Runs after every test, failed ones included, so connections are not held across tests.
		ctx.releaseConnections();
	}

	@Test
	void documentIsPushedToTheHotFolderOfItsProjectFolder() throws Exception
	{
		// The push destination is a real temporary directory so that the copied file can be read
		// back from disk.
		File hotFolder = Files.createTempDirectory("hotfolder").toFile();
		PushThroughconfig config = new PushThroughconfig();
		config.setName("Printer");
		config.setDestinationUNC(hotFolder.getAbsolutePath());
		// The pattern is filled from the project and document names: with project "Hot" and
		// document name "artwork" it gives "Hot-artwork", as asserted after the copy.
		config.setRenameTo("[Project Name]-[Document Name]");
		config.setType(PushThroughconfig.Types.BACKSTAGE);
		config.setActive(true);
		PushThroughconfigDB configDB = new PushThroughconfigDB();
		// The config is stored under a new push-through folder ID. findByName then finds it by its
		// name and returns null for a name that was never stored.
		configDB.insert(ctx, ctx.getIdGenerator().getNextPushThroughFolderID(ctx.getSiteID()), config);
		PushThroughconfig found = configDB.findByName(ctx, "Printer");
		assertNotNull(found);
		assertNull(configDB.findByName(ctx, "Plotter"));

		Project project = ProjectJobsTest.newProject(ctx, "Hot", false);
		Folder folder = new Folder();
		folder.setName("Print");
		folder.setProjectID(project.getObjectID());
		// Links the folder to the push-through config. The copy below is given only the folder ID
		// and still lands in the hot folder.
		folder.setLanConfig(found.getObjectID());
		String folderID = ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID());
		new FolderDB().insert(ctx, folderID, folder);

		DocVersion version = new DocVersion();
		version.setObjectID(ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()));
		version.setEncodedName("artwork.pdf");
		version.setVersionCounter((short) 1);
		// The context derives the storage path from this version, so the content must be written
		// there before the copy can read it. mkdirs creates any missing parent directories.
		File file = ctx.getDocVersionFile(version);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "artwork");
		ProjectDoc projectDoc = new ProjectDoc();
		projectDoc.setProjectID(project.getObjectID());
		projectDoc.setFolderID(folderID);
		projectDoc.setVersionID(version.getObjectID());
		// This row ties the version to the project and folder, and the push status checked after
		// the copy is read back from it.
		new ProjectDocDB().insert(ctx, ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID()), projectDoc);

		// Returns the absolute path of the copied file, which is compared with the expected
		// renamed path in the hot folder.
		String copied = new ProjectMgrDB().copyDocumentToDestinationUNC(ctx, folderID, project.getObjectID(), version, "artwork");
		assertEquals(new File(hotFolder, "Hot-artwork").getAbsolutePath(), copied);
		assertEquals("artwork", Files.readString(new File(copied).toPath()));
		ProjectDoc pushed = new ProjectDoc();
		new ProjectDocDB().loadByProjectIdAndVersionId(ctx, project.getObjectID(), version.getObjectID(), pushed);
		// A successful push sets the push-through status of the document row to 1.
		assertEquals(1, pushed.getPushThroughStatus());

		// types 2 and 3 put the document in a new unique subfolder beside a webcenter.xml
		configDB.load(ctx, found.getObjectID(), found);
		// Storing the NEXUS type makes the next copy of the same version take the subfolder route
		// instead of a plain file copy.
		found.setType(PushThroughconfig.Types.NEXUS);
		configDB.update(ctx, found);
		File inFolder = new File(new ProjectMgrDB().copyDocumentToDestinationUNC(ctx, folderID, project.getObjectID(), version, "artwork"));
		new File("webcenter.xml").delete();
		// The subfolder carries the renamed name plus a "-1" suffix, next to the "Hot-artwork"
		// file from the first push, and the document inside keeps its content.
		assertEquals(new File(hotFolder, "Hot-artwork-1").getAbsolutePath(), inFolder.getParentFile().getAbsolutePath());
		assertEquals("artwork", Files.readString(inFolder.toPath()));
		String xml = Files.readString(new File(inFolder.getParentFile(), "webcenter.xml").toPath());
		// The XML beside the document names the project and gives the folder name as the project
		// subfolder. It is passed as the failure message so that a mismatch shows the whole file.
		assertTrue(xml.contains("<ProjectName>Hot</ProjectName>") && xml.contains("<ProjectSubFolder>Print</ProjectSubFolder>"), xml);
	}

	@Test
	void parentAndChildProjectsAreLinked() throws Exception
	{
		Project parent = ProjectJobsTest.newProject(ctx, "Range", false);
		Project child = ProjectJobsTest.newProject(ctx, "Range label", false);
		ProjectRelation relation = new ProjectRelation();
		relation.setParentProjectId(parent.getObjectID());
		relation.setChildProjectId(child.getObjectID());
		ProjectRelationDB relationDB = new ProjectRelationDB();
		// One saved relation row is enough for lookups in both directions.
		relationDB.save(ctx, relation);

		assertEquals(List.of(parent.getObjectID()), relationDB.findProjectParentsIds(ctx, child.getObjectID(), false));
		assertEquals(List.of(child.getObjectID()), relationDB.findProjectChildrenIds(ctx, parent.getObjectID(), false));
		// A project without children gives an empty list rather than null, since isEmpty is called
		// on the result directly.
		assertTrue(relationDB.findProjectChildrenIds(ctx, child.getObjectID(), false).isEmpty());
	}

	@Test
	void approvalListsOfAUserWithoutApprovalsAreEmpty() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Approvals", false);
		// A new project with no approvals gives the admin a to-do count of zero and an empty
		// submitted approval list.
		assertEquals(0, UserToDoMgrDB.loadUserToDoListCount(ctx, ADMIN, (short) 2, false));
		assertTrue(new SubmittedApprovalDB().loadByUserID(ctx, ADMIN, null, 10, SubmittedApprovalDB.SortCode.byDocNameAsc, true).isEmpty());
		// loadByProjectId returns false when the project has no rule and true once one exists,
		// filling the ApprovalRule passed in.
		assertFalse(new ProjectApprovalRuleDB().loadByProjectId(ctx, project.getObjectID(), new ApprovalRule()));
		ApprovalRule rule = new ApprovalRule();
		rule.setProjectID(project.getObjectID());
		rule.setNotify_UserApproval((short) 1);
		// The rule is stored under a fixed ID rather than one from the ID generator.
		new ProjectApprovalRuleDB().insert(ctx, "00001_0000009201", rule);
		ApprovalRule loaded = new ApprovalRule();
		assertTrue(new ProjectApprovalRuleDB().loadByProjectId(ctx, project.getObjectID(), loaded));
		// The flag comes back as the stored short and not as a boolean, so it is compared with 1.
		assertEquals(1, loaded.isNotify_UserApproval());
	}

	@Test
	void characteristicsAndCategoryOfAProject() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Described", false);
		String round = "00001_0000000901";
		String square = "00001_0000000902";
		String category = "00001_0000000903";
		String weight = "00001_0000000904";
		// Reference rows are inserted with plain SQL, and try-with-resources closes the statement
		// before the manager calls run.
		try (Statement st = ctx.getConnection().createStatement())
		{
			// FullPath is set to the characteristic's own ID.
			st.executeUpdate("INSERT INTO Characteristics (ID, CharName, FullPath) VALUES ('" + round + "', 'Round', '" + round + "')");
			st.executeUpdate("INSERT INTO Characteristics (ID, CharName, FullPath) VALUES ('" + square + "', 'Square', '" + square + "')");
			st.executeUpdate("INSERT INTO Categories (ID, CategoryName) VALUES ('" + category + "', 'Packaging')");
			st.executeUpdate("INSERT INTO Attributes (ID, AttributeName, Attr_Type) VALUES ('" + weight + "', 'Weight', 0)");
			// Maps the Weight attribute to the Packaging category with display order 1, and this
			// mapping is what loadAttributeByCategory returns further down.
			st.executeUpdate("INSERT INTO Attribute_Category_Map (ID, Category_Id, Attr_Id, display_order) VALUES ('00001_0000000905', '" + category + "', '" + weight + "', 1)");
		}

		ProjectMgrDB mgr = new ProjectMgrDB();
		ProjectDB projectDB = new ProjectDB();
		// Saving replaces the project's whole set: saving [round, square] and then [square] leaves
		// only Square.
		mgr.saveProjectCharacteristics(ctx, project.getObjectID(), new Vector<>(List.of(round, square)));
		Vector<Characteristic> characteristics = new Vector<>();
		projectDB.loadCharacteristics(ctx, project.getObjectID(), characteristics, true);
		assertEquals(2, characteristics.size());
		assertEquals("Round", characteristics.get(0).getName());
		mgr.saveProjectCharacteristics(ctx, project.getObjectID(), new Vector<>(List.of(square)));
		// The same vector is reused, and a size of 1 afterwards shows that loading clears it
		// before adding rows.
		projectDB.loadCharacteristics(ctx, project.getObjectID(), characteristics, true);
		assertEquals(1, characteristics.size());
		assertEquals("Square", characteristics.get(0).getName());

		mgr.changeProjectCategory(ctx, project.getObjectID(), category);
		assertEquals(category, projectDB.getProjectCategoryId(ctx, project.getObjectID()));
		// Loads the project's attributes for the category's mapped attributes, here exactly
		// Weight.
		Vector<ProjectAttribute> attributes = projectDB.loadAttributeByCategory(ctx, project.getObjectID(), category);
		assertEquals(1, attributes.size());
		assertEquals(weight, attributes.get(0).getAttributeID());
	}

	@Test
	void aProjectAttributeKeepsAllItsDocumentReferences() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Referring", false);
		String artwork = "00001_0000000911";
		String value = "00001_0000000912";
		try (Statement st = ctx.getConnection().createStatement())
		{
			st.executeUpdate("INSERT INTO Attributes (ID, AttributeName, Attr_Type) VALUES ('" + artwork + "', 'Artwork', 0)");
			// One value row links the project to the Artwork attribute, and both document
			// references below point at it.
			st.executeUpdate("INSERT INTO Project_Attributes (ID, Project_Id, Attr_Id) VALUES ('" + value + "', '" + project.getObjectID() + "', '" + artwork + "')");
			// Each pass adds a document, its version 1 and a reference from that version to the
			// same attribute value, with reference orders 1 and 2. The IDs are built by appending
			// i.
			for (int i = 1; i <= 2; i++)
			{
				st.executeUpdate("INSERT INTO Documents (ID, DocName) VALUES ('00001_000000092" + i + "', 'label" + i + ".pdf')");
				st.executeUpdate("INSERT INTO Doc_Version (ID, Doc_Id, Version_counter) VALUES ('00001_000000093" + i + "', '00001_000000092" + i + "', 1)");
				st.executeUpdate("INSERT INTO DocRef_Attributes (ID, DocRef_Version_Id, Proj_Attr_Id, Doc_Ref_Order) VALUES ('00001_000000094" + i + "', '00001_000000093" + i + "', '" + value + "', " + i + ")");
			}
		}

		// The result maps each project ID to a set of its attributes for the requested attribute
		// IDs.
		Map<String, HashSet<ProjectAttribute>> found = new ProjectAttributeDB().findProjectAttributeByAttIDs(ctx,
				new Vector<>(List.of(project.getObjectID())), List.of(artwork));
		assertEquals(1, found.get(project.getObjectID()).size());
		// One attribute carrying two references shows that references to the same value are
		// gathered onto a single ProjectAttribute.
		assertEquals(2, found.get(project.getObjectID()).iterator().next().getDocReferences().size());
	}
}
