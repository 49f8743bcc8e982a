/*
 * Lets a packshot object hand itself to a formatter, which then runs the matching overload.
 */
package com.dorviza.webcenter.packshot;

public interface PackshotFormattable {

    void format(PackshotFormatter formatter);

}
