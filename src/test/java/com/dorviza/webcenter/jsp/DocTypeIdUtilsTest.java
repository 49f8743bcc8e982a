/*
 * Checks how DocTypeIdUtils classifies document type IDs for viewing, 3D generation and editing.
 * Files of the type that goes through the licence for additional file types fail with LinkageError
 * when that licence's library is absent, whether checked directly or through
 * ViewableComponentDocumentReference.
 */
package com.dorviza.webcenter.jsp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.component.ViewableComponentDocVersion;
import com.dorviza.webcenter.component.ViewableComponentDocumentReference;

import org.junit.jupiter.api.Test;

class DocTypeIdUtilsTest
{
	@Test
	void classifiesDocumentTypes()
	{
		// One type ID can count as viewable graphics without being standard graphics.
		assertTrue(DocTypeIdUtils.isViewableGraphics("00001_0000000014"));
		assertFalse(DocTypeIdUtils.isStandardGraphics("00001_0000000014"));
		assertTrue(DocTypeIdUtils.canGenerate3DFromDocType("00001_0000000016"));
		// files of the "Other" type go through the licence for additional file types, which
		// refuses without its library
		assertThrows(LinkageError.class, () -> DocTypeIdUtils.isViewableDocType("00001_0000000005", "photo.JPG"));
		assertThrows(LinkageError.class, () -> DocTypeIdUtils.isViewableDocType("00001_0000000005", "notes.docx"));
		// A PDF of this type is viewable without any licence check.
		assertTrue(DocTypeIdUtils.isViewableDocType("00001_0000000013", "art.pdf"));
		// An unknown ID gives false instead of throwing.
		assertFalse(DocTypeIdUtils.isViewableDocType("not-an-id", "a.pdf"));
		// the CHILI and content document types are editable only with their licence
		assertTrue(DocTypeIdUtils.isEditableDocType("00001_0000000001", false, false));
		// Type 18 is editable only when the second flag is set, and type 19 only when the third
		// one is.
		assertFalse(DocTypeIdUtils.isEditableDocType("00001_0000000018", false, true));
		assertTrue(DocTypeIdUtils.isEditableDocType("00001_0000000018", true, false));
		assertFalse(DocTypeIdUtils.isEditableDocType("00001_0000000019", true, false));
		assertTrue(DocTypeIdUtils.isEditableDocType("00001_0000000019", false, true));

		ViewableComponentDocumentReference reference = new ViewableComponentDocumentReference();
		// A reference with no versions has nothing viewable.
		assertFalse(reference.hasViewableDocuments());
		reference.addDocVersion(new ViewableComponentDocVersion("00001_0000000100", "00001_0000000005", "notes.docx"));
		// One version of the licence-gated type is enough to reach the licence check.
		assertThrows(LinkageError.class, reference::hasViewableDocuments);
		ViewableComponentDocumentReference artwork = new ViewableComponentDocumentReference();
		artwork.addDocVersion(new ViewableComponentDocVersion("00001_0000000101", "00001_0000000013", "art.pdf"));
		// A reference holding only a viewable PDF needs no licence.
		assertTrue(artwork.hasViewableDocuments());
	}
}
