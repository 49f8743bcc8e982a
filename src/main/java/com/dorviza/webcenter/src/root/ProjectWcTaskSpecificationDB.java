/*
 * Reads and writes project work-center task attribute values, adding a project id and a task id on
 * top of the attribute-value handling inherited from BaseAttributeDB. Each lookup clears the
 * context's shared SqlSelectFormatter, sets the view columns and filters, and runs the query on
 * the context connection. Each row then passes through loadDataFromView, which runs
 * loadDataFromViewBase and then reads the two view id columns. On the write side, the one-argument
 * insert first looks up any row with the same project, task and attribute and passes it to the
 * parent insert. setupData writes both ids ahead of the parent's fields.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectWcTaskSpecificationDB extends BaseAttributeDB implements IDestroy {
	/**
	 * Shared by load, destroy and getTableName, so every table-level operation here addresses the
	 * same table.
	 */
	public static final String TABLENAME = "Project_WCTask_Specifications";
	
	private static final Logger _logger = LogMgr.getLogger(ProjectWcTaskSpecificationDB.class);
	
	/**
	 * Base-table column names; PROJECT_ID and TASK_ID are read in loadData and written in
	 * setupData.
	 */
	public class Columns {
		public static final String PROJECT_ID = "Project_Id"; 
		public static final String TASK_ID = "Task_Id"; 
		public static final String ATTRIBUTE_ID = "Attr_Id";
		public static final String ATTRIBUTE_VALUE = "Attr_Value";
		public static final String ATTRIBUTE_VALUE_XML = "Attr_Value_XML";
		public static final String USES_XML_VALUE = "Uses_XML_Value";
	}
	
	// VIEW
	public class ViewColumns {
		public static final String TASK_ID = "PWCTATTR_Task_Id";
		public static final String PROJECT_ID = "PWCTATTR_Project_Id"; 
	}
	/**
	 * Chosen when loadAll is false; VIEWNAME_VALUES is used when it is true.
	 */
	public static final String VIEWNAME_BASE = "Project_WCtask_Spec_ValueQ";
	public static final String VIEWNAME_VALUES = "ProjTask_Spec_DocRef_ValuesQ";
	public static final String VIEWNAME_ACAT_ALL = "Project_WCtask_SpecificationQ";
	
	/**
	 * Table rows: the parent load runs first, and the ids and base attribute value are read only
	 * if it returns true, so a false from the parent is returned unchanged. A failed cast or
	 * column read is logged and rethrown rather than turned into false.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		boolean retval = false;
		retval = super.loadData(rs, object);
		
		if(retval){
			try{
				((ProjectWcTaskSpecification)object).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
				((ProjectWcTaskSpecification)object).setTaskID(JdbcUtility.getString(rs, Columns.TASK_ID));
				super.loadBaseAttrValue(rs, (BaseAttrValue)object);
				
				retval = true;
			}catch(SQLException ex){
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}catch(RuntimeException  ex){
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}			
		}
		
		return retval;
	}

	/**
	 * Parent fields are added first, then the two id columns, so that loadDataFromView can read
	 * them from the same row.
	 */
	@Override
	public void setupViewResultFields(SqlSelectFormatter formatter, boolean loadAll) {
		// must call parent
		super.setupViewResultFields(formatter, loadAll);
		
		formatter.addResultField(ViewColumns.PROJECT_ID);
		formatter.addResultField(ViewColumns.TASK_ID);
	}
	/**
	 * Calls loadDataFromViewBase rather than the parent's loadDataFromView. The ids are set and
	 * successfulUpdate is called only after that base load returns true.
	 */
	@Override
	public boolean loadDataFromView(ResultSet rs, BaseAttrValue object, boolean loadAll) throws SQLException {
		boolean retval = false;
		retval = this.loadDataFromViewBase(rs, object, loadAll);
		
		if(retval){
			try{
				ProjectWcTaskSpecification specValue = (ProjectWcTaskSpecification)object;
				specValue.setProjectID(JdbcUtility.getString(rs, ViewColumns.PROJECT_ID));
				specValue.setTaskID(JdbcUtility.getString(rs, ViewColumns.TASK_ID));
				
				specValue.successfulUpdate();
			}catch(SQLException ex){
				_logger.log(Level.SEVERE, "loadDataFromView", ex);
				throw ex;
			}catch(RuntimeException ex){
				_logger.log(Level.SEVERE, "loadDataFromView", ex);
				throw ex;
			}
		}
		
		return retval;
	}
	
	public boolean load(AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * find single object: do not load related data, e.g. ACAT values
	 * 
	 * @param ctx
	 * @param projectId
	 * @param taskId
	 * @param attrId
	 * @param applyDeletedFlag
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public ProjectWcTaskSpecification findProjWcTaskAttribute(AppContext ctx, String projectId, String taskId, String attrId, boolean applyDeletedFlag) throws SQLException, Exception{
		// Keeps the default loadAll of false, so the query uses VIEWNAME_BASE.
		return this.findProjWcTaskAttribute(ctx, projectId, taskId, attrId, applyDeletedFlag, false);
	}

	/**
	 * Every row is loaded into one shared object, so later rows overwrite its fields. The result
	 * is null if no row matches, because retval stays false. It is also null as soon as any row
	 * fails to load.
	 */
	public ProjectWcTaskSpecification findProjWcTaskAttribute(AppContext ctx, String projectId, String taskId, String attrId, boolean applyDeletedFlag, boolean loadAll) throws SQLException, Exception{
		ProjectWcTaskSpecification object = null;
		
		boolean retval = false;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try{
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// Clears any fields or filters left on the context's formatter by an earlier query.
			formatter.clear();
			
			setupViewResultFields(formatter, loadAll);
			if (loadAll) {
				formatter.setView(VIEWNAME_VALUES);
			} else {
				formatter.setView(VIEWNAME_BASE);
			}

			formatter.addStringWhereField(projectId, ViewColumns.PROJECT_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(taskId, ViewColumns.TASK_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(attrId, "BATTR_Attr_Id", (short) 1, (short) -1);
			// When true, only rows whose BATTR_Deleted is false are returned; when false, deleted
			// rows also match.
			if(applyDeletedFlag){
				formatter.addBooleanWhereField(false, "BATTR_Deleted");
			}
			
			statementString = formatter.getStatement();
		
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Created once before the loop, not per row, which is why several rows merge into the
			// same instance.
			object = new ProjectWcTaskSpecification();
			while(rs.next()){
				retval = loadDataFromView(rs, object, loadAll);
				if(retval == false){
					break;
				}
			}
			
			if(retval == false){	// no reason to continue, if one record is unsuccessful
				object = null;
			}
			
			return object;
	
		}catch(SQLException ex){
			_logger.log(Level.SEVERE, "findProjWcTaskAttribute", ex);
			throw ex;
		}catch(Exception ex){
			_logger.log(Level.SEVERE, "findProjWcTaskAttribute", ex);
			throw ex;
		}finally{
			// The result set is closed before its statement. Errors while closing are swallowed so
			// they do not replace the return value or an exception already being thrown.
			try{
				if(rs != null)
					rs.close();
				if(s != null)
					s.close();
			}catch(SQLException ex){
			}
		}
	}
	
	/**
	 * find multiple attr values
	 * attribute values for workcenter tasks of project
	 * do not load child values (e.g. ACAT values)
	 * 
	 * @param ctx
	 * @param projectId
	 * @param taskId
	 * @param applyDeletedFlag
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public Map<String, ProjectWcTaskSpecification> findProjWcTaskAttributes(AppContext ctx, String projectId, String taskId, boolean applyDeletedFlag) throws SQLException, Exception{
		// Returns an empty map, never null, when nothing matches. Results are keyed by attribute
		// id, so a repeated id keeps only the last row read. A row that fails to load is skipped
		// instead of stopping the loop.
		Map<String, ProjectWcTaskSpecification> result = new HashMap<>();
		
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try{
			
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			
			// Fixed to false, so this method always reads VIEWNAME_BASE.
			boolean loadAll = false;
			setupViewResultFields(formatter, loadAll);
			formatter.setView(VIEWNAME_BASE);
			
			
			formatter.addStringWhereField(projectId, ViewColumns.PROJECT_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(taskId, ViewColumns.TASK_ID, (short) 1, (short) -1);
			if(applyDeletedFlag){
				formatter.addBooleanWhereField(false, "BATTR_Deleted");
			}
			
			statementString = formatter.getStatement();
		
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			while(rs.next()){
				ProjectWcTaskSpecification spec = new ProjectWcTaskSpecification();
				if(loadDataFromView(rs, spec, loadAll)){
					result.put(spec.getAttributeID(), spec);
				}
			}
			
		}catch(SQLException ex){
			_logger.log(Level.SEVERE, "SQLException in findProjWcTaskAttributes for projectId " + projectId
					+ " and taskId " + taskId, ex);
			throw ex;
		}catch(Exception ex){
			_logger.log(Level.SEVERE, "Exception in findProjWcTaskAttributes for projectId " + projectId
					+ " and taskId " + taskId, ex);
			throw ex;
		}finally{
			// The nested finally closes the statement even if closing the result set throws.
			try{
				if(rs != null)
					rs.close();
			}catch(SQLException ex){
			}finally{
				try{
					if(s != null)
						s.close();
				}catch(SQLException ex){}
			}
		}
		
		return result;
	}

	/**
	 * 
	 * Creates specValueView object from current database record
	 * 
	 * Scenarios:
	 * 		- combine two records with values into one specValueView object
	 * 		- create one specValueView for one record
	 * 
	 * @param rs	- Statement with current record
	 * @param attributeTable - hashtable with SpecValuesView objects
	 * @param key	- attr id to search for in local hashtable
	 * @param loadAll - if related ACAT vales must be loaded
	 * @return newly created view object, or null if an existing object was updated or loading failed
	 * @throws SQLException
	 */
	protected ProjectWcTaskSpecificationView loadSpecValueViewRecord(ResultSet rs, Hashtable<String, ProjectWcTaskSpecificationView> attributeTable, String key, boolean loadAll) throws SQLException{
		// The return value is a new view object on success. It is null both when an existing entry
		// was updated and when loading failed, so callers cannot tell those two cases apart.
		boolean retval = false;
		ProjectWcTaskSpecificationView viewObject = null;
		BaseAttrValue object = null;
		
		//search for IDs (must have ID if there are related ACAT values, must recognize if next tag must be appended)
		if(IdGenerator.isIDFormat(key) && attributeTable.containsKey(key)){
			object = attributeTable.get(key);
			retval = loadDataFromView(rs, object, loadAll);
		} else {
			viewObject = new ProjectWcTaskSpecificationView();
			retval = loadDataFromView(rs, viewObject, loadAll);
			
			if(retval){
				// Required flag and display order are read only when a new view object is created,
				// not when a row is merged into an existing one.
				viewObject.setIsRequired(JdbcUtility.getBoolean(rs, "WCTTA_Is_Required"));
				viewObject.setDisplayOrder(JdbcUtility.getInt(rs, "WCTTA_Display_order"));
				viewObject.successfulUpdate();
					
				// A key that is not in ID format is never stored, so each such row produces its
				// own object.
				if(IdGenerator.isIDFormat(key)){	// "" - must not be added, when the value may be overloaded (BATTR has relation to several ACAT values)
					attributeTable.put(key, viewObject);
				}
				return viewObject;
			}
		}
		return null;
	}
	


	@Override
	public void insert(AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception {
		// Routes through getTableName, which gives the same table as TABLENAME.
		super.insert(ctx, getTableName(), Id, base);
	}
	
	/**
	 * The existing-row lookup passes applyDeletedFlag false, so rows marked deleted still count as
	 * existing. The lookup result, which may be null, goes to the parent insert together with the
	 * new object.
	 */
	@Override
	public void insert(AppContext ctx, BaseObject base) throws SQLException,
			Exception {

		String projectId = ((ProjectWcTaskSpecification)base).getProjectID();
		String taskId = ((ProjectWcTaskSpecification)base).getTaskID();
		String attrId = ((ProjectWcTaskSpecification)base).getAttributeID();
		ProjectWcTaskSpecification existObject = findProjWcTaskAttribute(ctx, projectId, taskId, attrId, false);
		
		super.insert(ctx, existObject, base);
	}

	/**
	 * Adds no result fields of its own; view queries get their columns from setupViewResultFields.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}
	
	/**
	 * setupData declares no checked exceptions, so any exception is wrapped in a RuntimeException
	 * after logging.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try{
			// The project and task ids are added before the fields supplied by the parent. Any
			// exception is logged and rethrown.
			formatter.addIdField(Columns.PROJECT_ID, ((ProjectWcTaskSpecification)object).getProjectID());
			formatter.addIdField(Columns.TASK_ID, ((ProjectWcTaskSpecification)object).getTaskID());

			super.setupData(formatter, object);
		}catch(Exception ex){
			_logger.log(Level.SEVERE, "setupData", ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException,
			Exception {
		destroy(ctx, Id, 2, TABLENAME);
	}

	@Override
	public BaseAttrValue getNewValueObject() {
		return new ProjectWcTaskSpecification();
	}

	@Override
	public String getTableName() {
		return TABLENAME;
	}

	@Override
	public String getFKColumnName() {
		return "Task_Attr_Id";
	}

	@Override
	public String getNewID(AppContext ctx) throws SQLException {
		// Each new id comes from the context's IdGenerator and depends on the context's site id.
		return ctx.getIdGenerator().getProjWcTaskAttrValueID(ctx.getSiteID());
	}
	
}
