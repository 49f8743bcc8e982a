package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Custom database functions for table "PREDEFINED_RSET_MAP".
 *
 */
public class PredefinedRSetMapDB
        extends BaseObjectDB<BaseObject>
        implements IDestroy
{
    // Table name
    public static final String TABLENAME = "PREDEFINED_RSET_MAP";

    // Columns
    public class Columns
    {
        public static final String PREDEFINED_ID = "Predefined_Id";
        public static final String LOCATION_ID = "Location_Id";
        public static final String RSET_ID = "RSet_Id";
    }

    /**
     * Insert the PredefinedRSetMap into the database.
     * @param ctx application context
     * @param Id                The ID to use
     * @param base      The PredefinedRSetMap
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject base)
        throws SQLException, Exception
    {
        super.insert(ctx, TABLENAME, Id, base);
    }

    /**
     * Update only the database relevant data. Other data of the object (activate status etc.) are ignored.
     * @param ctx application context to use for DB-Connection
     * @param base   The Object to update
     */
    @Override
    public void update(AppContext ctx, BaseObject base)
        throws SQLException, Exception
    {
        super.update(ctx, TABLENAME, base);
    }

    /**
     * This method has to be overridden in the subclasses for setting object specific values.
     * @param formatter SQL formatter for the select.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

    /**
         * This method has to be overridden in the subclasses for setting object specific values.
         *
         * @param formatter special query for special tasks
         * @param object        the object where to get the data from for the objects with  database relevant data
         */
        @Override
        protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
        {
            try
            {
                formatter.addStringField(Columns.PREDEFINED_ID, ((PredefinedRSetMap)object).getPredefinedId(), false);
                formatter.addStringField(Columns.LOCATION_ID, ((PredefinedRSetMap)object).getLocationId(), false);
                formatter.addStringField(Columns.RSET_ID, ((PredefinedRSetMap)object).getRSetId(), false);
                formatter.addBooleanField("Deleted", object.isDeleted());
            }
            catch (Exception ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "PredefinedRSetMapDB", "setupData", ex.getMessage());
                throw new RuntimeException(ex);
            }
        }

    /**
     * Save sub items (references). No references for PredefinedRSetMap.
     * @param ctx application context to use for DB-Connection
     * @param object      The PredefinedRSetMap
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object)
        throws SQLException, Exception
    {
    }

    /**
     * Destroy the PredefinedRSetMap for the given ID.
     * @param ctx application context
     * @param Id The Id of the PredefinedRSetMap to destroy
     */
    @Override
    public void destroy(AppContext ctx, String Id)
        throws SQLException, Exception
    {
        destroy(ctx, Id, TABLENAME);
    }

    /**
     * Complete the PredefinedRSetMap from data of the database.
     * @param rs result set to complete from
     * @param object      the object to complete
     * @return true if successfully loaded, otherwise false
     */
    @Override
    protected boolean loadData(ResultSet rs, BaseObject object)
        throws SQLException
    {
        // load parents data first
        boolean retval = super.loadData(rs, object);
        // When the parent columns fail to load, the three mapping columns are not read.
        if (!retval)
            return retval;

        // try to load newly loaded data
        try
        {
            ((PredefinedRSetMap)object).setPredefinedId(JdbcUtility.getString(rs, PredefinedRSetMapDB.Columns.PREDEFINED_ID));
            ((PredefinedRSetMap)object).setLocationId(JdbcUtility.getString(rs, PredefinedRSetMapDB.Columns.LOCATION_ID));
            ((PredefinedRSetMap)object).setRSetId(JdbcUtility.getString(rs, PredefinedRSetMapDB.Columns.RSET_ID));
            // Reached only when all three mapping columns were read without an exception.
            retval = true;
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "PredefinedRSetMapDB", "loadData", ex.getMessage());
            throw ex;
        }
        return retval;
    }

    /**
     * Mark all PredefinedRSetMaps having the given LOCATION_ID as deleted.
     * @param ctx application
     * @param locationId        The LOCATION_ID of the PredefinedRSetMaps to mark as deleted
     */
    public void markAsDeletedByLocationId(AppContext ctx, String locationId)
        throws SQLException, Exception
    {
        try
        {
            // Hashtable does not accept null values, so a null locationId throws
            // NullPointerException here; the second catch logs it and rethrows it.
            Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
            foreignKeyTable.put(Columns.LOCATION_ID, locationId);
            // The only condition is Location_Id, so every mapping row of that location is marked,
            // whatever its predefined or restricted set.
            markAsDeletedByForeignKey(ctx, foreignKeyTable, TABLENAME, null, false);
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "loadData", ex.getMessage());
            throw ex;
        }
        catch (Exception ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "UserfieldAttributeMapDB", "loadData", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Get the restricted Set ID for the given predefined and location.
     * @param ctx application context to use for DB-Connection
     * @param predefinedId The predefined to use
     * @param locationId The location to use
     * @return The RestrictedSetId or an empty string, if no restricted set exist
     */
    public String findRSetId(AppContext ctx, String predefinedId, String locationId)
        throws SQLException, Exception
    {
        PredefinedRSetMap object = new PredefinedRSetMap();
        String restrictedSetId = "";
        // This goes through the lookup below, which skips rows marked deleted, so a deleted
        // mapping yields an empty string.
        if (load(ctx, predefinedId, locationId, object))
        {
            restrictedSetId = object.getRSetId();
        }
        return restrictedSetId;
    }

    /**
     * Load the complete PredefinedRSetMap by the given PredefinedId and locationId.
     * @param ctx application context to use for DB-Connection
     * @param predefinedId    The Predefined-ID to use for searching the PredefinedRSetMap in the database
     * @param locationId    The locationId to use for searching the PredefinedRSetMap in the database
     * @param object      The PredefinedRSetMap to be completed by data of the database
     * @return true if successfully completed, otherwise false
     */
    public boolean load(AppContext ctx, String predefinedId, String locationId, PredefinedRSetMap object) throws SQLException, Exception
    {
        String statementString     = "";
        Statement s         = null;
        ResultSet rs        = null;

        boolean retval = false;
        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(PredefinedRSetMapDB.TABLENAME);
            // The predefined ID is always added as a condition, even when it is null or empty.
            formatter.addStringWhereField(predefinedId, Columns.PREDEFINED_ID, (short)1, (short)4);
            // Null and empty locationId are treated alike: both pass null as the Location_Id value
            // instead of leaving the column unconstrained.
            if (locationId != null && locationId.length() > 0)
            {
                formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short)1, (short)-1);
            }
            else
            {
                formatter.addStringWhereField(null, Columns.LOCATION_ID, (short)1, (short)-1);
            }
            // Rows marked deleted are never returned.
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first matching row is used; any further rows for the same pair are ignored.
            if (rs.next())
            {
                retval = loadData(rs, object);
                if (retval)
                {
                    // The loaded and unmodified flags are set only after a successful fill, so a
                    // failed load does not look like a clean database copy.
                    object.setLoaded(true);
                    object.setModified(false);
                }
            }
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "PredefinedRSetMapDB", "load", statementString, ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "PredefinedRSetMapDB", "load", statementString, ex);
            throw ex;
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            }
            catch (SQLException ex2)
            {
            }
        }
        return retval;
    }

    /**
         * Get the list of the predefined RSet mapping table.
         * @param ctx application context to use for DB-Connection
         * @param locationId The location to use
         * @param list Vector containing the list
         * @return true if successful, otherwise false
         */
    public boolean loadList(AppContext ctx, String locationId, Vector list) throws SQLException, Exception
    {
        String statementString     = "";
        Statement s         = null;
        ResultSet rs        = null;

        // Stays false when no row matches, so an empty result and a failed row load both return
        // false; after the loop it reflects only the last row processed.
        boolean retval = false;
            try
            {
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();
                formatter.setView(PredefinedRSetMapDB.TABLENAME);
                formatter.addBooleanWhereField(false, "Deleted");
                // A null locationId adds no location condition and lists all locations; an empty
                // one passes null as the Location_Id value, unlike load, which treats null and
                // empty the same.
                if (locationId != null)
                {
                    if (locationId.length() > 0)
                    {
                        formatter.addStringWhereField(locationId, Columns.LOCATION_ID, (short)1, (short)-1);
                    }
                    else
                    {
                        formatter.addStringWhereField(null, Columns.LOCATION_ID, (short)1, (short)-1);
                    }
                }
                statementString = formatter.getStatement();
                s = ctx.getConnection().createStatement();
                rs = s.executeQuery(statementString);
                // Rows are appended to the caller's vector; anything already in it is kept.
                while (rs.next())
                {
                    PredefinedRSetMap object = new PredefinedRSetMap();
                    retval = loadData(rs, object);
                    if (retval)
                    {
                        object.setLoaded(true);
                        object.setModified(false);
                        list.addElement(object);
                    }
                    else
                    {
                        // Loading stops at the first row that fails; rows added before it stay in
                        // the list and false is returned.
                        break;
                    }
                }
            }
            catch (SQLException ex)
            {
                // The log names "load" even though this is the list query, so search the log for
                // that name when tracing list failures.
                LogMgr.getLogger().logp(Level.SEVERE, "PredefinedRSetMapDB", "load", statementString, ex);
                throw ex;
            }
            catch (RuntimeException ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "PredefinedRSetMapDB", "load", statementString, ex);
                throw ex;
            }
            finally
            {
                try
                {
                    if (rs != null)
                        rs.close();
                    if (s != null)
                        s.close();
                }
                catch (SQLException ex2)
                {
                }
            }
            return retval;
    }
}
