package com.dorviza.webcenter.mail;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Notification data for one project event. Each optional group of data has its own "set" flag, so
 * a renderer can tell an unset group apart from one set to null. copy() carries over only the
 * groups whose flag is true.
 */
public class ProjectNotificationProperties extends NotificationProperties
implements Serializable {
	
	/**
	 * Keep this value fixed, so instances serialized earlier can still be read after compatible
	 * changes.
	 */
	private static final long serialVersionUID = -3139792777801185659L;

	/**
	 * A public key name for document version deletion events.
	 */
	public static final String DOC_VERSION_DELETION = "doc_version_deletion";

	private static final String SERVLETNAMEURLPARAM = "forwardaction.wcr";
	private static final String ACTIONNAMEURLPARAM = "view_document";
	private static final String ACTIONURLPARAM = "action=";
	private static final String ACTIONURLIDPARAM = "actionID=";

	/* General Information */
	private Project project = null;
	private String projectManager = null;
	private String projectManagerEmail = null;
	private String projectCustomer = null;
	private String projectStatus = null;
	
	private boolean projectGenInfoSet = false;
	
	private String projectName = null;
	private String projectDescription = null;
	private Timestamp projectDueDate = null;	
	
	private boolean documentDataSet = false;
	private Document document = null;
	private DocVersion docVersion = null;
	private DocVersionApprovalInfo docVersionApprovalInfo = null;
	
	private boolean projectFolderInfoSet = false;
	private Folder oldFolder;
	private Folder newFolder;
	
	private boolean folderApprovalSetupModified;
	private boolean projectApprovalSetupModified;
	
	private boolean docInfoDataSet = false;
	private String documentName = null;
	private String documentDescription = null;
	
	/* Names of members added to the project */	
	private boolean memberNamesSet = false;
	private Vector<String> memberNames = null;
	
	/* Names of members removed from the project */
	private boolean removedMemberNamesSet = false;
	private Set<String> removedMemberNames = null;
	
	// Characteristics Related Attributes
	private boolean isCharsDataSet = false;
	private List<Characteristic> addedChars;
	private List<Characteristic> removedChars;
	
	/* Category */
	private boolean categorySet = false;
	private Category category = null;
	
	/* Document Category */
	private boolean docCategorySet = false;
	private Category docCategory = null;
	
	/* Bill Of Material */
	private NotificationTypes.BOMEventType BOMSubType = null;
	private ProjectDocBOM projectDocBOM = null;
	
	private boolean programManagementLinkModified = false;
	private boolean isParent = false;
	private boolean isProgramManagementLinkDeleted = false;
	private Project newLinked = null;
	
	private boolean isSuccessful = false;
	private List<IActionError> errors = null;
	private String ruleName = null;
	private boolean isRuleEvaluatedMessage = false;
	
	private String jsId = null;
	private String jsLink = null;
	private String jsName = null;
	private String jsDescription = null;
	private boolean jsEvaluated = false;
	
	private boolean downloadedDocumentSet = false;
	private String unauthenticatedIP;
	private Map<String, DocVersion> downloadedDocuments;
	
	private Map<String,User> forwardedActionUsersMap = null;
	private List<User> revokedUsers = null;
	
	private String forwardComment = null;
	private Timestamp forwardActiveUntil = null;
	
	// forwardUrlMap <UserID, Forward URL>
	private Map<String,String> forwardUrlMap = null;
	
	// UserID of the user whose forwarded url is currently selected
	private String forwardedUrlSelectedUserID = null;
	// Forwarded SSO ID
	private String ssoID = null;
	
	/* Attributes */
	private boolean attributesSet = false;
	private Map<String, Pair<String,String>> attributeList = null;
	
	/* Document Attributes */
	private boolean docAttributesSet = false;
	private Map<String, Pair<String,String>> docAttributeList = null;
	
	/* Permissions */
	private boolean securityDataSet = false;
	private String permissionProjMemberName = null;
	private String permissionFolderName = null;	
	private HashMap<String,Boolean> permissionTypeValues = null;
	
	private Operator operator = null;
	private String actionSubTypeName = null;
	
	public ProjectNotificationProperties(String hostURL, Project project,
			String projectManger, String projectMangerEmail,
			String projectCustomer, String projectStatus, Operator operator) {
		super(hostURL, project);
		
		this.project = project;
		this.projectManager = projectManger;
		this.projectManagerEmail = projectMangerEmail;
		this.projectCustomer = projectCustomer;
		this.projectStatus = projectStatus;
	
		this.operator = operator;

		// The list starts empty, so getNewMemberData is not null before setNewMemberData.
		// isMemberDataSet stays false until that setter runs.
		this.memberNames = new Vector<String>();
	}
	
	public void setActionSubtype(String actionSubType){
		actionSubTypeName = actionSubType;
	}

	public void setProjectDocumentData(DocVersion docVersion, Document document, DocVersionApprovalInfo dvApprovalInfo, boolean isDocumentViewable) {
		this.document = document;
		this.docVersion = docVersion;
		this.docVersionApprovalInfo = dvApprovalInfo;
		// docVersion must not be null, because its object ID is used to build the document links.
		super.initializeDocumentLinks(docVersion.getObjectID(), isDocumentViewable);
		documentDataSet = true;
	}

	public void setNewMemberData(Vector<String> memberNames) {
		this.memberNames = memberNames;
		memberNamesSet = true;
	}

	/**
	 * @return all the members added to the project
	 */
	public Vector<String> getNewMemberData() {
		return memberNames;
	}
	
	public boolean isRemovedMemberNamesSet() {
		return removedMemberNamesSet;
	}
	
	/**
	 * This can set the flag without any names, so getRemovedMemberNames may still return null.
	 */
	public void setRemovedMemberNamesSet(boolean removedMemberNamesSet) {
		this.removedMemberNamesSet = removedMemberNamesSet;
	}

	/**
	 * @return all the removed members in the project
	 */
	public Set<String> getRemovedMemberNames() {
		return removedMemberNames;
	}

	/**
	 * @param removedMemberNames the all removed member names
	 */
	public void setRemovedMemberNames(Set<String> removedMemberNames) {
		this.removedMemberNames = removedMemberNames;
		// The flag is set even when the given set is null or empty.
		setRemovedMemberNamesSet(true);
	}

	/**
	 * @return the projectCustomer
	 */
	public String getProjectCustomer() {
		return projectCustomer;
	}

	/**
	 * @return the projectDescription
	 */
	public String getProjectDescription() {
		return projectDescription;
	}

	/**
	 * @return the projectDueDate
	 */
	public Timestamp getProjectDueDate() {
		return projectDueDate;
	}

	/**
	 * @return the projectManager
	 */
	public String getProjectManager() {
		return projectManager;
	}
	
	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}
	
	/**
	 * @return the operator
	 */
	public Operator getOperator() {
		return operator;
	}

	/**
	 * @return the projectStatus
	 */
	public String getProjectStatus() {
		return projectStatus;
	}

	/**
	 * @return the projectManagerEmail
	 */
	public String getProjectManagerEmail() {
		return projectManagerEmail;
	}
	
	public String getActionSubTypeName(){
		return actionSubTypeName;
	}

	/**
	 * @return documentDataSet
	 */
	public boolean isDocumentDataSet() {
		return documentDataSet;
	}
	
	/**
	 * @return True when MemberName is set.
	 */
	public boolean isMemberDataSet() {
		return memberNamesSet;
	}

	/**
	 * @return documentName
	 */
	public String getDocumentName() {
		return documentName;
	}

	/**
	 * @return documentDescription
	 */
	public String getDocumentDescription() {
		return documentDescription;
	}
	
	/**
	 * @return the document
	 */
	public Document getDocument() {
		return document;
	}
	
	/**
	 * @return returns DocVersion object
	 */
	public DocVersion getDocVersion() {
		return docVersion;
	}

	/**
	 * @return the project 
	 */
	public Project getProject() {
		return project;
	}
	
	public DocVersionApprovalInfo getDocVersionApprovalInfo() {
		return docVersionApprovalInfo;
	}

	public void setDocVersionApprovalInfo(
			DocVersionApprovalInfo docVersionApprovalInfo) {
		this.docVersionApprovalInfo = docVersionApprovalInfo;
	}

	/**
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}
	
	/**
	 * @return the document category
	 */
	public Category getDocumentCategory() {
		return docCategory;
	}
	
	/**
	 * @param category to set
	 */
	public void setCategory(Category category) {
		this.category = category;
		categorySet = true;
	}
	
	/**
	 * @param category to set
	 */
	public void setDocumentCategory(Category category) {
		this.docCategory = category;
		docCategorySet = true;
	}
	
	/**
	 * @return the projectDocBOM 
	 */
	public ProjectDocBOM getProjectDocBOM() {
		return projectDocBOM;
	}

	/**
	 * @param projectDocBOM to set
	 */
	public void setProjectDocBOM(ProjectDocBOM projectDocBOM) {
		this.projectDocBOM = projectDocBOM;
	}

	/**
	 * Set the program/management link modification information
	 * @param isParent to set if the project is the parent of the relation
	 * @param newLinked to set the new program/management
	 */
	public void setProgramManagementLinkModifiedInformation(boolean isParent, Project newLinked, boolean isDeleted) {
		// The link counts as modified for both a new link and a deleted one. isDeleted tells them
		// apart, and newLinked may then be null.
		this.programManagementLinkModified = true;
		this.isParent = isParent;
		this.newLinked = newLinked;
		this.isProgramManagementLinkDeleted = isDeleted;
	}

	/**
	 * @return true if Program/Management Project link modified, otherwise false
	 */
	public boolean isProgramManagementLinkChanged() {
		return programManagementLinkModified;
	}
	
	public boolean isProgramManagementLinkDeleted() {
		return isProgramManagementLinkDeleted;
	}

	/**
	 * @return true if current project is the parent of the relation, false it is child
	 */
	public boolean isProjectParentOfRelation() {
		return isParent;
	}

	/**
	 * @return the newly linked project
	 */
	public Project getNewProgramManagementLink() {
		return newLinked;
	}

	public void setRuleEvaluatedInformation(boolean isSuccessful, List<IActionError> errors, String ruleName){
		this.isSuccessful = isSuccessful;
		this.errors = errors;
		this.ruleName = ruleName;
		// The message flag is set whether or not the rule succeeded. isRuleSuccessful tells the
		// two cases apart.
		isRuleEvaluatedMessage = true;
	}
	
	public void setJavaScriptEvaluatedInformation(String jsId, String jsName, String jsDescription){
		this.jsId = jsId;
		// The link is derived from jsId at the time of setting, so changing the ID later means
		// calling this method again.
		this.jsLink = initializeJavaScriptLinkVal(jsId);
		this.jsName = jsName;
		this.jsDescription = jsDescription;
		jsEvaluated = true;
	}
	
	/**
	 * @return true if rule is evaluated, otherwise false
	 */
	public boolean isRuleEvaluatedMessage() {
		return isRuleEvaluatedMessage;
	}
	/**
	 * @return true if JavaScript rule action is evaluated, otherwise false
	 */
	public boolean isJavaScriptEvaluatedMessage() {
		return jsEvaluated;
	}
	/**
	 * @return true if rule has been evaluated successfully, otherwise false
	 */
	public boolean isRuleSuccessful() {
		return isSuccessful;
	}

	/**
	 * @return the errors
	 */
	public List<IActionError> getRuleErrors() {
		return errors;
	}

	/**
	 * @return the ruleName
	 */
	public String getRuleName() {
		return ruleName;
	}
	
	/**
	 * @return the JavaScript rule action name
	 */
	public String getJSRuleActionName() {
		return jsName;
	}
	
	/**
	 * @return the JavaScript rule action description
	 */
	public String getJSRuleActionDescription() {
		return jsDescription;
	}
	
	/**
	 * @return the JavaScript rule action link
	 */
	public String getJSRuleActionLink() {
		return jsLink;
	}
	
	/**
	 * @return the JavaScript rule action ID
	 */
	private String getJSRuleActionId() {
		return jsId;
	}

	/**
	 * @return the BOMSubType
	 */
	public NotificationTypes.BOMEventType getBOMSubType() {
		return BOMSubType;
	}

	/**
	 * @param BOMSubType to set
	 */
	public void setBOMSubType(NotificationTypes.BOMEventType BOMSubType) {
		this.BOMSubType = BOMSubType;
	}

	/**
	 * @return true if category set in the notification properties object
	 */
	public boolean isCategorySet() {
		return categorySet;
	}
	/**
	 * @return true if document category set in the notification properties object
	 */
	public boolean isDocumentCategorySet() {
		return docCategorySet;
	}
	
	/**
	 * @return the attributeList
	 */
	public Map<String, Pair<String,String>> getProjectAttributeList() {
		return attributeList;
	}
	
	public Map<String, Pair<String,String>> getDocumentAttributeList(){
		return docAttributeList;
	}
	
	/**
	 * @param attributeList, attributeList to set
	 */
	public void setProjectAttributeList(Map<String, Pair<String,String>> attributeList) {
		this.attributeList = attributeList;
		attributesSet = true;
	}
	
	/**
	 * @return true if the project attributeList set in the notification properties object
	 */
	public boolean isAttributeDataSet() {
		return attributesSet;
	}
	
	/**
	 * @param attributeList document attributes to set
	 */
	public void setDocAttributeList(Map<String, Pair<String,String>> attributeList) {
		this.docAttributeList = attributeList;
		docAttributesSet = true;
	}
	
	public boolean isDocAttributeDataSet() {
		return docAttributesSet;
	}
	
	public void setPermissionData(String targetMemberName, String permissionFolderName, HashMap<String,Boolean> permissionTypeValues) {
		// The call is ignored unless a member name has a value and at least one permission type is
		// given. In that case any earlier permission data is kept.
		if (StringUtils.checkForValue(targetMemberName) && permissionTypeValues != null && !permissionTypeValues.isEmpty()){
			this.permissionProjMemberName = targetMemberName;
			this.permissionFolderName = permissionFolderName;
			this.permissionTypeValues = permissionTypeValues;
			this.securityDataSet = true;
		}
	}
	
	/**
	 * @return true if the member permission data set in the notification properties object
	 */
	public boolean isSecurityDataSet() {
		return securityDataSet;
	}

	/**
	 * @return the permission folder name for the project member
	 */
	public String getPermissionFolderName() {
		return permissionFolderName;
	}

	/**
	 * @return the permission project member name
	 */
	public String getPermissionProjMemberName() {
		return permissionProjMemberName;
	}

	/**
	 * @return the permission type values of the project member 
	 */
	public HashMap<String,Boolean> getPermissionTypeValues() {
		return permissionTypeValues;
	}
	
	public void setDocumentInfoData(String docName, String docDescription){
		this.documentName = docName;
		this.documentDescription = docDescription;
		docInfoDataSet = true;
	}
	
	/**
	 * @return true if the project document info data set in the notification properties object
	 */
	public boolean isDocumentInfoDataSet() {
		return docInfoDataSet;
	}
	
	public void setProjGeneralInfo(Project oldProject, Project newProject){
		
		// Both projects are needed for the comparison. If either is null, nothing is stored and
		// the general-info flag stays false.
		if (oldProject != null && newProject != null){
			// A null field means "unchanged". For example, if the old and new names are equal,
			// projectName stays null and only the changed values are reported.
			this.projectName = Objects.equals(newProject.getName(), oldProject.getName()) ? null : newProject.getName();
			this.projectDescription = Objects.equals(newProject.getDescription(), oldProject.getDescription()) ? null : newProject.getDescription();
			// Here the order is reversed on purpose: the new due date is kept only when the
			// timestamps differ, otherwise null.
			this.projectDueDate = TimestampUtility.areTimestampsDifferent(newProject.getDueDate(), oldProject.getDueDate()) ? newProject.getDueDate() : null;
			this.projectGenInfoSet = true;
		}
	}
	
	/**
	 * Stores values that have already been compared, without comparing them again. copy() uses
	 * this because the old project is no longer available there.
	 */
	private void setProjGeneralInfoDirect(String newProjectName, String newProjectDescription, Timestamp newProjectDueDate){
		this.projectName = newProjectName;
		this.projectDescription = newProjectDescription;
		this.projectDueDate = newProjectDueDate;
		this.projectGenInfoSet = true;
	}

	public boolean isProjectGeneralInfoDataSet() {
		return projectGenInfoSet;
	}
	
	public boolean isProjectFolderDataSet() {
		return projectFolderInfoSet;
	}
	
	/**
	 * Setting either folder marks the folder data as set. The other folder stays null until it is
	 * set.
	 */
	public void setNewFolder(Folder folder) {
		this.newFolder = folder;
		this.projectFolderInfoSet = true;
	}

	public Folder getNewFolder() {
		return newFolder;
	}

	public void setOldFolder(Folder folder) {
		this.oldFolder = folder;
		this.projectFolderInfoSet = true;
	}
	
	public Folder getOldFolder() {
		return oldFolder;
	}
	
	/**
	 * The flag is set even when the map is null.
	 */
	public void setDocumentDownloadInformation(Map<String, DocVersion> info, String unauthenticatedIP){
		this.downloadedDocumentSet = true;
		this.downloadedDocuments = info;
		this.unauthenticatedIP = unauthenticatedIP;
	}

	/**
	 * Method initializes all forward properties for this action
	 * @param actionUsersMap <ActionID, User>
	 * @param comment
	 */
	public void setForwardedProperties(Map<String,User> actionUsersMap, String comment){
		forwardedActionUsersMap = actionUsersMap;
		forwardComment = comment;
		// Forward links are built only when there is a map. A null map leaves forwardUrlMap as it
		// was.
		if (forwardedActionUsersMap != null){
			initializeDocumentForwardLinks();
		}
	}
	
	/**
	 * Method will initialize the hyper-links for the forwarded document action.
	 */
	private void initializeDocumentForwardLinks(){
		if (forwardUrlMap == null){
			forwardUrlMap = new HashMap<>();
		}
		
		// <host_url>/<servlet_name>?<action_param><action_name>&<id_param><ActionID>
		String baseUrl = getHostURL() + "/" + SERVLETNAMEURLPARAM + "?" + ACTIONURLPARAM + ACTIONNAMEURLPARAM 
						+ "&" + ACTIONURLIDPARAM ;
						
		// URLs are keyed by the user's object ID, not the action ID. If two actions belong to the
		// same user, the later one in the map's iteration order keeps its URL. Entries from
		// earlier calls stay, because the map is never cleared.
		forwardedActionUsersMap.forEach((actionID, user) -> forwardUrlMap.put(user.getObjectID(), baseUrl + actionID));		
	}

	/**
	 *  Method will replace Forward url for given userID
	 * @param URLValue to set
	 * @param userID
	 */
	public void setForwardedUrlForUser(String URLValue, String userID){
		// replace only changes a user that already has an entry, so an unknown userID gets no URL.
		// The map must exist first, which means setForwardedProperties has been called with a
		// non-null map.
		forwardUrlMap.replace(userID, URLValue);
		// check if url param contains ssoiid 
		if (StringUtils.checkForValue(URLValue) && URLValue.contains("ssoiid=")){
			// Takes the text after the first '?' and splits it on '&'. This needs a '?' before the
			// parameters. For "...?action=x&ssoiid=abc" it leaves ssoID as "abc". If several
			// parameters contain "ssoiid=", the last one wins.
			String[] params = URLValue.split("\\?")[1].split("&");
			for (String param: params){
				if (param.contains("ssoiid=")){
					ssoID = param.split("=")[1];
				}
			}
		}		
	}
	
	/**
	 * Method will replace the user ID for which current forwarded url needs to be displayed
	 * @param userID
	 */
	public void setForwardedUrlSelectedUserID(String userID){
		forwardedUrlSelectedUserID = userID;
	}
	
	/**
	 * Method will set list of revoked users
	 * @param users
	 */
	public void setRevokedUsers(List<User> users){
		revokedUsers = users;
	}
	
	/**
	 * @param ssoID to set
	 */
	public void setSSOID(String ssoID){
		this.ssoID = ssoID;
	}
	
	/**
	 * @param activeUntil time to set
	 */
	public void setForwardedActiveUntil(Timestamp activeUntil){
		forwardActiveUntil = activeUntil;
	}
	
	/**
	 * @return list of all revoked users, if not revoked users then null
	 */
	public List<User> getRevokedUsers(){
		return revokedUsers;
	}	
	
	/**
	 * @return list of users if set else null
	 */
	public List<User> getForwardedUsers(){
		// Returns a new list on every call, in the map's value order. The list is null when no
		// forwarding map was given.
		if (forwardedActionUsersMap != null){
			return forwardedActionUsersMap.values().stream().collect(Collectors.toList());
		}
		return null;
	}
	
	/**
	 * @return actionUsersMap <ActionID, User>
	 */
	public Map<String,User> getForwardedActionUsersMap() {
		return forwardedActionUsersMap;
	}

	public String getForwardedComment(){
		return forwardComment;
	}
	
	/**
	 * @return Active until timestamp
	 */
	public Timestamp getForwardedActiveUntil(){
		return forwardActiveUntil;
	}
	
	public String getSSOID(){
		return ssoID;
	}

	public String getForwardedUrlForUser(String userID){
		return forwardUrlMap.get(userID);
	}
	
	public Map<String, String> getForWardedURLs(){
		return forwardUrlMap;
	}
	
	/**
	 * @return forwarded url of the selected user, or null if no user is selected
	 */
	public String getCurrForwardUrl(){
		if (forwardedUrlSelectedUserID != null){
			// Returns null when the selected user has no forward URL.
			return forwardUrlMap.get(forwardedUrlSelectedUserID);
		}
		return null;
	}
	
	public Map<String, DocVersion> getDownloadedDocuments(){
		return downloadedDocuments;
	}
	
	public String getUnauthenticatedIP(){
		return unauthenticatedIP;
	}
	
	public boolean isDownloadedDocumentSet(){
		return downloadedDocumentSet;
	}

	public boolean isFolderApprovalSetupModified() {
		return folderApprovalSetupModified;
	}

	public void setFolderApprovalSetupModified(boolean folderApprovalSetupModified) {
		this.folderApprovalSetupModified = folderApprovalSetupModified;
	}

	public boolean isProjectApprovalSetupModified() {
		return projectApprovalSetupModified;
	}

	public void setProjectApprovalSetupModified(boolean projectApprovalSetupModified) {
		this.projectApprovalSetupModified = projectApprovalSetupModified;
	}

	public boolean isCharsDataSet() {
		return isCharsDataSet;
	}

	public void setCharsDataSet(boolean isCharsDataSet) {
		this.isCharsDataSet = isCharsDataSet;
	}

	public List<Characteristic> getAddedChars() {
		return addedChars;
	}

	public void setAddedChars(List<Characteristic> addedChars) {
		this.addedChars = addedChars;
		// Setting either list marks the characteristics data as set.
		setCharsDataSet(true);
	}

	public List<Characteristic> getRemovedChars() {
		return removedChars;
	}

	public void setRemovedChars(List<Characteristic> removedChars) {
		this.removedChars = removedChars;
		setCharsDataSet(true);
	}

	/**
	 * @return a copy of the current ProjectNotificationProperties instance.
	 */
	@Override
	public NotificationProperties copy() {
		ProjectNotificationProperties clonedObj = new ProjectNotificationProperties(getHostURL(), getProject(), 
				getProjectManager(), getProjectManagerEmail(), getProjectCustomer(), getProjectStatus(), getOperator());
		
		/* Set Project General Info if needed */
		if (isProjectGeneralInfoDataSet()) {
			clonedObj.setProjGeneralInfoDirect(getProjectName(), getProjectDescription(), getProjectDueDate());
		}
		
		/* Set Document Info Data if needed */
		if (isDocumentInfoDataSet()) {
			clonedObj.setDocumentInfoData(getDocumentName(), getDocumentDescription());
		}
		
		/* Set Project Document Data if needed */
		if (isDocumentDataSet()) {
			// Passes on the viewable setting, so the copy rebuilds the same document links from
			// the same version.
			clonedObj.setProjectDocumentData(getDocVersion(), getDocument(), getDocVersionApprovalInfo(), isDocumentViewable());
		}
		
		/* Set Member Data if needed */
		if (isMemberDataSet()) {
			clonedObj.setNewMemberData(getNewMemberData());
		}
		
		/* Set Removed Member Data if needed */
		if (isRemovedMemberNamesSet()) {
			clonedObj.setRemovedMemberNames(getRemovedMemberNames());
		}
			
		/* Set category Data if needed */
		if (isCategorySet()) {
			clonedObj.setCategory(getCategory());
		}
		
		/* Set Project Attributes if needed */
		if (isAttributeDataSet()) {
			clonedObj.setProjectAttributeList(getProjectAttributeList());
		}
		
		/* Set Document category Data if needed */
		if (isDocumentCategorySet()) {
			clonedObj.setDocumentCategory(getDocumentCategory());
		}
		
		/* Set Document Attributes if needed */
		if (isDocAttributeDataSet()){
			clonedObj.setDocAttributeList(getDocumentAttributeList());
		}
		
		/* Bill Of Material (BOM) */
		clonedObj.setBOMSubType(getBOMSubType());
		clonedObj.setProjectDocBOM(getProjectDocBOM());
		
		/* Program/Management Project link ? */
		if (isProgramManagementLinkChanged()){
			clonedObj.setProgramManagementLinkModifiedInformation(isProjectParentOfRelation(), getNewProgramManagementLink(), isProgramManagementLinkDeleted());
		}
		
		/* Check if rule has been evaluated */
		if (isRuleEvaluatedMessage()){
			clonedObj.setRuleEvaluatedInformation(isRuleSuccessful(), getRuleErrors(), getRuleName());
		}
		/* Check if rule (JavaScript) has been evaluated */
		if (isJavaScriptEvaluatedMessage()){
			// Uses the private ID getter so the JavaScript link is rebuilt from the same ID.
			clonedObj.setJavaScriptEvaluatedInformation(getJSRuleActionId(), getJSRuleActionName(), getJSRuleActionDescription());
		}
		
		/* Check Security Data Set */
		if (isSecurityDataSet()) {
			// The same guard as the original applies here. Data stored only after passing that
			// guard will pass it again.
			clonedObj.setPermissionData(getPermissionProjMemberName(), getPermissionFolderName(), getPermissionTypeValues());
		}
		
		/* Check Moved Folder */
		if (isProjectFolderDataSet()) {
			clonedObj.setNewFolder(getNewFolder());
			clonedObj.setOldFolder(getOldFolder());
		}
		
		if (isDownloadedDocumentSet()){
			clonedObj.setDocumentDownloadInformation(getDownloadedDocuments(), getUnauthenticatedIP());
		}
		
		// The forward URLs are rebuilt from the host URL and the action IDs. The selected user,
		// the SSO ID and the active-until time are not passed to the copy.
		if (getForwardedUsers() != null){
			clonedObj.setForwardedProperties(getForwardedActionUsersMap(), getForwardedComment());
		}
		
		if (getRevokedUsers() != null){
			clonedObj.setRevokedUsers(getRevokedUsers());
		}
		
		// These flags have no separate set marker, so they are always copied.
		clonedObj.setFolderApprovalSetupModified(isFolderApprovalSetupModified());
		clonedObj.setProjectApprovalSetupModified(isProjectApprovalSetupModified());
		
		clonedObj.setActionSubtype(getActionSubTypeName());
		// One flag covers both lists, so both are copied together even if only one was set. This
		// sets the flag in the copy.
		if (isCharsDataSet()){
			clonedObj.setAddedChars(getAddedChars());
			clonedObj.setRemovedChars(getRemovedChars());
		}
		return clonedObj;
	}
}
