/*
 * Captures who performed an event. When the access object has a well-formed delegate ID, its user
 * is stored as delegatorId and the delegate as operatorId; otherwise the user is the operator.
 * getUserID and getDelegateID map these fields back to the logged-in user and delegate.
 * getOperatorId and getDelegatorId replace system-user IDs with one fixed ID. loadObjects must run
 * before the display-name and email getters return loaded users rather than their fallbacks.
 */
package com.dorviza.webcenter.notification;

import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Objects;

/**
 * This class represents the Operator recorded in the event. It does the following steps:
 * <ul>
 *   <li>Record the User (the one logged in) and the Delegate (if he logged in as a delegate) </li>
 *   <li>Return the operator to be recorded in the EventRegistry.</li>
 *   <li>return the delegate id if he logged in as a delegate (needed for the recipients calculation)</li>
 * </ul>
 */
public class Operator implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Rule: when delegatorId is well-formed, operatorId holds the delegate's ID; otherwise
     * operatorId is the user's own ID.
     */
    private String delegatorId = null;
    private String operatorId = null;

    //user will be initiated only after loadObjects is called
    private User user = null;
    /**
     * user and delegate are filled only by loadObjects, and delegate only when there is a
     * delegate.
     */
    private User delegate = null;
    private String ipAddress;

    // With delegate
    public Operator(AccessControlObject aco) {
        if( IdGenerator.isIDFormat(aco.getDelegateID())) {
            this.delegatorId = aco.getUserId();
            this.operatorId = aco.getDelegateID();
        } else {
            this.operatorId = aco.getUserId();
        }
    }
    
    public Operator(String userID) {
        this.operatorId = userID;
    }
    
    public Operator(String operatorId, String delegatorId) {
        this.operatorId = operatorId;
        this.delegatorId = delegatorId;
    }

    /**
     * Leaves both IDs null, so an operator made by getUnknownOperator is not authenticated.
     */
    private Operator() {
    }

    /**
     * The stored operator ID, without the system-user substitution that getOperatorId applies.
     */
    public String getRealOperatorId() {
        return this.operatorId;
    }

    public String getOperatorId() {
        return getActualID(this.operatorId);
    }

    public String getDelegatorId() {
        return getActualID(this.delegatorId);
    }

    /**
     * IDs that User.isSysUserID accepts all map to one fixed ID; every other ID is returned
     * unchanged.
     */
    private String getActualID(String id) {
        if (User.isSysUserID(id)) {
            return "00001_0000000001";
        } else {
            return id;
        }
    }

    /**
     * For example, user A acting with delegate D stores operatorId D and delegatorId A. Then
     * getUserID returns A, getDelegateID returns D, and with no delegate getDelegateID returns
     * null.
     */
    public String getUserID() {
        if (IdGenerator.isIDFormat(delegatorId)) {
            return delegatorId;
        } else {
            return operatorId;
        }
    }

    public String getDelegateID() {
        if (IdGenerator.isIDFormat(delegatorId)) {
            return operatorId;
        } else {
            return null;
        }
    }
    /**
     * Builds the same field layout as the access-object constructor: a well-formed delegate ID
     * becomes the operator and the user becomes the delegator.
     */
    public static Operator getOperatorFromUserAndDelegateId(String userID, String delegateID) {
        if (IdGenerator.isIDFormat(delegateID)) {
            return new Operator(delegateID, userID);
        } else {
            return new Operator(userID);
        }
    }

    /**
     * Checks the user ID, not the delegate, against two fixed IDs. These users are never loaded,
     * so their display names read SYSTEM.
     */
    public boolean isSystemUser() {
        String userId = getUserID();
        return Objects.equals(userId, "SYSTEM_000000001") || Objects.equals(userId, "00001_0000000004");
    }

    /**
     * Issues one load for the user and a second for the delegate when one exists. For system users
     * both fields stay null.
     */
    public void loadObjects(AppContext ctx) throws SQLException {
        UserDB userDB = new UserDB();
        if (!isSystemUser()) {
            user = new User();
            userDB.load(ctx,getUserID(),user);
            if( IdGenerator.isIDFormat(getDelegateID())) {
                delegate = new User();
                userDB.load(ctx,getDelegateID(),delegate);
            }
        }
    }

    /**
     * Returns SYSTEM whenever the user is missing or not loaded, for example before loadObjects
     * has run.
     */
    public String getUserDisplayName() {
        if (user != null && user.isLoaded()) {
            return  user.getDisplayNameAndUserId();
        } else {
            return "SYSTEM";
        }
    }

    public String getUserEmail() {
        if (user != null && user.isLoaded()) {
            return user.getEmail();
        } else {
            return null;
        }
    }

    public String getDelegateDisplayName() {
        if (delegate != null && delegate.isLoaded()) {
            return  delegate.getDisplayNameAndUserId();
        } else {
            return "SYSTEM";
        }
    }

    public String getDelegateEmail() {
        if (delegate != null && delegate.isLoaded()) {
            return delegate.getEmail();
        } else {
            return null;
        }
    }

    /**
     * True when the stored acting ID is well-formed; an operator from getUnknownOperator has no ID
     * and gives false.
     */
    public boolean isAuthenticatedUser() {
        return IdGenerator.isIDFormat(operatorId);
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public void setIPAddress(String ipAdress) {
        this.ipAddress = ipAdress;
    }

    public static Operator getUnknownOperator(String ipAddress) {
        Operator operator = new Operator();
        operator.setIPAddress(ipAddress);
        return operator;
    }
}
