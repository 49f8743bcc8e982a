/*
 * Reads approval to-do items from the User_ToDo_List table and the User_ToDo_ListQ view and turns
 * the rows into UserToDo, UserToDoView, DocVersionView, User or ID-pair results for callers. Every
 * query is built on the SqlSelectFormatter obtained from the AppContext: the method clears it,
 * sets the view, adds joins, conditions and ordering, and runs the text as a plain statement on
 * the context's connection. Rows are mapped through UserToDoDB.loadData when the source is the
 * table and loadViewData when it is the view; extra view columns are copied by name through
 * JdbcUtility. Most loaders first clear the caller's output collection and return whether anything
 * was loaded, while caught exceptions are logged and rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.forwardaction.ForwardActionDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends BaseMgr, whose cleanup routine is reused by the static cleanup below; the class keeps no
 * state of its own apart from the static logger, so every call works only through the AppContext
 * it is given.
 */
public class UserToDoMgrDB extends BaseMgr {
    private static final Logger logger = LogMgr.getLogger(UserToDoMgrDB.class);

    /**
     * Delegates to the inherited cleanup, naming the User_ToDo_List table and passing a fresh
     * UserToDoDB, with age and the running flag forwarded unchanged.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
        cleanup(ctx, age, running, "User_ToDo_List", new UserToDoDB());
    }

    /**
     * Returns the to-do rows of one document version, optionally restricted to one project, as
     * UserToDo objects in a fixed display order. The base query comes from
     * buildLoadToDoByProjectDocVersionQuery; four more joins add the user row and three Groups
     * rows so their names can drive the ORDER BY. A new list is built on each call, and rows whose
     * loadData returns false are left out of it.
     */
    public List<UserToDo> loadOrderedToDoByProjectDocVersion(AppContext ctx, String projectID, String docVersionID,
                                                             String groupIDToSkip, boolean onlyActiveApproval) throws SQLException, Exception {
        SqlSelectFormatter sqlFormatter = buildLoadToDoByProjectDocVersionQuery(ctx, docVersionID, projectID,
                groupIDToSkip, onlyActiveApproval);
        String USERS_ALIAS = "u";
        String GROUPS_ALIAS = "g";
        String APPROVER_ALIAS = "ai";
        String APPROVER_GROUP_ALIAS = "agi";
        // The aliases keep each join distinct: Groups is joined three times, on Group_ID,
        // Approver_ID and Approver_Group_ID, so every column used in the ordering must be named
        // through its alias to point at the right copy.
        sqlFormatter.addJoin("Users", USERS_ALIAS, "User_ToDo_List.User_ID", USERS_ALIAS + "." + "ID",
                (short) 1);
        sqlFormatter.addJoin("Groups", GROUPS_ALIAS, "User_ToDo_List.Group_ID", GROUPS_ALIAS + "." + "ID",
                (short) 1);
        sqlFormatter.addJoin("Groups", APPROVER_ALIAS, "User_ToDo_List.Approver_ID", APPROVER_ALIAS + "." + "ID",
                (short) 1);
        sqlFormatter.addJoin("Groups", APPROVER_GROUP_ALIAS, "User_ToDo_List.Approver_Group_ID",
                APPROVER_GROUP_ALIAS + "." + "ID", (short) 1);
        // Sort keys apply in call order: approver IsRole, approver group name, group name,
        // approver-group name, then the user's last name, first name and user name. Each key is
        // marked NULLFIRST, so rows with a null value for that key come before rows with a value.
        sqlFormatter.addOrderByField(APPROVER_ALIAS + "." + "IsRole", (short) -1,
                (short) 0, SqlSelectFormatter.NullOrder.NULLFIRST);
        sqlFormatter.addOrderByField(APPROVER_ALIAS + "." + "GroupName", (short) -1,
                (short) 0, SqlSelectFormatter.NullOrder.NULLFIRST);
        sqlFormatter.addOrderByField(GROUPS_ALIAS + "." + "GroupName", (short) -1,
                (short) 0, SqlSelectFormatter.NullOrder.NULLFIRST);
        sqlFormatter.addOrderByField(APPROVER_GROUP_ALIAS + "." + "GroupName", (short) -1,
                (short) 0, SqlSelectFormatter.NullOrder.NULLFIRST);
        sqlFormatter.addOrderByField(USERS_ALIAS + "." + "LastName", (short) -1,
                (short) 0, SqlSelectFormatter.NullOrder.NULLFIRST);
        sqlFormatter.addOrderByField(USERS_ALIAS + "." + "FirstName", (short) -1,
                (short) 0, SqlSelectFormatter.NullOrder.NULLFIRST);
        sqlFormatter.addOrderByField(USERS_ALIAS + "." + "UserName", (short) -1,
                (short) 0, SqlSelectFormatter.NullOrder.NULLFIRST);
        String statement = sqlFormatter.getStatement();
        UserToDoDB todoDB = new UserToDoDB();
        List<UserToDo> todoList;
        try {
            try (Statement st = ctx.getConnection().createStatement()) {
                try (ResultSet rs = st.executeQuery(statement)) {
                    todoList = new ArrayList<>();
                    while (rs.next()) {
                        UserToDo todo = new UserToDo();
                        // loadData decides inclusion; successfulUpdate is called only on objects
                        // that are kept in the returned list.
                        if (todoDB.loadData(rs, todo)) {
                            todo.successfulUpdate();
                            todoList.add(todo);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "UserToDoMgrDB.loadOrderedToDoByProjectDocVersion", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "UserToDoMgrDB.loadOrderedToDoByProjectDocVersion", ex);
            throw ex;
        }
        return todoList;
    }

    /**
     * Counts the rows of User_ToDo_ListQ for userID whose UTD_Is_Approval_Made is false,
     * optionally only in active projects. The count is read from the first column of the first
     * result row, and 0 is returned when no row comes back.
     */
    public static int loadUserToDoListCount(AppContext ctx, String userID, short sortField,
                                            boolean excludeArchivedProjects) throws SQLException {
        SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
        // Clearing drops any fields left from an earlier statement built on the formatter the
        // context hands out.
        sqlFormatter.clear();
        sqlFormatter.setView("User_ToDo_ListQ");
        // The single result field on UTD_User_Id, with mode 9, is the value that rs.getInt(1)
        // reads back below.
        sqlFormatter.addResultField("UTD_User_Id", (short) 9);
        sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
        sqlFormatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");
        if (excludeArchivedProjects)
            sqlFormatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");
        // sortField acts as a filter here: 3 adds PUGR_Assigned_To_Group with value 1, 2 adds no
        // condition on that column, and any other value, for example 1, adds the same column with
        // value 0.
        if (sortField == 3)
            sqlFormatter.addIntWhereField(1, "PUGR_Assigned_To_Group", (short) 1, (short) -1);
        else if (sortField != 2)
            sqlFormatter.addIntWhereField(0, "PUGR_Assigned_To_Group", (short) 1, (short) -1);
        String statement = sqlFormatter.getStatement();
        Statement st = null;
        ResultSet rs = null;
        int retval = 0;
        try {
            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            // Returning from inside the try still runs the finally block, so the statement and
            // result set are closed on the no-row path as well.
            if (!rs.next())
                return retval;
            retval = rs.getInt(1);
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoList", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoList", statement, ex);
            throw ex;
        } finally {
            // Close failures are swallowed so that they cannot replace the count or the rethrown
            // query error; the result set is closed before its statement, each in its own try.
            try {
                if (null != rs)
                    rs.close();
            } catch (SQLException q) {
            }
            try {
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    // Loads the pending approvals of a user; forwarded approvals are listed after their original approval
    public static boolean loadUserToDoListExt(AppContext ctx, String userID, List<UserToDoView> todoList,
                                               short sortField, short filterField, boolean onlyActive, boolean excludeArchivedProjects,
                                               boolean onlyForwardApproval, String projectID, String docVersionID)
            throws SQLException, Exception {
        String statement = "";
        boolean retval = false;
        String FORWARD_ACTIONS = "FA";
        // todo item ids in result order
        List<String> dvAIIdList = new ArrayList<String>();
        // 1. create the statement
        SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
        sqlFormatter.clear();
        sqlFormatter.setView("User_ToDo_ListQ");
        // Forward mode joins Forwarded_Actions on the view's forwarded approver ID and applies the
        // user ID to both UTD_User_Id and FORWARDED_BY_ID, using the same trailing-argument
        // pattern (2,1 then 1,2) as the Group_ID pair in buildLoadToDoByProjectDocVersionQuery.
        // Unlike the plain branch, it does not add the UTD_Is_Approval_Made condition.
        if (onlyForwardApproval) {
            sqlFormatter.addJoin("Forwarded_Actions", FORWARD_ACTIONS, FORWARD_ACTIONS + ".ID",
                    "User_ToDo_ListQ.UTD_Forwarded_Approver_Id", (short) 1);
            sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1, 2, (short) 1);
            sqlFormatter.addIdWhereField(userID, "FORWARDED_BY_ID", (short) 1, 1, (short) 2);
        } else {
            sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
            sqlFormatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");
        }
        // onlyActive takes precedence: when it is true, excludeArchivedProjects is ignored; only
        // when onlyActive is false does excludeArchivedProjects add an int condition with value 3
        // on the active-status column.
        if (onlyActive)
            sqlFormatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");
        else if (excludeArchivedProjects)
            sqlFormatter.addIntWhereField(3, "UTD_Is_Project_status_active",
                    (short) 6, (short) -1);
        // The project and document version narrow the list only when they pass the ID-format
        // check; a value that fails it leaves the list unrestricted by that column.
        if (IdGenerator.isIDFormat(projectID))
            sqlFormatter.addStringWhereField(projectID, "UTD_Project_Id");
        if (IdGenerator.isIDFormat(docVersionID))
            sqlFormatter.addStringWhereField(docVersionID, "UTD_Doc_Version_Id");
        if (filterField == 3) {
            if (onlyForwardApproval) {
                sqlFormatter.addIntWhereField(1, "PUGR_Assigned_To_Group", (short) 1,
                        (short) -1, 2, (short) 1);
                sqlFormatter.addIdWhereField(userID, "FORWARDED_BY_ID", (short) 1, 1, (short) 2);
            } else
                sqlFormatter.addIntWhereField(1, "PUGR_Assigned_To_Group", (short) 1, (short) -1);
        } else if (filterField != 2)
            sqlFormatter.addIntWhereField(0, "PUGR_Assigned_To_Group", (short) 1, (short) -1);

        // Ordering is delegated to UserToDoDB according to sortField; the resulting row order is
        // what dvAIIdList records and what the final list follows.
        UserToDoDB.addUTDSortingSubStatement(sqlFormatter, sortField);
        statement = sqlFormatter.getStatement();
        // The caller's list is emptied before the query runs, so after a failed query it stays
        // empty rather than keeping earlier content.
        todoList.clear();
        // queuedApprovals holds, per stage approval ID, the items that are not displayed
        // themselves, while listToProcess holds the single displayed item for each stage approval
        // ID.
        Map<String, List<UserToDoView>> queuedApprovals = new HashMap<String, List<UserToDoView>>();
        Map<String, UserToDoView> listToProcess = new HashMap<>();
        // 2. run the statement

        try {
            try (Statement st = ctx.getConnection().createStatement()) {
                try (ResultSet rs = st.executeQuery(statement)) {
                    while (rs.next()) {
                        UserToDoView object = new UserToDoView();

                        // Every row's to-do ID is recorded in result order, including rows that
                        // later end up in a queue; when the output is rebuilt, only IDs of
                        // displayed items are found as keys.
                        String utdID = JdbcUtility.getID(rs, "UTD_Id");
                        object.getTodo().setObjectID(utdID);
                        dvAIIdList.add(utdID);

                        // The document columns are read once and written both into a Document
                        // object and into the view's flat doc fields.
                        Document doc = new Document();
                        String docName = JdbcUtility.getString(rs, "D_DocName");
                        String docEncThumbnailURL = JdbcUtility.getString(rs, "D_Thumbnail_Url");
                        String docID = JdbcUtility.getString(rs, "V_Doc_Id");
                        String docDescription = JdbcUtility.getString(rs, "D_Description");
                        doc.setName(docName);
                        doc.setEncodedThumbnailUrl(docEncThumbnailURL);
                        doc.setObjectID(docID);
                        doc.setDescription(docDescription);

                        object.setDocument(doc);
                        object.setDocName(docName);
                        object.setDocDescription(docDescription);
                        object.setDocID(docID);
                        object.setDocThumbnail(docEncThumbnailURL);
                        object.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
                        object.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
                        object.setDescription(JdbcUtility.getString(rs, "V_Comments"));
                        // Any nonzero V_View3D counts as having a 3D view, and both counters are
                        // narrowed to short.
                        object.setHas3DView(JdbcUtility.getInt(rs, "V_View3D") != 0);
                        object.setDocVersionCounter((short) JdbcUtility.getInt(rs, "V_Version_counter"));
                        object.setDocRevisionCounter((short) JdbcUtility.getInt(rs, "V_Revision"));
                        // The stage approval ID is stored on the to-do only when it passes the ID
                        // check, but the raw value is still used as the grouping key in
                        // addApproverToQueue below; the view's stage approver ID is read again
                        // from the same column as a plain string.
                        String stageApprovalID = JdbcUtility.getID(rs, "UTD_Stage_Approver_Id");
                        if (IdGenerator.isIDFormat(stageApprovalID))
                            object.getTodo().setStageApprovalID(stageApprovalID);
                        boolean approvalMade = JdbcUtility.getBoolean(rs, "UTD_Is_Approval_Made");
                        object.getTodo().setIsApprovalMade(approvalMade);
                        object.setAuthorID(JdbcUtility.getID(rs, "V_Author_Id"));
                        object.setProjectID(JdbcUtility.getString(rs, "P_Id"));
                        object.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
                        object.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));
                        object.setGroupID(JdbcUtility.getID(rs, "UTD_Group_Id"));
                        object.setGroupName(JdbcUtility.getString(rs, "G_GroupName"));
                        object.setIsGroupRole(JdbcUtility.getString(rs, "G_IsRole"));
                        // The due date and the conditional-approval flag are read straight from
                        // the ResultSet rather than through JdbcUtility.
                        object.setApprovalDueDate(rs.getTimestamp("DVAI_Approval_Due_Date"));
                        object.setCondApprovalAllowed(rs.getBoolean("DVAI_Cond_Approval_Allowed"));
                        object.setStageApproverID(JdbcUtility.getString(rs, "UTD_Stage_Approver_Id"));
                        // The forwarded approver column is read only in forward mode; otherwise
                        // forwardApproverId stays null.
                        String forwardApproverId = onlyForwardApproval
                                ? JdbcUtility.getID(rs, "UTD_Forwarded_Approver_Id")
                                : null;

                        if (IdGenerator.isIDFormat(forwardApproverId)) {
                            // The ForwardAction is loaded from the same row, which carries the
                            // Forwarded_Actions columns through the join added in forward mode;
                            // its forward-to user then replaces the to-do's user ID.
                            if (onlyForwardApproval) {
                                ForwardAction forwardAction = new ForwardAction();
                                ForwardActionDB forwardActionDB = new ForwardActionDB();
                                forwardActionDB.loadData(rs, forwardAction);
                                // display the approver of the forward action rather than the approver group
                                object.getTodo().setUserID(forwardAction.getForwardTo());
                                object.getTodo().setForwardApprovalID(forwardApproverId, forwardAction);
                            } else
                                object.getTodo().setForwardApprovalID(forwardApproverId, null);
                        }
                        // Each row is either displayed or queued under its stage approval ID;
                        // addApproverToQueue decides which one.
                        addApproverToQueue(queuedApprovals, listToProcess, stageApprovalID, object);
                    }

                    listToProcess.entrySet().removeIf(utd -> !todoItemMatchesFilter(userID, utd.getValue(), filterField));

                    // Only displayed items lose their forward approval ID and ForwardAction; items
                    // waiting in queuedApprovals keep theirs.
                    listToProcess.values().forEach(utd -> utd.getTodo().setForwardApprovalID(null, null));

                    // Maps a displayed item's to-do ID to a list holding that item first, followed
                    // by every item queued under its stage approver ID.
                    Map<String, List<UserToDoView>> tmpDisposableTodoItems = new HashMap<String, List<UserToDoView>>();
                    Iterator<String> it = listToProcess.keySet().iterator();
                    while (it.hasNext()) {
                        boolean addApprover = false;
                        String key = it.next();
                        UserToDoView todoItem = listToProcess.get(key);

                        // With filterField 3, a displayed item whose group ID fails the ID check
                        // is dropped together with its queue; with any other filter every
                        // remaining displayed item is kept.
                        if (filterField == 3) {
                            if (IdGenerator.isIDFormat(todoItem.getGroupID()))
                                addApprover = true;
                        } else
                            addApprover = true;
                        if (addApprover) {
                            String todoItemID = todoItem.getTodo().getObjectID();
                            tmpDisposableTodoItems.computeIfAbsent(todoItemID, k -> new ArrayList<UserToDoView>()).add(todoItem);
                            // The queue is looked up by the stage approver ID stored on the view,
                            // which was read as a string, not by the key value used when the item
                            // was queued.
                            if (queuedApprovals.containsKey(todoItem.getStageApproverID()))
                                tmpDisposableTodoItems.get(todoItemID)
                                        .addAll(queuedApprovals.get(todoItem.getStageApproverID()));
                        }
                    }
                    dvAIIdList.stream().forEach(key -> {
                        if (tmpDisposableTodoItems.containsKey(key))
                            todoList.addAll(tmpDisposableTodoItems.get(key));
                    });
                    // retval becomes true whenever the rows were read, regardless of how many;
                    // exceptions other than SQLException propagate without being logged here.
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, statement, ex);
            throw ex;
        }

        return retval;
    }

    /**
     * With filterField 1, a forwarded item is kept only if its to-do user equals sourceUserID;
     * with any other filter, or without a forward approval ID in ID format, the item is kept. In
     * forward mode the user ID was replaced by the forward-to user, so this compares that user
     * with the requester.
     */
    private static boolean todoItemMatchesFilter(String sourceUserID, UserToDoView utd, short filterField) {
        if (IdGenerator.isIDFormat(utd.getTodo().getForwardApprovalID())
                && filterField == 1)
            return utd.getTodo().getUserID().equals(sourceUserID);
        return true;
    }

    /**
     * Keeps at most one displayed item per stage approval ID. Example: row A, forwarded, arrives
     * first and is displayed; row B, not forwarded, replaces it and A is queued; row C then joins
     * the queue because B has no forward approval ID, leaving B displayed with [A, C] queued.
     */
    private static void addApproverToQueue(Map<String, List<UserToDoView>> queuedTodoItems,
                                           Map<String, UserToDoView> listToDisplay, String stageApprovalID, UserToDoView tdvToProcess) {
        // a forwarded approval already shown is moved to the queue and replaced by the new one
        if (listToDisplay.containsKey(stageApprovalID)) {
            UserToDoView tmpView = listToDisplay.get(stageApprovalID);
            if (IdGenerator.isIDFormat(tmpView.getTodo().getForwardApprovalID())) {
                addApproverToForwardQueue(queuedTodoItems, stageApprovalID, tmpView);
                listToDisplay.put(stageApprovalID, tdvToProcess);
            } else
                addApproverToForwardQueue(queuedTodoItems, stageApprovalID, tdvToProcess);
        } else
            listToDisplay.put(stageApprovalID, tdvToProcess);
    }

    /**
     * Appends to the list for this stage approval ID, creating it on first use, so the queue keeps
     * the order in which items were displaced or turned away.
     */
    private static void addApproverToForwardQueue(Map<String, List<UserToDoView>> queuedTodoItems,
                                                  String stageApprovalID, UserToDoView tmpView) {
        if (queuedTodoItems.containsKey(stageApprovalID))
            queuedTodoItems.get(stageApprovalID).add(tmpView);
        else {
            List<UserToDoView> tmpList = new ArrayList<>();
            tmpList.add(tmpView);
            queuedTodoItems.put(stageApprovalID, tmpList);
        }
    }

    /**
     * Copies the document part of a User_ToDo_ListQ row into a Document; the deleted flag is set
     * to false rather than read from the row. It returns true or throws after logging the message,
     * so a false result never comes back.
     */
    private boolean loadDocTodoView(ResultSet rs, Document object) throws Exception {
        boolean retval = false;
        try {
            object.setObjectID(JdbcUtility.getID(rs, "V_Doc_Id"));
            object.setDeleted(false);
            object.setName(JdbcUtility.getString(rs, "D_DocName"));
            object.setDescription(JdbcUtility.getString(rs, "D_Description"));
            object.setEncodedThumbnailUrl(JdbcUtility.getString(rs, "D_Thumbnail_Url"));
            retval = true;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "DocumentDB", "loadDataFromView", ex.getMessage());
            throw ex;
        }
        return retval;
    }

    /**
     * Maps the DVAI_ columns of a view row, plus the project and document version IDs, into a
     * DocVersionApprovalInfo; the approval state is read through getID and the cycle state as a
     * short. It returns true or throws after logging.
     */
    protected boolean loadApprovalInfoTodoView(ResultSet rs, DocVersionApprovalInfo object) throws Exception {
        boolean retval = false;
        try {
            object.setObjectID(JdbcUtility.getID(rs, "DVAI_Id"));
            object.setDeleted(JdbcUtility.getBoolean(rs, "DVAI_Deleted"));
            object.setModTimeStamp(rs.getTimestamp("DVAI_Last_Modified"));
            object.setProjectID(JdbcUtility.getID(rs, "UTD_Project_Id"));
            object.setDocVersionID(JdbcUtility.getID(rs, "V_Id"));
            object.setApprovalState(JdbcUtility.getID(rs, "DVAI_ApprovalState"));
            object.setApprovalCycleState(rs.getShort("DVAI_ApprovalCycleState"));
            object.setApprovalDueDate(rs.getTimestamp("DVAI_Approval_Due_Date"));
            retval = true;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "DocVersionApprovalInfoDB", "loadViewData", ex.getMessage());
            throw ex;
        }
        return retval;
    }

    /**
     * Appends the user's non-deleted User_ToDo_List rows to userToDoList without clearing it
     * first, so the caller's existing elements remain in front.
     */
    public boolean loadUserToDo(AppContext ctx, String userID, Vector<UserToDo> userToDoList)
            throws SQLException, Exception {
        String statement = "";
        ResultSet rs = null;
        Statement st = null;
        boolean retval = false;
        UserToDoDB todoDB = new UserToDoDB();
        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("User_ToDo_List");
            sqlFormatter.addIdWhereField(userID, "User_ID", (short) 1);
            sqlFormatter.addBooleanWhereField(false, "Deleted");
            statement = sqlFormatter.getStatement();
            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            UserToDo object = null;
            while (rs.next()) {
                object = new UserToDo();
                // The assignment in the condition overwrites retval for each row, so the result is
                // the loadData outcome of the last row read, and false when there are no rows.
                if (retval = todoDB.loadData(rs, object)) {
                    object.successfulUpdate();
                    userToDoList.add(object);
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "ApprovalStatus", "findApprovalStatus", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "ApprovalStatusDB", "findApprovalStatus", statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException e) {
            }
        }
        return retval;
    }

    /**
     * Builds the base query shared by loadOrderedToDoByProjectDocVersion and
     * loadToDoByProjectDocVersion, and returns the formatter without running it so that callers
     * can add joins, result fields and ordering. It selects User_ToDo_List rows of one document
     * version that are not deleted.
     */
    private SqlSelectFormatter buildLoadToDoByProjectDocVersionQuery(AppContext ctx, String docVersionID,
                                                                     String projectID, String groupIDToSkip, boolean onlyActiveApproval) {
        SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
        sqlFormatter.clear();
        // The star is qualified with the table name because further tables get joined; an
        // unqualified star in SQL would return their columns as well.
        sqlFormatter.addResultField("User_ToDo_List.*");

        sqlFormatter.setView("User_ToDo_List");
        sqlFormatter.addIdWhereField(docVersionID, "Doc_Version_ID", (short) 1);
        // the project ID is optional
        if (StringUtils.checkForValue(projectID))
            sqlFormatter.addIdWhereField(projectID, "Project_ID", (short) 1);
        // groupIDToSkip is tested with StringUtils.checkForValue, not the ID check, so any
        // non-empty value adds the pair of Group_ID conditions; the second condition of the pair
        // is given null.
        if (StringUtils.checkForValue(groupIDToSkip)) {
            // two Group_ID conditions joined into one group
            sqlFormatter.addIdWhereField(groupIDToSkip, "Group_ID", (short) 11, 2, (short) 1);
            sqlFormatter.addIdWhereField(null, "Group_ID", (short) 1, 1, (short) 2);
        }
        // Deleted is qualified so that it stays bound to User_ToDo_List once further tables are
        // joined here or by the caller.
        sqlFormatter.addBooleanWhereField(false, "User_ToDo_List.Deleted");
        // onlyActiveApproval joins Users on User_ID and keeps rows where the CASE expression
        // yields 1, that is, Active_Until is null or later than the current time.
        if (onlyActiveApproval) {
            sqlFormatter.addJoin("Users", "Users", "User_ID", "Users.Id", (short) 1);
            sqlFormatter.addBooleanWhereField(true,
                    "CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
        }
        return sqlFormatter;
    }

    /**
     * Appends, without clearing, the to-do rows of one document version to userToDoList. With
     * findForwardedActions, the Forwarded_Actions join matches the row's forwarded approver ID and
     * the literals 0 and 1 for Deleted and ACTIVE, and rows with a forward approval ID also get
     * their ForwardAction attached. The return value is the loadData result of the last row read,
     * false when there are none.
     */
    public boolean loadToDoByProjectDocVersion(AppContext ctx, String projectID, String docVersionID,
                                               String groupIDToSkip, Vector<UserToDo> userToDoList, boolean onlyActiveApproval, boolean findForwardedActions)
            throws SQLException, Exception {
        boolean retval = false;
        SqlSelectFormatter sqlFormatter = buildLoadToDoByProjectDocVersionQuery(ctx, docVersionID, projectID,
                groupIDToSkip,
                onlyActiveApproval);
        if (findForwardedActions) {
            sqlFormatter.addResultField("Forwarded_Actions.*");
            List<Pair<String, String>> forwardActionFieldMap = new ArrayList<>();
            forwardActionFieldMap.add(new Pair<>("Forwarded_Actions.ID", "User_ToDo_List.Forwarded_Approver_ID"));
            forwardActionFieldMap.add(new Pair<>("Forwarded_Actions.Deleted", "0"));
            forwardActionFieldMap.add(new Pair<>("Forwarded_Actions.ACTIVE", "1"));
            sqlFormatter.addJoin("Forwarded_Actions", "Forwarded_Actions", (short) 1,
                    forwardActionFieldMap);
        }
        String statement = sqlFormatter.getStatement();
        UserToDoDB todoDB = new UserToDoDB();
        try {
            try (Statement st = ctx.getConnection().createStatement()) {
                try (ResultSet rs = st.executeQuery(statement)) {
                    while (rs.next()) {
                        UserToDo userToDo = new UserToDo();
                        if (retval = todoDB.loadData(rs, userToDo)) {
                            // The ForwardAction is read from the same row only when the join was
                            // requested and the to-do carries a forward approval ID in ID format;
                            // the ID is then set again together with the loaded action.
                            if (findForwardedActions
                                    && IdGenerator.isIDFormat(userToDo.getForwardApprovalID())) {
                                ForwardActionDB forwardActionDB = new ForwardActionDB();
                                ForwardAction forwardAction = new ForwardAction();
                                forwardActionDB.loadData(rs, forwardAction);
                                userToDo.setForwardApprovalID(userToDo.getForwardApprovalID(), forwardAction);
                            }
                            userToDo.successfulUpdate();
                            userToDoList.add(userToDo);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "UserToDoMgrDB.loadToDoByProjectDocVersion", ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "UserToDoMgrDB.loadToDoByProjectDocVersion", ex);
            throw ex;
        }
        return retval;
    }

    /**
     * Replaces userToDoList with the project's non-deleted User_ToDo_List rows for userID or, when
     * userID is null, for groupID, with a further Forwarded_Approver_ID condition that is given
     * null. Returns true if at least one row loaded.
     */
    public boolean loadProjectApproverToDoList(AppContext ctx, String projectID, Vector<UserToDo> userToDoList,
                                               String userID, String groupID) throws SQLException, Exception {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("User_ToDo_List");
            sqlFormatter.addIdWhereField(projectID, "Project_ID", (short) 1);
            if (userID != null)
                sqlFormatter.addIdWhereField(userID, "User_ID", (short) 1);
            else
                sqlFormatter.addIdWhereField(groupID, "Group_ID", (short) 1);

            sqlFormatter.addIdWhereField(null, "Forwarded_Approver_ID", (short) 15);
            sqlFormatter.addBooleanWhereField(false, "Deleted");
            statement = sqlFormatter.getStatement();

            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            UserToDo object = null;
            UserToDoDB objectDB = new UserToDoDB();
            // The vector is emptied only after the query ran, so a failing query leaves the
            // caller's earlier content in place.
            userToDoList.removeAllElements();
            while (rs.next()) {
                object = new UserToDo();
                if (objectDB.loadData(rs, object)) {
                    object.successfulUpdate();
                    userToDoList.addElement(object);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectApproverToDoList", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectApproverToDoList", statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    /**
     * Replaces userToDoList with the project's rows from User_ToDo_ListQ, ordered by document
     * version and then user, mapping them with loadViewData because the source is the view.
     * Returns true if any row loaded.
     */
    public boolean loadProjectToDoList(AppContext ctx, String projectID, Vector<UserToDo> userToDoList,
                                       Vector<Criteria> filterList) throws SQLException, Exception {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("User_ToDo_ListQ");
            sqlFormatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);
            // A null or empty filter list skips Filter entirely, so only the project condition
            // applies.
            if (filterList != null && filterList.size() > 0) {
                Filter filterObj = new Filter();
                filterObj.buildWhereClause(sqlFormatter, filterList);
            }
            sqlFormatter.addOrderByField("UTD_Doc_Version_Id", (short) -1);
            sqlFormatter.addOrderByField("UTD_User_Id", (short) -1);
            statement = sqlFormatter.getStatement();
            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            UserToDo object = null;
            UserToDoDB objectDB = new UserToDoDB();
            userToDoList.removeAllElements();
            while (rs.next()) {
                object = new UserToDo();
                if (objectDB.loadViewData(rs, object)) {
                    object.successfulUpdate();
                    userToDoList.addElement(object);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectToDoList", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadProjectToDoList", statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    /**
     * Runs a prepared view query and maps only its first row into a DocVersion and a UserToDoView;
     * further rows are ignored and null means no row matched. The pair is returned even when a
     * load call reports false, leaving that half unfilled.
     */
    private Pair<DocVersion, UserToDoView> executeToDoSQLStatement(AppContext ctx, SqlSelectFormatter sqlFormatter)
            throws SQLException, Exception {
        UserToDoDB userToDoDB = new UserToDoDB();
        DocVersionDB versionDB = new DocVersionDB();
        String statement = sqlFormatter.getStatement();
        try {

            try (Statement st = ctx.getConnection().createStatement()) {
                try (ResultSet rs = st.executeQuery(statement)) {
                    if (rs.next()) {
                        DocVersion version = new DocVersion();
                        UserToDo docVersionTodo = new UserToDo();
                        if (userToDoDB.loadViewData(rs, docVersionTodo))
                            docVersionTodo.successfulUpdate();
                        if (versionDB.loadDataFromView(rs, version))
                            version.successfulUpdate();
                        UserToDoView todoView = new UserToDoView();
                        UserToDo todo = new UserToDo();
                        // The view's to-do, project and document fields are set only when
                        // loadViewData succeeds; otherwise the pair carries an empty UserToDoView.
                        if (userToDoDB.loadViewData(rs, todo)) {
                            todoView.setTodo(todo);
                            todoView.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
                            todoView.setProjectID(JdbcUtility.getID(rs, "P_Id"));
                            todoView.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));
                            todoView.setDocName(JdbcUtility.getString(rs, "D_DocName"));
                            todoView.setDocDescription(JdbcUtility.getString(rs, "D_Description"));
                            todoView.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
                            todoView.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
                            todoView.setDocID(JdbcUtility.getString(rs, "V_Doc_Id"));
                            todoView.setDescription(JdbcUtility.getString(rs, "V_Comments"));
                            todoView.setCondApprovalAllowed(
                                    JdbcUtility.getBoolean(rs, "DVAI_Cond_Approval_Allowed"));
                        }
                        return new Pair<DocVersion, UserToDoView>(version, todoView);
                    }
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, statement, ex);
            throw ex;
        }
        return null;
    }

    /**
     * Finds one of the user's to-do items by document and project, first directly through
     * UTD_User_Id and, when that finds nothing, through indirect role assignments. Returns null
     * when the inputs cannot identify a document or when both queries come back empty.
     */
    public Pair<DocVersion, UserToDoView> getToDoByDocument(AppContext ctx, String userID, String docID,
                                                            String docName, String projectID, String projectName)
            throws SQLException, Exception {
        // The guards need a document name or document ID and, without a document ID, also a
        // project name or project ID. Example: docName set while docID, projectName and projectID
        // are all empty passes the first test, fails the second, and returns null before any query
        // runs.
        if (!StringUtils.checkForValue(docName) && !IdGenerator.isIDFormat(docID))
            return null;
        if (!IdGenerator.isIDFormat(docID) && !StringUtils.checkForValue(projectName)
                && !IdGenerator.isIDFormat(projectID))
            return null;

        SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
        sqlFormatter.clear();
        sqlFormatter.setView("User_ToDo_ListQ");
        sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
        // Each document and project condition is added only when its value is present; names use
        // the string variant with two extra arguments, IDs the ID variant.
        if (StringUtils.checkForValue(docName))
            sqlFormatter.addStringWhereField(docName, "D_DocName", (short) 1,
                    (short) 4);
        if (IdGenerator.isIDFormat(docID))
            sqlFormatter.addIdWhereField(docID, "V_Doc_Id");
        if (StringUtils.checkForValue(projectName))
            sqlFormatter.addStringWhereField(projectName, "P_ProjectName", (short) 1,
                    (short) 4);
        if (IdGenerator.isIDFormat(projectID))
            sqlFormatter.addIdWhereField(projectID, "P_Id");

        // A non-null pair from the direct query ends the search; the second query runs only when
        // it found nothing.
        Pair<DocVersion, UserToDoView> todoPair = executeToDoSQLStatement(ctx, sqlFormatter);
        if (todoPair != null)
            return todoPair;

        // second attempt: to-do items reachable through indirect role assignments
        sqlFormatter.clear();
        sqlFormatter.setView("User_ToDo_ListQ");
        // The join pairs the view's project ID and approver ID with P_Id and RG_Id of
        // Indirect_Role_AssignmentsQ, and the user is then matched as Indirect_Assignee_User_ID
        // instead of UTD_User_Id.
        sqlFormatter.addJoin("Indirect_Role_AssignmentsQ", "Indirect_Role_AssignmentsQ",
                (short) 0,
                Arrays.asList(new Pair<String, String>("Indirect_Role_AssignmentsQ.P_Id", "User_ToDo_ListQ.UTD_Project_Id"),
                        new Pair<String, String>("Indirect_Role_AssignmentsQ.RG_Id", "User_ToDo_ListQ.UTD_Approver_Id")));
        sqlFormatter.addIdWhereField(userID, "Indirect_Assignee_User_ID", (short) 1);
        // The same document and project conditions as in the first query are added again, because
        // clear() dropped them.
        if (StringUtils.checkForValue(docName))
            sqlFormatter.addStringWhereField(docName, "D_DocName", (short) 1,
                    (short) 4);
        if (IdGenerator.isIDFormat(docID))
            sqlFormatter.addIdWhereField(docID, "V_Doc_Id");
        if (StringUtils.checkForValue(projectName))
            sqlFormatter.addStringWhereField(projectName, "P_ProjectName", (short) 1,
                    (short) 4);
        if (IdGenerator.isIDFormat(projectID))
            sqlFormatter.addIdWhereField(projectID, "P_Id");
        return executeToDoSQLStatement(ctx, sqlFormatter);
    }

    /**
     * Replaces versionsList with one DocVersionView per User_ToDo_ListQ row of the user,
     * optionally narrowed by Criteria and ordered by project and then document version. Every
     * entry is marked as the most recent version and gets the document's thumbnail URL. Returns
     * true if any version loaded.
     */
    public boolean loadOngoingDocListByUser(AppContext ctx, String userID, Vector<DocVersionView> versionsList,
                                            Vector<Criteria> filterList) throws SQLException, Exception {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("User_ToDo_ListQ");
            sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
            if (filterList != null && filterList.size() > 0) {
                Filter filterObj = new Filter();
                filterObj.buildWhereClause(sqlFormatter, filterList);
            }
            sqlFormatter.addOrderByField("UTD_Project_Id", (short) -1);
            sqlFormatter.addOrderByField("UTD_Doc_Version_Id", (short) -1);
            statement = sqlFormatter.getStatement();

            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            DocVersionView object = null;
            DocVersionDB versionDB = new DocVersionDB();
            Document doc = null;
            DocVersion version = null;
            versionsList.removeAllElements();

            while (rs.next()) {
                object = new DocVersionView();
                doc = new Document();
                version = new DocVersion();
                // Rows whose version fails to load are skipped entirely, document included;
                // loadDocTodoView either fills the document or throws.
                if (versionDB.loadDataFromView(rs, version)) {
                    version.successfulUpdate();
                    loadDocTodoView(rs, doc);
                    doc.successfulUpdate();
                    object.setDoc(doc);
                    object.setDocVersion(version);
                    object.setDocVersionMostRecentVersion(true);
                    object.setThumbnailUrl(JdbcUtility.getString(rs, "D_Thumbnail_Url"));
                    versionsList.addElement(object);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadToDoListByUser", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadToDoListByUser", statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    /**
     * Replaces userToDoList with the user's pending items, numbered with ROW_NUMBER by document
     * version and user ID inside a common table expression so that an outer query can cap the
     * count. Project, document version and the group condition are optional. The return value is
     * CollectionUtils.checkForValue applied to the filled list rather than a per-row flag.
     */
    public boolean loadUserToDoListPersonal(AppContext ctx, String userID, String projectID,
                                            Vector<UserToDoView> userToDoList, boolean emptyGroup, String docVersionId, int maxNrDocuments)
            throws SQLException, Exception {
        String commonTableExprName = "cte";
        String RowNumberColumn = "rn";
        SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
        sqlFormatter.clear();
        sqlFormatter.addResultField("User_ToDo_ListQ.*");
        // The row number is computed in the inner query because SQL does not allow a window
        // function result in the WHERE clause of the same SELECT; the outer query filters and
        // orders by the rn column.
        sqlFormatter.addResultField("ROW_NUMBER() OVER( ORDER BY UTD_Doc_Version_Id,UTD_User_Id)", RowNumberColumn);
        sqlFormatter.setView("User_ToDo_ListQ");
        sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
        sqlFormatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");
        // projectID only needs to be non-null and non-empty here, while docVersionId has to pass
        // the ID-format check.
        if (projectID != null && projectID.length() > 0)
            sqlFormatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);
        if (IdGenerator.isIDFormat(docVersionId))
            sqlFormatter.addIdWhereField(docVersionId, "UTD_Doc_Version_Id", (short) 1);

        if (emptyGroup)
            sqlFormatter.addIdWhereField(null, "UTD_Group_Id", (short) 1);
        // The inner statement text is captured before clear(), because the outer query is built
        // afterwards on the same formatter.
        String commonTableExpr = sqlFormatter.getStatement();

        // outer query on the numbered rows, limited to maxNrDocuments when positive
        sqlFormatter.clear();
        sqlFormatter.setView(commonTableExprName);
        // Example: maxNrDocuments 20 adds a condition on rn with the value 20; 0 or a negative
        // value adds none, so every numbered row comes back.
        if (maxNrDocuments > 0)
            sqlFormatter.addIntWhereField(maxNrDocuments, RowNumberColumn, (short) 5,
                    (short) -1);
        sqlFormatter.addOrderByField(RowNumberColumn);
        // The inner statement becomes the body of the WITH clause, and the outer statement, which
        // reads from cte and is ordered by rn, is appended right after the closing parenthesis.
        String statement = "WITH " + commonTableExprName + " AS (" + commonTableExpr + ")"
                + sqlFormatter.getStatement();

        try {
            try (Statement st = ctx.getConnection().createStatement()) {
                try (ResultSet rs = st.executeQuery(statement)) {
                    UserToDoView object = null;
                    UserToDo todo = null;
                    UserToDoDB userToDoDB = new UserToDoDB();
                    userToDoList.removeAllElements();
                    while (rs.next()) {
                        object = new UserToDoView();
                        todo = new UserToDo();
                        if (userToDoDB.loadViewData(rs, todo)) {
                            object.setTodo(todo);
                            object.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
                            object.setProjectID(JdbcUtility.getID(rs, "P_Id"));
                            object.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));
                            object.setDocName(JdbcUtility.getString(rs, "D_DocName"));
                            object.setDocDescription(JdbcUtility.getString(rs, "D_Description"));
                            object.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
                            object.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
                            object.setDocID(JdbcUtility.getString(rs, "V_Doc_Id"));
                            object.setDescription(JdbcUtility.getString(rs, "V_Comments"));
                            object.setCondApprovalAllowed(
                                    JdbcUtility.getBoolean(rs, "DVAI_Cond_Approval_Allowed"));
                            userToDoList.add(object);
                        }
                    }
                    return CollectionUtils.checkForValue(userToDoList);
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListPersonal", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListPersonal", statement, ex);
            throw ex;
        }
    }

    /**
     * Replaces userToDoList with the user's items keyed by document version ID. A non-null empty
     * subset means nothing is wanted, so the map is cleared and true returned without a query,
     * while a null subset adds no version restriction. Only SQLException is caught and logged.
     */
    public boolean loadUserToDoListPersonalPerDocVersion(AppContext ctx, String userID, String projectID,
                                                         Map<String, UserToDoView> userToDoList, boolean emptyGroup, boolean runSelectedProjectsOnly,
                                                         List<String> subsetOfDocumentVersionIDs) throws SQLException {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        // Example: an empty ArrayList returns true with an empty map, while null goes on to query
        // every document version of the user.
        if (subsetOfDocumentVersionIDs != null && subsetOfDocumentVersionIDs.size() == 0) {
            userToDoList.clear();
            return true;
        }
        SqlSelectFormatter sqlFormatter;
        try {
            sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("User_ToDo_ListQ");
            sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
            if (projectID != null && projectID.length() > 0)
                sqlFormatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);
            if (emptyGroup)
                sqlFormatter.addIdWhereField(null, "UTD_Group_Id", (short) 1);
            // runSelectedProjectsOnly adds the same boolean active-project condition that
            // onlyActive adds in loadUserToDoListExt.
            if (runSelectedProjectsOnly)
                sqlFormatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");
            if (subsetOfDocumentVersionIDs != null)
                sqlFormatter.addIdSetWhereField(subsetOfDocumentVersionIDs, "UTD_Doc_Version_Id");
            statement = sqlFormatter.getStatement();
            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            UserToDoView object = null;
            UserToDo todo = null;
            UserToDoDB userToDoDB = new UserToDoDB();
            userToDoList.clear();
            while (rs.next()) {
                object = new UserToDoView();
                todo = new UserToDo();
                if (userToDoDB.loadViewData(rs, todo)) {
                    object.setTodo(todo);
                    object.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
                    object.setProjectID(JdbcUtility.getID(rs, "P_Id"));
                    object.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));
                    object.setDocName(JdbcUtility.getString(rs, "D_DocName"));
                    object.setDocDescription(JdbcUtility.getString(rs, "D_Description"));
                    object.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
                    object.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
                    object.setDocID(JdbcUtility.getString(rs, "V_Doc_Id"));
                    object.setDescription(JdbcUtility.getString(rs, "V_Comments"));
                    object.setCondApprovalAllowed(JdbcUtility.getBoolean(rs, "DVAI_Cond_Approval_Allowed"));
                    // Keys collide when the user has several items on one document version; the
                    // row read last replaces the earlier ones.
                    userToDoList.put(object.getDocVersionID(), object);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListPersonal", statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    /**
     * Replaces userToDoList with the user's items recorded under groupID, optionally within one
     * project, ordered by document version and then user. Returns true if any row loaded.
     */
    public boolean loadUserToDoListThroughGroup(AppContext ctx, String userID, String groupID,
                                                String projectID, Vector<UserToDoView> userToDoList) throws SQLException, Exception {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("User_ToDo_ListQ");
            sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
            sqlFormatter.addIdWhereField(groupID, "UTD_Group_Id", (short) 1);
            if (projectID != null && projectID.length() > 0)
                sqlFormatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);
            sqlFormatter.addOrderByField("UTD_Doc_Version_Id", (short) -1);
            sqlFormatter.addOrderByField("UTD_User_Id", (short) -1);
            statement = sqlFormatter.getStatement();

            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            UserToDoView object = null;
            UserToDo todo = null;
            UserToDoDB userToDoDB = new UserToDoDB();
            userToDoList.removeAllElements();
            while (rs.next()) {
                object = new UserToDoView();
                todo = new UserToDo();
                if (userToDoDB.loadViewData(rs, todo)) {
                    object.setTodo(todo);
                    object.setProjectName(JdbcUtility.getString(rs, "P_ProjectName"));
                    object.setProjectID(JdbcUtility.getID(rs, "P_Id"));
                    object.setProjectStatusID(JdbcUtility.getString(rs, "P_Status_id"));
                    object.setDocName(JdbcUtility.getString(rs, "D_DocName"));
                    object.setDocDescription(JdbcUtility.getString(rs, "D_Description"));
                    object.setDocVersionID(JdbcUtility.getString(rs, "V_Id"));
                    object.setDocTypeID(JdbcUtility.getString(rs, "V_Doc_Type_Id"));
                    object.setDocID(JdbcUtility.getString(rs, "V_Doc_Id"));
                    object.setDescription(JdbcUtility.getString(rs, "V_Comments"));
                    userToDoList.add(object);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListThroughGroup", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListThroughGroup", statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    /**
     * Replaces userToDoList with the user's view rows in the listed projects, ordered by document
     * version and user; a null or empty project list adds no project condition, so the user's
     * items in every project are returned.
     */
    public boolean loadUserToDoListByProjectList(AppContext ctx, String userID, Vector<String> projectIDList,
                                                 Vector<UserToDo> userToDoList) throws SQLException, Exception {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("User_ToDo_ListQ");
            sqlFormatter.addIdWhereField(userID, "UTD_User_Id", (short) 1);
            if (!VectorUtils.isEmptyOrNull(projectIDList))
                sqlFormatter.addIdSetWhereField(projectIDList, "UTD_Project_Id");
            sqlFormatter.addOrderByField("UTD_Doc_Version_Id", (short) -1);
            sqlFormatter.addOrderByField("UTD_User_Id", (short) -1);
            statement = sqlFormatter.getStatement();

            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            UserToDo userToDo = null;
            UserToDoDB userToDoDB = new UserToDoDB();
            userToDoList.removeAllElements();
            while (rs.next()) {
                userToDo = new UserToDo();
                if (userToDoDB.loadViewData(rs, userToDo)) {
                    userToDo.successfulUpdate();
                    userToDoList.addElement(userToDo);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListByProjectList", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "UserToDoMgrDB", "loadUserToDoListByProjectList", statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    /**
     * Reports whether the project's folder holds at least one document version with a to-do whose
     * UTD_Is_Approval_Made and UTD_Deleted are false and whose Project_Docs row is not deleted. A
     * userID in ID format restricts to that user, with the forwarded approver and group columns
     * checked against null; otherwise groupID is matched instead.
     */
    public boolean existsOngoingDocListByProjectFolder(AppContext ctx, String projectID, String folderID,
                                                       String userID, String groupID) throws SQLException {
        SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
        sqlFormatter.clear();
        sqlFormatter.setView("User_ToDo_ListQ");
        sqlFormatter.addJoin("Project_Docs", "Project_Docs", "User_ToDo_ListQ.UTD_Doc_Version_Id",
                "Project_Docs.Version_Id", (short) 1);
        sqlFormatter.addIdWhereField(projectID, "Project_Docs.Project_Id", (short) 1);
        sqlFormatter.addIdWhereField(folderID, "Project_Docs.Folder_Id", (short) 1);
        if (IdGenerator.isIDFormat(userID)) {
            sqlFormatter.addIdWhereField(userID, "User_ToDo_ListQ.UTD_User_Id", (short) 1);
            sqlFormatter.addIdWhereField(null, "User_ToDo_ListQ.UTD_Forwarded_Approver_Id",
                    (short) 15);
            sqlFormatter.addIdWhereField(null, "User_ToDo_ListQ.UTD_Group_Id", (short) 15);
        } else
            sqlFormatter.addIdWhereField(groupID, "User_ToDo_ListQ.UTD_Group_Id", (short) 1);
        sqlFormatter.addBooleanWhereField(false, "User_ToDo_ListQ.UTD_Is_Approval_Made");
        sqlFormatter.addBooleanWhereField(false, "User_ToDo_ListQ.UTD_Deleted");
        sqlFormatter.addBooleanWhereField(false, "Project_Docs.Deleted");

        String statement = sqlFormatter.getStatement();
        try {
            try (Statement st = ctx.getConnection().createStatement()) {
                try (ResultSet rs = st.executeQuery(statement)) {
                    // Only the presence of a first row is tested; no column is read.
                    return rs.next();
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, statement, ex);
            throw ex;
        }
    }

    /**
     * Replaces outputList with at most numberOfRecordsToFetch pending items of active projects,
     * selected by comparing the due date with passedDueDate and with BaseAttrValue.zeroTime, and
     * by a notification time that is unset or compared with lastSentBefore. Rows are ordered by
     * user ID, and a given lastProcessedUserId adds a further UTD_User_Id condition against it.
     * Errors are logged at FINER before being rethrown.
     */
    public boolean loadOngoingApprovalsByPassedDueDate(AppContext ctx, List<UserToDo> outputList,
                                                       Timestamp passedDueDate, Timestamp lastSentBefore, int numberOfRecordsToFetch, String lastProcessedUserId)
            throws SQLException, Exception {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        Timestamp thresholdValueToDefineValidApprovals = BaseAttrValue.zeroTime;

        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("User_ToDo_ListQ");
            // The due date is bounded twice, against passedDueDate with code 5 and against the
            // zero-time constant with code 3.
            sqlFormatter.addTimestampWhereField(passedDueDate, "DVAI_Approval_Due_Date", (short) 5);
            sqlFormatter.addTimestampWhereField(thresholdValueToDefineValidApprovals, "DVAI_Approval_Due_Date",
                    (short) 3);

            // DVAIODue_Notification_Sent_At can be empty or compared against lastSentBefore
            if (lastSentBefore == null)
                sqlFormatter.addStringWhereField(null, "DVAIODue_Notification_Sent_At");
            else {
                // The null check and the lastSentBefore comparison use the paired grouping
                // arguments (2,1 then 1,2) that other methods use for two conditions kept
                // together.
                sqlFormatter.addStringWhereField(null, "DVAIODue_Notification_Sent_At", (short) 1,
                        (short) -1, 2, (short) 1);
                sqlFormatter.addTimestampWhereField(lastSentBefore, "DVAIODue_Notification_Sent_At",
                        (short) 5, 1, (short) 2);
            }
            sqlFormatter.addBooleanWhereField(true, "UTD_Is_Project_status_active");
            sqlFormatter.addBooleanWhereField(false, "UTD_Is_Approval_Made");

            sqlFormatter.addOrderByField("UTD_User_Id");

            if (lastProcessedUserId != null) {
                sqlFormatter.addStringWhereField(lastProcessedUserId, "UTD_User_Id", (short) 6,
                        (short) -1);
            }
            // The limit caps this statement's rows at numberOfRecordsToFetch after the ordering by
            // UTD_User_Id.
            sqlFormatter.specifyResultCountLimit(numberOfRecordsToFetch);

            statement = sqlFormatter.getStatement();
            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            UserToDo object = null;
            UserToDoDB objectDB = new UserToDoDB();

            // outputList is cleared only after the query has executed, so a failed query leaves
            // its earlier content.
            outputList.clear();
            while (rs.next()) {
                object = new UserToDo();
                if (objectDB.loadViewData(rs, object)) {
                    object.successfulUpdate();
                    outputList.add(object);
                    retval = true;
                }
            }
        } catch (SQLException ex) {
            logger.logp(Level.FINER, "UserToDoMgrDB", "loadOngoingApprovalsByPassedDueDate", statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.FINER, "UserToDoMgrDB", "loadOngoingApprovalsByPassedDueDate", statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    /**
     * Collects distinct Assignee_ID values of the indirect role assignments where userID is the
     * indirect assignee and loads those users into userList. With no assignee found it returns
     * false without calling UserMgrDB; otherwise the result is that of loadSpecifiedUserList.
     */
    public boolean loadUsersThatUserCanExecuteWorkIndirectly(AppContext ctx, String userID,
                                                             Vector<User> userList) throws SQLException, Exception {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        // userList is cleared before the query, so it is empty when no assignee is found or the
        // query fails.
        userList.clear();
        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("Indirect_Role_AssignmentsQ");
            sqlFormatter.addResultField("Assignee_ID");
            sqlFormatter.setDistinct(true);
            sqlFormatter.addIdWhereField(userID, "Indirect_Assignee_User_ID", (short) 1);
            statement = sqlFormatter.getStatement();

            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);
            Vector<String> assignedUserIDList = new Vector<>();
            while (rs.next())
                assignedUserIDList.add(JdbcUtility.getID(rs, "Assignee_ID"));
            retval = !assignedUserIDList.isEmpty();
            if (retval)
                retval = new UserMgrDB().loadSpecifiedUserList(ctx, assignedUserIDList, userList);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, statement, ex);
            throw ex;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

    /**
     * Replaces resultValues with (project ID, role group ID) pairs from the indirect assignments
     * that link userID, as indirect assignee, to assigneeID. Returns true if any pair was kept.
     */
    public boolean loadAllGroupRoleAssignmentsForIndirectAssignee(AppContext ctx, String userID,
                                                                  String assigneeID, Vector<Pair<String, String>> resultValues) throws SQLException {
        String statement = "";
        Statement st = null;
        ResultSet rs = null;
        boolean retval = false;
        resultValues.removeAllElements();
        try {
            SqlSelectFormatter sqlFormatter = ctx.getSqlSelectFormatter();
            sqlFormatter.clear();
            sqlFormatter.setView("Indirect_Role_AssignmentsQ");
            sqlFormatter.addResultField("P_Id");
            sqlFormatter.addResultField("RG_Id");
            sqlFormatter.addIdWhereField(userID, "Indirect_Assignee_User_ID", (short) 1);
            sqlFormatter.addIdWhereField(assigneeID, "Assignee_ID", (short) 1);
            statement = sqlFormatter.getStatement();
            st = ctx.getConnection().createStatement();
            rs = st.executeQuery(statement);

            while (rs.next()) {
                String projID = JdbcUtility.getID(rs, "P_Id");
                String roleID = JdbcUtility.getID(rs, "RG_Id");
                // A row is skipped when either ID is empty, so resultValues can be shorter than
                // the number of rows returned.
                if (StringUtils.checkForValue(projID) && StringUtils.checkForValue(roleID))
                    resultValues.add(new Pair<String, String>(projID, roleID));
            }
            retval = !resultValues.isEmpty();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, statement, ex);
            throw ex;
        } finally {
            try {
                if (null != rs)
                    rs.close();
                if (null != st)
                    st.close();
            } catch (SQLException q) {
            }
        }
        return retval;
    }

}
