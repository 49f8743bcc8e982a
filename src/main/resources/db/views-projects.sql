-- views, functions (CREATE ALIAS) and procedures
-- Projects, tasks, task types, members, permissions, project documents, events and threads.
-- Column names carry the prefixes the DB classes read (P_, WCT_, WCTT_, M_, PR_, ...).

-- Functions (H2 aliases to static Java methods of com.dorviza.webcenter.src.root.ProjectDBFunctions).
CREATE FORCE ALIAS IF NOT EXISTS is_deleted_in FOR "com.dorviza.webcenter.src.root.ProjectDBFunctions.isDeletedIn";
CREATE FORCE ALIAS IF NOT EXISTS get_doc_name_of_version FOR "com.dorviza.webcenter.src.root.ProjectDBFunctions.getDocNameOfVersion";
CREATE FORCE ALIAS IF NOT EXISTS get_doc_name_in_project FOR "com.dorviza.webcenter.src.root.ProjectDBFunctions.getDocNameInProject";
CREATE FORCE ALIAS IF NOT EXISTS get_highest_projectname FOR "com.dorviza.webcenter.src.root.ProjectDBFunctions.getHighestProjectName";
CREATE FORCE ALIAS IF NOT EXISTS project_group_members_count FOR "com.dorviza.webcenter.src.root.ProjectDBFunctions.projectGroupMembersCount";
CREATE FORCE ALIAS IF NOT EXISTS CHECK_CYCLIC_DEPENDENCY_WFTASK FOR "com.dorviza.webcenter.src.root.ProjectDBFunctions.checkCyclicDependencyWfTask";
CREATE FORCE ALIAS IF NOT EXISTS figureOutTaskName FOR "com.dorviza.webcenter.src.root.ProjectDBFunctions.figureOutTaskName";

-- A project (P_) with its user manager (U_, L_), group manager (G_) and customer company (C_).
CREATE OR REPLACE FORCE VIEW ProjectsQ AS
SELECT P.ID AS P_Id,
	P.Deleted AS P_Deleted,
	P.last_modified AS P_Last_Modified,
	P.ProjectName AS P_ProjectName,
	P.Manager_Id AS P_Manager_Id,
	P.Description AS P_Description,
	P.Thumbnail_Url AS P_Thumbnail_Url,
	P.IsTemplate AS P_IsTemplate,
	P.Customer_Id AS P_Customer_Id,
	P.Location_Id AS P_Location_Id,
	P.Salesperson_Id AS P_Salesperson_Id,
	P.Modified_date AS P_Modified_date,
	P.Category_Id AS P_Category_Id,
	P.Created_Date AS P_Created_Date,
	P.Creator_Id AS P_Creator_Id,
	P.Creator_Delegate_Id AS P_Creator_Delegate_Id,
	P.Status_id AS P_Status_id,
	P.Due_Date AS P_Due_Date,
	P.DueDate_Attribute_ID AS P_DueDate_Attribute_ID,
	P.DueDate_Offset AS P_DueDate_Offset,
	P.Group_PM AS P_Group_PM,
	P.Project_Creation_Form AS P_Project_Creation_Form,
	P.SRC_PROJECT_ID AS P_SRC_PROJECT_ID,
	P.SRC_TEMPLATE_ID AS P_SRC_TEMPLATE_ID,
	P.DOC_LIB_TEMPLATE_ID AS P_DOC_LIB_TEMPLATE_ID,
	P.DOC_LIB_TEMPLATE_Type AS P_Doc_Lib_Template_Type,
	P.AutoName_Prefix AS P_AutoName_Prefix,
	P.AutoName_Suffix AS P_AutoName_Suffix,
	P.AutoName_Counter_Length AS P_AutoName_Counter_Length,
	P.AutoName_Option AS P_AutoName_Option,
	CASE WHEN PS.IsActiveFlag = 1 THEN 1 ELSE 0 END AS P_Is_project_status_active,
	CU.U_Id,
	CU.U_Deleted,
	CU.U_Last_Modified,
	CU.U_UserName,
	CU.U_Pwrd,
	CU.U_Location_Id,
	CU.U_LastName,
	CU.U_FirstName,
	CU.U_Email,
	CU.U_PhoneNumber,
	CU.U_MobileNumber,
	CU.U_Function,
	CU.U_Active_Until,
	CU.U_Guaranteed_Access,
	CU.U_Registered_User,
	CU.U_Avatar_Filename,
	CU.U_Pwrd_Forced_Expired,
	CU.U_Pwrd_Last_Modified,
	CU.U_LDAP_user,
	CU.U_Task_Type_Creator,
	CU.U_User_Creator,
	CU.U_Owner_Id,
	CU.U_N_Consecutive_Failed_Logins,
	CU.U_Cons_Fail_Logins_Block_Date,
	CU.U_MaxSessions,
	CU.L_Id,
	CU.L_Deleted,
	CU.L_Last_Modified,
	CU.L_LocationName,
	CU.L_LocationShortName,
	CU.L_Company_ID,
	CU.L_Addr1,
	CU.L_Addr2,
	CU.L_City,
	CU.L_LocationState,
	CU.L_Zip,
	CU.L_Country,
	CU.L_Phone,
	CU.L_Fax,
	CU.O_Id,
	CU.O_Deleted,
	CU.O_UserName,
	CU.O_LastName,
	CU.O_FirstName,
	CU.O_Active_Until,
	CU.O_Registered_User,
	GM.ID AS G_Id,
	GM.Deleted AS G_Deleted,
	GM.last_modified AS G_Last_Modified,
	GM.GroupName AS G_GroupName,
	GM.Vis_Type AS G_Vis_Type,
	GM.IsRole AS G_IsRole,
	CC.ID AS C_Id,
	CC.Deleted AS C_Deleted,
	CC.last_modified AS C_Last_Modified,
	CC.CompanyName AS C_CompanyName,
	CC.LegalName AS C_LegalName,
	CC.Menu_ID AS C_Menu_ID
FROM Projects P
LEFT JOIN Project_Statuses PS ON PS.ID = P.Status_id
LEFT JOIN company_userQ CU ON CU.U_Id = P.Manager_Id AND P.Group_PM = 0
LEFT JOIN Groups GM ON GM.ID = P.Manager_Id AND P.Group_PM = 1
LEFT JOIN Companies CC ON CC.ID = P.Customer_Id;

-- The deleted projects, for restoring them.
CREATE OR REPLACE FORCE VIEW DeletedProjectListQ AS
SELECT * FROM ProjectsQ WHERE P_Deleted = 1;

-- The projects a user manages, himself (U_Id) or through a manager group (Own_User_Id).
CREATE OR REPLACE FORCE VIEW Own_ProjectsQ AS
SELECT Q.*, Q.U_Id AS Own_User_Id FROM ProjectsQ Q WHERE Q.P_Group_PM = 0
UNION ALL
SELECT Q.*, UIG.User_Id AS Own_User_Id FROM ProjectsQ Q JOIN Users_In_Group UIG ON UIG.Group_Id = Q.P_Manager_Id AND UIG.Deleted = 0 WHERE Q.P_Group_PM = 1;

-- A task of a project (WCT_) with its status, owners, project (P_) and task type (WCTT_).
CREATE OR REPLACE FORCE VIEW project_wctasksQ AS
SELECT T.ID AS WCT_Task_Id,
	T.Deleted AS WCT_Deleted,
	T.last_modified AS WCT_Last_Modified,
	T.Task_Name AS WCT_Task_Name,
	T.Task_Description AS WCT_Task_Description,
	T.Created_Date AS WCT_Created_Date,
	T.Started_Date AS WCT_Started_Date,
	T.Due_Date AS WCT_Due_Date,
	T.Estimated_DAte AS WCT_Estimated_Date,
	T.Completed_DAte AS WCT_Completed_Date,
	T.Lead_Time AS WCT_Lead_Time,
	T.Task_Status_ID AS WCT_Task_Status_ID,
	T.OverDue_Notification_Sent AS WCT_OverDue_Notification_Sent,
	T.OverDue_Notification_Sent_At AS WCT_ODue_Notification_Sent_At,
	T.Task_Owner_ID AS WCT_Task_Owner_ID,
	T.Delegate_Id AS WCT_Task_Delegate_ID,
	CAST(T.Group_Owner AS INT) AS WCT_Group_Owner,
	T.Task_Creator_ID AS WCT_Task_Creator_ID,
	T.Creator_Delegate_Id AS WCT_TASK_CREATOR_DELEGATE_ID,
	T.prev_owner_id AS WCT_Prev_Owner_ID,
	T.Previous_Owner_Group AS WCT_Previous_Owner_Group,
	T.Link_Predecessors_Docs AS WCT_Link_Predecessors_Docs,
	T.Start_Task_Condition AS WCT_Start_Task_Condition,
	T.Allow_Manual_Start AS WCT_Allow_Manual_Start,
	T.New_Project_Status_ID AS WCT_New_Project_Status_ID,
	T.Master_ID AS WCT_Master_ID,
	T.Main_Assignee_ID AS WCT_Main_Assignee_ID,
	T.isWF AS WCT_isWF,
	T.DueDate_Attribute_ID AS WCT_DUEDATE_ATTRIBUTE_ID,
	T.DueDate_Offset AS WCT_DUEDATE_OFFSET,
	T.Signed_Task AS WCT_Signed_Task,
	T.Task_type_ID AS WCT_Task_type_ID,
	T.Project_ID AS WCT_Project_ID,
	S.Status_Name AS WCT_Task_Status_Name, S.Status_Type AS WCT_Task_Status_Type, S.Translation_Tag AS WCT_Task_Status_Transl_Tag, S.Display_Order AS WCT_Task_Status_Display_Order,
	CASE WHEN T.Group_Owner = 1 THEN NULL ELSE T.Task_Owner_ID END AS WCT_Owner_User_Id,
	COALESCE(OG.IsRole, 0) AS WCT_Owner_Is_Role, 0 AS PUGR_Assigned_To_Group,
	OG.GroupName AS TODO_Owner_Group_Name, PG.GroupName AS TODO_Prev_Owner_Group_Name, COALESCE(PG.IsRole, 0) AS TODO_Prev_Owner_Is_Role,
	PU.FirstName AS TODO_Prev_Owner_User_FName, PU.LastName AS TODO_Prev_Owner_User_LName,
	P.ID AS P_Id,
	P.Deleted AS P_Deleted,
	P.last_modified AS P_Last_Modified,
	P.ProjectName AS P_ProjectName,
	P.Manager_Id AS P_Manager_Id,
	P.Description AS P_Description,
	P.Thumbnail_Url AS P_Thumbnail_Url,
	P.IsTemplate AS P_IsTemplate,
	P.Customer_Id AS P_Customer_Id,
	P.Location_Id AS P_Location_Id,
	P.Salesperson_Id AS P_Salesperson_Id,
	P.Modified_date AS P_Modified_date,
	P.Category_Id AS P_Category_Id,
	P.Created_Date AS P_Created_Date,
	P.Creator_Id AS P_Creator_Id,
	P.Creator_Delegate_Id AS P_Creator_Delegate_Id,
	P.Status_id AS P_Status_id,
	P.Due_Date AS P_Due_Date,
	P.DueDate_Attribute_ID AS P_DueDate_Attribute_ID,
	P.DueDate_Offset AS P_DueDate_Offset,
	P.Group_PM AS P_Group_PM,
	P.Project_Creation_Form AS P_Project_Creation_Form,
	P.SRC_PROJECT_ID AS P_SRC_PROJECT_ID,
	P.SRC_TEMPLATE_ID AS P_SRC_TEMPLATE_ID,
	P.DOC_LIB_TEMPLATE_ID AS P_DOC_LIB_TEMPLATE_ID,
	P.DOC_LIB_TEMPLATE_Type AS P_Doc_Lib_Template_Type,
	P.AutoName_Prefix AS P_AutoName_Prefix,
	P.AutoName_Suffix AS P_AutoName_Suffix,
	P.AutoName_Counter_Length AS P_AutoName_Counter_Length,
	P.AutoName_Option AS P_AutoName_Option,
	CASE WHEN PS.IsActiveFlag = 1 THEN 1 ELSE 0 END AS P_Is_project_status_active,
	TT.ID AS WCTT_Id,
	TT.Deleted AS WCTT_Deleted,
	TT.last_modified AS WCTT_Last_Modified,
	TT.Type_Name AS WCTT_type_Name,
	TT.Description AS WCTT_Description,
	TT.Creator_ID AS WCTT_Creator_ID,
	TT.Finish_if_Compeleted AS WCTT_Finish_if_Compeleted,
	TT.Approximate_Length AS WCTT_Approximate_Length,
	TT.Approximate_Time AS WCTT_Approximate_Time,
	TT.Properties AS WCTT_Properties,
	TT.def_doc_attr_cat_id AS WCTT_def_doc_attr_cat_id,
	TT.def_doc_folder_name AS WCTT_def_doc_folder_name,
	TT.documents_prefs AS WCTT_documents_prefs,
	TT.discussions_prefs AS WCTT_discussions_prefs,
	TT.Discussion_Context AS WCTT_Discussion_Context,
	TT.Show_Document_Discussions AS WCTT_Show_Document_Discussions,
	TT.Icon_URL AS WCTT_Icon_URL,
	TT.Restrict_Assignees AS WCTT_Restrict_Assignees,
	TT.Main_Assignee_ID AS WCTT_Main_Assignee_ID,
	TT.Empty_Spec_Clean_ProjAttr AS WCTT_Empty_Spec_Clean_ProjAttr,
	TT.Automatically_Deleted AS WCTT_Automatically_Deleted,
	TT.Deep_Validation AS WCTT_Deep_Validation,
	TT.DueDate_Attribute_ID AS WCTT_DueDate_Attribute_ID,
	TT.DueDate_Offset AS WCTT_DueDate_Offset,
	TT.DueDate_Editable AS WCTT_DueDate_Editable,
	TT.Passwd_Req_On_Completion AS WCTT_Passwd_Req_On_Completion,
	TT.Dashboard_ID AS WCTT_Dashboard_ID,
	CASE WHEN TT.Workflow_XML IS NULL THEN 0 ELSE 1 END AS WCTT_HasWorkflow
FROM PROJECT_WCTASKS T
JOIN Projects P ON P.ID = T.Project_ID
LEFT JOIN Project_Statuses PS ON PS.ID = P.Status_id
LEFT JOIN WC_Statuses S ON S.ID = T.Task_Status_ID
LEFT JOIN WCTask_type TT ON TT.ID = T.Task_type_ID
LEFT JOIN Groups OG ON OG.ID = T.Task_Owner_ID AND T.Group_Owner = 1
LEFT JOIN Groups PG ON PG.ID = T.prev_owner_id AND T.Previous_Owner_Group = 1
LEFT JOIN Users PU ON PU.ID = T.prev_owner_id AND T.Previous_Owner_Group = 0;

-- The tasks as to-dos of their owners.
CREATE OR REPLACE FORCE VIEW project_wctask_TodoQ AS
SELECT * FROM project_wctasksQ;

-- The tasks with the document versions attached to them (WCPTD_).
CREATE OR REPLACE FORCE VIEW project_wctask_documentsQ AS
SELECT Q.*, TD.doc_version_ID AS WCPTD_doc_version_ID, TD.Deleted AS WCPTD_Deleted,
	get_doc_name_of_version(TD.doc_version_ID) AS WCPTD_doc_name
FROM project_wctasksQ Q
LEFT JOIN Project_WCTask_Documents TD ON TD.Task_ID = Q.WCT_Task_Id AND TD.Deleted = 0;

CREATE OR REPLACE FORCE VIEW Project_WCTask_DocVersionInfoQ AS
SELECT * FROM project_wctask_documentsQ;

-- A document version attached to a task (not removed), with the task name and the document and version (the columns of Document_VersionQ of views-documents.sql).
CREATE OR REPLACE FORCE VIEW Project_WCTask_DocVersionQ AS
SELECT TD.ID AS PTDV_ID, TD.Deleted AS PTDV_deleted, TD.last_modified AS PTDV_Last_Modified, TD.Project_ID AS PTDV_Project_ID,
	TD.Task_ID AS PTDV_Task_ID, TD.doc_version_ID AS PTDV_doc_version_ID, T.Task_Name AS PTDV_Task_Name,
	D.ID AS D_Id,
	D.Deleted AS D_Deleted,
	D.last_modified AS D_Last_Modified,
	D.DocName AS D_DocName,
	D.Description AS D_Description,
	D.Checked_Owner_Id AS D_Checked_Owner_Id,
	D.Thumbnail_Url AS D_Thumbnail_Url,
	D.Checked_TS AS D_Checked_TS,
	D.Last_Version_Index AS D_Last_Version_Index,
	D.isUrl AS D_IsUrl,
	D.UrlName AS D_UrlName,
	D.last_Revision AS D_last_Revision,
	V.ID AS V_Id,
	V.Deleted AS V_Deleted,
	V.last_modified AS V_Last_Modified,
	V.Doc_Id AS V_Doc_Id,
	V.Encoded_Name AS V_Encoded_Name,
	V.Author_Id AS V_Author_Id,
	V.Delegate_Id AS V_Delegate_Id,
	V.Comments AS V_Comments,
	V.Created_Date AS V_Created_Date,
	V.Category_Id AS V_Category_Id,
	V.ROMD AS V_ROMD,
	V.Version_counter AS V_Version_counter,
	V.upload_doc_type_id AS V_Doc_Type_Id,
	V.Orig_File_Name AS V_Orig_File_Name,
	V.Source_Id AS V_Source_Id,
	V.PDF_For_Proofing AS V_PDF_For_Proofing,
	V.File_Size AS V_File_Size,
	V.Approval_Status_Id AS V_Approval_Status_Id,
	V.Approval_Cycle AS V_Approval_Cycle,
	V.Revision AS V_Revision,
	V.Has3DView AS V_Has3DView,
	V.View3D AS V_View3D,
	D.ID AS doc_Id,
	D.Deleted AS doc_deleted,
	V.ID AS docVer_Id,
	V.Deleted AS docVer_deleted,
	CASE WHEN V.Version_counter = (SELECT MAX(V2.Version_counter) FROM Doc_Version V2 WHERE V2.Doc_Id = V.Doc_Id AND V2.Revision = V.Revision AND V2.Deleted = 0) THEN 1 ELSE 0 END AS V_IsLatestVersionOfRevision
FROM Project_WCTask_Documents TD
JOIN Doc_Version V ON V.ID = TD.doc_version_ID
JOIN Documents D ON D.ID = V.Doc_Id
LEFT JOIN PROJECT_WCTASKS T ON T.ID = TD.Task_ID
WHERE TD.Deleted = 0;

-- A dependency (not deleted) of a task (WCT_) on its predecessor (PRED_).
CREATE OR REPLACE FORCE VIEW WcTasks_RelationsQ AS
SELECT R.ID AS REL_Id, R.Deleted AS REL_Deleted, T.ID AS WCT_Id, T.Deleted AS WCT_Deleted, T.last_modified AS WCT_Last_Modified,
	T.Project_ID AS WCT_Project_ID, T.Task_Name AS WCT_Task_Name, T.Task_type_ID AS WCT_Task_type_ID, T.Task_Status_ID AS WCT_Task_Status_ID,
	T.Due_Date AS WCT_Due_Date, T.Task_Owner_ID AS WCT_Task_Owner_ID, T.Group_Owner AS WCT_Group_Owner,
	PR.ID AS PRED_Id, PR.Deleted AS PRED_Deleted, PR.last_modified AS PRED_Last_Modified, PR.Project_ID AS PRED_Project_ID, PR.Task_Name AS PRED_Task_Name,
	PR.Task_type_ID AS PRED_Task_type_ID, PR.Task_Status_ID AS PRED_Task_Status_ID, PR.Due_Date AS PRED_Due_Date, PR.Task_Owner_ID AS PRED_Task_Owner_ID,
	PR.Group_Owner AS PRED_Group_Owner
FROM WcTasks_Relations R
JOIN PROJECT_WCTASKS T ON T.ID = R.WcTask_Id
JOIN PROJECT_WCTASKS PR ON PR.ID = R.Predecessor_Id
WHERE R.Deleted = 0;

-- A task type (WCTT_).
CREATE OR REPLACE FORCE VIEW wctask_typesQ AS
SELECT TT.ID AS WCTT_Id,
	TT.Deleted AS WCTT_Deleted,
	TT.last_modified AS WCTT_Last_Modified,
	TT.Type_Name AS WCTT_type_Name,
	TT.Description AS WCTT_Description,
	TT.Creator_ID AS WCTT_Creator_ID,
	TT.Finish_if_Compeleted AS WCTT_Finish_if_Compeleted,
	TT.Approximate_Length AS WCTT_Approximate_Length,
	TT.Approximate_Time AS WCTT_Approximate_Time,
	TT.Properties AS WCTT_Properties,
	TT.def_doc_attr_cat_id AS WCTT_def_doc_attr_cat_id,
	TT.def_doc_folder_name AS WCTT_def_doc_folder_name,
	TT.documents_prefs AS WCTT_documents_prefs,
	TT.discussions_prefs AS WCTT_discussions_prefs,
	TT.Discussion_Context AS WCTT_Discussion_Context,
	TT.Show_Document_Discussions AS WCTT_Show_Document_Discussions,
	TT.Icon_URL AS WCTT_Icon_URL,
	TT.Restrict_Assignees AS WCTT_Restrict_Assignees,
	TT.Main_Assignee_ID AS WCTT_Main_Assignee_ID,
	TT.Empty_Spec_Clean_ProjAttr AS WCTT_Empty_Spec_Clean_ProjAttr,
	TT.Automatically_Deleted AS WCTT_Automatically_Deleted,
	TT.Deep_Validation AS WCTT_Deep_Validation,
	TT.DueDate_Attribute_ID AS WCTT_DueDate_Attribute_ID,
	TT.DueDate_Offset AS WCTT_DueDate_Offset,
	TT.DueDate_Editable AS WCTT_DueDate_Editable,
	TT.Passwd_Req_On_Completion AS WCTT_Passwd_Req_On_Completion,
	TT.Dashboard_ID AS WCTT_Dashboard_ID,
	CASE WHEN TT.Workflow_XML IS NULL THEN 0 ELSE 1 END AS WCTT_HasWorkflow
FROM WCTask_type TT;

-- A status of a task type (WCT_) with the status (WCS_) and the task type (WCTT_).
CREATE OR REPLACE FORCE VIEW WCtask_type_statusQ AS
SELECT TS.ID AS WCT_ID, TS.Deleted AS WCT_Deleted, TS.Status_ID AS WCT_Task_Status_ID, TS.Task_Type_ID AS WCT_Task_type_ID,
	S.ID AS WCS_ID, S.Deleted AS WCS_Deleted, S.Status_Name AS WCS_Status_Name, S.Translation_Tag AS WCS_Translation_Tag, S.Icon_URL AS WCS_Icon_URL,
	S.Display_Order AS WCS_Display_Order, S.Status_Type AS WCS_Status_Type,
	TT.ID AS WCTT_Id,
	TT.Deleted AS WCTT_Deleted,
	TT.last_modified AS WCTT_Last_Modified,
	TT.Type_Name AS WCTT_type_Name,
	TT.Description AS WCTT_Description,
	TT.Creator_ID AS WCTT_Creator_ID,
	TT.Finish_if_Compeleted AS WCTT_Finish_if_Compeleted,
	TT.Approximate_Length AS WCTT_Approximate_Length,
	TT.Approximate_Time AS WCTT_Approximate_Time,
	TT.Properties AS WCTT_Properties,
	TT.def_doc_attr_cat_id AS WCTT_def_doc_attr_cat_id,
	TT.def_doc_folder_name AS WCTT_def_doc_folder_name,
	TT.documents_prefs AS WCTT_documents_prefs,
	TT.discussions_prefs AS WCTT_discussions_prefs,
	TT.Discussion_Context AS WCTT_Discussion_Context,
	TT.Show_Document_Discussions AS WCTT_Show_Document_Discussions,
	TT.Icon_URL AS WCTT_Icon_URL,
	TT.Restrict_Assignees AS WCTT_Restrict_Assignees,
	TT.Main_Assignee_ID AS WCTT_Main_Assignee_ID,
	TT.Empty_Spec_Clean_ProjAttr AS WCTT_Empty_Spec_Clean_ProjAttr,
	TT.Automatically_Deleted AS WCTT_Automatically_Deleted,
	TT.Deep_Validation AS WCTT_Deep_Validation,
	TT.DueDate_Attribute_ID AS WCTT_DueDate_Attribute_ID,
	TT.DueDate_Offset AS WCTT_DueDate_Offset,
	TT.DueDate_Editable AS WCTT_DueDate_Editable,
	TT.Passwd_Req_On_Completion AS WCTT_Passwd_Req_On_Completion,
	TT.Dashboard_ID AS WCTT_Dashboard_ID,
	CASE WHEN TT.Workflow_XML IS NULL THEN 0 ELSE 1 END AS WCTT_HasWorkflow
FROM WCTask_Type_Status TS
JOIN WC_Statuses S ON S.ID = TS.Status_ID
JOIN WCTask_type TT ON TT.ID = TS.Task_Type_ID;

-- A specification of a task type (WCTTA_) with its attribute (ATTR_); the removed ones are left out.
CREATE OR REPLACE FORCE VIEW WCTask_Type_SpecificationsQ AS
SELECT M.ID AS WCTTA_Id, M.Deleted AS WCTTA_Deleted, M.last_modified AS WCTTA_Last_Modified, M.Task_Type_ID AS WCTTA_Task_Type_ID,
	M.Attr_Id AS WCTTA_Attr_ID, M.Is_Required AS WCTTA_Is_Required, M.Display_order AS WCTTA_Display_order,
	A.ID AS ATTR_ID, A.Deleted AS ATTR_Deleted, A.last_modified AS ATTR_last_modified, A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description, A.Unit_Type_id AS ATTR_Unit_Type_id, A.RSet_Id AS ATTR_RSet_Id, A.Attr_Type AS ATTR_Type, A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode, A.Reference_Category_Id AS ATTR_RefCategory_Id, A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft
FROM WCTask_Type_Specification_Map M
JOIN Attributes A ON A.ID = M.Attr_Id
WHERE M.Deleted = 0;

-- A checklist item of a task (PWCTCHK_) with the item of the task type (WCTCHK_).
CREATE OR REPLACE FORCE VIEW Project_WCtask_ChecklistQ AS
SELECT C.ID AS PWCTCHK_ID, C.Deleted AS PWCTCHK_Deleted, C.last_modified AS PWCTCHK_Last_Modified, C.Project_ID AS PWCTCHK_Project_ID,
	C.Task_ID AS PWCTCHK_Task_ID, C.Checklist_ID AS PWCTCHK_Checklist_ID, C.Is_Checked AS PWCTCHK_Is_Checked, C.Check_User_ID AS PWCTCHK_Check_User_ID,
	C.Check_Delegate_ID AS PWCTCHK_Check_Delegate_ID, C.Check_Date AS PWCTCHK_Check_Date,
	I.ID AS WCTCHK_id, I.Deleted AS WCTCHK_Deleted, I.last_modified AS WCTCHK_Last_Modified, I.Task_Type_ID AS WCTCHK_Task_Type_ID,
	I.Item_Name AS WCTCHK_Item_Name, I.Display_Order AS WCTCHK_Display_Order
FROM Project_WCTask_Checklist C
LEFT JOIN WCTASK_TYPE_CHECKLIST I ON I.ID = C.Checklist_ID;

-- A user member of a project (M_) with the user (U_, L_, C_).
CREATE OR REPLACE FORCE VIEW User_MembersQ AS
SELECT M.ID AS M_Id, M.Deleted AS M_Deleted, M.last_modified AS M_Last_Modified, M.User_ID AS M_User_Id, M.Project_Id AS M_Project_id,
	M.Role_ID AS M_Role_ID, 1 AS invited_directly, CASE WHEN P.Group_PM = 0 AND P.Manager_Id = M.User_ID THEN 1 ELSE 0 END AS M_Is_Manager,
	CU.U_Id,
	CU.U_Deleted,
	CU.U_Last_Modified,
	CU.U_UserName,
	CU.U_Pwrd,
	CU.U_Location_Id,
	CU.U_LastName,
	CU.U_FirstName,
	CU.U_Email,
	CU.U_PhoneNumber,
	CU.U_MobileNumber,
	CU.U_Function,
	CU.U_Active_Until,
	CU.U_Guaranteed_Access,
	CU.U_Registered_User,
	CU.U_Avatar_Filename,
	CU.U_Pwrd_Forced_Expired,
	CU.U_Pwrd_Last_Modified,
	CU.U_LDAP_user,
	CU.U_Task_Type_Creator,
	CU.U_User_Creator,
	CU.U_Owner_Id,
	CU.U_N_Consecutive_Failed_Logins,
	CU.U_Cons_Fail_Logins_Block_Date,
	CU.U_MaxSessions,
	CU.L_Id,
	CU.L_Deleted,
	CU.L_Last_Modified,
	CU.L_LocationName,
	CU.L_LocationShortName,
	CU.L_Company_ID,
	CU.L_Addr1,
	CU.L_Addr2,
	CU.L_City,
	CU.L_LocationState,
	CU.L_Zip,
	CU.L_Country,
	CU.L_Phone,
	CU.L_Fax,
	CU.O_Id,
	CU.O_Deleted,
	CU.O_UserName,
	CU.O_LastName,
	CU.O_FirstName,
	CU.O_Active_Until,
	CU.O_Registered_User,
	CU.C_Id,
	CU.C_Deleted,
	CU.C_Last_Modified,
	CU.C_CompanyName,
	CU.C_LegalName,
	CU.C_Menu_ID
FROM Project_User_Members M
JOIN Projects P ON P.ID = M.Project_Id
JOIN company_userQ CU ON CU.U_Id = M.User_ID;

CREATE OR REPLACE FORCE VIEW Project_User_MembersQ AS
SELECT * FROM User_MembersQ;

-- A group member of a project (M_) with the group (G_) and its project role (RG_).
CREATE OR REPLACE FORCE VIEW Group_MembersQ AS
SELECT M.ID AS M_Id, M.Deleted AS M_Deleted, M.last_modified AS M_Last_Modified, M.Group_ID AS M_Group_Id, M.Project_Id AS M_Project_Id,
	M.Role_ID AS M_Role_Id, M.Assignee_ID AS M_Assignee_Id,
	G.ID AS G_Id,
	G.Deleted AS G_Deleted,
	G.last_modified AS G_Last_Modified,
	G.GroupName AS G_GroupName,
	G.Vis_Type AS G_Vis_Type,
	G.IsRole AS G_IsRole,
	RG.ID AS RG_Id,
	RG.Deleted AS RG_Deleted,
	RG.last_modified AS RG_Last_Modified,
	RG.GroupName AS RG_GroupName,
	RG.Vis_Type AS RG_Vis_Type,
	RG.IsRole AS RG_IsRole
FROM Project_Group_Members M
JOIN Groups G ON G.ID = M.Group_ID
LEFT JOIN Groups RG ON RG.ID = M.Role_ID;

CREATE OR REPLACE FORCE VIEW Project_Group_MembersQ AS
SELECT * FROM Group_MembersQ;

-- The project permission of a user member (PR_) with the user (U_); PR_isAdmin for administrators.
CREATE OR REPLACE FORCE VIEW User_PermissionsQ AS
SELECT PR.ID AS PR_Id, PR.Deleted AS PR_Deleted, PR.last_modified AS PR_Last_Modified, PR.Project_Id AS PR_Project_id,
	PR.User_Id AS PR_User_Id, PR.User_Member_Id AS PR_Member_Id, PR.V AS PR_V, PR.A AS PR_A, PR.U AS PR_U, PR.D AS PR_D, PR.Ch AS PR_Ch, PR.SA AS PR_SA, PR.Dl AS PR_Dl, PR.T AS PR_T, PR.CA AS PR_CA, PR.CB AS PR_CB,
	CASE WHEN EXISTS (SELECT 1 FROM ADMIN_USERS AU WHERE AU.U_Id = PR.User_Id) THEN 1 ELSE 0 END AS PR_isAdmin,
	CU.U_Id,
	CU.U_Deleted,
	CU.U_Last_Modified,
	CU.U_UserName,
	CU.U_Pwrd,
	CU.U_Location_Id,
	CU.U_LastName,
	CU.U_FirstName,
	CU.U_Email,
	CU.U_PhoneNumber,
	CU.U_MobileNumber,
	CU.U_Function,
	CU.U_Active_Until,
	CU.U_Guaranteed_Access,
	CU.U_Registered_User,
	CU.U_Avatar_Filename,
	CU.U_Pwrd_Forced_Expired,
	CU.U_Pwrd_Last_Modified,
	CU.U_LDAP_user,
	CU.U_Task_Type_Creator,
	CU.U_User_Creator,
	CU.U_Owner_Id,
	CU.U_N_Consecutive_Failed_Logins,
	CU.U_Cons_Fail_Logins_Block_Date,
	CU.U_MaxSessions,
	CU.L_Id,
	CU.L_Deleted,
	CU.L_Last_Modified,
	CU.L_LocationName,
	CU.L_LocationShortName,
	CU.L_Company_ID,
	CU.L_Addr1,
	CU.L_Addr2,
	CU.L_City,
	CU.L_LocationState,
	CU.L_Zip,
	CU.L_Country,
	CU.L_Phone,
	CU.L_Fax,
	CU.O_Id,
	CU.O_Deleted,
	CU.O_UserName,
	CU.O_LastName,
	CU.O_FirstName,
	CU.O_Active_Until,
	CU.O_Registered_User,
	CU.C_Id,
	CU.C_Deleted,
	CU.C_Last_Modified,
	CU.C_CompanyName,
	CU.C_LegalName,
	CU.C_Menu_ID
FROM Project_User_Permissions PR
JOIN company_userQ CU ON CU.U_Id = PR.User_Id;

-- The project permission of a group member (PR_) with the group (G_); PR_isAdmin for the administrators group.
CREATE OR REPLACE FORCE VIEW Group_PermissionsQ AS
SELECT PR.ID AS PR_Id, PR.Deleted AS PR_Deleted, PR.last_modified AS PR_Last_Modified, PR.Project_Id AS PR_Project_id,
	PR.Group_Id AS PR_Group_Id, PR.Group_Member_Id AS PR_Member_Id, PR.V AS PR_V, PR.A AS PR_A, PR.U AS PR_U, PR.D AS PR_D, PR.Ch AS PR_Ch, PR.SA AS PR_SA, PR.Dl AS PR_Dl, PR.T AS PR_T, PR.CA AS PR_CA, PR.CB AS PR_CB,
	CASE WHEN PR.Group_Id = '00001_0000000001' THEN 1 ELSE 0 END AS PR_isAdmin,
	G.ID AS G_Id,
	G.Deleted AS G_Deleted,
	G.last_modified AS G_Last_Modified,
	G.GroupName AS G_GroupName,
	G.Vis_Type AS G_Vis_Type,
	G.IsRole AS G_IsRole
FROM Project_Group_Permissions PR
JOIN Groups G ON G.ID = PR.Group_Id;

-- The task rights of a user member (PRT_).
CREATE OR REPLACE FORCE VIEW User_Task_PermissionsQ AS
SELECT PRT.ID AS PRT_Id, PRT.Deleted AS PRT_Deleted, PRT.last_modified AS PRT_Last_Modified, PRT.Project_Id AS PRT_Project_id,
	PRT.User_Id AS PRT_User_Id, PRT.User_Member_Id AS PRT_User_Member_Id, PRT.Step AS PRT_Step, PRT.TemplateStep AS PRT_TemplateStep, PRT.FTP AS PRT_FTP, PRT.Deliverable AS PRT_Deliverable,
	CASE WHEN EXISTS (SELECT 1 FROM ADMIN_USERS AU WHERE AU.U_Id = PRT.User_Id) THEN 1 ELSE 0 END AS PRT_isAdmin
FROM Project_Task_User_Permissions PRT;

-- The task rights of a group member (PRT_).
CREATE OR REPLACE FORCE VIEW Group_Task_PermissionsQ AS
SELECT PRT.ID AS PRT_Id, PRT.Deleted AS PRT_Deleted, PRT.last_modified AS PRT_Last_Modified, PRT.Project_Id AS PRT_Project_id,
	PRT.Group_Id AS PRT_Group_Id, PRT.Group_Member_Id AS PRT_Group_Member_Id, PRT.Step AS PRT_Step, PRT.TemplateStep AS PRT_TemplateStep, PRT.FTP AS PRT_FTP, PRT.Deliverable AS PRT_Deliverable,
	CASE WHEN PRT.Group_Id = '00001_0000000001' THEN 1 ELSE 0 END AS PRT_isAdmin
FROM Project_Task_Group_Permissions PRT;

-- A document version in a folder of a project (PFDV_), with whether its folder is deleted and the document and version (the columns of Document_VersionQ of views-documents.sql).
CREATE OR REPLACE FORCE VIEW Project_DocumentsQ AS
SELECT PD.ID AS PFDV_Id, PD.Deleted AS PFDV_Deleted, PD.last_modified AS PFDV_Last_Modified, PD.Project_Id AS PFDV_Project_Id,
	PD.Folder_Id AS PFDV_Folder_Id, PD.Doc_Id AS PFDV_Doc_Id, PD.Version_Id AS PFDV_Version_Id, PD.PushThrough_Status AS PFDV_PushThrough_Status,
	COALESCE(is_deleted_in('Project_Folder', PD.Folder_Id), 0) AS F_Deleted,
	CASE WHEN PD.Folder_Id IS NULL OR PD.Folder_Id = '' THEN '0' ELSE PD.Folder_Id END AS F_Folder_ID,
	D.ID AS D_Id,
	D.Deleted AS D_Deleted,
	D.last_modified AS D_Last_Modified,
	D.DocName AS D_DocName,
	D.Description AS D_Description,
	D.Checked_Owner_Id AS D_Checked_Owner_Id,
	D.Thumbnail_Url AS D_Thumbnail_Url,
	D.Checked_TS AS D_Checked_TS,
	D.Last_Version_Index AS D_Last_Version_Index,
	D.isUrl AS D_IsUrl,
	D.UrlName AS D_UrlName,
	D.last_Revision AS D_last_Revision,
	V.ID AS V_Id,
	V.Deleted AS V_Deleted,
	V.last_modified AS V_Last_Modified,
	V.Doc_Id AS V_Doc_Id,
	V.Encoded_Name AS V_Encoded_Name,
	V.Author_Id AS V_Author_Id,
	V.Delegate_Id AS V_Delegate_Id,
	V.Comments AS V_Comments,
	V.Created_Date AS V_Created_Date,
	V.Category_Id AS V_Category_Id,
	V.ROMD AS V_ROMD,
	V.Version_counter AS V_Version_counter,
	V.upload_doc_type_id AS V_Doc_Type_Id,
	V.Orig_File_Name AS V_Orig_File_Name,
	V.Source_Id AS V_Source_Id,
	V.PDF_For_Proofing AS V_PDF_For_Proofing,
	V.File_Size AS V_File_Size,
	V.Approval_Status_Id AS V_Approval_Status_Id,
	V.Approval_Cycle AS V_Approval_Cycle,
	V.Revision AS V_Revision,
	V.Has3DView AS V_Has3DView,
	V.View3D AS V_View3D,
	D.ID AS doc_Id,
	D.Deleted AS doc_deleted,
	V.ID AS docVer_Id,
	V.Deleted AS docVer_deleted,
	CASE WHEN V.Version_counter = (SELECT MAX(V2.Version_counter) FROM Doc_Version V2 WHERE V2.Doc_Id = V.Doc_Id AND V2.Revision = V.Revision AND V2.Deleted = 0) THEN 1 ELSE 0 END AS V_IsLatestVersionOfRevision
FROM Project_Docs PD
JOIN Doc_Version V ON V.ID = PD.Version_Id
JOIN Documents D ON D.ID = V.Doc_Id;

-- An event subscription of a project (PE_) with the event (E_).
CREATE OR REPLACE FORCE VIEW Project_Wc_EventQ AS
SELECT PE.ID AS PE_ID, PE.Deleted AS PE_Deleted, PE.last_modified AS PE_Last_Modified, PE.Event_Id AS PE_event_id, PE.Project_Id AS PE_Project_Id,
	PE.Folder_Id AS PE_Folder_Id, PE.Fire_History_Event AS PE_Fire_history_event, PE.Fire_Mail_Event AS PE_Fire_mail_event, PE.NotifyAt AS PE_NotifyAt,
	PE.syncToWF AS PE_SYNCTOWF,
	E.ID AS E_ID, E.Deleted AS E_Deleted, E.last_modified AS E_Last_Modified, E.Event_name AS E_Event_Name, E.Event_Language_Str AS E_LanguageString,
	E.Event_Type AS E_event_Type, E.Fire_History_Event AS E_Fire_History_Event, E.Fire_Mail_Event AS E_Fire_Mail_Event, E.Display_Lang_Str AS E_Display_Lang_Str,
	E.NotifyAt AS E_NotifyAt, E.Display_Order AS E_Display_Order
FROM project_wc_event PE
LEFT JOIN wc_Events E ON E.ID = PE.Event_Id;

-- A favourite project of a user (F_) with the project (ProjectsQ).
CREATE OR REPLACE FORCE VIEW Favorite_ProjectsQ AS
SELECT F.ID AS F_Id, F.Deleted AS F_Deleted, F.last_modified AS F_Last_Modified, F.Project_Id AS F_Project_id, F.User_Id AS F_User_Id,
	F.Added_Date AS F_Added_Date, Q.*
FROM Favorite_Projects F
JOIN ProjectsQ Q ON Q.P_Id = F.Project_Id;

CREATE OR REPLACE FORCE VIEW Project_ThreadsQ AS
SELECT T.ID AS PT_Id, T.Deleted AS PT_Deleted, T.last_modified AS PT_last_modified, T.Project_ID AS PT_Project_Id, T.Title AS PT_Title,
	T.Author_Id AS PT_Author_Id, T.Total_Messages AS PT_Total_Messages, T.Last_Updated_Date AS PT_Last_Updated_Date, T.Created_Date AS PT_Created_Date,
	U.UserName AS U_UserName, U.FirstName AS U_UserFirstName, U.LastName AS U_UserLastName, U.Deleted AS U_Deleted, U.Active_Until AS U_Active_Until,
	U.Registered_User AS U_Registered_User
FROM Project_Threads T
LEFT JOIN Users U ON U.ID = T.Author_Id;

CREATE OR REPLACE FORCE VIEW Doc_ThreadsQ AS
SELECT T.ID AS DT_Id, T.Deleted AS DT_Deleted, T.last_modified AS DT_last_modified, T.Doc_ID AS DT_Doc_Id, T.Title AS DT_Title,
	T.Author_Id AS DT_Author_Id, T.Total_Messages AS DT_Total_Messages, T.Last_Updated_Date AS DT_Last_Updated_Date, T.Created_Date AS DT_Created_Date,
	U.UserName AS U_UserName, U.FirstName AS U_FirstName, U.LastName AS U_LastName, U.Deleted AS U_Deleted, U.Active_Until AS U_Active_Until,
	U.Registered_User AS U_Registered_User
FROM Doc_Threads T
LEFT JOIN Users U ON U.ID = T.Author_Id;

CREATE OR REPLACE FORCE VIEW Project_WCTask_ThreadsQ AS
SELECT T.ID AS PWCTT_Id, T.Deleted AS PWCTT_Deleted, T.last_modified AS PWCTT_last_modified, T.Project_ID AS PWCTT_Project_Id, T.Task_ID AS PWCTT_Task_ID, T.Title AS PWCTT_Title,
	T.Author_Id AS PWCTT_Author_Id, T.Total_Messages AS PWCTT_Total_Messages, T.Last_Updated_Date AS PWCTT_Last_Updated_Date, T.Created_Date AS PWCTT_Created_Date,
	U.UserName AS U_UserName, U.FirstName AS U_FirstName, U.LastName AS U_LastName, U.Deleted AS U_Deleted, U.Active_Until AS U_Active_Until,
	U.Registered_User AS U_Registered_User
FROM Project_WcTask_Threads T
LEFT JOIN Users U ON U.ID = T.Author_Id;

CREATE OR REPLACE FORCE VIEW Project_Thread_MessagesQ AS
SELECT M.ID AS PTM_Id, M.Deleted AS PTM_Deleted, M.last_modified AS PTM_Last_Modified, M.Project_ID AS PTM_Project_Id, M.Thread_Id AS PTM_Thread_Id,
	M.Reply_Id AS PTM_Reply_Id, M.Message AS PTM_Message, M.Quoted_Message AS PTM_Quoted_Message, M.Author_Id AS PTM_Author_Id, M.Posted_Date AS PTM_Posted_Date,
	U.UserName AS UPTM_UserName, U.FirstName AS UPTM_FirstName, U.LastName AS UPTM_LastName, U.Deleted AS UPTM_Deleted, U.Active_Until AS UPTM_Active_Until,
	U.Registered_User AS UPTM_Registered_User
FROM Project_Thread_Messages M
LEFT JOIN Users U ON U.ID = M.Author_Id;

CREATE OR REPLACE FORCE VIEW Doc_Thread_MessagesQ AS
SELECT M.ID AS DTM_Id, M.Deleted AS DTM_Deleted, M.last_modified AS DTM_Last_Modified, M.Doc_ID AS DTM_Doc_Id, M.Thread_Id AS DTM_Thread_Id,
	M.Reply_Id AS DTM_Reply_Id, M.Message AS DTM_Message, M.Quoted_Message AS DTM_Quoted_Message, M.Author_Id AS DTM_Author_Id, M.Posted_Date AS DTM_Posted_Date,
	U.UserName AS UPTM_UserName, U.FirstName AS UPTM_FirstName, U.LastName AS UPTM_LastName, U.Deleted AS UPTM_Deleted, U.Active_Until AS UPTM_Active_Until,
	U.Registered_User AS UPTM_Registered_User
FROM Doc_Thread_Messages M
LEFT JOIN Users U ON U.ID = M.Author_Id;

CREATE OR REPLACE FORCE VIEW Project_WcTask_MessagesQ AS
SELECT M.ID AS PWCTTM_Id, M.Deleted AS PWCTTM_Deleted, M.last_modified AS PWCTTM_Last_Modified, M.Project_ID AS PWCTTM_Project_Id, M.Task_ID AS PWCTTM_Task_Id, M.Thread_Id AS PWCTTM_Thread_Id,
	M.Reply_Id AS PWCTTM_Reply_Id, M.Message AS PWCTTM_Message, M.Quoted_Message AS PWCTTM_Quoted_Message, M.Author_Id AS PWCTTM_Author_Id, M.Posted_Date AS PWCTTM_Posted_Date,
	U.UserName AS UPWCTTM_UserName, U.FirstName AS UPWCTTM_FirstName, U.LastName AS UPWCTTM_LastName, U.Deleted AS UPWCTTM_Deleted, U.Active_Until AS UPWCTTM_Active_Until,
	U.Registered_User AS UPWCTTM_Registered_User
FROM Project_Wctask_Thread_Messages M
LEFT JOIN Users U ON U.ID = M.Author_Id;

-- Attribute values of projects (BATTR_, PATTR_) with the project (P_), the attribute (ATTR_) and document references (DOCREF_).
CREATE OR REPLACE FORCE VIEW Project_Attribute_ValuesQ AS
SELECT PA.ID AS BATTR_Id, PA.Deleted AS BATTR_Deleted, PA.last_modified AS BATTR_Last_Modified, PA.Attr_Id AS BATTR_Attr_Id,
	PA.Attr_Value AS BATTR_Attr_Value, PA.Attr_Value_XML AS BATTR_Attr_Value_XML, PA.Uses_XML_Value AS BATTR_Uses_XML_Value,
	PA.Project_Id AS PATTR_Project_Id,
	P.ID AS P_Id,
	P.Deleted AS P_Deleted,
	P.last_modified AS P_Last_Modified,
	P.ProjectName AS P_ProjectName,
	P.Manager_Id AS P_Manager_Id,
	P.Description AS P_Description,
	P.Thumbnail_Url AS P_Thumbnail_Url,
	P.Customer_Id AS P_Customer_Id,
	P.Location_Id AS P_Location_Id,
	P.Salesperson_Id AS P_Salesperson_Id,
	P.Category_Id AS P_Category_Id,
	P.Created_Date AS P_Created_Date,
	A.ID AS ATTR_ID, A.Deleted AS ATTR_Deleted, A.last_modified AS ATTR_last_modified, A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description, A.Unit_Type_id AS ATTR_Unit_Type_id, A.RSet_Id AS ATTR_RSet_Id, A.Attr_Type AS ATTR_Type, A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode, A.Reference_Category_Id AS ATTR_RefCategory_Id, A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	DR.ID AS DOCREF_Id, DR.Deleted AS DOCREF_Deleted, DR.last_modified AS DOCREF_Last_Modified, DR.Doc_Ref_Order AS DOCREF_Order,
	DR.DocRef_Version_Id AS DOCREF_DocVersion_Id, DR.Doc_Attr_Id AS DOCREF_DocAttr_Id, DR.Proj_Attr_Id AS DOCREF_ProjAttr_Id,
	DR.Task_Attr_Id AS DOCREF_TaskAttr_Id, DR.Sub_Version_Attr_Id AS DOCREF_SubVersionAttr_Id, RD.DocName AS DOCREF_DocName, RD.ID AS DOCREF_DocId,
	RV.Approval_Status_Id AS DOCREF_AppStatus, RV.Approval_Cycle AS DOCREF_AppCycle, RV.Version_counter AS DOCREF_VersionCounter,
	RV.upload_doc_type_id AS DOCREF_DocTypeId, RD.Thumbnail_Url AS DOCREF_ThumbnailUrl,
	DRP.ID AS DRPROP_Id, DRP.DocRefAttrID AS DRPROP_DocRefAttrID, DRP.Attr_Id AS DRPROP_Attr_Id, DRP.Attr_Value AS DRPROP_Attr_Value,
	DRP.Attr_Value_XML AS DRPROP_Attr_Value_XML, DRP.Uses_XML_Value AS DRPROP_Uses_XML_Value
FROM Project_Attributes PA
JOIN Projects P ON P.ID = PA.Project_Id
JOIN Attributes A ON A.ID = PA.Attr_Id
LEFT JOIN DocRef_Attributes DR ON DR.Proj_Attr_Id = PA.ID
LEFT JOIN Doc_Version RV ON RV.ID = DR.DocRef_Version_Id
LEFT JOIN Documents RD ON RD.ID = RV.Doc_Id
LEFT JOIN DocRefAttr_Properties DRP ON DRP.DocRefAttrID = DR.ID AND DRP.Deleted = 0;

CREATE OR REPLACE FORCE VIEW Proj_Attr_DocRef_ValuesQ AS
SELECT * FROM Project_Attribute_ValuesQ;

-- Attribute values of projects within the category of the project (ATTRCAT_).
CREATE OR REPLACE FORCE VIEW Project_AttributeQ AS
SELECT Q.*, AC.ID AS ATTRCAT_ID, AC.Deleted AS ATTRCAT_Deleted, AC.last_modified AS ATTRCAT_last_modified,
	AC.Category_Id AS ATTRCAT_Category_Id, AC.Attr_Id AS ATTRCAT_Attr_Id, AC.display_order AS ATTRCAT_ORDER_FIELD
FROM Project_Attribute_ValuesQ Q
LEFT JOIN Attribute_Category_Map AC ON AC.Category_Id = Q.P_Category_Id AND AC.Attr_Id = Q.BATTR_Attr_Id;

-- Specification values of project tasks (BATTR_, PWCTATTR_) with the attribute and document references.
CREATE OR REPLACE FORCE VIEW Project_WCtask_Spec_ValueQ AS
SELECT TS.ID AS BATTR_Id, TS.Deleted AS BATTR_Deleted, TS.last_modified AS BATTR_Last_Modified, TS.Attr_Id AS BATTR_Attr_Id,
	TS.Attr_Value AS BATTR_Attr_Value, TS.Attr_Value_XML AS BATTR_Attr_Value_XML, TS.Uses_XML_Value AS BATTR_Uses_XML_Value,
	TS.Task_Id AS PWCTATTR_Task_Id, TS.Project_Id AS PWCTATTR_Project_Id,
	A.ID AS ATTR_ID, A.Deleted AS ATTR_Deleted, A.last_modified AS ATTR_last_modified, A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description, A.Unit_Type_id AS ATTR_Unit_Type_id, A.RSet_Id AS ATTR_RSet_Id, A.Attr_Type AS ATTR_Type, A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode, A.Reference_Category_Id AS ATTR_RefCategory_Id, A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	DR.ID AS DOCREF_Id, DR.Deleted AS DOCREF_Deleted, DR.last_modified AS DOCREF_Last_Modified, DR.Doc_Ref_Order AS DOCREF_Order,
	DR.DocRef_Version_Id AS DOCREF_DocVersion_Id, DR.Doc_Attr_Id AS DOCREF_DocAttr_Id, DR.Proj_Attr_Id AS DOCREF_ProjAttr_Id,
	DR.Task_Attr_Id AS DOCREF_TaskAttr_Id, DR.Sub_Version_Attr_Id AS DOCREF_SubVersionAttr_Id, RD.DocName AS DOCREF_DocName, RD.ID AS DOCREF_DocId,
	RV.Approval_Status_Id AS DOCREF_AppStatus, RV.Approval_Cycle AS DOCREF_AppCycle, RV.Version_counter AS DOCREF_VersionCounter,
	RV.upload_doc_type_id AS DOCREF_DocTypeId, RD.Thumbnail_Url AS DOCREF_ThumbnailUrl,
	DRP.ID AS DRPROP_Id, DRP.DocRefAttrID AS DRPROP_DocRefAttrID, DRP.Attr_Id AS DRPROP_Attr_Id, DRP.Attr_Value AS DRPROP_Attr_Value,
	DRP.Attr_Value_XML AS DRPROP_Attr_Value_XML, DRP.Uses_XML_Value AS DRPROP_Uses_XML_Value
FROM Project_WCTask_Specifications TS
JOIN Attributes A ON A.ID = TS.Attr_Id
LEFT JOIN DocRef_Attributes DR ON DR.Task_Attr_Id = TS.ID
LEFT JOIN Doc_Version RV ON RV.ID = DR.DocRef_Version_Id
LEFT JOIN Documents RD ON RD.ID = RV.Doc_Id
LEFT JOIN DocRefAttr_Properties DRP ON DRP.DocRefAttrID = DR.ID AND DRP.Deleted = 0;

CREATE OR REPLACE FORCE VIEW ProjTask_Spec_DocRef_ValuesQ AS
SELECT * FROM Project_WCtask_Spec_ValueQ;

-- The specifications of the task type of each project task (WCTTA_), with their values where there are any.
CREATE OR REPLACE FORCE VIEW Project_WCtask_SpecificationQ AS
SELECT Q.* EXCEPT (PWCTATTR_Task_Id, PWCTATTR_Project_Id, BATTR_Attr_Id, ATTR_ID, ATTR_Deleted, ATTR_last_modified, ATTR_AttributeName,
	ATTR_Description, ATTR_Unit_Type_id, ATTR_RSet_Id, ATTR_Type, ATTR_DefExp, ATTR_DocRefMode, ATTR_RefCategory_Id, ATTR_languageTag, ATTR_RightToLeft),
	T.ID AS PWCTATTR_Task_Id, T.Project_ID AS PWCTATTR_Project_Id, M.Attr_Id AS BATTR_Attr_Id,
	A.ID AS ATTR_ID, A.Deleted AS ATTR_Deleted, A.last_modified AS ATTR_last_modified, A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description, A.Unit_Type_id AS ATTR_Unit_Type_id, A.RSet_Id AS ATTR_RSet_Id, A.Attr_Type AS ATTR_Type, A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode, A.Reference_Category_Id AS ATTR_RefCategory_Id, A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	M.ID AS WCTTA_Id, M.Deleted AS WCTTA_Deleted, M.Is_Required AS WCTTA_Is_Required, M.Display_order AS WCTTA_Display_order,
	M.Display_order AS ATTRCAT_ORDER_FIELD, M.Deleted AS ATTRCAT_Deleted
FROM PROJECT_WCTASKS T
JOIN WCTask_Type_Specification_Map M ON M.Task_Type_ID = T.Task_type_ID AND M.Deleted = 0
JOIN Attributes A ON A.ID = M.Attr_Id
LEFT JOIN Project_WCtask_Spec_ValueQ Q ON Q.PWCTATTR_Task_Id = T.ID AND Q.BATTR_Attr_Id = M.Attr_Id;

-- A characteristic of a project with its name and path; the removed ones are left out.
CREATE OR REPLACE FORCE VIEW project_characteristicQ AS
SELECT PC.ID AS ID, PC.Deleted AS Deleted, PC.last_modified AS last_modified, PC.Char_Id AS Char_Id, PC.Project_Id AS Project_Id,
	PC.Char_Id AS CH_Id, PC.Project_Id AS P_Id, CH.Deleted AS CH_Deleted, CH.last_modified AS CH_Last_Modified, CH.CharName AS CH_Name,
	CH.FullPath AS CH_FullPath
FROM Project_Characteristics PC
LEFT JOIN Characteristics CH ON CH.ID = PC.Char_Id
WHERE PC.Deleted = 0;

-- A project document (pd_) with its project (ProjectsQ).
CREATE OR REPLACE FORCE VIEW ProjectDocProjectQ AS
SELECT PD.ID AS pd_Id, PD.Deleted AS pd_Deleted, PD.last_modified AS pd_Last_Modified, PD.Project_Id AS pd_Project_Id, PD.Folder_Id AS pd_Folder_Id,
	PD.Doc_Id AS pd_Doc_Id, PD.Version_Id AS pd_Version_Id,
	Q.*
FROM Project_Docs PD
JOIN ProjectsQ Q ON Q.P_Id = PD.Project_Id;

-- A project document (pd_) with the name of its document (D_).
CREATE OR REPLACE FORCE VIEW ProjectDocumentQ AS
SELECT PD.ID AS pd_Id, PD.Deleted AS pd_Deleted, PD.last_modified AS pd_Last_Modified, PD.Project_Id AS pd_Project_Id, PD.Folder_Id AS pd_Folder_Id,
	PD.Doc_Id AS pd_Doc_Id, PD.Version_Id AS pd_Version_Id,
	D.DocName AS D_DocName, D.Deleted AS D_Deleted
FROM Project_Docs PD
JOIN Documents D ON D.ID = PD.Doc_Id;

-- The users (U) and groups (G, with the user representing them) assigned to the roles (RG_Id) of a project (P_Id).
CREATE OR REPLACE FORCE VIEW Project_Role_AssignmentsQ AS
SELECT M.Project_Id AS P_Id, M.Role_ID AS RG_Id, 'U' AS RG_Assignment_Type, NULL AS G_Id, NULL AS G_Deleted, NULL AS G_Last_Modified,
	NULL AS G_GroupName, NULL AS G_Vis_Type, NULL AS G_IsRole, CU.U_Id,
	CU.U_Deleted,
	CU.U_Last_Modified,
	CU.U_UserName,
	CU.U_Pwrd,
	CU.U_Location_Id,
	CU.U_LastName,
	CU.U_FirstName,
	CU.U_Email,
	CU.U_PhoneNumber,
	CU.U_MobileNumber,
	CU.U_Function,
	CU.U_Active_Until,
	CU.U_Guaranteed_Access,
	CU.U_Registered_User,
	CU.U_Avatar_Filename,
	CU.U_Pwrd_Forced_Expired,
	CU.U_Pwrd_Last_Modified,
	CU.U_LDAP_user,
	CU.U_Task_Type_Creator,
	CU.U_User_Creator,
	CU.U_Owner_Id,
	CU.U_N_Consecutive_Failed_Logins,
	CU.U_Cons_Fail_Logins_Block_Date,
	CU.U_MaxSessions,
	CU.L_Id,
	CU.L_Deleted,
	CU.L_Last_Modified,
	CU.L_LocationName,
	CU.L_LocationShortName,
	CU.L_Company_ID,
	CU.L_Addr1,
	CU.L_Addr2,
	CU.L_City,
	CU.L_LocationState,
	CU.L_Zip,
	CU.L_Country,
	CU.L_Phone,
	CU.L_Fax,
	CU.O_Id,
	CU.O_Deleted,
	CU.O_UserName,
	CU.O_LastName,
	CU.O_FirstName,
	CU.O_Active_Until,
	CU.O_Registered_User,
	CU.C_Id,
	CU.C_Deleted,
	CU.C_Last_Modified,
	CU.C_CompanyName,
	CU.C_LegalName,
	CU.C_Menu_ID
FROM Project_User_Members M
JOIN company_userQ CU ON CU.U_Id = M.User_ID
WHERE M.Deleted = 0 AND M.Role_ID IS NOT NULL AND M.Role_ID <> ''
UNION ALL
SELECT M.Project_Id, M.Role_ID, 'G', G.ID AS G_Id,
	G.Deleted AS G_Deleted,
	G.last_modified AS G_Last_Modified,
	G.GroupName AS G_GroupName,
	G.Vis_Type AS G_Vis_Type,
	G.IsRole AS G_IsRole, CU.U_Id,
	CU.U_Deleted,
	CU.U_Last_Modified,
	CU.U_UserName,
	CU.U_Pwrd,
	CU.U_Location_Id,
	CU.U_LastName,
	CU.U_FirstName,
	CU.U_Email,
	CU.U_PhoneNumber,
	CU.U_MobileNumber,
	CU.U_Function,
	CU.U_Active_Until,
	CU.U_Guaranteed_Access,
	CU.U_Registered_User,
	CU.U_Avatar_Filename,
	CU.U_Pwrd_Forced_Expired,
	CU.U_Pwrd_Last_Modified,
	CU.U_LDAP_user,
	CU.U_Task_Type_Creator,
	CU.U_User_Creator,
	CU.U_Owner_Id,
	CU.U_N_Consecutive_Failed_Logins,
	CU.U_Cons_Fail_Logins_Block_Date,
	CU.U_MaxSessions,
	CU.L_Id,
	CU.L_Deleted,
	CU.L_Last_Modified,
	CU.L_LocationName,
	CU.L_LocationShortName,
	CU.L_Company_ID,
	CU.L_Addr1,
	CU.L_Addr2,
	CU.L_City,
	CU.L_LocationState,
	CU.L_Zip,
	CU.L_Country,
	CU.L_Phone,
	CU.L_Fax,
	CU.O_Id,
	CU.O_Deleted,
	CU.O_UserName,
	CU.O_LastName,
	CU.O_FirstName,
	CU.O_Active_Until,
	CU.O_Registered_User,
	CU.C_Id,
	CU.C_Deleted,
	CU.C_Last_Modified,
	CU.C_CompanyName,
	CU.C_LegalName,
	CU.C_Menu_ID
FROM Project_Group_Members M
JOIN Groups G ON G.ID = M.Group_ID
LEFT JOIN company_userQ CU ON CU.U_Id = M.Assignee_ID
WHERE M.Deleted = 0 AND M.Role_ID IS NOT NULL AND M.Role_ID <> '' AND M.Role_ID <> M.Group_ID;

-- The projects (not deleted) for the paged project lists.
CREATE OR REPLACE FORCE VIEW AdminProjectListQ AS
SELECT * FROM ProjectsQ WHERE P_Deleted = 0;

-- The users (U_) of the groups (G_Id) that are members of a project (P_Id).
CREATE OR REPLACE FORCE VIEW project_user_group_memebersQ AS
SELECT M.Project_Id AS P_Id, M.Group_ID AS G_Id, G.GroupName AS G_GroupName, CU.U_Id,
	CU.U_Deleted,
	CU.U_Last_Modified,
	CU.U_UserName,
	CU.U_Pwrd,
	CU.U_Location_Id,
	CU.U_LastName,
	CU.U_FirstName,
	CU.U_Email,
	CU.U_PhoneNumber,
	CU.U_MobileNumber,
	CU.U_Function,
	CU.U_Active_Until,
	CU.U_Guaranteed_Access,
	CU.U_Registered_User,
	CU.U_Avatar_Filename,
	CU.U_Pwrd_Forced_Expired,
	CU.U_Pwrd_Last_Modified,
	CU.U_LDAP_user,
	CU.U_Task_Type_Creator,
	CU.U_User_Creator,
	CU.U_Owner_Id,
	CU.U_N_Consecutive_Failed_Logins,
	CU.U_Cons_Fail_Logins_Block_Date,
	CU.U_MaxSessions,
	CU.L_Id,
	CU.L_Deleted,
	CU.L_Last_Modified,
	CU.L_LocationName,
	CU.L_LocationShortName,
	CU.L_Company_ID,
	CU.L_Addr1,
	CU.L_Addr2,
	CU.L_City,
	CU.L_LocationState,
	CU.L_Zip,
	CU.L_Country,
	CU.L_Phone,
	CU.L_Fax,
	CU.O_Id,
	CU.O_Deleted,
	CU.O_UserName,
	CU.O_LastName,
	CU.O_FirstName,
	CU.O_Active_Until,
	CU.O_Registered_User,
	CU.C_Id,
	CU.C_Deleted,
	CU.C_Last_Modified,
	CU.C_CompanyName,
	CU.C_LegalName,
	CU.C_Menu_ID
FROM Project_Group_Members M
JOIN Groups G ON G.ID = M.Group_ID
JOIN Users_In_Group UIG ON UIG.Group_Id = M.Group_ID AND UIG.Deleted = 0
JOIN company_userQ CU ON CU.U_Id = UIG.User_Id
WHERE M.Deleted = 0;

-- Project, member group and user of the group.
CREATE OR REPLACE FORCE VIEW Project_Groups_UsersQ AS
SELECT P_Id, G_Id, U_Id FROM project_user_group_memebersQ;

CREATE OR REPLACE FORCE VIEW project_user_group_IDsQ AS
SELECT P_Id, G_Id, U_Id FROM project_user_group_memebersQ;

-- The member groups of the projects.
CREATE OR REPLACE FORCE VIEW Project_all_group_membersQ AS
SELECT M.Project_Id AS P_Id, M.Group_ID AS G_Id FROM Project_Group_Members M WHERE M.Deleted = 0;

-- The users of projects, members or managers (M_Is_Manager), with the project (ProjectsQ).
CREATE OR REPLACE FORCE VIEW Project_UsersQ AS
SELECT X.M_User_Id, X.M_Is_Manager, Q.*
FROM (SELECT M_User_Id, M_Is_Manager, M_Project_id AS MP_Id FROM User_MembersQ WHERE M_Deleted = 0
	UNION
	SELECT Manager_Id, 1, ID FROM Projects WHERE Group_PM = 0) X
JOIN ProjectsQ Q ON Q.P_Id = X.MP_Id;

-- The approvals users submitted (Submitted_Approval_Status) with the document version (V_, D_), its approval (DVAI_), project and group.
CREATE OR REPLACE FORCE VIEW Submitted_ApprovalsQ AS
SELECT S.*, D.ID AS D_Id,
	D.Deleted AS D_Deleted,
	D.last_modified AS D_Last_Modified,
	D.DocName AS D_DocName,
	D.Description AS D_Description,
	D.Checked_Owner_Id AS D_Checked_Owner_Id,
	D.Thumbnail_Url AS D_Thumbnail_Url,
	D.Checked_TS AS D_Checked_TS,
	D.Last_Version_Index AS D_Last_Version_Index,
	D.isUrl AS D_IsUrl,
	D.UrlName AS D_UrlName,
	D.last_Revision AS D_last_Revision,
	V.ID AS V_Id,
	V.Deleted AS V_Deleted,
	V.last_modified AS V_Last_Modified,
	V.Doc_Id AS V_Doc_Id,
	V.Encoded_Name AS V_Encoded_Name,
	V.Author_Id AS V_Author_Id,
	V.Delegate_Id AS V_Delegate_Id,
	V.Comments AS V_Comments,
	V.Created_Date AS V_Created_Date,
	V.Category_Id AS V_Category_Id,
	V.ROMD AS V_ROMD,
	V.Version_counter AS V_Version_counter,
	V.upload_doc_type_id AS V_Doc_Type_Id,
	V.Orig_File_Name AS V_Orig_File_Name,
	V.Source_Id AS V_Source_Id,
	V.PDF_For_Proofing AS V_PDF_For_Proofing,
	V.File_Size AS V_File_Size,
	V.Approval_Status_Id AS V_Approval_Status_Id,
	V.Approval_Cycle AS V_Approval_Cycle,
	V.Revision AS V_Revision,
	V.Has3DView AS V_Has3DView,
	V.View3D AS V_View3D,
	0 AS V_IsLatestVersionOfRevision,
	AI.ID AS DVAI_Id, AI.Deleted AS DVAI_Deleted, AI.last_modified AS DVAI_Last_Modified, AI.Project_ID AS DVAI_Project_ID, AI.DocVer_ID AS DVAI_DocVer_ID,
	AI.Stage_ID AS DVAI_Stage_ID, AI.Stage_Name AS DVAI_Stage_Name, AI.Stage_Counter AS DVAI_Stage_Counter, AI.ApprovalState AS DVAI_ApprovalState,
	AI.ApprovalCycleState AS DVAI_ApprovalCycleState, AI.Approval_Due_Date AS DVAI_Approval_Due_Date, AI.Started_Date AS DVAI_Started_Date,
	AI.Started_User_ID AS DVAI_Started_User_ID, AI.Starter_Delegate_ID AS DVAI_Starter_Delegate_ID, AI.Workflow_Task_ID AS DVAI_Workflow_Task_ID,
	AI.CopiedFrom AS DVAI_CopiedFrom, AI.Overdue_Notification_Sent AS DVAI_Overdue_Notification_Sent,
	P.ProjectName AS P_ProjectName, CASE WHEN PS.IsActiveFlag IS NULL THEN 0 ELSE PS.IsActiveFlag END AS P_Is_project_status_active,
	G.GroupName AS G_GroupName, 0 AS PMIsMaster
FROM Submitted_Approval_Status S
JOIN Doc_Version V ON V.ID = S.DocVersion_Id
JOIN Documents D ON D.ID = V.Doc_Id
LEFT JOIN docVersion_approval_info AI ON AI.DocVer_ID = S.DocVersion_Id AND AI.Project_ID = S.Project_Id AND AI.Deleted = 0
LEFT JOIN Projects P ON P.ID = S.Project_Id
LEFT JOIN Project_Statuses PS ON PS.ID = P.Status_id
LEFT JOIN Groups G ON G.ID = S.Group_Id;
