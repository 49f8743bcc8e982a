package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocThreadMessageView;
import com.dorviza.webcenter.src.root.view.DocThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Persists DocThread objects in Doc_Threads and reads joined rows from the Doc_ThreadsQ view,
 * which carry the thread, its author and its last message.
 */
public class DocThreadDB extends BaseObjectDB<BaseObject> implements IDestroy {

	DocThreadMessageDB messageDB = new DocThreadMessageDB();
	public static final String TABLENAME = "Doc_Threads";
	public static final String VIEWNAME = "Doc_ThreadsQ"; // Name of the view linking the Threads to the corresponding
														// user data

	public class Columns {
		static public final String DOC_ID = "Doc_ID";
		static public final String TITLE = "Title";
		static public final String AUTHOR_ID = "Author_Id";
		static public final String CREATED_DATE = "Created_Date";
		static public final String LAST_UPDATED_DATE = "Last_Updated_Date";
		static public final String TOTAL_MESSAGES = "Total_Messages";
	}

	public class ViewColumns {
		/**
		 * Thread columns of the view carry the DT_ prefix and thread-author columns the U_ prefix.
		 * loadDataFromView reads the last-message columns by literal DTM_ and UPTM_ names.
		 */
		static public final String OBJECT_ID = "DT_Id";
		static public final String DELETED = "DT_Deleted";
		static public final String LAST_MODIFIED = "DT_last_modified";
		static public final String DOC_ID = "DT_Doc_Id";
		static public final String TITLE = "DT_Title";
		static public final String AUTHOR_ID = "DT_Author_Id";
		static public final String TOTAL_MESSAGES = "DT_Total_Messages";

		static public final String AUTHOR_USERNAME = "U_UserName";
		static public final String AUTHOR_FIRSTNAME = "U_FirstName";
		static public final String AUTHOR_LASTNAME = "U_LastName";
		static public final String AUTHOR_DELETED = "U_Deleted";
		static public final String AUTHOR_ACTIVE_UNTIL = "U_Active_Until";
		static public final String AUTHOR_REGISTERED_USER = "U_Registered_User";

		static public final String LAST_UPDATED_DATE = "DT_Last_Updated_Date";
		static public final String CREATED_DATE = "DT_Created_Date";

	}

	/**
	 * constructor
	 * 
	 */
	public DocThreadDB() {
		super();
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		// not implemented yet....
	}

	/**
	 * Initialize a DocThread object from a result set.
	 * 
	 * @param rs
	 *            Data is retrieved from this ResultSet.
	 * @param thread
	 *            New data, if any, overwrites this object.
	 * @returns Return true if valid data was found in ResultSet, return false
	 *          otherwise.
	 * @throws SQLException
	 */
	@Override
	public boolean loadData(ResultSet rs, BaseObject thread)
			throws SQLException {
		boolean retval = false;
		// The base class reads the common fields first, and thread fields are read only when it
		// reports valid data. The object must be a DocThread, else the cast throws
		// ClassCastException, which is logged and rethrown.
		retval = super.loadData(rs, thread);

		if (retval) {
			try {
				((DocThread) thread).setDocID(JdbcUtility.getID(rs, Columns.DOC_ID));
				((DocThread) thread).setCreatedDate(rs
						.getTimestamp(Columns.CREATED_DATE));
				((DocThread) thread).setLastUpdatedDate(rs
						.getTimestamp(Columns.LAST_UPDATED_DATE));
				((DocThread) thread).setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
				((DocThread) thread).setTitle(JdbcUtility.getString(rs, Columns.TITLE));
				((DocThread) thread).setTotalMessages(JdbcUtility.getInt(rs, Columns.TOTAL_MESSAGES));

				retval = true;
			} catch (SQLException ex) {
				// Only the message is logged, not the stack trace, before rethrowing.
				LogMgr.getLogger().logp(Level.SEVERE, "DocThreadDB", "loadData",
						ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocThreadDB", "loadData",
						ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Copies a record from data base to memory only doc objects.
	 * 
	 * @param rs
	 * @param jdbcUtil
	 * @param threadView
	 * @return
	 * @throws Exception
	 */
	public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, DocThreadView threadView)
			throws Exception {
		// Returns true or throws; it never returns false. threadView is only filled after every
		// column has been read, so a failed read leaves it untouched.
		boolean retval = false;
		try {
			DocThread thread = new DocThread();

			thread.setObjectID(JdbcUtility.getID(rs, ViewColumns.OBJECT_ID));
			thread.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			thread.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			thread.setDocID(JdbcUtility.getID(rs, ViewColumns.DOC_ID));
			thread.setAuthorID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
			thread.setCreatedDate(rs.getTimestamp(ViewColumns.CREATED_DATE));
			thread.setLastUpdatedDate(rs
					.getTimestamp(ViewColumns.LAST_UPDATED_DATE));
			thread.setTitle(JdbcUtility.getString(rs, ViewColumns.TITLE));
			thread.setTotalMessages(JdbcUtility.getInt(rs, ViewColumns.TOTAL_MESSAGES));

			thread.successfulUpdate();

			// Now we get the thread Author data
			User threadAuthor = new User();

			// The author's id is the same DT_Author_Id column that was set on the thread.
			threadAuthor.setObjectID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
			threadAuthor.setName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_USERNAME));
			threadAuthor.setFirstName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_FIRSTNAME));
			threadAuthor.setLastName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_LASTNAME));

			threadAuthor.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.AUTHOR_DELETED));
			threadAuthor.setActiveUntilTimestamp(rs
					.getTimestamp(ViewColumns.AUTHOR_ACTIVE_UNTIL));
			threadAuthor.setIsRegisteredUser(JdbcUtility.getBoolean(rs,
					ViewColumns.AUTHOR_REGISTERED_USER));

			threadAuthor.successfulUpdate();

			// Now we process the message data and its author

			DocThreadMessageView mesView = new DocThreadMessageView();
			// The view always gets a DocThreadMessageView. When the last message is marked
			// deleted, it stays without message and author.
			DocThreadMessage message = new DocThreadMessage();

			boolean deletedMessage = JdbcUtility.getBoolean(rs, "DTM_Deleted");
			if (!deletedMessage) // Only If the last message is not deleted we add
									// the data to the view data
			{
				message.setObjectID(JdbcUtility
						.getID(rs, "DTM_Id"));
				message.setDeleted(deletedMessage);
				message.setModTimeStamp(rs
						.getTimestamp("DTM_Last_Modified"));
				message.setMessage(JdbcUtility.getString(rs,
						"DTM_Message"));
				message.setAuthorID(JdbcUtility.getID(rs,
						"DTM_Author_Id"));
				message.setPostedDate(rs.getTimestamp("DTM_Posted_Date"));

				message.successfulUpdate();

				// Now we set the Author of the last message
				User msgAuthor = new User();
				msgAuthor.setObjectID(JdbcUtility.getID(rs,
						"DTM_Author_Id"));
				msgAuthor.setName(JdbcUtility.getString(rs,
						"UPTM_UserName"));
				msgAuthor.setFirstName(JdbcUtility.getString(rs,
						"UPTM_FirstName"));
				msgAuthor.setLastName(JdbcUtility.getString(rs,
						"UPTM_LastName"));

				msgAuthor.setDeleted(JdbcUtility.getBoolean(rs,
						"UPTM_Deleted"));
				msgAuthor.setActiveUntilTimestamp(rs
						.getTimestamp("UPTM_ACTIVE_UNTIL"));
				msgAuthor.setIsRegisteredUser(JdbcUtility.getBoolean(rs,
						"UPTM_Registered_User"));

				msgAuthor.successfulUpdate();

				// Now the last message related to a thread
				mesView.setAuthor(msgAuthor);
				mesView.setMessage(message);
			}
			// Now we set the thread, author of the thread and the last mesage
			// related to the thread
			threadView.setAuthor(threadAuthor);
			threadView.setLastMessage(mesView);
			threadView.setThread(thread);

			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadDB",
					"loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}

	/**
	 * Read an object from database and initialize it. Preconditon: The object
	 * Id of the container should be set to the ID that should be loaded. This
	 * method resets the modification flag.
	 * 
	 * @param ctx
	 *            The application context for the SQL connection.
	 * @param Id
	 *            Id of table record that is to be read from database.
	 * @param base
	 *            Container that is initialized with the data that is read.
	 * 
	 * @returns Return true if the read was successful, return false otherwise
	 *          (e.g. because no matching record was found in a database access).
	 * @throws SQLException
	 *             Error, if the table could not be accessed.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception {
		// Loads from the Doc_Threads table, not from the view.
		return super.load(ctx, DocThreadDB.TABLENAME, Id, base);

	}

	/**
	 * Store data of the given object into the given SQL formatter. This method
	 * is presumed to only be called from the insert and update methods.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject thread) {
		// An exception here is logged and rethrown.
		try {
			formatter.addTimestampField(Columns.CREATED_DATE,
					((DocThread) thread).getCreatedDate());
			formatter.addTimestampField(Columns.LAST_UPDATED_DATE,
					((DocThread) thread).getLastUpdatedDate());
			formatter.addIdField(Columns.DOC_ID, ((DocThread) thread).getDocID());
			formatter.addIdField(Columns.AUTHOR_ID,
					((DocThread) thread).getAuthorID());
			formatter.addStringField(Columns.TITLE,
					((DocThread) thread).getTitle(), false);
			formatter.addIntField(Columns.TOTAL_MESSAGES,
					((DocThread) thread).getTotalMessages());
			// Deleted is written from the object's flag on both insert and update.
			formatter.addBooleanField("Deleted", thread.isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadDB", "setupData",
					ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Update an existing record in the database.
	 * 
	 * @param ctx
	 *            The application context for the SQL connection.
	 * @param base
	 *            Container with valid record ID whose record is to be updated.
	 * 
	 * @throws SQLException
	 *             If an SQL error occurs.
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException,
			Exception {
		super.update(ctx, DocThreadDB.TABLENAME, base);
	}

	/**
	 * Creates a new record in the database.
	 * 
	 * @param ctx
	 *            The application context for the SQL connection.
	 * @param Id
	 *            Id of table record that is to become member of the container.
	 * @param base
	 *            Container with data to be stored.
	 * 
	 * @throws SQLException
	 *             If an SQL error occurs.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base)
			throws SQLException, Exception {
		super.insert(ctx, DocThreadDB.TABLENAME, Id, base);
	}

	/**
	 * Store sub items into data base. This method is intended to be called by
	 * insert, update or save methods overridden in sub classes.
	 * 
	 * @param ctx
	 * @param object
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object)
			throws SQLException, Exception {
		// Only modified messages are written, and successfulUpdate follows each successful write.
		// An exception from update or insert stops the loop and leaves later messages unsaved.
		String id = "";
		int i = 0;
		// new MessageDB with which we are going to instert the message
		DocThreadMessageDB messageDB = new DocThreadMessageDB();
		for (i = 0; i < ((DocThread) object).getMessageList().size(); i++) {
			DocThreadMessage message = (DocThreadMessage) ((DocThread) object)
					.getMessageList().elementAt(i);
			if (message.isModified()) {
				if (message.isLoaded()) {
					// The message is already stored, so we update it.
					messageDB.update(ctx, message);
				} else {
					// The message is new: attach it to this thread,
					// generate an id and insert it.
					message.setThreadID(object.getObjectID());
					// The message id comes from getProjThreadMsgID for the context's site. The
					// thread id set just before requires the thread's own id to be set already.
					id = ctx.getIdGenerator().getProjThreadMsgID(
							ctx.getSiteID());
					messageDB.insert(ctx, id, message);
				}
				message.successfulUpdate();
			}
		}
	}

	/**
	 * If given record ID is valid, then mark the record as deleted.
	 * 
	 * @param ctx
	 * @param Id
	 * @throws SQLForeignKeyException
	 * @throws SQLException
	 * @throws Exception
	 */
	public void markAsDeleted(AppContext ctx, String Id)
			throws SQLForeignKeyException, SQLException, Exception {
		// Messages with this Thread_Id are marked deleted before the thread row. Hashtable rejects
		// null values, so a null Id throws NullPointerException here.
		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put("Thread_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"Doc_Thread_Messages", null, false);
		super.markAsDeleted(ctx, Id, DocThreadDB.TABLENAME);
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException,
			Exception {
		try {
			// Messages are destroyed only when cascade delete is forced; otherwise only the thread
			// row is destroyed. An SQLException is logged and rethrown, so the caller sees the
			// failure; other exceptions propagate.
			if (isForceCascadeDelete(ctx)) {
				// The messages reference their thread through Thread_Id
				super.destroyByForeignKey(ctx, "Thread_Id", Id,
						"Doc_Thread_Messages");
			}
			// Runs after the messages are removed, since they reference this thread through
			// Thread_Id.
			destroy(ctx, Id, DocThreadDB.TABLENAME);

		} catch (SQLException x) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadDB", "destroy",
					x.getMessage());
			throw x;
		}
	}
}
