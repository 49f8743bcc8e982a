package com.dorviza.webcenter.search;

import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;

/**
 * This is the enum that uniquely holds track of all the ComponentLogicObjects that are stored within our DB.
 * Each ComponentLogicObject has a unique set of identifying characters which allows us to encode unique IDs for each
 * one of the stored database items.
 * 
 * A few items redirect to another type (D=Documents redirects to V=Document versions).
 * 
 * NEVER UPDATE this file without making sure that it stays backwards compatible!
 */
public enum RFDataObjectTypeEnum {
    // NEVER UPDATE THIS FILE. YOU ONLY CAN ADD (NOT DELETE, NOT CHANGE) STUFF AT THE END!
    DOCVERSIONS("v", "00000_0000000003"), DOCUMENTS("d", null, RFDataObjectTypeEnum.DOCVERSIONS), PROJECTS("p",
            "00000_0000000001"), TASKS("t", "00000_0000000002"), DISCUSSIONTHREADS("dt",
            "00000_0000000004"), STAGEAPPROVER("a", "00000_0000000002"), FORWARDEDAPPROVER("fw",
            null), FORCESTAGEAPPROVER("f", "00000_0000000002"), PAGECONTENT("c", "00000_0000000005"), 
        // the rest of this list does not have a legacy index identifier
        PROJECTSTATUS("ps", null), TASKSTATUS("ts", null), TASKTYPE("tt", null), RESTRICTEDSET("rs", null), RESTRICTEDSETVALUES("rv",
            null), ATTRIBUTECATEGORY("ac", null), LIST("li", null), LISTVALUE("lv", null), CASCADINGLISTCONFIG("cl", null), ATTRIBUTES(
            "at", null), USERS("u", null), GROUPS("g", null);

    private final String identifyingChars;

    /**
     * Null for types without a legacy index. Several types share a value, e.g. TASKS,
     * STAGEAPPROVER and FORCESTAGEAPPROVER all use "00000_0000000002".
     */
    private final String indexName;

    /**
     * Null means no redirect. Read it through getRedirectedTo(), which turns null into this.
     */
    private final RFDataObjectTypeEnum redirectedTo;

    RFDataObjectTypeEnum(String identifyingChars, String indexName) {
        // A longer code fails the enum's class initialization, so every constant becomes unusable,
        // not just the offending one.
        if (identifyingChars.length() > 2) {
            throw new IllegalArgumentException("Not supported yet.");
        }

        this.identifyingChars = identifyingChars;
        this.indexName = indexName;
        this.redirectedTo = null;
    }

    RFDataObjectTypeEnum(String identifyingChars, String indexName, RFDataObjectTypeEnum redirectedTo) {
        if (identifyingChars.length() > 2) {
            throw new IllegalArgumentException("Not supported yet.");
        }

        this.identifyingChars = identifyingChars;
        this.indexName = indexName;
        this.redirectedTo = redirectedTo;
    }

    /**
     * Gets the identifying characters for this stored component logic object (and its corresponding entity).
     * These should be 1-2 character.
     * 
     * @return The identifying characters.
     */
    public String getIdentifyingChars() {
        return identifyingChars;
    }

    public String getIndexName() {
        return indexName;
    }

    public String toTypedId(String id) {
        // Passes this constant along, so the encoded id depends on its identifying chars.
        return TypedIdEncoding.toTypedId(this, id);
    }

    public RFDataObjectTypeEnum getRedirectedTo() {
        // Follows only one hop: DOCUMENTS gives DOCVERSIONS, and DOCVERSIONS gives itself. Callers
        // never receive null.
        return redirectedTo != null ? redirectedTo : this;
    }
}
