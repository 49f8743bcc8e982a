/*
 * Reads ticket parameters into TicketParameter objects, either from Ticket_Parameters rows or from
 * view rows whose columns carry a tp_ prefix. The class is read-only: insert, update, setupData,
 * saveSubitems and markAsDeleted all do nothing. The generic type is BaseObject, so loadData casts
 * its argument and callers must pass a TicketParameter.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class TicketParameterDB extends BaseObjectDB<BaseObject> {
	public static final String TABLENAME = "Ticket_Parameters";

	public class Columns {
		public static final String TASK_ID = "Task_ID";
		public static final String NAME = "Param_Name";
		public static final String LABEL_TAG = "Param_Label_Tag";
		public static final String TYPE = "Param_Type";
	}

	/**
	 * Column names for rows read from a view with tp_-prefixed columns; loadDataFromView reads
	 * these instead of Columns.
	 */
	public class ViewColumns {
		public static final String ID = "tp_Id";
		public static final String DELETED = "tp_Deleted";
		public static final String LAST_MODIFIED = "tp_Last_Modified";
		public static final String TASK_ID = "tp_Task_ID";
		public static final String NAME = "tp_Param_Name";
		public static final String LABEL_TAG = "tp_Param_Label_Tag";
		public static final String TYPE = "tp_Param_Type";
	}

	/**
	 * Common fields are loaded by the base class, and the parameter fields are read only if that
	 * succeeds. Task ID, label and name are read with getID and the type with getInt. Passing a
	 * non-TicketParameter object raises a ClassCastException, which the RuntimeException branch
	 * logs and rethrows.
	 */
	@Override
	public boolean loadData(ResultSet rs, BaseObject param) throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, param);

		if (retval) {
			try {
				((TicketParameter) param).setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
				((TicketParameter) param).setParamLabel(JdbcUtility.getID(rs, Columns.LABEL_TAG));
				((TicketParameter) param).setParamName(JdbcUtility.getID(rs, Columns.NAME));
				((TicketParameter) param).setParamType(JdbcUtility.getInt(rs, Columns.TYPE));

				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "TicketParameterDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "TicketParameterDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * Unlike loadData, this fills every field itself, including ID, Deleted and the modification
	 * timestamp, and reads label and name with getString. It either returns true or throws; it
	 * never returns false.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, TicketParameter param) throws Exception{
		boolean retval = false;

		try{
			param.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			param.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			param.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			param.setParamLabel(JdbcUtility.getString(rs, ViewColumns.LABEL_TAG));
			param.setParamName(JdbcUtility.getString(rs, ViewColumns.NAME));
			param.setTaskID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
			param.setParamType(JdbcUtility.getInt(rs, ViewColumns.TYPE));

			retval = true;
		}catch(Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectTaskParamDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	/**
	 * Loads by ID from Ticket_Parameters through the base class, which then calls loadData above.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject projTaskParam) {
		// no updates
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		// no updates
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		// no inserts
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
		// no subitems
	}

	/**
	 * Returns without touching the row, so asking this class to soft-delete a parameter has no
	 * effect and raises no error.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLForeignKeyException, SQLException, Exception {
		// update not allowed
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		
	}
}
