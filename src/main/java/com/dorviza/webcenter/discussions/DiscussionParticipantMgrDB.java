/*
 * Reads and writes Discussion_Participant rows, each pairing a thread id with a user id.
 * Single-row operations pass TABLENAME to BaseObjectDB. loadData fills a DiscussionParticipant
 * from a row and setupData lists the columns to save. loadDiscussionParticipants fetches all live
 * participants of a thread with its own query, reusing loadData per row.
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
 * Maps the participants of discussion threads to the Discussion_Participant table.
 */
public class DiscussionParticipantMgrDB extends BaseObjectDB<DiscussionParticipant> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(DiscussionParticipantMgrDB.class);

	public static final String TABLENAME = "Discussion_Participant";

	public class Columns
	{
		public static final String THREAD_ID = "Discussion_Thread_ID";
		public static final String USER_ID = "User_ID";
	}

	/**
	 * The two id columns are read only when the base class reports the row loaded. A failure is
	 * logged as severe and rethrown unchanged.
	 */
	@Override
	protected boolean loadData(ResultSet rs, DiscussionParticipant object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				object.setDiscussionThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
				object.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
				object.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "DiscussionParticipantMgrDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String id, DiscussionParticipant object) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, object);
	}

	@Override
	public void insert(AppContext ctx, String id, DiscussionParticipant object) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, object);
	}

	@Override
	public void update(AppContext ctx, DiscussionParticipant object) throws SQLException, Exception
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
	protected void setupData(SqlUpdateFormatter formatter, DiscussionParticipant object)
	{
		// Deleted is the column the list query filters with Deleted = 0, so a participant saved as
		// deleted disappears from loadDiscussionParticipants.
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addIdField(Columns.THREAD_ID, object.getDiscussionThreadID());
		formatter.addIdField(Columns.USER_ID, object.getUserID());
	}

	@Override
	protected void saveSubitems(AppContext ctx, DiscussionParticipant object) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException
	{
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * Loads the participants of a thread that are not deleted.
	 */
	public List<DiscussionParticipant> loadDiscussionParticipants(AppContext ctx, String threadId) throws SQLException
	{
		// Gives an empty list, never null, for a thread without live participants, sorted by ID so
		// repeated calls agree. Only the statement and result set are closed here; the connection
		// stays with ctx.
		List<DiscussionParticipant> result = new ArrayList<>();
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + Columns.THREAD_ID + " = ? AND Deleted = 0 ORDER BY ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, threadId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					DiscussionParticipant participant = new DiscussionParticipant();
					loadData(rs, participant);
					result.add(participant);
				}
			}
		}
		return result;
	}
}
