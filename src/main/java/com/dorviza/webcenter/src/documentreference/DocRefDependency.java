/*
 * Finds which objects refer to a document and sorts them into kinds. QUERIES and items share the
 * same index, so query i fills the items of kind i; adding a query adds a kind. checkDependencies
 * runs every query with the document's ID and files each row as blocking or non-blocking by its
 * deleted flag. Items are never cleared, so repeated calls add to what earlier calls collected,
 * and duplicates are dropped by DocRefDependencyItems.add.
 */
package com.dorviza.webcenter.src.documentreference;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the objects that refer to any version of a document through document reference attribute
 * values (DocRef_Attributes). The items are kept per kind: 0 documents, 1 projects, 2 tasks and 3
 * sub versions.
 */
public class DocRefDependency
{
	private static final Logger _logger = LogMgr.getLogger(DocRefDependency.class);

	/**
	 * Per kind: the query giving the referring object, its project and whether it is deleted. The
	 * only parameter is the referenced document.
	 */
	private static final String[] QUERIES = {
		"SELECT DISTINCT dv.Doc_Id, pd.Project_Id, dv.Deleted FROM DocRef_Attributes r"
			+ " JOIN Doc_Version rv ON rv.ID = r.DocRef_Version_Id"
			+ " JOIN Doc_Attributes da ON da.ID = r.Doc_Attr_Id"
			+ " JOIN Doc_Version dv ON dv.ID = da.Version_Id"
			+ " LEFT JOIN Project_Docs pd ON pd.Version_Id = dv.ID"
			+ " WHERE r.Deleted = 0 AND da.Deleted = 0 AND rv.Doc_Id = ? AND dv.Doc_Id <> rv.Doc_Id",
		"SELECT DISTINCT pa.Project_Id, pa.Project_Id, pa.Deleted FROM DocRef_Attributes r"
			+ " JOIN Doc_Version rv ON rv.ID = r.DocRef_Version_Id"
			+ " JOIN Project_Attributes pa ON pa.ID = r.Proj_Attr_Id"
			+ " WHERE r.Deleted = 0 AND rv.Doc_Id = ?",
		"SELECT DISTINCT ts.Task_Id, ts.Project_Id, ts.Deleted FROM DocRef_Attributes r"
			+ " JOIN Doc_Version rv ON rv.ID = r.DocRef_Version_Id"
			+ " JOIN Project_WCTask_Specifications ts ON ts.ID = r.Task_Attr_Id"
			+ " WHERE r.Deleted = 0 AND rv.Doc_Id = ?",
		"SELECT DISTINCT r.Sub_Version_Attr_Id, NULL, r.Deleted FROM DocRef_Attributes r"
			+ " JOIN Doc_Version rv ON rv.ID = r.DocRef_Version_Id"
			+ " WHERE r.Deleted = 0 AND r.Sub_Version_Attr_Id IS NOT NULL AND rv.Doc_Id = ?"
	};

	private final Document document;

	/**
	 * Sized from QUERIES, so its length always equals the number of kinds.
	 */
	private final DocRefDependencyItems[] items = new DocRefDependencyItems[QUERIES.length];

	public DocRefDependency(Document document)
	{
		this.document = document;
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new DocRefDependencyItems();
		}
	}

	/**
	 * Collects the referring objects. References from objects still in use are blocking ones when
	 * checkBlocking is set; references from deleted objects are collected as non-blocking ones
	 * when checkNonBlocking is set.
	 */
	public void checkDependencies(AppContext ctx, boolean checkBlocking, boolean checkNonBlocking) throws SQLException
	{
		// The document query leaves out references a document makes to its own versions (dv.Doc_Id
		// <> rv.Doc_Id). The sub version query filters on r.Deleted = 0, so its rows always count
		// as blocking.
		for (int kind = 0; kind < QUERIES.length; kind++)
		{
			// Only the statement is closed here; the connection belongs to ctx.
			try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(QUERIES[kind]))
			{
				// Binds the document ID, compared with rv.Doc_Id, so a reference to any version of
				// the document is found.
				pstmt.setString(1, document.getObjectID());
				try (ResultSet rs = pstmt.executeQuery())
				{
					while (rs.next())
					{
						// getBoolean reads the Deleted column as a flag; by JDBC a nonzero number
						// gives true.
						boolean deleted = rs.getBoolean(3);
						// For example, with checkBlocking true and checkNonBlocking false, rows of
						// deleted objects are skipped and only live referrers are kept.
						if ((deleted && checkNonBlocking) || (!deleted && checkBlocking))
						{
							items[kind].add(new DocRefDependencyItems.DocRefDependencyItem(rs.getString(1), rs.getString(2)), !deleted);
						}
					}
				}
			}
			catch (SQLException ex)
			{
				// Logs the failing query text and rethrows; kinds already processed keep their
				// collected items.
				_logger.log(Level.SEVERE, QUERIES[kind], ex);
				throw ex;
			}
		}
	}

	public boolean hasDependencies()
	{
		for (DocRefDependencyItems kind : items)
		{
			if (kind.hasDependencies())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The items of one kind: 0 documents, 1 projects, 2 tasks, 3 sub versions.
	 */
	public DocRefDependencyItems getDependencyItems(int kind)
	{
		// A kind outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return items[kind];
	}
}
