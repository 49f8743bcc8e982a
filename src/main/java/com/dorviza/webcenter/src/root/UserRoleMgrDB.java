/*
 * Collects the role definitions that apply to a user, from one of two views, into a list the
 * caller passes in. Both public methods go through loadRoles, which builds a DISTINCT select with
 * the context's SqlSelectFormatter, runs it, and lets RoleDefinitionDB turn each row into a
 * RoleDefinition. Roles are appended, never replaced, so calling both methods with the same list
 * gathers direct and group roles together, and a role held both ways appears twice.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The role definitions a user has, directly (UserRolesQ) or through groups (UserInGroupsRolesQ).
 */
public class UserRoleMgrDB extends UserRoleDB
{
  private static final Logger _logger = LogMgr.getLogger(UserRoleMgrDB.class);

  /**
   * The roles given to the user directly. True when there is at least one.
   */
  public boolean loadUserRolesByUserid(AppContext ctx, String userID, Vector<RoleDefinition> roleList) throws SQLException
  {
    return loadRoles(ctx, VIEWNAME, ViewColumns.UserId, userID, ViewColumns.UserRoleDeleted, roleList);
  }

  /**
   * The roles the user has through the groups it is a member of. True when there is at least one.
   */
  public boolean loadUsersInGroupInRole(AppContext ctx, String userID, Vector<RoleDefinition> roleList) throws SQLException
  {
    // Passing null skips the link-deleted filter, so this query only filters on the role's own
    // deleted flag.
    return loadRoles(ctx, GroupRoleDB.USERGROUPVIEWNAME, GroupRoleDB.UserGroupViewColumns.UserId, userID, null, roleList);
  }

  private boolean loadRoles(AppContext ctx, String view, String userColumn, String userID, String linkDeletedColumn,
      Vector<RoleDefinition> roleList)
      throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    RoleDefinitionDB roleDB = new RoleDefinitionDB();
    boolean found = false;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      // The formatter belongs to the context and may still hold an earlier query, so it is cleared
      // before anything is added.
      formatter.clear();
      formatter.setView(view);
      formatter.setDistinct(true);
      formatter.addResultField(RoleDefinitionDB.ViewColumns.RoleId);
      formatter.addResultField(RoleDefinitionDB.ViewColumns.RoleDeleted);
      formatter.addResultField(RoleDefinitionDB.ViewColumns.RoleLast_Modified);
      formatter.addResultField(RoleDefinitionDB.ViewColumns.RoleName);
      formatter.addResultField(RoleDefinitionDB.ViewColumns.RoleDescription);
      formatter.addResultField(RoleDefinitionDB.ViewColumns.RoleCompanyId);
      formatter.addIdWhereField(userID, userColumn, (short) 1);
      // Roles marked deleted are left out.
      formatter.addBooleanWhereField(false, RoleDefinitionDB.ViewColumns.RoleDeleted);
      if (linkDeletedColumn != null)
        formatter.addBooleanWhereField(false, linkDeletedColumn);
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        RoleDefinition role = new RoleDefinition();
        // Rows that loadDataFromView rejects are skipped and do not make the result true.
        if (roleDB.loadDataFromView(rs, role))
        {
          roleList.add(role);
          found = true;
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserRoleMgrDB", "loadRoles", statementString, ex);
      throw ex;
    }
    finally
    {
      // Errors while closing are swallowed, so they never replace the query's own exception or
      // result.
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
    // False when no row was added by this call, even if roleList already held entries from an
    // earlier one.
    return found;
  }
}
