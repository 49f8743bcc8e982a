/*
 * Stores WcList objects in the Wc_Lists table on top of BaseObjectDB. makeItem supplies an empty
 * list, and loadData fills it from one result-set row once the base class has read the shared
 * fields. insert and update write the list's own fields with prepared statements on the context's
 * connection. The column-info XML is written in three places: as a stream in insert, as bytes in
 * update, and through updateImage in saveSubitems. setupData feeds a subset of the fields to an
 * update formatter. Deletion uses the base class helpers, keyed by this table name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcListDB extends BaseObjectDB<WcList> implements IDestroy {

	private static final Logger _logger = LogMgr.getLogger(WcListDB.class);
	public static final String TABLENAME = "Wc_Lists";
	public static final String ROOT_LEVEL_NAME = "Root";

    /**
     * Column names of Wc_Lists, shared by the SQL strings and the result-set reads so that both
     * always name the same columns.
     */
    public class Columns {
        public static final String NAME = "Name";
        public static final String DESCRIPTION = "Description";
        public static final String INPUT_TYPE = "Input_Type";
        public static final String SOURCE_DOCUMENT_ID = "Source_Document_Id";
        public static final String LOG_FILE_DOCUMENT_ID = "Log_File_Document_Id";
        public static final String DATA_lOCATION = "Data_Location";
        public static final String FLUSH_DATA = "Flush_Data";
        public static final String PW_REQ_ON_DELETE = "Pw_Req_On_Delete";
        public static final String WCR_DATABASE_TABLE = "Wcr_Database_Table";
        public static final String COLUMN_INFO_XML = "Column_Info_Xml";
        public static final String CREATOR_ID = "Creator_ID";
        public static final String LAST_DOC_VERSION = "Last_Doc_Version";
    }

	public static class SortOrder {
		public static final String byName = "Name";
	}

	public class SortingOptions {
	    public static final int NAME = 1;
	}

    /**
     * Return name of the table in the database.
     */
    @Override
    protected String tableName() {
        return TABLENAME;
    }

    @Override
    protected WcList makeItem() {
        return new WcList();
    }

    @Override
    protected boolean loadData(ResultSet rs, WcList list) throws SQLException {
        boolean retval = false;

        // The base class reads the common fields first; if it returns false, no list field is
        // touched and false is returned.
        retval = super.loadData(rs, list);
        if (retval) {
            try {
                list.setName(JdbcUtility.getString(rs, Columns.NAME));
                list.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
                list.setInputType(JdbcUtility.getShort(rs, Columns.INPUT_TYPE));
                list.setSourceDocumentId(JdbcUtility.getID(rs, Columns.SOURCE_DOCUMENT_ID));
                list.setLogFileDocumentId(JdbcUtility.getID(rs, Columns.LOG_FILE_DOCUMENT_ID));
                list.setDataLocation(JdbcUtility.getString(rs, Columns.DATA_lOCATION));
                list.setFlushData(JdbcUtility.getBoolean(rs, Columns.FLUSH_DATA));
                list.setPwReqOnDelete(JdbcUtility.getBoolean(rs, Columns.PW_REQ_ON_DELETE));
                list.setWcrDatabaseTable(JdbcUtility.getString(rs, Columns.WCR_DATABASE_TABLE));
                list.setColumnInfoXML(JdbcUtility.getBytes(rs, Columns.COLUMN_INFO_XML));
                list.setCreatorID(JdbcUtility.getID(rs, Columns.CREATOR_ID));
                // Runs last; setLastDocVersion marks the list modified whenever the stored value
                // differs from the list's current one, so on a fresh item any non-null version
                // sets the modified flag.
                list.setLastDocVersion(JdbcUtility.getID(rs, Columns.LAST_DOC_VERSION));

                retval = true;
            } catch (SQLException ex) {
                // Both catches log and rethrow the same exception, so callers still see the
                // original SQLException or RuntimeException.
                _logger.log(Level.SEVERE, "update", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "update", ex);
                throw ex;
            }

        }
        return retval;

    }

    /**
     * Inserts the object data into the database under the given ID.
     */
    @Override
    public void insert(AppContext ctx, String Id, WcList list) throws SQLException {
        // The twelve placeholders line up one-to-one with the twelve named columns;
        // Last_Doc_Version is not among them, so insert writes no value for it.
        String statementString = "INSERT INTO " + TABLENAME + "("
        		+"id, "
        		+Columns.NAME+", "
        		+Columns.DESCRIPTION+", "
        		+Columns.INPUT_TYPE+", "
        		+Columns.SOURCE_DOCUMENT_ID+", "
        		+Columns.LOG_FILE_DOCUMENT_ID+", "
        		+Columns.DATA_lOCATION+", "
        		+Columns.FLUSH_DATA+", "
        		+Columns.PW_REQ_ON_DELETE+", "
        		+Columns.WCR_DATABASE_TABLE+", "
        		+Columns.COLUMN_INFO_XML+", "
        		+Columns.CREATOR_ID
        		+") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";

        // Try-with-resources closes the statement whether execute succeeds or throws.
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString);) {
            pstmt.setString(1, Id);
            pstmt.setString(2, list.getName());
            pstmt.setString(3, list.getDescription());
            pstmt.setShort(4, list.getInputType());
            pstmt.setString(5, list.getSourceDocumentId()); 
            pstmt.setString(6, list.getLogFileDocumentId()); 
            pstmt.setString(7, list.getDataLocation()); 
            pstmt.setBoolean(8, list.getFlushData());
            pstmt.setBoolean(9, list.getPwReqOnDelete());
            pstmt.setString(10, list.getWcrDatabaseTable());
            // The stream length is taken from the array itself, so the driver reads exactly the
            // stored bytes; a 120-byte XML gives length 120.
            ByteArrayInputStream inputColumns = new ByteArrayInputStream(list.getColumnInfoXML());
            pstmt.setBinaryStream(11, inputColumns, list.getColumnInfoXML().length);
            pstmt.setString(12, list.getCreatorID());
            pstmt.execute();
            // The ID is assigned only after execute returns, so a failed insert leaves the list's
            // previous ID in place.
            list.setObjectID(Id);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "WcListDB::insert", ex);
            throw ex;
        }
    }

    /**
     * Delegates to the base loader with this table name and returns its result unchanged.
     */
    public boolean load(AppContext ctx, String Id, WcList base) throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    @Override
    public void update(AppContext ctx, WcList base) throws SQLException, Exception {
        PreparedStatement pstmt = null;
        // Parameters 1 to 11 are the SET values in order and 12 is the WHERE id; Creator_ID is not
        // in the SET list, so update never changes it.
        String statementString = "UPDATE " + TABLENAME + " " + "SET "
                + Columns.NAME + "= ?, "
                + Columns.DESCRIPTION + "= ?,"
                + Columns.INPUT_TYPE + "= ?,"
                + Columns.SOURCE_DOCUMENT_ID + "= ?,"
                + Columns.LOG_FILE_DOCUMENT_ID + "= ?,"
                + Columns.DATA_lOCATION + "= ?,"
                + Columns.FLUSH_DATA + "= ?,"
                + Columns.PW_REQ_ON_DELETE + "= ?,"
                + Columns.WCR_DATABASE_TABLE + "= ?,"
                + Columns.COLUMN_INFO_XML + "= ?,"
                + Columns.LAST_DOC_VERSION + "= ? "
                + "WHERE ID = ?";
        
        try {
            pstmt = ctx.getConnection().prepareStatement(statementString);
            WcList list = base;
            pstmt.setString(1, list.getName());
            pstmt.setString(2, list.getDescription());
            pstmt.setShort(3, list.getInputType());
            pstmt.setString(4, list.getSourceDocumentId()); 
            pstmt.setString(5, list.getLogFileDocumentId()); 
            pstmt.setString(6, list.getDataLocation()); 
            pstmt.setBoolean(7, list.getFlushData());
            pstmt.setBoolean(8, list.getPwReqOnDelete());
            pstmt.setString(9, list.getWcrDatabaseTable());
            // Unlike insert, which streams the column XML, update binds it as a plain byte array.
            pstmt.setBytes(10, list.getColumnInfoXML());
            pstmt.setString(11, list.getLastDocVersion());
            // The row is matched by the list's own object ID, so the list must have been loaded or
            // inserted before update is called.
            pstmt.setString(12, list.getObjectID());
            pstmt.executeUpdate();
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "update", ex);
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "update", ex);
            throw ex;
        } finally {
            // The statement is closed on every path, and any error from close is ignored so that
            // it cannot replace the exception being thrown.
            try { if (pstmt != null) { pstmt.close(); } } catch (SQLException e) {}
        }
    }

    /**
     * Adds nothing to the select formatter.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
        // Passes this table and the Name column to the base markAsDeleted, with false as the last
        // argument.
        markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
    }

    @Override
    public void destroy(AppContext ctx, String companyId) throws SQLException {
        // Removes this table's rows for the given company through the base destroy helper.
        destroy(ctx, companyId, TABLENAME);
    }

    @Override
    protected void saveSubitems(AppContext ctx, WcList object) throws SQLException, Exception {
        // Rewrites the column-info blob for the object's ID through the base image update, using a
        // stream over the current XML bytes.
        ByteArrayInputStream columnDefinition = new ByteArrayInputStream(object.getColumnInfoXML());
        super.updateImage(ctx, TABLENAME, Columns.COLUMN_INFO_XML, object.getObjectID(), columnDefinition);
    }

	@Override
	public void setupData(SqlUpdateFormatter formatter, WcList object) {
		  // Input_Type, Data_Location, Column_Info_Xml and Last_Doc_Version are not set on this
		  // path. Errors are logged and rethrown.
		  try {
			  // The Deleted flag is written along with the list's own fields, so a row saved
			  // through the formatter keeps its deleted state.
			  formatter.addBooleanField("Deleted", object.isDeleted());
	        formatter.addStringField(Columns.NAME, object.getName(), false);
	        formatter.addStringField(Columns.DESCRIPTION, object.getDescription(), false);
	        formatter.addIdField(Columns.CREATOR_ID, object.getCreatorID());
	    	  formatter.addBooleanField(Columns.FLUSH_DATA, object.getFlushData());
	    	  formatter.addBooleanField(Columns.PW_REQ_ON_DELETE, object.getPwReqOnDelete());
	        formatter.addIdField(Columns.SOURCE_DOCUMENT_ID, object.getSourceDocumentId());
	        formatter.addIdField(Columns.LOG_FILE_DOCUMENT_ID, object.getLogFileDocumentId());
	        formatter.addStringField(Columns.WCR_DATABASE_TABLE, object.getWcrDatabaseTable(), false);
	    } catch (Exception ex) {
	        _logger.log(Level.SEVERE, "setupData", ex);
	        // The method declares no checked exceptions, so any failure is wrapped in a
	        // RuntimeException after it is logged.
	        throw new RuntimeException(ex);
	    }

	}

}
