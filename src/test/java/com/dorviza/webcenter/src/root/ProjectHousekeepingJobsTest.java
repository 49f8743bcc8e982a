/*
 * Tests the services around projects: event subscriptions of projects and documents, user
 * management history, splitting long history values into rows and reading them back one page at a
 * time, task discussions, favourite projects, workflow waits, the cleanup of deleted projects and
 * stray files, and the lookup of the last successful document task and of ticket parameters. Each
 * test opens a new AppContext in setUp and releases its connections in tearDown. Several checks
 * read or write tables directly through ctx.getConnection(). This shows exactly what the code
 * under test stored, or supplies a row it does not write itself.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.discussions.DiscussionMessageMgrDB;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType;
import com.dorviza.webcenter.discussions.DiscussionThreadDB;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.notification.UserManagementHistoryUtil;
import com.dorviza.webcenter.src.root.view.HistoryRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Events, history, discussions, favourites and the workflow waits of projects.
 */
class ProjectHousekeepingJobsTest
{
	AppContext ctx;

	@BeforeEach
	void setUp() throws Exception
	{
		ctx = TestContext.create();
	}

	@AfterEach
	void tearDown()
	{
		// Runs after failing tests as well, so every test's connections are released.
		ctx.releaseConnections();
	}

	@Test
	void projectSubscribesToTheEventsOfTheCatalogue() throws Exception
	{
		// No event is inserted here, so the catalogue must already hold a project event with the
		// fixed ID checked below.
		List<WcEvent> projectEvents = new WcEventDB().loadEventsByType(ctx, WcEvent.getProjectEventType(), true, false);
		assertTrue(projectEvents.stream().anyMatch(e -> "00001_0000000010".equals(e.getObjectID())));
		Project project = ProjectJobsTest.newProject(ctx, "Events", false);
		// The subscription is built from the first event in the list, which need not be the one
		// with the ID checked above.
		ProjectWcEvent event = ProjectWcEvent.from(projectEvents.get(0), project.getObjectID());
		new ProjectWcEventDB().save(ctx, event);
		// Read back by the same project and event with an empty folder ID. The notify settings
		// must survive the round trip unchanged.
		ProjectWcEvent loaded = new ProjectWcEventDB().loadByProjectIDFolderIDEventID(ctx, project.getObjectID(), "", event.getEventID());
		assertNotNull(loaded);
		assertEquals(event.getNotifyAt(), loaded.getNotifyAt());

		// A document subscribes to an event once; a second save changes the stored recipients.
		DocWcEvent docEvent = new DocWcEvent();
		docEvent.setDocID("00001_0000000201");
		docEvent.setDocVersionID("00001_0000000202");
		docEvent.setEventID(event.getEventID());
		docEvent.setNotifyAt(true, false, false);
		new DocWcEventDB().save(ctx, docEvent);
		DocWcEvent again = new DocWcEvent();
		again.setDocID("00001_0000000201");
		again.setDocVersionID("00001_0000000202");
		again.setEventID(event.getEventID());
		// Only the second of the three flags differs from the first save. A stored value equal to
		// again's therefore shows that the existing subscription was changed.
		again.setNotifyAt(true, true, false);
		new DocWcEventDB().save(ctx, again);
		// Looked up by document, version and event, the same keys both saves used.
		DocWcEvent stored = new DocWcEventDB().loadByDocIDDocVersionIDEventID(ctx, "00001_0000000201", "00001_0000000202", event.getEventID());
		assertEquals(again.getNotifyAt(), stored.getNotifyAt());
	}

	@Test
	void userManagementHistoryNamesTheUser() throws Exception
	{
		// The user exists only in memory. Its ID, login name and last name feed the history text.
		User user = new User();
		user.setObjectID("00001_0000000002");
		user.setName("CADX");
		user.setLastName("Operator");
		// This variant takes the operator directly, so it needs no session.
		UserManagementHistoryUtil.sysWriteUserManagementHistory(ctx, new Operator(ProjectJobsTest.ADMIN), user, "00001_0000000001", null);
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT New_Value, Operator_id FROM webcenter.User_Management_History WHERE Event_user_id = ?"))
		{
			ps.setString(1, "00001_0000000002");
			try (ResultSet rs = ps.executeQuery())
			{
				assertTrue(rs.next());
				// The new value must begin with login and last name in this fixed format. Whatever
				// follows is not checked.
				assertTrue(rs.getString(1).startsWith("Login name:CADX Last name:Operator"));
				assertEquals(ProjectJobsTest.ADMIN, rs.getString(2));
			}
		}

		// written for the user of a session, nothing without one
		User admin = new User();
		new UserDB().load(ctx, ProjectJobsTest.ADMIN, admin);
		// Registers a session ID with the loaded admin user, so writeUserManagementHistory can
		// find its operator through that session.
		AccessControlMgr.getInstance().register(new AccessControlObject("session-admin", admin));
		try
		{
			UserManagementHistoryUtil.writeUserManagementHistory(ctx, "session-admin", user, "00001_0000000020", null);
			UserManagementHistoryUtil.writeUserManagementHistory(ctx, "no-session", user, "00001_0000000020", null);
		}
		finally
		{
			// Unregistered in finally, so the singleton loses the session even when a write
			// throws.
			AccessControlMgr.getInstance().unregister("session-admin");
		}
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT Operator_id FROM webcenter.User_Management_History WHERE Event_user_id = ? AND Event_id = ?"))
		{
			ps.setString(1, "00001_0000000002");
			ps.setString(2, "00001_0000000020");
			try (ResultSet rs = ps.executeQuery())
			{
				assertTrue(rs.next());
				assertEquals(ProjectJobsTest.ADMIN, rs.getString(1));
				// Exactly one row exists for this event and user. The write with the unregistered
				// session ID left no row.
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void longHistoryValueIsWrittenInChunks() throws Exception
	{
		ProjectHistory history = new ProjectHistory();
		history.setProjectID("00001_0000000123");
		history.setEventID("00001_0000000001");
		history.setOperator(new Operator(ProjectJobsTest.ADMIN));
		StringBuilder value = new StringBuilder();
		// Builds 600 characters cycling a to z. Stored as one row this is too long, so it becomes
		// one 256-character row plus two continuation rows.
		for (int i = 0; i < 600; i++)
		{
			value.append((char) ('a' + i % 26));
		}
		history.setNewValue(value.toString());
		HistoryUtil.chunkHistoryRecord(ctx, new ProjectHistoryDB(), history);
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT New_Value FROM webcenter.Project_History WHERE Project_id = ? ORDER BY ID"))
		{
			ps.setString(1, "00001_0000000123");
			try (ResultSet rs = ps.executeQuery())
			{
				assertTrue(rs.next());
				// The first row is filled to exactly 256 characters.
				assertEquals(256, rs.getString(1).length());
				assertTrue(rs.next());
				// Continuation rows start with "(cont n) ", with n counting up from 1 in ID order.
				assertTrue(rs.getString(1).startsWith("(cont 1) "));
				assertTrue(rs.next());
				assertTrue(rs.getString(1).startsWith("(cont 2) "));
			}
		}

		// read back as one record with its operator, on page 0 of pages of one record; page 1 holds the next record
		history.setObjectID(null);
		// The object ID was cleared just above, so the reused history object is written as a
		// further record. Its short value fits in one row.
		history.setNewValue("second");
		HistoryUtil.chunkHistoryRecord(ctx, new ProjectHistoryDB(), history);
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter comes from the context and may still hold an earlier query, so it is
		// cleared before the history fields, filter and order are added.
		formatter.clear();
		HistoryUtil.setupResultFields(formatter, ProjectHistoryDB.TABLENAME);
		formatter.addIdWhereField("00001_0000000123", ProjectHistoryDB.TABLENAME + ".Project_id", (short) 1);
		formatter.addOrderByField(ProjectHistoryDB.TABLENAME + ".ID");
		List<HistoryRecordView> views = new ArrayList<HistoryRecordView>();
		// Two pages of one record each. Page 0 must be the 600-character value joined again from
		// its three rows, and page 1 the second record.
		for (int page = 0; page <= 1; page++)
		{
			// A new statement and result set are opened for each page and closed by the try block.
			try (PreparedStatement ps = ctx.getConnection().prepareStatement(formatter.getStatement()); ResultSet rs = ps.executeQuery())
			{
				views.clear();
				// The last argument turns a row into a ProjectHistory. The checked SQLException
				// from loadData is wrapped in an unchecked exception so the lambda can throw it.
				HistoryUtil.loadHistoryView(rs, views, page, 1, HistoryRecordView::new, row -> {
					ProjectHistory record = new ProjectHistory();
					try
					{
						new ProjectHistoryDB().loadData(row, record);
					}
					catch (java.sql.SQLException e)
					{
						throw new IllegalStateException(e);
					}
					return record;
				});
			}
			assertEquals(1, views.size());
			assertEquals(page == 0 ? value.toString() : "second", views.get(0).getHistory().getNewValue());
			// Each view also carries its operator, resolved to the admin who wrote the record.
			assertEquals(ProjectJobsTest.ADMIN, views.get(0).getOperator().getObjectID());
		}
	}

	@Test
	void taskDiscussionIsCreatedPostedToAndRead() throws Exception
	{
		DiscussionThread thread = new DiscussionThread();
		thread.setContextType(ThreadContextType.TASK);
		// The context ID is a fixed string, and no task row is created for it.
		thread.setContextObjID("00001_0000000777");
		thread.setTitle("Colours");
		thread.setAuthorID(ProjectJobsTest.ADMIN);
		thread.setCreatedDate(new Timestamp(System.currentTimeMillis()));
		// Thread and message IDs both come from the site's ID generator, and the message is tied
		// to the thread only through setThreadID.
		String threadID = ctx.getIdGenerator().getNextDiscussionThreadID(ctx.getSiteID());
		new DiscussionThreadDB().insert(ctx, threadID, thread);

		DiscussionThreadMessage message = new DiscussionThreadMessage();
		message.setThreadID(threadID);
		message.setAuthorID(ProjectJobsTest.ADMIN);
		message.setMessage("Please check the blue.");
		message.setPostedDate(new Timestamp(System.currentTimeMillis()));
		new DiscussionMessageMgrDB().insert(ctx, ctx.getIdGenerator().getNextDiscussionMessageID(ctx.getSiteID()), message);

		// Threads are found by context ID and context type together. The same ID under PROJECT
		// finds nothing.
		List<DiscussionThread> threads = new DiscussionThreadMgrDB().loadDiscussionThreadsForContext(ctx, "00001_0000000777", ThreadContextType.TASK);
		assertEquals(1, threads.size());
		assertEquals("Colours", threads.get(0).getTitle());
		assertTrue(new DiscussionThreadMgrDB().loadDiscussionThreadsForContext(ctx, "00001_0000000777", ThreadContextType.PROJECT).isEmpty());
		List<DiscussionThreadMessage> messages = new DiscussionMessageMgrDB().loadDiscussionMessages(ctx, threadID);
		assertEquals("Please check the blue.", messages.get(0).getMessage());
	}

	@Test
	void favouritesAndWorkflowWaits() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Favourite", false);
		FavoriteProject favorite = new FavoriteProject();
		favorite.setProjectID(project.getObjectID());
		favorite.setUserID(ProjectJobsTest.ADMIN);
		favorite.setAddedDate(new Timestamp(System.currentTimeMillis()));
		new FavoriteProjectDB().insert(ctx, ctx.getIdGenerator().getNextFavoriteProjectID(ctx.getSiteID()), favorite);
		// The favourite just inserted is found by user and project.
		assertNotNull(new FavoriteProjectDB().findFavorite(ctx, ProjectJobsTest.ADMIN, project.getObjectID(), true));

		WFEngineWait wait = new WFEngineWait();
		wait.setTriggerID("trigger-1");
		wait.setWorkflowID("workflow-1");
		// The wait lies one minute ahead, and its workflow ID must show up in the list of
		// workflows with waits.
		wait.setWaitUntil(new Timestamp(System.currentTimeMillis() + 60000));
		WFEngineWaitDB waitDB = new WFEngineWaitDB();
		waitDB.save(ctx, wait);
		assertTrue(waitDB.loadWorkflowsWithWaits(ctx).contains("workflow-1"));
		// Deleting by trigger ID removes the only wait, so afterwards no workflow is listed.
		waitDB.deleteByTriggerID(ctx, "trigger-1");
		assertTrue(waitDB.loadWorkflowsWithWaits(ctx).isEmpty());
	}

	@Test
	void cleanupRemovesDeletedProjectsAndStrayFiles() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Old", false);
		// The project is only marked deleted. The cleanup call is what removes the row, so the
		// load afterwards fails.
		new ProjectDB().markAsDeleted(ctx, project.getObjectID());
		// Called with -1 and a flag already set to true. The flag is an AtomicBoolean, so the
		// callee can read or change it while it runs.
		ProjectMgrDB.cleanup(ctx, -1, new AtomicBoolean(true));
		assertFalse(new ProjectDB().load(ctx, project.getObjectID(), new Project()));

		// the file of a version in use stays, a stray file in its folder goes
		File upload = Files.createTempFile("label", ".txt").toFile();
		DocVersionPair added = new ProjectMgrDB().addDocToProject(ctx, ProjectJobsTest.newProject(ctx, "Files", false).getObjectID(),
				null, null, null, ProjectDocumentJobsTest.OTHER_DOCTYPE, new Operator(ProjectJobsTest.ADMIN), null, false, null, null, false,
				new UploadDocProperties(upload, "label.txt", "label.txt", ProjectDocumentJobsTest.OTHER_DOCTYPE), true);
		DocVersion version = new DocVersion();
		new DocVersionDB().load(ctx, added.getVersionID(), version);
		// The file the stored version maps to must exist before the cleanup.
		File inUse = ctx.getDocVersionFile(version);
		assertTrue(inUse.exists());
		// One stray file lies directly in the document directory, the other beside the version
		// file in use.
		File stray = new File(ctx.getDocumentDir(null), "stray.txt");
		File strayInFolder = new File(inUse.getParentFile(), "stray.txt");
		Files.write(stray.toPath(), new byte[] { 1 });
		Files.write(strayInFolder.toPath(), new byte[] { 1 });
		// fileCleanup must delete both stray files and leave the file of the stored version in
		// place.
		new ProjectMgrDB().fileCleanup(ctx, new AtomicBoolean(true));
		assertFalse(stray.exists());
		assertFalse(strayInFolder.exists());
		assertTrue(inUse.exists());
	}

	@Test
	void lastSuccessfulDocTaskAndTicketParameters() throws Exception
	{
		DocTaskMgrDB docTasks = new DocTaskMgrDB();
		DocTask failed = new DocTask();
		failed.setDocVersionID("00001_0000000301");
		// The failed task finished one second after the successful one. findLastSuccessfull must
		// therefore pick by status, not just take the newest task.
		failed.setStatusID(DocTaskMgrDB.StatusTypes.error);
		failed.setFinishedDate(new Timestamp(System.currentTimeMillis()));
		docTasks.saveDocTask(ctx, failed);
		DocTask done = new DocTask();
		done.setDocVersionID("00001_0000000302");
		done.setStatusID(DocTaskMgrDB.StatusTypes.success);
		done.setFinishedDate(new Timestamp(System.currentTimeMillis() - 1000));
		docTasks.saveDocTask(ctx, done);
		assertEquals("00001_0000000302", docTasks.findLastSuccessfull(ctx).getDocVersionID());

		// Ticket parameters are read-only for the server: the row is written here directly.
		String id = ctx.getIdGenerator().getProjTaskParamID(ctx.getSiteID());
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"INSERT INTO webcenter.Ticket_Parameters (ID, Task_ID, Param_Name, Param_Label_Tag, Param_Type) VALUES (?, ?, ?, ?, ?)"))
		{
			ps.setString(1, id);
			ps.setString(2, "00001_0000000401");
			ps.setString(3, "copies");
			ps.setString(4, "COPIES_LABEL");
			ps.setInt(5, 1);
			ps.executeUpdate();
		}
		TicketParameter loaded = new TicketParameter();
		// load reports success with true and fills the object passed in.
		assertTrue(new TicketParameterDB().load(ctx, id, loaded));
		assertEquals("copies", loaded.getParamName());
	}
}
