/*
 * Checks loading, upgrading, schema validation and marshalling of text content and table content
 * through ContentWrapper, and checks how save actions are parsed from JSON and applied. XML is
 * read from a stream, turned into content objects, written back and re-read, so each round trip is
 * checked. Save actions are deserialized, filtered, sorted and applied one by one to content saved
 * by the ApprovalFlowTest helpers.
 */
package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.*;

import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentSaveContext;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.dorviza.webcenter.textcontent.util.TextContentSchemaValidation;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.junit.jupiter.api.Test;

class ContentWrapperTest
{
	/**
	 * Older-format content at version 16.1. It has a resolved smart-name English element and a
	 * plain French element, both with XML-escaped rich text, plus one permission entry.
	 */
	static final String OLD_WCC = "<?xml version='1.0' encoding='UTF-8'?>"
			+ "<wcc version='16.1' elementType='CLAIM' type='smartname' state='draft'>"
			+ "<element language='en' master='true' state='draft'><content user='jdoe' status='resolved'><value>&lt;body&gt;&lt;p&gt;Made by Acme&lt;/p&gt;&lt;/body&gt;</value><smartName>&lt;body&gt;&lt;p&gt;Made by [Project Name]&lt;/p&gt;&lt;/body&gt;</smartName></content></element>"
			+ "<element language='fr' state='draft'><content><value>plain &amp; simple</value></content></element>"
			+ "<permission role='R1' tcp='EDITOR' lang='en'/>"
			+ "</wcc>";

	@Test
	void loadsUpgradesAndMarshalsTextContent() throws Exception
	{
		ContentWrapper wrapper = new ContentWrapper(new ByteArrayInputStream(OLD_WCC.getBytes(StandardCharsets.UTF_8)));
		SingleTextContent content = (SingleTextContent) wrapper.getContent();
		// Loading upgrades the version compatibility from 16.1 to 20.0.
		assertEquals("20.0", content.getVersionCompatible());
		// The document has no content id, and the content id is expected to come from elementType.
		assertEquals("CLAIM", content.getContentId());
		TextDataSmartName en = (TextDataSmartName) content.getElementForLanguage("en").getTextData();
		assertEquals(TextDataResolvedStatus.RESOLVED, en.getStatus());
		assertEquals("<body><p>Made by Acme</p></body>", en.getTextDataString());
		assertTrue(en.getSmartName().contains("[Project Name]"), en.getSmartName());
		// Element ids are the content id plus "_" plus the language.
		assertEquals("CLAIM_fr", content.getElementForLanguage("fr").getContentId());

		// Marshal, validate against the schema, then reload. The smart name and the single
		// permission must survive the round trip.
		String xml = wrapper.marshallContentObj().toString("UTF-8");
				assertTrue(TextContentSchemaValidation.validateTextContentAsBoolean(xml));
		SingleTextContent again = (SingleTextContent) new ContentWrapper(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getContent();
		assertEquals(en.getSmartName(), ((TextDataSmartName) again.getElementForLanguage("en").getTextData()).getSmartName());
		assertEquals(1, again.getPermission().size());
	}

	@Test
	void loadsTableContent() throws Exception
	{
		// A version 18.1 table with one cell and an EN layout view that hides CELL_1.
		String wtc = "<wtc version='18.1' elementType='NUT' type='simple' layoutType='grid'>"
				+ "<textcontent elementType='CELL' instanceId='1'><element language='en' master='true'><content><value>Energy</value></content></element></textcontent>"
				+ "<layout><view language='EN'><hidden>CELL_1</hidden></view></layout></wtc>";
		TableContent table = (TableContent) new ContentWrapper(new ByteArrayInputStream(wtc.getBytes(StandardCharsets.UTF_8))).getContent();
		assertEquals("20.0", table.getVersionCompatible());
		// The layout keeps "EN" in uppercase, while the language list reports the element's
		// lowercase "en".
		assertEquals("EN", table.getLanguageLayout().getLanguage());
		assertEquals("[en]", table.getLanguagesInfo().getLanguages().toString());
		TableTextContent cell = table.getTextContents().get(0);
		// A cell id is its elementType and instanceId joined by "_".
		assertEquals("CELL_1", cell.getContentId());
		assertTrue(cell.isHidden());
		// The cell declares no type of its own and is expected to report the table's simple type.
		assertEquals(ContentTextType.SIMPLE, cell.getType());
		String xml = new ContentWrapper(table).marshallContentObj().toString("UTF-8");
				assertTrue(TextContentSchemaValidation.validateTextContentAsBoolean(xml));
		// The boolean check returns false for invalid XML instead of throwing.
		assertFalse(TextContentSchemaValidation.validateTextContentAsBoolean("<wcc><bogus/></wcc>"));
		// The file-based check throws for invalid XML, carrying the text-validation error tag. The
		// temp file is deleted when the JVM exits.
		java.io.File bad = java.io.File.createTempFile("bad", ".wtc");
		bad.deleteOnExit();
		java.nio.file.Files.write(bad.toPath(), "<wtc><element/></wtc>".getBytes(StandardCharsets.UTF_8));
		com.valvonex.wc.ejb.WebCenterRemoteException refused = assertThrows(com.valvonex.wc.ejb.WebCenterRemoteException.class,
				() -> TextContentSchemaValidation.validateTextContentAsError(bad, "WTC"));
		assertEquals(TextContentErrorTags.ERR_TEXT_VALIDATION.getLanguageTag(), refused.getErrorTag().getLanguageTag());
	}

	@Test
	void deserializesSaveActions()
	{
		// Each JSON object names its action class in "type". The unknown type becomes a null entry
		// rather than an exception, so the list still holds three items.
		List<ContentSaveAction> actions = ContentUtil.deserializeSaveActions("["
				+ "{\"type\":\"TextContentElementTextDataSaveAction\",\"timeStamp\":1000,\"affectedTextContent\":\"CLAIM\",\"affectedTextContentElement\":\"CLAIM_en\",\"newTextData\":{\"content\":\"<body><p>x</p></body>\"}},"
				+ "{\"type\":\"ContentTextTypeSaveAction\",\"timeStamp\":1000,\"newTextType\":\"simple\"},"
				+ "{\"type\":\"NoSuchAction\"}]");
		assertEquals(3, actions.size());
		assertNull(actions.get(2));
		assertEquals(1000L, actions.get(0).getTimeStamp().getTime());
		// Both timestamps are 1000, yet the text-type action is expected to order before the
		// text-data action.
		assertTrue(actions.get(1).compareTo(actions.get(0)) < 0);
	}

	@Test
	void appliesABatchOfSaveActionsInOrder() throws Exception
	{
		AppContext ctx = TestContext.create();
		SingleTextContent content = ApprovalFlowTest.content(SSOPasswordRecheckType.NONE);
		// Grants content manager permissions before the actions are applied.
		content.setUserContentManagerPermissions(new UserContentManagerPermissions(true));
		String saved = ApprovalFlowTest.version(ctx, ApprovalFlowTest.document(ctx), 1, content);
		List<ContentSaveAction> actions = ContentUtil.deserializeSaveActions("["
				+ "{\"type\":\"TextContentElementTextDataSaveAction\",\"timeStamp\":2000,\"affectedTextContent\":\"CLAIM\",\"affectedTextContentElement\":\"CLAIM_en\",\"newTextData\":{\"content\":\"Low fat\"}},"
				+ "{\"type\":\"NoSuchAction\"},"
				+ "{\"type\":\"ContentTextTypeSaveAction\",\"timeStamp\":1000,\"newTextType\":\"simple\"}]");
		// The unknown type deserializes to null. Sorting or applying would fail on that entry, so
		// it is removed first.
		actions.removeIf(Objects::isNull);
		// The type change at 1000 is expected to sort before the text edit at 2000, even though
		// the JSON lists them the other way round. The final text is therefore "Low fat" in SIMPLE
		// content.
		Collections.sort(actions);
		// A blank user and no approval signature settings are enough here, because these actions
		// are not approvals.
		ContentSaveContext saveContext = new ContentSaveContext(ctx, new User(), "session", saved, true, null, null);
		for (ContentSaveAction action : actions)
		{
			action.applyTo(content, saveContext);
			assertTrue(action.isSuccessFullyApplied());
		}
		assertEquals(ContentTextType.SIMPLE, content.getType());
		assertEquals("Low fat", content.getElementForLanguage("en").getTextData().getTextDataString());
	}
}
