/*
 * Answers task-management license questions from two results, each cached for five minutes.
 * hasLicense and hasTaskManagementLicense read the same supplier and always agree. The advanced
 * result is kept separately and is never combined with the basic one, so advanced does not imply
 * basic here.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.TimeUnit;

public class TaskManagementLicense {
    private static final Supplier<Boolean> hasLicense = Suppliers.memoizeWithExpiration(LicenseMgr::hasTaskMgmntLicense, 5, TimeUnit.MINUTES);
    private static final Supplier<Boolean> hasAdvancedLicense = Suppliers.memoizeWithExpiration(LicenseMgr::hasAdvancedTaskMgmntLicense, 5, TimeUnit.MINUTES);

    public static boolean hasLicense() {
        return hasLicense.get();
    }

    public static boolean hasTaskManagementLicense() {
        return hasLicense.get();
    }

    public static boolean hasAdvancedTaskManagementLicense() {
        return hasAdvancedLicense.get();
    }
}
