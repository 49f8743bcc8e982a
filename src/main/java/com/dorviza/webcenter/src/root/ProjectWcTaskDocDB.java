/*
 * Maps objects linking a project, a task and a document version to and from the
 * Project_WCTask_Documents table, and reads the same links, with the task name added, from a view
 * whose columns carry a PTDV_ prefix. Rows are loaded by object ID or by the project/task/version
 * triple. The base class drives insert and update through the setupData override. Rows are
 * soft-deleted by ID or by the triple, or removed outright through destroy. checkIfDocVersionUsed
 * reports which of a set of document versions still appear in non-deleted rows.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectWcTaskDocDB extends BaseObjectDB<BaseObject> implements
		IDestroy {

	private static final Logger _logger = LogMgr
			.getLogger(ProjectWcTaskDocDB.class);

	/**
	 * Loads, writes and deletes go to the table; the view serves only loadDataFromView, the one
	 * reader of a task name.
	 */
	public static final String TABLENAME = "Project_WCTask_Documents";
	public static final String VIEWNAME = "Project_WCTask_DocVersionQ";

	public class Columns {
		public static final String PROJECT_ID = "Project_ID";
		public static final String TASK_ID = "Task_ID";
		public static final String VERSION_ID = "doc_version_ID";
	}

	public class ViewColumns {
		public static final String ID = "PTDV_ID";
		public static final String DELETED = "PTDV_deleted";
		public static final String LAST_MODIFIED = "PTDV_Last_Modified";
		public static final String PROJECT_ID = "PTDV_Project_ID";
		public static final String TASK_ID = "PTDV_Task_ID";
		public static final String VERSION_ID = "PTDV_doc_version_ID";
		public static final String TASK_NAME = "PTDV_Task_Name";
	}

	/**
	 * The base class fills the common fields first, and the link columns are read only if it
	 * reports success. A doc that is not a ProjectWcTaskDoc fails at the cast, and that error is
	 * logged and rethrown by the RuntimeException branch.
	 */
	@Override
	public boolean loadData(ResultSet rs, BaseObject doc) throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, doc);
		if (retval) {
			try {
				((ProjectWcTaskDoc) doc)
						.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
				((ProjectWcTaskDoc) doc)
						.setVersionID(JdbcUtility.getID(rs, Columns.VERSION_ID));
				((ProjectWcTaskDoc) doc)
						.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				// Runs after the setters so the freshly loaded object is not left flagged as
				// modified.
				doc.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "ProjectTaskDocDB::loadData", ex);
				throw ex;
			} catch (RuntimeException ex) {
				_logger.log(Level.SEVERE, "ProjectTaskDocDB::loadData", ex);
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Does not call the base loader: the ID, deleted flag and timestamp come from the prefixed
	 * view columns too, and a view row must provide all seven.
	 */
	public boolean loadDataFromView(ResultSet rs, BaseObject doc)
			throws SQLException {
		boolean retval = false;

		try {
			doc.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			doc.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			doc.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			((ProjectWcTaskDoc) doc).setTaskID(JdbcUtility.getID(rs,
					ViewColumns.TASK_ID));
			((ProjectWcTaskDoc) doc).setVersionID(JdbcUtility.getID(rs,
					ViewColumns.VERSION_ID));
			((ProjectWcTaskDoc) doc).setProjectID(JdbcUtility.getID(rs,
					ViewColumns.PROJECT_ID));
			((ProjectWcTaskDoc) doc).setTaskName(JdbcUtility.getString(rs,
					ViewColumns.TASK_NAME));
			doc.successfulUpdate();
			retval = true;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectTaskDocDB::loadDataFromView", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "ProjectTaskDocDB::loadDataFromView", ex);
			throw ex;
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base)
			throws SQLException {
		return super.load(ctx, TABLENAME, Id, base);
	}

	public boolean load(AppContext ctx, String projectId, String taskId,
			String versionId, BaseObject base) throws SQLException {
		// Cleared first, so when no row matches, base is left empty and false is returned.
		base.clear();

		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// This override adds nothing, so every table column is selected.
			setupResultFields(formatter);
			formatter.addIdWhereField(projectId, Columns.PROJECT_ID,
					(short) 1);
			formatter.addIdWhereField(taskId, Columns.TASK_ID, (short) 1);
			formatter.addIdWhereField(versionId, Columns.VERSION_ID,
					(short) 1);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// If several rows share the triple, only the first one read is loaded.
			if (rs.next()) {
				retval = loadData(rs, base);
				if (retval) {
					base.successfulUpdate();
				}
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectDocDB::load", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "ProjectDocDB::load", ex);
			throw ex;
		} finally {
			// Errors while closing are swallowed so they cannot hide an exception already thrown
			// from the try block.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException ex) {
			}
		}
		return retval;
	}

	public void markAsDeleted(AppContext ctx, String Id)
			throws SQLForeignKeyException, SQLException, Exception {
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Soft-deletes by matching the project, task and version values together instead of by row ID.
	 */
	public void markAsDeleted(AppContext ctx, String projectID, String taskID,
			String docVersionID) throws SQLForeignKeyException, SQLException,
			Exception {
		// Hashtable rejects null values, so a null ID here throws NullPointerException before
		// anything reaches the database.
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();

		foriegnKeyTable.put(Columns.PROJECT_ID, projectID);
		foriegnKeyTable.put(Columns.TASK_ID, taskID);
		foriegnKeyTable.put(Columns.VERSION_ID, docVersionID);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME, null,
				false);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException,
			Exception {
		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception {
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base)
			throws SQLException, Exception {
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * The base insert and update call this to fill the written columns: the three link IDs and the
	 * Deleted flag.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject projTaskDoc) {
		// Exceptions are logged and rethrown.
		try {
			formatter.addIdField(ProjectWcTaskDocDB.Columns.TASK_ID,
					((ProjectWcTaskDoc) projTaskDoc).getTaskID());
			formatter.addIdField(ProjectWcTaskDocDB.Columns.VERSION_ID,
					((ProjectWcTaskDoc) projTaskDoc).getVersionID());
			formatter.addIdField(ProjectWcTaskDocDB.Columns.PROJECT_ID,
					((ProjectWcTaskDoc) projTaskDoc).getProjectID());
			formatter.addBooleanField("Deleted", projTaskDoc.isDeleted());
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "ProjectTaskDocDB::setupData", ex);
			// Wrapped because this override declares no checked exceptions.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException,
			Exception {
		super.destroy(ctx, Id, TABLENAME);
	}

	/**
	 * Hands the table name and a fresh instance to BaseMgr.cleanup; age and running are passed
	 * through unchanged.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running)
			throws SQLException, Exception {

		BaseMgr.cleanup(ctx, age, running, TABLENAME,
				new ProjectWcTaskDocDB());
	}

	/**
	 * Returns those given version IDs that occur in at least one non-deleted row, each listed
	 * once. For example, with input [A, B, C], where A has two live rows and C only deleted rows,
	 * the result is [A]. The order is whatever the query returns.
	 */
	public List<String> checkIfDocVersionUsed(AppContext ctx,
			List<String> docVersions) {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setDistinct(true);

		formatter.setView(TABLENAME);

		formatter.addResultField(Columns.VERSION_ID);
		formatter.addBooleanWhereField(false, "Deleted");
		formatter.addIdSetWhereField(docVersions, Columns.VERSION_ID);

		try (Statement s = ctx.getConnection().createStatement();
				ResultSet rs = s.executeQuery(formatter.getStatement())) {

			List<String> result = new ArrayList<String>();

			while (rs.next()) {
				result.add(JdbcUtility.getID(rs, ProjectWcTaskDocDB.Columns.VERSION_ID));
			}

			return result;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectWCTaskDocDB::checkIfDocVersionUsed", ex);
			// SQL failures reach callers as a WebCenterRemoteException tagged
			// UNKNOWNSQLEXCEPTION_TAG, not as a SQLException.
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}

	}
}
