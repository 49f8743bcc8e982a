/*
 * Covers several content behaviours: comparing version content with artwork text, assigning
 * sequences to artwork instances, applying templates, matching against library content, content
 * references, and the way invariant content and table cells follow their settings. The text helper
 * builds SingleTextContent objects in memory from language/text pairs. Most tests then call static
 * ContentUtil or comparison methods on those objects and assert the expected enum results.
 */
package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.*;

import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ContentCompareTest
{
	private static SingleTextContent text(String elementType, ContentTextType type, String... langTexts)
	{
		SingleTextContent content = SingleTextContent.create();
		content.setElementType(elementType);
		content.setType(type);
		for (int i = 0; i < langTexts.length; i += 2)
		{
			TextContentElement element = new TextContentElement(content);
			element.setLanguage(langTexts[i]);
			element.setMaster(i == 0);
			// Smart-name content needs smart-name text data. Every other type gets plain text
			// data.
			TextData data = type == ContentTextType.SMARTNAME ? TextData.createEmptySmartNameTextData() : TextData.createEmptyPlainTextData();
			data.setTextDataString(langTexts[i + 1]);
			element.setTextData(data);
			content.addElement(element);
			element.setState(ContentState.DRAFT);
		}
		return content;
	}

	@Test
	void comparesVersionContentWithArtwork()
	{
		DocumentReferenceContents refs = new DocumentReferenceContents();
		// The version side is one referenced document filed under the group "Claims", with English
		// and French text.
		refs.addReferencedDocument(new ReferencedTextContentDocument("ref1", null, null, null,
				text("CLAIM", ContentTextType.RICHTEXT, "en", "<body><p>Low  fat</p></body>", "fr", "<body><p>Allégé</p></body>"), new HashMap<String, String>(), null, null));
		ComparableContentSet version = new ComparableContentSet(Collections.singletonMap("Claims", refs));

		ArtworkData artworkData = new ArtworkData();
		ArtworkElement artText = new ArtworkElement("text", "dv9", "CLAIM", null);
		// Artwork keys its text by locale id, and the mapping below turns 1033 into en and 1036
		// into fr. The English text, double space included, matches the version text, while the
		// French text differs. The comparison should therefore report UNCHANGED for en and CHANGED
		// for fr.
		artText.getContentLocale().put("1033", "<body><p>Low  fat</p></body>");
		artText.getContentLocale().put("1036", "<body><p>Léger</p></body>");
		artworkData.getArtworkElements().put("a1", artText);
		Map<String, String> localeMapping = new HashMap<>();
		localeMapping.put("1033", "en");
		localeMapping.put("1036", "fr");
		ComparableContentSet artwork = new ComparableContentSet(artworkData, localeMapping);

		ComparableTextContentEntry source = (ComparableTextContentEntry) version.iterator().next();
		// A version entry with no explicit instance is expected to get sequence "1".
		assertEquals("1", source.getInstanceSequence());
		// Matching looks up artwork entries for the source entry under the same group name.
		List<? extends ComparableContentEntry> matching = artwork.getMatching(source, "Claims");
		assertEquals(1, matching.size());
		Map<String, DeltaTextElement.Type> deltas = new HashMap<>();
		for (DeltaTextElement delta : source.compareTextElements((ComparableTextContentEntry) matching.get(0)))
		{
			deltas.put(delta.getLangCode(), delta.getType());
		}
		assertEquals(DeltaTextElement.Type.UNCHANGED, deltas.get("en"));
		assertEquals(DeltaTextElement.Type.CHANGED, deltas.get("fr"));
	}

	@Test
	void anArtworkTextWithoutInstanceTakesASequenceNotInUse()
	{
		ArtworkData artworkData = new ArtworkData();
		// Two elements claim sequences 2 and 1, and the third has none. That third element is
		// expected to take an unused sequence, 3, so sequence 2 still has only one entry.
		String[] instances = { "2", "1", null };
		for (int i = 0; i < instances.length; i++)
		{
			ArtworkElement artText = new ArtworkElement("text", "dv" + i, "CLAIM", instances[i]);
			artText.getContentLocale().put("1033", "<body><p>Claim " + i + "</p></body>");
			artworkData.getArtworkElements().put("a" + i, artText);
		}
		ComparableContentSet artwork = new ComparableContentSet(artworkData, Collections.singletonMap("1033", "en"));

		assertEquals(1, artwork.getTextContentEntriesFor(null, "CLAIM", "2").size());
		assertEquals(1, artwork.getTextContentEntriesFor(null, "CLAIM", "3").size());
	}

	@Test
	void appliesTemplatesAndReusesLibraryContent()
	{
		SingleTextContent template = text("T", ContentTextType.RICHTEXT);
		template.setApprovalType(ContentApprovalType.ALL);
		template.setMaxChars("40");
		SingleTextContent source = text("CLAIM", ContentTextType.SIMPLE, "en", "Fish & chips\nsalted");
		ContentUtil.applyContentTemplate(template, source, null);
		assertEquals(ContentApprovalType.ALL, source.getApprovalType());
		assertEquals("40", source.getMaxChars());
		assertEquals(ContentTextType.RICHTEXT, source.getType());
		assertEquals("<body><p>Fish &amp; chips<br/>salted</p></body>", source.getElementForLanguage("en").getTextData().getTextDataString());
		assertEquals("Fish & chips\nsalted", ContentUtil.convertRichToSimpleText(source.getElementForLanguage("en").getTextData().getTextDataString()));

		SingleTextContent library = text("CLAIM", ContentTextType.SIMPLE, "en", "Low fat", "fr", "Allégé");
		// The lookup text differs from the library only in case and spacing, and the result is
		// expected to be NO_ERROR.
		assertEquals(ContentMergeReuseEnum.NO_ERROR, ContentUtil.processMatchingContentFromLibrary(library, text("CLAIM", ContentTextType.SIMPLE, "en", "low  fat"), true, true));
		// English matches the library but French does not, so the translation is reported as
		// inconsistent.
		assertEquals(ContentMergeReuseEnum.INCONSISTENT_LIBRARY_TRANSLATION, ContentUtil.processMatchingContentFromLibrary(library, text("CLAIM", ContentTextType.SIMPLE, "en", "Low fat", "fr", "Léger"), true, true));
		// A language the library lacks is reported as something to add to the library.
		assertEquals(ContentMergeReuseEnum.UPDATE_LIB_CONTENT, ContentUtil.processMatchingContentFromLibrary(library, text("CLAIM", ContentTextType.SIMPLE, "de", "Fettarm"), true, true));
		// masters() also marks nl as master, so validation finds two master texts.
		assertEquals(ContentMergeReuseEnum.MULTIPLE_MASTER_TEXT, ContentUtil.validateMasterElement(masters(), false).getLeft());
	}

	private static SingleTextContent masters()
	{
		SingleTextContent content = text("CLAIM", ContentTextType.SIMPLE, "en", "a", "nl", "b");
		content.getElementForLanguage("nl").setMaster(true);
		return content;
	}

	@Test
	void referencesContentOfOtherDocuments()
	{
		ContentReferenceInfo info = new ContentReferenceInfo();
		info.setContent(text("CLAIM", ContentTextType.SIMPLE, "en", "A < B"));
		info.setDocVersionId("00001_0000000077");
		// Only the document version id is set, so the expected string shows the id as null.
		assertEquals("Id-null; docVersionId - 00001_0000000077", info.toString());
		assertEquals(Collections.singletonList("EXTERNAL_IMAGE_PATH"), ReferencedImageContentDocument.getRequiredAttrNames());
		assertEquals(3, ReferencedBarcodeContentDocument.getRequiredAttrNames().size());
		// ids of content smart references come from the smart names of content, behind the PCM licence
		assertThrows(LinkageError.class, () -> info.createIdFrom(new SmartName("tcsmartreference", "Claims", "2", "fr")));
	}

	@Test
	void invariantContentAndTableCellsFollowTheirTable()
	{
		SingleTextContent content = text("CLAIM", ContentTextType.SIMPLE, "en", "a", "fr", "b");
		content.setInvariant(true);
		// Invariant content reports only its master language and no translation languages.
		assertEquals(Collections.singletonList("en"), content.getMasterAndTransLangsAdded().getLeft());
		assertTrue(content.getMasterAndTransLangsAdded().getRight().isEmpty());
		// Content with two masters cannot be made invariant.
		assertThrows(com.valvonex.wc.ejb.WebCenterRemoteException.class, () -> masters().setInvariant(true));

		TableContent table = TableContent.create();
		table.setElementType("NUT");
		table.setIsLatestDocVersion(true);
		table.setUserWCRPermissions(new UserWCRPermissions(true));
		table.setUserContentManagerPermissions(new UserContentManagerPermissions(true));
		table.setType(ContentTextType.SIMPLE);
		TableTextContent cell = new TableTextContent();
		// The cell must know its parent table, because the assertions below expect it to read its
		// type and permissions from there.
		cell.setParentTable(table);
		cell.setElementType("CELL");
		cell.setInstanceId(1);
		table.getTextContents().add(cell);
		assertEquals(ContentTextType.SIMPLE, cell.getType());
		assertTrue(cell.canManage().getLeft());
		// assertSame expects the cell to hand back the table's own permission object, not an equal
		// one.
		assertSame(table.getPermission(), cell.getPermission());
		assertThrows(UnsupportedOperationException.class, () -> cell.setVersionCompatible("1"));
		// Changing the table type is expected to change the cell's type too.
		table.updateType(ContentTextType.RICHTEXT);
		assertEquals(ContentTextType.RICHTEXT, cell.getType());
	}
}
