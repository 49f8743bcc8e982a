-- tables and seed rows
-- Projects, templates, members, permissions, statuses, tasks, task types, events, threads,
-- discussions and notifications. Columns follow the names the DB classes use (their Columns and
-- the SQL they run); rights of project members are the columns V, A, U, D, Ch, SA, Dl, T, CA, CB.

-- DocTaskDB.java
CREATE TABLE IF NOT EXISTS Doc_Tasks (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_Version_Id NVARCHAR(64),
	Statis_id NVARCHAR(64),
	View_type INT,
	Started_Date DATETIME,
	Finished_Date DATETIME,
	Message NVARCHAR(4000),
	Log_File NVARCHAR(4000),
	annotation INT
);
-- DocThreadDB.java
CREATE TABLE IF NOT EXISTS Doc_Threads (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_ID NVARCHAR(64),
	Title NVARCHAR(4000),
	Author_Id NVARCHAR(64),
	Created_Date DATETIME,
	Last_Updated_Date DATETIME,
	Total_Messages INT
);
-- DocThreadMessageDB.java
CREATE TABLE IF NOT EXISTS Doc_Thread_Messages (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_ID NVARCHAR(64),
	Thread_Id NVARCHAR(64),
	Author_Id NVARCHAR(64),
	Reply_Id NVARCHAR(64),
	Message NVARCHAR(4000),
	Quoted_Message NVARCHAR(4000),
	Posted_Date DATETIME
);
-- DocWcEventDB.java
CREATE TABLE IF NOT EXISTS doc_wc_event (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Event_Id NVARCHAR(64),
	Project_Id NVARCHAR(64),
	Doc_Id NVARCHAR(64),
	DocVersion_ID NVARCHAR(64),
	Fire_History_Event BIT DEFAULT 0,
	Fire_Mail_Event BIT DEFAULT 0,
	NotifyAt INT
);
-- FavoriteProjectDB.java
CREATE TABLE IF NOT EXISTS Favorite_Projects (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	User_Id NVARCHAR(64),
	Added_Date DATETIME
);
-- ProjectApproverDB.java
CREATE TABLE IF NOT EXISTS project_approver_list (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	User_ID NVARCHAR(64),
	Group_ID NVARCHAR(64)
);
-- ProjectAttributeDB.java
CREATE TABLE IF NOT EXISTS Project_Attributes (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	Attr_Id NVARCHAR(64),
	Attr_Value NVARCHAR(4000),
	Attr_Value_XML VARBINARY(10000000),
	Uses_XML_Value BIT DEFAULT 0
);
-- ProjectCharacteristicDB.java
CREATE TABLE IF NOT EXISTS Project_Characteristics (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Char_Id NVARCHAR(64),
	Project_Id NVARCHAR(64)
);
-- ProjectDB.java
CREATE TABLE IF NOT EXISTS Projects (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	ProjectName NVARCHAR(4000),
	Manager_Id NVARCHAR(64),
	Description NVARCHAR(4000),
	Thumbnail_Url NVARCHAR(4000),
	IsTemplate BIT DEFAULT 0,
	Customer_Id NVARCHAR(64),
	Location_Id NVARCHAR(64),
	Salesperson_Id NVARCHAR(64),
	Modified_date DATETIME,
	Category_Id NVARCHAR(64),
	Created_Date DATETIME,
	Creator_Id NVARCHAR(64),
	Creator_Delegate_Id NVARCHAR(64),
	Status_id NVARCHAR(64),
	Status INT DEFAULT 1,
	Due_Date DATETIME,
	Group_PM BIT DEFAULT 0,
	Project_Creation_Form NVARCHAR(4000),
	SRC_PROJECT_ID NVARCHAR(64),
	DOC_LIB_TEMPLATE_ID NVARCHAR(64),
	DOC_LIB_TEMPLATE_Type INT,
	AutoName_Prefix NVARCHAR(4000),
	AutoName_Suffix NVARCHAR(4000),
	AutoName_Counter_Length INT,
	AutoName_Option INT,
	TemplateConfigID NVARCHAR(64),
	RuleSet_Collection_ID NVARCHAR(64),
	DueDate_Attribute_ID NVARCHAR(64),
	DueDate_Offset BIGINT,
	SRC_TEMPLATE_ID NVARCHAR(64),
	DocRendering_Setup_XML VARBINARY(10000000)
);
-- ProjectGroupMemberDB.java
CREATE TABLE IF NOT EXISTS Project_Group_Members (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	Group_ID NVARCHAR(64),
	Role_ID NVARCHAR(64),
	Assignee_ID NVARCHAR(64)
);
-- ProjectHistoryDB.java
CREATE TABLE IF NOT EXISTS Project_History (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_id NVARCHAR(64),
	DocVersion_ID NVARCHAR(64),
	Task_ID NVARCHAR(64),
	Event_id NVARCHAR(64),
	Operator_id NVARCHAR(64),
	Delegator_Id NVARCHAR(64),
	Event_Date DATETIME,
	Old_Value NVARCHAR(4000),
	New_Value NVARCHAR(4000),
	Extra_Info NVARCHAR(4000)
);
-- ProjectRelationDB.java
CREATE TABLE IF NOT EXISTS Project_Relations (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Parent_Project_Id NVARCHAR(64),
	Child_Project_Id NVARCHAR(64)
);
-- ProjectStatusesDB.java
CREATE TABLE IF NOT EXISTS Project_Statuses (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Status_Name NVARCHAR(4000),
	Icon_URL NVARCHAR(4000),
	Display_Order INT,
	IsActiveFlag SMALLINT,
	Translation_Tag NVARCHAR(4000),
	Color_RGB NVARCHAR(4000)
);
-- ProjectStatusesListDB.java
CREATE TABLE IF NOT EXISTS Project_Statuses_List (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	Status_Id NVARCHAR(64),
	DueDate_Attribute_ID NVARCHAR(64),
	DueDate_Offset BIGINT
);
-- ProjectTaskGroupPermissionDB.java
CREATE TABLE IF NOT EXISTS Project_Task_Group_Permissions (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	Group_Id NVARCHAR(64),
	Group_Member_Id NVARCHAR(64),
	FTP BIT DEFAULT 0,
	Deliverable BIT DEFAULT 0,
	Step BIT DEFAULT 0,
	TemplateStep BIT DEFAULT 0
);
-- ProjectTaskUserPermissionDB.java
CREATE TABLE IF NOT EXISTS Project_Task_User_Permissions (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	User_Id NVARCHAR(64),
	User_Member_Id NVARCHAR(64),
	FTP BIT DEFAULT 0,
	Deliverable BIT DEFAULT 0,
	Step BIT DEFAULT 0,
	TemplateStep BIT DEFAULT 0
);
-- ProjectThreadDB.java
CREATE TABLE IF NOT EXISTS Project_Threads (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	Title NVARCHAR(4000),
	Author_Id NVARCHAR(64),
	Created_Date DATETIME,
	Last_Updated_Date DATETIME,
	Total_Messages INT
);
-- ProjectThreadMessageDB.java
CREATE TABLE IF NOT EXISTS Project_Thread_Messages (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	Thread_Id NVARCHAR(64),
	Author_Id NVARCHAR(64),
	Reply_Id NVARCHAR(64),
	Message NVARCHAR(4000),
	Quoted_Message NVARCHAR(4000),
	Posted_Date DATETIME
);
-- ProjectUserMemberDB.java
CREATE TABLE IF NOT EXISTS Project_User_Members (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	User_ID NVARCHAR(64),
	Role_ID NVARCHAR(64)
);
-- ProjectWcEventDB.java
CREATE TABLE IF NOT EXISTS project_wc_event (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Event_Id NVARCHAR(64),
	Project_Id NVARCHAR(64),
	Folder_Id NVARCHAR(64),
	Fire_History_Event BIT DEFAULT 0,
	Fire_Mail_Event BIT DEFAULT 0,
	NotifyAt INT,
	syncToWF BIT DEFAULT 0
);
-- ProjectWcTaskChecklistItemDB.java
CREATE TABLE IF NOT EXISTS Project_WCTask_Checklist (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	Task_ID NVARCHAR(64),
	Checklist_ID NVARCHAR(64),
	Is_Checked BIT DEFAULT 0,
	Check_User_ID NVARCHAR(64),
	Check_Delegate_ID NVARCHAR(64),
	Check_Date DATETIME
);
-- ProjectWcTaskDB.java
CREATE TABLE IF NOT EXISTS PROJECT_WCTASKS (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	Task_type_ID NVARCHAR(64),
	Task_Name NVARCHAR(4000),
	Task_Description NVARCHAR(4000),
	Created_Date DATETIME,
	Started_Date DATETIME,
	Due_Date DATETIME,
	Estimated_DAte DATETIME,
	Completed_DAte DATETIME,
	Lead_Time BIGINT,
	Task_Status_ID NVARCHAR(64),
	Task_Owner_ID NVARCHAR(64),
	Group_Owner BIT DEFAULT 0,
	Task_Creator_ID NVARCHAR(64),
	Creator_Delegate_Id NVARCHAR(64),
	prev_owner_id NVARCHAR(64),
	Previous_Owner_Group BIT DEFAULT 0,
	OverDue_Notification_Sent BIT DEFAULT 0,
	OverDue_Notification_Sent_At DATETIME,
	Link_Predecessors_Docs BIT DEFAULT 0,
	Start_Task_Condition INT,
	Allow_Manual_Start BIT DEFAULT 0,
	New_Project_Status_ID NVARCHAR(64),
	Master_ID NVARCHAR(64),
	Workflow_XML VARBINARY(10000000),
	Workflow_Signature NVARCHAR(4000),
	Wf_Report_XML VARBINARY(10000000),
	isWF BIT DEFAULT 0,
	Main_Assignee_ID NVARCHAR(64),
	DueDate_Attribute_ID NVARCHAR(64),
	DueDate_Offset INT,
	Delegate_Id NVARCHAR(64),
	Signed_Task BIT DEFAULT 0
);
-- ProjectWcTaskDocDB.java
CREATE TABLE IF NOT EXISTS Project_WCTask_Documents (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	Task_ID NVARCHAR(64),
	doc_version_ID NVARCHAR(64)
);
-- ProjectWcTaskSpecificationDB.java
CREATE TABLE IF NOT EXISTS Project_WCTask_Specifications (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	Task_Id NVARCHAR(64),
	Attr_Id NVARCHAR(64),
	Attr_Value NVARCHAR(4000),
	Attr_Value_XML VARBINARY(10000000),
	Uses_XML_Value BIT DEFAULT 0
);
-- ProjectWcTaskThreadDB.java
CREATE TABLE IF NOT EXISTS Project_WcTask_Threads (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	Task_ID NVARCHAR(64),
	Title NVARCHAR(4000),
	Author_Id NVARCHAR(64),
	Created_Date DATETIME,
	Last_Updated_Date DATETIME,
	Total_Messages INT
);
-- ProjectWcTaskThreadMessageDB.java
CREATE TABLE IF NOT EXISTS Project_Wctask_Thread_Messages (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	Task_ID NVARCHAR(64),
	Thread_Id NVARCHAR(64),
	Author_Id NVARCHAR(64),
	Reply_Id NVARCHAR(64),
	Message NVARCHAR(4000),
	Quoted_Message NVARCHAR(4000),
	Posted_Date DATETIME
);
-- PushThroughconfigDB.java
CREATE TABLE IF NOT EXISTS Push_Through_Folders (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(4000),
	DestinationUNC NVARCHAR(4000),
	RenameTo NVARCHAR(4000),
	Type INT,
	Active INT,
	Status INT,
	Workflow_Connection BIT DEFAULT 0,
	Synchronization_Type INT,
	Doc_Archive_LocationUNC NVARCHAR(4000)
);
-- TaskDB.java
CREATE TABLE IF NOT EXISTS Tasks (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Task_Name NVARCHAR(4000),
	Label_Tag NVARCHAR(4000),
	Launch_JSP NVARCHAR(4000),
	Details_JSP NVARCHAR(4000),
	Task_EXE NVARCHAR(4000)
);
-- TemplateConfigSetupDB.java
CREATE TABLE IF NOT EXISTS Template_Config_Setup (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Template_Id NVARCHAR(64),
	DocCreation_Setup_XML VARBINARY(10000000),
	landing_page_JSON VARBINARY(10000000),
	lock_project_status BIT DEFAULT 0
);
-- TicketParameterDB.java
CREATE TABLE IF NOT EXISTS Ticket_Parameters (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Task_ID NVARCHAR(64),
	Param_Name NVARCHAR(4000),
	Param_Label_Tag NVARCHAR(4000),
	Param_Type INT
);
-- WFEngineWaitDB.java
CREATE TABLE IF NOT EXISTS wf_waittriggers (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Trigger_ID NVARCHAR(64),
	Workflow_ID NVARCHAR(64),
	Wait_Until DATETIME
);
-- WcEventDB.java
CREATE TABLE IF NOT EXISTS wc_Events (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Event_name NVARCHAR(4000),
	Event_Language_Str NVARCHAR(4000),
	Event_Type INT,
	Fire_History_Event BIT DEFAULT 0,
	Fire_Mail_Event BIT DEFAULT 0,
	Display_Lang_Str NVARCHAR(4000),
	NotifyAt INT,
	Display_Order INT,
	syncToWF BIT DEFAULT 0
);
-- WcStatusDB.java
CREATE TABLE IF NOT EXISTS WC_Statuses (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Status_Name NVARCHAR(4000),
	Status_Type SMALLINT,
	Translation_Tag NVARCHAR(4000),
	Display_Order INT,
	Icon_URL NVARCHAR(4000),
	real_image VARBINARY(10000000)
);
-- WcTaskTypeChecklistItemDB.java
CREATE TABLE IF NOT EXISTS WCTASK_TYPE_CHECKLIST (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Task_Type_ID NVARCHAR(64),
	Item_Name NVARCHAR(4000),
	Display_Order INT
);
-- WcTaskTypeDB.java
CREATE TABLE IF NOT EXISTS WCTask_type (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Type_Name NVARCHAR(4000),
	Description NVARCHAR(4000),
	Creator_ID NVARCHAR(64),
	Finish_if_Compeleted BIT DEFAULT 0,
	Approximate_Length INT,
	Approximate_Time INT,
	Properties INT,
	def_doc_attr_cat_id NVARCHAR(64),
	def_doc_folder_name NVARCHAR(4000),
	documents_prefs INT,
	discussions_prefs INT,
	Discussion_Context INT,
	Show_Document_Discussions BIT DEFAULT 0,
	Workflow_XML VARBINARY(10000000),
	Workflow_Signature NVARCHAR(4000),
	Layout_XML VARBINARY(10000000),
	Layout_XML_Dirty BIT DEFAULT 0,
	Icon_URL NVARCHAR(4000),
	DocCreation_Setup_XML VARBINARY(10000000),
	DocRendering_Setup_XML VARBINARY(10000000),
	Restrict_Assignees BIT DEFAULT 0,
	Main_Assignee_ID NVARCHAR(64),
	Empty_Spec_Clean_ProjAttr BIT DEFAULT 0,
	Automatically_Deleted BIT DEFAULT 0,
	Deep_Validation BIT DEFAULT 0,
	DueDate_Attribute_ID NVARCHAR(64),
	DueDate_Offset BIGINT,
	DueDate_Editable BIT DEFAULT 0,
	Passwd_Req_On_Completion INT,
	Dashboard_ID NVARCHAR(64)
);
-- WcTaskTypeSpecificationDB.java
CREATE TABLE IF NOT EXISTS WCTask_Type_Specification_Map (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Task_Type_ID NVARCHAR(64),
	Attr_Id NVARCHAR(64),
	Is_Required BIT DEFAULT 0,
	Display_order INT
);
-- WcTaskTypeStatusDB.java
CREATE TABLE IF NOT EXISTS WCTask_Type_Status (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Task_Type_ID NVARCHAR(64),
	Status_ID NVARCHAR(64)
);
-- DiscussionMentionMgrDB.java
CREATE TABLE IF NOT EXISTS Discussion_Mention (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Discussion_Thread_ID NVARCHAR(64),
	Discussion_Message_ID NVARCHAR(64),
	User_ID NVARCHAR(64),
	Project_ID NVARCHAR(64),
	Document_ID NVARCHAR(64)
);
-- DiscussionMessageMgrDB.java
CREATE TABLE IF NOT EXISTS Discussion_Message (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Discussion_Thread_ID NVARCHAR(64),
	Author_ID NVARCHAR(64),
	Message NVARCHAR(4000),
	Posted_Date DATETIME
);
-- DiscussionParticipantMgrDB.java
CREATE TABLE IF NOT EXISTS Discussion_Participant (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Discussion_Thread_ID NVARCHAR(64),
	User_ID NVARCHAR(64)
);
-- DiscussionThreadDB.java
CREATE TABLE IF NOT EXISTS Discussion_Thread (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Title NVARCHAR(4000),
	Author_ID NVARCHAR(64),
	Created_Date DATETIME,
	Project_ID NVARCHAR(64),
	Task_ID NVARCHAR(64),
	Document_ID NVARCHAR(64)
);
-- ProjectWorkflowDB.java
CREATE TABLE IF NOT EXISTS PROJECT_WORKFLOW (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	Doc_Folder_Id NVARCHAR(64)
);
-- ProjectDB.markAsDeleted (thumbnail URLs of project folders)
CREATE TABLE IF NOT EXISTS proj_folder_thumbnail_storage (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID NVARCHAR(64),
	Folder_ID NVARCHAR(64),
	Thumbnail VARBINARY
);
-- ProjectMgrDB.restoreProject (identities of submitted approvals, joined to Submitted_Approval_Status)
CREATE TABLE IF NOT EXISTS Submitted_Approval_Identity (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Submitted_Approval_Status_ID VARCHAR(16),
	User_Id VARCHAR(16),
	Group_Id VARCHAR(16)
);
-- ProjectDocDB.java
CREATE TABLE IF NOT EXISTS Project_Docs (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	Folder_Id NVARCHAR(64),
	Doc_Id NVARCHAR(64),
	Version_Id NVARCHAR(64),
	PushThrough_Status SMALLINT
);
-- ProjectGroupPermissionDB.java
CREATE TABLE IF NOT EXISTS Project_Group_Permissions (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	Group_Id NVARCHAR(64),
	Group_Member_Id NVARCHAR(64),
	V BIT DEFAULT 0,
	A BIT DEFAULT 0,
	U BIT DEFAULT 0,
	D BIT DEFAULT 0,
	Ch BIT DEFAULT 0,
	SA BIT DEFAULT 0,
	Dl BIT DEFAULT 0,
	T BIT DEFAULT 0,
	CA BIT DEFAULT 0,
	CB BIT DEFAULT 0
);
-- ProjectUserPermissionDB.java
CREATE TABLE IF NOT EXISTS Project_User_Permissions (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id NVARCHAR(64),
	User_Id NVARCHAR(64),
	User_Member_Id NVARCHAR(64),
	V BIT DEFAULT 0,
	A BIT DEFAULT 0,
	U BIT DEFAULT 0,
	D BIT DEFAULT 0,
	Ch BIT DEFAULT 0,
	SA BIT DEFAULT 0,
	Dl BIT DEFAULT 0,
	T BIT DEFAULT 0,
	CA BIT DEFAULT 0,
	CB BIT DEFAULT 0
);
-- WcTasksRelationsDB.java
CREATE TABLE IF NOT EXISTS WcTasks_Relations (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	WcTask_Id NVARCHAR(64),
	Predecessor_Id NVARCHAR(64)
);

-- The settings of users for discussion threads (marked deleted with their threads and users).
CREATE TABLE IF NOT EXISTS Discussion_User_Settings (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Discussion_Thread_ID NVARCHAR(64),
	User_ID NVARCHAR(64)
);

-- Seed rows: the built-in task statuses (WcStatus.Status), the standard project statuses
-- (ProjectStatusesDB.StandardStatusesID) and the events of the event catalogue that the code
-- names. Event types: 1 project, 2 document, 3 approval, 4 task, 5 user management.
MERGE INTO WC_Statuses (ID, Deleted, Status_Name, Status_Type, Translation_Tag, Display_Order) KEY (ID) VALUES
	('00001_0000000001', 0, 'Created', 1, 'WCSTATUS_CREATED', 1),
	('00001_0000000002', 0, 'In Progress', 2, 'WCSTATUS_INPROGRESS', 2),
	('00001_0000000003', 0, 'Completed', 3, 'WCSTATUS_COMPLETED', 3),
	('00001_0000000004', 0, 'Workflow Error', 4, 'WCSTATUS_WORKFLOWERROR', 4),
	('00001_0000000005', 0, 'Workflow Canceled', 6, 'WCSTATUS_WORKFLOWCANCELED', 5);

MERGE INTO Project_Statuses (ID, Deleted, Status_Name, Icon_URL, Display_Order, IsActiveFlag, Translation_Tag) KEY (ID) VALUES
	('00001_0000000001', 0, 'Active', '', 1, 1, 'PS_ACTIVE'),
	('00001_0000000002', 0, 'Non Active', '', 2, 0, 'PS_NONACTIVE'),
	('00001_0000000003', 0, 'Completed', '', 3, 2, 'PS_COMPLETED'),
	('00001_0000000005', 0, 'On Hold', '', 4, 0, 'PS_ONHOLD'),
	('00001_0000000006', 0, 'Canceled', '', 5, 0, 'PS_CANCELED'),
	('00001_0000000007', 0, 'Archived', '', 6, 3, 'PS_ARCHIVED');

MERGE INTO wc_Events (ID, Deleted, Event_name, Event_Language_Str, Event_Type, Fire_History_Event, Fire_Mail_Event, Display_Lang_Str, NotifyAt, Display_Order, syncToWF) KEY (ID) VALUES
	('00001_0000000001', 0, 'Project modified', 'EVENT_PROJECT_MODIFIED', 1, 1, 1, 'EVENT_PROJECT_MODIFIED', 1, 1, 0),
	('00001_0000000002', 0, 'Project member added', 'EVENT_PROJECT_MEMBER_ADDED', 1, 1, 1, 'EVENT_PROJECT_MEMBER_ADDED', 1, 2, 0),
	('00001_0000000003', 0, 'Project member removed', 'EVENT_PROJECT_MEMBER_REMOVED', 1, 1, 1, 'EVENT_PROJECT_MEMBER_REMOVED', 1, 3, 0),
	('00001_0000000004', 0, 'Document added', 'EVENT_DOCUMENT_ADDED', 2, 1, 1, 'EVENT_DOCUMENT_ADDED', 1, 1, 0),
	('00001_0000000005', 0, 'Task assigned', 'EVENT_TASK_ASSIGNED', 4, 1, 1, 'EVENT_TASK_ASSIGNED', 1, 1, 0),
	('00001_0000000008', 0, 'Approval rejected', 'EVENT_APPROVAL_REJECTED', 3, 1, 1, 'EVENT_APPROVAL_REJECTED', 1, 1, 0),
	('00001_0000000009', 0, 'Approval finished', 'EVENT_APPROVAL_FINISHED', 3, 1, 1, 'EVENT_APPROVAL_FINISHED', 1, 2, 0),
	('00001_0000000010', 0, 'Approval started', 'EVENT_APPROVAL_STARTED', 3, 1, 1, 'EVENT_APPROVAL_STARTED', 1, 3, 0),
	('00001_0000000013', 0, 'Approval due', 'EVENT_APPROVAL_DUE', 3, 1, 1, 'EVENT_APPROVAL_DUE', 1, 4, 0),
	('00001_0000000035', 0, 'Approval stage finished', 'EVENT_APPROVAL_STAGE_FINISHED', 3, 1, 1, 'EVENT_APPROVAL_STAGE_FINISHED', 1, 5, 0),
	('00001_0000000052', 0, 'Approval comment', 'EVENT_APPROVAL_COMMENT', 3, 1, 1, 'EVENT_APPROVAL_COMMENT', 1, 6, 0),
	('00001_0000000064', 0, 'Approval stage started', 'EVENT_APPROVAL_STAGE_STARTED', 3, 1, 1, 'EVENT_APPROVAL_STAGE_STARTED', 1, 7, 0),
	('00001_0000000065', 0, 'Approval stage rejected', 'EVENT_APPROVAL_STAGE_REJECTED', 3, 1, 1, 'EVENT_APPROVAL_STAGE_REJECTED', 1, 8, 0),
	('00001_0000000018', 0, 'User login name changed', 'EVENT_USER_LOGIN_CHANGED', 5, 1, 0, 'EVENT_USER_LOGIN_CHANGED', 0, 1, 0),
	('00001_0000000020', 0, 'User email changed', 'EVENT_USER_EMAIL_CHANGED', 5, 1, 0, 'EVENT_USER_EMAIL_CHANGED', 0, 2, 0),
	('00001_0000000021', 0, 'User created', 'EVENT_USER_CREATED', 5, 1, 0, 'EVENT_USER_CREATED', 0, 3, 0),
	('00001_0000000022', 0, 'User active until changed', 'EVENT_USER_ACTIVE_UNTIL', 5, 1, 0, 'EVENT_USER_ACTIVE_UNTIL', 0, 4, 0),
	('00001_0000000038', 0, 'User modified', 'EVENT_USER_MODIFIED', 5, 1, 0, 'EVENT_USER_MODIFIED', 0, 5, 0),
	('00001_0000000044', 0, 'User added to group', 'EVENT_USER_ADDED_TO_GROUP', 5, 1, 0, 'EVENT_USER_ADDED_TO_GROUP', 0, 6, 0),
	('00001_0000000045', 0, 'User removed from group', 'EVENT_USER_REMOVED_FROM_GROUP', 5, 1, 0, 'EVENT_USER_REMOVED_FROM_GROUP', 0, 7, 0),
	('00001_0000000046', 0, 'User role added', 'EVENT_USER_ROLE_ADDED', 5, 1, 0, 'EVENT_USER_ROLE_ADDED', 0, 8, 0),
	('00001_0000000047', 0, 'User role removed', 'EVENT_USER_ROLE_REMOVED', 5, 1, 0, 'EVENT_USER_ROLE_REMOVED', 0, 9, 0),
	('00001_0000000053', 0, 'User deleted', 'EVENT_USER_DELETED', 5, 1, 0, 'EVENT_USER_DELETED', 0, 10, 0),
	('00001_0000000183', 0, 'User password changed', 'EVENT_USER_PASSWORD_CHANGED', 5, 1, 0, 'EVENT_USER_PASSWORD_CHANGED', 0, 11, 0);
