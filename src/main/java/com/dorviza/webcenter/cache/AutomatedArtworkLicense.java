/*
 * Reports the automated artwork license, caching LicenseMgr.hasAutomatedArtworkLicense so a
 * license change can take up to five minutes to show.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.TimeUnit;

public class AutomatedArtworkLicense {
    private static final Supplier<Boolean> hasLicense = Suppliers.memoizeWithExpiration(LicenseMgr::hasAutomatedArtworkLicense, 5, TimeUnit.MINUTES);

    public static boolean hasLicense() {
        return hasLicense.get();
    }
}
