/*
 * Parses a sort code from a request into one of four orderings, with newest first as the default.
 */
package com.dorviza.webcenter.history.filter;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The order of a history listing: by event, by operator, or by date (newest first by default).
 */
public enum SortOrderOption
{
    EVENT,
    OPERATOR,
    DATE_ASC,
    DATE_DESC;

    /**
     * The option named by the code, ignoring case ("date_asc"); a blank code gives DATE_DESC.
     */
    public static SortOrderOption of(String sortCode)
    {
        // A null, empty or whitespace-only code falls back to DATE_DESC.
        if (sortCode == null || sortCode.trim().isEmpty())
        {
            return DATE_DESC;
        }
        for (SortOrderOption option : values())
        {
            // The match is trimmed and ignores case, so " Operator " gives OPERATOR.
            if (option.name().equalsIgnoreCase(sortCode.trim()))
            {
                return option;
            }
        }
        // Any other code fails with an illegal-argument error tag whose text names the code as
        // given.
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Unknown sort code " + sortCode);
    }
}
