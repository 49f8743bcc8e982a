/*
 * Checks that an approval which needs a password recheck is refused when the approver gives the
 * wrong password, and is accepted, signed and attributed to the approver when the password is
 * right. A user is stored and read back inside a test context. The ApprovalFlowTest helpers then
 * build the content, save a document version for it and run the approval through a
 * ContentSaveContext.
 */
package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;
import com.dorviza.webcenter.textcontent.save.ContentSaveContext;

import org.junit.jupiter.api.Test;

class ApprovalSignatureTest
{
	@Test
	void signsTheApprovalWithTheUsersPassword() throws Exception
	{
		// The context holds database connections. The finally block releases them even when an
		// assertion fails.
		AppContext ctx = TestContext.create();
		try
		{
			User user = new User();
			user.setName("approver");
			user.setLastName("Approver");
			user.setPassword("secret");
			String id = ctx.getIdGenerator().getNextUserID(ctx.getSiteID());
			new UserDB().insert(ctx, id, user);
			// The save context is given the user as read back from the database, not the in-memory
			// object that was inserted.
			User saved = new User();
			new UserDB().load(ctx, id, saved);

			// The failing attempt gets its own content and version. The refused approval therefore
			// leaves nothing on the content that is approved below.
			SingleTextContent wrong = ApprovalFlowTest.content(SSOPasswordRecheckType.PASSWORD);
			String wrongVersion = ApprovalFlowTest.version(ctx, ApprovalFlowTest.document(ctx), 1, wrong);
			assertThrows(TextContentSaveFailureException.class, () -> ApprovalFlowTest.approve(wrong,
					new ContentSaveContext(ctx, saved, "session", wrongVersion, true, wrong.getApprovalSignatureSettings(), null), "approver", "guess"));

			SingleTextContent content = ApprovalFlowTest.content(SSOPasswordRecheckType.PASSWORD);
			String version = ApprovalFlowTest.version(ctx, ApprovalFlowTest.document(ctx), 1, content);
			ApprovalFlowTest.approve(content, new ContentSaveContext(ctx, saved, "session", version, true, content.getApprovalSignatureSettings(), null), "approver", "secret");
			TextContentElement en = content.getElementForLanguage("en");
			assertEquals(ContentState.APPROVED, en.getState());
			// The newest approval is last in the list, and the test expects it to be the signed
			// one.
			Approval last = en.getApprovals().get(en.getApprovals().size() - 1);
			assertTrue(last.isSignedApproval());
			// The approval records the login name, not the last name.
			assertEquals(saved.getName(), last.getUserName());
		}
		finally
		{
			ctx.releaseConnections();
		}
	}
}
