/*
 * Reads project permissions from the User_PermissionsQ view and from project-group permission
 * rows, and combines them into per-user or per-project Permission values. When a user has several
 * matching rows, their permissions are merged with Permission.ORPermissions instead of one row
 * winning. The plain JDBC methods build a query with the context's SqlSelectFormatter, run it on
 * the context connection and close the statement and result set in finally blocks. The
 * bulk-loading variants hand a Fetcher to a FetchHandler; its load method takes a list of ids, so
 * one query can answer many requests. analyzeEffectiveUserPermission chains those fetch results in
 * a fixed order: admin or owner first, then direct member invitations, then the direct user
 * permission ORed with inherited group permissions.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fills its objects from result rows through loadDataFromView and loadProjectMemberPermission,
 * which are called here without a qualifier; the fetcher calls loadDataFromView through
 * ProjectUserPermissionMgrDB.this.
 */
public class ProjectUserPermissionMgrDB extends ProjectUserPermissionDB
{
    /**
     * Only FindProjectUserPermissionFetcher logs through this field; the other catch blocks look
     * up the logger for the same class each time they fail.
     */
    private static final Logger _logger = LogMgr.getLogger(ProjectUserPermissionMgrDB.class);

    /**
     * Delegates to BaseMgr.cleanup for the Project_User_Permissions table, passing a new
     * ProjectUserPermissionDB instance rather than this manager; age and running are handed
     * through unchanged.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws java.sql.SQLException, java.lang.Exception
    {
        BaseMgr.cleanup(ctx, age, running, "Project_User_Permissions", new ProjectUserPermissionDB());
    }

    /**
     * Fills userPermViewList with one view per user of the project, merging all of that user's
     * non-deleted permission rows with OR; returns true only when at least one view was built.
     */
    public boolean findProjectPermission(AppContext ctx, String projectId, Vector<ProjectUserPermissionView> userPermViewList)
            throws java.sql.SQLException
    {
        boolean retval = false;
        User user = null;
        ProjectUserPermission userPerm = null;
        ProjectUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id", (short)1, (short)-1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "U_Deleted");
            formatter.addOrderByField("U_LastName", (short)4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();

            rs = s.executeQuery(statementString);
            // The caller's list is emptied only after the query has run, so a failing query leaves
            // its previous contents in place.
            userPermViewList.removeAllElements();

            // Will be filtering out duplicates - need hashtable
            Hashtable<String, ProjectUserPermissionView> userPermViews = new Hashtable<String, ProjectUserPermissionView>();
            // One scratch permission is reused for every repeated row; it is cleared first and
            // only its value is ORed into the stored view, so no stored view holds it.
            ProjectUserPermission aPerm = new ProjectUserPermission();

            while (rs.next())
            {
                // Rows are grouped by U_Id: the first usable row of a user creates the view, and
                // later rows only add permission bits. Example: rows (u1, read) and (u1, write)
                // give one view for u1 whose permission is read OR write.
                String userID = JdbcUtility.getID(rs, "U_Id");
                userPermView = userPermViews.get(userID);

                if(userPermView == null)
                {
                    user = new User();
                    userPerm = new ProjectUserPermission();
                    userPermView = new ProjectUserPermissionView();

                    // If loadDataFromView rejects a row, nothing is put in the table, so the next
                    // row of that user is again treated as a first row.
                    if (loadDataFromView(rs, userPerm, user))
                    {
                        userPerm.successfulUpdate();
                        user.successfulUpdate();

                        userPermView.setUser(user);
                        userPermView.setUserPerm(userPerm);
                        // Any PR_isAdmin value above zero counts as admin; it is taken from the
                        // user's first usable row only and is not merged from later rows.
                        boolean isAdmin = JdbcUtility.getInt(rs, "PR_isAdmin") > 0;
                        userPermView.setAdmin(isAdmin);
                        userPermViews.put(userID, userPermView);
                    }
                }
                else // already exists in the hashtable - OR the permissions!!!
                {
                    aPerm.clear();
                    // A throwaway User receives the row's user fields, so repeated rows never
                    // overwrite the User already stored in the view.
                    if(loadDataFromView(rs, aPerm, new User()))
                    {
                        aPerm.successfulUpdate();
                        userPermView.getUserPerm().setPerm( Permission.ORPermissions(userPermView.getUserPerm().getPerm(), aPerm.getPerm()));
                    }
                }
            }

            // The list order comes from Hashtable.elements(), so it need not follow the U_LastName
            // ordering of the query.
            if (userPermViews.size() > 0)
            {
                Enumeration<ProjectUserPermissionView> userPermViewEnum = userPermViews.elements();

                while (userPermViewEnum.hasMoreElements())
                {
                    userPermViewList.add(userPermViewEnum.nextElement());
                }
                retval = true;
            }
            else
            {
                retval = false;
            }
        }
        catch(java.sql.SQLException ex)
        {
            // The failing SQL text is logged before rethrowing; statementString is still empty if
            // the failure came before getStatement returned.
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE, null, "findProjectPermission", statementString, ex);
            throw ex;
        }
        finally
        {
            // Errors from close are swallowed so they cannot replace the return value or an
            // SQLException that is already being thrown.
            try{
                if( rs != null ) { rs.close();}
                if( s != null ) { s.close();}
            }
            catch (Exception e){}
        }

        return retval;
    }

    /** Similar to findProjectPermission, but every row is added to the list as its own view,
     *  without merging the permissions of the same user.
     * @param ctx
     * @param projectId
     * @param pumPermViewList filled with the loaded views
     * @return true if at least one view was loaded
     * @throws java.sql.SQLException
     */
    public boolean loadProjectPermissionsForAllMembers(AppContext ctx, String projectId, Vector<ProjectUserPermissionView> pumPermViewList) throws java.sql.SQLException
    {
        boolean retval = false;
        User user = null;
        ProjectUserPermission userPerm = null;
        ProjectUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id", (short)1, (short)-1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "U_Deleted");

            formatter.addOrderByField("U_LastName", (short)4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();

            rs = s.executeQuery(statementString);
            // The list is cleared only after the query succeeds. Rows are then appended in query
            // order, so the U_LastName ordering is kept here, unlike in findProjectPermission.
            pumPermViewList.removeAllElements();
            boolean isAdmin;

            // A user with several permission rows appears once per row, each time with its own
            // User object. Example: rows (u1, read) and (u1, write) give two views for u1.
            while (rs.next())
            {
                user = new User();
                userPerm = new ProjectUserPermission();
                userPermView = new ProjectUserPermissionView();

                // Rows rejected by loadDataFromView are skipped and do not set retval.
                if (loadDataFromView(rs, userPerm, user))   //populate user member variable
                {
                    userPerm.successfulUpdate();
                    user.successfulUpdate();

                    userPermView.setUser(user);
                    userPermView.setUserPerm(userPerm);
                    isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                    userPermView.setAdmin(isAdmin);

                    pumPermViewList.add(userPermView);
                    retval = true;
                }
            }
        }
        catch(java.sql.SQLException ex)
        {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE, null, "loadProjectPermissionsForAllMembers", statementString, ex);
            throw ex;
        }
        finally
        {
            try{
                if( rs != null ) { rs.close();}
                if( s != null ) { s.close();}
            }
            catch (Exception e){}
        }
        return (retval);
    }

    /**
     * Returns the view for one user in one project, with all of that user's matching rows ORed
     * together, or null when the query returns no row.
     */
    public ProjectUserPermissionView findProjectUserPermission(AppContext ctx, String projectId, String userId)
            throws java.sql.SQLException
    {
        User user = null;
        ProjectUserPermission userPerm = null;
        ProjectUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean isAdmin;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id", (short)1, (short)-1);
            formatter.addStringWhereField(userId, "PR_User_Id", (short)1, (short)-1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "U_Deleted");

            formatter.addOrderByField("U_UserName", (short)4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();

            rs = s.executeQuery(statementString);

            // The first row decides the view. It is built even when loadDataFromView rejects the
            // row; in that case successfulUpdate is not called on the user or the permission.
            if (rs.next())
            {
                user = new User();
                userPerm = new ProjectUserPermission();
                userPermView = new ProjectUserPermissionView();

                if (loadDataFromView(rs, userPerm, user))
                {
                    userPerm.successfulUpdate();
                    user.successfulUpdate();
                }
                userPermView.setUser(user);
                userPermView.setUserPerm(userPerm);
                isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                userPermView.setAdmin(isAdmin);
            }
            // Need to OR the permissions!!!
            if(userPermView != null)
            {
                // The loop continues on the same result set after the first row, so each later row
                // is merged into the permission taken from the first one.
                ProjectUserPermission aPerm = new ProjectUserPermission();

                while(rs.next())
                {
                    aPerm.clear();
                    // The same User object is passed to loadDataFromView again for each later row.
                    // The OR on the next line runs whether or not the load succeeded, so a
                    // rejected row contributes the cleared scratch permission.
                    if(loadDataFromView(rs, aPerm, user)) aPerm.successfulUpdate();
                    userPermView.getUserPerm().setPerm( Permission.ORPermissions(userPermView.getUserPerm().getPerm(), aPerm.getPerm()));
                }
            }
        }
        catch(java.sql.SQLException ex)
        {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE, null, "findProjectUserPermission", statementString, ex);
            throw ex;
        }
        finally
        {
            try{
                if( rs != null ) { rs.close();}
                if( s != null ) { s.close();}
            }
            catch (Exception e){}
        }
        return (userPermView);
    }

    /**
     * Bulk loader for (project id, user id) pairs. One query covers every requested pair, and rows
     * are merged per pair the same way findProjectUserPermission merges them for a single pair.
     */
    private class FindProjectUserPermissionFetcher
            implements Fetcher<AppContext, Pair<String, String>, ProjectUserPermissionView>
    {
        /**
         * The class name alone is the identifier, so every request made through this fetcher gets
         * the same identifier, whichever pair it asks for.
         */
        public String getBulkIdentifier()
        {
            return this.getClass().getName();
        }

        public Map<Pair<String, String>, ProjectUserPermissionView> load(AppContext ctx, List<Pair<String, String>> ids)
                throws Exception
        {
            Map<Pair<String, String>, ProjectUserPermissionView> userPermViewMap = new HashMap<Pair<String,String>, ProjectUserPermissionView>();

            // An empty id list returns an empty map without building or running a query.
            if(ids.size() == 0)
            {
                return userPermViewMap;
            }

            ProjectUserPermissionView userPermView;
            String statementString = "";
            try
            {
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();
                formatter.setView("User_PermissionsQ");
                formatter.addIdTupleSetWhereField(ids, "PR_Project_id", "PR_User_Id");
                formatter.addBooleanWhereField(false, "PR_Deleted");
                formatter.addBooleanWhereField(false, "U_Deleted");
                formatter.addOrderByField("U_UserName", (short)4);

                statementString = formatter.getStatement();
                // try-with-resources closes the result set and then the statement, even when
                // reading a row throws.
                try(Statement s = ctx.getConnection().createStatement())
                {
                    try(ResultSet rs = s.executeQuery(statementString))
                    {
                        while (rs.next())
                        {
                            User user = new User();
                            ProjectUserPermission userPerm = new ProjectUserPermission();
                            userPermView = new ProjectUserPermissionView();

                            if (ProjectUserPermissionMgrDB.this.loadDataFromView(rs, userPerm, user))
                            {
                                userPerm.successfulUpdate();
                                user.successfulUpdate();
                            }

                            // The map key is rebuilt from the loaded row's project and user ids,
                            // so it matches a requested pair only through Pair's equals and
                            // hashCode; a requested pair with no row gets no entry.
                            if(!userPermViewMap.containsKey(new Pair<String, String>(userPerm.getProjectID(), userPerm.getUserID())))
                            {
                                userPermView.setUser(user);
                                userPermView.setUserPerm(userPerm);
                                boolean isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                                userPermView.setAdmin(isAdmin);
                                userPermViewMap.put(new Pair<String, String>(userPerm.getProjectID(), userPerm.getUserID()), userPermView);
                            }
                            else
                            {
                                // For a pair that is already in the map, the freshly loaded
                                // permission is only ORed into the stored view; that row's User
                                // and PR_isAdmin value are dropped.
                                ProjectUserPermission aPerm = userPerm;
                                userPermView = userPermViewMap.get(new Pair<String, String>(aPerm.getProjectID(), aPerm.getUserID()));

                                //OR the permissions!!!
                                userPermView.getUserPerm().setPerm( Permission.ORPermissions(userPermView.getUserPerm().getPerm(), aPerm.getPerm()));
                            }
                        }
                    }
                }
            }
            catch(SQLException ex)
            {
                // Only SQLException is logged here, and it is then rethrown to the caller of load.
                _logger.log(Level.SEVERE, "Failed to load in FindProjectUserPermissionFetcher, statement: " + statementString, ex);
                throw ex;
            }

            return userPermViewMap;
        }

    }
    /**
     * Only registers the (projectId, userId) pair with the handler and returns its pending result;
     * the value comes from the map built by FindProjectUserPermissionFetcher.load.
     */
    public FetchResult<ProjectUserPermissionView> findProjectUserPermission(FetchHandler fh, AppContext ctx,
                                                                            String projectId, String userId)
    {
        return fh.requestItem(ctx, new Pair<String, String>(projectId, userId), new FindProjectUserPermissionFetcher());
    }

    /** Returns the ORed direct permissions of one user for each of the given projects.
     */
    public Map<String, Permission> findProjectUserPermission(AppContext ctx, Vector<String> projectIds, String userId)
            throws java.sql.SQLException
    {
        // Only projects with at least one matching row get an entry; a project where the user has
        // no row is absent from the map, not mapped to an empty permission.
        HashMap<String, Permission> retval = new HashMap<String, Permission>();
        User user = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addIdSetWhereField(projectIds, "PR_Project_id");
            formatter.addStringWhereField(userId, "PR_User_Id", (short)1, (short)-1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "U_Deleted");

            formatter.addOrderByField("U_UserName", (short)4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();

            rs = s.executeQuery(statementString);

            // One scratch permission is cleared and reloaded for every row.
            ProjectUserPermission aPerm = new ProjectUserPermission();

            while (rs.next())
            {
                // A single User is created on the first row and refilled by every later row, since
                // only permission values are returned.
                if(user == null)
                    user = new User();

                aPerm.clear();
                if(loadDataFromView(rs, aPerm, user))
                    aPerm.successfulUpdate();

                // Rows are grouped by PR_Project_id. Example: rows (p1, read), (p1, write) and
                // (p2, read) give p1 → read OR write and p2 → read.
                String projectid = JdbcUtility.getID(rs, "PR_Project_id");

                Permission perm = retval.get(projectid);

                // The first permission of a project is copied into a new Permission, so the map
                // entry does not depend on aPerm, which is cleared and reloaded on the next row.
                if (perm == null)
                {
                    // first one in
                    perm = new Permission();
                    perm.copy( aPerm.getPerm());
                }
                else
                {
                    // OR aPerm to current result
                    perm =  Permission.ORPermissions(perm, aPerm.getPerm());
                }
                retval.put(projectid, perm);
            }
        }
        catch (java.sql.SQLException ex)
        {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE, null, "findProjectUserPermission", statementString, ex);
            throw ex;
        }
        finally
        {
            try
            {
                if( rs != null ) rs.close();
                if( s != null ) s.close();
            }
            catch (Exception e){}
        }
        return (retval);
    }

    /**
     * Returns the view built from the first row matching the project and PR_Member_Id, or null
     * when no row matches; later rows are ignored and nothing is ORed.
     */
    public ProjectUserPermissionView loadProjectUserPermissionForMember(AppContext ctx, String projectId, String memberId)
            throws java.sql.SQLException
    {
        User user = null;
        ProjectUserPermission userPerm = null;
        ProjectUserPermissionView userPermView = null;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean isAdmin;

        try{
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("User_PermissionsQ");
            formatter.addStringWhereField(projectId, "PR_Project_id", (short)1, (short)-1);
            formatter.addStringWhereField(memberId, "PR_Member_Id", (short)1, (short)-1);
            formatter.addBooleanWhereField(false, "PR_Deleted");
            formatter.addBooleanWhereField(false, "U_Deleted");

            formatter.addOrderByField("U_UserName", (short)4);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next())
            {
                user = new User();
                userPerm = new ProjectUserPermission();
                userPermView = new ProjectUserPermissionView();

                // If loadDataFromView rejects the first row, a view is still returned, but without
                // its user, permission or admin flag set.
                if (loadDataFromView(rs, userPerm, user))
                {
                    userPerm.successfulUpdate();
                    user.successfulUpdate();
                    userPermView.setUser(user);
                    userPermView.setUserPerm(userPerm);
                    isAdmin = (JdbcUtility.getInt(rs, "PR_isAdmin") > 0);
                    userPermView.setAdmin(isAdmin);
                }
            }
        }
        catch (java.sql.SQLException ex)
        {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE, null, "loadProjectUserPermissionForMember", statementString, ex);
            throw ex;
        }
        finally
        {
            try
            {
                if( rs != null ) rs.close();
                if( s != null ) s.close();
            }
            catch (Exception e){}
        }
        return (userPermView);
    }

    // returns a permission, if any, for this user for this project through group/groups of that project
    public Permission findInheritedUserPermissions(AppContext ctx, String projectId, String userId)
            throws java.sql.SQLException
    {
        // The single project id is wrapped in a one-element vector so the multi-project query can
        // be reused; the map lookup gives null when no group of the user grants anything in that
        // project.
        Vector<String> projectIDs = new Vector<String>(1);
        projectIDs.add(projectId);

        Map<String, Permission> result = findInheritedUserPermissions(ctx, projectIDs, userId);

        return result.get(projectId);
    }

    /**
     * For each requested project, ORs the permissions from every non-deleted project-group
     * permission row whose group contains the user; projects without such a row are left out of
     * the map.
     */
    public Map<String, Permission> findInheritedUserPermissions(AppContext ctx, Vector<String> projectIds, String userId)
            throws java.sql.SQLException
    {
        // if user is assigned to the right project by more than one group, return 'OR' of such permissions
        HashMap<String, Permission> retval = new HashMap<String, Permission>();
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Permission resPerm = null;

        try
        {
            // Output: set of group_id's given a user_id:
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            // The group-id subquery is stored as text before the second getSqlSelectFormatter call
            // clears a formatter, so the text stays intact even if the context returns the same
            // formatter instance both times.
            formatterSelect.clear();
            formatterSelect.setView("Users_In_Group");
            formatterSelect.addResultField("Group_Id");
            formatterSelect.addIdWhereField(userId, "User_Id", (short)1);
            formatterSelect.addBooleanWhereField(false, "Deleted");
            String subStatementString = formatterSelect.getStatement();

            // Input: set of group_id's; Output: permission set
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Group_Permissions");
            formatter.addIdSetWhereField(projectIds, "Project_Id");
            formatter.addStringWhereField(subStatementString, "Group_Id", (short)9, (short)-1);
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();

            rs = s.executeQuery(statementString);

            ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();
            // groupPerm is reused for every row and cleared first; each project's first permission
            // is copied out of it, so no map entry depends on the reused object.
            ProjectGroupPermission groupPerm = new ProjectGroupPermission();

            while (rs.next())
            {
                groupPerm.clear();
                // Rows that groupPermDB.loadData rejects are skipped entirely. Example: two of the
                // user's groups granting read and write on p1 give p1 → read OR write.
                if ( groupPermDB.loadData(rs, groupPerm))
                {
                    groupPerm.successfulUpdate();

                    // groupPerm is merged to some output permission based on PROJECT_ID for the group permission
                    String projectID = JdbcUtility.getID(rs, "Project_Id");
                    Permission perm = retval.get(projectID);

                    if(perm == null)
                    {   // first one in
                        perm = new Permission();
                        perm.copy(groupPerm.getPerm());
                    }
                    else
                    {       // 'OR' groupPerm to current perm:
                        perm =  Permission.ORPermissions(perm, groupPerm.getPerm());
                    }
                    retval.put(projectID, perm);
                }
            }
        }
        catch (java.sql.SQLException ex)
        {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE, null, "findInheritedUserPermissions", statementString, ex);
            throw ex;
        }
        finally
        {
            try
            {
                if( s != null ) s.close();
                if( rs != null ) rs.close();
            }
            catch (Exception e){}
        }
        return retval;
    }

    /**
     * Bulk loader of inherited group permissions over many project ids for one user, who is fixed
     * when the fetcher is created.
     */
    private class FindInheritedUserPermissionsFetcher
            implements Fetcher<AppContext, String, Permission>
    {
        private String userId;

        public FindInheritedUserPermissionsFetcher( String userId )
        {
            this.userId = userId;
        }

        /**
         * The user id is part of the identifier, so requests for different users get different
         * identifiers; load can only query for the one user stored in this fetcher.
         */
        public String getBulkIdentifier()
        {
            return this.getClass().getName() + "#" + userId;
        }

        public Map<String, Permission> load(AppContext ctx, List<String> ids)
                throws Exception
        {
            // The ids are copied into a Vector because the multi-project method takes one. The
            // returned map has keys only for projects that have group permissions.
            Vector<String> idsVect = new Vector<String>();
            idsVect.addAll(ids);

            return findInheritedUserPermissions(ctx, idsVect, userId);
        }

    }

    /**
     * Creates a new fetcher for each call; it is tied to userId through its constructor and its
     * identifier.
     */
    public FetchResult<Permission> findInheritedUserPermissions(FetchHandler fh, AppContext ctx,
                                                                            String projectId, String userId)
    {
        return fh.requestItem(ctx, projectId, new FindInheritedUserPermissionsFetcher( userId ));
    }

    // Looks for groups within the project: a user can be a member of a specific project via membership
    // in some group inside that project (only direct group allocations are taken into account).
    // Returns a Hashtable of ProjectGroupPermission objects keyed by member id.
    public Hashtable<String, ProjectGroupPermission> getUserInheritedPermissionsByGroupMembers(AppContext ctx,
                                        String userID, String projectID )
            throws java.sql.SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Permission perm = null;
        // Keys are member ids taken from the loaded group permissions; if two rows share a member
        // id, the later row replaces the earlier one.
        Hashtable<String, ProjectGroupPermission> inheritedPermTable = new Hashtable<String, ProjectGroupPermission>();

        try
        {
            // Output: set of group_id's given a user_id:
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            formatterSelect.clear();
            formatterSelect.setView("Users_In_Group");
            formatterSelect.addResultField("Group_Id");
            formatterSelect.addIdWhereField(userID, "User_Id", (short)1);
            formatterSelect.addBooleanWhereField(false, "Deleted");
            // The group subquery is built as in findInheritedUserPermissions, but the outer query
            // matches a single project with addIdWhereField.
            String subStatementString = formatterSelect.getStatement();
            // Input: set of group_id's; Output: permission set
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Group_Permissions");
            formatter.addIdWhereField(projectID, "Project_Id", (short)1);
            formatter.addStringWhereField(subStatementString, "Group_Id", (short)9, (short)-1);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectGroupPermissionDB groupPermDB = new ProjectGroupPermissionDB();

            while (rs.next())
            {
                // Each row needs its own ProjectGroupPermission, unlike the reused one in
                // findInheritedUserPermissions, because every object is stored in the table.
                ProjectGroupPermission groupPerm = new ProjectGroupPermission();
                if (groupPermDB.loadData(rs, groupPerm))
                {
                    groupPerm.successfulUpdate();
                    inheritedPermTable.put(groupPerm.getMemberID(), groupPerm);
                }
            }
        }
        catch (java.sql.SQLException ex)
        {
            LogMgr.getLogger(ProjectUserPermissionMgrDB.class).logp(Level.SEVERE, null, "getUserInheritedPermissionsByGroupMembers", statementString, ex);
            throw ex;
        }
        finally
        {
            try
            {
                if( s != null ) s.close();
                if( rs != null ) rs.close();
            }
            catch (Exception e){}
        }
        return inheritedPermTable;
    }

    /**
     * Looks up through UserDB whether the user is an admin and whether they own the project, then
     * runs the overload that takes these flags; both lookups run before any permission query.
     */
    public Permission analyzeEffectiveUserPermission(AppContext ctx,
                                                    String projectId, String userId)
                                                    throws SQLException
    {
        boolean isAdmin, isProjectOwner;
        UserDB userDB;

        userDB = new UserDB();
        isAdmin = userDB.isAdmin( ctx, userId );
        isProjectOwner = userDB.isUserOwnerOfProject( ctx, userId, projectId );

        return analyzeEffectiveUserPermission(ctx, projectId, userId, isAdmin, isProjectOwner);
    }

    public Permission analyzeEffectiveUserPermission(AppContext ctx, String projectId,
                                                    String userId,
                                                    boolean isAdmin,
                                                    boolean isProjectOwner)
                                                    throws SQLException
    {
        // Runs the bulk loading variant with its own FetchHandler and waits for the result
        try {
            FetchHandler fh = new FetchHandler();

            // A fresh handler is used for each call, so only requests made within this one chain
            // share it.
            return fh.loadAllAndGet(analyzeEffectiveUserPermission(fh, ctx, projectId, userId, isAdmin, isProjectOwner));
        } catch (SQLException sqle) {
            throw sqle; 
        } catch (WebCenterRemoteException wcre) {
            throw wcre;
        } catch (Exception e) {
            // Any other exception, unchecked ones included, is wrapped as UNKNOWN_EXCEPTION; the
            // two catches above keep SQLException and WebCenterRemoteException unwrapped.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } 
    }

    /**
     * Returns a pending permission, resolved by the first rule that applies: admin or owner gets
     * the admin permission at once; otherwise the first loaded permission of a direct non-role
     * member invitation; otherwise the direct project permission ORed with the inherited group
     * permission. projectId and userId are final because the anonymous consumers capture them.
     */
    public FetchResult<Permission> analyzeEffectiveUserPermission(FetchHandler fh,
                                                AppContext ctx, final String projectId,
                                                final String userId,
                                                boolean isAdmin,
                                                boolean isProjectOwner)
                                                {
        FetchResult<Permission> returnValue = new FetchResult<Permission>();

        // admin and project owner get full access
        if (isAdmin || isProjectOwner)
        {
            // Resolved before anything is queued on fh, so admins and owners trigger no permission
            // query in this method.
            Permission adminPerm = new Permission();
            adminPerm.setAdminPerm();
            returnValue.resolve(adminPerm);
            return returnValue;
        }

        // Step one loads the user's direct member records for this project; every later step runs
        // inside its consumer.
        FetchResult<Vector<ProjectUserMember>> directProjUserMembersRes = 
                new ProjectUserMemberDB().findProjectUserMembersOfUser(fh, ctx, userId, projectId, true)
                        .errorsBubbleTo(returnValue);

        directProjUserMembersRes.consume(new FetchConsumer<Vector<ProjectUserMember>>() {
            public void withResult(Vector<ProjectUserMember> directProjUserMembers) {

                List<FetchResult<Permission>> directInvitePermissions = new ArrayList<FetchResult<Permission>>();
                for (ProjectUserMember pum : directProjUserMembers)
                {
                    // Members with a role id are skipped; only plain user members can supply an
                    // invitation permission.
                    if (!StringUtils.checkForValue(pum.getRoleID())) //don't process user member if a role
                    {
                        FetchResult<ProjectUserPermission> pumPermRes = loadProjectMemberPermission(fh, ctx, pum.getObjectID(), true)
                                                                            .errorsBubbleTo(returnValue);

                        // Each member that is considered gets its own pending slot, added in
                        // member order, so the combined list keeps that order.
                        final FetchResult<Permission> loopIterationReturnValue = new FetchResult<Permission>().errorsBubbleTo(returnValue);
                        directInvitePermissions.add(loopIterationReturnValue);

                        pumPermRes.consume(new FetchConsumer<ProjectUserPermission>() {
                            public void withResult(ProjectUserPermission pumPerm) throws Exception {
                                // A member permission that did not load resolves its slot with
                                // null, which the combining step skips.
                                if (pumPerm.isLoaded())
                                    loopIterationReturnValue.resolve(pumPerm.getPerm());
                                else
                                    loopIterationReturnValue.resolve((Permission)null);
                            }
                        });
                    }
                }

                // The consumer's parameter reuses the name directInvitePermissions and shadows the
                // outer list of pending results; inside it the list holds the resolved slot
                // values.
                fh.all(directInvitePermissions)
                   .errorsBubbleTo(returnValue)
                   .consume(new FetchConsumer<List<Permission>>() {
                        public void withResult(List<Permission> directInvitePermissions) throws Exception {
                            // The first non-null slot wins and later slots are ignored, so
                            // invitations are not ORed together. Example: slots [null, write,
                            // read] resolve to write alone.
                            for( Permission perm : directInvitePermissions ) {
                                if( perm != null ) {
                                    returnValue.resolve(perm);
                                    return;
                                }
                            }

                            // Only when no invitation supplied a permission are the direct user
                            // permission and then the inherited group permission fetched, one
                            // after the other.
                            FetchResult<ProjectUserPermissionView> projUserPermViewRes = findProjectUserPermission(fh, ctx, projectId, userId).errorsBubbleTo(returnValue);

                            projUserPermViewRes.consume(new FetchConsumer<ProjectUserPermissionView>() {
                                public void withResult(ProjectUserPermissionView projUserPermViewRes) throws Exception {
                                    Permission directProjUserPerm;

                                    // A null view means the user has no direct row in this
                                    // project; that null is passed to ORPermissions unchanged.
                                    if(projUserPermViewRes != null) {
                                        directProjUserPerm = projUserPermViewRes.getUserPerm().getPerm();
                                    } else {
                                        directProjUserPerm = null;
                                    }

                                    // Copied to a final local because directProjUserPerm is
                                    // assigned in two branches, and the anonymous consumer below
                                    // can capture only final or effectively final variables.
                                    final Permission f_directProjUserPerm = directProjUserPerm;

                                    FetchResult<Permission> inheritedProjUserPermRes = findInheritedUserPermissions(fh, ctx, projectId, userId).errorsBubbleTo(returnValue);

                                    inheritedProjUserPermRes.consume(new FetchConsumer<Permission>() {
                                        public void withResult(Permission inheritedProjUserPerm) throws Exception {
                                            // Final step: the direct permission, which may be
                                            // null, is ORed with the inherited one to give the
                                            // result.
                                            returnValue.resolve(Permission.ORPermissions(f_directProjUserPerm, inheritedProjUserPerm));
                                        }
                                    });
                                }
                            });
                        }
                    });
            }
        });

        // The same result object that every nested consumer resolves is returned; its value is set
        // by whichever step resolves it first.
        return (returnValue);
    }

}
