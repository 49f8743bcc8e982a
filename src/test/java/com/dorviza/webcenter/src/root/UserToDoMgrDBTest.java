/*
 * Covers the to-do queries for one approval. setUp inserts a document, its version, an active
 * project status, a project and an approval-info row, then a UserToDo for the admin that links the
 * project and the version. The tests read that to-do as a joined list with a count, find it as
 * overdue, and resolve a delegation back to the admin.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The to-do lists of a user: a document version of an active project waiting for the user's
 * approval, overdue since yesterday.
 */
class UserToDoMgrDBTest
{
  /**
   * Same value as UserDBTest.ADMIN_ID.
   */
  private static final String ADMIN_ID = "00001_0000000001";

  private AppContext ctx;

  @BeforeEach
  void setUp() throws Exception
  {
    ctx = TestContext.create();
    try (Statement s = ctx.getConnection().createStatement())
    {
      s.executeUpdate("INSERT INTO Documents (ID, DocName) VALUES ('00001_0000009101', 'Label.pdf')");
      s.executeUpdate("INSERT INTO Doc_Version (ID, Doc_Id, Version_counter) VALUES ('00001_0000009102', '00001_0000009101', 1)");
      s.executeUpdate("INSERT INTO Project_Statuses (ID, IsActiveFlag) VALUES ('00001_0000009103', 1)");
      s.executeUpdate("INSERT INTO Projects (ID, ProjectName, Status_id) VALUES ('00001_0000009104', 'Packaging', '00001_0000009103')");
      // DATEADD with -1 puts the due date one day before now, so a cutoff of the current time
      // already counts it as passed.
      s.executeUpdate("INSERT INTO docVersion_approval_info (ID, Project_ID, DocVer_ID, Approval_Due_Date) VALUES "
          + "('00001_0000009105', '00001_0000009104', '00001_0000009102', DATEADD('DAY', -1, CURRENT_TIMESTAMP))");
    }
    UserToDo todo = new UserToDo();
    todo.setUserID(ADMIN_ID);
    todo.setProjectID("00001_0000009104");
    todo.setDocVersionID("00001_0000009102");
    todo.setStageApproverID("00001_0000009106");
    // The to-do gets a fixed id, which the overdue query is expected to return.
    new UserToDoDB().insert(ctx, "00001_0000009107", todo);
  }

  @Test
  void pendingApprovalIsListedCountedAndFoundOverdue() throws Exception
  {
    List<UserToDoView> list = new ArrayList<UserToDoView>();
    // The call fills the given list and returns true. Document and project names come from joining
    // the to-do's version and project ids.
    assertTrue(UserToDoMgrDB.loadUserToDoListExt(ctx, ADMIN_ID, list, (short) 1, (short) 2, true, false, false, null, null));
    assertEquals(1, list.size());
    assertEquals("Label.pdf", list.get(0).getDocName());
    assertEquals("Packaging", list.get(0).getProjectName());
    // The count call with the same filter values agrees with the one listed row.
    assertEquals(1, UserToDoMgrDB.loadUserToDoListCount(ctx, ADMIN_ID, (short) 2, true));

    List<UserToDo> overdue = new ArrayList<UserToDo>();
    // The current time is the cutoff and at most 10 rows are asked for; the single overdue
    // approval is the to-do inserted in setUp.
    assertTrue(new UserToDoMgrDB().loadOngoingApprovalsByPassedDueDate(ctx, overdue, new Timestamp(System.currentTimeMillis()), null, 10,
        null));
    assertEquals("00001_0000009107", overdue.get(0).getObjectID());
  }

  @Test
  void delegateCarriesOutTheRolesOfTheDelegator() throws Exception
  {
    // The delegate is a plain user without the PM role.
    String delegateID = UserDBTest.insertUser(ctx, "delegate", false).getObjectID();
    try (Statement s = ctx.getConnection().createStatement())
    {
      s.executeUpdate("INSERT INTO Project_User_Members (ID, Project_Id, User_ID, Role_ID) VALUES "
          + "('00001_0000009108', '00001_0000009104', '" + ADMIN_ID + "', '00001_0000009109')");
      // USER_ID is the one delegating and DELEGATE_ID the one acting. Looking up the delegate
      // should therefore return the admin, whose work it can carry out.
      s.executeUpdate("INSERT INTO Delegations (ID, USER_ID, DELEGATE_ID) VALUES ('00001_0000009110', '" + ADMIN_ID + "', '" + delegateID + "')");
    }
    Vector<User> delegators = new Vector<User>();
    assertTrue(new UserToDoMgrDB().loadUsersThatUserCanExecuteWorkIndirectly(ctx, delegateID, delegators));
    assertEquals(ADMIN_ID, delegators.get(0).getObjectID());
  }
}
