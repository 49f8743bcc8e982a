/*
 * Builds an XMP packet with one copy element and one graphic element and embeds it as the metadata
 * of a one-page PDF saved to a temp folder. The test then reads the packet back out of the PDF
 * with DynamicContentXMPExtractor. From that text it pulls the copy elements, with their UID and
 * locale, and the graphic elements. Text that is not XMP must be refused with
 * IllegalArgumentException.
 */
package com.dorviza.webcenter.doctypes.xmp;

import static com.dorviza.webcenter.doctypes.xmp.DynamicContentXMPExtractor.NS_EGCPEL;
import static com.dorviza.webcenter.doctypes.xmp.DynamicContentXMPExtractor.NS_EGDYNCONT;
import static com.dorviza.webcenter.doctypes.xmp.DynamicContentXMPExtractor.NS_EGGRAPHICEL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.XMPPathFactory;
import com.adobe.xmp.options.PropertyOptions;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicCopyElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicGraphicElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collection;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dynamic content read from the XMP of a PDF.
 */
class DynamicContentXMPExtractorTest
{
	@TempDir
	File dir;

	@Test
	void copyAndGraphicElementsOfAPdf() throws Exception
	{
		// XMPCore refuses properties in a namespace with no registered prefix, so all three are
		// registered before any field is set.
		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGDYNCONT, "egDynCont");
		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGCPEL, "egCpEl");
		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGGRAPHICEL, "egGraphicEl");
		XMPMeta meta = XMPMetaFactory.create();
		// Fields are given as name, value pairs.
		item(meta, "copyelements", NS_EGCPEL, "UID", "copy-1", "CopyElementType", "Ingredients", "Locale", "nl");
		item(meta, "graphicelements", NS_EGGRAPHICEL, "UID", "logo-1", "GraphicElementTypeCode", "Logo", "ID", "1");
		// Serialized with default options.
		byte[] xmp = XMPMetaFactory.serializeToBuffer(meta, null);

		File pdf = new File(dir, "art.pdf");
		try (PDDocument doc = new PDDocument())
		{
			doc.addPage(new PDPage());
			// The packet becomes the document catalog's metadata stream; the page is added before
			// saving.
			PDMetadata metadata = new PDMetadata(doc, new ByteArrayInputStream(xmp));
			doc.getDocumentCatalog().setMetadata(metadata);
			doc.save(pdf);
		}

		String read = DynamicContentXMPExtractor.getXMPFrom(pdf);
		Collection<DynamicCopyElement> copies = DynamicContentXMPExtractor.getDynamicContent(read);
		assertEquals(1, copies.size());
		assertEquals("copy-1", copies.iterator().next().getUid());
		// The Locale field set above is read back as the locale id.
		assertEquals("nl", copies.iterator().next().getLocaleId());
		Collection<DynamicGraphicElement> graphics = DynamicContentXMPExtractor.extractGraphicElements(read);
		assertEquals("logo-1", graphics.iterator().next().getUid());

		// Malformed text is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> DynamicContentXMPExtractor.getDynamicContent("<not xmp"));
	}

	/**
	 * Appends one empty struct to the named array in the egDynCont namespace, creating the array
	 * if needed. It then sets each name, value pair as a field in the element's own namespace. The
	 * fields array must have an even length, since fields[i + 1] is read for every name.
	 */
	private static void item(XMPMeta meta, String array, String ns, String... fields) throws Exception
	{
		meta.appendArrayItem(NS_EGDYNCONT, array, new PropertyOptions().setArray(true), null, new PropertyOptions().setStruct(true));
		// XMP array indexes start at 1, so the item count is the index of the item just appended.
		String path = XMPPathFactory.composeArrayItemPath(array, meta.countArrayItems(NS_EGDYNCONT, array));
		for (int i = 0; i < fields.length; i += 2)
		{
			meta.setStructField(NS_EGDYNCONT, path, ns, fields[i], fields[i + 1]);
		}
	}
}
