/*
 * Maps messages in task threads between database rows and ProjectWcTaskThreadMessage objects.
 * loadData fills a message from a table row once the base class has read the shared fields.
 * loadDataFromView builds a message and its author User from one view row. setupData hands each
 * stored column to the update formatter. The inherited load, insert, update, markAsDeleted and
 * destroy calls each get TABLENAME from here, and destroying a message first runs an UPDATE on
 * rows that reply to it and then removes the row itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class ProjectWcTaskThreadMessageDB extends BaseObjectDB<BaseObject> implements IDestroy {

	public static final String TABLENAME = "Project_Wctask_Thread_Messages";
	public static final String VIEWNAME = "Project_WcTask_MessagesQ";
	public static final String INITIAL_DUMMY_MESSAGE_CREATED_VAL = "Created";

	/**
	 * Table column names, read by loadData and written by setupData.
	 */
	public class Columns {
		public static final String PROJECT_ID = "Project_ID";
		public static final String TASK_ID = "Task_ID";
		public static final String THREAD_ID = "Thread_Id";
		public static final String AUTHOR_ID = "Author_Id";
		public static final String REPLY_ID = "Reply_Id";
		public static final String MESSAGE = "Message";
		public static final String QUOTED_MESSAGE = "Quoted_Message";
		public static final String POSTED_DATE = "Posted_Date";
	}

	/**
	 * Column names in the view, where a message's fields and its author's user fields arrive in
	 * the same row; only loadDataFromView reads them.
	 */
	public class ViewColumns {
		public static final String OBJECT_ID = "PWCTTM_Id";
		public static final String DELETED = "PWCTTM_Deleted";
		public static final String LAST_MODIFIED = "PWCTTM_Last_Modified";
		public static final String PROJECT_ID = "PWCTTM_Project_Id";
		public static final String TASK_ID = "PWCTTM_Task_Id";
		public static final String THREAD_ID = "PWCTTM_Thread_Id";
		public static final String REPLY_ID = "PWCTTM_Reply_Id";
		public static final String MESSAGE = "PWCTTM_Message";
		public static final String QUOTED_MESSAGE = "PWCTTM_Quoted_Message";
		public static final String AUTHOR_ID = "PWCTTM_Author_Id";
		public static final String POSTED_DATE = "PWCTTM_Posted_Date";

		public static final String AUTHOR_NAME = "UPWCTTM_UserName";
		public static final String AUTHOR_FIRSTNAME = "UPWCTTM_FirstName";
		public static final String AUTHOR_LASTNAME = "UPWCTTM_LastName";
		public static final String AUTHOR_DELETED = "UPWCTTM_Deleted";
		public static final String AUTHOR_ACTIVE_UNTIL = "UPWCTTM_Active_Until";

		public static final String AUTHOR_REGISTERED_USER = "UPWCTTM_Registered_User";
	}


	/**
	 * Left empty, so this class adds no fields of its own to the select formatter.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	@Override
	public boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		boolean retval = false;
		// The message's own fields are read only when the base load reports success; otherwise
		// false is returned and this method sets nothing further.
		retval = super.loadData(rs, object);
		if (retval) {
			// Each cast assumes object is a ProjectWcTaskThreadMessage; any other type throws
			// ClassCastException, which the RuntimeException branch logs and rethrows.
			try {
				((ProjectWcTaskThreadMessage) object).setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				((ProjectWcTaskThreadMessage) object).setWcTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
				((ProjectWcTaskThreadMessage) object).setThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
				((ProjectWcTaskThreadMessage) object).setReplyID(JdbcUtility.getID(rs, Columns.REPLY_ID));
				((ProjectWcTaskThreadMessage) object).setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
				((ProjectWcTaskThreadMessage) object).setPostedDate(rs.getTimestamp(Columns.POSTED_DATE));
				((ProjectWcTaskThreadMessage) object).setMessage(JdbcUtility.getString(rs, Columns.MESSAGE));
				((ProjectWcTaskThreadMessage) object).setQuotedMessage(JdbcUtility.getString(rs, Columns.QUOTED_MESSAGE));
				retval = true;
			} catch (SQLException ex) {
				// Both branches log and rethrow the same exception, so the caller still sees the
				// original type and message.
				LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "loadData", ex.getMessage()); //$NON-NLS-1$
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "loadData", ex.getMessage()); //$NON-NLS-1$
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Load a MessageView
	 * 
	 * @param rs
	 *            the resultset
	 * @param messageView
	 *            the messageview
	 * @return true if load was successful
	 * @throws Exception
	 */
	public boolean loadDataFromView(ResultSet rs, ProjectWcTaskThreadMessageView messageView) throws Exception {
		// The method either returns true or throws, because every exception is logged and
		// rethrown; false is never returned.
		boolean retval = false;
		try {
			// A new message is built instead of filling one already held by messageView, so any
			// message the view held before is replaced.
			ProjectWcTaskThreadMessage message = new ProjectWcTaskThreadMessage();
			message.setObjectID(JdbcUtility.getID(rs, ViewColumns.OBJECT_ID));
			message.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			message.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			message.setAuthorID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
			message.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
			message.setWcTaskID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
			message.setReplyID(JdbcUtility.getID(rs, ViewColumns.REPLY_ID));
			message.setThreadID(JdbcUtility.getID(rs, ViewColumns.THREAD_ID));
			message.setMessage(JdbcUtility.getString(rs, ViewColumns.MESSAGE));
			message.setQuotedMessage(JdbcUtility.getString(rs, ViewColumns.QUOTED_MESSAGE));
			message.setPostedDate(rs.getTimestamp(ViewColumns.POSTED_DATE));
			message.successfulUpdate();

			// The author id comes from the same column as the message's AuthorID, so the two ids
			// always match.
			User author = new User();
			author.setObjectID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
			author.setName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_NAME));
			author.setFirstName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_FIRSTNAME));
			author.setLastName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_LASTNAME));
			author.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.AUTHOR_DELETED));
			author.setActiveUntilTimestamp(rs.getTimestamp(ViewColumns.AUTHOR_ACTIVE_UNTIL));
			author.setIsRegisteredUser(JdbcUtility.getBoolean(rs, ViewColumns.AUTHOR_REGISTERED_USER));
			author.successfulUpdate();

			messageView.setAuthor(author);
			// Author and message are set on the view only after every column has been read, so a
			// failed read leaves messageView unchanged.
			messageView.setMessage(message);

			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "loadDataFromView", ex.getMessage()); //$NON-NLS-1$
			throw ex;
		}

		return retval;
	}

	/**
	 * Callers pass only the row id; the table name is fixed here.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, object);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		// Any exception here is logged and rethrown. Deleted uses a literal column name because Columns has no
		// entry for it.
		try {
			// Every field is read through a cast, so an object that is not a
			// ProjectWcTaskThreadMessage fails at this line with ClassCastException.
			formatter.addTimestampField(Columns.POSTED_DATE, ((ProjectWcTaskThreadMessage) object).getPostedDate());
			formatter.addIdField(Columns.PROJECT_ID, ((ProjectWcTaskThreadMessage) object).getProjectID());
			formatter.addIdField(Columns.TASK_ID, ((ProjectWcTaskThreadMessage) object).getWcTaskID());
			formatter.addIdField(Columns.THREAD_ID, ((ProjectWcTaskThreadMessage) object).getThreadID());
			formatter.addIdField(Columns.AUTHOR_ID, ((ProjectWcTaskThreadMessage) object).getAuthorID());
			formatter.addIdField(Columns.REPLY_ID, ((ProjectWcTaskThreadMessage) object).getReplyID());
			formatter.addStringField(Columns.MESSAGE, ((ProjectWcTaskThreadMessage) object).getMessage(), false);
			formatter.addStringField(Columns.QUOTED_MESSAGE, ((ProjectWcTaskThreadMessage) object).getQuotedMessage(), false);
			formatter.addBooleanField("Deleted", object.isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "setupData", ex.getMessage()); //$NON-NLS-1$
			throw new RuntimeException(ex);
		}

	}

	@Override
	public void update(AppContext ctx, BaseObject object) throws SQLException, Exception {
		// Same pattern as load and insert: the inherited call gets this class's table.
		super.update(ctx, TABLENAME, object);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception {
		super.insert(ctx, TABLENAME, Id, object);
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}

	public void markAsDeleted(AppContext ctx, String listID) throws SQLForeignKeyException, SQLException, Exception {
		// listID is passed with TABLENAME to the inherited soft delete; this path does not touch
		// replies, unlike destroy.
		super.markAsDeleted(ctx, listID, TABLENAME);
	}

	/**
	 * Replies are detached before the row is destroyed, so no message is left with a Reply_Id
	 * naming a removed row. An SQLException from either step is logged and rethrown, like other
	 * exceptions.
	 */
	@Override
	public void destroy(AppContext ctx, String messageID) throws SQLException, Exception {
		try {
			cleanUpReferences(ctx, messageID);
			// Calls the inherited three-argument destroy, not this override, so there is no
			// recursion.
			destroy(ctx, messageID, TABLENAME);
		} catch (SQLException x) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "destroy", x.getMessage()); //$NON-NLS-1$
			throw x;
		}
	}

	private void cleanUpReferences(AppContext ctx, String messageID) throws SQLException, Exception {
		// clear the reply reference and quoted message of replies to this message.
		String statementString = "";
		Statement statement = null;
		try {
			// The formatter comes from ctx and may still hold fields from earlier use, so clear()
			// must run before any field is added.
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("last_modified");
			formatter.addIdField(Columns.REPLY_ID, "");
			formatter.addStringField(Columns.QUOTED_MESSAGE, "", false);
			// Only rows whose Reply_Id equals messageID are changed; with no replies the update
			// affects zero rows and the destroy still goes ahead.
			formatter.addIdWhereField(messageID, Columns.REPLY_ID, (short) 1);
			statementString = formatter.getUpdateStatement();
			statement = ctx.getConnection().createStatement();
			statement.executeUpdate(statementString);
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "cleanUpReferences", statementString, ex); //$NON-NLS-1$
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "cleanUpReferences", statementString, ex); //$NON-NLS-1$
			throw ex;
		} finally {
			// A failure while closing is ignored so that it cannot hide the original exception or
			// make a successful update fail.
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException ex) {
			}
		}
	}

}
