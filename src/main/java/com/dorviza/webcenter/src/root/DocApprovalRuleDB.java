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
import java.util.logging.Level;

/**
 * Persists ApprovalRule objects in approval_rules. Each entry point rejects other BaseObject types
 * with IllegalArgumentException.
 */
public class DocApprovalRuleDB extends BaseObjectDB<BaseObject> implements IDestroy {
	public static final String TABLENAME = "approval_rules";

	private static final String LAST_VERSION_INDEX = "Last_Doc_Approval_Rule_Index";

	public class Columns {
		public static final String DOCUMENT_ID = "Document_ID";
		public static final String PROJECT_ID = "Project_ID";
		public static final String NOTIFY_APPCYCLESTARTED = "Notify_AppCycleStarted";
		public static final String NOTIFY_APPCYCLEFINISHED = "Notify_AppCycleFinished";
		public static final String NOTIFY_USERREJECTION = "Notify_UserRejection";
		public static final String NOTIFY_USERSTATECHANGE = "Notify_UserStateChange";
		public static final String NOTIFY_USERAPPROVAL = "Notify_UserApproval";
	}

	public class ViewColumns {
		public static final String ID = "DAR_Id";
		public static final String DELETED = "DAR_Deleted";
		public static final String LAST_MODIFIED = "DAR_Last_Modified";
		public static final String DOCUMENT_ID = "DAR_Document_ID";
		public static final String PROJECT_ID = "DAR_Project_ID";
		public static final String NOTIFY_APPCYCLESTARTED = "DAR_Notify_AppCycleStarted";
		public static final String NOTIFY_APPCYCLEFINISHED = "DAR_Notify_AppCycleFinished";
		public static final String NOTIFY_USERREJECTION = "DAR_Notify_UserRejection";
		public static final String NOTIFY_USERSTATECHANGE = "DAR_Notify_UserStateChange";
		public static final String NOTIFY_USERAPPROVAL = "DAR_Notify_UserApproval";
	}

	/**
	 * Loads attributes of an ApprovalRule object form the providered result set
	 */
	protected boolean loadData(ResultSet rs, JdbcUtility jdbcUtil, BaseObject docApprovalRule) throws Exception,
		IllegalArgumentException{
		boolean retval = false;
		// Checked before super.loadData, so a wrong type fails before any column is read.
		if(!(docApprovalRule instanceof ApprovalRule)) {
			throw new IllegalArgumentException("Invalid docApprovalRule object");
		}
		retval = super.loadData(rs, docApprovalRule);
		if (retval) {
			try {
				((ApprovalRule)docApprovalRule).setOwnerID(JdbcUtility.getString(rs, Columns.DOCUMENT_ID));
				((ApprovalRule)docApprovalRule).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
				((ApprovalRule)docApprovalRule).setNotify_AppCycleStarted(rs.getShort(Columns.NOTIFY_APPCYCLESTARTED));
				((ApprovalRule)docApprovalRule).setNotify_AppCycleFinished(rs.getShort(Columns.NOTIFY_APPCYCLEFINISHED));
				((ApprovalRule)docApprovalRule).setNotify_UserRejection(rs.getShort(Columns.NOTIFY_USERREJECTION));
				((ApprovalRule)docApprovalRule).setNotify_UserStateChange(rs.getShort(Columns.NOTIFY_USERSTATECHANGE));
				((ApprovalRule)docApprovalRule).setNotify_UserApproval(rs.getShort(Columns.NOTIFY_USERAPPROVAL));
				retval = true;
			} catch (Exception ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocApprovalRuleDB", "loadData", ex.getMessage());
				throw ex;
			}

		}

		return retval;
	}

	/**
	 * Inserts a new ApprovalRule object into the approval_rules database table
	 * 
	 * @param ctx
	 *            Application Context
	 * @param Id
	 *            The ID of a ApprovalRule object
	 * @param base
	 *            A ApprovalRule object
	 * 
	 * @throws Exception
	 * @throws SQLException
	 */
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		if(!(base instanceof ApprovalRule)) {
			throw new IllegalArgumentException("Invalid Base parameter");
		}

		super.insert(ctx, TABLENAME, Id, base);
	}

	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		if(!(base instanceof ApprovalRule)) {
			throw new IllegalArgumentException("Invalid Base parameter");
		}
		super.update(ctx, TABLENAME, base);
	}

	protected void setupResultFields(SqlSelectFormatter formatter) {
		// do nothing
	}

	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		// The type check sits outside the try below, so this exception reaches the caller.
		if(!(object instanceof ApprovalRule)) {
			throw new IllegalArgumentException("Invalid Base parameter");
		}
		// Exceptions while adding fields are logged and rethrown.
		try {
			formatter.addIdField(Columns.DOCUMENT_ID, ((ApprovalRule)object).getOwnerID());
			formatter.addIdField(Columns.PROJECT_ID, ((ApprovalRule)object).getProjectID());
			formatter.addShortField(Columns.NOTIFY_APPCYCLESTARTED, ((ApprovalRule)object).isNotify_AppCycleStarted());
			formatter.addShortField(Columns.NOTIFY_APPCYCLEFINISHED, ((ApprovalRule)object).isNotify_AppCycleFinished());
			formatter.addShortField(Columns.NOTIFY_USERREJECTION, ((ApprovalRule)object).isNotify_UserRejection());
			formatter.addShortField(Columns.NOTIFY_USERSTATECHANGE, ((ApprovalRule)object).isNotify_UserStateChange());
			formatter.addShortField(Columns.NOTIFY_USERAPPROVAL, ((ApprovalRule)object).isNotify_UserApproval());
			formatter.addBooleanField("Deleted", object.isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocApprovalRulDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
		// No subitems
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {		
		try {
			try {
				// Approval rules have no child rows, so cascade deletion adds nothing here.
				if (isForceCascadeDelete(ctx)) {
					// No child
				}
				
				destroy(ctx, Id, TABLENAME);
				
			} catch (SQLException x) {
				// An SQLException from the physical delete is logged and rethrown, so the caller
				// sees the failure.
				LogMgr.getLogger().logp(Level.SEVERE, "DocApprovalRulDB", "destroy", x.getMessage());
				throw x;
			}
		} catch (Throwable e) {
			throw e;
		}		
		
	}

	/**
	 * Loads an object's information from the database by using a primary key
	 * 
	 * @param ctx
	 *            Application Context
	 * @param Id
	 *            The ID of a ApprovalRule object
	 * @param base
	 *            A ApprovalRule object
	 * 
	 * @return  true if correct loaded
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	public boolean loadByDocId(AppContext ctx, String projectId, String docId, BaseObject base) throws SQLException, Exception {
		// Cleared up front, so base is reset even when no row matches.
		base.clear();
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			
			setupResultFields(formatter);
			// The query requires both IDs to match. Only the first matching row is loaded.
			formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
			formatter.addIdWhereField(docId, Columns.DOCUMENT_ID, (short) 1);
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				retval = loadData(rs, _jdbcUtil, base);
				// loadData does not set the loaded and modified flags itself, so they are set here
				// after a successful read.
				if(retval) {
					base.setLoaded(true);
					base.setModified(false);
				}
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocApproverRuleDB", "loadByDocId", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocApproverRuleDB", "loadByDocId", statementString, ex);
			throw ex;
		}finally {
			// Close failures are ignored so they cannot replace an exception already thrown above.
			try {
				if(rs != null)
					rs.close();
				if(s != null)
					s.close();
			}catch(SQLException e) {}
		}
		return retval;
	}

	/**
	 * Marks an ApprovalRule object as deleted.
	 * 
	 * @param ctx
     *           Application Context
	 * @param Id
	 *            The ID of the ApprovalRule object
	 * 
	 * @throws Exception
	 * @throws SQLException
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		markAsDeleted(ctx, Id, TABLENAME); 
	}

	public void markAsDeletedByDocAndProject(AppContext ctx, String projectId, String docId) throws SQLException, Exception {
		// Soft-deletes every rule matching both project and document. Hashtable rejects null
		// values, so a null projectId or docId throws NullPointerException here.
		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put(Columns.PROJECT_ID, projectId);
		foriegnKeyTable.put(Columns.DOCUMENT_ID, docId);
		markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME, null, false);
	}

	/**
	 * Restores a ApprovalRule object from deletion after it has been deleted by markAsDeleted().
	 * 
	 * @param ctx
	 *           Application Context
	 * @param Id
	 * 				the ID of the ApprovalRule object that should be restored
	 * 
	 */
	public void unmarkAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		unmarkAsDeleted(ctx, Id, TABLENAME);
	}

}
