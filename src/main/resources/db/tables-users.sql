-- tables (H2, MODE=MSSQLServer, schema WEBCENTER)
-- Users, groups, roles, companies, locations, sessions, homepage, menus, profile and to-do lists.
-- Every table keeps ID, Deleted and last_modified as BaseObjectDB reads them.

-- Companies and their locations; a user belongs to a location.
CREATE TABLE IF NOT EXISTS Companies (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	CompanyName NVARCHAR(255),
	LegalName NVARCHAR(255),
	Validated BIT DEFAULT 0,
	Menu_ID CHAR(16)
);
CREATE TABLE IF NOT EXISTS Locations (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Company_ID CHAR(16),
	LocationName NVARCHAR(255),
	LocationShortName NVARCHAR(255),
	Addr1 NVARCHAR(255),
	Addr2 NVARCHAR(255),
	City NVARCHAR(255),
	LocationState NVARCHAR(255),
	Zip NVARCHAR(64),
	Country NVARCHAR(255),
	Phone NVARCHAR(64),
	Fax NVARCHAR(64)
);

CREATE TABLE IF NOT EXISTS Users (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	UserName NVARCHAR(255),
	Pwrd NVARCHAR(255),
	Hash_Version INT,
	User_key NVARCHAR(255),
	Location_Id CHAR(16),
	FirstName NVARCHAR(255),
	LastName NVARCHAR(255),
	Email NVARCHAR(255),
	PhoneNumber NVARCHAR(64),
	MobileNumber NVARCHAR(64),
	UserFunction NVARCHAR(255),
	Active_Until DATETIME,
	AutoDeacAfterActivation INT DEFAULT 0,
	guaranteed_access BIT DEFAULT 0,
	MaxSessions INT DEFAULT -1,
	Pwrd_Forced_Expired BIT DEFAULT 0,
	Pwrd_Last_Modified DATETIME,
	LDAP_user BIT DEFAULT 0,
	Task_Type_Creator BIT DEFAULT 0,
	User_Creator BIT DEFAULT 0,
	Owner_Id CHAR(16),
	N_Consecutive_Failed_Logins INT DEFAULT 0,
	Cons_Fail_Logins_Blocked_Date DATETIME,
	Registered_User BIT DEFAULT 1,
	Avatar_Filename NVARCHAR(255)
);

-- Roles (Role_Definitions), given to users directly (User_Roles) or through groups (Group_Roles).
CREATE TABLE IF NOT EXISTS Role_Definitions (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	DefName NVARCHAR(255),
	Description NVARCHAR(2000),
	Company_Id CHAR(16)
);
CREATE TABLE IF NOT EXISTS User_Roles (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	User_Id CHAR(16),
	Role_Id CHAR(16)
);
CREATE TABLE IF NOT EXISTS Groups (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	GroupName NVARCHAR(255),
	Vis_Type INT DEFAULT 0,
	IsRole BIT DEFAULT 0,
	Viewer_Workspace NVARCHAR(255),
	Notify_Group BIT DEFAULT 1,
	Group_Email NVARCHAR(255),
	Group_Email_Lang NVARCHAR(64)
);
CREATE TABLE IF NOT EXISTS Group_Roles (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Group_Id CHAR(16),
	Role_Id CHAR(16)
);
CREATE TABLE IF NOT EXISTS Users_In_Group (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	User_Id CHAR(16),
	Group_Id CHAR(16),
	Group_Manager BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Role_To_Role_Assign_Right (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Assigner_RoleId CHAR(16),
	Assignee_RoleId CHAR(16)
);

-- What a manager sees: locations (and so companies) and groups.
CREATE TABLE IF NOT EXISTS managers_company_visibility (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	User_ID CHAR(16),
	Location_ID CHAR(16)
);
CREATE TABLE IF NOT EXISTS managers_group_visibility (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	User_ID CHAR(16),
	Group_ID CHAR(16)
);

-- Sessions and failed logins.
CREATE TABLE IF NOT EXISTS Session_Trackers (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Login_Time DATETIME,
	Logout_Time DATETIME,
	Login_Method NVARCHAR(64),
	Logout_Method NVARCHAR(64),
	IP_Adress NVARCHAR(64),
	User_Id CHAR(16),
	From_Id CHAR(16),
	SSOI_Id CHAR(16)
);
CREATE TABLE IF NOT EXISTS Failed_Login_Records (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	IP_Address NVARCHAR(64),
	Login_Time DATETIME,
	Login_Method NVARCHAR(64),
	Fail_Cause NVARCHAR(64),
	User_Name NVARCHAR(255),
	SSOI_Id CHAR(16)
);

-- Homepage sections and where they stand by default, per company and per user.
CREATE TABLE IF NOT EXISTS Homepage_sections (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Label_tag NVARCHAR(255),
	URL NVARCHAR(2000),
	Scope INT DEFAULT 0,
	License_type INT DEFAULT 0,
	Is_default BIT DEFAULT 0,
	Default_order INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Homepage_section_roles (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	HP_Section_ID CHAR(16),
	Role_group_ID CHAR(16)
);
CREATE TABLE IF NOT EXISTS Default_Homepage_Setup (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Homepage_Section_ID CHAR(16),
	Default_Order SMALLINT DEFAULT 0,
	Layout_Column SMALLINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Company_Homepage_Setup (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Company_ID CHAR(16),
	Homepage_Section_ID CHAR(16),
	Section_Order SMALLINT DEFAULT 0,
	Layout_Column SMALLINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS User_Homepage_Setup (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	User_ID CHAR(16),
	Homepage_Section_ID CHAR(16),
	Section_Order SMALLINT DEFAULT 0,
	Layout_Column SMALLINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS HOMEPAGE_SECTION_PREFERENCES (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	HP_Section_ID CHAR(16),
	USER_ID CHAR(16),
	Preferences NVARCHAR(4000),
	Expand BIT DEFAULT 1
);
CREATE TABLE IF NOT EXISTS Company_Show_Simplified_GUI (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Company_ID CHAR(16),
	Show_Simplified_GUI BIT DEFAULT 0
);

-- Menus: the four built-in menus start without XML; MenuDB.correctDefaultMenus imports it.
CREATE TABLE IF NOT EXISTS Menus (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Menu_Name NVARCHAR(255),
	Menu_Description NVARCHAR(2000),
	Menu_XML VARBINARY
);

-- Profile: system defaults and each user's own values, key by key.
CREATE TABLE IF NOT EXISTS Profile_Defaults (
	Profile_Key NVARCHAR(255) NOT NULL PRIMARY KEY,
	Profile_Value NVARCHAR(4000)
);
CREATE TABLE IF NOT EXISTS User_Profile (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	User_Id CHAR(16) NOT NULL,
	Profile_Key NVARCHAR(255) NOT NULL,
	Profile_Value NVARCHAR(4000)
);

CREATE TABLE IF NOT EXISTS Userfield_Attribute_Map (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Userfield_Id INT,
	Doc_Type_Id CHAR(16),
	Location_Id CHAR(16),
	Attribute_Id CHAR(16)
);
CREATE TABLE IF NOT EXISTS Project_Creation_Roles_Setup (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id CHAR(16),
	Role_Id CHAR(16),
	Show BIT DEFAULT 1,
	Required BIT DEFAULT 0,
	AllowMultiple BIT DEFAULT 0,
	Default_Assignee NVARCHAR(255)
);

-- To-do entries: a document version waiting for a user's or group's approval.
CREATE TABLE IF NOT EXISTS User_ToDo_List (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	User_ID CHAR(16),
	Group_ID CHAR(16),
	Project_ID CHAR(16),
	Doc_Version_ID CHAR(16),
	Stage_Approver_ID CHAR(16),
	Is_Approval_Made BIT DEFAULT 0,
	Forwarded_Approver_ID CHAR(16),
	Approver_ID CHAR(16),
	Approver_Group_ID CHAR(16)
);

CREATE TABLE IF NOT EXISTS User_Management_History (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Event_user_id CHAR(16),
	Event_id CHAR(16),
	Operator_id CHAR(16),
	Delegator_id CHAR(16),
	Event_Date DATETIME,
	Old_Value NVARCHAR(4000),
	New_Value NVARCHAR(4000)
);

-- Rows UserDB.markAsDeletedForce marks deleted with their user: download rights of a user and
-- delegations (and their restrictions) from or to a user.
CREATE TABLE IF NOT EXISTS DOWNLOAD_USER_PERMISSIONS (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Download_Id CHAR(16),
	User_Id CHAR(16),
	Granted BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Delegations (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	USER_ID CHAR(16),
	DELEGATE_ID CHAR(16)
);
CREATE TABLE IF NOT EXISTS Delegation_Restrictions (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Delegator_Id CHAR(16),
	Delegate_Id CHAR(16)
);

-- Seed rows for the fixed ids the code names.
-- Built-in roles: admin, project manager, project creator.
MERGE INTO Role_Definitions (ID, Deleted, DefName, Description) KEY (ID) VALUES
	('00001_0000000001', 0, N'Admin', N'Administrator'),
	('00001_0000000002', 0, N'Project Manager', N'Manages projects'),
	('00001_0000000003', 0, N'Project Creator', N'Creates projects');
-- The built-in company and location of the built-in users.
MERGE INTO Companies (ID, Deleted, CompanyName, LegalName) KEY (ID) VALUES
	('00001_0000000001', 0, N'Main company', N'Main company');
MERGE INTO Locations (ID, Deleted, Company_ID, LocationName, LocationShortName) KEY (ID) VALUES
	('00001_0000000001', 0, '00001_0000000001', N'Main', N'Main');
-- Built-in users ADMIN, CADX, CLEANUP and WORKFLOW (User.builtinIds); they have no password.
MERGE INTO Users (ID, Deleted, UserName, Location_Id, FirstName, LastName, Registered_User, MaxSessions) KEY (ID) VALUES
	('00001_0000000001', 0, N'ADMIN', '00001_0000000001', N'', N'Administrator', 1, -1),
	('00001_0000000002', 0, N'CADX', '00001_0000000001', N'', N'CADX', 1, -1),
	('00001_0000000003', 0, N'CLEANUP', '00001_0000000001', N'', N'Cleanup', 1, -1),
	('00001_0000000004', 0, N'WORKFLOW', '00001_0000000001', N'', N'Workflow', 1, -1);
-- Built-in groups ADMINS (Group.ADMINS_ID) and USERS (Group.USERS_ID); ADMINS has the admin role
-- and ADMIN in it.
MERGE INTO Groups (ID, Deleted, GroupName, Vis_Type, IsRole) KEY (ID) VALUES
	('00001_0000000001', 0, N'ADMINS', 1, 0),
	('00001_0000000002', 0, N'USERS', 0, 0);
MERGE INTO Group_Roles (ID, Deleted, Group_Id, Role_Id) KEY (ID) VALUES
	('00001_0000000001', 0, '00001_0000000001', '00001_0000000001');
MERGE INTO Users_In_Group (ID, Deleted, User_Id, Group_Id, Group_Manager) KEY (ID) VALUES
	('00001_0000000001', 0, '00001_0000000001', '00001_0000000001', 1);
MERGE INTO User_Roles (ID, Deleted, User_Id, Role_Id) KEY (ID) VALUES
	('00001_0000000001', 0, '00001_0000000001', '00001_0000000001');
-- The four built-in menus (MenuDB.DEFAULTMENU, ADMINMENU, APPROVERMENU, OPERATORMENU).
MERGE INTO Menus (ID, Deleted, Menu_Name, Menu_Description) KEY (ID) VALUES
	('00001_0000000001', 0, N'Default', N'Default menu'),
	('00001_0000000002', 0, N'Admin', N'Administrator menu'),
	('00001_0000000003', 0, N'Approver', N'Approver menu'),
	('00001_0000000004', 0, N'Operator', N'Operator menu');
