package com.dorviza.webcenter.jsp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.component.ViewableComponentDocVersion;
import com.dorviza.webcenter.component.ViewableComponentDocumentReference;

import org.junit.jupiter.api.Test;

class DocTypeIdUtilsTest
{
	@Test
	void classifiesDocumentTypes()
	{
		assertTrue(DocTypeIdUtils.isViewableGraphics("00001_0000000014"));
		assertFalse(DocTypeIdUtils.isStandardGraphics("00001_0000000014"));
		assertTrue(DocTypeIdUtils.canGenerate3DFromDocType("00001_0000000016"));
		assertTrue(DocTypeIdUtils.isViewableDocType("00001_0000000005", "photo.JPG"));
		assertFalse(DocTypeIdUtils.isViewableDocType("00001_0000000005", "notes.docx"));
		assertFalse(DocTypeIdUtils.isViewableDocType("not-an-id", "a.pdf"));
		// the CHILI and content document types are editable only with their licence
		assertTrue(DocTypeIdUtils.isEditableDocType("00001_0000000001", false, false));
		assertFalse(DocTypeIdUtils.isEditableDocType("00001_0000000018", false, true));
		assertTrue(DocTypeIdUtils.isEditableDocType("00001_0000000018", true, false));
		assertFalse(DocTypeIdUtils.isEditableDocType("00001_0000000019", true, false));
		assertTrue(DocTypeIdUtils.isEditableDocType("00001_0000000019", false, true));

		ViewableComponentDocumentReference reference = new ViewableComponentDocumentReference();
		assertFalse(reference.hasViewableDocuments());
		reference.addDocVersion(new ViewableComponentDocVersion("00001_0000000100", "00001_0000000005", "notes.docx"));
		assertFalse(reference.hasViewableDocuments());
		reference.addDocVersion(new ViewableComponentDocVersion("00001_0000000101", "00001_0000000013", "art.pdf"));
		assertTrue(reference.hasViewableDocuments());
	}
}
