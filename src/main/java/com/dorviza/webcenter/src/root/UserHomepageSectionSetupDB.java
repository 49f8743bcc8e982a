/*
 * Stores where each user's homepage sections sit: the user, the section, the order within a layout
 * column, and the column. Rows are read either from User_Homepage_Setup through loadData, or from
 * the User_Homepage_SetupQ view through loadDataFromView, which also builds the nested
 * HomepageSection. insert revives a soft-deleted row with the same ID instead of adding a second
 * one, and moves it to the end of its column. setupData lists the fields for the base class's
 * formatter-built writes.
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

public class UserHomepageSectionSetupDB extends BaseObjectDB<BaseObject> implements IDestroy {

	public static final String TABLENAME = "User_Homepage_Setup";
	public static final String VIEWNAME = "User_Homepage_SetupQ";
	
	public class Columns {
		public static final String USERID = "User_ID";
		public static final String HPSECTIONID = "Homepage_Section_ID";
		public static final String ORDER = "Section_Order";
		public static final String COLUMN = "Layout_Column";
	}

	/**
	 * Prefixed names for rows read from the view; loadDataFromView also reads the view's HPS_ID
	 * and U_Id columns.
	 */
	public class ViewColumns {
		public static final String USERHPSECTIONSETUPID = "UHPSS_ID";
		public static final String USERHPSECTIONSETUPORDER = "UHPSS_Section_Order";
		public static final String USERHPSECTIONSETUPCOLUMN = "UHPSS_Layout_Column";
	}
	
	/**
	 * The argument is cast to UserHomepageSectionSetup, so any other type fails with a
	 * ClassCastException, which is logged and rethrown. User and section IDs are read as strings
	 * and order and column as shorts, and only after the base class succeeds.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject userHpSection) throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, userHpSection);
			
		if (retval) {
			try {
				((UserHomepageSectionSetup) userHpSection).setUserID(JdbcUtility.getString(rs, Columns.USERID));
				((UserHomepageSectionSetup) userHpSection)
						.setHomepageSectionID(JdbcUtility.getString(rs, Columns.HPSECTIONID));
				((UserHomepageSectionSetup) userHpSection).setOrder(JdbcUtility.getShort(rs, Columns.ORDER));
				((UserHomepageSectionSetup) userHpSection).setColumn(JdbcUtility.getShort(rs, Columns.COLUMN));

				userHpSection.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "UserHomepageSectionSetupDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "UserHomepageSectionSetupDB", "loadData", ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}

	/**
	 * HomepageSectionDB reads the same row into a nested HomepageSection, which is attached only
	 * if it loads and reports isLoaded. Either way the method ends by calling successfulUpdate and
	 * returning true, so failures show up only as exceptions.
	 */
	public boolean loadDataFromView(ResultSet rs, UserHomepageSectionSetup userHPSection) throws Exception {
		boolean retval = false;
		try {
			
			userHPSection.setObjectID(JdbcUtility.getID(rs, ViewColumns.USERHPSECTIONSETUPID));
			userHPSection.setOrder(JdbcUtility.getShort(rs, ViewColumns.USERHPSECTIONSETUPORDER));
			userHPSection.setColumn(JdbcUtility.getShort(rs, ViewColumns.USERHPSECTIONSETUPCOLUMN));
			
			userHPSection.setHomepageSectionID(JdbcUtility.getString(rs, "HPS_ID"));
			userHPSection.setUserID(JdbcUtility.getID(rs, "U_Id"));

			HomepageSectionDB hpSectionDB = new HomepageSectionDB();
			HomepageSection hpSection = new HomepageSection();

			if (hpSectionDB.loadDataFromView(rs, hpSection)) {
				if (hpSection.isLoaded()) {
					userHPSection.setHomepageSection(hpSection);
					userHPSection.successfulUpdate();
					retval = true;
				}
			}
			userHPSection.successfulUpdate();
			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "UserHomepageSectionSetupDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		return retval;
	}
	
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception{
		return (super.load(ctx, TABLENAME, Id, base));
	}

	/**
	 * Loads by Id first, and the outcome depends on what it finds. No row means a plain insert,
	 * and a live row means an exception. A soft-deleted row is revived, reloaded into base and
	 * moved to the end of its column. For example, if the user's last order in that column is 4,
	 * the revived section gets order 5.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		UserHomepageSectionSetup existObject = new UserHomepageSectionSetup();
		boolean res = load(ctx, Id, existObject);

		if ((res) && (existObject != null) && existObject.isLoaded()) {
			if (existObject.isDeleted()) {
				// Revive the deleted entry and append it at the end of its column
				unmarkAsDeleted(ctx, existObject.getObjectID());
				Id = existObject.getObjectID();
				((UserHomepageSectionSetup) base).clear();
				if (load(ctx, Id, base)) {
					UserHomepageSectionSetup objectForUpdate = (UserHomepageSectionSetup) base;
					HomepageSectionSetupMgrDB hpssMgrDB = new HomepageSectionSetupMgrDB();
					
					short lastOrderIndex = hpssMgrDB.getLastUserHPSectionSetupIndexByColumn(ctx, objectForUpdate.getUserID(), objectForUpdate.getColumn());
					lastOrderIndex++;
					objectForUpdate.setOrder(lastOrderIndex);
					
					update(ctx, objectForUpdate);
				}
			} else {
				throw new Exception("User Homepage Section (ID " + Id + ") is exisitng already");
			}
		} else {
			super.insert(ctx, TABLENAME, Id, base);
		}
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		 super.update(ctx, TABLENAME, base);
	}
	
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		
	}

	/**
	 * Deleted is written from the object's flag, so a base-class update can also clear the soft
	 * delete, as insert relies on after unmarking.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		
		formatter.addStringField(Columns.USERID, ((UserHomepageSectionSetup)object).getUserID(), true);
		formatter.addStringField(Columns.HPSECTIONID, ((UserHomepageSectionSetup)object).getHomepageSectionID(), true);
		formatter.addShortField(Columns.ORDER, ((UserHomepageSectionSetup)object).getOrder());
		formatter.addShortField(Columns.COLUMN, ((UserHomepageSectionSetup)object).getColumn());
		formatter.addBooleanField("Deleted", object.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}
	
	/**
	 * Removes the row only if it exists and is not soft-deleted; missing or soft-deleted IDs are
	 * ignored without an error.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception{
		UserHomepageSectionSetup userHpSection = new UserHomepageSectionSetup();
		load(ctx, Id, userHpSection);
		
		if((userHpSection.isLoaded()) && (!userHpSection.isDeleted())) {
			destroy(ctx, Id, TABLENAME);
		}
	}
	
	/**
	 * Throws only when the row loads and is already marked deleted. Otherwise, including when
	 * nothing loads for the ID, the base soft delete is called.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception{
		UserHomepageSectionSetup userHPSection = new UserHomepageSectionSetup();
		load(ctx, Id, userHPSection);
		
		if((userHPSection != null) && ((!userHPSection.isLoaded()) || (!userHPSection.isDeleted()))) {
			markAsDeleted(ctx, Id, TABLENAME);
			return;
		}
		throw (new Exception("Cannot delete User Home Page Section (with ID: " + Id + ")."));
	}
	
	/**
	 * Clears the Deleted flag through the base class; insert calls this before reloading a revived
	 * row.
	 */
	public void unmarkAsDeleted(AppContext ctx, String objectID) throws SQLException, Exception{
		super.unmarkAsDeleted(ctx, objectID, TABLENAME);
	}
}
