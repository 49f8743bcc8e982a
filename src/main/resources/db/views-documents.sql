-- views, functions (CREATE ALIAS) and procedures

-- The views that join users or groups read the user view of views-users.sql (company_userQ, U_ columns)
-- and its tables (Users_In_Group, Groups); FORCE lets them be created before those exist.

-- Carts with their items, C_ and CI_ prefixed.
CREATE OR REPLACE VIEW cart_cartitems_viewQ AS
	SELECT c.ID AS C_Id, c.Deleted AS C_Deleted, c.Last_Modified AS C_Last_Modified, c.Name AS C_Name, c.User_Id AS C_User_Id,
		i.ID AS CI_Id, i.Deleted AS CI_Deleted, i.Last_Modified AS CI_Last_Modified, i.Cart_Id AS CI_Cart_Id,
		i.Project_Id AS CI_Project_Id, i.Doc_Version_Id AS CI_Doc_Version_Id
	FROM Cart c LEFT JOIN Cart_Item i ON i.Cart_Id = c.ID AND i.Deleted = 0;

-- Approval rules with the approvers of their stages, for finding the rules a user or group is in.
CREATE OR REPLACE VIEW App_Rule_Stage_ApproversQ AS
	SELECT r.ID, r.Deleted, r.Last_Modified, r.Project_ID, r.Folder_ID, r.Document_ID, r.DocVersion_ID,
		s.ID AS Stage_ID, s.Stage_Name, s.Stage_Counter, a.User_ID, a.Group_ID, a.Approver_Type
	FROM Approval_Rule r
		JOIN Approval_Stage s ON s.Approval_Rule_ID = r.ID AND s.Deleted = 0
		JOIN Stage_Approvers a ON a.Stage_ID = s.ID AND a.Deleted = 0
	WHERE r.Deleted = 0;

-- Approval history: the statuses given on document versions (DVAST_) with the approver (U_).
CREATE OR REPLACE FORCE VIEW DocVersion_ApprovalCommentsQ AS
	SELECT s.ID AS DVAST_Id, s.Deleted AS DVAST_Deleted, s.Last_Modified AS DVAST_Last_Modified,
		s.Project_ID AS DVAST_Project_ID, s.Document_ID AS DVAST_Doc_ID, s.Document_Version_ID AS DVAST_DocVer_ID,
		s.User_ID AS DVAST_User_ID, s.Group_ID AS DVAST_Group_ID, s.Status_ID AS DVAST_Status_ID,
		s.Approval_Comment AS DVAST_Approval_Comment, u.*
	FROM approval_status s JOIN company_userQ u ON u.U_Id = s.User_ID;

-- Reports (R_) with their creator (U_) and, per permitted group, its users (G_).
CREATE OR REPLACE FORCE VIEW WC_ReportQ AS
	SELECT r.ID AS R_ID, r.Deleted AS R_Deleted, r.Last_Modified AS R_Last_Modified, r.Report_Name AS R_Report_Name,
		r.Report_description AS R_Description, r.Jsp_Page_Name AS R_Jsp_Page_Name, r.Creator_id AS R_Creator_id,
		r.Format AS R_Format, r.Type AS R_Type,
		p.Group_ID AS G_Group_Id, m.User_Id AS G_User_Id, g.IsRole AS G_IsRole, u.*
	FROM WC_Reports r
		LEFT JOIN company_userQ u ON u.U_Id = r.Creator_id
		LEFT JOIN WC_Reports_Group_Permissions p ON p.Report_ID = r.ID AND p.Deleted = 0
		LEFT JOIN Groups g ON g.ID = p.Group_ID
		LEFT JOIN Users_In_Group m ON m.Group_Id = p.Group_ID AND m.Deleted = 0;

-- Page list pages (PL_Page_) with the document version holding them (V_, as DocVersionDB reads them).
CREATE OR REPLACE FORCE VIEW PageList_Page_DocVersionQ AS
	SELECT v.ID AS V_Id, v.Deleted AS V_Deleted, v.Last_Modified AS V_Last_Modified, v.Doc_Id AS V_Doc_Id,
		v.Encoded_Name AS V_Encoded_Name, v.Author_Id AS V_Author_Id, v.Delegate_Id AS V_Delegate_Id,
		v.Comments AS V_Comments, v.Created_Date AS V_Created_Date, v.Category_Id AS V_Category_Id, v.ROMD AS V_ROMD,
		v.Version_counter AS V_Version_counter, v.upload_doc_type_id AS V_Doc_Type_Id, v.Orig_File_Name AS V_Orig_File_Name,
		v.Source_Id AS V_Source_Id, v.PDF_For_Proofing AS V_PDF_For_Proofing, v.File_Size AS V_File_Size,
		v.Approval_Status_Id AS V_Approval_Status_Id, v.Approval_Cycle AS V_Approval_Cycle, v.Revision AS V_Revision,
		v.Has3DView AS V_Has3DView,
		p.ID AS PL_Page_Id, p.Deleted AS PL_Page_Deleted, p.Last_Modified AS PL_Page_Last_Modified,
		p.VersionPageIndex AS PL_Page_versionIndex, p.PageName AS PL_Page_Pagename, p.Approval_Status AS PL_Page_Approval_Status,
		p.SourceID AS PL_Page_SourceID, p.SheetName AS PL_Page_SheetName, p.SheetSide AS PL_Page_SheetSide,
		p.Blank AS PL_Page_Blank, p.annotation AS PL_Page_annotation
	FROM PageList_Page_Properties p JOIN Doc_Version v ON v.ID = p.DocVersion_Id
	WHERE p.Deleted = 0;

-- The versions of documents (V_) with the check-out owner of the document (U_), the version's
-- delegate (DEL_) and the approval stages run on the version (DVAI_).
CREATE OR REPLACE FORCE VIEW DocVersion_ApprovalInfoQ AS
	SELECT v.ID AS V_Id, v.Deleted AS V_Deleted, v.Last_Modified AS V_Last_Modified, v.Doc_Id AS V_Doc_Id,
		v.Encoded_Name AS V_Encoded_Name, v.Author_Id AS V_Author_Id, v.Delegate_Id AS V_Delegate_Id,
		v.Comments AS V_Comments, v.Created_Date AS V_Created_Date, v.Category_Id AS V_Category_Id, v.ROMD AS V_ROMD,
		v.Version_counter AS V_Version_counter, v.upload_doc_type_id AS V_Doc_Type_Id, v.Orig_File_Name AS V_Orig_File_Name,
		v.Source_Id AS V_Source_Id, v.PDF_For_Proofing AS V_PDF_For_Proofing, v.File_Size AS V_File_Size,
		v.Approval_Status_Id AS V_Approval_Status_Id, v.Approval_Cycle AS V_Approval_Cycle, v.Revision AS V_Revision,
		v.Has3DView AS V_Has3DView,
		u.*,
		del.ID AS DEL_Id, del.UserName AS DEL_UserName, del.FirstName AS DEL_FirstName, del.LastName AS DEL_LastName,
		del.Email AS DEL_Email, del.Active_Until AS DEL_Active_Until, del.Registered_User AS DEL_Registered_User,
		a.ID AS DVAI_Id, a.Deleted AS DVAI_Deleted, a.Last_Modified AS DVAI_Last_Modified, a.Project_ID AS DVAI_Project_ID,
		a.DocVer_ID AS DVAI_DocVer_ID, a.Stage_ID AS DVAI_Stage_ID, a.Stage_Name AS DVAI_Stage_Name, a.Stage_Counter AS DVAI_Stage_Counter,
		a.ApprovalState AS DVAI_ApprovalState, a.ApprovalCycleState AS DVAI_ApprovalCycleState,
		a.Approval_Due_Date AS DVAI_Approval_Due_Date, a.Started_Date AS DVAI_Started_Date, a.Started_User_ID AS DVAI_Started_User_ID,
		a.Starter_Delegate_ID AS DVAI_Starter_Delegate_ID, a.Workflow_Task_ID AS DVAI_Workflow_Task_ID, a.CopiedFrom AS DVAI_CopiedFrom,
		a.Overdue_Notification_Sent AS DVAI_Overdue_Notification_Sent
	FROM Doc_Version v
		JOIN Documents d ON d.ID = v.Doc_Id
		LEFT JOIN company_userQ u ON u.U_Id = d.Checked_Owner_Id
		LEFT JOIN Users del ON del.ID = v.Delegate_Id
		LEFT JOIN docVersion_approval_info a ON a.DocVer_ID = v.ID AND a.Deleted = 0;

-- The groups and roles (G_Id) a user (U_Id) has in a project (P_Id): the roles given to the user,
-- and the project's member groups the user is in with the roles given to them.
CREATE OR REPLACE FORCE VIEW Project_Users_Groups_RolesQ AS
	SELECT m.Project_Id AS P_Id, m.User_ID AS U_Id, m.Role_ID AS G_Id
	FROM Project_User_Members m WHERE m.Deleted = 0 AND m.Role_ID IS NOT NULL
	UNION SELECT g.Project_Id, uig.User_Id, g.Group_ID
	FROM Project_Group_Members g JOIN Users_In_Group uig ON uig.Group_Id = g.Group_ID AND uig.Deleted = 0 WHERE g.Deleted = 0
	UNION SELECT g.Project_Id, uig.User_Id, g.Role_ID
	FROM Project_Group_Members g JOIN Users_In_Group uig ON uig.Group_Id = g.Group_ID AND uig.Deleted = 0
	WHERE g.Deleted = 0 AND g.Role_ID IS NOT NULL;

-- FIND_ALL_DOC_REFS(verId, attrId): the references reachable from a document version (VerId, RefVerId).
CREATE FORCE ALIAS IF NOT EXISTS FIND_ALL_DOC_REFS FOR "com.dorviza.webcenter.src.documentreference.DocRefDBFunctions.findAllDocRefs";

-- Documents, versions, attribute values, characteristics, boards and sub versions as the code reads
-- them: D_ document, V_ version, BATTR_/DATTR_ value, ATTR_ attribute, DOCREF_ reference columns.

-- Every version with its document.
CREATE OR REPLACE VIEW Document_VersionQ AS
SELECT D.ID AS D_Id,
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
FROM Doc_Version V
JOIN Documents D ON D.ID = V.Doc_Id;

-- The versions with their document, to be filtered on V_Doc_Type_Id.
CREATE OR REPLACE VIEW DocVersion_ByTypeQ AS
SELECT D.ID AS D_Id,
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
FROM Doc_Version V
JOIN Documents D ON D.ID = V.Doc_Id;

-- Attribute values of versions with their attribute and document references.
CREATE OR REPLACE VIEW Doc_Attribute_ValuesQ AS
SELECT DA.ID AS BATTR_Id,
	DA.Deleted AS BATTR_Deleted,
	DA.last_modified AS BATTR_Last_Modified,
	DA.Attr_Id AS BATTR_Attr_Id,
	DA.Attr_Value AS BATTR_Attr_Value,
	DA.Attr_Value_XML AS BATTR_Attr_Value_XML,
	DA.Uses_XML_Value AS BATTR_Uses_XML_Value,
	DA.Doc_Id AS DATTR_Doc_Id,
	DA.Version_Id AS DATTR_Version_Id,
	A.ID AS ATTR_ID,
	A.Deleted AS ATTR_Deleted,
	A.last_modified AS ATTR_last_modified,
	A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description,
	A.Unit_Type_id AS ATTR_Unit_Type_id,
	A.RSet_Id AS ATTR_RSet_Id,
	A.Attr_Type AS ATTR_Type,
	A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode,
	A.Reference_Category_Id AS ATTR_RefCategory_Id,
	A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	DR.ID AS DOCREF_Id,
	DR.Deleted AS DOCREF_Deleted,
	DR.last_modified AS DOCREF_Last_Modified,
	DR.Doc_Ref_Order AS DOCREF_Order,
	DR.DocRef_Version_Id AS DOCREF_DocVersion_Id,
	DR.Doc_Attr_Id AS DOCREF_DocAttr_Id,
	DR.Proj_Attr_Id AS DOCREF_ProjAttr_Id,
	DR.Task_Attr_Id AS DOCREF_TaskAttr_Id,
	DR.Sub_Version_Attr_Id AS DOCREF_SubVersionAttr_Id,
	RD.DocName AS DOCREF_DocName,
	RD.ID AS DOCREF_DocId,
	RV.Approval_Status_Id AS DOCREF_AppStatus,
	RV.Approval_Cycle AS DOCREF_AppCycle,
	RV.Version_counter AS DOCREF_VersionCounter,
	RV.upload_doc_type_id AS DOCREF_DocTypeId,
	RD.Thumbnail_Url AS DOCREF_ThumbnailUrl,
	DRP.ID AS DRPROP_Id,
	DRP.DocRefAttrID AS DRPROP_DocRefAttrID,
	DRP.Attr_Id AS DRPROP_Attr_Id,
	DRP.Attr_Value AS DRPROP_Attr_Value,
	DRP.Attr_Value_XML AS DRPROP_Attr_Value_XML,
	DRP.Uses_XML_Value AS DRPROP_Uses_XML_Value
FROM Doc_Attributes DA
JOIN Attributes A ON A.ID = DA.Attr_Id
LEFT JOIN DocRef_Attributes DR ON DR.Doc_Attr_Id = DA.ID
LEFT JOIN Doc_Version RV ON RV.ID = DR.DocRef_Version_Id
LEFT JOIN Documents RD ON RD.ID = RV.Doc_Id
LEFT JOIN DocRefAttr_Properties DRP ON DRP.DocRefAttrID = DR.ID AND DRP.Deleted = 0;

CREATE OR REPLACE VIEW Doc_ATTR_DOCREF_VALUESQ AS
SELECT DA.ID AS BATTR_Id,
	DA.Deleted AS BATTR_Deleted,
	DA.last_modified AS BATTR_Last_Modified,
	DA.Attr_Id AS BATTR_Attr_Id,
	DA.Attr_Value AS BATTR_Attr_Value,
	DA.Attr_Value_XML AS BATTR_Attr_Value_XML,
	DA.Uses_XML_Value AS BATTR_Uses_XML_Value,
	DA.Doc_Id AS DATTR_Doc_Id,
	DA.Version_Id AS DATTR_Version_Id,
	A.ID AS ATTR_ID,
	A.Deleted AS ATTR_Deleted,
	A.last_modified AS ATTR_last_modified,
	A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description,
	A.Unit_Type_id AS ATTR_Unit_Type_id,
	A.RSet_Id AS ATTR_RSet_Id,
	A.Attr_Type AS ATTR_Type,
	A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode,
	A.Reference_Category_Id AS ATTR_RefCategory_Id,
	A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	DR.ID AS DOCREF_Id,
	DR.Deleted AS DOCREF_Deleted,
	DR.last_modified AS DOCREF_Last_Modified,
	DR.Doc_Ref_Order AS DOCREF_Order,
	DR.DocRef_Version_Id AS DOCREF_DocVersion_Id,
	DR.Doc_Attr_Id AS DOCREF_DocAttr_Id,
	DR.Proj_Attr_Id AS DOCREF_ProjAttr_Id,
	DR.Task_Attr_Id AS DOCREF_TaskAttr_Id,
	DR.Sub_Version_Attr_Id AS DOCREF_SubVersionAttr_Id,
	RD.DocName AS DOCREF_DocName,
	RD.ID AS DOCREF_DocId,
	RV.Approval_Status_Id AS DOCREF_AppStatus,
	RV.Approval_Cycle AS DOCREF_AppCycle,
	RV.Version_counter AS DOCREF_VersionCounter,
	RV.upload_doc_type_id AS DOCREF_DocTypeId,
	RD.Thumbnail_Url AS DOCREF_ThumbnailUrl,
	DRP.ID AS DRPROP_Id,
	DRP.DocRefAttrID AS DRPROP_DocRefAttrID,
	DRP.Attr_Id AS DRPROP_Attr_Id,
	DRP.Attr_Value AS DRPROP_Attr_Value,
	DRP.Attr_Value_XML AS DRPROP_Attr_Value_XML,
	DRP.Uses_XML_Value AS DRPROP_Uses_XML_Value
FROM Doc_Attributes DA
JOIN Attributes A ON A.ID = DA.Attr_Id
LEFT JOIN DocRef_Attributes DR ON DR.Doc_Attr_Id = DA.ID
LEFT JOIN Doc_Version RV ON RV.ID = DR.DocRef_Version_Id
LEFT JOIN Documents RD ON RD.ID = RV.Doc_Id
LEFT JOIN DocRefAttr_Properties DRP ON DRP.DocRefAttrID = DR.ID AND DRP.Deleted = 0;

-- Attribute values of versions within the category of the version (ATTRCAT_).
CREATE OR REPLACE VIEW Doc_AttributeQ AS
SELECT DA.ID AS BATTR_Id,
	DA.Deleted AS BATTR_Deleted,
	DA.last_modified AS BATTR_Last_Modified,
	DA.Attr_Id AS BATTR_Attr_Id,
	DA.Attr_Value AS BATTR_Attr_Value,
	DA.Attr_Value_XML AS BATTR_Attr_Value_XML,
	DA.Uses_XML_Value AS BATTR_Uses_XML_Value,
	DA.Doc_Id AS DATTR_Doc_Id,
	DA.Version_Id AS DATTR_Version_Id,
	A.ID AS ATTR_ID,
	A.Deleted AS ATTR_Deleted,
	A.last_modified AS ATTR_last_modified,
	A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description,
	A.Unit_Type_id AS ATTR_Unit_Type_id,
	A.RSet_Id AS ATTR_RSet_Id,
	A.Attr_Type AS ATTR_Type,
	A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode,
	A.Reference_Category_Id AS ATTR_RefCategory_Id,
	A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	DR.ID AS DOCREF_Id,
	DR.Deleted AS DOCREF_Deleted,
	DR.last_modified AS DOCREF_Last_Modified,
	DR.Doc_Ref_Order AS DOCREF_Order,
	DR.DocRef_Version_Id AS DOCREF_DocVersion_Id,
	DR.Doc_Attr_Id AS DOCREF_DocAttr_Id,
	DR.Proj_Attr_Id AS DOCREF_ProjAttr_Id,
	DR.Task_Attr_Id AS DOCREF_TaskAttr_Id,
	DR.Sub_Version_Attr_Id AS DOCREF_SubVersionAttr_Id,
	RD.DocName AS DOCREF_DocName,
	RD.ID AS DOCREF_DocId,
	RV.Approval_Status_Id AS DOCREF_AppStatus,
	RV.Approval_Cycle AS DOCREF_AppCycle,
	RV.Version_counter AS DOCREF_VersionCounter,
	RV.upload_doc_type_id AS DOCREF_DocTypeId,
	RD.Thumbnail_Url AS DOCREF_ThumbnailUrl,
	DRP.ID AS DRPROP_Id,
	DRP.DocRefAttrID AS DRPROP_DocRefAttrID,
	DRP.Attr_Id AS DRPROP_Attr_Id,
	DRP.Attr_Value AS DRPROP_Attr_Value,
	DRP.Attr_Value_XML AS DRPROP_Attr_Value_XML,
	DRP.Uses_XML_Value AS DRPROP_Uses_XML_Value,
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
	AC.ID AS ATTRCAT_ID,
	AC.Deleted AS ATTRCAT_Deleted,
	AC.last_modified AS ATTRCAT_last_modified,
	AC.Category_Id AS ATTRCAT_Category_Id,
	AC.Attr_Id AS ATTRCAT_Attr_Id,
	AC.display_order AS ATTRCAT_ORDER_FIELD
FROM Doc_Attributes DA
JOIN Attributes A ON A.ID = DA.Attr_Id
JOIN Doc_Version V ON V.ID = DA.Version_Id
LEFT JOIN Attribute_Category_Map AC ON AC.Category_Id = V.Category_Id AND AC.Attr_Id = DA.Attr_Id
LEFT JOIN DocRef_Attributes DR ON DR.Doc_Attr_Id = DA.ID
LEFT JOIN Doc_Version RV ON RV.ID = DR.DocRef_Version_Id
LEFT JOIN Documents RD ON RD.ID = RV.Doc_Id
LEFT JOIN DocRefAttr_Properties DRP ON DRP.DocRefAttrID = DR.ID AND DRP.Deleted = 0;

-- Every attribute of the category of each version, with its value where there is one.
CREATE OR REPLACE VIEW Doc_Attribute_Values_AllQ AS
SELECT DA.ID AS BATTR_Id,
	DA.Deleted AS BATTR_Deleted,
	DA.last_modified AS BATTR_Last_Modified,
	DA.Attr_Id AS BATTR_Attr_Id,
	DA.Attr_Value AS BATTR_Attr_Value,
	DA.Attr_Value_XML AS BATTR_Attr_Value_XML,
	DA.Uses_XML_Value AS BATTR_Uses_XML_Value,
	DA.Doc_Id AS DATTR_Doc_Id,
	DA.Version_Id AS DATTR_Version_Id,
	A.ID AS ATTR_ID,
	A.Deleted AS ATTR_Deleted,
	A.last_modified AS ATTR_last_modified,
	A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description,
	A.Unit_Type_id AS ATTR_Unit_Type_id,
	A.RSet_Id AS ATTR_RSet_Id,
	A.Attr_Type AS ATTR_Type,
	A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode,
	A.Reference_Category_Id AS ATTR_RefCategory_Id,
	A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	DR.ID AS DOCREF_Id,
	DR.Deleted AS DOCREF_Deleted,
	DR.last_modified AS DOCREF_Last_Modified,
	DR.Doc_Ref_Order AS DOCREF_Order,
	DR.DocRef_Version_Id AS DOCREF_DocVersion_Id,
	DR.Doc_Attr_Id AS DOCREF_DocAttr_Id,
	DR.Proj_Attr_Id AS DOCREF_ProjAttr_Id,
	DR.Task_Attr_Id AS DOCREF_TaskAttr_Id,
	DR.Sub_Version_Attr_Id AS DOCREF_SubVersionAttr_Id,
	RD.DocName AS DOCREF_DocName,
	RD.ID AS DOCREF_DocId,
	RV.Approval_Status_Id AS DOCREF_AppStatus,
	RV.Approval_Cycle AS DOCREF_AppCycle,
	RV.Version_counter AS DOCREF_VersionCounter,
	RV.upload_doc_type_id AS DOCREF_DocTypeId,
	RD.Thumbnail_Url AS DOCREF_ThumbnailUrl,
	DRP.ID AS DRPROP_Id,
	DRP.DocRefAttrID AS DRPROP_DocRefAttrID,
	DRP.Attr_Id AS DRPROP_Attr_Id,
	DRP.Attr_Value AS DRPROP_Attr_Value,
	DRP.Attr_Value_XML AS DRPROP_Attr_Value_XML,
	DRP.Uses_XML_Value AS DRPROP_Uses_XML_Value,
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
	AC.ID AS ATTRCAT_ID,
	AC.Deleted AS ATTRCAT_Deleted,
	AC.last_modified AS ATTRCAT_last_modified,
	AC.Category_Id AS ATTRCAT_Category_Id,
	AC.Attr_Id AS ATTRCAT_Attr_Id,
	AC.display_order AS ATTRCAT_ORDER_FIELD
FROM Doc_Version V
JOIN Attribute_Category_Map AC ON AC.Category_Id = V.Category_Id
JOIN Attributes A ON A.ID = AC.Attr_Id
LEFT JOIN Doc_Attributes DA ON DA.Version_Id = V.ID AND DA.Attr_Id = AC.Attr_Id
LEFT JOIN DocRef_Attributes DR ON DR.Doc_Attr_Id = DA.ID
LEFT JOIN Doc_Version RV ON RV.ID = DR.DocRef_Version_Id
LEFT JOIN Documents RD ON RD.ID = RV.Doc_Id
LEFT JOIN DocRefAttr_Properties DRP ON DRP.DocRefAttrID = DR.ID AND DRP.Deleted = 0;

-- Attribute values of sub versions.
CREATE OR REPLACE VIEW Doc_SubVersion_AttrValueQ AS
SELECT DA.ID AS BATTR_Id,
	DA.Deleted AS BATTR_Deleted,
	DA.last_modified AS BATTR_Last_Modified,
	DA.Attr_Id AS BATTR_Attr_Id,
	DA.Attr_Value AS BATTR_Attr_Value,
	DA.Attr_Value_XML AS BATTR_Attr_Value_XML,
	DA.Uses_XML_Value AS BATTR_Uses_XML_Value,
	DA.Owner_id AS DSVATTR_Owner_Id,
	DA.Version_Id AS DSVATTR_Version_Id,
	A.ID AS ATTR_ID,
	A.Deleted AS ATTR_Deleted,
	A.last_modified AS ATTR_last_modified,
	A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description,
	A.Unit_Type_id AS ATTR_Unit_Type_id,
	A.RSet_Id AS ATTR_RSet_Id,
	A.Attr_Type AS ATTR_Type,
	A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode,
	A.Reference_Category_Id AS ATTR_RefCategory_Id,
	A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	DR.ID AS DOCREF_Id,
	DR.Deleted AS DOCREF_Deleted,
	DR.last_modified AS DOCREF_Last_Modified,
	DR.Doc_Ref_Order AS DOCREF_Order,
	DR.DocRef_Version_Id AS DOCREF_DocVersion_Id,
	DR.Doc_Attr_Id AS DOCREF_DocAttr_Id,
	DR.Proj_Attr_Id AS DOCREF_ProjAttr_Id,
	DR.Task_Attr_Id AS DOCREF_TaskAttr_Id,
	DR.Sub_Version_Attr_Id AS DOCREF_SubVersionAttr_Id,
	RD.DocName AS DOCREF_DocName,
	RD.ID AS DOCREF_DocId,
	RV.Approval_Status_Id AS DOCREF_AppStatus,
	RV.Approval_Cycle AS DOCREF_AppCycle,
	RV.Version_counter AS DOCREF_VersionCounter,
	RV.upload_doc_type_id AS DOCREF_DocTypeId,
	RD.Thumbnail_Url AS DOCREF_ThumbnailUrl,
	DRP.ID AS DRPROP_Id,
	DRP.DocRefAttrID AS DRPROP_DocRefAttrID,
	DRP.Attr_Id AS DRPROP_Attr_Id,
	DRP.Attr_Value AS DRPROP_Attr_Value,
	DRP.Attr_Value_XML AS DRPROP_Attr_Value_XML,
	DRP.Uses_XML_Value AS DRPROP_Uses_XML_Value
FROM Doc_Subversion_Attributes DA
JOIN Attributes A ON A.ID = DA.Attr_Id
LEFT JOIN DocRef_Attributes DR ON DR.Sub_Version_Attr_Id = DA.ID
LEFT JOIN Doc_Version RV ON RV.ID = DR.DocRef_Version_Id
LEFT JOIN Documents RD ON RD.ID = RV.Doc_Id
LEFT JOIN DocRefAttr_Properties DRP ON DRP.DocRefAttrID = DR.ID AND DRP.Deleted = 0;

CREATE OR REPLACE VIEW Doc_SubVer_Attribute_ValuesQ AS
SELECT DA.ID AS BATTR_Id,
	DA.Deleted AS BATTR_Deleted,
	DA.last_modified AS BATTR_Last_Modified,
	DA.Attr_Id AS BATTR_Attr_Id,
	DA.Attr_Value AS BATTR_Attr_Value,
	DA.Attr_Value_XML AS BATTR_Attr_Value_XML,
	DA.Uses_XML_Value AS BATTR_Uses_XML_Value,
	DA.Owner_id AS DSVATTR_Owner_Id,
	DA.Version_Id AS DSVATTR_Version_Id,
	A.ID AS ATTR_ID,
	A.Deleted AS ATTR_Deleted,
	A.last_modified AS ATTR_last_modified,
	A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description,
	A.Unit_Type_id AS ATTR_Unit_Type_id,
	A.RSet_Id AS ATTR_RSet_Id,
	A.Attr_Type AS ATTR_Type,
	A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode,
	A.Reference_Category_Id AS ATTR_RefCategory_Id,
	A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	DR.ID AS DOCREF_Id,
	DR.Deleted AS DOCREF_Deleted,
	DR.last_modified AS DOCREF_Last_Modified,
	DR.Doc_Ref_Order AS DOCREF_Order,
	DR.DocRef_Version_Id AS DOCREF_DocVersion_Id,
	DR.Doc_Attr_Id AS DOCREF_DocAttr_Id,
	DR.Proj_Attr_Id AS DOCREF_ProjAttr_Id,
	DR.Task_Attr_Id AS DOCREF_TaskAttr_Id,
	DR.Sub_Version_Attr_Id AS DOCREF_SubVersionAttr_Id,
	RD.DocName AS DOCREF_DocName,
	RD.ID AS DOCREF_DocId,
	RV.Approval_Status_Id AS DOCREF_AppStatus,
	RV.Approval_Cycle AS DOCREF_AppCycle,
	RV.Version_counter AS DOCREF_VersionCounter,
	RV.upload_doc_type_id AS DOCREF_DocTypeId,
	RD.Thumbnail_Url AS DOCREF_ThumbnailUrl,
	DRP.ID AS DRPROP_Id,
	DRP.DocRefAttrID AS DRPROP_DocRefAttrID,
	DRP.Attr_Id AS DRPROP_Attr_Id,
	DRP.Attr_Value AS DRPROP_Attr_Value,
	DRP.Attr_Value_XML AS DRPROP_Attr_Value_XML,
	DRP.Uses_XML_Value AS DRPROP_Uses_XML_Value
FROM Doc_Subversion_Attributes DA
JOIN Attributes A ON A.ID = DA.Attr_Id
LEFT JOIN DocRef_Attributes DR ON DR.Sub_Version_Attr_Id = DA.ID
LEFT JOIN Doc_Version RV ON RV.ID = DR.DocRef_Version_Id
LEFT JOIN Documents RD ON RD.ID = RV.Doc_Id
LEFT JOIN DocRefAttr_Properties DRP ON DRP.DocRefAttrID = DR.ID AND DRP.Deleted = 0;

-- Characteristics of documents.
CREATE OR REPLACE VIEW Doc_CharacteristicQ AS
SELECT DC.ID AS DCHR_Id,
	DC.Deleted AS DCHR_Deleted,
	DC.last_modified AS DCHR_Last_Modified,
	DC.Doc_Id AS DCHR_Doc_Id,
	DC.Char_Id AS DCHR_Char_Id,
	CH.ID AS CH_Id,
	CH.Deleted AS CH_Deleted,
	CH.last_modified AS CH_Last_Modified,
	CH.CharName AS CH_Name,
	CAST('' AS NVARCHAR(1)) AS CH_Description,
	CH.FullPath AS CH_FullPath
FROM Doc_Characteristics DC
JOIN Characteristics CH ON CH.ID = DC.Char_Id;

-- Characteristics of sub versions.
CREATE OR REPLACE VIEW doc_subversion_charQ AS
SELECT SC.ID AS DSVCHR_Id,
	SC.Deleted AS DSVCHR_Deleted,
	SC.last_modified AS DSVCHR_Last_Modified,
	SC.Char_Id AS DSVCHR_Char_Id,
	SC.Version_Id AS DSVCHR_Version_Id,
	SC.Owner_id AS DSVCHR_Owner_id,
	CH.ID AS CH_Id,
	CH.Deleted AS CH_Deleted,
	CH.last_modified AS CH_Last_Modified,
	CH.CharName AS CH_Name,
	CAST('' AS NVARCHAR(1)) AS CH_Description,
	CH.FullPath AS CH_FullPath
FROM doc_subversion_char SC
JOIN Characteristics CH ON CH.ID = SC.Char_Id;

-- The attributes of each category in display order.
CREATE OR REPLACE VIEW category_AttributesQ AS
SELECT AC.ID AS ATTRCAT_ID,
	AC.Deleted AS ATTRCAT_Deleted,
	AC.last_modified AS ATTRCAT_last_modified,
	AC.Category_Id AS ATTRCAT_Category_Id,
	AC.Attr_Id AS ATTRCAT_Attr_Id,
	AC.display_order AS ATTRCAT_ORDER_FIELD,
	A.ID AS ATTR_ID,
	A.Deleted AS ATTR_Deleted,
	A.last_modified AS ATTR_last_modified,
	A.AttributeName AS ATTR_AttributeName,
	A.Description AS ATTR_Description,
	A.Unit_Type_id AS ATTR_Unit_Type_id,
	A.RSet_Id AS ATTR_RSet_Id,
	A.Attr_Type AS ATTR_Type,
	A.DefExp AS ATTR_DefExp,
	A.Doc_Reference_Mode AS ATTR_DocRefMode,
	A.Reference_Category_Id AS ATTR_RefCategory_Id,
	A.languageTag AS ATTR_languageTag,
	A.RightToLeft AS ATTR_RightToLeft,
	C.ID AS CAT_ID,
	C.Deleted AS CAT_Deleted,
	C.last_modified AS CAT_last_modified,
	C.CategoryName AS CAT_CategoryName,
	C.Description AS CAT_Description,
	C.CategoryXML AS CAT_CategoryXML
FROM Attribute_Category_Map AC
JOIN Attributes A ON A.ID = AC.Attr_Id
JOIN Categories C ON C.ID = AC.Category_Id;

-- The board tree: each node with its board (B_) or folder (BF_).
CREATE OR REPLACE VIEW hierarchical_boards_view AS
SELECT HB.ID AS HB_ID,
	HB.Deleted AS HB_DELETED,
	HB.last_modified AS HB_Last_Modified,
	HB.board_folder_key AS HB_board_folder_key,
	HB.boardid AS HB_boardid,
	HB.folderid AS HB_folderid,
	B.ID AS B_ID,
	B.Deleted AS B_DELETED,
	B.last_modified AS B_Last_Modified,
	B.boardCode AS B_Code,
	B.description AS B_Description,
	B.boardCaliper AS B_boardCaliper,
	B.boardFlute AS B_boardFlute,
	B.validated AS B_validated,
	B.testCode AS B_testCode,
	B.testValue AS B_testValue,
	B.insideLoss AS B_insideLoss,
	B.outsideGain AS B_outsideGain,
	B.roundingValue AS B_roundingValue,
	B.basisWeight AS B_basisWeight,
	B.basisCost AS B_basisCost,
	B.L1 AS B_L1,
	B.M1 AS B_M1,
	B.L2 AS B_L2,
	B.M2 AS B_M2,
	B.L3A AS B_L3A,
	B.L3B AS B_L3B,
	B.M3 AS B_M3,
	B.L4 AS B_L4,
	B.M4 AS B_M4,
	B.L5 AS B_L5,
	B.transparency AS B_transparency,
	B.outsideDiffuseColor AS B_outsideDiffuseColor,
	B.outsideAmbientColor AS B_outsideAmbientColor,
	B.outsideSpecularColor AS B_outsideSpecularColor,
	B.insideDiffuseColor AS B_insideDiffuseColor,
	B.insideAmbientColor AS B_insideAmbientColor,
	B.insideSpecularColor AS B_insideSpecularColor,
	B.outsideTextureimage AS B_outsideTextureimage,
	B.outsideTextureHeight AS B_outsideTextureHeight,
	B.outsideTextureWidth AS B_outsideTextureWidth,
	B.insideTextureimage AS B_insideTextureimage,
	B.insideTextureHeight AS B_insideTextureHeight,
	B.insideTextureWidth AS B_insideTextureWidth,
	B.fluteTextureimage AS B_fluteTextureimage,
	B.fluteTexturewidth AS B_fluteTexturewidth,
	B.fluteTextureOption AS B_fluteTextureOption,
	B.adhesiveWeight AS B_adhesiveWeight,
	B.adhesiveCost AS B_adhesiveCost,
	BF.ID AS BF_id,
	BF.Deleted AS BF_Deleted,
	BF.last_modified AS BF_Last_Modified,
	BF.folderName AS BF_folderName
FROM hierarchical_boards HB
LEFT JOIN Board B ON B.ID = HB.boardid
LEFT JOIN board_folder BF ON BF.ID = HB.folderid;

-- Boards visible to locations, with the location (L_) and its company (C_).
CREATE OR REPLACE FORCE VIEW board_location_def_visQ AS
SELECT BL.ID AS BL_id,
	BL.Deleted AS BL_deleted,
	BL.last_modified AS BL_Last_Modified,
	BL.Board_ID AS Board_ID,
	BL.Location_ID AS Location_ID,
	B.ID AS B_ID,
	B.boardCode AS B_Code,
	B.description AS B_Description,
	CL.*
FROM board_location_def_vis BL
JOIN Board B ON B.ID = BL.Board_ID
LEFT JOIN company_list_with_locationsQ CL ON CL.L_Id = BL.Location_ID;

-- Annotations of versions.
CREATE OR REPLACE VIEW DocVersion_AnnotationCommentsQ AS
SELECT AN.ID AS DVANNC_Id,
	AN.Deleted AS DVANNC_Deleted,
	AN.last_modified AS DVANNC_Last_Modified,
	AN.Doc_Version_ID AS DVANNC_DocVer_ID,
	AN.User_ID AS DVANNC_User_ID,
	AN.Delegate_ID AS DVANNC_Delegate_ID,
	AN.Project_ID AS DVANNC_Project_ID,
	AN.Annotation_Text AS DVANNC_Annotation_Text,
	AN.Annotation_File AS DVANNC_Annotation_File,
	AN.Version_Page_Index AS DVANNC_Page_Index
FROM annotation_comment AN;

-- The versions linked into projects, with the project (P_) and the link (PFDV_).
CREATE OR REPLACE FORCE VIEW Project_Doc_VersionQ AS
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
	P.Status AS P_Is_project_status_active,
	P.Project_Creation_Form AS P_Project_Creation_Form,
	P.SRC_PROJECT_ID AS P_SRC_PROJECT_ID,
	P.SRC_TEMPLATE_ID AS P_SRC_TEMPLATE_ID,
	P.DOC_LIB_TEMPLATE_ID AS P_DOC_LIB_TEMPLATE_ID,
	P.DOC_LIB_TEMPLATE_Type AS P_Doc_Lib_Template_Type,
	P.AutoName_Prefix AS P_AutoName_Prefix,
	P.AutoName_Suffix AS P_AutoName_Suffix,
	P.AutoName_Counter_Length AS P_AutoName_Counter_Length,
	P.AutoName_Option AS P_AutoName_Option,
	PD.ID AS PFDV_Id,
	PD.Deleted AS PFDV_Deleted,
	PD.last_modified AS PFDV_Last_Modified,
	PD.Project_Id AS PFDV_Project_Id,
	PD.Folder_Id AS PFDV_Folder_Id,
	PD.Doc_Id AS PFDV_Doc_Id,
	PD.Version_Id AS PFDV_Version_Id,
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
	V.View3D AS V_View3D
FROM Project_Docs PD
JOIN Projects P ON P.ID = PD.Project_Id
JOIN Doc_Version V ON V.ID = PD.Version_Id
JOIN Documents D ON D.ID = V.Doc_Id;

-- Every version of the documents in each project the document is in.
CREATE OR REPLACE FORCE VIEW Document_Version_And_ProjectQ AS
SELECT D.ID AS D_Id,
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
	P.ID AS P_Id,
	P.ProjectName AS P_ProjectName,
	P.Deleted AS P_Deleted,
	CASE WHEN PD.Version_Id = V.ID THEN 1 ELSE 0 END AS P_IsDirectlyLinkedIntoVersion,
	CASE WHEN V.Version_counter = (SELECT MAX(V2.Version_counter) FROM Doc_Version V2 WHERE V2.Doc_Id = V.Doc_Id AND V2.Revision = V.Revision AND V2.Deleted = 0) THEN 1 ELSE 0 END AS V_IsLatestVersionOfRevision
FROM Doc_Version V
JOIN Documents D ON D.ID = V.Doc_Id
JOIN Project_Docs PD ON PD.Doc_Id = D.ID AND PD.Deleted = 0
JOIN Projects P ON P.ID = PD.Project_Id;

-- The checked out documents: latest version, the user holding it (U_, from company_userQ) and each project of the document. A check out records no delegate, so DEL_ stays empty.
CREATE OR REPLACE FORCE VIEW CheckedOutDocumentsQ AS
SELECT D.ID AS D_Id,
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
	V.upload_doc_type_id AS V_Doc_Type_Id,
	U.*,
	CAST(NULL AS CHAR(16)) AS DEL_Id,
	CAST(NULL AS NVARCHAR(1)) AS DEL_UserName,
	CAST(NULL AS NVARCHAR(1)) AS DEL_FirstName,
	CAST(NULL AS NVARCHAR(1)) AS DEL_LastName,
	PD.Project_Id AS pd_Project_Id,
	P.ProjectName AS P_ProjectName
FROM Documents D
JOIN Doc_Version V ON V.Doc_Id = D.ID AND V.Version_counter = D.Last_Version_Index AND V.Deleted = 0
JOIN company_userQ U ON U.U_Id = D.Checked_Owner_Id
LEFT JOIN Project_Docs PD ON PD.Doc_Id = D.ID AND PD.Deleted = 0
LEFT JOIN Projects P ON P.ID = PD.Project_Id
WHERE D.Deleted = 0 AND D.Checked_Owner_Id IS NOT NULL AND D.Checked_Owner_Id <> '';

-- get_highest_documentname(prefix, suffix, projectId) and PURGE_AND_SHIFT_VERSIONS(docId, n).
CREATE FORCE ALIAS IF NOT EXISTS get_highest_documentname FOR "com.dorviza.webcenter.document.DocumentDBFunctions.getHighestDocumentName";
CREATE FORCE ALIAS IF NOT EXISTS PURGE_AND_SHIFT_VERSIONS FOR "com.dorviza.webcenter.document.DocumentDBFunctions.purgeAndShiftVersions";
