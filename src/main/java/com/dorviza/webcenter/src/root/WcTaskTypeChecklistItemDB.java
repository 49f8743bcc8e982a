/*
 * Maps task-type checklist items between the WCTASK_TYPE_CHECKLIST table and
 * WcTaskTypeChecklistItem objects. Generic load, insert, update, soft delete and destroy are
 * handed to BaseObjectDB along with this table name. Around those calls, loadData reads the three
 * item-specific columns after the base class has read the common ones, and setupData writes the
 * same three plus the deleted flag for inserts and updates. Two further queries act directly on
 * the database through the AppContext's shared SQL formatters, which each method clears before
 * building its statement.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every item passed in is cast to WcTaskTypeChecklistItem, so handing another BaseObject subtype
 * to loadData or setupData fails with a ClassCastException.
 */
public class WcTaskTypeChecklistItemDB extends BaseObjectDB<BaseObject> implements IDestroy {

    private static final Logger logger = LogMgr.getLogger(WcTaskTypeChecklistItemDB.class);

    public static final String TABLENAME = "WCTASK_TYPE_CHECKLIST";

    @Override
    protected void setupResultFields(final SqlSelectFormatter formatter) {
    }

    /**
     * Plain table column names, used both to read result-set values in loadData and to name the
     * columns written in setupData.
     */
    public class Columns {
        public static final String TASK_TYPE_ID = "Task_Type_ID";
        public static final String ITEMNAME = "Item_Name";
        public static final String DISPLAY_ORDER = "Display_Order";
    }

    /**
     * The same columns under WCTCHK_ prefixed names, plus the id, deleted and last-modified fields
     * kept by the base class.
     */
    public class ViewColumns {
        public static final String ID = "WCTCHK_id";
        public static final String DELETED = "WCTCHK_Deleted";
        public static final String LAST_MODIFIED = "WCTCHK_Last_Modified";

        public static final String TASK_TYPE_ID = "WCTCHK_Task_Type_ID";
        public static final String ITEMNAME = "WCTCHK_Item_Name";
        public static final String DISPLAY_ORDER = "WCTCHK_Display_Order";
        public static final String DELEGATE_PREFIX = "DEL_";
    }

    @Override
    public boolean loadData(final ResultSet rs, final BaseObject item) throws SQLException {
        boolean retval = false;

        // If the base class reports no row loaded, the item-specific columns are not read and
        // false is returned unchanged.
        retval = super.loadData(rs, item);
        if (retval) {
            try {
                ((WcTaskTypeChecklistItem) item).setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
                ((WcTaskTypeChecklistItem) item).setItemName(JdbcUtility.getString(rs, Columns.ITEMNAME));
                ((WcTaskTypeChecklistItem) item).setTaskTypeID(JdbcUtility.getID(rs, Columns.TASK_TYPE_ID));

                // Reached only after all three setters succeed; a failing column read skips this
                // call and leaves the exception to the handlers below.
                item.successfulUpdate();
                retval = true;
            } catch (SQLException ex) {
                // Both handlers log and rethrow the same exception object, so callers still see
                // the original SQLException or runtime type.
                WcTaskTypeChecklistItemDB.logger.log(Level.SEVERE, "WcTaskTypeChecklistItemDB::loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                WcTaskTypeChecklistItemDB.logger.log(Level.SEVERE, "WcTaskTypeChecklistItemDB::loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    public boolean load(final AppContext ctx, final String Id, final BaseObject base)
            throws SQLException, Exception {
        // The table name is fixed here, so callers supply only the id and the target object.
        return super.load(ctx, WcTaskTypeChecklistItemDB.TABLENAME, Id, base);
    }

    @Override
    public void update(final AppContext ctx, final BaseObject base) throws SQLException, Exception {
        super.update(ctx, WcTaskTypeChecklistItemDB.TABLENAME, base);
    }

    @Override
    public void insert(final AppContext ctx, final String Id, final BaseObject base)
            throws SQLException, Exception, NameConflictException {
        super.insert(ctx, WcTaskTypeChecklistItemDB.TABLENAME, Id, base);
    }

    @Override
    protected void setupData(final SqlUpdateFormatter formatter, final BaseObject object) {
        try {
            // The values written mirror the columns read in loadData, keeping a save followed by a
            // load round-trip consistent.
            formatter.addIdField(Columns.TASK_TYPE_ID, ((WcTaskTypeChecklistItem) object).getTaskTypeID());
            formatter.addStringField(WcTaskTypeChecklistItemDB.Columns.ITEMNAME, ((WcTaskTypeChecklistItem) object)
                    .getItemName(), false);
            formatter.addIntField(Columns.DISPLAY_ORDER, ((WcTaskTypeChecklistItem) object).getDisplayOrder());
            // Deleted is named literally rather than through Columns, because it is a common field
            // also handled by the base class.
            formatter.addBooleanField("Deleted", object.isDeleted());
        } catch (Exception ex) {
            WcTaskTypeChecklistItemDB.logger.log(Level.SEVERE, "WcTaskTypeChecklistItemDB::setupData", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void saveSubitems(final AppContext ctx, final BaseObject object) throws SQLException, Exception {
    }

    public void markAsDeleted(final AppContext ctx, final String Id) throws SQLForeignKeyException, SQLException,
            Exception {
        // Soft delete by id, handing the base class the table plus the item-name column.
        super.markAsDeleted(ctx, Id, WcTaskTypeChecklistItemDB.TABLENAME, Columns.ITEMNAME, false);
    }

    /**
     * Resets per-project checklist entries for one checklist item on tasks of one task type. It
     * marks them deleted, unchecked, and clears who checked them and when, while leaving the rows
     * in place.
     */
    public void markAsDeletedByChecklistItemAndType(final AppContext ctx, final String itemID,
            final String taskTypeID) throws SQLForeignKeyException, SQLException, Exception {
        // The inner query selects the IDs of PROJECT_WCTASKS rows whose Task_type_ID equals
        // taskTypeID.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.addResultField("ID");
        formatter.setView("PROJECT_WCTASKS");
        formatter.addIdWhereField(taskTypeID, "Task_type_ID", (short) 1);
        // The statement text is captured now so it can be extended by hand and then embedded as a
        // subquery in the update below.
        String subStatementString = formatter.getStatement();

        // The project condition names the outer update table, so the subquery is correlated and
        // only valid inside that update. Example: a checklist row in project P matches only tasks
        // of project P.
        String tasksProjID = "PROJECT_WCTASKS.Project_ID";
        String specProjID = "Project_WCTask_Checklist.Project_ID";

        // restrict the subquery to tasks of the same project as the checklist entry
        subStatementString += " AND " + tasksProjID + "=" + specProjID;

        SqlUpdateFormatter updateformatter = ctx.getSqlUpdateFormatter();
        updateformatter.clear();
        updateformatter.setView("Project_WCTask_Checklist");
        updateformatter.addBooleanField("Deleted", true);
        updateformatter.addBooleanField("Is_Checked", false);
        updateformatter.addIdField("Check_User_ID", null);
        updateformatter.addIdField("Check_Date", null);
        // The subquery restricts Task_ID, and the next condition restricts Checklist_ID to itemID;
        // a row must satisfy both to be changed.
        updateformatter.addStringWhereField(subStatementString, "Task_ID", (short) 9, (short) -1);
        updateformatter.addIdWhereField(itemID, "Checklist_ID", (short) 1);

        String statementString = updateformatter.getUpdateStatement();

        Statement statement = null;
        try {
            statement = ctx.getConnection().createStatement();
            statement.executeUpdate(statementString);
        } catch (Exception ex) {
            WcTaskTypeChecklistItemDB.logger.log(Level.SEVERE, "WcTaskTypeChecklistItemDB::markAsDeletedByChecklistItemAndType", ex);
            throw ex;
        } finally {
            // Close failures are swallowed so they cannot replace an exception already thrown from
            // the update.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
            }
        }

    }

    @Override
    public void destroy(final AppContext ctx, final String Id) throws SQLException, Exception {
        // Hard removal by id, in contrast to the soft markAsDeleted.
        super.destroy(ctx, Id, WcTaskTypeChecklistItemDB.TABLENAME);
    }

    /**
     * Batch-loads the items whose IDs are in ids, excluding soft-deleted rows. It returns them in
     * result-set order, with one new item per row.
     */
    public List<WcTaskTypeChecklistItem> loadChecklistItemList(final AppContext ctx, final Collection<String> ids)
            throws SQLException {
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView(WcTaskTypeChecklistItemDB.TABLENAME);
        formatter.addIdSetWhereField(ids, "ID");
        formatter.addBooleanWhereField(false, "Deleted");

        try {
            // try to execute the statement
            try (Statement statement = ctx.getConnection().createStatement();
                    ResultSet rs = statement.executeQuery(formatter.getStatement())) {
                List<WcTaskTypeChecklistItem> items = new ArrayList<>();
                while (rs.next()) {
                    WcTaskTypeChecklistItem item = new WcTaskTypeChecklistItem();
                    loadData(rs, item);

                    items.add(item);
                }

                return items;
            }
        } catch (SQLException e) {
            WcTaskTypeChecklistItemDB.logger.log(Level.SEVERE, "WcTaskTypeChecklistItemDB::loadChecklistItemList", e);
            throw e;
        }
    }

}
