/*
 * Queries the three layers of homepage section placement: default setups, per-company setups and
 * per-user setups, each in its own table with its own column names. The loaders fill objects
 * through the matching DB class's loadData. The three getLast methods share one MAX query that
 * finds the highest order used in a column, so a caller can place a new section after it. Every
 * query goes through the context's SqlSelectFormatter, logs the SQL on failure and rethrows, and
 * always releases its result set and statement in close.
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
 * Queries over the homepage section setups by default, company and user.
 */
public class HomepageSectionSetupMgrDB extends BaseMgr
{
  private static final Logger _logger = LogMgr.getLogger(HomepageSectionSetupMgrDB.class);

  /**
   * Closes the result set before its statement; either may be null when the query failed early,
   * and close errors are ignored so they cannot mask the outcome.
   */
  private static void close(ResultSet rs, Statement s)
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

  /**
   * Loads the default setup of the section in the column into setup; includeDeleted also finds a
   * setup marked as deleted. True when one was found.
   */
  public boolean loadDefaultHPSectionSetupBySectionIDAndColumn(AppContext ctx, String sectionID, short column, boolean includeDeleted,
      HomepageSectionSetup setup) throws SQLException
  {
    // Cleared up front so a miss leaves no data from an earlier load in setup.
    setup.clear();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(DefaultHomepageSectionSetupDB.TABLENAME);
      formatter.addIdWhereField(sectionID, DefaultHomepageSectionSetupDB.Columns.HPSECTIONID, (short) 1);
      formatter.addIntWhereField(column, DefaultHomepageSectionSetupDB.Columns.DEFAULT_COLUMN, (short) 1, (short) -1);
      // Without includeDeleted, rows flagged Deleted are left out.
      if (!includeDeleted)
        formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // A fresh DefaultHomepageSectionSetupDB maps the row; only the first row is read, and a row
      // it rejects is reported as not found.
      if (rs.next() && new DefaultHomepageSectionSetupDB().loadData(rs, setup))
      {
        setup.successfulUpdate();
        return true;
      }
      return false;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "HomepageSectionSetupMgrDB", "loadDefaultHPSectionSetupBySectionIDAndColumn", statementString, ex);
      throw ex;
    }
    finally
    {
      close(rs, s);
    }
  }

  /**
   * Loads the (not deleted) user setups of the section. True when there is at least one.
   */
  public boolean loadUserHPSectionListSetupBySectionID(AppContext ctx, String sectionID, Vector<UserHomepageSectionSetup> list)
      throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(UserHomepageSectionSetupDB.TABLENAME);
      formatter.addIdWhereField(sectionID, UserHomepageSectionSetupDB.Columns.HPSECTIONID, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // One mapper instance serves every row of the loop below.
      UserHomepageSectionSetupDB db = new UserHomepageSectionSetupDB();
      // New setups are appended to the caller's list, and rows that loadData rejects are dropped.
      while (rs.next())
      {
        UserHomepageSectionSetup setup = new UserHomepageSectionSetup();
        if (db.loadData(rs, setup))
        {
          setup.successfulUpdate();
          list.add(setup);
        }
      }
      // Entries the list already held also count, so a list passed in non-empty gives true even
      // when no row matched.
      return !list.isEmpty();
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "HomepageSectionSetupMgrDB", "loadUserHPSectionListSetupBySectionID", statementString, ex);
      throw ex;
    }
    finally
    {
      close(rs, s);
    }
  }

  /**
   * The highest order of the (not deleted) setups of the table in the column, restricted to
   * ownerColumn = ownerID when given; 0 when there is none.
   */
  private short getLastIndex(AppContext ctx, String table, String orderColumn, String layoutColumn, short column, String ownerColumn,
      String ownerID) throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(table);
      // Asks for one aggregate value, the highest order, under the alias max_order, which is read
      // back by that name below.
      formatter.addResultField("MAX(" + orderColumn + ")", "max_order");
      formatter.addIntWhereField(column, layoutColumn, (short) 1, (short) -1);
      // A null ownerColumn turns the owner filter off; the default setups use this.
      if (ownerColumn != null)
        formatter.addIdWhereField(ownerID, ownerColumn, (short) 1);
      // Deleted setups are ignored, so a deleted one holding the highest order does not raise the
      // result.
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // An aggregate without GROUP BY gives one row, so the max_order value is what is returned,
      // and 0 covers a result with no row. Example: live orders 1, 3 and 4 in the column give 4.
      if (rs.next())
        return JdbcUtility.getShort(rs, "max_order");
      return 0;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "HomepageSectionSetupMgrDB", "getLastIndex", statementString, ex);
      throw ex;
    }
    finally
    {
      close(rs, s);
    }
  }

  public short getLastDefaultHPSectionSetupIndexByColumn(AppContext ctx, short column) throws SQLException
  {
    // Default setups have no owner, so the owner column and id are both passed as null.
    return getLastIndex(ctx, DefaultHomepageSectionSetupDB.TABLENAME, DefaultHomepageSectionSetupDB.Columns.DEFAULT_ORDER,
        DefaultHomepageSectionSetupDB.Columns.DEFAULT_COLUMN, column, null, null);
  }

  public short getLastCompanyHPSectionSetupIndexByColumn(AppContext ctx, String companyID, short column) throws SQLException
  {
    // Restricted to the company's own setups, so each company counts its orders in a column
    // separately.
    return getLastIndex(ctx, CompanyHomepageSectionSetupDB.TABLENAME, CompanyHomepageSectionSetupDB.Columns.ORDER,
        CompanyHomepageSectionSetupDB.Columns.COLUMN, column, CompanyHomepageSectionSetupDB.Columns.COMPANYID, companyID);
  }

  public short getLastUserHPSectionSetupIndexByColumn(AppContext ctx, String userID, short column) throws SQLException
  {
    // Restricted to the given user's setups in that column.
    return getLastIndex(ctx, UserHomepageSectionSetupDB.TABLENAME, UserHomepageSectionSetupDB.Columns.ORDER,
        UserHomepageSectionSetupDB.Columns.COLUMN, column, UserHomepageSectionSetupDB.Columns.USERID, userID);
  }
}
