/*
 * Maps Document_Storage rows to DocumentStorage objects and back. Lookups select an explicit
 * column list so that the blob column is fetched only when asked for, and the shared loadData
 * reads it under the same flag; the generic load path and the existence check never fetch it.
 * Writes go through the base class, with setupData supplying the document id, perspective type and
 * deleted flag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the perspective blobs of documents (their thumbnails) in Document_Storage. The blobs
 * themselves are written with insertImage and updateImage and read with loadBlobIntoFile.
 */
public class DocumentStorageDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	private static final Logger _logger = LogMgr.getLogger(DocumentStorageDB.class);

	public static final String TABLENAME = "Document_Storage";

	public class Columns
	{
		public static final String DOC_ID = "Doc_Id";
		public static final String PERSPECTIVE_TYPE_ID = "Perspective_type_id";
		public static final String FILE_BLOB = "File_Blob";
	}

	/**
	 * Loads the row, with its blob only when loadBlob is set.
	 */
	protected boolean loadData(ResultSet rs, DocumentStorage storage, boolean loadBlob) throws SQLException
	{
		// The row's own columns are read only when the base columns loaded; on false this method
		// sets none of the storage fields.
		boolean retval = super.loadData(rs, storage);
		if (retval)
		{
			storage.setDocumentID(JdbcUtility.getID(rs, Columns.DOC_ID));
			storage.setPerspectiveTypeID(JdbcUtility.getID(rs, Columns.PERSPECTIVE_TYPE_ID));
			if (loadBlob)
			{
				// FILE_BLOB is read only here, so it must be in the SELECT whenever loadBlob is
				// true.
				storage.setBlobData(JdbcUtility.getBlobByteArray(rs, Columns.FILE_BLOB));
			}
			storage.successfulUpdate();
		}
		return retval;
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		// Generic loads always go without the blob; base must be a DocumentStorage or the cast
		// throws ClassCastException.
		return loadData(rs, (DocumentStorage) base, false);
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The stored perspective of a document, without its blob; deleted rows only when
	 * applyDeletedFlag is not set. Null when there is none.
	 */
	public DocumentStorage findByDocIDPerspectiveTypeID(AppContext ctx, String docID, String perspectiveTypeID,
			boolean applyDeletedFlag) throws SQLException
	{
		return findByDocIDPerspectiveTypeID(ctx, docID, perspectiveTypeID, applyDeletedFlag, false);
	}

	public DocumentStorage findByDocIDPerspectiveTypeID(AppContext ctx, String docID, String perspectiveTypeID,
			boolean applyDeletedFlag, boolean loadBlob) throws SQLException
	{
		// With applyDeletedFlag only rows with the deleted flag 0 match, and without it deleted
		// rows match as well; the blob column joins the list only with loadBlob, in step with what
		// loadData reads.
		String sql = "SELECT " + columnID + ", " + columnDeleted + ", " + columnLastModified + ", " + Columns.DOC_ID + ", "
				+ Columns.PERSPECTIVE_TYPE_ID + (loadBlob ? ", " + Columns.FILE_BLOB : "") + " FROM " + TABLENAME + " WHERE "
				+ Columns.DOC_ID + " = ? AND " + Columns.PERSPECTIVE_TYPE_ID + " = ?"
				+ (applyDeletedFlag ? " AND " + columnDeleted + " = 0" : "");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, docID);
			ps.setString(2, perspectiveTypeID);
			try (ResultSet rs = ps.executeQuery())
			{
				// Only the first matching row is used, and no row gives null.
				if (rs.next())
				{
					DocumentStorage storage = new DocumentStorage();
					loadData(rs, storage, loadBlob);
					return storage;
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocumentStorageDB", "findByDocIDPerspectiveTypeID", sql, ex);
			throw ex;
		}
		return null;
	}

	/**
	 * Whether a blob of the perspective type is stored for the document; when there is, the
	 * storage object gets its id.
	 */
	public boolean isDocPerspectiveBlobExist(AppContext ctx, String docID, String perspectiveTypeID, DocumentStorage storage)
			throws SQLException
	{
		// Uses the non-deleted filter and no blob, so a row counts as existing whatever its
		// File_Blob column holds.
		DocumentStorage found = findByDocIDPerspectiveTypeID(ctx, docID, perspectiveTypeID, true);
		if (found == null)
		{
			return false;
		}
		// storage may be null when only the answer is wanted.
		if (storage != null)
		{
			storage.copy(found);
		}
		return true;
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		// File_Blob is not among these fields.
		formatter.addIdField(Columns.DOC_ID, ((DocumentStorage) object).getDocumentID());
		formatter.addIdField(Columns.PERSPECTIVE_TYPE_ID, ((DocumentStorage) object).getPerspectiveTypeID());
		formatter.addBooleanField(columnDeleted, object.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}

	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		destroy(ctx, Id, TABLENAME);
	}
}
