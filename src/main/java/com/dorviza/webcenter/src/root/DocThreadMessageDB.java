/*
 * Stores and reads the thread messages attached to documents. The Columns constants feed setupData
 * on insert and update, and loadData when rows are read back. Both sit on the generic load,
 * insert, update and delete steps of BaseObjectDB, which get the fixed table name passed in.
 * loadDataFromView reads a joined view row instead: it builds a new DocThreadMessage and its
 * author User and hands both to a DocThreadMessageView. Destroying a message first blanks the
 * reply link and quoted text on rows whose Reply_Id points at it, then removes its own row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class DocThreadMessageDB extends BaseObjectDB<BaseObject> implements IDestroy {
	public static final String TABLENAME = "Doc_Thread_Messages";
	public static final String VIEWNAME = "Doc_Thread_MessagesQ";

	/**
	 * These are the raw table column names used for table reads and writes. ViewColumns below
	 * holds the aliases the view exposes, with DTM_ for message fields and UPTM_ for the author's
	 * user fields.
	 */
	public class Columns {
		public static final String DOC_ID = "Doc_ID";
		public static final String THREAD_ID = "Thread_Id";
		public static final String AUTHOR_ID = "Author_Id";
		public static final String REPLY_ID = "Reply_Id";
		public static final String MESSAGE = "Message";
		public static final String QUOTED_MESSAGE = "Quoted_Message";
		public static final String POSTED_DATE = "Posted_Date";
	}

	public class ViewColumns {
		public static final String OBJECT_ID = "DTM_Id";
		public static final String DELETED = "DTM_Deleted";
		public static final String LAST_MODIFIED = "DTM_Last_Modified";

		public static final String DOC_ID = "DTM_Doc_Id";
		public static final String THREAD_ID = "DTM_Thread_Id";
		public static final String REPLY_ID = "DTM_Reply_Id";
		public static final String MESSAGE = "DTM_Message";
		public static final String QUOTED_MESSAGE = "DTM_Quoted_Message";
		public static final String AUTHOR_ID = "DTM_Author_Id";
		public static final String POSTED_DATE = "DTM_Posted_Date";

		public static final String AUTHOR_USERNAME = "UPTM_UserName";
		public static final String AUTHOR_FIRSTNAME = "UPTM_FirstName";
		public static final String AUTHOR_LASTNAME = "UPTM_LastName";
		public static final String AUTHOR_DELETED = "UPTM_Deleted";
		public static final String AUTHOR_ACTIVE_UNTIL = "UPTM_ACTIVE_UNTIL";
		public static final String AUTHOR_REGISTERED_USER = "UPTM_Registered_User";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	@Override
	public boolean loadData(ResultSet rs, BaseObject message) throws SQLException {
		boolean retval = false;

		// The base fields are filled first. The message fields are set only when that returns
		// true, so a false result leaves them unchanged.
		retval = super.loadData(rs, (BaseObject) message);
		if (retval) {
			// An argument that is not a DocThreadMessage fails the cast with ClassCastException,
			// which the RuntimeException branch logs and rethrows.
			try {
				((DocThreadMessage) message).setDocID(JdbcUtility.getID(rs, Columns.DOC_ID));
				((DocThreadMessage) message).setThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
				((DocThreadMessage) message).setReplyID(JdbcUtility.getID(rs, Columns.REPLY_ID));
				((DocThreadMessage) message).setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
				((DocThreadMessage) message).setPostedDate(rs.getTimestamp(Columns.POSTED_DATE));

				((DocThreadMessage) message).setMessage(JdbcUtility.getString(rs, Columns.MESSAGE));
				((DocThreadMessage) message).setQuotedMessage(JdbcUtility.getString(rs, Columns.QUOTED_MESSAGE));

				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * This either returns true or throws: every exception is logged and rethrown, so false is
	 * never returned. Both objects are attached to messageView only after every column has been
	 * read, so a failing column leaves the view untouched.
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, DocThreadMessageView messageView)
			throws Exception {
		boolean retval = false;

		try {
			final DocThreadMessage message = new DocThreadMessage();

			message.setObjectID(JdbcUtility.getID(rs, ViewColumns.OBJECT_ID));
			message.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			message.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			message.setAuthorID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
			message.setDocID(JdbcUtility.getID(rs, ViewColumns.DOC_ID));
			message.setReplyID(JdbcUtility.getID(rs, ViewColumns.REPLY_ID));
			message.setThreadID(JdbcUtility.getID(rs, ViewColumns.THREAD_ID));

			message.setMessage(JdbcUtility.getString(rs, ViewColumns.MESSAGE));
			message.setQuotedMessage(JdbcUtility.getString(rs, ViewColumns.QUOTED_MESSAGE));
			message.setPostedDate(rs.getTimestamp(ViewColumns.POSTED_DATE));
			message.successfulUpdate();

			final User author = new User();

			// These literals equal the ViewColumns AUTHOR_* and AUTHOR_ID values, so renaming a
			// view column means changing both places. The author's object ID comes from the
			// message's author column.
			author.setObjectID(JdbcUtility.getID(rs, "DTM_Author_Id"));
			author.setName(JdbcUtility.getString(rs, "UPTM_UserName"));
			author.setFirstName(JdbcUtility.getString(rs, "UPTM_FirstName"));
			author.setLastName(JdbcUtility.getString(rs, "UPTM_LastName"));
			author.setDeleted(JdbcUtility.getBoolean(rs, "UPTM_Deleted"));
			author.setActiveUntilTimestamp(rs.getTimestamp("UPTM_ACTIVE_UNTIL"));
			author.setIsRegisteredUser(JdbcUtility.getBoolean(rs, "UPTM_Registered_User"));
			author.successfulUpdate();

			messageView.setAuthor(author);
			messageView.setMessage(message);

			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject ObjUser) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, ObjUser);
	}

	/**
	 * The override declares no checked exceptions, so any failure is logged and wrapped in
	 * RuntimeException. The Deleted column is named by a literal that is not in Columns.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject message) {
		try {
			formatter.addTimestampField(Columns.POSTED_DATE, ((DocThreadMessage) message).getPostedDate());
			formatter.addIdField(Columns.DOC_ID, ((DocThreadMessage) message).getDocID());
			formatter.addIdField(Columns.THREAD_ID, ((DocThreadMessage) message).getThreadID());
			formatter.addIdField(Columns.AUTHOR_ID, ((DocThreadMessage) message).getAuthorID());
			formatter.addIdField(Columns.REPLY_ID, ((DocThreadMessage) message).getReplyID());
			formatter.addStringField(Columns.MESSAGE, ((DocThreadMessage) message).getMessage(), false);
			formatter.addStringField(Columns.QUOTED_MESSAGE, ((DocThreadMessage) message).getQuotedMessage(), false);
			formatter.addBooleanField("Deleted", message.isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject message) throws SQLException, Exception {
		// Passes the fixed table name to the generic update. insert below does the same.
		super.update(ctx, TABLENAME, (BaseObject) message);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject message) throws SQLException, Exception {
		super.insert(ctx, TABLENAME, Id, (BaseObject) message);
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
		// Noop
	}

	public void markAsDeleted(AppContext ctx, String Id)
			throws SQLForeignKeyException, SQLException, Exception {
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Replies are detached before the row is removed, so no message is left pointing at a missing
	 * Reply_Id. A SQLException from either step is logged and rethrown, and other exceptions
	 * propagate as well. If the cleanup fails, the delete does not run.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		try {
			cleanUpReferences(ctx, Id);

			// This calls the inherited three-argument overload, not this method recursively.
			destroy(ctx, Id, TABLENAME);
		} catch (SQLException x) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageDB", "destroy", x.getMessage());
			throw x;
		}
	}

	// Clears the reply reference and quoted text of all messages replying to the given message
	private void cleanUpReferences(AppContext ctx, String Id) throws SQLException, Exception {
		// Starts empty so the log calls in the catch blocks have a value even when the failure
		// happens before the statement is built.
		String statementString = "";

		Statement s = null;
		try {

			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();

			// Clears any fields left from an earlier use of the context's formatter before this
			// statement is assembled.
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addTimestampField("last_modified");
			// Reply_Id is set to an empty ID and Quoted_Message to an empty string. The where
			// clause selects rows whose Reply_Id equals the message being destroyed, and
			// last_modified is refreshed on each of them.
			formatter.addIdField(Columns.REPLY_ID, "");
			formatter.addStringField(Columns.QUOTED_MESSAGE, "", false);
			formatter.addIdWhereField(Id, Columns.REPLY_ID, (short) 1);

			statementString = formatter.getUpdateStatement();

			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageDB", "cleanUpReferences", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageDB", "cleanUpReferences", statementString, ex);
			throw ex;
		} finally {
			// Errors from closing are swallowed so they cannot replace an exception already
			// propagating from the update.
			try {
				if (s != null)
					s.close();
			} catch (SQLException ex) {
			}
		}
	}
}
