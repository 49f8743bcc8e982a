/*
 * Tests the core project operations: creating projects through newProject, resolving smart names,
 * update, soft delete and restore, listing, paging and counting, projects and templates copied
 * from templates with members, folders, security and status plan, member and group permissions,
 * project roles, the status catalogue, and uninviting. newProject and ADMIN are also the fixture
 * and the operator that the other test classes in this package use. Each test gets a new
 * AppContext and releases its connections afterwards. Most steps store through one DB class and
 * then read back through another, so each check covers the round trip.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The project jobs on the schema of the start: create, rename, delete and restore projects, list
 * and count them, copy templates, members with their permissions, and the status plan.
 */
class ProjectJobsTest
{
	/**
	 * Fixed user ID used as manager, creator and operator in these tests and in the other project
	 * test classes.
	 */
	static final String ADMIN = "00001_0000000001";

	AppContext ctx;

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

	/**
	 * Inserts a project with the next ID for the site, then loads it into a new object. The
	 * returned project is that loaded copy, so it carries what the database stored. Example:
	 * newProject(ctx, "Alpha", false) yields a non-template named Alpha, described "about Alpha",
	 * managed by ADMIN.
	 */
	static Project newProject(AppContext ctx, String name, boolean template) throws Exception
	{
		Project project = new Project();
		project.setName(name);
		project.setDescription("about " + name);
		project.setManagerID(ADMIN);
		project.setCreatorID(ADMIN);
		project.setCreatedDate(new Timestamp(System.currentTimeMillis()));
		project.setIsTemplate(template);
		String id = ctx.getIdGenerator().getNextProjectID(ctx.getSiteID());
		new ProjectDB().insert(ctx, id, project);
		Project loaded = new Project();
		assertTrue(new ProjectDB().load(ctx, id, loaded));
		return loaded;
	}

	@Test
	void projectIsNamedUpdatedDeletedAndRestored() throws Exception
	{
		ProjectDB projectDB = new ProjectDB();
		// Both projects get the same name holding an [ID:4] token. Resolving must remove the token
		// and still give the two projects different names.
		Project first = newProject(ctx, "Job [ID:4]", false);
		projectDB.resolveSmartNameIterator(ctx, first);
		Project second = newProject(ctx, "Job [ID:4]", false);
		projectDB.resolveSmartNameIterator(ctx, second);
		assertFalse(first.getName().contains("[ID"));
		assertFalse(first.getName().equals(second.getName()));

		second.setDescription("changed");
		projectDB.update(ctx, second);
		Project found = new Project();
		// findByName uses the resolved name, so it relies on resolveSmartNameIterator having
		// changed the object's name before this update.
		assertTrue(projectDB.findByName(ctx, second.getName(), found));
		assertEquals("changed", found.getDescription());

		// markAsDeleted only flags the row: it still loads, with isDeleted true.
		projectDB.markAsDeleted(ctx, second.getObjectID());
		Project deleted = new Project();
		projectDB.load(ctx, second.getObjectID(), deleted);
		assertTrue(deleted.isDeleted());
		// Restore is given the epoch as its time and clears the deleted flag.
		new ProjectMgrDB().restoreProject(ctx, second.getObjectID(), new Timestamp(0));
		Project restored = new Project();
		projectDB.load(ctx, second.getObjectID(), restored);
		assertFalse(restored.isDeleted());
	}

	@Test
	void projectsAndTemplatesAreListedPagedAndCounted() throws Exception
	{
		newProject(ctx, "Alpha", false);
		newProject(ctx, "Beta", false);
		// Two projects and one template. Lists and counts of projects leave the template out.
		newProject(ctx, "Gamma template", true);

		List<Project> projects = new ArrayList<>();
		assertTrue(new ProjectMgrDB().loadList(ctx, projects, null));
		assertEquals(2, projects.size());
		assertEquals(2, ProjectMgrDB.getTotal(ctx, null, false));

		// The pair carries the total, 2, on the left and the loaded page on the right, whose first
		// entry is Alpha.
		Pair<Integer, Vector<ProjectView>> page = ProjectMgrDB.loadListViewByPage(ctx, null, 1, 1, false, 1);
		assertEquals(2, page.getLeft().intValue());
		assertEquals("Alpha", page.getRight().get(0).getProject().getName());

		// Templates are listed by their own manager, and only the one template appears.
		Pair<Integer, Vector<ProjectView>> templates = new TemplateMgrDB().loadTemplateListViewByPage(ctx, null, 1, 10, 1);
		assertEquals(1, templates.getRight().size());
	}

	@Test
	void projectFromTemplateCopiesMembers() throws Exception
	{
		Project template = newProject(ctx, "Template", true);
		ProjectUserMember member = new ProjectUserMember();
		member.setUserMemberID("00001_0000000002");
		template.addUserMember(member);
		new ProjectDB().update(ctx, template);
		// A planned status is stored on the template before the copy, so the plan check below can
		// see it taken over.
		ProjectStatusesList planned = new ProjectStatusesList();
		planned.setProjectID(template.getObjectID());
		planned.setStatusID(ProjectStatusesDB.StandardStatusesID.ACTIVE);
		new ProjectStatusesListDB().saveProjectStatusesList(ctx, planned);

		CopyProject copy = new CopyProject();
		copy.setFromProjectID(template.getObjectID());
		copy.setNewProjectId(ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()));
		copy.setProjectName("From template");
		copy.setManagerId(ADMIN);
		copy.setCopyMembers(true);
		// Copying tasks asks the licence (native library, not present in tests).
		copy.setCopyTasks(false);
		Project project = new Project();
		// Tasks are left out of the copy, so createProjectFromTemplate completes without reaching
		// the licence.
		new TemplateDB().createProjectFromTemplate(ctx, new Operator(ADMIN), copy, project, null);

		Project created = new Project();
		assertTrue(new ProjectDB().findByName(ctx, "From template", created));
		assertFalse(created.isTemplate());
		Vector<ProjectUserMember> members = new Vector<>();
		new ProjectUserMemberMgrDB().getProjectUserMemberInPersonListByProject(ctx, created.getObjectID(), members);
		assertEquals(1, members.size());
		Vector<String> ids = new Vector<>(List.of(template.getObjectID(), created.getObjectID()));
		// The plan is loaded for both IDs at once. The template keeps its one entry, and the new
		// project's first planned status is ACTIVE.
		Map<String, List<ProjectStatusPlanningItem>> plan = new ProjectStatusesListDB().getProjectStatusPlanningItems(ctx, ids, false);
		assertEquals(1, plan.get(template.getObjectID()).size());
		assertEquals(ProjectStatusesDB.StandardStatusesID.ACTIVE, plan.get(created.getObjectID()).get(0).getStatus().getObjectID());
	}

	@Test
	void projectFromTemplateWithSecurityCopiesFolderPermissions() throws Exception
	{
		Project template = newProject(ctx, "Secured template", true);
		Folder folder = new Folder();
		folder.setName("Artwork");
		// The folder is added to the template's in-memory list and stored by the update, which
		// gives it the ID loaded below.
		template.getFolderList().add(folder);
		ProjectUserMember member = new ProjectUserMember();
		member.setUserMemberID("00001_0000000002");
		template.addUserMember(member);
		new ProjectDB().update(ctx, template);
		Vector<Folder> folders = new Vector<>();
		new ProjectDB().loadFolders(ctx, template.getObjectID(), folders, null);
		Vector<ProjectUserMember> members = new Vector<>();
		new ProjectUserMemberMgrDB().getProjectUserMemberInPersonListByProject(ctx, template.getObjectID(), members);
		// The folder permission ties the template's folder, its member row and the user together.
		// Only view and change approval are set.
		FolderUserPermission folderPerm = new FolderUserPermission();
		folderPerm.setProjectID(template.getObjectID());
		folderPerm.setFolderID(folders.get(0).getObjectID());
		folderPerm.setMemberID(members.get(0).getObjectID());
		folderPerm.setUserID("00001_0000000002");
		Permission rights = new Permission();
		rights.setView(true);
		rights.setChangeApproval(true);
		folderPerm.setPerm(rights);
		new FolderUserPermissionDB().insert(ctx, ctx.getIdGenerator().getNextFolderUserPermissionID(ctx.getSiteID()), folderPerm);

		CopyProject copy = new CopyProject();
		copy.setFromProjectID(template.getObjectID());
		copy.setNewProjectId(ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()));
		copy.setProjectName("Secured copy");
		copy.setManagerId(ADMIN);
		copy.setCopyFolders(true);
		copy.setCopyMembers(true);
		copy.setCopySecurity(true);
		copy.setCopyTasks(false);
		// Folders, members and security are all copied, since a folder permission needs both the
		// copied folder and the copied member.
		new TemplateDB().createProjectFromTemplate(ctx, new Operator(ADMIN), copy, new Project(), null);

		folders.clear();
		new ProjectDB().loadFolders(ctx, copy.getNewProjectId(), folders, null);
		members.clear();
		new ProjectUserMemberMgrDB().getProjectUserMemberInPersonListByProject(ctx, copy.getNewProjectId(), members);
		// Looked up by the new member ID and the new folder ID, so the permission found belongs to
		// the copy.
		Permission copied = new FolderUserPermissionDB()
				.loadFolderMemberPermission(ctx, members.get(0).getObjectID(), folders.get(0).getObjectID(), true).getPerm();
		assertTrue(copied.isView());
		assertTrue(copied.isChangeApproval());
		// Delete was never set on the template's permission and is still off in the copy.
		assertFalse(copied.isDelete());
	}

	@Test
	void memberPermissionsAreFoundAndCombined() throws Exception
	{
		Project project = newProject(ctx, "Secured", false);
		ProjectUserMember member = new ProjectUserMember();
		member.setUserMemberID("00001_0000000002");
		project.addUserMember(member);
		new ProjectDB().update(ctx, project);
		Vector<ProjectUserMember> members = new Vector<>();
		new ProjectUserMemberMgrDB().getProjectUserMemberInPersonListByProject(ctx, project.getObjectID(), members);

		ProjectUserPermission permission = new ProjectUserPermission();
		permission.setProjectID(project.getObjectID());
		permission.setUserID("00001_0000000002");
		// The permission refers to the member row by the ID loaded back after the update, as well
		// as to the user.
		permission.setMemberID(members.get(0).getObjectID());
		Permission rights = new Permission();
		rights.setView(true);
		rights.setDownload(true);
		permission.setPerm(rights);
		List<ProjectUserPermission> permissions = new ArrayList<>();
		permissions.add(permission);
		new ProjectUserPermissionDB().insertBatch(ctx, permissions);

		Vector<ProjectUserPermissionView> views = new Vector<>();
		assertTrue(new ProjectUserPermissionMgrDB().findProjectPermission(ctx, project.getObjectID(), views));
		assertEquals(1, views.size());
		assertTrue(views.get(0).getUserPerm().getPerm().isDownload());
		assertFalse(views.get(0).getUserPerm().getPerm().isDelete());
		// The effective permission of the user in the project includes the view right stored
		// above.
		Permission effective = new ProjectUserPermissionMgrDB().analyzeEffectiveUserPermission(ctx, project.getObjectID(), "00001_0000000002");
		assertTrue(effective.isView());
	}

	@Test
	void userIsAssignedToAProjectRole() throws Exception
	{
		Group role = new Group();
		role.setName("Prepress");
		role.setIsRole(true);
		String roleID = ctx.getIdGenerator().getNextGroupID(ctx.getSiteID());
		new GroupDB().insert(ctx, roleID, role);
		// Loaded back into the same object, so role holds the stored state when
		// userIsAssignedToRole reads it below.
		new GroupDB().load(ctx, roleID, role);
		Project project = newProject(ctx, "Roles", false);
		ProjectUserMember member = new ProjectUserMember();
		member.setUserMemberID("00001_0000000002");
		member.setRoleID(roleID);
		project.addUserMember(member);
		new ProjectDB().update(ctx, project);

		ProjectMgrDB mgr = new ProjectMgrDB();
		// Member IDs assigned to the role come back as the user ID prefixed with U.
		assertEquals(List.of("U00001_0000000002"), mgr.loadMemberIDsAssignedToProjectRole(ctx, project.getObjectID(), roleID));
		assertTrue(mgr.userIsAssignedToRole(ctx, project, "00001_0000000002", null, role));
		// ADMIN manages the project but has no member entry with this role, so the answer is
		// false.
		assertFalse(mgr.userIsAssignedToRole(ctx, project, ADMIN, null, role));
	}

	@Test
	void statusCatalogueAndPlan() throws Exception
	{
		ProjectStatusesDB statusesDB = new ProjectStatusesDB();
		Map<String, CustomProjectStatus> catalogue = statusesDB.getCustomProjectStatuses(ctx);
		// The standard ACTIVE status is already in the catalogue before the test adds anything.
		assertTrue(catalogue.get(ProjectStatusesDB.StandardStatusesID.ACTIVE).isIsActive());
		// Adds a custom status of the Active type by name. The returned status supplies the ID
		// used in the plan below.
		CustomProjectStatus review = statusesDB.addProjectStatusByName(ctx, "In review", CustomProjectStatus.ProjectStatusTypes.Active, 9);
		assertNotNull(review);

		Project project = newProject(ctx, "Planned", false);
		ProjectStatusesList planned = new ProjectStatusesList();
		planned.setProjectID(project.getObjectID());
		planned.setStatusID(review.getObjectID());
		new ProjectStatusesListDB().saveProjectStatusesList(ctx, planned);
		Vector<String> ids = new Vector<>();
		ids.add(project.getObjectID());
		Map<String, List<ProjectStatusPlanningItem>> plan = new ProjectStatusesListDB().getProjectStatusPlanningItems(ctx, ids, false);
		assertEquals(1, plan.get(project.getObjectID()).size());
		assertEquals("In review", plan.get(project.getObjectID()).get(0).getStatus().getStatusName());
	}

	@Test
	void usersAndGroupsAreInvitedWithRightsAndUninvited() throws Exception
	{
		String user = "00001_0000000002";
		// The same fixed ID is passed as the user member and as the group member.
		String group = "00001_0000000002";
		Project project = newProject(ctx, "Team", false);
		ProjectUserMember userMember = new ProjectUserMember();
		userMember.setUserMemberID(user);
		project.addUserMember(userMember);
		ProjectGroupMember groupMember = new ProjectGroupMember();
		groupMember.setGroupMemberID(group);
		project.addGroupMember(groupMember);
		new ProjectDB().update(ctx, project);

		Vector<ProjectGroupMember> groupMembers = new Vector<>();
		new ProjectGroupMemberMgrDB().getProjectGroupMembers(ctx, project.getObjectID(), groupMembers, null, null, false);
		assertEquals(1, groupMembers.size());
		ProjectGroupPermission permission = new ProjectGroupPermission();
		permission.setProjectID(project.getObjectID());
		permission.setGroupID(group);
		permission.setMemberID(groupMembers.get(0).getObjectID());
		Permission rights = new Permission();
		rights.setView(true);
		permission.setPerm(rights);
		List<ProjectGroupPermission> permissions = new ArrayList<>();
		permissions.add(permission);
		new ProjectGroupPermissionDB().insertBatch(ctx, permissions);
		// Looked up by project and group ID, the stored view right comes back.
		ProjectGroupPermissionView groupRights = new ProjectGroupPermissionMgrDB().findProjectGroupPermission(ctx, project.getObjectID(), group);
		assertNotNull(groupRights);
		assertTrue(groupRights.getGroupPerm().getPerm().isView());

		ProjectMgrDB mgr = new ProjectMgrDB();
		// Uninviting returns true when a member was removed and false on the repeat, when none is
		// left.
		assertTrue(mgr.uninviteUserFromProject(ctx, project.getObjectID(), user));
		assertFalse(mgr.uninviteUserFromProject(ctx, project.getObjectID(), user));
		assertTrue(mgr.uninviteGroupFromProject(ctx, project.getObjectID(), group));
		Vector<ProjectUserMember> userMembers = new Vector<>();
		new ProjectUserMemberMgrDB().getProjectUserMemberInPersonListByProject(ctx, project.getObjectID(), userMembers);
		assertTrue(userMembers.isEmpty());
		// This list shows deleted members too, marked as deleted.
		groupMembers.clear();
		new ProjectGroupMemberMgrDB().getProjectGroupMembers(ctx, project.getObjectID(), groupMembers, null, null, false);
		// The group member is still listed after uninviting, with its deleted flag set.
		assertEquals(1, groupMembers.size());
		assertTrue(groupMembers.get(0).isDeleted());
	}

	@Test
	void templateFromAProjectThatIsNoTemplateLeavesTheProjectAsItIs() throws Exception
	{
		Project plain = newProject(ctx, "Plain project", false);

		CopyProject copy = new CopyProject();
		copy.setFromProjectID(plain.getObjectID());
		copy.setNewProjectId(ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()));
		copy.setProjectName("Not made");
		copy.setManagerId(ADMIN);
		copy.setCopyTasks(false);
		// createTemplateFromTemplate is given a plain project as its source. Afterwards the source
		// must still load and still not be a template.
		new TemplateDB().createTemplateFromTemplate(ctx, new Operator(ADMIN), copy, new Project(), null);

		Project reloaded = new Project();
		assertTrue(new ProjectDB().load(ctx, plain.getObjectID(), reloaded));
		assertFalse(reloaded.isTemplate());
	}

	@Test
	void taskCopyIsRefusedWithoutTheLicence() throws Exception
	{
		Project template = newProject(ctx, "Template with tasks", true);
		WcTaskType taskType = ProjectTaskJobsTest.newTaskType(ctx, "Review");
		// The template holds one task, so a copy with tasks reaches the licence check.
		ProjectTaskJobsTest.newTask(ctx, template, taskType, "Review artwork");

		CopyProject copy = new CopyProject();
		copy.setFromProjectID(template.getObjectID());
		copy.setNewProjectId(ctx.getIdGenerator().getNextProjectID(ctx.getSiteID()));
		copy.setProjectName("Without licence");
		copy.setManagerId(ADMIN);
		copy.setCopyTasks(true);
		// The licence comes only from the native licence library, which is not here: the licence
		// check fails and no task is copied.
		assertThrows(LinkageError.class,
				() -> new TemplateDB().createProjectFromTemplate(ctx, new Operator(ADMIN), copy, new Project(), null));
		// The project itself was stored before the tasks were asked for.
		Project created = new Project();
		assertTrue(new ProjectDB().findByName(ctx, "Without licence", created));
		// The project row exists but has no task rows, since the copy stopped at the licence
		// check.
		assertTrue(new ProjectWcTaskDB().findTasksByProject(ctx, created.getObjectID()).isEmpty());
	}
}
