package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardDB extends BaseObjectDB<BaseObject> {
	
	public class Columns
	{
		public static final String CONFIGURATION = "Configuration";		
		public static final String USER_ID = "User_ID";
		public static final String COMPANY_ID = "Company_ID";
		public static final String NAME = "Name";
		public static final String CONTEXT = "Context";
	}
	
	private static final Logger _logger = LogMgr.getLogger(DashboardDB.class);
	
	public static final String TABLENAME = "Dashboards";
	
	 /**
     * Saves the Dashboard object to the specified database context.
     * 
     * @param ctx The database connection context.
     * @param Id  The Id for the object to save
     * @param base The Dashboard object that is going to be persistent.
     */ 
    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
    {			
    	super.insert(ctx, TABLENAME, Id, base);
    }
    
    /** Loads the specified Dashboard.
     * 
     * @param ctx The database connection context.
     * @param Id The Id to the of the object to load
     * @param base The Dashboard object that was loaded.
     * @return true if the object was found.
     * @throws SQLException
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException
    {
    	return super.load(ctx, TABLENAME, Id, base);
    }
    
    /**
     * The stored configuration is migrated on every load, so a loaded Dashboard always holds the
     * migrated form.
     */
    @Override
    public boolean loadData(ResultSet rs, BaseObject base) throws SQLException {
    	
    	boolean retval = false;
    	    	    	
    	retval = super.loadData(rs, base);
    	if (retval)
    	{
		try 
		{
			((Dashboard)base).setCompanyID(JdbcUtility.getID(rs, Columns.COMPANY_ID));
			((Dashboard)base).setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
			// Configuration is stored as UTF-8 bytes. This decoding must match the encoding in
			// setupData.
			String configurationStr = new String(JdbcUtility.getBytes(rs, Columns.CONFIGURATION), StandardCharsets.UTF_8);
			JSONObject configurationJSON = new JSONObject(configurationStr);
			JSONObject migratedJSON = DashboardMigration.migrateDashboardJSON(configurationJSON);
			((Dashboard)base).setConfiguration(migratedJSON.toString());
			((Dashboard)base).setName(JdbcUtility.getString(rs, Columns.NAME));	
			((Dashboard)base).setContext(JdbcUtility.getString(rs, Columns.CONTEXT));	
			
			// This stays after the setters, each of which can call setModified(true).
			base.successfulUpdate();
			
			retval = true;
		} 
		catch (SQLException ex) 
		{
			_logger.log(Level.SEVERE, ex.getMessage());
			throw ex;
		} catch (JSONException ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new SQLException(ex.getMessage());
		}
    	}
		return retval;        	
    }
    

    /** Updates the properties of the specified Dashboard.
     * 
     * @param ctx The database connection context.
     * @param base The Dashboard object for which to save the properties.
     * @throws SQLException
     */
    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
    {
    	super.update(ctx, TABLENAME, base);
    }
    
	@Override
	protected void setupResultFields(com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter formatter)
	{		
	}
	
	@Override
	protected void setupData(
			com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter formatter,
			BaseObject base)
	{
		formatter.addIdField(Columns.USER_ID, ((Dashboard)base).getUserID());
		formatter.addIdField(Columns.COMPANY_ID, ((Dashboard)base).getCompanyID());
		formatter.addStringField(Columns.NAME, ((Dashboard)base).getName(), false);		
		formatter.addStringField(Columns.CONTEXT, ((Dashboard)base).getContext(), false);		
		// The configuration must be non-null here, or getBytes throws NullPointerException.
		formatter.addPreparedByteArrayField(Columns.CONFIGURATION, ((Dashboard)base).getConfiguration().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}
	
	/**
	 * User settings that reference the dashboard are marked deleted before the dashboard row
	 * itself.
	 */
	public void markAsDeleted(AppContext ctx, String dashboardID) throws SQLException, Exception
	{
		Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();
		foreignKeyTable.put("Dashboard_ID", dashboardID);
		markAsDeletedByForeignKey(ctx, foreignKeyTable, "Dashboard_User_Settings", null, false);
		
		super.markAsDeleted(ctx, dashboardID, TABLENAME);
	}

}
