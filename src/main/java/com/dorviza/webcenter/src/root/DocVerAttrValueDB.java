/*
 * Reads and writes attribute values attached to a document version, stored in the Doc_Attributes
 * table and read either straight from that table or through wider views. Each query method takes
 * the shared SqlSelectFormatter from the AppContext and clears it. It then adds result fields, a
 * view and where conditions, builds the SQL, runs it on the context's connection and turns the
 * rows into DocVerAttrValue objects. BaseAttributeDB fills the common attribute fields; this class
 * adds the document and version IDs. Raw table rows go through loadData, while view rows go
 * through loadDataFromView after setupViewResultFields has chosen the columns.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Supplies the Doc_Attributes table name, its view names, its ID generator and its extra Doc_Id
 * and Version_Id columns to the generic attribute load, insert and destroy logic in
 * BaseAttributeDB.
 */
public class DocVerAttrValueDB extends BaseAttributeDB implements IDestroy
{
  public static final String TABLENAME;
  static {
    // The static block also assigns _logger, which is declared further down; Java allows a plain
    // assignment before the declaration, but not a read of the field.
    TABLENAME = "Doc_Attributes";

    _logger = LogMgr.getLogger(DocVerAttrValueDB.class);
  }

  private static final Logger _logger;
  /**
   * This view gives the plain attribute value columns; findDocAttributeValue uses it when loadAll
   * is false, and findDocAttributeValues always uses it.
   */
  public static final String VIEWNAME_BASE = "Doc_Attribute_ValuesQ";
  /**
   * This view includes document reference data; it is used whenever loadAll is true and by the
   * doc-ref lookups.
   */
  public static final String VIEWNAME_VALUES = "Doc_ATTR_DOCREF_VALUESQ";
  public static final String VIEWNAME_ACAT_ALL = "Doc_Attribute_Values_AllQ";
  public static final String VIEWNAME_ACAT = "Doc_AttributeQ";

  public String getTableName()
  {
    return TABLENAME;
  }

  /**
   * Maps a raw Doc_Attributes row, whose columns have no prefix, unlike the DATTR_ columns of the
   * views. The IDs and the base value are read only when super.loadData succeeds, so a false
   * result leaves the object without them.
   */
  protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
    boolean retval = false;
    retval = super.loadData(rs, object);
    if (retval) {
      try {
        ((DocVerAttrValue)object).setDocumentID(JdbcUtility.getString(rs, "Doc_Id"));
        ((DocVerAttrValue)object).setDocumentVersionID(JdbcUtility.getString(rs, "Version_Id"));
        super.loadBaseAttrValue(rs, (BaseAttrValue)object);

        retval = true;
      } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "loadData", ex);
        throw ex;
      } catch (RuntimeException ex) {
        _logger.log(Level.SEVERE, "loadData", ex);
        throw ex;
      }
    }
    return retval;
  }

  /**
   * The two DATTR_ columns added here are the ones loadDataFromView reads, so any column added
   * here needs a matching read there.
   */
  public void setupViewResultFields(SqlSelectFormatter formatter, boolean loadAll)
  {
    super.setupViewResultFields(formatter, loadAll);

    formatter.addResultField("DATTR_Doc_Id");
    formatter.addResultField("DATTR_Version_Id");
  }

  /**
   * Reads a row from a view set up by setupViewResultFields. The callers may pass the same object
   * for several rows, so each call overwrites the IDs with the current row's values.
   */
  public boolean loadDataFromView(ResultSet rs, BaseAttrValue object, boolean loadAll)
    throws SQLException
  {
    boolean retval = false;
    retval = loadDataFromViewBase(rs, object, loadAll);
    if (retval) {
      try {
        DocVerAttrValue docAttr = (DocVerAttrValue)object;
        docAttr.setDocumentID(JdbcUtility.getString(rs, "DATTR_Doc_Id"));
        docAttr.setDocumentVersionID(JdbcUtility.getString(rs, "DATTR_Version_Id"));
        // Runs only after the base fields and both IDs have been set from this row.
        object.successfulUpdate();
      } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "loadDataFromView", ex);
        throw ex;
      } catch (Exception ex) {
        _logger.log(Level.SEVERE, "loadDataFromView", ex);
        throw ex;
      }
    }
    return retval;
  }

  /**
   * Unlike loadDataFromView, the attribute and ID columns are read even when the base load returns
   * false, and the base result is still what gets returned.
   */
  protected boolean loadDataFromViewACatAll(ResultSet rs, DocVerAttrValue object, boolean loadAll)
    throws SQLException
  {
    boolean retval = false;

    retval = super.loadDataFromViewBase(rs, object, loadAll);
    try
    {
      object.setAttributeID(JdbcUtility.getString(rs, "ATTRCAT_Attr_Id"));
      object.setDocumentID(JdbcUtility.getString(rs, "V_Doc_Id"));
      object.setDocumentVersionID(JdbcUtility.getString(rs, "V_Id"));
      object.successfulUpdate();
    }
    catch (SQLException ex) {
      _logger.log(Level.SEVERE, "loadDataFromView2", ex);
      throw ex;
    } catch (RuntimeException ex) {
      _logger.log(Level.SEVERE, "loadDataFromView2", ex);
      throw ex;
    }
    return retval;
  }

  /**
   * Caches objects by key across rows. For a key already in the table, it reloads the cached
   * object and returns null. A new object is returned only when it is created and loads
   * successfully, and it is cached only when the key has a value. A failed load returns null and
   * caches nothing.
   */
  protected DocVerAttrValue loadAttrValueRecordACatAll(ResultSet rs, Hashtable<String, DocVerAttrValue> docAttributeTable, String key, boolean loadAll)
    throws SQLException
  {
    DocVerAttrValue object = null;

    if (docAttributeTable.containsKey(key)) {
      object = docAttributeTable.get(key);
      loadDataFromViewACatAll(rs, object, loadAll);
    } else {
      object = new DocVerAttrValue();
      if (loadDataFromViewACatAll(rs, object, loadAll)) {
        if (StringUtils.checkForValue(key)) {
          docAttributeTable.put(key, object);
        }
        return object;
      }

    }

    return null;
  }

  public boolean load(AppContext ctx, String Id, BaseObject base)
    throws SQLException
  {
    return super.load(ctx, "Doc_Attributes", Id, base);
  }

  /**
   * Returns raw rows that carry the given attribute, mapped through loadData. For example,
   * attrValue "abc" is compared as "ABC" against the CLOB column, and a null or empty attrValue
   * adds no value condition at all.
   */
  public Vector<DocVerAttrValue> loadDocsWithAttValue(AppContext ctx, String attrID, String attrValue, boolean checkAllVersions)
    throws SQLException
  {
    String statementString = "";
    ResultSet rs = null;
    Statement s = null;

    Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();
    // Caps the result at 10000 rows. Database types 0 and 2 get a TOP clause and type 1 gets a
    // rownum condition, so any other type has no cap.
    int MAX_ROWS = 10000;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Doc_Attributes");

      if ((formatter.getDBType() == 0) || (formatter.getDBType() == 2))
        formatter.setTop(MAX_ROWS);
      else if (formatter.getDBType() == 1) {
        formatter.addIntWhereField(10000, "rownum", (short)5, (short)-1);
      }

      // When only the current versions are wanted, the inner join keeps only rows whose Version_Id
      // also appears in Project_Docs.
      if (!checkAllVersions)
      {
        String projectDocsAs = "ProjectDocs";
        formatter.addJoin("Project_Docs", projectDocsAs, "Doc_Attributes.Version_Id", projectDocsAs + "." + "Version_Id", (short)0);
      }
      formatter.addIdWhereField(attrID, "Attr_Id", (short)1);
      if (StringUtils.checkForValue(attrValue)) {
        formatter.addClobEqualsWhereField(attrValue.toUpperCase(), "Attr_Value");
      }
      // The deleted flag is qualified with the table name, because after the join both tables may
      // have a Deleted column.
      formatter.addBooleanWhereField(false, "Doc_Attributes.Deleted");

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      while (rs.next())
      {
        DocVerAttrValue docVerAttr = new DocVerAttrValue();
        if (loadData(rs, docVerAttr)) list.add(docVerAttr);
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "loadDocsWithAttValue", ex);
      throw ex;
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "loadDocsWithAttValue", ex);
      throw ex;
    }
    finally {
      // Errors while closing are swallowed, so they cannot hide an exception that is already being
      // thrown or replace the result.
      try {
        if (rs != null) rs.close();
        if (s != null) s.close(); 
      }
      catch (SQLException localSQLException1)
      {
      }
    }
    return list;
  }

  /**
   * Like the checkAllVersions=false variant, but it also filters on the Project_Docs project ID,
   * so only versions linked to projectID come back.
   */
  public Vector<DocVerAttrValue> loadDocsWithAttValue(AppContext ctx, String attrID, String attrValue, String projectID)
    throws SQLException
  {
    Vector<DocVerAttrValue> list = new Vector<DocVerAttrValue>();
    int MAX_ROWS = 10000;
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView("Doc_Attributes");

    if ((formatter.getDBType() == 0) || (formatter.getDBType() == 2))
      formatter.setTop(MAX_ROWS);
    else if (formatter.getDBType() == 1) {
      formatter.addIntWhereField(10000, "rownum", (short)5, (short)-1);
    }

    String projectDocsAs = "ProjectDocs";
    formatter.addJoin("Project_Docs",projectDocsAs,"Doc_Attributes.Version_Id",projectDocsAs+"."+"Version_Id", (short)0);
    formatter.addIdWhereField(attrID, "Attr_Id", (short)1);
    if (StringUtils.checkForValue(attrValue)) {
      formatter.addClobEqualsWhereField(attrValue.toUpperCase(), "Attr_Value");
    }
    formatter.addIdWhereField(projectID, projectDocsAs+"."+"Project_Id", (short)1);
    formatter.addBooleanWhereField(false, "Doc_Attributes.Deleted");

    String statement = formatter.getStatement();
    // The try-with-resources block closes the ResultSet and then the Statement, even when loadData
    // throws.
    try (
       Statement s = ctx.getConnection().createStatement();
       ResultSet rs = s.executeQuery(statement)
      )
    {
      while (rs.next()) {
        DocVerAttrValue docVerAttr = new DocVerAttrValue();
        if (loadData(rs, docVerAttr)) list.add(docVerAttr);
      }

      return list;
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "loadDocsWithAttValue", e);
      throw e;
    }
  }

  /**
   * Returns the integer in the first column of the first row, or 0 when no row comes back. Here
   * only a null attrValue skips the value condition, so an empty string still adds an equality
   * condition on "".
   */
  public int countDocsWithAttValue(AppContext ctx, String attrID, String attrValue, String excludeID) throws SQLException { int resultCount = 0;
    String statementString = "";
    ResultSet rs = null;
    Statement s = null;
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Doc_Attributes");
      formatter.addResultField("Attr_Id", (short)9);
      formatter.addIdWhereField(attrID, "Attr_Id", (short)1);
      if (attrValue != null) formatter.addClobEqualsWhereField(attrValue.toUpperCase(), "Attr_Value");
      // An excludeID that fails IdGenerator.isIDFormat adds no Doc_Id condition, so a null or
      // malformed ID excludes nothing.
      if (IdGenerator.isIDFormat(excludeID)) formatter.addIdWhereField(excludeID, "Doc_Id", (short)11);
      formatter.addBooleanWhereField(false, "Deleted");

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      if (rs.next()) {
        resultCount = JdbcUtility.getInt(rs, 1);
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "countDocsWithAttValue", ex);
      throw ex;
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "countDocsWithAttValue", ex);
      throw ex;
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (s != null) s.close(); 
      }
      catch (SQLException localSQLException1)
      {
      } } return resultCount;
  }

  public DocVerAttrValue findDocAttributeValue(AppContext ctx, String docId, String versionId, String attrId, boolean applyDeletedFlag)
    throws SQLException
  {
    return findDocAttributeValue(ctx, docId, versionId, attrId, applyDeletedFlag, false);
  }

  /**
   * Loads every matching row into one DocVerAttrValue. It returns null when no row comes back or
   * when loading a row fails. When several rows load, the fields from the last row are kept.
   */
  public DocVerAttrValue findDocAttributeValue(AppContext ctx, String docId, String versionId, String attrId, boolean applyDeletedFlag, boolean loadAll)
    throws SQLException
  {
    DocVerAttrValue docAttrVal = null;
    boolean retval = false;
    String statementString = "";
    ResultSet rs = null;
    Statement s = null;
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      setupViewResultFields(formatter, loadAll);

      if (loadAll)
        formatter.setView("Doc_ATTR_DOCREF_VALUESQ");
      else {
        formatter.setView("Doc_Attribute_ValuesQ");
      }

      // A null docId leaves out the document condition, so the match rests on version and
      // attribute alone. versionId and attrId are always added.
      if (docId != null) {
        formatter.addStringWhereField(docId, "DATTR_Doc_Id", (short)1, (short)-1);
      }
      formatter.addStringWhereField(versionId, "DATTR_Version_Id", (short)1, (short)-1);
      formatter.addStringWhereField(attrId, "BATTR_Attr_Id", (short)1, (short)-1);
      // When applyDeletedFlag is false, rows marked deleted are matched as well.
      if (applyDeletedFlag) {
        formatter.addBooleanWhereField(false, "BATTR_Deleted");
      }

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      docAttrVal = new DocVerAttrValue();
      while (rs.next())
      {
        retval = loadDataFromView(rs, docAttrVal, loadAll);
        if (!retval)
        {
          break;
        }
      }
      // retval stays false when the loop never runs, so zero rows give a null result rather than
      // an empty object.
      if (!retval)
      {
        docAttrVal = null;
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "findDocAttribute", ex);
      throw ex;
    } catch (RuntimeException ex) {
      _logger.log(Level.SEVERE, "findDocAttribute", ex);
      throw ex;
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (s != null) s.close(); 
      }
      catch (SQLException localSQLException)
      {
      } } return docAttrVal;
  }

  /**
   * Loads attribute values with their document references and returns each reference's properties
   * keyed by the reference's object ID. A null or empty collection adds no condition for that
   * column. A single ID becomes an equality test and more than one becomes a set test.
   */
  public Map<String, Vector<DocumentRefAttrProperty>> loadDocRefProperties(AppContext ctx, Collection<String> parentDocVerIds, Collection<String> docRefIds)
    throws SQLException
  {
    boolean retval = false;
    String statementString = "";
    ResultSet rs = null;
    Statement s = null;
    SqlSelectFormatter formatter = null;
    BaseAttrValue attrVal = null;

    try
    {
      formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      boolean loadAll = true;
      setupViewResultFields(formatter, loadAll);

      formatter.setView("Doc_ATTR_DOCREF_VALUESQ");

      if (parentDocVerIds != null && !parentDocVerIds.isEmpty()) {
        if (parentDocVerIds.size() == 1) {
          String parentDocVerId = (String)parentDocVerIds.iterator().next();
          formatter.addIdWhereField(parentDocVerId, "DATTR_Version_Id", (short)1);
        } else if (parentDocVerIds.size() > 1) {
          formatter.addIdSetWhereField(parentDocVerIds, "DATTR_Version_Id");
        }
      }

      if (docRefIds != null && !docRefIds.isEmpty()) {
        if (docRefIds.size() == 1) {
          String attrID = (String)docRefIds.iterator().next();
          formatter.addIdWhereField(attrID, "DOCREF_Id", (short)1);
        } else if (docRefIds.size() > 1) {
          formatter.addIdSetWhereField(docRefIds, "DOCREF_Id");
        }
      }

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      String attID = "";
      // Rows are grouped by BATTR_Id, so each attribute value with several reference rows is built
      // up in one shared object.
      Hashtable<String, BaseAttrValue> attributesTable = new Hashtable<String, BaseAttrValue>();
      while (rs.next()) {
        attID = JdbcUtility.getID(rs, "BATTR_Id");
        attrVal = null;
        if (attributesTable.containsKey(attID)) {
          attrVal = attributesTable.get(attID);
        } else {
          attrVal = new DocVerAttrValue();
        }

        retval = loadDataFromView(rs, attrVal, loadAll);
        // A failed row stops the scan; the attributes gathered so far are still used and the
        // method returns their references.
        if (!retval) {
          break;
        }

        attributesTable.put(attID, attrVal);
      }

      Map<String, Vector<DocumentRefAttrProperty>> refProps = new HashMap<String, Vector<DocumentRefAttrProperty>>();
      for (BaseAttrValue attrValue : attributesTable.values()) {
        if (attrValue.getDocReferences() != null) {
          for (DocumentReferenceAttributeView docRefAttributeView : attrValue.getDocReferences())
          {
            // If two attribute values hold a reference with the same object ID, the later one in
            // the Hashtable's iteration order replaces the earlier one.
            refProps.put(docRefAttributeView.getObjectID(), docRefAttributeView.getDocRefProperties());
          }

        }

      }

      return refProps;
    }
    catch (SQLException ex) {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw ex;
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw ex; } finally {
      try { if (rs != null) rs.close();
        if (s != null) s.close(); 
      }
      catch (SQLException localSQLException1)
      {
      } }
  }

  /**
   * Returns the attribute values of one document version, keyed by BATTR_Id rather than by
   * attribute ID. A null or empty attrIDs returns every attribute of the version. Rows are grouped
   * as in loadDocRefProperties, and a failed row ends the scan with the partial table.
   */
  public Hashtable<String, BaseAttrValue> findDocVersionAttributeByAttIDs(AppContext ctx, String docVersionID, Collection<String> attrIDs)
    throws SQLException
  {
    boolean retval = false;
    String statementString = "";
    ResultSet rs = null;
    Statement s = null;
    SqlSelectFormatter formatter = null;
    BaseAttrValue attrVal = null;

    try
    {
      formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      boolean loadAll = true;
      setupViewResultFields(formatter, loadAll);

      formatter.setView("Doc_ATTR_DOCREF_VALUESQ");
      formatter.addIdWhereField(docVersionID, "DATTR_Version_Id", (short)1);

      if (attrIDs != null && !attrIDs.isEmpty()) {
        if (attrIDs.size() == 1) {
          String attrID = (String)attrIDs.iterator().next();
          formatter.addIdWhereField(attrID, "BATTR_Attr_Id", (short)1);
        } else if (attrIDs.size() > 1) {
          formatter.addIdSetWhereField(attrIDs, "BATTR_Attr_Id");
        }
      }

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      String attID = "";
      Hashtable<String, BaseAttrValue> attributesTable = new Hashtable<String, BaseAttrValue>();
      while (rs.next()) {
        attID = JdbcUtility.getID(rs, "BATTR_Id");
        attrVal = null;
        if (attributesTable.containsKey(attID)) {
          attrVal = attributesTable.get(attID);
        } else {
          attrVal = new DocVerAttrValue();
        }

        retval = loadDataFromView(rs, attrVal, loadAll);
        if (!retval) {
          break;
        }

        attributesTable.put(attID, attrVal);
      }
      return attributesTable;
    }
    catch (SQLException ex) {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw ex;
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw ex; } finally {
      try { if (rs != null) rs.close();
        if (s != null) s.close(); 
      }
      catch (SQLException localSQLException1)
      {
      } }
  }

  /**
   * Maps each version ID to the raw Attr_Value of one attribute, skipping deleted rows. A null or
   * empty collection leaves out the version condition, so every version carrying attrID is
   * returned.
   */
  public Map<String, String> findAttrValueForDocVerIDs(AppContext ctx, Collection<String> docVersionIDs, String attrID)
    throws SQLException
  {
    Map<String,String> docAttrMap = new HashMap<String,String>();

    String statementString = "";
    ResultSet rs = null;
    Statement s = null;
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Doc_Attributes");

      formatter.addResultField("Version_Id");
      formatter.addResultField("Attr_Value");

      formatter.addIdWhereField(attrID, "Attr_Id", (short)1);

      if (docVersionIDs != null && !docVersionIDs.isEmpty()) {
        if (docVersionIDs.size() == 1) {
          String docVersionID = (String)docVersionIDs.iterator().next();
          formatter.addIdWhereField(docVersionID, "Version_Id", (short)1);
        } else if (docVersionIDs.size() > 1) {
          formatter.addIdSetWhereField(docVersionIDs, "Version_Id");
        }

      }

      formatter.addBooleanWhereField(false, "Deleted");

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      while (rs.next())
      {
        // The columns are read by position, in the order they were added above. If one version has
        // more than one row, the last one read wins.
        docAttrMap.put(rs.getString(1), rs.getString(2));
      }
    }
    catch (SQLException e) {
      _logger.log(Level.SEVERE, "findAttrValueForDocIDs", e);
      throw e;
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw ex;
    } finally {
      try {
        if (rs != null) rs.close();
        if (s != null) s.close(); 
      }
      catch (SQLException localSQLException) {
      }
    }
    return docAttrMap;
  }

  /**
   * Returns the values of one document version keyed by attribute ID, always from the base view.
   * Rows that fail to load are skipped, and a later row with the same attribute ID replaces an
   * earlier one.
   */
  public Map<String, DocVerAttrValue> findDocAttributeValues(AppContext ctx, String docId, String versionId, boolean applyDeletedFlag)
    throws SQLException
  {
    Map<String,DocVerAttrValue> result = new HashMap<String,DocVerAttrValue>();
    String statementString = "";
    ResultSet rs = null;
    Statement s = null;
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      boolean loadAll = false;
      setupViewResultFields(formatter, loadAll);

      formatter.setView("Doc_Attribute_ValuesQ");

      formatter.addStringWhereField(docId, "DATTR_Doc_Id", (short)1, (short)-1);
      formatter.addStringWhereField(versionId, "DATTR_Version_Id", (short)1, (short)-1);

      if (applyDeletedFlag) {
        formatter.addBooleanWhereField(false, "BATTR_Deleted");
      }

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      while (rs.next()) {
        DocVerAttrValue docAttrVal = new DocVerAttrValue();
        if (loadDataFromView(rs, docAttrVal, loadAll)) {
          result.put(docAttrVal.getAttributeID(), docAttrVal);
        }
      }
    }
    catch (SQLException ex) {
      _logger.log(Level.SEVERE, "SQLException in findDocAttributeValues for documentId " + docId + " and docVersionId " + versionId, ex);
      throw ex;
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "Exception in findDocAttributeValues for documentId " + docId + " and docVersionId " + versionId, ex);
      throw ex;
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (s != null) s.close();
      }
      catch (SQLException localSQLException)
      {
      }
    }
    return result;
  }

  public void insert(AppContext ctx, String Id, BaseObject base)
    throws SQLException, Exception
  {
    super.insert(ctx, getTableName(), Id, base);
  }

  /**
   * Looks up an existing row for the same document, version and attribute before inserting. The
   * base insert gets that row, or null when there is none.
   */
  public void insert(AppContext ctx, BaseObject base)
    throws SQLException, Exception
  {
    String docId = ((DocVerAttrValue)base).getDocumentID();
    String versionId = ((DocVerAttrValue)base).getDocumentVersionID();
    String attrId = ((DocVerAttrValue)base).getAttributeID();
    // applyDeletedFlag is false here, so a row marked deleted is also found and passed on as the
    // existing object.
    DocVerAttrValue existObject = findDocAttributeValue(ctx, docId, versionId, attrId, false);
    super.insert(ctx, existObject, base);
  }

  protected void setupResultFields(SqlSelectFormatter formatter)
  {
  }

  /**
   * The method declares no checked exceptions, so any failure is wrapped in a RuntimeException.
   */
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
  {
    // Exceptions are logged and rethrown.
    try {
      // Writes the document and version IDs before the base attribute fields from super.setupData.
      formatter.addIdField("Doc_Id", ((DocVerAttrValue)object).getDocumentID());
      formatter.addIdField("Version_Id", ((DocVerAttrValue)object).getDocumentVersionID());
      super.setupData(formatter, object);
    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "setupData", ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * Passes the table name to the base destroy together with the constant 1.
   */
  public void destroy(AppContext ctx, String Id)
    throws SQLException
  {
    destroy(ctx, Id, 1, "Doc_Attributes");
  }

  /**
   * Prefixed column names of the views; they match the ones setupViewResultFields adds and
   * loadDataFromView reads.
   */
  public class ViewColumns
  {
    public static final String DOC_ATTR_VERSION_ID = "DATTR_Version_Id";
    public static final String DOC_ATTR_DOC_ID = "DATTR_Doc_Id";

    public ViewColumns()
    {
    }
  }

  /**
   * Unprefixed column names of the Doc_Attributes table itself, as read by loadData and written by
   * setupData.
   */
  public static class Columns
  {
    public static final String DOC_ID = "Doc_Id";
    public static final String VERSION_ID = "Version_Id";
    public static final String ATTRIBUTE_ID = "Attr_Id";
    public static final String ATTRIBUTE_VALUE = "Attr_Value";
    public static final String ATTRIBUTE_VALUE_XML = "Attr_Value_XML";
    public static final String USES_XML_VALUE = "Uses_XML_Value";
  }

  /**
   * Gives the base class the concrete value type to create for rows of this table.
   */
  public BaseAttrValue getNewValueObject()
  {
    return new DocVerAttrValue();
  }

  public String getFKColumnName()
  {
    return "Doc_Attr_Id";
  }

  /**
   * Takes the next document attribute ID from the context's IdGenerator, scoped to the current
   * site ID.
   */
  public String getNewID(AppContext ctx)
    throws SQLException
  {
    return ctx.getIdGenerator().getNextDocAttributeID(ctx.getSiteID());
  }
}
