/*
 * Reads a user's submitted approvals from the Submitted_ApprovalsQ view into SubmittedApprovalView
 * objects. It writes approval master rows through the inherited insert, update, mark-as-deleted
 * and destroy helpers, each against the Approval_Master table. Each query method takes the
 * formatter from the AppContext, clears it, and adds the view, filters and ordering. It then runs
 * the built SQL on a statement from the context connection. A view row is split into several
 * domain objects by the loaders of PageListUserApprovalDB, DocVersionDB, DocumentDB and
 * DocVersionApprovalInfoDB, which all read the same current row. A static helper moves a document
 * version's approval data to another project, and a separate query collects rejection reasons from
 * Submitted_Approval_Status.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.SubmittedApprovalView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SubmittedApprovalDB extends BaseObjectDB<BaseObject>
{
  /**
   * Name of the view read by loadByUserID; nothing in this class writes to it, since insert,
   * update, markAsDeleted and destroy all name the Approval_Master table.
   */
  public static final String VIEWNAME = "Submitted_ApprovalsQ";
  private static final Logger _logger = LogMgr.getLogger(SubmittedApprovalDB.class);

  /**
   * Column names of Approval_Master as written by setupData; USER_ID also serves as the user
   * filter on the view, which has a column of the same name.
   */
  public class Columns
  {
    public static final String DOCVER_ID = "DocVersion_Id";
    public static final String USER_ID = "User_Id";
    public static final String GROUP_ID = "Group_Id";
    public static final String PROJECT_ID = "Project_Id";
    public static final String PMISMASTER = "PMIsMaster";
  }

  public class ViewColumns
  {
    public static final String DOCVER_ID = "DocVersion_Id";
    public static final String USER_ID = "User_Id";
    public static final String GROUP_ID = "Group_Id";
    public static final String PROJECT_ID = "Project_Id";
    public static final String PMISMASTER = "PMIsMaster";
  }

  /**
   * View columns that addUTDSortingSubStatement orders by, each picked by a pair of SortCode
   * values.
   */
  public class SortOrder
  {
    public static final String byDocName = "D_DocName";
    public static final String byDocVersionCount = "V_Version_counter";
    public static final String byApprovalSubmissionDate = "last_modified";
    public static final String byProjectName = "P_ProjectName";
    public static final String byCurrentApprovalStatus = "DVAI_ApprovalState";
    public static final String byMySubmittedApprovalStatusID = "Submitted_Approval_Status_ID";
    public static final String byMySubmittedApprovalComment = "Approval_Comment";
    public static final String byMySubmittedApprovalStage = "Stage_Name";
  }

  /**
   * Codes accepted by loadByUserID: each column has a Desc code and the next number as its Asc
   * code, for example 1 and 2 for the document name; 15 and 16 are handled in the switch without a
   * name here, and any other value gets the default ordering.
   */
  public class SortCode
  {
    public static final short byDocNameDesc = 1;
    public static final short byDocNameAsc = 2;
    public static final short byDocVersionCountDesc = 3;
    public static final short byDocVersionCountAsc = 4;
    public static final short byApprovalSubmissionDateDateDesc = 5;
    public static final short byApprovalSubmissionDateAsc = 6;
    public static final short byProjectNameDesc = 7;
    public static final short byProjectNameAsc = 8;
    public static final short byCurrentApprovalStatusDesc = 9;
    public static final short byCurrentApprovalStatusAsc = 10;
    public static final short byMySubmittedApprovalStatusIDDesc = 11;
    public static final short byMySubmittedApprovalStatusIDAsc = 12;
    public static final short byMySubmittedApprovalCommentDesc = 13;
    public static final short byMySubmittedApprovalCommentAsc = 14;
  }

  @Override
  protected void setupResultFields(SqlSelectFormatter formatter)
  {
  }

  /**
   * Called by loadByUserID for each row; this method does not call rs.next(), so the caller must
   * have moved rs onto a row first, and each helper fills a fresh object from that same row.
   */
  public void loadDataFromView(ResultSet rs, SubmittedApprovalView object) throws SQLException
  {
    PageListUserApprovalDB pageListUserApprovalDB = new PageListUserApprovalDB();
    PageListUserApproval pageListUserApproval = new PageListUserApproval();
    pageListUserApprovalDB.loadData(rs, pageListUserApproval);

    DocVersionDB docVersionDB = new DocVersionDB();
    DocVersion docVersion = new DocVersion();
    docVersionDB.loadDataFromView(rs, docVersion);

    DocumentDB documentDB = new DocumentDB();
    Document document = new Document();
    documentDB.loadDataFromView(rs, document);

    DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
    DocVersionApprovalInfo docVersionApprovalInfo = new DocVersionApprovalInfo();
    docVersionApprovalInfoDB.loadViewData(rs, docVersionApprovalInfo);

    String projectName = JdbcUtility.getString(rs, "P_ProjectName");
    String groupName = JdbcUtility.getString(rs, "G_GroupName");

    object.setSubmittedApproval(pageListUserApproval);
    object.setDocVersion(docVersion);
    object.setDocument(document);
    // The project ID comes from the approval record just loaded, while the name is read from the
    // P_ProjectName column of the same row.
    object.setProjectInfo(projectName, pageListUserApproval.getProjectID());
    object.setDocVersionApprovalInfo(docVersionApprovalInfo);
    object.setGroupName(groupName);

  }

  /**
   * Returns at most max_records views for one user, ordered by sortCode; a query with no rows
   * gives an empty vector, not null, and any failure is logged and rethrown.
   */
  public Vector<SubmittedApprovalView> loadByUserID(AppContext ctx, String userID, Timestamp submittedSince, int max_records, short sortCode,
                                                    boolean excludeArchivedProjects) throws SQLException
  {
    Statement s = null;
    ResultSet rs = null;
    String statementString = "";
    Vector<SubmittedApprovalView> docs = null;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      // Clearing first keeps conditions from any earlier use of the context's formatter out of
      // this statement.
      formatter.clear();

      formatter.setView(VIEWNAME);
      formatter.addIdWhereField(userID, Columns.USER_ID, (short) 1);
      // A null submittedSince leaves out the last_modified condition, so approvals of every date
      // are returned.
      if (submittedSince != null)
      {
        formatter.addTimestampWhereField(submittedSince, "last_modified", (short) 4);
      }

      // The condition on the project-active column is added only when excludeArchivedProjects is
      // true; with false, rows of every project status stay in the result.
      if (excludeArchivedProjects)
        formatter.addIntWhereField(3, "P_Is_project_status_active", (short) 6, (short) -1);

      // Adds exactly one ORDER BY field; an unknown code falls back to last_modified.
      addUTDSortingSubStatement(formatter, sortCode);
      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      docs = new Vector<>();
      // Ends at whichever comes first, the last row or max_records; with max_records 2 and five
      // matching rows two views are built, and max_records of 0 or less gives an empty vector.
      for (int counter = 0; rs.next() && counter < max_records; counter++)
      {
        SubmittedApprovalView element = new SubmittedApprovalView();
        loadDataFromView(rs, element);
        docs.add(element);
      }
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "loadByUserID", ex);
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.log(Level.SEVERE, "loadByUserID", ex);
      throw ex;
    }
    finally
    {
      // Closes the result set before its statement; close failures are swallowed so they never
      // replace an exception already thrown or the returned vector.
      try
      {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      }
      catch (SQLException ex)
      {
      }
    }

    return docs;
  }

  @Override
  protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
  {
    // Every value is read through a cast to ComplexApprovalMaster, so any other BaseObject subtype
    // fails with a ClassCastException before a field is added.
    formatter.addIdField(Columns.USER_ID, ((ComplexApprovalMaster)object).getUserID());
    formatter.addIdField(Columns.DOCVER_ID, ((ComplexApprovalMaster)object).getDocVersionID());
    formatter.addIdField(Columns.GROUP_ID, ((ComplexApprovalMaster)object).getGroupID());
    formatter.addIdField(Columns.PROJECT_ID, ((ComplexApprovalMaster)object).getProjectID());
    formatter.addBooleanField(Columns.PMISMASTER, ((ComplexApprovalMaster)object).getPMIsMaster());
    formatter.addBooleanField("Deleted", ((ComplexApprovalMaster)object).isDeleted());
  }

  @Override
  public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
  {
    // Writes go to Approval_Master, not to the view read by loadByUserID; insert, markAsDeleted
    // and destroy below use the same table.
    super.update(ctx, "Approval_Master", base);
  }

  @Override
  public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
  {
    super.insert(ctx, "Approval_Master", Id, base);
  }

  public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
  {
    markAsDeleted(ctx, Id, "Approval_Master", null, false);
  }

  public void destroy(AppContext ctx, String Id) throws SQLException, Exception
  {
    destroy(ctx, Id, "Approval_Master");
  }

  @Override
  protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
  {

  }

  /**
   * UPDATE existing docversionapprovalinfo record with new project ID (needs to reflect the
   * project ID of the source project)
   *
   * @param ctx
   * @param projectID
   * @param docVersionID
   */
  public static void updateProjectIDByDocVersionID(AppContext ctx, String projectID, String docVersionID) throws SQLException
  {
    // Runs two separate UPDATE statements in order; if the first throws, it is logged and rethrown
    // and the second never runs, and if the second throws, this method does not undo the first.
    SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
    formatter.clear();

    // 1st update needs to change the docVersionApprovalInfo table
    formatter.setView("docVersion_approval_info");
    // This table is matched on DocVer_ID, while the second update matches DocVersion_Id; both
    // updates also set last_modified.
    formatter.addIdWhereField(docVersionID, "DocVer_ID", (short) 1);
    formatter.addIdField("Project_ID", projectID);
    formatter.addTimestampField("last_modified");
    String statementString = formatter.getUpdateStatement();
    try (Statement s = ctx.getConnection().createStatement();)
    {
      s.executeUpdate(statementString);
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "updateProjectIDByDocVersionID", e);
      throw e;
    }

    // 2nd update needs also to change the submitted approval table
    formatter.clear();
    // The formatter was cleared just before this line, so the view, where field and set fields of
    // the first update do not carry into this statement.
    formatter.setView("Submitted_Approval_Status");
    formatter.addIdWhereField(docVersionID, "DocVersion_Id", (short) 1);
    formatter.addIdField("Project_Id", projectID);
    formatter.addTimestampField("last_modified");
    statementString = formatter.getUpdateStatement();
    try (Statement s = ctx.getConnection().createStatement();)
    {
      s.executeUpdate(statementString);
    }
    catch (SQLException e)
    {
      _logger.log(Level.SEVERE, "updateProjectIDByDocVersionID", e);
      throw e;
    }
  }

  /**
   * Maps a SortCode to one ORDER BY field on a SortOrder column: Desc codes pass 1 and Asc codes
   * pass 0 as the last argument, and the second argument is 4 for the name, state, comment and
   * stage columns and -1 for the version count, date and status ID columns.
   */
  private static void addUTDSortingSubStatement(SqlSelectFormatter formatter, short sortingCode)
  {
    switch (sortingCode)
    {
      case SortCode.byDocNameDesc:
        formatter.addOrderByField(SortOrder.byDocName, (short) 4, (short) 1);
        break;

      case SortCode.byDocNameAsc:
        formatter.addOrderByField(SortOrder.byDocName, (short) 4, (short) 0);
        break;

      case SortCode.byDocVersionCountDesc:
        formatter.addOrderByField(SortOrder.byDocVersionCount, (short) -1, (short) 1);
        break;

      case SortCode.byDocVersionCountAsc:
        formatter.addOrderByField(SortOrder.byDocVersionCount, (short) -1, (short) 0);
        break;

      case SortCode.byApprovalSubmissionDateDateDesc:
        formatter.addOrderByField(SortOrder.byApprovalSubmissionDate, (short) -1, (short) 1);
        break;

      case SortCode.byApprovalSubmissionDateAsc:
        formatter.addOrderByField(SortOrder.byApprovalSubmissionDate, (short) -1, (short) 0);
        break;

      case SortCode.byProjectNameDesc:
        formatter.addOrderByField(SortOrder.byProjectName, (short) 4, (short) 1);
        break;

      case SortCode.byProjectNameAsc:
        formatter.addOrderByField(SortOrder.byProjectName, (short) 4, (short) 0);
        break;

      case SortCode.byCurrentApprovalStatusDesc:
        formatter.addOrderByField(SortOrder.byCurrentApprovalStatus, (short) 4, (short) 1);
        break;

      case SortCode.byCurrentApprovalStatusAsc:
        formatter.addOrderByField(SortOrder.byCurrentApprovalStatus, (short) 4, (short) 0);
        break;
        
      case SortCode.byMySubmittedApprovalStatusIDDesc:
        formatter.addOrderByField(SortOrder.byMySubmittedApprovalStatusID, (short) -1, (short) 1);
        break;

      case SortCode.byMySubmittedApprovalStatusIDAsc:
        formatter.addOrderByField(SortOrder.byMySubmittedApprovalStatusID, (short) -1, (short) 0);
        break;
        
      case SortCode.byMySubmittedApprovalCommentDesc:
        formatter.addOrderByField(SortOrder.byMySubmittedApprovalComment, (short) 4, (short) 1);
        break;
        
      case SortCode.byMySubmittedApprovalCommentAsc:
        formatter.addOrderByField(SortOrder.byMySubmittedApprovalComment, (short) 4, (short) 0);
        break;

      // Codes 15 and 16 order by Stage_Name, passing 1 and 0 as the last argument in the same
      // pattern as the named Desc and Asc codes.
      case 15:
        formatter.addOrderByField(SortOrder.byMySubmittedApprovalStage, (short) 4, (short) 1);
        break;
        
      case 16:
        formatter.addOrderByField(SortOrder.byMySubmittedApprovalStage, (short) 4, (short) 0);
        break;
        
      default:
        // add default sorting (by last_modified date, descending order)
        formatter.addOrderByField(SortOrder.byApprovalSubmissionDate, (short) -1, (short) 1);
        break;
    }
  }

  /**
   * 
   * @param ctx current Application Context
   * @param docVersionID docVersionID to be queried
   * @param docID docID to be queried
   * @param docVersionIDs list of DocVerIDs to be queried
   * @param docIDs list of docIDs to be queried
   * @return vector with all submittedApproval related information (currently only docID,docVerID & reasons for rejection)
   * @throws SQLException query was not able to run successfully
   */
  public Vector<PageListUserApproval> loadAllSubmittedApprovalStatusesWithReasonsForRejection(AppContext ctx, String docVersionID, String docID, 
                                                                                                     List<String> docVersionIDs, List<String> docIDs) throws SQLException
  {
    // Passes -1 as the stage, which the full overload treats as no stage filter.
    return this.loadAllSubmittedApprovalStatusesWithReasonsForRejection(ctx, docVersionID, docID, docVersionIDs, docIDs, (short)-1);
  }  

  /**
   * 
   * @param ctx current Application Context
   * @param docVersionID docVersionID to be queried
   * @param docID docID to be queried
   * @param docVersionIDs list of DocVerIDs to be queried
   * @param docIDs list of docIDs to be queried
   * @param stage
   * @return vector with all submittedApproval related information (currently only docID,docVerID & reasons for rejection)
   * @throws SQLException query was not able to run successfully
   */
  public Vector<PageListUserApproval> loadAllSubmittedApprovalStatusesWithReasonsForRejection(AppContext ctx, String docVersionID, String docID,
                                                                                                     List<String> docVersionIDs, List<String> docIDs, short stage) throws SQLException
  {
    // Returns only rows whose ReasonsForRejection is not null and whose Deleted flag is false;
    // each becomes a PageListUserApproval holding just the version ID, document ID and reasons,
    // and no match gives an empty vector.
    Vector<PageListUserApproval> submittedApprovalList = new Vector<>();
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();

    // The Stage_Counter condition is added before the view is set; any value other than -1
    // filters, so stage 0 still limits the result.
    if (stage != -1) {
      formatter.addShortWhereField(stage, "Stage_Counter", (short) 1, (short) -1);
    }   
        
    formatter.setView("Submitted_Approval_Status");

    formatter.addResultField("DocVersion_Id");
    formatter.addResultField("Doc_Id");
    formatter.addResultField("ReasonsForRejection");

    // left over NULLS need to be removed
    formatter.addIsNotNullWhereField("ReasonsForRejection");

    // Only the first usable filter is applied, in the order docVersionID, docID, docVersionIDs,
    // docIDs; for example, a docVersionID that passes checkForValue makes the method ignore a
    // docID and both lists passed with it. A list is used whenever it is non-null.
    if (StringUtils.checkForValue(docVersionID))
    {
      formatter.addIdWhereField(docVersionID, "DocVersion_Id", (short) 1);
    }
    else if (StringUtils.checkForValue(docID))
    {
      formatter.addIdWhereField(docID, "Doc_Id", (short) 1);
    }
    else if (docVersionIDs != null)
    {
      formatter.addIdSetWhereField(docVersionIDs, "DocVersion_Id");
    }
    else if (docIDs != null)
    {
      formatter.addIdSetWhereField(docIDs, "Doc_Id");
    }
    else
    {
      // Thrown when no ID or list qualifies, before any statement is created, so no query runs.
      throw new IllegalArgumentException("At least one of the parameters needs to be filled in!");
    }

    formatter.addBooleanWhereField(false, "Deleted");

    // The statement and result set are closed automatically, even when reading a row throws.
    try (Statement s = ctx.getConnection().createStatement();
         ResultSet rs = s.executeQuery(formatter.getStatement());)
    {
      while (rs.next())
      {
        PageListUserApproval submittedApprovalItem = new PageListUserApproval();
        submittedApprovalItem.setDocVersionID(JdbcUtility.getString(rs, "DocVersion_Id"));
        submittedApprovalItem.setDocID(JdbcUtility.getString(rs, "Doc_Id"));
        submittedApprovalItem.setReasonsForRejection(JdbcUtility.getString(rs, "ReasonsForRejection"));
        submittedApprovalItem.successfulUpdate(); // indicating that data was successfully loaded from DB and not set manually (no DB update required when saving the object afterwards)
        submittedApprovalList.add(submittedApprovalItem);
      }
    }
    catch (SQLException e)
    {
      // Logged with an empty message and rethrown unchanged.
      _logger.log(Level.SEVERE, "", e);
      throw e;
    }
    return submittedApprovalList;
  }
}
