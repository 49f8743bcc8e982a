package com.dorviza.webcenter.packshot;

/**
 * An artwork laid on the structure of a packshot assembly.
 */
public class PackshotArtwork {

}
