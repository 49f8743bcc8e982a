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
 * Persists one company's placement of a homepage section (column and order) in
 * Company_Homepage_Setup. Deletion is soft, through the Deleted flag, and inserting an ID that was
 * soft-deleted revives that row instead of adding a second one.
 */
public class CompanyHomepageSectionSetupDB
    extends BaseObjectDB<BaseObject>
    implements IDestroy
{
	public final static String TABLENAME = "Company_Homepage_Setup";
	public final static String VIEWNAME = "Company_Homepage_SetupQ";

	public class Columns {
		public final static String COMPANYID 		= "Company_ID";
		public final static String HPSECTIONID 		= "Homepage_Section_ID";
		public final static String ORDER 			= "Section_Order";
		public final static String COLUMN 			= "Layout_Column";		
	}    
    
   /**
    * These are the prefixed names the view gives the setup columns, so that one joined row can
    * also carry the homepage section's own columns.
    */
   public class ViewColumns{
	public final static String COMPANYHPSECTIONSETUPID        = "CHPSS_ID";
	public final static String COMPANYHPSECTIONSETUPORDER        = "CHPSS_Section_Order";
	public final static String COMPANYHPSECTIONSETUPCOLUMN        = "CHPSS_Layout_Column";
   }
    
    /**
     * Load data from result set (private usage)
     * 
     * @param rs
     *            the result set to read data from
     * @return true if successful
     */
    @Override
	protected boolean loadData(ResultSet rs, BaseObject objectToLoad) throws SQLException
    {
        boolean retval = false;

        // The base class reads the common fields first, and the setup columns are read only when
        // that succeeded.
        retval = super.loadData(rs, objectToLoad);

        if (retval == true)
        {
            try
            {
                ((CompanyHomepageSectionSetup) objectToLoad).setCompanyID(JdbcUtility.getString(rs, Columns.COMPANYID));
                ((CompanyHomepageSectionSetup) objectToLoad).setHomepageSectionID(JdbcUtility.getString(rs,Columns.HPSECTIONID));
                ((CompanyHomepageSectionSetup) objectToLoad).setOrder(JdbcUtility.getShort(rs, Columns.ORDER));
                ((CompanyHomepageSectionSetup) objectToLoad).setColumn(JdbcUtility.getShort(rs, Columns.COLUMN));
                objectToLoad.successfulUpdate();
                

                retval = true;

            }
            catch (SQLException ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "CompanyHomepageSectionSetupDB", "loadData",
                        ex.getMessage());
                throw ex;
            }
            catch (RuntimeException ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "CompanyHomepageSectionSetupDB", "loadData",
                        ex.getMessage());
                throw ex;
            }

        }
        return retval;
    }
    
	public boolean loadDataFromView(ResultSet rs,  CompanyHomepageSectionSetup companyHPSectionSetup) throws Exception {
		boolean retval=false;
		
		try {
			companyHPSectionSetup.setObjectID(JdbcUtility.getID(rs, ViewColumns.COMPANYHPSECTIONSETUPID));// CHPSS_ID
			companyHPSectionSetup.setOrder(JdbcUtility.getShort(rs, ViewColumns.COMPANYHPSECTIONSETUPORDER));//CHPSS_Section_Order
			companyHPSectionSetup.setColumn(JdbcUtility.getShort(rs, ViewColumns.COMPANYHPSECTIONSETUPCOLUMN));//CHPSS_Layout_Column
			
			companyHPSectionSetup.setHomepageSectionID(JdbcUtility.getString(rs, "HPS_ID"));
			companyHPSectionSetup.setCompanyID(JdbcUtility.getID(rs, "C_Id"));
			
			// The same result set row is handed to HomepageSectionDB, so the section is read from
			// the joined columns without a second query.
			HomepageSectionDB hpSectionDB = new HomepageSectionDB();
			HomepageSection hpSection = new HomepageSection();
			if (hpSectionDB.loadDataFromView(rs, hpSection)) {
	
				if (hpSection.isLoaded()) {
					companyHPSectionSetup.setHomepageSection(hpSection);
					companyHPSectionSetup.successfulUpdate();
					retval = true;
				}
			}
			// The setup is reported as loaded even when the nested section did not load; it is
			// just left unattached in that case.
			companyHPSectionSetup.successfulUpdate();			
			retval = true;
			}
			catch (Exception ex)
			{
				LogMgr.getLogger().logp(Level.SEVERE, "CompanyHomepageSectionSetupDB", "loadDataFromView",
	                    ex.getMessage());
				throw ex;

		}
		return retval;
	}

	/**
	 * Load object data by id
	 * 
	 * @param ctx : application context
	 * @param id :  id of an loaded object
	 * @param object : object
	 * @return true if loading is successful
	 * @throws SQLException
	 */
	public boolean load(AppContext ctx, String Id, BaseObject object)
            throws SQLException, Exception
        {
            // This reads the base table, not the view, so no HomepageSection is attached to the
            // object.
            return super.load(ctx, TABLENAME, Id, object);
        }    
	
    /**
	 * Creates a new Object in the database and updates the object with a new db id, if null
     * Id must be set  
     * 
     * @param ctx
     *            the application context to use for reading data
     * @param object
     *            the object to update
     * @throws SQLException
     *             if there was a problem with the database
     * @throws Exception
     *             if there was an unspecified error
     */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception {

		CompanyHomepageSectionSetup existObject = new CompanyHomepageSectionSetup();
		// An ID that is already live is rejected, and one that is soft-deleted is revived.
		boolean res = load(ctx, Id, existObject);
		// every object should have unique id 
		if (res == true && existObject != null && existObject.isLoaded()) {
			if (existObject.isDeleted() == false) {		// if not deleted throw error
				throw new Exception("Company Homepage Section Setup (ID " + Id + ") is exisitng already");
			} else {
				// Company homepage section is marked as deleted 
				unmarkAsDeleted(ctx, existObject.getObjectID());  //unmark flag to 0
				// The caller's object is cleared and reloaded from the revived row. The stored
				// company, section and column replace what the caller passed, and the object now
				// has Deleted false, which setupData writes back on update.
				Id = existObject.getObjectID(); 
				//clear for load new one
				((CompanyHomepageSectionSetup) object).clear();
				if (load(ctx, Id, object)) {
					// get exist object 
					CompanyHomepageSectionSetup objectForUpdate = ((CompanyHomepageSectionSetup) object);
					// Useng manage class to generate the last company home page setup index by column 
					HomepageSectionSetupMgrDB hpssMgrDB = new HomepageSectionSetupMgrDB();
					// The restored section goes after the last one in its column; for example, if
					// the last order is 3, it gets 4. The increment is on a short, so 32767 would
					// wrap to -32768.
					short lastOrderIndex =
							hpssMgrDB.getLastCompanyHPSectionSetupIndexByColumn(ctx, 
								objectForUpdate.getCompanyID(),
								objectForUpdate.getColumn());
					++lastOrderIndex;
					// place the restored section after the last one in its column
					objectForUpdate.setOrder(lastOrderIndex);
					// update company home section setup object
					update(ctx, objectForUpdate);
				}
			}
		}
		// open new company home page in not exist
		else {
			// No row exists with this ID at all, so a plain insert is done.
			super.insert(ctx, TABLENAME, Id, object);
		}
	}
	
    
    /**
     * Updates an object in the database.
     * 
     * @param ctx
     *            the application context to use for reading data
     * @param object
     *            the object to update
     * @throws SQLException
     *             if there was a problem with the database
     * @throws Exception
     *             if there was an unspecified error
     */
	@Override
	public void update(AppContext ctx, BaseObject object) throws SQLException, Exception {
		super.update(ctx, TABLENAME, object);
	}    

    /**
     * Performs loading of object data inside a single table
     * @see com.dorviza.webcenter.src.root.BaseObjectDB#setupResultFields(com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter)
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    	
    }

    /**
     * Setup insert/update statement
	 *  
     */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		// The same fields serve both insert and update, including the Deleted flag taken from the
		// object's current state.
		formatter.addStringField(Columns.COMPANYID, ((CompanyHomepageSectionSetup) object).getCompanyID(), true);
		formatter.addStringField(Columns.HPSECTIONID, ((CompanyHomepageSectionSetup) object).getHomepageSectionID(), true);
		formatter.addShortField(Columns.ORDER, ((CompanyHomepageSectionSetup) object).getOrder());
		formatter.addShortField(Columns.COLUMN, ((CompanyHomepageSectionSetup) object).getColumn());
		formatter.addBooleanField("Deleted", object.isDeleted());
	}    
    
	
	/**
	 * Save subitems.
	 * 
	 * @param ctx
	 * @param object
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object)
			throws SQLException, Exception {
		// This type has no child records to save.
		return;
	}
	
	/**
	 * Fully destroys an company home section setup object. Will only perform the
	 * destroy if the object is loaded and not marked for deletion
	 * 
	 * @param ctx
	 *            the application context
	 * @param Id
	 *            the id of the object to destroy
	 * @throws SQLException
	 *             if there was a problem with the database
	 * @throws Exception
	 *             if there was an unspecified error
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException,
			Exception {
		// Only a live row is removed; an ID that is missing or soft-deleted is ignored without an
		// error.
		CompanyHomepageSectionSetup companyHpSection = new CompanyHomepageSectionSetup();
		load(ctx, Id, companyHpSection);
		if (companyHpSection.isLoaded() && companyHpSection.isDeleted() == false) {
			destroy(ctx, Id, TABLENAME);
		}
	}
	
	/**
     * Marks an object for delete
	 * 
     * @param ctx
     *            the application context to use for reading data
     * @param Id
     *            the objectID of the object to delete
     * @throws SQLException
     *             if there was a problem with the database
     * @throws Exception
     *             if there was an unspecified error
     */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		// Marking an already deleted row throws. An ID that loads nothing is still passed on to
		// the base mark.
		CompanyHomepageSectionSetup companyHPSection = new CompanyHomepageSectionSetup();
		load(ctx, Id, companyHPSection);
		if (companyHPSection == null || (companyHPSection.isLoaded() == true
				&& companyHPSection.isDeleted() == true)) {
			throw new Exception("Cannot delete Company Home Page Section Setup (with ID: " + Id + ").");
		} else {
			 markAsDeleted(ctx, Id, TABLENAME);
		}
	}
	
	/**
	 * This is also used by insert to revive a soft-deleted row before it is reloaded.
	 */
	public void unmarkAsDeleted(AppContext ctx, String objectID) throws SQLException, Exception{
		super.unmarkAsDeleted(ctx, objectID, TABLENAME);
	}

	
    
}
