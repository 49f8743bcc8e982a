/*
 * Maps ProjectCreationRolesSetup objects to the Project_Creation_Roles_Setup table on top of
 * BaseObjectDB, passing TABLENAME to the base class's table-specific calls. Reads build a select
 * with the context's SqlSelectFormatter and turn each row into an object through loadData, which
 * lets super.loadData fill the shared base columns before the role setup columns. Writes go
 * through setupData, which lists the columns to store. insert first looks up the project and role
 * pair with loadByProjectIDRoleID, so an existing row is reused: a deleted row is restored, a live
 * row is updated, and only a missing pair gets a new row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreationRolesSetupDB extends BaseObjectDB<BaseObject>
{
	/** 
	 * The TABLENAME specifies the exact name of the corrsponding database table
	 */
	public static final String TABLENAME = "Project_Creation_Roles_Setup";

    /** The class name. */
    private static final String CLASSNAME = "ProjectCreationRolesSetupDB";

    /** The logger. */
    private static final Logger _logger = LogMgr.getLogger(ProjectCreationRolesSetupDB.class);

    /**
     * Column names in the table, used both when reading rows in loadData and when writing them in
     * setupData.
     */
    public class Columns
    {
        public static final String PROJECT_ID = "Project_Id";
        public static final String ROLE_ID = "Role_Id";
        public static final String SHOW = "Show";
        public static final String REQUIRED = "Required";
        public static final String ALLOWMULTIPLE = "AllowMultiple";
        public static final String DEFAULT_ASSIGNEE = "Default_Assignee";
    }

    public class ViewColumns
    {
        public static final String ID = "R_Id";
        public static final String Deleted = "R_Deleted";
        public static final String LastMod = "R_Last_Modified";
    }

    /**
     * Returns false without touching the role setup fields when super.loadData rejects the row;
     * otherwise it returns true or throws, because any SQLException or RuntimeException from
     * reading a column is logged with its message and rethrown.
     */
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval = false;

        retval = super.loadData(rs, object);
        if(retval)
        {
        	try
        	{
        		((ProjectCreationRolesSetup)object).setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
        		((ProjectCreationRolesSetup)object).setRoleID(JdbcUtility.getID(rs, Columns.ROLE_ID));
        		((ProjectCreationRolesSetup)object).setRoleID(JdbcUtility.getID(rs, Columns.ROLE_ID));
        		((ProjectCreationRolesSetup)object).setShow(JdbcUtility.getBoolean(rs, Columns.SHOW));
        		((ProjectCreationRolesSetup)object).setRequired(JdbcUtility.getBoolean(rs, Columns.REQUIRED));
        		((ProjectCreationRolesSetup)object).setAllowMultiple(JdbcUtility.getBoolean(rs, Columns.ALLOWMULTIPLE));
        		((ProjectCreationRolesSetup)object).setDefaultAssignee(JdbcUtility.getString(rs, Columns.DEFAULT_ASSIGNEE));

        		// Runs only after every column has been copied onto the object, so a failed column
        		// read leaves it uncalled.
        		object.successfulUpdate();
        		retval = true;
        	}
        	catch(SQLException ex)
        	{
        		_logger.logp(Level.SEVERE, CLASSNAME, "loadData", ex.getMessage());
        		throw ex;
        	}
        	catch(RuntimeException ex)
        	{
        		_logger.logp(Level.SEVERE, CLASSNAME, "loadData", ex.getMessage());
        		throw ex;
        	}
        }

        //returns true if loaded successfully
        return retval;
    }

    /**
     * Loads one row of this table by its object ID into base through the base class load.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
    {
        return super.load(ctx, ProjectCreationRolesSetupDB.TABLENAME, Id, base);
    }

    /**
     * Loads an Vector of Project Roles Setups objects based on project ID
     */
    public Vector<ProjectCreationRolesSetup> loadByProjectID(AppContext ctx, String projectId) throws SQLException
    {
        final String methodName = "loadByProjectID";
        Vector<ProjectCreationRolesSetup> rolesSetupList = new Vector<ProjectCreationRolesSetup>();
        String statementString = "";

        Statement s = null;
        ResultSet rs = null;

        try
        {
            // The formatter comes from the context and is cleared first so no view or condition
            // already on it is carried into this query.
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(ProjectCreationRolesSetupDB.TABLENAME);
            setupResultFields(formatter);

            // Only a project ID condition is added here; nothing filters on the Deleted column.
            formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
            statementString = formatter.getStatement();

            // The full SQL text is logged at INFO on every call.
            _logger.logp(Level.INFO, CLASSNAME, methodName, statementString);

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while(rs.next())
            {
                ProjectCreationRolesSetup rolesSetup = new ProjectCreationRolesSetup();
                // Rows that loadData rejects are skipped, so the vector holds only loaded,
                // unmodified objects; when nothing matches it is empty, not null.
                if(loadData(rs, rolesSetup))
                {
                    rolesSetup.setLoaded(true);
                    rolesSetup.setModified(false);
                    //add to vector
                    rolesSetupList.add(rolesSetup);
                }
            }
        }
        catch(SQLException ex)
        {
            // Both catch blocks log the statement text with the exception and rethrow the same
            // exception.
            _logger.logp(Level.SEVERE, CLASSNAME, methodName, statementString, ex);
            throw ex;
        }
        catch(RuntimeException ex)
        {
            _logger.logp(Level.SEVERE, CLASSNAME, methodName, statementString, ex);
            throw ex;
        }
        finally
        {
            // Closing runs whether the query succeeded or not; a failure while closing is
            // swallowed so it cannot replace an exception already on its way out.
            try
            {
                if(rs != null)
                {
                    rs.close();
                }

                if(s != null)
                {
                    s.close();
                }
            }
            catch(SQLException e)
            {
                //ignore error on close. just attempting to clean up.
            }
        }
        return rolesSetupList;
    }

    /**
     * Loads the Project Roles Setup object for a project ID and role ID.
     * If none is found, an unloaded object holding the given IDs is returned.
     */
    public ProjectCreationRolesSetup loadByProjectIDRoleID(AppContext ctx,String projectId, String roleID) throws SQLException
    {
        final String methodName = "loadByProjectIDRoleID";
        String statementString = "";

        Statement s = null;
        ResultSet rs = null;
        // The result starts as an unloaded object carrying the requested IDs, which is what
        // callers get when no row matches; insert tells the two cases apart with isLoaded.
        ProjectCreationRolesSetup rolesSetup = new ProjectCreationRolesSetup();
        rolesSetup.setProjectID(projectId);
        rolesSetup.setRoleID(roleID);

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(ProjectCreationRolesSetupDB.TABLENAME);
            setupResultFields(formatter);

            formatter.addIdWhereField(projectId, Columns.PROJECT_ID, (short) 1);
            // Both IDs must match, and only the first matching row is read below.
            formatter.addIdWhereField(roleID, Columns.ROLE_ID, (short) 1);
            statementString = formatter.getStatement();

            _logger.logp(Level.INFO, CLASSNAME, methodName, statementString);

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            if(rs.next())
            {
            	// A found row replaces the prefilled object with a fresh one, so every field, the
            	// IDs included, comes from the row.
            	rolesSetup = new ProjectCreationRolesSetup();
            	if(loadData(rs, rolesSetup))
            	{
            		rolesSetup.setLoaded(true);
            		rolesSetup.setModified(false);
            	}
            }
        }
        catch(SQLException ex)
        {
            _logger.logp(Level.SEVERE, CLASSNAME, methodName, statementString, ex);
            throw ex;
        }
        catch(RuntimeException ex)
        {
            _logger.logp(Level.SEVERE, CLASSNAME, methodName, statementString, ex);
            throw ex;
        }
        finally
        {
            try
            {
            	if(rs != null)
            	{
            		rs.close();
            	}
            	
            	if(s != null)
            	{
            		s.close();
            	}
            }
            catch(SQLException e)
            {
                //ignore error on close. just attempting to clean up.
            }
        }
        return rolesSetup;
    }


    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
    {
    	//get the project and role ID
    	String projectId = ((ProjectCreationRolesSetup)base).getProjectID();
    	String roleID = ((ProjectCreationRolesSetup)base).getRoleID();
    	//search to see if it exists in the DB
    	ProjectCreationRolesSetup existingRole = loadByProjectIDRoleID(ctx, projectId,roleID);
    	//if it exists
    	if(existingRole.isLoaded())
		{
    		// A deleted row is restored instead of adding a second row for the same pair; the
    		// caller's field values are then discarded, because base is cleared and reloaded from
    		// the stored row.
    		if(existingRole.isDeleted())
    		{
    			 //undelete and set the ID to return the existingroleID
    			unmarkAsDeleted(ctx, existingRole.getObjectID(), TABLENAME);
    			// Reassigning the parameter affects only the load call below.
    			Id = existingRole.getObjectID();
    			 //clear out our object to make it "clean" and re-load the DB
   	    		((ProjectCreationRolesSetup)base).clear();   	    		
   	    		load(ctx, Id,base);
    		}
    		else
    		{
    			// A live row is overwritten with the caller's values: base takes the existing
    			// row's object ID so the update targets that row rather than creating a new one.
    			base.setObjectID(existingRole.getObjectID());
    			 //already exists so all we're doing is updating it at this point
                super.update(ctx, ProjectCreationRolesSetupDB.TABLENAME, base);
    		}
    	}
    	else
    	{
    		 //call the super class insert to add a new entry
    		super.insert(ctx, ProjectCreationRolesSetupDB.TABLENAME, Id, base);

    	}
        
    }

    public void update(AppContext ctx, BaseObject base) throws NameConflictException, Exception
    {
        super.update(ctx, ProjectCreationRolesSetupDB.TABLENAME, base);
    }

    /**
     * Adds no result fields, so the calls to it in the load methods leave the formatter unchanged.
     */
    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

    /**
     * Any exception is logged and rethrown.
     */
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
    {
    	// The method cannot throw checked exceptions, so any failure while listing the columns is
    	// logged and rethrown wrapped in a RuntimeException.
    	try
    	{
    		formatter.addIdField(Columns.PROJECT_ID, ((ProjectCreationRolesSetup)object).getProjectID());
    		formatter.addIdField(Columns.ROLE_ID, ((ProjectCreationRolesSetup)object).getRoleID());
    		formatter.addBooleanField(Columns.SHOW, ((ProjectCreationRolesSetup)object).getShow());
    		formatter.addBooleanField(Columns.REQUIRED, ((ProjectCreationRolesSetup)object).getRequired());
    		formatter.addBooleanField(Columns.ALLOWMULTIPLE, ((ProjectCreationRolesSetup)object).getAllowMultiple());
    		// The default assignee is written as a string field, unlike the project and role IDs,
    		// which go through addIdField.
    		formatter.addStringField(Columns.DEFAULT_ASSIGNEE, ((ProjectCreationRolesSetup)object).getDefaultAssignee(),false);
    	
    		// The Deleted flag is written alongside the other columns, so the stored soft-delete
    		// state follows the object's isDeleted value.
    		formatter.addBooleanField("Deleted", object.isDeleted());
    	}
    	catch(Exception ex)
    	{
    		_logger.logp(Level.SEVERE, CLASSNAME, "setupData", ex.toString());
    		throw new RuntimeException(ex);
    	}
    }

    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
    {
    }
}
