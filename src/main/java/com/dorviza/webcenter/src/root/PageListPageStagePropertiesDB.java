/*
 * Maps page stage property objects to the PAGELIST_STAGE_PROPERTIES table. loadData lets the base
 * class load the common fields, then copies approval status, stage id, page id, current-stage flag
 * and approval cycle from the row. setupData lists the same columns for saving, plus the Deleted
 * flag. load, update and insert only add the table name to the generic BaseObjectDB calls, and
 * this class adds no result fields or sub-items of its own.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class PageListPageStagePropertiesDB extends BaseObjectDB<BaseObject> {

  /**
   * Table column names shared by loadData and setupData, so reads and writes use the same names.
   */
  public class Columns {
    public static final String DOCVERSIONAPPINFO_STAGE_ID = "DVAI_STAGE_ID";
    public static final String PAGE_PROPS_ID = "PAGE_ID";
    public static final String APPROVELSTATUS = "APPROVAL_STATUS";
    public static final String CURRENT_STAGE = "CURRENT_STAGE";
    public static final String APP_CYCLE = "APP_CYCLE";
  }
  public class ViewColumns {
    public static final String PL_DVAI_STAGE_ID = "PL_DVAI_STAGE_ID";
    public static final String PL_PAGE_ID = "PAGE_ID";
    public static final String PL_APPROVELSTATUS = "PL_APPROVAL_STATUS";
  }

    public static final String TABLENAME = "PAGELIST_STAGE_PROPERTIES";
    /**
     * Load data from the result set and put the data into a PageListPageStageProperties
     */
    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval = false;
        // The stage fields are read only when the base class load succeeded; if it returns false,
        // that false is returned unchanged.
        retval = super.loadData(rs, object);

        if(retval)
        {
            try
            {
                ((PageListPageStageProperties)object).setAppStatusID(JdbcUtility.getString(rs, Columns.APPROVELSTATUS));
                ((PageListPageStageProperties)object).setDocVersionAppInfoID(JdbcUtility.getString(rs, Columns.DOCVERSIONAPPINFO_STAGE_ID));
                ((PageListPageStageProperties)object).setPageID(JdbcUtility.getString(rs, Columns.PAGE_PROPS_ID));
                ((PageListPageStageProperties)object).setIsCurrent(JdbcUtility.getBoolean(rs, Columns.CURRENT_STAGE));
                ((PageListPageStageProperties)object).setAppCycle(JdbcUtility.getShort(rs, Columns.APP_CYCLE));
                ((PageListPageProperties)object).setLoaded(true);
                retval = true;
            }
            catch(SQLException ex)
            {
                // Read errors are logged through the shared logger and rethrown to the caller.
                LogMgr.getLogger().logp(Level.SEVERE, "PageListPagePropertiesDB", "loadData", ex.getMessage());
                throw ex;
            }
            catch(RuntimeException ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "PageListPagePropertiesDB", "loadData", ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Overload the generic load method so the table will automatically be set
     */
    public boolean load(AppContext ctx, String Id, BaseObject object)
            throws SQLException, Exception
    {
        return super.load(ctx, TABLENAME, Id, object);
    }

    /**
     * Overload the generic update method so the table will automatically be set
     */
    @Override
    public void update(AppContext ctx, BaseObject object)
            throws SQLException, Exception
    {
        super.update(ctx, TABLENAME, object);
    }

    /**
     * Overload the generic insert method so the table will automatically be set
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject object) throws
            SQLException, Exception, NameConflictException
    {
        super.insert(ctx, TABLENAME, Id, object);
    }

    /**
     * Setup the resultFields
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

    /**
     * Setup the data for saving
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
    {
        // The page and stage references are written as id fields, the status as a string, the
        // cycle as an int and the current-stage flag as a boolean.
        formatter.addStringField(Columns.APPROVELSTATUS, ((PageListPageStageProperties)object).getAppStatusID(), false);
        formatter.addIdField(Columns.PAGE_PROPS_ID, ((PageListPageStageProperties)object).getPageID());
        formatter.addIdField(Columns.DOCVERSIONAPPINFO_STAGE_ID, ((PageListPageStageProperties)object).getDocVersionApprovalInfoID());
        formatter.addIntField(Columns.APP_CYCLE, ((PageListPageStageProperties)object).getApprovalCycle());
        formatter.addBooleanField(Columns.CURRENT_STAGE, ((PageListPageStageProperties)object).isCurrent());
        formatter.addBooleanField("Deleted", object.isDeleted());
    }

    /**
     * No subitems to save
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object)
            throws SQLException, Exception
    {
    }
}
