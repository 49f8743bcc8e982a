/*
 * Implements a table-valued database function that follows document references transitively from
 * one version. It returns a SimpleResultSet with VERID and REFVERID columns, filled by a
 * breadth-first walk over Doc_Attributes joined with DocRef_Attributes.
 */
package com.dorviza.webcenter.src.documentreference;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.h2.tools.SimpleResultSet;

/**
 * The database functions of document references (H2 aliases, see db/views-documents.sql).
 */
public class DocRefDBFunctions
{
	/**
	 * FIND_ALL_DOC_REFS(verId, attrId): every reference (VerId, RefVerId) reachable from the
	 * document version through the non-deleted document reference attribute values, the
	 * referenced versions followed in turn. attrId is a LIKE pattern on the attribute ID; "%"
	 * takes every attribute.
	 */
	public static ResultSet findAllDocRefs(Connection conn, String verId, String attrId) throws SQLException
	{
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("VERID", Types.VARCHAR, 16, 0);
		result.addColumn("REFVERID", Types.VARCHAR, 16, 0);
		// H2 calls the function with this connection URL when it only needs the result columns;
		// returning the empty, typed result answers that without querying.
		if ("jdbc:columnlist:connection".equals(conn.getMetaData().getURL()))
		{
			return result;
		}
		String query = "SELECT da.Version_Id, dra.DocRef_Version_Id FROM Doc_Attributes da"
				+ " JOIN DocRef_Attributes dra ON da.ID = dra.Doc_Attr_Id"
				+ " WHERE da.Deleted = 0 AND dra.Deleted = 0 AND da.Version_Id = ? AND da.Attr_Id LIKE ?";
		// Each version is queried at most once, so a cycle ends: A→B and B→A give the rows (A,B)
		// and (B,A), and then the walk stops.
		Set<String> visited = new HashSet<String>();
		Deque<String> toVisit = new ArrayDeque<String>();
		toVisit.add(verId);
		try (PreparedStatement pstmt = conn.prepareStatement(query))
		{
			while (!toVisit.isEmpty())
			{
				// Polling from the head makes the walk breadth-first; a version already visited is
				// skipped before its query runs.
				String current = toVisit.poll();
				if (!visited.add(current))
				{
					continue;
				}
				pstmt.setString(1, current);
				// A null attrId is treated like "%", so every attribute counts.
				pstmt.setString(2, attrId != null ? attrId : "%");
				try (ResultSet rs = pstmt.executeQuery())
				{
					while (rs.next())
					{
						String referenced = rs.getString(2);
						// The row is added even when the referenced version was already visited,
						// so every reference appears even though each version is expanded only
						// once.
						result.addRow(rs.getString(1), referenced);
						toVisit.add(referenced);
					}
				}
			}
		}
		return result;
	}
}
