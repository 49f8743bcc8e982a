/*
 * Reads and writes approval stages and their approvers, and handles what surrounds a stage once it
 * runs. saveComplexAppStage inserts or updates the stage row and then reconciles its approver rows
 * through saveApprovers. The loaders query by rule ID, and optionally by counter, through the
 * select formatter held by the AppContext. checkExistingPlaceholderGroups returns a map of group
 * ID to member IDs, the same shape that expandApprovalGroupsInStage takes. updateToDoList reads
 * the approvers back from the table, so the stage and its approvers must be saved before it runs.
 * Due date offsets are kept in milliseconds on the object and in seconds in the table.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.exceptions.ApproversWithoutViewPermissionsException;
import com.dorviza.webcenter.exceptions.StageContainsPlaceholdergroupException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database access for the stages of approval rules (Approval_Stage), their approvers and the
 * to-do entries a started stage gives its approvers.
 */
public class ComplexApprovalStageDB extends BaseObjectDB<ComplexApprovalStage>
{
	private static final Logger _logger = LogMgr.getLogger(ComplexApprovalStageDB.class);

	public static final String TABLENAME = "Approval_Stage";

	/**
	 * Column names of Approval_Stage. The Deleted column is used below by its literal name instead
	 * of a constant here.
	 */
	public class Columns
	{
		public static final String Approval_Rule_ID 		= "Approval_Rule_ID";
		public static final String Stage_Name 				= "Stage_Name";
		public static final String Stage_Counter 			= "Stage_Counter";
		public static final String DueDate 					= "DueDate";
		/** stored in seconds, like the rule's due date offset */
		public static final String LeadTime 				= "LeadTime";
		public static final String CondApprovalAllowed 		= "CondApprovalAllowed";
		public static final String FwdApprovalLinkAllowed 	= "FwdApprovalLinkAllowed";
		/**
		 * The constant name is shorter than the column it names, KeepFwdApprovalNewVersion, which
		 * is read and written from isKeepForwardedApprovalNewVersion.
		 */
		public static final String KeepFwdApproval 			= "KeepFwdApprovalNewVersion";
		public static final String UponRejection 			= "UponRejection";
		public static final String RequireReview 			= "RequireReview";
		public static final String InheritPrevApprovals 	= "InheritPrevApprovals";
		/**
		 * Holds an attribute ID; loadMilestoneAttributeIds collects the distinct values of this
		 * column.
		 */
		public static final String DueDateAttributeID 		= "DueDate_Attribute_ID";
		/** stored in seconds */
		public static final String DueDateOffset 			= "DueDate_Offset";
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected ComplexApprovalStage makeItem()
	{
		return new ComplexApprovalStage();
	}

	/**
	 * Adds no result fields; loadData reads each stage column by name from the row it is given.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected boolean loadData(ResultSet rs, ComplexApprovalStage stage) throws SQLException
	{
		// The base class reads the common columns first. Stage fields are filled only when it
		// accepts the row, and a false result lets loadStages skip that row.
		boolean retval = super.loadData(rs, stage);
		if (retval)
		{
			try
			{
				// The thirteenth argument is always passed as null here. DueDate_Offset is stored
				// in seconds and turned into milliseconds, so 3600 in the table becomes 3600000;
				// setupData divides by 1000 on the way back. A NULL DueDate comes back from
				// getTimestamp as null.
				stage.initialize(JdbcUtility.getString(rs, Columns.Approval_Rule_ID),
						JdbcUtility.getString(rs, Columns.Stage_Name),
						JdbcUtility.getInt(rs, Columns.Stage_Counter),
						rs.getTimestamp(Columns.DueDate),
						rs.getLong(Columns.LeadTime),
						JdbcUtility.getBoolean(rs, Columns.CondApprovalAllowed),
						JdbcUtility.getBoolean(rs, Columns.FwdApprovalLinkAllowed),
						JdbcUtility.getBoolean(rs, Columns.KeepFwdApproval),
						JdbcUtility.getInt(rs, Columns.UponRejection),
						JdbcUtility.getInt(rs, Columns.RequireReview),
						JdbcUtility.getBoolean(rs, Columns.InheritPrevApprovals),
						JdbcUtility.getString(rs, Columns.DueDateAttributeID),
						null,
						rs.getLong(Columns.DueDateOffset) * 1000);
				// Called only after initialize has set every field, so the loaded stage is
				// recorded in its saved state.
				stage.successfulUpdate();
			}
			catch (SQLException ex)
			{
				// Logs only the message and rethrows, so the caller still sees the failure.
				_logger.logp(Level.SEVERE, "ComplexApprovalStageDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ComplexApprovalStage stage)
	{
		formatter.addIdField(Columns.Approval_Rule_ID, stage.approvalRuleID());
		formatter.addStringField(Columns.Stage_Name, stage.name(), false);
		formatter.addIntField(Columns.Stage_Counter, stage.counter());
		// A missing due date writes NULL explicitly, so clearing the date on the object also
		// clears it in the row instead of leaving the old value.
		if (stage.dueDate() != null)
		{
			formatter.addTimestampField(Columns.DueDate, stage.dueDate());
		}
		else
		{
			formatter.nullifyTimestampField(Columns.DueDate);
		}
		formatter.addIntField(Columns.LeadTime, (int) stage.leadTime());
		formatter.addBooleanField(Columns.CondApprovalAllowed, stage.isCondApprovalAllowed());
		formatter.addBooleanField(Columns.FwdApprovalLinkAllowed, stage.isFwdApprovalLinkAllowed());
		formatter.addBooleanField(Columns.KeepFwdApproval, stage.isKeepForwardedApprovalNewVersion());
		formatter.addIntField(Columns.UponRejection, stage.uponrejection());
		formatter.addIntField(Columns.RequireReview, stage.getRequireReviewState());
		formatter.addBooleanField(Columns.InheritPrevApprovals, stage.getInheritPreviousApprovals());
		formatter.addIdField(Columns.DueDateAttributeID, stage.getDueDateAttributeID());
		// Milliseconds go back to seconds with integer division: 5400000 is stored as 5400, and
		// 5400999 is also stored as 5400.
		formatter.addIntField(Columns.DueDateOffset, (int) (stage.getDueDateOffset() / 1000));
		// Deleted is written on every insert and update. This is how a stage flagged deleted on
		// the object drops out of loadStages, which asks for Deleted = false.
		formatter.addBooleanField("Deleted", stage.isDeleted());
	}

	@Override
	public void insert(AppContext ctx, String id, ComplexApprovalStage stage) throws SQLException, Exception
	{
		// A stage filled through initialize is not marked modified, so the flag is set here before
		// the stage is handed to the base insert.
		stage.setModified(true);
		super.insert(ctx, TABLENAME, id, stage);
	}

	@Override
	public void update(AppContext ctx, ComplexApprovalStage stage) throws SQLException, Exception
	{
		// Nothing forces the modified flag here; saveComplexAppStage sets it before calling.
		super.update(ctx, TABLENAME, stage);
	}

	/**
	 * A stage is also updated on its own, loaded without its approvers (its due date, say), so
	 * update leaves the approvers alone; saveComplexAppStage saves them.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, ComplexApprovalStage stage) throws SQLException, Exception
	{
		// approvers are saved by saveApprovers
	}

	/**
	 * Saves the stage's approvers: the stored approvers of this stage are updated when changed,
	 * the others (new ones, or ones copied from another stage) are inserted, and stored approvers
	 * that are no longer in the stage are marked deleted.
	 */
	private void saveApprovers(AppContext ctx, ComplexApprovalStage stage) throws SQLException, Exception
	{
		ComplexStageApproverDB approverDB = new ComplexStageApproverDB();
		// The stored rows come from the table rather than the object, so approvers removed from
		// stage.approvers() since loading are still found and can be marked deleted below.
		Vector<ComplexStageApprover> stored = approverDB.findApproversByStageID(ctx, stage.getObjectID());
		Vector<String> storedIDs = new Vector<String>();
		for (ComplexStageApprover approver : stored)
		{
			storedIDs.add(approver.getObjectID());
		}
		Vector<String> keptIDs = new Vector<String>();
		for (ComplexStageApprover approver : stage.approvers())
		{
			// Points every approver at this stage. setStageID marks an approver modified only when
			// its stage really changes.
			approver.setStageID(stage.getObjectID());
			// Matching is by object ID, not by equals(). An approver whose ID is among this
			// stage's rows is updated, and only when modified. Any other approver gets a fresh ID
			// and is inserted, including one that still carries the ID of another stage's row.
			if (storedIDs.contains(approver.getObjectID()))
			{
				if (approver.isModified())
				{
					approverDB.update(ctx, approver);
				}
			}
			else
			{
				// A new ID is drawn for each inserted approver. insert receives it as a parameter,
				// and the object's own ID is set only afterwards, followed by successfulUpdate.
				String id = ctx.getIdGenerator().getNextCStageApproverIndex(ctx.getSiteID());
				approverDB.insert(ctx, id, approver);
				approver.setObjectID(id);
				approver.successfulUpdate();
			}
			// For an inserted approver this is its new ID, which never appears among the stored
			// rows, so the deletion pass below cannot touch it.
			keptIDs.add(approver.getObjectID());
		}
		// Stored rows whose ID is not kept are flagged deleted, not removed, so
		// findApproversByStageID no longer returns them. For example, with stored {A, B} and a
		// stage holding A plus a new C: A is updated if modified, C is inserted, and B is marked
		// deleted.
		for (ComplexStageApprover approver : stored)
		{
			if (!keptIDs.contains(approver.getObjectID()))
			{
				approverDB.markAsDeleted(ctx, approver.getObjectID(), ComplexStageApproverDB.TABLENAME);
			}
		}
	}

	/**
	 * Inserts the stage when it has no ID yet, else updates it; its approvers are saved with it.
	 * Returns the stage.
	 */
	public ComplexApprovalStage saveComplexAppStage(AppContext ctx, ComplexApprovalStage stage) throws SQLException, Exception
	{
		// An ID in the generator's format means the stage already has a row and is updated; any
		// other ID leads to an insert under a newly drawn ID.
		if (IdGenerator.isIDFormat(stage.getObjectID()))
		{
			// Forced on before update, whether or not any stage field changed.
			stage.setModified(true);
			update(ctx, stage);
		}
		else
		{
			String id = ctx.getIdGenerator().getNextCAppStageIndex(ctx.getSiteID());
			insert(ctx, id, stage);
		}
		// Approvers are saved after the stage in both branches, keyed by the stage's object ID.
		saveApprovers(ctx, stage);
		stage.setLoaded(true);
		return stage;
	}

	/**
	 * The non-deleted stages of a rule in counter order, without approvers; null when there are
	 * none.
	 */
	public Vector<ComplexApprovalStage> loadStagesOfApprovalRule(AppContext ctx, String approvalRuleID) throws SQLException
	{
		// A counter of -1 turns off the counter condition, so all non-deleted stages of the rule
		// are loaded.
		Vector<ComplexApprovalStage> stages = loadStages(ctx, approvalRuleID, -1);
		// Callers get null, never an empty vector, when the rule has no stages.
		return stages.isEmpty() ? null : stages;
	}

	/**
	 * The stage of a rule with the given counter, with its approvers, or null.
	 */
	public ComplexApprovalStage findByRuleIDandStageCounter(AppContext ctx, String approvalRuleID, int counter) throws SQLException
	{
		// Loads with the counter condition; approvers are attached only to the stage that is
		// returned.
		Vector<ComplexApprovalStage> stages = loadStages(ctx, approvalRuleID, counter);
		if (stages.isEmpty())
		{
			return null;
		}
		// If several non-deleted rows share the counter, only the first in result order is used.
		ComplexApprovalStage stage = stages.firstElement();
		// Uses the overload that keeps approvers whose user is deleted.
		stage.setApprovers(new ComplexStageApproverDB().findApproversByStageID(ctx, stage.getObjectID()));
		// Called after the approvers are attached, as the last step before the stage is returned.
		stage.successfulUpdate();
		return stage;
	}

	/**
	 * A counter below 0 loads every stage of the rule, and 0 or more adds a Stage_Counter
	 * condition. Rows are ordered by Stage_Counter, and Deleted rows are left out.
	 */
	private Vector<ComplexApprovalStage> loadStages(AppContext ctx, String approvalRuleID, int counter) throws SQLException
	{
		Vector<ComplexApprovalStage> stages = new Vector<ComplexApprovalStage>();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter comes from the context, so it is cleared first to drop conditions left
		// from an earlier query.
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addIdWhereField(approvalRuleID, Columns.Approval_Rule_ID, (short) 1);
		if (counter >= 0)
		{
			formatter.addIntWhereField(counter, Columns.Stage_Counter, (short) 1, (short) -1);
		}
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addOrderByField(Columns.Stage_Counter);
		String statementString = formatter.getStatement();
		// The statement and result set are closed by try-with-resources. On an SQL error the
		// statement text is logged and the exception rethrown.
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				ComplexApprovalStage stage = new ComplexApprovalStage();
				if (loadData(rs, stage))
				{
					stages.add(stage);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ComplexApprovalStageDB", "loadStages", statementString, ex);
			throw ex;
		}
		return stages;
	}

	public Set<String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException
	{
		// Returns the distinct DueDate_Attribute_ID values across the whole table, not just one
		// rule.
		return super.loadDestinctColumnValues(ctx, TABLENAME, Columns.DueDateAttributeID, true, false);
	}

	/**
	 * Returns the members assigned in the project to each role group that approves in the stage.
	 * A role without assignees cannot approve: StageContainsPlaceholdergroupException. Roles
	 * already in knownRoles are not looked up again.
	 */
	public HashMap<String, Vector<String>> checkExistingPlaceholderGroups(AppContext ctx, DocVersion docVersion, ComplexApprovalStage stage,
			String projectID, HashMap<String, Vector<String>> knownRoles) throws StageContainsPlaceholdergroupException, SQLException, Exception
	{
		// The passed map is filled in place and returned, so one map can carry resolved roles
		// across several stages. Only a null knownRoles gets a new map.
		HashMap<String, Vector<String>> roleMapping = (knownRoles != null) ? knownRoles : new HashMap<String, Vector<String>>();
		GroupDB groupDB = new GroupDB();
		ProjectMgrDB projMgrDB = new ProjectMgrDB();
		for (ComplexStageApprover approver : stage.approvers())
		{
			// User approvers, deleted approvers and groups already in the map are skipped, so a
			// role that appears twice is looked up once.
			if (approver.isUserApprover() || approver.isDeleted() || roleMapping.containsKey(approver.approverGroupID()))
			{
				continue;
			}
			Group group = new Group();
			// Only groups that load and are roles are checked. Ordinary groups, and IDs that do
			// not load, stay out of the map.
			if (groupDB.load(ctx, approver.approverGroupID(), group) && group.isRole())
			{
				Vector<String> assigned = projMgrDB.loadMemberIDsAssignedToProjectRole(ctx, projectID, approver.approverGroupID());
				// A role with no assigned members throws at once. Roles resolved before it remain
				// in the caller's map.
				if (VectorUtils.isEmptyOrNull(assigned))
				{
					throw new StageContainsPlaceholdergroupException();
				}
				roleMapping.put(approver.approverGroupID(), assigned);
			}
		}
		return roleMapping;
	}

	/**
	 * Replaces the group approvers of the stage that stand for more than one decision by their
	 * members: an "all of group" approver (type 2) by each user of the group, a role by the users
	 * and groups assigned to it in roleAssignmentMap ("U" and "G" prefixed IDs). The expanded
	 * approvers remember where they came from, and the approvers of the stage are saved.
	 */
	public void expandApprovalGroupsInStage(AppContext ctx, DocVersion docVersion, ComplexApprovalStage stage,
			HashMap<String, Vector<String>> roleAssignmentMap) throws SQLException, Exception
	{
		// Runs in two passes. The first replaces role approvers found in roleAssignmentMap with
		// their assignees. The second replaces every type 2 approver, including those made by the
		// first pass, with the users of its group.
		Vector<ComplexStageApprover> expanded = new Vector<ComplexStageApprover>();
		boolean changed = false;
		for (ComplexStageApprover approver : stage.approvers())
		{
			String groupID = approver.approverGroupID();
			if (!approver.isUserApprover() && roleAssignmentMap != null && roleAssignmentMap.containsKey(groupID))
			{
				for (String member : roleAssignmentMap.get(groupID))
				{
					ComplexStageApprover assignee = new ComplexStageApprover();
					// A member with a "U" prefix becomes a user approver, and any other prefix is
					// treated as a group. Both drop the first character.
					if (member.startsWith("U"))
					{
						assignee.initialize(stage.getObjectID(), member.substring(1), null, 0);
					}
					else
					{
						String memberGroupID = member.substring(1);
						// The group ID is cut at its first "_UA", so "GX_UA1" becomes "X".
						int extension = memberGroupID.indexOf("_UA");
						if (extension > -1)
						{
							memberGroupID = memberGroupID.substring(0, extension);
						}
						// A group assignee keeps type 2 when the role approver was type 2, and
						// otherwise becomes type 1. A type 2 assignee is then expanded to users in
						// the second pass.
						assignee.initialize(stage.getObjectID(), null, memberGroupID, approver.approverType() == 2 ? 2 : 1);
					}
					// Both origin fields get the role's group ID, together with the role
					// approver's type.
					assignee.setOriginalApprover(groupID, groupID, approver.approverType());
					expanded.add(assignee);
				}
				// Set even when the role has no members, so the role approver then disappears from
				// the stage without replacement.
				changed = true;
			}
			else
			{
				expanded.add(approver);
			}
		}
		Vector<ComplexStageApprover> result = new Vector<ComplexStageApprover>();
		UserInGroupDB userInGroupDB = new UserInGroupDB();
		for (ComplexStageApprover approver : expanded)
		{
			if (approver.approverType() == 2)
			{
				Vector<UserInGroup> users = new Vector<UserInGroup>();
				userInGroupDB.loadByGroupID(ctx, approver.approverGroupID(), users, null, false);
				// Each user of the group becomes a type 0 approver. A group with no users
				// contributes none, and its type 2 approver is dropped.
				for (String userID : UserInGroup.getUserIDsFromVector(users))
				{
					ComplexStageApprover member = new ComplexStageApprover();
					member.initialize(stage.getObjectID(), userID, null, 0);
					// The original approver ID is carried over from the approver being expanded,
					// so a user reached through a role and then a group keeps the role's ID.
					member.setOriginalApprover(approver.approverGroupID(), approver.originalApproverID(), 2);
					result.add(member);
				}
				changed = true;
			}
			else
			{
				result.add(approver);
			}
		}
		// Nothing is written when no group was expanded. Otherwise the new list replaces the old
		// one, saveApprovers inserts the newly built approvers, and the expanded group rows are
		// marked deleted.
		if (changed)
		{
			stage.setApprovers(result);
			saveApprovers(ctx, stage);
		}
	}

	/**
	 * Every user approver of the stage must be able to view the document in its project folder,
	 * else ApproversWithoutViewPermissionsException.
	 */
	public void checkViewPermissions(AppContext ctx, String docVersionID, ComplexApprovalStage stage)
			throws ApproversWithoutViewPermissionsException, SQLException, Exception
	{
		Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx, null, null, null, docVersionID);
		String projectID = (String) props.get("projectID");
		// Without a project the check is skipped and nothing is thrown.
		if (projectID == null)
		{
			return;
		}
		Vector<String> viewers = new FolderMgrDB().getUserProjectMemberIDsWithFolderViewPermission(ctx, projectID,
				(String) props.get("folderID"), true);
		for (ComplexStageApprover approver : stage.approvers())
		{
			// Only live user approvers are checked, with the ID compared ignoring case. Group
			// approvers pass whatever their members' rights.
			if (approver.isUserApprover() && !approver.isDeleted() && !containsIgnoreCase(viewers, approver.approverUserID()))
			{
				throw new ApproversWithoutViewPermissionsException();
			}
		}
	}

	/**
	 * A null id never matches, because equalsIgnoreCase(null) is false.
	 */
	private static boolean containsIgnoreCase(Vector<String> ids, String id)
	{
		for (String each : ids)
		{
			if (each.equalsIgnoreCase(id))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts one to-do entry per approver of the stage on the approvers' to-do lists; an approval
	 * the approver forwarded (copyForwardedApprovers) is marked with that forwarding.
	 */
	public void updateToDoList(AppContext ctx, String docVersionID, String projectID, ComplexApprovalStage stage) throws SQLException, Exception
	{
		UserToDoDB userToDoDB = new UserToDoDB();
		// Approvers are read back from the table so each to-do refers to a stored approver ID; the
		// stage and its approvers must already be saved.
		Vector<ComplexStageApprover> approvers = new ComplexStageApproverDB().findApproversByStageID(ctx, stage.getObjectID());
		for (ComplexStageApprover approver : approvers)
		{
			UserToDo todo = new UserToDo();
			// Scans the stage's in-memory approvers for one with the same object ID that carries a
			// forwarded approval. If several match, the last one is used.
			for (ComplexStageApprover inStage : stage.approvers())
			{
				if (inStage.getForwardedApproval() != null && approver.getObjectID().equals(inStage.getObjectID()))
				{
					todo.setForwardApprovalID(inStage.getForwardedApproval().getObjectID(), inStage.getForwardedApproval());
				}
			}
			todo.setProjectID(projectID);
			todo.setDocVersionID(docVersionID);
			todo.setStageApproverID(approver.getObjectID());
			// Group approvers get one to-do for the group as a whole; members are not expanded
			// here.
			if (approver.isUserApprover())
			{
				todo.setUserID(approver.approverUserID());
			}
			else
			{
				todo.setGroupID(approver.approverGroupID());
			}
			// Every to-do is inserted under a newly drawn ID, so calling this twice for a stage
			// creates duplicates.
			userToDoDB.insert(ctx, ctx.getIdGenerator().getUserTodoListID(ctx.getSiteID()), todo);
		}
	}

	/**
	 * Replaces the old approver (a user, or a group when oldIsGroup) by the new group or user in
	 * the stage of a document version rule. Returns whether the stage changed.
	 */
	public boolean replaceStageApprover(AppContext ctx, ComplexApprovalStage stage, String docVersionID, String oldApproverID, boolean oldIsGroup,
			String originalApproverID, String originalApproverGroupID, boolean originalIsRole, String groupID, String userID) throws SQLException, Exception
	{
		// The new approver is a group when groupID has the generator's ID format; otherwise userID
		// is used as it is.
		boolean newIsGroup = IdGenerator.isIDFormat(groupID);
		String newApprover = newIsGroup ? groupID : userID;
		boolean replaced = false;
		for (ComplexStageApprover approver : stage.approvers())
		{
			// The old approver is matched by kind, user or group, and by ID ignoring case.
			boolean match = oldIsGroup
					? !approver.isUserApprover() && oldApproverID.equalsIgnoreCase(approver.approverGroupID())
					: approver.isUserApprover() && oldApproverID.equalsIgnoreCase(approver.approverUserID());
			// When originalApproverID is given, only approvers with that original approver ID,
			// ignoring case, are replaced; null matches every approver of the right kind.
			if (match && originalApproverID != null && !originalApproverID.equalsIgnoreCase(approver.originalApproverID()))
			{
				match = false;
			}
			if (!match)
			{
				continue;
			}
			if (newIsGroup)
			{
				// A group replacing a group keeps the old type, so type 2 stays all of the group.
				// A group replacing a user becomes type 1.
				approver.setGroupID(newApprover, oldIsGroup ? approver.approverType() : 1);
			}
			else
			{
				approver.setUserID(newApprover);
			}
			// For a role origin the original group and ID are overwritten, and the original type
			// is kept.
			if (originalIsRole)
			{
				approver.setOriginalApprover(originalApproverGroupID, originalApproverID, approver.originalApproverType());
			}
			replaced = true;
		}
		// Only the stage's flag is set; nothing is written to the table here.
		if (replaced)
		{
			stage.setModified(true);
		}
		return replaced;
	}
}
