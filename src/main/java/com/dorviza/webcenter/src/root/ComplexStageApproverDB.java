/*
 * Reads and writes the approver rows of stages. Saving writes every column through setupData,
 * including the origin fields and the Deleted flag. Loading rebuilds each approver with initialize
 * and setOriginalApprover and then records it as saved. findApproversByStageID is the only query;
 * it returns non-deleted rows ordered by ID and can also drop user approvers whose user is gone.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps ComplexStageApprover objects to the Stage_Approvers table.
 */
public class ComplexStageApproverDB extends BaseObjectDB<ComplexStageApprover>
{
	private static final Logger _logger = LogMgr.getLogger(ComplexStageApproverDB.class);

	public static final String TABLENAME = "Stage_Approvers";

	public class Columns
	{
		public static final String Stage_ID 				= "Stage_ID";
		public static final String User_ID 					= "User_ID";
		public static final String Group_ID 				= "Group_ID";
		public static final String Approver_Type 			= "Approver_Type";
		public static final String Original_Group_ID 		= "Original_Group_ID";
		public static final String Original_Approver_ID 	= "Original_Approver_ID";
		public static final String Original_Approver_Type 	= "Original_Approver_Type";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected boolean loadData(ResultSet rs, ComplexStageApprover approver) throws SQLException
	{
		// The base class reads the common columns first, and a false result makes
		// findApproversByStageID skip the row.
		boolean retval = super.loadData(rs, approver);
		if (retval)
		{
			try
			{
				approver.initialize(JdbcUtility.getString(rs, Columns.Stage_ID), JdbcUtility.getID(rs, Columns.User_ID),
						JdbcUtility.getID(rs, Columns.Group_ID), JdbcUtility.getInt(rs, Columns.Approver_Type));
				// setOriginalApprover sets the modified flag, so successfulUpdate is called only
				// after it, as the last step.
				approver.setOriginalApprover(JdbcUtility.getID(rs, Columns.Original_Group_ID), JdbcUtility.getID(rs, Columns.Original_Approver_ID),
						JdbcUtility.getInt(rs, Columns.Original_Approver_Type));
				approver.successfulUpdate();
			}
			catch (SQLException ex)
			{
				_logger.logp(Level.SEVERE, "ComplexStageApproverDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ComplexStageApprover approver)
	{
		formatter.addIdField(Columns.Stage_ID, approver.stageID());
		formatter.addIdField(Columns.User_ID, approver.approverUserID());
		formatter.addIdField(Columns.Group_ID, approver.approverGroupID());
		formatter.addIntField(Columns.Approver_Type, approver.approverType());
		formatter.addIdField(Columns.Original_Group_ID, approver.originalApproverGroupID());
		formatter.addIdField(Columns.Original_Approver_ID, approver.originalApproverID());
		formatter.addIntField(Columns.Original_Approver_Type, approver.originalApproverType());
		// Deleted is written on every save; saveApprovers uses markAsDeleted for rows that leave a
		// stage.
		formatter.addBooleanField("Deleted", approver.isDeleted());
	}

	@Override
	public void insert(AppContext ctx, String id, ComplexStageApprover approver) throws SQLException, Exception
	{
		// initialize does not set the modified flag, so it is set here before the base insert.
		approver.setModified(true);
		super.insert(ctx, TABLENAME, id, approver);
	}

	@Override
	public void update(AppContext ctx, ComplexStageApprover approver) throws SQLException, Exception
	{
		// Nothing forces the flag here; saveApprovers calls this only for approvers that are
		// modified.
		super.update(ctx, TABLENAME, approver);
	}

	@Override
	protected void saveSubitems(AppContext ctx, ComplexStageApprover approver) throws SQLException, Exception
	{
		// no sub items
	}

	/**
	 * All non-deleted approvers of the stage, deactivated users included.
	 */
	public Vector<ComplexStageApprover> findApproversByStageID(AppContext ctx, String stageID) throws SQLException
	{
		// The default keeps approvers whose user is deleted.
		return findApproversByStageID(ctx, stageID, true);
	}

	/**
	 * The non-deleted approvers of the stage. Without loadDeletedUsers, user approvers whose user
	 * is deleted are left out.
	 */
	public Vector<ComplexStageApprover> findApproversByStageID(AppContext ctx, String stageID, boolean loadDeletedUsers) throws SQLException
	{
		Vector<ComplexStageApprover> approvers = new Vector<ComplexStageApprover>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIdWhereField(stageID, Columns.Stage_ID, (short) 1);
		formatter.addBooleanWhereField(false, "Deleted");
		// Ordering by ID gives repeated loads of a stage the same approver order.
		formatter.addOrderByField("ID");
		String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				ComplexStageApprover approver = new ComplexStageApprover();
				if (loadData(rs, approver))
				{
					approvers.add(approver);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ComplexStageApproverDB", "findApproversByStageID", statementString, ex);
			throw ex;
		}
		// Runs after the result set is closed. It walks backwards so that remove(i) never shifts
		// an index still to be visited, and it loads one user per user approver. An approver is
		// dropped when its user does not load or is flagged deleted; group approvers are always
		// kept.
		if (!loadDeletedUsers)
		{
			UserDB userDB = new UserDB();
			for (int i = approvers.size() - 1; i >= 0; i--)
			{
				ComplexStageApprover approver = approvers.get(i);
				User user = new User();
				if (approver.isUserApprover() && (!userDB.load(ctx, approver.approverUserID(), user) || user.isDeleted()))
				{
					approvers.remove(i);
				}
			}
		}
		return approvers;
	}
}
