/*
 * Reads and writes Discussion_Thread rows. The thread's context object is stored in one of three
 * columns, Project_ID, Task_ID or Document_ID, instead of a type column. On reading, loadData
 * infers the ThreadContextType from which column holds an id. On saving, setupData writes the
 * context id to the column of the current type. getContextColumn is the single mapping from type
 * to column, shared with DiscussionThreadMgrDB for its queries. The single-row operations pass
 * TABLENAME to BaseObjectDB.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps DiscussionThread objects to the Discussion_Thread table.
 */
public class DiscussionThreadDB extends BaseObjectDB<DiscussionThread> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(DiscussionThreadDB.class);

	public static final String TABLENAME = "Discussion_Thread";

	public class Columns
	{
		public static final String TITLE = "Title";
		public static final String AUTHOR_ID = "Author_ID";
		public static final String CREATED_DATE = "Created_Date";
		public static final String PROJECT_ID = "Project_ID";
		public static final String TASK_ID = "Task_ID";
		public static final String DOCUMENT_ID = "Document_ID";
	}

	/**
	 * Nothing is read unless the base class reports the row loaded. Any failure is logged as
	 * severe and rethrown unchanged.
	 */
	@Override
	protected boolean loadData(ResultSet rs, DiscussionThread object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				object.setTitle(JdbcUtility.getString(rs, Columns.TITLE));
				object.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
				object.setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE));
				// The context object is kept in the column of its type: a task or document thread has
				// its task or document id, a project thread its project id.
				if (JdbcUtility.getID(rs, Columns.TASK_ID).length() > 0)
				{
					object.setContextType(ThreadContextType.TASK);
				}
				else if (JdbcUtility.getID(rs, Columns.DOCUMENT_ID).length() > 0)
				{
					object.setContextType(ThreadContextType.DOCUMENT);
				}
				else
				{
					object.setContextType(ThreadContextType.PROJECT);
				}
				// The id is read from the column of the type just chosen. With Task_ID "T7" and
				// Project_ID "P2", the type is TASK and the context id is "T7"; the project id of
				// such a row is not kept on the object.
				object.setContextObjID(JdbcUtility.getID(rs, getContextColumn(object.getContextType())));
				object.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "DiscussionThreadDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String id, DiscussionThread object) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, object);
	}

	@Override
	public void insert(AppContext ctx, String id, DiscussionThread object) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, object);
	}

	@Override
	public void update(AppContext ctx, DiscussionThread object) throws SQLException, Exception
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
	protected void setupData(SqlUpdateFormatter formatter, DiscussionThread object)
	{
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addStringField(Columns.TITLE, object.getTitle(), false);
		formatter.addIdField(Columns.AUTHOR_ID, object.getAuthorID());
		formatter.addTimestampField(Columns.CREATED_DATE, object.getCreatedDate());
		// Only the column for the current type is added. For a DOCUMENT thread that is
		// Document_ID; the two other context columns are not in this field list.
		formatter.addIdField(getContextColumn(object.getContextType()), object.getContextObjID());
	}

	@Override
	protected void saveSubitems(AppContext ctx, DiscussionThread object) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException
	{
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * The column that holds the context object of a thread of the given type.
	 */
	public static String getContextColumn(ThreadContextType contextType)
	{
		// Switching on a null type throws NullPointerException. PROJECT falls to the default
		// branch. loadData, setupData and the thread queries all go through this method, so
		// reading and writing agree on the column.
		switch (contextType)
		{
			case TASK:
				return Columns.TASK_ID;
			case DOCUMENT:
				return Columns.DOCUMENT_ID;
			default:
				return Columns.PROJECT_ID;
		}
	}
}
