/*
 * Stores attribute values of a document subversion, keyed by author, document version and
 * attribute, in one table and reads them back through two views. Each query clears the context's
 * SqlSelectFormatter, builds its SQL, runs it on a plain Statement and maps rows through
 * loadDataFromView, which adds author and version ids to the base view mapping; result set and
 * statement are closed in finally. The two category loaders read rows sorted by version id and
 * group consecutive values into per-version lists in a caller-supplied Hashtable, skipping rows
 * that isRecordDeleted flags. Insert first looks up an existing value for the same author, version
 * and attribute and hands it to the base insert with the new object.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocSubVersionAttrValueDB extends BaseAttributeDB implements IDestroy {
	/**
	 * Base table name passed to the inherited load, insert, image update, destroy and foreign-key
	 * destroy calls.
	 */
	public static final String TABLENAME = "Doc_Subversion_Attributes";
	
	/*-----------------------------------------------------------------------
	 * private attributes
	-----------------------------------------------------------------------*/
	private static final Logger _logger = LogMgr.getLogger(DocSubVersionAttrValueDB.class);
	
	/**
	 * View queried with loadAll false, by findDocSubVersionAttribute and
	 * loadDocSubVersionAttributes.
	 */
	public final static String VIEWNAME_BASE = "Doc_SubVer_Attribute_ValuesQ";
	/**
	 * View that also carries the ATTRCAT_ and CAT_ columns; only the two category loaders query
	 * it, always with loadAll true.
	 */
	public final static String VIEWNAME_ACAT_ALL = "Doc_SubVersion_AttrValueQ";
	
	/*-----------------------------------------------------------------------
	 * public classes Columns & ViewColumns
	-----------------------------------------------------------------------*/
	public class Columns {
		/**
		 * Base-table column names, used when writing rows (setupData, destroyByVersionID,
		 * saveSubitems) and in loadData; the views expose the ids under ViewColumns names instead.
		 */
		public static final String AUTHOR_ID = "Owner_id";
		public static final String VERSION_ID =	 "Version_Id";
		public static final String ATTRIBUTE_ID = "Attr_Id";
		public static final String ATTRIBUTE_VALUE = "Attr_Value";
		public static final String ATTRIBUTE_VALUE_XML = "Attr_Value_XML"; 
		public static final String USES_XML_VALUE =	"Uses_XML_Value";
		
	}
	
	/**
	 * Author and version id column names as the views expose them; read by loadDataFromView and
	 * isRecordDeleted and added to every view query.
	 */
	public static class ViewColumns {
		public static final String AUTHOR_ID = "DSVATTR_Owner_Id";
		public static final String VERSION_ID = "DSVATTR_Version_Id";
	}
	
	@Override
	public String getTableName() {
		return TABLENAME;
	}
	
	/*-----------------------------------------------------------------------
	 * protected BaseObject methods
	-----------------------------------------------------------------------*/
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		// The subclass fields are read only when the base loadData reports success; otherwise
		// false is returned with the object left as the base left it. Errors are logged and
		// rethrown unchanged.
		boolean retval = false;
		retval = super.loadData(rs, object);
		if (retval) {
			try {
				((DocSubVersionAttrValue)object).setSubversionAuthorID(JdbcUtility.getString(rs, Columns.AUTHOR_ID));
				((DocSubVersionAttrValue)object).setDocumentVersionID(JdbcUtility.getString(rs, Columns.VERSION_ID));
				super.loadBaseAttrValue(rs, (BaseAttrValue)object);
				retval = true;
			}
			catch (SQLException ex) {
				_logger.log(Level.SEVERE, "loadData",ex);;
				throw ex;
			}
			catch (RuntimeException ex) {
				_logger.log(Level.SEVERE, "loadData",ex);;
				throw ex;
			}
		}
		return retval;
	}
	
	@Override
	public boolean loadDataFromView(ResultSet rs, BaseAttrValue object, boolean loadAll) throws SQLException {
		boolean retval = false;
		// Base view fields are mapped first; the author and version ids are set only if that
		// succeeded.
		retval = loadDataFromViewBase(rs, object, loadAll);
		if (retval) {
			try {
				DocSubVersionAttrValue subVerValue = (DocSubVersionAttrValue)object;
				subVerValue.setSubversionAuthorID(JdbcUtility.getString(rs, ViewColumns.AUTHOR_ID));
				subVerValue.setDocumentVersionID(JdbcUtility.getString(rs, ViewColumns.VERSION_ID));
				subVerValue.successfulUpdate();
				// ATTRCAT_Attr_Id is selected only when setupViewResultFields ran with loadAll
				// true, so both methods must get the same flag or this read has no column to use.
				if (loadAll) {
					subVerValue.setAttributeID(JdbcUtility.getString(rs, "ATTRCAT_Attr_Id"));
				}
			}
			catch (SQLException ex) {
				_logger.log(Level.SEVERE, "loadDataFromView",ex);;
				throw ex;
			}
			catch (RuntimeException ex) {
				_logger.log(Level.SEVERE, "loadDataFromView",ex);;
				throw ex;
			}
		}
		return retval;
	}
	
	/*-----------------------------------------------------------------------
	 * public load methods
	-----------------------------------------------------------------------*/
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception{
		return super.load(ctx, TABLENAME, Id, base);
	}

	@Override
	public void setupViewResultFields(SqlSelectFormatter formatter, boolean loadAll) {
		// Base view fields come first, then author and version ids; the category attribute id is
		// added only for the category view queries.
		super.setupViewResultFields(formatter, loadAll);
		formatter.addResultField(ViewColumns.AUTHOR_ID);
		formatter.addResultField(ViewColumns.VERSION_ID);
		if (loadAll) {
			formatter.addResultField("ATTRCAT_Attr_Id");
		}
	}
    
	/**
	 * Filters the base view on author, version and attribute id. One object is reused for every
	 * row, so with several matches the last row's values remain. Returns null when no row matches
	 * or when any row fails to load: zero rows leave retval false, so null is returned.
	 */
	public DocSubVersionAttrValue findDocSubVersionAttribute(AppContext ctx, String authorId, String versionId, String attrId) throws SQLException, Exception {
		DocSubVersionAttrValue object = null;
		boolean retval = false;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// clear drops any fields and conditions left from an earlier statement built with this
			// formatter.
			formatter.clear();
			
			boolean loadAll = false;
			setupViewResultFields(formatter, loadAll);
			formatter.setView(VIEWNAME_BASE);
			formatter.addIdWhereField(authorId, ViewColumns.AUTHOR_ID, (short) 1);
			formatter.addIdWhereField(versionId, ViewColumns.VERSION_ID, (short) 1);
			// The attribute filter uses the base view's BATTR_Attr_Id column, not a ViewColumns
			// name.
			formatter.addIdWhereField(attrId, "BATTR_Attr_Id", (short) 1);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			object = new DocSubVersionAttrValue();
			while (rs.next()) {
				retval = loadDataFromView(rs, object, loadAll);
				if (! retval)
					break;
			}
			if (! retval) {
				object = null;
			}
			return object;
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "findDocSubVersionAttribute",ex);;
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "findDocSubVersionAttribute",ex);;
			throw ex;
		}
		finally  {
			// Close failures are swallowed so they cannot replace the returned value or the
			// exception already being thrown.
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			}
			catch (SQLException ex) {}
		}
	}
	
    /**
     * Returns every value row for one author and version as a Vector in query order, empty when
     * nothing matches. Each row is keyed by its BATTR_Id and goes through loadAttrValueRecord;
     * only non-null results are added.
     */
    public Vector<DocSubVersionAttrValue> loadDocSubVersionAttributes(AppContext ctx, String authorId, String versionId)  throws SQLException, Exception {
		Vector<DocSubVersionAttrValue> returnList = new Vector<DocSubVersionAttrValue>();
		DocSubVersionAttrValue object = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		// Lives only for this call and is passed to every loadAttrValueRecord call of the loop.
		Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			boolean loadAll = false;
			setupViewResultFields(formatter, loadAll);
			formatter.setView(VIEWNAME_BASE);
			formatter.addIdWhereField(authorId, ViewColumns.AUTHOR_ID, (short) 1);
			formatter.addIdWhereField(versionId, ViewColumns.VERSION_ID, (short) 1);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				String key = JdbcUtility.getID(rs, "BATTR_Id");
				object = (DocSubVersionAttrValue)loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
				if (object != null) {
					returnList.addElement(object);
				}
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadDocSubVersionAttributes",ex);;
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadDocSubVersionAttributes",ex);;
			throw ex;
		}
		finally  {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			}
			catch (SQLException ex) {}
		}
		return returnList;
	}
	
    /**
     * Fills docAttrTable with version id mapped to that version's values for all non-deleted
     * documents of a project. The table is cleared first, so earlier contents are lost. Returns
     * true only when at least one version got a value list.
     */
    public boolean loadDocSubVersionAttributesByCategoryAndProject(AppContext ctx, String projectId, String ownerId, 
			Hashtable<String, Vector<DocSubVersionAttrValue>> docAttrTable) throws Exception, SQLException {
		boolean retval = false;
		Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		if (docAttrTable == null) {
			docAttrTable = new Hashtable<String, Vector<DocSubVersionAttrValue>>();
		}
		docAttrTable.clear();
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
		    // Builds the inner query first: version ids of the project's documents whose Deleted
		    // flag is false. Its text is then embedded in the outer statement.
		    formatter.setView("Project_Docs");
			formatter.addResultField("Version_Id");
			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			String subQuery = formatter.getStatement();

			// The same formatter is reused for the outer query, so it is cleared after the
			// subquery text has been taken.
			formatter.clear();
			formatter.setView(VIEWNAME_ACAT_ALL);
			boolean loadAll = true;
			setupViewResultFields(formatter, loadAll);
			formatter.addResultField("V_Id");
			formatter.addResultField("ATTRCAT_Deleted");
			formatter.addResultField("CAT_Deleted");
			// version ids IN (subQuery)
			formatter.addStringWhereField(subQuery, "V_Id", (short) 9, (short) -1);
			// Sorting by V_Id keeps each version's rows together, which the grouping loop below
			// needs; ATTRCAT_ORDER_FIELD sets the order inside each list.
			formatter.addOrderByField("V_Id");
			formatter.addOrderByField("ATTRCAT_ORDER_FIELD");
			
	    	statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String saveVersionID = "";
			String docVersionID = "";
			Vector<DocSubVersionAttrValue> attrValueList = new Vector<DocSubVersionAttrValue>();
			DocSubVersionAttrValue object = null;
			String key = null;
			int rowCount = 0;
			while (rs.next()) {
				
				// Read before the deleted check, but skipped rows neither count toward rowCount
				// nor move saveVersionID.
				docVersionID = JdbcUtility.getID(rs, "V_Id");
				
				if (isRecordDeleted(rs, ownerId)) {
					// deleted records are ignored.
					continue;
				}
				
				// The first kept row seeds saveVersionID, so its object joins the empty list
				// instead of flushing it under an empty key.
				if (++rowCount == 1) {
					saveVersionID =  docVersionID;
				}
				
				key = JdbcUtility.getID(rs, "BATTR_Id");
				object = (DocSubVersionAttrValue)loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
						
				if (object != null) {
					// Grouping trace: kept rows v1/a, v1/b, v2/c. At c the ids differ, so v1 maps
					// to [a, b] and a new list starts with c; after the loop v2 maps to [c]. The
					// comparison ignores case, and saveVersionID moves only when a row produced an
					// object.
					if (saveVersionID.equalsIgnoreCase(docVersionID) == false) {
						docAttrTable.put(saveVersionID, attrValueList);
						attrValueList = new Vector<DocSubVersionAttrValue>();
					}
					attrValueList.addElement(object);
					saveVersionID =  docVersionID;
				}
			}
			// Stores the last group, which the loop never flushes itself.
			if (! attrValueList.isEmpty()) {
				docAttrTable.put(saveVersionID, attrValueList);
			}
			if (! docAttrTable.isEmpty()) {
				retval = true;
			}
			else {
				retval = false;
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadDocSubVersionAttributesByCategoryAndProject",ex);;
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadDocSubVersionAttributesByCategoryAndProject",ex);;
			throw ex;
		}
		finally  {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			}
			catch (SQLException ex) {}
		}
		return retval;
	}

    
    /**
     * Same grouping and return rule as the project variant, but the versions come from an explicit
     * id list instead of a project subquery.
     */
    public boolean loadDocSubVersionAttributesByCategoryAndIds(AppContext ctx, List<String> idList, String ownerId, 
			Hashtable<String, Vector<DocSubVersionAttrValue>> docAttrTable) throws Exception, SQLException {
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		if (docAttrTable == null) {
			docAttrTable = new Hashtable<String, Vector<DocSubVersionAttrValue>>();
		}
		docAttrTable.clear();
		Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			boolean loadAll = true;
			setupViewResultFields(formatter, loadAll);
			formatter.addResultField("V_Id");
			formatter.addResultField("ATTRCAT_Deleted");
			formatter.addResultField("CAT_Deleted");
			formatter.setView(VIEWNAME_ACAT_ALL);
			// Restricts V_Id to the given id list; the table is cleared before this runs, whatever
			// the list holds.
			formatter.addIdSetWhereField(idList, "V_Id" );
			formatter.addOrderByField("V_Id");
			formatter.addOrderByField("ATTRCAT_ORDER_FIELD");
	    	statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			String saveVersionID = "";
			String docVersionID = "";
			Vector<DocSubVersionAttrValue> attrValueList = new Vector<DocSubVersionAttrValue>();
			DocSubVersionAttrValue object = null;
			String key = null;
			int rowCount = 0;
			while (rs.next()) {
				docVersionID = JdbcUtility.getID(rs, "V_Id");
				
				if (isRecordDeleted(rs, ownerId)) {
					// deleted records are ignored.
					continue;
				}		
				
				if (++rowCount == 1) {
					saveVersionID =  docVersionID;
				}

				key = JdbcUtility.getID(rs, "BATTR_Id");
				object = (DocSubVersionAttrValue)loadAttrValueRecord(rs, helpAttributeTable, key, loadAll);
				
				if (object != null) {
					if (saveVersionID.equalsIgnoreCase(docVersionID) == false) {
						docAttrTable.put(saveVersionID, attrValueList);
						attrValueList = new Vector<DocSubVersionAttrValue>();
					}
					attrValueList.addElement(object);
					saveVersionID =  docVersionID;
				}
			}
			if (! attrValueList.isEmpty()) {
				docAttrTable.put(saveVersionID, attrValueList);
			}
			if (! docAttrTable.isEmpty()) {
				retval = true;
			}
			else {
				retval = false;
			}
		}
		catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadDocSubVersionAttributesByCategoryAndIds",ex);;
			throw ex;
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "loadDocSubVersionAttributesByCategoryAndIds",ex);;
			throw ex;
		}
		finally  {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			}
			catch (SQLException ex) {}
		}
		return retval;
	}
    
	/**
	 * Example: ownerId "B", row author "A", BATTR_Deleted true gives false, so the row is kept.
	 * The same row with an empty author gives true and is skipped.
	 */
	private boolean isRecordDeleted(ResultSet rs, String authorId) throws SQLException{
		/*
		 * A record of the given author (or without author) is considered deleted if
		 * 	- the attribute value is deleted
		 * 	- the attribute in the category is deleted
		 * 	- the category is deleted
		 * Records of other authors are never considered deleted.
		 */
		boolean isVersionAttrDeleted = JdbcUtility.getBoolean(rs, "BATTR_Deleted");
		boolean isAttrInCategoryDeleted = JdbcUtility.getBoolean(rs, "ATTRCAT_Deleted");
		boolean isCategoryDeleted = JdbcUtility.getBoolean(rs, "CAT_Deleted");
		String curSubVersionAuthorID = JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID);
		// equalsIgnoreCase returns false for a null argument, so with a null ownerId every row
		// that has an author is kept.
		if (curSubVersionAuthorID != null && (curSubVersionAuthorID.length() > 0) && 
				(curSubVersionAuthorID.equalsIgnoreCase(authorId) == false)) {
			return false;
		}
		// Reached only for rows with no author or with the owner's author; any one of the three
		// flags marks the row as deleted.
		if (!(isVersionAttrDeleted || isAttrInCategoryDeleted || isCategoryDeleted)) {
			return false;
		}
		return true;
	}
	
	/*-----------------------------------------------------------------------
	 * public save methods
	-----------------------------------------------------------------------*/
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception{
		// Delegates with this class's table name.
		super.insert(ctx, getTableName(), Id, base);
	}
	
	@Override
	public void insert(AppContext ctx, BaseObject base) throws SQLException, Exception{
		
		// existObject is null when no value exists yet for this author, version and attribute;
		// both it and the new object go to the base insert.
		String authorId = ((DocSubVersionAttrValue) base).getSubversionAuthorID();
		String versionId = ((DocSubVersionAttrValue) base).getDocumentVersionID();
		String attrId = ((DocSubVersionAttrValue) base).getAttributeID();
		
		DocSubVersionAttrValue existObject = findDocSubVersionAttribute(ctx, authorId, versionId, attrId);

		super.insert(ctx, existObject, base);
		
	}
	
	/*-----------------------------------------------------------------------
	 * protected methods
	-----------------------------------------------------------------------*/
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}
    
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try {
			// Author and version ids are added before the base columns. Checked exceptions are
			// wrapped in RuntimeException because this override cannot throw them.
			formatter.addIdField(Columns.AUTHOR_ID, ((DocSubVersionAttrValue)object).getSubversionAuthorID());
			formatter.addIdField(Columns.VERSION_ID, ((DocSubVersionAttrValue)object).getDocumentVersionID());
			super.setupData(formatter, object);
		}
		catch (Exception ex) {
			_logger.log(Level.SEVERE, "setupData",ex);;
			throw new RuntimeException(ex);
		}		
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
		DocSubVersionAttrValue docSubVerAttr = (DocSubVersionAttrValue)object;
		// Only XML-valued attributes write here: the value string is encoded as UTF-8 and streamed
		// into the XML column of the row with this object's id.
		if ( docSubVerAttr.getUsesXmlValue() ) {
			ByteArrayInputStream valueXML = new ByteArrayInputStream(docSubVerAttr.getValueAsString().getBytes( "UTF-8" ) );
			super.updateImage(ctx, TABLENAME, Columns.ATTRIBUTE_VALUE_XML, object.getObjectID(), valueXML);
		}
	}
	
	/*-----------------------------------------------------------------------
	 * public destroy methods
	-----------------------------------------------------------------------*/
	@Deprecated
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		DocSubVersionAttrValue docValue = new DocSubVersionAttrValue();
		load(ctx, Id, docValue);
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		// Delegates with this class's table name.
		destroy(ctx, Id, TABLENAME);
	}

	public void destroyByVersionID(AppContext ctx, String docVersionId) throws SQLException, Exception{
		// Maps Version_Id to the given version so destroyByForeignKey targets this table's rows by
		// that column.
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
		foriegnKeyTable.put(Columns.VERSION_ID, docVersionId);
		destroyByForeignKey(ctx, foriegnKeyTable, TABLENAME);
	}

	@Override
	public BaseAttrValue getNewValueObject() {
		return new DocSubVersionAttrValue();
	}

	@Override
	public String getFKColumnName() {
		return "Sub_Version_Attr_Id";
	}

	@Override
	public String getNewID(AppContext ctx) throws SQLException {
		// Ids come from the context's id generator, scoped by the current site id.
		return ctx.getIdGenerator().getNextDocSubVersionAttrIndex(ctx.getSiteID());
	}

	
}
