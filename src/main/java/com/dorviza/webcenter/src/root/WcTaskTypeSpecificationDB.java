/*
 * Keeps the rows that attach a specification (attribute) to a task type in
 * WCTask_Type_Specification_Map, each with a required flag and a display order. Rows are read
 * either from table columns, where base fields come from BaseObjectDB, or from the WCTTA_-prefixed
 * view columns, which are all read here. insert looks up the same specification/task-type pair
 * first, including soft-deleted rows, and revives a deleted row instead of adding a second one; a
 * live duplicate is rejected. Deletion is soft, by id or by the pair, and
 * markAsDeletedBySpecificationAndType carries it over to the project task specifications of tasks
 * of that type.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;

public class WcTaskTypeSpecificationDB extends BaseObjectDB<BaseObject> implements
		IDestroy {

	/**
	 * Physical table used for every select, insert, update and delete in this class.
	 */
	public static final String TABLENAME = "WCTask_Type_Specification_Map";
	public static final String VIEWNAME = "WCTask_Type_SpecificationsQ";
	
	public class Columns{
		public static final String TASKTYPE_ID = "Task_Type_ID";
		public static final String ATTRIBUTE_ID = "Attr_Id";
		public static final String IS_REQUIRED = "Is_Required";
		public static final String DISPLAY_ORDER = "Display_order";
	}
	
	/**
	 * Column names of the view, all prefixed with WCTTA_; only loadViewData reads them.
	 */
	public class ViewColumns{
		public static final String ID = "WCTTA_Id";
		public static final String DELETED = "WCTTA_Deleted";
		public static final String LAST_MODIFIED = "WCTTA_Last_Modified";

		public static final String TASKTYPE_ID = "WCTTA_Task_Type_ID";
		public static final String ATTRIBUTE_ID = "WCTTA_Attr_ID";
		public static final String IS_REQUIRED = "WCTTA_Is_Required";
		public static final String DISPLAY_ORDER = "WCTTA_Display_order";
	}
	
	/**
	 * Base columns are loaded first; the specification fields are filled only when the base load
	 * reports success, so a false result leaves them untouched. The object must be a
	 * WcTaskTypeSpecification, or the cast throws a ClassCastException, which is logged and
	 * rethrown like any other runtime error.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject typeAttribute)
			throws SQLException {
		boolean retval = false;
		retval = super.loadData(rs, typeAttribute);
		if (retval) {			
			try {							
				((WcTaskTypeSpecification)typeAttribute).setSpecificationID(JdbcUtility.getString(rs, Columns.ATTRIBUTE_ID));
				((WcTaskTypeSpecification)typeAttribute).setIsRequired(JdbcUtility.getBoolean(rs, Columns.IS_REQUIRED));
				((WcTaskTypeSpecification)typeAttribute).setTaskTypeID(JdbcUtility.getString(rs, Columns.TASKTYPE_ID));
				((WcTaskTypeSpecification)typeAttribute).setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB",
						"loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB",
						"loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * Unlike loadData, this does not call the base loader: id, deleted flag and timestamp are read
	 * here from the prefixed view columns. It returns true or throws.
	 */
	protected boolean loadViewData(ResultSet rs, BaseObject typeAttribute)
			throws SQLException {
		boolean retval = false;

		try {			
			((WcTaskTypeSpecification)typeAttribute).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			((WcTaskTypeSpecification)typeAttribute).setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			((WcTaskTypeSpecification)typeAttribute).setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			
			((WcTaskTypeSpecification)typeAttribute).setSpecificationID(JdbcUtility.getString(rs, ViewColumns.ATTRIBUTE_ID));
			((WcTaskTypeSpecification)typeAttribute).setIsRequired(JdbcUtility.getBoolean(rs, ViewColumns.IS_REQUIRED));
			((WcTaskTypeSpecification)typeAttribute).setTaskTypeID(JdbcUtility.getString(rs, ViewColumns.TASKTYPE_ID));
			((WcTaskTypeSpecification)typeAttribute).setDisplayOrder(JdbcUtility.getInt(rs, ViewColumns.DISPLAY_ORDER));
			
			// Called only after every field is set, so a failing column read leaves the object
			// without this call.
			typeAttribute.successfulUpdate();
			retval = true;
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB",
					"loadData", ex.getMessage());
			throw ex;
		} catch (RuntimeException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB",
					"loadData", ex.getMessage());
			throw ex;
		}
		return retval;
	}


	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Returns the first row for the pair, or null when none matches. With applyDeletedFlag false,
	 * deleted rows are returned too, which insert needs in order to find rows it can revive. A
	 * found object is marked loaded and not modified, so it starts with no pending changes.
	 */
	public WcTaskTypeSpecification findAttributeInTaskType(AppContext ctx, String attrId, String taskTypeId, boolean applyDeletedFlag) throws SQLException {
		WcTaskTypeSpecification object = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The formatter comes from the context, so it is cleared before the view and the
			// conditions of this query are set.
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(attrId, Columns.ATTRIBUTE_ID, (short) 1, (short) -1);
			formatter.addStringWhereField(taskTypeId, Columns.TASKTYPE_ID, (short) 1, (short) -1);
			if(applyDeletedFlag)
				formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
	        s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				object = new WcTaskTypeSpecification();
				loadData(rs, object);
				object.setLoaded(true);
				object.setModified(false);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB","findAttributeCategory", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "AttributeCategoryDB","findAttributeCategory", statementString, ex);
			throw ex;
		}
		finally {
			// Errors while closing are swallowed so that they cannot replace the result or the
			// exception already being thrown.
			try {
				if(rs != null)
					rs.close();
				if(s != null)
					s.close();
			} catch (SQLException ex) {
				
			}
		}
		
		return object;
	}
	
	/**
	 * updates or deletes record in a database based on state of object
	 * 
	 * @throws Exception 
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException,
			Exception {
		// Writes through the base class against the map table; the columns come from setupData.
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * insert data stored in given BaseObject to the database
	 * 
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException,
			Exception {

		// Both the specification id and the task type id must be non-null, or a plain Exception is
		// thrown before any database access. Example: if (A, T) exists but is deleted, that row is
		// undeleted with the new required flag and display order, and base is reloaded from it, so
		// the Id argument is ignored and base ends up with the existing row's id.
		String attrId = ((WcTaskTypeSpecification) base).getSpecificationID();
		String taskTypeID = ((WcTaskTypeSpecification) base).getTaskTypeID();
		int newDisplayOrder = ((WcTaskTypeSpecification) base).getDisplayOrder();
		
		if (attrId != null && taskTypeID != null){
			WcTaskTypeSpecification existObject = new WcTaskTypeSpecification();
			// false makes the lookup include deleted rows, so a deleted pair is revived rather
			// than duplicated.
			existObject = findAttributeInTaskType(ctx, attrId, taskTypeID, false);

			// if object exist in database
			if (existObject != null) {
				// undelete it
				if (existObject.isDeleted()) {

					// preserve required flag since it may change
					boolean isRequired = ((WcTaskTypeSpecification)base).isRequired();
					existObject.setDeleted(false);									
					existObject.setIsRequired(isRequired);
					existObject.setDisplayOrder(newDisplayOrder);
					// The revived row must be written before the reload below, or base would be
					// loaded with the old deleted state.
					update(ctx, existObject);

					// pointer to original object to be updated
					Id = existObject.getObjectID();

					// make base identical to original
					((WcTaskTypeSpecification) base).clear();
					// Clearing and reloading makes the caller's object match the stored row, id
					// included.
					load(ctx, Id, base);
				} else {
			    	// else throw exception
			    	throw new Exception("Attribute ID " + attrId + " is already in the task type ID " + taskTypeID);
				}
			} else {
				// Only when no row exists for the pair, deleted or not, is a new row inserted
				// under the given Id.
				super.insert(ctx, TABLENAME, Id, base);
			}
		}else
			throw new Exception("Parameters cannot be null");
	}


	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		//nothing
	}


	/**
	 * Any failure is logged and wrapped in a RuntimeException, because this override declares no
	 * checked exceptions.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try {
			formatter.addIdField(Columns.ATTRIBUTE_ID, ((WcTaskTypeSpecification) object).getSpecificationID());
			formatter.addIdField(Columns.TASKTYPE_ID, ((WcTaskTypeSpecification) object).getTaskTypeID());
			formatter.addBooleanField(Columns.IS_REQUIRED, ((WcTaskTypeSpecification) object).isRequired());
			formatter.addIntField(Columns.DISPLAY_ORDER, ((WcTaskTypeSpecification) object).getDisplayOrder());
			formatter.addBooleanField("Deleted", object.isDeleted());
			
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeSpecificationDB",
					"setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	// no subitems to be saved
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException,
			Exception {
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
			Exception, SQLForeignKeyException {

		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Soft-deletes by the pair of key columns instead of by row id.
	 */
	@Override
	public void markAsDeleted(AppContext ctx, String specID, String taskTypeID)
			throws SQLForeignKeyException, SQLException {
		Hashtable foriegnKeyTable = new Hashtable();

		foriegnKeyTable.put(Columns.ATTRIBUTE_ID, specID);
		foriegnKeyTable.put(Columns.TASKTYPE_ID, taskTypeID);

		markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME, "", false);
	}

	/**
	 * Marks the project task specifications of the given specification as deleted
	 * for all project tasks of the given task type.
	 */
	public void markAsDeletedBySpecificationAndType(AppContext ctx,
			String specID, String taskTypeID) throws SQLForeignKeyException,
			SQLException,Exception {

		// The subquery selects the IDs of PROJECT_WCTASKS rows of the given task type. The
		// appended condition ties each task's project to the outer Project_WCTask_Specifications
		// row's project, so only specifications in the task's own project are matched. Every
		// matching row with Attr_Id equal to specID is set Deleted in a single statement.
		String subStatementString;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.addResultField("ID");
		formatter.setView("PROJECT_WCTASKS");
		formatter.addIdWhereField(taskTypeID, "Task_type_ID",
				(short) 1);
		subStatementString = formatter.getStatement();
		
		String tasksProjID = "PROJECT_WCTASKS.Project_ID";
		String specProjID = "Project_WCTask_Specifications.Project_Id";
		// Appended as raw text after the generated statement, so it adds one more AND condition to
		// the subquery's WHERE clause.
		subStatementString = subStatementString + " AND " + tasksProjID  + "=" + specProjID;
		
		SqlUpdateFormatter updateformatter = ctx.getSqlUpdateFormatter();
		updateformatter.clear();
		updateformatter.setView("Project_WCTask_Specifications");
		updateformatter.addBooleanField("Deleted", true);
		// The whole subquery text is passed as the value that Task_Id is compared with.
		updateformatter.addStringWhereField(subStatementString,
				"Task_Id", (short) 9, (short) -1);
		updateformatter.addIdWhereField(specID, "Attr_Id", (short) 1);
		String statementString = updateformatter.getUpdateStatement();
		
		Statement s = null;
		try {
			s = ctx.getConnection().createStatement();
			// Matching zero rows is not an error; the statement simply changes nothing.
			s.executeUpdate(statementString);
		} 
		catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "BaseObjectDB",
					"markAsDeletedBySpecificationAndType", statementString, ex);
			throw ex;
		} finally {
			try {
				if(s != null)
					s.close();
			} catch (SQLException ex) {
				
			}
		}
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException {
		destroy(ctx, Id, TABLENAME);
	}

	/**
	 * Returns an empty string when AttributeDB has no attribute for specID, otherwise that
	 * attribute's unit type id.
	 */
	public static String getSpecificationUnit(AppContext ctx, String specID) throws SQLException
	{
		String unitID = "";
		Attribute specification = AttributeDB.getAttribute(specID);
		if(specification != null)
			unitID = specification.getUnitTypeID();
		return unitID;
	}
	
	/**
	 * Reads only non-deleted rows of the task type and takes the first column of the first result
	 * row. It returns 0 when there is no row, for example for a task type with no specifications
	 * yet.
	 */
	public int getLatestDisplayOrder(AppContext ctx, String taskTypeId) throws SQLException {
		int maxDisplayOrder = 0;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addResultField(Columns.DISPLAY_ORDER, (short) 11);
			formatter.addStringWhereField(taskTypeId, Columns.TASKTYPE_ID, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
	        s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				maxDisplayOrder = JdbcUtility.getInt(rs, 1);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeDB","findStatusByTypeAndName", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeDB","findStatusByTypeAndName", statementString, ex);
			throw ex;
		}
		finally {
			try {
				if(rs != null)
					rs.close();
				if(s != null)
					s.close();
			} catch (SQLException ex) {
				
			}
		}
		return maxDisplayOrder;
	}
}
