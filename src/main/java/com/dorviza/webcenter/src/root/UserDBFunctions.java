/*
 * Answers user permission questions for the database, each as 1 or 0 so that SQL can use the
 * answer, and moves the rows that point at one company or location over to another. Every function
 * runs on the connection it is given, inside that connection's transaction, and closes its own
 * statements. The count and update helpers bind all their parameters as strings, in order.
 */
package com.dorviza.webcenter.src.root;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The database functions and procedures of users, companies and locations, as H2 runs them
 * (CREATE ALIAS in db/views-users.sql): is_task_type_creator, is_user_creator,
 * user_is_PM_of_project, MERGE_COMPANIES and MERGE_LOCATIONS_AND_COMPANIES.
 */
public class UserDBFunctions
{
  private static int count(Connection conn, String sql, String... params) throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      for (int i = 0; i < params.length; i++)
        ps.setString(i + 1, params[i]);
      try (ResultSet rs = ps.executeQuery())
      {
        // Takes the first column of the first row, or 0 when the query returns no row; here it
        // only ever reads COUNT(*) results.
        return rs.next() ? rs.getInt(1) : 0;
      }
    }
  }

  private static void update(Connection conn, String sql, String... params) throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      for (int i = 0; i < params.length; i++)
        ps.setString(i + 1, params[i]);
      ps.executeUpdate();
    }
  }

  /**
   * 1 when the (not deleted) user may create task types: by its own flag or as an admin.
   */
  public static int isTaskTypeCreator(Connection conn, String userID) throws SQLException
  {
    // Reads as (flag count > 0 || isAdmin) ? 1 : 0; the ADMIN_USERS query only runs when the flag
    // query finds nothing.
    return count(conn, "SELECT COUNT(*) FROM Users WHERE ID = ? AND Deleted = 0 AND Task_Type_Creator = 1", userID) > 0
        || isAdmin(conn, userID) ? 1 : 0;
  }

  /**
   * 1 when the (not deleted) user may create users: by its own flag or as an admin.
   */
  public static int isUserCreator(Connection conn, String userID) throws SQLException
  {
    return count(conn, "SELECT COUNT(*) FROM Users WHERE ID = ? AND Deleted = 0 AND User_Creator = 1", userID) > 0
        || isAdmin(conn, userID) ? 1 : 0;
  }

  private static boolean isAdmin(Connection conn, String userID) throws SQLException
  {
    return count(conn, "SELECT COUNT(*) FROM ADMIN_USERS WHERE U_Id = ?", userID) > 0;
  }

  /**
   * 1 when the user manages the project: as its manager, or as a member of its manager group.
   */
  public static int userIsPMOfProject(Connection conn, String userID, String projectID) throws SQLException
  {
    // The direct manager is checked first. The group check runs only when that finds nothing; it
    // treats Manager_Id as a group id, needs Group_PM = 1, and ignores memberships marked deleted.
    int n = count(conn, "SELECT COUNT(*) FROM Projects P WHERE P.ID = ? AND P.Manager_Id = ?", projectID, userID);
    if (n == 0)
    {
      n = count(conn, "SELECT COUNT(*) FROM Projects P JOIN Users_In_Group UG ON UG.Group_Id = P.Manager_Id AND UG.Deleted = 0 "
          + "WHERE P.ID = ? AND P.Group_PM = 1 AND UG.User_Id = ?", projectID, userID);
    }
    return n > 0 ? 1 : 0;
  }

  /**
   * Moves the locations, the roles, the projects' customer, the company dashboards and the saved
   * search visibility of the source company to the target company.
   */
  public static void mergeCompanies(Connection conn, String sourceID, String targetID) throws SQLException
  {
    // Each UPDATE runs on its own. If one fails, the earlier moves stay on the connection unless
    // the caller rolls back. The source company row itself is left in place.
    update(conn, "UPDATE Locations SET Company_ID = ?, last_modified = CURRENT_TIMESTAMP WHERE Company_ID = ?", targetID, sourceID);
    update(conn, "UPDATE Role_Definitions SET Company_Id = ?, last_modified = CURRENT_TIMESTAMP WHERE Company_Id = ?", targetID, sourceID);
    update(conn, "UPDATE Projects SET Customer_Id = ?, last_modified = CURRENT_TIMESTAMP WHERE Customer_Id = ?", targetID, sourceID);
    update(conn, "UPDATE Dashboards SET Company_ID = ?, last_modified = CURRENT_TIMESTAMP WHERE Company_ID = ?", targetID, sourceID);
    update(conn, "UPDATE Saved_Search_Visibility SET Company_ID = ?, Last_Modified = CURRENT_TIMESTAMP WHERE Company_ID = ?",
        targetID, sourceID);
  }

  /**
   * Moves the users, projects, manager visibility and user field mappings of the source location
   * to the target location.
   */
  public static void mergeLocationsAndCompanies(Connection conn, String sourceID, String targetID) throws SQLException
  {
    update(conn, "UPDATE Users SET Location_Id = ?, last_modified = CURRENT_TIMESTAMP WHERE Location_Id = ?", targetID, sourceID);
    // Unlike the other tables here, the projects' last_modified is not updated.
    update(conn, "UPDATE Projects SET Location_Id = ? WHERE Location_Id = ?", targetID, sourceID);
    update(conn, "UPDATE managers_company_visibility SET Location_ID = ?, last_modified = CURRENT_TIMESTAMP WHERE Location_ID = ?",
        targetID, sourceID);
    update(conn, "UPDATE Userfield_Attribute_Map SET Location_Id = ?, last_modified = CURRENT_TIMESTAMP WHERE Location_Id = ?",
        targetID, sourceID);
  }
}
