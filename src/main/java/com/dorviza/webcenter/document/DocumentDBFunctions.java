package com.dorviza.webcenter.document;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The database functions and procedures of documents and versions (H2 aliases, see
 * db/views-documents.sql).
 */
public class DocumentDBFunctions
{
	/**
	 * get_highest_documentname(prefix, suffix, projectId): the highest number that follows the
	 * prefix in the names of the documents that are not deleted, 0 when there is none. The prefix
	 * is a LIKE pattern escaped with a backslash; with a suffix only names ending in it (in upper
	 * case) count, with a project id only the documents of that project.
	 */
	public static long getHighestDocumentName(Connection conn, String prefix, String suffix, String projectId) throws SQLException
	{
		// Turns the LIKE pattern back into literal text so its length gives where the digits start
		// in each match. For example, "ABC\_" becomes "ABC_", which is 4 characters.
		String unescapedPrefix = prefix.replace("\\_", "_").replace("\\%", "%").replace("\\\\", "\\");
		// An empty project id is treated like null: no project filter is added and the second
		// parameter is not bound.
		boolean inProject = projectId != null && projectId.length() > 0;
		String query = "SELECT d.DocName FROM Documents d WHERE d.Deleted = 0 AND d.DocName LIKE ? ESCAPE '\\'"
				+ (inProject ? " AND d.ID IN (SELECT pd.Doc_Id FROM Project_Docs pd WHERE pd.Project_Id = ? AND pd.Deleted = 0)" : "");
		long highest = 0;
		try (PreparedStatement pstmt = conn.prepareStatement(query))
		{
			// The trailing % lets any text follow the prefix. The digits and the suffix are
			// checked in Java below.
			pstmt.setString(1, prefix + "%");
			if (inProject)
			{
				pstmt.setString(2, projectId);
			}
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					String name = rs.getString(1);
					// Only the name is upper-cased, not the suffix, so the suffix must be passed
					// in upper case. For example, ".PDF" matches "abc_7.pdf".
					if (suffix != null && suffix.length() > 0 && !name.toUpperCase().endsWith(suffix))
					{
						continue;
					}
					// Scans the run of digits right after the prefix. For "ABC_0042-x" with prefix
					// "ABC_", end moves from 4 to 8.
					int end = unescapedPrefix.length();
					while (end < name.length() && Character.isDigit(name.charAt(end)))
					{
						end++;
					}
					// Names with no digits after the prefix are skipped. At most 18 digits are
					// accepted, so parseLong cannot overflow. In the example, "0042" gives 42, and
					// the highest value over all rows is kept.
					if (end > unescapedPrefix.length() && end - unescapedPrefix.length() < 19)
					{
						highest = Math.max(highest, Long.parseLong(name.substring(unescapedPrefix.length(), end)));
					}
				}
			}
		}
		return highest;
	}

	/**
	 * PURGE_AND_SHIFT_VERSIONS(docId, nrVersions): removes the versions 1 to nrVersions of the
	 * document, with their attribute values, perspectives and stored blobs, and numbers the
	 * versions that remain from 1 again.
	 */
	public static void purgeAndShiftVersions(Connection conn, String docId, int nrVersions) throws SQLException
	{
		// Selects the ids of the versions to purge. Each delete below reruns this subquery with
		// the same two parameters.
		String purged = "SELECT ID FROM Doc_Version WHERE Doc_Id = ? AND Version_counter <= ?";
		// Dependent rows are deleted before Doc_Version because the subquery reads Doc_Version.
		// Deleting the versions first would leave their attributes, perspectives and storage
		// behind. Every statement has exactly two placeholders, the document id then the count, so
		// one binding loop fits all four.
		String[] deletes = {
				"DELETE FROM Doc_Attributes WHERE Version_Id IN (" + purged + ")",
				"DELETE FROM Perspectives WHERE Version_id IN (" + purged + ")",
				"DELETE FROM Doc_Version_Storage WHERE Doc_version_id IN (" + purged + ")",
				"DELETE FROM Doc_Version WHERE Doc_Id = ? AND Version_counter <= ?" };
		for (String delete : deletes)
		{
			try (PreparedStatement pstmt = conn.prepareStatement(delete))
			{
				pstmt.setString(1, docId);
				pstmt.setInt(2, nrVersions);
				pstmt.executeUpdate();
			}
		}
		// This shifts the remaining counters down by the count. With versions 1 to 5 and
		// nrVersions 2, versions 3 to 5 become 1 to 3. With nrVersions 0 nothing is removed, but
		// last_modified is still updated.
		try (PreparedStatement pstmt = conn.prepareStatement(
				"UPDATE Doc_Version SET Version_counter = Version_counter - ?, last_modified = CURRENT_TIMESTAMP WHERE Doc_Id = ?"))
		{
			pstmt.setInt(1, nrVersions);
			pstmt.setString(2, docId);
			pstmt.executeUpdate();
		}
		// Last_Version_Index drops by the same count, from 5 to 3 in that example. No commit or
		// rollback happens here, so whether the steps apply together depends on the caller's
		// connection.
		try (PreparedStatement pstmt = conn.prepareStatement(
				"UPDATE Documents SET Last_Version_Index = Last_Version_Index - ?, last_modified = CURRENT_TIMESTAMP WHERE ID = ?"))
		{
			pstmt.setInt(1, nrVersions);
			pstmt.setString(2, docId);
			pstmt.executeUpdate();
		}
	}
}
