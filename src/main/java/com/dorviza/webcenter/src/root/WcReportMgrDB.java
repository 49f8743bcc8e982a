/*
 * Runs read-only report queries and returns report lists, permission checks and sets of report
 * names. Each list loader follows the same path: it clears the context's shared SqlSelectFormatter
 * and lets WcReportDB add the WC_ReportQ result columns. It then adds filters, runs the statement
 * and turns each row into a WcReportView, pairing a WcReport with its creator User read from the
 * same row. Project-scoped queries first render a subquery of the user's project group IDs through
 * buildProjectReportSubQuery. Because that call uses the same formatter, it must run before the
 * main query is built, and the formatter must be cleared again afterwards. cleanup hands aged
 * WC_Reports rows to the base manager.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.WcReportView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcReportMgrDB extends BaseMgr
{
    private static final Logger _logger = LogMgr.getLogger(WcReportMgrDB.class);

    public WcReportMgrDB()
    {
    }

    /**
     * Fills the caller's vector, which is emptied first, with all reports sorted by name. The
     * return value is true once the query has run, even if no rows came back or some were
     * rejected. For example, three rows with one rejected by loadDataFromView leave two views in
     * the list and return true. SQL and runtime failures are logged and rethrown.
     */
    public boolean loadReportList(AppContext ctx, Vector<WcReportView> objectList, boolean customOnly) throws SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("WC_ReportQ");
            // Adds the view's result columns through WcReportDB; this must happen after clear and
            // before where clauses are added, so the later filters apply to the same statement.
            WcReportDB.setupViewResultFields(formatter, true);
            // With customOnly set, an extra filter on R_Format is added; otherwise every report
            // format is listed.
            if (customOnly)
            {
                formatter.addShortWhereField((short) 0, "R_Format", (short) 6, (short) -1);
            }
            formatter.addOrderByField("R_Report_Name", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            WcReportDB objectDB = new WcReportDB();
            UserDB userDB = new UserDB();
            WcReport object = null;
            User creator = null;
            WcReportView objectView = null;
            // The list is emptied only after the query has run, so if the statement fails the
            // caller's previous contents stay in place.
            objectList.removeAllElements();
            while (rs.next())
            {
                object = new WcReport();
                creator = new User();
                objectView = new WcReportView();

                // The same row supplies the report fields here and the creator fields on the next
                // read. A row that fails the report load is skipped, and its creator is never
                // read.
                retval = objectDB.loadDataFromView(rs, object);
                if (retval)
                {
                    object.successfulUpdate();
                    userDB.loadDataFromView(rs, creator);
                    objectView.setCreator(creator);
                    objectView.setReport(object);
                    objectList.addElement(objectView);
                }
            }
            // This overwrites the per-row result, so a rejected last row cannot make the whole
            // call report failure.
            retval = true;
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadReportList", ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadReportList", ex);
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
            } catch (SQLException e)
            {
            }
        }
        return retval;
    }

    /**
     * Lists reports whose R_Report_Name matches reportName through a string filter, with the same
     * customOnly option. No order is set, so rows come back in whatever order the database returns
     * them.
     */
    public boolean loadSimilarReportNameList(AppContext ctx, String reportName, Vector<WcReportView> objectList, boolean customOnly) throws SQLException
    {

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("WC_ReportQ");
            WcReportDB.setupViewResultFields(formatter, true);
            formatter.addStringWhereField(reportName, "R_Report_Name", (short) 2, (short) 4);
            if (customOnly)
            {
                formatter.addShortWhereField((short) 0, "R_Format", (short) 6, (short) -1);
            }
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            WcReportDB objectDB = new WcReportDB();
            UserDB userDB = new UserDB();
            WcReport object = null;
            User creator = null;
            WcReportView objectView = null;
            objectList.removeAllElements();
            while (rs.next())
            {
                object = new WcReport();
                creator = new User();
                objectView = new WcReportView();

                retval = objectDB.loadDataFromView(rs, object);
                if (retval)
                {
                    object.successfulUpdate();
                    userDB.loadDataFromView(rs, creator);
                    objectView.setCreator(creator);
                    objectView.setReport(object);
                    objectList.addElement(objectView);
                }
            }
            retval = true;
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadSimilarReportNameList", ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadSimilarReportNameList", ex);
            throw ex;

        } finally
        {
            if (rs != null)
            {
                rs.close();
            }
            if (s != null)
            {
                s.close();
            }
        }        
        return retval;
    }

    /**
     * Lists reports visible to one user. Admins get every report, while other users only get rows
     * whose G_User_Id equals their ID. customOnly and excludeProjReport each add one more filter.
     * The admin lookup runs before the try block, so a failure there leaves this method without
     * being logged here.
     */
    public boolean loadVisibleReportList(AppContext ctx, Vector<WcReportView> objectList, String userID, boolean customOnly, boolean excludeProjReport) throws SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;
        UserDB userDB = new UserDB();
        boolean isAdmin = userDB.isAdmin(ctx, userID);

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("WC_ReportQ");
            WcReportDB.setupViewResultFields(formatter, true);
            if (customOnly)
            {
                formatter.addShortWhereField((short) 0, "R_Format", (short) 6, (short) -1);
            }
            if (excludeProjReport)
            {
                // With excludeProjReport set, an extra filter on R_Type is added, so reports that
                // fail it are left out.
                formatter.addShortWhereField((short) 0, "R_Type", (short) 1, (short) -1);
            }
            // Non-admins are limited by the group-user column of the view; admins get no user
            // filter at all.
            if (!isAdmin)
            {
                formatter.addIdWhereField(userID, "G_User_Id", (short) 1);
            }
            formatter.addOrderByField("R_Report_Name", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            WcReportDB objectDB = new WcReportDB();
            WcReport object = null;
            User creator = null;
            WcReportView objectView = null;
            objectList.removeAllElements();
            while (rs.next())
            {
                object = new WcReport();
                creator = new User();
                objectView = new WcReportView();
                retval = objectDB.loadDataFromView(rs, object);

                if (retval)
                {
                    object.successfulUpdate();
                    // userDB is reused here from the admin check, so no second instance is needed
                    // to read the creator.
                    userDB.loadDataFromView(rs, creator);
                    objectView.setCreator(creator);
                    objectView.setReport(object);
                    objectList.addElement(objectView);
                }
            }
            retval = true;
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadVisibleReportList", ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadVisibleReportList", ex);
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
            } catch (SQLException e)
            {
            }
        }        
        return retval;
    }

    /**
     * Renders, as SQL text, a query for the G_Id values tying this user to this project. The
     * shared formatter is cleared and left holding this query, so the caller must clear it again
     * before building its own statement.
     */
    private String buildProjectReportSubQuery(SqlSelectFormatter formatter, String userID, String projectID)
    {
        formatter.clear();
        formatter.setView("Project_Users_Groups_RolesQ");
        formatter.addResultField("G_Id");
        formatter.addIdWhereField(userID, "U_Id", (short) 1);
        formatter.addIdWhereField(projectID, "P_Id", (short) 1);
        return formatter.getStatement();
    }

    /**
     * Lists project-type reports sorted by name. When isPM is true, no group or user filter is
     * added, so every report that passes the R_Type filter is returned. Otherwise, rows are
     * filtered on the user's project groups from the subquery and on the user's own ID.
     */
    public boolean loadVisibleProjectReportList(AppContext ctx, Vector<WcReportView> objectList, String userID, String projectID, boolean isPM) throws SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The subquery has to be rendered first, because the clear on the next line wipes the
            // formatter state that this call used.
            String subStatementString = buildProjectReportSubQuery(formatter, userID, projectID);
            formatter.clear();
            formatter.setView("WC_ReportQ");
            WcReportDB.setupViewResultFields(formatter, true);

            // This R_Type filter applies in every case, unlike the loaders above where it is
            // optional.
            formatter.addShortWhereField((short) 1, "R_Type", (short) 1, (short) -1);
            if (!isPM)
            {
                // The subquery text is passed as the value of a string where field on G_Group_Id.
                // The following user-ID condition is added with its own extra numeric arguments,
                // and the formatter combines the two.
                formatter.addStringWhereField(subStatementString, "G_Group_Id", (short) 9, (short) -1, 2, (short) 1);
                formatter.addIdWhereField(userID, "G_User_Id", (short) 1, 1, (short) 2);
            }
            formatter.addOrderByField("R_Report_Name", (short) 4);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            UserDB userDB = new UserDB();
            WcReportDB objectDB = new WcReportDB();
            WcReport object = null;
            User creator = null;
            WcReportView objectView = null;
            objectList.removeAllElements();
            while (rs.next())
            {
                object = new WcReport();
                creator = new User();
                objectView = new WcReportView();

                retval = objectDB.loadDataFromView(rs, object);
                if (retval)
                {
                    object.successfulUpdate();
                    userDB.loadDataFromView(rs, creator);
                    objectView.setCreator(creator);
                    objectView.setReport(object);
                    objectList.addElement(objectView);
                }
            }
            retval = true;
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "loadVisibleProjectReportList", ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "loadVisibleProjectReportList", ex);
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
            } catch (SQLException e)
            {
            }
        }
        return retval;
    }

    /**
     * Returns true when at least one WC_ReportQ row matches the report ID together with the
     * R_Format and G_User_Id conditions; only the first row is looked at, and no match returns
     * false.
     */
    public boolean hasUserGroupPermissions(AppContext ctx, String reportID, String userID) throws SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("WC_ReportQ");
            formatter.addIdWhereField(reportID, "R_ID", (short) 1);
            formatter.addShortWhereField((short) 0, "R_Format", (short) 1, (short) -1, 2, (short) 1);
            formatter.addIdWhereField(userID, "G_User_Id", (short) 1, 1, (short) 2);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next())
            {
                retval = true;
            }
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "hasUserGroupPermissions", ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "hasUserGroupPermissions", ex);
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
            } catch (SQLException e)
            {
            }
        }
        return retval;
    }

    /**
     * Same check as hasUserGroupPermissions, but the group condition uses the user's groups within
     * the given project, rendered by the subquery, alongside the user-ID condition.
     */
    public boolean hasUserProjectPermissions(AppContext ctx, String reportID, String userID, String projectID) throws SQLException
    {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The subquery is built before the clear below, for the same reason as in
            // loadVisibleProjectReportList.
            String subStatementString = buildProjectReportSubQuery(formatter, userID, projectID);
            formatter.clear();
            formatter.setView("WC_ReportQ");
            formatter.addIdWhereField(reportID, "R_ID", (short) 1);
            formatter.addStringWhereField(subStatementString, "G_Group_Id", (short) 9, (short) -1, 2, (short) 1);
            formatter.addStringWhereField(userID, "G_User_Id", (short) 1, (short) -1, 1, (short) 2);
            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if (rs.next())
            {
                retval = true;
            }
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "hasUserProjectPermissions", ex);
            throw ex;
        } catch (RuntimeException ex)
        {
            _logger.log(Level.SEVERE, "hasUserProjectPermissions", ex);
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
            } catch (SQLException e)
            {
            }
        }
        return retval;
    }

    public Set<String> loadReportNamesByProjectID(AppContext ctx, String projectID) throws SQLException
    {
        return loadReportNamesByProjectOrFolderID(ctx, projectID, null);
    }

    public Set<String> loadReportNamesByFolderID(AppContext ctx, String folderID) throws SQLException
    {
        return loadReportNamesByProjectOrFolderID(ctx, null, folderID);
    }

    /**
     * Collects the names of non-deleted reports that have a non-deleted output setup, joining the
     * output-setup table to WC_Reports on the report ID. The HashSet keeps each name once, so a
     * report with several setups appears once and the result has no order.
     */
    private Set<String> loadReportNamesByProjectOrFolderID(AppContext ctx, String projectID, String folderID) throws SQLException
    {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("WC_Reports.Report_Name");
        formatter.setView("WC_Reports_Output_Setup");
        formatter.addJoin("WC_Reports", "WC_Reports", "WC_Reports.ID", "WC_Reports_Output_Setup.Report_ID", (short) 0);
        formatter.addBooleanWhereField(false, "WC_Reports_Output_Setup.Deleted");
        formatter.addBooleanWhereField(false, "WC_Reports.Deleted");
        // A project or folder filter is added only when the argument passes
        // IdGenerator.isIDFormat; an argument that fails the check adds no filter on that column.
        if (IdGenerator.isIDFormat(projectID))
        {
            formatter.addIdWhereField(projectID, "Project_ID", (short) 1);
        }
        if (IdGenerator.isIDFormat(folderID))
        {
            formatter.addIdWhereField(folderID, "Folder_ID", (short) 1);
        }
        String query = formatter.getStatement();
        // try-with-resources closes both the result set and the statement even when reading fails.
        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(query))
        {
            Set<String> names = new HashSet<>();
            while (rs.next())
            {
                String reportName = JdbcUtility.getID(rs, "Report_Name");
                names.add(reportName);
            }
            return names;
        } catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "WcReportOutputSetupDB:loadReportIDsByProjectID", ex);
            throw ex;
        }
    }

    /**
     * Passes the age and running arguments, the WC_Reports table name and a new WcReportDB to the
     * inherited cleanup routine, which does the work.
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
    {
        cleanup(ctx, age, running, "WC_Reports", new WcReportDB());
    }
}
