/*
 * Reads and writes User_ToDo_List rows as UserToDo objects through the BaseObjectDB base class,
 * which the insert, update, delete and destroy methods call with this table's name. Rows come
 * either from the table, through loadData, or from its view, through loadViewData with
 * UTD_-prefixed columns. addUTDSortingSubStatement orders view queries. markAsDeleted with a
 * project and document version builds one UPDATE that flags every matching live entry as deleted.
 */
package com.dorviza.webcenter.src.root;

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

/**
 * Database access for the User_ToDo_List table. Its view User_ToDo_ListQ carries the entry's
 * columns with the UTD_ prefix, next to the document version (V_), document (D_), project (P_),
 * group (G_) and approval info (DVAI_) of the entry.
 */
public class UserToDoDB extends BaseObjectDB<BaseObject> implements IDestroy
{
  private static final Logger _logger = LogMgr.getLogger(UserToDoDB.class);

  public static final String TABLENAME = "User_ToDo_List";
  public static final String VIEWNAME = "User_ToDo_ListQ";

  /**
   * Column names in User_ToDo_List; loadData reads them and setupData writes them, so the two stay
   * in step.
   */
  public class Columns
  {
    public static final String USER_ID = "User_ID";
    public static final String GROUP_ID = "Group_ID";
    public static final String PROJECT_ID = "Project_ID";
    public static final String DOC_VERSION_ID = "Doc_Version_ID";
    public static final String STAGE_APPROVER_ID = "Stage_Approver_ID";
    public static final String IS_APPROVAL_MADE = "Is_Approval_Made";
    public static final String FORWARDED_APPROVER_ID = "Forwarded_Approver_ID";
  }

  /** Sort orders of the to-do lists. */
  public class SortFields
  {
    /**
     * Any other value, such as 0 or 1, falls to the default order by approval due date.
     */
    public static final short PROJECT_NAME = 2;
    public static final short DOCUMENT_NAME = 3;
  }

  /**
   * Adds no result fields of its own.
   */
  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
  {
  }

  @Override
  protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
  {
    // The base class reads the common columns first, and the to-do columns are read only when it
    // reports success.
    boolean retval = super.loadData(rs, object);
    if (retval)
    {
      try
      {
        // The object must be a UserToDo, otherwise the cast throws a ClassCastException, which is
        // logged and rethrown.
        UserToDo todo = (UserToDo) object;
        todo.setUserID(JdbcUtility.getID(rs, Columns.USER_ID));
        todo.setGroupID(JdbcUtility.getID(rs, Columns.GROUP_ID));
        todo.setProjectID(JdbcUtility.getID(rs, Columns.PROJECT_ID));
        todo.setDocVersionID(JdbcUtility.getID(rs, Columns.DOC_VERSION_ID));
        todo.setStageApproverID(JdbcUtility.getID(rs, Columns.STAGE_APPROVER_ID));
        todo.setIsApprovalMade(JdbcUtility.getBoolean(rs, Columns.IS_APPROVAL_MADE));
        // Only the forward id is stored in the table, so the action object is left null here.
        todo.setForwardApprovalID(JdbcUtility.getID(rs, Columns.FORWARDED_APPROVER_ID), null);
      }
      catch (SQLException | RuntimeException ex)
      {
        // Logs the failure and rethrows it, so callers still see the error.
        _logger.logp(Level.SEVERE, "UserToDoDB", "loadData", ex.getMessage());
        throw ex;
      }
    }
    return retval;
  }

  public boolean loadData(ResultSet rs, UserToDo todo) throws SQLException
  {
    // The cast picks the protected BaseObject overload. Without it, this call would resolve to
    // this same method and recurse without end.
    return loadData(rs, (BaseObject) todo);
  }

  /**
   * Reads the UTD_ columns of User_ToDo_ListQ.
   */
  public boolean loadViewData(ResultSet rs, UserToDo todo) throws SQLException
  {
    try
    {
      // In the view these columns carry the UTD_ prefix, which keeps them apart from the joined
      // project, document and group columns.
      todo.setObjectID(JdbcUtility.getID(rs, "UTD_Id"));
      todo.setDeleted(JdbcUtility.getBoolean(rs, "UTD_Deleted"));
      todo.setModTimeStamp(rs.getTimestamp("UTD_Last_Modified"));
      todo.setUserID(JdbcUtility.getID(rs, "UTD_User_Id"));
      todo.setGroupID(JdbcUtility.getID(rs, "UTD_Group_Id"));
      todo.setProjectID(JdbcUtility.getID(rs, "UTD_Project_Id"));
      todo.setDocVersionID(JdbcUtility.getID(rs, "UTD_Doc_Version_Id"));
      todo.setStageApproverID(JdbcUtility.getID(rs, "UTD_Stage_Approver_Id"));
      todo.setIsApprovalMade(JdbcUtility.getBoolean(rs, "UTD_Is_Approval_Made"));
      todo.setForwardApprovalID(JdbcUtility.getID(rs, "UTD_Forwarded_Approver_Id"), null);
    }
    catch (SQLException | RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "UserToDoDB", "loadViewData", ex.getMessage());
      throw ex;
    }
    // Returns true whenever no exception was thrown; a failed read throws instead of returning
    // false.
    return true;
  }

  /**
   * Orders a User_ToDo_ListQ query: by due date (the default), project name or document name.
   */
  public static void addUTDSortingSubStatement(SqlSelectFormatter formatter, short sortField)
  {
    // For example, sortField 2 orders by P_ProjectName and then by UTD_Id.
    switch (sortField)
    {
      case SortFields.PROJECT_NAME:
        formatter.addOrderByField("P_ProjectName");
        break;
      case SortFields.DOCUMENT_NAME:
        formatter.addOrderByField("D_DocName");
        break;
      default:
        formatter.addOrderByField("DVAI_Approval_Due_Date");
        break;
    }
    // UTD_Id is always added last as a tie-breaker, so rows with equal sort keys still come back
    // in a fixed order.
    formatter.addOrderByField("UTD_Id");
  }

  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
  {
    UserToDo todo = (UserToDo) object;
    // Written explicitly, so a row can be soft-deleted through a normal update.
    formatter.addBooleanField("Deleted", todo.isDeleted());
    formatter.addIdField(Columns.USER_ID, todo.getUserID());
    formatter.addIdField(Columns.GROUP_ID, todo.getGroupID());
    formatter.addIdField(Columns.PROJECT_ID, todo.getProjectID());
    formatter.addIdField(Columns.DOC_VERSION_ID, todo.getDocVersionID());
    formatter.addIdField(Columns.STAGE_APPROVER_ID, todo.getStageApproverID());
    formatter.addBooleanField(Columns.IS_APPROVAL_MADE, todo.isApprovalMade());
    // Writes only the forward id; any loaded ForwardAction object is not saved.
    formatter.addIdField(Columns.FORWARDED_APPROVER_ID, todo.getForwardApprovalID());
  }

  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
  {
    // Supplies this table's name to the generic base insert; update, markAsDeleted and destroy
    // below do the same.
    super.insert(ctx, TABLENAME, Id, base);
  }

  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
  {
    super.update(ctx, TABLENAME, base);
  }

  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
  {
  }

  public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
  {
    super.markAsDeleted(ctx, Id, TABLENAME);
  }

  /**
   * Marks the entries of the document version in the project as deleted; with a user id only that
   * user's entries.
   */
  public void markAsDeleted(AppContext ctx, String projectID, String docVersionID, String userID) throws SQLException
  {
    // Declared outside the try, so the catch can log the SQL that failed.
    String statementString = "";
    Statement s = null;
    try
    {
      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addBooleanField("Deleted", true);
      // Refreshes last_modified on every row this statement changes.
      formatter.addTimestampField("last_modified");
      // Project and document version always restrict the update; the user id is added only when it
      // is not null, so a null user flags every user's and group's entry for that version.
      formatter.addIdWhereField(projectID, Columns.PROJECT_ID, (short) 1);
      formatter.addIdWhereField(docVersionID, Columns.DOC_VERSION_ID, (short) 1);
      if (userID != null)
        formatter.addIdWhereField(userID, Columns.USER_ID, (short) 1);
      // Only rows that are not yet deleted are touched, so rows already deleted keep their earlier
      // last_modified.
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getUpdateStatement();
      s = ctx.getConnection().createStatement();
      s.executeUpdate(statementString);
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "UserToDoDB", "markAsDeleted", statementString, ex);
      throw ex;
    }
    finally
    {
      // The statement is closed in finally, and an error while closing is ignored so that it
      // cannot replace the SQLException thrown above.
      try
      {
        if (s != null)
          s.close();
      }
      catch (SQLException ignored)
      {
      }
    }
  }

  @Override
  public void destroy(AppContext ctx, String Id) throws SQLException, Exception
  {
    destroy(ctx, Id, TABLENAME);
  }
}
