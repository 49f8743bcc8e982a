package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.PagingUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the project list and manager queries. Every method clears and reuses the
 * SqlSelectFormatter held by the AppContext, so a caller must not be midway through building its
 * own statement with that formatter when calling in.
 */
public class ProjectMgrDB extends BaseMgr
{
    private final static Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

    ProjectDB projectDB = new ProjectDB();

    /**
     * Loads one page of the projects managed by the specified user (personal or via groups).
     * 
     * @param ctx - Application context
     * @param managerID - User which is managing the projects
     * @param isTemplate - restrict list to be either templates (true) or live projects (false)
     * @return Vector - list of ProjectView 
     * @throws SQLException
     * @throws Exception
     */
    public static Vector<ProjectView> loadOwnListViewByPage(AppContext ctx, String managerID, String charId,
            boolean hasCharId, Vector<Criteria> filterList, int pageNumber, int pageSize, boolean isTemplate, int projectSorting)
            throws SQLException, Exception
    {
        Vector<ProjectView> objectList = new Vector<ProjectView>();
        String statementString = "";
        ResultSet rs = null;
        PreparedStatement stmt = null;
        boolean retval = false;

        try
        {
            // The total is taken before the shared formatter is cleared and reused below. The TOP
            // paging branch needs it to size the last page.
            long totalProjects = getTotalOwn(ctx, managerID, charId, hasCharId, filterList, isTemplate);

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            /*
             * Add the optional filter conditions if they were passed in to the method
             */
            String filterConditionsString = "";
            if (filterList != null && filterList.size() > 0)
            {
                Filter filter = new Filter();

                filter.buildWhereClause(formatter, filterList);

                String filterStatement = formatter.getStatement();
                // Only the condition text after the last WHERE is kept, so it can be joined with
                // AND onto the paging query built below rather than used as a statement of its
                // own.
                int wherePosition = filterStatement.lastIndexOf("WHERE");
                filterConditionsString = filterStatement.substring(wherePosition + "WHERE".length());
            }

            // This call clears and reuses the same formatter from the context, so the filter text
            // must be read out of the formatter before this point or it would be lost.
            String managedProjectIdsStatemenet = buildOwnProjectIDsSelectStatement(ctx, managerID, charId,
                    hasCharId);

            /*
             * Build order by
             */
            String sortByProjectName = ", UPPER(P_ProjectName) ASC";
            String sortByProjectNameDesc = ", UPPER(P_ProjectName) DESC";
            String orderBy;
            String orderByDESC;
            // Odd codes sort ascending and the following even code sorts descending. Any other
            // value falls back to name ascending, the same as code 1. orderByDESC must always be
            // the exact reverse of orderBy, because the nested TOP query flips the order twice.
            // The description, status and manager sorts append the project name in the same
            // direction as a tie-breaker, so ties come back in a stable order across pages.
            switch (projectSorting)
            {
                case 1:
                    orderBy = "UPPER(P_ProjectName)";
                    orderByDESC = "UPPER(P_ProjectName) DESC";
                    break;
                case 2:
                    orderBy = "UPPER(P_ProjectName) DESC";
                    orderByDESC = "UPPER(P_ProjectName)";
                    break;
                case 3:
                    orderBy = "UPPER(P_Description)" + sortByProjectName;
                    orderByDESC = "UPPER(P_Description) DESC" + sortByProjectNameDesc;
                    break;
                case 4:
                    orderBy = "UPPER(P_Description) DESC" + sortByProjectNameDesc;
                    orderByDESC = "UPPER(P_Description)" + sortByProjectName;
                    break;
                case 5:
                    orderBy = "P_Status_id" + sortByProjectName;
                    orderByDESC = "P_Status_id DESC" + sortByProjectNameDesc;
                    break;
                case 6:
                    orderBy = "P_Status_id DESC" + sortByProjectNameDesc;
                    orderByDESC = "P_Status_id" + sortByProjectName;
                    break;
                case 7:
                    orderBy = "UPPER(U_LastName), UPPER(G_GroupName)" + sortByProjectName;
                    orderByDESC = "UPPER(U_LastName) DESC, UPPER(G_GroupName) DESC"
                    + sortByProjectNameDesc;
                    break;
                case 8:
                    orderBy = "UPPER(U_LastName) DESC, UPPER(G_GroupName) DESC"
                    + sortByProjectNameDesc;
                    orderByDESC = "UPPER(U_LastName), UPPER(G_GroupName)" + sortByProjectName;
                    break;
                case 9:
                    orderBy = "P_Created_Date";
                    orderByDESC = "P_Created_Date DESC";
                    break;
                case 10:
                    orderBy = "P_Created_Date DESC";
                    orderByDESC = "P_Created_Date";
                    break;
                case 11:
                    orderBy = "P_Modified_date";
                    orderByDESC = "P_Modified_date DESC";
                    break;
                case 12:
                    orderBy = "P_Modified_date DESC";
                    orderByDESC = "P_Modified_date";
                    break;
                case 13:
                    orderBy = "P_Due_Date";
                    orderByDESC = "P_Due_Date DESC";
                    break;
                case 14:
                    orderBy = "P_Due_Date DESC";
                    orderByDESC = "P_Due_Date";
                    break;
                default:
                    /* Sort by Name (ASC) */
                    orderBy = "UPPER(P_ProjectName)";
                    orderByDESC = "UPPER(P_ProjectName) DESC";
            }

            /*
             * Retrieve the records for the current page: the database type determines approach to use
             */
            String sqlFields = "* ";

            String isTemplateString = isTemplate ? "1 " : "0 ";
            if (formatter.getDBType() == 0
                    || formatter.getDBType() == 2)
            {
                /*
                 * Calculate Max record needed from the result set based on page number and pages size
                 */
                int maxRecord = PagingUtility.calculateMaxRecord(totalProjects, pageNumber, pageSize);

                /*
                 * Calculate the page size in case this is last page and last page has less records than others
                 */
                int calculatedPageSize = PagingUtility.calculatePageSize(totalProjects, pageNumber, pageSize);

                /*
                 * Build SQL using nested TOP sub queries
                 */
                statementString = "SELECT  " + sqlFields
                        + "FROM  (SELECT   TOP "
                        + new Integer(calculatedPageSize).toString() + " " + sqlFields
                        + "       FROM  (SELECT   TOP " + new Integer(maxRecord).toString() + " " + sqlFields
                        + "               FROM    ProjectsQ                WHERE   P_Deleted = 0  AND P_IsTemplate = "
                        + isTemplateString;

                // Filter and ownership conditions are both joined with AND, so the order in which
                // they are appended differs between the two branches without changing the result.
                if (filterConditionsString.length() > 0)
                {
                    statementString += " AND " + filterConditionsString + " ";
                }

                // With no ownership subquery, the page is not restricted to projects the manager
                // owns.
                if (StringUtils.checkForValue(managedProjectIdsStatemenet))
                {
                    statementString += " AND P_Id IN (" + managedProjectIdsStatemenet + ") ";
                }

                statementString += "               ORDER BY " + orderBy + ") so1        ORDER BY "
                + orderByDESC + ") so2 ORDER BY " + orderBy;

                stmt = ctx.getConnection().prepareStatement(statementString);
            } else if (formatter.getDBType() == 1)
            {
                /*
                 * Formula for page 'n' records: start at record pageSize*(n-1)
                 * 
                 * For example: if page size is 20 then show records: 1-20, 21-40, 41 - 60 etc.
                 */
                int maxRecord = (pageNumber - 1) * pageSize;
                statementString = "select  "
                        + sqlFields
                        + "from (select a."
                        + sqlFields
                        + ", rownum rnum       from (           select "
                        + sqlFields
                        + "           from PROJECTSQ            where P_Deleted = 0 AND P_IsTemplate = "
                        + isTemplateString;

                if (StringUtils.checkForValue(managedProjectIdsStatemenet))
                {
                    statementString += " AND P_Id IN (" + managedProjectIdsStatemenet + ") ";
                }

                if (filterConditionsString.length() > 0)
                {
                    statementString += " AND " + filterConditionsString + " ";
                }

                // rownum is applied outside the ordered subquery, so the numbering follows the
                // sort order. The offset is bound twice: page 3 with size 20 binds 40, 20, 40 and
                // returns rows 41-60.
                statementString += "           order by " + orderBy + ") a       where rownum <= ? + ?) where rnum > ?";

                stmt = ctx.getConnection().prepareStatement(statementString);
                stmt.setInt(1, maxRecord);
                stmt.setInt(2, pageSize);
                stmt.setInt(3, maxRecord);
            }

            // stmt is still null for a database type other than 0, 1 or 2. In that case no query
            // runs and an empty list is returned.
            if (stmt != null)
            {
                rs = stmt.executeQuery();
                ProjectView object = null;

                objectList.removeAllElements();

                while (rs.next())
                {
                    object = new ProjectView();
                    // Rows that loadProjectViewWithPM does not accept are skipped, so a page can
                    // hold fewer than pageSize entries.
                    retval = ProjectDB.loadProjectViewWithPM(rs, object);
                    if (retval)
                    {
                        objectList.add(object);
                    }
                }
            }
        } catch (SQLException ex)
        {
            // The statement text is logged with the exception before it is rethrown, so the exact
            // SQL of a failing page can be seen in the log.
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadOwnListViewByPage", statementString, ex);
            throw ex;
        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadOwnListViewByPage", statementString, ex);
            throw ex;
        } finally
        {
            // Failures while closing are ignored here, so they never hide the exception or the
            // result of the query.
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            } catch (SQLException x)
            {
            }
        }
        return objectList;
    }

    /**
     * Builds an SQL Statement which can be used as a SUBQUERY to retrieve all of the Projects managed by a user - 
     * either directly or through group assignment
     * 
     * @param ctx
     * @param userID
     * @param charID
     * @param hasCharID
     * @return the select statement for the project IDs
     */

    private static String buildOwnProjectIDsSelectStatement(AppContext ctx, String userID, String charID,
            boolean hasCharID)
    {
        String statementString = "";
        String characteristicSubStatement = "";

        /*
         * Prepare sub query statement for option characteristic search
         */
        if (StringUtils.checkForValue(charID))
        {
            characteristicSubStatement = ProjectCharacteristicMgrDB.getProjectIDsByCharIDStatement(ctx,
                    charID);
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        // The statement built here is embedded as an IN subquery by the caller, so it must select
        // the single column P_Id.
        formatter.setView("Own_ProjectsQ");
        formatter.addResultField("P_Id");
        formatter.addIdWhereField(userID, "U_Id", (short) 1);

        // The characteristic restriction is added only when charID has a value and a subquery was
        // built. Otherwise hasCharID has no effect and all projects the user manages are selected.
        if (StringUtils.checkForValue(charID) && characteristicSubStatement != null)
        {
            /*
             * Restrict to projects with or without the characteristic
             */
            if (hasCharID)
            {
                formatter.addStringWhereField(characteristicSubStatement, "P_Id",
                        (short) 9, (short) -1);
            } else
            {
                formatter.addStringWhereField(characteristicSubStatement, "P_Id",
                        (short) 13, (short) -1);
            }
        }
        statementString = formatter.getStatement();

        return statementString;
    }


    /**
     * Loads the non-deleted projects whose manager is the specified ID, either as a user
     * or as a group depending on isGroupType.
     * 
     * @param ctx - application context
     * @param managerID - user or group which manages (owns) the projects
     * @param isGroupType - whether the manager ID is a group
     * @param projectList - filled with the Project objects found
     * @return true if any projects were found
     * @throws SQLException
     */
    public boolean loadProjectsByPM(AppContext ctx, String managerID, boolean isGroupType, Vector<Project> projectList)
            throws SQLException
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            formatter.clear();

            formatter.setView("Projects");
            formatter.addIdWhereField(managerID, "Manager_Id", (short) 1);
            // isGroupType selects group-managed or user-managed projects only. The same ID is
            // never matched against both kinds.
            formatter.addBooleanWhereField(isGroupType, "Group_PM");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectDB projectDB = new ProjectDB();
            Project project = null;

            // The caller's list is emptied first, so on return it holds only this query's rows. If
            // the query throws, the list has already been cleared.
            projectList.removeAllElements();

            while (rs.next())
            {
                project = new Project();
                retval = projectDB.loadData(rs, project);

                if (retval)
                {
                    project.successfulUpdate();
                    projectList.addElement(project);
                }
            }
            // The loadData result of the last row is overwritten here, so the method returns true
            // exactly when at least one project was added to projectList.
            if (projectList.size() > 0)
            {
                retval = true;
            }
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, ex);
            throw ex;
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException x)
            {
                _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectFolderList", statementString, x);
            }
        }
        return retval;
    }

    /**
     * Loads the user IDs who are the project manager or belong to a group that is the project manager for the 
     * specified project
     * 
     * @param ctx
     * @param projectID
     * @return Vector of String
     * @throws SQLException
     * @throws Exception
     */
    public Vector<String> loadProjectPMUserIDs(AppContext ctx, String projectID) throws SQLException,
    Exception
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Vector<String> pmUserIDs = new Vector<String>();

        /*
         * Select the manager user IDs of the project
         */
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Own_ProjectsQ");
        formatter.addResultField("U_Id");
        formatter.addIdWhereField(projectID, "P_Id", (short) 1);
        // Deleted projects yield no manager IDs even when the project ID matches.
        formatter.addBooleanWhereField(false, "P_Deleted");

        statementString = formatter.getStatement();

        String curUserID = "";

        try
        {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // Null or empty user IDs are skipped. No de-duplication is done, so a user found
            // through more than one row appears more than once.
            while (rs.next())
            {
                curUserID = JdbcUtility.getString(rs, "U_Id");

                if (StringUtils.checkForValue(curUserID))
                {
                    pmUserIDs.add(curUserID);
                }

            }
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs", statementString, ex);
            throw ex;
        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadProjectPMUserIDs", statementString, ex);
            throw ex;
        } finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (s != null)
                    s.close();
            } catch (SQLException x)
            {
                _logger
                .logp(Level.SEVERE, "ProjectMgrDB",
                        "loadProjectPMUserIDs (load Project Details substatement)",
                        statementString, x);
            }
        }

        return pmUserIDs;
    }

    /**
     * Checks whether a user or a group is a member of the project.
     * 
     * @param ctx
     * @param projectID
     * @param memberID - user or group ID
     * @param isGroup - whether memberID is a group
     * @param includeManager - whether the project manager counts as member
     * @return true if the member belongs to the project
     */
    public boolean isProjectMember(AppContext ctx, String projectID, String memberID, boolean isGroup,
            boolean includeManager) throws Exception
    {

        // Group and user membership are stored separately, so the check is delegated by member
        // type. includeManager is passed through unchanged.
        if (isGroup)
        {
            ProjectGroupMemberMgrDB groupMemberDB = new ProjectGroupMemberMgrDB();
            return groupMemberDB.isGroupProjectMember(ctx, projectID, memberID, includeManager);
        } else
        {
            ProjectUserMemberMgrDB userMemberDB = new ProjectUserMemberMgrDB();
            return userMemberDB.isUserProjectMember(ctx, projectID, memberID, includeManager);
        }
    }

    /**
     * Loads the projects managed by the specified user(personal only)
     * 
     * @param ctx - Application context
     * @param userID - User which is managing the projects
     * @param list - filled with the Project objects found
     * @return true when the query succeeded
     * @throws SQLException
     * @throws Exception
     */
    public boolean getProjectsManagedByUserPersonal(AppContext ctx, String userID, Vector<Project> list)
            throws SQLException, Exception
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Projects");
            formatter.addIdWhereField(userID, "Manager_Id", (short) 1);
            // Projects managed through a group are excluded. Only direct, personal management
            // counts here.
            formatter.addBooleanWhereField(false, "Group_PM");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("ProjectName", (short) 4);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectDB objectDB = new ProjectDB();
            Project object = null;

            list.removeAllElements();

            while (rs.next())
            {
                object = new Project();
                retval = objectDB.loadData(rs, object);

                if (retval)
                {
                    object.successfulUpdate();
                    list.addElement(object);
                }
            }
            // Unlike loadProjectsByPM, this returns true whenever the query ran, even if no
            // project was found or some rows were rejected by loadData.
            retval = true;
        } catch (SQLException ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsManagedByUserPersonal", statementString,
                    ex);
            throw ex;
        } catch (Exception ex)
        {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getProjectsManagedByUserPersonal", statementString,
                    ex);
            throw ex;
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException x)
            {
            }
        }
        return retval;
    }

    /**
     * Loads the non-deleted, non-template projects which have the specified status
     * 
     * @param ctx - Application context
     * @param statusID - project status
     * @param list - filled with the Project objects found
     * @return true when the query succeeded
     * @throws SQLException
     * @throws Exception
     */
    public boolean getProjectsForProjectStatus(AppContext ctx, String statusID, Vector<Project> list)
            throws SQLException, Exception
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Projects");
            formatter.addIdWhereField(statusID, "Status_id", (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");
            // Templates are excluded, so template projects never count towards a status.
            formatter.addBooleanWhereField(false, "IsTemplate");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ProjectDB objectDB = new ProjectDB();
            Project object = null;

            list.removeAllElements();

            while (rs.next())
            {
                object = new Project();
                retval = objectDB.loadData(rs, object);

                if (retval)
                {
                    object.successfulUpdate();
                    list.addElement(object);
                }
            }
            // True means the query ran, not that any project has this status. An empty list with
            // true is a normal result.
            retval = true;
        } catch (SQLException ex)
        {
            _logger
            .logp(Level.SEVERE, "ProjectMgrDB", "getProjectsForProjectStatus", statementString, ex);
            throw ex;
        } catch (Exception ex)
        {
            _logger
            .logp(Level.SEVERE, "ProjectMgrDB", "getProjectsForProjectStatus", statementString, ex);
            throw ex;
        } finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (s != null)
                {
                    s.close();
                }
            } catch (SQLException x)
            {
            }
        }
        return retval;
    }

    /**
     * Checks that the passed in user is the Project Manager for the specified
     * project.  A user is the Project Manager if directly assigned to the project
     * or assigned to a group which is the Project Manager.
     * 
     * @param ctx
     * @param project
     * @param userID
     * @return true if the user is the project's manager
     */
    public boolean isProjectManager(AppContext ctx, Project project, String userID) throws SQLException
    {
        UserDB userDB = new UserDB();

        // A null user ID, or a user that userDB does not accept as a project manager, always gives
        // false, before the project itself is looked at.
        if (userID != null && userDB.isProjectManager(ctx, userID, null))
        {
            // For a group-managed project the manager ID is a group ID, so the user must belong to
            // that group.
            if (project.isGroupPM())
            {
                GroupDB groupDB = new GroupDB();
                return groupDB.isUserGroupMember(ctx, project.getManagerID(), userID);
            } else
            {
                // User IDs are compared without regard to case.
                return userID.equalsIgnoreCase(project.getManagerID());
            }
        }
        return false;
    }
}
