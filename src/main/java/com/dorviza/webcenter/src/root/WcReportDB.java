/*
 * Maps WcReport objects to the WC_Reports table for writes and to the WC_ReportQ view for lookups,
 * building on the generic BaseObjectDB operations. A lookup by name or ID reads one view row into
 * a WcReport and a User creator, resets the report's change flags, and can attach group
 * permissions, all wrapped in a WcReportView. Insert and update first check that the name is not
 * in use. The definition bytes are written through saveSubitems only when the report flags them as
 * modified. The definition can be read back as bytes or into a temporary file, and a zipped
 * definition is unpacked to reach its .jrxml file.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.WcReportView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcReportDB extends BaseObjectDB<BaseObject> implements IDestroy
{
    public static final String TABLENAME = "WC_Reports";
    public static final String VIEWNAME = "WC_ReportQ";

    /**
     * Column names in the base table, read by loadData and written by setupData.
     */
    public class Columns
    {
        public static final String REPORT_NAME = "Report_Name";
        public static final String DESCRIPTION = "Report_description";
        public static final String JSP_PAGE_NAME = "Jsp_Page_Name";
        public static final String CREATOR_ID = "Creator_id";
        public static final String FORMAT = "Format";
        public static final String TYPE = "Type";
        public static final String DEFINITION = "Definition";
    }

    /**
     * Column names as the view exposes them; loadDataFromView reads these, and the lookups use
     * them in their WHERE clauses.
     */
    public class ViewColumns
    {
        public static final String ID = "R_ID";
        public static final String DELETED = "R_Deleted";
        public static final String LAST_MODIFIED = "R_Last_Modified";
        public static final String REPORT_NAME = "R_Report_Name";
        public static final String DESCRIPTION = "R_Description";
        public static final String JSP_PAGE_NAME = "R_Jsp_Page_Name";
        public static final String CREATOR_ID = "R_Creator_id";
        public static final String FORMAT = "R_Format";
        public static final String TYPE = "R_Type";
        public static final String P_GROUP_ID = "G_Group_Id";
        public static final String P_USER_ID = "G_User_Id";
        public static final String P_ISROLE = "G_IsRole";
    }

    private final static Logger _logger = LogMgr.getLogger(WcReportDB.class);

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval = false;

        // The base class loads its own columns first, and the report fields are read only if that
        // step succeeds.
        retval = super.loadData(rs, object);
        if( retval )
        {
            // Values pass through the setters, so a null string leaves the field at its prior
            // value and any change raises _Modified.
            try
            {
                ((WcReport)object).setName(JdbcUtility.getString(rs, Columns.REPORT_NAME));
                ((WcReport)object).setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
                ((WcReport)object).setJspPageName(JdbcUtility.getString(rs, Columns.JSP_PAGE_NAME));
                ((WcReport)object).setCreatorID(JdbcUtility.getString(rs, Columns.CREATOR_ID));
                ((WcReport)object).setFormat( JdbcUtility.getShort(rs, Columns.FORMAT) );
                ((WcReport)object).setType( JdbcUtility.getShort(rs, Columns.TYPE) );

                retval = true;
            }
            catch (SQLException ex)
            {
                // The exception is logged and then rethrown unchanged, so the caller still sees
                // the failure.
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
            catch (RuntimeException ex)
            {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }

        return retval;
    }

    protected boolean loadDataFromView(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval = false;

        // Every field is filled from the view row, including the ID, the deleted flag and the
        // timestamp that loadData leaves to the base class.
        try
        {
            ((WcReport)object).setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
            ((WcReport)object).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            ((WcReport)object).setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
            ((WcReport)object).setName(JdbcUtility.getString(rs, ViewColumns.REPORT_NAME));
            ((WcReport)object).setDescription(JdbcUtility.getString(rs, ViewColumns.DESCRIPTION));
            ((WcReport)object).setJspPageName(JdbcUtility.getString(rs, ViewColumns.JSP_PAGE_NAME));
            ((WcReport)object).setCreatorID(JdbcUtility.getString(rs, ViewColumns.CREATOR_ID));
            ((WcReport)object).setFormat( JdbcUtility.getShort(rs, ViewColumns.FORMAT) );
            ((WcReport)object).setType( JdbcUtility.getShort(rs, ViewColumns.TYPE) );

            retval = true;
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadDataFromView", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadDataFromView", ex);
            throw ex;
        }

        return retval;
    }

    public boolean load(AppContext ctx, String ID, BaseObject object) throws SQLException
    {
        // Delegates to the base load, using this table's name.
        return super.load(ctx, TABLENAME, ID, object);
    }

    public WcReportView findReportByName(AppContext ctx, String reportName, boolean bLoadPermissions) throws SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        WcReportView objectView = null;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(VIEWNAME);
            // Filters on R_Report_Name; the two short arguments are passed to the formatter as
            // given.
            formatter.addStringWhereField(reportName, ViewColumns.REPORT_NAME, (short) 1, (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            UserDB userDB = new UserDB();
            WcReport object = null;
            User creator = null;

            // Only the first matching row is read, and when no row matches the method returns
            // null.
            if( rs.next() )
            {
                object = new WcReport();
                creator = new User();
                objectView = new WcReportView();

                if( loadDataFromView(rs, object) )
                {
                    // Clears the modified flags that the setters raised in loadDataFromView, so
                    // the returned report reads as unchanged.
                    object.successfulUpdate();
                    // The creator's columns are read from the same view row as the report.
                    userDB.loadDataFromView(rs, creator);

                    objectView.setCreator(creator);
                    objectView.setReport(object);

                    if( bLoadPermissions )
                    {
                        WcReportGroupPermissionsDB permDB = new WcReportGroupPermissionsDB();
                        // Permissions are fetched by the ID of the loaded report.
                        Vector<WcReportGroupPermissions> perm = permDB.getReportGroupPermissions(ctx, object.getObjectID());
                        objectView.setGroupPermissions(perm);
                    }
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "findReportByName", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "findReportByName", ex);
            throw ex;
        }
        finally
        {
            // Errors while closing are swallowed, so they cannot replace the returned view or an
            // exception thrown from the try block.
            try
            {
                if( rs != null )
                    rs.close();
                if( s != null )
                    s.close();
            }
            catch (SQLException ex) { }
        }

        return objectView;
    }

    public WcReportView findReportById(AppContext ctx, String reportId, boolean bLoadPermissions) throws SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        WcReportView objectView = null;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(VIEWNAME);
            formatter.addIdWhereField(reportId, ViewColumns.ID, (short) 1);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            UserDB userDB = new UserDB();
            WcReport object = null;
            User creator = null;

            if( rs.next() )
            {
                object = new WcReport();
                creator = new User();
                objectView = new WcReportView();

                if( loadDataFromView(rs, object) )
                {
                    object.successfulUpdate();
                    userDB.loadDataFromView(rs, creator);

                    objectView.setCreator(creator);
                    objectView.setReport(object);

                    if( bLoadPermissions )
                    {
                        WcReportGroupPermissionsDB permDB = new WcReportGroupPermissionsDB();
                        // The permission query uses the reportId argument rather than the ID read
                        // from the row.
                        Vector<WcReportGroupPermissions> perm = permDB.getReportGroupPermissions(ctx, reportId);
                        objectView.setGroupPermissions(perm);
                    }
                }
            }
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "findReportById", ex);
            throw ex;
        }
        catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "findReportById", ex);
            throw ex;
        }
        finally
        {
            try
            {
                if( rs != null )
                    rs.close();
                if( s != null )
                    s.close();
            }
            catch (SQLException ex) { }
        }

        return objectView;
    }

    @Override
    public void update(AppContext ctx, BaseObject object) throws SQLException, Exception
    {
        String name = ((WcReport)object).getName();
        String objID = ((WcReport)object).getObjectID();
        // When checkNameOnUpdate returns true, NameConflictException stops the update before
        // anything is written.
        if (checkNameOnUpdate(ctx, TABLENAME, Columns.REPORT_NAME, name, objID))
            throw new NameConflictException("Name is in use.");

        super.update(ctx, TABLENAME, object);
    }

    /**
     * Inserts a given BaseObject into the database.
     * @see com.dorviza.webcenter.src.root.BaseObjectDB#insert(AppContext ctx, String ID, BaseObject object)
     */
    @Override
    public void insert(AppContext ctx, String ID, BaseObject object) throws SQLException, Exception, NameConflictException
    {
        // Any existing row with the same name blocks the insert with NameConflictException.
        if (existByName(ctx, TABLENAME, Columns.REPORT_NAME, ((WcReport)object).getName()))
            throw new NameConflictException("Name is in use.");

        super.insert(ctx, TABLENAME, ID, object);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {

    }

    /**
     * Adds the view columns that loadDataFromView reads, then lets UserDB append the creator's
     * user columns.
     */
    public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct)
    {
        formatter.addResultField(ViewColumns.ID);
        formatter.addResultField(ViewColumns.DELETED);
        formatter.addResultField(ViewColumns.LAST_MODIFIED);
        formatter.addResultField(ViewColumns.REPORT_NAME);
        formatter.addResultField(ViewColumns.REPORT_NAME, (short) 4);
        formatter.addResultField(ViewColumns.DESCRIPTION);
        formatter.addResultField(ViewColumns.JSP_PAGE_NAME);
        formatter.addResultField(ViewColumns.CREATOR_ID);
        formatter.addResultField(ViewColumns.FORMAT);
        formatter.addResultField(ViewColumns.TYPE);

        UserDB.setupViewResultFields(formatter, setDistinct, false);
    }

    /**
     * Exceptions here are logged and rethrown.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
    {
        // setupData cannot declare checked exceptions, so any failure is logged and rethrown
        // wrapped in a RuntimeException.
        try
        {
            WcReport wcrep = (WcReport)object;

            formatter.addBooleanField("Deleted", object.isDeleted());
            formatter.addStringField(Columns.REPORT_NAME, wcrep.getName(), false);
            formatter.addStringField(Columns.DESCRIPTION, wcrep.getDescription(), false);
            formatter.addStringField(Columns.JSP_PAGE_NAME, wcrep.getJspPageName(), false);
            formatter.addStringField(Columns.CREATOR_ID, wcrep.getCreatorID(), false);
            formatter.addShortField(Columns.FORMAT, wcrep.getFormat());
            formatter.addShortField(Columns.TYPE, wcrep.getType());

            // The definition column enters the statement only when the definition was changed and
            // is non-null; saveSubitems then writes the bytes under the same condition.
            if( wcrep.isModifiedDefinition() && null != wcrep.getDefinition() )
                formatter.addBytesField(Columns.DEFINITION, null);
        }
        catch (Exception ex)
        {
            _logger.log(Level.SEVERE, "setupData", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
    {
        WcReport wcrep = (WcReport)object;

        // The bytes are streamed into the Definition column through updateImage, keyed by the
        // object ID; an unchanged or null definition leaves the stored value as it is.
        if( wcrep.isModifiedDefinition() && null != wcrep.getDefinition() )
        {
            ByteArrayInputStream definitionStream = new ByteArrayInputStream(wcrep.getDefinition());
            super.updateImage(ctx, TABLENAME, Columns.DEFINITION, object.getObjectID(), definitionStream);
        }
    }

    public void markAsDeleted(AppContext ctx, String ID) throws SQLException, Exception, SQLForeignKeyException
    {
        // IDs that start with "00001" are built-in reports and cannot be deleted; unlike
        // isBuiltInReport, this check does not test the ID format first, and a null ID throws
        // NullPointerException.
        if( ID.startsWith("00001") )
            throw new Exception("Cannot delete built-in report.");

        markAsDeleted(ctx, ID, TABLENAME, Columns.REPORT_NAME, false);
    }

    @Override
    public void destroy(AppContext ctx, String ID) throws SQLException
    {
        // SQLException is logged and passed on to the caller.
        try{ destroy(ctx, ID, TABLENAME); }
        catch(SQLException ex)
        {
            // The exception is logged and passed on unchanged.
            _logger.log(Level.SEVERE, "destroy", ex);
            throw ex;
        }
    }

    public boolean loadDefinition(AppContext ctx, String ID, String fileName) throws IOException, SQLException
    {
        // Writes the Definition blob of the row with this ID into fileName and returns the base
        // loader's result.
        return super.loadBlobIntoFile(ctx, TABLENAME, Columns.DEFINITION, ID, fileName);
    }

    public byte[]  loadDefinition(AppContext ctx, String ID) throws SQLException
    {
        // Returns the Definition blob of the row with this ID as a byte array.
        return super.loadImage(ctx, TABLENAME, Columns.DEFINITION, ID);
    }

    public String loadDefinitionInFile(AppContext ctx, WcReport report, String tempDir) throws IOException, SQLException {
    	// tempDir is joined directly with the name, so it must end with a separator; for example,
    	// "/tmp/r/" with a JRXML report gives "/tmp/r/wcreportdefinition.jrxml", and an
    	// Other-format report gets ".jsp".
    	String reportfile = tempDir + "wcreportdefinition" + report.getReportFormatExt();

    	// Returns null when the base loader reports that no definition was written.
    	if ( !loadDefinition(ctx, report.getObjectID(), reportfile) ) {
    		return null;
    	}

    	if ( report.getFormat() == WcReport.FormatCode.ZIP_JRXML ) {
    		// This is .zip file. Extract all of it and look for at least one .jrxml file
    		FileUtils.extractFiles(reportfile, tempDir, true);

    		// For a zip, the result is whatever .jrxml file locateFileWithExtension finds in
    		// tempDir after extraction; for any other format, the path of the downloaded file is
    		// returned as it is.
    		reportfile = FileUtils.locateFileWithExtension(tempDir, ".jrxml", false, false);
    	}

    	return reportfile;
    }
}
