/*
 * Reads the Group_PermissionsQ view for one project and turns its rows into
 * ProjectGroupPermissionView objects, each pairing a Group with its ProjectGroupPermission and an
 * admin flag. Each query method clears and configures the SqlSelectFormatter taken from the
 * AppContext, drops rows whose PR_Deleted or G_Deleted is true, orders by G_GroupName, and lets
 * the inherited loadDataFromView fill the group and permission from each row. The methods differ
 * in how they group rows: some merge repeated rows of a group by OR-ing their permissions, others
 * keep one view per row, per member or per (project, member) pair. A FetchHandler-based variant
 * batches many (project, member) lookups into a single query through an inner Fetcher. SQL
 * failures are logged with the statement text and rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectGroupPermissionMgrDB extends ProjectGroupPermissionDB {

    /**
     * Used only by the bulk fetcher's error path; the other methods look up a logger through
     * LogMgr at the point of failure.
     */
    private static final Logger _logger = LogMgr
            .getLogger(ProjectGroupPermissionMgrDB.class);

    /**
     * Clean up
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running)
            throws SQLException, Exception {
        // Delegates to BaseMgr.cleanup for the Project_Group_Permissions table, passing age and
        // the running flag through unchanged and handing over a fresh ProjectGroupPermissionDB
        // rather than this manager.
        BaseMgr.cleanup(ctx, age, running, "Project_Group_Permissions", // table
                new ProjectGroupPermissionDB());
    }


    /**
     * Fills groupPermViewList with one view per group holding rights in the project, merging all
     * rows of the same group into that group's view. Returns true when at least one group was
     * loaded, false otherwise.
     */
    public boolean findProjectPermission(AppContext ctx, String projectId,
            Vector<ProjectGroupPermissionView> groupPermViewList)
            throws SQLException {

    	boolean retval = false;
        Group group = null;
        ProjectGroupPermission groupPerm = null;
        ProjectGroupPermissionView groupPermView = null;
        
    	String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            // The formatter comes from the context and is cleared before the view, filters and
            // order are set, so that only this query's fields end up in the statement.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Group_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id",
                    (short) 1, (short) -1);
            // These two filters keep only rows whose permission entry and group are both not
            // marked deleted.
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "G_Deleted");
            formatter
                    .addOrderByField("G_GroupName", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // The caller's list is emptied only after the query has run, so a failing query leaves
            // its previous contents in place.
            groupPermViewList.removeAllElements();

            // Keyed by G_Id, so a later row of an already-seen group finds the view built from
            // that group's first row instead of creating a second one.
            Hashtable<String, ProjectGroupPermissionView> groupPermViews = new Hashtable<String, ProjectGroupPermissionView>();

            // One scratch permission is reused for every merge row; it is cleared first, and only
            // its permission value is copied out, so no reference to it is kept in a view.
            ProjectGroupPermission aPerm = new ProjectGroupPermission();
            while (rs.next()) {
                String groupID = JdbcUtility.getID(rs, "G_Id");

                groupPermView = groupPermViews.get(groupID);
                if (groupPermView == null) {
                    group = new Group();
                    groupPerm = new ProjectGroupPermission();
                    groupPermView = new ProjectGroupPermissionView();
                    // When loadDataFromView rejects a row, nothing is stored for that group, so
                    // its next row is again treated as a first row.
                    if (loadDataFromView(rs, groupPerm, group)) {
                        groupPerm.successfulUpdate();
                        group.successfulUpdate();

                        groupPermView.setGroup(group);
                        groupPermView.setGroupPerm(groupPerm);

                        
                        // Any PR_isAdmin value above zero counts as admin. Only the first stored
                        // row of a group sets this flag; merged rows do not change it.
                        boolean isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                        groupPermView.setAdmin(isAdmin);

                        groupPermViews.put(groupID, groupPermView);
                    }
                } else {
                    // further rows of the same group add their permissions
                    aPerm.clear();
                    if (loadDataFromView(rs, aPerm, group)) {
                        aPerm.successfulUpdate();
                        
                        // OR-ing means a right granted by any row of the group ends up set on the
                        // group's view; for example, one row granting read and another granting
                        // write leave both set.
                        groupPermView.getGroupPerm().setPerm(Permission
                                .ORPermissions(
                                        groupPermView.getGroupPerm().getPerm(),
                                        aPerm.getPerm()));
                    }
                }
            }

            // Views come out of the Hashtable in its own unspecified order, so the G_GroupName
            // order of the query is not carried into the returned list.
            if (groupPermViews.size() > 0) {
                Enumeration<ProjectGroupPermissionView> groupPermViewEnum = groupPermViews
                        .elements();
                while (groupPermViewEnum.hasMoreElements()) {
                     groupPermViewList
                            .add(groupPermViewEnum.nextElement());
                }
                retval = true;
            } else {
                retval = false;
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(
                    Level.SEVERE, null, "findProjectPermission", statementString,
                    ex);
            throw ex;
        } finally {
            // Errors while closing are swallowed so they cannot replace the returned result or the
            // SQLException already being thrown.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (Exception e) {
            }
        }

        return retval;
    }

    
    /**
     * Runs the same query as findProjectPermission but builds one view per row without merging, so
     * a group with several rows appears several times. Returns true once any row was loaded.
     */
    public boolean loadProjectPermissionsForAllMembers(AppContext ctx,
            String projectId,
            Vector<ProjectGroupPermissionView> pgmPermViewList)
            throws SQLException {

    	boolean retval = false;
        Group group = null;
        ProjectGroupPermission groupPerm = null;
        ProjectGroupPermissionView groupPermView = null;

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Group_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id",
                    (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "G_Deleted");
            formatter
                    .addOrderByField("G_GroupName", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // Emptied only after the query succeeded, as in findProjectPermission.
            pgmPermViewList.removeAllElements();

            while (rs.next()) {
                group = new Group();
                groupPerm = new ProjectGroupPermission();
                groupPermView = new ProjectGroupPermissionView();
                if (loadDataFromView(rs, groupPerm, group)) {
                    groupPerm.successfulUpdate();
                    group.successfulUpdate();
                    groupPermView.setGroup(group);
                    groupPermView.setGroupPerm(groupPerm);
                    
                    boolean isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                    groupPermView.setAdmin(isAdmin);
                    
                    pgmPermViewList.add(groupPermView);
                    retval = true;
                }
            }

        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(
                    Level.SEVERE, null, "loadProjectPermissionsForAllMembers", statementString,
                    ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (Exception e) {
            }
        }

        return retval;
    }

    
   
    
    /**
     * Looks up one group's rights in one project: the first row builds the view, and any further
     * rows OR their permissions into it. Returns null only when the query yields no row.
     */
    public ProjectGroupPermissionView findProjectGroupPermission(
            AppContext ctx, String projectId, String groupId) throws SQLException {
        Group group = null;
        ProjectGroupPermission groupPerm = null;
        ProjectGroupPermissionView groupPermView = null;

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Group_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id",
                    (short) 1, (short) -1);
            formatter.addStringWhereField(groupId, "PR_Group_Id",
                    (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "G_Deleted");
            formatter
                    .addOrderByField("G_GroupName", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {
                group = new Group();
                groupPerm = new ProjectGroupPermission();
                groupPermView = new ProjectGroupPermissionView();
                // Unlike the other methods, group and permission are attached to the view below
                // even when loadDataFromView returns false, so such a view carries objects that
                // were not filled from the row.
                if (loadDataFromView(rs, groupPerm, group)) {
                    groupPerm.successfulUpdate();
                    group.successfulUpdate();
                }
                groupPermView.setGroup(group);
                groupPermView.setGroupPerm(groupPerm);
                
                boolean isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                groupPermView.setAdmin(isAdmin);
                
            }
            // The view is null only when there was no first row, so the merge loop runs only after
            // a view exists to merge into.
            if (groupPermView != null) {

                ProjectGroupPermission aPerm = new ProjectGroupPermission();
                // the remaining rows add their permissions to the first one
                while (rs.next()) {
                    aPerm.clear();
                    if (loadDataFromView(rs, aPerm, group)) {
                        aPerm.successfulUpdate();
                        
                        groupPermView.getGroupPerm().setPerm(Permission
                                .ORPermissions(
                                        groupPermView.getGroupPerm().getPerm(),
                                        aPerm.getPerm()));
                    }
                }
            }

        } catch (SQLException ex) {
            // The log entry is written under the name findProjectUserPermission, which is the name
            // to look for in the logs for this method.
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(
                    Level.SEVERE, null, "findProjectUserPermission",
                    statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (Exception e) {
            }
        }

        return groupPermView;
    }

    /**
     * Returns the view for the first row of the given member in the project, in the order set on
     * G_GroupName; later rows for the same member are not read or merged. Returns null when there
     * is no row.
     */
    public ProjectGroupPermissionView loadProjectGroupPermissionForMember(
            AppContext ctx, String projectId, String memberId) throws SQLException {
        Group group = null;
        ProjectGroupPermission groupPerm = null;
        ProjectGroupPermissionView groupPermView = null;

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Group_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id",
                    (short) 1, (short) -1);
            formatter.addStringWhereField(memberId, "PR_Member_Id",
                    (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "G_Deleted");
            formatter
                    .addOrderByField("G_GroupName", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // When loadDataFromView rejects the first row, the method returns an empty view
            // without group, permission or admin flag rather than null.
            if (rs.next()) {
                group = new Group();
                groupPerm = new ProjectGroupPermission();
                groupPermView = new ProjectGroupPermissionView();
                if (loadDataFromView(rs, groupPerm, group)) {
                    groupPerm.successfulUpdate();
                    group.successfulUpdate();
                    groupPermView.setGroup(group);
                    groupPermView.setGroupPerm(groupPerm);
                    

                    boolean isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                    groupPermView.setAdmin(isAdmin);
                }
            }
        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(
                    Level.SEVERE, null, "loadProjectGroupPermissionForMember",
                    statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (Exception e) {
            }
        }

        return groupPermView;
    }
    
    
    /**
     * Batched form of the member lookup: the (projectId, memberId) pair is the key handed to the
     * FetchHandler, and the fetcher's load method answers whatever pairs it is given in one query.
     */
    public FetchResult<ProjectGroupPermissionView> loadProjectGroupPermissionForMember(FetchHandler fh, AppContext ctx, String projectId, String memberId)  {
        return fh.requestItem(ctx, new Pair<String,String>(projectId, memberId), new LoadProjectGroupPermissionForMemberFetcher());
    }
    
    /**
     * An inner, non-static class, so load can call loadDataFromView on the enclosing manager
     * instance.
     */
    private class  LoadProjectGroupPermissionForMemberFetcher implements Fetcher<AppContext, Pair<String,String>, ProjectGroupPermissionView> {
        @Override
        public String getBulkIdentifier() {
            // The identifier is the class name, so it is the same for every instance of this
            // fetcher no matter which manager created it.
            return this.getClass().getName();
        }
    
        @Override
        public Map<Pair<String,String>,ProjectGroupPermissionView> load(AppContext ctx, List<Pair<String,String>> ids) throws Exception {
            Map<Pair<String,String>,ProjectGroupPermissionView> groupPermViewMap = new HashMap<Pair<String,String>,ProjectGroupPermissionView>();

            // An empty request returns an empty map without building a query, so no tuple-set
            // condition is ever made from an empty list.
            if( ids.size()==0 )
                return groupPermViewMap;

            Group group = null;
            ProjectGroupPermission groupPerm = null;
            ProjectGroupPermissionView groupPermView = null;

            String statementString = "";

            try {
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();
                formatter.setView("Group_PermissionsQ");
                // Filters by (PR_Project_id, PR_Member_Id) tuples, so a row matches only when its
                // project and member belong to the same requested pair, not any project combined
                // with any member.
                formatter.addIdTupleSetWhereField( ids, "PR_Project_id", "PR_Member_Id");
                formatter.addBooleanWhereField(false, "PR_Deleted");
                formatter.addBooleanWhereField(false, "G_Deleted");
                formatter.addOrderByField("G_GroupName", (short) 4);
                statementString = formatter.getStatement();

                // Try-with-resources closes the result set and then the statement, on both normal
                // exit and exceptions.
                try( Statement s = ctx.getConnection().createStatement() ) {
                    try( ResultSet rs = s.executeQuery(statementString) ) {
                        while (rs.next()) {
                            group = new Group();
                            groupPerm = new ProjectGroupPermission();
                            groupPermView = new ProjectGroupPermissionView();
                            if (loadDataFromView(rs, groupPerm, group)) {
                                groupPerm.successfulUpdate();
                                group.successfulUpdate();
                                groupPermView.setGroup(group);
                                groupPermView.setGroupPerm(groupPerm);


                                boolean isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                                groupPermView.setAdmin(isAdmin);

                                // The key is rebuilt from the loaded row's project and member IDs
                                // rather than taken from the request list, so finding it depends
                                // on those values being equal to the strings that were requested.
                                Pair<String, String> key = new Pair<String, String>(groupPerm.getProjectID(), groupPerm.getMemberID());
                                // Keeping only the first row per pair makes the G_GroupName order
                                // decide which group wins, the same choice the single-member
                                // method makes.
                                if( ! groupPermViewMap.containsKey(key) ) {
                                    groupPermViewMap.put(key, groupPermView);
                                }
                            }
                        }
                    }
                }
            }
            catch (SQLException ex) {
                _logger.log(Level.SEVERE, "Failed to load in LoadProjectGroupPermissionForMemberFetcher, statement: " + statementString, ex);
                throw ex;
            }
                    
            return groupPermViewMap;
        }

    
    }

    /**
     * Loads every member row of one group in one project into a table keyed by member ID. Note the
     * parameter order: group first, project second. If a member has several rows, put overwrites,
     * so the last row in G_GroupName order wins, unlike the fetcher, which keeps the first.
     */
    public Hashtable<String, ProjectGroupPermissionView> getProjectGroupPermissionViewsByMember(
            AppContext ctx, String groupID, String projectID) throws SQLException, Exception {
        Hashtable<String, ProjectGroupPermissionView> groupPermViewTable =
        			new Hashtable<String, ProjectGroupPermissionView>();
    	String statementString = "";
    	ResultSet rs = null;
        Statement s = null;
    	
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Group_PermissionsQ");
            formatter.addStringWhereField(projectID, "PR_Project_id",
                    (short) 1, (short) -1);
            formatter.addStringWhereField(groupID, "PR_Group_Id",
                    (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "G_Deleted");
            formatter
                    .addOrderByField("G_GroupName", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            Group group = null;
            ProjectGroupPermission groupPerm = null;
            // This initial view is never stored; each row replaces it with a new one.
            ProjectGroupPermissionView groupPermView = new ProjectGroupPermissionView();
            while (rs.next()) {
                group = new Group();
                groupPerm = new ProjectGroupPermission();
                groupPermView = new ProjectGroupPermissionView();
                if (loadDataFromView(rs, groupPerm, group)) {
                    groupPerm.successfulUpdate();
                    group.successfulUpdate();
                    groupPermView.setGroup(group);
                    groupPermView.setGroupPerm(groupPerm);
                    
                    boolean isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                    groupPermView.setAdmin(isAdmin);

                    // Only rows accepted by loadDataFromView are added, so the returned table can
                    // be empty but is never null.
                    groupPermViewTable.put(groupPerm.getMemberID(), groupPermView);
                }
            }

        } catch (SQLException ex) {
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(
                    Level.SEVERE, null, "getProjectGroupPermissionViewsByMember",
                    statementString, ex);
            throw ex;
        } catch (Exception ex) {
            LogMgr.getLogger(ProjectGroupPermissionMgrDB.class).logp(
                    Level.SEVERE, null, "getProjectGroupPermissionViewsByMember",
                    statementString, ex);
            throw ex;
        } finally {
            // Here only SQLException from closing is swallowed; any other exception thrown while
            // closing propagates to the caller.
            try {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException e) {
            }
        }
        
        return groupPermViewTable;
    }

}
