package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Database access for doc tasks. Each query takes the SqlSelectFormatter from the context and
 * clears it before building its statement.
 */
public class DocTaskMgrDB {
	private static final Logger log = LogMgr.getLogger(DocTaskMgrDB.class);

	// The type of the status of a doctask.
	public class StatusTypes {
		/**
		 * Status ids as stored in the database; findLastSuccessfull matches the success and
		 * warning ids against the Statis_id column.
		 */
		public static final String started = "00001_0000000002";
		public static final String success = "00001_0000000003";
		public static final String warning = "00001_0000000004";
		public static final String error = "00001_0000000005";
		public static final String flushed = "00001_0000000006";
	}

	public static String VIEW_FILES_COPIED_SUCCESSFULLY = "VIEW_FILES_COPIED_SUCCESSFULLY";

	/**
	 * Requests for the bulk operation to fetch if the document id is potential viewable
	 *
	 * @param fh                Handler used for the request
	 * @param ctx               current context
	 * @param docId             id of the document which should be requested
	 * @return result Delegate for the result fetcher
	 */
	public FetchResult<Boolean> isPotentialViewable(FetchHandler fh, AppContext ctx, final String docId) {
		// The document id is handed to the fetch handler together with a new
		// LoadIsPotentialViewableFetcher; the value arrives through the returned FetchResult.
		return fh.requestItem(ctx, docId, new LoadIsPotentialViewableFetcher());
	}

	/**
	 * @see #loadViewProcessedDocumentsIDs(AppContext, Set)
	 */
	public class LoadIsPotentialViewableFetcher implements Fetcher<AppContext, String, Boolean> {

		@Override
		public String getBulkIdentifier() {
			// The class name is the bulk identifier, so every instance of this fetcher yields the
			// same key.
			return getClass().getName();
		}

		/**
		 * Every requested id is in the returned map, and an id stays false unless
		 * loadViewProcessedDocumentsIDs returns it. Duplicate ids in the list end up as one key.
		 */
		@Override
		public Map<String, Boolean> load(AppContext ctx, List<String> docIds) throws Exception {
			Map<String, Boolean> result = new HashMap<>();

			// initialize the map with false (this allows us to do just an PUT instead of checking the map if there is an entry...
			for (String docId : docIds) {
				result.put(docId, false);
			}

			// now get all documents which are potentional viewable
			Set<String> viewableDocVersions = loadViewProcessedDocumentsIDs(ctx, docIds.stream().collect(Collectors.toSet()));

			// now set the viewables in the result list to true
			viewableDocVersions.forEach((viewableDocID) -> {
				// The query is filtered to the requested ids, so this only turns existing entries
				// from false to true.
				Boolean b = result.put(viewableDocID, true);
			});

			return result;
		}

	}

	/**
	 * Returns the ids among docIds of documents whose latest, non-deleted version joins to
	 * Doc_Tasks rows. A null context or a null or empty set throws IllegalArgumentException, and
	 * any SQLException is logged with the statement and rethrown.
	 */
	public Set<String> loadViewProcessedDocumentsIDs(AppContext ctx, Set<String> docIds) throws SQLException {
		if (null == ctx) {
			throw new IllegalArgumentException("context parameter cannot be null or blank");
		}

		if (!CollectionUtils.checkForValue(docIds)) {
			throw new IllegalArgumentException("docIds cannot be null or empty");
		}

		Set<String> viewableDocIDs = new HashSet<>();


		SqlSelectFormatter docTaskFormatter = ctx.getSqlSelectFormatter();
		// The formatter may still hold clauses from an earlier statement, so it is cleared before
		// the view and joins are set.
		docTaskFormatter.clear();
		docTaskFormatter.setView("Doc_Version");

		List<Pair<String, String>> joinFields = new ArrayList<Pair<String, String>>();

		// Join the document with its versions
		joinFields.add(new Pair("Documents.ID", "Doc_Version.Doc_Id"));
		// Only the last version of the document (Last_Version_Index matches Version_counter)
		joinFields.add(new Pair("Documents.Last_Version_Index", "Doc_Version.Version_counter"));
		// Doc Version table field: Boolean Deleted flag
	    joinFields.add(new Pair("Doc_Version.Deleted", "0"));
	    docTaskFormatter.addJoin("Documents", "Documents", (short) 0, joinFields);

		List<Pair<String, String>> taskJoinFields = new ArrayList<>();
		// Join the tasks of the document version
		taskJoinFields.add(new Pair("Doc_Tasks.Doc_Version_Id", "Doc_Version.ID"));
		docTaskFormatter.addJoin("Doc_Tasks", "Doc_Tasks", (short) 0, taskJoinFields);

		// Restrictions in the SQL Filter

		// Filter documentIds
		docTaskFormatter.addIdSetWhereField(docIds, "Documents.ID");

		// Get the statement formatted
		String statementString = docTaskFormatter.getStatement();

		// try-with-resources closes the result set and the statement even when reading fails.
		try (Statement s = ctx.getConnection().createStatement();
			 ResultSet rs = s.executeQuery(statementString)) {

			// Collect the ids of the matching documents.
			while (rs.next()) {
				// A document with several tasks yields several rows, and the set keeps its id
				// once.
				String id = JdbcUtility.getID(rs, "Doc_Id");
				viewableDocIDs.add(id);
			}
		} catch (SQLException ex) {
			// The statement text is the log message, so the failing SQL can be read from the log.
			log.log(Level.SEVERE, statementString, ex);
			throw ex;
		}

		return viewableDocIDs;
	}

	/**
	 * Adds the tasks of the non-deleted versions of a document to the given list.
	 *
	 * @param ctx
	 * @param docID
	 * @param list
	 * @throws SQLException
	 */
	public void loadByDocID(AppContext ctx, String docID, ArrayList<DocTask> list)
			throws SQLException {
		if (null == ctx) {
			throw new IllegalArgumentException(
					"context parameter cannot be null or blank");
		}
		if (null == docID) {
			throw new IllegalArgumentException("docID cannot be null");
		}

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try {
			// Formatter for selecting the document version id from the doc version table joining
			// when the docID matches with the documentID inside the doc version table.
			SqlSelectFormatter formatterSelect = ctx.getSqlSelectFormatter();
			formatterSelect.clear();
			formatterSelect.setView("Doc_Version");
			formatterSelect.addResultField("ID");
			formatterSelect
					.addIdWhereField(docID, "Doc_Id", (short) 1);
			formatterSelect.addBooleanWhereField(false, "Deleted");
			// Sub-select to retrieve al documents version requested.
			String subStatementString = formatterSelect.getStatement();
			// Now creates the principal sql statement for selecting all the tasks associated to the documents.
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Tasks");
			// The sub-select text is taken before this formatter is fetched and cleared, so the
			// order still holds if the context returns the same formatter instance.
			formatter.addStringWhereField(subStatementString, "Doc_Version_Id",
					(short) 9, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			DocTaskDB taskDB = new DocTaskDB();
			DocTask task = null;
			// Iterate throw the list adding it to the resultset.
			while (rs.next()) {
				task = new DocTask();
				taskDB.loadData(rs, task);
				task.successfulUpdate();
				// Entries already in the caller's list are kept and the new tasks are appended
				// after them; nothing is deduplicated.
				list.add(task);
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "DocTaskMgrDB", "loadByDocID",
					statementString, ex);
			throw ex;
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "DocTaskMgrDB", "loadByDocID",
					statementString, ex);
			throw ex;
		} finally {
			// An exception while closing is ignored, so it never replaces one thrown by the query.
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Saves a doc task: updates the record when the task is loaded, otherwise
	 * creates a new record in the database.
	 *
	 * @param docTask
	 * @throws SQLException
	 */
	public void saveDocTask(AppContext ctx, DocTask docTask)
			throws SQLException, Exception {
		DocTaskDB docTaskDB = new DocTaskDB();
		// A null task, or one not yet loaded, goes to insert with a new id generated for the
		// context's site.
		if (docTask != null && docTask.isLoaded()) {
			docTaskDB.update(ctx, docTask);
		} else {
			String id = ctx.getIdGenerator().getDocTaskID(ctx.getSiteID());
			docTaskDB.insert(ctx, id, docTask);
		}
	}

	/**
	 * Relates the status to a DocVersion
	 *
	 * @param ctx
	 * @param docVersionID
	 * @return
	 * @throws SQLException
	 */
	public DocTask loadStatusByDocVersionID(AppContext ctx, String docVersionID)
			throws SQLException {
		if (null == ctx) {
			throw new IllegalArgumentException(
					"context parameter cannot be null or blank");
		}
		if (null == docVersionID) {
			throw new IllegalArgumentException("docVersionID cannot be null");
		}

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		DocTask task = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Tasks");
			formatter.addIdWhereField(docVersionID, "Doc_Version_Id",
					(short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			DocTaskDB taskDB = new DocTaskDB();
			// Only the first row is read. With no order clause, which task is returned when a
			// version has several is left to the database. Returns null when there is none.
			if (rs.next()) {
				task = new DocTask();
				taskDB.loadData(rs, task);
				task.successfulUpdate();
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "DocTaskMgrDB",
					"loadStatusByDocVersionID", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "DocTaskMgrDB",
					"loadStatusByDocVersionID", statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return task;
	}


	/**
	 * Relates the status to the DocVersions
	 *
	 * @param ctx
	 * @param docVersionIds
	 * @return
	 * @throws SQLException
	 */
	public Map<String, DocTask> loadStatusByDocVersionIDs(AppContext ctx, Set<String> docVersionIds) throws SQLException {
		if (null == ctx) {
			throw new IllegalArgumentException(
					"context parameter cannot be null or blank");
		}

		if (!CollectionUtils.checkForValue(docVersionIds)) {
			throw new IllegalArgumentException("docVersionIds cannot be null or empty");
		}

		Map<String, DocTask> docTasks = new HashMap<>();

		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView("Doc_Tasks");
		formatter.addIdSetWhereField(docVersionIds, "Doc_Version_Id");
		formatter.addBooleanWhereField(false, "Deleted");

		String query = formatter.getStatement();

		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(query)) {

			DocTaskDB docTaskDB = new DocTaskDB();

			// get all map entries
			while (rs.next()) {

				DocTask docTask = new DocTask();

				docTaskDB.loadData(rs, docTask);
				docTask.successfulUpdate();

				String docVersionId = docTask.getDocVersionID();

				// Versions without a non-deleted task get no key. When a version has several
				// tasks, the row read last replaces earlier ones.
				docTasks.put(docVersionId, docTask);
			}

		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "DocTaskMgrDB",
					"loadStatusByDocVersionIds", query, ex);
			throw ex;
		}

		return docTasks;
	}

	/**
	 * Relates the status to a DocVersion
	 *
	 * @param ctx
	 * @param docVersionID
	 * @return
	 * @throws SQLException
	 */
	public DocTask findByDocVersionID(AppContext ctx, String docVersionID)
			throws SQLException {
		// Builds the same query as loadStatusByDocVersionID and returns the same result; its log
		// entries also carry that method's name.
		if (null == ctx) {
			throw new IllegalArgumentException(
					"context parameter cannot be null or blank");
		}
		if (null == docVersionID) {
			throw new IllegalArgumentException("docVersionID cannot be null");
		}

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		DocTask task = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Tasks");
			formatter.addIdWhereField(docVersionID, "Doc_Version_Id",
					(short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			DocTaskDB taskDB = new DocTaskDB();
			if (rs.next()) {
				task = new DocTask();
				taskDB.loadData(rs, task);
				task.successfulUpdate();
			}
		} catch (SQLException ex) {
			log.logp(Level.SEVERE, "DocTaskMgrDB",
					"loadStatusByDocVersionID", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			log.logp(Level.SEVERE, "DocTaskMgrDB",
					"loadStatusByDocVersionID", statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return task;
	}

	/**
	 * Finds the most recently finished doc task with status success or warning.
	 *
	 * @param ctx
	 * @return
	 * @throws SQLException
	 */
	public DocTask findLastSuccessfull(AppContext ctx) throws SQLException {
		if (null == ctx) {
			throw new IllegalArgumentException(
					"context parameter cannot be null or blank");
		}

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		DocTask task = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Doc_Tasks");
			// Only one row is fetched, so the ordering on Finished_Date decides which task is
			// returned. Returns null when no task matches.
			formatter.specifyResultCountLimit(1);

			formatter.addIdWhereField(DocTaskMgrDB.StatusTypes.success,
					"Statis_id", (short) 1,
					2, (short) 1);
			formatter.addIdWhereField(DocTaskMgrDB.StatusTypes.warning,
					"Statis_id", (short) 1,
					1,
					(short) 2);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addStringWhereField(null, "Finished_Date",
					(short) 11,
					(short) -1);
			formatter.addOrderByField("Finished_Date", (short) -1,
					(short) 1);

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			DocTaskDB taskDB = new DocTaskDB();
			if (rs.next()) {
				task = new DocTask();
				taskDB.loadData(rs, task);
				task.successfulUpdate();
			}
		} catch (SQLException ex) {
			log.log(Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			try {
				if (null != rs) {
					rs.close();
				}
				if (null != s) {
					s.close();
				}
			} catch (SQLException e) {
			}
		}
		return task;
	}

}
