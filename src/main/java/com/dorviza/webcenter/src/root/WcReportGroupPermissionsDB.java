/*
 * Maps rows of WC_Reports_Group_Permissions, each pairing one report ID with one group ID, onto
 * WcReportGroupPermissions objects, building every SQL statement with the context's shared select
 * or update formatter. On reads the base class fills the common fields first, then loadData adds
 * the two IDs; on writes setupData passes the Deleted flag and both IDs to the update formatter.
 * getReportGroupPermissions skips soft-deleted rows, but findReportGroupPermissions does not, so
 * insert can tell a live duplicate from a pair that was deleted earlier and revive it. Removal is
 * either soft, through markAsDeleted, or passed to the base class destroy.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcReportGroupPermissionsDB extends BaseObjectDB<BaseObject> implements IDestroy
{

    /**
     * Passed as the table argument to every base-class call, so all reads and writes in this class
     * target this one table.
     */
    public final static String TABLENAME = "WC_Reports_Group_Permissions";

    public class Columns
    {
        public final static String REPORT_ID = "Report_ID";
        public final static String GROUP_ID = "Group_ID";
    }

    private static final Logger _logger = LogMgr.getLogger(WcReportGroupPermissionsDB.class);

    /**
     * Only the report and group IDs are read here, and only after the base class has accepted the
     * row; if the base returns false, the IDs are left unset and false goes back to the caller.
     * baseObject must be a WcReportGroupPermissions, or the cast throws a ClassCastException,
     * which is logged and rethrown.
     */
    @Override
    protected boolean loadData(ResultSet rs, BaseObject baseObject) throws SQLException
    {
        boolean retval = false;
        retval = super.loadData(rs, baseObject);
        if (retval == true)
        {
            try
            {
                ((WcReportGroupPermissions) baseObject).setReportID(JdbcUtility.getID(rs, Columns.REPORT_ID));
                ((WcReportGroupPermissions) baseObject).setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
                retval = true;

            } catch (SQLException ex)
            {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            } catch (RuntimeException ex)
            {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject object) throws SQLException
    {
        return super.load(ctx, TABLENAME, Id, object);
    }

    /**
     * Returns every non-deleted permission row for one report, in the order the database yields
     * them; no match gives an empty vector, not null.
     */
    public Vector<WcReportGroupPermissions> getReportGroupPermissions(AppContext ctx, String reportId)
            throws SQLException
    {
        Vector<WcReportGroupPermissions> ret = new Vector<WcReportGroupPermissions>();
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the context and is shared, so clearing it drops clauses
            // left over from any earlier query before new ones are added.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(reportId, Columns.REPORT_ID, (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            WcReportGroupPermissions object = null;
            while (rs.next())
            {
                object = new WcReportGroupPermissions();
                // Rows that loadData rejects are skipped, so the vector can hold fewer entries
                // than the result set had rows.
                if (loadData(rs, object))
                {
                    object.successfulUpdate();
                    ret.add(object);
                }
            }
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "getReportGroupPermissions", ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "getReportGroupPermissions", ex);
            throw ex;
        } finally
        {
            // Errors while closing are swallowed so they cannot replace the result or the
            // exception already on its way out.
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
            } catch (SQLException e)
            {
            }
        }
        return ret;
    }

    /**
     * Looks up one report/group pair with no filter on Deleted, so a soft-deleted row can also be
     * returned; only the first matching row is read, and null means no row exists for the pair.
     */
    public WcReportGroupPermissions findReportGroupPermissions(AppContext ctx, String reportId, String groupId)
            throws SQLException
    {
        WcReportGroupPermissions object = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(reportId, Columns.REPORT_ID, (short) 1);
            formatter.addIdWhereField(groupId, Columns.GROUP_ID, (short) 1);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next())
            {
                object = new WcReportGroupPermissions();
                if (loadData(rs, object))
                {
                    object.successfulUpdate();
                }
            }
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "findReportGroupPermissions", ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "findReportGroupPermissions", ex);
            throw ex;
        } finally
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
            } catch (SQLException e)
            {
            }
        }
        return object;
    }

    @Override
    public void update(AppContext ctx, BaseObject object) throws SQLException, Exception
    {
        super.update(ctx, TABLENAME, object);
    }

    /**
     * Inserts a report/group pair only when none exists. A live existing row throws. A deleted one
     * is revived instead of duplicated: if report R and group G were deleted earlier, the old
     * row's ID is reused, its Deleted mark is cleared, and the stored row is reloaded into the
     * caller's object.
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception
    {
        WcReportGroupPermissions baseObj = (WcReportGroupPermissions) object;
        WcReportGroupPermissions obj = findReportGroupPermissions(ctx, baseObj.getReportID(), baseObj.getGroupID());
        if (obj != null)
        {
            if (!obj.isDeleted())
            {
                throw new Exception("Grup ID " + baseObj.getGroupID() + " has already permissions for report ID " + baseObj.getReportID());
            } else
            {
                // The incoming Id is replaced by the ID of the existing row, so the caller's
                // object ends up with the stored row's ID.
                Id = obj.getObjectID();
                unmarkAsDeleted(ctx, Id, TABLENAME);
                // The object is cleared before reload, so no values from the caller remain next to
                // those read back from the table.
                baseObj.clear();
                this.load(ctx, Id, baseObj);
            }
        } else
        {
            // No row matched the pair in any state, so a normal insert is done under the given Id.
            super.insert(ctx, TABLENAME, Id, object);
        }
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {         
    }

    /**
     * Deleted is written with every save, along with both IDs; any exception here is logged and
     * rethrown unchecked, because this override declares no checked exceptions.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject baseObject)
    {
        try
        {
            WcReportGroupPermissions groupPerm = (WcReportGroupPermissions) baseObject;
            formatter.addBooleanField("Deleted", baseObject.isDeleted());
            formatter.addIdField(Columns.REPORT_ID, groupPerm.getReportID());
            formatter.addIdField(Columns.GROUP_ID, groupPerm.getGroupID());
        } catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "setupData", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
    {
        // nothing here in this DB          
    }

    /**
     * Soft delete: the row stays in the table with its Deleted mark set, so
     * getReportGroupPermissions no longer returns it, but insert can still find and revive it.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException
    {
        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    /**
     * SQL failures are logged here and passed to the caller.
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException
    {
        try
        {
            destroy(ctx, Id, TABLENAME);
        } catch (SQLException x)
        {
            _logger.log(java.util.logging.Level.SEVERE, "destroy", x);
            throw x;
        }
    }    
}
