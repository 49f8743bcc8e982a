/*
 * Reads and reports user session records. getSessionTrackersIn builds one filtered, sorted and
 * optionally paged query over the session view and returns the total, the loaded rows and a flag
 * set when the 200000-row read limit is hit. getSessionTrackersByScopeType splits a time range
 * into hourly, daily or weekly periods using getListOfDatesForSpecificDuration and
 * getEndDateOfPeriod. It then runs two queries per period, one for the sessions overlapping it
 * (clipped to the period) and one for failed logins. closeAllOpenSessionTrackers sets a logout on
 * every open, non-deleted session in one update. All queries go through the context's shared
 * select or update formatter, which each method clears before use.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.SessionTrackerView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.time.DateUtils;

public class SessionTrackerMgrDB extends BaseMgr
{
	private static final Logger _logger = LogMgr.getLogger(SessionTrackerMgrDB.class);
	
	public SessionTrackerMgrDB()
	{
	}
	
	/**
	 * Delegates with disablePaging false, so rows are paged by the filter's page size and number
	 * and the returned total comes from the query's totalItems column.
	 */
	public Triplet<Integer, List<SessionTrackerView>, Boolean> getSessionTrackersIn(final AppContext ctx, AdvancedLoginTrackingFilter filter) throws SQLException
	{
		return getSessionTrackersIn(ctx, filter, false);
	}
	
	/**
	 * Builds one SELECT on Session_Trackers_ViewQ from the filter, runs it on the context's
	 * connection and returns the total count, the loaded rows and the overflow flag. Start and end
	 * dates are required; every other filter field narrows the query only when it is non-null. The
	 * formatter comes from the context and is cleared here, so it must not be in use by the caller
	 * while this runs.
	 */
	public Triplet<Integer, List<SessionTrackerView>, Boolean> getSessionTrackersIn(final AppContext ctx, AdvancedLoginTrackingFilter filter, boolean disablePaging) throws SQLException
	{
		if (filter.getStartDate() == null || filter.getEndDate() == null)
		{
			throw new IllegalArgumentException("The start or end date in the passed filter can not be null!");
		}
		List<SessionTrackerView> sessionTrackers = new ArrayList<SessionTrackerView>();
		
		String statementString = "";
		Statement s = null;
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		
		ResultSet rs = null;
		int totalCount = -1;
		
		formatter.clear();

		Date start = filter.getStartDate();
		Date end = filter.getEndDate();
		
		// build the date range clause for the requested period
			
			formatter.addTimestampWhereField(new java.sql.Timestamp(start.getTime()), "ST_Login_Time", (short) 4, 1, (short) 1);
			formatter.addTimestampWhereField(new java.sql.Timestamp(end.getTime()), "ST_Login_Time", (short) 5, 2, (short) 2);
			
			formatter.addTimestampWhereField(new java.sql.Timestamp(start.getTime()), "ST_Logout_Time", (short) 4, 1, (short) 1);
			formatter.addTimestampWhereField(new java.sql.Timestamp(end.getTime()), "ST_Logout_Time", (short) 5, 2, (short) 2);
			
			formatter.addTimestampWhereField(new java.sql.Timestamp(start.getTime()), "ST_Login_Time", (short) 2, 1, (short) 1);
			formatter.addTimestampWhereField(new java.sql.Timestamp(end.getTime()), "ST_Logout_Time", (short) 3, 1, (short) 2);
			
			// The six timestamp conditions are built alone in the cleared formatter and read back
			// as text. The formatter is then cleared again and that text is added back in
			// parentheses, so the date conditions stay grouped apart from the filters added after
			// it.
			String dateWhereClause = formatter.getWhereClause();
			
			formatter.clear();
			formatter.setView("Session_Trackers_ViewQ");
			formatter.addStatementWhereField("(" + dateWhereClause + ")", 1, (short) 0);
			
			if(filter.getLoginMethod() != null)
			{
				formatter.addStringWhereField(filter.getLoginMethod().name(), "ST_Login_Method");
			}
			
			if(filter.getLogoutMethod() !=null)
			{
				formatter.addStringWhereField(filter.getLogoutMethod().name(), "ST_Logout_Method");
			}
			
			if(filter.getSsoiId() != null)
			{
				// Two fixed id values are handled apart from real ids. Both add a null ST_SSOI_Id
				// condition; the first also requires ST_From_Id to be null, the second requires it
				// to be not null. Any other value is matched directly against ST_SSOI_Id.
				if(filter.getSsoiId().equals("00001_0000000001"))
				{
					formatter.addStringWhereField(null, "ST_SSOI_Id");
					formatter.addIsNullWhereField("ST_From_Id");
				}
				else if(filter.getSsoiId().equals("00001_0000000002"))
				{
					formatter.addStringWhereField(null, "ST_SSOI_Id");
					formatter.addIsNotNullWhereField("ST_From_Id");
				}
				else
				{
					formatter.addStringWhereField(filter.getSsoiId(), "ST_SSOI_Id");
				}
			}
			
			if(filter.getUserQuery() != null)
			{				
				// One condition per name column on the same query text; the three calls differ
				// only in their last two arguments.
				formatter.addStringWhereField(filter.getUserQuery(), "U_UserName", (short) 1, (short) -1, 2, (short) 1);
				formatter.addStringWhereField(filter.getUserQuery(), "U_FirstName", (short) 1, (short) -1, 2, (short) 0);
				formatter.addStringWhereField(filter.getUserQuery(), "U_LastName", (short) 1, (short) -1, 1, (short) 2);
			}
			
			if(filter.getCompanyId() != null)
			{
				formatter.addStringWhereField(filter.getCompanyId(), "C_Id");
			}
			
			if(filter.getLocationId() != null)
			{
				formatter.addStringWhereField(filter.getLocationId(), "L_Id");				
			}				
			
			//Ignore sys users if requested in the filter
			if (filter.ignoreSystemUsers())
			{			
				// Five conditions on U_UserName: two with a null value and three naming CADX,
				// CLEANUP and WORKFLOW, differing only in the formatter's numeric arguments.
				formatter.addStringWhereField(null, "U_UserName", (short) 15, (short) -1, 2, (short) 1);
				formatter.addStringWhereField("CADX", "U_UserName", (short) 11, (short) -1, 1, (short) 1);
				formatter.addStringWhereField("CLEANUP", "U_UserName", (short) 11, (short) -1, 1, (short) -1);
				formatter.addStringWhereField("WORKFLOW", "U_UserName", (short) 11, (short) -1, 2, (short) 2);
				formatter.addStringWhereField(null, "U_UserName", (short) 15, (short) -1, 1, (short) 2);
			}
			
			String orderField = "";
			
			
			// Every ordering except the login-time and logout-time ones adds ST_Login_Time DESC as
			// a tie-breaker, so rows with equal sort keys still come newest login first. A value
			// not listed falls back to newest login first.
			switch (filter.getSTOrdering())
			{
				case IP_ADDRESS_DESC:
					orderField = "ST_IP_Adress DESC, ST_Login_Time DESC";
					break;
				case LOGIN_METHOD_DESC:
					orderField = "ST_Login_Method DESC, ST_Login_Time DESC";
					break;
				case LOGIN_TIME_DESC:
					orderField = "ST_Login_Time DESC";
					break;
				case LOGOUT_METHOD_DESC:
					orderField =  "ST_Logout_Method DESC, ST_Login_Time DESC";
					break;
				case LOGOUT_TIME_DESC:
					orderField =  "ST_Logout_Time DESC";											
					break;
				case SSOI_DESC:
					orderField = "SSOIC_name DESC, ST_Login_Time DESC";
					break;
				case USER_DESC:
					orderField = "U_UserName DESC, ST_Login_Time DESC";
					break;
				case IP_ADDRESS_ASC:
					orderField = "ST_IP_Adress ASC, ST_Login_Time DESC";
					break;
				case LOGIN_METHOD_ASC:
					orderField = "ST_Login_Method ASC, ST_Login_Time DESC";
					break;
				case LOGIN_TIME_ASC:
					orderField = "ST_Login_Time ASC";
					break;
				case LOGOUT_METHOD_ASC:
					orderField =  "ST_Logout_Method ASC, ST_Login_Time DESC";
					break;
				case LOGOUT_TIME_ASC:
					orderField =  "ST_Logout_Time ASC";											
					break;
				case SSOI_ASC:
					orderField = "SSOIC_name ASC, ST_Login_Time DESC";
					break;
				case USER_ASC:
					orderField = "U_UserName ASC, ST_Login_Time DESC";
					break;					
				default:
					orderField =  "ST_Login_Time DESC";
			}
			
			// Rows are numbered from 1. For example, page size 20 and page 3 give startRow 20*2+1
			// = 41 and endRow 20*3 = 60. These bounds are used only in the paged branch.
			int startRow = filter.getPageSize() * (filter.getPageNumber() - 1) + 1;
			int endRow = filter.getPageSize() * (filter.getPageNumber()); 
			
			
			// This explicit column list is passed only to the paged statement; the unpaged branch
			// uses the formatter's plain statement instead.
			StringBuffer resultFields = new StringBuffer();
			resultFields.append("ST_Id, ");
			resultFields.append("ST_Deleted, ");
			resultFields.append("ST_Last_Modified, ");
			resultFields.append("ST_Login_Time, ");
			resultFields.append("ST_Logout_Time, ");
			resultFields.append("ST_Login_Method, ");
			resultFields.append("ST_Logout_Method, ");
			resultFields.append("ST_IP_Adress, ");
			resultFields.append("ST_User_Id, ");			
			resultFields.append("U_UserName, ");
			resultFields.append("U_FirstName, ");
			resultFields.append("U_LastName, ");
			resultFields.append("U_Email, ");
			resultFields.append("U_Deleted, ");
			resultFields.append("U_Active_Until, ");
			resultFields.append("U_Registered_User, ");
			resultFields.append("ST_From_Id, ");
			resultFields.append("FROM_UserName, ");
			resultFields.append("FROM_FirstName, ");
			resultFields.append("FROM_LastName, ");
			resultFields.append("FROM_Email, ");
			resultFields.append("FROM_Deleted, ");
			resultFields.append("FROM_Active_Until, ");
			resultFields.append("FROM_Registered_User, ");
			resultFields.append("C_Id, ");
			resultFields.append("C_CompanyName, ");
			resultFields.append("C_LegalName, ");
			resultFields.append("C_Deleted, ");
			resultFields.append("L_Id, ");
			resultFields.append("L_LocationName, ");
			resultFields.append("L_LocationShortName, ");
			resultFields.append("L_Deleted, ");
			resultFields.append("ST_SSOI_Id, ");
			resultFields.append("SSOIC_name, ");
			resultFields.append("SSOIC_deleted");
						
			// Unpaged, the ordering is added to the formatter and its plain statement is used.
			// Paged, the formatter wraps the column list, the ORDER BY text, its sub-clause and
			// the row bounds into one statement whose rows must carry a totalItems column, which
			// is read below.
			if (disablePaging)
			{
				formatter.addOrderByField(orderField);
				statementString = formatter.getStatement();
			}
			else
			{
				statementString = formatter.getWithColsStatement(resultFields.toString(), "ORDER BY " + orderField, formatter.getSubClauseStatement(), startRow, endRow);
			}
			
			boolean queryOverflown = false;
			try
			{
				s = ctx.getConnection().createStatement();
				rs = s.executeQuery(statementString);
				SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();
				int rowCount = 0;
				// Reading stops at the 200001st row, which sets queryOverflown and breaks, so the
				// list never holds more than 200000 entries. Rows that loadDataFromView rejects
				// still count toward that limit.
				while (rs.next())
				{
					rowCount++;					
					if (rowCount > 200000)
					{
						queryOverflown = true;
						break;
					}
					// In paged mode the total is read from the first row only. With no rows at all
					// it stays -1.
					if (totalCount < 0 && !disablePaging)
					{
						totalCount = rs.getInt("totalItems");
					}
					SessionTrackerView element = new SessionTrackerView();
					if (true == sessionTrackerDB.loadDataFromView(rs, element))
					{
						sessionTrackers.add(element);
					}
				}
				// Unpaged, the total is the number of rows actually kept. It therefore excludes
				// rejected rows and is capped by the read limit.
				if (totalCount < 0 && disablePaging)
				{
					totalCount = sessionTrackers.size();
				}
			}
			catch (SQLException ex)
			{
				// SQL and runtime failures are logged with the statement text and rethrown
				// unchanged, so callers see the original exception.
				_logger.logp(Level.SEVERE, null, "getSessionTrackersIn", statementString, ex);
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, null, "getSessionTrackersIn", statementString, ex);
				throw ex;
			}
			finally
			{
				// A failure while closing is only logged. It never replaces an exception already
				// thrown from the try block, nor the normal return.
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
				catch (SQLException x)
				{        
					_logger.logp(Level.SEVERE, null, "getSessionTrackersIn", statementString, x);
				}
			}
			return new Triplet<Integer, List<SessionTrackerView>, Boolean>(totalCount, sessionTrackers, queryOverflown);
	}	
	
	/**
	 * Adds one hour, one day or one week to startDate for HOURLY, DAILY or WEEKLY, compared
	 * case-insensitively with the Scope names. Any other scope type adds nothing, so startDate
	 * itself comes back. The caller's calendar is overwritten and left set to the result.
	 */
	public static Date getEndDateOfPeriod(Date startDate, String scopeType, Calendar reuseCalendar)
	{
		reuseCalendar.setTime(startDate);
		
		if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.HOURLY.name()))
		{
			reuseCalendar.add(Calendar.HOUR_OF_DAY, 1);
		}
		else if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.DAILY.name()))
		{
			reuseCalendar.add(Calendar.DAY_OF_MONTH, 1);	
		}
		else if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.WEEKLY.name()))
		{
			reuseCalendar.add(Calendar.WEEK_OF_MONTH, 1);	
		}
		return reuseCalendar.getTime();
	}
	
	/**
	 * Returns a map keyed by period start, kept in period order by the LinkedHashMap, plus a
	 * truncation flag. Each value holds the period's clipped sessions, its failed-login figure and
	 * its overflow flag. A failure in any query aborts the whole call and rethrows, so no partial
	 * map is returned.
	 */
	public Pair<Map<Date, Triplet<List<SessionTracker>, Integer, Boolean>>, Boolean> getSessionTrackersByScopeType(final AppContext ctx, Date durationStart, Date durationEnd, String scopeType, int maxItemCount, boolean doTruncate) throws SQLException
	{
		boolean wasTruncated = false;
		Map<Date, Triplet<List<SessionTracker>, Integer, Boolean>> resultMap = new LinkedHashMap<Date, Triplet<List<SessionTracker>, Integer, Boolean>>();
		
		List<Date> durationDates = getListOfDatesForSpecificDuration(durationStart, durationEnd, scopeType);	
		
		if (durationDates != null && durationDates.size() > 0)
		{
			// Truncation happens only when doTruncate is set and there are more periods than
			// maxItemCount. Periods are kept from the start of the list and later ones dropped;
			// wasTruncated reports this to the caller.
			if (doTruncate && durationDates.size() > maxItemCount)
			{
				// limit the number of periods to the item limit
				durationDates = durationDates.subList(0 , maxItemCount - 1);
				wasTruncated = true;
			}
			
			// One calendar is reused by getEndDateOfPeriod on each iteration.
			Calendar c = Calendar.getInstance();
			
			SessionTrackerDB sessionTrackerDB = new SessionTrackerDB();
			String statementString = "";
			Statement s = null;
			ResultSet rs = null;
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			
			// s and rs are reused for both queries of a period, so the finally block closes
			// whichever pair was assigned last.
			for (Date curDate: durationDates)
			{
				try
				{
					Date curDateEnd = getEndDateOfPeriod(curDate, scopeType, c);
					
					formatter.clear();
					formatter.setView("Session_Trackers");
					
					// build the date range clause for the current period
					
					formatter.addTimestampWhereField(new java.sql.Timestamp(curDate.getTime()), "Login_Time", (short) 4, 1, (short) 1);
					// These conditions have the same shape as in getSessionTrackersIn, but use the
					// Session_Trackers table's own column names and bound on curDate and
					// curDateEnd.
					formatter.addTimestampWhereField(new java.sql.Timestamp(curDateEnd.getTime()), "Login_Time", (short) 5, 2, (short) 2);
					
					formatter.addTimestampWhereField(new java.sql.Timestamp(curDate.getTime()), "Logout_Time", (short) 4, 1, (short) 1);
					formatter.addTimestampWhereField(new java.sql.Timestamp(curDateEnd.getTime()), "Logout_Time", (short) 5, 2, (short) 2);
					
					formatter.addTimestampWhereField(new java.sql.Timestamp(curDate.getTime()), "Login_Time", (short) 2, 1, (short) 1);
					formatter.addTimestampWhereField(new java.sql.Timestamp(curDateEnd.getTime()), "Logout_Time", (short) 3, 1, (short) 2);
					
					formatter.addOrderByField("Login_Time");
					statementString = formatter.getStatement();
					
					_logger.logp(Level.INFO, "SessionTrackerMgrDB", "getSessionTrackersByScopeType (getting SessionTrackers)",  statementString);
					
					s = ctx.getConnection().createStatement();
					rs = s.executeQuery(statementString);
					
					List<SessionTracker> trackersForCurrentDay = new ArrayList<SessionTracker>();
					int rowCount = 0;
					boolean queryOverflown = false;
					while (rs.next())
					{
						rowCount++;
						// The same 200000-row limit applies to each period separately, and its
						// flag is stored with that period.
						if (rowCount > 200000)
						{
							queryOverflown = true;
							break;
						}
						
						SessionTracker element = new SessionTracker();
						if (true == sessionTrackerDB.loadData(rs, element))
						{
							// For example, with a DAILY period from the 5th 00:00 to the 6th
							// 00:00, a session from the 4th 22:00 to the 5th 03:00 gets login 5th
							// 00:00 and keeps its logout. Only the in-memory objects are changed.
							Date curElementLITime = element.getLoginTime();
							if(curElementLITime.compareTo(curDate) < 0)
							{
								// truncate to curDate in case of login is before the planned period
								element.setLoginTime(curDate);
							}
							// for open records (logout Null value), show only the current period
							Date curElementLOTime = element.getLogoutTime();
							if(curElementLOTime == null || curElementLOTime.compareTo(curDateEnd) > 0)
							{
								if(curElementLOTime == null)
								{
									// open record: use the current time, capped at curDateEnd, as logout (not saved to db)
									Date now = Calendar.getInstance().getTime();
									element.setLogoutTime(now.compareTo(curDateEnd) > 0 ? curDateEnd : now);
								}
								else
								{
									// truncate to curDateEnd in case of logout is after the planned period
									element.setLogoutTime(curDateEnd);
								}
							}
							
							trackersForCurrentDay.add(element);
						}						
					}						
					
					// The first pair is closed here before the variables are reassigned for the
					// failed-login query.
					s.close();
					rs.close();
					
					// failed logins
					
					formatter.clear();
					
					// The second query reads Failed_Login_Records with login time bounded by
					// curDate and curDateEnd and Fail_Cause equal to the ALL_LIC_USED name. It
					// requests the ID result field with the formatter's option 9.
					formatter.setView("Failed_Login_Records");					
					formatter.addResultField("ID", (short) 9);
					formatter.addTimestampWhereField(new java.sql.Timestamp(curDate.getTime()), "Login_Time", (short) 4, 1, (short) 0);
					formatter.addTimestampWhereField(new java.sql.Timestamp(curDateEnd.getTime()), "Login_Time", (short) 5, 1, (short) 0);
					formatter.addStringWhereField(LoginMethod.LoginFailBy.ALL_LIC_USED.name(), "Fail_Cause");
					
					statementString = formatter.getStatement();
					
					_logger.logp(Level.INFO, "SessionTrackerMgrDB", "getSessionTrackersByScopeType (getting Failed Logins)",  statementString);
					
					s = ctx.getConnection().createStatement();
					rs = s.executeQuery(statementString);
					
					int curFailedLoginCount = 0;
					// The first column of the first row is taken as the figure; it stays 0 when no
					// row is returned.
					if (rs.next())
					{
						curFailedLoginCount = JdbcUtility.getInt(rs, 1);						
					}
					
					resultMap.put(curDate, new Triplet<List<SessionTracker>, Integer, Boolean>(trackersForCurrentDay, curFailedLoginCount, queryOverflown));
				}
				catch (SQLException ex)
				{
					_logger.logp(Level.SEVERE, null, "getSessionTrackersByScopeType", statementString, ex);
					throw ex;
				}
				catch (RuntimeException ex)
				{
					_logger.logp(Level.SEVERE, null, "getSessionTrackersByScopeType", statementString, ex);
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
					catch (SQLException x)
					{        
						_logger.logp(Level.SEVERE, null, "getSessionTrackersByScopeType", statementString, x);
					}
				}
			}
		}
		return new Pair<Map<Date, Triplet<List<SessionTracker>, Integer, Boolean>>, Boolean>(resultMap, wasTruncated);
	}
	
	/**
	 * Produces the period start dates. For DAILY, start 5th 14:30 and end 7th 09:00 are truncated
	 * to midnights and yield the 5th, 6th and 7th at 00:00.
	 */
	private static List<Date> getListOfDatesForSpecificDuration(Date durationStartDate, Date durationEndDate, String scopeType)
	{
		List<Date> resultList = new ArrayList<Date>();
		
		Date curDate = durationStartDate;		

		Calendar c = Calendar.getInstance();
		
		// DAILY and HOURLY both align start and end to midnight, so hourly periods begin at 00:00
		// of the start day.
		if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.DAILY.name()) || scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.HOURLY.name()))
		{
			curDate = DateUtils.truncate(curDate, Calendar.DAY_OF_MONTH);
			
			durationEndDate = DateUtils.truncate(durationEndDate, Calendar.DAY_OF_MONTH);
			
			// When the end day is today, HOURLY ends at the current hour. For example, at 15:40
			// today the last period starts at 15:00. Otherwise it ends at midnight of the end day.
			if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.HOURLY.name()))
			{
				Date currentTimestamp = new java.sql.Timestamp(c.getTime().getTime());
				Date currentTimestampDay = DateUtils.truncate(currentTimestamp, Calendar.DAY_OF_MONTH);
				
				if (currentTimestampDay.compareTo(durationEndDate) == 0)
				{
					durationEndDate = DateUtils.truncate(currentTimestamp, Calendar.HOUR_OF_DAY);
				}
			}
		}
		else if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.WEEKLY.name()))
		{
			// Setting DAY_OF_WEEK moves within the calendar week of the default locale, so the
			// chosen Sunday may fall before or after the given day. Both ends follow the same
			// rule, so they stay a whole number of weeks apart.
			curDate = DateUtils.truncate(curDate, Calendar.DAY_OF_MONTH);
			c.setTime(curDate);
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // force sunday as start date
			curDate = c.getTime();
			
			durationEndDate = DateUtils.truncate(durationEndDate, Calendar.DAY_OF_MONTH);
			c.setTime(durationEndDate);
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // force sunday as end date
			durationEndDate = c.getTime();
		}
		
		// The first date is always added, so the list is never empty. When the start is later than
		// the end, it is the only entry.
		resultList.add(curDate);
		
		if (curDate.compareTo(durationEndDate) == 0)
		{
			return resultList; // one result, return after adding the first day
		}
		
		// Each pass adds one unit and appends the result. The loop stops after appending the first
		// date not before the end, so the end date itself is included.
		while (curDate.compareTo(durationEndDate) < 0)
		{
			// calculate next date
			
			c.setTime(curDate);		
			
			if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.HOURLY.name()))
			{
				c.add(Calendar.HOUR_OF_DAY, 1);
			}
			else if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.DAILY.name()))
			{
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			else if (scopeType.equalsIgnoreCase(SystemUserLoadInfo.Scope.WEEKLY.name()))
			{
				c.add(Calendar.WEEK_OF_MONTH, 1);
			}
			
			curDate = c.getTime();				
			
			resultList.add(curDate);
		}			
		
		return resultList;
	}	
	
	/**
	 * Closes every open session in one UPDATE on Session_Trackers. It matches rows with a null
	 * Logout_Time and Deleted false, except those whose User_Id is in userIDsToExclude. It sets
	 * Logout_Time and last_modified, and writes the name of logoutBy as Logout_Method. No rows are
	 * read back.
	 */
	public void closeAllOpenSessionTrackers(final AppContext ctx, LoginMethod.LogoutBy logoutBy, Collection<String> userIDsToExclude) throws SQLException
	{
		Statement s = null;
		ResultSet rs = null;
		String statementString = null;
		
		try
		{
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView("Session_Trackers");
			formatter.addTimestampWhereField(null, "Logout_Time", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addTimestampField("Logout_Time");
			formatter.addStringField("Logout_Method", logoutBy.name(), false);
			formatter.addTimestampField("last_modified");
			formatter.addIdNotInSetWhereField(userIDsToExclude, "User_Id"); // skip sessions of the excluded users
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
			
		}
		catch (SQLException e)
		{
			// The failure is logged with the statement text and rethrown; a close failure in the
			// finally block below is only logged.
			_logger.logp(Level.SEVERE, null, "getSessionTrackersIn", statementString, e);
			throw e;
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
			catch (SQLException x)
			{
				_logger.logp(Level.SEVERE, null, "getSessionTrackersIn", statementString, x);
			}
		}
	}
}
