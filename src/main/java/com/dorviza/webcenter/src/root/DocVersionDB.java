/*
 * Maps document versions to rows of Doc_Version and back. Rows come either from the table, read by
 * loadData with the bare names in Columns, or from joining views, read by loadDataFromView with
 * the ViewColumns names. Both fill the same fields and end with successfulUpdate. Writes go
 * through the base insert and update, which use setupData for the row and saveSubitems for the
 * attribute values. updateWithFilter and setDocCategory write a few columns with their own
 * statements, and destroy removes dependent rows in other tables before the version row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes document versions in the Doc_Version table. The views that join a version
 * with other rows carry its columns with the V_ prefix, which loadDataFromView reads.
 */
public class DocVersionDB extends BaseObjectDB<DocVersion> implements IDestroy
{
	public static final String TABLENAME = "Doc_Version";

	private static final Logger _logger = LogMgr.getLogger(DocVersionDB.class);

	/**
	 * The filter of updateWithFilter that writes only what a document type's plugin finds out
	 * about the version's file.
	 */
	public static final String FILTER_DOCTYPE = "Doctype";

	/**
	 * Table column names. The document type is stored in the column upload_doc_type_id.
	 */
	public class Columns
	{
		public static final String DOC_ID = "Doc_Id";
		public static final String ENCODED_NAME = "Encoded_Name";
		public static final String AUTHOR_ID = "Author_Id";
		public static final String DELEGATE_ID = "Delegate_Id";
		public static final String COMMENTS = "Comments";
		public static final String CREATED_DATE = "Created_Date";
		public static final String CATEGORY_ID = "Category_Id";
		public static final String ROMD = "ROMD";
		public static final String VERSION_COUNTER = "Version_counter";
		public static final String DOC_TYPE_ID = "upload_doc_type_id";
		public static final String ORIG_FILE_NAME = "Orig_File_Name";
		public static final String SOURCE_ID = "Source_Id";
		public static final String PDF_FOR_PROOFING = "PDF_For_Proofing";
		public static final String FILE_SIZE = "File_Size";
		public static final String APPROVAL_STATUS_ID = "Approval_Status_Id";
		public static final String APPROVAL_CYCLE = "Approval_Cycle";
		public static final String REVISION = "Revision";
		public static final String HAS_3D_VIEW = "Has3DView";
	}

	public class ViewColumns
	{
		public static final String ID = "V_Id";
		public static final String DELETED = "V_Deleted";
		public static final String LAST_MODIFIED = "V_Last_Modified";
		public static final String DOC_ID = "V_" + Columns.DOC_ID;
		public static final String ENCODED_NAME = "V_" + Columns.ENCODED_NAME;
		public static final String AUTHOR_ID = "V_" + Columns.AUTHOR_ID;
		public static final String DELEGATE_ID = "V_" + Columns.DELEGATE_ID;
		public static final String COMMENTS = "V_" + Columns.COMMENTS;
		public static final String CREATED_DATE = "V_" + Columns.CREATED_DATE;
		public static final String CATEGORY_ID = "V_" + Columns.CATEGORY_ID;
		public static final String ROMD = "V_" + Columns.ROMD;
		public static final String VERSION_COUNTER = "V_" + Columns.VERSION_COUNTER;
		/**
		 * This is the one view column that does not follow the V_ plus table-column pattern: views
		 * expose the document type as V_Doc_Type_Id, not V_upload_doc_type_id.
		 */
		public static final String DOC_TYPE_ID = "V_Doc_Type_Id";
		public static final String ORIG_FILE_NAME = "V_" + Columns.ORIG_FILE_NAME;
		public static final String SOURCE_ID = "V_" + Columns.SOURCE_ID;
		public static final String PDF_FOR_PROOFING = "V_" + Columns.PDF_FOR_PROOFING;
		public static final String FILE_SIZE = "V_" + Columns.FILE_SIZE;
		public static final String APPROVAL_STATUS_ID = "V_" + Columns.APPROVAL_STATUS_ID;
		public static final String APPROVAL_CYCLE = "V_" + Columns.APPROVAL_CYCLE;
		public static final String REVISION = "V_" + Columns.REVISION;
		public static final String HAS_3D_VIEW = "V_" + Columns.HAS_3D_VIEW;
	}

	@Override
	protected String tableName()
	{
		return TABLENAME;
	}

	@Override
	protected DocVersion makeItem()
	{
		return new DocVersion();
	}

	@Override
	public boolean loadData(ResultSet rs, DocVersion version) throws SQLException
	{
		// The base load decides whether the row is taken; the version columns are read only when
		// it returns true.
		boolean retval = super.loadData(rs, version);
		if (retval)
		{
			try
			{
				version.setDocumentID(JdbcUtility.getID(rs, Columns.DOC_ID));
				version.setEncodedName(JdbcUtility.getString(rs, Columns.ENCODED_NAME));
				version.setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
				version.setDelegateId(JdbcUtility.getID(rs, Columns.DELEGATE_ID));
				version.setComments(JdbcUtility.getString(rs, Columns.COMMENTS));
				version.setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE));
				version.setAttributeCategoryID(JdbcUtility.getID(rs, Columns.CATEGORY_ID));
				version.setROMD(JdbcUtility.getString(rs, Columns.ROMD));
				version.setVersionCounter(JdbcUtility.getShort(rs, Columns.VERSION_COUNTER));
				version.setDocTypeID(JdbcUtility.getID(rs, Columns.DOC_TYPE_ID));
				version.setOrigFileName(JdbcUtility.getString(rs, Columns.ORIG_FILE_NAME));
				version.setSourceID(JdbcUtility.getID(rs, Columns.SOURCE_ID));
				version.setPDFForProofing(JdbcUtility.getShort(rs, Columns.PDF_FOR_PROOFING));
				version.setFileSize(JdbcUtility.getDouble(rs, Columns.FILE_SIZE));
				version.setApprovalStatus(JdbcUtility.getID(rs, Columns.APPROVAL_STATUS_ID));
				version.setApprovalCycle(JdbcUtility.getShort(rs, Columns.APPROVAL_CYCLE));
				version.setRevision(JdbcUtility.getInt(rs, Columns.REVISION));
				version.setHas3DView(JdbcUtility.getBoolean(rs, Columns.HAS_3D_VIEW));
				version.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				// RuntimeExceptions from the value readers are logged too, and both kinds are
				// rethrown unchanged.
				_logger.logp(Level.SEVERE, "DocVersionDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Reads the version from the V_-prefixed columns of a view row.
	 */
	public boolean loadDataFromView(ResultSet rs, DocVersion version) throws SQLException
	{
		try
		{
			// Unlike loadData, nothing here is delegated to the base class. The ID, deleted flag
			// and modification time come from the view's own columns, and the method returns true
			// for every row it reads without error.
			version.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			version.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			version.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			version.setDocumentID(JdbcUtility.getID(rs, ViewColumns.DOC_ID));
			version.setEncodedName(JdbcUtility.getString(rs, ViewColumns.ENCODED_NAME));
			version.setAuthorID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
			version.setDelegateId(JdbcUtility.getID(rs, ViewColumns.DELEGATE_ID));
			version.setComments(JdbcUtility.getString(rs, ViewColumns.COMMENTS));
			version.setCreatedDate(rs.getTimestamp(ViewColumns.CREATED_DATE));
			version.setAttributeCategoryID(JdbcUtility.getID(rs, ViewColumns.CATEGORY_ID));
			version.setROMD(JdbcUtility.getString(rs, ViewColumns.ROMD));
			version.setVersionCounter(JdbcUtility.getShort(rs, ViewColumns.VERSION_COUNTER));
			version.setDocTypeID(JdbcUtility.getID(rs, ViewColumns.DOC_TYPE_ID));
			version.setOrigFileName(JdbcUtility.getString(rs, ViewColumns.ORIG_FILE_NAME));
			version.setSourceID(JdbcUtility.getID(rs, ViewColumns.SOURCE_ID));
			version.setPDFForProofing(JdbcUtility.getShort(rs, ViewColumns.PDF_FOR_PROOFING));
			version.setFileSize(JdbcUtility.getDouble(rs, ViewColumns.FILE_SIZE));
			version.setApprovalStatus(JdbcUtility.getID(rs, ViewColumns.APPROVAL_STATUS_ID));
			version.setApprovalCycle(JdbcUtility.getShort(rs, ViewColumns.APPROVAL_CYCLE));
			version.setRevision(JdbcUtility.getInt(rs, ViewColumns.REVISION));
			version.setHas3DView(JdbcUtility.getBoolean(rs, ViewColumns.HAS_3D_VIEW));
			version.successfulUpdate();
		}
		catch (SQLException | RuntimeException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return true;
	}

	public boolean load(AppContext ctx, String Id, DocVersion base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * The version of a document with the given counter, deleted ones left out; null when there is
	 * none.
	 */
	public DocVersion loadVersionByDocIDAndCounter(AppContext ctx, String docID, int versionCounter) throws SQLException
	{
		// Deleted versions never match. If several rows share the document and the counter, only
		// the first one the database returns is loaded; with no row, the method returns null.
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + Columns.DOC_ID + " = ? AND " + Columns.VERSION_COUNTER
				+ " = ? AND " + columnDeleted + " = 0";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, docID);
			ps.setInt(2, versionCounter);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					DocVersion version = new DocVersion();
					loadData(rs, version);
					return version;
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionDB", "loadVersionByDocIDAndCounter", sql, ex);
			throw ex;
		}
		return null;
	}

	@Override
	public void insert(AppContext ctx, String Id, DocVersion base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, DocVersion base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * With the filter "Doctype" only the values that a document type's plugin finds out about the
	 * file are written (document type, proofing PDF, 3D view, ROMD, file size), and the attributes
	 * are left as they are. Any other filter writes the whole version.
	 */
	public void updateWithFilter(AppContext ctx, DocVersion base, String filter) throws SQLException, Exception
	{
		// The comparison ignores case, so "doctype" also selects the narrow write. A null filter
		// does not match and goes to the full update.
		if (!FILTER_DOCTYPE.equalsIgnoreCase(filter))
		{
			update(ctx, base);
			return;
		}
		// The formatter is cleared so that fields and conditions from an earlier statement are not
		// carried into this one.
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		// Only these columns go into the SET list. Every other column of the row, including
		// Deleted and the approval columns, keeps its stored value.
		formatter.addTimestampField(columnLastModified);
		formatter.addIdField(Columns.DOC_TYPE_ID, base.getDocTypeID());
		formatter.addShortField(Columns.PDF_FOR_PROOFING, base.getPDFForProofing());
		formatter.addBooleanField(Columns.HAS_3D_VIEW, base.getHas3DView());
		formatter.addStringField(Columns.ROMD, base.getROMD(), false);
		formatter.addDoubleField(Columns.FILE_SIZE, base.getFileSize());
		// Limits the update to this version's row by its ID.
		formatter.addIdWhereField(base.getObjectID(), columnID, (short) 1);
		String statementString = formatter.getUpdateStatement();
		try
		{
			// The formatter reports whether its statement uses placeholders. If it does, the
			// values are bound through linkPreparedData before running; if not, the statement text
			// is run as it is.
			if (formatter.isPrepared())
			{
				try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString))
				{
					formatter.linkPreparedData(pstmt);
					pstmt.executeUpdate();
				}
			}
			else
			{
				try (Statement s = ctx.getConnection().createStatement())
				{
					s.executeUpdate(statementString);
				}
			}
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionDB", "updateWithFilter", statementString, ex);
			throw ex;
		}
	}

	/**
	 * Sets the attribute category of a version of a document.
	 */
	protected void setDocCategory(AppContext ctx, String docID, String versionID, String categoryID) throws SQLException
	{
		// Both the version ID and the document ID must match, so a version ID that belongs to
		// another document updates no row. Last_Modified is set to the current system time
		// together with the category.
		String sql = "UPDATE " + TABLENAME + " SET " + Columns.CATEGORY_ID + " = ?, " + columnLastModified + " = ? WHERE "
				+ columnID + " = ? AND " + Columns.DOC_ID + " = ?";
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql))
		{
			ps.setString(1, categoryID);
			ps.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			ps.setString(3, versionID);
			ps.setString(4, docID);
			ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			_logger.logp(Level.SEVERE, "DocVersionDB", "setDocCategory", sql, ex);
			throw ex;
		}
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, DocVersion version)
	{
		formatter.addIdField(Columns.DOC_ID, version.getDocumentID());
		formatter.addStringField(Columns.ENCODED_NAME, version.getEncodedName(), false);
		formatter.addIdField(Columns.AUTHOR_ID, version.getAuthorID());
		formatter.addIdField(Columns.DELEGATE_ID, version.getDelegateID());
		formatter.addStringField(Columns.COMMENTS, version.getComments(), false);
		// A null created date adds no Created_Date field to the statement.
		if (version.getCreatedDate() != null)
		{
			formatter.addTimestampField(Columns.CREATED_DATE, version.getCreatedDate());
		}
		formatter.addIdField(Columns.CATEGORY_ID, version.getAttributeCategoryID());
		formatter.addStringField(Columns.ROMD, version.getROMD(), false);
		formatter.addShortField(Columns.VERSION_COUNTER, version.getVersionCounter());
		formatter.addIdField(Columns.DOC_TYPE_ID, version.getDocTypeID());
		formatter.addStringField(Columns.ORIG_FILE_NAME, version.getOrigFileName(), false);
		formatter.addIdField(Columns.SOURCE_ID, version.getSourceID());
		formatter.addShortField(Columns.PDF_FOR_PROOFING, version.getPDFForProofing());
		formatter.addDoubleField(Columns.FILE_SIZE, version.getFileSize());
		formatter.addIdField(Columns.APPROVAL_STATUS_ID, version.getApprovalStatus());
		formatter.addShortField(Columns.APPROVAL_CYCLE, version.getApprovalCycle());
		formatter.addIntField(Columns.REVISION, version.getRevision());
		formatter.addBooleanField(Columns.HAS_3D_VIEW, version.getHas3DView());
		formatter.addBooleanField(columnDeleted, version.isDeleted());
	}

	/**
	 * Writes the modified attribute values of the version, each tied to the version and its
	 * document.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, DocVersion version) throws SQLException, Exception
	{
		// A null list writes nothing.
		List<DocVerAttrValue> attributes = version.getAttributeList();
		if (attributes == null)
		{
			return;
		}
		DocVerAttrValueDB attrDB = new DocVerAttrValueDB();
		for (DocVerAttrValue value : attributes)
		{
			// Every value, modified or not, is pointed at this version and its document before the
			// check, so the list in memory carries current IDs after the save.
			value.setDocumentID(version.getDocumentID());
			value.setDocumentVersionID(version.getObjectID());
			if (!value.isModified())
			{
				continue;
			}
			// A value whose ID has the generator's format already exists and is updated; any other
			// value is inserted.
			if (IdGenerator.isIDFormat(value.getObjectID()))
			{
				attrDB.update(ctx, value);
			}
			else
			{
				attrDB.insert(ctx, value);
			}
		}
	}

	/**
	 * Removes the version with its attribute values, perspectives and stored blobs.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException
	{
		// The attribute value, perspective and storage rows that reference the version are removed
		// before the version row itself.
		destroyByForeignKey(ctx, "Version_Id", Id, DocVerAttrValueDB.TABLENAME);
		destroyByForeignKey(ctx, PerspectiveDB.Columns.Version_id, Id, PerspectiveDB.TABLENAME);
		destroyByForeignKey(ctx, DocVersionStorageDB.Columns.DOC_VERSION_ID, Id, DocVersionStorageDB.TABLENAME);
		destroy(ctx, Id, TABLENAME);
	}
}
