/*
 * Reads and updates document versions in the database and works out the permission a user or group
 * has on a document or document version. SQL is built with the formatters from AppContext, which
 * are cleared before each use. Permission lookup first tries a project-manager route, which gives
 * admin, or view when the item sits in a template project. Only when that route gives nothing does
 * it OR-combine folder or project permissions over every project link of the item. The loaders
 * fill caller-supplied collections or return new ones, building DocVersion, Document and Project
 * objects from view rows; the project-aware loaders share loadDocVersionViewFromDBView for this.
 * Other members generate and parse the Lucene perspective file, read ROMD files, change a
 * version's attribute category, and purge old versions through a stored procedure after checking
 * project links.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.XMLDomParser;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Adds manager-level queries on top of DocVersionDB and calls the inherited setupResultFields,
 * loadData, setDocCategory, unmarkAsDeleted and saveSubitems on itself. No instance fields are
 * declared, so each call works only on its arguments and on objects it creates locally. Each query
 * method opens its own Statement on ctx.getConnection() and closes it before returning.
 */
public class DocVersionMgrDB extends DocVersionDB {

    /**
     * Shared by the instance and static methods alike. Most catch blocks log at SEVERE under the
     * method's name and then rethrow, so callers still see the original exception.
     */
    private static final Logger _logger = LogMgr.getLogger(DocVersionMgrDB.class);


    /**
     * Fills list with lightweight DocVersion objects that carry only the version ID and document
     * ID. One object is added per row of DocVersion_ByTypeQ whose document and version are both
     * not flagged deleted. No doc-type condition is added, so every such row is returned.
     */
    public void loadVersionIds(AppContext ctx, Vector<DocVersion> list) throws java.sql.SQLException {
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("DocVersion_ByTypeQ");
            // setupResultFields comes from the parent class and chooses the selected columns; the
            // loop below reads only the docVer_Id and doc_Id aliases, so those must stay among
            // them.
            setupResultFields(formatter);
            formatter.addBooleanWhereField(false, "doc_deleted");
            formatter.addBooleanWhereField(false, "docVer_deleted");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // The list is emptied only after executeQuery has succeeded, so a failing query leaves
            // the caller's previous contents untouched, while a query with no rows leaves it
            // empty.
            list.removeAllElements();

            DocVersion lDocVersion = null;
            while (rs.next()) {
                lDocVersion = new DocVersion();
                lDocVersion.setObjectID(JdbcUtility.getID(rs, "docVer_Id"));
                lDocVersion.setDocumentID(JdbcUtility.getID(rs, "doc_Id"));
                list.addElement(lDocVersion);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadVersionIdsByDoctype", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadVersionIdsByDoctype", ex);
            throw ex;
        } finally {
            // Close failures are swallowed so they cannot replace an SQL or runtime exception
            // already propagating from the try block.
            try { if (null != rs) { rs.close(); } if (null != s) { s.close(); } }
            catch (java.sql.SQLException ex) { }
        }
    }


    /**
     * loadDocVersionProjMgrPermission :
     * it loads the Document Version project manager Permission.
     * roles: Project Manager/Group Project Manager.
     * steps:
     * 1: get my role is "Project Manager"?
     * a. find the projects the doc version is in.
     * b. are the projects "templates"? then "view" permission
     * c. am I the project manager of one of these projects that contain the document version?
     * d. yes then admin permission.
     * 2. if no admin permission was found but the doc version is in a template, return the Permission with "view"
     * 3: return null otherwise.
     *
     * @param ctx
     * @param versionID: Document Version ID
     * @param managerID: manager ID
     * @param groupPM  : analysis is done for group project manager
     * @return Permission
     */
    private Permission loadDocVersionProjMgrPermission(AppContext ctx, String versionID, String managerID, boolean groupPM) throws java.sql.SQLException {
        // This initial Permission is never returned: every returning path either builds a fresh
        // Permission or returns null.
        Permission perm = new Permission();				// create return parameter.
        ProjectMgrDB projectMgrDB = new ProjectMgrDB();
        // Accumulates across the whole loop, so a template found on an earlier project still
        // yields view when no later project grants admin.
        boolean docSitsInTemplate = false;

//		set permission, depending the groupPM is true/false
        if (!groupPM) {
//	 1: get my role is "Project Manager"?
            UserDB userDB = new UserDB();
            UserRole role = new UserRole();
            // In the user branch nothing at all is granted unless userDB confirms the
            // project-manager role; role is passed in but not read afterwards in this method.
            if (userDB.isProjectManager(ctx, managerID, role)) {
//	 1.a. find the projects the doc is in.
                Vector<Project> projectList = new Vector<Project>();
                // loads all projects in which the document version stays
                projectMgrDB.loadProjectsUsingDocVersion(ctx, versionID, projectList);


                if (projectList != null)
                {
                    // Worked example: projects [T, P] where T is a template managed by someone
                    // else and P is managed by managerID. T sets docSitsInTemplate, then P returns
                    // admin at once. With only [T] the loop ends and view is returned; with
                    // neither case the result is null.
                    for (Project project : projectList) {
//	 1.b. are the projects "templates"?
                        if (project.isTemplate()) {
                            docSitsInTemplate = true;
                        }

//	 1.c. am I the project manager of one/many of these projects that contained the document version?
                        boolean isManager = projectMgrDB.isProjectManager(ctx, project, managerID);
//	 1.d am i the project manager of this project?
                        if (isManager) {
                            perm = new Permission();
                            perm.setAdminPerm();
                            return perm;
                        }
                    }
                }
            }
        } else {
            // The group branch skips the role check entirely. It grants admin only when a project
            // is flagged group-PM and its manager ID equals managerID, ignoring case. managerID
            // here is the group ID passed from loadGroupPermission and must not be null, since
            // equalsIgnoreCase is called on it.
            Vector<Project> projectList = new Vector<Project>();
            projectMgrDB.loadProjectsUsingDocVersion(ctx, versionID, projectList);
            // VectorUtils.isEmptyOrNull guards this branch; the user branch checks only for null,
            // and a for-each over an empty vector simply does nothing there.
            if (!VectorUtils.isEmptyOrNull(projectList)) {
                for (Project project : projectList) {
                    if (project.isTemplate()) {
                        docSitsInTemplate = true;
                    }
                    if (project.isGroupPM() && (managerID.equalsIgnoreCase(project.getManagerID()))) {
                        perm = new Permission();
                        perm.setAdminPerm();
                        return perm;
                    }
                }
            }
        }
        // Reached only when no project granted admin; a single template project among the
        // version's projects is enough for view.
        if (docSitsInTemplate) {    // if doc-version lists in at least one template
            perm = new Permission();
            perm.setView(true);
            return perm;
        }
        return null;
    }

    /**
     * <p/>
     * loadDocProjMgrPermission :
     * it loads the Document  project manager Permission.
     * roles: Project Manager.
     * steps:
     * 1: get my role is "Project Manager"?
     * a. is the doc in a project the user owns? then admin permission.
     * b. else, is the doc in a template? then "view" permission.
     * 2: return null if neither applies.
     *
     * @param docID:   doc ID
     * @param userID : user ID
     * @return Permission
     * @throws java.sql.SQLException
     */
    private Permission loadDocProjMgrPermission(AppContext ctx, String docID, String userID) throws java.sql.SQLException {
        Permission perm = new Permission();                // create return parameter.
        UserDB userDB = new UserDB();
        UserRole role = new UserRole();
        // Both checks are gated by the role, so a user without it gets null here even when the
        // document sits in a template, and loadUserPermission then falls back to folder and
        // project permissions.
        if (userDB.isProjectManager(ctx, userID, role))        // step 1.ok.
        {
            // Ownership is tested before the template check, so a user who owns a template project
            // holding the document gets admin rather than view.
            if (isDocInProjectsUserOwns(ctx, userID, docID)) //  condition a is true?
            {
                perm = new Permission();
                perm.setAdminPerm();
                return perm;
            } else {
                if (isDocInTemplate(ctx, docID))        // condition "b" is true ..
                {
                    perm = new Permission();
                    perm.setView(true);
                    return perm;
                }
            }
        }
        return null;
    }

    /**
     * loadDocGroupProjMgrPermission :
     * it loads the Document group project manager Permission.
     * step 1: 	is doc in a project the group manages?
     * --> yes -> return admin permission
     * else:
     * return null.
     *
     * @param ctx
     * @param docID: doc ID
     * @param groupID
     * @return Permission
     * @throws java.sql.SQLException
     */
    private Permission loadDocGroupProjMgrPermission(AppContext ctx, String docID, String groupID) throws java.sql.SQLException {
        // Unlike the doc-version route with groupPM true, no template check is made here. A
        // document that sits only in template projects therefore yields null, and the caller falls
        // back to folder and project group permissions.
        Permission perm = new Permission();                // create return parameter.
//	 step 1: 	is doc in the project the the group owns?
        if (isDocInProjectsGroupOwns(ctx, groupID, docID))    // step 1.
//	--> step 1aok-> PM of the prj in which containe doc-version = Permission "Admin"
        {
            perm = new Permission();
            perm.setAdminPerm();
            return perm;
        } else {
            return null;
        }
    }

    /**
     * loadDocUserPermission :
     * it loads the user permission to access a doc ID.
     *
     * @param ctx
     * @param docID
     * @param userID
     * @return perm
     * @throws Exception
     */
    public Permission loadDocUserPermission(AppContext ctx, String docID, String userID) throws Exception {
        // Delegates with isDoc true, so docID is treated as a document ID and the document-level
        // manager route is used.
        Permission perm = loadUserPermission(ctx, docID, userID, true);
        return perm;
    }

    /**
     * Resolves the version to its document and checks the document-level permission. Every version
     * of one document therefore gets the same answer, and the version-level route of
     * loadUserPermission with isDoc false is not used. It returns null when the version does not
     * load.
     */
    public Permission loadDocVersionUserPermission(AppContext ctx, String docVersionID, String userID) throws Exception {
        Permission perm = null;
        DocVersion version = new DocVersion();
        DocVersionDB docVersionDB = new DocVersionDB();
        if (docVersionDB.load(ctx, docVersionID, version)) {
            String docID = version.getDocumentID();
            perm = loadDocUserPermission(ctx, docID, userID);
        }
        return perm;
    }


    /**
     * loadDocGroupPermission :
     * it loads the group permission to access a doc ID.
     *
     * @param ctx
     * @param docID
     * @param groupID
     * @return perm
     * @throws Exception
     */
    public Permission loadDocGroupPermission(AppContext ctx, String docID, String groupID) throws Exception {
        // Delegates with isDoc true; groupID is matched against group-PM projects and group folder
        // and project grants.
        Permission perm = loadGroupPermission(ctx, docID, groupID, true);
        return perm;
    }

    /**
     * loadUserPermission :
     * it loads the user permission to access a doc ID or doc-version ID.
     * steps:
     * 1: get the project manager permission; if it exists, return it.
     * 2: get all projects over the ID
     *    for each project/folder:
     *    3: get the user permission on the folder or project.
     * 4. combine these permissions & return the result.
     *
     * @param ctx
     * @param ID
     * @param isDoc: if isDoc = true => input is doc ID, else doc version ID
     * @param userID
     * @return perm
     * @throws Exception
     */
    public Permission loadUserPermission(AppContext ctx, String ID, String userID, boolean isDoc) throws Exception {
        // Stays null until one of the steps grants something, so a null return means neither a
        // manager route nor any project link produced a permission.
        Permission perm = null;
        ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();

        FolderUserPermissionMgrDB folderPermDB = new FolderUserPermissionMgrDB();
        ProjectUserPermissionMgrDB projectPermDB = new ProjectUserPermissionMgrDB();


//	 1: get the project manager permission.
        if (isDoc)  // input is doc ID?
            perm = loadDocProjMgrPermission(ctx, ID, userID);
        else
            perm = loadDocVersionProjMgrPermission(ctx, ID, userID, false);

        // A manager-route result wins outright and folder or project grants are not merged into
        // it. For example, a project manager whose document only sits in a template gets view
        // here, even if a project grant elsewhere would give more.
        if (perm != null)
            return perm;    // --->


//	2: get all projets over docID.
        Vector<ProjectDoc> projDocList = new Vector<ProjectDoc>();
        if (isDoc)   // input is doc ID?
            projDocDB.loadByDocumentId(ctx, ID, projDocList);            // load prj info over doc-ID.
        else
            projDocDB.loadByDocVersionId(ctx, ID, projDocList);            // load prj info over doc-version-ID.


        // With no project links, perm is still null at this point, because step 1 would otherwise
        // have returned already.
        if ((projDocList == null) || (projDocList.size() == 0)) // if no project over doc

            return perm;    // return "perm" no_project_manager_permission-result
        else {
            // 3: get user permission over doc-ID; for each project one permission exist.
            for (int i = 0; i < projDocList.size(); i++)    // loop by all project of doc
            {
                ProjectDoc projDoc = projDocList.elementAt(i);
                String projectID = projDoc.getProjectID();
                String folderID = projDoc.getFolderID();
//				next load project over userID
                if (folderID != null && folderID.length() > 0) {
                    // A link that has a folder uses the effective folder permission; otherwise the
                    // effective project permission is used. Example: links (P1, folder F1) and
                    // (P2, no folder) merge the F1 folder result and the P2 project result with
                    // ORPermissions. The first merge receives null as the accumulated value.
                    Permission folderUserPerm = folderPermDB.analyzeEffectiveUserFolderPermission(ctx, projectID, folderID, userID);
                    perm = Permission.ORPermissions(folderUserPerm, perm);
                } else {
                    Permission projectPerm = projectPermDB.analyzeEffectiveUserPermission(ctx, projectID, userID);
                    perm = Permission.ORPermissions(projectPerm, perm);
                }
            }
            return perm;
        }
    }

    /**
     * loadGroupPermission :
     * it loads the permission of a group to access a doc ID or doc-version ID.
     * steps:
     * 1: get the group project manager permission; if it exists, return it.
     * 2: get all projects over the ID
     * 	for each project/folder:
     * 	3: get the group permission on the folder, or else on the project.
     * 4. combine these permissions & return the result.
     *
     * @param ctx
     * @param ID
     * @param isDoc:  if isDoc = true => input is doc ID, else doc version ID
     * @param groupID
     * @return perm
     * @throws Exception
     */
    public Permission loadGroupPermission(AppContext ctx, String ID, String groupID, boolean isDoc) throws Exception {
        // For doc-version IDs the group ID is handed to loadDocVersionProjMgrPermission as
        // managerID with groupPM true, which matches it against each project's manager ID.
        Permission perm = null;
        ProjectDocMgrDB projDocDB = new ProjectDocMgrDB();
        FolderGroupPermissionMgrDB folderPermDB = new FolderGroupPermissionMgrDB();
        ProjectGroupPermissionMgrDB projectPermDB = new ProjectGroupPermissionMgrDB();


//	 1: get the group project manager permission.
        if (isDoc)  // input is doc ID?
            perm = loadDocGroupProjMgrPermission(ctx, ID, groupID);
        else
            perm = loadDocVersionProjMgrPermission(ctx, ID, groupID, true);

        // As in loadUserPermission, a group-PM result is returned alone without merging folder or
        // project grants.
        if (perm != null)
            return perm;    // --->


//	2: get all projects over docID.
        Vector<ProjectDoc> projDocList = new Vector<ProjectDoc>();
        if (isDoc)   // input is doc ID?
            projDocDB.loadByDocumentId(ctx, ID, projDocList);            // load prj info over doc-ID.
        else
            projDocDB.loadByDocVersionId(ctx, ID, projDocList);            // load prj info over doc-version-ID.


        if ((projDocList == null) || (projDocList.size() == 0)) // if no project over doc
            return perm;    // return "perm" no_project_manager_permission-result
        else {
            // 3: get group permission over doc-ID; for each project one permission exist.
            for (int i = 0; i < projDocList.size(); i++)    // loop by all project of doc
            {
                ProjectDoc projDoc = projDocList.elementAt(i);
                String projectID = projDoc.getProjectID();
                String folderID = projDoc.getFolderID();
                // For a link with a folder, an explicit folder grant for the group is used when
                // its record is loaded; otherwise the project grant for the group is used.
                // Example: folder F has no group record but project P grants view, so view is
                // merged in. A link with neither grant contributes nothing.
                if (StringUtils.checkForValue(folderID)) {
                    FolderGroupPermission groupFolderPerm = folderPermDB.findFolderGroupPermission(ctx, groupID, folderID);
                    if (groupFolderPerm.isLoaded()) {
                        perm = Permission.ORPermissions(groupFolderPerm.getPerm(), perm);
                    } else {
                        ProjectGroupPermissionView projGroupPermView = projectPermDB.findProjectGroupPermission(ctx, projectID, groupID);
                        // findProjectGroupPermission returns null when the group has no grant on
                        // the project; the link is then skipped instead of merging a missing
                        // permission.
                        if (projGroupPermView != null) {
                            perm = Permission.ORPermissions(projGroupPermView.getGroupPerm().getPerm(), perm);
                        }
                    }
                } else {
                    ProjectGroupPermissionView projectGroupPermView = projectPermDB.findProjectGroupPermission(ctx, projectID, groupID);
                    if (projectGroupPermView != null) {
                        perm = Permission.ORPermissions(projectGroupPermView.getGroupPerm().getPerm(), perm);
                    }
                }
            }
            return perm;
        }
    }


    /**
     * <p/>
     * docVersionInProjects : is doc-version in any of the given projects?
     *
     * @param ctx
     * @param list: project IDs.
     * @param versionID: document version ID.
     * @return true if the document version is in at least one of the projects
     * @throws java.sql.SQLException
     */
    protected boolean docVersionInProjects(AppContext ctx, Vector<String> list, String versionID) throws java.sql.SQLException {
        // Existence check: the query selects only the literal '1' and reads at most one row, so
        // the first matching link is enough. The version must be linked into one of the given
        // project IDs, and link rows flagged Deleted are ignored.
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("'1'");
            formatter.setView("Project_Docs");

            formatter.addIdWhereField(versionID, "Version_Id", (short) 1);
            formatter.addIdSetWhereField(list, "Project_Id");
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next())    // doc-version is in at least one project?
            {
                retval = true;
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "docVersionInProjects", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "docVersionInProjects", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return retval;
    }

    /**
     * isDocInTemplate : for a doc-ID, is any of its document versions in a template?
     *
     * @param ctx
     * @param docID
     * @return
     */
    protected boolean isDocInTemplate(AppContext ctx, String docID) throws java.sql.SQLException {
        // Looks at Project_Doc_VersionQ rows for any version of the document and needs just one
        // row whose project is a template and not flagged deleted. Only the project's own deleted
        // flag is checked.
        boolean docIsInTemplate = false;
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Project_Doc_VersionQ");
            formatter.addIdWhereField(docID, "D_Id", (short) 1);
            formatter.addBooleanWhereField(true, "P_IsTemplate");
            formatter.addBooleanWhereField(false, "P_Deleted");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next())    // any project with template eq "true"?
            {
                docIsInTemplate = true;    // yes, doc-version is listed in at least one project which is template.
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isDocInTemplate", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isDocInTemplate", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return docIsInTemplate;
    }

    /**
     * Same test as isDocInTemplate but keyed on one version through V_Id, so other versions of the
     * same document in templates do not count.
     */
    protected boolean isDocVersionInTemplate(AppContext ctx, String docVersionID) throws java.sql.SQLException {
        boolean docIsInTemplate = false;
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Project_Doc_VersionQ");
            formatter.addIdWhereField(docVersionID, "V_Id", (short) 1);
            formatter.addBooleanWhereField(true, "P_IsTemplate");
            formatter.addBooleanWhereField(false, "P_Deleted");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next())    // any project with template eq "true"?
            {
                docIsInTemplate = true;    // yes, doc-version is listed in at least one project which is template.
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isDocVersionInTemplate", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isDocVersionInTemplate", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return docIsInTemplate;
    }


    /**
     * isDocInProjectsUserOwns : checks a specific doc against the projects the user owns.
     *
     * @param ctx
     * @param userID
     * @param docID
     * @return
     */
    protected boolean isDocInProjectsUserOwns(AppContext ctx, String userID, String docID) throws java.sql.SQLException {
        // Builds a sub-select of P_Id for the projects in Own_ProjectsQ that belong to userID and
        // are not deleted. Its text becomes the Project_Id condition of an outer query on
        // Project_Docs for the document, and any non-deleted link row means true.
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            // create sub query.
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            formatterSelect.clear();
            formatterSelect.setView("Own_ProjectsQ");
            formatterSelect.addResultField("P_Id");
            formatterSelect.addIdWhereField(userID, "U_Id", (short) 1);
            formatterSelect.addBooleanWhereField(false, "P_Deleted");
            // The sub-select text is captured here before the second formatter is taken from the
            // context and cleared, so clearing cannot lose it.
            String subStatementString = formatterSelect.getStatement();
//		create main statement, as Select from &project doc version,& use subQuery.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("'1'");
            formatter.setView("Project_Docs");
            formatter.addIdWhereField(docID, "Doc_Id", (short) 1);
            formatter.addStringWhereField(subStatementString, "Project_Id", (short) 9, (short) -1);
            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next())
                retval = true;
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isDocInProjectsUserOwns", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isDocInProjectsUserOwns", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return retval;
    }

    /**
     * isDocInProjectsGroupOwns : checks a specific doc against the projects a group manages.
     *
     * @param ctx
     * @param groupID
     * @param docID
     * @return
     */
    protected boolean isDocInProjectsGroupOwns(AppContext ctx, String groupID, String docID) throws java.sql.SQLException {
        // Same shape as isDocInProjectsUserOwns, but the sub-select picks non-deleted projects
        // whose manager ID is the group ID and whose group-PM flag is set.
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            // create sub query.
            SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
            formatterSelect.clear();
            formatterSelect.setView("ProjectsQ");
            formatterSelect.addResultField("P_Id");
            formatterSelect.addIdWhereField(groupID, "P_Manager_Id", (short) 1);
            formatterSelect.addBooleanWhereField(true, "P_Group_PM");
            formatterSelect.addBooleanWhereField(false, "P_Deleted");
            String subStatementString = formatterSelect.getStatement();
//		create main statement, as Select from &project doc version,& use subQuery.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("'1'");
            formatter.setView("Project_Docs");
            formatter.addStringWhereField(subStatementString, "Project_Id", (short) 9, (short) -1);
            formatter.addIdWhereField(docID, "Doc_Id", (short) 1);

            formatter.addBooleanWhereField(false, "Deleted");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next())
                retval = true;
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isDocInProjectsGroupOwns", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isDocInProjectsGroupOwns", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return retval;
    }

    /**
     * Changes the attribute category of a version and makes sure each attribute of the new
     * category has a value for that version. The version must be the document's latest, otherwise
     * a SecurityException is thrown. Values for attributes outside the new category are left in
     * place.
     */
    public void changeDocVersionCategory(AppContext ctx, String versionID, String newCategoryID) throws Exception {
        DocVersionDB docVersionDB = new DocVersionDB();
        DocumentDB docDB = new DocumentDB();
        DocVerAttrMgrDB docAttrDB = new DocVerAttrMgrDB();
        //	first load version
        DocVersion docVersion = new DocVersion();
        boolean retval = docVersionDB.load(ctx, versionID, docVersion);
        String docID = docVersion.getDocumentID();

//		load doc:
        Document doc = new Document();
        // Only the latest version may change category. With a last version index of 4, a version
        // whose counter is 4 proceeds and one whose counter is 3 reaches the SecurityException
        // below; a document that fails to load ends there too.
        retval = docDB.load(ctx, docID, doc);
//		Next compare this version with latest-version of the doc..
        if ((retval) && (doc.getLastVersionIndex() == docVersion.getVersionCounter())) {
//		get all attributes of doc because we have to check them later..
            Vector<DocVerAttrValue> docAttrList = new Vector<DocVerAttrValue>();
            // Existing values are indexed by attribute ID, and a later value with the same ID
            // overwrites an earlier one. If the load returns false the table stays empty, so every
            // attribute of the new category is treated as new.
            retval = docAttrDB.loadAllDocAttrValues(ctx, docID, versionID, docAttrList);
            Hashtable<String, DocVerAttrValue> existAttributeTable = new Hashtable<String, DocVerAttrValue>();
            if (retval) {
                String key = null;
                for (int i = 0; i < docAttrList.size(); i++) {
                    DocVerAttrValue attr = docAttrList.elementAt(i);
                    key = attr.getAttributeID();
                    existAttributeTable.put(key, attr);
                }
            }

//		load the new category; use no category when it is missing or deleted
            CategoryDB categoryDB = new CategoryDB();
            Category newCategory = new Category();
            categoryDB.load(ctx, newCategoryID, newCategory);
            // A missing or deleted category turns into null before setDocCategory and
            // loadMemberAttributes run, so the version ends up with no category and the member
            // list comes from a null category ID.
            if (!newCategory.isLoaded() || newCategory.isDeleted())
                newCategoryID = null;

//		set the new category
            this.setDocCategory(ctx, docID, versionID, newCategoryID);


//		get attributes of the new category
            Vector<Attribute> attrList = new Vector<Attribute>();
            CategoryListDB categoryListDB = new CategoryListDB();
            categoryListDB.loadMemberAttributes(ctx, newCategoryID, attrList);

            DocVerAttrValue docAttr;
            Map<String, DocVerAttrValue> existingObjects = null;

            // Three cases per attribute. It may already have a value and be flagged deleted, in
            // which case the existing value is unmarked. It may already have a value and not be
            // flagged deleted, which changes nothing. Or it may have no value, and a new one is
            // inserted.
            for (int i = 0; i < attrList.size(); i++) {
                Attribute attr = attrList.elementAt(i);
                String key, attrID;
                attrID = attr.getObjectID();

                if (existAttributeTable.containsKey(key = attrID)) {
//		the attribute already has a value for this version
                    if (attr.isDeleted()) {
                        // An existing value whose attribute is flagged deleted is unmarked in
                        // Doc_Attributes instead of getting a second value.
                        DocVerAttrValue existAttr = existAttributeTable.get(key);
                        unmarkAsDeleted(ctx, existAttr.getObjectID(), DocVerAttrValueDB.TABLENAME);
                    }
                } else {
                    // the attribute is new for this version: create a value for it
                    docAttr = new DocVerAttrValue();
                    docAttr.setAttributeID(attrID);
                    docAttr.setDocumentID(docID);
                    docAttr.setDocumentVersionID(versionID);

                    // The existing values are loaded lazily on the first attribute that needs an
                    // insert, so no extra query runs when all attributes already have values. The
                    // lookup may return null, and insert receives that as it is.
                    if (existingObjects == null)
                        // load the existing values only once
                        existingObjects = docAttrDB.findDocAttributeValues(ctx, docID, versionID, false);

                    DocVerAttrValue existingObject = existingObjects.get(attrID);

                    docAttrDB.insert(ctx, existingObject, docAttr);
                }
            }
        } else {    // the doc-version is not the last version
            // Also reached when the document could not be loaded, because retval is false in that
            // case.
            throw new SecurityException("Cannot (re)set Attribute Category of a Document Version as it is not the latest Version of the Document.");
        }
    }

    /**
     * Load a list of Document Versions based on their Ids.
     *
     * @param ctx                a valid application context
     * @param docVersionIds      a list containing DocVersion ids.
     * @param resultsList        the results list to be filled.
     * @throws java.sql.SQLException
     * @exception java.lang.IllegalArgumentException
     *                                   if a required parameter is null or wrong.
     */
    public void loadListByIds(
            AppContext ctx, Collection<String> docVersionIds, Collection<DocVersion> resultsList)
            throws java.sql.SQLException {
        // A null sort order means no ORDER BY field is added in loadListByIdsInOrder.
        loadListByIdsInOrder(ctx, docVersionIds, resultsList, null);
    }

    /**
     * Load a list of Document Versions based on their Ids, and order the result.
     *
     * @param ctx                a valid application context
     * @param docVersionIds      a list containing DocVersion ids.
     * @param resultsList        the results list to be filled.
     * @param sortOrder          an ordered list of column names to order the
     *                           result by (pass null for the default order).
     * @throws java.sql.SQLException
     * @exception java.lang.IllegalArgumentException
     *                                   if a required parameter is null or wrong.
     */
    public void loadListByIdsInOrder(
            AppContext ctx, Collection<String> docVersionIds, Collection<DocVersion> resultsList, List<String> sortOrder)
            throws java.sql.SQLException {
        // The null checks run before any SQL is built, so an invalid call fails with
        // IllegalArgumentException and does not touch resultsList.
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null or blank");
        }
        if (null == docVersionIds) {
            throw new IllegalArgumentException(
                    "vector of version ids parameter cannot be null or blank");
        }
        if (null == resultsList) {
            throw new IllegalArgumentException(
                    "results list vector parameter cannot be null or blank");
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("Doc_Version");
        // When the ID collection fails CollectionUtils.checkForValue, no ID condition is added, so
        // the query then matches every version not flagged deleted.
        if (CollectionUtils.checkForValue(docVersionIds)) {
            formatter.addIdSetWhereField(docVersionIds, "ID");
        }
        formatter.addBooleanWhereField(false, "Deleted");
        // Column names are appended to ORDER BY in list order, so the first entry is the primary
        // sort key.
        if (CollectionUtils.checkForValue(sortOrder)) {
            for (String columnName : sortOrder) {
                formatter.addOrderByField(columnName);
            }
        }

        // resultsList is cleared before the query runs, so a failing query leaves it empty rather
        // than holding the old contents.
        resultsList.clear();
        DocVersionDB versionDB = new DocVersionDB();

        // try-with-resources closes the ResultSet and then the Statement, on success and on
        // failure alike.
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {
            while (rs.next()) {
                DocVersion version = new DocVersion();
                versionDB.loadData(rs, version);
                resultsList.add(version);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "DocVersionMgrDB::loadListByIdsInOrder", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "DocVersionMgrDB::loadListByIdsInOrder", ex);
            throw ex;
        }
    }

    /**
     * Returns the LucenePerspective for a given DocVersion
     *
     * @param ctx
     * @param docVersion
     * @param doc
     * @return LucenePerspectiveData
     * @throws Exception
     */
    public LucenePerspectiveData loadLuceneData(AppContext ctx, DocVersion docVersion, Document doc) throws Exception {

        // Returns the parsed Lucene perspective of a version and creates the perspective file
        // first when none is recorded. It returns null when the document cannot be loaded, when no
        // generator is available, when the perspective is still missing after generation, or when
        // parsing fails. A missing file outside blob mode throws instead.
        if (null != ctx) {
            if (docVersion != null && docVersion.isLoaded()) {
                LucenePerspectiveData luceneData = null;
                boolean isBlobMode = ctx.isFileBlob();
                String docVersionId = docVersion.getObjectID();
                Perspective perspective = new Perspective();
                PerspectiveDB perspectiveDB = new PerspectiveDB();
                // The perspective is looked up by version ID and the fixed name Lucene_20.0; that
                // same name is used again after generation, so both lookups must agree.
                perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "Lucene_20.0", perspective);
                if (!perspective.isLoaded()) {
                    // The generator needs a loaded Document, so one is loaded from the version's
                    // document ID when the caller passes none; failure logs a warning and returns
                    // null.
                    if (doc == null || !doc.isLoaded()) {
                        doc = new Document();
                        if (!new DocumentDB().load(ctx, docVersion.getDocumentID(), doc)) {
                            _logger.log(java.util.logging.Level.WARNING,"Could not load Document with ID: " + docVersion.getDocumentID());
                            return luceneData;
                        }
                    }
                    // A null generator, for example when the doc type does not load, skips
                    // generation; the perspective then stays unloaded and the method returns null.
                    PerspectiveFileGenerator pfg = getPerspectiveFileGeneratorForDocVersion(ctx, docVersion, doc);
                    if (pfg != null) {
                        try {
                            pfg.generateLucene();
                        } finally {
                            // cleanWorkingEnv runs even when generateLucene throws; that exception
                            // still propagates to the caller.
                            pfg.cleanWorkingEnv();
                        }
                        // The perspective object was filled before generation, so it is queried
                        // again to pick up the record that generation created.
                        perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "Lucene_20.0", perspective);
                    }
                }
                if (perspective.isLoaded()) {
                    // The file is expected under the per-version perspectives directory, with the
                    // file name stored in the perspective record.
                    File tmpFile = new File(ctx.getDocumentPerspectivesDir(docVersionId), perspective.getFileName());
                    if (!tmpFile.exists()) {
                        // Outside blob mode a missing file is an error. In blob mode the file is
                        // rebuilt from the storage record of this version with a fixed perspective
                        // type ID, and a missing record throws as well.
                        if (!isBlobMode) {//if there is no file in perspectives folder we will try to get it from database ONLY when we work in blob mode
                            _logger.log(java.util.logging.Level.SEVERE,"Lucene file is not found: " + tmpFile.getAbsolutePath());
                            throw new IllegalArgumentException("Lucene file is not found");
                        }
                        DocVersionStorageDB verStorageDB = new DocVersionStorageDB();
                        DocVersionStorage verStorage = verStorageDB.findByVersionIDPerspectiveTypeID(ctx, docVersionId, "00001_0000000003", false, false);
                        if (null == verStorage || !verStorage.isLoaded()) {
                            throw new IllegalArgumentException("Lucene blob file is not found");
                        }
                        //load blob from database into the perspective file
                        verStorageDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", verStorage.getObjectID(), tmpFile.getAbsolutePath());
                    }
                    //since we got the Lucene file, let's parse the data
                    InputStream openedROMDFile = null;
                    try {
                        // The file is parsed with a DocumentBuilder from
                        // DocumentBuilderFactoryHelper, and the DOM root is handed to
                        // LucenePerspectiveData.importLucenePerspectiveXml.
                        openedROMDFile = new FileInputStream(tmpFile);
                        final DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
                        final DocumentBuilder parser = factory.newDocumentBuilder();
                        final InputSource inSource = new InputSource(openedROMDFile);
                        final Node luceneFileXMLDocumentNode = parser.parse(inSource);
                        final XMLDomParser xmlDomParser = new XMLDomParser();

                        luceneData = LucenePerspectiveData.importLucenePerspectiveXml(xmlDomParser, luceneFileXMLDocumentNode);

                    } catch (ParserConfigurationException e) {
                        _logger.log(java.util.logging.Level.SEVERE,"ParserConfigurationException: Lucene file could not be parsed. Error details: " +
                                e.getMessage() + ". File to be found on the following path:" + tmpFile.getAbsolutePath());
                    } catch (SAXException e) {
                        _logger.log(java.util.logging.Level.SEVERE,"SAXException: Lucene file could not be parsed. Error details: " +
                                e.getMessage() + ". File to be found on the following path:" + tmpFile.getAbsolutePath());
                    } catch (IOException e) {
                        _logger.log(java.util.logging.Level.SEVERE,"IOException: Lucene file could not be parsed. Error details: " +
                                e.getMessage() + ". File to be found on the following path:" + tmpFile.getAbsolutePath());
                    } finally {
                        // The stream is closed here on every path; a failing close is ignored.
                        if (openedROMDFile != null) {
                            try {
                                openedROMDFile.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                return luceneData;
            } else {
                throw new IllegalArgumentException("Document Version parameter is invalid");
            }
        } else {
            throw new IllegalArgumentException("AppContext parameter cannot be null");
        }
    }

    /**
     * Builds a PerspectiveFileGenerator from the plugin registered for the version's doc type. It
     * returns null when the doc type does not load or when any exception occurs; exceptions are
     * logged as warnings and not rethrown, so callers must check for null.
     */
    private PerspectiveFileGenerator getPerspectiveFileGeneratorForDocVersion(AppContext ctx, DocVersion docVersion, Document doc) {
        PerspectiveFileGenerator pfg = null;
        try {
            DocType docType = new DocType();
            new DocTypeDB().load(ctx, docVersion.getDocTypeID(), docType);
            if (docType.isLoaded()) {
                DocTypePlugin curDocVersionDTPlugin = DocTypeListDB.getDocTypePlugin(docType.getObjectID());
                pfg = new PerspectiveFileGenerator(ctx, curDocVersionDTPlugin, doc, docVersion, null);
            }
        } catch (SQLException e) {
            _logger.log(java.util.logging.Level.WARNING,"SQL Exception raised while initializing PerspectiveFileGenerator for Document Version: " +
                    docVersion.getObjectID() + ". Details: " + e.getMessage());
        } catch (Exception e) {
            _logger.log(java.util.logging.Level.WARNING,"An unknown Exception raised while initializing PerspectiveFileGenerator for Document Version: " +
                    docVersion.getObjectID() + ". Details: " + e.getMessage());
        }
        return pfg;
    }

    /**
     * True when any Doc_Version row matches the ID; no Deleted condition is added, so deleted
     * versions still count as in use.
     */
    public static boolean isVersionIDInUse(AppContext ctx, String documentVersionID) throws java.sql.SQLException {
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Doc_Version");
            formatter.addStringWhereField(documentVersionID, "ID", (short) 1, (short) -1);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {    // document version id already in use?
                retval = true;
            }

            // Closing already inside the try means a close failure turns a found ID into false;
            // the finally block then closes the same objects again.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException ignore) {
                retval = false;
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isVersionIDInUse", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "isVersionIDInUse", ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return retval;
    }

    /**
     * Collects the Encoded_Name and Romd values of every Doc_Version row matching idFilter, with
     * no deleted filter. Nulls and empty strings are skipped, and the TreeSet sorts and removes
     * duplicates. Example: rows (a.bin, a.xml) and (b.bin, null) give {a.bin, a.xml, b.bin}.
     */
    public static Set<String> filesInUse(AppContext ctx, String idFilter) throws java.sql.SQLException {

        TreeSet<String> out = new TreeSet<String>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("Encoded_Name");
        formatter.addResultField("Romd");
        formatter.setView("Doc_Version");
        formatter.addStringWhereField(idFilter, "ID", (short) 10, (short) -1);
        String statementString = formatter.getStatement();
        Statement s = null;
        ResultSet rs = null;

        try {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            String oneName;
            while (rs.next()) {
                // Indices 1 and 2 follow the order in which the two result fields were added
                // above, so reordering those calls changes nothing but adding a field needs a new
                // index here.
                for (int i : new int[]{1, 2}) {
                    oneName = rs.getString(i);
                    if ((oneName == null) || (oneName.length() == 0)) {
                        continue;
                    }
                    out.add(oneName);
                }
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "filesInUse", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "filesInUse", ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException stu) {
            }
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException stu) {
            }
        }

        return out;
    }
    /**
     * Returns the DocVersion even when the load fails, so callers must test isLoaded rather than
     * compare with null.
     */
    public static DocVersion getDocVersionByID(AppContext ctx, String id) throws java.sql.SQLException {
        DocVersionDB docVersionDB = new DocVersionDB();
        DocVersion docVersion = new DocVersion();
        docVersionDB.load(ctx,id,docVersion);
        return docVersion;
    }
    /**
     * Returns the sorted, de-duplicated IDs of Doc_Version rows matching idFilter, deleted rows
     * included.
     */
    public static Set<String> versionsInUse(AppContext ctx, String idFilter) throws java.sql.SQLException {

        TreeSet<String> out = new TreeSet<String>();
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("ID");
        formatter.setView("Doc_Version");
        formatter.addStringWhereField(idFilter, "ID", (short) 10, (short) -1);
        String statementString = formatter.getStatement();
        Statement s = null;
        ResultSet rs = null;

        try {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            String oneName;
            while (rs.next()) {
                oneName = rs.getString(1);
                out.add(oneName);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "versionsInUse", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "versionsInUse", ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException stu) {
            }
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException stu) {
            }
        }

        return out;
    }

    /**
     * Loads one DocVersionView per row of Document_VersionQ for the given IDs, ordered by document
     * name and then version counter. No deleted condition is added. An empty ID collection is
     * rejected up front, so the size check further down always passes.
     */
    public void loadDocVersionViewListByIds(
            AppContext ctx, Collection<String> docVersionIds, List< DocVersionView> resultsList)
            throws java.sql.SQLException {
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null or blank");
        }
        if (null == docVersionIds || docVersionIds.size() == 0) {
            throw new IllegalArgumentException(
                    "vector of version ids parameter cannot be null or empty");
        }
        if (null == resultsList) {
            throw new IllegalArgumentException(
                    "results list vector parameter cannot be null or empty");
        }

        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Document_VersionQ");

            if (0 != docVersionIds.size()) {
                formatter.addIdSetWhereField(docVersionIds, "V_Id");
            }

            formatter.addOrderByField("D_DocName");
            formatter.addOrderByField("V_Version_counter");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Cleared only after the query succeeded, so a failing query keeps the caller's
            // previous contents.
            resultsList.clear();
            Document doc = null;
            DocumentDB docDB = new DocumentDB();

            DocVersionDB versionDB = new DocVersionDB();
            DocVersion version = null;
            DocVersionView docVersionView = null;
            while (rs.next()) {

                version = new DocVersion();
                // Version and document are both filled from the same view row, so the view must
                // expose the columns that both loadDataFromView methods read.
                versionDB.loadDataFromView(rs, version);
                version.successfulUpdate();

                doc = new Document();
                docDB.loadDataFromView(rs, doc);
                doc.successfulUpdate();

                docVersionView = new DocVersionView();
                docVersionView.setDoc(doc);
                docVersionView.setDocVersion(version);
                resultsList.add(docVersionView);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionViewListByIds", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionViewListByIds", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }
    }

    /**
     * loadDocVersionViewById :
     * Load doc version view with document data by id.
     *
     * @param ctx
     * @param docVersionId
     * @return docVersionView
     * @throws java.sql.SQLException
     */
    public DocVersionView loadDocVersionViewById(AppContext ctx, String docVersionId) throws java.sql.SQLException {

        // Wraps the single ID in a one-element vector and returns the first loaded view, or null
        // when no row matches.
        Vector<String> idList = new Vector<String>(1);
        Vector<DocVersionView> resultList = new Vector<DocVersionView>(1);
        idList.add(docVersionId);
        loadDocVersionViewListByIds(ctx, idList, resultList);

        if (resultList.size() > 0) {
            return resultList.get(0);
        } else {
            return null;
        }
    }

    /**
     * <p/>
     * Load a list of Document Version View based on their Ids.
     *
     * @param ctx           a valid application context
     * @param docVersionIds a list containing DocVersion ids.
     * @param resultsList   the results list to be filled.
     * @throws java.sql.SQLException
     * @exception java.lang.IllegalArgumentException
     *                                   if a required parameter is null or wrong.
     */
    public void loadDocVersionViewWithProjectListByIDs(
            AppContext ctx, Vector<String> docVersionIds, Vector<DocVersionView> resultsList)
            throws java.sql.SQLException {
        // Each row of Project_Doc_VersionQ is turned into a view with one project and one folder,
        // so a version found in several rows yields several views, ordered by document name and
        // version counter.
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null or blank");
        }
        if (VectorUtils.isEmptyOrNull(docVersionIds)) {
            throw new IllegalArgumentException(
                    "vector of version ids parameter cannot be null or blank");
        }
        if (null == resultsList) {
            throw new IllegalArgumentException(
                    "results list vector parameter cannot be null");
        }

        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Doc_VersionQ");

            formatter.addIdSetWhereField(docVersionIds, "V_Id");

            formatter.addOrderByField("D_DocName");
            formatter.addOrderByField("V_Version_counter");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Cleared only after the query succeeded, so a failing query keeps the previous
            // contents.
            resultsList.removeAllElements();
            DocVersionView docVersionView = null;
            while (rs.next()) {
                docVersionView = loadDocVersionViewFromDBView(rs);
                resultsList.addElement(docVersionView);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionViewWithProjectListByIDs", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionViewWithProjectListByIDs", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }
    }

    /**
     * Loads the given version to learn its document, then asks DocumentDB for that document's
     * latest version. It returns null when either load fails; when the given version is already
     * the latest, an equal version is returned as a new object.
     */
    public DocVersion loadLatestVersionByVersionID(AppContext ctx, String docVersionID) throws java.sql.SQLException {

        DocVersionDB docVersionDB = new DocVersionDB();
        DocumentDB documentDB = new DocumentDB();

        DocVersion currentDocVersion = new DocVersion();
        DocVersion latestDocVersion = new DocVersion();

        if (docVersionDB.load(ctx, docVersionID, currentDocVersion))    // load doc version.
        {
            // load latest version.
            if (documentDB.loadLatestVersion(ctx, currentDocVersion.getDocumentID(), latestDocVersion)) {
                return latestDocVersion;
            }
        }
        return null;
    }


    /**
     * Returns the version IDs of the given doc type that are not deleted and are flagged both as
     * the latest version of their revision and as directly linked into a project. The doc type ID
     * must pass IdGenerator.isIDFormat, otherwise IllegalArgumentException is thrown before any
     * query.
     */
    public Vector<String> loadLatestDocVersionByDocType(AppContext ctx, String docTypeId) throws java.sql.SQLException {
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null or blank");
        }
        if (!IdGenerator.isIDFormat(docTypeId)) {
            throw new IllegalArgumentException("Document Type cannot be null or blank");
        }

        Statement s = null;
        java.sql.ResultSet rs = null;
        Vector<String> resultsList = new Vector<>();

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("V_Id");
            formatter.setView("Document_Version_And_ProjectQ");
            formatter.addStringWhereField(docTypeId, "V_Doc_Type_Id", (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "V_Deleted");
            formatter.addBooleanWhereField(true, "V_IsLatestVersionOfRevision");
            formatter.addBooleanWhereField(true, "P_IsDirectlyLinkedIntoVersion");

            String statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);


            while (rs.next()) {
                resultsList.add(JdbcUtility.getID(rs, "V_Id"));
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionIDByProjectNameDocNameVersionNr", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionIDByProjectNameDocNameVersionNr", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }
        return resultsList;
    }

    /**
     * <p>
     * Loads a document version ID based on the project name, document name and version number
     * </p>
     *
     * @param ctx             a valid application context
     * @param projName        the project name of the document.
     * @param docName         the document name of the document, it should be unique.
     * @param docVersionIndex the index of document version.
     * @throws java.sql.SQLException
     * @return the document version ID if it exists in the Database, null otherwise.
     * @exception java.lang.IllegalArgumentException
     *                                   if a required parameter is null or wrong.
     */
    public String loadDocVersionIDByProjectNameDocNameVersionNr(
            AppContext ctx, String projName, String docName, int docVersionIndex)
            throws java.sql.SQLException {
        // Arguments are checked first: both names must pass StringUtils.checkForValue and the
        // version index must be at least 1, so 0 or a negative value throws before any query.
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null or blank");
        }
        if (!StringUtils.checkForValue(projName)) {
            throw new IllegalArgumentException("Project Name cannot be null or blank");
        }
        if (!StringUtils.checkForValue(docName)) {
            throw new IllegalArgumentException("Document Name cannot be null or blank");
        }
        if (docVersionIndex < 1) {
            throw new IllegalArgumentException("Document Version index cannot be lower than 1");
        }

        Statement s = null;
        java.sql.ResultSet rs = null;
        String outputDocVersionID = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.addResultField("V_Id");
            formatter.setView("Document_Version_And_ProjectQ");
            formatter.addStringWhereField(projName, "P_ProjectName");
            formatter.addStringWhereField(docName, "D_DocName");
            formatter.addIntWhereField(docVersionIndex, "V_Version_counter", (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "V_Deleted");

            String statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);


            // Each row overwrites the previous ID, so when several rows match, the last row in
            // database order wins; with no row the method returns null.
            while (rs.next()) {
                outputDocVersionID = JdbcUtility.getID(rs, "V_Id");
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionIDByProjectNameDocNameVersionNr", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionIDByProjectNameDocNameVersionNr", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }
        return outputDocVersionID;
    }

    /**
     * <p>
     * Load a list of Document Version View and their Project(s) based on Doc Ids.
     *
     * @param ctx         a valid application context.
     * @param docIds      a list containing Document ids.
     * @param resultsList the results list to be filled.
     * @param filterList  optional filter criteria.
     * @throws java.sql.SQLException
     * @exception java.lang.IllegalArgumentException
     *                                   if a required parameter is null or wrong.
     */
    public void loadDocVersionViewWithProjectListByDocIDs(AppContext ctx, Vector<String> docIds,
     Vector<DocVersionView> resultsList, Vector<Criteria> filterList) throws java.sql.SQLException {

        // Returns one view per project-link row for all versions of the given documents, ordered
        // by document name and version counter. Optional criteria are turned into WHERE conditions
        // by Filter.buildWhereClause before the document ID set is added, so both apply together.
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null or blank");
        }

        if (VectorUtils.isEmptyOrNull(docIds)) {
            throw new IllegalArgumentException(
                    "vector of document ids parameter cannot be null or blank");
        }

        if (null == resultsList) {
            throw new IllegalArgumentException(
                    "results list vector parameter cannot be null");
        }

        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Project_Doc_VersionQ");
            if (filterList != null && filterList.size() > 0) {
                Filter filter = new Filter();
                filter.buildWhereClause(formatter, filterList);
            }

            formatter.addIdSetWhereField(docIds, "D_Id");

            formatter.addOrderByField("D_DocName");
            formatter.addOrderByField("V_Version_counter");
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            resultsList.removeAllElements();

            DocVersionView docVersionView = null;
            while (rs.next()) {
                docVersionView = loadDocVersionViewFromDBView(rs);
                resultsList.addElement(docVersionView);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionViewWithProjectListByDocIDs", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionViewWithProjectListByDocIDs", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }
    }

    /**
     * <p>
     * Loads the latest doc version in the project by Doc Id.
     *
     * @param ctx          a valid application context.
     * @param documentID   the ID of document.
     * @param projectID    the ID of project to load from.
     * @throws java.sql.SQLException
     * @return The latest document version in the project by Doc Id
     * @exception java.lang.IllegalArgumentException
     *                                   if a required parameter is null or wrong.
     */
    public DocVersionView loadLatestProjectDocVersionViewByDocID(AppContext ctx, String documentID, String projectID) throws java.sql.SQLException {
        // Looks up non-deleted rows of the document in the given project, where project, link,
        // document and version all are not deleted, and returns the first as a view, or null when
        // none match. No ordering is added, so the row taken is whichever the database returns
        // first.
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null or blank");
        }
        if (!StringUtils.checkForValue(documentID)) {
            throw new IllegalArgumentException("Document ID parameter cannot be null or blank");
        }
        if (!StringUtils.checkForValue(projectID)) {
            throw new IllegalArgumentException("Project ID parameter cannot be null or blank");
        }

        DocVersionView docVersionView = null;
        String statementString = "";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView("Project_Doc_VersionQ");
        formatter.addIdWhereField(documentID, "D_Id", (short) 1);
        formatter.addIdWhereField(projectID, "P_Id", (short) 1);
        formatter.addBooleanWhereField(false, "P_Deleted");
        formatter.addBooleanWhereField(false, "PFDV_Deleted");
        formatter.addBooleanWhereField(false, "D_Deleted");
        formatter.addBooleanWhereField(false, "V_Deleted");

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(formatter.getStatement())) {

            // statementString is set only after the query ran and is used just as the log message
            // on failure.
            statementString = formatter.getStatement();
            if (rs.next()) {
                docVersionView = loadDocVersionViewFromDBView(rs);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, statementString, ex);
            throw ex;
        }
        return docVersionView;
    }

    /**
     * <p>
     * Load a list of Document Version View.
     *
     * @param ctx         a valid application context
     * @param resultsList the results list to be filled.
     * @throws java.sql.SQLException
     * @exception java.lang.IllegalArgumentException
     *                                   if a required parameter is null or wrong.
     */

    public void loadDocVersionViewList(
            AppContext ctx, Vector<Criteria> filterList, int pageNumber, int pageSize, Vector<DocVersionView> resultsList)
            throws java.sql.SQLException {
        // Returns one page of document views limited to each document's latest version. Optional
        // criteria become WHERE conditions, and resultsList is cleared before the query runs.
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null or blank");
        }

        if (null == resultsList) {
            throw new IllegalArgumentException(
                    "results list vector parameter cannot be null or blank");
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Document_VersionQ");
        if (filterList != null && filterList.size() > 0) {
            Filter filter = new Filter();
            filter.buildWhereClause(formatter, filterList);
        }
        // Keeps only rows whose version counter equals the document's last version index: a
        // document with last index 3 contributes only its row with counter 3.
        formatter.addColumnWhereField("D_Last_Version_Index", "V_Version_counter");
        formatter.addOrderByField("D_DocName");
        formatter.addOrderByField("D_Id");
        // Document ID and version ID come after the name in the sort keys so documents sharing a
        // name still sort the same way between page requests.
        formatter.addOrderByField("V_Id");

        // pageNumber is one-based for callers and converted for getPagedStatement: page 1 becomes
        // 0, page 2 becomes 1.
        String statementString = formatter.getPagedStatement(pageNumber - 1, pageSize);
        resultsList.removeAllElements();
        Document doc = null;
        DocVersion version = null;
        DocVersionView docVersionView = null;
        DocumentDB docDB = new DocumentDB();
        DocVersionDB versionDB = new DocVersionDB();

        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {
            while (rs.next()) {
                version = new DocVersion();
                versionDB.loadDataFromView(rs, version);
                version.successfulUpdate();

                doc = new Document();
                docDB.loadDataFromView(rs, doc);
                doc.successfulUpdate();

                docVersionView = new DocVersionView();
                docVersionView.setDoc(doc);
                docVersionView.setDocVersion(version);
                resultsList.addElement(docVersionView);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionViewList", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadDocVersionViewList", ex);
            throw ex;
        }
    }

    /**
     * Count the number of document version with empty filesize
     *
     * @param ctx
     * @return
     * @throws SQLException
     */
    public static long countDocVersionWithEmptyFilesize(AppContext ctx) throws java.sql.SQLException {
        // Reads the first column of the first row as an int into a long and returns it, or 0 when
        // the query gives no row.
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        long totalDocs = 0;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Document_VersionQ");
            formatter.addResultField("V_Id", (short) 9);
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            if (rs.next()) {
                totalDocs = JdbcUtility.getInt(rs, 1);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "countDocVersionWithEmptyFilesize", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "countDocVersionWithEmptyFilesize", ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return totalDocs;
    }

    /**
     * Same loop as loadVersionIds but over Document_VersionQ: only version ID and document ID are
     * set, and rows whose document or version is flagged deleted are left out. The list is emptied
     * only after the query succeeded.
     */
    public void loadVersionWithEmptyFilesize(AppContext ctx, Vector<DocVersion> list) throws java.sql.SQLException {
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Document_VersionQ");
            setupResultFields(formatter);
            formatter.addBooleanWhereField(false, "doc_deleted");
            formatter.addBooleanWhereField(false, "docVer_deleted");

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            list.removeAllElements();
            DocVersion lDocVersion = null;
            while (rs.next()) {
                lDocVersion = new DocVersion();
                lDocVersion.setObjectID(JdbcUtility.getID(rs, "docVer_Id"));
                lDocVersion.setDocumentID(JdbcUtility.getID(rs, "doc_Id"));
                list.addElement(lDocVersion);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadVersionWithEmptyFilesize", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadVersionWithEmptyFilesize", ex);
            throw ex;
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
                if (null != s) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }
    }

    /**
     * @param ctx
     * @throws SQLException
     */
    public static  String buildEmptyFilesize(AppContext ctx) throws java.sql.SQLException {
        // Only builds and returns SQL text over Doc_Version for non-deleted rows; nothing is
        // executed and no connection is used, so the caller decides how to run or embed it.
        String statementString = "";

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Doc_Version");
            formatter.addResultField("ID", (short) 9);
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addResultField("File_Size", (short) 10);
            statementString = formatter.getStatement();
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "buildEmptyFilesize", ex);
            throw ex;
        }

        return statementString;
    }
    /**
     * Loads full DocVersion objects through the inherited loadData for rows whose ID matches
     * substring. No deleted condition is added, and an empty vector is returned when nothing
     * matches.
     */
    public Vector<DocVersion> loadVersionWithIdLikeSubString(AppContext ctx, String substring) throws java.sql.SQLException {
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        Vector<DocVersion> docVersions = new Vector<DocVersion>();

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            this.setupResultFields(formatter);
            formatter.setView("Doc_Version");

            formatter.addStringWhereField(substring, "ID", (short) 2, (short) -1);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            DocVersion lDocVersion = null;
            while (rs.next()) {
                lDocVersion = new DocVersion();
                this.loadData(rs, lDocVersion);
                docVersions.addElement(lDocVersion);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadVersionWithIdLikeSubString", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadVersionWithIdLikeSubString", ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return docVersions;
    }

    /**
     * Load the list of doc versions which the encoded name match a substring
     *
     * @param ctx
     * @param substring
     * @return
     * @throws SQLException
     */
    public Vector<DocVersion> loadVersionWithEncNameEndWithSubString(AppContext ctx, String substring) throws java.sql.SQLException {
        // Same as loadVersionWithIdLikeSubString but matches substring against Encoded_Name
        // instead of ID.
        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;

        Vector<DocVersion> docVersions = new Vector<DocVersion>();

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            this.setupResultFields(formatter);
            formatter.setView("Doc_Version");

            formatter.addStringWhereField(substring, "Encoded_Name", (short) 10, (short) -1);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            DocVersion lDocVersion = null;
            while (rs.next()) {
                lDocVersion = new DocVersion();
                this.loadData(rs, lDocVersion);
                docVersions.addElement(lDocVersion);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadVersionWithEncNameEndWithSubString", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadVersionWithEncNameEndWithSubString", ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }

        return docVersions;
    }

    /**
     * Returns null when the version has no ROMD value, when its ROMD file does not exist, or when
     * reading fails; read failures are logged and swallowed, so null covers all these cases.
     */
    public String getRomdDataString(AppContext ctx, DocVersion dv) {

        try {
            if (!StringUtils.checkForValue(dv.getROMD())) {
                return null;
            }
            File file = ctx.getDocVersionROMDFile(dv);
            if (!FileUtils.lazyFileExist(file)) {
                return null;
            }

            return FileUtils.readFileAsString(file);

        } catch (Exception ex) {
            _logger.log(java.util.logging.Level.SEVERE,"issue when trying to read ROMD", ex);
        }
        return null;
    }

    /**
     * Matches an XML declaration only at the very start of the text, from "<?xml " up to the first
     * "?>", with no '?' or '>' inside. For example, <?xml version="1.0"?><romd/> becomes <romd/>,
     * while leading whitespace before the declaration prevents a match.
     */
    private static  Pattern pattern= Pattern.compile("^<\\?xml [^\\?>]+\\?>");

    /**
     * Returns the ROMD text without its leading XML declaration so it can be embedded in another
     * XML document; a null or empty read is returned as is.
     */
    public String getRomdDataStringNoDeclaration(AppContext ctx, DocVersion dv) {
        String romdData = getRomdDataString(ctx, dv);

        if (romdData != null && romdData.length() > 0) {
            // remove XML declaration. I.e. deleting from '<?xml ..' until '?>'
            Matcher matcher=pattern.matcher(romdData);
            romdData  = matcher.replaceAll("");
        }

        return romdData;
    }

    /**
     * Returns views for all non-deleted versions of one document with the given revision, ordered
     * by version counter, each built from one row of Document_VersionQ. An empty list means no
     * match.
     */
    public List<DocVersionView> loadDocVersionViewListByRevision(AppContext ctx, String documentId,  int revision) throws java.sql.SQLException {


        String statementString = "";
        Statement s = null;
        java.sql.ResultSet rs = null;
        DocVersionView docVersionView = null;
        List<DocVersionView>  docVersionViews = new ArrayList<DocVersionView>();
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView("Document_VersionQ");
            setupResultFields(formatter);

            formatter.addIdWhereField(documentId, "V_Doc_Id", (short) 1);
            formatter.addIntWhereField(revision, "V_Revision", (short) 1, (short) -1);
            formatter.addBooleanWhereField(false, "V_Deleted");

            formatter.addOrderByField("V_Version_counter", (short) -1, (short) 1);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            Document doc = null;
            DocumentDB docDB = new DocumentDB();

            DocVersionDB versionDB = new DocVersionDB();
            DocVersion version = null;

            while (rs.next()) {
                docVersionView = new DocVersionView();
                version = new DocVersion();
                versionDB.loadDataFromView(rs, version);
                version.successfulUpdate();
                doc = new Document();
                docDB.loadDataFromView(rs, doc);
                doc.successfulUpdate();
                docVersionView.setDoc(doc);
                docVersionView.setDocVersion(version);
                docVersionViews.add(docVersionView);
            }
        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadByRevision", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(java.util.logging.Level.SEVERE, "loadByRevision", ex);
            throw ex;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (s != null) {
                    s.close();
                }
            } catch (java.sql.SQLException ex) {
            }
        }
        return docVersionViews;
    }

    /**
     * Attaches the given values to the version and persists them through the inherited
     * saveSubitems, so the list passed in becomes the version's attribute list.
     */
    public void saveDocVersionAttributes(AppContext ctx, DocVersion docVersion, Vector<DocVerAttrValue> attList) throws Exception {
        docVersion.setAttributeList(attList);
        saveSubitems(ctx, docVersion);
    }

    /**
     * Updates only the View3D column of one version. When updateModifiedDate is true,
     * last_modified is also set to the current time. The statement text is logged with any
     * failure, and a failing close is logged but not thrown.
     */
    public void saveDocVersionView3D(AppContext ctx, String docVerId, int view3D, boolean updateModifiedDate) throws SQLException {
        String statementString = "";
        Statement s = null;
        try {
            SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
            formatter.clear();
            formatter.setView("Doc_Version");
            formatter.addIntField("View3D", view3D);
            if(updateModifiedDate){
                Date now = new Date();
                formatter.addTimestampField("last_modified",new Timestamp(now.getTime()));
            }
            formatter.addIdWhereField(docVerId, "ID", (short) 1);
            statementString = formatter.getUpdateStatement();
            s = ctx.getConnection().createStatement();
            s.executeUpdate(statementString);

        } catch (java.sql.SQLException ex) {
            _logger.logp(java.util.logging.Level.SEVERE, null, "saveDocVersionView3D", statementString, ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.logp(java.util.logging.Level.SEVERE, null, "saveDocVersionView3D", statementString, ex);
            throw ex;
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (SQLException ex) {
                _logger.logp(java.util.logging.Level.SEVERE, null, "saveDocVersionView3D", statementString, ex);

            }
        }
    }

    /**
     * Builds a view from one row of a project-aware query. The row must hold version, document and
     * project columns plus PFDV_Folder_Id. The view gets exactly one project, whose folder list
     * holds one Folder with only its ID set, even when that ID is empty.
     */
    public DocVersionView loadDocVersionViewFromDBView(ResultSet rs) throws java.sql.SQLException {

        DocumentDB docDB = new DocumentDB();
        DocVersionDB versionDB = new DocVersionDB();
        ProjectDB projDB = new ProjectDB();


        DocVersion version = new DocVersion();
        versionDB.loadDataFromView(rs, version);
        version.successfulUpdate();

        Document doc = new Document();
        docDB.loadDataFromView(rs, doc);
        doc.successfulUpdate();

        Project project = new Project();
        projDB.loadDataFromView(rs, project);
        project.successfulUpdate();

        Vector<Project> projList = new Vector<Project>();
        projList.add(project);

        Folder folder = new Folder();
        String folderID = JdbcUtility.getID(rs, "PFDV_Folder_Id");
        folder.setObjectID(folderID);
        Vector<Folder> folderList = new Vector<Folder>();
        folderList.addElement(folder);
        project.setFolderList(folderList);

        DocVersionView docVersionView = new DocVersionView();
        docVersionView.setDoc(doc);
        docVersionView.setDocVersion(version);
        docVersionView.setProjectList(projList);

        return docVersionView;
    }

    /**
     * Returns, for each requested document, a view of its latest version that is linked into a
     * project, carrying every project that version is linked into. Only rows where version,
     * project, link and document are all not deleted are considered. A HashMap collects the
     * result, so its order is not defined.
     */
    public List<DocVersionView> getLatestVersionViewOfDocuments(AppContext ctx, Collection<String> documentIDs) throws java.sql.SQLException {
        String cteAlias = "x";
        String columnAlias = "isLatestVersion"; // specify the column name


        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        // The window expression flags a row with 1 when its version counter equals the highest
        // counter of its document. WHERE filters are applied before the window function, so the
        // maximum is taken over non-deleted linked rows only: a newer version with no project link
        // is not counted.
        formatter.addResultField("Project_Doc_VersionQ.*");

        //Added another column to identify the latest version of a document
        formatter.addResultField("CASE WHEN V_Version_counter = MAX(V_Version_counter) OVER(PARTITION BY V_Doc_Id) THEN 1 ELSE 0 END", columnAlias);
        formatter.setView("Project_Doc_VersionQ");
        formatter.addIdSetWhereField(documentIDs, "V_Doc_Id");
        formatter.addBooleanWhereField(false, "V_Deleted");
        formatter.addBooleanWhereField(false, "P_Deleted");
        formatter.addBooleanWhereField(false, "PFDV_Deleted");
        formatter.addBooleanWhereField(false, "D_Deleted");
        // The inner statement text is captured before the formatter is cleared and reused for the
        // outer select over the CTE alias, which keeps only rows flagged 1.
        String subQuery = formatter.getStatement();

        formatter.clear();
        formatter.setView(cteAlias);

        //filter the necessary records
        formatter.addBooleanWhereField(true, columnAlias);

        //build final statement
        String query = "WITH " + cteAlias + " AS ( " + subQuery + " ) " + formatter.getStatement();

        // Worked example: document A has version 2 linked in P1 and P2 and version 1 linked in P3.
        // The query returns two rows for version 2, and the merge below yields one view of version
        // 2 with projects [P1, P2].
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(query)) {
            List<DocVersionView> dvvList = new ArrayList<>();
            DocVersionView dvv;
            while (rs.next()) {
                dvv = loadDocVersionViewFromDBView(rs);
                dvvList.add(dvv);
            }

            Map<String, DocVersionView> dvvMap = new HashMap<>();
            // Rows are merged by document ID. The first row's view is kept, and each later row
            // adds its single project only if a project with the same ID is not already there.
            for (DocVersionView d : dvvList) {
                String documentID = d.getDoc().getObjectID();
                if (dvvMap.containsKey(documentID)) {
                    DocVersionView actualDvv = dvvMap.get(documentID);
                    boolean foundProject = false;
                    for (Project p : actualDvv.getProjectList()) {
                        if (Objects.equals(p.getObjectID(), d.getProjectList().get(0).getObjectID())) {
                            foundProject = true;
                        }
                    }
                    if (!foundProject)
                        actualDvv.getProjectList().add(d.getProjectList().get(0));
                } else {
                    dvvMap.put(documentID, d);
                }
            }
            //return the latest version of each document, with all the projects it is in
            return new ArrayList<>(dvvMap.values());
        } catch (SQLException ex) {
            // Only the method name is logged here, without the exception, before it is rethrown.
            _logger.log(Level.SEVERE, "DocumentMgrDB:getLatestVersionViewOfDocuments");
            throw ex;
        }

    }

    /**
     * Purges the lowest nrVersionToPurge versions of the version's document through the
     * PURGE_AND_SHIFT_VERSIONS stored procedure, after two guards. The version's counter must be
     * greater than the count, and no version linked into a project may fall inside the purged
     * range. Failures are reported as WebCenterRemoteException before any purge starts.
     */
    public static void shiftVersionNumbers(AppContext ctx, DocVersion docVersion, int nrVersionToPurge) throws java.sql.SQLException, WebCenterRemoteException {//if we try to purge too many versions, thrown an exception
        // Example: counter 5 with 5 to purge throws here, while counter 5 with 3 to purge goes on
        // to the project check.
        if (docVersion.getVersionCounter()<=nrVersionToPurge){
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    ("Error while purging document versions: the version counter ("+docVersion.getVersionCounter()+") is lower than the number of versions to purge ("+nrVersionToPurge
                            +"). "));
        }

        //no version linked into a project may have a version counter lower than or equal to the number of versions to purge
        ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
        Vector<ProjectDoc> list = new Vector<>();
        //loading the project links made for the versions of this document
        projectDocMgrDB.loadByDocumentId(ctx, docVersion.getDocumentID(),list);
        // Each linked version is loaded on its own. With 3 to purge, a project holding version 2
        // or 3 stops the purge with INVALIDPARAMETER_TAG, while versions 4 and above pass.
        if (list!=null){
            //checking all linked versions
            for (ProjectDoc projectDoc : list ){
                String docVersionID = projectDoc.getVersionID();
                DocVersionDB docVersionDB = new DocVersionDB();
                DocVersion docVersionInProject=new DocVersion();
                docVersionDB.load(ctx, docVersionID, docVersionInProject);

                String errorMsg = "There is a document version active in a project that would be purged if we execute the purging of document versions. Hence the versions will not be purged. ";
                //if the version counter of one of the linked document versions is lower (or equals) than the number of versions to be purged, we stop the purging
                if (docVersionInProject.getVersionCounter()<=nrVersionToPurge) {
                    _logger.log(java.util.logging.Level.SEVERE, "DocVersionDB.PURGE_AND_SHIFT_VERSIONS", errorMsg);
                    throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, errorMsg);
                }
            }
        }
        // if at this point we do not have exceptions we can begin the sp
        String query = "{call PURGE_AND_SHIFT_VERSIONS(?,?)}"; //passing parameters to sp
        // The procedure receives the document ID and the count and is run only after both guards
        // passed; SQL failures are logged and rethrown.
        try (

                CallableStatement cs = ctx.getConnection().prepareCall(query)) {
            cs.setString(1, docVersion.getDocumentID());
            cs.setInt(2,nrVersionToPurge);
            cs.execute();

        } catch (java.sql.SQLException ex) {
            _logger.log(java.util.logging.Level.SEVERE,"DocVersionDB.PURGE_AND_SHIFT_VERSIONS", ex);
            throw ex;
        }
    }

}
