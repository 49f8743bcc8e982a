/*
 * Maps TemplateConfigSetup objects to rows of the Template_Config_Setup table. Reads go through
 * loadData, or through getLandingPageData, which fetches only the landing-page column for a
 * template. Writes use hand-built prepared INSERT and UPDATE statements that bind the two binary
 * columns either as streams or as SQL NULL. Generic load, soft delete, destroy and fetch-by-column
 * calls are passed to BaseObjectDB with this table's name. setupResultFields, setupData and
 * saveSubitems are empty here, so this class adds nothing to formatter-built statements or
 * sub-item saves.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class TemplateConfigSetupDB extends BaseObjectDB<TemplateConfigSetup> implements IDestroy {

	/**
	 * Shared by every method here; each failure is logged at SEVERE and then rethrown or wrapped.
	 */
	private static final Logger _logger = LogMgr.getLogger(TemplateConfigSetupDB.class);

	public static final String TABLENAME = "Template_Config_Setup";

	/**
	 * Column names used both when reading rows and when building the INSERT and UPDATE text, so
	 * renaming one affects both paths.
	 */
	public class Columns {
		public static final String TEMPLATEID = "Template_Id";
		public static final String DOCCREATIONSETUPXML = "DocCreation_Setup_XML";
		public static final String LANDINGPAGEJSON = "landing_page_JSON";
		public static final String LOCKPROJECTSTATUS = "lock_project_status";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * The base class fills the common fields first, and the four table-specific columns are read
	 * only when it reports success. A JSONException is wrapped in a WebCenterRemoteException
	 * tagged UNKNOWN_EXCEPTION, while SQL and runtime errors are logged and rethrown unchanged.
	 */
	@Override
	protected boolean loadData(ResultSet rs, TemplateConfigSetup setup) throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, setup);
		TemplateConfigSetup config = setup;

		if (retval) {
			try {
				config.setTemplateID(JdbcUtility.getID(rs, Columns.TEMPLATEID));
				config.setCreationSetupXML(JdbcUtility.getBytes(rs, Columns.DOCCREATIONSETUPXML));
				config.setLandingPageBinaryJSON(JdbcUtility.getBytes(rs, Columns.LANDINGPAGEJSON));
				config.setLockProjectStatus(JdbcUtility.getBoolean(rs, Columns.LOCKPROJECTSTATUS));

				retval = true;

			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			} catch (JSONException ex) {
				_logger.log(Level.SEVERE, "loadData", ex);
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "LoadData", ex);
			} catch (RuntimeException ex) {
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}
		}
		return retval;

	}

	/**
	 * If no row has this Template_Id, the result is an empty TemplateConfigSetup rather than null,
	 * so callers should check its template ID. On a match, only the template ID and the
	 * landing-page bytes are set; the other fields keep their defaults.
	 */
	public TemplateConfigSetup getLandingPageData(AppContext ctx, String templateID) throws SQLException {
		TemplateConfigSetup templateConfig = new TemplateConfigSetup();
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		// The formatter comes from the shared context, so it is reset before this query's view,
		// field and condition are set.
		formatter.clear();
		formatter.setView(TABLENAME);
		formatter.addResultField(Columns.LANDINGPAGEJSON);
		formatter.addIdWhereField(templateID, Columns.TEMPLATEID, (short) 1);
		ResultSet rs = null;
		Statement s = null;

		try {
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(formatter.getStatement());
			if (rs.next()) {
				templateConfig.setTemplateID(templateID);
				templateConfig.setLandingPageBinaryJSON(JdbcUtility.getBytes(rs, Columns.LANDINGPAGEJSON));
			}

		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "TemplateConfigSetupDB: getLandingPageData", e);
			throw e;
		} catch (JSONException e) {
			_logger.log(Level.SEVERE, "TemplateConfigSetupDB: getLandingPageData - JSON Issue", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			// The nested finally still closes the statement when closing the result set throws.
			try {
				if (rs != null)
					rs.close();
			} finally {
				if (s != null)
					s.close();
			}
		}
		return templateConfig;
	}

	/**
	 * The row ID comes from the Id argument, not from the object, and the five placeholders follow
	 * the column order of the INSERT text.
	 */
	@Override
	public void insert(AppContext ctx, String Id, TemplateConfigSetup base)
			throws SQLException, Exception, NameConflictException {
		String statementString = "INSERT INTO " + TABLENAME + "(id, " + Columns.TEMPLATEID + ", "
				+ Columns.DOCCREATIONSETUPXML + ", " + Columns.LANDINGPAGEJSON + ", " + Columns.LOCKPROJECTSTATUS
				+ ") VALUES (?, ?,?,?,?)";
		TemplateConfigSetup config = base;

		// The try-with-resources closes the prepared statement on both success and failure.
		try (PreparedStatement prepStatement = ctx.getConnection().prepareStatement(statementString)) {
			prepStatement.setString(1, Id);
			prepStatement.setString(2, config.getTemplateID());

			byte[] documentCreationSetup = config.getCreationSetupXML();
			// Null or empty arrays are stored as NULL. For example, a zero-length array fails the
			// length > 0 test and binds VARBINARY NULL instead of an empty value.
			if (documentCreationSetup != null && documentCreationSetup.length > 0) {
				ByteArrayInputStream inputColumns = new ByteArrayInputStream(documentCreationSetup);
				prepStatement.setBinaryStream(3, inputColumns, documentCreationSetup.length);
			} else
				prepStatement.setNull(3, java.sql.Types.VARBINARY);

			byte[] landingPageBinary = config.getLandingPageBinaryJson();
			if (landingPageBinary != null && landingPageBinary.length > 0) {
				ByteArrayInputStream inputColumns = new ByteArrayInputStream(landingPageBinary);
				prepStatement.setBinaryStream(4, inputColumns, landingPageBinary.length);
			} else
				prepStatement.setNull(4, java.sql.Types.VARBINARY);

			prepStatement.setBoolean(5, config.isLockProjectStatus());

			prepStatement.execute();

		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, null, "insert", statementString, ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.logp(Level.SEVERE, null, "insert", statementString, ex);
			throw ex;
		}

	}

	public boolean load(AppContext ctx, String Id, TemplateConfigSetup base) throws SQLException {
		return super.load(ctx, TABLENAME, Id, base);
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, TemplateConfigSetup object) {
	}

	/**
	 * Every column is rewritten, including Deleted, which comes from the object's own flag. The
	 * row is chosen by the object's ID, so an update can also set or clear the soft-delete state.
	 */
	@Override
	public void update(AppContext ctx, TemplateConfigSetup base) throws java.sql.SQLException, Exception {
		TemplateConfigSetup config = base;
		String statementString = "UPDATE " + TABLENAME + " SET " + Columns.TEMPLATEID + "= ?, Deleted"
				+ "= ?, " + Columns.DOCCREATIONSETUPXML + "= ?, " + Columns.LANDINGPAGEJSON + "= ?, "
				+ Columns.LOCKPROJECTSTATUS + "= ? WHERE ID = ?";

		try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString);) {
			pstmt.setString(1, config.getTemplateID());
			pstmt.setBoolean(2, config.isDeleted());

			byte[] documentCreationSetup = config.getCreationSetupXML();
			if (documentCreationSetup != null && documentCreationSetup.length > 0) {
				ByteArrayInputStream inputColumns = new ByteArrayInputStream(documentCreationSetup);
				pstmt.setBinaryStream(3, inputColumns, documentCreationSetup.length);
			} else
				pstmt.setNull(3, java.sql.Types.VARBINARY);

			byte[] binaryLandingPage = config.getLandingPageBinaryJson();
			if (binaryLandingPage != null && binaryLandingPage.length > 0) {
				ByteArrayInputStream inputColumns = new ByteArrayInputStream(binaryLandingPage);
				pstmt.setBinaryStream(4, inputColumns, binaryLandingPage.length);
			} else
				pstmt.setNull(4, java.sql.Types.VARBINARY);

			pstmt.setBoolean(5, config.isLockProjectStatus());

			// Parameter 6 fills the WHERE ID placeholder and must stay last to match the statement
			// text.
			pstmt.setString(6, base.getObjectID());
			pstmt.executeUpdate();

		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "update", ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, "update", ex);
			throw ex;
		}
	}

	/**
	 * Soft-deletes through the base class with this table name; the null and false arguments are
	 * passed through unchanged.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException {
		destroy(ctx, id, TABLENAME);
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected TemplateConfigSetup makeItem() {
		return new TemplateConfigSetup();
	}

	@Override
	protected void saveSubitems(AppContext ctx, TemplateConfigSetup object) throws SQLException, Exception {
	}

	/**
	 * Looks up rows whose Template_Id equals Id through the base column lookup, with the
	 * FetchHandler passed straight through.
	 */
	public FetchResult<TemplateConfigSetup> loadBytemplateID(FetchHandler fh, AppContext ctx, String Id) {
		return loadByColumnId(fh, ctx, Id, Columns.TEMPLATEID);
	}

}
