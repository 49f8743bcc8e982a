/*
 * Moves ApprovalStatus objects between the approval_status table and memory. loadData lets the
 * base class read the shared columns first and fills the status fields only when that read
 * succeeded. setupData supplies the column values for the base insert and update, and the thin
 * wrappers here pass the table name to them. loadViewData reads the same fields from a view row
 * instead and reports a row with an empty ID as holding no status. Destroy by ID comes through
 * IDestroy, which BaseMgr.cleanup uses to purge rows.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Maps ApprovalStatus objects to the approval_status table. loadViewData reads the DVAST_ columns
 * of the DocVersion_ApprovalCommentsQ view.
 */
public class ApprovalStatusDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	public static final String TABLENAME = "approval_status";

	/**
	 * These are the table's own column names, used both to read rows in loadData and to write them
	 * in setupData, so renaming one here changes both directions.
	 */
	public class Columns
	{
		public static final String PROJECT_ID 		= "Project_ID";
		public static final String DOC_ID 			= "Document_ID";
		public static final String DOCVERSION_ID 	= "Document_Version_ID";
		public static final String USER_ID 			= "User_ID";
		public static final String GROUP_ID 		= "Group_ID";
		public static final String STATUS_ID 		= "Status_ID";
		public static final String COMMENT 			= "Approval_Comment";
	}

	/**
	 * These are the prefixed names of the same fields in the view, including the ID, deletion and
	 * timestamp columns that loadData leaves to the base class.
	 */
	public class ViewColumns
	{
		public static final String ID 				= "DVAST_Id";
		public static final String DELETED 			= "DVAST_Deleted";
		public static final String LAST_MODIFIED 	= "DVAST_Last_Modified";
		public static final String PROJECT_ID 		= "DVAST_Project_ID";
		public static final String DOC_ID 			= "DVAST_Doc_ID";
		public static final String DOCVERSION_ID 	= "DVAST_DocVer_ID";
		public static final String USER_ID 			= "DVAST_User_ID";
		public static final String GROUP_ID 		= "DVAST_Group_ID";
		public static final String STATUS_ID 		= "DVAST_Status_ID";
		public static final String COMMENT 			= "DVAST_Approval_Comment";
	}

	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	public boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				// The cast requires an ApprovalStatus. Any other BaseObject throws
				// ClassCastException, which the SQLException handler below does not catch or log.
				ApprovalStatus status = (ApprovalStatus) object;
				status.setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
				status.setDocID(JdbcUtility.getString(rs, Columns.DOC_ID));
				status.setVersionID(JdbcUtility.getString(rs, Columns.DOCVERSION_ID));
				status.setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
				status.setGroupID(JdbcUtility.getString(rs, Columns.GROUP_ID));
				status.setStatusID(JdbcUtility.getString(rs, Columns.STATUS_ID));
				status.setApprovalComment(JdbcUtility.getString(rs, Columns.COMMENT));
			}
			catch (SQLException ex)
			{
				// Only the message is logged, and the original exception is rethrown unchanged to
				// the caller.
				LogMgr.getLogger().logp(Level.SEVERE, "ApprovalStatusDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Reads a status from a row of DocVersion_ApprovalCommentsQ. Returns false when the row holds
	 * no status.
	 */
	public boolean loadViewData(ResultSet rs, JdbcUtility jdbcUtil, ApprovalStatus status) throws SQLException
	{
		String id = JdbcUtility.getID(rs, ViewColumns.ID);
		// A null or empty ID means the row carries no status. The object is then left untouched,
		// and the false result tells the caller to skip it.
		if (id == null || id.length() == 0)
		{
			return false;
		}
		// Unlike loadData, which leaves them to the base class, this path sets the ID, deletion
		// flag and timestamp itself from the DVAST_ columns.
		status.setObjectID(id);
		status.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
		status.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
		status.setProjectID(JdbcUtility.getString(rs, ViewColumns.PROJECT_ID));
		status.setDocID(JdbcUtility.getString(rs, ViewColumns.DOC_ID));
		status.setVersionID(JdbcUtility.getString(rs, ViewColumns.DOCVERSION_ID));
		status.setUserID(JdbcUtility.getString(rs, ViewColumns.USER_ID));
		status.setGroupID(JdbcUtility.getString(rs, ViewColumns.GROUP_ID));
		status.setStatusID(JdbcUtility.getString(rs, ViewColumns.STATUS_ID));
		status.setApprovalComment(JdbcUtility.getString(rs, ViewColumns.COMMENT));
		return true;
	}

	public boolean load(AppContext ctx, String id, BaseObject object) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, object);
	}

	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		ApprovalStatus status = (ApprovalStatus) object;
		// All six references are written through addIdField, and only the comment is written
		// through addStringField.
		formatter.addIdField(Columns.PROJECT_ID, status.getProjectID());
		formatter.addIdField(Columns.DOC_ID, status.getDocID());
		formatter.addIdField(Columns.DOCVERSION_ID, status.getVersionID());
		formatter.addIdField(Columns.USER_ID, status.getUserID());
		formatter.addIdField(Columns.GROUP_ID, status.getGroupID());
		formatter.addIdField(Columns.STATUS_ID, status.getStatusID());
		formatter.addStringField(Columns.COMMENT, status.getApprovalComment(), false);
	}

	public void insert(AppContext ctx, String id, BaseObject object) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, object);
	}

	public void update(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, object);
	}

	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
		// no sub items
	}

	public void destroy(AppContext ctx, String id) throws SQLException, Exception
	{
		destroy(ctx, id, TABLENAME);
	}
}
