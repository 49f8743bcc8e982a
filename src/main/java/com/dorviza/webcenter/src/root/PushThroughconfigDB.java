/*
 * Maps push-through folder configuration rows in the Push_Through_Folders table to
 * PushThroughconfig objects and back. On the read side, loadList and findByName build a select
 * with the context's shared formatter, run it and hand each row to loadData, which fills the
 * object only after the base class has read its own columns. On the write side, setupData supplies
 * column values to the base insert and update, and both writes then flush ConnectionWorkflowCache.
 * countWorkflowTunnels reuses loadList to count tunnel entries among workflow-connected folders.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.cache.ConnectionWorkflowCache;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushThroughconfigDB extends BaseObjectDB<BaseObject> implements IDestroy {
    /**
     * Used both as the table name for writes and as the view name in the selects below.
     */
    public static final String TABLENAME = "Push_Through_Folders";
    private static final Logger _logger = LogMgr.getLogger(PushThroughconfigDB.class);

    /**
     * Column names shared by loadData, setupData and the where clauses, so a rename must be made
     * in all of them at once.
     */
    public class Columns {
        public static final String NAME = "Name";
        public static final String DESTINATION_UNC = "DestinationUNC";
        public static final String RENAMETODOCNAME = "RenameTo";
        public static final String FOLDERTYPE = "Type";
        public static final String ACTIVE = "Active";
        public static final String STATUS = "Status";
        public static final String WORKFLOW_CONNECTION= "Workflow_Connection";
        public static final String SYNCHRONIZATION_TYPE = "Synchronization_Type";
        public static final String DOC_ARCHIVE_LOCATIONUNC = "Doc_Archive_LocationUNC";
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
        boolean retval = false;
        retval = super.loadData(rs, object);
        // Own columns are read only when the base class accepted the row; otherwise false is
        // passed straight back.
        if (retval) {
            try {
                ((PushThroughconfig)object).setName(JdbcUtility.getString(rs, Columns.NAME));
                ((PushThroughconfig)object).setDestinationUNC(JdbcUtility.getString(rs, Columns.DESTINATION_UNC));
                ((PushThroughconfig)object).setRenameTo(JdbcUtility.getString(rs, Columns.RENAMETODOCNAME));
                ((PushThroughconfig)object).setType((short) JdbcUtility.getInt(rs, Columns.FOLDERTYPE));
                ((PushThroughconfig)object).setActive((short)JdbcUtility.getInt(rs, Columns.ACTIVE));
                ((PushThroughconfig)object).setStatus((short)JdbcUtility.getInt(rs, Columns.STATUS));
                ((PushThroughconfig)object).setWorkflowConnection(JdbcUtility.getBoolean(rs, Columns.WORKFLOW_CONNECTION));
                ((PushThroughconfig)object).setSyncType((short)JdbcUtility.getInt(rs, Columns.SYNCHRONIZATION_TYPE));
                ((PushThroughconfig)object).setDocArchiveUNC(JdbcUtility.getString(rs, Columns.DOC_ARCHIVE_LOCATIONUNC));
                ((PushThroughconfig)object).setLoaded(true);
                retval = true;
            } catch (SQLException ex) {
                // Logged and rethrown, so callers still see the failure.
                _logger.log(Level.SEVERE, "loadData failed", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData failed", ex);
                throw ex;
            }
        }
        return retval;
    }

    public void markAsDeleted(AppContext ctx, String Id)
            throws SQLException, Exception {
        // Rows are keyed by the Name column, so Id must be the folder name.
        markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
    }

    public boolean load(AppContext ctx, String Id, BaseObject base)
            throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    public boolean loadList(AppContext ctx, Vector<PushThroughconfig> pushThroughFolderList, boolean loadWorkflow) throws SQLException {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the context and may hold an earlier query, so it is cleared
            // before use.
            formatter.clear();
            formatter.setView(TABLENAME);
            PushThroughconfigDB pushThroughFolderDB = new PushThroughconfigDB();
            pushThroughFolderDB.setupResultFields(formatter);
            // Soft-deleted rows, those written with Deleted set by setupData, are left out.
            formatter.addBooleanWhereField(false, "Deleted");
            // Chooses between workflow-connected folders (true gives 1) and the rest (false gives
            // 0); the two sets are never returned together.
            int workflowValue = loadWorkflow ? 1 : 0;
            formatter.addIntWhereField(workflowValue, Columns.WORKFLOW_CONNECTION, (short) 1, (short) -1);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            PushThroughconfig folder = null;
            // The caller's list is emptied only after the query has run, so a failing query leaves
            // its old contents in place.
            pushThroughFolderList.removeAllElements();
            while (rs.next()) {
                folder = new PushThroughconfig();
                // Rows that loadData rejects are skipped, not reported.
                if (true == pushThroughFolderDB.loadData(rs, folder)) {
                    pushThroughFolderList.addElement(folder);
                }
            }
            // Reached only when every row was read; any failure is rethrown instead of returning
            // false.
            retval = true;

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } catch(Exception ex) {
            _logger.log(Level.SEVERE, statementString, ex);
            throw ex;
        } finally {
            // Close errors are ignored so they cannot replace the result or the exception already
            // thrown.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException ex) {
                // Do Nothing
            }
        }
        return retval;
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        // The cache is flushed only after the base write returns; if the write throws, the cache
        // is left as it was.
        super.update(ctx, TABLENAME, base);
        //flush cache - load objects anew from DB next time
        ConnectionWorkflowCache.flushCache();
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base)
            throws SQLException, Exception, NameConflictException {
        // Same as update: write first, then flush, so the next cache load reads the new row.
        super.insert(ctx, TABLENAME, Id, base);
        //flush cache - load objects anew from DB next time
        ConnectionWorkflowCache.flushCache();
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        // Stores the deleted flag that loadList and findByName filter on.
        formatter.addBooleanField("Deleted", object.isDeleted());
        formatter.addStringField(Columns.NAME, ((PushThroughconfig)object).getName(), false);
        formatter.addStringField(Columns.DESTINATION_UNC, ((PushThroughconfig)object).getDestinationUNC(), false);
        formatter.addStringField(Columns.RENAMETODOCNAME, ((PushThroughconfig)object).getRenameTo(), false);
        formatter.addShortField(Columns.FOLDERTYPE, ((PushThroughconfig)object).getType());
        formatter.addShortField(Columns.ACTIVE, ((PushThroughconfig)object).getActive());
        formatter.addShortField(Columns.STATUS, ((PushThroughconfig)object).getStatus());
        formatter.addBooleanField(Columns.WORKFLOW_CONNECTION, ((PushThroughconfig)object).isWorkflowConnection());
        formatter.addShortField(Columns.SYNCHRONIZATION_TYPE, ((PushThroughconfig)object).getSyncType());
        formatter.addStringField(Columns.DOC_ARCHIVE_LOCATIONUNC, ((PushThroughconfig)object).getDocArchiveUNC(), false);
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object)
            throws SQLException, Exception {
    }

    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        // Passes the table name and a fresh mapper to the shared cleanup routine, along with age
        // and the running flag.
        BaseMgr.cleanup(ctx, age, running, TABLENAME, new PushThroughconfigDB());
    }

    /**
     * destroy an push through folder object with given Id (name)
     *
     * @param ctx
     * @param Id
     * @throws SQLException
     * @throws Exception
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        try {
            // SQL failures are logged and rethrown; other exceptions pass through without being
            // logged.
            destroy(ctx, Id, TABLENAME);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "Destruction failed", ex);
            throw ex;
        }
    }

    public static int countWorkflowTunnels(AppContext ctx) {

        // Counts only folders loaded with the workflow flag; for example, three such folders of
        // which two are tunnels gives 2.
        int numWorkflowConnectionsOverTunnel = 0;
        try {
            PushThroughconfigDB pushThroughFolderDB = new PushThroughconfigDB();
            Vector<PushThroughconfig> list = new Vector<>();
            pushThroughFolderDB.loadList(ctx, list, true);
            for (PushThroughconfig workflowCon : list) {
                if(workflowCon.isTunnel()){
                    numWorkflowConnectionsOverTunnel++;
                }
            }
        } catch (Exception e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
            // Any failure yields -1 instead of an exception, so callers must tell -1 apart from a
            // real count of zero.
            numWorkflowConnectionsOverTunnel = -1;
        }
        return numWorkflowConnectionsOverTunnel;
    }

    public PushThroughconfig findByName(AppContext ctx, String name) throws SQLException {
        String statementString = "";
        ResultSet rs = null;
        Statement s = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            // Matches on the Name column among rows not marked deleted.
            formatter.addStringWhereField(name, Columns.NAME, (short) 1, (short) 4);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first matching row is used; any further matches are ignored.
            if (rs.next()) {
                PushThroughconfig pushThroughconfig = new PushThroughconfig();
                // The return value of loadData is not checked here, so an object is returned even
                // if the base class rejected the row.
                loadData(rs, pushThroughconfig);
                pushThroughconfig.successfulUpdate();
                return pushThroughconfig;
            }
            // Null means no active row has that name.
            return null;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException ex) {
            }
        }
    }
}
