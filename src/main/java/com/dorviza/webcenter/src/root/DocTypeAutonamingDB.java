/*
 * Stores, reads and resolves per-document-type settings for autonaming, attribute category and
 * start tasks, held in the DOCTYPE_AUTONAMING table at two levels: a project row or a system-wide
 * row with no project. Reads go through loadData, which fills a DocTypeAutonaming from one result
 * row after the base class has read its own fields, and writes go through setupData, which sends
 * the same columns back. The option value 2 means "follow the system" and 0 means "not applied",
 * per the code's own comments. loadRealSettingsByProjectIDDocTypeID merges the system row into a
 * project row, and save decides between update and insert.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Table access for DocTypeAutonaming records, typed on BaseObject, so every method casts its
 * argument to DocTypeAutonaming and fails with ClassCastException if handed another kind of
 * object.
 */
public class DocTypeAutonamingDB extends BaseObjectDB<BaseObject> {
    public static final String TABLENAME = "DOCTYPE_AUTONAMING";
    public static final String CLASSNAME = "DocTypeAutonamingDB";

    private static final Logger _logger = LogMgr.getLogger(DocTypeAutonamingDB.class);

    /**
     * Column names shared by the reading code in loadData and the writing code in setupData, so a
     * rename here changes both directions at once; the option column is Autoname_Option and the
     * scope value lives in the Scope column.
     */
    public class Columns {
        public static final String PROJECT_ID = "Project_ID";
        public static final String DOCTYPE_ID = "DocType_ID";
        public static final String PREFIX = "Prefix";
        public static final String SUFFIX = "Suffix";
        public static final String COUNTER_LENGTH = "Counter_Length";
        public static final String OPTION = "Autoname_Option";
        public static final String CONTEXT = "Scope";

        public static final String CATEGORYID = "Category_Id";
        public static final String CATEGORYOPTION = "Category_Option";

        public static final String STARTTASK_NEW_TASKTYPEID = "StartTask_New_TaskTypeID";
        public static final String STARTTASK_NEW_OPTION = "StartTask_New_Option";
        public static final String STARTTASK_VERSION_TASKTYPEID = "StartTask_Version_TaskTypeID";
        public static final String STARTTASK_VERSION_OPTION = "StartTask_Version_Option";
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // Load
    // ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException {
        boolean retval = false;
        // The base class reads the common object fields first; the subclass columns are only read
        // when that succeeds.
        retval = super.loadData(rs, object);

        if (retval) {
            try {
                // Every column is read before initialize is called; in that call the category
                // option comes before the category ID and each start-task option comes before its
                // task type ID, so keep that argument order if columns are added.
                String projectID = JdbcUtility.getString(rs, Columns.PROJECT_ID);
                String docTypeID = JdbcUtility.getString(rs, Columns.DOCTYPE_ID);

                String prefix = JdbcUtility.getString(rs, Columns.PREFIX);
                String suffix = JdbcUtility.getString(rs, Columns.SUFFIX);
                int counterLength = JdbcUtility.getInt(rs, Columns.COUNTER_LENGTH);

                int option = JdbcUtility.getInt(rs, Columns.OPTION);
                int context = JdbcUtility.getInt(rs, Columns.CONTEXT);

                String categoryID = JdbcUtility.getString(rs, Columns.CATEGORYID);
                int catOption = JdbcUtility.getInt(rs, Columns.CATEGORYOPTION);

                String newTaskTypeID = JdbcUtility.getString(rs, Columns.STARTTASK_NEW_TASKTYPEID);
                int newOption = JdbcUtility.getInt(rs, Columns.STARTTASK_NEW_OPTION);

                String versionTaskTypeID = JdbcUtility.getString(rs, Columns.STARTTASK_VERSION_TASKTYPEID);
                int versionOption = JdbcUtility.getInt(rs, Columns.STARTTASK_VERSION_OPTION);

                ((DocTypeAutonaming) object).initialize(projectID, docTypeID, prefix, suffix, counterLength, option, context,
                        catOption, categoryID, newOption,
                        newTaskTypeID, versionOption, versionTaskTypeID);

                retval = true;
            } catch (SQLException ex) {
                // Failures are logged with only the message and then rethrown unchanged, so
                // callers still see the original exception type.
                _logger.logp(Level.SEVERE, CLASSNAME, "loadData", ex.getMessage());
                throw ex;
            } catch (RuntimeException ex) {
                _logger.logp(Level.SEVERE, CLASSNAME, "loadData", ex.getMessage());
                throw ex;
            }
        }
        return retval;
    }

    /**
     * Loads one row by object ID through the base class, using this table's name.
     */
    public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception {
        return super.load(ctx, TABLENAME, Id, base);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // Update/save
    // ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void update(AppContext ctx, BaseObject base) throws SQLException, Exception {
        super.update(ctx, TABLENAME, base);
    }

    /**
     * Upserts by the pair of project ID and doc type ID rather than by the object's own ID, so at
     * most one row per pair is written through this path.
     */
    public void save(AppContext ctx, BaseObject base) throws SQLException, Exception {
        DocTypeAutonaming settingToBeSaved = (DocTypeAutonaming) base;
        DocTypeAutonaming setting = loadByProjectIDDocTypeID(ctx, settingToBeSaved.getProjectID(),
                settingToBeSaved.getDocTypeID());
        // The lookup returns an object even when no row matched, so the ID-format check on its
        // object ID is what tells a stored row from a freshly built default; a stored row gives
        // its ID to the new object and is marked not deleted, which revives a soft-deleted row
        // instead of inserting a duplicate.
        if (setting != null && IdGenerator.isIDFormat(setting.getObjectID())) {
            settingToBeSaved.setObjectID(setting.getObjectID());
            settingToBeSaved.setDeleted(false);
            update(ctx, settingToBeSaved);
        } else {
            // No stored row: a new ID is taken from the site's generator for this table and the
            // object is inserted.
            String newID = ctx.getIdGenerator().getNextDocTypeAutoNamingIndex(ctx.getSiteID());
            insert(ctx, newID, settingToBeSaved);
        }
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException {
        super.insert(ctx, TABLENAME, Id, base);
    }

    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /**
     * Returns the single setting for a project and doc type, or the system-level one when
     * projectID is not in ID format; no row yields a default object instead of null. A null
     * context or a doc type ID not in ID format throws IllegalArgumentException before any query
     * runs.
     */
    public DocTypeAutonaming loadByProjectIDDocTypeID(AppContext ctx, String projectID, String docTypeID) throws SQLException, IllegalArgumentException,
            Exception {
        if (null == ctx) {
            throw new IllegalArgumentException("context parameter cannot be null");
        }

        if (!IdGenerator.isIDFormat(docTypeID)) {
            throw new IllegalArgumentException("docTypeID parameter cannot be null");
        }

        DocTypeAutonaming docTypeAutonaming = null;
        boolean retval = false;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);
            setupResultFields(formatter);
            // A project ID not in ID format, such as null, is sent as a null Project_ID condition,
            // which is how the system-level row is requested.
            if (IdGenerator.isIDFormat(projectID)) {
                formatter.addIdWhereField(projectID, Columns.PROJECT_ID, (short) 1);
            } else {
                formatter.addStringWhereField(null, Columns.PROJECT_ID, (short) 1, (short) -1);
            }
            formatter.addIdWhereField(docTypeID, Columns.DOCTYPE_ID, (short) 1);

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // Only the first matching row is used; any further rows for the same pair are ignored.
            if (rs.next()) {
                docTypeAutonaming = new DocTypeAutonaming();
                retval = loadData(rs, docTypeAutonaming);
                if (retval) {
                    // successfulUpdate is called only when loadData reports success; if it returns
                    // false the partly filled object is still returned.
                    docTypeAutonaming.successfulUpdate();
                }
            } else {
                // Defaults depend on the level: a project with no row follows the system for all
                // four groups (option 2), while the system level with no row applies none of them
                // (option 0).
                docTypeAutonaming = new DocTypeAutonaming(); // autonaming object with default values, see below
                if (IdGenerator.isIDFormat(projectID)) {
                    // in project: default is follow the system
                    docTypeAutonaming.setAutoNameOption(2);
                    docTypeAutonaming.setCategoryOption(2);
                    docTypeAutonaming.setStartTaskNewOption(2);
                    docTypeAutonaming.setStartTaskVersionOption(2);
                } else {
                    // in system: default is not apply
                    docTypeAutonaming.setAutoNameOption(0);
                    docTypeAutonaming.setCategoryOption(0);
                    docTypeAutonaming.setStartTaskNewOption(0);
                    docTypeAutonaming.setStartTaskVersionOption(0);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadByProjectID", statementString, ex);
            throw ex;
        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadByProjectID", statementString, ex);
            throw ex;
        } finally {
            // Result set and statement are closed in that order on every path; a failure while
            // closing is swallowed so it cannot hide the exception that is already propagating.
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
        return docTypeAutonaming;
    }


    /**
     * Loads every row for one project, or for the system level when projectID is null or not in ID
     * format. An empty Optional means the query matched no row that loadData accepted, not that an
     * error occurred; errors are thrown.
     */
    public Optional<Vector<DocTypeAutonaming>> loadByProjectID(AppContext ctx, String projectID) throws SQLException {
        boolean isBlankProject = false;
        // The name "blank", in any letter case, is turned into a null project so the system-level
        // rows are read, and the flag lets the loop below apply the blank-project switches from
        // the system config.
        if (projectID != null && projectID.equalsIgnoreCase("blank")) {
            isBlankProject = true;
            projectID = null;
        }

        Vector<DocTypeAutonaming> autonameList = null; // just to check if ever got results

        // ////////////////////////////////////////////////////
        // Read data from DB
        // ////////////////////////////////////////////////////
        DocTypeSystemConfig docTypeSystemConfig =  new DocTypeSystemConfig();
        (new ProfileDefaultDB()).load(ctx, docTypeSystemConfig);

        boolean retval = false;

        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView(TABLENAME);

            setupResultFields(formatter);

            // The project ID filter here goes through addStringWhereField, while
            // loadByProjectIDDocTypeID uses addIdWhereField for the same column.
            if (IdGenerator.isIDFormat(projectID)) {
                formatter.addStringWhereField(projectID, Columns.PROJECT_ID, (short) 1, (short) -1);
            } else {
                formatter.addStringWhereField(null, Columns.PROJECT_ID, (short) 1, (short) -1);
            }

            statementString = formatter.getStatement();
            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            while (rs.next()) {
                DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();
                retval = loadData(rs, docTypeAutonaming);
                if (retval) {
                    // The list is created lazily on the first accepted row, which is what lets an
                    // empty result become Optional.empty at the end.
                    if (autonameList == null) {
                        autonameList = new Vector<DocTypeAutonaming>();
                    }
                    // For the blank project, autonaming and attribute category are forced to 0
                    // when the system config turns them off for blank projects; the start-task
                    // options are left as stored.
                    if (isBlankProject) {
                        if (!docTypeSystemConfig.isAutonameDocInBlankProject()) {
                            docTypeAutonaming.setAutoNameOption(0);
                        }
                        if (!docTypeSystemConfig.applyAttCatToDocInBlankProject()) {
                            docTypeAutonaming.setCategoryOption(0);
                        }
                    }
                    docTypeAutonaming.successfulUpdate();
                    autonameList.add(docTypeAutonaming);
                }
            }
        } catch (SQLException ex) {
            _logger.logp(Level.SEVERE, CLASSNAME, "loadByProjectID", statementString, ex);
            throw ex;
        } finally {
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

        return Optional.ofNullable(autonameList);
    }

    /**
     * Builds, without saving, one default setting per enabled doc type for the given project;
     * nothing is read from this table. Prefix, suffix, category and task type IDs start as null
     * and counter length and scope as 0.
     */
    public Vector<DocTypeAutonaming> initializeDefaultDocTypeSettings(AppContext ctx, String projectID) throws SQLException {
        DocTypeListDB docTypeListDB = new DocTypeListDB();

        Vector<DocType> docTypes = new Vector<DocType>();
        docTypeListDB.loadList(ctx, docTypes, false, null);

        // the system config decides the defaults for the blank project
        ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
        DocTypeSystemConfig docTypeSystemConfig = new DocTypeSystemConfig();
        profileDefDB.load(ctx, docTypeSystemConfig);

        Vector<DocTypeAutonaming> list = new Vector<DocTypeAutonaming>();
        for (DocType docType : docTypes) {
            // Disabled doc types get no entry, so the list can be shorter than the doc type list.
            if (!docType.isEnabled()) {
                continue;
            }

            int autoNameDefaultOption = 2;
            int categoryDefaultOption = 2;
            int startTaskNewOption = 2;
            int startTaskVersionOption = 2;
            // A project in ID format keeps option 2 for every group. For a blank project each
            // group drops to 0 when its system switch is off; for example, with autonaming off and
            // the other three on, the result is 0, 2, 2, 2.
            if (!IdGenerator.isIDFormat(projectID)) {
                // blank project
                if (!docTypeSystemConfig.isAutonameDocInBlankProject()) {
                    autoNameDefaultOption = 0;
                }
                if (!docTypeSystemConfig.applyAttCatToDocInBlankProject()) {
                    categoryDefaultOption = 0;
                }
                if (!docTypeSystemConfig.applyTaskToDocInBlankProject()) {
                    startTaskNewOption = 0;
                }
                if (!docTypeSystemConfig.applyTaskToDocVersionInBlankProject()) {
                    startTaskVersionOption = 0;
                }
            }

            DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();
            docTypeAutonaming.initialize(projectID, docType.getObjectID(), null, null, 0, autoNameDefaultOption,
                    0,
                    categoryDefaultOption, null, startTaskNewOption, null, startTaskVersionOption, null);
            list.add(docTypeAutonaming);
        }

        return list;
    }

    /**
     * True only when both IDs are in ID format and the project either enables autonaming directly
     * (option 1) or follows the system (option 2) while the system row for the doc type has a
     * non-empty normalized prefix.
     */
    public boolean isProjectUsingAutonamingForDocType(AppContext ctx, String projectID, String docTypeId) throws IllegalArgumentException, SQLException,
            Exception {
        boolean usesAutonaming = false;
        if (IdGenerator.isIDFormat(docTypeId) && IdGenerator.isIDFormat(projectID)) {
            DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
            // loadByProjectIDDocTypeID returns a default object rather than null when no row
            // exists, so a missing project row arrives here as option 2 and goes on to the system
            // check.
            DocTypeAutonaming docTypeAutoname = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, projectID, docTypeId);
            if (docTypeAutoname != null) {
                if (docTypeAutoname.getAutoNameOption() == 1) {
                    usesAutonaming = true;
                } else if (docTypeAutoname.getAutoNameOption() == 2) {
                    // maybe uses the system-wide setting
                    // get the system setting for this doctype
                    DocTypeAutonaming sysDocTypeAutoname = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, null, docTypeId);
                    // only useful if prefix set
                    String prefix = sysDocTypeAutoname.getPrefixNormalized();
                    if (prefix != null && prefix.length() > 0) {
                        // presume system wide is enabled
                        usesAutonaming = true;
                    }
                }
            }
        }

        return usesAutonaming;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        // Project_ID is written only when set, so a system-level row leaves that column out of the
        // statement.
        if (((DocTypeAutonaming) object).getProjectID() != null) {
            formatter.addIdField(Columns.PROJECT_ID, (((DocTypeAutonaming) object).getProjectID()));
        }
        formatter.addIdField(Columns.DOCTYPE_ID, (((DocTypeAutonaming) object).getDocTypeID()));
        formatter.addStringField(Columns.PREFIX, (((DocTypeAutonaming) object).getPrefix()), false);
        formatter.addStringField(Columns.SUFFIX, (((DocTypeAutonaming) object).getSuffix()), false);
        formatter.addIntField(Columns.COUNTER_LENGTH, (((DocTypeAutonaming) object).getCounterLength()));
        formatter.addIntField(Columns.OPTION, (((DocTypeAutonaming) object).getAutoNameOption()));
        formatter.addIntField(Columns.CONTEXT, (((DocTypeAutonaming) object).getAutoNameScope()));

        formatter.addIdField(Columns.CATEGORYID, (((DocTypeAutonaming) object).getCategoryID()));
        formatter.addIntField(Columns.CATEGORYOPTION, (((DocTypeAutonaming) object).getCategoryOption()));

        formatter.addIdField(Columns.STARTTASK_NEW_TASKTYPEID, (((DocTypeAutonaming) object).getStartTaskNewTaskTypeID()));
        formatter.addIntField(Columns.STARTTASK_NEW_OPTION, (((DocTypeAutonaming) object).getStartTaskNewOption()));
        formatter.addIdField(Columns.STARTTASK_VERSION_TASKTYPEID, (((DocTypeAutonaming) object).getStartTaskVersionTaskTypeID()));
        formatter.addIntField(Columns.STARTTASK_VERSION_OPTION, (((DocTypeAutonaming) object).getStartTaskVersionOption()));
        // The Deleted flag is written with the rest so that save can revive a soft-deleted row by
        // setting it to false.
        formatter.addBooleanField("Deleted", object.isDeleted());
    }

    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception {
        // Do nothing
    }

    /**
     * Returns the effective settings for a project and doc type: each of the four groups still on
     * option 2 is replaced by the system row's values for that group, including the system's
     * option. For example, a project with autonaming option 2 and category option 1 whose system
     * row has prefix "DOC-" and option 1 comes back with prefix "DOC-", autonaming option 1 and
     * its own category settings.
     */
    public DocTypeAutonaming loadRealSettingsByProjectIDDocTypeID(AppContext ctx, String projectID, String docTypeID) throws SQLException,
            IllegalArgumentException, Exception {
        DocTypeAutonaming docTypeAutonaming = loadByProjectIDDocTypeID(ctx, projectID, docTypeID);

        // At the system level, a projectID not in ID format, the settings are returned as loaded
        // with no merging.
        if (IdGenerator.isIDFormat(projectID)) {
            // The system row is only queried when at least one group defers to it, which saves a
            // query when all four options are set at project level.
            boolean loadSystemSettings =
                    (docTypeAutonaming.getCategoryOption() == 2)
                            || (docTypeAutonaming.getAutoNameOption() == 2)
                            || (docTypeAutonaming.getStartTaskNewOption() == 2)
                            || (docTypeAutonaming.getStartTaskVersionOption() == 2);

            if (loadSystemSettings) {
                // With no system row this is the system default, where every option is 0, so each
                // deferring group ends up with option 0 and null or zero values.
                DocTypeAutonaming docTypeAutonamingSystem = loadByProjectIDDocTypeID(ctx, null, docTypeID);

                if (docTypeAutonaming.getCategoryOption() == 2) {
                    docTypeAutonaming.setCategoryID(docTypeAutonamingSystem.getCategoryID());
                    docTypeAutonaming.setCategoryOption(docTypeAutonamingSystem.getCategoryOption());
                }

                // Prefix, suffix, counter length, scope and option are copied together so the
                // autonaming values stay consistent with each other.
                if (docTypeAutonaming.getAutoNameOption() == 2) {
                    docTypeAutonaming.setPrefix(docTypeAutonamingSystem.getPrefix());
                    docTypeAutonaming.setSuffix(docTypeAutonamingSystem.getSuffix());
                    docTypeAutonaming.setCounterLength(docTypeAutonamingSystem.getCounterLength());
                    docTypeAutonaming.setAutoNameScope(docTypeAutonamingSystem.getAutoNameScope());
                    // The option is copied last because it is the value tested in the condition
                    // above.
                    docTypeAutonaming.setAutoNameOption(docTypeAutonamingSystem.getAutoNameOption());
                }

                if (docTypeAutonaming.getStartTaskNewOption() == 2) {
                    docTypeAutonaming.setStartTaskNewTaskTypeID(docTypeAutonamingSystem.getStartTaskNewTaskTypeID());
                    docTypeAutonaming.setStartTaskNewOption(docTypeAutonamingSystem.getStartTaskNewOption());
                }

                if (docTypeAutonaming.getStartTaskVersionOption() == 2) {
                    docTypeAutonaming.setStartTaskVersionTaskTypeID(docTypeAutonamingSystem.getStartTaskVersionTaskTypeID());
                    docTypeAutonaming.setStartTaskVersionOption(docTypeAutonamingSystem.getStartTaskVersionOption());
                }
            }
        }

        return docTypeAutonaming;
    }
}
