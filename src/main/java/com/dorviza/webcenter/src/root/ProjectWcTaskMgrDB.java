/*
 * Reads and updates project task rows (status changes, owners, linked document versions,
 * predecessor and successor relations, to-do and overdue lists, date shifts) through a SQL
 * formatter taken from the AppContext and plain JDBC statements on the context connection. Almost
 * every query method follows the same order: clear the formatter, set the view, add result fields
 * and where conditions, render the text, execute it, then map rows into view objects with the
 * matching *DB loader. Status changes run a check (canTaskStart or canTaskComplete), change the
 * task object, then write it through the shared taskDB field. Output collections passed in by
 * callers are usually emptied first and then filled. Statements and result sets are closed in
 * finally blocks, and errors are logged with the failing SQL text and then rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.filter.FilterList;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.security.InvalidParameterException;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends BaseMgr, which supplies the five-argument cleanup used below for the task table itself;
 * every other member here works on AppContext arguments rather than on instance state, apart from
 * taskDB.
 */
public class ProjectWcTaskMgrDB
  extends BaseMgr
{
  /**
   * One logger for the class; most methods log through logp with hard-coded class and method
   * names, so the names in the log can differ from the method that actually failed.
   */
  private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskMgrDB.class);
  /**
   * Shared ProjectWcTaskDB used for the update calls in startTask, completeTask, stopTask,
   * uncompleteTask and shiftMultipleTaskDates, and for row loading in several queries; many other
   * methods create their own local ProjectWcTaskDB instead.
   */
  ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
  
  /**
   * Cleans related data in a fixed order (specifications, task documents, checklist items,
   * threads) and the PROJECT_WCTASKS rows last. The running flag is read between steps, so once it
   * turns false the remaining steps are skipped. The first step always starts, and a step already
   * in progress gets the same flag to stop on.
   */
  public static void cleanup(AppContext ctx, int age, AtomicBoolean running)
    throws SQLException, Exception
  {
    ProjectWcTaskSpecificationMgrDB.cleanup(ctx, age, running);
    // Each guard re-reads running, so clearing the flag while an earlier step runs stops the chain
    // before the next table.
    if (running.get()) {
      ProjectWcTaskDocDB.cleanup(ctx, age, running);
    }
    if (running.get()) {
      ProjectWcTaskChecklistItemMgrDB.cleanup(ctx, age, running);
    }
    if (running.get()) {
      ProjectWcTaskThreadDB.cleanup(ctx, age, running);
    }
    if (running.get()) {
      cleanup(ctx, age, running, "PROJECT_WCTASKS", new ProjectWcTaskDB());
    }
  }
  
  /**
   * Moves a task into a working status, gives it an owner if it has none, stamps the start time
   * and saves it. canTaskStart runs first so that any exception it throws leaves the task
   * untouched. Returns true on success; every failure path throws instead of returning false.
   */
  public boolean startTask(AppContext ctx, ProjectWcTask task, Project project, String assigneeID, String startStatusID, boolean isAssigneeGroup)
    throws SQLException, Exception
  {
    canTaskStart(ctx, task);
    // Without an explicit start status, the lowest-ordered status of the task type that is neither
    // the created nor the completed ID is used; that lookup returns an empty string when nothing
    // qualifies.
    if (!StringUtils.checkForValue(startStatusID)) {
      startStatusID = getFirstInProgressStatusID(ctx, task.getTaskTypeID());
    }
    // An empty status ID from the lookup falls through to the exception below, so a task type with
    // only created and completed statuses cannot be started this way.
    if (startStatusID.length() > 0)
    {
      task.setStatusID(startStatusID);
      // An existing owner is kept; the assignee argument is used only for a task with a null or
      // empty owner ID.
      if ((task.getOwnerID() == null) || (task.getOwnerID().length() == 0))
      {
        // a system user cannot own a task; fall back to the project manager
        if (User.isSysUserID(assigneeID))
        {
          // The project manager replaces a system-user assignee, together with the project's flag
          // telling whether that manager is a group.
          assigneeID = project.getManagerID();
          isAssigneeGroup = project.isGroupPM();
        }
        task.setOwner(assigneeID, isAssigneeGroup);
      }
      // Start time is the current wall-clock time; the update below saves status, owner and date
      // in one write.
      task.setStartedDate(new Timestamp(System.currentTimeMillis()));
      this.taskDB.update(ctx, task);
      return true;
    }
    // Reached only when neither the caller nor the task type supplied a usable status ID.
    String msg = "Unable to load 'In Progress' task status from database.";
    _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "startTask", msg);
    throw new Exception(msg);
  }
  
  /**
   * Completes a task after canTaskComplete passes. It switches to the status named Completed for
   * the task's type, may transfer ownership to the completing user, records a delegate and the
   * completion time, and saves. Returns true or throws.
   */
  public boolean completeTask(AppContext ctx, ProjectWcTask task, Operator operator)
    throws ProjectWcTaskException, SQLException, Exception
  {
    canTaskComplete(ctx, task);
    
    // The status is looked up by type and the name Completed, not by the fixed ID that
    // getCompletedStatusID returns, so a task type must define a status with that name.
    WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
    WcTaskTypeStatusView completedStatus = 
    
      statusDB.findStatusByTypeAndName(ctx, task.getTaskTypeID(), "Completed", true);
    // Any missing link in the chain (no view, no status object, status not loaded) counts as a
    // hard failure and aborts before the task is changed.
    if ((completedStatus == null) || 
      (completedStatus.getStatus() == null) || 
      (!completedStatus.getStatus().isLoaded()))
    {
      String msg = "Unable to load 'Completed' task status from database.";
      _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "completeTask", msg);
      throw new Exception(msg);
    }
    // The status is set on the in-memory task first; nothing is persisted until the update at the
    // end.
    task.setStatusID(completedStatus.getStatus().getObjectID());
    // Ownership goes to the completing user when that user is a real, non-system user who is not
    // already the user owner. Example: a task owned by group G completed by user U ends with owner
    // U and the group flag false; a task already owned by U as a user keeps its owner unchanged.
    // The ID comparison ignores case.
    String userID = operator.getUserID();
    if ((userID != null) && (!User.isSysUserID(userID)) && 
      ((!userID.equalsIgnoreCase(task.getOwnerID())) || (task.isOwnerGroup()))) {
      task.setOwner(userID, false);
    }
    // The delegate is recorded only when it has the generator's ID format; otherwise the task's
    // existing delegate value is left as it was.
    String delegateID = operator.getDelegateID();
    if (IdGenerator.isIDFormat(delegateID)) {
      task.setDelegateID(delegateID);
    }
    // Completion time is the current wall-clock time, set after the owner change so both are
    // written by the single update.
    task.setActualCompletedDate(new Timestamp(System.currentTimeMillis()));
    
    this.taskDB.update(ctx, task);
    return true;
  }
  
  /**
   * Resets a task to the created status and clears both the started and completed dates to
   * BaseAttrValue.zeroTime; owner and delegate stay as they are.
   */
  public void stopTask(AppContext ctx, ProjectWcTask task)
    throws SQLException, Exception
  {
    // getCreatedStatusID ignores the task type and always yields the same fixed ID.
    task.setStatusID(getCreatedStatusID(ctx, task.getTaskTypeID()));
    task.setActualCompletedDate(BaseAttrValue.zeroTime);
    task.setStartedDate(BaseAttrValue.zeroTime);
    this.taskDB.update(ctx, task);
  }
  
  /**
   * Sets the caller's status and clears only the completion date; the original start date is kept,
   * so the task looks started again. No check is made that statusID belongs to the task's type.
   */
  public void uncompleteTask(AppContext ctx, ProjectWcTask task, String statusID)
    throws SQLException, Exception
  {
    task.setStatusID(statusID);
    task.setActualCompletedDate(BaseAttrValue.zeroTime);
    this.taskDB.update(ctx, task);
  }
  
  /**
   * Performs no checks, so startTask is never stopped here; the throws clause lets overriding code
   * raise ProjectWcTaskException.
   */
  public void canTaskStart(AppContext ctx, ProjectWcTask task)
    throws ProjectWcTaskException, SQLException, Exception
  {}
  
  /**
   * Throws on the first unmet completion rule, in this order: predecessors, mandatory checklist,
   * required specifications, task type load, attached document, document approvals. Rule failures
   * raise ProjectWcTaskException carrying the error tag filled with the task name; a task type
   * that will not load raises a plain Exception instead.
   */
  public void canTaskComplete(AppContext ctx, ProjectWcTask task)
    throws ProjectWcTaskException, SQLException, Exception
  {
    // Also fails when any predecessor relation row could not be loaded, because
    // loadTaskPredecessors then returns false.
    if (!allTaskPredecessorsCompleted(ctx, task)) {
      throw new ProjectWcTaskException(
        TaskErrorTags.PROJ_TASK_PENDING_PREDECESSORS.parameterize(task.getName()), 
        "All task's predecessors are not completed.");
    }
    if (!mandatoryChecklistFilled(ctx, task)) {
      throw new ProjectWcTaskException(
        TaskErrorTags.PROJ_TASK_PENDING_CHECKLIST.parameterize(task.getName()), 
        "Mandatory checklist is not completely filled out.");
    }
    if (!requiredSpecsFilled(ctx, task)) {
      throw new ProjectWcTaskException(
        TaskErrorTags.PROJ_TASK_PENDING_SPECIFICATIONS.parameterize(task.getName()), 
        "All required specifications are not filled out.");
    }
    // The task type is loaded here independently of mandatoryChecklistFilled, which loads it again
    // on its own.
    WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
    WcTaskType taskType = new WcTaskType();
    taskTypeDB.load(ctx, task.getTaskTypeID(), taskType);
    // The object was just created, so in practice only isLoaded decides whether the type was
    // found.
    if ((taskType == null) || (!taskType.isLoaded()))
    {
      String errorMsg = "Cannot load task type with ID: " + task.getTaskTypeID();
      _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "canTaskComplete", 
        errorMsg);
      throw new Exception("ProjectWcTask:canTaskComplete() " + errorMsg);
    }
    // shared between both checks so the documents are loaded only once
    Vector<ProjectWcTaskDocVersionView> taskDocList = new Vector<>();
    // The && short-circuits, so documents are loaded only when the type requires them; if this
    // check skips loading, the approval check below loads them into the same vector itself.
    if ((taskType.isDocRequiredToComplete()) && 
      (!isAttachedAtLeastOneDocument(ctx, task, taskType, taskDocList))) {
      throw new ProjectWcTaskException(
        TaskErrorTags.PROJ_TASK_NO_DOC_ATTACHED.parameterize(task.getName()), 
        "The task needs to have at least one attached document.");
    }
    // An empty document list makes isAllDocumentsApproved return false, so a type that demands
    // approvals also fails when nothing is attached.
    if ((taskType.isAllApprovedRequiredToComplete()) && 
      (!isAllLinkedDocumentsApproved(ctx, task, taskType, taskDocList))) {
      throw new ProjectWcTaskException(
        TaskErrorTags.PROJ_TASK_PENDING_DOC_APPROVALS.parameterize(task.getName()), 
        "All required approvals of attached documents are not finished.");
    }
  }
  
  /**
   * Returns true only when every predecessor has exactly the completed status ID (ignoring case).
   * A task with no predecessors passes. If any relation row fails to load, the answer is false
   * even before statuses are checked.
   */
  public boolean allTaskPredecessorsCompleted(AppContext ctx, ProjectWcTask task)
    throws SQLException, Exception
  {
    Vector<ProjectWcTask> predList = new Vector<>();
    // loadTaskPredecessors empties predList first and reports false when at least one row could
    // not be mapped.
    if (!loadTaskPredecessors(ctx, task.getObjectID(), predList)) {
      return false;
    }
    for (ProjectWcTask pred : predList) {
      // Only this single ID counts as done here, whereas isTaskCompleted accepts three IDs, so a
      // predecessor in either of the other two statuses still blocks its successors. A predecessor
      // with a null status ID would throw here.
      if (!pred.getStatusID().equalsIgnoreCase("00001_0000000003")) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * The checklist is enforced only when the task type's isFinishIfCompleted flag is set; otherwise
   * this returns true without reading checklist items.
   */
  public boolean mandatoryChecklistFilled(AppContext ctx, ProjectWcTask task)
    throws SQLException, Exception
  {
    WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
    ProjectWcTaskChecklistItemMgrDB dbMgr = new ProjectWcTaskChecklistItemMgrDB();
    WcTaskType taskType = new WcTaskType();
    // If the type fails to load, its flag is read from an unloaded object, and the result depends
    // on that object's default.
    taskTypeDB.load(ctx, task.getTaskTypeID(), taskType);
    if (!taskType.isFinishIfCompleted()) {
      return true;
    }
    // Delegates the actual completeness test to the checklist manager, keyed by project and task
    // IDs.
    return dbMgr.isTaskChecklistComplete(ctx, task.getProjectID(), task.getObjectID());
  }
  
  /**
   * Returns false as soon as one required specification has an empty value. A task without
   * required specifications passes without loading any specification views.
   */
  public boolean requiredSpecsFilled(AppContext ctx, ProjectWcTask task)
    throws SQLException, Exception
  {
    ProjectWcTaskSpecificationMgrDB specMgr = new ProjectWcTaskSpecificationMgrDB();
    // A quick existence check first; the full specification views are loaded only when it reports
    // required fields.
    boolean hasTaskRequiredFields = specMgr.isTaskHasRequiredSpecifications(ctx, 
      task.getProjectID(), task.getObjectID());
    if (hasTaskRequiredFields)
    {
      Vector<ProjectWcTaskSpecificationView> specViews = new Vector<>();
      // Views already attached to the task are preferred, so unsaved edits on the task object are
      // what get validated; the views loaded from the database are not stored back on the task.
      if (task.getSpecificationViews().size() > 0) {
        specViews = task.getSpecificationViews();
      } else {
        specMgr.loadTaskSpecificationViews(ctx, task.getProjectID(), task.getObjectID(), specViews, null, false);
      }
      for (ProjectWcTaskSpecificationView specView : specViews) {
        // isEmptyValue(true) decides emptiness; a non-required empty field never blocks
        // completion.
        if ((specView.isRequired()) && (specView.isEmptyValue(true))) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Checks approval of the task's documents, reusing taskDocList when it already holds entries.
   * When it is empty, documents are loaded into the caller's vector, so a caller that passes a
   * vector sees the loaded documents afterwards; a null argument is replaced by a local vector
   * whose contents are discarded.
   */
  public boolean isAllLinkedDocumentsApproved(AppContext ctx, ProjectWcTask task, WcTaskType taskType, Vector<ProjectWcTaskDocVersionView> taskDocList)
    throws SQLException, Exception
  {
    if (taskDocList == null) {
      taskDocList = new Vector<>();
    }
    // A non-empty list is trusted as is and not reloaded, so a caller must not pass a partly
    // filled or unrelated list.
    if (taskDocList.size() == 0) {
      loadTaskDocuments(ctx, task.getProjectID(), task.getObjectID(), taskDocList, null);
    }
    return isAllDocumentsApproved(taskDocList);
  }
  
  /**
   * Pure check with no database access: null or empty input gives false, and every document
   * version must pass both tests below. Example: a single version with approval status
   * 00001_0000000005 and approval cycle 2 passes; the same status with any other cycle value makes
   * the whole result false.
   */
  public static boolean isAllDocumentsApproved(Vector<ProjectWcTaskDocVersionView> taskDocList)
  {
    if ((taskDocList == null) || (taskDocList.size() == 0)) {
      return false;
    }
    for (ProjectWcTaskDocVersionView taskDoc : taskDocList)
    {
      // Both values come from the DocVersion part of the view; a null approval status would throw
      // at the comparisons below.
      short docApprCycleState = taskDoc.getDocVersion().getApprovalCycle();
      String docApprStatus = taskDoc.getDocVersion().getApprovalStatus();
      
      // Four fixed approval status IDs are accepted, compared ignoring case.
      boolean statusIsApproved = (docApprStatus.equalsIgnoreCase("00001_0000000005")) || (docApprStatus.equalsIgnoreCase("00001_0000000007")) || (docApprStatus.equalsIgnoreCase("00001_0000000003")) || (docApprStatus.equalsIgnoreCase("00001_0000000006"));
      // The first failing document ends the loop, so later documents are not examined.
      if ((!statusIsApproved) || (docApprCycleState != 2)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Same loading rule as isAllLinkedDocumentsApproved: only an empty list triggers a load, and the
   * loaded rows land in the caller's vector for reuse by the next check.
   */
  public boolean isAttachedAtLeastOneDocument(AppContext ctx, ProjectWcTask task, WcTaskType taskType, Vector<ProjectWcTaskDocVersionView> taskDocList)
    throws SQLException, Exception
  {
    if (taskDocList == null) {
      taskDocList = new Vector<>();
    }
    if (taskDocList.size() == 0) {
      loadTaskDocuments(ctx, task.getProjectID(), task.getObjectID(), taskDocList, null);
    }
    // No filtering by deleted flag happens here; it counts whatever the document view query
    // returned.
    return taskDocList.size() > 0;
  }
  
  /**
   * Compares the task's status to the status named Created for its task type, ignoring case. A
   * missing view throws; a view whose status object is absent or unloaded simply yields false.
   */
  public boolean isTaskCreated(AppContext ctx, ProjectWcTask task)
    throws SQLException, Exception
  {
    WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
    // The lookup is by name, unlike getCreatedStatusID, which returns a fixed ID regardless of
    // type.
    WcTaskTypeStatusView createdStatusView = statusDB.findStatusByTypeAndName(ctx, task.getTaskTypeID(), "Created", true);
    if (createdStatusView == null)
    {
      String msg = "Unable to load 'Completed' task status from database.";
      _logger.logp(Level.SEVERE, "ProjectWcTaskDB", "completeTask", msg);
      throw new Exception(msg);
    }
    WcStatus createdStatus = createdStatusView.getStatus();
    // A null status ID on the task would throw here, after the status checks pass.
    if ((createdStatus != null) && (createdStatus.isLoaded()) && 
      (task.getStatusID().equalsIgnoreCase(createdStatus.getObjectID()))) {
      return true;
    }
    return false;
  }

  /**
   * No database access: exactly three fixed status IDs count as completed, compared
   * case-sensitively.
   */
  public boolean isTaskCompleted(AppContext ctx, ProjectWcTask task)
    throws SQLException, Exception
  {
    return  task.getStatusID().equals("00001_0000000003") || task.getStatusID().equals("00001_0000000004") || task.getStatusID().equals("00001_0000000005");
  }
  
  
  public boolean isTaskInProgress(AppContext ctx, ProjectWcTask task)
    throws SQLException, Exception
  {
    // A task counts as in progress when it is neither created nor completed; the created test
    // costs a status lookup, while the completed test does not.
    return (!isTaskCreated(ctx, task)) && (!isTaskCompleted(ctx, task));
  }
  
  /**
   * Both arguments are ignored; the same fixed ID is returned for every task type.
   */
  public static String getCreatedStatusID(AppContext ctx, String taskTypeId)
    throws Exception
  {
    return "00001_0000000001";
  }

  /**
   * Picks, from the task type's statuses, the one with the smallest display order whose ID differs
   * from both the created ID and the completed ID. Returns an empty string when the list fails to
   * load or nothing qualifies. Example: created at order 0, statuses A at 2 and B at 1, completed
   * at 3, gives B.
   */
  public static String getFirstInProgressStatusID(AppContext ctx, String taskTypeId)
    throws Exception
  {
    String retVal = "";

    WcTaskTypeStatusMgrDB statusMgrDB = new WcTaskTypeStatusMgrDB();
    Vector<WcTaskTypeStatusView> statusList = new Vector<>();
    if (statusMgrDB.loadTaskTypeStatusViewList(ctx, taskTypeId, statusList, null))
    {
      // lowest display order that is neither the created nor the completed status
      int minDisplayOrder = Integer.MAX_VALUE;
      // The comparison is strict, so when two statuses share the lowest order, the one that comes
      // first in the loaded list wins.
      for (WcTaskTypeStatusView statusView : statusList) {
        if ((!statusView.getStatus().getObjectID().equalsIgnoreCase("00001_0000000001")) && 
          (!statusView.getStatus().getObjectID().equalsIgnoreCase("00001_0000000003")) && 
          (statusView.getStatus().getDisplayOrder() < minDisplayOrder))
        {
          minDisplayOrder = statusView.getStatus().getDisplayOrder();
          retVal = statusView.getStatus().getObjectID();
        }
      }
    }
    return retVal;
  }
  
  public static String getCompletedStatusID(AppContext ctx, String taskTypeId)
    throws Exception
  {
    return "00001_0000000003";
  }
  
  public static String getWFErrorStatusID(AppContext ctx, String taskTypeId)
    throws Exception
  {
    return "00001_0000000004";
  }
  
  /**
   * Returns the aggregate read from the first column of the first row for the project's
   * non-deleted tasks, or 0 when there is no row. Filter criteria are rendered into the where
   * clause between the project condition and the deleted condition.
   */
  public int getTotalProjectWcTasks(AppContext ctx, String projectId, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    int res = 0;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("PROJECT_WCTASKS");
      // The ID column is registered with aggregate code 15, so the query yields one number rather
      // than task rows.
      formatter.addResultField("ID", (short)15);
      formatter.addIdWhereField(projectId, "Project_ID", (short)1);
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      // Deleted tasks never count, whatever the filter list says.
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next()) {
        res = JdbcUtility.getInt(rs, 1);
      }
    }
    catch (SQLException ex)
    {
      // Both catch blocks log the generated SQL text before rethrowing, which is the main clue
      // when a filter renders bad SQL.
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getTotalProjectWcTasks", statementString, ex);
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getTotalProjectWcTasks", statementString, ex);
      throw ex;
    }
    finally
    {
      // Close failures are swallowed so they cannot replace an exception already in flight; the
      // result set is closed before its statement.
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return res;
  }
  
  /**
   * Loads every non-deleted task of a project with its owner, status and linked documents, in two
   * queries. The first reads one row per task and builds the views; the second reads all of the
   * project's task documents and attaches each one to its task through a map keyed by task ID. The
   * return value is the result of loading the last task row, so it is false when the project has
   * no tasks.
   */
  public boolean loadProjectWcTasksWithDocuments(AppContext ctx, String projectId, Vector<ProjectWcTaskView> resultTaskViewList, String sortBy)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    // The caller's vector is emptied up front, so it never mixes results of separate calls.
    resultTaskViewList.removeAllElements();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctasksQ");
      formatter.addIdWhereField(projectId, "P_Id", (short)1);
      formatter.addBooleanWhereField(false, "WCT_Deleted");
      if ((sortBy != null) && (sortBy.length() > 0)) {
        // Sorting by task name passes mode 4 and any other column passes -1; task ID is always
        // added as the last key so the order is stable.
        formatter.addOrderByField(sortBy, sortBy.equals("WCT_Task_Name") ? (short)4 : -1);
      }
      formatter.addOrderByField("WCT_Task_Id", (short)-1);
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      WcStatusDB statusDB = new WcStatusDB();
      

      // Per-call caches, so a user or group owning many tasks is read from the database once per
      // call.
      Hashtable<String, User> userTable = new Hashtable<>();
      Hashtable<String, Group> groupTable = new Hashtable<>();
      
      Hashtable<String, ProjectWcTaskView> tasks = new Hashtable<>();
      while (rs.next())
      {
        ProjectWcTaskView projTaskView = new ProjectWcTaskView();
        ProjectWCTaskOwner owner = new ProjectWCTaskOwner();
        WcStatus status = new WcStatus();
        
        // retval is overwritten on every row, so an earlier failed row is hidden when the last row
        // loads.
        retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView);
        // Loading the owner may run extra queries through the caches above; the owner and status
        // objects are created new for each row, so views do not share them.
        loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
        projTaskView.setTaskOwner(owner);
        statusDB.loadDataFromTaskStatusPart(rs, status);
        projTaskView.setTaskStatus(status);
        // The map and the result list hold the same view objects, so documents added through the
        // map appear in the returned list.
        tasks.put(projTaskView.getObjectID(), projTaskView);
        resultTaskViewList.add(projTaskView);
      }
      // attach the project's task documents to the tasks loaded above
      Vector<ProjectWcTaskDocVersionView> taskDocVersionList = new Vector<>();
      // A null task ID leaves out the task condition, so this loads the documents of every task in
      // the project in one query.
      loadTaskDocuments(ctx, projectId, null, taskDocVersionList, null);
      if (taskDocVersionList != null) {
        for (int j = 0; j < taskDocVersionList.size(); j++)
        {
          ProjectWcTaskDocVersionView projectWcTaskDocVersionView = taskDocVersionList.elementAt(j);
          DocVersionPairView docVersionPairView = new DocVersionPairView();
          
          // The document ID is filled here from the version's document, unlike loadDocDetailsView,
          // which leaves it empty.
          docVersionPairView.setDocID(projectWcTaskDocVersionView.getDocVersion().getDocumentID());
          docVersionPairView.setDocVersionID(projectWcTaskDocVersionView.getDocVersion().getObjectID());
          docVersionPairView.setDocName(projectWcTaskDocVersionView.getDoc().getName());
          
          String taskID = projectWcTaskDocVersionView.getTaskDocVersion().getTaskID();
          // Documents of tasks missing from the map, such as deleted tasks excluded by the first
          // query, are dropped.
          if (tasks.containsKey(taskID)) {
            tasks.get(taskID).getDocList().add(docVersionPairView);
          }
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Filtered variant: with no criteria it delegates to the unfiltered overload. Otherwise it reads
   * a joined view with one row per task and document, ordered so that each task's rows are
   * adjacent, and folds consecutive rows into one view per task. Returns the result of loading the
   * last row's task data.
   */
  public boolean loadProjectWcTasksWithDocuments(AppContext ctx, String projectId, Vector<ProjectWcTaskView> resultTaskViewList, Vector<Criteria> filterList, String sortBy)
    throws SQLException, Exception
  {
    if ((filterList == null) || (filterList.size() == 0)) {
      return loadProjectWcTasksWithDocuments(ctx, projectId, resultTaskViewList, sortBy);
    }
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    // Cleared here as well as in the delegate, so each path starts from an empty list.
    resultTaskViewList.removeAllElements();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      // This view yields a row per task document, which is why the loop below groups rows instead
      // of mapping them one to one.
      formatter.setView("project_wctask_documentsQ");
      formatter.addIdWhereField(projectId, "P_Id", (short)1);
      formatter.addBooleanWhereField(false, "WCT_Deleted");
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      if ((sortBy != null) && (sortBy.length() > 0)) {
        formatter.addOrderByField(sortBy, sortBy.equals("WCT_Task_Name") ? (short)4 : -1);
      }
      // Task ID as the last sort key keeps every task's rows together even when several tasks
      // share the sortBy value; grouping depends on that adjacency.
      formatter.addOrderByField("WCT_Task_Id", (short)-1);
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      // One set of working objects is reused for all rows; each finished task is cloned into the
      // result, then these objects are cleared for the next task.
      ProjectWcTaskView projTaskView = new ProjectWcTaskView();
      WcStatusDB statusDB = new WcStatusDB();
      DocVersionPairView docVersionView = new DocVersionPairView();
      Vector<DocVersionPairView> documentList = new Vector<>();
      WcStatus status = new WcStatus();
      ProjectWCTaskOwner owner = new ProjectWCTaskOwner();
      // curRowNumber counts rows whose task data loaded, and is used both to seed saveID and to
      // decide whether a final task needs flushing.
      int curRowNumber = 0;
      String projectTaskID = "";
      String saveID = "";
      
      Hashtable<String, User> userTable = new Hashtable<>();
      Hashtable<String, Group> groupTable = new Hashtable<>();
      // one row per task document, ordered by task; a new task ID closes the previous task
      while (rs.next())
      {
        projectTaskID = JdbcUtility.getID(rs, "WCT_Task_Id");
        // The first row seeds saveID so the first task does not trigger a flush with empty data.
        if (curRowNumber == 0) {
          saveID = projectTaskID;
        }
        // A change of task ID closes the previous task. Example: rows T1/D1, T1/D2, T2/D3 add T1
        // with [D1, D2] when the third row arrives, then T2 collects D3.
        if (projectTaskID.compareToIgnoreCase(saveID) != 0)
        {
          projTaskView.setDocList(documentList);
          loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
          projTaskView.setTaskOwner(owner);
          projTaskView.setTaskStatus(status);
          // The clone goes into the result; the working objects are then cleared, so what is added
          // must be the clone rather than projTaskView itself.
          resultTaskViewList.add(projTaskView.clone(projTaskView));
          saveID = projectTaskID;
          
          projTaskView.clear();
          docVersionView.clear();
          owner.clear();
          status.clear();
          documentList.removeAllElements();
        }
        // Task fields are reloaded from every row of the same task; the status is read from the
        // same row.
        if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView))
        {
          projTaskView.successfulUpdate();
          curRowNumber++;
          statusDB.loadDataFromTaskStatusPart(rs, status);
        }
        // Only rows that pass loadDocDetailsView add a document, so a task whose rows have no
        // valid or live document ends with an empty list.
        if (loadDocDetailsView(rs, docVersionView)) {
          documentList.addElement(docVersionView.clone());
        }
      }
      // The last task is flushed here, because no later ID change triggers it inside the loop.
      if (curRowNumber > 0)
      {
        projTaskView.setDocList(documentList);
        loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
        projTaskView.setTaskOwner(owner);
        projTaskView.setTaskStatus(status);
        resultTaskViewList.add(projTaskView.clone(projTaskView));
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksWithDocuments", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Collects the IDs of tasks related to a group in up to four stages, then loads the tasks with
   * their documents in one query and folds rows per task as in the filtered project loader. The
   * stages are tasks owned by the group directly, tasks owned by a role the group holds in a
   * project, tasks owned by users of the group, and tasks owned by roles those users hold. Each
   * stage runs only while the ID set is below maxTasks. Returns true when the set reached that
   * cap, so the list may be incomplete.
   */
  public boolean loadGroupWcTasksWithDocuments(AppContext ctx, String groupId, Vector<ProjectWcTaskView> resultTaskViewList, Vector<Criteria> filterList, short sortingCode, boolean onlyActiveProjects, int maxTasks)
    throws SQLException, Exception
  {
    StringBuilder stmtString = new StringBuilder();
    Statement statement = null;
    ResultSet rs = null;
    boolean truncated = false;
    // The cap never exceeds 1000; for example 5000 becomes 1000 and 20 stays 20. A cap of 0 or
    // less makes addTasksToSet report truncation at once with an empty set, so no tasks load.
    maxTasks = Math.min(1000, maxTasks);
    resultTaskViewList.removeAllElements();
    try
    {
      // groupId is concatenated into the queries below, so it must be a well-formed ID
      if (!IdGenerator.isIDFormat(groupId)) {
        // Thrown before any query runs; it reaches the generic catch below, is logged and
        // rethrown.
        throw new InvalidParameterException("GROUP ID is not in valid ID format");
      }
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      WcStatusDB statusDB = new WcStatusDB();
      
      // A set, so a task found by more than one stage is listed once.
      Set<String> taskIDSet = new HashSet<>();
      
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      // Raw SQL fragment appended to the hand-built queries of stages two to four.
      String filterOnNonCompletedStatuses = " AND WCT_Task_Status_ID NOT IN ('00001_0000000003', '00001_0000000004', '00001_0000000005') ";
      
      formatter.clear();
      // The distinct flag is switched off again before the final detail query, which must return
      // one row per document.
      formatter.setDistinct(true);
      formatter.setView("project_wctasksQ");
      formatter.addResultField("WCT_Task_Id");
      // Stage one: tasks whose group-owner flag is set and whose owner ID is the group itself.
      formatter.addBooleanWhereField(true, "WCT_Group_Owner");
      formatter.addIdWhereField(groupId, "WCT_Task_Owner_ID", (short)1);
      if (onlyActiveProjects) {
        formatter.addBooleanWhereField(true, "P_Is_project_status_active");
      }
      // The same three IDs listed in filterOnNonCompletedStatuses are passed with code 11, keeping
      // stage one aligned with the other stages.
      formatter.addIdWhereField("00001_0000000003", "WCT_Task_Status_ID", (short)11);
      formatter.addIdWhereField("00001_0000000005", "WCT_Task_Status_ID", (short)11);
      formatter.addIdWhereField("00001_0000000004", "WCT_Task_Status_ID", (short)11);
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      // The database limit and the cap in addTasksToSet use the same number.
      formatter.specifyResultCountLimit(maxTasks);
      truncated = addTasksToSet(ctx, formatter.getStatement(), taskIDSet, maxTasks);
      // The formatter is cleared and reused only to render the active-project and filter
      // conditions as a where-clause string for the hand-built queries.
      formatter.clear();
      if (onlyActiveProjects) {
        formatter.addBooleanWhereField(true, "P_Is_project_status_active");
      }
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      String filters = formatter.getWhereClause();
      // A non-empty clause gets a leading AND because it is appended after other conditions.
      // Example: with no filters and all projects allowed, filters becomes just the status
      // fragment.
      if (filters.length() > 0) {
        filters = " AND " + filters;
      }
      filters = filters + filterOnNonCompletedStatuses;
      // Stage two runs only if stage one left room below the cap.
      if (!truncated)
      {
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        // Database type 1 gets a rownum limit appended at the end; every other type gets TOP(n)
        // right after DISTINCT.
        if (formatter.getDBType() != 1) {
          query.append(" TOP(" + maxTasks + ") ");
        }
        query.append(" pwt.WCT_Task_Id");
        query.append(" FROM project_wctasksQ pwt ");
        query.append(" WHERE ");
        // The count subquery must be above zero and the task ID must be among tasks owned by a
        // role that the group holds as a project group member in the same project.
        query.append(" (SELECT count(pw.ID) FROM Project_WcTasks pw INNER JOIN Project_Group_Members pgm");
        query.append(" ON pw.project_ID = pgm.Project_ID AND pw.task_owner_ID = pgm.role_id ");
        query.append(" WHERE pgm.Group_ID = '" + groupId + "' AND WCT_Group_Owner = 1");
        query.append(" ) > 0 AND ");
        query.append("WCT_Task_Id IN (");
        query.append("SELECT pw.ID FROM Project_WcTasks pw INNER JOIN Project_Group_Members pgm ");
        query.append(" ON pw.project_ID = pgm.Project_ID AND pw.task_owner_ID = pgm.role_id ");
        query.append(" WHERE pgm.Group_ID = '" + groupId + "' AND WCT_Group_Owner = 1");
        query.append(")");
        query.append(filters);
        // The rownum condition is appended after the filters so it applies together with them.
        if (formatter.getDBType() == 1) {
          query.append(" AND rownum <= " + maxTasks);
        }
        truncated = addTasksToSet(ctx, query.toString(), taskIDSet, maxTasks);
      }
      // Stage three: user-owned tasks whose owner is a non-deleted member of the group.
      if (!truncated)
      {
        formatter.clear();
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        if (formatter.getDBType() != 1) {
          query.append(" TOP(" + maxTasks + ") ");
        }
        query.append(" pwt.WCT_Task_Id");
        query.append(" FROM project_wctasksQ pwt ");
        query.append(" WHERE WCT_Task_Id IN (");
        // Group_Owner = 0 limits this stage to tasks owned by a single user, not by a group or
        // role.
        query.append(" SELECT ID FROM  Project_WcTasks WHERE Group_Owner = 0 ");
        query.append(" AND Task_Owner_ID IN (SELECT User_ID FROM Users_In_Group WHERE deleted = 0 AND Group_Id ='" + groupId + "')");
        query.append(" ) ");
        query.append(filters);
        if (formatter.getDBType() == 1) {
          query.append(" AND rownum <= " + maxTasks);
        }
        truncated = addTasksToSet(ctx, query.toString(), taskIDSet, maxTasks);
      }
      // Stage four: role-owned tasks where a non-deleted member of the group is assigned to the
      // owning role in that project.
      if (!truncated)
      {
        formatter.clear();
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        if (formatter.getDBType() != 1) {
          query.append(" TOP(" + maxTasks + ") ");
        }
        query.append(" pwt.WCT_Task_Id");
        query.append(" FROM project_wctasksQ pwt ");
        query.append(" WHERE WCT_Task_Id IN (");
        query.append("SELECT pw.ID FROM Project_WcTasks pw INNER JOIN Project_User_Members pum ");
        query.append(" ON pw.project_ID = pum.Project_ID AND pw.task_owner_ID = pum.role_id ");
        query.append(" WHERE pum.User_ID IN(");
        query.append("\tSELECT User_ID FROM Users_In_Group WHERE Group_ID = '" + groupId + "' AND Deleted = 0");
        query.append(") AND WCT_Group_Owner = 1");
        query.append(")");
        query.append(filters);
        if (formatter.getDBType() == 1) {
          query.append(" AND rownum <= " + maxTasks);
        }
        truncated = addTasksToSet(ctx, query.toString(), taskIDSet, maxTasks);
      }
      // With no IDs, no detail query runs and the cleared result list stays empty.
      if (taskIDSet.size() > 0)
      {
        formatter.clear();
        formatter.setView("project_wctask_documentsQ");
        formatter.setDistinct(false);
        // All collected IDs go into one set condition.
        formatter.addIdSetWhereField(taskIDSet, "WCT_Task_Id");
        ProjectWcTaskView projTaskView = new ProjectWcTaskView();
        // Extra sorting is added only for positive codes; task ID is always added after it so each
        // task's rows stay adjacent for grouping.
        if (sortingCode > 0) {
          projTaskDB.addSortingSubstatement(formatter, sortingCode);
        }
        // Without this key, documents of one task could be split across non-adjacent rows and the
        // grouping loop would emit the task twice.
        formatter.addOrderByField("WCT_Task_Id", (short)-1);
        String statementString = formatter.getStatement();
        statement = ctx.getConnection().createStatement();
        rs = statement.executeQuery(statementString);
        DocVersionPairView docVersionView = new DocVersionPairView();
        Vector<DocVersionPairView> documentList = new Vector<>();
        WcStatus status = new WcStatus();
        ProjectWCTaskOwner owner = new ProjectWCTaskOwner();
        int curRowNumber = 0;
        String projectTaskID = "";
        String saveID = "";
        

        Hashtable<String, Group> groupTable = new Hashtable<>();
        Hashtable<String, User> userTable = new Hashtable<>();
        while (rs.next())
        {
          projectTaskID = JdbcUtility.getID(rs, "WCT_Task_Id");
          if (curRowNumber == 0) {
            saveID = projectTaskID;
          }
          if (projectTaskID.compareToIgnoreCase(saveID) != 0)
          {
            projTaskView.setDocList(documentList);
            loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
            projTaskView.setTaskOwner(owner);
            projTaskView.setTaskStatus(status);
            resultTaskViewList.add(projTaskView.clone(projTaskView));
            saveID = projectTaskID;
            
            projTaskView.clear();
            docVersionView.clear();
            owner.clear();
            status.clear();
            documentList.removeAllElements();
          }
          // Uses loadDataFromView with true, not the icon loader used by the project-level
          // loaders.
          if (projTaskDB.loadDataFromView(rs, projTaskView, true))
          {
            projTaskView.successfulUpdate();
            curRowNumber++;
            statusDB.loadDataFromTaskStatusPart(rs, status);
          }
          if (loadDocDetailsView(rs, docVersionView)) {
            documentList.addElement(docVersionView.clone());
          }
        }
        // Flushes the last collected task, as the loop only flushes on an ID change.
        if (curRowNumber > 0)
        {
          projTaskView.setDocList(documentList);
          loadTaskOwner(ctx, projTaskView, owner, groupTable, userTable);
          projTaskView.setTaskOwner(owner);
          projTaskView.setTaskStatus(status);
          resultTaskViewList.add(projTaskView.clone(projTaskView));
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadGroupWcTasksWithDocuments", stmtString.toString(), ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadGroupWcTasksWithDocuments", stmtString.toString(), ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (statement != null) {
          statement.close();
        }
      }
      catch (SQLException e) {}
    }
    // The result reports truncation, not success; a false value means every stage ran below the
    // cap.
    return truncated;
  }
  
  // returns true once the set has reached maxTasks
  private boolean addTasksToSet(AppContext ctx, String query, Set<String> taskSet, int maxTasks)
    throws SQLException
  {
    // Runs one query and adds WCT_Task_Id values until the set holds maxTasks entries. Example:
    // cap 3, set {A, B}, rows A, C, D: A is already present, C fills the set to 3, the loop stops
    // before D, and true is returned. The check uses the set size, so duplicates never consume the
    // cap.
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = ctx.getConnection().createStatement();
      rs = stmt.executeQuery(query);
      // Checking the size before rs.next() avoids advancing the cursor past rows that will not be
      // used.
      while ((taskSet.size() < maxTasks) && (rs.next())) {
        taskSet.add(rs.getString("WCT_Task_Id"));
      }
      // Also true when the set was already at or over the cap on entry, in which case no row is
      // read.
      return taskSet.size() >= maxTasks;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
      }
      catch (SQLException e) {}
    }
  }
  
  /**
   * Fills owner from the view's owner ID, using and updating the caches. A group owner comes from
   * groupTable or the database; a user owner comes through loadUser. If the view has a delegate in
   * ID format, the result is replaced by whether that delegate loaded. Example: owner loads but
   * the delegate does not gives false. An unloaded view or an empty owner ID returns false with
   * owner untouched.
   */
  private boolean loadTaskOwner(AppContext ctx, ProjectWcTaskView taskView, ProjectWCTaskOwner owner, Hashtable<String, Group> groupTable, Hashtable<String, User> userTable)
    throws SQLException, Exception
  {
    boolean result = false;
    if (owner == null) {
      owner = new ProjectWCTaskOwner();
    }
    UserDB userDB = new UserDB();
    if ((taskView.isLoaded()) && (StringUtils.checkForValue(taskView.getOwnerID())))
    {
      boolean isOwnerGroup = taskView.isOwnerGroup();
      // The group-owner flag decides which table the owner ID is looked up in.
      if (isOwnerGroup)
      {
        Group groupOwner = null;
        // A null cache just disables caching; the lookup still works.
        if (null != groupTable) {
          groupOwner = groupTable.get(taskView.getOwnerID());
        }
        if (null != groupOwner)
        {
          owner.setGroupOwner(groupOwner);
          result = true;
        }
        else
        {
          // Only successfully loaded groups are stored in the cache, keyed by their own object ID.
          GroupDB groupDB = new GroupDB();
          groupOwner = new Group();
          if (groupDB.load(ctx, taskView.getOwnerID(), groupOwner))
          {
            groupOwner.successfulUpdate();
            owner.setGroupOwner(groupOwner);
            result = true;
            if (null != groupTable) {
              groupTable.put(groupOwner.getObjectID(), groupOwner);
            }
          }
        }
      }
      else
      {
        // A user that failed to load is returned but rejected by the isLoaded check, so owner gets
        // no user.
        User ownerUser = loadUser(ctx, taskView.getOwnerID(), userTable);
        if ((ownerUser != null) && (ownerUser.isLoaded()))
        {
          owner.setUserOwner(ownerUser);
          result = true;
        }
      }
      // The delegate outcome overrides the owner outcome, so callers cannot tell which of the two
      // failed.
      if (IdGenerator.isIDFormat(taskView.getDelegateID()))
      {
        result = false;
        User delegateUser = loadUser(ctx, taskView.getDelegateID(), userTable);
        if ((delegateUser != null) && (delegateUser.isLoaded()))
        {
          owner.setDelegateUser(delegateUser);
          result = true;
        }
      }
    }
    return result;
  }
  
  /**
   * Returns the cached user or loads one. On a cache miss a fresh User is always returned, loaded
   * or not; only a successful load is cached. Unlike loadTaskOwnerImpl, successfulUpdate is not
   * called on the loaded user.
   */
  private User loadUser(AppContext ctx, String userId, Map<String, User> cache)
    throws SQLException
  {
    User userOwner = null;
    if (null != cache) {
      userOwner = cache.get(userId);
    }
    if (userOwner == null)
    {
      userOwner = new User();
      UserDB userDB = new UserDB();
      // The cache key is the loaded object's ID, which normally equals userId.
      if ((userDB.load(ctx, userId, userOwner)) && 
        (null != cache)) {
        cache.put(userOwner.getObjectID(), userOwner);
      }
    }
    return userOwner;
  }
  
  /**
   * Builds an owner without caching. An owner ID not in ID format yields an empty owner object
   * rather than null. The group flag selects a group or user load, and successfulUpdate is called
   * on the loaded object only when the load succeeds.
   */
  private ProjectWCTaskOwner loadTaskOwnerImpl(AppContext ctx, String ownerID, boolean isOwnerGroup)
    throws SQLException
  {
    ProjectWCTaskOwner taskOwner = new ProjectWCTaskOwner();
    if (!IdGenerator.isIDFormat(ownerID)) {
      return taskOwner;
    }
    boolean result = false;
    if (isOwnerGroup)
    {
      GroupDB groupDB = new GroupDB();
      Group groupOwner = new Group();
      result = groupDB.load(ctx, ownerID, groupOwner);
      if (result)
      {
        groupOwner.successfulUpdate();
        taskOwner.setGroupOwner(groupOwner);
      }
      return taskOwner;
    }
    UserDB userDB = new UserDB();
    User userOwner = new User();
    result = userDB.load(ctx, ownerID, userOwner);
    if (result)
    {
      userOwner.successfulUpdate();
      taskOwner.setUserOwner(userOwner);
    }
    return taskOwner;
  }
  
  /**
   * Current owner of a loaded task, resolved through loadTaskOwnerImpl.
   */
  public ProjectWCTaskOwner loadTaskOwner(AppContext ctx, ProjectWcTask task)
    throws SQLException
  {
    return loadTaskOwnerImpl(ctx, task.getOwnerID(), task.isOwnerGroup());
  }
  
  /**
   * Previous owner, using the previous-owner ID and previous-group flag.
   */
  public ProjectWCTaskOwner loadPreviousOwner(AppContext ctx, ProjectWcTask task)
    throws SQLException
  {
    return loadTaskOwnerImpl(ctx, task.getPreviousOwnerID(), task.isPreviousOwnerGroup());
  }
  
  /**
   * Reads the document part of a joined task-document row into a reused view. Returns false when
   * the version ID is not in ID format or the link is marked deleted, so the caller adds no
   * document for that row. The name and version are written even on rejection, which is harmless
   * because the caller only clones accepted views.
   */
  private boolean loadDocDetailsView(ResultSet rs, DocVersionPairView docView)
    throws SQLException
  {
    boolean retval = false;
    try
    {
      // The document ID is reset to empty because this view does not supply it; readers of these
      // pair views get only name and version ID.
      docView.setDocID("");
      docView.setDocName(JdbcUtility.getString(rs, "WCPTD_doc_name"));
      docView.setDocVersionID(JdbcUtility.getID(rs, "WCPTD_doc_version_ID"));
      // A row without a well-formed version ID is treated as having no document.
      if (!IdGenerator.isIDFormat(docView.getDocVersionID())) {
        return false;
      }
      if (JdbcUtility.getBoolean(rs, "WCPTD_Deleted")) {
        return false;
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
      
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
      
      throw ex;
    }
    retval = true;
    return retval;
  }
  
  /**
   * Builds unsaved checklist items, one per checklist entry of the task type, carrying only the
   * project ID and the type entry's ID. A type without entries gives an empty vector. Nothing is
   * written to the database.
   */
  public static Vector<ProjectWcTaskChecklistItem> getChecklist(AppContext ctx, String taskTypeId, String projectID)
    throws Exception
  {
    Vector<WcTaskTypeChecklistItem> checkTypeList = new Vector<>();
    Vector<ProjectWcTaskChecklistItem> itemList = new Vector<>();
    WcTaskTypeDB typeDB = new WcTaskTypeDB();
    
    typeDB.loadChecklist(ctx, taskTypeId, checkTypeList);
    if ((checkTypeList != null) && (checkTypeList.size() > 0)) {
      for (int i = 0; i < checkTypeList.size(); i++)
      {
        WcTaskTypeChecklistItem typeItem = checkTypeList.get(i);
        ProjectWcTaskChecklistItem item = new ProjectWcTaskChecklistItem();
        item.setProjectID(projectID);
        item.setChecklistID(typeItem.getObjectID());
        itemList.addElement(item);
      }
    }
    return itemList;
  }
  
  /**
   * Creates and inserts a discussion thread for a task with the fixed title "Task Discussion" and
   * one first message "Created", both by the given author. Returns the thread ID that was
   * generated and inserted.
   */
  public static String createProjectWcTaskDiscussionThread(AppContext ctx, String authorId, String projectId, String taskID)
    throws SQLException, Exception
  {
    ProjectWcTaskThread taskThread = new ProjectWcTaskThread();
    taskThread.setAuthorID(authorId);
    taskThread.setProjectID(projectId);
    taskThread.setWcTaskID(taskID);
    taskThread.setTitle("Task Discussion");
    
    ProjectWcTaskThreadMessage taskMessage = new ProjectWcTaskThreadMessage();
    taskMessage.setAuthorID(authorId);
    taskMessage.setProjectID(projectId);
    taskMessage.setWcTaskID(taskID);
    taskMessage.setMessage("Created");
    
    Vector<ProjectWcTaskThreadMessage> messageList = new Vector<>();
    messageList.addElement(taskMessage);
    
    taskThread.setMessageList(messageList);
    
    ProjectWcTaskThreadDB taskThreadDB = new ProjectWcTaskThreadDB();
    // The ID comes from the context's generator for the current site before the insert, so the
    // caller receives the same ID that was stored.
    String Id = ctx.getIdGenerator().getProjWcTaskThreadID(ctx.getSiteID());
    taskThreadDB.insert(ctx, Id, taskThread);
    
    return Id;
  }
  
  /**
   * Same as the six-argument version with no ordering by document name.
   */
  public void loadTaskDocuments(AppContext ctx, String projectID, String taskID, Vector<ProjectWcTaskDocVersionView> taskDocVersionList, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    loadTaskDocuments(ctx, projectID, taskID, taskDocVersionList, filterList, false);
  }
  
  /**
   * Appends the task-document rows of a project and/or task to the caller's vector without
   * clearing it first, so callers pass an empty vector. Null or empty project and task IDs each
   * drop their condition; with both empty, every row of the view is read. Rows are optionally
   * ordered by document name.
   */
  public void loadTaskDocuments(AppContext ctx, String projectID, String taskID, Vector<ProjectWcTaskDocVersionView> taskDocVersionList, Vector<Criteria> filterList, boolean orderByDocumentName)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Project_WCTask_DocVersionQ");
      // Passing only projectID gives documents of all the project's tasks; passing only taskID
      // gives that task's documents across projects.
      if ((projectID != null) && (projectID.length() > 0)) {
        formatter.addIdWhereField(projectID, "PTDV_Project_ID", (short)1);
      }
      if ((taskID != null) && (taskID.length() > 0)) {
        formatter.addIdWhereField(taskID, "PTDV_Task_ID", (short)1);
      }
      if (orderByDocumentName) {
        formatter.addOrderByField("D_DocName");
      }
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDocVersionView docView = null;
      while (rs.next())
      {
        docView = new ProjectWcTaskDocVersionView();
        // loadDataFromView returns true unless it throws, so every row read is appended.
        if (loadDataFromView(rs, docView)) {
          taskDocVersionList.addElement(docView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
  }
  
  /**
   * Groups task documents by task ID into the caller's map, for many tasks at once. The map is
   * cleared only after the query has run, so on a query failure it keeps its old contents. Tasks
   * without documents get no key at all rather than an empty vector.
   */
  public void loadTaskDocuments(AppContext ctx, Vector<String> taskIds, Map<String, Vector<ProjectWcTaskDocVersionView>> taskDocVersionList, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Project_WCTask_DocVersionQ");
      
      // All requested task IDs go into one set condition.
      formatter.addIdSetWhereField(taskIds, "PTDV_Task_ID");
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDocVersionView docView = null;
      taskDocVersionList.clear();
      while (rs.next())
      {
        docView = new ProjectWcTaskDocVersionView();
        if (loadDataFromView(rs, docView))
        {
          // The map key is the task ID read from the row; a new vector is created the first time a
          // task appears.
          String taskid = JdbcUtility.getID(rs, "PTDV_Task_ID");
          Vector<ProjectWcTaskDocVersionView> docList = taskDocVersionList.get(taskid);
          if (docList == null)
          {
            docList = new Vector<>();
            taskDocVersionList.put(taskid, docList);
          }
          docList.add(docView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
  }
  
  /**
   * Builds one task-document view from a single row of a joined view: the document, its version
   * and the task link. Each part is marked through successfulUpdate only when its own loader
   * succeeds, but all three are set on the view either way. Returns true unless a loader throws.
   */
  protected boolean loadDataFromView(ResultSet rs, ProjectWcTaskDocVersionView docView)
    throws SQLException
  {
    boolean retval = false;
    try
    {
      Document doc = new Document();
      DocumentDB documentDB = new DocumentDB();
      if (documentDB.loadDataFromView(rs, doc)) {
        doc.successfulUpdate();
      }
      DocVersion docVersion = new DocVersion();
      DocVersionDB docVersionDB = new DocVersionDB();
      if (docVersionDB.loadDataFromView(rs, docVersion)) {
        docVersion.successfulUpdate();
      }
      ProjectWcTaskDoc taskDoc = new ProjectWcTaskDoc();
      ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
      if (taskDocDB.loadDataFromView(rs, taskDoc)) {
        taskDoc.successfulUpdate();
      }
      // Parts that failed to load are still attached, so callers should check their isLoaded state
      // when it matters.
      docView.setDoc(doc);
      docView.setDocVersion(docVersion);
      docView.setTaskDocVersion(taskDoc);
      
      retval = true;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectDocDB", "loadDataFromView", ex.getMessage());
      
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectDocDB", "loadDataFromView", ex.getMessage());
      
      throw ex;
    }
    return retval;
  }
  
  /**
   * Links document versions to a task. New versions are inserted, links that exist but are marked
   * deleted are revived, and live links are left alone. Returns the set of version IDs that
   * changed, or null (not an empty set) when the input list is null or empty. Example: input [V1,
   * V1] with no prior links inserts V1 once, since the second V1 finds the link put into the table
   * by insertTaskDoc.
   */
  public Set<String> addDocumentsToTask(AppContext ctx, String projectID, String taskID, List<String> versionIDList)
    throws SQLException, Exception
  {
    ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
    if ((versionIDList == null) || (versionIDList.size() == 0)) {
      return null;
    }
    // Passing false leaves out the Deleted condition, so deleted links are included and can be
    // revived instead of duplicated.
    Hashtable<String, ProjectWcTaskDoc> versionIDTable = loadTaskDocVersionList(ctx, projectID, taskID, false);
    Set<String> addedDocsToTask = new HashSet<>();
    for (int i = 0; i < versionIDList.size(); i++)
    {
      String versionID = versionIDList.get(i);
      // A version with no link at all, live or deleted, gets a new row.
      if ((versionIDTable.isEmpty()) || (!versionIDTable.containsKey(versionID)))
      {
        insertTaskDoc(ctx, projectID, taskID, versionID, versionIDTable);
        addedDocsToTask.add(versionID);
      }
      else
      {
        // already linked before: revive the link if it was removed
        ProjectWcTaskDoc taskDoc = versionIDTable.get(versionID);
        // A live link is skipped and not reported as added.
        if (taskDoc.isDeleted())
        {
          taskDocDB.unmarkAsDeleted(ctx, taskDoc.getObjectID(), "Project_WCTask_Documents");
          addedDocsToTask.add(versionID);
        }
      }
    }
    return addedDocsToTask;
  }
  
  /**
   * Inserts one link with a freshly generated ID and records it in versionIDTable, so later
   * entries of the same call see it as existing.
   */
  private void insertTaskDoc(AppContext ctx, String projectID, String taskID, String versionID, Hashtable<String, ProjectWcTaskDoc> versionIDTable)
    throws SQLException, Exception
  {
    ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
    
    String id = ctx.getIdGenerator().getProjWcTaskDocID(ctx.getSiteID());
    ProjectWcTaskDoc newDoc = new ProjectWcTaskDoc();
    newDoc.setProjectID(projectID);
    newDoc.setTaskID(taskID);
    newDoc.setVersionID(versionID);
    taskDocDB.insert(ctx, id, newDoc);
    // The table entry is the in-memory object; it is not reloaded after the insert.
    versionIDTable.put(versionID, newDoc);
  }
  
  /**
   * Marks links of the listed versions as deleted and returns the set of versions actually
   * removed. Versions not currently linked are ignored. Returns null (not an empty set) when the
   * task has no live links at all.
   */
  public Set<String> removeDocumentsFromTask(AppContext ctx, String projectID, String taskID, Vector<String> versionIDList)
    throws SQLException, Exception
  {
    ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
    
    // Passing true adds the Deleted=false condition, so only live links are found and
    // already-deleted ones are not marked twice.
    Hashtable<String, ProjectWcTaskDoc> versionIDTable = loadTaskDocVersionList(ctx, projectID, taskID, true);
    if (versionIDTable.isEmpty()) {
      return null;
    }
    Set<String> removedDocsFromTask = new HashSet<>();
    for (int i = 0; i < versionIDList.size(); i++)
    {
      String delVersionID = versionIDList.get(i);
      if (versionIDTable.containsKey(delVersionID))
      {
        // The deletion is keyed by project, task and version rather than by the link's object ID.
        taskDocDB.markAsDeleted(ctx, projectID, taskID, delVersionID);
        removedDocsFromTask.add(delVersionID);
      }
    }
    return removedDocsFromTask;
  }
  
  /**
   * Returns the task's document links keyed by version ID. When includeDeletedFlag is true, a
   * condition Deleted = false is added; when false, rows of every deletion state are returned. If
   * several rows share a version ID, the one read last wins.
   */
  public Hashtable<String, ProjectWcTaskDoc> loadTaskDocVersionList(AppContext ctx, String projectID, String taskID, boolean includeDeletedFlag)
    throws SQLException, Exception
  {
    Hashtable<String, ProjectWcTaskDoc> list = new Hashtable<>();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Project_WCTask_Documents");
      formatter.addIdWhereField(projectID, "Project_ID", (short)1);
      formatter.addIdWhereField(taskID, "Task_ID", (short)1);
      if (includeDeletedFlag) {
        formatter.addBooleanWhereField(false, "Deleted");
      }
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskDocVersionList", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDoc taskDocVersion = null;
      ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
      while (rs.next())
      {
        taskDocVersion = new ProjectWcTaskDoc();
        if (taskDocDB.loadData(rs, taskDocVersion)) {
          list.put(taskDocVersion.getVersionID(), taskDocVersion);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocVersionList", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocVersionList", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return list;
  }
  
  /**
   * Lists live task-document links for one document version, optionally only within one project. A
   * projectID not in ID format removes the project condition instead of failing.
   */
  public List<ProjectWcTaskDoc> loadTasksForDocVersion(AppContext ctx, String docVersionID, String projectID)
    throws SQLException, Exception
  {
    List<ProjectWcTaskDoc> list = new ArrayList<>();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Project_WCTask_Documents");
      formatter.addIdWhereField(docVersionID, "doc_version_ID", (short)1);
      if (IdGenerator.isIDFormat(projectID)) {
        formatter.addIdWhereField(projectID, "Project_ID", (short)1);
      }
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTasksForDocVersion", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDoc taskDocVersion = null;
      ProjectWcTaskDocDB taskDocDB = new ProjectWcTaskDocDB();
      while (rs.next())
      {
        taskDocVersion = new ProjectWcTaskDoc();
        if (taskDocDB.loadData(rs, taskDocVersion)) {
          list.add(taskDocVersion);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTasksForDocVersion", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTasksForDocVersion", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return list;
  }
  
  /**
   * Lists document versions of a project that are not yet live-linked to the task, ordered by
   * document name, replacing the contents of resultsList. Only null arguments are rejected; an
   * empty string passes these checks despite the messages.
   */
  public void loadPotentialTaskDocuments(AppContext ctx, String projectID, String taskID, Vector<DocVersionView> resultsList, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    if (null == ctx) {
      throw new IllegalArgumentException("context parameter cannot be null or blank");
    }
    if (null == projectID) {
      throw new IllegalArgumentException("projectID parameter cannot be null or blank");
    }
    if (null == taskID) {
      throw new IllegalArgumentException("taskID parameter cannot be null or blank");
    }
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      // The subquery selects linked version IDs of this task that are not deleted; its correlation
      // to the outer query is appended as raw text below.
      formatter.addResultField("doc_version_ID");
      formatter.setView("Project_WCTask_Documents");
      formatter.addIdWhereField(projectID, "Project_ID", (short)1);
      formatter.addIdWhereField(taskID, "Task_ID", (short)1);
      formatter.addBooleanWhereField(false, "Deleted");
      
      // versions already linked to the task, correlated with the outer query
      String subStatementString = formatter.getStatement() + " AND " + "V_Id" + " = " + "doc_version_ID";
      

      // The subquery has already been rendered to text, so clearing and reusing the formatter for
      // the outer query is safe.
      formatter.clear();
      
      formatter.setView("Project_Doc_VersionQ");
      formatter.addIdWhereField(projectID, "PFDV_Project_Id", (short)1);
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      formatter.addBooleanWhereField(false, "D_Deleted");
      formatter.addBooleanWhereField(false, "V_Deleted");
      formatter.addBooleanWhereField(false, "P_Deleted");
      formatter.addBooleanWhereField(false, "PFDV_Deleted");
      statementString = formatter.getStatement();
      // NOT EXISTS and ORDER BY are concatenated after the formatter's output, so the outer
      // formatter must not add an ORDER BY of its own.
      statementString = 
      
        statementString + " AND NOT EXISTS ( " + subStatementString + " ) ";
      statementString = statementString + " ORDER BY " + "D_DocName";
      _logger.logp(Level.INFO, "ProjectDocMgrDB", "loadPotentialTaskDocuments", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      resultsList.removeAllElements();
      
      DocumentDB docDB = new DocumentDB();
      DocVersionDB docVersionDB = new DocVersionDB();
      Document doc = null;
      DocVersion version = null;
      DocVersionView docVersionView = null;
      while (rs.next())
      {
        doc = new Document();
        version = new DocVersion();
        docVersionView = new DocVersionView();
        // Rows whose document fails to load are skipped; the version part is loaded without
        // checking its result.
        if (docDB.loadDataFromView(rs, doc))
        {
          doc.successfulUpdate();
          docVersionDB.loadDataFromView(rs, version);
          version.successfulUpdate();
          docVersionView.setDoc(doc);
          docVersionView.setDocVersion(version);
          resultsList.addElement(docVersionView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "DocVersionMgrDB", "loadPotentialTaskDocuments", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "DocVersionMgrDB", "loadPotentialTaskDocuments", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (null != rs) {
          rs.close();
        }
        if (null != s) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
  }
  
  /**
   * Delegates with no status restriction.
   */
  public boolean loadProjectWcTasks(AppContext ctx, String projectId, Vector<ProjectWcTaskView> resultTaskViewList, FilterList filterList)
    throws SQLException, Exception
  {
    return loadProjectWcTasks(ctx, projectId, resultTaskViewList, filterList, null);
  }
  
  /**
   * Loads task views of one project, or of all non-template projects when projectId is null or
   * empty. Criteria are combined with the FilterList's own connector, and a status ID in ID format
   * restricts the result to that status. Results are ordered by project. Returns the load result
   * of the last row, so false for an empty result.
   */
  public boolean loadProjectWcTasks(AppContext ctx, String projectId, Vector<ProjectWcTaskView> resultTaskViewList, FilterList filterList, String taskStatusID)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    resultTaskViewList.removeAllElements();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctasksQ");
      // Without a project ID, a P_IsTemplate condition with value 0 is used instead.
      if ((null != projectId) && (projectId.length() > 0)) {
        formatter.addIdWhereField(projectId, "P_Id", (short)1);
      } else {
        formatter.addIntWhereField(0, "P_IsTemplate", (short)1, (short)-1);
      }
      // Both get_criteria() being null and it being empty skip filtering.
      if ((filterList != null) && (filterList.get_criteria() != null) && (filterList.get_criteria().size() > 0))
      {
        Filter filter = new Filter(filterList.get_connector());
        filter.buildWhereClause(formatter, filterList.get_criteria());
      }
      // A status ID that is not in ID format is ignored rather than matching nothing.
      if (IdGenerator.isIDFormat(taskStatusID)) {
        formatter.addIdWhereField(taskStatusID, "WCT_Task_Status_ID", (short)1);
      }
      formatter.addOrderByField("P_Id", (short)-1);
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      ProjectWcTaskView projTaskView = null;
      while (rs.next())
      {
        projTaskView = new ProjectWcTaskView();
        if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView))
        {
          projTaskView.successfulUpdate();
          resultTaskViewList.add(projTaskView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Re-points a task's link from an old document version to a new one. If a link to the new
   * version already exists, the old link is destroyed outright, which avoids two links to the same
   * version. Otherwise the old link, if any, is updated to the new version. When neither exists,
   * nothing happens.
   */
  public void updateProjectWcTaskDocToVersion(AppContext ctx, String projectID, String taskID, String oldVersionID, String newVersionID)
    throws SQLException, Exception
  {
    ProjectWcTaskDocDB pddb = new ProjectWcTaskDocDB();
    ProjectWcTaskDoc oldPD = new ProjectWcTaskDoc();
    ProjectWcTaskDoc newPD = new ProjectWcTaskDoc();
    
    pddb.load(ctx, projectID, taskID, oldVersionID, oldPD);
    pddb.load(ctx, projectID, taskID, newVersionID, newPD);
    // Example: links to both V1 and V2 exist and V1 is replaced by V2, so the V1 row is destroyed;
    // with only a V1 link, that row's version becomes V2.
    if ((newPD != null) && (newPD.isLoaded()))
    {
      if ((oldPD != null) && (oldPD.isLoaded())) {
        pddb.destroy(ctx, oldPD.getObjectID());
      }
    }
    else if ((oldPD != null) && (oldPD.isLoaded()))
    {
      oldPD.setVersionID(newVersionID);
      pddb.update(ctx, oldPD);
    }
  }
  
  /**
   * Fills projectIDs, after clearing it, with the distinct IDs of active, non-template projects
   * that have at least one task whose status is the fixed ID getCreatedStatusID returns. retval is
   * never assigned after its declaration.
   */
  public boolean loadProjectIDsNotStartedWcTasks(AppContext ctx, Vector<String> projectIDs)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    projectIDs.removeAllElements();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctasksQ");
      formatter.addIntWhereField(0, "P_IsTemplate", (short)1, (short)-1);
      formatter.addIntWhereField(1, "P_Is_project_status_active", (short)1, (short)-1);
      formatter.addIdWhereField("00001_0000000001", "WCT_Task_Status_ID", (short)1);
      // DISTINCT is passed inside the result field text, so one ID comes back per project.
      formatter.addResultField("DISTINCT(P_Id )");
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadNotStartedWcTasks", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        String projectID = JdbcUtility.getString(rs, 1);
        // Values not in ID format are skipped.
        if (IdGenerator.isIDFormat(projectID)) {
          projectIDs.add(projectID);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadNotStartedWcTasks", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadNotStartedWcTasks", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Appends, without clearing, every task-document row for one document version, ordered by
   * project and then task.
   */
  public void loadTaskDocumentsByVersionID(AppContext ctx, String docVersionID, Vector<ProjectWcTaskDocVersionView> taskDocVersionList, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Project_WCTask_DocVersionQ");
      formatter.addIdWhereField(docVersionID, "PTDV_doc_version_ID", (short)1);
      formatter.addOrderByField("PTDV_Project_ID");
      formatter.addOrderByField("PTDV_Task_ID");
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDocVersionView docView = null;
      while (rs.next())
      {
        docView = new ProjectWcTaskDocVersionView();
        if (loadDataFromView(rs, docView)) {
          taskDocVersionList.addElement(docView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskDocuments", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
  }
  
  /**
   * Builds one page of a user's to-do tasks. It renders the filter conditions as a sub-clause,
   * renders a sort order, and has the formatter wrap both with an explicit column list at offset 0
   * with limit maxItems + 1. Example: maxItems 20 requests up to 21 rows. The pair holds the
   * totalItems value read from the first row and the mapped views; with no rows the total is 0.
   */
  public Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoListSorted(AppContext ctx, String ownerId, List<Criteria> filterList, boolean show_created_tasks, boolean only_active_projects, boolean excludeArchivedProjects, short sortingCode, int assignedToOption, int maxItems, String projectID)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    int totalTasks = 0;
    Vector<ProjectWcTaskView> resultTaskViewList = new Vector<>();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctask_TodoQ");
      formatter.addIdWhereField(ownerId, "WCT_Owner_User_Id", (short)1);
      // Without show_created_tasks, the fixed created ID is passed with code 11 on the status
      // column.
      if (!show_created_tasks) {
        formatter.addStringWhereField("00001_0000000001", "WCT_Task_Status_ID", (short)11, (short)-1);
      }
      // Active-only takes precedence; the archive condition (value 3, code 6) is used only when
      // active-only is off.
      if (only_active_projects) {
        formatter.addBooleanWhereField(true, "P_Is_project_status_active", 1, (short)-1);
      } else if (excludeArchivedProjects) {
        formatter.addIntWhereField(3, "P_Is_project_status_active", (short)6, (short)-1);
      }
      // A project ID not in ID format drops the project restriction.
      if (IdGenerator.isIDFormat(projectID)) {
        formatter.addStringWhereField(projectID, "P_ID");
      }
      if (CollectionUtils.checkForValue(filterList))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      // Options 1 and 3 add paired conditions on the task's group-owner flag and on the
      // group-assignment flag, with values 0 and 1 respectively and the extra grouping arguments
      // shown; any other option adds no condition.
      if (assignedToOption == 1)
      {
        formatter.addIntWhereField(0, "WCT_Group_Owner", (short)1, (short)-1, 2, (short)1);
        formatter.addIntWhereField(0, "PUGR_Assigned_To_Group", (short)1, (short)-1, 2, (short)2);
      }
      else if (assignedToOption == 3)
      {
        formatter.addIntWhereField(1, "WCT_Group_Owner", (short)1, (short)-1, 1, (short)1);
        formatter.addIntWhereField(1, "PUGR_Assigned_To_Group", (short)1, (short)-1, 1, (short)2);
      }
      // The where part is captured as a sub-clause before the formatter is cleared and reused for
      // sorting.
      String statementSubString = formatter.getSubClauseStatement();
      formatter.clear();
      
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      // A secondary sort is always added: code 12 after codes 5 and 6, code 6 after any other.
      projTaskDB.addSortingSubstatement(formatter, sortingCode);
      if ((sortingCode == 6) || (sortingCode == 5)) {
        projTaskDB.addSortingSubstatement(formatter, (short)12);
      } else {
        projTaskDB.addSortingSubstatement(formatter, (short)6);
      }
      // keep only the part after FROM as the ordering clause
      String orderByString = formatter.getSubClauseStatement();
      // Everything up to and including the first FROM is dropped. Example: text ending in "FROM x
      // ORDER BY y" becomes " x ORDER BY y".
      int fromKeywordIndex = orderByString.indexOf("FROM");
      if (fromKeywordIndex > -1) {
        orderByString = orderByString.substring(fromKeywordIndex + 4);
      }
      // These columns must include every column the mapping loop and
      // WcTaskTypeDB.loadDataAndIconFromView read below; a column read but not selected makes the
      // JDBC getter throw.
      StringBuilder fields = new StringBuilder();
      fields.append("P_Id");
      fields.append(',');
      fields.append("WCT_Task_Id");
      fields.append(',');
      fields.append("WCT_Task_Name");
      fields.append(',');
      fields.append("WCT_Task_Description");
      fields.append(',');
      fields.append("WCT_Prev_Owner_ID");
      fields.append(',');
      fields.append("WCT_Previous_Owner_Group");
      fields.append(',');
      fields.append("WCT_Task_Owner_ID");
      fields.append(',');
      fields.append("WCT_Group_Owner");
      fields.append(',');
      fields.append("WCT_Created_Date");
      fields.append(',');
      fields.append("WCT_Started_Date");
      fields.append(',');
      fields.append("WCT_Estimated_Date");
      fields.append(',');
      fields.append("WCT_Due_Date");
      fields.append(',');
      fields.append("WCT_DUEDATE_ATTRIBUTE_ID");
      fields.append(',');
      fields.append("WCT_DUEDATE_OFFSET");
      fields.append(',');
      fields.append("WCT_Completed_Date");
      fields.append(',');
      fields.append("WCT_isWF");
      fields.append(',');
      fields.append("P_ProjectName");
      fields.append(',');
      fields.append("P_Status_id");
      fields.append(',');
      fields.append("P_Thumbnail_Url");
      fields.append(',');
      fields.append("TODO_Owner_Group_Name");
      fields.append(',');
      fields.append("WCT_Owner_Is_Role");
      fields.append(',');
      fields.append("PUGR_Assigned_To_Group");
      fields.append(',');
      fields.append("WCT_Main_Assignee_ID");
      fields.append(',');
      fields.append("WCT_Task_Status_ID");
      fields.append(',');
      fields.append("WCT_Task_Status_Name");
      fields.append(',');
      fields.append("WCTT_Id");
      fields.append(',');
      fields.append("WCTT_Approximate_Length");
      fields.append(',');
      fields.append("WCTT_Approximate_Time");
      fields.append(',');
      fields.append("WCTT_Creator_ID");
      fields.append(',');
      fields.append("WCTT_def_doc_attr_cat_id");
      fields.append(',');
      fields.append("WCTT_def_doc_folder_name");
      fields.append(',');
      fields.append("WCTT_Deleted");
      fields.append(',');
      fields.append("WCTT_Description");
      fields.append(',');
      fields.append("WCTT_discussions_prefs");
      fields.append(',');
      fields.append("WCTT_Discussion_Context");
      fields.append(',');
      fields.append("WCTT_Show_Document_Discussions");
      fields.append(',');
      fields.append("WCTT_documents_prefs");
      fields.append(',');
      fields.append("WCTT_Finish_if_Compeleted");
      fields.append(',');
      fields.append("WCTT_Last_Modified");
      fields.append(',');
      fields.append("WCTT_Properties");
      fields.append(',');
      fields.append("WCTT_Restrict_Assignees");
      fields.append(',');
      fields.append("WCTT_Main_Assignee_ID");
      fields.append(',');
      fields.append("WCTT_Empty_Spec_Clean_ProjAttr");
      fields.append(',');
      fields.append("WCTT_Automatically_Deleted");
      fields.append(',');
      fields.append("WCTT_Deep_Validation");
      fields.append(',');
      fields.append("WCTT_DueDate_Attribute_ID");
      fields.append(',');
      fields.append("WCTT_DueDate_Offset");
      fields.append(',');
      fields.append("WCTT_DueDate_Editable");
      fields.append(',');
      fields.append("WCTT_type_Name");
      fields.append(',');
      fields.append("WCTT_Icon_URL");
      fields.append(',');
      fields.append("WCTT_HasWorkflow");
      fields.append(',');
      fields.append("WCTT_Passwd_Req_On_Completion");
      fields.append(',');
      fields.append("WCTT_Dashboard_ID");
      // Offset 0 and maxItems + 1 are passed as the row window.
      statementString = formatter.getWithColsStatement(fields.toString(), orderByString, statementSubString, 0, maxItems + 1);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        // The total comes from the first row only; it stays 0 when there are no rows.
        if (totalTasks == 0) {
          totalTasks = JdbcUtility.getInt(rs, "totalItems");
        }
        ProjectWcTaskView taskView = new ProjectWcTaskView();
        taskView.setObjectID(JdbcUtility.getID(rs, "WCT_Task_Id"));
        taskView.setActualCompletedDate(rs.getTimestamp("WCT_Completed_Date"));
        taskView.setCreatedDate(rs.getTimestamp("WCT_Created_Date"));
        taskView.setName(JdbcUtility.getString(rs, "WCT_Task_Name"));
        taskView.setDescription(JdbcUtility.getString(rs, "WCT_Task_Description"));
        taskView.setOwner(JdbcUtility.getString(rs, "WCT_Task_Owner_ID"), JdbcUtility.getBoolean(rs, 
          "WCT_Group_Owner"));
        taskView.setPreviousOwner(JdbcUtility.getString(rs, "WCT_Prev_Owner_ID"), JdbcUtility.getBoolean(rs, 
          "WCT_Previous_Owner_Group"));
        taskView.setOwnerIsRole(JdbcUtility.getBoolean(rs, "WCT_Owner_Is_Role"));
        taskView.setStartedDate(rs.getTimestamp("WCT_Started_Date"));
        taskView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
        taskView.setEstimatedDate(rs.getTimestamp("WCT_Estimated_Date"));
        taskView.setDueDate(rs.getTimestamp("WCT_Due_Date"));
        taskView.setDueDateAttributeID(JdbcUtility.getString(rs, "WCT_DUEDATE_ATTRIBUTE_ID"));
        // stored in seconds, kept in milliseconds
        taskView.setDueDateOffset(rs.getLong("WCT_DUEDATE_OFFSET") * 1000L);
        taskView.setMainAssigneeID(JdbcUtility.getString(rs, "WCT_Main_Assignee_ID"));
        taskView.setIsWorkflowTask(JdbcUtility.getBoolean(rs, "WCT_isWF"));
        taskView.setProjectID(JdbcUtility.getString(rs, "P_Id"));
        taskView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
        taskView.setProjectThumbnailURL(JdbcUtility.getString(rs, "P_Thumbnail_Url"));
        
        // The status holds only ID and name from the row; it is not a loaded WcStatus record.
        WcStatus wcStatus = new WcStatus();
        wcStatus.setObjectID(JdbcUtility.getString(rs, "WCT_Task_Status_ID"));
        wcStatus.setStatusName(JdbcUtility.getString(rs, "WCT_Task_Status_Name"));
        
        taskView.setTaskStatus(wcStatus);
        
        // The task type, including its icon, is read from the same row using the WCTT_ columns
        // selected above.
        WcTaskType type = new WcTaskType();
        WcTaskTypeDB typeDB = new WcTaskTypeDB();
        typeDB.loadDataAndIconFromView(rs, type, true, true);
        taskView.setTaskType(type);
        
        resultTaskViewList.add(taskView);
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksTodoListSorted", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksTodoListSorted", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    Pair<Integer, Vector<ProjectWcTaskView>> result = 
    
      new Pair<>(totalTasks, resultTaskViewList);
    return result;
  }
  
  /**
   * Counts the user's to-do rows with the same owner, created-status, project-state and assignment
   * filters as loadProjectWcTasksTodoListSorted, but without project, criteria or sorting. Returns
   * 0 when there is no row.
   */
  public int loadProjectWcTasksTodoListAmount(AppContext ctx, String ownerId, boolean show_created_tasks, boolean only_active_projects, int assignedToOption, boolean excludeArchivedProjects)
    throws SQLException, Exception
  {
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    // Aggregate code 9 on the owner column makes the statement return a single number.
    formatter.addResultField("WCT_Owner_User_Id", (short)9);
    formatter.setView("project_wctask_TodoQ");
    formatter.addIdWhereField(ownerId, "WCT_Owner_User_Id", (short)1);
    if (!show_created_tasks) {
      formatter.addStringWhereField("00001_0000000001", "WCT_Task_Status_ID", (short)11, (short)-1);
    }
    if (only_active_projects) {
      formatter.addBooleanWhereField(true, "P_Is_project_status_active", 1, (short)-1);
    } else if (excludeArchivedProjects) {
      formatter.addIntWhereField(3, "P_Is_project_status_active", (short)6, (short)-1);
    }
    if (assignedToOption == 1)
    {
      formatter.addIntWhereField(0, "WCT_Group_Owner", (short)1, (short)-1, 2, (short)1);
      formatter.addIntWhereField(0, "PUGR_Assigned_To_Group", (short)1, (short)-1, 2, (short)2);
    }
    else if (assignedToOption == 3)
    {
      formatter.addIntWhereField(1, "WCT_Group_Owner", (short)1, (short)-1, 1, (short)1);
      formatter.addIntWhereField(1, "PUGR_Assigned_To_Group", (short)1, (short)-1, 1, (short)2);
    }
    String statement = formatter.getStatement();
    
    Statement s = null;
    ResultSet rs = null;
    try
    {
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statement);
      if (!rs.next()) {
        return 0;
      }
      return rs.getInt(1);
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksTodoListAmount", statement, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasksTodoListAmount", statement, ex);
      
      throw ex;
    }
    finally
    {
      // Here the statement is closed before its result set, each in its own try, so a failure
      // closing one does not skip the other.
      try
      {
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
      try
      {
        if (rs != null) {
          rs.close();
        }
      }
      catch (SQLException e) {}
    }
  }
  
  /**
   * Builds one page of tasks a user owns directly (not through a group) that have the completed
   * status ID, optionally only those whose completion date satisfies code 4 against
   * completedSince. The window and total work like loadProjectWcTasksTodoListSorted, with maxItems
   * + 1 rows requested.
   */
  public Pair<Integer, Vector<ProjectWcTaskView>> loadHandledProjectWcTaskListSorted(AppContext ctx, String userId, Timestamp completedSince, short sortingCode, int maxItems, boolean excludeArchivedProjects)
    throws SQLException, Exception
  {
    int totalTasks = 0;
    Vector<ProjectWcTaskView> resultTaskViewList = new Vector<>();
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    resultTaskViewList.removeAllElements();
    ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctasksQ");
      formatter.addIdWhereField(userId, "WCT_Task_Owner_ID", (short)1);
      // Group-owned tasks are excluded even if the user belongs to that group.
      formatter.addBooleanWhereField(false, "WCT_Group_Owner");
      formatter.addIdWhereField("00001_0000000003", "WCT_Task_Status_ID", (short)1);
      if (completedSince != null) {
        formatter.addTimestampWhereField(completedSince, "WCT_Completed_Date", (short)4);
      }
      if (excludeArchivedProjects) {
        formatter.addIntWhereField(3, "P_Is_project_status_active", (short)6, (short)-1);
      }
      String statementSubString = formatter.getSubClauseStatement();
      formatter.clear();
      // Sorting codes 13 and 14 are replaced by code 1; all others are passed through.
      if ((sortingCode == 13) || (sortingCode == 14)) {
        projTaskDB.addSortingSubstatement(formatter, (short)1);
      } else {
        projTaskDB.addSortingSubstatement(formatter, sortingCode);
      }
      String orderByString = formatter.getSubClauseStatement();
      int fromKeywordIndex = orderByString.indexOf("FROM");
      if (fromKeywordIndex > -1) {
        orderByString = orderByString.substring(fromKeywordIndex + 4);
      }
      StringBuilder fields = new StringBuilder();
      fields.append("P_Id");
      fields.append(',');
      fields.append("WCT_Task_Id");
      fields.append(',');
      fields.append("WCT_Task_Name");
      fields.append(',');
      fields.append("WCT_Prev_Owner_ID");
      fields.append(',');
      fields.append("WCT_Previous_Owner_Group");
      fields.append(',');
      fields.append("WCT_Created_Date");
      fields.append(',');
      fields.append("WCT_Started_Date");
      fields.append(',');
      fields.append("WCT_Due_Date");
      fields.append(',');
      fields.append("WCT_Completed_Date");
      fields.append(',');
      fields.append("P_ProjectName");
      statementString = formatter.getWithColsStatement(fields.toString(), orderByString, statementSubString, 0, maxItems + 1);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        if (totalTasks == 0) {
          totalTasks = JdbcUtility.getInt(rs, "totalItems");
        }
        ProjectWcTaskView taskView = new ProjectWcTaskView();
        // The owner comes from the userId argument, not from a column, since the query already
        // restricts rows to that owner.
        taskView.setOwner(userId, false);
        taskView.setObjectID(JdbcUtility.getID(rs, "WCT_Task_Id"));
        taskView.setActualCompletedDate(rs.getTimestamp("WCT_Completed_Date"));
        taskView.setCreatedDate(rs.getTimestamp("WCT_Created_Date"));
        taskView.setName(JdbcUtility.getString(rs, "WCT_Task_Name"));
        taskView.setPreviousOwner(JdbcUtility.getString(rs, "WCT_Prev_Owner_ID"), JdbcUtility.getBoolean(rs, 
          "WCT_Previous_Owner_Group"));
        taskView.setStartedDate(rs.getTimestamp("WCT_Started_Date"));
        taskView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
        taskView.setDueDate(rs.getTimestamp("WCT_Due_Date"));
        taskView.setProjectID(JdbcUtility.getString(rs, "P_Id"));
        taskView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
        resultTaskViewList.add(taskView);
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadMyHandledProjectWcTaskListSorted", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadMyHandledProjectWcTaskListSorted", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    Pair<Integer, Vector<ProjectWcTaskView>> result = 
    
      new Pair<>(totalTasks, resultTaskViewList);
    return result;
  }
  
  /**
   * Earliest value of the given column over the project's non-deleted tasks, narrowed by the
   * criteria; completed tasks are included.
   */
  public Timestamp getMinProjectWcTaskDate(AppContext ctx, String projectId, String dateColumnName, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    return getMinMaxProjectWcTaskDate(ctx, projectId, dateColumnName, filterList, true, false);
  }
  
  /**
   * Returns an aggregate of one date column for a project, or null when there is no row or the
   * value is SQL NULL. dateColumnName is placed into the query as a column name, so it must name a
   * PROJECT_WCTASKS column.
   */
  private Timestamp getMinMaxProjectWcTaskDate(AppContext ctx, String projectId, String dateColumnName, Vector<Criteria> filterList, boolean isMin, boolean skipCompleted)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    Timestamp minDate = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("PROJECT_WCTASKS");
      // isMin selects aggregate code 12 and otherwise code 11 on the result field.
      if (isMin) {
        formatter.addResultField(dateColumnName, (short)12);
      } else {
        formatter.addResultField(dateColumnName, (short)11);
      }
      formatter.addIdWhereField(projectId, "Project_ID", (short)1);
      // skipCompleted passes the completed ID with code 11 on Task_Status_ID.
      if (skipCompleted) {
        formatter.addIdWhereField("00001_0000000003", "Task_Status_ID", (short)11);
      }
      formatter.addBooleanWhereField(false, "Deleted");
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next()) {
        minDate = rs.getTimestamp(1);
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return minDate;
  }
  
  /**
   * Finds a task whose date column equals the project's earliest value. The earliest value is
   * computed over the whole project without the filter list, then the filters apply only to the
   * task search. If no filtered task holds that value, null is returned; when several do, the
   * first row read wins.
   */
  public ProjectWcTask getProjectWcTaskByMinDate(AppContext ctx, String projectId, String dateColumnName, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    ProjectWcTask task = null;
    try
    {
      // Filters are not applied here, so a task holding the minimum but excluded by the filters
      // leads to a null result.
      Timestamp minDate = getMinProjectWcTaskDate(ctx, projectId, dateColumnName, null);
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("PROJECT_WCTASKS");
      formatter.addIdWhereField(projectId, "Project_ID", (short)1);
      // Code 5 compares the column against the computed minimum; a null minimum is passed through
      // unchanged.
      formatter.addTimestampWhereField(minDate, dateColumnName, (short)5);
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next())
      {
        task = new ProjectWcTask();
        this.taskDB.loadData(rs, task);
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskDate", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return task;
  }
  
  /**
   * Scans the project's non-deleted tasks and returns the earliest start time, where each task's
   * start is its due date moved back by its lead days and hours through TimestampUtility. Returns
   * null when no row loads.
   */
  public Timestamp getMinProjectWcTaskStartDate(AppContext ctx, String projectId, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    Timestamp startDate = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("PROJECT_WCTASKS");
      formatter.addIdWhereField(projectId, "Project_ID", (short)1);
      if ((filterList != null) && (filterList.size() > 0))
      {
        Filter filter = new Filter();
        filter.buildWhereClause(formatter, filterList);
      }
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "getMinProjectWcTaskStartDate", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      // One task object is reused for every row; only the numbers derived from it are kept.
      ProjectWcTask task = new ProjectWcTask();
      long minStartTime = Long.MAX_VALUE;
      // start time of a task is its due date minus its lead time
      while (rs.next()) {
        if (this.taskDB.loadData(rs, task))
        {
          long actStartTime = TimestampUtility.generateNDaysMHoursFromTimestamp(task.getDueDate(), "0", -task
            .getLeadTimeDays(), 
            -task.getLeadTimeHours(), true);
          if (actStartTime < minStartTime) {
            minStartTime = actStartTime;
          }
        }
      }
      // Long.MAX_VALUE marks that no task contributed a start time.
      if (minStartTime != Long.MAX_VALUE) {
        startDate = new Timestamp(minStartTime);
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskStartDate", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMinProjectWcTaskStartDate", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return startDate;
  }
  
  /**
   * True when the owner query returns a positive number in its first column. With a project ID,
   * buildOwnerSelect produces a count restricted to tasks the user owns personally; without one it
   * selects plain rows, and the first column of the first row is read as a number.
   */
  public boolean isOwnerOfProjectTasks(AppContext ctx, String projectId, String userId)
    throws SQLException, Exception
  {
    String statementString = buildOwnerSelect(ctx, projectId, userId, true);
    Statement s = null;
    ResultSet rs = null;
    int totalCount = 0;
    try
    {
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next()) {
        totalCount = JdbcUtility.getInt(rs, 1);
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "isOwnerOfProjectTasks", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "isOwnerOfProjectTasks", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return totalCount > 0;
  }
  
  /**
   * Loads non-deleted task views whose main assignee ID matches, optionally within one project and
   * optionally leaving out the completed status ID. Returns the load result of the last row, so
   * false for an empty result.
   */
  public boolean getMainAssigneeOwnedProjectTasks(AppContext ctx, String projectId, String mainAssigneeId, Vector<ProjectWcTaskView> resultTaskViewList, boolean dontSelectCompletedTasks)
    throws SQLException
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    resultTaskViewList.removeAllElements();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctasksQ");
      // An empty project ID removes the project condition and searches all projects.
      if (StringUtils.checkForValue(projectId)) {
        formatter.addIdWhereField(projectId, "P_Id", (short)1);
      }
      formatter.addIdWhereField(mainAssigneeId, "WCT_Main_Assignee_ID", (short)1);
      if (dontSelectCompletedTasks) {
        formatter.addIdWhereField("00001_0000000003", "WCT_Task_Status_ID", (short)11);
      }
      formatter.addBooleanWhereField(false, "WCT_Deleted");
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "getMainAssigneeOwnedProjectTasks", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      ProjectWcTaskView projTaskView = null;
      while (rs.next())
      {
        projTaskView = new ProjectWcTaskView();
        if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView))
        {
          projTaskView.successfulUpdate();
          resultTaskViewList.add(projTaskView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMainAssigneeOwnedProjectTasks", statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getMainAssigneeOwnedProjectTasks", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Loads up to maxAmount tasks owned by the given user or group, ordered by upper-cased task name
   * and then type name. A CTE numbers the matching rows with ROW_NUMBER, and the outer query keeps
   * rows by that number when maxAmount is positive; 0 or less returns every match. Returns whether
   * any task was loaded.
   */
  public boolean getOwnedProjectTasks(AppContext ctx, String projectId, String ownerId, boolean isOwnerGroup, Vector<ProjectWcTaskView> resultTaskViewList, boolean dontSelectCompletedTasks, int maxAmount)
    throws SQLException
  {
    String cteName = "cte";
    
    String rowNumberColumn = "rn";
    
    resultTaskViewList.removeAllElements();
    
    // numbered rows inside a CTE so the outer query can cap them at maxAmount
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.addResultField("project_wctasksQ.*");
    // The row number is computed inside the CTE so the limit in the outer query follows the same
    // name ordering.
    formatter.addResultField("ROW_NUMBER() OVER( ORDER BY UPPER(WCT_Task_Name), UPPER(WCTT_type_Name) )", rowNumberColumn);
    formatter.setView("project_wctasksQ");
    if (StringUtils.checkForValue(projectId)) {
      formatter.addIdWhereField(projectId, "P_Id", (short)1);
    }
    formatter.addIdWhereField(ownerId, "WCT_Task_Owner_ID", (short)1);
    formatter.addBooleanWhereField(isOwnerGroup, "WCT_Group_Owner");
    if (dontSelectCompletedTasks) {
      // With dontSelectCompletedTasks, a condition on WCT_Task_Status_Type with value 3 and code 2
      // is added.
      formatter.addIntWhereField(3, "WCT_Task_Status_Type", (short)2, (short)-1);
    }
    formatter.addBooleanWhereField(false, "WCT_Deleted");
    
    String cteQuery = formatter.getStatement();
    


    formatter.clear();
    formatter.setView(cteName);
    // Code 5 compares the row number to maxAmount.
    if (maxAmount > 0) {
      formatter.addIntWhereField(maxAmount, rowNumberColumn, (short)5, (short)-1);
    }
    formatter.addOrderByField(rowNumberColumn);
    
    // The WITH clause is put together by hand because the formatter renders one select at a time.
    String statementString = "WITH " + cteName + " AS (" + cteQuery + ") " + formatter.getStatement();
    try
    {
      Statement s = ctx.getConnection().createStatement();
      Throwable stmtError = null;
      boolean hasTasks;
      try
      {
        ResultSet rs = s.executeQuery(statementString);
        Throwable rsError = null;
        try
        {
          ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
          ProjectWcTaskView projTaskView = null;
          while (rs.next())
          {
            projTaskView = new ProjectWcTaskView();
            if (projTaskDB.loadDataWithIconFromView(rs, projTaskView))
            {
              projTaskView.successfulUpdate();
              resultTaskViewList.add(projTaskView);
            }
          }
          // The flag is computed from the list after the loop; rows that fail to load simply do
          // not appear.
          hasTasks = CollectionUtils.checkForValue(resultTaskViewList);
        }
        catch (Throwable t)
        {
          rsError = t;
          throw t;
        }
        finally
        {
          // Close failures are attached as suppressed exceptions when an error is already in
          // flight, and thrown directly otherwise.
          if (rs != null) {
            if (rsError != null) {
              try
              {
                rs.close();
              }
              catch (Throwable closeError)
              {
                rsError.addSuppressed(closeError);
              }
            } else {
              rs.close();
            }
          }
        }
      }
      catch (Throwable t)
      {
        stmtError = t;
        throw t;
      }
      finally
      {
        if (s != null) {
          if (stmtError != null) {
            try
            {
              s.close();
            }
            catch (Throwable closeError)
            {
              stmtError.addSuppressed(closeError);
            }
          } else {
            s.close();
          }
        }
      }
      return hasTasks;
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getOwnedProjectTasks", statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getOwnedProjectTasks", statementString, ex);
      throw ex;
    }
  }
  
  /**
   * Returns every to-do row for the user, with no project restriction and no limit to personally
   * owned tasks.
   */
  public Vector<ProjectWcTaskView> loadOwnTaskList(AppContext ctx, String userId)
    throws SQLException, Exception
  {
    String statementString = buildOwnerSelect(ctx, null, userId, false);
    Statement s = null;
    ResultSet rs = null;
    Vector<ProjectWcTaskView> list = new Vector<>();
    try
    {
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        ProjectWcTaskView taskView = new ProjectWcTaskView();
        if (this.taskDB.loadDataFromView(rs, taskView, true)) {
          list.addElement(taskView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadOwnTaskList", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadOwnTaskList", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return list;
  }
  
  /**
   * Returns the non-deleted tasks of a project whose due date is tied to the given attribute and
   * whose completion date is null, leaving out tasks whose type ID matches the fixed ID passed
   * with code 11. Errors are logged at INFO level and rethrown.
   */
  public Vector<ProjectWcTask> loadTasksWithDueDateAttribute(AppContext ctx, String projectID, String attributeID)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    Vector<ProjectWcTask> tasks = new Vector<>();
    try
    {
      try
      {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("PROJECT_WCTASKS");
        
        formatter.addIdWhereField(projectID, "Project_ID", (short)1);
        formatter.addIdWhereField(attributeID, "DueDate_Attribute_ID", (short)1);
        // A null value is passed with code 1 for the completion date.
        formatter.addStringWhereField(null, "Completed_DAte", (short)1, (short)-1);
        formatter.addStringWhereField("00001_0000000005", "Task_type_ID", (short)11, (short)-1);
        formatter.addBooleanWhereField(false, "Deleted");
        statementString = formatter.getStatement();
        
        s = ctx.getConnection().createStatement();
        rs = s.executeQuery(statementString);
        while (rs.next())
        {
          ProjectWcTask task = new ProjectWcTask();
          this.taskDB.loadData(rs, task);
          tasks.add(task);
        }
      }
      catch (SQLException ex)
      {
        _logger.logp(Level.INFO, null, "loadTasksWithDueDateAttribute", statementString, ex);
        throw ex;
      }
      catch (Exception ex)
      {
        _logger.logp(Level.INFO, null, "loadTasksWithDueDateAttribute", statementString, ex);
        throw ex;
      }
      return tasks;
    }
    finally
    {
      // A failure closing the result set is ignored, but a failure closing the statement in the
      // inner finally propagates to the caller.
      try
      {
        if (rs != null) {
          rs.close();
        }
      }
      catch (SQLException e) {}
      finally
      {
        if (s != null) {
          s.close();
        }
      }
    }
  }
  
  /**
   * Renders the to-do view query for one user. With a project ID it selects only an aggregate of
   * P_Id (code 9) for that project; without one it selects whole rows. The text is returned
   * without being executed.
   */
  private String buildOwnerSelect(AppContext ctx, String projectId, String userId, boolean takeOnlyUserOwnedTasks)
  {
    String statementString = "";
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView("project_wctask_TodoQ");
    if (StringUtils.checkForValue(projectId))
    {
      formatter.addResultField("P_Id", (short)9);
      formatter.addIdWhereField(projectId, "P_Id", (short)1);
    }
    // Three boolean conditions with the grouping arguments shown limit the result to tasks the
    // user owns personally rather than through a group.
    if (takeOnlyUserOwnedTasks)
    {
      formatter.addBooleanWhereField(true, "WCT_Owner_Is_Role", 1, (short)1);
      formatter.addBooleanWhereField(false, "PUGR_Assigned_To_Group", 2, (short)0);
      
      formatter.addBooleanWhereField(false, "WCT_Group_Owner", 1, (short)2);
    }
    formatter.addIdWhereField(userId, "WCT_Owner_User_Id", (short)1);
    statementString = formatter.getStatement();
    LogMgr.getLogger(ProjectWcTaskMgrDB.class).logp(Level.INFO, null, "buildOwnerSelect", statementString);
    return statementString;
  }
  
  /**
   * Decides whether a member of the group owns a live task in the project through an owner ID that
   * the second query checks. For each distinct owner ID from buildOwnerByGroupSelect, that query
   * aggregates the user's rows in project_user_group_memebersQ for the project, with groupId
   * passed under code 11. If its first column is 1 or less, the result becomes true and the loop
   * stops. An owner with no row in the second query does not change the result.
   */
  public boolean isUsersFromGroupOwnerOfProjectTasks(AppContext ctx, String projectId, String groupId)
    throws SQLException, Exception
  {
    String statementString = buildOwnerByGroupSelect(ctx, projectId, groupId);
    boolean isOwner = false;
    SqlSelectFormatter subformatter = ctx.getSqlSelectFormatter();
    subformatter.clear();
    try
    {
      Statement s = ctx.getConnection().createStatement();
      Throwable stmtError = null;
      try
      {
        ResultSet rs = s.executeQuery(statementString);
        Throwable rsError = null;
        try
        {
          // Each owner runs its own query on the same connection while the outer result set stays
          // open.
          while (rs.next())
          {
            String curUserID = JdbcUtility.getString(rs, "WCT_Task_Owner_ID");
            
            subformatter.clear();
            subformatter.setView("project_user_group_memebersQ");
            
            subformatter.addResultField("G_Id", (short)9);
            
            // Code 11 is applied to the group ID, while the user and project conditions use code
            // 1.
            subformatter.addIdWhereField(groupId, "G_Id", (short)11);
            
            subformatter.addIdWhereField(curUserID, "U_Id", (short)1);
            
            subformatter.addIdWhereField(projectId, "P_Id", (short)1);
            
            String substatementString = subformatter.getStatement();
            try
            {
              Statement s1 = ctx.getConnection().createStatement();
              Throwable subStmtError = null;
              try
              {
                ResultSet rs1 = s1.executeQuery(substatementString);
                Throwable subRsError = null;
                try
                {
                  // The first column must be present and at most 1; for example a value of 2
                  // leaves isOwner false for this owner.
                  if ((rs1.next()) && (JdbcUtility.getInt(rs1, 1) <= 1)) {
                    isOwner = true;
                  }
                }
                catch (Throwable t)
                {
                  subRsError = t;
                  throw t;
                }
                finally
                {
                  if (rs1 != null) {
                    if (subRsError != null) {
                      try
                      {
                        rs1.close();
                      }
                      catch (Throwable closeError)
                      {
                        subRsError.addSuppressed(closeError);
                      }
                    } else {
                      rs1.close();
                    }
                  }
                }
              }
              catch (Throwable t)
              {
                subStmtError = t;
                throw t;
              }
              finally
              {
                if (s1 != null) {
                  if (subStmtError != null) {
                    try
                    {
                      s1.close();
                    }
                    catch (Throwable closeError)
                    {
                      subStmtError.addSuppressed(closeError);
                    }
                  } else {
                    s1.close();
                  }
                }
              }
            }
            catch (SQLException ex)
            {
              _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "isUsersFromGroupOwnerOfProjectTasks", statementString, ex);
              
              throw ex;
            }
            // Stops at the first owner that qualifies, so later owners are not queried.
            if (isOwner) {
              break;
            }
          }
        }
        catch (Throwable t)
        {
          rsError = t;
          throw t;
        }
        finally
        {
          if (rs != null) {
            if (rsError != null) {
              try
              {
                rs.close();
              }
              catch (Throwable closeError)
              {
                rsError.addSuppressed(closeError);
              }
            } else {
              rs.close();
            }
          }
        }
      }
      catch (Throwable t)
      {
        stmtError = t;
        throw t;
      }
      finally
      {
        if (s != null) {
          if (stmtError != null) {
            try
            {
              s.close();
            }
            catch (Throwable closeError)
            {
              stmtError.addSuppressed(closeError);
            }
          } else {
            s.close();
          }
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "isUsersFromGroupOwnerOfProjectTasks", statementString, ex);
      
      throw ex;
    }
    return isOwner;
  }
  
  /**
   * Returns every task row, across all projects, that buildOwnerByGroupSelect matches for the
   * group, loaded with icons; rows that fail to load are skipped.
   */
  public Vector<ProjectWcTaskView> loadUsersFromGroupOwnTaskList(AppContext ctx, String groupId)
    throws SQLException, Exception
  {
    String statementString = buildOwnerByGroupSelect(ctx, null, groupId);
    Vector<ProjectWcTaskView> list = new Vector<>();
    Statement s = null;
    ResultSet rs = null;
    try
    {
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        ProjectWcTaskView taskView = new ProjectWcTaskView();
        if (this.taskDB.loadDataWithIconFromView(rs, taskView)) {
          list.addElement(taskView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectwcTaskMgrDB", "loadUsersFromGroupOwnTaskList", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadUsersFromGroupOwnTaskList", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return list;
  }
  
  /**
   * Renders a query for tasks whose status name is not Completed and whose owner ID is among the
   * group's members in the task's own project. With a project ID it returns distinct owner IDs of
   * that project; without one it returns whole task rows.
   */
  private String buildOwnerByGroupSelect(AppContext ctx, String projectId, String groupId)
    throws SQLException, Exception
  {
    String statementString = "";
    
    // members of the group in the same project as the task
    SqlSelectFormatter subformatter = ctx.getSqlSelectFormatter();
    subformatter.clear();
    subformatter.setView("project_user_group_memebersQ");
    subformatter.addResultField("U_Id");
    subformatter.addIdWhereField(groupId, "G_Id", (short)1);
    String substatementString = subformatter.getStatement();
    // The correlation on P_Id is appended as text, tying each member lookup to the project of the
    // outer task row.
    substatementString = 
    
      substatementString + " AND " + "project_user_group_memebersQ" + "." + "P_Id" + " = " + "project_wctasksQ" + "." + "P_Id";
    

    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView("project_wctasksQ");
    if ((projectId != null) && (projectId.length() > 0))
    {
      formatter.addResultField("WCT_Task_Owner_ID");
      formatter.setDistinct(true);
      formatter.addIdWhereField(projectId, "P_Id", (short)1);
    }
    // The status is matched by name here (codes 11 and 4), not by status ID as elsewhere in this
    // class.
    formatter.addStringWhereField("Completed", "WCT_Task_Status_Name", (short)11, (short)4);
    // The rendered subquery text is passed as the value for the owner column, with code 9.
    formatter.addStringWhereField(substatementString, "WCT_Task_Owner_ID", (short)9, (short)-1);
    

    statementString = formatter.getStatement();
    _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "buildOwnerByGroupSelect", statementString);
    return statementString;
  }
  
  /**
   * Bulk-replaces Task_Owner_ID on all rows that hold oldOwnerId; only that column is passed, so
   * the group-owner flag and previous-owner fields are not part of this call.
   */
  public void reassignTaskOwnershipByOwner(AppContext ctx, String oldOwnerId, String newOwnerId)
    throws Exception, SQLException
  {
    
    this.taskDB.updateByForeignKey(ctx, "PROJECT_WCTASKS", "Task_Owner_ID", oldOwnerId, newOwnerId);
  }
  
  /**
   * Loads task views for a list of IDs, ordered by task name and then type name, with extended
   * project data. An empty ID list returns true without a query; otherwise the result is the load
   * result of the last row.
   */
  public boolean loadWcTasksByIds(AppContext ctx, Vector<String> taskIds, Vector<ProjectWcTaskView> tasks)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    tasks.removeAllElements();
    if (taskIds.isEmpty()) {
      return true;
    }
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctasksQ");
      formatter.addIdSetWhereField(taskIds, "WCT_Task_Id");
      formatter.addOrderByField("WCT_Task_Name", (short)4);
      formatter.addOrderByField("WCTT_type_Name", (short)4);
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      ProjectWcTaskView projTaskView = null;
      while (rs.next())
      {
        projTaskView = new ProjectWcTaskView();
        boolean extendedProjectData = true;
        if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView, extendedProjectData))
        {
          projTaskView.successfulUpdate();
          tasks.add(projTaskView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Loads tasks by ID from the base table and, as criteria request, joins in the creator and
   * creator delegate, the owner as group and as user, the owner's delegate, and the owner's
   * location and company. A null or empty ID list returns true without a query. Every row is added
   * to the result and marked through successfulUpdate, even when its task data failed to load.
   */
  public boolean loadWcTasksByIds(AppContext ctx, Vector<String> taskIds, Vector<ProjectWcTaskView> tasks, TaskLoadCriteria criteria)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    tasks.removeAllElements();
    if ((taskIds == null) || (taskIds.isEmpty())) {
      return true;
    }
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("PROJECT_WCTASKS");
      // Column names are qualified with the table because the joined tables bring their own ID and
      // Deleted columns.
      formatter.addIdSetWhereField(taskIds, "PROJECT_WCTASKS.ID");
      formatter.addBooleanWhereField(false, "PROJECT_WCTASKS.Deleted");
      formatter.addOrderByField("Task_Name", (short)4);
      
      String taskOwnerDelegatePrefix = "TOD";
      String taskCreatorDelegatePrefix = "TCD";
      // join the related users, groups, locations and companies as requested
      if (criteria != null)
      {
        // Result fields are set only with criteria; without them, no result fields are added for
        // the plain table.
        formatter.addResultField("PROJECT_WCTASKS.*");
        if (criteria.isLoadTaskCreator())
        {
          String creatorAs = "User_Creator";
          UserDB.setupResultFields(formatter, false, "TASKCREATOR", creatorAs);
          formatter.addJoin("Users", creatorAs, "Task_Creator_ID", creatorAs + "." + "ID", (short)1);
          
          String creatorDelegateAs = "Creator_Delegate";
          UserDB.setupResultFields(formatter, false, taskCreatorDelegatePrefix, creatorDelegateAs);
          formatter.addJoin("Users", creatorDelegateAs, "Creator_Delegate_Id", creatorDelegateAs + "." + "ID", (short)1);
        }
        // The owner ID is joined against both Groups and Users, and the row's group flag later
        // decides which of the two to read.
        if ((criteria.isLoadTaskOwner()) || (criteria.isLoadTaskOwnerLocation()))
        {
          String groupOwnerAs = "Group_Owner";
          GroupDB.setupResultFields(formatter, "GROUPTASKOWNER", groupOwnerAs);
          formatter.addJoin("Groups", groupOwnerAs, "Task_Owner_ID", groupOwnerAs + "." + "ID", (short)1);
          
          String ownerAs = "User_Owner";
          UserDB.setupResultFields(formatter, false, "TASKOWNER", ownerAs);
          formatter.addJoin("Users", ownerAs, "Task_Owner_ID", ownerAs + "." + "ID", (short)1);
          
          String ownerDelegateAs = "Owner_Delegate";
          UserDB.setupResultFields(formatter, false, taskOwnerDelegatePrefix, ownerDelegateAs);
          formatter.addJoin("Users", ownerDelegateAs, "Delegate_Id", ownerDelegateAs + "." + "ID", (short)1);
          // Location and company are reached through the user owner's Location_Id, so a group
          // owner gets no location.
          if (criteria.isLoadTaskOwnerLocation())
          {
            String ownerLocationAs = "Location_Owner";
            LocationDB.setupViewResultFields(formatter, "TASKOWNER", ownerLocationAs);
            formatter.addJoin("Locations", ownerLocationAs, ownerAs + "." + "Location_Id", ownerLocationAs + "." + "ID", (short)1);
            
            String ownerCompany = "Companies_Owner";
            CompanyDB.setupViewResultFields(formatter, "TASKOWNER", ownerCompany);
            formatter.addJoin("Companies", ownerCompany, ownerLocationAs + "." + "Company_ID", ownerCompany + "." + "ID", (short)1);
          }
        }
      }
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      ProjectWcTaskView projTaskView = null;
      while (rs.next())
      {
        projTaskView = new ProjectWcTaskView();
        // Joined parts are read only when the task row loaded and criteria exist.
        if ((retval = projTaskDB.loadData(rs, projTaskView)) && 
          (criteria != null))
        {
          if (criteria.isLoadTaskCreator())
          {
            UserDB userdb = new UserDB();
            User creator = new User();
            userdb.loadDataFromView(rs, creator, false, "TASKCREATOR");
            projTaskView.setTaskCreator(creator);
            if (IdGenerator.isIDFormat(projTaskView.getCreatorDelegateID()))
            {
              UserDB userdb2 = new UserDB();
              User delegate = new User();
              userdb2.loadDataFromView(rs, delegate, false, taskCreatorDelegatePrefix);
              projTaskView.setTaskCreatorDelegate(delegate);
            }
          }
          if ((criteria.isLoadTaskOwner()) || (criteria.isLoadTaskOwnerLocation())) {
            // getTaskOwner() must return an owner object for the setters below to work.
            if (projTaskView.isOwnerGroup())
            {
              GroupDB groupdb = new GroupDB();
              Group owner = new Group();
              groupdb.loadDataFromView(rs, owner, "GROUPTASKOWNER");
              owner.setIsRole(JdbcUtility.getBoolean(rs, "GROUPTASKOWNERG_IsRole"));
              projTaskView.getTaskOwner().setGroupOwner(owner);
            }
            else
            {
              UserDB userdb = new UserDB();
              User owner = new User();
              userdb.loadDataFromView(rs, owner, false, "TASKOWNER");
              projTaskView.getTaskOwner().setUserOwner(owner);
              if (IdGenerator.isIDFormat(projTaskView.getDelegateID()))
              {
                UserDB userdb2 = new UserDB();
                User delegate = new User();
                userdb2.loadDataFromView(rs, delegate, false, taskOwnerDelegatePrefix);
                projTaskView.getTaskOwner().setDelegateUser(delegate);
              }
              if (criteria.isLoadTaskOwnerLocation())
              {
                LocationDB locationdb = new LocationDB();
                Location ownerlocation = new Location();
                locationdb.loadDataFromView(rs, ownerlocation, "TASKOWNER");
                
                CompanyDB companydb = new CompanyDB();
                Company ownerCompany = new Company();
                companydb.loadDataFromView(rs, ownerCompany, "TASKOWNER");
                
                LocationView ownerLocationView = new LocationView();
                ownerLocationView.setCompany(ownerCompany);
                ownerLocationView.setLocation(ownerlocation);
                
                projTaskView.setTaskOwnerLocation(ownerLocationView);
              }
            }
          }
        }
        // Runs for every row, whether or not loadData succeeded.
        projTaskView.successfulUpdate();
        tasks.add(projTaskView);
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadWcTasksByIds", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Loads one task by ID into the given view, clearing it first. Each row returned overwrites the
   * view, so the last row wins, and the result reflects that last load; no row leaves it false.
   */
  public boolean loadWcTaskById(AppContext ctx, String taskId, ProjectWcTaskView task)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    task.clear();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctasksQ");
      formatter.addIdWhereField(taskId, "WCT_Task_Id", (short)1);
      statementString = formatter.getStatement();
      
      _logger.logp(Level.INFO, null, "loadWcTaskById", statementString);
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      while (rs.next()) {
        retval = projTaskDB.loadDataWithIconFromView(rs, task);
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.INFO, null, "loadWcTaskById", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.INFO, null, "loadWcTaskById", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Latest due date over the project's non-deleted tasks, completed ones included.
   */
  public Timestamp getMaxProjectWcTaskDueDate(AppContext ctx, String projectId, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    return getMinMaxProjectWcTaskDate(ctx, projectId, "Due_Date", filterList, false, false);
  }
  
  /**
   * Like getMaxProjectWcTaskDueDate but leaving out the completed status ID, so only tasks still
   * open set the maximum.
   */
  public Timestamp getMaxLiveProjectWcTaskDueDate(AppContext ctx, String projectId, Vector<Criteria> filterList)
    throws SQLException, Exception
  {
    return getMinMaxProjectWcTaskDate(ctx, projectId, "Due_Date", filterList, false, true);
  }
  
  /**
   * Fetches one batch of overdue to-do rows for reminders. Conditions are the due date against
   * passedDate (code 5), active projects, a notification time that is null or older than
   * lastSentBefore, and an optional status condition. Rows are ordered by owner user and resume
   * after lastProcessedUserId. Reminder types 3 and 4 then drop tasks with unfinished
   * predecessors. The result reflects the last row loaded, before that drop.
   */
  public boolean loadProjectWcTasksByPassedDueDate(AppContext ctx, Timestamp passedDate, List<ProjectWcTaskView> resultTaskViewList, short reminderType, Timestamp lastSentBefore, int numberOfRecordsToFetch, String lastProcessedUserId)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    resultTaskViewList.clear();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctask_TodoQ");
      formatter.addTimestampWhereField(passedDate, "WCT_Due_Date", (short)5);
      formatter.addBooleanWhereField(true, "P_Is_project_status_active");
      // never notified, or last notified before lastSentBefore
      if (lastSentBefore == null)
      {
        // Without lastSentBefore, only tasks never notified are selected.
        formatter.addStringWhereField(null, "WCT_ODue_Notification_Sent_At");
      }
      else
      {
        // The two conditions share grouping arguments so that either a null time or one before
        // lastSentBefore qualifies.
        formatter.addStringWhereField(null, "WCT_ODue_Notification_Sent_At", (short)1, (short)-1, 2, (short)1);
        
        formatter.addTimestampWhereField(lastSentBefore, "WCT_ODue_Notification_Sent_At", (short)5, 1, (short)2);
      }
      // Types 2 and 4 pass the created ID with code 11 on the status.
      if ((reminderType == 2) || (reminderType == 4)) {
        formatter.addIdWhereField("00001_0000000001", "WCT_Task_Status_ID", (short)11);
      }
      formatter.addOrderByField("WCT_Owner_User_Id");
      // Ordering by owner user plus this code 6 condition on the same column lets a caller
      // continue from the last user it processed.
      if (lastProcessedUserId != null) {
        formatter.addStringWhereField(lastProcessedUserId, "WCT_Owner_User_Id", (short)6, (short)-1);
      }
      // The batch size limits the rows read, before any predecessor drop, so a batch can shrink
      // below numberOfRecordsToFetch.
      formatter.specifyResultCountLimit(numberOfRecordsToFetch);
      statementString = formatter.getStatement();
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      
      ProjectWcTaskView projTaskView = null;
      while (rs.next()) {
        if (retval = projTaskDB.loadDataFromView(rs, 
          projTaskView = new ProjectWcTaskView(), false))
        {
          projTaskView.setAssigneeUserID(JdbcUtility.getString(rs, "WCT_Owner_User_Id"));
          projTaskView.successfulUpdate();
          resultTaskViewList.add(projTaskView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getOverDueProjectWcTasks", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getOverDueProjectWcTasks", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    if (((reminderType == 3) || (reminderType == 4)) && 
      (!VectorUtils.isEmptyOrNull(resultTaskViewList))) {
      // Walking backwards means removing index i never shifts an entry still to be visited.
      for (int i = resultTaskViewList.size() - 1; i >= 0; i--)
      {
        ProjectWcTaskView curTaskView = resultTaskViewList.get(i);
        if (!allTaskPredecessorsCompleted(ctx, curTaskView)) {
          resultTaskViewList.remove(i);
        }
      }
    }
    return retval;
  }
  
  /**
   * Suggests a name of the form type name, underscore, number, where the number is the count of
   * the type's non-deleted tasks in the project plus one. Example: two existing tasks of type
   * Review give Review_3. The count includes only non-deleted tasks, so a name produced this way
   * can repeat one that already exists.
   */
  public String generateProjectWcTaskName(AppContext ctx, String projectID, String taskTypeID)
    throws SQLException, Exception
  {
    String newTaskName = "";
    
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    int res = 0;
    WcTaskTypeDB typeDB = new WcTaskTypeDB();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("PROJECT_WCTASKS");
      // Aggregate code 9 on ID returns a single number; with no row the count stays 0.
      formatter.addResultField("ID", (short)9);
      formatter.addIdWhereField(projectID, "Project_ID", (short)1);
      formatter.addIdWhereField(taskTypeID, "Task_type_ID", (short)1);
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();
      
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "generateProjectWcTaskName", statementString);
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next()) {
        res = JdbcUtility.getInt(rs, 1);
      }
      // name is the task type name followed by the next sequence number
      WcTaskType type = new WcTaskType();
      typeDB.load(ctx, taskTypeID, type);
      String taskTypeName = type.getTaskTypeName();
      Integer suffix = new Integer(res + 1);
      newTaskName = taskTypeName + "_" + suffix.toString();
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "generateProjectWcTaskName", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "getTotalProjectWcTasks", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return newTaskName;
  }
  
  /**
   * Loads group-owned, non-deleted tasks ordered by name and type name, optionally for one owner
   * group only and optionally only those with the fixed status ID 00001_0000000002. An empty group
   * ID drops the owner condition and returns group-owned tasks of every group. Returns the load
   * result of the last row.
   */
  public boolean loadTasksByGroupOwner(AppContext ctx, String assigneeGroupID, Vector<ProjectWcTaskView> taskList, boolean onlyInProgress)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    taskList.removeAllElements();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctasksQ");
      if (StringUtils.checkForValue(assigneeGroupID)) {
        formatter.addIdWhereField(assigneeGroupID, "WCT_Task_Owner_ID", (short)1);
      }
      formatter.addBooleanWhereField(true, "WCT_Group_Owner");
      if (onlyInProgress) {
        formatter.addIdWhereField("00001_0000000002", "WCT_Task_Status_ID", (short)1);
      }
      formatter.addBooleanWhereField(false, "WCT_Deleted");
      
      formatter.addOrderByField("WCT_Task_Name", (short)4);
      formatter.addOrderByField("WCTT_type_Name", (short)4);
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTasksByGroupOwner", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectWcTaskDB projTaskDB = new ProjectWcTaskDB();
      ProjectWcTaskView projTaskView = null;
      while (rs.next())
      {
        projTaskView = new ProjectWcTaskView();
        if (retval = projTaskDB.loadDataWithIconFromView(rs, projTaskView))
        {
          projTaskView.successfulUpdate();
          taskList.add(projTaskView);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadProjectWcTasks", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Returns a copy of a loaded task with the new owner and group flag set; the input task is left
   * unchanged, nothing is saved, and a null or unloaded task gives null.
   */
  public ProjectWcTask changeTaskAssignee(ProjectWcTask task, String newOwnerID, boolean newOwnerIsGroup)
  {
    ProjectWcTask updatedTask = new ProjectWcTask();
    if ((task != null) && (task.isLoaded()))
    {
      updatedTask.clone(task);
      updatedTask.setOwner(newOwnerID, newOwnerIsGroup);
      return updatedTask;
    }
    return null;
  }
  
  /**
   * Loads the tasks that have taskID as their predecessor, after clearing result. Returns false
   * when any relation row could not be mapped, but the rows that did load are still kept in
   * result.
   */
  public boolean loadTaskSuccessors(AppContext ctx, String taskID, Vector<ProjectWcTask> result)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    WcTasksRelationsDB relDB = new WcTasksRelationsDB();
    boolean allCorrect = true;
    result.removeAllElements();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("WcTasks_RelationsQ");
      formatter.addIdWhereField(taskID, "PRED_Id", (short)1);
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        ProjectWcTask task = new ProjectWcTask();
        // loadParentTaskDataFromView maps the task on the other side of the relation from the row.
        if (relDB.loadParentTaskDataFromView(rs, task)) {
          result.add(task);
        } else {
          allCorrect = false;
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return allCorrect;
  }
  
  /**
   * Loads the predecessors of taskID, after clearing result. The return value is false if any row
   * failed to map; allTaskPredecessorsCompleted relies on this to refuse completion.
   */
  public boolean loadTaskPredecessors(AppContext ctx, String taskID, Vector<ProjectWcTask> result)
    throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    WcTasksRelationsDB relDB = new WcTasksRelationsDB();
    boolean allCorrect = true;
    result.removeAllElements();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("WcTasks_RelationsQ");
      // Rows are matched on the successor side, WCT_Id, the reverse of loadTaskSuccessors.
      formatter.addIdWhereField(taskID, "WCT_Id", (short)1);
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString);
      
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        ProjectWcTask predecessor = new ProjectWcTask();
        if (relDB.loadPredecessorDataFromView(rs, predecessor)) {
          result.add(predecessor);
        } else {
          allCorrect = false;
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return allCorrect;
  }
  
  /**
   * Returns only the IDs of successor tasks, through the relations that name taskID as
   * predecessor, without loading task rows.
   */
  public Vector<String> loadTaskSuccessorIDs(AppContext ctx, String taskID)
    throws SQLException, Exception
  {
    WcTasksRelationsDB relDB = new WcTasksRelationsDB();
    
    Vector<WcTaskRelation> succRels = relDB.findTaskRelationsByPredecessorID(ctx, taskID);
    Vector<String> result = new Vector<>(succRels.size());
    for (WcTaskRelation rel : succRels) {
      result.add(rel.getTaskID());
    }
    return result;
  }
  
  /**
   * Returns only predecessor IDs, through the relations that name taskID as successor.
   */
  public Vector<String> loadTaskPredecessorIDs(AppContext ctx, String taskID)
    throws SQLException, Exception
  {
    WcTasksRelationsDB relDB = new WcTasksRelationsDB();
    
    Vector<WcTaskRelation> predRels = relDB.findTaskRelationsBySuccessorID(ctx, taskID);
    Vector<String> result = new Vector<>(predRels.size());
    for (WcTaskRelation rel : predRels) {
      result.add(rel.getPredecessorID());
    }
    return result;
  }
  
  /**
   * Moves the due dates of the given tasks by one of several rules and saves the changed ones when
   * doSaveInDB is set. Any exception is logged and not rethrown, and every early return only logs,
   * so callers cannot tell from the call itself whether dates moved. Option 2 anchors on the
   * tasks' latest due date, option 3 on their earliest start date, option 0 needs a target date,
   * and other options go straight to the per-task calculation.
   */
  public void shiftMultipleTaskDates(AppContext ctx, String projectID, int shiftOption, int addDays, int addHours, Timestamp ts2, int timezoneOffset, Vector<ProjectWcTaskView> taskViewList, boolean doSaveInDB)
    throws Exception
  {
    // Missing context, an empty project ID or an empty task list ends the call silently.
    if ((ctx == null) || (!StringUtils.checkForValue(projectID)) || (VectorUtils.isEmptyOrNull(taskViewList))) {
      return;
    }
    // A separate manager runs the reference-date lookups, while updates go through this instance's
    // taskDB.
    ProjectWcTaskMgrDB mgrDB = new ProjectWcTaskMgrDB();
    
    long diffHours = 0L;
    Timestamp diffDate = null;
    boolean assume_working_days = true;
    try
    {
      StringBuilder taskIDSB = new StringBuilder();
      for (ProjectWcTaskView taskView : taskViewList)
      {
        // One task whose due date is tied to an attribute stops the whole shift, before any date
        // changes.
        if (taskView.hasDueDateAttributeLink())
        {
          _logger.log(Level.SEVERE, "There are tasks with due dates linked to attributes. Cannot shift dates.");
          

          return;
        }
        if (taskIDSB.length() > 0) {
          taskIDSB.append(",");
        }
        taskIDSB.append(taskView.getObjectID());
      }
      String taskIDs = taskIDSB.toString();
      // The comma-joined IDs become a criterion (category 27, field 12) so the reference date is
      // taken only over the listed tasks.
      if ((shiftOption == 2) || (shiftOption == 3))
      {
        if (ts2 == null)
        {
          _logger.log(Level.SEVERE, "No new due date specified.");
          return;
        }
        // restrict the reference date lookup to the given tasks
        Vector<Criteria> filterList = new Vector<>();
        Criteria aCriteria = new Criteria();
        aCriteria.setCategory(27);
        aCriteria.setField(12);
        aCriteria.setFromValue(taskIDs);
        filterList.addElement(aCriteria);
        if (shiftOption == 2)
        {
          diffDate = mgrDB.getMaxProjectWcTaskDueDate(ctx, projectID, filterList);
          if (diffDate == null)
          {
            _logger.log(Level.SEVERE, "No task found to calculate a new due date.");
            return;
          }
          // For option 2 the target is truncated to a Friday and the difference is counted in
          // hours, with working days assumed.
          ts2 = TimestampUtility.truncateDateToFriday(ts2);
          diffHours = TimestampUtility.getDateDiffInHours(timezoneOffset, 
            diffDate, ts2, assume_working_days);
        }
        else if (shiftOption == 3)
        {
          diffDate = mgrDB.getMinProjectWcTaskStartDate(ctx, projectID, filterList);
          if (diffDate == null)
          {
            _logger.log(Level.SEVERE, "No task found to calculate a new due date.");
            return;
          }
          // For option 3 the target is extended to a Monday and diffHours stays 0, so the
          // calculation works from diffDate and ts2.
          ts2 = TimestampUtility.extendDateToMonday(ts2);
        }
      }
      else if ((shiftOption == 0) && (ts2 == null))
      {
        _logger.log(Level.SEVERE, "No new due date specified.");
        return;
      }
      // Each task's new date comes from its own current due date, so tasks keep their relative
      // spacing when the rule only shifts.
      for (ProjectWcTaskView taskView : taskViewList)
      {
        Timestamp curDueDate = taskView.getDueDate();
        Timestamp newDueDate = TimestampUtility.calculateNewDueDate(curDueDate, shiftOption, ts2, addDays, addHours, diffHours, diffDate, timezoneOffset, assume_working_days);
        // A task is changed and saved only when TimestampUtility.compareTo returns false for the
        // new and current dates.
        if (!TimestampUtility.compareTo(newDueDate, curDueDate))
        {
          taskView.setDueDate(newDueDate);
          if (doSaveInDB) {
            this.taskDB.update(ctx, taskView);
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Tasks handled before the failure keep their new dates, and they are already saved when
      // doSaveInDB is true.
      _logger.log(Level.SEVERE, "Something went wrong during task due dates shifting.", ex);
    }
  }
  
  /**
   * True when the to-do view has any row for this user and task; no columns are read.
   */
  public boolean isUserTaskAssignee(AppContext ctx, String taskId, String userId)
    throws SQLException
  {
    boolean result = false;
    Statement s = null;
    ResultSet rs = null;
    String statementString = null;
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    try
    {
      formatter.setView("project_wctask_TodoQ");
      formatter.addIdWhereField(userId, "WCT_Owner_User_Id", (short)1);
      formatter.addIdWhereField(taskId, "WCT_Task_Id", (short)1);
      
      statementString = formatter.getStatement();
      _logger.logp(Level.INFO, "ProjectWcTaskMgrDB", "loadTaskSuccessors", statementString);
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next()) {
        result = true;
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null) {
          rs.close();
        }
        if (s != null) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return result;
  }
  
  /**
   * A user can take the task only if the user is a project member. When there is a main assignee
   * that is a role, the user must be assigned to that role in the project; when it is a group, the
   * user must belong to it. Without a main assignee, membership alone is enough.
   */
  public static boolean canUserBeTaskAssignee(AppContext ctx, String userID, Group mainAssignee, Project project)
    throws Exception
  {
    ProjectMgrDB projectMgrDB = new ProjectMgrDB();
    if (!projectMgrDB.isProjectMember(ctx, project.getObjectID(), userID, false, true)) {
      return false;
    }
    if (mainAssignee != null) {
      if (mainAssignee.isRole())
      {
        if (!projectMgrDB.userIsAssignedToRole(ctx, project, userID, null, mainAssignee)) {
          return false;
        }
      }
      else
      {
        GroupMgrDB groupMgrDB = new GroupMgrDB();
        if (!groupMgrDB.isUserMemberOfGroup(ctx, userID, mainAssignee.getObjectID())) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * A group or role can take the task only if it is a project member. With a role as main
   * assignee, a role must be that same role and a plain group must be assigned to it. With a group
   * as main assignee, only that same group qualifies. Without a main assignee, membership alone
   * decides.
   */
  public static boolean canGroupRoleBeTaskAssignee(AppContext ctx, Group group, Group mainAssignee, Project project)
    throws Exception
  {
    ProjectMgrDB projectMgrDB = new ProjectMgrDB();
    if (!projectMgrDB.isProjectMember(ctx, project.getObjectID(), group.getObjectID(), true, true)) {
      return false;
    }
    if (mainAssignee != null)
    {
      if (mainAssignee.isRole())
      {
        // Example: role R as main assignee accepts group X only when X is R itself.
        if (group.isRole()) {
          return group.getObjectID().equals(mainAssignee.getObjectID());
        }
        return projectMgrDB.groupIsAssignedToRole(ctx, project, group.getObjectID(), mainAssignee);
      }
      return group.getObjectID().equals(mainAssignee.getObjectID());
    }
    return true;
  }
  
  /**
   * Fills userIDs, after clearing it, with every distinct owner user ID in the to-do view across
   * all projects, and returns whether any was found.
   */
  public boolean loadDistinctUserIds(AppContext ctx, List<String> userIDs)
    throws Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    userIDs.clear();
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("project_wctask_TodoQ");
      formatter.addResultField("WCT_Owner_User_Id");
      formatter.setDistinct(true);
      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next()) {
        userIDs.add(JdbcUtility.getID(rs, "WCT_Owner_User_Id"));
      }
      if (userIDs.size() > 0) {
        retval = true;
      } else {
        retval = false;
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadDistinctUserIds", statementString, ex);
      
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "loadDistinctUserIds", statementString, ex);
      
      throw ex;
    }
    finally
    {
      try
      {
        if (null != rs) {
          rs.close();
        }
        if (null != s) {
          s.close();
        }
      }
      catch (SQLException e) {}
    }
    return retval;
  }
  
  /**
   * Attaches role assignment data to the current and previous owners of each task that is owned by
   * a role. Data is loaded once per project and role pair and shared by every owner with that
   * pair. Each task needs a non-null parent project whenever either owner is a role.
   */
  public void loadRoleAssignmentsForTaskViewList(AppContext ctx, List<ProjectWcTaskView> sourceTaskViews)
    throws SQLException
  {
    // cache keyed by (project ID, role ID) so each assignment is loaded once
    Hashtable<Pair<String, String>, RoleAssignmentDataView> loadedRoleAssignmentsMap = new Hashtable<>(sourceTaskViews.size());
    ProjectMgrDB projMgrDB = new ProjectMgrDB();
    for (ProjectWcTaskView curTaskView : sourceTaskViews)
    {
      ProjectWCTaskOwner curOwner = curTaskView.getTaskOwner();
      ProjectWCTaskOwner prevOwner = curTaskView.getPreviousTaskOwner();
      // Tasks where neither owner is a role are skipped without touching the parent project.
      if ((curOwner.isRole()) || (prevOwner.isRole()))
      {
        Project parentProject = curTaskView.getParentProject();
        // An owner must be loaded and be a role; getGroupOwner then supplies the role whose ID is
        // used.
        if ((curOwner.isLoaded()) && (curOwner.isRole()))
        {
          Pair<String, String> curProjectRoleInfo = new Pair<>(parentProject.getObjectID(), curOwner.getGroupOwner().getObjectID());
          RoleAssignmentDataView curOwnerRoleAssignmentData = 
            loadedRoleAssignmentsMap.get(curProjectRoleInfo);
          if (curOwnerRoleAssignmentData == null)
          {
            curOwnerRoleAssignmentData = new RoleAssignmentDataView(curOwner.getGroupOwner(), parentProject);
            projMgrDB.loadRoleAssignmentDataView(ctx, parentProject.getObjectID(), 
              curOwner.getGroupOwner().getObjectID(), curOwnerRoleAssignmentData);
            
            loadedRoleAssignmentsMap.put(curProjectRoleInfo, curOwnerRoleAssignmentData);
          }
          curOwner.setOwnerRoleAssignmentData(curOwnerRoleAssignmentData);
        }
        // Previous owners use the same cache, so a role appearing as both current and previous
        // owner shares one data object.
        if ((prevOwner.isLoaded()) && (prevOwner.isRole()))
        {
          Pair<String, String> curProjectRoleInfo = new Pair<>(parentProject.getObjectID(), prevOwner.getGroupOwner().getObjectID());
          RoleAssignmentDataView curPrevOwnerRoleAssignmentData = loadedRoleAssignmentsMap.get(curProjectRoleInfo);
          if (curPrevOwnerRoleAssignmentData == null)
          {
            curPrevOwnerRoleAssignmentData = new RoleAssignmentDataView(prevOwner.getGroupOwner(), parentProject);
            projMgrDB.loadRoleAssignmentDataView(ctx, parentProject.getObjectID(), 
              prevOwner.getGroupOwner().getObjectID(), curPrevOwnerRoleAssignmentData);
            
            loadedRoleAssignmentsMap.put(curProjectRoleInfo, curPrevOwnerRoleAssignmentData);
          }
          prevOwner.setOwnerRoleAssignmentData(curPrevOwnerRoleAssignmentData);
        }
      }
    }
  }
  
  /**
   * Stamps OverDue_Notification_Sent_At on the given tasks, 100 IDs per update statement. A null
   * or empty set does nothing. A failing batch is logged and stops the remaining batches; earlier
   * batches stay written.
   */
  public void updateOverdueReminerSetItems(AppContext ctx, Set<String> processedTaskIDs)
    throws SQLException, Exception
  {
    Statement s = null;
    String statementString = "";
    if ((processedTaskIDs == null) || (processedTaskIDs.size() == 0)) {
      return;
    }
    // Batching keeps each ID-set condition at no more than 100 entries.
    List<List<String>> bacthedTaskIDs = CollectionUtils.batch(processedTaskIDs, 100);
    
    SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
    for (List<String> curIDsBatch : bacthedTaskIDs) {
      try
      {
        formatter.clear();
        formatter.setView("PROJECT_WCTASKS");
        formatter.addTimestampField("OverDue_Notification_Sent_At");
        formatter.addIdSetWhereField(curIDsBatch, "ID");
        statementString = formatter.getUpdateStatement();
        s = ctx.getConnection().createStatement();
        // Each batch opens its own statement, closed in the finally block before the next batch.
        s.executeUpdate(statementString);
      }
      catch (SQLException ex)
      {
        _logger.log(Level.SEVERE, statementString, ex);
        throw ex;
      }
      catch (Exception ex)
      {
        _logger.log(Level.SEVERE, statementString, ex);
        throw ex;
      }
      finally
      {
        try
        {
          if (s != null) {
            s.close();
          }
        }
        catch (SQLException e) {}
      }
    }
  }
  
  /**
   * True when at least one non-deleted task has a non-null Workflow_Signature; the ID column is
   * aggregated with code 9 and the first column read as a number.
   */
  public boolean hasTasksWithSignature(AppContext ctx)
    throws SQLException
  {
    String statementString = "";
    
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.setView("PROJECT_WCTASKS");
    formatter.addIsNotNullWhereField("Workflow_Signature");
    formatter.addNotDeletedWhereField();
    formatter.addResultField("ID", (short)9);
    
    statementString = formatter.getStatement();
    _logger.log(Level.INFO, statementString);
    int taskCount = 0;
    try
    {
      Statement s = ctx.getConnection().createStatement();
      Throwable stmtError = null;
      try
      {
        ResultSet rs = s.executeQuery(formatter.getStatement());
        Throwable rsError = null;
        try
        {
          if (rs.next()) {
            taskCount = JdbcUtility.getInt(rs, 1);
          }
        }
        catch (Throwable t)
        {
          rsError = t;
          throw t;
        }
        finally
        {
          if (rs != null) {
            if (rsError != null) {
              try
              {
                rs.close();
              }
              catch (Throwable closeError)
              {
                rsError.addSuppressed(closeError);
              }
            } else {
              rs.close();
            }
          }
        }
      }
      catch (Throwable t)
      {
        stmtError = t;
        throw t;
      }
      finally
      {
        if (s != null) {
          if (stmtError != null) {
            try
            {
              s.close();
            }
            catch (Throwable closeError)
            {
              stmtError.addSuppressed(closeError);
            }
          } else {
            s.close();
          }
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, statementString, ex);
      throw ex;
    }
    return taskCount > 0;
  }
  
  /**
   * Calls the stored function CHECK_CYCLIC_DEPENDENCY_WFTASK with the task and master IDs and
   * returns true when it reports a positive number.
   */
  public boolean checkForTaskMasterCyclicDependency(AppContext ctx, String taskID, String masterID)
    throws SQLException
  {
    String statementString = "{? = call CHECK_CYCLIC_DEPENDENCY_WFTASK(?,?)}";
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    try
    {
      CallableStatement cs = ctx.getConnection().prepareCall(statementString);
      Throwable callError = null;
      try
      {
        // Type 4 is the java.sql.Types code for INTEGER; the out parameter takes the function's
        // return value in slot 1.
        cs.registerOutParameter(1, 4);
        cs.setString(2, taskID);
        cs.setString(3, masterID);
        cs.execute();
        int number = cs.getInt(1);
        return number > 0;
      }
      catch (Throwable t)
      {
        callError = t;
        throw t;
      }
      finally
      {
        if (cs != null) {
          if (callError != null) {
            try
            {
              cs.close();
            }
            catch (Throwable closeError)
            {
              callError.addSuppressed(closeError);
            }
          } else {
            cs.close();
          }
        }
      }
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "SQLException while checking for cyclic dependencies", e);
      throw e;
    }
  }
  
  /**
   * Sets a task's name from a base name and returns the stored name. If a task with exactly that
   * name already exists in the project, the stored function figureOutTaskName picks a number for
   * the prefix name plus underscore, and the name becomes name_number. Otherwise the plain name is
   * used. Example: "Review" exists and the function returns 4, giving "Review_4".
   */
  public String updateTaskNameByTaskTypeName(AppContext ctx, String taskID, String projectID, String name)
    throws SQLException
  {
    String statementString = "";
    
    String taskName = "";
    
    // if the plain name is already used in the project, let the database pick a numbered suffix
    ProjectWcTask taskWithoutNumber = new ProjectWcTaskDB().findTaskByProjectAndName(ctx, projectID, name);
    // Only an exact existing match triggers numbering, so a project with only "Review_2" still
    // gets the plain "Review".
    if ((taskWithoutNumber != null) && (taskWithoutNumber.isLoaded()))
    {
      statementString = "{? = call figureOutTaskName(?,?)}";
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      CallableStatement cs = ctx.getConnection().prepareCall(statementString);
      Throwable callError = null;
      try
      {
        // Type -5 is the java.sql.Types code for BIGINT, read back with getLong.
        cs.registerOutParameter(1, -5);
        cs.setString(2, projectID);
        cs.setString(3, name + "_");
        cs.execute();
        long number = cs.getLong(1);
        // A 0 from the function is turned into 1, so the suffix starts at 1.
        if (number == 0L) {
          number = 1L;
        }
        taskName = name + "_" + number;
      }
      catch (Throwable t)
      {
        callError = t;
        throw t;
      }
      finally
      {
        if (cs != null) {
          if (callError != null) {
            try
            {
              cs.close();
            }
            catch (Throwable closeError)
            {
              callError.addSuppressed(closeError);
            }
          } else {
            cs.close();
          }
        }
      }
    }
    else
    {
      taskName = name;
    }
    // The rename is a direct UPDATE of Task_Name for this ID; no other task fields change.
    SqlUpdateFormatter updateFormatter = ctx.getSqlUpdateFormatter();
    updateFormatter.clear();
    updateFormatter.addStringField("Task_Name", taskName, false);
    updateFormatter.addIdWhereField(taskID, "ID", (short)1);
    updateFormatter.setView("PROJECT_WCTASKS");
    Statement s = ctx.getConnection().createStatement();
    Throwable stmtError = null;
    try
    {
      s.executeUpdate(updateFormatter.getUpdateStatement());
    }
    catch (Throwable t)
    {
      stmtError = t;
      throw t;
    }
    finally
    {
      if (s != null) {
        if (stmtError != null) {
          try
          {
            s.close();
          }
          catch (Throwable closeError)
          {
            stmtError.addSuppressed(closeError);
          }
        } else {
          s.close();
        }
      }
    }
    return taskName;
  }
  
}
