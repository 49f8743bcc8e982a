/*
 * Reads and writes task-type records: the main row, its XML blob columns, and the checklist items,
 * specifications and statuses linked to it. Loading fills a WcTaskType from a ResultSet. Table
 * rows go through loadData; view rows go through loadDataFromViewImpl, whose columns carry the
 * WCTT_ prefix. Saving runs setupData for the row's columns and then saveSubitems, which writes
 * changed blobs, child rows and default statuses. Deletion is soft: markAsDeleted refuses a type
 * still referenced elsewhere, while markAsDeletedForce flags task details, tasks, link rows and
 * the type in that order. Changes to a specification attribute reach task types through
 * markTaskTypeAsDirty, which flags the stored layout as stale.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Supplies table-specific hooks (table name, a new empty item, row columns, sub-item saving and
 * field loading) to the generic BaseObjectDB methods it reaches through super.
 */
public class WcTaskTypeDB extends BaseObjectDB<WcTaskType> implements IDestroy
{
   @SuppressWarnings({"unused", "hiding"})
   private static final Logger   _logger      = LogMgr.getLogger(WcTaskTypeDB.class);
   /**
    * Base table of task types, passed to every inherited load, insert, update, blob and delete
    * call made here.
    */
   public static final String TABLENAME    = "WCTask_type";
   public static final String VIEWNAME     = "wctask_typesQ";

   /**
    * Physical column names of TABLENAME, read by loadData and loadWithSetup and written by
    * setupData and the blob update methods.
    */
   public class Columns
   {
      public static final String TYPENAME           = "Type_Name";
      public static final String DESCRIPTION        = "Description";
      public static final String CREATOR_ID         = "Creator_ID";
      public static final String FINISH_IF_COMPLETED = "Finish_if_Compeleted";
      public static final String APPROXIMATE_LENGTH = "Approximate_Length";
      public static final String APPROXIMATE_TIME   = "Approximate_Time";
      public static final String PROPERTIES         = "Properties";
      public static final String DEF_DOC_ATTR_CAT_ID = "def_doc_attr_cat_id";
      public static final String DEF_DOC_FOLDER_NAME = "def_doc_folder_name";
      public static final String DOC_PREFS          = "documents_prefs";
      public static final String DISCUSSION_PREFS   = "discussions_prefs";
	   public static final String DISCUSSION_CONTEXT = "Discussion_Context";
      public static final String SHOW_DOCUMENT_DISCUSSIONS   = "Show_Document_Discussions";
      /**
       * The four XML columns (workflow, layout, document creation, document rendering) are blobs
       * that loadData never reads; they are fetched and stored separately through the image and
       * blob helpers.
       */
      public static final String WORKFLOW_XML       = "Workflow_XML";
      public static final String WORKFLOW_SIGNATURE = "Workflow_Signature";
      public static final String LAYOUT_XML         = "Layout_XML";
      /**
       * Set to true by buildUpdateTaskTypeStatement when a specification attribute a type depends
       * on changes, and reset to false by setupData when a new layout XML is saved with the row.
       */
      public static final String LAYOUT_XML_DIRTY   = "Layout_XML_Dirty";
      public static final String ICON_URL           = "Icon_URL";
      
      public static final String DOCCREATION_SETUP_XML      = "DocCreation_Setup_XML";
      public static final String DOCRENDERING_SETUP_XML     = "DocRendering_Setup_XML";
      public static final String RESTRICT_ASSIGNEES         = "Restrict_Assignees";
      public static final String MAIN_ASSIGNEE_ID           = "Main_Assignee_ID";
      public static final String CLEAN_PROJATTRS_BY_EMPTY_SPECS = "Empty_Spec_Clean_ProjAttr";
      
      public static final String AUTOMATICALLY_DELETED      = "Automatically_Deleted";
      public static final String DEEP_VALIDATION            = "Deep_Validation";
      
      public static final String DUEDATE_ATTRIBUTE_ID       = "DueDate_Attribute_ID";
      /**
       * Stored in seconds, while the WcTaskType holds milliseconds; loaders multiply by 1000 and
       * setupData divides by 1000.
       */
      public static final String DUEDATE_OFFSET             = "DueDate_Offset";
      public static final String DUEDATE_EDITABLE           = "DueDate_Editable";
      
      public static final String PASSWORD_REQUIRED          = "Passwd_Req_On_Completion";
      
      public static final String DASHBOARD_ID               = "Dashboard_ID";
   }
   
   /**
    * The same fields as they appear in the task-type view rows, each prefixed WCTT_; ID, DELETED
    * and LAST_MODIFIED exist here because view rows are not loaded through super.loadData.
    */
   public class ViewColumns
   {
	      public static final String ID                   = "WCTT_Id";
	      public static final String DELETED              = "WCTT_Deleted";
	      public static final String LAST_MODIFIED        = "WCTT_Last_Modified";
	      public static final String TYPENAME             = "WCTT_type_Name";
	      public static final String DESCRIPTION          = "WCTT_Description";
	      public static final String CREATOR_ID           = "WCTT_Creator_ID";
	      public static final String FINISH_IF_COMPLETED  = "WCTT_Finish_if_Compeleted";
	      public static final String APPROXIMATE_LENGTH   = "WCTT_Approximate_Length";
	      public static final String APPROXIMATE_TIME     = "WCTT_Approximate_Time";
	      public static final String PROPERTIES           = "WCTT_Properties";
	      public static final String DEF_DOC_ATTR_CAT_ID  = "WCTT_def_doc_attr_cat_id";
	      public static final String DEF_DOC_FOLDER_NAME  = "WCTT_def_doc_folder_name";
	      public static final String DOC_PREFS            = "WCTT_documents_prefs";
	      public static final String DISCUSSION_PREFS     = "WCTT_discussions_prefs";
	      public static final String DISCUSSION_CONTEXT   = "WCTT_Discussion_Context";
	      public static final String SHOW_DOCUMENT_DISCUSSIONS   = "WCTT_Show_Document_Discussions";
	      public static final String ICON_URL             = "WCTT_Icon_URL";
	      /**
	       * Present only in the view; loadDataAndIconFromView reads it when asked and treats the
	       * text "1" as having a workflow.
	       */
	      public static final String HASWORKFLOW          = "WCTT_HasWorkflow";
	      
	      public static final String RESTRICT_ASSIGNEES         = "WCTT_Restrict_Assignees";
	      public static final String MAIN_ASSIGNEE_ID           = "WCTT_Main_Assignee_ID";
	      public static final String CLEAN_PROJATTRS_BY_EMPTY_SPECS = "WCTT_Empty_Spec_Clean_ProjAttr";
	      
	      public static final String AUTOMATICALLY_DELETED      = "WCTT_Automatically_Deleted";
	      public static final String DEEP_VALIDATION            = "WCTT_Deep_Validation";
	      
	      public static final String DUEDATE_ATTRIBUTE_ID       = "WCTT_DueDate_Attribute_ID";
	      public static final String DUEDATE_OFFSET             = "WCTT_DueDate_Offset";
	      public static final String DUEDATE_EDITABLE           = "WCTT_DueDate_Editable";
	      
	      public static final String PASSWORD_REQUIRED          = "WCTT_Passwd_Req_On_Completion";
	      
	      public static final String DASHBOARD_ID               = "WCTT_Dashboard_ID";

   }

   @Override
   protected String tableName()
   {
      return TABLENAME;
   }

   @Override
   protected WcTaskType makeItem()
   {
      return new WcTaskType();
   }

   @Override
   protected void setupResultFields(SqlSelectFormatter formatter)
   {

   }
   
   /**
    * Fills a task type from a row of TABLENAME. The base class reads the common fields first, and
    * the type-specific columns are read only when that succeeded; otherwise false is returned and
    * the object is left as the base loader left it. Errors are logged and rethrown unchanged.
    */
   @Override
   public boolean loadData(ResultSet rs, WcTaskType object) throws SQLException
   {
      boolean retval = false;
      // The result of the base loader decides whether the rest of the row is read at all.
      retval = super.loadData(rs, object);
      if(retval)
      {
         try
         {
            WcTaskType taskType   = (WcTaskType) object;
            taskType.setCreatorID(JdbcUtility.getString(rs, Columns.CREATOR_ID));
            taskType.setTaskTypeName( JdbcUtility.getString(rs, Columns.TYPENAME));
            taskType.setApproximateLengthOfTask(JdbcUtility.getInt(rs, Columns.APPROXIMATE_LENGTH));
            taskType.setApproximateTime(JdbcUtility.getInt(rs, Columns.APPROXIMATE_TIME));
            taskType.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
            taskType.setFinishIfCompleted( JdbcUtility.getBoolean(rs, Columns.FINISH_IF_COMPLETED));
            taskType.setProperties(JdbcUtility.getInt(rs, Columns.PROPERTIES));
            taskType.setDefDocAttrCatID(JdbcUtility.getString(rs, Columns.DEF_DOC_ATTR_CAT_ID));
            taskType.setDefDocFolderName(JdbcUtility.getString(rs, Columns.DEF_DOC_FOLDER_NAME));
            taskType.setDocumentPrefs(JdbcUtility.getInt(rs, Columns.DOC_PREFS));
            taskType.setDiscussionPrefs(JdbcUtility.getInt(rs, Columns.DISCUSSION_PREFS));
            taskType.setShowDocumentDiscussions(JdbcUtility.getBoolean(rs, Columns.SHOW_DOCUMENT_DISCUSSIONS));
            taskType.setDiscussionContext(JdbcUtility.getInt(rs, Columns.DISCUSSION_CONTEXT));
            taskType.setIconURL(JdbcUtility.getString(rs, Columns.ICON_URL));
            taskType.setLayoutXMLDirty(JdbcUtility.getBoolean(rs, Columns.LAYOUT_XML_DIRTY));
            taskType.setRestrictAssignees(JdbcUtility.getBoolean(rs, Columns.RESTRICT_ASSIGNEES));
            taskType.setMainAssigneeID(JdbcUtility.getID(rs, Columns.MAIN_ASSIGNEE_ID));
            
            taskType.setCleanProjAttrsByEmptySpecs(JdbcUtility.getBoolean(rs, Columns.CLEAN_PROJATTRS_BY_EMPTY_SPECS));
            taskType.setAutomaticallyDeleted(JdbcUtility.getBoolean(rs, Columns.AUTOMATICALLY_DELETED));
            
            taskType.setDeepValidationOfAttributes(JdbcUtility.getBoolean(rs, Columns.DEEP_VALIDATION));
            
            taskType.setDueDateAttributeID(JdbcUtility.getID(rs, Columns.DUEDATE_ATTRIBUTE_ID));
            // JDBC getLong yields 0 for SQL NULL, so a missing offset becomes 0 ms; a stored 86400
            // becomes 86,400,000 ms.
            taskType.setDueDateOffset(((long)rs.getLong(Columns.DUEDATE_OFFSET)*1000));
            taskType.setDueDateEditable(JdbcUtility.getBoolean(rs, Columns.DUEDATE_EDITABLE));
            
            // The password-required column is stored as an int sign-off setting, not a boolean.
            taskType.setUserSignoffOnCompletion(JdbcUtility.getInt(rs, Columns.PASSWORD_REQUIRED));
            
            taskType.setWorkflowSignature(JdbcUtility.getString(rs, Columns.WORKFLOW_SIGNATURE));
            
            taskType.setDashboardID(JdbcUtility.getID(rs, Columns.DASHBOARD_ID));
            
            // Called only after every column has been copied, so a failure part-way through leaves
            // the object without this mark.
            taskType.successfulUpdate();
            retval = true;
         }
         catch (SQLException ex)
         {
         	_logger.log( Level.SEVERE, "loadData", ex);
            throw ex;
         }
         catch (RuntimeException ex)
         {
         	_logger.log( Level.SEVERE, "loadData", ex );
            throw ex;
         }
      }
      return retval;
   }
   
   /**
    * Fills a task type from a view row and returns true unless an exception escapes. Only runtime
    * exceptions are logged here; an SQLException from the column reads propagates unlogged.
    */
   public boolean loadDataFromView( ResultSet rs, WcTaskType taskType ) throws SQLException
   {
      boolean retval = false;
     
      try
      {
    	  loadDataFromViewImpl(rs, taskType);
          taskType.successfulUpdate();
          retval = true;
      }
      catch (RuntimeException ex)
      {
      	_logger.log(Level.SEVERE, "loadDataFromView", ex );
         throw ex;
      }

      return retval;
   }
   
   /**
    * Same as loadDataFromView, plus two opt-in view columns: the icon URL and the has-workflow
    * flag. Callers pass false for a flag when their query does not select that column.
    */
   public boolean loadDataAndIconFromView(ResultSet rs, WcTaskType taskType, boolean iconURL, boolean workflowFlag ) throws RuntimeException, SQLException
   {
      boolean retval = false;
      try
      {
    	  loadDataFromViewImpl(rs, taskType);
	      if (iconURL)
	      {
	    	  taskType.setIconURL(JdbcUtility.getString( rs , ViewColumns.ICON_URL));
	      }
	      if (workflowFlag)
	      {
	    	  // Any value other than exactly "1" leaves the type marked as having no workflow.
	    	  taskType.setIsWorkflow(JdbcUtility.getString(rs, ViewColumns.HASWORKFLOW). equals("1"));
	      }
	
	      taskType.successfulUpdate();
	      retval = true;
      }
      catch (SQLException ex)
      {
       	_logger.log(Level.SEVERE, "loadDataAndIconFromView", ex );
          throw ex;
       }
       catch (RuntimeException ex)
       {
        	_logger.log(Level.SEVERE, "loadDataAndIconFromView", ex );
           throw ex;
        }
      return retval;
   }
   
   /**
    * Shared column copy for view rows. Unlike loadData it sets the ID, deleted flag and
    * modification timestamp itself from the prefixed columns, and it does not read the icon URL,
    * layout-dirty flag or workflow signature. It does not call successfulUpdate; the public
    * wrappers do that afterwards.
    */
   private void loadDataFromViewImpl(ResultSet rs, WcTaskType object) throws RuntimeException, SQLException
   {
     
      object.setObjectID( JdbcUtility.getID( rs, ViewColumns.ID ));
      object.setDeleted( JdbcUtility.getBoolean( rs, ViewColumns.DELETED ) );
      object.setModTimeStamp( rs.getTimestamp(ViewColumns.LAST_MODIFIED));
     
      WcTaskType taskType = (WcTaskType) object;
      taskType.setCreatorID( JdbcUtility.getString( rs, ViewColumns.CREATOR_ID ));
      taskType.setTaskTypeName( JdbcUtility.getString( rs, ViewColumns.TYPENAME ));
      taskType.setApproximateLengthOfTask( JdbcUtility.getInt( rs, ViewColumns.APPROXIMATE_LENGTH ));
      taskType.setApproximateTime( JdbcUtility.getInt( rs, ViewColumns.APPROXIMATE_TIME ));
      taskType.setDescription( JdbcUtility.getString( rs, ViewColumns.DESCRIPTION ) );
      taskType.setFinishIfCompleted( JdbcUtility.getBoolean( rs, ViewColumns.FINISH_IF_COMPLETED ));
      taskType.setProperties( JdbcUtility.getInt(rs, ViewColumns.PROPERTIES ));
      taskType.setDefDocAttrCatID( JdbcUtility.getString( rs, ViewColumns.DEF_DOC_ATTR_CAT_ID ));
      taskType.setDefDocFolderName( JdbcUtility.getString( rs, ViewColumns.DEF_DOC_FOLDER_NAME ));
      taskType.setDocumentPrefs( JdbcUtility.getInt( rs, ViewColumns.DOC_PREFS ));
      taskType.setDiscussionPrefs( JdbcUtility.getInt( rs, ViewColumns.DISCUSSION_PREFS ));
      taskType.setShowDocumentDiscussions( JdbcUtility.getBoolean( rs, ViewColumns.SHOW_DOCUMENT_DISCUSSIONS ));
      taskType.setDiscussionContext( JdbcUtility.getInt( rs, ViewColumns.DISCUSSION_CONTEXT ));
      taskType.setRestrictAssignees(JdbcUtility.getBoolean(rs, ViewColumns.RESTRICT_ASSIGNEES));
      taskType.setMainAssigneeID(JdbcUtility.getID(rs, ViewColumns.MAIN_ASSIGNEE_ID));
      taskType.setCleanProjAttrsByEmptySpecs( JdbcUtility.getBoolean( rs,	ViewColumns.CLEAN_PROJATTRS_BY_EMPTY_SPECS ));
      
      taskType.setAutomaticallyDeleted(JdbcUtility.getBoolean(rs, ViewColumns.AUTOMATICALLY_DELETED));
      taskType.setDeepValidationOfAttributes(JdbcUtility.getBoolean(rs, ViewColumns.DEEP_VALIDATION));
      
      taskType.setDueDateAttributeID(JdbcUtility.getString(rs, ViewColumns.DUEDATE_ATTRIBUTE_ID));
      // Same seconds-to-milliseconds conversion as loadData: a view value of 300 gives 300,000.
      taskType.setDueDateOffset(((long)rs.getLong(ViewColumns.DUEDATE_OFFSET)*1000));
      taskType.setDueDateEditable(JdbcUtility.getBoolean(rs, ViewColumns.DUEDATE_EDITABLE));
      taskType.setUserSignoffOnCompletion(JdbcUtility.getInt(rs, ViewColumns.PASSWORD_REQUIRED));
      
      taskType.setDashboardID(JdbcUtility.getID(rs, ViewColumns.DASHBOARD_ID));
   }
   
   /**
    * Appends the non-deleted checklist items of one task type to the caller's list, ordered by
    * display order and then item name. The list is not cleared first. The return value is the
    * outcome of loading the last row, so it is false when the type has no items.
    */
   public boolean loadChecklist(AppContext ctx, String taskTypeID, List<WcTaskTypeChecklistItem> list) throws SQLException
   {
      boolean retval = false;
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;
      
      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("WCTASK_TYPE_CHECKLIST");
         
         formatter.addIdWhereField( taskTypeID, "Task_Type_ID", (short) 1 );
         formatter.addBooleanWhereField( false, "Deleted" );
         
         formatter.addOrderByField("Display_Order");
         formatter.addOrderByField("Item_Name", (short) 4);
         
         statementString = formatter.getStatement();
         
         // The statement and result set are closed in the finally block; errors raised while
         // closing them are ignored so they cannot hide the original exception.
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery( statementString );
         WcTaskTypeChecklistItem item = null;
         WcTaskTypeChecklistItemDB itemDB = new WcTaskTypeChecklistItemDB();
         
         while( rs.next() )
         {
            item = new WcTaskTypeChecklistItem();
            // The assignment inside the condition overwrites retval on every row, so only the last
            // row decides the returned value.
            if( retval = itemDB.loadData( rs, item ))
            {
               list.add( item );
            }
         }
      }
      catch (SQLException ex)
      {
      	_logger.log( Level.SEVERE, "loadChecklist", ex );
         throw ex;
      }
      catch (RuntimeException ex)
      {
      	_logger.log( Level.SEVERE, "loadChecklist", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( rs != null )
            {
               rs.close();
            }
            if( s != null )
            {
               s.close();
            }
         }
         catch ( SQLException e )
         {
         }
      }
     
      return retval;
   }
   
   /**
    * Loads one task type by ID from TABLENAME through the generic loader, which calls back into
    * loadData.
    */
   public boolean load(AppContext ctx, String Id, WcTaskType base) throws SQLException
   {
      return super.load(ctx, TABLENAME, Id, base);
   }
   
   /**
    * Loads the specifications of a task type from a joined view in which each row carries both the
    * type-to-attribute mapping and the attribute itself. Each row is turned into a view pair and
    * appended to the caller's vector. The optional criteria narrow the where clause. The return
    * value follows the last row, as in loadChecklist.
    */
   public boolean loadSpecifications(AppContext ctx, String taskTypeID, Vector<WcTaskTypeSpecificationView> list, Vector<Criteria> filterList ) throws SQLException
   {
      boolean retval = false;
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;
      
      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();

         formatter.setView("WCTask_Type_SpecificationsQ");
         
         formatter.addIdWhereField(taskTypeID, "WCTTA_Task_Type_ID", (short) 1);
         
         // add list criteria if it exists
         if( filterList != null && filterList.size() > 0 )
         {
            // The criteria are appended to the where clause of the same formatter, after the
            // task-type condition, so both restrict the result.
            Filter filter = new Filter();
            filter.buildWhereClause( formatter, filterList );
         }
        
         // Rows are ordered by display order, with the attribute name deciding ties.
         formatter.addOrderByField( "WCTTA_Display_order" );   
         formatter.addOrderByField( "ATTR_AttributeName", (short) 4 );
          
         statementString = formatter.getStatement();
         
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery( statementString );
         WcTaskTypeSpecificationView specView = null;
         WcTaskTypeSpecification item = null;
         Attribute spec = null;
         AttributeDB specDB = new AttributeDB();
         WcTaskTypeSpecificationDB itemDB = new WcTaskTypeSpecificationDB();
         
         while( rs.next() )
         {
            item = new WcTaskTypeSpecification();
            // The mapping and the attribute are read from the same result row by two different
            // loaders, so the view must expose the columns each loader expects.
            if( retval = itemDB.loadViewData( rs, item ))
            {
               specView = new WcTaskTypeSpecificationView();
               spec = new Attribute();
               specDB.loadViewData( rs, spec );
               // Only the attribute is marked here; the mapping item relies on whatever
               // loadViewData does.
               spec.successfulUpdate();
               specView.setSepcification( spec );
               specView.setTaskTypeSpecification( item );
               list.add(specView);
            }
         }
      }
      catch (SQLException ex)
      {
      	_logger.log( Level.SEVERE, "loadSpecifications", ex );
         throw ex;
      }
      catch (RuntimeException ex)
      {
      	_logger.log( Level.SEVERE, "loadSpecifications", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( rs != null )
            {
               rs.close();
            }
            if( s != null )
            {
               s.close();
            }
         }
         catch ( SQLException e )
         {
         }
      }
     
      return retval;
   }
   
   /**
    * Returns only the non-deleted mapping rows of a task type, ordered by display order, as a new
    * list; the list is empty when there are none. Unlike the view-based overload it loads no
    * Attribute objects.
    */
   public List<WcTaskTypeSpecification> loadSpecifications(AppContext ctx, String taskTypeID)throws SQLException
   {
	   SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
       formatter.clear();
       formatter.setView("WCTask_Type_Specification_Map");
       
       formatter.addIdWhereField(taskTypeID, "Task_Type_ID", (short) 1);
       formatter.addNotDeletedWhereField();
       formatter.addOrderByField("Display_order");
       String statementString = formatter.getStatement();
      
       // Try-with-resources closes the result set and statement even when loading throws.
       try(Statement s = ctx.getConnection().createStatement();
       		ResultSet rs = s.executeQuery( statementString ))
       {
    	   	WcTaskTypeSpecificationDB specDB = new WcTaskTypeSpecificationDB();
    	   	WcTaskTypeSpecification    spec;
    	   	List<WcTaskTypeSpecification> specs = new ArrayList<WcTaskTypeSpecification>();
    	   	
            while( rs.next() )
            {
            	spec = new WcTaskTypeSpecification();
            	if (specDB.loadData(rs, spec))
            	{
            		spec.successfulUpdate();
            		specs.add(spec);
            	}
            }
            return specs;
       }
       catch (SQLException ex)
       {
       	_logger.log( Level.SEVERE, "WcTaskTypeDB::loadSpecifications", ex );
          throw ex;
       }
       catch (RuntimeException ex)
       {
       	_logger.log( Level.SEVERE, "WcTaskTypeDB::loadSpecifications", ex );
          throw ex;
       }
   }


   /**
    * Updates the task type's row through the base class, which calls setupData for the columns and
    * saveSubitems for blobs and child rows.
    */
   @Override
   public void update(AppContext ctx, WcTaskType base) throws SQLException, Exception
   {
      super.update(ctx, TABLENAME, base);
   }

   /**
    * Replaces the workflow XML blob of one task type and returns true only when exactly one row
    * was written. A null array is passed on as a null stream.
    */
   public boolean updateWorkflowXML( AppContext ctx, String Id, byte[] workflowXml ) throws SQLException, IOException
   {
      ByteArrayInputStream workflowStream = null;
      if (workflowXml!=null)
         workflowStream = new ByteArrayInputStream( workflowXml );
      
      int ret = super.updateImage( ctx, TABLENAME, Columns.WORKFLOW_XML, Id, workflowStream );
      // The modification timestamp is touched only after a one-row update, so an unknown ID (0
      // rows) changes nothing and returns false.
      if (ret == 1)
         updateTaskTypeModTimeStamp(ctx, Id);
      
      return ret == 1;
   }
   
   /**
    * Sets the record's last-modified timestamp to the current time, so clients that compare
    * timestamps see that the blob changed.
    */
   private void updateTaskTypeModTimeStamp(AppContext ctx, String Id)throws SQLException
   {
      Date today = new Date();
      Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
      updateRecordTimestamp( ctx, TABLENAME, Id, lastUpdateTimestamp );
   }
   
   
   /**
    * Writes the stored workflow XML into the file at the given path instead of returning it.
    */
   public boolean loadWorkflowXML( AppContext ctx, String Id, String path) throws IOException, SQLException
   {
      return super.loadBlobIntoFile( ctx, TABLENAME, Columns.WORKFLOW_XML, Id, path );
   }
   
   /**
    * Returns the stored workflow XML bytes of one task type as read by the base image loader.
    */
   public byte[] loadWorkflowXML( AppContext ctx, String Id) throws SQLException
   {
      return super.loadImage( ctx, TABLENAME, Columns.WORKFLOW_XML, Id );
   }
   
   /**
    * Retrieves data on the workflow for a task type: the workflow xml and the workflow signature.
    * Pair.first is the workflow xml. Pair.second is the signature.
    *  
    * @see Pair
    * 
    * @param ctx the application context
    * @param Id the task type ID
    * 
    * @return the data retrieved
    * 
    * @throws SQLException
    */
   public Pair<byte[], String> loadWorkflowInfo(AppContext ctx, String Id ) throws SQLException
   {
	   return super.loadBlobAndString(ctx, TABLENAME, Columns.WORKFLOW_XML, Columns.WORKFLOW_SIGNATURE, Id);
   }
   
   /**
    * Returns the stored layout XML bytes, which setupData and markTaskTypeAsDirty track through
    * the layout-dirty flag.
    */
   public byte[] loadLayoutXML(AppContext ctx, String Id) throws SQLException
   {
      return super.loadImage( ctx, TABLENAME, Columns.LAYOUT_XML, Id );
   }
   
   /**
    * Load the Task Type XML setup for Document Creation 
    * @param ctx The application context
    * @param Id Task Type Id
    * @return The Task Type XML setup for Document Creation
    * @throws SQLException SQLException
    */
   public byte[] loadDocCreationSetupXML(AppContext ctx, String Id) throws SQLException
   {
      return super.loadImage( ctx, TABLENAME, Columns.DOCCREATION_SETUP_XML, Id );
   }
   
   /**
    * Same pattern as updateWorkflowXML for the document creation setup column: null bytes become a
    * null stream, and the timestamp is touched only when one row changed.
    */
   public boolean updateDocCreationSetupXML( AppContext ctx, String Id, byte[] configXml) throws SQLException, IOException
   {
      ByteArrayInputStream configXmlStream = null;
      if( configXml != null )
      {
        configXmlStream = new ByteArrayInputStream(configXml);
      }
      
      int ret = super.updateImage( ctx, TABLENAME, Columns.DOCCREATION_SETUP_XML, Id, configXmlStream );
      if( ret == 1 )
      {
         updateTaskTypeModTimeStamp( ctx, Id );
      }
      
      return (ret == 1);
   }
   
   /**
    * Load XML setup for Document Rendering 
    * @param ctx The application context
    * @param Id Task Type Id
    * @return XML setup for Document Rendering
    * @throws SQLException SQLException
    */
   public byte[] loadDocRenderingSetupXML(AppContext ctx, String Id) throws SQLException
   {
      return super.loadImage( ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, Id );
   }
   
   /**
    * Update XML configuration for Document Rendering
    * @param ctx The application context
    * @param Id Task Type ID
    * @param configXml XML configuration for Document Rendering
    * @return <code>true</code> if XML configuration was updated, <code>false</code> otherwise
    * @throws SQLException SQLException
    * @throws IOException IOException
    */
   public boolean updateDocRenderingSetupXML( AppContext ctx, String Id, byte[] configXml) throws SQLException, IOException
   {
      ByteArrayInputStream configXmlStream = null;
      if( configXml != null )
      {
        configXmlStream = new ByteArrayInputStream(configXml);
      }
     
      int ret = super.updateImage( ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, Id, configXmlStream );
      if( ret == 1 )
      {
         updateTaskTypeModTimeStamp( ctx, Id );
      }
      
      return (ret == 1);
   }

   /**
    * Inserts a new task type row under the given ID through the base class, which then saves
    * sub-items through saveSubitems.
    */
   @Override
   public void insert(AppContext ctx, String Id, WcTaskType base) throws SQLException, Exception, NameConflictException
   {
      super.insert(ctx, TABLENAME, Id, base);
   }

   /**
    * Adds the column values for insert and update. Any failure while reading the object is logged
    * and rethrown wrapped in a RuntimeException, because this override declares no checked
    * exceptions.
    */
   @Override
   protected void setupData(SqlUpdateFormatter formatter, WcTaskType object)
   {
      try
      {
         WcTaskType taskType = (WcTaskType) object;
         formatter.addBooleanField("Deleted", taskType.isDeleted());
         formatter.addIdField(Columns.CREATOR_ID, taskType.getCreatorID());
         formatter.addStringField(Columns.TYPENAME, taskType.getTaskTypeName(), false);
         formatter.addStringField(Columns.DESCRIPTION, taskType.getDescription(), false);
         formatter.addBooleanField(Columns.FINISH_IF_COMPLETED, taskType.isFinishIfCompleted());
         formatter.addIntField(Columns.APPROXIMATE_LENGTH, taskType.getApproximateLengthOfTask());
         formatter.addIntField(Columns.APPROXIMATE_TIME, taskType.getApproximateTime());
         formatter.addIntField(Columns.PROPERTIES, taskType.getProperties());
         formatter.addStringField(Columns.DEF_DOC_ATTR_CAT_ID, taskType.getDefDocAttrCatID(), false);
         formatter.addStringField(Columns.DEF_DOC_FOLDER_NAME, taskType.getDefDocFolderName(), false);
         formatter.addIntField(Columns.DOC_PREFS, taskType.getDocumentPrefs());
         formatter.addIntField(Columns.DISCUSSION_PREFS, taskType.getDiscussionPrefs());
         formatter.addIntField(Columns.DISCUSSION_CONTEXT, taskType.getDiscussionContext());
         formatter.addBooleanField(Columns.SHOW_DOCUMENT_DISCUSSIONS, taskType.showDocumentDiscussions());
         formatter.addStringField(Columns.ICON_URL, taskType.getIconURL(), false);
         
         formatter.addBooleanField(Columns.AUTOMATICALLY_DELETED, taskType.isAutomaticallyDeleted());
         
         // The stale-layout flag is cleared only when a new non-null layout is being saved;
         // otherwise the column is left out of the statement and keeps its stored value.
         if (object.isModifiedLayoutXML() && taskType.getLayoutXML()!=null)
            formatter.addBooleanField(Columns.LAYOUT_XML_DIRTY, false);
         
         formatter.addBooleanField(Columns.DEEP_VALIDATION, taskType.isDeepValidationOfAttributes());
         formatter.addIdField(Columns.DUEDATE_ATTRIBUTE_ID, taskType.getDueDateAttributeID());
         // Milliseconds are turned back into whole seconds by integer division, so 5,400,999 ms is
         // stored as 5400 and the remaining 999 ms are dropped.
         formatter.addIntField(Columns.DUEDATE_OFFSET, (int) (taskType.getDueDateOffset()/1000));
         formatter.addBooleanField(Columns.DUEDATE_EDITABLE, taskType.getDueDateEditable());
         
         // only add the workflow signature when a value is given, so a stored signature is not overwritten
         if (StringUtils.checkForValue(taskType.getWorkflowSignature()))
            formatter.addStringField(Columns.WORKFLOW_SIGNATURE, taskType.getWorkflowSignature(), false);
         
         formatter.addBooleanField(Columns.RESTRICT_ASSIGNEES, taskType.isRestrictAssignees());
         // When assignees are not restricted, the main assignee column is written as null, so an
         // earlier main assignee is cleared.
         if (object.isRestrictAssignees())
            formatter.addIdField(Columns.MAIN_ASSIGNEE_ID, taskType.getMainAssigneeID());
         else
            formatter.addStringField(Columns.MAIN_ASSIGNEE_ID, null, false);
         
         
         // The sign-off setting is stored as an int, the same way loadData reads it back.
         formatter.addBooleanField(Columns.CLEAN_PROJATTRS_BY_EMPTY_SPECS, taskType.doCleanProjAttrsByEmptySpecs());
         formatter.addIntField( Columns.PASSWORD_REQUIRED, taskType.getUserSignoffOnCompletion());
         formatter.addIdField(Columns.DASHBOARD_ID, taskType.getDashboardID());
      }
      catch (Exception ex)
      {
      	_logger.log( Level.SEVERE, "setupData", ex );
      	throw new RuntimeException(ex);
      }
   }

   /**
    * Runs after the main row is written. It stores modified non-null XML blobs, inserts or updates
    * modified checklist items and specifications, and ensures the status links. A modified blob
    * set to null is skipped, so its stored value is kept.
    */
   @Override
   protected void saveSubitems(AppContext ctx, WcTaskType object) throws SQLException, Exception
   {
      String id = "";
      WcTaskType taskTypeObj = (WcTaskType)object;
      
      if (taskTypeObj.isModifiedWorkflowXML() && taskTypeObj.getWorkflowXML()!=null)
      {
         ByteArrayInputStream workflowStream = new ByteArrayInputStream(taskTypeObj.getWorkflowXML());
         super.updateImage( ctx, TABLENAME, Columns.WORKFLOW_XML, object.getObjectID(), workflowStream);
      }
      
      if (taskTypeObj.isModifiedLayoutXML() && taskTypeObj.getLayoutXML()!=null)
      {
         ByteArrayInputStream layoutStream = new ByteArrayInputStream(taskTypeObj.getLayoutXML());
         super.updateImage( ctx, TABLENAME, Columns.LAYOUT_XML, object.getObjectID(), layoutStream);
      }
      
      if (taskTypeObj.isModifiedDocCreationConfigXML())
      {
         if (taskTypeObj.getDocCreationConfigXML() != null)
         {
            ByteArrayInputStream docCreationSetup = new ByteArrayInputStream(taskTypeObj.getDocCreationConfigXML());
            super.updateImage(ctx, TABLENAME, Columns.DOCCREATION_SETUP_XML, object.getObjectID(), docCreationSetup);
         }
      }
      
      if (taskTypeObj.isModifiedDocRenderingConfigXML())
      {
          if (taskTypeObj.getDocRenderingConfigXML() != null)
          {
             ByteArrayInputStream docRenderingSetup = new ByteArrayInputStream(taskTypeObj.getDocRenderingConfigXML());
             super.updateImage(ctx, TABLENAME, Columns.DOCRENDERING_SETUP_XML, object.getObjectID(), docRenderingSetup);
          }
      }
      // One loader instance serves the whole checklist loop.
      WcTaskTypeChecklistItemDB itemDB = new WcTaskTypeChecklistItemDB();
     
      for( int i = 0; i < taskTypeObj.getChecklist().size(); i++ )
      {
         WcTaskTypeChecklistItem item = (WcTaskTypeChecklistItem)taskTypeObj.getChecklist().elementAt( i );
         // Unmodified items are skipped. A modified item is updated when it was loaded from the
         // database and inserted under a fresh ID when it is new.
         if( null != item && item.isModified() )
         {
            if( item.isLoaded() )
            {
               itemDB.update(ctx, item);
            }
            else
            {
               // IDs come from the site's ID generator, one per new item.
               id = ctx.getIdGenerator().getWcTaskTypeCheckID( ctx.getSiteID() );
               // An item without a parent ID is attached to this task type; the task type ID must
               // be non-null because its length is read.
               if(item.getTaskTypeID().length() == 0 )
               {
                  item.setTaskTypeID(object.getObjectID());
               }
               // A missing display order (0) is replaced by the 1-based position, so a new third
               // item with order 0 is stored with order 3.
               if( item.getDisplayOrder() == 0 )
               {
                  item.setDisplayOrder( i + 1 );
               }
               itemDB.insert(ctx, id, item);
            }
         }
      }
     
      for( int i = 0; i < taskTypeObj.getSpecifications().size(); i++ )
      {
         // Specifications follow the same update-or-insert rule as checklist items, except that no
         // display order is filled in.
         WcTaskTypeSpecification spec = (WcTaskTypeSpecification)taskTypeObj.getSpecifications().elementAt( i );
         
         WcTaskTypeSpecificationDB specDB = new WcTaskTypeSpecificationDB();
         
         if( null != spec && spec.isModified() )
         {
            if( spec.isLoaded() )
            {
               specDB.update(ctx, spec);
            }
            else
            {
               id = ctx.getIdGenerator().getWcTaskTypeSpecificationID( ctx.getSiteID() );
               if(spec.getTaskTypeID().length() == 0 )
               {
                  spec.setTaskTypeID(object.getObjectID());
               }
               specDB.insert(ctx, id, spec);
            }
         }
      }
      
      // Status
      addStatus( ctx, "Created",     object.getObjectID());
      // These three named statuses are ensured on every save, not only on insert; addStatus
      // inserts a link only when none exists for the name.
      addStatus( ctx, "Completed",   object.getObjectID());
      addStatus( ctx, "In Progress", object.getObjectID());
      
      // Each status ID in the object's list is linked, or its deleted link is restored, through
      // addStatusByID.
      for ( int i=0; i < taskTypeObj.getStatusIDList().size(); i++)
      {
    	  String statusID = (String)taskTypeObj.getStatusIDList().elementAt(i);
    	  addStatusByID(ctx, statusID, object.getObjectID());
      }
   }
   
   /**
    * Makes sure the task type has a status link for the named status. When a loaded link already
    * exists nothing is written. Otherwise the global status is looked up by name and a new link
    * with a fresh ID is inserted.
    */
   private void addStatus(AppContext ctx, String statusName, String typeID) throws SQLException, Exception
   {
      WcTaskTypeStatus typeStatus = null;
      WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
      WcTaskTypeStatusView startedStatus = statusDB.findStatusByTypeAndName( ctx, typeID, statusName, false);
      if( startedStatus != null && startedStatus.getTypeStatus().isLoaded() )
      {
         if( startedStatus.getTypeStatus().isDeleted())
         {
         }
      }
      else
      {
         typeStatus = new WcTaskTypeStatus();
         WcStatusDB db     = new WcStatusDB();
         WcStatus object  = db.findStatusByName( ctx, statusName, true);
         // add the status to the status list for this task type
         typeStatus.setStatusID( object.getObjectID());
         typeStatus.setTaskTypeID( typeID );
         String id = ctx.getIdGenerator().getWcTaskTypeStatusID( ctx.getSiteID() );
         statusDB.insert( ctx, id, typeStatus);
      }
   }
   
   /**
    * Makes sure the task type is linked to a status given by ID. An existing loaded link that is
    * flagged deleted is restored rather than duplicated; when no loaded link exists, a new one is
    * inserted under a fresh ID.
    */
   private void addStatusByID(AppContext ctx, String statusID, String typeID) throws SQLException, Exception
   {
	      WcTaskTypeStatusDB statusDB = new WcTaskTypeStatusDB();
	      WcTaskTypeStatus   typeStatus = statusDB.findStatusByTypeAndStatusID( ctx, typeID, statusID, false);
	      
	      if( typeStatus != null && typeStatus.isLoaded())
	      {
	          if( typeStatus.isDeleted())
	          {
	              // The deleted flag is cleared on the existing link row in WCTask_Type_Status,
	              // which keeps its original ID.
	              this.unmarkAsDeleted(ctx, typeStatus.getObjectID(), "WCTask_Type_Status");
	          }
	      }
	      else
	      {
	    	  // An object returned but not loaded is reused, with its status and type IDs
	    	  // overwritten before the insert.
	    	  if (typeStatus == null)
	    	  {
	    		  typeStatus = new WcTaskTypeStatus();
	    	  }
	    	  // add the status to the status list for this task type
	    	  typeStatus.setStatusID( statusID );
	    	  typeStatus.setTaskTypeID( typeID );
	    	  String id = ctx.getIdGenerator().getWcTaskTypeStatusID( ctx.getSiteID() );
	    	  statusDB.insert( ctx, id, typeStatus);
	      }
   }

	/**
	 * Soft-deletes a task type only when no project task and neither document-type autonaming
	 * start reference points at it. Otherwise it throws SQLForeignKeyException and changes
	 * nothing.
	 */
	public void markAsDeleted(AppContext ctx, String Id)
			throws SQLForeignKeyException, SQLException, Exception {
		
		if (isInUse(ctx, Id)){
			throw new SQLForeignKeyException("Task Type is in use by other objects");
		}
		else {
			markAsDeletedForce(ctx, Id);
		}

	}

	/**
	 * Checks the three foreign-key references in turn and stops at the first one found, so later
	 * queries run only while nothing has matched.
	 */
	private boolean isInUse(AppContext ctx, String Id)
			throws SQLException {
		boolean isInUse = false;
		isInUse = existByForeignKey(ctx, "PROJECT_WCTASKS", "Task_type_ID", Id);
		if(!isInUse) {
			isInUse = existByForeignKey(ctx,
					"DOCTYPE_AUTONAMING",
					"StartTask_New_TaskTypeID", Id);
		}
		if(!isInUse) {
			isInUse = existByForeignKey(ctx,
					"DOCTYPE_AUTONAMING",
					"StartTask_Version_TaskTypeID", Id);
		}
		return isInUse;
	}
   
   /**
    * Soft-deletes a task type and everything hanging off it without the in-use check. Task detail
    * rows are flagged first because their selection only finds project tasks that are not yet
    * deleted. Flagging the tasks earlier would leave their messages, threads, checklists,
    * documents and specifications untouched.
    */
   public void markAsDeletedForce( AppContext ctx, String Id ) throws SQLException, Exception
   {
     
      markAsDeletedTaskDiscussionByType( ctx, Id );
      markAsDeletedTaskChecklistByType( ctx, Id );
      markAsDeletedTaskDocumentsByType( ctx, Id );
      markAsDeletedTaskSpecificationsByType( ctx, Id );
      
      Hashtable<String,String> foriegnKeyTable = new Hashtable<String,String>();
      foriegnKeyTable.put("Task_type_ID", Id );
      // After the details, the project tasks of this type are flagged, then the type's status
      // links, checklist items and specification links, all matched by the type ID column.
      super.markAsDeletedByForeignKey( ctx, foriegnKeyTable, "PROJECT_WCTASKS", null, false );
     
      foriegnKeyTable.clear();
      foriegnKeyTable.put("Task_Type_ID", Id );
      super.markAsDeletedByForeignKey( ctx, foriegnKeyTable, "WCTask_Type_Status", null, false );
     
      foriegnKeyTable.clear();
      foriegnKeyTable.put("Task_Type_ID", Id );
      super.markAsDeletedByForeignKey( ctx, foriegnKeyTable, "WCTASK_TYPE_CHECKLIST", null, false );
      
      foriegnKeyTable.clear();
      foriegnKeyTable.put("Task_Type_ID", Id );
      super.markAsDeletedByForeignKey( ctx, foriegnKeyTable, "WCTask_Type_Specification_Map", null, false );
     
      // The task type row itself is flagged last, with its name column passed to the base method.
      super.markAsDeleted( ctx, Id, TABLENAME, Columns.TYPENAME, false );

   }
   
   /**
    * Flags the discussion rows of all live tasks of the type.
    */
   private void markAsDeletedTaskDiscussionByType(AppContext ctx, String taskTypeId) throws SQLException, Exception
   {
      // thread messages are marked before their threads
      markAsDeletedTaskDetails( ctx, taskTypeId, "Project_Wctask_Thread_Messages" );
      markAsDeletedTaskDetails( ctx, taskTypeId, "Project_WcTask_Threads" );
   }
   
   private void markAsDeletedTaskChecklistByType(AppContext ctx, String taskTypeId) throws SQLException, Exception
   {
      markAsDeletedTaskDetails( ctx, taskTypeId, "Project_WCTask_Checklist" );
   }
   
   private void markAsDeletedTaskDocumentsByType(AppContext ctx, String taskTypeId) throws SQLException, Exception
   {
      markAsDeletedTaskDetails( ctx, taskTypeId, "Project_WCTask_Documents" );
   }
   
   private void markAsDeletedTaskSpecificationsByType(AppContext ctx, String taskTypeId) throws SQLException, Exception
   {
      markAsDeletedTaskDetails( ctx, taskTypeId, "Project_WCTask_Specifications" );
   }
   
   /**
    * Flags as deleted, and stamps last_modified on, every row of the given detail table whose
    * Task_id belongs to a non-deleted project task of this type. The task IDs come from a
    * sub-select built first and embedded in the update's where clause. The table must have
    * Task_id, Deleted and last_modified columns.
    */
   private void markAsDeletedTaskDetails(AppContext ctx, String taskTypeId, String tableName ) throws SQLException, Exception
   {
      String statementString = "";
      Statement s = null;
      
      try
      {
         // The select formatter is cleared before use because the context hands out a shared
         // instance.
         SqlSelectFormatter helpFormatter = ctx.getSqlSelectFormatter();

         helpFormatter.clear();
         helpFormatter.addResultField( "ID" );
         helpFormatter.setView("PROJECT_WCTASKS");
         helpFormatter.addIdWhereField( taskTypeId, "Task_type_ID", (short) 1 );
         // Only tasks not yet deleted are selected, which is why callers must run this before the
         // tasks themselves are flagged.
         helpFormatter.addBooleanWhereField( false, "Deleted" );
         String subStatementString = helpFormatter.getStatement();
         
         // The select text is fully built before the update formatter is fetched and cleared, so
         // the two formatters do not overwrite each other's state.
         SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
         formatter.clear();
         formatter.setView(tableName);
         formatter.addBooleanField( "Deleted", true );
         formatter.addTimestampField("last_modified");
         // mark the rows of all tasks of this type, selected by the sub statement
         formatter.addStringWhereField(subStatementString, "Task_id", (short) 9, (short) -1);
         statementString = formatter.getUpdateStatement();

         s = ctx.getConnection().createStatement();
         s.executeUpdate(statementString);
      }
      catch (SQLException ex)
      {
      	_logger.log( Level.SEVERE, "markAsDeletedTaskDetails", ex );
         throw ex;
      }
      catch (Exception ex)
      {
      	_logger.log( Level.SEVERE, "markAsDeletedTaskDetails", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( s != null )
            {
               s.close();
            }
         }
         catch ( SQLException e )
         {
         }
      }
   }
 

   /**
    * Removes the task type row physically through the base destroy, unlike the markAsDeleted
    * methods, which only set flags.
    */
   @Override
   public void destroy(AppContext ctx, String Id) throws SQLException
   {
      destroy(ctx, Id, TABLENAME);
   }
   
   /**
    * Returns the first non-deleted task type whose name matches, loaded through loadData, or null
    * when no row matches. Any further matching rows are ignored.
    */
   public WcTaskType findByName( AppContext ctx, String name ) throws SQLException
   {
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;
      WcTaskType type = null;
      
      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         
         formatter.setView( TABLENAME );
         formatter.addStringWhereField( name, WcTaskTypeDB.Columns.TYPENAME, (short) 1, (short) 4 );
         formatter.addBooleanWhereField( false, "Deleted" );
        
         statementString = formatter.getStatement();
         
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery( statementString );
         // Only the first row is used; the return value of loadData is not checked, so a type
         // whose load failed is still returned.
         if( rs.next() )
         {
            type = new WcTaskType();
            loadData( rs, type );
         }
      }
      catch (SQLException ex)
      {
      	_logger.log( Level.SEVERE, "findByName", ex );
         throw ex;
      }
      catch (RuntimeException ex)
      {
      	_logger.log( Level.SEVERE, "findByName", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( rs != null )
            {
               rs.close();
            }
            if( s != null )
            {
               s.close();
            }
         }
         catch ( SQLException e )
         {
         }
      }
      return type;
   }
   
   /**
    * Returns true when the query over project tasks joined with their type yields a positive
    * number in the first column of the first row for this type ID. No row counts as not in use.
    */
   public boolean isTaskTypeInUse( AppContext ctx, String taskTypeID ) throws SQLException
   {
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;
      int count = 0;
      
      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         
         formatter.setView( "project_wctasksQ" );
         formatter.addResultField( "WCT_Task_Id", (short) 9 );
         // The type is matched through the view's WCTT_ ID column, not through the tasks' own type
         // column.
         formatter.addIdWhereField( taskTypeID, WcTaskTypeDB.ViewColumns.ID, (short) 1 );
        
         statementString = formatter.getStatement();
         
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery( statementString );
         if( rs.next() )
         {
            count = JdbcUtility.getInt( rs, 1 );
         }
      }
      catch (SQLException ex)
      {
      	_logger.log( Level.SEVERE, "isTaskTypeInUse", ex );
         throw ex;
      }
      catch (RuntimeException ex)
      {
      	_logger.log( Level.SEVERE, "isTaskTypeInUse", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( rs != null )
            {
               rs.close();
            }
            if( s != null )
            {
               s.close();
            }
         }
         catch ( SQLException e )
         {
         }
      }
      return count > 0;
   }
   
   /**
    * Returns the project tasks of one task type, optionally narrowed by the criteria, in a new
    * vector. Each row is loaded through ProjectWcTaskDB.loadDataFromView, and rows it rejects are
    * skipped. An empty vector means no match.
    */
   public Vector<ProjectWcTask> loadProjectWcTasksByType(AppContext ctx, String taskTypeID, Vector<Criteria> filterList ) throws SQLException
   {
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;
      Vector<ProjectWcTask> list = new Vector<ProjectWcTask>();
      
      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();

         formatter.setView( "project_wctasksQ" );
         
         formatter.addIdWhereField(taskTypeID, WcTaskTypeDB.ViewColumns.ID, (short) 1);
 		 
         if (filterList != null && filterList.size() > 0)
         {
             Filter filter = new Filter();
             filter.buildWhereClause(formatter, filterList);
         }

         statementString = formatter.getStatement();
         
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery( statementString );
         ProjectWcTask task = null;
         ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
         
         while( rs.next() )
         {
            task = new ProjectWcTask();
            if( taskDB.loadDataFromView( rs, task ))
            {
               list.addElement( task );
            }
         }
      }
      catch (SQLException ex)
      {
      	_logger.log( Level.SEVERE, "loadProjectWcTasksByType", ex );
         throw ex;
      }
      catch (RuntimeException ex)
      {
      	_logger.log( Level.SEVERE, "loadProjectWcTasksByType", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( rs != null )
            {
               rs.close();
            }
            if( s != null )
            {
               s.close();
            }
         }
         catch ( SQLException e )
         {
         }
      }
     
      return list;
   }
   
   /**
    * Returns the number held in the first column of the first row selected from the type's
    * non-deleted checklist items, or 0 when the query returns no row.
    */
   public int loadTotalChecklistItems(AppContext ctx, String taskTypeID) throws SQLException
   {
      String statementString = "";
      Statement s = null;
      ResultSet rs = null;
      int count = 0;
      
      try
      {
         SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("WCTASK_TYPE_CHECKLIST");
         formatter.addResultField("ID", (short) 9);
         formatter.addIdWhereField( taskTypeID, "Task_Type_ID", (short) 1 );
         formatter.addBooleanWhereField( false, "Deleted" );

         statementString = formatter.getStatement();
         
         s = ctx.getConnection().createStatement();
         rs = s.executeQuery( statementString );
         if( rs.next() )
         {
            count = JdbcUtility.getInt(rs, 1);
         }
      }
      catch (SQLException ex)
      {
      	_logger.log( Level.SEVERE, "loadTotalChecklistItems", ex );
         throw ex;
      }
      catch (RuntimeException ex)
      {
      	_logger.log( Level.SEVERE, "loadTotalChecklistItems", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( rs != null )
            {
               rs.close();
            }
            if( s != null )
            {
               s.close();
            }
         }
         catch ( SQLException e )
         {
         }
      }
     
      return count;
   }
   
	/**
	 * Collects the non-deleted task types that use the given attribute, in two passes. The first
	 * pass finds types that map it directly as a specification. The second finds types whose
	 * specification attribute references a category that contains it. Types from the first pass
	 * come first, and a type found by both passes appears only once.
	 */
	public Vector<WcTaskType> loadTaskTypes( AppContext ctx, String attributeID ) throws SQLException
	{

		Vector<WcTaskType> taskTypes = new Vector<>();

		{
			// Each block builds its own sub-select before the loader clears the shared formatter,
			// so the statement text is complete when handed over.
			String subStatement1stLevel = buildSelectTaskTypeWithspecIDFirstLevel(ctx, attributeID);
			loadFromResultSet(ctx, attributeID, taskTypes, subStatement1stLevel);
		}
		{
			String subStatement2ndLevel = buildSelectTaskTypeWithspecIDSecondLevel(ctx, attributeID);
			loadFromResultSet(ctx, attributeID, taskTypes, subStatement2ndLevel);
		}
		return taskTypes;
	}

   /**
    * Flags the layout of every affected task type as stale after the given attribute changes,
    * covering direct specification use and use through a referenced category. Only rows not
    * already flagged get the new timestamp.
    */
   public static void markTaskTypeAsDirty(AppContext ctx, String specID) throws SQLException
   {
      markTaskTypeAsDirtyFirstLevelSpecification(ctx, specID);
      markTaskTypeAsDirtySecondLevelAttribute(ctx, specID);
   }

	/**
	 * Runs a select on TABLENAME filtered by an EXISTS test on the given correlated sub-select and
	 * appends the newly found types to the vector. The sub-select refers to WCTask_type.ID, so it
	 * only works with this outer table.
	 */
	private void loadFromResultSet( AppContext ctx, String attributeID, Vector<WcTaskType> taskTypes,
			String selectStatement ) throws SQLException
	{
		Statement s = null;
		ResultSet rs = null;
		String statementString = null;

		// put all IDs of the task types already loaded in a set, so each task type is added only once
		HashSet<String> taskTypeIDs = new HashSet<>();

		for (WcTaskType taskType : taskTypes)
		{
			taskTypeIDs.add(taskType.getObjectID());
		}

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(WcTaskTypeDB.TABLENAME);
			formatter.addBooleanWhereField(false, "Deleted");

			// The correlated sub-select is what ties each outer task-type row to the attribute.
			formatter.addExistsStatement(selectStatement);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while (rs.next())
			{
				WcTaskType taskType = new WcTaskType();
				boolean retval = loadData(rs, taskType);
				// HashSet.add returns false for an ID already collected, so a duplicate row or a
				// type found in an earlier pass is skipped.
				if (retval && taskTypeIDs.add(taskType.getObjectID()))
				{
					// Types added here are marked as loaded and unmodified, so saving them later
					// updates instead of inserting.
					taskType.setLoaded(true);
					taskType.setModified(false);
					taskTypes.add(taskType);
				}

			}
		}
		catch (SQLException ex)
		{
			_logger.log( Level.SEVERE, "loadFromResultSet", ex );
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log( Level.SEVERE, "loadFromResultSet", ex );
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
    * Runs the update for task types that map the attribute directly as a specification.
    */
   private static void markTaskTypeAsDirtyFirstLevelSpecification( AppContext ctx, String specID ) throws SQLException
   {
      Statement s = null;

      try
      {
         String selectStatement = buildSelectTaskTypeWithspecIDFirstLevel( ctx, specID );
         String updateStatement = buildUpdateTaskTypeStatement( ctx, selectStatement );

         s = ctx.getConnection().createStatement();
         s.executeUpdate( updateStatement );
      }
      catch( SQLException ex )
      {
    	  _logger.log( Level.SEVERE, "markTaskTypeAsDirtyFirstLevelSpecification", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( s != null )
            {
               s.close();
            }
         }
         catch( SQLException e )
         {
         }
      }
   }
   
   /**
    * Runs the update for task types that use the attribute through a category referenced by one of
    * their specification attributes.
    */
   private static void markTaskTypeAsDirtySecondLevelAttribute( AppContext ctx, String attributeID ) throws SQLException
   {
      Statement s = null;
    
      try
      {
         String selectStatement = buildSelectTaskTypeWithspecIDSecondLevel( ctx, attributeID );
         String updateStatement = buildUpdateTaskTypeStatement( ctx, selectStatement );
               
         s = ctx.getConnection().createStatement();
         s.executeUpdate( updateStatement );
      }
      catch( SQLException ex )
      {
    	  _logger.log( Level.SEVERE, "markCategoryAsDirtySecondLevelAttribute", ex );
         throw ex;
      }
      finally
      {
         try
         {
            if( s != null )
            {
               s.close();
            }
         }
         catch( SQLException e )
         {
         }
      }
   }
   
   /**
    * Builds an update on TABLENAME that sets the layout-dirty flag and last_modified for
    * non-deleted rows that satisfy the EXISTS sub-select. The sub-select must be built before this
    * call, because both use formatters from the same context.
    */
   private static String buildUpdateTaskTypeStatement( AppContext ctx, String selectWhereStatement )
   {
      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
      formatter.clear();
     
      formatter.setView( TABLENAME );
      formatter.addTimestampField( "last_modified" );
      formatter.addBooleanField( Columns.LAYOUT_XML_DIRTY, true );

      formatter.addExistsStatement( selectWhereStatement );

      formatter.addBooleanWhereField( false, "Deleted" );
      // Restricting to rows not yet dirty keeps already-flagged types from getting a new
      // modification time on every attribute change.
      formatter.addBooleanWhereField( false, Columns.LAYOUT_XML_DIRTY );

      return formatter.getUpdateStatement();
   }
   
   /**
    * Builds the correlated sub-select matching specification map rows of the outer task type whose
    * attribute is the given ID and which are not deleted.
    */
   private static String buildSelectTaskTypeWithspecIDFirstLevel( AppContext ctx, String specID )
   {
      SqlSelectFormatter selectFormatter = ctx.getSqlSelectFormatter();
      selectFormatter.clear();

      selectFormatter.setView( "WCTask_Type_Specification_Map" );
      // This raw condition correlates the map table with the outer TABLENAME row, so the statement
      // is only valid inside an EXISTS on TABLENAME.
      selectFormatter.addStatementWhereField( "WCTask_Type_Specification_Map" + "." + "Task_Type_ID" + " = " + WcTaskTypeDB.TABLENAME + ".ID" );
      selectFormatter.addIdWhereField( specID, "Attr_Id", (short) 1 );
      selectFormatter.addBooleanWhereField( false, "Deleted" );

      return selectFormatter.getStatement();
   }

   /**
    * Builds the correlated sub-select for indirect use. Starting from Attributes, it joins the
    * task-type specification map on the attribute ID, the categories on the attribute's reference
    * category, and the category contents on the category ID. It then keeps rows where that
    * category contains the given attribute.
    */
   private static String buildSelectTaskTypeWithspecIDSecondLevel(AppContext ctx, String specID)
   {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();

      // Aliases let the same tables be named inside the sub-select without clashing with the outer
      // query.
      String TTM1 = "ttspecmap";
      String ACM = "acm";
      String CATINNER = "Categories_inner";

      // attributes referencing a category that contains the given attribute, used by a task type specification
      formatter.setView("Attributes");
      formatter.addJoin("WCTask_Type_Specification_Map", TTM1, "Attributes.ID", TTM1 + "." + "Attr_Id", (short) 0);
      formatter.addJoin("Categories", CATINNER, "Attributes.Reference_Category_Id", CATINNER + "." + "ID", (short) 0);
      formatter.addJoin("Attribute_Category_Map", ACM, CATINNER + "." + "ID", ACM + "." + "Category_Id", (short) 0);
      formatter.addIdWhereField(specID, ACM + "." + "Attr_Id", (short) 1);

      // Correlation with the outer task-type row, as in the first-level query.
      formatter.addStatementWhereField(TTM1 + "." + "Task_Type_ID" + " = " + WcTaskTypeDB.TABLENAME + "." + "ID");
      // Deleted rows of the task type, its mapping, the category membership and the referencing
      // attribute are all excluded.
      formatter.addBooleanWhereField(false, WcTaskTypeDB.TABLENAME + ".Deleted");
      formatter.addBooleanWhereField(false, TTM1 + "." + "Deleted");
      formatter.addBooleanWhereField(false, ACM + "." + "Deleted");
      formatter.addBooleanWhereField(false, "Attributes.Deleted");

      return formatter.getStatement();
   }
   
   /**
    * Returns how many task types use the given icon URL, using the counting query that WcStatusDB
    * builds for a given table and column.
    */
   public int getAmountOfReferencesToIconURL( AppContext ctx, String iconUrl ) throws SQLException
   {
	  String query = WcStatusDB.getAmountOfReferencesToIconURLQuery(ctx, iconUrl, Columns.ICON_URL, TABLENAME);
      
      try ( Statement s=ctx.getConnection().createStatement();
    	ResultSet rs=s.executeQuery( query ) ) {
    	  // The value is read from the first row; the query is expected to return exactly one.
    	  rs.next();
          return JdbcUtility.getInt(rs,1) ;
      }
      catch (SQLException e)
      {
    	  _logger.log( Level.SEVERE, "WcTaskTypeDB:getAmountOfReferencesToIconURL", e );
         throw e;
      }
   }
   
   /**
    * Load task type with parts of the configuration (blobs)
    * @param ctx the application context
    * @param taskTypeID the task type ID
    * @param docCreationSetup Get field DocCreation_Setup_XML too
    * @param documentRendering Get field DocRendering_Setup_XML too
    * @param workflow Get field Workflow_XML too
    * @param specification Get field Layout_XML too
    * @return The task type object
    * @throws SQLException on database errors
    */
   public WcTaskType loadWithSetup(AppContext ctx, String taskTypeID, boolean docCreationSetup, boolean documentRendering, boolean workflow, boolean specification) throws SQLException {
		// Loads one non-deleted task type by ID through loadData, then reads the requested XML
		// blobs from the same row. WebCenterRemoteException is thrown, undeclared, when no row
		// matches.
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(WcTaskTypeDB.TABLENAME);
		formatter.addIdWhereField(taskTypeID, "ID");
		formatter.addBooleanWhereField(false, "Deleted");

		try (final Statement s = ctx.getConnection().createStatement();
			 final ResultSet rs = s.executeQuery(formatter.getStatement());) {

			// A missing or deleted ID is reported as an invalid parameter instead of returning
			// null as findByName does.
			if (!rs.next())
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Task Type could not be found for given ID");

			WcTaskType tt = new WcTaskType();
			// The blob reads below use the same result row, so the query must return these columns
			// as well as those loadData needs.
			loadData(rs, tt);

			// Each blob column is copied only when its flag is set; the other XML fields stay as a
			// new WcTaskType leaves them.
			if (docCreationSetup) {
				tt.setDocCreationConfigXML(JdbcUtility.getBytes(rs, Columns.DOCCREATION_SETUP_XML));
			}


			if (documentRendering) {
				tt.setDocRenderingConfigXML(JdbcUtility.getBytes(rs, Columns.DOCRENDERING_SETUP_XML));
			}

			if (workflow) {
				tt.setWorkflowXML(JdbcUtility.getBytes(rs, Columns.WORKFLOW_XML));
			}

			if (specification) {
				tt.setLayoutXML(JdbcUtility.getBytes(rs, Columns.LAYOUT_XML));
			}

			return tt;

		} catch (SQLException e) {
			throw e;
		}
	}
}
