/*
 * Reads and writes document-version attribute values held in Doc_Attributes, building SQL with the
 * context's SqlSelectFormatter or SqlUpdateFormatter and running it on the context's connection.
 * Loaders fill maps, lists or vectors supplied by the caller, group rows by version ID, and most
 * return whether anything was found. Category-driven methods merge stored values with a category's
 * attribute list, from CategoryCache or CategoryListDB, so attributes with no stored value still
 * appear. Write paths load values through loadAttributesByCategory or loadAllDocAttrValues and
 * change them in memory. They then persist the values through DocVersionDB or DocVerAttrValueDB,
 * or leave the changed list on the version for the caller. Each query clears the context's
 * formatter before building, because the same formatter instance is reused across queries.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.exceptions.NoUpdateDocAttrOnApprovedDocException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends DocVerAttrValueDB and relies on its setupViewResultFields, loadAttrValueRecord,
 * loadAttrValueViewRecord, loadAttrValueRecordACatAll and findDocAttributeValue to choose columns
 * and turn rows into value objects. Instances keep no fields of their own, so the static helpers
 * simply create a fresh instance per call.
 */
public class DocVerAttrMgrDB extends DocVerAttrValueDB {

  /**
   * Every catch block below logs through this at SEVERE with a method label and then rethrows, so
   * callers still receive the original exception.
   */
  private static final Logger _logger = LogMgr.getLogger(DocVerAttrMgrDB.class);

  /**
   * Sets the attribute values on the document version as well as saves changes to document and attribute values in the database.
   * 
   * @param docVersion
   * @param attributes
   * @throws SQLException
   * @throws Exception
   */
  public static void setAttributesOnDocVersion(AppContext ctx, final DocVersion docVersion,
      final AttrValuesContainer attributes) throws SQLException, Exception {

    // A null container means nothing to set: the version is neither loaded nor updated.
    if (attributes == null)
      return;

    DocVerAttrMgrDB dvmdb = new DocVerAttrMgrDB();
    // Uses the version's current category, so the list has one entry per attribute in that
    // category, each carrying its stored value if one exists.
    Vector<DocVerAttrValue> list = dvmdb.loadAttributesByCategory(ctx, docVersion.getDocumentID(),
        docVersion.getObjectID(), docVersion.getAttributeCategoryID());

    DocVerAttrValue dvav;

    for (Object obj : list) {
      dvav = (DocVerAttrValue) obj;

      // Only attributes present in the container change. For example, if the category holds A, B
      // and C and the container holds only B, then A and C keep their loaded values, so partial
      // containers are fine.
      BaseAttrValue value = attributes.getAttrValue(dvav.getAttributeID());

      if (value != null) {
        dvav.updateValue(value);
      }
    }
    // The whole list replaces the version's attribute list; without the update call that follows,
    // the changed values would stay in memory only.
    docVersion.setAttributeList(list);
    DocVersionDB dvdb = new DocVersionDB();
    dvdb.update(ctx, docVersion);
  }

  /**
   * Adds values to result keyed by document version ID, limited to the given attribute IDs. Rows
   * are appended to any lists already in result rather than replacing them. Returns true when
   * either input is empty (result is then cleared) or when result ends up non-empty.
   */
  public boolean loadDocAttrValuesByIds(AppContext ctx, Collection<String> docVersionIds,
      Collection<String> attributeIds, Map<String, List<DocVerAttrValue>> result) throws SQLException {
    // Passed to loadAttrValueRecord for every row of every batch, so whatever that method records
    // here carries over from one batch to the next.
    Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();

    boolean retval = false;
    if (docVersionIds.isEmpty() || attributeIds.isEmpty()) {
      result.clear();
      retval = true;
      return retval;
    }

    // Version IDs are split by CollectionUtils.batch into lists of at most 999, so each query's
    // ID-set condition stays bounded; for example, 2,000 IDs give three queries.
    List<List<String>> batchedDocVerIDList = CollectionUtils.batch(docVersionIds, 999);
    for (List<String> docVerIDBatch : batchedDocVerIDList) {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      // The same loadAll value must reach both setupViewResultFields and loadAttrValueRecord, so
      // that the columns the reader expects are the ones that were selected.
      boolean loadAll = true;

      setupViewResultFields(formatter, loadAll);

      formatter.setView("Doc_AttributeQ");

      formatter.addIdSetWhereField(docVerIDBatch, "DATTR_Version_Id");
      // Attribute IDs are not batched; the whole collection goes into every batch's query.
      formatter.addIdSetWhereField(attributeIds, "BATTR_Attr_Id");

      formatter.addBooleanWhereField(false, "BATTR_Deleted");
      // Rows are appended in the order they are read, so this ordering becomes the order inside
      // each version's list.
      formatter.addOrderByField("DOCREF_Order");

      String statementString = formatter.getStatement();
      DocVerAttrValue object = null;
      String key;
      try (Statement s = ctx.getConnection().createStatement()) {
        try (ResultSet rs = s.executeQuery(statementString)) {
          while (rs.next()) {
            key = JdbcUtility.getID(rs, "BATTR_Id");
            object = (DocVerAttrValue) loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
            // Rows for which loadAttrValueRecord returns null are skipped.
            if (object != null) {
              String docVersionId = object.getDocumentVersionID();
              List<DocVerAttrValue> docVerAttrValues = result.get(docVersionId);
              // The per-version list is created the first time that version ID appears, including
              // on a later batch.
              if (docVerAttrValues == null) {
                docVerAttrValues = new ArrayList<DocVerAttrValue>();
                result.put(docVersionId, docVerAttrValues);
              }
              docVerAttrValues.add(object);
            }
          }
        }
      } catch (SQLException ex) {
        // If a later batch fails, result keeps the rows already added by earlier batches when the
        // exception propagates.
        _logger.log(Level.SEVERE, "loadDocAttrValuesByIds", ex);
        throw ex;
      }
    }
    retval = !result.isEmpty();
    return retval;
  }

  /**
   * Follows the same batching, grouping and return rule as loadDocAttrValuesByIds, but returns all
   * non-deleted attributes of each version from Doc_Attribute_ValuesQ, with no ordering.
   */
  public boolean loadDocAttrValuesByDocVerIds(AppContext ctx, Collection<String> docVersionIds,
      Map<String, List<DocVerAttrValue>> result) throws SQLException {
    Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();

    boolean retval = false;
    if (docVersionIds.isEmpty()) {
      result.clear();
      retval = true;
      return retval;
    }

    List<List<String>> batchedDocVerIDList = CollectionUtils.batch(docVersionIds, 999);
    for (List<String> docVerIDBatch : batchedDocVerIDList) {

      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      // Here loadAll is false. It must stay the same for the column setup and for the row reader
      // below.
      boolean loadAll = false;

      setupViewResultFields(formatter, loadAll);

      formatter.setView("Doc_Attribute_ValuesQ");

      formatter.addIdSetWhereField(docVerIDBatch, "DATTR_Version_Id");
      formatter.addBooleanWhereField(false, "BATTR_Deleted");

      String statementString = formatter.getStatement();
      DocVerAttrValue object = null;
      String key;
      try (Statement s = ctx.getConnection().createStatement()) {
        try (ResultSet rs = s.executeQuery(statementString)) {
          while (rs.next()) {
            key = JdbcUtility.getID(rs, "BATTR_Id");
            object = (DocVerAttrValue) loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
            if (object != null) {
              String docVersionId = object.getDocumentVersionID();
              List<DocVerAttrValue> docVerAttrValues = result.get(docVersionId);
              if (docVerAttrValues == null) {
                docVerAttrValues = new ArrayList<DocVerAttrValue>();
                result.put(docVersionId, docVerAttrValues);
              }
              docVerAttrValues.add(object);
            }
          }
        }
      } catch (SQLException ex) {
        _logger.log(Level.SEVERE, "loadDocAttrValuesByDocVerIds", ex);
        throw ex;
      }
    }
    retval = !result.isEmpty();
    return retval;

  }

  /**
   * Appends one version's values to list without clearing it first. Returns false only when list
   * is empty afterwards, so a list that already had entries yields true even if no row matched.
   */
  public boolean loadAllDocAttrValues(AppContext ctx, String docId, String versionId, List<DocVerAttrValue> list)
      throws SQLException {
    boolean retval = true;
    Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();

    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      boolean loadAll = false;

      setupViewResultFields(formatter, loadAll);

      formatter.setView("Doc_Attribute_ValuesQ");

      // docId is optional; when it is null, rows are filtered by version alone.
      if (docId != null)
        formatter.addIdWhereField(docId, "DATTR_Doc_Id", (short) 1);

      formatter.addIdWhereField(versionId, "DATTR_Version_Id", (short) 1);
      formatter.addBooleanWhereField(false, "BATTR_Deleted");

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      DocVerAttrValue object = null;
      String key;
      while (rs.next()) {
        key = JdbcUtility.getID(rs, "BATTR_Id");
        object = (DocVerAttrValue) loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
        if (object != null)
          list.add(object);
      }

      if (list.isEmpty())
        retval = false;

    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "loadAllDocAttrValues", ex);
      throw ex;

    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "loadAllDocAttrValues", ex);
      throw ex;

    } finally {
      try {
        // The result set is closed before its statement. Close failures are swallowed so they
        // cannot hide an exception already in flight or change the return value.
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      } catch (SQLException se) {
      }
    }

    return retval;

  }

  /**
   * Sets Attr_Value to null and stamps last_modified on non-deleted Doc_Attributes rows of one
   * version whose attribute belongs to the category. The rows themselves are kept; only their
   * values are cleared.
   */
  @Deprecated
  public void clearAttributeValuesByCategory(AppContext ctx, String docID, String versionID, String categoryID)
      throws SQLException {

    String statementString = "";
    Statement s = null;
    try {

      SqlSelectFormatter helpFormatter = ctx.getSqlSelectFormatter();
      helpFormatter.clear();
      helpFormatter.addResultField("Attr_Id");
      helpFormatter.setView("Attribute_Category_Map");
      helpFormatter.addIdWhereField(categoryID, "Category_Id", (short) 1);

      // The category's attribute-ID select is rendered to SQL text and placed into the update's
      // Attr_Id condition, so clearing runs as one statement, in the same way the project loader
      // embeds its V_Id subquery.
      String subStatementString = helpFormatter.getStatement();

      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
      formatter.clear();
      formatter.setView("Doc_Attributes");
      formatter.addTimestampField("last_modified");
      formatter.addIdField("Attr_Value", null);

      formatter.addIdWhereField(docID, "Doc_Id", (short) 1);
      formatter.addIdWhereField(versionID, "Version_Id", (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");

      formatter.addStringWhereField(subStatementString, "Attr_Id", (short) 9, (short) -1);

      statementString = formatter.getUpdateStatement();

      s = ctx.getConnection().createStatement();
      s.executeUpdate(statementString);

    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "clearAttributeValuesByCategory", ex);
      throw ex;

    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "clearAttributeValuesByCategory", ex);
      throw ex;

    } finally {
      try {
        if (s != null)
          s.close();
      } catch (SQLException se) {
      }
    }

  }

  /**
   * Returns one entry for each attribute of a category, each paired with the version's stored
   * value where one exists. Returns an empty vector when no valid category ID can be found or the
   * cache has no such category.
   */
  public Vector<DocVerAttrValue> loadAttributesByCategory(AppContext ctx, String docId, String versionId,
      String categoryID) throws SQLException, ExecutionException {

    try {
      // Load all attribute values from Doc_Attributes regardless of the current category assigned to document version.
      DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
      // Stored values are fetched before the category is resolved, so this query runs even when an
      // empty vector is returned later.
      Hashtable<String, BaseAttrValue> documentAttributes = docVerAttrValueDB.findDocVersionAttributeByAttIDs(ctx,
          versionId, null);

      Vector<DocVerAttrValue> docAttributesInCategory;

      // When categoryID is null or not in ID format, the version is loaded to use its own
      // category; updateDocAttrsByTaskSpecifications relies on this by passing null.
      if (!IdGenerator.isIDFormat(categoryID)) {
        DocVersion docVersion = new DocVersion();
        DocVersionDB docVersionDB = new DocVersionDB();
        docVersionDB.load(ctx, versionId, docVersion);
        categoryID = docVersion.getAttributeCategoryID();
      }

      // Checked again because the loaded version may have no valid category either.
      if (!IdGenerator.isIDFormat(categoryID)) {
        return new Vector<DocVerAttrValue>();
      }

      // The category comes from CategoryCache rather than from a direct query; a null result gives
      // an empty vector.
      Category category = CategoryCache.get(ctx, categoryID);
      if (category == null) {
        return new Vector<DocVerAttrValue>();
      }

      docAttributesInCategory = AttributeUtil.convertValuesToDocVersionAttributes(docId, versionId, documentAttributes,
          category.getAttributeList());

      return docAttributesInCategory;

    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "loadAttributesByCategory", ex);
      throw ex;

    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "loadAttributesByCategory", ex);
      throw ex;
    }
  }

  /**
   * Fills list with AttributeValueView entries for one version, in category order. Each entry is
   * either the stored value's view or a fresh empty value for a category attribute with no stored
   * row. list is replaced, not appended to, and the method returns whether it ended non-empty.
   */
  public boolean loadAttributesViewByCategory(AppContext ctx, String docId, String versionId,
      Vector<AttributeValueView> list, Vector<Criteria> filterList) throws SQLException {

    boolean retval = false;
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    Hashtable<String, AttributeValueView> helpAttributeTable = new Hashtable<String, AttributeValueView>();
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      boolean loadAll = true;

      // Adds the attribute-definition columns from AttributeDB as well as this class's value
      // columns, so each view row carries both.
      AttributeDB.setupViewResultFields(formatter);
      setupViewResultFields(formatter, loadAll);

      formatter.setView("Doc_AttributeQ");
      formatter.addIdWhereField(docId, "DATTR_Doc_Id", (short) 1);
      formatter.addIdWhereField(versionId, "DATTR_Version_Id", (short) 1);
      // Rows are excluded when any of these deleted flags is set: attribute, value, version or
      // category mapping.
      formatter.addBooleanWhereField(false, "ATTR_Deleted");
      formatter.addBooleanWhereField(false, "BATTR_Deleted");
      formatter.addBooleanWhereField(false, "V_Deleted");
      formatter.addBooleanWhereField(false, "ATTRCAT_Deleted");

      formatter.addOrderByField("ATTRCAT_ORDER_FIELD");

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      String key;
      while (rs.next()) {
        // Keyed by the attribute ID (BATTR_Attr_Id), unlike the other loaders, which key by
        // BATTR_Id. The return value is not used; helpAttributeTable is what is looked up by
        // attribute ID below.
        key = JdbcUtility.getID(rs, "BATTR_Attr_Id");
        loadAttrValueViewRecord(rs, helpAttributeTable, key, loadAll);
      }

      Vector<AttributeValueView> resultList = new Vector<AttributeValueView>();
      Vector<AttributeValueView> attrList = new Vector<AttributeValueView>();

      AttributeValueView helpView;

      CategoryListDB categoryDB = new CategoryListDB();
      // If the category view load returns false, resultList stays empty, so list is cleared and
      // false is returned even when stored values were read.
      retval = categoryDB.loadAttributesCategoryView(ctx, docId, versionId, attrList);
      if (retval) {
        AttributeValueView attr;
        for (int i = 0; i < attrList.size(); i++) {
          attr = attrList.elementAt(i);
          String attrID = attr.getAttribute().getObjectID();
          // For example, if the category has A and B and only A has a stored value, then A comes
          // from the table and B gets a new unmodified value carrying the document and version
          // IDs. Stored values for attributes outside the category are left out.
          if (!helpAttributeTable.containsKey(attrID)) {
            // Add attributes from category to view
            // Those without values which are not in Doc_Attributes
            DocVerAttrValue newValue = new DocVerAttrValue();
            newValue.setAttributeID(attrID);
            newValue.setDocumentID(docId);
            newValue.setDocumentVersionID(versionId);
            newValue.setModified(false);

            attr.setValue(newValue);
            resultList.addElement(attr);
          } else // Add attributes which are in Doc_Attributes
          {
            helpView = helpAttributeTable.get(attrID);
            resultList.addElement(helpView);
          }
        }
      }

      // list is only touched after every query has succeeded, so an exception leaves the caller's
      // list unchanged.
      list.removeAllElements();
      list.addAll(resultList);

      if (list.size() > 0)
        retval = true;
      else
        retval = false;

    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "loadAttributesViewByCategory", ex);
      throw ex;

    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "loadAttributesViewByCategory", ex);
      throw ex;

    } finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      } catch (SQLException se) {
      }
    }
    return retval;

  }

  /**
   * For a given attribute, loads a list of document versions that have a non-deleted value record for the attribute.
   * 
   * @param ctx
   *          database connection
   * @param attrId
   *          attribute ID to search for
   * @param list
   *          new version IDs will be appended to this list
   * @return true if at least one document version ID have been found and false otherwise
   * @throws SQLException
   */
  public boolean loadDocVersionsHavingValueForAttribute(AppContext ctx, String attrId, Vector<String> list)
      throws SQLException {

    boolean retval = false;
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      formatter.setView("Doc_Attributes");
      formatter.addResultField("Version_Id");
      formatter.addIdWhereField(attrId, "Attr_Id", (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      while (rs.next()) {
        // Read by position; Version_Id is the only result field selected.
        list.addElement(rs.getString(1));
      }

      retval = list.size() > 0;

    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "loadAttributesByAttrId", ex);
      throw ex;

    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "loadAttributesByAttrId", ex);
      throw ex;

    } finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      } catch (SQLException se) {
      }
    }

    return retval;
  }

  /**
   * For every non-deleted version in a project, loads attribute values into docAttrTable, grouped
   * and keyed by version ID. The table is cleared first, and the method returns true only if it
   * ends non-empty.
   */
  public boolean loadDocVersionAttributesByCategoryAndProject(AppContext ctx, String projectId,
      Hashtable<String, Vector<DocVerAttrValue>> docAttrTable) throws SQLException {

    boolean retval = false;
    Hashtable<String, DocVerAttrValue> helpAttributeTable = new Hashtable<String, DocVerAttrValue>();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;

    if (docAttrTable == null)
      docAttrTable = new Hashtable<String, Vector<DocVerAttrValue>>();

    docAttrTable.clear();

    try {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      formatter.setView("Project_Docs");
      formatter.addResultField("Version_Id");
      formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
      formatter.addBooleanWhereField(false, "Deleted");

      // The project's version-ID select becomes SQL text used as a subquery on V_Id. The formatter
      // is cleared right after because the same instance then builds the main query.
      String subQuery = formatter.getStatement();

      formatter.clear();

      formatter.setView("Doc_Attribute_Values_AllQ");

      boolean loadAll = true;

      setupViewResultFields(formatter, loadAll);

      // V_Id drives the grouping, and ATTRCAT_Deleted with BATTR_Deleted feeds isRecordDeleted, so
      // these columns must be selected.
      formatter.addResultField("V_Id");
      formatter.addResultField("V_Doc_Id");
      formatter.addResultField("ATTRCAT_Attr_Id");
      formatter.addResultField("ATTRCAT_Deleted");

      formatter.addStringWhereField(subQuery, "V_Id", (short) 9, (short) -1);

      // Ordering by V_Id first keeps each version's rows next to each other. The loop relies on
      // this, because it closes a group whenever the ID changes; ATTRCAT_ORDER_FIELD then orders
      // values within a version.
      formatter.addOrderByField("V_Id");
      formatter.addOrderByField("ATTRCAT_ORDER_FIELD");

      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      String saveVersionID = "";
      String docVersionID = "";
      Vector<DocVerAttrValue> attrValueList = new Vector<DocVerAttrValue>();
      DocVerAttrValue object = null;
      String key = null;
      int rowCount = 0;
      // Trace with kept rows V1a, V1b and V2a: the first row sets saveVersionID to V1, and V1a and
      // V1b are appended. At V2a the V1 list is stored and a new list starts with V2a. After the
      // loop, the leftover put stores the V2 list.
      while (rs.next()) {
        docVersionID = JdbcUtility.getID(rs, "V_Id");

        // Deleted rows are filtered here, since the query has no deleted condition. They are
        // skipped before counting, so the first kept row is the one that seeds saveVersionID.
        if (isRecordDeleted(rs))
          continue;

        rowCount++;

        if (rowCount == 1) // first time round, let saved id be current id
          saveVersionID = docVersionID;

        key = JdbcUtility.getID(rs, "BATTR_Id");
        object = loadAttrValueRecordACatAll(rs, helpAttributeTable, key, loadAll);
        if (object != null) {
          // Compared ignoring case, so IDs that differ only in letter case count as the same
          // version.
          if (!saveVersionID.equalsIgnoreCase(docVersionID)) {
            docAttrTable.put(saveVersionID, attrValueList);
            attrValueList = new Vector<DocVerAttrValue>();
          }
          attrValueList.addElement(object);
          saveVersionID = docVersionID;
        }
      }

      // Add whatever is left...
      if (rowCount > 0)
        docAttrTable.put(saveVersionID, attrValueList);

      if (!docAttrTable.isEmpty())
        retval = true;
      else
        retval = false;

    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "loadDocVersionAttributesByCategoryAndProject", ex);
      throw ex;

    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "loadDocVersionAttributesByCategoryAndProject", ex);
      throw ex;

    } finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      } catch (SQLException se) {
      }
    }

    return retval;

  }

  /**
   * Uses the same grouping as the project loader, but for explicit version IDs in batches of at
   * most 999. When CollectionUtils.checkForValue rejects idList, it returns true without touching
   * docAttrTable.
   */
  public boolean loadDocVersionAttributesByCategoryAndIds(AppContext ctx, List<String> idList,
      Hashtable<String, Vector<DocVerAttrValue>> docAttrTable) throws SQLException {

    boolean retval = false;

    if (!CollectionUtils.checkForValue(idList)) {
      retval = true;
      return retval;
    }

    Hashtable<String, DocVerAttrValue> helpAttributeTable = new Hashtable<String, DocVerAttrValue>();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;

    if (docAttrTable == null)
      docAttrTable = new Hashtable<String, Vector<DocVerAttrValue>>();

    docAttrTable.clear();

    // Each batch restarts the grouping state and puts its groups into the same table.
    List<List<String>> batchedDocVerIDList = CollectionUtils.batch(idList, 999);

    try {

      for (List<String> docVerIDBatch : batchedDocVerIDList) {

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Doc_Attribute_Values_AllQ");

        boolean loadAll = true;
        setupViewResultFields(formatter, loadAll);
        formatter.addResultField("ATTRCAT_Attr_Id");
        formatter.addResultField("ATTRCAT_Deleted");
        formatter.addResultField("V_Id");
        formatter.addResultField("V_Doc_Id");
        // No deleted condition is added here either; isRecordDeleted filters rows in the loop
        // below.
        formatter.addIdSetWhereField(docVerIDBatch, "V_Id");

        formatter.addOrderByField("V_Id");
        formatter.addOrderByField("ATTRCAT_ORDER_FIELD");

        statementString = formatter.getStatement();

        s = ctx.getConnection().createStatement();
        rs = s.executeQuery(statementString);

        String saveVersionID = "";
        String docVersionID = "";
        Vector<DocVerAttrValue> attrValueList = new Vector<DocVerAttrValue>();
        DocVerAttrValue object = null;
        String key = null;
        int rowCount = 0;
        while (rs.next()) {
          docVersionID = JdbcUtility.getID(rs, "V_Id");

          if (isRecordDeleted(rs))
            continue;

          rowCount++;

          if (rowCount == 1) // first time round, let saved id be current id
            saveVersionID = docVersionID;

          key = JdbcUtility.getID(rs, "BATTR_Id");
          object = loadAttrValueRecordACatAll(rs, helpAttributeTable, key, loadAll);
          if (object != null) {
            if (!saveVersionID.equalsIgnoreCase(docVersionID)) {
              docAttrTable.put(saveVersionID, attrValueList);
              attrValueList = new Vector<DocVerAttrValue>();
            }
            attrValueList.addElement(object);
            saveVersionID = docVersionID;
          }
        }

        // Add whatever is left...
        if (rowCount > 0)
          docAttrTable.put(saveVersionID, attrValueList);

        // release this batch's resources before the next batch opens new ones
        rs.close();
        // Setting these to null after closing stops the finally block from closing them a second
        // time.
        rs = null;
        s.close();
        s = null;

        // Recomputed after each batch, so the final value reflects the table after the last batch.
        if (!docAttrTable.isEmpty())
          retval = true;
        else
          retval = false;
      }

    } catch (SQLException ex) {
      _logger.log(Level.SEVERE, "loadDocVersionAttributesByCategoryAndIds", ex);
      throw ex;

    } catch (Exception ex) {
      _logger.log(Level.SEVERE, "loadDocVersionAttributesByCategoryAndIds", ex);
      throw ex;

    } finally {
      try {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      } catch (SQLException se) {
      }
    }

    return retval;

  }

  /**
   * A row counts as deleted when either the value row or its category mapping is flagged. Both
   * columns must be among the query's result fields.
   */
  private boolean isRecordDeleted(ResultSet rs) throws SQLException {
    boolean isVersionAttrDeleted = JdbcUtility.getBoolean(rs, "BATTR_Deleted");
    boolean isAttrInCategoryDeleted = JdbcUtility.getBoolean(rs, "ATTRCAT_Deleted");
    return (isVersionAttrDeleted || isAttrInCategoryDeleted);
  }

  /**
   * Copies non-empty task specification values onto document attributes with the same name
   * (case-sensitive) and the same unit type (ignoring case). Changes go only onto the DocVersion's
   * attribute list and nothing is written to the database here. Returns true if any attribute
   * changed.
   */
  public boolean updateDocAttrsByTaskSpecifications(AppContext ctx, DocVersionView docVerView,
      Vector<AttributeValueView> taskSpecViewList, String noDocAttrUpdateflagStringValue) throws SQLException,
      NoUpdateDocAttrOnApprovedDocException, ExecutionException {

    boolean docUpdated = false;

    if (taskSpecViewList == null || taskSpecViewList.size() == 0) {
      _logger.log(Level.INFO, "updateDocAttrsByTaskSpecifications", "WCTask with no specifications defined.");
      return docUpdated;
    }

    // 1. Load document version attributes
    Vector<DocVerAttrValue> attrList = this.loadAttributesByCategory(ctx, docVerView.getDoc().getObjectID(), docVerView
        .getDocVersion().getObjectID(), null);

    if (attrList.size() == 0) {
      _logger.log(Level.INFO, "updateDocAttrsByTaskSpecifications", "Document with no assigned attributes.");
      return docUpdated;
    }

    // Read the flag that forbids updating attributes of approved documents
    if (!StringUtils.checkForValue(noDocAttrUpdateflagStringValue)) {
      // A flag value passed in by the caller skips this profile lookup.
      ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
      noDocAttrUpdateflagStringValue = profileDefDB.loadKey(ctx, "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
    }

    // Only the exact string "1" turns the approved-document restriction on; null, empty or any
    // other value leaves it off.
    boolean noUpdateApprovedDocflag = StringUtils.checkForValue(noDocAttrUpdateflagStringValue)
        && noDocAttrUpdateflagStringValue.equals("1");

    // 2. For each specification
    for (AttributeValueView taskSpecView : taskSpecViewList) {

      // 2.1 Get Case-Sensitive task specification name
      String taskSpecName = taskSpecView.getAttribute().getName();

      // Specifications without a name cannot match anything and are skipped.
      if (taskSpecName == null || taskSpecName.length() == 0)
        continue;

      // 2.2 Look for corresponding doc attribute
      for (DocVerAttrValue docAttr : attrList) {

        // A name match alone is not enough: if the unit type differs, the search moves on to later
        // attributes with the same name. After the first full match, the break ends the search, so
        // each specification updates at most one attribute.
        if (taskSpecName.equals(docAttr.getAttribute().getName())) {

          // 2.3 Found! Get new value from Task Specification
          if (!taskSpecView.getValue().isEmptyValue(true)) {
            // 2.3* Check if task specification unit type equals Doc attribute unit type
            String taskSpecUnitTypeID = taskSpecView.getAttribute().getUnitTypeID();
            if (docAttr.getAttribute().getUnitTypeID().equalsIgnoreCase(taskSpecUnitTypeID)) {
              // 3. Found! Update document attribute with value
              // 3.1 Assert the permitted operation on the Document
              if (noUpdateApprovedDocflag && docVerView.getDocVersion().getApprovalCycle() == 2
                  && ApprovalStatus.isApprovedAppStatus(docVerView.getDocVersion().getApprovalStatus())) {
                throw new NoUpdateDocAttrOnApprovedDocException("Cannot update Doc Attributes for Document "
                    + "(version ID: " + docVerView.getDocVersion().getObjectID() + ") as it has been Approved.");
              }
              // Empty document or version IDs are filled from the view before the value is set.
              if (docAttr.getDocumentVersionID().length() == 0)
                docAttr.setDocumentVersionID(docVerView.getDocVersion().getObjectID());
              if (docAttr.getDocumentID().length() == 0)
                docAttr.setDocumentID(docVerView.getDoc().getObjectID());
              docAttr.updateValue(taskSpecView.getValue());
              docUpdated = true;
              break;
            }
          }
          // 2.4 If value is empty then nothing changes at all
        }
      }// end for doc attributes
    }// end specs of task

    // The list is attached only when something changed, leaving the version's attribute list
    // untouched otherwise.
    if (docUpdated)
      docVerView.getDocVersion().setAttributeList(attrList);

    return docUpdated;
  }

  /**
   * Retrieve the value for a given attribute name on a given kernel document version object.
   * This method will make two backend calls to the database.
   * This method can be very handy but must used carefully as it can result in extra queries if there are more than 1 attribute on the same object.
   * DO NOT USE IT IN A LOOP !!!
   * 
   * @param ctx
   * @param docVersion
   * @param attName
   * @return
   * @throws SQLException
   */
  public static String getDocVersionAttValue(AppContext ctx, DocVersion docVersion, String attName) throws SQLException {
    // Defaults to a case-sensitive name lookup.
    boolean caseSensitive = true;
    return getDocVersionAttValue(ctx, docVersion, attName, caseSensitive);
  }

  /**
   * @see DocVerAttrMgrDB#getDocVersionAttValue(AppContext, DocVersion, String)
   */
  public static String getDocVersionAttValue(AppContext ctx, DocVersion docVersion, String attName,
      boolean caseSensitive) throws SQLException {
    Attribute attribute = new Attribute();
    AttributeDB attrDB = new AttributeDB();
    attrDB.loadByName(ctx, attName, attribute, caseSensitive);

    // An unknown attribute name and a missing value both give an empty string, so callers cannot
    // tell the two apart.
    if (attribute.isLoaded()) {
      DocVerAttrMgrDB dvamDB = new DocVerAttrMgrDB();
      DocVerAttrValue attrValue = dvamDB.findDocAttributeValue(ctx, docVersion.getDocumentID(),
          docVersion.getObjectID(), attribute.getObjectID(), true);
      if (attrValue != null)
        return attrValue.getValueAsString(false);
    }
    return "";
  }

  public static DocVerAttrValue getDocVersionAttValueByAttID(AppContext ctx, String docVersionID, String docID,
      String attrID) throws SQLException {

    // Returns null without querying when AttributeDB.getAttribute does not know the ID. Note that
    // this method takes the version ID before the document ID, while findDocAttributeValue takes
    // the document ID first.
    if (AttributeDB.getAttribute(attrID) == null)
      return null;

    DocVerAttrMgrDB dvamDB = new DocVerAttrMgrDB();
    DocVerAttrValue attrValue = dvamDB.findDocAttributeValue(ctx, docID, docVersionID, attrID, true);
    return attrValue;
  }

  /**
   * Copies one version's stored values to another version, except for attributes already present
   * in attributesAlreadySet. For those, the already-set value receives the source row's object ID
   * instead.
   */
  public static void copyDocAttributesNoOverwrite(AppContext ctx, String origDocId, String origVersionId,
      String newDocId, String newVersionId, AttrValuesContainer attributesAlreadySet) throws SQLException, Exception {

    Vector<DocVerAttrValue> orginalAttributes = new Vector<DocVerAttrValue>();
    DocVerAttrMgrDB dvamDB = new DocVerAttrMgrDB();
    // The boolean result is ignored; if the source has no values, nothing is copied.
    dvamDB.loadAllDocAttrValues(ctx, origDocId, origVersionId, orginalAttributes);

    DocVerAttrValue object = null;
    DocVerAttrValueDB objectDB = null;
    for (int i = 0; i < orginalAttributes.size(); i++) {
      object = orginalAttributes.elementAt(i);

      if (null != object) {

        if (!attributesAlreadySet.containsAttrValue(object.getAttributeID())) {
          // Clearing the loaded flag and object ID and resetting deleted makes insert treat the
          // loaded object as a new row under the new IDs. For example, if the source has A and B
          // and the container has B, then A is inserted for the new version and B's container
          // value takes the source row's object ID.
          object.setLoaded(false);
          object.setObjectID("");
          object.setDeleted(false);
          object.setDocumentID(newDocId);
          object.setDocumentVersionID(newVersionId);

          // The DB helper is created once, on the first insert, and reused for the rest.
          if (null == objectDB)
            objectDB = new DocVerAttrValueDB();

          objectDB.insert(ctx, object);
        } else {
          attributesAlreadySet.getAttrValue(object.getAttributeID()).setObjectID(object.getObjectID());
        }
      }
    }

  }

  /**
   * Returns a set of unique attribute values (of type String)
   * for the specified project ID and attribute ID.
   * For multivalued attributes, values are parsed and collected
   * to include in the returned set.
   *
   * @param ctx
   * @param projectId
   * @param attrId
   * @return
   * @throws SQLException
   */
  public Set<String> getUniqueDocVerAttrValuesByProjectId(AppContext ctx, String projectId, String attrId) throws SQLException {
    Set<String> retValues = new HashSet<>();
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    
    formatter.setView("Doc_Attributes");
    if (formatter.getDBType() == 1) {
      // When getDBType returns 1, the column is wrapped in to_char and aliased back to Attr_Value,
      // so DISTINCT can apply and the lookup by that name below still works.
      formatter.addResultField("to_char(Attr_Value)", "Attr_Value");
    } else {
      formatter.addResultField("Attr_Value");
    }
    
    // DISTINCT removes repeated stored strings, and the HashSet removes repeats after splitting;
    // for example, "a | b" and "b | c" give {a, b, c}.
    formatter.setDistinct(true);
    
    addDocVerAttrValuesByProjectIdQuery(formatter, projectId, attrId);
    
    String statement = formatter.getStatement();
    
    try (Statement s = ctx.getConnection().createStatement();
        ResultSet rs = s.executeQuery(statement)) {
      while (rs.next()) {
        String attrVal = JdbcUtility.getString(rs, "Attr_Value");
        // Splits only on whitespace, a pipe, then whitespace, so "a|b" with no spaces stays a
        // single value.
        String[] splitValues = attrVal.split("\\s\\|\\s");
        for (String value : splitValues) {
          retValues.add(value);
        }
      }
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "getUniqueDocVerAttrValuesByProjectId", e);
      throw e;
    }
    
    return retValues;
  }
  
  /**
   * Returns a list of all attribute values (of type DocVerAttrValue) found 
   * for the specified project ID and attribute ID.
   *
   * @param ctx
   * @param projectId
   * @param attrId
   * @return
   * @throws SQLException
   */
  public List<DocVerAttrValue> getDocVerAttrValuesByProjectId(AppContext ctx, String projectId, String attrId) throws SQLException {
    List<DocVerAttrValue> values = new ArrayList<>();
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    
    formatter.setView("Doc_Attributes");
    // Qualified with the table name because the join adds Project_Docs columns; only
    // Doc_Attributes columns are selected for loadData to map into each object.
    formatter.addResultField("Doc_Attributes.*");
    
    addDocVerAttrValuesByProjectIdQuery(formatter, projectId, attrId);
    
    String statement = formatter.getStatement();
    
    try (Statement s = ctx.getConnection().createStatement();
        ResultSet rs = s.executeQuery(statement)) {
      while (rs.next()) {
        DocVerAttrValue object = new DocVerAttrValue();
        // A fresh DocVerAttrValueDB is created for each row just to call loadData.
        new DocVerAttrValueDB().loadData(rs, object);
        values.add(object);
      }
    } catch (SQLException e) {
      _logger.log(Level.SEVERE, "getDocVerAttrValuesByProjectId", e);
      throw e;
    }
    
    return values;
  }
  
  /**
   * Shared by both project queries. Joins Project_Docs on Version_Id, filters by project and
   * attribute, and excludes rows marked deleted in either table. The Deleted columns are qualified
   * because both tables have one.
   */
  private void addDocVerAttrValuesByProjectIdQuery(SqlSelectFormatter formatter, String projectId, String attrId) {
    formatter.addJoin("Project_Docs", "Project_Docs", "Project_Docs.Version_Id", "Doc_Attributes.Version_Id", (short) 0);
    
    formatter.addIdWhereField(projectId, "Project_Id");
    formatter.addIdWhereField(attrId, "Attr_Id");
    formatter.addBooleanWhereField(false, "Project_Docs.Deleted");
    formatter.addBooleanWhereField(false, "Doc_Attributes.Deleted");
  }
}
