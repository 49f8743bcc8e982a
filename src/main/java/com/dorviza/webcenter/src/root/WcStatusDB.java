/*
 * Maps rows of the WC_Statuses table to WcStatus objects and writes them back, on top of the
 * generic load, insert, update, delete and image helpers of BaseObjectDB. Reads come from plain
 * table columns (loadData), WCS_-prefixed view columns (loadDataFromView) or WCT_ task-status
 * columns (loadDataFromTaskStatusPart). Each query builds its SQL with the context's shared
 * SqlSelectFormatter, cleared first so no earlier conditions leak in. Insert and update reject a
 * status name already in use. Deletion is a soft delete guarded by built-in names and by
 * references from project tasks.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcStatusDB extends BaseObjectDB<WcStatus> implements IDestroy {
	private final static Logger _logger = LogMgr.getLogger(WcStatusDB.class);
	/**
	 * Used both as the table name for writes and as the view name for selects in this class.
	 */
	public final static String TABLENAME = "WC_Statuses";
	
	@Override
	protected String tableName() {
		return TABLENAME;
	}
	
	@Override
	protected WcStatus makeItem() {
		return new WcStatus();
	}

	/**
	 * Column names in WC_Statuses itself, read by loadData and written by setupData.
	 */
	public class Columns {
		public final static String STATUS_NAME = "Status_Name";
		public final static String STATUS_TYPE = "Status_Type";
		public final static String STATUS_LANG_TAG = "Translation_Tag";
		public final static String DISPLAY_ORDER = "Display_Order";
		public final static String ICON_URL = "Icon_URL";

		/**
		 * Image column, used only by loadImage and updateImage and never read by loadData or
		 * written by setupData.
		 */
		public final static String REAL_IMAGE = "real_image";
	}

	/**
	 * WCS_-prefixed names used only by loadDataFromView, which also reads the ID and deleted flag
	 * itself instead of leaving them to the base class.
	 */
	public class ViewColumns {
		public final static String ID = "WCS_ID";
		public final static String DELETED = "WCS_Deleted";
		public final static String STATUS_NAME = "WCS_Status_Name";
		public final static String STATUS_LANG_TAG = "WCS_Translation_Tag";
		public final static String ICON_URL = "WCS_Icon_URL";
		public final static String DISPLAY_ORDER = "WCS_Display_Order";
		public final static String STATUS_TYPE = "WCS_Status_Type";
	}
	
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		/* by default everything from the view is already selected */
	}

	@Override
	public boolean loadData(ResultSet rs, WcStatus status) throws SQLException {
		boolean retval = false;
		// Status-specific columns are read only when the base class accepted the row; otherwise
		// the method returns false with those fields untouched.
		retval = super.loadData(rs, status);
		if (retval) {
			try {
				status.setStatusName(JdbcUtility.getString(rs, Columns.STATUS_NAME));
				status.setStatusType(JdbcUtility.getShort(rs, Columns.STATUS_TYPE));
				status.setLanguageTag(JdbcUtility.getString(rs, Columns.STATUS_LANG_TAG));
				status.setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
				status.setIconName(JdbcUtility.getString(rs, Columns.ICON_URL));
				status.successfulUpdate();	//set as updated
				retval = true;
			} catch (SQLException ex) {
				_logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "loadData", ex.getMessage());
				throw(ex);
			} catch (RuntimeException ex) {
				_logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "loadData", ex.getMessage());
				throw(ex);
			}
		}
		return retval;
	}

	/**
	 * Unlike loadData, this does not call the base class, so every field it needs comes from the
	 * WCS_ columns of the same row.
	 */
	public boolean loadDataFromView(ResultSet rs, WcStatus status) throws Exception {
		boolean retval = false;

		try {
			status.setObjectID(JdbcUtility.getString(rs, ViewColumns.ID));
			status.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			status.setStatusName(JdbcUtility.getString(rs, ViewColumns.STATUS_NAME));
			status.setStatusType(JdbcUtility.getShort(rs, ViewColumns.STATUS_TYPE));
			status.setLanguageTag(JdbcUtility.getString(rs, ViewColumns.STATUS_LANG_TAG));
			status.setDisplayOrder(JdbcUtility.getInt(rs, ViewColumns.DISPLAY_ORDER));
			status.setIconName(JdbcUtility.getString(rs, ViewColumns.ICON_URL));
			status.successfulUpdate(); // set as updated
			retval = true;

		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
			throw (ex);
		}
		return retval;
	}
	
	/**
	 * Reads a status from WCT_ task-status columns; display order and icon are not present there,
	 * so those fields keep whatever the WcStatus object already held.
	 */
	public boolean loadDataFromTaskStatusPart(ResultSet rs, WcStatus status) throws Exception {
		boolean retval = false;

		try {
			status.setObjectID(JdbcUtility.getString(rs, "WCT_Task_Status_ID"));
			status.setStatusName(JdbcUtility.getString(rs, "WCT_Task_Status_Name"));
			status.setStatusType(JdbcUtility.getShort(rs, "WCT_Task_Status_Type"));
			status.setLanguageTag(JdbcUtility.getString(rs, "WCT_Task_Status_Transl_Tag"));
			status.successfulUpdate(); // set as updated
			retval = true;

		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ProjectTaskDB", "loadDataFromView", ex.getMessage());
			throw (ex);
		}
		return retval;		

	}

	public boolean load(AppContext ctx, String Id, WcStatus base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Returns only the first matching row, or null when nothing matches; with addDeletedFlag true,
	 * rows whose Deleted column is true are excluded.
	 */
	public WcStatus findStatusByName(AppContext ctx, String statusName, boolean addDeletedFlag) throws SQLException {
		String statementString = "";
		Statement statement = null;
		ResultSet rs = null;
		WcStatus status = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addStringWhereField(statusName,
					WcStatusDB.Columns.STATUS_NAME, (short) 1, (short) 4);
			if (addDeletedFlag) {
				formatter.addBooleanWhereField(false, "Deleted");
			}
		
			statementString = formatter.getStatement();
			statement = ctx.getConnection().createStatement();
			rs = statement.executeQuery(statementString);
			if (rs.next()) {
				status = new WcStatus();
				this.loadData(rs, status);
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "WcTaskTypeDB", "findStatusByTypeAndName", statementString, ex);
			throw (ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ex) {
			}
		}
		return status;
	}

	@Override
	public void update(AppContext ctx, WcStatus base) throws SQLException, Exception {
		String name = base.getStatusName();
		String objID = base.getObjectID();
		// The object's own ID is passed along with the name to the base-class check, and a
		// conflict aborts before any row is written.
		if (checkNameOnUpdate(ctx, TABLENAME, Columns.STATUS_NAME, name, objID))
			throw(new NameConflictException("Name is in use."));
		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, WcStatus base) throws SQLException, Exception, NameConflictException {
		// A name clash stops the insert with NameConflictException before the base class writes
		// anything.
		if (existByName(ctx, TABLENAME, Columns.STATUS_NAME, base.getStatusName()))
			throw(new NameConflictException("Name is in use."));
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Fills the insert or update statement; setupData declares no checked exceptions, so any
	 * failure is wrapped in a RuntimeException.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, WcStatus object) {
		try {
			formatter.addBooleanField("Deleted", object.isDeleted());
			formatter.addStringField(Columns.STATUS_NAME, object.getStatusName(), false);
			formatter.addShortField(Columns.STATUS_TYPE, object.getStatusType());
			formatter.addStringField(Columns.STATUS_LANG_TAG, object.getLanguageTag(), false);
			formatter.addIntField(Columns.DISPLAY_ORDER, object.getDisplayOrder());
			// The icon column is added only when the icon was changed, so an update without a new
			// icon leaves the stored value out of the statement.
			if (object.isModifiedIcon()) {
				formatter.addStringField(Columns.ICON_URL, object.getIconName(), false);
			}
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "WcTaskTypeStatusDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, WcStatus object) throws SQLException, Exception {
		//nothing
	}

	/**
	 * Order matters: load the row, refuse built-in names, refuse if a project task still uses the
	 * status, then soft-delete the linked WCTask_Type_Status rows and finally the status row.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, SQLForeignKeyException, Exception {
		WcStatus deleteStatus = new WcStatus();

		this.load(ctx, Id, deleteStatus);
		String statusName = deleteStatus.getStatusName();

		// Comparison ignores case, so a status named "in progress" or "COMPLETED" is also refused.
		if ((statusName.compareToIgnoreCase("Created") == 0) ||
			(statusName.compareToIgnoreCase("In Progress") == 0) ||
			(statusName.compareToIgnoreCase("Completed") == 0)) {
			throw new Exception("Cannot delete " + statusName + " status.");
		}

		// Thrown before anything is marked, so a referenced status leaves both tables unchanged.
		if (isInUse(ctx, Id))
			throw(new SQLForeignKeyException("Status is in use by other objects"));
		
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();

		foriegnKeyTable.put("Status_ID", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "WCTask_Type_Status", null, false);
		super.markAsDeleted(ctx, Id, TABLENAME, Columns.STATUS_NAME, false);
	}

	/**
	 * A status counts as in use when any PROJECT_WCTASKS row has this ID in Task_Status_ID.
	 */
	private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception {
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();

		foriegnKeyTable.put("Task_Status_ID", Id);
		boolean isInUse = super.existByForeignKey(ctx, "PROJECT_WCTASKS", foriegnKeyTable);
		return isInUse;
	}

	/**
	 * Queries project_wctasksQ for tasks whose WCT_Task_Status_ID equals statusID and reads the
	 * first column of the first row as an int; the result is true only when that value is above
	 * zero, and false when no row comes back.
	 */
	public boolean isWcStatusInUse(AppContext ctx, String statusID) throws Exception{
		String statementString = "";
		Statement statement = null;
		ResultSet rs = null;

		int count=0;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			
			// Count the tasks in the project_wctasksQ view
			formatter.setView("project_wctasksQ");
					
			formatter.addResultField("WCT_Task_Id", (short) 9);

			// Constrain the search to the given status ID
			formatter.addIdWhereField(statusID, "WCT_Task_Status_ID", (short) 1);
			
			// Get the constructed statement
			statementString = formatter.getStatement();
			statement = ctx.getConnection().createStatement();
			rs = statement.executeQuery(statementString);
			if (rs.next()) {
				count = JdbcUtility.getInt(rs, 1);
			}
			
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "BaseObjectDB", "isTaskTypeInUse", statementString, ex);
			throw (ex);
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "BaseObjectDB", "isTaskTypeInUse", statementString, ex);
			throw (ex);
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} 
			catch (SQLException ex) {								
			}
		}
		return count > 0;
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		super.destroy(ctx, Id, TABLENAME);

	}

	public byte[] loadImage(AppContext ctx, String Id) throws SQLException, Exception {
		return super.loadImage(ctx, TABLENAME, Columns.REAL_IMAGE, Id);
	}
	
	public void updateImage(AppContext ctx, String Id, File imageFile) throws SQLException, Exception {
		super.updateImage(ctx, TABLENAME, Columns.REAL_IMAGE, Id, imageFile);
	}	
	
	/**
	 * Returns the first column of the first row as an int, or 0 when the table yields no rows.
	 */
	public int getLatestDisplayOrder(AppContext ctx) throws Exception {
		String statementString = "";
		Statement statement = null;
		ResultSet rs = null;
		int maxDisplayOrder = 0;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.addResultField(Columns.DISPLAY_ORDER, (short) 11);

			formatter.setView(TABLENAME);

			statementString = formatter.getStatement();
			statement = ctx.getConnection().createStatement();
			rs = statement.executeQuery(statementString);

			if (rs.next()) {
				maxDisplayOrder = JdbcUtility.getInt(rs, 1);
			}

		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, null, "getLatestDisplayOrder", statementString, ex);
			throw (ex);
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, null, "getLatestDisplayOrder", statementString, ex);
			throw (ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (SQLException ex) {
			}
		}
		return maxDisplayOrder;
	}


	/**
	 * Runs the query from getAmountOfReferencesToIconURLQuery and returns the first column of its
	 * first row as an int.
	 */
	public int getAmountOfReferencesToIconURL(AppContext ctx, String iconUrl) throws SQLException {
		String query = getAmountOfReferencesToIconURLQuery(ctx, iconUrl, Columns.ICON_URL, TABLENAME);
		try (Statement statement = ctx.getConnection().createStatement()) {
			try (ResultSet rs = statement.executeQuery(query)) {
				rs.next();
				return JdbcUtility.getInt(rs, 1);
			}
		} catch(SQLException e) {
			_logger.log(Level.SEVERE, "WcStatus:getAmountOfReferencesToIconURL", e);
			throw(e);
		}
	}
	
	/**
	 * Static and parameterised by table and column so other tables can reuse it; it matches rows
	 * whose column equals iconURL and whose Deleted flag is false.
	 */
	public static String getAmountOfReferencesToIconURLQuery(AppContext ctx, String iconURL, String columnName, String tableName) {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();

		formatter.addResultField("ID", (short) 9);
		formatter.setView(tableName);
		formatter.addStringWhereField(iconURL, columnName);
		formatter.addBooleanWhereField(false, "Deleted");

		return formatter.getStatement();
	}


	/**
	 * Load status list by IDs.
	 * @param ctx - App Contex object
	 * @param ids - a list of status IDs to load
	 * @return - the list of non-deleted statuses found
	 * @throws SQLException
	 */
	public List<WcStatus> loadStatusListByID(AppContext ctx, Collection<String> ids) throws SQLException {
		// A null or empty ID collection returns a new empty list without touching the database.
		if (!CollectionUtils.checkForValue(ids)) {
			return new ArrayList<WcStatus>();
		}

		final SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addBooleanWhereField(false, "Deleted");
		// Combined with the Deleted condition, IDs of deleted or unknown statuses are simply
		// absent from the result, so the list can be shorter than ids.
		formatter.addIdSetWhereField(ids,"ID");

		try (final Statement statement = ctx.getConnection().createStatement()) {
			try (final ResultSet rs = statement.executeQuery(formatter.getStatement())) {
				final List<WcStatus> statuses = new ArrayList<>();
				while (rs.next()) {
					final WcStatus status = new WcStatus();
					this.loadData(rs,status);
					statuses.add(status);
				}
				return statuses;
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "WcStatusDB::loadStatusListByID", ex);
			throw(ex);
		}
		
	}

}
