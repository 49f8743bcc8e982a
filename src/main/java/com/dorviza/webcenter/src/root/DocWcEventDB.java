package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Persists DocWcEvent rows in doc_wc_event. Every per-row method passes TABLENAME to the matching
 * BaseObjectDB overload.
 */
public class DocWcEventDB extends BaseObjectDB<BaseObject> implements IDestroy {

	public static final String TABLENAME = "doc_wc_event";

	//
	// Table definitions
	//
	public class Columns {
		public static final String EVENT_ID = "Event_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String DOC_ID = "Doc_Id";
		public static final String DOCVERSION_ID = "DocVersion_ID";
		public static final String FIRE_HISTORY_EVENT = "Fire_History_Event";
		public static final String FIRE_MAIL_EVENT = "Fire_Mail_Event";
		public static final String NOTIFY_AT = "NotifyAt";
	}

	// 
	// Methods
	//
	
	@Override
	public boolean loadData(ResultSet rs, BaseObject event) throws SQLException {
		boolean retval = false;
		// Subclass fields are read only after the base loader succeeds. A false result leaves the
		// event untouched and is returned as is.
		retval = super.loadData(rs, event);
		if (retval) {
			try {
				((DocWcEvent) event).setEventID(JdbcUtility.getID(rs, Columns.EVENT_ID));
				((DocWcEvent) event).setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				((DocWcEvent) event).setDocID(JdbcUtility.getID(rs, Columns.DOC_ID));
				((DocWcEvent) event).setDocVersionID(JdbcUtility.getID(rs, Columns.DOCVERSION_ID));
				((DocWcEvent) event).setFireHistoryEvent(JdbcUtility.getBoolean(rs, Columns.FIRE_HISTORY_EVENT));
				((DocWcEvent) event).setFireMailEvent(JdbcUtility.getBoolean(rs, Columns.FIRE_MAIL_EVENT));
				((DocWcEvent) event).setNotifyAt(JdbcUtility.getInt(rs, Columns.NOTIFY_AT));
				// Marks the event loaded and unmodified, so the values just read are not treated
				// as pending changes.
				event.successfulUpdate();
				retval = true;
			} catch (SQLException ex) {
				// Logged and rethrown, so the caller still receives the original exception.
				LogMgr.getLogger().logp(Level.SEVERE, "UserDB", "loadData", ex.getMessage());
				throw ex;
            } catch(RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "UserDB", "loadData", ex.getMessage());
                throw ex;
            }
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
	 * Load the non-deleted DocWcEvent matching the given document, document version and event
	 * 
	 * @param ctx
	 * @param docId
	 * @param docVersionId
	 * @param eventId
	 * @return the event, or null if none was found
	 * @throws Exception
	 */
	public DocWcEvent loadByDocIDDocVersionIDEventID(AppContext ctx, String docId, String docVersionId, String eventId)
			throws Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;
		int notifyAt = -1;
		DocWcEvent wcEvent = null; 
		
		try
		{
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		formatter.setView(TABLENAME);
		
		// A null docId adds no document condition, so the query can match an event on any
		// document.
		if (docId != null) {
			formatter.addIdWhereField(docId, DocWcEventDB.Columns.DOC_ID, (short) 1);
		}

		// Unlike docId, a null docVersionId still adds a condition on the version column, with a
		// null value, instead of being skipped.
		if (docVersionId != null) {
			formatter.addIdWhereField(docVersionId, DocWcEventDB.Columns.DOCVERSION_ID, (short) 1);
		} else {
			formatter.addStringWhereField(null, DocWcEventDB.Columns.DOCVERSION_ID, (short) 1,
					(short) -1);
		}
	
		formatter.addIdWhereField(eventId, DocWcEventDB.Columns.EVENT_ID, (short) 1);
		
		// Rows flagged Deleted are never returned, so soft-deleted events count as absent.
		formatter.addBooleanWhereField(false, "Deleted");
		statementString = formatter.getStatement();
		
		s = ctx.getConnection().createStatement();
		rs = s.executeQuery(statementString);
		boolean existRecord = false;
		// Only the first matching row is used. The method returns null when nothing matches.
		if (rs.next()) {
			new DocWcEventDB();
			wcEvent = new DocWcEvent();
			loadData(rs, wcEvent);
		}
		
		} catch (SQLException ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcEventDefaultMgrDB", "isFireHistoryProjectEvent", statementString,
					ex);
			throw ex;
		} catch (Exception ex) {
			LogMgr.getLogger().logp(Level.SEVERE, "WcEventDefaultMgrDB", "isFireHistoryProjectEvent", statementString,
					ex);
			throw ex;
		} finally {
			// Close failures are swallowed so they cannot replace the result or the exception from
			// the try block.
			try
			{
				if (null!=rs) rs.close();
				if (null!=s) s.close();
			}
			catch(SQLException e)
			{/* nothing */}
		}
		return wcEvent;   
	}
	
	/**
    * @param ctx
    * @param base
    */
   public void save(AppContext ctx, BaseObject base)
         throws SQLException, Exception {

      // find the event by DocID, DocVersionID, EventId
      DocWcEvent event = loadByDocIDDocVersionIDEventID(ctx, ((DocWcEvent) base).getDocID(),
			((DocWcEvent) base).getDocVersionID(), ((ProjectWcEvent)base).getEventID());

      // Keyed by document, version and event. With no live match, a new row gets a fresh ID from
      // the generator for this site. With a match, only NotifyAt is copied onto the stored record
      // and the other fields of base are not written.
      if (event == null) {
         // we need to generate a new event id here
         IdGenerator generator = ctx.getIdGenerator();
         String newID = generator.getNextDocEventID(ctx.getSiteID());
         insert(ctx, newID, base);
      } else {
         // update the existing record's notification setting
    	 event.setNotifyAt(((WcEventBase)base).getNotifyAt());
         // Writes the loaded record, so its stored ID and flags are kept.
         update(ctx, event);
      }
   }
	
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	@Override
	public void setupData(SqlUpdateFormatter formatter, BaseObject event) {
		// Every column, including Deleted, is written on each insert and update, so the object's
		// values replace the stored ones.
		formatter.addIdField(Columns.EVENT_ID, ((DocWcEvent) event).getEventID());
		formatter.addIdField(Columns.PROJECT_ID, ((DocWcEvent) event).getProjectID());
		formatter.addIdField(Columns.DOC_ID, ((DocWcEvent) event).getDocID());
		formatter.addIdField(Columns.DOCVERSION_ID, ((DocWcEvent) event).getDocVersionID());
		formatter.addBooleanField(Columns.FIRE_HISTORY_EVENT, ((DocWcEvent) event).isFireHistoryEvent());
		formatter.addBooleanField(Columns.FIRE_MAIL_EVENT, ((DocWcEvent) event).isFireMailEvent());
		formatter.addIntField(Columns.NOTIFY_AT, ((DocWcEvent) event).getNotifyAt());
		formatter.addBooleanField("Deleted", event.isDeleted());
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject event) throws SQLException, Exception {
	}
	

   /**
    * Insert into the doc_wc_event table
    * 
    * @param ctx AppContext object
    * @param Id for the new record
    * @param base the DocWcEvent to insert
    * @throws SQLException if there are database related errors
    * @throws Exception if an unexpected error occurs
    */
		@Override
		public void insert(AppContext ctx, String Id, BaseObject base) 
			throws SQLException, Exception 
		{
			super.insert(ctx, TABLENAME, Id, base);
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
	   super.update(ctx, TABLENAME, base);
   }

   /**
    * @param ctx
    * @param objid
    * @throws SQLException
    * @throws Exception
    */
   @Override
   public void destroy(AppContext ctx, String objid)
         throws SQLException, Exception {

      try {
         
         // An SQLException from the delete is logged and rethrown.
         try {
        	 destroy(ctx, objid, TABLENAME);
         } catch (SQLException x) {
            LogMgr.getLogger().logp(Level.SEVERE, "UserDB", "destroy", x.getMessage());
            throw x;
         }
      } finally {
      
      }
   }

	/**
	 * @param ctx
	 * @param Id
	 * @throws SQLException
	 * @throws SQLForeignKeyException
	 * @throws Exception
	 */
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException, SQLForeignKeyException, Exception {

		// Goes through the base markAsDeleted path rather than destroy. Rows with Deleted set are
		// skipped by loadByDocIDDocVersionIDEventID.
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}   
   
}
