/*
 * Maps Task objects to the Tasks table and to view rows whose task columns carry a T_ prefix, on
 * top of the load, insert and update logic of BaseObjectDB. A table load first lets super.loadData
 * run and reads the task-specific columns only after it succeeds. A view load sets every field
 * itself, including ID, deleted flag and timestamp. Writes build their column values in setupData
 * and send them to the Tasks table. Status and TaskIDValues hold fixed ID strings for task states
 * and task kinds.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class TaskDB extends BaseObjectDB<BaseObject>
{

  public static final String TABLENAME = "Tasks";

  public class Columns
  {
    public static final String NAME = "Task_Name";

    public static final String LABELTAG = "Label_Tag";

    public static final String LAUNCH_JSP = "Launch_JSP";

    public static final String DETAILS_JSP = "Details_JSP";

    public static final String TASK_EXE = "Task_EXE";

  }

  public class ViewColumns
  {
    public static final String TASK_ID = "T_Id";

    public static final String DELETED = "T_Deleted";

    public static final String LAST_MOD = "T_Last_Modified";

    public static final String NAME = "T_Task_Name";

    public static final String LABELTAG = "T_Label_Tag";

    public static final String LAUNCH_JSP = "T_Launch_JSP";

    public static final String DETAILS_JSP = "T_Details_JSP";

    public static final String TASK_EXE = "T_Task_EXE";
  }

  /**
   * Status and TaskIDValues use the same ID strings, so a value alone does not show which of the
   * two sets it belongs to.
   */
  public static class Status
  {
    public static final String Started = "00001_0000000001";
    
    public static final String Running = "00001_0000000002";
    
    public static final String Finished_Successfully = "00001_0000000003";
    
    public static final String Finished_Warnings = "00001_0000000004";
    
    public static final String Failed = "00001_0000000005";
  }

  public static class TaskIDValues
  {
    public static final String TabularSR = "00001_0000000001";
    
    public static final String TemplateSR = "00001_0000000002";
    
    public static final String Ftp = "00001_0000000003";
    
    public static final String Generate = "00001_0000000004";
  }

  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
  {
  }

  /**
   * Reads the task columns only when super.loadData returned true; a false result leaves the Task
   * fields untouched and is passed back. A non-Task object fails in the cast with
   * ClassCastException, which the RuntimeException block logs and rethrows.
   */
  @Override
  protected boolean loadData(ResultSet rs, BaseObject task) throws SQLException
  {
    boolean retval = false;

    retval = super.loadData(rs, task);

    if (retval)
    {
      try
      {
        ((Task) task).setName(JdbcUtility.getString(rs, Columns.NAME));
        ((Task) task).setLabelTag(JdbcUtility.getString(rs, Columns.LABELTAG));
        ((Task) task).setLaunchJSP(JdbcUtility.getString(rs, Columns.LAUNCH_JSP));
        ((Task) task).setDetailsJSP(JdbcUtility.getString(rs, Columns.DETAILS_JSP));
        ((Task) task).setTaskEXE(JdbcUtility.getString(rs, Columns.TASK_EXE));

        retval = true;

      }
      catch (SQLException ex)
      {
        LogMgr.getLogger().logp(Level.SEVERE, "TaskDB", "loadData", ex.getMessage());
        throw ex;
      }

      catch (RuntimeException ex)
      {
        LogMgr.getLogger().logp(Level.SEVERE, "TaskDB", "loadData", ex.getMessage());
        throw ex;
      }
    }

    return retval;
  }

  /**
   * Reads the ID, deleted flag, timestamp and task fields from the T_-prefixed view columns
   * instead of calling super.loadData, so it works on rows whose names differ from the table's. It
   * returns true or throws, never false.
   */
  protected boolean loadDataFromView(ResultSet rs, JdbcUtility jdbcUtil, Task task) throws Exception
  {
    boolean retval = false;

    try
    {
      task.setObjectID(JdbcUtility.getID(rs, ViewColumns.TASK_ID));
      task.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
      task.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MOD));
      task.setName(JdbcUtility.getString(rs, ViewColumns.NAME));
      task.setLabelTag(JdbcUtility.getString(rs, ViewColumns.LABELTAG));
      task.setLaunchJSP(JdbcUtility.getString(rs, ViewColumns.LAUNCH_JSP));
      task.setDetailsJSP(JdbcUtility.getString(rs, ViewColumns.DETAILS_JSP));
      task.setTaskEXE(JdbcUtility.getString(rs, ViewColumns.TASK_EXE));
      retval = true;
    }
    catch (Exception ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "ProjectTaskUserPermissionDB", "loadDataFromView", ex.getMessage());
      throw ex;

    }

    return retval;
  }

  /**
   * Loads the row with this ID from the Tasks table into base through the inherited loader.
   */
  public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
  {
    return super.load(ctx, TABLENAME, Id, base);
  }

  /**
   * Exceptions are logged and rethrown.
   */
  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject task)
  {
    // setupData declares no checked exceptions, so any failure is logged and then wrapped in a
    // RuntimeException.
    try
    {
      formatter.addStringField(Columns.NAME, ((Task) task).getName(), false);
      formatter.addStringField(Columns.LABELTAG, ((Task) task).getLabelTag(), false);
      formatter.addStringField(Columns.DETAILS_JSP, ((Task) task).getDetailsJSP(), false);
      formatter.addStringField(Columns.LAUNCH_JSP, ((Task) task).getLaunchJSP(), false);
      formatter.addStringField(Columns.TASK_EXE, ((Task) task).getTaskEXE(), false);
      formatter.addBooleanField("Deleted", task.isDeleted());
    }
    catch (Exception ex)
    {
      LogMgr.getLogger().logp(Level.SEVERE, "TaskDB", "setupData", ex.getMessage());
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

}
