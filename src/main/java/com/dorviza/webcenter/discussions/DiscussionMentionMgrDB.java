/*
 * Reads and writes Discussion_Mention rows, each linking a user to a discussion message along with
 * thread, project and document ids. The single-row operations add TABLENAME to the matching
 * BaseObjectDB calls. loadData and setupData are the overrides that turn a result row into a
 * DiscussionMention and list the columns to write. loadDiscussionMentions runs its own query for
 * one message and passes every row through the same loadData, so both read paths fill objects
 * alike.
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
 * Maps the users mentioned in discussion messages to the Discussion_Mention table.
 */
public class DiscussionMentionMgrDB extends BaseObjectDB<DiscussionMention> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(DiscussionMentionMgrDB.class);

	public static final String TABLENAME = "Discussion_Mention";

	public class Columns
	{
		public static final String THREAD_ID = "Discussion_Thread_ID";
		public static final String MESSAGE_ID = "Discussion_Message_ID";
		public static final String USER_ID = "User_ID";
		public static final String PROJECT_ID = "Project_ID";
		public static final String DOCUMENT_ID = "Document_ID";
	}

	/**
	 * Reads the mention columns only when the base class reports the row as loaded; otherwise
	 * false is returned with nothing more read. A SQL or runtime failure while reading any column
	 * is logged as severe and rethrown unchanged, so the caller still gets the exception.
	 */
	@Override
	protected boolean loadData(ResultSet rs, DiscussionMention object) throws SQLException
	{
		boolean retval = super.loadData(rs, object);
		if (retval)
		{
			try
			{
				object.setDiscussionThreadId(JdbcUtility.getID(rs, Columns.THREAD_ID));
				object.setDiscussionMessageId(JdbcUtility.getID(rs, Columns.MESSAGE_ID));
				object.setUserId(JdbcUtility.getID(rs, Columns.USER_ID));
				object.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				object.setDocumentID(JdbcUtility.getID(rs, Columns.DOCUMENT_ID));
				object.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				_logger.logp(Level.SEVERE, "DiscussionMentionMgrDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String id, DiscussionMention object) throws SQLException
	{
		return super.load(ctx, TABLENAME, id, object);
	}

	@Override
	public void insert(AppContext ctx, String id, DiscussionMention object) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, id, object);
	}

	@Override
	public void update(AppContext ctx, DiscussionMention object) throws SQLException, Exception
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
	protected void setupData(SqlUpdateFormatter formatter, DiscussionMention object)
	{
		// The literal Deleted column is the one the list query filters on with Deleted = 0, so a
		// mention saved with isDeleted true no longer appears in loadDiscussionMentions.
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addIdField(Columns.THREAD_ID, object.getDiscussionThreadId());
		formatter.addIdField(Columns.MESSAGE_ID, object.getDiscussionMessageId());
		formatter.addIdField(Columns.USER_ID, object.getUserId());
		formatter.addIdField(Columns.PROJECT_ID, object.getProjectID());
		formatter.addIdField(Columns.DOCUMENT_ID, object.getDocumentID());
	}

	@Override
	protected void saveSubitems(AppContext ctx, DiscussionMention object) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException
	{
		destroy(ctx, id, TABLENAME);
	}

	/**
	 * Loads the mentions of a message that are not deleted.
	 */
	public List<DiscussionMention> loadDiscussionMentions(AppContext ctx, String messageId) throws SQLException
	{
		// The list is never null: a message without live mentions gives an empty list. Only the
		// message id is bound as a parameter, and the webcenter schema is fixed in the SQL. ORDER
		// BY ID keeps the order the same between calls. Try-with-resources closes the statement
		// and result set here, while the connection stays owned by ctx.
		List<DiscussionMention> result = new ArrayList<>();
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + Columns.MESSAGE_ID + " = ? AND Deleted = 0 ORDER BY ID";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, messageId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// A new object for every row, so entries never share state.
					DiscussionMention mention = new DiscussionMention();
					loadData(rs, mention);
					result.add(mention);
				}
			}
		}
		return result;
	}
}
