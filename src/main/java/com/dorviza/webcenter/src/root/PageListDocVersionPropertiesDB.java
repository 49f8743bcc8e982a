/*
 * Reads and writes rows of the PageList_DocVersion_Properties table as
 * PageListDocVersionProperties objects, building SQL with the formatters supplied by the
 * AppContext. Generic load, insert and update go to BaseObjectDB with this table's name, and this
 * class supplies the column mapping: loadData copies a result row into an object and setupData
 * copies an object into an insert or update. The lookup by document version and the full list both
 * filter on Deleted = false, so soft-deleted rows are never returned.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

public class PageListDocVersionPropertiesDB extends BaseObjectDB<BaseObject> {

  public static final String TABLENAME = "PageList_DocVersion_Properties";

  public PageListDocVersionPropertiesDB() {
    super();
  }

  /**
   * Loads the non-deleted properties of the given document version; returns null if none are found or on error.
   *
   * @param ctx
   * @param docVersionID
   */
  public PageListDocVersionProperties loadByDocVersionID(AppContext ctx, String docVersionID) {
    boolean retval = false;
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    PageListDocVersionProperties pageListDocVersionProperties = null;
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      // The formatter is taken from the context rather than created here, so it is cleared before
      // the query is built.
      formatter.clear();
      formatter.setView(PageListDocVersionPropertiesDB.TABLENAME);

      formatter.addIdWhereField(docVersionID, PageListDocVersionPropertiesDB.Columns.DOCVERSIONID, (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // Only the first matching row is read, and any further rows are ignored; with no match the
      // method returns null.
      if (rs.next()) {
        pageListDocVersionProperties = new PageListDocVersionProperties();
        loadData(rs, pageListDocVersionProperties);
        pageListDocVersionProperties.successfulUpdate();
      } else {
        retval = false;
      }

    } catch (SQLException ex) {
      // SQL and other exceptions are logged and not rethrown, so callers also get null when the
      // query fails and cannot tell this apart from no match.
      LogMgr.getLogger().logp(Level.SEVERE, "FolderDB", "existByName", statementString, ex);
    } catch (Exception ex) {
      LogMgr.getLogger().logp(Level.SEVERE, "FolderDB", "existByName", statementString, ex);
    } finally {
      // The result set is closed before its statement, and errors raised while closing are ignored
      // so they cannot hide the result.
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      } catch (SQLException e) {
      }
    }
    return pageListDocVersionProperties;
  }

  @Override
  protected boolean loadData(final ResultSet rs, BaseObject object) throws SQLException {
    boolean retval = false;
    retval = super.loadData(rs, object);
    if (retval) {
      try {
        ((PageListDocVersionProperties) object).setDocVersionID(JdbcUtility.getString(rs, Columns.DOCVERSIONID));
        ((PageListDocVersionProperties) object).setIndex(JdbcUtility.getInt(rs, Columns.INDEXINPAGELIST));
        ((PageListDocVersionProperties) object).setVersionNrPages(JdbcUtility.getInt(rs, Columns.VERSIONNRPAGES));
        ((PageListDocVersionProperties) object).setLoaded(true);
        retval = true;
      } catch (SQLException ex) {
        LogMgr.getLogger().logp(Level.SEVERE, "PageListDocVersionPropertiesDB", "loadData", ex.getMessage());
        throw ex;
      } catch (RuntimeException ex) {
        LogMgr.getLogger().logp(Level.SEVERE, "PageListDocVersionPropertiesDB", "loadData", ex.getMessage());
        throw ex;
      }
    }
    return retval;
  }

  public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
    return super.load(ctx, PageListDocVersionPropertiesDB.TABLENAME, Id, base);

  }

  /**
   * The vector is emptied, then filled with every non-deleted row of the table, with no filter on
   * document version. Because exceptions are rethrown, the method returns true whenever it returns
   * normally; on a failure the vector may hold only part of the rows.
   */
  public boolean loadList(AppContext ctx, Vector pageListDocVersionPropertiesList) throws SQLException, Exception {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(PageListDocVersionPropertiesDB.TABLENAME);

      PageListDocVersionPropertiesDB pageListDocVersionPropertiesDB = new PageListDocVersionPropertiesDB();
      // setupResultFields in this class adds no fields, so the query keeps whatever result fields
      // the formatter produces by default.
      pageListDocVersionPropertiesDB.setupResultFields(formatter);

      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      PageListDocVersionProperties pageListDocVersionProperties = null;
      // first clear the provided vector before adding elements to it
      pageListDocVersionPropertiesList.removeAllElements();

      while (rs.next()) {
        pageListDocVersionProperties = new PageListDocVersionProperties();
        // A row for which loadData returns false is skipped and not added to the list.
        if (true == pageListDocVersionPropertiesDB.loadData(rs, pageListDocVersionProperties)) {
          pageListDocVersionPropertiesList.addElement(pageListDocVersionProperties);
        }
      }
      retval = true;

    } catch (SQLException ex) {
      LogMgr.getLogger().logp(Level.SEVERE, "UserMgrDB", "load", statementString, ex);
      throw ex;
    } catch (Exception ex) {
      LogMgr.getLogger().logp(Level.SEVERE, "UserMgrDB", "load", statementString, ex);
      throw ex;
    } finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      } catch (SQLException e) {
      }
    }
    return retval;
  }

  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
    // Update and insert run the base class logic against this table, which takes its column values
    // from setupData below.
    super.update(ctx, PageListDocVersionPropertiesDB.TABLENAME, base);

  }

  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {
    super.insert(ctx, PageListDocVersionPropertiesDB.TABLENAME, Id, base);

  }

  /**
   * abstract setupResultFields is used to select the database fields
   */
  @Override
  protected void setupResultFields(SqlSelectFormatter formatter) {
  }

  /**
   * abstract setupData is used to update/insert the database fields
   */
  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
    // The casts require a PageListDocVersionProperties; any other BaseObject causes a
    // ClassCastException. The Deleted flag is written with the other columns, so a soft delete is
    // saved by an ordinary update.
    formatter.addStringField(PageListDocVersionPropertiesDB.Columns.DOCVERSIONID,
        ((PageListDocVersionProperties) object).getDocVersionID(), false);
    formatter.addIntField(PageListDocVersionPropertiesDB.Columns.INDEXINPAGELIST,
        ((PageListDocVersionProperties) object).getIndex());
    formatter.addIntField(PageListDocVersionPropertiesDB.Columns.VERSIONNRPAGES,
        ((PageListDocVersionProperties) object).getVersionNrPages());
    formatter.addBooleanField("Deleted", object.isDeleted());
  }

  /**
   * to save the child objects; there are none here
   */
  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
  }

  /**
   * Column names shared by loadData and setupData, so reads and writes use the same names; the
   * Deleted column is written as a literal in each place that uses it.
   */
  public class Columns {
    public final static String DOCVERSIONID = "DocVersion_Id";
    public final static String INDEXINPAGELIST = "IndexInPageList";
    public final static String VERSIONNRPAGES = "VersionNrPages";
  }
}
