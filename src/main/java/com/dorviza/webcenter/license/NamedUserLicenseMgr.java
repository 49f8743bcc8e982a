package com.dorviza.webcenter.license;

import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.exceptions.NotLicensedException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserRole;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.ErrorTag;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Named user license model. SDK sessions share their licenses with workflow tunnel connections,
 * admin/PM and Project Creator users have their own pools, and Regular users beyond their licenses
 * use Project Creator licenses.
 */
public class NamedUserLicenseMgr extends LicenseMgr {
    private static final long serialVersionUID = 6306409843482092270L;
    private static final Logger _logger = LogMgr.getLogger(NamedUserLicenseMgr.class);

    /** XML/HTML Object fields */
    public static final String NR_COUNTED_ADMIN_PM_LICENSES = "nr_counted_admin_pm_licenses";

    public static final String NR_COUNTED_PROJECT_CREATOR_LICENSES = "nr_counted_project_creator_licenses";

    public static final String NR_COUNTED_REGULAR_LICENSES = "nr_counted_regular_licenses";

    public static final String NR_USED_ADMIN_PM_LICENSES = "nr_used_admin_pm_licenses";

    public static final String NR_REMAINING_ADMIN_PM_LICENSES = "nr_remaining_admin_pm_licenses";

    public static final String NR_USED_PROJECT_CREATOR_LICENSES = "nr_used_project_creator_licenses";

    public static final String NR_REMAINING_PROJECT_CREATOR_LICENSES = "nr_remaining_project_creator_licenses";

    public static final String NR_REMAINING_REGULAR_LICENSES = "nr_remaining_regular_licenses";

    public static final String NR_USED_REGULAR_LICENSES = "nr_used_regular_licenses";

    public static final String NR_PROJECT_CREATOR_LICENSES_USED_FOR_REGULAR = "nr_project_creator_licenses_used_regular_users";

    public static final String NR_NON_LICENSED_SDK_SESSIONS = "nr_non_licensed_sdk_sessions";

    public static final String NR_NON_LICENSED_REGULAR_USERS = "nr_non_licensed_regular_users";

    public static final String NR_NON_LICENSED_PC_USERS = "nr_non_licensed_pc_users";

    public static final String NR_NON_LICENSED_ADMIN_USERS = "nr_non_licensed_admin_users";

    public static final String PCM_LICENSE_VIOLATION = "PCM_license_violation";

    /**
     * Stays -1 unless the constructor is called with fullInfo true; the license checks read
     * intTune directly and not these fields.
     */
    private int nrAdminPMLicenses = -1;

    private int nrProjectCreatorLicenses = -1;

    private int nrRegularLicenses = -1;

    /**
     * calcCommonInfo runs first; the per role license counts are filled only on request.
     */
    public NamedUserLicenseMgr(AppContext ctx, boolean fullInfo)
            throws SQLException {
        super();
        calcCommonInfo(ctx);
        if (fullInfo) {
            getLicenseAndLogginInfo(ctx);
        }
    }

    /**
     * Caches the counted licenses per type for toXml and the getters; types 1, 3 and 2 are the
     * counts compared against admin/PM, Project Creator and Regular users elsewhere in this class.
     */
    private void getLicenseAndLogginInfo(AppContext ctx) {

        nrAdminPMLicenses = intTune
                .getNumberCountedLicenses(1);
        nrProjectCreatorLicenses = intTune
                .getNumberCountedLicenses(3);
        nrRegularLicenses = intTune.getNumberCountedLicenses(2);
    }

    /**
     * Does no calculation; the cached license counts stay -1.
     */
    public NamedUserLicenseMgr() {

    }

    @Override
    public void checkLicense(AppContext ctx, User user,
            Vector<String> loggedInIDs, boolean session_already_open)
            throws SQLException {

        // the super user has always access.
        if (user.getObjectID().equals("00001_0000000001"))
            return;

        /* Number of active SDK Sessions */
        int nrLicensedSession = intTune
                .getNumberCountedLicenses(0);

        if (nrSDKSessions + nrWorkflowConOverTunnel > nrLicensedSession) {
            // the workflow connections over the tunnel are also a production
            // session
            // on the server. They can use one or more of the SDK licenses, we
            // count
            // them together on the number of sdk licenses.

            ErrorTag msg = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_SESSIONS
                    .parameterize(nrSDKSessions + nrWorkflowConOverTunnel,
                            nrLicensedSession);
            throw new NoLicenseException(msg);
        }

        /* Number of Admin/Project Manager users */
        int nrAdminPMLicenses = intTune
                .getNumberCountedLicenses(1);
        if (nrAdminPMUsers > nrAdminPMLicenses) {
            ErrorTag msg = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS
                    .parameterize(nrAdminPMUsers, nrAdminPMLicenses);

            throw new NoLicenseException(msg);
        }

        /* Number of Project Creator users */
        int nrProjectCreatorLics = intTune
                .getNumberCountedLicenses(3);
        int nrPCLicsUsedForRegular = nrPCLicensesUsedForRegularUsers(nrRegularUsers);
        // Regular users beyond the Regular licenses reduce what is left for Project Creator users.
        // With 5 PC licenses and 3 overflowing Regular users, at most 2 Project Creator users
        // pass.
        if (nrProjectCreatorUsers > nrProjectCreatorLics - nrPCLicsUsedForRegular) {
            // the project creator users which could use a Project Creator
            // license if there were enough regular users
            ErrorTag msg = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS
                    .parameterize(nrProjectCreatorUsers, nrProjectCreatorLics);

            throw new NoLicenseException(msg);
        }

        /* Number of Regular users */
        int nrRegularLicenses = intTune
                .getNumberCountedLicenses(2);
        // regular users can use Regular and Project creator licenses
        if (nrRegularUsers > nrRegularLicenses + nrPCLicsUsedForRegular) {
            ErrorTag msg = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS
                    .parameterize(nrRegularUsers, nrRegularLicenses);

            throw new NoLicenseException(msg);
        }
    }

    @Override
    public boolean isLicensed() {
        return intTune.hasCountedLicenses();
    }

    @Override
    public String toXml(boolean forSDK) {
        StringBuilder licenseInfo = new StringBuilder();
        if (forSDK) {
            // The SDK report carries only the common information, without the per role counts.
            licenseInfo.append(Xml.getBeginTag("license_info"));

            licenseInfo.append(super.toXML(forSDK));

            licenseInfo.append(Xml.getEndTag("license_info"));
        }

        else {
            licenseInfo.append(Xml.getBeginTag("licenseInfo"));

            licenseInfo.append(Xml.getFieldXml("license_type",
                    "named_license_model"));

            licenseInfo.append(super.toXML(forSDK));

            licenseInfo.append(Xml.getFieldXml(NR_COUNTED_ADMIN_PM_LICENSES,
                    nrAdminPMLicenses));
            licenseInfo
                    .append(Xml.getFieldXml(NR_COUNTED_PROJECT_CREATOR_LICENSES,
                            nrProjectCreatorLicenses));
            licenseInfo.append(Xml.getFieldXml(NR_COUNTED_REGULAR_LICENSES,
                    nrRegularLicenses));
            licenseInfo.append(Xml.getFieldXml("nr_counted_sdk_licenses",
                    nrSDKLicenses));

            /* SDK Sessions */
            int nrSDKLicensesUsed = 0;
            int nrSDKLicsRemaining = 0;

            int nrIntegrationSessionsServedBySDKLics = 0;
            int nrWFTunnelsServedBySDKLics = 0;

            int nrIntegrationObjectsPool = nrSDKSessions
                            + nrWorkflowConOverTunnel;
            int nrNonlicensedIntegrationObjects = 0;
            if (nrSDKLicenses > 0) {
                // Used is min(pool, licenses); remaining and unlicensed are clamped at 0, so used
                // + remaining equals the license count.
                nrSDKLicensesUsed = nrIntegrationObjectsPool > nrSDKLicenses ? nrSDKLicenses
                        : nrIntegrationObjectsPool;
                nrSDKLicsRemaining = Math.max(0, nrSDKLicenses
                        - nrIntegrationObjectsPool);
                nrNonlicensedIntegrationObjects = Math.max(0,  
                        nrIntegrationObjectsPool - nrSDKLicenses);

                nrWFTunnelsServedBySDKLics = nrWorkflowConOverTunnel > nrSDKLicenses ? nrSDKLicenses
                        : nrWorkflowConOverTunnel;
                // Tunnels are served first and sessions get what is left. With 5 SDK licenses, 4
                // sessions and 3 tunnels: pool 7, used 5, remaining 0, unlicensed 2, tunnels
                // served 3, sessions served min(4, 5 - 3) = 2.
                nrIntegrationSessionsServedBySDKLics = nrSDKLicenses
                        - nrWFTunnelsServedBySDKLics > nrSDKSessions ? nrSDKSessions
                        : nrSDKLicenses - nrWFTunnelsServedBySDKLics;

            }
            /* Regular users */
            int nrRegularLicsUsed = 0;
            int nrRegularLicsRemaining = 0;
            int nrRegularLicsOvershot = 0;
            int nrNonlicensedRegularUsers = 0;
            // Fields left at -1, when the constructor skipped full info, take this zero license
            // path and report 0 used.
            if (nrRegularLicenses > 0) {
                nrRegularLicsUsed = nrRegularUsers > nrRegularLicenses ? nrRegularLicenses
                        : nrRegularUsers;
                nrRegularLicsRemaining = Math.max(0, nrRegularLicenses
                        - nrRegularUsers);
                nrRegularLicsOvershot = Math.max(0, nrRegularUsers
                        - nrRegularLicenses);
                // nrRegularLicsOvershot is the number of regular users which
                // are not served
                // by a regular license and can use Project Creator licenses
                // instead.
            } else
                nrRegularLicsOvershot = nrRegularUsers;

            /* Project Creator users */
            int nrProjCreatorLicsUsed = 0;
            int nrProjCreatorLicsRemaining = 0;
            int nrNonlicensedProjCreatorUsers = 0;
            // With 0 or -1 Project Creator licenses all Project Creator users and all overflowing
            // Regular users are reported as unlicensed.
            if (nrProjectCreatorLicenses > 0) {
                // the Project Creator licenses are shared by the project
                // creator users and the regular users that overshoot the
                // regular licenses

                nrProjCreatorLicsUsed = nrProjectCreatorLicenses > nrProjectCreatorUsers
                        + nrRegularLicsOvershot ? nrProjectCreatorUsers
                        + nrRegularLicsOvershot : nrProjectCreatorLicenses;
                nrProjCreatorLicsRemaining = Math.max(0,
                        nrProjectCreatorLicenses
                                - (nrProjectCreatorUsers + nrRegularLicsOvershot));
                // Project Creator users take Project Creator licenses before overflowing Regular
                // users do. With 5 licenses, 6 PC users and 3 overflow: 1 PC user is unlicensed
                // and all 3 overflow Regular users are too.
                if (nrProjectCreatorUsers >= nrProjectCreatorLicenses) {
                    nrNonlicensedProjCreatorUsers = Math.max(0, nrProjectCreatorUsers - nrProjectCreatorLicenses);
                    nrNonlicensedRegularUsers = nrRegularLicsOvershot;
                    
                }
                else
                    nrNonlicensedRegularUsers = Math.max(0, nrProjectCreatorUsers + nrRegularLicsOvershot - nrProjectCreatorLicenses);
            }

            else {
              nrNonlicensedProjCreatorUsers = nrProjectCreatorUsers;
              nrNonlicensedRegularUsers = nrRegularLicsOvershot;
            }
              
            /* AdminPM users */
            int nrAdminPMLicsUsed = 0;
            int nrAdminPMLicsRemaining = 0;
            int nrNonlicensedAdminPMUsers = 0;
            if (nrAdminPMLicenses > 0) {
                // Same min and clamp rule as for SDK licenses; with 0 or -1 licenses all three
                // values stay 0.
                nrAdminPMLicsUsed = nrAdminPMLicenses > nrAdminPMUsers ? nrAdminPMUsers
                        : nrAdminPMLicenses;
                nrAdminPMLicsRemaining = Math.max(0, nrAdminPMLicenses
                        - nrAdminPMUsers);
                nrNonlicensedAdminPMUsers = Math.max(0, nrAdminPMUsers - nrAdminPMLicenses);
            }

            /* SDK Sessions */
            licenseInfo.append(Xml.getFieldXml("nrSDKLicsReserved",
                    nrSDKLicensesUsed));

            licenseInfo.append(Xml.getFieldXml("nr_remaining_sdk_licenses",
                    nrSDKLicsRemaining));
            licenseInfo.append(Xml.getFieldXml("nrWFTunnelsServedBySDKLics",
                    nrWFTunnelsServedBySDKLics));
            licenseInfo.append(Xml.getFieldXml("nrSDKSessionsServedBySDKLics",
                    nrIntegrationSessionsServedBySDKLics));
            licenseInfo.append(Xml.getFieldXml(NR_NON_LICENSED_SDK_SESSIONS,
                    nrNonlicensedIntegrationObjects));

            /* Regular users */
            licenseInfo
                    .append(Xml.getFieldXml(NR_USED_REGULAR_LICENSES,
                            nrRegularLicsUsed));
            licenseInfo.append(Xml.getFieldXml(NR_REMAINING_REGULAR_LICENSES,
                    nrRegularLicsRemaining));
            // Reports the full overflow even when it exceeds the Project Creator licenses; the
            // unlicensed part is reported separately below.
            licenseInfo
                    .append(Xml
                            .getFieldXml(
                                    NR_PROJECT_CREATOR_LICENSES_USED_FOR_REGULAR,
                                    nrRegularLicsOvershot));
            licenseInfo.append(Xml.getFieldXml(NR_NON_LICENSED_REGULAR_USERS,
                    nrNonlicensedRegularUsers));

            /* Project Creator users */
            licenseInfo.append(Xml.getFieldXml(NR_USED_PROJECT_CREATOR_LICENSES,
                    nrProjCreatorLicsUsed));
            licenseInfo.append(Xml.getFieldXml(
                    NR_REMAINING_PROJECT_CREATOR_LICENSES,
                    nrProjCreatorLicsRemaining));
            licenseInfo.append(Xml.getFieldXml(NR_NON_LICENSED_PC_USERS,
                    nrNonlicensedProjCreatorUsers));

            /* AdminPM users */
            licenseInfo.append(Xml.getFieldXml(NR_USED_ADMIN_PM_LICENSES,
                    nrAdminPMLicsUsed));
            licenseInfo.append(Xml.getFieldXml(
                    NR_REMAINING_ADMIN_PM_LICENSES, nrAdminPMLicsRemaining));
            licenseInfo.append(Xml.getFieldXml(NR_NON_LICENSED_ADMIN_USERS,
                    nrNonlicensedAdminPMUsers));

            // PCM licenses are reported as a violation only when there are some but
            // LicenseMgr.hasPCMLicenses says they cannot be used.
            if (nrPCMLicenses > 0 && !LicenseMgr.hasPCMLicenses()) {
                // the PCMLicenses are of no use, add this information to the
                // report.
                licenseInfo.append(Xml.getFieldXml("PCM_license", nrPCMLicenses));
                licenseInfo
                        .append(Xml.getFieldXml(PCM_LICENSE_VIOLATION, true));
            }

            licenseInfo.append(Xml.getEndTag("licenseInfo"));

        }
        return licenseInfo.toString();
    }

    @Override
    public boolean userWithGAPossible() {
        return false;
    }

    @Override
    public boolean hasWebCenterAdvanced() {
        return false;
    }

    /**
     * Checks if the editing of the 'orgUser' with the values of 'user' needs a
     * license check.
     */
    @Override
    public boolean licenseCheckNeeded(AppContext ctx, User user, User orgUser) {

        if (user.isActiveUser() == false) {
            // we do not care about inactive users
            return false;
        }

        // SDK to SDK edits matter only when the session maximum changes or the user is
        // reactivated; role loading is not needed for them.
        if (orgUser.isSDKUser() && user.isSDKUser()) {
            if (orgUser.getMaxSessions() == user.getMaxSessions()
                    && orgUser.isActiveUser()) {
                return false;
            } else {
                return true;
            }
        }

        boolean userHasAdminRole = false;
        boolean orgUserHasAdminRole = false;

        try {

            // Roles must be loaded before hasAdminRole is read, or the admin branch below could be
            // missed. Only the new user object is reloaded; orgUser is used as it is.
            if (!user.rolesValid()) {
                // this is to correct the user roles, the roles field may not
                // be initialized
                UserDB userDB = new UserDB();
                Vector<UserRole> roles = new Vector<UserRole>();
                userDB.loadCompleteUserRolesList(ctx, user.getObjectID(), roles);
                user.setRoleList(roles);
            }

            userHasAdminRole = user.hasAdminRole();
            orgUserHasAdminRole = orgUser.hasAdminRole();
        } catch (Exception e) {
            String msg = "The user objects are not properly initialized and hence the license compatibility "
                    + "cannot be checked. Please initialize the roles for the user objects";
            _logger.severe(msg);

            // On failure the answer is "check needed", so an uninitialised user never skips
            // validation.
            return true; // we think there can be a problem, we do the check

        }

        // Any change into or out of SDK use needs a check, whatever the roles are.
        if (user.isSDKUser()) {
            return true;
        }

        if (orgUser.isSDKUser()) {
            return true;
        }

        // Admin/PM wins over Project Creator when both apply. No check is needed only if the
        // original user was already admin/PM and active.
        if (user.isProjectManager() || userHasAdminRole) {

            if ((orgUser.isProjectManager() || orgUserHasAdminRole) == false
                    || orgUser.isActiveUser() == false) {
                return true;
            }

        }

        else if (user.isProjectCreator()) {

            if (orgUser.isProjectCreator() == false
                    || orgUser.isActiveUser() == false) {
                return true;
            }
        }

        else {

            // A Regular target needs a check when coming from admin/PM, Project Creator or
            // inactive; Regular to Regular needs none.
            if (orgUser.isProjectManager() || orgUserHasAdminRole
                    || orgUser.isProjectCreator()
                    || orgUser.isActiveUser() == false) {
                return true;
            }

        }

        return false;

    }

    /**
     * Returns the number of Project Creator licenses which are used for the
     * Regular users according to the following rule: The regular users can make
     * use of the regular licenses and those project creator licenses which are
     * not used by the project creator users. If there are more regular users
     * than regular licenses, the additional regular users consume project
     * creator licenses
     */
    public int nrPCLicensesUsedForRegularUsers(int nrRegularUsers) {

        int nrRegularLicenses = intTune
                .getNumberCountedLicenses(2);

        // Never negative. With 13 Regular users and 10 Regular licenses 3 PC licenses go to
        // Regular users; with 8 users none do.
        if (nrRegularUsers > nrRegularLicenses) {
            return nrRegularUsers - nrRegularLicenses;
        } else {
            return 0;
        }
    }

    /**
     * Throws an error if the changes to the user are not compatible with the
     * license or the role wise limits.
     * 
     * @param user  The new values (they are only checked if the new user setting
     *          uses more licenses than the previous one.
     * @throws SQLException
     * @throws NoLicenseException
     */
    @Override
    public void validateUserChanges(AppContext ctx, User user, User orgUser)
            throws SQLException, NoLicenseException {

        // Deactivating a user always passes, since an inactive user uses no license.
        if (user.isActiveUser() == false) {
            // we do not care about inactive users
            return;
        }

        // Returns for every SDK to SDK edit, checked or not; role based checks never run for it.
        if (orgUser.isSDKUser() && user.isSDKUser()) {
            if (orgUser.getMaxSessions() != user.getMaxSessions()
                    || orgUser.isActiveUser() == false) {

                int nrExistingSessions = UserDB.countNrSDKSessions(ctx)
                        + nrWorkflowConOverTunnel;

                int nrLicenses = intTune
                        .getNumberCountedLicenses(0);

                if (orgUser.isActiveUser()) {
                    // The user's old session maximum is swapped for the new one. With 8 existing,
                    // old max 2, new max 4 and 10 licenses: 8 - 2 + 4 = 10 passes; new max 5
                    // fails.
                    if (nrExistingSessions - orgUser.getMaxSessions()
                            + user.getMaxSessions() > nrLicenses) {
                        ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_SESSIONS
                                .parameterize(user.getDisplayNameAndUserId());
                        throw new NoLicenseException(msg);
                    }
                } else {

                    // The user was inactive before, so nothing is taken off and the full new
                    // maximum is added.
                    if (nrExistingSessions + user.getMaxSessions() > nrLicenses) {
                        ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_SESSIONS
                                .parameterize(user.getDisplayNameAndUserId());
                        throw new NoLicenseException(msg);

                    }
                }

            }

            return;
        }

        boolean userHasAdminRole = false;
        boolean orgUserHasAdminRole = false;

        try {
            // Role repair must happen before the admin role checks that follow.
            if (!user.rolesValid()) {
                // this is to correct the user roles, the roles field may not
                // be initialized
                UserDB userDB = new UserDB();
                Vector<UserRole> roles = new Vector<UserRole>();
                userDB.loadCompleteUserRolesList(ctx, user.getObjectID(), roles);
                user.setRoleList(roles);
            }

            userHasAdminRole = user.hasAdminRole();
            orgUserHasAdminRole = orgUser.hasAdminRole();
        } catch (Exception e) {
            String msg = "The user objects are not properly initialized and hence the license compatibility "
                    + "cannot be checked. Please initialize the roles for the user objects";
            // Unlike licenseCheckNeeded, which logs and answers true, a role loading failure here
            // refuses the change.
            throw new NotLicensedException(msg);

        }

        if (user.isSDKUser()) {

            int nrSDKSessions = UserDB.countNrSDKSessions(ctx);
            int nrLicenses = intTune
                    .getNumberCountedLicenses(0);

            if (nrSDKSessions + nrWorkflowConOverTunnel + user.getMaxSessions() > nrLicenses) {


                ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_SESSIONS
                        .parameterize(user.getDisplayNameAndUserId());
                throw new NoLicenseException(msg);
            }

        }

        else {

            if (user.isProjectManager() || userHasAdminRole) {

                if ((orgUser.isProjectManager() || orgUserHasAdminRole) == false
                        || orgUser.isActiveUser() == false
                        || orgUser.isSDKUser()) {
                    // the user has changed from regular to administrator
                    // calculate the number of current active admin/pm users and
                    // compare it to the number of licenses
                    int nrUsersInDB = UserDB.countNrAdminPMUsers(ctx);

                    int nrLicenses = intTune
                            .getNumberCountedLicenses(1);

                    // Uses >= because the edited user would be one more: with 5 licenses and 5
                    // counted admin/PM users the change is refused.
                    if (nrUsersInDB >= nrLicenses) {
                        ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_ADMINPM
                                .parameterize(nrLicenses);
                        throw new NoLicenseException(msg);
                    }
                }
            }

            else if (user.isProjectCreator()) {

                if (orgUser.isProjectCreator() == false
                        || orgUser.isActiveUser() == false
                        || orgUser.isSDKUser()) {
                    // the user has changed from regular to project creator
                    // calculate the number of current active project creator
                    // users and compare it to the number of licenses

                    int nrUsersInDB = UserDB.countNrProjectCreatorUsers(ctx);

                    // Counts come from the database now, not from the values cached in the object.
                    int nrPCLicsUsedForRegular = nrPCLicensesUsedForRegularUsers(UserDB
                            .countNrRegularUsers(ctx));

                    // No matter what the previous user state was, we do not
                    // allow to break the sum of the regular users and the non
                    // Project Creator users

                    try {
                        // Moving a Regular user to Project Creator shrinks the Regular overflow by
                        // one. With 13 Regular users and 10 Regular licenses, the overflow of 3
                        // becomes 2, so 5 PC licenses leave room below 3 existing PC users.
                        if (nrPCLicsUsedForRegular > 0
                                && orgUser.isRegularUser()) {
                            // a regular user is modified to a Project Creator
                            // user; it previously used 1 of the Project
                            // Creator licenses for the Regular User instances,
                            // which is released now
                            nrPCLicsUsedForRegular--;
                        }
                    } catch (Exception e) {
                        String msg = "The user objects are not properly initialized and hence the license compatibility "
                                + "cannot be checked. Please initialize the roles for the user objects";
                        throw new NoLicenseException(msg);
                    }

                    int nrLicenses = intTune
                            .getNumberCountedLicenses(3)
                            - nrPCLicsUsedForRegular;

                    // The message shows the total Project Creator licenses, not the reduced limit
                    // compared against.
                    if (nrUsersInDB >= nrLicenses) {
                        ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_PROJECTCREATOR
                                .parameterize(intTune
                                        .getNumberCountedLicenses(3));

                        throw new NoLicenseException(msg);
                    }
                }
            }

            else {
                // case regular User
                if (orgUser.isProjectManager() || orgUserHasAdminRole
                        || orgUser.isActiveUser() == false
                        || orgUser.isSDKUser()) {
                    // the user has changed from admin or pm to regular
                    // calculate the number of current active regular users and
                    // compare it to the number of licenses
                    int nrUsersInDB = UserDB.countNrRegularUsers(ctx)
                            + UserDB.countNrProjectCreatorUsers(ctx);
                    // the project creator users may use Project Creator or
                    // Regular licenses
                    int nrLicenses = intTune
                            .getNumberCountedLicenses(2)
                            + intTune
                                    .getNumberCountedLicenses(3);

                    if (nrUsersInDB >= nrLicenses) {
                        ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_REGULAR
                                .parameterize(nrLicenses);
                        throw new NoLicenseException(msg);
                    }
                }
            }
        } // ends ( ! user.isSDKUser() )

    }

    /**
     * Throws an error if the changes to the user role are not compatible with
     * the license or the role wise limits.
     * 
     * @param user
     *        The new user role defined by 'newRole' (they are only checked if
     *        the new user role uses more licenses than the previous one
     * @param newRole
     *        ("Administrator" / "Project Manager" / "Project Creator" / "Regular
     *        User")
     * @throws SQLException
     * @throws NoLicenseException
     */
    @Override
    public void validateUserRoleChanges(AppContext ctx, User user, String newRole)
            throws SQLException, NoLicenseException {

        UserDB userDB = new UserDB();

        int nrUsersInDB = 0;
        int nrLicenses = 0;
        ErrorTag msg = null;

        // The user type is read from the database before the SDK test, so that query runs even for
        // SDK users.
        int userType = userDB.getUserType(ctx, user);

        // we don't check for the sdk users.
        if (user.isSDKUser()) {
            return;
        }

        boolean userRoleChanged = false;

        // user types 0 and 1 use Administrator / Project Manager licenses,
        // 4 uses Project Creator licenses and 3 uses Regular licenses
        if (userType == 0 || userType == 1) {
            if (newRole.equalsIgnoreCase("Administrator") == false && newRole
                            .equalsIgnoreCase("Project Manager") == false) {
                userRoleChanged = true;
            }

        } 

        else if (userType == 4) {
            // Project Creator to Regular User counts as no change because Regular users can also
            // use the Project Creator pool.
            if (newRole.equalsIgnoreCase("Project Creator") == false && newRole
                            .equalsIgnoreCase("Regular User") == false) {
                // the project creator role is changed to another role

                userRoleChanged = true;
            }

        }
        
       else if (userType == 3) {
            // Types outside 0, 1, 3 and 4 leave userRoleChanged false, so no check is made for
            // them.
            if (newRole.equalsIgnoreCase("Administrator") ||
                        newRole.equalsIgnoreCase("Project Manager") ||
                        newRole.equalsIgnoreCase("Project Creator")) {
                userRoleChanged = true;
            }
        } 

        if (userRoleChanged == false) {
            // no change, nothing to do
            return;
        }

        /* the user role has changed */

        if (userRoleChanged) {

            if (newRole.equalsIgnoreCase("Administrator") || newRole
                            .equalsIgnoreCase("Project Manager")) {
                // the user has changed (or has to be set) from project creator
                // role or regular role to administrator
                // calculate the number of current active admin/pm users and
                // compare it to the number of licenses
                nrUsersInDB = UserDB.countNrAdminPMUsers(ctx);
                nrLicenses = intTune
                        .getNumberCountedLicenses(1);

                msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_ADMINPM
                        .parameterize(nrLicenses);

            } else if (newRole.equalsIgnoreCase("Project Creator")) {
                // the user has changed from regular role or admin/pm role
                // to project creator role
                // calculate the number of current active project creator
                // users and compare it to the number of licenses

                nrUsersInDB = UserDB.countNrProjectCreatorUsers(ctx);

                int nrPCLicsUsedForRegular = nrPCLicensesUsedForRegularUsers(UserDB
                        .countNrRegularUsers(ctx));

                // Same release as for a Regular user edited to Project Creator; it only applies
                // when the current type is 3 and some overflow exists, so the count never goes
                // below 0.
                if (nrPCLicsUsedForRegular > 0 && userType == 3) {
                    // the modified regular user previously used 1 of the
                    // Project Creator licenses for the Regular User
                    // instances, which is released now
                    nrPCLicsUsedForRegular--;
                }

                // No matter what the previous user state was, we do not allow
                // to break the sum of the regular users and the non Project
                // Creator users

                nrLicenses = intTune
                        .getNumberCountedLicenses(3)
                        - nrPCLicsUsedForRegular;

                msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_PROJECTCREATOR
                        .parameterize(intTune
                                .getNumberCountedLicenses(3));

            } else {
                // the user has changed from project creator role
                // to regular role
                // calculate the number of current active regular users and
                // compare it to the number of licenses

                nrUsersInDB = UserDB.countNrRegularUsers(ctx)
                        + UserDB.countNrProjectCreatorUsers(ctx);
                // the project creator users may use Project Creator or Regular
                // licenses
                nrLicenses = intTune
                        .getNumberCountedLicenses(2)
                        + intTune.getNumberCountedLicenses(3);
                msg = LicenseErrorTags.LIC_VIOLATION_MODIFY_TO_REGULAR
                        .parameterize(nrLicenses);
            }

            // Same >= rule as on creation: reaching the license count already blocks one more user
            // of the target kind.
            if (nrUsersInDB >= nrLicenses) {
                throw new NoLicenseException(msg);
            }

        }// ends ( userRoleChanged )

    }// ends validateUserRoleChanges()

    /**
     * Throws an error if the number of a specific user type is already greater
     * than the number of licenses.
     * 
     * @throws SQLException
     * @throws NoLicenseException
     */
    @Override
    public void validateUserCreation(AppContext ctx, User user)
            throws SQLException, NoLicenseException {

        // Inactive users are created without any license check.
        if (user.isActiveUser() == false) {
            // we do not care about inactive users
            return;
        }

        /* Check the creation for SDK session users */
        if (user.isSDKUser()) {
            int nrSDKSessions = UserDB.countNrSDKSessions(ctx)
                    + nrWorkflowConOverTunnel;
            int nrLicenses = intTune
                    .getNumberCountedLicenses(0);
            // Uses > rather than >= because the new user's sessions are already added on the left.
            // 6 existing plus 4 new against 10 licenses passes.
            if (nrSDKSessions + user.getMaxSessions() > nrLicenses) {

                ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_INTEGRATION_USERCREATION
                        .parameterize(nrLicenses,
                                nrSDKSessions + user.getMaxSessions());
                throw new NoLicenseException(msg);
            }

        } else if (user.isProjectManager()) {
            int nrUsersInDB = UserDB.countNrAdminPMUsers(ctx);
            int nrLicenses = intTune
                    .getNumberCountedLicenses(1);

            if (nrUsersInDB >= nrLicenses) {
                ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_ADMINPM_USERCREATION
                        .parameterize(nrLicenses, nrUsersInDB);
                throw new NoLicenseException(msg);
            }

        } else if (user.isProjectCreator()) {

            int nrUsersInDB = UserDB.countNrProjectCreatorUsers(ctx);

            // The limit can be 0 or negative when Regular overflow uses up all PC licenses, and
            // then every Project Creator creation is refused. Example: 5 PC licenses, 16 Regular
            // users on 10 Regular licenses gives 5 - 6 = -1.
            int nrLicenses = intTune
                    .getNumberCountedLicenses(3)
                    - nrPCLicensesUsedForRegularUsers(UserDB
                            .countNrRegularUsers(ctx));

            if (nrUsersInDB >= nrLicenses) {
                ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_PROJECTCREATOR_USERCREATION
                        .parameterize(nrLicenses, nrUsersInDB);
                throw new NoLicenseException(msg);
            }

        } else {
            // regular user

            int nrUsersInDB = UserDB.countNrRegularUsers(ctx)
                    + UserDB.countNrProjectCreatorUsers(ctx);
            // the project creator users may use Project Creator or Regular
            // licenses
            int nrLicenses = intTune
                    .getNumberCountedLicenses(2)
                    + intTune.getNumberCountedLicenses(3);

            if (nrUsersInDB >= nrLicenses) {
                ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_REGULAR_USERCREATION
                        .parameterize(nrLicenses, nrUsersInDB);
                throw new NoLicenseException(msg);
            }
        }

    }

    public int getNrRegularLicenses() {
        return nrRegularLicenses;
    }

    public int getNrAdminPMLicenses() {
        return nrAdminPMLicenses;
    }

    public int getNrRegularUsers() {
        return nrRegularUsers;
    }

    public int getNrProjectCreatorUsers() {
        return nrProjectCreatorUsers;
    }

    public int getNrProjectCreatorLicenses() {
        return nrProjectCreatorLicenses;
    }

    public int getNrAdminPMUsers() {
        return nrAdminPMUsers;
    }

    /**
     * Returns the number of users that have a session for GoArte.
     */
    @Override
    public int getNrUsersLoggedInGA() {
        return 0;
    }

    public static int numberOfCountedLicenses(int type) {

        int nrEditorLicense = intTune.getNumberCountedLicenses(type);
        // if we have at least on counted license, return it,
        // otherwise return 0
        if (nrEditorLicense > 0) {
            return nrEditorLicense;
        }

        return 0;

    }

    @Override
    public void canCreateWorkflowConnection(AppContext ctx) throws NoLicenseException, SQLException
    {
        int nrSDKSessions = UserDB.countNrSDKSessions(ctx);
        int nrLicenses = intTune
                .getNumberCountedLicenses(0);
        

        // we have to check, if an additional workflow connection can be created
        // we have to count the connections that are active now, and add one
        if (nrSDKSessions + nrWorkflowConOverTunnel >= nrLicenses) {

            ErrorTag msg = LicenseErrorTags.LIC_VIOLATION_WORKFLOW_CREATION
                    .parameterize(nrLicenses,         
                            nrSDKSessions + nrWorkflowConOverTunnel);
            throw new NoLicenseException(msg);
        }

    }

    @Override
    public int potentialNumberOfUsers() {
        // Derived only from the license counts, not from the current users; integer division drops
        // remainders.
        return getNrAdminPMLicenses()/3 + getNrRegularLicenses()/10 +
                getNrProjectCreatorLicenses()/10 + getNrSDKLicenses()/3;
    }

    @Override
    public boolean hasEditorLicense() {
        return true;
    }

}
