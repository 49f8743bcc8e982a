/*
 * Loads users for a list of ids through the inherited loadUsersByIDs; the three-argument form
 * leaves out users marked as deleted.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Queries over lists of users.
 */
public class UserMgrDB extends UserDB
{
  public boolean loadSpecifiedUserList(AppContext ctx, Vector<String> userIDs, Vector<User> userList) throws SQLException
  {
    return loadSpecifiedUserList(ctx, userIDs, userList, true);
  }

  /**
   * Loads the users of the given ids into userList; excludeDeleted leaves out users marked as
   * deleted. True when at least one user was loaded.
   */
  public boolean loadSpecifiedUserList(AppContext ctx, Vector<String> userIDs, Vector<User> userList, boolean excludeDeleted)
      throws SQLException
  {
    // Null or empty ids return false without running any query, and userList is left untouched.
    if (userIDs == null || userIDs.isEmpty())
      return false;
    loadUsersByIDs(ctx, userIDs, userList, false, !excludeDeleted);
    return !userList.isEmpty();
  }
}
