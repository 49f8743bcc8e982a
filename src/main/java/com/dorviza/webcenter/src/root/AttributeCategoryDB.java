/*
 * Stores the links between attributes and categories in the map table, and reads them either from
 * that table or from a view whose columns carry a prefix. Table rows go through loadData and view
 * rows through loadViewData; both fill an AttributeCategory and mark it loaded and unmodified.
 * Writes go through insert and update, which share setupData for the column values. Before adding
 * a row, insert looks up the same attribute and category pair, soft-deleted rows included, and
 * revives a deleted match instead of writing a duplicate. A fetcher answers "is this attribute in
 * this category" for a whole list of pairs with one query.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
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
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AttributeCategoryDB  extends BaseObjectDB<AttributeCategory> implements IDestroy {

    /**
     * Every read, write, soft delete and destroy in this class goes against this table; only the
     * manager subclass reads the view.
     */
    static final public String TABLENAME = "Attribute_Category_Map";
    static final private Logger _logger = LogMgr.getLogger(AttributeCategoryDB.class);
    static final public String VIEWNAME = "category_AttributesQ" ;

    public class Columns {
        static final public String CATEGORY_ID  = "Category_Id";
        static final public String ATTRIBUTE_ID = "Attr_Id";
        static final public String DIPLAY_ORDER  = "display_order";
    }

    /**
     * These are the prefixed column names of the view. loadViewData reads them, and
     * setupViewResultFields lists them for a select on the view.
     */
    public class ViewColumns {
        static final public String ID           = "ATTRCAT_ID" ;
        static final public String Deleted = "ATTRCAT_Deleted" ;
        static final public String LastModified = "ATTRCAT_last_modified" ;
        static final public String CATEGORY_ID  = "ATTRCAT_Category_Id";
        static final public String ATTRIBUTE_ID = "ATTRCAT_Attr_Id";
        static final public String DISPLAY_ORDER  = "ATTRCAT_ORDER_FIELD";
    }

  @Override
  protected String tableName() {
    return TABLENAME;
  }

  @Override
  protected AttributeCategory makeItem() {
    return new AttributeCategory();
  }

  @Override
  protected boolean loadData(final ResultSet rs, final AttributeCategory attrCategory) throws SQLException {
    // The base class fills the common fields first. The three link columns are read only when it
    // reports success, so on false the link fields are left untouched.
    boolean retval = false;
    retval = super.loadData(rs, attrCategory);
    if (retval) {
       try {
         attrCategory.setAttributeID(JdbcUtility.getString(rs, Columns.ATTRIBUTE_ID));
         attrCategory.setCategoryID(JdbcUtility.getString(rs, Columns.CATEGORY_ID));
         attrCategory.setDisplayOrder(JdbcUtility.getInt(rs, Columns.DIPLAY_ORDER));
         attrCategory.setLoaded(true);
         attrCategory.setModified(false);
         retval = true;
       } catch (SQLException ex) {
         _logger.logp(Level.SEVERE,AttributeCategoryDB.class.getSimpleName(), "loadData",  ex.getMessage());
         throw ex;
       } catch (RuntimeException ex) {
         _logger.logp(Level.SEVERE,AttributeCategoryDB.class.getSimpleName(),"loadData",  ex.getMessage());
         throw ex;
       }
    }
    return retval;
  }

  /**
   * Additional result fields of the attribute category view
   */
   public static void setupViewResultFields(final SqlSelectFormatter formatter)
   {
     formatter.addResultField(ViewColumns.ID);
     formatter.addResultField(ViewColumns.Deleted);
     formatter.addResultField(ViewColumns.LastModified);
     formatter.addResultField(ViewColumns.CATEGORY_ID);
     formatter.addResultField(ViewColumns.ATTRIBUTE_ID);
     formatter.addResultField(ViewColumns.DISPLAY_ORDER);
   }

  /**
   * load data from the view.
   */
   protected boolean loadViewData(final ResultSet rs, final AttributeCategory attrCategory)
   throws SQLException
   {
     boolean retval = false;
     try {
           // Unlike loadData, this reads the ID, the deleted flag and the timestamp itself from
           // the prefixed view columns. It returns true whenever no exception is thrown.
           attrCategory.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
           attrCategory.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
           attrCategory.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));
           attrCategory.setAttributeID(JdbcUtility.getString(rs, ViewColumns.ATTRIBUTE_ID));
           attrCategory.setCategoryID(JdbcUtility.getString(rs, ViewColumns.CATEGORY_ID));
           attrCategory.setDisplayOrder(JdbcUtility.getInt(rs, ViewColumns.DISPLAY_ORDER));
           attrCategory.setLoaded(true);
           attrCategory.setModified(false);
           retval = true;
     }
     catch (Exception ex) {
           _logger.logp(Level.SEVERE, AttributeCategoryDB.class.getSimpleName(), "loadViewData" , ex.getMessage());
           throw ex;
     }
     return retval;
   }


  public boolean load(final AppContext ctx, final String Id, final AttributeCategory base)
      throws SQLException, Exception {
    return super.load(ctx, TABLENAME, Id, base);
  }

  /**
   * Returns the first row matching both the attribute and the category ID, or null if none
   * matches. With applyDeletedFlag false, soft-deleted rows match too, which insert relies on. The
   * shared formatter from the context is cleared first so conditions from an earlier query don't
   * carry over.
   */
  public AttributeCategory findAttributeCategory(final AppContext ctx, final String attrId, final String categoryId, final boolean applyDeletedFlag)
  throws SQLException, Exception {
    AttributeCategory  object =  null;
    String statementString = "";
    ResultSet rs = null;
    Statement s = null;
    try {
        final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addStringWhereField(attrId, Columns.ATTRIBUTE_ID, (short) 1, (short) -1);
        formatter.addStringWhereField(categoryId, Columns.CATEGORY_ID, (short) 1, (short) -1);
        if (applyDeletedFlag) {
          formatter.addBooleanWhereField(false, "Deleted");
        }
        statementString = formatter.getStatement();
        s = ctx.getConnection().createStatement();
        rs = s.executeQuery(statementString);
        // Only the first matching row is read; any further rows for the same pair are ignored.
        if (rs.next()) {
          object = new AttributeCategory();
          loadData(rs, object);
          // The result of loadData is not checked, so these flags are set even when the base load
          // returned false.
          object.setLoaded(true);
          object.setModified(false);
        }
    } catch (SQLException ex) {
        _logger.logp(Level.SEVERE,AttributeCategoryDB.class.getSimpleName(),"findAttributeCategory",  statementString, ex);
        throw ex;
    }  catch (Exception ex) {
       _logger.logp(Level.SEVERE,AttributeCategoryDB.class.getSimpleName(),"findAttributeCategory",  statementString, ex);
       throw ex;
    }  finally {
      // Errors while closing are swallowed so that they neither replace the returned object nor
      // hide an exception already being thrown.
      try {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      } catch (SQLException ignore) {
        // ignore
      }
    }
    return object;
  }
  /**
   * The row is written only when isLocalModified reports true, but saveSubitems is called either
   * way. The stored row is loaded first so that the WHERE clause can use the category ID already
   * in the table rather than the one in base.
   */
  @Override
  public void update(final AppContext ctx, final AttributeCategory base)
  throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
      try {
          if (base.isLocalModified()) {
              final AttributeCategory stored = new AttributeCategory();
              load(ctx, base.getObjectID(), stored);
              final SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
              formatter.clear();
              formatter.setView(TABLENAME);
              // last_modified is set to the current timestamp on every update that writes.
              formatter.addTimestampField("last_modified");
              setupData(formatter, base);
              // The row is matched on both ID and the stored category ID. If they do not
              // match, no row changes and no error is raised, because the update count is not
              // checked.
              formatter.addIdWhereField(base.getObjectID(), "ID", (short) 1);
              formatter.addIdWhereField(stored.getCategoryID(), Columns.CATEGORY_ID, (short) 1);
              statementString = formatter.getUpdateStatement();
              s = ctx.getConnection().createStatement();
              s.executeUpdate(statementString);
          }
          saveSubitems(ctx, base);
      } catch (SQLException ex) {
          _logger.logp(Level.SEVERE,AttributeCategoryDB.class.getSimpleName(),"update",  statementString, ex);
          throw ex;
      }  catch (Exception ex) {
        _logger.logp(Level.SEVERE,AttributeCategoryDB.class.getSimpleName(),"update",  statementString, ex);
        throw ex;
      } finally  {
          try {
            if (s != null) {
              s.close();
            }
          } catch (SQLException ignore) {
            // ignore
          }
      }
  }

  /**
   * There are three cases. If no row exists for the pair, a new one is inserted with the given Id.
   * If a deleted row exists, it is undeleted, takes the new display order and is updated. If an
   * active row exists, an exception is thrown. Example: base has attribute A, category C and order
   * 5, and a deleted row 42 exists; row 42 becomes active with order 5, and base is reloaded as
   * row 42 instead of using Id.
   */
  @Override
  public void insert(final AppContext ctx, final String Id, final AttributeCategory base)
  throws SQLException, Exception {
    final String attrId = base.getAttributeID();
    final String categoryId = base.getCategoryID();
    // This empty object is replaced at once by the lookup result.
    AttributeCategory  existObject = new AttributeCategory(); // make empty AttributeCategory object
    existObject = findAttributeCategory(ctx, attrId, categoryId, false);
    if (existObject != null) {
        if (existObject.isDeleted()) {
          unmarkAsDeleted(ctx, existObject.getObjectID(), AttributeCategoryDB.TABLENAME);
          existObject.setDeleted(false);
          existObject.setDisplayOrder(base.getDisplayOrder());
          // update writes only if existObject reports itself as locally modified.
          update(ctx, existObject);
          final String Id2 = existObject.getObjectID();
          // base is cleared and reloaded from the revived row, so the caller's object ends up with
          // that row's ID and values.
          base.clear();
          load(ctx, Id2, base);
        } else {
          throw new  Exception ("Attribute ID "+attrId+" is already in the category ID "+categoryId);
        }
    } else {
        super.insert(ctx, TABLENAME, Id, base);
    }
  }

  @Override
  protected void setupResultFields(final SqlSelectFormatter formatter) {

  }

  /**
   * insert and update both use this to write the columns. Failures are wrapped in an unchecked
   * RuntimeException, because this override declares no checked exceptions.
   */
  @Override
  protected void setupData(final SqlUpdateFormatter formatter, final AttributeCategory object) {
    try {
       formatter.addIdField(Columns.ATTRIBUTE_ID, object.getAttributeID() );
       formatter.addIdField(Columns.CATEGORY_ID, object.getCategoryID() );
       formatter.addIntField(Columns.DIPLAY_ORDER, object.getDisplayOrder());
       // Deleted is written on every insert and update. Any exception here is logged and
       // rethrown.
       formatter.addBooleanField("Deleted", object.isDeleted());
    } catch (Exception ex) {
       _logger.logp(Level.SEVERE,AttributeCategoryDB.class.getSimpleName(),"setupData",   ex.getMessage());
       throw new RuntimeException(ex);
    }
  }


  @Override
  protected void saveSubitems(final AppContext ctx, final AttributeCategory object)
  throws SQLException, Exception {

  }

  public void markAsDeleted(final AppContext ctx, String Id)
  throws SQLException, Exception, SQLForeignKeyException {
     // The soft delete delegates to the base class, passing this class's table.
     markAsDeleted(ctx, Id, TABLENAME);
  }

  @Override
  public void destroy(final AppContext ctx, String Id)
  throws SQLException, Exception {
      destroy(ctx, Id, TABLENAME);
  }

    private class IsAttributePartOfAttributeCategoryFetcher implements Fetcher<AppContext, Pair<String, String>, Boolean> {
        @Override
        public String getBulkIdentifier() {
            // The bulk identifier is the class name, so every instance of this fetcher reports the
            // same identifier.
            return this.getClass().getName();
        }

        @Override
        public Map<Pair<String, String>, Boolean> load(AppContext ctx, List<Pair<String, String>> ids) throws Exception {
            Map<Pair<String, String>, Boolean> result = new HashMap<>();
            for (Pair<String, String> id : ids) {
                result.put(id, new Boolean(false));
            }

            final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(AttributeCategoryDB.TABLENAME);
            formatter.addIdTupleSetWhereField(ids, AttributeCategoryDB.Columns.CATEGORY_ID, AttributeCategoryDB.Columns.ATTRIBUTE_ID);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addResultField(AttributeCategoryDB.Columns.CATEGORY_ID);
            formatter.addResultField(AttributeCategoryDB.Columns.ATTRIBUTE_ID);

            String statementString = formatter.getStatement();
            try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString)) {
                while (rs.next()) {
                    String attributeCategoryId = JdbcUtility.getString(rs, AttributeCategoryDB.Columns.CATEGORY_ID);
                    String attributeId = JdbcUtility.getString(rs, AttributeCategoryDB.Columns.ATTRIBUTE_ID);
                    // Rows with a null ID are skipped. The put replaces the preset false entry
                    // only when the new Pair equals the requested one; otherwise it adds a
                    // separate key.
                    if (attributeCategoryId != null && attributeId != null) {
                        result.put(new Pair<>(attributeCategoryId, attributeId), new Boolean(true));
                    }
                }
            } catch (SQLException ex) {
                AttributeCategoryDB._logger.log(Level.SEVERE, "AttributeCategoryDB::IsAttributePartOfAttributeCategoryFetcher:load", ex);
                throw ex;
            }

            return result;
        }
    }

    /**
     * The category ID comes first and the attribute ID second, matching the fetcher's pair order.
     * Each call creates a new fetcher and hands the pair to the fetch handler.
     */
    public FetchResult<Boolean> isAttributePartOfAttributeCategory(FetchHandler fh, AppContext ctx, String attributeCategoryId, String attributeId) {
        return fh.requestItem(ctx, new Pair<>(attributeCategoryId, attributeId), new IsAttributePartOfAttributeCategoryFetcher());
    }
}
