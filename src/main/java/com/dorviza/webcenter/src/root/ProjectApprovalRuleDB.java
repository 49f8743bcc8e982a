/*
 * Maps approval-rule objects to and from the project_approval_rules table, adding the rule's own
 * columns on top of the generic BaseObjectDB operations. Reads go through load or loadByProjectId,
 * which run a select and hand the first row to loadData. loadData reads the base-class fields
 * first and reads the project ID and the five notification flags only if that step succeeds.
 * Writes go through insert and update, which check the object type and pass the fixed table name
 * on. setupData fills an update formatter with the project ID, the flags and the deleted marker.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Database class for project approval rules.
 */
public class ProjectApprovalRuleDB extends BaseObjectDB<BaseObject> implements IDestroy {

    private static final String LAST_VERSION_INDEX = "Last_Project_Approval_Rule_Index";
    /**
     * Passed as the table argument to every base-class operation in this class, so each of them
     * works on the same table.
     */
    public static final String TABLENAME = "project_approval_rules";

    /**
     * Physical column names read by loadData, written by setupData and used in the project filter
     * of loadByProjectId.
     */
    public class Columns {
        public static final String PROJECT_ID                   = "Project_ID";
        public static final String NOTIFY_APPCYCLESTARTED       = "Notify_AppCycleStarted";
        public static final String NOTIFY_APPCYCLEFINISHED      = "Notify_AppCycleFinished";
        public static final String NOTIFY_USERREJECTION         = "Notify_UserRejection";
        public static final String NOTIFY_USERSTATECHANGE       = "Notify_UserStateChange";
        public static final String NOTIFY_USERAPPROVAL          = "Notify_UserApproval";
    }

    /**
     * Prefixed column names with a PAR_ prefix.
     */
    public class ViewColumns {
        public static final String ID                           = "PAR_Id";
        public static final String DELETED                      = "PAR_Deleted";
        public static final String LAST_MODIFIED                = "PAR_Last_Modified";
        public static final String PROJECT_ID                   = "PAR_Document_ID";
        public static final String NOTIFY_APPCYCLESTARTED       = "PAR_Notify_AppCycleStarted";
        public static final String NOTIFY_APPCYCLEFINISHED      = "PAR_Notify_AppCycleFinished";
        public static final String NOTIFY_USERREJECTION         = "PAR_Notify_UserRejection";
        public static final String NOTIFY_USERSTATECHANGE       = "PAR_Notify_UserStateChange";
        public static final String NOTIFY_USERAPPROVAL          = "PAR_Notify_UserApproval";
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject docApprovalRule) throws SQLException, IllegalArgumentException 
    {
        boolean retval = false;
        // The type is checked before the base class loads anything, so an object of the wrong type
        // is never partly filled.
        if (!(docApprovalRule instanceof ApprovalRule)) {
            throw new IllegalArgumentException("Invalid docApprovalRule object");
        }

        // When the base load reports false, no rule column is read and false is returned as it is.
        retval = super.loadData(rs, docApprovalRule);
        if (retval)
        {
            // Each notification column is read as a short and handed straight to its setter.
            try {
                ((ApprovalRule)docApprovalRule).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
                ((ApprovalRule)docApprovalRule).setNotify_AppCycleStarted(rs.getShort(Columns.NOTIFY_APPCYCLESTARTED)); 
                ((ApprovalRule)docApprovalRule).setNotify_AppCycleFinished(rs.getShort(Columns.NOTIFY_APPCYCLEFINISHED));
                ((ApprovalRule)docApprovalRule).setNotify_UserRejection(rs.getShort(Columns.NOTIFY_USERREJECTION));
                ((ApprovalRule)docApprovalRule).setNotify_UserStateChange(rs.getShort(Columns.NOTIFY_USERSTATECHANGE));
                ((ApprovalRule)docApprovalRule).setNotify_UserApproval(rs.getShort(Columns.NOTIFY_USERAPPROVAL));

                retval = true;
            }
            catch (SQLException ex){
                // The error is logged and then rethrown unchanged; setters that ran before the
                // failing read have already changed the object, so it may be left partly filled.
                LogMgr.getLogger().logp(Level.SEVERE, "DocApprovalRuleDB", "loadData", ex.getMessage());
                throw ex;
            }
            catch (RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "DocApprovalRuleDB", "loadData", ex.getMessage());
                throw ex;
            }
      
        }
        return retval;
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception 
    {	
        if (!(base instanceof ApprovalRule)) {
            throw new IllegalArgumentException("Invalid Base parameter");
        }
        // Delegates with the fixed table name; only ApprovalRule instances reach the base insert.
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception 
    {
        if (!(base instanceof ApprovalRule)) {
            throw new IllegalArgumentException("Invalid Base parameter");
        }

        // Delegates with the fixed table name after the same type check as insert.
        super.update(ctx, TABLENAME, base);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter){   }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object){
        // Rejects other types before any field is added, so the formatter is never left half
        // filled by a wrong object.
        if (!(object instanceof ApprovalRule)) {
            throw new IllegalArgumentException("Invalid Base parameter");
        }

        try {

            formatter.addIdField(Columns.PROJECT_ID, ((ApprovalRule)object).getProjectID());
            formatter.addShortField(Columns.NOTIFY_APPCYCLESTARTED, ((ApprovalRule)object).isNotify_AppCycleStarted());
            formatter.addShortField(Columns.NOTIFY_APPCYCLEFINISHED, ((ApprovalRule)object).isNotify_AppCycleFinished());
            formatter.addShortField(Columns.NOTIFY_USERREJECTION, ((ApprovalRule)object).isNotify_UserRejection());
            formatter.addShortField(Columns.NOTIFY_USERSTATECHANGE, ((ApprovalRule)object).isNotify_UserStateChange());
            formatter.addShortField(Columns.NOTIFY_USERAPPROVAL, ((ApprovalRule)object).isNotify_UserApproval());
            // The deleted marker uses a literal column name that is not in Columns.
            formatter.addBooleanField("Deleted", object.isDeleted());
        }
        catch (Exception ex){
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectApprovalRuleDB", "setupData", ex.getMessage());
            // The method declares no checked exceptions, so any failure is wrapped in a
            // RuntimeException after it is logged.
            throw new RuntimeException(ex);
        }


    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {	
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {

        try{
            try{
                if (isForceCascadeDelete(ctx)){
                }
                // An SQLException from the delete is logged and passed on to the caller.
                destroy(ctx, Id, TABLENAME);
            }
            catch (SQLException x){
                LogMgr.getLogger().logp(Level.SEVERE, "ProjectApprovalRuleDB", "destroy", x.getMessage());
                throw x;
            }
        }
        finally {}

    }   

    /**
     * Loads data based on Id; the table name is not passed as a parameter.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }


    /**
     * Loads the approval rule of the given project into base.
     */
    public boolean loadByProjectId(AppContext ctx, String projectId, BaseObject base) throws SQLException, Exception{
        // Clearing first means that on a miss the caller gets an empty object, not values left
        // over from an earlier load.
        base.clear();
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try 
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the shared context, so earlier settings must be cleared
            // before it is reused for this query.
            formatter.clear();
            formatter.setView(TABLENAME);
            setupResultFields(formatter);
            formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first matching row is used; with no row, retval stays false and base stays
            // cleared.
            if (rs.next()){
                retval = loadData(rs, base);
                if (retval){
                    // The flags are set only after a successful load, so a freshly read rule is
                    // not treated as holding unsaved changes.
                    base.setLoaded(true);
                    base.setModified(false);
                }
            }
        }
        catch (SQLException ex){
            // The log entry carries the SQL text, so the failing query can be seen before the
            // exception is rethrown.
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectApprovalRuleDB", "loadByDocId", statementString, ex);
            throw ex;
        }
        catch (Exception ex){
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectApprovalRuleDB", "loadByDocId", statementString, ex);
            throw ex;
        }

        finally {
            // Closes the result set before its statement; a close failure is swallowed so it
            // cannot hide the result or the exception already thrown.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException ex2) {
            }

        }
        return retval;
    }


    public void markAsDeleted(AppContext ctx, String Id)throws SQLException, Exception {
        markAsDeleted(ctx, Id, TABLENAME);
    }

    public void unmarkAsDeleted(AppContext ctx, String Id)throws SQLException, Exception {
        unmarkAsDeleted(ctx, Id, TABLENAME);
    }

}
