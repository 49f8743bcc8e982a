/*
 * Saves an approval rule for a project, reads it back by project, and then replaces one approver
 * with another. A second test checks that a rule with two stages is refused and nothing is stored.
 * stage() builds a stage with one approver, and addUsers puts both approvers into Users first.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

class ComplexApprovalRuleDBTest
{
	private static final String PROJECT = "00001_0000000701";
	private static final String USER_A = "00001_0000000702";
	private static final String USER_B = "00001_0000000703";

	private static ComplexApprovalStage stage(String name, int counter, String userID)
	{
		ComplexApprovalStage stage = new ComplexApprovalStage();
		// The stage counter is what getStageAtCounter(1) later finds the stage by.
		stage.initialize(null, name, counter);
		ComplexStageApprover approver = new ComplexStageApprover();
		approver.initialize(null, userID, null, 0);
		stage.addApprover(approver);
		return stage;
	}

	private static void addUsers(AppContext ctx, String... userIDs) throws Exception
	{
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement("INSERT INTO Users (ID, UserName) VALUES (?, ?)"))
		{
			for (String userID : userIDs)
			{
				pstmt.setString(1, userID);
				// Each user gets a name built from its ID, so no two rows share a name.
				pstmt.setString(2, "user" + userID);
				pstmt.executeUpdate();
			}
		}
	}

	@Test
	void aProjectRuleIsSavedLoadedAndGetsItsApproverReplaced() throws Exception
	{
		AppContext ctx = TestContext.create();
		addUsers(ctx, USER_A, USER_B);
		ComplexApprovalRuleDB ruleDB = new ComplexApprovalRuleDB();
		ComplexApprovalRule rule = new ComplexApprovalRule();
		rule.initialize(PROJECT, null, null, null);
		rule.addStage(stage("Review", 1, USER_A));

		ruleDB.saveComplexAppRule(ctx, rule);

		ComplexApprovalRule loaded = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, PROJECT, null, null, null);
		// The loaded rule must carry the same object ID as the saved one.
		assertEquals(rule.getObjectID(), loaded.getObjectID());
		assertEquals("Review", loaded.getStageAtCounter(1).name());
		assertTrue(loaded.isApprover(USER_A, true));
		// A project with no rule gives null.
		assertNull(ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, "00001_0000000799", null, null, null));

		ComplexApprovalRuleDB.replaceApproverInApprovalRule(ctx, PROJECT, USER_B, null, USER_A, false);
		loaded = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, PROJECT, null, null, null);
		assertTrue(loaded.isApprover(USER_B, true));
		assertFalse(loaded.isApprover(USER_A, true));
		// After the swap the stage still has exactly one approver, so USER_B replaced USER_A
		// rather than being added beside it.
		assertEquals(1, loaded.getStageAtCounter(1).approvers().size());
	}

	/**
	 * The licence comes from a native library that is not here, so the check fails as it does
	 * when the library is missing, and the rule is not saved.
	 */
	@Test
	void aRuleWithStagesIsRefusedWithoutTheAdvancedApprovalLicence() throws Exception
	{
		AppContext ctx = TestContext.create();
		ComplexApprovalRule rule = new ComplexApprovalRule();
		rule.initialize(PROJECT, null, null, null);
		rule.addStage(stage("Artwork", 1, USER_A));
		rule.addStage(stage("Legal", 2, USER_B));

		// This rule differs from the one saved in the test above only in having two stages.
		assertThrows(LinkageError.class, () -> new ComplexApprovalRuleDB().saveComplexAppRule(ctx, rule));
		// The refused save leaves no rule for the project.
		assertNull(new ComplexApprovalRuleDB().loadByProjectFolderDocumentDocVersionID(ctx, PROJECT, null, null, null));
	}
}
