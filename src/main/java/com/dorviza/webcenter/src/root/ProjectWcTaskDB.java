/*
 * Moves project task records between the PROJECT_WCTASKS table, the project_wctask_documentsQ view
 * and ProjectWcTask or ProjectWcTaskView objects. Reads go through loadData for table columns or
 * through the view loaders for prefixed view columns. Writes first run
 * validateStateAndUserAssignee; the setupData and saveSubitems overrides then supply the row's
 * columns and its dependent records (workflow blobs, specifications, checklist items, predecessor
 * links). markAsDeleted only flags rows as deleted: it marks dependent rows, discussion threads
 * and every non-deleted subtask before the task itself. Each query clears the formatter taken from
 * the AppContext, takes its statement text before running it, and closes what it opened, ignoring
 * or logging close failures; durations are milliseconds on objects and seconds in the table.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadDB;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data access for ProjectWcTask built on BaseObjectDB, which gets the table name through
 * tableName(), new items through makeItem() and the column writes through setupData; the IDestroy
 * contract is met by destroy below.
 */
public class ProjectWcTaskDB extends BaseObjectDB<ProjectWcTask> implements
		IDestroy {
	private final Logger _logger = LogMgr.getLogger(ProjectWcTaskDB.class);
	/**
	 * Task table that loadData, the finders and the writers here work against; it stores lead time
	 * and due date offset in seconds, and the workflow definition and report as blobs.
	 */
	public static final String TABLENAME = "PROJECT_WCTASKS";
	/**
	 * View queried by loadView; its rows carry task (WCT_), task type (WCTT_) and project (P_)
	 * columns, selected by setupViewResultFields.
	 */
	public static final String VIEWNAME = "project_wctask_documentsQ";
	public static final String PROJWCTASKVIEWNAME = "project_wctasksQ";
	public static final String PROJWCTASKTODOVIEWNAME = "project_wctask_TodoQ";
	public static final String PROJWCTASKDOCINFOVIEWNAME = "Project_WCTask_DocVersionInfoQ";

	/**
	 * Column names of the task table, read by loadData and written by setupData; the "ID" and
	 * "Deleted" columns are used as literals in the queries instead of being listed here.
	 */
	public class Columns {
		public static final String PROJECT_ID = "Project_ID";
		public static final String TASK_TYPE_ID = "Task_type_ID";
		public static final String NAME = "Task_Name";
		public static final String DESCRIPTION = "Task_Description";
		public static final String CREATED_DATE = "Created_Date";
		public static final String STARTED_DATE = "Started_Date";
		public static final String DUE_DATE = "Due_Date";
		public static final String ESTIMATED_DATE = "Estimated_DAte";
		public static final String ACTUAL_COMPLETED_DATE = "Completed_DAte";
		public static final String LEAD_TIME = "Lead_Time";
		public static final String STATUS_ID = "Task_Status_ID";
		public static final String OWNER_ID = "Task_Owner_ID";
		public static final String OWNER_GROUP_TYPE = "Group_Owner";
		public static final String CREATOR_ID = "Task_Creator_ID";
		public static final String CREATOR_DELEGATE_ID = "Creator_Delegate_Id";
		public static final String PREVIOUS_OWNER_ID = "prev_owner_id";
		public static final String PREVIOUS_OWNER_GROUP_TYPE = "Previous_Owner_Group";

		/**
		 * Deprecated, yet still read by loadData and written by setupData next to the timestamp
		 * column that follows.
		 */
		@Deprecated
		public static final String OVERDUE_NOTIFICATION_SENT = "OverDue_Notification_Sent";
		public static final String OVERDUE_NOTIFICATION_SENT_AT = "OverDue_Notification_Sent_At";
		public static final String LINK_PREDECESSORS_DOCS = "Link_Predecessors_Docs";
		public static final String START_TASK_CONDITION = "Start_Task_Condition";
		public static final String ALLOW_MANUAL_START = "Allow_Manual_Start";
		public static final String NEW_PROJECT_STATUS_ID = "New_Project_Status_ID";
		public static final String MASTER_ID = "Master_ID";
		/**
		 * Blob column that setupData never writes: saveSubitems stores or deletes it with
		 * updateImage/deleteImage, and the workflow loaders read it, falling back to the same
		 * column of WCTask_type for project tasks.
		 */
		public static final String WORKFLOW_XML = "Workflow_XML";
		/**
		 * Written by setupData only when the task carries a non-blank signature; loadWorkflowInfo
		 * reads it together with the workflow blob.
		 */
		public static final String WORKFLOW_SIGNATURE = "Workflow_Signature";
		/**
		 * Blob written by saveSubitems only when the report is modified and non-null;
		 * loadWfReportXML reads it back.
		 */
		public static final String WF_REPORT_XML = "Wf_Report_XML";
		/*
		 * If the task is a workflow task.
		 */
		public static final String ISWF = "isWF";
		/**
		 * When validation finds an inactive user assignee on a new task, this ID becomes the owner
		 * with the group flag set; without a valid ID the owner is cleared.
		 */
		public static final String MAIN_ASSIGNEE_ID = "Main_Assignee_ID";

		/*
		 * DueDate_Attribute_ID - attribute where dueDate value will be
		 * assigned
		 */
		public static final String DUEDATE_ATTRIBUTE_ID = "DueDate_Attribute_ID";
		/*
		 * DueDate_Offset - identify offset in seconds
		 */
		public static final String DUEDATE_OFFSET = "DueDate_Offset";

		/*
		 * Delegate_Id - id of the user who can complete the task instead of
		 * assignee
		 */
		public static final String DELEGATE_ID = "Delegate_Id";
		
		/**
		 * setupData stores true here only when the task is signed and its status ID equals one
		 * fixed status ID; every other case writes false.
		 */
		public static final String SIGNED_TASK = "Signed_Task";

	}

	public class ViewColumns {
		public static final String TASK_ID = "WCT_Task_Id";
		public static final String DELETED = "WCT_Deleted";
		public static final String LAST_MODIFIED = "WCT_Last_Modified";
		public static final String NAME = "WCT_Task_Name";
		public static final String DESCRIPTION = "WCT_Task_Description";
		public static final String CREATED_DATE = "WCT_Created_Date";
		public static final String STARTED_DATE = "WCT_Started_Date";
		public static final String DUE_DATE = "WCT_Due_Date";
		public static final String ESTIMATED_DATE = "WCT_Estimated_Date";
		public static final String ACTUAL_COMPLETED_DATE = "WCT_Completed_Date";
		public static final String LEAD_TIME = "WCT_Lead_Time";
		public static final String STATUS_ID = "WCT_Task_Status_ID";
		public static final String STATUS_NAME = "WCT_Task_Status_Name";
		public static final String STATUS_TYPE = "WCT_Task_Status_Type";
		public static final String STATUS_LANG_TAG = "WCT_Task_Status_Transl_Tag";
		public static final String STATUS_DISPLAY_ORDER = "WCT_Task_Status_Display_Order";

		/**
		 * Still selected by setupViewResultFields and read by the view loaders despite the
		 * deprecation.
		 */
		@Deprecated
		public static final String OVERDUE_NOTIFICATION_SENT = "WCT_OverDue_Notification_Sent";
		public static final String OVERDUE_NOTIFICATION_SENT_AT = "WCT_ODue_Notification_Sent_At";
		public static final String OWNER_ID = "WCT_Task_Owner_ID";
		public static final String DELEGATE_ID = "WCT_Task_Delegate_ID";
		public static final String USER_OWNER_ID = "WCT_Owner_User_Id";
		public static final String OWNER_GROUP_TYPE = "WCT_Group_Owner";
		public static final String OWNER_IS_ROLE = "WCT_Owner_Is_Role";
		public static final String ASSIGNED_TO_GROUP = "PUGR_Assigned_To_Group";
		public static final String CREATOR_ID = "WCT_Task_Creator_ID";
		public static final String CREATOR_DELEGATE_ID = "WCT_TASK_CREATOR_DELEGATE_ID";
		public static final String PREVIOUS_OWNER_ID = "WCT_Prev_Owner_ID";
		public static final String PREVIOUS_OWNER_GROUP_TYPE = "WCT_Previous_Owner_Group";
		public static final String LINK_PREDECESSORS_DOCS = "WCT_Link_Predecessors_Docs";
		public static final String START_TASK_CONDITION = "WCT_Start_Task_Condition";
		public static final String ALLOW_MANUAL_START = "WCT_Allow_Manual_Start";
		public static final String NEW_PROJECT_STATUS_ID = "WCT_New_Project_Status_ID";
		public static final String MASTER_ID = "WCT_Master_ID";
		public static final String MAIN_ASSIGNEE_ID = "WCT_Main_Assignee_ID";
		public static final String ISWF = "WCT_isWF";
		public static final String DUEDATE_ATTRIBUTE_ID = "WCT_DUEDATE_ATTRIBUTE_ID";
		public static final String DUEDATE_OFFSET = "WCT_DUEDATE_OFFSET";
		public static final String DOC_VERSION_ID = "WCPTD_doc_version_ID";
		public static final String DOC_NAME = "WCPTD_doc_name";
		public static final String DOC_DELETED = "WCPTD_Deleted";
		public static final String ISTEMPLATE = "P_IsTemplate";
		public static final String PROJECT_ID = "P_ID";
		public static final String TODO_Owner_Group_Name = "TODO_Owner_Group_Name";
		public static final String TODO_Prev_Owner_Group_Name = "TODO_Prev_Owner_Group_Name";
		public static final String TODO_Prev_Owner_Is_Role = "TODO_Prev_Owner_Is_Role";
		public static final String TODO_Prev_Owner_User_First_Name = "TODO_Prev_Owner_User_FName";
		public static final String TODO_Prev_Owner_User_Last_Name = "TODO_Prev_Owner_User_LName";
		public static final String IS_PROJECT_STATUS_ACTIVE = "P_Is_project_status_active";
		public static final String SIGNED_TASK = "WCT_Signed_Task";

	}

	/**
	 * Column names that callers may sort by; several point at ViewColumns entries, while
	 * byTaskType, byOwnerLastName, byProjectName and byDependencies are plain literals.
	 */
	public static class SortOrder {
		public static final String byTask = ViewColumns.NAME;
		public static final String byTaskType = "WCTT_Id";
		public static final String byStatus = ViewColumns.STATUS_NAME;
		public static final String byStatusDisplayOrder = ViewColumns.STATUS_DISPLAY_ORDER;
		public static final String byDueDate = ViewColumns.DUE_DATE;
		public static final String byStartedDate = ViewColumns.STARTED_DATE;
		public static final String byCompletedDate = ViewColumns.ACTUAL_COMPLETED_DATE;
		public static final String byOwnerLastName = "U_LastName";
		public static final String byProjectName = "P_ProjectName";
		public static final String byPreviousUserOwnerLName = ViewColumns.TODO_Prev_Owner_User_Last_Name;
		public static final String byPreviousUserOwnerFName = ViewColumns.TODO_Prev_Owner_User_First_Name;
		public static final String byPreviousGroupOwnerName = ViewColumns.TODO_Prev_Owner_Group_Name;
		public static final String byDependencies = "TASK_DEPENDENCIES";

		/**
		 * Compares case-sensitively against each constant above. A value that fails
		 * StringUtils.checkForValue returns false without any comparison. Example: "WCT_Due_Date"
		 * returns true, "wct_due_date" returns false.
		 */
		public static boolean isValidSortOrder(final String sortBy) {
			boolean ret = false;

			if (StringUtils.checkForValue(sortBy)) {
				if (byTask.equals(sortBy))
					ret = true;
				else if (byTaskType.equals(sortBy))
					ret = true;
				else if (byStatus.equals(sortBy))
					ret = true;
				else if (byStatusDisplayOrder.equals(sortBy))
					ret = true;
				else if (byDueDate.equals(sortBy))
					ret = true;
				else if (byStartedDate.equals(sortBy))
					ret = true;
				else if (byCompletedDate.equals(sortBy))
					ret = true;
				else if (byOwnerLastName.equals(sortBy))
					ret = true;
				else if (byProjectName.equals(sortBy))
					ret = true;
				else if (byPreviousUserOwnerLName.equals(sortBy))
					ret = true;
				else if (byPreviousUserOwnerFName.equals(sortBy))
					ret = true;
				else if (byPreviousGroupOwnerName.equals(sortBy))
					ret = true;
				else if (byDependencies.equals(sortBy))
					ret = true;
			}

			return ret;
		}
	}

	/**
	 * Turns a numeric sort code into ORDER BY entries on the formatter. Codes come in odd/even
	 * pairs over the same columns: the odd code passes 1 as the last argument and the even code
	 * passes 0, the flag listNonDeletedWorkflowTaskIDs sets to 1 for descending. Date columns pass
	 * -1 as the middle argument, text columns 4. Any code outside 1–6 and 9–16, including 7 and 8,
	 * hits the empty default and adds no ordering.
	 */
	protected void addSortingSubstatement(SqlSelectFormatter formatter,
			short sortingCode) {
		switch (sortingCode) {
		case 1:
			formatter.addOrderByField(ViewColumns.NAME, (short) 4, (short) 1);
			break;
		case 2:
			formatter.addOrderByField(ViewColumns.NAME, (short) 4, (short) 0);
			break;
		case 3:
			formatter
					.addOrderByField(SortOrder.byProjectName, (short) 4, (short) 1);
			break;
		case 4:
			formatter
					.addOrderByField(SortOrder.byProjectName, (short) 4, (short) 0);
			break;
		case 5:
			formatter
					.addOrderByField(ViewColumns.DUE_DATE, (short) -1, (short) 1);
			break;
		case 6:
			formatter
					.addOrderByField(ViewColumns.DUE_DATE, (short) -1, (short) 0);
			break;
		case 9:
			// order by task status, then by due date
			formatter.addOrderByField(ViewColumns.STATUS_NAME, (short) 4,
					(short) 1);
			formatter
					.addOrderByField(ViewColumns.DUE_DATE, (short) -1, (short) 1);
			break;
		case 10:
			// order by task status, then by due date
			formatter.addOrderByField(ViewColumns.STATUS_NAME, (short) 4,
					(short) 0);
			formatter
					.addOrderByField(ViewColumns.DUE_DATE, (short) -1, (short) 0);
			break;
		case 11:
			formatter.addOrderByField(ViewColumns.STARTED_DATE, (short) -1,
					(short) 1);
			break;
		case 12:
			formatter.addOrderByField(ViewColumns.STARTED_DATE, (short) -1,
					(short) 0);
			break;
		// Three keys in this order, all with the same direction flag: previous owner user last
		// name, then first name, then group name.
		case 13:
			formatter.addOrderByField(SortOrder.byPreviousUserOwnerLName,
					(short) 4, (short) 1);
			formatter.addOrderByField(SortOrder.byPreviousUserOwnerFName,
					(short) 4, (short) 1);
			formatter.addOrderByField(SortOrder.byPreviousGroupOwnerName,
					(short) 4, (short) 1);
			break;
		case 14:
			formatter.addOrderByField(SortOrder.byPreviousUserOwnerLName,
					(short) 4, (short) 0);
			formatter.addOrderByField(SortOrder.byPreviousUserOwnerFName,
					(short) 4, (short) 0);
			formatter.addOrderByField(SortOrder.byPreviousGroupOwnerName,
					(short) 4, (short) 0);
			break;
		case 15:
			formatter.addOrderByField(ViewColumns.ACTUAL_COMPLETED_DATE,
					(short) -1, (short) 1);
			break;
		case 16:
			formatter.addOrderByField(ViewColumns.ACTUAL_COMPLETED_DATE,
					(short) -1, (short) 0);
			break;
		// Unknown codes leave the formatter's ordering as it was.
		default:
		}
	}
	
	/**
	 * Adds nothing; loadData reads table columns by name, and the loaders that use it (loadTask,
	 * the finders, loadAllSubtasks) add no result fields before reading.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * Selects every column the view loaders read, in three groups: task columns, task type columns
	 * (WCTT_) and project columns (P_). In JDBC, looking up a result column by a name that is not
	 * in the select list raises SQLException, so a new read in loadDataFromViewImpl needs its
	 * field added here too. The extended project fields read by loadDataWithIconFromView(…, true)
	 * are not among them.
	 */
	protected void setupViewResultFields(SqlSelectFormatter formatter) {
		formatter.addResultField(ViewColumns.ACTUAL_COMPLETED_DATE);
		formatter.addResultField(ViewColumns.CREATED_DATE);
		formatter.addResultField(ViewColumns.DELETED);
		formatter.addResultField(ViewColumns.DESCRIPTION);
		formatter.addResultField(ViewColumns.DUE_DATE);
		formatter.addResultField(ViewColumns.ESTIMATED_DATE);
		formatter.addResultField(ViewColumns.LAST_MODIFIED);
		formatter.addResultField(ViewColumns.LEAD_TIME);
		formatter.addResultField(ViewColumns.NAME);
		formatter.addResultField(ViewColumns.STARTED_DATE);
		formatter.addResultField(ViewColumns.STATUS_ID);
		formatter.addResultField(ViewColumns.STATUS_NAME);
		formatter.addResultField(ViewColumns.STATUS_TYPE);
		formatter.addResultField(ViewColumns.STATUS_LANG_TAG);

		formatter.addResultField(ViewColumns.OWNER_ID);
		formatter.addResultField(ViewColumns.DELEGATE_ID);
		formatter.addResultField(ViewColumns.OWNER_GROUP_TYPE);
		formatter.addResultField(ViewColumns.CREATOR_ID);
		formatter.addResultField(ViewColumns.CREATOR_DELEGATE_ID);
		formatter.addResultField(ViewColumns.PREVIOUS_OWNER_ID);
		formatter.addResultField(ViewColumns.PREVIOUS_OWNER_GROUP_TYPE);

		formatter.addResultField(ViewColumns.TASK_ID);
		formatter.addResultField(ViewColumns.OVERDUE_NOTIFICATION_SENT);
		formatter.addResultField(ViewColumns.OVERDUE_NOTIFICATION_SENT_AT);
		formatter.addResultField(ViewColumns.SIGNED_TASK);

		// loadDataFromViewImpl reads only WCTT_Id itself; the other WCTT_ fields are not read in
		// this class, and the row that carries them is handed to
		// WcTaskTypeDB.loadDataAndIconFromView when fullData is set.
		formatter.addResultField("WCTT_Id");
		formatter
				.addResultField("WCTT_Deleted");
		formatter
				.addResultField("WCTT_Last_Modified");
		formatter
				.addResultField("WCTT_type_Name");
		formatter
				.addResultField("WCTT_Description");
		formatter
				.addResultField("WCTT_Creator_ID");
		formatter
				.addResultField("WCTT_Finish_if_Compeleted");
		formatter
				.addResultField("WCTT_Approximate_Length");
		formatter
				.addResultField("WCTT_Approximate_Time");
		formatter
				.addResultField("WCTT_Properties");
		formatter
				.addResultField("WCTT_def_doc_attr_cat_id");
		formatter
				.addResultField("WCTT_def_doc_folder_name");
		formatter
				.addResultField("WCTT_documents_prefs");
		formatter
				.addResultField("WCTT_discussions_prefs");
		formatter
				.addResultField("WCTT_Discussion_Context");
		formatter
				.addResultField("WCTT_Show_Document_Discussions");
		formatter
				.addResultField("WCTT_Restrict_Assignees");
		formatter
				.addResultField("WCTT_Main_Assignee_ID");
		formatter
				.addResultField("WCTT_Empty_Spec_Clean_ProjAttr");
		formatter
				.addResultField("WCTT_Automatically_Deleted");
		formatter
				.addResultField("WCTT_Deep_Validation");
		formatter
				.addResultField("WCTT_DueDate_Attribute_ID");
		formatter
				.addResultField("WCTT_DueDate_Offset");
		formatter
				.addResultField("WCTT_DueDate_Editable");
		formatter
				.addResultField("WCTT_Passwd_Req_On_Completion");
		formatter
				.addResultField("WCTT_Dashboard_ID");

		formatter.addResultField(ViewColumns.LINK_PREDECESSORS_DOCS);
		formatter.addResultField(ViewColumns.START_TASK_CONDITION);
		formatter.addResultField(ViewColumns.ALLOW_MANUAL_START);
		formatter.addResultField(ViewColumns.NEW_PROJECT_STATUS_ID);
		formatter.addResultField(ViewColumns.MASTER_ID);
		formatter.addResultField(ViewColumns.MAIN_ASSIGNEE_ID);
		formatter.addResultField(ViewColumns.ISWF);
		formatter.addResultField(ViewColumns.DUEDATE_ATTRIBUTE_ID);
		formatter.addResultField(ViewColumns.DUEDATE_OFFSET);
		// Fill project ID, name, status, manager ID and the manager-is-group flag on the view
		// object.
		formatter.addResultField("P_Id");
		formatter.addResultField("P_ProjectName");
		formatter.addResultField("P_Status_id");

		formatter
				.addResultField("P_Group_PM");
		formatter.addResultField("P_Manager_Id");
	}

	/**
	 * Fills a ProjectWcTask from a task table row, but only after the base class load returns
	 * true; otherwise nothing here runs and false comes back. Lead time and due date offset are
	 * stored in seconds and become milliseconds here. SQL and runtime errors are logged at SEVERE
	 * and rethrown.
	 */
	@Override
	public boolean loadData(final ResultSet rs, final ProjectWcTask object)
			throws SQLException {
		boolean retval = false;

		// The base load decides whether the row is usable; only a true result lets the column
		// reads below run.
		retval = super.loadData(rs, object);

		final ProjectWcTask projectWcTask = object;

		if (retval) {
			try {
				projectWcTask.setProjectID(JdbcUtility.getID(rs,
						Columns.PROJECT_ID));
				projectWcTask.setCreatedDate(rs
						.getTimestamp(Columns.CREATED_DATE));
				projectWcTask.setActualCompletedDate(rs
						.getTimestamp(Columns.ACTUAL_COMPLETED_DATE));
				projectWcTask.setDescription(JdbcUtility.getString(rs,
						Columns.DESCRIPTION));
				projectWcTask.setDueDate(rs.getTimestamp(Columns.DUE_DATE));
				projectWcTask.setEstimatedDate(rs
						.getTimestamp(Columns.ESTIMATED_DATE));
				// Example: 7200 in the column gives 7,200,000 ms. getLong returns 0 for SQL NULL,
				// so a missing lead time becomes zero.
				projectWcTask
						.setLeadTime(rs.getLong(Columns.LEAD_TIME) * 1000L);
				projectWcTask.setName(JdbcUtility.getString(rs, Columns.NAME));
				projectWcTask.setCreatorID(JdbcUtility.getString(rs,
						Columns.CREATOR_ID));
				projectWcTask.setCreatorDelegateID(JdbcUtility.getID(rs,
						Columns.CREATOR_DELEGATE_ID));
				// Owner ID and group flag are set together; the flag decides whether loadTaskOwner
				// treats the ID as a group or a user.
				projectWcTask.setOwner(JdbcUtility.getString(rs,
						Columns.OWNER_ID), JdbcUtility.getBoolean(rs,
						Columns.OWNER_GROUP_TYPE));
				projectWcTask.setDelegateID(JdbcUtility.getID(rs,
						Columns.DELEGATE_ID));
				projectWcTask.setPreviousOwner(JdbcUtility.getString(rs,
						Columns.PREVIOUS_OWNER_ID), JdbcUtility.getBoolean(rs,
						Columns.PREVIOUS_OWNER_GROUP_TYPE));
				projectWcTask.setStartedDate(rs
						.getTimestamp(Columns.STARTED_DATE));
				projectWcTask.setStatusID(JdbcUtility.getID(rs,
						Columns.STATUS_ID));
				projectWcTask.setIsSigned(JdbcUtility.getBoolean(rs,
						Columns.SIGNED_TASK));
				projectWcTask.setTaskTypeID(JdbcUtility.getID(rs,
						Columns.TASK_TYPE_ID));
				projectWcTask.setOverdueNotificationSent(JdbcUtility
						.getBoolean(rs,
								Columns.OVERDUE_NOTIFICATION_SENT));
				projectWcTask
						.setOverdueNotificationSentAt(rs
								.getTimestamp(Columns.OVERDUE_NOTIFICATION_SENT_AT));
				projectWcTask.setLinkPredecsDocs(JdbcUtility.getBoolean(rs,
						Columns.LINK_PREDECESSORS_DOCS));
				// The int column is narrowed to short, so values outside the short range would
				// wrap.
				projectWcTask
						.setStartTaskOption((short) JdbcUtility.getInt(rs,
								Columns.START_TASK_CONDITION));
				projectWcTask.setAllowManualStart(JdbcUtility.getBoolean(rs,
						Columns.ALLOW_MANUAL_START));
				projectWcTask.setNewProjectStatus(JdbcUtility.getString(rs,
						Columns.NEW_PROJECT_STATUS_ID));
				projectWcTask.setMasterID(JdbcUtility.getString(rs,
						Columns.MASTER_ID));
				projectWcTask.setWorkflowSignature(JdbcUtility.getString(rs,
						Columns.WORKFLOW_SIGNATURE));
				projectWcTask.setMainAssigneeID(JdbcUtility.getString(rs,
						Columns.MAIN_ASSIGNEE_ID));
				projectWcTask.setIsWorkflowTask(JdbcUtility.getBoolean(rs,
						Columns.ISWF));
				projectWcTask.setDueDateAttributeID(JdbcUtility.getID(rs,
						Columns.DUEDATE_ATTRIBUTE_ID));
				// seconds -> milliseconds
				projectWcTask.setDueDateOffset(rs
						.getLong(Columns.DUEDATE_OFFSET) * 1000L);

				// Runs last so the setter calls above leave the object in its unmodified state,
				// the same use as in loadTaskOwner.
				projectWcTask.successfulUpdate();
				retval = true;
			} catch (final SQLException ex) {
				_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadData", ex.getMessage());
				throw ex;
			} catch (final RuntimeException ex) {
				_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadData", ex.getMessage());
				throw ex;
			}
		}

		return retval;
	}

	/**
	 * Full view load that also asks the task type loader for icon data; the workflow flag passed
	 * on is false.
	 */
	public boolean loadDataWithIconFromView(final ResultSet rs,
			final ProjectWcTaskView task) throws SQLException {
		return loadDataFromViewImpl(rs, task, true, true, false);
	}

	/**
	 * View load without icon data; fullData decides whether task type fields are loaded from the
	 * same row.
	 */
	public boolean loadDataFromView(final ResultSet rs,
			final ProjectWcTaskView task, final boolean fullData)
			throws SQLException {
		return loadDataFromViewImpl(rs, task, fullData, false, false);
	}

	/**
	 * Shared body of the view loaders. It fills the task, the status name, type and language tag,
	 * and project details from prefixed view columns. When fullData is set, WcTaskTypeDB then
	 * fills task.getTaskType() from the same row with the iconURL and workflowFlag options. A
	 * failed task type load returns false early, leaving the task partly filled and without
	 * successfulUpdate. SQL and runtime errors are logged and rethrown.
	 */
	private boolean loadDataFromViewImpl(final ResultSet rs,
			final ProjectWcTaskView task, final boolean fullData,
			final boolean iconURL, final boolean workflowFlag)
			throws SQLException {
		boolean retval = false;

		try {
			task.setObjectID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
			task.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			task.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

			// Load task data
			task.setActualCompletedDate(rs
					.getTimestamp(ViewColumns.ACTUAL_COMPLETED_DATE));
			task.setCreatedDate(rs.getTimestamp(ViewColumns.CREATED_DATE));
			task.setDescription(JdbcUtility.getString(rs,
					ViewColumns.DESCRIPTION));
			task.setDueDate(rs.getTimestamp(ViewColumns.DUE_DATE));
			task.setEstimatedDate(rs.getTimestamp(ViewColumns.ESTIMATED_DATE));
			// Seconds to milliseconds, as in loadData: 90 becomes 90,000.
			task.setLeadTime(rs.getLong(ViewColumns.LEAD_TIME) * 1000L);
			task.setName(JdbcUtility.getString(rs, ViewColumns.NAME));
			task.setCreatorID(JdbcUtility.getString(rs, ViewColumns.CREATOR_ID));
			task.setCreatorDelegateID(JdbcUtility.getID(rs,
					ViewColumns.CREATOR_DELEGATE_ID));
			task.setOwner(JdbcUtility.getString(rs, ViewColumns.OWNER_ID),
					JdbcUtility.getBoolean(rs, ViewColumns.OWNER_GROUP_TYPE));
			task.setDelegateID(JdbcUtility.getID(rs, ViewColumns.DELEGATE_ID));
			task.setPreviousOwner(JdbcUtility.getString(rs,
					ViewColumns.PREVIOUS_OWNER_ID), JdbcUtility.getBoolean(rs,
					ViewColumns.PREVIOUS_OWNER_GROUP_TYPE));
			task.setStartedDate(rs.getTimestamp(ViewColumns.STARTED_DATE));
			task.setStatusID(JdbcUtility.getID(rs, ViewColumns.STATUS_ID));
			task.setIsSigned(JdbcUtility.getBoolean(rs, ViewColumns.SIGNED_TASK));
			task.setTaskTypeID(JdbcUtility.getString(rs, "WCTT_Id"));
			task.setOverdueNotificationSent(JdbcUtility.getBoolean(rs,
					ViewColumns.OVERDUE_NOTIFICATION_SENT));
			task.setOverdueNotificationSentAt(rs
					.getTimestamp(ViewColumns.OVERDUE_NOTIFICATION_SENT_AT));
			task.setLinkPredecsDocs(JdbcUtility.getBoolean(rs,
					ViewColumns.LINK_PREDECESSORS_DOCS));
			task.setStartTaskOption((short) JdbcUtility.getInt(rs,
					ViewColumns.START_TASK_CONDITION));
			task.setAllowManualStart(JdbcUtility.getBoolean(rs,
					ViewColumns.ALLOW_MANUAL_START));
			task.setNewProjectStatus(JdbcUtility.getString(rs,
					ViewColumns.NEW_PROJECT_STATUS_ID));
			task.setMasterID(JdbcUtility.getString(rs, ViewColumns.MASTER_ID));
			task.setMainAssigneeID(JdbcUtility.getString(rs,
					ViewColumns.MAIN_ASSIGNEE_ID));
			task.setIsWorkflowTask(JdbcUtility.getBoolean(rs,
					ViewColumns.ISWF));

			task.setDueDateAttributeID(JdbcUtility.getString(rs,
					ViewColumns.DUEDATE_ATTRIBUTE_ID));
			// seconds -> milliseconds
			task.setDueDateOffset(rs.getLong(ViewColumns.DUEDATE_OFFSET) * 1000L);

			// Status details come from the view's status columns and are set on the task's status
			// object, not on the task itself.
			task.getTaskStatus().setStatusName(
					JdbcUtility.getString(rs, ViewColumns.STATUS_NAME));
			task.getTaskStatus().setStatusType(
					JdbcUtility.getShort(rs, ViewColumns.STATUS_TYPE));
			task.getTaskStatus().setLanguageTag(
					JdbcUtility.getString(rs, ViewColumns.STATUS_LANG_TAG));

			// set project info
			task.setProjectID(JdbcUtility.getID(rs, "P_Id"));
			task.setProjectName(JdbcUtility.getString(rs,
					"P_ProjectName"));
			task.setProjectStatus(JdbcUtility.getString(rs,
					"P_Status_id"));
			task.setProjectManagerID(JdbcUtility.getString(rs,
					"P_Manager_Id"));
			task.setProjectManagerIsGroup(JdbcUtility.getBoolean(rs,
					"P_Group_PM"));

			// Without fullData the task type object is left as constructed; only the type ID from
			// WCTT_Id has been set above.
			if (fullData) {
				final WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
				if (!taskTypeDB.loadDataAndIconFromView(rs,
						task.getTaskType(), iconURL, workflowFlag))
					return retval;
			}

			// Reached only when every read, and the optional task type load, succeeded.
			task.successfulUpdate();
			retval = true;
		} catch (final SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	/**
	 * Lighter view load for a plain ProjectWcTask: it sets the task fields and project ID only,
	 * with no status name, project details, workflow flag or task type. Errors are logged and
	 * rethrown; otherwise it returns true.
	 */
	public boolean loadDataFromView(final ResultSet rs,
			final ProjectWcTask task) throws SQLException {

		boolean retval = false;

		try {
			task.setObjectID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
			task.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			task.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

			// Load task data
			task.setActualCompletedDate(rs
					.getTimestamp(ViewColumns.ACTUAL_COMPLETED_DATE));
			task.setCreatedDate(rs.getTimestamp(ViewColumns.CREATED_DATE));
			task.setDescription(JdbcUtility.getString(rs,
					ViewColumns.DESCRIPTION));
			task.setDueDate(rs.getTimestamp(ViewColumns.DUE_DATE));

			task.setDueDateAttributeID(JdbcUtility.getString(rs,
					ViewColumns.DUEDATE_ATTRIBUTE_ID));
			// seconds -> milliseconds
			task.setDueDateOffset(rs.getLong(ViewColumns.DUEDATE_OFFSET) * 1000L);

			task.setEstimatedDate(rs.getTimestamp(ViewColumns.ESTIMATED_DATE));
			task.setLeadTime(rs.getLong(ViewColumns.LEAD_TIME) * 1000L);
			task.setName(JdbcUtility.getString(rs, ViewColumns.NAME));
			task.setCreatorID(JdbcUtility.getString(rs, ViewColumns.CREATOR_ID));
			task.setCreatorDelegateID(JdbcUtility.getID(rs,
					ViewColumns.CREATOR_DELEGATE_ID));
			task.setOwner(JdbcUtility.getString(rs, ViewColumns.OWNER_ID),
					JdbcUtility.getBoolean(rs, ViewColumns.OWNER_GROUP_TYPE));
			task.setDelegateID(JdbcUtility.getID(rs, ViewColumns.DELEGATE_ID));
			task.setPreviousOwner(JdbcUtility.getString(rs,
					ViewColumns.PREVIOUS_OWNER_ID), JdbcUtility.getBoolean(rs,
					ViewColumns.PREVIOUS_OWNER_GROUP_TYPE));
			task.setStartedDate(rs.getTimestamp(ViewColumns.STARTED_DATE));
			task.setProjectID(JdbcUtility.getID(rs, "P_Id"));
			task.setStatusID(JdbcUtility.getID(rs, ViewColumns.STATUS_ID));
			task.setIsSigned(JdbcUtility.getBoolean(rs, ViewColumns.SIGNED_TASK));
			task.setTaskTypeID(JdbcUtility.getString(rs, "WCTT_Id"));
			task.setOverdueNotificationSent(JdbcUtility.getBoolean(rs,
					ViewColumns.OVERDUE_NOTIFICATION_SENT));
			task.setOverdueNotificationSentAt(rs
					.getTimestamp(ViewColumns.OVERDUE_NOTIFICATION_SENT_AT));
			task.setLinkPredecsDocs(JdbcUtility.getBoolean(rs,
					ViewColumns.LINK_PREDECESSORS_DOCS));
			task.setStartTaskOption((short) JdbcUtility.getInt(rs,
					ViewColumns.START_TASK_CONDITION));
			task.setAllowManualStart(JdbcUtility.getBoolean(rs,
					ViewColumns.ALLOW_MANUAL_START));
			task.setNewProjectStatus(JdbcUtility.getString(rs,
					ViewColumns.NEW_PROJECT_STATUS_ID));
			task.setMasterID(JdbcUtility.getString(rs, ViewColumns.MASTER_ID));
			task.setMainAssigneeID(JdbcUtility.getString(rs,
					ViewColumns.MAIN_ASSIGNEE_ID));

			task.successfulUpdate();
			retval = true;
		} catch (final SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	/**
	 * Reads extra project columns (description, dates, salesperson, customer, location) when
	 * extendedProjectData is true, then runs the icon-enabled full view load.
	 * setupViewResultFields does not add these P_ columns, so the caller's query must select them.
	 * A failure in the extra reads is logged under loadDataFromViewExtended and rethrown.
	 */
	public boolean loadDataWithIconFromView(ResultSet rs,
			ProjectWcTaskView task, boolean extendedProjectData)
			throws Exception {
		try {
			if (extendedProjectData == true) {
				task.setProjectDescription(JdbcUtility.getString(rs,
						"P_Description"));
				task.setProjectCreatedDate(rs
						.getTimestamp("P_Created_Date"));
				task.setProjectModifiedDate(rs
						.getTimestamp("P_Modified_date"));
				task.setProjectDueDate(rs
						.getTimestamp("P_Due_Date"));
				task.setProjectSalesPersonId(JdbcUtility.getString(rs,
						"P_Salesperson_Id"));
				task.setProjectCustomerId(JdbcUtility.getString(rs,
						"P_Customer_Id"));
				task.setProjectLocationId(JdbcUtility.getString(rs,
						"P_Location_Id"));
			}
		} catch (final Exception ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB",
					"loadDataFromViewExtended", ex.getMessage());
			throw ex;
		}

		// Runs for both flag values, so the standard fields are always loaded after the extended
		// ones.
		return loadDataWithIconFromView(rs, task);

	}

	/**
	 * Loads one task from the view by ID into base, with full task type data, and then loads its
	 * owner. Returns false when no row matches, when the row load fails or when the owner cannot
	 * be loaded. Deleted tasks are found only when deletedAlso is true, and only the first row is
	 * read.
	 */
	public boolean loadView(final AppContext ctx, final String taskId,
			final boolean deletedAlso, final ProjectWcTaskView base)
			throws SQLException {
		String statementString = "";

		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try {
			final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			// The view is queried, not the table, so that task type, status and project columns
			// arrive in one row.
			formatter.setView(VIEWNAME);

			// select distinct rows only
			formatter.setDistinct(true);

			// These result fields must cover everything loadDataFromView reads with fullData true.
			setupViewResultFields(formatter);
			// add deleted flag and id to where clause
			formatter.addIdWhereField(taskId, ViewColumns.TASK_ID,
					(short) 1);
			// Without deletedAlso only non-deleted tasks can match.
			if (!deletedAlso) {
				formatter
						.addBooleanWhereField(false, ViewColumns.DELETED);
			}

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// The owner load runs only after a successful row load, so retval reflects both steps.
			if (rs.next()) {
				retval = loadDataFromView(rs, base, true);

				if (retval) {
					// load task owner
					retval = loadTaskOwner(base, ctx);
				}
			}
		} catch (final SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "ProjectWcTaskView",
					statementString, ex);
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "ProjectWcTaskView",
					statementString, ex);
			throw ex;
		} finally {
			// Close failures are swallowed so they cannot replace the result or the exception
			// already thrown.
			try {
				if (rs != null) {
					rs.close();
				}

				if (s != null) {
					s.close();
				}
			} catch (final SQLException SQLx) {
			}
		}
		return retval;
	}

	/**
	 * Base class load by ID against the task table.
	 */
	public boolean load(final AppContext ctx, final String Id,
			final ProjectWcTask base) throws SQLException {
		return load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Reads the non-deleted table row with this ID into a new ProjectWcTaskView through loadData.
	 * Returns null when no row matches. If loadData returns false, the object is still returned
	 * but is not flagged loaded. View-only fields such as the status name stay unset because the
	 * table is queried, not the view.
	 */
	public ProjectWcTaskView loadTask(AppContext ctx, String taskID)
			throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		ProjectWcTaskView task = null;

		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter
					.addIdWhereField(taskID, "ID", (short) 1);
			formatter.addBooleanWhereField(false,
					"Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next()) {
				task = new ProjectWcTaskView();
				retval = loadData(rs, task);

				if (retval) {
					task.setLoaded(true);
					task.setModified(false);
				}
			}
			return task;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Returns the first non-deleted task in the project whose name matches taskName. The result is
	 * never null: when nothing matches, or loadData fails, the new object comes back without
	 * setLoaded(true), so callers must test isLoaded().
	 */
	public ProjectWcTask findTaskByProjectAndName(final AppContext ctx,
			final String projectID, final String taskName) throws SQLException {
		final ProjectWcTask object = new ProjectWcTask();
		boolean retval = false;
		String statementString = "";

		Statement s = null;
		ResultSet rs = null;

		try {
			final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);

			formatter.addIdWhereField(projectID,
					ProjectWcTaskDB.Columns.PROJECT_ID,
					(short) 1);
			formatter.addStringWhereField(taskName,
					ProjectWcTaskDB.Columns.NAME, (short) 1,
					(short) -1);
			formatter.addBooleanWhereField(false,
					"Deleted");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first matching row is read; further tasks with the same name in the project
			// are ignored.
			if (rs.next()) {
				retval = loadData(rs, object);

				/*
				 * If retval is false, then object.isLoaded() will return false
				 * as well
				 */
				if (retval) {
					object.setLoaded(true);
					object.setModified(false);
				}
			}

		} catch (final SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB",
					"findTaskByProjectAndName", statementString, ex);
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB",
					"findTaskByProjectAndName", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (s != null) {
					s.close();
				}
			} catch (final SQLException SQLx) {
			}
		}

		return object;
	}

	/**
	 * Same as the filtered overload with no name filter.
	 */
	public Vector<ProjectWcTask> findTasksByProject(final AppContext ctx,
			final String projectID) throws SQLException {
		return findTasksByProject(ctx, projectID, null);
	}

	/**
	 * Lists the non-deleted tasks of a project, optionally narrowed by name. Every row yields an
	 * element, even one loadData rejected; only accepted rows get setLoaded(true) and
	 * setModified(false), so isLoaded() tells them apart.
	 */
	public Vector<ProjectWcTask> findTasksByProject(final AppContext ctx,
			final String projectID, final String nameFilter) throws SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<ProjectWcTask> tasks = new Vector<ProjectWcTask>();

		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(projectID,
					ProjectWcTaskDB.Columns.PROJECT_ID,
					(short) 1);
			formatter.addBooleanWhereField(false,
					"Deleted");

			// A null filter adds no name condition; an empty string is still passed on to the
			// formatter.
			if (nameFilter != null) {
				formatter.addStringWhereField(nameFilter,
						ProjectWcTaskDB.Columns.NAME,
						(short) 10, (short) 4);
			}

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				ProjectWcTask task = new ProjectWcTask();
				retval = loadData(rs, task);

				if (retval) {
					task.setLoaded(true);
					task.setModified(false);
				}
				tasks.add(task);
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "findTasksByProject", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "findTasksByProject", ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException SQLx) {
			}
		}
		return tasks;
	}

	/**
	 * Supplies every stored column of the task row to the update formatter. Millisecond durations
	 * are written as whole seconds through a truncating int cast: a lead time of 3,600,999 ms is
	 * stored as 3600, and the due date offset is handled the same way. Estimated and started dates
	 * come from getRealEstimatedDate and getRealStartedDate rather than the plain getters. Any
	 * exception is logged and rethrown wrapped in a RuntimeException.
	 */
	@Override
	protected void setupData(final SqlUpdateFormatter formatter,
			final ProjectWcTask object) {
		try {
			final ProjectWcTask projTask = object;
			formatter
					.addTimestampField(Columns.CREATED_DATE, projTask.getCreatedDate());
			formatter
					.addTimestampField(Columns.ACTUAL_COMPLETED_DATE, projTask.getActualCompletedDate());
			formatter
					.addTimestampField(Columns.ESTIMATED_DATE, projTask.getRealEstimatedDate());
			formatter
					.addTimestampField(Columns.DUE_DATE, projTask.getDueDate());
			formatter
					.addTimestampField(Columns.STARTED_DATE, projTask.getRealStartedDate());

			// store leadtime in seconds
			formatter.addIntField(Columns.LEAD_TIME, (int) (projTask.getLeadTime() / 1000L));

			formatter.addIdField(Columns.PROJECT_ID, projTask.getProjectID());
			formatter
					.addIdField(Columns.STATUS_ID, projTask.getStatusID());
			formatter.addIdField(Columns.TASK_TYPE_ID, projTask.getTaskTypeID());
			formatter.addStringField(Columns.DESCRIPTION, projTask
					.getDescription(), false);
			formatter.addStringField(Columns.NAME, projTask.getName(), false);
			formatter.addIdField(Columns.OWNER_ID, projTask.getOwnerID());
			formatter.addBooleanField(Columns.OWNER_GROUP_TYPE, projTask
					.isOwnerGroup());
			formatter
					.addIdField(Columns.CREATOR_ID, projTask.getCreatorID());
			formatter.addIdField(Columns.CREATOR_DELEGATE_ID, projTask
					.getCreatorDelegateID());
			formatter.addIdField(Columns.PREVIOUS_OWNER_ID, projTask
					.getPreviousOwnerID());
			formatter.addBooleanField(Columns.PREVIOUS_OWNER_GROUP_TYPE,
					projTask.isPreviousOwnerGroup());
			// The deprecated boolean is still written next to the timestamp that follows.
			formatter
					.addBooleanField(Columns.OVERDUE_NOTIFICATION_SENT, projTask
							.isOverdueNotificationSent());
			formatter.addTimestampField(Columns.OVERDUE_NOTIFICATION_SENT_AT,
					projTask.getOverdueNotificationSentAt());
			formatter.addBooleanField(Columns.LINK_PREDECESSORS_DOCS, projTask
					.getLinkPredecsDocs());
			formatter.addShortField(Columns.START_TASK_CONDITION, projTask
					.getStartTaskOption());
			formatter.addBooleanField(Columns.ALLOW_MANUAL_START,
					projTask.getAllowManualStart());
			formatter.addIdField(Columns.NEW_PROJECT_STATUS_ID, projTask
					.getNewProjectStatusID());
			formatter.addIdField(Columns.MASTER_ID, projTask.getMasterID());
			formatter
					.addIdField(Columns.DELEGATE_ID, projTask.getDelegateID());
			formatter.addIdField(Columns.DUEDATE_ATTRIBUTE_ID, projTask
					.getDueDateAttributeID());
			// store Offset in seconds
			formatter
					.addIntField(Columns.DUEDATE_OFFSET, (int) (projTask.getDueDateOffset() / 1000L));

			// The deleted flag is part of every write, so saving a deleted object keeps the row
			// deleted.
			formatter.addBooleanField("Deleted", projTask.isDeleted());
			formatter.addIdField(Columns.MAIN_ASSIGNEE_ID,
					projTask.getMainAssigneeID());

			// The signed flag is stored true only for the one status ID compared here; a signed
			// task in any other status is written as false, and the loaders then read false back.
			if (projTask.isSigned() && "00001_0000000003".equals(projTask.getStatusID())) {
				formatter.addBooleanField(Columns.SIGNED_TASK, true);
			} else {
				formatter.addBooleanField(Columns.SIGNED_TASK, false);
			}

			// save workflow signature only if it was calculated and filled in
			if (StringUtils.checkForValue(projTask.getWorkflowSignature())) {
				formatter.addStringField(Columns.WORKFLOW_SIGNATURE,
						projTask.getWorkflowSignature(), false);
			}
		} catch (Exception ex) {
			// Wrapping in RuntimeException lets checked exceptions leave a method that declares
			// none.
			_logger.log(Level.SEVERE, "ProjectWcTaskDB:setupData", ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Checks a task before insert or update, and may change its owner. The master ID may not equal
	 * ID (ignoring case) or create a cycle. The name may have at most 250 characters and the
	 * description at most 800. A user owner must be active when the assignee changes, or when a
	 * not-started task's status changes. On a new task an inactive user owner is replaced instead
	 * of rejected.
	 */
	private void validateStateAndUserAssignee(AppContext ctx, String ID,
			ProjectWcTask base) throws ProjectWcTaskException, SQLException {
		// instanceof is false for a null base, so a null task passes with no checks.
		if ((base instanceof ProjectWcTask)) {
			ProjectWcTask task = base;
			ProjectWcTask existObject = new ProjectWcTask();

			if (StringUtils.checkForValue(task.getMasterID())) {
				// Example: master "a1" with ID "A1" counts as a self reference and throws.
				if (task.getMasterID().equalsIgnoreCase(ID)) {
					throw new ProjectWcTaskException(
							TaskErrorTags.PROJ_TASK_MASTER_SELF_REFERENCE);
				}
				final ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();

				// Runs only when a master is set. markAsDeleted recurses along these master links,
				// so a cycle stored in the data would make that recursion endless.
				if (taskMgrDB.checkForTaskMasterCyclicDependency(ctx, ID,
						task.getMasterID())) {
					throw new ProjectWcTaskException(
							TaskErrorTags.PROJ_TASK_MASTER_CYCLIC_DEPENDENCY);
				}
			}

			// Example: a 251-character name throws PROJ_TASK_NAME_TOO_LONG, while 250 passes; a
			// null name is not checked.
			if ((task.getName() != null) && (task.getName().length() > 250)) {
				throw new ProjectWcTaskException(
						TaskErrorTags.PROJ_TASK_NAME_TOO_LONG);
			}

			// Same rule for the description, with a limit of 800 characters.
			if ((task.getDescription() != null)
					&& (task.getDescription().length() > 800)) {
				throw new ProjectWcTaskException(
						TaskErrorTags.PROJ_TASK_DESCRIPTION_TOO_LONG);
			}

			// the assigned user has to be active if the task assignee is
			// modified, or if the status of a not-started task is modified
			if (task.isOwnerGroup() == false) {
				// Stays true for new tasks; for stored ones it is recomputed below from the
				// comparison with the stored row.
				boolean checkTaskAssigneeActiveUser = true;
				boolean reassignToAllowedUser = false; // if it is required to
														// change assignee due
														// to reason that
														// current is not
														// allowed anymore

				if (IdGenerator.isIDFormat(task.getObjectID())) {
					// The stored-row lookup uses task.getObjectID(), not the ID parameter; its
					// return value is not checked.
					load(ctx, task.getObjectID(), existObject);
					checkTaskAssigneeActiveUser = !task
							.hasSameAssignee(existObject);

					// Even with an unchanged assignee, a status change on a stored task that is
					// not yet started forces the active-user check.
					if (existObject.isNotStartedTask()
							&& !task.hasSameStatus(existObject)) {
						checkTaskAssigneeActiveUser = true;
					}
				} else {
					reassignToAllowedUser = true; // new task: an inactive
												  // assignee gets replaced
				}

				// For a stored task with the same assignee and no such status change, both flags
				// are false and no user is loaded.
				if (checkTaskAssigneeActiveUser || reassignToAllowedUser) {
					final UserDB userDB = new UserDB();
					final User user = new User();

					// The owner ID is loaded as a user; this branch runs only when the owner is
					// not a group.
					userDB.load(ctx, task.getOwnerID(), user);

					if (user.isActiveUser() == false) {
						// An inactive assignee throws for a stored task; a new task goes to the
						// else branch and is reassigned.
						if (!reassignToAllowedUser) {
							throw new ProjectWcTaskException(
									TaskErrorTags.TASK_ASSIGNEE_CANNOT_BE_INACTIVE_USER);
						} else {
							// assign task to main assignee (if defined, or to
							// no owner) when original user cannot be assigned
							// any more to task
							if (IdGenerator
									.isIDFormat(task.getMainAssigneeID())) {
								// The main assignee becomes the owner with the group flag true. A
								// main assignee ID that fails the format check leaves the task
								// with no owner.
								task.setOwner(task.getMainAssigneeID(), true);
							} else {
								task.setOwner(null, false);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Validation runs first and may throw before anything is written.
	 */
	@Override
	public void update(final AppContext ctx, final ProjectWcTask base)
			throws SQLException, Exception {
		validateStateAndUserAssignee(ctx, base.getObjectID(), base);
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * Inserts a new task, or revives a deleted one with the same ID. After validation, a
	 * non-deleted row with this ID raises an Exception naming its project. A deleted row is
	 * undeleted, and base is cleared and reloaded from it. Otherwise the created date is set to
	 * now and the base class inserts the row.
	 */
	@Override
	public void insert(AppContext ctx, String Id, ProjectWcTask base)
			throws SQLException, Exception {
		validateStateAndUserAssignee(ctx, Id, base);
		ProjectWcTask existObject = new ProjectWcTask();
		// Probes for any row with this ID, deleted or not.
		boolean res = load(ctx, Id, existObject);

		if ((res) && (existObject.isLoaded())) {
			if (!existObject.isDeleted()) {
				throw new Exception("Task ID " + Id
						+ " is already in a project "
						+ existObject.getProjectID());
			}
			// The row is undeleted before the reload, so base reads it in its non-deleted state.
			unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
			Id = existObject.getObjectID();
			// clear() drops every value the caller set, including any owner change made by
			// validation, before the stored row is loaded.
			base.clear();
			load(ctx, Id, base);
		} else {
			// The creation time is set only on the true insert path, overwriting any value the
			// caller put on base.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			base.setCreatedDate(now);
			super.insert(ctx, TABLENAME, Id, base);
		}
	}

	/**
	 * Persists the modified specifications of a task and skips null and unmodified entries. A
	 * loaded specification with a valid ID is updated. Every other one is inserted together with
	 * the stored record for its attribute, or null if there is none, taken from a map that is read
	 * once and reused for the rest of the loop.
	 */
	public void saveTaskSpecifications(final AppContext ctx,
			final String projectID, final String taskID,
			final List<ProjectWcTaskSpecification> taskSpecList)
			throws SQLException, Exception {
		final ProjectWcTaskSpecificationDB specDB = new ProjectWcTaskSpecificationDB();
		Map<String, ProjectWcTaskSpecification> existingObjects = null;

		// iterate through all new specifications
		for (int i = 0; i < taskSpecList.size(); i++) {
			ProjectWcTaskSpecification spec = taskSpecList.get(i);

			if (null != spec) {
				if (spec.isModified()) {
					// a loaded specification with valid ID is updated,
					// otherwise it is a newly inserted specification
					if ((spec.isLoaded())
							&& (IdGenerator.isIDFormat(spec.getObjectID()))) {
						spec.setTaskID(taskID);
						specDB.update(ctx, spec);
					} else {
						// load current task specifications only on first insert
						// and then just reuse them
						if (existingObjects == null) {
							// The lookup runs at most once per call, and only when an insert is
							// needed; a list of updates alone never queries it.
							existingObjects = specDB
									.findProjWcTaskAttributes(ctx, projectID,
											taskID, false);
						}

						spec.setTaskID(taskID);

						ProjectWcTaskSpecification existingObject = existingObjects
								.get(spec.getAttributeID());
						// existingObject is null when the task has no stored specification for
						// this attribute ID; specDB.insert receives it either way.
						specDB.insert(ctx, existingObject, spec);
					}
				}
			}
		}
	}

	/**
	 * Saves the task's dependent records in this order: workflow definition blob and isWF flag,
	 * workflow report blob, specifications, checklist items, predecessor links. The time each step
	 * takes, in milliseconds, is appended as a tab-indented line to a text that is stored on the
	 * task through setTimings.
	 */
	@Override
	protected void saveSubitems(final AppContext ctx, final ProjectWcTask object)
			throws SQLException, Exception {
		final ProjectWcTask taskObj = object;
		StringBuffer timings = new StringBuffer();
		long stime = System.currentTimeMillis();
		long etime = 0;
		long duration = 0;

		// Save workflow
		if (taskObj.isModifiedWorkflowXML()) {
			// A null workflow XML means the definition was removed: the blob is deleted and isWF
			// is set false. Present bytes update the blob and set isWF true.
			final boolean isWFTask = taskObj.getWorkflowXML() != null;

			// Save if there is some workflow definition, otherwise delete it
			if (isWFTask) {
				final ByteArrayInputStream workflowStream = new ByteArrayInputStream(
						taskObj.getWorkflowXML());
				super.updateImage(ctx, TABLENAME, Columns.WORKFLOW_XML, object
						.getObjectID(), workflowStream);
			} else {
				super.deleteImage(ctx, TABLENAME, Columns.WORKFLOW_XML, object
						.getObjectID());
			}
			// The flag needs its own UPDATE because setupData does not write isWF; this keeps the
			// flag in step with the blob.
			updateWFFlag(ctx, object.getObjectID(), isWFTask);
		}

		// Save only if there some workflow definition report to save
		if (taskObj.isModifiedWfReportXML() && taskObj.getWfReportXML() != null) {
			// A modified report that is null writes nothing, so the stored report stays in place.
			final ByteArrayInputStream reportStream = new ByteArrayInputStream(
					taskObj.getWfReportXML());
			super.updateImage(ctx, TABLENAME, Columns.WF_REPORT_XML, object
					.getObjectID(), reportStream);
		}
		// Each step's duration is end minus start, and that end becomes the next step's start.
		etime = System.currentTimeMillis();
		duration = etime - stime;
		timings.append("\t\tWorkflow and WF report: " + duration + "\n");
		stime = etime;
		// Save specifications
		saveTaskSpecifications(ctx, taskObj.getProjectID(), taskObj
				.getObjectID(), taskObj.getSpecifications());
		etime = System.currentTimeMillis();
		duration = etime - stime;
		timings.append("\t\tspecifications: " + duration + "\n");
		stime = etime;
		// Save Checklist items
		final ProjectWcTaskChecklistItemDB itemDB = new ProjectWcTaskChecklistItemDB();

		// Checklist items go by the loaded flag alone: loaded items are updated, while the others
		// get a fresh ID from the context's generator for the site and are inserted under this
		// task's ID. Null and unmodified items are skipped.
		for (int i = 0; i < taskObj.getChecklist().size(); i++) {
			final ProjectWcTaskChecklistItem item = (ProjectWcTaskChecklistItem) taskObj
					.getChecklist().elementAt(i);

			if (null != item) {
				if (item.isModified()) {
					if (item.isLoaded()) {
						itemDB.update(ctx, item);
					} else {
						final String id = ctx.getIdGenerator()
								.getProjWcTaskCheckID(ctx.getSiteID());
						item.setTaskID(object.getObjectID());
						itemDB.insert(ctx, id, item);
					}
				}
			}
		}
		etime = System.currentTimeMillis();
		duration = etime - stime;
		timings.append("\t\tchecklist: " + duration + "\n");
		stime = etime;
		// Save task dependencies: remove old and add new one
		replaceWcTaskRelations(ctx, taskObj, taskObj.getPredecessors());
		etime = System.currentTimeMillis();
		duration = etime - stime;
		timings.append("\t\tdependencies: " + duration + "\n");

		// Save profiler info with task
		taskObj.setTimings(timings.toString());
	}

	/**
	 * Sets only the isWF column of one task row by ID, apart from the main row write. SQL errors
	 * are logged with the statement text and rethrown; a close failure is ignored.
	 */
	private void updateWFFlag(AppContext ctx, String taskID, boolean isWF)
			throws SQLException {
		String statementString = "";

		Statement s = null;
		try {
			final SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(taskID, "ID", (short) 1);
			formatter.addBooleanField("isWF", isWF);

			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);

		} catch (final SQLException ex) {
			_logger.logp(Level.SEVERE, null, "updateWFFlag", statementString,
					ex.getMessage());
			throw ex;
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (final SQLException SQLx) {
			}
		}
	}

	/**
	 * Brings the task's stored predecessor links in line with the given list. Example: stored
	 * predecessors A and B, new list B and C: B is kept, C is inserted as a new relation and A's
	 * relation is marked deleted. Inserts run before deletes. A null task or list leaves the links
	 * untouched; an empty list marks every stored link deleted.
	 */
	public void replaceWcTaskRelations(final AppContext ctx,
			final ProjectWcTask task, final Vector<WcTaskRelation> newRels)
			throws Exception {
		if (task == null || newRels == null) {
			return;
		}
		final String taskID = task.getObjectID();

		final WcTasksRelationsDB relDB = new WcTasksRelationsDB();

		final Vector<WcTaskRelation> origRels = relDB
				.findTaskRelationsBySuccessorID(ctx, taskID);
		Vector<String> newPredIDs = WcTaskRelation
				.getPredecessorIDsFromVector(newRels);
		Vector<WcTaskRelation> delRels = new Vector<WcTaskRelation>();

		for (int i = 0; i < origRels.size(); i++) {
			final WcTaskRelation rel = origRels.elementAt(i);
			final String origPredID = rel.getPredecessorID();

			// removeElement drops one occurrence, so if the ID list holds B twice while B is
			// already stored, one B remains and is inserted again.
			if (newPredIDs.contains(origPredID)) {
				/*
				 * If the new predecessors contain one of original predecessors,
				 * we don't need to change anything as it already exists in the
				 * table, so we remove it from newPredIDs
				 */
				newPredIDs.removeElement(origPredID);
			} else {
				/*
				 * If the new predecessors do not contain one in the original
				 * predecessor, we need to remove that relation
				 */
				delRels.add(rel);
			}
		}

		/* For remained new predecessors, insert them with this task */
		for (int i = 0; i < newPredIDs.size(); i++) {
			WcTaskRelation taskRel = new WcTaskRelation(taskID, newPredIDs
					.elementAt(i));
			relDB.save(ctx, taskRel);
		}

		/* For obsolete relations, mark them as deleted */
		for (int i = 0; i < delRels.size(); i++) {
			// Obsolete links are marked deleted by the relation's object ID, not removed.
			relDB.markAsDeleted(ctx, delRels.elementAt(i).getObjectID());
		}
	}

	/**
	 * True only when the view, searched with deleted rows included, finds the task and its deleted
	 * flag is set. A missing task, a failed row load or an owner that cannot be loaded all make
	 * loadView return false, so this returns false too.
	 */
	public boolean isTaskDeleted(final AppContext ctx, final String taskID)
			throws SQLException {
		boolean result = false;
		final ProjectWcTaskView taskView = new ProjectWcTaskView();

		if (loadView(ctx, taskID, true, taskView)) {
			if (taskView.isDeleted()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Marks the task and its dependents deleted, passing a fresh list that collects subtask IDs.
	 */
	@Override
	public void markAsDeleted(final AppContext ctx, final String Id,
			final String projectID) throws SQLForeignKeyException,
			SQLException, Exception {
		markAsDeleted(ctx, Id, projectID, new ArrayList<String>());
	}

	/**
	 * Marks as deleted, in order: specifications, checklist items, discussion threads of the task
	 * context, thread messages, threads, documents, dependency links keyed by the task under
	 * WcTask_Id or Predecessor_Id, then each non-deleted subtask recursively, then the task row;
	 * finally it touches the project's modified date. Each visited subtask ID is appended to
	 * subTaskList depth first, so the caller gets every descendant.
	 */
	public void markAsDeleted(final AppContext ctx, final String Id,
			final String projectID, List<String> subTaskList)
			throws SQLForeignKeyException, SQLException, Exception {

		final Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();

		// The key map is reused: it is cleared and refilled before each table so no key carries
		// over into the next query.
		foriegnKeyTable.put("Project_Id",
				projectID);
		foriegnKeyTable.put("Task_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"Project_WCTask_Specifications", null, false);
		foriegnKeyTable.clear();
		foriegnKeyTable.put("Project_ID",
				projectID);
		foriegnKeyTable.put("Task_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"Project_WCTask_Checklist", null, false);

		// Threads are found through the discussion manager by task ID and context type, then
		// marked deleted one by one; a null or empty list skips this step.
		final List<com.dorviza.webcenter.discussions.DiscussionThread> curTaskDiscussionThreadList = (new DiscussionThreadMgrDB())
				.loadDiscussionThreadsForContext(ctx, Id,
						com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType.TASK);
		if ((null != curTaskDiscussionThreadList)
				&& (curTaskDiscussionThreadList.size() > 0)) {
			final DiscussionThreadDB discThreadDB = new DiscussionThreadDB();

			for (final com.dorviza.webcenter.discussions.DiscussionThread taskThread : curTaskDiscussionThreadList) {
				discThreadDB.markAsDeleted(ctx, taskThread.getObjectID());
			}
		}

		foriegnKeyTable.clear();
		foriegnKeyTable.put(
				"Project_ID", projectID);
		foriegnKeyTable.put("Task_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"Project_Wctask_Thread_Messages", null, false);

		foriegnKeyTable.clear();
		foriegnKeyTable.put(
				"Project_ID", projectID);
		foriegnKeyTable.put("Task_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"Project_WcTask_Threads", null, false);

		foriegnKeyTable.clear();
		foriegnKeyTable.put("Project_ID",
				projectID);
		foriegnKeyTable.put("Task_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"Project_WCTask_Documents", null, false);

		/*
		 * Dependencies of and upon the task are deleted as well
		 */
		foriegnKeyTable.clear();
		// Two separate passes, one matching the task as WcTask_Id and one as Predecessor_Id, so
		// links in both directions are marked.
		foriegnKeyTable.put("WcTask_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"WcTasks_Relations", null, false);

		foriegnKeyTable.clear();
		foriegnKeyTable.put("Predecessor_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"WcTasks_Relations", null, false);

		// Subtasks are marked before their master, and each recursive call passes the subtask's
		// own project, which may differ from projectID.
		Vector<ProjectWcTask> subtasks = loadAllSubtasks(ctx, Id);

		for (ProjectWcTask subtask : subtasks) {
			/*
			 * subtasks does not have to belong to same project
			 */
			subTaskList.add(subtask.getObjectID());
			// The same list travels down every level: with master A, subtask B and B's subtask C,
			// deleting A leaves the list as [B, C].
			markAsDeleted(ctx, subtask.getObjectID(), subtask.getProjectID(),
					subTaskList);
		}

		/* Finally, delete the task itself */
		markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);

		// Update also modified date on project
		final ProjectDB projectDB = new ProjectDB();
		// Only this call's project gets its date touched here; subtasks in other projects have
		// theirs touched by their own recursive call.
		projectDB.updateModifiedDate(ctx, projectID);
	}

	/**
	 * A failing destroy is logged at SEVERE and rethrown, so callers see the error.
	 */
	@Override
	public void destroy(final AppContext ctx, final String Id)
			throws SQLException {
		try {
			// Passes the task table name to the base destroy; none of the dependent marking done
			// in markAsDeleted happens in this method.
			destroy(ctx, Id, TABLENAME);
		} catch (final SQLException x) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "destroy", x.getMessage());
			throw x;
		}
	}

	/**
	 * Loads the task's owner as a group or as a user, following the owner group flag, and attaches
	 * it to the view. An ID that fails StringUtils.checkForValue returns true with no owner
	 * attached. A failed group or user load returns false and attaches nothing.
	 */
	private boolean loadTaskOwner(final ProjectWcTaskView taskView,
			final AppContext ctx) throws SQLException {
		boolean result = false;
		final ProjectWCTaskOwner taskOwner = new ProjectWCTaskOwner();

		final String ownerID = taskView.getOwnerID();

		if (!StringUtils.checkForValue(ownerID)) {
			return true;
		}

		// load owner data either as group/role or as user
		if (taskView.isOwnerGroup()) {
			final GroupDB groupDB = new GroupDB();
			final Group groupOwner = new Group();

			result = groupDB.load(ctx, ownerID, groupOwner);
			if (!result) {
				return result;
			}

			groupOwner.successfulUpdate(); // avoid false marking group's
											// object as modified
			taskOwner.setGroupOwner(groupOwner);
		} else {
			final UserDB userDB = new UserDB();
			final User userOwner = new User();

			result = userDB.load(ctx, ownerID, userOwner);
			if (!result) {
				return result;
			}

			userOwner.successfulUpdate(); // avoid false marking user's
										  // object as modified
			taskOwner.setUserOwner(userOwner);
		}

		// Reached only after a successful load, so result is true here.
		taskView.setTaskOwner(taskOwner);

		return result;
	}

	/**
	 * Method to get list of all non-deleted subtasks (tasks having masterID
	 * attribute set to task's ID)
	 * 
	 * @param ctx
	 *            application context
	 * @param masterTaskID
	 *            master task's ID
	 * @return list of all non-deleted subtasks of given master task
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 *             if 'masterTaskID' parameter is null or empty
	 */
	public Vector<ProjectWcTask> loadAllSubtasks(final AppContext ctx,
			final String masterTaskID) throws SQLException,
			IllegalArgumentException {
		// An ID that fails StringUtils.checkForValue throws at once, before any query.
		if (!StringUtils.checkForValue(masterTaskID)) {
			throw new IllegalArgumentException(
					"'masterTaskID' parameter of ProjectWcTaskDB.loadAllSubtasks() method has to be specified.");
		}
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<ProjectWcTask> subtasks = new Vector<ProjectWcTask>();

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(masterTaskID, Columns.MASTER_ID,
					(short) 1);
			formatter.addBooleanWhereField(false,
					"Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Rows that loadData rejects are left out, unlike findTasksByProject, which keeps them
			// unflagged.
			while (rs.next()) {
				ProjectWcTask task = new ProjectWcTask();
				retval = loadData(rs, task);

				if (retval) {
					task.successfulUpdate();
					subtasks.add(task);
				}
			}
		} catch (final SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadAllSubtasks",
					statementString, ex);
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB", "loadAllSubtasks",
					statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (final SQLException SQLx) {
			}
		}
		return subtasks;
	}

	/**
	 * Lists (name, ID) pairs, name first, for the non-deleted tasks in the project whose name
	 * matches taskName and whose master is either masterTaskID or null. Both IDs must pass the ID
	 * format check, or IllegalArgumentException is thrown. SQL errors are not logged here:
	 * try-with-resources closes the statement and result set, and the exception propagates.
	 */
	public List<Pair<String, String>> loadPotentialSubTasksWithName(
			final AppContext ctx, final String projectID,
			final String masterTaskID, final String taskName)
			throws SQLException, IllegalArgumentException {
		if (!IdGenerator.isIDFormat(masterTaskID)) {
			throw new IllegalArgumentException(
					"A valid 'masterTaskID' parameter of ProjectWcTaskDB.loadAllSubtasks() method has to be specified ("
							+ masterTaskID + ")");
		}
		if (!IdGenerator.isIDFormat(projectID)) {
			throw new IllegalArgumentException(
					"A valid 'projectID' parameter of ProjectWcTaskDB.loadAllSubtasks() method has to be specified ("
							+ projectID + ")");
		}
		final List<Pair<String, String>> result = new ArrayList<>();
		final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("ID");
		formatter.addResultField(Columns.NAME);
		formatter.setView(TABLENAME);

		// add constraint for: master task ID is the given one or is null
		formatter.addIdWhereField(masterTaskID,
				ProjectWcTaskDB.Columns.MASTER_ID, (short) 1,
				2, (short) 1);
		formatter.addIdWhereField(null, ProjectWcTaskDB.Columns.MASTER_ID,
				(short) 1, 1, (short) 2);

		// add constraint for task's project id
		formatter
				.addIdWhereField(projectID, Columns.PROJECT_ID, (short) 1);
		formatter.addStringWhereField(taskName, Columns.NAME,
				(short) 2, (short) -1);

		// add non-deleted constraint
		formatter.addBooleanWhereField(false, "Deleted");

		final String statementString = formatter.getStatement();

		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)) {

			while (rs.next()) {
				final String ID = JdbcUtility.getID(rs, "ID");
				final String name = JdbcUtility.getString(rs, Columns.NAME);
				// Raw Pair construction; the first element is the name, the second the ID.
				result.add(new Pair(name, ID));
			}
		}
		return result;
	}

	/**
	 * Method will check if passed task contains a workflow definition.
	 * 
	 * @param ctx
	 *            application context
	 * @param taskID
	 *            task ID
	 * @return true if task contains workflow definition
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 *             if 'taskID' parameter is null or empty
	 */
	public boolean containsTaskWorkflowDef(final AppContext ctx,
			final String taskID) throws SQLException, IllegalArgumentException {
		if (!StringUtils.checkForValue(taskID)) {
			throw new IllegalArgumentException(
					"'taskID' parameter of ProjectWcTaskDB.containsTaskWorkflowDef() method has to be specified.");
		}
		boolean result = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addResultField("ID",
					(short) 9);
			formatter.addIdWhereField(taskID, "ID",
					(short) 1);
			formatter.addStringWhereField(null,
					ProjectWcTaskDB.Columns.WORKFLOW_XML,
					(short) 11, (short) -1);
			formatter.addBooleanWhereField(false,
					"Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// True when the first column of the first row is above zero; no row gives false. The
			// query combines the ID, a condition on Workflow_XML built from a null value with code
			// 11, and the non-deleted flag.
			if (rs.next()) {
				result = JdbcUtility.getInt(rs, 1) > 0;
			}
		} catch (final SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB",
					"containsTaskWorkflowDef", statementString, ex);
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB",
					"containsTaskWorkflowDef", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (final SQLException SQLx) {
			}
		}
		return result;
	}

	/**
	 * Method will return true if passed workflow task contains a workflow
	 * definition, otherwise false. Not initialized task, or task without task
	 * type ID or parent project ID, will throw an exception.
	 * 
	 * @param ctx
	 *            application context
	 * @param task
	 *            workflow task to check
	 * @return true if workflow task contains workflow definition
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 *             if passed task is not initialized, or task type ID or
	 *             project ID is not set for task
	 */
	public boolean isWorkflowTask(final AppContext ctx, final ProjectWcTask task)
			throws SQLException, IllegalArgumentException {
		// Checks in order: a null or unloaded task throws; a persisted isWF flag returns true at
		// once; a blank task type ID or project ID throws. Then the stored definition is checked
		// in WCTask_type for template projects, or in the task table otherwise. For a project task
		// without its own definition this returns false, while loadWorkflowXML would fall back to
		// the task type's definition.
		if (task == null || !task.isLoaded()) {
			throw new IllegalArgumentException(
					"Passed ProjectWcTask object not initialized.");
		}
		// check if we have already persisted information
		if (task.isWorkflowTask()) {
			return true;
		}

		final String taskTypeID = task.getTaskTypeID();
		if (!StringUtils.checkForValue(taskTypeID)) {
			throw new IllegalArgumentException(
					"Passed ProjectWcTask object does not contain task type ID.");
		}

		final String projectID = task.getProjectID();
		if (!StringUtils.checkForValue(projectID)) {
			throw new IllegalArgumentException(
					"Passed ProjectWcTask object does not contain parent project ID.");
		}

		// Template projects keep the definition on the task type, looked up by type ID; project
		// tasks are looked up by task ID.
		final TemplateDB templDB = new TemplateDB();
		// when we are in presence of project template we have to check
		// workflow definition in WCTask_type table
		if (templDB.isProjectTemplate(ctx, projectID)) {
			return isWorkflowDefinitionInDBTable(ctx,
					"WCTask_type", ProjectWcTaskDB.Columns.WORKFLOW_XML,
					taskTypeID);
		} else {
			return isWorkflowDefinitionInDBTable(ctx, TABLENAME, Columns.WORKFLOW_XML,
					task.getObjectID());
		}
	}

	/**
	 * Runs the same existence query as containsTaskWorkflowDef against any table and blob column:
	 * true when the first column of the first row is above zero, false when no row comes back.
	 */
	private boolean isWorkflowDefinitionInDBTable(final AppContext ctx,
			final String tableName, final String columnName, final String id)
			throws SQLException {
		boolean result = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(tableName);
			formatter.addResultField("ID",
					(short) 9);
			formatter.addIdWhereField(id, "ID",
					(short) 1);
			formatter.addStringWhereField(null, columnName,
					(short) 11, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			if (rs.next()) {
				result = JdbcUtility.getInt(rs, 1) > 0;
			}
		} catch (final SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB",
					"isWorkflowDefinitionInDBTable", statementString, ex);
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.logp(Level.SEVERE, "ProjectWcTaskDB",
					"isWorkflowDefinitionInDBTable", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (final SQLException SQLx) {
			}
		}
		return result;
	}

	/**
	 * This method loads workflow definition which pointing to the task. It
	 * decides which workflow definition should be loaded depending on whether
	 * the task is part of a project or template.
	 * 
	 * @param ctx
	 *            application context
	 * @param task
	 *            task for which workflow definition has to be loaded
	 * @return binary data of workflow definition for task
	 * @throws SQLException
	 *             if anything goes wrong during data access
	 */
	public byte[] loadWorkflowXML(final AppContext ctx, final ProjectWcTask task)
			throws SQLException {
		// Works out template versus project from the task's project, then delegates.
		final boolean isTemplate = ((new TemplateDB())).isProjectTemplate(ctx,
				task.getProjectID());
		return loadWorkflowXML(ctx, task.getObjectID(), task.getTaskTypeID(),
				isTemplate);
	}

	/**
	 * As for workflow definition of task, we have to access different table in
	 * case task belongs to template (WCTask_type) vs in case of project
	 * (PROJECT_WCTASKS), we need parameter isTemplate to find out of which type
	 * task is. Also taskTypeID could be needed, but if it was not passed, it
	 * will be fetched from database.
	 * 
	 * @param ctx
	 *            application context
	 * @param taskID
	 *            task ID
	 * @param taskTypeID
	 *            task type ID (could be null)
	 * @param isTemplate
	 *            whether task belongs to template or to project
	 * @return binary data of workflow definition for task
	 * @throws SQLException
	 *             if anything goes wrong during data access
	 */
	public byte[] loadWorkflowXML(final AppContext ctx, final String taskID,
			String taskTypeID, final boolean isTemplate) throws SQLException {
		// 'taskID' parameter should be passed in all possible cases (template,
		// project)
		if (taskID == null) {
			// A null task ID returns null without a query.
			return null;
		}
		// A missing type ID is fetched by loading the task; a task that cannot be loaded raises
		// WebCenterRemoteException with the invalid-parameter tag.
		if (taskTypeID == null) {
			final ProjectWcTask task = new ProjectWcTask();
			load(ctx, taskID, task);
			if (task == null || !task.isLoaded()) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.INVALIDPARAMETER_TAG,
						"ProjectWcTaskDB.loadWorkflowXML(): Cannot load task with ID: " + taskID);
			}
			taskTypeID = task.getTaskTypeID();
		}
		byte[] wfData = null;
		// Templates read only the type's definition. Projects read the task's own and fall back to
		// the type's when it is null: a project task with no blob whose type has one returns the
		// type's bytes.
		if (isTemplate) {
			wfData = super.loadImage(ctx, "WCTask_type",
					ProjectWcTaskDB.Columns.WORKFLOW_XML, taskTypeID);
		} else {
			wfData = super.loadImage(ctx, TABLENAME, Columns.WORKFLOW_XML,
					taskID);
			//get workflow definition from task type in case task does not have its own workflow definition
			if (wfData == null) {
				wfData = super.loadImage(ctx, "WCTask_type",
						ProjectWcTaskDB.Columns.WORKFLOW_XML, taskTypeID);
			}
		}
		return wfData;
	}

	/**
	 * Like loadWorkflowXML, but returns the workflow blob and its signature together.
	 */
	public Pair<byte[], String> loadWorkflowInfo(final AppContext ctx, final ProjectWcTask task)
			throws SQLException {
		final boolean isTemplate = ((new TemplateDB())).isProjectTemplate(ctx,
				task.getProjectID());
		return loadWorkflowInfo(ctx, task.getObjectID(), task.getTaskTypeID(),
				isTemplate);
	}

	/**
	 * Same flow as the four-argument loadWorkflowXML, reading blob and signature in one call to
	 * loadBlobAndString.
	 */
	public Pair<byte[], String> loadWorkflowInfo(final AppContext ctx, final String taskID,
			String taskTypeID, final boolean isTemplate) throws SQLException {
		// 'taskID' parameter should be passed in all possible cases (template,
		// project)
		if (taskID == null) {
			return null;
		}
		if (taskTypeID == null) {
			final ProjectWcTask task = new ProjectWcTask();
			load(ctx, taskID, task);
			if (task == null || !task.isLoaded()) {
				throw new WebCenterRemoteException(
						GeneralErrorTags.INVALIDPARAMETER_TAG,
						"ProjectWcTaskDB.loadWorkflowInfo(): Cannot load task with ID: " + taskID);
			}
			taskTypeID = task.getTaskTypeID();
		}

		Pair<byte[], String> wfData = new Pair<>(null, null);
		if (isTemplate) {
			wfData = super.loadBlobAndString(ctx, "WCTask_type",
											Columns.WORKFLOW_XML, Columns.WORKFLOW_SIGNATURE, taskTypeID);
		} else {
			wfData = super.loadBlobAndString(ctx, TABLENAME, Columns.WORKFLOW_XML,
					Columns.WORKFLOW_SIGNATURE, taskID);
			//get workflow definition and signature from task type in case task does not have its own workflow definition
			if (wfData == null) {
				// The fallback runs only when loadBlobAndString returns null for the whole pair; a
				// pair with a null blob inside is returned as it is.
				wfData = super.loadBlobAndString(ctx, "WCTask_type",
						ProjectWcTaskDB.Columns.WORKFLOW_XML,
						Columns.WORKFLOW_SIGNATURE, taskTypeID);
			}
		}
		return wfData;
	}

	/**
	 * Report blob of the task row, read from the task table only, with no task type fallback.
	 */
	public byte[] loadWfReportXML(final AppContext ctx,
			final String Id) throws SQLException {
		return super.loadImage(ctx, TABLENAME, Columns.WF_REPORT_XML,
				Id);
	}

	/**
	 * Table the base class works on for this type.
	 */
	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected ProjectWcTask makeItem() {
		return new ProjectWcTask();
	}

	/**
	 * List non deleted IDs for items of passed task type.
	 * 
	 * @param ctx
	 *            App context to execute on.
	 * @param taskTypeID
	 *            ID of the task type to search with.
	 * @return Return the IDs of non deleted IDs for the specified task type.
	 * @throws IllegalArgumentException
	 *             Thrown if search argument is not specified.
	 * @throws SQLException
	 */
	@SuppressWarnings("resource")
	public Collection<String> listNonDeletedIDsForTaskType(final AppContext ctx,
			final String taskTypeID) throws SQLException {
		// Null, empty or whitespace-only input throws before any query.
		if ((taskTypeID == null) || (taskTypeID.trim().isEmpty()))
			throw new IllegalArgumentException("Task type ID required");

		final ArrayList<String> out = new ArrayList<>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		// setup and cycle through results
		try {
			final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(this.tableName());
			formatter.addResultField("ID");
			formatter.addBooleanWhereField(false,
					"Deleted");
			// Matches rows of this task type; setDistinct below makes each ID come back once.
			formatter.addStringWhereField(taskTypeID, Columns.TASK_TYPE_ID);
			//prevent result to have duplicates
			formatter.setDistinct(true);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				out.add(rs.getString("ID"));
			}
		} catch (final SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (final SQLException x) {
				_logger.log(Level.SEVERE, statementString, x);
			}
		}

		// Logs the count at INFO on every successful call.
		_logger.log(Level.INFO, "Will return " + out.size() + " ids for "
				+ this.tableName() + ".");
		return out;
	}

	/**
	 * List non deleted workflow task IDs.
	 * 
	 * @param ctx
	 *            {@link AppContext} to use.
	 * @param descending
	 *            <code>true</code> will return task IDs in descending order.
	 * @param filterModified
	 *            if query should respect modified range arguments.
	 * @param modifiedStart
	 *            modified date range start.
	 * @param modifiedEnd
	 *            modified date range end.
	 * @param modifiedIncludeDeleted
	 *            if <code>true</code> modified query will also return objects
	 *            marked as deleted.
	 * @return Return IDs of not deleted workflow tasks.
	 * @throws SQLException
	 */
	@SuppressWarnings("resource")
	public Collection<String> listNonDeletedWorkflowTaskIDs(
			final AppContext ctx, final boolean descending,
			boolean filterModified, long modifiedStart, long modifiedEnd,
			boolean modifiedIncludeDeleted) throws SQLException {
		final ArrayList<String> out = new ArrayList<>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		// setup and cycle through results
		try {
			final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(this.tableName());
			formatter.addResultField("ID");
			// With filterModified each bound is optional: Long.MIN_VALUE as start or
			// Long.MAX_VALUE as end leaves that side open. Example: start MIN_VALUE and end 1000
			// adds only the end condition on last_modified.
			if (filterModified) {
				if (modifiedStart != Long.MIN_VALUE)
					formatter.addTimestampWhereField(new Timestamp(
							modifiedStart), "last_modified",
							(short) 4);
				if (modifiedEnd != Long.MAX_VALUE)
					formatter
							.addTimestampWhereField(new Timestamp(modifiedEnd),
									"last_modified",
									(short) 5);
				// Deleted rows are included only on the filtered path with modifiedIncludeDeleted;
				// the unfiltered path always excludes them.
				if (!modifiedIncludeDeleted)
					formatter.addBooleanWhereField(false,
							"Deleted");
			} else
				formatter.addBooleanWhereField(false,
						"Deleted");
			// Only rows whose isWF flag is true qualify, whatever the other options.
			formatter.addBooleanWhereField(true,
					ProjectWcTaskDB.Columns.ISWF);
			formatter.setDistinct(true);
			// The last argument is 1 for descending and 0 for ascending, matching this method's
			// javadoc.
			formatter.addOrderByField("ID",
					(short) -1,
					descending ? (short) 1 : (short) 0);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				out.add(rs.getString("ID"));
			}
		} catch (final SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (final SQLException x) {
				_logger.log(Level.SEVERE, statementString, x);
			}
		}

		_logger.log(Level.INFO, "Will return " + out.size() + " ids for "
				+ this.tableName() + ".");
		return out;
	}

	/**
	 * List non deleted IDs owned or created by passed ID.
	 * 
	 * @param ctx
	 *            Application context to execute on
	 * @param memberID
	 *            Id of the member to search with
	 * @param group
	 *            Group flag.
	 * @return Return list of non deleted task IDs owned or created by given
	 *         member.
	 * @throws SQLException
	 *             Thrown on database error.
	 */
	@SuppressWarnings("resource")
	public Collection<String>
			listNonDeletedIDsOwnedOrCreated(final AppContext ctx,
					final String memberID, final boolean group)
					throws SQLException {
		// The member ID must be non-blank and pass the ID format check, or
		// IllegalArgumentException is thrown.
		if ((memberID == null) || (memberID.trim().isEmpty()))
			throw new IllegalArgumentException("Member ID required");
		if (!IdGenerator.isIDFormat(memberID))
			throw new IllegalArgumentException("Member ID is not valid");

		// A set merges the owner and creator queries, so a task both owned and created by the
		// member appears once. The returned list follows HashSet iteration order, not database
		// order.
		final HashSet<String> out = new HashSet<>();

		// get all 'owned' items
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(this.tableName());
			formatter.addResultField("ID");
			formatter.addBooleanWhereField(false,
					"Deleted");
			// The owner match includes the group flag, so a user and a group with the same ID
			// string are kept apart.
			formatter.addStringWhereField(memberID,
					ProjectWcTaskDB.Columns.OWNER_ID);
			formatter.addBooleanWhereField(group,
					ProjectWcTaskDB.Columns.OWNER_GROUP_TYPE);

			// prevent result to have duplicates
			formatter.setDistinct(true);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				out.add(rs.getString("ID"));
			}
		} catch (final SQLException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} catch (final RuntimeException ex) {
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (final SQLException x) {
				_logger.log(Level.SEVERE, statementString, x);
			}
		}

		// if the owner is a user, get all 'creator' items
		if (!group) {
			// This creator query runs only for a user member; it reuses the statement and result
			// set variables after the first ones were closed.
			statementString = "";
			s = null;
			rs = null;
			try {
				final SqlSelectFormatter formatter = ctx
						.getSqlSelectFormatter();
				formatter.clear();
				formatter.setView(this.tableName());
				formatter.addResultField("ID");
				formatter.addBooleanWhereField(false,
						"Deleted");
				formatter.addStringWhereField(memberID,
						ProjectWcTaskDB.Columns.CREATOR_ID);

				// prevent result to have duplicates
				formatter.setDistinct(true);

				statementString = formatter.getStatement();

				s = ctx.getConnection().createStatement();
				rs = s.executeQuery(statementString);

				while (rs.next()) {
					out.add(rs.getString("ID"));
				}
			} catch (final SQLException ex) {
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			} catch (final RuntimeException ex) {
				_logger.log(Level.SEVERE, statementString, ex);
				throw ex;
			} finally {
				try {
					if (rs != null)
						rs.close();
					if (s != null)
						s.close();
				} catch (final SQLException x) {
					_logger.log(Level.SEVERE, statementString, x);
				}
			}
		}

		_logger.log(Level.INFO, "Will return " + out.size() + " ids for "
				+ this.tableName() + ".");
		return new ArrayList<String>(out);
	}

	/**
	 * Counts the tasks of one project whose created date meets the timestamp condition against now
	 * minus the interval; this query has no deleted-flag filter.
	 */
	public int getAmountOfTasksCreatedInLastInterval(final AppContext ctx,
			final String projectId, final int minutes) throws SQLException {
		Statement s = null;
		ResultSet rs = null;
		try {
			final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(ProjectWcTaskDB.TABLENAME);

			// The long literal keeps the product in long arithmetic: 30 minutes gives 1,800,000
			// ms, and large minute counts cannot overflow int.
			final Timestamp ts = new Timestamp(System.currentTimeMillis()
					- minutes * 60000L);

			formatter.addResultField("ID",
					(short) 9);
			formatter.addTimestampWhereField(ts,
					Columns.CREATED_DATE,
					(short) 4);
			formatter.addIdWhereField(projectId,
					ProjectWcTaskDB.Columns.PROJECT_ID,
					(short) 1);

			final String statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// No row gives 0; otherwise column 1 of the first row is returned as the count.
			if (!rs.next())
				return 0;

			return JdbcUtility.getInt(rs, 1);
		} catch (final SQLException e) {
			_logger.log(Level.SEVERE,
					"ProjectWCTaskDB: getAmountOfTasksCreatedInLastInterval", e);
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (final SQLException SQLx) {
			}
		}
	}
	
	/**
     * Loads the distinct milestone attribute ids (DueDate_Attribute_ID) of tasks.
     * @param ctx
     * @return
     * @throws SQLException
     */
    public Set<String> loadMilestoneAttributeIds(AppContext ctx)
            throws SQLException {
        // Delegates to the base class helper for the distinct values of DueDate_Attribute_ID in
        // the task table, passing the two boolean options as they stand.
        Set<String> milestoneAttributeIds = super.loadDestinctColumnValues(
                                    ctx, 
                                    ProjectWcTaskDB.TABLENAME, 
                                    Columns.DUEDATE_ATTRIBUTE_ID,
                                    true, 
                                    false);
        
        return milestoneAttributeIds;
    }
}
