/*
 * Stores approval rules in the Approval_Rule table and assembles each rule with its notification
 * settings, stages and stage approvers. A rule is keyed by project plus the most specific of
 * folder, document or document version. Lookups build a WHERE clause that pins the less specific
 * columns to null, and getEffectiveNotifications walks that chain upward one level per call.
 * Saving runs through saveComplexAppRuleReturnBoth: it checks the license and approval state,
 * refreshes due dates, inserts or updates the row, writes notifications, saves stages, marks
 * dropped stages deleted, and then sets up the version's approval state. Static helpers sweep
 * project, folder and document rules when an approver is removed or replaced.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalUtility;
import com.dorviza.webcenter.cache.AdvancedApprovalLicense;
import com.dorviza.webcenter.exceptions.ApprovalAlreadyStartedException;
import com.dorviza.webcenter.exceptions.ApprovalRuleContainsEmptyGroupApproverException;
import com.dorviza.webcenter.exceptions.ApprovalRuleContainsEmptyStageException;
import com.dorviza.webcenter.exceptions.NoAdvancedApprovalLicenseException;
import com.dorviza.webcenter.exceptions.NoApprovalRuleException;
import com.dorviza.webcenter.exceptions.PageListNoStagedApprovalException;
import com.dorviza.webcenter.exceptions.StageContainsPlaceholdergroupException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComplexApprovalRuleDB extends BaseObjectDB<ComplexApprovalRule> implements IDestroy {
	
	private static final Logger _logger = LogMgr.getLogger(ComplexApprovalRuleDB.class);
    /**
     * One static instance shared by every ComplexApprovalRuleDB and thread. Only the private
     * updateDueDates uses it, to turn a project attribute plus an offset into a timestamp.
     */
    private static ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();

    /**
     * Base table for rule rows. It is passed to the inherited load, insert, update, markAsDeleted
     * and destroy calls, and finders select from it when they need full rule columns.
     */
    public static final String TABLENAME = "Approval_Rule";
    /**
     * Approver view searched by User_ID and Group_ID. Rows from it are read by loadDataFromView,
     * which takes only the four scope IDs, so rules built from it are partial.
     */
    public static final String VIEWNAME = "App_Rule_Stage_ApproversQ";


	/**
	 * Column names shared by loadData, setupData and the query builders. The stage master
	 * constants map to column names that differ from the constant names, so always go through
	 * these constants.
	 */
	public class Columns {
		public static final String Project_ID = "Project_ID";
		public static final String Folder_ID = "Folder_ID";
		public static final String Document_ID = "Document_ID";
		public static final String DocVersion_ID = "DocVersion_ID";
        public static final String UponNewVersion = "UponNewVersion";
		public static final String Stage_Master_Option = "STAGEMASTERTYPE";
		public static final String Stage_Master_User = "STAGEMASTERUSERID";
		public static final String Stage_Master_Group = "STAGEMASTERGROUPID";
        public static final String DueDateType = "DueDateType";
        public static final String DueDate = "DueDate";

        /**
         * When this column holds an ID in ID format, the rule's due date is computed from the
         * project's value for that attribute plus DueDate_Offset, rather than read as a fixed
         * date.
         */
        public static final String DueDateAttributeID = "DueDate_Attribute_ID";
        /** stored in seconds not milliseconds */
        public static final String DueDateOffset = "DueDate_Offset";

		public static final String NotificationType = "NotificationType";
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	/**
	 * Gives the base class a blank rule to fill when it loads rows generically.
	 */
	@Override
	protected ComplexApprovalRule makeItem() {
		return new ComplexApprovalRule();
	}
	
	/**
	 * Builds an eventID to notifyAt map for a project-level or folder-level rule. With a folder ID
	 * it reads the folder's definitions, and if fallback is on and none exist, the project's.
	 * Without a folder it reads the project's directly. If still nothing is found and fallback is
	 * on, the global definitions of event type 1 are returned instead. The result is never null:
	 * with no events and no defaults it is an empty Properties.
	 */
	private Properties loadProjectFolderEvents(AppContext ctx, String projectID, String folderID, boolean defaultFallbackMechanism)
            throws SQLException, Exception {
		
		Vector<ProjectWcEvent> events = new Vector<ProjectWcEvent>();
		if(StringUtils.checkForValue(folderID)) {
			ProjectWcEventMgrDB.loadFolderWcEventDefinitions(ctx, events, projectID , folderID ,
					true, false, 1);
			
			// Falls back to the project level only when the folder has no definitions of its own.
			// Without fallback an empty folder yields an empty map, even if the project has
			// events.
			if(defaultFallbackMechanism && VectorUtils.isEmptyOrNull(events)) {
				ProjectWcEventMgrDB.loadProjectWcEventDefinitions(ctx, events , projectID,
						true, false, 1);
			}
		} else {
			ProjectWcEventMgrDB.loadProjectWcEventDefinitions(ctx, events , projectID,
					true, false, 1);
		}

		// This check runs after both branches, so it also covers a project with no events of its
		// own. Default definitions are keyed by their object ID, because they come through
		// defaultEventsToProperies.
		if(defaultFallbackMechanism && !CollectionUtils.checkForValue(events)) {
			WcEventDB wcEventDB = new WcEventDB();
            List<WcEvent> defaultEvents = wcEventDB.loadEventsByType( ctx, Arrays.asList(new Integer[] {1}), true, true);
            
            if(CollectionUtils.checkForValue(defaultEvents)) {
            	return defaultEventsToProperies(defaultEvents);
            }
		}
		
		// events was created above and is never null, so this always produces a map, empty when
		// nothing was loaded.
		Properties props = null;
        if (events != null) {
            props = eventsToProperies(events);
        }
		return props;
	}
	
	/**
	 * Document and version rules have no fallback chain here. A document rule with no saved events
	 * gets an empty map, so it does not inherit from its folder or project.
	 */
	private Properties loadDocumentEvents(AppContext ctx, String projectID, String docID, String docVersionID)
            throws SQLException, Exception {
		
		DocWcEventMgrDB docWcEventMgrDB = new DocWcEventMgrDB();
		Vector<DocWcEvent> events = new Vector<DocWcEvent>();		
		docWcEventMgrDB.loadDocWcEventDefinitions(ctx, events, projectID, docID, docVersionID, false);
		
		Properties props = null;
        if (events != null) {
            props = docEventsToProperies(events);
        }
		return props;
	}
 	
	/**
	 * Values are stored as boxed Integers. That is why saveDocumentEvents and
	 * saveProjectFolderEvents accept either an Integer or a WcEventBase as a map value. If two
	 * events share an ID, the later one overwrites the earlier.
	 */
	private Properties docEventsToProperies(Vector<DocWcEvent> events) {
		Properties props = new Properties();
		if (events != null) {
			for (int i = 0; i < events.size(); i++) {
				DocWcEvent event = events.elementAt(i);
				String key = event.getEventID();
				int notifyAt = event.getNotifyAt();
				props.put(key, notifyAt);
			}
		}
		return props;
	}
	
	/**
	 * Same conversion for project and folder events, keyed by getEventID. Duplicate IDs keep the
	 * last value read.
	 */
	private Properties eventsToProperies(Vector<ProjectWcEvent> events) {
		Properties props = new Properties();
		if (events != null) {
			for (int i = 0; i < events.size(); i++) {
				ProjectWcEvent event = events.elementAt(i);
				String key = event.getEventID();
				int notifyAt = event.getNotifyAt();
				props.put(key, notifyAt);
			}
		}
		return props;
	}
	
	/**
	 * Default definitions have no separate event ID field, so their object ID becomes the key.
	 */
	private Properties defaultEventsToProperies(List<WcEvent> events) {
		Properties props = new Properties();
		if (events != null) {
			for (int i = 0; i < events.size(); i++) {
				WcEvent event = events.get(i);
				String key = event.getObjectID();
				int notifyAt = event.getNotifyAt();
				props.put(key, notifyAt);
			}
		}
		return props;
	}
	
	public Properties getEffectiveNotifications(AppContext ctx, String projectID, String folderID, String docID, String docVersionID)
	        throws SQLException, Exception {

	    /**
         * ApprovalUtility resolves the project, folder, document and/or doc version provided,
         * so any combination of projectID, folderID, documentID and docVersionID may be passed.
	     */
	    Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx,projectID, folderID, docID, docVersionID);
	    // The resolver may fill in IDs the caller left out, so every later step uses these
	    // resolved values, not the arguments.
	    projectID = (String) props.get("projectID");
	    folderID = (String) props.get("folderID");
	    docID = (String) props.get("documentID");
	    docVersionID = (String) props.get("docVersionID");
        
        // check if this project is hidden, if so return null
        ProjectDB projectDB = new ProjectDB();
        // Hidden archived projects report no notifications at all, before any rule is looked up.
        if (projectDB.isArchivedProjectHiddenForNonAdmins(ctx, projectID)) return null;

	    // Reads only the rule row and its notifications, with no stages, since only
	    // notificationOption and the map are needed here.
	    ComplexApprovalRule appRule = this.loadWithNotificationsByProjectFolderDocumentDocVersionID(ctx,
	                                                                                                projectID,
	                                                                                                folderID,
	                                                                                                docID,
	                                                                                                docVersionID
	                                                                                                );

	    if (appRule != null) {
	        // Option 2 returns the rule's own stored map and option 1 returns null. Any other
	        // value, or no rule at this level, falls through to the parent level.
	        if (appRule.notificationOption() == 2) {
	            return appRule.notifications();
	        } else if (appRule.notificationOption() == 1){
	            return null;
	        }
        }

        // fall back one level: version -> document -> folder -> project
        if (docVersionID != null && docVersionID.length() > 0) {
            docVersionID = null;
        } else if (docID != null && docID.length() > 0) {
            docID = null;
        } else if (folderID != null && folderID.length() > 0) {
            folderID = null;
        } else
            return loadProjectFolderEvents(ctx, projectID, null, true);

        return getEffectiveNotifications(ctx, projectID, folderID, docID, docVersionID);

	}
		
	/**
	 * Forces a fixed set of eight event IDs to a cleared notify state for the rule's project or
	 * folder. saveComplexAppRuleReturnBoth calls this only for project-level rules with
	 * notification option 1. Adding or removing an event from the set means editing this list.
	 */
	private void resetProjectFolderEvents(AppContext ctx, ComplexApprovalRule cAppRule) throws SQLException , Exception {

		resetProjectFolderEvent(ctx, cAppRule, "00001_0000000010" );
		resetProjectFolderEvent(ctx, cAppRule, "00001_0000000009" );
		resetProjectFolderEvent(ctx, cAppRule, "00001_0000000035" );
		resetProjectFolderEvent(ctx, cAppRule, "00001_0000000052" );
		resetProjectFolderEvent(ctx, cAppRule, "00001_0000000013" );
		resetProjectFolderEvent(ctx, cAppRule, "00001_0000000008" );

		resetProjectFolderEvent(ctx, cAppRule, "00001_0000000065" );
		resetProjectFolderEvent(ctx, cAppRule, "00001_0000000064" );
	}
	
	/**
	 * Upserts one project or folder event. An existing row is reused. Otherwise a new one is
	 * built, copying the fire-history and sync-with-workflow flags from the global definition.
	 * Either way its notify flags are cleared before saving.
	 */
	private void resetProjectFolderEvent(AppContext ctx, ComplexApprovalRule cAppRule , String eventID) throws SQLException , Exception {
		
		ProjectWcEventDB projectWcEventDB = new ProjectWcEventDB();
		ProjectWcEvent event = projectWcEventDB.loadByProjectIDFolderIDEventID(ctx, cAppRule.projectID(), cAppRule.folderID(), eventID);
		
		//does not yet exist, create it from the event definition
		if(event == null) {
			WcEventDB wcEventDB = new WcEventDB();
			WcEvent wcEvent = new WcEvent();		
			wcEventDB.load(ctx, eventID, wcEvent);
			
			event = new ProjectWcEvent();
			event.setEventID(eventID);
			event.setProjectID(cAppRule.projectID());
			event.setFolderID(cAppRule.folderID());
			event.setFireHistoryEvent(wcEvent.isFireHistoryEvent());
			event.setSyncWithWorkflow(wcEvent.isSyncWithWorkflow());
		}
		
		// All three notify flags are set false. The row is then saved whether it was new or
		// already present.
		event.setNotifyAt(false, false, false);
		projectWcEventDB.save(ctx, event);
	}
	
	/**
	 * Writes every entry of the rule's notifications map as a project or folder event, loading the
	 * existing row by project, folder and event ID, or creating one. Map values must be a
	 * WcEventBase or an Integer; any other type fails with a ClassCastException.
	 */
	private void saveProjectFolderEvents(AppContext ctx, ComplexApprovalRule cAppRule) throws SQLException, Exception {

		Enumeration<Object> keys = cAppRule.notifications.keys();
		while (keys.hasMoreElements()) {
			String eventID = (String)keys.nextElement();
            if (eventID != null) {
                WcEventBase eventBase;
                Object eventObject = cAppRule.notifications.get(eventID);

                if (eventObject instanceof WcEventBase)
                    eventBase = (WcEventBase) (cAppRule.notifications.get(eventID));
                else {
                    // Integer values come from the converters above; they are wrapped so both
                    // kinds of value share one getNotifyAt path.
                    int eventInt = ((Integer) eventObject).intValue();
                    eventBase = new WcEventBase();
                    eventBase.setNotifyAt(eventInt);
                }
                ProjectWcEventDB projectWcEventDB = new ProjectWcEventDB();
                ProjectWcEvent event = projectWcEventDB.loadByProjectIDFolderIDEventID(ctx, cAppRule.projectID(), cAppRule.folderID(), eventID);

                //does not yet exist, create it from the event definition
                if (event == null) {
                    // A new row takes only the fire-history flag from the global definition here;
                    // the notify value comes from the map entry below.
                    event = new ProjectWcEvent();
                    event.init(cAppRule.projectID(), cAppRule.folderID(), eventID);
                    WcEvent wcEvent = new WcEvent();
                    new WcEventDB().load(ctx, eventID, wcEvent);
                    event.setFireHistoryEvent(wcEvent.isFireHistoryEvent());
                }
                event.setNotifyAt(eventBase.getNotifyAt());
                projectWcEventDB.save(ctx, event);
            }
		}
	}
	
	/**
	 * This function saves only the approval settings specific to that document version
	 * No need to save UponNewVersion and other settings
	 * 
	 * @param ctx
	 * @param docVersion
	 * @param eventID
	 * @param notificationType
	 * @param notificationEvent
	 * @throws SQLException
	 * @throws Exception
	 */
	public void saveApprovalNotifications(AppContext ctx, DocVersion docVersion, String eventID, int notificationType, WcEventBase notificationEvent) throws SQLException , Exception {
		
		//load approval rule
		ComplexApprovalRule rule = loadByProjectFolderDocumentDocVersionID(ctx, null, null, docVersion.getDocumentID(), docVersion.getObjectID() );
		
		// No project is passed, so the query matches any non-deleted rule on this exact version.
		// Without one the method throws before writing anything.
		if(rule == null) {
			throw new NoApprovalRuleException();
		}
		
		// The new option is written to the rule row first. For any option other than 2 the stored
		// document events are left as they are.
		rule.setNotificationOption(notificationType);
		
		//save approval rule
		this.update(ctx, rule);
		
		//save documentEvent
		if(notificationType == 2) {
			
			//refresh list - clear all objects
			rule.notifications().clear();
			
			// The map was cleared just before, so it now holds only the single event passed in.
			// saveDocumentEvents therefore writes just that one event.
			Properties notifications = rule.notifications();
			
			notifications.put(eventID, notificationEvent);
					
			rule.setNotificationDetails(notifications);
			
			//save documentEvents
			saveDocumentEvents(ctx, rule);
		} 
		
	}

    /**
     * Saves only the document specific events
     *
     * @param ctx
     * @param cAppRule
     * @throws SQLException
     * @throws Exception
     */
    private void saveDocumentEvents(AppContext ctx, ComplexApprovalRule cAppRule)
            throws SQLException, Exception {

        // Saves one DocWcEvent per map entry. No existing row is loaded first: each entry builds a
        // fresh event carrying the rule's document, version and project IDs. Values may be a
        // WcEventBase or an Integer, as in saveProjectFolderEvents.
        Enumeration<Object> keys = cAppRule.notifications.keys();
        while (keys.hasMoreElements()) {
            String eventID = (String) keys.nextElement();
            if (eventID != null) {
                int notInteger;
                Object eventObject = cAppRule.notifications.get(eventID);

                if (eventObject instanceof WcEventBase) {
                    WcEventBase eventBase = (WcEventBase) eventObject;
                    notInteger = eventBase.getNotifyAt();
                } else {
                    notInteger = ((Integer) eventObject).intValue();
                }
                DocWcEvent event = new DocWcEvent();
                event.setDocID(cAppRule.documentID());
                event.setDocVersionID(cAppRule.docVersionID());
                event.setProjectID(cAppRule.projectID());
                event.setEventID(eventID);
                event.setNotifyAt(notInteger);

                //save event
                DocWcEventDB docWcEventDB = new DocWcEventDB();
                docWcEventDB.save(ctx, event);
            }
        }
    }

    //columns are read directly in loadData
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }


	/**
	 * Fills only project, folder, document and version IDs from an approver-view row, through the
	 * short initialize. The rule is not marked loaded, so callers that need stages reload it by
	 * scope; removeApproverFromDocumentApprovalRule relies on that isLoaded check.
	 */
	public void loadDataFromView (ResultSet rs , ComplexApprovalRule cAppRule) throws Exception {
		try {
			String projectID = JdbcUtility.getID(rs , Columns.Project_ID);
			String folderID = JdbcUtility.getID(rs , Columns.Folder_ID );		
			String docID = JdbcUtility.getID(rs , Columns.Document_ID );
			String docVerID = JdbcUtility.getID(rs , Columns.DocVersion_ID );
			
			cAppRule.initialize(projectID, folderID, docID, docVerID);
			
			//notifications are not loaded here
		} catch (Exception ex) {
			// Logged and rethrown unchanged, so a bad row aborts the whole finder loop.
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadDataFromView", ex.getMessage()); //$NON-NLS-1$
			throw ex;
		}
	}
		
	/**
	 * Loads one rule by its object ID from the base table, without notifications or stages.
	 */
	public boolean load( AppContext ctx , String id , ComplexApprovalRule object ) throws SQLException {	
		return super.load(ctx , TABLENAME , id , object);
	}
	
	/**
	 * The base class reads the shared fields first; the rule columns are read only when that
	 * succeeds, and otherwise false is returned with the object untouched here.
	 */
	@Override
	public boolean loadData(ResultSet rs , ComplexApprovalRule object) throws SQLException {
		boolean retval = false;
		retval = super.loadData(rs, object);

		if (retval) {
			try {
                String projectID = JdbcUtility.getString(rs , Columns.Project_ID );
                String folderID = JdbcUtility.getString(rs , Columns.Folder_ID );
                String documentID = JdbcUtility.getString(rs , Columns.Document_ID );
                String docversionID = JdbcUtility.getString(rs , Columns.DocVersion_ID );
                // Integer columns are narrowed through shortValue, so only values inside the short
                // range come through unchanged.
                int uponNewversion = (new Integer(JdbcUtility.getInt(rs , Columns.UponNewVersion ))).shortValue();
                int stageMasterOption = (new Integer(JdbcUtility.getInt(rs , Columns.Stage_Master_Option ))).shortValue();
                String stageMasterUser = JdbcUtility.getString(rs , Columns.Stage_Master_User );
                String stageMasterGroup = JdbcUtility.getString(rs , Columns.Stage_Master_Group );
                short duedateoption = (new Integer(JdbcUtility.getInt(rs , Columns.DueDateType ))).shortValue();
                Timestamp dueDate = rs.getTimestamp(Columns.DueDate);
                String duedateAttributeID = JdbcUtility.getString(rs , Columns.DueDateAttributeID);
                // Example: a stored offset of 86400 seconds becomes 86,400,000 milliseconds.
                // setupData divides by 1000 on the way back.
                long duedateOffset = rs.getLong(Columns.DueDateOffset) * 1000; //Stored in DB in seconds, but milliseconds in Java
                short notificationOption = (new Integer(JdbcUtility.getInt(rs , Columns.NotificationType ))).shortValue();
			
				// The null argument is passed as-is; stages and notifications are attached
				// afterwards by the load methods, not here.
				object.initialize(projectID, folderID, documentID, docversionID, uponNewversion, 
						stageMasterOption, stageMasterUser, stageMasterGroup, duedateoption, dueDate,
						notificationOption, duedateAttributeID,null, duedateOffset);
                object.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadData", ex.getMessage()); //$NON-NLS-1$
				throw ex;
			} catch (RuntimeException ex) {
				_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "loadData", ex.getMessage()); //$NON-NLS-1$
				throw ex;
			}
		}
		return retval;
	}


	@Override
	public void insert( AppContext ctx , String Id , ComplexApprovalRule base ) throws SQLException, Exception {
		// The modified flag is forced on before the base insert, so even a rule that was never
		// edited gets its row written.
		base.setModified(true);
		super.insert(ctx , TABLENAME , Id, base);
	}

	@Override
	public void update( AppContext ctx , ComplexApprovalRule base ) throws SQLException, Exception {
		super.update(ctx , TABLENAME , base);
	}
	
	/**
	 * Default full load, including deleted approvers in stages that a version has already
	 * finished.
	 */
	public ComplexApprovalRule loadByProjectFolderDocumentDocVersionID(AppContext ctx, String projectID, String folderID,
			String documentID, String docVersionID) throws SQLException, Exception {
		return loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, docVersionID, true);
	}

	/**
	 * loads the complexApproval rule for the specified project, folder, document or document version
	 * any parameter can be set to null. if all are null then the
	 * project wide approval rule is loaded.
	 * 
	 * @param loadDeletedForFinished to indicate if deleted approvers should be loaded in a finished approval task
	 */
	public ComplexApprovalRule loadByProjectFolderDocumentDocVersionID(AppContext ctx, String projectID, String folderID,
			String documentID, String docVersionID, boolean loadDeletedForFinished) throws SQLException, Exception {
		
		// Reads only the row; notifications, stages and approvers are added below. Returns null
		// when no rule exists at exactly this scope.
		ComplexApprovalRule cAppRule = findByProjectFolderDocumentID(ctx, projectID, folderID, documentID, docVersionID);
		if (cAppRule == null) return null;

		// Project and folder rules fall back to default events only when notificationOption is 0.
		// Document rules read their per-document events, taking the document ID from the row when
		// the caller passed only a version.
		if (!cAppRule.isDocumentApprovalRule()) {
			Properties notifications = loadProjectFolderEvents(ctx, projectID, folderID,
                    cAppRule.notificationOption() == 0);
			cAppRule.setNotificationDetails(notifications);
		} else {
			if (documentID == null)
				documentID = cAppRule.documentID();
			Properties notifications = loadDocumentEvents(ctx, projectID, documentID, docVersionID);
			cAppRule.setNotificationDetails(notifications);
		}
		
		//add the approval stages
		ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
		// Stages are looked up by the rule's object ID; a null result leaves the rule's stage list
		// as it was.
		Vector<ComplexApprovalStage> stages = complexApprovalStageDB.loadStagesOfApprovalRule(ctx, cAppRule.getObjectID());
		if(stages != null){
			//get the approvers of each approval stage
			ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
			for (int i = 0; i < stages.size(); i++) {
				ComplexApprovalStage stage = stages.elementAt(i);

                boolean loadDeletedUsers = false;
                // Only version-level lookups attach run state. Each stage takes its cycle state
                // and task ID from the version's record for that stage. Project, folder and
                // document lookups leave stage state unset and never include deleted approvers.
                if (docVersionID != null && docVersionID.length() > 0) {
                    DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
                    DocVersionApprovalInfo executedStage = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, docVersionID, stage.getObjectID());

                    stage.setApprovalCycleState(executedStage.getApprovalCycleState());

                    stage.setWorkflowTaskID(executedStage.getWorkflowTaskID());

                    // isLoaded guards against a missing run record; in that case the stage keeps
                    // loadDeletedUsers false.
                    if (executedStage.isLoaded() && loadDeletedForFinished && executedStage.getApprovalCycleState() == 2) {
                        loadDeletedUsers = true; //finished stage: include deleted approvers
                    }
                }

				Vector<ComplexStageApprover> approvers = complexStageApproverDB.findApproversByStageID(ctx, stage.getObjectID(), loadDeletedUsers);			
				stage.setApprovers(approvers);
                // The setters above flip the modified flag. Resetting it here and on the rule
                // below keeps isModified meaning changed since load, which the approver-removal
                // loops use to decide whether to save.
                stage.setModified(false);
			}
			
			cAppRule.setStages(stages);
		}
			
		cAppRule.setModified(false);
		return cAppRule;
	}
	
	/**
	 * Loads the approval rule with its notifications, without stages
	 * @param ctx
	 * @param projectID
	 * @param folderID
	 * @param documentID
	 * @param docVersionID
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public ComplexApprovalRule loadWithNotificationsByProjectFolderDocumentDocVersionID(AppContext ctx, String projectID, String folderID,
			String documentID, String docVersionID, boolean loadDeletedUsers, boolean loadDeletedRule) throws SQLException, Exception {
		
		// Unlike the full load, default events are always allowed as fallback whatever the rule's
		// notificationOption is. The document ID is not taken from the row, and no stages are
		// loaded.
		ComplexApprovalRule cAppRule = findByProjectFolderDocumentID(ctx, projectID, folderID, documentID, docVersionID, loadDeletedUsers, loadDeletedRule);
		if (cAppRule == null) return null;

		if (!cAppRule.isDocumentApprovalRule()) {
			Properties notifications = loadProjectFolderEvents(ctx, projectID, folderID, true);
			cAppRule.setNotificationDetails(notifications);
		} else {			
			Properties notifications = loadDocumentEvents(ctx, projectID, documentID, docVersionID);
			cAppRule.setNotificationDetails(notifications);
		}
		
		return cAppRule;
	}
	
    public ComplexApprovalRule loadWithNotificationsByProjectFolderDocumentDocVersionID(AppContext ctx, String projectID,
                                                                                          String folderID, String documentID, String docVersionID)
            throws SQLException, Exception {
        // Excludes deleted rules; used by getEffectiveNotifications.
        return loadWithNotificationsByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, docVersionID, false, false);
    }

	/**
	 * Soft-deletes the rule at this scope and returns it, or null when none exists. For a version
	 * rule it first marks the approval master deleted and resets the version's approval cycle to
	 * -1. Then the rule and each loaded stage are marked deleted; their approvers are not touched
	 * here.
	 */
	public ComplexApprovalRule deleteApprovalRule(AppContext ctx, String projectID, String folderID, String documentID, String docVersionID) 
    		throws SQLException, Exception {
		
		//find approval rule object
		//delete approval rule object
		//find associated stages
			//delete stages
		
		ComplexApprovalRule cAppRule = loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, docVersionID);
		if(cAppRule == null) {
            return null;
        }

		if(cAppRule.docVersionID() != null && cAppRule.docVersionID().length() > 0) {
			
			ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();
			ComplexApprovalMaster complexApprovalMaster = complexApprovalMasterDB.loadByDocVersionID(ctx, cAppRule.docVersionID());
			if(complexApprovalMaster != null) {
				complexApprovalMasterDB.markAsDeleted(ctx, complexApprovalMaster.getObjectID());
			}
			
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion docVersion = new DocVersion();
			
			docVersionDB.load(ctx, docVersionID, docVersion);		
			
			// -1 is the value saveComplexAppRuleReturnBoth looks for before it starts a fresh
			// cycle, so the version can later receive a new rule.
			docVersion.setApprovalCycle ((short) -1);
			docVersionDB.update(ctx, docVersion);
		}
			
		// The stages come from the rule loaded above, which is why the full load with stages is
		// used rather than a plain find.
		super.markAsDeleted(ctx, cAppRule.getObjectID(), TABLENAME);
		
		//find associated stages
		ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
		Vector<ComplexApprovalStage> stages = cAppRule.stages();
		
		if(stages != null) {
			for (int i = 0; i < stages.size(); i++) {
				ComplexApprovalStage stage = stages.elementAt(i);
				complexApprovalStageDB.markAsDeleted(ctx, stage.getObjectID(), "Approval_Stage");
			}
		}
		
		return cAppRule;
	}
	
	/** 
	 * Note: if no rule for given project/folder/document, null will be returned
	 */
	public ComplexApprovalRule findByProjectFolderDocumentID(AppContext ctx, String projectID, String folderID, String documentID, String docVersionID) throws SQLException, Exception {

		// Default: deleted rules are excluded.
		return findByProjectFolderDocumentID(ctx, projectID, folderID, documentID, docVersionID, false, false);
	}
	
	/** 
	 * Note: if no rule for given project/folder/document, null will be returned
	 */
	public ComplexApprovalRule findByProjectFolderDocumentID(AppContext ctx, String projectID, String folderID, String documentID, String docVersionID, boolean loadDeletedUsers, boolean loadDeletedRule) throws SQLException, Exception {
		// Builds the scope query. The project is matched when given. A version ID alone identifies
		// the rule, with no document or folder condition. Otherwise the version must be null and
		// the document matched, or the document null and the folder matched, or the folder null
		// too. Example: project P with folder F gives Project_ID=P, DocVersion_ID null,
		// Document_ID null, Folder_ID=F. The loadDeletedUsers flag is not used in this query.
		boolean retval = false;
		
		Statement s = null;
		ResultSet rs = null;
        String statementString = ""; //$NON-NLS-1$
		ComplexApprovalRule cAppRule = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);

			if(projectID !=null && projectID.length() > 0) {
                formatter.addIdWhereField(projectID, Columns.Project_ID, (short) 1);
            }

			//Order in which the IDs are used to this function!!!
            if (docVersionID != null && docVersionID.length() > 0) 
            {
            	formatter.addIdWhereField(docVersionID, Columns.DocVersion_ID, (short) 1);
            } else {			
            	// This null condition keeps a folder or document lookup from matching version
            	// rules that share the same folder or document.
            	formatter.addStringWhereField(null, Columns.DocVersion_ID, (short) 1 , (short) -1);
            	if (documentID != null && documentID.length() > 0) { //if a document
            		formatter.addIdWhereField(documentID, Columns.Document_ID, (short) 1);
            	} else {
            		formatter.addStringWhereField(null, Columns.Document_ID, (short) 1 , (short) -1);
                	if (folderID != null && folderID.length() > 0) { //if a folder
                		formatter.addIdWhereField(folderID, Columns.Folder_ID, (short) 1);
                	} else {
                		formatter.addStringWhereField(null, Columns.Folder_ID, (short) 1 , (short) -1);          	
                	}  
            	}
            }

			// With loadDeletedRule true, a deleted rule can be returned and may win over a live
			// one, since only the first row is used.
			if (!loadDeletedRule)
					formatter.addBooleanWhereField(false, "Deleted"); //$NON-NLS-1$

			// Send the query to the database
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString); //$NON-NLS-1$ //$NON-NLS-2$

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first row is used and no ordering is added here. If several rows match, for
			// example when no project is given, which one wins depends on the database.
			while (rs.next()) {
				cAppRule = new ComplexApprovalRule();
				retval = loadData(rs , cAppRule);
				if (retval) {
					// If loadData returns false, a blank rule that is not marked loaded is still
					// returned, not null; callers that care check isLoaded.
					cAppRule.setLoaded(true);
                    cAppRule.setModified(false);
				}
				
				//only the first matching approval rule is used
				break; 
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
        } finally {
			// Close failures are only logged, so they never mask the result or an exception thrown
			// above.
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			} catch (SQLException x) {
				_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", x.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return cAppRule;
	}

    /**
     * Returns every non-deleted rule in the project whose due date comes from the given attribute.
     * Rows that fail loadData are skipped, and the result is an empty vector when nothing matches.
     */
    private Vector<ComplexApprovalRule> findRulesByProjectIDDuedateAttributeID(AppContext ctx, String projectID, String attributeID) throws SQLException, Exception {
        boolean retval = false;

        Statement s = null;
        ResultSet rs = null;
        String statementString = ""; //$NON-NLS-1$

        Vector<ComplexApprovalRule> appRules = new Vector<ComplexApprovalRule>();

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);

            formatter.addIdWhereField(projectID, Columns.Project_ID, (short) 1);
            formatter.addIdWhereField(attributeID, Columns.DueDateAttributeID, (short) 1);
            formatter.addBooleanWhereField(false, "Deleted"); //$NON-NLS-1$

            // Send the query to the database
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                ComplexApprovalRule appRule = new ComplexApprovalRule();

                retval = loadData(rs, appRule);
                if (retval) {
                    appRule.setLoaded(true);
                    appRule.setModified(false);
                    appRules.add(appRule);
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "cannot load the approval rules" + ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "cannot load the approval rules" + ex.getMessage());
            throw ex;
        } finally {
            try {
                if (rs != null) rs.close();
                if (s != null) s.close();
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "cannot load the approval rules" + ex.getMessage());

            }
        }
        return appRules;
    }

	//---------------------------------------------------------------------------------------------
	// Following methods are used to pro-actively update Approval Rules and Stages when
	// user or group is removed or approver replacement is done
	//---------------------------------------------------------------------------------------------
    public static void removeApproverFromApprovalRule(AppContext ctx, String projectID, String userID, String groupID) throws SQLException, Exception {

		// A user ID takes precedence when both IDs are given; with neither, nothing is done. The
		// project rule, then each folder rule, then the document rules are visited, and each is
		// saved only if the removal changed it.
		boolean removeUser;
		if (userID != null && userID.length() > 0)
			removeUser = true;
		else if (groupID != null && groupID.length() > 0)
			removeUser = false;
		else
			return;

		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();

		//project-wide
		ComplexApprovalRule cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, null, null, null);

		if (cAppRule != null) {

			if (removeUser)
				cAppRule.removeApproverByUserID (userID, null);
			else
				cAppRule.removeApproverByGroupID (groupID, null);

			//save in dbase
			if (cAppRule.isModified())
				complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule);
		}

		//all project folders
		Vector<Folder> foldersList = new Vector<Folder>();
		ProjectDB projDB = new ProjectDB();

		// When loadFolders reports false, the folder pass is skipped, but document rules are still
		// processed below.
		if(projDB.loadFolders(ctx, projectID, foldersList , null)) {
			for (int i = 0; i < foldersList.size(); i++) {
				Folder folder = (Folder)foldersList.elementAt(i);
				String folderID = folder.getObjectID();

				cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, null, null);

				if (cAppRule != null) {
					if (removeUser)
						cAppRule.removeApproverByUserID(userID, null);
					else
						cAppRule.removeApproverByGroupID(groupID, null);

					//save in dbase
					if (cAppRule.isModified())
						complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule);	
				}
			}
		}

		//all documents
		removeApproverFromDocumentApprovalRule(ctx, projectID, userID, groupID, removeUser, null, null); 
    }

    /**
     * Finds candidate rules through the approver view, including version rules, because
     * projectsOnly is false. Non-document rules are skipped, partial rules are reloaded, and rules
     * whose version has an approval cycle other than -1 or 0 are left alone. The removal uses the
     * given role maps, and the rule is saved with the cycle check on.
     */
    public static void removeApproverFromDocumentApprovalRule(AppContext ctx, String projectID, String userID, String groupID, boolean removeUser, Map<String, Set<String>> originalGroupRoleIDs, Set<String> originalRoleIDs)
			throws SQLException, Exception {

		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		DocVersionDB docVersionDB = new DocVersionDB();

		Vector<ComplexApprovalRule> cAppRules = complexApprovalRuleDB.findByApproverIDProjectID(ctx, projectID, userID, groupID, false);

		for (ComplexApprovalRule cAppRule : cAppRules) {
			if (!cAppRule.isDocumentApprovalRule())
				continue;
			
			//if not loaded, load it first
			if (!cAppRule.isLoaded()) {
				// Rules from the approver view are never marked loaded, so in practice each one is
				// reloaded here with its stages and approvers.
				cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, cAppRule.folderID() , cAppRule.documentID(), cAppRule.docVersionID());	
			}
			
			if (cAppRule != null && cAppRule.isLoaded()) {						
				DocVersion docVersion = new DocVersion();
				docVersionDB.load(ctx, cAppRule.docVersionID(), docVersion);
				// The same cycles the save path would refuse are skipped here, so the
				// cycle-checked save below is not expected to throw for them.
				if (docVersion.getApprovalCycle() != -1 && docVersion.getApprovalCycle() != 0)
					continue;

				if (removeUser)
					cAppRule.removeApproverByUserID(userID, originalGroupRoleIDs);
				else
					cAppRule.removeApproverByGroupID(groupID, originalRoleIDs);

				//save in dbase
				if (cAppRule.isModified())
					complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule);
			}
		}		
    }
    
    public static void replaceApproverInApprovalRule(AppContext ctx, String projectID, String userID,
			String groupID, String oldApproverID, boolean oldIsGroup) throws SQLException, Exception {

		// Does nothing unless at least one replacement ID is in ID format. Only the project rule
		// and folder rules are updated here; document rules go through
		// replaceApproverInDocumentApprovalRule.
		if (!IdGenerator.isIDFormat(userID) && !IdGenerator.isIDFormat(groupID))
			return;

		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();

		//project-wide
		ComplexApprovalRule cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, null, null, null);

		if (cAppRule != null) {
			
			cAppRule.replaceApproverInDefaultRule(oldApproverID, oldIsGroup, groupID, userID);
			
			//save in dbase
			if (cAppRule.isModified())
				complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule);
		}

		//all project folders
		Vector<Folder> foldersList = new Vector<Folder>();
		ProjectDB projDB = new ProjectDB();

		if(projDB.loadFolders(ctx, projectID, foldersList , null)) {
			for (int i = 0; i < foldersList.size(); i++) {
				Folder folder = (Folder)foldersList.elementAt(i);
				String folderID = folder.getObjectID();

				cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, null, null);

				if (cAppRule != null) {
					
					cAppRule.replaceApproverInDefaultRule(oldApproverID, oldIsGroup, groupID, userID);
					
					//save in dbase
					if (cAppRule.isModified())
						complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule);	
				}
			}
		}
    }

	/**
	 * return a vector of docVersionIDs which got modified during approver replacement;
	 */
	public static Vector<String> replaceApproverInDocumentApprovalRule(AppContext ctx, String projectID, String userID,
			String groupID, String oldApproverID, boolean oldIsGroup, String originalApproverID,
			String originalApproverGroupID, boolean originalIsRole, HashSet<String> docVerIdSet)
			throws SQLException, Exception {

		// Collects the version IDs this call changed while their approval cycle is 1, excluding
		// any already present in docVerIdSet.
		Vector<String> docVersionIDsModified = new Vector<String>();
		
		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		
		// The old approver is searched as a group or as a user, depending on oldIsGroup, across
		// the whole project.
		Vector<ComplexApprovalRule> cAppRules = complexApprovalRuleDB.findByApproverIDProjectID(ctx, projectID,  oldIsGroup ? null : oldApproverID, oldIsGroup ? oldApproverID : null, false);

		for (ComplexApprovalRule cAppRule : cAppRules) {			
			if (!cAppRule.isDocumentApprovalRule())
				continue;
			
			//always load it fully, including stages and approvers
			cAppRule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, cAppRule.folderID() , cAppRule.documentID(), cAppRule.docVersionID(), false);	

			if (cAppRule != null && cAppRule.isLoaded()) {
				DocVersion docVersion = new DocVersion();
				docVersionDB.load(ctx, cAppRule.docVersionID(), docVersion);
			
				if (cAppRule.stages() != null) {
					ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
					for (int i=0; i< cAppRule.stages().size(); i++) {
						ComplexApprovalStage stage = cAppRule.stages().elementAt(i);
						// Stages in state 2 keep their approvers. Any other stage may have the old
						// approver replaced, and the rule is then flagged modified.
						if (stage.getApprovalCycleState() != 2) {
							boolean wasReplaced = complexApprovalStageDB.replaceStageApprover(ctx, stage, cAppRule.docVersionID(), oldApproverID, oldIsGroup, originalApproverID, originalApproverGroupID, originalIsRole, groupID, userID);
							if (wasReplaced)
								cAppRule.setModified(true);
						}
					}
				
					//save in dbase
					if (cAppRule.isModified()) {
						// With the cycle check off, rules of versions in cycles 1 to 3 can still
						// be saved, which a replacement during a running approval requires.
						boolean checkAppCycleState = false;
						complexApprovalRuleDB.saveComplexAppRule(ctx, cAppRule, checkAppCycleState);
						// docVerIdSet carries IDs already handled across calls, so a version is
						// reported once. With a null set nothing is reported, even when rules were
						// saved.
						if (docVerIdSet != null && !docVerIdSet.contains(cAppRule.docVersionID())) {
							if ( docVersion.getApprovalCycle() == 1 ) {
								docVerIdSet.add(cAppRule.docVersionID());
								docVersionIDsModified.add(cAppRule.docVersionID());
							}
						}
                    }
				}
			}
		}
		
		return docVersionIDsModified;
    }

	/** search by userID and/or groupID */
    public Vector<ComplexApprovalRule> findByApproverID( AppContext ctx , String userID, String groupID, boolean projectsOnly ) throws SQLException , Exception {
	
		// Searches the approver view across all projects. User and group conditions are both added
		// when both are given, and with neither there is no approver filter. projectsOnly adds a
		// null Document_ID condition. Results are partial rules from loadDataFromView, and close
		// errors are ignored.
		Statement s = null;
		ResultSet rs = null;
        String statementString = ""; //$NON-NLS-1$
		ComplexApprovalRule cAppRule = null;
 
		Vector<ComplexApprovalRule> appRules = new Vector<ComplexApprovalRule>();
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);

			if(userID !=null && userID.length() > 0) {
                formatter.addIdWhereField(userID, "User_ID", (short) 1); //$NON-NLS-1$
            }
			if(groupID !=null && groupID.length() > 0) {
                formatter.addIdWhereField(groupID, "Group_ID", (short) 1); //$NON-NLS-1$
            }			

			if (projectsOnly)  		
				formatter.addStringWhereField(null, "Document_ID", (short) 1 , (short) -1);

			// Send the query to the database
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ComplexApprovalRuleDB", "findByApproverID", statementString); //$NON-NLS-1$ //$NON-NLS-2$

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				cAppRule = new ComplexApprovalRule();
				loadDataFromView(rs , cAppRule);
				
				appRules.add(cAppRule);
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
        } finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			} catch (SQLException x) {
			}
		}

		return appRules;
    }
    
    /**
     * Same search limited to one project when a project ID is given. Callers in this class pass
     * projectsOnly false, so document and version rules are included.
     */
    public Vector<ComplexApprovalRule> findByApproverIDProjectID( AppContext ctx , String projectID, String userID, String groupID, boolean projectsOnly ) throws SQLException , Exception {

		Statement s = null;
		ResultSet rs = null;
        String statementString = ""; //$NON-NLS-1$
		ComplexApprovalRule cAppRule = null;

		Vector<ComplexApprovalRule> appRules = new Vector<ComplexApprovalRule>();

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);

			if(userID !=null && userID.length() > 0) {
                formatter.addIdWhereField(userID, "User_ID", (short) 1); //$NON-NLS-1$
            }
			if(groupID !=null && groupID.length() > 0) {
                formatter.addIdWhereField(groupID, "Group_ID", (short) 1); //$NON-NLS-1$
            }
			if(projectID !=null && projectID.length() > 0) {
                formatter.addIdWhereField(projectID, "Project_ID", (short) 1); //$NON-NLS-1$
            }

			if (projectsOnly)
				formatter.addStringWhereField(null, "Document_ID", (short) 1 , (short) -1);

			// Send the query to the database
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ComplexApprovalRuleDB", "findByApproverIDProjectID", statementString); //$NON-NLS-1$ //$NON-NLS-2$

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				cAppRule = new ComplexApprovalRule();
				loadDataFromView(rs , cAppRule);
				appRules.add(cAppRule);
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByApproverIDProjectID", statementString, ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByApproverIDProjectID", statementString, ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
        } finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			} catch (SQLException x) {
			}
		}

		return appRules;
    }
    
    /**
     * Maps version ID to its non-deleted rule. Null or empty input returns an empty map without a
     * query. If two rows share a version, the later row replaces the earlier, and the loadData
     * result is not checked.
     */
    public HashMap<String, ComplexApprovalRule> findByDocVersionIDs(AppContext ctx, Vector<String> versionIDs) throws SQLException, Exception {
        HashMap<String, ComplexApprovalRule> rules = new HashMap<String, ComplexApprovalRule>();
        if (versionIDs==null || versionIDs.isEmpty()) {
            return rules;
        } 
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addIdSetWhereField(versionIDs, ComplexApprovalRuleDB.Columns.DocVersion_ID);
        formatter.addBooleanWhereField(false, "Deleted"); //$NON-NLS-1$

        String query = formatter.getStatement();
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                ComplexApprovalRule rule = new ComplexApprovalRule();
                this.loadData(rs, rule);
                rules.put(rule.docVersionID(), rule);
            }
        }
        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "findByDocVersionIDs", (Throwable)ex);
            throw ex;
        }
        return rules;
    }
    
    /**
     * Returns null, not an empty vector, for a blank project ID. There is no Deleted filter, so
     * deleted rules are included, and each row is added whether or not loadData succeeded.
     */
    public Vector<ComplexApprovalRule> findByProjectID( AppContext ctx , String projectID, boolean projectsOnly ) throws SQLException , Exception {

		Statement s = null;
		ResultSet rs = null;
        String statementString = ""; //$NON-NLS-1$
		ComplexApprovalRule cAppRule = null;

		if (projectID == null || projectID.length() == 0) return null;
		Vector<ComplexApprovalRule> appRules = new Vector<ComplexApprovalRule>();

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);

			formatter.addIdWhereField(projectID, "Project_ID", (short) 1); //$NON-NLS-1$

			if (projectsOnly)
				formatter.addStringWhereField(null, "Document_ID", (short) 1 , (short) -1);

			// Send the query to the database
			statementString = formatter.getStatement();
			_logger.logp(Level.INFO, "ComplexApprovalRuleDB", "findByProjectID", statementString); //$NON-NLS-1$ //$NON-NLS-2$

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next()) {
				cAppRule = new ComplexApprovalRule();
				loadData(rs , cAppRule);
				appRules.add(cAppRule);
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "findByProjectFolderDocumentID", statementString, ex); //$NON-NLS-1$ //$NON-NLS-2$
            throw ex;
        } finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			} catch (SQLException x) {
			}
		}

		return appRules;
    }

    /**
     * Maps a rule onto update columns. Checked exceptions are wrapped in a RuntimeException,
     * because the overridden signature declares none.
     */
    @Override
	protected void setupData(SqlUpdateFormatter formatter, ComplexApprovalRule object) {
		
		try {
			ComplexApprovalRule complexApprovalRule = (ComplexApprovalRule)object;
			
			String stageMasterUserID = complexApprovalRule.masterUserID();
			String stageMasterGroupID = complexApprovalRule.masterGroupID();
			
			String projectID = complexApprovalRule.projectID();
			// Scope IDs are added only when non-empty; a blank ID produces no field at all for
			// that column.
			if (projectID != null && projectID.length() > 0) { //can be NULL not only Empty string
				formatter.addIdField(Columns.Project_ID, projectID);	
			}		
			String folderID = complexApprovalRule.folderID();
			if (folderID != null && folderID.length() > 0) { //can be NULL not only Empty string
				formatter.addIdField(Columns.Folder_ID, folderID);	
			}
			String documentID = complexApprovalRule.documentID();
			if (documentID != null && documentID.length() > 0) { //can be NULL not only Empty string
				formatter.addIdField(Columns.Document_ID, documentID);	
			}
			String docVersionID = complexApprovalRule.docVersionID();
			if (docVersionID != null && docVersionID.length() > 0) { //can be NULL not only Empty string
				formatter.addIdField(Columns.DocVersion_ID, docVersionID);	
			}
			
			String appMasterGroupID = null;
			String appMasterUserID = null;

			// stage master option 3: group, 2: user
			if (complexApprovalRule.stageMasterOption() == 3) {
				if (stageMasterGroupID != null && stageMasterGroupID.length() > 0)
					appMasterGroupID = complexApprovalRule.masterGroupID();
			} else if(complexApprovalRule.stageMasterOption() == 2)
			{
				if (stageMasterUserID != null && stageMasterUserID.length() > 0)
					appMasterUserID = complexApprovalRule.masterUserID();
			}
            //null nullifies the value
			formatter.addIdField(Columns.Stage_Master_Group, appMasterGroupID);
			formatter.addIdField(Columns.Stage_Master_User, appMasterUserID);		
			formatter.addIntField(Columns.Stage_Master_Option, complexApprovalRule.stageMasterOption());

            formatter.addIntField(Columns.UponNewVersion, complexApprovalRule.uponNewVersion());

            formatter.addIntField(Columns.DueDateType, complexApprovalRule.dueDateOption());
            if(complexApprovalRule.fixedDueDate() != null) {
                formatter.addTimestampField(Columns.DueDate, complexApprovalRule.fixedDueDate());
            } else {
                formatter.nullifyTimestampField(Columns.DueDate);
            }
            formatter.addIdField(Columns.DueDateAttributeID, complexApprovalRule.getDueDateAttributeID());
            // Milliseconds go back to seconds with integer division: 3,600,000 becomes 3600, and a
            // remainder below 1000 ms is dropped.
            formatter.addIntField(Columns.DueDateOffset, (int)(complexApprovalRule.getDueDateOffset() / 1000)); //Stored in DB in seconds, but in milliseconds in Java

            formatter.addIntField(Columns.NotificationType, complexApprovalRule.notificationOption());
			// The deleted flag is written on every save, so a rule marked deleted stays deleted
			// after an update.
			formatter.addBooleanField("Deleted", object.isDeleted()); //$NON-NLS-1$ 
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ComplexApprovalRuleDB", "setupData", ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			throw new RuntimeException(ex);
		} 
	}
	
	/**
	 * Checks the view permissions of the stages of a document version rule that are not completed yet
	 * 
	 * @param ctx
	 * @param cAppRule
     *
	 * @throws StageContainsPlaceholdergroupException
	 * @throws SQLException
	 * @throws Exception
	 */
    public void checkViewPermissions(AppContext ctx, ComplexApprovalRule cAppRule)
            throws StageContainsPlaceholdergroupException , SQLException, Exception {

        // Runs only for version rules. For every non-null stage whose stored run state is not 2,
        // the stage-level check runs and may throw StageContainsPlaceholdergroupException. Run
        // state is read fresh from the database rather than from the stage object, so rules loaded
        // without a version still get checked.
        ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
        DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
        Vector<ComplexApprovalStage> stages = cAppRule.stages();

        String docVersionId = cAppRule.docVersionID();
        if (docVersionId == null || docVersionId.length() == 0) return;

        if (stages != null) {
            for(int i=0; i< stages.size(); i++) {
                ComplexApprovalStage stage = stages.elementAt(i);
                if (stage != null) {
                    DocVersionApprovalInfo docVersionAppInfo = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, docVersionId, stage.getObjectID());
                    if (docVersionAppInfo.getApprovalCycleState() != 2) {
                        complexApprovalStageDB.checkViewPermissions ( ctx, cAppRule.docVersionID(), stage );
                    }
                }
            }
        }
    }


    /*****
     * Method to check for Role Groups.
     * Returns a Map that describes the Role ID to assigned member IDs mapping.
     *
     * @param ctx
     * @param cAppRule
     * @return
     * @throws ApprovalRuleContainsEmptyGroupApproverException
     * @throws StageContainsPlaceholdergroupException
     * @throws SQLException
     * @throws Exception
     */
    public HashMap<String, Vector<String>> checkForRoleGroups(AppContext ctx, ComplexApprovalRule cAppRule)
            throws ApprovalRuleContainsEmptyGroupApproverException, StageContainsPlaceholdergroupException,
            SQLException, Exception {

        // Validates every approver whose approverType is not 0. A plain group with no members
        // throws ApprovalRuleContainsEmptyGroupApproverException. A role with no project assignees
        // throws StageContainsPlaceholdergroupException. A role whose assignees include a
        // memberless group throws the empty-group exception. Returns role ID to assigned member
        // IDs for each role seen.
        HashMap<String, Vector<String>> roleMapping = new HashMap<>();

        UserInGroupDB userInGroupDB = new UserInGroupDB();
        GroupDB groupDB = new GroupDB();
        ProjectMgrDB projMgrDB = new ProjectMgrDB();
        String projectID = cAppRule.projectID();
        boolean roleAssigned = false;
        Vector<ComplexApprovalStage> stages = cAppRule.stages();

        if (stages != null) {
            for (int i = 0; i < stages.size(); i++) {

                ComplexApprovalStage stage = stages.elementAt(i);
                if (stage != null) {
                    Vector<ComplexStageApprover> approvers = stage.approvers();
                    for (int j = 0; j < approvers.size(); j++) {

                        ComplexStageApprover approver = approvers.elementAt(j);
                        if (approver.approverType() != 0) {
                            String groupID = approver.approverGroupID();
                            boolean approverIsRole = false;

                            Group approverGroup = new Group();
                            groupDB.load(ctx, groupID, approverGroup);
                            // A group that fails to load is treated as a plain group, so its empty
                            // member list raises the empty-group exception.
                            if (approverGroup.isLoaded() && approverGroup.isRole())
                                approverIsRole = true;

                            if (!approverIsRole) {
                                Vector<UserInGroup> userList = new Vector<UserInGroup>();
                                userInGroupDB.loadByGroupID(ctx, groupID, userList, null, false);
                                if (VectorUtils.isEmptyOrNull(userList))
                                    throw new ApprovalRuleContainsEmptyGroupApproverException();
                            }
                            else {
                                roleAssigned = false;
                                // The map doubles as a cache. Example: role R used in two stages
                                // is fetched and checked once; its second occurrence is accepted
                                // without a query.
                                if (roleMapping.containsKey(groupID))
                                    roleAssigned = true;
                                else {
                                    Vector<String> assignedMemberIDs = projMgrDB.loadMemberIDsAssignedToProjectRole(ctx, projectID, groupID);
                                    if (!VectorUtils.isEmptyOrNull(assignedMemberIDs)) {
                                        if (hasEmptyRoleAssignees(ctx, assignedMemberIDs))
                                            throw new ApprovalRuleContainsEmptyGroupApproverException();

                                        roleAssigned = true;
                                        roleMapping.put(groupID, assignedMemberIDs);
                                    }
                                }

                                if (!roleAssigned)
                                    throw new StageContainsPlaceholdergroupException();
                            }
                        }
                    }
                }
            }
        }
        return roleMapping;
    }

    /**
     * Method to determine if a collection of role assignees contain a regular group with no members.
     *
     * Method assumes that passed in collection of member IDs has null checks made by the caller.
     *
     *
     * @param prefixedApproverMemberIDs
     * @return
     */
    protected static boolean hasEmptyRoleAssignees(AppContext ctx, Vector<String> prefixedApproverMemberIDs) throws SQLException {

        // first get any potential group approver IDs
        final Vector<String> groupApproverIDs = new Vector<>(prefixedApproverMemberIDs.size()); // initial capacity set to max possible capacity

        // Only IDs starting with "G" are treated as groups; user and other member IDs are ignored.
        for (String curPrefixedApproverMemberID : prefixedApproverMemberIDs) {

            if (curPrefixedApproverMemberID != null && curPrefixedApproverMemberID.startsWith("G"))
                groupApproverIDs.add(curPrefixedApproverMemberID);
        }

        if (!VectorUtils.isEmptyOrNull(groupApproverIDs)) {

            UserInGroupDB userInGroupDB = new UserInGroupDB();
            Vector<UserInGroup> userList = null;

            for (String curPrefixedExtendedGroupMemberID : groupApproverIDs) {

                // Strips the prefix and anything from "_UA" on. Example: "GX_UAY" becomes "X" and
                // "GX" becomes "X".
                final String groupApproverID = curPrefixedExtendedGroupMemberID.substring("G".length());
                int UAIdExtIndex = groupApproverID.indexOf("_UA");

                String adjustedGroupApproverID = groupApproverID;
                if (UAIdExtIndex > -1)
                    adjustedGroupApproverID = groupApproverID.substring(0, UAIdExtIndex);

                userList = new Vector<>();
                userInGroupDB.loadByGroupID(ctx, adjustedGroupApproverID, userList, null, false);

                // Returns true at the first group with no members; false when every group has
                // members or none was listed.
                if (!VectorUtils.isEmptyOrNull(userList))
                    continue;
                else
                    return true;
            }
        }

        return false;
    }

	/**
	 * 
	 * @param ctx
	 * @param cAppRule
     *
	 * @throws ApprovalRuleContainsEmptyStageException
	 * @throws SQLException
	 * @throws Exception
	 */
	public void checkForEmptyStages(AppContext ctx, ComplexApprovalRule cAppRule)
            throws ApprovalRuleContainsEmptyStageException , SQLException, Exception {

		// Every non-null stage needs at least one approver that is not deleted. A stage whose
		// approver list is empty fails too, and the list itself must not be null.
		Vector<ComplexApprovalStage> stages = cAppRule.stages();
		if(stages != null) {
			for(int i=0; i< stages.size(); i++) {
				ComplexApprovalStage stage = stages.elementAt(i);
				if(stage != null) {
					Vector<ComplexStageApprover> approvers = stage.approvers();
					boolean existApprover = false;
					for (int j = 0; j < approvers.size(); j++) {
						ComplexStageApprover approver = approvers.elementAt(j);
						if(!approver.isDeleted()) 
							existApprover = true;
					}
                    if (!existApprover) {
                        throw new ApprovalRuleContainsEmptyStageException();
                    }
				}
			}
		}
	}
    
    /**
	 * @param ctx
	 * @param cAppRule
	 * @return
	 * @throws NoAdvancedApprovalLicenseException when an Advanced Approval Rule is saved without a
	 * corresponding license. Note that Simple Approval Rules may be saved regardless of licensing.
	 * @throws PageListNoStagedApprovalException
	 * @throws Exception
	 */
    public Pair<ComplexApprovalRule,ComplexApprovalRule> saveComplexAppRule (AppContext ctx , ComplexApprovalRule cAppRule)
            throws NoAdvancedApprovalLicenseException, PageListNoStagedApprovalException, Exception{

        // Public entry point: refuses versions whose approval has started and treats the rule as
        // not workflow-managed.
        boolean checkAppCycleState = true;
        return saveComplexAppRule(ctx, cAppRule, checkAppCycleState, false);
    }


    /**
	 * @param ctx
	 * @param cAppRule
	 * @param checkAppCycleState
	 * @return
	 * @throws NoAdvancedApprovalLicenseException when an Advanced Approval Rule is saved without a
	 * corresponding license. Note that Simple Approval Rules may be saved regardless of licensing.
	 * @throws PageListNoStagedApprovalException
	 * @throws Exception
	 */
    private Pair<ComplexApprovalRule,ComplexApprovalRule> saveComplexAppRule (AppContext ctx , ComplexApprovalRule cAppRule , boolean checkAppCycleState)
            throws NoAdvancedApprovalLicenseException, PageListNoStagedApprovalException, Exception{

            // Used where the cycle check must be skipped, by approver replacement and
            // appendApprovalStage.
            return saveComplexAppRule(ctx, cAppRule, checkAppCycleState, false);
    }

    /**
	 * @param ctx
	 * @param cAppRule
	 * @param checkAppCycleState
	 * @param workflowManaged
	 * @return
	 * @throws NoAdvancedApprovalLicenseException when an Advanced Approval Rule is saved without a
	 * corresponding license. Note that Simple Approval Rules may be saved regardless of licensing.
	 * @throws PageListNoStagedApprovalException
	 * @throws Exception
	 */
    public Pair<ComplexApprovalRule,ComplexApprovalRule> saveComplexAppRule (AppContext ctx , ComplexApprovalRule cAppRule
    						, boolean checkAppCycleState, boolean workflowManaged )
            throws NoAdvancedApprovalLicenseException, PageListNoStagedApprovalException, Exception {

             Pair<ComplexApprovalRule,ComplexApprovalRule> complexApprovalRuleSavedPair = saveComplexAppRuleReturnBoth (ctx , cAppRule
    													, checkAppCycleState, workflowManaged);
             return complexApprovalRuleSavedPair;
    }


    /**
	 * @param ctx
	 * @param cAppRule
	 * @param checkAppCycleState
	 * @param workflowManaged
	 * @return
	 * @throws NoAdvancedApprovalLicenseException when an Advanced Approval Rule is saved without a
	 * corresponding license. Note that Simple Approval Rules may be saved regardless of licensing.
	 * @throws PageListNoStagedApprovalException
	 * @throws Exception
	 */
    public Pair<ComplexApprovalRule,ComplexApprovalRule> saveComplexAppRuleReturnBoth(AppContext ctx, ComplexApprovalRule cAppRule
    										                                                    , boolean checkAppCycleState, boolean workflowManaged)
            throws NoAdvancedApprovalLicenseException, PageListNoStagedApprovalException, Exception{

          
            // A null rule returns null with nothing written.
            if (cAppRule == null) return null;
              
            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();

            String docVersionID = cAppRule.docVersionID();
            // Only version-level rules are checked against the version's state. With the check on,
            // cycles 1, 2 and 3 throw ApprovalAlreadyStartedException. The document ID is always
            // overwritten from the version.
            if ( IdGenerator.isIDFormat(docVersionID)) {
            	docVersionDB.load(ctx, docVersionID, docVersion);

            	if (checkAppCycleState && (docVersion.getApprovalCycle() == 1 || 
            			docVersion.getApprovalCycle() == 2 ||
            			docVersion.getApprovalCycle() == 3)) {
                    throw new ApprovalAlreadyStartedException();
                }

            	cAppRule.setDocumentID(docVersion.getDocumentID());
            }

            // Simple rules skip the license check; any other rule needs AdvancedApprovalLicense.
            if (!cAppRule.isSimpleApproval() && !AdvancedApprovalLicense.hasLicense())
                throw new NoAdvancedApprovalLicenseException("You do not have a license for Advanced Approval");

            // Reached only for document rules with staged approval, so stages must be non-null
            // here; updateDueDates below also iterates them unconditionally.
            if (cAppRule.isDocumentApprovalRule() && !cAppRule.isSimpleApproval() && cAppRule.stages().size() > 0) {
                docVersionDB.load(ctx, docVersionID, docVersion);
                String docTypeID = docVersion.getDocTypeID();
                if (docTypeID != null && docTypeID.equalsIgnoreCase("00001_0000000014")) // page list document type
                    throw new PageListNoStagedApprovalException();
            }

            //update due dates
            this.updateDueDates(ctx, cAppRule);

            //get the current rule from DB
            ComplexApprovalRule cAppRuleSaved =
            		loadByProjectFolderDocumentDocVersionID (ctx , cAppRule.projectID(), cAppRule.folderID(), cAppRule.documentID(), cAppRule.docVersionID());
            	
            //add milestone attribute to cache
        	AttributeDB.addMilestoneAttributeToCache(ctx, cAppRule.getDueDateAttributeID());

            // The copy already stored at the same scope decides between update and insert, and it
            // also supplies the old stage list used to find removed stages.
            boolean newRule = false;
            // existing rule for given project/folder
            if (cAppRuleSaved != null) {
                //only copy over object ID, forced update
                cAppRule.setObjectID(cAppRuleSaved.getObjectID());
                // The incoming rule takes the stored object ID and replaces the whole row.
                this.update(ctx, cAppRule);
            }
            else { //version, folder or project level insert
                // A new ID is drawn per site; it is set on the rule after the insert so stages
                // below can refer to it.
                String id = ctx.getIdGenerator().getNextCAppRuleIndex(ctx.getSiteID());
            	this.insert(ctx, id, cAppRule);
            	    	
                cAppRule.setObjectID(id);
                cAppRule.setLoaded(true);
            	newRule = true;
            }
            	
            // Option 2 writes notifications to document events or to project and folder events.
            // Option 1 resets the fixed event set only for a project-level rule, one whose folder
            // ID is not in ID format. Folder and document rules with option 1, and every other
            // option, write no events.
            if (cAppRule.notificationOption() == 2) {
                if (cAppRule.isDocumentApprovalRule())
                    saveDocumentEvents(ctx, cAppRule);
                else
                    saveProjectFolderEvents(ctx, cAppRule);
            }
            
			else if (cAppRule.notificationOption() == 1) {
			
				String folderID= cAppRule.folderID();
				if( !cAppRule.isDocumentApprovalRule() && !IdGenerator.isIDFormat(folderID)) {	
					//project event hidden - reset all events
					resetProjectFolderEvents(ctx, cAppRule);				
				}
			}

                // Each stage is tied to the rule's ID. For a new rule every stage ID is cleared,
                // so stages copied from another rule get rows of their own. For an existing rule,
                // a stage whose stored row belongs to another rule is also given a new ID.
                ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();

                Vector<ComplexApprovalStage> originalStageList = null;
                if (cAppRuleSaved != null)
                    originalStageList = cAppRuleSaved.stages();

                TreeSet<String> savedStageIDs = new TreeSet<String>();
                //approval stages
                Vector<ComplexApprovalStage> stages = cAppRule.stages();
                if (stages != null) {
                    for (int i = 0; i < stages.size(); i++) {
                        ComplexApprovalStage stage = (ComplexApprovalStage) stages.elementAt(i);
                        //set approval rule id
                        stage.setAppRuleID(cAppRule.getObjectID());
                        //create new id only for new approval stage
                        if (newRule) {
                            stage.setObjectID(null);
                        }
                        else if (stage.getObjectID() != null) {
                            ComplexApprovalStage tmp_stage = new ComplexApprovalStage();
                            complexApprovalStageDB.load(ctx, "Approval_Stage", stage.getObjectID(), tmp_stage);
                            if (tmp_stage.approvalRuleID() != null && !tmp_stage.approvalRuleID().equalsIgnoreCase(cAppRule.getObjectID())) {
                                // stage belongs to another rule - set new stage ID
                                stage.setObjectID(null);
                            }
                        }

                        //save approval stage
                        ComplexApprovalStage savedStage = (ComplexApprovalStage)complexApprovalStageDB.saveComplexAppStage(ctx, stage);
                        String savedStageID = savedStage.getObjectID();
                        savedStageIDs.add(savedStageID);
                        AttributeDB.addMilestoneAttributeToCache(ctx, stage.getDueDateAttributeID());
                    }
                }

                //find removed stages
                ComplexStageApproverDB complexStageApproverDB = new ComplexStageApproverDB();
                // Any old stage whose ID is absent from the saved IDs is marked deleted along with
                // its approvers. Example: old S1, S2, S3 and saved S1, S3 means S2 and its
                // approvers are deleted.
                if (originalStageList != null) {
                    for (int i = 0; i < originalStageList.size(); i++) {
                        ComplexApprovalStage complexApprovalStage = (ComplexApprovalStage) originalStageList.elementAt(i);
                        String originalID = complexApprovalStage.getObjectID();
                        if (!savedStageIDs.contains(originalID)) {
                            //mark complex approval stage as deleted
                            complexApprovalStageDB.markAsDeleted(ctx, complexApprovalStage.getObjectID(), "Approval_Stage");
                            Vector<ComplexStageApprover> approvers = complexApprovalStage.approvers();
                            if (approvers != null) {
                                for (int j = 0; j < approvers.size(); j++) {
                                    ComplexStageApprover app = (ComplexStageApprover) approvers.elementAt(j);
                                    complexStageApproverDB.markAsDeleted(ctx, app.getObjectID(), "Stage_Approvers");
                                }
                            }
                        }
                    }
                }


                //create the approval master
                ComplexApprovalMasterDB complexApprovalMasterDB = new ComplexApprovalMasterDB();
                // The version is reloaded to see its current state. Only a version at cycle -1 is
                // moved to 3 or 0 and given the fixed status. The approval master is created
                // whenever a project ID is set, including on later saves.
                if (IdGenerator.isIDFormat(cAppRule.docVersionID())) { // only set up approval master for document level approval rule
            	docVersionDB.load(ctx, cAppRule.docVersionID(), docVersion);
                if (docVersion.getApprovalCycle() == -1 ) {
                    // if we are workflow managed, then we will put ourselves into WORKFLOW state
                    if (workflowManaged)
                        docVersion.setApprovalCycle ((short) 3);
                     else
                         docVersion.setApprovalCycle ((short) 0);

                    docVersion.setApprovalStatus("00001_0000000002");
					docVersionDB.update(ctx, docVersion);
                }
				if(cAppRule.projectID() != null){
					complexApprovalMasterDB.createApprovalMasterObject(ctx, cAppRule.projectID(), docVersion);
				}
            }
			
            //Update the project modified date
			if(!cAppRule.isDocumentApprovalRule()) {	
				ProjectDB projectDB = new ProjectDB();
				projectDB.updateModifiedDate(ctx, cAppRule.projectID());
			}            

         // First element is the rule as saved, carrying its ID; second is the copy stored before
         // this save, null when the rule was newly inserted.
         return (new Pair<ComplexApprovalRule,ComplexApprovalRule>(cAppRule,cAppRuleSaved));
    }
    
    /**
     * Refreshes the rule's due date, and each stage's, from a project attribute plus its own
     * offset whenever its attribute ID is in ID format. Other due dates are left as set. The
     * rule's stage list must not be null.
     */
    private void updateDueDates(AppContext ctx, ComplexApprovalRule cAppRule) throws SQLException, Exception {
        //update approval rule duedate
        if( IdGenerator.isIDFormat(cAppRule.getDueDateAttributeID()) ){
            Timestamp ruleDueDate = projectAttributeMgrDB.getAttributeTimestampValue(ctx, cAppRule.projectID(), cAppRule.getDueDateAttributeID(), cAppRule.getDueDateOffset());
            cAppRule.setDueDate(ruleDueDate, cAppRule.getDueDateAttributeID());
        }

        //updating stage's due date
        for (ComplexApprovalStage stage : cAppRule.stages()) {
            String stageDueDateAttributeID = stage.getDueDateAttributeID();
            if( IdGenerator.isIDFormat(stageDueDateAttributeID) ){
                Timestamp stageDueDate = projectAttributeMgrDB.getAttributeTimestampValue(ctx, cAppRule.projectID(), stageDueDateAttributeID, stage.getDueDateOffset());
                stage.setDueDate(stageDueDate);
            }
        }
    }
    
    /**
	 * resets the project and folder id to null for the approval rule of a doc version
	 * @param ctx
	 * @param docVersionID
     *
	 * @throws SQLException
	 */
    public static void nullifyProjectIdByDocVersion(AppContext ctx, String docVersionID) throws SQLException {	

    		// Set up the update.
    		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
    		// Clears project and folder on every row for that version, deleted ones included,
    		// since no Deleted condition is added. Afterwards, lookups that pass a project ID no
    		// longer find the rule, while version lookups without a project still do.
    		formatter.clear();
    		formatter.setView(TABLENAME);
    		formatter.addIdField(Columns.Project_ID, null);
    		formatter.addIdField(Columns.Folder_ID, null);  
    		formatter.addIdWhereField(docVersionID, Columns.DocVersion_ID, (short) 1);

    		String statementString = formatter.getUpdateStatement();
    		
    		try (Statement s = ctx.getConnection().createStatement()) {
				s.executeUpdate(statementString);
			}    		
    }
    
    
    /**
     * Used when changing the value of an attribute and verifing the approval rules
     * @param ctx
     * @param projectID
     * @param attributeID
     * @param attributeValue
     * @throws SQLException
     * @throws Exception
     */
    public List<ComplexApprovalRule> updateDueDates(AppContext ctx, String projectID, String attributeID, Timestamp attributeValue) throws SQLException, Exception {
        
        //get rules with the attribute id
        if(!IdGenerator.isIDFormat(projectID)) {
            // Returns null, not an empty list, for a project ID that is not in ID format, and
            // below for an attribute that is unknown or not a date type.
            _logger.log(Level.INFO, "Project ID is not valid format "+projectID);
            return null;
        }
        
        if( AttributeDB.getAttribute(attributeID) == null || !AttributeDB.getAttribute(attributeID).isDateAttributeType() ) {
            _logger.log(Level.INFO, "Attribute ID does not resolve to a date attribute"+attributeID);
            return null;
        }
        
        // Only non-deleted rules in this project that use this attribute are updated; stage due
        // dates are not touched here.
        Vector<ComplexApprovalRule> rules = findRulesByProjectIDDuedateAttributeID(ctx, projectID, attributeID);
        List<ComplexApprovalRule> modifiedRules = new ArrayList<ComplexApprovalRule>();

        for (ComplexApprovalRule rule : rules) {
            //update approval rule duedate
            if (attributeValue != null) {
                // The new due date is the attribute value shifted by the rule's offset in
                // milliseconds. A null attribute value clears the due date instead.
                Timestamp duedate = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(attributeValue, "0", rule.getDueDateOffset(), true)); //$NON-NLS-1$
                rule.setDueDate(duedate);
            } else {
                rule.setDueDate(null);
            }
            //save the modified rule
            if (rule.isModified()) {
                this.update(ctx, rule);
                modifiedRules.add(rule);
            }
        }
        return modifiedRules;
    }
	    
		/**
		 * Checks if the given user or group is an approver for at least one document in the specified project
		 * 
		 * for document version rules only the latest version of the document is checked
		 * 
		 * @param ctx Application Context
		 * @param projectID the ID of the project
		 * @param approverID user or group ID
		 * @param isUserApprover true if approverID is a user
		 * @throws Exception
		 */
		public boolean isApproverDocumentApprover(AppContext ctx, String projectID, String approverID, boolean isUserApprover) throws SQLException, Exception {
			// check if document contains the approver
			Vector<ComplexApprovalRule> list = new Vector<ComplexApprovalRule>();
		
			// The role of approverID is chosen by isUserApprover; searching as the other kind
			// would match nothing useful.
			if(isUserApprover) {
				list = this.findByApproverIDProjectID(ctx, projectID, approverID, null, false);					
			} else {
				list = this.findByApproverIDProjectID(ctx, projectID, null, approverID, false);
			}

			if (list == null) {
				return false;
			}
			
			for (ComplexApprovalRule rule : list)  {
				ComplexApprovalRule ruleFullLoaded = null;
				// Project and folder rules are ignored; only document and version rules can make
				// this return true.
				if (rule.isDocumentApprovalRule()) {
					String docVersionID = rule.docVersionID();
					if(StringUtils.checkForValue(docVersionID)) {
						//check version
						DocVersion docVersion = new DocVersion();
						DocVersionDB docVersionDB = new DocVersionDB();	
					
						docVersionDB.load(ctx, docVersionID ,docVersion);
					
						//check document
						Document document = new Document();
						DocumentDB documentDB = new DocumentDB();
							
						documentDB.load(ctx, docVersion.getDocumentID() ,document);
					
						// A version rule counts only when its version counter equals the
						// document's version index; rules on older versions are skipped.
						if(document.getVersionIndex() == docVersion.getVersionCounter()) {
																	
							//get the full approval rule
							ruleFullLoaded = this.loadByProjectFolderDocumentDocVersionID(ctx, 
								rule.projectID(), rule.folderID(), rule.documentID(), docVersion.getObjectID() );	
						}
					} else {
						//get the full approval rule
						ruleFullLoaded = this.loadByProjectFolderDocumentDocVersionID(ctx, 
								rule.projectID(), rule.folderID(), rule.documentID(), null );	
					}
					// Returns on the first fully loaded rule that lists the approver; false when
					// none does.
					if(ruleFullLoaded != null && ruleFullLoaded.isApprover(approverID, isUserApprover)){
						return true;
					}
				}
			}
			return false;
		}
		
	
	/**
	 * Stages are saved explicitly by saveComplexAppRuleReturnBoth, so the base save writes no
	 * sub-items.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, ComplexApprovalRule object)
			throws SQLException, Exception {
	}
	
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		// Removes the row by ID through the base destroy, unlike the markAsDeleted calls
		// elsewhere, which keep the row.
		destroy(ctx, Id, TABLENAME);
	}
	
	/**
	 * @return the complete list of milestone attributes that used to create approval rules/stages
	 * 
	 * @throws SQLException
	 */
	public Set<String> loadMilestoneAttributeIds(AppContext ctx) throws SQLException {
		// Distinct due-date attribute IDs across rule rows, including those of deleted rules only
		// if the base method's flags allow it.
		Set <String> milestoneAttributeIds = super.loadDestinctColumnValues(ctx, TABLENAME, Columns.DueDateAttributeID, true, false);
		return milestoneAttributeIds;
		
	}

	/*
	 * Append one Approval Stage to the end of existing Approval Rule.
	 * If document Approval Rule does not exist, error. 
	*/
	public boolean  appendApprovalStage(AppContext ctx, String docVersionID, ComplexApprovalStage stage ) throws Exception {
		// Appends a stage to an existing version rule. Returns false when the version's cycle is
		// -1 or 2, and throws when no rule exists. The stage counter follows the current count: a
		// rule with three stages gives the new one counter 4. The save skips the cycle check, so
		// stages can be appended while an approval is running.
		boolean success = true;
		
		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		
		DocVersion docVersion = new DocVersion();
		docVersionDB.load(ctx, docVersionID, docVersion);

		if (docVersion.getApprovalCycle() != -1 && docVersion.getApprovalCycle() != 2) {
			String docID = docVersion.getDocumentID();

			// Get projectID
			String projectID = null;
			Properties props = ApprovalUtility.resolveProjectFolderDocument(ctx, null, null, docID, docVersionID);
			projectID = (String) props.get("projectID");
			ComplexApprovalRule cDocumentApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID(ctx, projectID, null, docID, docVersionID);

			if (cDocumentApprule == null) 
				throw new Exception("Need to have a project and document approval rule!");
		
			stage.setCounter(cDocumentApprule.nrStages() + 1);
			cDocumentApprule.addStage(stage);

			complexApprovalRuleDB.saveComplexAppRule(ctx, cDocumentApprule, false);
		
			return success;
		}
		else {
			return false;
		}
	}	
	
}
