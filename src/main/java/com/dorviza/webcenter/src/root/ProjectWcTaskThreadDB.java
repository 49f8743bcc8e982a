/*
 * Maps discussion threads attached to project tasks between the Project_WcTask_Threads table, its
 * joined view and ProjectWcTaskThread objects, leaving the generic load, insert, update, delete
 * and cleanup work to BaseObjectDB and BaseMgr. Each query method clears the context's shared
 * SqlSelectFormatter, adds its criteria, runs the statement on a Statement from the context's
 * connection, and passes each row to loadData or loadDataView. The result set and statement are
 * closed in finally blocks. On the write side, setupData fills an update formatter with the
 * thread's columns, and saveSubitems writes the thread's changed messages through
 * ProjectWcTaskThreadMessageDB. Soft deletion marks a thread's messages before the thread row
 * itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class ProjectWcTaskThreadDB extends BaseObjectDB<BaseObject> implements IDestroy 
{
    /**
     * Base table name handed to the inherited load, update, insert and destroy methods and used as
     * the main table in loadAllNotEmptyTaskThreads and findProjWcTaskThread.
     */
    public static final String TABLENAME = "Project_WcTask_Threads";
    
    /**
     * Joined view queried only by findProjWcTaskThreadView; besides the thread columns its rows
     * carry the thread author's U_ columns and one message's PWCTTM_ and UPWCTTM_ columns.
     */
    public static final String VIEWNAME = "Project_WCTask_ThreadsQ";
    
    /**
     * Column names in the base table, read by loadData and written by setupData; the ID, Deleted
     * and last_modified columns are not listed here.
     */
    public class Columns
    {
        public static final String PROJECT_ID = "Project_ID";
        public static final String TASK_ID = "Task_ID";
        public static final String TITLE = "Title";
        public static final String AUTHOR_ID = "Author_Id";
        public static final String CREATED_DATE = "Created_Date";
        public static final String LAST_UPDATED_DATE = "Last_Updated_Date";
        public static final String TOTAL_MESSAGES = "Total_Messages";
    }
    
    /**
     * Prefixed PWCTT_ column names of the view, read by loadDataView; unlike Columns, they include
     * the id, deleted flag and modification time, because loadDataView does not go through the
     * base loader.
     */
    public class ViewColumns
    {
        public static final String OBJECT_ID = "PWCTT_Id";
        public static final String DELETED = "PWCTT_Deleted";
        public static final String LAST_MODIFIED = "PWCTT_last_modified";
        public static final String PROJECT_ID = "PWCTT_Project_Id";
        public static final String TASK_ID = "PWCTT_Task_ID";
        public static final String TITLE = "PWCTT_Title";
        public static final String AUTHOR_ID = "PWCTT_Author_Id";
        public static final String TOTAL_MESSAGES = "PWCTT_Total_Messages";
        public static final String LAST_UPDATED_DATE = "PWCTT_Last_Updated_Date";
        public static final String CREATED_DATE = "PWCTT_Created_Date";
    }

    /**
     * Adds no result fields, so the formatter's select list stays as the caller set it.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {

    }

    @Override
    public boolean loadData(
        ResultSet rs,
        BaseObject thread
        ) throws SQLException
    {
        boolean retval = false;
        
        // The base loader fills the common fields first; the thread-specific columns are read only
        // when it reports success, so a false result leaves them untouched.
        retval = super.loadData(rs, thread);
        if(retval)
        {
            try
            {
                ((ProjectWcTaskThread)thread).setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
                ((ProjectWcTaskThread)thread).setWcTaskID(JdbcUtility.getID(rs, Columns.TASK_ID));
                ((ProjectWcTaskThread)thread).setCreatedDate(rs.getTimestamp(Columns.CREATED_DATE));
                ((ProjectWcTaskThread)thread).setLastUpdatedDate(rs.getTimestamp(Columns.LAST_UPDATED_DATE));
                ((ProjectWcTaskThread)thread).setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
                ((ProjectWcTaskThread)thread).setTitle(JdbcUtility.getString(rs, Columns.TITLE));
                ((ProjectWcTaskThread)thread).setTotalMessages(JdbcUtility.getInt(rs, Columns.TOTAL_MESSAGES));
                retval = true;
            }
            catch(SQLException ex)
            {
                // Only the message is logged; the same exception is rethrown so the caller still
                // sees the SQL failure.
                LogMgr.getLogger().logp(Level.SEVERE, "ProjectWcTaskThreadDB", "loadData", ex.getMessage());
                throw ex;
            }
            catch(RuntimeException ex)
            {
                // A ClassCastException from passing something other than a ProjectWcTaskThread
                // lands here as a RuntimeException, is logged and rethrown.
                LogMgr.getLogger().logp(Level.SEVERE, "ProjectWcTaskThreadDB", "loadData", ex.getMessage());
                throw ex;
            }
        }
        return retval;
   }

    /**
     * Builds three kinds of object from one view row: the thread, its author, and a message with
     * its own author wrapped in a message view, and attaches all of them to threadView; it returns
     * true unless an exception is thrown.
     */
    public boolean loadDataView(ResultSet rs, ProjectWcTaskThreadView threadView) throws Exception
    {
        boolean retval = false;
        try
        {
            ProjectWcTaskThread thread = new ProjectWcTaskThread ();
            // Id, deleted flag and modification time are set by hand here because this path does
            // not call the base loadData.
            thread.setObjectID(JdbcUtility.getID(rs,ViewColumns.OBJECT_ID));
            thread.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            thread.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

            thread.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
            thread.setWcTaskID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
            thread.setAuthorID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
            thread.setLastUpdatedDate(rs.getTimestamp(ViewColumns.LAST_UPDATED_DATE));
            thread.setCreatedDate(rs.getTimestamp(ViewColumns.CREATED_DATE));
            thread.setTitle(JdbcUtility.getString(rs, ViewColumns.TITLE));
            thread.setTotalMessages(JdbcUtility.getInt(rs, ViewColumns.TOTAL_MESSAGES));
            thread.successfulUpdate();

            User threadAuthor = new User();
            // The author's id comes from the thread's PWCTT_Author_Id column, while the name and
            // status fields come from the U_ columns joined in by the view.
            threadAuthor.setObjectID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
            threadAuthor.setName(JdbcUtility.getString(rs, "U_UserName"));
            threadAuthor.setFirstName(JdbcUtility.getString(rs, "U_FirstName"));
            threadAuthor.setLastName(JdbcUtility.getString(rs, "U_LastName"));
            threadAuthor.setDeleted(JdbcUtility.getBoolean(rs, "U_Deleted"));
            threadAuthor.setActiveUntilTimestamp(rs.getTimestamp("U_Active_Until"));
            threadAuthor.setIsRegisteredUser(JdbcUtility.getBoolean(rs, "U_Registered_User"));
            threadAuthor.successfulUpdate();

            ProjectWcTaskThreadMessageView mesView = new ProjectWcTaskThreadMessageView();
            ProjectWcTaskThreadMessage message = new ProjectWcTaskThreadMessage();
            // When the row's message is flagged deleted, mesView is left without a message or
            // author but is still attached below, so callers always receive a message view object.
            boolean deletedMessage = JdbcUtility.getBoolean(rs, "PWCTTM_Deleted");
            if(!deletedMessage)
            {
                message.setObjectID(JdbcUtility.getID(rs,"PWCTTM_Id"));
                message.setDeleted(deletedMessage);
                message.setModTimeStamp(rs.getTimestamp("PWCTTM_Last_Modified"));
                message.setMessage(JdbcUtility.getString(rs, "PWCTTM_Message"));
                message.setAuthorID(JdbcUtility.getID(rs, "PWCTTM_Author_Id"));
                message.setPostedDate(rs.getTimestamp("PWCTTM_Posted_Date"));
                message.successfulUpdate();

                User msgAuthor = new User();
                msgAuthor.setObjectID(JdbcUtility.getID(rs, "PWCTTM_Author_Id"));
                msgAuthor.setName(JdbcUtility.getString(rs, "UPWCTTM_UserName"));
                msgAuthor.setFirstName(JdbcUtility.getString(rs, "UPWCTTM_FirstName"));
                msgAuthor.setLastName(JdbcUtility.getString(rs, "UPWCTTM_LastName"));
                msgAuthor.setDeleted(JdbcUtility.getBoolean(rs, "UPWCTTM_Deleted"));
                msgAuthor.setActiveUntilTimestamp(rs.getTimestamp("UPWCTTM_Active_Until"));
                msgAuthor.setIsRegisteredUser(JdbcUtility.getBoolean(rs, "UPWCTTM_Registered_User"));
                msgAuthor.successfulUpdate();
                mesView.setAuthor(msgAuthor);

                mesView.setMessage(message);
            }
            // The author, message view and thread are set whether or not a message was found.
            threadView.setAuthor(threadAuthor);
            threadView.setLastMessage(mesView);
            threadView.setThread(thread);
            retval = true;
        }
        catch(Exception ex)
        {
            // Logged under the name loadDataFromView, which differs from the method name when
            // searching logs.
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectWcTaskThreadDB", "loadDataFromView", ex.getMessage());
            throw ex;
        }
        return retval;
    }

   public boolean load(
        AppContext ctx, 
        String Id,
        BaseObject base
        ) throws SQLException, Exception
   {
       // Fills base from the Project_WcTask_Threads row with the given id through the inherited
       // loader.
       return super.load(ctx,  TABLENAME, Id,  base);

   }
   
   /**
    * Returns every non-deleted thread that has at least one message passing the message filter,
    * with one ProjectWcTaskThread per thread; an empty list means no thread qualified.
    */
   public List<ProjectWcTaskThread> loadAllNotEmptyTaskThreads(
        AppContext ctx
        ) throws SQLException, Exception
   {
       List<ProjectWcTaskThread> list = new ArrayList<ProjectWcTaskThread>();
       String statementString = "";
       ResultSet rs = null;
       Statement s = null;
       try
       {
           // Names are qualified with the thread table because the join adds a second table, so
           // bare names such as ID or Deleted could be ambiguous.
           String[] resultFields = {
               "Project_WcTask_Threads.ID",
               "Project_WcTask_Threads.Deleted",
               "Project_WcTask_Threads.last_modified",
               "Project_WcTask_Threads.Author_Id",
               "Project_WcTask_Threads.Created_Date",
               "Project_WcTask_Threads.Last_Updated_Date",
               "Project_WcTask_Threads.Project_ID",
               "Project_WcTask_Threads.Task_ID",
               "Project_WcTask_Threads.Title",
               "Project_WcTask_Threads.Total_Messages"};

           SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
           // The formatter is shared through the context, so clearing it first drops fields and
           // criteria left over from an earlier query.
           formatter.clear();
           formatter.setView(TABLENAME);
           for (String resultField : resultFields) {
               formatter.addResultField(resultField);
           }
           // Joins messages on Thread_Id, which yields one row per matching message for each
           // thread.
           formatter.addJoin("Project_Wctask_Thread_Messages", "Project_Wctask_Thread_Messages", "Project_WcTask_Threads.ID", "Thread_Id", (short) 0);
           formatter.addBooleanWhereField(false, "Project_WcTask_Threads.Deleted", 1, (short) 0);
           // only threads that have messages other than the "Created" one
           formatter.addStringWhereField("Created", "Project_Wctask_Thread_Messages.Message", (short) 11, (short) -1);
           // Grouping by every selected column collapses the per-message rows, so a thread with,
           // say, three qualifying messages still appears once in the list.
           for (String resultField : resultFields) {
               formatter.addGroupByField(resultField);
           }
           statementString = formatter.getStatement();
           s = ctx.getConnection().createStatement();
           rs = s.executeQuery(statementString);
           while(rs.next())
           {
               ProjectWcTaskThread object = new ProjectWcTaskThread();
               // A row is added only when loadData succeeds; rows the base loader rejects are
               // skipped silently.
               if(loadData(rs, object))
               {
                   object.setLoaded(true);
                   object.setModified(false);
                   list.add(object);
               }  
           }
       }
       catch(SQLException ex)
       {
           // Logged under loadAllTaskThreads together with the SQL text that was built, then
           // rethrown.
           LogMgr.getLogger().logp(Level.SEVERE,"ProjectWcTaskThreadDB","loadAllTaskThreads", statementString, ex);
           throw ex;

       }
       catch(Exception ex)
       {
           LogMgr.getLogger().logp(Level.SEVERE,"ProjectWcTaskThreadDB","loadAllTaskThreads", statementString, ex);
           throw ex;

       }
       finally
       {     
           // Errors while closing are swallowed so they cannot replace an exception already thrown
           // or the list being returned.
           try
           {
               if (rs != null)
               {
                   rs.close();
               }
               if (s != null)
               {
                   s.close();
               }
           }catch (SQLException e){}
       }     
       return list;
   }
   
   /**
    * Looks up the thread for one project and task; when applyDeletedFlag is false, deleted threads
    * are matched too, and null is returned if no row matches.
    */
   public ProjectWcTaskThread findProjWcTaskThread(
        AppContext ctx, 
        String projectId,
        String taskId,
        boolean applyDeletedFlag
        ) throws SQLException, Exception
   {
       
       ProjectWcTaskThread object = null;
       String statementString = "";
       ResultSet rs = null;
       Statement s = null;
       try
       {
           SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
           formatter.clear();
           formatter.setView(TABLENAME);
           formatter.addStringWhereField(projectId, Columns.PROJECT_ID, (short) 1, (short) -1);
           formatter.addStringWhereField(taskId, Columns.TASK_ID, (short) 1, (short) -1);
           if(applyDeletedFlag)
           {
               // Uses the literal Deleted column of the base table, since Columns has no constant
               // for it.
               formatter.addBooleanWhereField(false, "Deleted");
           }
           statementString = formatter.getStatement();
           s = ctx.getConnection().createStatement();
           rs = s.executeQuery(statementString);
           // Only the first matching row is read; any further rows for the same project and task
           // are ignored.
           if(rs.next())
           {
               object = new ProjectWcTaskThread();
               loadData(rs, object);
               // Flagged as loaded and unmodified, so a later save treats it as an existing row.
               object.setLoaded(true);
               object.setModified(false);
           }  
       }
       catch(SQLException ex)
       {
           LogMgr.getLogger().logp(Level.SEVERE,"ProjectWcTaskThreadDB","findProjWcTaskThread", statementString, ex);
           throw ex;

       }
       catch(Exception ex)
       {
           LogMgr.getLogger().logp(Level.SEVERE,"ProjectWcTaskThreadDB","findProjWcTaskThread", statementString, ex);
           throw ex;

       }
       finally
       {     
           try
           {
               if (rs != null)
               {
                   rs.close();
               }
               if (s != null)
               {
                   s.close();
               }
           }catch (SQLException e){}
       }     
       return object;
   }
   /**
    * Same lookup as findProjWcTaskThread but against the view, returning a thread view with author
    * and message instead of a bare thread; null when nothing matches.
    */
   public ProjectWcTaskThreadView findProjWcTaskThreadView(
        AppContext ctx, 
        String projectId,
        String taskId,
        boolean applyDeletedFlag
        ) throws SQLException, Exception
   {
       
       ProjectWcTaskThreadView object = null;
       String statementString = "";
       ResultSet rs = null;
       Statement s = null;
       try
       {
           SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
           formatter.clear();
           formatter.setView(VIEWNAME);
           formatter.addStringWhereField(projectId, ViewColumns.PROJECT_ID, (short) 1, (short) -1);
           formatter.addStringWhereField(taskId, ViewColumns.TASK_ID, (short) 1, (short) -1);
           if(applyDeletedFlag)
           {
               formatter.addBooleanWhereField(false, ViewColumns.DELETED);
           }
           statementString = formatter.getStatement();
           s = ctx.getConnection().createStatement();
           rs = s.executeQuery(statementString);
           // Only the first view row is used, so at most one message view is attached.
           if(rs.next())
           {
               object = new ProjectWcTaskThreadView();
               // Unlike findProjWcTaskThread, the thread inside the view is not flagged loaded or
               // unmodified here.
               loadDataView(rs, object);
           }  
       }
       catch(SQLException ex)
       {
           LogMgr.getLogger().logp(Level.SEVERE,"ProjectWcTaskThreadDB","findProjWcTaskThreadView", statementString, ex);
           throw ex;

       }
       catch(Exception ex)
       {
           LogMgr.getLogger().logp(Level.SEVERE,"ProjectWcTaskThreadDB","findProjWcTaskThreadView", statementString, ex);
           throw ex;

       }
       finally
       {     
           try
           {
               if (rs != null)
               {
                   rs.close();
               }
               if (s != null)
               {
                   s.close();
               }
           }catch (SQLException e){}
       }     
       return object;
   }
   
   /**
    * Writes the thread's dates, ids, title, message count and deleted flag into the update
    * formatter; the title is passed with false as its extra argument.
    */
   @Override
   protected void setupData(SqlUpdateFormatter formatter, BaseObject thread)
   {
       try
       {

           formatter.addTimestampField(Columns.CREATED_DATE, ((ProjectWcTaskThread)thread).getCreatedDate());
           formatter.addTimestampField(Columns.LAST_UPDATED_DATE, ((ProjectWcTaskThread)thread).getLastUpdatedDate());
           formatter.addIdField(Columns.PROJECT_ID, ((ProjectWcTaskThread)thread).getProjectID());
           formatter.addIdField(Columns.TASK_ID, ((ProjectWcTaskThread)thread).getWcTaskID());
           formatter.addIdField(Columns.AUTHOR_ID, ((ProjectWcTaskThread)thread).getAuthorID());
           formatter.addStringField(Columns.TITLE, ((ProjectWcTaskThread)thread).getTitle(), false);
           formatter.addIntField(Columns.TOTAL_MESSAGES, ((ProjectWcTaskThread)thread).getTotalMessages());
           formatter.addBooleanField("Deleted", thread.isDeleted());
       }
       catch(Exception ex)
       {
           // A failure here is logged and rethrown.
           LogMgr.getLogger().logp(Level.SEVERE, "ProjectWcTaskThreadDB", "setupData", ex.getMessage());
           // Wrapped in RuntimeException because this override declares no checked exceptions.
           throw new RuntimeException(ex);
       }

   }

   @Override
   public void update(
       AppContext ctx, 
       BaseObject base
       ) throws SQLException, Exception
   {
       // Saves the thread row through the inherited update, using the base table name.
       super.update(ctx, TABLENAME, base);
   }
   
   @Override
   public void insert(
       AppContext ctx, 
       String Id,
       BaseObject base
       ) throws SQLException, Exception
   {
      // Id is chosen by the caller; this method does not generate one.
      super.insert(ctx,  TABLENAME, Id, base);
   }
   
   /**
    * Writes the thread's changed messages: a null or empty list does nothing, an unmodified
    * message is skipped, a loaded one is updated, and a new one is given this thread's id and a
    * fresh generated id, then inserted.
    */
   @Override
   protected void saveSubitems (
       AppContext ctx, 
       BaseObject object
       ) throws SQLException, Exception
   {
       String id = "";
       Vector messageList = ((ProjectWcTaskThread)object).getMessageList();
       if(messageList != null && messageList.size() > 0)
       {
           ProjectWcTaskThreadMessageDB messageDB = new ProjectWcTaskThreadMessageDB();
           ProjectWcTaskThreadMessage message;
           int limit = messageList.size();
           for(int i = 0; i < limit; i++)
           {
               message = (ProjectWcTaskThreadMessage)messageList.elementAt(i);
               // For example, with three messages where one is loaded and modified, one is new and
               // one is unchanged, this does one update, one insert and one skip.
               if(message.isModified())
               {
                   if(message.isLoaded())
                   {
                       messageDB.update(ctx,message);
                   }
                   else
                   {
                       // The parent's object id is copied into the message, so the thread must
                       // already have its id when this runs.
                       message.setThreadID(object.getObjectID());
                       id = ctx.getIdGenerator().getProjWcTaskThreadMessageID(ctx.getSiteID());
                       messageDB.insert(ctx,id,message);
                   }
                   // Called after either write, so the message is not saved again on the next
                   // pass.
                   message.successfulUpdate();
               }
           }
       }
   }
   
   /**
    * Soft-deletes a thread and its messages: messages are first marked by their Thread_Id foreign
    * key, then the thread row itself.
    */
   public void markAsDeleted (
       AppContext ctx, 
       String Id
       ) throws SQLForeignKeyException, SQLException, Exception
   {
       
       Hashtable foriegnKeyTable = new Hashtable();
       
       // The map's single entry matches messages whose Thread_Id equals the thread id.
       foriegnKeyTable.put("Thread_Id", Id);
       super.markAsDeletedByForeignKey(ctx,foriegnKeyTable,"Project_Wctask_Thread_Messages", null,false);
       super.markAsDeleted(ctx, Id, "Project_WcTask_Threads",Columns.TITLE, false);
   }
   
   @Override
   public void destroy(
       AppContext ctx, 
       String Id
       ) throws SQLException, Exception
   {
       try
       {
           try
           {
               // Passes the table name to the inherited three-argument destroy; no message rows
               // are handled by this method.
               destroy(ctx, Id, "Project_WcTask_Threads");
           }
           catch(SQLException x)
           {
               // SQL errors from the delete are logged and rethrown, so they reach the caller like
               // any other exception.
               LogMgr.getLogger().logp(Level.SEVERE, "ProjectWcTaskThreadDB", "destroy", x.getMessage());
               throw x;
           }
       }
       finally {}
   }
   
 
   /**
    * Static entry point that builds a fresh ProjectWcTaskThreadDB and hands it to BaseMgr.cleanup
    * with the thread table, the age limit and the running flag.
    */
   static public void cleanup(
       AppContext ctx, 
       int age,
       AtomicBoolean running
       ) throws SQLException, Exception
   {  
       ProjectWcTaskThreadDB objectDB = new ProjectWcTaskThreadDB();
       BaseMgr.cleanup(ctx, age,running,"Project_WcTask_Threads",objectDB);
   }
  
}
