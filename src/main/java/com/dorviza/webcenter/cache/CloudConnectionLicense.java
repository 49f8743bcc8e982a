/*
 * Reports the cloud connection license, caching LicenseMgr.hasCloudConnectionLicense so a license
 * change can take up to five minutes to show.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.TimeUnit;

public class CloudConnectionLicense {
    private static final Supplier<Boolean> hasLicense = Suppliers.memoizeWithExpiration(LicenseMgr::hasCloudConnectionLicense, 5, TimeUnit.MINUTES);
    public static boolean hasLicense() {
        return hasLicense.get();
    }
}
