/*
 * Persists approval masters through the BaseObjectDB hooks. loadData reads a row into the object,
 * setupData lists the columns to write, and insert, update and markAsDeleted pass the table name
 * to the base methods. createApprovalMasterObject loads or creates the master of a document
 * version, and reAssignAppMasterToPM moves masters to the project manager with one UPDATE.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps ComplexApprovalMaster objects to the Approval_Master table: one approval master per
 * document version whose approval is set up.
 */
public class ComplexApprovalMasterDB extends BaseObjectDB<ComplexApprovalMaster>
{
	private static final Logger _logger = LogMgr.getLogger(ComplexApprovalMasterDB.class);

	public static final String TABLENAME = "Approval_Master";

	public class Columns
	{
		public static final String USER_ID 		= "User_Id";
		public static final String DOCVER_ID 	= "DocVersion_Id";
		public static final String GROUP_ID 	= "Group_Id";
		public static final String PROJECT_ID 	= "Project_Id";
		public static final String PMISMASTER 	= "PMIsMaster";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected boolean loadData(ResultSet rs, ComplexApprovalMaster master) throws SQLException
	{
		// The base class reads the common columns first; the specific columns are read only when
		// it reports success.
		boolean retval = super.loadData(rs, master);
		if (retval)
		{
			master.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			master.setDocVersionID(JdbcUtility.getID(rs, Columns.DOCVER_ID));
			master.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
			master.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
			master.setPMIsMaster(JdbcUtility.getBoolean(rs, Columns.PMISMASTER));
			// successfulUpdate is called once all the setters above have run, because each of them
			// can raise the modified flag.
			master.successfulUpdate();
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ComplexApprovalMaster master)
	{
		formatter.addIdField(Columns.USER_ID, master.getUserID());
		formatter.addIdField(Columns.DOCVER_ID, master.getDocVersionID());
		formatter.addIdField(Columns.GROUP_ID, master.getGroupID());
		formatter.addIdField(Columns.PROJECT_ID, master.getProjectID());
		formatter.addBooleanField(Columns.PMISMASTER, master.getPMIsMaster());
		// The deleted flag is written with the other fields, so an update also carries the
		// object's deleted state.
		formatter.addBooleanField("Deleted", master.isDeleted());
	}

	@Override
	public void insert(AppContext ctx, String id, ComplexApprovalMaster master) throws SQLException, Exception
	{
		// Setting modified before the base insert covers a master whose fields all kept their
		// defaults, where no setter would have raised the flag.
		master.setModified(true);
		super.insert(ctx, TABLENAME, id, master);
	}

	@Override
	public void update(AppContext ctx, ComplexApprovalMaster master) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, master);
	}

	@Override
	protected void saveSubitems(AppContext ctx, ComplexApprovalMaster master) throws SQLException, Exception
	{
		// no sub items
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME);
	}

	/**
	 * The non-deleted approval master of the document version, or null.
	 */
	public ComplexApprovalMaster loadByDocVersionID(AppContext ctx, String docVersionID) throws SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// Only rows with Deleted false match. If several rows match, the first row read wins.
		formatter.addIdWhereField(docVersionID, Columns.DOCVER_ID, (short) 1);
		formatter.addBooleanWhereField(false, "Deleted");
		String statementString = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString))
		{
			if (rs.next())
			{
				ComplexApprovalMaster master = new ComplexApprovalMaster();
				loadData(rs, master);
				return master;
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ComplexApprovalMasterDB", "loadByDocVersionID", statementString, ex);
			throw ex;
		}
		return null;
	}

	/**
	 * Gives the document version its approval master unless it has one: the master user or group
	 * of the version's approval rule (stage master option 2 or 3), else the project manager.
	 */
	public ComplexApprovalMaster createApprovalMasterObject(AppContext ctx, String projectID, DocVersion docVersion) throws SQLException, Exception
	{
		// An existing non-deleted master is returned as is, so a repeated call returns the stored
		// master instead of inserting another.
		ComplexApprovalMaster master = loadByDocVersionID(ctx, docVersion.getObjectID());
		if (master != null)
		{
			return master;
		}
		master = new ComplexApprovalMaster();
		master.setProjectID(projectID);
		master.setDocVersionID(docVersion.getObjectID());
		ComplexApprovalRule rule = new ComplexApprovalRuleDB().findByProjectFolderDocumentID(ctx, projectID, null,
				docVersion.getDocumentID(), docVersion.getObjectID());
		// A missing rule falls through to the project manager, as does option 2 with a null master
		// user or option 3 with a null group. For example, option 3 with a group set stores only
		// the group ID.
		if (rule != null && rule.stageMasterOption() == 2 && rule.masterUserID() != null)
		{
			master.setUserID(rule.masterUserID());
		}
		else if (rule != null && rule.stageMasterOption() == 3 && rule.masterGroupID() != null)
		{
			master.setGroupID(rule.masterGroupID());
		}
		else
		{
			master.setPMIsMaster(true);
		}
		// The new ID comes from the site's approval-master counter in the ID generator.
		insert(ctx, ctx.getIdGenerator().getNextCAppMasterIndex(ctx.getSiteID()), master);
		master.successfulUpdate();
		return master;
	}

	/**
	 * Hands the approval masters held by the user (or the group), in one project or in all, to
	 * the project manager.
	 */
	public void reAssignAppMasterToPM(AppContext ctx, String userID, String groupID, String projectID) throws SQLException
	{
		// A non-null userID wins: when both IDs are given, only the user column is matched and
		// groupID is ignored.
		String column = (userID != null) ? Columns.USER_ID : Columns.GROUP_ID;
		// Both IDs are cleared and PMIsMaster is set to 1, so after the update the project manager
		// is the only master of each matched row. Deleted rows are left alone.
		String statementString = "UPDATE " + TABLENAME + " SET " + Columns.USER_ID + " = NULL, " + Columns.GROUP_ID + " = NULL, "
				+ Columns.PMISMASTER + " = 1, Last_Modified = ? WHERE Deleted = 0 AND " + column + " = ?"
				+ (projectID != null ? " AND " + Columns.PROJECT_ID + " = ?" : "");
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			// Parameter positions follow the SQL: 1 is Last_Modified, 2 is the user or group ID,
			// and 3 is the project ID only when one is given. A null projectID reassigns across
			// all projects.
			pstmt.setString(2, (userID != null) ? userID : groupID);
			if (projectID != null)
			{
				pstmt.setString(3, projectID);
			}
			pstmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ComplexApprovalMasterDB", "reAssignAppMasterToPM", statementString, ex);
			throw ex;
		}
	}
}
