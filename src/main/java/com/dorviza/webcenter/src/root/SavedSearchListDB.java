package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads lists of SavedSearch rows from the Saved_Searches view. Personal searches have Scope_Type
 * 1 and global searches have Scope_Type 0. Each method builds its query with the formatter from
 * the context and closes its own statement and result set.
 */
public class SavedSearchListDB extends BaseMgr
{
	private static final Logger log = LogMgr.getLogger(SavedSearchListDB.class);

	/**
	 * Given a list of SavedSearch objects, loads the list with all of the
	 * personal Saved Search objects.
	 * 
	 * @throws SQLException
	 */
	public boolean loadList(AppContext ctx,
						Vector<SavedSearch> objectList,
						Vector<Criteria>  filterList) 
			throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			// Build the sql statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The formatter comes from the context, so clear it first or conditions from an
			// earlier query would be merged into this one.
			formatter.clear();
			formatter.setView("Saved_Searches");

			SavedSearchDB savedSearchDB = new SavedSearchDB();
			savedSearchDB.setupResultFields(formatter);

			// A null or empty filterList adds no extra conditions, so every non-deleted personal
			// search is returned.
			if (filterList != null && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			formatter.addBooleanWhereField(false, "Deleted");

			// For this routine, we only care about personal Saved Searches
			formatter.addShortWhereField((short) 1, 		// value
					 "Scope_Type", 		// field name
					 (short) 1,	// criteria
					 (short) -1);			// conjunction to next statement

			formatter.addOrderByField("Name", (short) 4);

			statementString = formatter.getStatement();
			
			// get the data!
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			SavedSearchDB objectDB = new SavedSearchDB();
			SavedSearch object = null;

			// Clear the list only after the query succeeds. If the query throws, the caller's list
			// keeps its old contents.
			objectList.removeAllElements();

			while(rs.next())
			{
				object = new SavedSearch();
				retval = objectDB.loadData(rs, object); 
				// Rows that loadData rejects are dropped without a message and do not stop the
				// loop.
				if (retval)
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}

			retval = true;
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "SavedSearchListDB", "loadList (personal searches only)", statementString, ex);
			throw (ex);
		}
		catch (Exception ex)
		{
			log.logp(Level.SEVERE, "SavedSearchListDB", "loadList (personal searches only)", statementString, ex);
			throw (ex);
		}
		finally
		{
			// Errors while closing are ignored so they cannot replace the exception already being
			// thrown or the value being returned.
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}
		return retval;
	}


	/**
	 * Given a list of SavedSearch IDs, loads the list with the specified 
	 * global, non-deleted SavedSearch objects.  Only retrieves global searches using a WHERE
	 * id in ($ssIDsList) clause.
	 * 
	 * @param ctx an AppContext for the current logged on user
	 * @param objectList [out] Vector of SavedSearch objects
	 * @param ssIDsList a vector of the Saved Search IDs to retrieve.
	 * @return boolean true if the last retrieved row was loaded successfully, false otherwise
	 * @throws SQLException
	 */
	public boolean loadGlobalsListByIDs(AppContext ctx, Vector<SavedSearch> objectList, Vector<String> ssIDsList)
			throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			// Build the sql statement
			SqlSelectFormatter	formatter	= ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Saved_Searches");
			// The ID set is turned into an IN condition on ID, as the method comment says.
			formatter.addIdSetWhereField(ssIDsList, "ID");
			formatter.addShortWhereField((short) 0, 	// value
										 "Scope_Type", 		// field name
										 (short) 1,	// criteria
										 (short) -1);		// conjunction to next statement

			formatter.addBooleanWhereField(false, "Deleted");

			formatter.addOrderByField("Name", (short) 4);

			statementString = formatter.getStatement();
			
			// execute the query
			s	= ctx.getConnection().createStatement();
			rs	= s.executeQuery(statementString);

			SavedSearchDB objectDB	= new SavedSearchDB();
			SavedSearch	  object	= null;

			// Rows that loadData rejects are skipped, but a rejected last row still makes the
			// method return false.
			while(rs.next())
			{
				object = new SavedSearch();
				retval = objectDB.loadData(rs, object); 
				if (retval)
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}
		}
		catch (SQLException ex)
		{
			log.log(Level.SEVERE, statementString, ex);
			throw (ex);
		}
		catch (Exception ex)
		{
			log.log(Level.SEVERE, statementString, ex);
			throw (ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex) {}
		}

		return retval;
	} // loadGlobalsListByIDs()


	/**
	 * Given a list of SavedSearch Names, loads the list with the specified 
	 * global, non-deleted SavedSearch objects.  Only retrieves global searches using a WHERE
	 * IN CLAUSE.
	 * 
	 * @param ctx		an AppContext for the current logged on user
	 * @param objectList [out] Vector of SavedSearch objects
	 * @param names		a vector of the Saved Search Names to retrieve. 
	 * @return boolean true if the last retrieved row was loaded successfully, false otherwise
	 * @throws SQLException
	 */
	public boolean loadGlobalsListByNames(AppContext ctx, Vector<SavedSearch> 	objectList, Vector<String> 		names)
			throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;


		try
		{
			// Build the sql statement
			SqlSelectFormatter	formatter	= ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Saved_Searches");
			formatter.addStringSetWhereField(names, "Name");
			formatter.addShortWhereField((short) 0, 	// value
										 "Scope_Type", 		// field name
										 (short) 1,	// criteria
										 (short) -1);		// conjunction to next statement

			formatter.addBooleanWhereField(false, "Deleted");

			formatter.addOrderByField("Name", (short) 4);

			statementString = formatter.getStatement();
			
			// execute the query
			s	= ctx.getConnection().createStatement();
			rs	= s.executeQuery(statementString);

			SavedSearchDB objectDB	= new SavedSearchDB();
			SavedSearch	  object	= null;

			while(rs.next())
			{
				object = new SavedSearch();
				retval = objectDB.loadData(rs, object); 
				if (retval)
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}
		}
		catch (SQLException ex)
		{
			log.log(Level.SEVERE, statementString, ex);
			throw (ex);
		}
		catch (Exception ex)
		{
			log.log(Level.SEVERE, statementString, ex);
			throw (ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex) {}
		}

		return retval;
	} // loadGlobalsListByNames()



    /**
     * Retrieve all personal SavedSearch objects of the given user.
     * Global saved searches are ignored.
     *
     * @param ctx        an AppContext for the current logged on user
     * @return Vector of SavedSearch objects for the given user
     * @throws SQLException , Exception
     */
    public Vector<SavedSearch> loadListModifiedSince(AppContext ctx, String userID, long modifiedSince) throws SQLException, Exception 
    {
        String statementString = "";
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean retval = false;
        Vector<SavedSearch> objectList = new Vector<SavedSearch>();

        try
        {
			// Build the sql statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Saved_Searches");

			// loads SavedSearch based on user only, 1 = personal scope
			SavedSearchDB savedSearchDB = new SavedSearchDB();
			savedSearchDB.setupResultFields(formatter);

			formatter.addIdWhereField(userID, "User_Id", (short) 1);
			formatter.addShortWhereField((short) 1, //value
										 "Scope_Type", //field name
										 (short) 1, //criteria
										 (short) -1); //conjunction to next statement

			// The rest of the query is added as plain text after this point, so this string must
			// end inside the WHERE clause. Scope_Type is the last condition here.
			statementString = formatter.getStatement();
			
			// A modifiedSince of zero or less adds no time condition, and every personal search of
			// the user is returned.
			if (modifiedSince > 0) {
				statementString += " AND last_modified >= ? ";
			}
			// ORDER BY is added by hand, not through addOrderByField, so that it comes after the
			// AND clause added above. Moving it earlier would produce invalid SQL.
			statementString += " ORDER BY UPPER(" + "Name" + ")";

			pstmt = ctx.getConnection().prepareStatement(statementString);
			// This runs even when no "?" was added. What it does in that case is decided by
			// setTimestampAsParameter.
			BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "SavedSearchListDB");
			rs = pstmt.executeQuery();
           
            // get the data!
            SavedSearchDB objectDB = new SavedSearchDB();
            SavedSearch object = null;

            objectList.removeAllElements();
            while (rs.next())
            {
				object = new SavedSearch();
				retval = objectDB.loadData(rs, object);
				if (retval) 
				{
					 object.successfulUpdate();
					 objectList.addElement(object);
				}
            }

            retval = true;
        } catch (SQLException ex) {
               log.logp(Level.SEVERE, "SavedSearchListDB", "loadListModifiedSince (personal searches only)", statementString, ex);
               throw (ex);
        } catch (Exception ex) {
               log.logp(Level.SEVERE, "SavedSearchListDB", "loadListModifiedSince (personal searches only)", statementString, ex);
               throw (ex);
        } finally {
               try {
                       if (rs != null) rs.close();
                       if (pstmt != null) pstmt.close();
               } catch (SQLException ex) {
               }
        }
        return objectList;
    }




	/**
	 * Retrieve all global SavedSearch objects created.
	 * 
	 * @throws SQLException
	 */
	public boolean loadGlobalList(AppContext  ctx,
						  Vector<SavedSearch> objectList,
						  boolean loadXMLCriteria)
			throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			// Build the sql statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Saved_Searches");
			formatter.addBooleanWhereField(false, "Deleted");
			// Result fields are listed here instead of through setupResultFields, so that
			// XMLCriteria can be left out.
			formatter.addResultField("ID");
			formatter.addResultField("last_modified");
			formatter.addResultField("Deleted");
			formatter.addResultField("Name");
			formatter.addResultField("Title");
			formatter.addResultField("Type");
			formatter.addResultField("User_Id");
			formatter.addResultField("Scope_Type");
			formatter.addResultField("Smart_Name_Context");
			formatter.addResultField("Conditional_Formatting");
			if (loadXMLCriteria)
			{
				// loadData gets the same flag below and must read XMLCriteria only when it was
				// selected here. Keep the two in step.
				formatter.addResultField("XMLCriteria");
			}

			// For this routine, we only care about global Saved Searchs (shared by company global)
			formatter.addShortWhereField((short) 0, 	// value
										 "Scope_Type", 		// field name
										 (short) 1,	// criteria
										 (short) -1);		// conjunction to next statement

			formatter.addOrderByField("Name", (short) 4);

			statementString = formatter.getStatement();

			// Logs the full statement at INFO on every call.
			log.logp(Level.INFO, "SavedSearchListDB", "loadList (global searches only)", statementString);
			
			// get the data!
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			SavedSearchDB objectDB = new SavedSearchDB();
			SavedSearch object = null;

			while(rs.next())
			{
				object = new SavedSearch();
				retval = objectDB.loadData(rs, object, loadXMLCriteria); 
				if (retval)
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}

			retval = true;
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "SavedSearchListDB", "loadList (global searches only)", statementString, ex);
			throw (ex);
		}
		catch (Exception ex)
		{
			log.logp(Level.SEVERE, "SavedSearchListDB", "loadList (global searches only)", statementString, ex);
			throw (ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}
		return retval;
	}

	/**
	 * Global version of loadList, but it appends to objectList without clearing it. Returns true
	 * once all rows are read.
	 */
	public boolean loadGlobalList(AppContext  ctx,
						  Vector<SavedSearch> objectList,
						  Vector<Criteria> 	  filterList)
			throws SQLException, Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			// Build the sql statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Saved_Searches");

			SavedSearchDB savedSearchDB = new SavedSearchDB();
			savedSearchDB.setupResultFields(formatter);

			formatter.addBooleanWhereField(false, "Deleted");

			// A null or empty filterList adds no conditions.
			if (filterList != null && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			// For this routine, we only care about global Saved Searchs (shared by company global)
			formatter.addShortWhereField((short) 0, 	// value
										 "Scope_Type", 		// field name
										 (short) 1,	// criteria
										 (short) -1);		// conjunction to next statement

			formatter.addOrderByField("Name", (short) 4);

			statementString = formatter.getStatement();

			log.logp(Level.INFO, "SavedSearchListDB", "loadList (global searches only)", statementString);
			
			// get the data!
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			SavedSearchDB objectDB = new SavedSearchDB();
			SavedSearch object = null;

			while(rs.next())
			{
				object = new SavedSearch();
				retval = objectDB.loadData(rs, object); 
				if (retval)
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
			}

			retval = true;
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "SavedSearchListDB", "loadList (global searches only)", statementString, ex);
			throw (ex);
		}
		catch (Exception ex)
		{
			log.logp(Level.SEVERE, "SavedSearchListDB", "loadList (global searches only)", statementString, ex);
			throw (ex);
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			}
			catch (SQLException ex)
			{
			}
		}
		return retval;
	}

	/**
	 * Retrieve all global SavedSearch objects created.
	 * 
	 * @throws SQLException , Exception
	 */
	public Vector<SavedSearch> loadGlobalListModifiedSince(AppContext  ctx, long modifiedSince) throws SQLException, Exception
	{
		String statementString = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean retval = false;
		Vector<SavedSearch> objectList = new Vector<SavedSearch>();

        try
		{
			// Build the sql statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Saved_Searches");

			SavedSearchDB savedSearchDB = new SavedSearchDB();
			savedSearchDB.setupResultFields(formatter);

			// For this routine, we only care about global Saved Searches (shared by company global)
			formatter.addShortWhereField((short) 0, 	// value
										 "Scope_Type", 		// field name
										 (short) 1,	// criteria
										 (short) -1);		// conjunction to next statement

			// As in loadListModifiedSince, the AND clause and ORDER BY are added as text in this
			// order. This relies on Scope_Type being the last WHERE condition.
			statementString = formatter.getStatement();
			// With modifiedSince of zero or less, every global search is returned.
			if (modifiedSince > 0)
			{
				statementString += " AND last_modified >= ? ";
			}

			statementString += " ORDER BY UPPER(" + "Name" + ")";

			log.logp(Level.INFO, "SavedSearchListDB", "loadList (global searches only)", statementString);

			pstmt = ctx.getConnection().prepareStatement(statementString);
			BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "SavedSearchListDB");
			rs = pstmt.executeQuery();
 
            // get the data!
            SavedSearchDB objectDB = new SavedSearchDB();
            SavedSearch object = null;

            while (rs.next())
            {
				object = new SavedSearch();
				retval = objectDB.loadData(rs, object); 
				if (retval)
				{
					object.successfulUpdate();
					objectList.addElement(object);
				}
            }

            retval = true;
        } catch (SQLException ex) {
               log.logp(Level.SEVERE, "SavedSearchListDB", "loadList (global searches only)", statementString, ex);
               throw (ex);
        } catch (Exception ex) {
               log.logp(Level.SEVERE, "SavedSearchListDB", "loadList (global searches only)", statementString, ex);
               throw (ex);
        } finally {
               try {
                       if (rs != null) rs.close();
                       if (pstmt != null) pstmt.close();
               } catch (SQLException ex) {
               }
        }
        return objectList;
    }

	/**
	 * Passes the view name and a SavedSearchDB to BaseMgr.cleanup, along with the caller's age and
	 * running flag.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
	{
		cleanup(ctx, age, running, "Saved_Searches", new SavedSearchDB());
	}

 }
