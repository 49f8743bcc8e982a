/*
 * Holds one site's working context: a JDBC connection and its wrapping connection, a jOOQ
 * DSLContext, SQL formatter templates, an id generator, storage directories and feature flags. The
 * inner SQL class uses the enclosing connection and id generator to write one record at a time
 * through jOOQ inside a SubTransaction on the wrapped connection, rolling back on any failure and
 * turning jOOQ DataAccessException back into its SQLException cause. The database type, and
 * whichever formatters are set, are read when a connection is set, so a later setConnection is
 * needed before changes to the type reach the jOOQ context. Connections are released by
 * releaseConnections, and finalize calls it as a last resort.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.wcr.sso.mgmt.BaseRecord;
import com.dorviza.wcr.sso.mgmt.BaseTable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.vm.StackTools;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.ForeignKey;
import org.jooq.Query;
import org.jooq.Result;
import org.jooq.SQLDialect;
import org.jooq.exception.DataAccessException;
import org.jooq.impl.DSL;

/**
 * Mutable and unsynchronized; all state is plain fields set through setters.
 */
public class AppContext
{
	private static final Logger log = LogMgr.getLogger(AppContext.class);

	public enum DBType
	{
		SQLSERVER,
		ORACLE
	}

	public static int LIMIT_EXPRESSIONS = 1000;

	/**
	 * Fixed sizes returned by the thumbnail getters below; the CAD and small sizes share the value
	 * 100.
	 */
	private static final int CADTHUMBNAILSIZE = 100;
	private static final int XSMALLTHUMBNAILSIZE = 50;
	private static final int SMALLTHUMBNAILSIZE = 100;
	private static final int MEDIUMTHUMBNAILSIZE = 200;
	private static final int LARGETHUMBNAILSIZE = 500;

	/**
	 * Reset to 0 by clear().
	 */
	private int _SiteID;

	/**
	 * Non-static, so each method reaches the enclosing context's connection and id generator; the
	 * create field is assigned only by setConnectionHelper, so create() returns null until a
	 * non-null connection has been set.
	 */
	public class SQL
	{
		private DSLContext create;

		/**
		 * Private: the only instance is the one held in the sql field of the enclosing context.
		 */
		private SQL()
		{
		}

		public DSLContext create()
		{
			return create;
		}

		/**
		 * Needs setIdGenerator to have been called; the generator receives this whole context, not
		 * just the connection.
		 */
		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> R ensureID(R record) throws SQLException
		{
			return getIdGenerator().ensureID(AppContext.this, record);
		}

		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> R newID(R record) throws SQLException
		{
			return getIdGenerator().newID(AppContext.this, record);
		}

		/**
		 * A fresh id is always assigned before the insert, replacing whatever id the record held;
		 * nothing is fetched back.
		 */
		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> void insert(R record) throws SQLException
		{
			newID(record);
			execQueryAndFetch(record, create().insertInto(record.TABLE).set(record), false);
		}

		/**
		 * Matches on the record's ID only; if no row has that id the count is 0, so
		 * execQueryAndFetch rolls back and throws.
		 */
		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> void update(R record) throws SQLException
		{
			execQueryAndFetch(record, create().update(record.TABLE).set(record).where(record.TABLE.ID.eq(record.getId())), false);
		}

		/**
		 * Insert-or-update keyed on the record's id; see storeImpl.
		 */
		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> void store(R record) throws SQLException
		{
			storeImpl(record, false);
		}

		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> R insertAndFetch(R record) throws SQLException
		{
			newID(record);
			return execQueryAndFetch(record, create().insertInto(record.TABLE).set(record), true);
		}

		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> R updateAndFetch(R record) throws SQLException
		{
			return execQueryAndFetch(record, create().update(record.TABLE).set(record).where(record.TABLE.ID.eq(record.getId())), true);
		}

		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> R storeAndFetch(R record) throws SQLException
		{
			return storeImpl(record, true);
		}

		/**
		 * Runs a single-row write and requires exactly one affected row. Example: an update whose
		 * id matches nothing returns 0, the SQLException thrown inside the try is caught by the
		 * first catch, the sub-transaction is rolled back and the exception is rethrown, and
		 * finally closes the sub-transaction.
		 */
		private <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> R execQueryAndFetch(R record, Query q, boolean fetch) throws SQLException
		{
			// The sub-transaction is opened on the wrapped connection while the query runs through
			// the jOOQ context; both were built from the same JDBC Connection object in
			// setConnectionHelper.
			SubTransaction t = SubTransaction.getSubTransaction(getConnection());
			try
			{
				int result = q.execute();
				if (result != 1)
				{
					throw new SQLException("wrong result, expexted 1, got " + result);
				}
				// Re-reads the row by id, so the caller gets the row as stored rather than the
				// record that was passed in.
				return fetch ? fetch(record.TABLE, record.getId()) : null;
			}
			catch (SQLException e)
			{
				try
				{
					t.rollback();
				}
				catch (Exception ex)
				{
					log.log(Level.SEVERE, "error when rolling back", e);
				}
				throw e;
			}
			catch (RuntimeException e)
			{
				try
				{
					t.rollback();
				}
				catch (Exception ex)
				{
					log.log(Level.SEVERE, "error when rolling back", e);
				}
				// jOOQ wraps JDBC errors in DataAccessException; unwrapping keeps the declared
				// SQLException contract for callers, while other runtime exceptions pass through
				// unchanged.
				if (e instanceof DataAccessException)
				{
					DataAccessException d = (DataAccessException) e;
					Throwable cause = d.getCause();
					if (cause instanceof SQLException)
					{
						throw (SQLException) cause;
					}
				}
				throw e;
			}
			finally
			{
				// Runs on success and on failure; a failing close is only logged, so it never
				// replaces the result or the exception already thrown.
				try
				{
					t.close();
				}
				catch (Exception ex)
				{
					log.log(Level.SEVERE, "error when closing");
				}
			}
		}

		/**
		 * ensureID runs first so the record has an id to look up. Counting rows with that id picks
		 * the statement: a count of 0 gives an insert, any count above 0 gives an update by id;
		 * either way exactly one affected row is required.
		 */
		private <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> R storeImpl(R record, boolean fetch) throws SQLException
		{
			ensureID(record);
			SubTransaction t = SubTransaction.getSubTransaction(getConnection());
			try
			{
				// The existence check runs after the sub-transaction is opened, so the check and
				// the write share it.
				int count = create().select(record.TABLE.ID.count())
						.from(record.TABLE)
						.where(record.TABLE.ID.eq(record.getId()))
						.fetchOne().value1().intValue();
				Query q;
				if (count > 0)
				{
					q = create().update(record.TABLE).set(record).where(record.TABLE.ID.eq(record.getId()));
				}
				else
				{
					q = create().insertInto(record.TABLE).set(record);
				}
				int result = q.execute();
				if (result != 1)
				{
					throw new SQLException("wrong result, expexted 1, got " + result);
				}
				return fetch ? fetch(record.TABLE, record.getId()) : null;
			}
			catch (SQLException e)
			{
				// Unlike execQueryAndFetch, every failure here is logged before the rollback.
				log.log(Level.SEVERE, "sql exception", e);
				try
				{
					t.rollback();
				}
				catch (Exception ex)
				{
					log.log(Level.SEVERE, "error when rolling back", e);
				}
				throw e;
			}
			catch (RuntimeException e)
			{
				log.log(Level.SEVERE, "runtime exception", e);
				try
				{
					t.rollback();
				}
				catch (Exception ex)
				{
					log.log(Level.SEVERE, "error when rolling back", e);
				}
				if (e instanceof DataAccessException)
				{
					DataAccessException d = (DataAccessException) e;
					Throwable cause = d.getCause();
					if (cause instanceof SQLException)
					{
						throw (SQLException) cause;
					}
				}
				throw e;
			}
			finally
			{
				try
				{
					t.close();
				}
				catch (Exception ex)
				{
					log.log(Level.SEVERE, "error when closing");
				}
			}
		}

		/**
		 * A null id is rejected up front; otherwise jOOQ's fetchOne returns null when no row
		 * matches and throws when more than one does.
		 */
		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>> R fetch(T table, String id)
		{
			if(id == null)
			{
				throw new IllegalArgumentException("id cannot be null");
			}
			return create().selectFrom(table).where(table.ID.eq(id)).fetchOne();
		}

		/**
		 * With includeDeleted the foreign key's own fetchChildren is used; otherwise a query on
		 * this context selects children whose first foreign-key field equals the parent's id and
		 * whose DELETED flag is false, which assumes a single-column key pointing at the parent ID
		 * and a child table that is a BaseTable.
		 */
		public <R extends BaseRecord<R, T>, T extends BaseTable<R, T>, U extends BaseRecord<U, V>, V extends BaseTable<U, V>>  Result<R> fetchChildren(ForeignKey<R, U> foreignKey, U record, boolean includeDeleted)
		{
			if (includeDeleted)
			{
				return foreignKey.fetchChildren(record);
			}
			else
			{
				return create().selectFrom(foreignKey.getTable()).where(((Field) foreignKey.getFields().get(0)).eq(record.getId()), ((BaseTable) foreignKey.getTable()).DELETED.isFalse()).fetch();
			}
		}
	}


	/**
	 * Leaves the connection and id generator unset, so isInitialized is false until setConnection
	 * and setIdGenerator are called.
	 */
	public AppContext()
	{
	}

	/**
	 * Both connection fields are set together by setConnectionHelper; _wrapCon wraps _con.
	 */
	private Connection _con = null;
	private com.dorviza.webcenter.src.util.sql.Connection _wrapCon = null;
	/**
	 * Templates only: getters and setConnectionHelper hand out clones, so a caller's changes to
	 * its copy never reach the template.
	 */
	private SqlSelectFormatter sqlSelectFormatter = null;
	private SqlUpdateFormatter sqlUpdateFormatter = null;
	private IdGenerator _idGenerator = null;
	private String _thumbnail_dir = "";
	private String _document_dir = "";
	private String viewerDataDir = "";
	private String _temp_dir = "";
	private String _migration_dir = "";
	private String _wcstatuses_dir = "";
	private String _avatar_dir = "";
	private String _doctype_dir = "";
	private String _backstage_transport_URI = "";
	private boolean _backstage_archive_jdf = false;
	private String _cleanupconfig_filename = "";
	private String _cadxconfig_filename = "";
	/**
	 * Stays null until setCadxOverlays; the getter returns the stored Vector itself.
	 */
	private Vector<OverlayNameValuePair> _cadxOverlays = null;
	private short  _2DViewPrintSide = 0;
	private boolean _allow_duplicate_doc_name = true;
	private boolean _validate_host_url = true;
	private boolean _is_file_blob = false;
	private boolean _allow_subversion = true;
	private short _copyMode = 1;
	private int _lucene_max_clause_count = 1024;
	private int _contentCacheSize = 50;
	private int _contentCacheUserSize = 100;
	/**
	 * Created with the context, so its stack trace records where the context was built; finalize
	 * logs it when a context is collected while still initialized.
	 */
	private Throwable tracker = new Throwable("Throwable to allow monotoring which appcontext's are poorly cleaned.");
	private SQL sql = new SQL();
	/**
	 * Read only in setConnectionHelper.
	 */
	private DBType dbtype = DBType.SQLSERVER;

	/**
	 * dbtype still holds its SQL Server default and both formatters are null here, so this
	 * connection gets the SQL Server dialect and no formatters unless setConnection is called
	 * again later.
	 */
	public AppContext(Connection Con, int SiteID) throws SQLException
	{
		_SiteID = SiteID;
		setConnectionHelper(Con);
	}

	public void setCadxOverlays(Vector<OverlayNameValuePair> overlays)
	{
		_cadxOverlays = overlays;
	}

	public Vector<OverlayNameValuePair> getCadxOverlays()
	{
		return _cadxOverlays;
	}

	public short get2DViewPrintSide()
	{
		return _2DViewPrintSide;
	}

	public void set2DViewPrintSide(short side)
	{
		_2DViewPrintSide = side;
	}

	/**
	 * Closes nothing and leaves the wrapped connection and jOOQ context as they were; only the raw
	 * connection and site id are dropped.
	 */
	public void clear()
	{
		_SiteID = 0;
		_con = null;
	}

	public void setSiteID(int Id)
	{
		_SiteID = Id;
	}

	public int getSiteID()
	{
		return _SiteID;
	}

	public void setConnection(Connection newCon) throws SQLException
	{
		setConnectionHelper(newCon);
	}

	public com.dorviza.webcenter.src.util.sql.Connection getConnection()
	{
		return _wrapCon;
	}

	public Connection getJDBCConnection()
	{
		return _con;
	}

	/**
	 * Each call returns a new clone of the template.
	 */
	public SqlSelectFormatter getSqlSelectFormatter()
	{
		return (SqlSelectFormatter) sqlSelectFormatter.clone();
	}

	public SqlUpdateFormatter getSqlUpdateFormatter()
	{
		return (SqlUpdateFormatter) sqlUpdateFormatter.clone();
	}

	/**
	 * Also pushes the template into the current wrapper; a later setConnection hands a clone of it
	 * to the new wrapper.
	 */
	public void setSqlSelectFormatter(SqlSelectFormatter sqlSelectFormatter)
	{
		this.sqlSelectFormatter = sqlSelectFormatter;
		if (null != _wrapCon)
		{
			_wrapCon.setSqlSelectFormatter(sqlSelectFormatter);
		}
	}

	public void setSqlUpdateFormatter(SqlUpdateFormatter sqlUpdateFormatter)
	{
		this.sqlUpdateFormatter = sqlUpdateFormatter;
		if (null != _wrapCon)
		{
			_wrapCon.setSqlUpdateFormatter(sqlUpdateFormatter);
		}
	}

	public IdGenerator getIdGenerator()
	{
		return _idGenerator;
	}

	public void setIdGenerator(IdGenerator idGenerator)
	{
		_idGenerator = idGenerator;
	}

	public String getThumbnailDir()
	{
		return _thumbnail_dir;
	}

	public String getTempDir()
	{
		return _temp_dir;
	}

	public void setTempDir(String _temp_dir)
	{
		this._temp_dir = _temp_dir;
	}

	public void setThumbnailDir(String _thumbnail_dir)
	{
		this._thumbnail_dir = _thumbnail_dir;
	}

	/**
	 * The full path is built by IdGenerator from the document base directory and the object id.
	 */
	public String getDocumentDir(String objectID)
	{
		return IdGenerator.constructFullPathToSubDir(_document_dir, objectID);
	}

	public String getNDLServerDir()
	{
		return new File(_document_dir, "ndl_inprogress").getPath();
	}

	/**
	 * Delegates to the AppConfig singleton rather than to this context's directory fields.
	 */
	public String getDocumentThumbnailsDir(String documentID)
	{
		return (AppConfig.getInstance().getDocumentThumbnailsDir(documentID));
	}

	public String getDocumentPerspectivesDir(String documentVersionID)
	{
		return AppConfig.getInstance().getDocumentPerspectivesDir(documentVersionID);
	}

	public String getViewerDataLocation(String objectID)
	{
		return (IdGenerator.constructFullPathToSubDir(viewerDataDir, objectID));
	}

	public void setDocumentDir(String _document_dir)
	{
		this._document_dir = _document_dir;
	}

	public void setViewerDataLocation(String dir)
	{
		viewerDataDir = dir;
	}

	public String getMigrationDir()
	{
		return _migration_dir;
	}

	public void setMigrationDir(String dir)
	{
		_migration_dir = dir;
	}

	public String getDoctypeDir()
	{
		return _doctype_dir;
	}

	public void setDoctypeDir(String dir)
	{
		_doctype_dir = dir;
	}

	public void setBackstageTransportURI(String uri)
	{
		_backstage_transport_URI = uri;
	}

	public String getBackstageTransportURI()
	{
		return _backstage_transport_URI;
	}

	public boolean isArchivingJDF()
	{
		return _backstage_archive_jdf;
	}

	public void setArchivingJDF(boolean enabled)
	{
		_backstage_archive_jdf = enabled;
	}

	public String getCleanupconfigFilename()
	{
		return _cleanupconfig_filename;
	}

	public void setCleanupconfigFilename(String _cleanupconfig_filename)
	{
		this._cleanupconfig_filename = _cleanupconfig_filename;
	}

	/**
	 * Every non-null connection gets a new wrapper and a new jOOQ context; a null connection only
	 * clears the wrapper, and sql.create keeps the previous context.
	 */
	private void setConnectionHelper(Connection newCon) throws SQLException
	{
		_con = newCon;
		if (null != newCon)
		{
			// Cloned so the wrapper owns its formatters and later template changes do not alter
			// them.
			SqlSelectFormatter selFormatter = null != sqlSelectFormatter ? (SqlSelectFormatter) sqlSelectFormatter.clone() : null;
			SqlUpdateFormatter updFormatter = null != sqlUpdateFormatter ? (SqlUpdateFormatter) sqlUpdateFormatter.clone() : null;
			_wrapCon = new com.dorviza.webcenter.src.util.sql.Connection(newCon, selFormatter, updFormatter);

			// The dialect is fixed here from the current dbtype; a later setDbtype takes effect
			// only at the next setConnection.
			switch (dbtype)
			{
				case ORACLE:
					sql.create = DSL.using(_con, SQLDialect.ORACLE);
					break;
				case SQLSERVER:
				default:
					sql.create = DSL.using(_con, SQLDialect.SQLSERVER);
					break;
			}
		}
		else
		{
			_wrapCon = null;
		}
	}

	public String getWcstatusesDir()
	{
		return _wcstatuses_dir;
	}

	public void setWcstatusesDir(String _wcstatuses_dir)
	{
		this._wcstatuses_dir = _wcstatuses_dir;
	}

	public Path getAvatarDir()
	{
		return Paths.get(_avatar_dir);
	}

	public void setAvatarDir(String dir)
	{
		_avatar_dir = dir;
	}

	public boolean isAllowDuplicateDocName()
	{
		return _allow_duplicate_doc_name;
	}

	public void setAllowDuplicateDocName(boolean allow)
	{
		_allow_duplicate_doc_name = allow;
	}

	public boolean isValidateHostUrl()
	{
		return _validate_host_url;
	}

	public void setValidateHostUrl(boolean validate)
	{
		_validate_host_url = validate;
	}

	/**
	 * Always returns false; when the flag has been set it also logs the caller's trimmed stack so
	 * the code that still asks can be found.
	 */
	public boolean isFileBlob()
	{
		if (_is_file_blob)
		{
			log.log(Level.SEVERE, "eCAD blob flag is set, but this is not supported, genererating throwable to show check code stack",
				StackTools.trimStack(new Throwable()));
		}
		return false;
	}

	/**
	 * The flag is stored as given, and setting it to true is logged at SEVERE level.
	 */
	public void setFileBlob(boolean fileBlob)
	{
		_is_file_blob = fileBlob;
		if (_is_file_blob)
		{
			log.log(Level.SEVERE, "eCAD blob flag is set, but this is not supported");
		}
	}

	public boolean isAllowSubversion()
	{
		return _allow_subversion;
	}

	public void setAllowSubversion(boolean allow)
	{
		_allow_subversion = allow;
	}

	/**
	 * These sizes are constants and cannot be configured.
	 */
	public int getCadThumbnailSize()
	{
		return CADTHUMBNAILSIZE;
	}

	public int getExtraSmallThumbnailSize()
	{
		return XSMALLTHUMBNAILSIZE;
	}

	public int getSmallThumbnailSize()
	{
		return SMALLTHUMBNAILSIZE;
	}

	public int getMediumThumbnailSize()
	{
		return MEDIUMTHUMBNAILSIZE;
	}

	public int getLargeThumbnailSize()
	{
		return LARGETHUMBNAILSIZE;
	}

	public String getCadXconfigFilename()
	{
		return _cadxconfig_filename;
	}

	public void setCadXconfigFilename(String _cadxconfig_filename)
	{
		this._cadxconfig_filename = _cadxconfig_filename;
	}

	public short getCopyMode()
	{
		return _copyMode;
	}

	public void setCopyMode(short mode)
	{
		this._copyMode = mode;
	}

	public int getLuceneMaxClauseCount()
	{
		return _lucene_max_clause_count;
	}

	public void setLuceneMaxClauseCount(int newValue)
	{
		_lucene_max_clause_count = newValue;
	}

	/**
	 * True only when a wrapper exists and is open and an id generator is set and reports itself
	 * inited; an SQLException from isClosed counts as not initialized.
	 */
	public boolean isInitialized()
	{
		try
		{
			return this._wrapCon != null && !this._wrapCon.isClosed() && _idGenerator != null && _idGenerator.isInited();
		}
		catch (SQLException e)
		{
			return false;
		}
	}

	/**
	 * Closes the wrapper if it is still open, then clears it through setConnection(null); any
	 * Throwable is logged and swallowed so this can run from finalize.
	 */
	public void releaseConnections()
	{
		try
		{
			com.dorviza.webcenter.src.util.sql.Connection c = this.getConnection();
			if(c != null)
			{
				if (!c.isClosed())
				{
					c.close();
				}
				this.setConnection(null);
			}
		}
		catch (Throwable t)
		{
			log.log(Level.SEVERE, "Error while releasing connection", t);
		}
	}


	/**
	 * Warns with the creation trace when a context still holding an open, initialized connection
	 * is collected, then releases it.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if(isInitialized())
		{
			log.logp(Level.WARNING, null, "finalize", "GC with connection still inited", tracker);
		}
		releaseConnections();
		super.finalize();
	}

	public SQL sql()
	{
		return sql;
	}

	public DBType getDbtype()
	{
		return dbtype;
	}

	public void setDbtype(DBType dbtype)
	{
		this.dbtype = dbtype;
	}

	/**
	 * The directory comes from the document's object id and the file name from its encoded
	 * thumbnail URL.
	 */
	public File getDocumentThumbnailFile(Document document)
	{
		return new File(this.getDocumentThumbnailsDir(document.getObjectID()), document.getEncodedThumbnailUrl());
	}

	public File getDocVersionDir(DocVersion docVersion)
	{
		return new File(this.getDocumentDir(docVersion.getObjectID()));
	}

	/**
	 * Same directory as getDocVersionDir, with the version's encoded name as the file.
	 */
	public File getDocVersionFile(DocVersion docVersion)
	{
		return new File(this.getDocumentDir(docVersion.getObjectID()), docVersion.getEncodedName());
	}

	public String getDocVersionFileString(DocVersion docVersion)
	{
		return getDocVersionFile(docVersion).getAbsolutePath();
	}

	public File getDocVersionROMDFile(DocVersion docVersion)
	{
		return new File(this.getDocumentDir(docVersion.getObjectID()), docVersion.getROMD());
	}

	public File getDocVersionROMDFileDir(DocVersion docVersion)
	{
		return new File(this.getDocumentDir(docVersion.getObjectID()));
	}

	/**
	 * Keyed on the document id, not the version's own object id, so all versions of a document
	 * share this directory.
	 */
	public File getDocVersionThumbnailDir(DocVersion docVersion)
	{
		return new File(this.getDocumentThumbnailsDir(docVersion.getDocumentID()));
	}

	public File getDocVersionPerspectiveDir(DocVersion docVersion)
	{
		// Keyed on the version's object id; getPerspectiveFile uses the perspective's version id,
		// which gives the same directory for a perspective of that version.
		return new File(this.getDocumentPerspectivesDir(docVersion.getObjectID()));
	}

	/**
	 * Returns the underlying file for a perspective
	 *
	 * @param perspective the perspective (may not be null)
	 * @return the file, guaranteed non null.
	 */
	public File getPerspectiveFile(Perspective perspective)
	{
		return new File(this.getDocumentPerspectivesDir(perspective.getVersionID()), perspective.getFileName());
	}

	/**
	 * Resolves to avatar base / type folder name / objectId.
	 */
	public Path getAvatarFolder(AvatarType type, String objectId)
	{
		return this.getAvatarDir().resolve(type.getFolderName()).resolve(objectId);
	}

	/**
	 * Both cache sizes are only stored here, with defaults of 50 and 100.
	 */
	public int getContentCacheSize()
	{
		return _contentCacheSize;
	}

	public void setContentCacheSize(int value)
	{
		_contentCacheSize = value;
	}

	public int getContentCacheUserSize()
	{
		return _contentCacheUserSize;
	}

	public void setContentCacheUserSize(int value)
	{
		_contentCacheUserSize = value;
	}
}
