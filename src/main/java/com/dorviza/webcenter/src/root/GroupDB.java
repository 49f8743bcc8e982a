/*
 * Maps Group objects to the group table and reads them from views that carry group columns under
 * prefixed names. Table rows go through loadData, which reads every group column after the
 * inherited base columns. View rows go through loadDataFromView, which reads only id, deleted
 * flag, timestamp, name, visibility type and role flag, under G_ names with an optional prefix.
 * setupResultFields with a prefix builds the select list that loadDataFromView then reads, so both
 * must be given the same prefix. Membership checks query the user-in-group table, and member lists
 * are left to UserInGroupDB.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for the Groups table. Views carry a group's columns with the G_ prefix (G_Id,
 * G_GroupName, ...) and a project member's role group with the RG_ prefix.
 */
public class GroupDB extends BaseObjectDB<BaseObject> implements IDestroy
{
  private static final Logger _logger = LogMgr.getLogger(GroupDB.class);

  public static final String TABLENAME = "Groups";

  public class Columns
  {
    public static final String NAME = "GroupName";
    public static final String VIS_TYPE = "Vis_Type";
    public static final String IS_ROLE = "IsRole";
    public static final String VIEWER_WORKSPACE = "Viewer_Workspace";
    public static final String NOTIFY_GROUP = "Notify_Group";
    public static final String GROUP_EMAIL = "Group_Email";
    public static final String GROUP_EMAIL_LANG = "Group_Email_Lang";
  }

  public class ViewColumns
  {
    public static final String ID = "G_Id";
    public static final String DELETED = "G_Deleted";
    public static final String LAST_MODIFIED = "G_Last_Modified";
    public static final String NAME = "G_GroupName";
    public static final String VIS_TYPE = "G_Vis_Type";
    public static final String IS_ROLE = "G_IsRole";
  }

  /** Prefix of the role group columns in the project member views. */
  public static final String ROLE_GROUP_PREFIX = "R";

  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
  {
  }

  /**
   * Selects the group columns of the table (or its alias view) under the view names with prefix in
   * front, so that loadDataFromView(rs, group, prefix) reads them.
   */
  public static void setupResultFields(SqlSelectFormatter formatter, String prefix, String view)
  {
    // With view "g", the first column is selected as "g.ID"; a null or empty view leaves the names
    // bare. With prefix "R", that column is selected as "RG_Id", which is the name
    // loadRoleGroupDataFromView reads.
    String viewprefix = (view != null && view.length() > 0) ? view + "." : "";
    prefix = prefix == null ? "" : prefix;
    // ID, Deleted and last_modified are named directly because Columns lists only the group's own
    // fields.
    formatter.addResultField(viewprefix + "ID", prefix + ViewColumns.ID);
    formatter.addResultField(viewprefix + "Deleted", prefix + ViewColumns.DELETED);
    formatter.addResultField(viewprefix + "last_modified", prefix + ViewColumns.LAST_MODIFIED);
    formatter.addResultField(viewprefix + Columns.NAME, prefix + ViewColumns.NAME);
    formatter.addResultField(viewprefix + Columns.VIS_TYPE, prefix + ViewColumns.VIS_TYPE);
    formatter.addResultField(viewprefix + Columns.IS_ROLE, prefix + ViewColumns.IS_ROLE);
  }

  @Override
  protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
  {
    // Base columns are read first. A false result skips the group fields and is returned as it is.
    boolean retval = super.loadData(rs, object);
    if (retval)
    {
      try
      {
        // An object that is not a Group throws ClassCastException here, which the catch below logs
        // and rethrows.
        Group group = (Group) object;
        group.setName(JdbcUtility.getString(rs, Columns.NAME));
        group.setVisType(JdbcUtility.getInt(rs, Columns.VIS_TYPE));
        group.setIsRole(JdbcUtility.getBoolean(rs, Columns.IS_ROLE));
        group.setViewerWorkspace(JdbcUtility.getString(rs, Columns.VIEWER_WORKSPACE));
        group.setDoNotifyGroup(JdbcUtility.getBoolean(rs, Columns.NOTIFY_GROUP));
        group.setGroupEmail(JdbcUtility.getString(rs, Columns.GROUP_EMAIL));
        group.setGroupEmailLang(JdbcUtility.getString(rs, Columns.GROUP_EMAIL_LANG));
        group.successfulUpdate();
      }
      catch (SQLException | RuntimeException ex)
      {
        // Only the message is logged, and the same exception is then rethrown unchanged.
        _logger.logp(Level.SEVERE, "GroupDB", "loadData", ex.getMessage());
        throw ex;
      }
    }
    return retval;
  }

  public boolean loadData(ResultSet rs, Group group) throws SQLException
  {
    // The cast selects the protected BaseObject overload. Without it, this call would resolve to
    // this same method and recurse without end.
    return loadData(rs, (BaseObject) group);
  }

  public boolean loadDataFromView(ResultSet rs, Group group) throws SQLException
  {
    return loadDataFromView(rs, group, "");
  }

  /**
   * Reads the G_ columns, with prefix in front of each, into group.
   */
  public boolean loadDataFromView(ResultSet rs, Group group, String prefix) throws SQLException
  {
    // A null prefix means the plain G_ names.
    prefix = prefix == null ? "" : prefix;
    try
    {
      // The group is not cleared first. Fields the view does not carry, such as the viewer
      // workspace and the group e-mail settings, keep whatever the object held before.
      group.setObjectID(JdbcUtility.getID(rs, prefix + ViewColumns.ID));
      group.setDeleted(JdbcUtility.getBoolean(rs, prefix + ViewColumns.DELETED));
      // Read straight from the result set, so an SQL NULL timestamp stays null.
      group.setModTimeStamp(rs.getTimestamp(prefix + ViewColumns.LAST_MODIFIED));
      group.setName(JdbcUtility.getString(rs, prefix + ViewColumns.NAME));
      group.setVisType(JdbcUtility.getInt(rs, prefix + ViewColumns.VIS_TYPE));
      group.setIsRole(JdbcUtility.getBoolean(rs, prefix + ViewColumns.IS_ROLE));
      group.successfulUpdate();
    }
    catch (SQLException | RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "GroupDB", "loadDataFromView", ex.getMessage());
      throw ex;
    }
    // Always true: failure shows up as the thrown exception, never as the return value.
    return true;
  }

  /**
   * Reads the role group of a project member row (RG_Id, RG_GroupName, ...). False when the row has
   * no role group.
   */
  public boolean loadRoleGroupDataFromView(ResultSet rs, Group group) throws SQLException
  {
    // With ROLE_GROUP_PREFIX "R", the column checked is "RG_Id". An empty id there means the row
    // has no role group, and the group object is then left untouched.
    if (JdbcUtility.getID(rs, ROLE_GROUP_PREFIX + ViewColumns.ID).length() == 0)
      return false;
    return loadDataFromView(rs, group, ROLE_GROUP_PREFIX);
  }

  public static String loadGroupIDFromView(ResultSet rs) throws SQLException
  {
    // Reads the unprefixed G_Id, so this is the row's main group, not its role group.
    return JdbcUtility.getID(rs, ViewColumns.ID);
  }

  public boolean load(AppContext ctx, String Id, Group group) throws SQLException
  {
    return super.load(ctx, TABLENAME, Id, group);
  }

  /**
   * Finds a group by name, ignoring case; deleted groups are not found.
   */
  public boolean findGroupByName(AppContext ctx, String name, Group group) throws SQLException
  {
    // Cleared up front, so a false result leaves an empty group rather than data from an earlier
    // load.
    group.clear();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addStringWhereField(name, Columns.NAME, (short) 1, (short) 4);
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // Only the first matching row is read, and loaded is set only when loadData also succeeds.
      if (rs.next() && loadData(rs, group))
      {
        group.setLoaded(true);
        return true;
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "GroupDB", "findGroupByName", statementString, ex);
      throw ex;
    }
    finally
    {
      // Errors while closing are swallowed, so they cannot replace an exception from the query or
      // change the return value.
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
    return false;
  }

  /**
   * True when the user is a member (not deleted) of the group.
   */
  public boolean isUserGroupMember(AppContext ctx, String groupID, String userID) throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserInGroupDB.TABLENAME);
      formatter.addResultField("ID");
      // Both ids must match on the same non-deleted row. The parameters take the group first, then
      // the user.
      formatter.addIdWhereField(groupID, UserInGroupDB.Columns.GROUP_ID, (short) 1);
      formatter.addIdWhereField(userID, UserInGroupDB.Columns.USER_ID, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // True as soon as one row exists; how many rows match makes no difference.
      return rs.next();
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "GroupDB", "isUserGroupMember", statementString, ex);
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

  public boolean loadUserList(AppContext ctx, String groupID, Vector<UserInGroup> userList, Vector<Criteria> criteria, boolean withOrderBy) throws SQLException
  {
    return new UserInGroupDB().loadByGroupID(ctx, groupID, userList, criteria, withOrderBy);
  }

  /**
   * The group's members (see UserInGroupDB.loadByGroupID).
   */
  public boolean loadUserList(AppContext ctx, String groupID, Vector<UserInGroup> userList, Vector<Criteria> criteria, boolean withOrderBy,
      boolean useOrFilter, boolean onlyActiveUsers) throws SQLException
  {
    return new UserInGroupDB().loadByGroupID(ctx, groupID, userList, criteria, withOrderBy, useOrFilter, onlyActiveUsers);
  }

  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
  {
    Group group = (Group) object;
    formatter.addStringField(Columns.NAME, group.getName(), true);
    // The deleted flag is written from the object on every insert and update. Saving a group whose
    // flag is false therefore clears a deleted mark in the table.
    formatter.addBooleanField("Deleted", group.isDeleted());
    formatter.addIntField(Columns.VIS_TYPE, group.getVisType());
    formatter.addBooleanField(Columns.IS_ROLE, group.isRole());
    formatter.addStringField(Columns.VIEWER_WORKSPACE, group.getViewerWorkspace(), false);
    formatter.addBooleanField(Columns.NOTIFY_GROUP, group.getDoNotifyGroup());
    formatter.addStringField(Columns.GROUP_EMAIL, group.getGroupEmail(), false);
    formatter.addStringField(Columns.GROUP_EMAIL_LANG, group.getGroupEmailLang(), false);
  }

  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
  {
    super.insert(ctx, TABLENAME, Id, base);
  }

  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
  {
    super.update(ctx, TABLENAME, base);
  }

  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
  {
  }

  public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
  {
    super.markAsDeleted(ctx, Id, TABLENAME);
  }

  @Override
  public void destroy(AppContext ctx, String Id) throws SQLException, Exception
  {
    destroy(ctx, Id, TABLENAME);
  }
}
