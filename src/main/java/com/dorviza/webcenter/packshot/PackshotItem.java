package com.dorviza.webcenter.packshot;

/**
 * One output of a packshot job; each kind formats itself through its own overload.
 */
public abstract class PackshotItem implements PackshotFormattable {

}
