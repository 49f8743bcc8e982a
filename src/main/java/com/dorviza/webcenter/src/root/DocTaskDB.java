/*
 * Maps DocTask objects to rows of the Doc_Tasks table through the BaseObjectDB base class. Each
 * public operation forwards to a base method and adds TABLENAME. The overridden hooks supply the
 * task part: loadData copies task columns from a ResultSet once the base fields have loaded, and
 * setupData lists columns and values for the update formatter. BaseObject parameters are cast to
 * DocTask, so any other subtype fails with ClassCastException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class DocTaskDB extends BaseObjectDB<BaseObject> implements IDestroy  {

	public static final String TABLENAME = "Doc_Tasks";

    /**
     * Column names read in loadData and written in setupData; a value only round-trips if both use
     * the same constant.
     */
    public class Columns {
		public static final String DOC_VERSION_ID = "Doc_Version_Id";
		public static final String STATUS_ID = "Statis_id";
		public static final String VIEW_TYPE = "View_type";
		public static final String STARTED_DATE = "Started_Date";
		public static final String FINISHED_DATE = "Finished_Date";
		public static final String MESSAGE = "Message";
		public static final String LOG_FILE = "Log_File";
		public static final String ANNOTATION = "annotation";
    }


    @Override
    protected void setupResultFields(SqlSelectFormatter frm) {
		// Empty	
    }



    /**
     * Task columns are read only when the base loadData returns true; otherwise false is returned
     * at once. Values pass through the DocTask setters, so a null string or ID from JdbcUtility
     * leaves the prior value. The Timestamp overloads store SQL NULL, which getTimestamp returns
     * as null.
     */
    @Override
    public boolean loadData(ResultSet rs, BaseObject item) throws SQLException {
        boolean retval = false;
        retval = super.loadData(rs, item);
        if (retval) {
			try {
				((DocTask)item).setDocVersionID(JdbcUtility.getID(rs, Columns.DOC_VERSION_ID));
				((DocTask)item).setFinishedDate(rs.getTimestamp(Columns.FINISHED_DATE));
				((DocTask)item).setStartedDate(rs.getTimestamp(Columns.STARTED_DATE));
				((DocTask)item).setStatusID(JdbcUtility.getID(rs, Columns.STATUS_ID));
				((DocTask)item).setViewType(JdbcUtility.getInt(rs, Columns.VIEW_TYPE));
				((DocTask)item).setMessage(JdbcUtility.getString(rs, Columns.MESSAGE));
				((DocTask)item).setLogFile(JdbcUtility.getString(rs, Columns.LOG_FILE));
				((DocTask)item).setAnnotation(JdbcUtility.getInt(rs, Columns.ANNOTATION));
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocTaskDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocTaskDB", "loadData", ex.getMessage());
				throw ex;
			} 
        } // retval
        return retval;
    }    


    /**
     * TABLENAME goes between the context and the ID, and user is handed on to the base load.
     */
    public boolean load(AppContext appCtx, String ID, BaseObject user) throws SQLException, Exception {
        return super.load(appCtx, TABLENAME, ID, user);
    }


    @Override
    protected void setupData(SqlUpdateFormatter frm, BaseObject baseobj) {
		// setupData declares no checked exceptions, so any failure, including a ClassCastException
		// for a non-DocTask, is logged and wrapped in a RuntimeException.
		try {
			frm.addTimestampField(DocTaskDB.Columns.STARTED_DATE, ((DocTask)baseobj).getStartedDate());
			frm.addTimestampField(DocTaskDB.Columns.FINISHED_DATE, ((DocTask)baseobj).getFinishedDate());
			frm.addIdField(DocTaskDB.Columns.DOC_VERSION_ID, ((DocTask)baseobj).getDocVersionID());
			frm.addIdField(DocTaskDB.Columns.STATUS_ID, ((DocTask)baseobj).getStatusID());
			// After resetFieldsToOngoingTask these getters return null, and that null is what the
			// formatter receives.
			frm.addStringField(DocTaskDB.Columns.MESSAGE, ((DocTask)baseobj).getMessage(), false);
			frm.addStringField(DocTaskDB.Columns.LOG_FILE, ((DocTask)baseobj).getLogFile(), false);
			frm.addIntField(DocTaskDB.Columns.VIEW_TYPE, ((DocTask)baseobj).getViewType());
			frm.addIntField(DocTaskDB.Columns.ANNOTATION, ((DocTask)baseobj).getAnnotation());
			// Written under a literal column name rather than a Columns constant, taking the
			// inherited deleted flag.
			frm.addBooleanField("Deleted", ((DocTask)baseobj).isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadDB", "setupData", ex.getMessage());			
			throw new RuntimeException(ex);
		}
    }


    @Override
    public void update(AppContext ctx, BaseObject obj) throws SQLException, Exception {
        super.update(ctx, TABLENAME, obj);
    }


    @Override
    public void insert(AppContext ctx, String newID, BaseObject obj) throws SQLException, Exception {
        super.insert(ctx, TABLENAME, newID, obj);
    }


    public void markAsDeleted(AppContext ctx, String ID) throws SQLForeignKeyException, SQLException, Exception { 
        // This base call takes the ID before TABLENAME, while load and insert pass TABLENAME
        // before the ID.
        super.markAsDeleted(ctx, ID, TABLENAME);
    }


    @Override
    public void destroy(AppContext ctx, String ID) throws SQLException, Exception {
		// A SQLException from destroy is logged and rethrown, so the caller sees the failure.
		try {
			super.destroy(ctx, ID, TABLENAME);
		} catch (SQLException x) {
        	LogMgr.getLogger().logp(Level.SEVERE, "DocThreadDB", "destroy", x.getMessage());	
        	throw x;
		}
    }
    
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject obj) throws SQLException, Exception {
        // Kein Subitem vorhanden
    }
}
