/*
 * Maps BaseObject subclasses to database rows: it builds SQL with the select and update formatters
 * held by the AppContext and runs it on the context's connection. Subclasses plug into fixed
 * sequences. Reads call setupResultFields and then loadData for each row. Writes add setupData
 * between the base columns and the ID condition, and then always call saveSubitems. Removal is
 * usually soft, setting Deleted and last_modified and optionally renaming a name column, while
 * destroy issues a DELETE and the unmark methods set Deleted back to false. Each method clears the
 * context's formatter before building, so anything built on it earlier is discarded.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.shared.util.vm.StackTools;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import org.apache.commons.io.IOUtils;

/**
 * T is the item type that reads fill and that inserts and updates write. Every table handled here
 * needs the ID, Deleted and last_modified columns named by the constants below, because the
 * generic queries refer to them directly. Subclasses that use the bulk fetchers or the ID listings
 * must override tableName. Subclasses that use the fetchers must also override makeItem, since
 * both defaults throw UnsupportedOperationException.
 */
public abstract class BaseObjectDB<T extends BaseObject> {
    protected JdbcUtility _jdbcUtil = new JdbcUtility();
    private static final Logger _logger = LogMgr.getLogger(BaseObjectDB.class);

    /**
     * Column names shared by the generic queries in this class. loadDataWithPrefix reads all three
     * and the write paths use the same constants, so renaming one changes every statement built
     * here.
     */
    public static final String columnID = "ID";
    public static final String columnDeleted = "Deleted";
    public static final short recordNotDeleted = 0;
    public static final String columnLastModified = "last_modified";
    public static final String BUILTIN_PREFIX = "00001_";

    /**
	 * returns a small table that containse exactly one row. It should be used
	 * in selects where a column list is required but no filtering of a result is
	 * necessary.
	 */
    public static final String oneRowTable = "OneRow_table";

    /**
	 * size of temporary buffer for blob saving
	 */
    public static final int BuffSize = 65536;

    /**
	 * Returned in case of NULL long
	 */
    public static final long nullLong = 0;

    public static final int BATCH_SIZE = 1000;

    /**
	 * Saves item to database. Should be implemented in every derived class. It
	 * should save object itself and call base class implementation to save
	 * object data that exist in the base class.
	 * 
	 * @param ctx
	 *            - application context
	 * @param view
	 *            - name of the source view (table) used to insert data
	 * @param item
	 *            - object to be inserted
	 * @throws SQLException
	 *             - database exception
	 * @throws Exception
	 */
    abstract public void insert(AppContext ctx, String view, T item) throws SQLException, Exception;

    /**
	 * Saves item to database. should be implemented in every derived class. It
	 * should save object itself and call base class implementation to save
	 * object data that exist in base class.
	 * 
	 * @param ctx
	 *            - application context
	 * @param base
	 *            - object to update to database
	 * @throws SQLException
	 *             - database exception
	 * @throws Exception
	 */
    abstract public void update(AppContext ctx, T base) throws SQLException, Exception;

    /**
	 * Set-up field names of the result set. Derived classes of BaseObjectDB can
	 * add fields with method select.addResultField(String name).
	 * 
	 * @param select
	 */
    abstract protected void setupResultFields(SqlSelectFormatter select);

    /**
	 * Appends the base column names, separated by commas, to the StringBuilder.
	 * 
	 * @param fields
	 */
    protected void setupResultFields(StringBuilder fields) {
        fields.append(columnID).append(',');
        fields.append(columnDeleted).append(',');
        // No separator follows the last name, so an override that appends more columns must start
        // with its own comma; the base part alone yields ID,Deleted,last_modified.
        fields.append(columnLastModified);
    }

    /**
	 * Adds field name, value pairs to formatter that is used to save data. This
	 * function is used in insert and update operations.
	 * 
	 * @param formatter
	 *            - is used to compose the SQL statements for insert or update
	 * @param base
	 *            - object/instance variable to save
	 */
    abstract protected void setupData(SqlUpdateFormatter formatter, T base);

    /**
	 * Save sub items owned by this object to database.
	 * 
	 * @param ctx
	 *            - application context
	 * @param base
	 *            - object to update to database
	 * @throws SQLException
	 * @throws Exception
	 *             - naming conflict exception
	 */
    abstract protected void saveSubitems(AppContext ctx, T base) throws SQLException, Exception;

    // loads the base fields from the current row; column names are prefixed with prefix
    protected void loadDataWithPrefix(ResultSet rs, T base, String prefix) throws SQLException {
        // A null prefix becomes the empty string, so loadData reads the plain column names. With
        // prefix P_ the columns read are P_ID, P_Deleted and P_last_modified, which lets one
        // joined row carry several objects' base fields under distinct labels.
        prefix = (prefix != null) ? prefix : "";
        try {
            base.setObjectID(JdbcUtility.getID(rs, prefix + columnID));
            base.setDeleted(JdbcUtility.getBoolean(rs, prefix + columnDeleted));
            // Read without a helper, so a SQL NULL in the column leaves the item with a null
            // modification time.
            base.setModTimeStamp(rs.getTimestamp(prefix + columnLastModified));
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "loadDataWithPrefix", ex.getMessage());
            throw ex;
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "loadDataWithPrefix", ex.getMessage());
            throw ex;
        }
    }

    /**
	 * Loads the base object data from the current row of the recordset.
	 * 
	 * @param rs
	 *            - recordset
	 * @param base
	 *            - object/instance variable to fill
	 * @return
	 * @throws SQLException
	 */
    protected boolean loadData(ResultSet rs, T base) throws SQLException {
        // Always true in this base version. An override can return false to reject a row; load
        // then leaves the item unmarked, and the fetchers leave the row out of their results.
        loadDataWithPrefix(rs, base, null);
        return true;
    }

    protected boolean load(AppContext ctx, String view, String Id, T base) throws SQLException {
        // The item is cleared first, so when no row matches it stays empty, is not marked loaded,
        // and the method returns false.
        base.clear();
        boolean retval = false;
        ResultSet rs = null;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(view);

            // The subclass hook decides the column list, and the single ID condition then selects
            // the row for Id.
            setupResultFields(formatter);
            formatter.addIdWhereField(Id, columnID, (short) 1);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            // The formatter embeds the values in the SQL text, which is why a plain Statement
            // without parameters is enough here.
            rs = s.executeQuery(statementString); //NOSONAR

            // Only the first row is used: the break ends the loop after one pass, so a duplicated
            // ID never fills the item twice.
            while (rs.next()) {
                retval = loadData(rs, base);
                if (retval) {
                    // A row accepted by loadData marks the item as loaded and not modified, the
                    // same flags BaseObjectDBFetcher sets for each item it loads.
                    base.setLoaded(true);
                    base.setModified(false);
                }
                break;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "load", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "load", statementString, ex);
            throw ex;
        } finally {
            // Close failures are swallowed so they cannot replace the query's own result or
            // exception. The result set is closed before its statement.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return retval;
    }

    /**
     * Load a single item through the given FetchHandler.
     * 
     * @param fh
     *            The {@link FetchHandler} that loads the item
     * @param ctx
     *            The {@link AppContext}
     * @param Id
     *            the Id of the item that should be loaded
     * @return a {@link FetchResult} containing the result of the Loading.
     */
    public FetchResult<T> load(FetchHandler fh, AppContext ctx, String Id) {
        // Reads a single item through a FetchHandler. The handler gets a fetcher bound to the ID
        // column of tableName(), and that fetcher's load method resolves a whole list of IDs with
        // one query.
        return fh.requestItem(ctx, Id,
                new BaseObjectDBFetcher());
    }
    
    /**
     * Load a single item using a custom column identifier through the given FetchHandler.
     * 
     * @param fh
     *            The {@link FetchHandler} that loads the item
     * @param ctx
     *            The {@link AppContext}
     * @param Id
     *            the Id of the item that should be loaded
     * @param columnID
     *            the column to be used as identifier in the query
     * @return a {@link FetchResult} containing the result of the Loading.
     */
    public FetchResult<T> loadByColumnId(FetchHandler fh, AppContext ctx, String Id, String columnID) {
        // Works like the ID-based load, but the fetcher matches and keys rows by the given column,
        // so Id must be a value of that column. When several rows share that value, the last row
        // read wins.
        return fh.requestItem(ctx, Id,
                new BaseObjectDBFetcher(columnID));
    }
    
    /**
     * Load a collection of items using a custom column identifier through the given FetchHandler.
     * 
     * @param fh
     *            The {@link FetchHandler} that loads the item
     * @param ctx
     *            The {@link AppContext}
     * @param objectId
     *            the Id of the item that should be loaded
     * @param columnID
     *            the column to be used as identifier in the query
     * @param filterOnNotDeleted
     *            flag indicating if not deleted items should be loaded only
     * @return a {@link FetchResult} containing a Collection of the results of the Loading.
     */
    public FetchResult<Collection<T>> loadCollectionObjects(FetchHandler fh, AppContext ctx, String objectId, String columnID, boolean filterOnNotDeleted){
        // Each objectId resolves to a collection of every row whose column holds that value, for
        // example all child rows that share one parent ID. With filterOnNotDeleted set, rows
        // marked deleted are left out.
        return fh.requestItem(ctx, objectId, new BaseObjectCollectionDBFetcher(columnID, filterOnNotDeleted));
    }

    /**
     * Batch loader for single items. view and column are fixed at construction, so the constructor
     * calls tableName() at once and fails there when the subclass has not overridden it.
     */
    protected class BaseObjectDBFetcher implements Fetcher<AppContext, String, T> {

        private String view;
        private String column;

        public BaseObjectDBFetcher() {
            view = tableName();
            column = columnID;
        }
        
        public BaseObjectDBFetcher(String column) {
            view = tableName();
            this.column = column;
        }

        @Override
        public String getBulkIdentifier() {
            // Fetchers that share class, view and column produce the same identifier, for example
            // the nested class name followed by #Projects#ID. Only such fetchers agree on a key.
            return this.getClass().getName() + '#' + view + '#' + column;
        }

        @SuppressWarnings("squid:S1192")
        @Override
        public Map<String, T> load(AppContext ctx, List<String> ids) throws Exception {
            // Rows are keyed by the value of column read back from each row. Requested ids without
            // a row are absent from the map, and a later row with the same value replaces an
            // earlier one.
            Map<String, T> loadedItems = new HashMap<>();

            ResultSet rs = null;

            // The context's select formatter is cleared before use, so this query replaces
            // anything that was built on the formatter earlier.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(view);

            setupResultFields(formatter);
            // One query covers the whole list: the condition restricts column to the given ids
            // instead of issuing one query per id.
            formatter.addIdSetWhereField(ids, column);

            String statementString = formatter.getStatement();
            // Try-with-resources closes the result set and then the statement, whether the loop
            // finishes or throws. rs only aliases r.
            try (Statement s = ctx.getConnection().createStatement();
                    ResultSet r = s.executeQuery(statementString)){
                rs = r;
                while (rs.next()) {
                    // Each row gets a fresh instance from makeItem, which throws
                    // UnsupportedOperationException unless the subclass overrides it.
                    T base = makeItem();
                    boolean retval = loadData(rs, base);
                    if (retval) {
                        base.setLoaded(true);
                        base.setModified(false);
                        loadedItems.put(JdbcUtility.getID(rs, column), base);
                    }
                }
                return loadedItems;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "Fetching of multiple items failed.", ex);
                throw ex;
            }
        }
    }
    
    /**
     * Batch loader whose answer for each id is a collection. Rows are grouped by the value of
     * column, so one id can map to many items, as when the children of several parents are loaded
     * at once.
     */
    protected class BaseObjectCollectionDBFetcher implements Fetcher<AppContext, String, Collection<T>> {

        private String view;
        private String column;
        private boolean filterOnNotDeleted;

        public BaseObjectCollectionDBFetcher(String column, boolean filterOnNotDeleted) {
            view = tableName();
            this.column = column;
            this.filterOnNotDeleted = filterOnNotDeleted;
        }
        
        @Override
        public String getBulkIdentifier() {
            // The deleted filter is part of the identifier, so filtered and unfiltered requests
            // for the same view and column never share a key; they end in #true and #false
            // respectively.
            return this.getClass().getName()+"#"+view+"#"+column+'#'+filterOnNotDeleted;
        }

        @Override
        public Map<String, Collection<T>> load(AppContext ctx, List<String> ids) throws Exception {
            // Every requested id starts with an empty list, so ids that match no row come back as
            // empty collections rather than missing keys.
            Map<String,Collection<T>> result = new HashMap<>(); 
            for (String id : ids){
                result.put(id, new LinkedList<>());
            }
            
            ResultSet rs = null;

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(view);

            setupResultFields(formatter);
            formatter.addIdSetWhereField(ids, column);
            if (filterOnNotDeleted){
                // Applied only when requested; it keeps the rows whose Deleted flag is false.
                formatter.addBooleanWhereField(false, columnDeleted);
            }

            String statementString = formatter.getStatement();
            try (Statement s = ctx.getConnection().createStatement();
                    ResultSet r = s.executeQuery(statementString)){
                rs = r;
                while (rs.next()) {
                    T base = makeItem();
                    boolean retval = loadData(rs, base);
                    if (retval) {
                        // Rows accepted by loadData are marked through successfulUpdate rather
                        // than the setLoaded and setModified pair that the single-item fetcher
                        // uses.
                        base.successfulUpdate();
                        // The grouping key is read back from the row, and the row is appended to
                        // the list that was prefilled for its id.
                        result.get(JdbcUtility.getID(rs,column)).add(base);
                    }
                }
                return result;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "Fetching of multiple items failed.", ex);
                throw ex;
            }

        }   
    }

    /**
	 * Loads a set of values for a specified column from a result recordset
	 * without duplication of values.
	 * 
	 * @param ctx
	 *            - application context
	 * @param view
	 *            - view or table to query
	 * @param columnName
	 *            - result column name
	 * @param valuesAreIds
	 *            - if true only values in ID format are returned
	 * @param includeDeleted
	 *            - if false only non-deleted records are used
	 * @return
	 * @throws SQLException
	 */
    protected Set<String> loadDestinctColumnValues(AppContext ctx, String view, String columnName, boolean valuesAreIds, Boolean includeDeleted)
            throws SQLException {
        // Duplicates are removed twice: the query asks for DISTINCT values and the results are
        // collected in a HashSet. Iteration order therefore does not follow the database order.
        Set<String> columnValues = new HashSet<String>();

        ResultSet rs = null;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(view);

            //add column name to result
            formatter.addResultField(columnName);
            formatter.setDistinct(true);

            // includeDeleted is a Boolean that is unboxed here, so it must not be null. false adds
            // the not-deleted condition; true reads every row.
            if (includeDeleted == false) {
                formatter.addBooleanWhereField(false, columnDeleted);
            }

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR

            String value;
            while (rs.next()) {
                value = JdbcUtility.getString(rs, columnName);
                // With valuesAreIds set, values that fail IdGenerator.isIDFormat are dropped, so a
                // column with mixed content yields only its ID-shaped values.
                if (valuesAreIds) {
                    if (IdGenerator.isIDFormat(value)) {
                        columnValues.add(value);
                    }
                } else {
                    columnValues.add(value);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "loadDestinctColumnValues", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "loadDestinctColumnValues", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return columnValues;
    }

    //////////////////////////// CUSTOM LOAD
    protected static String loadSingleStringValueFromResultRow(ResultSet rs, String columnName) throws SQLException {
        // Reads one column of the current row. A failure is logged, its stack trace printed and
        // the exception rethrown, so the initial empty string is never returned in place of an
        // error.
        String result = "";
        try {
            result = JdbcUtility.getString(rs, columnName);
        } catch (SQLException e) {
            _logger.logp(Level.SEVERE, null, "loadSingleStringValueFromResultRow", e.getMessage());
            e.printStackTrace();
            throw e;
        }
        return result;
    }

    //////////////////////////// CUSTOM EXISTS

    protected boolean existByForeignKey(AppContext ctx, String tableName, String columnName, String foreignKeyId) throws SQLException {
        // Existence check. It selects the ID column with result modifier 9 among non-deleted rows
        // whose columnName equals foreignKeyId. It reads the first column of the first row as an
        // int and reports true when that value is above zero. No row at all gives false.
        boolean retval = false;

        ResultSet rs = null;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);

            formatter.addResultField(columnID, (short) 9);
            formatter.addIdWhereField(foreignKeyId, columnName, (short) 1);
            formatter.addBooleanWhereField(false, columnDeleted);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR

            while (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);
                retval = (count > 0);
                break;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "existByForeignKey", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "existByForeignKey", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return retval;
    }

    /**
	 * This extra column has to be boolean.
	 */
    protected boolean existByForeignKey(AppContext ctx, String tableName, String columnName, String foreignKeyId, String extraColName, boolean value)
            throws SQLException {
        // Adds one boolean condition on extraColName whenever it is not null. An empty name is
        // still passed to the formatter, unlike the Hashtable overload further down, which skips
        // both null and empty names.
        boolean retval = false;

        ResultSet rs = null;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);

            formatter.addResultField(columnID, (short) 9);
            formatter.addIdWhereField(foreignKeyId, columnName, (short) 1);
            formatter.addBooleanWhereField(false, columnDeleted);
            if (extraColName != null) {
                formatter.addBooleanWhereField(value, extraColName);
            }

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR

            while (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);
                retval = (count > 0);
                break;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "existByForeignKey", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "existByForeignKey", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return retval;
    }

    /**
     * The name is matched as a string condition with its own operator codes rather than as an ID,
     * so any text value can be tested. Rows marked deleted never count.
     */
    protected boolean existByName(AppContext ctx, String tableName, String columnName, String value) throws SQLException {
        boolean retval = false;

        ResultSet rs = null;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);

            formatter.addResultField(columnID, (short) 9);
            formatter.addStringWhereField(value, columnName, (short) 1, (short) 4);
            formatter.addBooleanWhereField(false, columnDeleted);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR

            while (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);
                retval = (count > 0);
                break;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "existByName", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "existByName", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return retval;
    }

    /**
     * Every Hashtable entry becomes a string condition on its column. Hashtable rejects null keys
     * and values, so each condition has a value, and conditions follow enumeration order, not
     * insertion order. An empty table leaves only the not-deleted condition, so the answer is true
     * whenever the table has any live row.
     */
    protected boolean existByName(AppContext ctx, String tableName, Hashtable<String, String> foriegnColumnTable) throws SQLException {
        boolean retval = false;

        ResultSet rs = null;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);

            formatter.addResultField(columnID, (short) 9);

            String columnName;
            String columnValue;
            Enumeration<String> en = foriegnColumnTable.keys();
            while (en.hasMoreElements()) {
                columnName = en.nextElement();
                columnValue = foriegnColumnTable.get(columnName);
                formatter.addStringWhereField(columnValue, columnName, (short) 1, (short) 4);
            }

            formatter.addBooleanWhereField(false, columnDeleted);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR

            while (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);
                retval = (count > 0);
                break;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "existByName", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "existByName", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return retval;
    }

    /**
	 * Check if the name conflicts with the name of another non-deleted object
	 * (the object with the given ID is excluded from the check).
	 * 
	 * @param ctx
	 *            - application context
	 * @param tableName
	 *            - table name (Projects, ...)
	 * @param columnName
	 *            - column name (Name_text)
	 * @param name
	 *            - name to be checked
	 * @param ID
	 *            - ID of this object
	 * @return boolean - false if no conflict in name and true if conflict
	 * @throws SQLException
	 */
	protected boolean checkNameOnUpdate(AppContext ctx, String tableName, String columnName, String name, String ID)
            throws SQLException {
        // Built like existByName, with one extra condition on the ID column that uses a different
        // operator code from the equality checks. The count test then turns any positive value
        // into true, which this method reports as a name conflict.
        boolean retval = false;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        ResultSet rs = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);

            formatter.addResultField(columnID, (short) 9);
            formatter.addStringWhereField(name, columnName, (short) 1, (short) 4);
            formatter.addIdWhereField(ID, columnID, (short) 11);
            formatter.addBooleanWhereField(false, columnDeleted); //this is not deleted

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR

            while (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);
                retval = (count > 0);
                break;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "checkNameOnUpdate", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "checkNameOnUpdate", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return retval;
    }

    /**
     * Every entry is compared as an ID rather than a string, which is the difference from the
     * Hashtable overload of existByName. Each entry adds one condition, and the deleted filter is
     * added last.
     */
    protected boolean existByForeignKey(AppContext ctx, String tableName, Hashtable<String, String> foriegnKeyTable) throws SQLException {
        boolean retval = false;

        ResultSet rs = null;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);

            formatter.addResultField(columnID, (short) 9);

            String columnName;
            String columnValue;
            Enumeration<String> en = foriegnKeyTable.keys();
            while (en.hasMoreElements()) {
                columnName = en.nextElement();
                columnValue = foriegnKeyTable.get(columnName);
                formatter.addIdWhereField(columnValue, columnName, (short) 1);
            }

            formatter.addBooleanWhereField(false, columnDeleted);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR

            while (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);
                retval = (count > 0);
                break;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "existByForeignKey", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "existByForeignKey", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return retval;
    }

    /**
	 * This extra column has to be boolean.
	 * 
	 * @param ctx
	 * @param tableName
	 * @param foriegnKeyTable
	 * @param extraCol
	 * @param value
	 * @return
	 * @throws SQLException
	 */
    protected boolean existByForeignKey(AppContext ctx, String tableName, Hashtable<String, String> foriegnKeyTable, String extraCol, boolean value)
            throws SQLException {
        boolean retval = false;

        ResultSet rs = null;

        SqlSelectFormatter formatter;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);

            formatter.addResultField(columnID, (short) 9);

            String columnName;
            String columnValue;
            Enumeration<String> en = foriegnKeyTable.keys();
            while (en.hasMoreElements()) {
                columnName = en.nextElement();
                columnValue = foriegnKeyTable.get(columnName);
                formatter.addIdWhereField(columnValue, columnName, (short) 1);
            }
            // Here both a null and an empty extraCol skip the extra condition.
            if (extraCol != null && extraCol.length() > 0) {
                formatter.addBooleanWhereField(value, extraCol);
            }

            formatter.addBooleanWhereField(false, columnDeleted);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR

            while (rs.next()) {
                int count = JdbcUtility.getInt(rs, 1);
                retval = (count > 0);
                break;
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "existByForeignKey", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "existByForeignKey", statementString, ex);
            throw ex;
        } finally {
            // The result set and the statement are closed in separate blocks, so a failure while
            // closing the result set still lets the statement be closed.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return retval;
    }

    /**
     * Bulk existence checker for composite keys. Each request id is a list of values in the same
     * order as keys, and the answer tells whether a non-deleted row carries exactly that
     * combination.
     */
    @SuppressWarnings("squid:S2095")
    protected class ExistByForeignKeyFetcher implements Fetcher<AppContext, List<String>, Boolean> {

        private final List<String> keys;
        private final String extraCol;

        private final boolean value;
        private final String tableName;

        protected ExistByForeignKeyFetcher(List<String> keys, String tableName, String extraCol, boolean value) {
            this.keys = keys;
            this.tableName = tableName;
            this.extraCol = extraCol;
            this.value = value;
        }

        @Override
        public String getBulkIdentifier() {
            // keys are joined with commas and a null extraCol appears as the text null. Keys [A,
            // B] with no extra column and value false therefore end in #A,B#null#false. Fetchers
            // that differ in any of these parts never share an identifier.
            return this.getClass().getName() + '#' + tableName + '#' + org.apache.commons.lang3.StringUtils.join(keys, ",") + '#' + extraCol + '#' + value;
        }

        @SuppressWarnings("squid:S1192")
        @Override
        public Map<List<String> , Boolean> load(AppContext ctx, List<List<String>> ids) throws Exception {
            // Every requested tuple defaults to false, and each row found below overwrites its
            // tuple with true.
            Map<List<String> , Boolean> loadedItems = new HashMap<>();

            for (List<String> idpair : ids){
                loadedItems.put(idpair, false);
            }

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);

            // Only the key columns are selected, since the answer depends on which combinations
            // exist and not on any other data.
            for (int i = 0; i<keys.size(); i++){
                formatter.addResultField(keys.get(i));
            }
            formatter.addIdTupleSetWhereField(ids, keys);
            formatter.addNotDeletedWhereField();
            
            if (extraCol != null && extraCol.length() > 0) {
                formatter.addBooleanWhereField(value, extraCol);
            }

            String statementString = formatter.getStatement();
            try (Statement s = ctx.getConnection().createStatement();
                    ResultSet rs = s.executeQuery(statementString)){
                while (rs.next()) {
                    // The tuple is rebuilt in keys order from the row's strings. List equality,
                    // compared element by element, decides whether it replaces a requested entry;
                    // a tuple that matches none is added as a new true entry.
                    List<String> id = new ArrayList<>();
                    for (String key : keys){
                        String idPart = JdbcUtility.getString(rs, key);
                        id.add(idPart);
                    }
                    loadedItems.put(id, true);
                }

                return loadedItems;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "Fetching of multiple items failed. Statement: " + statementString, ex);
                throw ex;
            }

        }
    }

    /////////////////////////   UPDATE

    protected void update(AppContext ctx, String view, T base) throws SQLException, NameConflictException, Exception {
        // The item's own row is written only when the item reports local modifications, but
        // saveSubitems runs in every case, so owned items are saved even when the parent row is
        // unchanged. The statement order is fixed: last_modified first, then the subclass columns,
        // then the ID condition.
        Statement s = null;
        String statementString = "";
        try {
            if (base.isLocalModified()) {
                SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                formatter.clear();
                formatter.setView(view);

                formatter.addTimestampField(columnLastModified);

                setupData(formatter, base);

                formatter.addIdWhereField(base.getObjectID(), columnID, (short) 1);

                statementString = formatter.getUpdateStatement();

                // When setupData registered values that must be bound, a prepared statement is
                // built and filled by linkPreparedData; otherwise the generated text runs as a
                // plain statement. The prepared statement is closed by try-with-resources and the
                // plain one in finally.
                if (formatter.isPrepared()) { //is something BLOB
                    try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
                        formatter.linkPreparedData(pstmt);
                        pstmt.executeUpdate();
                    }
                } else {
                    s = ctx.getConnection().createStatement();
                    s.executeUpdate(statementString);
                }
            }

            // Runs after the UPDATE, so subitems are saved against the already updated parent row.
            // An exception here is logged with the statement text and rethrown in the same way as
            // a database error.
            saveSubitems(ctx, base);

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "update", statementString, ex.getMessage());
            throw ex;
        } catch (NameConflictException ex) {
            _logger.logp(Level.SEVERE, null, "update", statementString, ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "update", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }
    
    /**
     * Differs from update only in also writing ID and Deleted through setupBaseData before the
     * subclass columns, so a Deleted flag changed on the item reaches the database.
     * unmarkAsDeletedWithUpdate relies on this to revive a row.
     */
    protected void updateFull(AppContext ctx, String view, T base) throws SQLException, NameConflictException, Exception {
        Statement s = null;
        String statementString = "";
        try {
            if (base.isLocalModified()) {
                SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                formatter.clear();
                formatter.setView(view);

                formatter.addTimestampField(columnLastModified);

                setupBaseData(formatter, base);
                setupData(formatter, base);

                // The ID condition is added after all SET fields, in the same order update uses.
                formatter.addIdWhereField(base.getObjectID(), columnID, (short) 1);

                statementString = formatter.getUpdateStatement();

                if (formatter.isPrepared()) { //is something BLOB
                    try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
                        formatter.linkPreparedData(pstmt);
                        pstmt.executeUpdate();
                    }
                } else {
                    s = ctx.getConnection().createStatement();
                    s.executeUpdate(statementString);
                }
            }

            saveSubitems(ctx, base);

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "updateFull", statementString, ex.getMessage());
            throw ex;
        } catch (NameConflictException ex) {
            _logger.logp(Level.SEVERE, null, "updateFull", statementString, ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "updateFull", statementString, ex.getMessage());
            throw ex;
        } finally {
            try {
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }
    
    /**
     * ID is written back with the same value the ID condition matches, so of these two fields only
     * Deleted can actually change the row.
     */
    private void setupBaseData(SqlUpdateFormatter formatter, T base) {
        formatter.addIdField(columnID, base.getObjectID());
        formatter.addBooleanField(columnDeleted, base.isDeleted());
    }
    
    
    /**
     * Sets last_modified to the caller's ts. No Deleted condition is added, so rows marked deleted
     * are stamped as well.
     */
    protected void updateRecordTimestamp(AppContext ctx, String view, String Id, Timestamp ts) throws SQLException {
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(view);
            formatter.addTimestampField(columnLastModified, ts);
            formatter.addIdWhereField(Id, columnID, (short) 1);

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "updateRecordTimestamp", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "updateRecordTimestamp", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }

    /**
     * Defaults includeDeleted to false, so rows already marked deleted keep their old reference.
     */
    public void updateByForeignKey(AppContext ctx, String tableName, String columnName, String oldValue, String newValue) throws SQLException {
        updateByForeignKey(ctx, tableName, columnName, oldValue, newValue, false);
    }

    /**
	 * 
	 * @param includeDeleted
	 *            - do not use columnDeleted in where clause
	 */
    public void updateByForeignKey(AppContext ctx, String tableName, String columnName, String oldValue, String newValue, boolean includeDeleted)
            throws SQLException {
        // Every row whose columnName holds oldValue is switched to newValue, and each row touched
        // gets a new last_modified. With includeDeleted false, rows marked deleted are left out.
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(tableName);
            formatter.addTimestampField(columnLastModified);

            // A null newValue goes through addIdField and any other value through addStringField.
            // The third argument there is false, the position that markAsDeleted fills with its
            // toUpper flag.
            if (newValue == null) {
                formatter.addIdField(columnName, newValue);
            } else {
                formatter.addStringField(columnName, newValue, false);
            }
            formatter.addIdWhereField(oldValue, columnName, (short) 1);
            if (includeDeleted == false) {
                formatter.addBooleanWhereField(false, columnDeleted);
            }

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "updateByForeignKey", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "updateByForeignKey", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }

    }

    /**
	 * This method can be used to update any of object's column(s).
	 * 
	 * @param ctx
	 * @param tableName
	 * @param newValues
	 *            - triplets of value, column name and value type
	 * @param conditions
	 *            - pairs of value and column name used in where clause
	 * @param includeDeleted
	 *            - if false do not use columnDeleted in where clause
	 * @throws SQLException
	 */
    public void updateByConditions(AppContext ctx, String tableName, Vector<Triplet<String, String, Short>> newValues,
            Vector<Pair<String, String>> conditions, boolean includeDeleted) throws SQLException {

        // The Short code of each triplet picks the formatter method: 1 int, 2 float, 3 double, 4
        // string (null goes through addIdField), 5 timestamp, 6 short, 8 ID, 10 UTF-8 bytes. Codes
        // 7, 9 and any other code are skipped without notice. For example ("42", "Count", 1)
        // becomes addIntField("Count", 42).
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(tableName);
            formatter.addTimestampField(columnLastModified);

            for (int i = 0; i < newValues.size(); i++) {
                Triplet<String, String, Short> newValue = newValues.elementAt(i);
                String newColumn = newValue.getB();

                switch (newValue.getC()) {
                    case 1:
                        // Parse failures in this and the other numeric cases throw
                        // NumberFormatException, a RuntimeException that is logged by message and
                        // rethrown before any statement runs.
                        int value = Integer.parseInt(newValue.getA());
                        formatter.addIntField(newColumn, value);
                        break;
                    case 2:
                        float flvalue = Float.parseFloat(newValue.getA());
                        formatter.addFloatField(newColumn, flvalue);
                        break;
                    case 3:
                        double dvalue = Double.parseDouble(newValue.getA());
                        formatter.addDoubleField(newColumn, dvalue);
                        break;
                    case 4:
                        if (newValue.getA() != null) {
                            formatter.addStringField(newColumn, newValue.getA(), false);
                        } else {
                            formatter.addIdField(newColumn, newValue.getA());
                        }
                        break;
                    case 5:
                        // Timestamp.valueOf expects the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
                        // throws IllegalArgumentException for any text that does not match it,
                        // null included.
                        formatter.addTimestampField(newColumn, Timestamp.valueOf(newValue.getA()));
                        break;
                    case 6:
                        short shortValue = Short.parseShort(newValue.getA());
                        formatter.addShortField(newColumn, shortValue);
                        break;
                    case 8:
                        formatter.addIdField(newColumn, newValue.getA());
                        break;
                    case 10:
                        // The text is stored as its UTF-8 encoding, so a character outside ASCII
                        // takes more than one byte.
                        formatter.addBytesField(newColumn, newValue.getA().getBytes(StandardCharsets.UTF_8));
                        break;
                    default:
                        break;
                }
            }

            for (int i = 0; i < conditions.size(); i++) {
                Pair<String, String> condition = conditions.elementAt(i);
                // A null or ID-shaped condition value is compared as an ID and any other value as
                // a string. So ("abc", "Name") becomes a string condition, while a null value
                // takes the ID path.
                if (condition.getLeft() == null || IdGenerator.isIDFormat(condition.getLeft())) {
                    formatter.addIdWhereField(condition.getLeft(), condition.getRight(), (short) 1);
                } else {
                    formatter.addStringWhereField(condition.getLeft(), condition.getRight(), (short) 1,
                            (short) 4);
                }
            }

            if (includeDeleted == false) {
                formatter.addBooleanWhereField(false, columnDeleted);
            }

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            // Only the message is logged here, not the statement text as in most other methods of
            // this class.
            _logger.severe(ex.getMessage());
            throw ex;
        } catch (RuntimeException ex) {
            _logger.severe(ex.getMessage());
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
                _logger.severe(ex.getMessage());
            }
        }
    }

    /////////////////////////   MARK AS DELETED

    /**
	 * Builds the name a deleted object gets, based on the highest name of the
	 * already deleted objects. If truncate is set, the base name is shortened
	 * until the deleted name is shorter than the base name.
	 */
    protected String getNextDeletedName(AppContext ctx, String viewName, String columnName, String baseName, boolean truncate) {
        // The first pass keeps the full name and sets newLength three below its length. Each later
        // pass cuts baseName to newLength, trims it and sets newLength one below the result. For a
        // 10-character name the passes test 10, then at most 7, then at most 6 characters, and
        // stop once the generated name is shorter than the original. Without truncate only the
        // first pass runs.
        int baseLength = baseName.length();
        int newLength = baseLength;
        String truncName = baseName;
        String deletedName = null;
        do {
            boolean isOriginalName = false;
            // newLength equals baseLength only before the first pass, so this branch runs once and
            // the cutting branch runs on every later pass.
            if (newLength != baseLength) {
                truncName = baseName.substring(0, newLength).trim();
                newLength = truncName.length() - 1;
            } else {
                newLength -= 3;
            }

            // getMaxName returns its own name argument when no deleted row matches or the query
            // fails. An existingName equal to truncName, ignoring case, therefore marks the
            // original name without a suffix, and both branches then set isOriginalName.
            String existingName = getMaxName(ctx, viewName, truncName, columnName);
            if (!StringUtils.checkForValue(existingName)) {
                existingName = truncName;
                isOriginalName = true;
            } else if (existingName.compareToIgnoreCase(truncName) == 0) {
                isOriginalName = true;
            }
            // NameGenerator builds the candidate from existingName and is told whether that name
            // is still the original one.
            deletedName = NameGenerator.buildNextDeletedName(existingName, isOriginalName);
        } while (truncate && deletedName.length() >= baseLength);
        return deletedName;
    }

    /**
	 * Marks the object as deleted, if column name other than columnDeleted is
	 * specified it is renamed. If an SQLException occurs then markAsDeleted is
	 * called once more with trunc set to true.
	 * 
	 * @param ctx
	 *            - AppContext
	 * @param Id
	 *            - Id of the object
	 * @param viewName
	 *            - name of the table or view
	 * @param columnName
	 *            - unique column name or null (if there is no column to unique)
	 * @param toUpper
	 *            - text should be upper case
	 * @param trunc
	 *            - if true then deleted name will be truncated
	 * @throws SQLException
	 *             - database exception
	 * @throws Exception
	 */

    protected void markAsDeleted(AppContext ctx, String Id, String viewName, String columnName, boolean toUpper) throws SQLException, Exception {
        // Delegates with trunc false, so the first attempt keeps the full name and only the retry
        // in the next overload truncates.
        markAsDeleted(ctx, Id, viewName, columnName, toUpper, false);
    }

    /**
     * Builds a single UPDATE that sets Deleted to true and updates last_modified, restricted to
     * this ID and to rows not yet deleted. Marking a row a second time therefore changes nothing.
     */
    protected void markAsDeleted(AppContext ctx, String Id, String viewName, String columnName, boolean toUpper, boolean trunc) throws SQLException, Exception {
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(viewName);

            formatter.addBooleanField(columnDeleted, true);
            formatter.addTimestampField(columnLastModified);
            formatter.addIdWhereField(Id, columnID, (short) 1);
            formatter.addBooleanWhereField(false, columnDeleted);

            // When a unique name column is given, its current value is read first. getBaseName
            // returns an empty string for a missing row, an already deleted row or a failed query,
            // and the method then returns without updating.
            if (StringUtils.checkForValue(columnName)) {
                String baseName = getBaseName(ctx, Id, viewName, columnName);
                if (!StringUtils.checkForValue(baseName)) {
                    return; // object is already deleted
                }
                // The rename goes into the same statement as the Deleted flag, with toUpper
                // applied to the new name.
                String deletedName = getNextDeletedName(ctx, viewName, columnName, baseName, trunc);
                formatter.addStringField(columnName, deletedName, toUpper);
            }
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            // With a name column, any SQLException on the first attempt reruns the whole method
            // with truncation on. An exception from that rerun is thrown inside this catch and
            // propagates to the caller. Without a name column the exception is logged and rethrown
            // at once.
            if (!trunc && StringUtils.checkForValue(columnName)) {
                trunc = true;
                markAsDeleted(ctx, Id, viewName, columnName, toUpper, trunc);
            } else {
                _logger.logp(Level.SEVERE, null, "markAsDeleted", statementString, ex);
                throw ex;
            }
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "markAsDeleted", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }

    }

    /**
	 * Marks the object as deleted without renaming any column.
	 * 
	 * @param ctx
	 * @param Id
	 * @param viewName
	 * @throws SQLException
	 * @throws Exception
	 */
    protected void markAsDeleted(AppContext ctx, String Id, String viewName) throws SQLException, Exception {
        // Performs the same flag and timestamp update without renaming and without the truncation
        // retry. Every exception is logged with the statement and rethrown.
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(viewName);

            formatter.addBooleanField(columnDeleted, true);
            formatter.addTimestampField(columnLastModified);
            formatter.addIdWhereField(Id, columnID, (short) 1);
            formatter.addBooleanWhereField(false, columnDeleted);

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "markAsDeleted", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }

    }

    /**
     * Reads the name and the Deleted flag of one row. It returns the empty string when the row is
     * missing, already deleted (logged as a warning) or the query fails. Errors are logged but
     * never thrown, so callers see only the empty result.
     */
    private String getBaseName(AppContext ctx, String Id, String tableName, String fieldName) {
        String baseName = "";

        ResultSet rs = null;
        SqlSelectFormatter selectFormatter = null;
        String statementString = "";

        Statement s = null;
        try {
            selectFormatter = ctx.getSqlSelectFormatter();
            selectFormatter.clear();
            selectFormatter.setView(tableName);
            selectFormatter.addResultField(fieldName);
            selectFormatter.addResultField(columnDeleted);

            selectFormatter.addIdWhereField(Id, columnID, (short) 1);

            statementString = selectFormatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // Only the first row is inspected, and its Deleted flag decides between logging a
            // warning and returning the name.
            if (rs.next()) {
                boolean deleted = JdbcUtility.getBoolean(rs, columnDeleted);
                if (deleted) {
                    // object is already deleted
                    final String warnMsg = "Record already deleted: " + tableName + ", " + Id;
                    _logger.logp(Level.WARNING, null, "getBaseName", warnMsg);
                } else {
                    baseName = JdbcUtility.getString(rs, fieldName);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "getBaseName", statementString, ex);
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "getBaseName", statementString, ex);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return baseName;
    }

    /**
     * Looks up a name left by an earlier deletion. It selects the column from deleted rows whose
     * upper-cased value matches baseName under operator code 12, sorts by two order-by entries on
     * the column, and takes the first row. Errors are logged and swallowed.
     */
    private String getMaxName(AppContext ctx, String tableName, String baseName, String fieldName) {
        String returnValue = "";

        ResultSet rs = null;
        SqlSelectFormatter selectFormatter = null;
        String statementString = "";
        Statement s = null;

        try {
            selectFormatter = ctx.getSqlSelectFormatter();
            selectFormatter.clear();
            selectFormatter.clear();
            selectFormatter.setView(tableName);
            selectFormatter.addResultField(fieldName);

            String upperFieldName = "UPPER(" + fieldName + ")";
            selectFormatter.addStatementWhereField(baseName, upperFieldName, (short) 12);
            selectFormatter.addBooleanWhereField(true, columnDeleted);
            selectFormatter.addOrderByField(fieldName, (short) 2, (short) 1);
            selectFormatter.addOrderByField(fieldName, (short) 4, (short) 1);
            statementString = selectFormatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {
                returnValue = JdbcUtility.getString(rs, fieldName);
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "getMaxName", statementString, ex);
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "getMaxName", statementString, ex);
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        // An empty result, whether from no row or from a failed query, falls back to baseName.
        if (returnValue.length() == 0) {
            returnValue = baseName;
        }

        return returnValue;
    }

    /**
     * Delegates with trunc false; the full overload turns truncation on by itself when its first
     * attempt fails.
     */
    protected void markAsDeletedByForeignKey(AppContext ctx, Hashtable<String, String> foreignKeyTable, String viewName, String column, boolean toUpper)
            throws SQLException {
        markAsDeletedByForeignKey(ctx, foreignKeyTable, viewName, column, toUpper, false);
    }

    /**
     * Durations are bucketed: below 100 ms gives [<100], 100 to 499 gives [>100], and 500 or more
     * gives [>500]. For example 250 is logged as [>100] duration[ms]: 250. The method-name slot of
     * the record holds the string form of the stack element StackTools returns for t, or the text
     * null if it returns null.
     */
    public static void log(String sql, long duration, Throwable t) {
        String category;
        if (duration < 100) {
            category = "[<100]";
        } else if (duration < 500) {
            category = "[>100]";
        } else {
            category = "[>500]";
        }

        _logger.logp(Level.INFO, null, "" + StackTools.findFirstStackTraceElement(t, BaseObjectDB.class), category + " duration[ms]: " + duration + "; query: " + sql);

    }

    /**
     * Dependents are handled only for the four attribute-style views listed here; for every other
     * view the method does nothing. An Attr_Id entry in ID format marks by that attribute;
     * otherwise the whole foreign key table is passed on to mark by parent object.
     */
    protected void markAsDeletedDependingObjects(AppContext ctx, Hashtable<String, String> foreignKeyTable, String viewName) throws SQLException {
        if (viewName.equalsIgnoreCase("Doc_Attributes") || viewName.equalsIgnoreCase("Project_Attributes")
                || viewName.equalsIgnoreCase("Project_WCTask_Specifications") || viewName.equalsIgnoreCase("Doc_Subversion_Attributes")) {
            /* the object can be deleted also without the attribute ID, mark all
            * attributes for all objects, even if the object attribute ID is not
            * available:
            */
            String attID = foreignKeyTable.get("Attr_Id");
            if (IdGenerator.isIDFormat(attID)) {
                DocumentReferenceAttributeDB.markAsDeletedByAttrID(ctx, attID, viewName);
            } else {
                DocumentReferenceAttributeDB.markAsDeletedByParentObject(ctx, foreignKeyTable, viewName);
            }
        }
    }

    protected void markAsDeletedByForeignKey(AppContext ctx, Hashtable<String, String> foreignKeyTable, String viewName, String column, boolean toUpper,
            boolean trunc) throws SQLException {
        markAsDeletedByForeignKey(ctx, foreignKeyTable, viewName, column, null, toUpper, trunc);
    }

    /**
     * Dependents are marked first, so their statements are issued even if this table's update then
     * fails. The truncation retry calls this method again and so repeats that step.
     */
    protected void markAsDeletedByForeignKey(AppContext ctx, Hashtable<String, String> foreignKeyTable, String viewName, String column,
            Set<String> columnsToBeNull, boolean toUpper, boolean trunc) throws SQLException {
        Statement s = null;
        String statementString = "";
        try {
            markAsDeletedDependingObjects(ctx, foreignKeyTable, viewName);

            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(viewName);
            formatter.addBooleanField(columnDeleted, true);
            formatter.addTimestampField(columnLastModified);

            if (StringUtils.checkForValue(column)) {
                // The current name comes from the first row that matches the foreign keys, deleted
                // or not, and the new deleted name is built from it. An empty name there gives
                // getNextDeletedName an empty base.
                String existingName = getExistingNameByForeignKey(ctx, foreignKeyTable, viewName, column);
                String deletedName = getNextDeletedName(ctx, viewName, column, existingName, trunc);
                formatter.addStringField(column, deletedName, toUpper);
            }

            String columnName;
            String columnValue;
            Enumeration<String> en = foreignKeyTable.keys();
            while (en.hasMoreElements()) {
                columnName = en.nextElement();
                columnValue = foreignKeyTable.get(columnName);
                formatter.addIdWhereField(columnValue, columnName, (short) 1);
            }
            if (columnsToBeNull != null) {
                // Each listed column adds one more ID condition built from null with operator code
                // 15, which narrows the rows that are marked.
                columnsToBeNull.forEach(col -> formatter.addIdWhereField(null, col, (short) 15));
            }

            // Only rows that are still live are updated, so rows already marked deleted keep their
            // earlier deleted names.
            formatter.addBooleanWhereField(false, columnDeleted);

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);

        } catch (SQLException ex) {
            // The retry passes the same arguments with trunc set to true, so a second
            // failure is logged and thrown rather than retried.
            if (!trunc && StringUtils.checkForValue(column)) {
                trunc = true;
                markAsDeletedByForeignKey(ctx, foreignKeyTable, viewName, column, columnsToBeNull, toUpper, trunc);
            } else {
                _logger.logp(Level.SEVERE, null, "markAsDeletedByForeignKey", statementString, ex);
                throw ex;
            }
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "markAsDeletedByForeignKey", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null)
                    s.close();
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }

    /**
     * Unlike getBaseName, this lookup rethrows failures after logging them. With no matching row
     * it returns the empty string. Deleted rows are not filtered out.
     */
    private String getExistingNameByForeignKey(AppContext ctx, Hashtable<String, String> foriegnKeyTable, String viewName, String columnName) throws SQLException {
        String out = "";

        ResultSet rs = null;
        SqlSelectFormatter formatter = null;
        String statementString = "";

        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField(columnName);
            formatter.setView(viewName);

            String column;
            String columnValue;
            Enumeration<String> en = foriegnKeyTable.keys();
            while (en.hasMoreElements()) {
                column = en.nextElement();
                columnValue = foriegnKeyTable.get(column);
                formatter.addIdWhereField(columnValue, column, (short) 1);
            }

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {
                out = JdbcUtility.getString(rs, columnName);
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "getExistingNameByForeignKey", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "getExistingNameByForeignKey", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }

        return out;
    }

    /**
     * Only Deleted is reset: last_modified and any name changed during deletion stay as they are.
     * The ID condition matches whether or not the row is marked deleted.
     */
    public void unmarkAsDeleted(AppContext ctx, String Id, String tableName) throws SQLException {
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(tableName);

            formatter.addBooleanField(columnDeleted, false);
            formatter.addIdWhereField(Id, columnID, (short) 1);

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "unmarkAsDeleted", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "unmarkAsDeleted", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }

    /**
     * Sets the item's Deleted flag to false and its ID to Id, then writes every column through
     * updateFull. The row changes only if the item reports local modifications at that point,
     * because updateFull skips its UPDATE otherwise; saveSubitems runs either way.
     */
    protected void unmarkAsDeletedWithUpdate(AppContext ctx, String Id, String viewName, T object) throws SQLException, RuntimeException, Exception {
        try {
            object.setDeleted(false);
            object.setObjectID(Id);
            updateFull(ctx, viewName, object);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "unmarkAsDeletedWithUpdate", ex.getMessage());
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "unmarkAsDeletedWithUpdate", ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "unmarkAsDeletedWithUpdate", ex.getMessage());
            throw ex;
        }
    }

    /////////////////////////   DESTROY

    public static void destroy(AppContext ctx, String Id, String View) throws SQLException {
        // Removes one row by ID. An Id that fails IdGenerator.isIDFormat is logged and ignored, so
        // the call returns normally with nothing deleted.
        Statement s = null;
        String statementString = "";
        if (!IdGenerator.isIDFormat(Id)) {
            _logger.log(Level.SEVERE, "Destroy of object with id " + Id + " from table " + View + " is ignored because ID is not a valid WebCenter ID.");
            return;
        }
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(View);

            formatter.addIdWhereField(Id, columnID, (short) 1);

            statementString = formatter.getDeleteStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "destroy", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "destroy", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }

    }

    /**
     * Deletes every row whose columnName holds columnValue. A value that is not in ID format is
     * only logged, and the call returns normally without deleting anything.
     */
    public void destroyByForeignKey(AppContext ctx, String columnName, String columnValue, String View) throws SQLException {
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(View);
            if (IdGenerator.isIDFormat(columnValue)) {
                formatter.addIdWhereField(columnValue, columnName, (short) 1);
                statementString = formatter.getDeleteStatement();
                s = ctx.getConnection().createStatement();
                s.executeUpdate(statementString);
            } else {
                _logger.log(Level.SEVERE,
                        "Destroy by foreign key of object with columnName " + columnName + " and columnValue " + columnValue + " from table " + View
                                + " is ignored because columnValue is not a valid WebCenter ID.");
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "destroyByForeignKey", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "destroyByForeignKey", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }

    /**
     * Every value must be ID-shaped: the first value that is not aborts the whole delete before
     * any statement runs. The finally block still executes but finds no statement to close.
     */
    public void destroyByForeignKey(AppContext ctx, Hashtable<String, String> foriegnKeyTable, String View) throws SQLException {
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(View);
            String columnName;
            String columnValue;
            Enumeration<String> en = foriegnKeyTable.keys();
            while (en.hasMoreElements()) {
                columnName = en.nextElement();
                columnValue = foriegnKeyTable.get(columnName);
                if (IdGenerator.isIDFormat(columnValue)) {
                    formatter.addIdWhereField(columnValue, columnName, (short) 1);
                } else {
                    _logger.log(Level.SEVERE,
                            "Destroy by foreign key of object with columnName " + columnName + " and columnValue " + columnValue + " from table " + View
                                    + " is ignored because columnValue is not a valid WebCenter ID.");
                    return;
                }
            }

            statementString = formatter.getDeleteStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "destroyByForeignKey", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "destroyByForeignKey", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }

    /**
     * Reports the flag of the context's update formatter; no method in this class reads it.
     */
    public boolean isForceCascadeDelete(AppContext ctx) {
        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        return formatter.isForceCascadeDelete();
    }

    /////////////////////////   SET THUMBNAIL

    protected void setThumbnail(AppContext ctx, String view, String column, String ID, String url) throws SQLException {
        // Stores url in column as a string without upper-casing and updates last_modified. The row
        // is matched by ID alone, whether or not it is marked deleted.
        Statement s = null;
        String statementString = "";
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(view);

            formatter.addTimestampField(columnLastModified);
            formatter.addStringField(column, url, false);
            formatter.addIdWhereField(ID, columnID, (short) 1);

            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "setThumbnail", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "setThumbnail", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }

    }

    /////////////////////////   INSERT

    protected void insert(AppContext ctx, String view, String Id, T base) throws SQLException, Exception {
        // Inserts the row only when the item reports local modifications, with ID first and then
        // the subclass columns. The item's ID is set only after the statement succeeds, and
        // saveSubitems runs whether or not a row was inserted. Unlike update, no last_modified
        // field is added here.
        Statement s = null;
        String statementString = "";
        try {
            if (base.isLocalModified()) {
                SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                formatter.clear();
                formatter.setView(view);

                formatter.addIdField(columnID, Id);

                setupData(formatter, base);

                statementString = formatter.getInsertStatement();

                if (formatter.isPrepared()) { // is something BLOB,
                    try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
                        formatter.linkPreparedData(pstmt);
                        pstmt.executeUpdate();
                    }
                } else {
                    s = ctx.getConnection().createStatement();
                    s.executeUpdate(statementString);
                }
                base.setObjectID(Id);
            }

            saveSubitems(ctx, base);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "insert", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "insert", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }

    /**
     * Reads the BLOB column of the row with this ID into memory. It returns null when no row
     * matches or the column is SQL NULL. Only the first row is read.
     */
    public byte[] loadImage(AppContext ctx, String view, String columnName, String Id) throws SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String statementString = "";
        byte[] b = null;
        Blob blob = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(view);

            formatter.addResultField(columnName);
            formatter.addIdWhereField(Id, columnID, (short) 1);

            statementString = formatter.getStatement();

            pstmt = ctx.getConnection().prepareStatement(statementString);

            rs = pstmt.executeQuery(); //NOSONAR

            while (rs.next()) {
                blob = rs.getBlob(columnName);
                if (blob != null) {
                    long blobLength = blob.length();
                    // JDBC BLOB positions start at 1, so getBytes(1, length) copies the whole
                    // value. The length is narrowed to int, so the count is exact only up to
                    // Integer.MAX_VALUE bytes.
                    b = blob.getBytes(1, (new Long(blobLength)).intValue());
                }
                break;
            }

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "loadImage", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "loadImage", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return b;
    }

    /**
     * Fetch a BLOB and a String in one call
     * 
     * @param ctx
     *            the Application-Context
     * @param view
     *            the view or table to be queried
     * @param blobColumnName
     *            the name of the column holding the BLOB
     * @param stringColumnName
     *            the name of the column holding the String
     * @param Id
     *            the Id of the entry that should be fetched
     * @return A pair of two BLOB and String respectively
     * @throws SQLException
     *             if something went wrong in the fetching process
     */
    @SuppressWarnings("squid:S2095")
    public Pair<byte[], String> loadBlobAndString(AppContext ctx, String view, String blobColumnName, String stringColumnName, String Id) throws SQLException {
        // Reads one BLOB column and one string column of the same row in a single query. Both
        // sides of the returned Pair are null when no row matches, and the BLOB side is also null
        // when that column is SQL NULL.
        byte[] blobBytes = null;
        Blob blob = null;
        String string = null;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(view);

        formatter.addResultField(blobColumnName);
        formatter.addResultField(stringColumnName);
        formatter.addIdWhereField(Id, columnID, (short) 1);

        String statementString = formatter.getStatement();

        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString);
                ResultSet rs = pstmt.executeQuery();) {

            if (rs.next()) {
                blob = rs.getBlob(blobColumnName);
                if (blob != null) {
                    long blobLength = blob.length();
                    blobBytes = blob.getBytes(1, (new Long(blobLength)).intValue());
                }
                string = rs.getString(stringColumnName);
            }

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "loadBlobAndString", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "loadBlobAndString", statementString, ex);
            throw ex;
        }

        return new Pair<>(blobBytes, string);
    }

    /**
     * A null or empty path is rejected with IOException. A missing file is created, an existing
     * one is truncated by FileOutputStream, and then the BLOB bytes are copied in. The file is
     * closed before the method returns.
     */
    public boolean loadBlobIntoFile(AppContext ctx, String view, String columnName, String Id, String path) throws IOException, SQLException {
        if (path == null || path.length() == 0) {
            throw new IOException("File path is empty");
        }
        boolean res = true;

        File blobFile = new File(path);
        if (!blobFile.exists()) {
            // createNewFile returns false when the file appeared after the exists check; that case
            // is reported as an IOException.
            res = blobFile.createNewFile();
        }
        if (!res) {
            throw new IOException("Cannot create blob file");
        }
        try (FileOutputStream out = new FileOutputStream(blobFile)) {
            res = loadBlobIntoStream(ctx, view, columnName, Id, out);
        }

        return res;
    }

    /**
     * res becomes false only just before the rethrow, so a normal return always yields true and
     * callers learn of failures from the exception. Closing the BLOB stream after the copy also
     * closes its result set and statement; out stays open.
     */
    public static boolean loadBlobIntoStream(AppContext ctx, String view, String columnName, String Id, OutputStream out) throws IOException, SQLException {
        boolean res = true;
        try {
            try (InputStream bis = loadBlobAsStream(ctx, view, columnName, Id)) {
                IOUtils.copy(bis, out);
            }
        } catch (Exception ex) {
            res = false;
            _logger.log(Level.SEVERE, "issue when copying blob to stream", ex);
            throw ex;
        }
        return res;
    }
    
    @CheckForNull
    public static InputStream loadBlobAsStream(AppContext ctx, String view, String columnName, String Id) throws IOException, SQLException {
        String statementString = "";
        
        boolean close=true;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(view);

            formatter.addResultField(columnName);
            formatter.addIdWhereField(Id, columnID, (short) 1);

            statementString = formatter.getStatement();

            // These final copies are needed because the anonymous stream can capture only
            // effectively final locals, and pstmt and rs are reassigned.
            final ResultSet frs;
            final PreparedStatement fpstmt;
            
            fpstmt = ctx.getConnection().prepareStatement(statementString);
            pstmt = fpstmt;
            rs = fpstmt.executeQuery();
            frs = rs;
            
            Blob blob = null;
            
            // Only the first row is considered, and getBlob serves as the SQL NULL test before the
            // binary stream is opened.
            if (rs.next()) {
                blob = rs.getBlob(columnName);
                if (blob != null) {
                    InputStream bis = rs.getBinaryStream(columnName);
                    // This return happens with close still true, so finally releases the statement
                    // and result set.
                    if (bis==null) return null;
                    close=false;
                    // the returned stream closes the result set and the statement when it is closed
                    return new InputStream() {
                        @Override
                        public int read() throws IOException {
                            return bis.read();
                        }
                        @Override
                        public int read(byte[] b) throws IOException {
                            return bis.read(b);
                        }
                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            return bis.read(b, off, len);
                        }
                        @Override
                        public long skip(long n) throws IOException {
                            return bis.skip(n);
                        }
                        @Override
                        public int available() throws IOException {
                            return bis.available();
                        }
                        @Override
                        public void close() throws IOException {
                            // The BLOB stream closes first. The finally block then closes the
                            // result set and the statement in separate tries and logs their
                            // failures, so one failure cannot skip the other close. An exception
                            // from bis.close still propagates after both.
                            try {
                                bis.close();
                            }
                            finally {
                                try {frs.close();} catch (Exception e) {_logger.log(Level.SEVERE, "issue when closing resultset from inputstream", e);}
                                try {fpstmt.close();} catch (Exception e) {_logger.log(Level.SEVERE, "issue when closing inpustream from inputstream", e);}
                            }
                            
                        }
                        // mark, reset and markSupported pass straight through, so mark support is
                        // whatever the driver's stream provides.
                        @Override
                        public synchronized void mark(int readlimit) {
                            bis.mark(readlimit);
                        }
                        @Override
                        public synchronized void reset() throws IOException {
                            bis.reset();
                        }
                        @Override
                        public boolean markSupported() {
                            return bis.markSupported();
                        }
                    };
                }
            }
            return null;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
            // close is still true on every null return and on any exception thrown before the
            // wrapper was built.
            if (close){
                try {
                    if (pstmt!=null) pstmt.close();
                } catch (SQLException x) {
                    _logger.log(Level.SEVERE, "issue when closing", x);
                }
                try {
                    if (rs!=null) rs.close();
                } catch (SQLException x) {
                    _logger.log(Level.SEVERE, "issue when closing", x);
                }
            }
        }
    }
    

    /**
     * Returns the column's bytes as an in-memory stream that is detached from the result set, so
     * closing the result set and statement in finally does not affect it. It returns null when
     * there is no row or no BLOB value. Only the first row is read.
     */
    public InputStream loadDocumentImage(AppContext ctx, String view, String columnName, String Id) throws SQLException, IOException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String statementString = "";
        InputStream is = null;
        InputStream is1 = null;
        Blob blob = null;
        byte[] b = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(view);

            formatter.addResultField(columnName);
            formatter.addIdWhereField(Id, columnID, (short) 1);

            statementString = formatter.getStatement();

            pstmt = ctx.getConnection().prepareStatement(statementString);

            rs = pstmt.executeQuery(); //NOSONAR

            while (rs.next()) {
                is = rs.getBinaryStream(columnName);
                int ia = is.available(); //NOSONAR
                blob = rs.getBlob(columnName);
                if (blob != null) {
                    long blobLength = blob.length();
                    is1 = blob.getBinaryStream();
                    int ia1 = is1.available(); //NOSONAR
                    blob.getBytes(1, (new Long(blobLength)).intValue());
                    int x = 0;
                    b = rs.getBytes(columnName);
                    int i = 0; //NOSONAR
                }
                break;
            }

        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "loadDocumentImage", statementString, ex);
            throw ex;
        } catch (IOException ex) {
            _logger.logp(Level.SEVERE, null, "loadDocumentImage", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "loadDocumentImage", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return b == null ? null : new ByteArrayInputStream(b);
    }

    /**
	 * Stores the image in the given column of the record with the given ID.
	 * Passing null deletes the image from the database.
	 */
    public int updateImage(AppContext ctx, String view, String columnName, String Id, File imageFile) throws SQLException, IOException {
        // A null file leads to a null stream, which stores SQL NULL in the column. Otherwise the
        // opened file is closed after the update. A missing file throws FileNotFoundException
        // before any database access.
        FileInputStream is = null;
        if (imageFile != null) {
            is = new FileInputStream(imageFile);
        }
        try {
            return updateImageImpl(ctx, view, columnName, Id, is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
	 * Stores the image in the given column of the record with the given ID.
	 * Passing null deletes the image from the database.
	 */
    public int updateImage(AppContext ctx, String view, String columnName, String Id, InputStream is) throws SQLException, IOException {
        // The caller keeps ownership of is: it is read to the end but not closed here.
        return updateImageImpl(ctx, view, columnName, Id, is);
    }

    public int deleteImage(AppContext ctx, String view, String columnName, String Id) throws SQLException, IOException {
        return updateImageImpl(ctx, view, columnName, Id, null);
    }

    /**
     * The table and column names are concatenated into the SQL text, while the new value and the
     * ID are bound as parameters. The result is executeUpdate's row count, 0 when no row has this
     * ID. Every failure is logged and rethrown.
     */
    private int updateImageImpl(AppContext ctx, String view, String columnName, String Id, InputStream is) throws SQLException, IOException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String statementString = "";
        int res = -2;

        Statement s = null;
        try {
            statementString = "UPDATE " + view + " SET " + columnName + " = ? WHERE ID= ? ";
            stmt = ctx.getConnection().prepareStatement(statementString);
            if (is == null) {
                // A null stream binds NULL: database type 1 uses Types.BLOB as the SQL type of
                // that null, and any other type uses Types.VARBINARY.
                boolean isOracleDB = ctx.getSqlSelectFormatter().getDBType() == 1;
                stmt.setNull(1, isOracleDB ? java.sql.Types.BLOB : java.sql.Types.VARBINARY);
            } else {
                BufferedInputStream bs = new BufferedInputStream(is, BuffSize);
                // The stream is read to its end and bound with the exact number of bytes read.
                // It is buffered in 64 KiB blocks (BuffSize) and is not closed here.
                byte[] data = IOUtils.toByteArray(bs);
                stmt.setBinaryStream(1, new ByteArrayInputStream(data), data.length);
            }

            stmt.setString(2, Id);
            res = stmt.executeUpdate();
            _logger.logp(Level.INFO, null, "number of updated rows", new Integer(res).toString());
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "updateImage", statementString, ex);
            throw ex;
        } catch (IOException ex) {
            _logger.logp(Level.SEVERE, null, "updateImage", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "updateImage", statementString, ex);
            throw ex;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (s != null) {
                    s.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
        return res;
    }

    /**
	 * Insert comparison image into database.
	 * 
	 * @param ctx
	 *            - db connection context
	 * @param view
	 *            - table to which insertion is made
	 * @param columnName
	 *            - image column name is attributes table is used
	 * @param Id
	 *            - Id of this insert (primary key of table)
	 * @param docId
	 *            - ID of the document named Id (attribute, version)
	 * @param perspectiveType
	 *            - type of perspective to be compared (standard, black only,
	 *            spot separations)
	 * @param imageFile
	 *            - file to be saved into database
	 * @throws SQLException
	 *             - database exception
	 * @throws IOException
	 *             - BLOB retrieval exception
	 */
    public void insertImage(AppContext ctx, String view, String columnName, String Id, String docId, String perspectiveType, File imageFile)
            throws SQLException, IOException {
        // A null file leaves file_blob NULL. An opened file is closed after the insert, even when
        // the insert fails.
        FileInputStream is = null;
        if (imageFile != null) {
            is = new FileInputStream(imageFile);
        }
        try {
            insertImageImpl(ctx, view, columnName, Id, docId, perspectiveType, is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
	 * Insert comparison image into database.
	 * 
	 * @param ctx
	 *            - db connection context
	 * @param view
	 *            - table to which insertion is made
	 * @param columnName
	 *            - image column name is attributes table is used
	 * @param Id
	 *            - Id of the image
	 * @param docId
	 *            - ID of the document named Id (attribute, version)
	 * @param perspectiveType
	 *            - type of perspective to be compared (standard, black only,
	 *            spot separations)
	 * @param is
	 *            - input stream that contains image that saved into database
	 * @throws SQLException
	 *             - database exception
	 * @throws IOException
	 *             - BLOB retrieval exception
	 */
    public void insertImage(AppContext ctx, String view, String columnName, String Id, String docId, String perspectiveType, InputStream is)
            throws SQLException, IOException {
        // The stream is read fully but not closed; the caller owns it.
        insertImageImpl(ctx, view, columnName, Id, docId, perspectiveType, is);
    }

    /**
	 * Implementation of comparison image into the database.
	 * 
	 * @param ctx
	 *            - db connection context
	 * @param view
	 *            - table to which insertion is made
	 * @param columnName
	 *            - image column name is attributes table is used
	 * @param Id
	 *            - Id of this insert (primary key of table)
	 * @param docId
	 *            - ID of the document named Id (attribute, version)
	 * @param perspectiveType
	 *            - type of perspective to be compared (standard, black only,
	 *            spot separations)
	 * @param is
	 *            - input stream that contains image that saved into database
	 * @throws SQLException
	 *             - database exception
	 * @throws IOException
	 *             - BLOB retrieval exception
	 */
    private void insertImageImpl(AppContext ctx, String view, String columnName, String Id, String docId, String perspectiveType, InputStream is)
            throws SQLException, IOException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String statementString = "";

        Statement s = null;
        try {
            // The column list is fixed except for columnName, which receives docId. The parameters
            // bind Id, docId, perspectiveType and the image bytes, in that order.
            statementString = "INSERT INTO " + view + " (id," + columnName + ", Perspective_type_id, file_blob ) VALUES (?,?,?,?)";
            pstmt = ctx.getConnection().prepareStatement(statementString);

            pstmt.setString(1, Id);
            pstmt.setString(2, docId);
            pstmt.setString(3, perspectiveType);

            if (is == null) {
                boolean isOracleDB = ctx.getSqlSelectFormatter().getDBType() == 1;
                // A null stream stores NULL with the same database-type choice as updateImageImpl.
                // Otherwise the whole stream is read into memory and bound with its exact length.
                pstmt.setNull(4, isOracleDB ? java.sql.Types.BLOB : java.sql.Types.VARBINARY);
            } else {
                BufferedInputStream bs = new BufferedInputStream(is, BuffSize);
                byte[] data = IOUtils.toByteArray(bs);
                pstmt.setBinaryStream(4, new ByteArrayInputStream(data), data.length);
            }

            pstmt.execute();
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "insertImage", statementString, ex);
            throw ex;
        } catch (IOException ex) {
            _logger.logp(Level.SEVERE, null, "insertImage", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "insertImage", statementString, ex);
            throw ex;
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (s != null) {
                    s.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }

    }

    /**
     * Binds parameter 1 only for a positive time in milliseconds since the epoch; for example 1000
     * binds a Timestamp one second after the epoch. Zero or a negative value binds nothing and
     * only logs, so the caller's statement must then have no placeholder left to fill.
     */
    protected static void setTimestampAsParameter(PreparedStatement pstmt, long modifiedSinceLong, String methodName) throws SQLException {
        if (modifiedSinceLong > 0) {
            Timestamp modifiedSince = new Timestamp(modifiedSinceLong);
            _logger.logp(Level.INFO, methodName, "GMT timestamp=", modifiedSince.toString());
            pstmt.setTimestamp(1, modifiedSince);
        } else {
            _logger.logp(Level.INFO, methodName, "timestamp=null", "");
        }
    }

    /**
     * Lists the IDs of all non-deleted rows of tableName(), distinct and ordered by ID; descending
     * true passes order code 1 and false passes code 0. The finally block logs close failures
     * instead of dropping them.
     */
    public Collection<String> listNonDeletedIDs(AppContext ctx, boolean descending)
            throws SQLException {
        ArrayList<String> out = new ArrayList<>();
        
        ResultSet rs = null;
        SqlSelectFormatter formatter = null;
        String statementString = "";
        Statement s = null;
        try {
            formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName());
            formatter.addResultField(BaseObjectDB.columnID);
            formatter.addBooleanWhereField(false, BaseObjectDB.columnDeleted);
            formatter.setDistinct(true);
            formatter.addOrderByField(BaseObjectDB.columnID, (short) -1, descending ? (short) 1 : (short) 0);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR
            while (rs.next()) {
                out.add(rs.getString(BaseObjectDB.columnID));
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (final RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (final SQLException x) {
                _logger.log(Level.SEVERE, statementString, x);
            }
        }
        _logger.log(Level.INFO, "Will return " + out.size() + " ids for " + tableName() + ".");
        return out;
    }

    /**
     * Long.MIN_VALUE and Long.MAX_VALUE mean no bound; only the other limits become conditions on
     * last_modified, the start with operator code 4 and the end with code 5. For example,
     * MIN_VALUE with an end of 5000 adds only the end condition. With modifiedIncludeDeleted
     * false, deleted rows are excluded.
     */
    public Collection<String> listIDsForIndexRebuild(AppContext ctx, boolean descending, long modifiedStart, long modifiedEnd, boolean modifiedIncludeDeleted)
            throws SQLException {
        ArrayList<String> out = new ArrayList<>();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(tableName());
        formatter.addResultField(BaseObjectDB.columnID);
        if (modifiedStart != Long.MIN_VALUE) {
            formatter.addTimestampWhereField(new Timestamp(modifiedStart), BaseObjectDB.columnLastModified, (short) 4);
        }
        if (modifiedEnd != Long.MAX_VALUE) {
            formatter.addTimestampWhereField(new Timestamp(modifiedEnd), BaseObjectDB.columnLastModified, (short) 5);
        }
        if (!modifiedIncludeDeleted) {
            formatter.addBooleanWhereField(false, BaseObjectDB.columnDeleted); //only return deleted=false
        }
        formatter.setDistinct(true);
        formatter.addOrderByField(BaseObjectDB.columnID, (short) -1, descending ? (short) 1 : (short) 0);
        final String statementString = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(statementString); //NOSONAR
        ) 
        {
            while (rs.next()) {
                out.add(rs.getString(BaseObjectDB.columnID));
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch (final RuntimeException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        _logger.log(Level.INFO, "Will return " + out.size() + " ids for " + tableName() + ".");
        return out;
    }

    /**
     * Default that throws UnsupportedOperationException. Every fetcher constructor and both ID
     * listings call it, so subclasses that use them must override it.
     */
    protected String tableName() {
        throw new UnsupportedOperationException("DB object does not override tableName method");
    }

    /**
     * Default that throws. The two row fetchers call it once per row to get a fresh item.
     */
    protected T makeItem() {
        throw new UnsupportedOperationException("DB object does not override makeItem method");
    }

    /**
     * Returns last_modified of the first non-deleted row with this ID, or null when the row is
     * missing or marked deleted. Errors are logged with their message and rethrown.
     */
    public Timestamp getModifiedTimeStamp(AppContext ctx, String objectID, String tableName) throws SQLException {
        
        Statement s = null;
        ResultSet rs = null;
        try{
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(tableName);
            formatter.addResultField(BaseObjectDB.columnLastModified);
            formatter.addIdWhereField(objectID, BaseObjectDB.columnID, (short) 1);
            formatter.addBooleanWhereField(false, BaseObjectDB.columnDeleted);
            final String statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString); //NOSONAR
            // The loop returns from inside its first pass, so at most one timestamp is read.
            while (rs.next()) {
                return rs.getTimestamp(BaseObjectDB.columnLastModified);
            }
            return null;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        } finally {
            try {
                if (rs!=null) rs.close();
                if (s!=null) s.close();
            } catch (SQLException e) {
                // ignore exceptions here
            }
        }
    }

    /**
     * Sets Deleted to false on every row whose columnName matches value and whose last_modified
     * satisfies operator code 4 against ts. last_modified itself is left unchanged, and rows that
     * are already live are matched as well.
     */
    protected static void unmarkAsDeleted(AppContext ctx, String tableName, String columnName, String value, Timestamp ts) throws SQLException, Exception {
        Statement s = null;
        String statementString = "";
        try {
            final SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(tableName);
            formatter.addBooleanField(BaseObjectDB.columnDeleted, false);
            formatter.addStringWhereField(value, columnName, (short) 1, (short) -1);
            formatter.addTimestampWhereField(ts, BaseObjectDB.columnLastModified, (short) 4);
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (final Exception ex) {
            _logger.severe(ex.getMessage());
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (final SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }

    /**
     * Revives rows of tableName that have a related row. The subquery aliases tableName as t,
     * joins joinTableName through t.rightColumnName and joinTableName.leftColumnName, and filters
     * the joined columnName by value and t.last_modified against ts. The UPDATE then sets Deleted
     * to false wherever that subquery finds a row.
     */
    protected static void unmarkAsDeleted(AppContext ctx, String tableName, String joinTableName, String leftColumnName, String rightColumnName, 
                                            String columnName, String value, Timestamp ts) throws SQLException, Exception {
        Statement s = null;
        String statementString = "";
        try {
            final String aliasTable = " t ";
            final SqlSelectFormatter selectformatter = ctx.getSqlSelectFormatter();
            selectformatter.clear();
            selectformatter.setView(tableName + "  " + aliasTable);
            // The alias text has spaces on both sides, so qualified names come out like " t .ID".
            selectformatter.addJoin(joinTableName, joinTableName, aliasTable + "." + rightColumnName, joinTableName + "." + leftColumnName, (short) 0);
            selectformatter.addStringWhereField(value, joinTableName + "." + columnName, (short) 1, (short) -1);
            selectformatter.addTimestampWhereField(ts, aliasTable + "." + BaseObjectDB.columnLastModified, (short) 4);
            // This correlation compares the alias's ID with the outer table's ID, so EXISTS is
            // evaluated separately for each row being updated.
            selectformatter.addColumnWhereField(aliasTable + "." + BaseObjectDB.columnID, tableName + "." + BaseObjectDB.columnID, 1, (short) 0);
            final String subclause = selectformatter.getStatement();
            
            final SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(tableName);
            formatter.addBooleanField(BaseObjectDB.columnDeleted, false);
            formatter.addExistsStatement(subclause);
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (final Exception ex) {
            _logger.severe(ex.getMessage());
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (final SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }
    
    /**
     * Performs the same EXISTS-based revival with a second join. Here the alias side of the first
     * join uses leftColumnName and the join table rightColumnName, the reverse of the two-table
     * overload. The second join's columns and the value column are passed to the formatter exactly
     * as the caller gives them, without a table prefix.
     */
    protected static void unmarkAsDeleted(AppContext ctx, String tableName, String joinTableName, String leftColumnName, String rightColumnName, 
            String joinTableName2, String leftColumnName2, String rightColumnName2, String columnName, String value, Timestamp ts) throws SQLException, Exception {
        Statement s = null;
        String statementString = "";
        try {
            final String aliasTable = " t ";
            final SqlSelectFormatter selectformatter = ctx.getSqlSelectFormatter();
            selectformatter.clear();
            // the table alias is used only inside the EXISTS subquery
            selectformatter.setView(tableName + "  " + aliasTable);
            selectformatter.addJoin(joinTableName, joinTableName, aliasTable + "." + leftColumnName, joinTableName + "." + rightColumnName, (short) 0);
            selectformatter.addJoin(joinTableName2, joinTableName2, leftColumnName2, rightColumnName2, (short) 0);
            selectformatter.addStringWhereField(value, columnName, (short) 1, (short) -1);
            selectformatter.addTimestampWhereField(ts, aliasTable + "." + BaseObjectDB.columnLastModified, (short) 4);
            selectformatter.addColumnWhereField(aliasTable + "." + BaseObjectDB.columnID, tableName + "." + BaseObjectDB.columnID, 1, (short) 0);
            final String subclause = selectformatter.getStatement();
        
            final SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(tableName);
            formatter.addBooleanField(BaseObjectDB.columnDeleted, false);
            formatter.addExistsStatement(subclause);
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (final Exception ex) {
            _logger.severe(ex.getMessage());
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (final SQLException e) {
                // We have no real way to recover from this exception so we just exit
            }
        }
    }
}
