/*
 * Reads and writes Medium rows, each identified by a board id and a flute id, on top of
 * BaseObjectDB. The class supplies the table name and overrides the base hooks that map columns.
 * insert avoids duplicate board and flute pairs: if a matching row exists, including a
 * soft-deleted one, it revives that row and reuses its id instead of adding a new one.
 * markAsDeleted refuses to proceed while any Board row references the medium through columns M1 to
 * M4. Each method casts BaseObject to Medium, so passing another type throws ClassCastException.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

public class MediumDB extends BaseObjectDB<BaseObject> {

    public static final String TABLENAME = "Medium";

    /**
     * These column names are shared by the reading code, the where clauses and the update fields,
     * so renaming one here changes all three.
     */
    public class Columns {

        public static final String BOARDID = "boardid";
        public static final String FLUTEID = "fluteid";
    }

    /**
     * Reads the Medium-specific columns only when the base loadData returned true; otherwise it
     * returns false and leaves the board and flute ids unset. Both SQL and runtime failures are
     * logged and rethrown unchanged. A non-Medium argument raises ClassCastException here.
     */
    protected boolean loadData(ResultSet rs, BaseObject doctype) throws SQLException {
        boolean retval = false;

        retval = super.loadData(rs, doctype);
        if (retval) {
            try {
                ((Medium) doctype).setBoardID(JdbcUtility.getString(rs, Columns.BOARDID));
                ((Medium) doctype).setFluteID(JdbcUtility.getString(rs, Columns.FLUTEID));

                retval = true;
            } catch (SQLException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "MediumDB", "loadData", ex.getMessage());
                throw ex;
            } catch (RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, "MediumDB", "loadData", ex.getMessage());
                throw ex;
            }

        }

        return retval;

    }

    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * Returns the first row whose board and flute ids both match, or null when none match; any
     * further matching rows are ignored. With applyDeletedFlag false, soft-deleted rows are also
     * found.
     */
    public Medium findByBoardFluteID(AppContext ctx, String boardId, String fluteId, boolean applyDeletedFlag) throws SQLException, Exception {
        Medium medium = null;
        String statementString = "";
        ResultSet rs = null;
        Statement s = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            // Drops any conditions left on the formatter obtained from ctx before this query is
            // built.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdWhereField(boardId, Columns.BOARDID, (short) 1);
            formatter.addIdWhereField(fluteId, Columns.FLUTEID, (short) 1);
            if (applyDeletedFlag) {
                formatter.addBooleanWhereField(false, "Deleted");
            }
            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();

            rs = s.executeQuery(statementString);
            if (rs.next()) {
                medium = new Medium();
                loadData(rs, medium);
                // Marks the object as freshly read, so it starts out unmodified.
                medium.setLoaded(true);
                medium.setModified(false);
            }

        } catch (SQLException ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "MediumDB", "findByBoardFluteId", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "MediumDB", "findByBoardFluteId", statementString, ex);
            throw ex;
        } finally {
            // A failure while closing is swallowed so that it cannot replace the returned medium
            // or the exception already being thrown.
            try {

                if (rs != null) {
                    rs.close();
                }

                if (s != null) {
                    s.close();
                }

            } catch (SQLException e) {
            }
        }

        return medium;
    }

    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        // The lookup passes false so soft-deleted rows also match. For example, with a deleted row
        // X for board B and flute F, inserting B/F undeletes X and gives base X's id; no new row
        // is written, and Id is not used.
        Medium existMedium = findByBoardFluteID(ctx, ((Medium) base).getBoardID(), ((Medium) base).getFluteID(), false);
        if (existMedium == null) {

            super.insert(ctx, TABLENAME, Id, base);
        } else {
            boolean isDeleted = existMedium.isDeleted();
            if (isDeleted) {
                unmarkAsDeleted(ctx, existMedium.getObjectID(), TABLENAME);
            }
            // Only the id is taken over; the other field values of base are not written to the
            // existing row.
            base.setObjectID(existMedium.getObjectID());
        }
    }

    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    protected void setupResultFields(SqlSelectFormatter formatter) {

    }

    /**
     * Writes board id, flute id and the Deleted flag. Because this hook declares no checked
     * exceptions, any failure is logged and wrapped in RuntimeException.
     */
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {

        try {
            formatter.addStringField(Columns.BOARDID, ((Medium) object).getBoardID(), false);
            formatter.addStringField(Columns.FLUTEID, ((Medium) object).getFluteID(), false);
            formatter.addBooleanField("Deleted", object.isDeleted());

        } catch (Exception ex) {
            LogMgr.getLogger().logp(Level.SEVERE, "FluteDB", "setupData", ex.getMessage());
            throw new RuntimeException(ex);

        }
    }

    protected void saveSubitems(AppContext ctx, BaseObject base) throws SQLException, Exception {

    }

    /**
     * The usage check runs before any change, so an in-use medium stays untouched and the caller
     * receives SQLForeignKeyException.
     */
    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception, SQLForeignKeyException {
        boolean isInUse = isInUse(ctx, Id);

        if (isInUse) {
            throw new SQLForeignKeyException("Medium is in use by other objects");
        }

        markAsDeleted(ctx, Id, TABLENAME, null, false);
    }

    /**
     * Checks the four Board reference columns in order and stops at the first hit, so it runs
     * between one and four queries.
     */
    public boolean isInUse(AppContext ctx, String Id) throws SQLException, Exception {
        boolean retval = existByForeignKey(ctx, "Board", "M1", Id);

        if (!retval) {
            retval = existByForeignKey(ctx, "Board", "M2", Id);
        }

        if (!retval) {
            retval = existByForeignKey(ctx, "Board", "M3", Id);
        }

        if (!retval) {
            retval = existByForeignKey(ctx, "Board", "M4", Id);
        }

        return retval;
    }

    public void destroy(AppContext ctx, String Id) throws SQLException, Exception {
        boolean isInUse = isForceCascadeDelete(ctx);

        if (isInUse) {
        }

        // Unlike markAsDeleted, this removal path runs no isInUse check before calling the base
        // destroy.
        destroy(ctx, Id, TABLENAME);
    }

}
