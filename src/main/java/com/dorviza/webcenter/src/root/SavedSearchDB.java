/*
 * Maps rows of the Saved_Searches table to SavedSearch objects and writes them back. Reads go
 * through loadData, which fills the base fields through the parent class and then the saved-search
 * columns. insert and update each first run a name check against non-deleted rows of the same user
 * and throw NameConflictException on a match, then bind every column into their own prepared SQL.
 * The three public find methods share one query builder that narrows by name, deleted flag and,
 * per search type, user and scope. Deletion is soft and cascades to two dependent tables before
 * the saved search itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SavedSearchDB extends BaseObjectDB<BaseObject> implements IDestroy {

    /**
     * Shared by all instances; every catch block below logs here at SEVERE before rethrowing, so
     * failures reach both the log and the caller.
     */
    private static final Logger log = LogMgr.getLogger(SavedSearchDB.class);

	// Table Name
	public final static String TABLENAME = "Saved_Searches";
	
	/**
	 * 3 types of supported search
	 * Personal : Private search.
	 * Global  : Shared search among all users.
	 * Generic : All search.
	 */
	private static final int PersonalSearch = 1;
	private static final int GlobalSearch = 2;
	private static final int GenericSearch = 3;

	/**
	 * Column names used both in the SQL text built below and in the result-set lookups in
	 * loadData, so renaming a column means changing it only here.
	 */
	public class Columns {
		public final static String NAME = "Name";
		public final static String TITLE = "Title";
		public final static String TYPE = "Type";
		public final static String USER_ID = "User_Id";
		public final static String XML_CRITERIA = "XMLCriteria";
		public final static String SCOPE_TYPE = "Scope_Type";
		public final static String SMART_NAME_CONTEXT = "Smart_Name_Context";
		public final static String CONDITIONAL_FORMATTING = "Conditional_Formatting";		
		public final static String DELETED = "Deleted";
		public final static String LAST_MODIFIED = "Last_Modified";		
	}
	
	public class ViewColumns {
		public final static String ID = "SS_Id";
		public final static String NAME = "SS_Name";
	}
	
	/**
	 * Returns false without touching any saved-search field when the parent load fails. Casts the
	 * object to SavedSearch, so passing another BaseObject type throws ClassCastException, which
	 * the RuntimeException branch logs and rethrows. When loadXMLCriteria is false the criteria
	 * field keeps whatever value the object already had.
	 */
	protected boolean loadData(ResultSet rs, BaseObject savedSearch, boolean loadXMLCriteria) throws SQLException {
		boolean retval = false;
		
		retval = super.loadData(rs, savedSearch);
		if (retval) {
			try {
				String name = JdbcUtility.getString(rs, Columns.NAME);
				((SavedSearch)savedSearch).setName(name);
				((SavedSearch)savedSearch).setNameI18nLabel(JdbcUtility.getString(rs, Columns.TITLE));
				((SavedSearch)savedSearch).setType(JdbcUtility.getString(rs, Columns.TYPE));
				((SavedSearch)savedSearch).setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
				if(loadXMLCriteria)
				    ((SavedSearch)savedSearch).setXmlCriteria(JdbcUtility.getString(rs, Columns.XML_CRITERIA));
				((SavedSearch)savedSearch).setScopeType((short)JdbcUtility.getInt(rs, Columns.SCOPE_TYPE));
				((SavedSearch)savedSearch).setIsSmartNameContext(JdbcUtility.getBoolean(rs, Columns.SMART_NAME_CONTEXT));
				((SavedSearch)savedSearch).setHasConditionalFormatting(JdbcUtility.getBoolean(rs, Columns.CONDITIONAL_FORMATTING));
				
				retval = true;
			}
			catch (SQLException ex) {
				log.logp(Level.SEVERE, "SavedSearchDB", "loadData", ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex) {
				log.logp(Level.SEVERE, "SavedSearchDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		
		return retval;
	}	
	
    /**
     * Plain loads always include the XML criteria, so callers that go through the parent class get
     * the full object.
     */
    @Override
    protected boolean loadData(ResultSet rs, BaseObject savedSearch) throws SQLException {
        return loadData(rs, savedSearch, true);
    }
    
	/**
	 * Binds the table name so callers only supply the id.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, SavedSearchDB.TABLENAME, Id, base);
	}

	/**
	 * Left empty because insert and update below build and bind their SQL directly instead of
	 * going through the formatters.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object)
			throws SQLException, Exception {
		
	}

	/**
	 * Throws NameConflictException before any SQL runs, so a conflicting rename leaves the row
	 * unchanged. Unlike insert, the name check also receives the object's own id.
	 */
	@Override
	public void update(com.dorviza.webcenter.src.util.AppContext ctx, BaseObject object) throws SQLException, Exception {
		if (checkNameOnUpdate(ctx, SavedSearchDB.TABLENAME, SavedSearchDB.Columns.NAME, ((SavedSearch)object).getName(), ((SavedSearch)object).getObjectID(), ((SavedSearch)object).getUserID() ))
		{
			throw new NameConflictException( "Name is in use." );
		}
		PreparedStatement pstmt = null;

		// Placeholder order here must match the setter indexes below. The ID in the WHERE clause
		// is parameter 10.
		String statementString = "UPDATE " + SavedSearchDB.TABLENAME + " SET "
								 + SavedSearchDB.Columns.NAME + "= ?, "
								 + SavedSearchDB.Columns.TYPE + "= ?,"
								 + SavedSearchDB.Columns.USER_ID + "= ?,"
								 + SavedSearchDB.Columns.XML_CRITERIA + "= ?,"
								 + SavedSearchDB.Columns.SCOPE_TYPE + "= ?,"
								 + SavedSearchDB.Columns.SMART_NAME_CONTEXT + "= ?,"
								 + SavedSearchDB.Columns.LAST_MODIFIED + "= ?,"
								 + SavedSearchDB.Columns.TITLE + "= ?, "
								 + SavedSearchDB.Columns.CONDITIONAL_FORMATTING + "=?"
								 + " WHERE ID = ?";

		try {
			pstmt = ctx.getConnection().prepareStatement(statementString);

			pstmt.setString(1, ((SavedSearch)object).getName());
			pstmt.setString(2, ((SavedSearch)object).getType());
			pstmt.setString(3, ((SavedSearch)object).getUserID());
			// The criteria string is wrapped in a StringReader for the CLOB column; a null
			// criteria string makes the StringReader constructor throw NullPointerException, which
			// the generic catch logs and rethrows.
			pstmt.setClob(4, new StringReader(((SavedSearch)object).getXmlCriteria()));
			pstmt.setInt(5, ((SavedSearch)object).getScopeType());
			pstmt.setBoolean(6, ((SavedSearch)object).isSmartNameContext());
			// Last_Modified is set from the server clock on every update. insert does not write
			// this column.
			pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(8, ((SavedSearch)object).getNameI18nLabel());
			pstmt.setBoolean(9, ((SavedSearch)object).hasConditionalFormatting());
			pstmt.setString(10, ((SavedSearch)object).getObjectID());

			pstmt.executeUpdate();
		}
		catch(SQLException ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "update", statementString, ex);
			throw ex;
		}
		catch(Exception ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "update", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if (pstmt != null)
					pstmt.close();
			}
			catch(SQLException ex) {
				// nothing to do
			}
		}
	}

	/**
	 * The id is supplied by the caller and written as-is. The name check covers the same user's
	 * non-deleted rows only, so the same name can exist for another user or on a deleted row.
	 */
	@Override
	public void insert(com.dorviza.webcenter.src.util.AppContext ctx, String id, BaseObject object) throws SQLException, Exception {
		if ( existByName( ctx, SavedSearchDB.TABLENAME, SavedSearchDB.Columns.NAME, ((SavedSearch)object).getName(), ((SavedSearch)object).getUserID() ) ){
			throw new NameConflictException( "Name is in use." );
		}
		PreparedStatement pstmt = null;

		// Nine columns and nine placeholders. The setter indexes below follow this column order.
		String statementString = "INSERT INTO " + SavedSearchDB.TABLENAME
								 + "(id, " + SavedSearchDB.Columns.NAME + ", " + SavedSearchDB.Columns.TYPE + ", "
								 + SavedSearchDB.Columns.USER_ID + ", "
								 + SavedSearchDB.Columns.XML_CRITERIA + ", "
								 + SavedSearchDB.Columns.SCOPE_TYPE + ", "
								 + SavedSearchDB.Columns.SMART_NAME_CONTEXT + ", "
								 + SavedSearchDB.Columns.TITLE + ", "
								 + SavedSearchDB.Columns.CONDITIONAL_FORMATTING 
								 + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

		try {
			pstmt = ctx.getConnection().prepareStatement(statementString);
			pstmt.setString(1, id);
			pstmt.setString(2, ((SavedSearch)object).getName());
			pstmt.setString(3, ((SavedSearch)object).getType());
			pstmt.setString(4, ((SavedSearch)object).getUserID());
			pstmt.setClob(5, new StringReader(((SavedSearch)object).getXmlCriteria()));
			pstmt.setInt(6, ((SavedSearch)object).getScopeType());
			pstmt.setBoolean(7, ((SavedSearch)object).isSmartNameContext());
			pstmt.setString(8, ((SavedSearch)object).getNameI18nLabel());
			pstmt.setBoolean(9, ((SavedSearch)object).hasConditionalFormatting());

			pstmt.executeUpdate();
		}
		catch(SQLException ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "insert", statementString, ex);
			throw ex;
		}
		catch(Exception ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "insert", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if (pstmt != null)
					pstmt.close();
			}
			catch(SQLException ex) {
				// Do nothing
			}
		}
	}

	/**
	 * Mark as delete saved search, saved search visibility and dashboard user settings
	 * @param ctx AppContext
	 * @param Id SavedSearch Id
	 * @throws SQLException
	 * @throws Exception
	 * @throws SQLForeignKeyException
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {

		// Dependent rows in Saved_Search_Visibility and then Dashboard_User_Settings are marked
		// deleted before the saved search itself. The table is cleared and refilled between calls
		// so each call gets exactly one key, Saved_Search_ID.
		Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
		foreignKeyTable.put("Saved_Search_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Saved_Search_Visibility", null, false);
		
		foreignKeyTable.clear();
		foreignKeyTable.put("Saved_Search_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foreignKeyTable, "Dashboard_User_Settings", null, false);
		
		// The saved-search row is marked last, after both dependent tables.
		markAsDeleted(ctx, Id, SavedSearchDB.TABLENAME, SavedSearchDB.Columns.NAME, false);
	}

	/**
	 * An SQLException is logged and rethrown, so callers see the call fail. Other
	 * exceptions still propagate.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		try {
			destroy(ctx, Id, SavedSearchDB.TABLENAME);
		}
		catch(SQLException x) {
			log.logp(Level.SEVERE, "SavedSearchDB", "destroy", x.getMessage());
			throw x;
		}
	}

	/**
	 * Returns true if the query's first result column, read as an int, is greater than zero. An
	 * empty result set leaves the answer false. The where fields combine name, the given ID,
	 * not-deleted and user id.
	 */
	protected boolean checkNameOnUpdate(AppContext ctx, String tableName, String columnName, String name, String ID, String userID )
		throws SQLException, Exception {
		boolean retval = false;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			// The formatter comes from the context and is cleared first, so state from an earlier
			// query on the same context does not leak into this one.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( tableName );
			formatter.addResultField("ID", (short) 9);

			formatter.addStringWhereField( name, columnName, (short) 1, (short) 4 );
			formatter.addIdWhereField(ID, "ID", (short) 11);	
			formatter.addBooleanWhereField(false, SavedSearchDB.Columns.DELETED);
			formatter.addIdWhereField(userID, SavedSearchDB.Columns.USER_ID, (short) 1);
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);	
			if (rs.next ()) {
				int count = JdbcUtility.getInt(rs, 1);
				retval = count > 0;
			}
		}
		catch(SQLException ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "checkNameOnUpdate", statementString, ex);
			throw ex;
		}
		catch(Exception ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "checkNameOnUpdate", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			}
			catch(SQLException ex) {
				// nothing to do
			}
		}

		return retval;
	}

	/**
	 * Same query shape as checkNameOnUpdate but without the id condition, so any non-deleted row
	 * with this name for this user counts as a conflict.
	 */
	protected boolean existByName(AppContext ctx, String tableName,
			String columnName, String value, String userID)
		throws SQLException, Exception {
		
		boolean retval = false;

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView( tableName );
			formatter.addResultField("ID", (short) 9);

			formatter.addStringWhereField( value, columnName, (short) 1, (short) 4 );
			formatter.addBooleanWhereField(false, SavedSearchDB.Columns.DELETED);
			formatter.addIdWhereField(userID, SavedSearchDB.Columns.USER_ID, (short) 1);
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);	
			if (rs.next ()) {
				int count = JdbcUtility.getInt(rs, 1);
				retval = count > 0;
			}
		}
		catch(SQLException ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "existByName", statementString, ex);
			throw ex;
		}
		catch(Exception ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "existByName", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			}
			catch(SQLException ex) {
				// nothing to do
			}
		}

		return retval;
	}

	/**
	 * Generic search adds only the name and not-deleted conditions, so a row of any user or scope
	 * can match.
	 */
	public boolean findSavedSearchByName(AppContext ctx, String savedSearchName, String userID, BaseObject base)
		throws SQLException, Exception {
		return executeFindSavedSearchByName( ctx, savedSearchName, userID, base, GenericSearch );
	}
	
	/**
	 * Adds both a user id condition and a scope-type condition with value 1.
	 */
	public boolean findPersonalSavedSearchByName(AppContext ctx, String savedSearchName, String userID, BaseObject base)
		throws SQLException, Exception {
		return executeFindSavedSearchByName( ctx, savedSearchName, userID, base, PersonalSearch );
	}
	
	/**
	 * Passes no user id and adds a scope-type condition with value 0.
	 */
	public boolean findGlobalSavedSearchByName(AppContext ctx, String savedSearchName, BaseObject base)
		throws SQLException, Exception {
		return executeFindSavedSearchByName( ctx, savedSearchName, null, base, GlobalSearch );
	}
	
	/**
	 * Clears the target object first, so on no match it is left cleared and false is returned.
	 * Only the first matching row is loaded, even if the name matches several rows.
	 */
	private boolean executeFindSavedSearchByName(AppContext ctx, String savedSearchName, String userID, BaseObject base, int searchType)
			throws SQLException, Exception {
		((SavedSearch) base).clear();
		
		boolean retval = false;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
	
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	
			formatter.clear();
			formatter.setView(SavedSearchDB.TABLENAME);

			formatter.addStringWhereField(savedSearchName, SavedSearchDB.Columns.NAME, (short) 1, (short) 4);
			formatter.addBooleanWhereField(false, SavedSearchDB.Columns.DELETED);

			if (searchType == GlobalSearch) {
				formatter.addShortWhereField((short) 0, SavedSearchDB.Columns.SCOPE_TYPE, (short) 1, (short) -1);
			}
			else if (searchType == PersonalSearch) {
				formatter.addIdWhereField(userID, SavedSearchDB.Columns.USER_ID, (short) 1);
				formatter.addShortWhereField((short) 1, SavedSearchDB.Columns.SCOPE_TYPE, (short) 1, (short) -1);
			}
	
			statementString = formatter.getStatement();
	
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// A fresh instance performs the load. It uses the two-argument loadData, so the XML
			// criteria is included.
			SavedSearchDB savedSearchDB = new SavedSearchDB();
			if (rs.next()) {
				if (savedSearchDB.loadData(rs, base)) {
					// successfulUpdate is called on the loaded object only when loadData reports
					// success.
					base.successfulUpdate();
					retval = true;
				}
			}
		}
		catch(SQLException ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "findSavedSearchByName", statementString, ex);
			throw ex;	
		}
		catch(Exception ex) {
			log.logp(Level.SEVERE, "SavedSearchDB", "findSavedSearchByName", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
				}
			catch(SQLException ex) {
				// Do nothing
			}
		}

		return retval;
	}
		
	/**
	 * Binds this class's table name and delegates to the parent implementation.
	 */
	protected void updateRecordTimestamp(AppContext ctx, String Id, java.sql.Timestamp ts)
	throws SQLException, Exception {
		updateRecordTimestamp(ctx, SavedSearchDB.TABLENAME, Id, ts);
	}	
}
