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

/**
 * Holds each company's simplified GUI flag in Company_Show_Simplified_GUI. Deletion is soft, and
 * insert revives a soft-deleted row.
 */
public class CompanySimplifiedGUIFlagDB
    extends BaseObjectDB<BaseObject>
    implements IDestroy
{
	public final static String TABLENAME = "Company_Show_Simplified_GUI";

	public class Columns {
		public final static String COMPANY_ID 		= "Company_ID";
		public final static String COMPANY_SIMPLIFIED_HP_GUI_FLAG = "Show_Simplified_GUI";
	}
    
 
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    	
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

        // Company fields are read only when the base class loaded the common fields.
        retval = super.loadData(rs, objectToLoad);

        if (retval == true)
        {
            try
            {
                ((CompanySimplifiedGUIFlag) objectToLoad).setCompanyID(JdbcUtility.getString(rs, Columns.COMPANY_ID));
                ((CompanySimplifiedGUIFlag) objectToLoad).setUseSimpleGUI(JdbcUtility.getBoolean(rs,Columns.COMPANY_SIMPLIFIED_HP_GUI_FLAG));
                retval = true;

            }
            catch (SQLException ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "CompanySimplifiedGUIFlagDB", "loadData",
                		ex.getMessage());
                throw ex;
            }
            catch (RuntimeException ex)
            {
                LogMgr.getLogger().logp(Level.SEVERE, "CompanySimplifiedGUIFlagDB", "loadData",
                		ex.getMessage());
                throw ex;
            }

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
            return super.load(ctx, TABLENAME, Id, object);
        }    

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject companyGUIFlag) {
		try {
			// Only the company ID and the flag are written. An exception here is logged and
			// rethrown.
			formatter.addStringField(Columns.COMPANY_ID, ((CompanySimplifiedGUIFlag) companyGUIFlag).getCompanyID(), false);
			formatter.addBooleanField(Columns.COMPANY_SIMPLIFIED_HP_GUI_FLAG, ((CompanySimplifiedGUIFlag) companyGUIFlag).isUseSimpleGUI());
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "CompanySimplifiedGUIFlagDB", "setupData",
					ex.getMessage());
			throw new RuntimeException(ex);
		}
    
	}    
    
	/**
	 * Saves an object to database. 
	 * Object must be already against the database
	 * 
	 *  @param ctx - application context
	 *  @param object - Company Simplified Flag object
	 *  @throws SQLException - SQL exception
	 */
	@Override
	public void update(AppContext ctx, BaseObject object) throws SQLException, Exception {
		super.update(ctx, TABLENAME, object);
	}
    
    
	/**
	 * Creates a new Object in the database and update the object with a new
	 * company id, if null flag
	 * Object Id  must be set  
	 * 
	 * @param ctx
	 * @param Id
	 * @param object
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void insert(AppContext ctx, String Id, BaseObject object) throws SQLException, Exception {

		// The existing-row lookup uses the object's own ID; the Id parameter is used only for a
		// fresh insert.
		String objectId = ((CompanySimplifiedGUIFlag) object).getObjectID();
		
		CompanySimplifiedGUIFlag existsObject = new CompanySimplifiedGUIFlag();
		boolean retval =load(ctx, objectId, existsObject);
		if (retval) {
			// A live row with this ID throws. A soft-deleted one is revived and then overwritten
			// with the caller's values.
			if (existsObject != null && existsObject.isLoaded() && existsObject.isDeleted()) {
				unmarkAsDeleted(ctx, objectId, TABLENAME);
				// This gives the object the existing row's ID so that the update targets that row.
				object.setObjectID(objectId);
				super.update(ctx, TABLENAME, object);
			} else {
				// flag exist but object is not marked as deleted 
				// something is wrong?
				throw new Exception("What are we doing here?");
				
			}
		} else {
			super.insert(ctx, TABLENAME, Id, object);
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
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
	Exception {
		// Unlike destroy, this does not check the row's current state first.
		markAsDeleted(ctx, Id, TABLENAME);
	}
	
	/**
	 * Fully destroys the Company Simplified GUI Flag entry.
	 * 
	 * @param ctx
	 * @param Id
	 * @throws SQLException
	 * @throws Exception
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
		// The row is removed whether or not it is marked as deleted.
		destroy(ctx, Id, TABLENAME);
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
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception  {
		return;
	}
	
	/**
	 * Loads the simplified GUI flag of a company
	 * @param ctx
	 * @param companyID
	 * @param object
	 * @param deletedAlso
	 * @return
	 * @throws SQLException 
	 * @throws Exception 
	 */
	public boolean loadCompanySimplifiedGUIFlag(AppContext ctx,
			String companyID,   CompanySimplifiedGUIFlag object, boolean deletedAlso)throws SQLException, Exception {
		// A null target returns false before any query runs.
		if (object ==null)
			return false;
		object.clear();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;		
		
		try {
			// Prepare statement
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// The lookup is by company ID, not by object ID.
			formatter.addIdWhereField(companyID,
					Columns.COMPANY_ID,
					(short) 1);
			// With deletedAlso set, soft-deleted rows are matched too.
			if (!deletedAlso) {
				formatter.addNotDeletedWhereField();
			}
			statementString = formatter.getStatement();
			LogMgr.getLogger().logp(Level.INFO, "CompanySimplifiedGUIFlagDB", "loadCompanySimplifiedGUIFlag", statementString);
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			// Every row loads into the same object, so with several matches the last row wins and
			// retval reflects only that row.
			while (rs.next()) {
				if (retval = loadData(rs, object)) {
					object.successfulUpdate();
				}
			}
		} catch (SQLException e) {
			LogMgr.getLogger().logp(Level.WARNING, "CompanySimplifiedGUIFlagDB", "loadCompanySimplifiedGUIFlag",
					statementString, e);
			retval = false;
			throw e;
		} finally {
			try {
				if (rs != null) rs.close();
				if (s != null) s.close();
			}
			catch (SQLException ex) {}
		}
        return retval;
	}
}
