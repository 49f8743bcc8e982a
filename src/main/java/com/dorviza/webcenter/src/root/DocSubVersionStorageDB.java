package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads and writes rows of Doc_SubVersion_Storage. The File_Blob column is selected only when a
 * caller asks for it.
 */
public class DocSubVersionStorageDB extends BaseObjectDB<BaseObject>
{
	/**
	 * These column names are used both to build the SELECT list and to read the ResultSet, so a
	 * rename must stay consistent in both places.
	 */
	public class Columns
	{
		public static final String DOC_VERSION_ID = "Doc_version_id";
		public static final String PERSPECTIVE_TYPE_ID = "Perspective_type_id";
		public static final String OWNER_ID = "Owner_id";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "Description";
		public static final String CATEGORY_ID = "Category_id";
		public static final String FILE_BLOB = "File_Blob";
		public static final String FILE_SIZE = "File_Size";
	}

	public static final String TABLENAME = "Doc_SubVersion_Storage";

	/**
	 * Loads the data from a ResultSet into a sub version storage object, including the blob. Calls the super-class
	 * loadData() method first to load all of the properties from the parent object.
	 * 
	 * @param rs A ResultSet containing the data needed to load the object.
	 * @param doc The object that the data will be loaded into.
	 * @return A boolean that indicates whether this method succeeded.
	 * @exception java.sql.SQLException This class is thrown if there is a problem loading the data from the ResultSet.
	 */
	protected boolean loadData(ResultSet rs, DocSubVersionStorage doc) throws SQLException
	{
		// Loads the blob as well, so the ResultSet must contain File_Blob, for example one built
		// with setupResultFields(formatter, true).
		boolean loadBlob = true;
		return loadData(rs, doc, loadBlob);
	}

	/**
	 * Loads the data from a ResultSet into a sub version storage object. Calls the super-class loadData() method first
	 * to load all of the properties from the parent object.
	 * 
	 * @param rs A ResultSet containing the data needed to load the object.
	 * @param doc The object that the data will be loaded into.
	 * @param loadBlob the data will be loaded with blob image or not
	 * @return A boolean that indicates whether this method succeeded.
	 * @exception java.sql.SQLException This class is thrown if there is a problem loading the data from the ResultSet.
	 */
	protected boolean loadData(ResultSet rs, DocSubVersionStorage doc, boolean loadBlob) throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(rs, doc);
		// If the super-class load fails, none of the sub version fields are set and false is
		// returned.
		if (retval)
		{
			// Now load the rest of the data!
			try
			{
				doc.setDocVersionID(JdbcUtility.getID(rs, Columns.DOC_VERSION_ID));
				doc.setPerspectiveTypeID(JdbcUtility.getID(rs, Columns.PERSPECTIVE_TYPE_ID));
				doc.setName(JdbcUtility.getID(rs, Columns.NAME));
				doc.setComments(JdbcUtility.getString(rs, Columns.DESCRIPTION));
				doc.setAttributeCategoryID(JdbcUtility.getID(rs, Columns.CATEGORY_ID));
				doc.setOwnerID(JdbcUtility.getID(rs, Columns.OWNER_ID));

				doc.setFileSize(new Double(JdbcUtility.getDouble(rs, Columns.FILE_SIZE)));

				if (loadBlob)
				{
					doc.setBlobData(JdbcUtility.getBlobByteArray(rs, Columns.FILE_BLOB));

				} 
				
				// Called only after every field has been set, including the optional blob.
				doc.successfulUpdate();

				retval = true;

			} catch (RuntimeException ex)
			{
				LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Loads the data from a JDBC connection for a particular object.
	 * 
	 * @param ctx The current application context.
	 * @param Id A String identifying the object to load.
	 * @param base The object to load the data into.
	 * @return A boolean that indicates whether this method succeeded.
	 * @exception java.sql.SQLException This class is thrown if there is a problem loading the data.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Finds the sub version stored in the DB by its version id, perspective id and owner id, without loading the blob.
	 */
	public DocSubVersionStorage findByVersionIDPerspectiveTypeIDOwnerIDNoBlob(AppContext ctx, String docVersionID,
			String perspectiveTypeID, String ownerID, boolean applyDeletedFlag) throws SQLException
	{
		// The same flag drives both the selected columns and loadData. If they differed, loadData
		// would either read the blob column although it was never selected, or skip it.
		boolean loadBlob = false;
		DocSubVersionStorage versionStorage = null;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);

			// Select the columns without the blob
			setupResultFields(formatter, loadBlob);

			// Version and perspective are always part of the condition.
			formatter.addStringWhereField(docVersionID, Columns.DOC_VERSION_ID, (short) 1, (short) -1);

			formatter.addStringWhereField(perspectiveTypeID, Columns.PERSPECTIVE_TYPE_ID, (short) 1, (short) -1);

			//If owner ID is empty  dont add this where condition
			if (ownerID.length() > 0)
			{
				formatter.addStringWhereField(ownerID, Columns.OWNER_ID, (short) 1, (short) -1);
			}

			if (applyDeletedFlag)
			{
				formatter.addBooleanWhereField(false, "Deleted");
			}

			statementString = formatter.getStatement();

			LogMgr.getLogger().logp(Level.INFO, "DocSubVersionStorageDB", "findByVersionIDPerspectiveTypeIDOwnerID",
					statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first returned row is loaded. Any further matches are ignored.
			if (rs.next())
			{
				versionStorage = new DocSubVersionStorage();
				loadData(rs, versionStorage, loadBlob);
				// Marked loaded and unmodified so that a later save treats the object as an
				// existing, unchanged row.
				versionStorage.setLoaded(true);
				versionStorage.setModified(false);
			}
		} catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "findByVersionIDPerspectiveTypeIDOwnerID",
					statementString, ex);
			throw ex;
		} catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "findByVersionIDPerspectiveTypeIDOwnerID",
					statementString, ex);
			throw ex;
		} finally
		{
			// The ResultSet is closed before its Statement. Close errors are ignored so they do
			// not replace the result or the exception already thrown.
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}

			} catch (SQLException e)
			{
				;
			}
		}
		return versionStorage;

	}

	/**
	 * Checks whether a sub version is stored in the DB for the given version id, perspective id and owner id.
	 */
	public boolean isDocSubVersionPerspectiveBlobExist(AppContext ctx, String docVersionID, String perspectiveTypeID,
			String ownerID, boolean applyDeletedFlag) throws SQLException
	{

		String statementString = "";
		ResultSet rs = null;
		Statement s = null;

		boolean res = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);

			// Select the columns without the blob
			boolean loadBlob = false;
			setupResultFields(formatter, loadBlob);

			formatter.addStringWhereField(docVersionID, Columns.DOC_VERSION_ID, (short) 1, (short) -1);

			formatter.addStringWhereField(perspectiveTypeID, Columns.PERSPECTIVE_TYPE_ID, (short) 1, (short) -1);

			// Unlike findByVersionIDPerspectiveTypeIDOwnerIDNoBlob, the owner condition is always
			// added here, even for an empty ownerID.
			formatter.addStringWhereField(ownerID, Columns.OWNER_ID, (short) 1, (short) -1);

			if (applyDeletedFlag)
			{
				formatter.addBooleanWhereField(false, "Deleted");
			}

			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the presence of a row matters. The blob column is left out so that no image
			// data is fetched.
			if (rs.next())
			{
				res = true;
			}
		} catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "isDocSubVersionPerspectiveBlobExist",
					statementString, ex);
			throw ex;
		} catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "isDocSubVersionPerspectiveBlobExist",
					statementString, ex);
			throw ex;
		} finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
				if (s != null)
				{
					s.close();
				}

			} catch (SQLException e)
			{
				;
			}
		}
		return res;

	}

	/**
	 * Loads Subversion blob images list by project id. This method use sql sub query.
	 * 
	 * @param ctx The current application context.
	 * @param projectId A String identifying the project.
	 * @param perspectiveTypeID A String identifying the perspective type.
	 * @param ownerId A String identifying the owner.
	 * @param resultsTable A Hashtable which will hold the results, keyed by document version ID.
	 * @param loadBlob the data will be loaded with blob image or not
	 * @return A boolean value indicating whether any object were loaded.
	 * @exception IllegalArgumentException is thrown if the context is null or the projectId parameter is null or empty.
	 * @exception java.sql.SQLExcetion If a problem occurs when loading the object(s).
	 */
	public boolean loadDocSubVersionBlobListByProjectId(AppContext ctx, String projectId, String perspectiveTypeID,
			String ownerId, Hashtable<String, DocSubVersionStorage> resultsTable, boolean loadBlob) throws SQLException
	{
		if (null == ctx)
			throw new IllegalArgumentException("context parameter cannot be null or blank"); //$NON-NLS-1$

		if (null == projectId || projectId.length() == 0)
			throw new IllegalArgumentException("projectID parameter cannot be null or blank"); //$NON-NLS-1$

		// With a null table, results go into a local table the caller never sees. Only the return
		// value then carries information.
		if (null == resultsTable)
		{
			resultsTable = new Hashtable<String, DocSubVersionStorage>();
		}

		// The caller's table is emptied first, so the return value reflects only rows from this
		// query.
		resultsTable.clear();

		String statementString = ""; //$NON-NLS-1$

		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			//Create sub-query to retrieve doc version ids from given project
			formatter.clear();
			formatter.addResultField("Version_Id");
			formatter.setView("Project_Docs");

			formatter.addIdWhereField(projectId, "Project_Id", (short) 1);

			formatter.addBooleanWhereField(false, "Deleted");

			String subQuery = formatter.getStatement();

			//Main Query to retrieve the subversions
			formatter.clear();
			formatter.setView(TABLENAME);

			setupResultFields(formatter, loadBlob);

			//Add sub query condition to retrieve the subversions of the documents from given project
			formatter.addStringWhereField(subQuery, Columns.DOC_VERSION_ID, (short) 9, (short) -1);

			formatter.addIdWhereField(perspectiveTypeID, DocSubVersionStorageDB.Columns.PERSPECTIVE_TYPE_ID, (short) 1);
			formatter.addIdWhereField(ownerId, DocSubVersionStorageDB.Columns.OWNER_ID, (short) 1);

			// Deleted rows are always excluded here. The single-row lookups exclude them only when
			// applyDeletedFlag is set.
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Rows are keyed by document version ID. If several rows share a version, the later
			// one replaces the earlier.
			while (rs.next())
			{
				DocSubVersionStorage elem = new DocSubVersionStorage();
				loadData(rs, elem, loadBlob);
				resultsTable.put(elem.getDocVersionID(), elem);
			}

			if (!resultsTable.isEmpty())
			{
				retval = true;
			}
			else
			{
				retval = false;
			}

		} catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "loadDocSubVersionBlobListByProjectId",
					statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "loadDocSubVersionBlobListByProjectId",
					statementString, ex);
			throw ex;
		}

		finally
		{
			try
			{
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e)
			{
				;
			}
		}
		return retval;
	}

	/**
	 * Loads Sub Doc version rows for the given document version IDs.
	 * 
	 * @param ctx The current application context.
	 * @param idList A List of document version IDs.
	 * @param perspectiveTypeId A String identifying the perspective type.
	 * @param ownerId A String identifying the owner.
	 * @param resultsTable A Hashtable which will hold the results, keyed by document version ID.
	 * @param loadBlob the data will be loaded with blob image or not
	 * @return A boolean value indicating whether any object were loaded.
	 * @exception IllegalArgumentException is thrown if the context is null or the idList parameter is null or has no elements.
	 * @exception java.sql.SQLExcetion If a problem occurs when loading the object(s).
	 */
	public boolean loadDocSubVersionBlobListByIds(AppContext ctx, List<String> idList, String perspectiveTypeId,
			String ownerId, Hashtable<String, DocSubVersionStorage> resultsTable, boolean loadBlob) throws SQLException
	{
		if (null == ctx)
			throw new IllegalArgumentException("context parameter cannot be null or blank"); //$NON-NLS-1$

		// An empty idList is rejected before any query is built.
		if (null == idList || idList.size() == 0)
			throw new IllegalArgumentException("idList parameter cannot be null or blank"); //$NON-NLS-1$

		if (null == resultsTable)
		{
			resultsTable = new Hashtable<String, DocSubVersionStorage>();
		}

		resultsTable.clear();

		String statementString = ""; //$NON-NLS-1$

		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

			formatter.clear();
			formatter.setView(TABLENAME);
			setupResultFields(formatter, loadBlob);
			formatter.addIdWhereField(perspectiveTypeId, DocSubVersionStorageDB.Columns.PERSPECTIVE_TYPE_ID, (short) 1);
			formatter.addIdWhereField(ownerId, DocSubVersionStorageDB.Columns.OWNER_ID, (short) 1);

			formatter.addBooleanWhereField(false, "Deleted");

			formatter.addIdSetWhereField(idList, DocSubVersionStorageDB.Columns.DOC_VERSION_ID);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Rows are keyed by document version ID. A repeated version overwrites the earlier
			// entry.
			while (rs.next())
			{
				DocSubVersionStorage elem = new DocSubVersionStorage();
				loadData(rs, elem, loadBlob);
				resultsTable.put(elem.getDocVersionID(), elem);
			}

			if (!resultsTable.isEmpty())
			{
				retval = true;
			}
			else
			{
				retval = false;
			}

		} catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "loadSubDocVersionBlobListByIds",
					statementString, ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "loadSubDocVersionBlobListByIds",
					statementString, ex);
			throw ex;
		}

		finally
		{
			try
			{
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e)
			{
				;
			}
		}
		return retval;
	}

	/**
	 * Updates the record in the JDBC connection for a particular object.
	 * 
	 * @param ctx The current application context.
	 * @param base The object in which to update.
	 * @exception java.sql.SQLException This class is thrown if there is a problem saving.
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * Updates the sub docment version in database
	 * 
	 * @param ctx
	 * @param docVersionID
	 * @param persprctiveID
	 * @param in
	 * @param comment
	 * @throws SQLException
	 * @throws Exception
	 */
	public void updateSubVersion(AppContext ctx, String docVersionID, String persprctiveID, InputStream in,
			String comment) throws SQLException, Exception
	{
		String statementString = "";

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Statement s = null;
		int res = -2;

		try
		{

			// The WHERE clause has no owner condition, so every owner's row for this version and
			// perspective pair gets the same blob, size and description. Deleted rows are not
			// excluded either.
			statementString = "UPDATE " + TABLENAME + " SET " + Columns.FILE_BLOB + " = ?, " + Columns.FILE_SIZE
					+ " = ?, " + Columns.DESCRIPTION + " = ? " + " WHERE " + Columns.DOC_VERSION_ID + " = ? AND "
					+ Columns.PERSPECTIVE_TYPE_ID + "= ?";

			stmt = ctx.getConnection().prepareStatement(statementString);
			stmt.setBinaryStream(1, in);
			// available() is read before executeUpdate, while the stream is still unread. For a
			// ByteArrayInputStream holding 2048 bytes, File_Size becomes 2048.
			stmt.setInt(2, in.available());
			stmt.setString(3, comment);
			stmt.setString(4, docVersionID);
			stmt.setString(5, persprctiveID);
			
			res = stmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "updateSubVersion", statementString, ex);
			throw ex;
		} catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "updateSubVersion", statementString, ex);
			throw ex;
		}finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				if (s != null)
				{
					s.close();
				}
				if (rs != null)
				{
					rs.close();
				}

			} catch (SQLException e)
			{
				;
			}
		}

	}

	/**
	 * Insert a row of the sub doc version in the DB, the row includes the BLOB image, which is passed with
	 * pstmt.setBinaryStream.
	 * 
	 * @param ctx
	 * @param Id
	 * @param docVersionId
	 * @param perspectiveType
	 * @param ownerId
	 * @param is
	 * @param comment
	 * @throws SQLException
	 * @throws Exception
	 */
	public void insertDocSubVersion(AppContext ctx, String Id, String docVersionId, String perspectiveType,
			String ownerId, InputStream is, String comment) throws SQLException, Exception
	{
		String statementString = "";

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Statement s = null;
		boolean res = true;

		try
		{
			// The placeholder order is id, version, perspective, owner, blob, size and
			// description. It must match the setter indexes below. Name, category and Deleted are
			// not written by this insert.
			statementString = "INSERT INTO " + TABLENAME + " (id," + Columns.DOC_VERSION_ID + ", "
					+ Columns.PERSPECTIVE_TYPE_ID + ", owner_id, file_blob , file_size, " + Columns.DESCRIPTION
					+ " ) " + "VALUES (?,?,?,?, ?, ?, ?)";

			pstmt = ctx.getConnection().prepareStatement(statementString);
			pstmt.setString(1, Id);
			pstmt.setString(2, docVersionId);
			pstmt.setString(3, perspectiveType);
			pstmt.setString(4, ownerId);
			pstmt.setBinaryStream(5, is);
			pstmt.setInt(6, is.available());
			pstmt.setString(7, comment);

			res = pstmt.execute();

		} catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "insertDocSubVersionImage",
					statementString, ex);
			throw ex;
		} catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "insertDocSubVersionImage",
					statementString, ex);
			throw ex;
		}

		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
				}
				if (s != null)
				{
					s.close();
				}
				if (rs != null)
				{
					rs.close();
				}

			} catch (SQLException e)
			{
				;
			}
		}
	}

	/**
	 * Inserts the record into the JDBC connection for a particular object.
	 * 
	 * @param ctx The current application context.
	 * @param Id The ID of the new record.
	 * @param base The object in which to insert.
	 * @exception java.sql.SQLException This class is thrown if there is a problem inserting.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Not used by this class; the result fields are set up by setupResultFields(SqlSelectFormatter, boolean).
	 * 
	 * @param formatter A SqlSelectFormatter used to create the select statement
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
		// Intentionally empty
	}

	/**
	 * Sets up the columns which should be selected for the SELECT statements for loading data.
	 * 
	 * @param formatter A SqlSelectFormatter used to create the select statement
	 * @param loadBlob the data will be loaded with blob image or not
	 */
	protected void setupResultFields(SqlSelectFormatter formatter, boolean loadBlob)
	{
		// Every column read in loadData must be listed here. File_Blob is added only when loadBlob
		// is true, matching the same flag passed to loadData.
		formatter.addResultField("ID");
		formatter.addResultField("last_modified");
		formatter.addResultField("Deleted");
		formatter.addResultField(Columns.CATEGORY_ID);
		formatter.addResultField(Columns.DESCRIPTION);
		formatter.addResultField(Columns.DOC_VERSION_ID);
		formatter.addResultField(Columns.FILE_SIZE);
		if (loadBlob)
		{
			formatter.addResultField(Columns.FILE_BLOB);
		}

		formatter.addResultField(Columns.NAME);
		formatter.addResultField(Columns.OWNER_ID);
		formatter.addResultField(Columns.PERSPECTIVE_TYPE_ID);

	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		// The blob is not written here; see updateSubVersion and insertDocSubVersion
		try
		{
			formatter.addIdField(Columns.PERSPECTIVE_TYPE_ID, ((DocSubVersionStorage) object).getPerspectiveTypeID());
			formatter.addIdField(Columns.DOC_VERSION_ID, ((DocSubVersionStorage) object).getDocVersionID());
			formatter.addIdField(Columns.OWNER_ID, ((DocSubVersionStorage) object).getOwnerID());
			formatter.addIdField(Columns.CATEGORY_ID, ((DocSubVersionStorage) object).getAttributeCategoryID());

			formatter.addStringField(Columns.NAME, ((DocSubVersionStorage) object).getName(), false);
			formatter.addStringField(Columns.DESCRIPTION, ((DocSubVersionStorage) object).getComments(), false);
			formatter.addBooleanField("Deleted", object.isDeleted());

		} catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);

		}

	}

	/**
	 * Saves the modified attribute values and characteristics of the sub version and updates the record timestamp if
	 * any of them was saved.
	 * 
	 * @exception java.sql.SQLException If there is a problem saving to the database.
	 * @param ctx The current application context.
	 * @param object The parent object that is already stored in the database and has a non-null ID.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
		boolean updateSubVerTimestamp = false;
		//loop through the DocSubVersionAttrValue and save them.
		if (null != ((DocSubVersionStorage) object).getAttributeCategoryID()
				&& 0 != ((DocSubVersionStorage) object).getAttributeCategoryID().length())
		{
			boolean isLoaded;
			DocSubVersionAttrValueDB attributeDB = null;
			DocSubVersionAttrValue attrValue = null;

			for (int i = 0; i < ((DocSubVersionStorage) object).getAttributeList().size(); i++)
			{
				attrValue = (DocSubVersionAttrValue) ((DocSubVersionStorage) object).getAttributeList().get(i);
				if (null != attrValue && attrValue.isModified())
				{
					if (null == attributeDB)
					{
						attributeDB = new DocSubVersionAttrValueDB();
					}
					isLoaded = attrValue.isLoaded();
					if (attrValue.getDocumentVersionID() == null || attrValue.getDocumentVersionID().length() == 0)
					{
						// An attribute value without a document version ID takes the sub version's
						// document version ID.
						attrValue.setDocumentVersionID(((DocSubVersionStorage) object).getDocVersionID());
					}
					if (attrValue.getSubversionAuthorID() == null || attrValue.getSubversionAuthorID().length() == 0)
					{
						attrValue.setSubversionAuthorID(((DocSubVersionStorage) object).getOwnerID());
					}
					// The loaded flag decides whether this is an update of an existing row or an
					// insert of a new one.
					if (isLoaded)
					{
						attributeDB.update(ctx, attrValue);
					}
					else
					{
						attributeDB.insert(ctx, attrValue);
					}
					updateSubVerTimestamp = true;
				}
			}
		}

		if (null != ((DocSubVersionStorage) object).getCharacteristicList())
		{
			//loop through the DocSubVersionCharacteristic and save them.
			DocSubVersionCharacteristicDB docCharDB = new DocSubVersionCharacteristicDB();
			DocSubVersionCharacteristic attrValue;
			String id;
			boolean isLoaded;
			for (int i = 0; i < ((DocSubVersionStorage) object).getCharacteristicList().size(); i++)
			{
				attrValue = (DocSubVersionCharacteristic) ((DocSubVersionStorage) object).getCharacteristicList()
						.elementAt(i);
				if (null != attrValue && attrValue.isModified())
				{
					isLoaded = attrValue.isLoaded();
					if (attrValue.getDocVersionID() == null || attrValue.getDocVersionID().length() == 0)
					{
						attrValue.setDocVersionID(((DocSubVersionStorage) object).getDocVersionID());
					}
					if (attrValue.getSubversionAuthorID() == null || attrValue.getSubversionAuthorID().length() == 0)
					{
						attrValue.setSubversionAuthorID(((DocSubVersionStorage) object).getOwnerID());
					}
					if (isLoaded)
					{
						docCharDB.update(ctx, attrValue);
					}
					else
					{
						// New characteristics get a fresh ID from the site's ID generator.
						// Attribute values are inserted without an explicit ID.
						id = ctx.getIdGenerator().getNextDocSubVersionCharIndex(ctx.getSiteID());
						docCharDB.insert(ctx, id, attrValue);
					}
					updateSubVerTimestamp = true;
				}
			}
		}

		// The timestamp is bumped once, only after all child saves succeeded and only if at least
		// one child was saved. A failing child save propagates and leaves the timestamp unchanged.
		if (updateSubVerTimestamp)
		{
			Date today = new java.util.Date();
			java.sql.Timestamp lastUpdateTimestamp = new java.sql.Timestamp(today.getTime());
			updateRecordTimestamp(ctx, TABLENAME, object.getObjectID(), lastUpdateTimestamp);
		}
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
	{
		super.markAsDeleted(ctx, Id, TABLENAME);
	}

	/**
	 * Marks a record as deleted in the JDBC connection.
	 * 
	 * @param ctx The current application context.
	 * @param docVersionId A String identifying the version of the Subversion record to be marked as deleted.
	 * @param perspectiveID A String identifying the perspective of the Subversion record to be marked as deleted.
	 * @exception java.sql.SQLException This exception is thrown if there is a problem marking the record as deleted.
	 */
	public void markAsDeletedByVersionIDPerspectiveID(AppContext ctx, String docVersionId, String perspectiveID)
			throws SQLException, Exception
	{
		// There is no owner key, so rows of every owner for this version and perspective are
		// marked deleted.
		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put(Columns.DOC_VERSION_ID, docVersionId);
		foriegnKeyTable.put(Columns.PERSPECTIVE_TYPE_ID, perspectiveID);
		boolean toUpper = false;

		markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME, null, toUpper);
	}

	/**
	 * Destroys the records of a version and perspective from the JDBC connection.
	 * 
	 * @param ctx The current application context.
	 * @param docVersionId A String identifying the version of the subversion to be destroyed.
	 * @param perspectiveID A String identifying the perspective of subversion to be destroyed.
	 */
	public void destroyByVersionIDPerspectiveID(AppContext ctx, String docVersionId, String perspectiveID)
			throws SQLException
	{
		// There is no owner key, so rows of every owner for this version and perspective are
		// destroyed.
		Hashtable foriegnKeyTable = new Hashtable();
		foriegnKeyTable.put(Columns.DOC_VERSION_ID, docVersionId);
		foriegnKeyTable.put(Columns.PERSPECTIVE_TYPE_ID, perspectiveID);

		destroyByForeignKey(ctx, foriegnKeyTable, TABLENAME);
	}

	/**
	 * Destroys the records of a version from the JDBC connection. SQL errors are logged and rethrown.
	 * 
	 * @param ctx The current application context.
	 * @param versionId A String identifying the version whose subversions are to be destroyed.
	 */
	public void destroyByVersionID(AppContext ctx, String versionId) throws SQLException
	{
		// SQLExceptions are logged and rethrown.
		try
		{
			Hashtable foriegnKeyTable = new Hashtable();
			// Child rows are deleted before the storage rows for the version. The attribute and
			// characteristic tables are keyed by "Version_Id", not by Doc_version_id.
			if (isForceCascadeDelete(ctx)) 
			{
				//first delete all document subversion attribute values.
				foriegnKeyTable.put("Version_Id", versionId);
				destroyByForeignKey(ctx, foriegnKeyTable,
						"Doc_Subversion_Attributes");

				// The same key table is reused, so it is cleared before each new key is added.
				// Otherwise an earlier key would narrow the next delete.
				foriegnKeyTable.clear();
				//second delete all document Characteristic.
				foriegnKeyTable.put("Version_Id", versionId);
				destroyByForeignKey(ctx, foriegnKeyTable, "doc_subversion_char");
			}
			
			foriegnKeyTable.clear();
			foriegnKeyTable.put(Columns.DOC_VERSION_ID, versionId);
			destroyByForeignKey(ctx, foriegnKeyTable, TABLENAME);
		} catch (SQLException x)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocSubVersionStorageDB", "destroyByVersionID", x.getMessage());
			throw x;
		}
	}

}
