package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.cache.WCTaskTypeCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database manager for task specifications. Every query method builds its SQL through the
 * context's shared select formatter and closes the result set before the statement. Close failures
 * are swallowed so they cannot hide the original exception.
 */
public class ProjectWcTaskSpecificationMgrDB extends com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB
{
	private static final Logger _logger = LogMgr.getLogger( ProjectWcTaskSpecificationMgrDB.class );

	/**
	 * table name of the task specifications
	 */
	public final static String TASK_SPECIFICATIONS = "Project_wctask_specifications";

	/**
	 * 
	 * Standard constructor
	 *
	 */
	public ProjectWcTaskSpecificationMgrDB()
	{
		super();
	}

	/**
	 * get Vector of attribute view values for a specific task
	 * 
	 * @param ctx
	 * @param projectId
	 * @param taskId
	 * @param taskTypeID
	 * @param filterList
	 * @return Vector<AttributeValueView>
	 * @throws Exception
	 * @throws SQLException
	 */
	public Vector<AttributeValueView> loadAttributesViewByTask( AppContext ctx, String projectId,
			String taskId, String taskTypeID, Vector<Criteria> filterList )
			throws Exception, SQLException
	{
		try
		{
			// (1) Load all existing child objects
			Hashtable<String, BaseAttrValue> taskSpecs = findTaskSpecByAttIDs( ctx, projectId, taskId, null );

			// (2) Process the WC-task Type
			if ( !IdGenerator.isIDFormat( taskTypeID ) )
			{
				ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
				ProjectWcTask projectWcTask = new ProjectWcTask();
				projectWcTaskDB.load( ctx, taskId, projectWcTask );
				taskTypeID = projectWcTask.getTaskTypeID();
			}

			// The task may still lack a valid type, or the type may be missing from the cache.
			// Either case yields an empty vector rather than an exception.
			if ( !IdGenerator.isIDFormat( taskTypeID ) )
				return new Vector<AttributeValueView>();

			WcTaskTypeView wcTasktype = WCTaskTypeCache.get( ctx, taskTypeID );
			if ( wcTasktype == null )
				return new Vector<AttributeValueView>();

			// (3) Get the specifications for the TASK-TYPE
			return AttributeUtil.convertValuesToSpecifications( taskId, projectId, taskSpecs,
					wcTasktype.getSpecList() );
		}
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "loadAttributesViewByTask", ex );
			throw ex;
		}
		catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, "loadAttributesViewByTask", ex );
			throw ex;
		}
	}

	/**
	 * get a List of task spec view instances for a list of taskIDs
	 *
	 * @param ctx
	 * @param taskIds (Vector<String>)
	 * @param attrIds (Vector<String>)
	 * @param list  Map<String taskId,Vector<AttributeValueView>>
	 * @return boolean
	 * @throws Exception
	 * @throws SQLException
	 */
	public boolean loadAttributesViewByTasks( AppContext ctx, Vector<String> taskIds, Vector<String> attrIds, Map<String, Vector<AttributeValueView>> list )
			throws Exception, SQLException
	{
		boolean retval = true;

		// This table is shared across all rows, so rows repeating the same BATTR_Id reach
		// loadAttrValueViewRecord with the object built so far.
		Hashtable<String, AttributeValueView> helpAttributeTable = new Hashtable<String, AttributeValueView>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The formatter comes from the context and may hold state from an earlier query, so it
			// must be cleared before any field is added.
			formatter.clear();
			boolean loadAll = true;
			setupViewResultFields( formatter, loadAll );
			AttributeDB.setupViewResultFields( formatter );
			
			formatter.addResultField( "WCTTA_Is_Required" );
			
			formatter.setView( "Project_WCtask_SpecificationQ" );
			formatter.addIdSetWhereField( taskIds, "PWCTATTR_Task_Id" );
			formatter.addIdSetWhereField( attrIds, "BATTR_Attr_Id" );
		
			// order by Display order
			formatter.addOrderByField("WCTTA_Display_order");
			formatter.addOrderByField("DOCREF_Order");
	
			statementString = formatter.getStatement();
	
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
	
			AttributeValueView object = null;
			// The caller's map is emptied first, so it holds only this query's results, grouped by
			// task ID.
			list.clear();
			while ( rs.next() )
			{
				String key = JdbcUtility.getID( rs, "BATTR_Id" );
				object = loadAttrValueViewRecord( rs, helpAttributeTable, key, loadAll );
				// Only non-null records are grouped. A null return adds nothing.
				if ( object != null )
				{
					// Add processing of "isRequired" property
					boolean isRequiredAttr = JdbcUtility.getBoolean( rs, "WCTTA_Is_Required" );
					object.setRequired(isRequiredAttr);
					
					String taskid = ( (ProjectWcTaskSpecification) object.getValue() ).getTaskID();
					
					Vector<AttributeValueView> attList = list.get( taskid );
					if ( attList == null )
					{
						attList = new Vector<AttributeValueView>();
						list.put( taskid, attList );
					}
					
					// add task specification to list
					attList.add( object );
				}
			}
			
			// False means no row produced a record for any of the given tasks and attributes.
			if ( list.isEmpty() )
				retval = false;
			
		}
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "loadAttributesViewByTasks", ex );
			throw ex;
		}
		catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, "loadAttributesViewByTasks", ex );
			throw ex;
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			}
			catch ( SQLException ignored )
			{
			}
		}
		
		return retval;
	}
	
	
	/**
	 * get all task specifications for a task and corresponding attribute ID's (sets)
	 * 
	 * @param ctx
	 * @param projectID
	 * @param taskID
	 * @param attrIDs
	 * @return Hashtable<String, BaseAttrValue>
	 * @throws Exception
	 * @throws SQLException
	 */
	public Hashtable<String, BaseAttrValue> findTaskSpecByAttIDs( AppContext ctx, String projectID, String taskID, Collection<String> attrIDs )
			throws SQLException, Exception
	{
		boolean retval = false;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			boolean loadAll = true;
			setupViewResultFields( formatter, loadAll );

			formatter.setView( "ProjTask_Spec_DocRef_ValuesQ" );
			
			formatter.addIdWhereField( taskID, "PWCTATTR_Task_Id", ( short ) 0x1 );
			formatter.addIdWhereField( projectID, "PWCTATTR_Project_Id", ( short ) 0x1 );

			// One attribute ID becomes an equality condition and several become an ID set. Null or
			// empty leaves the attribute unfiltered.
			if ( attrIDs != null && !attrIDs.isEmpty() )
			{
				if ( attrIDs.size() == 1 )
				{
					String attrID = attrIDs.iterator().next();
					formatter.addIdWhereField( attrID, "BATTR_Attr_Id", ( short ) 0x1 );
				}
				else if ( attrIDs.size() > 1 )
				{
					formatter.addIdSetWhereField( attrIDs, "BATTR_Attr_Id" );
				}
			}

			statementString = formatter.getStatement();
	
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
	
			Hashtable<String, BaseAttrValue> attributesTable = new Hashtable<String, BaseAttrValue>();
			
			while ( rs.next() )
			{
				String attID = JdbcUtility.getID( rs, "BATTR_Id" );
				BaseAttrValue attrVal = null;
				
				// The view can return several rows per attribute, for example one per document
				// reference. They are merged into one object keyed by BATTR_Id.
				if ( attributesTable.containsKey( attID ) )
				{
					attrVal = attributesTable.get( attID );
				}
				else
				{
					attrVal = new ProjectWcTaskSpecification();
				}
				
				boolean completeLoad = loadAll;
				
				retval = loadDataFromView( rs,  attrVal, completeLoad );
				
				// When a row fails to load, reading stops and the table built so far is returned.
				// A failing new object is not stored.
				if ( ! retval )
				{
					break;
				}
				
				attributesTable.put( attID, attrVal );
			}
			
			// Never null: an empty table means no matching rows.
			return attributesTable;
		}
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "findTaskSpecByAttIDs", ex );
			throw ex;
		}
		catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, "findTaskSpecByAttIDs", ex );
			throw ex;
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			}
			catch ( SQLException ignored )
			{
			}
		}
	}
	

	
	
	/**
	 * This method is used to load all the ProjectWcTaskSpecification instances
	 * from the DB which belong to the specified task_id.
	 *
	 * @param ctx
	 * @param projectId
	 * @param taskId
	 * @param list List<ProjectWcTaskSpecification>
	 * @param filterList Vector<Criteria>
	 * @param order: filter Order or not : false = no, true = ORDER BY
	 * @return boolean
	 * @throws Exception
	 * @throws SQLException
	 */
	public boolean loadTaskSpecifications( AppContext ctx, String projectId, String taskId, List<ProjectWcTaskSpecification> list, Vector<Criteria> filterList, boolean order )
			throws Exception, SQLException
	{
		boolean retval = true;

		Statement s = null;
		ResultSet rs = null;

		try
		{
			Hashtable<String, BaseAttrValue> helpAttributeTable = new Hashtable<String, BaseAttrValue>();
			boolean loadViewDetails = false;
			String statementString = getTaskSpecificationsDBQuery( ctx, projectId, taskId, filterList,
					order, loadViewDetails );
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			// The caller's list is appended to, not cleared.
			while ( rs.next() )
			{
				String key = JdbcUtility.getID( rs, "BATTR_Id" );
				ProjectWcTaskSpecification specValue = ( ProjectWcTaskSpecification ) loadAttrValueRecord( rs,
						helpAttributeTable, key, true );
				if ( specValue != null )
				{
					list.add( specValue );
				}
			}

			// The emptiness check covers the whole list, so entries that were already present make
			// this return true even when the query found nothing.
			if ( list.isEmpty() )
				retval = false;
		}
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "loadTaskSpecifications", ex );
			throw ex;
		}
		catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, "loadTaskSpecifications", ex );
			throw ex;
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			}
			catch ( SQLException ignored )
			{
			}
		}
		return retval;
	}

	/**
	 * This method is used to load all the ProjectWcTaskSpecificationView instances
	 * from the DB which belong to the specified task_id.
	 *
	 * @param ctx
	 * @param projectId
	 * @param taskId
	 * @param list Vector<ProjectWcTaskSpecificationView>
	 * @param filterList Vector<Criteria>
	 * @param order: filter Order or not : false = no, true = ORDER BY
	 * @return boolean
	 * @throws Exception
	 * @throws SQLException
	 */
	public boolean loadTaskSpecificationViews( AppContext ctx, String projectId, String taskId, Vector<ProjectWcTaskSpecificationView> list,
			Vector<Criteria> filterList, boolean order ) throws Exception, SQLException
	{
		boolean retval = true;

		Statement s = null;
		ResultSet rs = null;
		try
		{
			// Keyed by BATTR_Id so repeated rows for one attribute reach the loader with the same
			// view object.
			Hashtable<String, ProjectWcTaskSpecificationView> helpAttributeTable = 
					new Hashtable<String, ProjectWcTaskSpecificationView>();

			boolean loadViewDetails = true;
			// View details add the required flag and display order to the result fields.
			String statementString = getTaskSpecificationsDBQuery( ctx, projectId, taskId, filterList, order,
					loadViewDetails );
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			while ( rs.next() )
			{
				String key = JdbcUtility.getID( rs, "BATTR_Id" );
				ProjectWcTaskSpecificationView specValueView = loadSpecValueViewRecord( rs, helpAttributeTable,
						key, true );
				if ( specValueView != null )
					list.addElement( specValueView );
			}

			// As above, this tests the whole list, including any earlier entries.
			if ( list.isEmpty() ) retval = false;
		}
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "loadTaskSpecificationViewsImpl", ex );
			throw ex;
		}
		catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, "loadTaskSpecificationViewsImpl", ex );
			throw ex;
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			}
			catch ( SQLException ignored )
			{
			}
		}
		return retval;
	}

	/**
	 * get the query for filtered Task-Specifications
	 * 
	 * @param ctx
	 * @param projectId
	 * @param taskId
	 * @param filterList
	 * @param order
	 * @param loadViewDetails
	 * @return String
	 * @throws Exception
	 * @throws SQLException
	 */
	private String getTaskSpecificationsDBQuery( AppContext ctx, String projectId,
			String taskId, Vector<Criteria> filterList, boolean order, boolean loadViewDetails )
			throws Exception, SQLException
	{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();

		boolean loadAll = true;
		setupViewResultFields( formatter, loadAll );
		
		if ( loadViewDetails )
		{
			formatter.addResultField( "WCTTA_Is_Required" );
			formatter.addResultField( "WCTTA_Display_order" );
		}

		formatter.setView( "Project_WCtask_SpecificationQ" );

		// A null or empty project or task ID adds no condition, so the query then covers every
		// project or task.
		if ( null != projectId && projectId.length() > 0 )
		{
			formatter.addIdWhereField( projectId, "PWCTATTR_Project_Id", ( short ) 0x1 );
		}

		if ( null != taskId && taskId.length() > 0 )
		{
			formatter.addIdWhereField( taskId, "PWCTATTR_Task_Id", ( short ) 0x1 );
		}

		// Without ordering, row order is whatever the database returns.
		if ( order )
		{
			// add Order by Display Order
			formatter.addOrderByField( "WCTTA_Display_order" );
			
			formatter.addOrderByField( "ATTR_AttributeName" );
		}

		// Add filter criteria
		if ( filterList != null && filterList.size() > 0 )
		{
			Filter filter = new Filter();
			filter.buildWhereClause( formatter, filterList );
		}

		return formatter.getStatement();
	}

	/**
	 * This method is used to find all ProjectTasks which have a value for the
	 * given attributeID.
	 *
	 * @param ctx
	 * @param attributeID
	 * @param list
	 * @return boolean
	 * @throws Exception
	 * @throws SQLException
	 */
	public boolean loadTasksHavingValueForAttribute( AppContext ctx, String attributeID, Vector<String> list )
			throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			// This reads the base table directly, not the joined view.
			formatter.setView( "Project_WCTask_Specifications" );
			formatter.addResultField( "Task_Id" );
			formatter.addIdWhereField( attributeID, "Attr_Id", ( short ) 0x1 );

			// Add flag for deleted
			formatter.addBooleanWhereField( false, "Deleted" );
	
			statementString = formatter.getStatement();
	
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
	
			while ( rs.next() )
			{
				// Column 1 is Task_Id, the only result field.
				list.addElement( rs.getString( 1 ) );
			}
	
			// Like the other loaders, this appends to the caller's list and reports on its total
			// size.
			retval = list.size() > 0;
		}
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "loadTasksHavingValueForAttribute", ex );
			throw ex;
		}
		catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, "loadTasksHavingValueForAttribute", ex );
			throw ex;
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			}
			catch ( SQLException ignored )
			{
			}
		}
		return retval;
	}

	/**
	 * This method is used to find a count of tasks which have attribute with
	 * passed value.
	 *
	 * @param ctx
	 * @param attrID
	 * @param attrValue
	 * @param excludeID
	 * @return int
	 * @throws SQLException
	 * @throws Exception
	 */
	public int countTasksWithAttValue( AppContext ctx, String attrID, String attrValue, String excludeID )
			throws SQLException, Exception
	{
		int resultCount = 0;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView( "Project_WCTask_Specifications" );
			formatter.addResultField( "Attr_Id", ( short ) 0x9 );
			formatter.addIdWhereField( attrID, "Attr_Id", ( short ) 0x1 );
			// The value is upper-cased before the CLOB comparison. A null value compares only the
			// attribute.
			if ( ! ( attrValue == null ) )
				formatter.addClobEqualsWhereField( attrValue.toUpperCase(), "Attr_Value" );

			// The excluded task is applied only when excludeID has ID format. Otherwise every task
			// counts.
			if ( IdGenerator.isIDFormat( excludeID ) )
				formatter.addIdWhereField( excludeID, "Task_Id", ( short ) 0xB );

			// Add flag for deleted
			formatter.addBooleanWhereField( false, "Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			// No row leaves the count at 0.
			if ( rs.next() )
				resultCount = JdbcUtility.getInt( rs, 1 );
		}
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "countTasksWithAttValue", ex );
			throw ex;
		}
		catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, "countTasksWithAttValue", ex );
			throw ex;
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			}
			catch ( SQLException ignored )
			{
			}
		}
		return resultCount;
	}

	/**
	 * get flag, whether the task has required task specifications
	 * (i.e. WCTTA_Is_Required == true)
	 * 
	 * @param ctx
	 * @param projectId
	 * @param taskId
	 * @return boolean
	 * @throws Exception
	 * @throws SQLException
	 */
	public boolean isTaskHasRequiredSpecifications( AppContext ctx, String projectId, String taskId )
			throws Exception, SQLException
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView( "Project_WCtask_SpecificationQ" );
			
			// check if we get at least one record meeting the search condition
			formatter.addResultField( "PWCTATTR_Task_Id", (short) 0x09 );
			
			formatter.addIdWhereField( projectId, "PWCTATTR_Project_Id", ( short ) 0x1 );
			formatter.addIdWhereField( taskId, "PWCTATTR_Task_Id", ( short ) 0x1 );
			
			// condition is: specification is required
			formatter.addBooleanWhereField( true,  "WCTTA_Is_Required" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );
			int count = 0;

			if ( rs.next() )
			{
				count = JdbcUtility.getInt( rs, 1 );
			}
			// No row or a zero result both give false.
			if ( count > 0 )
			{
				retval = true;
			}
		}
		catch ( SQLException ex )
		{
			_logger.log( Level.SEVERE, "isTaskHasRequiredSpecifications", ex );
			throw ex;
		}
		catch ( Exception ex )
		{
			_logger.log( Level.SEVERE, "isTaskHasRequiredSpecifications", ex );
			throw ex;
		}
		finally
		{
			try
			{
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			}
			catch ( SQLException ignored )
			{
			}
		}
		return retval;
	}

	/**
	 * delete removals at the tables
	 * 
	 * @param ctx
	 * @param age
	 * @param running
	 * @throws SQLException
	 * @throws Exception
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException,	Exception
	{
		// Removal of old rows is delegated to the shared cleanup on the base table. The running
		// flag is passed through unchanged.
		BaseMgr.cleanup(ctx, age, running, "Project_WCTask_Specifications",	new ProjectWcTaskSpecificationDB() );
	}
}
