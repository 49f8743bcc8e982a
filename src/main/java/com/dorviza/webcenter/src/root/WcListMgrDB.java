/*
 * Handles the database side of lists. It loads list records from Wc_Lists, reads and writes the
 * rows of each list's own data table, and creates, empties and drops those tables. It also checks
 * and refreshes lists when their source document gets a new version. Every query is built with a
 * formatter taken from the AppContext and cleared at the start of each method, so that formatter
 * is shared state that two queries must not fill at once. Filtered reads of list data all pass
 * through createResultDataSet, which turns key/value condition Properties into WHERE clauses and
 * groups by the selected columns.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.list.ListWriter;
import com.dorviza.webcenter.list.ListWriterFromExcel;
import com.dorviza.webcenter.list.ListWriterFromXML;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlDDLFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Inherits the generic cleanup routine from BaseMgr and adds list-specific queries; it holds no
 * instance state, so one instance can serve any number of calls on the same context.
 */
public class WcListMgrDB extends BaseMgr
{
	
	/**
	 * Shared by every method for SEVERE errors on failed queries and INFO traces of the generated
	 * data-table statements.
	 */
	private static final Logger _logger = LogMgr.getLogger(WcListMgrDB.class);
	
	
	/**
	 * Default maximum number of versions of a document before old versions are purged.
	 */
	public static final int MAX_VERSION_VALUE = 30000;
	/**
	 * Default number of versions removed in one purge when WC_DOCVERSION_NR_VERSIONS_TO_PURGE is
	 * unset; purgeDocumentVersions rejects any value not strictly below the maximum, and 20000 <
	 * 30000 keeps the defaults valid.
	 */
	public static final int NR_VERSIONS_PURGE = 20000;
	
	/**
	 * Property names read from each condition passed to the data-table queries: KEY is the column,
	 * VALUE the text to match, and the two flags count as set only for the exact string "1".
	 */
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String EXACT_MATCH = "exact_match";
	public static final String NULL_MATCH = "null_match";

	// Holds, for every row, the combination of the indexes of its values in the column vectors
	public static final String COMBINATIONSCOL = "combinations";
	// Character used to separate the indexes in a combination
	private static final String INDEXTOKEN = "~";
	// Character used to separate multiple values in the filter
	private static final String MULTIVALUETOKEN = " | ";
	
	// Number of distinct values per column found in the indexed rows
	public static final String ROWSCOLININDEX = "rows_col_in_index";
	
	// Rows in each column of the table for all the rows
	public static final String ROWSCOLINTOTAL = "rows_col_total";


	
	/**
	 * Load the List data.
	 * 
	 * @throws SQLException 
	 */
	public	Vector<WcList>		loadLists (AppContext ctx, Vector<Criteria> filterList)  
		throws SQLException, Exception 
	{
		// Resources are declared outside the try so the finally block can close them; a close
		// failure is swallowed so it never masks the original exception.
		String statementString = "";
		Statement s				= null;
		ResultSet rs			= null;
		Vector<WcList> lists	= null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear ();
			formatter.setView ("Wc_Lists");
			formatter.addBooleanWhereField(false, "Deleted");
			
			// With no criteria, only non-deleted lists are returned; otherwise Filter appends the
			// criteria to the same formatter after the Deleted condition.
			if (!VectorUtils.isEmptyOrNull(filterList))
			{
				Filter filter		= new Filter ();
				filter.buildWhereClause(formatter, filterList);
			}
			
			formatter.addOrderByField ("Name", (short) -1);
			
			statementString = formatter.getStatement ();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			WcListDB	wcListDB		= new WcListDB ();
			WcList		wcList			= null;
					
			lists = new Vector<WcList> ();
			
			// A row is kept only when loadData reports success, and each kept list is marked with
			// successfulUpdate before it is added, so the result holds only fully loaded lists.
			while (rs.next())
			{
				wcList = new WcList ();
				
				if (wcListDB.loadData (rs, wcList))
				{
					wcList.successfulUpdate ();
					lists.addElement (wcList);
				}
			}
		} 
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadEventDefaults", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadEventDefaults", ex);
			throw ex;
		}
		finally
		{
			// Close everything
			try
			{
				if (null != rs) rs.close ();
				if (null != s) s.close ();
			} catch (SQLException ex) { }
		}
		
		return (lists);
	}
	
	/**
	 * Returns every non-deleted list whose source document is documentID, ordered by Name. SQL
	 * errors are logged and not rethrown, so callers get whatever rows were read before the
	 * failure, possibly an empty list.
	 */
	public List<WcList> loadListsByDocumentID(AppContext ctx, String documentID) throws SQLException, Exception
	{
		
		List<WcList> listArray = new ArrayList<WcList>();
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Wc_Lists");
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdWhereField(documentID, "Source_Document_Id", (short) 1);
		formatter.addOrderByField("Name", (short) -1);

		// Try-with-resources closes the ResultSet before the Statement, the same order that the
		// older methods follow by hand in their finally blocks.
		try (Statement s = ctx.getConnection().createStatement())
		{
			try (ResultSet rs = s.executeQuery(formatter.getStatement()))
			{
				while (rs.next())
				{
					WcList list = new WcList();
					WcListDB wcListDB = new WcListDB();
					
					if (wcListDB.loadData (rs, list))
					{
						list.successfulUpdate ();
						listArray.add(list);
					}
				}
			}
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE, "Error when loading lists from DB, WCListMgrDB:loadListsByDocumentID", e);
		}

		return listArray;
	}
	
	/**
	 * Load the List data.
	 * 
	 * @throws SQLException 
	 */
	public	WcList	loadList (AppContext ctx, String listID)  
			throws SQLException, Exception 
	{
	// Returns null when no non-deleted row has this ID. When a row exists but loadData fails, a
	// WcList is still returned, just not marked with successfulUpdate.
	String statementString	= "";
	WcList list				= null;
	Statement s			= null;
	ResultSet rs			= null;
	
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear ();
			formatter.setView ("Wc_Lists");
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addIdWhereField (listID, "ID", (short) 1);
			formatter.addOrderByField ("Name", (short) -1);
			
			statementString = formatter.getStatement ();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			WcListDB	wcListDB		= new WcListDB ();
					
			// Only the first row is read; the ID filter is expected to match at most one list.
			if (rs.next())
			{
				list = new WcList ();
				
				if (wcListDB.loadData (rs, list))
				{
					list.successfulUpdate ();
				}
			}
		} 
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadEventDefaults", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadEventDefaults", ex);
			throw ex;
		}
		finally
		{
			// Close everything
			try
			{
				if (null != rs) rs.close ();
				if (null != s) s.close ();
			} catch (SQLException ex) { }
		}
		
		
		return (list);
	}
	
	public	WcList	loadListByName (AppContext ctx, String listName)  
			throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear ();
		formatter.setView ("Wc_Lists");
		formatter.addBooleanWhereField(false, "Deleted");
		// The name is upper-cased before it is compared, using match codes 1 and 4, so a null
		// listName fails here before any query runs.
		formatter.addStringWhereField(listName.toUpperCase(), "Name", (short) 1, (short) 4);
		formatter.addOrderByField ("Name", (short) -1);
		
		String statementString	= formatter.getStatement ();

		try (Statement s = ctx.getConnection().createStatement())
		{
			try (ResultSet rs = s.executeQuery(statementString))
			{
				WcList list	= null;

				if (rs.next())
				{
					WcListDB	wcListDB = new WcListDB ();
					list = new WcList ();

					if (wcListDB.loadData (rs, list))
					{
						list.successfulUpdate();
					}
				}
				// Returns from inside the resources so both are closed after the list is built;
				// null means no matching list.
				return (list);
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "WcListMgrDB::loadListByName", ex);
			throw ex;
		}
	}
	
	/**
	 * Load the WCList using a document ID for the source document.
	 * 
	 * @param ctx  - The AppContext for the list.
	 * @param docID - The ID of the source document of the list.
	 * 
	 * @return the list, or null if no list was found for the doc ID.
	 * @throws SQLException - database error
	 * @throws Exception - misc error
	 */
	public WcList loadListSourceDocID(AppContext ctx,  
			String docID) throws SQLException, Exception {
		
		// Delegates with the column name so that a single query body serves both the
		// source-document and log-file lookups.
		return loadListWithDocID(ctx, docID, "Source_Document_Id");
	}

	/**
	 * Load the WCList using a document ID for the log file document.
	 * 
	 * @param ctx  - The AppContext for the list.
	 * @param docID - The ID of the log file document of the list.
	 * 
	 * @return the list, or null if no list was found for the doc ID.
	 * @throws SQLException - database error
	 * @throws Exception - misc error
	 */
	public WcList loadListLogDocID(AppContext ctx,  
			String docID) throws SQLException, Exception {

		return  loadListWithDocID(ctx, docID, "Log_File_Document_Id");
	}
	
	/**
	 * Builds one INSERT with every property treated as a string column value. Hashtable key order
	 * is unspecified, so the column order in the statement can vary between calls, though the
	 * inserted row is the same.
	 */
	public void insertDataRowIntoList (AppContext ctx, Properties data, String tableName) throws SQLException {
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(tableName);
		
		Enumeration<Object> columns = data.keys();
		while (columns.hasMoreElements())
		{
			String columnName	= (String) columns.nextElement();
			String value		= data.getProperty(columnName);
			formatter.addStringField(columnName, value, false);
		}

		String statementString = formatter.getInsertStatement ();
		// Logs the full statement at INFO, values included, every time a row is inserted.
		_logger.log(Level.INFO, statementString);
		try (Statement stmt = ctx.getConnection().createStatement())
		{
			stmt.executeUpdate (statementString);
		}
	}
	
	/**
	 * Builds and runs the filtered, grouped SELECT shared by both data readers, on a Statement the
	 * caller owns and must close. Every condition is added to the WHERE clause, each selected
	 * column is also grouped on, so each result row is a distinct value combination, and the sort
	 * falls back to the first column. The caller reads totalItems from each row of the result.
	 */
	private ResultSet createResultDataSet (AppContext ctx, Vector <String> columns, Vector<Properties> values, Vector <String> orderByColumns, String tableName, int maxRows, Statement stmt) throws SQLException {
		
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(tableName);
		
		// Where conditions
		for (int i= 0 ; i< values.size() ; i++)
		{
			// Each condition needs KEY and VALUE set; a condition without VALUE fails at the
			// contains check below with a NullPointerException.
			Properties condition	= values.elementAt(i);
			String key				= (String) condition.getProperty(KEY);
			String value			= (String) condition.getProperty(VALUE);
			
			// Default options, data entered exactly and not an empty field
			String exact			= condition.containsKey(EXACT_MATCH) ? (String) condition.getProperty(EXACT_MATCH) : "1";
			// Exact match defaults to on and null match to off; any value other than "1" turns the
			// flag off.
			String nullMatch		= condition.containsKey(NULL_MATCH) ? (String) condition.getProperty(NULL_MATCH) : "0";
			
			// A value containing " | " is treated as several alternative values for the same
			// column and is split by parseInputValues.
			boolean isMultiValueInput =  value.contains(MULTIVALUETOKEN);

			// Operator code 4 is used for non-exact matching; exact matching switches to code 1.
			// Values are always upper-cased before they are compared.
			short operator = 4;
			if(exact.equalsIgnoreCase("1")) {
				operator = 1;
			}
			
				
			// Groups of conditions are opened and closed explicitly through the grouping argument
			if(!isMultiValueInput) {
				// In the single-value case without null matching, grouping 0 adds the condition on
				// its own. With null matching, the is-null check opens a group with code 1 and
				// this condition closes it with code 2.
				short grouping = 0;
				if(nullMatch.equals("1")) {
					formatter.addIsNullWhereField(key, 2, (short) 1);
					// The null check opened a group, this condition closes it
					grouping = 2;
				}
				formatter.addStringWhereField(value.toUpperCase (), key, operator, (short) 4, 1, grouping);
			}
			else
			{
			
				// Example: "A | B | C" gives [A, B, C]. A is added with grouping 1 and connector
				// 2, B with grouping 0 and connector 2, and C with grouping 2 and connector 1, so
				// the group spans all three values. Splitting on the token always yields at least
				// two parts here, so the first and last positions never coincide.
				Vector<String> inputValues = parseInputValues(value);
				for(int j = 0; j < inputValues.size(); j++)
				{
					short groupingMode = 0;
					int connector = 2;
					if(j == 0)
					{
						groupingMode = 1;
						connector = 2;
						
						// With multiple parts to the filter and the need to check for null,
						// the null check opens the group with the rest of the filters
						if(nullMatch.equals("1")) {
							// With null matching, the is-null check already opened the group, so
							// the first value is added with grouping 0 instead of opening a second
							// group.
							formatter.addIsNullWhereField(key, 2, (short) 1);
							groupingMode = 0;
						}
					}
					
					// Make sure that if the last value is reached, we close the group
					if(j == (inputValues.size() - 1))
					{
						groupingMode = 2;
						connector = 1;
					}
									
					formatter.addStringWhereField(inputValues.get(j).toUpperCase (), key, operator, (short) 4, connector, groupingMode);
				}
			}
		}
				
		// Columns
		String fields = "";
		// The same comma-joined column list serves as the select list passed to
		// getWithColsStatement and as the GROUP BY field.
		for (int i=0 ; i<columns.size() ; i++)
		{
			formatter.addResultField((String) columns.get(i));
			if (i != 0)	fields = fields + ", ";
			fields = fields  + (String) columns.get(i);
		}
				
		// With an empty column list nothing is grouped, but the default ORDER BY below would then
		// fail on columns.get(0), so callers must pass at least one column.
		if (fields.length()>0) formatter.addGroupByField(fields);
		
		// Figure out the sort order
		String orderBy = "ORDER BY ";
		
		if (!VectorUtils.isEmptyOrNull(orderByColumns)) {
			for (int i=0; i<orderByColumns.size(); i++) {
				if (i != 0) orderBy = orderBy + ", ";
				orderBy = orderBy + orderByColumns.get(i);
			}
		} else {
			// Without explicit sort columns, results are ordered by the first selected column,
			// which keeps the column readers below deterministic.
			orderBy = orderBy + columns.get(0);
		}			
		
		// Asks for maxRows + 1 rows, passing 0 and that limit to the formatter, so up to one row
		// more than maxRows can come back. Callers keep every returned row.
		String statementString = formatter.getWithColsStatement(fields, orderBy, formatter.getSubClauseStatement(), 0,  maxRows + 1);
		_logger.log(Level.INFO, statementString);
		
		return stmt.executeQuery(statementString);			
	}
	
	/**
	 * Returns the total reported by the query paired with one Properties per row, each mapping a
	 * column name to its value. Values returned as null are passed to Properties.put, which
	 * throws, so callers need non-null column data.
	 */
	public Pair<Integer, Vector<Properties>> selectDataRowIntoList (AppContext ctx, Vector <String> columns, Vector<Properties> values, Vector <String> orderByColumns, String tableName, int maxRows)  throws SQLException {
		
		Vector<Properties> rows = new Vector<Properties>();
		ResultSet rs			= null;
		Statement stmt			= null;

		
		int totalItems = 0;

		try {
			stmt = ctx.getConnection().createStatement();
		
			rs = createResultDataSet(ctx, columns, values, orderByColumns, tableName, maxRows, stmt);
				
			while (rs.next())
			{
				Properties props = new Properties();
			
				// totalItems is read from the first row only; a value of zero is read again on the
				// next row, which gives the same result.
				if(totalItems == 0)	totalItems = JdbcUtility.getInt(rs, "totalItems");
			
				for (int i=0 ; i<columns.size() ; i++)
				{				
					String value	= JdbcUtility.getString (rs,(String) columns.get(i));
					props.put((String) columns.get(i), value);
				}
				rows.add(props);				
			}
		} finally {
		// Close everything
			try
			{
				// Each close has its own try so that a failure closing the ResultSet still lets
				// the Statement be closed.
				if (null != rs) rs.close ();
			} catch (SQLException ex) { }
			try
			{
				if (null != stmt) stmt.close ();
			} catch (SQLException ex) { }
		}
		
		return new Pair<Integer, Vector<Properties>>(totalItems, rows);
	}
	
	/**
	 * Reports whether a plain SELECT on the table runs without error; the rows are never read. Any
	 * SQL or runtime failure, such as a missing table, is logged and turned into false.
	 */
	public	boolean	checkDatabaseTable(AppContext ctx, String tableName) throws SQLException {
		ResultSet rs		= null;
		Statement s		= null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear ();
			formatter.setView (tableName);
			
			String statementString = formatter.getStatement ();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
		} catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "checkDatabaseTable", ex);
			return false;
		}
		catch (RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "checkDatabaseTable", ex);
			return false;
		}
		finally
		{
			// Close everything
			try
			{
				if (null != rs) rs.close ();
				if (null != s) s.close ();
			} catch (SQLException ex) { }
		}
			
		return true;
	}
	
	/**
	 * Creates the output holder for the indexed reader: one empty Vector per column, a Vector for
	 * the index combinations, and two Properties for per-column counts. The values are not
	 * Strings, so callers must read them with get; getProperty returns null for them.
	 */
	private Properties createColumnDataHolders (Vector <String> columns) {
		Properties props = new Properties();
		
		for (String columnName : columns)
		{
			Vector<String> dataColumn = new Vector<String>();
			props.put(columnName, dataColumn);
		}

		Vector<String> combinationColumn = new Vector<String>();
		props.put(COMBINATIONSCOL, combinationColumn);
		
		Properties valuesOfColsInIndex = new Properties();
		props.put(ROWSCOLININDEX, valuesOfColsInIndex);
		
		Properties valuesOfColsTotal = new Properties();
		props.put(ROWSCOLINTOTAL, valuesOfColsTotal);

		return props;
	}
	
	/**
	 * Returns the data compressed per column. Each column maps to its distinct values, and each
	 * row becomes a combination of value indexes. Example: rows (FR, Paris), (FR, Lyon), (DE,
	 * Berlin) give Country [FR, DE], City [Paris, Lyon, Berlin] and combinations 0~0, 0~1, 1~2.
	 * Each column's value list is then padded with further distinct values, up to maxColRows.
	 */
	public Pair<Integer, Properties> selectIndexedDataRowIntoList (AppContext ctx, Vector <String> columns, Vector<Properties> values, String tableName, int maxRows, int maxColRows)  throws SQLException {
		
		Properties outputColumns = createColumnDataHolders(columns);
		
		ResultSet rs			= null;
		Statement stmt			= null;
		
		int totalItems = 0;

		try {
			stmt = ctx.getConnection().createStatement();
		
			// Get the full set of data based on the filter (The filtered columns are included in this list of columns)
			rs = createResultDataSet(ctx, columns, values, null, tableName, maxRows, stmt);
				
			while (rs.next())
			{	
				String indexedValue = "";
			
				if(totalItems == 0)	totalItems = JdbcUtility.getInt(rs, "totalItems");
			
				for (int i=0 ; i<columns.size() ; i++)
				{				
					String value	= JdbcUtility.getString (rs,(String) columns.get(i));
					// The cast is needed because the holder stores Vectors in a Properties; the
					// key always exists because createColumnDataHolders made one for every column.
					Vector<String> dataColumn = (Vector<String>) outputColumns.get(columns.get(i));
					
					// Add the value only if it is not already in the list
					if(!dataColumn.contains(value)) {
						dataColumn.add(value);
					}
					// indexOf returns the first position, and duplicates are never added, so equal
					// values always get the same index across rows.
					int indexOfValue = (int) dataColumn.indexOf(value);
					
					// Build the combination of the indexes of the row values
					if(indexedValue.length() > 0) {
						indexedValue += INDEXTOKEN;
					}
					indexedValue += Integer.toString(indexOfValue);
				}
				
				Vector<String> combinations = (Vector<String>) outputColumns.get(COMBINATIONSCOL);
				combinations.add(indexedValue);
			
			}
			
			// Now complete the values of every column and count its total number of rows
			for (int i=0 ; i< columns.size() ; i++) {
				String columnName = columns.get(i);
				Vector<String> outputValues = (Vector<String>) outputColumns.get(columnName);
				// The number of distinct values seen in the filtered rows is recorded before the
				// padding query below can grow the vector.
				int nrValuesInIndex = outputValues.size();
				Properties valuesColsInIndex = (Properties) outputColumns.get(ROWSCOLININDEX);
				valuesColsInIndex.put(columnName, nrValuesInIndex);
				outputColumns.put(ROWSCOLININDEX, valuesColsInIndex);
					
				// The previous result set and statement are closed before each column query so
				// that only one pair is open at a time; the finally block closes the last pair.
				rs.close();
				stmt.close();
				stmt = ctx.getConnection().createStatement();

				int nrRowsLeftToFetch = maxColRows - nrValuesInIndex;
				int totalItemInCols = 0;
				
				Vector<String> dataColumn = (Vector<String>) outputColumns.get(columnName);
								
				Vector<String> oneColumn = new Vector<String>();
				oneColumn.add(columnName);
				
				// Get the list of values and make sure we don't go over the max col rows
				// Get the distinct values of that column
				
				rs = createResultDataSet(ctx, oneColumn, values, null, tableName, maxColRows, stmt);
				while (rs.next())
				{
					// The column total comes from the first row, before the size check below, so
					// it is recorded even when the vector is already full.
					if (totalItemInCols == 0)  totalItemInCols = JdbcUtility.getInt (rs, "totalItems");
					// Stops as soon as the vector holds maxColRows values. Values already present
					// from the indexed pass are skipped without using up a slot.
					if (maxColRows <= dataColumn.size()) break;

					String valueInCol = JdbcUtility.getString(rs, columnName);
					
					if (!dataColumn.contains(valueInCol)) {
						dataColumn.add(valueInCol);
					}
				}

				// A column query with no rows leaves a total of 0 for that column.
				Properties valuesColsInTotal = (Properties) outputColumns.get(ROWSCOLINTOTAL);
				valuesColsInTotal.put(columnName, totalItemInCols);
			} 

		} finally {
		// Close everything
			try
			{
				if (null != rs) rs.close ();
			} catch (SQLException ex) { }
			try
			{
				if (null != stmt) stmt.close ();
			} catch (SQLException ex) { }
		}
		
		return new Pair<Integer, Properties>(totalItems, outputColumns);
		
	}
	
	/**
	 * Sets every property as a string column and limits the UPDATE to rows whose KEY column equals
	 * VALUE exactly, using match codes 1 and -1. Unlike the readers, the values are not
	 * upper-cased here.
	 */
	public void updateDataRowIntoList (AppContext ctx, Properties data, Vector<Properties> conditions, String tableName) throws SQLException {
			
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(tableName);
		
		Enumeration<Object> columns = data.keys();
		while (columns.hasMoreElements())
		{
			String columnName	= (String) columns.nextElement();
			String value		= data.getProperty(columnName);
			
			formatter.addStringField(columnName, value, false);
		}
		
		
		// Where conditions
		for (int i= 0 ; i< conditions.size() ; i++)
		{
			Properties condition	= conditions.elementAt(i);
			String key				= (String) condition.getProperty(KEY);
			String value			= (String) condition.getProperty(VALUE);
			
			// Each condition is added with connector 1 and grouping 0, so none of them opens or
			// closes a group.
			formatter.addStringWhereField(value, key, (short) 1, (short) -1, 1, (short) 0);
		}
				

		String statementString = formatter.getUpdateStatement ();
		_logger.log(Level.INFO, statementString);
		
		// The statement is created before the try block, so a failure to create it propagates with
		// nothing left to close.
		Statement s = ctx.getConnection().createStatement();
		try {
			s.executeUpdate (statementString);
		} finally {
			if (s!=null) {
				s.close();
			}
		}
		
	}

	/*
	 * Purge document versions manager.
	 * By default a document can have a maximum of 30000 versions.  This purge will remove the oldest versions so
	 * documents no longer have more than maxVersions versions.
	 * Profile key WC_DOCVERSION_MAX_VERSION_NUMBER allows to change the MAX number of versions,
	 * profile key WC_DOCVERSION_NR_VERSIONS_TO_PURGE the number of versions to purge.
	 * 
	 * @param ctx - AppContext.
	 * @param docVersion - the DocVersion to purge old version.
	 * @return the max versions and the number of purged versions if versions were purged, empty otherwise.
	 * @throws an SQLException
	 */
	public Optional<Pair<Integer,Integer>> purgeDocumentVersions(AppContext ctx, DocVersion docVersion) throws SQLException, Exception {

		// Load the profile defaults that may be specified
		ProfileDefaultDB profileDefaultDB		= new ProfileDefaultDB ();
		// Both keys are read before the try block so that the NumberFormatException handler can
		// quote their raw values; a null key falls back to the class defaults.
		String maxVersionString 				= profileDefaultDB.loadKey(ctx, "WC_DOCVERSION_MAX_VERSION_NUMBER");
		String nrVersionsToPurgeString 	    = profileDefaultDB.loadKey(ctx, "WC_DOCVERSION_NR_VERSIONS_TO_PURGE");
		
		try {
			// Do not purge if the document is part of more than one project
			ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
			// Purging is skipped for a document linked to more than one project, before its
			// settings are even parsed, so bad settings go unnoticed for such documents.
			List<ProjectDoc> projectDocList = new ArrayList<ProjectDoc>();
			projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(), projectDocList);
			
			if(projectDocList.size() > 1) {
				// Return with an empty optional
				return Optional.empty();
			}
			
			// Get the required params and validate them
			int maxVersions        	   = maxVersionString != null ? Integer.parseInt(maxVersionString) : MAX_VERSION_VALUE;
			// Integer.parseInt throws NumberFormatException on non-numeric text, which the catch
			// block below turns into InvalidParameterException.
			int nrVersionToPurges      = nrVersionsToPurgeString != null ? Integer.parseInt(nrVersionsToPurgeString) : NR_VERSIONS_PURGE;

			// The maximum must be positive, the purge count must be positive, and the maximum must
			// be strictly greater than the purge count, so a valid purge never removes every
			// version.
			if(maxVersions <= 0 || nrVersionToPurges <= 0 || maxVersions <= nrVersionToPurges) {
				throw new InvalidParameterException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid number for the max versions " + maxVersions + " and/or number of versions to purge " + nrVersionToPurges);
			}
			
			// Example with the defaults: a version counter of 30001 exceeds 30000, so 20000
			// versions are shifted out and the pair (30000, 20000) is returned. A counter of
			// exactly 30000 triggers no purge.
			if (docVersion.getVersionCounter()> maxVersions) {
				// It should now be purged
				DocVersionMgrDB.shiftVersionNumbers(ctx, docVersion, nrVersionToPurges);	
				// Return to caller the values to be used when updating the GUI
				return Optional.of(new Pair<Integer, Integer>(new Integer(maxVersions), new Integer(nrVersionToPurges)));
			} 
		} catch (NumberFormatException e) {  
			throw new InvalidParameterException (GeneralErrorTags.INVALIDPARAMETER_TAG, "Profile key WC_DOCVERSION_MAX_VERSION_NUMBER (" + maxVersionString + ") and/or profile key WC_DOCVERSION_NR_VERSIONOS_TO_PURGE (" + nrVersionsToPurgeString + ") is set but is not an integer");
		}
		
		// Also reached when the counter is within the limit.
		return Optional.empty();
	}
	
	/**
	 * True when at least one non-deleted list uses the document as its source. The loader logs SQL
	 * errors without rethrowing them, so a failed query gives false.
	 */
	public boolean isListDocument(AppContext ctx, DocVersion docVersion) throws SQLException, Exception {

		List<WcList> lists = loadListsByDocumentID(ctx, docVersion.getDocumentID());
		return !lists.isEmpty();
	}
	

	/**
	 * Refreshes every list built from the document with the new version's contents, then records
	 * that version on the list. Both steps run per list in order, so an exception from a writer
	 * leaves the earlier lists updated and the later ones untouched.
	 */
	public void updateListData(AppContext ctx, DocVersion docVersion) throws SQLException, Exception 
	{
		List<WcList> lists = loadListsByDocumentID(ctx, docVersion.getDocumentID());
		
		WcListDB	wcListDB = new WcListDB ();
				
		for (WcList wcList : lists)
		{
			
			ListWriter listWriter = null;
			// Input type 0 is Excel, 1 is XML
			if (wcList.getInputType() == 0) {
				listWriter = new ListWriterFromExcel(wcList);
			} else if (wcList.getInputType() == 1) {
				listWriter = new ListWriterFromXML(wcList);
			}
					
			listWriter.updateList(ctx, docVersion);
			
			// update the last version field in the list
			wcList.setLastDocVersion(docVersion.getObjectID());
			// The version ID is stored only after updateList has returned, so a list never claims
			// a version it did not load.
			wcListDB.update (ctx, wcList);
		}
	}
	
	/**
	 * Builds a DELETE with no WHERE fields, so every row in the list's data table is removed while
	 * the table itself is kept.
	 */
	public void	flushDataInList (AppContext ctx, String databaseTable)	throws SQLException {

		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(databaseTable);
		
		String statementString = formatter.getDeleteStatement ();
		Statement s = ctx.getConnection().createStatement();
		try {
			s.executeUpdate(statementString);
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}
	
	/**
	 * Stamps last_modified on the Wc_Lists row with this ID; nothing else in the row changes.
	 */
	public	void	updateModificationDate (AppContext ctx, String id) throws SQLException
	{
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear ();
		formatter.setView ("Wc_Lists");
		formatter.addTimestampField ("last_modified");
		
		formatter.addIdWhereField (id, "ID", (short) 1);
		
		String statementString = formatter.getUpdateStatement ();
		
		Statement s = ctx.getConnection().createStatement();
		try {
			s.executeUpdate (statementString);
		} finally {
			if (s!=null) {
				s.close();
			}
		}
	}
	
	public void	createWcListTable (AppContext ctx, Connection	con, WcList wcList) 
			throws SQLException, ParserConfigurationException, SAXException, IOException
	{

		Statement	s					= null;
		String		statementString		= "";
		
		try
		{
			
			// The DDL dialect follows the database type reported by the select formatter, so the
			// same list definition yields the statement set for each supported database.
			SqlDDLFormatter		formatter					= SqlDDLFormatter.getInstance(ctx.getSqlSelectFormatter ().getDBType());
			formatter.setTableName (wcList.getWcrDatabaseTable());
			formatter.setColumns (wcList.getListColumns(), false);
			formatter.setUniqueColumns (wcList.getUniqueIDColumns(), false);
			
			
			statementString = formatter.getCreateTableStatement();
			// With an explicit connection, the raw JDBC statement is wrapped in the project's
			// Statement type; otherwise the context's connection is used.
			if (con!=null) {
				s = new Statement(con.createStatement(), null, null, true);
			} else {
				s = ctx.getConnection().createStatement();
			}
			s.execute(statementString);
			
			// The sequence and trigger statements can be empty for some database types and are run
			// only when they contain text, always after the table exists.
			statementString = formatter.getCreateSequenceStatement();
			if (StringUtils.checkForValue (statementString)) {
				s.execute(statementString);
			}
			
			statementString = formatter.getCreateAutoIncrementTriggerStatement();
			if (StringUtils.checkForValue (statementString)) {
				s.execute(statementString);
			}
			
			
		}
		catch (IllegalArgumentException ex)
		{
			LogMgr.getLogger(WcListMgrDB.class).logp (Level.SEVERE, null, "createWcListTable", ex.getMessage());
			throw ex;
		}
		catch (SQLException ex)
		{
			// On an Oracle database, error ORA-01450, which the message ties to the index created
			// for the unique ID columns, is rethrown as a WebCenterRemoteException with a
			// parameter error tag instead of the raw SQLException.
			if (ctx.getDbtype() == AppContext.DBType.ORACLE && ex.getMessage().toUpperCase().contains("ORA-01450")) {
				String errorMsg = "You are hitting the limit of the index that can be created on oracle. "
						+ "See KB article \"KB104334807: WebCenter - How to Create a List with more than one column set to be a unique identifier (Oracle)\" for a workaround.";
				_logger.severe(errorMsg + ex.getMessage());
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, errorMsg);
			}
			
			// statementString holds whichever statement failed, so the log shows whether the
			// table, sequence or trigger creation broke.
			LogMgr.getLogger(WcListMgrDB.class).logp (Level.SEVERE, null, "createWcListTable", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger(WcListMgrDB.class).logp (Level.SEVERE, null, "createWcListTable", statementString, ex);
			throw ex;
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}
	
	/**
	 * Drops the trigger, then the sequence, then the table, reversing the creation order in
	 * createWcListTable. Failures on the first two are only logged, so a missing trigger or
	 * sequence never stops the table from being dropped.
	 */
	public void dropWcListTable(AppContext ctx, Connection con, WcList wcList)
			throws SQLException, ParserConfigurationException, SAXException, IOException {

		Statement s = null;
		String statementString = "";

		try {

			SqlDDLFormatter formatter = SqlDDLFormatter.getInstance(ctx.getSqlSelectFormatter().getDBType());
			formatter.setTableName(wcList.getWcrDatabaseTable());
			formatter.setUniqueColumns(wcList.getUniqueIDColumns(), false);

			if (con != null) {
				s = new Statement(con.createStatement(), null, null, true);
			} else {
				s = ctx.getConnection().createStatement();
			}

			statementString = formatter.getDropAutoIncrementTriggerStatement();
			if (StringUtils.checkForValue(statementString)) {
				try {
					s.execute(statementString);
				} catch (SQLException e) {
					_logger.log(Level.WARNING,
							"WcListMgrDB::dropWcListTable unable to delete the trigger, probably the trigger was missing", e);
				}
			}

			statementString = formatter.getDropSequenceStatement();
			if (StringUtils.checkForValue(statementString)) {
				try {
					s.execute(statementString);
				} catch (SQLException e) {
					_logger.log(Level.WARNING,
							"WcListMgrDB::dropWcListTable unable to delete the sequence, probably the sequence was missing", e);
				}
			}

			// Unlike the trigger and sequence, a failure to drop the table is logged as SEVERE and
			// rethrown.
			statementString = formatter.getDropTableStatement();
			_logger.log(Level.INFO, statementString);
			s.execute(statementString);

		} catch (IllegalArgumentException ex) {
			LogMgr.getLogger(WcListMgrDB.class).logp(Level.SEVERE, null, "dropWcListTable", ex.getMessage());
			throw ex;
		} catch (SQLException ex) {
			LogMgr.getLogger(WcListMgrDB.class).logp(Level.SEVERE, null, "dropWcListTable", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			LogMgr.getLogger(WcListMgrDB.class).logp(Level.SEVERE, null, "dropWcListTable", statementString, ex);
			throw ex;
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}
	
	/*
	 * Delete «old» list
	 * 
	 * @param ctx				connection context
	 * @param age				number of days a list is considered old
	 * @param running			flag to indicate the task should stop
	 * @throws					SQLException if any SQL error occured
	 * 
	 */
	public static void cleanup (AppContext ctx, int age, AtomicBoolean running)		throws			SQLException, Exception 
	{				
		// Delegates to the inherited cleanup with the Wc_Lists table and a WcListDB, passing age
		// and the running flag through unchanged.
		cleanup (ctx, age, running, "Wc_Lists", new WcListDB ());	
	}

	/**
	 * Splits on " | " from left to right and always appends the remainder. Example: "A | B" gives
	 * [A, B], and "A | " gives [A, ""], so a trailing token produces an empty value that is still
	 * matched.
	 */
	private Vector<String> parseInputValues(String inputValue) 
	{
		Vector<String> result = new Vector<String>();
		
		while(inputValue.contains(MULTIVALUETOKEN)) 
		{
			int index = inputValue.indexOf(MULTIVALUETOKEN);
			if(index >= 0)
			{
				String value = inputValue.substring(0, index);
				result.add(value);
				inputValue = inputValue.substring(index + MULTIVALUETOKEN.length());
			}
		}

		result.add(inputValue);
		return result;
	}

	/**
	 * Load the List data.
	 * 
	 * @param ctx  - The AppContext for the list.
	 * @param docID - The document ID
	 * @param colName - whether to load from the source document or log file document.
	 * 
	 * @return the list, or null if not found.
	 * @throws SQLException - database error
	 * @throws Exception - misc error
	 */
	private WcList loadListWithDocID(AppContext ctx, String docID, String colName) throws SQLException, Exception {
		
		WcList list				= null;
		String statementString	= "";
		Statement s			= null;
		ResultSet rs			= null;
		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear ();
			formatter.setView ("Wc_Lists");
			formatter.addBooleanWhereField(false, "Deleted");
			Vector<String> ids = new Vector<String>();	
			ids.add(docID);
			// The single ID is added as a one-element set, and the first row by Name order is
			// returned, or null when none match.
			formatter.addIdSetWhereField(ids, colName);
			formatter.addOrderByField ("Name", (short) -1);
			
			statementString = formatter.getStatement ();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
						
			if (rs.next())
			{
				WcListDB	wcListDB		= new WcListDB ();
				list = new WcList ();
				
				if (wcListDB.loadData (rs, list))	list.successfulUpdate ();
			}
		} 
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadListWithDocID", ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadListWithDocID", ex);
			throw ex;
		}
		finally
		{
			// Close everything
			try
			{
				if (null != rs) rs.close ();
				if (null != s) s.close ();
			} catch (SQLException ex) { }
		}
		
		return list;
	}

	/**
	 * Returns the non-deleted lists whose source document has the given name inside the
	 * ListManager project, optionally excluding one list by name.
	 */
	public List<WcList> getListsUsingSameSourceDocument(AppContext ctx, String documentName,
			String ignoreListName) throws SQLException
	{
		String query = getListsReferencingDocumentQuery(ctx, "Source_Document_Id", documentName, ignoreListName);
		
		try(Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(query);)
    	{
    		List<WcList> lists = new ArrayList<WcList>();
    		
    		WcListDB listDB = new WcListDB();
            
            while (rs.next()) {
            	WcList wcList	= new WcList();
            	if (listDB.loadData(rs, wcList)) lists.add(wcList);
            }
            
            return (lists);
    	}
		catch (SQLException e)
    	{
    		_logger.log(Level.SEVERE, "WcListMgrDB:getListsUsingSameSourceDocument", e);
    		throw e;
    	}
	}

	private String getListsReferencingDocumentQuery(AppContext ctx, String columnName,
			String documentName, String ignoreListName)
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		// Only the Wc_Lists columns are selected, so each row has the same shape that
		// WcListDB.loadData reads in the other loaders.
		formatter.addResultField("Wc_Lists.*");
		formatter.setView("Projects");
		
		formatter.addJoin("Project_Docs", "Project_Docs", "Project_Docs.Project_Id", "Projects.ID", (short) 0);
		formatter.addJoin("Documents", "Documents", "Project_Docs.Doc_Id", "Documents.ID", (short) 0);
		// The list join column is passed in, so the same query can match lists through any of
		// their document ID columns.
		formatter.addJoin("Wc_Lists", "Wc_Lists", "Wc_Lists." + columnName, "Documents.ID", (short) 0);
		
		formatter.addBooleanWhereField(false, "Projects.Deleted");
		formatter.addBooleanWhereField(false, "Project_Docs.Deleted");
		formatter.addBooleanWhereField(false, "Documents.Deleted");
		formatter.addBooleanWhereField(false, "Wc_Lists.Deleted");
		formatter.addStringWhereField("ListManager", "Projects.ProjectName");
		formatter.addStringWhereField(documentName, "Documents.DocName");
		
		// The exclusion is added only for a non-blank name, with match codes 11 and -1, so a null
		// or empty ignoreListName keeps every matching list.
		if (StringUtils.checkForValue(ignoreListName)) {
			formatter.addStringWhereField(ignoreListName, "Wc_Lists.Name", (short) 11, (short) -1);
		}
		
		return formatter.getStatement();
	}

	/**
	 * check if the list is updated with the latest version of the source file
	 * @param ctx  - The AppContext for the list.
	 * @param listID - The list ID
	 * @return true if list is up to date else false
	 * @throws SQLException
	 */
    public boolean isListLatestVersion(AppContext ctx, String listID)
            throws SQLException {
    	// The result is true when the query returns no row for the ID, which also covers an ID
    	// that matches no list.
    	List<Triplet<String,String,String>> outdatedLists = getListsPendingUpdates(ctx, Arrays.asList(listID));
        return !CollectionUtils.checkForValue(outdatedLists);
    }

	/**
	 * Returns the lists whose last used version of the source file is not the most
	 * recent version of that file.
	 * @param ctx  - The AppContext for the list.
	 * @param listIDs - The list IDs. If null/empty the function returns the lists pending updates for all lists
	 * @return triplets of the list ID, the last document version used by the list and the most recent document version
	 * @throws SQLException
	 */
    public List<Triplet<String, String, String>> getListsPendingUpdates(AppContext ctx, List<String> listIDs)
            throws SQLException {
    	// Names used in the common table expression
    	final String cte = "cte";
    	// The CTE binds its column names by position: id takes Wc_Lists.ID, currentVersion takes
    	// Last_Doc_Version, and lastVersion takes the Doc_Version value. Reordering the
    	// addResultField calls below would swap what these names hold.
    	final String cteID = "id";
    	final String cteCurrentVersion = "currentVersion";
    	final String cteLastVersion = "lastVersion";

    	List<Triplet<String, String, String>> result = new ArrayList<>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("Wc_Lists.ID");
        formatter.addResultField("Wc_Lists.Last_Doc_Version");
        // The version ID is added with result code 11, while the grouping below runs on the list
        // ID and Last_Doc_Version only, so each list yields one row.
        formatter.addResultField("Doc_Version.ID", (short) 11);
        formatter.setView("Wc_Lists");
        
        formatter.addJoin("Doc_Version", "Doc_Version", "Doc_Version.Doc_Id", "Wc_Lists.Source_Document_Id", (short) 0);
        formatter.addBooleanWhereField(false, "Doc_Version.Deleted");
        formatter.addBooleanWhereField (false, "Wc_Lists.Deleted");
        // With a null or empty ID list no ID filter is added, so every non-deleted list with
        // versions is checked.
        if (CollectionUtils.checkForValue(listIDs))
        	formatter.addIdSetWhereField(listIDs, "Wc_Lists.ID");
        
        formatter.addGroupByField("Wc_Lists.ID");
        formatter.addGroupByField("Wc_Lists.Last_Doc_Version");
        
        // The inner SELECT text must be captured before the formatter is cleared below, because
        // the same formatter then builds the outer query.
        String cteQuery = "WITH " + cte + "(" +
				cteID + "," +
				cteCurrentVersion + "," +
				cteLastVersion + ")AS(" +
				formatter.getStatement() +
				")";     
        
        formatter.clear();
        formatter.setView(cte);
        // Compares the two CTE columns with operator code 2 and grouping 0; only the rows that
        // pass this comparison are returned as lists pending an update.
        formatter.addColumnWhereField(cteCurrentVersion, cteLastVersion, (short) 2, 1, (short) 0);
        String query = cteQuery + formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement())
        {
        	try (ResultSet rs = s.executeQuery(query))
            {
            	// Each triplet holds the list ID, the version the list last used and the version
            	// read from Doc_Version, in that order.
            	while (rs.next()) {
            		result.add(
            				new Triplet<String, String, String>(
            						JdbcUtility.getID(rs, cteID),
            						JdbcUtility.getID(rs, cteCurrentVersion),
            						JdbcUtility.getID(rs, cteLastVersion)
            						)
            				);
            	}
            }
        }
        catch (SQLException e)
        {
            _logger.log(Level.SEVERE, "WcListMgrDB::getListsPendingUpdates", e);
            throw e;
        }
        return (result);
    } 
}
