/*
 * Reports the assisted QA license from LicenseMgr.hasAssistedQALicense, memoized for five minutes
 * so repeated calls skip the license lookup.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.TimeUnit;

public class AssistedQALicense {
    private static final Supplier<Boolean> hasLicense = Suppliers.memoizeWithExpiration(LicenseMgr::hasAssistedQALicense, 5, TimeUnit.MINUTES);
    public static boolean hasLicense(){
        return hasLicense.get();
    }
}
