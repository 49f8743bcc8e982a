/*
 * Stores and reads the task permissions that a user holds on a project, keyed by project, user and
 * user member in Project_Task_User_Permissions. update writes through setupData. load reads back
 * through loadData, which reads the user columns only after the base class has accepted the row.
 * Inserting is refused, and a row is removed either by a soft mark or by a permanent destroy.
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

public class ProjectTaskUserPermissionDB extends BaseObjectDB<BaseObject> implements IDestroy{

	/**
	 * Base table columns. The four flag columns are not listed here; they appear as literals in
	 * setupData and loadData.
	 */
	public class Columns {
	    public static final String PROJECT_ID = "Project_Id";
	    public static final String USER_ID = "User_Id";  
	    public static final String MEMBER_ID = "User_Member_Id";    
	}
		
	/**
	 * Column names in the joined user permission view, each prefixed PRT_.
	 */
	public class ViewColumns {
	    public static final String PERM_ID = "PRT_Id";
	    public static final String PERM_DELETED = "PRT_Deleted";
	    public static final String PERM_LAST_MOD = "PRT_Last_Modified";
	    public static final String PERM_PROJECT_ID = "PRT_Project_id";
	    public static final String PERM_USER_ID = "PRT_User_Id";
	    public static final String PERM_MEMBER_ID = "PRT_User_Member_Id";
	    public static final String STEP = "PRT_Step";
	    public static final String TEMPLATE_STEP = "PRT_TemplateStep";
	    public static final String FTP = "PRT_FTP";
	    public static final String DELIVERABLE = "PRT_Deliverable";
	    public static final String PERM_IS_ADMIN = "PRT_isAdmin";
	}
		
    public static final String TABLENAME = "Project_Task_User_Permissions";
    public static final String VIEWNAME = "User_Task_PermissionsQ";
        
    public ProjectTaskUserPermissionDB()
    {
        
    }
    
    /**
     * Always throws UnsupportedOperationException, whatever the arguments.
     */
    public void insert(AppContext ctx, String Id, BaseObject base)
            throws SQLException, Exception {
        throw new UnsupportedOperationException("No longer supported");
    }   
     
    protected void saveSubitems(AppContext ctx, BaseObject _projectUserPerm)
            throws SQLException, Exception {
    } 
    
    public void update(AppContext ctx, BaseObject _projectUserPerm)
            throws SQLException, Exception {
        super.update(ctx, TABLENAME, _projectUserPerm);
    }
    
    /**
     * Flag mapping: isFtp goes to FTP, isGenerate to Deliverable, isTabularSR to Step and
     * isTemplateSR to TemplateStep. loadData must read the same literals back. A null permission
     * fails at the first flag call.
     */
    protected void setupData(SqlUpdateFormatter formatter, BaseObject _projectUserPerm)
    {
        formatter.addIdField(Columns.PROJECT_ID, ((ProjectTaskUserPermission) _projectUserPerm).getProjectID());
        formatter.addIdField(Columns.USER_ID, ((ProjectTaskUserPermission) _projectUserPerm).getUserID());
        formatter.addIdField(Columns.MEMBER_ID, ((ProjectTaskUserPermission) _projectUserPerm).getMemberID());
        
        TaskPermission perm = ((ProjectTaskUserPermission) _projectUserPerm).getPerm();
        formatter.addBooleanField("FTP", perm.isFtp());
        formatter.addBooleanField("Deliverable", perm.isGenerate());
        formatter.addBooleanField("Step", perm.isTabularSR());
        formatter.addBooleanField("TemplateStep", perm.isTemplateSR());
    }

    public boolean load(AppContext ctx, String Id, BaseObject _projectUserPerm)
            throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, _projectUserPerm);
    }    

    protected boolean loadData(ResultSet rs, BaseObject base)
            throws SQLException {
        
        boolean retval = false;
        // If the base read returns false, the project, user and flag columns are not read and
        // false is returned.
        retval = super.loadData(rs, base);
        if (retval) {
            try {
                ((ProjectTaskUserPermission) base).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
                ((ProjectTaskUserPermission) base).setUserID(JdbcUtility.getString(rs, Columns.USER_ID));
                ((ProjectTaskUserPermission) base).setMemberID(JdbcUtility.getString(rs, Columns.MEMBER_ID));
                // A fresh TaskPermission per load replaces whatever permission the object held
                // before.
                TaskPermission perm = new TaskPermission();
                perm.setFtp(JdbcUtility.getBoolean(rs, "FTP"));
                perm.setGenerate(JdbcUtility.getBoolean(rs, "Deliverable"));
                perm.setTabularSR(JdbcUtility.getBoolean(rs, "Step"));
                perm.setTemplateSR(JdbcUtility.getBoolean(rs, "TemplateStep"));
                ((ProjectTaskUserPermission) base).setPerm(perm);
                retval = true;
            } catch (SQLException ex) {
                // Logged at SEVERE, then the same exception is rethrown to the caller.
                LogMgr.getLogger().logp(Level.SEVERE,
                        "ProjecttaskUserPermissionDB", "loadData",
                        ex.getMessage());
                throw ex;


            } catch (RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE,
                        "ProjecttaskUserPermissionDB", "loadData",
                        ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }
 
    protected void setupResultFields(SqlSelectFormatter formatter) {
        
    }    
        
    /**
     * Loads the record before marking it, so an exception from the load stops the mark; a false
     * result from the load does not.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
            Exception {
        ProjectTaskUserPermission projPerm = new ProjectTaskUserPermission();
        this.load(ctx, Id, projPerm);

        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    /**
     * Permanent removal by ID through the static base helper, using the user permission table.
     */
    public void destroy(AppContext ctx, String Id) throws SQLException,
            Exception {
        BaseObjectDB.destroy(ctx, Id, ProjectTaskUserPermissionDB.TABLENAME);
    }
    
}
