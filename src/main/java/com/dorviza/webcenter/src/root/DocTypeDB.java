/*
 * Maps DocType objects onto the Doc_Types table through the generic load, insert and update of
 * BaseObjectDB. loadData copies each column of a row into the matching DocType setter after the
 * base fields. setupData lists the same columns, plus the deleted flag, for insert and update, so
 * a column added to Columns has to be added in both places. Nothing below the type row is saved,
 * and no extra result fields are named for selects.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and writes the document types (Doc_Types). The types themselves are seed rows with fixed
 * ids; their plugins are named in DocTypeListDB.
 */
public class DocTypeDB extends BaseObjectDB<BaseObject>
{
	private static final Logger _logger = LogMgr.getLogger(DocTypeDB.class);

	public static final String TABLENAME = "Doc_Types";

	/**
	 * Column names of Doc_Types, shared by loadData, setupData and by the DocTypeListDB subclass
	 * for its ordering.
	 */
	public class Columns
	{
		public static final String NAME = "Name";
		public static final String LABEL_TAG = "LabelTag";
		public static final String CHECKIN_XSL = "CheckIn_XSL";
		public static final String ADVSEARCH_JSP = "AdvSearch_JSP";
		public static final String SEARCHDATA_XSL = "SearchData_XSL";
		public static final String DETAILS_MENU = "Details_Menu";
		public static final String VIEW_JSP = "ViewJSP";
		public static final String OPEN_NEW_VIEW_WINDOW = "isOpenNewViewWindow";
		public static final String UPLOAD_NAME_TAG = "UploadNameTag";
		public static final String UPLOAD_HINT = "UploadHint";
		public static final String RECREATE_THUMBNAIL = "isRecreateThumbnail";
		public static final String SEARCHGEN_XSL = "SearchGen_XSL";
		public static final String DISPLAY_ORDER = "DisplayOrder";
		public static final String ENABLED = "isEnabled";
		public static final String UPLOAD_JSP = "UploadJSP";
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject base) throws SQLException
	{
		// A false result from the base load skips the type fields and is returned unchanged.
		boolean retval = super.loadData(rs, base);
		if (retval)
		{
			try
			{
				// The cast throws ClassCastException when base is not a DocType; it is caught
				// below together with the SQL errors, logged and rethrown.
				DocType docType = (DocType) base;
				docType.setName(JdbcUtility.getString(rs, Columns.NAME));
				docType.setLabelTag(JdbcUtility.getString(rs, Columns.LABEL_TAG));
				docType.setCheckInXSL(JdbcUtility.getString(rs, Columns.CHECKIN_XSL));
				docType.setAdvSearchJSP(JdbcUtility.getString(rs, Columns.ADVSEARCH_JSP));
				docType.setSearchDataXSL(JdbcUtility.getString(rs, Columns.SEARCHDATA_XSL));
				docType.setDetailsMenu(JdbcUtility.getString(rs, Columns.DETAILS_MENU));
				docType.setViewJSP(JdbcUtility.getString(rs, Columns.VIEW_JSP));
				docType.setOpenNewViewWindow(JdbcUtility.getBoolean(rs, Columns.OPEN_NEW_VIEW_WINDOW));
				docType.setUploadNameTag(JdbcUtility.getString(rs, Columns.UPLOAD_NAME_TAG));
				docType.setUploadHint(JdbcUtility.getString(rs, Columns.UPLOAD_HINT));
				docType.setRecreateThumbnail(JdbcUtility.getBoolean(rs, Columns.RECREATE_THUMBNAIL));
				docType.setSearchGenXSL(JdbcUtility.getString(rs, Columns.SEARCHGEN_XSL));
				docType.setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
				docType.setIsEnabled(JdbcUtility.getBoolean(rs, Columns.ENABLED));
				docType.setUploadJSP(JdbcUtility.getString(rs, Columns.UPLOAD_JSP));
				// Called after every setter, since each setter that changes a field sets
				// _Modified.
				docType.successfulUpdate();
			}
			catch (SQLException | RuntimeException ex)
			{
				// Only the message is logged, without the stack trace, before the same exception
				// goes on to the caller.
				_logger.logp(Level.SEVERE, "DocTypeDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * Loads the row with the given id from Doc_Types into base, which must be a DocType for
	 * loadData to accept it.
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
	{
		return super.load(ctx, TABLENAME, Id, base);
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
	protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
	{
		// Same cast rule as loadData: a base that is not a DocType throws ClassCastException.
		DocType docType = (DocType) base;
		formatter.addStringField(Columns.NAME, docType.getName(), false);
		formatter.addStringField(Columns.LABEL_TAG, docType.getLabelTag(), false);
		formatter.addStringField(Columns.CHECKIN_XSL, docType.getCheckInXSL(), false);
		formatter.addStringField(Columns.ADVSEARCH_JSP, docType.getAdvSearchJSP(), false);
		formatter.addStringField(Columns.SEARCHDATA_XSL, docType.getSearchDataXSL(), false);
		formatter.addStringField(Columns.DETAILS_MENU, docType.getDetailsMenu(), false);
		formatter.addStringField(Columns.VIEW_JSP, docType.getViewJSP(), false);
		formatter.addBooleanField(Columns.OPEN_NEW_VIEW_WINDOW, docType.isOpenNewViewWindow());
		formatter.addStringField(Columns.UPLOAD_NAME_TAG, docType.getUploadNameTag(), false);
		formatter.addStringField(Columns.UPLOAD_HINT, docType.getUploadHint(), false);
		formatter.addBooleanField(Columns.RECREATE_THUMBNAIL, docType.isRecreateThumbnail());
		formatter.addStringField(Columns.SEARCHGEN_XSL, docType.getSearchGenXSL(), false);
		formatter.addIntField(Columns.DISPLAY_ORDER, docType.getDisplayOrder());
		formatter.addBooleanField(Columns.ENABLED, docType.isEnabled());
		formatter.addStringField(Columns.UPLOAD_JSP, docType.getUploadJSP(), false);
		// The deleted flag is the only base column written here, and it comes after the type
		// columns.
		formatter.addBooleanField(columnDeleted, docType.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
	}
}
