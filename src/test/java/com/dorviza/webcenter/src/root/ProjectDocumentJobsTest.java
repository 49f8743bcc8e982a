/*
 * Tests the document operations of projects: uploading a file into a project, linking the same
 * version into a second project, copying a project into a template, checking in a new version and
 * moving a linked project onto it, attaching versions to tasks, saving sub-versions under a
 * checkout, and listing submitted approvals. Each test gets a new AppContext from TestContext in
 * setUp and releases its connections in tearDown. Projects, task types and tasks come from the
 * static helpers of ProjectJobsTest and ProjectTaskJobsTest. Every upload is a temporary text file
 * wrapped in UploadDocProperties with OTHER_DOCTYPE, and the returned DocVersionPair gives the
 * document and version IDs that later steps use as handles.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The documents of a project: upload a document into a project and link it into another one.
 */
class ProjectDocumentJobsTest
{
	/**
	 * Document type ID passed both inside UploadDocProperties and as the separate doctype argument
	 * of addDocToProject. ProjectHousekeepingJobsTest reuses it for its own upload.
	 */
	static final String OTHER_DOCTYPE = "00001_0000000010";

	/**
	 * Replaced before every test and released after it, so no test runs on another test's context.
	 */
	AppContext ctx;

	@BeforeEach
	void setUp() throws Exception
	{
		ctx = TestContext.create();
	}

	@AfterEach
	void tearDown()
	{
		// JUnit runs this after a failing test too, so connections taken by a failed test are
		// still given back.
		ctx.releaseConnections();
	}

	@Test
	void documentIsAddedToAProjectAndLinkedIntoAnother() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Artwork", false);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "label text");
		UploadDocProperties props = new UploadDocProperties(upload, "label.txt", "label.txt", OTHER_DOCTYPE);
		// Adds the upload with a null folder ID. The doctype is given twice, directly and inside
		// props. The returned pair holds the new document ID and its first version ID.
		DocVersionPair added = new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), null, null, null, OTHER_DOCTYPE,
				new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false, props, true);
		assertNotNull(added.getDocID());

		Vector<ProjectDoc> docs = new Vector<>();
		// loadByProjectId fills the vector passed in. One upload must give exactly one project
		// document, and that document must point at the version the add returned.
		new ProjectDocMgrDB().loadByProjectId(ctx, project.getObjectID(), docs);
		assertEquals(1, docs.size());
		assertEquals(added.getVersionID(), docs.get(0).getVersionID());

		Project other = ProjectJobsTest.newProject(ctx, "Reuse", false);
		// Links the existing document and version into the second project by their IDs, without a
		// new upload.
		new ProjectMgrDB().linkDocToProject(ctx, other.getObjectID(), null, added.getDocID(), added.getVersionID());
		Vector<ProjectDoc> linked = new Vector<>();
		new ProjectDocMgrDB().loadByProjectId(ctx, other.getObjectID(), linked);
		// The link shows as one document of the second project. The repeat below uses the same
		// project, document and version, and that is the case refused with NameConflictException.
		assertEquals(1, linked.size());
		// The same document twice in one project is refused.
		assertThrows(NameConflictException.class,
				() -> new ProjectMgrDB().linkDocToProject(ctx, other.getObjectID(), null, added.getDocID(), added.getVersionID()));
	}

	@Test
	void templateFromProjectCopiesFoldersDocumentsAndMembers() throws Exception
	{
		// Builds a source project with one member, one folder and one document inside that folder.
		// It then copies the project into a template with members, folders and documents all
		// selected.
		Project project = ProjectJobsTest.newProject(ctx, "Source", false);
		ProjectUserMember member = new ProjectUserMember();
		member.setUserMemberID("00001_0000000002");
		project.addUserMember(member);
		// Stored before the copy, so the source project in the database carries the member the
		// copy is asked to take over.
		new ProjectDB().update(ctx, project);
		Folder folder = new Folder();
		folder.setName("Artwork");
		folder.setProjectID(project.getObjectID());
		// Folder IDs are drawn from the context's ID generator for the site. FolderDB.insert takes
		// the ID apart from the folder object.
		String folderID = ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID());
		new FolderDB().insert(ctx, folderID, folder);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "label text");
		UploadDocProperties props = new UploadDocProperties(upload, "label.txt", "label.txt", OTHER_DOCTYPE);
		// This document goes into folderID, so the copy can be checked for keeping the document
		// inside its folder.
		new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), folderID, null, null, OTHER_DOCTYPE,
				new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false, props, true);

		CopyProject copy = new CopyProject();
		copy.setFromProjectID(project.getObjectID());
		// The new project ID is drawn up front and handed to the copy. The result is later found
		// by its name, not by this ID.
		copy.setNewProjectId(ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()));
		copy.setProjectName("Source template");
		copy.setCopyMembers(true);
		copy.setCopyFolders(true);
		copy.setCopyDocs(true);
		Project template = new Project();
		// template is passed in but not read afterwards. The created template is looked up by name
		// below.
		new TemplateDB().createTemplateFromProject(ctx, new Operator(ProjectJobsTest.ADMIN), copy, template, null);

		Project created = new Project();
		assertTrue(new ProjectDB().findByName(ctx, "Source template", created));
		assertTrue(created.isTemplate());
		Vector<Folder> folders = new Vector<>();
		new ProjectDB().loadFolders(ctx, created.getObjectID(), folders, null);
		assertEquals(1, folders.size());
		assertEquals("Artwork", folders.get(0).getName());
		Vector<ProjectDoc> docs = new Vector<>();
		new ProjectDocMgrDB().loadByProjectId(ctx, created.getObjectID(), docs);
		assertEquals(1, docs.size());
		// The copied document must sit in the folder loaded from the new template, not merely be
		// present.
		assertEquals(folders.get(0).getObjectID(), docs.get(0).getFolderID());
		Vector<ProjectUserMember> members = new Vector<>();
		new ProjectUserMemberMgrDB().getProjectUserMemberInPersonListByProject(ctx, created.getObjectID(), members);
		// Only the one member added to the source is expected in the template.
		assertEquals(1, members.size());
	}

	@Test
	void checkedInVersionReachesTheProjectsOnUpdateToLatest() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Versions", false);
		Operator operator = new Operator(ProjectJobsTest.ADMIN);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "first");
		DocVersionPair first = new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), null, null, null, OTHER_DOCTYPE, operator, null, false,
				null, null, false, new UploadDocProperties(upload, "card.txt", "card.txt", OTHER_DOCTYPE), true);
		Project other = ProjectJobsTest.newProject(ctx, "Old version", false);
		// The second project is linked to the first version, so it is left on that version once a
		// new one is checked in.
		new ProjectMgrDB().linkDocToProject(ctx, other.getObjectID(), null, first.getDocID(), first.getVersionID());

		File second = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(second.toPath(), "second");
		// checkinDoc takes the file path and the UploadDocProperties for the same file, plus the
		// comment "second" and three flags. It returns the ID of the new version, which must
		// differ from the first.
		String secondVersionID = new ProjectMgrDB().checkinDoc(ctx, operator, first.getDocID(), second.getAbsolutePath(), "second", true, false, false,
				new UploadDocProperties(second, "card.txt", "card.txt", OTHER_DOCTYPE));
		assertNotNull(secondVersionID);
		assertTrue(!secondVersionID.equals(first.getVersionID()));

		// Only the document IDs in the vector are considered. With the one lagging document
		// listed, one UpdateResult is expected.
		Vector<UpdateResult> updated = new ProjectMgrDB().updateProjectDocsToLatest(ctx, other.getObjectID(), new Vector<>(java.util.List.of(first.getDocID())));
		assertEquals(1, updated.size());
		Vector<ProjectDoc> docs = new Vector<>();
		new ProjectDocMgrDB().loadByProjectId(ctx, other.getObjectID(), docs);
		// After the update, the entry in the linked project points at the checked-in version
		// instead of the version it was linked with.
		assertEquals(secondVersionID, docs.get(0).getVersionID());
	}

	@Test
	void documentsAreAttachedToATaskAndRemoved() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Task documents", false);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "label text");
		DocVersionPair added = new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), null, null, null, OTHER_DOCTYPE,
				new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false, new UploadDocProperties(upload, "sheet.txt", "sheet.txt", OTHER_DOCTYPE), true);
		WcTaskType taskType = ProjectTaskJobsTest.newTaskType(ctx, "Review");
		// The task belongs to the same project as the document, which both task manager calls
		// below take as their first key.
		ProjectWcTask task = ProjectTaskJobsTest.newTask(ctx, project, taskType, "Review sheet");

		ProjectWcTaskMgrDB mgr = new ProjectWcTaskMgrDB();
		// Documents are attached to a task by version ID, not by document ID.
		mgr.addDocumentsToTask(ctx, project.getObjectID(), task.getObjectID(), java.util.List.of(added.getVersionID()));
		Vector<ProjectWcTaskDocVersionView> taskDocs = new Vector<>();
		mgr.loadTaskDocuments(ctx, project.getObjectID(), task.getObjectID(), taskDocs, null);
		assertEquals(1, taskDocs.size());
		// loadTaskDocVersionList returns its list instead of filling one passed in. Called with
		// false, it still finds the single attached version.
		assertEquals(1, mgr.loadTaskDocVersionList(ctx, project.getObjectID(), task.getObjectID(), false).size());

		// Removal takes a Vector of version IDs where adding took a List. Both name the same
		// version.
		mgr.removeDocumentsFromTask(ctx, project.getObjectID(), task.getObjectID(), new Vector<>(java.util.List.of(added.getVersionID())));
		// Cleared so that the second load is judged on its own result alone.
		taskDocs.clear();
		mgr.loadTaskDocuments(ctx, project.getObjectID(), task.getObjectID(), taskDocs, null);
		assertTrue(taskDocs.isEmpty());
	}

	@Test
	void subVersionIsSavedOnlyByTheUserWhoCheckedOut() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Drafts", false);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "first");
		DocVersionPair added = new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), null, null, null, OTHER_DOCTYPE,
				new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false, new UploadDocProperties(upload, "draft.txt", "draft.txt", OTHER_DOCTYPE), true);
		// The sub-version upload is a zip holding meta.xml, which names draft.txt as its data
		// document, and the draft.txt entry itself.
		File zip = Files.createTempFile("draft", ".zip").toFile();
		// Closing the ZipOutputStream at the end of this block writes the zip's central directory.
		// The file is therefore complete before saveSubVersion reads it.
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip)))
		{
			out.putNextEntry(new java.util.zip.ZipEntry("meta.xml"));
			out.write("<archive><datadoc file=\"draft.txt\" name=\"draft.txt\"/></archive>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
			out.putNextEntry(new java.util.zip.ZipEntry("draft.txt"));
			out.write("draft".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		// Sub-versions are switched on in the context before any save is tried, so the refusal
		// below comes from the missing checkout.
		ctx.setAllowSubversion(true);
		ProjectMgrDB mgr = new ProjectMgrDB();
		// Not checked out: refused.
		assertThrows(NotCheckedOutByUserException.class,
				() -> mgr.saveSubVersion(ctx, ProjectJobsTest.ADMIN, added.getDocID(), zip.getAbsolutePath(), "draft"));

		// The admin checks the document out. Only after this does the same save succeed.
		new DocumentDB().checkOut(ctx, added.getDocID(), ProjectJobsTest.ADMIN);
		// The save returns the ID of the version it was stored on, here the first version, not a
		// new version ID.
		assertEquals(added.getVersionID(), mgr.saveSubVersion(ctx, ProjectJobsTest.ADMIN, added.getDocID(), zip.getAbsolutePath(), "draft"));
		// The stored blob is keyed by that version, a fixed ID and the saving user, all of which
		// must match for the lookup to find it.
		assertTrue(new DocSubVersionStorageDB().isDocSubVersionPerspectiveBlobExist(ctx, added.getVersionID(), "00001_0000000002", ProjectJobsTest.ADMIN, false));
	}

	@Test
	void submittedApprovalIsListedForItsUser() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Approved", false);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "label");
		DocVersionPair added = new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), null, null, null, OTHER_DOCTYPE,
				new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false, new UploadDocProperties(upload, "approved.txt", "approved.txt", OTHER_DOCTYPE), true);
		// The approval row is written with plain SQL using a fixed row ID and a fixed status ID.
		// Project, document, version and user are bound as parameters 1 to 4 in the order of the
		// column list.
		try (java.sql.PreparedStatement ps = ctx.getConnection().prepareStatement(
				"INSERT INTO Submitted_Approval_Status (ID, Project_Id, Doc_Id, DocVersion_Id, User_Id, Submitted_Approval_Status_ID) VALUES ('00001_0000000951', ?, ?, ?, ?, '00001_0000000002')"))
		{
			ps.setString(1, project.getObjectID());
			ps.setString(2, added.getDocID());
			ps.setString(3, added.getVersionID());
			ps.setString(4, ProjectJobsTest.ADMIN);
			ps.executeUpdate();
		}
		// Loads the admin's submitted approvals sorted by document name ascending. Each view
		// carries its document, whose name is checked against the uploaded name.
		Vector<com.dorviza.webcenter.src.root.view.SubmittedApprovalView> submitted = new SubmittedApprovalDB().loadByUserID(ctx, ProjectJobsTest.ADMIN, null, 10,
				SubmittedApprovalDB.SortCode.byDocNameAsc, false);
		assertEquals(1, submitted.size());
		assertEquals("approved.txt", submitted.get(0).getDocument().getName());
		// A different user ID gets an empty list, so the rows are filtered by User_Id.
		assertTrue(new SubmittedApprovalDB().loadByUserID(ctx, "00001_0000000002", null, 10, SubmittedApprovalDB.SortCode.byDocNameAsc, false).isEmpty());
	}
}
