package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Persists HomepageSectionSetup objects in Default_Homepage_Setup and reads them back from the
 * Default_Homepage_SetupQ view.
 */
public class DefaultHomepageSectionSetupDB extends BaseObjectDB<BaseObject> implements IDestroy {
	public static final String TABLENAME = "Default_Homepage_Setup";
	public static final String VIEWNAME = "Default_Homepage_SetupQ";

	/**
	 * definition of field names from Default_Homepage_Setup table
	 */
	public class Columns {
		public static final String HPSECTIONID = "Homepage_Section_ID";	// foreign key to homepage section id
		public static final String DEFAULT_ORDER = "Default_Order"; // default order column
		public static final String DEFAULT_COLUMN = "Layout_Column";	// column in which the default home page section is placed based on layout type of default home page.
	}
	
	/**
	 * definition of field names from Default_Homepage_SetupQ view
	 */
	public class ViewColumns {
		public static final String DEFAULTHPSECTIONSETUPID = "DHPSS_ID";	// primary key of Default_Homepage_Setup
		public static final String DEFAULTHPSECTIONSETUPORDER = "DHPSS_Default_Order";	// order column of Default_Homepage_Setup table
		public static final String DEFAULTHPSECTIONSETUPCOLUMN = "DHPSS_Layout_Column";	// column in Default_Homepage_Setup to be viewed based on layout type of default home page
	}

	/**
	 * Loads attributes of HomepageSectionSetup object form the providered result set
	 */
	protected boolean loadData(ResultSet rs, BaseObject defaultHpSection) throws SQLException{
		boolean retval = false;
		retval = super.loadData(rs, defaultHpSection);
		if (retval) {
			try {
				((HomepageSectionSetup)defaultHpSection).setHomepageSectionID(JdbcUtility.getString(rs, Columns.HPSECTIONID));
				((HomepageSectionSetup)defaultHpSection).setOrder(JdbcUtility.getShort(rs, Columns.DEFAULT_ORDER));
				((HomepageSectionSetup)defaultHpSection).setColumn(JdbcUtility.getShort(rs, Columns.DEFAULT_COLUMN));
				defaultHpSection.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DefaultHomepageSectionDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DefaultHomepageSectionDB", "loadData", ex.getMessage());
				throw ex;
			}
		}

		return retval;
	}
	
	/**
	 * Loads data of an HomepageSectionSetup objects from Default_Hompage_SetupQ view
	 * 
	 * @param rs
	 *            a result set pointing to exactly one record in the
	 *            Default_Homepage_SetupQ view
	 * @param defaultHPSection
	 *            a HomepageSectionSetup object
	 * @throws Exception 
	 */
	public boolean loadDataFromView(ResultSet rs, HomepageSectionSetup defaultHPSection) throws Exception {
		boolean retval = false;
		try {
			defaultHPSection.setObjectID(JdbcUtility.getID(rs, ViewColumns.DEFAULTHPSECTIONSETUPID));
			defaultHPSection.setOrder(JdbcUtility.getShort(rs, ViewColumns.DEFAULTHPSECTIONSETUPORDER));
			defaultHPSection.setColumn(JdbcUtility.getShort(rs, ViewColumns.DEFAULTHPSECTIONSETUPCOLUMN));
			// The view row also carries the homepage section's own columns. The same result set is
			// therefore handed to HomepageSectionDB to fill the nested section.
			defaultHPSection.setHomepageSectionID(JdbcUtility.getString(rs, "HPS_ID"));
			
			HomepageSectionDB hpSectionDB = new HomepageSectionDB();
			HomepageSection hpSection = new HomepageSection();
			// The method returns true only if the nested section loaded. Otherwise the setup
			// fields stay set, but the object is not marked updated.
			if (hpSectionDB.loadDataFromView(rs, hpSection) && hpSection.isLoaded()) {
				defaultHPSection.setHomepageSection(hpSection);
				defaultHPSection.successfulUpdate();
				retval = true;
			}
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DefaultHomepageSectionDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}
		
		return retval;
	}
	/**
	 * Loads a HomepageSectionSetup object from the databse by using a primary key
	 *
	 * @param ctx
	 *           Application Context
	 * @param Id
	 *           The ID of a HomepageSectionSetup object
	 * @param base
	 *           A HomepageSectionSetup object
	 *
	 * @return  true if correct loaded
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Inserts a new HomepageSectionSetup into the database. If a deleted HomepageSectionSetup for the same section and column
	 * already exists, it is restored and placed after the last one of its column; if an undeleted one exists, an exception is thrown.
	 *
	 * @param ctx
	 *            Application Context
	 * @param Id
	 *            The ID of a HomepageSectionSetup object
	 * @param base
	 *            A HomepageSectionSetup object
	 *
	 * @throws Exception
	 * @throws SQLException
	 */
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		// Objects of any other type are ignored without an error.
		if (base instanceof HomepageSectionSetup) {
			HomepageSectionSetup newItem = (HomepageSectionSetup) base;
			String hpSectionID = newItem.getHomepageSectionID();
			short hpSectionColumn = newItem.getColumn();
			
			// Check if the Section already exists
			HomepageSectionSetupMgrDB hssMgrDB = new HomepageSectionSetupMgrDB();
			HomepageSectionSetup existObject = new HomepageSectionSetup();
			// The match may be a deleted row. That case restores the row instead of inserting a
			// second setup for the same section and column.
			boolean res = hssMgrDB.loadDefaultHPSectionSetupBySectionIDAndColumn(ctx, hpSectionID, hpSectionColumn, true, existObject);
			if (res && existObject != null && existObject.isLoaded()) {
				if (existObject.isDeleted()) {
					// unmark deleted obejct
					unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
					
					Id = existObject.getObjectID();
					((HomepageSectionSetup)base).clear();
					if (load(ctx, Id, base)) {
						HomepageSectionSetup objectForUpdate = (HomepageSectionSetup)base;
						HomepageSectionSetupMgrDB hpssMgrDB = new HomepageSectionSetupMgrDB();
						short lastOrderIndex = hpssMgrDB.getLastDefaultHPSectionSetupIndexByColumn(ctx, objectForUpdate.getColumn());
						// Moves the restored entry to the end of its column. For example, if the
						// column's last index is 4, the entry gets order 5.
						++lastOrderIndex;	// bring it to the next to the last
						objectForUpdate.setOrder(lastOrderIndex);
						update(ctx, objectForUpdate);
					}
				} else {
					// An undeleted setup already exists for this section and column. The message
					// shows the Id argument, not the existing row's ID.
					throw new Exception("Default Homepage Section (ID " + Id + ") is exisitng already");
				}
			} else {
				super.insert(ctx, TABLENAME, Id, base);
			}
		}
	}

	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
	}

	protected void setupResultFields(SqlSelectFormatter formatter) {
		// do nothing
	}

	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		formatter.addStringField(Columns.HPSECTIONID, ((HomepageSectionSetup)object).getHomepageSectionID(), true); 
		formatter.addShortField(Columns.DEFAULT_ORDER, ((HomepageSectionSetup)object).getOrder());
		formatter.addShortField(Columns.DEFAULT_COLUMN, ((HomepageSectionSetup)object).getColumn());
		// The deleted flag is written on every insert and update, alongside the data columns.
		formatter.addBooleanField("Deleted", object.isDeleted());
	}

	/**
	 * @see com.dorviza.webcenter.src.root.BaseObjectDB#saveSubitems
	 */
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
		// No subitems to save
	}

	/**
	 * Physically delete a default homepage section setup by its object_id from the DB
	 * @param ctx Application Context
	 * @param Id object_id of default homepage section setup object to be deleted
	 * 
	 * @throws SQLException
	 * @throws Exception
	 * 
	 * @see #markAsDeleted
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		HomepageSectionSetup defaultHpSection = new HomepageSectionSetup();
		load(ctx, Id, defaultHpSection);
		// Rows that are missing or already marked deleted are left in place, so this only removes
		// live rows.
		if (defaultHpSection.isLoaded() && !defaultHpSection.isDeleted()) {
			destroy(ctx, Id, TABLENAME);
		}
	}
	
	/**
	 * Marks a default homepage section setup object for deletion
	 * @param ctx Application Context
	 * @param Id object_id of default homepage section setup object to be deleted
	 * 
	 * @throws SQLException
	 * @throws Exception
	 * 
	 * @see #unmarkAsDeleted
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		HomepageSectionSetup defaultHpSectionSetup = new HomepageSectionSetup();
		load(ctx, Id, defaultHpSectionSetup);
		// Fails for a row already marked deleted. If the row cannot be loaded, marking is still
		// attempted.
		if (defaultHpSectionSetup == null || (defaultHpSectionSetup.isLoaded() && defaultHpSectionSetup.isDeleted())) {
			throw new Exception("Cannot delete Default Home Page Section Setup(with ID: " + Id + ").");
		} else {
			markAsDeleted(ctx, Id, TABLENAME);
		}
	}
	
	/**
	 * Restores a default homepage section setup object from deletion
	 * @param ctx Application Context
	 * @param objectID ID of the default homepage section setup which shall be restored from deletion
	 * @throws SQLException
	 * @throws Exception
	 * @see #markAsDeleted
	 */
	public void unmarkAsDeleted(AppContext ctx, String objectID) throws SQLException, Exception {
		super.unmarkAsDeleted(ctx, objectID, TABLENAME);
	}
}
