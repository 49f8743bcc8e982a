/*
 * Collada item whose only behaviour is sending itself to the formatter's Collada overload.
 */
package com.dorviza.webcenter.packshot;

public class PackshotItemCollada extends PackshotItem {

    @Override
    public void format(PackshotFormatter formatter) {
        formatter.format(this);
    }

}
