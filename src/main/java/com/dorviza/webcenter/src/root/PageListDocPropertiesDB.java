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

/**
 * Data access for PageList_Document_Properties rows, one per document. Reads skip rows whose
 * Deleted flag is set.
 */
public class PageListDocPropertiesDB extends BaseObjectDB<BaseObject> {
 
	public static final String TABLENAME = "PageList_Document_Properties";
	public class Columns {
		public static final String PAGELISTNAME = "Name";
		public static final String DOCUMENTID = "Doc_Id";
		public static final String NRPAGES = "NrPages";
		public static final String BINDING = "Binding";
	}

	/** Load BaseObject data from a ResultSet.
	 *  @param rs A ResultSet filled with data.
	 *  @param object A BaseObject to be populated.
	 *  @return TRUE=Load was successful
	 *          FALSE=Load was not successful or rs not at correct row position.
	 */
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
		boolean retval = false;
		
		retval = super.loadData(rs, object);
		if ( retval ) {
			try {		        
		        ((PageListDocProperties)object).setDocID(JdbcUtility.getString(rs, Columns.DOCUMENTID));		        
		        // The int column is narrowed to short, so values outside short range wrap; for
		        // example 70000 becomes 4464.
		        short binding = new Integer(JdbcUtility.getInt(rs, Columns.BINDING)).shortValue();
		        ((PageListDocProperties)object).setBinding(binding);
		        ((PageListDocProperties)object).setNrPages(JdbcUtility.getInt(rs, Columns.NRPAGES));
		        ((PageListDocProperties)object).setLoaded(true);
		        retval = true;
			}
			catch (SQLException ex) {
				// Only the exception message is logged here, not the stack trace.
				LogMgr.getLogger().logp(Level.SEVERE, "PageListDocPropertiesDB", "loadData", ex.getMessage());
				throw ex;
			}
			catch (RuntimeException ex) {
				LogMgr.getLogger().logp(Level.SEVERE, "PageListDocPropertiesDB", "loadData", ex.getMessage());
				throw ex;
			}		
		}
		return retval;
	}
	
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, base);
	}
	
	/**
	 * Loads all non-deleted document properties into the pageListDocPropertiesList vector. 
	 * 
	 * @param ctx Application environment object.
	 * @param pageListDocPropertiesList vector to be filled; it is emptied first.
	 * @return true if the query was executed.
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean loadList(AppContext ctx, Vector pageListDocPropertiesList) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// A separate instance does the field setup and the row loading for this query.
			PageListDocPropertiesDB pageListDocPropertiesDB = new PageListDocPropertiesDB();
			pageListDocPropertiesDB.setupResultFields(formatter);
			formatter.addBooleanWhereField(false, "Deleted");
						
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
						
			PageListDocProperties pageListDocProperties = null;
			
			/* empty vector before filling it */
			pageListDocPropertiesList.removeAllElements();
			
			while(rs.next()) {
				pageListDocProperties  = new PageListDocProperties();
				if(true == pageListDocPropertiesDB.loadData(rs, pageListDocProperties)) {					
					pageListDocPropertiesList.addElement(pageListDocProperties);
				}
			}			
			// true means the query ran; it is also returned when no rows were found.
			retval = true;
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "PageListDocPropertiesDB", "loadList", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "PageListDocPropertiesDB", "loadList", statementString, ex);
			throw ex;
		
		} finally {
			try {
                if (rs != null) { rs.close(); }
                if (s != null) { s.close();}
            }
            catch (java.sql.SQLException sqle) {}
		}	
		return retval;
	}
	
	/**
	 * 
	 * Loads the Document Properties of a Document.
	 * 
	 * @param ctx Application environment object.
	 * @param documentID ID of the document.
	 * @return the properties found, or null if there are none.
	 * @throws SQLException
	 * @throws Exception
	 */
	public PageListDocProperties loadByDocumentID(AppContext ctx, String documentID) throws SQLException, Exception {
		
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		
		PageListDocProperties pageListDocProperties = null;
		try {

			/* create query */
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			// If several non-deleted rows share the document ID, only the first one returned is
			// used.
			formatter.addIdWhereField(documentID, Columns.DOCUMENTID, (short)1);
			formatter.addBooleanWhereField(false, "Deleted");
						
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);			
			if(rs.next()) {
				pageListDocProperties = new PageListDocProperties();
				// The result of loadData is ignored; the object is returned and marked up to date
				// either way.
				this.loadData(rs, pageListDocProperties);
				pageListDocProperties.successfulUpdate();
			} else {
				retval = false;
			}
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "PageListDocPropertiesDB", "loadByDocumentID", statementString, ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "PageListDocPropertiesDB", "loadByDocumentID", statementString, ex);
			throw ex;  
		} finally{
			try
            {
                if (rs != null) { rs.close(); }
                if (s != null) { s.close();}
            }
            catch (java.sql.SQLException sqle)
            {
            }
		}
		// null when the document has no non-deleted properties row.
		return pageListDocProperties;	
	}
	
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
		super.update(ctx, TABLENAME, base);
	}
	
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {
		super.insert(ctx, TABLENAME, Id, base);
	}
	
	protected void setupResultFields(SqlSelectFormatter formatter) {
		// default behavior = Select * 
	}
	
	/** Fill fields for update into property table. 
	 *  @param object BaseObject with the document properties to be saved.  
	 *  @param formatter the formatter internally builds the query and converts
	 * 			a DateTime object into db specific format.
	 */
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {	
		formatter.addStringField(PageListDocPropertiesDB.Columns.PAGELISTNAME, ((PageListDocProperties)object).getName(), false);
		formatter.addStringField(PageListDocPropertiesDB.Columns.DOCUMENTID, ((PageListDocProperties)object).getDocID(), false);
		// Binding is stored as a short, matching the narrowing in loadData.
		formatter.addShortField(PageListDocPropertiesDB.Columns.BINDING, ((PageListDocProperties)object).getBinding());
		formatter.addIntField(PageListDocPropertiesDB.Columns.NRPAGES, ((PageListDocProperties)object).getNrPages());
		formatter.addBooleanField("Deleted", object.isDeleted());
	}
	
	/**
	 * Does nothing in this class.
	 */
	protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception {
		
	}
}
