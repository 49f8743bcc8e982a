/*
 * Adds list queries over Project_Docs to the single-row mapper it extends, reusing its loadData
 * for every row. The simple lists go through loadList, which filters on one column, skips deleted
 * rows and appends to the caller's list. The folder-grouped listing instead queries the
 * Project_DocumentsQ view through the context's shared select formatter. It collects the id
 * triples first, and only then loads each folder, document and version with their own DB classes.
 * Nothing here clears a caller's list, so repeated calls add up.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists of project documents: by project, folder, document and version, and the documents of a
 * project grouped by folder.
 */
public class ProjectDocMgrDB extends ProjectDocDB
{
	private static final Logger _logger = LogMgr.getLogger(ProjectDocMgrDB.class);

	/**
	 * True when no project document that is not deleted has a document of this name.
	 */
	public boolean isDocNameUnique(AppContext ctx, String docName) throws SQLException
	{
		// Counts live project documents joined to live documents of that name. A name used only by
		// deleted rows of either table still counts as unique.
		String sql = "SELECT COUNT(*) FROM webcenter." + TABLENAME + " pd JOIN webcenter." + DocumentDB.TABLENAME
				+ " d ON d.ID = pd." + Columns.DOC_ID + " WHERE pd.Deleted = 0 AND d.Deleted = 0 AND d." + DocumentDB.Columns.NAME + " = ?";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, docName);
			try (ResultSet rs = ps.executeQuery())
			{
				// COUNT(*) yields one row, so the !rs.next() branch only guards an empty result; a
				// count of zero means unique.
				return !rs.next() || rs.getInt(1) == 0;
			}
		}
	}

	public boolean loadByProjectId(AppContext ctx, String projectID, Vector<ProjectDoc> list) throws SQLException
	{
		return loadList(ctx, Columns.PROJECT_ID, projectID, list);
	}

	public boolean loadByFolderId(AppContext ctx, String folderID, Vector<ProjectDoc> list) throws SQLException
	{
		return loadList(ctx, Columns.FOLDER_ID, folderID, list);
	}

	public boolean loadByDocumentId(AppContext ctx, String docID, List<ProjectDoc> list) throws SQLException
	{
		return loadList(ctx, Columns.DOC_ID, docID, list);
	}

	public boolean loadByDocVersionId(AppContext ctx, String versionID, Vector<ProjectDoc> list) throws SQLException
	{
		return loadList(ctx, Columns.VERSION_ID, versionID, list);
	}

	/**
	 * Adds the project documents (not deleted) whose column has the given value; returns whether
	 * any was found.
	 */
	private boolean loadList(AppContext ctx, String column, String value, List<ProjectDoc> list) throws SQLException
	{
		// column comes only from the Columns constants; the value is bound as a parameter.
		String sql = "SELECT * FROM webcenter." + TABLENAME + " WHERE " + column + " = ? AND Deleted = 0 ORDER BY ID";
		boolean found = false;
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					// A fresh object per row, so list entries never share state.
					ProjectDoc pd = new ProjectDoc();
					if (loadData(rs, pd))
					{
						pd.setLoaded(true);
						list.add(pd);
						// found stays false on an empty result, and the list is then left as it
						// was.
						found = true;
					}
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectDocMgrDB", "loadList", sql, ex);
			throw ex;
		}
		return found;
	}

	/**
	 * Adds the project documents of the given documents in a project.
	 */
	public boolean loadProjDocGivenProjIdDocId(AppContext ctx, String projectID, Vector<String> docIDs, Vector<ProjectDoc> list)
			throws SQLException
	{
		boolean found = false;
		// One query per id through the not-deleted load. Ids with no live row are skipped, and an
		// empty docIDs returns false without any query.
		for (String docID : docIDs)
		{
			ProjectDoc pd = new ProjectDoc();
			if (load(ctx, projectID, docID, pd))
			{
				list.add(pd);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Adds the ids of the documents (not deleted) in a folder of a project.
	 */
	public boolean loadFolderDocList(AppContext ctx, String projectID, String folderID, Vector<String> docIDs) throws SQLException
	{
		Vector<ProjectDoc> list = new Vector<>();
		// Only the folder is queried, and the project is filtered in memory with a
		// case-insensitive compare. found therefore reports folder rows even when none belong to
		// projectID: a folder holding one row of project P2, asked for P1, adds nothing but
		// returns true.
		boolean found = loadList(ctx, Columns.FOLDER_ID, folderID, list);
		for (ProjectDoc pd : list)
		{
			if (pd.getProjectID().equalsIgnoreCase(projectID))
			{
				docIDs.add(pd.getDocumentID());
			}
		}
		return found;
	}

	/**
	 * Marks the documents of a project as deleted; with a folder id only those of that folder.
	 */
	public void markAsDeletedProjectDocs(AppContext ctx, String projectID, String folderID) throws SQLException
	{
		// A null folderID widens the update to every row of the project; the timestamp comes from
		// the database clock.
		String sql = "UPDATE webcenter." + TABLENAME + " SET Deleted = 1, last_modified = CURRENT_TIMESTAMP WHERE " + Columns.PROJECT_ID
				+ " = ?" + (folderID != null ? " AND " + Columns.FOLDER_ID + " = ?" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, projectID);
			if (folderID != null)
			{
				// The second placeholder exists only when folderID is given, so this binding
				// mirrors the SQL built above.
				ps.setString(2, folderID);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Loads the documents of a project grouped by folder: one view per folder that holds
	 * documents, with a view of each document version. The folders found are put into
	 * loadedFolders by id.
	 */
	public boolean loadDocuments(AppContext ctx, String projectID, Vector<ProjectDocFolderView> list, List<Criteria> filterList,
			Hashtable<String, Folder> loadedFolders, boolean loadViewTaskStatus) throws SQLException, Exception
	{
		return loadFolderViews(ctx, projectID, list, filterList, null, loadedFolders);
	}

	/**
	 * Loads the given project documents (by id) grouped by folder.
	 */
	public boolean loadDocumentsViewByIDs(AppContext ctx, String projectID, Vector<ProjectDocFolderView> list, List<Criteria> filterList,
			Vector<String> projectDocIDs, boolean loadViewTaskStatus) throws SQLException, Exception
	{
		// A throwaway map is passed, so the folders loaded on the way are not handed back to the
		// caller.
		return loadFolderViews(ctx, projectID, list, filterList, projectDocIDs, new Hashtable<String, Folder>());
	}

	/**
	 * Builds the view query on ctx's shared formatter and reads the folder, document and version
	 * ids of each live row of the project in ID order. It then groups them into one
	 * ProjectDocFolderView per folder, loading each folder once and each document and version once
	 * per row.
	 */
	private boolean loadFolderViews(AppContext ctx, String projectID, Vector<ProjectDocFolderView> list, List<Criteria> filterList,
			Vector<String> projectDocIDs, Hashtable<String, Folder> loadedFolders) throws SQLException, Exception
	{
		String statementString = "";
		Map<String, ProjectDocFolderView> views = new LinkedHashMap<>();
		FolderDB folderDB = new FolderDB();
		DocumentDB documentDB = new DocumentDB();
		DocVersionDB docVersionDB = new DocVersionDB();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter belongs to the context and may still hold fields from an earlier query, so
		// it is cleared before the view is set.
		formatter.clear();
		formatter.setView(VIEWNAME);
		formatter.addResultField(ViewColumns.ID);
		formatter.addResultField(ViewColumns.FOLDER_ID);
		formatter.addResultField(ViewColumns.DOC_ID);
		formatter.addResultField(ViewColumns.VERSION_ID);
		formatter.addIdWhereField(projectID, ViewColumns.PROJECT_ID, (short) 1);
		formatter.addBooleanWhereField(false, ViewColumns.DELETED);
		if (projectDocIDs != null)
		{
			// Restricts the result to the given view row ids; a null list means no such
			// restriction.
			formatter.addIdSetWhereField(projectDocIDs, ViewColumns.ID);
		}
		if (filterList != null && filterList.size() > 0)
		{
			// Caller criteria are appended to the same formatter, on top of the project and
			// Deleted conditions.
			new Filter().buildWhereClause(formatter, filterList);
		}
		formatter.addOrderByField(ViewColumns.ID);
		statementString = formatter.getStatement();
		Vector<String[]> rows = new Vector<>();
		// All ids are read and the statement closed before the per-row loads, which run their own
		// queries on the same connection.
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(statementString))
		{
			while (rs.next())
			{
				rows.add(new String[] { JdbcUtility.getID(rs, ViewColumns.FOLDER_ID), JdbcUtility.getID(rs, ViewColumns.DOC_ID),
						JdbcUtility.getID(rs, ViewColumns.VERSION_ID) });
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "ProjectDocMgrDB", "loadFolderViews", statementString, ex);
			throw ex;
		}
		for (String[] row : rows)
		{
			// The LinkedHashMap keeps folders in the order of their first row. Example: rows
			// (F1,D1,V1), (F2,D2,V2), (F1,D3,V3) give F1 with D1 and D3, then F2 with D2.
			ProjectDocFolderView view = views.get(row[0]);
			if (view == null)
			{
				Folder folder = new Folder();
				folderDB.load(ctx, row[0], folder);
				view = new ProjectDocFolderView();
				view.setFolder(folder);
				views.put(row[0], view);
				// Each folder is loaded once per call and also written into loadedFolders,
				// replacing any entry the caller already had under that id.
				loadedFolders.put(row[0], folder);
			}
			Document doc = new Document();
			documentDB.load(ctx, row[1], doc);
			DocVersion version = new DocVersion();
			docVersionDB.load(ctx, row[2], version);
			DocVersionView versionView = new DocVersionView();
			versionView.setDoc(doc);
			versionView.setDocVersion(version);
			view.getDocVersionCheckoutList().add(versionView);
		}
		list.addAll(views.values());
		// True when the view returned at least one row.
		return !rows.isEmpty();
	}
}
