/*
 * Copies a project or template into a new project and marks projects as templates, building on
 * ProjectDB's load and save. The public entry points load the source and then hand off to
 * copyProject. copyProject strips the loaded object of its identity, inserts it under the ID held
 * in the CopyProject definition, and then copies members, attributes, folders, approval rules,
 * documents, BOM, permissions, tasks, events, discussions and related setup rows in a fixed order.
 * The document copy fills maps from old to new document and version IDs, which the BOM and
 * reference-attribute steps read. Every step uses the AppContext's connection and ID generator;
 * the class itself keeps only a logger and the annotation file extension.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMMgrDB;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.discussions.DiscussionMention;
import com.dorviza.webcenter.discussions.DiscussionMentionMgrDB;
import com.dorviza.webcenter.discussions.DiscussionMessageMgrDB;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionParticipantMgrDB;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType;
import com.dorviza.webcenter.discussions.DiscussionThreadDB;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocNotLoadedException;
import com.dorviza.webcenter.exceptions.DocVersionNotLoadedException;
import com.dorviza.webcenter.functional.FileNotFoundCallback;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.ruleengine.RuleEngineMgrDB;
import com.dorviza.webcenter.service.WcTaskSchedulerUtilities;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.dam.DocumentDAMLinkDB;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Subclass of ProjectDB whose row mapping adds the IsTemplate column. The copy helpers are static
 * and get every dependency as a parameter, so they can be called without an instance, as the
 * instance entry points do with copyProject.
 */
public class TemplateDB extends ProjectDB {
   /**
    * Extension of viewer annotation files. copyViewDataFiles leaves files with it out of a copy
    * unless annotations are requested, and hasAnnotationFile searches for it.
    */
   private static final String ANNOTATION_FILE_EXT = "xfdf";
   private static final Logger _logger = Logger.getLogger(TemplateDB.class.getName());

   public TemplateDB() {
   }

   /**
    * Lets ProjectDB map the common columns first and reads IsTemplate only when that succeeded.
    * Because of the cast, the object passed must be a Template; any other Project type fails with
    * ClassCastException before the flag is read.
    */
   protected boolean loadData(ResultSet rs, Project project) throws SQLException {
      boolean retval = false;
      retval = super.loadData(rs, project);
      if (retval) {
         try {
            ((Template) project).setIsTemplate(JdbcUtility.getBoolean(rs, "IsTemplate"));
            retval = true;
         }
         catch (SQLException ex) {
            // Both handlers log only the message and rethrow the same exception, so callers still
            // see the original type.
            _logger.logp(Level.SEVERE, "TemplateDB", "loadData", ex.getMessage());
            throw ex;
         }
         catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, "TemplateDB", "loadData", ex.getMessage());
            throw ex;
         }
      }
      return retval;
   }

   /**
    * Every row written through this class gets IsTemplate set to true. Errors are logged and
    * rethrown.
    */
   protected void setupData(SqlUpdateFormatter formatter, Project object) {
      try {
         super.setupData(formatter, object);
         formatter.addBooleanField("IsTemplate", true);
      }
      catch (Exception ex) {
         _logger.logp(Level.SEVERE, "TemplateDB", "setupData", ex.getMessage());
         throw new RuntimeException(ex);
      }
   }

   /**
    * Writes the template flag and clears SRC_TEMPLATE_ID for the project in one UPDATE keyed by
    * its ID, then deep-copies the project's rules onto the same project ID. The statement is
    * closed in finally, and a failure while closing is swallowed so it cannot replace an exception
    * already in flight.
    */
   public void makeProjectTemplate(AppContext ctx, Project project, boolean flag) throws Exception {
      String statementString = "";
      Statement s = null;
      try {
         String projectID = project.getObjectID();
         SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
         formatter.clear();
         formatter.setView("Projects");
         formatter.addBooleanField("IsTemplate", flag);
         formatter.addStringField("SRC_TEMPLATE_ID", null, false); // Template cannot have template
         formatter.addIdWhereField(projectID, "ID", (short) 1);
         statementString = formatter.getUpdateStatement();
         s = ctx.getConnection().createStatement();
         s.executeUpdate(statementString);

         // deep-copy rules from project to itself
         RuleEngineMgrDB ruleEngineMgrDB = new RuleEngineMgrDB();
         ruleEngineMgrDB.deepCopyRulesByProjectId(ctx, projectID);

         project.setIsTemplate(true);

      }
      catch (Exception ex) {
         _logger.log(Level.SEVERE, "TemplateDB : makeProjectTemplate", ex);
         throw ex;
      }
      finally {
         try {
            if (s != null) {
               s.close();
            }
         }
         catch (java.sql.SQLException e) {
         }
      }
   }

   /**
    * Reads the project row by ID and returns its IsTemplate value. When no row matches, the result
    * stays false, so callers cannot tell an unknown ID from a non-template.
    */
   public boolean isProjectTemplate(AppContext ctx, String projectID) throws SQLException {
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;
      boolean retval = false;
      try {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("Projects");
         formatter.addIdWhereField(projectID, "ID", (short) 1);
         statementString = formatter.getStatement();
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery(statementString);
         if (rs.next()) {
            retval = JdbcUtility.getBoolean(rs, "IsTemplate");
         }
      }
      catch (SQLException ex) {
         // The SQL text is logged with the exception to show which statement failed.
         _logger.logp(Level.SEVERE, "TemplateDB", "isProjectTemplate", statementString, ex);
         throw ex;
      }
      finally {
         try {
            if (rs != null) {
               rs.close();
            }
            if (s != null) {
               s.close();
            }
         }
         catch (SQLException e) {
         }
      }
      return retval;
   }

   /**
    * Loads the source into the caller's project object only to check it; copyProject loads it
    * again. Returns null without copying when the source is not loaded or not flagged as a
    * template, and createTemplateFromTemplate uses that null as its signal to stop. Otherwise
    * returns the map from old to new document version IDs.
    */
   public Map<String, DocVersionPair> createProjectFromTemplate(AppContext ctx, Operator operator,
         CopyProject template, Project project, FileNotFoundCallback fileNotFound) throws SQLException, Exception {

      Map<String, DocVersionPair> oldNewDocVersionIds = null;
      try {
         ProjectDB projectDB = new ProjectDB();
         projectDB.load(ctx, template.fromProjectID, project);
         if (project.isLoaded() && project.isTemplate()) {
            oldNewDocVersionIds = copyProject(ctx, operator, template, project, false, fileNotFound);
         }
      }
      catch (Exception ex) {
         _logger.log(Level.SEVERE, "TemplateDB : createProjectFromTemplate", ex);
         throw ex;
      }
      return oldNewDocVersionIds;
   }

   public void createTemplateFromTemplate(AppContext ctx, Operator operator, CopyProject fromTemplate, Project project, FileNotFoundCallback fileNotFound)
         throws SQLException, Exception {
	   // The source ID is trimmed first because it is used both for the copy and for the
	   // landing-page lookup below.
	   fromTemplate.setFromProjectID(fromTemplate.getFromProjectID().trim());
	   
	   // the manager of the new template is never a group
	   fromTemplate.setNewPMisGroup(false);
	   
	   // Customer and location are cleared, so copyProject takes them from the source template
	   // through copyCustomer.
	   fromTemplate.setCustomerId(null);
	   fromTemplate.setLocationId(null);
	   
	   // A null result means the source was not a loaded template. Nothing was inserted, so the
	   // template flag and landing-page steps are skipped.
	   if (createProjectFromTemplate(ctx, operator, fromTemplate, project, fileNotFound) == null) {
		   return;
	   }
	   // Runs after the copy because copyProject inserts the row with the template flag cleared on
	   // the object and with the source template recorded; this call sets the flag and clears that
	   // column.
	   makeProjectTemplate(ctx, project, true);
	   TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
	   // copyProject ran with becomeTemplate false, so it skipped its own landing-page step. The
	   // source template's landing page setup is copied here instead, and only when its JSON holds
	   // a value.
	   TemplateConfigSetup templateConfig = templateConfigSetupDB.getLandingPageData(ctx, fromTemplate.getFromProjectID());
	   if(StringUtils.checkForValue(templateConfig.getLandingPageJSON())) {
		   templateConfig.setTemplateID(fromTemplate.getNewProjectId());
		   // The copied config is inserted under a fresh ID from the site's generator, keyed to
		   // the new template's ID.
		   String id = ctx.getIdGenerator().getNextTemplateConfSetupIndex(ctx.getSiteID());
	       templateConfigSetupDB.insert(ctx, id, templateConfig);
	   }
   }

   /**
    * Makes a new template from any project. The source is loaded into the template object, and
    * manager, customer and location are cleared on the copy definition. The copy then runs with
    * becomeTemplate true, and the new row is flagged as a template. A source that cannot be loaded
    * raises a plain Exception. All errors are logged and rethrown.
    */
   public Map<String, DocVersionPair> createTemplateFromProject(AppContext ctx, Operator operator, CopyProject project, Project template,
         FileNotFoundCallback fileNotFound) throws SQLException, Exception {
      Map<String, DocVersionPair> oldNewDocVersionIds = null;
      try {
         ProjectDB projectDB = new ProjectDB();
         projectDB.load(ctx, project.fromProjectID, template);
         if (template.isLoaded()) {
            // With these empty, copyProject keeps the manager loaded from the source and takes
            // customer and location from the source through copyCustomer.
            project.setManagerId(null);
            project.setCustomerId(null);
            project.setLocationId(null);
            // Read before copyProject because, with becomeTemplate true, that call sets the
            // object's source template ID to null, and makeProjectTemplate then clears the column
            // as well. The value kept here names the template the source project came from, if
            // any.
            String sourceTemplateID = template.getSrcTemplateID();
            
            oldNewDocVersionIds = copyProject(ctx, operator, project, template, true, fileNotFound);
            makeProjectTemplate(ctx, template, true);
            TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
            // The landing page comes from the source project's own template, not from the project
            // itself. sourceTemplateID may be null when the source was not made from a template.
            TemplateConfigSetup templateConfig = templateConfigSetupDB.getLandingPageData(ctx, sourceTemplateID);
            if(StringUtils.checkForValue(templateConfig.getLandingPageJSON())) {
			   templateConfig.setTemplateID(project.getNewProjectId());
			   String id = ctx.getIdGenerator().getNextTemplateConfSetupIndex(ctx.getSiteID());
		       templateConfigSetupDB.insert(ctx, id, templateConfig);
	        }
         }
         else {
        	 throw new Exception("createTemplateFromProject");
         }
      }
      catch (Exception ex) {
         _logger.log(Level.SEVERE, "TemplateDB : createTemplateFromProject", ex);
         throw ex;
      }
      return oldNewDocVersionIds;
   }


   /**
    * Copies at most one complex approval rule, the one matching the four source IDs, onto the
    * destination IDs. Callers pass null folder, document and version IDs to address the
    * project-level rule, or null document and version IDs for a folder rule. The loaded rule
    * object is reused: its own IDs are cleared and the destination IDs set before it is saved.
    */
   private static void copyCAppRule(AppContext ctx, String srcProjectID, String srcFolderID, String srcDocID, String srcDocVersionID, String destProjectID,
         String destFolderID, String destDocID, String destDocVersionID) throws SQLException, Exception {
      // Complex Approval Rules
      ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
      ComplexApprovalRule cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, srcProjectID, srcFolderID, srcDocID, srcDocVersionID);
      if (cApprule != null) {
         cApprule.clearIDs();
         cApprule.initialize(destProjectID, destFolderID, destDocID, destDocVersionID);
         complexApprovalRuleDB.saveComplexAppRule(ctx, cApprule);
      }
   }

   /**
    * Adds a fresh copy of each source user and group member to the project in memory; nothing is
    * written here. Clearing the object ID, project ID and loaded flag marks each copy as new, and
    * the deleted flag is reset in case the source entry carried it. copyProject inserts the
    * project after this.
    */
   public static void copyMembers(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      ProjectDB pDB = new ProjectDB();
      Vector<ProjectUserMember> tempUserMembersList = new Vector<ProjectUserMember>(5, 5);
      pDB.loadProjectUserMembers(ctx, templateID, tempUserMembersList, null, true);
      for (ProjectUserMember curTemplateUserMember : tempUserMembersList) {
         ProjectUserMember pum = new ProjectUserMember();
         pum.copy(curTemplateUserMember);
         pum.setLoaded(false);
         pum.setDeleted(false);
         pum.setObjectID("");
         pum.setProjectID("");
         project.addUserMember(pum);
      }
      Vector<ProjectGroupMember> tempGroupMembersList = new Vector<ProjectGroupMember>(5, 5);
      pDB.loadProjectGroupMembers(ctx, templateID, tempGroupMembersList, null, true);
      for (ProjectGroupMember curTemplateGroupMember : tempGroupMembersList) {
         ProjectGroupMember pgm = new ProjectGroupMember();
         pgm.copy(curTemplateGroupMember);
         pgm.setLoaded(false);
         pgm.setDeleted(false);
         pgm.setObjectID("");
         pgm.setProjectID("");
         project.addGroupMember(pgm);
      }
   }

   /**
    * Falls back to the source's customer data when the copy definition names no customer. Customer
    * and location are copied together and only when a customer ID is present; the salesperson has
    * its own check. A source that is missing or deleted leaves the project unchanged.
    */
   private static void copyCustomer(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      ProjectDB pDB = new ProjectDB();
      Project existingTemplate = new Project();
      pDB.load(ctx, templateID, existingTemplate);
      if (existingTemplate != null && existingTemplate.isLoaded() && !existingTemplate.isDeleted()) {
         String customerID = existingTemplate.getCustomerID();
         if (customerID != null && customerID.length() > 0) {
            project.setCustomerID(customerID);
            String locationID = existingTemplate.getLocationID();
            project.setLocationID(locationID);
         }
         String salespersonID = existingTemplate.getSalespersonID();
         if (salespersonID != null && salespersonID.length() > 0) {
            project.setSalespersonID(salespersonID);
         }
      }
   }

   /**
    * Builds the project's attribute value list from two sources. When sourceAttrProjectID is a
    * valid ID, that project's values come first, and those whose attribute belongs to the
    * template's category are reset as new, modified rows. Template values are then added only for
    * attributes the source did not supply. Example: the source has A1 and A2 and the template has
    * A2 and A3; the list ends with the source's A1 and A2 and the template's A3.
    */
   private static void copyAttributes(AppContext ctx, String templateID, Project project, String sourceAttrProjectID) throws SQLException, Exception {
      ProjectDB pDB = new ProjectDB();
      Project templateProject = new Project();
      pDB.load(ctx, templateID, templateProject);
      if (templateProject.isLoaded()) {
         // The new project takes the template's category, and the category attribute list read
         // below is for that category.
         project.setCategoryID(templateProject.getCategoryID());
      }
      Vector<ProjectAttribute> attrList = new Vector<ProjectAttribute>();
      HashSet<String> attrIDs = new HashSet<>();

      if (IdGenerator.isIDFormat(sourceAttrProjectID)) {
          CategoryDB categoryDB = new CategoryDB();
          Vector<AttributeCategory> attributeList = new Vector<>();
          categoryDB.loadAttributeList(ctx, templateProject.getCategoryID(), attributeList);

          HashSet<String> templateAttrIDs = new HashSet<>();
          for (AttributeCategory attrCat : attributeList) {
              templateAttrIDs.add(attrCat.getAttributeID());
          }

          pDB.loadAttributeValues(ctx, sourceAttrProjectID, attrList, null);

          for (int i = 0; i < attrList.size(); ++i) {
              ProjectAttribute pa = attrList.elementAt(i);
              if (templateAttrIDs.contains(pa.getAttributeID())) {
                  pa.setLoaded(false);
                  pa.setObjectID("");
                  pa.setProjectID("");
                  pa.setDeleted(false);
                  pa.setModified(true);
              }
              // Every source attribute ID is recorded, including those outside the category, so
              // the template pass below never adds a second value for the same attribute.
              attrIDs.add(pa.getAttributeID());
          }
      }
      
  	  Vector<ProjectAttribute> templateAttrList = new Vector<ProjectAttribute>();
	  pDB.loadAttributeValues(ctx, templateID, templateAttrList, null);
	  // add all template attributes not already added from the source project
	  for (int i = 0; i < templateAttrList.size(); ++i) {
		  ProjectAttribute pa = templateAttrList.elementAt(i);
		  if (!attrIDs.contains(pa.getAttributeID())) {
			  pa.setLoaded(false);
			  pa.setObjectID("");
			  pa.setProjectID("");
			  pa.setDeleted(false);
			  pa.setModified(true);
			  attrList.add(pa);
		  }
	   }
      
      project.setAttributeList(attrList);
   }
   /**
    * Takes the template's characteristic list as it is and marks each entry as a new, modified row
    * with no IDs. The list object itself becomes the project's list.
    */
   private static void copyCharacteristics(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      ProjectDB pDB = new ProjectDB();
      Vector<ProjectCharacteristic> list = new Vector<ProjectCharacteristic>();
      pDB.loadProjectCharacteristics(ctx, templateID, list);
      for (ProjectCharacteristic pc : list) {
         pc.setLoaded(false);
         pc.setObjectID("");
         pc.setProjectID("");
         pc.setDeleted(false);
         pc.setModified(true);
      }
      project.setCharacteristicList(list);
   }
   /**
    * Expects the new project's folders to exist already. It reloads them, finds the source folder
    * with the same name, and copies that folder's approval rule onto the new folder. Destination
    * folders with no namesake in the source are skipped.
    */
   private static void copyFolderApprovalSetup(AppContext ctx, String srcProjectID, String destProjectID) throws SQLException, Exception {
      ProjectDB pDB = new ProjectDB();
      FolderDB folderDB = new FolderDB();
      Folder destFolder;
      Vector<Folder> folders = new Vector<Folder>();
      pDB.loadFolders(ctx, destProjectID, folders, null);
      for (int i = 0; i < folders.size(); i++) {
         destFolder = (Folder) folders.elementAt(i);
         Folder folder = folderDB.loadByFolderNameAndProject(ctx, destFolder.getName(), srcProjectID);
         if (folder != null) {
            copyCAppRule(ctx, srcProjectID, folder.getObjectID(), null, null, destProjectID, destFolder.getObjectID(), null, null);
         }
      }
   }
   /**
    * Loads the template folders straight into the project's folder list and strips their IDs so
    * they become new rows. Each keeps its name, which copyDocument, copyFolderApprovalSetup,
    * copyWorkflowConnection and copyPermissions use to match source and destination folders.
    */
   private static void copyFolders(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      ProjectDB pDB = new ProjectDB();
      pDB.loadFolders(ctx, templateID, project.getFolderList(), null);
      for (int i = 0; i < project.getFolderList().size(); i++) {
         Folder folder = (Folder) project.getFolderList().elementAt(i);
         folder.setLoaded(false);
         folder.setObjectID("");
         folder.setProjectID("");
         folder.setDeleted(false);
         folder.setModified(true);
      }
   }
  
   /**
    * Repoints the document reference attributes of the new project, of its documents and of its
    * tasks from source versions to the copied versions, using the map keyed by old version ID. An
    * empty map means no document was copied, so all three updates are skipped.
    */
   private static void updateDocumentReferenceAttributes(AppContext ctx, Project project, Map<String, DocVersionPair> oldNewDocVersionIds) throws SQLException, Exception {
      if (oldNewDocVersionIds.isEmpty()) {
         return;
      }

      DocumentReferenceAttributeMgrDB documentReferenceAttributeMgrDB = new DocumentReferenceAttributeMgrDB();
      documentReferenceAttributeMgrDB.updateProjectDocRefAttributesToLocalDocuments(ctx, project, oldNewDocVersionIds);
      documentReferenceAttributeMgrDB.updateDocumentDocRefAttributesToLocalDocuments(ctx, project, oldNewDocVersionIds);
      documentReferenceAttributeMgrDB.updateProjectTasksDocRefAttributesToLocalDocuments(ctx, project, oldNewDocVersionIds);
   }

   /**
    * Copies the root tasks (those without a master ID) of the source, or of sourceTemplateID when
    * one is given, into the new project, then recreates predecessor links among the copies. Does
    * nothing without a task management license, when the load fails or when there are no tasks.
    * Each copy links the new project's documents found by name, so copyProject calls this after
    * copying documents. Step durations are collected in timings and logged at INFO at the end.
    */
   private static void copyTasks(AppContext ctx, Operator operator, String sourceProjectID, Project project, boolean becomeTemplate, String sourceTemplateID, boolean copyDiscussions)
	         throws SQLException, Exception {
	      if (!TaskManagementLicense.hasTaskManagementLicense())
	         return;
	      ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
	      ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
	      WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
	      ProjectDocDB projDocDB = new ProjectDocDB();
	      WcTasksRelationsDB relDB = new WcTasksRelationsDB();
	      ProjectMgrDB projectMgrDB = new ProjectMgrDB();
	      ProjectDB projectDB = new ProjectDB();
	      StringBuffer timings = new StringBuffer();
	      long stime = System.currentTimeMillis();
	      if (StringUtils.checkForValue(sourceTemplateID)) {
	         sourceProjectID = sourceTemplateID; // replace project with template if specified
	      }
	      Vector<ProjectWcTaskView> taskViewList = new Vector<ProjectWcTaskView>();
	      if (!taskMgrDB.loadProjectWcTasksWithDocuments(ctx, sourceProjectID, taskViewList, null, null))
	         return;
	      long etime = System.currentTimeMillis();
	      long duration = etime - stime;
	      timings.append("loading tasks from template: " + duration + "\n");

	      // Checked after the load because the load returning true does not by itself mean tasks
	      // were found.
	      if (taskViewList == null || taskViewList.size() == 0)
	         return;

	      stime = etime;
	      // If any task's due date is linked to a project attribute, relative scheduling from the
	      // earliest task is skipped for every task, and minDueDate and newStartDateTime stay
	      // null.
	      boolean dueDateAttributeLinkInList = false;
	      for (ProjectWcTaskView task : taskViewList) {
	         if (task.hasDueDateAttributeLink()) {
	            dueDateAttributeLinkInList = true;
	            break;
	         }
	      }

	      String projectID = project.getObjectID();
	      // Working days are assumed for every date calculation in this method.
	      boolean assume_working_days = true; // default
	      Timestamp minDueDate = null;
	      Long newStartDateTime = null;
	      if (!dueDateAttributeLinkInList) {
	         // The earliest task by due date anchors the schedule. Its length, from its lead time
	         // or from its task type's defaults, sets how far from now the new schedule starts.
	         ProjectWcTask minTask = taskMgrDB.getProjectWcTaskByMinDate(ctx, sourceProjectID, "Due_Date", null);
	         minDueDate = minTask.getDueDate();
	         int defTaskLengthDays = 0;
	         int defTaskLengthHours = 0;

	         // task length from the lead time of the earliest task, if set
	         long leadTime = minTask.getLeadTime();
	         // leadTime is in milliseconds, and -1 means unset. Example: 90,000,000 ms gives 1 day
	         // (86,400,000 ms), and the remainder of 3,600,000 ms gives 1 hour.
	         if (leadTime > -1) {
	            defTaskLengthDays = (int) (leadTime / (3600 * 24 * 1000));
	            defTaskLengthHours = (int) (leadTime % (3600 * 24 * 1000)) / 3600000;
	         }
	         else {
	            // pick approx task length from task type
	            WcTaskType taskType = new WcTaskType();
	            taskTypeDB.load(ctx, minTask.getTaskTypeID(), taskType);
	            defTaskLengthDays = taskType.getApproximateLengthOfTask();
	            defTaskLengthHours = taskType.getApproximateTime();
	         }

	         // newStartDateTime is now plus that length, counted in working days. Each copied task
	         // keeps its offset from the earliest due date, measured from this point.
	         newStartDateTime = TimestampUtility.generateNDaysMHoursFromNow("0", defTaskLengthDays, defTaskLengthHours, assume_working_days);
	      }
	      etime = System.currentTimeMillis();
	      duration = etime - stime;
	      timings.append("task planning pre-calculations: " + duration + "\n");

	      // taskMapping maps source task IDs to new ones, and insertedTasks keeps the saved copies
	      // by new ID. The dependency pass reads both once every task has been inserted.
	      Hashtable<String, String> taskMapping = new Hashtable<String, String>(taskViewList.size());
	      Map<String, ProjectWcTask> insertedTasks = new HashMap<String, ProjectWcTask>(taskViewList.size());
	      
	      // get source project to check for template
	      Project sourceProject = new Project();
		  // Loaded once so each task can check whether its source is a template.
		  projectDB.load(ctx, sourceProjectID, sourceProject);
		  
	      for (int i = 0; i < taskViewList.size(); i++) {
	         ProjectWcTaskView curTaskView = taskViewList.get(i);
	         // Tasks with a master ID are not copied. They get no entry in taskMapping, so
	         // relations that involve them are dropped in the second pass.
	         if (!StringUtils.checkForValue(curTaskView.getMasterID())) {
	            timings.append("copying of task " + curTaskView.getName() + ":\n");
	            long task_stime = System.currentTimeMillis();
	            stime = System.currentTimeMillis();

	            String curTaskID = curTaskView.getObjectID();
	            String curTaskTypeID = curTaskView.getTaskTypeID();

	            ProjectWcTask newTask = new ProjectWcTask();
	            // The clone starts from the source task's values; identity, project and creator
	            // are then replaced with the new project's and operator's.
	            newTask.clone(curTaskView.getProjTask());

	            newTask.setObjectID("");
	            newTask.setProjectID(projectID);
	            newTask.setCreatorID(operator.getUserID());
	            newTask.setCreatorDelegateID(operator.getDelegateID());

	            // owner might be set later again to project manager
	            // copy main assignee as owner if the source is not a template
	            if (!sourceProject.isTemplate() && IdGenerator.isIDFormat(curTaskView.getProjTask().getMainAssigneeID())) {
	            	// Only an assignee in ID format is copied. For template sources the owner
	            	// stays as cloned, and the check below may still replace it.
	            	newTask.setOwner(curTaskView.getProjTask().getMainAssigneeID(), true);
	            }
	            // The task type's own main assignee must already be a member of the new project.
	            // Otherwise the copy stops with an illegal-state error naming the task.
	            String mainAssigneeID = WcTaskTypeMgrDB.getMainAssignee(ctx, curTaskTypeID);
	            if (IdGenerator.isIDFormat(mainAssigneeID) && !projectMgrDB.isProjectMember(ctx, projectID, mainAssigneeID, true, true)) {
	               String exceptionString = "The task " + newTask.getName() + " is not created because the main assignee of the task type is "
	                     + "not a member of this project";
	               _logger.log(Level.SEVERE, exceptionString);
	               throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, exceptionString);
	            }
	            // The copy starts in its task type's created status and without a completion date.
	            newTask.setStatusID(ProjectWcTaskMgrDB.getCreatedStatusID(ctx, curTaskTypeID));
	            newTask.setActualCompletedDate(null);

	            // An attribute-linked due date is computed from the new project's attribute value
	            // and offset. When the attribute gives no value, the zero time is stored rather
	            // than null.
	            if (curTaskView.hasDueDateAttributeLink()) {
	               Timestamp dueDate = new ProjectAttributeMgrDB().getAttributeTimestampValue(ctx, projectID, curTaskView.getDueDateAttributeID(), curTaskView.getDueDateOffset());

	               if (dueDate == null) {
	                  newTask.setDueDate(BaseAttrValue.zeroTime);
	               }
	               else {
	                  newTask.setDueDate(dueDate);
	               }
	            }
	            else {
	               newTask.setDueDate(curTaskView.getDueDate());
	            }

	            newTask.setEstimatedDate(null);
	            newTask.setStartedDate(null);
	            etime = System.currentTimeMillis();
	            duration = etime - stime;
	            timings.append("\tcloning and setting basic attributes: " + duration + "\n");
	            stime = etime;

	            // The cloned owner is kept when it is the current user, an admin (checked only for
	            // a user owner), or already a member of the new project. Otherwise the task goes
	            // to the project manager, as a user or group according to the project's flag.
	            if (StringUtils.checkForValue(curTaskView.getOwnerID())) {
	               boolean taskAssigneeIsCurrentUser = (!curTaskView.isOwnerGroup() && curTaskView.getOwnerID().equals(operator.getUserID()));
	               boolean isAssigneeAdmin = (!curTaskView.isOwnerGroup() && new UserDB().isAdmin(ctx, curTaskView.getOwnerID()));
	               if (!isAssigneeAdmin && !projectMgrDB.isProjectMember(ctx, projectID, curTaskView.getOwnerID(), curTaskView.isOwnerGroup(), false) && !taskAssigneeIsCurrentUser) {
	                  newTask.setOwner(project.getManagerID(), project.isGroupPM());
	               }
	            }
	            etime = System.currentTimeMillis();
	            duration = etime - stime;
	            timings.append("\tdetermining task owner: " + duration + "\n");
	            stime = etime;

	            byte[] workflowXML = null;
	            String workflowSignature = null;
	            // Templates keep the source due dates and get no workflow. A project copy shifts
	            // each date and loads the task type's workflow.
	            if (!becomeTemplate) {
	               Timestamp curDueDate = curTaskView.getDueDate();
	               // Example: the earliest source task is due at hour 0 and this one 30 working
	               // hours later, so the copy is due 30 working hours after newStartDateTime. All
	               // three values must be set, so attribute-linked lists keep their dates.
	               if (curDueDate != null && minDueDate != null && newStartDateTime != null) {
	                  int diffHours = (int) TimestampUtility.getDateDiffInHours(0, minDueDate, curDueDate, assume_working_days);
	                  long newDueDate = TimestampUtility.generateNDaysMHoursFromTimestamp(new Timestamp(newStartDateTime), "0", 0, diffHours, assume_working_days);
	                  Timestamp newDueDateTimestamp = new Timestamp(newDueDate);
	                  newTask.setDueDate(newDueDateTimestamp);
	               }
	               // The workflow and its signature come from the task type as stored now, not
	               // from the source task.
	               Pair<byte[], String> workflowInfo = taskTypeDB.loadWorkflowInfo(ctx, curTaskTypeID);
	               workflowXML = workflowInfo.getLeft();
	               workflowSignature = workflowInfo.getRight();
	            }
	            newTask.setWorkflowXML(workflowXML);
	            newTask.setWorkflowSignature(workflowSignature);
	            newTask.setWfReportXML(null);
	            etime = System.currentTimeMillis();
	            duration = etime - stime;
	            timings.append("\tWorkflow and due date setup: " + duration + "\n");
	            stime = etime;

	            ProjectWcTaskSpecificationMgrDB specDB = new ProjectWcTaskSpecificationMgrDB();
	            Vector<ProjectWcTaskSpecification> specList = new Vector<ProjectWcTaskSpecification>();
	            Vector<ProjectWcTaskSpecification> newSpecList = new Vector<ProjectWcTaskSpecification>();
	            // Each specification is copied with no object ID and the new project ID.
	            // setSpecifications is called only when the source task has at least one.
	            if (specDB.loadTaskSpecifications(ctx, sourceProjectID, curTaskID, specList, null, true)) {
	               if (specList != null && specList.size() > 0) {
	                  for (int specIndex = 0; specIndex < specList.size(); ++specIndex) {
	                     ProjectWcTaskSpecification curSpec = specList.get(specIndex);
	                     ProjectWcTaskSpecification newSpec = new ProjectWcTaskSpecification();
	                     newSpec.copy(curSpec);
	                     newSpec.setObjectID(null);
	                     newSpec.setProjectID(newTask.getProjectID());
	                     newSpecList.addElement(newSpec);
	                  }
	                  newTask.setSpecifications(newSpecList);
	               }
	            }
	            etime = System.currentTimeMillis();
	            duration = etime - stime;
	            timings.append("\tcopying specifications: " + duration + "\n");
	            stime = etime;

	            // The checklist is built from the task type for the new project rather than copied
	            // from the source task.
	            Vector<ProjectWcTaskChecklistItem> checkList = ProjectWcTaskMgrDB.getChecklist(ctx, curTaskTypeID, projectID);
	            if (checkList != null && checkList.size() > 0)
	               newTask.setChecklist(checkList);
	            etime = System.currentTimeMillis();
	            duration = etime - stime;
	            timings.append("\tcopying checklist: " + duration + "\n");
	            stime = etime;

	            // Generate new ID and save task
	            String id = ctx.getIdGenerator().getProjWcTaskID(ctx.getSiteID());
	            // The new ID is read back from newTask after the insert and recorded in
	            // taskMapping.
	            taskDB.insert(ctx, id, newTask);

	            etime = System.currentTimeMillis();
	            duration = etime - stime;
	            timings.append("\tsaving task to DB: " + duration + "\n");
	            timings.append(newTask.getTimings());
	            String newTaskID = newTask.getObjectID();

	            taskMapping.put(curTaskID, newTaskID);
	            stime = etime;

	            Vector<DocVersionPairView> curDocList = curTaskView.getDocList();
	            Vector<String> versionIDList = new Vector<String>();

	            // Documents are linked by name: each source document name is looked up in the new
	            // project, and names not found there are skipped. So only documents already copied
	            // into the project get linked.
	            if (curDocList != null && curDocList.size() > 0) {
	               for (int docIndex = 0; docIndex < curDocList.size(); ++docIndex) {
	                  DocVersionPairView curDocVersion = curDocList.get(docIndex);
	                  ProjectDoc projDoc = new ProjectDoc();
	                  if (projDocDB.findProjectIdAndDocName(ctx, projectID, curDocVersion.getDocName(), projDoc, true)) {
	                     versionIDList.addElement(projDoc.getVersionID());
	                  }
	               }

	               taskMgrDB.addDocumentsToTask(ctx, projectID, newTaskID, versionIDList);
	            }
	            etime = System.currentTimeMillis();
	            duration = etime - stime;
	            timings.append("\tcopying (linking) task documents: " + duration + "\n");

	            // Task discussions are keyed by task ID, so they are copied from the old task ID
	            // to the new one.
	            if (copyDiscussions) {
	               copyDiscussions(ctx, curTaskID, newTaskID, ThreadContextType.TASK);
	            }
	            newTask.successfulUpdate();
	            // Kept so the dependency pass can change the start option of this task without
	            // reloading it.
	            insertedTasks.put(newTaskID, newTask);
	            long task_etime = System.currentTimeMillis();
	            long task_duration = task_etime - task_stime;
	            timings.append("total time for task " + curTaskView.getName() + ": " + task_duration + "\n");
	         }
	      }
	      stime = System.currentTimeMillis();
	      // Second pass, after every copied task has a new ID. For each source task, every
	      // relation naming it as successor is recreated between the copies when both ends were
	      // copied.
	      for (int i = 0; i < taskViewList.size(); i++) {
	         ProjectWcTaskView origTaskView = taskViewList.get(i);
	         String origTaskID = origTaskView.getObjectID();
	         String newTaskID = taskMapping.get(origTaskID);
	         Vector<WcTaskRelation> origRelList = relDB.findTaskRelationsBySuccessorID(ctx, origTaskID);
	         boolean hasPredecessor = false;
	         for (WcTaskRelation origRel : origRelList) {
	            String newTaskPredID = taskMapping.get(origRel.getPredecessorID());
	            if (newTaskPredID != null && newTaskID != null) {
	               WcTaskRelation newRel = new WcTaskRelation(newTaskID, newTaskPredID);
	               String id = ctx.getIdGenerator().getNextWcTaskRelationIndex(ctx.getSiteID());
	               relDB.insert(ctx, id, newRel);
	               newRel.successfulUpdate();
	               hasPredecessor = true;
	            }
	         }
	         // A copy left without predecessors whose start waits only on predecessors gets start
	         // option 4 and is saved again.
	         if (!hasPredecessor) {
	            ProjectWcTask newTask = insertedTasks.get(newTaskID);
	            if (newTask != null && WcTaskSchedulerUtilities.isTaskWaitingJustForPredecessors(newTask)) {
	               newTask.setStartTaskOption((short) 4);
	               taskDB.update(ctx, newTask);
	            }
	         }
	      }
	      etime = System.currentTimeMillis();
	      duration = etime - stime;
	      timings.append("Imprinting task dependencies: " + duration + "\n");
	      LogMgr.getLogger(TemplateDB.class).log(Level.INFO, "\n" + timings.toString());
	   }
   /**
    * Copies the source's workflow connection, if it has one, to the new project. Its document
    * folder is mapped by name to the new project's folder; if no namesake exists an exception is
    * thrown, so folders must already be copied when the connection names one.
    */
   private static void copyWorkflowConnection(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();
      ProjectWorkflow projectWorkflow = projectWorkflowDB.loadByProjectID(ctx, templateID, true);
      if (projectWorkflow != null) {
         projectWorkflow.setProjectID(project.getObjectID());
         if (IdGenerator.isIDFormat(projectWorkflow.getDocFolderID())) {
            FolderDB folderDB = new FolderDB();
            Folder folderInSourceProject = new Folder();
            folderDB.load(ctx, projectWorkflow.getDocFolderID(), folderInSourceProject);
            if (folderInSourceProject.isLoaded()) {
               Folder folderInDestinationProject = folderDB.loadByFolderNameAndProject(ctx, folderInSourceProject.getName(), project.getObjectID());
               if (folderInDestinationProject == null)
                  throw new Exception("The folders are not copied to the destination project and the workflow connection needs to have a selected folder.");
               projectWorkflow.setDocFolderID(folderInDestinationProject.getObjectID());
            }
         }
         String id = ctx.getIdGenerator().getNextProjectWFConnectionIndex(ctx.getSiteID());
         projectWorkflowDB.insert(ctx, id, projectWorkflow);
      }
   }
   /**
    * Copies each document-type autonaming option of the template to the new project. initialize
    * rewrites the option with the new project ID and passes back every other value as read, then
    * each option is inserted under a fresh ID.
    */
   private static void copyDocumentTypeOptions(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      ProjectDB pDB = new ProjectDB();
      Vector<Folder> folders = new Vector<Folder>();
      pDB.loadFolders(ctx, templateID, folders, null);
      DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
      Optional<Vector<DocTypeAutonaming>> docAutonameOptions = docTypeAutonamingDB.loadByProjectID(ctx, templateID);
      if (docAutonameOptions.isPresent()) {
         for (DocTypeAutonaming elem : docAutonameOptions.get()) {
            elem.initialize(project.getObjectID(), elem.getDocTypeID(), elem.getPrefix(), elem.getSuffix(), elem.getCounterLength(), elem.getAutoNameOption(), elem.getAutoNameScope(),
                  elem.getCategoryOption(), elem.getCategoryID(), elem.getStartTaskNewOption(), elem.getStartTaskNewTaskTypeID(), elem.getStartTaskVersionOption(), elem.getStartTaskVersionTaskTypeID());
            String id = ctx.getIdGenerator().getNextDocTypeAutoNamingIndex(ctx.getSiteID());
            docTypeAutonamingDB.insert(ctx, id, elem);
         }
      }
   }
   /**
    * Copies the template's role setups and skips entries whose ID is not in ID format. When the
    * new project already has a setup for the same role, that row is overwritten with the
    * template's values by taking its ID; otherwise a new row is inserted.
    */
   private static void copyProjectCreationRolesSetup(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      ProjectCreationRolesSetupDB projectCreationRolesSetupDB = new ProjectCreationRolesSetupDB();
      Vector<ProjectCreationRolesSetup> sourceRolesSetupList = projectCreationRolesSetupDB.loadByProjectID(ctx, templateID);
      if (sourceRolesSetupList != null) {
         for (ProjectCreationRolesSetup rolesSetup : sourceRolesSetupList) {
            String rolesSetupID = rolesSetup.getObjectID();
            if (IdGenerator.isIDFormat(rolesSetupID)) {
               ProjectCreationRolesSetup existingSetup = projectCreationRolesSetupDB.loadByProjectIDRoleID(ctx, project.getObjectID(), rolesSetup.getRoleID());
               if (existingSetup.isLoaded()) {
                  rolesSetup.setObjectID(existingSetup.getObjectID());
                  projectCreationRolesSetupDB.update(ctx, rolesSetup);
               }
               else {
                  rolesSetup.setObjectID("");
                  rolesSetup.setProjectID(project.getObjectID());
                  String id = ctx.getIdGenerator().getNextProjCreationRoleSetupIndex(ctx.getSiteID());
                  projectCreationRolesSetupDB.insert(ctx, id, rolesSetup);
               }
            }

         }
      }
   }
   /**
    * Points the new project at the source's document template library and saves the project again.
    */
   private static void copyDocTemplatesLibrary(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      Project srcProject = new Project();
      ProjectDB projectDB = new ProjectDB();
      projectDB.load(ctx, templateID, srcProject);
      project.setDocLibTemplateID(srcProject.getDocTemplateLibraryID());
      projectDB.update(ctx, project);
   }
   /**
    * Copies only the creation setup XML and the binary landing page JSON into a new config row for
    * the new template. copyProject calls it only when a template is copied as a template.
    */
   private static void copyLandingPageConfig(AppContext ctx, String templateID, String newTtemplateID) throws SQLException, Exception {
      TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
      TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
      TemplateConfigSetupExt templateSetup = templateConfigSetupMgrDB.loadConfigByTemplateID(ctx, templateID);
      if (templateSetup != null) {
         String newId = ctx.getIdGenerator().getNextTemplateConfSetupIndex(ctx.getSiteID());
         TemplateConfigSetupExt newTemplateConfig = new TemplateConfigSetupExt();
         newTemplateConfig.setTemplateID(newTtemplateID);
         newTemplateConfig.setCreationSetupXML(templateSetup.getCreationSetupXML());
         newTemplateConfig.setLandingPageBinaryJSON(templateSetup.getLandingPageBinaryJson());
         templateConfigSetupDB.insert(ctx, newId, newTemplateConfig);
      }
   }

   /**
    * Copies the template's event definitions and adds the default project events not already
    * present. Example: the template defines E1 and E2 and the defaults are E2 and E3, so E3 is
    * added, built against the template ID, and all three are inserted for the new project. Nothing
    * happens when the template has no definitions, even if defaults exist.
    */
   private static void copyEvents(AppContext ctx, String templateID, Project project) throws SQLException, Exception {
      Vector<ProjectWcEvent> eventList = new Vector<ProjectWcEvent>();
      if (ProjectWcEventMgrDB.loadProjectWcEventDefinitions(ctx, eventList, templateID, false /* loadWithCheck */, false /* loadWithDeleted */)
            && CollectionUtils.checkForValue(eventList)) {
         // The last argument depends on whether a task management license is present.
         List<WcEvent> defaultEvents = new WcEventDB().loadEventsByType(ctx, WcEvent.getProjectEventType(), true, !TaskManagementLicense.hasTaskManagementLicense());
         Set<String> projectEventIDs = eventList.stream().map(e -> e.getEventID()).collect(Collectors.toSet());
         for (WcEvent defaultEvent : defaultEvents) {
            if (!projectEventIDs.contains(defaultEvent.getObjectID())) {
               eventList.add(ProjectWcEvent.from(defaultEvent, templateID));
            }
         }
         ProjectWcEventMgrDB.changeProjectEvents(ctx, eventList, project.getObjectID(), true /* insert */);

      }
   }

   /**
    * Copies every document of the template and fills both maps passed in: old document ID and old
    * version ID each map to the new pair. When the context disallows duplicate document names, it
    * returns at once with docIds untouched. The project's document list serves as the work list
    * and is emptied at the end. A document whose copy returns false gets no map entry.
    */
   private static Map<String, DocVersionPair> copyDocuments(AppContext ctx, String templateID, Project project, boolean copyApprovalSetup, boolean copyDiscussions,
	         Map<String, DocVersionPair> docIds, Map<String, DocVersionPair> docVersionIds, FileNotFoundCallback fileNotFound)
	         throws DocNotLoadedException, DocVersionNotLoadedException, SQLException, Exception {

	      boolean isAllowDupName = ctx.isAllowDuplicateDocName();
	      if (!isAllowDupName) {
	         return docIds;
	      }

	      ProjectDB pDB = new ProjectDB();
	      Vector<Folder> folderList = new Vector<Folder>();
	      pDB.loadDocuments(ctx, templateID, project.getDocumentList());
	      pDB.loadFolders(ctx, templateID, folderList, null);

	      for (int i = 0; i < project.getDocumentList().size(); i++) {
	         ProjectDoc pd = (ProjectDoc) project.getDocumentList().elementAt(i);
	         String oldDocId = pd.getDocumentID();
	         String oldDocVersionId = pd.getVersionID();
	         if (copyDocument(ctx, pd, folderList, project, templateID, copyApprovalSetup, copyDiscussions, fileNotFound)) {
	            String newDocId = pd.getDocumentID();
	            String newVersionId = pd.getVersionID();

	            DocVersionPair newDocVersionPair = new DocVersionPair();
	            newDocVersionPair.setDocID(newDocId);
	            newDocVersionPair.setVersionID(newVersionId);

	            docIds.put(oldDocId, newDocVersionPair);
	            docVersionIds.put(oldDocVersionId, newDocVersionPair);
	         }

	      }
	      project.getDocumentList().removeAllElements();

	      return docIds;
	   }

	   /**
	    * Copies one project document entry to the new project and, on success, updates pd in place
	    * with the new document and version IDs. Returns false only when copyDocToProject skips the
	    * version. Exceptions propagate, and the two types caught below are logged first.
	    */
	   private static boolean copyDocument(AppContext ctx, ProjectDoc pd, Vector<Folder> folderList, Project project, String templateID,
	         boolean copyApprovalSetup, boolean copyDiscussions, FileNotFoundCallback fileNotFound)
	         throws DocNotLoadedException, DocVersionNotLoadedException, SQLException, Exception {
	      boolean succeeded = true;
	      String orgFolderID = null;

	      pd.setLoaded(false);
	      pd.setObjectID("");
	      pd.setProjectID("");
	      // Folder ID "0" becomes empty. A 16-character ID is resolved to the source folder and
	      // then to the new project's folder with the same name, compared case-insensitively.
	      // Example: a document in source folder Artwork lands in the new folder named artwork.
	      // With no namesake, pd keeps the source folder ID.
	      if (pd.getFolderID() != null && pd.getFolderID().length() > 0) {
	         if (pd.getFolderID().equalsIgnoreCase("0")) {
	            pd.setFolderID("");
	         }
	         else if (16 == pd.getFolderID().length()) {
	            // map the source folder to the folder with the same name in the new project
	            boolean found = false;
	            Folder folder = null;
	            for (int j = 0; j < folderList.size() && !found; j++) {
	               folder = (Folder) folderList.elementAt(j);
	               if (0 == pd.getFolderID().compareToIgnoreCase(folder.getObjectID())) {
	                  found = true;
	                  orgFolderID = folder.getObjectID();
	                  break;
	               }
	            }

	            if (folder != null) {

	               found = false;
	               Folder newFolder = null;

	               for (int j = 0; j < project.getFolderList().size() && !found; j++) {
	                  newFolder = (Folder) project.getFolderList().elementAt(j);
	                  if (0 == folder.getName().compareToIgnoreCase(newFolder.getName())) {
	                     found = true;
	                     break;
	                  }
	               }

	               if (found) {
	                  pd.setFolderID(newFolder.getObjectID());
	               }
	            }
	         }
	      }

	      try {
	         ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
	         Vector<ProjectDoc> projectList = new Vector<ProjectDoc>();
	         projectDocMgrDB.loadByDocVersionId(ctx, pd.getVersionID(), projectList);
	         DocVersionPair dvp = null;

	         // A version listed by more than one project document is shared. The new project gets
	         // another entry pointing at the same document and version instead of a file copy, so
	         // the maps record the unchanged IDs.
	         if (projectList != null && projectList.size() > 1) {
	            pd.setProjectID(project.getObjectID());
	            pd.setObjectID(null);

	            ProjectDocDB projectDocDB = new ProjectDocDB();
	            String id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
	            projectDocDB.insert(ctx, id, pd);
	         }
	         else {
	            Document doc = new Document();
	            DocumentDB docDB = new DocumentDB();
	            docDB.load(ctx, pd.getDocumentID(), doc);
	            if (!doc.isLoaded()) {
	               throw new DocNotLoadedException("document doesn't exist");
	            }

	            // The copy is placed in the folder mapped above. A null result means the version
	            // was skipped.
	            dvp = copyDocToProject(ctx, project.getObjectID(), pd.getFolderID(), doc, pd.getVersionID(), fileNotFound);

	            if (dvp != null) {
	               DocVersionDB docVersionDB = new DocVersionDB();
	               DocVersion docVersion = new DocVersion();
	               docVersionDB.load(ctx, pd.getVersionID(), docVersion);
	               if (docVersion.isLoaded()) {
	                  boolean viewableDocType = DocTypeIdUtils.isViewableDocType(docVersion.getDocTypeID(), doc.getName());
	                  // View files are copied without annotations.
	                  copyViewDataFiles(ctx, pd.getVersionID(), dvp.getVersionID(), viewableDocType, false); // Create view files
	               }

	               // Pushed to the folder's destination only when the document ended up in a
	               // folder.
	               if (pd.getFolderID() != null && pd.getFolderID().length() > 0) {
	                  pushDocumentToDestination(ctx, project.getObjectID(), pd.getFolderID(), dvp.getDocID(), dvp.getVersionID());
	               }

	               copyDocAttributes(ctx, pd.getDocumentID(), pd.getVersionID(), dvp.getDocID(), dvp.getVersionID());
	               copyDocCharacteristics(ctx, pd.getDocumentID(), dvp.getDocID());

	               copyDocEvents(ctx, templateID, project.getObjectID(), pd.getDocumentID(), dvp.getDocID());

	               if (copyApprovalSetup) {
	                  // orgFolderID is the source folder matched above, and it stays null for
	                  // documents outside folders.
	                  copyCAppRule(ctx, templateID, orgFolderID, pd.getDocumentID(), pd.getVersionID(), project.getObjectID(), pd.getFolderID(), dvp.getDocID(), dvp.getVersionID());
	               }

	               DocumentDAMLinkDB documentDAMLinkDB = new DocumentDAMLinkDB();
	               // Only the first link returned for the two listed link sources is copied,
	               // repointed at the new version and stored under a fresh ID.
	               List<DocumentDAMLink> dAMLinks = documentDAMLinkDB.findLatestDAMLinkByDocVerId(ctx, docVersion.getObjectID(), Arrays.asList("MediaBeacon", "WebCenter"));
	               if (dAMLinks.size() > 0) {
	                  DocumentDAMLink dAMLink = dAMLinks.get(0);
	                  dAMLink.setDocVerId(dvp.getVersionID());
	                  String id = ctx.getIdGenerator().getNextDocumentDAMLinkIndex(ctx.getSiteID());
	                  documentDAMLinkDB.insert(ctx, id, dAMLink);
	               }

	               if (copyDiscussions) {
	                  copyDiscussions(ctx, pd.getDocumentID(), dvp.getDocID(), ThreadContextType.DOCUMENT);
	               }

	               // pd now describes the copy; copyDocuments and copyBOM read these values back
	               // as the new IDs.
	               pd.setDocumentID(dvp.getDocID());
	               pd.setVersionID(dvp.getVersionID());
	            }
	            else {
	               succeeded = false;
	            }
	         }
	      }
	      catch (IllegalArgumentException ex) {
	         _logger.logp(Level.SEVERE, "TemplateDB", "copyDocuments", ex.getMessage());
	         throw ex;
	      }
	      catch (DocAlreadyExistsInProjectException ex) {
	         _logger.logp(Level.SEVERE, "TemplateDB", "copyDocuments", ex.getMessage());
	         throw ex;
	      }
	      // Reached on every path that did not throw, including the shared-version branch.
	      pd.setDeleted(false);
	      pd.setModified(true);
	      return succeeded;
	   }

   /**
    * Rebuilds the source's BOM on the new project in memory by appending to its BOM definition
    * list. Positions are 1-based, so excludePositions {2} skips the second row. A row whose
    * document has no entry in oldNewDocIds gets that document copied now and added to the map, so
    * a document used by two rows is copied once. If duplicate names are disallowed at that point,
    * the method returns and the BOM copy ends there.
    */
   private static void copyBOM(AppContext ctx, String fromProjectId, Project newProject, Map<String, DocVersionPair> oldNewDocIds, Set<Integer> excludePositions, boolean copyApprovalSetup, boolean copyDiscussions, FileNotFoundCallback fileNotFound) throws SQLException, Exception {
      ProjectDocBOMMgrDB projectDocBOMMgrDB = new ProjectDocBOMMgrDB();
      ProjectDB projectDB = new ProjectDB();
      ProjectDocDB projectDocDB = new ProjectDocDB();
      if (oldNewDocIds == null) {
         oldNewDocIds = new HashMap<>();
      }

      Vector<ProjectDocBOM> templateBOM = new Vector<ProjectDocBOM>();
      projectDocBOMMgrDB.loadByProjectId(ctx, fromProjectId, templateBOM);
      Vector<Folder> folderList = null;
      // The source folder list is loaded only when the first uncopied document is met, and then
      // reused for later rows.
      for (int i = 0; i < templateBOM.size(); i++) {
         int position = i + 1;
         if (!excludePositions.contains(position)) {
            ProjectDocBOM projectDocBOM = templateBOM.get(i);
            String oldDocumentId = projectDocBOM.getDocumentID();
            if (!oldNewDocIds.containsKey(oldDocumentId)) {
               boolean isAllowDupName = ctx.isAllowDuplicateDocName();
               if (!isAllowDupName) {
                  return;
               }
               if (folderList == null) {
                  folderList = new Vector<Folder>();
                  projectDB.loadFolders(ctx, fromProjectId, folderList, null);
               }

               ProjectDoc pd = new ProjectDoc();
               projectDocDB.load(ctx, fromProjectId, oldDocumentId, pd, true);

               if (copyDocument(ctx, pd, folderList, newProject, fromProjectId, copyApprovalSetup, copyDiscussions, fileNotFound)) {
                  String newDocumentId = pd.getDocumentID();
                  String newDocVersionId = pd.getVersionID();

                  DocVersionPair newDocVersionPair = new DocVersionPair();
                  newDocVersionPair.setDocID(newDocumentId);
                  newDocVersionPair.setVersionID(newDocVersionId);

                  oldNewDocIds.put(oldDocumentId, newDocVersionPair);
               }
               else {
                  continue;
               }
            }

            DocVersionPair newDocVersionPair = oldNewDocIds.get(oldDocumentId);

            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion dv = new DocVersion();
            // Rows whose new version cannot be loaded are logged and left out. DocOrder counts
            // only the rows actually added, so order stays consecutive from 1, and the revision
            // comes from the new version.
            if (docVersionDB.load(ctx, newDocVersionPair.getVersionID(), dv)) {
               ProjectDocBOM newProjectDocBOM = new ProjectDocBOM();
               newProjectDocBOM.setCount(projectDocBOM.getCount());
               newProjectDocBOM.setDocOrder(newProject.getDocBomDefinitionList().size() + 1);
               newProjectDocBOM.setRevision(dv.getRevision());
               newProjectDocBOM.setProjectID(newProject.getObjectID());
               newProjectDocBOM.setDocumentID(newDocVersionPair.getDocID());
               newProjectDocBOM.setDetailsXml(projectDocBOM.getDetailsXml());
               newProjectDocBOM.setLoaded(false);
               newProjectDocBOM.setModified(true);

               newProject.getDocBomDefinitionList().add(newProjectDocBOM);
            }
            else {
               _logger.log(Level.WARNING, "Could not load document version with id " + newDocVersionPair.getVersionID() + ". Document will not be added to the BOM");
            }
         }
      }
   }

   /**
    * Copies the viewer data directory of one version to the other's and returns the count from
    * FileUtils.copyDirectory, or -1 when anything throws. Copied files are renamed so the source
    * version's encoded name stem becomes the new one's; rename failures are only logged. A doc
    * task status is saved when files were copied or the type is viewable, so a viewable document
    * with nothing copied is recorded as failed.
    */
   public static int copyViewDataFiles(AppContext ctx, String origVersionId, String newVersionId, boolean viewableDocType, boolean copyViewerAnnotations) throws SQLException, Exception {
      // Find the filestore location
      String sourceDir = ctx.getViewerDataLocation(origVersionId) + "\\" + origVersionId;
      String destDir = ctx.getViewerDataLocation(newVersionId) + "\\" + newVersionId;
      // If a directory with files exists then copy files
      String exludeAnnotationFileExt = copyViewerAnnotations ? null : ANNOTATION_FILE_EXT;
      try {
         int copyResult = FileUtils.copyDirectory(sourceDir, destDir, exludeAnnotationFileExt, true);
         if (copyResult > 0) {
            try {
               DocVersionMgrDB docVersionDB = new DocVersionMgrDB();
               Collection<String> ids = new ArrayList<>(2);
               ids.add(origVersionId);
               ids.add(newVersionId);
               ArrayList<DocVersion> docVersions = new ArrayList<>(2);
               docVersionDB.loadListByIds(ctx, ids, docVersions);
               // The first loaded version is read as the original and the second as the new one.
               // The extension is cut at the last dot unless that dot is the first character.
               // Example: the stem of report.v2.pdf is report.v2.
               String origEncodedName = docVersions.get(0).getEncodedName();
               int origDotIndex = origEncodedName.lastIndexOf('.');
               if (origDotIndex > 0) {
                  origEncodedName = origEncodedName.substring(0, origDotIndex);
               }

               String newEncodedName = docVersions.get(1).getEncodedName();
               int newDotIndex = newEncodedName.lastIndexOf('.');
               if (newDotIndex > 0) {
                  newEncodedName = newEncodedName.substring(0, newDotIndex);
               }
               replaceSubstringOfFileNamesInDirectory(destDir, origEncodedName, newEncodedName);
            }
            catch (Exception e) {
               _logger.log(Level.SEVERE, "Failed to rename view data files", e);
            }
         }
         if (viewableDocType || copyResult > 0) {
            // Set to 1 only when annotations were requested, files were copied, and the source
            // directory holds an annotation file.
            int annotationFileCopiedFlagVal = (copyViewerAnnotations && (copyResult > 0 && hasAnnotationFile(sourceDir))) ? 1 : 0;
            DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
            DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, newVersionId);
            String taskStatus;
            String taskMessage;
            if (copyResult > 0) {
               taskStatus = "00001_0000000003";
               taskMessage = "View files were copied successfully";
            }
            else {
               taskStatus = "00001_0000000005";
               taskMessage = "Failed to copy view files";
            }
            // An existing task for the new version is updated rather than a second one added.
            if (docTask == null) {
               docTask = new DocTask();
            }
            docTask.setMessage(taskMessage);
            docTask.setAnnotation(annotationFileCopiedFlagVal);
            docTask.setDocVersionID(newVersionId);
            docTask.setStatusID(taskStatus);
            docTask.setFinishedDate(new Timestamp(System.currentTimeMillis()));
            docTaskMgrDB.saveDocTask(ctx, docTask);
         }
         return copyResult;
      }
      catch (Exception e) {
         // Any failure, including one while saving the doc task, yields -1 instead of an
         // exception.
         return -1;
      }
   }

   private static void replaceSubstringOfFileNamesInDirectory(String dirName, String stringToBeReplaced, String replaceWith) {
      replaceSubstringOfFileNamesInDirectory(new File(dirName), stringToBeReplaced, replaceWith);
   }

   /**
    * Walks the directory tree and renames each file whose name contains the given text;
    * subdirectories are visited but keep their names. replaceAll treats stringToBeReplaced as a
    * regular expression pattern.
    */
   private static void replaceSubstringOfFileNamesInDirectory(File dir, String stringToBeReplaced, String replaceWith) {
      File[] fileArray = dir.listFiles();
      for (int i = 0; i < fileArray.length; i++) {
         File file = fileArray[i];
         if (file.isFile()) {
            String fileName = file.getName();
            fileName = fileName.replaceAll(stringToBeReplaced, replaceWith);
            file.renameTo(new File(dir, fileName));
         }
         else {
            replaceSubstringOfFileNamesInDirectory(file, stringToBeReplaced, replaceWith);
         }
      }
   }

   /**
    * True when a file with the annotation extension is found anywhere below the directory.
    */
   private static boolean hasAnnotationFile(String viewFileDirPath) {
      return StringUtils.checkForValue(FileUtils.locateFileWithExtension(viewFileDirPath, ANNOTATION_FILE_EXT, true/*searchRecursively*/));
   }

   
   /**
    * Copies a loaded, undeleted document version to the folder's destination through ProjectMgrDB.
    * Returns 0 for a null folder, for a skipped document and on success, and -1 when any exception
    * is thrown, so callers never receive an exception from it.
    */
   public static int pushDocumentToDestination(AppContext ctx, String projectID, String folderID, String docID, String docVersionID) throws SQLException, Exception {

      try {

         if (folderID == null) {
            return 0;
         }

         DocumentDB docDB = new DocumentDB();
         Document doc = new Document();
         DocVersionDB docVersionDB = new DocVersionDB();
         DocVersion docVersion = new DocVersion();

         docDB.load(ctx, docID, doc);
         docVersionDB.load(ctx, docVersionID, docVersion);

         if (doc != null && !doc.isDeleted() && doc.isLoaded() && docVersion != null && !docVersion.isDeleted() && docVersion.isLoaded()) {
             ProjectMgrDB projectMgrDB = new ProjectMgrDB();
             projectMgrDB.copyDocumentToDestinationUNC(ctx, folderID, projectID, docVersion, doc.getName());
         }

      } catch (Exception e) {
         return -1;
      }

      return 0;
   }

   /**
    * Duplicates every attribute value of the source document and version as new rows owned by the
    * new document and version, each under a fresh ID. The DB helper is created only when the first
    * value needs it.
    */
   private static void copyDocAttributes(AppContext ctx, String origDocId, String origVersionId, String newDocId, String newVersionId) throws SQLException, Exception {
      Vector<DocVerAttrValue> v = new Vector<DocVerAttrValue>(5, 5);
      DocVerAttrMgrDB dvamDB = new DocVerAttrMgrDB();
      dvamDB.loadAllDocAttrValues(ctx, origDocId, origVersionId, v);

      DocVerAttrValue object = null;
      DocVerAttrValueDB objectDB = null;

      for (int i = 0; i < v.size(); i++) {
         object = (DocVerAttrValue) v.elementAt(i);
         if (null != object) {
            object.setLoaded(false);
            object.setObjectID("");
            object.setDeleted(false);
            object.setModified(true);
            object.setDocumentID(newDocId);
            object.setDocumentVersionID(newVersionId);

            String Id = ctx.getIdGenerator().getNextDocAttributeID(ctx.getSiteID());
            if (null == objectDB) {
               objectDB = new DocVerAttrValueDB();
            }
            objectDB.insert(ctx, Id, object);
         }
      }
   }
   /**
    * Attaches the same characteristics to the new document. Each new link row carries the source
    * characteristic's ID and the new document ID and gets a fresh ID.
    */
   private static void copyDocCharacteristics(AppContext ctx, String origDocId, String newDocId) throws SQLException, Exception {

      Vector<Characteristic> lList = new Vector<Characteristic>();

      DocumentCharacteristicDB lcharDB = new DocumentCharacteristicDB();
      DocumentCharacteristicMgrDB lcharMgrDB = new DocumentCharacteristicMgrDB();

      lcharMgrDB.loadCharacteristicsByDocumentId(ctx, origDocId, lList);
      DocumentCharacteristic docChar = null;
      Characteristic object = null;
      for (int i = 0; i < lList.size(); i++) {
         object = lList.get(i);
         docChar = new DocumentCharacteristic();
         docChar.setCharacteristicID(object.getObjectID());
         docChar.setDocumentID(newDocId);
         docChar.setObjectID("");
         docChar.setDeleted(false);
         docChar.setModified(true);

         String Id = ctx.getIdGenerator().getNextDocCharIndex(ctx.getSiteID());
         lcharDB.insert(ctx, Id, docChar);
      }
   }

   /**
    * Copies a document's event definitions to the new document. One fresh ID is generated per
    * source event before the change call. The change is applied only when loading the new
    * document's existing definitions returns false; when that load returns true, nothing is
    * written.
    */
   private static void copyDocEvents(AppContext ctx, String origProjectId, String newProjectId, String origDocId, String newDocId) throws SQLException, Exception {

      DocWcEventMgrDB docMgrDB = new DocWcEventMgrDB();
      Vector<DocWcEvent> objectList = new Vector<DocWcEvent>();

      if (!docMgrDB.loadDocWcEventDefinitions(ctx, objectList, origProjectId, origDocId, null, false)) {
         return;
      }

      if (objectList == null || objectList.size() == 0) {
         return;
      }

      Vector<String> ids = new Vector<String>();
      if (objectList != null) {
         for (int index = 0; index < objectList.size(); index++) {
            ids.addElement(ctx.getIdGenerator().getNextDocEventID(ctx.getSiteID()));
         }
      }

      Vector<DocWcEvent> existingDocEventList = new Vector<DocWcEvent>();

      if (!docMgrDB.loadDocWcEventDefinitions(ctx, existingDocEventList, newProjectId, newDocId, null, false)) {
         DocWcEventMgrDB.changeDocEvents(ctx, ids, objectList, existingDocEventList, newProjectId, newDocId);
      }
   }

   /**
    * Adds one version of doc as a new document in the project and returns the new document and
    * version pair, or null for the one document type it skips. Project and version IDs must be 16
    * characters, and a name already used in the project throws. File documents are packed into a
    * DocArchive from the filestore, blob storage or the fileNotFound callback; URL documents are
    * added again as URLs. Either way the new document gets the source's description.
    */
   private static DocVersionPair copyDocToProject(AppContext ctx, String projectId, String folderId, Document doc, String versionId, FileNotFoundCallback fileNotFound)
         throws IllegalArgumentException, DocNotLoadedException, DocVersionNotLoadedException, DocAlreadyExistsInProjectException, SQLException, Exception {

      if (null == ctx) {
         throw new IllegalArgumentException("Invalid App Context parameter");
      }
      if (null == projectId || 16 != projectId.length()) {
         throw new IllegalArgumentException("Invalid project id parameter");
      }
      if (null == versionId || 16 != versionId.length()) {
         throw new IllegalArgumentException("Invalid document version id");
      }

      DocVersionPair dvp = null;
      String archiveFile = null;
      boolean isBlobMode = ctx.isFileBlob();
      try {
         DocArchive archive = null;
         DocumentDB docDB = new DocumentDB();
         DocVersionDB dvdb = new DocVersionDB();
         ProjectMgrDB pmdb = null;
         ProjectDocDB pddb = new ProjectDocDB();
         ProjectDoc pd = new ProjectDoc();
         DocVersion dv = new DocVersion();
         PerspectiveMgrDB perspectiveMgrDB = new PerspectiveMgrDB();
         DocumentStorageDB docStorageDB = new DocumentStorageDB();
         DocumentStorage storageObject = null;
         DocVersionStorage verStorage;
         DocVersionStorage romdStorage;
         DocVersionStorageDB verStorageDB = new DocVersionStorageDB();

         // Used only for the name check below: a loaded entry means the project already has a
         // document with this name.
         pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), pd);

         dvdb.load(ctx, versionId, dv);

         if (!dv.isLoaded()) {
            throw new DocVersionNotLoadedException("document version doesn't exist");
         }

         // Versions of this document type are not copied, and copyDocument then reports failure.
         if (dv.getDocTypeID().equalsIgnoreCase("00001_0000000014")) {
            return null;
         }

         if (pd.isLoaded()) {
            throw new DocAlreadyExistsInProjectException("document with that name already exists in project");
         }

         if (!doc.isUrl()) {
            archive = new DocArchive();

            boolean isDownloadedFromEskoCloud = false;
            String filestorePath = null;
            File docVersionFile = ctx.getDocVersionFile(dv);
            filestorePath = docVersionFile.getAbsolutePath();

            try {
               // A version file missing on disk is restored from blob storage in blob mode;
               // otherwise it is fetched through the callback when one is given. The archive then
               // points at whatever path results, even if the file is still absent.
               if (!docVersionFile.exists()) {
                  if (isBlobMode) {
                     verStorage = verStorageDB.findByVersionIDPerspectiveTypeID(ctx, dv.getObjectID(), "00001_0000000002", true /*loadLastDocumentVersion*/);
                     if (verStorage != null && verStorage.isLoaded()) {
                        verStorageDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", verStorage.getObjectID(), docVersionFile.getAbsolutePath());
                     }
                  }
                  else if (fileNotFound != null) {
                     Optional<File> eskoCloudOpt = fileNotFound.lookupFile(ctx, docVersionFile.getAbsolutePath(), versionId);
                     if (eskoCloudOpt.isPresent()) {
                        docVersionFile = eskoCloudOpt.get();
                        isDownloadedFromEskoCloud = true;
                     }
                  }
               }

               archive.setDataDoc(docVersionFile.getAbsolutePath(), doc.getName());
               archive.setOriginalDiskName(dv.getOrigFileName());

               // The thumbnail is added only when the document has an encoded thumbnail URL, and
               // is restored from blob storage first when it is missing in blob mode.
               if (0 != doc.getEncodedThumbnailUrl().length()) {
                  File thumbnail = ctx.getDocumentThumbnailFile(doc);
                  if (!thumbnail.exists() && isBlobMode) {
                     storageObject = docStorageDB.findByDocIDPerspectiveTypeID(ctx, doc.getObjectID(), "00001_0000000001", false);
                     if (storageObject != null && storageObject.isLoaded()) {
                        docStorageDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", storageObject.getObjectID(), thumbnail.getAbsolutePath());
                     }
                  }
                  archive.setThumbnailDoc(thumbnail.getAbsolutePath());
               }

               // A ROMD file is added only when the version names one, with the same blob fallback
               // as the thumbnail.
               if (StringUtils.checkForValue(dv.getROMD())) {
                  File romdFile = ctx.getDocVersionROMDFile(dv);
                  if (!romdFile.exists() && isBlobMode) {
                     romdStorage = verStorageDB.findByVersionIDPerspectiveTypeID(ctx, dv.getObjectID(), "00001_0000000008", true /*loadLastDocumentVersion*/);
                     if (romdStorage != null && romdStorage.isLoaded()) {
                        verStorageDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob", romdStorage.getObjectID(), romdFile.getAbsolutePath());
                     }
                  }
                  archive.setRomdDoc(romdFile.getAbsolutePath());
               }

               // Adds the version's perspective files for its type, so they are copied along with
               // the main file.
               perspectiveMgrDB.addPerspectivesIntoArchive(ctx, dv.getDocTypeID(), dv.getObjectID(), archive);

               pmdb = new ProjectMgrDB();

               String docTypeID = dv.getDocTypeID();
               boolean graphic_doctype = false;

               // These seven type IDs form the graphic group checked below.
               if (docTypeID.equalsIgnoreCase("00001_0000000009") || docTypeID.equalsIgnoreCase("00001_0000000004") || docTypeID.equalsIgnoreCase("00001_0000000006")
                     || docTypeID.equalsIgnoreCase("00001_0000000012") || docTypeID.equalsIgnoreCase("00001_0000000007") || docTypeID.equalsIgnoreCase("00001_0000000011")
                     || docTypeID.equalsIgnoreCase("00001_0000000013")) {

                  graphic_doctype = true;
               }

               // graphic documents without view files fall back to another document type
               if (graphic_doctype) {
                  String sourceDir = ctx.getViewerDataLocation(dv.getObjectID()) + "\\" + dv.getObjectID();
                  int nr_view_files = FileUtils.nrFilesInDirectory(sourceDir);
                  if (nr_view_files <= 0) {
                     docTypeID = "00001_0000000005";
                  }
               }

               AttrValuesContainer attributes = new AttrValuesContainer();
               attributes.putProperty("copyFromTemplate", "1");

               // The new version is added under the source version's author and delegate, not the
               // operator running the copy.
               Operator operator = Operator.getOperatorFromUserAndDelegateId(dv.getAuthorID(), dv.getDelegateID());
               dvp = pmdb.addDocToProject(ctx, projectId, folderId, null, // profile
                     archive, docTypeID, operator, dv.getAttributeCategoryID(), // categoryID
                     false, // override category attributes
                     null, // propertyPageEntries
                     attributes, // attrValuesCont
                     true, // showNotification
                     null, isDownloadedFromEskoCloud);
            } finally {
               // When the file came from the callback, any file now at the original filestore path
               // is deleted after the add, whether or not the add succeeded.
               if (isDownloadedFromEskoCloud) {
                  File origDocFile = new File(filestorePath);
                  if (origDocFile.exists()) {
                     origDocFile.delete();
                  }
               }
            }
         }
         else {
            pmdb = new ProjectMgrDB();
            // A URL document has no file; after the add, the new version gets the source version's
            // attribute category.
            dvp = pmdb.addURLToProject(ctx, projectId, folderId, doc.getName(), dv.getAuthorID(), doc.getDescription());

            if (null != dvp) {
               DocVersion dv2 = new DocVersion();
               dvdb.load(ctx, dvp.getVersionID(), dv2);

               if (dv2.isLoaded()) {
                  dv2.setAttributeCategoryID(dv.getAttributeCategoryID());
                  dvdb.update(ctx, dv2);
               }
            }
         }

         // The copied document takes the source document's description, saved as a separate
         // update.
         if (null != dvp) {
            Document doc2 = new Document();
            docDB.load(ctx, dvp.getDocID(), doc2);
            if (doc2.isLoaded()) {
               doc2.setDescription(doc.getDescription());
               docDB.update(ctx, doc2);
            }
         }
      }
      finally {
         try {
            if (null != archiveFile) {
               File file = new File(archiveFile);
               if (file.exists()) {
                  file.delete();
               }
            }
         }
         catch (Exception ex2) {
            _logger.logp(Level.SEVERE, "TemplateDB", "copyDocToProject", ex2.getMessage());
         }
      }

      return dvp;
   }

   /**
    * Reloads the source project and returns its encoded thumbnail URL, which copyProject stores
    * for the new project when it is non-empty; no file is copied.
    */
   private static String copyProjectThumbnail(AppContext ctx, String projectId) throws SQLException, Exception {
      ProjectDB projectDB = new ProjectDB();
      Project project = new Project();
      projectDB.load(ctx, projectId, project);
      return getAndCopyProjectThumbnailFile(ctx, project);
   }

   private static String getAndCopyProjectThumbnailFile(AppContext ctx, Project project) {
      // the existing encoded thumbnail url is reused
      return project.getEncodedThumbnailUrl();
   }

   /**
    * Stores the folder's thumbnail URL, taken from the source folder by copyFolders, on the
    * folder's new ID; folders without one are skipped.
    */
   private static void copyFolderThumbnail(AppContext ctx, Folder folder) throws SQLException, Exception {
      if (StringUtils.checkForValue(folder.getEncodedThumbnailUrl())) {
         FolderDB folderDB = new FolderDB();
         folderDB.setThumbnail(ctx, folder.getObjectID(), folder.getEncodedThumbnailUrl());
      }
   }

   /**
    * Both IDs must be 16 characters. Each status list of the source is re-saved with the
    * destination project ID.
    */
   private static void copyProjectStatuses(AppContext ctx, String fromProjectID, String toProjectID) throws SQLException, Exception {
      if (null == fromProjectID || 16 != fromProjectID.length()) {
         throw new IllegalArgumentException("Invalid project id parameter (from project id)");
      }
      if (null == toProjectID || 16 != toProjectID.length()) {
         throw new IllegalArgumentException("Invalid project id parameter (to project id)");
      }

      ProjectStatusesListDB statusListDB = new ProjectStatusesListDB();
      Collection<ProjectStatusesList> statusList = statusListDB.loadByProjectID(ctx, fromProjectID, true, null);
      for (ProjectStatusesList status : statusList) {
         status.setProjectID(toProjectID);
         statusListDB.saveProjectStatusesList(ctx, status);
      }

   }

   /**
    * Duplicates every discussion thread on the original object onto the new object, with its
    * participants, messages and each message's mentions. Original thread and message IDs are read
    * before the objects are cleared and reused, because the child records are loaded by those IDs.
    * Each record gets a fresh ID from the site's generator.
    */
   private static void copyDiscussions(AppContext ctx, String originalObjectId, String newObjectId, ThreadContextType contextType) throws SQLException, Exception {

      // load all discussion threads
      DiscussionThreadMgrDB threadMgr = new DiscussionThreadMgrDB();
      DiscussionThreadDB threadDB = new DiscussionThreadDB();

      // loop through thread by thread. and create new threads
      DiscussionParticipantMgrDB participantMgr = new DiscussionParticipantMgrDB();
      DiscussionMessageMgrDB messageMgr = new DiscussionMessageMgrDB();
      DiscussionMentionMgrDB mentionMgr = new DiscussionMentionMgrDB();

      List<DiscussionThread> threads = threadMgr.loadDiscussionThreadsForContext(ctx, originalObjectId, contextType);
      for (DiscussionThread thread : threads) {
         // copy thread
         String originalThreadId = thread.getObjectID();
         String newThreadId = ctx.getIdGenerator().getNextDiscussionThreadID(ctx.getSiteID());

         thread.setContextObjID(newObjectId);
         thread.setObjectID("");
         threadDB.insert(ctx, newThreadId, thread);

         // copy all thread participants
         List<DiscussionParticipant> participants = participantMgr.loadDiscussionParticipants(ctx, originalThreadId);
         for (DiscussionParticipant participant : participants) {
            participant.setDiscussionThreadID(newThreadId);
            participant.setObjectID("");

            String newParticipantId = ctx.getIdGenerator().getNextDiscussionParticipantID(ctx.getSiteID());
            participantMgr.insert(ctx, newParticipantId, participant);
         }

         // copy messages
         List<DiscussionThreadMessage> messages = messageMgr.loadDiscussionMessages(ctx, originalThreadId);
         for (DiscussionThreadMessage message : messages) {
            String orginalMessageId = message.getObjectID();

            message.setThreadID(newThreadId);
            message.setObjectID("");

            String newMessageId = ctx.getIdGenerator().getNextDiscussionMessageID(ctx.getSiteID());
            messageMgr.insert(ctx, newMessageId, message);

            // copy mentions
            List<DiscussionMention> mentions = mentionMgr.loadDiscussionMentions(ctx, orginalMessageId);
            for (DiscussionMention mention : mentions) {
               mention.setDiscussionMessageId(newMessageId);
               mention.setDiscussionThreadId(newThreadId);
               mention.setObjectID("");

               String newMentionId = ctx.getIdGenerator().getNextDiscussionMentionID(ctx.getSiteID());
               mentionMgr.insert(ctx, newMentionId, mention);
            }
         }
      }
   }
   /**
    * The source is loaded into the caller's project object, which is then stripped of its identity
    * and inserted under copyDef's new project ID; a second, untouched load of the source is used
    * for comparisons and settings. Order matters: folders come before documents and folder rules,
    * documents before the BOM and tasks, and tasks before reference attributes. Returns the
    * old-to-new version ID map filled by the document copy; documents copied only for the BOM are
    * not in it.
    */
   public static Map<String, DocVersionPair> copyProject(AppContext ctx, Operator operator, CopyProject copyDef, Project project, boolean becomeTemplate, FileNotFoundCallback fileNotFound)
         throws SQLException, Exception {

      ProjectDB projectDB = new ProjectDB();
      String fromProjectID = copyDef.getFromProjectID();
      projectDB.load(ctx, fromProjectID, project);

      Project sourceProject = new Project();
      projectDB.load(ctx, fromProjectID, sourceProject);

      project.setSrcProjectID(fromProjectID);
      // A new template has no source template and the zero timestamp as its due date. A project
      // copy records the template it derives from: the source when it is a template, otherwise the
      // source's own template.
      if (becomeTemplate) {
         project.setSrcTemplateID(null);
         project.setDueDate(new Timestamp(0));
      }
      else {
         // the source is the template itself, or the source's own template
         String srcTemplateID = fromProjectID;
         if (!sourceProject.isTemplate()) {
            srcTemplateID = sourceProject.getSrcTemplateID();
         }
         project.setSrcTemplateID(srcTemplateID);
      }

      project.setObjectID("");
      project.setLoaded(false);
      project.setDeleted(false);
      // Inserted as a non-template; template callers set the flag afterwards with
      // makeProjectTemplate.
      project.setIsTemplate(false);

      Timestamp date = new Timestamp(System.currentTimeMillis());
      project.setCreatedDate(date);
      project.setCreatorID(operator.getUserID());
      project.setDelegateID(operator.getDelegateID());
      project.setModifiedDate(date);

      project.setDescription(copyDef.getProjectDesc());
      project.setName(copyDef.getProjectName());

      // An explicit customer in the definition wins; otherwise customer, location and salesperson
      // come from the source.
      if (StringUtils.checkForValue(copyDef.getCustomerID())) {
         project.setCustomerID(copyDef.getCustomerID());
         project.setLocationID(copyDef.getLocationID());
      }
      else {
         copyCustomer(ctx, fromProjectID, project);
      }
      // Without a manager in the definition, the manager loaded from the source stays.
      String newManagerID = copyDef.getManagerId();
      if (StringUtils.checkForValue(newManagerID)) {
         project.setManagerID(newManagerID);
         project.setIsGroupPM(copyDef.isNewPMGroup());
      }
      if (copyDef.isCopyMembers()) {
         copyMembers(ctx, fromProjectID, project);
      }
      if (copyDef.isCopyAttributes()) {

    	 // if data from project model set already, use it directly
         if (copyDef.project != null && copyDef.project.getAttributesModified() && !VectorUtils.isEmptyOrNull(copyDef.project.getAttributeList())) {
            project.setAttributeList(copyDef.project.getAttributeList());
         }

         // otherwise copy the attributes from the template and the attribute source project
         else {
            copyAttributes(ctx, fromProjectID, project, copyDef.getCopyAttributesSourceID());
         }
      }
      if (copyDef.isCopyCharacteristics()) {
         copyCharacteristics(ctx, fromProjectID, project);
      }
      if (copyDef.isCopyFolders()) {
         copyFolders(ctx, fromProjectID, project);
      }
      // Autonaming settings and the rule set always come from the source, whatever the copy flags
      // say.
      project.setAutoNamingOption(sourceProject.getAutoNameOption());
      project.setAutoNamingPrefix(sourceProject.getAutoNamePrefix());
      project.setAutoNamingSuffix(sourceProject.getAutoNameSuffix());
      project.setAutoNamingCounterLength(sourceProject.getAutoNameCounterLength());
      project.setRuleSetId(sourceProject.getRuleSetId());

      String newID = copyDef.getNewProjectId();
      // From here on the project carries its new ID, and every later step writes rows keyed by it.
      projectDB.insert(ctx, newID, project);
      project.successfulUpdate();

      String encThumbnail = copyProjectThumbnail(ctx, copyDef.getFromProjectID());
      if (encThumbnail != null && encThumbnail.length() > 0) {
         projectDB.setProjectThumbnail(ctx, newID, encThumbnail);
      }
      // The project-level rule is copied only with members, and folder rules only with folders.
      if (copyDef.isCopyApprovalSettings()) {
         if (copyDef.isCopyMembers()) {
            copyCAppRule(ctx, fromProjectID, null, null, null, newID, null, null, null);
         }
         if (copyDef.isCopyFolders()) {
            copyFolderApprovalSetup(ctx, fromProjectID, project.getObjectID());
         }
      }

      Map<String, DocVersionPair> oldNewDocIds = new HashMap<>();
      Map<String, DocVersionPair> oldNewDocVersionIds = new HashMap<>();
      // Documents are copied only together with folders, since each copy is placed by matching
      // folder names.
      if (copyDef.isCopyDocs() && copyDef.isCopyFolders()) {
    	  copyDocuments(ctx, fromProjectID, project, copyDef.isCopyApprovalSettings(), copyDef.isCopyDiscussions(), oldNewDocIds, oldNewDocVersionIds, fileNotFound);
      }
      // The BOM reuses oldNewDocIds, so documents already copied above are not copied twice.
      if (copyDef.getCopyBOM().isCopyBOM()) {
         copyBOM(ctx, fromProjectID, project, oldNewDocIds, copyDef.getCopyBOM().getExcludePositions(), copyDef.isCopyApprovalSettings(), copyDef.isCopyDiscussions(), fileNotFound);
      }

      // Template copies keep the zero due date. For projects, the linked attribute value is read
      // from the new project, whose attributes were written by the insert above.
      if (project.hasDueDateAttributeLink() && !becomeTemplate) {
         Timestamp dueDate = new ProjectAttributeMgrDB().getAttributeTimestampValue(ctx, project.getObjectID(), project.getDueDateAttributeID(), project.getDueDateOffset());

         if (dueDate == null) {
            project.setDueDate(BaseAttrValue.zeroTime);
         }
         else {
            project.setDueDate(dueDate);
         }
      }

      // save the due date changes
      projectDB.update(ctx, project);
      project.successfulUpdate();
      // Uses the folder list filled by copyFolders, whose thumbnail URLs came from the source
      // folders.
      if (copyDef.isCopyFolders()) {
         for (int i = 0; i < project.getFolderList().size(); i++) {
            copyFolderThumbnail(ctx, ((Folder) project.getFolderList().elementAt(i)));
         }
      }
      // Permissions need members because they are matched to the new members by user or group and
      // role; only copySecurity adds folder-level permissions.
      if (copyDef.isCopyMembers()) {
         if (copyDef.isCopySecurity()) {
            copyFullPermissions(ctx, project, fromProjectID);
         }
         else {
            copyProjectOnlyPermissions(ctx, project, fromProjectID);
         }
      }
      if (copyDef.isCopyTasks()) {
         copyTasks(ctx, operator, fromProjectID, project, becomeTemplate, copyDef.getCopyTasksSourceTemplateID(), copyDef.isCopyDiscussions());
      }
      // Runs after tasks, so the task pass of the reference update sees the copied tasks.
      updateDocumentReferenceAttributes(ctx, project, oldNewDocVersionIds);
      if (copyDef.isCopyEvents()) {
         copyEvents(ctx, fromProjectID, project);
      }
      if (copyDef.isCopyDiscussions()) {
         copyDiscussions(ctx, fromProjectID, newID, ThreadContextType.PROJECT);
      }
      // These setup copies run on every copy, whatever the flags in the definition.
      copyWorkflowConnection(ctx, fromProjectID, project);
      copyDocumentTypeOptions(ctx, fromProjectID, project);
      copyProjectCreationRolesSetup(ctx, fromProjectID, project);
      copyDocTemplatesLibrary(ctx, fromProjectID, project);
      copyProjectStatuses(ctx, fromProjectID, newID);
      // Only a template copied as a template gets the landing page config here;
      // createTemplateFromTemplate and createTemplateFromProject copy it themselves.
      if (sourceProject.isTemplate() && becomeTemplate) {
         copyLandingPageConfig(ctx, fromProjectID, newID);
      }
      return oldNewDocVersionIds;
   }

   /**
    * An empty folder list makes loadPermissions return project-level rows only.
    */
   private static void copyProjectOnlyPermissions(AppContext ctx, Project project, String fromProjectID) throws SQLException, Exception {
      copyPermissions(ctx, project, Optional.empty() /* folderList */, fromProjectID);
   }

   /**
    * Passing the project's folders includes folder permissions, matched by folder name.
    */
   private static void copyFullPermissions(AppContext ctx, Project project, String fromProjectID) throws SQLException, Exception {
      copyPermissions(ctx, project, Optional.ofNullable(project.getFolderList()), fromProjectID);
   }

   /**
    * Gives the copied members the permissions their counterparts had in the source: a member
    * matches when its user or group ID and role equal a key from loadPermissions. Under each key,
    * a null folder name yields a project permission and any other name a folder permission on the
    * new folder with that name. Example: key U_<user>_<role> with entries null→P1 and Artwork→P2
    * gives one project row and one folder row. Rows are collected and written in four batch
    * inserts.
    */
   private static void copyPermissions(AppContext ctx, Project project, Optional<List<Folder>> folderList, String fromProjectID) throws SQLException, Exception {
      // key is "U/G_ID_ROLEID", value maps folder name to permission
      Map<String, Map<String, Permission>> permissionMap = loadPermissions(ctx, folderList.isPresent(), fromProjectID);

      Map<String, Folder> folderMap = new HashMap<>();
      if (folderList.isPresent()) {
         for (Folder folder : folderList.get()) {
            folderMap.put(folder.getName(), folder);
         }
      }

      ProjectUserPermissionDB pupDB = new ProjectUserPermissionDB();
      FolderUserPermissionDB fupDB = new FolderUserPermissionDB();
      List<ProjectUserPermission> pupList = new ArrayList<>();
      List<FolderUserPermission> fupList = new ArrayList<>();
      for (ProjectUserMember pum : project.getUserMemberList()) {
         // Same key format as loadPermissions builds, so a member with the same user and role as
         // in the source finds its entries.
         String key = "U_" + pum.getUserMemberID() + "_" + pum.getRoleID();
         Map<String, Permission> folderPermissions = permissionMap.get(key);

         if (CollectionUtils.checkForValue(folderPermissions)) {
            for (String folderName : folderPermissions.keySet()) {
               Permission perm = folderPermissions.get(folderName);
               if (!StringUtils.checkForValue(folderName)) {
                  // add project permission
                  ProjectUserPermission pup = new ProjectUserPermission();
                  pup.setUserID(pum.getUserMemberID());
                  pup.setMemberID(pum.getObjectID());
                  pup.setProjectID(project.getObjectID());
                  pup.setPerm(perm);

                  pupList.add(pup);
               }
               else {
                  // add folder permission
                  FolderUserPermission fup = new FolderUserPermission();
                  fup.setUserID(pum.getUserMemberID());
                  fup.setMemberID(pum.getObjectID());
                  fup.setProjectID(project.getObjectID());
                  fup.setFolderID(folderMap.get(folderName).getObjectID());
                  fup.setPerm(perm);

                  fupList.add(fup);
               }
            }
         }
      }
      // insert in list so less db load
      pupDB.insertBatch(ctx, pupList);
      fupDB.insertBatch(ctx, fupList);

      ProjectGroupPermissionDB pgpDB = new ProjectGroupPermissionDB();
      FolderGroupPermissionDB fgpDB = new FolderGroupPermissionDB();
      List<ProjectGroupPermission> pgpList = new ArrayList<>();
      List<FolderGroupPermission> fgpList = new ArrayList<>();
      for (ProjectGroupMember pgm : project.getGroupMemberList()) {
         String key = "G_" + pgm.getGroupMemberID() + "_" + pgm.getRoleID();
         Map<String, Permission> folderPermissions = permissionMap.get(key);

         if (CollectionUtils.checkForValue(folderPermissions)) {
            for (String folderName : folderPermissions.keySet()) {
               Permission perm = folderPermissions.get(folderName);
               if (!StringUtils.checkForValue(folderName)) {
                  // add project permission
                  ProjectGroupPermission pgp = new ProjectGroupPermission();
                  pgp.setGroupID(pgm.getGroupMemberID());
                  pgp.setMemberID(pgm.getObjectID());
                  pgp.setProjectID(project.getObjectID());
                  pgp.setPerm(perm);

                  pgpList.add(pgp);
               }
               else {
                  // add folder permission
                  FolderGroupPermission fgp = new FolderGroupPermission();
                  fgp.setGroupID(pgm.getGroupMemberID());
                  fgp.setMemberID(pgm.getObjectID());
                  fgp.setProjectID(project.getObjectID());
                  fgp.setFolderID(folderMap.get(folderName).getObjectID());
                  fgp.setPerm(perm);

                  fgpList.add(fgp);
               }
            }
         }
      }
      // insert in list so less db load
      pgpDB.insertBatch(ctx, pgpList);
      fgpDB.insertBatch(ctx, fgpList);
   }

   /**
    * Runs one WITH query over the source's project and, optionally, folder permission tables, and
    * groups the rows by member key: G_ plus group and role IDs when group_id is in ID format,
    * otherwise U_ plus user and role IDs. Each key maps folder names to a Permission, with null
    * for the project level. With folders included, the join to Project_Folder supplies FolderName.
    * When two rows share a key and folder, the later row overwrites the earlier one.
    */
   private static Map<String, Map<String, Permission>> loadPermissions(AppContext ctx, boolean includeFolders, String fromProjectID) throws SQLException {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

      // user and group permissions of project and folders, combined in finalCTE
      String query = "WITH " + constructUserMemberCTE(formatter, includeFolders) + ", " + constructGroupMemberCTE(formatter, includeFolders) + ", " + constructUserCTE(formatter) + ", "
            + constructGroupCTE(formatter)
            + ", finalCTE (project_id, folder_id, user_id, group_id, role_id, v,a,u,d,ch,sa,dl,T,ca,cb) AS( select * from userCTE UNION ALL select * from groupCTE)";

      // The CTE builders used this same formatter, so it is cleared before the SELECT from
      // finalCTE is built and appended after the WITH clause.
      formatter.clear();
      formatter.setView("finalCTE");
      formatter.addIdWhereField(fromProjectID, "finalCTE.project_id", (short) 1);
      if (includeFolders) {
         formatter.addJoin("Project_Folder", "Project_Folder", "finalCTE.folder_id", "Project_Folder.ID", (short) 1);
      }
      query += formatter.getStatement();

      Map<String, Map<String, Permission>> permissionMap = new HashMap<>();

      // Both the statement and the result set are closed by try-with-resources, also when reading
      // fails.
      try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {
         while (rs.next()) {
            String userID = JdbcUtility.getID(rs, "user_id");
            String groupID = JdbcUtility.getID(rs, "group_id");
            String roleID = JdbcUtility.getID(rs, "role_id");

            // groupCTE rows carry a NULL user_id and userCTE rows a NULL group_id, so a group ID
            // in ID format marks a group row.
            boolean isGroup = IdGenerator.isIDFormat(groupID);
            String key = "";
            if (isGroup) {
               key = "G_" + groupID + "_" + roleID;
            }
            else {
               key = "U_" + userID + "_" + roleID;
            }
            Map<String, Permission> folderToPermissionMap = null;
            if (permissionMap.containsKey(key)) {
               folderToPermissionMap = permissionMap.get(key);
            }
            else {
               folderToPermissionMap = new HashMap<>();
               permissionMap.put(key, folderToPermissionMap);
            }

            // Each of the ten flags is read from the finalCTE column of the same name.
            Permission perm = new Permission();
            perm.setAdd(JdbcUtility.getBoolean(rs, "A"));
            perm.setCheckin(JdbcUtility.getBoolean(rs, "Ch"));
            perm.setStartStopApproval(JdbcUtility.getBoolean(rs, "SA"));
            perm.setDelete(JdbcUtility.getBoolean(rs, "D"));
            perm.setDownload(JdbcUtility.getBoolean(rs, "Dl"));
            perm.setUpdate(JdbcUtility.getBoolean(rs, "U"));
            perm.setView(JdbcUtility.getBoolean(rs, "V"));
            perm.setChangeTask(JdbcUtility.getBoolean(rs, "T"));
            perm.setChangeApproval(JdbcUtility.getBoolean(rs, "CA"));
            perm.setChangeBOM(JdbcUtility.getBoolean(rs, "CB"));

            // folder permissions are keyed by folder name
            String folderName = "";
            if (includeFolders) {
               folderName = JdbcUtility.getString(rs, "FolderName");
            }
            if (StringUtils.checkForValue(folderName)) {
               folderToPermissionMap.put(folderName, perm);
            }
            else {
               // null key holds the project permission
               folderToPermissionMap.put(null, perm);
            }
         }
      }
      catch (SQLException e) {
         _logger.log(Level.SEVERE, "TemplateDB.loadPermissions", e);
         throw e;
      }
      return permissionMap;
   }

   /**
    * Builds the userMemberCTE clause: undeleted project-level user permissions with a NULL folder,
    * plus undeleted folder-level ones when includeFolders is set, joined by UNION ALL. Each branch
    * selects thirteen columns in the order of the CTE's column list, and the folder branch puts 0
    * in the T and CB columns.
    */
   private static String constructUserMemberCTE(SqlSelectFormatter formatter, boolean includeFolders) {
      String userMemberCTE = "userMemberCTE (project_id, folder_id, user_member_id, v,a,u,d,ch,sa,dl,T,ca,cb) AS(";
      formatter.clear();

      formatter.addResultField("Project_Id");
      // Named in the select as well: H2 does not pass the CTE column list on to a CTE that reads this one.
      formatter.addResultField("NULL AS folder_id");
      formatter.addResultField("User_Member_Id");
      formatter.setView("Project_User_Permissions");
      formatter.addBooleanWhereField(false, "Deleted");
      addPermissionColumns(formatter, true /* canLoadTaskPermissions */, true /* canLoadChangeBomPermissions */);
      userMemberCTE += formatter.getStatement();
      formatter.clear();

      // folder permissions
      if (includeFolders) {
         userMemberCTE += " UNION ALL ";
         formatter.addResultField("Project_Id");
         formatter.addResultField("Folder_Id");
         formatter.addResultField("User_Member_Id");

         formatter.setView("Folder_User_Permissions");
         formatter.addBooleanWhereField(false, "Deleted");

         addPermissionColumns(formatter, false /* canLoadTaskPermissions */, false /* canLoadChangeBomPermissions */);
         userMemberCTE += formatter.getStatement();
         formatter.clear();
      }
      userMemberCTE += ")";
      return userMemberCTE;
   }

   /**
    * Builds groupMemberCTE the same way as userMemberCTE, from the group permission tables and the
    * group member ID, so both share one column layout.
    */
   private static String constructGroupMemberCTE(SqlSelectFormatter formatter, boolean includeFolders) {
      String groupMemberCTE = "groupMemberCTE (project_id, folder_id, group_member_id, v,a,u,d,ch,sa,dl,T,ca,cb) AS(";
      formatter.clear();

      formatter.addResultField("Project_Id");
      formatter.addResultField("NULL AS folder_id");
      formatter.addResultField("Group_Member_Id");
      formatter.setView("Project_Group_Permissions");
      formatter.addBooleanWhereField(false, "Deleted");
      addPermissionColumns(formatter, true /* canLoadTaskPermissions */, true /* canLoadChangeBomPermissions */);
      groupMemberCTE += formatter.getStatement();
      formatter.clear();

      if (includeFolders) {
         groupMemberCTE += " UNION ALL ";
         formatter.addResultField("Project_Id");
         formatter.addResultField("Folder_Id");
         formatter.addResultField("Group_Member_Id");

         formatter.setView("Folder_Group_Permissions");
         formatter.addBooleanWhereField(false, "Deleted");
         addPermissionColumns(formatter, false /* canLoadTaskPermissions */, false /* canLoadChangeBomPermissions */);
         groupMemberCTE += formatter.getStatement();
         formatter.clear();
      }
      groupMemberCTE += ")";
      return groupMemberCTE;
   }

   /**
    * Resolves each userMemberCTE row to the member's user and role by joining Project_User_Members
    * on the member ID, drops deleted members, and adds a NULL group_id so the rows line up with
    * groupCTE in finalCTE.
    */
   private static String constructUserCTE(SqlSelectFormatter formatter) {
      String userCTE = "userCTE(project_id, folder_id, user_id, group_id, role_id, v,a,u,d,ch,sa,dl,T,ca,cb) AS(";
      formatter.clear();

      formatter.addResultField("userMemberCTE.Project_Id");
      formatter.addResultField("folder_id");
      formatter.addResultField("Project_User_Members.User_ID");
      formatter.addResultField("NULL AS group_id");
      formatter.addResultField("Project_User_Members.Role_ID");
      addPermissionColumns(formatter, true /* canLoadTaskPermissions */, true /* canLoadChangeBomPermissions */);

      formatter.setView("userMemberCTE");
      formatter.addJoin("Project_User_Members", "Project_User_Members", "Project_User_Members.ID", "userMemberCTE.user_member_id", (short) 0);
      formatter.addBooleanWhereField(false, "Project_User_Members.Deleted");

      userCTE += formatter.getStatement();
      userCTE += ")";
      return userCTE;
   }

   /**
    * Mirror of the user CTE: joins Project_Group_Members to get group and role, drops deleted
    * members, and puts NULL in user_id.
    */
   private static String constructGroupCTE(SqlSelectFormatter formatter) {
      String groupCTE = "groupCTE(project_id, folder_id, user_id, group_id, role_id, v,a,u,d,ch,sa,dl,T,ca,cb) AS(";
      formatter.clear();

      formatter.addResultField("groupMemberCTE.Project_Id");
      formatter.addResultField("folder_id");
      formatter.addResultField("NULL AS user_id");
      formatter.addResultField("Project_Group_Members.Group_ID");
      formatter.addResultField("Project_Group_Members.Role_ID");
      addPermissionColumns(formatter, true, true);

      formatter.setView("groupMemberCTE");
      formatter.addJoin("Project_Group_Members", "Project_Group_Members", "Project_Group_Members.ID", "groupMemberCTE.group_member_id", (short) 0);
      formatter.addBooleanWhereField(false, "Project_Group_Members.Deleted");

      groupCTE += formatter.getStatement();
      groupCTE += ")";
      return groupCTE;
   }

   /**
    * Appends the ten permission columns in the fixed order every CTE column list declares, V
    * through CB. The two flags replace T and CB with the literal 0, which the folder branches use.
    * Changing the order or count here would misalign every CTE that calls this.
    */
   private static void addPermissionColumns(SqlSelectFormatter formatter, boolean canLoadTaskPermissions, boolean canLoadChangeBomPermissions) {
      formatter.addResultField("V");
      formatter.addResultField("A");
      formatter.addResultField("U");
      formatter.addResultField("D");
      formatter.addResultField("Ch");
      formatter.addResultField("SA");
      formatter.addResultField("Dl");
      formatter.addResultField(canLoadTaskPermissions ? "T" : "0");
      formatter.addResultField("CA");
      formatter.addResultField(canLoadChangeBomPermissions ? "CB" : "0");
   }
}
