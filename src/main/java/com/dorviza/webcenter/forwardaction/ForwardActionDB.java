/*
 * Copies one result-set row onto a ForwardAction; the caller positions the cursor and supplies the
 * object to fill.
 */
package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads forward actions from rows that hold the Forwarded_Actions columns.
 */
public class ForwardActionDB
{
	public static final String TABLENAME = "Forwarded_Actions";

	/**
	 * These are the column labels loadData reads; they must match the column names or aliases of
	 * the query.
	 */
	public class Columns
	{
		public static final String ID = "ID";
		public static final String DELETED = "Deleted";
		public static final String FORWARDED_BY_ID = "FORWARDED_BY_ID";
		public static final String FORWARDED_TO_ID = "FORWARDED_TO_ID";
		public static final String ACTIVE = "ACTIVE";
		public static final String ACTIVE_UNTIL = "Active_Until";
	}

	/**
	 * Fills the forward action from the current row of the result set.
	 */
	public boolean loadData(ResultSet rs, ForwardAction forwardAction) throws SQLException
	{
		forwardAction.setObjectID(JdbcUtility.getID(rs, Columns.ID));
		forwardAction.setDeleted(JdbcUtility.getBoolean(rs, Columns.DELETED));
		forwardAction.setForwardedByID(JdbcUtility.getID(rs, Columns.FORWARDED_BY_ID));
		forwardAction.setForwardTo(JdbcUtility.getID(rs, Columns.FORWARDED_TO_ID));
		forwardAction.setActive(JdbcUtility.getBoolean(rs, Columns.ACTIVE));
		// The value is read directly from the result set, so a SQL NULL becomes a null Timestamp.
		forwardAction.setActiveUntil(rs.getTimestamp(Columns.ACTIVE_UNTIL));
		// This call comes after the setters, and each of them may have set _Modified during the
		// load.
		forwardAction.successfulUpdate();
		// The result is always true; a column read that fails surfaces as SQLException instead.
		return true;
	}
}
