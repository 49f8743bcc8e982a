/*
 * Reads the links between homepage sections and role groups, using the table and view names,
 * column constants and row loaders inherited from HomepageSectionRoleDB. Both queries build their
 * SQL through the context's shared SqlSelectFormatter, which each call clears first. The SQL then
 * runs on a statement from the context connection, and the result set and statement are closed in
 * finally. A failure is logged with the SQL text and passed on as SQLException. One query fills a
 * single record; the other appends records to the caller's list.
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
 * Queries over the role groups of the homepage sections (Homepage_section_roles and its view).
 */
public class HomepageSectionRoleMgrDB extends HomepageSectionRoleDB
{
  private static final Logger _logger = LogMgr.getLogger(HomepageSectionRoleMgrDB.class);

  /**
   * Loads the link of the group and section into found; includeDeleted also finds a link marked as
   * deleted. True when one was found.
   */
  public boolean findByGroupIDAndSectionID(AppContext ctx, String sectionID, String groupID, boolean includeDeleted,
      HomepageSectionRole found) throws SQLException
  {
    // Cleared first so that, on a miss, found does not keep data from an earlier use.
    found.clear();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      // The formatter comes from the context and may still hold clauses from an earlier query, so
      // it is reset before any clause is added.
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addIdWhereField(sectionID, Columns.HPSECTIONID, (short) 1);
      formatter.addIdWhereField(groupID, Columns.ROLEGROUPID, (short) 1);
      // Without includeDeleted, only rows whose Deleted flag is false match; with it, deleted
      // links are found as well.
      if (!includeDeleted)
        formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // Only the first matching row is read, and a row that loadData rejects counts as not found.
      if (rs.next() && loadData(rs, found))
      {
        found.successfulUpdate();
        return true;
      }
      return false;
    }
    catch (SQLException ex)
    {
      // statementString is logged so the failing SQL can be seen; it is still empty if the
      // formatter failed before building it.
      _logger.logp(Level.SEVERE, "HomepageSectionRoleMgrDB", "findByGroupIDAndSectionID", statementString, ex);
      throw ex;
    }
    finally
    {
      // Close errors are swallowed so they cannot replace the returned result or the exception
      // already on its way out.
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

  /**
   * Loads the (not deleted) role groups of the section, with their names. True when the query ran.
   */
  public boolean loadRoleGroupsByHPSectionID(AppContext ctx, String sectionID, Vector<HomepageSectionRole> list) throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(VIEWNAME);
      // The view is filtered by its own prefixed column names (HPS_, HPSR_, G_) instead of the
      // table's Columns constants.
      formatter.addIdWhereField(sectionID, "HPS_ID", (short) 1);
      formatter.addBooleanWhereField(false, "HPSR_Deleted");
      formatter.addOrderByField("G_GroupName");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // Rows are appended to list without clearing it first, and rows that loadDataFromView
      // rejects are skipped.
      while (rs.next())
      {
        HomepageSectionRole role = new HomepageSectionRole();
        if (loadDataFromView(rs, role))
        {
          role.successfulUpdate();
          list.add(role);
        }
      }
      // Always true when the method returns; a section with no role groups still gives true, with
      // nothing added.
      return true;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "HomepageSectionRoleMgrDB", "loadRoleGroupsByHPSectionID", statementString, ex);
      throw ex;
    }
    catch (Exception ex)
    {
      // Other failures, such as runtime errors from the loader, are logged and wrapped, so callers
      // only ever handle SQLException.
      _logger.logp(Level.SEVERE, "HomepageSectionRoleMgrDB", "loadRoleGroupsByHPSectionID", statementString, ex);
      throw new SQLException(ex);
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
