-- tables (H2, MODE=MSSQLServer, schema WEBCENTER)

-- Carts of users and their items.
CREATE TABLE IF NOT EXISTS Cart (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	User_Id VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS Cart_Item (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Cart_Id VARCHAR(16),
	Project_Id VARCHAR(16),
	Doc_Version_Id VARCHAR(16)
);

-- Approval types: the statuses an approver can give (ids 1..7 are named by the code).
CREATE TABLE IF NOT EXISTS approval_type (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Type_Name NVARCHAR(255),
	Label_Tag NVARCHAR(255),
	Approval_Level INT DEFAULT 0,
	Display_Order INT DEFAULT 0,
	Icon NVARCHAR(255)
);
MERGE INTO approval_type (ID, Type_Name, Label_Tag, Approval_Level, Display_Order, Icon) KEY (ID) VALUES
	('00001_0000000001', N'Rejected', N'rejected', 1, 3, N'rejected.png'),
	('00001_0000000002', N'Pending', N'pending', 0, 1, N'pending.png'),
	('00001_0000000003', N'Approved', N'approved', 2, 2, N'approved.png'),
	('00001_0000000004', N'Force Rejected', N'force_rejected', 1, 6, N'force_rejected.png'),
	('00001_0000000005', N'Approved with Comments', N'approved_with_comments', 2, 4, N'approved_with_comments.png'),
	('00001_0000000006', N'Force Approved', N'force_approved', 2, 5, N'force_approved.png'),
	('00001_0000000007', N'Force Approved with Comments', N'force_approved_with_comments', 2, 7, N'force_approved_with_comments.png');

-- Approval statuses given by users on document versions, one row per approver group.
CREATE TABLE IF NOT EXISTS approval_status (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID VARCHAR(16),
	Document_ID VARCHAR(16),
	Document_Version_ID VARCHAR(16),
	User_ID VARCHAR(16),
	Group_ID VARCHAR(16),
	Status_ID VARCHAR(16),
	Approval_Comment NVARCHAR(4000)
);

-- Notification settings of the approval rules of documents and projects.
CREATE TABLE IF NOT EXISTS approval_rules (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Document_ID VARCHAR(16),
	Project_ID VARCHAR(16),
	Notify_AppCycleStarted SMALLINT DEFAULT 0,
	Notify_AppCycleFinished SMALLINT DEFAULT 0,
	Notify_UserRejection SMALLINT DEFAULT 0,
	Notify_UserStateChange SMALLINT DEFAULT 0,
	Notify_UserApproval SMALLINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS project_approval_rules (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID VARCHAR(16),
	Notify_AppCycleStarted SMALLINT DEFAULT 0,
	Notify_AppCycleFinished SMALLINT DEFAULT 0,
	Notify_UserRejection SMALLINT DEFAULT 0,
	Notify_UserStateChange SMALLINT DEFAULT 0,
	Notify_UserApproval SMALLINT DEFAULT 0
);

-- Approval rules (of a project, folder, document or version), their stages and approvers.
CREATE TABLE IF NOT EXISTS Approval_Rule (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID VARCHAR(16),
	Folder_ID VARCHAR(16),
	Document_ID VARCHAR(16),
	DocVersion_ID VARCHAR(16),
	UponNewVersion INT DEFAULT 0,
	STAGEMASTERTYPE INT DEFAULT 1,
	STAGEMASTERUSERID VARCHAR(16),
	STAGEMASTERGROUPID VARCHAR(16),
	DueDateType INT DEFAULT 0,
	DueDate DATETIME,
	DueDate_Attribute_ID VARCHAR(16),
	DueDate_Offset INT DEFAULT 0,
	NotificationType INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Approval_Stage (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Approval_Rule_ID VARCHAR(16),
	Stage_Name NVARCHAR(255),
	Stage_Counter INT DEFAULT 0,
	DueDate DATETIME,
	LeadTime INT DEFAULT 0,
	CondApprovalAllowed BIT DEFAULT 1,
	FwdApprovalLinkAllowed BIT DEFAULT 1,
	KeepFwdApprovalNewVersion BIT DEFAULT 1,
	UponRejection INT DEFAULT 0,
	RequireReview INT DEFAULT 0,
	InheritPrevApprovals BIT DEFAULT 0,
	DueDate_Attribute_ID VARCHAR(16),
	DueDate_Offset INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Stage_Approvers (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Stage_ID VARCHAR(16),
	User_ID VARCHAR(16),
	Group_ID VARCHAR(16),
	Approver_Type INT DEFAULT 0,
	Original_Group_ID VARCHAR(16),
	Original_Approver_ID VARCHAR(16),
	Original_Approver_Type INT DEFAULT 0
);
-- The stages run on a document version.
CREATE TABLE IF NOT EXISTS docVersion_approval_info (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID VARCHAR(16),
	DocVer_ID VARCHAR(16),
	Stage_ID VARCHAR(16),
	Stage_Name NVARCHAR(255),
	Stage_Counter INT DEFAULT 0,
	ApprovalState VARCHAR(16),
	ApprovalCycleState SMALLINT DEFAULT 0,
	Approval_Due_Date DATETIME,
	Started_Date DATETIME,
	Started_User_ID VARCHAR(16),
	Starter_Delegate_ID VARCHAR(16),
	Workflow_Task_ID VARCHAR(16),
	CopiedFrom VARCHAR(16),
	Overdue_Notification_Sent BIT DEFAULT 0,
	DueDate_Attribute_ID VARCHAR(16)
);
-- The approval master of a document version, and the statuses users submitted.
CREATE TABLE IF NOT EXISTS Approval_Master (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	User_Id VARCHAR(16),
	DocVersion_Id VARCHAR(16),
	Group_Id VARCHAR(16),
	Project_Id VARCHAR(16),
	PMIsMaster BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Submitted_Approval_Status (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id VARCHAR(16),
	Doc_Id VARCHAR(16),
	DocVersion_Id VARCHAR(16),
	User_Id VARCHAR(16),
	Group_Id VARCHAR(16),
	Submitted_Approval_Status_ID VARCHAR(16),
	Approval_Comment NVARCHAR(4000),
	Stage_Counter SMALLINT DEFAULT 0,
	ReasonsForRejection NVARCHAR(4000),
	CopiedFrom VARCHAR(16)
);

-- Page lists: per document, per version, per page and per page and approval stage.
CREATE TABLE IF NOT EXISTS PageList_Document_Properties (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Doc_Id VARCHAR(16),
	NrPages INT DEFAULT 0,
	Binding SMALLINT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS PageList_DocVersion_Properties (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	DocVersion_Id VARCHAR(16),
	IndexInPageList INT DEFAULT 0,
	VersionNrPages INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS PageList_Page_Properties (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	DocVersion_Id VARCHAR(16),
	VersionPageIndex INT DEFAULT 0,
	PageName NVARCHAR(255),
	Approval_Status VARCHAR(16),
	SourceID NVARCHAR(255),
	SheetName NVARCHAR(255),
	SheetSide NVARCHAR(64),
	Blank BIT DEFAULT 0,
	annotation INT DEFAULT -1
);
CREATE TABLE IF NOT EXISTS PAGELIST_STAGE_PROPERTIES (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	DVAI_STAGE_ID VARCHAR(16),
	PAGE_ID VARCHAR(16),
	APPROVAL_STATUS VARCHAR(16),
	CURRENT_STAGE BIT DEFAULT 0,
	APP_CYCLE INT DEFAULT 0
);

-- Saved searches.
CREATE TABLE IF NOT EXISTS Saved_Searches (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Title NVARCHAR(255),
	Type NVARCHAR(64),
	User_Id VARCHAR(16),
	XMLCriteria CLOB,
	Scope_Type INT DEFAULT 0,
	Smart_Name_Context BIT DEFAULT 0,
	Conditional_Formatting BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Saved_Search_Visibility (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Saved_Search_ID VARCHAR(16),
	Company_ID VARCHAR(16),
	Location_ID VARCHAR(16)
);

-- Data lists; each list keeps its rows in a table of its own that WcListMgrDB creates.
CREATE TABLE IF NOT EXISTS Wc_Lists (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Description NVARCHAR(2000),
	Input_Type SMALLINT DEFAULT 0,
	Source_Document_Id VARCHAR(16),
	Log_File_Document_Id VARCHAR(16),
	Data_Location NVARCHAR(1000),
	Flush_Data BIT DEFAULT 0,
	Pw_Req_On_Delete BIT DEFAULT 0,
	Wcr_Database_Table NVARCHAR(128),
	Column_Info_Xml BLOB,
	Creator_ID VARCHAR(16),
	Last_Doc_Version VARCHAR(16)
);

-- Reports, the groups allowed to use them and their output setups.
CREATE TABLE IF NOT EXISTS WC_Reports (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Report_Name NVARCHAR(255),
	Report_description NVARCHAR(2000),
	Jsp_Page_Name NVARCHAR(255),
	Creator_id VARCHAR(16),
	Format SMALLINT DEFAULT 0,
	Type SMALLINT DEFAULT 0,
	Definition BLOB
);
CREATE TABLE IF NOT EXISTS WC_Reports_Group_Permissions (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Report_ID VARCHAR(16),
	Group_ID VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS WC_Reports_Output_Setup (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Type SMALLINT DEFAULT 0,
	Report_ID VARCHAR(16),
	File_Name NVARCHAR(255),
	Format SMALLINT DEFAULT 0,
	Project_ID VARCHAR(16),
	Folder_ID VARCHAR(16),
	Folder_Name NVARCHAR(255),
	Params_Xml CLOB,
	Language NVARCHAR(64)
);

-- Connections to outside DAM systems and the document versions taken from them; QA tools.
CREATE TABLE IF NOT EXISTS DAMConnections (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Url NVARCHAR(1000),
	Provider NVARCHAR(255),
	Data BLOB
);
CREATE TABLE IF NOT EXISTS Document_DAM_Link (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_Ver_Id VARCHAR(16),
	Dam_Id VARCHAR(16),
	External_Document_Id NVARCHAR(255)
);
CREATE TABLE IF NOT EXISTS QATools (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Url NVARCHAR(1000),
	Provider NVARCHAR(255),
	Data CLOB,
	ReportSuffix NVARCHAR(64),
	ReportFolderType INT DEFAULT 0,
	ReportFolder NVARCHAR(1000)
);

-- Bill of materials of projects.
CREATE TABLE IF NOT EXISTS Project_Doc_Bom (
	ID VARCHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	Last_Modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID VARCHAR(16),
	Doc_Id VARCHAR(16),
	Doc_Count INT DEFAULT 0,
	Doc_Order INT DEFAULT 0,
	Revision INT DEFAULT 0,
	Details_Xml CLOB
);

-- Documents, their versions, the blobs and files of versions, attribute values, characteristics,
-- boards, folders and their permissions, document types and automatic naming.
-- Every table keeps ID, Deleted and last_modified as BaseObjectDB reads them.

-- The one-row table that lets a SELECT run without a table of its own (BaseObjectDB.oneRowTable).
CREATE TABLE IF NOT EXISTS OneRow_table (
	ID INT NOT NULL PRIMARY KEY
);
MERGE INTO OneRow_table (ID) KEY (ID) VALUES (1);

CREATE TABLE IF NOT EXISTS Documents (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	DocName NVARCHAR(256),
	Description NVARCHAR(256),
	Checked_Owner_Id CHAR(16),
	Thumbnail_Url NVARCHAR(1024),
	Checked_TS DATETIME,
	Last_Version_Index INT DEFAULT 0,
	isUrl BIT DEFAULT 0,
	UrlName NVARCHAR(2000),
	last_Revision INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS Doc_Version (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_Id CHAR(16),
	Encoded_Name NVARCHAR(1024),
	Author_Id CHAR(16),
	Delegate_Id CHAR(16),
	Comments NVARCHAR(4000),
	Created_Date DATETIME DEFAULT CURRENT_TIMESTAMP,
	Category_Id CHAR(16),
	ROMD NVARCHAR(1024),
	Version_counter SMALLINT DEFAULT 0,
	upload_doc_type_id CHAR(16),
	Orig_File_Name NVARCHAR(1024),
	Source_Id CHAR(16),
	PDF_For_Proofing SMALLINT DEFAULT 0,
	File_Size FLOAT DEFAULT 0,
	Approval_Status_Id CHAR(16),
	Approval_Cycle SMALLINT DEFAULT -1,
	Revision INT DEFAULT 0,
	Has3DView BIT DEFAULT 0,
	View3D INT DEFAULT 0
);

-- Perspectives (generated views) of versions kept as files, and perspective blobs of versions and
-- documents.
CREATE TABLE IF NOT EXISTS Perspective_Types (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	Description NVARCHAR(1024)
);
MERGE INTO Perspective_Types (ID, Name, Description) KEY (ID) VALUES
	('00001_0000000001', N'THUMBNAIL', N'Thumbnail'),
	('00001_0000000002', N'DOCVERSION', N'Document version file'),
	('00001_0000000003', N'Lucene_20.0', N'Lucene data'),
	('00001_0000000004', N'CAPE_REPORT', N'Cape report'),
	('00001_0000000005', N'CAPE_XML', N'Cape XML'),
	('00001_0000000006', N'A3D', N'3D CAD file'),
	('00001_0000000007', N'A3D_THUMBNAIL', N'3D CAD thumbnail'),
	('00001_0000000008', N'ROMD', N'ROMD file'),
	('00001_0000000009', N'VIEW', N'2D view'),
	('00001_0000000010', N'3DVIEW', N'3D view'),
	('00001_0000000011', N'MFGVIEW', N'Manufacturing view'),
	('00001_0000000012', N'PREVIEW', N'Preview'),
	('00001_0000000013', N'VIEWDATA', N'Viewer data');
CREATE TABLE IF NOT EXISTS Perspectives (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	PerspectiveName NVARCHAR(255),
	FileName NVARCHAR(1024),
	Version_id CHAR(16)
);
CREATE TABLE IF NOT EXISTS Doc_Version_Storage (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_version_id CHAR(16),
	Perspective_type_id CHAR(16),
	File_Blob VARBINARY
);
CREATE TABLE IF NOT EXISTS Document_Storage (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_Id CHAR(16),
	Perspective_type_id CHAR(16),
	File_Blob VARBINARY
);
-- Sub versions: a version as one author holds it, with its own attributes and characteristics.
CREATE TABLE IF NOT EXISTS Doc_SubVersion_Storage (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_version_id CHAR(16),
	Perspective_type_id CHAR(16),
	Owner_id CHAR(16),
	name NVARCHAR(255),
	Description NVARCHAR(4000),
	Category_id CHAR(16),
	File_Blob VARBINARY,
	File_Size FLOAT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Doc_Subversion_Attributes (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Owner_id CHAR(16),
	Version_Id CHAR(16),
	Attr_Id CHAR(16),
	Attr_Value NVARCHAR(4000),
	Attr_Value_XML VARBINARY,
	Uses_XML_Value BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS doc_subversion_char (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Char_Id CHAR(16),
	Version_Id CHAR(16),
	Owner_id CHAR(16)
);
CREATE TABLE IF NOT EXISTS annotation_comment (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_Version_ID CHAR(16),
	User_ID CHAR(16),
	Delegate_ID CHAR(16),
	Project_ID CHAR(16),
	Annotation_Text NVARCHAR(4000),
	Annotation_File NVARCHAR(1024),
	Version_Page_Index INT DEFAULT 0
);

-- Attributes: units and their conversions, restricted sets, the catalogue, categories and the
-- values on document versions and on references.
CREATE TABLE IF NOT EXISTS Conversions (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	From_Tag NVARCHAR(64),
	To_Tag NVARCHAR(64),
	Factor FLOAT DEFAULT 1,
	Fuzz FLOAT DEFAULT 0
);
MERGE INTO Conversions (ID, From_Tag, To_Tag, Factor) KEY (ID) VALUES
	('00001_0000000001', N'mm', N'in', 0.0393700787),
	('00001_0000000002', N'in', N'mm', 25.4),
	('00001_0000000003', N'mm2', N'in2', 0.0015500031),
	('00001_0000000004', N'mm3', N'in3', 0.0000610237),
	('00001_0000000005', N'g', N'oz', 0.0352739619),
	('00001_0000000006', N'm', N'in', 39.3700787),
	('00001_0000000007', N'in', N'm', 0.0254),
	('00001_0000000008', N'cm2', N'in2', 0.15500031),
	('00001_0000000009', N'm2', N'in2', 1550.0031),
	('00001_0000000010', N'cm3', N'in3', 0.0610237441),
	('00001_0000000011', N'dm3', N'in3', 61.0237441),
	('00001_0000000012', N'm3', N'in3', 61023.7441),
	('00001_0000000013', N'kg', N'oz', 35.2739619);
CREATE TABLE IF NOT EXISTS Attrib_units (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Attrib_Unit_Name NVARCHAR(255),
	Imp_Id CHAR(16),
	Met_Id CHAR(16),
	Type SMALLINT DEFAULT 0
);
MERGE INTO Attrib_units (ID, Attrib_Unit_Name, Imp_Id, Met_Id, Type) KEY (ID) VALUES
	('00001_0000000001', N'Text', '', '', 0),
	('00001_0000000002', N'Integer', '', '', 1),
	('00001_0000000003', N'Float', '', '', 2),
	('00001_0000000004', N'Distance', '00001_0000000001', '00001_0000000002', 3),
	('00001_0000000005', N'Area', '00001_0000000008', '', 3),
	('00001_0000000006', N'Volume', '00001_0000000010', '', 3),
	('00001_0000000007', N'Weight', '00001_0000000005', '', 3),
	('00001_0000000008', N'Distance1', '00001_0000000006', '00001_0000000007', 3),
	('00001_0000000009', N'Area1', '00001_0000000003', '', 3),
	('00001_0000000010', N'Area2', '00001_0000000009', '', 3),
	('00001_0000000011', N'Volume1', '00001_0000000011', '', 3),
	('00001_0000000012', N'Volume2', '00001_0000000012', '', 3),
	('00001_0000000013', N'Weight1', '00001_0000000013', '', 3),
	('00001_0000000020', N'Date', '', '', 4),
	('00001_0000000021', N'Rich text', '', '', 5),
	('00001_0000000022', N'Document reference', '', '', 6);
CREATE TABLE IF NOT EXISTS Restricted_Sets (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	AllowManual BIT DEFAULT 0,
	Attrib_Type_ID CHAR(16),
	isRTL BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Restricted_Set_Values (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	RSet_Id CHAR(16),
	RSet_Value NVARCHAR(1024),
	Value_Order INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS PREDEFINED_RSET_MAP (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Predefined_Id NVARCHAR(255),
	Location_Id CHAR(16),
	RSet_Id CHAR(16)
);
CREATE TABLE IF NOT EXISTS Attributes (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	AttributeName NVARCHAR(255),
	Description NVARCHAR(1024),
	Unit_Type_id CHAR(16),
	RSet_Id CHAR(16),
	Attr_Type SMALLINT DEFAULT 0,
	DefExp NVARCHAR(1024),
	Doc_Reference_Mode SMALLINT DEFAULT 0,
	Reference_Category_Id CHAR(16),
	languageTag NVARCHAR(64),
	RightToLeft BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Categories (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	CategoryName NVARCHAR(255),
	Description NVARCHAR(1024),
	CategoryXML VARBINARY,
	CategoryXMLDirty BIT DEFAULT 1
);
CREATE TABLE IF NOT EXISTS Attribute_Category_Map (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Category_Id CHAR(16),
	Attr_Id CHAR(16),
	display_order INT DEFAULT 0
);
-- The attributes that a cascading list configuration uses (an attribute in use is not deleted).
CREATE TABLE IF NOT EXISTS List_Cascading_Columns (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Cascading_ID CHAR(16),
	Attribute_ID CHAR(16)
);
CREATE TABLE IF NOT EXISTS Doc_Attributes (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_Id CHAR(16),
	Version_Id CHAR(16),
	Attr_Id CHAR(16),
	Attr_Value NVARCHAR(4000),
	Attr_Value_XML VARBINARY,
	Uses_XML_Value BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS DocRef_Attributes (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Doc_Ref_Order INT DEFAULT 0,
	DocRef_Version_Id CHAR(16),
	Doc_Attr_Id CHAR(16),
	Proj_Attr_Id CHAR(16),
	Task_Attr_Id CHAR(16),
	Sub_Version_Attr_Id CHAR(16)
);
CREATE TABLE IF NOT EXISTS DocRefAttr_Properties (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	DocRefAttrID CHAR(16),
	Attr_Id CHAR(16),
	Attr_Value NVARCHAR(4000),
	Attr_Value_XML VARBINARY,
	Uses_XML_Value BIT DEFAULT 0
);

-- Characteristics: the tree (FullPath = ids from the root), the design codes mapped onto it per
-- location, and the characteristics of documents.
CREATE TABLE IF NOT EXISTS Characteristics (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	CharName NVARCHAR(255),
	FullPath VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS Characteristics_Map (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Code NVARCHAR(255),
	Location_Id CHAR(16),
	Characteristic_Id CHAR(16),
	FullPath VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS Design_Characteristics (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Code NVARCHAR(255),
	Description NVARCHAR(1024),
	FullPath VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS Doc_Characteristics (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Char_Id CHAR(16),
	Doc_Id CHAR(16)
);

-- Boards, flutes and the media (flutes in the layers of a board), the board tree and the boards
-- each location sees.
CREATE TABLE IF NOT EXISTS Board (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	boardCode NVARCHAR(255),
	description NVARCHAR(1024),
	boardCaliper FLOAT,
	boardFlute NVARCHAR(255),
	validated SMALLINT DEFAULT 0,
	testCode NVARCHAR(255),
	testValue FLOAT,
	insideLoss FLOAT,
	outsideGain FLOAT,
	roundingValue FLOAT,
	basisWeight FLOAT,
	basisCost FLOAT,
	L1 CHAR(16), M1 CHAR(16), L2 CHAR(16), M2 CHAR(16), L3A CHAR(16), L3B CHAR(16), M3 CHAR(16),
	L4 CHAR(16), M4 CHAR(16), L5 CHAR(16),
	transparency FLOAT,
	outsideDiffuseColor INT, outsideAmbientColor INT, outsideSpecularColor INT,
	insideDiffuseColor INT, insideAmbientColor INT, insideSpecularColor INT,
	outsideTextureimage NVARCHAR(1024), outsideTextureHeight FLOAT, outsideTextureWidth INT,
	insideTextureimage NVARCHAR(1024), insideTextureHeight FLOAT, insideTextureWidth INT,
	fluteTextureimage NVARCHAR(1024), fluteTexturewidth INT, fluteTextureOption INT,
	adhesiveWeight FLOAT,
	adhesiveCost FLOAT
);
CREATE TABLE IF NOT EXISTS Flute (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	fluteCode NVARCHAR(255),
	fluteheight FLOAT DEFAULT 0,
	flutePitch FLOAT DEFAULT 0,
	takeupFactor FLOAT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Medium (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	boardid CHAR(16),
	fluteid CHAR(16)
);
CREATE TABLE IF NOT EXISTS board_folder (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	folderName NVARCHAR(255)
);
CREATE TABLE IF NOT EXISTS hierarchical_boards (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	boardid CHAR(16),
	folderid CHAR(16),
	board_folder_key VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS board_location_def_vis (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Board_ID CHAR(16),
	Location_ID CHAR(16)
);

-- Project folders and the permissions of project members on them.
CREATE TABLE IF NOT EXISTS Project_Folder (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	FolderName NVARCHAR(255),
	Description NVARCHAR(1024),
	Project_Id CHAR(16),
	Thumbnail_Url NVARCHAR(1024),
	LANFolder BIT DEFAULT 0,
	LANConfig NVARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS Folder_User_Permissions (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id CHAR(16),
	Folder_Id CHAR(16),
	User_Member_Id CHAR(16),
	User_Id CHAR(16),
	V BIT DEFAULT 0, A BIT DEFAULT 0, U BIT DEFAULT 0, D BIT DEFAULT 0,
	Ch BIT DEFAULT 0, SA BIT DEFAULT 0, Dl BIT DEFAULT 0,
	CA BIT DEFAULT 0, T BIT DEFAULT 0, CB BIT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Folder_Group_Permissions (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_Id CHAR(16),
	Folder_Id CHAR(16),
	Group_Member_Id CHAR(16),
	Group_Id CHAR(16),
	V BIT DEFAULT 0, A BIT DEFAULT 0, U BIT DEFAULT 0, D BIT DEFAULT 0,
	Ch BIT DEFAULT 0, SA BIT DEFAULT 0, Dl BIT DEFAULT 0,
	CA BIT DEFAULT 0, T BIT DEFAULT 0, CB BIT DEFAULT 0
);

-- Document types (fixed ids the code names) and their automatic naming per project.
CREATE TABLE IF NOT EXISTS Doc_Types (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Name NVARCHAR(255),
	LabelTag NVARCHAR(255),
	CheckIn_XSL NVARCHAR(255),
	AdvSearch_JSP NVARCHAR(255),
	SearchData_XSL NVARCHAR(255),
	Details_Menu NVARCHAR(255),
	ViewJSP NVARCHAR(255),
	isOpenNewViewWindow BIT DEFAULT 0,
	UploadNameTag NVARCHAR(255),
	UploadHint NVARCHAR(255),
	isRecreateThumbnail BIT DEFAULT 0,
	SearchGen_XSL NVARCHAR(255),
	DisplayOrder INT DEFAULT 99,
	isEnabled BIT DEFAULT 1,
	UploadJSP NVARCHAR(255)
);
MERGE INTO Doc_Types (ID, Name, LabelTag, DisplayOrder, isEnabled) KEY (ID) VALUES
	('00001_0000000001', N'CAD', N'doctype_ard', 1, 1),
	('00001_0000000002', N'CAD Manufacturing', N'doctype_mfg', 2, 1),
	('00001_0000000003', N'CAD 3D', N'doctype_a3d', 3, 1),
	('00001_0000000004', N'Graphics', N'doctype_graphics', 4, 1),
	('00001_0000000005', N'URL', N'doctype_url', 5, 1),
	('00001_0000000006', N'Normalized PDF', N'doctype_normalized_pdf', 6, 1),
	('00001_0000000007', N'Image', N'doctype_image', 7, 1),
	('00001_0000000008', N'Cape', N'doctype_cape', 8, 1),
	('00001_0000000009', N'PDF', N'doctype_pdf', 9, 1),
	('00001_0000000010', N'Other', N'doctype_other', 10, 1),
	('00001_0000000011', N'Illustrator', N'doctype_illustrator', 11, 1),
	('00001_0000000012', N'Photoshop', N'doctype_photoshop', 12, 1),
	('00001_0000000013', N'TIFF', N'doctype_tiff', 13, 1),
	('00001_0000000014', N'Page List', N'doctype_pagelist', 14, 1),
	('00001_0000000015', N'Office', N'doctype_office', 15, 1),
	('00001_0000000016', N'Collada', N'doctype_collada', 16, 1),
	('00001_0000000017', N'Collada Zip', N'doctype_collada_zip', 17, 1),
	('00001_0000000018', N'CHILI Package', N'doctype_chili', 18, 1),
	('00001_0000000019', N'Text Content', N'doctype_textcontent', 19, 1),
	('00001_0000000020', N'CAD Canvas', N'doctype_ard_canvas', 20, 1),
	('00001_0000000021', N'Component', N'doctype_component', 21, 1);
CREATE TABLE IF NOT EXISTS DOCTYPE_AUTONAMING (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	Project_ID CHAR(16),
	DocType_ID CHAR(16),
	Prefix NVARCHAR(255),
	Suffix NVARCHAR(255),
	Counter_Length INT DEFAULT 0,
	Autoname_Option INT DEFAULT 0,
	Scope INT DEFAULT 0,
	Category_Id CHAR(16),
	Category_Option INT DEFAULT 0,
	StartTask_New_TaskTypeID CHAR(16),
	StartTask_New_Option INT DEFAULT 0,
	StartTask_Version_TaskTypeID CHAR(16),
	StartTask_Version_Option INT DEFAULT 0
);

-- Download formats of the document types and who may download them.
CREATE TABLE IF NOT EXISTS Download_Formats (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	DocType_Id CHAR(16),
	Name NVARCHAR(255),
	ShortName NVARCHAR(64),
	Enabled BIT DEFAULT 1,
	CachingEnabled BIT DEFAULT 1,
	PDFProfileName NVARCHAR(255)
);

-- Approvals one user forwards to another.
CREATE TABLE IF NOT EXISTS Forwarded_Actions (
	ID CHAR(16) NOT NULL PRIMARY KEY,
	Deleted BIT DEFAULT 0 NOT NULL,
	last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,
	FORWARDED_BY_ID CHAR(16),
	FORWARDED_TO_ID CHAR(16),
	ACTIVE BIT DEFAULT 1,
	Active_Until DATETIME
);

-- DocumentDB.markAsDeleted marks the approval info of a document's versions deleted by Doc_ID.
ALTER TABLE docVersion_approval_info ADD COLUMN IF NOT EXISTS Doc_ID VARCHAR(16);
