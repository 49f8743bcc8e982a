/*
 * Stores each user's preferences for a homepage section, one row per user and section, holding a
 * preferences string, an expand flag and a deleted flag. Saving works as an upsert: savePreference
 * first looks up a non-deleted row for the same user and section, then either updates that row
 * under its stored ID or inserts a new row under a freshly generated ID. Reads go through
 * loadData, which lets the base class fill the shared fields before the preference columns are
 * read. loadList returns every non-deleted row for one user.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HomePageUserPrefsDB extends BaseObjectDB<BaseObject> {

	private static final Logger _logger = LogMgr.getLogger(HomePageUserPrefsDB.class);
	public static final String TABLENAME = "HOMEPAGE_SECTION_PREFERENCES";

	public class Columns {
		public static final String HOMEPAGESECTION_ID = "HP_Section_ID";
		public static final String USER_ID = "USER_ID";
		public static final String PREFS = "Preferences";
		public static final String EXPAND = "Expand";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {

	}

	/**
	 * Writes the user ID, section ID, preferences string and expand flag, plus Deleted taken from
	 * the object's own flag; the object must be a HomePageUserPrefs or the casts throw
	 * ClassCastException.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {

		formatter.addStringField(Columns.USER_ID, ((HomePageUserPrefs) object).getUserID(), false);
		formatter.addStringField(Columns.HOMEPAGESECTION_ID, ((HomePageUserPrefs) object).getHomePageID(), false);
		formatter.addStringField(Columns.PREFS, ((HomePageUserPrefs) object).getPreferences(), false);
		formatter.addBooleanField(Columns.EXPAND, ((HomePageUserPrefs) object).getExpansion());
		formatter.addBooleanField("Deleted", object.isDeleted());

	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {

		boolean retval = false;
		// The base class reads the shared fields first; when it reports false, the preference
		// columns are left untouched and false is returned.
		retval = super.loadData(rs, object);
		if (retval) {
			try {
				((HomePageUserPrefs) object).setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
				((HomePageUserPrefs) object).setHomePageID(JdbcUtility.getString(rs, Columns.HOMEPAGESECTION_ID));
				((HomePageUserPrefs) object).setPreferences(JdbcUtility.getString(rs, Columns.PREFS));
				((HomePageUserPrefs) object).setExpand(JdbcUtility.getBoolean(rs, Columns.EXPAND));
				retval = true;
			} catch (SQLException ex) {
				_logger.logp(Level.SEVERE, "FolderDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				_logger.logp(Level.SEVERE, "FolderDB", "loadData", ex.getMessage());
				throw ex;
			}

		}

		return retval;

	}

	/**
	 * Returns the non-deleted row matching both user and section, or null when there is none;
	 * statement and result set are closed in the finally block, and a failure while closing is
	 * ignored.
	 */
	private HomePageUserPrefs loadByUserIDAndSectionID(AppContext ctx, String userId, String sectionId)
			throws SQLException {
		Statement s = null;
		ResultSet rs = null;
		String statementString = "";
		HomePageUserPrefs preference = null;

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView(TABLENAME);
			formatter.addIdWhereField(userId, Columns.USER_ID, (short) 1);
			formatter.addIdWhereField(sectionId, Columns.HOMEPAGESECTION_ID, (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// Only the first matching row is read, so if several rows share a user and section,
			// the others are not looked at.
			if (rs.next()) {
				preference = new HomePageUserPrefs();
				// successfulUpdate runs only when loadData accepted the row; otherwise the object
				// is still returned, with whatever fields loadData left in it.
				if (true == loadData(rs, preference))
					preference.successfulUpdate();
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "HomePageUserPrefsDB", "loadByUserIDAndSectionID", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException exe) {
			}
		}
		return preference;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {

		return super.load(ctx, TABLENAME, Id, base);

	}

	/**
	 * A null or empty list does nothing; otherwise elements are saved one at a time in index
	 * order, and an exception from any element stops the loop, so earlier elements stay saved and
	 * later ones are not attempted.
	 */
	public void savePreferenceList(AppContext ctx, Vector<HomePageUserPrefs> preferencesList) throws SQLException, Exception {

		if (preferencesList == null || preferencesList.size() == 0) {
			return;
		}

		HomePageUserPrefs preferences;
		for (int i = 0; i < preferencesList.size(); i++) {

			preferences = preferencesList.elementAt(i);
			savePreference(ctx, preferences);

		}
	}

	/**
	 * The caller's object is changed in place: before an update it is given the stored row's ID,
	 * so after the call it carries that ID.
	 */
	public void savePreference(AppContext ctx, HomePageUserPrefs preferences) throws SQLException, Exception {

		HomePageUserPrefs savedPref = loadByUserIDAndSectionID(ctx, preferences.getUserID(), preferences.getHomePageID());
		// A found row is reused only when its ID passes IdGenerator.isIDFormat; a missing row or
		// an ID failing that check both lead to an insert.
		if (savedPref != null && IdGenerator.isIDFormat(savedPref.getObjectID())) {
			preferences.setObjectID(savedPref.getObjectID());
			update(ctx, preferences);
		} else {
			// The new ID comes from the site's preference sequence, and the object is inserted
			// under it.
			String preferenceID = ctx.getIdGenerator().getNextHPSectionUserPrefsIndex(ctx.getSiteID());
			insert(ctx, preferenceID, preferences);
		}
	}

	/**
	 * Builds a new HomePageUserPrefs for each non-deleted row of the user, in query order; no
	 * match gives an empty Vector, never null.
	 */
	public Vector<HomePageUserPrefs> loadList(AppContext ctx, String userID) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<HomePageUserPrefs> prefs = new Vector<HomePageUserPrefs>();

		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView(TABLENAME);

			formatter.addStringWhereField(userID, Columns.USER_ID, (short) 1, (short) -1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				HomePageUserPrefs pref = new HomePageUserPrefs();
				// The result of loadData is not checked, so every row is added to the list even
				// when the base class rejected it.
				loadData(rs, pref);
				prefs.add(pref);
			}
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "UserMgrDB", "load", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "UserMgrDB", "load", statementString, ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException exe) {
			}
		}

		return prefs;

	}

	/**
	 * Nothing is saved here, as no child records are written with a preference row.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {

	}

	/**
	 * Both write paths pass this file's table name to the base implementation.
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {

		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {

		super.insert(ctx, TABLENAME, Id, base);

	}

}
