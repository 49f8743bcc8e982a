/*
 * Gathers shared error tags as constants built by makeErrorTag, each pairing a lookup key with a
 * message shown to the user. The private constructor leaves the class usable only through these
 * static fields.
 */
package com.valvonex.wc.ejb;

public final class GeneralErrorTags extends ErrorTag
{
    private static final long serialVersionUID =  7330883858869182788L;

    private GeneralErrorTags()
    {
    }

    /**
     * Only this tag passes a third argument, and its first key differs from the constant name.
     */
    public static final ErrorTag UNKNOWN_EXCEPTION = makeErrorTag("UNKNOWN_EXCEPTION", "An unknown error occurred. Try your action again, if the problem persists contact your administrator.", "UNKNOWNEXCEPTION_TAG");
    public static final ErrorTag UNKNOWNSQLEXCEPTION_TAG = makeErrorTag("UNKNOWNSQLEXCEPTION_TAG", "The SQL request made is invalid.");
    public static final ErrorTag UNKNOWNIOEXCEPTION_TAG = makeErrorTag("UNKNOWNIOEXCEPTION_TAG", "An error occured while loading/saving data.");
    public static final ErrorTag INVALIDPARAMETER_TAG = makeErrorTag("INVALIDPARAMETER_TAG", "Invalid parameter.");
    public static final ErrorTag ILLEGALARGUMENTEXCEPTION_TAG = makeErrorTag("ILLEGALARGUMENTEXCEPTION_TAG", "One of the parameters passed in by the request was invalid.");
    public static final ErrorTag ILLEGALSTATEEXCEPTION_TAG = makeErrorTag("ILLEGALSTATEEXCEPTION_TAG", "Encountered an invalid state during execution.");

    /**
     * The key carries a _TAG suffix that the constant name lacks, so a lookup by key must use
     * PERMISSION_DENIED_TAG.
     */
    public static final ErrorTag PERMISSION_DENIED = makeErrorTag("PERMISSION_DENIED_TAG", "You do not have permission to perform this action.");

    /**
     * The key drops the underscore and adds _TAG, giving AUTHENTICATIONFAILED_TAG.
     */
    public static final ErrorTag AUTHENTICATION_FAILED = makeErrorTag("AUTHENTICATIONFAILED_TAG", "Failed to authenticate User.");

    public static final ErrorTag CONNECTIONFAILURE_TAG = makeErrorTag("CONNECTIONFAILURE_TAG", "Unable to obtain a connection to the database. Try your action again, if the problem persists contact your administrator.");
    public static final ErrorTag APP_CONTEXT_INIT_EXCEPTION = makeErrorTag("APP_CONTEXT_INIT_EXCEPTION", "Unable to initialize WebCenter application context environment.");
    
    /**
     * Overlaps in meaning with PERMISSION_DENIED, but it has its own key and a shorter message, so
     * the two are not interchangeable by key.
     */
    public static final ErrorTag SECURITYEXCEPTION_TAG = makeErrorTag("SECURITYEXCEPTION_TAG", "Permission denied");
}
