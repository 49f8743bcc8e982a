/*
 * Maps Location objects to and from the Locations table, and reads them back from views that join
 * locations with companies and users. Each query method takes the shared SqlSelectFormatter from
 * the AppContext and clears it before building a statement. It then runs the statement on the
 * context's connection and copies each row into objects through loadData (base columns) or
 * loadDataFromView (L_-prefixed aliases). Inserts and updates first check that the name is unique
 * within the company, then pass to BaseObjectDB with setupData supplying column values. Soft
 * delete, hard delete and merge all detach dependent rows before touching the location row itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocationDB extends BaseObjectDB<BaseObject> 
{
	/**
	 * Used both as the select view for the queries here and as the table name passed to the
	 * BaseObjectDB load, insert, update and delete helpers.
	 */
	public static final String TABLENAME =	"Locations";
	private static final Logger _logger = LogMgr.getLogger(LocationDB.class);
	/**
	 * Physical column names of the Locations table, shared by loadData, setupData and the where
	 * clauses; ID, Deleted and last_modified are written as literals instead.
	 */
	public class Columns
	{
		public static final String NAME			= "LocationName";
		public static final String SHORTNAME		= "LocationShortName";
		public static final String COMPANY_ID	= "Company_ID";
		public static final String ADDR1				= "Addr1";
		public static final String ADDR2				= "Addr2";
		public static final String STATE				= "LocationState";
		public static final String ZIP				= "Zip";
		public static final String COUNTRY			= "Country";
		public static final String PHONE				= "Phone";
		public static final String FAX					= "Fax";
		public static final String CITY				= "City";
	}
	
	/**
	 * Aliases with an L_ start so location columns stay distinct from company and user columns in
	 * joined views; setupViewResultFields produces exactly these names and loadDataFromView reads
	 * them back.
	 */
	public class ViewColumns
	{
		public static final String Id				="L_Id";
		public static final String Deleted		 ="L_Deleted";
		public static final String Last_Modified = "L_Last_Modified";
		public static final String Name				= "L_LocationName";
		public static final String ShortName		= "L_LocationShortName";
		public static final String Company_ID	= "L_Company_ID";
		public static final String Addr1				= "L_Addr1";
		public static final String Addr2				= "L_Addr2";
		public static final String City				= "L_City";
		public static final String State			= "L_LocationState";
		public static final String Zip				= "L_Zip";
		public static final String Country			= "L_Country";
		public static final String Phone				= "L_Phone";
		public static final String Fax					= "L_Fax";

	}
	
	/**
	 * Overrided dummy method in the LocationDB class
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}
	
	/**
	 * Loads the location columns of the current row into the given object
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object)
		throws SQLException
	{
		// Location columns are read only when the base loader returns true; a false from it is
		// returned unchanged.
		boolean retval = false;
		retval = super.loadData(rs, object);
		if (retval)
		{
			// The casts require a Location; any other BaseObject raises ClassCastException, which
			// is logged and rethrown by the RuntimeException handler below.
			try
			{
				((Location)object).setName(JdbcUtility.getString(rs, Columns.NAME));
				((Location)object).setShortName(JdbcUtility.getString(rs, Columns.SHORTNAME));
				((Location)object).setAddress1(JdbcUtility.getString(rs, Columns.ADDR1));
				((Location)object).setAddress2(JdbcUtility.getString(rs, Columns.ADDR2));
				((Location)object).setCity(JdbcUtility.getString(rs, Columns.CITY));
				((Location)object).setCountry(JdbcUtility.getString(rs, Columns.COUNTRY));
				((Location)object).setFax(JdbcUtility.getString(rs, Columns.FAX));
				((Location)object).setPhone(JdbcUtility.getString(rs, Columns.PHONE));
				((Location)object).setPostalCode(JdbcUtility.getString(rs, Columns.ZIP));
				((Location)object).setState(JdbcUtility.getString(rs, Columns.STATE));
				((Location)object).setCompanyId(JdbcUtility.getString(rs, Columns.COMPANY_ID));
				retval = true;
			}
			catch (SQLException ex)
			{
				_logger.logp(Level.SEVERE, "LocationDB", "loadData", ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "LocationDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	public boolean loadDataFromView(ResultSet rs, Location object) throws SQLException
	{
		// Reads the aliases with no prefix, matching setupViewResultFields called with an empty
		// prefix.
		return loadDataFromView(rs, object, "");
	}
	
	/**
	 * The prefix must equal the one given to setupViewResultFields; for example prefix "P_" reads
	 * the city from column P_L_City.
	 */
	public boolean loadDataFromView(ResultSet rs, Location object, String prefix) throws SQLException
	{
		boolean retval = false;
		try	
		{
			// Unlike loadData, the ID, deleted flag and timestamp are read here from the view
			// aliases rather than through the base loader.
			object.setObjectID(JdbcUtility.getID(rs, prefix+ViewColumns.Id));            
			object.setDeleted(JdbcUtility.getBoolean(rs,prefix+ViewColumns.Deleted));
			object.setModTimeStamp(rs.getTimestamp(prefix+ViewColumns.Last_Modified));

			object.setName(JdbcUtility.getString(rs, prefix+ViewColumns.Name));
			object.setShortName(JdbcUtility.getString(rs, prefix+ViewColumns.ShortName));
			object.setAddress1(JdbcUtility.getString(rs, prefix+ViewColumns.Addr1 ));
			object.setAddress2(JdbcUtility.getString(rs, prefix+ViewColumns.Addr2));
			object.setCity(JdbcUtility.getString(rs, prefix+ViewColumns.City));
			object.setCountry(JdbcUtility.getString(rs, prefix+ViewColumns.Country));
			object.setFax(JdbcUtility.getString(rs, prefix+ViewColumns.Fax));
			object.setPhone(JdbcUtility.getString(rs, prefix+ ViewColumns.Phone));
			object.setPostalCode(JdbcUtility.getString(rs, prefix+ViewColumns.Zip));
			object.setState(JdbcUtility.getString(rs, prefix+ViewColumns.State));
			object.setCompanyId(JdbcUtility.getString(rs, prefix+ ViewColumns.Company_ID));
			// Reaching this line means every getter succeeded, so the method returns true or
			// throws; SQLExceptions are not caught and pass up without logging.
			retval = true;

		}
		catch (RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, "LocationDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}

		return retval;

	}

	/**
	 * Registers every location column as a result field renamed to prefix plus its ViewColumns
	 * alias; for example view "v" and prefix "P_" map v.City to P_L_City.
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter, String prefix,String view)
	{

		// A null or empty view leaves the source columns unqualified.
		String viewprefix = (view!=null && view.length() >0 )? view+"." :"";
		formatter.addResultField(viewprefix+ "ID", prefix+ ViewColumns.Id);
		formatter.addResultField(viewprefix+ "last_modified", prefix+ ViewColumns.Last_Modified);
		formatter.addResultField(viewprefix+ "Deleted", prefix+ ViewColumns.Deleted);
		formatter.addResultField(viewprefix+ Columns.NAME, prefix+ ViewColumns.Name);
		formatter.addResultField(viewprefix+ Columns.SHORTNAME, prefix+ ViewColumns.ShortName);
		formatter.addResultField(viewprefix+ Columns.COMPANY_ID, prefix+ ViewColumns.Company_ID);
		formatter.addResultField(viewprefix+ Columns.ADDR1, prefix+ ViewColumns.Addr1);
		formatter.addResultField(viewprefix+ Columns.ADDR2, prefix+ ViewColumns.Addr2);
		formatter.addResultField(viewprefix+ Columns.STATE, prefix+ ViewColumns.State);
		formatter.addResultField(viewprefix+ Columns.ZIP, prefix+ ViewColumns.Zip);
		formatter.addResultField(viewprefix+ Columns.COUNTRY, prefix+ ViewColumns.Country);
		formatter.addResultField(viewprefix+ Columns.PHONE, prefix+ ViewColumns.Phone);
		formatter.addResultField(viewprefix+ Columns.FAX, prefix+ ViewColumns.Fax);
		formatter.addResultField(viewprefix+ Columns.CITY, prefix+ ViewColumns.City);

	}

	/**
	 * Loads the location with the given ID from the Locations table
	 */
	public boolean load(AppContext ctx, String Id, BaseObject object)
		throws SQLException
	{
		// Delegates to the generic ID lookup, fixing the table to Locations.
		return super.load(ctx, LocationDB.TABLENAME, Id, object);
	}

	/**
	 * used to load a location into the base object by name and company, 
	 * @param ctx
	 * @param object
	 * @return true if loaded and false when not
	 * @throws SQLException
	 */
	public boolean findLocationByNameAndCompany(AppContext ctx, String locationName, String companyId, BaseObject object) throws SQLException
	{
		((Location)object).clear();
		// The object is cleared before the query, so when nothing matches it comes back empty and
		// the result is false.
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";		
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(LocationDB.TABLENAME);
			// The query matches on company ID and location name together.
			formatter.addIdWhereField(companyId, LocationDB.Columns.COMPANY_ID, (short) 1);
			formatter.addStringWhereField(locationName, LocationDB.Columns.NAME, (short) 4, (short) 4);
			// Soft-deleted locations are excluded.
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Every matching row is loaded into the same object, so with several matches the last
			// row's values and the last row's load result are what remain.
			while (rs.next())
			{
				retval = loadData(rs, object);
				if (retval)
				{
					object.setLoaded(true);
					object.setModified(false);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "LocationDB", "findLocationByNameAndCompany", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, "LocationDB", "findLocationByNameAndCompany", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
				
			}
			catch (SQLException e)
			{
			}
		}
		return retval;
	}
	
	public boolean getLocationListModifiedSince(AppContext ctx, Vector<Location> objectList, long modifiedSince) throws SQLException
	{
		String statementString = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean retval = false;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(LocationDB.TABLENAME);
			// No where fields are given to the formatter, so the optional condition and ordering
			// are appended to the raw statement text.
			statementString = formatter.getStatement();
			// A timestamp of zero or less adds no condition and selects all locations, including
			// soft-deleted ones.
			if (modifiedSince > 0)
			{
				statementString += " WHERE last_modified >= ? ";
			}
			// order by the location name
			statementString += " ORDER BY " + LocationDB.Columns.NAME;
			pstmt = ctx.getConnection().prepareStatement(statementString);
			BaseObjectDB.setTimestampAsParameter(pstmt, modifiedSince, "LocationDB");
			rs = pstmt.executeQuery();
			// An existing list is emptied so it ends up holding only this query's rows.
			if (objectList == null)
			{
				objectList = new Vector<Location>();
			}
			else
			{
				objectList.removeAllElements();
			}
			
			// Each row gets its own Location; retval reflects only the last row, so an empty
			// result returns false.
			while (rs.next())
			{
				Location object = new Location();
				retval = loadData(rs, object);
				if (retval)
				{
					object.setLoaded(true);
					object.setModified(false);
					objectList.addElement(object);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "LocationDB", "loadLocationListModifiedSince", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, "LocationDB", "loadLocationListModifiedSince", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (pstmt != null)
				{
					pstmt.close();
				}
				
			}
			catch (SQLException e)
			{
			}
		}
		return retval;
	}
		
	public boolean loadLocationView(AppContext ctx, String Id, LocationView object) throws SQLException
	{
		boolean retval = false;
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";
		// A null target skips the query entirely and returns false.
		if (null != object)
		{
			try
			{
				SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
				formatter.clear();
				// The same row of this joined view carries both the location aliases and the
				// company aliases.
				formatter.setView("company_list_with_locationsQ");
				formatter.addIdWhereField(Id, LocationDB.ViewColumns.Id, (short) 1);
				statementString = formatter.getStatement();
				s = ctx.getConnection().createStatement();
				rs = s.executeQuery(statementString);
				// this is not a dumb mistake this select will always return only 1 row
				if (rs.next())
				{
					Location loc = new Location();
					Company cmp = new Company();
					CompanyDB  cmpDB = new CompanyDB ();
					// The company is read from the same row only when the location fields loaded,
					// and both are attached to the view object together.
					retval = loadDataFromView(rs, loc);
					if (retval)
					{
						cmpDB.loadDataFromView(rs,cmp);
						object.setCompany(cmp);
						object.setLocation(loc);
					}					
				}
			}
			catch (SQLException ex)
			{
				_logger.logp(Level.SEVERE, "LocationDB", "loadLocationView", statementString, ex);
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "LocationDB", "loadLocationView", statementString, ex);
				throw ex;
			}
			finally
			{
				try
				{
					if (rs != null)
					{
						rs.close();
					}
					if (s != null)
					{
						s.close();
					}
					
				}
				catch (SQLException e)
				{
				}
			}
		}
		return retval;
	}
	@Override
	public void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		try
		{
			// Every location column is written from the object's getters, with the company ID
			// stored as a plain string field.
			formatter.addStringField(Columns.NAME, ((Location)object).getName(), false);
			formatter.addStringField(Columns.SHORTNAME, ((Location)object).getShortName(), false);
			formatter.addStringField(Columns.ADDR1, ((Location)object).getAddress1(), false);
			formatter.addStringField(Columns.ADDR2, ((Location)object).getAddress2(), false);
			formatter.addStringField(Columns.CITY, ((Location)object).getCity(), false);
			formatter.addStringField(Columns.STATE, ((Location)object).getState(), false);
			formatter.addStringField(Columns.ZIP, ((Location)object).getPostalCode(), false);
			formatter.addStringField(Columns.COUNTRY,((Location)object).getCountry(), false);
			formatter.addStringField(Columns.PHONE, ((Location)object).getPhone(), false);
			formatter.addStringField(Columns.FAX, ((Location)object).getFax(), false);
			formatter.addStringField(Columns.COMPANY_ID,((Location)object).getCompanyId(), false);
			// The deleted flag is written as well, so an update also carries the object's current
			// deleted state.
			formatter.addBooleanField("Deleted", object.isDeleted());
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "LocationDB", "setupData", ex.getMessage());
			// Any failure is wrapped unchecked because this override declares no checked
			// exceptions.
			throw new RuntimeException(ex);
		}
	}
	/**
	 * checks if the name of the given object that should be 
	 * updated already exists in the table 
	 * @param ctx
	 * @param object
	 * @return
	 */
	private boolean checkLocationNameOnUpdate(AppContext ctx, Location object)
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(LocationDB.TABLENAME);
			formatter.addResultField("ID");
			// The lookup is for a live row with this name in the same company, plus a condition on
			// the object's own ID.
			formatter.addStringWhereField(object.getName(), LocationDB.Columns.NAME, (short) 1, (short) 4);
			formatter.addIdWhereField(object.getCompanyId(), LocationDB.Columns.COMPANY_ID, (short) 1);
			formatter.addIdWhereField(object.getObjectID(), "ID", (short) 11);
			formatter.addBooleanWhereField(false, "Deleted");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next())
			{
				// there is already an location with this name and company
				retval = true;
			}
			else
			{
				retval = false;
			}
		}
		catch (SQLException ex)
		{
			// Errors are logged and not rethrown, so a failed check returns false and the update
			// goes ahead.
			_logger.logp(Level.SEVERE, "LocationDB", "checkLocationNameOnUpdate", statementString, ex);
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "LocationDB", "checkLocationNameOnUpdate", statementString, ex);
		}
		finally
		{
			try {
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}
			} catch (SQLException e)	{}
		}
		return retval;
	}

	@Override
	public void update(AppContext ctx, BaseObject object) throws SQLException, Exception 
	{
		// The name check runs before any write, so a conflict leaves the row untouched.
		if (checkLocationNameOnUpdate(ctx, (Location)object)) throw new NameConflictException("Name is in use.");
			super.update(ctx, LocationDB.TABLENAME, object);
	}

	/**
	 * Overrided method in the LocationDB class
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception, NameConflictException 
	{
	// Insert refuses a name already used by a live location of the same company before anything is
	// written.
	if (existLocationNameInCompany(ctx, (Location) object)) 
        throw new NameConflictException("Name is in use."); 
		super.insert(ctx, LocationDB.TABLENAME, Id,object);
	}

	private boolean existLocationNameInCompany(AppContext ctx, Location location) {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(LocationDB.TABLENAME);
			formatter.addResultField("ID");
			// Same conditions as the update check but without an ID condition, so any live row
			// with this name in this company counts.
			formatter.addStringWhereField(location.getName(), LocationDB.Columns.NAME, (short) 1, (short) 4);
			formatter.addIdWhereField(location.getCompanyId(), LocationDB.Columns.COMPANY_ID, (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				// there is already an object with this name
				retval = true;
			} else {
				retval = false;
			}
		} catch (SQLException ex) {
			// As in the update check, failures are only logged, so the method then returns false.
			_logger.logp(Level.SEVERE, "LocationDB", "existLocationNameInCompany", statementString,ex);
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "LocationDB", "existLocationNameInCompany", statementString,ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return retval;
	}

	public void markAsDeleted(AppContext ctx, String objectId) throws SQLException, Exception
	{
		// The Users check comes first so that a refused delete changes nothing.
		if (isInUse(ctx, objectId)) throw new SQLForeignKeyException("Location is in use by other objects");
		// Projects that pointed at this location are left with no location rather than blocking
		// the delete.
		reassignProjectLocation(ctx, objectId, null);

		// The map names the foreign-key column and its value; it is cleared and refilled with the
		// same entry before the second table.
		Hashtable<String,String> foriegnKeyTable=new Hashtable<String,String>();
		foriegnKeyTable.put("Location_ID",objectId);
		markAsDeletedByForeignKey(ctx,foriegnKeyTable, "managers_company_visibility", null, false);
		foriegnKeyTable.clear();
		
		foriegnKeyTable.put("Location_ID",objectId);
		super.markAsDeletedByForeignKey(ctx,foriegnKeyTable , "Saved_Search_Visibility", null, false);
		
		// The location row itself is soft-deleted last, after its dependents are handled.
		markAsDeleted(ctx, objectId, LocationDB.TABLENAME, LocationDB.Columns.NAME, false);
	}

	/**
	 * returns true if there is at least one objects with a
	 * reference to the specified Location_ID
	 * in the Users table
	 */
	private boolean isInUse(AppContext ctx, String objectId) throws SQLException
	{
		boolean retval = false;
		// Only the Users table counts as a blocking reference; projects are reassigned instead of
		// blocking.
		retval = existByForeignKey(ctx, "Users", "Location_Id", objectId);
		return retval;
	}
	
	/**
	 * reassignProjectLocation changes the linked project locations
	 * when a location is marked as deleted
	 */
	public void reassignProjectLocation(AppContext ctx, String oldLocationId, String newLocationId) throws SQLException
	{
		// Passing null as the new ID detaches the projects from any location.
		updateByForeignKey(ctx, "Projects", "Location_Id", oldLocationId, newLocationId, true);
	}

	
	private void reassignUserLocation(
			AppContext ctx,
			String oldLocationId,
			String newLocationId
			) throws SQLException {
		// Used only by destroy, which nulls user references before the hard delete.
		updateByForeignKey(ctx, "Users", "Location_Id", oldLocationId, newLocationId);
	}

	/**
	 * gets the registered users associated with a location from the company_userQ view
	 * @param locationId ID for location
	 * @param userList list where the users from the query will be put in after execution
	 * @param filterList filter criteria for the users 
	 * @param activeOnly set if only users that are still active should be returned
	 * @param shouldOrderByAllFields set if the query should to an order by on all the fields
	 * @return true or false based upon the success of the execution
	 * @throws SQLException
	 */
	public boolean getAssociatedUsersList(AppContext ctx
			, String locationId
			, List<User> userList
			, Vector<Criteria> filterList
			, boolean activeOnly
			, boolean shouldOrderByAllFields
	) throws SQLException 
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("company_userQ");
		UserDB.setupViewResultFields(formatter, true);
		// Users are matched through the location alias of the joined view, and rows whose company
		// or location is soft-deleted are excluded.
		formatter.addIdWhereField(locationId, ViewColumns.Id, (short) 1);
		formatter.addBooleanWhereField(false, "C_Deleted");
		formatter.addBooleanWhereField(false, ViewColumns.Deleted);
		
		// User name is always the final sort key; last and first name precede it only when
		// requested.
		if ( shouldOrderByAllFields ) {
			formatter.addOrderByField("U_LastName");
			formatter.addOrderByField("U_FirstName");
		}
		formatter.addOrderByField("U_UserName");
		
		// The filter adds its clauses only when at least one criterion is given.
		if ( filterList != null && filterList.size() > 0 ) {
			Filter filter = new Filter(2);
			filter.buildWhereClause(formatter, filterList);
		}
		
		// The CASE expression yields 1 when Active_Until is empty or still in the future, so only
		// such users pass.
		if ( activeOnly ) {
			formatter.addBooleanWhereField(
					true,
					"CASE WHEN U_Active_Until IS NULL OR U_Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END" );
		}
		
		// Only registered users are ever returned, whatever the other flags.
		formatter.addBooleanWhereField(true, "U_Registered_User");
		
		String statementString = formatter.getStatement();
		boolean retval = false;
		
		try (Statement s = ctx.getConnection().createStatement();
			ResultSet rs =  s.executeQuery(statementString)) {
			
			UserDB userDB = new UserDB();
			User user = new User();
			// The caller's list is cleared only after the query has executed, so a failing
			// statement leaves it unchanged.
			userList.clear();
			
			while (rs.next()) 
			{
				user = new User();
				// retval holds the last row's load result, so no rows gives false.
				if ( (retval = userDB.loadDataFromView(rs, user)) ) 
				{
					user.successfulUpdate();
					userList.add(user);
				}
			}
			
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getAssociatedUsersList", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, "CompanyMgrDB", "getAssociatedUsersList", statementString, ex);
			throw ex;
		}
		
		return retval;
	}

	public void destroy(AppContext ctx, String objectId) throws SQLException 
	{
        // Project and user references are nulled first so the hard delete leaves no rows pointing
        // at the removed ID.
        reassignProjectLocation(ctx, objectId, null);
        reassignUserLocation(ctx, objectId, null);
        
        // Unlike markAsDeleted, there is no in-use check; the row is removed outright.
        BaseObjectDB.destroy(ctx, objectId, TABLENAME);
	}

	/**
	 * Overriden dummy method in the LocationDB class
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object)
		throws SQLException, Exception
	{
	}

	public void mergeLocations(AppContext ctx,String sourceID, String targetID) throws Exception
	{
		String tag = "LocationDB:mergeLocations";
		
		// The stored procedure receives source then target; its effect is not visible here beyond
		// the call.
		try (CallableStatement cs = ctx.getConnection().prepareCall("{call MERGE_LOCATIONS_AND_COMPANIES(?,?)}");){
			cs.setString (1, sourceID);
		    cs.setString (2, targetID);
		    cs.execute ();
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, tag,e);
			throw e;
		}
			
		try 
		{ //To mark source location as deleted in Locations table.
			// The source is then soft-deleted through markAsDeleted, which refuses with
			// SQLForeignKeyException if users still reference it after the merge.
			markAsDeleted(ctx, sourceID);
		} 
		catch ( Exception e ) 
		{
			_logger.log(Level.SEVERE, tag, e);
			throw e;
		}
	}

	/**
	 * load list of locations based on locations id
	 * @param ctx
	 * @param locationIDs
	 * @return List of Location
	 * @throws SQLException
	 */
	public List<Location> loadLocations(AppContext ctx, Collection<String> locationIDs) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// Only the given IDs are selected, and soft-deleted locations are excluded.
		formatter.addIdSetWhereField(locationIDs, "ID");
		formatter.addBooleanWhereField(false, "Deleted");
		
		try (Statement s = ctx.getConnection().createStatement(); 
				ResultSet rs = s.executeQuery(formatter.getStatement())) {
			List<Location> locationList = new ArrayList<Location>();
			while (rs.next()) {
				Location location = new Location();
				// Every row is added whatever loadData returns, and the loaded and modified flags
				// are not set here.
				loadData(rs, location);
				locationList.add(location);
			}
			return locationList;
		} catch (SQLException e) {
			throw e;
		}
	}
	
}
