package com.dorviza.webcenter.search.model.dataobjects;

/**
 * This class contains the column names used by the frontend and backend to transfer search results/global properties.
 */
public abstract class SearchResultsTableConstants {

    //Column name for the index of a result
    static public final String SRT_RESULTINDEX = "result_index";

    //Column name for storing the primaryinfo object in
    static public final String SRT_PRIMARYINFO = "primaryinfo";
    //Column name for storing the docversioninfo object in
    static public final String SRT_COLUMN_DOCVERSIONINFO = "docversioninfo";
    //Column name for storing the projectinfo object in
    static public final String SRT_COLUMN_PROJECTINFO = "projectinfo";
    //Column name for storing the taskinfo object in
    static public final String SRT_COLUMN_TASKINFO = "taskinfo";
    //Column name for storing the stageapproverinfo object in
    static public final String SRT_COLUMN_STAGEAPPROVERINFO = "stageapproverinfo";
    //Column name for storing the fixedinfo object in
    static public final String SRT_COLUMN_FIXEDINFO = "fixedinfo";


    //Search for objects with: object TYPE == docversion, and UID == [something]
    static public final String SRT_UIDLINK_DOCVERSION = "docversion";
    //Search for objects with: object TYPE == project, and UID == [something]
    static public final String SRT_UIDLINK_PROJECT = "project";
    //Search for objects with: object TYPE == document, and UID == [something]
    static public final String SRT_UIDLINK_DOCUMENT = "document";
    //Search for objects with: object TYPE == task, and UID == [something]
    static public final String SRT_UIDLINK_TASK = "task";
    //Search for objects with: object TYPE == upload, and UID == [something]
    static public final String SRT_UIDLINK_UPLOAD = "upload";


    /**
     * "value", "uid" and "translation" recur as the key strings of many lists below, so a map
     * carries only one kind of entry per level.
     */
    static public final String SRT_VALUE = "value";
    static public final String SRT_UID = "uid";
    static public final String SRT_TRANSLATION = "translation";


    //------Query-results keys for sub-lists that must be converted to a navigatable object
    //Sublist name for docversioninfo and project info
    static public final String SRT_DOCVERSIONINFO_ID = "id";
    /**
     * Keys are matched as exact, case-sensitive strings by both frontend and backend. Changing a
     * string, including the camelCase "isViewable" and "condApp", breaks the other side, while
     * renaming the constant does not.
     */
    static public final String SRT_DOCVERSIONINFO_DOCUMENTID = "document_id";
    static public final String SRT_DOCVERSIONINFO_NAME = "name";
    static public final String SRT_DOCVERSIONINFO_DOCUMENTNAME = "document_name";
    static public final String SRT_DOCVERSIONINFO_DOCTYPEID = "doctype_id";
    static public final String SRT_DOCVERSIONINFO_APPROVALCYCLESTATE = "approval_cycle_state";
    static public final String SRT_DOCVERSIONINFO_APPROVALSTATE = "approval_state";
    static public final String SRT_DOCVERSIONINFO_THUMBNAILURL = "thumbnail_url";
    static public final String SRT_DOCVERSIONINFO_SUPPORTSBIGTHUMBNAIL = "supports_big_thumbnail";
    static public final String SRT_DOCVERSIONINFO_ENCODEDTHUMBURL = "doc_encoded_thumb_url";
    static public final String SRT_DOCVERSIONINFO_DOCTASKSUCCESSFUL = "doc_task_successful";
    static public final String SRT_DOCVERSIONINFO_DOCUMENTISURL = "document_is_url";
    static public final String SRT_DOCVERSIONINFO_LOCKEDBY = "doc_lockedby";
    /**
     * The wire key names the first project, so only one project ID travels with a doc version.
     */
    static public final String SRT_DOCVERSIONINFO_PROJECTID = "doc_firstproject_id";
    static public final String SRT_DOCVERSIONINFO_ISVIEWABLE = "isViewable";
    static public final String SRT_DOCVERSIONINFO_CONDAPPALLOWED = "condApp";

	/**
	 * Project keys share "id", "name", "thumbnail_url" and "supports_big_thumbnail" with the
	 * docversion keys. The same map can answer both sets, so a reader must know from the enclosing
	 * column which object it is holding.
	 */
	static public final String SRT_PROJECTINFO_ID = "id";
	static public final String SRT_PROJECTINFO_NAME = "name";
	static public final String SRT_PROJECTINFO_STATUSID = "status_id";
	static public final String SRT_PROJECTINFO_ACTIVE = "is_active";
	static public final String SRT_PROJECTINFO_ISTEMPLATE = "is_template";
	static public final String SRT_PROJECTINFO_THUMBNAILURL = "thumbnail_url";
	static public final String SRT_DOCVERSIONINFO_THUMBNAIL_DOCVERID = "thumbnail_docversion_id";
	static public final String SRT_PROJECTINFO_SUPPORTSBIGTHUMBNAIL = "supports_big_thumbnail";
	static public final String SRT_PROJECTINFO_ENCODEDTHUMBNAILURL = "proj_encoded_thumb_url";
	static public final String SRT_PROJECTINFO_THUMBNAIL_PROJECT_ID = "proj_thumb_project_id";
	static public final String SRT_PROJECTINFO_CATEGORYID = "category_id";
	static public final String SRT_PROJECTINFO_DUEDATE = "due_date";

    /**
     * Task keys "projid" and "dshid" are short forms that must stay as they are on the wire.
     */
    static public final String SRT_TASKINFO_ID = "id";
    static public final String SRT_TASKINFO_NAME = "name";
    static public final String SRT_TASKINFO_PROJECTID = "projid";
    static public final String SRT_TASKINFO_DASHBOARDID = "dshid";

    /**
     * Stage approver info links to a single document version through "doc_version_id".
     */
    static public final String SRT_STAGEAPPROVERINFO_ID = "id";
    static public final String SRT_STAGEAPPROVERINFO_NAME = "name";
    static public final String SRT_STAGEAPPROVERINFO_DOC_VERSION = "doc_version_id";

    /**
     * These thumbnail keys reuse "id" and "name" for the document version ID and document name.
     * The stage approver keys above use the same strings for the approver, so the two sets must be
     * read from different maps.
     */
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_THUMBNAILURL = "thumbnail_url";
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_SUPPORTSBIGTHUMBNAIL = "supports_big_thumbnail";
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_DOCTASKSUCCESSFUL = "doc_task_sucessful";
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_DOCNAME = "name";
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_DOCVERID = "id";
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_DOCID = "docid";
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_DOCTYPE = "doctype";
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_ISURL = "isurl";
    static public final String SRT_STAGEAPPROVER_THUMBNAIL_ENCODED_URL = "encodedurl";



    //------end sub-lists
    
    //The type of user-entity returned, see the possible values below
    static public final String SRT_USERENTITY_OBJTYPE = "obj_type";
    //Possible value for SRT_USERENTITY_OBJTYPE
    static public final String SRT_USERENTITY_OBJTYPE_USER = "user";
    //Possible value for SRT_USERENTITY_OBJTYPE
    static public final String SRT_USERENTITY_OBJTYPE_GROUP = "group";
    //Possible value for SRT_USERENTITY_OBJTYPE
    static public final String SRT_USERENTITY_OBJTYPE_DELEGATE = "delegate";
    //Possible value for SRT_USERENTITY_OBJTYPE
    static public final String SRT_USERENTITY_OBJTYPE_ROLE = "role";
    //ID of the user or group-object
    static public final String SRT_USERENTITY_ID = "id";
    //group name for user if its a group
    static public final String SRT_USERENTITY_GROUPNAME = "group_name";
    //user lastname when its a regular user
    static public final String SRT_USERENTITY_USERLASTNAME="user_lastname";
    //user firstname when its a regular user
    static public final String SRT_USERENTITY_USERFIRSTNAME="user_firstname";
    //userlogin name
    static public final String SRT_USERENTITY_USERLOGINNAME = "user_loginname";
    //user is active
    static public final String SRT_USERENTITY_USERISACTIVE = "user_is_active";
    //user is assignee
    static public final String SRT_USERENTITY_ASSIGNMENT_ASSIGNEE = "assignee";
    //user is registered
    static public final String SRT_USERENTITY_USERISREGISTERED = "user_is_registered";
    //user email
    static public final String SRT_USERENTITY_USEREMAIL = "user_email";
    //user is a userassignee
    static public final String SRT_USERENTITY_ASSIGNMENT_USERASSIGNEE = "userassignee";
    //user is part of approval owner
    static public final String SRT_USERENTITY_APPROVALOWNER_ASPARTOF = "approvalowner_aspartof";
    //the entity also has a label-value, for example this will be shown in the assignment dropdowns
    static public final String SRT_USERENTITY_LABEL = "label";
    //type of approval defined on the task for this user
    static public final String SRT_USERENTITY_APPROVAL_TYPE = "approvaltype";
    //encoded user password
    static public final String SRT_ENCODED_PASSWORD = "encoded_password";
    //user avatar
    static public final String SRT_USERENTITY_AVATARURL = "user_avatar_url";
    // person forwarded the task
    static public final String SRT_USERENTITY_FORWARD_BY_USER = "fw_by_user";
    // until what date forwarding task is valid
    static public final String SRT_USERENTITY_FORWARD_VALID = "fw_action_valid_until";
    // user is added
    static public final String SRT_USERENTITY_IS_ADDED = "is_added";

    //Operation used in docreferencehelper, or add if not set
    static public final String SRT_DOCREF_OPERATION = "op";
    /**
     * Absent an operation key, the existing comment above treats the entry as this value.
     */
    static public final String SRT_DOCREF_OPERATION_ADD = "add";

	//------Fixed list - primary and secondary info are all in values
    static public final String SRT_FIXEDPAGE_ID = "id";







    //Key in the value-data that contains company location
    static public final String SRT_COMPANYLOCATION_LOCATIONID = "location_id";
    //Key in the value-data that contains company location
    static public final String SRT_COMPANYLOCATION_LOCATIONNAME = "location_name";

    //Key in the value-data that contains company name
    static public final String SRT_COMPANYLOCATION_COMPANYNAME = "company_name";



    //Key in the value-data that contains docapprover booleans
    static public final String SRT_DOCAPPROVAL_ISDOCAPPROVER="is_doc_approver";
    /**
     * Flags for the current user on the document's approval; each is read independently of the
     * others.
     */
    static public final String SRT_DOCAPPROVAL_ISAPPROVALOWNER="is_approval_owner";
    static public final String SRT_DOCAPPROVAL_HASCHANGEAPPROVALPERMISSION="has_change_approval_permission";
    static public final String SRT_DOCAPPROVAL_ISPROJECTMANAGERCURRENTPROJECT="is_project_manager_current_project";
    static public final String SRT_DOCAPPROVAL_DEFAPPROVALSETUPEXISTS="def_approval_setup_exists";






    //Key in the value-data that contains a projectlist entry
    static public final String SRT_PROJECTLIST_PROJECTID="id";
    //Key in the value-data that contains a projectlist entry
    static public final String SRT_PROJECTLIST_PROJECTNAME="value";

    //Key for ID of project-status
    static public final String SRT_PROJECTSTATUS_ID="id";
    //Key for translation-tag of project-status, not to be used
    static public final String SRT_PROJECTSTATUS_TRANSLATIONTAG="translation_tag";
    //Key for translation-value of project-status, to be used as display-name in the front-end
    static public final String SRT_PROJECTSTATUS_TRANSLATION="translation";
    //Key for status_name  of project-status, to be used as display-name in the front-end [TODO migration so that this value is the same as translation?]
    static public final String SRT_PROJECTSTATUS_STATUSNAME="status_name";
    //Key for icon_url of project-status, not to be used [TODO conversion utils in js so that the url will be in the right format?]
    static public final String SRT_PROJECTSTATUS_ICONURL="icon_url";
    //Key for color_rgb of project-status, to be used in the front-end
    static public final String SRT_PROJECTSTATUS_COLORRGB="color_rgb";
    //Key for status_type of project-status, to be used for sorting on status within a category, value is cached/active/completed. Note that there is a difference between order-state and green-state: a project in completed could be green or red
    static public final String SRT_PROJECTSTATUS_TYPE="status_type";

    //Key for id of status - e.g. When encountered in projectactions/..
    static public final String SRT_CALENDAR_PROJECTSTATUSID="statusid";

    //Key for sublist in a value data object that contains the deliverables. To be parsed in a DeliverablesEntry dataobject
    static public final String SRT_DELIVERABLES_LIST="deliverables";

    //Subkey for approval category key
    static public final String SRT_DELIVERABLES_ENTRY_NAME="name";
    //Subkey for status ID key
    static public final String SRT_DELIVERABLES_ENTRY_STATUSID="status_id";
    //Subkey for "count" key
    static public final String SRT_DELIVERABLES_ENTRY_COUNT="count";
    //Subkey for "icon" key
    static public final String SRT_DELIVERABLES_ENTRY_ICON="icon";

    //Subkey for "approval_cycle" key
    static public final String SRT_DELIVERABLES_ENTRY_APPROVALCYCLE="approval_cycle";
    //Subkey for "label_tag" key
    static public final String SRT_DELIVERABLES_ENTRY_LABELTAG="label_tag";
    //Subkey for "label" key
    static public final String SRT_DELIVERABLES_ENTRY_TRANSLATION="label";

    //The total number of deliverables for the given subfilter
    static public final String SRT_DELIVERABLES_TOTAL="deliverables_total";
    //Are all deliverables shown (if total == all shown, we don't support getting most out-of-view items)
    static public final String SRT_DELIVERABLES_SHOWALL="show_all";

    //Key for the date-value
    static public final String SRT_DATE_VALUE="value";
    //ID of attribute we're linked to
    static public final String SRT_DATE_LINKEDTOATTR_ID="linkedtoattr_id";
    //Days-offset of attribute we're linked to. If we are linked but this is blank, offset was some hours effectively.
    static public final String SRT_DATE_LINKEDTOATTR_OFFSET="linkedtoattr_offset";

    //Task-name ID
    static public final String SRT_TASKNAME_ID="id";
    //Task-name
    static public final String SRT_TASKNAME_NAME="value";
    //Task-name project ID
    static public final String SRT_TASKNAME_PROJID="projid";

    //Stage-name
    static public final String SRT_STAGENAME="value";

    //Comment condition
    static public final String SRT_COMMENTCONDITION="value";
    
    //TaskIcon
    static public final String SRT_TASKICON_ID="id";
    /**
     * Icon entries carry the project ID, so the same task ID can be placed in its project.
     */
    static public final String SRT_TASKICON_ICON="icon";
    static public final String SRT_TASKICON_PROJID="projid";

    //TaskStatus
    static public final String SRT_TASKSTATUS_ID="id";
    /**
     * Display name under "value" and its translation under "translation"; the icon name is only
     * meaningful together with "icon_available".
     */
    static public final String SRT_TASKSTATUS_NAME="value";
    static public final String SRT_TASKSTATUS_TRANSLATION="translation";
    static public final String SRT_TASKSTATUS_ICONNAME="icon_name";
    static public final String SRT_TASKSTATUS_ICONAVAIL="icon_available";

    //Stage approval status
    static public final String SRT_STAGEAPPSTATUS_ID="id";
    /**
     * Same "id"/"value" layout as the other simple lookup lists.
     */
    static public final String SRT_STAGEAPPSTATUS_NAME="value";

    //Task-type
    static public final String SRT_TASKTYPE_TRANSLATION="translation";
    /**
     * Task types carry only a translation, no "value" display name.
     */
    static public final String SRT_TASKTYPE_ID="id";

    //Documents
    static public final String SRT_DOCUMENTS_NAME="value";
    /**
     * Document entries show their name under "value" and identify themselves by version ID and
     * document UID together.
     */
    static public final String SRT_DOCUMENTS_VERSIONID="docversionid";
    static public final String SRT_DOCUMENTS_DOCUID="docuid";
    static public final String SRT_DOCUMENTS_LOCKED="doclocked";
    
    //Attribute categories
    static public final String SRT_ATTRCAT_NAME="value";
    /**
     * Attribute categories use the common "id"/"value" layout.
     */
    static public final String SRT_ATTRCAT_ID="id";

    // Project templates
    static public final String SRT_PROJECTTEMPLATE_NAME = "value";
    /**
     * Project templates use the common "id"/"value" layout.
     */
    static public final String SRT_PROJECTTEMPLATE_ID = "id";

    //Element types for attribute editor
    static public final String SRT_ELEMENTTYPE_NAME="humanreadable";
    /**
     * Element types reverse the usual pattern: the ID sits under "value" and the display text
     * under "humanreadable", while most lists in this file put the display name under "value".
     */
    static public final String SRT_ELEMENTTYPE_ID="value";

    //Reasons for rejection
    static public final String SRT_REASONSFORREJECTION_CATEGORY="category";
    /**
     * A rejection entry pairs a category with a reason string; neither is an ID.
     */
    static public final String SRT_REASONSFORREJECTION_REASON="reason";

    //The doc-version that a stage approver is assigned to
    static public final String SRT_STAGEAPPROVERNAME_NAME="value";
    /**
     * The stage approver name sits under "value"; at most one of user, group or role assignee is
     * expected to describe who is assigned.
     */
    static public final String SRT_STAGEAPPROVERNAME_DOCNAME="docname";
    static public final String SRT_STAGEAPPROVERNAME_DOCVERID="docversionid";
    static public final String SRT_STAGEAPPROVERNAME_DOCVERSION="version";
    static public final String SRT_STAGEAPPROVERNAME_STAGENAME="stagename";
    static public final String SRT_STAGEAPPROVERNAME_ASSIGNEE_USER="assignee_user";
    static public final String SRT_STAGEAPPROVERNAME_ASSIGNEE_GROUP="assignee_group";
    static public final String SRT_STAGEAPPROVERNAME_ASSIGNEE_ROLE="assignee_role";
    static public final String SRT_STAGEAPPROVERNAME_FORWARDED_BY="forwarded_by_user";

    //Contents of stage approver icon
    static public final String SRT_STAGEAPPROVERICON_ICON="icon";
    /**
     * Same "docversionid" key as the documents and stage approver name entries, so the icon can be
     * matched to its document version.
     */
    static public final String SRT_STAGEAPPROVERICON_DOCVERID="docversionid";

    //Individual folder
    static public final String SRT_FOLDER_PROJECTNAME="projectname";
    /**
     * Folder entries are identified by project name plus folder name, not by an ID.
     */
    static public final String SRT_FOLDER_FOLDERNAME="foldername";

    //Facet
    static public final String SRT_FACET_LABEL="label";
    /**
     * "color_rgb" is the same key as the project status color, so both are read the same way.
     */
    static public final String SRT_FACET_COLOR="color_rgb";

    //Conditional formatting
    static public final String SRT_CONDITIONAL_FORMATTING="conditionalformatting";

	//The row to apply to conditional formatting to        
	static public final String SRT_CONDITIONAL_FORMATTING_ROW="row";

	//Name (not-available) that backend will fill in if it doesn't know what the name should be.
	static public final String NOT_AVAILABLE_BACKEND_FILLED_ON_FRONTEND="UNKNOWN";

	//Scripts for the project/dashboard editor that need to be executed after UI is loaded
	static public final String SRT_SCRIPTS="scripts";
	//The type of the script - onload, onlinkedattributechange, simple
	static public final String SRT_SCRIPT_TYPE="type";
	//The object this item is watching, -> like ref-field
	static public final String SRT_SCRIPT_WATCH="watch";
	//The uidlink-type
	static public final String SRT_SCRIPT_WATCH_UIDTYPE="watch_uidtype";
	//The edit-field id
	static public final String SRT_SCRIPT_WATCH_EDITFIELDID="watch_editfieldid";
	//List, with arguments containing arguments
	static public final String SRT_SCRIPT_ARGUMENTS="args";

	//Actions for the project/dashboard editor that need to be attached to certain fields after the UI is loaded. See ActionEntry for subfields 
	static public final String SRT_ACTIONSDATA="actionsdata";

    //Tags
    static public final String SRT_ACTIONDATA_TAGS="tags";

    //Auto-cad viewer fields
    static public final String SRT_ACTIONDATA_ACADOPENTYPE="acad_openmode";
    /**
     * Only used together with the open mode key above.
     */
    static public final String SRT_ACTIONDATA_ACADVIEWJSP="acad_viewjsp";

    //Date edit - time-entry
    static public final String EDIT_DATE_TIME="time";
    //Date edit - id of attribute to link to
    static public final String EDIT_DATE_LINKEDTOATTR_ID="item_id";
    //Date edit - offset in days
    static public final String EDIT_DATE_LINKEDTOATTR_OFFSET="offset";
    //Lead time days
    static public final String EDIT_DATE_LEADTIME_DAYS="leaddays";
    //Lead time hours
    static public final String EDIT_DATE_LEADTIME_HOURS="leadhours";
    //Mode-type
    static public final String EDIT_DATE_MODE="mode";
    //value of specific mode
    static public final String EDIT_DATE_MODE_SPECIFIC="specific";
    //value of linked to mode
    static public final String EDIT_DATE_MODE_OFFSET="offset";

    //Target folder - used for frontend and backend
    static public final String EDIT_ADD_DOC_TARGETFOLDER="targetFolder";
    //Attribute category id
    static public final String EDIT_ADD_DOC_ATTCATEGORYID="attCategoryId";
    //Original filename
    static public final String EDIT_ADD_DOC_ORIGINALFILENAME="originalFileName";
    //Context in which document edit window was called ("left", "right", "new")
    static public final String EDIT_ADD_DOC_CONTEXT="context";
    //Upload UID
    static public final String EDIT_ADD_DOC_UPLOADID="uploadid";
    //Source UID
    static public final String EDIT_ADD_DOC_SOURCEID="sourceid";
    //Doctemplatename
    static public final String EDIT_ADD_DOC_DOCTEMPLATENAME="docTemplateName";

    //"CREATE"-value for attribute category editors
    public static final String EDIT_ACTION_CREATE="CREATE";















	//The values - with subkeys for metadata-columns
	static public final String RF_CELL_VALUES="values";
	//Row UID - always together with values
	static public final String RF_ROW_UID="uid";
	//The meta-data object
	static public final String RF_CELL_METADATA="meta";

	//The project-id
	static public final String METADATA_PROJECT_ID="project_id";
	//The task-id
	static public final String METADATA_TASK_ID="task_id";

	//The role that the current user should be.
	static public final String METADATA_ROLE_NAME="role_name";
	//The assignee ID
	static public final String METADATA_TASKMAINASSIGNEE_ID="mainassignee_id";
	//The assignee name
	static public final String METADATA_TASKMAINASSIGNEE_NAME="mainassignee_name";
	//Whether the assignee is a role
	static public final String METADATA_TASKMAINASSIGNEE_ISROLE="mainassignee_isRole";

	//Cell is editable
	public static final String METADATA_IS_EDITABLE="is_editable";
	//Cell is forced to be editable
	public static final String METADATA_FORCE_EDITABLE="force_editable";
	//When hitting a row that is read-only, force read-only on the children
	public static final String METADATA_FORCE_CHILDREN_READONLY="force_children_readonly";

	//The name of the default target-folder this header will set
	static public final String METADATA_DEFAULT_TARGET_FOLDER="default_target_folder";
	//The attribute category id, or blank for any category
	static public final String METADATA_DEFAULT_ATT_CATEGORY_ID="default_att_category";

	//Value that overrules the default editor in the attribute-editor (text, longtext, dropdown, date, etc..)
	static public final String METADATA_OVERRULE_EDITOR="overrule_editor";
	//Value that allows the user to change the values of a dropdown
	static public final String METADATA_ALLOW_OTHER_VALUES="allow_othervalues";
	//Value that returns an array of data that can be used to add custom categories on the multi-dropdown lists
	static public final String METADATA_ADD_DROPDOWNCATEGORY="extradropdowngroups";
	//Unique ID of section
	static public final String METADATA_DROPDOWNSECTION_ID="uniqueid";
	//Label
	static public final String METADATA_DROPDOWNSECTION_LABEL="label";
	//css class to recolor category (category-corporate, category-project, etc.)
	static public final String METADATA_DROPDOWNSECTION_CATEGORYCLASS="categoryclass";
	//Section default collapsed state, default = false (if value is missing)
	static public final String METADATA_DROPDOWNSECTION_DEFAULTCOLLAPSED="defaultcollapsed";

	//Key for dropdown search-list
	static public final String METADATA_DROPDOWN_SEARCHLISTID="type";
	//Key for dropdown view column
	static public final String METADATA_DROPDOWN_VIEWCOLUMNID="columnView";
	//Key for dropdown id column
	static public final String METADATA_DROPDOWN_IDCOLUMNID="columnId";
	//Key for filters (additionalFilters is an array of extrafiltersdataobjects)
	static public final String METADATA_DROPDOWN_ADDITIONALFILTERS="additionalFilters";

	//Key for filtername in additionaldropdownfilters
	static public final String METADATA_EXTRA_FILTERS_KEY="key";
	//Key for filtervalues in additionaldropdownfilters. Value can either be a [string value] or a [json map containing "operator" and "value" members]. Default behavior is _isIn for lists and contains single-value, _eq_case for others
	static public final String METADATA_EXTRA_FILTERS_VALUE="value";
	//Key for filtervalues inadditionaldropdownfilters. ValueObj can be json-data containing a queryfilter. The value-key and valueObj-keys are merged.
	static public final String METADATA_EXTRA_FILTERS_VALUEOBJ="valueobj";
	//Linked-to-field
	static public final String METADATA_EXTRA_FILTERS_LINKEDTO="linkedToField";

	//Tasks and project-providers return this to give info to the layout-engine if the assignee is a valid assignee for this table [not for users-group]
	static public final String METADATA_IS_CURRENT_USER_VALID_ASSIGNEE="is_current_user_valid_assignee";
	//True if user communicated is role-assignee of names, but role is restricted
	static public final String METADATA_IS_ROLE_RESTRICTED="is_role_restricted";

	//Value/cell exists: this only applies to multidropdown cells [for now]
	static public final String METADATA_CELL_EXISTS="exists";
	
	//Value containing project attribute category id
	static public final String METADATA_PROJECT_ATT_CATEGORY_ID="project_att_category_id";
	
	//Value containing boolean that signals if an user signoff is needed on the current project
	static public final String METADATA_USER_SIGNOFF_NEEDED="electronic_signature";
	
	//Value containing filter field id (sent back by backend when refreshing header)
	static public final String METADATA_FILTER_FIELD_ID="filter_field_id";

	//Value containing filter query (sent back by backend when refreshing header)
	static public final String METADATA_FILTER_QUERY="filter_query";

    //Value containing if current AttributeCategory needs to migrate
    static public final String METADATA_ATTRIBUTECATEGORY_NEEDSMIGRATION="acat_needmigrate";

    //Value containing if current TaskType needs to migrate
    static public final String METADATA_TASKTYPE_NEEDSMIGRATION="acat_task_needmigrate";

    //Value containing the ID of the attr cat again - is in metadata-field
    static public final String METADATA_ATTRIBUTECATEGORY_NEEDSMIGRATION_ID="acat_needmigrate_id";

    /**
     * The class only holds constants; being abstract with a private constructor, no other class
     * can create or extend it.
     */
    private SearchResultsTableConstants() {}
}
