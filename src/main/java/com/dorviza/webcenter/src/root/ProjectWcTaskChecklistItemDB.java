package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes ProjectWcTaskChecklistItem rows of TABLENAME. loadViewData reads the prefixed
 * ViewColumns names of VIEWNAME instead.
 */
public class ProjectWcTaskChecklistItemDB extends BaseObjectDB<BaseObject>
		implements IDestroy {

	private static final Logger _logger = LogMgr
			.getLogger(ProjectWcTaskChecklistItemDB.class);

	public static final String TABLENAME = "Project_WCTask_Checklist";
	public static final String VIEWNAME = "Project_WCtask_ChecklistQ";

	public class Columns {
		public static final String PROJECT_ID = "Project_ID";
		public static final String TASK_ID = "Task_ID";
		public static final String CHECKLIST_ID = "Checklist_ID";
		public static final String IS_CHECKED = "Is_Checked";
		public static final String CHECKED_BY_USER_ID = "Check_User_ID";
		public static final String CHECKED_BY_DELEGATE_ID = "Check_Delegate_ID";
		public static final String CHECKED_DATE = "Check_Date";
	}

	public class ViewColumns {
		public static final String ID = "PWCTCHK_ID";
		public static final String DELETED = "PWCTCHK_Deleted";
		public static final String LAST_MODIFIED = "PWCTCHK_Last_Modified";
		public static final String PROJECT_ID = "PWCTCHK_Project_ID";
		public static final String TASK_ID = "PWCTCHK_Task_ID";
		public static final String CHECKLIST_ID = "PWCTCHK_Checklist_ID";
		public static final String IS_CHECKED = "PWCTCHK_Is_Checked";
		public static final String CHECKED_BY_USER_ID = "PWCTCHK_Check_User_ID";
		public static final String CHECKED_BY_DELEGATE_ID = "PWCTCHK_Check_Delegate_ID";
		public static final String CHECKED_DATE = "PWCTCHK_Check_Date";
	}

	/**
	 * setupResultFields - dont have to setup the formatter with any result
	 * fields since all columns are in use.
	 **/
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * loadData - main routine to load object from a table row
	 * 
	 * @param rs
	 * @param item
	 * @return
	 * @throws Exception
	 **/
	public boolean loadData(ResultSet rs, ProjectWcTaskChecklistItem item)
			throws Exception {
		boolean retval = false;

		// The base class loads the common fields first. The item fields are read only when that
		// returns true; otherwise false is returned with them untouched.
		retval = super.loadData(rs, item);
		if (retval) {
			try {
				item.setChecklistID(JdbcUtility.getID(rs,
						ProjectWcTaskChecklistItemDB.Columns.CHECKLIST_ID));
				item.setCheckUserID(JdbcUtility.getID(rs,
						ProjectWcTaskChecklistItemDB.Columns.CHECKED_BY_USER_ID));
				item.setCheckDelegateID(JdbcUtility.getID(rs,
						ProjectWcTaskChecklistItemDB.Columns.CHECKED_BY_DELEGATE_ID));
				// getTimestamp gives null for SQL NULL, which leaves the check date null on a
				// fresh item.
				item.setCheckDate(rs.getTimestamp(ProjectWcTaskChecklistItemDB.Columns.CHECKED_DATE));
				item.setIsChecked(JdbcUtility.getBoolean(
						rs,
						ProjectWcTaskChecklistItemDB.Columns.IS_CHECKED));
				item.setProjectID(JdbcUtility.getID(rs,
						ProjectWcTaskChecklistItemDB.Columns.PROJECT_ID));
				item.setTaskID(JdbcUtility.getID(rs,
						ProjectWcTaskChecklistItemDB.Columns.TASK_ID));
				retval = true;
			} catch (Exception ex) {
				_logger.log(Level.SEVERE,
						"ProjectWcTaskChecklistItemDB:loadData", ex);
				// Logged and rethrown, so the caller never gets a true result for a half-loaded
				// item.
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * loadViewData - main routine to load object from a view
	 * 
	 * @param rs
	 * @param item
	 * @return
	 * @throws Exception
	 **/
	public boolean loadViewData(ResultSet rs, ProjectWcTaskChecklistItem item)
			throws Exception {
		boolean retval = false;

		// Unlike loadData, this does not call the base class, so the id, deleted flag and
		// modification time are set here from the view columns.
		try {
			item.setObjectID(JdbcUtility
					.getID(rs, ProjectWcTaskChecklistItemDB.ViewColumns.ID));
			item.setDeleted(JdbcUtility.getBoolean(rs,
					ProjectWcTaskChecklistItemDB.ViewColumns.DELETED));
			item.setModTimeStamp(rs
					.getTimestamp(ProjectWcTaskChecklistItemDB.ViewColumns.LAST_MODIFIED));
			item.setChecklistID(JdbcUtility.getID(rs,
					ProjectWcTaskChecklistItemDB.ViewColumns.CHECKLIST_ID));
			item.setCheckUserID(JdbcUtility.getID(rs,
					ProjectWcTaskChecklistItemDB.ViewColumns.CHECKED_BY_USER_ID));
			item.setCheckDelegateID(JdbcUtility.getID(rs,
					ProjectWcTaskChecklistItemDB.ViewColumns.CHECKED_BY_DELEGATE_ID));
			item.setCheckDate(rs
					.getTimestamp(ProjectWcTaskChecklistItemDB.ViewColumns.CHECKED_DATE));
			item.setIsChecked(JdbcUtility.getBoolean(
					rs,
					ProjectWcTaskChecklistItemDB.ViewColumns.IS_CHECKED));
			item.setProjectID(JdbcUtility.getID(rs,
					ProjectWcTaskChecklistItemDB.ViewColumns.PROJECT_ID));
			item.setTaskID(JdbcUtility.getID(rs,
					ProjectWcTaskChecklistItemDB.ViewColumns.TASK_ID));

			// Called only after every field is read, so an exception part way through leaves the
			// item without it.
			item.successfulUpdate();
			retval = true;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,
					"ProjectWcTaskChecklistItemDB:loadViewData", ex);
			throw ex;
		}
		return retval;
	}

	/**
	 * load - public load routine.
	 * 
	 * @param ctx
	 * @param Id
	 * @param base
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * findProjWcTaskChecklistItem - public method to load
	 * ProjectWcTaskChecklistItem via projectId, taskId and checklistId
	 * 
	 * @param ctx
	 * @param projectId
	 * @param taskId
	 * @param checklistId
	 * @param applyDeletedFlag
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public ProjectWcTaskChecklistItem findProjWcTaskChecklistItem(
			AppContext ctx, String projectId, String taskId, String checklistId, boolean applyDeletedFlag)
			throws SQLException, Exception {
		// Stays null when no row matches. With several matches only the first row is used.
		ProjectWcTaskChecklistItem object;
		object = null;

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);

		formatter.addStringWhereField(projectId, Columns.PROJECT_ID,
				(short) 1, (short) -1);
		formatter.addStringWhereField(taskId, Columns.TASK_ID, (short) 1,
				(short) -1);
		formatter
				.addStringWhereField(checklistId, Columns.CHECKLIST_ID, (short) 1,
						(short) -1);
		
		// When the flag is false, rows marked deleted are matched too.
		if (applyDeletedFlag) {
			formatter.addBooleanWhereField(false, "Deleted");
		}
		String statementString = formatter.getStatement();

		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(statementString)) {
			if (rs.next()) {
				object = new ProjectWcTaskChecklistItem();
				// If loadData returns false, the object is still returned, but without
				// successfulUpdate.
				if (loadData(rs, object)) {
					object.successfulUpdate();
				}
			}
			return object;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE,
					"ProjectWcTaskSpecificationDB:findProjWcTaskChecklistItem",
					ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,
					"ProjectWcTaskSpecificationDB:findProjWcTaskChecklistItem",
					ex);
			throw ex;
		}
	}

	/**
	 * update - public routine to update object
	 * 
	 * @param ctx
	 * @param base
	 * @throws Exception
	 * @throws SQLException
	 **/
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException,
			Exception {
		super.update(ctx, TABLENAME, base);
		// Reached only if the base update did not throw.
		base.successfulUpdate();
	}

	/**
	 * insert - public routine to insert object
	 * 
	 * @param ctx
	 * @param Id
	 * @param base
	 * @throws Exception
	 * @throws NameConflictException
	 * @throws SQLException
	 **/
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception, NameConflictException {
		super.insert(ctx, TABLENAME, Id, base);
		base.successfulUpdate();
	}

	/**
	 * setupData - setup the formatter object to create proper sql statement
	 * 
	 * @param formatter
	 * @param base
	 **/
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base) {

		// Any exception is logged and rethrown, including a ClassCastException for a base that
		// is not a ProjectWcTaskChecklistItem.
		try {
			ProjectWcTaskChecklistItem item = (ProjectWcTaskChecklistItem) base;

			formatter.addIdField(Columns.CHECKED_BY_USER_ID,
					item.getCheckUserID());
			formatter.addIdField(Columns.CHECKED_BY_DELEGATE_ID,
					item.getCheckDelegateID());
			formatter.addIdField(Columns.CHECKLIST_ID, item.getChecklistID());
			formatter.addBooleanField(Columns.IS_CHECKED, item.isIsChecked());
			formatter.addIdField(Columns.PROJECT_ID, item.getProjectID());
			formatter.addIdField(Columns.TASK_ID, item.getTaskID());
			// The item's own check date is never written. The column is added only while the item
			// is checked, so unchecking leaves the stored date as it was.
			if (item.isIsChecked())
				formatter.addTimestampField(Columns.CHECKED_DATE);
			formatter.addBooleanField("Deleted", base.isDeleted());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE,
					"ProjectWcTaskChecklistItemDB:setupData", ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * saveSubitems - main routine to insert/update/delete the subitems of the
	 * base object
	 * 
	 * @param ctx
	 * @param base
	 * @throws Exception
	 * @throws SQLException
	 **/
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base)
			throws SQLException, Exception {
	}

	/**
	 * markAsDeleted - main routine to mark the row as deleted. This does not
	 * actually delete the row, it just marks it.
	 * 
	 * @param ctx
	 * @param Id
	 * @throws Exception
	 * @throws SQLException
	 **/
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
			Exception {
		// Sets the deleted flag only; destroy removes the row.
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * destroy - main routine to delete the row from the database table.
	 * 
	 * @param ctx
	 * @param Id
	 * @throws Exception
	 * @throws SQLException
	 **/
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException,
			Exception {
		super.destroy(ctx, Id, TABLENAME);
	}
}
