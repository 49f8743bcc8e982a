-- views, functions (CREATE ALIAS) and procedures
-- Users, groups, roles, companies, locations, sessions and homepage.

-- A user with its location (L_), company (C_) and owner (O_).
CREATE OR REPLACE VIEW company_userQ AS
SELECT U.ID AS U_Id, U.Deleted AS U_Deleted, U.last_modified AS U_Last_Modified, U.UserName AS U_UserName,
	U.Pwrd AS U_Pwrd, U.Location_Id AS U_Location_Id, U.LastName AS U_LastName, U.FirstName AS U_FirstName,
	U.Email AS U_Email, U.PhoneNumber AS U_PhoneNumber, U.MobileNumber AS U_MobileNumber, U.UserFunction AS U_Function,
	U.Active_Until AS U_Active_Until, U.guaranteed_access AS U_Guaranteed_Access, U.Registered_User AS U_Registered_User,
	U.Avatar_Filename AS U_Avatar_Filename, U.Pwrd_Forced_Expired AS U_Pwrd_Forced_Expired,
	U.Pwrd_Last_Modified AS U_Pwrd_Last_Modified, U.LDAP_user AS U_LDAP_user, U.Task_Type_Creator AS U_Task_Type_Creator,
	U.User_Creator AS U_User_Creator, U.Owner_Id AS U_Owner_Id, U.N_Consecutive_Failed_Logins AS U_N_Consecutive_Failed_Logins,
	U.Cons_Fail_Logins_Blocked_Date AS U_Cons_Fail_Logins_Block_Date, U.MaxSessions AS U_MaxSessions,
	L.ID AS L_Id, L.Deleted AS L_Deleted, L.last_modified AS L_Last_Modified, L.LocationName AS L_LocationName,
	L.LocationShortName AS L_LocationShortName, L.Company_ID AS L_Company_ID, L.Addr1 AS L_Addr1, L.Addr2 AS L_Addr2,
	L.City AS L_City, L.LocationState AS L_LocationState, L.Zip AS L_Zip, L.Country AS L_Country, L.Phone AS L_Phone,
	L.Fax AS L_Fax,
	C.ID AS C_Id, C.Deleted AS C_Deleted, C.last_modified AS C_Last_Modified, C.CompanyName AS C_CompanyName,
	C.LegalName AS C_LegalName, C.Menu_ID AS C_Menu_ID,
	O.ID AS O_Id, O.Deleted AS O_Deleted, O.UserName AS O_UserName, O.LastName AS O_LastName, O.FirstName AS O_FirstName,
	O.Active_Until AS O_Active_Until, O.Registered_User AS O_Registered_User
FROM Users U
LEFT JOIN Locations L ON L.ID = U.Location_Id
LEFT JOIN Companies C ON C.ID = L.Company_ID
LEFT JOIN Users O ON O.ID = U.Owner_Id;

-- A company with its menu (M_) and each of its locations (L_ columns null for a company without
-- locations).
CREATE OR REPLACE VIEW company_list_with_locationsQ AS
SELECT C.ID AS C_Id, C.Deleted AS C_Deleted, C.last_modified AS C_Last_Modified, C.CompanyName AS C_CompanyName,
	C.LegalName AS C_LegalName, C.Menu_ID AS C_Menu_ID,
	M.ID AS M_Id, M.Deleted AS M_Deleted, M.last_modified AS M_Last_Modified, M.Menu_Name AS M_Menu_Name,
	M.Menu_Description AS M_Menu_Description,
	L.ID AS L_Id, L.Deleted AS L_Deleted, L.last_modified AS L_Last_Modified, L.LocationName AS L_LocationName,
	L.LocationShortName AS L_LocationShortName, L.Company_ID AS L_Company_ID, L.Addr1 AS L_Addr1, L.Addr2 AS L_Addr2,
	L.City AS L_City, L.LocationState AS L_LocationState, L.Zip AS L_Zip, L.Country AS L_Country, L.Phone AS L_Phone,
	L.Fax AS L_Fax
FROM Companies C
LEFT JOIN Menus M ON M.ID = C.Menu_ID
LEFT JOIN Locations L ON L.Company_ID = C.ID;

-- The (not deleted) users with the admin role, directly or as member of a group with it, or as
-- member of the ADMINS group.
CREATE OR REPLACE VIEW ADMIN_USERS AS
SELECT DISTINCT U.ID AS U_Id, U.UserName AS U_UserName
FROM Users U
WHERE U.Deleted = 0 AND (
	EXISTS (SELECT 1 FROM User_Roles UR WHERE UR.User_Id = U.ID AND UR.Deleted = 0 AND UR.Role_Id = '00001_0000000001')
	OR EXISTS (SELECT 1 FROM Users_In_Group UG JOIN Group_Roles GR ON GR.Group_Id = UG.Group_Id AND GR.Deleted = 0
		WHERE UG.User_Id = U.ID AND UG.Deleted = 0 AND GR.Role_Id = '00001_0000000001')
	OR EXISTS (SELECT 1 FROM Users_In_Group UG WHERE UG.User_Id = U.ID AND UG.Deleted = 0
		AND UG.Group_Id = '00001_0000000001'));

-- The roles given to users directly: user (U_), role link (UR_) and role (R_).
CREATE OR REPLACE VIEW UserRolesQ AS
SELECT U.ID AS U_Id, U.Deleted AS U_Deleted, U.last_modified AS U_Last_Modified, U.UserName AS U_UserName,
	U.Pwrd AS U_Pwrd, L.Company_ID AS U_Company_Id, U.Location_Id AS U_Location_Id, U.LastName AS U_LastName,
	U.FirstName AS U_FirstName, U.Active_Until AS U_Active_Until,
	UR.ID AS UR_Id, UR.Deleted AS UR_Deleted, UR.last_modified AS UR_Last_Modified,
	R.ID AS R_id, R.Deleted AS R_Deleted, R.last_modified AS R_Last_Modified, R.DefName AS R_DefName,
	R.Description AS R_Description, R.Company_Id AS R_Company_Id
FROM User_Roles UR
JOIN Users U ON U.ID = UR.User_Id
JOIN Role_Definitions R ON R.ID = UR.Role_Id
LEFT JOIN Locations L ON L.ID = U.Location_Id;

-- The roles users have through their (not deleted) group memberships.
CREATE OR REPLACE VIEW UserInGroupsRolesQ AS
SELECT R.ID AS R_id, R.Deleted AS R_Deleted, R.last_modified AS R_Last_Modified, R.DefName AS R_DefName,
	R.Description AS R_Description, R.Company_Id AS R_Company_Id,
	UG.Group_Id AS G_Group_Id, UG.User_Id AS U_User_Id
FROM Users_In_Group UG
JOIN Group_Roles GR ON GR.Group_Id = UG.Group_Id AND GR.Deleted = 0
JOIN Role_Definitions R ON R.ID = GR.Role_Id
WHERE UG.Deleted = 0;

-- Memberships with the member's and the group's names.
CREATE OR REPLACE VIEW find_User_In_Group AS
SELECT UG.ID, UG.Deleted, UG.last_modified, UG.User_Id, UG.Group_Id, UG.Group_Manager,
	U.UserName AS username, U.LastName AS lastname, U.FirstName AS firstname, U.Email AS email,
	U.Active_Until AS U_Active_Until, U.Owner_Id AS U_Owner_Id, U.Avatar_Filename AS U_Avatar_Filename,
	U.Registered_User AS U_Registered_User, U.Deleted AS U_Deleted,
	G.GroupName AS groupname, G.IsRole AS G_IsRole
FROM Users_In_Group UG
JOIN Users U ON U.ID = UG.User_Id
JOIN Groups G ON G.ID = UG.Group_Id;

-- What managers see.
CREATE OR REPLACE VIEW Managers_Company_VisibilityQ AS
SELECT V.ID, V.Deleted, V.last_modified, V.User_ID, V.Location_ID,
	U.UserName AS username, U.LastName AS lastname, U.FirstName AS firstname,
	L.LocationName AS locationname, L.Company_ID AS company_id
FROM managers_company_visibility V
JOIN Users U ON U.ID = V.User_ID
LEFT JOIN Locations L ON L.ID = V.Location_ID;

CREATE OR REPLACE VIEW Managers_Group_VisibilityQ AS
SELECT V.ID, V.Deleted, V.last_modified, V.User_ID, V.Group_ID,
	U.ID AS U_Id, U.UserName AS username, U.LastName AS lastname, U.FirstName AS firstname,
	U.UserName AS U_UserName, U.LastName AS U_LastName, U.FirstName AS U_FirstName,
	G.ID AS G_Id, G.GroupName AS groupname, G.GroupName AS G_GroupName, G.IsRole AS is_role, G.Vis_Type AS vis_type
FROM managers_group_visibility V
JOIN Users U ON U.ID = V.User_ID
JOIN Groups G ON G.ID = V.Group_ID;

-- Sessions with their user (U_), the user they were started from (FROM_), the user's company
-- (C_) and location (L_) and the SSO instance (SSOIC_).
CREATE OR REPLACE VIEW Session_Trackers_ViewQ AS
SELECT ST.ID AS ST_Id, ST.Deleted AS ST_Deleted, ST.last_modified AS ST_Last_Modified, ST.Login_Time AS ST_Login_Time,
	ST.Logout_Time AS ST_Logout_Time, ST.Login_Method AS ST_Login_Method, ST.Logout_Method AS ST_Logout_Method,
	ST.IP_Adress AS ST_IP_Adress, ST.User_Id AS ST_User_Id, ST.From_Id AS ST_From_Id, ST.SSOI_Id AS ST_SSOI_Id,
	U.UserName AS U_UserName, U.FirstName AS U_FirstName, U.LastName AS U_LastName, U.Email AS U_Email,
	U.Deleted AS U_Deleted, U.Active_Until AS U_Active_Until, U.Registered_User AS U_Registered_User,
	F.UserName AS FROM_UserName, F.FirstName AS FROM_FirstName, F.LastName AS FROM_LastName, F.Email AS FROM_Email,
	F.Deleted AS FROM_Deleted, F.Active_Until AS FROM_Active_Until, F.Registered_User AS FROM_Registered_User,
	C.ID AS C_Id, C.CompanyName AS C_CompanyName, C.LegalName AS C_LegalName, C.Deleted AS C_Deleted,
	L.ID AS L_Id, L.LocationName AS L_LocationName, L.LocationShortName AS L_LocationShortName, L.Deleted AS L_Deleted,
	SC.NAME AS SSOIC_name, SC.DELETED AS SSOIC_deleted
FROM Session_Trackers ST
LEFT JOIN Users U ON U.ID = ST.User_Id
LEFT JOIN Users F ON F.ID = ST.From_Id
LEFT JOIN Locations L ON L.ID = U.Location_Id
LEFT JOIN Companies C ON C.ID = L.Company_ID
LEFT JOIN SSO_INSTANCE_CONFIG SC ON SC.ID = ST.SSOI_Id;

-- Failed logins with the user of the name tried, when there is one.
CREATE OR REPLACE VIEW Failed_Login_Records_ViewQ AS
SELECT FLR.ID AS FLR_Id, FLR.Deleted AS FLR_Deleted, FLR.last_modified AS FLR_Last_Modified,
	FLR.Login_Time AS FLR_Login_Time, FLR.SSOI_Id AS FLR_SSOI_Id, FLR.IP_Address AS FLR_IP_Address,
	FLR.Login_Method AS FLR_Login_Method, FLR.Fail_Cause AS FLR_Fail_Cause, FLR.User_Name AS FLR_User_Name,
	U.ID AS U_Id, U.FirstName AS U_FirstName, U.LastName AS U_LastName, U.Email AS U_Email, U.Deleted AS U_Deleted,
	U.Active_Until AS U_Active_Until
FROM Failed_Login_Records FLR
LEFT JOIN Users U ON UPPER(U.UserName) = UPPER(FLR.User_Name) AND U.Deleted = 0;

-- The role groups of the homepage sections.
CREATE OR REPLACE VIEW Homepage_section_rolesQ AS
SELECT HPSR.ID AS HPSR_ID, HPSR.Deleted AS HPSR_Deleted, HPSR.last_modified AS HPSR_Last_Modified,
	HPSR.HP_Section_ID AS HPS_ID, G.ID AS G_Id, G.GroupName AS G_GroupName
FROM Homepage_section_roles HPSR
JOIN Groups G ON G.ID = HPSR.Role_group_ID;

-- Functions and procedures (UserDBFunctions).
CREATE FORCE ALIAS IF NOT EXISTS is_task_type_creator FOR "com.dorviza.webcenter.src.root.UserDBFunctions.isTaskTypeCreator";
CREATE FORCE ALIAS IF NOT EXISTS is_user_creator FOR "com.dorviza.webcenter.src.root.UserDBFunctions.isUserCreator";
CREATE FORCE ALIAS IF NOT EXISTS user_is_PM_of_project FOR "com.dorviza.webcenter.src.root.UserDBFunctions.userIsPMOfProject";
CREATE FORCE ALIAS IF NOT EXISTS MERGE_COMPANIES FOR "com.dorviza.webcenter.src.root.UserDBFunctions.mergeCompanies";
CREATE FORCE ALIAS IF NOT EXISTS MERGE_LOCATIONS_AND_COMPANIES FOR "com.dorviza.webcenter.src.root.UserDBFunctions.mergeLocationsAndCompanies";

-- To-do entries (UTD_) with their document version (V_), document (D_), project (P_), group (G_)
-- and the approval info of the version in the project (DVAI_). FORCE: the tables of the other
-- parts may be created later in the script.
CREATE OR REPLACE FORCE VIEW User_ToDo_ListQ AS
SELECT UTD.ID AS UTD_Id, UTD.Deleted AS UTD_Deleted, UTD.last_modified AS UTD_Last_Modified, UTD.User_ID AS UTD_User_Id,
	UTD.Group_ID AS UTD_Group_Id, UTD.Project_ID AS UTD_Project_Id, UTD.Doc_Version_ID AS UTD_Doc_Version_Id,
	UTD.Stage_Approver_ID AS UTD_Stage_Approver_Id, UTD.Is_Approval_Made AS UTD_Is_Approval_Made,
	UTD.Forwarded_Approver_ID AS UTD_Forwarded_Approver_Id, UTD.Approver_ID AS UTD_Approver_Id,
	UTD.Approver_Group_ID AS UTD_Approver_Group_Id,
	(SELECT PS.IsActiveFlag FROM Project_Statuses PS WHERE PS.ID = P.Status_id) AS UTD_Is_Project_status_active,
	CASE WHEN UTD.Group_ID IS NULL OR UTD.Group_ID = '' THEN 0 ELSE 1 END AS PUGR_Assigned_To_Group,
	V.ID AS V_Id, V.Deleted AS V_Deleted, V.last_modified AS V_Last_Modified, V.Doc_Id AS V_Doc_Id,
	V.Encoded_Name AS V_Encoded_Name, V.Author_Id AS V_Author_Id, V.Delegate_Id AS V_Delegate_Id, V.Comments AS V_Comments,
	V.Created_Date AS V_Created_Date, V.Category_Id AS V_Category_Id, V.ROMD AS V_ROMD, V.Version_counter AS V_Version_counter,
	V.upload_doc_type_id AS V_Doc_Type_Id, V.Orig_File_Name AS V_Orig_File_Name, V.Source_Id AS V_Source_Id,
	V.PDF_For_Proofing AS V_PDF_For_Proofing, V.File_Size AS V_File_Size, V.Approval_Status_Id AS V_Approval_Status_Id,
	V.Approval_Cycle AS V_Approval_Cycle, V.Revision AS V_Revision, V.Has3DView AS V_Has3DView, V.View3D AS V_View3D,
	D.DocName AS D_DocName, D.Description AS D_Description, D.Thumbnail_Url AS D_Thumbnail_Url,
	P.ID AS P_Id, P.ProjectName AS P_ProjectName, P.Status_id AS P_Status_id,
	G.GroupName AS G_GroupName, G.IsRole AS G_IsRole,
	DVAI.ID AS DVAI_Id, DVAI.Deleted AS DVAI_Deleted, DVAI.Last_Modified AS DVAI_Last_Modified,
	DVAI.ApprovalState AS DVAI_ApprovalState, DVAI.ApprovalCycleState AS DVAI_ApprovalCycleState,
	DVAI.Approval_Due_Date AS DVAI_Approval_Due_Date, S.CondApprovalAllowed AS DVAI_Cond_Approval_Allowed,
	CASE WHEN DVAI.Overdue_Notification_Sent = 1 THEN DVAI.Last_Modified ELSE NULL END AS DVAIODue_Notification_Sent_At
FROM User_ToDo_List UTD
JOIN Doc_Version V ON V.ID = UTD.Doc_Version_ID
JOIN Documents D ON D.ID = V.Doc_Id
LEFT JOIN Projects P ON P.ID = UTD.Project_ID
LEFT JOIN Groups G ON G.ID = UTD.Group_ID
LEFT JOIN docVersion_approval_info DVAI ON DVAI.DocVer_ID = UTD.Doc_Version_ID AND DVAI.Project_ID = UTD.Project_ID AND DVAI.Deleted = 0
LEFT JOIN Approval_Stage S ON S.ID = DVAI.Stage_ID
WHERE UTD.Deleted = 0;

-- The role assignments (project P_Id, role group RG_Id) of a user, or of a user representing a
-- group, that another user may carry out for them: the delegate of an active delegation
-- (Indirect_Assignee_User_ID). FORCE: the member tables are in tables-projects.sql.
CREATE OR REPLACE FORCE VIEW Indirect_Role_AssignmentsQ AS
SELECT M.Project_Id AS P_Id, M.Role_ID AS RG_Id, M.User_ID AS Assignee_ID, D.DELEGATE_ID AS Indirect_Assignee_User_ID
FROM Project_User_Members M
JOIN Delegations D ON D.USER_ID = M.User_ID AND D.Deleted = 0
WHERE M.Deleted = 0
UNION
SELECT GM.Project_Id AS P_Id, GM.Role_ID AS RG_Id, GM.Assignee_ID AS Assignee_ID, D.DELEGATE_ID AS Indirect_Assignee_User_ID
FROM Project_Group_Members GM
JOIN Delegations D ON D.USER_ID = GM.Assignee_ID AND D.Deleted = 0
WHERE GM.Deleted = 0;
