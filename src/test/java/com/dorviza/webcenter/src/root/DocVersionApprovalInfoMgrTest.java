/*
 * Runs the approval cycle of a document version against the test database. documentInProject and
 * versionRule give a test a fresh document in a new project and a one-stage rule named Review with
 * the admin as approver. ApprovalUtility.resolveProjectFolderDocument supplies the project of the
 * version. The tests start and stop stages, copy a rule and the approvals already given to a next
 * version, and read back the approval history and a working-day count. Rows that the setup classes
 * do not create, such as forwardings, groups and statuses, are inserted with plain SQL.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.ApprovalAlreadyStartedException;
import com.dorviza.webcenter.exceptions.NoApprovalRuleException;
import com.dorviza.webcenter.forwardaction.ForwardActionFeedbackWrapper;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.DocVersionApprovalCommentView;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DocVersionApprovalInfoMgrTest
{
	private AppContext ctx;

	@BeforeEach
	void setUp() throws Exception
	{
		ctx = TestContext.create();
	}

	@AfterEach
	void tearDown()
	{
		ctx.releaseConnections();
	}

	/** A document in a new project; the project manager approves it in one stage. */
	private DocVersion documentInProject() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Approvals", false);
		File upload = Files.createTempFile("label", ".txt").toFile();
		Files.writeString(upload.toPath(), "label text");
		UploadDocProperties props = new UploadDocProperties(upload, "label.txt", "label.txt", ProjectDocumentJobsTest.OTHER_DOCTYPE);
		// Adding the upload to the project creates the document and its first version; only the
		// version ID of the returned pair is used, and the version is loaded so its stored fields
		// are complete.
		DocVersionPair added = new ProjectMgrDB().addDocToProject(ctx, project.getObjectID(), null, null, null, ProjectDocumentJobsTest.OTHER_DOCTYPE,
				new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false, props, true);
		DocVersion version = new DocVersion();
		new DocVersionDB().load(ctx, added.getVersionID(), version);
		return version;
	}

	private void versionRule(DocVersion version) throws Exception
	{
		// Only the version ID is given, so the version is loaded to find its document, and the
		// first project holding that document supplies projectID.
		String projectID = (String) ApprovalUtility.resolveProjectFolderDocument(ctx, null, null, null, version.getObjectID()).get("projectID");
		ComplexApprovalStage stage = new ComplexApprovalStage();
		stage.initialize(null, "Review", 1);
		ComplexStageApprover approver = new ComplexStageApprover();
		approver.initialize(null, ProjectJobsTest.ADMIN, null, 0);
		stage.addApprover(approver);
		ComplexApprovalRule rule = new ComplexApprovalRule();
		// The rule names project, document and version with no folder, binding it to this one
		// version.
		rule.initialize(projectID, null, version.getDocumentID(), version.getObjectID());
		rule.addStage(stage);
		new ComplexApprovalRuleDB().saveComplexAppRule(ctx, rule);
	}

	@Test
	void theFirstStageOfAVersionRuleStartsAndStopsAndTheVersionDueDateGoesToTheRule() throws Exception
	{
		DocVersion version = documentInProject();
		ApprovalEventProperties events = new ApprovalEventProperties();
		// Before any rule is saved, starting a stage fails with NoApprovalRuleException.
		assertThrows(NoApprovalRuleException.class,
				() -> DocVersionApprovalInfoMgr.startNextStage(ctx, new Operator(ProjectJobsTest.ADMIN), version, null, null, false, events, null));
		versionRule(version);
		new DocVersionDB().load(ctx, version.getObjectID(), version);
		Timestamp due = Timestamp.valueOf("2030-06-30 17:00:00");
		// The due date is set on the version before the cycle starts; the assertions below expect
		// it on the rule and on its first stage.
		DocVersionApprovalInfoMgr.changeDocVersionDueDate(ctx, version, due);

		// the approver forwards approvals to another user
		try (PreparedStatement forward = ctx.getConnection().prepareStatement("INSERT INTO Forwarded_Actions (ID, FORWARDED_BY_ID, FORWARDED_TO_ID) VALUES (?, ?, ?)"))
		{
			// Only the ID and the two users are set. copyForwardedApprovers selects forwardings
			// that are active, not deleted and not expired, so the test relies on the table's
			// column defaults for this row to qualify.
			forward.setString(1, "00001_0000000821");
			forward.setString(2, ProjectJobsTest.ADMIN);
			forward.setString(3, "00001_0000000822");
			forward.executeUpdate();
		}

		// Returns the started stage together with the forwardings copied into it.
		Pair<DocVersionApprovalInfo, ForwardActionFeedbackWrapper> result = DocVersionApprovalInfoMgr.startNextStage(ctx,
				new Operator(ProjectJobsTest.ADMIN), version, null, null, false, events, null);
		DocVersionApprovalInfo started = result.getLeft();

		assertEquals("Review", started.getStageName());
		// The state reads 1 after starting and 0 after stopping, as the stop assertion below
		// shows.
		assertEquals(1, started.getApprovalCycleState());
		// Exactly one event is collected for the started stage.
		assertEquals(1, events.size());
		DocVersion reloaded = new DocVersion();
		new DocVersionDB().load(ctx, version.getObjectID(), reloaded);
		assertEquals(1, reloaded.getApprovalCycle());
		assertEquals(started.getObjectID(), DocVersionApprovalInfoMgr.getOngoingStage(ctx, reloaded).getObjectID());
		assertNotNull(new ComplexApprovalMasterDB().loadByDocVersionID(ctx, version.getObjectID()));
		// The forwarding reaches the caller with the forwarded-to user inserted above.
		assertEquals("00001_0000000822", result.getRight().getForwardedApprovals().get(0).getForwardTo());
		// The to-do stays with the approver, and Forwarded_Approver_ID holds the ID of the
		// forwarding row, not the user it points to.
		try (PreparedStatement todo = ctx.getConnection().prepareStatement("SELECT User_ID, Forwarded_Approver_ID FROM User_ToDo_List WHERE Doc_Version_ID = ?"))
		{
			todo.setString(1, version.getObjectID());
			try (ResultSet rs = todo.executeQuery())
			{
				assertTrue(rs.next());
				assertEquals(ProjectJobsTest.ADMIN, rs.getString(1));
				assertEquals("00001_0000000821", rs.getString(2));
			}
		}
		// the rule of a running approval is not saved again
		ComplexApprovalRule rule = new ComplexApprovalRuleDB().loadByProjectFolderDocumentDocVersionID(ctx, started.getProjectID(), null,
				version.getDocumentID(), version.getObjectID());
		// The rule loaded back carries the version's due date both as its fixed due date and as
		// the due date of stage 1.
		assertEquals(due, rule.fixedDueDate());
		assertEquals(due, rule.getStageAtCounter(1).dueDate());
		assertThrows(ApprovalAlreadyStartedException.class, () -> new ComplexApprovalRuleDB().saveComplexAppRule(ctx, rule));

		// The checkout view of the project's document shows the running stage name on its version.
		Vector<DocVersionCheckoutView> versions = new DocVersionApprovalInfoMgr().getDocVersionsApprovalInfo(ctx, started.getProjectID(),
				version.getDocumentID(), null);
		assertEquals("Review", versions.get(0).getDocVersionApproval().getStageName());

		// Stopping returns the stage with its state set back and leaves no ongoing stage for the
		// version.
		DocVersionApprovalInfo stopped = DocVersionApprovalInfoMgr.stopOngoingStage(ctx, reloaded);
		assertEquals(0, stopped.getApprovalCycleState());
		assertNull(DocVersionApprovalInfoMgr.getOngoingStage(ctx, reloaded));
	}

	@Test
	void theApprovalHistoryListsADecisionOnceWithEveryGroupItWasGivenFor() throws Exception
	{
		Timestamp given = Timestamp.valueOf("2026-01-05 10:00:00");
		// Two groups and one status per group are inserted; the statuses share user, project,
		// document, version, time, status and comment, and differ only in ID and group.
		try (PreparedStatement groups = ctx.getConnection().prepareStatement("INSERT INTO Groups (ID, GroupName) VALUES (?, ?)");
			 PreparedStatement statuses = ctx.getConnection().prepareStatement("INSERT INTO approval_status (ID, Last_Modified, Project_ID,"
					 + " Document_ID, Document_Version_ID, User_ID, Group_ID, Status_ID, Approval_Comment) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"))
		{
			for (String group : new String[] { "00001_0000000811", "00001_0000000812" })
			{
				groups.setString(1, group);
				groups.setString(2, "group " + group);
				groups.executeUpdate();
				// Status IDs are derived from the group IDs so the two rows differ, for example
				// 00001_0000000811 becomes 00001_0000000911.
				statuses.setString(1, group.replace("_00000008", "_00000009"));
				statuses.setTimestamp(2, given);
				statuses.setString(3, "00001_0000000801");
				statuses.setString(4, "00001_0000000802");
				statuses.setString(5, "00001_0000000803");
				statuses.setString(6, ProjectJobsTest.ADMIN);
				statuses.setString(7, group);
				statuses.setString(8, "00001_0000000003");
				statuses.setString(9, "fine");
				statuses.executeUpdate();
			}
		}

		// The history is asked for by project and document with no version; the two rows collapse
		// into a single entry that lists both groups.
		Vector<?> history = new ApprovalStatusListDB().loadDocVersionsApprovalHistory(ctx, "00001_0000000801", "00001_0000000802", null);

		assertEquals(1, history.size());
		DocVersionApprovalCommentView decision = (DocVersionApprovalCommentView) history.get(0);
		assertEquals("fine", decision.getStatus().getApprovalComment());
		assertEquals(2, decision.getApproverGroups().size());
		assertEquals(ProjectJobsTest.ADMIN, decision.getApproverUser().getObjectID());
		// A document with no statuses gives an empty history, not null.
		assertEquals(0, new ApprovalStatusListDB().loadDocVersionsApprovalHistory(ctx, "00001_0000000801", "00001_0000000809", null).size());
	}

	@Test
	void aNewVersionGetsACopyOfTheRuleOfThePreviousVersion() throws Exception
	{
		DocVersion first = documentInProject();
		versionRule(first);
		// The second version shares the document and has counter 2, and it has no rule of its own
		// until the copy.
		DocVersion second = new DocVersion();
		second.setDocumentID(first.getDocumentID());
		second.setVersionCounter((short) 2);
		second.setEncodedName("label_2.txt");
		new DocVersionDB().insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), second);

		// The copy's project ID is used to load both rules back from the database.
		ComplexApprovalRule copy = DocVersionApprovalInfoMgr.copyApprovalRuleFromPreviousVersion(ctx, second);

		ComplexApprovalRuleDB ruleDB = new ComplexApprovalRuleDB();
		ComplexApprovalRule loaded = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, copy.projectID(), null, second.getDocumentID(), second.getObjectID());
		ComplexApprovalRule previous = ruleDB.loadByProjectFolderDocumentDocVersionID(ctx, copy.projectID(), null, first.getDocumentID(), first.getObjectID());
		assertEquals("Review", loaded.getStageAtCounter(1).name());
		assertTrue(loaded.isApprover(ProjectJobsTest.ADMIN, true));
		assertTrue(previous.isApprover(ProjectJobsTest.ADMIN, true));
		// Both rules hold the stage Review and the admin approver, yet the stages are separate
		// rows, so the copy does not share the previous rule's stage.
		assertNotEquals(previous.getStageAtCounter(1).getObjectID(), loaded.getStageAtCounter(1).getObjectID());
	}

	@Test
	void aNewVersionInheritsTheApprovalsGivenOnThePreviousVersion() throws Exception
	{
		DocVersion first = documentInProject();
		String projectID = (String) ApprovalUtility.resolveProjectFolderDocument(ctx, null, null, null, first.getObjectID()).get("projectID");
		ComplexApprovalStage stage = new ComplexApprovalStage();
		stage.initialize(null, "Review", 1);
		ComplexStageApprover approver = new ComplexStageApprover();
		approver.initialize(null, ProjectJobsTest.ADMIN, null, 0);
		stage.addApprover(approver);
		ComplexApprovalRule rule = new ComplexApprovalRule();
		// upon a new version the approvals given so far are kept
		rule.initialize(projectID, null, first.getDocumentID(), first.getObjectID(), 1, 1, null, null, (short) 0, null, (short) 0, null, null, 0);
		rule.addStage(stage);
		new ComplexApprovalRuleDB().saveComplexAppRule(ctx, rule);
		new DocVersionDB().load(ctx, first.getObjectID(), first);
		// Starting the first version's stage writes its approval info row for Review at counter 1,
		// which copyPreviousStatuses later matches by stage name.
		DocVersionApprovalInfoMgr.startNextStage(ctx, new Operator(ProjectJobsTest.ADMIN), first, null, null, false, new ApprovalEventProperties(), null);
		PageListUserApproval approved = new PageListUserApproval();
		approved.setProjectID(projectID);
		approved.setDocID(first.getDocumentID());
		approved.setDocVersionID(first.getObjectID());
		approved.setUserID(ProjectJobsTest.ADMIN);
		approved.setStatusID("00001_0000000003");
		approved.setStageCounter((short) 1);
		String approvedID = ctx.getIdGenerator().getNextPageListUserApprovalIndex(ctx.getSiteID());
		// This approved status on stage 1 of the first version is the row whose ID the copy must
		// record in CopiedFrom.
		new PageListUserApprovalDB().insert(ctx, approvedID, approved);
		// later he rejected in another stage, whose status is not carried to Review
		try (PreparedStatement rejected = ctx.getConnection().prepareStatement("INSERT INTO Submitted_Approval_Status (ID, Last_Modified,"
				+ " DocVersion_Id, User_Id, Submitted_Approval_Status_ID, Stage_Counter) VALUES ('00001_0000000832', ?, ?, ?, '00001_0000000001', 2)"))
		{
			// Made a minute newer, so it would sort first under Last_Modified DESC if stage 2
			// counted; no approval info row names stage 2 Review, so the stage filter drops it.
			rejected.setTimestamp(1, new Timestamp(System.currentTimeMillis() + 60000));
			rejected.setString(2, first.getObjectID());
			rejected.setString(3, ProjectJobsTest.ADMIN);
			rejected.executeUpdate();
		}
		DocVersion second = new DocVersion();
		second.setDocumentID(first.getDocumentID());
		second.setVersionCounter((short) 2);
		second.setEncodedName("label_2.txt");
		// Counter 2 lets copyPreviousStatuses load the first version as counter 1; a version with
		// counter 1 or less copies nothing.
		new DocVersionDB().insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), second);
		DocVersionApprovalInfoMgr.copyApprovalRuleFromPreviousVersion(ctx, second);
		new DocVersionDB().load(ctx, second.getObjectID(), second);

		// The test expects starting Review on the second version to carry the earlier status over.
		DocVersionApprovalInfoMgr.startNextStage(ctx, new Operator(ProjectJobsTest.ADMIN), second, null, null, false, new ApprovalEventProperties(), null);

		try (PreparedStatement copied = ctx.getConnection().prepareStatement(
				"SELECT Submitted_Approval_Status_ID, CopiedFrom FROM Submitted_Approval_Status WHERE DocVersion_Id = ? AND Deleted = 0"))
		{
			copied.setString(1, second.getObjectID());
			try (ResultSet rs = copied.executeQuery())
			{
				// The copied row keeps the first status and records its ID in CopiedFrom, since
				// the source row had no CopiedFrom of its own.
				assertTrue(rs.next());
				assertEquals("00001_0000000003", rs.getString(1));
				assertEquals(approvedID, rs.getString(2));
			}
		}
	}

	@Test
	void workingDaysAcrossALeapYearCountEveryWeek()
	{
		// Friday 29 December 2023 to Friday 3 January 2025: 53 weeks over the leap year 2024
		assertEquals(265, TimestampUtility.getDateDiffInWorkingDays(Timestamp.valueOf("2023-12-29 12:00:00"),
				Timestamp.valueOf("2025-01-03 12:00:00"), 0));
	}
}
