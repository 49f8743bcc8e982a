/*
 * Maps project thread messages between the Project_Thread_Messages table, the
 * Project_Thread_MessagesQ view and ProjectThreadMessage objects, and passes the table name to the
 * BaseObjectDB methods for load, insert, update, mark-as-deleted and destroy. Table reads go
 * through loadData, which fills the message fields only after the base class has accepted the row.
 * View reads go through loadDataFromView, which also builds the author User from the joined
 * columns. Writes go through setupData, which lists the message columns for the update formatter.
 * Destroying a message first detaches any reply that points to it, then removes the row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.ProjectThreadMessageView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class ProjectThreadMessageDB extends BaseObjectDB<BaseObject> implements IDestroy {
  public final static String TABLENAME = "Project_Thread_Messages";
  public final static String VIEWNAME = "Project_Thread_MessagesQ";
  
  /**
   * Column names as the view exposes them: PTM_ names carry the message row and UPTM_ names carry
   * the joined author's user fields, so one view row yields both a message and its author.
   */
  public class ViewColumns {
    public static final String OBJECT_ID = "PTM_Id";
    public static final String DELETED = "PTM_Deleted";
    public static final String LAST_MODIFIED = "PTM_Last_Modified";

    public static final String PROJECT_ID = "PTM_Project_Id";
    public static final String THREAD_ID = "PTM_Thread_Id";
    public static final String REPLY_ID = "PTM_Reply_Id";
    public static final String MESSAGE = "PTM_Message";
    public static final String QUOTED_MESSAGE = "PTM_Quoted_Message";
    public static final String AUTHOR_ID = "PTM_Author_Id";
    public static final String POSTED_DATE = "PTM_Posted_Date";

    public static final String AUTHOR_NAME = "UPTM_UserName";
    public static final String AUTHOR_FIRST_NAME = "UPTM_FirstName";
    public static final String AUTHOR_LAST_NAME = "UPTM_LastName";
    public static final String AUTHOR_DELETED = "UPTM_Deleted";
    public static final String AUTHOR_ACTIVE_UNTIL = "UPTM_Active_Until";
    public static final String AUTHOR_REGISTERED_USER = "UPTM_Registered_User";
  }
  
  /**
   * Column names of the base table itself; only the message-specific columns are listed, and
   * loadData reads nothing beyond these after the base call.
   */
  public class Columns {
    public static final String PROJECT_ID = "Project_ID";
    public static final String THREAD_ID = "Thread_Id";
    public static final String AUTHOR_ID = "Author_Id";
    public static final String REPLY_ID = "Reply_Id";
    public static final String MESSAGE = "Message";
    public static final String QUOTED_MESSAGE = "Quoted_Message";
    public static final String POSTED_DATE = "Posted_Date";
  }
  
   @Override
   protected void setupResultFields(SqlSelectFormatter formatter)
    {
    }

   /**
    * Fills the message fields only when the base call accepted the row; if the base call returns
    * false, false is returned and the message is left as the base left it. The message must be a
    * ProjectThreadMessage, because any other type raises ClassCastException, which is logged like
    * the SQL errors and rethrown.
    */
   @Override
  public boolean loadData(ResultSet rs, BaseObject message) throws SQLException
  {   
    boolean retval = false;
    retval = super.loadData(rs, message);
    if(retval)
    {
      try
      {
        ((ProjectThreadMessage)message).setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
        ((ProjectThreadMessage)message).setThreadID(JdbcUtility.getID(rs, Columns.THREAD_ID));
        ((ProjectThreadMessage)message).setReplyID(JdbcUtility.getID(rs, Columns.REPLY_ID));
        ((ProjectThreadMessage)message).setAuthorID(JdbcUtility.getID(rs, Columns.AUTHOR_ID));
        ((ProjectThreadMessage)message).setPostedDate(rs.getTimestamp(Columns.POSTED_DATE));
        ((ProjectThreadMessage)message).setMessage(JdbcUtility.getString(rs, Columns.MESSAGE));
        ((ProjectThreadMessage)message).setQuotedMessage(JdbcUtility.getString(rs, Columns.QUOTED_MESSAGE));
        retval = true;
      }
      catch(SQLException ex)
      {
        LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "loadData", ex.getMessage());
        throw ex;
      }
      catch(RuntimeException ex)
      {
        LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "loadData", ex.getMessage());
        throw ex;
      }
    }
    return retval;
  }
    
    /**
     * Reads data from the passed result set and populates the passed project
     * thread message view with this data.
     *
     * @param rs              Result set from which data is read.
     * @param jdbcUtil 
     * @param messageView     Pointer to the view that should be populated.
     * @return                true if data was successfully loaded, caller should discard the view if this returns false
     * @throws Exception      If unable to load data from the result set.
     */
    public boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, ProjectThreadMessageView messageView) throws Exception {
        // Returns true once both objects are attached; a failure never produces false but is
        // logged and rethrown.
        boolean retval = false;

        String METHOD = "loadDataFromView";
        try {
            /* Basic object specific  data */
            ProjectThreadMessage message = new ProjectThreadMessage();
            message.setObjectID(JdbcUtility.getID(rs, ViewColumns.OBJECT_ID));
            message.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            message.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
            message.setAuthorID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
            message.setProjectID(JdbcUtility.getID(rs, ViewColumns.PROJECT_ID));
            message.setReplyID(JdbcUtility.getID(rs, ViewColumns.REPLY_ID));
            message.setThreadID(JdbcUtility.getID(rs, ViewColumns.THREAD_ID));
            message.setMessage(JdbcUtility.getString(rs, ViewColumns.MESSAGE));
            message.setQuotedMessage(JdbcUtility.getString(rs, ViewColumns.QUOTED_MESSAGE));
            message.setPostedDate(rs.getTimestamp(ViewColumns.POSTED_DATE));

            message.successfulUpdate();

            /* Familiar author data */
            User author = new User();
            // The author's ID is read from the same column as the message's author ID, so the
            // message and its attached User carry the same author ID.
            author.setObjectID(JdbcUtility.getID(rs, ViewColumns.AUTHOR_ID));
            author.setName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_NAME));
            author.setFirstName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_FIRST_NAME));
            author.setLastName(JdbcUtility.getString(rs, ViewColumns.AUTHOR_LAST_NAME));
            author.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.AUTHOR_DELETED));
            author.setActiveUntilTimestamp(rs.getTimestamp(ViewColumns.AUTHOR_ACTIVE_UNTIL));
            author.setIsRegisteredUser(JdbcUtility.getBoolean(rs, ViewColumns.AUTHOR_REGISTERED_USER));

            author.successfulUpdate();

            // The view is touched only after every column has been read, so a failing read leaves
            // the caller's view unchanged.
            messageView.setAuthor(author);
            messageView.setMessage(message);

            retval = true;
        } catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", METHOD, ex.getMessage());
            throw ex;
        }

        return retval;
    }
  
  /**
   * Loads by ID from the base table rather than the view, so the result passes through loadData.
   */
  public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception   
  {
    return(super.load(ctx, TABLENAME, Id, base));
  }
  
  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject message)
  {
    // Any failure here, including a wrong object type, is logged and rethrown.
    try
    {
      formatter.addTimestampField(Columns.POSTED_DATE, ((ProjectThreadMessage)message).getPostedDate());
      formatter.addIdField(Columns.PROJECT_ID, ((ProjectThreadMessage)message).getProjectID());
      formatter.addIdField(Columns.THREAD_ID, ((ProjectThreadMessage)message).getThreadID());
      formatter.addIdField(Columns.AUTHOR_ID, ((ProjectThreadMessage)message).getAuthorID());
      formatter.addIdField(Columns.REPLY_ID, ((ProjectThreadMessage)message).getReplyID());
      formatter.addStringField(Columns.MESSAGE, ((ProjectThreadMessage)message).getMessage(), false);
      formatter.addStringField(Columns.QUOTED_MESSAGE, ((ProjectThreadMessage)message).getQuotedMessage(), false);
      // The deleted flag goes into a column named literally Deleted, not one listed in Columns.
      formatter.addBooleanField("Deleted", message.isDeleted());
    }
    catch(Exception ex)
    {
        LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "setupData", ex.getMessage());
        throw new RuntimeException(ex);
    }
  }
  
  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
  {
    super.update(ctx, TABLENAME, base);
  }
  
  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception  
  {
    super.insert(ctx, TABLENAME, Id, base);
  }
  
  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception   
  {
  }
  
  public void markAsDeleted(AppContext ctx, String Id) throws SQLForeignKeyException, SQLException, Exception
  {
    super.markAsDeleted(ctx, Id, TABLENAME);
  }
  
  @Override
  public void destroy(AppContext ctx, String Id) throws SQLException, Exception  
  {
    try{
      // References are cleared before the row is removed, so no reply is left pointing at it. An
      // SQLException from either step is logged and then passed on to the caller, like other exceptions.
      try{
        cleanUpReferences(ctx, Id);
        // Calls the inherited three-argument destroy, not this method, so there is no recursion.
        destroy(ctx, Id, TABLENAME);
      }
      catch(SQLException x){
        LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "destroy", x.getMessage());
        throw x;
      }
    } finally{ }
  }
  
  /**
   * This removes any connections to the assets we are getting ready to delete.
   */
  private void cleanUpReferences(AppContext ctx, String Id) throws SQLException, Exception
  {
    // Declared outside the try so the catch blocks can log the statement text; it is still empty
    // if the failure happens before the statement is built.
    String statementString = "";
    Statement s = null;
    try
    {
      /* clean up connections */
      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
      // The formatter is shared through the context, so clear() drops any fields left by earlier
      // statements before this one is built.
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addTimestampField("last_modified");
      // For example, destroying message M turns every row whose Reply_Id is M into a non-reply:
      // its Reply_Id and Quoted_Message both become empty, and last_modified is included in the
      // same update.
      formatter.addIdField(Columns.REPLY_ID, "");      
      formatter.addStringField(Columns.QUOTED_MESSAGE, "", false);      
      formatter.addIdWhereField(Id, Columns.REPLY_ID, (short) 1);
      
      statementString = formatter.getUpdateStatement();
      s = ctx.getConnection().createStatement();
      s.executeUpdate(statementString);
    }
    catch(SQLException ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "cleanUpReferences", statementString, ex);
      throw ex;
    }
    catch(Exception ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageDB", "cleanUpReferences", statementString, ex);
      throw ex;
    }
    finally
    {
      // A failing close is ignored so it cannot replace an exception already being thrown from the
      // try.
      try { if(s != null)  s.close(); } catch(SQLException e) { /* ignore */}      
    }
  }
}
