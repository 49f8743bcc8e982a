/*
 * Reads and writes rows of the Project_Group_Members table, which links a group to a project with
 * an optional role and assignee. The finder methods build SQL through the context's
 * SqlSelectFormatter, run it on the context's connection and turn each row into a
 * ProjectGroupMember through loadData. Insert, update, load and destroy pass this table's name to
 * the BaseObjectDB base class, with setupData supplying the four link columns. A bulk variant
 * hands batched user/project lookups to a FetchHandler through a private Fetcher. Separate loaders
 * fill members, groups, role groups and assignee users from view rows whose member columns carry
 * an M_ prefix.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectGroupMemberDB extends BaseObjectDB<BaseObject> implements IDestroy {

    private static final Logger _logger = LogMgr.getLogger(ProjectGroupMemberDB.class);
    /**
     * Only TABLENAME is used in the code below; the view names are public constants for other
     * callers.
     */
    public static final String TABLENAME = "Project_Group_Members";
    public static final String VIEWNAME = "Group_MembersQ";
    public static final String PROJGROUPMEMBERVIEWNAME =  "Project_Group_MembersQ";
    public static final String PROJGROUPWITHUSERSMEMBERVIEWNAME =  "project_user_group_memebersQ";
    public static final String PROJINDIRECTUSERSGROUPSVIEWNAME =  "project_user_group_IDsQ";
    public static final String PROJALLGROUPMEMEBRSVIEWNAME =  "Project_all_group_membersQ";

    /**
     * Column names of the Project_Group_Members table, read by loadData and written by setupData.
     */
    public class Columns {

        public static final String PROJECT_ID = "Project_Id";
        public static final String GROUP_ID = "Group_ID";
        public static final String ROLE_ID = "Role_ID";
        public static final String ASSIGNEE_ID = "Assignee_ID";
    }

    /**
     * Column aliases used by the view-based loaders; each carries an M_ prefix, which keeps them
     * apart from the G_ group columns read from the same row.
     */
    public static class ViewColumns {
        public static final String MEMBER_ID = "M_Id";
        public static final String MEMBER_DELETED = "M_Deleted";
        public static final String MEMBER_LAST_MOD = "M_Last_Modified";
        public static final String MEMBER_GROUP_ID = "M_Group_Id";
        public static final String PROJECT_ID = "M_Project_Id";
        public static final String ROLE_ID = "M_Role_Id";
        public static final String ASSIGNEE_ID = "M_Assignee_Id";
    }

    /**
     * Returns every membership row for one group in one project, or an empty vector when none
     * match. When applyDeleted is true, rows with Deleted set are left out; otherwise they are
     * returned too.
     */
    public Vector<ProjectGroupMember> findProjectGroupMembersOfGroup(AppContext ctx, String groupId, String projectId, boolean applyDeleted) 
    throws SQLException, Exception {
        String statementString = "";
        ResultSet rs = null;
        Statement s = null;
        Vector<ProjectGroupMember> memberList = new Vector<>(); 
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter comes from the shared context, so it is cleared first to drop any
            // view, fields or conditions left from an earlier query.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(groupId, Columns.GROUP_ID, (short) 1, (short) -1);
            formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
            if (applyDeleted)
                formatter.addBooleanWhereField (false, "Deleted");
            statementString = formatter.getStatement();
            // The full SQL text is logged before it runs, and the same text goes into the SEVERE
            // log entry if the query fails.
            _logger.logp(Level.INFO, null, "findProjectGroupMembersOfGroup", statementString);
            s = ctx.getConnection().createStatement ();
            rs = s.executeQuery(statementString);
            while (rs.next()) {
                ProjectGroupMember member = new ProjectGroupMember ();
                loadData(rs, member);
                // Each loaded member is marked through successfulUpdate, so it reaches callers in
                // a saved state rather than a pending one.
                member.successfulUpdate();
                memberList.add(member);
            }
        }
        catch (SQLException ex) {
             _logger.logp(Level.SEVERE, null, "findProjectGroupMembersOfGroup", statementString, ex);
            // The exception is logged with the statement and rethrown unchanged, so callers still
            // see the original SQLException type.
            throw ex;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "findProjectGroupMembersOfGroup", statementString, ex);
            throw ex;
        }
        finally {
            // Closing errors are swallowed here so they cannot hide an exception thrown from the
            // try block or replace the returned list.
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            }
            catch (SQLException e) {}
        }
        return memberList;
    }
    
    // Find the project group members for all groups the user is in
    public Vector<ProjectGroupMember> findProjectGroupMembersOfUser(AppContext ctx, String userID, String projectId, boolean applyDeleted) 
    throws SQLException, Exception {
        // Works in two steps. It first builds a select of Group_Id from Users_In_Group for the
        // user's non-deleted memberships. It then uses that select text as the Group_ID condition
        // on this table for the given project.
        String statementString = "";
        ResultSet rs = null;
        Statement s = null;
        Vector<ProjectGroupMember> memberList = new Vector<>(); 
        try {
            // format select to load Users_In_Group view
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            formatterSelect.clear();
            formatterSelect.setView("Users_In_Group");
            formatterSelect.addResultField("Group_Id");
            formatterSelect.addIdWhereField(userID, "User_Id", (short) 1);
            formatterSelect.addBooleanWhereField(false, "Deleted");
            // The sub-select text is captured before the formatter is fetched and cleared again,
            // so it survives even if the context returns the same formatter instance.
            String subStatementString = formatterSelect.getStatement();
            
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
            // The whole sub-select string is passed as the value of the Group_ID condition with
            // mode 9, where the single-value lookups above use mode 1.
            formatter.addStringWhereField(subStatementString, Columns.GROUP_ID, (short) 9, (short) -1);
            if (applyDeleted)
                formatter.addBooleanWhereField (false, "Deleted");
            statementString = formatter.getStatement();
            _logger.logp(Level.INFO, null, "findProjectGroupMembersOfUser", statementString);
            s = ctx.getConnection().createStatement ();
            rs = s.executeQuery(statementString);
            while (rs.next()) {
                ProjectGroupMember member = new ProjectGroupMember ();
                loadData(rs, member);
                member.successfulUpdate();
                memberList.add(member);
            }
        }
        catch (SQLException ex) {
             _logger.logp(Level.SEVERE, null, "findProjectGroupMembersOfUser", statementString, ex);
            throw ex;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "findProjectGroupMembersOfUser", statementString, ex);
            throw ex;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            }
            catch (SQLException e) {}
        }
        return memberList;
    }
        
    
    // Bulk-loading variant: find the project group members for all groups the user is in
    public FetchResult<Vector<ProjectGroupMember>> findProjectGroupMembersOfUser(FetchHandler fh, AppContext ctx, String userID, String projectID, boolean applyDeleted) 
        throws SQLException, Exception {
        // Results come back as a FetchResult from the handler rather than a vector. The handler is
        // given the (userID, projectID) pair as the key and a fetcher carrying the applyDeleted
        // flag.
        return fh.requestItem(ctx, new Pair<String, String>(userID, projectID), new FindProjectGroupMembersOfUserFetcher(applyDeleted));
    }
    
    /**
     * Loads memberships for many (user ID, project ID) pairs in one joined query and returns them
     * keyed by the requesting pair.
     */
    private class FindProjectGroupMembersOfUserFetcher implements Fetcher<AppContext, Pair<String, String>, Vector<ProjectGroupMember>> {
        private boolean applyDeleted;
        public FindProjectGroupMembersOfUserFetcher(boolean applyDeleted) {
            this.applyDeleted = applyDeleted;
        }
        
        @Override
        public String getBulkIdentifier() {
            // The flag is part of the identifier, so fetchers for the two flag values report
            // different identifiers. For example, the name of this nested class followed by
            // "#true" or by "#false".
            return getClass().getName() + "#" + applyDeleted;
        }

        @Override
        public Map<Pair<String, String>, Vector<ProjectGroupMember>> load(AppContext ctx, List<Pair<String, String>> ids)
        throws Exception {
            Map<Pair<String, String>, Vector<ProjectGroupMember>> memberListMap = new HashMap<>();
            // An empty request returns an empty map without running a query.
            if (ids.size() == 0) return memberListMap;
            String statementString = "";
            try {
                // Each requested pair gets an empty vector up front, so pairs with no matching
                // rows still map to an empty list rather than to nothing.
                for (Pair<String, String> idpair : ids)
                    memberListMap.put(idpair, new Vector<ProjectGroupMember>());
                // Format select to load applicable Project_Group_Members and Users_In_Group objects
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();
                // Selects every membership column plus uig.User_Id, which is needed to tell which
                // requested user a joined row belongs to.
                formatter.addResultField("pgm.*");
                formatter.addResultField("uig.User_Id");
                formatter.setView(TABLENAME + " pgm");
                formatter.addJoin("Users_In_Group", "uig", "pgm." + Columns.GROUP_ID, "uig.Group_Id", (short) 0);
                // The request pairs are matched as tuples: the first value of each pair against
                // uig.User_Id, the second against pgm.Project_Id.
                formatter.addIdTupleSetWhereField(ids, "uig.User_Id", "pgm." + Columns.PROJECT_ID);
                // Rows from deleted Users_In_Group entries are always excluded. Deleted membership
                // rows are excluded only when applyDeleted is set.
                formatter.addBooleanWhereField(false, "uig.Deleted");
                if (applyDeleted)
                    formatter.addBooleanWhereField(false, "pgm.Deleted");
                
                statementString = formatter.getStatement();
                try (Statement s = ctx.getConnection().createStatement();
                        ResultSet rs = s.executeQuery(statementString)) {
                    while (rs.next()) {
                        ProjectGroupMember member = new ProjectGroupMember();
                        loadData(rs, member);
                        member.successfulUpdate();
                        String userId = JdbcUtility.getString(rs, "User_Id");
                        // The lookup key is rebuilt from the row's user ID and project ID. It
                        // finds a pre-created vector only if Pair compares by value. A member row
                        // joined through several of the user's groups is added once per such
                        // group.
                        Vector<ProjectGroupMember> memberList = memberListMap.get(new Pair<String, String>(userId, member.getProjectID()));
                        if (memberList != null) // skip rows for pairs that were not requested
                            memberList.add(member);
                    }
                }
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "Failed to load in FindProjectGroupMembersOfUserFetcher, statement: " + statementString, ex);
                throw ex;
            }
            return memberListMap;
        }
    }
    
    /**
     * Lists the project's members that hold the given role, returning an empty list when none
     * match. Only rows for which loadData reports success are added.
     */
    public List<ProjectGroupMember> findGroupProjectMembersForRole(AppContext ctx, String projectId, String roleId, boolean applyDeleted)
            throws SQLException {
        List<ProjectGroupMember> members = new ArrayList<ProjectGroupMember>();
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
        if (!StringUtils.checkForValue(roleId))
            roleId = null; // an empty role id searches for members without a role
        // With roleId turned to null, the same call filters on Role_ID with a null value. This is
        // how members without a role are requested.
        formatter.addStringWhereField(roleId, Columns.ROLE_ID, (short) 1, (short) -1);
        if (applyDeleted)
            formatter.addBooleanWhereField(false, "Deleted");
        statementString = formatter.getStatement();
        _logger.logp(Level.INFO, null, "findGroupMemberWithRole", statementString);
        try (Statement s = ctx.getConnection().createStatement ();
              ResultSet rs = s.executeQuery(statementString)) {
            while (rs.next()) {
                ProjectGroupMember member = new ProjectGroupMember ();
                // Unlike the other finders, rows whose base load returns false are skipped here
                // instead of being added half-filled.
                if (loadData(rs, member)) {
                    member.successfulUpdate();
                    members.add(member);
                }
            }
        }
        catch (SQLException ex) {
             _logger.logp(Level.SEVERE, null, "findGroupMemberWithRole", statementString, ex);
            throw ex;
        }
        return members;
    }

    /**
     * Returns the first row matching group, project and role, or null when there is none. Extra
     * matching rows are ignored. Insert calls this with applyDeleted false, so logically deleted
     * rows are found as well.
     */
    public ProjectGroupMember findGroupProjectMemberWithRole(AppContext ctx, String projectId, String groupId, String roleID, boolean applyDeleted)
    throws SQLException, Exception {
        ProjectGroupMember member = null;
        String statementString = "";
        ResultSet rs = null;
        Statement s = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(groupId, Columns.GROUP_ID, (short) 1, (short) -1);
            formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
            if (!StringUtils.checkForValue(roleID))
                roleID = null; // an empty role id searches for members without a role
            formatter.addStringWhereField(roleID, Columns.ROLE_ID, (short) 1, (short) -1);
            if (applyDeleted)
                formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();
            _logger.logp(Level.INFO, null, "findGroupMemberWithRole", statementString);
            s = ctx.getConnection().createStatement ();
            rs = s.executeQuery(statementString);
            if (rs.next()) {
                member = new ProjectGroupMember ();
                loadData(rs, member);
                // Marks the member as loaded and unmodified directly, where the other finders call
                // successfulUpdate.
                member.setLoaded(true);
                member.setModified(false);
            }
        }
        catch (SQLException ex) {
             _logger.logp(Level.SEVERE, null, "findGroupMemberWithRole", statementString, ex);
            throw ex;
        }
        catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "findGroupMemberWithRole", statementString, ex);
            throw ex;
        }
        finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            }
            catch (SQLException e) {}
        }
        return member;
    }

    /**
     * Refuses a second live membership with the same group, project and role. A matching
     * membership that was logically deleted is revived in place instead. Only when no row matches
     * is a new row inserted under the given Id.
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject member)
            throws SQLException, Exception {
        String groupId = ((ProjectGroupMember) member).getGroupMemberID();
        String projectId = ((ProjectGroupMember) member).getProjectID();
        String roleId =  ((ProjectGroupMember) member).getRoleID();
        
        ProjectGroupMember existObject = new ProjectGroupMember();
        // The search includes deleted rows so that a previously removed membership can be found
        // and reused.
        existObject = findGroupProjectMemberWithRole(ctx, projectId, groupId, roleId, false);
        if (existObject != null) {
            // A group can be a member more than once, e.g. with a specific role and with no role.
            // Verify the same role membership does not exist yet
            if (!existObject.isDeleted()) {
                // For group G1, project P1 and role R1 the message reads "Group ID G1 is already a
                // member in project ID P1 assigned to a Role Group ID + R1". Without a role, the
                // part after P1 is left off.
                String message = "Group ID " + groupId + " is already a member in project ID " + projectId;
                if(StringUtils.checkForValue(roleId))
                    message += " assigned to a Role Group ID + " + roleId;
                throw new Exception(message);
            }
            // unmark as (logically) deleted instead of inserting again, then update
            unmarkAsDeletedWithUpdate(ctx, existObject.getObjectID(), TABLENAME, member);
        }
        else {
            super.insert(ctx, TABLENAME, Id, member);
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject _projectGroupMember)
            throws SQLException, Exception {
        // No Sub Items
    }

    @Override
    public void update(AppContext ctx, BaseObject _projectGroupMember)
            throws SQLException, Exception {
        // Delegates to the base update with this table's name. The column values come from
        // setupData.
        super.update(ctx, TABLENAME, _projectGroupMember);
    }

    /**
     * Supplies the four link columns for inserts and updates, each as an ID field taken from the
     * member.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject _projectGroupMember) {
        formatter.addIdField(Columns.PROJECT_ID, ((ProjectGroupMember) _projectGroupMember).getProjectID());
        formatter.addIdField(Columns.GROUP_ID, ((ProjectGroupMember) _projectGroupMember).getGroupMemberID());
        formatter.addIdField(Columns.ROLE_ID, ((ProjectGroupMember) _projectGroupMember).getRoleID());
        formatter.addIdField(Columns.ASSIGNEE_ID, ((ProjectGroupMember) _projectGroupMember).getAssigneeID());
    }

    public boolean load(AppContext ctx, String Id, BaseObject _projectGroupMember)
            throws SQLException, Exception {
        // Loads one row by ID from this table through the base class, which in turn calls the
        // loadData override below.
        return super.load(ctx, TABLENAME, Id, _projectGroupMember);
    }

    /**
     * Lets the base class read its common fields first. The four link columns are read only when
     * that base load reports success, and the base result is returned.
     */
    @Override
    protected boolean loadData(ResultSet rs, BaseObject _projectGroupMember)
            throws SQLException {
        boolean retval = false;
        retval = super.loadData(rs, _projectGroupMember);
        if (retval) {
            try {
                ((ProjectGroupMember) _projectGroupMember).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
                ((ProjectGroupMember) _projectGroupMember).setGroupMemberID(JdbcUtility.getString(rs, Columns.GROUP_ID));
                ((ProjectGroupMember) _projectGroupMember).setRoleID(JdbcUtility.getString(rs, Columns.ROLE_ID));
                ((ProjectGroupMember) _projectGroupMember).setAssigneeID(JdbcUtility.getString(rs, Columns.ASSIGNEE_ID));
                // Reaching this line means all four columns were read, so success is reported.
                retval = true;
            } catch (SQLException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", "findFavorite", ex.getMessage());
                // A failing column read is logged and rethrown, so callers never receive a member
                // that is only partly filled.
                throw ex;
            } catch (RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", "findFavorite", ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    // Matches Member ViewColumns
    public boolean loadDataFromView(ResultSet rs, BaseObject _projectGroupMember) throws Exception {
        boolean retval = false;
        try {
            ((ProjectGroupMember) _projectGroupMember).setObjectID(JdbcUtility.getID(rs, ViewColumns.MEMBER_ID));
            ((ProjectGroupMember) _projectGroupMember).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.MEMBER_DELETED));
            ((ProjectGroupMember) _projectGroupMember).setModTimeStamp(rs.getTimestamp(ViewColumns.MEMBER_LAST_MOD));
            ((ProjectGroupMember) _projectGroupMember).setProjectID(JdbcUtility.getString(rs, ViewColumns.PROJECT_ID));
            ((ProjectGroupMember) _projectGroupMember).setGroupMemberID(JdbcUtility.getString(rs, ViewColumns.MEMBER_GROUP_ID));
            retval = true;
        } catch (Exception ex) {    
            LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectDB", "findFavorite", ex.getMessage());
            throw ex;
        }
        return retval;
    }

    // Matches Member ViewColumns and the group view columns
    protected boolean loadDataFromView(ResultSet rs, BaseObject _projectGroupMember, Group group) throws Exception {
        boolean retval = false;
        try {
            ((ProjectGroupMember) _projectGroupMember).setObjectID(JdbcUtility.getID(rs, ViewColumns.MEMBER_ID));
            ((ProjectGroupMember) _projectGroupMember).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.MEMBER_DELETED));
            ((ProjectGroupMember) _projectGroupMember).setModTimeStamp(rs.getTimestamp(ViewColumns.MEMBER_LAST_MOD));
            ((ProjectGroupMember) _projectGroupMember).setProjectID(JdbcUtility.getString(rs, ViewColumns.PROJECT_ID));
            ((ProjectGroupMember) _projectGroupMember).setGroupMemberID(JdbcUtility.getString(rs, ViewColumns.MEMBER_GROUP_ID));
            ((ProjectGroupMember) _projectGroupMember).setRoleID(JdbcUtility.getString(rs, ViewColumns.ROLE_ID));
            ((ProjectGroupMember) _projectGroupMember).setAssigneeID(JdbcUtility.getString(rs, ViewColumns.ASSIGNEE_ID));
            
            // The group columns use a G_ prefix so they can share a row with the M_ member columns
            // without name clashes.
            group.setObjectID(JdbcUtility.getID(rs, "G_Id"));
            group.setDeleted(JdbcUtility.getBoolean(rs, "G_Deleted"));
            group.setModTimeStamp(rs.getTimestamp("G_Last_Modified"));
            group.setName(JdbcUtility.getString(rs, "G_GroupName"));
            group.setVisType(JdbcUtility.getInt(rs, "G_Vis_Type"));
            group.setIsRole(JdbcUtility.getBoolean(rs, "G_IsRole"));
            
            retval = true;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, null, "loadDataFromView", ex.getMessage());
            throw ex;
        }
        return retval;
    }
    
    /**
     * Builds a complete ProjectGroupMemberView from one joined row: the member, its group, and,
     * when referenced, its role group and assignee user. The member and group are marked through
     * successfulUpdate.
     */
    protected boolean loadProjectGroupMemberViewData(ResultSet rs, ProjectGroupMemberView object) throws SQLException {
        boolean retval = false;
        try {
            ProjectGroupMember projectGroupMember = new ProjectGroupMember();
            projectGroupMember.setObjectID(JdbcUtility.getID(rs, ViewColumns.MEMBER_ID));
            projectGroupMember.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.MEMBER_DELETED));
            projectGroupMember.setModTimeStamp(rs.getTimestamp(ViewColumns.MEMBER_LAST_MOD));
            projectGroupMember.setProjectID(JdbcUtility.getString(rs, ViewColumns.PROJECT_ID));
            projectGroupMember.setGroupMemberID(JdbcUtility.getString(rs, ViewColumns.MEMBER_GROUP_ID));
            projectGroupMember.setRoleID(JdbcUtility.getString(rs, ViewColumns.ROLE_ID));
            projectGroupMember.setAssigneeID(JdbcUtility.getString(rs, ViewColumns.ASSIGNEE_ID));
            projectGroupMember.successfulUpdate();
            object.setProjectGroupMember(projectGroupMember);
            
            Group group = new Group();
            group.setObjectID(JdbcUtility.getID(rs, "G_Id"));
            group.setDeleted(JdbcUtility.getBoolean(rs, "G_Deleted"));
            group.setModTimeStamp(rs.getTimestamp("G_Last_Modified"));
            group.setName(JdbcUtility.getString(rs, "G_GroupName"));
            group.setVisType(JdbcUtility.getInt(rs, "G_Vis_Type"));
            group.setIsRole(JdbcUtility.getBoolean(rs, "G_IsRole"));
            group.successfulUpdate();
            object.setGroup(group);
            
            // The role group is read only when the member has a role ID. It is attached only if
            // GroupDB's view loader reports success. Otherwise the view keeps no role group.
            if (StringUtils.checkForValue(projectGroupMember.getRoleID())) {
                GroupDB groupDB = new GroupDB();
                Group roleGroup = new Group();
                if(groupDB.loadRoleGroupDataFromView(rs, roleGroup)){
                    object.setRoleGroup(roleGroup);
                }
            }
            
            // In the same way, the assignee user is read from the same row only when an assignee
            // ID is present, and attached only when UserDB's view loader succeeds.
            if (StringUtils.checkForValue(projectGroupMember.getAssigneeID())) {
                UserDB userDB = new UserDB();
                User assigneeUser = new User();
                if(userDB.loadDataFromView(rs, assigneeUser)){
                    object.setAssigneeUser(assigneeUser);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, null, "loadProjectGroupMemberViewData", ex.getMessage());
            throw ex;
        }
        // Reaching this line means no SQLException was thrown, so the method reports success.
        // Failures never return false; they propagate.
        retval = true;
        return retval;
    }
    
    /**
     * Adds no result fields of its own.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /**
     * Logically deletes a membership together with the permissions that depend on it. Folder and
     * project group permissions are matched by member ID, and task group permissions by the
     * member's group and project.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        /* remove associated folder, project and task group permissions, then the member itself */
        ProjectGroupMember projMember = new ProjectGroupMember();
        // The member is loaded first because the task group permissions are keyed by Group_Id and
        // Project_Id, not by the member's ID.
        load(ctx, Id, projMember);
        Hashtable foriegnKeyTable = new Hashtable();
        
        foriegnKeyTable.put("Group_Member_Id", Id);
        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Folder_Group_Permissions", null, false);
        // The key table is cleared between calls so that a key from one permission table is not
        // carried into the conditions for the next.
        foriegnKeyTable.clear();
        
        foriegnKeyTable.put("Group_Member_Id", Id);
        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Group_Permissions", null, false);
        foriegnKeyTable.clear();

        foriegnKeyTable.put("Group_Id", projMember.getGroupMemberID());
        foriegnKeyTable.put("Project_Id", projMember.getProjectID());
        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Project_Task_Group_Permissions", null, false);
        
        // The membership row itself is marked deleted last, after every permission that refers to
        // it.
        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    /**
     * Removes the row by ID through the base class's static helper. Unlike markAsDeleted, it does
     * not touch any permission tables.
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        BaseObjectDB.destroy(ctx, Id, TABLENAME);
    }
}
