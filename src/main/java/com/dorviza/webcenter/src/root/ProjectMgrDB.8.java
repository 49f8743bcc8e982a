package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectMgrDB extends BaseMgr {

    private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

    public void loadTotalDocsInSpecificFolders(AppContext ctx, Collection<Folder> list, String projectID) throws SQLException {
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // Clearing first keeps fields or conditions left over from an earlier use of this
        // formatter out of the new statement.
        formatter.clear();
        formatter.setView("Project_Docs");
        formatter.addResultField("Folder_Id");
        formatter.addResultField("Version_Id", (short) 9);
        formatter.addBooleanWhereField(false, "Deleted");
        formatter.addStringWhereField(projectID, "Project_Id", (short) 1, (short) -1);
        formatter.addIdSetWhereField(BaseObject.getIDsSet(list), "Folder_Id");
        formatter.addGroupByField("Folder_Id");
        statementString = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {
            Optional<Folder> folder = null;
            while (rs.next()) {
                String folderIDVal = JdbcUtility.getString(rs, 1);
                // Folder IDs are matched case-insensitively. A folder that gets no result row
                // keeps whatever totalDocs it already had, because it is not reset to zero.
                folder = list.stream().filter(f -> f.getObjectID().equalsIgnoreCase(folderIDVal)).findFirst();
                if (folder.isPresent()) {
                    // The second result column is stored as the document count of the matched
                    // folder.
                    int totalDocs = JdbcUtility.getInt(rs, 2);
                    folder.get().setTotalDocs(totalDocs);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInSpecificFolders", statementString, ex);
            throw ex;
        }
    }

    public static long getTotal(AppContext ctx, Vector<Criteria> filterList, boolean isTemplate) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        long totalDocs = 0;
        try {
            statementString = buildTotalProjects(ctx, filterList, isTemplate);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // A query that returns no row leaves the total at 0.
            if (rs.next()) {
                totalDocs = JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListView", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListView", statementString, ex);
            throw ex;
        } finally {
            // Errors while closing are ignored so that they cannot replace a result already
            // computed or an exception already being thrown.
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
            }
        }
        return totalDocs;
    }

    public static long getTotalOwn(AppContext ctx, String managerID, String charId, boolean hasCharId, Vector<Criteria> filterList, boolean isTemplate) throws SQLException, Exception {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        long totalProjects = 0;
        try {
            statementString = buildTotalOwnProjects(ctx, managerID, charId, filterList, isTemplate, hasCharId);
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // A query that returns no row leaves the total at 0.
            if (rs.next()) {
                totalProjects = JdbcUtility.getInt(rs, 1);
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException e) {
            }
        }
        return totalProjects;
    }

    public static String buildTotalProjects(AppContext ctx, Vector<Criteria> filterList, boolean isTempate) throws SQLException, Exception {
        String statementString = "";
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // When criteria are given, the ProjectsQ view with P_-prefixed columns is used.
            // Otherwise the plain Projects view with unprefixed columns is used, and every field
            // name must match the view that was chosen.
            if (filterList != null && (!filterList.isEmpty())) {
                formatter.setView("ProjectsQ");
                formatter.addResultField("P_Id", (short) 9);
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
                formatter.addBooleanWhereField(false, "P_Deleted");
                formatter.addBooleanWhereField(isTempate, "P_IsTemplate");
            } else {
                formatter.setView("Projects");
                formatter.addResultField("ID", (short) 9);
                formatter.addBooleanWhereField(false, "Deleted");
                formatter.addBooleanWhereField(isTempate, "IsTemplate");
            }
            statementString = formatter.getStatement();
            return statementString;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalProjects", statementString, ex);
            throw ex;
        }
    }

    public static String buildTotalOwnProjects(AppContext ctx, String managerID, String charId, Vector<Criteria> filterList, boolean isTempate, boolean hasCharacteristic) throws SQLException, Exception {
        String statementString = "";

        String characteristicSubStatement = "";
        try {
            // The characteristic sub-statement is built before the formatter is cleared and
            // configured. This way, any use of the context's formatter inside that call cannot
            // overwrite the settings made below.
            if (StringUtils.checkForValue(charId)) {
                characteristicSubStatement = ProjectCharacteristicMgrDB.getProjectIDsByCharIDStatement(ctx, charId);
            }
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Own_ProjectsQ");
            formatter.addResultField("P_Id", (short) 9);
            formatter.addBooleanWhereField(false, "P_Deleted");
            formatter.addBooleanWhereField(isTempate, "P_IsTemplate");
            formatter.addIdWhereField(managerID, "U_Id", (short) 1);

            if (StringUtils.checkForValue(charId)
                    && characteristicSubStatement != null) {
                // hasCharacteristic chooses between the two comparison modes applied to the
                // sub-statement. It has no effect when charId is empty or when no sub-statement
                // was produced.
                if (hasCharacteristic) {
                    formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 9, (short) -1);
                } else {
                    formatter.addStringWhereField(characteristicSubStatement, "P_Id", (short) 13, (short) -1);
                }
            }
            // Filter criteria are added on top of the deleted, template and manager conditions
            // above.
            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }
            statementString = formatter.getStatement();
            return statementString;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "getTotalOwnProjects", statementString, ex);
            throw ex;
        }
    }

    public Pair<Integer, Vector<ProjectView>> loadProjectListViewByPage(AppContext ctx, Vector<Criteria> filterList,
                                                                        int pageNumber, int pageSize, int pageSorting) throws SQLException, Exception {
        // Only non-template projects are listed.
        return loadListViewByPage(ctx, filterList, pageNumber, pageSize, false, pageSorting);
    }

    public Vector<ProjectView> loadOwnProjectListViewByPage(AppContext ctx, String userID, String charID, boolean hasCharID, Vector<Criteria> filterList, int pageNumber, int pageSize, int projectSorting) throws SQLException, Exception {
        // Only non-template projects are listed.
        return loadOwnListViewByPage(ctx, userID, charID, hasCharID, filterList, pageNumber, pageSize, false, projectSorting);
    }

    /**
     * This overload reads from AdminProjectListQ and always filters by the given template flag.
     */
    public static Pair<Integer, Vector<ProjectView>> loadListViewByPage(AppContext ctx, Vector<Criteria> filterList,
                                                                 int pageNumber, int pageSize, boolean isTemplate, int projectSorting) throws SQLException, Exception {
        String viewName = "AdminProjectListQ";
        return loadListViewByPage(ctx, filterList, pageNumber, pageSize, isTemplate, projectSorting, viewName);
    }

    /**
     * Returns the overall matching count, or -1 when the requested page is empty, together with
     * the parsed projects of that page.
     */
    public static Pair<Integer, Vector<ProjectView>> loadListViewByPage(AppContext ctx, Vector<Criteria> filterList,
                                                                        int pageNumber, int pageSize, Boolean isTemplate, int projectSorting, String viewName)
            throws SQLException, Exception {
        Vector<ProjectView> objectList = new Vector<ProjectView>();
        String statementString = "";
        ResultSet rs = null;
        Statement stmt = null;
        int totalProjects = -1;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(viewName);


            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }

            // A null isTemplate leaves templates and regular projects both in the result. Only
            // this overload can receive null, because the other overload passes a primitive
            // boolean.
            if (isTemplate != null) {
                formatter.addBooleanWhereField(isTemplate, "P_IsTemplate");
            }

            String orderBy = "";
            String sortByProjectName = ", UPPER(P_ProjectName) ASC";
            String sortByProjectNameDesc = ", UPPER(P_ProjectName) DESC";

            // Odd codes sort ascending and even codes sort descending on the same key. Code 1 and
            // any unknown code both sort by name ascending. Codes 3 to 8 add the project name as a
            // tie-breaker in the same direction, while codes 9 to 14 have no tie-breaker.
            switch (projectSorting) {
                case 1:
                    orderBy = "UPPER(P_ProjectName)";
                    break;
                case 2:
                    orderBy = "UPPER(P_ProjectName) DESC";
                    break;
                case 3:
                    orderBy = "UPPER(P_Description)" + sortByProjectName;
                    break;
                case 4:
                    orderBy = "UPPER(P_Description) DESC" + sortByProjectNameDesc;
                    break;
                case 5:
                    orderBy = "P_Status_id" + sortByProjectName;
                    break;
                case 6:
                    orderBy = "P_Status_id DESC" + sortByProjectNameDesc;
                    break;
                case 7:
                    orderBy = "UPPER(U_LastName), UPPER(U_FirstName), UPPER(U_UserName), UPPER(G_GroupName)" + sortByProjectName;
                    break;
                case 8:
                    orderBy = "UPPER(U_LastName) DESC, UPPER(U_FirstName) DESC, UPPER(U_UserName) DESC, UPPER(G_GroupName) DESC" + sortByProjectNameDesc;
                    break;
                case 9:
                    orderBy = "P_Created_Date";
                    break;
                case 10:
                    orderBy = "P_Created_Date DESC";
                    break;
                case 11:
                    orderBy = "P_Modified_date";
                    break;
                case 12:
                    orderBy = "P_Modified_date DESC";
                    break;
                case 13:
                    orderBy = "P_Due_Date";
                    break;
                case 14:
                    orderBy = "P_Due_Date DESC";
                    break;
                default:
                    orderBy = "UPPER(P_ProjectName)";
                    break;
            }


            // Every column read by name in the loop below must appear in this list, and the ORDER
            // BY columns come from the same view.
            StringBuilder fields = new StringBuilder();

            fields.append("P_Id");
            fields.append(',');
            fields.append("P_Last_Modified");
            fields.append(',');
            fields.append("P_ProjectName");
            fields.append(',');
            fields.append("P_Description");
            fields.append(',');
            fields.append("P_IsTemplate");
            fields.append(',');
            fields.append("P_Thumbnail_Url");
            fields.append(',');
            fields.append("P_Manager_Id");
            fields.append(',');
            fields.append("P_Created_Date");
            fields.append(',');
            fields.append("P_Modified_date");
            fields.append(',');
            fields.append("P_Status_id");
            fields.append(',');
            fields.append("P_Due_Date");
            fields.append(',');
            fields.append("P_DueDate_Attribute_ID");
            fields.append(',');
            fields.append("P_DueDate_Offset");
            fields.append(',');
            fields.append("P_Group_PM");
            fields.append(',');
            fields.append("P_Customer_Id");
            fields.append(',');
            fields.append("P_Location_Id");
            fields.append(',');
            fields.append("P_Creator_Id");
            fields.append(',');
            fields.append("P_Salesperson_Id");
            fields.append(',');
            fields.append("P_Category_Id");
            fields.append(',');
            fields.append("U_Id");
            fields.append(',');
            fields.append("U_UserName");
            fields.append(',');
            fields.append("U_FirstName");
            fields.append(',');
            fields.append("U_LastName");
            fields.append(',');
            fields.append("U_Active_Until");
            fields.append(',');
            fields.append("G_Id");
            fields.append(',');
            fields.append("G_GroupName");

            String sqlFields = fields.toString();

            // Pages are 1-based and the row range is inclusive on both ends. For example, page 3
            // with a page size of 20 gives rows 41 to 60, and page 1 gives rows 1 to 20.
            int startrecordNumber = ((pageNumber - 1) * pageSize) + 1;
            int endrecordNumber = startrecordNumber + pageSize - 1;

            stmt = ctx.getConnection().createStatement();

            statementString = formatter.getWithColsStatement(sqlFields, "ORDER BY " + orderBy,
                    formatter.getSubClauseStatement(), startrecordNumber, endrecordNumber);
            rs = stmt.executeQuery(statementString);
            objectList.removeAllElements();

            HashMap<String, User> userMap = new HashMap<>();

            while (rs.next()) {
                // TotalItems is read from the first row only, as every row of the page is expected
                // to carry the same overall count. If the page has no rows, the count stays at -1,
                // and that -1 is what the caller receives.
                if (totalProjects < 0) {
                    totalProjects = rs.getInt("TotalItems");
                }

                // Each row is parsed in its own try block. A row that fails is logged and left out
                // of the list while the rest of the page is still returned, so the list can be
                // shorter than the page even though TotalItems still counts the skipped row.
                try {

                    Project project = new Project();
                    project.setObjectID(JdbcUtility.getID(rs, "P_Id"));
                    project.setName(JdbcUtility.getString(rs, "P_ProjectName"));
                    project.setDescription(JdbcUtility.getString(rs, "P_Description"));
                    project.setIsTemplate(JdbcUtility.getBoolean(rs, "P_IsTemplate"));
                    String managerID = JdbcUtility.getID(rs, "P_Manager_Id");
                    boolean groupPM = JdbcUtility.getBoolean(rs, "P_Group_PM");
                    project.setManagerID(managerID);
                    project.setCreatedDate(rs.getTimestamp("P_Created_Date"));
                    project.setCreatorID(JdbcUtility.getID(rs, "P_Creator_Id"));
                    project.setModifiedDate(rs.getTimestamp("P_Modified_date"));
                    project.setStatusID(JdbcUtility.getID(rs, "P_Status_id"));
                    project.setDueDate(rs.getTimestamp("P_Due_Date"));
                    project.setDueDateAttributeID(JdbcUtility.getString(rs, "P_DueDate_Attribute_ID"));
                    // The stored offset is multiplied by 1000 before it is set, so a column value
                    // of 3600 becomes 3600000.
                    project.setDueDateOffset(rs.getLong("P_DueDate_Offset") * 1000);
                    project.setIsGroupPM(groupPM);
                    project.setEncodedThumbnailUrl(JdbcUtility.getString(rs, "P_Thumbnail_Url"));
                    project.setCustomerID(JdbcUtility.getID(rs, "P_Customer_Id"));
                    project.setLocationID(JdbcUtility.getID(rs, "P_Location_Id"));
                    project.setSalespersonID(JdbcUtility.getID(rs, "P_Salesperson_Id"));
                    project.setCategoryID(JdbcUtility.getID(rs, "P_Category_Id"));

                    ProjectView projectView = new ProjectView();
                    projectView.setProject(project);

                    // Only one manager is attached to the view: the group when P_Group_PM is set,
                    // and the user otherwise. The columns of the other side are ignored for that
                    // row.
                    if (project.isGroupPM()) {
                        Group group = new Group();
                        group.setObjectID(JdbcUtility.getID(rs, "G_Id"));
                        group.setName(JdbcUtility.getString(rs, "G_GroupName"));
                        projectView.setProjectGroupManager(group);
                    } else {
                        User user = new User();
                        user.setObjectID(JdbcUtility.getID(rs, "U_Id"));
                        user.setName(JdbcUtility.getString(rs, "U_UserName"));
                        user.setFirstName(JdbcUtility.getString(rs, "U_FirstName"));
                        user.setLastName(JdbcUtility.getString(rs, "U_LastName"));
                        user.setActiveUntilTimestamp(rs.getTimestamp("U_Active_Until"));
                        projectView.setProjectUserManager(user);
                    }

                    // The creator is looked up only when the creator ID has the ID format. A
                    // creator that is not found in userMap is loaded with a separate UserDB call
                    // while this result set is still open.
                    if (IdGenerator.isIDFormat(project.getCreatorID())) {
                        User creator = userMap.get(project.getCreatorID());
                        if (creator == null) {
                            creator = new User();
                            UserDB userDB = new UserDB();
                            userDB.load(ctx, project.getCreatorID(), creator);
                        }
                        projectView.setProjectCreator(creator);
                    }
                    objectList.add(projectView);
                } catch (Exception ex) {

                    _logger.logp(Level.WARNING, "ProjectMgrDB", "loadListViewByPage", "Failed parsing project", ex);

                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListViewByPage", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "loadListViewByPage", statementString, ex);
            throw ex;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
            }
        }
        return new Pair<>(totalProjects, objectList);
    }


}
