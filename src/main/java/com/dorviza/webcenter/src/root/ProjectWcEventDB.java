/*
 * Maps ProjectWcEvent objects to the project_wc_event table. Rows are read either through the
 * table's own column names or through the PE_-prefixed names of the Project_Wc_EventQ view.
 * setupData lists the columns written on insert and update, while load, insert, update, destroy
 * and delete marking are passed on with this table name. save is an upsert keyed by project,
 * folder and event ID. It finds the row including deleted ones, inserts under a newly generated ID
 * if none exists, and otherwise refreshes only notify-at on a live row. Each method casts its
 * BaseObject argument to ProjectWcEvent, so any other type fails with ClassCastException.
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
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectWcEventDB extends BaseObjectDB<BaseObject> implements IDestroy {

	public class Columns {
		/**
		 * These are the table's own column names, used by loadData, by setupData for writes and by
		 * the lookup query's filters.
		 */
		public static final String EVENT_ID = "Event_Id";
		public static final String PROJECT_ID = "Project_Id";
		public static final String FOLDER_ID = "Folder_Id";
		public static final String FIRE_HISTORY_EVENT = "Fire_History_Event";
		public static final String FIRE_MAIL_EVENT = "Fire_Mail_Event";
		public static final String NOTIFY_AT = "NotifyAt";
		public static final String SYNCTOWF = "syncToWF";
	}
	
	public class ViewColumns {
		/**
		 * These are the view's aliases and are read only by loadViewData. Unlike Columns, they
		 * also name the ID, deleted and last-modified columns.
		 */
		public static final String ID = "PE_ID";
		public static final String DELETED = "PE_Deleted";
		public static final String LAST_MODIFIED = "PE_Last_Modified";
		
		public static final String EVENT_ID = "PE_event_id";
		public static final String PROJECT_ID = "PE_Project_Id";
		public static final String FOLDER_ID = "PE_Folder_Id";
		public static final String FIRE_HISTORY_EVENT = "PE_Fire_history_event";
		public static final String FIRE_MAIL_EVENT = "PE_Fire_mail_event";
		public static final String NOTIFY_AT = "PE_NotifyAt";
		public static final String SYNCTOWF = "PE_SYNCTOWF";
	}
		
	public static final String TABLENAME = "project_wc_event";	
	private static final Logger _logger = LogMgr.getLogger(com.dorviza.webcenter.src.root.ProjectWcEventDB.class);
	public static final String VIEWNAME = "Project_Wc_EventQ";
	
    @Override
    protected void setupResultFields(SqlSelectFormatter sql)
    {}

	@Override
	public boolean loadData(ResultSet rs, BaseObject p) throws SQLException {

		boolean retval = false;
		// The base columns load first. If the superclass reports no data, the event fields are
		// left untouched and false is returned.
		retval = super.loadData( rs, p);
		if(retval)
		{
			try{
				    
				((ProjectWcEvent)p).setEventID(JdbcUtility.getID(rs, Columns.EVENT_ID));
				((ProjectWcEvent)p).setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
				((ProjectWcEvent)p).setFolderID(JdbcUtility.getID(rs, Columns.FOLDER_ID));
				((ProjectWcEvent)p).setFireHistoryEvent(JdbcUtility.getBoolean(rs, Columns.FIRE_HISTORY_EVENT));
				((ProjectWcEvent)p).setFireMailEvent(JdbcUtility.getBoolean(rs, Columns.FIRE_MAIL_EVENT));
				((ProjectWcEvent)p).setNotifyAt(JdbcUtility.getInt(rs, Columns.NOTIFY_AT));
				((ProjectWcEvent)p).setSyncWithWorkflow(JdbcUtility.getBoolean(rs, Columns.SYNCTOWF));
				
				// This runs after the setters, which raise the modified flag for every field whose
				// value differs from the object's current one.
				p.successfulUpdate();
				retval = true;
			}catch (SQLException ex)
			{
				// Failures are logged and rethrown unchanged, so callers still receive the
				// original exception type.
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}
			catch (RuntimeException ex)
			{
				_logger.log(Level.SEVERE, "loadData", ex);
				throw ex;
			}
		}		
		return retval;
	}
	
	/**
	 * Reads the row's ID, deleted flag and timestamp itself instead of calling super.loadData. The
	 * method either returns true or throws; it never returns false.
	 */
	public boolean loadViewData( ResultSet rs, BaseObject p) throws Exception {

		boolean retval = false;
		
		try{

			// load basic data
			((ProjectWcEvent)p).setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
			((ProjectWcEvent)p).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
			((ProjectWcEvent)p).setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));			

			
			((ProjectWcEvent)p).setEventID(JdbcUtility.getID(rs, ViewColumns.EVENT_ID));
			((ProjectWcEvent)p).setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
			((ProjectWcEvent)p).setFolderID(JdbcUtility.getID(rs, ViewColumns.FOLDER_ID));
			((ProjectWcEvent)p).setFireHistoryEvent(JdbcUtility.getBoolean(rs, ViewColumns.FIRE_HISTORY_EVENT));
			((ProjectWcEvent)p).setFireMailEvent(JdbcUtility.getBoolean(rs, ViewColumns.FIRE_MAIL_EVENT));
			((ProjectWcEvent)p).setNotifyAt(JdbcUtility.getInt(rs, ViewColumns.NOTIFY_AT));
			((ProjectWcEvent)p).setSyncWithWorkflow(JdbcUtility.getBoolean(rs, ViewColumns.SYNCTOWF));
			
			p.successfulUpdate();
			retval = true;
			
			
		}catch (RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadViewData", ex);
			throw ex;
		}
				
		return retval;
	}
	
	/**
	 * load establishes project wide event settings.
	 * 
	 * @param ctx
	 *            AppContext
	 * @param Id
	 *            String
	 * @param p
	 *            BaseObject
	 * @throws SQLException
	 *             when thrown by JDBC
	 * @throws Exception
	 *             when thrown by JAVA modules
	 * @see com.dorviza.webcenter.src.util.AppContext
	 */
	public boolean load(AppContext ctx, String Id, BaseObject p)
			throws SQLException, Exception {
		return super.load(ctx, TABLENAME, Id, p);
	}
	
	@Override
    public void setupData(SqlUpdateFormatter sql, BaseObject p)
    {
        // Common data
		sql.addIdField(Columns.EVENT_ID, ((ProjectWcEvent)p).getEventID() );
		sql.addIdField(Columns.PROJECT_ID, ((ProjectWcEvent)p).getProjectID() );
		sql.addIdField(Columns.FOLDER_ID, ((ProjectWcEvent)p).getFolderID() );
		sql.addBooleanField(Columns.FIRE_HISTORY_EVENT, ((ProjectWcEvent)p).isFireHistoryEvent());
		sql.addBooleanField(Columns.SYNCTOWF, ((ProjectWcEvent)p).isSyncWithWorkflow());
		sql.addBooleanField(Columns.FIRE_MAIL_EVENT, ((ProjectWcEvent)p).isFireMailEvent());
		sql.addIntField(Columns.NOTIFY_AT, ((ProjectWcEvent)p).getNotifyAt());
		// The Deleted column is named by a literal here, the same literal the lookup query filters
		// on.
		sql.addBooleanField("Deleted", p.isDeleted());
	}
	
    @Override
    public void insert(AppContext ctx, String Id, BaseObject p) throws SQLException, Exception
    {
    	super.insert(ctx, TABLENAME, Id, p);
    }
    
    public void save(AppContext ctx, BaseObject p) throws SQLException, Exception
    {
		// applyDeleted is false so that a deleted row is also found. Because of this, save never
		// inserts a second row for the same project, folder and event.
		ProjectWcEvent obj = loadByProjectIDFolderIDEventID(ctx, ((ProjectWcEvent)p).getProjectID(), ((ProjectWcEvent)p).getFolderID(), ((ProjectWcEvent)p).getEventID(), false);
    	if (obj == null)
    	{
    		// A new ID is drawn from the site's generator only when no row exists at all, live or
    		// deleted.
    		String newID = ctx.getIdGenerator().getNextProjectEventID(ctx.getSiteID());
    		insert(ctx, newID, p);
   	
    	}
    	else if (!obj.isDeleted())
    	{
    		// Only notify-at is copied onto the stored row, and the history, mail and workflow
    		// flags of p are not written. If the row exists but is deleted, save does nothing.
    		obj.setNotifyAt(((WcEventBase)p).getNotifyAt());
    		update( ctx, obj );
    	}
    }
    

	@Override
	public void update(AppContext ctx, BaseObject p) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, p);
	}
	
	/**
	 * 
	 * 
	 * @param ctx
	 *            AppContext
	 * @param projectID  ID of the project
	 * @param folderID		Folder Id
	 * @param eventID		Event Id
	 * @throws Exception
	 *             when thrown by JAVA modules.
	 * @throws SQLException
	 *             when thrown by JDBC
	 * @return a ProjEvent with Id.
	 * @see com.dorviza.webcenter.src.util.AppContext
	 */
	
	public ProjectWcEvent loadByProjectIDFolderIDEventID(AppContext ctx,
			String projectID, String folderID, String eventID) throws SQLException, Exception {
		return loadByProjectIDFolderIDEventID(ctx, projectID, folderID, eventID, true);
	}

	/**
	 * Returns the first matching row or null. The four-argument overload calls this with
	 * applyDeleted set to true.
	 */
	public ProjectWcEvent loadByProjectIDFolderIDEventID(AppContext ctx,
			String projectID, String folderID, String eventID, boolean applyDeleted) throws SQLException, Exception {
		
		SqlSelectFormatter sql = ctx.getSqlSelectFormatter();

		// The formatter comes from the context, so it is cleared to keep fields from any earlier
		// query out of this one.
		sql.clear();
		sql.setView(TABLENAME);
		
		//This method handles null projectID or folderID
		
		/**
		 * If projectID is not null, then add it to the WhereField.
		 * If projectID is null, don't use projectID as a query parameter.
		 */
		if(projectID != null) {
			sql.addIdWhereField(projectID, Columns.PROJECT_ID, (short) 1);
		}
		
		/**
		 * If folderID is not null, then add it to the WhereField.
		 * Unlike projectID, if it is null the query should be made for rows where the folderID is null,
		 * so an extra parameter is used with the addStringWhereField function so that the query
		 * looks for rows with NULL value of foldreID
		 */
		if(folderID != null) {
			sql.addIdWhereField(folderID, Columns.FOLDER_ID, (short) 1);
		} else {
			sql.addStringWhereField(null, Columns.FOLDER_ID, (short) 1, (short) -1);
		}
		
		// Unlike the project and folder IDs, the event ID has no null handling and is always added
		// as a filter.
		sql.addIdWhereField(eventID, Columns.EVENT_ID, (short) 1);
		// With applyDeleted true, only rows whose Deleted column is false can match.
		if(applyDeleted)
			sql.addBooleanWhereField(false, "Deleted");
	
		ProjectWcEvent Event = null;
		String statementString = sql.getStatement();
	
		try 
		{
			try (Statement s = ctx.getConnection().createStatement())
			{
				try (ResultSet rs = s.executeQuery(statementString))
				{
					// Only the first row is read. No sort is added, so if several rows match,
					// which one is returned depends on the database.
					if (rs.next()) 
					{
						ProjectWcEvent event = new ProjectWcEvent();
						// The return value of loadData is ignored, so the event is returned even
						// when the base columns did not load.
						loadData(rs, event);
						Event = event;
					}
				}
			}	
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "loadByProjectIDFolderIDEventID", ex);
			throw ex;			
		}
		catch (RuntimeException ex)
		{
			_logger.log(Level.SEVERE, "loadByProjectIDFolderIDEventID", ex);
			throw ex;
		}
		return Event;
	}
	
	/**
	 * SQL errors are logged and rethrown, so callers see the failure.
	 */
	@Override
	public void destroy(AppContext ctx, String Id) throws SQLException, Exception
	{
		try 
		{
			// Only SQLException is logged here; every other exception passes to the caller without
			// being logged.
			destroy(ctx, Id, TABLENAME);
		}
		catch (SQLException ex) 
		{
			_logger.log(Level.SEVERE, "destroy", ex);
			throw ex;
		}
	}
	
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject user)
			throws SQLException, Exception {
	}
	
	

	public void markAsDeleted(AppContext ctx, String Id)
			throws SQLException, SQLForeignKeyException, Exception {
		markAsDeleted(ctx, Id, TABLENAME, null, false);
	}
}
