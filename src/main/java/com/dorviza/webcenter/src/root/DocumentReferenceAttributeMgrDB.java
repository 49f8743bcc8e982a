/*
 * Rewrites the document version ids that reference attribute rows point at, for three kinds of
 * owner rows of one project: project attribute values, attribute values of the project's document
 * versions, and task specifications. All three share one UPDATE whose owner filter is a subquery
 * on the project id, run once per old-to-new pair of the map.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Moves document references of a project over to the project's own copies of the documents: after
 * a project is made from a template, the references of its attribute values still name the
 * template's versions, and oldNewDocVersionIds tells which copy belongs to which original.
 */
public class DocumentReferenceAttributeMgrDB extends DocumentReferenceAttributeDB
{
	private static final Logger _logger = LogMgr.getLogger(DocumentReferenceAttributeMgrDB.class);

	/**
	 * The references held by the project's own attribute values.
	 */
	public void updateProjectDocRefAttributesToLocalDocuments(AppContext ctx, Project project, Map<String, DocVersionPair> oldNewDocVersionIds)
			throws SQLException
	{
		updateReferences(ctx, project, oldNewDocVersionIds, Columns.ProjAttrValueID,
				"SELECT ID FROM " + ProjectAttributeDB.TABLENAME + " WHERE Project_Id = ?");
	}

	/**
	 * The references held by the attribute values of the documents in the project.
	 */
	public void updateDocumentDocRefAttributesToLocalDocuments(AppContext ctx, Project project, Map<String, DocVersionPair> oldNewDocVersionIds)
			throws SQLException
	{
		updateReferences(ctx, project, oldNewDocVersionIds, Columns.DocAttrValueID, "SELECT ID FROM " + DocVerAttrValueDB.TABLENAME
				+ " WHERE Version_Id IN (SELECT Version_Id FROM Project_Docs WHERE Project_Id = ?)");
	}

	/**
	 * The references held by the specifications of the project's tasks.
	 */
	public void updateProjectTasksDocRefAttributesToLocalDocuments(AppContext ctx, Project project,
			Map<String, DocVersionPair> oldNewDocVersionIds) throws SQLException
	{
		updateReferences(ctx, project, oldNewDocVersionIds, Columns.TaskAttrValueID,
				"SELECT ID FROM " + ProjectWcTaskSpecificationDB.TABLENAME + " WHERE Project_Id = ?");
	}

	private void updateReferences(AppContext ctx, Project project, Map<String, DocVersionPair> oldNewDocVersionIds, String ownerColumn,
			String ownerSelect) throws SQLException
	{
		// For example, an entry mapping old version "A" to a pair whose version id is "B" sets
		// every reference to "A" held by this project's owners to "B" with a new last-modified
		// time; references of other projects keep "A".
		String sql = "UPDATE " + TABLENAME + " SET " + Columns.DocRefVersionID + " = ?, " + columnLastModified + " = ? WHERE "
				+ Columns.DocRefVersionID + " = ? AND " + ownerColumn + " IN (" + ownerSelect + ")";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			// Entries run in the map's iteration order, so if one entry's new id is also another
			// entry's old id the final result depends on that order; an empty map updates nothing.
			for (Map.Entry<String, DocVersionPair> entry : oldNewDocVersionIds.entrySet())
			{
				ps.setString(1, entry.getValue().getVersionID());
				ps.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
				ps.setString(3, entry.getKey());
				// The fourth placeholder sits inside ownerSelect, so each owner query must contain
				// exactly one '?', and it is bound to the project id.
				ps.setString(4, project.getObjectID());
				ps.executeUpdate();
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocumentReferenceAttributeMgrDB", "updateReferences", sql, ex);
			throw ex;
		}
	}
}
