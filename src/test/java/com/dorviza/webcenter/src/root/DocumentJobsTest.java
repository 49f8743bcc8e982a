/*
 * Exercises the database classes for documents, their versions and the data attached to them:
 * check-outs, autonaming, characteristics, perspectives, boards and flutes, folder permissions,
 * attributes, restricted sets, sub versions, archives and the housekeeping cleanups. Every test
 * works through the context that setUp builds before it. The helpers newDocument and newVersion
 * create rows through DocumentDB and DocVersionDB and move the document's version index to the
 * newest counter. Links that the shown classes are not asked to create are written straight into
 * tables with prepared statements on the context's connection. Each test then reads back through
 * the same DB classes to check what was stored, flagged or removed.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.doctypes.UserfieldValue;
import com.dorviza.webcenter.document.DocumentAutonamingSettings;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.CheckoutException;
import com.dorviza.webcenter.exceptions.DocumentInUseByList;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.BoardLocationVisibilityView;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.HierarchicalBoardView;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.testutil.TestContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of documents and their versions, through the context the start makes.
 */
class DocumentJobsTest
{
	/**
	 * Replaced before each test; every DB call, id generator and file location below is reached
	 * through it.
	 */
	private AppContext ctx;

	@BeforeEach
	void setUp() throws Exception
	{
		// setUp runs before every test, so each test gets the context that create returns rather
		// than one left by an earlier test.
		ctx = TestContext.create();
	}

	/**
	 * Stores a document with only its name set, under the next document id of the context's site,
	 * and returns that id. The document has no version until newVersion adds one.
	 */
	private String newDocument(String name) throws Exception
	{
		Document doc = new Document();
		doc.setName(name);
		String id = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, id, doc);
		return id;
	}

	/**
	 * Inserts a version with the given counter and type, and an encoded name built from the
	 * document id and counter. It then moves the document's version index to that counter.
	 * Example: document D with counter 2 gets encoded name D_2.pdf and version index 2. Callers
	 * read the returned object's id afterwards, as the tests below do.
	 */
	private DocVersion newVersion(String docId, int counter, String docTypeID) throws Exception
	{
		DocVersion version = new DocVersion();
		version.setDocumentID(docId);
		// setVersionCounter takes a short, so the int counter is narrowed here.
		version.setVersionCounter((short) counter);
		version.setDocTypeID(docTypeID);
		version.setEncodedName(docId + "_" + counter + ".pdf");
		String id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
		new DocVersionDB().insert(ctx, id, version);
		// The document is loaded again before the update, so the update writes back its stored
		// fields with only the version index changed.
		Document doc = new Document();
		new DocumentDB().load(ctx, docId, doc);
		doc.setVersionIndex(counter);
		new DocumentDB().update(ctx, doc);
		return version;
	}

	/**
	 * Checks that the name survives a round trip and that an overlong name is refused. It also
	 * checks that markAsDeleted only flags the row, since load still finds it with isDeleted set.
	 * A document that a list names as its source can't be flagged at all.
	 */
	@Test
	void insertRefusesOverlongNameAndMarksDeleted() throws Exception
	{
		DocumentDB docDB = new DocumentDB();
		String id = newDocument("carton.pdf");
		Document doc = new Document();
		assertTrue(docDB.load(ctx, id, doc));
		assertEquals("carton.pdf", doc.getName());

		Document tooLong = new Document();
		// The name is DOCUMENT_NAME_MAX_LENGTH + 1 characters long, the shortest length that must
		// be refused.
		tooLong.setName("x".repeat(DocumentDB.DOCUMENT_NAME_MAX_LENGTH + 1));
		assertThrows(WebCenterRemoteException.class,
				() -> docDB.insert(ctx, ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID()), tooLong));

		docDB.markAsDeleted(ctx, id);
		Document deleted = new Document();
		docDB.load(ctx, id, deleted);
		assertTrue(deleted.isDeleted());

		// a document that a data list is loaded from stays
		String listSource = newDocument("sizes.xlsx");
		// The list id is written by hand rather than generated. Only the Source_Document_Id column
		// ties the list to the document.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"INSERT INTO Wc_Lists (ID, Name, Source_Document_Id) VALUES ('00001_0000000950', 'Sizes', ?)"))
		{
			ps.setString(1, listSource);
			ps.executeUpdate();
		}
		assertThrows(DocumentInUseByList.class, () -> docDB.markAsDeleted(ctx, listSource));
		// The reload still sees isDeleted false, so the refusal leaves the deleted flag off.
		Document kept = new Document();
		docDB.load(ctx, listSource, kept);
		assertFalse(kept.isDeleted());
	}

	/**
	 * Unlike markAsDeleted, destroy removes the document row together with its version rows, so
	 * both loads below return false.
	 */
	@Test
	void destroyRemovesDocumentWithItsVersions() throws Exception
	{
		String docId = newDocument("label.pdf");
		DocVersion version = newVersion(docId, 1, "00001_0000000009");
		new DocumentDB().destroy(ctx, docId);
		assertFalse(new DocumentDB().load(ctx, docId, new Document()));
		assertFalse(new DocVersionDB().load(ctx, version.getObjectID(), new DocVersion()));
	}

	/**
	 * Builds three versions of one document, checks the listing and lookup calls, then runs
	 * shiftVersionNumbers. Shifting from the third version by 2 drops versions 1 and 2 and
	 * renumbers the third as 1 (3 - 2 = 1), so counter 3 no longer resolves. Shifting by 3 would
	 * leave no version, and that is refused.
	 */
	@Test
	void versionsLatestAndPurgeOfOldVersions() throws Exception
	{
		String docId = newDocument("box.pdf");
		newVersion(docId, 1, "00001_0000000009");
		newVersion(docId, 2, "00001_0000000009");
		DocVersion third = newVersion(docId, 3, "00001_0000000009");

		DocumentDB docDB = new DocumentDB();
		Vector<DocVersion> versions = new Vector<DocVersion>();
		assertTrue(docDB.loadVersionsList(ctx, docId, versions));
		assertEquals(3, versions.size());
		// The type counts one document, not three, although all three versions carry that type.
		assertEquals(1, new DocumentMgrDB().countDocumentByDocType(ctx, "00001_0000000009"));
		Vector<Document> docs = new Vector<Document>();
		new DocumentMgrDB().loadListByIds(ctx, new Vector<String>(List.of(docId)), docs);
		assertEquals("box.pdf", docs.get(0).getName());
		Vector<DocVersionView> page = new Vector<DocVersionView>();
		// A null filter with page 1 and page size 10 yields one view for the document, and that
		// view carries its latest version rather than one per version.
		new DocVersionMgrDB().loadDocVersionViewList(ctx, null, 1, 10, page);
		assertEquals(1, page.size());
		assertEquals(third.getObjectID(), page.get(0).getDocVersion().getObjectID());
		// With "*" the returned set must contain the encoded name of the third version, D_3.pdf in
		// the naming of newVersion.
		assertTrue(DocVersionMgrDB.filesInUse(ctx, "*").contains(third.getEncodedName()));
		DocVersion latest = new DocVersion();
		assertTrue(docDB.loadLatestVersion(ctx, docId, latest));
		assertEquals(third.getObjectID(), latest.getObjectID());

		// at least one version must stay
		assertThrows(WebCenterRemoteException.class, () -> DocVersionMgrDB.shiftVersionNumbers(ctx, third, 3));

		DocVersionMgrDB.shiftVersionNumbers(ctx, third, 2);
		// The same vector is passed again. Its size drops from 3 to 1, so loadVersionsList
		// replaces the content rather than appending to it.
		assertTrue(docDB.loadVersionsList(ctx, docId, versions));
		assertEquals(1, versions.size());
		assertEquals(third.getObjectID(), versions.get(0).getObjectID());
		assertEquals(1, versions.get(0).getVersionCounter());
		assertEquals(third.getObjectID(), new DocVersionDB().loadVersionByDocIDAndCounter(ctx, docId, 1).getObjectID());
		assertNull(new DocVersionDB().loadVersionByDocIDAndCounter(ctx, docId, 3));
	}

	/**
	 * One user checks the document out, and a second check out by another user throws
	 * CheckoutException. The listings then report the holder, and the check out follows the
	 * version's author.
	 */
	@Test
	void checkOutOnceAndFindOwnCheckOuts() throws Exception
	{
		String docId = newDocument("label.ai");
		newVersion(docId, 1, "00001_0000000011");
		String userId = "00001_0000000001";
		DocumentDB docDB = new DocumentDB();
		docDB.checkOut(ctx, docId, userId);
		assertThrows(CheckoutException.class, () -> docDB.checkOut(ctx, docId, "00001_0000000002"));

		Vector<String> ids = new Vector<String>();
		new DocumentMgrDB().getMyCheckoutsIdList(ctx, userId, ids);
		assertEquals(1, ids.size());
		Vector<DocVersionCheckoutView> all = new Vector<DocVersionCheckoutView>();
		new DocumentMgrDB().getCheckoutsDocList(ctx, all, null);
		assertEquals(1, all.size());
		// The holding user's name is expected to load as ADMIN in the context the test gets.
		assertEquals("ADMIN", all.get(0).getCheckedOwner().getName());
		assertEquals(docId, all.get(0).getDoc().getObjectID());

		// the version is handed to another author, who then holds the check out
		docDB.changeVersionAuthor(ctx, docId, "00001_0000000002");
		// ids is reused for each call. The counts here and after the undo show that each call
		// resets it before filling it.
		new DocumentMgrDB().getMyCheckoutsIdList(ctx, "00001_0000000002", ids);
		assertEquals(1, ids.size());
		docDB.undoCheckout(ctx, docId);
		new DocumentMgrDB().getMyCheckoutsIdList(ctx, "00001_0000000002", ids);
		assertTrue(ids.isEmpty());
		// Once the check out is undone, changing the author throws CheckoutException, so
		// changeVersionAuthor needs the document to be checked out.
		assertThrows(CheckoutException.class, () -> docDB.changeVersionAuthor(ctx, docId, userId));
	}

	/**
	 * Two documents share one name and are both checked out by the same user. The listing must
	 * still give one view per version, each listing only the projects that hold that version.
	 */
	@Test
	void checkOutsOfSameNamedDocumentsAreListedOncePerVersion() throws Exception
	{
		String first = newDocument("label.ai");
		String second = newDocument("label.ai");
		DocVersion firstVersion = newVersion(first, 1, "00001_0000000011");
		DocVersion secondVersion = newVersion(second, 1, "00001_0000000011");
		String userId = "00001_0000000001";
		new DocumentDB().checkOut(ctx, first, userId);
		new DocumentDB().checkOut(ctx, second, userId);
		// the first document sits in projects A and C, the second in B
		String[][] links = { { "A", first, firstVersion.getObjectID() }, { "B", second, secondVersion.getObjectID() },
				{ "C", first, firstVersion.getObjectID() } };
		for (String[] link : links)
		{
			try (PreparedStatement ps = ctx.getConnection().prepareStatement(
					"INSERT INTO Project_Docs (ID, Project_Id, Doc_Id, Version_Id) VALUES (?, ?, ?, ?)"))
			{
				// Each link row takes its id from the project id generator. It also gets a new
				// project named by the link's first column, so A, B and C are three separate
				// projects.
				ps.setString(1, ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()));
				ps.setString(2, ProjectJobsTest.newProject(ctx, link[0], false).getObjectID());
				ps.setString(3, link[1]);
				ps.setString(4, link[2]);
				ps.executeUpdate();
			}
		}

		Vector<DocVersionCheckoutView> mine = new Vector<DocVersionCheckoutView>();
		new DocumentMgrDB().getMyCheckoutsDocList(ctx, userId, mine);
		assertEquals(2, mine.size());
		for (DocVersionCheckoutView view : mine)
		{
			// Example: first is linked in A and C, giving 2 projects; second only in B, giving 1.
			assertEquals(view.getDoc().getObjectID().equals(first) ? 2 : 1, view.getProjectList().size());
		}
	}

	/**
	 * The result is the highest counter among names that match the pattern ABC-[ID:5] with
	 * extension .pdf. With no such document the result is 0. After ABC-00007.pdf and ABC-00012.pdf
	 * it is 12. ABD-00099.pdf has another prefix, so 99 is not taken. A pattern with no [ID:n]
	 * slot gives -1.
	 */
	@Test
	void nextAutoNameNumberFollowsHighestName() throws Exception
	{
		DocumentDB docDB = new DocumentDB();
		assertEquals(0, docDB.getDocumentAutoNameNumber(ctx, "ABC-[ID:5]", ".pdf", 1, "", false));
		newDocument("ABC-00007.pdf");
		newDocument("ABC-00012.pdf");
		newDocument("ABD-00099.pdf");
		assertEquals(12, docDB.getDocumentAutoNameNumber(ctx, "ABC-[ID:5]", ".pdf", 1, "", false));
		assertEquals(-1, docDB.getDocumentAutoNameNumber(ctx, "plain.pdf", ".pdf", 1, "", false));
	}

	/**
	 * The type list of the context holds 21 document types. Plugins are resolved statically from a
	 * type id and checked here only by their simple class name.
	 */
	@Test
	void documentTypesAndTheirPlugins() throws Exception
	{
		Vector<DocType> types = new Vector<DocType>();
		// The false and null arguments are passed as they stand. The load must report success and
		// fill the vector.
		assertTrue(new DocTypeListDB().loadList(ctx, types, false, null));
		assertEquals(21, types.size());
		DocType pageList = new DocType();
		assertTrue(new DocTypeDB().load(ctx, "00001_0000000014", pageList));
		assertEquals("Page List", pageList.getName());
		assertEquals("ARDPlugin", DocTypeListDB.getDocTypePlugin("00001_0000000001").getClass().getSimpleName());
		assertEquals("TransformPlugin", DocTypeListDB.getDocTypePlugin("00001_0000000019").getClass().getSimpleName());
	}

	/**
	 * Builds Food with Dairy below it and checks the tree, lookup by name under a parent, and
	 * branch order. It then links Dairy to a document and checks the two-day cleanup of a deleted
	 * characteristic.
	 */
	@Test
	void characteristicsTreeAndPath() throws Exception
	{
		CharacteristicMgrDB charDB = new CharacteristicMgrDB();
		Characteristic food = new Characteristic();
		food.setName("Food");
		String foodId = ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID());
		// An empty parent string places Food at the top. Dairy, added next, passes Food's id as
		// its parent.
		charDB.addCharacteristic(ctx, foodId, "", food);
		Characteristic dairy = new Characteristic();
		dairy.setName("Dairy");
		String dairyId = ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID());
		charDB.addCharacteristic(ctx, dairyId, foodId, dairy);

		Vector<Characteristic> tree = new Vector<Characteristic>();
		assertTrue(charDB.loadTree(ctx, tree, null));
		assertEquals(2, tree.size());
		// The path argument here is the parent's id, and the lookup finds Dairy by its name below
		// it.
		Characteristic found = charDB.loadByNameAndPath(ctx, "Dairy", foodId);
		assertEquals(dairyId, found.getObjectID());
		Vector<Characteristic> branch = new Vector<Characteristic>();
		assertTrue(charDB.loadBranch(ctx, foodId, branch, null));
		// The branch lists its root first, then the child.
		assertEquals(List.of(foodId, dairyId), branch.stream().map(Characteristic::getObjectID).toList());

		String docId = newDocument("yoghurt.ai");
		Document doc = new Document();
		new DocumentDB().load(ctx, docId, doc);
		// Adding the characteristic to the loaded document and updating it is what makes the
		// document's characteristic list below contain Dairy.
		doc.addCharacteristic(dairyId);
		new DocumentDB().update(ctx, doc);
		Vector<Characteristic> docChars = new Vector<Characteristic>();
		assertTrue(new DocumentCharacteristicMgrDB().loadCharacteristicsByDocumentId(ctx, docId, docChars));
		assertEquals("Dairy", docChars.get(0).getName());

		// two days after a characteristic is deleted the housekeeping removes it
		Characteristic frozen = new Characteristic();
		frozen.setName("Frozen");
		String frozenId = ctx.getIdGenerator().getNextCharacteristicID(ctx.getSiteID());
		charDB.addCharacteristic(ctx, frozenId, foodId, frozen);
		charDB.markAsDeleted(ctx, frozenId);
		// last_modified of the deleted Frozen is moved back two days, past the one-day age given
		// to cleanup. Frozen is therefore removed, while Dairy, never deleted, stays.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"UPDATE Characteristics SET last_modified = DATEADD(DAY, -2, last_modified) WHERE ID = ?"))
		{
			ps.setString(1, frozenId);
			ps.executeUpdate();
		}
		// cleanup takes an age in days and a running flag, given here as true. The later cleanups
		// get the same kind of flag.
		CharacteristicMgrDB.cleanup(ctx, 1, new AtomicBoolean(true));
		assertFalse(charDB.load(ctx, frozenId, new Characteristic()));
		assertTrue(charDB.load(ctx, dairyId, new Characteristic()));
	}

	/**
	 * A perspective is found by version id and name, and not found under another name. Flushing by
	 * name and type removes it only when the type given is the one its version carries.
	 */
	@Test
	void perspectivesFoundByVersionAndName() throws Exception
	{
		String docId = newDocument("cad.ard");
		DocVersion version = newVersion(docId, 1, "00001_0000000001");
		Perspective perspective = new Perspective();
		perspective.setName("THUMBNAIL");
		perspective.setFileName("thumb.png");
		perspective.setVersionID(version.getObjectID());
		new PerspectiveDB().insert(ctx, ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID()), perspective);

		Perspective found = new Perspective();
		assertTrue(new PerspectiveDB().findByVersionIdAndName(ctx, version.getObjectID(), "THUMBNAIL", found));
		assertEquals("thumb.png", found.getFileName());
		assertFalse(new PerspectiveDB().findByVersionIdAndName(ctx, version.getObjectID(), "ROMD", new Perspective()));
		Vector<Perspective> list = new Vector<Perspective>();
		new PerspectiveMgrDB().getDocPerspectivesByDocVersionID(ctx, version.getObjectID(), false, list);
		assertEquals(1, list.size());
		assertTrue(PerspectiveMgrDB.filesInUse(ctx, "*").contains("thumb.png"));

		// The first flush uses a type other than the version's, so the THUMBNAIL survives. The
		// second flush uses the version's own type, and it is gone.
		new PerspectiveDB().flushPerspectivesByNameAndDocTypeID(ctx, "THUMBNAIL", "00001_0000000009");
		assertTrue(new PerspectiveDB().findByVersionIdAndName(ctx, version.getObjectID(), "THUMBNAIL", new Perspective()));
		new PerspectiveDB().flushPerspectivesByNameAndDocTypeID(ctx, "THUMBNAIL", "00001_0000000001");
		assertFalse(new PerspectiveDB().findByVersionIdAndName(ctx, version.getObjectID(), "THUMBNAIL", new Perspective()));
	}

	/**
	 * A flute used by a medium reports being in use and can't be marked deleted. A board is found
	 * by code regardless of case, and listed at the location in its visibility list. A hierarchy
	 * node resolves back from its own path.
	 */
	@Test
	void boardsFlutesAndMediaInUse() throws Exception
	{
		Flute flute = new Flute();
		flute.setCode("B");
		flute.setHeight(3.0);
		String fluteId = ctx.getIdGenerator().getNextFluteIndex(ctx.getSiteID());
		new FluteDB().insert(ctx, fluteId, flute);
		Board board = new Board();
		board.setCode("EB32");
		board.setDescription("E/B double wall");
		BoardLocationVisibility visible = new BoardLocationVisibility();
		visible.setLocationID("00001_0000000001");
		board.setLocationList(new Vector<BoardLocationVisibility>(List.of(visible)));
		String boardId = ctx.getIdGenerator().getNextBoardIndex(ctx.getSiteID());
		new BoardDB().insert(ctx, boardId, board);
		// Inserting the same board object again under another id must throw.
		assertThrows(Exception.class, () -> new BoardDB().insert(ctx, "00001_0000009999", board));

		Medium medium = new Medium();
		medium.setBoardID(boardId);
		medium.setFluteID(fluteId);
		new MediumDB().insert(ctx, ctx.getIdGenerator().getNextMediumIndex(ctx.getSiteID()), medium);
		assertTrue(new FluteDB().isInUse(ctx, fluteId));
		assertThrows(SQLForeignKeyException.class, () -> new FluteDB().markAsDeleted(ctx, fluteId));
		// "eb32" finds the board stored as EB32, so the code lookup ignores case.
		assertEquals(boardId, new BoardMgrDB().loadBoardByCode(ctx, "eb32").getObjectID());

		// The null first and last arguments are passed as they stand. The one board visible at the
		// location comes back with its code.
		Vector<BoardLocationVisibilityView> atLocation = new BoardLocationVisibilityDB().loadByLocationID(ctx, null, "00001_0000000001",
				null);
		assertEquals(1, atLocation.size());
		assertEquals("EB32", atLocation.get(0).getBoardCode());
		HierarchicalBoard node = new HierarchicalBoard();
		node.setBoardID(boardId);
		String nodeId = ctx.getIdGenerator().getNextHierBoardIndex(ctx.getSiteID());
		new HierarchicalBoardDB().insert(ctx, nodeId, node);
		// getPathByID and loadByPath round trip for this node: loading by the returned path gives
		// back the same node.
		String path = new HierarchicalBoardDB().getPathByID(ctx, nodeId);
		assertEquals(nodeId, new HierarchicalBoardDB().loadByPath(ctx, path).getHierarchicalBoard().getObjectID());
		Vector<HierarchicalBoardView> tree = new Vector<HierarchicalBoardView>();
		assertTrue(new HierarchicalBoardDB().loadTree(ctx, tree, null));
		assertEquals(1, tree.size());
		assertEquals("EB32", tree.get(0).getBoard().getCode());
	}

	/**
	 * A user's folder permission set to the folder default allows view but not delete. The first
	 * boolean argument of analyzeEffectiveUserFolderPermission set to true yields delete.
	 * Restoring defaults flags the stored rows as deleted, and group permissions go through save,
	 * restore and save again.
	 */
	@Test
	void folderPermissionOfUserAndRestoredDefaults() throws Exception
	{
		String projectId = "00001_0000000777";
		String folderId = "00001_0000000778";
		String memberId = "00001_0000000779";
		String userId = "00001_0000000780";
		FolderUserPermission perm = new FolderUserPermission();
		perm.setProjectID(projectId);
		perm.setFolderID(folderId);
		perm.setMemberID(memberId);
		perm.setUserID(userId);
		perm.setPerm(Permission.getFolderDefault());
		FolderUserPermissionDB permDB = new FolderUserPermissionDB();
		permDB.insert(ctx, ctx.getIdGenerator().getNextFolderUserPermissionID(ctx.getSiteID()), perm);

		Permission effective = new FolderUserPermissionMgrDB().analyzeEffectiveUserFolderPermission(ctx, projectId, folderId, userId,
				false, false);
		assertTrue(effective.isView());
		assertFalse(effective.isDelete());
		// Only the first boolean differs from the call above, and with it set to true delete is
		// granted, although the stored default lacks delete.
		assertTrue(new FolderUserPermissionMgrDB().analyzeEffectiveUserFolderPermission(ctx, projectId, folderId, userId, true, false)
				.isDelete());

		new FolderMgrDB().restoreDefaultUserPermissionsForMember(ctx, projectId, folderId, memberId);
		// Loading with true finds nothing, while loading with false returns the row marked
		// deleted. So restoring defaults flags the member's row rather than removing it, and the
		// boolean selects whether flagged rows are skipped.
		assertFalse(permDB.loadFolderMemberPermission(ctx, memberId, folderId, true).isLoaded());
		assertTrue(permDB.loadFolderMemberPermission(ctx, memberId, folderId, false).isDeleted());

		// a group of the project gets its folder permission, loses it and gets it back
		ProjectGroupMember group = new ProjectGroupMember();
		group.setProjectID(projectId);
		group.setGroupMemberID("00001_0000000781");
		String groupMemberId = ctx.getIdGenerator().getNextProjectGroupMemberID(ctx.getSiteID());
		new ProjectGroupMemberDB().insert(ctx, groupMemberId, group);
		FolderMgrDB folderMgrDB = new FolderMgrDB();
		folderMgrDB.saveGroupPermissionsForMember(ctx, projectId, folderId, groupMemberId, Permission.getFolderDefault());
		FolderGroupPermissionDB groupPermDB = new FolderGroupPermissionDB();
		// findFolderGroupPermission is keyed by the group's own id, the one set as the group
		// member id, not by the project group member row's id.
		assertTrue(groupPermDB.findFolderGroupPermission(ctx, "00001_0000000781", folderId).getPerm().isView());
		folderMgrDB.restoreDefaultGroupPermissionsForMember(ctx, projectId, folderId, groupMemberId);
		assertTrue(groupPermDB.loadFolderMemberPermission(ctx, groupMemberId, folderId, false).isDeleted());
		// Saving again after the restore must give a row that the loader skipping flagged rows
		// finds, so the earlier flagged row doesn't block a new permission.
		folderMgrDB.saveGroupPermissionsForMember(ctx, projectId, folderId, groupMemberId, Permission.getFolderDefault());
		assertTrue(groupPermDB.loadFolderMemberPermission(ctx, groupMemberId, folderId, true).isLoaded());
	}

	/**
	 * Links an attribute to a category and sets a value on the first version. It then copies the
	 * values to the second version of the same document, and the value search finds both.
	 */
	@Test
	void attributeValuesByCategoryCopiedAndFound() throws Exception
	{
		Attribute width = new Attribute();
		width.setName("Width");
		width.setUnitTypeID(AttributeUnit.TEXT_UNIT_ID);
		String attrId = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, attrId, width);
		Attribute byName = new Attribute();
		assertTrue(new AttributeDB().loadByName(ctx, "Width", byName));
		assertEquals(attrId, byName.getObjectID());

		Category carton = new Category();
		carton.setName("Carton");
		String catId = ctx.getIdGenerator().getNextCategoryID(ctx.getSiteID());
		CategoryDB catDB = new CategoryDB();
		catDB.insert(ctx, catId, carton);
		catDB.addAttribute(ctx, catId, attrId);

		String docId = newDocument("carton.ard");
		DocVersion first = newVersion(docId, 1, "00001_0000000001");
		// The version is given the category and updated before values are set, because values are
		// loaded back by that category id.
		first.setAttributeCategoryID(catId);
		new DocVersionDB().update(ctx, first);
		DocVerAttrValue value = new DocVerAttrValue();
		value.setAttributeID(attrId);
		value.setStringValue("120");
		AttrValuesContainer values = new AttrValuesContainer();
		values.setAttrValue(attrId, value);
		DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, first, values);

		// The value comes back as the string 120 through the category lookup, keyed by document,
		// version and category.
		Vector<DocVerAttrValue> loaded = new DocVerAttrMgrDB().loadAttributesByCategory(ctx, docId, first.getObjectID(), catId);
		assertEquals(1, loaded.size());
		assertEquals("120", loaded.get(0).getValueAsString());

		DocVersion second = newVersion(docId, 2, "00001_0000000001");
		// Copies from the first version to the second of the same document, with an empty
		// container as the last argument.
		DocVerAttrMgrDB.copyDocAttributesNoOverwrite(ctx, docId, first.getObjectID(), docId, second.getObjectID(),
				new AttrValuesContainer());
		// The search counts one hit per version holding 120, so the copy raises it from 1 to 2.
		assertEquals(2, new DocVerAttrValueDB().loadDocsWithAttValue(ctx, attrId, "120", true).size());
	}

	/**
	 * Flags one version and the attribute as deleted, then changes the category of another
	 * document's version. The flagged version must keep its deleted flag.
	 */
	@Test
	void categoryChangeOfTheLatestVersionLeavesOtherVersionsDeleted() throws Exception
	{
		Attribute width = new Attribute();
		width.setName("Width");
		width.setUnitTypeID(AttributeUnit.TEXT_UNIT_ID);
		String attrId = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, attrId, width);
		Category carton = new Category();
		carton.setName("Carton");
		String catId = ctx.getIdGenerator().getNextCategoryID(ctx.getSiteID());
		new CategoryDB().insert(ctx, catId, carton);
		new CategoryDB().addAttribute(ctx, catId, attrId);
		DocVersion deleted = newVersion(newDocument("tray.ard"), 1, "00001_0000000001");
		DocVersion latest = newVersion(newDocument("carton.ard"), 1, "00001_0000000001");
		DocVerAttrValue value = new DocVerAttrValue();
		value.setDocumentID(latest.getDocumentID());
		value.setDocumentVersionID(latest.getObjectID());
		value.setAttributeID(attrId);
		value.setStringValue("120");
		// ids count per table, so a value may have the id of another document's version
		new DocVerAttrValueDB().insert(ctx, deleted.getObjectID(), value);
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"UPDATE Doc_Version SET Deleted = 1 WHERE ID = ?; UPDATE Attributes SET Deleted = 1 WHERE ID = ?"))
		{
			ps.setString(1, deleted.getObjectID());
			ps.setString(2, attrId);
			ps.executeUpdate();
		}

		new DocVersionMgrDB().changeDocVersionCategory(ctx, latest.getObjectID(), catId);
		DocVersion reloaded = new DocVersion();
		new DocVersionDB().load(ctx, deleted.getObjectID(), reloaded);
		assertTrue(reloaded.isDeleted());
	}

	/**
	 * Moving an attribute's link from Tray to Lid through update keeps the link's object id, which
	 * is then found under Lid.
	 */
	@Test
	void attributeLinkMovedToAnotherCategoryIsStored() throws Exception
	{
		Attribute depth = new Attribute();
		depth.setName("Depth");
		depth.setUnitTypeID(AttributeUnit.TEXT_UNIT_ID);
		String attrId = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, attrId, depth);
		CategoryDB catDB = new CategoryDB();
		Category tray = new Category();
		tray.setName("Tray");
		String trayId = ctx.getIdGenerator().getNextCategoryID(ctx.getSiteID());
		catDB.insert(ctx, trayId, tray);
		Category lid = new Category();
		lid.setName("Lid");
		String lidId = ctx.getIdGenerator().getNextCategoryID(ctx.getSiteID());
		catDB.insert(ctx, lidId, lid);
		catDB.addAttribute(ctx, trayId, attrId);

		AttributeCategoryDB linkDB = new AttributeCategoryDB();
		AttributeCategory link = linkDB.findAttributeCategory(ctx, attrId, trayId, true);
		link.setCategoryID(lidId);
		linkDB.update(ctx, link);
		assertEquals(link.getObjectID(), linkDB.findAttributeCategory(ctx, attrId, lidId, true).getObjectID());
	}

	/**
	 * Without a setting, the name passes through unchanged. A setting with option 1, prefix [PLN-]
	 * and counter length 4 turns the name into a placeholder starting with
	 * WillBeAutonamedDocument:plan.pdf. Its settings hold the unresolved name PLN-[ID:4], the
	 * bracketed prefix followed by a counter slot of the set length, plus the extension .pdf.
	 */
	@Test
	void automaticNamingByDocumentTypeSettings() throws Exception
	{
		DocumentDB docDB = new DocumentDB();
		String pdf = "00001_0000000009";
		assertEquals("plan.pdf", docDB.resolveDocumentName(ctx, null, null, pdf, null, "plan.pdf", "plan.pdf", null).getLeft());
		// A null project gives 21 default settings, the same count as the type list checked in
		// documentTypesAndTheirPlugins.
		assertEquals(21, new DocTypeAutonamingDB().initializeDefaultDocTypeSettings(ctx, null).size());

		DocTypeAutonaming setting = new DocTypeAutonaming();
		setting.setDocTypeID(pdf);
		setting.setPrefix("[PLN-]");
		setting.setCounterLength(4);
		setting.setAutoNameOption(1);
		new DocTypeAutonamingDB().save(ctx, setting);
		Pair<String, DocumentAutonamingSettings> named = docDB.resolveDocumentName(ctx, null, null, pdf, null, "plan.pdf", "plan.pdf",
				new AttrValuesContainer());
		assertTrue(named.getLeft().startsWith("WillBeAutonamedDocument:plan.pdf"));
		assertEquals("PLN-[ID:4]", named.getRight().getUnresolvedName());
		assertEquals(".pdf", named.getRight().getDocExtension());
		assertEquals(4, named.getRight().getCounterLength());

		// a project follows the system's setting until it has its own
		String projectId = "00001_0000000905";
		DocTypeAutonamingDB autonamingDB = new DocTypeAutonamingDB();
		// The project has no row of its own yet, so it reads the system row with a null project:
		// prefix [PLN-], with autonaming on.
		assertEquals("[PLN-]", autonamingDB.loadRealSettingsByProjectIDDocTypeID(ctx, projectId, pdf).getPrefix());
		assertTrue(autonamingDB.isProjectUsingAutonamingForDocType(ctx, projectId, pdf));
		DocTypeAutonaming off = new DocTypeAutonaming();
		off.setProjectID(projectId);
		off.setDocTypeID(pdf);
		off.setAutoNameOption(0);
		// Saving a project row with option 0 turns autonaming off for that project only. The
		// system row, loaded with a null project, keeps option 1.
		autonamingDB.save(ctx, off);
		assertFalse(autonamingDB.isProjectUsingAutonamingForDocType(ctx, projectId, pdf));
		assertEquals(1, autonamingDB.loadByProjectIDDocTypeID(ctx, null, pdf).getAutoNameOption());
	}

	/**
	 * Stores a sub version with a blob and a comment, and moves an annotation from one project to
	 * another. It then checks how xfdf files in a page folder of the viewer data count as
	 * annotations.
	 */
	@Test
	void subVersionBlobsAnnotationsAndXfdfFiles() throws Exception
	{
		String docId = newDocument("sleeve.pdf");
		DocVersion version = newVersion(docId, 1, "00001_0000000009");
		String versionId = version.getObjectID();
		String owner = "00001_0000000001";
		byte[] data = "sub version data".getBytes(StandardCharsets.UTF_8);
		DocSubVersionStorageDB subDB = new DocSubVersionStorageDB();
		// The owner and perspective type ids given here are the keys that both lookups below use.
		// The blob is read from the stream.
		subDB.insertDocSubVersion(ctx, ctx.getIdGenerator().getNextDocSubVersionStoreIndex(ctx.getSiteID()), versionId,
				"00001_0000000002", owner, new ByteArrayInputStream(data), "first draft");
		assertEquals("first draft",
				subDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(ctx, versionId, "00001_0000000002", owner, true).getComments());
		Hashtable<String, DocSubVersionStorage> stored = new Hashtable<String, DocSubVersionStorage>();
		// Loaded sub versions go into the table keyed by version id, and the blob bytes must match
		// the stored ones exactly.
		subDB.loadDocSubVersionBlobListByIds(ctx, List.of(versionId), "00001_0000000002", owner, stored, true);
		assertArrayEquals(data, stored.get(versionId).getBlobData());

		Annotation annotation = new Annotation();
		annotation.setDocVerID(versionId);
		annotation.setProjectID("00001_0000000701");
		annotation.setUserID(owner);
		annotation.setAnnotationFile("note.xfdf");
		AnnotationDB annotationDB = new AnnotationDB();
		annotationDB.insert(ctx, "00001_0000000801", annotation);
		// The annotation is moved from the first project to the second for this version, so
		// loading under the second project finds it.
		annotationDB.moveAnnotations(ctx, "00001_0000000701", "00001_0000000702", versionId);
		Vector<Annotation> moved = new Vector<Annotation>();
		annotationDB.loadByForeignKeys(ctx, "00001_0000000702", versionId, owner, moved);
		assertEquals(1, moved.size());

		// Page folders sit at the viewer data location, then the version id, then the page number;
		// page 1 gets files here.
		File pageDir = new File(new File(AppConfig.getInstance().getViewerDataLocation(versionId), versionId), "1");
		pageDir.mkdirs();
		Files.writeString(new File(pageDir, "page-text.xfdf").toPath(), "<xfdf/>");
		// page-text.xfdf alone does not count as annotations, user.xfdf does, and page 2, with no
		// folder, has none.
		assertFalse(AnnotationUtils.hasAnnotationsBackendOnly(versionId, 1));
		Files.writeString(new File(pageDir, "user.xfdf").toPath(), "<xfdf/>");
		assertTrue(AnnotationUtils.hasAnnotationsBackendOnly(versionId, 1));
		assertFalse(AnnotationUtils.hasAnnotationsBackendOnly(versionId, 2));
	}

	@Test
	void subVersionAttributeValueBelongsToTheDocumentVersion() throws Exception
	{
		Attribute colour = new Attribute();
		colour.setName("Colour");
		colour.setUnitTypeID(AttributeUnit.TEXT_UNIT_ID);
		String attrId = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, attrId, colour);
		// Only the version id is kept, as the document itself is not used again.
		String versionId = newVersion(newDocument("lid.pdf"), 1, "00001_0000000009").getObjectID();
		String owner = "00001_0000000001";

		DocSubVersionAttrValue value = new DocSubVersionAttrValue();
		value.setAttributeID(attrId);
		value.setStringValue("Red");
		DocSubVersionStorage sub = new DocSubVersionStorage();
		sub.setDocVersionID(versionId);
		sub.setPerspectiveTypeID("00001_0000000002");
		sub.setOwnerID(owner);
		sub.setAttributeCategoryID("00001_0000000001");
		sub.setAttributeList(new Vector<DocSubVersionAttrValue>(List.of(value)));
		// The sub version is inserted with its attribute list attached, and the list's value is
		// stored as part of that insert.
		new DocSubVersionStorageDB().insert(ctx, "00001_0000000931", sub);

		// Values load back by owner and version id, and the single value reads as Red.
		Vector<DocSubVersionAttrValue> loaded = new DocSubVersionAttrValueDB().loadDocSubVersionAttributes(ctx, owner, versionId);
		assertEquals(1, loaded.size());
		assertEquals("Red", loaded.get(0).getValueAsString());
	}

	/**
	 * The distance unit has two conversions. Converting 254 to the imperial setting gives 10, a
	 * factor of 25.4 between the stored and the shown value: 254 / 25.4 = 10.
	 */
	@Test
	void unitsConversionsAndRestrictedSets() throws Exception
	{
		Vector<AttributeUnit> units = new Vector<AttributeUnit>();
		assertTrue(new AttributeUnitMgrDB().loadListWithConversions(ctx, units, null));
		AttributeUnit distance = units.stream().filter(u -> AttributeUnit.DISTANCE_UNIT_ID.equals(u.getObjectID())).findFirst().get();
		assertEquals(2, distance.getConversionList().size());
		String inches = new AttributeUtil(ctx).convertAttributeValueToUserSettings(ctx, "254", AttributeUnit.DISTANCE_UNIT_ID, "imperial", 0,
				false);
		assertEquals(10.0, Double.parseDouble(inches), 0.0001);

		RestrictedSet sizes = new RestrictedSet();
		sizes.setName("Sizes");
		// The set's members are given as strings, and areValuesEqual compares the stored set
		// against them.
		sizes.setValuesFromStrings(new String[] { "1.0", "2.5" });
		String rsetId = ctx.getIdGenerator().getNextRestrictedSetID(ctx.getSiteID());
		new RestrictedSetDB().insert(ctx, rsetId, sizes);
		RestrictedSet loaded = new RestrictedSet();
		assertTrue(new RestrictedSetDB().load(ctx, rsetId, loaded));
		assertTrue(loaded.areValuesEqual(sizes));
		// A numerically equal member comes back in the set's own spelling, 2.50 → 2.5, while a
		// value not in the set comes back as given, 3 → 3.
		assertEquals("2.5", RestrictedSetDB.matchRSetNumericValue(ctx, rsetId, "2.50"));
		assertEquals("3", RestrictedSetDB.matchRSetNumericValue(ctx, rsetId, "3"));

		// a CAD userfield mapped onto an attribute with this set becomes the set's value
		Attribute size = new Attribute();
		size.setName("Size");
		size.setUnitTypeID(AttributeUnit.FLOAT_UNIT_ID);
		size.setRestrictedSetID(rsetId);
		String attrId = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, attrId, size);
		// The mapping row, with its id written by hand, ties userfield 12 to the attribute for one
		// document type and location.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("INSERT INTO Userfield_Attribute_Map (ID, Userfield_Id,"
				+ " Doc_Type_Id, Location_Id, Attribute_Id) VALUES ('00001_0000000960', 12, '00001_0000000001', '00001_0000000001', ?)"))
		{
			ps.setString(1, attrId);
			ps.executeUpdate();
		}
		String docId = newDocument("box.ard");
		DocVersion version = newVersion(docId, 1, "00001_0000000001");
		// The userfield arrives as 2.50, but the stored value is 2.5, the set's spelling of that
		// number.
		new AttributeListDB().convertUFsToAttributes(ctx, "00001_0000000001", version,
				new Vector<UserfieldValue>(List.of(new UserfieldValue(12, "2.50", AttributeUnit.FLOAT_UNIT_ID))), (short) 0);
		assertEquals("2.5",
				new DocVerAttrValueDB().findDocAttributeValue(ctx, docId, version.getObjectID(), attrId, true).getValueAsString());
	}

	/**
	 * Places the version in a folder of a project where the user holds the folder default. The
	 * version's permission for that user then gives view and download but not update.
	 */
	@Test
	void documentPermissionComesFromTheFolderOfItsProject() throws Exception
	{
		String docId = newDocument("tray.ard");
		DocVersion version = newVersion(docId, 1, "00001_0000000001");
		String projectId = "00001_0000000901";
		String folderId = "00001_0000000902";
		String userId = "00001_0000000003";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"INSERT INTO Projects (ID, ProjectName, Manager_Id) VALUES (?, 'Trays', '00001_0000000001')"))
		{
			ps.setString(1, projectId);
			ps.executeUpdate();
		}
		// The Project_Docs row ties the version to the folder, and loadFolderDocList finds it
		// through that row.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"INSERT INTO Project_Docs (ID, Project_Id, Folder_Id, Doc_Id, Version_Id) VALUES ('00001_0000000903', ?, ?, ?, ?)"))
		{
			ps.setString(1, projectId);
			ps.setString(2, folderId);
			ps.setString(3, docId);
			ps.setString(4, version.getObjectID());
			ps.executeUpdate();
		}
		FolderUserPermission perm = new FolderUserPermission();
		perm.setProjectID(projectId);
		perm.setFolderID(folderId);
		perm.setMemberID("00001_0000000904");
		perm.setUserID(userId);
		perm.setPerm(Permission.getFolderDefault());
		new FolderUserPermissionDB().insert(ctx, ctx.getIdGenerator().getNextFolderUserPermissionID(ctx.getSiteID()), perm);

		Vector<DocVersionPair> folderDocs = new Vector<DocVersionPair>();
		assertTrue(new FolderMgrDB().loadFolderDocList(ctx, projectId, folderId, folderDocs, null));
		assertEquals(version.getObjectID(), folderDocs.get(0).getVersionID());

		Permission docPerm = new DocVersionMgrDB().loadDocVersionUserPermission(ctx, version.getObjectID(), userId);
		assertTrue(docPerm.isView());
		assertTrue(docPerm.isDownload());
		assertFalse(docPerm.isUpdate());
	}

	/**
	 * Records a perspective of the version and writes its content to the file that the context
	 * maps the perspective to. Parent folders are created first, as the file's folder may not
	 * exist yet.
	 */
	private void perspective(DocVersion version, String name, String fileName, String content) throws Exception
	{
		Perspective perspective = new Perspective();
		perspective.setName(name);
		perspective.setFileName(fileName);
		perspective.setVersionID(version.getObjectID());
		new PerspectiveDB().insert(ctx, ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID()), perspective);
		File file = ctx.getPerspectiveFile(perspective);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
	}

	/**
	 * Adds an uploaded file to a project and gives its first version three perspectives. It then
	 * checks in a second version from an archive and reads the first version's Lucene data.
	 */
	@Test
	void newVersionFromAnArchiveOfPerspectivesAndLuceneData() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Archive", false);
		Operator operator = new Operator(ProjectJobsTest.ADMIN);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "first");
		// The last argument true and the upload properties carry the file and its names, and the
		// returned pair gives the new document and version ids.
		DocVersionPair added = new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), null, null, null,
				ProjectDocumentJobsTest.OTHER_DOCTYPE, operator, null, false, null, null, false,
				new UploadDocProperties(upload, "label.txt", "label.txt", ProjectDocumentJobsTest.OTHER_DOCTYPE), true);
		DocVersion first = new DocVersion();
		new DocVersionDB().load(ctx, added.getVersionID(), first);
		perspective(first, "VIEW", "view.svg", "<svg/>");
		perspective(first, "THUMBNAIL", "thumb.png", "png");
		perspective(first, "Lucene_20.0", "lucene.xml", "<doc><field name=\"title\">Label</field><size>12</size></doc>");

		// the perspectives of the version go into the archive, but not its thumbnail or Lucene data
		File second = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(second.toPath(), "second");
		DocArchive archive = new DocArchive();
		archive.setDataDoc(second.getAbsolutePath(), "label.txt");
		new PerspectiveMgrDB().addPerspectivesIntoArchive(ctx, first.getDocTypeID(), first.getObjectID(), archive);
		// The data document is keyed by DocArchive.DATADOC_NAME, next to the VIEW perspective.
		assertEquals(Set.of(DocArchive.DATADOC_NAME, "VIEW"), archive.getPerspectives().keySet());
		DocArchive cadArchive = new DocArchive();
		// With another type id nothing is added, so the perspectives are chosen by the type passed
		// in, not by the version alone.
		new PerspectiveMgrDB().addPerspectivesIntoArchive(ctx, "00001_0000000001", first.getObjectID(), cadArchive);
		assertTrue(cadArchive.getPerspectives().isEmpty());

		// checkinDoc returns the new version's id. That version becomes the latest with counter 2
		// and its own file, while the first version's file keeps "first".
		String secondID = new ProjectMgrDB().checkinDoc(ctx, operator, added.getDocID(), null, archive, "second", false);
		DocVersion latest = new DocVersion();
		assertTrue(new DocumentDB().loadLatestVersion(ctx, added.getDocID(), latest));
		assertEquals(secondID, latest.getObjectID());
		assertEquals(2, latest.getVersionCounter());
		assertEquals("second", Files.readString(ctx.getDocVersionFile(latest).toPath()));
		assertEquals("first", Files.readString(ctx.getDocVersionFile(first).toPath()));
		// Only .svg files in the new version's perspective folder are taken, and the first of them
		// holds the copied VIEW content.
		File[] copied = ctx.getDocVersionPerspectiveDir(latest).listFiles((d, n) -> n.endsWith(".svg"));
		assertEquals("<svg/>", Files.readString(copied[0].toPath()));
		// the VIEW of the archive is recorded as a perspective of the new version
		Perspective recorded = new Perspective();
		assertTrue(new PerspectiveDB().findByVersionIdAndName(ctx, secondID, "VIEW", recorded));
		assertEquals("<svg/>", Files.readString(ctx.getPerspectiveFile(recorded).toPath()));

		// The first version's Lucene_20.0 file is parsed. The field element named title gives key
		// title, and the plain size element gives key size, each mapped to a list of its texts.
		LucenePerspectiveData lucene = new DocVersionMgrDB().loadLuceneData(ctx, first, null);
		assertEquals(List.of("Label"), lucene.getFields().get("title"));
		assertEquals(List.of("12"), lucene.getFields().get("size"));
		// Once the file is deleted, loading the Lucene data throws IllegalArgumentException.
		new File(ctx.getDocumentPerspectivesDir(first.getObjectID()), "lucene.xml").delete();
		assertThrows(IllegalArgumentException.class, () -> new DocVersionMgrDB().loadLuceneData(ctx, first, null));
	}

	/**
	 * A document, a board and an attribute are flagged deleted and aged 40 days, past the 30-day
	 * age given to each cleanup, so all three are removed. recent.pdf is flagged but not aged, so
	 * it stays.
	 */
	@Test
	void housekeepingDestroysDocumentsBoardsAndAttributesDeletedLongAgo() throws Exception
	{
		String oldDoc = newDocument("old.pdf");
		DocVersion oldVersion = newVersion(oldDoc, 1, "00001_0000000009");
		String recentDoc = newDocument("recent.pdf");
		new DocumentDB().markAsDeleted(ctx, oldDoc);
		new DocumentDB().markAsDeleted(ctx, recentDoc);
		Board board = new Board();
		board.setCode("K125");
		String boardId = ctx.getIdGenerator().getNextBoardIndex(ctx.getSiteID());
		new BoardDB().insert(ctx, boardId, board);
		new BoardDB().markAsDeleted(ctx, boardId);
		Attribute attribute = new Attribute();
		attribute.setName("Depth");
		attribute.setUnitTypeID(AttributeUnit.TEXT_UNIT_ID);
		String attrId = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, attrId, attribute);
		new AttributeDB().markAsDeleted(ctx, attrId);
		// Table names come from this fixed array and are joined into the SQL text, since JDBC can
		// only bind values, not table names.
		for (String[] row : new String[][] { { "Documents", oldDoc }, { "Board", boardId }, { "Attributes", attrId } })
		{
			try (PreparedStatement ps = ctx.getConnection().prepareStatement(
					"UPDATE " + row[0] + " SET last_modified = DATEADD(DAY, -40, last_modified) WHERE ID = ?"))
			{
				ps.setString(1, row[1]);
				ps.executeUpdate();
			}
		}

		AtomicBoolean running = new AtomicBoolean(true);
		DocumentMgrDB.cleanup(ctx, 30, running);
		BoardMgrDB.cleanup(ctx, 30, running);
		new AttributeListDB().cleanup(ctx, 30, running);
		assertFalse(new DocumentDB().load(ctx, oldDoc, new Document()));
		// The old document's version is removed with it, as with destroy.
		assertFalse(new DocVersionDB().load(ctx, oldVersion.getObjectID(), new DocVersion()));
		assertTrue(new DocumentDB().load(ctx, recentDoc, new Document()));
		assertFalse(new BoardDB().load(ctx, boardId, new Board()));
		assertFalse(new AttributeDB().load(ctx, attrId, new Attribute()));
	}
}
