/*
 * Holds a flat set of user and site preference values, mostly as text, with defaults, change
 * tracking and two ways to compare profiles. Values enter either through the typed setters or
 * through updateProfileValue, which matches an external key ignoring case, parses the numeric keys
 * and hands the value to one setter. Most setters screen their input and raise the shared
 * _Modified flag, so a caller can apply a batch of updates, test isModified and then reset it with
 * setModified(false). clear restores defaults and copy overwrites this instance field by field
 * from another. compareTo checks the deleted flag and then fields ignoring case, while
 * auditTrailEquals serves the AuditableObject contract with case-sensitive checks over a partly
 * different field set.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.AuditableObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * user preferences
 */

public class ProfileDefault implements Serializable, AuditableObject<ProfileDefault> {

	/**
	 * Fixes the serialization identity of the class, so serialized profiles stay readable only
	 * while this number is unchanged; changing it makes previously serialized instances fail with
	 * InvalidClassException on reading.
	 */
	private static final long serialVersionUID = -1192927183584949899L;

	/**
	 * Unit names for _ProfileUnit; setProfileUnit stores any non-empty string and does not check
	 * it against these two constants, so other text can end up in the field.
	 */
	public final static String UNIT_METRIC = "metric";

	public final static String UNIT_IMPERIAL = "imperial";

	/**
	 * Integer codes for _ProfileProjectAutoNameOption. The field starts at
	 * OPTIONAL_AUTONAME_OPTION on construction and after clear, and updateProfileValue fills it
	 * from key WC_PROJECT_AUTONAME_FORCE, so the text "1" there selects FORCE_AUTONAME_OPTION.
	 * setProjectAutoNameOption stores any int, so codes outside these two are kept as given.
	 */
	public static class ProjectAutoNameOption {
		public static final int OPTIONAL_AUTONAME_OPTION = 0;
		public static final int FORCE_AUTONAME_OPTION = 1;
	}
	
	/**
	 * String codes for _ViewerApplet. The field initializer uses SIGNED_SANDBOXED and clear uses
	 * DEFAULT_VALUE, which is the same string, so a new and a cleared profile agree here;
	 * setViewerApplet does not limit the field to these three codes.
	 */
	public static class ViewerAppletOption {
		public final static String SIGNED_SANDBOXED = "SignedSandboxed";
		public final static String SIGNED_NOT_SANDBOXED = "SignedNotSandboxed"; 
		public final static String UNSIGNED = "Unsigned";
		public final static String DEFAULT_VALUE = SIGNED_SANDBOXED;
	}

	/**
	 * Codes for _ViewerType. clear also applies DEFAULT_VALUE to _ColladaViewerType, so after
	 * clear both viewer type fields hold "Web", while a newly constructed profile holds the empty
	 * string in both.
	 */
	public static class ViewerTypeOption {
		public final static String WEB = "Web";
		public final static String JAVA = "Java";
		public final static String DEFAULT_VALUE = WEB;
	}
	
	/**
	 * Shares its name with the _ViewerQuality field and its accessors. clear sets that field to
	 * DEFAULT_VALUE, the best-performance code, while the field initializer leaves it empty.
	 */
	public static class ViewerQuality {
		public final static String BESTQUALITY = "BestQuality";
		public final static String BESTPERFORMANCE = "BestPerformance";
		public final static String DEFAULT_VALUE = BESTPERFORMANCE;		
	}

	/**
	 * Same Web and Java codes as ViewerTypeOption but kept in a separate class; clear applies
	 * DEFAULT_VALUE to _WorkflowEditorType, whereas the field initializer leaves that field empty.
	 */
	public static class WorkflowEditorTypeOption {
		public final static String WEB = "Web";
		public final static String JAVA = "Java";
		public final static String DEFAULT_VALUE = WEB;
	}
	
	/**
	 * Codes for _ViewerAnnotateAllowUsers. Both the field initializer and clear start the field at
	 * ALLUSERS, and setViewerAnnotateAllowUsers accepts strings outside this set as long as they
	 * pass StringUtils.checkForValue.
	 */
	public static class ViewerAnnotateAllowUsersOption {
		public final static String ALLUSERS = "AllUsers";
		public final static String ALLAPPROVERS = "AllApprovers";
		public final static String ALLAPPROVERSMASTER = "AllApproversAndMaster";
		public final static String PENDINGAPPROVERS = "PendingApprovers";
		public final static String PENDINGAPPROVERSMASTER = "PendingApproversAndMaster";
	}

	/**
	 * Codes for _ViewerApprovalCommentType, which starts at PROMPT both on construction and after
	 * clear.
	 */
	public static class ViewerApprovalCommentTypeOption {
		public final static String PROMPT = "Prompt";
		public final static String ANYANNOTATION = "AnyAnnotation";
		public final static String USERANNOTATION = "UserAnnotation";
	}

	// AutoCAD Open Type Preference
	public static class ACADOpenTypeOption {
		/**
		 * _ACADOpenType starts at NONE on construction and after clear; setACADOpenType stores any
		 * value that passes StringUtils.checkForValue and differs from the current one, so it is
		 * not limited to these three codes.
		 */
		public final static String NONE = "None";
		public final static String STANDARD = "Standard";
		public final static String ENTERPRISE = "Enterprise";
	}

	// Multi Doc Upload types
	public static class MultiDocUploadTypeOption {
		public final static String WEB = "Web";
		public final static String JAVA = "Java";

		/**
		 * The field initializer and clear both use DEFAULT_VALUE for _MultiDocUploadPageMode, so a
		 * new and a cleared profile hold the same mode.
		 */
		public final static String DEFAULT_VALUE = WEB;
	}
	
	/**
	 * Short codes for _AdminPrefTaskDueDateReminderType. The setter uses ALWAYS as the lower bound
	 * and MAX_CODE_VALUE as the upper bound of the accepted range, so the codes must stay
	 * consecutive from 1.
	 */
	public static class TaskDueDateReminderType {
		public final static short ALWAYS = 1;
		public final static short TASK_STARTED = 2;
		public final static short TASK_CAN_BE_COMPLETED = 3;
		public final static short TASK_STARTED_AND_CAN_BE_COMPLETED = 4;
		/**
		 * Upper bound for setAdminPrefTaskDueDateReminderType; a code added above 4 is silently
		 * dropped by that setter unless this constant moves to it.
		 */
		public final static short MAX_CODE_VALUE = TASK_STARTED_AND_CAN_BE_COMPLETED;
	}

	/**
	 * Short codes for _AllowForwardApprovalLimitedUsersRegUser. Its setter does no range check, so
	 * updateProfileValue can store any short parsed from key WC_FORWARD_APPROVAL_LIMITED_REG_USER,
	 * including codes outside these three.
	 */
	public static class ForwardApprovalAllowedUsersOption {
		public final static short DEFAULT = 0;
		public final static short SAMEPROJECT = 1;
		public final static short SAMEAPPROVAL = 2;
	}

	/**
	 * Raised by most value setters and by setDeleted on a change; only setModified, copy and clear
	 * lower it again, so once raised it stays true across further updates until a caller resets
	 * it.
	 */
	protected boolean _Modified = false; //marker for modified object

	protected boolean _Deleted = false; //marker for deleted object

	/**
	 * Only setLoaded, copy and clear change it; it does not raise _Modified and takes no part in
	 * compareTo or auditTrailEquals.
	 */
	protected boolean _Loaded = false; //marker for loaded object

	/**
	 * Set to the construction time and reset to the current time by clear. The value setters leave
	 * it alone, so it changes only through setModTimeStamp, copy or clear, and neither comparison
	 * method looks at it.
	 */
	protected Timestamp _modTimeStamp = new Timestamp (System.currentTimeMillis ());
	protected String _ProfileUnit = "";
	protected String _ProfileLanguage = "";
	protected String _ProfileSearchResultsCountGridDocs = "";
	protected String _ProfileSearchResultsCountGridProjs = "";
	protected String _ProfileSearchResultsTypeGridDocs = "";
	protected String _ProfileSearchResultsTypeGridProjs = ""; 
	protected String _ProfileListRows = "";
	protected String _ProfileShowThumbnail = "";
	protected String _ProfileClearCartOnLogout = "";
	protected String _ProfileShowGrid = "";
	protected String _ProfileShowProjectGrid = "";
	protected String _ProfileDocShowGrid = "";
	protected String _ProfileHomepage = ""; 
	protected String _ProfileProjectLayoutListRows = "";
	protected String _ProfileDocLayoutListRows = "";
	protected String _ProfileDocLayoutGridRows = "";
	protected String _ProfileDocLayoutGridCols = "";
	protected String _ProfileDocLayoutCards = "";
	protected String _ProfileFavouriteProjectSorting = "";
	protected String _ProfileIAmInProjectSorting = "";
	protected String _ProfileTemplateMgmntSorting = "";
	protected String _ProfileProjectMgmntSorting = "";
	protected String _ProfileTasksDueSorting = "";
	protected String _ProfileDocsToApproveSorting = "";
	protected String _ProfileShowNonStartedTasks = "";
	protected String _ProfileUseAdvancedSearchChars = "";
	protected String _ProfileSearchDateAttrsShowTime = ""; 
	protected String _ProfileMenuConfiguration = "";
	protected String _SiteHostURL = "";
	protected String _SiteHostInternalURL = "";
	protected String _AdminPrefSendReminder = "";
	protected String _AdminPrefResendReminder = "";
	/**
	 * Day count kept as text; its setter compares it ignoring case and never parses it, so a
	 * non-numeric string passing StringUtils.checkForValue is stored as given.
	 */
	protected String _AdminPrefResendReminderIntervalDays = "0";
	/**
	 * Starts at ALWAYS, code 1, which lies inside the 1 to 4 range the setter enforces, so the
	 * default is one the setter itself could have stored.
	 */
	protected short _AdminPrefTaskDueDateReminderType = TaskDueDateReminderType.ALWAYS;
	protected String _ProfileProjectAutoNamePrefix = "";
	protected String _ProfileProjectAutoNameSuffix = "";
	/**
	 * Zero on construction and after clear; setProjectAutoNameCounterLength refuses negative
	 * numbers, so through the setter the length stays zero or above.
	 */
	protected int _ProfileProjectAutoNameCounterLength = 0;	
	/**
	 * Held as int although updateProfileValue parses its text as a short before the call widens
	 * it.
	 */
	protected int _ProfileProjectAutoNameOption = ProjectAutoNameOption.OPTIONAL_AUTONAME_OPTION;
	protected String _HomepageApprovalAssigneeFilter = ""; 
	protected String _HomepageTaskAssigneeFilter = ""; 
	protected String _HomepageShowForwardedApprovers = "";
	protected String _ViewerType = "";
	protected String _ViewerAnnotationColor = "";
	protected String _ViewerQuality = "";
	protected String _ViewerLogoutIfInactive = "0";
	protected String _ViewerApplet = ViewerAppletOption.SIGNED_SANDBOXED;
	protected String _ViewerStyle = "";
	protected String _ViewerAnnotate = "";
	protected String _ViewerAnnotateAllowUsers = ViewerAnnotateAllowUsersOption.ALLUSERS;
	protected String _ViewerApprovalCommentType = ViewerApprovalCommentTypeOption.PROMPT;
	protected String _ColladaViewerType = "";
	protected String _WorkflowEditorType = ""; 
	protected String _PharmaNoRemoveApprovedDocs = "";
	protected String _PharmaNoForceApproval = "";
	protected String _PharmaAllowConditionalApprovalInSetup = "";
	protected String _PharmaNoChangeInactiveProjAttributes = "";
	protected String _PharmaNoInviteInactiveProjMembers = "";
	protected String _PharmaNoDocumentOperationsInactiveProj = "";
	protected String _PharmaNoChangeApprovedDocAttributes = "";
	protected String _HideApprovalOutsideViewer = "0";
	protected String _PharmaNoForceRejection = "";
	protected String _RoleAssignInviteGroupDefault = "";
	/**
	 * _BomDefault and the three approval flags that follow start as "0" or "1" text; their setters
	 * refuse values failing StringUtils.checkForValue and store other values only on a
	 * case-sensitive change, and clear puts the same defaults back.
	 */
	protected String _BomDefault = "0";
	protected String _ProjectDefaultPage = "";
	protected String _DocumentDefaultPage = "";
	protected String _ApprovalRestartOnNewVersion = "0";
	protected String _ApprovalRestartUploaderCanOverrule = "1";
	protected String _ApprovalBlockWhenAnnotated = "0";
	/**
	 * Empty means no list is set. The setter stores only the empty string or a value that
	 * IdGenerator.isIDFormat accepts, and isReasonsForRejectionListConfigured reads the field back
	 * through the same check.
	 */
	protected String _ApprovalReasonsForRejectionListID = "";
	protected String _ACADOpenType = ACADOpenTypeOption.NONE;
	protected String _DocVersionUploadEnableRaiseRevision = "0";
	protected String _PcmLangApproverRolePrefix = "";
	protected String _PcmLangEditorRolePrefix = "";
	protected String _PcmRaiseRevision = "";
	protected String _PcmAddLangRolePrefix = "";
	protected String _PcmClearOrKeepComments = "";
	/**
	 * Uses the Multi Doc Upload default, so the mode is "Web" from construction on rather than
	 * empty like most other text fields.
	 */
	protected String _MultiDocUploadPageMode = MultiDocUploadTypeOption.DEFAULT_VALUE;
	protected String _DefaultUserId = "";
	/**
	 * Private, unlike the other fields, and reached only through the template-name accessors.
	 * clear, copy, compareTo and auditTrailEquals all leave it out, so it survives clear and is
	 * not carried over by copy.
	 */
	private String _DefaultUserName = "";
	protected String _DefaultDelegationType = "";
	protected String _DelegatorReceivesEmail = "";
	protected String _DAMUseProxyServlet = "";
	protected String _PharmaNoRemoveDiscussionMessagesThreads = "";
	protected String _ShowDiscussionsInViewer = "";
	/**
	 * Kept as text with default "50"; setLogMaxAgeDays stores a different string without parsing
	 * it, and compareTo matches it ignoring case.
	 */
	protected String _LogMaxAgeDays = "50";
	protected String _IndirectDiscussionsIncluded = "";
	protected String _DiscussionDefaultParticipants = "";
	protected String _AutomatedArtworkBulkAction = "";
	protected String _AutomatedArtworkPCMLibrary = "";
	protected String _AutomatedArtworkPCMAttribute = "";
	protected String _ViewerWorkspace = "";
	protected String _ViewerWorkspaceUnregisteredUser = "";
	/**
	 * _ArchivedProjectVisibleNonAdmins and _configurationVersionComment are text flags whose
	 * setters refuse only null, so any other string, the empty one included, can replace the "0"
	 * or "1" default.
	 */
	protected String _ArchivedProjectVisibleNonAdmins = "0";
	protected String _configurationVersionComment = "1";
	protected String _AllowForwardViewerLinkRegUser = "0";
	protected String _AllowForwardApprovalLinkRegUser = "0";
	/**
	 * Short code from ForwardApprovalAllowedUsersOption; compareTo matches it with == and
	 * auditTrailEquals after boxing it to Short.
	 */
	protected short _AllowForwardApprovalLimitedUsersRegUser = ForwardApprovalAllowedUsersOption.DEFAULT;
	protected String _AllowForwardViewerLinkUnRegUser = "0";
	protected String _AllowForwardApprovalLinkUnRegUser = "0";
	/**
	 * Starts at "1", as does _AllowInstantUpload below; clear restores both to "1".
	 */
	protected String _ApprovalAllowDocOwnerAlwaysStartStopApproval = "1";
	protected String _AllowInstantUpload = "1";
	protected String _PcmLangApproverRoleSuffix = "";
	protected String _PcmLangEditorRoleSuffix = "";
	protected String _PcmAddLangRoleSuffix = "";
	protected String _PharmaNoNonAdminProjDocAttCatChange = "0";
	protected String _PharmaNoJDFButtons = "0";

	/**
	 * Leaves every field at its initializer. Several initializers differ from what clear assigns:
	 * _ViewerType, _ViewerQuality, _ViewerWorkspace, _ColladaViewerType and _WorkflowEditorType
	 * start empty here but get non-empty defaults from clear, so a new profile and a cleared one
	 * are not equal.
	 */
	public ProfileDefault () {
	}

	/**
	 * Lowers all three flags, gives the timestamp the current time and assigns a default to each
	 * field it names, without raising _Modified. Fields it does not name, such as
	 * _ProfileShowGrid, _ProjectDefaultPage, _DocumentDefaultPage, the Pcm prefix, suffix,
	 * revision and comment fields and _DefaultUserName, keep their current values.
	 */
	public void clear () {
		_Modified = false;
		_Deleted = false;
		_Loaded = false;
		// A new Timestamp object, so a Timestamp that was shared with another profile through copy
		// or setModTimeStamp is no longer referenced by this one.
		_modTimeStamp = new Timestamp (System.currentTimeMillis ());
		_ProfileUnit = "";
		_ProfileLanguage = "";
		_ProfileSearchResultsCountGridDocs = "";
		_ProfileSearchResultsCountGridProjs = "";
		_ProfileSearchResultsTypeGridDocs = "";
		_ProfileSearchResultsTypeGridProjs = "";
		_ProfileListRows = "";
		_ProfileShowThumbnail = "";
		_ProfileClearCartOnLogout = "";
		_ProfileShowProjectGrid = "";
		_ProfileDocShowGrid = "";
		_ProfileHomepage = ""; 
		_ProfileProjectLayoutListRows = "";
		_ProfileDocLayoutListRows = "";
		_ProfileDocLayoutGridRows = "";
		_ProfileDocLayoutGridCols = "";
		_ProfileDocLayoutCards = "";
		_ProfileFavouriteProjectSorting = "";
		_ProfileIAmInProjectSorting = "";
		_ProfileTemplateMgmntSorting = "";
		_ProfileProjectMgmntSorting = ""; 
		_ProfileTasksDueSorting = "";
		_ProfileDocsToApproveSorting = "";
		_ProfileShowNonStartedTasks = "";
		_ProfileUseAdvancedSearchChars = "";
		_ProfileSearchDateAttrsShowTime = ""; 
		_ProfileMenuConfiguration = ""; 
		_SiteHostURL = "";
		_SiteHostInternalURL = "";
		_AdminPrefSendReminder = "";
		_AdminPrefResendReminder = "";
		_AdminPrefResendReminderIntervalDays = "0";
		_AdminPrefTaskDueDateReminderType = TaskDueDateReminderType.ALWAYS;
		_ProfileProjectAutoNamePrefix = "";
		_ProfileProjectAutoNameSuffix = "";
		_ProfileProjectAutoNameCounterLength = 0;
		_ProfileProjectAutoNameOption = ProjectAutoNameOption.OPTIONAL_AUTONAME_OPTION;
		_HomepageApprovalAssigneeFilter = "";
		_HomepageTaskAssigneeFilter = "";
		_HomepageShowForwardedApprovers = "";
		// Uses the option default rather than the empty initializer; the same happens below for
		// _ViewerQuality, _ColladaViewerType and _WorkflowEditorType, and _ViewerWorkspace gets
		// the literal "Default".
		_ViewerType = ViewerTypeOption.DEFAULT_VALUE;
		_ViewerAnnotationColor = "";
		_ViewerStyle = "";
		_ViewerApplet = ViewerAppletOption.DEFAULT_VALUE;
		_ViewerAnnotate = "";
		_ViewerAnnotateAllowUsers = ViewerAnnotateAllowUsersOption.ALLUSERS;
		_ViewerApprovalCommentType = ViewerApprovalCommentTypeOption.PROMPT;
		_ViewerQuality = ViewerQuality.DEFAULT_VALUE;
		_ViewerLogoutIfInactive = "0";
		_ViewerWorkspace = "Default";
		_ViewerWorkspaceUnregisteredUser = "";
		_ColladaViewerType = ViewerTypeOption.DEFAULT_VALUE;
		_WorkflowEditorType = WorkflowEditorTypeOption.DEFAULT_VALUE; 
		_PharmaNoRemoveApprovedDocs = "";
		_PharmaNoForceApproval = "";
		_PharmaNoForceRejection = "";
		_PharmaAllowConditionalApprovalInSetup = "";
		_AllowForwardViewerLinkRegUser = "0";
		_AllowForwardApprovalLinkRegUser = "0";
		_AllowForwardApprovalLimitedUsersRegUser = ForwardApprovalAllowedUsersOption.DEFAULT;
		_AllowForwardViewerLinkUnRegUser = "0";
		_AllowForwardApprovalLinkUnRegUser = "0";
		_PharmaNoChangeInactiveProjAttributes = "";
		_PharmaNoInviteInactiveProjMembers = ""; 
		_PharmaNoDocumentOperationsInactiveProj = "";
		_PharmaNoChangeApprovedDocAttributes = "";		
		_HideApprovalOutsideViewer = "0";
		_RoleAssignInviteGroupDefault = "";
		_BomDefault = "0";
		_ApprovalRestartOnNewVersion = "0";
		_ApprovalRestartUploaderCanOverrule = "1";
		_ApprovalBlockWhenAnnotated = "0";
		_ApprovalReasonsForRejectionListID = "";
		_ApprovalAllowDocOwnerAlwaysStartStopApproval = "1";
		_ACADOpenType = ACADOpenTypeOption.NONE;
		_DocVersionUploadEnableRaiseRevision = "0";
		_MultiDocUploadPageMode = MultiDocUploadTypeOption.DEFAULT_VALUE;
		_DefaultUserId = "";
		_DefaultDelegationType = "";
		_DelegatorReceivesEmail = "";
		_IndirectDiscussionsIncluded = "";
		_DiscussionDefaultParticipants = "";
		_PharmaNoRemoveDiscussionMessagesThreads = "";
		_DAMUseProxyServlet = "";
		_ShowDiscussionsInViewer = ""; 
		_LogMaxAgeDays = "50";
		_AutomatedArtworkBulkAction = "";
		_AutomatedArtworkPCMLibrary = "";
		_AutomatedArtworkPCMAttribute = "";
		_ArchivedProjectVisibleNonAdmins = "0";
		_configurationVersionComment = "1";
		_AllowInstantUpload = "1";
		_PharmaNoNonAdminProjDocAttCatChange = "0";
		_PharmaNoJDFButtons = "0";
	}

	/**
	 * Overwrites this profile from the argument, reading most fields through getters and assigning
	 * them directly. Because the assignments bypass the setters, none of their input checks run:
	 * an empty or null source value is taken as it is, and the assignments themselves never raise
	 * _Modified. A null argument throws NullPointerException at the first field read.
	 */
	public void copy (ProfileDefault profile) {

		// setModified copies the source flag first, then setDeleted runs its own change check.
		// Example: this profile has _Deleted false and the source has _Modified false and _Deleted
		// true; the result has _Deleted true and _Modified true, so the flag need not match the
		// source.
		setModified (profile._Modified);
		setDeleted (profile._Deleted);
		setLoaded (profile._Loaded);
		// Only the reference is copied, so both profiles share one Timestamp object and a later
		// setTime on it shows in both.
		setModTimeStamp (profile._modTimeStamp);
		// From here on every value field except _DefaultUserName is assigned, including those that
		// clear leaves alone, so copy moves a fuller set of values than clear resets.
		_ProfileUnit = profile.getProfileUnit ();
		_ProfileLanguage = profile.getProfileLanguage ();
		_ProfileSearchResultsCountGridDocs = profile.getProfileSearchResultCountGridDocs ();
		_ProfileSearchResultsCountGridProjs = profile.getProfileSearchResultCountGridProjs ();
		_ProfileSearchResultsTypeGridDocs = profile.getProfileSearchResultTypeGridDocs ();
		_ProfileSearchResultsTypeGridProjs = profile.getProfileSearchResultTypeGridProjs ();
		_ProfileListRows = profile.getProfileListRows ();
		_ProfileShowThumbnail = profile.getProfileShowThumbnail();
		_ProfileClearCartOnLogout = profile.getProfileClearCartOnLogout();
		_ProfileShowGrid = profile.getProfileShowGrid();
		_ProfileShowProjectGrid = profile.getProfileShowProjectGrid();
		_ProfileDocShowGrid = profile.getProfileDocShowGrid();
		_ProfileHomepage = profile.getProfileHomepage ();
		_ProfileProjectLayoutListRows = profile.getProfileProjectLayoutListRows ();
		_ProfileDocLayoutListRows = profile.getProfileDocLayoutListRows ();
		_ProfileDocLayoutGridRows = profile.getProfileDocLayoutGridRows ();
		_ProfileDocLayoutGridCols = profile.getProfileDocLayoutGridCols ();
		_ProfileDocLayoutCards = profile.getProfileDocLayoutCards();
		_ProfileFavouriteProjectSorting = profile.getProfileFavouriteProjectSorting();
		_ProfileIAmInProjectSorting = profile.getProfileIAmInProjectSorting();
		_ProfileTemplateMgmntSorting =profile.getProfileTemplateMgmntSorting();
		_ProfileProjectMgmntSorting = profile.getProfileProjectMgmntSorting();
		_ProfileTasksDueSorting = profile.getProfileTasksDueSorting();
		_ProfileDocsToApproveSorting = profile.getProfileDocsToApproveSorting();
		_ProfileShowNonStartedTasks = profile.getProfileShowNonStartedTasks();
		_ProfileUseAdvancedSearchChars = profile.getProfileUseAdvancedSearchChars();
		_ProfileSearchDateAttrsShowTime = profile.getProfileSearchDateAttrsShowTime();
		_ProfileMenuConfiguration = profile.getProfileMenuConfiguration ();
		_SiteHostURL = profile.getSiteHostURL ();
		_SiteHostInternalURL = profile.getSiteHostInternalURL ();
		_AdminPrefSendReminder = profile.getAdminPrefSendReminder();
		_AdminPrefResendReminder = profile.getAdminPrefResendReminder();
		_AdminPrefResendReminderIntervalDays = profile.getAdminPrefResendReminderIntervalDays();
		_AdminPrefTaskDueDateReminderType = profile.getAdminPrefTaskDueDateReminderType();
		_ProfileProjectAutoNamePrefix = profile.getProjectAutoNamePrefix();
		_ProfileProjectAutoNameSuffix = profile.getProjectAutoNameSuffix();
		_ProfileProjectAutoNameCounterLength = profile.getProjectAutoNameCounterLength();
		_ProfileProjectAutoNameOption = profile.getProjectAutoNameOption(); 
		_HomepageApprovalAssigneeFilter = profile.getHomepageApprovalAssigneeFilter();
		_HomepageTaskAssigneeFilter = profile.getHomepageTaskAssigneeFilter(); 
		// Getter and field names differ here and in several lines below, for example
		// getProjectDefaultsPage, getApprovalRestartUponUploadOption, getDefaultUserTemplateId,
		// getDelegationRestriction and getIncludeIndirectDiscussions; each reads the field it is
		// assigned to, so renaming must keep these pairs aligned.
		_HomepageShowForwardedApprovers = profile.getHomepageShowForwardedApprovals();
		_ViewerType = profile.getViewerType();
		_ViewerAnnotationColor = profile.getViewerAnnotationColor();
		_ViewerApplet = profile.getViewerApplet();
		_ViewerStyle = profile.getViewerStyle();
		_ViewerAnnotate = profile.getViewerAnnotate();
		_ViewerAnnotateAllowUsers = profile.getViewerAnnotateAllowUsers();
		_ViewerApprovalCommentType = profile.getViewerApprovalCommentType();
		_ViewerQuality = profile.getViewerQuality();
		_ViewerLogoutIfInactive = profile.getViewerLogoutIfInactive();
		_ViewerWorkspace = profile.getViewerWorkspace();
		_ViewerWorkspaceUnregisteredUser = profile.getViewerWorkspaceUnregisteredUser();
		_ColladaViewerType = profile.getColladaViewerType();
		_WorkflowEditorType = profile.getWorkflowEditorType();
		_PharmaNoRemoveApprovedDocs = profile.getPharmaNoRemoveApprovedDocs();
		_PharmaNoForceApproval = profile.getPharmaNoForceApproval();
		_PharmaNoForceRejection = profile.getPharmaNoForceRejection();
		_PharmaAllowConditionalApprovalInSetup = profile.getPharmaAllowConditionalApprovalInSetup();		
		_AllowForwardViewerLinkRegUser = profile.getAllowForwardViewerLinkRegUser();
		_AllowForwardApprovalLinkRegUser = profile.getAllowForwardApprovalLinkRegUser();
		_AllowForwardApprovalLimitedUsersRegUser = profile.getAllowForwardApprovalLimitedUsersRegUser();
		_AllowForwardViewerLinkUnRegUser = profile.getAllowForwardViewerLinkUnRegUser();
		_AllowForwardApprovalLinkUnRegUser = profile.getAllowForwardApprovalLinkUnRegUser();
		_PharmaNoChangeInactiveProjAttributes = profile.getPharmaNoChangeInactiveProjAttributes();
		_PharmaNoInviteInactiveProjMembers = profile.getPharmaNoInviteInactiveProjMembers();		
		_PharmaNoDocumentOperationsInactiveProj = profile.getPharmaNoDocumentOperationsInactiveProj();
		_PharmaNoChangeApprovedDocAttributes = profile.getPharmaNoChangeApprovedDocAttributes();
		_PharmaNoRemoveDiscussionMessagesThreads = profile.getPharmaNoRemoveDiscussionMessagesThreads();
		_HideApprovalOutsideViewer = profile.getHideApprovalOutsideViewer();
		_RoleAssignInviteGroupDefault = profile.getRoleAssignInviteGroupDefault();
		_BomDefault = profile.getBomDefault();
		// _ProjectDefaultPage and _DocumentDefaultPage are read through the Defaults-named
		// getters; clear does not reset them, but copy does overwrite them.
		_ProjectDefaultPage = profile.getProjectDefaultsPage();
		_DocumentDefaultPage = profile.getDocumentDefaultsPage();
		_ApprovalRestartOnNewVersion = profile.getApprovalRestartUponUploadOption();
		_ApprovalRestartUploaderCanOverrule = profile.getApprovalRestartUploaderCanOverrule();
		_ApprovalBlockWhenAnnotated = profile.getApprovalBlockWhenAnnotated();
		_ApprovalReasonsForRejectionListID = profile.getApprovalReasonsForRejectionListID();
		_ApprovalAllowDocOwnerAlwaysStartStopApproval = profile.getApprovalAllowDocOwnerAlwaysStartStopApproval();
		_ACADOpenType = profile.getACADOpenType();
		_DocVersionUploadEnableRaiseRevision = profile.getEnableDocVersionUploadRaiseRevision ();
		_MultiDocUploadPageMode = profile.getMultiDocUploadPageMode ();
		_PcmLangEditorRolePrefix = profile.getPcmLangEditorRolePrefix();
		_PcmLangApproverRolePrefix = profile.getPcmLangApproverRolePrefix();
		_PcmAddLangRolePrefix = profile.getPcmAddLangRolePrefix();
		_PcmLangEditorRoleSuffix = profile.getPcmLangEditorRoleSuffix();
		_PcmLangApproverRoleSuffix = profile.getPcmLangApproverRoleSuffix();
		_PcmAddLangRoleSuffix = profile.getPcmAddLangRoleSuffix();
		_PcmRaiseRevision = profile.getPcmRaiseRevision();
		_PcmClearOrKeepComments = profile.getPcmClearOrKeepComments();
		_DefaultUserId = profile.getDefaultUserTemplateId();
		_DefaultDelegationType = profile.getDelegationRestriction();
		_DelegatorReceivesEmail = profile.getDelegatorReceivesEmail();
		_IndirectDiscussionsIncluded = profile.getIncludeIndirectDiscussions();
		_DiscussionDefaultParticipants = profile.getDiscussionDefaultParticipants();
		_DAMUseProxyServlet = profile.getDAMUseProxyServlet();
		_ShowDiscussionsInViewer = profile.getShowDiscussionsInViewer();
		_LogMaxAgeDays = profile.getLogMaxAgeDays();
		_AutomatedArtworkBulkAction = profile.getAutomatedArtworkBulkAction();
		_AutomatedArtworkPCMLibrary = profile.getAutomatedArtworkPCMLibrary();
		_AutomatedArtworkPCMAttribute = profile.getAutomatedArtworkPCMAttribute();
		_ArchivedProjectVisibleNonAdmins = profile.getArchivedProjectVisibleNonAdmins ();
		_configurationVersionComment = profile.getConfigurationVersionComment();
		_AllowInstantUpload = profile.getAllowInstantUpload();
		_PharmaNoNonAdminProjDocAttCatChange = profile.getPharmaNoNonAdminProjDocAttCatChanges ();
		_PharmaNoJDFButtons = profile.getPharmaNoJDFButtons();
	}

	/**
	 * @param value String
	 */
	@SuppressWarnings("unused")
	public void setDefaultUserTemplateName (String value) {
		_DefaultUserName = value;
	}

	@SuppressWarnings("unused")
	public String getDefaultUserTemplateName () {
		return _DefaultUserName;
	}

	/**
	 * @return String
	 */
	public String getDefaultUserTemplateId () {
		return _DefaultUserId;
	}

	/**
	 * @return Timestamp
	 */
	public Timestamp getModTimeStamp () {
		return _modTimeStamp;
	}

	/**
	 * @param ts Timestamp
	 */
	public void setModTimeStamp (Timestamp ts) {
		_modTimeStamp = ts;
	}


	/**
	 * @return boolean
	 */
	public boolean isModified () {
		return _Modified;
	}

	/**
	 * @return boolean
	 */
	public boolean isLoaded () {
		return _Loaded;
	}

	/**
	 * @param loaded boolean
	 */
	public void setLoaded (boolean loaded) {
		_Loaded = loaded;
	}

	/**
	 * @param newDeleted boolean
	 */
	public void setDeleted (boolean newDeleted) {
		if (newDeleted != _Deleted) { // modified only on changing a value
			_Deleted = newDeleted;
			_Modified = true;
		}
	}

	/**
	 * @return boolean
	 */
	public boolean isDeleted () {
		return _Deleted;
	}

	/**
	 * @param val boolean
	 */
	public void setModified (boolean val) {
		_Modified = val;
	}


	/**
	 * @param profDefault ProfileDefault
	 * @return boolean
	 */

	public boolean compareTo (ProfileDefault profDefault) {
		// Returns true when both profiles share the deleted flag and every listed field matches;
		// despite its name it gives no ordering and is unrelated to Comparable. Text is compared
		// with compareToIgnoreCase, so "Metric" and "metric" count as equal, and the && chain
		// stops at the first mismatch. Every compared field must be non-null on both sides,
		// because compareToIgnoreCase throws NullPointerException for a null argument or receiver,
		// and a null profDefault throws on the first call.
		boolean retval = false;

		// The deleted flag is checked first; when it differs the result is false and no other
		// field is read.
		retval = profDefault.isDeleted () == _Deleted;
		if (retval) {
			// _Modified, _Loaded and the timestamp take no part. _ProfileShowThumbnail,
			// _ViewerWorkspace, _ViewerWorkspaceUnregisteredUser, _ApprovalRestartOnNewVersion,
			// _ApprovalRestartUploaderCanOverrule and _ACADOpenType are not in the chain either,
			// so profiles differing only there still give true. The int and short fields are
			// matched with ==.
			retval = 0 == _ProfileUnit.compareToIgnoreCase (profDefault.getProfileUnit ()) &&
			0 == _ProfileLanguage.compareToIgnoreCase (profDefault.getProfileLanguage ()) &&
			0 == _ProfileShowGrid.compareToIgnoreCase (profDefault.getProfileShowGrid()) &&
			0 == _ProfileSearchResultsCountGridDocs.compareToIgnoreCase (profDefault.getProfileSearchResultCountGridDocs ()) &&
			0 == _ProfileSearchResultsCountGridProjs.compareToIgnoreCase (profDefault.getProfileSearchResultCountGridProjs ()) &&
			0 == _ProfileShowProjectGrid.compareToIgnoreCase(profDefault.getProfileShowProjectGrid()) &&
			0 == _ProfileSearchResultsTypeGridDocs.compareToIgnoreCase (profDefault.getProfileSearchResultTypeGridDocs ()) &&
			0 == _ProfileSearchResultsTypeGridProjs.compareToIgnoreCase (profDefault.getProfileSearchResultTypeGridProjs ()) &&
			0 == _ProfileListRows.compareToIgnoreCase (profDefault.getProfileListRows ()) &&
			0 == _ProfileDocShowGrid.compareToIgnoreCase(profDefault.getProfileDocShowGrid()) &&
			0 == _ProfileProjectLayoutListRows.compareToIgnoreCase(profDefault.getProfileProjectLayoutListRows()) &&
			0 == _ProfileDocLayoutListRows.compareToIgnoreCase(profDefault.getProfileDocLayoutListRows()) &&
			0 == _ProfileDocLayoutGridRows.compareToIgnoreCase( profDefault.getProfileDocLayoutGridRows()) &&
			0 == _ProfileDocLayoutGridCols.compareToIgnoreCase( profDefault.getProfileDocLayoutGridCols()) &&
			0 == _ProfileDocLayoutCards.compareToIgnoreCase( profDefault.getProfileDocLayoutCards()) &&
			0 == _ProfileFavouriteProjectSorting.compareToIgnoreCase( profDefault.getProfileFavouriteProjectSorting()) &&
			0 == _ProfileIAmInProjectSorting.compareToIgnoreCase( profDefault.getProfileIAmInProjectSorting()) &&
			0 == _ProfileTemplateMgmntSorting.compareToIgnoreCase( profDefault.getProfileTemplateMgmntSorting()) &&
			0 == _ProfileProjectMgmntSorting.compareToIgnoreCase( profDefault.getProfileProjectMgmntSorting()) &&
			0 == _ProfileTasksDueSorting.compareToIgnoreCase( profDefault.getProfileTasksDueSorting()) &&
			0 == _ProfileDocsToApproveSorting.compareToIgnoreCase( profDefault.getProfileDocsToApproveSorting()) &&
			0 == _ProfileShowNonStartedTasks.compareToIgnoreCase( profDefault.getProfileShowNonStartedTasks()) &&
			0 == _SiteHostURL.compareToIgnoreCase( profDefault.getSiteHostURL()) &&
			0 == _SiteHostInternalURL.compareToIgnoreCase( profDefault.getSiteHostInternalURL()) &&
			0 == _ProfileProjectAutoNamePrefix.compareToIgnoreCase(profDefault.getProjectAutoNamePrefix()) &&
			0 == _ProfileProjectAutoNameSuffix.compareToIgnoreCase(profDefault.getProjectAutoNameSuffix()) &&
			_ProfileProjectAutoNameOption == profDefault.getProjectAutoNameOption() && 
			_ProfileProjectAutoNameCounterLength == profDefault.getProjectAutoNameCounterLength() &&
			0 == _ProfileUseAdvancedSearchChars.compareToIgnoreCase( profDefault.getProfileUseAdvancedSearchChars()) &&
			0 == _ProfileSearchDateAttrsShowTime.compareToIgnoreCase( profDefault.getProfileSearchDateAttrsShowTime()) &&
			0 == _ProfileMenuConfiguration.compareToIgnoreCase( profDefault.getProfileMenuConfiguration()) &&
			0 == _SiteHostURL.compareToIgnoreCase( profDefault.getSiteHostURL()) &&
			0 == _SiteHostInternalURL.compareToIgnoreCase( profDefault.getSiteHostInternalURL()) && 
			0 == _HomepageApprovalAssigneeFilter.compareToIgnoreCase(profDefault.getHomepageApprovalAssigneeFilter()) &&
			0 == _HomepageShowForwardedApprovers.compareToIgnoreCase(profDefault.getHomepageShowForwardedApprovals()) &&
			0 == _HomepageTaskAssigneeFilter.compareToIgnoreCase(profDefault.getHomepageTaskAssigneeFilter()) &&
			0 == _ViewerType.compareToIgnoreCase(profDefault.getViewerType()) &&
			0 == _ViewerApplet.compareToIgnoreCase(profDefault.getViewerApplet()) &&
			0 == _ViewerStyle.compareToIgnoreCase(profDefault.getViewerStyle()) &&
			0 == _ViewerAnnotate.compareToIgnoreCase(profDefault.getViewerAnnotate()) &&
			0 == _ViewerAnnotationColor.compareToIgnoreCase(profDefault.getViewerAnnotationColor()) &&
			0 == _ViewerAnnotateAllowUsers.compareToIgnoreCase(profDefault.getViewerAnnotateAllowUsers()) &&
			0 == _ViewerApprovalCommentType.compareToIgnoreCase(profDefault.getViewerApprovalCommentType()) &&
			0 == _ViewerQuality.compareToIgnoreCase(profDefault.getViewerQuality()) &&
			0 == _ViewerLogoutIfInactive.compareToIgnoreCase(profDefault.getViewerLogoutIfInactive()) &&
			0 == _ColladaViewerType.compareToIgnoreCase(profDefault.getColladaViewerType()) &&
			0 == _DAMUseProxyServlet.compareToIgnoreCase(profDefault.getDAMUseProxyServlet()) &&
			0 == _ShowDiscussionsInViewer.compareToIgnoreCase(profDefault.getShowDiscussionsInViewer()) &&
			0 == _LogMaxAgeDays.compareToIgnoreCase(profDefault.getLogMaxAgeDays()) &&
			0 == _WorkflowEditorType.compareToIgnoreCase(profDefault.getWorkflowEditorType()) &&
			0 == _ApprovalBlockWhenAnnotated.compareToIgnoreCase(profDefault.getApprovalBlockWhenAnnotated()) &&
			0 == _ApprovalReasonsForRejectionListID.compareToIgnoreCase(profDefault.getApprovalReasonsForRejectionListID()) &&
			0 == _ApprovalAllowDocOwnerAlwaysStartStopApproval.compareToIgnoreCase(profDefault.getApprovalAllowDocOwnerAlwaysStartStopApproval()) &&
			0 == _PharmaNoChangeApprovedDocAttributes.compareToIgnoreCase(profDefault.getPharmaNoChangeApprovedDocAttributes()) &&
			0 == _PharmaNoChangeInactiveProjAttributes.compareToIgnoreCase(profDefault.getPharmaNoChangeInactiveProjAttributes()) &&
			0 == _PharmaNoDocumentOperationsInactiveProj.compareToIgnoreCase(profDefault.getPharmaNoDocumentOperationsInactiveProj()) &&
			0 == _PharmaNoForceApproval.compareToIgnoreCase(profDefault.getPharmaNoForceApproval()) &&
			0 == _PharmaNoForceRejection.compareToIgnoreCase(profDefault.getPharmaNoForceRejection()) &&
			0 == _PharmaAllowConditionalApprovalInSetup.compareToIgnoreCase(profDefault.getPharmaAllowConditionalApprovalInSetup()) &&
			0 == _AllowForwardViewerLinkRegUser.compareToIgnoreCase(profDefault.getAllowForwardViewerLinkRegUser()) &&
			0 == _AllowForwardApprovalLinkRegUser.compareToIgnoreCase(profDefault.getAllowForwardApprovalLinkRegUser()) &&
			_AllowForwardApprovalLimitedUsersRegUser == profDefault.getAllowForwardApprovalLimitedUsersRegUser() &&
			0 == _AllowForwardViewerLinkUnRegUser.compareToIgnoreCase(profDefault.getAllowForwardViewerLinkUnRegUser()) &&
			0 == _AllowForwardApprovalLinkUnRegUser.compareToIgnoreCase(profDefault.getAllowForwardApprovalLinkUnRegUser()) &&			
			0 == _PharmaNoInviteInactiveProjMembers.compareToIgnoreCase(profDefault.getPharmaNoInviteInactiveProjMembers()) &&
			0 == _PharmaNoRemoveApprovedDocs.compareToIgnoreCase(profDefault.getPharmaNoRemoveApprovedDocs()) &&
			0 == _PharmaNoRemoveDiscussionMessagesThreads.compareToIgnoreCase(profDefault.getPharmaNoRemoveDiscussionMessagesThreads()) &&
			0 == _HideApprovalOutsideViewer.compareToIgnoreCase(profDefault.getHideApprovalOutsideViewer()) &&
			0 == _AdminPrefSendReminder.compareToIgnoreCase(profDefault.getAdminPrefSendReminder()) &&
			0 == _AdminPrefResendReminder.compareToIgnoreCase(profDefault.getAdminPrefResendReminder()) &&
			0 == _AdminPrefResendReminderIntervalDays.compareToIgnoreCase(profDefault.getAdminPrefResendReminderIntervalDays()) &&
			_AdminPrefTaskDueDateReminderType==profDefault.getAdminPrefTaskDueDateReminderType() &&
			0 == _RoleAssignInviteGroupDefault.compareToIgnoreCase(profDefault.getRoleAssignInviteGroupDefault()) &&
			0 == _BomDefault.compareToIgnoreCase(profDefault.getBomDefault()) &&
			0 == _DocVersionUploadEnableRaiseRevision.compareToIgnoreCase(profDefault.getEnableDocVersionUploadRaiseRevision()) &&
			0 == _MultiDocUploadPageMode.compareToIgnoreCase(profDefault.getMultiDocUploadPageMode()) &&
			0 == _ProfileClearCartOnLogout.compareToIgnoreCase(profDefault.getProfileClearCartOnLogout()) &&
			0 == _ProjectDefaultPage.compareToIgnoreCase(profDefault.getProjectDefaultsPage()) &&
			0 == _DocumentDefaultPage.compareToIgnoreCase(profDefault.getDocumentDefaultsPage()) &&
			0 == _PcmLangApproverRolePrefix.compareToIgnoreCase(profDefault.getPcmLangApproverRolePrefix()) &&
			0 == _PcmLangEditorRolePrefix.compareToIgnoreCase(profDefault.getPcmLangEditorRolePrefix()) &&
			0 == _PcmAddLangRolePrefix.compareToIgnoreCase(profDefault.getPcmAddLangRolePrefix()) &&
			0 == _PcmLangApproverRoleSuffix.compareToIgnoreCase(profDefault.getPcmLangApproverRoleSuffix()) &&
			0 == _PcmLangEditorRoleSuffix.compareToIgnoreCase(profDefault.getPcmLangEditorRoleSuffix()) &&
			0 == _PcmAddLangRoleSuffix.compareToIgnoreCase(profDefault.getPcmAddLangRoleSuffix()) &&
			0 == _PcmRaiseRevision.compareToIgnoreCase(profDefault.getPcmRaiseRevision()) &&
			0 == _PcmClearOrKeepComments.compareToIgnoreCase(profDefault.getPcmClearOrKeepComments()) &&
			0 == _DefaultUserId.compareToIgnoreCase(profDefault.getDefaultUserTemplateId()) &&
			0 == _DefaultDelegationType.compareToIgnoreCase(profDefault.getDelegationRestriction()) &&
			0 == _IndirectDiscussionsIncluded.compareToIgnoreCase(profDefault.getIncludeIndirectDiscussions()) &&
			0 == _DiscussionDefaultParticipants.compareToIgnoreCase(profDefault.getDiscussionDefaultParticipants()) &&
			0 == _DelegatorReceivesEmail.compareToIgnoreCase(profDefault.getDelegatorReceivesEmail()) &&
			0 == _AutomatedArtworkBulkAction.compareToIgnoreCase(profDefault.getAutomatedArtworkBulkAction()) &&
			0 == _AutomatedArtworkPCMLibrary.compareToIgnoreCase(profDefault.getAutomatedArtworkPCMLibrary()) &&
			0 == _AutomatedArtworkPCMAttribute.compareToIgnoreCase(profDefault.getAutomatedArtworkPCMAttribute()) && 
			0 == _ArchivedProjectVisibleNonAdmins.compareToIgnoreCase (profDefault.getArchivedProjectVisibleNonAdmins ()) && 
			0 == _configurationVersionComment.compareToIgnoreCase(profDefault.getConfigurationVersionComment()) &&
			0 == _AllowInstantUpload.compareToIgnoreCase(profDefault.getAllowInstantUpload()) &&
			0 == _PharmaNoNonAdminProjDocAttCatChange.compareToIgnoreCase(profDefault.getPharmaNoNonAdminProjDocAttCatChanges()) &&
			0 == _PharmaNoJDFButtons.compareToIgnoreCase(profDefault.getPharmaNoJDFButtons());
		}
		return retval;
	}

	/**
	 * @return String
	 */
	public String getProfileSearchResultCountGridDocs () {
		return _ProfileSearchResultsCountGridDocs;
	}

	/**
	 * @return String
	 */
	public String getProfileSearchResultCountGridProjs () {
		return _ProfileSearchResultsCountGridProjs;
	}

	/**
	 * @return String
	 */
	public String getProfileLanguage () {
		return _ProfileLanguage;
	}

	/**
	 * @return String
	 */
	public String getProfileSearchResultTypeGridDocs () {
		return _ProfileSearchResultsTypeGridDocs;
	}

	/**
	 * @return String
	 */
	public String getProfileSearchResultTypeGridProjs () {
		return _ProfileSearchResultsTypeGridProjs;
	}

	/**
	 * @return String
	 */
	public String getProfileUnit () {
		return _ProfileUnit;
	}

	/**
	 * @param profileSearchResultsCountGridDocs String
	 */
	public void setProfileSearchResultCountGridDocs (String profileSearchResultsCountGridDocs) {
		// Null or zero-length input returns before any change, so the field keeps its value and
		// _Modified is untouched. Any other string, even one equal to the current value or made
		// only of spaces, is stored and raises _Modified.
		if (null == profileSearchResultsCountGridDocs || profileSearchResultsCountGridDocs.length () == 0)
			return; // empty value is not allowed

		_ProfileSearchResultsCountGridDocs = profileSearchResultsCountGridDocs;
		_Modified = true;
	}

	/**
	 * @param profileSearchResultsCountGridProjs String
	 */
	public void setProfileSearchResultCountGridProjs (String profileSearchResultsCountGridProjs) {
		// Same length-based guard as the document count setter above; updateProfileValue reaches
		// it through key WC_SEARCH_GRID_LAYOUT_ITEMS_PROJ.
		if (null == profileSearchResultsCountGridProjs || profileSearchResultsCountGridProjs.length () == 0)
			return; // empty value is not allowed

		_ProfileSearchResultsCountGridProjs = profileSearchResultsCountGridProjs;
		_Modified = true;
	}

	/**
	 * @param profileLanguage String
	 */
	public void setProfileLanguage (String profileLanguage) {
		// updateProfileValue reaches this through key WC_LANGUAGE; the language text is stored as
		// given, with no check of its form.
		if (null == profileLanguage || profileLanguage.length () == 0)
			return; // empty value is not allowed

		_ProfileLanguage = profileLanguage;
		_Modified = true;
	}

	/**
	 * @param profileSearchResultsTypeGridDocs String
	 */
	public void setProfileSearchResultTypeGridDocs (String profileSearchResultsTypeGridDocs) {
		if (null == profileSearchResultsTypeGridDocs || profileSearchResultsTypeGridDocs.length () == 0)
			return; // empty value is not allowed

		_ProfileSearchResultsTypeGridDocs = profileSearchResultsTypeGridDocs;
		_Modified = true;
	}

	/**
	 * @param profileSearchResultsTypeGridProjs String
	 */
	public void setProfileSearchResultTypeGridProjs (String profileSearchResultsTypeGridProjs) {
		if (null == profileSearchResultsTypeGridProjs || profileSearchResultsTypeGridProjs.length () == 0)
			return; // empty value is not allowed

		_ProfileSearchResultsTypeGridProjs = profileSearchResultsTypeGridProjs;
		_Modified = true;
	}

	/**
	 * @param profileUnit String
	 */
	public void setProfileUnit (String profileUnit) {
		// Accepts any non-empty string; it is not checked against UNIT_METRIC or UNIT_IMPERIAL, so
		// for example "Metric" is stored and compareTo then treats it as equal to "metric".
		if (null == profileUnit || profileUnit.length () == 0)
			return; // empty value is not allowed

		_ProfileUnit = profileUnit;
		_Modified = true;
	}

	/**
	 * @return String
	 */
	public String getProfileHomepage () { 
		return _ProfileHomepage;
	}

	/**
	 * @param profileHomepage String 
	 */ 
	public void setProfileHomepage (String profileHomepage) {
		// A non-empty homepage value is stored and raises _Modified even when unchanged;
		// auditTrailEquals compares this field case-sensitively.
		if (null == profileHomepage || profileHomepage.length () == 0)
			return; // empty value is not allowed

		_ProfileHomepage = profileHomepage;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileShowThumbnail() {
		return _ProfileShowThumbnail;
	}

	/**
	 * @param profileShowThumbnail String
	 */
	public void setProfileShowThumbnail(String profileShowThumbnail) {
		// This field is left out of compareTo but included in auditTrailEquals, so a thumbnail
		// change is seen only by the audit check.
		if (null == profileShowThumbnail || profileShowThumbnail.length() == 0)
			return; // empty value not allowed

		this._ProfileShowThumbnail = profileShowThumbnail;
		_Modified = true;
	}
	
	/**
	 * @return clearCartOnLogout String
	 */
	public String getProfileClearCartOnLogout() {
		return _ProfileClearCartOnLogout;
	}

	/**
	 * @param clearCartOnLogout String
	 */
	public void setProfileClearCartOnLogout(String clearCartOnLogout) {
		if (null == clearCartOnLogout || clearCartOnLogout.length() == 0)
			return; // empty value not allowed

		this._ProfileClearCartOnLogout = clearCartOnLogout;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileListRows() {
		return _ProfileListRows;
	}

	/**
	 * @param profileListRows String
	 */
	public void setProfileListRows(String profileListRows) {
		// Row counts are stored as text without parsing, so "abc" is accepted as readily as "20".
		if (null == profileListRows || 0 == profileListRows.length())
			return; // empty value not allowed

		this._ProfileListRows = profileListRows;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileShowGrid() {
		return _ProfileShowGrid;
	}

	/**
	 * @param profileShowGrid String
	 */
	public void setProfileShowGrid(String profileShowGrid) {
		if (null == profileShowGrid || 0 == profileShowGrid.length())
			return; // empty value not allowed

		this._ProfileShowGrid = profileShowGrid;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileShowProjectGrid() {
		return _ProfileShowProjectGrid;
	}

	/**
	 * @param profileShowProjectGrid String
	 */
	public void setProfileShowProjectGrid(String profileShowProjectGrid) {
		if (null == profileShowProjectGrid || 0 == profileShowProjectGrid.length())
			return; // empty value not allowed

		this._ProfileShowProjectGrid = profileShowProjectGrid;
		_Modified = true;
	}

	/**
	 * @return String
	 */
	public String getProfileDocShowGrid() {
		return _ProfileDocShowGrid;
	}

	/**
	 * @param profileDocShowGrid String
	 */
	public void setProfileDocShowGrid(String profileDocShowGrid) {
		if (null == profileDocShowGrid || 0 == profileDocShowGrid.length())
			return; // empty value not allowed

		this._ProfileDocShowGrid = profileDocShowGrid;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileDocLayoutGridCols() {
		return _ProfileDocLayoutGridCols;
	}

	/**
	 * @param profileDocLayoutGridCols String
	 */
	public void setProfileDocLayoutGridCols(String profileDocLayoutGridCols) {
		if (null == profileDocLayoutGridCols || 0 == profileDocLayoutGridCols.length())
			return; // empty value not allowed

		this._ProfileDocLayoutGridCols = profileDocLayoutGridCols;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileDocLayoutGridRows() {
		return _ProfileDocLayoutGridRows;
	}

	/**
	 * @param profileDocLayoutGridRows String
	 */
	public void setProfileDocLayoutGridRows(String profileDocLayoutGridRows) {
		if (null == profileDocLayoutGridRows || 0 == profileDocLayoutGridRows.length())
			return; // empty value not allowed

		this._ProfileDocLayoutGridRows = profileDocLayoutGridRows;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileDocLayoutCards () {
		return _ProfileDocLayoutCards;
	}

	/**
	 * @param profileDocLayoutCards String
	 */
	public void setProfileDocLayoutCards (String profileDocLayoutCards) {
		// Acceptance is decided by StringUtils.checkForValue rather than by the length test used
		// in the neighbouring layout setters; a passing value is stored and raises _Modified even
		// when unchanged.
		if (!StringUtils.checkForValue(profileDocLayoutCards)) {
			return; // empty value not allowed  
		}

		this._ProfileDocLayoutCards = profileDocLayoutCards;
		_Modified = true;
	}

	/**
	 * @return String
	 */
	public String getProfileProjectLayoutListRows() {
		return _ProfileProjectLayoutListRows;
	}

	/**
	 * @param profileProjectLayoutListRows String
	 */
	public void setProfileProjectLayoutListRows(String profileProjectLayoutListRows) {
		if (null == profileProjectLayoutListRows || 0 == profileProjectLayoutListRows.length())
			return; // empty value not allowed

		this._ProfileProjectLayoutListRows = profileProjectLayoutListRows;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileDocLayoutListRows() {
		return _ProfileDocLayoutListRows;
	}

	/**
	 * @param profileDocLayoutListRows String
	 */
	public void setProfileDocLayoutListRows(String profileDocLayoutListRows) {
		if (null == profileDocLayoutListRows || 0 == profileDocLayoutListRows.length())
			return; // empty value not allowed

		this._ProfileDocLayoutListRows = profileDocLayoutListRows;
		_Modified = true;
	}

	

	/**
	 * @return String
	 */
	public String getSiteHostURL() {
		return _SiteHostURL;
	}

	/**
	 * @return String
	 */
	public String getSiteHostInternalURL() {
		return _SiteHostInternalURL;
	}

	/**
	 * @param siteHostURL String
	 */
	public void setSiteHostURL (String siteHostURL) {
		// Unlike setSiteHostInternalURL below, this refuses the empty string, so once set the
		// external URL cannot be emptied through this setter; clear is the way back to "".
		if (null == siteHostURL || 0 == siteHostURL.length())
			return; // empty value not allowed

		this._SiteHostURL = siteHostURL;
		_Modified = true;
	}

	/**
	 * @param siteHostInternalURL String
	 */
	public void setSiteHostInternalURL (String siteHostInternalURL) {
		// Only null is refused here, so an empty string is stored and raises _Modified, which lets
		// the internal URL be reset to empty through the setter.
		if (null == siteHostInternalURL)
			return; // null value not allowed

		this._SiteHostInternalURL = siteHostInternalURL;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getProfileFavouriteProjectSorting () { 
		return _ProfileFavouriteProjectSorting;
	}

	/**
	 * @param projectSorting String 
	 */  
	public void setProfileFavouriteProjectSorting (String projectSorting) {
		// Sorting text is stored as given; the sorting fields are compared by compareTo but not by
		// auditTrailEquals, so a sorting change never makes the audit check report a difference.
		if (null == projectSorting || 0 == projectSorting.length()) {
			return; // empty value not allowed
		}

		this._ProfileFavouriteProjectSorting = projectSorting;
		_Modified = true;

	}
	/** 
	 * @return String
	 */
	public String getProfileIAmInProjectSorting () { 
		return _ProfileIAmInProjectSorting;
	}

	/**
	 * @param projectSorting String 
	 */ 
	public void setProfileIAmInProjectSorting (String projectSorting) {
		if (null == projectSorting || 0 == projectSorting.length()) {
			return; // empty value not allowed
		}

		this._ProfileIAmInProjectSorting = projectSorting;
		_Modified = true;

	}
	/**
	 * @return String
	 */
	public String getProfileTemplateMgmntSorting () { 
		return _ProfileTemplateMgmntSorting;
	}

	/**
	 * @param projectSorting String 
	 */ 
	public void setProfileTemplateMgmntSorting (String projectSorting) {
		if (null == projectSorting || 0 == projectSorting.length()) {
			return; // empty value not allowed
		}

		this._ProfileTemplateMgmntSorting = projectSorting;
		_Modified = true;

	}
	/**
	 * @return String
	 */
	public String getProfileProjectMgmntSorting () { 
		return _ProfileProjectMgmntSorting;
	}

	/**
	 * @param projectSorting String 
	 */ 
	public void setProfileProjectMgmntSorting (String projectSorting) {
		if (null == projectSorting || 0 == projectSorting.length()) {
			return; // empty value not allowed
		}

		this._ProfileProjectMgmntSorting = projectSorting;
		_Modified = true;

	}
	/** 
	 * @return String
	 */
	public String getProfileTasksDueSorting () { 
		return _ProfileTasksDueSorting;
	}

	/**
	 * @param taskSorting String 
	 */  
	public void setProfileTasksDueSorting (String taskSorting) {
		if (null == taskSorting || 0 == taskSorting.length()) {
			return; // empty value not allowed
		}

		this._ProfileTasksDueSorting = taskSorting;
		_Modified = true;

	}
	/**
	 * @return String
	 */
	public String getProfileDocsToApproveSorting () { 
		return _ProfileDocsToApproveSorting;
	}

	/**
	 * @param docSorting String 
	 */ 
	public void setProfileDocsToApproveSorting (String docSorting) {
		if (null == docSorting || 0 == docSorting.length()) {
			return; // empty value not allowed
		}

		this._ProfileDocsToApproveSorting = docSorting;
		_Modified = true;

	}
	/**
	 * @return String
	 */
	public String getProfileShowNonStartedTasks () { 
		return _ProfileShowNonStartedTasks;
	}

	/**
	 * @param showNonStartedTasks String 
	 */ 
	public void setProfileShowNonStartedTasks (String showNonStartedTasks) {
		if (null == showNonStartedTasks || 0 == showNonStartedTasks.length()) {
			return; // empty value not allowed
		}

		this._ProfileShowNonStartedTasks = showNonStartedTasks;
		_Modified = true;
	}
	/**
	 * @return String
	 */
	public String getProfileUseAdvancedSearchChars () { 
		return _ProfileUseAdvancedSearchChars;
	}

	/**
	 * @param useAdvanceSearchChars String 
	 */  
	public void setProfileUseAdvancedSearchChars (String useAdvanceSearchChars) {
		if (null == useAdvanceSearchChars || 0 == useAdvanceSearchChars.length()) {
			return; // empty value not allowed
		}

		this._ProfileUseAdvancedSearchChars = useAdvanceSearchChars;
		_Modified = true;

	}
	/** 
	 * @return String
	 */
	public String getProfileSearchDateAttrsShowTime () { 
		return _ProfileSearchDateAttrsShowTime;
	}

	/**
	 * @param profileSearchDateAttrsShowTime String 
	 */  
	public void setProfileSearchDateAttrsShowTime (String profileSearchDateAttrsShowTime) {
		if (null == profileSearchDateAttrsShowTime || 0 == profileSearchDateAttrsShowTime.length()) {
			return; // empty value not allowed
		}

		this._ProfileSearchDateAttrsShowTime =profileSearchDateAttrsShowTime;
		_Modified = true;

	}
	/**
	 * @return String
	 */
	public String getProfileMenuConfiguration () { 
		return _ProfileMenuConfiguration;
	}

	/**
	 * @param menuConfiguration String 
	 */
	public void setProfileMenuConfiguration (String menuConfiguration) {
		// The menu configuration is treated like the sorting fields: compared by compareTo, left
		// out of auditTrailEquals.
		if (null == menuConfiguration || 0 == menuConfiguration.length()) {
			return; // empty value not allowed
		}

		this._ProfileMenuConfiguration = menuConfiguration;
		_Modified = true;

	}
	/** 
	 * @return String
	 */
	public String getAdminPrefSendReminder() {
		return _AdminPrefSendReminder;
	}
	
	
	/** 
	 * @return short
	 */
	public short getAdminPrefTaskDueDateReminderType() {
		// Returns one of the TaskDueDateReminderType codes, since the setter only stores values
		// from 1 to 4 and the default is 1.
		return _AdminPrefTaskDueDateReminderType;
	}

	/**
	 * @param sendReminder String
	 */
	public void setAdminPrefSendReminder(String sendReminder) {
		if (!StringUtils.checkForValue(sendReminder)) {
			return; // empty value not allowed
		}
		
		// Stores only when the new value differs ignoring case, so "Yes" replacing "yes" leaves
		// both the field and _Modified as they were; a stored value keeps the caller's casing.
		if (!_AdminPrefSendReminder.equalsIgnoreCase(sendReminder)) {
			_AdminPrefSendReminder = sendReminder;
			_Modified = true;
		}
	}

	/**
	 * @param overdueTaskReminderType short
	 */
	public void setAdminPrefTaskDueDateReminderType(short overdueTaskReminderType) {
		
		// value must be >=1 and <= 4
		if (overdueTaskReminderType > TaskDueDateReminderType.MAX_CODE_VALUE || overdueTaskReminderType < TaskDueDateReminderType.ALWAYS) {
			// Out-of-range codes are dropped without an error: 0 or 5 leave the field and
			// _Modified unchanged, while 3 replacing 1 is stored and raises _Modified.
			return;
		}
		
		// An equal code returns without raising _Modified, so repeating the current setting does
		// not mark the profile changed.
		if(overdueTaskReminderType != _AdminPrefTaskDueDateReminderType) {
			_AdminPrefTaskDueDateReminderType =  overdueTaskReminderType;
			_Modified = true;
		}
	}
	/** 
	 * @return String
	 */
	public String getAdminPrefResendReminder() {
		return _AdminPrefResendReminder;
	}

	/**
	 * @param resendReminder String
	 */
	public void setAdminPrefResendReminder(String resendReminder) {
		// Same ignore-case change check as setAdminPrefSendReminder, so a value differing only in
		// letter case is not stored.
		if (!StringUtils.checkForValue(resendReminder)) {
			return; // empty value not allowed
		}
		
		if (!_AdminPrefResendReminder.equalsIgnoreCase(resendReminder)) {
			_AdminPrefResendReminder = resendReminder;
			_Modified = true;
		}
	}
	/** 
	 * @return String
	 */
	public String getAdminPrefResendReminderIntervalDays() {
		return _AdminPrefResendReminderIntervalDays;
	}

	/**
	 * @param resendReminderIntervalDays String
	 */
	public void setAdminPrefResendReminderIntervalDays(String resendReminderIntervalDays) {
		// The interval is compared as text ignoring case, not as a number, so "07" replacing "7"
		// counts as a change and is stored.
		if (!StringUtils.checkForValue(resendReminderIntervalDays)) {
			return; // empty value not allowed
		}
		
		if (!_AdminPrefResendReminderIntervalDays.equalsIgnoreCase(resendReminderIntervalDays)) {
			_AdminPrefResendReminderIntervalDays = resendReminderIntervalDays;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getProjectAutoNamePrefix () {
		return _ProfileProjectAutoNamePrefix;
	}

	/**
	 * @return String
	 */
	public String getProjectAutoNameSuffix () {
		return _ProfileProjectAutoNameSuffix;
	}
	
	/**
	 * @return int
	 */
	public int getProjectAutoNameCounterLength () {
		return _ProfileProjectAutoNameCounterLength;
	}
	
	/**
	 * No javadoc here; returns the raw int code, which may lie outside the ProjectAutoNameOption
	 * constants because its setter does no range check.
	 */
	public int getProjectAutoNameOption() {
		return _ProfileProjectAutoNameOption; 
	}
	
	/**
	 * @return String
	 */
	public String getProjectAutoNamePrefixNormalized () {
		// Drops the first and last character when the prefix has more than one: "#PRJ#" gives
		// "PRJ", the two-character "ab" gives "", and a one-character or empty prefix also gives
		// "". The removed characters are not checked, so "PRJ-" gives "RJ".
		if(_ProfileProjectAutoNamePrefix != null && _ProfileProjectAutoNamePrefix.length()>1) {
			return _ProfileProjectAutoNamePrefix.substring(1,_ProfileProjectAutoNamePrefix.length()-1);			
		} else {
			return "";
		}
	}

	/**
	 * @return String
	 */
	public String getProjectAutoNameSuffixNormalized () {
		// Same trimming as the prefix version: "-X-" gives "X", and anything of length one or less
		// gives "".
		if(_ProfileProjectAutoNameSuffix != null && _ProfileProjectAutoNameSuffix.length()>1) {
			return _ProfileProjectAutoNameSuffix.substring(1,_ProfileProjectAutoNameSuffix.length()-1);			
		} else {
			return "";
		}
		
	}

	/**
	 * @param prefix String
	 */
	public void setProjectAutoNamePrefix (String prefix) {
		// Only null is refused; the empty string is stored, and any non-null value raises
		// _Modified even when unchanged. The raw value keeps its outer characters, which
		// getProjectAutoNamePrefixNormalized strips on read.
		if (prefix != null) {
			_ProfileProjectAutoNamePrefix = prefix;		
			_Modified = true;
		}
	}

	/**
	 * @param suffix String
	 */
	public void setProjectAutoNameSuffix (String suffix) {
		// Mirrors setProjectAutoNamePrefix: null is ignored, any other string, empty included, is
		// stored and raises _Modified.
		if (suffix != null) {
			_ProfileProjectAutoNameSuffix = suffix;
			_Modified = true;
		}
	}
	
	/**
	 * @param option int
	 */
	public void setProjectAutoNameOption (int option) {
		// No check at all: any int is stored and _Modified is raised even when the value is
		// unchanged.
		_ProfileProjectAutoNameOption = option;
		_Modified = true;
	}

	/**
	 * @param length int
	 */
	public void setProjectAutoNameCounterLength (int length) {
		// Negative lengths are ignored without an error; zero is accepted, and any accepted value
		// raises _Modified even when unchanged.
		if (length >=0) {
			_ProfileProjectAutoNameCounterLength = length;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getHomepageApprovalAssigneeFilter () { 
		return _HomepageApprovalAssigneeFilter;
	}

	/**
	 * @param filter String 
	 */ 
	public void setHomepageApprovalAssignee (String filter) {
		// Its name lacks the Filter suffix of its getter; updateProfileValue calls it for key
		// WC_HP_APPROVAL_FILTER, and a passing value is stored and raises _Modified even when
		// unchanged.
		if (!StringUtils.checkForValue(filter)) {
			return; // empty filter not allowed
		}

		_HomepageApprovalAssigneeFilter = filter;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getHomepageShowForwardedApprovals () { 
		// Reads _HomepageShowForwardedApprovers although the name speaks of approvals;
		// setShowForwardedApprovals is the matching setter.
		return _HomepageShowForwardedApprovers;
	}
	
	/**
	 * @param value String 
	 */ 
	public void setShowForwardedApprovals (String value) {
		
		if (!StringUtils.checkForValue(value)) {
			return; // empty value not allowed
		}

		// Objects.equals compares case-sensitively, unlike the ignore-case check in
		// setAdminPrefSendReminder, so "Yes" replacing "yes" is stored and raises _Modified.
		if (!Objects.equals(_HomepageShowForwardedApprovers, value)) {
			_HomepageShowForwardedApprovers = value;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getHomepageTaskAssigneeFilter () { 
		return _HomepageTaskAssigneeFilter;
	}

	/**
	 * @param filter String 
	 */   
	public void setHomepageTaskAssignee (String filter) {
		// Counterpart of setHomepageApprovalAssignee for key WC_HP_TASK_FILTER; no change check,
		// so an equal value still raises _Modified.
		if (!StringUtils.checkForValue(filter)) {
			return; // empty filter not allowed
		}

		_HomepageTaskAssigneeFilter = filter;
		_Modified = true;
	}


	/**
	 * @return String
	 */
	public String getViewerAnnotationColor () { 
		return _ViewerAnnotationColor; 
	}
	
	/**
	 * @return String
	 */
	public String getViewerQuality () { 
		return _ViewerQuality; 
	}

	/**
	 * @param color String 
	 */ 
	public void setViewerAnnotationColor (String color) { 
		// The viewer setters from here down to setWorkflowEditorType store any value that passes
		// StringUtils.checkForValue and raise _Modified without comparing against the current
		// value.
		if (!StringUtils.checkForValue(color)) {
			return; // empty color id not allowed
		}

		_ViewerAnnotationColor = color;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getViewerApplet () { 
		return _ViewerApplet; 
	}

	/**
	 * @param applet String 
	 */ 
	public void setViewerApplet (String applet) { 
		// Accepts codes outside ViewerAppletOption; only StringUtils.checkForValue filters the
		// input.
		if (!StringUtils.checkForValue(applet)) {
			return; // empty applet value not allowed
		}

		_ViewerApplet = applet;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */
	public String getViewerType () { 
		return _ViewerType; 
	}

	/**
	 * @param type String 
	 */   
	public void setViewerType (String type) { 
		if (!StringUtils.checkForValue(type)) {
			return; // empty type id not allowed
		}

		_ViewerType = type;
		_Modified = true;
	}

	/**
	 * @return String
	 */
	public String getViewerStyle ()  { 
		return _ViewerStyle; 
	}

	/**
	 * @param style String 
	 */   
	public void setViewerStyle (String style)  { 
		if (!StringUtils.checkForValue(style)) {
			return; // empty style id not allowed
		}

		_ViewerStyle = style;
		_Modified = true;
	}
	
	public String getViewerWorkspace () {
		return _ViewerWorkspace;
	}
	
	public void setViewerWorkspace (String value){
		// The initializer leaves this empty while clear sets "Default"; a value failing
		// StringUtils.checkForValue is ignored, so the setter cannot reset the workspace to empty.
		if (!StringUtils.checkForValue(value)) {
			return; 
		}

		_ViewerWorkspace = value;
		_Modified = true;		
	}
	
	public String getViewerWorkspaceUnregisteredUser() {
		return _ViewerWorkspaceUnregisteredUser;
	}

	public void setViewerWorkspaceUnregisteredUser(String value) {
		// Only null is refused, so the empty string can be stored; an equal value returns without
		// raising _Modified.
		if (value != null && !value.equals(_ViewerWorkspaceUnregisteredUser)) {
			_ViewerWorkspaceUnregisteredUser = value;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getViewerAnnotate () {
		return _ViewerAnnotate; 
	}

	/**
	 * @param annotate String 
	 */   
	public void setViewerAnnotate (String annotate) { 
		if (!StringUtils.checkForValue(annotate)) {
			return; // empty annotate id not allowed
		}

		_ViewerAnnotate = annotate;
		_Modified = true;
	}

	/**
	 * @return String
	 */
	public String getViewerAnnotateAllowUsers () { 
		return _ViewerAnnotateAllowUsers; 
	}

	/**
	 * @param annotate String 
	 */  
	public void setViewerAnnotateAllowUsers (String annotate) { 
		if (!StringUtils.checkForValue(annotate)) {
			return; // empty annotate id not allowed
		}

		_ViewerAnnotateAllowUsers = annotate;
		_Modified = true;
	}

	/** 
	 * @return String
	 */
	public String getViewerLogoutIfInactive() {
		return _ViewerLogoutIfInactive;
	}
 
	/** 
	 * @param logoutIfInactive
	 */
	public void setViewerLogoutIfInactive(String logoutIfInactive) {
		// The value is stored as text without parsing, and the "0" default is restored by clear.
		if (!StringUtils.checkForValue(logoutIfInactive)){
			return;
		}
		_ViewerLogoutIfInactive = logoutIfInactive;
		_Modified = true;
	}


	/**
	 * @return String
	 */
	public String getViewerApprovalCommentType () {
		return _ViewerApprovalCommentType;
	}

	/**
	 * @param type String
	 */
	public void setViewerApprovalCommentType (String type) {
		// updateProfileValue reaches this through key WC_VIEWER_APPROVAL_COMMENT_TYPE; values need
		// not come from ViewerApprovalCommentTypeOption.
		if (!StringUtils.checkForValue(type)) {
			return;
		}

		_ViewerApprovalCommentType = type;
		_Modified = true;
	}

	/**
	 * @param type String
	 */
	public void setViewerQuality (String type) { 
		// Accepts any value passing StringUtils.checkForValue, not only the two ViewerQuality
		// codes.
		if (!StringUtils.checkForValue(type)) {
			return; // empty quality type not allowed
		}

		_ViewerQuality = type;
		_Modified = true;
	}

	/**
	 * @return String
	 */
	public String getColladaViewerType () { 
		return _ColladaViewerType; 
	}

	/**
	 * @param type String 
	 */   
	public void setColladaViewerType (String type) { 
		if (!StringUtils.checkForValue(type)) {
			return; // empty type id not allowed
		}

		_ColladaViewerType = type;
		_Modified = true;
	}

	/**
	 * @return String
	 */
	public String getWorkflowEditorType () { 
		return _WorkflowEditorType; 
	}

	/**
	 * @param type String 
	 */   
	public void setWorkflowEditorType (String type) { 
		if (!StringUtils.checkForValue(type)) {
			return; // empty type id not allowed
		}

		_WorkflowEditorType = type;
		_Modified = true;
	}

	/**
	 * @param flagValue String
	 */
	public void setPharmaNoRemoveApprovedDocs(String flagValue) {
		// The Pharma flag setters down to setPharmaNoForceRejection refuse values failing
		// StringUtils.checkForValue and otherwise store and raise _Modified without a change
		// check.
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		_PharmaNoRemoveApprovedDocs = flagValue;
		_Modified = true;
	}

	/**
	 * @return String
	 */   
	public String getPharmaNoRemoveApprovedDocs() { 
		return _PharmaNoRemoveApprovedDocs; 
	}

	/**
	 * @param flagValue String
	 */
	public void setPharmaNoForceApproval(String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		_PharmaNoForceApproval = flagValue;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */   
	public String getPharmaNoForceApproval() { 
		return _PharmaNoForceApproval; 
	}

	/**
	 * @param flagValue String
	 */
	public void setPharmaNoForceRejection (String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		_PharmaNoForceRejection = flagValue;
		_Modified = true;
	}

	/**
	 * @return String
	 */   
	public String getPharmaNoForceRejection () { 
		return _PharmaNoForceRejection; 
	}

	/**
	 * @return String
	 */
	public String getPharmaAllowConditionalApprovalInSetup () {
		return _PharmaAllowConditionalApprovalInSetup;
	}

	/**
	 * @param flagValue
	 */
	public void setPharmaAllowConditionalApprovalInSetup (String flagValue) {
		// The two branches deal with a null current value. When the field is non-null, any
		// argument not equal to it, null included, is stored and raises _Modified; when the field
		// is null, only a non-null argument is stored. Example: field "0" and argument null give
		// field null and _Modified true; field null and argument null change nothing.
		if (_PharmaAllowConditionalApprovalInSetup != null) {
		    if (_PharmaAllowConditionalApprovalInSetup.equals(flagValue)) {
		        return;
		    }
		    
			_PharmaAllowConditionalApprovalInSetup = flagValue;
			_Modified = true;
		}
		else if (flagValue != null) {
			_PharmaAllowConditionalApprovalInSetup = flagValue;
			_Modified = true;
		}
	}

    /**
     * @return String
     */
	public String getAllowForwardViewerLinkRegUser () {
		return _AllowForwardViewerLinkRegUser;
	}

	/**
	 * @param flagValue
	 */
	public void setAllowForwardViewerLinkRegUser (String flagValue) {
		// Same null-aware change check as setPharmaAllowConditionalApprovalInSetup, so null can
		// replace a stored flag and the empty string is accepted too.
		if (_AllowForwardViewerLinkRegUser != null) {
			
			if (_AllowForwardViewerLinkRegUser.equals(flagValue)) {
				return;
			}
			
			_AllowForwardViewerLinkRegUser = flagValue;
			_Modified = true;
		}
		else if (flagValue != null) {
			_AllowForwardViewerLinkRegUser = flagValue;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getAllowForwardApprovalLinkRegUser () {
		return _AllowForwardApprovalLinkRegUser;
	}

	/**
	 * @param flagValue
	 */
	public void setAllowForwardApprovalLinkRegUser (String flagValue) {
		// Same branch structure as the viewer-link setter above, applied to the approval-forward
		// flag for registered users.
		if (_AllowForwardApprovalLinkRegUser != null) {
			
			if (_AllowForwardApprovalLinkRegUser.equals(flagValue)) {
				return;
			}
			
			_AllowForwardApprovalLinkRegUser = flagValue;
			_Modified = true;
		}
		else if (flagValue != null) {
			_AllowForwardApprovalLinkRegUser = flagValue;
			_Modified = true;
		}
	}
	
	/**
	 * @return short
	 */
	public short getAllowForwardApprovalLimitedUsersRegUser () {
		return _AllowForwardApprovalLimitedUsersRegUser;
	}
	
	/**
	 * @param _AllowForwardApprovalLimitedUsersRegUser
	 */
	public void setAllowForwardApprovalLimitedUsersRegUser(short _AllowForwardApprovalLimitedUsersRegUser) {
		// The parameter has the field's name, so the this. prefix is what selects the field;
		// without it the code would compare and assign the parameter to itself and never store
		// anything.
		if (this._AllowForwardApprovalLimitedUsersRegUser != _AllowForwardApprovalLimitedUsersRegUser) {
			this._AllowForwardApprovalLimitedUsersRegUser = _AllowForwardApprovalLimitedUsersRegUser;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getAllowForwardViewerLinkUnRegUser () {
		return _AllowForwardViewerLinkUnRegUser;
	}

	/**
	 * @param flagValue
	 */
	public void setAllowForwardViewerLinkUnRegUser (String flagValue) {
		// Same null-aware change check as the registered-user setters, applied to the
		// viewer-forward flag for unregistered users.
		if (_AllowForwardViewerLinkUnRegUser != null) {
			
			if (_AllowForwardViewerLinkUnRegUser.equals(flagValue)) {
				return;
			}
			
			_AllowForwardViewerLinkUnRegUser = flagValue;
			_Modified = true;
		}
		else if (flagValue != null) {
			_AllowForwardViewerLinkUnRegUser = flagValue;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getAllowForwardApprovalLinkUnRegUser () {
		return _AllowForwardApprovalLinkUnRegUser;
	}

	/**
	 * @param flagValue
	 */
	public void setAllowForwardApprovalLinkUnRegUser (String flagValue) {
		// Same null-aware change check, applied to the approval-forward flag for unregistered
		// users.
		if (_AllowForwardApprovalLinkUnRegUser != null) {
			
			if (_AllowForwardApprovalLinkUnRegUser.equals(flagValue)) {
				return;
			}
			
			_AllowForwardApprovalLinkUnRegUser = flagValue;
			_Modified = true;
		}
		else if (flagValue != null) {
			_AllowForwardApprovalLinkUnRegUser = flagValue;
			_Modified = true;
		}
	}
	
	public String getAllowInstantUpload() {
		return _AllowInstantUpload;
	}

	public void setAllowInstantUpload(String value) {
		// Only null is refused; an empty string differing from the current value is stored and
		// raises _Modified.
		if (value != null && !Objects.equals(value, _AllowInstantUpload)) {
			_AllowInstantUpload = value;
			_Modified = true;
		}
	}
	


	/**
	 * @param flagValue String
	 */
	public void setPharmaNoChangeInactiveProjAttributes(String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		_PharmaNoChangeInactiveProjAttributes = flagValue;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */   
	public String getPharmaNoChangeInactiveProjAttributes() { 
		return _PharmaNoChangeInactiveProjAttributes; 
	}

	/**
	 * @param flagValue String
	 */
	public void setPharmaNoInviteInactiveProjMembers(String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		_PharmaNoInviteInactiveProjMembers = flagValue;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */   
	public String getPharmaNoInviteInactiveProjMembers() { 
		return _PharmaNoInviteInactiveProjMembers; 
	}
	
	/**
	 * @param flagValue String
	 */
	public void setPharmaNoDocumentOperationsInactiveProj(String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		_PharmaNoDocumentOperationsInactiveProj = flagValue;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */   
	public String getPharmaNoDocumentOperationsInactiveProj() { 
		return _PharmaNoDocumentOperationsInactiveProj; 
	}

	/**
	 * @param flagValue String
	 */
	public void setPharmaNoChangeApprovedDocAttributes(String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		_PharmaNoChangeApprovedDocAttributes = flagValue;
		_Modified = true;
	}
	
	/**
	 * @return String
	 */   
	public String getPharmaNoChangeApprovedDocAttributes() { 
		return _PharmaNoChangeApprovedDocAttributes; 
	}

	public void setPharmaNoNonAdminProjDocAttCatChanges(String value) {
		// The method name ends in Changes while the field ends in Change; updateProfileValue
		// reaches it through key WC_CATEGORY_ONLY_CHANGED_BY_ADMIN, and only a passing, different
		// value is stored.
		if (StringUtils.checkForValue(value) && !Objects.equals(_PharmaNoNonAdminProjDocAttCatChange, value)) {
			_PharmaNoNonAdminProjDocAttCatChange = value;
			_Modified = true;
		}
	}

	/**
	 * Getter paired with the setter above; copy, compareTo and auditTrailEquals all read the field
	 * through this getter or directly.
	 */
	public String getPharmaNoNonAdminProjDocAttCatChanges() {
		return _PharmaNoNonAdminProjDocAttCatChange;
	}

	public void setPharmaNoJDFButtons(String value) {
		// Reached from key WC_CATEGORY_HIDE_JDF_BUTTONS; stores only values that pass
		// StringUtils.checkForValue and differ case-sensitively from the current one.
		if (StringUtils.checkForValue(value) && !Objects.equals(_PharmaNoJDFButtons, value)) {
			_PharmaNoJDFButtons = value;
			_Modified = true;
		}
	}

	public String getPharmaNoJDFButtons() {
		return _PharmaNoJDFButtons;
	}
	
	/**
	 * @param flagValue String 
	 */
	public void setRoleAssignInviteGroupDefault (String flagValue) {
		// The change check below uses case-sensitive equals, so changing only the letter case
		// still counts as a change and raises _Modified.
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		// just set if differs to last
		if (!flagValue.equals(_RoleAssignInviteGroupDefault)) {
			_RoleAssignInviteGroupDefault = flagValue;
			_Modified = true;
		}
	}
	
	public String getRoleAssignInviteGroupDefault () {
		return _RoleAssignInviteGroupDefault;
	}

	/**
	 * @param flagValue String 
	 */
	public void setBomDefault (String flagValue) {
		// updateProfileValue reaches this through key WC_BOM_DEFAULT; the stored text is not
		// limited to "0" and "1".
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		// just set if differs to last
		if (!flagValue.equals(_BomDefault)) {
			_BomDefault = flagValue;
			_Modified = true;
		}
	}
	
	public String getBomDefault () {
		return _BomDefault;
	}

	/**
	 * @param flagValue String
	 */
	public void setProjectDefaultsPage(String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return;// empty not allowed
		}
		
		// Case-sensitive change check, so storing the current value again leaves _Modified
		// untouched; clear does not reset this field.
		if (!flagValue.equals(_ProjectDefaultPage))  {
			_ProjectDefaultPage = flagValue;
			_Modified = true;
		}
	}
	
	/**
	 * @return String
	 */
	public String getProjectDefaultsPage() {
		return _ProjectDefaultPage;
	}
	
	/**
	 * @param defaultPageValue String
	 */
	public void setDocumentDefaultsPage(String defaultPageValue) {
		if (!StringUtils.checkForValue(defaultPageValue)) {
			return;// empty not allowed
		}
		
		// Same rules as setProjectDefaultsPage, and like it this field is not reset by clear.
		if (!defaultPageValue.equals(_DocumentDefaultPage))  {
			_DocumentDefaultPage = defaultPageValue;
			_Modified = true;
		}
	}
	
	/**
	 * @return String
	 */
	public String getDocumentDefaultsPage() {
		return _DocumentDefaultPage;
	}
	
	/**
	 * @return String
	 */
	public String getApprovalRestartUponUploadOption() { 
		// Returns _ApprovalRestartOnNewVersion; updateProfileValue fills it from key
		// WC_APPROVAL_RESTART_NEW_UPLOAD.
		return _ApprovalRestartOnNewVersion; 
	}

	/**
	 * @param defaultValue String 
	 */   
	public void setApprovalRestartUponUploadOption (String defaultValue) { 
		if (!StringUtils.checkForValue(defaultValue)) {
			return; // empty value not allowed
		}
		
		// This field is checked by auditTrailEquals but not by compareTo, so a change here is seen
		// only by the audit check.
		if (!defaultValue.equals(_ApprovalRestartOnNewVersion))  {
			_ApprovalRestartOnNewVersion = defaultValue;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getApprovalRestartUploaderCanOverrule() { 
		return _ApprovalRestartUploaderCanOverrule; 
	}

	/**
	 * @param defaultValue String 
	 */   
	public void setApprovalRestartUploaderCanOverrule (String defaultValue) { 
		if (!StringUtils.checkForValue(defaultValue)) {
			return; // empty value not allowed
		}

		// Reached from key WC_APPROVAL_RESTART_UPLOADER_CAN_OVERWRITE, whose wording differs from
		// the Overrule name used here.
		if (!defaultValue.equals(_ApprovalRestartUploaderCanOverrule))  {
			_ApprovalRestartUploaderCanOverrule = defaultValue;
			_Modified = true;
		}
	}
	/**
	 * @return String
	 */
	public String getApprovalAllowDocOwnerAlwaysStartStopApproval() { 
		return  _ApprovalAllowDocOwnerAlwaysStartStopApproval;
	}

	/**
	 * @param defaultValue String 
	 */   
	public void setApprovalAllowDocOwnerAlwaysStartStopApproval(String defaultValue) { 
		if (!StringUtils.checkForValue(defaultValue)) {
			return; // empty value not allowed
		}

		// Reached from key WC_DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS; the "1" default is restored
		// by clear.
		if (!defaultValue.equals( _ApprovalAllowDocOwnerAlwaysStartStopApproval ))  {
			 _ApprovalAllowDocOwnerAlwaysStartStopApproval = defaultValue;
			_Modified = true;
		}
	}
	
	/**
	 * @return String
	 */
	public String getApprovalBlockWhenAnnotated() { 
		return _ApprovalBlockWhenAnnotated; 
	}

	/**
	 * @param defaultValue String 
	 */   
	public void setApprovalBlockWhenAnnotated (String defaultValue) { 
		if (!StringUtils.checkForValue(defaultValue)) {
			return; // empty value not allowed
		}

		// Only a passing value that differs case-sensitively from the current one is stored and
		// raises _Modified.
		if (!defaultValue.equals(_ApprovalBlockWhenAnnotated))  {
			_ApprovalBlockWhenAnnotated = defaultValue;
			_Modified = true;
		}
	}


	/**
	 * @return String
	 */
	public String getApprovalReasonsForRejectionListID() { 
		return _ApprovalReasonsForRejectionListID; 
	}

	/**
	 * @param listID String 
	 */   
	public void setApprovalReasonsForRejectionListID (String listID) {
		if (listID == null) { 
			listID = ""; // enabling to remove the list from the config 
		}
		
		// A value is taken only when it differs and is either empty or in the format
		// IdGenerator.isIDFormat accepts; a malformed ID is dropped without an error and the old
		// list ID stays. Example: with the field at "" a null argument becomes "", equals the
		// field and changes nothing.
		if (!_ApprovalReasonsForRejectionListID.equals(listID) 
			&& (listID.isEmpty() || IdGenerator.isIDFormat(listID))) {
			_ApprovalReasonsForRejectionListID = listID;
			_Modified = true;
		}
	}
	
	public boolean isReasonsForRejectionListConfigured() {
		// The result depends entirely on IdGenerator.isIDFormat applied to the stored ID, and the
		// setter stores only empty strings or values that passed that same check.
		return IdGenerator.isIDFormat(getApprovalReasonsForRejectionListID());		
	}

	/**
	 * @return String
	 */
	public String getACADOpenType() { 
		return _ACADOpenType; 
	}

	/**
	 * @param defaultValue String 
	 */   
	public void setACADOpenType (String defaultValue) {
		if (!StringUtils.checkForValue(defaultValue)) {
			return; 
		}

		// Change check is case-sensitive; this field is checked by auditTrailEquals but not by
		// compareTo.
		if (!defaultValue.equals(_ACADOpenType))  {
			_ACADOpenType = defaultValue;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getEnableDocVersionUploadRaiseRevision () {
		return _DocVersionUploadEnableRaiseRevision;				
	}

	/**
	 * @param flagValue String  
	 */
	public void setEnableDocVersionUploadRaiseRevision (String flagValue)
	{
		// No change check, so even an equal passing value raises _Modified.
		if (!StringUtils.checkForValue(flagValue)) {
			return;// empty not allowed
		}

		_DocVersionUploadEnableRaiseRevision = flagValue;
		_Modified = true;
	}

	/**
	 * @return String
	 */
	public String getMultiDocUploadPageMode() {
		return _MultiDocUploadPageMode;
	}

	/**
	 * @param defaultValue String  
	 */
	public void setMultiDocUploadPageMode (String defaultValue) {
		if (!StringUtils.checkForValue(defaultValue)) {
			return; 	
		}

		// Only a passing value that differs from the current mode is stored; values need not come
		// from MultiDocUploadTypeOption.
		if (!defaultValue.equals(_MultiDocUploadPageMode))  {
			_MultiDocUploadPageMode = defaultValue;
			_Modified = true;
		}
	}
	
	/**
	 * @return String
	 */
	public String getPcmLangApproverRolePrefix() {
		return _PcmLangApproverRolePrefix;
	}

	/**
	 * @param defaultValue String  
	 */
	public void setPcmLangApproverRolePrefix (String defaultValue) {
		// Only null is refused, so the empty string can replace a prefix, and the change check is
		// case-sensitive. None of the Pcm fields is reset by clear.
		if (defaultValue== null) { 
			return; 	
		}

		if (!defaultValue.equals(_PcmLangApproverRolePrefix))  {
			_PcmLangApproverRolePrefix = defaultValue;
			_Modified = true;
		}
	}
	
	/**
	 * @return String
	 */
	public String getPcmLangEditorRolePrefix() {
		return _PcmLangEditorRolePrefix;
	}

	/**
	 * @param defaultValue String  
	 */
	public void setPcmLangEditorRolePrefix (String defaultValue) {
		// Same null-only guard and case-sensitive change check as the approver prefix setter.
		if (defaultValue== null) { 
			return; 	
		}

		if (!defaultValue.equals(_PcmLangEditorRolePrefix))  {
			_PcmLangEditorRolePrefix = defaultValue;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getPcmAddLangRolePrefix() {
		return _PcmAddLangRolePrefix;
	}

	/**
	 * @param defaultValue String  
	 */
	public void setPcmAddLangRolePrefix (String defaultValue) {
		// Same null-only guard; updateProfileValue reaches it through key WC_PCM_ADD_LANG_PREFIX.
		if (defaultValue== null) { 
			return; 	
		}

		if (!defaultValue.equals(_PcmAddLangRolePrefix))  {
			_PcmAddLangRolePrefix = defaultValue;
			_Modified = true;
		}
	}
	
	public String getPcmLangApproverRoleSuffix() {
		return _PcmLangApproverRoleSuffix;
	}

	public void setPcmLangApproverRoleSuffix (String defaultValue) {
		// Suffix counterpart of setPcmLangApproverRolePrefix with the same null-only guard.
		if (defaultValue== null) { 
			return; 	
		}

		if (!defaultValue.equals(_PcmLangApproverRoleSuffix))  {
			_PcmLangApproverRoleSuffix = defaultValue;
			_Modified = true;
		}
	}
	
	public String getPcmLangEditorRoleSuffix() {
		return _PcmLangEditorRoleSuffix;
	}

	/**
	 * @param defaultValue String  
	 */
	public void setPcmLangEditorRoleSuffix (String defaultValue) {
		// Suffix counterpart of setPcmLangEditorRolePrefix with the same null-only guard.
		if (defaultValue== null) { 
			return; 	
		}

		if (!defaultValue.equals(_PcmLangEditorRoleSuffix))  {
			_PcmLangEditorRoleSuffix = defaultValue;
			_Modified = true;
		}
	}

	/**
	 * @return String
	 */
	public String getPcmAddLangRoleSuffix() {
		return _PcmAddLangRoleSuffix;
	}

	/**
	 * @param defaultValue String  
	 */
	public void setPcmAddLangRoleSuffix (String defaultValue) {
		// Suffix counterpart of setPcmAddLangRolePrefix with the same null-only guard.
		if (defaultValue== null) { 
			return; 	
		}

		if (!defaultValue.equals(_PcmAddLangRoleSuffix))  {
			_PcmAddLangRoleSuffix = defaultValue;
			_Modified = true;
		}
	}	

	/**
	 * @return String
	 */
	public String getPcmClearOrKeepComments() {
		return _PcmClearOrKeepComments;
	}

	/**
	 * @param defaultValue String  
	 */
	public void setPcmClearOrKeepComments (String defaultValue) {
		// Null is ignored; any other string that differs, empty included, is stored and raises
		// _Modified.
		if (defaultValue== null) { 
			return; 	
		}

		if (!defaultValue.equals(_PcmClearOrKeepComments))  {
			_PcmClearOrKeepComments = defaultValue;
			_Modified = true;
		}
	}
	
	/**
	 * @return String
	 */
	public String getPcmRaiseRevision() {
		return _PcmRaiseRevision;
	}

	/**
	 * @param defaultValue String  
	 */
	public void setPcmRaiseRevision (String defaultValue) {
		// Same null-only guard and case-sensitive change check as the other Pcm setters.
		if (defaultValue== null) { 
			return; 	
		}

		if (!defaultValue.equals(_PcmRaiseRevision))  {
			_PcmRaiseRevision = defaultValue;
			_Modified = true;
		}
	}	

	/**
	 * @param sKey String
	 * @param sValue String
	 */
	public void updateProfileValue (String sKey, String sValue) {
		// Maps an external key, matched ignoring case, to one setter; the first matching branch
		// wins and a key matching none falls through with no effect. Each branch inherits its
		// setter's rules, so an empty WC_LANGUAGE value is dropped while an empty
		// WC_HOST_URL_INTERNAL value is stored. sKey must not be null, because every test calls
		// compareToIgnoreCase on it.
		if (sKey.compareToIgnoreCase ("WC_LANGUAGE") == 0) {
			setProfileLanguage (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_UNIT") == 0) {
			setProfileUnit (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SEARCH_GRID_LAYOUT_ITEMS_PROJ") == 0) {
			setProfileSearchResultCountGridProjs (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SEARCH_GRID_LAYOUT_TYPE_PROJ") == 0) {
			setProfileSearchResultTypeGridProjs (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SEARCH_GRID_LAYOUT_ITEMS_DOCS") == 0) {
			setProfileSearchResultCountGridDocs (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SEARCH_GRID_LAYOUT_TYPE_DOCS") == 0) {
			setProfileSearchResultTypeGridDocs (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_LIST_LAYOUT_ROWS") == 0) {
			setProfileListRows (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SHOWTHUMBNAIL") == 0) {
			setProfileShowThumbnail(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_CLEAR_CART_ON_LOGOUT") == 0) {
			setProfileClearCartOnLogout(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SHOWGRID") == 0){
			setProfileShowGrid(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SHOWPROJECTGRID") == 0){
			setProfileShowProjectGrid(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DOC_SHOW_GRID") == 0){
			setProfileDocShowGrid(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DOC_LIST_ROWS") == 0){
			setProfileDocLayoutListRows(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PROJECT_LIST_ROWS") == 0){
			setProfileProjectLayoutListRows(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DOC_GRID_ROWS") == 0) {
			setProfileDocLayoutGridRows(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DOC_GRID_COLS") == 0) {
			setProfileDocLayoutGridCols(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DOC_CARD_CARDS") == 0) {
			setProfileDocLayoutCards (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_HOMEPAGE") == 0){
			setProfileHomepage(sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_FAV_PROJECT_SORTING") == 0) {
			setProfileFavouriteProjectSorting (sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_I_AM_IN_PROJECT_SORTING") == 0) {
			setProfileIAmInProjectSorting (sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_TEMPLATE_MGMNT_SORTING") == 0) {
			setProfileTemplateMgmntSorting (sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_PROJECT_MGMNT_SORTING") == 0) {
			setProfileProjectMgmntSorting (sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_TASKS_DUE_SORTING") == 0) {
			setProfileTasksDueSorting (sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_DOCS_TO_APPROVE_SORTING") == 0) {
			setProfileDocsToApproveSorting (sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_SHOW_NON_STARTED_TASKS") == 0) {
			setProfileShowNonStartedTasks (sValue); 
			
		} else if (sKey.compareToIgnoreCase ("WC_USE_ADV_SEARCH_CHARS") == 0) {
			setProfileUseAdvancedSearchChars (sValue); 
			
		} else if (sKey.compareToIgnoreCase ("WC_SEARCH_DATEATTRS_SHOW_TIME") == 0) {
			setProfileSearchDateAttrsShowTime (sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_MENU_CONFIG") == 0) {
			setProfileMenuConfiguration (sValue); 
		} else if (sKey.compareToIgnoreCase ("WC_SITEID") == 0) {
			// the site id is not kept in the profile
		} else if (sKey.compareToIgnoreCase ("WC_HOST_URL") == 0) {
			// The external and internal URL keys lead to setters with different guards, so only
			// the internal one can be emptied from here.
			setSiteHostURL (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_HOST_URL_INTERNAL") == 0) {
			setSiteHostInternalURL (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SEND_REMINDER_NOTIFICATIONS") == 0) {
			setAdminPrefSendReminder (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_RESEND_REMINDER_NOTIFICATIONS") == 0) {
			setAdminPrefResendReminder (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_RESEND_REMINDER_INTERVAL_DAYS") == 0) {
			setAdminPrefResendReminderIntervalDays (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SEND_TASK_REMINDER_TYPE") == 0) {
			// Parsed before the range check: a non-numeric value throws NumberFormatException out
			// of this method, while "7" parses and is then dropped by the 1 to 4 range check.
			setAdminPrefTaskDueDateReminderType(Short.parseShort(sValue));
		} else if (sKey.compareToIgnoreCase ("WC_PROJECT_AUTONAME_PREFIX") == 0) {
			setProjectAutoNamePrefix (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PROJECT_AUTONAME_SUFFIX") == 0) {
			setProjectAutoNameSuffix (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PROJECT_AUTONAME_COUNTER_LENGTH") == 0) {
			// Integer.parseInt throws NumberFormatException on text such as "" or "abc"; "-2"
			// parses and is then refused by the setter's non-negative check.
			setProjectAutoNameCounterLength (Integer.parseInt(sValue));
		} else if (sKey.compareToIgnoreCase ("WC_PROJECT_AUTONAME_FORCE") == 0) {
			// Parsed as a short and then widened to int by the call; "1" selects
			// FORCE_AUTONAME_OPTION, and "70000" throws NumberFormatException even though the int
			// field could hold it.
			setProjectAutoNameOption (Short.parseShort(sValue));
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_ANNOTATION_COLOR") == 0) {
			setViewerAnnotationColor (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_APPLET") == 0) {
				setViewerApplet (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_TYPE") == 0) {
			setViewerType (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_STYLE") == 0) {
			setViewerStyle (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_WORKSPACE") == 0) {
			setViewerWorkspace (sValue);	
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_WORKSPACE_UNREGISTERED_USER") == 0) {
			setViewerWorkspaceUnregisteredUser(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_ANNOTATE") == 0) {
			setViewerAnnotate (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_ANNOTATE_ALLOW_USERS") == 0) {
			setViewerAnnotateAllowUsers (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_VIEW_QUALITY") == 0) {
			setViewerQuality (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_LOGOUT_IF_INACTIVE") == 0) {
			setViewerLogoutIfInactive (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_COLLADA_VIEWER_TYPE") == 0) {
			setColladaViewerType (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_WORKFLOW_EDITOR_TYPE") == 0) {
			setWorkflowEditorType (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_APPROVAL_COMMENT_TYPE") == 0) {
			setViewerApprovalCommentType (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_HP_APPROVAL_FILTER") == 0) {
			// The homepage filter keys reach setters whose names drop the Filter suffix of the
			// matching getters.
			setHomepageApprovalAssignee (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_HP_SHOW_FORWARD_APPROVAL") == 0) {
			setShowForwardedApprovals (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_HP_TASK_FILTER") == 0) {
			setHomepageTaskAssignee (sValue);
			
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_NOREMOVEAPPROVEDDOCS") == 0) {
			setPharmaNoRemoveApprovedDocs (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_NOFORCEAPPROVAL") == 0) {
			setPharmaNoForceApproval (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_NOFORCEREJECTION") == 0) {
			setPharmaNoForceRejection (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_CONDAPPROVAL_INSETUP") == 0) {
			setPharmaAllowConditionalApprovalInSetup (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES") == 0) {
			setPharmaNoChangeInactiveProjAttributes (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_NOINVITEINACTIVEPROJMEMBERS") == 0) {
			setPharmaNoInviteInactiveProjMembers (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_NODOCUMENTOPERATIONSINACTIVEPROJ") == 0) {
			setPharmaNoDocumentOperationsInactiveProj (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES") == 0) {
			setPharmaNoChangeApprovedDocAttributes (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_INVITE_GROUP_ROLE_ASSIGNMENT_DEFAULT") == 0) {
			setRoleAssignInviteGroupDefault (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_BOM_DEFAULT") == 0) {
			setBomDefault (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PROJECT_DEFAULT_PAGE") == 0) {
			setProjectDefaultsPage (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DOCUMENT_DEFAULT_PAGE") == 0) {
			setDocumentDefaultsPage (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_APPROVAL_RESTART_NEW_UPLOAD") == 0) {
			setApprovalRestartUponUploadOption (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_APPROVAL_RESTART_UPLOADER_CAN_OVERWRITE") == 0) {
			setApprovalRestartUploaderCanOverrule (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_APPROVAL_BLOCK_WHEN_ANNOTATED") == 0) {
			setApprovalBlockWhenAnnotated (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_VIEWER_APPROVAL_COMMENT_TYPE") == 0) {
			setViewerApprovalCommentType(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_APPROVAL_REASONS_FOR_REJECTION_LIST_ID") == 0) {
			setApprovalReasonsForRejectionListID(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_ACAD_OPEN_TYPE") == 0) {
			setACADOpenType(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DOCVER_UPLOAD_RAISE_REV") == 0) {
			setEnableDocVersionUploadRaiseRevision(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_MULTIDOC_UPLOAD_PAGE_MODE") == 0) {
			setMultiDocUploadPageMode(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PCM_LANG_APPRVR_PREFIX") == 0) {
			setPcmLangApproverRolePrefix(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PCM_LANG_EDITOR_PREFIX") == 0) {
			setPcmLangEditorRolePrefix(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PCM_ADD_LANG_PREFIX") == 0) {
			setPcmAddLangRolePrefix(sValue);				
		} else if (sKey.compareToIgnoreCase ("WC_PCM_LANG_APPRVR_SUFFIX") == 0) {
			setPcmLangApproverRoleSuffix (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PCM_LANG_EDITOR_SUFFIX") == 0) {
			setPcmLangEditorRoleSuffix(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PCM_ADD_LANG_SUFFIX") == 0) {
			setPcmAddLangRoleSuffix(sValue);				
		} else if (sKey.compareToIgnoreCase ("WC_PCM_RAISE_REVISION") == 0) {
			setPcmRaiseRevision(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PCM_CLEAR_OR_KEEP_COMMENTS") == 0) {
			setPcmClearOrKeepComments(sValue);				
		} else if (sKey.compareToIgnoreCase ("WC_DEFAULT_USER_TEMPLATE") == 0) {
			// A null value throws NullPointerException inside setDefaultUserTemplateId, because
			// that setter calls equals on its argument.
			setDefaultUserTemplateId(sValue);				
		} else if (sKey.compareToIgnoreCase ("WC_DEFAULT_DELEGATION_TYPE") == 0) {
			// setDefaultDelegationType and setDelegatorReceivesEmail accept null, so a null value
			// for either key can replace a stored string.
			setDefaultDelegationType(sValue);				
		} else if (sKey.compareToIgnoreCase ("WC_DELEGATION_DELEGATOR_MAILS") == 0) {
			setDelegatorReceivesEmail(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DISCUSSION_INCLUDE_INDIRECT") == 0) {
		    setIncludeIndirectDiscussions(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DISCUSSION_DEFAULT_PARTICIPANTS") == 0) {
			setDiscussionDefaultParticipants(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_NOREMOVEDISCUSSIONMESSAGESTHREADS") == 0) {
			setPharmaNoRemoveDiscussionMessagesThreads(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_HIDE_APPROVAL_OUTSIDE_VIEWER") == 0) {
			setHideApprovalOutsideViewer(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DAM_USE_PROXY_SERVLET") == 0) {
			setDAMUseProxyServlet(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_SHOW_DISCUSSIONS_IN_VIEWER") == 0) {
			setShowDiscussionsInViewer(sValue);
		} else if (sKey.compareToIgnoreCase ("wc_log_max_age_days") == 0) {
			// The key is written in lower case, but matching ignores case, so
			// "WC_LOG_MAX_AGE_DAYS" also selects this branch; a null value throws
			// NullPointerException in setLogMaxAgeDays.
			setLogMaxAgeDays(sValue);
		} else if (sKey.compareToIgnoreCase ("AUTOMATED_ARTWORK_BULK_TASK") == 0) {
			// These three keys carry no WC_ prefix; their setters refuse only null.
			setAutomatedArtworkBulkAction(sValue);
		} else if (sKey.compareToIgnoreCase ("AUTOMATED_ARTWORK_PCM_LIBRARY") == 0) {
			setAutomatedArtworkPCMLibrary(sValue);
		} else if (sKey.compareToIgnoreCase ("AUTOMATED_ARTWORK_PCM_ATTRIBUTE") == 0) {	
			setAutomatedArtworkPCMAttribute(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_ARCHIVEDPROJVISNONADMINS") == 0) {
			setArchivedProjectVisibleNonAdmins (sValue);
		} else if (sKey.compareToIgnoreCase ("WC_PHARMA_CONFIGURATIONVERSIONCOMMENT") == 0) {
			// The key and setter name speak of a configuration version comment requirement, while
			// the field is _configurationVersionComment with default "1".
			setConfigurationVersionCommentRequired(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_ALLOW_FORWARD_VIEWER_REG_USER") == 0) {
			setAllowForwardViewerLinkRegUser(sValue);	
		} else if (sKey.compareToIgnoreCase ("WC_ALLOW_FORWARD_APPROVAL_REG_USER") == 0) {
			setAllowForwardApprovalLinkRegUser(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_FORWARD_APPROVAL_LIMITED_REG_USER") == 0) {
			// Short.parseShort throws NumberFormatException on non-numeric text; any parsed short
			// is stored, since the setter does no range check.
			setAllowForwardApprovalLimitedUsersRegUser(Short.parseShort(sValue));
		} else if (sKey.compareToIgnoreCase ("WC_ALLOW_FORWARD_VIEWER_UNREG_USER") == 0) {	
			setAllowForwardViewerLinkUnRegUser(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_ALLOW_FORWARD_APPROVAL_UNREG_USER") == 0) {
			setAllowForwardApprovalLinkUnRegUser(sValue);
		} else if (sKey.compareToIgnoreCase ("WC_DOC_OWNER_ALWAYS_APPROVAL_START_RIGHTS") == 0) {
			setApprovalAllowDocOwnerAlwaysStartStopApproval(sValue);		
		} else if (sKey.compareToIgnoreCase ("WC_ALLOW_INSTANT_UPLOAD") == 0) {
			setAllowInstantUpload(sValue);
		} else if (matches(sKey, "WC_CATEGORY_ONLY_CHANGED_BY_ADMIN")) {
			// matches performs the same ignore-case test as the inline branches above.
			setPharmaNoNonAdminProjDocAttCatChanges(sValue);
		} else if (matches(sKey, "WC_CATEGORY_HIDE_JDF_BUTTONS")) {
			setPharmaNoJDFButtons(sValue);
		}
	}

	/**
	 * True when key equals profileField ignoring case; key must not be null, since
	 * compareToIgnoreCase is called on it.
	 */
	private boolean matches(String key, String profileField) {
		return key.compareToIgnoreCase( profileField ) == 0;
	}

	/**
	 * @param value String
	 */
	public void setDefaultUserTemplateId (String value) {
		// No input check: a null value throws NullPointerException here, and any other value
		// differing case-sensitively is stored and raises _Modified.
		if (!value.equals(_DefaultUserId)) {
			_DefaultUserId = value;
			_Modified = true;
		}
	}


	/**
	 * @param value String
	 */
	public void setDefaultDelegationType (String value) {
		// Objects.equals handles null on both sides, so null is a storable value here;
		// getDelegationRestriction then returns null.
		if (!Objects.equals(value, _DefaultDelegationType)) {
			_DefaultDelegationType = value;
			_Modified = true;
		}
	}
	
	public String getDelegationRestriction() {
		return _DefaultDelegationType;
	}

	/**
	 * @param value String
	 */
	public void setDelegatorReceivesEmail (String value) {
		// Same null-tolerant change check as setDefaultDelegationType; setModified(true) has the
		// same effect as assigning _Modified directly.
		if (!Objects.equals(value, _DelegatorReceivesEmail)) {
			_DelegatorReceivesEmail = value;
			setModified(true);
		}	
	}
	
	public String getDelegatorReceivesEmail() {
		return _DelegatorReceivesEmail;
	}

	public void setPharmaNoRemoveDiscussionMessagesThreads(String flagValue) {
		// Passing values are stored only when they differ case-sensitively from the current one.
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		if (!Objects.equals(flagValue, _PharmaNoRemoveDiscussionMessagesThreads)) {
			_PharmaNoRemoveDiscussionMessagesThreads = flagValue;
			_Modified = true;
		}
	}
	
	public String getPharmaNoRemoveDiscussionMessagesThreads() {
		return this._PharmaNoRemoveDiscussionMessagesThreads;
	}

	public void setHideApprovalOutsideViewer(String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		// Only a passing value that differs case-sensitively from the current one is stored; clear
		// restores the "0" default.
		if (!flagValue.equals(_HideApprovalOutsideViewer)) {
			_HideApprovalOutsideViewer = flagValue;
			_Modified = true;
		}
	}
	
	public String getHideApprovalOutsideViewer() {
		return this._HideApprovalOutsideViewer;
	}

	public void setDAMUseProxyServlet (String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		// This field is checked by both compareTo and auditTrailEquals.
		if (!flagValue.equals(_DAMUseProxyServlet)) {
			_DAMUseProxyServlet = flagValue;
			_Modified = true;
		}
	}
	
	public String getDAMUseProxyServlet () {
		return this._DAMUseProxyServlet;
	}
	
	public String getShowDiscussionsInViewer () {
		return _ShowDiscussionsInViewer;
	}
	
	public void setShowDiscussionsInViewer (String flagValue) {
		if (!StringUtils.checkForValue(flagValue)) {
			return; // empty value not allowed
		}

		// Only a passing value that differs case-sensitively is stored and raises _Modified.
		if (!flagValue.equals(_ShowDiscussionsInViewer)) {
			_ShowDiscussionsInViewer = flagValue;
			_Modified = true;
		}
	}
	
	public String getLogMaxAgeDays(){
		return _LogMaxAgeDays;
	}
	
	public void setLogMaxAgeDays (String value) {
		// No input check and no parsing: a null value throws NullPointerException at equals, and
		// any other different string, "abc" included, is stored.
		if (!value.equals(_LogMaxAgeDays)) {
			_LogMaxAgeDays = value;
			_Modified = true;
		}
	}

	public void setIncludeIndirectDiscussions(String flagValue) {
		// Both conditions must hold: the value must pass StringUtils.checkForValue and differ from
		// the current one before it is stored.
		if (StringUtils.checkForValue(flagValue) && !Objects.equals(flagValue, _IndirectDiscussionsIncluded)) {
			_IndirectDiscussionsIncluded = flagValue;
			_Modified = true;
		}
	}
	
	public String getIncludeIndirectDiscussions() {
		return _IndirectDiscussionsIncluded;
	}
	
	public String getDiscussionDefaultParticipants() {
		return _DiscussionDefaultParticipants;
	}	
	
	public void setDiscussionDefaultParticipants (String value) {
		// Same two-part condition as setIncludeIndirectDiscussions, so a passing but equal value
		// leaves _Modified untouched.
		if (StringUtils.checkForValue(value) && !Objects.equals(value, _DiscussionDefaultParticipants)) {
			_DiscussionDefaultParticipants = value;
			_Modified = true;
		}
	}

	public String getAutomatedArtworkBulkAction() {
		return _AutomatedArtworkBulkAction;
	}

	public void setAutomatedArtworkBulkAction(String value) {
		// Only null is refused, so the empty string can replace a stored action; the same holds
		// for the two PCM artwork setters below.
		if (value != null && !Objects.equals(value, _AutomatedArtworkBulkAction)) {
			_AutomatedArtworkBulkAction = value;
			_Modified = true;
		}
	}
	public String getAutomatedArtworkPCMLibrary() {
		return _AutomatedArtworkPCMLibrary;
	}

	public void setAutomatedArtworkPCMLibrary(String value) {
		if (value != null && !Objects.equals(value, _AutomatedArtworkPCMLibrary)) {
			_AutomatedArtworkPCMLibrary = value;
			_Modified = true;
		}
	}
	
	public String getAutomatedArtworkPCMAttribute() {
		return _AutomatedArtworkPCMAttribute;
	}

	public void setAutomatedArtworkPCMAttribute(String value) {
		if (value != null && !Objects.equals(value, _AutomatedArtworkPCMAttribute)) {
			_AutomatedArtworkPCMAttribute = value;
			_Modified = true;
		}
	}

	public void setArchivedProjectVisibleNonAdmins (String value) {
		// Only null is refused; an empty string differing from "0" is stored and raises _Modified.
		if (value != null && !Objects.equals(value, _ArchivedProjectVisibleNonAdmins)) {
			_ArchivedProjectVisibleNonAdmins = value;
			_Modified = true;
		}
	}

	public void setConfigurationVersionCommentRequired(String value) {
		// Reached from key WC_PHARMA_CONFIGURATIONVERSIONCOMMENT; only null is refused.
		if (value != null && !Objects.equals(value, _configurationVersionComment)) {
			_configurationVersionComment = value;
			_Modified = true;
		}
	}

	public String getArchivedProjectVisibleNonAdmins () {
		return _ArchivedProjectVisibleNonAdmins;
	}
	
	public String getConfigurationVersionComment() {
		return _configurationVersionComment;
	}
	
	/**
	 * Implements the AuditableObject check, returning false at the first field whose values differ
	 * under Objects.equals, which is case-sensitive and treats two nulls as equal. Unlike
	 * compareTo it ignores the deleted flag and includes _ProfileShowThumbnail, _ViewerWorkspace,
	 * _ACADOpenType and the approval-restart fields, but leaves out the list sorting fields,
	 * _ProfileMenuConfiguration, _ColladaViewerType, _WorkflowEditorType, _LogMaxAgeDays and
	 * _MultiDocUploadPageMode. A null other throws NullPointerException at the first field read.
	 */
	@Override
	public boolean auditTrailEquals(ProfileDefault other) {

		// The Pharma and forwarding flags come first, so a difference there ends the check before
		// any display field is read.
		if (!Objects.equals(_PharmaNoRemoveApprovedDocs, other._PharmaNoRemoveApprovedDocs))
			return false;
		
		if (!Objects.equals(_PharmaNoForceApproval, other._PharmaNoForceApproval))
			return false;
		
		if (!Objects.equals(_PharmaNoForceRejection, other._PharmaNoForceRejection))
			return false;
		
		if (!Objects.equals(_PharmaAllowConditionalApprovalInSetup, other._PharmaAllowConditionalApprovalInSetup))
			return false;
		
		if (!Objects.equals(_AllowForwardViewerLinkRegUser, other._AllowForwardViewerLinkRegUser))
			return false;
		
		if (!Objects.equals(_AllowForwardApprovalLinkRegUser, other._AllowForwardApprovalLinkRegUser))
			return false;
		
		// The short fields are boxed to Short and Short.equals compares values, so two profiles
		// holding code 1 match; the int fields below are boxed to Integer in the same way.
		if (!Objects.equals(_AllowForwardApprovalLimitedUsersRegUser, other._AllowForwardApprovalLimitedUsersRegUser))
			return false;
		
		if (!Objects.equals(_AllowForwardViewerLinkUnRegUser, other._AllowForwardViewerLinkUnRegUser))
			return false;
		
		if (!Objects.equals(_AllowForwardApprovalLinkUnRegUser, other._AllowForwardApprovalLinkUnRegUser))
			return false;
		
		if (!Objects.equals(_PharmaNoChangeInactiveProjAttributes, other._PharmaNoChangeInactiveProjAttributes))
			return false;
		
		if (!Objects.equals(_PharmaNoInviteInactiveProjMembers, other._PharmaNoInviteInactiveProjMembers))
			return false;
		
		if (!Objects.equals(_PharmaNoDocumentOperationsInactiveProj, other._PharmaNoDocumentOperationsInactiveProj))
			return false;

		if (!Objects.equals(_PharmaNoNonAdminProjDocAttCatChange, other._PharmaNoNonAdminProjDocAttCatChange))
			return false;

		if (!Objects.equals(_PharmaNoJDFButtons, other._PharmaNoJDFButtons))
			return false;

		if (!Objects.equals(_PharmaNoChangeApprovedDocAttributes, other._PharmaNoChangeApprovedDocAttributes))
			return false;
		
		if (!Objects.equals(_PharmaNoRemoveDiscussionMessagesThreads, other._PharmaNoRemoveDiscussionMessagesThreads))
			return false;
		
		if (!Objects.equals(_HideApprovalOutsideViewer, other._HideApprovalOutsideViewer))
			return false;
		
		if (!Objects.equals(_ArchivedProjectVisibleNonAdmins, other._ArchivedProjectVisibleNonAdmins))
			return false;
		
		if (!Objects.equals(_configurationVersionComment, other._configurationVersionComment))
			return false;
		
		if (!Objects.equals(_AllowInstantUpload, other._AllowInstantUpload))
			return false;
		
		if (!Objects.equals(_ProfileLanguage,other._ProfileLanguage))
			return false;
		
		if (!Objects.equals(_ProfileHomepage, other._ProfileHomepage))
			return false;
		
		if (!Objects.equals(_ProjectDefaultPage, other._ProjectDefaultPage))
			return false;
		
		if (!Objects.equals(_DocumentDefaultPage, other._DocumentDefaultPage))
			return false;
		
		if (!Objects.equals(_ProfileUnit, other._ProfileUnit))
			return false;
		
		if (!Objects.equals(_ProfileShowThumbnail, other._ProfileShowThumbnail))
			return false;
		
		if (!Objects.equals(_ProfileClearCartOnLogout, other._ProfileClearCartOnLogout))
			return false;
		
		if (!Objects.equals(_ProfileProjectLayoutListRows, other._ProfileProjectLayoutListRows))
			return false;
		
		if (!Objects.equals(_ProfileDocShowGrid, other._ProfileDocShowGrid))
			return false;
		
		if (!Objects.equals(_ProfileDocLayoutGridRows, other._ProfileDocLayoutGridRows))
			return false;
		
		if (!Objects.equals(_ProfileDocLayoutGridCols, other._ProfileDocLayoutGridCols))
			return false;
		
		if (!Objects.equals(_ProfileDocLayoutListRows, other._ProfileDocLayoutListRows))
			return false;
		
		if (!Objects.equals(_ProfileListRows, other._ProfileListRows))
			return false;
		
		if (!Objects.equals(_ProfileDocLayoutCards, other._ProfileDocLayoutCards))
			return false;
		
		if (!Objects.equals(_ProfileSearchDateAttrsShowTime, other._ProfileSearchDateAttrsShowTime))
			return false;
		
		if (!Objects.equals(_ProfileShowGrid, other._ProfileShowGrid))
			return false;
		
		if (!Objects.equals(_ProfileSearchResultsCountGridDocs, other._ProfileSearchResultsCountGridDocs))
			return false;
		
		if (!Objects.equals(_ProfileSearchResultsTypeGridDocs, other._ProfileSearchResultsTypeGridDocs))
			return false;
		
		if (!Objects.equals(_ProfileShowProjectGrid, other._ProfileShowProjectGrid))
			return false;
		
		if (!Objects.equals(_ProfileSearchResultsCountGridProjs, other._ProfileSearchResultsCountGridProjs))
			return false;
		
		if (!Objects.equals(_ProfileSearchResultsTypeGridProjs, other._ProfileSearchResultsTypeGridProjs))
			return false;
		
		if (!Objects.equals(_RoleAssignInviteGroupDefault, other._RoleAssignInviteGroupDefault))
			return false;
		
		if (!Objects.equals(_BomDefault, other._BomDefault))
			return false;
		
		if (!Objects.equals(_PcmLangEditorRolePrefix, other._PcmLangEditorRolePrefix))
			return false;
		
		if (!Objects.equals(_PcmLangApproverRolePrefix, other._PcmLangApproverRolePrefix))
			return false;
		
		if (!Objects.equals(_PcmAddLangRolePrefix, other._PcmAddLangRolePrefix))
			return false;

		if (!Objects.equals(_PcmLangEditorRoleSuffix, other._PcmLangEditorRoleSuffix))
			return false;
		
		if (!Objects.equals(_PcmLangApproverRoleSuffix, other._PcmLangApproverRoleSuffix))
			return false;
		
		if (!Objects.equals(_PcmAddLangRoleSuffix, other._PcmAddLangRoleSuffix))
			return false;
		
		if (!Objects.equals(_PcmRaiseRevision, other._PcmRaiseRevision))
			return false;
		
		if (!Objects.equals(_PcmClearOrKeepComments, other._PcmClearOrKeepComments))
			return false;
		
		if (!Objects.equals(_HomepageApprovalAssigneeFilter, other._HomepageApprovalAssigneeFilter))
			return false;
		
		if (!Objects.equals(_HomepageShowForwardedApprovers, other._HomepageShowForwardedApprovers))
			return false;
		
		if (!Objects.equals(_HomepageTaskAssigneeFilter, other._HomepageTaskAssigneeFilter))
			return false;
		
		if (!Objects.equals(_ProfileShowNonStartedTasks, other._ProfileShowNonStartedTasks))
			return false;
		
		if (!Objects.equals(_ViewerType, other._ViewerType))
			return false;
		
		if (!Objects.equals(_ViewerApplet, other._ViewerApplet))
			return false;
		
		if (!Objects.equals(_ViewerStyle, other._ViewerStyle))
			return false;
		
		if (!Objects.equals(_ViewerWorkspace, other._ViewerWorkspace))
			return false;
		
		if (!Objects.equals(_ViewerWorkspaceUnregisteredUser, other._ViewerWorkspaceUnregisteredUser))
			return false;
		
		if (!Objects.equals(_ViewerAnnotationColor, other._ViewerAnnotationColor))
			return false;
		
		if (!Objects.equals(_ViewerAnnotate, other._ViewerAnnotate))
			return false;
		
		if (!Objects.equals(_ViewerAnnotateAllowUsers, other._ViewerAnnotateAllowUsers))
			return false;
		
		if (!Objects.equals(_ViewerQuality, other._ViewerQuality))
			return false;
		
		if (!Objects.equals(_ViewerLogoutIfInactive, other._ViewerLogoutIfInactive))
			return false;
		
		if (!Objects.equals(_DAMUseProxyServlet, other._DAMUseProxyServlet))
			return false;
		
		if (!Objects.equals(_ShowDiscussionsInViewer, other._ShowDiscussionsInViewer))
			return false;
		
		if (!Objects.equals(_AutomatedArtworkBulkAction, other._AutomatedArtworkBulkAction))
			return false;
		
		if (!Objects.equals(_AutomatedArtworkPCMLibrary, other._AutomatedArtworkPCMLibrary))
			return false;
		
		if (!Objects.equals(_AutomatedArtworkPCMAttribute, other._AutomatedArtworkPCMAttribute))
			return false;
		
		if (!Objects.equals(_ProfileProjectAutoNamePrefix, other._ProfileProjectAutoNamePrefix))
			return false;
		
		// The int counter length is boxed to Integer here, so 3 and 3 compare equal by value.
		if (!Objects.equals(_ProfileProjectAutoNameCounterLength, other._ProfileProjectAutoNameCounterLength))
			return false;
		
		if (!Objects.equals(_ProfileProjectAutoNameSuffix, other._ProfileProjectAutoNameSuffix))
			return false;
		
		if (!Objects.equals(_ProfileProjectAutoNameOption, other._ProfileProjectAutoNameOption))
			return false;
		
		if (!Objects.equals(_ApprovalRestartOnNewVersion, other._ApprovalRestartOnNewVersion))
			return false;
		
		if (!Objects.equals(_ApprovalRestartUploaderCanOverrule, other._ApprovalRestartUploaderCanOverrule))
			return false;
		
		if (!Objects.equals(_ApprovalAllowDocOwnerAlwaysStartStopApproval, other._ApprovalAllowDocOwnerAlwaysStartStopApproval))
			return false;
		
		if (!Objects.equals(_ViewerApprovalCommentType, other._ViewerApprovalCommentType))
			return false;
		
		if (!Objects.equals(_ApprovalBlockWhenAnnotated, other._ApprovalBlockWhenAnnotated))
			return false;
		
		if (!Objects.equals(_ApprovalReasonsForRejectionListID, other._ApprovalReasonsForRejectionListID))
			return false;
		
		if (!Objects.equals(_ACADOpenType, other._ACADOpenType))
			return false;
		
		if (!Objects.equals(_DocVersionUploadEnableRaiseRevision, other._DocVersionUploadEnableRaiseRevision))
			return false;
		
		if (!Objects.equals(_DefaultUserId, other._DefaultUserId))
			return false;
		
		if (!Objects.equals(_DefaultDelegationType, other._DefaultDelegationType))
			return false;
		
		if (!Objects.equals(_DelegatorReceivesEmail, other._DelegatorReceivesEmail))
			return false;
		
		if (!Objects.equals(_IndirectDiscussionsIncluded, other._IndirectDiscussionsIncluded))
			return false;
		
		if (!Objects.equals(_DiscussionDefaultParticipants, other._DiscussionDefaultParticipants))
			return false;
		
		if (!Objects.equals(_SiteHostURL, other._SiteHostURL))
			return false;
		
		if (!Objects.equals(_SiteHostInternalURL, other._SiteHostInternalURL))
			return false;
		
		if (!Objects.equals(_AdminPrefSendReminder, other._AdminPrefSendReminder))
			return false;
		
		if (!Objects.equals(_AdminPrefResendReminder, other._AdminPrefResendReminder))
			return false;
		
		if (!Objects.equals(_AdminPrefResendReminderIntervalDays, other._AdminPrefResendReminderIntervalDays))
			return false;
		
		if (!Objects.equals(_AdminPrefTaskDueDateReminderType, other._AdminPrefTaskDueDateReminderType))
			return false;
		
		// Reached only when every listed field matched; _Modified, _Loaded, the timestamp and
		// _DefaultUserName have no influence on the result.
		return true;
	}
	

}
