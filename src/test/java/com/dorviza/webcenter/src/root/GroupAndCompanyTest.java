/*
 * Exercises group membership, company and location maintenance through their DB classes, using a
 * fresh TestContext created before each test. Users come from UserDBTest.insertUser and groups
 * from insertGroup. Dependent rows such as projects, dashboards and saved-search visibility are
 * added with raw SQL, and results are read back through the DB classes or direct queries. The
 * company test runs in a fixed order: insert, list, merge, check the moved rows, delete the merge
 * target, and finally try to delete a company while a user exists.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Group memberships, companies and locations, and manager visibility of groups.
 */
class GroupAndCompanyTest
{
  private AppContext ctx;

  @BeforeEach
  void setUp() throws Exception
  {
    ctx = TestContext.create();
  }

  /**
   * Inserts a group with MANAGERS_LIST visibility under a newly generated group ID. Callers use
   * getObjectID on the returned group.
   */
  private Group insertGroup(String name) throws Exception
  {
    Group group = new Group();
    group.setName(name);
    group.setVisType(Group.MANAGERS_LIST);
    new GroupDB().insert(ctx, ctx.getIdGenerator().getNextGroupID(ctx.getSiteID()), group);
    return group;
  }

  @Test
  void membersAreAddedAndMadeManagers() throws Exception
  {
    String userID = UserDBTest.insertUser(ctx, "jdoe").getObjectID();
    Group group = insertGroup("Printers");
    UserInGroupMgrDB mgrDB = new UserInGroupMgrDB();

    // Adding one user to one group reports true, and the membership is then visible through
    // GroupMgrDB.
    assertTrue(mgrDB.addUsersToGroups(ctx, Arrays.asList(userID), Arrays.asList(group.getObjectID())));
    assertTrue(new GroupMgrDB().isUserMemberOfGroup(ctx, userID, group.getObjectID()));

    // The user must already be a member, because the manager flag is read back from the group's
    // user list, where the only member is at index 0.
    mgrDB.setUserMembersAsGroupManagers(ctx, group.getObjectID(), new Vector<String>(Arrays.asList(userID)), true);
    Vector<UserInGroup> members = new Vector<UserInGroup>();
    new GroupDB().loadUserList(ctx, group.getObjectID(), members, null, false);
    assertTrue(members.get(0).getIsGroupManager());
  }

  @Test
  void memberWithoutDependenciesIsRemoved() throws Exception
  {
    String userID = UserDBTest.insertUser(ctx, "jdoe").getObjectID();
    Group group = insertGroup("Printers");
    UserInGroupMgrDB mgrDB = new UserInGroupMgrDB();
    mgrDB.addUsersToGroups(ctx, Arrays.asList(userID), Arrays.asList(group.getObjectID()));

    // With nothing depending on the membership, the returned Properties is empty and the
    // membership is gone.
    Properties dependencies = mgrDB.removeUserFromGroup(ctx, userID, group.getObjectID());
    assertTrue(dependencies.isEmpty());
    assertFalse(new GroupDB().isUserGroupMember(ctx, group.getObjectID(), userID));

    // the last project manager of a group that manages a project stays
    mgrDB.addUsersToGroups(ctx, Arrays.asList(userID), Arrays.asList(group.getObjectID()));
    try (Statement s = ctx.getConnection().createStatement())
    {
      // Makes the group the project's manager with Group_PM set to 1. The user is now the last
      // project manager of a group that manages a project.
      s.executeUpdate("INSERT INTO Projects (ID, ProjectName, Manager_Id, Group_PM) VALUES ('00001_0000009006', 'Packaging', '"
          + group.getObjectID() + "', 1)");
    }
    // This removal is refused. The result carries the PROJECTS_MANAGED_BY_GROUP key, and the user
    // is still a member.
    dependencies = mgrDB.removeUserFromGroup(ctx, userID, group.getObjectID());
    assertTrue(dependencies.containsKey(UserInGroupMgrDB.PROJECTS_MANAGED_BY_GROUP));
    assertTrue(new GroupDB().isUserGroupMember(ctx, group.getObjectID(), userID));
  }

  @Test
  void joiningTheAdminGroupIsRefusedWithoutLicence() throws Exception
  {
    String userID = UserDBTest.insertUser(ctx, "jdoe", false).getObjectID();
    UserInGroup membership = new UserInGroup();
    membership.setUserID(userID);
    membership.setGroupID(Group.ADMINS_ID);
    // Without the licence library the licence manager cannot start: the join fails with it.
    assertThrows(Throwable.class, () -> new UserInGroupDB().insert(ctx, "00001_0000009002", membership));
    assertFalse(new GroupDB().isUserGroupMember(ctx, Group.ADMINS_ID, userID));

    // leaving it is refused the same way
    try (Statement s = ctx.getConnection().createStatement())
    {
      // The membership row is written with raw SQL because the insert above is expected to fail.
      // The same ID can be reused because the membership check after that insert found no row.
      s.executeUpdate("INSERT INTO Users_In_Group (ID, User_Id, Group_Id) VALUES ('00001_0000009002', '" + userID + "', '"
          + Group.ADMINS_ID + "')");
    }
    // Deleting this membership is expected to fail with LinkageError, which leaves the user in the
    // admin group.
    assertThrows(LinkageError.class, () -> new UserInGroupDB().markAsDeleted(ctx, "00001_0000009002"));
    assertTrue(new GroupDB().isUserGroupMember(ctx, Group.ADMINS_ID, userID));
  }

  @Test
  void companiesAreInsertedListedMergedAndDeleted() throws Exception
  {
    CompanyDB companyDB = new CompanyDB();
    Company source = new Company();
    source.setName("Source");
    source.setLegalName("Source Ltd");
    companyDB.insert(ctx, ctx.getIdGenerator().getNextCompanyID(ctx.getSiteID()), source);
    Company target = new Company();
    target.setName("Target");
    target.setLegalName("Target Ltd");
    companyDB.insert(ctx, ctx.getIdGenerator().getNextCompanyID(ctx.getSiteID()), target);

    List<Company> companies = new ArrayList<Company>();
    new CompanyMgrDB().getCompanyListWithLocationsByLegalName(ctx, companies);
    Company listed = companies.stream().filter(c -> c.getName().equals("Source")).findFirst().get();
    // The expected count of one shows each inserted company gets a single location, which
    // loadLocations below returns at index 0.
    assertEquals(1, listed.getLocationList().size());

    Vector<Location> locations = new Vector<Location>();
    companyDB.loadLocations(ctx, source.getObjectID(), locations, null, false);
    String sourceLocation = locations.get(0).getObjectID();
    // A project, a dashboard and a saved-search visibility row all point at source, so the merge
    // has one row of each kind to move.
    try (Statement s = ctx.getConnection().createStatement())
    {
      s.executeUpdate("INSERT INTO Projects (ID, ProjectName, Customer_Id) VALUES ('00001_0000009006', 'Carton', '" + source.getObjectID() + "')");
      s.executeUpdate("INSERT INTO Dashboards (ID, Company_ID) VALUES ('00001_0000009007', '" + source.getObjectID() + "')");
      s.executeUpdate("INSERT INTO Saved_Search_Visibility (ID, Company_ID) VALUES ('00001_0000009008', '" + source.getObjectID() + "')");
    }
    // After the merge, all three rows point at target, and the dashboard and visibility rows are
    // not deleted. The source location now belongs to target, and source itself is marked deleted.
    companyDB.mergeCompanies(ctx, source.getObjectID(), target.getObjectID());
    try (Statement s = ctx.getConnection().createStatement();
        ResultSet rs = s.executeQuery("SELECT p.Customer_Id, d.Company_ID, d.Deleted, v.Company_ID, v.Deleted FROM Projects p, Dashboards d, "
            + "Saved_Search_Visibility v WHERE p.ID = '00001_0000009006' AND d.ID = '00001_0000009007' AND v.ID = '00001_0000009008'"))
    {
      assertTrue(rs.next());
      assertEquals(Arrays.asList(target.getObjectID(), target.getObjectID(), false, target.getObjectID(), false),
          Arrays.asList(rs.getString(1), rs.getString(2), rs.getBoolean(3), rs.getString(4), rs.getBoolean(5)));
    }
    Location moved = new Location();
    new LocationDB().load(ctx, sourceLocation, moved);
    assertEquals(target.getObjectID(), moved.getCompanyId());
    Company deleted = new Company();
    companyDB.load(ctx, source.getObjectID(), deleted);
    assertTrue(deleted.isDeleted());

    try (Statement s = ctx.getConnection().createStatement())
    {
      // This project points at target and at the location that was moved over from source.
      s.executeUpdate("INSERT INTO Projects (ID, ProjectName, Customer_Id, Location_Id) VALUES ('00001_0000009005', 'Packaging', '"
          + target.getObjectID() + "', '" + sourceLocation + "')");
    }
    // Deleting target also marks its moved location deleted and clears both the customer and the
    // location on the project that pointed at them, as the nulls below show.
    companyDB.markAsDeleted(ctx, target.getObjectID());
    new LocationDB().load(ctx, sourceLocation, moved);
    assertTrue(moved.isDeleted());
    try (Statement s = ctx.getConnection().createStatement();
        ResultSet rs = s.executeQuery("SELECT Customer_Id, Location_Id FROM Projects WHERE ID = '00001_0000009005'"))
    {
      assertTrue(rs.next());
      assertEquals(null, rs.getString(1));
      assertEquals(null, rs.getString(2));
    }
    UserDBTest.insertUser(ctx, "jdoe");
    // With a user inserted, deleting the company with this fixed ID is expected to fail with
    // SQLForeignKeyException.
    assertThrows(SQLForeignKeyException.class, () -> companyDB.markAsDeleted(ctx, "00001_0000000001"));
  }

  @Test
  void mergingLocationsMovesTheirUsers() throws Exception
  {
    User user = UserDBTest.insertUser(ctx, "jdoe");
    Location location = new Location();
    location.setName("Second");
    // The new location belongs to the same fixed company ID.
    location.setCompanyId("00001_0000000001");
    String locationID = ctx.getIdGenerator().getNextLocationID(ctx.getSiteID());
    new LocationDB().insert(ctx, locationID, location);

    try (Statement s = ctx.getConnection().createStatement())
    {
      // The project starts at the main location so the merge below has a project to move.
      s.executeUpdate("INSERT INTO Projects (ID, ProjectName, Location_Id) VALUES ('00001_0000009004', 'Packaging', '"
          + UserDBTest.MAIN_LOCATION_ID + "')");
    }

    // Merging the main location into the new one moves both the user and the project to the new
    // location.
    new LocationDB().mergeLocations(ctx, UserDBTest.MAIN_LOCATION_ID, locationID);
    User loaded = new User();
    new UserDB().load(ctx, user.getObjectID(), loaded);
    assertEquals(locationID, loaded.getLocationID());
    try (Statement s = ctx.getConnection().createStatement();
        ResultSet rs = s.executeQuery("SELECT Location_Id FROM Projects WHERE ID = '00001_0000009004'"))
    {
      assertTrue(rs.next());
      assertEquals(locationID, rs.getString(1));
    }
    // Moves projects from the new location back to the main one, as the query below confirms.
    new LocationDB().reassignProjectLocation(ctx, locationID, UserDBTest.MAIN_LOCATION_ID);
    try (Statement s = ctx.getConnection().createStatement();
        ResultSet rs = s.executeQuery("SELECT Location_Id FROM Projects WHERE ID = '00001_0000009004'"))
    {
      assertTrue(rs.next());
      assertEquals(UserDBTest.MAIN_LOCATION_ID, rs.getString(1));
    }
  }

  @Test
  void managersSeeTheGroupsGivenThem() throws Exception
  {
    String userID = UserDBTest.insertUser(ctx, "jdoe").getObjectID();
    Group group = insertGroup("Printers");
    MgrGroupVis vis = new MgrGroupVis();
    vis.setUserID(userID);
    vis.setGroupID(group.getObjectID());
    // Grants the user manager visibility of the group under a fixed record ID. loadByUserID then
    // returns true and lists that group first.
    new MgrGroupVisDB().insert(ctx, "00001_0000009003", vis);
    List<MgrGroupVis> list = new ArrayList<MgrGroupVis>();
    assertTrue(new MgrGroupVisDB().loadByUserID(ctx, userID, list, null));
    assertEquals(group.getObjectID(), list.get(0).getGroupID());
  }
}
