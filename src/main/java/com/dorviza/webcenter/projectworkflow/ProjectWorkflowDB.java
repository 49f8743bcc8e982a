/*
 * Persists ProjectWorkflow rows through the BaseObjectDB template: the base class drives load,
 * insert, update and delete with this table name, while loadData and setupData map the two ID
 * columns and the deleted flag. loadByProjectID adds a lookup by project through a direct
 * parameterized query.
 */
package com.dorviza.webcenter.projectworkflow;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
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
 * Maps the workflow connection of a project to the PROJECT_WORKFLOW table.
 */
public class ProjectWorkflowDB extends BaseObjectDB<ProjectWorkflow> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(ProjectWorkflowDB.class);

	public static final String TABLENAME = "PROJECT_WORKFLOW";

	public class Columns
	{
		public static final String PROJECT_ID = "Project_Id";
		public static final String DOC_FOLDER_ID = "Doc_Folder_Id";
	}

	@Override
	protected boolean loadData(ResultSet rs, ProjectWorkflow object) throws SQLException
	{
		// Columns are read only when the base class accepted the row.
		boolean retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				object.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				object.setDocFolderID(JdbcUtility.getID(rs, Columns.DOC_FOLDER_ID));
				// Called after the setters, which set _Modified whenever a read value differs from
				// the current one.
				object.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				// Logged with the class and method name, then rethrown unchanged so the caller
				// still sees the failure.
				_logger.logp(Level.SEVERE, "ProjectWorkflowDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String id, ProjectWorkflow object) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, object);
	}

	@Override
	public void insert(AppContext ctx, String id, ProjectWorkflow object) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, object);
	}

	@Override
	public void update(AppContext ctx, ProjectWorkflow object) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, object);
	}

	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		markAsDeleted(ctx, id, TABLENAME);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, ProjectWorkflow object)
	{
		// Deleted is written on every save alongside the two IDs; it is the flag that
		// loadByProjectID filters on.
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addIdField(Columns.PROJECT_ID, object.getProjectID());
		formatter.addIdField(Columns.DOC_FOLDER_ID, object.getDocFolderID());
	}

	@Override
	protected void saveSubitems(AppContext ctx, ProjectWorkflow object) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException
	{
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * Returns the workflow connection of the project, or null when it has none. With
	 * notDeletedOnly, deleted connections are not found.
	 */
	public ProjectWorkflow loadByProjectID(AppContext ctx, String projectID, boolean notDeletedOnly) throws SQLException
	{
		// The project ID is bound as a parameter, not concatenated; only the optional Deleted = 0
		// filter is added to the text.
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + Columns.PROJECT_ID + " = ?" + (notDeletedOnly ? " AND Deleted = 0" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, projectID);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first row is read; without ORDER BY, which row comes first when several
				// match is up to the database.
				if (rs.next())
				{
					ProjectWorkflow workflow = new ProjectWorkflow();
					loadData(rs, workflow);
					return workflow;
				}
			}
		}
		// Reached when no row matches; statement and result set are closed by try-with-resources,
		// while the connection from ctx is not closed here.
		return null;
	}
}
