package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.notification.Operator;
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
	static final String OTHER_DOCTYPE = "00001_0000000010";

	AppContext ctx;

	@BeforeEach
	void setUp() throws Exception
	{
		ctx = TestContext.create();
	}

	@AfterEach
	void tearDown()
	{
		ctx.releaseConnections();
	}

	@Test
	void documentIsAddedToAProjectAndLinkedIntoAnother() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Artwork", false);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "label text");
		UploadDocProperties props = new UploadDocProperties(upload, "label.txt", "label.txt", OTHER_DOCTYPE);
		DocVersionPair added = new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), null, null, null, OTHER_DOCTYPE,
				new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false, props, true);
		assertNotNull(added.getDocID());

		Vector<ProjectDoc> docs = new Vector<>();
		new ProjectDocMgrDB().loadByProjectId(ctx, project.getObjectID(), docs);
		assertEquals(1, docs.size());
		assertEquals(added.getVersionID(), docs.get(0).getVersionID());

		Project other = ProjectJobsTest.newProject(ctx, "Reuse", false);
		new ProjectMgrDB().linkDocToProject(ctx, other.getObjectID(), null, added.getDocID(), added.getVersionID());
		Vector<ProjectDoc> linked = new Vector<>();
		new ProjectDocMgrDB().loadByProjectId(ctx, other.getObjectID(), linked);
		assertEquals(1, linked.size());
		// The same document twice in one project is refused.
		assertThrows(NameConflictException.class,
				() -> new ProjectMgrDB().linkDocToProject(ctx, other.getObjectID(), null, added.getDocID(), added.getVersionID()));
	}

	@Test
	void templateFromProjectCopiesFoldersDocumentsAndMembers() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Source", false);
		ProjectUserMember member = new ProjectUserMember();
		member.setUserMemberID("00001_0000000002");
		project.addUserMember(member);
		new ProjectDB().update(ctx, project);
		Folder folder = new Folder();
		folder.setName("Artwork");
		folder.setProjectID(project.getObjectID());
		String folderID = ctx.getIdGenerator().getNextProjectFolderID(ctx.getSiteID());
		new FolderDB().insert(ctx, folderID, folder);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "label text");
		UploadDocProperties props = new UploadDocProperties(upload, "label.txt", "label.txt", OTHER_DOCTYPE);
		new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), folderID, null, null, OTHER_DOCTYPE,
				new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false, props, true);

		CopyProject copy = new CopyProject();
		copy.setFromProjectID(project.getObjectID());
		copy.setNewProjectId(ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()));
		copy.setProjectName("Source template");
		copy.setCopyMembers(true);
		copy.setCopyFolders(true);
		copy.setCopyDocs(true);
		Project template = new Project();
		new TemplateDB().createTemplateFromProject(ctx, new Operator(ProjectJobsTest.ADMIN), copy, template, null);

		Project created = new Project();
		assertTrue(new ProjectDB().findByName(ctx, "Source template", created));
		assertTrue(created.isTemplate());
		Vector<Folder> folders = new Vector<>();
		new ProjectDB().loadFolders(ctx, created.getObjectID(), folders, null);
		StringBuilder dbg = new StringBuilder(created.getObjectID() + ":");
		for (Folder f : folders) dbg.append(f.getObjectID() + "/" + f.getName() + "/" + f.getProjectID() + "/" + f.isDeleted() + ";");
		assertEquals(1, folders.size(), dbg.toString());
		assertEquals("Artwork", folders.get(0).getName());
		Vector<ProjectDoc> docs = new Vector<>();
		new ProjectDocMgrDB().loadByProjectId(ctx, created.getObjectID(), docs);
		assertEquals(1, docs.size());
		assertEquals(folders.get(0).getObjectID(), docs.get(0).getFolderID());
		Vector<ProjectUserMember> members = new Vector<>();
		new ProjectUserMemberMgrDB().getProjectUserMemberInPersonListByProject(ctx, created.getObjectID(), members);
		assertEquals(1, members.size());
	}
}
