/*
 * Handles rows of the project_approver_list table. Every load and save hook (loadData, insert,
 * update, setupResultFields, setupData) only asserts false. With assertions on they fail; with
 * assertions off they do nothing, and loadData returns false. The operations that do work delete,
 * soft-delete and restore rows by ID, and soft-delete rows matched by project, user and group
 * keys.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Database class for ProjectApprover
 */
public class ProjectApproverDB extends BaseObjectDB<BaseObject> implements IDestroy {

    private static final String TABLENAME = "project_approver_list";

    /**
     * Column names used as keys in the foreign-key table built by the four-argument markAsDeleted.
     */
    private class Columns {
        public static final String PROJECT_ID = "Project_ID";
        public static final String USER_ID = "User_ID";
        public static final String GROUP_ID =  "Group_ID";
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject approver) throws SQLException, IllegalArgumentException {
        // With assertions disabled this reports that no data was loaded.
        assert false : "Deprecated";
        return false;
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, IllegalArgumentException, Exception {
        assert false : "Deprecated";
    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, IllegalArgumentException, Exception {
        assert false : "Deprecated";
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
        assert false : "Deprecated";
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) throws IllegalArgumentException {
        assert false : "Deprecated";
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {	
    }

    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception 
    {
        try{
            try{
                if (isForceCascadeDelete(ctx)){
                }
                // An SQLException from the delete is logged and passed on.
                destroy(ctx, Id, TABLENAME);
            }
            catch (SQLException x){
                LogMgr.getLogger().logp(Level.SEVERE, "ProjectApproverDB", "destroy", x.getMessage());
                throw x;
            }
        }
        finally {}

    }

    public void unmarkAsDeleted(AppContext ctx, String Id)
        throws SQLException, Exception, SQLForeignKeyException
    {
        super.unmarkAsDeleted(ctx, Id, TABLENAME);
    }

    public void markAsDeleted(AppContext ctx, String Id)
        throws SQLException, Exception, SQLForeignKeyException
    {
        super.markAsDeleted(ctx, Id, TABLENAME);
    }

    public void markAsDeleted(AppContext ctx, String projectId, String userId, String groupId)
        throws SQLException, Exception, SQLForeignKeyException
    {
        boolean idSpecified = false;
        Hashtable foriegnKeyTable = new Hashtable();

        // The project ID is always added; Hashtable rejects null values, so a null projectId
        // throws NullPointerException here.
        foriegnKeyTable.put(Columns.PROJECT_ID, projectId);
        // Null or empty user and group IDs are left out of the key table; for example ("P1", "",
        // "G2") gives {Project_ID=P1, Group_ID=G2}.
        if ((userId != null) && (userId.length() > 0)) {
            foriegnKeyTable.put(Columns.USER_ID, userId);
            idSpecified = true;
        }
        if ((groupId != null) && (groupId.length() > 0)) {
            foriegnKeyTable.put(Columns.GROUP_ID, groupId);
            idSpecified = true;
        }

        super.markAsDeletedByForeignKey(ctx, foriegnKeyTable, TABLENAME, null, false);
    }

    /**
     * Loads data based on Id; the table name is not passed as a parameter.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }
}
