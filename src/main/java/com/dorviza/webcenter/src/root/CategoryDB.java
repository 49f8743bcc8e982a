/*
 * Maps Category objects to rows of the Categories table on top of BaseObjectDB, which supplies the
 * generic load, insert, update, delete and foreign-key helpers. Loading fills a Category from a
 * result set, with or without its XML blob; saving writes the columns through setupData and then
 * writes modified attribute-category map rows through saveSubitems. Deleting comes in three
 * strengths: a soft delete that refuses when other tables reference the category, a forced soft
 * delete that first nulls those references, and a hard destroy. It also finds and flags categories
 * that hold a given attribute directly or through a referenced category. Each query builder clears
 * the formatter it takes from the context and returns a finished string, so nested queries are
 * composed as strings.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryDB extends BaseObjectDB<Category> implements IDestroy{
	private static final Logger _logger = LogMgr.getLogger(CategoryDB.class);
	public static final String TABLENAME = "Categories";
	
	public static final class DefaultCategoryNames {	
		public static final String DesingCategoryName = "DEFAULT DESIGN CATEGORY";
		public static final String MfgCategoryName = "DEFAULT MANUFACTURING CATEGORY";
		public static final String A3DCategoryName = "DEFAULT A3D CATEGORY";		
	}
	
	/**
	 * Column names of the Categories table, used by loadData, setupData and the select and update
	 * builders.
	 */
	public class Columns {
		public static final String NAME = "CategoryName";
		public static final String DESCRIPTION = "Description";
		public static final String CATAGORYXML = "CategoryXML";
		public static final String CATXMLDIRTY = "CategoryXMLDirty";
	}
	
	/**
	 * CAT_-prefixed column names read only by loadViewData, for rows whose category columns carry
	 * that prefix.
	 */
	public class ViewColumns {
		public static final String ID = "CAT_ID";
		public static final String Deleted = "CAT_Deleted";
		public static final String LastModified = "CAT_last_modified";
		public static final String NAME = "CAT_CategoryName";
		public static final String DESCRIPTION = "CAT_Description";
		public static final String CATAGORYXML = "CAT_CategoryXML";
	}
	
	@Override
	protected String tableName() {
		return CategoryDB.TABLENAME;
	}

	@Override
	protected Category makeItem() {
		return new Category();
	}

	/**
	 * The default load path always reads the XML blob.
	 */
	@Override
	protected boolean loadData(ResultSet rs, Category base) throws SQLException {
		return loadData(rs, base, true);
	}
	
	/**
	 * The base loadData runs first and decides whether the row is accepted; the category columns
	 * are read only when it returns true. With loadXML false, the CategoryXML column is never read
	 * and the object keeps whatever blob it already had, while CategoryXMLDirty is still read.
	 */
	protected boolean loadData(ResultSet rs, Category base,
			boolean loadXML) throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, base);
		if( retval ) {
			try {
				base.setName(JdbcUtility.getString(rs, Columns.NAME));
				base.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
				if (loadXML) { 
					base.setCategoryXML(JdbcUtility.getBytes(rs, Columns.CATAGORYXML));
				}
				base.setCategoryXMLDirty(JdbcUtility.getBoolean(rs, Columns.CATXMLDIRTY));
				// Flagging the object as loaded and unmodified means that merely reading it does
				// not make it look like it needs saving.
				base.setLoaded(true);
				base.setModified(false);
				retval = true;
			}
			catch( SQLException ex ) {
				_logger.log(Level.SEVERE, "CategoryDB::loadData", ex);
				throw ex;
			}
			catch(RuntimeException ex) {
				_logger.log(Level.SEVERE, "CategoryDB::loadData", ex);
				throw ex;
			}
		}
		
		return retval;
	}
	
	/**
	 * Fills every field itself, including ID, deleted flag and timestamp, instead of calling the
	 * base loadData, because the base reads unprefixed column names. It does not read
	 * CategoryXMLDirty. It returns true or throws, and never returns false.
	 */
	public boolean loadViewData(ResultSet rs, Category base) throws Exception {
		boolean retval = false;
		
		try {
			base.setObjectID(JdbcUtility.getID(rs,ViewColumns.ID));
			base.setDeleted(JdbcUtility.getBoolean(rs,ViewColumns.Deleted));
			base.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));
			base.setName(JdbcUtility.getString(rs,ViewColumns.NAME));
			base.setDescription(JdbcUtility.getString(rs,ViewColumns.DESCRIPTION));
			base.setCategoryXML(JdbcUtility.getBytes(rs,ViewColumns.CATAGORYXML));
				
			base.setModified(false);
			base.setLoaded(true);
			retval = true;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "CategoryDB::loadViewData", ex);
			throw ex;
		}
				
		return retval;
	}
	
	public boolean load(AppContext ctx, String Id, Category base) throws SQLException {
		return super.load(ctx,CategoryDB.TABLENAME, Id, base);  
	}
	
	/**
	 * checkNameOnUpdate gets the new name together with this row's own ID; a true result stops the
	 * update with NameConflictException before anything is written.
	 */
	@Override
	public void update(AppContext ctx, Category base) throws SQLException,Exception {
		if ( super.checkNameOnUpdate(ctx, CategoryDB.TABLENAME, Columns.NAME, base.getName(), base.getObjectID()) ) {
			throw new NameConflictException("Name is in use.");
		}
		
		super.update(ctx,CategoryDB.TABLENAME,base);
	}
	
	/**
	 * The existByName check runs before the insert, so a name it finds makes the insert throw
	 * NameConflictException and no row is added.
	 */
	@Override
	public void insert(AppContext ctx, String Id,Category base) throws SQLException,Exception, NameConflictException {
		if ( super.existByName(ctx, CategoryDB.TABLENAME,CategoryDB.Columns.NAME, base.getName()) ) {
			throw new NameConflictException("Name is in use.");
		}
		
		super.insert(ctx,CategoryDB.TABLENAME, Id, base);		
	}
	
	/**
	 * With loadXML false, this lists every selected column except CategoryXML, so the blob is not
	 * fetched; with loadXML true it adds nothing.
	 */
	protected void setupResultFields(SqlSelectFormatter formatter,
			boolean loadXML) {
		if (!loadXML) {
			formatter.addResultField("ID");
			formatter.addResultField("Deleted");
			formatter.addResultField("last_modified");
			formatter.addResultField(Columns.NAME);
			formatter.addResultField(Columns.DESCRIPTION);
			formatter.addResultField(Columns.CATXMLDIRTY);
		}
	}

	/**
	 * The default override adds no result fields.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * Writes name, description, the XML (a null blob through addBytesField, a non-null one as a
	 * prepared byte array) and the deleted flag. CategoryXMLDirty is always written as false, so
	 * any save clears the flag set by markCategoryAsDirty.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter,Category object)  {
		try {
			formatter.addStringField(Columns.NAME, object.getName(), false);
			formatter.addStringField(Columns.DESCRIPTION,object.getDescription(), false);
			byte[] viewXML = object.getCategoryXML();
			if(viewXML == null){
				formatter.addBytesField(Columns.CATAGORYXML,null);
			}
			else{
				formatter.addPreparedByteArrayField(Columns.CATAGORYXML,viewXML);	
			}
			formatter.addBooleanField(Columns.CATXMLDIRTY,false);
			formatter.addBooleanField("Deleted", object.isDeleted());
		}
		catch( Exception ex ) {
			_logger.log(Level.SEVERE,"CategoryDB::setupData", ex);
			throw new RuntimeException(ex);
		}
		
	}

	/**
	 * Only entries that are non-null and modified are written: loaded entries are updated, and new
	 * ones are inserted under a fresh ID from the site's ID generator. The AttributeCategoryDB is
	 * created lazily, on the first entry that needs writing.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, Category object) throws SQLException, Exception {
		AttributeCategory cat;
		String id ="";
		AttributeCategoryDB attrCatDB = null;
	    for (int i = 0; i < object.getAttributeCategoryList().size(); i++) {
	    	cat = (AttributeCategory) object.getAttributeCategoryList().elementAt(i);
    		if (null != cat && cat.isModified()) {
	    		if (null == attrCatDB) {
	      			attrCatDB = new AttributeCategoryDB(); 
	       		}
               	if (cat.isLoaded()) {
					attrCatDB.update(ctx, cat);       
		        } 
               	else {
		           	id = ctx.getIdGenerator().getNextAttributeCategoryID(ctx.getSiteID());
		        	// A new entry with an empty category ID is attached to the category being
		        	// saved.
		        	if ( cat.getCategoryID().length() == 0 ) {
		                cat.setCategoryID(object.getObjectID());
		            }		            
		           	attrCatDB.insert(ctx, id, cat); 
		        }
            }
    		// This sits inside the loop, so it runs once per list element, written or not. A list
    		// of three entries reloads and updates the category three times.
    		updateCategoryLastModifiedDate(ctx, object.getObjectID());
    	}
	}

	/**
	 * Stops with SQLForeignKeyException when isInUse finds any reference. Otherwise it
	 * soft-deletes the category's attribute map rows, nulls the Category_Id in Projects and
	 * Doc_Version, and only then marks the category row deleted.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,Exception, SQLForeignKeyException {
		// If not in use then make marked as deleted
		if ( isInUse(ctx,Id) ) {
			throw new SQLForeignKeyException("Category is in use by other objects");
		}

		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>(); 
		foriegnKeyTable.put("Category_Id" , Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable , "Attribute_Category_Map", null, false);

		updateByForeignKey(ctx, "Projects", "Category_Id", Id, null, true);
		updateByForeignKey(ctx, "Doc_Version", "Category_Id", Id, null, true);
		
		markAsDeleted(ctx,Id, CategoryDB.TABLENAME, Columns.NAME, false);
	}
	
	/**
	 * Checks five referencing tables in a fixed order and stops at the first hit: Projects,
	 * Doc_Version, WCTask_type, Attributes and DOCTYPE_AUTONAMING.
	 */
	protected boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception{
		boolean retval = existByForeignKey(ctx, "Projects", "Category_Id", Id);
		if( retval == false ){
			retval = existByForeignKey(ctx, "Doc_Version", "Category_Id", Id);
		}
		if( retval == false ){
			retval = existByForeignKey(ctx, "WCTask_type", "def_doc_attr_cat_id", Id);
		}
		if( retval == false ){
			retval = existByForeignKey(ctx, "Attributes", "Reference_Category_Id", Id);
		}
		if (retval == false) {
			retval = existByForeignKey(ctx, "DOCTYPE_AUTONAMING", "Category_Id", Id);
		}
		return retval;
	}
	
	/**
	 * Skips the in-use check. It repoints all five referencing tables that isInUse checks to a
	 * null category, soft-deletes the map rows, and finally soft-deletes the category row.
	 */
	public void markAsDeletedForce(AppContext ctx, String Id)
			throws SQLException, Exception, SQLForeignKeyException {		
		changeProjectsCategory			(ctx,Id,null);
		changeDocsCategory				(ctx,Id,null);
		changeTaskTypesCategory			(ctx,Id,null);
		changeAttributeReferenceCategory(ctx,Id,null);
		changeDocTypeAutonamingCategory (ctx,Id,null);

		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>(); 
		foriegnKeyTable.put("Category_Id" , Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable ,"Attribute_Category_Map",null, false); 

		markAsDeleted(ctx,Id, CategoryDB.TABLENAME, Columns.NAME, false);
	}
	
	/**
	 * These helpers move every reference from oldCategoryId to newCategoryId in a single table.
	 * Passing null for the new ID clears the reference.
	 */
	protected void changeProjectsCategory(AppContext ctx, String oldCategoryId, String newCategoryId) throws SQLException, Exception{
		updateByForeignKey(ctx, "Projects", "Category_Id", oldCategoryId, newCategoryId);
	}
	
	protected void changeDocsCategory(AppContext ctx, String oldCategoryId, String newCategoryId) throws SQLException, Exception{
		updateByForeignKey(ctx, "Doc_Version", "Category_Id", oldCategoryId, newCategoryId);
	}
	
	protected void changeTaskTypesCategory(AppContext ctx, String oldCategoryId, String newCategoryId) throws SQLException, Exception{
		updateByForeignKey(ctx, "WCTask_type", "def_doc_attr_cat_id", oldCategoryId, newCategoryId, true);
	}
	
	protected void changeAttributeReferenceCategory(AppContext ctx, String oldCategoryId, String newCategoryId) throws SQLException, Exception{
		updateByForeignKey(ctx, "Attributes", "Reference_Category_Id", oldCategoryId, newCategoryId, true);
	}
	
	/**
	 * Flags categories that hold the attribute directly, then those that hold it through one
	 * referenced category. The two updates run as separate statements, so if the first throws, the
	 * second is never run.
	 */
	public static void markCategoryAsDirty(AppContext ctx, String attributeID) throws SQLException {
		markCategoryAsDirtyFirstLevelAttribute(ctx, attributeID);
		markCategoryAsDirtySecondLevelAttribute(ctx, attributeID);
	}

	/**
	 * Builds an UPDATE on Categories that stamps last_modified and sets CategoryXMLDirty to true.
	 * It applies only to non-deleted rows for which the given sub-select, correlated on
	 * Categories.ID, finds a match.
	 */
	private static String buildUpdateCategoryStatement(AppContext ctx, String selectWhereStatement) {
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(CategoryDB.TABLENAME);
		formatter.addTimestampField("last_modified");
		formatter.addBooleanField(Columns.CATXMLDIRTY, true);
		formatter.addExistsStatement(selectWhereStatement);
		formatter.addBooleanWhereField(false, "Deleted");
		return formatter.getUpdateStatement();
	}

	/**
	 * Direct matches are added first, then indirect ones. A category found both ways appears once,
	 * at its first-level position. Deleted categories are excluded, and the XML blob is not
	 * loaded.
	 */
	public Vector<Category> loadCategories(AppContext ctx, String attributeID) throws SQLException {
		Vector<Category> categories = new Vector<Category>();
		String subStatement1stLevel = buildSelectCatWithAttrIDFirstLevel(ctx, attributeID);
		loadFromResultSet(ctx, attributeID, categories, subStatement1stLevel);
		
		String subStatement2ndLevel = buildSelectCatWithAttrIDSecondLevel(ctx, attributeID);
		loadFromResultSet(ctx, attributeID, categories, subStatement2ndLevel);
		return categories;
	}
	
	
	/**
	 * Appends to the caller's vector. The set is seeded with the IDs already in it, and
	 * HashSet.add returns false for an ID that is already present, so a category returned again by
	 * this query or found by an earlier call is skipped.
	 */
	private void loadFromResultSet(AppContext ctx, String attributeID, Vector<Category> categories, String selectStatement)
			throws SQLException {
		Statement s = null;
		ResultSet rs = null;
		String statementString = null;
		
		HashSet<String> catIDs = new HashSet<String>();
		for (Category category : categories) {
			catIDs.add(category.getObjectID());
		}
		
		try {
			// The sub-select was already turned into a string, so clearing this formatter for the
			// outer query does not disturb it.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(CategoryDB.TABLENAME);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addExistsStatement(selectStatement);
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				Category category = new Category();
				boolean retval = loadData(rs, category, false);
				if (retval && catIDs.add(category.getObjectID())) {
					category.setLoaded(true);
					category.setModified(false);
					categories.add(category);
				}
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "CategoryDB", "loadFromResultSet", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "CategoryDB", "loadFromResultSet", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	
	/**
	 * This selection statement retrieves 
	 * all categories that contain the requested attributeID directly
	 *   Attribute_Category_Map.Category_Id = Categories.ID
	 * where the following are true
	 *   Attribute_Category_Map.Attr_Id = attributeID
	 *   Attribute_Category_Map.Deleted = 0
	 * 
	 * The joins are used by the outer select statement as follows:
	 *   Categories.ID = join:Attribute_Category_Map.Category_Id
	 */
	private static String buildSelectCatWithAttrIDFirstLevel(AppContext ctx, String attributeID){
		SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
		selectFormatter.clear();
		selectFormatter.setView("Attribute_Category_Map");
		// The clause names the outer Categories table, so this statement is only valid as a
		// correlated EXISTS subquery inside a query on Categories.
		selectFormatter.addStatementWhereField("Attribute_Category_Map.Category_Id = "+TABLENAME+".ID");
		selectFormatter.addIdWhereField(attributeID, "Attr_Id", (short)1);
		selectFormatter.addBooleanWhereField(false, "Deleted");
		return selectFormatter.getStatement();
	}
	
	/**
	 * This selection statement retrieves 
	 * all categories that contain the requested attribute indirectly
	 *   Categories can only contain Attributes indirectly
	 *   Categories may refer to other categories thru attributes
	 * The selection is as follows:
	 *   FROM Attributes
	 *   JOIN Attribute_Category_Map acm1
	 *    ON Attributes.ID = acm1.Attr_Id
	 *   JOIN Categories Categories_inner
	 *    ON Attributes.Reference_Category_Id = Categories_inner.ID 
	 *   JOIN Attribute_Category_Map acm2 
	 *    ON Categories_inner.ID = acm2.Category_Id
	 *   WHERE acm2.Attr_Id = attrID
	 *     AND acm1.Category_Id = Categories.ID
	 *     AND Categories.Deleted = 0
	 *     AND acm1.Deleted = 0
	 *     AND acm2.Deleted = 0
	 *     AND Attributes.Deleted = 0
	 */
	private static String buildSelectCatWithAttrIDSecondLevel(AppContext ctx, String attrID){
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		
		// The second map join is aliased so it stays distinct from the first, and Categories is
		// joined again as Categories_inner so the referenced category is kept apart from the outer
		// Categories row.
		String ACM1 		= "acm1";
		String ACM2 		= "acm2";
		String CATINNER 	= TABLENAME + "_inner";
		
		String ACM1_CATID = ACM1 + "." + "Category_Id";
		String ACM2_ATTRID	= ACM2 + "." + "Attr_Id";
		String BaseCatID = TABLENAME + "." + "ID";
		String CATINNER_ATTRREFID = "Attributes" + "." + "Reference_Category_Id";
		String CATINNERID = CATINNER + "." + "ID";
		
		formatter.setView("Attributes");
		formatter.addJoin("Attribute_Category_Map", ACM1, "Attributes.ID", ACM1 + "." + "Attr_Id", (short)0);
		formatter.addJoin(TABLENAME, CATINNER, CATINNER_ATTRREFID, CATINNERID, (short)0);
		formatter.addJoin("Attribute_Category_Map", ACM2, CATINNERID, ACM2 + "." + "Category_Id", (short)0);

		// Example: attribute X sits in category B, and attribute R in category A has
		// Reference_Category_Id B. For outer row A, acm1 is (R, A), Categories_inner is B and acm2
		// is (X, B), so A matches for X. Only one level of reference is followed.
		formatter.addIdWhereField(attrID, ACM2_ATTRID, (short)1);
		formatter.addStatementWhereField(ACM1_CATID + " = " + BaseCatID);
		formatter.addBooleanWhereField(false, CategoryDB.TABLENAME + "." + "Deleted");
		formatter.addBooleanWhereField(false, ACM1 + "." + "Deleted");
		formatter.addBooleanWhereField(false, ACM2 + "." + "Deleted");
		formatter.addBooleanWhereField(false, "Attributes" + "." + "Deleted");

		return formatter.getStatement();
	}

	
	
	
	/**
	 * Uses the same flow as the first-level variant, but with the indirect sub-select. The
	 * statement comes from the context's connection and is closed in finally, and close errors are
	 * ignored.
	 */
	private static void markCategoryAsDirtySecondLevelAttribute(AppContext ctx, String attributeID) throws SQLException {
		String statementString = "";
		Statement s = null;
		try {
			String selectStatement = buildSelectCatWithAttrIDSecondLevel(ctx, attributeID);
			String updateStatement = buildUpdateCategoryStatement(ctx, selectStatement);
			s = ctx.getConnection().createStatement();
			s.executeUpdate(updateStatement);
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, null, "markCategoryAsDirtySecondLevelAttribute", statementString, ex);
			throw ex;
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Builds the direct-membership sub-select, wraps it in the dirty-flag update and runs it once.
	 */
	private static void markCategoryAsDirtyFirstLevelAttribute(AppContext ctx, String attributeID) throws SQLException {
		String statementString = "";
		Statement s = null;
		try {
			String selectStatement = buildSelectCatWithAttrIDFirstLevel(ctx, attributeID);
			String updateStatement = buildUpdateCategoryStatement(ctx, selectStatement);
			s = ctx.getConnection().createStatement();
			s.executeUpdate(updateStatement);
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, null, "markCategoryAsDirty", statementString, ex);
			throw ex;
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}
	}
	
	/**
	 * Rows with the old Category_Id get the new ID. Category_Option is set to 1 when newCategoryId
	 * passes isIDFormat and to 2 otherwise.
	 */
	protected void changeDocTypeAutonamingCategory(AppContext ctx, String oldCategoryId, String newCategoryId) throws SQLException, Exception{
		Vector<Triplet<String,String,Short>> newValues = new Vector<Triplet<String,String,Short>>();
		newValues.add(new Triplet<String,String,Short>(newCategoryId, "Category_Id", (short)4));
		if(!IdGenerator.isIDFormat(newCategoryId)){
			newValues.add(new Triplet<String,String,Short>(Integer.toString(2), "Category_Option", (short)6));
		}
		else{
			newValues.add(new Triplet<String,String,Short>(Integer.toString(1), "Category_Option", (short)6));			
		}

		Vector<Pair<String,String>> conditions = new Vector<Pair<String,String>>();
		conditions.add(new Pair<String,String>(oldCategoryId, "Category_Id"));
		
		updateByConditions(ctx, "DOCTYPE_AUTONAMING", newValues, conditions, true);
		
		// When the new ID fails isIDFormat, a second update sets Category_Option to 0 on rows
		// matched by null conditions on Category_Id and Project_ID.
		if(!IdGenerator.isIDFormat(newCategoryId)){
			conditions.clear();
			newValues.clear();
			
			conditions.add(new Pair<String,String>(null, "Category_Id"));
			conditions.add(new Pair<String,String>(null, "Project_ID"));
			newValues.add(new Triplet<String,String,Short>(Integer.toString(0), "Category_Option", (short)6));
			
			updateByConditions(ctx, "DOCTYPE_AUTONAMING", newValues, conditions, true);
		}
	}

	/**
	 * With forced cascade, project and document references are cleared and map rows are destroyed
	 * before the category row is deleted. An SQLException is logged and rethrown, so the
	 * caller sees the failure.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException,Exception {
		try {
			try {
				// With force cascade, Projects and Doc_Version references are nulled and the map
				// rows are removed through destroyByForeignKey before the category row. Without
				// it, the row destroy is attempted with those references left in place.
				if( isForceCascadeDelete(ctx) ) {
					changeProjectsCategory(ctx,Id,null);
					changeDocsCategory(ctx,Id, null);
					super.destroyByForeignKey(ctx,"Category_Id",Id,"Attribute_Category_Map");					
				}
				destroy(ctx,Id,CategoryDB.TABLENAME);
			}catch( SQLException x ) {
				_logger.log(Level.SEVERE, "CategoryDB::destroy", x);
				throw x;
			}
		}
		finally {
		}
	}

	/**
	 * Nothing happens when the category ID or the list is null. Only the last attribute passes
	 * updateCategory as true, so the timestamp is touched once per batch. A list of three gives
	 * false, false, true. An empty list adds nothing and touches nothing.
	 */
	public void addAttributes(AppContext ctx, String categoryId, List<String> attributeIdList)throws SQLException, Exception  {
		if(null != categoryId && null != attributeIdList){
			for (int i=0; i < attributeIdList.size();i++) { 
				addAttribute(ctx,categoryId, attributeIdList.get(i), (i == attributeIdList.size() -1));
			}
		}
	}
	
	public void addAttribute(AppContext ctx, String categoryId, String attributeId) throws SQLException, Exception {
		this.addAttribute(ctx, categoryId, attributeId, true);
	}
	
	/**
	 * Returns silently when either ID fails isIDFormat, so invalid IDs add nothing and raise no
	 * error.
	 */
	public void addAttribute(AppContext ctx, String categoryId,
			String attributeId, boolean updateCategory) throws SQLException, Exception {
		if(false == IdGenerator.isIDFormat(categoryId) || false == IdGenerator.isIDFormat(attributeId)) {
			return;
		}
		try{
			AttributeCategory ac = new AttributeCategory();
			AttributeCategoryDB acDB = new AttributeCategoryDB();
			ac.setCategoryID(categoryId);
			ac.setAttributeID(attributeId);
			
			// The new row goes after the current highest display order. With orders 1 to 4
			// present, it gets 5. When the query yields no row, 0 is used and the new row gets 1.
			int displayOrder = loadMaxDisplayOrderForCategory(ctx,categoryId);
			
			ac.setDisplayOrder(displayOrder + 1);
			String id = ctx.getIdGenerator().getNextAttributeCategoryID(ctx.getSiteID());
			acDB.insert(ctx, id, ac);
			
			if(updateCategory){
				// Update the Category lastModifiedTime
				updateCategoryLastModifiedDate(ctx, categoryId);
			}
        } catch (SQLException ex) {
          _logger.log(Level.SEVERE, "CategoryDB::addAttribute", ex);
		  throw ex;
		} catch (Exception ex) {
          _logger.log(Level.SEVERE, "CategoryDB::addAttribute", ex);
		  throw ex;
		}
	}
	
	/**
	 * Touches the category by loading a fresh copy, marking it modified and running a full update.
	 * That path goes through the name-conflict check and setupData, so it also resets
	 * CategoryXMLDirty to false. The result of load is not checked.
	 */
	private void updateCategoryLastModifiedDate(AppContext ctx, String categoryId)
			throws SQLException, Exception {
		CategoryDB categoryDB = new CategoryDB();
		Category curCategory = new Category();
		categoryDB.load(ctx, categoryId, curCategory);
		curCategory.setModified(true);
		categoryDB.update(ctx, curCategory);
	}
		
	/**
	 * Clears the caller's list and refills it with the category's non-deleted map rows, in
	 * display_order. It returns the display order of the last row loaded, which under that
	 * ordering is the largest, or 0 when there are no rows.
	 */
	public int loadAttributeList(AppContext ctx, String categoryID, List<AttributeCategory> attributeList)
	    	throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		int maxDisplayOrder = 0;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Attribute_Category_Map");
			formatter.addIdWhereField(categoryID,"Category_Id",(short)1);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addOrderByField("display_order");
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			AttributeCategory object = null;
			AttributeCategoryDB objectDB = new AttributeCategoryDB();
			attributeList.clear();
						
			while(rs.next()) {
				object = new AttributeCategory();
				retval = objectDB.loadData(rs, object);
				if( retval ) {
					maxDisplayOrder = object.getDisplayOrder();
					object.successfulUpdate();
					attributeList.add(object);
				}
			}
			retval = true;
		}
		catch( SQLException ex ) {
			_logger.log(Level.SEVERE,"CategoryDB::loadAttributeList",ex);
			throw ex;
		}
		catch( Exception ex ) {
			_logger.log(Level.SEVERE,"CategoryDB::loadAttributeList",ex);
			throw ex;
		}
		finally {
			try {
				if( rs != null ) {
					rs.close();
				}
				if( s != null ) {
					s.close();
				}
			}
			catch( SQLException ex ) {
			}
		}
		
		return maxDisplayOrder;
	}
	
	/**
	 * Reads the first column of the first row into an int, or returns 0 when the query returns no
	 * row.
	 */
	public int loadMaxDisplayOrderForCategory(AppContext ctx, String categoryID)
	    	throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		int retval = 0;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Attribute_Category_Map");
			formatter.addResultField("display_order",(short)11);
			formatter.addIdWhereField(categoryID,"Category_Id",(short)1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if(rs.next()) {
				retval = JdbcUtility.getInt(rs, 1);
			}
		}
		catch(SQLException ex){
			_logger.logp(Level.SEVERE,"CategoryDB", "loadMaxDisplayOrderForCategory",statementString,ex);
			throw ex;			
		}
		catch( Exception ex){
			_logger.logp(Level.SEVERE,"CategoryDB", "loadMaxDisplayOrderForCategory",statementString,ex);
			throw ex;
		} finally {
			try {
				if( rs != null ) {
					rs.close();
				}
				if( s != null ) {
					s.close();
				}
			}
			catch( SQLException ex ) {
			}
		}
		
		return retval;
	}

	/**
	 * Each listed attribute's map row is soft-deleted if it is found. An SQLException on one item
	 * is logged and skipped so the rest still run, while other exceptions end the method.
	 */
	public void removeAttributes(AppContext ctx, String categoryID, List<String> attributeIdList)
	    	throws SQLException, Exception {
		AttributeCategoryDB acDB = new AttributeCategoryDB();
		String attrID = "";
		AttributeCategory object = null;

		for (int i=0; i < attributeIdList.size();i++) {
			attrID = attributeIdList.get(i);
			try {
				object = acDB.findAttributeCategory(ctx, attrID, categoryID, true);
				if (object != null){
					acDB.markAsDeleted(ctx,object.getObjectID());
				}
			}			
			catch(SQLException ex) {
				_logger.log(Level.SEVERE, "CategoryDB::removeAttributes",ex);
			}
		}		

		// The remaining rows are renumbered from 1 in their current order, each with its own
		// update. Orders 1, 3, 4, left after removing 2, become 1, 2, 3.
		List<AttributeCategory> attributeList = new ArrayList<AttributeCategory>();
		loadAttributeList(ctx, categoryID, attributeList);
		// update the remaining display_orders
		if(attributeList != null && attributeList.size() > 0){
			for(int i=0;i < attributeList.size(); i++)	 {		
				object = attributeList.get(i);		
				int index = i + 1;
				object.setDisplayOrder(index);
				acDB.update(ctx, object);
			}
		}
		updateCategoryLastModifiedDate(ctx, categoryID);
	}
	
	protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException, Exception{
		updateRecordTimestamp(ctx, TABLENAME, Id, ts);
	}	
	
	/**
	 * The object is cleared first, so a caller that gets false back holds an empty object. Only
	 * the first matching non-deleted row is loaded; if several share the name, the database's row
	 * order decides which one.
	 */
	public boolean findByName(AppContext ctx, String name, Category base) throws SQLException {
		boolean retval = false;
		String statementString = "";
		base.clear();
		Statement s = null;
		ResultSet rs = null;
	
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(CategoryDB.TABLENAME);
			formatter.addStringWhereField(name, Columns.NAME, (short)1, (short)4);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				retval = loadData(rs,base);
				if( retval ) {
					base.setLoaded(true);
					base.setModified(false);
				}
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE,"CategoryDB::findByName",ex);
			throw ex;
		} finally {
			try {
				if (rs != null) { 
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException e) { }
		}
		// Applied even when nothing matched, so the cleared object also reads as unmodified.
		base.setModified(false);
		return retval;
	}
	
}
