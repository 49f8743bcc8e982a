/*
 * Answers two color-license questions from results cached for five minutes each. hasBasicLicense
 * is true when either the basic or the advanced result holds, so advanced implies basic; the
 * advanced supplier is queried there only when basic is false.
 */
package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.license.LicenseMgr;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.concurrent.TimeUnit;

public class CloudColorLicense {
    private static final Supplier<Boolean> hasAdvancedLicense = Suppliers.memoizeWithExpiration(LicenseMgr::hasAdvancedColorLicense, 5, TimeUnit.MINUTES);
    private static final Supplier<Boolean> hasBasicLicense = Suppliers.memoizeWithExpiration(LicenseMgr::hasBasicColorLicense, 5, TimeUnit.MINUTES);

    public static boolean hasAdvancedLicense() {
        return hasAdvancedLicense.get();
    }

    public static boolean hasBasicLicense() {
        return hasBasicLicense.get() || hasAdvancedLicense.get();
    }
}
