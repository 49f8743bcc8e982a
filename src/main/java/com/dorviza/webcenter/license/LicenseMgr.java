/*
 * Holds license state for the application. Static checks read option flags and license counts from
 * the shared LicenseCache singleton, while each instance gathers user, session and tunnel counts
 * for reporting and declares abstract check and validate methods for subclasses. The license model
 * and the workflow-tunnel count are each read once into static fields and shared by all instances;
 * the tunnel count changes only when it is refreshed. Instance counters start at -1 or 0 and are
 * filled by calcCommonInfo, so it must run before toXML for the XML to carry real counts.
 * getLicenses turns the static flag checks into display labels, and toXML turns them into XML
 * fields.
 */
package com.dorviza.webcenter.license;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.inttune.LicenseCache;
import com.dorviza.webcenter.inttune.Option;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlMgr;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The license manager keeps track of the license information.
 * Every object that needs to
 * consult license information should call LicenseMgr to get the information.
 */
public abstract class LicenseMgr implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Logger _logger = LogMgr.getLogger(LicenseMgr.class);
    /**
     * Every static license check and every constructor read goes through this single cache
     * instance.
     */
    protected static final LicenseCache intTune = LicenseCache.getInstance();

    public static final String LICENSETAG = "licenseInfo";
    public static final String LICENSETYPE = "license_type";
    public static final String NR_USERS = "total_nr_users";
    public static final String NR_ACTIVE_USERS = "total_nr_active_users";
    public static final String NR_EXISTING_REGULAR_USERS = "nr_existing_regular_users";
    public static final String NR_EXISTING_ADMIN_PM_USERS = "nr_existing_admin_pm_users";
    public static final String NR_EXISTING_PROJECT_CREATOR_USERS = "nr_existing_project_creator_users";
    public static final String NR_EXISTING_SDK_USERS = "nr_existing_sdk_users";
    public static final String NR_SDK_SESSIONS = "nr_sdk_sessions";
    public static final String NR_COUNTED_SDK_LICENSES = "nr_counted_sdk_licenses";
    public static final String NR_REMAINING_SDK_LICENSES = "nr_remaining_sdk_licenses";
    public static final String NR_ACTIVE_WF_TUNNELS = "nrPursLicBlockedByWorkflowConOverTunnel";
    public static final String NR_SDK_LICS_RESERVED = "nrSDKLicsReserved";
    public static final String NR_SDK_LIC_INTEGRATION_SESSIONS_SERVED = "nrSDKSessionsServedBySDKLics";
    public static final String NR_SDK_LIC_WF_TUNNELS_SERVED = "nrWFTunnelsServedBySDKLics";
    public static final String NR_LOGGED_IN_USERS = "nr_users_logged_in";

    public static final String SDK_LICENSETAG = "license_info";
    public static final String SDK_COUNTED_LICENSE = "counted_license";
    public static final String SDK_TASK_MGMNT_LICENSE = "task_mgmnt_license";
    public static final String SDK_ADVANCED_TASK_MGMNT_LICENSE = "advanced_task_mgmnt_license";
    public static final String SDK_ADVANCED_CONNECT_LICENSE = "advanced_connect_license";
    public static final String SDK_ADVANCED_APPROVAL_LICENSE = "advanced_approval_license";
    public static final String SDK_CHILI_LICENSE = "chili_license";
    public static final String SDK_EDITORS_LICENSE = "editors_license";
    public static final String SDK_PCM_LICENSE = "PCM_license";
    public static final String SDK_REPORTING_LICENSE = "reporting_license";
    public static final String SDK_OTHER_FILE_TYPE_LICENSE = "other_file_type_license";
    public static final String SDK_BASIC_COLOR_LICENSE = "basic_color_license";
    public static final String SDK_ADVANCED_COLOR_LICENSE = "advanced_color_license";
    public static final String SDK_FORWARD_ACTION_LICENSE = "forward_action_license";
    public static final String SDK_CLOUD_CONNECTION_LICENSE = "cloud_connection_license";
    public static final String SDK_AUTOMATED_ARTWORK_LICENSE = "automated_artwork_license";
    public static final String SDK_ASSISTED_QA_LICENSE = "assisted_qa_license";
    public static final String SDK_ADOBE_CONNECT_LICENSE = "adobe_connect_license";

    public static final int weight_factor_free_lic = 3;
    public static final int max_number_open_sessions = 5;
    public static final int UNLIMITED_NUMBER_OF_USERS = 320;
    public static final int MAX_NR_BASE_LICENSES = 50;

    // this variable keeps track of activated WorkflowConnection Over Tunnel
    // == -1 means uninitialized
    protected static int numWorkflowConnectionsOverTunnel = -1;

    // values from the model needed for the toXML method
    protected long totalNrUsers = 0;
    protected long totalNrActiveUsers = 0;
    protected long totalNrUsersLoggedIn = 0;
    /**
     * A value of -1 marks a count not yet computed. The constructor sets the PCM and SDK license
     * counts, and calcCommonInfo sets the session and user counts.
     */
    protected int nrPCMLicenses = -1;
    protected int nrSDKLicenses = -1;
    protected int nrSDKSessions = -1;
    protected int nrSDKUsers = -1;
    protected int nrAdminPMUsers = -1;
    protected int nrProjectCreatorUsers = -1;
    protected int nrRegularUsers = -1;
    protected int nrWorkflowConOverTunnel = 0;

    private static int NOT_INITIALIZED = -1;
    /**
     * Shared by all instances and filled lazily by getLicenseType; NOT_INITIALIZED is the
     * sentinel.
     */
    private static int licenseModel = NOT_INITIALIZED;

    /**
     * These constants are compared only with licenseModel and never leave the class.
     */
    private static class LicenseModel {
        private static final int ConcurrentLicenseModel = 0;
        private static final int NamedLicenseModel = 1;
    }

    /**
     * Counted licenses correspond to the named model.
     */
    public static boolean hasCountedLicenses() {
        return getLicenseType() == LicenseModel.NamedLicenseModel;
    }

    public static boolean hasConcurrentLicenses() {
        return getLicenseType() == LicenseModel.ConcurrentLicenseModel;
    }

    /**
     * Counted licenses are checked first, so if the cache reports both models the named model
     * wins. If it reports neither, licenseModel stays at -1, both public model checks return
     * false, and the cache is queried again on the next call.
     */
    private static int getLicenseType() {
        if (licenseModel == NOT_INITIALIZED) {
            if (intTune.hasCountedLicenses()) {
                licenseModel = LicenseModel.NamedLicenseModel;
            } else if (intTune.hasConcurrentLicenses()) {
                licenseModel = LicenseModel.ConcurrentLicenseModel;
            }
        }
        return licenseModel;
    }

    /*
     * abstract methods
     */
    public abstract void checkLicense(AppContext ctx, User existingUser, Vector<String> loggedInUsers, boolean bulkLoad) throws NoLicenseException, SQLException;

    public abstract boolean isLicensed();

    public abstract String toXml(boolean forSDK);

    public abstract boolean userWithGAPossible();

    public abstract int potentialNumberOfUsers();

    public abstract boolean hasWebCenterAdvanced();

    public abstract void validateUserChanges(AppContext ctx, User existingUser, User u) throws SQLException, NoLicenseException;

    public abstract boolean licenseCheckNeeded(AppContext ctx, User existingUser, User u);

    public abstract void validateUserRoleChanges(AppContext ctx, User existingUser, String newRole) throws SQLException, NoLicenseException;

    public abstract void validateUserCreation(AppContext ctx, User u) throws SQLException, NoLicenseException;

    public abstract int getNrUsersLoggedInGA();

    public abstract boolean hasEditorLicense();

    /*
	 * constructor
	 */
	public LicenseMgr() {
        // Reads a snapshot of the cache counts; later cache changes are not reflected in
        // getNrPCMLicenses or getNrSDKLicenses.
        nrPCMLicenses = intTune.getNumPkgContentMgmtLicenses();
        nrSDKLicenses = intTune.getNumberCountedLicenses(0);
    }

	/*
	 * public methods
	 */

    /**
     * returns a list of licenses and limitations as strings for the
     * about information
     *
     * @return
     */
    public Vector<String> getLicenses() {
        // Labels are added in a fixed order, and the vector is empty when no option is licensed.
        Vector<String> modules = new Vector<String>();
        if (hasAdvancedApprovalLicense())
            modules.add("Advanced Approval");
        if (hasReportingLicense()) {
            modules.add("Reporting Toolkit");
        }
        if (hasCHILILicense())
            modules.add("CHILI Integration Module");
        if (hasPCMLicenses()) {
            // The user limit shown is read live from the cache, not taken from the nrPCMLicenses
            // snapshot.
            modules.add("Packaging Content Management (User Limit: " + intTune.getNumPkgContentMgmtLicenses() + ")");
        }
        if (hasViewableOtherLicense())
            modules.add("Support for Additional or Custom Filetypes");
        // These three labels come straight from separate options. Holding the full task management
        // option therefore does not add the Basic or Advanced labels, even though
        // hasTaskMgmntLicense and hasAdvancedTaskMgmntLicense accept it.
        if (intTune.checkOption(Option.CB_WC_TASKMANAGEMENT))
            modules.add("Life Cycle Management");
        if (intTune.checkOption(Option.CB_WC_SIMPLE_TASK))
            modules.add("Task Management Basic");
        if (intTune.checkOption(Option.CB_WC_ADVANCED_TASK))
            modules.add("Task Management Advanced");
        if (hasSSOAdvancedLicense())
            modules.add("Advanced SSO");
        if (hasAdvancedConnect())
            modules.add("Advanced Connect");
        if (hasBasicColorLicense())
            modules.add("ESKO Basic Color");
        if (hasAdvancedColorLicense())
            modules.add("ESKO Advanced Color");
        if (hasCloudConnectionLicense())
            modules.add("Cloud Connection");
        if (hasForwardActionLicense())
            modules.add("Forward Approval/Share Viewer Link");
        // hasWebCenterAdvanced is abstract, so whether this label appears depends on the subclass.
        if (hasWebCenterAdvanced())
            modules.add("Advanced License");

        if (hasAssistedQALicense()) {
            modules.add("Assisted QA");
        }
         if (hasAutomatedArtworkLicense()) {
             modules.add("Automated Artwork");
         }

        if(hasAdobeConnectLicense()) {
        	  modules.add("Adobe Connect");
        }

        return modules;
    }

    /*
     * protected methods
     */
    protected void calcCommonInfo(AppContext ctx) throws SQLException {
        // Each count is a separate query on ctx. An SQLException leaves the fields assigned before
        // it updated and the later ones at their previous values.
        Vector<String> uniqueUsers = AccessControlMgr.getInstance().getUniqueUsersLoggedIn();
        // Goes through the static cache, so the tunnel count is loaded only when none is stored
        // yet; refreshNumWorkflowConnectionOverTunnel must be called to pick up changes.
        nrWorkflowConOverTunnel = numberWorkflowConnectionOverTunnel(ctx);
        nrSDKSessions = UserDB.countNrSDKSessions(ctx);
        nrSDKUsers = UserDB.countNrSDKUsers(ctx);
        nrAdminPMUsers = UserDB.countNrAdminPMUsers(ctx);
        nrProjectCreatorUsers = UserDB.countNrProjectCreatorUsers(ctx);
        // Must follow the two counts above. For example, 40 non-SDK users with 5 admin/PM and 3
        // project creators gives 32 regular users.
        nrRegularUsers = UserDB.countNrUsersNoSDK(ctx) - nrAdminPMUsers - nrProjectCreatorUsers;
        // The boolean selects between the total count and the active count, which feed the two
        // separate fields.
        totalNrUsers = UserDB.getTotalNumberOfUsers(ctx, false);
        totalNrActiveUsers = UserDB.getTotalNumberOfUsers(ctx, true);
        // A null or empty list of logged-in users counts as 0.
        totalNrUsersLoggedIn = VectorUtils.isEmptyOrNull(uniqueUsers) ? 0 : uniqueUsers.size();
    }

    protected String toXML() {
        return toXML(false);
    }

    /**
     * The user count fields are always written, holding -1 or 0 if calcCommonInfo has not run.
     * With forSDK each license check adds a field with "1" or "0", and these include the abstract
     * hasEditorLicense.
     */
    protected String toXML(boolean forSDK) {
        StringBuilder licenseInfo = new StringBuilder();
        licenseInfo.append(Xml.getFieldXml(NR_USERS, totalNrUsers));
        licenseInfo.append(Xml.getFieldXml(NR_ACTIVE_USERS, totalNrActiveUsers));
        licenseInfo.append(Xml.getFieldXml(NR_LOGGED_IN_USERS, totalNrUsersLoggedIn));
        licenseInfo.append(Xml.getFieldXml(NR_ACTIVE_WF_TUNNELS, nrWorkflowConOverTunnel));
        licenseInfo.append(Xml.getFieldXml(NR_SDK_SESSIONS, nrSDKSessions));
        licenseInfo.append(Xml.getFieldXml(NR_EXISTING_REGULAR_USERS, nrRegularUsers));
        licenseInfo.append(Xml.getFieldXml(NR_EXISTING_ADMIN_PM_USERS, nrAdminPMUsers));
        licenseInfo.append(Xml.getFieldXml(NR_EXISTING_PROJECT_CREATOR_USERS, nrProjectCreatorUsers));
        licenseInfo.append(Xml.getFieldXml(NR_EXISTING_SDK_USERS, nrSDKUsers));
        if (forSDK) {
            // Writes "1" only when the named model is active, which depends on getLicenseType's
            // cached result.
            licenseInfo.append(Xml.getFieldXml(SDK_COUNTED_LICENSE, hasCountedLicenses() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_TASK_MGMNT_LICENSE, hasTaskMgmntLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_ADVANCED_TASK_MGMNT_LICENSE, hasAdvancedTaskMgmntLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_ADVANCED_CONNECT_LICENSE, hasAdvancedConnect() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_BASIC_COLOR_LICENSE, hasBasicColorLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_ADVANCED_COLOR_LICENSE, hasAdvancedColorLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_FORWARD_ACTION_LICENSE, hasForwardActionLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_CLOUD_CONNECTION_LICENSE, hasCloudConnectionLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_AUTOMATED_ARTWORK_LICENSE, hasAutomatedArtworkLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_ASSISTED_QA_LICENSE, hasAssistedQALicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_ADOBE_CONNECT_LICENSE,hasAdobeConnectLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_ADVANCED_APPROVAL_LICENSE, hasAdvancedApprovalLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_CHILI_LICENSE, hasCHILILicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_EDITORS_LICENSE, hasEditorLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_PCM_LICENSE, hasPCMLicenses() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_REPORTING_LICENSE, hasReportingLicense() ? "1" : "0"));
            licenseInfo.append(Xml.getFieldXml(SDK_OTHER_FILE_TYPE_LICENSE, hasViewableOtherLicense() ? "1" : "0"));
        }
        return licenseInfo.toString();
    }

    /**
     * The full task management option grants this check and also hasAdvancedTaskMgmntLicense.
     */
    public static synchronized boolean hasTaskMgmntLicense() {
        //task management or simple task management option is needed
        return intTune.checkOption(Option.CB_WC_TASKMANAGEMENT) ||
                intTune.checkOption(Option.CB_WC_SIMPLE_TASK);
    }

    public static synchronized boolean hasAdvancedTaskMgmntLicense() {
        //task management or advanced task management
        return intTune.checkOption(Option.CB_WC_TASKMANAGEMENT) ||
                intTune.checkOption(Option.CB_WC_ADVANCED_TASK);
    }

    public static synchronized boolean hasAdvancedApprovalLicense() {
        return intTune.checkOption(Option.CB_WC_COMPLEXAPPROVAL);
    }

    public static synchronized boolean hasReportingLicense() {
        //reporting
        return intTune.checkOption(Option.CB_WC_REPORTING);
    }

    public static synchronized boolean hasCHILILicense() {
        return intTune.checkOption(Option.CB_WC_CHILI);
    }

    public static synchronized boolean hasAdvancedConnect() {
        return intTune.checkOption(Option.CB_WC_ADVANCED_CONNECT);
    }

    public static synchronized boolean hasSSOAdvancedLicense() {
        return intTune.checkOption(Option.CB_WC_ADVANCED_SSO);
    }

    public static synchronized boolean hasAdobeConnectLicense() {
         return intTune.checkOption(Option.CB_WC_PLUGIN);
    }

    public abstract void canCreateWorkflowConnection(AppContext ctx) throws NoLicenseException, SQLException;

    /**
     * true if WC has Packaging Content Management License
     *
     * @return
     */
    public static synchronized boolean hasPCMLicenses() {
        // With 10 PCM licenses and counted licenses of 4, 5 and 2 (total 11), the named model
        // returns false and logs. With 11 PCM licenses it returns true. Without counted licenses,
        // any positive PCM count returns true.
        int PCMLics = intTune.getNumPkgContentMgmtLicenses();

        if (PCMLics > 0) { // user has pcm license
            // retrieve named user licenses awarded to the user

            int nrAdminPMLics = intTune.getNumberCountedLicenses(1);
            int nrRegularLics = intTune.getNumberCountedLicenses(2);
            int nrProjectCreatorLics = intTune.getNumberCountedLicenses(3);

            // This queries the cache directly rather than through getLicenseType, so the check
            // reflects the cache's current answer.
            if (intTune.hasCountedLicenses()) {     // user has named user licenses
                // the PCM licenses must cover all counted user licenses
                if (PCMLics >= (nrAdminPMLics + nrRegularLics + nrProjectCreatorLics))
                    return true;
                else {
                    // Logged on every failing call, including those made by getLicenses and by
                    // toXML(true).
                    _logger.severe("The number of PCM licenses is not the same as the number of counted user licenses, therefor, the PCM features are not available.");
                    _logger.severe("To correct this problem, you need to request the correct license file. ");
                    return false;
                }
            } else  //user has concurrent licenses
                return true;
        }
        return false;
    }

    public static synchronized boolean hasViewableOtherLicense() {
        return intTune.checkOption(Option.CB_WC_DOC_OTHER);
    }

    public static synchronized boolean hasAdvancedColorLicense() {
        return intTune.checkOption(Option.CB_WC_ADV_COLOR);
    }

    public static synchronized boolean hasBasicColorLicense() {
        return intTune.checkOption(Option.CB_WC_BASIC_COLOR);
    }

    public static synchronized boolean hasCloudConnectionLicense() {
        return intTune.checkOption(Option.CB_WC_CLOUD_ARCH);
    }

    public static synchronized boolean hasForwardActionLicense() {
        return intTune.checkOption(Option.CB_WC_ANON_USERS);
    }
    
    public static synchronized boolean hasAssistedQALicense() {
    	return intTune.checkOption(Option.CB_WC_EXTERNAL_QC_LINK);
    }
    
    public static boolean hasAutomatedArtworkLicense() {
        return intTune.checkOption(Option.CB_WC_AAG_SMALLTXTCHNG);
    }

    /**
     * numberWorkflowConnectionOverTunnel
     * loads the number on first use, never returns a negative value
     *
     * @return int
     */

    public int numberWorkflowConnectionOverTunnel(AppContext ctx) {
        // Loads from the database on first use and again whenever the stored value is negative.
        // The field is static, so every instance sees the same count.
        if (numWorkflowConnectionsOverTunnel < 0)
            refreshNumWorkflowConnectionOverTunnel(ctx);
        return Math.max(0, numWorkflowConnectionsOverTunnel);
    }

	/**
	 * Fixed at construction from the cache snapshot.
	 */
	public int getNrPCMLicenses() {
		return nrPCMLicenses;
	}

	public int getNrSDKLicenses() {
		return nrSDKLicenses;
	}

	/**
	 * Stays -1 until calcCommonInfo runs.
	 */
	public int getNrSDKSessions() {
		return nrSDKSessions;
	}

    /**
     * method to manually refresh the number of workflow connections running over tunnel
     */
    public synchronized void refreshNumWorkflowConnectionOverTunnel(AppContext ctx) {
        // Overwrites the shared static count that numberWorkflowConnectionOverTunnel returns.
        // nrWorkflowConOverTunnel changes only on the next calcCommonInfo.
        numWorkflowConnectionsOverTunnel = PushThroughconfigDB.countWorkflowTunnels(ctx);
    }

    /**
     * Counts the given logged-in users whose records are not deleted and have guaranteed access;
     * it returns 0 for a null or empty list or when loading reports failure.
     */
    protected int numberLoggedInWithGuaranteedAccess(AppContext ctx, Vector<String> uniqueUsers) {
        int nr_users_with_guaranteed_access = 0;
        UserMgrDB userMgrDB = new UserMgrDB();
        Vector<User> userList = new Vector<User>();

        if (uniqueUsers != null && uniqueUsers.size() > 0) {
            try {
                // The users are loaded into userList; a false result skips counting, leaving 0.
                if (userMgrDB.loadSpecifiedUserList(ctx, uniqueUsers, userList, false)) {
                    for (User user : userList) {
                        // Deleted users are skipped even if they have guaranteed access.
                        if (!user.isDeleted() && user.getGuaranteedAccess()) {
                            nr_users_with_guaranteed_access++;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed, so the method returns the count reached
                // so far: 0 if loading failed, or a partial count if the loop was interrupted.
                _logger.log(Level.SEVERE, "SQLException occured while fetching the logged in users, msg:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return nr_users_with_guaranteed_access;
    }

    /**
     * Set by calcCommonInfo; it is 0 until that runs.
     */
    public int getNrWorkflowConOverTunnel() {
        return nrWorkflowConOverTunnel;
    }
}
