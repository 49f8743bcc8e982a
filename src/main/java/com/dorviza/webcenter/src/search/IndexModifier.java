/*
 * Marks document versions and project entries for reindexing by stamping the current time into
 * their Last_Modified column. Both public methods log the request at FINE level, then run their
 * statement through the context's connection. One shared runner executes the statements and logs
 * and rethrows any SQL failure.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queues objects for the search index. The index crawler picks up rows by their modification time
 * (BaseObjectDB.listIDsForIndexRebuild), so an object is queued by touching its Last_Modified.
 * The action code (2 update, 4 document type change) is logged only.
 */
public class IndexModifier
{
	private static final Logger _logger = LogMgr.getLogger(IndexModifier.class);

	/**
	 * Queues one document version whose document type was docTypeID.
	 */
	public static void updateDocVersionByIDAndDocumentType(AppContext ctx, String docTypeID, String docVersionID, int action) throws SQLException
	{
		_logger.log(Level.FINE, "reindex version " + docVersionID + " of type " + docTypeID + ", action " + action);
		// Matches on the version ID only; docTypeID is used just in the log line.
		touch(ctx, "UPDATE Doc_Version SET Last_Modified = ? WHERE ID = ?", docVersionID);
	}

	/**
	 * Queues the project entries of a document.
	 */
	public static void updateProjectDocs(AppContext ctx, Document document, int action) throws SQLException
	{
		_logger.log(Level.FINE, "reindex project entries of document " + document.getObjectID() + ", action " + action);
		// Touches every not-deleted project row of the document; when no row matches, zero rows
		// are updated and no error is raised.
		touch(ctx, "UPDATE Project_Docs SET Last_Modified = ? WHERE Doc_Id = ? AND Deleted = 0", document.getObjectID());
	}

	private static void touch(AppContext ctx, String statementString, String id) throws SQLException
	{
		// Closes the statement but not the connection, which stays with ctx.
		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
		{
			// Both statements take the time first and the ID second, so any statement passed here
			// must keep that placeholder order.
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(2, id);
			pstmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, statementString, ex);
			throw ex;
		}
	}
}
