/*
 * Reads and writes Discussion_Message rows: the thread, author, text and posting time of each
 * message. Single-row load, insert, update, soft delete and destroy pass TABLENAME to
 * BaseObjectDB. loadData converts a row to a DiscussionThreadMessage, and setupData lists the
 * columns to save. loadDiscussionMessages fetches a whole thread with its own query and reuses
 * loadData for each row.
 */
package com.dorviza.webcenter.discussions;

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
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps the messages of discussion threads to the Discussion_Message table.
 */
public class DiscussionMessageMgrDB extends BaseObjectDB<DiscussionThreadMessage> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(DiscussionMessageMgrDB.class);

	public static final String TABLENAME = "Discussion_Message";

	public class Columns
	{
		public static final String THREAD_ID = "Discussion_Thread_ID";
		public static final String AUTHOR_ID = "Author_ID";
		public static final String MESSAGE = "Message";
		public static final String POSTED_DATE = "Posted_Date";
	}

	/**
	 * Columns are read only after the base class reports success; on false nothing else is
	 * touched. Failures are logged as severe and rethrown as they are.
	 */
	@Override
	protected boolean loadData(ResultSet rs, DiscussionThreadMessage object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				object.setThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
				object.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
				object.setMessage(JdbcUtility.getString(rs, Columns.MESSAGE));
				// rs.getTimestamp returns null for an SQL NULL, which matches the null default of
				// the posted date.
				object.setPostedDate(rs.getTimestamp(Columns.POSTED_DATE));
				object.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "DiscussionMessageMgrDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String id, DiscussionThreadMessage object) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, object);
	}

	@Override
	public void insert(AppContext ctx, String id, DiscussionThreadMessage object) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, object);
	}

	@Override
	public void update(AppContext ctx, DiscussionThreadMessage object) throws SQLException, Exception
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
	protected void setupData(SqlUpdateFormatter formatter, DiscussionThreadMessage object)
	{
		// Deleted is the flag the thread query excludes with Deleted = 0, so a soft-deleted
		// message drops out of loadDiscussionMessages.
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addIdField(Columns.THREAD_ID, object.getThreadID());
		formatter.addIdField(Columns.AUTHOR_ID, object.getAuthorID());
		formatter.addStringField(Columns.MESSAGE, object.getMessage(), false);
		formatter.addTimestampField(Columns.POSTED_DATE, object.getPostedDate());
	}

	@Override
	protected void saveSubitems(AppContext ctx, DiscussionThreadMessage object) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException
	{
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * Loads the messages of a thread that are not deleted, oldest first.
	 */
	public List<DiscussionThreadMessage> loadDiscussionMessages(AppContext ctx, String threadId) throws SQLException
	{
		// Messages come oldest first, and ID breaks ties: two messages with the same Posted_Date,
		// IDs 5 and 9, always come as 5 then 9. A thread without live messages gives an empty
		// list, never null. The statement and result set are closed here; the connection belongs
		// to ctx.
		List<DiscussionThreadMessage> result = new ArrayList<>();
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + Columns.THREAD_ID + " = ? AND Deleted = 0 ORDER BY " + Columns.POSTED_DATE + ", ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, threadId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					DiscussionThreadMessage message = new DiscussionThreadMessage();
					loadData(rs, message);
					result.add(message);
				}
			}
		}
		return result;
	}
}
