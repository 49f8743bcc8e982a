/*
 * Builds, checks and takes apart row ids of the form five-digit site id, underscore, ten-digit
 * iterator (for example "00012_0000000345"), and hands out new ids per site. Static helpers check
 * ids against a regex, split them into site and iterator parts, and derive filestore subdirectory
 * paths from the leading iterator digits. Each instance generator asks an IdGeneratorAPI proxy for
 * the next index under a named field for the site, then formats the result with buildId. The proxy
 * comes from a static no-argument factory method that is loaded by class name. That method handle
 * is cached in a static field, while the proxy it returns is cached per instance. ensureID and
 * newID pick the generator for a record's class through a map filled at class load from
 * SuppliesIDFor annotations.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.wcr.sso.mgmt.BaseRecord;
import com.dorviza.wcr.sso.mgmt.BaseTable;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.wcr.sso.mgmt.SuppliesIDFor;
import com.dorviza.webcenter.filestore.FilestoreMigration;
import com.dorviza.webcenter.hacks.IdGeneratorAPI;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Generate proper left-padded iterators for table rows.
 */
public class IdGenerator {

    private static final Logger log = LogMgr.getLogger(IdGenerator.class);

    /**
     * Reflective handle to the factory method that yields the proxy. It is cached once found, but
     * it stays null after a failed lookup, so the next getProxyGen call tries the load again.
     */
    private static java.lang.reflect.Method proxyGen;

    /**
     * Loads the factory method by class name through this class's own class loader on the first
     * successful call and returns the cached handle after that. Every call logs a warning, even
     * when the handle is already cached. Any failure, such as a missing class or no public
     * no-argument method of that name, is logged at SEVERE and swallowed, so the caller receives
     * null.
     */
    private static java.lang.reflect.Method getProxyGen() {
        log.warning("making use of deprecated class");
        if (proxyGen == null)
            try {
                // getMethod finds only public methods, and the empty parameter array means the
                // target must take no arguments. getProxy later invokes it with a null receiver,
                // so it must also be static.
                java.lang.reflect.Method m =  IdGenerator.class.getClassLoader().loadClass("com.dorviza.webcenter.sql.IdGeneratorBean").getMethod("doNotUseThisMethod", new Class[]{});
                proxyGen = m;
            } catch (Exception e) {
                String m = "Failed to aquire access to IdGeneratorBean";
                log.log(Level.SEVERE, m, e);
            }
        return proxyGen;
    }

    /**
     * Number of digits in the site part. pattern, FullIDLength, padding and the slicing in
     * extractSubDir all derive from it, so changing it makes existing ids stop matching.
     */
    public static final int SiteIDLength = 5;
    /**
     * Number of digits in the iterator part. Ten digits can hold values larger than
     * Integer.MAX_VALUE (2147483647), which is why getIndex can fail on ids that pass isIDFormat.
     */
    public static final int IDLength = 10;

    /**
     * Total id length, 5 + 1 + 10 = 16, counting the underscore separator.
     */
    public static final int FullIDLength = SiteIDLength + 1 + IDLength;

    /**
     * Null is rejected before matching, and matches() requires the whole string to fit.
     * "00012_0000000345" passes, while " 00012_0000000345" (leading space) and "0012_0000000345"
     * (four site digits) both fail.
     */
    public static boolean isIDFormat(String inputString) {
        return inputString != null && pattern.matcher(inputString).matches();
    }
    /**
     * Maps anything not in id format to null before comparing. As a result null, "" and "abc" all
     * compare equal to one another, while a valid id equals only an identical valid id string.
     */
    public static boolean equals(final String id1, final String id2) {
        final String id1Prepared = isIDFormat(id1) ? id1 : null;
        final String id2Prepared = isIDFormat(id2) ? id2 : null;
        return Objects.equals(id1Prepared, id2Prepared);
    }

    /**
     * Constructed from SiteIDLength and IDLength.
     *
     */
    public static final Pattern pattern = Pattern.compile("\\d{" + SiteIDLength + "}_\\d{" + IDLength + "}");
    /**
     * Equal to buildId(1, 1): site 1 padded to five digits, an underscore, and iterator 1 padded
     * to ten digits.
     */
    public static final String InitialId = "00001_0000000001";

    /**
     * Keys are exact runtime classes, so a subclass of a mapped record class finds no entry. The
     * map is written only in the static block below and is read afterwards by newID.
     */
    private static final Map<Class<? extends BaseRecord<?, ?>>, java.lang.reflect.Method> methodMap = new HashMap<Class<? extends BaseRecord<?, ?>>, java.lang.reflect.Method>();
    // maps each record class to the method annotated with SuppliesIDFor for it
    static {
        // getMethods returns public methods only, including inherited ones, so an annotation on a
        // non-public method is never seen. In this class only the two SSO generators carry the
        // annotation, so these are the only record classes newID can serve.
        for (java.lang.reflect.Method m : IdGenerator.class.getMethods()) {
            SuppliesIDFor id = m.getAnnotation(SuppliesIDFor.class);
            if (id != null) {
                // If two methods name the same record class, the one visited last wins, and
                // getMethods guarantees no particular order.
                methodMap.put(id.value(), m);
            }
        }
    }


    /**
     * Per-instance cache of the id source. It is volatile so a value set by one thread is visible
     * to others. Null means the proxy has not been obtained yet or the factory returned null.
     */
    volatile IdGeneratorAPI proxy;

    /**
     * Fetches the proxy lazily by invoking the static factory. Every failure, including a null
     * Method from getProxyGen that makes invoke throw NullPointerException, surfaces as an
     * unchecked RuntimeException wrapping the cause. No lock is taken, so two threads that both
     * see null may each invoke the factory; the later assignment is the one kept.
     */
    IdGeneratorAPI getProxy() {
        if (proxy == null) {
            try {
                // A null return from the factory leaves proxy null, so the next call tries again
                // instead of caching the failure.
                proxy = (IdGeneratorAPI)getProxyGen().invoke(null, new Object[]{});
            } catch (Exception e) {
                // Wrapping in RuntimeException means the generators, although they declare only
                // SQLException, can fail unchecked when the proxy is unavailable.
                throw new RuntimeException(e);
            }
        }
        return proxy;
    }

    /**
     * Returns the first (IDLength - FilestoreMigration.DIGIT_CUTTOFF) digits of the iterator part of an id.
     * @param objectID The ObjectID to get the subpath from.
     * @return String the subpath, or the unaltered objectID when it is not in id format.
     */
    public static String extractSubDir(String objectID) {
        if (isIDFormat(objectID)) {
            // Slices from index SiteIDLength + 1 = 6, just past the underscore, and keeps IDLength
            // - FilestoreMigration.DIGIT_CUTTOFF characters, the leading digits of the iterator.
            // For "00012_0000345678" the last DIGIT_CUTTOFF iterator digits are dropped, so ids
            // that differ only in those trailing digits share one subdirectory name.
            return objectID.substring(SiteIDLength + 1, SiteIDLength + 1 + (IDLength - FilestoreMigration.DIGIT_CUTTOFF));
        }
        // Input not in id format, including null, is returned unchanged, so callers can get back
        // the whole string or null rather than a digit prefix.
        return objectID;
    }


    /**
     * Joins root and the iterator prefix from extractSubDir using File, which inserts the platform
     * separator. For input not in id format the root itself is returned rather than a subpath.
     */
    public static String constructFullPathToSubDir(String root, String objectID) {
        if (isIDFormat(objectID)) {
            return new File(root, extractSubDir(objectID)).getPath();
        }
        return root;
    }


    /**
     * Reports whether a proxy can be obtained, loading it as a side effect. The RuntimeException
     * from getProxy is logged and turned into false; since nothing failed is cached, a later call
     * can still succeed.
     */
    public boolean isInited() {
        try {
            return getProxy() != null;
        } catch (Exception e) {
            log.log(Level.SEVERE, "not succesfully inited", e);
            return false;
        }
    }

    /**
     * The internal method that actually gives the next iterator for the specified site and field.
     */
    private int getNextAvailibleIndex(int siteId, String fieldName) throws SQLException {
        // Every generator funnels through here, and the field name string is the only thing passed
        // to the proxy besides the site id. Any SQLException from the proxy propagates unchanged,
        // while a proxy that cannot be obtained raises the RuntimeException from getProxy instead.
        return getProxy().getNextAvailibleIndex(siteId, fieldName);
    }

    /**
     * Returns the iterator part of an id as a number. This is the part after
     * the "_", as opposed to the siteID part before it.
     * @return returns 0 if the id is not a correct pattern.
     */
    public static int getIndex(String id) {
        if (isIDFormat(id)) {
            // Parses the ten characters after the underscore as an int, dropping leading zeros:
            // "00012_0000000345" gives 345. Iterators above 2147483647, such as
            // "00012_9999999999", still pass isIDFormat and make parseInt throw
            // NumberFormatException.
            return Integer.parseInt(id.substring(id.indexOf("_") + 1));
        }
        // 0 doubles as the not-an-id marker, so callers cannot tell it apart from a valid id whose
        // iterator is all zeros.
        return 0;
    }

    /**
     * Returns the iterator part of an id. This is the part after
     * the "_", as opposed to the siteID part before it.
     * @return returns null if the id is not a correct pattern.
     */
    public static String getIterator(String id) {
        if (isIDFormat(id)) {
            // Keeps the padded digits as text, for example "0000000345", which avoids the int
            // range limit of getIndex.
            return id.substring(id.indexOf("_") + 1);
        }
        return null;
    }

    /**
     * Returns the siteID part of an id. This is the part before the "_",
     * as opposed to the iterator part after it.
     * @return returns 0 if the id is not a correct pattern.
     */
    public static int getSiteID(String id) {
        if (isIDFormat(id)) {
            // Five digits always fit in an int, so this parse cannot overflow: "00012_0000000345"
            // gives 12. A result of 0 comes back both for malformed input and for site 00000.
            return Integer.parseInt(id.substring(0, id.indexOf("_")));
        }
        return 0;
    }

    /**
     * Produces the padded site prefix with its trailing underscore, for example 12 gives "00012_",
     * ready to be followed by an iterator.
     */
    public static String generateSiteID(int siteId) {
        return generateSiteIDSB(siteId).toString();
    }
    /**
     * Returns the builder rather than a String so buildId can keep appending the iterator to the
     * same buffer.
     */
    private static StringBuilder generateSiteIDSB(int siteId) {
        StringBuilder buf = padding(siteId, SiteIDLength, new StringBuilder());
        buf.append("_");
        return buf;
    }

    /**
     * Builds an ID from the zero-padded site id and the zero-padded index, separated by "_".
     */
    public static String buildId(int siteId, int index) {
        // Pads the index to ten digits after the site prefix: buildId(12, 345) gives
        // "00012_0000000345". Values wider than their field are appended whole, not truncated, so
        // a site id of 123456 or a negative number yields a string that isIDFormat rejects.
        StringBuilder buf = padding(index, IDLength, generateSiteIDSB(siteId));
        return buf.toString();
    }
    /**
     * Appends number left-padded with zeros so that digits characters are added after whatever the
     * builder already holds. The target length is measured from the builder's current length,
     * which is what lets it pad the iterator field after the site prefix.
     */
    private static StringBuilder padding(int number, int digits, StringBuilder builder) {
        String temp = Integer.toString(number);
        int finalLength = builder.length() + digits;
        int tempLength = temp.length();
        // Adds zeros until just enough room remains for the text of number; for 345 in ten places
        // that is seven zeros. If the number's text is as long as digits or longer, no zeros are
        // added. A minus sign counts as a character, so -5 in five places becomes "000-5".
        while (builder.length() < finalLength - tempLength)
            builder.append("0");

        builder.append(temp);
        return builder;
    }

    /**
     * Each generator pairs one field name with buildId: it requests an index for the site under
     * that name and formats it as a full id. All the generators below follow these same two steps
     * and differ only in the field name.
     */
    public String getNextUserRoleID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastUserRoleIndex");
        // Any non-negative int has at most ten digits, so a non-negative index always fits the
        // iterator field. Only a negative index from the proxy, or a site id above 99999, produces
        // a string isIDFormat rejects.
        return buildId(siteId, index);
    }

    public String getNextUserInGroupID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastUsersInGroupIndex");
        return buildId(siteId, index);
    }

    public String getNextInnerGroupInGroupID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastInnerGroupsInGroupIndex");
        return buildId(siteId, index);
    }

    public String getNextUserID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastUserIndex");
        return buildId(siteId, index);
    }

    public String getNextUserProfileID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProfileIndex");
        return buildId(siteId, index);
    }

    public String getNextCompanyID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCompanyIndex");
        return buildId(siteId, index);
    }

    public String getNextLocationID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastLocationIndex");
        return buildId(siteId, index);
    }

    public String getNextGroupID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastGroupIndex");
        return buildId(siteId, index);
    }

    public String getNextGroupRoleID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastGroupRoleIndex");
        return buildId(siteId, index);
    }

    public String getNextGroupManagementHistoryID(int siteID) throws SQLException {
        int index = getNextAvailibleIndex(siteID, "LastGroupMgmntHistoryIndex");
        return buildId(siteID, index);
    }

    public String getNextSystemHistoryID(int siteID) throws SQLException {
        int index = getNextAvailibleIndex(siteID, "LastSystemHistoryIndex");
        return buildId(siteID, index);
    }

    public String getNextRestrictedSetID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastRSetIndex");
        return buildId(siteId, index);
    }

    public String getNextRestrictedSetValueID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastRSetValueIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectUserMemberID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjUserIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectGroupMemberID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjGrpIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectUserPermissionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjUserPermIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectGroupPermissionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjGroupPermIndex");
        return buildId(siteId, index);
    }

    public String getNextCustomProjStatusID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCustomProjStatusIndex");
        return buildId(siteId, index);
    }

    public String getNextProjStatusesListIndexID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjStatusesListIndex");
        return buildId(siteId, index);
    }

    public String getNextFolderUserPermissionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastFolderUserPermIndex");
        return buildId(siteId, index);
    }

    public String getNextFolderGroupPermissionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastFolderGroupPermIndex");
        return buildId(siteId, index);
    }

    public String getNextDocTypeID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocTypeIndex");
        return buildId(siteId, index);
    }

    /**
     * Uses LastRoleDefIndex, the same field name as getNextRoleDefinitionID, so both methods
     * request indices under one name for a given site.
     */
    public String getNextRoleID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastRoleDefIndex");
        return buildId(siteId, index);
    }

    public String getNextMenuID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastMenuIndex");
        return buildId(siteId, index);
    }

    public String getNextAttributeID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastAttributeIndex");
        return buildId(siteId, index);
    }

    public String getNextAttributeUnitID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastAttributeUnitIndex");
        return buildId(siteId, index);
    }

    public String getNextCategoryID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCategoryIndex");
        return buildId(siteId, index);
    }

    public String getNextCharacteristicID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCharacteristicIndex");
        return buildId(siteId, index);
    }

    public String getNextDocumentID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocumentIndex");
        return buildId(siteId, index);
    }

    public String getNextCompanyTypeID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCompanyTypeIndex");
        return buildId(siteId, index);
    }

    public String getNextDocVersionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocVerIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjectIndex");
        return buildId(siteId, index);
    }

    /**
     * Shares the LastRoleDefIndex field name with getNextRoleID.
     */
    public String getNextRoleDefinitionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastRoleDefIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectFolderID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastFolderIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectCharacteristicID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjCharIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectAttributeID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjAttrIndex");
        return buildId(siteId, index);
    }

    public String getNextFavoriteProjectID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastFavoritesIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectDocID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjDocIndex");
        return buildId(siteId, index);
    }

    public String getNextAttributeCategoryID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastAttrCatMapIndex");
        return buildId(siteId, index);
    }

    public String getNextDocAttributeID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocAttrIndex");
        return buildId(siteId, index);
    }

    public String getNextPerspectiveID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPerspectiveIndex");
        return buildId(siteId, index);
    }

    public String getNextDownloadFormatID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDownloadFormatIndex");
        return buildId(siteId, index);
    }

    public String getNextDownloadUserPermissionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDownloadUserPermIndex");
        return buildId(siteId, index);
    }

    public String getNextDownloadGroupPermissionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDownloadGroupPermIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectTaskID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjectTaskIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectTaskDocID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjectDocTaskIndex");
        return buildId(siteId, index);
    }

    public String getNextProjTaskUserPermID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjTaskUserPermIndex");
        return buildId(siteId, index);
    }

    public String getNextProjTaskGroupPermID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjTaskGroupPermIndex");
        return buildId(siteId, index);
    }

    public String getNextSavedSearchID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastSavedSearchIndex");
        return buildId(siteId, index);
    }

    public String getNextCartID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCartIndex");
        return buildId(siteId, index);
    }

    public String getNextCartItemID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCartItemIndex");
        return buildId(siteId, index);
    }

    /**
     * Lacks the getNext prefix but, like the others, requests a new index from the proxy on every
     * call rather than reading an existing id.
     */
    public String getProjTaskParamID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjTaskParamIndex");
        return buildId(siteId, index);
    }

    public String getNextApprovalStatusID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastApprovalStatusIndex");
        return buildId(siteId, index);
    }

    /**
     * Its field name LastApprovalCommentIndex is also passed by getNextPageListUserApprovalIndex.
     */
    public String getNextApprovalCommentID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastApprovalCommentIndex");
        return buildId(siteId, index);
    }

    /**
     * This field name uses underscores, unlike most others here; the string reaches the proxy
     * exactly as written.
     */
    public String getDocApprovalRuleID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "Last_Doc_Approval_Rule_Index");
        return buildId(siteId, index);
    }

    public String getDocApproverID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "Last_Doc_Approver_Index");
        return buildId(siteId, index);
    }

    public String getProjectApprovalRuleID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "Last_Proj_Aprl_Rule_Index");
        return buildId(siteId, index);
    }

    public String getProjectApproverID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "Last_Project_Approver_Index");
        return buildId(siteId, index);
    }

    public String getNextDocApprovalInfoID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocApprovalInfoIndex");
        return buildId(siteId, index);
    }

    public String getNextDocVersionApprovalInfoID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocVerAppInfoIndex");
        return buildId(siteId, index);
    }

    public String getProjThreadID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjThreadIndex");
        return buildId(siteId, index);
    }

    public String getProjThreadMsgID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjThreadMesgIndex");
        return buildId(siteId, index);
    }

    public String getDocThreadID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocThreadIndex");
        return buildId(siteId, index);
    }

    public String getDocThreadMsgID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocThreadMesgIndex");
        return buildId(siteId, index);
    }

    public String getDocTaskID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocTaskIndex");
        return buildId(siteId, index);
    }

    public String getDocVersionAnnotationID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocVerAnnotationIndex");
        return buildId(siteId, index);
    }

    public String getUserTodoListID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastUserTodoIndex");
        return buildId(siteId, index);
    }

    public String getWcTaskTypeID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcTaskTypeIndex");
        return buildId(siteId, index);
    }

    public String getWcTaskTypeSpecificationID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcTaskTypeSpecIndex");
        return buildId(siteId, index);
    }

    public String getProjWcTaskID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjWcTaskIndex");
        return buildId(siteId, index);
    }

    public String getProjWcTaskDocID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjWcTaskDocIndex");
        return buildId(siteId, index);
    }

    public String getProjWcTaskAttrValueID(int siteId) throws SQLException {
        // The field name is LastProjWcTaskSpecIndex even though the method name speaks of
        // attribute values; only the field string reaches the proxy.
        int index = getNextAvailibleIndex(siteId, "LastProjWcTaskSpecIndex");
        return buildId(siteId, index);
    }

    public String getWcTaskTypeCheckID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcTaskTypeCheckIndex");
        return buildId(siteId, index);
    }

    public String getProjWcTaskCheckID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcTaskCheckIndex");
        return buildId(siteId, index);
    }

    public String getWcTaskTypeStatusID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcTaskTypeStatusIndex");
        return buildId(siteId, index);
    }

    public String getProjWcTaskThreadID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjWcTaskThreadIndex");
        return buildId(siteId, index);
    }

    public String getProjWcTaskThreadMessageID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjWcTaskThreadMesgIndex");
        return buildId(siteId, index);
    }

    public String getNextEventID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastEventIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectEventID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjEventHistIndex");
        return buildId(siteId, index);
    }

    public String getNextDocEventID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocEventIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectHistoryID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjHistoryIndex");
        return buildId(siteId, index);
    }

    public String getNextUserManagementHistoryID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastUserMgmntHistoryIndex");
        return buildId(siteId, index);
    }

    public String getNextWcStatusID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcStatusIndex");
        return buildId(siteId, index);
    }

    public String getNextWcReportID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcReportIndex");
        return buildId(siteId, index);
    }

    public String getNextWcReportOutputSetupID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcReportOutputSetupIndex");
        return buildId(siteId, index);
    }

    public String getNextWcReportGroupPermissionsID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcReportGroupPermIndex");
        return buildId(siteId, index);
    }

    public String getNextMgrCompanyVisID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastMgrCompanyVisIndex");
        return buildId(siteId, index);
    }

    public String getNextPushThroughFolderID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPushThroughFolderIndex");
        return buildId(siteId, index);
    }

    /**
     * Returns a full id string, not a bare integer index, despite the Index suffix in its name;
     * the same holds for every other generator ending in Index.
     */
    public String getNextPageListDocPropertiesIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPLDocumentIndex");
        return buildId(siteId, index);
    }

    public String getNextPageListDocVersionPropertiesIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPLDocVersionIndex");
        return buildId(siteId, index);
    }

    public String getNextPageListPagePropertiesIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPLPageApprovalIndex");
        return buildId(siteId, index);
    }

    /**
     * Passes LastApprovalCommentIndex, the field name also used by getNextApprovalCommentID, so
     * ids from both methods come from indices requested under one name.
     */
    public String getNextPageListUserApprovalIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastApprovalCommentIndex");
        return buildId(siteId, index);
    }

    public String getNextPageListUserApprovalStatusAndPagesIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPLUserApprovalSTPIndex");
        return buildId(siteId, index);
    }
    public String getNextWcTaskRelationIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWcTasksRelationsIndex");
        return buildId(siteId, index);
    }

    public String getNextDocStoreIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocStoreIndex");
        return buildId(siteId, index);
    }

    public String getNextDocVersionStoreIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocVerStoreIndex");
        return buildId(siteId, index);
    }

    public String getNextDocSubVersionStoreIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocSubVerStoreIndex");
        return buildId(siteId, index);
    }

    public String getNextDocSubVersionAttrIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocSubVerAttrIndex");
        return buildId(siteId, index);
    }

    public String getNextFluteIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastFluteIndex");
        return buildId(siteId, index);
    }

    public String getNextMediumIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastMediumIndex");
        return buildId(siteId, index);
    }

    public String getNextBoardIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastBoardIndex");
        return buildId(siteId, index);
    }

    public String getNextBoardFolderIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastBoardFolderIndex");
        return buildId(siteId, index);
    }

    public String getNextHierBoardIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastHierBoardIndex");
        return buildId(siteId, index);
    }

    public String getNextBoardLocationVisIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastBoardLocationVisIndex");
        return buildId(siteId, index);
    }

    public String getNextDocCharIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocCharIndex");
        return buildId(siteId, index);
    }

    public String getNextDocSubVersionCharIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocSubCharIndex");
        return buildId(siteId, index);
    }

    public String getNextProjDocBomIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjDocBomIndex");
        return buildId(siteId, index);
    }


    public String getNextProjFolderThumbnailIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjFolderThumbIndex");
        return buildId(siteId, index);
    }

    public String getNextPerspectiveTypeIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPerspTypeIndex");
        return buildId(siteId, index);
    }

    public String getNextCAppRuleIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCAppRuleIndex");
        return buildId(siteId, index);
    }

    public String getNextCAppStageIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCAppStageIndex");
        return buildId(siteId, index);
    }

    public String getNextCStageApproverIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCStageApproverIndex");
        return buildId(siteId, index);
    }

    public String getNextCAppMasterIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCAppMasterIndex");
        return buildId(siteId, index);
    }

    public String getNextHPSectionIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastHPSectionIndex");
        return buildId(siteId, index);
    }

    public String getNextHPSectionRoleGroupIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastHPSectionRoleGroupIndex");
        return buildId(siteId, index);
    }

    public String getNextDefaultHPSectionSetupIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDefaultHPSectionSetupIndex");
        return buildId(siteId, index);
    }

    public String getNextUserHPSectionSetupIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastUserHPSectionSetupIndex");
        return buildId(siteId, index);
    }

    public String getNextCompanyHPSectionSetupIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCompanyHPSectionSetupIndex");
        return buildId(siteId, index);
    }

    public String getNextCompanyHPSimpleGUIFlagIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCompHPSimpleGUIIndex");
        return buildId(siteId, index);
    }

    public String getNextHPSectionUserPrefsIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastHPSectionUserPrefsIndex");
        return buildId(siteId, index);
    }

    public String getNextProjectWFConnectionIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjectWFConIndex");
        return buildId(siteId, index);
    }

    public String getNextDocTypeAutoNamingIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocTypeAutoNamingIndex");
        return buildId(siteId, index);
    }

    public String getNextUserfieldAttributeMapIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastUserfieldAttributeMapIndex");
        return buildId(siteId, index);
    }

    public String getNextCharacteristicMapIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCharacteristicMapIndex");
        return buildId(siteId, index);
    }

    public String getNextPredefinedRSetMapIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPredefinedRSetMapIndex");
        return buildId(siteId, index);
    }

    public String getNextProjCreationRoleSetupIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjCreationRoleSetupIndex");
        return buildId(siteId, index);
    }

    public String getNextWaitTriggerIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWaitTriggerIndex");
        return buildId(siteId, index);
    }

    public String getNextExternalWebConnectionIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastExternalWebConfigIndex");
        return buildId(siteId, index);
    }

    public String getNextDAMConnectionIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDAMConnectionIndex");
        return buildId(siteId, index);
    }

    public String getNextQAToolIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastQAToolIndex");
        return buildId(siteId, index);
    }

    public String getNextDocumentDAMLinkIndex(int siteId) throws SQLException {
        // This field name has no Index suffix; it is passed as written.
        int index = getNextAvailibleIndex(siteId, "LastDocumentDAMLink");
        return buildId(siteId, index);
    }

    public String getNextWCListIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWCListIndex");
        return buildId(siteId, index);
    }

    public String getNextRoleToRoleAssignRightIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastRoleToRoleAssignRightIndex");
        return buildId(siteId, index);
    }

    public String getNextTemplateConfSetupIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastTemplateConfigSetupIndex");
        return buildId(siteId, index);
    }

    /**
     * The annotation registers this method in methodMap, making it the generator newID calls for
     * SSOInstanceConfigRecord. Removing the annotation or making the method non-public would leave
     * newID with no generator for that record class.
     */
    @SuppliesIDFor(SSOInstanceConfigRecord.class)
    public String getNextSsoInstanceConfigIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastSsoInstanceConfigIndex");
        return buildId(siteId, index);
    }

    /**
     * Registers this method in methodMap as the generator for SSOUserConfigRecord; it must stay
     * public and keep exactly this signature, because newID invokes it with one int argument.
     */
    @SuppliesIDFor(SSOUserConfigRecord.class)
    public String getNextSsoUserConfigIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastSsoUserConfigIndex");
        return buildId(siteId, index);
    }

    public String getNextSessionTrackerId(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastSessionTrackerIndex");
        return buildId(siteId, index);
    }

    public String getNextFailedLoginRecordId(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastFailedLoginRecordIndex");
        return buildId(siteId, index);
    }

    public String getNextDocRefAttrId(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocRefAttrIndex");
        return buildId(siteId, index);
    }
    public String getNextDocRefAttrPropId(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocRefAttrPropIndex");
        return buildId(siteId, index);
    }
    public String getNextSavedSearchVisibilityIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastSSVisibilityIndex");
        return buildId(siteId, index);
    }
    public String getNextRuleEngineRuleIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastRuleEngineRulesIndex");
        return buildId(siteId, index);
    }
    public String getNextRuleEngineRulesCollectionIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastRERulesCollectionIndex");
        return buildId(siteId, index);
    }
    public String getNextRuleEngineCollectionID(int siteId) throws SQLException {
        // This field name, and the one in getNextRuleEngineTriggerID, ends in ID rather than
        // Index; both are passed as written.
        int index = getNextAvailibleIndex(siteId, "LastRECollectionID");
        return buildId(siteId, index);
    }
    public String getNextJavaScriptScriptID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastJavaScriptIndex");
        return buildId(siteId, index);
    }
    public String getNextProjectRelationIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastProjectRelationsIndex");
        return buildId(siteId, index);
    }
    public String getNextDelegationIndex(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDelegationIndex");
        return buildId(siteId, index);
    }
    public String getNextDiscussionThreadID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDiscussionThreadIndex");
        return buildId(siteId, index);
    }
    public String getNextDiscussionMessageID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDiscussionMessageIndex");
        return buildId(siteId, index);
    }
    public String getNextDiscussionParticipantID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDiscussionParticipantIndex");
        return buildId(siteId, index);
    }
    public String getNextDiscussionUserSettingsID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDiscussionSettingsIndex");
        return buildId(siteId, index);
    }
    public String getNextDiscussionMentionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDiscussionMentionIndex");
        return buildId(siteId, index);
    }
    public String getNextRuleEngineTriggerID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastRETriggersID");
        return buildId(siteId, index);
    }
    public String getNextPasswordHistoryID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastPasswordHistoryIndex");
        return buildId(siteId, index);
    }
    public String getNextDashboardID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDashboardIndex");
        return buildId(siteId, index);
    }
    public String getNextDashboardUserSettingsID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDashboardUSIndex");
        return buildId(siteId, index);
    }
    public String getNextDocVersionContentHashID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastDocVersionContentHashIndex");
        return buildId(siteId, index);
    }
    public String getNextWorkspaceID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastWorkspaceIndex");
        return buildId(siteId, index);
    }
    public String getNextForwardActionID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastForwardedActionIndex");
        return buildId(siteId, index);
    }
    public String getNextCascadingListID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCascadingListIndex");
        return buildId(siteId, index);
    }
    /**
     * A new generator added here is reachable from ensureID and newID only if it is public and
     * annotated with SuppliesIDFor for its record class; otherwise callers must call it directly.
     */
    public String getNextCascadingColumnID(int siteId) throws SQLException {
        int index = getNextAvailibleIndex(siteId, "LastCascadingColumnIndex");
        return buildId(siteId, index);
    }

    /**
     * Uses the site id of the context to generate a new ID when the {@link BaseRecord} has none yet.
     * The generating method is found through the {@link SuppliesIDFor} annotation on the methods of this class.
     * @return the record, with an ID set if it had none.
     * @throws SQLException
     */
    public <R extends BaseRecord<R,T>, T extends BaseTable<R,T>> R ensureID(AppContext ctx, R record) throws SQLException {
        // Whitespace-only ids count as missing, so a record with id " " gets a fresh one. Any
        // other non-empty id is kept, even if it is not in id format.
        if (record.getId() == null || record.getId().trim().isEmpty())
            return newID(ctx, record);
        return record;
    }

    /**
     * Uses the site id of the context to generate a new ID for a {@link BaseRecord}.
     * @return the record passed in after having an ID set.
     * @throws SQLException
     */
    public <R extends BaseRecord<R,T>, T extends BaseTable<R,T>> R newID(AppContext ctx, R record) throws SQLException {
        try {
            // Looks up the generator by the record's exact runtime class and invokes it with the
            // context's site id, which invoke receives autoboxed as an Integer. A class without a
            // SuppliesIDFor generator gets null from the map, and the resulting
            // NullPointerException is not caught here. Any id the record already had is
            // overwritten.
            record.setId((String)methodMap.get(record.getClass()).invoke(this, ctx.getSiteID()));
            return record;
        } catch (IllegalAccessException e) {
            // The mapped methods come from getMethods and so are public, which is why an access
            // failure is treated as unexpected and rethrown unchecked.
            String msg = "unexpected illigal access excetion";
            log.log(Level.SEVERE, msg + ", will throw runtime exception", e);
            throw new RuntimeException(msg, e);
        } catch (InvocationTargetException e) {
            log.log(Level.SEVERE, "recieved error when generating ID", e);
            // Unwraps the reflective wrapper so callers see the generator's own SQLException or
            // RuntimeException, as if it had been called directly.
            Throwable cause = e.getCause();
            if (cause instanceof SQLException) {
                throw (SQLException)cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            }
            // Any other cause, such as an Error, is reported as an SQLException carrying the
            // InvocationTargetException, so callers still deal only with the declared checked
            // exception.
            throw new SQLException("failed to gnerate ID", e);
        }
    }
}
