/*
 * Holds the process-wide license snapshot and refreshes it in the background. The single instance
 * builds a FlexData when the class initializes. If the refresh interval is positive, a daemon
 * single-thread executor then replaces the snapshot every CACHE_TIME milliseconds. Every getter
 * reads the current volatile snapshot, so two calls in a row may see different snapshots.
 */
package com.dorviza.webcenter.inttune;

import com.dorviza.webcenter.log.LogMgr;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseCache {

    /**
     * Negative sentinels, so callers that test for > 0 treat them as having no license.
     */
    public static int NO_LICENSE = -1;
    public static int INVALID_NUMBER_USERS = -2;
    // valid license amounts are 1 or 5 or 10 ...
    public static int VALID_MULTIPLE = 5;

    private static final Logger logger = LogMgr.getLogger(LicenseCache.class);
    /**
     * Property value in minutes, 15 by default (900000 ms); 0 or less turns off background
     * refresh.
     */
    private static final long CACHE_TIME = 1000l * 60l * Long.getLong("com.dorviza.wcr.licensetime", 15l);
    /**
     * Daemon thread, so the refresh loop does not keep the JVM alive.
     */
    private static final ExecutorService executor = Executors
        .newSingleThreadExecutor(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("IntTuneTaskExecutor-%d").build());

    /**
     * Int codes that getNumberCountedLicenses accepts.
     */
    public static class countedLicenseType {
        public static final int SDK = 0;
        public static final int AdminPM = 1;
        public static final int Regular = 2;
        public static final int ProjectCreator = 3;
    }

    /**
     * Declared after logger, CACHE_TIME and executor, so static initialization has already set
     * them when this constructor runs.
     */
    private static final LicenseCache instance = new LicenseCache();
    private volatile FlexData license;

    public static LicenseCache getInstance() {
        return instance;
    }

    private LicenseCache() {
        // The first load is synchronous, so class initialization waits for all native calls.
        license = new FlexData();
        if (CACHE_TIME > 0l) {
            executor.execute(() -> {
                while (true) {
                    try {
                        Thread.sleep(CACHE_TIME);
                        // Builds the new snapshot completely before the swap, so readers never see
                        // a half-loaded one.
                        var tmp = new FlexData();
                        license = tmp;
                    } catch (InterruptedException e) {
                        logger
                            .log(Level.SEVERE, "THIS SHOULD NOT OCCUR - interruption in inttune background thread", e);
                    }
                }
            });
        }
    }

    public int getNumConcurrentLicenses() {
        return license.getBaseLicenses();
    }

    public int getNumEditorLicenses() {
        return license.getEditorLicenses();
    }

    public int getNumPowerBaseLicenses() {
        return license.getPowerLicenses();
    }

    /**
     * True if any of the three concurrent kinds reports a positive count.
     */
    public boolean hasConcurrentLicenses() {
        return getNumEditorLicenses() > 0 || getNumConcurrentLicenses() > 0 || getNumPowerBaseLicenses() > 0;
    }

    /**
     * An unknown type returns 0, and negative sentinels are clamped to 0, so NO_LICENSE (-1)
     * becomes 0.
     */
    public int getNumberCountedLicenses(int type) {
        int nrLicenses = 0;

        if (type == countedLicenseType.AdminPM) {
            nrLicenses = getNumCountedAdminPMLicenses();
        }
        if (type == countedLicenseType.Regular) {
            nrLicenses = getNumCountedRegularLicenses();
        }
        if (type == countedLicenseType.ProjectCreator) {
            nrLicenses = getNumCountedProjectCreatorLicenses();
        }
        if (type == countedLicenseType.SDK) {
            nrLicenses = getNumCountedSDKLicenses();
        }

        if (nrLicenses < 0) {
            nrLicenses = 0;
        }
        return nrLicenses;
    }

    /**
     * SDK licenses are not part of this test.
     */
    public boolean hasCountedLicenses() {
        return getNumberCountedLicenses(countedLicenseType.AdminPM) > 0 || getNumberCountedLicenses(countedLicenseType.ProjectCreator) > 0 || getNumberCountedLicenses(countedLicenseType.Regular) > 0;
    }

    private int getNumCountedAdminPMLicenses() {
        return license.getNamedAdminLicenses();
    }

    private int getNumCountedRegularLicenses() {
        return license.getNamedRegularLicenses();
    }

    private int getNumCountedProjectCreatorLicenses() {
        return license.getNamedProjectCreatorLicenses();
    }

    private int getNumCountedSDKLicenses() {
        return license.getNamedSDKLicenses();
    }

    public boolean checkOption(Option option) {
        return license.checkOption(option);
    }

    public int getNumPkgContentMgmtLicenses() {
        return this.license.getPcmLicenses();
    }

}
