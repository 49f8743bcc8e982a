/*
 * Exercises UserDB and the role, group and visibility managers against the database that
 * TestContext provides. The shared insertUser helper builds a complete user and saves it.
 * UserToDoMgrDBTest reuses that helper. The tests cover name lookup and name conflicts, password
 * storage and comparison, role and rights queries, and the conditions that block marking a user
 * deleted or destroying one. Counts of admin, PM and SDK users are measured before and after a
 * change, so seeded rows do not affect the result.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.UserOwnsProjectsException;
import com.dorviza.webcenter.permission.RolePermission;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.testutil.TestContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * User accounts, passwords, roles and rights through UserDB and the role managers.
 */
class UserDBTest
{
  /**
   * Ids of rows the tests expect to be seeded. Ids come from separate counters per table (see
   * AppContextTest), so the same string can name the admin user and the main location, or the PM
   * role and the USERS group.
   */
  static final String ADMIN_ID = "00001_0000000001";
  static final String MAIN_LOCATION_ID = "00001_0000000001";
  static final String PM_ROLE_ID = "00001_0000000002";
  static final String USERS_GROUP_ID = "00001_0000000002";

  private AppContext ctx;
  private final UserDB userDB = new UserDB();

  @BeforeEach
  void setUp() throws Exception
  {
    // Each test takes a new context from TestContext.create.
    ctx = TestContext.create();
  }

  static User insertUser(AppContext ctx, String name) throws Exception
  {
    // Defaults to giving the user the project manager role.
    return insertUser(ctx, name, true);
  }

  /**
   * Inserts a user at the main location with a password, the USERS group, visibility of the
   * location and, when asked, the project manager role.
   */
  static User insertUser(AppContext ctx, String name, boolean projectManager) throws Exception
  {
    User user = new User();
    user.setName(name);
    user.setLastName("Doe");
    user.setFirstName("John");
    user.setEmail(name + "@example.com");
    user.setLocationID(MAIN_LOCATION_ID);
    user.setPassword("s3cret");
    if (projectManager)
    {
      UserRole role = new UserRole();
      role.setRoleDefinitionID(PM_ROLE_ID);
      user.getRoleList().add(role);
    }
    UserInGroup membership = new UserInGroup();
    membership.setGroupID(USERS_GROUP_ID);
    user.getGroupList().add(membership);
    MgrCompanyVis vis = new MgrCompanyVis();
    vis.setLocationID(MAIN_LOCATION_ID);
    user.getVisCompsList().add(vis);
    // The id is drawn before the insert because the membership and visibility child rows must
    // carry the user's id before UserDB.insert stores them together.
    String id = ctx.getIdGenerator().getNextUserID(ctx.getSiteID());
    for (UserInGroup m : user.getGroupList())
      m.setUserID(id);
    for (MgrCompanyVis v : user.getVisCompsList())
      v.setUserID(id);
    // The tests read user.getObjectID() right after this call, so they rely on insert setting the
    // id on the passed object.
    new UserDB().insert(ctx, id, user);
    return user;
  }

  @Test
  void savedUserIsFoundWithItsRolesGroupsAndVisibility() throws Exception
  {
    User user = insertUser(ctx, "jdoe");

    User loaded = new User();
    // Searching for "JDOE" finds the user saved as "jdoe", so name lookup ignores case.
    assertTrue(userDB.findUserByUserName(ctx, "JDOE", loaded));
    assertEquals(user.getObjectID(), loaded.getObjectID());
    // load fills the same object again, this time including its role list, which isProjectManager
    // and hasAdminRole read.
    assertTrue(userDB.load(ctx, user.getObjectID(), loaded));
    assertTrue(loaded.isProjectManager());
    assertFalse(loaded.hasAdminRole());
    assertTrue(new GroupDB().isUserGroupMember(ctx, USERS_GROUP_ID, user.getObjectID()));
    Vector<MgrCompanyVis> vis = new Vector<MgrCompanyVis>();
    assertTrue(new MgrCompanyVisDB().loadByUserID(ctx, user.getObjectID(), vis, null));
    assertEquals(MAIN_LOCATION_ID, vis.get(0).getLocationID());
    // The result is a map keyed by user id; a user with one visibility row for the main location
    // counts as limited.
    assertTrue(new MgrCompanyVisDB().hasUserLimitedVisibility(ctx, Arrays.asList(user.getObjectID())).get(user.getObjectID()));

    // "Main company" is the company of the seeded main location, so the lookup succeeds; any other
    // company name gives false.
    assertTrue(userDB.findUserByCompanyNameAndUserName(ctx, "Main company", "jdoe", new User()));
    assertFalse(userDB.findUserByCompanyNameAndUserName(ctx, "Other", "jdoe", new User()));
    UserView view = userDB.loadUserView(ctx, user.getObjectID());
    assertEquals("Main company", view.getLocationView().getCompany().getName());
    // Offset 0 and up to 100 rows; the name is compared ignoring case.
    List<User> page = userDB.loadUsersWithPaging(ctx, null, 0, 100, true, null);
    assertTrue(page.stream().anyMatch(u -> u.getName().equalsIgnoreCase("jdoe")));
  }

  @Test
  void reservedAndTakenNamesAreRefused() throws Exception
  {
    insertUser(ctx, "jdoe");
    User admin = new User();
    admin.setName("Admin");
    admin.setLastName("Second");
    // "Admin" is refused even with an unused id, and the refusal comes as WebCenterRemoteException
    // rather than NameConflictException.
    assertThrows(WebCenterRemoteException.class, () -> userDB.insert(ctx, "00001_0000009999", admin));
    // "JDoe" clashes with the existing "jdoe", so name uniqueness also ignores case.
    assertThrows(NameConflictException.class, () -> insertUser(ctx, "JDoe"));
    // The built-in admin account cannot be marked deleted.
    assertThrows(Exception.class, () -> userDB.markAsDeleted(ctx, ADMIN_ID));
    assertFalse(new User().isBuiltIn());
    assertTrue(User.isSysUserID(ADMIN_ID));
  }

  @Test
  void roleOfTheUsersGroupIsNotRemoved() throws Exception
  {
    GroupRole usersRole = new GroupRole();
    usersRole.setGroupID(USERS_GROUP_ID);
    usersRole.setRoleDefinitionID(PM_ROLE_ID);
    String id = ctx.getIdGenerator().getNextGroupRoleID(ctx.getSiteID());
    new GroupRoleDB().insert(ctx, id, usersRole);
    // A role held by the USERS group refuses deletion, and the assignment is still found
    // afterwards.
    assertThrows(Exception.class, () -> new GroupRoleDB().markAsDeleted(ctx, id));
    assertNotNull(new GroupRoleDB().findGroupInRole(ctx, USERS_GROUP_ID, PM_ROLE_ID, true));
  }

  @Test
  void passwordIsStoredSaltedAndHashed() throws Exception
  {
    User user = insertUser(ctx, "jdoe");
    // Reads the raw columns to show that the stored Pwrd differs from the plain text and that
    // User_key is filled.
    try (Statement s = ctx.getConnection().createStatement();
        ResultSet rs = s.executeQuery("SELECT Pwrd, User_key FROM Users WHERE ID = '" + user.getObjectID() + "'"))
    {
      assertTrue(rs.next());
      assertNotEquals("s3cret", rs.getString(1));
      assertNotNull(rs.getString(2));
    }
    assertTrue(userDB.isSamePassword(ctx, user.getObjectID(), "s3cret"));
    // The comparison is case-sensitive, and an unknown user id gives false rather than an
    // exception.
    assertFalse(userDB.isSamePassword(ctx, user.getObjectID(), "S3cret"));
    assertFalse(userDB.isSamePassword(ctx, "00001_0000009999", "s3cret"));
  }

  @Test
  void rolesAndRightsFollowRolesGroupsAndFlags() throws Exception
  {
    // Taken first so the later check counts only the user this test adds.
    int adminPMBefore = UserDB.countNrAdminPMUsers(ctx);
    User user = insertUser(ctx, "jdoe");
    String id = user.getObjectID();
    assertTrue(userDB.isAdmin(ctx, ADMIN_ID));
    assertFalse(userDB.isAdmin(ctx, id));
    assertTrue(userDB.isProjectManager(ctx, id, null));
    // The admin may create task types; a plain project manager may not.
    assertTrue(userDB.isTaskTypeCreator(ctx, ADMIN_ID));
    assertFalse(userDB.isTaskTypeCreator(ctx, id));

    // One call returns the permissions of several users, keyed by user id.
    Map<String, RolePermission> perms = userDB.loadUserPermissions(ctx, Arrays.asList(ADMIN_ID, id));
    assertTrue(perms.get(ADMIN_ID).isAdmin());
    assertFalse(perms.get(id).isAdmin());
    assertTrue(perms.get(id).isProjectManager());

    RoleDefinition pm = new RoleDefinition();
    assertTrue(new RoleDefinitionDB().findRoleByName(ctx, "Project Manager", null, pm));
    assertEquals(PM_ROLE_ID, pm.getObjectID());
    assertNotNull(new UserRoleDB().findUserInRole(ctx, id, PM_ROLE_ID, true));
    assertNotNull(new GroupRoleDB().findGroupInRole(ctx, Group.ADMINS_ID, User.ADMIN_ROLE_ID, true));

    RoleToRoleAssignRight right = new RoleToRoleAssignRight();
    right.setAssignerRoleId(PM_ROLE_ID);
    right.setAssigneeRoleId("00001_0000000003");
    // The right is inserted with a fixed id. Exactly one right is then found for the PM role, so
    // the seed holds none for it.
    new RoleToRoleAssignRightDB().insert(ctx, "00001_0000009001", right);
    assertEquals(1, new RoleToRoleAssignRightDB().getAssignRightsFor(ctx, PM_ROLE_ID, null).size());

    assertEquals(adminPMBefore + 1, UserDB.countNrAdminPMUsers(ctx));
    // This user has no PM role, so it does not change the admin/PM count. The SDK count is taken
    // only after the insert.
    String sdkID = insertUser(ctx, "sdk", false).getObjectID();
    int sdkBefore = UserDB.countNrSDKUsers(ctx);
    User sdk = new User();
    userDB.load(ctx, sdkID, sdk);
    // Setting max sessions to 2 on an existing user is what adds it to the SDK count, raising it
    // by one.
    sdk.setMaxSessions(2);
    userDB.update(ctx, sdk);
    assertEquals(sdkBefore + 1, UserDB.countNrSDKUsers(ctx));
  }

  @Test
  void userIsMarkedDeletedOnlyWithoutProjects() throws Exception
  {
    User user = insertUser(ctx, "jdoe");
    try (Statement s = ctx.getConnection().createStatement())
    {
      // A project managed by the user blocks deletion with UserOwnsProjectsException.
      s.executeUpdate("INSERT INTO Projects (ID, ProjectName, Manager_Id, Group_PM) VALUES ('00001_0000009005', 'Packaging', '"
          + user.getObjectID() + "', 0)");
    }
    assertThrows(UserOwnsProjectsException.class, () -> userDB.markAsDeleted(ctx, user.getObjectID()));

    try (Statement s = ctx.getConnection().createStatement())
    {
      // Handing the project to the admin removes that block. A membership row then blocks deletion
      // with SQLForeignKeyException instead.
      s.executeUpdate("UPDATE Projects SET Manager_Id = '" + ADMIN_ID + "' WHERE ID = '00001_0000009005'");
      s.executeUpdate("INSERT INTO Project_User_Members (ID, Project_Id, User_ID) VALUES ('00001_0000009006', '00001_0000009005', '"
          + user.getObjectID() + "')");
    }
    assertThrows(SQLForeignKeyException.class, () -> userDB.markAsDeleted(ctx, user.getObjectID()));
    try (Statement s = ctx.getConnection().createStatement())
    {
      s.executeUpdate("DELETE FROM Project_User_Members WHERE ID = '00001_0000009006'");
    }
    // With neither a managed project nor a membership left, the user can be marked deleted.
    userDB.markAsDeleted(ctx, user.getObjectID());
    User loaded = new User();
    // load still finds the user and reports it deleted, so marking is a flag, not a row removal.
    userDB.load(ctx, user.getObjectID(), loaded);
    assertTrue(loaded.isDeleted());
  }

  @Test
  void userIsDestroyedOnlyWhenNoHistoryNamesIt() throws Exception
  {
    String id = insertUser(ctx, "jdoe").getObjectID();
    try (Statement s = ctx.getConnection().createStatement())
    {
      // A history row naming the user as operator makes destroy keep the user, without throwing.
      s.executeUpdate("INSERT INTO Project_History (ID, Operator_id) VALUES ('00001_0000009006', '" + id + "')");
    }
    userDB.destroy(ctx, id);
    assertTrue(userDB.load(ctx, id, new User()));

    try (Statement s = ctx.getConnection().createStatement())
    {
      s.executeUpdate("DELETE FROM Project_History WHERE ID = '00001_0000009006'");
    }
    // Once the history row is gone, destroy removes the user and load returns false.
    userDB.destroy(ctx, id);
    assertFalse(userDB.load(ctx, id, new User()));
    // The built-in admin cannot be destroyed.
    assertThrows(Exception.class, () -> userDB.destroy(ctx, ADMIN_ID));
  }
}
