/*
 * Maps rows that link a homepage section to a role group, and writes them through the generic
 * BaseObjectDB operations using the Homepage_section_roles table. Inserts reuse an existing link
 * for the same section and group, reviving it if it is marked deleted, so each pair maps to one
 * row. Loads, updates and deletes go through the base class with the same table name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class HomepageSectionRoleDB  extends BaseObjectDB<BaseObject> implements IDestroy {
    // TABLE VARIABLES
    public static final String TABLENAME = "Homepage_section_roles";
    /**
     * The view name is the table name with a Q suffix; the view's column aliases are in
     * ViewColumns and loadDataFromView.
     */
    public static final String VIEWNAME = TABLENAME + "Q";

    public boolean load(AppContext ctx, String Id, BaseObject base)
                    throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /**
     * Base fields are read first, and the two link IDs are read only when that succeeds. The cast
     * throws ClassCastException for any other BaseObject, which the RuntimeException branch logs
     * and rethrows.
     */
    @Override
    protected boolean loadData(ResultSet rs, BaseObject hpSectionRole) throws SQLException {
        boolean retval = false;
        retval = super.loadData(rs, hpSectionRole);
        if (retval) {
            try {
                ((HomepageSectionRole) hpSectionRole).setHPSectionID(
                		JdbcUtility.getString(rs, Columns.HPSECTIONID));
                ((HomepageSectionRole) hpSectionRole).setRoleGroupID(
                		JdbcUtility.getString(rs, Columns.ROLEGROUPID));
                retval = true;
            } catch (java.sql.SQLException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionRoleDB", "loadData",
                        ex.getMessage());
                throw ex;
            } catch (RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionRoleDB", "loadData",
                        ex.getMessage());
                throw ex;
            }
        }

        return retval;
    }

    /**
     * 
     * Loads homepage section role group data from view
     * 
     * @param rs
     * @param hpSectionRole
     * @throws Exception 
     */
    public boolean loadDataFromView(ResultSet rs, HomepageSectionRole hpSectionRole) throws Exception {
    	// Reads the IDs and group name from view aliases; it either returns true or throws, since
    	// any Exception is logged and rethrown.
    	boolean retval = false;
    	try {
            hpSectionRole.setObjectID(JdbcUtility.getID(rs, ViewColumns.HPSECTIONROLEID));
            hpSectionRole.setHPSectionID(JdbcUtility.getID(rs, "HPS_ID"));
            hpSectionRole.setRoleGroupID(JdbcUtility.getID(rs, "G_Id"));
            hpSectionRole.setRoleGroupName(JdbcUtility.getString(rs, "G_GroupName"));
            retval = true;
        } catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionRoleDB", "loadDataFromView",
                    ex.getMessage());
            throw ex;
        } 
        return retval;
	}
    
    /**
     * Writes both link IDs and the Deleted flag; the object must be a HomepageSectionRole or the
     * cast throws.
     */
    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
    	formatter.addIdField(Columns.HPSECTIONID,
                ((HomepageSectionRole) object).getHPSectionID());
    	formatter.addIdField(Columns.ROLEGROUPID,
                ((HomepageSectionRole) object).getRoleGroupID());
    	formatter.addBooleanField("Deleted", object.isDeleted());
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base)
                    throws SQLException, Exception {
        // Null or non-HomepageSectionRole arguments are ignored without an error.
        if (base == null) {
            return;
        }
        if (!(base instanceof HomepageSectionRole)) {
            return;
        }
        HomepageSectionRole hpSectionRole = (HomepageSectionRole)base;
        // As HP Section role ID and Role group ID have been specified,
        // check whether an entry of the Homepage_section_roles
        // table already exists for this specific (id/role group ID) key,
        // and re-activate it if it was marked as deleted
        String hpSectionID = hpSectionRole.getHPSectionID(); 
        if (!StringUtils.checkForValue(hpSectionID)) {
        	throw new Exception("Homepage Section ID cannot be empty.");
        }
        String roleGroupID = hpSectionRole.getRoleGroupID();
        if (!StringUtils.checkForValue(roleGroupID)) {
        	throw new Exception("Group ID cannot be empty.");
        }
        HomepageSectionRole existingHPSectionRole = new HomepageSectionRole();
        HomepageSectionRoleMgrDB hpSectionRoleMgrDB = new HomepageSectionRoleMgrDB();
        hpSectionRoleMgrDB.findByGroupIDAndSectionID(ctx, hpSectionID, roleGroupID, 
        		true, existingHPSectionRole);
        // Example: inserting section S with group G when an active S/G link exists does nothing.
        // When that link is marked deleted, it is revived under its own ID and the Id argument is
        // not used. A new row is inserted only when no link is found.
        if ((existingHPSectionRole != null) 
        		&& existingHPSectionRole.isLoaded()) {
        	if (!existingHPSectionRole.isDeleted()) {
        		// return silently
        		return;
        	}
        	// if the record already exists but is marked as deleted,
        	// re-activate existing record ...
			unmarkAsDeleted(ctx, existingHPSectionRole.getObjectID(), TABLENAME);
        } else {
        	super.insert(ctx, TABLENAME, Id, base);
        }
    }

    @Override
    public void update(AppContext ctx, BaseObject base)
                    throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    /**
     * The link has no child records to save.
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object)
                    throws SQLException, Exception {
        return;

    }

    /**
     * Loads first and destroys only a loaded row that is not marked deleted; an unknown ID or a
     * row already marked deleted is left untouched.
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
    	HomepageSectionRole hpSectionRole = new HomepageSectionRole();
        load(ctx, Id, hpSectionRole);
        if (hpSectionRole.isLoaded()) {
        	if (!hpSectionRole.isDeleted()) {
        		destroy(ctx, Id, TABLENAME);
        	}
        }
    }

    /**
     * Delegates to the base class with this table's name.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
        super.markAsDeleted(ctx, Id, TABLENAME);
    }
    
    public class Columns{
		public static final String HPSECTIONID = "HP_Section_ID";
		public static final String ROLEGROUPID = "Role_group_ID";
    }
    
    public class ViewColumns{
		public static final String HPSECTIONROLEID = "HPSR_ID";
    }
}
