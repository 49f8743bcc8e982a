package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
		reference(box, label, "00001_0000000861", "00001_0000000871");
		reference(label, logo, "00001_0000000862", "00001_0000000872");

		Map<String, List<String>> references = new DocumentDB().getReferencedDocVersionMap(ctx, box.getObjectID(), null);

		assertEquals(List.of(label.getObjectID()), references.get(box.getObjectID()));
		assertEquals(List.of(logo.getObjectID()), references.get(label.getObjectID()));
		assertTrue(new DocumentDB().getReferencedDocVersionMap(ctx, box.getObjectID(), "00001_0000000999").isEmpty());
		assertThrows(DocumentUsedAsReference.class, () -> new DocumentDB().markAsDeleted(ctx, logo.getDocumentID()));
		new DocumentDB().markAsDeleted(ctx, box.getDocumentID());
	}
}
