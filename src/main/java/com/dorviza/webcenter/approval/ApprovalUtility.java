package com.dorviza.webcenter.approval;

import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.forwardaction.ForwardActionDB;
import com.dorviza.webcenter.forwardaction.ForwardActionFeedbackWrapper;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Helpers of the approval cycle: finding the project, folder and document an approval rule
 * belongs to, and carrying approvals from the previous version of a document to a new stage.
 */
public class ApprovalUtility
{
	/**
	 * Completes the level of an approval rule: a version gives its document, a document the
	 * project and folder it is in. The result holds the keys projectID, folderID, documentID and
	 * docVersionID for the values that are known; a missing key means none.
	 */
	public static Properties resolveProjectFolderDocument(AppContext ctx, String projectID, String folderID, String docID, String docVersionID)
			throws SQLException, Exception
	{
		if (IdGenerator.isIDFormat(docVersionID) && !IdGenerator.isIDFormat(docID))
		{
			DocVersion docVersion = new DocVersion();
			if (new DocVersionDB().load(ctx, docVersionID, docVersion))
			{
				docID = docVersion.getDocumentID();
			}
		}
		if (IdGenerator.isIDFormat(docID) && (!IdGenerator.isIDFormat(projectID) || !IdGenerator.isIDFormat(folderID)))
		{
			Vector<ProjectDoc> projectDocs = new Vector<ProjectDoc>();
			new ProjectDocMgrDB().loadByDocumentId(ctx, docID, projectDocs);
			for (ProjectDoc projectDoc : projectDocs)
			{
				if (!IdGenerator.isIDFormat(projectID) || projectID.equalsIgnoreCase(projectDoc.getProjectID()))
				{
					projectID = projectDoc.getProjectID();
					folderID = projectDoc.getFolderID();
					break;
				}
			}
		}
		Properties props = new Properties();
		putIfSet(props, "projectID", projectID);
		putIfSet(props, "folderID", folderID);
		putIfSet(props, "documentID", docID);
		putIfSet(props, "docVersionID", docVersionID);
		return props;
	}

	private static void putIfSet(Properties props, String key, String value)
	{
		if (value != null && value.length() > 0)
		{
			props.put(key, value);
		}
	}

	/**
	 * Copies the approved statuses that the approvers of the stage gave on the previous version
	 * onto the new version, so they need not approve again.
	 */
	public static void inheritApprovedStatuses(AppContext ctx, DocVersion docVersion, ComplexApprovalStage stage, String projectID)
			throws SQLException, Exception
	{
		copyPreviousStatuses(ctx, docVersion, stage, stage.approvers(), true);
	}

	/**
	 * Copies the statuses the approvers gave in the stage of the same name on the previous version.
	 * Returns the approvers whose status was copied and who carry a forwarded approval, which is
	 * then no longer needed.
	 */
	public static List<ComplexStageApprover> inheritUserApprovalStatuses(AppContext ctx, DocVersion docVersion, ComplexApprovalStage stage,
			Vector<ComplexStageApprover> approvers) throws SQLException, Exception
	{
		List<ComplexStageApprover> forwarded = new ArrayList<ComplexStageApprover>();
		for (ComplexStageApprover approver : copyPreviousStatuses(ctx, docVersion, stage, approvers, false))
		{
			if (approver.getForwardedApproval() != null)
			{
				forwarded.add(approver);
			}
		}
		return forwarded;
	}

	/**
	 * Gives each user approver of the stage the approval forwarding that user has active
	 * (Forwarded_Actions), so that the stage's to-do goes to the user it is forwarded to. Returns
	 * the forwardings that were copied into the stage.
	 */
	public static ForwardActionFeedbackWrapper copyForwardedApprovers(AppContext ctx, String projectID, DocVersion docVersion, ComplexApprovalStage stage)
			throws SQLException, Exception
	{
		ForwardActionFeedbackWrapper feedback = new ForwardActionFeedbackWrapper();
		String statementString = "SELECT * FROM " + ForwardActionDB.TABLENAME + " WHERE Deleted = 0 AND " + ForwardActionDB.Columns.ACTIVE
				+ " = 1 AND " + ForwardActionDB.Columns.FORWARDED_BY_ID + " = ? AND (" + ForwardActionDB.Columns.ACTIVE_UNTIL + " IS NULL OR "
				+ ForwardActionDB.Columns.ACTIVE_UNTIL + " > ?) ORDER BY ID";
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			for (ComplexStageApprover approver : stage.approvers())
			{
				if (!approver.isUserApprover() || approver.isDeleted())
				{
					continue;
				}
				pstmt.setString(1, approver.approverUserID());
				pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				try (ResultSet rs = pstmt.executeQuery())
				{
					if (rs.next())
					{
						ForwardAction forwardAction = new ForwardAction();
						new ForwardActionDB().loadData(rs, forwardAction);
						approver.setForwardAction(forwardAction);
						feedback.addForwardedApproval(forwardAction);
					}
				}
			}
		}
		return feedback;
	}

	/**
	 * Copies the non-deleted submitted statuses of the previous version (only approved ones when
	 * approvedOnly) that the given approvers gave in the stage of the same name onto this version
	 * and stage, remembering the row they were copied from. Returns the approvers that got a status.
	 */
	private static List<ComplexStageApprover> copyPreviousStatuses(AppContext ctx, DocVersion docVersion, ComplexApprovalStage stage,
			Vector<ComplexStageApprover> approvers, boolean approvedOnly) throws SQLException, Exception
	{
		List<ComplexStageApprover> copied = new ArrayList<ComplexStageApprover>();
		if (approvers == null || docVersion.getVersionCounter() <= 1)
		{
			return copied;
		}
		DocVersion previous = new DocVersionDB().loadVersionByDocIDAndCounter(ctx, docVersion.getDocumentID(), docVersion.getVersionCounter() - 1);
		if (previous == null || !IdGenerator.isIDFormat(previous.getObjectID()))
		{
			return copied;
		}
		PageListUserApprovalDB approvalDB = new PageListUserApprovalDB();
		String statementString = "SELECT * FROM " + PageListUserApprovalDB.TABLENAME + " WHERE Deleted = 0 AND "
				+ PageListUserApprovalDB.Columns.DOCVERSION_ID + " = ? AND " + PageListUserApprovalDB.Columns.STAGE_COUNTER + " IN (SELECT "
				+ DocVersionApprovalInfoDB.Columns.Stage_Counter + " FROM " + DocVersionApprovalInfoDB.TABLENAME + " WHERE Deleted = 0 AND "
				+ DocVersionApprovalInfoDB.Columns.DocVer_ID + " = ? AND " + DocVersionApprovalInfoDB.Columns.Stage_Name + " = ?) ORDER BY Last_Modified DESC";
		List<PageListUserApproval> previousStatuses = new ArrayList<PageListUserApproval>();
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			pstmt.setString(1, previous.getObjectID());
			pstmt.setString(2, previous.getObjectID());
			pstmt.setString(3, stage.name());
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					PageListUserApproval status = new PageListUserApproval();
					if (approvalDB.loadData(rs, status))
					{
						previousStatuses.add(status);
					}
				}
			}
		}
		for (ComplexStageApprover approver : approvers)
		{
			for (PageListUserApproval status : previousStatuses)
			{
				boolean sameApprover = approver.isUserApprover()
						? status.getUserID().equalsIgnoreCase(approver.approverUserID())
						: status.getGroupID().equalsIgnoreCase(approver.approverGroupID());
				if (!sameApprover)
				{
					continue;
				}
				if (approvedOnly && !ApprovalStatus.isApprovedAppStatus(status.getStatusID()))
				{
					break;
				}
				// the latest status of the approver counts
				PageListUserApproval copy = new PageListUserApproval();
				copy.setProjectID(status.getProjectID());
				copy.setDocID(status.getDocID());
				copy.setDocVersionID(docVersion.getObjectID());
				copy.setUserID(status.getUserID());
				copy.setGroupID(status.getGroupID());
				copy.setStatusID(status.getStatusID());
				copy.setComment(status.getComment());
				copy.setStageCounter((short) stage.counter());
				copy.setCopiedFrom(IdGenerator.isIDFormat(status.getCopiedFrom()) ? status.getCopiedFrom() : status.getObjectID());
				approvalDB.insert(ctx, ctx.getIdGenerator().getNextPageListUserApprovalIndex(ctx.getSiteID()), copy);
				copied.add(approver);
				break;
			}
		}
		return copied;
	}
}
