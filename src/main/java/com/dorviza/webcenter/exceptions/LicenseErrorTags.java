/*
 * Defines license-related ErrorTag constants, each built once at class initialization from a
 * lookup key and a default English message template. The class is only a holder: it cannot be
 * instantiated and exposes the tags as public static fields. Templates carry numbered placeholders
 * {0}, {1}, {2}. The message wording fixes what each one means, so code that raises a tag has to
 * supply its values in that order.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Subclassing ErrorTag is what lets the field initializers call the inherited makeErrorTag factory
 * without qualification; the class adds no behaviour.
 */
public class LicenseErrorTags extends ErrorTag
 {
	
	
	
	private static final long serialVersionUID = -5661689937414821177L;
	
	
	/**
	 * Private so no instance is ever created; only the static tags are used.
	 */
	private LicenseErrorTags()
	{
	}

	
	//LOGIN AND POPUP MESSAGES ERRORS
	
	public static final ErrorTag LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS = makeErrorTag("LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS",
	"License violation! There are {0} users and does not match your licenses for {1} users.");
	/**
	 * {0} is the number of granted sessions and {1} the licensed session count, so 12 and 10 read
	 * "There are 12 granted sessions and does not match your licenses for 10 sessions."
	 */
	public static final ErrorTag LOGINFAILBY_COUNTED_LIC_VIOLATION_SESSIONS = makeErrorTag("LOGINFAILBY_COUNTED_LIC_VIOLATION_SESSIONS",
	"License violation! There are {0} granted sessions and does not match your licenses for {1} sessions.");
	/**
	 * Same text as LIC_VIOLATION_MODIFY_SESSIONS but a different key, so the two stay separate
	 * tags; {0} is the user.
	 */
	public static final ErrorTag LIC_VIOLATION_USERSESSIONCHANGE = makeErrorTag("LIC_VIOLATION_USERSESSIONCHANGE",
	"License violation! You do not have enough licenses to increase the number of sessions for the user {0}.");

	
	//USER CREATION ERRORS
	public static final ErrorTag LIC_VIOLATION_REGULAR_USERCREATION = makeErrorTag("LIC_VIOLATION_REGULAR_USERCREATION",
	"License violation! You cannot create a Regular User. There are {0} licenses of this type and {1} are in use.");
	/**
	 * As in every creation tag, {0} is the license total for the type and {1} the count in use, so
	 * 5 and 5 give "There are 5 licenses of this type and 5 are in use."
	 */
	public static final ErrorTag LIC_VIOLATION_PROJECTCREATOR_USERCREATION = makeErrorTag("LIC_VIOLATION_PROJECTCREATOR_USERCREATION",
	"License violation! You cannot create a Project Creator User. There are {0} licenses of this type and {1} are in use.");
	public static final ErrorTag LIC_VIOLATION_ADMINPM_USERCREATION = makeErrorTag("LIC_VIOLATION_ADMINPM_USERCREATION",
	"License violation! You cannot create a Admin/Project Manager User. There are {0} licenses of this type and {1} are in use.");
	public static final ErrorTag LIC_VIOLATION_INTEGRATION_USERCREATION = makeErrorTag("LIC_VIOLATION_INTEGRATION_USERCREATION",
	"License violation! You cannot create a new Integration User. There are {0} licenses of this type and {1} are in use."); 
	
	public static final ErrorTag LIC_VIOLATION_WORKFLOW_CREATION = makeErrorTag("LIC_VIOLATION_WORKFLOW_CREATION",
	"License violation! You cannot create a new workflow. There are {0} licenses of this type and {1} are in use.");

	
	//MODIFY USER ERRORS
	public static final ErrorTag LIC_VIOLATION_MODIFY_TO_REGULAR = makeErrorTag("LIC_VIOLATION_MODIFY_TO_REGULAR",
	"License violation! You do not have enough Regular User licenses. There are {0} licenses of this type and they are all in use.");
	/**
	 * The modify tags take a single placeholder, {0}, the license total, because the text already
	 * states that all licenses are in use.
	 */
	public static final ErrorTag LIC_VIOLATION_MODIFY_TO_ADMINPM = makeErrorTag("LIC_VIOLATION_MODIFY_TO_ADMINPM",
	"License violation! You do not have enough Admin/Project Manager licenses. There are {0} licenses of this type and they are all in use.");
	public static final ErrorTag LIC_VIOLATION_MODIFY_TO_PROJECTCREATOR = makeErrorTag("LIC_VIOLATION_MODIFY_TO_PROJECTCREATOR",
	"License violation! You do not have enough Project Creator licenses. There are {0} licenses of this type and they are all in use.");
	public static final ErrorTag LIC_VIOLATION_MODIFY_SESSIONS = makeErrorTag("LIC_VIOLATION_MODIFY_SESSIONS",
	"License violation! You do not have enough licenses to increase the number of sessions for the user {0}.");
	
	
	//ACTIVATE DEACTIVATE USERS ERROR
    public static final ErrorTag LIC_VIOLATION_BULK_REACTIVATION = makeErrorTag("LIC_VIOLATION_BULK_REACTIVATION",
    "License violation! Not all users could be reactivated due to license limitations.");
    /**
     * A success message kept among the error tags; {0} is the activated count and {1} the
     * requested count, so 3 and 5 produce "3/5 users were activated".
     */
    public static final ErrorTag BULK_REACTIVATING_USERS_SUCCEEDED = makeErrorTag("BULK_REACTIVATING_USERS_SUCCEEDED",
    "{0}/{1} users were activated");
    /**
     * Three placeholders: {0} is the user, and {1} and {2} are the hours and minutes still to
     * wait, so 2 and 15 give "wait at least 2 hour(s) and 15 minutes".
     */
    public static final ErrorTag ACTIVATE_TIME_VIOLATION = makeErrorTag("ACTIVATE_TIME_VIOLATION",
    "User {0} can not be activated because last deactivation was less than 24 hours ago. Please wait at least {1} hour(s) and {2} minutes to reactivate the user again");
  
	//OTHER
	public static final ErrorTag APPROVAL_NO_ADVAPP_LIC = makeErrorTag("APPROVAL_NO_ADVAPP_LIC",
	"No License for Advanced Approval");
	
	/**
	 * The key CONNECTIONCLOUD_NOLICENSE does not match the field name, so searching for the key
	 * text will not find this field by its name.
	 */
	public static final ErrorTag NO_LICENSE_CLOUD_CONNECT = makeErrorTag("CONNECTIONCLOUD_NOLICENSE",
	"No License for ESKO Cloud Connection");
  
	//DAM Connections licenses 
	public static final ErrorTag DAMCONNECTION_NOLICENSE = makeErrorTag("DAMCONNECTION_NOLICENSE",
	"No License for Asset Management Connections");

  //QATOOLS
  public static final ErrorTag QATOOLS_NOLICENSE = makeErrorTag("QATOOLS_NOLICENSE",
  "No License available for Interactive Viewer Compare");
	
}
