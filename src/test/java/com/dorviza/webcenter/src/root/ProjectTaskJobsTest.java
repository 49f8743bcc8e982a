/*
 * Tests task types and the project tasks built on them. Two static helpers build a task type with
 * the created, in-progress and completed statuses and a task in the created state owned by the
 * admin. Both helpers return copies reloaded from the database, so the tests work with the stored
 * values and the generated IDs. The tests drive tasks through ProjectWcTaskMgrDB: starting, the
 * completion checks for predecessors, required documents and required specifications,
 * uncompleting, to-do and overdue queries, reassigning owners and shifting due dates. Some
 * reference rows are inserted with plain SQL.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.mail.xml.TaskNotificationXML;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Task types with their statuses, and the life of a project task: start, complete when its
 * predecessors are completed, uncomplete.
 */
class ProjectTaskJobsTest
{
	AppContext ctx;

	@BeforeEach
	void setUp() throws Exception
	{
		// A context of its own for each test, and tearDown releases its connections.
		ctx = TestContext.create();
	}

	@AfterEach
	void tearDown()
	{
		ctx.releaseConnections();
	}

	/**
	 * Stores a named task type created by the admin and returns it read back with loadWithSetup,
	 * so the object ID and status list are those in the database.
	 */
	static WcTaskType newTaskType(AppContext ctx, String name) throws Exception
	{
		WcTaskType taskType = new WcTaskType();
		taskType.setTaskTypeName(name);
		taskType.setCreatorID(ProjectJobsTest.ADMIN);
		// The order of the statuses matters: taskTypeKeepsItsStatuses expects InProgressID as the
		// first in-progress status of this list.
		taskType.setStatusIDList(Arrays.asList(WcStatus.Status.CreatedID, WcStatus.Status.InProgressID, WcStatus.Status.CompletedID));
		String id = ctx.getIdGenerator().getWcTaskTypeID(ctx.getSiteID());
		new WcTaskTypeDB().insert(ctx, id, taskType);
		return new WcTaskTypeDB().loadWithSetup(ctx, id, false, false, false, false);
	}

	/**
	 * Stores a task of the given type in the created state, owned and created by the admin and
	 * timestamped now. Tests then work with the reloaded copy.
	 */
	static ProjectWcTask newTask(AppContext ctx, Project project, WcTaskType taskType, String name) throws Exception
	{
		ProjectWcTask task = new ProjectWcTask();
		task.setProjectID(project.getObjectID());
		task.setName(name);
		task.setTaskTypeID(taskType.getObjectID());
		task.setStatusID(WcStatus.Status.CreatedID);
		task.setCreatorID(ProjectJobsTest.ADMIN);
		task.setCreatedDate(new Timestamp(System.currentTimeMillis()));
		task.setOwner(ProjectJobsTest.ADMIN, false);
		String id = ctx.getIdGenerator().getProjWcTaskID(ctx.getSiteID());
		new ProjectWcTaskDB().insert(ctx, id, task);
		ProjectWcTask loaded = new ProjectWcTask();
		// A failed reload fails the calling test at once, inside the helper.
		assertTrue(new ProjectWcTaskDB().load(ctx, id, loaded));
		return loaded;
	}

	@Test
	void taskTypeKeepsItsStatuses() throws Exception
	{
		WcTaskType taskType = newTaskType(ctx, "Proofing");
		Vector<WcTaskTypeStatusView> statuses = new Vector<>();
		// The type created by the helper has exactly its three statuses as views.
		assertTrue(new WcTaskTypeStatusMgrDB().loadTaskTypeStatusViewList(ctx, taskType.getObjectID(), statuses, null));
		assertEquals(3, statuses.size());
		// Picks InProgressID out of the type's status list.
		assertEquals(WcStatus.Status.InProgressID, ProjectWcTaskMgrDB.getFirstInProgressStatusID(ctx, taskType.getObjectID()));

		List<WcStatus> catalogue = new ArrayList<>();
		new WcStatusMgrDB().loadStatusList(ctx, catalogue, null);
		// The status catalogue holds at least five entries, more than the three this type uses, so
		// it lists statuses beyond those of a single type.
		assertTrue(catalogue.size() >= 5);
	}

	@Test
	void taskIsStartedCompletedAfterItsPredecessorAndUncompleted() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Tasks", false);
		WcTaskType taskType = newTaskType(ctx, "Step");
		ProjectWcTask first = newTask(ctx, project, taskType, "First");
		ProjectWcTask second = newTask(ctx, project, taskType, "Second");
		Vector<WcTaskRelation> predecessors = new Vector<>();
		// The relation makes first the predecessor of second, and replaceWcTaskRelations sets this
		// one relation as second's whole predecessor list.
		predecessors.add(new WcTaskRelation(second.getObjectID(), first.getObjectID()));
		new ProjectWcTaskDB().replaceWcTaskRelations(ctx, second, predecessors);

		ProjectWcTaskMgrDB mgr = new ProjectWcTaskMgrDB();
		Operator operator = new Operator(ProjectJobsTest.ADMIN);
		// startTask updates the object passed in, as the status check on second shows. An
		// unfinished predecessor does not block starting, only completing.
		assertTrue(mgr.startTask(ctx, second, project, ProjectJobsTest.ADMIN, null, false));
		assertEquals(WcStatus.Status.InProgressID, second.getStatusID());
		// The predecessor is not completed yet.
		assertThrows(ProjectWcTaskException.class, () -> mgr.canTaskComplete(ctx, second));

		// first is started before it is completed, which is the order these steps follow.
		mgr.startTask(ctx, first, project, ProjectJobsTest.ADMIN, null, false);
		assertTrue(mgr.completeTask(ctx, first, operator));
		// With its predecessor completed, second now completes.
		assertTrue(mgr.completeTask(ctx, second, operator));
		ProjectWcTask reloaded = new ProjectWcTask();
		// Reloaded so that the check is made against the stored status and not the in-memory
		// object.
		new ProjectWcTaskDB().load(ctx, second.getObjectID(), reloaded);
		assertEquals(WcStatus.Status.CompletedID, reloaded.getStatusID());

		// uncompleteTask takes the status the task returns to, here InProgressID, and the reload
		// shows it stored.
		mgr.uncompleteTask(ctx, reloaded, WcStatus.Status.InProgressID);
		new ProjectWcTaskDB().load(ctx, second.getObjectID(), reloaded);
		assertEquals(WcStatus.Status.InProgressID, reloaded.getStatusID());
	}

	@Test
	void taskThatNeedsADocumentCannotCompleteWithoutOne() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Documents", false);
		WcTaskType taskType = newTaskType(ctx, "Attach");
		// The flag is saved on the type before the task is created from it.
		taskType.setDocRequiredToComplete(true);
		new WcTaskTypeDB().update(ctx, taskType);
		ProjectWcTask task = newTask(ctx, project, taskType, "Attach artwork");
		// With no document attached, canTaskComplete throws, and the message names the attached
		// document.
		ProjectWcTaskException refused = assertThrows(ProjectWcTaskException.class, () -> new ProjectWcTaskMgrDB().canTaskComplete(ctx, task));
		assertTrue(refused.getMessage().contains("attached document"), refused.getMessage());
	}

	@Test
	void toDoListFollowsTheOwnerAndDueDatesShift() throws Exception
	{
		Project project = ProjectJobsTest.newProject(ctx, "Todo", false);
		WcTaskType taskType = newTaskType(ctx, "Check");
		ProjectWcTask task = newTask(ctx, project, taskType, "Check colours");
		task.setDueDate(Timestamp.valueOf("2030-01-07 12:00:00"));
		// The due date is stored so that the to-do and overdue queries below can see it.
		new ProjectWcTaskDB().update(ctx, task);

		ProjectWcTaskMgrDB mgr = new ProjectWcTaskMgrDB();
		// The pair holds the task views on its right side, and the admin's only task is the one
		// just made.
		Pair<Integer, Vector<ProjectWcTaskView>> todo = mgr.loadProjectWcTasksTodoListSorted(ctx, ProjectJobsTest.ADMIN, null, true, false, false, (short) 0, 0, 10, null);
		assertEquals(1, todo.getRight().size());
		assertEquals(task.getObjectID(), todo.getRight().get(0).getObjectID());
		StringBuffer mailXml = new StringBuffer();
		// Writes the task view as notification XML into the buffer. The check covers the task name
		// element and the presence of the status and assignee elements.
		TaskNotificationXML.writeTaskDataXML(mailXml, todo.getRight().get(0), "http://localhost/task");
		assertTrue(mailXml.toString().contains("<task_name>Check colours</task_name>"), mailXml.toString());
		assertTrue(mailXml.toString().contains("<task_status>") && mailXml.toString().contains("<task_assignee_name>"), mailXml.toString());
		// The count query agrees with the one-item to-do list.
		assertEquals(1, mgr.loadProjectWcTasksTodoListAmount(ctx, ProjectJobsTest.ADMIN, true, false, 0, false));
		List<ProjectWcTaskView> overdue = new ArrayList<>();
		// A cutoff one day after the due date lists the task as overdue.
		assertTrue(mgr.loadProjectWcTasksByPassedDueDate(ctx, Timestamp.valueOf("2030-01-08 12:00:00"), overdue, (short) 1, null, 10, null));
		assertEquals(task.getObjectID(), overdue.get(0).getObjectID());
		// A cutoff one day before the due date lists nothing. The list held one entry from the
		// previous call, so it is cleared before filling.
		mgr.loadProjectWcTasksByPassedDueDate(ctx, Timestamp.valueOf("2030-01-06 12:00:00"), overdue, (short) 1, null, 10, null);
		assertTrue(overdue.isEmpty());

		String other = "00001_0000000002";
		// Moves every task owned by the admin to the other user ID, so the counts become 0 for the
		// admin and 1 for the other user.
		mgr.reassignTaskOwnershipByOwner(ctx, ProjectJobsTest.ADMIN, other);
		assertEquals(0, mgr.loadProjectWcTasksTodoListAmount(ctx, ProjectJobsTest.ADMIN, true, false, 0, false));
		assertEquals(1, mgr.loadProjectWcTasksTodoListAmount(ctx, other, true, false, 0, false));

		Vector<ProjectWcTaskView> views = new Vector<>();
		// The project's task views are loaded first, because the shift takes them as input.
		mgr.loadProjectWcTasks(ctx, project.getObjectID(), views, null);
		Timestamp newDue = Timestamp.valueOf("2030-02-04 12:00:00");
		// After the shift, the stored due date equals the new due date given.
		mgr.shiftMultipleTaskDates(ctx, project.getObjectID(), 0, 0, 0, newDue, 0, views, true);
		ProjectWcTask reloaded = new ProjectWcTask();
		new ProjectWcTaskDB().load(ctx, task.getObjectID(), reloaded);
		assertEquals(newDue, reloaded.getDueDate());
	}

	@Test
	void taskTypeKeepsItsChecklistSpecificationsAndWorkflow() throws Exception
	{
		// The attribute row must exist first because the specification refers to its ID.
		String weight = "00001_0000000904";
		try (com.dorviza.webcenter.src.util.Statement st = ctx.getConnection().createStatement())
		{
			st.executeUpdate("INSERT INTO Attributes (ID, AttributeName, Attr_Type) VALUES ('" + weight + "', 'Weight', 0)");
		}
		WcTaskType taskType = new WcTaskType();
		taskType.setTaskTypeName("Measure");
		taskType.setCreatorID(ProjectJobsTest.ADMIN);
		// No display order is set on the item, yet the loaded checklist reports 1, so inserting
		// the type numbers its items.
		WcTaskTypeChecklistItem item = new WcTaskTypeChecklistItem();
		item.setItemName("Scale calibrated");
		WcTaskTypeSpecification specification = new WcTaskTypeSpecification();
		specification.setSpecificationID(weight);
		specification.setIsRequired(true);
		taskType.setChecklist(new ArrayList<>(List.of(item)));
		taskType.setSpecifications(new ArrayList<>(List.of(specification)));
		String id = ctx.getIdGenerator().getWcTaskTypeID(ctx.getSiteID());
		WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
		// Inserting the type stores its checklist and specifications along with it.
		taskTypeDB.insert(ctx, id, taskType);

		List<WcTaskTypeChecklistItem> checklist = new ArrayList<>();
		assertTrue(taskTypeDB.loadChecklist(ctx, id, checklist));
		assertEquals("Scale calibrated", checklist.get(0).getItemName());
		assertEquals(1, checklist.get(0).getDisplayOrder());
		Vector<WcTaskTypeSpecificationView> specifications = new Vector<>();
		// Specifications come back as views that wrap the stored specification with its ID and
		// required flag.
		assertTrue(taskTypeDB.loadSpecifications(ctx, id, specifications, null));
		assertEquals(weight, specifications.get(0).getTaskTypeSpecification().getSpecificationID());
		assertTrue(specifications.get(0).getTaskTypeSpecification().isRequired());

		// The workflow is stored as UTF-8 bytes, and the load with the third flag set returns
		// exactly the same bytes.
		byte[] workflow = "<workflow><node id=\"start\"/></workflow>".getBytes(java.nio.charset.StandardCharsets.UTF_8);
		assertTrue(taskTypeDB.updateWorkflowXML(ctx, id, workflow));
		assertArrayEquals(workflow, taskTypeDB.loadWithSetup(ctx, id, false, false, true, false).getWorkflowXML());

		// A required specification never filled in has no value row and still blocks completion.
		Project project = ProjectJobsTest.newProject(ctx, "Measures", false);
		// The task is built from the reloaded type so that it carries the required specification.
		ProjectWcTask task = newTask(ctx, project, taskTypeDB.loadWithSetup(ctx, id, false, false, false, false), "Weigh");
		ProjectWcTaskException refused = assertThrows(ProjectWcTaskException.class, () -> new ProjectWcTaskMgrDB().canTaskComplete(ctx, task));
		// The refusal message names the specifications.
		assertTrue(refused.getMessage().contains("specifications"), refused.getMessage());
		try (com.dorviza.webcenter.src.util.Statement st = ctx.getConnection().createStatement())
		{
			// A value row for the required specification on this task.
			st.executeUpdate("INSERT INTO Project_WCTask_Specifications (ID, Project_Id, Task_Id, Attr_Id, Attr_Value) VALUES ('00001_0000000905', '"
					+ project.getObjectID() + "', '" + task.getObjectID() + "', '" + weight + "', '12 g')");
		}
		// Once the value row exists, canTaskComplete returns normally, and the test passes only if
		// no exception is thrown here.
		new ProjectWcTaskMgrDB().canTaskComplete(ctx, task);
	}
}
