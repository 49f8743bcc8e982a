/*
 * Visitor with one overload for each packshot type the formatter can render.
 */
package com.dorviza.webcenter.packshot;

public interface PackshotFormatter {

    void format(PackshotJob job);

    void format(PackshotItemCollada item);

    void format(PackshotItemImage item);

}
