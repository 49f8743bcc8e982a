/*
 * Maps PageListUserApproval objects to and from the Submitted_Approval_Status table on top of
 * BaseObjectDB. Reading goes through loadData, which lets the base class read its part of the row
 * and then copies each column by name. Writing goes through setupData, which puts every field into
 * the update formatter. load, insert, update and destroy only bind the table name to the inherited
 * versions, and the class acts as an IDestroy.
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
 * Maps PageListUserApproval objects to the Submitted_Approval_Status table, the approval statuses
 * users submitted per document version and stage.
 */
public class PageListUserApprovalDB extends BaseObjectDB<PageListUserApproval> implements IDestroy
{
	public static final String TABLENAME = "Submitted_Approval_Status";

	/**
	 * Column names of the table; loadData and setupData use the same constants, so renaming one
	 * changes both reading and writing.
	 */
	public class Columns
	{
		public static final String PROJECT_ID 		= "Project_Id";
		public static final String DOC_ID 			= "Doc_Id";
		public static final String DOCVERSION_ID 	= "DocVersion_Id";
		public static final String USER_ID 			= "User_Id";
		public static final String GROUP_ID 		= "Group_Id";
		public static final String STATUS_ID 		= "Submitted_Approval_Status_ID";
		public static final String COMMENT 			= "Approval_Comment";
		public static final String STAGE_COUNTER 	= "Stage_Counter";
		public static final String REASONS 			= "ReasonsForRejection";
		public static final String COPIED_FROM 		= "CopiedFrom";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	public boolean loadData(ResultSet rs, PageListUserApproval object) throws SQLException
	{
		// The fields are read only when the base class accepted the row; on false the object is
		// left as the base loader left it.
		boolean retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				object.setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
				object.setDocID(JdbcUtility.getString(rs, Columns.DOC_ID));
				object.setDocVersionID(JdbcUtility.getString(rs, Columns.DOCVERSION_ID));
				object.setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
				object.setGroupID(JdbcUtility.getString(rs, Columns.GROUP_ID));
				object.setStatusID(JdbcUtility.getString(rs, Columns.STATUS_ID));
				object.setComment(JdbcUtility.getString(rs, Columns.COMMENT));
				object.setStageCounter(JdbcUtility.getShort(rs, Columns.STAGE_COUNTER));
				object.setReasonsForRejection(JdbcUtility.getString(rs, Columns.REASONS));
				// CopiedFrom is read with getID, the others with getString, matching the
				// addIdField used for it in setupData.
				object.setCopiedFrom(JdbcUtility.getID(rs, Columns.COPIED_FROM));
				// Reached only after every column was read, so a failed read skips this call.
				object.successfulUpdate();
			}
			catch (SQLException ex)
			{
				// Logs only the message and rethrows the same exception, so the caller still sees
				// the failure.
				LogMgr.getLogger().logp(Level.SEVERE, "PageListUserApprovalDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String id, PageListUserApproval object) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, object);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, PageListUserApproval object)
	{
		// Ids go through addIdField, the two free-text fields through addStringField, and the
		// stage counter through addIntField.
		formatter.addIdField(Columns.PROJECT_ID, object.getProjectID());
		formatter.addIdField(Columns.DOC_ID, object.getDocID());
		formatter.addIdField(Columns.DOCVERSION_ID, object.getDocVersionID());
		formatter.addIdField(Columns.USER_ID, object.getUserID());
		formatter.addIdField(Columns.GROUP_ID, object.getGroupID());
		formatter.addIdField(Columns.STATUS_ID, object.getStatusID());
		formatter.addStringField(Columns.COMMENT, object.getComment(), false);
		formatter.addIntField(Columns.STAGE_COUNTER, object.getStageCounter());
		formatter.addStringField(Columns.REASONS, object.getReasonsForRejection(), false);
		formatter.addIdField(Columns.COPIED_FROM, object.getCopiedFrom());
	}

	@Override
	public void insert(AppContext ctx, String id, PageListUserApproval object) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, object);
	}

	@Override
	public void update(AppContext ctx, PageListUserApproval object) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, object);
	}

	@Override
	protected void saveSubitems(AppContext ctx, PageListUserApproval object) throws SQLException, Exception
	{
		// no sub items
	}

	/**
	 * Removes the row with this id from this table through the inherited destroy.
	 */
	public void destroy(AppContext ctx, String id) throws SQLException, Exception
	{
		destroy(ctx, id, TABLENAME);
	}
}
