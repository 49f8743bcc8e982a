/*
 * Maps rows of the DocRef_Attributes table to document-reference objects and back, and runs bulk
 * SQL that re-points or soft-deletes many references at once. On read, loadData and loadViewData
 * fill an object and set its parent type from whichever of four parent-ID columns holds a
 * well-formed ID. On write, saveDocumentReference chooses between inserting with a new ID,
 * updating, or skipping when the incoming version is older than the stored one; update sends
 * deleted objects to destroy. The bulk methods build a select sub-statement with the context's
 * SqlSelectFormatter and embed it in an EXISTS clause of an UPDATE on DocRef_Attributes, built by
 * updateDocRefRecords or deleteDocRefRecords. Each formatter taken from the context is cleared
 * before use, so a statement string must be read out before that formatter is set up again.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Supplies the table name, column mapping and reference-specific save and query logic to the
 * generic BaseObjectDB load, insert and update flow.
 */
public class DocumentReferenceAttributeDB extends BaseObjectDB<BaseObject> implements IDestroy  {

	/**
	 * Logger
	 */
	private static final Logger _logger = LogMgr.getLogger(DocumentReferenceAttributeDB.class);

	/**
	 * Used both as the view for every query and update here and as the prefix that correlated
	 * sub-statements use to reach the outer row of an UPDATE.
	 */
	public static final String TABLENAME = "DocRef_Attributes";
	/**
	 * Alias for the second copy of DocRef_Attributes joined inside sub-statements, so that an
	 * outer condition of the form TABLENAME.ID = alias.ID can tie the sub-statement to the row
	 * being updated.
	 */
	public static final String TABLENAME_ALIAS = "DocRef_Attr_Alias";

	/**
	 * Used only by saveDocumentReference to load the stored and incoming document versions and
	 * compare their version counters.
	 */
	protected DocVersionDB _docVersionDB = new DocVersionDB();
	
	/**
	 * Physical column names; a reference's kind is given by which of the four parent-ID columns
	 * (document, project, task, sub version) holds an ID.
	 */
	public static class Columns
	{
		public static final String ReferenceOrder = "Doc_Ref_Order";
		public static final String DocRefVersionID = "DocRef_Version_Id";
		public static final String DocAttrValueID = "Doc_Attr_Id";
		public static final String ProjAttrValueID = "Proj_Attr_Id";
		public static final String TaskAttrValueID = "Task_Attr_Id";
		public static final String SubVersionAttrValueID = "Sub_Version_Attr_Id";
	}

	/**
	 * Column names read from view rows; the last six, DocumentName to DocTypeId, are fetched and
	 * read only when loadAll is true.
	 */
	public static class ViewColumns
	{
		public static final String ID = "DOCREF_Id";
		public static final String Deleted = "DOCREF_Deleted";
		public static final String LastModified = "DOCREF_Last_Modified";
		public static final String ReferenceOrder = "DOCREF_Order";
		public static final String DocRefVersionID = "DOCREF_DocVersion_Id";
		public static final String DocAttrValueID = "DOCREF_DocAttr_Id";
		public static final String ProjAttrValueID = "DOCREF_ProjAttr_Id";
		public static final String TaskAttrValueID = "DOCREF_TaskAttr_Id";
		public static final String SubVersionAttrValueID = "DOCREF_SubVersionAttr_Id";
		public static final String DocumentName = "DOCREF_DocName";
		public static final String DocumentId = "DOCREF_DocId";
		public static final String VersionAppStatus = "DOCREF_AppStatus";
		public static final String VersionAppCycle = "DOCREF_AppCycle";
		public static final String VersionCounter = "DOCREF_VersionCounter";
		public static final String DocTypeId = "DOCREF_DocTypeId";
	}


	/**
	 * Adds no result fields of its own.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}


	/**
	 * Reads the reference-specific columns only after the base implementation reports success; on
	 * false the object is left untouched and false is returned.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object)
			throws SQLException {

		boolean retval = false;
		//call base class implementation
		retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				DocumentReferenceAttribute docRefAttr = (DocumentReferenceAttribute)object;	
				docRefAttr.setOrder(JdbcUtility.getInt(rs,Columns.ReferenceOrder));
				docRefAttr.setDocVersionID(JdbcUtility.getString(rs,Columns.DocRefVersionID));
				// All four parent columns are read first; the checks below take the first that
				// holds a well-formed ID, in the order document, project, sub version, task. A row
				// carrying both a document and a project ID becomes a document reference (type 1),
				// and a row with none leaves the type and parent unset.
				String docAttrID = JdbcUtility.getString(rs,Columns.DocAttrValueID);
				String projectAttrID = JdbcUtility.getString(rs,Columns.ProjAttrValueID);
				String subVersionAttrID = JdbcUtility.getString(rs,Columns.SubVersionAttrValueID);
				String taskID = JdbcUtility.getString(rs,Columns.TaskAttrValueID);
				// parent types: 0 = project, 1 = document, 2 = task, 3 = sub version
				if (IdGenerator.isIDFormat(docAttrID))
					docRefAttr.setTypeAndParent(1, docAttrID);
				else
					if (IdGenerator.isIDFormat(projectAttrID))
						docRefAttr.setTypeAndParent(0, projectAttrID);
					else
						if (IdGenerator.isIDFormat(subVersionAttrID))
							docRefAttr.setTypeAndParent(3, subVersionAttrID);
						else if (IdGenerator.isIDFormat(taskID))
							docRefAttr.setTypeAndParent(2, taskID);
				retval = true;
			}
			catch (SQLException ex)
			{
				// Only the message is logged, and the same exception is rethrown so callers still
				// see the original failure.
				_logger.severe(ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.severe(ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * Always adds the nine reference columns; loadAll also adds the six document-version columns.
	 * The same loadAll value must be passed to loadViewData, or it will ask the result set for
	 * columns that were never selected.
	 */
	public static void setupViewResultFields(SqlSelectFormatter formatter,boolean loadAll)
	{
		formatter.addResultField(ViewColumns.ID);
		formatter.addResultField(ViewColumns.Deleted);
		formatter.addResultField(ViewColumns.LastModified);
		formatter.addResultField(ViewColumns.ReferenceOrder);
		formatter.addResultField(ViewColumns.DocRefVersionID);
		formatter.addResultField(ViewColumns.DocAttrValueID);
		formatter.addResultField(ViewColumns.ProjAttrValueID);
		formatter.addResultField(ViewColumns.TaskAttrValueID);
		formatter.addResultField(ViewColumns.SubVersionAttrValueID);
		
		if (loadAll)
 			setupValuesResultFields(formatter);
	}

	/**
	 * Public so a caller can add only the document-version columns to a formatter it builds
	 * itself.
	 */
	public static void setupValuesResultFields(SqlSelectFormatter formatter)
	{
		formatter.addResultField(ViewColumns.DocumentName);
		formatter.addResultField(ViewColumns.DocumentId);
		formatter.addResultField(ViewColumns.VersionAppStatus);
		formatter.addResultField(ViewColumns.VersionAppCycle);
		formatter.addResultField(ViewColumns.VersionCounter);
		formatter.addResultField(ViewColumns.DocTypeId);
	}

	/**
	 * Unlike loadData, does not call the base class; it reads ID, deleted flag and modification
	 * timestamp itself. It returns true once every read succeeds, and any failure reaches the
	 * caller as an exception.
	 */
	public boolean loadViewData(ResultSet rs, BaseObject object,boolean loadAll)
			throws SQLException {
		boolean retval = false;
		{
			try
			{
				DocumentReferenceAttributeView docRefAttr = (DocumentReferenceAttributeView)object;	
				docRefAttr.setObjectID(JdbcUtility.getID(rs,ViewColumns.ID));
				docRefAttr.setDeleted(JdbcUtility.getBoolean(rs,ViewColumns.Deleted));
				docRefAttr.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));
				
				docRefAttr.setOrder(JdbcUtility.getInt(rs,ViewColumns.ReferenceOrder));
				docRefAttr.setDocVersionID(JdbcUtility.getID(rs,ViewColumns.DocRefVersionID));
				String docAttrID = JdbcUtility.getString(rs,ViewColumns.DocAttrValueID);
				String projectAttrID = JdbcUtility.getString(rs,ViewColumns.ProjAttrValueID);
				String subVersionAttrID = JdbcUtility.getString(rs,ViewColumns.SubVersionAttrValueID);
				String taskID = JdbcUtility.getString(rs,ViewColumns.TaskAttrValueID);
				// Same precedence as in loadData: document, project, sub version, task.
				if (IdGenerator.isIDFormat(docAttrID))
					docRefAttr.setTypeAndParent(1, docAttrID);
				else
					if (IdGenerator.isIDFormat(projectAttrID))
						docRefAttr.setTypeAndParent(0, projectAttrID);
					else
						if (IdGenerator.isIDFormat(subVersionAttrID))
							docRefAttr.setTypeAndParent(3, subVersionAttrID);
						else if (IdGenerator.isIDFormat(taskID))
							docRefAttr.setTypeAndParent(2, taskID);

				// Must agree with the loadAll flag given to setupViewResultFields, because these
				// columns exist in the row only then.
				if (loadAll)
				{
					String docName = JdbcUtility.getString(rs,ViewColumns.DocumentName);
					String docId = JdbcUtility.getString(rs,ViewColumns.DocumentId);
					String appStatusId = JdbcUtility.getString(rs,ViewColumns.VersionAppStatus);
					short appCycle = JdbcUtility.getShort(rs,ViewColumns.VersionAppCycle);
					int verCounter = JdbcUtility.getInt(rs,ViewColumns.VersionCounter);
					String docTypeId = JdbcUtility.getString(rs,ViewColumns.DocTypeId);
					docRefAttr.setBasicProperties(docName,docId,appStatusId,appCycle,verCounter,docTypeId,null);
				}
			}
			catch (SQLException ex)
			{
				_logger.log(Level.SEVERE, "loadViewData", ex);
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.log(Level.SEVERE, "loadViewData", ex);
				throw ex;
			}
		}
		
		retval = true;
		return retval;
		
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
		return super.load(ctx,  TABLENAME, Id, base);
	}

	/**
	 * The type codes 0 = project, 1 = document, 2 = task and 3 = sub version choose which parent
	 * column is compared with parentObjectID; a code outside 0 to 3 adds no parent filter. Rows
	 * come back ordered by Doc_Ref_Order. An entry for which loadData returns false is added to
	 * the vector as null.
	 */
	public Vector<DocumentReferenceAttributeView> loadDocReferences(AppContext ctx, int type, String parentObjectID,boolean loadDeletedItems) throws SQLException {

		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		Vector<DocumentReferenceAttributeView> docRefs =  new Vector<DocumentReferenceAttributeView>();

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// The four checks are independent; for a given type at most one of them matches.
			if (type==0)
				formatter.addIdWhereField(parentObjectID, Columns.ProjAttrValueID, (short) 1);
			if (type==1)
				formatter.addIdWhereField(parentObjectID, Columns.DocAttrValueID, (short) 1);
			if (type==3)
				formatter.addIdWhereField(parentObjectID, Columns.SubVersionAttrValueID, (short) 1);
			if (type==2)
				formatter.addIdWhereField(parentObjectID, Columns.TaskAttrValueID, (short) 1);
			// Deleted rows are filtered out unless the caller asks for them.
			if (!loadDeletedItems)
				formatter.addBooleanWhereField(false, "Deleted");						

			formatter.addOrderByField(Columns.ReferenceOrder);			

			statementString = formatter.getStatement();

			// The statement and result set are closed in the finally block, and errors on close
			// are ignored.
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			while (rs.next()) {
				DocumentReferenceAttributeView retAttrDocReferenceMap = new DocumentReferenceAttributeView();
				if (!loadData(rs, retAttrDocReferenceMap))
					retAttrDocReferenceMap = null;
				docRefs.add(retAttrDocReferenceMap);
			}

		} catch (SQLException ex) {
			_logger.severe(ex.getMessage());
			throw ex;
		}catch (Exception ex) {
			_logger.severe(ex.getMessage());
			throw ex;
		} finally {
			try {
				if(rs!=null) rs.close();
				if (s != null) s.close();
			} catch (SQLException e) {
			}
		}
		return docRefs;	
	}



	/**
	 * Writes the order, the document version ID and the Deleted flag, and puts the parent ID into
	 * the single column that matches the reference kind. Any exception is logged and wrapped in a
	 * RuntimeException, because this override declares no checked exceptions.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try
		{
			DocumentReferenceAttribute docRefAttr = (DocumentReferenceAttribute)object;
			formatter.addIntField(Columns.ReferenceOrder, docRefAttr.getOrder());
			formatter.addStringField(Columns.DocRefVersionID, docRefAttr.getDocVersionID(), false);
			// The kind is tested in the order project, document, sub version, task, which decides
			// the column if more than one predicate were true.
			String fieldName = null;
			if (docRefAttr.isProjectReference())
				fieldName = Columns.ProjAttrValueID;
			else if (docRefAttr.isDocumentReference())
				fieldName = Columns.DocAttrValueID;
			else if (docRefAttr.isSubVersionReference())
			{
				fieldName = Columns.SubVersionAttrValueID;
			}
			else if (docRefAttr.isTaskReference())
				fieldName = Columns.TaskAttrValueID;
			formatter.addIdField(fieldName, docRefAttr.getParentObjectID());

			formatter.addBooleanField("Deleted", docRefAttr.isDeleted());
		}
		catch (Exception ex)
		{
			_logger.severe(ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		destroy(ctx,Id,TABLENAME);
	}

	/**
	 * Matches the parent table name without regard to case; any name other than the first three
	 * falls through to Sub_Version_Attr_Id, which is how Doc_Subversion_Attributes is mapped.
	 */
	private static String getDocRefcolumnName(String tableName)
	{
		if (tableName.equalsIgnoreCase("Project_Attributes"))
			return Columns.ProjAttrValueID;
		else if (tableName.equalsIgnoreCase("Doc_Attributes"))
			return Columns.DocAttrValueID;
		else if (tableName.equalsIgnoreCase("Project_WCTask_Specifications"))
			return Columns.TaskAttrValueID;
		else
			return  Columns.SubVersionAttrValueID;

	}
	/**
	 * Selects parent rows whose ID equals the outer row's colName column and whose Attr_Id equals
	 * attID. Because it refers to the outer DocRef_Attributes row, the statement is only
	 * meaningful inside the EXISTS built by deleteDocRefRecords.
	 */
	private static String getSelectStatementForDeletionByAttrId(AppContext ctx,String tableName,String colName, String attID) throws SQLException
	{
		SqlSelectFormatter formatterSubStatement = ctx.getSqlSelectFormatter();
		formatterSubStatement.clear();
		formatterSubStatement.setView(tableName);
		formatterSubStatement.addResultField(TABLENAME+"."+"ID");
		formatterSubStatement.addStatementWhereField(tableName+"."+"ID"+" = "+TABLENAME+"."+colName);
		formatterSubStatement.addStringWhereField(attID, tableName+"."+"Attr_Id");
		return formatterSubStatement.getStatement();

	}
	/**
	 * Soft-deletes every reference whose parent row in viewName belongs to attribute attID; if
	 * attID is not in ID format, nothing is run.
	 */
	public static void markAsDeletedByAttrID(AppContext ctx, String attID, String viewName) throws SQLException {

		String colname = getDocRefcolumnName(viewName);
		if(IdGenerator.isIDFormat(attID))
		{
			String selectStatement = getSelectStatementForDeletionByAttrId(ctx,viewName, colname,attID);
			if(selectStatement!=null)
			{
				deleteDocRefRecords(ctx, selectStatement);
			}
		}	

	}

	/**
	 * viewName decides which key is read from foreignKeyTable: Doc_Id, Project_Id, Task_Id or
	 * Version_Id. An unknown view name, or a missing or malformed key, leaves selectStatement
	 * null, so no update runs.
	 */
	public static void markAsDeletedByParentObject(AppContext ctx, Hashtable<String, String> foreignKeyTable, String viewName) throws SQLException {
		String selectStatement = null;
		if(viewName.equalsIgnoreCase("Doc_Attributes"))
		{
			String docID = foreignKeyTable.get("Doc_Id");
			if(IdGenerator.isIDFormat(docID))
			{
				selectStatement = getParentSelectStatementForDeletion(ctx,docID,"Doc_Attributes","Doc_Id",Columns.DocAttrValueID);
			}

		}
		else if(viewName.equalsIgnoreCase("Project_Attributes"))
		{

			String projectID = foreignKeyTable.get("Project_Id");
			if(IdGenerator.isIDFormat(projectID))
			{
				selectStatement = getParentSelectStatementForDeletion(ctx,projectID,"Project_Attributes","Project_Id",Columns.ProjAttrValueID);
			}
		}
		else if(viewName.equalsIgnoreCase("Project_WCTask_Specifications"))
		{
			String taskID = foreignKeyTable.get("Task_Id");
			if(IdGenerator.isIDFormat(taskID))
			{
				selectStatement = getParentSelectStatementForDeletion(ctx,taskID,"Project_WCTask_Specifications","Task_Id",Columns.TaskAttrValueID);
			}

		}
		else if(viewName.equalsIgnoreCase("Doc_Subversion_Attributes"))
		{
			String subVersionID = foreignKeyTable.get("Version_Id");
			if(IdGenerator.isIDFormat(subVersionID))
			{
				selectStatement = getParentSelectStatementForDeletion(ctx,subVersionID,"Doc_Subversion_Attributes","Version_Id",Columns.SubVersionAttrValueID);
			}
		}
		if(selectStatement!=null) deleteDocRefRecords(ctx, selectStatement);



	}

	private static String getParentSelectStatementForDeletion(AppContext ctx,String objectID,String parentTable,String parentColumnID,String dependentColumnID) {

		//select parent column from the parent table where it matches objectID and the parent row ID is referenced by DocRef_Attributes
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(parentTable);
		formatter.addResultField(parentTable+"."+parentColumnID);
		formatter.addIdWhereField(objectID, parentTable+"."+parentColumnID, (short) 1);
		// Correlates the parent row with the outer DocRef_Attributes row, so the result is only
		// usable as the EXISTS sub-statement in deleteDocRefRecords.
		formatter.addColumnWhereField(TABLENAME+"."+dependentColumnID,parentTable+"."+"ID",1,(short) 0);
		return formatter.getStatement();
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * An object flagged deleted is removed by ID through destroy and not written back with Deleted
	 * = true; every other object goes through the base update on DocRef_Attributes.
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		if (base.isDeleted()) {
			destroy(ctx, base.getObjectID());
		}
		else {
			super.update(ctx, TABLENAME, base);
		}
	}

	/**
	 * An object whose ID is in ID format is treated as existing and updated, and any other object
	 * gets a new site-specific ID and is inserted. False is returned, with nothing written, when
	 * the attribute is unknown or when the version guard below rejects the change; otherwise the
	 * result is true.
	 */
	public boolean saveDocumentReference(AppContext ctx, DocumentReferenceAttribute docReference, String attrID) throws SQLException, Exception
	{
		//check that the id is valid and not empty
		if (IdGenerator.isIDFormat(docReference.getObjectID()))
		{
			// The attribute is looked up before any database write, so an unknown attrID stops the
			// save early.
			Attribute attr =  AttributeDB.getAttribute(attrID);
			if (attr == null) return false;

			// The version guard applies only to attributes with reference mode 0, a valid incoming
			// version ID and a reference not marked deleted; every other case goes straight to
			// update.
			if (attr.getDocReferenceMode() == 0 &&
				IdGenerator.isIDFormat(docReference.getDocVersionID()) && !docReference.isDeleted())
			{
				//we need to check if there are newer versions...
				//load the existing docReference to update
				DocumentReferenceAttribute oldDocReference = new DocumentReferenceAttribute();
				load(ctx, docReference.getObjectID(), oldDocReference);
				// If no stored reference is found, there is nothing to compare, and the update
				// proceeds.
				if (oldDocReference.isLoaded())
				{
					if (!oldDocReference.getDocVersionID().equals(docReference.getDocVersionID()))
					{
						DocVersion newDocVersion = new DocVersion();
						DocVersion oldDocVersion = new DocVersion();
						_docVersionDB.load(ctx, docReference.getDocVersionID(), newDocVersion);
						_docVersionDB.load(ctx, oldDocReference.getDocVersionID(), oldDocVersion);
						// Counters are compared only when both versions load and belong to the
						// same document. For example, a stored counter of 5 against an incoming 3
						// returns false, while equal counters or a higher incoming counter fall
						// through to the update.
						if (oldDocVersion.isLoaded() && newDocVersion.isLoaded() &&
							oldDocVersion.getDocumentID().equals(newDocVersion.getDocumentID()))
						{
							if (oldDocVersion.getVersionCounter() > newDocVersion.getVersionCounter())
								//we dont update, the doc ref version is higher!
								return false;
						}
					}
				}
				update(ctx, docReference);

			}
			else
			{
				update(ctx, docReference);
			}

		}
		else
		{
			// Reached when the object has no valid ID yet; the new ID is generated for the
			// context's site.
			String id = ctx.getIdGenerator().getNextDocRefAttrId(ctx.getSiteID());
			insert(ctx, id, docReference);
		}
		return true;
	}
	
	
	/**
	 * Looks for a non-deleted row with the same parent and the same order as the given reference.
	 * Null is returned when no row matches or loadData returns false; if several rows match, only
	 * the first is read.
	 */
	public DocumentReferenceAttribute findByReferenceObjectIDAndOrder(AppContext ctx,DocumentReferenceAttribute documentReferenceAttribute) throws SQLException
	{
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			if (documentReferenceAttribute.isProjectReference())
				formatter.addIdWhereField(documentReferenceAttribute.getParentObjectID(), Columns.ProjAttrValueID, (short) 1);
			if (documentReferenceAttribute.isSubVersionReference())
				formatter.addIdWhereField(documentReferenceAttribute.getParentObjectID(), Columns.SubVersionAttrValueID, (short) 1);
			if (documentReferenceAttribute.isDocumentReference())
				formatter.addIdWhereField(documentReferenceAttribute.getParentObjectID(), Columns.DocAttrValueID, (short) 1);
			if (documentReferenceAttribute.isTaskReference())
				formatter.addIdWhereField(documentReferenceAttribute.getParentObjectID(), Columns.TaskAttrValueID, (short) 1);
			// Matches the order exactly, so two references under one parent are told apart only by
			// Doc_Ref_Order.
			formatter.addIntWhereField(documentReferenceAttribute.getOrder(),Columns.ReferenceOrder, (short) 1,(short) -1);						

			formatter.addBooleanWhereField(false,"Deleted");						

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			if (!rs.next()) return null;
			
			DocumentReferenceAttribute retAttrDocReferenceMap = new DocumentReferenceAttribute();
			if (!loadData(rs, retAttrDocReferenceMap))
				retAttrDocReferenceMap = null;
			
			return retAttrDocReferenceMap;
			

		} catch (SQLException ex) {
			_logger.log(Level.SEVERE,"findByReferenceObjectIDAndOrder",ex);
			throw ex;
		}catch (Exception ex) {
			_logger.log(Level.SEVERE,"findByReferenceObjectIDAndOrder",ex);
			throw ex;
		} finally {
			try {
				if(rs!=null) rs.close();
				if (s != null) s.close();
			} catch (SQLException e) {
			}
		}
		
	}

	/**
	 * Passes the reference's property collection to DocumentRefAttrPropertyDB, keyed by this
	 * object's ID.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
		DocumentRefAttrPropertyDB documentRefAttrPropertyDB =  new DocumentRefAttrPropertyDB();
		documentRefAttrPropertyDB.saveDocRefProperties(ctx, object.getObjectID(),((DocumentReferenceAttribute)object).getDocRefProperties());
	}
	
	/**
	 * The same formatter serves twice: first as a plain select whose Doc_Attributes.Version_Id
	 * values are gathered into changedDocVersionIDs, then, with a correlation condition added, as
	 * the EXISTS sub-statement of an UPDATE that sets DocRef_Version_Id to the new version's ID.
	 */
	public static HashSet<String> updateDocRefDocVersionAttributes(AppContext ctx, DocVersion origDocVersion, DocVersion newDocVersion,boolean sameRevision,HashSet<String> changedDocVersionIDs)
				throws SQLException {
		if (changedDocVersionIDs == null)
			changedDocVersionIDs = new HashSet<String>();

		ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
		String canChangeAppDocStr = profileDefDB.loadKey(ctx, "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
		// The approval-status restriction is switched on only when the profile key has a value
		// equal to "1"; a missing or other value leaves it off.
		boolean noUpdateApprovedDocflag=  	(StringUtils.checkForValue(canChangeAppDocStr) && canChangeAppDocStr.equals("1"));

		SqlSelectFormatter formatterSubStatement = getDocVersionSubStatementFormatter(ctx, origDocVersion.getObjectID(),sameRevision,noUpdateApprovedDocflag);
		String selectSubstatement = formatterSubStatement.getStatement();
		getObjectIDs(ctx, selectSubstatement, changedDocVersionIDs);
		// Returns null and skips the update when the set is empty. The test also counts IDs the
		// caller had already put in the set, so a non-empty set passed in lets the UPDATE run even
		// when the select found nothing.
		if (changedDocVersionIDs.isEmpty())
			return null;

		// The correlation is added only after the select has run, because without the outer
		// DocRef_Attributes row it could not run on its own; this is why the statement is
		// generated twice.
		formatterSubStatement.addStatementWhereField(TABLENAME+"."+"ID"+" = "+TABLENAME_ALIAS+"."+"ID");
		selectSubstatement = formatterSubStatement.getStatement();
		updateDocRefRecords(ctx, newDocVersion.getObjectID(),selectSubstatement);
		return changedDocVersionIDs;
	}

	/**
	 * Same two-step select-then-update pattern for project attributes; when the profile key is
	 * "1", only references whose project has an active status and is not deleted are included.
	 */
	public static HashSet<String> updateDocRefProjectAttributes(AppContext ctx, DocVersion origDocVersion, DocVersion newDocVersion,boolean sameRevision, HashSet<String> changedProjectIDs)
				throws SQLException {
		if (changedProjectIDs == null)
			changedProjectIDs = new HashSet<String>();
		ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
		String canChangeInactiveProjectStr = profileDefDB.loadKey(ctx, "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");
		boolean noUpdateApprovedDocflag=  	(StringUtils.checkForValue(canChangeInactiveProjectStr) && canChangeInactiveProjectStr.equals("1"));

		SqlSelectFormatter formatterSubStatement = getProjectsSubStatementFormatter(ctx, origDocVersion.getObjectID(),sameRevision,noUpdateApprovedDocflag);
		String selectSubstatement = formatterSubStatement.getStatement();
		getObjectIDs(ctx, selectSubstatement, changedProjectIDs);

		if (changedProjectIDs.isEmpty())
			return null;

		formatterSubStatement.addStatementWhereField(TABLENAME+"."+"ID"+" = "+TABLENAME_ALIAS+"."+"ID");
		selectSubstatement = formatterSubStatement.getStatement();
		updateDocRefRecords(ctx, newDocVersion.getObjectID(),selectSubstatement);
		return changedProjectIDs;
	}

	
	/**
	 * Same pattern for task specifications; it reads the same profile key as the project variant,
	 * and the flag has the same project-status effect.
	 */
	public static HashSet<String> updateDocRefTaskAttributes(AppContext ctx, DocVersion origDocVersion, DocVersion newDocVersion,boolean sameRevision, HashSet<String> changedTasksIDs)
				throws SQLException {
		if (changedTasksIDs == null)
			changedTasksIDs = new HashSet<String>();
		ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
		String canChangeInactiveProjectStr = profileDefDB.loadKey(ctx, "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");
		boolean noUpdateApprovedDocflag=  	(StringUtils.checkForValue(canChangeInactiveProjectStr) && canChangeInactiveProjectStr.equals("1"));

		SqlSelectFormatter formatterSubStatement = getTasksSubStatementFormatter(ctx, origDocVersion.getObjectID(), sameRevision,noUpdateApprovedDocflag);
		String selectSubstatement = formatterSubStatement.getStatement();
		getObjectIDs(ctx, selectSubstatement, changedTasksIDs);

		if (changedTasksIDs.isEmpty())
			return null;

		formatterSubStatement.addStatementWhereField(TABLENAME+"."+"ID"+" = "+TABLENAME_ALIAS+"."+"ID");
		selectSubstatement = formatterSubStatement.getStatement();
		updateDocRefRecords(ctx, newDocVersion.getObjectID(),selectSubstatement);
		return changedTasksIDs;
	}

	/**
	 * Loads both versions by ID and hands them to the overload below; a version that fails to load
	 * is still passed on.
	 */
	public static void updateDocRefAttributes(AppContext ctx, String origDocVersionID, String newDocVersionID,
											  HashSet <String> changedDocVersionIDs, HashSet <String> changedProjectIDs, HashSet <String> changedTaskIDs)
		throws SQLException {
		DocVersion orgDocVersion = new DocVersion();
		DocVersion newDocVersion = new DocVersion();
		DocVersionDB docVersionDB = new DocVersionDB();
		docVersionDB.load(ctx, newDocVersionID, newDocVersion);
		docVersionDB.load(ctx, origDocVersionID, orgDocVersion);
		updateDocRefAttributes(ctx,orgDocVersion,newDocVersion,changedDocVersionIDs,changedProjectIDs, changedTaskIDs);
	}


	/**
	 * sameRevision is true when both versions have the same revision, and then attributes with
	 * reference mode 2 become eligible as well as mode 0. The three updates (document, project,
	 * task) run independently and their return values are dropped. Their results reach the caller
	 * only through the sets passed in, so a null argument means those IDs are lost.
	 */
	public static void updateDocRefAttributes(AppContext ctx, DocVersion orgDocVersion, DocVersion newDocVersion,
											  HashSet <String> changedDocVersionIDs, HashSet <String> changedProjectIDs, HashSet <String> changedTaskIDs)
		throws SQLException {

		boolean sameRevision = orgDocVersion.getRevision()==newDocVersion.getRevision();

		//update the doc references to the doc version's
		updateDocRefDocVersionAttributes(ctx,orgDocVersion,newDocVersion,sameRevision,changedDocVersionIDs);
		//update the doc references to the project's
		updateDocRefProjectAttributes(ctx,orgDocVersion,newDocVersion,sameRevision,changedProjectIDs);
		//update the doc references to the task specs
		updateDocRefTaskAttributes(ctx,orgDocVersion,newDocVersion,sameRevision,changedTaskIDs);
	}

	/**
	 * Reads the first column of each row as a string into the set, so duplicates collapse. Errors
	 * while closing are logged but not thrown, so they do not hide the result.
	 */
	private static HashSet<String> getObjectIDs(AppContext ctx, String statementString, HashSet<String> changedObjectIDs) throws SQLException {
		ResultSet rs = null;
		Statement s = null;

		if (changedObjectIDs == null)
			changedObjectIDs = new HashSet<String>();

		try
		{
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				String objectID = rs.getString(1);
				changedObjectIDs.add(objectID);
			}
		} catch (SQLException ex) {
			_logger.severe(ex.getMessage());
			throw ex;
		}catch (Exception ex) {
			_logger.severe(ex.getMessage());
			throw ex;
		} finally {
			try {
				if(rs!=null) rs.close();
				if (s != null) s.close();
			} catch (SQLException x) {
				_logger.severe(x.getMessage());
			}
		}
		return changedObjectIDs;

	}

	/**
	 * Builds UPDATE DocRef_Attributes SET DocRef_Version_Id = new ID WHERE EXISTS (sub-statement);
	 * the sub-statement must already be correlated to the outer row, or every row would be updated
	 * whenever it returns anything.
	 */
	private static void updateDocRefRecords(AppContext ctx, String newDocRefVersionID,String selectStatementString) throws SQLException
	{
		Statement s = null;

		String statementString = null;
		try
		{
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdField(Columns.DocRefVersionID, newDocRefVersionID);
			formatter.addStatementWhereField(" Exists ( "+selectStatementString+" )");
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);		
		}
		catch (SQLException ex)
		{
			// The full statement text is logged with the error, since it is generated and cannot
			// be seen elsewhere.
			_logger.severe("statement "+statementString + ". Details: " + ex.getMessage());
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.severe("statement "+statementString + ". Details: " + ex.getMessage());
			throw ex;
		}
		finally
		{
			try {
				if (s != null) s.close();
			} catch (SQLException x) {
				_logger.severe(x.getMessage());
			}
		}
	}


	/**
	 * Soft-deletes matching references by setting Deleted to true and refreshing last_modified on
	 * rows for which the sub-statement returns a row; no rows are physically removed.
	 */
	private static void deleteDocRefRecords(AppContext ctx, String selectStatementString) throws SQLException
	{
		Statement s = null;
		String statementString = null;
		try
		{

			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addBooleanField("Deleted", true);
			formatter.addTimestampField("last_modified");
			formatter.addExistsStatement(selectStatementString);
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
			// Runs only after the UPDATE succeeds and receives only the context, not the set of
			// references just deleted.
			DocumentRefAttrPropertyDB.markAsDeletedDocRefProps(ctx);

		}
		catch (SQLException ex)
		{
			_logger.severe("statement "+statementString + ". Details: " + ex.getMessage());
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.severe("statement "+statementString + ". Details: " + ex.getMessage());
			throw ex;
		}
		finally
		{
			try {
				if (s != null) s.close();
			} catch (SQLException x) {
				_logger.severe(x.getMessage());
			}
		}	
	}

	/**
	 * Selects Project_Id from non-deleted Project_Attributes rows joined to live references that
	 * point at originalVersionID. When sameRevision is true, a condition for reference mode 2 is
	 * added next to the mode 0 condition; otherwise only mode 0 is tested. The Projects and
	 * Project_Statuses joins and their filters are added only when applyPharmaSecSettings is true.
	 */
	private static SqlSelectFormatter getProjectsSubStatementFormatter(AppContext ctx, String originalVersionID,boolean sameRevision,boolean applyPharmaSecSettings) {

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_Attributes");
		formatter.addResultField("Project_Attributes.Project_Id");
		formatter.addJoin(TABLENAME, TABLENAME_ALIAS, "Project_Attributes.ID",Columns.ProjAttrValueID,(short) 0);
		formatter.addJoin("Attributes" , "Attributes", "Project_Attributes.Attr_Id", "Attributes.ID",(short) 0);
		if (applyPharmaSecSettings)
		{
			formatter.addJoin("Projects" , "Projects", "Projects.ID", "Project_Attributes.Project_Id",(short) 0);
			formatter.addJoin("Project_Statuses","Project_Statuses", "Project_Statuses.ID", "Projects.Status_id", (short) 0);
			formatter.addIntWhereField(1, "Project_Statuses.IsActiveFlag", (short) 1, (short) -1);
		}
		formatter.addIdWhereField(originalVersionID, TABLENAME_ALIAS+"."+DocumentReferenceAttributeDB.Columns.DocRefVersionID, (short) 1);
		if (sameRevision == true)
		{
			formatter.addIntWhereField(0, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1,2,(short) 1);
			formatter.addIntWhereField(2, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1,1,(short) 2);
		}
		else
		{
			formatter.addIntWhereField(0, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1);
		}
		formatter.addBooleanWhereField(false, TABLENAME_ALIAS+"."+"Deleted");						
		formatter.addBooleanWhereField(false, "Project_Attributes.Deleted");						
		if (applyPharmaSecSettings)
		{
			formatter.addBooleanWhereField(false, "Projects.Deleted");						
		}	
		return formatter;
	}

	/**
	 * Produces only a WHERE-clause string over Doc_Version.App_Status_ID and App_Cycle, not a full
	 * statement. It names Doc_Version, so it is valid only where that table is joined, which
	 * getDocVersionSubStatementFormatter does only with applyPharmaSecSettings.
	 */
	private static String createApprovalStatusWhereStatement(AppContext ctx)
	{
		SqlSelectFormatter formatterApprStatement = ctx.getSqlSelectFormatter();
		formatterApprStatement.clear();
		formatterApprStatement.addStringWhereField("00001_0000000003", "Doc_Version.App_Status_ID", (short) 11,(short) -1,1,(short) 1);
		formatterApprStatement.addStringWhereField("00001_0000000006", "Doc_Version.App_Status_ID", (short) 11,(short) -1,1,(short) 0);
		formatterApprStatement.addStringWhereField("00001_0000000005", "Doc_Version.App_Status_ID", (short) 11,(short) -1,1,(short) 0);
		formatterApprStatement.addStringWhereField("00001_0000000007", "Doc_Version.App_Status_ID", (short) 11,(short) -1,2,(short) 2);
		formatterApprStatement.addIntWhereField(-1, "Doc_Version.App_Cycle", (short) 1, (short) -1,1,(short) 2);
		String appSelectClause = formatterApprStatement.getWhereClause();
		return appSelectClause;
	} 


	/**
	 * Mirrors the project sub-statement for Project_WCTask_Specifications and returns Task_Id,
	 * with the same reference-mode and project-status rules.
	 */
	private static SqlSelectFormatter getTasksSubStatementFormatter(AppContext ctx, String originalVersionID,boolean sameRevision,boolean applyPharmaSecSettings) {

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Project_WCTask_Specifications");
		formatter.addResultField("Project_WCTask_Specifications.Task_Id");
		formatter.addJoin(TABLENAME, TABLENAME_ALIAS, "Project_WCTask_Specifications.ID",Columns.TaskAttrValueID,(short) 0);
		formatter.addJoin("Attributes" , "Attributes", "Project_WCTask_Specifications.Attr_Id", "Attributes.ID",(short) 0);
		if (applyPharmaSecSettings)
		{
			formatter.addJoin("Projects" , "Projects", "Projects.ID", "Project_WCTask_Specifications.Project_Id",(short) 0);
			formatter.addJoin("Project_Statuses","Project_Statuses", "Project_Statuses.ID", "Projects.Status_id", (short) 0);
			formatter.addIntWhereField(1, "Project_Statuses.IsActiveFlag", (short) 1, (short) -1);
		}
		if (sameRevision == true)
		{
			formatter.addIntWhereField(0, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1,2,(short) 1);
			formatter.addIntWhereField(2, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1,1,(short) 2);
		}
		else
		{
			formatter.addIntWhereField(0, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1);
		}
		formatter.addIdWhereField(originalVersionID, TABLENAME_ALIAS+"."+DocumentReferenceAttributeDB.Columns.DocRefVersionID, (short) 1);
		formatter.addBooleanWhereField(false, "Project_WCTask_Specifications.Deleted");						
		formatter.addBooleanWhereField(false, TABLENAME_ALIAS+"."+"Deleted");				
		if (applyPharmaSecSettings)
		{
			formatter.addBooleanWhereField(false, "Projects.Deleted");						
		}	

		return formatter;
	}


	/**
	 * The approval clause is read out as a string before formatter1 is taken and cleared, so it
	 * survives even if the context hands back the same formatter. The Project_Docs join limits
	 * results to versions that have a non-deleted Project_Docs row.
	 */
	private static SqlSelectFormatter getDocVersionSubStatementFormatter(AppContext ctx, String originalVersionID,boolean sameRevision,boolean applyPharmaSecSettings) {
		String appSelectClause = createApprovalStatusWhereStatement(ctx);
		SqlSelectFormatter formatter1 = ctx.getSqlSelectFormatter();
		formatter1.clear();
		formatter1.setView("Doc_Attributes");
		formatter1.addResultField("Doc_Attributes.Version_Id");
		formatter1.addJoin(TABLENAME, TABLENAME_ALIAS, "Doc_Attributes.ID",Columns.DocAttrValueID,(short) 0);
		formatter1.addJoin("Attributes" , "Attributes", "Doc_Attributes.Attr_Id", "Attributes.ID",(short) 0);
		formatter1.addJoin("Project_Docs" , "Project_Docs", "Project_Docs.Version_Id", "Doc_Attributes.Version_Id",(short) 0);
		if (applyPharmaSecSettings)
		{
			formatter1.addJoin("Doc_Version" , "Doc_Version", "Doc_Version.ID", "Doc_Attributes.Version_Id",(short) 0);
			// The approval condition is applied only together with the Doc_Version join it depends
			// on.
			formatter1.addStatementWhereField(appSelectClause,1,(short) 1);
		}

		if (sameRevision == true)
		{
			formatter1.addIntWhereField(0, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1,2,(short) 1);
			formatter1.addIntWhereField(2, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1,1,(short) 2);
		}
		else
		{
			formatter1.addIntWhereField(0, "Attributes.Doc_Reference_Mode", (short) 1, (short) -1);
		}
		formatter1.addIdWhereField(originalVersionID, TABLENAME_ALIAS+"."+DocumentReferenceAttributeDB.Columns.DocRefVersionID, (short) 1);
		formatter1.addBooleanWhereField(false, "Doc_Attributes.Deleted");						
		formatter1.addBooleanWhereField(false, "Project_Docs.Deleted");						
		formatter1.addBooleanWhereField(false, TABLENAME_ALIAS+"."+"Deleted");						
		return formatter1;
	}

	/**
	 * Check if DocVersion used in reference attributes 
	 * 
	 * @param ctx - context
	 * @param docVersions - list of docVersion ids to check
	 * @return List of occured in referenced attributes version ids
	 */
	public List<String> checkIfDocVersionUsed(AppContext ctx , List<String> docVersions)
	{
		// Distinct results list each used version ID once, and only non-deleted references count.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setDistinct(true);
		formatter.setView(DocumentReferenceAttributeDB.TABLENAME);
		formatter.addResultField(Columns.DocRefVersionID);

		formatter.addBooleanWhereField(false,"Deleted");
		formatter.addIdSetWhereField(docVersions, Columns.DocRefVersionID);

		// Both resources are closed by try-with-resources; an SQLException is logged and rethrown
		// as WebCenterRemoteException with UNKNOWNSQLEXCEPTION_TAG, so callers do not have to
		// handle the checked exception.
		try(Statement s = ctx.getConnection().createStatement();
			ResultSet rs = s.executeQuery(formatter.getStatement());)
		{	
			List<String> result = new ArrayList<>();
			while(rs.next())
			{
				result.add(JdbcUtility.getID(rs, Columns.DocRefVersionID));
			}
			return result;
		}
		catch (SQLException e)
		{
			_logger.log(Level.SEVERE,"DocumentReferenceAttributeDB::checkIfDocVersionUsed",e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,e);
		}
	}
}
