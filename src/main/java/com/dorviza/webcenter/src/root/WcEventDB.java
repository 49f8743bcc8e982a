/*
 * Persists WcEvent objects in the wc_Events table through BaseObjectDB. setupData turns an event
 * into column values for insert and update, and loadData maps a table row back onto an event after
 * the base class has read the shared fields. A second path, setupViewResultFields with
 * loadViewData, reads the same data from view columns with E_ prefixes, and it sets the shared ID,
 * deleted and timestamp fields itself. insert checks the name and language string and rejects
 * duplicate names before anything is written. loadEventsByType builds a filtered, optionally
 * ordered select and loads each row with loadData.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.IncompleteObjectException;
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
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WcEventDB extends BaseObjectDB<BaseObject> implements IDestroy {

    private static final Logger log = LogMgr.getLogger(WcEventDB.class);
    /*
     * Standard names and functions
     */
    public static final String TABLENAME = "wc_Events";

    /**
     * Column names of wc_Events; setupData and loadData use the same set and must change together.
     */
    public class Columns {

        public static final String NAME = "Event_name";
        public static final String LANGUAGE_STRING = "Event_Language_Str";
        public static final String TYPE = "Event_Type";
        public static final String FIRE_HISTORY_EVENT = "Fire_History_Event";
        public static final String FIRE_MAIL_EVENT = "Fire_Mail_Event";
        public static final String DISPLAY_LANGUAGE_STRING = "Display_Lang_Str";
        public static final String NOTIFY_AT = "NotifyAt";
        public static final String DISPLAY_ORDER = "Display_Order";
        
        /**
         * Written by setupData and read by loadData, but it has no counterpart in ViewColumns.
         */
        public static final String SYNCTOWF = "syncToWF";
    }

    /**
     * Names as they appear in the view; setupViewResultFields selects exactly these and
     * loadViewData reads them back.
     */
    public class ViewColumns {

        public static final String ID = "E_ID";
        public static final String DELETED = "E_Deleted";
        public static final String LAST_MODIFIED = "E_Last_Modified";
        public static final String NAME = "E_Event_Name";
        public static final String LANGUAGE_STRING = "E_LanguageString";
        public static final String TYPE = "E_event_Type";
        public static final String FIRE_HISTORY_EVENT = "E_Fire_History_Event";
        public static final String FIRE_MAIL_EVENT = "E_Fire_Mail_Event";
        public static final String DISPLAY_LANGUAGE_STRING = "E_Display_Lang_Str";
        public static final String NOTIFY_AT = "E_NotifyAt";
        public static final String DISPLAY_ORDER = "E_Display_Order";
    }

    /**
     * Static, so a caller can add these eleven view columns to its own query and then load each
     * row with loadViewData; the two lists must stay in step.
     */
    public static void setupViewResultFields(SqlSelectFormatter formatter, boolean setDistinct) {
        formatter.setDistinct(setDistinct);
        formatter.addResultField(ViewColumns.ID);
        formatter.addResultField(ViewColumns.DELETED);
        formatter.addResultField(ViewColumns.LAST_MODIFIED);
        formatter.addResultField(ViewColumns.NAME);
        formatter.addResultField(ViewColumns.LANGUAGE_STRING);
        formatter.addResultField(ViewColumns.TYPE);
        formatter.addResultField(ViewColumns.FIRE_HISTORY_EVENT);
        formatter.addResultField(ViewColumns.FIRE_MAIL_EVENT);
        formatter.addResultField(ViewColumns.DISPLAY_LANGUAGE_STRING);
        formatter.addResultField(ViewColumns.NOTIFY_AT);
        formatter.addResultField(ViewColumns.DISPLAY_ORDER);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
               
    }

    @Override
    public boolean loadData(ResultSet rs, BaseObject event) throws SQLException {
        boolean retval = false;

        // The base class reads the shared columns first, and the event fields are filled only when
        // it reports success.
        retval = super.loadData(rs, event);
        if (retval) {
            try {
                ((WcEvent) event).setName(JdbcUtility.getString(rs, Columns.NAME));
                ((WcEvent) event).setLanguageString(JdbcUtility.getString(rs, Columns.LANGUAGE_STRING));
                ((WcEvent) event).setType(JdbcUtility.getInt(rs, Columns.TYPE));
                ((WcEvent) event).setFireHistoryEvent(JdbcUtility.getBoolean(rs, Columns.FIRE_HISTORY_EVENT));
                ((WcEvent) event).setFireMailEvent(JdbcUtility.getBoolean(rs, Columns.FIRE_MAIL_EVENT));
                ((WcEvent) event).setDisplayLanguageString(JdbcUtility.getString(rs, Columns.DISPLAY_LANGUAGE_STRING));
                ((WcEvent) event).setNotifyAt(JdbcUtility.getInt(rs, Columns.NOTIFY_AT));
                ((WcEvent) event).setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
                 ((WcEvent) event).setSyncWithWorkflow(JdbcUtility.getBoolean(rs, Columns.SYNCTOWF));

                // Called after all setters, which in WcEventBase flag the object as modified on
                // any change, so whatever it records comes after loading has finished.
                event.successfulUpdate();
                retval = true;
            } catch (SQLException ex) {
                log.log(Level.SEVERE, "WcEventDB::loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                log.log(Level.SEVERE, "WcEventDB::loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Does not call the base loader, because the view names the shared columns differently, so it
     * sets the object ID, deleted flag and timestamp itself.
     */
    public boolean loadViewData(ResultSet rs, BaseObject event) throws Exception {
        boolean retval = false;

        try {

            ((WcEvent) event).setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
            ((WcEvent) event).setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
            ((WcEvent) event).setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));

            ((WcEvent) event).setName(JdbcUtility.getString(rs, ViewColumns.NAME));
            ((WcEvent) event).setLanguageString(JdbcUtility.getString(rs, ViewColumns.LANGUAGE_STRING));
            ((WcEvent) event).setType(JdbcUtility.getInt(rs, ViewColumns.TYPE));
            ((WcEvent) event).setFireHistoryEvent(JdbcUtility.getBoolean(rs, ViewColumns.FIRE_HISTORY_EVENT));
            ((WcEvent) event).setFireMailEvent(JdbcUtility.getBoolean(rs, ViewColumns.FIRE_MAIL_EVENT));
            ((WcEvent) event).setDisplayLanguageString(JdbcUtility.getString(rs, ViewColumns.DISPLAY_LANGUAGE_STRING));
            ((WcEvent) event).setNotifyAt(JdbcUtility.getInt(rs, ViewColumns.NOTIFY_AT));
            ((WcEvent) event).setDisplayOrder(JdbcUtility.getInt(rs, ViewColumns.DISPLAY_ORDER));

            event.successfulUpdate();
            // Reached only when every read succeeded; any failure is logged and rethrown instead
            // of returning false.
            retval = true;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "WcEventDB::loadViewData", ex);
            throw ex;
        }
        return retval;
    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    @Override
    public void setupData(SqlUpdateFormatter formatter, BaseObject event) {

        // The name is the only string field written with true as the third argument; the language
        // strings pass false.
        formatter.addStringField(Columns.NAME, ((WcEvent) event).getName(), true);
        formatter.addStringField(Columns.LANGUAGE_STRING, ((WcEvent) event).getLanguageString(), false);
        formatter.addIntField(Columns.TYPE, ((WcEvent) event).getType());
        formatter.addBooleanField(Columns.FIRE_HISTORY_EVENT, ((WcEvent) event).isFireHistoryEvent());
        formatter.addBooleanField(Columns.FIRE_MAIL_EVENT, ((WcEvent) event).isFireMailEvent());
        formatter.addBooleanField(Columns.SYNCTOWF, ((WcEvent) event).isSyncWithWorkflow());
        formatter.addStringField(Columns.DISPLAY_LANGUAGE_STRING, ((WcEvent) event).getDisplayLanguageString(), false);
        formatter.addIntField(Columns.NOTIFY_AT, ((WcEvent) event).getNotifyAt());
        formatter.addIntField(Columns.DISPLAY_ORDER, ((WcEvent) event).getDisplayOrder());
        // The deleted flag is written with every insert and update, so an event marked deleted in
        // memory keeps that state when saved.
        formatter.addBooleanField("Deleted", event.isDeleted());

    }

    /**
     * Validation runs in order: an empty name, then an empty language string, each throws a plain
     * Exception before any database access. Only then is the name looked up, and a match throws
     * NameConflictException, so no row is inserted on any of these paths.
     */
    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, IncompleteObjectException, NameConflictException {
        String eventName = ((WcEvent) base).getName();
        String langString = ((WcEvent) base).getLanguageString();
        if ((eventName == null) || (eventName.length() == 0)) {
            throw new Exception("User name cannot be empty");
        }
        if ((langString == null) || (langString.length() == 0)) {
            throw new Exception("Event Language string cannot be empty");
        }
        // Check for namespace duplication
        if (super.existByName(ctx, TABLENAME, Columns.NAME, eventName)) {
            throw new NameConflictException("Name is in use.");
        }
        

        super.insert(ctx, TABLENAME, Id, base);

    }

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    /**
     * removes the event from the database; SQL errors are logged and
     * rethrown.
     */
    @Override
    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {

        // Only SQLException is logged here; any other exception from the base call passes up
        // without a log entry.
        try {
            // A SQL failure is logged and rethrown, so the caller knows the row may still exist.
            super.destroy(ctx, Id, TABLENAME);
        } catch (SQLException x) {
            log.log(Level.SEVERE, "WcEventDB::destroy", x);
            throw x;
        }
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject user) throws SQLException, Exception {

    }

    /**
     * Delegates to the base class with this table and the name column; the base method may raise
     * SQLForeignKeyException.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, SQLForeignKeyException, Exception {
        super.markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);
    }

    /**
     * Get a list of WcEvent by type.
     *
     * @param ctx
     * @param types - if this collection contains values, only events of these
     * types are loaded
     * @param order
     * @param filterTaskEvents - whether or not to filter non-task-syncing
     * events.
     * @return
     * @throws java.sql.SQLException
     */
    public List<WcEvent> loadEventsByType(AppContext ctx, List<Integer> types, boolean order, boolean filterTaskEvents) throws SQLException {
        // The formatter is taken from the context and cleared so that no earlier query's fields or
        // conditions leak into this one.
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();

        formatter.setView(TABLENAME);

        // The type filter is added only when the list holds values, so null or an empty list loads
        // events of every type.
        if (CollectionUtils.checkForValue(types)) {
            formatter.addIntSetWhereField(types, Columns.TYPE, 1, (short) 0);
        }
        
        if (filterTaskEvents) {
            // compares the event type against type 4
            formatter.addIntWhereField(4, Columns.TYPE, (short) 6, (short) -1);
        }

        // Without ordering, the rows come back in whatever order the database returns them.
        if (order) {
            // should be ordered as follows: 
            // event_type, then display order      
            formatter.addOrderByField(Columns.TYPE);
            formatter.addOrderByField(Columns.DISPLAY_ORDER);
        }

        // try-with-resources closes both the result set and the statement on every path, including
        // when loadData throws.
        try (Statement s = ctx.getConnection().createStatement();
                ResultSet rs = s.executeQuery(formatter.getStatement())) {
            List<WcEvent> events = new ArrayList<>();
            while (rs.next()) {
                // A new WcEvent per row, so each list entry is a separate object filled by
                // loadData.
                WcEvent event = new WcEvent();
                loadData(rs, event);
                events.add(event);
            }//end while
            return events;
        } catch (SQLException e) {           
            throw e;
        }
    }

    public List<WcEvent> loadNonActiveEventsByType(AppContext ctx) throws SQLException {
        // Passes the single type -1, with no ordering and no task filter, so the result is every
        // row whose event type is -1, deleted or not, since no Deleted condition is added.
        return loadEventsByType(ctx, Arrays.asList(new Integer[]{-1}), false, false);
    }

}
