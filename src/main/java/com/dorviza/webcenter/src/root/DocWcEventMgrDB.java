/*
 * Reads a document's event definitions with one parameterised query built from optional filters,
 * and copies a list of event definitions onto a document, skipping those it already has. Both work
 * on the connection taken from the context, and a failure is logged and passed on to the caller.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads and copies the event subscriptions of documents in a project.
 */
public class DocWcEventMgrDB extends DocWcEventDB
{
	private static final Logger _logger = LogMgr.getLogger(DocWcEventMgrDB.class);

	/**
	 * Loads the event definitions of a document in a project into events; with a document
	 * version id only those of that version. Returns true when at least one was found.
	 */
	public boolean loadDocWcEventDefinitions(AppContext ctx, Vector<DocWcEvent> events, String projectID, String docID,
			String docVersionID, boolean loadWithDeleted) throws SQLException
	{
		// The vector is emptied first, so on return it holds only this query's rows; if the query
		// fails midway it may already hold some of them.
		events.removeAllElements();
		StringBuilder sql = new StringBuilder("SELECT * FROM webcenter.").append(TABLENAME)
				.append(" WHERE ").append(Columns.PROJECT_ID).append(" = ? AND ").append(Columns.DOC_ID).append(" = ?");
		// Only null drops the version filter, and the same test guards the binding below, so the
		// third placeholder exists exactly when this clause is added.
		if (docVersionID != null)
		{
			sql.append(" AND ").append(Columns.DOCVERSION_ID).append(" = ?");
		}
		if (!loadWithDeleted)
		{
			sql.append(" AND Deleted = 0");
		}
		sql.append(" ORDER BY ID");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql.toString()))
		{
			ps.setString(1, projectID);
			ps.setString(2, docID);
			if (docVersionID != null)
			{
				ps.setString(3, docVersionID);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					DocWcEvent event = new DocWcEvent();
					loadData(rs, event);
					events.add(event);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadDocWcEventDefinitions", ex);
			throw ex;
		}
		return !events.isEmpty();
	}

	/**
	 * Inserts the given event definitions for a document of a project, under the given ids (one
	 * per event, in order). Events that the document already has (same event id) are left out.
	 */
	public static void changeDocEvents(AppContext ctx, Vector<String> ids, Vector<DocWcEvent> events,
			Vector<DocWcEvent> existingEvents, String projectID, String docID) throws SQLException, Exception
	{
		DocWcEventDB db = new DocWcEventDB();
		// ids is read by position, so it needs at least events.size() entries: the id at index i
		// belongs to event i, and the ids of skipped events are not used.
		for (int i = 0; i < events.size(); i++)
		{
			DocWcEvent event = events.elementAt(i);
			boolean exists = false;
			// Events match on event id, ignoring case, against every existing event.
			for (DocWcEvent existing : existingEvents)
			{
				if (existing.getEventID().equalsIgnoreCase(event.getEventID()))
				{
					exists = true;
				}
			}
			if (exists)
			{
				continue;
			}
			// The passed event objects themselves are changed before insertion, so the caller's
			// objects end up carrying this project, document and a cleared deleted flag.
			event.setProjectID(projectID);
			event.setDocID(docID);
			event.setDeleted(false);
			db.insert(ctx, ids.elementAt(i), event);
		}
	}
}
