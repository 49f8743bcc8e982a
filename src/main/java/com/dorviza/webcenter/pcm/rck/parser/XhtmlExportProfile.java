/*
 * Fixed XHTML output settings; since isPrettyPrint is false, XhtmlUtil.prettyIndent returns "" for
 * any level.
 */
package com.dorviza.webcenter.pcm.rck.parser;

/**
 * How rich content is written as XHTML: with body tags, without pretty printing.
 */
public class XhtmlExportProfile {

    public boolean includeBodyTags() {
        return true;
    }

    public boolean isPrettyPrint() {
        return false;
    }
}
