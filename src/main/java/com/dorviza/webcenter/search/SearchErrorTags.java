package com.dorviza.webcenter.search;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * New search error tags can be added here statically with this class. This class is not a full enum so consumers can add their own
 * search error tags. But reusing the tags from Search is also encouraged.
 * <p/>
 * If the error tag is raised from translatable code make sure translatability is added as well.
 */
public final class SearchErrorTags extends ErrorTag {
    /**
     * Fixed so that serialized tags stay readable. Changing it makes earlier serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 4335044467808890288L;

    /**
     * "{0}" in the message is a placeholder, so callers supply one value, here the saved search
     * ID.
     */
    public static final ErrorTag SAVED_SEARCH_NOT_FOUND = makeErrorTag("SAVED_SEARCH_NOT_FOUND",
            "Saved Search (with ID: {0}) cannot be loaded from the DB.", "SAVED_SEARCH_NOT_FOUND");

    /**
     * The tag string differs from the field name. Code matching on the tag must use
     * "SAVEDSEARCHVISIBILITYEXCEPTION_TAG".
     */
    public static final ErrorTag SAVED_SEARCH_VISIBILITY_EXCEPTION = makeErrorTag("SAVEDSEARCHVISIBILITYEXCEPTION_TAG",
            "An error occured when handling Saved Search Visibility restrictions.", "SAVEDSEARCHVISIBILITYEXCEPTION_TAG");

    public static final ErrorTag SEARCH_SEARCHCONTEXT_NOT_FOUND = makeErrorTag("SEARCH_SEARCHCONTEXT_NOT_FOUND",
            "Context not found.", "SEARCH_SEARCHCONTEXT_NOT_FOUND");

    public static final ErrorTag SEARCH_SMARTNAME_NOT_RESOLVED = makeErrorTag("SEARCH_SMARTNAME_NOT_RESOLVED",
            "There could be no value found for \"{0}\". This search cannot be executed.", "SEARCH_SMARTNAME_NOT_RESOLVED");

    // make sure to add translatability when using these:
    public static final ErrorTag SEARCH_SMARTNAME_VALUE_EMPTY = makeErrorTag("SEARCH_SMARTNAME_VALUE_EMPTY",
            "The information \"{0}\" is empty. This search cannot be executed.");
    public static final ErrorTag SEARCH_SMARTNAME_VALUES_EMPTY = makeErrorTag("SEARCH_SMARTNAME_VALUES_EMPTY",
            "The information \"{0}\" has an empty value. This search cannot be executed.");

    public static final ErrorTag SEARCHNOTINITIALIZED = makeErrorTag("SEARCHNOTINITIALIZED",
            "Search is not fully started yet or currently disabled on this system.", "SEARCHNOTINITIALIZED");
    public static final ErrorTag SEARCHNOITEMSFOUND = makeErrorTag("SEARCHNOITEMSFOUND",
            "No items were found matching the current search criteria.", "SEARCHNOITEMSFOUND");
    public static final ErrorTag SEARCHIDOUTOFRANGE = makeErrorTag("SEARCHIDOUTOFRANGE",
            "The search results are no longer valid!", "SEARCHIDOUTOFRANGE");
    /**
     * These three constants use the two-argument form, like the smart-name ones above. Their tag
     * strings carry a "_TAG" suffix, unlike SEARCHNOITEMSFOUND.
     */
    public static final ErrorTag SEARCHFAILED = makeErrorTag("SEARCHFAILED_TAG", "Index searching error");
    public static final ErrorTag SEARCHIOFAILED = makeErrorTag("SEARCHIOFAILED_TAG", "Index searchers unable to read index");
    public static final ErrorTag SEARCHPARSEFAILED = makeErrorTag("SEARCHPARSEFAILED_TAG",
            "The Search has failed. This could be due to invalid characters in the search parameters.");

    /**
     * Together with final, this prevents both instances and subclasses. The tags are reached only
     * as static fields.
     */
    private SearchErrorTags() {
        // disabled constructor for constants only class
    }
}
