/*
 * The test inserts a project, a document and that document's first version through the DB classes.
 * It then writes bytes at the path where the context expects the version's file and archives that
 * version into the temporary destination. Finally it checks the zip's name and entries, and that
 * an unknown version id is rejected.
 */
package com.dorviza.webcenter.migration.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Archiving a document version: its file and its metadata XML in one zip.
 */
class ExportDocumentTest
{
	private static final String ADMIN = "00001_0000000001";

	@TempDir
	File destination;

	@Test
	void archiveZipsTheFileWithItsMetadata() throws Exception
	{
		AppContext ctx = TestContext.create();
		Project project = new Project();
		project.setName("Launch");
		project.setManagerID(ADMIN);
		project.setCreatorID(ADMIN);
		project.setCreatedDate(new Timestamp(System.currentTimeMillis()));
		String projectId = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
		new ProjectDB().insert(ctx, projectId, project);

		Document doc = new Document();
		doc.setName("carton.v2.pdf");
		String docId = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, docId, doc);
		DocVersion version = new DocVersion();
		version.setDocumentID(docId);
		version.setVersionCounter((short) 1);
		version.setDocTypeID("00001_0000000009");
		version.setAuthorID(ADMIN);
		// The entry names checked below keep this .pdf extension but put the version id in place
		// of the file name.
		version.setEncodedName(docId + "_1.pdf");
		String versionId = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
		new DocVersionDB().insert(ctx, versionId, version);
		// The version row holds only metadata, so the test must create the file and its parent
		// folders at the path the context derives for this version.
		File stored = ctx.getDocVersionFile(version);
		stored.getParentFile().mkdirs();
		byte[] content = "%PDF-1.4 carton".getBytes(StandardCharsets.US_ASCII);
		Files.write(stored.toPath(), content);

		// archiveDocument returns the zip it wrote, named after the version id.
		assertEquals(new File(destination, versionId + ".zip"), ExportDocument.archiveDocument(ctx, destination.getPath(), versionId, projectId));
		try (ZipFile zip = new ZipFile(new File(destination, versionId + ".zip")))
		{
			assertArrayEquals(content, zip.getInputStream(zip.getEntry(versionId + ".pdf")).readAllBytes());
			// The metadata entry is the data entry's name plus .xml and holds both the project
			// name and the document name.
			String xml = new String(zip.getInputStream(zip.getEntry(versionId + ".pdf.xml")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(xml.startsWith("<?xml") && xml.contains("Launch") && xml.contains("carton.v2.pdf"), xml);
		}
		// archiving again replaces the earlier archive
		assertNotNull(ExportDocument.archiveDocument(ctx, destination.getPath(), versionId, projectId));
		assertTrue(new File(destination, versionId + ".zip").isFile());
		// A version id with no matching version gives IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ExportDocument.archiveDocument(ctx, destination.getPath(), "nonsense", projectId));
	}
}
