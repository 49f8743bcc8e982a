/*
 * Stores CartItem objects as rows of the Cart_Item table; each row links a cart ID to a project ID
 * and a document version ID. Inserts and updates use prepared statements with their parameters in
 * placeholder order. Lookups build their SQL with the AppContext's SqlSelectFormatter, skip
 * soft-deleted rows and load the first match into an object the caller supplies. loadDataFromView
 * reads items from view columns that carry a CI_ prefix. checkIfDocVersionUsed reports which of a
 * list of document versions are still referenced. Unlike CartDB, no name check guards inserts or
 * updates.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CartItemDB extends BaseObjectDB<BaseObject> 
						implements IDestroy
{
	private static final Logger	log	= LogMgr.getLogger(CartItemDB.class);
	public static final String TABLENAME = "Cart_Item";
	
	/**
	 * Column names in the Cart_Item table. Cart_Id is also the key CartDB uses to cascade soft
	 * deletion to items.
	 */
	public class Columns
	{
		public static final String CART_ID 			= "Cart_Id";
		public static final String PROJECT_ID 		= "Project_Id";
		public static final String DOC_VERSION_ID 	= "Doc_Version_Id";
		public static final String DELETED 			= "Deleted";
		public static final String LAST_MODIFIED	= "Last_Modified";
	}
	public class ViewColumns
	{
		public static final String ID 				= "CI_Id";
		public static final String Deleted 			= "CI_Deleted";
		public static final String Last_Modified	= "CI_Last_Modified";

		public static final String Cart_ID 			= "CI_Cart_Id";
		public static final String Project_ID 		= "CI_Project_Id";
		public static final String Doc_Version_ID 	= "CI_Doc_Version_Id";
	}	
	
	/**
	 * The superclass fills the common fields first, and the three link IDs are read only if it
	 * returned true. A ClassCastException from a non-CartItem argument is logged and rethrown.
	 */
	protected boolean loadData(ResultSet rs, BaseObject obj) throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(rs, obj);
		if(retval)
		{// superclass load was successful try loading subclass info
			try
			{
				((CartItem)obj).setCartID			(JdbcUtility.getString(rs,Columns.CART_ID));
				((CartItem)obj).setProjectID		(JdbcUtility.getString(rs,Columns.PROJECT_ID));
				((CartItem)obj).setDocVersionID		(JdbcUtility.getString(rs,Columns.DOC_VERSION_ID));
				
				retval = true;
			}
			catch(SQLException ex)
			{	
				log.logp(Level.SEVERE, "CartItemDB", "loadData", ex.getMessage());
				throw ex;
			}
			catch(RuntimeException ex)
			{	
				log.logp(Level.SEVERE, "CartItemDB", "loadData", ex.getMessage());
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
	 * Binds getProjectID and getDocVersionID, while insert binds the ForDB variants of those
	 * getters. What each variant returns is up to CartItem.
	 */
	public void update(AppContext ctx, BaseObject obj)
	      throws SQLException, Exception
	{		
		PreparedStatement pstmt = null;		
		String statementString = "UPDATE " + TABLENAME + " SET "
			+ Columns.CART_ID			+ "= ?, "
			+ Columns.PROJECT_ID 		+ "= ?," 
			+ Columns.DOC_VERSION_ID 	+ "= ?," 
			+ Columns.LAST_MODIFIED		+ "= ? WHERE ID = ?";
		try
		{
			pstmt = ctx.getConnection().prepareStatement(statementString);
			pstmt.setString(1, 			((CartItem)obj).getCartID());
			pstmt.setString(2, 			((CartItem)obj).getProjectID());
			pstmt.setString(3,			((CartItem)obj).getDocVersionID());

			// Last_Modified is set from the JVM clock at the time of the call.
			pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(5,			((CartItem)obj).getObjectID());
			
			pstmt.executeUpdate();
		}	
		catch(SQLException ex)
		{
			log.logp(Level.SEVERE, "CartItemDB", "update", statementString, ex);
			throw ex;
		}
		catch(Exception ex)
		{	
			log.logp(Level.SEVERE, "CartItemDB", "update", statementString, ex);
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
	
   /**
    * The caller supplies the id. Deleted and Last_Modified are not set by this statement. The
    * object's ID is set only after executeUpdate succeeds.
    */
   public void insert (AppContext ctx, String id, BaseObject obj)
   		  throws SQLException, Exception
   {
	PreparedStatement pstmt = null;
	String statementString = "INSERT INTO " + TABLENAME + "(id, "
								+ Columns.CART_ID         + ", "
								+ Columns.PROJECT_ID      + ", "
								+ Columns.DOC_VERSION_ID  
								+ ") VALUES (?, ?, ?, ?)";
					
	try
	{
		pstmt = ctx.getConnection().prepareStatement(statementString);
		pstmt.setString(1, id);
		pstmt.setString(2, ((CartItem)obj).getCartID());
		pstmt.setString(3, ((CartItem)obj).getProjectIDForDB());
		pstmt.setString(4, ((CartItem)obj).getDocVersionIDForDB());
		pstmt.executeUpdate();
		obj.setObjectID(id);
	}	
	catch(SQLException ex)
	{
		log.logp(Level.SEVERE, "CartItemDB", "insert", statementString, ex);
		throw ex;
	}
	catch(Exception ex)
	{	
		log.logp(Level.SEVERE, "CartItemDB", "insert", statementString, ex);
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
   
   public boolean loadDataFromView(ResultSet rs, CartItem carti)
	throws SQLException
	{
		return loadDataFromView(rs, carti, "");
	}

	/**
	 * Maps a view row onto an existing CartItem; for example, with the prefix "X_" it reads
	 * "X_CI_Id", "X_CI_Cart_Id" and so on. Unlike CartDB's version, it does not call
	 * successfulUpdate. SQLExceptions propagate unlogged, so the method returns true or throws.
	 */
	public boolean loadDataFromView(	ResultSet rs, CartItem carti,
										String extraColumnPrefix)
		throws SQLException
	{
		boolean retval = false;	
		   		
		try
		{		
			carti.setObjectID	(JdbcUtility.getID(rs,	extraColumnPrefix + ViewColumns.ID));			
			carti.setDeleted			(JdbcUtility.getBoolean(rs,extraColumnPrefix + ViewColumns.Deleted));
			carti.setModTimeStamp		(rs.getTimestamp(extraColumnPrefix + ViewColumns.Last_Modified));
	
			carti.setCartID			(JdbcUtility.getString(rs, extraColumnPrefix + ViewColumns.Cart_ID));
			carti.setProjectID		(JdbcUtility.getString(rs, extraColumnPrefix + ViewColumns.Project_ID));
			carti.setDocVersionID 	(JdbcUtility.getString(rs, extraColumnPrefix + ViewColumns.Doc_Version_ID));		   			
				
			retval = true;
			
		}
		catch(RuntimeException ex)
		{
			log.logp(Level.SEVERE, "CartItemDB", "loadDataFromView", ex.getMessage());
			throw ex;
		}			

		return retval;
	}
	   
	/**
	 * The item is cleared before the query. The method returns true only when an undeleted row
	 * matches both the cart ID and the project ID and loadData succeeds. It then marks the object
	 * as loaded and unmodified, so it looks freshly read. Extra matching rows are ignored.
	 */
	public boolean findByCartIdAndProjectId( AppContext ctx, 
			  								String cartId, 
			  								String projectId, 
			  					    		BaseObject obj)
			 throws SQLException
   {
	   ((CartItem)obj).clear();			
	   boolean retval = false;
	   String statementString = "";
	   ResultSet rs = null;
	   Statement s = null;
	   
	   try
	   {
		SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
		fmt.clear();
		fmt.setView(TABLENAME);	

		fmt.addIdWhereField		(cartId, Columns.CART_ID, 
								 		(short) 1);
		fmt.addIdWhereField		(projectId, Columns.PROJECT_ID, 
								 		(short) 1);
		// Without this filter, soft-deleted items would still be found.
		fmt.addBooleanWhereField(false, Columns.DELETED);
		
		statementString = fmt.getStatement();
		
		s = ctx.getConnection().createStatement();
		rs = s.executeQuery(statementString);
		
		if (rs.next()) 
		{
			retval = loadData(rs, obj);
			if(retval)
			{
				obj.setLoaded	(true);
				obj.setModified	(false);
			}
		}
	   }
	   catch(SQLException ex)
	   {
		 log.logp(Level.SEVERE,"CartItemDB", "findByCartIdAndProjectId", statementString, ex);
		 throw ex;
	   }
	   catch(RuntimeException ex)
	   {
		 log.logp(Level.SEVERE,"CartItemDB", "findByCartIdAndProjectId", statementString, ex);
		 throw ex;
	   }		   
	   finally
	   {
		 try
		 {
		   if(rs!= null)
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
	 * Works like findByCartIdAndProjectId, but matches on the document version ID. It returns
	 * false with a cleared item when no undeleted row matches.
	 */
	public boolean findByCartIdAndDocVersionId( AppContext ctx, 
	  								String cartId, 
	  								String docVersionId, 
	  					    		BaseObject obj)
		throws SQLException
	{
		((CartItem)obj).clear();			
		boolean retval = false;
		String statementString = "";
		ResultSet rs = null;
		Statement s = null;
		
		try
		{
			SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
			fmt.clear();
			fmt.setView(TABLENAME);	
			
			fmt.addIdWhereField		(cartId, Columns.CART_ID, 
							 				(short) 1);
			fmt.addIdWhereField		(docVersionId, Columns.DOC_VERSION_ID, 
						 				(short) 1);
			fmt.addBooleanWhereField(false, Columns.DELETED);
			
			statementString = fmt.getStatement();
			
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			if (rs.next()) 
			{
				retval = loadData(rs, obj);
				if(retval)
				{
					obj.setLoaded	(true);
					obj.setModified	(false);
				}
			}
		}
		catch(SQLException ex)
		{
			log.logp(Level.SEVERE,"CartItemDB", "findByCartIdAndDocVersionId", statementString, ex);
			throw ex;
		}
		catch(RuntimeException ex)
		{
			log.logp(Level.SEVERE,"CartItemDB", "findByCartIdAndDocVersionId", statementString, ex);
			throw ex;
		}		   
		finally
		{
			try
			{
				if(rs!= null)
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
	 * Marks only this item row as deleted; nothing else is cascaded. The name column argument is
	 * null because items have no name.
	 */
	public void markAsDeleted(AppContext ctx, String Id)
		throws SQLException, Exception, SQLForeignKeyException
	{
		super.markAsDeleted(ctx, Id, TABLENAME, null, false);
	}

	/**
	 * An SQLException is logged and rethrown. Other exceptions propagate.
	 */
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception 
	{	
		try
		{	
			// Calls the inherited three-argument destroy with the Cart_Item table name.
			destroy(ctx,Id, TABLENAME);
		}
		catch(SQLException x)
		{
			log.logp (Level.SEVERE, "CartItemDB", "destroy", x.getMessage());
			throw x;
		}
	}

	protected void updateRecordTimestamp (AppContext ctx, String Id, Timestamp ts)
		throws SQLException, Exception
	{
		// Passes this class's table name to the inherited timestamp update.
		super.updateRecordTimestamp(ctx, TABLENAME, Id, ts);
	}

	/**
	 * Returns those IDs from docVersionIds that at least one undeleted item still refers to. For
	 * example, with input a, b, c, where c is used by two items and a by one, the result holds a
	 * and c once each, in the order the database returns them.
	 */
	public List<String> checkIfDocVersionUsed(AppContext ctx, List<String> docVersionIds) 
	{
		SqlSelectFormatter fmt = ctx.getSqlSelectFormatter();
		fmt.clear();
		// DISTINCT makes a version used by several items appear only once in the result.
		fmt.setDistinct(true);
		fmt.setView(TABLENAME);	
		fmt.addResultField(Columns.DOC_VERSION_ID);
		fmt.addBooleanWhereField(false,Columns.DELETED);
		fmt.addIdSetWhereField(docVersionIds, Columns.DOC_VERSION_ID);
		
		// try-with-resources closes both the result set and the statement, including when an
		// exception is thrown.
		try (Statement s = ctx.getConnection().createStatement();
 			 ResultSet rs = s.executeQuery(fmt.getStatement()))
		{
			List<String> result = new ArrayList<>();
			
			while (rs.next())
					result.add(JdbcUtility.getID(rs,Columns.DOC_VERSION_ID));
		 
			return result;
		}
		catch (SQLException se) {
			log.log(Level.SEVERE, "CartItemDB" + "::checkIfDocVersionUsed", se);
			// The SQLException is wrapped with the unknown-SQL-error tag. The method declares no
			// checked exceptions, so WebCenterRemoteException must be unchecked.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,se);
		}
	}

}
