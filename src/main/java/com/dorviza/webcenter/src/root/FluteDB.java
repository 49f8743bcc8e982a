/*
 * Maps Flute objects to the "Flute" table on top of BaseObjectDB. loadData reads four flute
 * columns after the base class has loaded the common fields, and setupData writes the same columns
 * plus the Deleted flag into an update formatter. The load, insert, update, markAsDeleted and
 * destroy methods pass the table name on to the base class. loadDependedBoardList runs one SQL
 * query, a UNION ALL of four Board selects. Each select matches one of the columns M1 to M4
 * against the Medium rows that use the flute, and the loop folds repeated board IDs into one Board
 * each. Every method casts the given BaseObject to Flute, so callers must pass a Flute.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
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

public class FluteDB extends BaseObjectDB<BaseObject> implements IDestroy
{
	public static final String TABLENAME = "Flute";
	
	/**
	 * Column names shared by loadData and setupData, so renaming one changes both the read and the
	 * write of that field.
	 */
	public class Columns
	{
		public static final String CODE = "fluteCode";
		public static final String HEIGHT = "fluteheight";
		public static final String PITCH = "flutePitch";
		public static final String TAKEUPFACTOR = "takeupFactor";
	}
	
    /**
     * Loads the flute fields from the result set.
     * 
     * @param rs 
     * @exception SQLException 
     * @return boolean
     */
    protected boolean loadData(ResultSet rs, BaseObject doctype) throws SQLException
    {
        boolean retval = false;
        // The flute fields are read only when the base class loaded the common fields; if it
        // returns false, that false is returned and the object is left as the base class left it.
        retval = super.loadData(rs,doctype);
        if (retval)
        {
            try
            {
                ((Flute)doctype).setCode(JdbcUtility.getString(rs, Columns.CODE));
                ((Flute)doctype).setHeight(JdbcUtility.getDouble(rs, Columns.HEIGHT));
                ((Flute)doctype).setPitch(JdbcUtility.getDouble(rs, Columns.PITCH));
                ((Flute)doctype).setTakeupFactor(JdbcUtility.getDouble(rs, Columns.TAKEUPFACTOR));
                retval = true;
            }
            catch (SQLException ex)
            {
                // Logs and rethrows the same exception, so callers still see the original
                // SQLException or runtime type (for example a ClassCastException when doctype is
                // not a Flute).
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
    
    /**
     * Fills base with the Flute row for Id by handing TABLENAME to the generic base loader.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, base);
	}
    
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		super.insert(ctx, TABLENAME, Id, base);
	}
	
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	/**
	 * @see com.dorviza.webcenter.src.root.BaseObjectDB#setupResultFields(com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter)
	 */
	protected void setupResultFields(SqlSelectFormatter formatter)
	{
	}
	
	/**
	 * Any exception here is logged and rethrown.
	 */
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		// The method declares no checked exceptions, so any failure, including a cast failure on a
		// non-Flute object, is logged and wrapped in an unchecked RuntimeException.
		try
        {
			formatter.addStringField(Columns.CODE, ((Flute)object).getCode(), false);
			formatter.addDoubleField(Columns.HEIGHT, ((Flute)object).getHeight());
			formatter.addDoubleField(Columns.PITCH, ((Flute)object).getPitch());
			formatter.addDoubleField(Columns.TAKEUPFACTOR, ((Flute)object).getTakeupFactor());
			// The soft-delete flag goes into the "Deleted" column by its literal name, next to the
			// flute columns.
			formatter.addBooleanField("Deleted",object.isDeleted());

        }
        catch (Exception ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE,"FluteDB", "setupData", ex.getMessage());
            throw new RuntimeException(ex);
        }
	}

	/**
	 * A flute has no child rows, so this override does nothing.
	 */
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{
	}
	
	public Vector<Board> loadDependedBoardList(AppContext ctx, String fluteID) throws SQLException, Exception
    {
        Vector<Board> list = new Vector<Board>();       
        String saveBoardId = "";
        String curBoardId = "";
        String saveCode = "";
        String saveDescription = "";
        Board curBoard = null;

        // ORDER BY 1,2,3 sorts on ID, boardCode and description, which puts rows with the same
        // board ID next to each other. The grouping loop below relies on that: if board B uses
        // this flute through both M1 and M3, its two rows arrive together and become one Board.
        String statementString = buildDependedBoardStatement(ctx, fluteID) + " ORDER BY 1,2,3 ";
        
        Statement s = null;
        ResultSet rs = null;
        int index = 0;
        try
        {
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            while (rs.next())
            {
                curBoardId = JdbcUtility.getString(rs, "ID");
                // The first row seeds the saved values, so the ID check below does not flush an
                // empty board on the first pass.
                if( index == 0 )
                {
                	saveBoardId = curBoardId;
                	saveCode = JdbcUtility.getString(rs, "boardCode");
                    saveDescription = JdbcUtility.getString(rs, "description");
                    
                }
                index++;
                // When the ID changes, the board saved so far is complete. It is added to the list
                // and the current row's values are saved in its place. IDs are compared ignoring
                // case, and the last group is never flushed inside the loop.
                if( !saveBoardId.equalsIgnoreCase(curBoardId) )
                {
                    curBoard = new Board(); 
                    curBoard.setObjectID(saveBoardId);
                    curBoard.setCode(saveCode);
                    curBoard.setDescription(saveDescription);
                    curBoard.setLoaded(true);
                    list.addElement(curBoard);
                    
                    saveBoardId = curBoardId;
                    saveCode = JdbcUtility.getString(rs, "boardCode");
                    saveDescription = JdbcUtility.getString(rs, "description");
                }
            }
            
            // handle last element
            if( index > 0 )
            {
                curBoard = new Board(); 
                curBoard.setObjectID(saveBoardId);
                curBoard.setCode(saveCode);
                curBoard.setDescription(saveDescription);
                curBoard.setLoaded(true);
                list.addElement(curBoard);
            }
        }
        catch (SQLException ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, FluteDB.class.getSimpleName(), "loadDependedBoardList", statementString, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, FluteDB.class.getSimpleName(), "loadDependedBoardList", statementString, ex);
            throw ex;
        }
        finally
        {
            // Errors while closing are swallowed so they do not hide an exception already thrown
            // or replace the list being returned.
            try
            {
                if (rs != null) rs.close();
                if (s !=  null) s.close();
            }
            catch (SQLException e)
            {
            }
        }
        return list;
    }	
	
	/**
	 * UNION ALL keeps duplicate rows, so a board that uses the flute in several medium columns
	 * appears once per column. loadDependedBoardList folds these back into one board.
	 */
	private String buildDependedBoardStatement(AppContext ctx, String fluteID)
    {
        StringBuffer statement = new StringBuffer();
        
        statement.append(buildDependedMediumStatement(ctx,"M1", fluteID));
        statement.append(" UNION ALL \n");
        statement.append(buildDependedMediumStatement(ctx,"M2", fluteID));
        statement.append(" UNION ALL \n");
        statement.append(buildDependedMediumStatement(ctx,"M3", fluteID));
        statement.append(" UNION ALL \n");
        statement.append(buildDependedMediumStatement(ctx,"M4", fluteID));
        
        statement.toString();
        return statement.toString();
    }	
	
	/**
	 * Builds one Board select filtered on columnName, reusing the context's shared formatter. The
	 * formatter must be cleared before each use, and the Medium subselect text is taken before the
	 * second clear. The WHERE is appended as raw text, so the Board select itself has no where
	 * fields. For "M2" the result reads "<select ID, boardCode, description from Board> WHERE M2
	 * IN (<select ID from Medium for this fluteid>)".
	 */
	private String buildDependedMediumStatement(AppContext ctx , String columnName, String fluteID)
    {
    	 SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
         formatter.clear();
         formatter.setView("Medium");
         formatter.addResultField("ID");
         
         formatter.addIdWhereField(fluteID, "fluteid", (short) 1);

         String subSelect = formatter.getStatement();

         formatter.clear();
         formatter.setView("Board");
         formatter.addResultField("ID");
         formatter.addResultField("boardCode");
         formatter.addResultField("description");
         
         String statement = formatter.getStatement();
         statement += " WHERE " + columnName + " IN (" + subSelect + ")";

         return statement;
    }
   
	
		 /**
		  * Refuses with SQLForeignKeyException before any change when a Medium row still points at
		  * this flute. Otherwise the row is soft-deleted through the base class, keyed by the code
		  * column.
		  */
		 public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception,SQLForeignKeyException
			{
				if (isInUse(ctx, Id)){
					throw new SQLForeignKeyException("flute is in use by other objects");
				}
				markAsDeleted(ctx, Id, TABLENAME, Columns.CODE, false);
			}
			
			/**
			 * True when at least one Medium row has fluteid equal to Id.
			 */
			public boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception
			{
				return existByForeignKey(ctx, "Medium", "fluteid", Id);
			}

		/**
		 * Removes the Flute row for Id through the base class destroy for TABLENAME.
		 */
		public void destroy(AppContext ctx, String Id) throws SQLException, Exception
		{
			if( isForceCascadeDelete(ctx) )
	    	{
	    	}
			destroy(ctx, Id, TABLENAME);
		}


}
