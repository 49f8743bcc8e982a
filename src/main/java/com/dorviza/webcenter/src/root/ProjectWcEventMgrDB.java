/*
 * Builds and runs one filtered query over the project event table for the three public load
 * methods, and inserts or saves event definitions for a project. Each load empties the caller's
 * vector and refills it in id order. It joins the event catalogue only when the catalogue's
 * deleted state or event type must be checked. Changes go one definition at a time through a
 * ProjectWcEventDB instance, with new ids taken from the context's id generator.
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
 * Loads and changes the event subscriptions of a project or of one of its folders.
 */
public class ProjectWcEventMgrDB extends ProjectWcEventDB
{
	private static final Logger _logger = LogMgr.getLogger(ProjectWcEventMgrDB.class);

	/**
	 * All event types.
	 */
	private static final int ANY_EVENT_TYPE = 0;

	/**
	 * Loads the project-wide event definitions (those of no folder) of a project into events.
	 * With loadWithCheck only events that are still in the event catalogue are loaded; with
	 * loadWithDeleted deleted definitions are loaded too. Returns true when the load ran.
	 */
	public static boolean loadProjectWcEventDefinitions(AppContext ctx, Vector<ProjectWcEvent> events, String projectID,
			boolean loadWithCheck, boolean loadWithDeleted) throws SQLException, Exception
	{
		return loadDefinitions(ctx, events, projectID, null, loadWithCheck, loadWithDeleted, ANY_EVENT_TYPE);
	}

	/**
	 * As above, restricted to the events of the given type of the event catalogue.
	 */
	public static boolean loadProjectWcEventDefinitions(AppContext ctx, Vector<ProjectWcEvent> events, String projectID,
			boolean loadWithCheck, boolean loadWithDeleted, int eventType) throws SQLException, Exception
	{
		return loadDefinitions(ctx, events, projectID, null, loadWithCheck, loadWithDeleted, eventType);
	}

	/**
	 * Loads the event definitions of one folder of a project, restricted to the given event type.
	 */
	public static boolean loadFolderWcEventDefinitions(AppContext ctx, Vector<ProjectWcEvent> events, String projectID,
			String folderID, boolean loadWithCheck, boolean loadWithDeleted, int eventType) throws SQLException, Exception
	{
		return loadDefinitions(ctx, events, projectID, folderID, loadWithCheck, loadWithDeleted, eventType);
	}

	/**
	 * Appends SQL clauses according to the flags, then binds parameters in the order they were
	 * appended: project, then folder when given, then type when filtered. Example: folderID null,
	 * loadWithCheck false and eventType 0 give a query with no join and one placeholder.
	 */
	private static boolean loadDefinitions(AppContext ctx, Vector<ProjectWcEvent> events, String projectID, String folderID,
			boolean loadWithCheck, boolean loadWithDeleted, int eventType) throws SQLException
	{
		// The vector is emptied before the query runs, so a failed query leaves the caller with an
		// empty vector, not its old contents.
		events.removeAllElements();
		StringBuilder sql = new StringBuilder("SELECT pe.* FROM webcenter.").append(TABLENAME).append(" pe");
		if (loadWithCheck || eventType != ANY_EVENT_TYPE)
		{
			// Both the catalogue check and the type filter refer to alias e, so the join must be
			// present whenever either one is used.
			sql.append(" JOIN webcenter.").append(WcEventDB.TABLENAME).append(" e ON e.ID = pe.").append(Columns.EVENT_ID);
		}
		sql.append(" WHERE pe.").append(Columns.PROJECT_ID).append(" = ?");
		if (folderID == null)
		{
			// Project-wide definitions may carry either a null or an empty folder id; both are
			// matched, and no folder parameter is bound.
			sql.append(" AND (pe.").append(Columns.FOLDER_ID).append(" IS NULL OR pe.").append(Columns.FOLDER_ID).append(" = '')");
		}
		else
		{
			sql.append(" AND pe.").append(Columns.FOLDER_ID).append(" = ?");
		}
		if (!loadWithDeleted)
		{
			sql.append(" AND pe.Deleted = 0");
		}
		if (loadWithCheck)
		{
			sql.append(" AND e.Deleted = 0");
		}
		if (eventType != ANY_EVENT_TYPE)
		{
			sql.append(" AND e.").append(WcEventDB.Columns.TYPE).append(" = ?");
		}
		sql.append(" ORDER BY pe.ID");
		ProjectWcEventDB db = new ProjectWcEventDB();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql.toString()))
		{
			int index = 1;
			ps.setString(index++, projectID);
			if (folderID != null)
			{
				ps.setString(index++, folderID);
			}
			if (eventType != ANY_EVENT_TYPE)
			{
				ps.setInt(index++, eventType);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ProjectWcEvent event = new ProjectWcEvent();
					db.loadData(rs, event);
					events.add(event);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadDefinitions", ex);
			throw ex;
		}
		// Failures leave through the rethrown exception, so the result is always true when the
		// method returns.
		return true;
	}

	/**
	 * Stores the given event definitions for a project. With insert, each is inserted as a new
	 * definition of the project; otherwise each is saved over the project's definition of the
	 * same event.
	 */
	public static void changeProjectEvents(AppContext ctx, Vector<ProjectWcEvent> events, String projectID, boolean insert)
			throws SQLException, Exception
	{
		ProjectWcEventDB db = new ProjectWcEventDB();
		for (ProjectWcEvent event : events)
		{
			// Every event is given the passed project id before it is stored, replacing whatever
			// project it held.
			event.setProjectID(projectID);
			if (insert)
			{
				// New definitions always start undeleted and get a fresh id from the id generator
				// for the context's site.
				event.setDeleted(false);
				db.insert(ctx, ctx.getIdGenerator().getNextProjectEventID(ctx.getSiteID()), event);
			}
			else
			{
				db.save(ctx, event);
			}
		}
	}
}
