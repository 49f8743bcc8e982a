/*
 * Writes user-management history. writeUserManagementHistory resolves the caller's identity
 * through AccessControlMgr and, when there is a user ID, builds an Operator from it for
 * sysWriteUserManagementHistory. That method starts a text line from the affected user's login,
 * last and first names. Depending on the event ID, it appends to that line or replaces it, then
 * passes the record to HistoryUtil.chunkHistoryRecord for splitting and insertion. getUserType
 * labels a user, and Project Creator takes precedence over Project Manager.
 */
package com.dorviza.webcenter.notification;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.user.UserManagementHistory;
import com.dorviza.webcenter.audittrail.user.UserManagementHistoryDB;
import com.dorviza.webcenter.src.root.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.SQLException;
import java.util.Objects;

public class UserManagementHistoryUtil extends HistoryUtil {
	
	public static String getUserType(User user) {
		if (user.isProjectCreator()) {
			return "Project Creator";
		}
		if (user.isProjectManager()) {
			return "Project Manager";
		}
		return "Normal User";
	}
	
	public static void writeUserManagementHistory(AppContext ctx, String userIdentity, User user, String eventID, String newValue) throws SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		// An identity that fails authentication or has no user ID produces no history.
		if(aco!=null) {
	    	String userID = aco.getUserId();
	    	if(userID!=null && userID.length()>0) {
	    		sysWriteUserManagementHistory(ctx,new Operator(aco), user, eventID, newValue);
	    	}
	   	}
	}
	
	public static void sysWriteUserManagementHistory(AppContext ctx,Operator operator, User object, String eventID, String newValue) throws SQLException, Exception {
		String eventUserID = object.getObjectID();	
	    // Without an event ID nothing is written.
	    if(eventID==null||eventID.length()==0) {
	    	return;
	    }
   	    UserManagementHistory history = new UserManagementHistory();
   	    history.setEventUserID(eventUserID);
   	    history.setEventID(eventID);
   	    history.setOperator(operator);
   	    
   	    // The base line reads like "Login name:jdoe Last name:... First name:...", and each blank
   	    // name part is left out.
   	    String newValueStr = "Login name:"+object.getName(); 
   	    String lastName = object.getLastName();
   	    String firstName = object.getFirstName();
   	    
   	    if(lastName!=null && lastName.length()>0 ) {
   	    	newValueStr += " Last name:"+lastName;
   		}
		if(firstName!=null && firstName.length()>0 ) {
			newValueStr += " First name:"+firstName;
		}
		
		// Some event IDs are compared ignoring case and others exactly, so the case of an event ID
		// decides whether it matches.
		if(eventID.equalsIgnoreCase("00001_0000000018")) {
		    newValueStr += " Old login name:" + object.getName() + " New login name:"+newValue;
		} else if(eventID.equalsIgnoreCase("00001_0000000020")) {
			newValueStr += " New email:" + object.getEmail();
	    } else if(eventID.equals("00001_0000000021")||eventID.equals("00001_0000000053")) {
			// For these events the caller's newValue replaces the built line entirely, so no names
			// are included.
			newValueStr  = newValue;
	    } else if(eventID.equalsIgnoreCase("00001_0000000044")||eventID.equalsIgnoreCase("00001_0000000045")||
	    		eventID.equalsIgnoreCase("00001_0000000047")||eventID.equalsIgnoreCase("00001_0000000046")) { 
	    	// Replaces the line with the login name followed by the caller's text.
	    	newValueStr = "User: "+object.getName() + " " +newValue;
	    } else if(eventID.equalsIgnoreCase("00001_0000000038") || Objects.equals(eventID, "00001_0000000183")) {
            // The caller's text is appended only when it passes checkForValue.
            if (StringUtils.checkForValue(newValue)) {
                newValueStr +=  " " + newValue;
            }
	    } else if(eventID.equals("00001_0000000022")) {
	    	// Formats the expiry with DATEFORMAT in the time zone applied by TimestampUtility. A
	    	// null expiry records that the user stays active permanently.
	    	if(object.getActiveUntilTimestamp()!=null) {
	    		String dateStr = TimestampUtility.getFormattedDateTimeWithTimeZone(object.getActiveUntilTimestamp(), DATEFORMAT);
	    		newValueStr +=  " User will be deactivated on "+ dateStr;
	    	} else {
	    		newValueStr +=  " User is configured to be permanently active";
	    	}
	   }
		
	   // The line can be null or empty only in the branch that copies newValue directly; then no
	   // new value is set here.
	   if(newValueStr!=null && newValueStr.length()>0) {
			history.setNewValue(newValueStr);
	   } 
   	   // chunkHistoryRecord stamps the current time and inserts one or more rows, depending on the
   	   // length of the line.
   	   HistoryUtil.chunkHistoryRecord(ctx,new UserManagementHistoryDB(),history);
	}
}
