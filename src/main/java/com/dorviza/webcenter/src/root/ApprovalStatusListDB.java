/*
 * Reads approval status records through SQL built on the shared SqlSelectFormatter taken from the
 * AppContext, which each query clears before adding its own filters. loadListByDocVersionID
 * refills a caller's vector with ApprovalStatus objects for one project and document version.
 * loadDocVersionsApprovalHistory reads a joined view and returns DocVersionApprovalCommentView
 * entries, each with the approver user and a running per-user comment count; rows with an
 * identical status are merged into one entry that collects all their groups. Each query closes its
 * ResultSet and Statement in a finally block, and cleanup hands the table name to the inherited
 * static cleanup.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocVersionApprovalCommentView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

public class ApprovalStatusListDB extends BaseMgr
{
    /**
     * Passed to ApprovalStatusDB.loadViewData for every row of the history query.
     */
    JdbcUtility jdbcUtil = new JdbcUtility();
	
	public ApprovalStatusListDB()
	{
		super();
	}
	
	/**
	 * Filters on not deleted, project and document version, then fills the passed vector. The
	 * caller sees the result only through that vector, which is empty when no row matches; any
	 * failure is logged with its message and rethrown.
	 */
	public void loadListByDocVersionID(AppContext ctx, Vector approvalTypeList, String projectId, String docVersionID) throws SQLException, Exception
	{
		boolean retval = false;
		
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // Clearing is needed because the formatter comes from the context and may still hold
        // conditions from an earlier query.
        formatter.clear();
		formatter.setView("approval_status");
        formatter.addBooleanWhereField( false, "Deleted" );
        formatter.addIdWhereField(projectId, "Project_ID", (short) 1);
        formatter.addIdWhereField(docVersionID, "Document_Version_ID", (short) 1);
		try
		{
			retval = approvalStatusList(ctx, formatter, approvalTypeList);
		}
	    catch (Exception ex)
	    {
	    	LogMgr.getLogger().logp(Level.SEVERE,"ApprovalStatusListDB","loadListByDocVersionID", ex.getMessage());
            throw ex;
	    }

	}
	
    /**
     * Runs the formatter's statement and turns each row into an ApprovalStatus through
     * ApprovalStatusDB.loadData. Rows for which loadData returns false are left out, and
     * successfulUpdate is called on each loaded object before it is added. Returns true once every
     * row has been read, including when there are none.
     */
    private boolean approvalStatusList(AppContext ctx, SqlSelectFormatter formatter, Vector approvalStatusList) throws SQLException, Exception
    {
        String  statementString="";
        Statement s = null;
        ResultSet rs = null;
        ApprovalStatus approvalStatus = null;
        boolean retval = false;

        try
        {
            approvalStatusList.removeAllElements();

            statementString = formatter.getStatement();           		

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ApprovalStatusDB approvalStatusDB = new ApprovalStatusDB();

            approvalStatusList.removeAllElements();
            
            while (rs.next())
            {
            	approvalStatus = new ApprovalStatus();
            	retval = approvalStatusDB.loadData(rs, approvalStatus);
            	if (retval) {
            		approvalStatus.successfulUpdate();
                   	approvalStatusList.addElement(approvalStatus);
            	}
            }

            retval = true;
        } catch (java.sql.SQLException ex) {
            // The SQL text is logged so that a failing query can be traced, then the exception
            // goes on to the caller.
            LogMgr.getLogger().severe(statementString);
            throw ex;
        } catch (Exception ex) {
            throw ex;
        } finally {		
			// Close errors are swallowed, so an exception from close cannot replace the one
			// already leaving the try block.
			try{if(null != rs ) rs.close(); if(null != s )s.close();}catch(SQLException e){};
		}

        return retval;
    }  	
    
	public static void cleanup(AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception {
		cleanup(ctx, age, running, "approval_status", new ApprovalStatusDB());
	}
	
	/**
	 * Returns a new vector of comment views for one document. The version filter is added only for
	 * a non-empty docVersionID, so null or "" returns the history of every version. The ordering
	 * by project, version and then user is what the per-user comment counter below depends on.
	 */
	public Vector loadDocVersionsApprovalHistory(AppContext ctx, String projectId, String docID, String docVersionID) throws SQLException, Exception {
        String  statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Vector approvalStatusList = new Vector();
        boolean retval = false;

        // select from the DocVersion_ApprovalCommentsQ view
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
		formatter.setView("DocVersion_ApprovalCommentsQ");
        formatter.addBooleanWhereField(false, "DVAST_Deleted", 2, (short) 1);
        formatter.addStringWhereField(null, "DVAST_Id", (short) 1, (short) -1, 0, (short) 2);
        formatter.addBooleanWhereField( false, "DVAST_Deleted" );
        formatter.addBooleanWhereField( false, "U_Deleted" );
        formatter.addIdWhereField(projectId, "DVAST_Project_ID", (short) 1);
        formatter.addIdWhereField(docID, "DVAST_Doc_ID", (short) 1);
        if (docVersionID != null && docVersionID.length() > 0) {
        	formatter.addIdWhereField(docVersionID, "DVAST_DocVer_ID", (short) 1);
        }
        formatter.addOrderByField("DVAST_Project_ID");
        formatter.addOrderByField("DVAST_DocVer_ID");
        formatter.addOrderByField("DVAST_User_ID");
        formatter.addOrderByField("DVAST_Last_Modified", (short) -1, (short) 1);
        
        try {
        	statementString = formatter.getStatement();           		
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            ApprovalStatusDB approvalStatusDB = new ApprovalStatusDB();
            UserDB userDB = new UserDB();

            ApprovalStatus approvalStatus = null;
            User approverUser = null;
            DocVersionApprovalCommentView commentView = null;
            int commentCount = 0;
            // Seeded from the first row. Consecutive rows from the same user count up: users A, A,
            // B, A give counts 1, 2, 1, 1.
            String savedUserID = ""; 
            int rowCount = 0;
            
            while (rs.next())
            {
            	rowCount++;
                approvalStatus = new ApprovalStatus();
                if ((retval = approvalStatusDB.loadViewData(rs, this.jdbcUtil, approvalStatus))) {
                	approvalStatus.successfulUpdate();
                	// A row with an empty group ID is skipped before its user is read, so it does
                	// not advance the comment count.
                	if (approvalStatus.getGroupID().length() == 0) {
                		// records without a group reference are skipped
                		continue;
                	}
                	approverUser = new User();
                	userDB.loadDataFromView(rs, approverUser);
                	approverUser.successfulUpdate();
                    if (rowCount == 1) {
                    	savedUserID = approverUser.getObjectID();
                    }
                	// User IDs are compared ignoring case.
                	if (savedUserID.equalsIgnoreCase(approverUser.getObjectID())) {
                		commentCount++;
                	} else {
                		commentCount = 1;
               			savedUserID = approverUser.getObjectID();
                	}

                	commentView = new DocVersionApprovalCommentView();
                	commentView.setApproverUser(approverUser);
                	commentView.setUserID(approverUser.getObjectID());
                	commentView.setComment(approvalStatus.getApprovalComment());
                	commentView.setVersionID(approvalStatus.getVersionID());
                	commentView.setStatus(approvalStatus);
                	commentView.setCommentCount(commentCount);

                	boolean statusFound = false;

                	if (approvalStatus.getGroupID().length() > 0) {
                		GroupDB groupDB = new GroupDB();
                		Group group = new Group();
                		// When the group cannot be loaded it becomes null, and only a console
                		// message is printed in place of adding it.
                		if (!groupDB.load(ctx, approvalStatus.getGroupID(), group)) {
                			group = null;
                		}
	                	// Every earlier view whose status isIdenticalTo this one gets the group
	                	// added, and this row's own view is then dropped. In this way one view per
	                	// distinct status collects all its groups, at the cost of a scan of the
	                	// list for every row.
	                	for (int i = 0; i < approvalStatusList.size(); i++) {
	                		DocVersionApprovalCommentView actCommentView = (DocVersionApprovalCommentView)approvalStatusList.elementAt(i);
	                		ApprovalStatus actStatus = actCommentView.getStatus();
	                		if (actStatus != null && actStatus.isIdenticalTo(approvalStatus)) {
	                			statusFound = true;
	                			if (group != null) {
		                			actCommentView.getApproverGroups().addElement(group);
	                			} else {
	                				System.out.println("Reference to deleted group found!");
	                			}
	                		}
	                	}
	                	// No earlier match: the group goes on this row's new view.
	                	if (!statusFound) {
	                		if (group != null) {
	    	                	commentView.getApproverGroups().addElement(group);
	                		} else {
	                			System.out.println("Reference to deleted group found!");
	                		}
	                	}
                	}                	
                	// Only rows whose status is new become list entries. Merged rows have still
                	// advanced the comment counter.
                	if (!statusFound) {
                    	approvalStatusList.addElement(commentView);
                	}
                }
            }

            retval = true;
        } catch (java.sql.SQLException ex) {
            LogMgr.getLogger().severe(statementString);
            throw ex;
        } catch (Exception ex) {
            throw ex;
        } finally {		
			try{if(null != rs ) rs.close(); if(null != s )s.close();}catch(SQLException e){};
		}

        return approvalStatusList;
	}
}
