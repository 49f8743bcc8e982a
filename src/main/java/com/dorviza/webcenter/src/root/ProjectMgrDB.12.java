package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.NameGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

public class ProjectMgrDB extends BaseMgr {

    private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

    /**
     * Rewrites the source file in place with the template's text content applied. A JAXBException
     * is logged and swallowed, so the caller cannot tell whether the template was applied. If
     * parsing or applying fails, the source file is never rewritten. IOException from reading or
     * writing still reaches the caller.
     */
    private void applyContentTemplate(String sourcefilePath, String templatefilePath) throws IOException {
        try {
            String sourceStr = FileUtils.readFileAsString(sourcefilePath);
            String templateStr = FileUtils.readFileAsString(templatefilePath);
            
            ContentWrapper sourceContentWrapper = new ContentWrapper(new ByteArrayInputStream(sourceStr.getBytes("UTF-8")));
            Content sourceContent = sourceContentWrapper.getContent();
            
            ContentWrapper templateTextContentWrapper = new ContentWrapper(new ByteArrayInputStream(templateStr.getBytes("UTF-8")));
            Content templateContent = templateTextContentWrapper.getContent();
            
            // This changes sourceContent itself, which is why that same object is marshalled next.
            ContentUtil.applyContentTemplate(templateContent, sourceContent, null);
            
            ContentWrapper contentWrapper = new ContentWrapper(sourceContent);
            ByteArrayOutputStream baos = contentWrapper.marshallContentObj();
            
            // This overwrites the original document file. No temporary copy is made.
            FileUtils.createFile(baos.toString(), sourcefilePath, "UTF-8");
        } catch (JAXBException ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "applyContentTemplate", ex.getMessage());
        }
    }

    /**
     * Applies the text content of the given template document version to the given document file,
     * when both the template version id and the new name are set and the template version can be loaded.
     */
    private void copyContentPropertiesFrmTemplate(
            AppContext ctx, 
            String textContentTemplateDocVersionId, 
            String newName,
            File docfile) throws SQLException, IOException {
        if (null != textContentTemplateDocVersionId && null != newName) {
            DocVersion templateDocVersion = new DocVersion();

            DocVersionMgrDB mgr = new DocVersionMgrDB();
            mgr.load(ctx, textContentTemplateDocVersionId, templateDocVersion);

            if (templateDocVersion.isLoaded()) {
                File templateFile = new File(
                        ctx.getDocumentDir(textContentTemplateDocVersionId),
                        templateDocVersion.getEncodedName());
                if (null != templateFile) {
                   applyContentTemplate(docfile.getAbsolutePath(), templateFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Clears the deleted mark on every row tied to the project across project, task, document,
     * approval, relation and discussion tables. Then it strips the deleted marker from the names
     * of the project, its folders, documents and tasks. Every call gets the same ts. Each call is
     * a separate statement, and this method does not roll back earlier restores if a later one
     * throws.
     */
    public void restoreProject(AppContext ctx, String projectID, Timestamp ts) throws SQLException, Exception {

        // un-deleting all related project records
        
        // project related
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Attributes", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Characteristics", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Folder", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Group_Members", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Group_Permissions", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_History", "Project_id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "PROJECT_WORKFLOW", "PROJECT_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "DOCTYPE_AUTONAMING", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Statuses_List", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "WC_Reports_Output_Setup", "Project_ID", projectID, ts);
        // Template_Config_Setup is keyed by Template_Id, which is matched against the project id
        // here.
        BaseObjectDB.unmarkAsDeleted(ctx, "Template_Config_Setup", "Template_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_User_Members", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_User_Permissions", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "project_wc_event", "Project_Id", projectID, ts);
        
        // task related
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Checklist", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Documents", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_WCTask_Specifications", "Project_Id", projectID, ts);
        // Task discussions are reached through PROJECT_WCTASKS by Project_ID, and document
        // discussions through Project_Docs. Both run before the project-level discussion rows.
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "PROJECT_WCTASKS", "ID", "Task_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread" , "Discussion_Thread_ID", "ID","PROJECT_WCTASKS", "PROJECT_WCTASKS.ID", "Task_ID", "PROJECT_WCTASKS.Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant", "Discussion_Thread" , "Discussion_Thread_ID", "ID","PROJECT_WCTASKS", "PROJECT_WCTASKS.ID", "Task_ID", "PROJECT_WCTASKS.Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread" , "Discussion_Thread_ID", "ID","PROJECT_WCTASKS", "PROJECT_WCTASKS.ID", "Task_ID", "PROJECT_WCTASKS.Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings", "Discussion_Thread" , "Discussion_Thread_ID", "ID","PROJECT_WCTASKS", "PROJECT_WCTASKS.ID", "Task_ID", "PROJECT_WCTASKS.Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "PROJECT_WCTASKS", "Project_ID", projectID, ts);
        
        // document related
        BaseObjectDB.unmarkAsDeleted(ctx, "Doc_Version", "Documents", "Doc_Id", "ID", "Project_Docs", "Documents.ID", "Project_Docs.Doc_Id", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Documents", "Project_Docs", "Doc_Id", "ID", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Docs", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Doc_Attributes", "Doc_Version", "Version_Id", "ID", "Project_Docs", "Doc_Version.Doc_Id", "Project_Docs.Doc_Id", "Project_Id", projectID, ts);
        // DocRef_Attributes is restored three times, once through each table its rows can hang
        // from: project attributes, document attributes and task specifications.
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Project_Attributes" ,"ID", "Proj_Attr_Id", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Doc_Attributes" ,"Doc_Attr_Id", "ID", "Project_Docs", "Doc_Attributes.Version_Id", "Project_Docs.Version_Id", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "DocRef_Attributes", "Project_WCTask_Specifications" ,"ID", "Task_Attr_Id", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Doc_Bom", "Project_Id", projectID, ts);
        
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "Project_Docs", "Doc_Id", "Document_ID", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread", "Discussion_Thread_ID", "ID", "Project_Docs", "Project_Docs.Doc_Id", "Discussion_Thread.Document_ID", "Project_Docs.Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant", "Discussion_Thread", "Discussion_Thread_ID", "ID", "Project_Docs", "Project_Docs.Doc_Id", "Discussion_Thread.Document_ID", "Project_Docs.Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread", "Discussion_Thread_ID", "ID", "Project_Docs", "Project_Docs.Doc_Id", "Discussion_Thread.Document_ID", "Project_Docs.Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings", "Discussion_Thread", "Discussion_Thread_ID", "ID", "Project_Docs", "Project_Docs.Doc_Id", "Discussion_Thread.Document_ID", "Project_Docs.Project_Id", projectID, ts);
        
        // document approval related
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Rule", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Stage", "Approval_Rule", "ID", "Approval_Rule_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Stage_Approvers", "Approval_Stage", "Stage_ID", "ID", "Approval_Rule", "Approval_Rule.ID", "Approval_Stage.Approval_Rule_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Submitted_Approval_Identity", "Submitted_Approval_Status", "ID", "Submitted_Approval_Status_ID", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "docVersion_approval_info", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Approval_Master", "Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Submitted_Approval_Status", "Project_Id", projectID, ts);
        
        // common related
        BaseObjectDB.unmarkAsDeleted(ctx, "annotation_comment", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "User_ToDo_List", "Project_ID", projectID, ts);
        
        // project relation related
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Creation_Roles_Setup", "Project_Id", projectID, ts);
        // A relation is restored whether the project is the child or the parent.
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Relations", "Child_Project_Id", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Project_Relations", "Parent_Project_Id", projectID, ts);
       
        // project discussion related
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Thread", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Message", "Discussion_Thread", "ID", "Discussion_Thread_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Participant", "Discussion_Thread", "ID", "Discussion_Thread_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_Mention", "Discussion_Thread", "ID", "Discussion_Thread_ID", "Project_ID", projectID, ts);
        BaseObjectDB.unmarkAsDeleted(ctx, "Discussion_User_Settings", "Discussion_Thread", "ID", "Discussion_Thread_ID", "Project_ID", projectID, ts);
        
        // change name and boolean deleted
        Project project = new Project();
        ProjectDB projectDB = new ProjectDB();
        // The project is loaded only after its rows are restored, so the undeleted name is built
        // from the stored deleted name.
        projectDB.load(ctx, projectID, project);
        
        project.setDeleted(false);
        String projectName = NameGenerator.getUndeletedName(project.getName());
        
        String uniqueProjectName = projectName;
        int iterator = 0;
        
        // The suffix is always built from the base name, not from the previous candidate. With
        // "Alpha" already taken, the candidates are "Alpha ( Restored 1 )", then "Alpha ( Restored
        // 2 )", and so on. The loop runs until findByName finds no project with that name.
        while(projectDB.findByName(ctx, uniqueProjectName, new Project())) {
            iterator++;
            uniqueProjectName = projectName + " ( Restored " + iterator + " )";
        }
        
        project.setName(uniqueProjectName);
        projectDB.update(ctx, project);

        FolderMgrDB folderMgrDB = new FolderMgrDB();
        FolderDB folderDB = new FolderDB();
        
        Vector<Folder> folderList = new Vector<Folder>();
        folderMgrDB.loadList(ctx, projectID, folderList, null);
        
        // Folders, documents and tasks only lose the deleted marker. Unlike the project, they get
        // no uniqueness suffix.
        for(Folder folder: folderList) {
            folder.setName(NameGenerator.getUndeletedName(folder.getName()));
            folderDB.update(ctx, folder);
        }

        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        DocumentDB documentDB = new DocumentDB();
        // A single Document instance is reused, and each load overwrites it before the update.
        Document document = new Document();
        
        Vector<ProjectDoc> list = new Vector<ProjectDoc>();
        projectDocMgrDB.loadByProjectId(ctx, projectID, list);
         
        for(ProjectDoc projDoc: list) {
             
            documentDB.load(ctx, projDoc.getDocumentID(), document);
            document.setName(NameGenerator.getUndeletedName(document.getName()));
            documentDB.update(ctx, document);
        }
        
        ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
        Vector<ProjectWcTask> tasks = projectWcTaskDB.findTasksByProject(ctx, projectID);
        // findTasksByProject can return null, which is treated as no tasks.
        if (tasks != null) {
            for (ProjectWcTask task : tasks) {
                task.setName(NameGenerator.getUndeletedName(task.getName()));
                projectWcTaskDB.update(ctx, task);
            }
        }      
    }

    /**
     * Builds one row per member. Users reached through a group carry that group, its assignee and
     * the user. Directly assigned users carry only their user id. Role groups carry the group with
     * IsRole = 1 and no user. UNION ALL keeps duplicates, so a user in two groups of the project
     * yields two rows. Deleted users, groups and memberships are excluded.
     */
    public ProjectMembersTree loadProjectMembersTreeData(AppContext ctx, String projectID)
            throws SQLException {
        String selectStatementString = "SELECT pgm.Role_ID, pgm.Group_Id , pgm.Assignee_Id , uig.User_Id, 0 as IsRole "
                + "FROM webcenter.Project_Group_Members pgm "
                + "JOIN webcenter.Users_in_Group uig ON pgm.Group_Id = uig.Group_Id "
                + "JOIN webcenter.Groups g ON pgm.Group_Id = g.Id "
                + "JOIN webcenter.Users u ON uig.User_Id = u.Id "
                + "WHERE Project_Id = ? AND u.Deleted = 0 AND g.Deleted = 0 AND pgm.Deleted = 0 AND uig.Deleted = 0 "
                + "UNION ALL "
                + "SELECT pum.Role_ID, NULL, NULL, pum.User_Id, 0 "
                + "FROM webcenter.Project_User_Members pum "
                + "JOIN webcenter.Users u ON pum.User_Id = u.Id "
                + "WHERE pum.Project_Id = ? AND u.Deleted = 0 AND pum.Deleted = 0 "
                + "UNION ALL "
                + "SELECT pgm.Role_ID, pgm.Group_Id, NULL, NULL, 1 "
                + "FROM webcenter.Project_Group_Members pgm "
                + "JOIN webcenter.Groups g ON pgm.Group_Id = g.Id "
                + "WHERE pgm.Project_Id = ? AND g.IsRole = 1 AND g.Deleted = 0 AND pgm.Deleted = 0";

        // All three placeholders take the project id, one per SELECT, in query order.
        PreparedStatement preparedStatement = ctx.getConnection().prepareStatement(selectStatementString);
        preparedStatement.setString(1, projectID);
        preparedStatement.setString(2, projectID);
        preparedStatement.setString(3, projectID);
        
        try (ResultSet rs = preparedStatement.executeQuery()) {
            ProjectMembersTree result = new ProjectMembersTree(projectID);
            while (rs.next()) {
                // Column labels come from the first SELECT. The differing case of "Group_ID" and
                // "Assignee_ID" still matches, because JDBC column labels are case-insensitive.
                String roleID = JdbcUtility.getID(rs, "Role_ID");
                String groupID = JdbcUtility.getID(rs, "Group_ID");
                String userRepUserID = JdbcUtility.getID(rs, "Assignee_ID");
                String userID = JdbcUtility.getID(rs, "User_Id");
                boolean isRole = JdbcUtility.getBoolean(rs, "IsRole");
                
                result.addMemberData(roleID, groupID, userID, userRepUserID, isRole);
            }
            return result;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, selectStatementString, ex);
            // The query is logged, then the original exception is rethrown unchanged.
            throw ex;
        }
    }
    /**
     * Project ids a user can reach: through group membership, through direct membership, as the
     * user project manager, or through a manager group. Group_PM decides whether Manager_Id holds
     * a user id (0) or a group id (1). UNION removes duplicates, so a project reached several ways
     * appears once. The result column is labelled ProjectID by the first SELECT.
     */
    public static String preparedQueryForProjectIdsForUser =         
            // direct group members
            "SELECT pgm.Project_Id as ProjectID FROM webcenter.Project_Group_Members pgm "
            + "JOIN webcenter.Users_in_Group uig ON pgm.Group_Id = uig.Group_Id WHERE uig.User_Id = ? AND uig.Deleted = 0 "
            // direct user members
            + "UNION SELECT pum.Project_Id FROM webcenter.Project_User_Members pum "
            + "WHERE pum.User_Id = ? AND pum.Deleted = 0  "
            // project manager (require user manager)
            + "UNION SELECT p.id FROM webcenter.projects p "
            + "WHERE p.Manager_Id = ? AND p.Group_PM = 0 "
            // project group manager (require group manager)
            + "UNION SELECT p.id FROM webcenter.projects p "
            + "JOIN webcenter.Users_in_Group uig ON (p.Manager_Id = uig.Group_Id) "
            + "WHERE p.Group_PM = 1 AND uig.User_Id = ?";
    
    
    public List<String> loadProjectIDsForUser(AppContext ctx, String userID) 
            throws SQLException {
        // All four placeholders take the same user id, in the order of the four SELECTs.
        PreparedStatement preparedStatement = ctx.getConnection().prepareStatement(preparedQueryForProjectIdsForUser);
            preparedStatement.setString(1, userID);
            preparedStatement.setString(2, userID);
            preparedStatement.setString(3, userID);
            preparedStatement.setString(4, userID);
            List<String> result = new ArrayList<String>();
            try (ResultSet rs = preparedStatement.executeQuery()) {
                while (rs.next()) {    
                    String projectID = JdbcUtility.getID(rs, "ProjectID");
                    result.add(projectID);
                }
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, preparedStatement.toString(), ex);
                throw ex;
            }
        return result;
    }
    
    /**
     * Returns the ids of projects in ProjectsQ that match the status filter and are not deleted.
     * Ids that fail IdGenerator.isIDFormat are skipped without notice. A SQLException is rethrown
     * as WebCenterRemoteException with the unknown-SQL tag, so callers get no checked exception.
     */
    public List<String> loadAllArchivedProjectIDs(AppContext ctx) {
        List<String> list = new ArrayList<>();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and may be reused, so earlier view, fields and
        // conditions are cleared before building this query.
        formatter.clear();

        formatter.setView("ProjectsQ");
        formatter.addResultField("P_Id");
        formatter.addShortWhereField((short) 3, "P_Is_project_status_active", (short) 1, (short) -1);
        formatter.addBooleanWhereField(false, "P_Deleted");

        String query = formatter.getStatement();

        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                String projID = JdbcUtility.getID(rs, "P_Id");

                if (IdGenerator.isIDFormat(projID)) {
                    list.add(projID);
                }
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }

        return list;
    }
}
