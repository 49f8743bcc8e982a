/*
 * Maps document subversion characteristic links between the doc_subversion_char table and
 * DocSubVersionCharacteristic objects; each link joins a version id, a characteristic id and an
 * author id. Rows come in through loadData, after the base class has read its own columns, or
 * through loadDataFromView from prefixed view columns. findDocSubVersionCharacteristic looks up a
 * link by its three ids. insert uses that lookup to revive a soft-deleted link or to skip an
 * existing one instead of writing a duplicate row, and setupData supplies the column values the
 * base class writes.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class DocSubVersionCharacteristicDB extends BaseObjectDB<BaseObject> {

	/**
	 * Column names in the base table, used to read rows in loadData, to build where clauses and to
	 * name the fields written in setupData.
	 */
	public class Columns {
		public static final String CHARACTERISTIC_ID = "Char_Id"; //$NON-NLS-1$
		public static final String VERSION_ID = "Version_Id"; //$NON-NLS-1$
		public static final String AUTHOR_ID = "Owner_id"; //$NON-NLS-1$
	}

	/**
	 * The same link fields as they appear in the view, where each column carries the DSVCHR_
	 * prefix; the id, deleted and last-modified columns are read here because loadDataFromView
	 * does not call the base class.
	 */
	public class ViewColumns {
		public static final String ID = "DSVCHR_Id"; //$NON-NLS-1$
		public static final String DELETED = "DSVCHR_Deleted"; //$NON-NLS-1$
		public static final String LAST_MODIFIED = "DSVCHR_Last_Modified"; //$NON-NLS-1$
		public static final String CHARACTERISTIC_ID = "DSVCHR_Char_Id"; //$NON-NLS-1$
		public static final String VERSION_ID = "DSVCHR_Version_Id"; //$NON-NLS-1$
		public static final String AUTHOR_ID = "DSVCHR_Owner_id"; //$NON-NLS-1$
	}

	public static final String TABLENAME = "doc_subversion_char"; //$NON-NLS-1$
	/**
	 * The view name is the table name with Q appended, giving doc_subversion_charQ.
	 */
	public static final String VIEWNAME = TABLENAME+"Q"; //$NON-NLS-1$

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		boolean retval = false;
		retval = super.loadData(rs, object);
		// The three link ids are read only when the base class accepted the row; a false from
		// super is returned unchanged, and object gets no link fields.
		if (retval) {
			try {
				((DocSubVersionCharacteristic)object).setDocVersionID(JdbcUtility.getString(rs, Columns.VERSION_ID));
				((DocSubVersionCharacteristic)object).setCharacteristicID(JdbcUtility.getString(rs, Columns.CHARACTERISTIC_ID));
				((DocSubVersionCharacteristic)object).setSubversionAuthorID(JdbcUtility.getString(rs, Columns.AUTHOR_ID));
				object.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				// Both handlers log the message and rethrow the same exception, so the caller
				// still sees the original type.
				LogMgr.getLogger().logp(Level.SEVERE,
						"DocSubVersionCharacteristicDB", //$NON-NLS-1$
						"loadData", //$NON-NLS-1$
						ex.getMessage());
				throw ex;
			} catch(RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE,
						"DocSubVersionCharacteristicDB", //$NON-NLS-1$
						"loadData", //$NON-NLS-1$
						ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	protected boolean loadDataFromView(
			ResultSet rs,
			DocSubVersionCharacteristic projChar) throws Exception {
		boolean retval = false;
		try {
			projChar.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			projChar.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			projChar.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
			projChar.setCharacteristicID(JdbcUtility.getID(rs, ViewColumns.CHARACTERISTIC_ID));
			projChar.setDocVersionID(JdbcUtility.getID(rs, ViewColumns.VERSION_ID));
			projChar.setSubversionAuthorID(JdbcUtility.getString(rs, ViewColumns.AUTHOR_ID));
			projChar.successfulUpdate();
			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE,
					"DocSubVersionCharacteristicDB", //$NON-NLS-1$
					"loadDataFromView", //$NON-NLS-1$
					ex.getMessage());
			throw ex;
		}
		return retval;
	}

	/**
	 * Loads by object id from the base table name rather than the view.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Find the characteristic
	 *
	 * @param ctx
	 * @param versionId
	 * @param charId
	 * @param authorId
	 * @param applyDeletedFlag
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public DocSubVersionCharacteristic findDocSubVersionCharacteristic(
			AppContext ctx,
			String versionId,
			String charId,
			String authorId,
			boolean applyDeletedFlag) throws SQLException, Exception {

		DocSubVersionCharacteristic object = null;
		String statementString = ""; //$NON-NLS-1$
		ResultSet rs = null;
		Statement s = null;
		try {
			// see if we already have the characteristic
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// All three ids must match, so a link is found only for that exact combination of
			// version, characteristic and author.
			formatter.addIdWhereField(versionId, Columns.VERSION_ID, (short) 1);
			formatter.addIdWhereField(charId, Columns.CHARACTERISTIC_ID, (short) 1);
			formatter.addIdWhereField(authorId, Columns.AUTHOR_ID, (short) 1);
			// With applyDeletedFlag set, rows whose Deleted column is true are excluded; with it
			// clear, deleted rows can be returned as well.
			if (applyDeletedFlag)
				formatter.addBooleanWhereField(false, "Deleted"); //$NON-NLS-1$
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Only the first matching row is loaded; when no row matches, null is returned.
			if ( rs.next() ) {
				object = new DocSubVersionCharacteristic();
				loadData(rs,object);
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE,
					"DocSubVersionCharacteristicDB", //$NON-NLS-1$
					"findDocSubVersionCharacteristic", //$NON-NLS-1$
					statementString, ex);
			throw(ex);
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE,
					"DocSubVersionCharacteristicDB", //$NON-NLS-1$
					"findDocSubVersionCharacteristic", //$NON-NLS-1$
					statementString, ex);
			throw(ex);
		} finally {
			// Close failures are ignored, so they never replace an exception already thrown from
			// the query.
			try {
				if ( rs != null )
					rs.close();
				if ( s != null )
					s.close();
			} catch (SQLException e) {
			}
		}
		return object;
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		String docId = ((DocSubVersionCharacteristic)base).getDocVersionID();
		String charId = ((DocSubVersionCharacteristic)base).getCharacteristicID();
		String authorId = ((DocSubVersionCharacteristic)base).getSubversionAuthorID();

		// see if we already have the characteristic
		DocSubVersionCharacteristic existObject = new DocSubVersionCharacteristic();
		// Passing false means a soft-deleted row with the same three ids is found too, which lets
		// a deleted link be revived instead of duplicated.
		existObject = findDocSubVersionCharacteristic(ctx, docId, charId, authorId, false);
		// If a row that is not deleted already exists, nothing is written and base keeps the
		// values the caller set.
		if ( existObject != null ) {
			if ( existObject.isDeleted() ) {
				unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
				Id = existObject.getObjectID();
				((DocSubVersionCharacteristic)base).clear();
				load (ctx, Id, base);
			}
		} else {
			super.insert(ctx, TABLENAME, Id, base);
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try {
			formatter.addIdField(Columns.VERSION_ID,
					((DocSubVersionCharacteristic)object).getDocVersionID());
			formatter.addIdField(Columns.CHARACTERISTIC_ID,
					((DocSubVersionCharacteristic)object).getCharacteristicID());
			formatter.addIdField(Columns.AUTHOR_ID,
					((DocSubVersionCharacteristic)object).getSubversionAuthorID());
			// The Deleted flag is written along with the ids; it is the column that
			// findDocSubVersionCharacteristic filters on.
			formatter.addBooleanField("Deleted", //$NON-NLS-1$
					object.isDeleted());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE,
					"DocSubVersionCharacteristicDB", //$NON-NLS-1$
					"setupData", //$NON-NLS-1$
					ex.getMessage());
			// The override declares no checked exceptions, so failures are logged and rethrown
			// wrapped in a RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}

	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		// Delegates to the base destroy with this table name.
		destroy(ctx, Id, TABLENAME);
	}

}
