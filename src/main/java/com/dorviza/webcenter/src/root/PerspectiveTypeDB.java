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
 * Custom database functions for table "PERSPECTIVE TYPES".
 *
 */
public class PerspectiveTypeDB
        extends BaseObjectDB<BaseObject>
{
    // Table name
    public static final String TABLENAME = "Perspective_Types";

    // Columns
    public class Columns
    {
        public static final String Name = "Name";
        public static final String Description = "Description";
    }

    public class PerspectiveTypes
    {
        public static final String Thumbnail = "00001_0000000001";
        public static final String DocVersionFile = "00001_0000000002";
        public static final String Lucene = "00001_0000000003";
        public static final String CapeReport = "00001_0000000004";
        public static final String CapeXml = "00001_0000000005";
        public static final String A3DFile = "00001_0000000006";
        public static final String A3DThumbnail = "00001_0000000007";
        public static final String ROMDFile = "00001_0000000008";
        public static final String Ard2DView = "00001_0000000009";
        public static final String Ard3DView = "00001_0000000010";
        public static final String MfgView = "00001_0000000011";
        public static final String Preview = "00001_0000000012";
        public static final String ViewData = "00001_0000000013";
    }

    /**
     * Get the ID of the PerspectiveType.
     * @param ctx application context to use for DB-Connection
     * @param perspectiveName Name of the perspective
     * @return the ID or an empty string if no perspective was found
     */
    public static String getPerspectiveTypeIDByName(AppContext ctx, String perspectiveName)
        throws SQLException, Exception
    {
        // Returned unchanged when no row matches, so callers must check for an empty string, not
        // null.
        String perspectiveTypeID = "";

        // Declared before the try so both catch blocks can log the SQL text; it is still empty if
        // the failure happened while building the query.
        String statementString     = "";
        Statement s         = null;
        ResultSet rs        = null;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the shared context and may still hold an earlier query's
            // view and conditions, so it must be cleared before each use.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addResultField("ID");
            formatter.addStringWhereField(perspectiveName, Columns.Name, (short)1, (short)4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first row is read; if several types share a name, which ID is returned
            // depends on the database's row order.
            if (rs.next())
            {
                perspectiveTypeID = JdbcUtility.getString(rs, "ID");
            }
        }
        catch (SQLException ex)
        {
            // The SQL text is logged with the exception, and the exception is then rethrown so the
            // caller still sees the failure.
            LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveTypeDB", "getPerspectiveTypeIDByName", statementString, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveTypeDB", "getPerspectiveTypeIDByName", statementString, ex);
            throw ex;
        }
        finally
        {
            // Errors while closing are ignored so they cannot replace an exception already thrown
            // or discard the found ID; the result set is closed before its statement.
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
        return perspectiveTypeID;
    }

    /**
     * Build the PerspectiveType from the given ResultSet.
     * @param rs                Result set of the database
     * @param perspective       The object to fill with the result set data
     * @return true if successfully loaded, otherwise false
     */
    @Override
    protected boolean loadData(ResultSet rs, BaseObject base)
            throws SQLException
    {
        if (base instanceof PerspectiveType)
            return loadData(rs, (PerspectiveType)base);
        return super.loadData(rs, base);
    }

    protected boolean loadData(ResultSet rs, PerspectiveType perspective)
            throws SQLException
    {
        boolean retval = false;
        // Load parents data first
        retval = super.loadData(rs, perspective);
        // If the parent columns could not be loaded, name and description are left untouched and
        // false is returned.
        if (retval)
        {
            try
            {
                perspective.setName(JdbcUtility.getString(rs, Columns.Name));
                perspective.setDescription(JdbcUtility.getString(rs, Columns.Description));
                // Reached only after both columns were read, so a read failure leaves the object
                // unmarked.
                perspective.successfulUpdate();
                retval = true;
            }
            catch (Exception ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveTypeDB", "loadData", ex.getMessage());
                throw ex;
            }
        }

        return retval;
    }

    /**
     * Load the complete PerspectiveType by the given PerspectiveType-ID.
     * @param ctx application context to use for DB-Connection
     * @param Id                The PerspectiveType-ID to use for searching the PerspectiveType in the database
     * @param base      The PerspectiveType to be completed by data of the database
     * @return true if successfully completed, otherwise false
     */
    public boolean load(AppContext ctx, String Id, BaseObject base)
        throws SQLException, Exception
    {
        // The table name tells the shared loader which table to query for this ID.
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Insert the PerspectiveType into the database.
     * @param ctx application context
     * @param Id                The ID to use
     * @param base      The PerspectiveType to insert
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject base)
        throws SQLException, Exception
    {
        super.insert(ctx, TABLENAME, Id, base);
    }

    /**
     * Update only the database relevant data. Other data of the object (activate status etc.) are ignored.
     * @param ctx - The application Context
     * @param base The Object to update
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
                // A failure here, such as an object that is not a PerspectiveType, is logged and
                // rethrown.
                formatter.addStringField(Columns.Name, ((PerspectiveType)object).getName(), false);
                formatter.addStringField(Columns.Description, ((PerspectiveType)object).getDescription(), false);
                formatter.addBooleanField("Deleted", object.isDeleted());
            }
            catch (Exception ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "PerspectiveDB", "setupData", ex.getMessage());
                throw new RuntimeException(ex);
            }
        }

    /**
     * Save all references and linked data of a PerspectiveType. For PerspectiveType no sub data
     * to save.
     * @param ctx                Database connection
     * @param object  The PerspectiveType
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object)
        throws SQLException, Exception
    {
    }

    /**
     * Mark the PerspectiveType with the given ID as deleted.
     * @param ctx application context
     * @param Id The ID of the PerspectiveType
     */
    public void markAsDeletedForce(AppContext ctx, String Id)
            throws SQLException, Exception
    {
        markAsDeleted(ctx, Id, TABLENAME, Columns.Name, false);
    }
}
