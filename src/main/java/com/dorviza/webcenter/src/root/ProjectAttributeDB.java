/*
 * Reads and writes project-level attribute values, as rows of the Project_Attributes table and of
 * views that join them to base attribute and document reference data. Every finder follows the
 * same path: it clears the context's SqlSelectFormatter, adds result fields and where filters,
 * runs the generated text on a plain statement from the context connection, and turns each row
 * into a ProjectAttribute through loadData for table rows or loadDataFromView for view rows.
 * Finders that read the document reference view may see several rows per attribute, so they merge
 * rows sharing a BATTR_Id into one object. Inserts, updates and deletes go to the base class with
 * this table's name, columns and IDs.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Supplies the project-specific table, view names, project column and ID source to
 * BaseAttributeDB, and adds finders keyed by project ID.
 */
public class ProjectAttributeDB extends BaseAttributeDB implements IDestroy
{
   private static final Logger _logger = LogMgr.getLogger(ProjectAttributeDB.class);
   /**
    * Column names of the Project_Attributes table, used by the table queries, loadData and
    * setupData.
    */
   public class Columns
	{
		public static final String PROJECT_ID =  "Project_Id";
		public static final String ATTRIBUTE_ID = "Attr_Id";
		public static final String ATTRIBUTE_VALUE = "Attr_Value";
		public static final String ATTRIBUTE_VALUE_XML = "Attr_Value_XML" ;
		public static final String USES_XML_VALUE = "Uses_XML_Value" ;
	}
   /**
    * Column names as they appear in the views; in view rows the project key is read from
    * PATTR_Project_Id, not from Project_Id.
    */
   public class ViewColumns {
	   public static final String PATTR_PROJECT_ID = "PATTR_Project_Id";
	   public static final String PROJECT_ID = "P_Id";
       public static final String PROJECT_DELETED = "P_Deleted";
	   public static final String PROJECT_LAST_MODIFIED = "P_Last_Modified";
	   public static final String PROJECT_NAME = "P_ProjectName";
	   public static final String MANAGER_ID = "P_Manager_Id";
	   public static final String DESCRIPTION = "P_Description";
	   public static final String THUMBNAIL_URL = "P_Thumbnail_Url";
	   public static final String CUSTOMER_ID = "P_Customer_Id";
	   public static final String PROJECT_LOCATION_ID = "P_Location_Id";
	   public static final String SALESPERSON_ID = "P_Salesperson_Id";
	   public static final String CATEGORY_ID = "P_Category_Id";
	   public static final String CREATION_DATE = "P_Created_Date";
	   /**
	    * Document version column of the doc reference view; loadDocRefProperties filters on it.
	    */
	   public static final String DOC_ATTR_VERSION_ID = "DOCREF_DocVersion_Id";
   }

   public static final String TABLENAME = "Project_Attributes";

   /**
    * VIEWNAME_BASE is queried when loadAll is false and VIEWNAME_VALUES when it is true, since
    * only the latter carries the document reference columns that the merging finders accumulate.
    */
   public static final String VIEWNAME_BASE = "Project_Attribute_ValuesQ";
   public static final String VIEWNAME_ACAT = "Project_AttributeQ";
   public static final String VIEWNAME_VALUES = "Proj_Attr_DocRef_ValuesQ";

   /**
    * Fills a ProjectAttribute from a Project_Attributes row. The project column and base value
    * columns are read only when the base loader reports success, so a false result leaves them
    * unset. The object must be a ProjectAttribute or the cast throws ClassCastException, which is
    * logged and rethrown like SQL errors.
    */
   protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
   {
       boolean retval = false;
       retval = super.loadData(rs, object);

       if(retval)
       {
          try {
              ((ProjectAttribute)object).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
              // load base class columns
              super.loadBaseAttrValue(rs, (BaseAttrValue)object);

              retval = true;
           }
           catch(SQLException ex) {
          	 _logger.log(Level.SEVERE, "loadData", ex);
              throw ex;
           }
           catch(RuntimeException ex) {
          	 _logger.log(Level.SEVERE, "loadData", ex);
              throw ex;
           }
       }
       return retval;
   }

   /**
    * Fills the object from one view row, and finders here call it again on the same object for
    * each further row of one attribute. The project ID comes from PATTR_Project_Id through getID,
    * unlike loadData, which uses getString on Project_Id.
    */
   public boolean loadDataFromView(ResultSet rs, BaseAttrValue object, boolean loadAll) throws SQLException
   {
       boolean retval = false;
       retval = loadDataFromViewBase(rs, object, loadAll);

       if(retval)
       {
          try {
             ((ProjectAttribute)object).setProjectID(JdbcUtility.getID(rs, ViewColumns.PATTR_PROJECT_ID));
             //if the rs has not thrown an exception, they're updated now
             object.successfulUpdate();
          }
          catch(SQLException ex) {
        	 _logger.log(Level.SEVERE, "loadDataFromView", ex);
              throw ex;
           }
           catch(RuntimeException ex) {
          	 _logger.log(Level.SEVERE, "loadDataFromView", ex);
              throw ex;
           }
       }
       return retval;
   }

   /**
    * Loads a row by its primary ID from Project_Attributes through the base loader.
    */
   public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
   {
       return super.load(ctx, ProjectAttributeDB.TABLENAME, Id, base);
   }

   /**
    * Adds the view's project key to the base result fields; loadDataFromView reads that column, so
    * each view query here calls this after clear and before the statement is built.
    */
   public void setupViewResultFields(SqlSelectFormatter formatter, boolean loadAll)
   {
        super.setupViewResultFields(formatter, loadAll);
        formatter.addResultField(ViewColumns.PATTR_PROJECT_ID);
   }

   /**
    * Looks up one non-deleted attribute of a project directly in the table. Only the first
    * matching row is loaded, and the result is null when no row matches or that row fails to load.
    */
   public ProjectAttribute findProjectAttribute(AppContext ctx, String projectId, String attrId) throws SQLException
   {
       ProjectAttribute projAttrVal = null;
       boolean retval = false;
       String statementString = "";
       ResultSet rs = null;
       Statement s = null;

       try {
           SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
           // The formatter is taken from the context rather than created here, so it is cleared to
           // drop fields left by an earlier query.
           formatter.clear();
           formatter.setView(ProjectAttributeDB.TABLENAME);
           formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
           formatter.addStringWhereField(attrId, Columns.ATTRIBUTE_ID, (short) 1, (short) -1);
           //false --> not deleted attributes
           formatter.addBooleanWhereField(false, "Deleted");

           statementString = formatter.getStatement();
           s = ctx.getConnection().createStatement();
           rs = s.executeQuery(statementString);
           projAttrVal = new ProjectAttribute();
           if (rs.next()) {
               retval = loadData(rs, projAttrVal);
           }
           if (retval == false) {
               projAttrVal = null;
           }
       }
       catch(SQLException ex) {
     	  _logger.log(Level.SEVERE, "findProjectAttribute", ex);
           throw ex;
       }
       finally {
           // Close errors are swallowed so they never replace the query result or the exception
           // already being thrown.
           if (rs != null) {
               try {
                   rs.close();
               } catch (SQLException e) {
               }
           }
           if (s != null) {
               try {
                   s.close();
               } catch (SQLException e) {
               }
           }
       }
       return projAttrVal;
   }

   /**
    * Returns the project's non-deleted attributes keyed by attribute ID. A null attrIDs adds no
    * attribute filter, and neither does an empty collection, since no size branch matches it, so
    * an empty list returns all attributes. Example: {A} adds one equality filter and {A, B} a set
    * filter.
    */
   public Map<String, ProjectAttribute> findProjectAttributesByAttIDs(AppContext ctx, String projectId, Collection<String> attrIDs) throws SQLException
   {
	   Map<String, ProjectAttribute> result = new HashMap<>();

	   String statementString = "";
	   ResultSet rs = null;
	   Statement s = null;
	   try
	   {
		   SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		   formatter.clear();
		   formatter.setView(ProjectAttributeDB.TABLENAME);
		   formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);

		   // If attrIDs is not null, restrict the query to the given attribute IDs.
		   if (attrIDs != null)
		   {
			   if (attrIDs.size() == 1)
			   {
				   String attrID = attrIDs.iterator().next();
				   formatter.addIdWhereField(attrID, Columns.ATTRIBUTE_ID, (short) 1);
			   }
			   else if (attrIDs.size() > 1)
				   formatter.addIdSetWhereField(attrIDs, Columns.ATTRIBUTE_ID);
		   }

		   //false --> not deleted attributes
		   formatter.addBooleanWhereField(false, "Deleted");

		   statementString = formatter.getStatement();
		   s = ctx.getConnection().createStatement();
		   rs = s.executeQuery(statementString);

		   while (rs.next())
		   {
			   ProjectAttribute projectAttribute = new ProjectAttribute();
			   if (loadData(rs, projectAttribute))
			   {
				   // If two rows share an attribute ID, the later row's object stays in the map.
				   result.put(projectAttribute.getAttributeID(), projectAttribute);
			   }
		   }
	   }
	   catch(SQLException ex) {
		   _logger.log(Level.SEVERE, "SQLException in findProjectAttributesByAttIDs", ex);
		   throw ex;
	   }
	   finally {
		   if (rs != null) {
			   try {
				   rs.close();
			   } catch (SQLException e) {
			   }
		   }
		   if (s != null) {
			   try {
				   s.close();
			   } catch (SQLException e) {
			   }
		   }
	   }
	   return result;
   }

   /**
    * Reads one attribute of a project from a view, from the values view when loadAll is set,
    * loading every returned row into the same object. With applyDeletedFlag false, deleted
    * attributes match too, which insert depends on. The result is null when there are no rows or
    * any row fails to load.
    */
   public ProjectAttribute findProjectAttribute(AppContext ctx, String projectId, String attrId, boolean applyDeletedFlag,boolean loadAll) throws SQLException, Exception
   {
       ProjectAttribute projAttrVal = null;
       boolean retval = false;
       String statementString = "";
       ResultSet rs = null;
       Statement s = null;

       try {
           SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
           formatter.clear();
           setupViewResultFields(formatter, loadAll);

           if (loadAll)
           {
               formatter.setView(ProjectAttributeDB.VIEWNAME_VALUES);
           }
           else
           {
               formatter.setView(ProjectAttributeDB.VIEWNAME_BASE);
           }

           formatter.addStringWhereField(projectId, ViewColumns.PATTR_PROJECT_ID, (short) 1, (short) -1);
           formatter.addStringWhereField(attrId, "BATTR_Attr_Id", (short) 1, (short) -1);
           if (applyDeletedFlag)
           {
               //false --> not deleted attributes
               formatter.addBooleanWhereField(false, "BATTR_Deleted");
           }
           statementString = formatter.getStatement();
           s = ctx.getConnection().createStatement();
           rs = s.executeQuery(statementString);
           projAttrVal = new ProjectAttribute();
           // Example: with three rows for the attribute, each is loaded in turn into projAttrVal;
           // if the second fails, the third is never read and null is returned.
           while (rs.next())
           {
               retval = loadDataFromView(rs, projAttrVal, loadAll);
               if (retval == false)
                   break;
           }
           if (retval == false) {
               projAttrVal = null;
           }
       }
       catch(SQLException ex) {
     	  _logger.log(Level.SEVERE, "findProjectAttribute", ex);
           throw ex;
       }
       catch(Exception ex) {
     	  _logger.log(Level.SEVERE, "findProjectAttribute", ex);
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
       return projAttrVal;
   }


   /**
    * It returns the doc ref properties from all the project level attributes of type doc ref for the given projects
    * @param ctx
    * @param parentProjIds
    * @param docRefIds
    * @return Map of doc version id and list of properties
    * @throws SQLException
    */
  public Map<String, Vector<DocumentRefAttrProperty>> loadDocRefProperties(AppContext ctx, Collection<String> parentProjIds, Collection<String> docRefIds) throws SQLException
   {
       boolean retval = false;
       String statementString = "";
       ResultSet rs = null;
       Statement s = null;

       try
       {
           SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
           formatter.clear();
           // loadAll true selects the document reference columns from which each attribute's
           // DocumentReferenceAttributeView list is built.
           boolean loadAll = true;
           setupViewResultFields(formatter, loadAll);

               formatter.setView(ProjectAttributeDB.VIEWNAME_VALUES);

               // Each filter is added only for a non-empty collection; when both are null or
               // empty, the whole values view is read.
               if (parentProjIds != null && !parentProjIds.isEmpty())
               {
                   if (parentProjIds.size() == 1)
                   {
                       String parentDocVerId = parentProjIds.iterator().next();
                       formatter.addIdWhereField(parentDocVerId, ViewColumns.PATTR_PROJECT_ID, (short) 1);
                   }
                   else if (parentProjIds.size() > 1)
                       formatter.addIdSetWhereField(parentProjIds, ViewColumns.PATTR_PROJECT_ID);
               }

               if (docRefIds != null && !docRefIds.isEmpty())
               {
                   if (docRefIds.size() == 1)
                   {
                       String attrID = docRefIds.iterator().next();
                       formatter.addIdWhereField(attrID, ViewColumns.DOC_ATTR_VERSION_ID, (short) 1);
                   }
                   else if (docRefIds.size() > 1)
                       formatter.addIdSetWhereField(docRefIds, ViewColumns.DOC_ATTR_VERSION_ID);
               }
           statementString = formatter.getStatement();
           s = ctx.getConnection().createStatement();
           rs = s.executeQuery(statementString);
           Hashtable<String ,BaseAttrValue> attributesTable = new Hashtable<>();
           // Rows sharing a BATTR_Id merge into one ProjectAttribute. A row that fails to load
           // ends the scan, but the attributes gathered so far still feed the result.
           while (rs.next())
           {
               String attID = JdbcUtility.getID(rs, "BATTR_Id");
               BaseAttrValue attrVal = null;
               if(attributesTable.containsKey(attID) )
               {
                   attrVal = attributesTable.get(attID);
               }
               else
                   attrVal = new ProjectAttribute();

               retval = loadDataFromView(rs, attrVal, loadAll);
               if (retval == false)
                   break;

               attributesTable.put(attID, attrVal);

           }
           // Keyed by document version ID, so when two attributes reference the same version, the
           // one visited later in the Hashtable's unordered iteration wins. Example: X and Y both
           // referencing version V yield a single entry V holding the properties of whichever came
           // last.
           Map<String, Vector<DocumentRefAttrProperty>> refProps = new HashMap<>();
           for(BaseAttrValue attrValue: attributesTable.values()) {

        	   if(attrValue.getDocReferences() != null) {

        		   for(DocumentReferenceAttributeView docRefAttributeView : attrValue.getDocReferences()) {

            		   refProps.put(docRefAttributeView.getDocVersionID(),  docRefAttributeView.getDocRefProperties());
            	   }
        	   }
           }
           return refProps;
       }
       catch(SQLException ex)
       {
     	  _logger.log(Level.SEVERE, ex.getMessage(), ex);
           throw ex;
       }
       catch(Exception ex)
       {
     	  _logger.log(Level.SEVERE, ex.getMessage(), ex);
           throw ex;
       }
       finally
       {
           try
           {
               if (rs != null)
               {
                  rs.close();
              }
              if (s != null)
              {
                  s.close();
              }
           }
           catch (SQLException e)
           {
           }
       }
   }

   /**
    * Multi-project variant that returns a set of attributes per project ID from the values view.
    * It returns an empty map without querying when projectIDs is empty or attrIDs is non-null and
    * empty; a null attrIDs means all attributes. No deleted filter is applied.
    */
   public Map<String, HashSet<ProjectAttribute>> findProjectAttributeByAttIDs(AppContext ctx, Vector<String> projectIDs, Collection<String> attrIDs) throws SQLException, Exception
   {
       // Final result.
	   Map<String, HashSet<ProjectAttribute>> projectAttributes = new HashMap<>();

       // Nothing to query for empty ID lists.
       if (attrIDs != null && attrIDs.isEmpty() || projectIDs.isEmpty())
       {
           return projectAttributes;
       }
       // Prepare the query / ID-based format.
       SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
       formatter.clear();
       boolean loadAll = true;
       setupViewResultFields(formatter, loadAll);
       formatter.setView(ProjectAttributeDB.VIEWNAME_VALUES);
       // Project IDs always go in as a set filter, even when only one is given.
       formatter.addIdSetWhereField(projectIDs, ViewColumns.PATTR_PROJECT_ID);

       if (attrIDs != null)
       {
           if (attrIDs.size() == 1)
           {
               String attrID = attrIDs.iterator().next();
               formatter.addIdWhereField(attrID, "BATTR_Attr_Id", (short) 1);
           }
           else if (attrIDs.size() > 1)
               formatter.addIdSetWhereField(attrIDs, "BATTR_Attr_Id");
       }

       String query = formatter.getStatement();

       try
       {
		   // DB connection by try-resource structure.
		   try(Statement s = ctx.getConnection().createStatement();
			   ResultSet rs = s.executeQuery(query))
		   {
			   Map<String, ProjectAttribute> loadedAttributes = new HashMap<>();
			   while (rs.next())
			   {
				   String projectID = JdbcUtility.getID(rs, ViewColumns.PATTR_PROJECT_ID);
				   HashSet<ProjectAttribute> attrList = null;

				   // A project gets its map entry as soon as any of its rows is read, so a project
				   // whose rows all fail to load still appears with an empty set.
				   if (projectAttributes.containsKey(projectID))
				   {
					   attrList = projectAttributes.get(projectID);
				   }
				   else
				   {
					   attrList = new HashSet<>();
					   projectAttributes.put(projectID, attrList);
				   }

				   // Rows are grouped by BATTR_Id as in the single-project overload, so repeated
				   // rows add up the document references of one ProjectAttribute. Rows that fail
				   // to load are not added.
				   String attID = JdbcUtility.getID(rs, "BATTR_Id");
				   ProjectAttribute projAttrVal = loadedAttributes.get(attID);
				   boolean isNew = (projAttrVal == null);
				   if (isNew)
					   projAttrVal = new ProjectAttribute();
				   // Only a successfully loaded first object is stored. If the first row of an
				   // attribute fails, the next row with that BATTR_Id starts a fresh object. A
				   // failure on a later row leaves the stored object in place.
				   if (loadDataFromView(rs, projAttrVal, loadAll) && isNew)
					   loadedAttributes.put(attID, projAttrVal);
			   }
			   // Sets are filled after the scan, once each object holds all its merged rows; the
			   // owning set is found by the object's project ID, whose key was created while its
			   // row was read.
			   for (ProjectAttribute projAttrVal : loadedAttributes.values())
			   {
				   projectAttributes.get(projAttrVal.getProjectID()).add(projAttrVal);
			   }
		   }
       }
       catch(SQLException e)
       {
     	  _logger.log(Level.SEVERE, "findProjectAttributeByAttIDs", e);
           throw e;
       }

       return projectAttributes;
   }

   /**
    * Single-project variant that returns a Hashtable keyed by BATTR_Id rather than attribute ID.
    * An empty attrIDs returns an empty table without querying, while null reads all of the
    * project's attributes. No deleted filter is applied.
    */
   public Hashtable<String ,BaseAttrValue> findProjectAttributeByAttIDs(AppContext ctx, String projectId, Collection<String> attrIDs) throws SQLException, Exception
   {
       boolean retval = false;
       String statementString = "";
       ResultSet rs = null;
       Statement s = null;
       Hashtable<String ,BaseAttrValue> projectAttributeTable = new Hashtable<>();
       if(attrIDs != null && attrIDs.isEmpty()) {
    	   return projectAttributeTable;
       }
       try
       {
           SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
           formatter.clear();
           boolean loadAll = true;
           setupViewResultFields(formatter, loadAll);
           formatter.setView(ProjectAttributeDB.VIEWNAME_VALUES);
           formatter.addIdWhereField(projectId, ViewColumns.PATTR_PROJECT_ID, (short) 1);

           if(attrIDs != null)
           {
               if (attrIDs.size() == 1)
               {
                   String attrID = attrIDs.iterator().next();
                   formatter.addIdWhereField(attrID, "BATTR_Attr_Id", (short) 1);
               }
               else if (attrIDs.size() > 1)
               {
                   formatter.addIdSetWhereField(attrIDs, "BATTR_Attr_Id");
               }
           }
           statementString = formatter.getStatement();
           s = ctx.getConnection().createStatement();
           rs = s.executeQuery(statementString);
           while (rs.next())
           {
               String attID = JdbcUtility.getID(rs, "BATTR_Id");
               BaseAttrValue projAttrVal = null;
               if(projectAttributeTable.containsKey(attID) )
               {
                   projAttrVal = projectAttributeTable.get(attID);
               }
               else
                   projAttrVal = new ProjectAttribute();
               // On a failed row the method returns at once with the attributes merged so far, and
               // the failing row's object is not stored when it was new; the finally block still
               // closes the result set and statement.
               retval = loadDataFromView(rs, projAttrVal, loadAll);
               if (retval == false)
                   return projectAttributeTable;

               projectAttributeTable.put(attID, projAttrVal);
           }
       }
       catch(SQLException ex)
       {
     	  _logger.log(Level.SEVERE, ex.getMessage(), ex);
           throw ex;
       }
       catch(Exception ex)
       {
     	  _logger.log(Level.SEVERE, ex.getMessage(), ex);
           throw ex;
       }
       finally
       {
           try
           {
               if (rs != null)
               {
                  rs.close();
              }
              if (s != null)
              {
                  s.close();
              }
           }
           catch (SQLException e)
           {
           }
       }
       return projectAttributeTable;
   }

   /**
    * Returns the project's attributes from the base view, one new object per row, keyed by
    * attribute ID; with applyDeletedFlag false, deleted ones are included. Rows that fail to load
    * are skipped and the scan goes on.
    */
   public Map<String, ProjectAttribute> findProjectAttributes(AppContext ctx, String projectId, boolean applyDeletedFlag) throws SQLException
   {
	   Map<String, ProjectAttribute> result = new HashMap<>();
	   String statementString = "";
	   ResultSet rs = null;
	   Statement s = null;
	   try
	   {
		   SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		   formatter.clear();
		   boolean loadAll = false;
		   setupViewResultFields(formatter, loadAll);
		   formatter.setView(ProjectAttributeDB.VIEWNAME_BASE);
		   formatter.addStringWhereField(projectId, ViewColumns.PATTR_PROJECT_ID, (short) 1, (short) -1);
		   if (applyDeletedFlag)
		   {
			   formatter.addBooleanWhereField(false, "BATTR_Deleted");
		   }
		   statementString = formatter.getStatement();
		   s = ctx.getConnection().createStatement();
		   rs = s.executeQuery(statementString);
		   while (rs.next())
		   {
			   ProjectAttribute projAttrVal = new ProjectAttribute();
			   if (loadDataFromView(rs, projAttrVal, loadAll))
			   {
				   result.put(projAttrVal.getAttributeID(), projAttrVal);
			   }
		   }
	   }
	   catch(SQLException ex) {
		   _logger.log(Level.SEVERE, "SQLException in findProjectAttributes for projectId " + projectId, ex);
		   throw ex;
	   }
	   finally {
		   // The nested finally makes the statement close even when closing the result set throws.
		   try {
			   if (rs != null) {
				   rs.close();
			   }
		   }
		   catch (SQLException e) {
		   }
		   finally {
			   try {
				   if (s != null) {
					   s.close();
				   }
			   }
			   catch (SQLException e) {
			   }
		   }
	   }

	   return result;
   }

   /**
    * Inserts into this table under the ID the caller supplies.
    */
   public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
   {
       super.insert(ctx, getTableName(), Id, base);
   }

   /**
    * Looks up an existing row for the same project and attribute, deleted ones included and
    * without document references, then passes that row, or null when none exists, to the base
    * insert together with the new object.
    */
   public void insert(AppContext ctx, BaseObject base) throws SQLException, Exception
   {
       // check that the attribute does not already exist
       String projectId = ((ProjectAttribute)base).getProjectID();
       String attrId = ((ProjectAttribute)base).getAttributeID();

       ProjectAttribute existObject = findProjectAttribute(ctx, projectId, attrId, false, false);

       super.insert(ctx, existObject, base);
   }

   protected void setupResultFields(SqlSelectFormatter formatter)
   {
   }

   /**
    * Writes Project_Id ahead of the base columns. Any exception is wrapped in RuntimeException
    * because this override declares no checked exceptions.
    */
   protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
   {
       try
       {
           formatter.addIdField(Columns.PROJECT_ID, ((ProjectAttribute)object).getProjectID());

           super.setupData(formatter, object);
       }
       catch(Exception ex)
       {
      	  _logger.log(Level.SEVERE, "setupData", ex);
      	  throw new RuntimeException(ex);
       }
   }

   /**
    * Deletes by ID from Project_Attributes through the base destroy.
    */
   public void destroy(AppContext ctx, String Id) throws SQLException
   {
       destroy(ctx, Id, 0, ProjectAttributeDB.TABLENAME);
   }

   public BaseAttrValue getNewValueObject()
   {
       return new ProjectAttribute();
   }

   public String getTableName()
   {
       return ProjectAttributeDB.TABLENAME;
   }

   public String getFKColumnName()
   {
       return "Proj_Attr_Id";
   }

   /**
    * New IDs come from the context's ID generator for the current site ID.
    */
   public String getNewID(AppContext ctx) throws SQLException
   {
       return ctx.getIdGenerator().getNextProjectAttributeID(ctx.getSiteID());
   }
}
