/*
 * Builds small graphs of document versions in the test database and checks how DocumentDB and
 * DocumentReferenceAttributeDB follow and maintain references between versions. The document
 * helper creates each document, and references are wired either by raw inserts or through
 * saveDocumentReference. The first test covers how references are followed and the guard on
 * deleting a referenced document. The second covers a reference moving to a newer version and not
 * moving back.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.exceptions.DocumentUsedAsReference;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DocumentReferenceTest
{
	private AppContext ctx;

	/**
	 * Inserts the Document row first, because the version stores that document's ID. It then adds
	 * version 1 under a newly generated version ID, and callers read getObjectID and getDocumentID
	 * from the returned version.
	 */
	private DocVersion document(String name) throws Exception
	{
		Document doc = new Document();
		doc.setName(name);
		String docID = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, docID, doc);
		DocVersion version = new DocVersion();
		version.setDocumentID(docID);
		version.setVersionCounter((short) 1);
		version.setEncodedName(name);
		new DocVersionDB().insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), version);
		return version;
	}

	/** The version from refers to the version to through a document reference attribute value. */
	private void reference(DocVersion from, DocVersion to, String attrValueID, String refID) throws Exception
	{
		// Both statements use the context connection. The Doc_Attributes row is written before the
		// DocRef_Attributes row because the second row points to the first through Doc_Attr_Id.
		try (PreparedStatement attr = ctx.getConnection().prepareStatement("INSERT INTO Doc_Attributes (ID, Doc_Id, Version_Id, Attr_Id) VALUES (?, ?, ?, ?)");
			 PreparedStatement ref = ctx.getConnection().prepareStatement("INSERT INTO DocRef_Attributes (ID, DocRef_Version_Id, Doc_Attr_Id) VALUES (?, ?, ?)"))
		{
			attr.setString(1, attrValueID);
			attr.setString(2, from.getDocumentID());
			attr.setString(3, from.getObjectID());
			attr.setString(4, "00001_0000000851");
			attr.executeUpdate();
			ref.setString(1, refID);
			ref.setString(2, to.getObjectID());
			ref.setString(3, attrValueID);
			ref.executeUpdate();
		}
	}

	@Test
	void referencesAreFollowedThroughTheHierarchyAndAReferencedDocumentIsNotDeleted() throws Exception
	{
		ctx = TestContext.create();
		DocVersion box = document("box.pdf");
		DocVersion label = document("label.pdf");
		DocVersion logo = document("logo.pdf");
		// Builds the chain box to label to logo, so box reaches logo only through label.
		reference(box, label, "00001_0000000861", "00001_0000000871");
		reference(label, logo, "00001_0000000862", "00001_0000000872");

		// Starting from box with a null third argument, the map also holds an entry for label,
		// which shows that the indirect reference was followed.
		Map<String, List<String>> references = new DocumentDB().getReferencedDocVersionMap(ctx, box.getObjectID(), null);

		assertEquals(List.of(label.getObjectID()), references.get(box.getObjectID()));
		assertEquals(List.of(logo.getObjectID()), references.get(label.getObjectID()));
		// A third argument that matches none of the rows inserted here gives an empty map.
		assertTrue(new DocumentDB().getReferencedDocVersionMap(ctx, box.getObjectID(), "00001_0000000999").isEmpty());
		// logo is still referenced by label, so deleting its document is expected to throw
		// DocumentUsedAsReference. Nothing references box, so the next call must complete without
		// throwing.
		assertThrows(DocumentUsedAsReference.class, () -> new DocumentDB().markAsDeleted(ctx, logo.getDocumentID()));
		new DocumentDB().markAsDeleted(ctx, box.getDocumentID());
	}

	@Test
	void aSavedReferenceFollowsTheNewVersionButNotAnOlderOne() throws Exception
	{
		ctx = TestContext.create();
		Attribute artwork = new Attribute();
		artwork.setName("Artwork");
		artwork.setUnitTypeID(AttributeUnit.DOCREF_UNIT_ID);
		artwork.setDocReferenceMode(Attribute.DocReferenceMode.LatestVersion);
		String attrID = ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID());
		new AttributeDB().insert(ctx, attrID, artwork);
		DocVersion box = document("box.pdf");
		DocVersion label = document("label.pdf");
		// The fixed Doc_Attributes row attaches the Artwork attribute to box, and the Project_Docs
		// row places box in a project. The reference saved below uses that attribute row as its
		// parent.
		try (PreparedStatement attr = ctx.getConnection().prepareStatement("INSERT INTO Doc_Attributes (ID, Doc_Id, Version_Id, Attr_Id) VALUES ('00001_0000000863', ?, ?, ?)");
			 PreparedStatement link = ctx.getConnection().prepareStatement("INSERT INTO Project_Docs (ID, Project_Id, Doc_Id, Version_Id) VALUES ('00001_0000000864', '00001_0000000865', ?, ?)"))
		{
			attr.setString(1, box.getDocumentID());
			attr.setString(2, box.getObjectID());
			attr.setString(3, attrID);
			attr.executeUpdate();
			link.setString(1, box.getDocumentID());
			link.setString(2, box.getObjectID());
			link.executeUpdate();
		}
		DocumentReferenceAttributeDB refDB = new DocumentReferenceAttributeDB();
		DocumentReferenceAttribute reference = new DocumentReferenceAttribute();
		reference.setTypeAndParent(BaseAttrValue.AttrValueType.Document, "00001_0000000863");
		reference.setDocVersionID(label.getObjectID());
		reference.setOrder(1);
		// Saving a new reference from that attribute row to label version 1, at order 1, reports
		// true.
		assertTrue(refDB.saveDocumentReference(ctx, reference, attrID));

		DocVersion label2 = new DocVersion();
		label2.setDocumentID(label.getDocumentID());
		label2.setVersionCounter((short) 2);
		label2.setEncodedName("label2.pdf");
		new DocVersionDB().insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), label2);
		// Moves references from label version 1 to version 2. Afterwards only version 2 of the
		// pair is reported as used.
		DocumentReferenceAttributeDB.updateDocRefAttributes(ctx, label.getObjectID(), label2.getObjectID(), null, null, null);
		assertEquals(List.of(label2.getObjectID()), refDB.checkIfDocVersionUsed(ctx, List.of(label.getObjectID(), label2.getObjectID())));

		// the reference is not set back to the older version
		DocumentReferenceAttribute saved = refDB.findByReferenceObjectIDAndOrder(ctx, reference);
		saved.setDocVersionID(label.getObjectID());
		// Reloading the reference by parent and order and pointing it at version 1 makes the save
		// return false.
		assertFalse(refDB.saveDocumentReference(ctx, saved, attrID));
		assertEquals(List.of(label2.getObjectID()), refDB.checkIfDocVersionUsed(ctx, List.of(label.getObjectID(), label2.getObjectID())));
	}
}
