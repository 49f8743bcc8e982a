/*
 * Reads and writes page property rows in the PageList_Page_Properties table and, through a bulk
 * fetcher, rows of the PageList_Page_DocVersionQ view. Each query method takes the context's
 * SqlSelectFormatter, clears it, builds the SQL, runs it on a statement from the context
 * connection, and turns each row into a PageListPageProperties via loadData. loadData lets the
 * base class load the common fields first. load, update and insert only add the table name to the
 * generic BaseObjectDB calls, and setupData lists the columns to write. Statements and result sets
 * are closed in finally blocks or with try-with-resources.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PageListPagePropertiesDB extends BaseObjectDB<BaseObject> {

  /**
   * Column names as they appear in the view; loadDataFromView reads three of them, and the fetcher
   * orders by the page index column.
   */
  public class ViewColumns {
    public static final String PL_VERSIONPAGEINDEX = "PL_Page_versionIndex";
    public static final String PL_PAGENAME = "PL_Page_Pagename";
    public static final String PL_APPROVELSTATUS = "PL_Page_Approval_Status";
    public static final String PL_SOURCEID = "PL_Page_SourceID";
    public static final String PL_SHEETNAME = "PL_Page_SheetName";
    public static final String PL_SHEETSIDE = "PL_Page_SheetSide";
    public static final String PL_BLANK = "PL_Page_Blank";
    public static final String PL_ANNOTATION = "PL_Page_annotation";

  }


/**
 * Column names of the page properties table, used both to read rows in loadData and to write them
 * in setupData.
 */
public class Columns {
	  public static final String DOCVERSIONID = "DocVersion_Id";
	  public static final String VERSIONPAGEINDEX = "VersionPageIndex";
	  public static final String PAGENAME = "PageName";
	  public static final String APPROVELSTATUS = "Approval_Status";
	  public static final String SOURCEID = "SourceID";
	  public static final String SHEETNAME = "SheetName";
	  public static final String SHEETSIDE = "SheetSide";
    public static final String BLANK = "Blank";
	  public static final String ANNOTATION = "annotation";
	}


  private static final Logger _logger =
	    LogMgr.getLogger(PageListPagePropertiesDB.class);

  public static final String TABLENAME = "PageList_Page_Properties";
  
  /**
   * View that joins page properties with document version data; only the bulk fetcher below
   * queries it.
   */
  public static final String VIEWNAME = "PageList_Page_DocVersionQ";

  public PageListPagePropertiesDB()
  {
    super();
  }

  /**
   * Returns true when at least one row of the version has the given approval status; only the
   * existence of a first row is checked. Any exception is logged and leaves the result false, so a
   * failed query reads the same as no match.
   */
  public boolean existPageWithApprovalStatus (AppContext ctx, String docVersionID, String approvalStatus)
  {
    boolean retval = false;
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addIdWhereField(docVersionID, Columns.DOCVERSIONID, (short) 1);
      formatter.addIdWhereField(approvalStatus, Columns.APPROVELSTATUS, (short) 1);
      statementString = formatter.getStatement();
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next())
      {
        retval = true;
      }
      else
      {
        retval = false;
      }
    }
    catch(SQLException ex)
    {
      _logger.logp(Level.SEVERE, "PageListPageProperties", "existPageWithApprovalStatus",statementString, ex);
    }
    catch(Exception ex)
    {
      _logger.logp(Level.SEVERE, "PageListPageProperties", "existPageWithApprovalStatus", statementString, ex);
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException sqlex) {}
    }
    return retval;
  }

  /**
   * Returns the non-deleted row of the version whose page index equals pageNr, or null when
   * nothing matches or the query fails; failures are only logged. If several rows match, only the
   * first one the database returns is loaded.
   */
  public PageListPageProperties loadByDocVersionIDandPageNr(AppContext ctx, String docVersionID, int pageNr)
  {
    boolean retval = false;
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    PageListPageProperties pageListPageProperties = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addIdWhereField(docVersionID, Columns.DOCVERSIONID, (short) 1);
      formatter.addIntWhereField(pageNr, Columns.VERSIONPAGEINDEX, (short) 1, (short) -1);
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next())
      {
        pageListPageProperties = new PageListPageProperties();
        loadData(rs, pageListPageProperties);
        pageListPageProperties.successfulUpdate();

        return pageListPageProperties;
      }
      else
      {
        return pageListPageProperties;
      }
    }
    catch(SQLException ex)
    {
      _logger.logp(Level.SEVERE, "FolderDB", "existByName", statementString, ex);
    }
    catch(Exception ex)
    {
      _logger.logp(Level.SEVERE, "FolderDB", "existByName", statementString, ex);
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException sqlex) {}
    }
    return pageListPageProperties;
  }

  /**
   * Returns the version's rows keyed by page index; no Deleted condition is added here. Rows with
   * the same index replace each other: for indexes 1, 2, 2 the map ends with two entries, and the
   * later row for 2 wins. On an error, the rows read so far are returned.
   */
  public Hashtable<Integer, PageListPageProperties> loadByDocVersionID(AppContext ctx, String docVersionID)
  {
    Hashtable<Integer, PageListPageProperties> pages = new Hashtable<Integer, PageListPageProperties>();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addIdWhereField(docVersionID, Columns.DOCVERSIONID, (short) 1);
      statementString = formatter.getStatement();
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while(rs.next())
      {
          PageListPageProperties pageListPageProperties = new PageListPageProperties();
          loadData(rs, pageListPageProperties);
          pageListPageProperties.successfulUpdate();
          int index = pageListPageProperties.getVersionPageIndex();
          pages.put(new Integer(index), pageListPageProperties);

      }
    }
    catch(SQLException ex)
    {
      _logger.logp(Level.SEVERE, "PageListPagePropertiesDB", "loadByDocVersionID", statementString, ex);
    }
    catch(Exception ex)
    {
      _logger.logp(Level.SEVERE, "PageListPagePropertiesDB", "loadByDocVersionID", statementString, ex);
    }
    finally
    {
      try
      {
        if(rs != null) rs.close();
        if(s != null) s.close();
      }
      catch(SQLException sqlex) {}
    }
    return pages;
  }

/**
   * Load data from the result set and put the data into a PageListPageProperties
   */
  @Override
  protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
  {
    boolean retval = false;
    // The base class loads the common fields first. The page fields are read only when it
    // succeeds, otherwise its false is returned unchanged.
    retval = super.loadData(rs, object);
    if(retval)
    {
      try
      {
        ((PageListPageProperties)object).setDocVersionID(JdbcUtility.getString(rs, Columns.DOCVERSIONID));
        ((PageListPageProperties)object).setApprovalStatus(JdbcUtility.getString(rs, Columns.APPROVELSTATUS));
        ((PageListPageProperties)object).setPageName(JdbcUtility.getString(rs, Columns.PAGENAME));
        ((PageListPageProperties)object).setVersionPageIndex(JdbcUtility.getInt(rs, Columns.VERSIONPAGEINDEX));
        ((PageListPageProperties)object).setSourceID(JdbcUtility.getString(rs, Columns.SOURCEID));
	    ((PageListPageProperties)object).setSheetName(JdbcUtility.getString(rs, Columns.SHEETNAME));
	    ((PageListPageProperties)object).setSheetSide(JdbcUtility.getString(rs, Columns.SHEETSIDE));
        ((PageListPageProperties)object).setBlank(JdbcUtility.getInt(rs, Columns.BLANK));
	    ((PageListPageProperties)object).setHasAnnotation(JdbcUtility.getInt(rs, Columns.ANNOTATION));
    	((PageListPageProperties)object).setLoaded(true);
        retval = true;
      }
      catch(SQLException ex)
      {
        _logger.logp(Level.SEVERE, "PageListPagePropertiesDB", "loadData", ex.getMessage());
        // Errors are logged and rethrown, so callers still see the failure.
        throw ex;
      }
      catch(RuntimeException ex)
      {
        _logger.logp(Level.SEVERE, "PageListPagePropertiesDB", "loadData", ex.getMessage());
        throw ex;
      }
    }
    return retval;
  }

  /**
   * Fills a page from a view row rather than a table row. It sets only approval status, name, page
   * index and the version id, which comes from the view's V_Id column, and the base class loader
   * is not called.
   */
  protected boolean loadDataFromView(ResultSet rs, PageListPageProperties pageProperties) throws SQLException
  {
    boolean retval = false;
    try
    {
      pageProperties.setApprovalStatus(JdbcUtility.getString(rs, ViewColumns.PL_APPROVELSTATUS));
      pageProperties.setPageName(JdbcUtility.getString(rs, ViewColumns.PL_PAGENAME));
      pageProperties.setVersionPageIndex(JdbcUtility.getInt(rs, ViewColumns.PL_VERSIONPAGEINDEX));
      pageProperties.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
      pageProperties.setLoaded(true);
      retval = true;
    }
    catch(RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "PageListPagePropertiesDB", "loadDataFromView", ex.getMessage());
      throw ex;
    }
    return retval;
  }

  /**
   * Overload the generic load method so the table will automatically be set
   */
  public boolean load(AppContext ctx, String Id, BaseObject object)
    throws SQLException, Exception
  {
    return super.load(ctx, TABLENAME, Id, object);
  }

  /**
   * Clears the vector, then adds one PageListDocVersionProperties for each non-deleted row; rows
   * for which loadData returns false are skipped. Unlike the other queries, errors are rethrown
   * after logging, so the vector may be left holding part of the list.
   */
  public boolean loadList(AppContext ctx, Vector pageListDocVersionPropertiesList) throws SQLException, Exception{
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;

    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      PageListPagePropertiesDB pageListPagePropertiesDB = new PageListPagePropertiesDB();
      // setupResultFields adds no fields to the formatter.
      pageListPagePropertiesDB.setupResultFields(formatter);
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      PageListDocVersionProperties pageListDocVersionProperties = null;
      
      pageListDocVersionPropertiesList.removeAllElements();
      while(rs.next() == true) {
     	pageListDocVersionProperties = new PageListDocVersionProperties();
    	if (true == pageListPagePropertiesDB.loadData(rs, pageListDocVersionProperties)) {
          pageListDocVersionPropertiesList.addElement(pageListDocVersionProperties);
    	}
      }
      retval = true;
    } catch(SQLException ex) {
       _logger.logp(Level.SEVERE, "UserMgrDB", "load", statementString, ex);
       throw ex;
    } catch(Exception ex) {
       _logger.logp(Level.SEVERE, "UserMgrDB", "load", statementString, ex);
      throw ex;
    } finally {
      try {
        if(rs != null) rs.close();
        if(s != null) s.close();
      } catch(SQLException sqlex) {}
    }
    return retval;
   }

  /**
   * Passes the document id and a new fetcher to the fetch handler and returns the handler's result
   * unchanged.
   */
  public FetchResult<List<PageListPageDocVersionView>> loadPageListPageDocVersionViewByDocId(FetchHandler fh, AppContext ctx, String docId) {
    return fh.requestItem(ctx, docId, new PageListPageDocVersionViewByDocId());
  }

  /**
   * Bulk loader for the fetch handler: given many document ids, it runs one query against the view
   * and returns each id's pages joined with their document versions.
   */
  public class PageListPageDocVersionViewByDocId implements Fetcher<AppContext, String, List<PageListPageDocVersionView>> {

    @Override
    public String getBulkIdentifier() { return this.getClass().getName(); }

    @Override
    public Map<String, List<PageListPageDocVersionView>> load(AppContext ctx, List<String> ids) throws Exception {
      String statementString = "";
      Map<String, List<PageListPageDocVersionView>> results = new HashMap<>();
      // Every requested id gets an empty list first, so an id with no matching rows maps to an
      // empty list rather than being absent.
      for (String id : ids) {
        results.put(id, new LinkedList<>());
      }
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(VIEWNAME);
      formatter.addIdSetWhereField(ids, "V_Doc_Id");
      formatter.addBooleanWhereField(false, "V_Deleted");
      // Sorting by document, then version counter, then page index fills each list in version
      // order, and in page order within a version.
      formatter.addOrderByField("V_Doc_Id");
      formatter.addOrderByField("V_Version_counter");
      formatter.addOrderByField(ViewColumns.PL_VERSIONPAGEINDEX);
      statementString = formatter.getStatement();

      DocVersionDB docVersionDB = new DocVersionDB();
      try(Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
        while(rs.next()) {
          PageListPageProperties pageListPageProperties = new PageListPageProperties();
          DocVersion docVersion = new DocVersion();
          // Both loaders read the same row; the page loader runs only if the version loader
          // succeeds. The entry is filed under the version's document id, which the V_Doc_Id
          // filter limits to one of the requested ids.
          if (docVersionDB.loadDataFromView(rs, docVersion) && PageListPagePropertiesDB.this.loadDataFromView(rs, pageListPageProperties)) {
            results.get(docVersion.getDocumentID()).add(new PageListPageDocVersionView(pageListPageProperties, docVersion));
          }
        }
      } catch(SQLException ex) {
        // Only SQL errors are logged here before being rethrown; other exceptions pass up
        // unlogged.
        _logger.log(Level.SEVERE, statementString, ex);
        throw ex;
      }
      return results;
    }
  }

  /**
   * Overload the generic update method so the table will automatically be set
   */
  @Override
  public void update(AppContext ctx, BaseObject object)
    throws SQLException, Exception
  {
    super.update(ctx, TABLENAME, object);
  }

  /**
   * Overload the generic insert method so the table will automatically be set
   */
  @Override
  public void insert(AppContext ctx, String Id, BaseObject object) throws
    SQLException, Exception, NameConflictException
  {
    super.insert(ctx, TABLENAME, Id, object);
  }


  /**
   * Setup the resultFields
   */
  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
  {
  }

  /**
   * Setup the data for saving
   */
  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
  {
    // Columns written on insert and update, matching the ones loadData reads, plus the Deleted
    // flag taken from the base object.
    formatter.addStringField(Columns.DOCVERSIONID, ((PageListPageProperties)object).getDocVersionID(), false);
    formatter.addStringField(Columns.PAGENAME, ((PageListPageProperties)object).getPageName(), false);
    formatter.addStringField(Columns.APPROVELSTATUS, ((PageListPageProperties)object).getApprovalStatus(), false);
    formatter.addIntField(Columns.VERSIONPAGEINDEX, ((PageListPageProperties)object).getVersionPageIndex());
    formatter.addStringField(Columns.SOURCEID, ((PageListPageProperties)object).getSourceID(), false);
    formatter.addStringField(Columns.SHEETNAME, ((PageListPageProperties)object).getSheetName(), false);
    formatter.addStringField(Columns.SHEETSIDE, ((PageListPageProperties)object).getSheetSide(), false);
    formatter.addBooleanField(Columns.BLANK, ((PageListPageProperties)object).getBlank());
    formatter.addIntField(Columns.ANNOTATION, ((PageListPageProperties)object).getHasAnnotation());
    formatter.addBooleanField("Deleted", object.isDeleted());
  }

  /**
   * No subitems to save
   */
  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object)
    throws SQLException, Exception
  {
  }
}
