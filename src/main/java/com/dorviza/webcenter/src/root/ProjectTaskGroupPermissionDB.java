/*
 * Stores and reads the task permissions that a group holds on a project, with one row per project,
 * group and group member in Project_Task_Group_Permissions. Writing goes through update, where
 * setupData turns the object's IDs and four TaskPermission flags into column values. Reading goes
 * through load, where loadData reads those values back after the base class has filled the common
 * fields. loadDataFromView instead fills both a Group and the permission object from one joined
 * view row, and grants full permissions to admin rows. New rows cannot be inserted here; a row is
 * removed either by a soft mark or by a permanent destroy by ID.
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

public class ProjectTaskGroupPermissionDB extends BaseObjectDB<BaseObject> implements IDestroy{

	/**
	 * Base table columns. They are passed to the formatter and the result set exactly as written,
	 * so each must match the table.
	 */
	public class Columns {
	    public static final String PROJECT_ID = "Project_Id";
	    public static final String GROUP_ID = "Group_Id";  
	    public static final String MEMBER_ID = "Group_Member_Id";    
	}
		
	/**
	 * Columns of the joined view read by loadDataFromView. Permission columns carry the PRT_
	 * prefix, while the group columns read there, such as "G_Id", are written as literals.
	 */
	public class ViewColumns {
	    public static final String PERM_ID = "PRT_Id";
	    public static final String PERM_DELETED = "PRT_Deleted";
	    public static final String PERM_LAST_MOD = "PRT_Last_Modified";
	    public static final String PERM_PROJECT_ID = "PRT_Project_id";
	    public static final String PERM_GROUP_ID = "PRT_Group_Id";
	    public static final String PERM_MEMBER_ID = "PRT_Group_Member_Id";
	    public static final String STEP = "PRT_Step";
	    public static final String TEMPLATE_STEP = "PRT_TemplateStep";
	    public static final String FTP = "PRT_FTP";
	    public static final String DELIVERABLE = "PRT_Deliverable";
	    public static final String PERM_IS_ADMIN = "PRT_isAdmin";
	}
		
    public static final String TABLENAME = "Project_Task_Group_Permissions";
    public static final String VIEWNAME = "Group_Task_PermissionsQ";
        
    public ProjectTaskGroupPermissionDB()
    {
        
    }
    
    /**
     * Always throws UnsupportedOperationException, whatever the arguments, so this path never
     * creates a row.
     */
    public void insert(AppContext ctx, String Id, BaseObject base)
            throws SQLException, Exception {
        throw new UnsupportedOperationException("No longer supported.");
    }   
     
    protected void saveSubitems(AppContext ctx, BaseObject _projectUserMember)
            throws SQLException, Exception {
    } 
    
    public void update(AppContext ctx, BaseObject _projectUserMember)
            throws SQLException, Exception {
        super.update(ctx, TABLENAME,_projectUserMember);
    }
    
    /**
     * Called while building the update statement. The flag names differ between TaskPermission and
     * the table: isGenerate goes to Deliverable, isTabularSR to Step and isTemplateSR to
     * TemplateStep. loadData reads the same four literals back, so renaming a column means
     * changing both methods.
     */
    protected void setupData(SqlUpdateFormatter formatter, BaseObject base)
    {
        formatter.addIdField(Columns.PROJECT_ID, ((ProjectTaskGroupPermission) base).getProjectID());
        formatter.addIdField(Columns.GROUP_ID, ((ProjectTaskGroupPermission) base).getGroupID());
        formatter.addIdField(Columns.MEMBER_ID, ((ProjectTaskGroupPermission) base).getMemberID());
        
        // getPerm must not return null, because perm is dereferenced directly by the four flag
        // calls below.
        TaskPermission perm = ((ProjectTaskGroupPermission) base).getPerm();
        formatter.addBooleanField("FTP", perm.isFtp());
        formatter.addBooleanField("Deliverable", perm.isGenerate());
        formatter.addBooleanField("Step", perm.isTabularSR());
        formatter.addBooleanField("TemplateStep", perm.isTemplateSR());
    }

    public boolean load(AppContext ctx, String Id, BaseObject _projectUserMember)
            throws SQLException, Exception {
        return super.load(ctx, TABLENAME,Id,_projectUserMember);
    }    

    protected boolean loadData(ResultSet rs, BaseObject base)
            throws SQLException {
        
        boolean retval = false;
        // The base class reads the common fields first. If it returns false, the permission
        // columns are left unread and false is returned.
        retval = super.loadData(rs, base);
        if (retval) {
            try {
                ((ProjectTaskGroupPermission) base).setProjectID(JdbcUtility.getString(rs, Columns.PROJECT_ID));
                ((ProjectTaskGroupPermission) base).setGroupID(JdbcUtility.getString(rs, Columns.GROUP_ID));
                ((ProjectTaskGroupPermission) base).setMemberID(JdbcUtility.getString(rs, Columns.MEMBER_ID));
                // A new TaskPermission is built on each load, so no flag from an earlier load of
                // the same object survives.
                TaskPermission perm = new TaskPermission();
                perm.setFtp(JdbcUtility.getBoolean(rs, "FTP"));
                perm.setGenerate(JdbcUtility.getBoolean(rs, "Deliverable"));
                perm.setTabularSR(JdbcUtility.getBoolean(rs, "Step"));
                perm.setTemplateSR(JdbcUtility.getBoolean(rs, "TemplateStep"));
                ((ProjectTaskGroupPermission) base).setPerm(perm);
                retval = true;
            } catch (SQLException ex) {
                // The exception is logged at SEVERE and rethrown unchanged, so the caller still
                // receives the original SQLException.
                LogMgr.getLogger().logp(Level.SEVERE,
                        "ProjectTaskGroupPermissionDB", "findGroupPermission",
                        ex.getMessage());
                throw ex;


            } catch (RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE,
                        "ProjectTaskGroupPermissionDB", "findGroupPermission",
                        ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Fills two objects from one view row: the group from its G_ columns and the permission from
     * its PRT_ columns. Any exception, including a ClassCastException when base is not a
     * ProjectTaskGroupPermission, is logged and rethrown. True is returned only after every field
     * has been set.
     */
    protected boolean loadDataFromView(ResultSet rs,
            JdbcUtility jdbcUtil,
            BaseObject base,                                              
            Group group) throws Exception {
        boolean retval = false;
        try {
            group.setObjectID(JdbcUtility.getID(rs, "G_Id"));
            group.setDeleted(JdbcUtility.getBoolean(rs,
                    "G_Deleted"));
            group.setModTimeStamp(rs.getTimestamp("G_Last_Modified"));
            group.setName(JdbcUtility.getString(rs, "G_GroupName"));
            
            // The admin column is read as an integer, so any positive value such as 1 or 2 counts
            // as admin. A value of 0 or less falls through to the stored flags.
            boolean isAdmin = JdbcUtility.getInt(rs, ViewColumns.PERM_IS_ADMIN) > 0;
            
            ((ProjectTaskGroupPermission) base).setObjectID(JdbcUtility.getID(rs, ViewColumns.PERM_ID));
            ((ProjectTaskGroupPermission) base).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.PERM_DELETED));
            ((ProjectTaskGroupPermission) base).setModTimeStamp(rs.getTimestamp(ViewColumns.PERM_LAST_MOD));
            ((ProjectTaskGroupPermission) base).setProjectID(JdbcUtility.getString(rs, ViewColumns.PERM_PROJECT_ID));
            ((ProjectTaskGroupPermission) base).setGroupID(JdbcUtility.getString(rs, ViewColumns.PERM_GROUP_ID));
            ((ProjectTaskGroupPermission) base).setMemberID(JdbcUtility.getString(rs, ViewColumns.PERM_MEMBER_ID));
            
            // Admins get full permissions regardless of the stored flags
            TaskPermission perm = new TaskPermission();
            if (isAdmin)
            {
                perm.setAdminPerm();
            }
            else
            {
                perm.setFtp(JdbcUtility.getBoolean(rs,ViewColumns.FTP));
                perm.setTabularSR(JdbcUtility.getBoolean(rs, ViewColumns.STEP));
                perm.setGenerate(JdbcUtility.getBoolean(rs, ViewColumns.DELIVERABLE));
                perm.setTemplateSR(JdbcUtility.getBoolean(rs, ViewColumns.TEMPLATE_STEP));
            }
            
            
            ((ProjectTaskGroupPermission) base).setPerm(perm);
            
            retval = true;

        } catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "ProjectTaskUserPermissionDB",
                    "loadDataFromView", ex.getMessage());
            throw ex;
        }
        return retval;
    }   
 
    protected void setupResultFields(SqlSelectFormatter formatter) {
        
    }    
        
    /**
     * The record is loaded into a throwaway object before marking. An exception from that load
     * propagates and skips the mark, but a false return does not stop it.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
            Exception {
        ProjectTaskGroupPermission projPerm = new ProjectTaskGroupPermission();
        this.load(ctx, Id, projPerm);

        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    /**
     * Removes the row permanently by ID through the static base helper, using the group permission
     * table.
     */
    public void destroy(AppContext ctx, String Id) throws SQLException,
            Exception {
        BaseObjectDB.destroy(ctx, Id, ProjectTaskGroupPermissionDB.TABLENAME);        
    } 

}
