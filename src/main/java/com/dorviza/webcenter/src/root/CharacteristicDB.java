/*
 * Reads and writes hierarchical characteristic records in the Characteristics table, where each
 * record's FullPath is the concatenation of its ancestors' 16-character Ids and root-level records
 * carry the path "0". Public load methods pass a LOAD_ operation code to getCharacteristics, which
 * calls buildSelect to turn the code into SQL and then fills a caller-supplied list. Each row is
 * mapped into a Characteristic by loadData. The nesting depth is derived from the path length.
 * Insert and update first check that no sibling under the same parent has the same name, and
 * destroy removes link-table rows, then the subtree, then the record itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.OracleFormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SimpleField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerFormatterWhereField;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Table-specific data access layer for characteristics on top of the generic BaseObjectDB load,
 * insert, update and destroy routines, with tree-aware queries and a subtree-first destroy.
 */
public class CharacteristicDB extends BaseObjectDB<BaseObject> implements IDestroy {

  private static final Logger _logger = LogMgr.getLogger(CharacteristicDB.class);
  public static final String TABLENAME = "Characteristics";

  /**
   * Operation codes for buildSelect; its switch uses the literal values 0 to 5, so changing a
   * constant here without changing the matching case label breaks the mapping.
   * LOAD_SINGLE_BY_PARENT has no case there and yields an empty statement.
   */
  public static final short LOAD_SINGLE = 0;
  public static final short LOAD_LEVEL = 1;
  public static final short LOAD_BRANCH = 2;
  public static final short LOAD_TREE = 3;
  public static final short LOAD_ROOT_LEVEL = 4;
  public static final short LOAD_PARENTS = 5;
  public static final short LOAD_SINGLE_BY_PARENT = 6;

  /**
   * Path stored for root-level characteristics; insert writes it when the path is blank, and
   * getParentPath and buildSelect treat it as "no parent".
   */
  public static final String ROOT_PATH = "0";

  /**
   * Column names of the Characteristics table used in where, order-by and result fields.
   */
  public class Columns {
    public static final String NAME = "CharName";
    public static final String PATH = "FullPath";
  }

  /**
   * Prefixed column names read by loadDataFromView, for result sets from a view that joins
   * characteristics with other data.
   */
  public class ViewColumns{
    public static final String CHARACTERISTIC_ID = "CH_Id";
    public static final String CHARACTERISTIC_DELETED = "CH_Deleted";
    public static final String CHARACTERISTIC_LAST_MODIFIED = "CH_Last_Modified";

    public static final String CHARACTERISTIC_NAME = "CH_Name";
    public static final String CHARACTERISTIC_DESCRIPTION = "CH_Description";
    public static final String CHARACTERISTIC_PATH = "CH_FullPath";
  }

  // FOR COMMON CALLS TO BUILD SQL STATEMENTS

  @Override
  protected void setupResultFields(SqlSelectFormatter formatter) {
  }

  /**
   * Fills the generic fields through the base class first, and adds name, path and level only when
   * that succeeds. Example: the root path "0" has length 1, so 1 / 16 gives level 0, while a path
   * of 32 characters (two ancestor Ids) gives level 2.
   */
  @Override
  protected boolean loadData(ResultSet rs, BaseObject characteristic) throws SQLException {
    boolean retval = false;
    retval = super.loadData(rs, characteristic);
    if(retval) {
      try {
        ((Characteristic)characteristic).setName(JdbcUtility.getString(rs, Columns.NAME));
        String path = JdbcUtility.getString(rs, Columns.PATH);
        ((Characteristic)characteristic).setFullPath(path);
                // The level information should always be available. Determine the level of the
                // current characteristic by dividing the length of the path by 16, since
                // each characteristic Id takes up 16 bytes.
        short level = new Integer(path.length() / 16).shortValue();
        ((Characteristic)characteristic).setLevel(level);
        retval = true;
      }
      catch(SQLException ex) {
        _logger.log(Level.SEVERE, "CharacteristicDB::loadData", ex);
        throw ex;
      }
      catch(RuntimeException ex) {
        _logger.log(Level.SEVERE, "CharacteristicDB::loadData", ex);
        throw ex;
      }
    }
    return retval;
  }

    /**
     * Same mapping as loadData, but it reads the CH_-prefixed view columns and sets Id, deleted
     * flag and timestamp itself instead of going through the base class. It returns true only if
     * every read succeeds; an SQLException is logged and rethrown.
     */
    public boolean loadDataFromView(ResultSet rs, Characteristic characteristic) throws SQLException {
        boolean retval = false;
        try{
            characteristic.setObjectID(JdbcUtility.getID(rs,ViewColumns.CHARACTERISTIC_ID));
            characteristic.setDeleted(JdbcUtility.getBoolean(rs,ViewColumns.CHARACTERISTIC_DELETED));
            characteristic.setModTimeStamp(rs.getTimestamp(ViewColumns.CHARACTERISTIC_LAST_MODIFIED));

            characteristic.setName(JdbcUtility.getString(rs, ViewColumns.CHARACTERISTIC_NAME));

            String path = JdbcUtility.getString(rs, ViewColumns.CHARACTERISTIC_PATH);
            characteristic.setFullPath(path);
            short level = new Integer(path.length() / 16).shortValue();
            characteristic.setLevel(level);
            retval = true;
        }
        catch(SQLException ex) {
            _logger.log(Level.SEVERE, "CharacteristicDB::loadDataFromView", ex);
            throw ex;
        }
        return retval;
    }

  /**
   * loads in a characteristic from a passed in ID
   *
   * @param ctx application context
   * @param Id characteristic Id passed in
   * @param base characteristic object to load into
   * @return true/false on success of load
   */
  public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
    return super.load(ctx, TABLENAME, Id, base);
  }

  /**
   * The whole tree, not deleted, optionally narrowed by filterList; the key is unused for this
   * operation.
   */
  public boolean loadTree(AppContext ctx, List<Characteristic> objectList, List<Criteria> filterList) throws SQLException, Exception
  {
    return getCharacteristics(ctx, "", objectList, filterList, LOAD_TREE);
  }

  /**
   * Direct children of the characteristic with this Id; buildSelect loads the Id first to compute
   * the children's path.
   */
  public boolean loadLevel(AppContext ctx, String Id, List<Characteristic> objectList, List<Criteria> filterList) throws SQLException, Exception
  {
    return getCharacteristics(ctx, Id, objectList, filterList, LOAD_LEVEL);
  }

  public boolean loadRootLevel(AppContext ctx, List<Characteristic> objectList, List<Criteria> filterList) throws SQLException, Exception
  {
    return getCharacteristics(ctx, "", objectList, filterList, LOAD_ROOT_LEVEL);
  }

  /**
   * The characteristic with this Id plus everything below it, built as a UNION of two selects.
   */
  public boolean loadBranch(AppContext ctx, String Id, List<Characteristic> objectList, List<Criteria> filterList) throws SQLException, Exception
  {
    return getCharacteristics(ctx, Id, objectList, filterList, LOAD_BRANCH);
  }

  /**
   * The characteristic with this Id together with all of its ancestors, found by splitting its
   * path into Ids.
   */
  public boolean loadParents(AppContext ctx, String Id, List<Characteristic> objectList, List<Criteria> filterList) throws SQLException, Exception
  {
    return getCharacteristics(ctx, Id, objectList, filterList, LOAD_PARENTS);
  }

  /**
   * Returns the first non-deleted row matching both name and path, or null when none matches. It
   * uses the same name and path conditions as LOAD_SINGLE and LOAD_LEVEL in buildSelect.
   */
  public Characteristic loadByNameAndPath(AppContext ctx,
                                          String name,
                                          String fullPath) throws SQLException {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();

    formatter.setView(TABLENAME);
    formatter.addStringWhereField(name, Columns.NAME, (short) 1, (short) 4);
    formatter.addStringWhereField(fullPath, Columns.PATH, (short) 1, (short) -1);
    formatter.addBooleanWhereField(false, "Deleted");

    String statement = formatter.getStatement();

    try (Statement stmt  = ctx.getConnection().createStatement();
         ResultSet rs = stmt.executeQuery(statement)) {
      Characteristic characteristic = null;
      if(rs.next()) {
        characteristic = new Characteristic();
        loadData(rs, characteristic);
        characteristic.successfulUpdate();
      }
      return characteristic;
    } catch(SQLException e) {
      _logger.log(Level.SEVERE, "CharacteristicDB: loadByNameAndPath", e);
      throw e;
    }
  }

  /**
   * Shared runner for the LOAD_ operations. It clears objectList before reading, so earlier
   * contents are always lost, even when the query fails after the clear. It returns true only when
   * at least one row was loaded.
   */
  private boolean getCharacteristics(AppContext ctx,
                     String key,
                     List<Characteristic> objectList,
                     List<Criteria> filterList,
                     short operation) throws SQLException, Exception {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    try {
      statementString = buildSelect(ctx, key, filterList, operation);

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);

      // Rows are mapped through a separate CharacteristicDB instance rather than this one.
      CharacteristicDB objectDB = new CharacteristicDB();
      Characteristic object = null;
      objectList.clear();
      while(rs.next()) {
        object = new Characteristic();

        retval = objectDB.loadData(rs, object);
        if(retval) {
          (object).successfulUpdate();
          objectList.add(object);
        }
      }
      if(objectList.size() > 0) {
        retval = true;
      } else {
        retval = false;
      }
    }
    catch(SQLException ex) {
      _logger.log(Level.SEVERE, "CharacteristicDB::load", ex);
      throw ex;
    }
    catch(Exception ex) {
      _logger.log(Level.SEVERE, "CharacteristicDB::load", ex);
      throw ex;
    } finally {
      // Closing errors are swallowed so they cannot hide the exception from the query itself.
      try {
        if(rs != null)
          rs.close();
        if(s != null)
          s.close();
      } catch (SQLException e) {}
    }
    return retval;
  }

  /**
   * LOAD_BRANCH orders its UNION by column position "1, 2, 3", so the path-derived field, the path
   * and the name must remain the first three result fields.
   */
  protected void setupResultFieldsForLoad(SqlSelectFormatter formatter)
  {
    // order is important: the first three columns are used for sorting by position
    formatter.addResultField(Columns.PATH, (short) 2);
    formatter.addResultField(Columns.PATH);
    formatter.addResultField(Columns.NAME);
    formatter.addResultField("ID");
    formatter.addResultField("Deleted");
    formatter.addResultField("last_modified");
  }

  /**
   * builds the sql select statement for the given load operation.
   *
   * @param ctx application context
   * @param value characteristic name or Id passed in
   * @param filterList filter criteria to add to the where clause
   * @param operation one of the LOAD_ operations
   * @return String of sql statement
   */
  private String buildSelect(AppContext ctx,
               String value,
               List<Criteria> filterList,
               short operation) throws SQLException, Exception {
    // Converts one LOAD_ operation into SQL. For tree operations it first loads the characteristic
    // by Id to derive searchPath, the path its children carry.
    String statementString = "";
    String searchPath = "";

    // Get the search path for operations that require the characteristic's path name.
    if(operation == LOAD_LEVEL || operation == LOAD_BRANCH || operation == LOAD_PARENTS) {
      Characteristic loadChar = new Characteristic();
      load(ctx, value, loadChar);

      String fullPath = loadChar.getFullPath();
      // A root-level record's children store just its Id as their path. Deeper records' children
      // store the parent's path followed by the parent's Id. Example: a node with path P (16
      // characters) and Id Q gives children the 32-character path PQ.
      if(fullPath.compareTo(ROOT_PATH) == 0) {
        searchPath = value;
      }
      else {
        searchPath = loadChar.getFullPath() + value;
      }
    }

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    setupResultFieldsForLoad(formatter);
    formatter.setView(TABLENAME);

    switch(operation) {
      case 0:// LOAD_SINGLE:
    formatter.addStringWhereField(value, Columns.NAME, (short) 1, (short) 4);
    formatter.addBooleanWhereField(false, "Deleted");
    formatter.addOrderByField(Columns.NAME, (short) 4);
    statementString = formatter.getStatement();
    break;
      case 1: //LOAD_LEVEL:
    formatter.addStringWhereField(searchPath, Columns.PATH, (short) 1, (short) -1);
    if(filterList != null && filterList.size() > 0) {
      Filter filter = new Filter();
      filter.buildWhereClause(formatter, filterList);
    }
    formatter.addBooleanWhereField(false, "Deleted");
    formatter.addOrderByField(Columns.NAME, (short) 4);
    statementString = formatter.getStatement();
    break;
      case 2: //LOAD_BRANCH:
    formatter.addStringWhereField(searchPath, Columns.PATH, (short) 2, (short) -1);
    formatter.addBooleanWhereField(false, "Deleted");

    // With an Id, the first select picks the descendants by the branch path condition and the
    // second picks the node itself by Id. Without an Id, searchPath stays empty and a single
    // ordered select is used.
    String firstSelect = "";
    String secondSelect = "";
    if(value != null && value.length() > 0) {
      // Two selects: the branch below the characteristic, united with
      // the characteristic itself.

      firstSelect = formatter.getStatement();  // get first select

      formatter.clear();                       // clear formatter
      setupResultFieldsForLoad(formatter);     // setup result set
      formatter.setView(TABLENAME);            // set the view

      formatter.addIdWhereField(value, "ID", (short) 1); // setup second select
      formatter.addBooleanWhereField(false, "Deleted");

      //  LEVEL, PATH, UPPER(NAME)...
      formatter.addOrderByField("1, 2, 3");

      secondSelect = formatter.getStatement();

      statementString = firstSelect + " UNION " + secondSelect;
    } else {
      formatter.addOrderByField(Columns.PATH, (short) 2);
      formatter.addOrderByField(Columns.PATH);
      formatter.addOrderByField(Columns.NAME, (short) 4);
      statementString = formatter.getStatement();
    }
    break;
      case 3: //LOAD_TREE:
    if(filterList != null && filterList.size() > 0) {
      Filter filter = new Filter();
      filter.buildWhereClause(formatter, filterList);
    }
    formatter.addBooleanWhereField(false, "Deleted");
    formatter.addOrderByField(Columns.PATH, (short) 2);
    formatter.addOrderByField(Columns.PATH);
    formatter.addOrderByField(Columns.NAME, (short) 4);
    statementString = formatter.getStatement();
    break;
      case 4: //LOAD_ROOT_LEVEL:
    formatter.addStringWhereField(ROOT_PATH, Columns.PATH, (short) 1, (short) -1);
    if(filterList != null && filterList.size() > 0) {
      Filter filter = new Filter();
      filter.buildWhereClause(formatter, filterList);
    }
    formatter.addBooleanWhereField(false, "Deleted");
    formatter.addOrderByField(Columns.NAME, (short) 4);
    statementString = formatter.getStatement();
    break;
      case 5: // LOAD_PARENTS
            // searchPath here includes the node's own Id, so the Id list holds every ancestor plus
            // the node itself. A root-level node yields a one-element list and needs no ordering.
            List<String> parentIDList = new ArrayList<>();
            buildParentPathList(searchPath, parentIDList);
            formatter.addIdSetWhereField(parentIDList, "ID");
            if(parentIDList.size() > 1)
            {
                formatter.addOrderByField(Columns.PATH, (short) 2);
                formatter.addOrderByField(Columns.PATH);
                formatter.addOrderByField(Columns.NAME, (short) 4);
            }
            statementString = formatter.getStatement();
            break;
    }
    return statementString;
  }

  /**
   * Cuts the path into consecutive 16-character Ids. Example: a 48-character path gives three
   * entries, covering characters 0 to 15, 16 to 31 and 32 to 47. The list is cleared first and
   * filled in path order, from the root-most ancestor down.
   */
  public static void buildParentPathList(String path, List<String> list)
  {
      // Splits the characteristic path into the 16 character Ids of its parents.
    list.clear();
    boolean getOut = false;

    // A single-Id path is added whole without entering the loop.
    if(path.length() == 16) {
        list.add(path);
        return;
    }

    int beginIndex = 0;
    while(!getOut){
      String parentID = path.substring(beginIndex, beginIndex + 16);
      list.add(parentID);
      beginIndex += 16;
      if(beginIndex >= path.length()) {
        getOut = true;
      }
    }
  }

  /**
   * Looks the characteristic up by name through LOAD_SINGLE and copies the first match, in name
   * order, into the given object. The object is cleared first, so on a miss it is left cleared and
   * false is returned.
   */
  public boolean loadNode(AppContext ctx,
              String charName,
              Characteristic characteristic) throws SQLException, Exception {
    List<Characteristic> list = new ArrayList<>();
    characteristic.clear();
    boolean retval = getCharacteristics(ctx, charName,
                        list, null, LOAD_SINGLE);
    if(retval) {
      Characteristic charTmp = list.get(0);
      characteristic.copy(charTmp);
    }
    return retval;
  }

  /**
   * Returns the full path of the record with the given Id, or "" when it is root-level or cannot
   * be loaded. Callers append the Id to get the path its children carry.
   */
  protected String getParentPath(AppContext ctx,
               String parentId) throws SQLException, Exception {
    String parentPath = "";
    Characteristic parentChar = new Characteristic();
    boolean retval = load(ctx, parentId, parentChar);
    if(retval) {
      parentPath = parentChar.getFullPath();
      if(parentPath.compareTo(ROOT_PATH) == 0) {
        parentPath = "";
      }
    }
    return parentPath;
  }

  // FOR INSERT AND UPDATE OPERATIONS TO THE DATABASE

  /**
   * adds path, name and deleted flag to updateFormatter of characteristic being inserted into database
   *
   * @param formatter updateFormatter i.e. the mapping 
   * @param base characteristic being inserted
   */
  @Override
  public void setupData(SqlUpdateFormatter formatter, BaseObject base) {
    // The path is trimmed before writing; insert has already replaced a blank path with ROOT_PATH.
    String path = ((Characteristic)base).getFullPath();
    formatter.addStringField(Columns.NAME, ((Characteristic)base).getName(), false);
    formatter.addStringField(Columns.PATH, path.trim(), false);
    formatter.addBooleanField("Deleted", base.isDeleted());
  }

  /**
   * updates a characteristic, its name must be unique for its parent
   *
   * @param ctx application context
   * @param base characteristic object to update
   */
  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
    // A name match is allowed on update only when the match is this same record, with the Ids
    // compared case-insensitively.
    String existID = existsNameForParent(ctx, base);

    if(existID != null && existID.length() > 0 && (existID.compareToIgnoreCase((base).getObjectID()) != 0 ))
    {
      throw new Exception("Name is not unique for that parent.");
    }

    super.update(ctx, TABLENAME, base);
  }

  /**
   * Returns the Id of a sibling with the same name, or "" when there is none. The parent is the
   * last 16 characters of the path. Example: a path made of 16 characters for A followed by 16 for
   * B has parent B. An empty or "0" path searches the root level instead, using a name criterion
   * as the filter.
   */
  protected String existsNameForParent(AppContext ctx,
                     BaseObject base) throws SQLException, Exception {
    String out = "";
    String name  = ((Characteristic)base).getName();
    String path = ((Characteristic)base).getFullPath();
    String parentId = "";

    path = path.trim();
    if(0 != path.length() &&
        path.compareToIgnoreCase(ROOT_PATH) != 0) {
      parentId = path.substring(path.length() - 16, path.length());
    }

    List<Characteristic> objectList = new ArrayList<>();
    // Setup Filter information
    Criteria criteria = new Criteria();
    criteria.setCategory(16);
    criteria.setField(2);
    criteria.setFromValue(name);
    List<Criteria> filterList = new ArrayList<>();
    filterList.add(criteria);
    boolean retval = false;
    if(parentId == null || parentId.length() == 0) {
      retval = loadRootLevel(ctx, objectList, filterList);
    }
    else {
      retval = loadLevel(ctx, parentId, objectList, filterList);
    }
    if(retval || CollectionUtils.checkForValue(objectList)) {
      Characteristic existChar = objectList.get(0);
      out = (existChar).getObjectID();
    }
    return out;
  }

  /**
   * inserts a characteristic, its name must be unique for its parent
   *
   * @param ctx application context
   * @param Id characteristic Id passed in
   * @param base characteristic object to insert
   */
  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {
    // Unlike update, any existing sibling with this name blocks the insert.
    String existID = existsNameForParent(ctx, base);

    if(existID != null && existID.length() > 0)
    {
      throw new Exception("Name is not unique for that parent.");
    }
    // A blank path is stored as ROOT_PATH so that LOAD_ROOT_LEVEL, which matches on "0", finds the
    // record.
    if ( 0 == ((Characteristic)base).getFullPath().trim().length() ) {
        ((Characteristic)base).setFullPath("0");
    }
    super.insert(ctx, TABLENAME, Id, base);
  }

  /**
   * does nothing for characteristics
   *
   * @param ctx application context
   * @param Id characteristic to delete
   */
  public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
  }

  // SPECIAL CASES OVERRIDES

  /**
   * a characteristic has no sub items to save
   *
   * @param ctx application context
   * @param object characteristic object being saved
   */
  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
  }

  /**
   * deletes the records whose path lies below the characteristic
   *
   * @param ctx application context
   * @param Id characteristic whose subtree is deleted
   */
  private void destroySubtreeOnly(AppContext ctx, String Id) throws SQLException, Exception {
    // getParentPath returns this node's own path, so appending the Id gives the path prefix shared
    // by all descendants. For example, a root-level node X deletes the rows whose path lies under
    // X.
    String parentPath = getParentPath(ctx, Id);
    String path = parentPath + Id;

    String statementString = "";
    SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
    formatter.clear();

    formatter.setView(TABLENAME);
    formatter.addStringWhereField(path, Columns.PATH, (short) 2, (short) 4);
    statementString = formatter.getDeleteStatement();

    try(Statement s = ctx.getConnection().createStatement()) {
      s.executeUpdate(statementString);
    }
  }

  /**
   * destroys the characteristic with its subtree in the database
   *
   * @param ctx application context
   * @param Id characteristic to delete
   */
  @Override
  public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
    // When force-cascade is on, rows referencing this Id in three link tables are removed first.
    // Then the descendants are deleted before the record itself, so no child row is left pointing
    // at a missing parent.
    try {
      if (isForceCascadeDelete(ctx)) {
        super.destroyByForeignKey(ctx, "Char_Id", Id, "Project_Characteristics");
        super.destroyByForeignKey(ctx, "Char_Id", Id, "Doc_Characteristics");
        super.destroyByForeignKey(ctx, "Characteristic_Id", Id, "Characteristics_Map");
      }

        destroySubtreeOnly(ctx, Id);
        destroy(ctx, Id, TABLENAME);
    } catch (SQLException x) {
        _logger.log(Level.SEVERE, "CharacteristicDB::destroy", x);
        throw x;
    }
  }

  protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException, Exception {
    updateRecordTimestamp(ctx, TABLENAME, Id, ts);
  }

  /**
   * loads the characteristic tree
   *
   * @param ctx application context
   * @param modifiedSince time of last modification; when above 0 only later modified characteristics are loaded
   * @return a vector of all modified characteristic since modifiedSince value
   */
  public Vector<Characteristic> loadTreeModifiedSince(AppContext ctx,
                                                      long modifiedSince) throws SQLException, Exception {
        // Loads the whole tree, including deleted records since no Deleted condition is added, in
        // the same order as LOAD_TREE. When modifiedSince is above 0, the WHERE clause keeps only
        // rows changed at or after that time.
        Vector<Characteristic> objectList = new Vector<>();
        String statementString = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            setupResultFieldsForLoad(formatter);
            formatter.setView(TABLENAME);

            SimpleField field = null;
            // The path-ordering function name depends on the database, so the where-field helper
            // is chosen from the formatter's database type, where 0 and 1 select the two supported
            // types.
            if(formatter.getDBType() == 0) {
                field = new SqlServerFormatterWhereField(formatter.getDBCharset());
            } else if(formatter.getDBType() == 1) {
                field = new OracleFormatterWhereField(formatter.getDBCharset());
            }

            statementString = formatter.getStatement();
            if(modifiedSince > 0) {
                statementString += " WHERE last_modified >= ? ";
            }

            // The WHERE and ORDER BY are appended by hand after the generated statement, because
            // the timestamp must be bound as a parameter of a prepared statement.
            statementString += " ORDER BY " + field.getFuncIdentifierName((short) 2)  + "(" + Columns.PATH + ")" + ", " + Columns.PATH + ", UPPER(" + Columns.NAME + ")";

            pstmt = ctx.getConnection().prepareStatement(statementString);
            BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "CharacteristicMgrDB");

            rs = pstmt.executeQuery();
            CharacteristicDB objectDB = new CharacteristicDB();
            Characteristic object = null;
            objectList.removeAllElements();
            while(rs.next()) {
                object = new Characteristic();

                retval = objectDB.loadData(rs, object);
                if(retval) {
                   (object).successfulUpdate();
                    objectList.addElement(object);
                }
            }

            if(objectList.size() > 0) {
                retval = true;
            } else {
                retval = false;
            }
        }
        catch(SQLException ex) {
            _logger.log(Level.SEVERE, "CharacteristicDB::loadTreeModifiedSince", ex);
            throw ex;
        }
        catch(Exception ex) {
            _logger.log(Level.SEVERE, "CharacteristicDB::loadTreeModifiedSince", ex);
            throw ex;
        } finally {
            try {
                if(rs != null)
                    rs.close();
                if(pstmt != null)
                    pstmt.close();
            } catch (SQLException e) {}
        }

      return objectList;
    }

    /**
     * Loads the non-deleted characteristics whose Id is in charIds, in database order. If
     * checkForValue rejects the set, no query runs and an empty list is returned.
     */
    public List<Characteristic> getCharacteristicsByIDs(AppContext ctx, Set<String> charIds) throws SQLException
    {
        List<Characteristic> characteristics = new ArrayList<>();
        if(CollectionUtils.checkForValue(charIds))
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            setupResultFieldsForLoad(formatter);
            formatter.setView(TABLENAME);
            formatter.addBooleanWhereField(false, "Deleted");

            formatter.addIdSetWhereField(charIds, "ID");

            String statementString = formatter.getStatement();
            try(Statement stmt  = ctx.getConnection().createStatement();
                ResultSet rs = stmt.executeQuery(statementString)) {

                while(rs.next()) {
                    Characteristic characteristic = new Characteristic();
                    if(loadData(rs, characteristic)) {
                        characteristic.successfulUpdate();
                        characteristics.add(characteristic);
                    }
                }
            } catch(SQLException e) {
                LogMgr.getLogger(CharacteristicDB.class).log(Level.SEVERE, "CharacteristicDB.getCharacteristicsByIDs", e);
                throw e;
            }
        }
        return characteristics;
    }
}
