/*
 * Stores task dependencies in WcTasks_Relations through the BaseObjectDB base class. It finds the
 * relations of a task either as successor or as predecessor, saves new ones under generated ids,
 * and fills ProjectWcTask objects from view rows. One private reader handles both sides of a view
 * row, choosing WCT_ for the task and PRED_ for its predecessor. The public insert, update, load,
 * delete and destroy methods only pass this table's name on to the base class.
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
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps the dependencies between project tasks (WcTaskRelation) to the WcTasks_Relations table.
 * The WcTasks_RelationsQ view gives each dependency with the task (WCT_ columns) and its
 * predecessor (PRED_ columns).
 */
public class WcTasksRelationsDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(WcTasksRelationsDB.class);

	public static final String TABLENAME = "WcTasks_Relations";
	public static final String VIEWNAME = "WcTasks_RelationsQ";

	public class Columns
	{
		/**
		 * The successor is stored as WcTask_Id and the task it waits for as Predecessor_Id.
		 */
		public static final String TASK_ID = "WcTask_Id";
		public static final String PREDECESSOR_ID = "Predecessor_Id";
	}

	/**
	 * Prefixes of the task and of its predecessor in the view.
	 */
	public static final String TASK_PREFIX = "WCT_";
	/**
	 * Each prefix is put in front of a ProjectWcTaskDB column name to address that side of the
	 * view row.
	 */
	public static final String PREDECESSOR_PREFIX = "PRED_";

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		// The relation columns are read only after the base class has read the common columns
		// successfully.
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			WcTaskRelation relation = (WcTaskRelation) base;
			relation.setTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
			relation.setPredecessorID(JdbcUtility.getID(rs, Columns.PREDECESSOR_ID));
			// Runs after the setters, which raise _Modified on the values they change.
			relation.successfulUpdate();
		}
		return retval;
	}

	/**
	 * Reads the task of a view row (the successor of the dependency).
	 */
	public boolean loadParentTaskDataFromView(ResultSet rs, ProjectWcTask task) throws SQLException
	{
		return loadTaskDataFromView(rs, task, TASK_PREFIX);
	}

	/**
	 * Reads the predecessor of a view row.
	 */
	public boolean loadPredecessorDataFromView(ResultSet rs, ProjectWcTask task) throws SQLException
	{
		return loadTaskDataFromView(rs, task, PREDECESSOR_PREFIX);
	}

	/**
	 * For example, with PRED_ the id column is PRED_Id. Both sides of the row go through this
	 * method, so the two column sets must match except for their prefix.
	 */
	private boolean loadTaskDataFromView(ResultSet rs, ProjectWcTask task, String prefix) throws SQLException
	{
		try
		{
			task.setObjectID(JdbcUtility.getID(rs, prefix + "Id"));
			task.setDeleted(JdbcUtility.getBoolean(rs, prefix + "Deleted"));
			task.setModTimeStamp(rs.getTimestamp(prefix + "Last_Modified"));
			task.setProjectID(JdbcUtility.getID(rs, prefix + ProjectWcTaskDB.Columns.PROJECT_ID));
			task.setName(JdbcUtility.getString(rs, prefix + ProjectWcTaskDB.Columns.NAME));
			task.setTaskTypeID(JdbcUtility.getID(rs, prefix + ProjectWcTaskDB.Columns.TASK_TYPE_ID));
			task.setStatusID(JdbcUtility.getID(rs, prefix + ProjectWcTaskDB.Columns.STATUS_ID));
			task.setDueDate(rs.getTimestamp(prefix + ProjectWcTaskDB.Columns.DUE_DATE));
			// The owner is read as an id together with a flag from the owner group type column.
			task.setOwner(JdbcUtility.getID(rs, prefix + ProjectWcTaskDB.Columns.OWNER_ID),
					JdbcUtility.getBoolean(rs, prefix + ProjectWcTaskDB.Columns.OWNER_GROUP_TYPE));
			task.successfulUpdate();
			// Returns true or throws; a read error is logged and rethrown.
			return true;
		}
		catch (SQLException | RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, "WcTasksRelationsDB", "loadTaskDataFromView", ex.getMessage());
			throw ex;
		}
	}

	/**
	 * The dependencies (not deleted) in which the task is the predecessor.
	 */
	public Vector<WcTaskRelation> findTaskRelationsByPredecessorID(AppContext ctx, String taskID) throws SQLException
	{
		return findRelations(ctx, Columns.PREDECESSOR_ID, taskID);
	}

	/**
	 * The dependencies (not deleted) of the task on its predecessors.
	 */
	public Vector<WcTaskRelation> findTaskRelationsBySuccessorID(AppContext ctx, String taskID) throws SQLException
	{
		return findRelations(ctx, Columns.TASK_ID, taskID);
	}

	/**
	 * The column name is concatenated into the SQL, so it must be one of the Columns constants;
	 * the task id itself is bound as a parameter.
	 */
	private Vector<WcTaskRelation> findRelations(AppContext ctx, String column, String taskID) throws SQLException
	{
		Vector<WcTaskRelation> result = new Vector<>();
		// Deleted rows are excluded, and ORDER BY ID makes the order repeatable.
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + column + " = ? AND Deleted = 0 ORDER BY ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, taskID);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					WcTaskRelation relation = new WcTaskRelation();
					// Only rows that loadData accepts are marked loaded and returned; with no
					// match, the result is an empty vector, not null.
					if (loadData(rs, relation))
					{
						relation.setLoaded(true);
						result.add(relation);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Inserts the dependency under a new id.
	 */
	public void save(AppContext ctx, WcTaskRelation relation) throws SQLException, Exception
	{
		// Always takes a new id from the site's generator, so each call inserts a new row even
		// when the relation already has an id.
		String id = ctx.getIdGenerator().getNextWcTaskRelationIndex(ctx.getSiteID());
		// Cleared before the insert so the stored row is live.
		relation.setDeleted(false);
		insert(ctx, id, relation);
		// The id is set only after the insert returns; if the insert throws, the relation keeps
		// its old id.
		relation.setObjectID(id);
		relation.successfulUpdate();
	}

	public boolean load(AppContext ctx, String id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, base);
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

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		WcTaskRelation relation = (WcTaskRelation) base;
		// The Deleted flag is written with the other columns, so update can also soft-delete a
		// relation.
		formatter.addBooleanField("Deleted", relation.isDeleted());
		formatter.addIdField(Columns.TASK_ID, relation.getTaskID());
		formatter.addIdField(Columns.PREDECESSOR_ID, relation.getPredecessorID());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException
	{
		// Passes the table name to the base destroy.
		destroy(ctx, id, TABLENAME);
	}
}
