/*
 * Stores workflow wait triggers, each a row in wf_waittriggers that ties a trigger ID and a
 * workflow ID to the time the wait should end. Writes go through BaseObjectDB's insert and update,
 * with setupData supplying the columns, and rows are read back through loadData. The query and
 * delete helpers each clear the context's formatter, build SQL from it and run it on the context's
 * connection. They close their statement and result set in a finally block.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * includes:
 *  - mapping to a waittrigger object
 *  - wait object specific CRUD choices
 */
public class WFEngineWaitDB extends BaseObjectDB<BaseObject> {

    private final Logger _logger = LogMgr.getLogger(WFEngineWaitDB.class);

    public static final String TABLENAME = "wf_waittriggers";

    /**
     * Column names of wf_waittriggers; setupData writes them and loadData reads them, so both must
     * change together.
     */
    public class Columns {

        public static final String Trigger_ID = "Trigger_ID";
        public static final String Workflow_ID = "Workflow_ID";

        // the date (& time) at which the trigger is expected to fire
        public static final String WaitUntilTime = "Wait_Until";

    }

    /**
     * Any object ID already on the wait is replaced by the next wait-trigger index that the
     * context's ID generator issues for the current site. The wait is also forced to not-deleted
     * and modified before the row is inserted under that new ID.
     */
    public void save(AppContext ctx, WFEngineWait wait) throws SQLException, Exception {

        wait.setObjectID(ctx.getIdGenerator().getNextWaitTriggerIndex(ctx.getSiteID()));
        wait.setDeleted(false);
        wait.setModified(true);

        // Uses the ID just assigned, so the stored row and the in-memory object share one key.
        super.insert(ctx, TABLENAME, wait.getObjectID(), wait);

    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /**
     * Each field is read through a cast to WFEngineWait, so any other BaseObject fails here with a
     * ClassCastException.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {

        formatter.addTimestampField(Columns.WaitUntilTime, ((WFEngineWait) object).getWaitUntil());

        formatter.addStringField(Columns.Trigger_ID, ((WFEngineWait) object).getTriggerID(), false);
        formatter.addStringField(Columns.Workflow_ID, ((WFEngineWait) object).getWorkflowID(), false);

    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {

    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException {

        boolean retval = false;

        // The base class loads the common fields first, and the wait-specific fields are read only
        // when that succeeds; otherwise false is returned and the object is left to whatever the
        // base call set.
        retval = super.loadData(rs, base);
        if (retval) {
            try {

                ((WFEngineWait) base).setTriggerID(JdbcUtility.getID(rs, Columns.Trigger_ID));
                ((WFEngineWait) base).setWorkflowID(JdbcUtility.getID(rs, Columns.Workflow_ID));
                ((WFEngineWait) base).setWaitUntil(rs.getTimestamp(Columns.WaitUntilTime));
                // Runs after every field setter, so whatever successfulUpdate records about the
                // object reflects the values just loaded.
                base.successfulUpdate();
                retval = true;
            } catch (SQLException ex) {
                _logger.logp(Level.SEVERE, "WFEngineWaitDB", "loadData", ex.getMessage());
                throw ex;
            } catch (RuntimeException ex) {
                // Covers a ClassCastException when base is not a WFEngineWait; it is logged and
                // rethrown unchanged.
                _logger.logp(Level.SEVERE, "WFEngineWaitDB", "loadData", ex.getMessage());
                throw ex;
            }
        }

        return retval;
    }

    /**
     * finds the workflows that have at least one wait object which is not
     * marked as deleted
     *
     * @param ctx - application context
     * @return - a collection of workflow IDs that have a wait object set
     * @throws SQLException
     */
    public Collection<String> loadWorkflowsWithWaits(AppContext ctx) throws SQLException {

        // Stays empty when no live wait rows exist, so callers get an empty collection, never
        // null.
        Collection<String> result = new ArrayList<String>();

        Statement s = null;
        ResultSet rs = null;
        String statementString = "";

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // DISTINCT yields each workflow once, even when it has several live waits; three rows
            // for workflow A and one for B give the collection [A, B].
            formatter.setDistinct(true);
            formatter.addResultField(Columns.Workflow_ID);
            formatter.setView(TABLENAME);
            // Rows flagged Deleted are left out, so only waits still pending count.
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                String wfid = JdbcUtility.getString(rs, Columns.Workflow_ID);
                result.add(wfid);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "SQLException in loadWorkflowsWithWaits", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "RuntimeException in loadWorkflowsWithWaits", ex);
            throw ex;
        }
        finally {
            // Errors from closing are swallowed so they cannot replace the method's result or the
            // exception already being thrown.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
            }
        }

        return result;

    }

    public WFEngineWait findByTriggerID(AppContext ctx, String triggerID) throws SQLException {
        // Created up front and returned even when no row matches, so a missing trigger yields an
        // unloaded WFEngineWait rather than null.
        WFEngineWait object = new WFEngineWait();
        Statement s = null;
        ResultSet rs = null;
        String statementString = "";
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // clear() comes first because the formatter is taken from the context and may still
            // hold fields from an earlier query.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(triggerID, Columns.Trigger_ID);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first matching row is loaded; any further rows with the same trigger ID are
            // ignored.
            if (rs.next()) {
                loadData(rs, object);
            }
        } catch (SQLException ex) {
            // The built SQL text is logged with the exception, so the failing statement can be
            // seen.
            _logger.logp(Level.SEVERE, "WFEngineWaitDB", "findWaitObjectByTriggerID", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "WFEngineWaitDB", "findWaitObjectByTriggerID", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
            }
        }
        return object;
    }

    /**
     * deletes all wait objects of a workflow.
     *
     * @param ctx - application context
     * @param workflowID the workflow to delete all wait objects for
     */
    public void deleteByWorkflowID(AppContext ctx, String workflowID) throws SQLException {

        // Removes the rows physically rather than setting Deleted, so waits already flagged as
        // deleted are removed as well; if no row matches the workflow, the update changes nothing
        // and no error is raised.
        Statement s = null;
        String statementString = "";

        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(workflowID, Columns.Workflow_ID);
            statementString = formatter.getDeleteStatement();

            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "WFEngineWaitDB", "deleteByWorkflowID", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "WFEngineWaitDB", "deleteByWorkflowID", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * deletes the wait object with the given trigger ID
     *
     * @param ctx - the application context
     * @param triggerID the triggerID of the wait object to delete
     */
    public void deleteByTriggerID(AppContext ctx, String triggerID) throws SQLException, Exception {

        Statement s = null;
        String statementString = "";

        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            // The delete is filtered only by trigger ID, so every row sharing that ID is removed.
            formatter.addStringWhereField(triggerID, Columns.Trigger_ID);
            statementString = formatter.getDeleteStatement();

            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "WFEngineWaitDB", "deleteByTriggerID", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "WFEngineWaitDB", "deleteByTriggerID", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
            }
        }
    }
    
    
    
}
