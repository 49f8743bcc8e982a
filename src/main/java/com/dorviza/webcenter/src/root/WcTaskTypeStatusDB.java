/*
 * Keeps which statuses are allowed for each task type, one row per pair in WCTask_Type_Status, and
 * reads them through a view that also carries status columns (WCS_) and task type columns. Lookups
 * by status name or status id filter that view, and findStatusByTypeAndName builds a status, a
 * task type and the link from one joined row. insert revives a soft-deleted pair instead of
 * duplicating it and rejects a live duplicate. Both soft-delete paths first check PROJECT_WCTASKS
 * and refuse while any task of that type still has the status.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;

public class WcTaskTypeStatusDB extends BaseObjectDB<BaseObject> implements
		IDestroy {
	/**
	 * Physical table that inserts, updates, loads and deletes use.
	 */
	public static final String TABLENAME = "WCTask_Type_Status";
	/**
	 * Joined view used for the lookups, so that a single row carries the link, the status and the
	 * task type columns.
	 */
	public static final String VIEWNAME = "WCtask_type_statusQ";
	
	public class Columns{
		public static final String TASK_TYPE_ID = "Task_Type_ID";
		public static final String STATUS_ID = "Status_ID";

	}
	
	public class ViewColumns{
		//WCtask_type_statusQ
		public static final String ID = "WCT_ID";
		public static final String DELETED = "WCT_Deleted";
		public static final String STATUS_ID = "WCT_Task_Status_ID";
		public static final String TASK_TYPE_ID = "WCT_Task_type_ID";
	}

	
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		
	}

	/**
	 * After the base load succeeds, the status id is read as a string and the task type id through
	 * getID. successfulUpdate is called here, unlike in the specification loader.
	 */
	@Override
	public boolean loadData(ResultSet rs, BaseObject taskType)
			throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, taskType);
		if (retval) {
			try {
				((WcTaskTypeStatus) taskType).setStatusID(JdbcUtility.getString(
						rs, Columns.STATUS_ID));
				((WcTaskTypeStatus) taskType).setTaskTypeID(JdbcUtility.getID(
						rs, Columns.TASK_TYPE_ID));
				taskType.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeStatusDB",
						"loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeStatusDB",
						"loadData", ex.getMessage());
				throw ex;
			}
		}

		return retval;
	}

	/**
	 * Reads only the WCT_-prefixed view columns and does not call the base loader. It returns true
	 * or throws, so callers that test the result always see true when it returns.
	 */
	public boolean loadDataFromView(ResultSet rs, WcTaskTypeStatus status)
			throws Exception {
		boolean retval = false;

		try {
			status.setObjectID(JdbcUtility.getString(rs, ViewColumns.ID));
			status.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			status.setStatusID(JdbcUtility
					.getString(rs, ViewColumns.STATUS_ID));
			status.setTaskTypeID(JdbcUtility.getString(rs,
					ViewColumns.TASK_TYPE_ID));

			status.successfulUpdate();
			retval = true;

		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectTaskDB",
					"loadDataFromView", ex.getMessage());
			throw ex;
		}

		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * The view is filtered by task type id and by status name, plus a non-deleted condition when
	 * addDeletedFlag is set. Only the first row is used, and null is returned when none matches.
	 */
	public WcTaskTypeStatusView findStatusByTypeAndName(AppContext ctx, String taskTypeID, String statusName, boolean addDeletedFlag) throws Exception
	{
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		WcTaskTypeStatusView object = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			formatter.addIdWhereField(taskTypeID, ViewColumns.TASK_TYPE_ID, (short) 1);
			formatter.addStringWhereField(statusName, "WCS_Status_Name", (short) 1, (short) 4);
			if(addDeletedFlag)
				formatter.addBooleanWhereField(false, ViewColumns.DELETED);
			statementString = formatter.getStatement();
	        s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Each helper reads its own prefixed columns from the same result row, so one row
			// yields the three objects without further queries.
			WcTaskTypeStatusDB typeStatusDB = new WcTaskTypeStatusDB();
			WcStatusDB statusDB = new WcStatusDB();
			WcTaskTypeDB typeDB = new WcTaskTypeDB();
			WcTaskType tasktype = null;
			WcTaskTypeStatus taskstatus = null;
			WcStatus status = null;
			
			if (rs.next()) {
				object = new WcTaskTypeStatusView();
				tasktype = new WcTaskType();
				taskstatus = new WcTaskTypeStatus();
				status = new WcStatus();

				if(typeStatusDB.loadDataFromView(rs, taskstatus))
				{
					statusDB.loadDataFromView(rs, status);	
					typeDB.loadDataFromView(rs, tasktype);
					object.setType(tasktype);
					object.setTypeStatus(taskstatus);
					object.setStatus(status);
				}
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeDB","findStatusByTypeAndName", statementString, ex);
			throw ex;
		} catch (Exception ex) {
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
		// Writes through the base class against the status table, using the columns from
		// setupData.
		super.update(ctx, TABLENAME, base);

	}


	/**
	 * insert data stored in given BaseObject to the database
	 * 
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException,
			Exception, NameConflictException {

		// A null status id or task type id raises a plain Exception before any query. When the
		// pair already exists but is deleted, only its Deleted flag changes, because the pair
		// itself is already equal. base is then reloaded from that row, so the Id argument is
		// ignored.
		String statusID = ((WcTaskTypeStatus) base).getStatusID();
		String taskTypeID = ((WcTaskTypeStatus) base).getTaskTypeID();

		if (statusID != null && taskTypeID != null){
			WcTaskTypeStatus existObject = new WcTaskTypeStatus();
			// false includes deleted rows, so a deleted pair can be found and revived.
			existObject = findStatusByTypeAndStatusID(ctx, taskTypeID, statusID, false);

			// if object exist in database
			if (existObject != null) {
				// undelete it
				if (existObject.isDeleted()) {

					existObject.setDeleted(false);
					update(ctx, existObject);

					// pointer to original object to be updated
					Id = existObject.getObjectID();

					// make base identical to original
					((WcTaskTypeStatus) base).clear();
					// Reloading after the update gives base the existing row's id and the stored
					// values.
					load(ctx, Id, base);
				} else {
			    	// else throw exception
			    	throw new Exception("status ID " + statusID + " is already in the task type ID " + taskTypeID);
				}
			} 
			else {
				// A new row is written only when no row for the pair exists at all.
				super.insert(ctx, TABLENAME, Id, base);
			}
		}else
			 throw new Exception("Parameters cannot be null");
	}

	/**
	 * Failures are wrapped in a RuntimeException because this override declares no checked
	 * exceptions.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try {
			formatter.addIdField(Columns.TASK_TYPE_ID, ((WcTaskTypeStatus) object).getTaskTypeID());
			formatter.addIdField(Columns.STATUS_ID, ((WcTaskTypeStatus) object).getStatusID());
			formatter.addBooleanField("Deleted", object.isDeleted());
			
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeStatusDB",
					"setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	// no subitems to be saved
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException,
			Exception {
	}

	/**
	 * The row is loaded first because the usage check needs its status id and task type id, not
	 * its row id. The deletion is refused with SQLForeignKeyException while any task uses the
	 * pair.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
			SQLForeignKeyException, Exception {
		// the status may only be deleted when no task of this task type uses it
		WcTaskTypeStatus status = new WcTaskTypeStatus();
		load(ctx, Id, status);
		
		String taskTypeID = status.getTaskTypeID();

		if (isInUse(ctx, status.getStatusID(), taskTypeID)) {
			throw new SQLForeignKeyException("Status is in use by other objects");
		}

		super.markAsDeleted(ctx, Id, TABLENAME);
	}
	
	/**
	 * Example: for task type T and status S, this returns true if any PROJECT_WCTASKS row has
	 * Task_type_ID T and Task_Status_ID S.
	 */
	private boolean isInUse(AppContext ctx, String statusId, String taskTypeId) throws SQLException, Exception
	{
		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put("Task_type_ID", taskTypeId);
		foriegnKeyTable.put("Task_Status_ID", statusId);
		return super.existByForeignKey(ctx, "PROJECT_WCTASKS", foriegnKeyTable);
	}

	/**
	 * Removes the row by id without the usage check that markAsDeleted makes.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {

		destroy(ctx, Id, TABLENAME);
	}

	/**
	 * Same lookup as findStatusByTypeAndName, but by status id in the WCS_ID column. It returns
	 * only the link object, or null when no row matches.
	 */
	public WcTaskTypeStatus findStatusByTypeAndStatusID(AppContext ctx, String taskTypeID, String statusID, boolean addDeletedFlag) throws Exception
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		WcTaskTypeStatus object = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(VIEWNAME);
			formatter.addIdWhereField(taskTypeID, ViewColumns.TASK_TYPE_ID, (short) 1);
			formatter.addStringWhereField(statusID, "WCS_ID", (short) 1, (short) -1);
			if(addDeletedFlag)
				formatter.addBooleanWhereField(false, ViewColumns.DELETED);
			statementString = formatter.getStatement();
	        s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (rs.next()) {
				object = new WcTaskTypeStatus();
				if(loadDataFromView(rs, object))
				{
					retval = true;
				}
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcTaskTypeDB","findStatusByTypeAndName", statementString, ex);
			throw ex;
		} catch (Exception ex) {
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
		return object;
	}


	/**
	 * Marks the given status of the given task type as deleted,
	 * unless tasks of that type still use it.
	 */
	public void markAsDeletedByStatusAndType(AppContext ctx, String statusId, String taskTypeId) throws SQLForeignKeyException, SQLException,Exception {

		// The usage check runs before anything is marked, so a status still used by tasks of the
		// type stays active.
		if (isInUse(ctx, statusId, taskTypeId)) {
			throw new SQLForeignKeyException("Status is in use by other objects");
		}
		// Keys use the table's own column names, because the soft delete runs against the table
		// and not the view.
		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put(Columns.TASK_TYPE_ID, taskTypeId);
		foriegnKeyTable.put(Columns.STATUS_ID, statusId);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME, null, false);
	}
}
