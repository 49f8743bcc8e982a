/*
 * Runs filtered searches over the failed-login view and returns a Triplet holding the total count,
 * the loaded records and an overflow flag. The filter becomes where conditions and an ORDER BY on
 * the context's SQL formatter. The query then runs either as one page with explicit columns and a
 * row range, or unpaged. Each row is turned into a FailedLoginRecordView by
 * FailedLoginRecordDB.loadDataFromView, and reading stops after 200000 rows.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.FailedLoginRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FailedLoginRecordMgrDB extends BaseMgr
{
	
	private static final Logger _logger = LogMgr.getLogger (FailedLoginRecordMgrDB.class);

	
	/**
	 * Paging is on by default.
	 */
	public Triplet<Integer, List<FailedLoginRecordView>, Boolean> getFailedLogins(AppContext ctx, AdvancedLoginTrackingFilter filter) throws SQLException
	{
		return getFailedLogins(ctx, filter, false);
	}
	
	/**
	 * Both filter dates are required, or an IllegalArgumentException is thrown before any query is
	 * built. Every other filter criterion adds its condition only when it is non-null.
	 */
	public Triplet<Integer, List<FailedLoginRecordView>, Boolean> getFailedLogins(AppContext ctx, AdvancedLoginTrackingFilter filter, boolean disablePaging) throws SQLException
	{
		if(!(filter.getStartDate() != null && filter.getEndDate() != null))
		{
			throw new IllegalArgumentException("The start or end date in the passed filter can not be null!");
		}
		List<FailedLoginRecordView> failedLogins = new ArrayList<FailedLoginRecordView>();
		
		String statementString = "";
		Statement s = null; 
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		ResultSet rs = null;
		int totalCount = -1;

		formatter.clear();
		formatter.setView(FailedLoginRecordDB.VIEWNAME);

		//Restrict to the login time range of the filter
		formatter.addTimestampWhereField(new Timestamp(filter.getStartDate().getTime()), FailedLoginRecordDB.ViewColumns.LOGIN_TIME, (short) 4, 1, (short) 0);
		formatter.addTimestampWhereField(new Timestamp(filter.getEndDate().getTime()), FailedLoginRecordDB.ViewColumns.LOGIN_TIME, (short) 5, 1, (short) 0);

		if (filter.getLoginMethod() != null)
		{
			formatter.addStringWhereField(filter.getLoginMethod().name(), FailedLoginRecordDB.ViewColumns.LOGIN_METHOD);
		}

		if (filter.getLoginFailCause() != null)
		{
			formatter.addStringWhereField(filter.getLoginFailCause().name(), FailedLoginRecordDB.ViewColumns.LOGINFAILED_CAUSE);
		}

		if (filter.getSsoiId() != null)
		{
			// This is the same string as FailedLoginRecordDB.NO_SSOID. For that value the
			// condition is given null, because non-SSO records store null in the SSO column.
			if (filter.getSsoiId().equals("00001_0000000001"))
			{
				formatter.addStringWhereField(null, FailedLoginRecordDB.ViewColumns.SSOI_ID);
			}
			else
			{
				formatter.addStringWhereField(filter.getSsoiId(), FailedLoginRecordDB.ViewColumns.SSOI_ID);
			}
		}

		if (filter.getUserQuery() != null)
		{
			formatter.addStringWhereField(filter.getUserQuery(), FailedLoginRecordDB.ViewColumns.USER_NAME);
		}
		
		if(filter.ignoreAnonymousRecords())
		{
			formatter.addStringWhereField(null, FailedLoginRecordDB.ViewColumns.USER_NAME, (short) 11, (short) -1);
		}
		
		String orderField = "";
		// Each non-time ordering breaks ties by login time, newest first. Any ordering not listed
		// here falls back to newest first, and a null ordering throws a NullPointerException in
		// the switch.
		switch(filter.getFLOrdering())
		{
			case LOGIN_METHOD_DESC : 
				orderField = FailedLoginRecordDB.ViewColumns.LOGIN_METHOD + " DESC, " + FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			case LOGIN_TIME_DESC : 
				orderField = FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			case LOGIN_FAIL_CAUSE_DESC : 
				orderField = FailedLoginRecordDB.ViewColumns.LOGINFAILED_CAUSE + " DESC, " + FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			case SSOI_DESC : 
				orderField = FailedLoginRecordDB.ViewColumns.SSOI_ID + " DESC, " + FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			case USER_DESC : 
				orderField = FailedLoginRecordDB.ViewColumns.USER_NAME + " DESC, " + FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			case LOGIN_METHOD_ASC : 
				orderField = FailedLoginRecordDB.ViewColumns.LOGIN_METHOD + " ASC, " + FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			case LOGIN_TIME_ASC : 
				orderField = FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " ASC"; break;
			case LOGIN_FAIL_CAUSE_ASC : 
				orderField = FailedLoginRecordDB.ViewColumns.LOGINFAILED_CAUSE + " ASC, " + FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			case SSOI_ASC : 
				orderField = FailedLoginRecordDB.ViewColumns.SSOI_ID + " ASC, " + FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			case USER_ASC : 
				orderField = FailedLoginRecordDB.ViewColumns.USER_NAME + " ASC, " + FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
			default : 
				orderField =  FailedLoginRecordDB.ViewColumns.LOGIN_TIME + " DESC"; break;
		}

		// This explicit column list is used only by the paged statement; the unpaged path uses the
		// formatter's own statement.
		StringBuffer resultFields = new StringBuffer();
		resultFields.append(FailedLoginRecordDB.ViewColumns.ID+ ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.DELETED+ ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.LAST_MODIFIED + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.LOGIN_TIME + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.USER_NAME + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.SSOI_ID + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.LOGIN_METHOD + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.LOGINFAILED_CAUSE + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.IP_ADDRESS + ", ");
		//================ User columns
		resultFields.append(FailedLoginRecordDB.ViewColumns.USER_ID + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.USER_FIRST_NAME + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.USER_LAST_NAME + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.USER_EMAIL + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.USER_DELETED + ", ");
		resultFields.append(FailedLoginRecordDB.ViewColumns.USER_ACTIVE_UNTIL);

		if(disablePaging)
		{
			// Without paging, the ORDER BY goes onto the formatter, and the query returns no
			// totalItems column.
			formatter.addOrderByField(orderField);
			statementString = formatter.getStatement();
		}
		else
		{
			// Rows are numbered from 1, and both bounds are inclusive. For example, page size 25
			// and page number 3 give startRow 25*2+1 = 51 and endRow 75.
			int startRow = filter.getPageSize() * (filter.getPageNumber()-1) + 1;
			int endRow	  = filter.getPageSize() * (filter.getPageNumber());
			statementString = formatter.getWithColsStatement(resultFields.toString(), 
															 "ORDER BY " + orderField,
															 formatter.getSubClauseStatement(), 
															 startRow, 
															 endRow);
		}

		int rowCount = 0;
		boolean queryOverflown = false;
		
		try
		{
			s  = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			// One FailedLoginRecordDB instance is shared by every row in the loop.
			FailedLoginRecordDB failedLoginRecordDB = new FailedLoginRecordDB();
			
			while (rs.next())
			{
				//Separate handling for queries with too many results
				++rowCount;		
				// Row 200001 sets the overflow flag and stops the loop before it is loaded, so the
				// list holds at most 200000 records.
				if(rowCount > 200000)
				{
					queryOverflown = true;
					break;
				}	
				// In paged mode the total is read once, from totalItems on the first row. It stays
				// -1 when the page is empty.
				if(totalCount < 0  && !disablePaging)
				{
					//Only in the first iteration
					totalCount = rs.getInt("totalItems");
				}
				FailedLoginRecordView element = new FailedLoginRecordView();
				// loadDataFromView returns true or throws, so each row that is read ends up in the
				// list.
				if(true == failedLoginRecordDB.loadDataFromView(rs, element))
				{
					failedLogins.add(element);
				}
			}
			// In unpaged mode the total is the number of records loaded, so after an overflow it
			// is 200000 and not the true count.
			if(totalCount < 0 && disablePaging)
			{
				//Without paging the query returns no total, so use the number of loaded records
				totalCount = failedLogins.size();
			}
		}
		catch (SQLException ex)
		{
			// The log entry includes the SQL text, so the failing statement can be seen.
			_logger.logp (Level.SEVERE, null, "getFailedLogins", statementString, ex);
				throw ex;
		}
		catch (RuntimeException ex)
		{
			_logger.logp(Level.SEVERE,null,"getFailedLogins", statementString, ex);
			throw ex;
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (s != null) s.close();
			}
			catch (SQLException x)
			{
				_logger.logp (Level.SEVERE, null, "getFailedLogins", statementString, 
								x);
			}
		}
		
		// The Triplet order is total count, records, overflow flag.
		return new Triplet<Integer, List<FailedLoginRecordView>, Boolean>(totalCount, failedLogins, queryOverflown);
	}
}
