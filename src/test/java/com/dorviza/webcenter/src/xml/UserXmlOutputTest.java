/*
 * Each test works on a fresh context and database. It loads objects through their DB classes,
 * hands them to the matching Xml writer and checks fragments of the output rather than whole
 * documents.
 */
package com.dorviza.webcenter.src.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.testutil.TestContext;

import java.io.StringWriter;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The XML output of users, groups, user views, profile defaults and user dependencies, for
 * objects loaded from the database.
 */
class UserXmlOutputTest
{
  private static final String ADMIN_ID = "00001_0000000001";

  private AppContext ctx;

  @BeforeEach
  void setUp() throws Exception
  {
    // A new context per test means a new database, so the project inserted below is not seen by
    // the other tests.
    ctx = TestContext.create();
  }

  @Test
  void loadedUserGroupAndViewAreWritten() throws Exception
  {
    UserDB userDB = new UserDB();
    User admin = new User();
    userDB.load(ctx, ADMIN_ID, admin);
    Vector<UserInGroup> groups = new Vector<UserInGroup>();
    userDB.loadGroupList(ctx, ADMIN_ID, groups);
    // Group memberships are loaded by their own call and added to the user's list before writing,
    // which is what lets ADMINS appear in the user XML.
    admin.getGroupList().addAll(groups);
    String userXml = new UserXml().getInXml(admin);
    // Either form passes: the id may directly follow the tag name or sit among other attributes.
    assertTrue(userXml.startsWith("<user id=\"" + ADMIN_ID + "\">") || userXml.contains("id=\"" + ADMIN_ID + "\""));
    assertTrue(userXml.contains("<role_id>00001_0000000001</role_id>"));
    assertTrue(userXml.contains("ADMINS"));

    Group admins = new Group();
    new GroupDB().load(ctx, Group.ADMINS_ID, admins);
    assertTrue(new GroupXml().getInXml(admins).contains("ADMINS"));

    StringWriter out = new StringWriter();
    new UserViewXml().getInXml(userDB.loadUserView(ctx, ADMIN_ID), out);
    assertTrue(out.toString().contains("<location_view"));
    assertTrue(out.toString().contains("Main company"));
  }

  @Test
  void profileDefaultsAndDependenciesAreWritten() throws Exception
  {
    ProfileDefault defaults = new ProfileDefault();
    new ProfileDefaultDB().load(ctx, defaults);
    assertTrue(new ProfileDefaultXml().getInXml(defaults).contains("<profile_defaults"));
    Properties mail = new Properties();
    mail.setProperty(EmailConfig.HOST, "localhost");
    assertTrue(new EmailSetupXml().getInXml(new EmailConfig(mail)).contains("localhost"));

    // Empty task and approval lists are passed with false and 10, and only non-empty output is
    // checked.
    String xml = new DeleteInUseUserXml().getTaskAndApprovalDependenciesInXml(new Vector<UserToDoView>(), new Vector<ProjectWcTaskView>(),
        false, 10);
    assertTrue(xml.length() > 0);
  }
  @Test
  void projectsOfAUserInUseAreWritten() throws Exception
  {
    try (Statement s = ctx.getConnection().createStatement())
    {
      // Inserted with plain SQL so that loadProjectsByPM has a project managed by the admin to
      // find.
      s.executeUpdate("INSERT INTO Projects (ID, ProjectName, Manager_Id, Group_PM) VALUES ('00001_0000009005', 'Packaging', '"
          + ADMIN_ID + "', 0)");
    }
    Vector<Project> owned = new Vector<Project>();
    new ProjectMgrDB().loadProjectsByPM(ctx, ADMIN_ID, false, owned);
    String xml = new DeleteInUseUserXml().getAllDependenciesInXml(null, owned, null, null, null, false, null, null, true);
    // Takes the text between the opening and closing owns_projects_list tags. If either tag is
    // missing, indexOf gives -1 and substring throws, so a missing list fails the test too.
    String ownsList = xml.substring(xml.indexOf("<owns_projects_list>"), xml.indexOf("</owns_projects_list>"));
    assertTrue(ownsList.contains("Packaging") && ownsList.contains("00001_0000009005"), xml);
    assertTrue(xml.contains("<user_logged_in>"), xml);
  }
}
