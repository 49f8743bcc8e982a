/*
 * Drives text content approvals through deserialised JSON save actions. content() builds a
 * one-language CLAIM in draft. version() stores it as a document version file so the save context
 * can compare against stored versions, and approve() deserialises an approval action and applies
 * it. The tests cover delegated and password-checked approval, rejection, and translations waiting
 * for a master signed off in the latest version. They also cover refusal after a newer save, smart
 * text, document references and per-language permissions.
 */
package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.*;

import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentSaveContext;
import com.dorviza.webcenter.textcontent.save.SaveContext;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ApprovalFlowTest
{
	/**
	 * Builds content of element type CLAIM with one master element for en in DRAFT, approval type
	 * ONE and a single approver permission for role R1. The recheck type goes into the approval
	 * signature settings.
	 */
	static SingleTextContent content(SSOPasswordRecheckType recheckType)
	{
		SingleTextContent content = SingleTextContent.create();
		content.setElementType("CLAIM");
		content.setIsLatestDocVersion(true);
		content.setUserWCRPermissions(new UserWCRPermissions(true));
		content.setUserContentManagerPermissions(new UserContentManagerPermissions(false));
		// Only en has language permissions, so checks for any other language are not calculated,
		// as permissionsPerLanguage shows.
		content.setUserLanguagePermissions(Collections.singletonMap("en", new UserLanguagePermissions(true, true, false)));
		content.setApprovalType(ContentApprovalType.ONE);
		content.setApprovalSignatureSettings(new ElectronicSignatureSettings(recheckType));
		TextContentPermission approver = new TextContentPermission();
		approver.setRole("R1");
		approver.setTcp(TextContentConstants.TCP_APPROVER);
		content.addPermission(approver);
		TextContentElement en = new TextContentElement(content);
		en.setLanguage("en");
		en.setMaster(true);
		en.setTextData(TextData.createEmptyRichTextData());
		content.addElement(en);
		en.setState(ContentState.DRAFT);
		return content;
	}

	static void approve(SingleTextContent content, SaveContext saveContext, String username, String password)
	{
		approve(content, "en", saveContext, username, password);
	}

	private static void approve(SingleTextContent content, String language, SaveContext saveContext, String username, String password)
	{
		// The element is addressed as CLAIM_ plus the language, and the password is sent
		// Base64-encoded.
		List<ContentSaveAction> actions = ContentUtil.deserializeSaveActions("[{\"type\":\"TextContentElementApprovalSaveAction\",\"timeStamp\":1,"
				+ "\"affectedTextContent\":\"CLAIM\",\"affectedTextContentElement\":\"CLAIM_" + language + "\",\"newState\":\"signed-off\",\"username\":\"" + username + "\","
				+ "\"encodedPassword\":\"" + Base64.getEncoder().encodeToString(password.getBytes()) + "\"}]");
		actions.get(0).applyTo(content, saveContext);
	}

	/** A new document without versions; returns its id. */
	static String document(AppContext ctx) throws Exception
	{
		Document doc = new Document();
		doc.setName("claim.wcc");
		// The id comes from the context's generator for its site, so repeated calls in one test
		// give separate documents.
		String docId = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, docId, doc);
		return docId;
	}

	/** A version of the document whose file in the file store holds the content; returns its id. */
	static String version(AppContext ctx, String docId, int counter, Content content) throws Exception
	{
		DocVersion version = new DocVersion();
		version.setDocumentID(docId);
		version.setVersionCounter((short) counter);
		version.setEncodedName("claim_" + counter + ".wcc");
		String id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
		new DocVersionDB().insert(ctx, id, version);
		// The file goes where the context expects this version's file, after the version row
		// exists. Its parent folders are created first because they need not exist yet.
		File file = ctx.getDocVersionFile(version);
		file.getParentFile().mkdirs();
		// The content is marshalled to bytes now. Changing the object afterwards does not change
		// this stored version, which the master test depends on.
		Files.write(file.toPath(), new ContentWrapper(content).marshallContentObj().toByteArray());
		return id;
	}

	private static User user()
	{
		User user = new User();
		user.setObjectID("00001_0000000042");
		user.setName("jdoe");
		user.setLastName("Doe");
		return user;
	}

	@Test
	void approvesWithoutRecheckAndRefusesAWrongPassword() throws Exception
	{
		AppContext ctx = TestContext.create();
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		String saved = version(ctx, document(ctx), 1, content);
		// a session in which a delegate acts for the user
		AccessControlMgr.getInstance().register(new AccessControlObject("delegated", user())
		{
			{
				// An instance initializer of an anonymous subclass sets the delegate fields. The
				// session registered as delegated therefore carries a second user acting for the
				// one from user().
				_DelegateID = "00001_0000000043";
				_DelegateUsername = "asmith";
				_DelegateFirstname = "Ann";
				_DelegateLastname = "Smith";
			}
		});
		// An empty user name and password are accepted with recheck NONE. The approval is recorded
		// unsigned, with the delegate's user name and first and last name joined by a space.
		approve(content, new ContentSaveContext(ctx, user(), "delegated", saved, true, content.getApprovalSignatureSettings(), null), "", "");
		TextContentElement en = content.getElementForLanguage("en");
		assertEquals(ContentState.APPROVED, en.getState());
		Approval last = en.getApprovals().get(en.getApprovals().size() - 1);
		assertFalse(last.isSignedApproval());
		assertEquals("asmith", last.delegateUserName);
		assertEquals("Ann Smith", last.delegate);
		assertEquals(ContentState.APPROVED, content.getState());
		// AccessControlMgr is a single shared instance, so the session is removed again before the
		// next part.
		AccessControlMgr.getInstance().unregister("delegated");

		SingleTextContent other = content(SSOPasswordRecheckType.PASSWORD);
		// With PASSWORD recheck, a user name other than the session user's is refused with an
		// exception, and the element stays in DRAFT.
		assertThrows(TextContentSaveFailureException.class, () -> approve(other,
				new ContentSaveContext(null, user(), "session", "dv1", true, other.getApprovalSignatureSettings(), null), "someoneelse", "secret"));
		assertEquals(ContentState.DRAFT, other.getElementForLanguage("en").getState());
	}

	@Test
	void rejectsALanguageElementUnderReview() throws Exception
	{
		AppContext ctx = TestContext.create();
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		TextContentElement en = content.getElementForLanguage("en");
		// The element is put under review first. signoff-rejected then moves both the element and
		// its newest approval record to REJECTED.
		en.setState(ContentState.READY_FOR_APPROVAL);
		String saved = version(ctx, document(ctx), 1, content);
		ContentUtil.deserializeSaveActions("[{\"type\":\"TextContentElementApprovalSaveAction\",\"timeStamp\":1,\"affectedTextContent\":\"CLAIM\","
				+ "\"affectedTextContentElement\":\"CLAIM_en\",\"newState\":\"signoff-rejected\",\"username\":\"\"}]").get(0)
				.applyTo(content, new ContentSaveContext(ctx, user(), "session", saved, true, content.getApprovalSignatureSettings(), null));
		assertEquals(ContentState.REJECTED, en.getState());
		assertEquals(ContentState.REJECTED, en.getApprovals().get(en.getApprovals().size() - 1).getState());
	}

	@Test
	void refusesATranslationApprovalWhileTheMasterIsNotSignedOffInTheLatestVersion() throws Exception
	{
		AppContext ctx = TestContext.create();
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		content.setUserLanguagePermissions(Map.of("en", new UserLanguagePermissions(true, true, false), "fr", new UserLanguagePermissions(true, true, false)));
		TextContentElement fr = new TextContentElement(content);
		fr.setLanguage("fr");
		fr.setMaster(false);
		fr.setTextData(TextData.createEmptyRichTextData());
		content.addElement(fr);
		fr.setState(ContentState.DRAFT);
		TextContentElement en = content.getElementForLanguage("en");
		en.setState(ContentState.APPROVED);
		String docId = document(ctx);
		String saved = version(ctx, docId, 1, content);
		// version 2 has the master back in draft; the user still works on version 1
		en.setState(ContentState.DRAFT);
		version(ctx, docId, 2, content);
		// Setting the object back to APPROVED means the refusal below can only come from the
		// stored version 2, not from the master in memory.
		en.setState(ContentState.APPROVED);

		TextContentSaveFailureException refused = assertThrows(TextContentSaveFailureException.class,
				() -> approve(content, "fr", new ContentSaveContext(ctx, user(), "session", saved, false, null, null), "", ""));
		// The message is the error tag parameterised with the element id CLAIM_fr. The failed
		// approval leaves fr in DRAFT.
		assertEquals(ContentErrorTags.CONTENT_APPROVAL_MASTER_NOT_SIGNEDOFF_IN_LATEST.parameterize("CLAIM_fr").toString(), refused.getMessage());
		assertEquals(ContentState.DRAFT, fr.getState());

		// signed off again in version 3
		version(ctx, docId, 3, content);
		// The save context still names version 1 as the user's version, yet the approval now
		// succeeds. Only the master state of the latest stored version decides.
		approve(content, "fr", new ContentSaveContext(ctx, user(), "session", saved, false, null, null), "", "");
		assertEquals(ContentState.APPROVED, fr.getState());
	}

	@Test
	void refusesAnApprovalWhenANewerTextWasSavedSince() throws Exception
	{
		AppContext ctx = TestContext.create();
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		String docId = document(ctx);
		String saved = version(ctx, docId, 1, content);
		SingleTextContent newer = content(SSOPasswordRecheckType.NONE);
		newer.getElementForLanguage("en").getTextData().setTextDataString("<body><p>Low fat</p></body>");
		// The newer text is marked updated 60000 ms, one minute, after the first, and is stored as
		// version 2 with different text.
		newer.getElementForLanguage("en").getTextData().setUpdated(new Date(content.getElementForLanguage("en").getTextData().getUpdated().getTime() + 60000));
		String second = version(ctx, docId, 2, newer);

		// Approving the content of version 1 is refused with CONTENT_APPROVAL_NOT_LATEST for
		// CLAIM_en, and that element stays in DRAFT.
		TextContentSaveFailureException refused = assertThrows(TextContentSaveFailureException.class,
				() -> approve(content, new ContentSaveContext(ctx, user(), "session", saved, false, null, null), "", ""));
		assertEquals(ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize("CLAIM_en").toString(), refused.getMessage());
		assertEquals(ContentState.DRAFT, content.getElementForLanguage("en").getState());

		// the user who has the newer text approves it
		approve(newer, new ContentSaveContext(ctx, user(), "session", second, true, null, null), "", "");
		assertEquals(ContentState.APPROVED, newer.getElementForLanguage("en").getState());
	}

	@Test
	void smartTextNeedsThePcmLicence() throws Exception
	{
		AppContext ctx = TestContext.create();
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		content.setType(ContentTextType.SMARTNAME);
		content.getElementForLanguage("en").setTextData(TextData.createEmptySmartNameTextData());
		String saved = version(ctx, document(ctx), 1, content);
		// Sets new smart-name text data with status not-resolved on the en element.
		List<ContentSaveAction> actions = ContentUtil.deserializeSaveActions("[{\"type\":\"TextContentElementTextDataSaveAction\",\"timeStamp\":1,"
				+ "\"affectedTextContent\":\"CLAIM\",\"affectedTextContentElement\":\"CLAIM_en\","
				+ "\"newTextData\":{\"content\":\"\",\"smartName\":\"<body><p>Made for [Project Name]</p></body>\",\"status\":\"not-resolved\"}}]");
		// the smart names of content are behind the PCM licence, which refuses without its library
		assertThrows(LinkageError.class, () -> actions.get(0).applyTo(content, new ContentSaveContext(ctx, user(), "session", saved, true, null, null)));
	}

	@Test
	void smartTextReferencesAreDocumentReferencesOfTheSavedVersion() throws Exception
	{
		AppContext ctx = TestContext.create();
		// The references attribute, with the document reference unit, is inserted first, so the
		// save context has an attribute of that name to store references under.
		Attribute references = new Attribute();
		references.setName(TextContentConstants.SMART_TEXT_REFERENCES);
		references.setUnitTypeID(AttributeUnit.DOCREF_UNIT_ID);
		new AttributeDB().insert(ctx, ctx.getIdGenerator().getNextAttributeID(ctx.getSiteID()), references);
		String claim = version(ctx, document(ctx), 1, content(SSOPasswordRecheckType.NONE));
		String label = version(ctx, document(ctx), 1, content(SSOPasswordRecheckType.NONE));
		ContentSaveContext saveContext = new ContentSaveContext(ctx, user(), "session", claim, true, null, null);

		// The first reference from claim to label gets instance 1, which maps back to label. The
		// reverse lookup, label to claim, gives null, so a reference is one-way.
		assertEquals(new Pair<String, Integer>(TextContentConstants.SMART_TEXT_REFERENCES, 1),
				saveContext.makeNewTextContentReference(claim, label, TextContentConstants.SMART_TEXT_REFERENCES));
		assertEquals("1", saveContext.getInstanceSeqForDocRef(claim, label, TextContentConstants.SMART_TEXT_REFERENCES));
		assertEquals(Map.of("1", label), saveContext.getReferencedDocIds(claim, TextContentConstants.SMART_TEXT_REFERENCES));
		assertNull(saveContext.getInstanceSeqForDocRef(label, claim, TextContentConstants.SMART_TEXT_REFERENCES));
		// a smart text resolved in a stored smart-name version keeps its text and is RESOLVED
		SingleTextContent smart = content(SSOPasswordRecheckType.NONE);
		smart.setType(ContentTextType.SMARTNAME);
		smart.getElementForLanguage("en").setTextData(new TextDataSmartName());
		// The smart content is stored first and its version id set on it, so the resolve action
		// runs against that stored version.
		smart.setDocVersionId(version(ctx, document(ctx), 1, smart));
		ContentUtil.deserializeSaveActions("[{\"type\":\"TextContentElementSmartNameResolveAction\",\"timeStamp\":1,\"affectedTextContent\":\"CLAIM\","
				+ "\"affectedTextContentElement\":\"CLAIM_en\",\"newTextData\":{\"smartName\":\"[net]\",\"status\":\"resolved\",\"content\":\"Net 50 g\"}}]")
				.get(0).applyTo(smart, new ContentSaveContext(ctx, user(), "session", smart.getDocVersionId(), true, null, null));
		TextDataSmartName resolved = (TextDataSmartName) smart.getElementForLanguage("en").getTextData();
		assertEquals("Net 50 g", resolved.getTextDataString());
		assertEquals(TextDataResolvedStatus.RESOLVED, resolved.getStatus());
	}

	@Test
	void permissionsPerLanguage()
	{
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		// The content manager permission was built with false, so canManage is refused with the
		// role tag. fr has no language permissions, so hasReview reports nothing calculated.
		// canAdd for en is refused with the add-language tag.
		assertFalse(content.canManage().getLeft());
		assertEquals(ContentErrorTags.CONTENT_PERM_NO_CONTENT_MANAGER_ROLE, content.canManage().getRight());
		assertTrue(content.hasEdit("en").getLeft());
		assertEquals(ContentErrorTags.CONTENT_PERM_NOT_CALCULATED, content.hasReview("fr").getRight());
		assertEquals(ContentErrorTags.CONTENT_PERM_NO_ADD_LANGUAGE_ROLE, content.canAdd("en").getRight());
	}
}
