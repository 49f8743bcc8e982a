/*
 * Maps user-management history records to and from the User_Management_History table by filling in
 * the table-specific steps of the generic BaseObjectDB persistence flow. On reads, the base class
 * loads a row first, and loadData then copies the history columns into the object. On writes,
 * setupData puts the same columns into the update formatter, so the two methods must list the same
 * fields. The load, insert, update, mark-deleted and destroy entry points add TABLENAME and
 * delegate to the base class. findLastOccurenceOfUserEvents runs its own query on the context's
 * connection and closes what it opens.
 */
package com.dorviza.webcenter.audittrail.user;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserManagementHistoryDB extends BaseObjectDB<BaseObject> implements IDestroy  {
    private static final Logger _logger = LogMgr.getLogger(UserManagementHistoryDB.class);

    /**
     * Column names shared by loadData, setupData and the event query, so renaming a column here
     * changes reads and writes together.
     */
    public class Columns {
		public static final String EVENT_USER_ID = "Event_user_id";
		public static final String EVENT_ID = "Event_id";
        public static final String OPERATOR_ID = "Operator_id";
        public static final String DELEGATOR_ID = "Delegator_id";
		public static final String EVENT_DATE = "Event_Date";
		public static final String OLD_VALUE = "Old_Value";
		public static final String NEW_VALUE = "New_Value";
    }

    /**
     * Prefixes placed before column names; SortOrder.byOperator, for example, is U_ plus LastName,
     * giving U_LastName.
     */
    public static class Alias {
        public static final String DELEGATOR = "DEL_";
        public static final String OPERATOR = "U_";
    }

    public static class SortOrder {
        public static final String byEvent = Columns.EVENT_ID;
        public static final String byOperator = Alias.OPERATOR + "LastName";
        public static final String byEventDate = Columns.EVENT_DATE;
    }

    public static final String TABLENAME = "User_Management_History";

    public static final boolean isOrderDesc = true;

    /** {@inheritDoc} */
    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
        boolean retval = false;

        // The base class reads its part of the row first; only when it reports success are the
        // history columns read, so a false result returns without setting any history field.
        retval = super.loadData(rs, object);

        if (retval) {
            try {
                // The object must be a UserManagementHistory; any other BaseObject fails the cast
                // with a ClassCastException, which the RuntimeException branch logs and rethrows
                // unchanged.
                UserManagementHistory history = (UserManagementHistory) object;
                history.setEventID(JdbcUtility.getID(rs, Columns.EVENT_ID));
                history.setNewValue(JdbcUtility.getString(rs, Columns.NEW_VALUE));
                history.setOldValue(JdbcUtility.getString(rs, Columns.OLD_VALUE));
                // Operator and delegator ids are read as a pair into one Operator, which setupData
                // splits back into the same two columns when writing.
                history.setOperator(new Operator(JdbcUtility.getID(rs, Columns.OPERATOR_ID), JdbcUtility.getID(rs, Columns.DELEGATOR_ID)));
                history.setEventUserID(JdbcUtility.getID(rs, Columns.EVENT_USER_ID));
                // The date is read straight from the result set rather than through JdbcUtility,
                // so a SQL NULL date becomes a null Timestamp.
                history.setEventDate(rs.getTimestamp(Columns.EVENT_DATE));

                // Reached only after every field was set; an exception on any earlier column skips
                // this call and leaves through a catch branch.
                history.successfulUpdate();
                retval = true;
			}
			catch (SQLException ex) {
				_logger.log(Level.SEVERE, "UserManagementHistoryDB:loadData", ex);
				throw ex;
			}
			catch (RuntimeException ex) {
				_logger.log(Level.SEVERE, "UserManagementHistoryDB:loadData", ex);
				throw ex;
			}
        }

        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, object);
    }

    /** {@inheritDoc} */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, object);
    }

    /** {@inheritDoc} */
    @Override
    public void update(AppContext ctx, BaseObject object) throws SQLException, Exception {
        super.update(ctx, TABLENAME, object);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /** {@inheritDoc} */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        // Exceptions here are logged and rethrown, so the insert or update does not go on with
        // partial fields.
        try {
            // As in loadData, a UserManagementHistory is required; a wrong type or a null operator
            // surfaces as an exception and is wrapped below.
            UserManagementHistory history = (UserManagementHistory) object;
            formatter.addIdField(Columns.EVENT_ID, history.getEventID());
            formatter.addStringField(Columns.NEW_VALUE, history.getNewValue(), false);
            formatter.addStringField(Columns.OLD_VALUE, history.getOldValue(), false);
            formatter.addIdField(Columns.OPERATOR_ID, history.getOperator().getOperatorId());
            formatter.addIdField(Columns.DELEGATOR_ID, history.getOperator().getDelegatorId());
            formatter.addIdField(Columns.EVENT_USER_ID, history.getEventUserID());
            formatter.addTimestampField(Columns.EVENT_DATE, history.getEventDate());
            // The Deleted flag comes from the base object and is the same column the event query
            // filters on to hide deleted rows.
            formatter.addBooleanField("Deleted", object.isDeleted());
        }
        catch (Exception ex) {
            _logger.log(Level.SEVERE, "UserManagementHistoryDB:setupData", ex);
            // Every exception, checked or not, is wrapped in a new RuntimeException, so callers
            // must read its cause to find the original error.
            throw new RuntimeException(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
    }

    /**
     * Set the flag <code>deleted</code> for the given record of the UserManagementHistory table
     *
     * @param ctx       :        The application context
     * @param Id        :        The Id of the UserManagementHistory record
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        destroy(ctx, Id, TABLENAME);
    }

    /**
     * Returns the latest Event_Date (the query selects its MAX) among the rows for this user whose
     * event id is in eventIds and which is not marked deleted. Returns null when no row matches.
     */
    public Timestamp findLastOccurenceOfUserEvents(AppContext ctx, String userId, Collection<String> eventIds) throws SQLException {
        Timestamp result = null;
        // The formatter belongs to the context and is cleared first, so fields or where clauses
        // left by an earlier query on the same context do not carry over.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addResultField(Columns.EVENT_DATE, (short) 11);
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addIdWhereField(userId, Columns.EVENT_USER_ID, (short) 1);
        formatter.addIdSetWhereField(eventIds, Columns.EVENT_ID);

        String query = formatter.getStatement();

        Statement s = null;
        ResultSet rs = null;
        try {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(query);

            // Only the first row is read; when the query yields no row, result stays null.
            if (rs.next()) {
                // Column 1 is Event_Date, the only result field added to the formatter.
                result = rs.getTimestamp(1);
            }
        } catch (SQLException e) {
            // The SQL error is logged and rethrown unchanged; the finally block still closes the
            // result set and the statement.
            _logger.log(Level.SEVERE, "Issue when fetching the last occurence of a user event", e);
            throw e;
        } finally {
            // The result set is closed before its statement, and close failures are swallowed so
            // they cannot replace the returned value or an exception already thrown.
            try {
                if (rs != null) rs.close();
            } catch (SQLException sqle) {
            }
            try {
                if (s != null) s.close();
            } catch (SQLException sqle) {
            }
        }
        return result;
    }
}
