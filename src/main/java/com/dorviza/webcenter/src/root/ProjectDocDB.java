/*
 * Reads and writes Project_Docs rows for ProjectDoc objects on top of the generic BaseObjectDB
 * machinery. The load, insert, update, markAsDeleted and destroy methods pass TABLENAME to the
 * inherited versions, which call back into loadData and setupData for the table's own columns. The
 * lookups by project plus document, version or document name all go through loadWhere. It builds
 * one parameterized query and fills the caller's ProjectDoc from the first matching row. A
 * separate reader fills a ProjectDoc from the view's prefixed columns, for callers that query
 * Project_DocumentsQ themselves.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps the documents of projects (ProjectDoc: a document version in a folder of a project) to the
 * Project_Docs table. The Project_DocumentsQ view gives the same rows with the PFDV_ prefix.
 */
public class ProjectDocDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectDocDB.class);

	public static final String TABLENAME = "Project_Docs";
	public static final String VIEWNAME = "Project_DocumentsQ";

	/**
	 * Column names used by the queries, by loadData and by setupData, so a rename must be made
	 * here to reach all three.
	 */
	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_Id";
		public static final String DOC_ID = "Doc_Id";
		public static final String VERSION_ID = "Version_Id";
		public static final String PUSH_THROUGH_STATUS = "PushThrough_Status";
	}

	/**
	 * Names as seen through the view; loadProjDocQViewData and the folder listing in
	 * ProjectDocMgrDB read them.
	 */
	public class ViewColumns
	{
		public static final String ID = "PFDV_Id";
		public static final String DELETED = "PFDV_Deleted";
		public static final String LAST_MODIFIED = "PFDV_Last_Modified";
		public static final String PROJECT_ID = "PFDV_Project_Id";
		public static final String FOLDER_ID = "PFDV_Folder_Id";
		public static final String DOC_ID = "PFDV_Doc_Id";
		public static final String VERSION_ID = "PFDV_Version_Id";
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		// The inherited columns are read first; when that reports no data, the ProjectDoc is left
		// untouched and false is returned.
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			try
			{
				// A base that is not a ProjectDoc throws ClassCastException here, which the catch
				// below logs and rethrows like a SQL failure.
				ProjectDoc pd = (ProjectDoc) base;
				pd.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				pd.setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
				pd.setDocumentID(JdbcUtility.getID(rs, Columns.DOC_ID));
				pd.setVersionID(JdbcUtility.getID(rs, Columns.VERSION_ID));
				pd.setPushThroughStatus(JdbcUtility.getShort(rs, Columns.PUSH_THROUGH_STATUS));
				pd.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "ProjectDocDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Reads a row of Project_DocumentsQ (the PFDV_ columns) into a project document.
	 */
	public boolean loadProjDocQViewData(ResultSet rs, ProjectDoc pd) throws SQLException
	{
		// The inherited loadData is not called, so the common fields are set here from the PFDV_
		// columns; the push-through status is not read and keeps whatever value pd had.
		pd.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
		pd.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
		pd.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
		pd.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
		pd.setFolderID(JdbcUtility.getID(rs, ViewColumns.FOLDER_ID));
		pd.setDocumentID(JdbcUtility.getID(rs, ViewColumns.DOC_ID));
		pd.setVersionID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
		pd.successfulUpdate();
		// Always true; a failing column read ends in SQLException instead.
		return true;
	}

	/**
	 * Looks up by the row's own id, with no Deleted filter added here.
	 */
	public boolean load(AppContext ctx, String id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, base);
	}

	/**
	 * Loads the (not deleted) project document of the given document in the given project.
	 */
	public boolean load(AppContext ctx, String projectID, String docID, ProjectDoc pd) throws SQLException
	{
		return load(ctx, projectID, docID, pd, true);
	}

	/**
	 * Loads the project document of the given document in the given project; with notDeletedOnly
	 * a deleted one is not found.
	 */
	public boolean load(AppContext ctx, String projectID, String docID, ProjectDoc pd, boolean notDeletedOnly) throws SQLException
	{
		// Values are bound in order, so projectID fills the first placeholder and docID the
		// second.
		return loadWhere(ctx, Columns.PROJECT_ID + " = ? AND " + Columns.DOC_ID + " = ?", pd, notDeletedOnly, projectID, docID);
	}

	public boolean loadByProjectIdAndVersionId(AppContext ctx, String projectID, String versionID, ProjectDoc pd) throws SQLException
	{
		return loadByProjectIdAndVersionId(ctx, projectID, versionID, pd, true);
	}

	public boolean loadByProjectIdAndVersionId(AppContext ctx, String projectID, String versionID, ProjectDoc pd, boolean notDeletedOnly)
			throws SQLException
	{
		return loadWhere(ctx, Columns.PROJECT_ID + " = ? AND " + Columns.VERSION_ID + " = ?", pd, notDeletedOnly, projectID, versionID);
	}

	/**
	 * Loads the (not deleted) project document whose document has the given name.
	 */
	public boolean loadByProjectIdAndName(AppContext ctx, String projectID, String docName, ProjectDoc pd) throws SQLException
	{
		return findProjectIdAndDocName(ctx, projectID, docName, pd, true);
	}

	/**
	 * Finds the project document whose document has the given name; returns whether one was found.
	 */
	public boolean findProjectIdAndDocName(AppContext ctx, String projectID, String docName, ProjectDoc pd, boolean notDeletedOnly)
			throws SQLException
	{
		// The Deleted filter applies only to the Project_Docs row; the subquery matches any
		// document row with that name, and loadWhere still keeps only the first match in ID order.
		return loadWhere(ctx, Columns.PROJECT_ID + " = ? AND " + Columns.DOC_ID + " IN (SELECT ID FROM webcenter."
				+ DocumentDB.TABLENAME + " WHERE " + DocumentDB.Columns.NAME + " = ?)", pd, notDeletedOnly, projectID, docName);
	}

	/**
	 * Runs SELECT * with the given condition, binding each value as a string to the placeholders
	 * in order, and loads the first row in ID order into pd. Example: two live rows for one
	 * project and document, with IDs 5 and 9, leave pd holding row 5. Returns false when no row
	 * matches or loadData rejects the row.
	 */
	private boolean loadWhere(AppContext ctx, String condition, ProjectDoc pd, boolean notDeletedOnly, String... values) throws SQLException
	{
		// condition must be built from column names only; caller data goes through values, so it
		// is bound rather than spliced into the SQL.
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + condition + (notDeletedOnly ? " AND Deleted = 0" : "") + " ORDER BY ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
			{
				ps.setString(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && loadData(rs, pd))
				{
					// Set only after loadData succeeded, so a failed lookup leaves the loaded flag
					// as it was.
					pd.setLoaded(true);
					return true;
				}
			}
		}
		catch (SQLException ex)
		{
			// The SQL text is logged with the exception, which is then rethrown so callers still
			// see the failure.
			_logger.logp(Level.SEVERE, "ProjectDocDB", "loadWhere", sql, ex);
			throw ex;
		}
		return false;
	}

	@Override
	public void insert(AppContext ctx, String id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME);
	}

	/**
	 * Left empty: this class adds no result fields of its own.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		// Writes the same columns loadData reads, plus Deleted. The names here and in Columns must
		// agree for a saved row to load back.
		ProjectDoc pd = (ProjectDoc) base;
		formatter.addBooleanField("Deleted", pd.isDeleted());
		formatter.addIdField(Columns.PROJECT_ID, pd.getProjectID());
		formatter.addIdField(Columns.FOLDER_ID, pd.getFolderID());
		formatter.addIdField(Columns.DOC_ID, pd.getDocumentID());
		formatter.addIdField(Columns.VERSION_ID, pd.getVersionID());
		formatter.addShortField(Columns.PUSH_THROUGH_STATUS, pd.getPushThroughStatus());
	}

	/**
	 * Nothing besides the main row is saved.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException
	{
		destroy(ctx, id, TABLENAME);
	}
}
