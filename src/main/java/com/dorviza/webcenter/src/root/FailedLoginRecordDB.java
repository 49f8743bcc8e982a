/*
 * Maps failed-login records to and from the Failed_Login_Records table and the
 * Failed_Login_Records_ViewQ view. setupData supplies the column values for writing, and loadData
 * reads a table row after the base class has read the common fields. loadFailedLoginRecordFromView
 * and loadDataFromView read a view row, which also carries the matched user's columns. Both
 * directions translate the SSO id: a non-SSO login holds NO_SSOID in memory and SQL null in the
 * database.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.FailedLoginRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FailedLoginRecordDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	/**
	 * Column names of the base table, used when writing in setupData and when reading in loadData.
	 */
	public class Columns
	{
		public static final String IP_ADDRESS = "IP_Address";
		public static final String LOGIN_TIME = "Login_Time";
		public static final String LOGIN_METHOD = "Login_Method";
		public static final String LOGINFAILED_CAUSE = "Fail_Cause";
		public static final String USER_NAME = "User_Name";
		public static final String SSOI_ID = "SSOI_Id";
	}

	/**
	 * Column names of the view: FLR_ columns mirror the record's own fields, and U_ columns come
	 * from the user matched to the record.
	 */
	public class ViewColumns
	{
		public static final String ID = "FLR_Id";
		public static final String DELETED = "FLR_Deleted";
		public static final String LAST_MODIFIED = "FLR_Last_Modified";
		public static final String LOGIN_TIME = "FLR_Login_Time";
		public static final String SSOI_ID = "FLR_SSOI_Id";
		public static final String IP_ADDRESS = "FLR_IP_Address";
		public static final String LOGIN_METHOD = "FLR_Login_Method";
		public static final String LOGINFAILED_CAUSE = "FLR_Fail_Cause";
		public static final String USER_NAME = "FLR_User_Name";
		public static final String USER_ID = "U_Id";
		public static final String USER_FIRST_NAME = "U_FirstName";
		public static final String USER_LAST_NAME = "U_LastName";
		public static final String USER_EMAIL = "U_Email";
		public static final String USER_DELETED = "U_Deleted";
		public static final String USER_ACTIVE_UNTIL = "U_Active_Until";
	}

	public static final String TABLENAME = "Failed_Login_Records";
	public static final String VIEWNAME = "Failed_Login_Records_ViewQ";

	/** SSO id stored in memory for logins without SSO; the database holds null instead. */
	private static final String NO_SSOID = "00001_0000000001";

	private static final Logger _logger = LogMgr.getLogger (FailedLoginRecordDB.class);
	
	/**
	 * Adds no result fields, so loadFailedLoginRecordView selects whatever the formatter yields
	 * after clear and setView.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {}

	/**
	 * Copies every record field onto the update formatter, storing the enums by their constant
	 * names so that loadData can parse them back with valueOf. Any exception, including a
	 * ClassCastException for another BaseObject type or a NullPointerException from a null login
	 * method, fail cause, login time or SSO id, is logged and wrapped in an IllegalStateException.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) 
	{
		try
		{
			FailedLoginRecord setupObj = (FailedLoginRecord)object;
	
			formatter.addBooleanField("Deleted", object.isDeleted());
			formatter.addStringField(FailedLoginRecordDB.Columns.IP_ADDRESS, setupObj.getIpAddress(), false);
			formatter.addStringField(FailedLoginRecordDB.Columns.LOGIN_METHOD, setupObj.getLoginMethod().name(), false);
			formatter.addStringField(FailedLoginRecordDB.Columns.LOGINFAILED_CAUSE, setupObj.getLoginFailCause().name(), false);
			formatter.addStringField(FailedLoginRecordDB.Columns.USER_NAME, setupObj.getUserName(), false);
			formatter.addTimestampField(FailedLoginRecordDB.Columns.LOGIN_TIME, new Timestamp(setupObj.getLoginTime().getTime()));
			//If no SSO, the db field is set to null
			if(setupObj.getSsoiid().equals(NO_SSOID))
			{
				formatter.addStringField(FailedLoginRecordDB.Columns.SSOI_ID, null, false);
			}
			else
			{
				formatter.addStringField(FailedLoginRecordDB.Columns.SSOI_ID, setupObj.getSsoiid(), false);
			}
		}
		catch (Exception ex)
		{
			_logger.log (Level.SEVERE, "setupData", ex);
			throw new IllegalStateException("setupData", ex);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {}

	/**
	 * Reads the table-specific columns only when super.loadData returned true; otherwise it
	 * returns false without touching them. Enum columns go through valueOf, so a stored name that
	 * is not a constant throws IllegalArgumentException, which is logged and rethrown like any
	 * SQLException.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = false;

		retval = super.loadData(rs, object);
		
		if (retval)
		{
			try
			{
				FailedLoginRecord failedLoginRecord = ((FailedLoginRecord) object);
				
				failedLoginRecord.setIpAddress( JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.IP_ADDRESS));
				// A null Login_Time makes getTimestamp return null, and the getTime call then
				// throws a NullPointerException.
				failedLoginRecord.setLoginTime( new Date(rs.getTimestamp(FailedLoginRecordDB.Columns.LOGIN_TIME).getTime()));
				failedLoginRecord.setLoginMethod( LoginMethod.LoginBy.valueOf( JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.LOGIN_METHOD)));
				failedLoginRecord.setLoginFailedCause( LoginMethod.LoginFailBy.valueOf (JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.LOGINFAILED_CAUSE)));
				failedLoginRecord.setUserName( JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.USER_NAME));
				//in case of non SSO login
				if ( !StringUtils.checkForValue(JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.SSOI_ID)))
				{
					// A null or empty SSO column becomes the sentinel again, so the record
					// compares equal to NO_SSOID just as it did before it was saved.
					failedLoginRecord.setSsoiid(NO_SSOID);
				}
				else
				{
					failedLoginRecord.setSsoiid( JdbcUtility.getString(rs, FailedLoginRecordDB.Columns.SSOI_ID));
				}
	
				// Called only after every field has been set from the row.
				failedLoginRecord.successfulUpdate();
	
				retval = true;
			}
			catch (SQLException ex)
			{
				_logger.log (Level.SEVERE, 
							 "loadData", 
							 ex);
				
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.log (Level.SEVERE, 
						 "loadData", 
						 ex);
			
				throw ex;
			}
		}

		return retval;
	}

	
	/**
	 * Fills the record from the current view row, including the id, deleted flag and modification
	 * time that loadData leaves to the base class. It does not move the cursor. It returns true or
	 * throws; it never returns false.
	 */
	public boolean loadFailedLoginRecordFromView(ResultSet rs, FailedLoginRecord failedLoginRecord) throws SQLException
	{
		boolean retval = false;

		try
		{

			failedLoginRecord.setObjectID( JdbcUtility.getString(rs, ViewColumns.ID));
			failedLoginRecord.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));	
			failedLoginRecord.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));	
			failedLoginRecord.setIpAddress( JdbcUtility.getString(rs, ViewColumns.IP_ADDRESS));
			failedLoginRecord.setLoginTime( new Date(rs.getTimestamp(ViewColumns.LOGIN_TIME).getTime()));
			failedLoginRecord.setLoginMethod( LoginMethod.LoginBy.valueOf( JdbcUtility.getString(rs, ViewColumns.LOGIN_METHOD)));
			failedLoginRecord.setLoginFailedCause( LoginMethod.LoginFailBy.valueOf (JdbcUtility.getString(rs, ViewColumns.LOGINFAILED_CAUSE)));
			failedLoginRecord.setUserName( JdbcUtility.getString(rs, ViewColumns.USER_NAME));
			//in case of non SSO login
			if ( !StringUtils.checkForValue(JdbcUtility.getString(rs, ViewColumns.SSOI_ID)))
			{
				failedLoginRecord.setSsoiid(NO_SSOID);
			}
			else
			{
				failedLoginRecord.setSsoiid( JdbcUtility.getString(rs, ViewColumns.SSOI_ID));
			}
			failedLoginRecord.successfulUpdate();
			retval = true;

			return retval;
		}
		catch (SQLException ex)
		{
			_logger.log (Level.SEVERE, 
						 "loadFailedLoginRecordFromView", 
						 ex);
				
			throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.log (Level.SEVERE, 
					 "loadFailedLoginRecordFromView", 
					 ex);
			
			throw ex;
		}			
	}

	/**
	 * Loads a single non-deleted view row by id into the given view object. It returns false when
	 * no row matches. The result set and statement are closed in finally, and a failure while
	 * closing is only logged.
	 */
	public boolean loadFailedLoginRecordView(AppContext ctx, String id, FailedLoginRecordView failedLoginRecordView) throws SQLException
	{
		if (null == ctx) throw new IllegalArgumentException ("context parameter cannot be null");
		if (null == id) throw new IllegalArgumentException ("id parameter cannot be null");
		if (null == failedLoginRecordView) throw new IllegalArgumentException ("sessionTrackerView cannot be null");

		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			// Resets the formatter taken from the context, so it holds no state from an earlier
			// query before this one is built.
			formatter.clear();
			formatter.setView(VIEWNAME);
			setupResultFields(formatter);

			formatter.addStringWhereField(id, ViewColumns.ID, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, ViewColumns.DELETED);
			
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
				
			// Only the first matching row is read.
			if (rs.next())
			{
				retval = loadDataFromView(rs, failedLoginRecordView);
			}
		} catch (SQLException e) {
			_logger.log (Level.SEVERE, 
					 	"loadFailedLoginRecordView", 
					 	e);
			throw e;
		} finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			} catch (SQLException ex) {
				_logger.log (Level.SEVERE, 
							 "loadFailedLoginRecordView", 
							 ex);
			}
		}
		
		return retval;
	}
	
	/**
	 * Builds a new record from the row and attaches it to the view object. The user fields are
	 * copied only when U_Id has a value, so for a failed login with no matched user they stay as
	 * the view object had them. Because loadFailedLoginRecordFromView returns true or throws, so
	 * does this method.
	 */
	public boolean loadDataFromView(ResultSet rs, FailedLoginRecordView failedLoginRecordView) throws SQLException
	{
		boolean retval = true;
		
		FailedLoginRecord failedLoginRecord = new FailedLoginRecord();
		retval = loadFailedLoginRecordFromView(rs, failedLoginRecord);
		failedLoginRecordView.setFailedLoginRecord(failedLoginRecord);

		if (StringUtils.checkForValue(JdbcUtility.getString(rs, ViewColumns.USER_ID)))
		{
			failedLoginRecordView.setUserId(JdbcUtility.getString(rs, ViewColumns.USER_ID));
			failedLoginRecordView.setUserFirstName(JdbcUtility.getString(rs, ViewColumns.USER_FIRST_NAME));
			failedLoginRecordView.setUserLastName(JdbcUtility.getString(rs, ViewColumns.USER_LAST_NAME));
			failedLoginRecordView.setUserEmail(JdbcUtility.getString(rs, ViewColumns.USER_EMAIL));
			failedLoginRecordView.setUserDeleted(JdbcUtility.getBoolean(rs, ViewColumns.USER_DELETED));
			failedLoginRecordView.setUserActiveUntil(rs.getTimestamp(ViewColumns.USER_ACTIVE_UNTIL));
		}

		return retval;		
	}
	
	/**
	 * Insert, load, update and destroy all delegate to the base class with TABLENAME.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert (ctx, TABLENAME, Id, base);
	}

	public boolean load(AppContext ctx, String Id, BaseObject base)  throws SQLException 
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	@Override
	public void update(AppContext ctx, BaseObject base)  throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * A SQLException is logged and rethrown here; any other exception reaches the caller.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		try
		{
			super.destroy(ctx, Id, TABLENAME);
		}
		catch (SQLException ex)
		{
			_logger.log (Level.SEVERE, "destroy", ex);
			throw ex;
		}
	}
}
