/*
 * Adds two group queries on top of GroupDB. One is a membership test that takes the user first.
 * The other collects the distinct ids of registered users over a set of groups, read from the
 * user-in-group view.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queries over groups and their members.
 */
public class GroupMgrDB extends GroupDB
{
  private static final Logger _logger = LogMgr.getLogger(GroupMgrDB.class);

  public boolean isUserMemberOfGroup(AppContext ctx, String userID, String groupID) throws SQLException
  {
    // Only swaps the arguments to fit isUserGroupMember, which takes the group first.
    return isUserGroupMember(ctx, groupID, userID);
  }

  /**
   * Adds the ids of the (registered) users that belong to any of the groups to userIDs, each
   * once. onlyActiveUsers leaves out users whose active period has ended.
   */
  public boolean loadUserMemberIDsForGroupsList(AppContext ctx, Vector<String> groupIDs, Vector<String> userIDs, boolean onlyActiveUsers)
      throws SQLException
  {
    // A null or empty group list returns false without a query and leaves userIDs as it was.
    if (groupIDs == null || groupIDs.isEmpty())
      return false;
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserInGroupDB.VIEWNAME);
      formatter.addResultField(UserInGroupDB.ViewColumns.User_ID);
      formatter.addIdSetWhereField(groupIDs, UserInGroupDB.ViewColumns.Group_ID);
      formatter.addBooleanWhereField(false, "Deleted");
      // Only registered users are collected.
      formatter.addBooleanWhereField(true, "U_Registered_User");
      if (onlyActiveUsers)
        formatter.addBooleanWhereField(true, "CASE WHEN U_Active_Until IS NULL OR U_Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      boolean found = false;
      while (rs.next())
      {
        String userID = JdbcUtility.getID(rs, UserInGroupDB.ViewColumns.User_ID);
        // found turns true on any row, even one whose user id was already in userIDs, so true does
        // not mean anything was added.
        found = true;
        // userIDs is added to, not replaced. The contains check keeps each id once across groups
        // and across earlier content, at the cost of a linear scan for every row.
        if (!userIDs.contains(userID))
          userIDs.add(userID);
      }
      return found;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "GroupMgrDB", "loadUserMemberIDsForGroupsList", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      }
      catch (SQLException ignored)
      {
      }
    }
  }
}
