package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.*;

import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentSaveContext;
import com.dorviza.webcenter.textcontent.save.SaveContext;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ApprovalFlowTest
{
	static SingleTextContent content(SSOPasswordRecheckType recheckType)
	{
		SingleTextContent content = SingleTextContent.create();
		content.setElementType("CLAIM");
		content.setIsLatestDocVersion(true);
		content.setUserWCRPermissions(new UserWCRPermissions(true));
		content.setUserContentManagerPermissions(new UserContentManagerPermissions(false));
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
		List<ContentSaveAction> actions = ContentUtil.deserializeSaveActions("[{\"type\":\"TextContentElementApprovalSaveAction\",\"timeStamp\":1,"
				+ "\"affectedTextContent\":\"CLAIM\",\"affectedTextContentElement\":\"CLAIM_en\",\"newState\":\"signed-off\",\"username\":\"" + username + "\","
				+ "\"encodedPassword\":\"" + Base64.getEncoder().encodeToString(password.getBytes()) + "\"}]");
		actions.get(0).applyTo(content, saveContext);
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
	void approvesWithoutRecheckAndRefusesAWrongPassword()
	{
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		approve(content, new ContentSaveContext(null, user(), "session", "dv1", true, content.getApprovalSignatureSettings(), null), "", "");
		TextContentElement en = content.getElementForLanguage("en");
		assertEquals(ContentState.APPROVED, en.getState());
		assertFalse(en.getApprovals().get(en.getApprovals().size() - 1).isSignedApproval());
		assertEquals(ContentState.APPROVED, content.getState());

		SingleTextContent other = content(SSOPasswordRecheckType.PASSWORD);
		assertThrows(TextContentSaveFailureException.class, () -> approve(other,
				new ContentSaveContext(null, user(), "session", "dv1", true, other.getApprovalSignatureSettings(), null), "someoneelse", "secret"));
		assertEquals(ContentState.DRAFT, other.getElementForLanguage("en").getState());
	}

	@Test
	void rejectsALanguageElementUnderReview()
	{
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		TextContentElement en = content.getElementForLanguage("en");
		en.setState(ContentState.READY_FOR_APPROVAL);
		ContentUtil.deserializeSaveActions("[{\"type\":\"TextContentElementApprovalSaveAction\",\"timeStamp\":1,\"affectedTextContent\":\"CLAIM\","
				+ "\"affectedTextContentElement\":\"CLAIM_en\",\"newState\":\"signoff-rejected\",\"username\":\"\"}]").get(0)
				.applyTo(content, new ContentSaveContext(null, user(), "session", "dv1", true, content.getApprovalSignatureSettings(), null));
		assertEquals(ContentState.REJECTED, en.getState());
		assertEquals(ContentState.REJECTED, en.getApprovals().get(en.getApprovals().size() - 1).getState());
	}

	@Test
	void smartTextNeedsThePcmLicence()
	{
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		content.setType(ContentTextType.SMARTNAME);
		content.getElementForLanguage("en").setTextData(TextData.createEmptySmartNameTextData());
		List<ContentSaveAction> actions = ContentUtil.deserializeSaveActions("[{\"type\":\"TextContentElementTextDataSaveAction\",\"timeStamp\":1,"
				+ "\"affectedTextContent\":\"CLAIM\",\"affectedTextContentElement\":\"CLAIM_en\","
				+ "\"newTextData\":{\"content\":\"\",\"smartName\":\"<body><p>Made for [Project Name]</p></body>\",\"status\":\"not-resolved\"}}]");
		// the smart names of content are behind the PCM licence, which refuses without its library
		assertThrows(LinkageError.class, () -> actions.get(0).applyTo(content, new ContentSaveContext(null, user(), "session", "dv", true, null, null)));
	}

	@Test
	void permissionsPerLanguage()
	{
		SingleTextContent content = content(SSOPasswordRecheckType.NONE);
		assertFalse(content.canManage().getLeft());
		assertEquals(ContentErrorTags.CONTENT_PERM_NO_CONTENT_MANAGER_ROLE, content.canManage().getRight());
		assertTrue(content.hasEdit("en").getLeft());
		assertEquals(ContentErrorTags.CONTENT_PERM_NOT_CALCULATED, content.hasReview("fr").getRight());
		assertEquals(ContentErrorTags.CONTENT_PERM_NO_ADD_LANGUAGE_ROLE, content.canAdd("en").getRight());
	}
}
