/*
 * Maps links between documents and characteristics to the Doc_Characteristics table, reading them
 * either from that table or from the Doc_CharacteristicQ view, whose column names carry a DCHR_
 * prefix. insert first searches for an existing row, including deleted ones, and revives a deleted
 * match instead of adding a second row for the same pair. insert, update and both markAsDeleted
 * variants also stamp the parent row in Documents with the current time, so a change to a
 * characteristic counts as a change to its document.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;

public class DocumentCharacteristicDB extends BaseObjectDB<BaseObject> implements IDestroy {

	public static final String TABLENAME = "Doc_Characteristics";
	
	public static final String VIEWNAME = "Doc_CharacteristicQ";
   
	//
	// Table definitions
	//
	public class Columns 
	{
	      public static final String CHARACTERISTIC_ID = "Char_Id"; 
	      public static final String DOC_ID = "Doc_Id"; 
	}

	public class ViewColumns
	{
	      public static final String ID = "DCHR_Id";
	      public static final String DELETED = "DCHR_Deleted";
	      public static final String LAST_MODIFIED = "DCHR_Last_Modified";
	      public static final String DOC_ID = "DCHR_Doc_Id";
	}
	
   /**
    * Load and initialize object based upon the field result set
    * @param rs
    * @param object
    * @throws SQLException
    */              
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		boolean retval = false;
		retval = super.loadData(rs, object);
		if (retval) {
			try {
				((DocumentCharacteristic) object).setDocumentID(JdbcUtility.getString(rs, Columns.DOC_ID));	
				((DocumentCharacteristic) object).setCharacteristicID(
						JdbcUtility.getString(rs, Columns.CHARACTERISTIC_ID));

				object.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocCharacteristicDB", "loadData", ex.getMessage());
				throw ex;
			} catch (RuntimeException ex) {
	            LogMgr.getLogger().logp(Level.SEVERE, "DocCharacteristicDB", "loadData", ex.getMessage());
	            throw ex;
	        }
		}
		return retval;
	}
	
	   /**
	    * Load object from a view result set
	    * @param rs Resultset object containing the Id to be loaded
	    * @param projChar DocumentCharacteristic object
	    */    
	protected boolean loadDataFromView(ResultSet rs, DocumentCharacteristic projChar) throws SQLException
	{
	   boolean retval = false;
	      
	   try
	   {
	      projChar.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
	      
	      projChar.setDeleted(
				JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
	      
	      projChar.setModTimeStamp(
	  				rs.getTimestamp(ViewColumns.LAST_MODIFIED));
	      
	      
	      projChar.setCharacteristicID(JdbcUtility.getID(rs, "CH_Id"));

	      projChar.setDocumentID(JdbcUtility.getID(rs, ViewColumns.DOC_ID));

	            
	      retval = true;
	   }
	   catch(SQLException ex)
	   {
	      LogMgr.getLogger().logp(Level.SEVERE, "ProjectCharacteristicDB", "loadDataFromView", ex.getMessage());
	      throw ex;
	   }
	   
	   return retval;
	}

	   /**
	    * @param ctx
	    * @param Id
	    * @param base
	    * @throws SQLException
	    * @throws Exception
	    */            
	   public boolean load(AppContext ctx, String Id, BaseObject base) 
	         throws SQLException, Exception {   
	      return super.load(ctx, TABLENAME, Id, base);
	   }
	   
	   /**
	    * Returns the first row matching both the document ID and the characteristic ID, or null if
	    * none match. With applyDeletedFlag false, deleted rows count as matches too, which is how
	    * insert finds records it can revive. The statement and result set are closed in finally,
	    * and errors raised while closing are ignored.
	    */
	   public DocumentCharacteristic findDocumentCharacteristic(AppContext ctx, String docId, String charId, boolean applyDeletedFlag) throws SQLException, Exception {
			DocumentCharacteristic object = null;
			String statementString = "";
			ResultSet rs = null;
			Statement s = null;

			try {
				SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
				formatter.clear();
				formatter.setView(TABLENAME);


				formatter.addStringWhereField(docId , DocumentCharacteristicDB.Columns.DOC_ID, (short) 1, (short) -1);
				formatter.addStringWhereField(charId , DocumentCharacteristicDB.Columns.CHARACTERISTIC_ID, (short) 1, (short) -1);
				if (applyDeletedFlag) {
					formatter.addBooleanWhereField(false, "Deleted");
				}
				
				statementString = formatter.getStatement();

				s = ctx.getConnection().createStatement();

				rs = s.executeQuery(statementString);

				if (rs.next()) {
					object = new DocumentCharacteristic();
					loadData(rs, object);
					// Marks the object as loaded with no pending changes, so it reads as unchanged
					// against the stored row.
					object.setLoaded(true);
					object.setModified(false);
				}
			} catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocVersionCharacteristicDB", "findDocVersionCharacteristic", statementString, ex);
				throw ex;
			} catch (Exception ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "DocVersionCharacteristicDB", "findDocVersionCharacteristic", statementString, ex);
				throw ex;
			} finally {
				try {
					if (rs != null)
						rs.close();
					if (s != null)
						s.close();
				} catch (SQLException e) {/* nothing */
				}
			}

			return object;
		}

	   /**
	    * Insert into the Doc_Characteristics table, reviving a matching deleted record if one exists
	    * 
	    * @param ctx AppContext object
	    * @param Id for the document characteristic table
	    * @param base the DocumentCharacteristic to insert
	    * @throws SQLException if there are database related errors
	    * @throws Exception if an unexpected error occurs
	    */
		@Override
		public void insert(AppContext ctx, String Id, BaseObject base) 
			throws SQLException, Exception 
		{
				// make sure we do not have the same record marked as deleted
				String docId = ((DocumentCharacteristic)base).getDocumentID();
				String charId = ((DocumentCharacteristic)base).getCharacteristicID();
		
				DocumentCharacteristic existObject = new DocumentCharacteristic();
				// Deleted rows are included here so a link that was previously removed can be
				// restored rather than duplicated.
				existObject = findDocumentCharacteristic(ctx, docId, charId, false);
				
			    if (existObject != null) {
			    	if (existObject.isDeleted()) {
			    		// The deleted row is restored, and the caller's object is cleared and
			    		// reloaded under that row's ID so it reflects the stored record. If a live
			    		// row already exists, neither branch writes, and only the document
			    		// timestamp below is updated.
			    		unmarkAsDeleted(ctx, existObject.getObjectID(),TABLENAME);
			    	    Id = existObject.getObjectID();
			    	    ((DocumentCharacteristic)base).clear();
			    	    load(ctx, Id, base);
			    	}
			    } else {
					super.insert(ctx, TABLENAME, Id, base);
			    }
			    
				Date today = new Date();            
		          	 
		           //need to update the Document's last modified date
		           Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
			        
		           // Runs on every path through insert, including when nothing was written.
		           updateRecordTimestamp(ctx, "Documents", ((DocumentCharacteristic)base).getDocumentID(), lastUpdateTimestamp);
				}
		

	   /**
	    * @param ctx
	    * @param base
	    * @throws SQLException
	    * @throws Exception
	    */
	   @Override
	   public void update(AppContext ctx, BaseObject base)
	         throws SQLException, Exception {      
		  
		   // The update is written first, and only after it succeeds is the parent document's
		   // last-modified timestamp updated.
		   super.update(ctx, TABLENAME, base);
			
			Date today = new Date();            
	        	 
	        //need to update the Document's last modified date
	        Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
		        
	        updateRecordTimestamp(ctx, "Documents", ((DocumentCharacteristic)base).getDocumentID(), lastUpdateTimestamp);
		}	   

	   
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {

		// Exceptions are logged and rethrown.
		try {
			formatter.addIdField(Columns.DOC_ID, ((DocumentCharacteristic) object).getDocumentID());
			formatter.addIdField(Columns.CHARACTERISTIC_ID, ((DocumentCharacteristic) object).getCharacteristicID());
			formatter.addBooleanField("Deleted", object.isDeleted());
		}
		catch(Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "DocVersionCharacteristicDB", "setupData", ex.getMessage());
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
	}
	
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception {
		
		DocumentCharacteristic projChar = new DocumentCharacteristic();
		// The row is loaded before it is marked deleted so its document ID is known for the
		// timestamp update that follows.
		load(ctx, Id, (BaseObject) projChar);
		markAsDeleted(ctx, Id, TABLENAME, null, false);
		
		// make sure to update the characteristic's parent document
		Date today = new Date();            
       	 
        //need to update the Document's last modified date
        Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
	        
        updateRecordTimestamp(ctx, "Documents", projChar.getDocumentID(), lastUpdateTimestamp);		
	}	      	
	
	@Override
	public void markAsDeleted(AppContext ctx, String docID, String charID) throws SQLException {

		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
		foriegnKeyTable.put(DocumentCharacteristicDB.Columns.CHARACTERISTIC_ID, charID);
		// The document ID is added to the key set only when it passes isIDFormat. For example, a
		// null docID removes the link to that characteristic for every document, and no Documents
		// row is stamped.
		if (IdGenerator.isIDFormat(docID)) {
			foriegnKeyTable.put(DocumentCharacteristicDB.Columns.DOC_ID, docID);

			Date today = new Date();
			Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
			updateRecordTimestamp(ctx, "Documents", docID, lastUpdateTimestamp);
		}

		boolean toUpper = false;
		markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME, null, toUpper);
	}	
	
	
	@Override
	public void destroy(AppContext ctx, String Id) 
	         throws SQLException, Exception
	{
		// Delegates to the base destroy for this table without touching the parent document's
		// timestamp.
		destroy(ctx, Id, TABLENAME);
	}
	
}
