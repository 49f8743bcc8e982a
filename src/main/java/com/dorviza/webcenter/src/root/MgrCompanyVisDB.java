/*
 * Persists manager-to-location visibility records: reads go to the view named by VIEWNAME, which
 * adds user and location names and a company id, and writes go to the table named by TABLENAME.
 * The two list loaders build a SELECT on the context's shared SqlSelectFormatter, which they clear
 * first, and turn each row into a new MgrCompanyVis through loadData before appending it to the
 * caller's Vector. insert looks up an existing user/location pair, including soft-deleted ones,
 * and either revives it or hands off to the base insert. hasUserLimitedVisibility queries the
 * table directly in batches, grouped by user.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * loadData and setupData cast the object to MgrCompanyVis, so passing any other BaseObject ends in
 * a ClassCastException.
 */
public class MgrCompanyVisDB extends BaseObjectDB<BaseObject>
{
	public static final String TABLENAME = "managers_company_visibility";
	public static final String VIEWNAME = "Managers_Company_VisibilityQ";

	/**
	 * Names that exist in both the table and the view; loadData reads user and location ids from
	 * view rows with these spellings.
	 */
	public class Columns
	{
		public static final String USER_ID  		    = "User_ID";
		public static final String LOCATION_ID 		    = "Location_ID";
	}

	public class ViewColumns
	{
		public static final String Max_ID = "max_id";
		public static final String User_ID 		      = "user_id";
		public static final String UserName     	      = "username";
		public static final String LastName 	      = "lastname";
		public static final String FirstName 	      = "firstname";

		public static final String Location_ID 		  = "location_id";
		public static final String LocationName 	  = "locationname";

		public static final String Company_ID = "company_id";
	}


	/**
	 * Left empty, so this class adds no result fields of its own.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}
	
	/// ***************** BaseObject-level DB functions *****************

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException               
	{
		
		boolean retval = false;
		
		// The base class fills the common fields first, and the record-specific setters run only
		// when that succeeds; a false result is returned without touching them.
		retval = super.loadData(rs, object);

		if (true == retval)
		{
			// Failures are logged at SEVERE and rethrown unchanged, so callers still see them; a
			// failed cast lands in the RuntimeException branch.
			try
			{
				((MgrCompanyVis)object).setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
				((MgrCompanyVis)object).setUserName(JdbcUtility.getString(rs, ViewColumns.UserName));
				((MgrCompanyVis)object).setUserLastName(JdbcUtility.getString(rs, MgrCompanyVisDB.ViewColumns.LastName));
				((MgrCompanyVis)object).setUserFirstName(JdbcUtility.getString(rs, MgrCompanyVisDB.ViewColumns.FirstName));
				((MgrCompanyVis)object).setLocationID(JdbcUtility.getString(rs, Columns.LOCATION_ID));
				((MgrCompanyVis)object).setLocationName(JdbcUtility.getString(rs, ViewColumns.LocationName));
				((MgrCompanyVis)object).setCompanyID(JdbcUtility.getString(rs, ViewColumns.Company_ID));

				retval = true;
			}
			catch (SQLException ex) 
			{
				LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB", "load", ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex) 
			{
				LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB", "load", ex.getMessage());
				throw ex;
			}
		}

		return retval;
	}
	
	public boolean load(AppContext ctx, final String Id, BaseObject base) throws SQLException
	{
		// Reads from the view rather than the table, so names and company id are filled as well.
		return super.load(ctx, VIEWNAME, Id, base);
	}
	
	/**
	 * Appends to companyList and returns true when that list is non-empty afterwards, which counts
	 * elements already present before the call, so a non-empty list passed in yields true even if
	 * no row matches.
	 */
	public boolean loadByUserID(AppContext ctx, final String userId, Vector<MgrCompanyVis> companyList, Vector filterList) throws SQLException
	{
		boolean retval = false;
		
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		try
		{
			// get statement string
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			// The formatter comes from the context and is reused, so clearing drops clauses left
			// over from an earlier query.
			formatter.clear();
			formatter.setView(VIEWNAME);

			/// apply filters, if there are some
			if (null != filterList && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			// add additional filters:
			formatter.addIdWhereField(userId, ViewColumns.User_ID, (short) 1);
			// Soft-deleted rows are excluded.
			formatter.addBooleanWhereField(false, "Deleted");


			formatter.addOrderByField(ViewColumns.LocationName, (short) 4);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			
			rs = s.executeQuery(statementString);
			MgrCompanyVis element = null;
		
			while (rs.next())
			{
				element = new MgrCompanyVis();

				// Rows whose loadData returns false are skipped; each kept element gets
				// successfulUpdate before it is added.
				if (true == loadData(rs, element))
				{
					element.successfulUpdate();
					companyList.addElement(element);
				}
			}

			if (companyList.size() > 0)
			{
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB", "loadByUserID", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB", "loadByUserID", statementString, ex);
			throw ex;
		}
		finally
		{
			// Closes the result set before its statement; close errors are swallowed so they
			// neither hide the original exception nor change the return value.
			try
			{
				if (null != rs)
					rs.close();

				if (null != s)
					s.close();
			}
			catch (SQLException e) { /* ignore */ }
		}

		return retval;

	}
	
	
	/**
	 * Mirrors loadByUserID with the location as key, returning the users that can see that
	 * location sorted by last name; the same rule applies that a non-empty userList passed in
	 * yields true.
	 */
	public boolean loadByLocationID(AppContext ctx, final String locationId, Vector userList, Vector filterList) throws SQLException
	{
		boolean retval = false;
		
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";

		try
		{
			// get statement string
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView(VIEWNAME);
			
			/// apply filters, if there are some
			if (null != filterList && filterList.size() > 0)
			{
				Filter filter = new Filter();
				filter.buildWhereClause(formatter, filterList);
			}

			// add additional filters:
			formatter.addIdWhereField(locationId, ViewColumns.Location_ID, (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");

			formatter.addOrderByField(ViewColumns.LastName, (short) 4);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			
			rs = s.executeQuery(statementString);
			MgrCompanyVis element = null;

			while (rs.next())
			{
				element = new MgrCompanyVis();

				if (true == loadData(rs, element))
				{
					element.successfulUpdate();
					userList.addElement(element);
				}
			}

			if (userList.size() > 0)
			{
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB", "loadByLocationID", statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB", "loadByLocationID", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (null != rs)
					rs.close();

				if (null != s)
					s.close();
			}
			catch (SQLException e) { /* ignore */ }
		}

		return retval;
	}
	
	
	/**
	 * Matches both ids as strings and reads only the first row, returning null when none matches;
	 * with applyDeletedFlag false, soft-deleted rows are found too, which insert relies on.
	 */
	public MgrCompanyVis findMgrCompVisRecord(AppContext ctx, String userId, String locationId, boolean applyDeletedFlag) throws SQLException
	{
		MgrCompanyVis mgrCompVis = null;
		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try
		{
			// get statement string
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView(VIEWNAME);

			formatter.addStringWhereField(userId, Columns.USER_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short) 1, (short) -1);

			if (applyDeletedFlag)
			{
				// add additional filters:
				formatter.addBooleanWhereField(false, "Deleted");
			}

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			
			rs = s.executeQuery(statementString);

			if (rs.next())
			{
				mgrCompVis = new MgrCompanyVis();
				loadData(rs, mgrCompVis);
				// Marked loaded and unmodified so the record starts out unchanged after being
				// filled.
				mgrCompVis.setLoaded(true);
				mgrCompVis.setModified(false);
			}
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB", "findMgrCompVisRecord", statementString, ex);
			throw ex;
		} 
		catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "MgrCompanyVisDB", "findMgrCompVisRecord", statementString, ex);
			throw ex;
		} 
		finally
		{
			try
			{
				if (null != rs)
					rs.close();

				if (null != s)
					s.close();
			}
			catch (SQLException e) { /* ignore */ }
		}

		return mgrCompVis;
	}
	
	
	/**
	 * Only the two ids and the Deleted flag are written; names and company id come from the view
	 * and are never stored by this class.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		
		formatter.addIdField(Columns.USER_ID, ((MgrCompanyVis)object).getUserID());
		formatter.addIdField(Columns.LOCATION_ID, ((MgrCompanyVis)object).getLocationID());

		formatter.addBooleanField("Deleted", ((MgrCompanyVis)object).isDeleted());

	}

	
	/**
	 * Save object into database
	 * 
	 * @param base
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * Insert new object into database
	 * 
	 * @param base
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		String userId = ((MgrCompanyVis)base).getUserID();
		String locationId = ((MgrCompanyVis)base).getLocationID();
		
		// An empty location id is rejected, while a null one passes this check.
		if (locationId != null && locationId.length() == 0)
		{
			throw new Exception("Trying to save location with ID == \"\" into database!");
		}
		
		MgrCompanyVis existMgrCompVis = new MgrCompanyVis();
		
		// The lookup ignores the Deleted flag so that a soft-deleted pair is found and reused
		// instead of being inserted twice.
		existMgrCompVis = findMgrCompVisRecord(ctx, userId, locationId, false);
		
		if (existMgrCompVis != null)
		{
			// record already exists, we only need to check for deleted state and unmark it 
			if (existMgrCompVis.isDeleted())
			{
				// The old row is revived, then base is cleared and reloaded from the view under
				// the existing row's id, so the caller's object reflects the stored record;
				// reassigning Id changes only the local parameter.
				unmarkAsDeleted(ctx, existMgrCompVis.getObjectID(), TABLENAME);
				
				Id = existMgrCompVis.getObjectID();
				((MgrCompanyVis)base).clear();
				load(ctx, Id, base);
			}
		}
		else
		{
			// No row for this user/location pair exists, so a new one is inserted under the given
			// Id.
			super.insert(ctx, TABLENAME, Id, base);

		}
	}

	

	/**
	 * Set delete mark on appropriate table record.
	 * 
	 * @param Id Object's ID
	 * @throws SQLException
	 * @throws Exception
	 */
	public void markAsDeleted(AppContext ctx, final String Id) throws SQLException, Exception
	{
		// Soft-deletes the row, which the list loaders then stop returning.
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

	/**
	 * Destroy appropriate table record.
	 * 
	 * @param Id Object's ID
	 * @throws SQLException
	 */
	public void destroy(AppContext ctx, final String Id) throws SQLException
	{
		// Removes the row from the table outright, unlike markAsDeleted.
		destroy(ctx, Id, TABLENAME);
	}

	
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}
	
	/**
	 * Maps a user id to whether its grouped row has a positive second column; users with no
	 * non-deleted row in the table are absent from the map rather than mapped to false.
	 */
	public Map<String, Boolean> hasUserLimitedVisibility(AppContext ctx, Collection<String> userIds) throws SQLException {
		Map<String, Boolean> result = new HashMap<>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

		// At most 999 ids go into each query, so the id set stays bounded; for example 2500 ids
		// run as three queries of 999, 999 and 502, all merged into one map.
		for (List<String> batchedUserIds : CollectionUtils.batch(userIds, 999)) {

			/// build statement
			formatter.clear();
			formatter.setView(TABLENAME);

			formatter.addResultField(Columns.USER_ID);
			// This field is read back by position 2 in the loop below.
			formatter.addResultField("ID", (short) 9);

			formatter.addIdSetWhereField(batchedUserIds, Columns.USER_ID);
			formatter.addBooleanWhereField(false, "Deleted");

			formatter.addGroupByField(Columns.USER_ID);


			// The statement and result set are closed at the end of each batch, even when the
			// query fails.
			try (Statement s = ctx.getConnection().createStatement();
				 ResultSet rs = s.executeQuery(formatter.getStatement()))
			{
				while (rs.next())
				{
					final String userID = JdbcUtility.getString(rs, Columns.USER_ID);

					final int number = JdbcUtility.getInt(rs, 2);
					result.put(userID, number > 0);
				}
			}
		}

		return result;
	}
}
