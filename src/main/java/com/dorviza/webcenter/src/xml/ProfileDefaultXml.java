package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * This class translates profile default related classes to XML
 * 
 */
public class ProfileDefaultXml extends BaseObjectXml {

	/** XML tag for profile defaults */
	public static final String XMLTAG = "profile_defaults";

	/** XML sub tag for unit preference */
	private static final String XMLUNITTAG = "units";

	/** XML sub tag for language preference */
	private static final String XMLLANGUAGETAG = "language";

	/** XML sub tag for number of search results on grid view Document result */
	private static final String XMLSEARCHCOUNTGRIDDOCSTAG = "search_count_grid_docs";

	/** XML sub tag for number of search results on grid view Project result */
	private static final String XMLSEARCHCOUNTGRIDPROJSTAG = "search_count_grid_projs";

	/** XML sub tag for default search result type on Document grid view */
	private static final String XMLSEARCHTYPEGRIDDOCSSTAG = "search_type_grid_docs";

	/** XML sub tag for default search result type on Project grid view */
	private static final String XMLSEARCHTYPEGRIDPROJSSTAG = "search_type_grid_projs";

	/** XML sub tag for number of rows to display in list views */
	private static final String XMLLISTROWSTAG = "list_rows";

	/** XML tag for thumbnail setting on search results */
	private static final String XMLSHOWSTAG = "show_thumbnail";

	/** XML tag for clearing cart on logout preference */
	private static final String XMLCLEARCARTONLOGOUTTAG = "clear_cart_on_logout";

	/** XML tag for showing search grid view */
	private static final String XMLSHOWGRIDTAG = "show_grid";

	/** XML tag for showing project grid view */
	private static final String XMLSHOWPROJECTGRIDTAG = "show_project_grid";

	/** XML tag for showing document grid view in Project */
	private static final String XMLDOCSHOWGRIDTAG = "doc_show_grid";

	/** XML tag for defining home page */
	private static final String XMLHOMEPAGETAG = "homepage";
	
	/**
	 * Tags for the row, column and card counts of the document and project list, grid and card
	 * layouts.
	 */
	private static final String XMLDOCLISTROWS = "doc_list_rows";
	private static final String XMLPROJECTLISTROWS = "project_list_rows";
	private static final String XMLDOCGRIDROWS = "doc_grid_rows";
	private static final String XMLDOCGRIDCOLS = "doc_grid_cols";
	private static final String XMLDOCCARDS = "doc_card_cards";
	

	/** XML tag for get time when date is selected **/
	private static final String XMLSEARCHDATEATTRSSHOWTIME = "search_dateattrs_show_time";

	/**
	 * XML tag for the external host URL, written without its protocol
	 */
	private static final String XMLHOSTURLTAG = "host_url";
	
	/**
	 * XML tag for holding the protocol of the external host URL (HTTP or HTTPS)
	 */
	private static final String XMLHOSTURLPROTOCOLTAG = "host_url_protocol";

	/** XML tag for the internal host URL, written without its protocol **/
	private static final String XMLHOSTINTERNALURLTAG = "host_internal_url";
	
	/**
	 * XML tag for holding HTTP or HTTPS
	 */
	private static final String XMLHOSTINTERNALURLPROTOCOLTAG = "host_internal_url_protocol";

	/** XML tag for sending reminder or not */
	private static final String XMLREMINDERFLAGTAG = "send_reminder_notification";
	
	/**
	 * XML tag for sending reminder notification either as E-Mail or Task type
	 */
	private static final String XMLTASKREMINDERTYPETAG = "send_task_reminder_type";
	
	/** XML tag for resending the reminder or not */
	private static final String XMLREPEATEDREMINDERFLAGTAG = "resend_reminder_notification";

	/** XML tag for resending days interval */
	private static final String XMLREPEATEDREMINDERDAYSINTERVALTAG = "resend_reminder_interval";

	/** XML tag for viewer-annotationcolor */
	private static final String XMLVIEWERANNOTATIONCOLOR = "viewer_annotationcolor";

	/** XML tag for showing approval assignee filter on home page */
	private static final String XMLHPAPPROVALASSIGNEEFILTER = "hp_approval_assignee_filter";
	
	/** XML tag for showing forwarded approvals on home page */
	private static final String XMLHPAPPROVALSHOWFORWARDAPPROVAL = "hp_approval_show_forward_approval";

	/** XML tag for showing task assignees filter on home page */
	private static final String XMLHPTASKASSIGNEEFILTER = "hp_task_assignee_filter";
	
	/** XML tag for showing non started tasks on workflow and my tasks page */
	private static final String XMLSHOWNONSTARTEDTASKS = "wc_show_non_started_tasks";

	/** XML tag for viewer type */
	private static final String XMLVIEWERTYPE = "viewer_type";
	
	/** XML tag for collada viewer type */
	private static final String XMLCOLLADAVIEWERTYPE = "collada_viewer_type";

	/** XML tag for workflow editor type*/
	private static final String XMLWORKFLOWEDITORTYPE = "workflow_editor_type";

	/** XML tag for viewer applet */
	private static final String XMLVIEWERAPPLET = "viewer_applet";

	/** XML tag for viewer style */
	private static final String XMLVIEWERSTYLE = "viewer_style";

	/** XML tag for viewer annotate */
	private static final String XMLVIEWERANNOTATE = "viewer_annotate";

	/** XML tag for allowing users in viewer annotate */
	private static final String XMLVIEWERANNOTATEALLOWUSERS = "viewer_annotate_allow_users";

	/** XML tag for viewer view quality */
	private static final String XMLVIEWERQUALITY = "viewer_viewquality";

	/** XML tag for viewer logout if inactive */
	private static final String XMLVIEWERLOGOUTIFINACTIVE = "viewer_logout_if_inactive";
	
	/** XML tag for approval Comment Type */
	private static final String XMLVIEWERAPPROVALCOMMENTTYPE = "viewer_approval_comment_type";

	/**
	 * The pharma_* tags below hold restriction flags, each written as its own top-level element.
	 */
	private final static String XMLPHARMA_NOREMOVEAPPROVEDDOCSTAG = "pharma_no_remove_approved_docs";

	private final static String XMLPHARMA_NOFORCEAPPROVALTAG = "pharma_no_force_approval";
	
	private final static String XMLPHARMA_NOFORCEREJECTIONTAG = "pharma_no_force_rejection";

	private final static String XMLPHARMA_ALLOWCONDAPPINSETUPTAG = "pharma_allow_cond_approval_setup";

	private final static String XMLPHARMA_NOCHANGEINACTIVEPROJATTRIBUTESTAG = "pharma_no_change_inactive_project_attributes";
	
	private final static String XMLPHARMA_NOINVITEINACTIVEPROJMEMBERSTAG = "pharma_no_invite_inactive_project_members";

	private final static String XMLPHARMA_NODOCUMENTOPERATIONSINACTIVEPROJTAG = "pharma_no_doc_operations_inactive_project";

	private final static String XMLPHARMA_NOCHANGEAPPROVEDDOCATTRIBUTESTAG = "pharma_no_change_approved_docs";

	private final static String XMLPHARMA_NONONADMINPROJDOCATTCATCHANGE = "pharma_no_non_admin_proj_doc_att_cat_change";

	private final static String XMLPHARMA_NOJDFBUTTONS = "pharma_no_jdf_buttons";
	
	/**
	 * Tag for the default of the role assign and invite group setting.
	 */
	private final static String XMLROLE_ASSIGN_INVITE_GROUP_DEFAULTTAG = "role_assign_invite_group_default";
	
	private final static String XMLBOM_DEFAULTTAG = "bom_default";

	/**
	 * Tags for the default pages of projects and documents.
	 */
	private final static String XMLPROJECT_DEFAULTPAGETAG = "project_default_page";
	private final static String XMLDOCUMENT_DEFAULTPAGETAG = "document_default_page";
	
	/**
	 * Tags for project auto-naming: prefix, suffix, counter length and the naming option.
	 */
	private final static String XMLPROJAUTONAMEPREFIXTAG = "project_autonaming_prefix";
	private final static String XMLPROJAUTONAMESUFFIXTAG = "project_autonaming_suffix";
	private final static String XMLPROJAUTONAMELENGTHTAG = "project_autonaming_counterlength";
	private final static String XMLDOCINPROJAUTONAMEOPTIONTAG = "project_autonaming_option";

	/**
	 * Tags for approval restart on upload, the uploader's overrule checkbox and blocking when
	 * annotated.
	 */
	private final static String XMLRESTARTAPPROVALUPONUPLOADTAG = "approval_restart_option";
	private final static String XMLRESTARTAPPROVALUPLOADERCANOVERRULETAG = "approval_restart_enable_checkbox";
	private final static String XMLAPPROVALBLOCKWHENANNOTATEDTAG = "approval_block_checkbox";

	private final static String XMLAPPROVALREASONSFORREJECTIONLISTIDTAG = "approval_reasons_for_rejection_list_id";
	
	/**
	 * The PCM role prefix tags written here are paired with the suffix tags declared further down.
	 */
	private final static String XMLACADOPENTYPETAG = "acad_open_type";
	private final static String XMLDOCVERUPLADRAISEREVISIONTAG = "allow_doc_ver_upload_raise_revision";
	private final static String XMLPCMLANGAPPROVERROLEPREFIX = "pcm_lang_approver_role_prefix";
	private final static String XMLPCMLANGEDITORROLEPREFIX = "pcm_lang_editor_role_prefix";	

	/**
	 * XML tag for multiple document upload - expanded page layout or
	 * compressed page layout
	 */
	private static final String XMLMULTIDOCUPLOADPAGEMODETAG = "multidoc_upload_page_mode";

	/**
	 * XML tag for raising the revision on PCM operations
	 */
	private static final String XMLPCMRAISEREVISION = "pcm_raise_revision";

	/**
	 * Xml tags that are written inside the XMLDEFAULTUSERTEMPLATE tag
	 */
	private static final String XMLDEFAULTUSERTEMPLATEID = "id";
	/**
	 * Tag for the template name, written inside default_user right after the id.
	 */
	private static final String XMLDEFAULTUSERTEMPLATENAME = "name";
	
	/**
	 * This contains extra information about the default user template. Currently only id and name are included.
	 */
	private static final String XMLDEFAULTUSERTEMPLATE = "default_user";
	
	/**
	 * Tags for the default delegation type and whether the delegator receives mail.
	 */
	private static final String XMLDEFAULTDELEGATIONTYPE = "default_delegation_type";
	private static final String XMLDELEGATORRECEIVESMAIL = "delegator_receives_mail";
		
	private static final String XMLPHARMA_NOREMOVEDISCUSSIONMESSAGESTHREADSTAG = "pharma_no_remove_discussion_threads_and_messages";
	
	private static final String XMLHIDEAPPROVALOUTSIDEVIEWER = "hide_approval_outside_viewer";
	
	private static final String XMLDAMUSEPROXYSERVLET = "dam_use_proxy_servlet";
	
	private static final String XMLSHOWDISCUSSIONSINVIEWER = "show_discussions_in_viewer";
	
	/**
	 * XML tag - CLEAR/KEEP the comments while doing commit
	 */
	private static final String XMLPCMCLEARORKEEPCOMMENTS = "pcm_clear_or_keep_comments";
	
	/**
	 * XML tag - strings to add in the pcm lang add to get the pcm lang add role name
	 */
	private static final String XMLPCMADDLANGROLESUFFIX = "pcm_add_lang_role_suffix";
	/**
	 * Prefix counterpart of the add-language role suffix above.
	 */
	private static final String XMLPCMADDLANGROLEPREFIX = "pcm_add_lang_role_prefix";
	
	/**
	 * Suffix counterparts of the editor and approver role prefixes declared earlier.
	 */
	private static final String XMLPCMLANGEDITORROLESUFFIX = "pcm_lang_editor_role_suffix";
	private static final String XMLPCMLANGAPPROVERROLESUFFIX = "pcm_lang_approver_role_suffix";
	
	/**
	 * XML tag for discussion, should discussions without attaching document on them also considered
	 */
	public static final String XMLDISCUSSIONONLYDIRECT = "discussion_include_indirect";
	
	/**
	 * XML tag for discussion , what are the default participants while creating a new discussion
	 */
	public static final String XMLDISCUSSIONDEFAULTPARTICIPANTS = "discussion_default_participants";
	
	/**
	 * Tags for the automated artwork bulk action and its PCM library and attribute.
	 */
	private static final String XMLAUTOMATEDARTWORKBULKACTION = "automated_artwork_bulk_action";
	private static final String XMLAUTOMATEDARTWORKPCMLIBRARY = "automated_artwork_pcm_library";
	private static final String XMLAUTOMATEDARTWORKPCMATTRIBUTE = "automated_artwork_pcm_attribute";
	
	/**
	 * Viewer workspace - what action need to take when opening viewer from project tree and search results
	 */
	private static final String XMLVIEWERWORKSPACE = "viewer_workspace";
	
	/**
	 * Counterpart of viewer_workspace, used for unregistered users.
	 */
	private static final String XMLVIEWERWORKSPACEUNREGISTEREDUSER = "viewer_workspace_unregistered_user";
	
	/**
	 * If set to true, archived projects can be seen by non admins in the add project list and the project tree
	 */
	private static final String XMLARCHIVEDPROJNONADMINVISIBILE = "archived_proj_non_admin_visible";
	
	/**
	 * The default version comment to be used for history of new object versions.
	 */
	public static final String XMLHISTORYVERSIONCOMMENT = "history_version_comment";

	/**
	 * Wrapper tags that group the forward-link flags for registered and unregistered users.
	 */
	private final static String XMLFORWARDLINK_REGUSERTAG = "forward_link_registered_users";
	private final static String XMLFORWARDLINK_UNREGUSERTAG = "forward_link_unregistered_users";
	/**
	 * Child tags used inside both forward-link wrappers; the limited-users tag appears only inside
	 * the registered-user wrapper.
	 */
	private final static String XMLALLOWFORWARDVIEWERTAG = "allow_forward_viewer_link";
	private final static String XMLALLOWFORWARDAPPINSETUPTAG = "allow_forward_approval_link";
	private final static String XMLALLOWFORWARDAPP_LIMITEDUSERSTAG = "allow_forward_approval_link_limited_users";

	/**
	 * Tags for the document owner's approval start and stop rights and for instant upload, written
	 * as the last two fields before the root closes.
	 */
	private final static String XMLDOCOWNERALWAYSAPPROVALSTARTRIGHTSTAG = "approval_allow_doc_owner_always_start_stop_approval";
	private final static String XMLALLOWINSTANTUPLOAD = "allow_instant_upload";
	
    /**
     * XML Utility - contains usable methods
     */
    Xml xmlUtility = new Xml();
    
	/**
	 * This method gets the XML representation of ProfileDefault
	 * 
	 * @param profile the profile defaults to write
	 * @return the XML representation of the profile defaults
	 * @throws XmlException
	 * @throws InvalidParameterException
	 */
	public String getInXml(ProfileDefault profile) 
		throws XmlException, InvalidParameterException 
	{
        // A fresh buffer is used for each call. If any field write throws XmlException or
        // InvalidParameterException, the partial XML is dropped and the exception propagates to
        // the caller.
        StringBuffer xmlBuffer = new StringBuffer();

        // Every element between this opening tag and the closing tag at the end is a child of
        // profile_defaults. Append order is the element order in the output, so moving a line
        // changes the document layout.
        xmlBuffer.append(Xml.getBeginTag(XMLTAG));
        xmlBuffer.append(Xml.getFieldXml(XMLUNITTAG, profile.getProfileUnit()));
        xmlBuffer.append(Xml.getFieldXml(XMLLANGUAGETAG, profile.getProfileLanguage()));
		xmlBuffer.append(Xml.getFieldXml(XMLSEARCHCOUNTGRIDDOCSTAG, profile.getProfileSearchResultCountGridDocs()));
		xmlBuffer.append(Xml.getFieldXml(XMLSEARCHCOUNTGRIDPROJSTAG, profile.getProfileSearchResultCountGridProjs()));
		xmlBuffer.append(Xml.getFieldXml(XMLSEARCHTYPEGRIDDOCSSTAG, profile.getProfileSearchResultTypeGridDocs()));
		xmlBuffer.append(Xml.getFieldXml(XMLSEARCHTYPEGRIDPROJSSTAG, profile.getProfileSearchResultTypeGridProjs()));
		xmlBuffer.append(Xml.getFieldXml(XMLLISTROWSTAG, profile.getProfileListRows()));
		xmlBuffer.append(Xml.getFieldXml(XMLSHOWSTAG, profile.getProfileShowThumbnail()));
		xmlBuffer.append(Xml.getFieldXml(XMLCLEARCARTONLOGOUTTAG,
				profile.getProfileClearCartOnLogout()));
		xmlBuffer.append(Xml.getFieldXml(XMLSHOWGRIDTAG, profile.getProfileShowGrid()));
		xmlBuffer.append(Xml.getFieldXml(XMLSHOWPROJECTGRIDTAG, profile.getProfileShowProjectGrid()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCSHOWGRIDTAG, profile.getProfileDocShowGrid()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCLISTROWS, profile.getProfileDocLayoutListRows()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECTLISTROWS, profile.getProfileProjectLayoutListRows()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCGRIDROWS, profile.getProfileDocLayoutGridRows()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCGRIDCOLS, profile.getProfileDocLayoutGridCols()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCCARDS, profile.getProfileDocLayoutCards()));
		xmlBuffer.append(Xml.getFieldXml(XMLSEARCHDATEATTRSSHOWTIME,
				profile.getProfileSearchDateAttrsShowTime()));
		xmlBuffer.append(Xml.getFieldXml(XMLHOMEPAGETAG, profile.getProfileHomepage()));

		// The external URL is written first and the internal one second. Each call emits a
		// protocol element followed by a URL element, so four elements land here in that order.
		prepareHostURLXML(xmlBuffer, profile.getSiteHostURL(), false);

		prepareHostURLXML(xmlBuffer, profile.getSiteHostInternalURL(), true);
		
		xmlBuffer.append(Xml.getFieldXml(XMLREMINDERFLAGTAG,
				profile.getAdminPrefSendReminder()));
		xmlBuffer.append(Xml.getFieldXml(XMLTASKREMINDERTYPETAG,
				profile.getAdminPrefTaskDueDateReminderType()));
		xmlBuffer.append(Xml.getFieldXml(XMLREPEATEDREMINDERFLAGTAG,
				profile.getAdminPrefResendReminder()));
		xmlBuffer.append(Xml.getFieldXml(XMLREPEATEDREMINDERDAYSINTERVALTAG,
				profile.getAdminPrefResendReminderIntervalDays()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERANNOTATIONCOLOR,
				profile.getViewerAnnotationColor()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERTYPE, profile.getViewerType()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERAPPLET,
				profile.getViewerApplet()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERSTYLE,
				profile.getViewerStyle()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERANNOTATE,
				profile.getViewerAnnotate()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERANNOTATEALLOWUSERS,
				profile.getViewerAnnotateAllowUsers()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERQUALITY,
				profile.getViewerQuality()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERLOGOUTIFINACTIVE,
				profile.getViewerLogoutIfInactive()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERWORKSPACE,
				profile.getViewerWorkspace()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERWORKSPACEUNREGISTEREDUSER,
				profile.getViewerWorkspaceUnregisteredUser()));
		xmlBuffer.append(Xml.getFieldXml(XMLCOLLADAVIEWERTYPE, profile.getColladaViewerType()));
		xmlBuffer.append(Xml.getFieldXml(XMLWORKFLOWEDITORTYPE, profile.getWorkflowEditorType()));
		xmlBuffer.append(Xml.getFieldXml(XMLHPAPPROVALASSIGNEEFILTER,
				profile.getHomepageApprovalAssigneeFilter()));
		xmlBuffer.append(Xml.getFieldXml(XMLHPAPPROVALSHOWFORWARDAPPROVAL,
				profile.getHomepageShowForwardedApprovals()));
		xmlBuffer.append(Xml.getFieldXml(XMLHPTASKASSIGNEEFILTER,
				profile.getHomepageTaskAssigneeFilter()));
		xmlBuffer.append(Xml.getFieldXml(XMLSHOWNONSTARTEDTASKS,
				profile.getProfileShowNonStartedTasks()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NOREMOVEAPPROVEDDOCSTAG,
				profile.getPharmaNoRemoveApprovedDocs()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NOFORCEAPPROVALTAG,
				profile.getPharmaNoForceApproval()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_ALLOWCONDAPPINSETUPTAG,
				profile.getPharmaAllowConditionalApprovalInSetup()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NOCHANGEINACTIVEPROJATTRIBUTESTAG,
				profile.getPharmaNoChangeInactiveProjAttributes()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NOINVITEINACTIVEPROJMEMBERSTAG,
				profile.getPharmaNoInviteInactiveProjMembers()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NODOCUMENTOPERATIONSINACTIVEPROJTAG,
				profile.getPharmaNoDocumentOperationsInactiveProj()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NOCHANGEAPPROVEDDOCATTRIBUTESTAG,
				profile.getPharmaNoChangeApprovedDocAttributes()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NONONADMINPROJDOCATTCATCHANGE,
				profile.getPharmaNoNonAdminProjDocAttCatChanges()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NOJDFBUTTONS,
				profile.getPharmaNoJDFButtons()));
		// The no-force-rejection flag is written here, after the JDF buttons flag, and not next to
		// the no-force-approval flag it is declared beside.
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NOFORCEREJECTIONTAG,
				profile.getPharmaNoForceRejection()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJAUTONAMEPREFIXTAG,
				profile.getProjectAutoNamePrefix()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJAUTONAMESUFFIXTAG,
				profile.getProjectAutoNameSuffix()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJAUTONAMELENGTHTAG,
				profile.getProjectAutoNameCounterLength()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCINPROJAUTONAMEOPTIONTAG,
				profile.getProjectAutoNameOption()));
		xmlBuffer.append(Xml.getFieldXml(XMLROLE_ASSIGN_INVITE_GROUP_DEFAULTTAG,
				profile.getRoleAssignInviteGroupDefault()));
		xmlBuffer.append(Xml.getFieldXml(XMLBOM_DEFAULTTAG,
				profile.getBomDefault()));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECT_DEFAULTPAGETAG,
				profile.getProjectDefaultsPage()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCUMENT_DEFAULTPAGETAG,
				profile.getDocumentDefaultsPage()));
		// The overrule checkbox is written before the restart-upon-upload option, the reverse of
		// their declaration order.
		xmlBuffer.append(Xml.getFieldXml(XMLRESTARTAPPROVALUPLOADERCANOVERRULETAG,
				profile.getApprovalRestartUploaderCanOverrule()));
		xmlBuffer.append(Xml.getFieldXml(XMLRESTARTAPPROVALUPONUPLOADTAG,
				profile.getApprovalRestartUponUploadOption()));
		xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALBLOCKWHENANNOTATEDTAG,
				profile.getApprovalBlockWhenAnnotated()));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWERAPPROVALCOMMENTTYPE,
				profile.getViewerApprovalCommentType()));
		xmlBuffer.append(Xml.getFieldXml(XMLAPPROVALREASONSFORREJECTIONLISTIDTAG,
				profile.getApprovalReasonsForRejectionListID()));
		xmlBuffer.append(Xml.getFieldXml(XMLACADOPENTYPETAG,
				profile.getACADOpenType()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCVERUPLADRAISEREVISIONTAG,
				profile.getEnableDocVersionUploadRaiseRevision()));
		xmlBuffer.append(Xml.getFieldXml(XMLMULTIDOCUPLOADPAGEMODETAG,
				profile.getMultiDocUploadPageMode()));
		xmlBuffer.append(Xml.getFieldXml(XMLPCMLANGEDITORROLEPREFIX,
				profile.getPcmLangEditorRolePrefix()));
		xmlBuffer.append(Xml.getFieldXml(XMLPCMLANGAPPROVERROLEPREFIX,
				profile.getPcmLangApproverRolePrefix()));
		xmlBuffer.append(Xml.getFieldXml(XMLPCMADDLANGROLEPREFIX,
				profile.getPcmAddLangRolePrefix()));
		xmlBuffer.append(Xml.getFieldXml(XMLPCMLANGEDITORROLESUFFIX,
				profile.getPcmLangEditorRoleSuffix()));
		xmlBuffer.append(Xml.getFieldXml(XMLPCMLANGAPPROVERROLESUFFIX,
				profile.getPcmLangApproverRoleSuffix()));
		xmlBuffer.append(Xml.getFieldXml(XMLPCMADDLANGROLESUFFIX,
				profile.getPcmAddLangRoleSuffix()));
		xmlBuffer.append(Xml.getFieldXml(XMLPCMRAISEREVISION,
				profile.getPcmRaiseRevision()));
		xmlBuffer.append(Xml.getFieldXml(XMLPCMCLEARORKEEPCOMMENTS,
				profile.getPcmClearOrKeepComments()));
		
		// The default user template's id and name are built first and then wrapped in a
		// default_user element, so they appear nested and not as top-level fields. Their tags are
		// only unique inside that wrapper.
		String defaultUserXML = Xml.getFieldXml(XMLDEFAULTUSERTEMPLATEID,
				profile.getDefaultUserTemplateId())
				+ Xml.getFieldXml(XMLDEFAULTUSERTEMPLATENAME,
						profile.getDefaultUserTemplateName())
		;		
		xmlBuffer.append(
				Xml.getBeginTag(XMLDEFAULTUSERTEMPLATE)
				+ defaultUserXML
				+ Xml.getEndTag(XMLDEFAULTUSERTEMPLATE)
				);
		
		// The default_delegation_type element carries the delegation restriction value.
		xmlBuffer.append(Xml.getFieldXml(XMLDEFAULTDELEGATIONTYPE,
				profile.getDelegationRestriction()));
		xmlBuffer.append(Xml.getFieldXml(XMLDELEGATORRECEIVESMAIL,
				profile.getDelegatorReceivesEmail()));
		// The element written is "discussion_include_indirect" and it carries the include-indirect
		// flag, whatever the constant name suggests.
		xmlBuffer.append(Xml.getFieldXml(XMLDISCUSSIONONLYDIRECT,
				profile.getIncludeIndirectDiscussions()));
		xmlBuffer.append(Xml.getFieldXml(XMLDISCUSSIONDEFAULTPARTICIPANTS,
				profile.getDiscussionDefaultParticipants()));
		xmlBuffer.append(Xml.getFieldXml(XMLPHARMA_NOREMOVEDISCUSSIONMESSAGESTHREADSTAG,
				profile.getPharmaNoRemoveDiscussionMessagesThreads()));
		xmlBuffer.append(Xml.getFieldXml(XMLHIDEAPPROVALOUTSIDEVIEWER,
				profile.getHideApprovalOutsideViewer()));
		xmlBuffer.append(Xml.getFieldXml(XMLDAMUSEPROXYSERVLET,
				profile.getDAMUseProxyServlet()));
		xmlBuffer.append(Xml.getFieldXml(XMLSHOWDISCUSSIONSINVIEWER,
				profile.getShowDiscussionsInViewer()));
		xmlBuffer.append(Xml.getFieldXml(XMLAUTOMATEDARTWORKBULKACTION,
				profile.getAutomatedArtworkBulkAction()));
		xmlBuffer.append(Xml.getFieldXml(XMLAUTOMATEDARTWORKPCMLIBRARY,
				profile.getAutomatedArtworkPCMLibrary()));
		xmlBuffer.append(Xml.getFieldXml(XMLAUTOMATEDARTWORKPCMATTRIBUTE,
				profile.getAutomatedArtworkPCMAttribute()));
		xmlBuffer.append(Xml.getFieldXml(XMLARCHIVEDPROJNONADMINVISIBILE,
				profile.getArchivedProjectVisibleNonAdmins()));
		xmlBuffer.append(Xml.getFieldXml(XMLHISTORYVERSIONCOMMENT,
				profile.getConfigurationVersionComment()));
		// The registered-user group holds three flags. The unregistered group below reuses the
		// first two child tag names but has no limited-users element, so the same tag name means
		// different settings depending on its wrapper.
		xmlBuffer.append(Xml.getBeginTag(XMLFORWARDLINK_REGUSERTAG));
			xmlBuffer.append(Xml.getFieldXml(XMLALLOWFORWARDVIEWERTAG, profile.getAllowForwardViewerLinkRegUser()));
			xmlBuffer.append(Xml.getFieldXml(XMLALLOWFORWARDAPPINSETUPTAG, profile.getAllowForwardApprovalLinkRegUser()));
			xmlBuffer.append(Xml.getFieldXml(XMLALLOWFORWARDAPP_LIMITEDUSERSTAG, profile.getAllowForwardApprovalLimitedUsersRegUser()));
		xmlBuffer.append(Xml.getEndTag(XMLFORWARDLINK_REGUSERTAG));
		// A CRLF line break follows each forward-link group; it is plain text between elements,
		// not part of either group.
		xmlBuffer.append("\r\n");
		xmlBuffer.append(Xml.getBeginTag(XMLFORWARDLINK_UNREGUSERTAG));
			xmlBuffer.append(Xml.getFieldXml(XMLALLOWFORWARDVIEWERTAG, profile.getAllowForwardViewerLinkUnRegUser()));
			xmlBuffer.append(Xml.getFieldXml(XMLALLOWFORWARDAPPINSETUPTAG, profile.getAllowForwardApprovalLinkUnRegUser()));
		xmlBuffer.append(Xml.getEndTag(XMLFORWARDLINK_UNREGUSERTAG));
		xmlBuffer.append("\r\n");
		xmlBuffer.append(Xml.getFieldXml(XMLDOCOWNERALWAYSAPPROVALSTARTRIGHTSTAG, profile.getApprovalAllowDocOwnerAlwaysStartStopApproval()));
		xmlBuffer.append(Xml.getFieldXml(XMLALLOWINSTANTUPLOAD, profile.getAllowInstantUpload()));
		// The root element is closed last and followed by a CRLF, so the returned string always
		// ends with a line break.
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * This function prepares the XML for hosturl and hostInternalurl (xmlformat isdifferent than DBformat)
	 * 
	 * @param xmlBuffer Buffer to write XML in
	 * @param hostURLFromDB value of hostUrl or HostInternalURl from database
	 * @param internal false for hostUrl, true for HostInternalurl
	 */
	private static void prepareHostURLXML(StringBuffer xmlBuffer, String hostURLFromDB, boolean internal) 
			throws XmlException, InvalidParameterException {
		
		boolean isHTTPS = false;
		/** Value after processed for XML **/
		String hostURLprocessedValue = "";
		if (hostURLFromDB.startsWith("https://")) {
			isHTTPS = true;
		}
		
		// The protocol element is always written before its URL element, even when the URL itself
		// is empty, so every call adds both tags in the same order.
		if (isHTTPS) {			
			xmlBuffer.append(Xml.getFieldXml(((internal) ? XMLHOSTINTERNALURLPROTOCOLTAG : XMLHOSTURLPROTOCOLTAG), "https"));
		} else {
			xmlBuffer.append(Xml.getFieldXml(((internal) ? XMLHOSTINTERNALURLPROTOCOLTAG : XMLHOSTURLPROTOCOLTAG), "http"));
		}
		
		// Only a non-empty value is searched for the separator; the empty case is handled in the
		// else branch below.
		if (hostURLFromDB.length() > 0) {
			// Strip everything up to and including the protocol separator
			int prefixEndIndex = hostURLFromDB.lastIndexOf("//");
			if (prefixEndIndex != -1) {
				hostURLprocessedValue = hostURLFromDB.substring(prefixEndIndex + 2);
			}
			
			// Both branches write the URL element; when nothing is left after the separator the
			// element is written empty rather than left out, so readers can rely on the tag being
			// present.
			if (hostURLprocessedValue.length() > 0) {
				xmlBuffer.append(Xml.getFieldXml(((internal) ? XMLHOSTINTERNALURLTAG : XMLHOSTURLTAG), hostURLprocessedValue));
			} else {				
				xmlBuffer.append(Xml.getFieldXml(((internal) ? XMLHOSTINTERNALURLTAG : XMLHOSTURLTAG), ""));
			}
		} else {
			// An empty database value ends up here and is written unchanged, giving an empty URL
			// element right after an "http" protocol element.
			xmlBuffer.append(Xml.getFieldXml(((internal) ? XMLHOSTINTERNALURLTAG : XMLHOSTURLTAG), hostURLFromDB));
		}	
	}
}
