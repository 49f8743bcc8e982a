/*
 * Stores Cart objects as rows of the Cart table and reads them back, either from that table or
 * from a view whose columns carry a C_ prefix. Before an insert or update, a query built with the
 * AppContext's SqlSelectFormatter checks whether the same user already has an undeleted cart with
 * that name, and a clash raises NameConflictException before anything is written. Soft deletion
 * marks the cart's Cart_Item rows deleted first and then the cart row. Query failures are logged
 * together with the SQL text and rethrown. Errors from closing statements and result sets in
 * finally blocks are ignored.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CartDB extends BaseObjectDB <BaseObject>
                    implements IDestroy
{
	private static final Logger	log	= LogMgr.getLogger(CartDB.class);
	public static final String TABLENAME = "Cart";
	public static final String VIEWNAME = "cart_cartitems_viewQ";
	
	/**
	 * Column names in the Cart table that this class reads or writes directly; the ID column is
	 * named literally as "ID" in the SQL below.
	 */
	public class Columns
	{
		public static final String NAME 		= "Name";
		public static final String USER_ID 		= "User_Id";
		public static final String DELETED 		= "Deleted";
		public static final String LAST_MODIFIED= "Last_Modified";
	}
	/**
	 * Column names as they appear in the view; loadDataFromView may put a further caller-supplied
	 * prefix in front of each one.
	 */
	public class ViewColumns
	{
		public static final String ID 			= "C_Id";
		public static final String Deleted 		= "C_Deleted";
		public static final String Last_Modified= "C_Last_Modified";

		public static final String Name 		= "C_Name";
		public static final String User_ID 		= "C_User_Id";
	}	

	
	/**
	 * The superclass fills the common fields first, and Name and User_Id are read only if it
	 * returned true. The casts sit inside the try, so passing something other than a Cart raises a
	 * ClassCastException, which is logged and rethrown.
	 */
	protected boolean loadData(ResultSet rs, BaseObject obj) throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(rs, obj);
		if(retval)
		{// superclass load was successful try loading subclass info
			try
			{
				((Cart)obj).setName			(JdbcUtility.getString(rs,Columns.NAME));
				((Cart)obj).setUserID		(JdbcUtility.getString(rs,Columns.USER_ID));
				
				retval = true;
			}
			catch(SQLException ex)
			{	
				log.logp(Level.SEVERE, "CartDB", "loadData", ex.getMessage());
				throw ex;
			}
			catch(RuntimeException ex)
			{	
				log.logp(Level.SEVERE, "CartDB", "loadData", ex.getMessage());
				throw ex;
			}
			
		}
		return retval;
	}

	public boolean load(AppContext ctx, String Id, BaseObject obj)
		throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, obj);
	}
	
	/**
	 * The name check runs before the statement is prepared, so a NameConflictException leaves the
	 * row untouched. The check is passed the cart's own ID along with its name and user.
	 */
	public void update(AppContext ctx, BaseObject obj)
	      throws SQLException, Exception
	{
    	//check if the name is used by another record of the same user
    	if( checkNameOnUpdate( ctx, TABLENAME, Columns.NAME, ((Cart)obj).getName(),
    						   ((Cart)obj).getObjectID(), ((Cart)obj).getUserID()) )
    		throw new NameConflictException("Name is in use.");
    	
		PreparedStatement pstmt = null;		
		// The Deleted column is not touched here. The four setters below must keep the placeholder
		// order: Name, User_Id, Last_Modified, then the ID in the WHERE clause.
		String statementString = "UPDATE " + TABLENAME + " SET "
			+ Columns.NAME				+ "= ?, "
			+ Columns.USER_ID 			+ "= ?," 
			+ Columns.LAST_MODIFIED		+ "= ? WHERE ID = ?";
		try
		{
			pstmt = ctx.getConnection().prepareStatement(statementString);
			pstmt.setString(1, 			((Cart)obj).getName());
			pstmt.setString(2, 			((Cart)obj).getUserID());
			// Last_Modified comes from the JVM clock at the moment of the call, not from a value
			// held on the Cart.
			pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(4,			((Cart)obj).getObjectID());
			
			pstmt.executeUpdate();
		}	
		catch(SQLException ex)
		{
			log.logp(Level.SEVERE, "CartDB", "update", statementString, ex);
			throw ex;
		}
		catch(Exception ex)
		{	
			log.logp(Level.SEVERE, "CartDB", "update", statementString, ex);
			throw ex;
		}			
		finally
		{
			// A failure while closing is ignored, so it can neither hide the exception being
			// thrown nor turn a successful update into a failure.
			try
			{
				if(pstmt != null)
				{
					pstmt.close();
				}				
			}
			catch(SQLException ex)
			{
			}

		}
	} 	
	
   /**
    * The caller supplies the new row's id. Only id, Name and User_Id are written. Unlike update,
    * the name check passes no ID, so any undeleted cart with this name for this user counts as a
    * clash.
    */
   public void insert (AppContext ctx, String id, BaseObject obj)
   		  throws SQLException, Exception
   {
   	 //reject a name already used by this user
   	if( existByName(ctx, CartDB.TABLENAME, CartDB.Columns.NAME, ((Cart)obj).getName(), ((Cart)obj).getUserID()) )
   		throw new NameConflictException("Name is in use.");
   	 
	PreparedStatement pstmt = null;
	String statementString = "INSERT INTO " + TABLENAME + "(id, "
								+ Columns.NAME	+ ", "
								+ Columns.USER_ID
								+ ") VALUES (?, ?, ?)";
					
	try
	{
		pstmt = ctx.getConnection().prepareStatement(statementString);
		pstmt.setString(1, id);
		pstmt.setString(2, ((Cart)obj).getName());
		pstmt.setString(3, ((Cart)obj).getUserID());
		pstmt.executeUpdate();
		// The object's ID is set only after executeUpdate returns, so a failed insert leaves it
		// unchanged.
		obj.setObjectID(id);
	}	
	catch(SQLException ex)
	{
		log.logp(Level.SEVERE, "CartDB", "insert", statementString, ex);
		throw ex;
	}
	catch(Exception ex)
	{	
		log.logp(Level.SEVERE, "CartDB", "insert", statementString, ex);
		throw ex;
	}			
	finally
	{
		try
		{
			if(pstmt != null)
			{
				pstmt.close();
			}	
			
		}
		catch(SQLException ex)
		{
		}

	}   	 

   }	

	protected void setupResultFields(SqlSelectFormatter fmt)
	{
		//No subitems
	}

	protected void setupData(SqlUpdateFormatter fmt, BaseObject obj)
	{
		//No subitems
	}

	protected void saveSubitems(AppContext ctx, BaseObject obj)
		throws SQLException, Exception
	{
		//No subitems
	}
	
	/**
	 * Soft deletion goes in this order: first every Cart_Item row whose Cart_Id equals Id, then
	 * the cart row itself. If the first step throws, the cart is left as it was.
	 */
	public void markAsDeleted(AppContext ctx, String Id)
		throws SQLException, Exception, SQLForeignKeyException
	{
		// Hashtable rejects null values, so a null Id throws NullPointerException at the put,
		// before any row changes.
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
		foriegnKeyTable.put("Cart_Id", Id);
		super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Cart_Item", null, false);
		markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
	}

	/**
	 * An SQLException is logged and rethrown, so the caller can tell a failed destroy from
	 * a successful one. Other exceptions still propagate.
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception 
	{	
		try
		{	
			// Calls the inherited three-argument destroy with this class's table name.
			destroy(ctx,Id, TABLENAME);
		}
		catch(SQLException x)
		{
			log.logp (Level.SEVERE, "CartDB", "destroy", x.getMessage());
			throw x;
		}
	}

	/**
	 * Builds a SELECT on tableName that filters on the name, the given ID, Deleted = false and the
	 * user id. It returns true when the first row's first column is positive, and false when no
	 * row comes back. Deleted and User_Id are taken from Cart's columns, so tableName must have
	 * both.
	 */
	protected boolean checkNameOnUpdate(AppContext ctx, String tableName, String columnName,
										String name, String ID, String userID)
		throws SQLException, Exception
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{	    	
			SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
			// Resets anything left in the context's formatter from an earlier query before new
			// fields are added.
			fmt.clear();
			fmt.setView(tableName);
			fmt.addResultField( "ID",  
								(short) 9);
			
			fmt.addStringWhereField( name, columnName, 
				   				(short) 1, 
				  				(short) 4);
			fmt.addIdWhereField(ID, "ID", 
					            (short) 11);  
			// Soft-deleted carts are filtered out, so their names can be reused.
			fmt.addBooleanWhereField(false, Columns.DELETED);
			// Add user id to differentiate items for different users
			fmt.addIdWhereField( userID, Columns.USER_ID, 
						 (short) 1); 
			statementString = fmt.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			
			if (rs.next()) 
			{
				int count = JdbcUtility.getInt(rs, 1);
		
				retval = (count > 0);
			}
		}	
		catch(SQLException ex)
		{
			log.logp(Level.SEVERE, "CartDB", "checkNameOnUpdate", statementString, ex);
			throw ex;
		}
		catch(Exception ex)
		{	
			log.logp(Level.SEVERE, "CartDB", "checkNameOnUpdate", statementString, ex);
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
			catch(SQLException ex)
			{
			}

		}  
		
		return retval;

	}
	
	/**
	 * Does the same as checkNameOnUpdate but without the ID filter. Every undeleted row with this
	 * value and user id counts, which is the rule insert needs.
	 */
	protected boolean existByName(AppContext ctx, String tableName, String columnName, String value, String userID)
	throws SQLException, Exception
	{
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try
		{	    	
			SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
			fmt.clear();
			fmt.setView(tableName);
			fmt.addResultField( "ID",  
								(short) 9);
			
			fmt.addStringWhereField( value, columnName, 
				   				(short) 1, 
				  				(short) 4);

			fmt.addBooleanWhereField(false, Columns.DELETED);
			// Add user id to differentiate items for different users
			fmt.addIdWhereField( userID, Columns.USER_ID, 
						 (short) 1); 
			statementString = fmt.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			
			if (rs.next()) 
			{
				int count = JdbcUtility.getInt(rs, 1);
		
				retval = (count > 0);
			}
		}	
		catch(SQLException ex)
		{
			log.logp(Level.SEVERE, "CartDB", "existByName", statementString, ex);
			throw ex;
		}
		catch(Exception ex)
		{	
			log.logp(Level.SEVERE, "CartDB", "existByName", statementString, ex);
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
			catch(SQLException ex)
			{
			}

		}  
		
		return retval;

	}
	
	/**
	 * The Cart is cleared before the query runs. If no undeleted cart for this user has the name,
	 * the method returns false and the caller holds a cleared object. Only the first matching row
	 * is loaded.
	 */
	public boolean findCartByNameForUser(AppContext ctx, 
									     String cartName, 
									     String userID,
										 BaseObject obj)
		throws SQLException, Exception
	{
		((Cart)obj).clear();	
		boolean retval = false;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		try
		{
			SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
			fmt.clear();
			fmt.setView(TABLENAME);	
			
			fmt.addStringWhereField(cartName, Columns.NAME, 
						(short) 1,
						(short) 4);
			// Add user id to support different carts for different users
			fmt.addBooleanWhereField(false, Columns.DELETED);
			fmt.addIdWhereField(userID, Columns.USER_ID, 
								(short) 1);
			statementString = fmt.getStatement();
			// Should get 1 CART object with the Name
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
	
			CartDB cart = new CartDB();
	
			if (rs.next()) 
			{
				cart.loadData(rs, obj);
				// Runs only when a row was found and loadData has filled the object.
				obj.successfulUpdate();
	
				retval = true;
			}
		}
		catch(SQLException ex)
		{
			log.logp(Level.SEVERE, "CartDB", "findCartByName", statementString, ex);
			throw ex;
		}
		catch(Exception ex)
		{	
			log.logp(Level.SEVERE, "CartDB", "findCartByName", statementString, ex);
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
			catch(SQLException ex)
			{
			}
		}
		
		return retval;
	}
	
	protected void updateRecordTimestamp (AppContext ctx, String Id, Timestamp ts)
	throws SQLException, Exception
	{
		// Passes this class's table name to the inherited timestamp update.
		super.updateRecordTimestamp(ctx, TABLENAME, Id, ts);
	}

    public boolean loadDataFromView(ResultSet rs, Cart cart)
									throws SQLException
	{
		// Uses an empty prefix, so the plain C_ column names are read.
		return loadDataFromView(rs, cart, "");
	}
    
    /**
     * Reads a cart from a view row without going through the superclass: it sets the ID, Deleted
     * flag and modification timestamp itself, then calls successfulUpdate. For example, with the
     * prefix "X_" it reads "X_C_Id", "X_C_Name" and so on. Only RuntimeExceptions are logged. An
     * SQLException propagates unlogged, so the method either returns true or throws.
     */
    public boolean loadDataFromView(	ResultSet rs, Cart cart, 
    									String extraColumnsPrefix)
									throws SQLException
	{
    	boolean retval = false;	
       		
    	try
		{		
 			cart.setObjectID	(JdbcUtility.getID(rs,		extraColumnsPrefix + ViewColumns.ID));			
 			cart.setDeleted			(JdbcUtility.getBoolean(rs,	extraColumnsPrefix + ViewColumns.Deleted));
 			cart.setModTimeStamp	(rs.getTimestamp(			extraColumnsPrefix + ViewColumns.Last_Modified));
 			
 			cart.setName			(JdbcUtility.getString(rs, extraColumnsPrefix + ViewColumns.Name));
 			cart.setUserID			(JdbcUtility.getString(rs, extraColumnsPrefix + ViewColumns.User_ID));
 					   			
 			cart.successfulUpdate();  			
 			retval = true;
			
		}
		catch(RuntimeException ex)
		{
			log.logp(Level.SEVERE, "CartDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}			

    	return retval;
   	}

}
