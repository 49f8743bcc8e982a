/*
 * Maps project history rows between JDBC result sets and ProjectHistory objects, and builds the
 * field lists used to read and write them. There are two read paths: loadData reads the table's
 * own column names after the base class has loaded the common fields, and loadDataFromView reads
 * the PH_-prefixed aliases that setupViewResultFields puts into a view query. For writes, insert
 * and update pass TABLENAME to the base class versions, and setupData is the override that lists
 * each column value stored. Operator and delegator user columns can be added to the same view
 * query under the table aliases op and del, with result prefixes U_ and DEL_.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectHistoryDB extends BaseObjectDB<BaseObject> implements IDestroy {

    /**
     * Table name used for load, insert, update, soft delete and destroy, and as the qualifier of
     * every column in setupViewResultFields.
     */
    public static final String TABLENAME = "Project_History";

    /**
     * Table aliases for the two user joins in a view query, used by setupViewOperatorResultFields
     * and setupViewDelegatorResultFields. The query's FROM clause has to use these same aliases,
     * or the qualified result fields will not resolve.
     */
    public static final class ALIAS {

        public static final String OPERATOR = "op";
        public static final String DELEGATOR = "del";
    }

    private static final Logger _logger = LogMgr.getLogger(ProjectHistoryDB.class);

    public static final boolean isOrderDesc = true;

    /**
     * Column names as stored in the history table; loadData reads them and setupData writes them.
     */
    public class Columns {

        public static final String PROJECT_ID = "Project_id";
        public static final String DOCVERSION_ID = "DocVersion_ID";
        public static final String TASK_ID = "Task_ID";
        public static final String EVENT_ID = "Event_id";
        public static final String OPERATOR_ID = "Operator_id";
        public static final String DELEGATOR_ID = "Delegator_Id";
        public static final String EVENT_DATE = "Event_Date";
        public static final String OLD_VALUE = "Old_Value";
        public static final String NEW_VALUE = "New_Value";
        public static final String EXTRA_INFO = "Extra_Info";
    }

    /**
     * Result aliases assigned by setupViewResultFields and read back by loadDataFromView, so the
     * two lists must stay in step. The PH_ prefix keeps them apart from the user columns joined
     * into the same row.
     */
    public class ViewColumns {

        public static final String ID = "PH_Id";
        public static final String DELETED = "PH_Deleted";
        public static final String LAST_MODIFIED = "PH_Last_Modified";
        public static final String PROJECT_ID = "PH_Project_id";
        public static final String DOCVERSION_ID = "PH_DocVersion_ID";
        public static final String TASK_ID = "PH_Task_ID";
        public static final String EVENT_ID = "PH_Event_id";
        public static final String OPERATOR_ID = "PH_Operator_id";
        public static final String DELEGATOR_ID = "PH_Delegator_id";
        public static final String EVENT_DATE = "PH_Event_Date";
        public static final String OLD_VALUE = "PH_Old_Value";
        public static final String NEW_VALUE = "PH_New_Value";
        public static final String EXTRA_INFO = "PH_Extra_Info";
    }

    /**
     * Result column names a view query can order by. byOperator is U_LastName, the alias
     * setupViewOperatorResultFields builds from the prefix "U_" plus "LastName", so it only works
     * when the operator fields are in the query.
     */
    public static class SortOrder {

        public static final String byEvent = ViewColumns.EVENT_ID;
        public static final String byOperator = "U_LastName";
        public static final String byEventDate = ViewColumns.EVENT_DATE;
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject project) throws SQLException {
        boolean retval = false;

        retval = super.loadData(rs, project);

        if (retval) {
            try {
                ProjectHistory projectHistory = (ProjectHistory) project;

                // setup all the fields from the Project History table
                projectHistory.setEventID(JdbcUtility.getID(rs, Columns.EVENT_ID));
                projectHistory.setNewValue(JdbcUtility.getString(rs, Columns.NEW_VALUE));
                projectHistory.setOldValue(JdbcUtility.getID(rs, Columns.OLD_VALUE));

                // The operator and delegator ids from the row are combined into a single Operator
                // value on the history object.
                String operatorID = JdbcUtility.getID(rs, Columns.OPERATOR_ID);
                String delegatorID = JdbcUtility.getID(rs, Columns.DELEGATOR_ID);

                projectHistory.setOperator(new Operator(operatorID, delegatorID));
                projectHistory.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
                projectHistory.setDocVersionID(JdbcUtility.getID(rs, Columns.DOCVERSION_ID));
                projectHistory.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
                projectHistory.setEventDate(rs.getTimestamp(Columns.EVENT_DATE));
                projectHistory.setExtraInfo(JdbcUtility.getString(rs, Columns.EXTRA_INFO));

                // This is reached only after every setter has succeeded, so an exception part way
                // through leaves it uncalled.
                project.successfulUpdate();

                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Reads one joined view row by its PH_ aliases, so the query must have been built with
     * setupViewResultFields. Because the base loadData is not called here, the id, deleted flag
     * and modification stamp are set directly from PH_Id, PH_Deleted and PH_Last_Modified. Only
     * SQLException is logged before being rethrown; other exceptions pass straight up.
     */
    public boolean loadDataFromView(ResultSet rs, BaseObject project) throws SQLException {
        boolean retval = false;

        try {
            ProjectHistory projectHistory = (ProjectHistory) project;

            projectHistory.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
            projectHistory.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            projectHistory.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

            projectHistory.setEventID(JdbcUtility.getID(rs, ViewColumns.EVENT_ID));
            projectHistory.setNewValue(JdbcUtility.getString(rs, ViewColumns.NEW_VALUE));
            projectHistory.setOldValue(JdbcUtility.getID(rs, ViewColumns.OLD_VALUE));

            String operatorID = JdbcUtility.getID(rs, ViewColumns.OPERATOR_ID);
            String delegatorID = JdbcUtility.getID(rs, ViewColumns.DELEGATOR_ID);
            Operator operator = new Operator(operatorID, delegatorID);
            projectHistory.setOperator(operator);

            projectHistory.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
            projectHistory.setDocVersionID(JdbcUtility.getID(rs, ViewColumns.DOCVERSION_ID));
            projectHistory.setTaskID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
            projectHistory.setEventDate(rs.getTimestamp(ViewColumns.EVENT_DATE));
            projectHistory.setExtraInfo(JdbcUtility.getString(rs, ViewColumns.EXTRA_INFO));

            project.successfulUpdate();

            retval = true;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "ProjectHistoryDB:loadDataFromView", ex);
            throw ex;
        }

        return retval;
    }

    /**
     * Loads the row with the given id from TABLENAME into base through the base class.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, java.lang.Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, java.lang.Exception {
        super.update(ctx, TABLENAME, base);
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, java.lang.Exception, NameConflictException {
        super.insert(ctx, TABLENAME, Id, base);
    }

    /**
     * Adds no extra result fields of its own.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /**
     * Any exception is logged and rethrown unchecked, so the save does not go ahead with only the
     * fields added before the failure.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        try {
            ProjectHistory projectHistory = (ProjectHistory) object;

            // setup all the fields from the Project History table
            formatter.addIdField(Columns.EVENT_ID, projectHistory.getEventID());
            formatter.addStringField(Columns.NEW_VALUE, projectHistory.getNewValue(), false);
            formatter.addStringField(Columns.OLD_VALUE, projectHistory.getOldValue(), false);
            formatter.addStringField(Columns.EXTRA_INFO, projectHistory.getExtraInfo(), false);

            // setup the operator
            Operator operator = projectHistory.getOperator();
            // Operator columns are written only when an operator is set. The delegator column is
            // added only when IdGenerator.isIDFormat accepts its value, so an absent or malformed
            // delegator leaves that column out of the statement.
            if (operator != null) {
                formatter.addIdField(Columns.OPERATOR_ID, operator.getOperatorId());

                if (IdGenerator.isIDFormat(operator.getDelegatorId())) {
                    formatter.addIdField(Columns.DELEGATOR_ID, operator.getDelegatorId());
                }
            }

            formatter.addIdField(Columns.PROJECT_ID, projectHistory.getProjectID());
            formatter.addIdField(Columns.DOCVERSION_ID, projectHistory.getDocVersionID());
            formatter.addIdField(Columns.TASK_ID, projectHistory.getTaskID());
            formatter.addTimestampField(Columns.EVENT_DATE, projectHistory.getEventDate());

            // The soft-delete flag uses the base column name "Deleted" directly, not a Columns
            // constant.
            formatter.addBooleanField("Deleted", object.isDeleted());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "setupData", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * History entries have no child records, so nothing extra is saved.
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, java.lang.Exception {
    }

    /**
     * Soft-deletes the row with this id in TABLENAME through the base class, passing null and
     * false as the remaining arguments.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws java.sql.SQLException, java.lang.Exception {
        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, java.lang.Exception {
        destroy(ctx, Id, TABLENAME);
    }

    /**
     * Adds every history column to a view query, each qualified with the table name and renamed to
     * its ViewColumns alias. For example, Project_History.Event_id comes back as PH_Event_id,
     * which loadDataFromView then reads. ID, Deleted and last_modified are given as literal names
     * because Columns has no constants for them.
     */
    public static void setupViewResultFields(SqlSelectFormatter formatter) {
        // setup all the Project History view result fields
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + "ID", ProjectHistoryDB.ViewColumns.ID);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + "Deleted", ProjectHistoryDB.ViewColumns.DELETED);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + "last_modified", ProjectHistoryDB.ViewColumns.LAST_MODIFIED);

        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.PROJECT_ID, ProjectHistoryDB.ViewColumns.PROJECT_ID);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.DOCVERSION_ID, ProjectHistoryDB.ViewColumns.DOCVERSION_ID);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.TASK_ID, ProjectHistoryDB.ViewColumns.TASK_ID);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.EVENT_ID, ProjectHistoryDB.ViewColumns.EVENT_ID);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.OPERATOR_ID, ProjectHistoryDB.ViewColumns.OPERATOR_ID);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.DELEGATOR_ID, ProjectHistoryDB.ViewColumns.DELEGATOR_ID);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.EVENT_DATE, ProjectHistoryDB.ViewColumns.EVENT_DATE);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.OLD_VALUE, ProjectHistoryDB.ViewColumns.OLD_VALUE);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.NEW_VALUE, ProjectHistoryDB.ViewColumns.NEW_VALUE);
        formatter.addResultField(ProjectHistoryDB.TABLENAME + "." + ProjectHistoryDB.Columns.EXTRA_INFO, ProjectHistoryDB.ViewColumns.EXTRA_INFO);
    }

    /**
     * Adds the operator user's fields under alias op with prefix U_, which is the prefix
     * SortOrder.byOperator relies on.
     */
    public static void setupViewOperatorResultFields(SqlSelectFormatter formatter) {
        ProjectHistoryDB.setupUserOperatorResultFields(formatter, ALIAS.OPERATOR, "U_");
    }

    public static void setupViewDelegatorResultFields(SqlSelectFormatter formatter) {
        ProjectHistoryDB.setupUserOperatorResultFields(formatter, ALIAS.DELEGATOR, "DEL_");
    }

    /**
     * Builds each result field as tableAlias.column aliased to viewAlias plus column. With op and
     * U_, op.LastName becomes U_LastName; with del and DEL_, it becomes DEL_LastName.
     */
    private static void setupUserOperatorResultFields(SqlSelectFormatter formatter, String tableAlias, String viewAlias) {
        // setup all the Operator view result fields
        formatter.addResultField(tableAlias + "." + "ID", viewAlias + "ID");
        formatter.addResultField(tableAlias + "." + "Deleted", viewAlias + "Deleted");
        formatter.addResultField(tableAlias + "." + "last_modified", viewAlias + "last_modified");
        formatter.addResultField(tableAlias + "." + "UserName", viewAlias + "UserName");
        formatter.addResultField(tableAlias + "." + "LastName", viewAlias + "LastName");
        formatter.addResultField(tableAlias + "." + "FirstName", viewAlias + "FirstName");
        formatter.addResultField(tableAlias + "." + "Email", viewAlias + "Email");
        formatter.addResultField(tableAlias + "." + "Active_Until", viewAlias + "Active_Until");
        formatter.addResultField(tableAlias + "." + "Registered_User", viewAlias + "Registered_User");
    }
}
