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
import java.util.logging.Logger;

/**
 * Stores links between projects and characteristics in Project_Characteristics; insert keeps at
 * most one row per project and characteristic pair.
 */
public class ProjectCharacteristicDB extends BaseObjectDB<BaseObject> implements IDestroy
{
    private static final Logger _logger = LogMgr.getLogger(ProjectCharacteristicDB.class);

    public static final String TABLENAME = "Project_Characteristics";
    public static final String VIEWNAME = "project_characteristicQ";

    public class Columns
    {
        public static final String CHARACTERISTIC_ID = "Char_Id";
        public static final String PROJECT_ID = "Project_Id";
    }

    /**
     * Sets the project and characteristic IDs only after the base fields load successfully; an
     * SQLException is logged and rethrown.
     */
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval = false;

        retval = super.loadData(rs, object);
        if(retval)
        {
            try
            {
                ((ProjectCharacteristic)object).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
                ((ProjectCharacteristic)object).setCharacteristicID(JdbcUtility.getString(rs, Columns.CHARACTERISTIC_ID));

                retval = true;
            }
            catch(SQLException ex)
            {
                _logger.log(Level.SEVERE, "ProjectCharacteristicDB::loadData", ex);
                throw ex;
            }
        }

        return retval;
    }

    /**
     * Method to load new ProjectCharacteristic object with all of the values from the project_characteristicQ view
     */
    protected boolean loadDataFromView(ResultSet rs, ProjectCharacteristic projChar) throws SQLException
    {
        try
        {
            // Reads the view's own column names (ID, CH_Id, P_Id, CH_Name), not the table names in
            // Columns.
            projChar.setObjectID(JdbcUtility.getID(rs, "ID"));
            projChar.setDeleted(JdbcUtility.getBoolean(rs, "Deleted"));
            projChar.setModTimeStamp(rs.getTimestamp("last_modified"));

            //Get the CharacteristicID
            projChar.setCharacteristicID(JdbcUtility.getID(rs, "CH_Id"));

            //Get the Project ID
            projChar.setProjectID(JdbcUtility.getID(rs, "P_Id"));

            projChar.setName(JdbcUtility.getID(rs, "CH_Name"));
            
            return true;
        }
        catch (SQLException ex)
        {
            _logger.log(Level.SEVERE, "ProjectCharacteristicDB::loadDataFromView", ex);
            throw ex;
        }
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
    {
        return super.load(ctx, ProjectCharacteristicDB.TABLENAME, Id, base);
    }


    /**
     * Method to get a ProjectCharacteristic by Project_Id and CharacteristicID.
     * Will return NULL ProjectCharacteristic if one is not found.
     * If applyDeletedFlag is set, deleted entries are not returned.
     */
    public ProjectCharacteristic findProjectCharacteristic(
            	AppContext ctx,
            	String projectId,
            	String charId,
            	boolean applyDeletedFlag) throws SQLException, Exception
    {
        // Stays null when no row matches, which is how callers detect "not found".
        ProjectCharacteristic object = null;

        String statementString = "";
        ResultSet rs = null;
        Statement s = null;

        try
        {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            // Queries the table rather than VIEWNAME, so loadData reads the Columns names.
            formatter.setView(TABLENAME);
            formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
            formatter.addStringWhereField(charId, Columns.CHARACTERISTIC_ID, (short) 1, (short) -1);
            // When false, soft-deleted rows also match; insert relies on this to find a row it can
            // revive.
            if(applyDeletedFlag)
            {
                formatter.addBooleanWhereField(false, "Deleted");
            }

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Only the first matching row is read; any further matches are ignored.
            if(rs.next())
            {
                object = new ProjectCharacteristic();
                loadData(rs, object);
                object.setLoaded(true);
                object.setModified(false);
            }
        }
        catch(SQLException ex)
        {
            _logger.log(Level.SEVERE, "ProjectCharacteristicDB::findProjectCharacteristic", ex);
            throw ex;
        }
        catch(Exception ex)
        {
            _logger.log(Level.SEVERE, "ProjectCharacteristicDB::findProjectCharacteristic", ex);
            throw ex;
        }
        finally
        {
            // Close errors are swallowed so they cannot replace the query's exception or discard
            // its result.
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
        return object;
    }

    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
    {
        super.update(ctx, ProjectCharacteristicDB.TABLENAME, base);
    }

    /**
     * One row per project and characteristic: revive a soft-deleted row, reject an active
     * duplicate, or insert a new row.
     */
    public void insert(	AppContext ctx,
    					String Id,
    					BaseObject base) throws SQLException, Exception
   	{
		//we need to query the database to see if there is already an entry
			//if there is, we bypass the insert because we don't want duplicates
       String projectId = ((ProjectCharacteristic)base).getProjectID();
       String charId = ((ProjectCharacteristic)base).getCharacteristicID();
       ProjectCharacteristic existObject = new ProjectCharacteristic();
       // Passes false so a soft-deleted row is found and reused instead of a second row being
       // added.
       existObject = findProjectCharacteristic(ctx,projectId, charId,false);
			
			//If the object exists and is deleted we unmark it as deleted.
			//If it exists and is not deleted, it is only acceptable when the
			//characteristic itself is deleted; otherwise an exception is thrown.
		if(existObject != null)
		{
			if(existObject.isDeleted())
			{
				//basically change the deleted status
				unmarkAsDeleted(ctx, existObject.getObjectID(), TABLENAME);
				
				//And set the ID to return this guy either way.
				Id = existObject.getObjectID();
				
				//clear out our object to make it "clean" and re-load the DB
   	    		((ProjectCharacteristic)base).clear();   	    		
   	    		// The reload fills base from the revived row, so it ends up with that row's ID and
   	    		// stored values rather than the ones passed in.
   	    		load(ctx, Id,base);
			}
			else
			{
				    // The characteristic is loaded only to decide whether an active duplicate is a
				    // conflict.
				    CharacteristicDB charDB = new CharacteristicDB();
				    Characteristic curChar = new Characteristic();
				    charDB.load(ctx, charId, curChar);
				    // If the characteristic cannot be loaded, isLoaded is false and the duplicate
				    // is reported as a conflict.
				    if(curChar != null && curChar.isLoaded() && curChar.isDeleted())
		            {
				        //the characteristic is deleted, so soft delete the existing project characteristic too
				        markAsDeleted(ctx,existObject.getObjectID());
		            }
				    else
				    {
					throw new Exception("Characteristic ID " + charId + " is already in a project " + projectId);
				    }
			}
		}
		else
		{
			// No row exists for the pair, deleted or not, so a new row is inserted under the given
			// Id.
			super.insert(ctx, ProjectCharacteristicDB.TABLENAME, Id, base);
		}
   	}

    protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

    /**
     * Deleted is written with the other columns, so an update also stores the soft-delete state.
     */
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
    {
        formatter.addIdField(Columns.PROJECT_ID, ((ProjectCharacteristic)object).getProjectID());
        formatter.addIdField(Columns.CHARACTERISTIC_ID, ((ProjectCharacteristic)object).getCharacteristicID());
        formatter.addBooleanField("Deleted", object.isDeleted());
    }

    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
    {
    }

    /**
     * Soft deletes the Project Characteristic with the given ID.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
    {
        //get the ProjectCharacteristic object.
        ProjectCharacteristic projChar = new ProjectCharacteristic();
        this.load(ctx,Id,projChar);

        //soft delete the project characteristic
        markAsDeleted(ctx,Id,TABLENAME,null,false);
    }

	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
        destroy(ctx, Id, TABLENAME);
    }
}
