/*
 * Reads and writes folder rows of the board_folder table, where each folder holds a name and a
 * deleted flag. Listing builds a SELECT over the table, can limit it to rows changed since a given
 * time, sorts by folder name, and fills each row through loadData, which first runs the base class
 * loader and then adds the name. Inserts and updates pass straight to the base class with this
 * table's name, and setupData supplies the name and deleted columns. Marking a folder deleted
 * first marks the boards that point to it, then the folder itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Database access for the folders of hierarchical boards, stored in the board_folder table.
 */
public class BoardFolderDB extends BaseObjectDB<BaseObject> 
{
	// The DB table name for this Object
	public final static String TABLENAME = "board_folder";

	/**
	 * DB fields of this class
	 */
	public class Columns
	{
		public final static String NAME = "folderName"; // board folder name
	}

	//------- DB Info  ----------//
    
	@Override
	protected boolean loadData(ResultSet rs, BaseObject doctype) throws SQLException 
	{
		boolean retval = false;

		// Base columns are read first, and the folder name is read only when that base load
		// reports success, so a failed base load returns false and leaves the name unset.
		retval = super.loadData(rs, doctype);
		if(retval)
		{
			try 
			{ 
				((BoardFolder)doctype).setFolderName(JdbcUtility.getString(rs,Columns.NAME ));
				retval = true;		
			}
			catch(SQLException ex)
			{
				// Errors are logged and then rethrown unchanged, so callers still get the original
				// exception.
				LogMgr.getLogger().logp(Level.SEVERE, "FluteDB", "loadData", ex.getMessage());
				throw ex;
			} 
			catch (RuntimeException ex) 
			{
				LogMgr.getLogger().logp(Level.SEVERE, "FluteDB", "loadData", ex.getMessage());
				throw ex;
			}		
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception 
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
	/**
     * Loads a vector with data since a timestamp
     * @return A vector consisting the contents of the table
     * <p>
     * @throws SQLException
     * @throws Exception
	 */
    public Vector<BoardFolder> loadListModifiedSince(AppContext ctx, long timestamp) throws SQLException,Exception
    {
        boolean	retval					=false;
        SqlSelectFormatter 	formatter 	= ctx.getSqlSelectFormatter();

        // The formatter comes from the shared context, so it is cleared before the view is set to
        // keep fields from an earlier statement out of this query.
        formatter.clear();
        Vector<BoardFolder> folderList = new Vector<BoardFolder>();
        formatter.setView(TABLENAME);

        String statementString	= "";
        PreparedStatement pstmt = null;
        ResultSet rs 			= null;
        try
        {
        	statementString 	= formatter.getStatement();
        	
        	// A timestamp of zero or below adds no WHERE clause, so every row of the table is
        	// listed; a positive value keeps only rows whose last_modified is at or after it.
        	if(timestamp>0)
        	{
        		  statementString += " WHERE last_modified >= ? ";
        	}
            statementString 	+= " ORDER BY "+Columns.NAME;
            pstmt 				= ctx.getConnection().prepareStatement(statementString);
            BaseObjectDB.setTimestampAsParameter(pstmt, timestamp, "BoardFolderDB");
            rs = pstmt.executeQuery();
            BoardFolder elem	= null;
            
            folderList.removeAllElements();
                        
          
            // Each row becomes a new BoardFolder, and successfulUpdate marks it loaded and
            // unmodified so it does not look like a pending change; rows whose load returns false
            // are left out of the list.
            while(rs.next())
            {
            	elem = new BoardFolder();
            	retval = loadData(rs, elem);
            	
            	if(retval)
            	{
            		elem.successfulUpdate();
            		folderList.addElement(elem);
            	}
            }

           retval=true;           
           
        }
        catch(SQLException ex) 
        {
        	LogMgr.getLogger().severe(statementString);
   
    		throw ex;
            
        }
        catch(Exception ex) 
        {
        	throw ex;
        } 
        finally 
        {
        	try
        	{
        		// Errors raised while closing are swallowed, so they cannot replace an exception
        		// already thrown from the try block.
        		if (null != rs) rs.close();
        		if (null != pstmt) pstmt.close();
    		} catch(SQLException ex) { } 
        }
    
        return folderList;
    }

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception 
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException,Exception 
	{
		super.update(ctx, TABLENAME, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {		
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) 
	{
		// Errors while filling fields are logged and rethrown.
		try
		{
			// Only the folder name and the deleted flag are written; any failure is logged and
			// wrapped in a RuntimeException because setupData declares no checked exceptions.
			formatter.addStringField(Columns.NAME, ((BoardFolder)object).getFolderName(), false);
			formatter.addBooleanField("Deleted", object.isDeleted());
		}
		catch(Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "FluteDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}

	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
			Exception, SQLForeignKeyException {
		
		// isInUse always returns false, so with the code shown the SQLForeignKeyException branch
		// is never taken.
		if(isInUse(ctx, Id))
		{
			throw new SQLForeignKeyException("board folder is in use by other objects");
		}
		else
		{
			// Remove this folder from the boards asigned to it
			Hashtable<String,String> foriegnKeyTable = new Hashtable<String, String>();
			// Rows of hierarchical_boards whose folderid equals this id are marked deleted before
			// the folder row itself is marked.
			foriegnKeyTable.put("folderid", Id);
			markAsDeletedByForeignKey(ctx, foriegnKeyTable, "hierarchical_boards", null, false);	
			
			markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
		}
		
	}

	/**
	 * Returns true if the object is in use by other objects; currently always false
	 * @param ctx
	 * @param Id
	 * @return
	 */
	private boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception
	{
		return false;
	}
	
	public void destroy(AppContext ctx, String Id) throws SQLException,Exception 
	{
        if(isForceCascadeDelete(ctx)) { 
        }		
		// The row with this id is removed from board_folder through the base class destroy.
		destroy(ctx, Id, TABLENAME);
	}
}
