/*
 * Keeps attribute definitions in the Attributes table and mirrors them in static in-memory caches
 * that the rest of the application reads without a database trip. Row loading goes through
 * loadData for base-table columns or loadViewData for ATTR_-prefixed view columns, and setupData
 * supplies the columns written by insert and update. Each successful insert or update is pushed
 * into the ID and lowercase-name caches through cacheUpdate, while destroy evicts them. A
 * separate, lazily built set records attribute IDs used as milestones, gathered from five other
 * data classes. Deletion first checks a set of referencing tables, or with the force variant
 * soft-deletes the referencing rows before the attribute itself.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.AttributeErrorTags;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class AttributeDB
        extends BaseObjectDB<BaseObject> implements IDestroy {
    /**
     * Used both as the view for selects and as the table for insert, update, delete and timestamp
     * writes.
     */
    public static final String TABLENAME = "Attributes";
    private static final Logger _logger = LogMgr.getLogger(AttributeDB.class);

    /**
     * Keyed by attribute object ID; shared by every instance and thread, with Hashtable
     * synchronizing each single call but not sequences of calls.
     */
    private static Hashtable<String, Attribute> attributesCache = new Hashtable<>();
    /**
     * Keyed by the lowercased attribute name, so "FileName" and "filename" share one slot and the
     * last attribute stored for that key wins.
     */
    private static Hashtable<String, Attribute> attributeNameCache = new Hashtable<>();
    /**
     * Stays null until populateMilestoneAttributesCache finishes; null-checks elsewhere cover the
     * window before that.
     */
    private static Set<String> milestoneAttributesCache = null;

    /**
     * Column names of the base table, read by loadData and written by setupData.
     */
    public class Columns {
        public static final String Name = "AttributeName";
        public static final String Description = "Description";
        public static final String Unit = "Unit_Type_id";
        public static final String RSet = "RSet_Id";
        public static final String Type = "Attr_Type";
        public static final String DefaultExpression = "DefExp";
        public static final String DocReferenceMode = "Doc_Reference_Mode";
        public static final String ReferenceCategoryID = "Reference_Category_Id";
        public static final String LanguageTag = "languageTag";
        public static final String RightToLeft = "RightToLeft";
    }

    /**
     * Prefixed aliases of the same columns, so an attribute can be read from a joined view next to
     * another object's columns without a name clash.
     */
    public class ViewColumns {
        public static final String ID = "ATTR_ID";
        public static final String Deleted = "ATTR_Deleted";
        public static final String LastModified = "ATTR_last_modified";
        public static final String Name = "ATTR_AttributeName";
        public static final String Description = "ATTR_Description";
        public static final String Unit = "ATTR_Unit_Type_id";
        public static final String RSet = "ATTR_RSet_Id";
        public static final String Type = "ATTR_Type";
        public static final String DefaultExpression = "ATTR_DefExp";
        public static final String DocReferenceMode = "ATTR_DocRefMode";
        public static final String ReferenceCategoryID = "ATTR_RefCategory_Id";
        public static final String LanguageTag = "ATTR_languageTag";
        public static final String RightToLeft = "ATTR_RightToLeft";
    }

    /**
     * Adds no result fields, so queries built here carry no explicit field list from this class.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }

    /**
     * Adds every attribute from the list load into both caches without clearing them first, so
     * entries already present stay unless a loaded attribute with the same ID or lowercased name
     * replaces them.
     */
    static public void populateAttributesCache(AppContext ctx) throws SQLException, Exception {
        AttributeListDB attributeListDB = new AttributeListDB();
        Vector<Attribute> attributes = new Vector<>();
        attributeListDB.loadList(ctx, attributes, null);
        for (Attribute attribute : attributes) {
            attributesCache.put(attribute.getObjectID(), attribute);
            attributeNameCache.put(attribute.getName().toLowerCase(), attribute);
        }
    }

    /**
     * Strings that fail the ID-format check return null before the cache is consulted; an unknown
     * but valid ID also returns null.
     */
    public static Attribute getAttribute(String attrID) {
        if (!IdGenerator.isIDFormat(attrID)) {
            return null;
        }
        return attributesCache.get(attrID);
    }

    /**
     * Populate Milestone Attributes cache
     */
    public static synchronized void populateMilestoneAttributesCache(AppContext ctx) {
        try {
            if (milestoneAttributesCache == null) {
                // A concurrent set because add and remove happen later from unsynchronized methods
                // while other threads read it.
                Set<String> temporaryMilestoneAttributesCache = Sets.newConcurrentHashSet();
                ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
                ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
                DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();
                ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
                ProjectDB projectDB = new ProjectDB();

                temporaryMilestoneAttributesCache.addAll(complexApprovalRuleDB.loadMilestoneAttributeIds(ctx));
                temporaryMilestoneAttributesCache.addAll(complexApprovalStageDB.loadMilestoneAttributeIds(ctx));
                temporaryMilestoneAttributesCache.addAll(docVersionApprovalInfoDB.loadMilestoneAttributeIds(ctx));
                temporaryMilestoneAttributesCache.addAll(projectWcTaskDB.loadMilestoneAttributeIds(ctx));
                temporaryMilestoneAttributesCache.addAll(projectDB.loadMilestoneAttributeIds(ctx));

                // Published only after all five loads succeed, so a failure leaves the field null
                // and the next call tries the whole build again.
                milestoneAttributesCache = temporaryMilestoneAttributesCache;
            }
        } catch (Exception ex) {
            // Any failure, checked or not, is wrapped with the original message and cause.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to populate the milestone attributes cache " + ex.getMessage(), ex);
        }
    }

    /**
     * Builds the set on first use, so the first caller pays for five database loads; a malformed
     * ID gives false, and a failed build throws instead of answering.
     */
    public static Boolean isMilestoneAttribute(AppContext ctx, String attrID) {
        populateMilestoneAttributesCache(ctx);
        return IdGenerator.isIDFormat(attrID) && milestoneAttributesCache != null && milestoneAttributesCache.contains(attrID);
    }

    public static void addMilestoneAttributeToCache(AppContext ctx, String attributeId) {
        // The set is built before the add, because adding to a null field would be skipped and the
        // ID lost.
        if(IdGenerator.isIDFormat(attributeId)) {
            populateMilestoneAttributesCache(ctx);
            if (milestoneAttributesCache != null) {
                milestoneAttributesCache.add(attributeId);
            }
        }
    }

    /**
     * Use with Care. Only supposed to be used with unique attribute names like "FileName"
     */
    public static Attribute findAttributeByName(String name) {
        // The lookup is case-insensitive because keys are lowercased; a null name throws
        // NullPointerException from toLowerCase.
        return attributeNameCache.get(name.toLowerCase());
    }

    /**
     * Use with Care. Only supposed to be used with unique attribute names
     */
    public static List<String> getAttrIdsByName(String[] attributeNames) {
        // Names with no cached match are skipped, so the result can be shorter than the input,
        // e.g. three names with one unknown give two IDs in input order.
        List<String> attrIds = new ArrayList<>();
        for (String attributeName : attributeNames) {
            Attribute attribute = findAttributeByName(attributeName);
            if(attribute != null) {
                attrIds.add(attribute.getObjectID());
            }
        }
        return attrIds;
    }

    @Override
    protected boolean loadData(ResultSet rs, BaseObject object)
            throws SQLException {
        boolean retval = false;

        // The base class reads the common fields first; attribute columns are read only if that
        // succeeded, and false is returned unchanged otherwise.
        retval = super.loadData(rs, object);
        if (retval) {
            try {
                // The object must be an Attribute; a ClassCastException is a RuntimeException and
                // is logged and rethrown below.
                Attribute attribute = (Attribute) object;

                attribute.setName(JdbcUtility.getString(rs, Columns.Name));
                attribute.setDescription(JdbcUtility.getString(rs, Columns.Description));
                attribute.setUnitTypeID(JdbcUtility.getString(rs, Columns.Unit));
                attribute.setRestrictedSetID(JdbcUtility.getID(rs, Columns.RSet));
                attribute.setType(JdbcUtility.getInt(rs, Columns.Type));
                attribute.setDefaultExpression(JdbcUtility.getString(rs, Columns.DefaultExpression));
                attribute.setDocReferenceMode(JdbcUtility.getShort(rs, Columns.DocReferenceMode));
                attribute.setReferenceCategoryID(JdbcUtility.getID(rs, Columns.ReferenceCategoryID));

                attribute.setLanguageTag(JdbcUtility.getString(rs, Columns.LanguageTag));
                attribute.setRightToLeft(JdbcUtility.getBoolean(rs, Columns.RightToLeft));

                retval = true;
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            } catch (RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }
        return retval;
    }

    static public void setupViewResultFields(SqlSelectFormatter formatter) {
        formatter.addResultField(ViewColumns.ID);
        formatter.addResultField(ViewColumns.Deleted);
        formatter.addResultField(ViewColumns.LastModified);
        formatter.addResultField(ViewColumns.Name);
        formatter.addResultField(ViewColumns.Description);
        formatter.addResultField(ViewColumns.Unit);
        formatter.addResultField(ViewColumns.RSet);
        formatter.addResultField(ViewColumns.Type);
        formatter.addResultField(ViewColumns.DefaultExpression);
        formatter.addResultField(ViewColumns.DocReferenceMode);
        formatter.addResultField(ViewColumns.ReferenceCategoryID);
        formatter.addResultField(ViewColumns.LanguageTag);
        formatter.addResultField(ViewColumns.RightToLeft);
    }

    /**
     * Unlike loadData, this sets ID, deleted flag and timestamp itself from the view aliases and
     * does not call the base class; the fields read must match those added by
     * setupViewResultFields.
     */
    public boolean loadViewData(ResultSet rs, BaseObject object)
            throws SQLException {
        boolean retval = false;

        try {
            Attribute attribute = (Attribute) object;

            attribute.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
            attribute.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.Deleted));
            // Read straight from the ResultSet, so a null column leaves a null timestamp.
            attribute.setModTimeStamp(rs.getTimestamp(ViewColumns.LastModified));
            attribute.setName(JdbcUtility.getString(rs, ViewColumns.Name));
            attribute.setDescription(JdbcUtility.getString(rs, ViewColumns.Description));
            attribute.setUnitTypeID(JdbcUtility.getString(rs, ViewColumns.Unit));
            attribute.setRestrictedSetID(JdbcUtility.getID(rs, ViewColumns.RSet));
            attribute.setType(JdbcUtility.getInt(rs, ViewColumns.Type));
            attribute.setDefaultExpression(JdbcUtility.getString(rs, ViewColumns.DefaultExpression));
            attribute.setDocReferenceMode(JdbcUtility.getShort(rs, ViewColumns.DocReferenceMode));
            attribute.setReferenceCategoryID(JdbcUtility.getID(rs, ViewColumns.ReferenceCategoryID));
            attribute.setLanguageTag(JdbcUtility.getString(rs, ViewColumns.LanguageTag));
            attribute.setRightToLeft(JdbcUtility.getBoolean(rs, ViewColumns.RightToLeft));
            retval = true;
            return retval;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadViewData", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadViewData", ex);
            throw ex;
        }
    }

    public boolean load(AppContext ctx, String Id, BaseObject base)
            throws SQLException {
        return super.load(ctx, TABLENAME, Id, base);
    }

    /**
     * The list is cleared first, then filled in the order of the input IDs; IDs not found are
     * skipped and a repeated ID adds the same object twice, e.g. ids [B, A, B] with both found
     * give [B, A, B].
     */
    public boolean loadByIds(AppContext ctx, List<String> ids, List<Attribute> list) throws SQLException {
        list.clear();
        Map<String, Attribute> result = new HashMap<>();
        boolean retval = loadByIds(ctx, ids, result);
        // maintain order from input array
        for (String id : ids) {
            Attribute att = result.get(id);
            if (att != null) {
                list.add(att);
            }
        }
        return retval;
    }

    /**
     * A null or empty ID collection clears the map and returns true without a query; otherwise the
     * map is not cleared, so found attributes are added to what it already holds.
     */
    public boolean loadByIds(AppContext ctx, Collection<String> ids, Map<String, Attribute> results) throws SQLException {
        if (!CollectionUtils.checkForValue(ids)) {
            results.clear();
            return true;
        }

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // Each batch from CollectionUtils.batch is sent as its own statement, which keeps the ID
        // list in any single where clause to at most 999 entries.
        for (List<String> idList : CollectionUtils.batch(ids, 999)) {
            // The formatter comes from the context and is reused for each batch, so it must be
            // cleared before each query is built.
            formatter.clear();
            formatter.setView(TABLENAME);
            formatter.addIdSetWhereField(idList, "ID");

            try (Statement statement = ctx.getConnection().createStatement();
                 ResultSet resultSet = statement.executeQuery(formatter.getStatement())) {
                while (resultSet.next()) {
                    Attribute attribute = new Attribute();
                    // A failed row load returns false at once, leaving rows from earlier rows and
                    // batches already in the map.
                    if (!loadData(resultSet, attribute)) {
                        return false;
                    }
                    // Marks the freshly loaded object as matching the database before it is handed
                    // out.
                    attribute.successfulUpdate();
                    results.put(attribute.getObjectID(), attribute);
                }
            }
        }
        return true;
    }

    /**
     * Defaults to a case-sensitive name match.
     */
    public boolean loadByName(AppContext ctx, String objectName, BaseObject base)
            throws SQLException {
        boolean caseSensitive = true;
        return loadByName(ctx, objectName, base, caseSensitive);
    }

    public boolean loadByName(AppContext ctx, String objectName, BaseObject base, boolean caseSensitive)
            throws SQLException {
        // The target is cleared first, so on no match it is left empty and false is returned.
        base.clear();
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        boolean retval = false;

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            formatter.clear();
            formatter.setView(TABLENAME);

            setupResultFields(formatter);

            // The case-insensitive path uppercases the name and passes different trailing
            // arguments to the formatter than the exact-match path.
            if (!caseSensitive) {
                formatter.addStringWhereField(objectName.toUpperCase(), Columns.Name, (short) 1, (short) 4);
            } else {
                formatter.addStringWhereField(objectName, Columns.Name, (short) 1, (short) -1);
            }
            // Deleted attributes are excluded, so a soft-deleted attribute with the same name is
            // never returned.
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField(Columns.Name);

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);

            // Only the first row in name order is loaded; further matches are ignored.
            if (rs.next()) {
                retval = loadData(rs, base);
                if (retval) {
                    base.successfulUpdate();
                }
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadByName", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadByName", ex);
            throw ex;
        } finally {
            // Close failures are swallowed so they cannot hide an exception already thrown from
            // the try block.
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
        return retval;
    }

    public boolean loadByNames(AppContext ctx, Collection<String> names, Collection<Attribute> result) throws SQLException {

        boolean retval = true;
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;

        // An empty collection clears the result and returns true without a query; a null
        // collection throws NullPointerException here.
        if (names.isEmpty()) {
            result.clear();
            return true;
        }

        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();

            formatter.clear();
            formatter.setView(TABLENAME);

            setupResultFields(formatter);
            // With several names, each gets its own where field, with connector and grouping set
            // by position. For names [a, b, c]: a gets connector 2 and grouping 1, b gets
            // connector 2 and grouping 0, and c, being last, gets connector 1 and grouping 2.
            if (names.size() > 1) {
                int ctr = 0;
                for (String name : names) {
                    int connector = 2;
                    short grouping = 0;
                    if (++ctr == 1) {
                        grouping = 1;
                    } else if (ctr == names.size()) {
                        grouping = 2;
                        connector = 1;
                    }
                    formatter.addStringWhereField(name, Columns.Name, (short) 1, (short) 4, connector, grouping);
                }
            } else {
                for (String name : names) {
                    formatter.addStringWhereField(name, Columns.Name, (short) 1, (short) 4);
                }
            }
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();

            s = ctx.getConnection().createStatement();
            rs = s.executeQuery(statementString);
            // Cleared only after the query runs, so a failing query leaves the caller's collection
            // as it was.
            result.clear();
            // Stops at the first row that fails to load and returns false, keeping the attributes
            // already added.
            while (rs.next() && retval) {
                Attribute attribute = new Attribute();
                retval = loadData(rs, attribute);
                if (retval) {
                    attribute.successfulUpdate();
                    result.add(attribute);
                }
            }

        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadByNames", ex);
            throw ex;
        } catch (RuntimeException ex) {
            _logger.log(Level.SEVERE, "loadByNames", ex);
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
        return retval;
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
        try {
            Attribute attribute = (Attribute) object;

            // All ten attribute columns are written on every save, not only the changed ones.
            formatter.addStringField(Columns.Name, attribute.getName(), false);
            formatter.addStringField(Columns.Description, attribute.getDescription(), false);
            formatter.addIdField(Columns.Unit, attribute.getUnitTypeID());
            formatter.addIdField(Columns.RSet, attribute.getRestrictedSetID());
            formatter.addIntField(Columns.Type, attribute.getType());
            formatter.addStringField(Columns.DefaultExpression, attribute.getDefaultExpression(), false);
            formatter.addShortField(Columns.DocReferenceMode, attribute.getDocReferenceMode());
            formatter.addIdField(Columns.ReferenceCategoryID, attribute.getReferenceCategoryID());
            formatter.addStringField(Columns.LanguageTag, attribute.getLanguageTag(), false);
            formatter.addBooleanField(Columns.RightToLeft, attribute.isRightToLeft());
            // The deleted flag is written along with the other columns. An exception while filling
            // the formatter is logged and rethrown.
            formatter.addBooleanField("Deleted", attribute.isDeleted());
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "setupData", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void update(AppContext ctx, BaseObject base)
            throws SQLException, Exception, NameConflictException {
        // Unmodified objects are skipped entirely: no name check, no write, no cache or dirty
        // marking.
        if (!base.isModified()) {
            return;
        }
        // The object's own ID is passed along with its name, so a rename is refused with
        // NameConflictException when the new name is already in use.
        if (super.checkNameOnUpdate(ctx, TABLENAME, Columns.Name, ((Attribute) base).getName(), ((Attribute) base).getObjectID())) {
            throw new NameConflictException("Name is in use.");
        }
        // The row is written before the cache changes, so a failed write leaves the cache as it
        // was.
        super.update(ctx, TABLENAME, base);
        cacheUpdate((Attribute) base);
        // Categories and task types that use this attribute are marked dirty by attribute ID.
        CategoryDB.markCategoryAsDirty(ctx, base.getObjectID());
        WcTaskTypeDB.markTaskTypeAsDirty(ctx, base.getObjectID());
    }

    /**
     * Replaces the ID entry and removes the old name key only if it still points to the previous
     * object, then stores the new name. Renaming "Width" to "Breadth" drops "width" and adds
     * "breadth"; if "width" now maps to another attribute, that entry is kept.
     */
    static public void cacheUpdate(Attribute attr) {
        Attribute old = attributesCache.put(attr.getObjectID(), attr);
        if (old != null) {
            attributeNameCache.remove(old.getName().toLowerCase(), old);
        }
        attributeNameCache.put(attr.getName().toLowerCase(), attr);
    }

    /**
     * Removes the old name key whatever attribute it currently maps to; an attribute not in the ID
     * cache leaves both caches unchanged.
     */
    static public void cacheDelete(Attribute attr) {
        Attribute old = attributesCache.remove(attr.getObjectID());
        if (old != null) {
            attributeNameCache.remove(old.getName().toLowerCase());
        }
    }

    @Override
    public void insert(AppContext ctx, String Id, BaseObject base)
            throws SQLException, Exception, NameConflictException {
        // Any existing row with the same name blocks the insert before anything is written.
        if (super.existByName(ctx, TABLENAME, Columns.Name, ((Attribute) base).getName())) {
            throw new NameConflictException("Name is in use.");
        }
        super.insert(ctx, TABLENAME, Id, base);
        // The cache gets the same object the caller holds, so later changes to it are visible
        // through the cache.
        cacheUpdate((Attribute) base);
    }

    public void markAsDeleted(AppContext ctx, String Id)
            throws InUseException, SQLException, Exception {
        // Uses all three usage checks; InUseException is thrown from inside the lambda, which
        // compiles only because it is unchecked, and it stops the method before anything changes.
        Optional<ErrorTag> inUserErrorTag = isInUse(ctx, Id);
        inUserErrorTag.ifPresent(eTag -> {
            throw new InUseException(eTag, "Attribute is in use.");
        });
        CategoryDB.markCategoryAsDirty(ctx, Id);
        WcTaskTypeDB.markTaskTypeAsDirty(ctx, Id);
        // A soft delete; the ID and name caches are not touched here, only the milestone set
        // below.
        super.markAsDeleted(ctx, Id, TABLENAME, Columns.Name, false);
        if (milestoneAttributesCache != null) {
            milestoneAttributesCache.remove(Id);
        }
    }

    /**
     * 28 is 4 + 8 + 0x10, so project, document and task usages are all checked, and the
     * cascading-list check below also runs.
     */
    private Optional<ErrorTag> isInUse(AppContext ctx, String Id) throws SQLException {
        // project (4), document (8) and task (0x10) usages
        return isInUse(ctx, Id, 28);
    }

    /**
     * Stops at the first referencing table found; later tables are skipped once depFound is true.
     * For typeCheck 12 only project and document tables are searched, and the table shared by both
     * runs if either bit is set.
     */
    public Optional<ErrorTag> isInUse(AppContext ctx, String Id, int typeCheck) throws SQLException {
        ErrorTag errorTag = null;
        boolean depFound = false;
        boolean checkProject = (typeCheck & 4) != 0;
        boolean checkDoc = (typeCheck & 8) != 0;
        boolean checkTask = (typeCheck & 0x10) != 0;

        if (checkProject) {
            depFound = existByForeignKey(ctx, "Project_Attributes", "Attr_Id", Id);
        }
        if (!depFound && checkDoc) {
            depFound = existByForeignKey(ctx, "Doc_Attributes", "Attr_Id", Id);
        }
        if (!depFound && checkTask) {
            depFound = existByForeignKey(ctx, "Project_WCTask_Specifications", "Attr_Id", Id);
        }
        if (!depFound && checkDoc) {
            depFound = existByForeignKey(ctx, "Doc_Subversion_Attributes", "Attr_Id", Id);
        }
        if (!depFound && checkDoc) {
            depFound = existByForeignKey(ctx, "DocRefAttr_Properties", "Attr_Id", Id);
        }
        if (!depFound && (checkDoc || checkProject)) {
            depFound = existByForeignKey(ctx, "Attribute_Category_Map", "Attr_Id", Id);
        }
        if (!depFound && checkTask) {
            depFound = existByForeignKey(ctx, "WCTask_Type_Specification_Map", "Attr_Id", Id);
        }
        if (!depFound && checkDoc) {
            depFound = existByForeignKey(ctx, "Userfield_Attribute_Map", "Attribute_Id", Id);
        }
        // Runs only when typeCheck is exactly 28, so a caller passing 12 or 0x10 never gets the
        // cascading-list tag.
        if (!depFound && typeCheck == 28) {
            if (existByForeignKey(ctx, "List_Cascading_Columns", "Attribute_ID", Id)) {
                errorTag = AttributeErrorTags.ATTERROR_ATTRIBUTE_IN_USE_BY_CASCADINGLIST_CONFIG;
            }
        }

        // A general usage hit sets the general tag; the cascading-list tag is possible only when
        // no general usage was found.
        if (depFound) {
            errorTag = AttributeErrorTags.ATTERROR_ATTRIBUTE_IN_USE;
        }
        // An empty Optional means no usage was found for the checked kinds.
        return Optional.ofNullable(errorTag);
    }

    /**
     * Soft-deletes the referencing rows in eight tables with no usage check, then soft-deletes the
     * attribute and drops it from the milestone set.
     */
    public void markAsDeletedForce(AppContext ctx, String Id)
            throws SQLException, Exception {
        markAsDeletedByForeignKey(ctx, "Project_Attributes", Id);
        markAsDeletedByForeignKey(ctx, "Doc_Attributes", Id);
        markAsDeletedByForeignKey(ctx, "Doc_Subversion_Attributes", Id);
        markAsDeletedByForeignKey(ctx, "Project_WCTask_Specifications", Id);
        markAsDeletedByForeignKey(ctx, "WCTask_Type_Specification_Map", Id);
        markAsDeletedByForeignKey(ctx, "DocRefAttr_Properties", Id);
        // Categories and task types are marked dirty before their mapping rows are removed.
        CategoryDB.markCategoryAsDirty(ctx, Id);
        WcTaskTypeDB.markTaskTypeAsDirty(ctx, Id);
        markAsDeletedByForeignKey(ctx, "Attribute_Category_Map", Id);
        markAsDeletedByForeignKey(ctx, "Userfield_Attribute_Map", Id);
        super.markAsDeleted(ctx, Id, TABLENAME, Columns.Name, false);
        if (milestoneAttributesCache != null) {
            milestoneAttributesCache.remove(Id);
        }
    }

    /**
     * Maps each known table to the name of its column holding the attribute ID;
     * Userfield_Attribute_Map and List_Cascading_Columns use a differently spelled column, and an
     * unlisted table leaves the map empty.
     */
    private void markAsDeletedByForeignKey(AppContext ctx, String tableName, String Id)
            throws SQLException, Exception {
        Hashtable<String, String> foreignKeyTable = new Hashtable<String, String>();

        if (tableName.equalsIgnoreCase("Project_Attributes")) {
            foreignKeyTable.put("Attr_Id", Id);
        } else if (tableName.equalsIgnoreCase("Doc_Attributes")) {
            foreignKeyTable.put("Attr_Id", Id);
        } else if (tableName.equalsIgnoreCase("Project_WCTask_Specifications")) {
            foreignKeyTable.put("Attr_Id", Id);
        } else if (tableName.equalsIgnoreCase("Doc_Subversion_Attributes")) {
            foreignKeyTable.put("Attr_Id", Id);
        } else if (tableName.equalsIgnoreCase("DocRefAttr_Properties")) {
            foreignKeyTable.put("Attr_Id", Id);
        } else if (tableName.equalsIgnoreCase("Attribute_Category_Map")) {
            foreignKeyTable.put("Attr_Id", Id);
        } else if (tableName.equalsIgnoreCase("Userfield_Attribute_Map")) {
            foreignKeyTable.put("Attribute_Id", Id);
        } else if (tableName.equalsIgnoreCase(("WCTask_Type_Specification_Map"))) {
            foreignKeyTable.put("Attr_Id", Id);
        } else if (tableName.equalsIgnoreCase(("List_Cascading_Columns"))) {
            foreignKeyTable.put("Attribute_ID", Id);
        }

        // The map of column to ID selects which rows of the table are soft-deleted.
        super.markAsDeletedByForeignKey(ctx, foreignKeyTable, tableName, null, false);

    }

    /**
     * Scans the whole ID cache with Objects.equals, so a null rsID matches every cached attribute
     * with no restricted set; the order of the IDs follows Hashtable iteration and is not fixed.
     */
    public static List<String> findAttributesByRSID(String rsID) {
        return attributesCache.entrySet().stream()
                .filter(entry -> Objects.equals(entry.getValue().getRestrictedSetID(), rsID))
                .map(entry -> entry.getKey())
                .collect(Collectors.toList());
    }

    @Override
    public void destroy(AppContext ctx, String Id)
            throws SQLException {
        try {
            /** delete entries also in Attribute_Category_Map */
            super.destroyByForeignKey(ctx, "Attr_Id", Id, "Attribute_Category_Map");

            super.destroy(ctx, Id, TABLENAME);
            // Both caches are cleaned only after the row delete returns. An SQLException from
            // either delete is logged here and passed on to the caller.
            Attribute attr = attributesCache.get(Id);
            attributesCache.remove(Id);
            if (attr != null) {
                // The name key is removed whatever attribute it now maps to.
                attributeNameCache.remove(attr.getName().toLowerCase());
            }
        } catch (SQLException x) {
            _logger.log(Level.SEVERE, "destroy", x);
            throw x;
        }
    }

    /**
     * Attributes have no sub-items to save.
     */
    @Override
    protected void saveSubitems(AppContext ctx, BaseObject object)
            throws SQLException, Exception {
    }

    /**
     * Fixes the table to Attributes for the base-class timestamp update.
     */
    protected void updateRecordTimestamp(AppContext ctx, String Id, Timestamp ts) throws SQLException {
        updateRecordTimestamp(ctx, TABLENAME, Id, ts);
    }
}
