/*
 * Saves and reads discussion threads that belong to a project, along with the messages they hold.
 * update and insert write a thread row through setupData, and saveSubitems then writes each
 * changed message through a ProjectThreadMessageDB, inserting new ones under a freshly generated
 * ID. load reads a Project_Threads row through loadData. loadDataFromView instead builds a
 * ProjectThreadView from one joined row holding the thread, its author, its last message and that
 * message's author. Soft deletion marks the thread's messages before the thread, and destroy
 * removes the thread row by ID.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectThreadMessageView;
import com.dorviza.webcenter.src.root.view.ProjectThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;

public class ProjectThreadDB extends BaseObjectDB<BaseObject> implements IDestroy{

    ProjectThreadMessageDB messageDB = new ProjectThreadMessageDB();

    public ProjectThreadDB() {
    }

    public static final String TABLENAME = "Project_Threads";
    public static final String VIEWNAME = "Project_ThreadsQ";
    /**
     * Base table columns, each followed by the type of value it holds.
     */
    public class Columns {

        public static final String PROJECT_ID = "Project_ID"; // guid
        public static final String TITLE = "Title"; // String
        public static final String AUTHOR_ID = "Author_Id"; // guid
        public static final String CREATED_DATE = "Created_Date"; // date time
        public static final String LAST_UPDATED_DATE = "Last_Updated_Date"; // date time
        public static final String TOTAL_MESSAGES = "Total_Messages"; // integer
    }
    
    /**
     * Columns of the joined view: PT_ for the thread and U_ for its author. The last message
     * (PTM_) and its author (UPTM_) are read as literals in loadDataFromView.
     */
    public class ViewColumns {

        public static final String OBJECT_ID = "PT_Id";
        public static final String DELETED = "PT_Deleted";
        public static final String LAST_MODIFIED = "PT_last_modified";
        public static final String PROJECT_ID = "PT_Project_Id";
        public static final String TITLE = "PT_Title";
        public static final String AUTHOR_ID = "PT_Author_Id";
        public static final String TOTAL_MESSAGES = "PT_Total_Messages";
        public static final String AUTHOR_NAME = "U_UserName";
        public static final String AUTHOR_FIRST_NAME = "U_UserFirstName";
        public static final String AUTHOR_LAST_NAME = "U_UserLastName";
        public static final String AUTHOR_DELETED = "U_Deleted";
        public static final String AUTHOR_ACTIVE_UNTIL = "U_Active_Until";
        public static final String AUTHOR_REGISTERED_USER = "U_Registered_User";
        public static final String LAST_UPDATED_DATE = "PT_Last_Updated_Date";
        public static final String CREATED_DATE = "PT_Created_Date";
        
    }
    
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    public boolean loadData(ResultSet rs, BaseObject thread)
            throws SQLException {
        boolean retval = false;

        // The base class fills the common fields first. If it returns false, the thread columns
        // are skipped and false is returned.
        retval = super.loadData(rs, thread);
        if (retval) {
            try {
                ((ProjectThread) thread).setProjectID(JdbcUtility.getID(rs, ProjectThreadDB.Columns.PROJECT_ID));
                ((ProjectThread) thread).setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE));
                ((ProjectThread) thread).setLastUpdatedDate(rs.getTimestamp(Columns.LAST_UPDATED_DATE));
                ((ProjectThread) thread).setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
                ((ProjectThread) thread).setTitle(JdbcUtility.getString(rs, Columns.TITLE));
                ((ProjectThread) thread).setTotalMessages(JdbcUtility.getInt(rs,Columns.TOTAL_MESSAGES));
                retval = true;
            } catch (SQLException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadDB",
                        "loadData", ex.getMessage());
                throw ex;

            } catch (RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadDB",
                        "loadData", ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }   

    
    /**
     * Builds new objects rather than reusing any already in threadView, so each call replaces the
     * view's thread, author and last message. successfulUpdate is called on each filled object,
     * the same call saveSubitems makes after writing a message. Any exception is logged and
     * rethrown, so true is returned only after all three have been set on threadView.
     */
    public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, ProjectThreadView threadView) throws Exception 
    {
        boolean retval = false;
        try {
            ProjectThread thread = new ProjectThread();       
            thread.setObjectID(JdbcUtility.getID(rs, ViewColumns.OBJECT_ID));
            thread.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            thread.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
            
            thread.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
            thread.setAuthorID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
            thread.setLastUpdatedDate(rs.getTimestamp(ViewColumns.LAST_UPDATED_DATE));
            thread.setCreatedDate(rs.getTimestamp(ViewColumns.CREATED_DATE));
            thread.setTitle(JdbcUtility.getString(rs, ViewColumns.TITLE));
            thread.setTotalMessages(JdbcUtility.getInt(rs,ViewColumns.TOTAL_MESSAGES));
            thread.successfulUpdate();
            
            // The author's ID is read from PT_Author_Id, the same column used for the thread's
            // author ID, so the two always match.
            User threadAuthor = new User();
            threadAuthor.setObjectID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
            threadAuthor.setName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_NAME));
            threadAuthor.setFirstName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_FIRST_NAME));
            threadAuthor.setLastName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_LAST_NAME));
            threadAuthor.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.AUTHOR_DELETED));
            threadAuthor.setActiveUntilTimestamp(rs.getTimestamp(ViewColumns.AUTHOR_ACTIVE_UNTIL));   
            threadAuthor.setIsRegisteredUser(JdbcUtility.getBoolean(rs, ViewColumns.AUTHOR_REGISTERED_USER));
            threadAuthor.successfulUpdate();
            
            ProjectThreadMessageView  mesView = new ProjectThreadMessageView();
            ProjectThreadMessage  message = new ProjectThreadMessage();
            
            // The last message is only filled in when it has not been deleted
            boolean deletedMessage = JdbcUtility.getBoolean(rs,"PTM_Deleted");
            // When PTM_Deleted is true, mesView is left without an author or message, but it is
            // still passed to setLastMessage below. The thread view therefore gets an unfilled
            // last message rather than null.
            if (!deletedMessage)
            {
                message.setObjectID(JdbcUtility.getID(rs, "PTM_Id"));
                // deletedMessage is always false inside this branch, so the message is stored as
                // not deleted.
                message.setDeleted(deletedMessage);
                message.setModTimeStamp(rs.getTimestamp("PTM_Last_Modified"));         
                message.setMessage(JdbcUtility.getString(rs, "PTM_Message"));
                message.setAuthorID(JdbcUtility.getID(rs, "PTM_Author_Id"));  
                message.setPostedDate(rs.getTimestamp("PTM_Posted_Date"));
                message.successfulUpdate();    

                User msgAuthor = new User();
                // The message author's ID comes from PTM_Author_Id, the same column already stored
                // on the message.
                msgAuthor.setObjectID(JdbcUtility.getID(rs, "PTM_Author_Id"));
                msgAuthor.setName(JdbcUtility.getString(rs, "UPTM_UserName"));
                msgAuthor.setFirstName(JdbcUtility.getString(rs, "UPTM_FirstName"));
                msgAuthor.setLastName(JdbcUtility.getString(rs, "UPTM_LastName"));
                msgAuthor.setDeleted(JdbcUtility.getBoolean(rs, "UPTM_Deleted"));
                msgAuthor.setActiveUntilTimestamp(rs.getTimestamp("UPTM_Active_Until"));    
                msgAuthor.setIsRegisteredUser(JdbcUtility.getBoolean(rs, "UPTM_Registered_User"));
                msgAuthor.successfulUpdate();
                
                mesView.setAuthor(msgAuthor);
                mesView.setMessage(message);            
            }
            
            threadView.setAuthor(threadAuthor);
            threadView.setLastMessage(mesView);
            threadView.setThread(thread);
         
            retval = true;
        }        
        catch(Exception ex)
        {
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadDB",
                    "loadDataFromView", ex.getMessage());
            throw ex;            
        }
        return retval;
    
    }
    /**
     * Reads by ID from the Project_Threads table, not from the view.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base)
            throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Writes only the thread's own columns plus Deleted; the messages are written separately by
     * saveSubitems.
     */
    protected void setupData(SqlUpdateFormatter formatter, BaseObject thread) {
        try {
            formatter.addTimestampField(Columns.CREATED_DATE, ((ProjectThread) thread).getCreatedDate());
            formatter.addTimestampField(Columns.LAST_UPDATED_DATE, ((ProjectThread) thread).getLastUpdatedDate());
            formatter.addIdField(Columns.PROJECT_ID, ((ProjectThread) thread).getProjectID());
            formatter.addIdField(Columns.AUTHOR_ID, ((ProjectThread) thread).getAuthorID());
            formatter.addStringField(Columns.TITLE, ((ProjectThread) thread).getTitle(), false);
            formatter.addIntField(Columns.TOTAL_MESSAGES, ((ProjectThread) thread).getTotalMessages());
            // Unlike the permission classes, this class writes the Deleted column itself, taken
            // from the object's deleted state.
            formatter.addBooleanField("Deleted", thread.isDeleted());
        } catch (Exception ex) {
            // Any exception while adding fields is logged and rethrown.
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadDB", "setupData",
                    ex.getMessage());
            // Wrapping the exception in a RuntimeException lets a checked exception leave a method
            // that declares none.
            throw new RuntimeException(ex);
        }
    }
    
    public void update(AppContext ctx, BaseObject base)
            throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }
   
    public void insert(AppContext ctx, String Id, BaseObject base)
            throws SQLException, Exception {
        super.insert(ctx, TABLENAME, Id, base);
    }

    /**
     * Walks the thread's message list and writes only the modified messages. A message already
     * loaded from the database is updated; any other message is inserted. successfulUpdate follows
     * each write. An exception from update or insert ends the loop, so later messages are left
     * unwritten.
     */
    protected void saveSubitems(AppContext ctx, BaseObject object)
            throws SQLException, Exception {
        String id = "";
        ProjectThreadMessageDB messageDB = new ProjectThreadMessageDB();
        for (int i = 0; i < ((ProjectThread) object).getMessageList().size(); i++) {
            ProjectThreadMessage message = (ProjectThreadMessage) ((ProjectThread) object).getMessageList().elementAt(i);
            if (message.isModified()) {
                if (message.isLoaded()) {
                    messageDB.update(ctx, message);
                } else {
                    // The thread ID is set before insert so that the new message row refers to
                    // this thread. object.getObjectID must already hold the thread's ID at this
                    // point.
                    message.setThreadID(object.getObjectID());
                    // Each inserted message gets a new ID from the context's ID generator for the
                    // current site.
                    id = ctx.getIdGenerator().getProjThreadMsgID(ctx.getSiteID());
                    messageDB.insert(ctx, id, message);
                }
                message.successfulUpdate();
            }
        }
    }

    public void markAsDeleted(AppContext ctx, String Id)
            throws SQLForeignKeyException, SQLException,
            Exception {
        // Mark the thread's messages as deleted before the thread itself
        Hashtable foriegnKeyTable = new Hashtable();
        // Selects the rows of Project_Thread_Messages whose Thread_Id equals this thread's ID.
        foriegnKeyTable.put("Thread_Id", Id);
        
        super.markAsDeletedByForeignKey(ctx,foriegnKeyTable,"Project_Thread_Messages",null,false);
        // Reached only if marking the messages threw nothing, so a failure there leaves the thread
        // itself unmarked.
        super.markAsDeleted(ctx, Id, TABLENAME);
    }

    public void destroy(AppContext ctx, String Id) throws SQLException,
            Exception {
        try {
            // Only SQLException is caught here. It is logged and rethrown, so a database error
            // reaches the caller just as any other exception does.
            super.destroy(ctx, Id, ProjectThreadDB.TABLENAME);
        } catch (SQLException x) {
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadDB",
                    "destroy", x.getMessage());
            throw x;
        }
    }
}
