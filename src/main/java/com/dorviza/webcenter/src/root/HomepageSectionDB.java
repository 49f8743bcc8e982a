/*
 * Persists homepage sections in the Homepage_sections table through the generic base class, and
 * can also fill a section from a view whose columns carry an HPS_ prefix. Before writing, insert
 * checks that the name is present and unused and that scope and license type lie in their known
 * ranges. The two-argument update checks the name against other rows first. The three-argument
 * update skips that check and hands the old and new section to HomepageSectionMgrDB so related
 * role data follows the change.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;

public class HomepageSectionDB extends BaseObjectDB<BaseObject> implements IDestroy {

	public static final String TABLENAME = "Homepage_sections";

	/**
	 * Table column names shared by loadData and setupData.
	 */
	public class Columns {
		public static final String NAME = "Name";
	
		public static final String LABEL_TAG = "Label_tag";
		public static final String URL = "URL";
		public static final String SCOPE = "Scope";
		public static final String LICENSE_TYPE = "License_type";
		public static final String IS_DEFAULT = "Is_default";
		public static final String DEFAULT_ORDER = "Default_order";
	}

	
	/**
	 * Column names of the view read by loadDataFromView; they differ from the table's own columns.
	 */
	public class ViewColumns {
		public static final String HPSECTIONID = "HPS_ID";
		public static final String HPSECTIONNAME = "HPS_Name";
		public static final String HPSECTIONLABELTAG = "HPS_Label_Tag";
		public static final String HPSECTIONURL = "HPS_URL";
		public static final String HPSECTIONSCOPE = "HPS_Scope";
		public static final String HPSECTIONLICENSETYPE = "HPS_License_Type";
		public static final String HPSECTIONISDEFAULT = "HPS_Is_Default";
		public static final String HPSECTIONDEFAULTORDER = "HPS_Default_Order";
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
		
		
	}

	@Override
	protected boolean loadData(ResultSet rs, BaseObject hpSection) throws SQLException {
		
		boolean retval = false;		
		// Base fields are read first; if the base class reports false, no section columns are read
		// and false is returned.
		retval = super.loadData(rs, hpSection);		
		if (retval) {
			try {
				((HomepageSection)hpSection).setName(JdbcUtility.getString(rs, Columns.NAME));
				((HomepageSection)hpSection).setLabelTag(JdbcUtility.getString(rs, Columns.LABEL_TAG));
				((HomepageSection)hpSection).setURL(JdbcUtility.getString(rs, Columns.URL));
				((HomepageSection)hpSection).setScope(JdbcUtility.getShort(rs, Columns.SCOPE));
				((HomepageSection)hpSection).setLicenseType(JdbcUtility.getShort(rs, Columns.LICENSE_TYPE));
				((HomepageSection)hpSection).setIsDefault(JdbcUtility.getBoolean(rs, Columns.IS_DEFAULT));
				((HomepageSection)hpSection).setDefaultOrder(JdbcUtility.getShort(rs, Columns.DEFAULT_ORDER));
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionDB","loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE,"HomepageSectionDB","loadData", ex.getMessage());
				throw ex;
			}
		}
		
		return retval;
	}
	
	/**
	 * Fills a section from the view's columns, including its object ID, then calls
	 * successfulUpdate; it does not go through the base class. Any exception is logged and
	 * rethrown, so false is never returned.
	 */
	public boolean loadDataFromView(ResultSet rs, HomepageSection hpSection) throws Exception {		
		boolean retval = false;		
		try {
			hpSection.setObjectID(JdbcUtility.getID(rs, ViewColumns.HPSECTIONID));
			hpSection.setName(JdbcUtility.getString(rs, ViewColumns.HPSECTIONNAME));
			hpSection.setLabelTag(JdbcUtility.getString(rs, ViewColumns.HPSECTIONLABELTAG));
			hpSection.setURL(JdbcUtility.getString(rs, ViewColumns.HPSECTIONURL));
			hpSection.setScope(JdbcUtility.getShort(rs, ViewColumns.HPSECTIONSCOPE));
			hpSection.setLicenseType(JdbcUtility.getShort(rs, ViewColumns.HPSECTIONLICENSETYPE));
			hpSection.setIsDefault(JdbcUtility.getBoolean(rs, ViewColumns.HPSECTIONISDEFAULT));
			hpSection.setDefaultOrder(JdbcUtility.getShort(rs, ViewColumns.HPSECTIONDEFAULTORDER));
			hpSection.successfulUpdate();
			retval = true;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionDB","loadDataFromView", ex.getMessage());
			throw ex;
		}		
		return retval;
	}
	
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException {

		return super.load(ctx, TABLENAME, Id, base);
	}
	
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		// The object must be a HomepageSection; Deleted comes from the object's own flag.
		formatter.addStringField(Columns.NAME, ((HomepageSection) object).getName(), false);
		formatter.addStringField(Columns.LABEL_TAG, ((HomepageSection) object).getLabelTag(), true);
		formatter.addStringField(Columns.URL, ((HomepageSection) object).getURL(), false);
		formatter.addShortField(Columns.SCOPE, ((HomepageSection) object).getScope());
		formatter.addShortField(Columns.LICENSE_TYPE, ((HomepageSection) object).getLicenseType());
		formatter.addBooleanField(Columns.IS_DEFAULT, ((HomepageSection) object).isDefault());
		formatter.addShortField(Columns.DEFAULT_ORDER, ((HomepageSection) object).getDefaultOrder());
		formatter.addBooleanField("Deleted", object.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {

	}

	/**
	 * Rejects, in order: a name failing checkForValue, a name already in the table, a scope
	 * outside ALL..PM, and a license type outside BASIC..TASK_MANAGEMENT. For example, scope 3
	 * fails with the unknown visibility type message. Only after all checks pass is the row
	 * written.
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {

		String hpSectionName = ((HomepageSection) base).getName();
		
		if(!StringUtils.checkForValue(hpSectionName)){
			throw new Exception("My Work section name cannot be empty.");
		}

		// Uniqueness is checked before the range checks, so a duplicate name raises
		// NameConflictException even when the scope is also invalid.
		boolean isExisting = super.existByName(ctx, TABLENAME, Columns.NAME, hpSectionName);
		
		if(isExisting){
			throw new NameConflictException();
		}
		
		
		short hpSectionScopeValue = ((HomepageSection) base).getScope();
		short hpSectionLicenseTypeValue = ((HomepageSection) base).getLicenseType();
		
		if(!(hpSectionScopeValue >= HomepageSection.Scope.ALL 
				&& hpSectionScopeValue <= HomepageSection.Scope.PM)){
						
			throw new Exception("My Work section name >"+hpSectionName+": unknown visibility type.");
		}
		
		if(!(hpSectionLicenseTypeValue >= HomepageSection.LicenseType.BASIC
				&& hpSectionLicenseTypeValue <= HomepageSection.LicenseType.TASK_MANAGEMENT)){
						
			throw new Exception("My Work  section name >"+hpSectionName+": unknown license type.");
		}		

		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * The section's own ID goes along with its name, and a true result from checkNameOnUpdate
	 * raises NameConflictException before anything is written.
	 */
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		String sectionName = ((HomepageSection) base).getName();
		String sectionID = ((HomepageSection) base).getObjectID();
		
		if (super.checkNameOnUpdate(ctx, TABLENAME, Columns.NAME, sectionName, sectionID)) {
			throw new NameConflictException();
		}

		super.update(ctx, TABLENAME, base);
	}
	
	/**
	 * Writes the section without the name check of the two-argument update, then passes both
	 * versions to HomepageSectionMgrDB; prevObject is used only there.
	 */
	public void update(AppContext ctx, HomepageSection object, HomepageSection prevObject) throws SQLException, Exception {		
		super.update(ctx, TABLENAME, object);
		//we also need to make sure that all consistency in roles (memberships/permissions etc) for this homepage section is always maintained  
		HomepageSectionMgrDB hpSectionMgrDB = new HomepageSectionMgrDB();
		hpSectionMgrDB.handleHPSectionUpdateConsistence(ctx, object, prevObject);
	}

	/**
	 * Loads the section first and destroys the row only if it was found and is not marked deleted;
	 * otherwise the call does nothing.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		HomepageSection hpSection = new HomepageSection();
		load(ctx, Id, hpSection);
		if (hpSection.isLoaded() && !hpSection.isDeleted()) {
			destroy(ctx, Id, TABLENAME);
		}
	}
	
	/**
	 * Throws only when the section was loaded and is already deleted; an ID with no row still
	 * reaches the marking calls. Role rows in Homepage_section_roles that point at this ID through
	 * HP_Section_ID are marked before the section itself.
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		HomepageSection hpSection = new HomepageSection();
		load(ctx, Id, hpSection);
		if (hpSection != null && (!hpSection.isLoaded() || !hpSection.isDeleted())) {
			Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
			foreignKeyTable.clear();			
			foreignKeyTable.put("HP_Section_ID", Id);			
			markAsDeletedByForeignKey(ctx, foreignKeyTable, "Homepage_section_roles", null, false);

			markAsDeleted(ctx, Id, TABLENAME);
		}else{
			throw new Exception("Cannot delete Home Page Section (with ID: "+Id+").");
		}		
	}


}
