/*
 * Persists the approval stage records of document versions to docVersion_approval_info and reads
 * them back, either from the table itself or from view rows whose columns carry the DVAI_ prefix.
 * Both read paths go through loadColumns, so a table load and a view load fill the same fields,
 * while writes go through setupData, which the base insert and update call. save picks insert or
 * update from the form of the object's ID. The query methods build a statement, run it through
 * loadList or a prepared statement, and hand each row to loadData. The select formatter from the
 * context is cleared before each query so conditions from an earlier use are not carried over.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps DocVersionApprovalInfo objects to the docVersion_approval_info table. Views expose the
 * same columns with the prefix DVAI_.
 */
public class DocVersionApprovalInfoDB extends BaseObjectDB<DocVersionApprovalInfo> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(DocVersionApprovalInfoDB.class);

	public static final String TABLENAME = "docVersion_approval_info";
	/**
	 * Put in front of every column name, including Id, Deleted and Last_Modified, when
	 * loadViewData reads a view row.
	 */
	public static final String VIEWPREFIX = "DVAI_";

	/**
	 * Column names of the table. setupData uses them bare, and loadColumns puts the empty prefix
	 * or DVAI_ in front of them.
	 */
	public class Columns
	{
		public static final String Project_ID 					= "Project_ID";
		public static final String DocVer_ID 					= "DocVer_ID";
		public static final String Stage_ID 					= "Stage_ID";
		public static final String Stage_Name 					= "Stage_Name";
		public static final String Stage_Counter 				= "Stage_Counter";
		public static final String ApprovalState 				= "ApprovalState";
		public static final String ApprovalCycleState 			= "ApprovalCycleState";
		public static final String Approval_Due_Date 			= "Approval_Due_Date";
		public static final String Started_Date 				= "Started_Date";
		public static final String Started_User_ID 				= "Started_User_ID";
		public static final String Starter_Delegate_ID 			= "Starter_Delegate_ID";
		public static final String Workflow_Task_ID 			= "Workflow_Task_ID";
		public static final String CopiedFrom 					= "CopiedFrom";
		public static final String Overdue_Notification_Sent 	= "Overdue_Notification_Sent";
		public static final String DueDate_Attribute_ID 		= "DueDate_Attribute_ID";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected boolean loadData(ResultSet rs, DocVersionApprovalInfo info) throws SQLException
	{
		// The base class reads the common fields and decides whether the row is taken; the stage
		// columns are read and successfulUpdate is called only when it returns true.
		boolean retval = super.loadData(rs, info);
		if (retval)
		{
			// The empty prefix selects the table's own column names.
			loadColumns(rs, info, "");
			info.successfulUpdate();
		}
		return retval;
	}

	/**
	 * Reads the info from the DVAI_ columns of a view row. An empty DVAI_Id leaves the object with
	 * an empty ID.
	 */
	public boolean loadViewData(ResultSet rs, DocVersionApprovalInfo info) throws SQLException
	{
		try
		{
			// This path does not call super.loadData, so the ID, deleted flag and modification
			// time are read here from the prefixed columns.
			info.setObjectID(JdbcUtility.getID(rs, VIEWPREFIX + "Id"));
			info.setDeleted(JdbcUtility.getBoolean(rs, VIEWPREFIX + "Deleted"));
			info.setModTimeStamp(rs.getTimestamp(VIEWPREFIX + "Last_Modified"));
			loadColumns(rs, info, VIEWPREFIX);
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadViewData", ex.getMessage());
			// The message is logged and the same exception is rethrown, so callers still see the
			// failure.
			throw ex;
		}
		return true;
	}

	/**
	 * Shared by the table load and the view load, with prefix either empty or DVAI_.
	 * ApprovalCycleState is read with rs.getShort, so a SQL NULL in that column comes back as 0.
	 */
	private void loadColumns(ResultSet rs, DocVersionApprovalInfo info, String prefix) throws SQLException
	{
		info.setProjectID(JdbcUtility.getID(rs, prefix + Columns.Project_ID));
		info.setDocVersionID(JdbcUtility.getID(rs, prefix + Columns.DocVer_ID));
		info.setStageID(JdbcUtility.getID(rs, prefix + Columns.Stage_ID));
		info.setStageName(JdbcUtility.getString(rs, prefix + Columns.Stage_Name));
		info.setStageCounter(JdbcUtility.getInt(rs, prefix + Columns.Stage_Counter));
		info.setApprovalState(JdbcUtility.getID(rs, prefix + Columns.ApprovalState));
		info.setApprovalCycleState(rs.getShort(prefix + Columns.ApprovalCycleState));
		info.setApprovalDueDate(rs.getTimestamp(prefix + Columns.Approval_Due_Date));
		info.setStartedDate(rs.getTimestamp(prefix + Columns.Started_Date));
		info.setStartedUserID(JdbcUtility.getID(rs, prefix + Columns.Started_User_ID));
		info.setStarterDelegateID(JdbcUtility.getID(rs, prefix + Columns.Starter_Delegate_ID));
		info.setWorkflowTaskID(JdbcUtility.getID(rs, prefix + Columns.Workflow_Task_ID));
		info.setStageCopiedFrom(JdbcUtility.getID(rs, prefix + Columns.CopiedFrom));
		info.setOverdueNotificationSent(JdbcUtility.getBoolean(rs, prefix + Columns.Overdue_Notification_Sent));
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DocVersionApprovalInfo info)
	{
		formatter.addIdField(Columns.Project_ID, info.getProjectID());
		formatter.addIdField(Columns.DocVer_ID, info.getDocVersionID());
		formatter.addIdField(Columns.Stage_ID, info.getStageID());
		formatter.addStringField(Columns.Stage_Name, info.getStageName(), false);
		formatter.addIntField(Columns.Stage_Counter, info.getStageCounter());
		formatter.addIdField(Columns.ApprovalState, info.getApprovalState());
		formatter.addIntField(Columns.ApprovalCycleState, info.getApprovalCycleState());
		// A null due date goes through nullifyTimestampField, while a null started date below adds
		// no Started_Date field at all.
		if (info.getApprovalDueDate() != null)
		{
			formatter.addTimestampField(Columns.Approval_Due_Date, info.getApprovalDueDate());
		}
		else
		{
			formatter.nullifyTimestampField(Columns.Approval_Due_Date);
		}
		if (info.getStartedDate() != null)
		{
			formatter.addTimestampField(Columns.Started_Date, info.getStartedDate());
		}
		formatter.addIdField(Columns.Started_User_ID, info.getStartedUserID());
		formatter.addIdField(Columns.Starter_Delegate_ID, info.getStarterDelegateID());
		formatter.addIdField(Columns.Workflow_Task_ID, info.getWorkflowTaskID());
		formatter.addIdField(Columns.CopiedFrom, info.getStageCopiedFrom());
		formatter.addBooleanField(Columns.Overdue_Notification_Sent, info.isOverdueNotificationSent());
		formatter.addBooleanField("Deleted", info.isDeleted());
	}

	@Override
	public void insert(AppContext ctx, String id, DocVersionApprovalInfo info) throws SQLException, Exception
	{
		// The info is flagged modified before the base insert, whatever its earlier state.
		info.setModified(true);
		super.insert(ctx, TABLENAME, id, info);
	}

	@Override
	public void update(AppContext ctx, DocVersionApprovalInfo info) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, info);
	}

	@Override
	protected void saveSubitems(AppContext ctx, DocVersionApprovalInfo info) throws SQLException, Exception
	{
		// no sub items
	}

	/**
	 * Inserts the info when it has no ID yet, else updates it.
	 */
	public void save(AppContext ctx, DocVersionApprovalInfo info) throws SQLException, Exception
	{
		// An ID that already has the generator's format means the row exists and is updated. Any
		// other value gets a fresh ID from the site's generator, and the row is inserted under
		// that ID.
		if (IdGenerator.isIDFormat(info.getObjectID()))
		{
			update(ctx, info);
		}
		else
		{
			insert(ctx, ctx.getIdGenerator().getNextDocVersionApprovalInfoID(ctx.getSiteID()), info);
		}
		// Reached after either branch, and only when the write did not throw.
		info.successfulUpdate();
	}

	public void destroy(AppContext ctx, String id) throws SQLException, Exception
	{
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * The stages recorded for a document version in counter order; deleted records only when
	 * notDeletedOnly is false. Returns null when there are none.
	 */
	public Vector<DocVersionApprovalInfo> loadApprovalStages(AppContext ctx, String docVersionID, boolean notDeletedOnly) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIdWhereField(docVersionID, Columns.DocVer_ID, (short) 1);
		if (notDeletedOnly)
		{
			// Without this condition, deleted stage records are returned as well.
			formatter.addBooleanWhereField(false, "Deleted");
		}
		// Ordering by Stage_Counter lets loadApprovalStatusByDocVersion take the last element as
		// the stage with the highest counter.
		formatter.addOrderByField(Columns.Stage_Counter);
		Vector<DocVersionApprovalInfo> list = loadList(ctx, formatter.getStatement());
		// An empty result is turned into null, so callers must check for null and not for an empty
		// vector.
		return list.isEmpty() ? null : list;
	}

	/**
	 * Runs a plain statement string and loads each row into a new object. Rows that loadData
	 * rejects are skipped and never added to the list.
	 */
	private Vector<DocVersionApprovalInfo> loadList(AppContext ctx, String statementString) throws SQLException
	{
		Vector<DocVersionApprovalInfo> list = new Vector<DocVersionApprovalInfo>();
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				DocVersionApprovalInfo info = new DocVersionApprovalInfo();
				if (loadData(rs, info))
				{
					list.add(info);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadList", statementString, ex);
			throw ex;
		}
		return list;
	}

	/**
	 * Fills info with the current stage of the document version: the non-deleted record with the
	 * highest stage counter. info stays cleared when there is none.
	 */
	public void loadApprovalStatusByDocVersion(AppContext ctx, DocVersionApprovalInfo info, String docVersionID) throws SQLException
	{
		// Cleared first so that, for a version without stages, info keeps no values from an
		// earlier load.
		info.clear();
		Vector<DocVersionApprovalInfo> stages = loadApprovalStages(ctx, docVersionID, true);
		if (stages != null)
		{
			// Example: non-deleted stages with counters 1, 2 and 3 come back in that order, and
			// the record with counter 3 is copied into info.
			info.copy(stages.lastElement());
			info.successfulUpdate();
		}
	}

	/**
	 * The record of one stage on one document version; an empty, not loaded object when the stage
	 * was not run on that version.
	 */
	public DocVersionApprovalInfo loadByDocVersionAndStageID(AppContext ctx, String docVersionID, String stageID) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIdWhereField(docVersionID, Columns.DocVer_ID, (short) 1);
		formatter.addIdWhereField(stageID, Columns.Stage_ID, (short) 1);
		formatter.addBooleanWhereField(false, "Deleted");
		Vector<DocVersionApprovalInfo> list = loadList(ctx, formatter.getStatement());
		// When several non-deleted records share the version and the stage, only the first row
		// returned is used.
		return list.isEmpty() ? new DocVersionApprovalInfo() : list.firstElement();
	}

	/**
	 * The most recently started stage record of any version of the document, optionally limited
	 * to one project; an empty, not loaded object when no stage was started.
	 */
	public DocVersionApprovalInfo loadLastStartedDocVersionApprovalInfo(AppContext ctx, String documentID, String projectID) throws SQLException
	{
		// Doc_Id is bound as parameter 1, and Project_ID as parameter 2 only when projectID is
		// given, matching the optional clause. The second sort key breaks ties: for two stages
		// started at the same instant with counters 2 and 3, the one with counter 3 comes first.
		String statementString = "SELECT * FROM " + TABLENAME + " WHERE Deleted = 0 AND " + Columns.Started_Date + " IS NOT NULL AND "
				+ Columns.DocVer_ID + " IN (SELECT ID FROM Doc_Version WHERE Doc_Id = ?)"
				+ (projectID != null ? " AND " + Columns.Project_ID + " = ?" : "")
				+ " ORDER BY " + Columns.Started_Date + " DESC, " + Columns.Stage_Counter + " DESC";
		DocVersionApprovalInfo info = new DocVersionApprovalInfo();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			pstmt.setString(1, documentID);
			if (projectID != null)
			{
				pstmt.setString(2, projectID);
			}
			try (ResultSet rs = pstmt.executeQuery())
			{
				// Only the first, newest row is read. With no row, info is returned exactly as it
				// was constructed.
				if (rs.next())
				{
					loadData(rs, info);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadLastStartedDocVersionApprovalInfo", statementString, ex);
			throw ex;
		}
		return info;
	}

	public Set<String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException
	{
		// Delegates to the base class for the distinct values of DueDate_Attribute_ID in this
		// table.
		return super.loadDestinctColumnValues(ctx, TABLENAME, Columns.DueDate_Attribute_ID, true, false);
	}
}
