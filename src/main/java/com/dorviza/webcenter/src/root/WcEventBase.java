package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableObject;

import java.io.Serializable;

/**
 * Class that represents base of an WcEvent object.
 */
public class WcEventBase extends BaseObject implements Serializable, AuditableObject<WcEventBase> {

    private static final long serialVersionUID = 1L;

    protected boolean _FireHistoryEvent = false;
    protected boolean _FireMailEvent = false;
    /**
     * -1 means nobody is notified. The other valid values are 0 to 6, as built by
     * calculateNotifyAtValue. Any other value makes all three notify methods return false.
     */
    protected int _NotifyAt = -1;
    protected boolean _SyncWithWorkflow = false;

    /**
     * is the history event fired when this event is triggered?
     *
     * @return the status of this flag for the current object
     */
    public boolean isFireHistoryEvent() {
        return _FireHistoryEvent;
    }

    /**
     * change the status of this flag for the current object
     *
     * @param fireEvent name on the lines of getter
     */
    public void setFireHistoryEvent(boolean fireEvent) {
        // _Modified is set only on an actual change. Assigning the current value leaves the
        // modified state as it was.
        if (_FireHistoryEvent != fireEvent) {
            _FireHistoryEvent = fireEvent;
            _Modified = true;
        }
    }

    /**
     * is the mail event fired when this event is triggered?
     *
     * @return the status of this flag for the current object
     */
    public boolean isFireMailEvent() {
        return _FireMailEvent;
    }

    /**
     * change the status of this flag for the current object
     *
     * @param fireMailEvent name on the lines of getter
     */
    public void setFireMailEvent(boolean fireMailEvent) {
        if (_FireMailEvent != fireMailEvent) {
            _FireMailEvent = fireMailEvent;
            _Modified = true;
        }
    }

    /**
     * Is this event synchronized with the workflow?
     *
     * @return - true if this event is synchronized with the workflow, false if not
     */
    public boolean isSyncWithWorkflow() {
        return _SyncWithWorkflow;
    }

    public void setSyncWithWorkflow(boolean value) {
        if (_SyncWithWorkflow != value) {
            _SyncWithWorkflow = value;
            _Modified = true;
        }
    }

    /**
     * whom to notify when this event is reported
     *
     * @return - the associated value
     */
    public int getNotifyAt() {
        return _NotifyAt;
    }

    public void setNotifyAt(int notifyAt) {
        if (_NotifyAt != notifyAt) {
            _NotifyAt = notifyAt;
            _Modified = true;
        }
    }

    @Override
    public void clear() {
        // _SyncWithWorkflow is not reset here and keeps its value across clear.
        super.clear();
        _FireHistoryEvent = false;
        _FireMailEvent = false;
        _NotifyAt = -1;
    }

    /**
     * Argument order is manager, members, involved people. The String overload takes manager,
     * involved people, members.
     */
    public void setNotifyAt(boolean manager, boolean members, boolean invPeople) {
        int notifyAt = calculateNotifyAtValue(manager, members, invPeople);
        setNotifyAt(notifyAt);
    }

    /**
     * set the appropriate value for notifyAt (0 - 6, or -1 if nobody is
     * notified)
     *
     * @param recipientPMVal - value of the managers checkbox
     * @param recipientInvPeopleVal - value of the inv. people checkbox
     * @param recipientMembersVal - value of the members checkbox
     */
    public void setNotifyAt(String recipientPMVal, String recipientInvPeopleVal, String recipientMembersVal) {

        int notifyAt = calculateNotifyAtValue(recipientPMVal, recipientInvPeopleVal, recipientMembersVal);
        setNotifyAt(notifyAt);
    }

    /**
     * @return true if the notifyAt value includes the manager
     */
    public boolean notifyManager() {
        // 1: manager, 4: manager and involved people, 3: manager and members, 6: all
        if (_NotifyAt == 1
                || _NotifyAt == 4
                || _NotifyAt == 6
                || _NotifyAt == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return true if the notifyAt value includes the involved people
     */
    public boolean notifyInvolvedPeople() {
        // 4: manager and involved people, 6: all, 0: involved people, 5: members and involved people
        if (_NotifyAt == 4
                || _NotifyAt == 6
                || _NotifyAt == 0
                || _NotifyAt == 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return true if the notifyAt value includes the members
     */
    public boolean notifyMembers() {
        // 2: members, 3: manager and members, 5: members and involved people, 6: all
        if (_NotifyAt == 2
                || _NotifyAt == 3
                || _NotifyAt == 5
                || _NotifyAt == 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * _FireMailEvent is not compared. Two events that differ only in the mail flag are equal for
     * the audit trail.
     */
    @Override
    public boolean auditTrailEquals(WcEventBase other) {

        if (_FireHistoryEvent != other._FireHistoryEvent) {
            return false;
        }
        if (_SyncWithWorkflow != other._SyncWithWorkflow) {
            return false;
        }
        if (_NotifyAt != other._NotifyAt) {
            return false;
        }

        return true;
    }

    /**
     * Only "on", in any case, counts as checked. Null or any other value counts as unchecked, so
     * three nulls give -1.
     */
    private static int calculateNotifyAtValue(String recipientPMVal, String recipientInvPeopleVal, String recipientMembersVal) {
        boolean includeMgr = false;
        if (recipientPMVal != null && recipientPMVal.equalsIgnoreCase("on")) {
            includeMgr = true;
        }

        boolean includeInvolvedPeople = false;
        if (recipientInvPeopleVal != null && recipientInvPeopleVal.equalsIgnoreCase("on")) {
            includeInvolvedPeople = true;
        }

        boolean includeMembers = false;
        if (recipientMembersVal != null && recipientMembersVal.equalsIgnoreCase("on")) {
            includeMembers = true;
        }

        // Reorders the arguments: the boolean overload expects members before involved people.
        return calculateNotifyAtValue(includeMgr, includeMembers, includeInvolvedPeople);
    }

    /**
     * Code table: nobody -1, involved people only 0, manager only 1, members only 2, manager and
     * members 3, manager and involved people 4, members and involved people 5, all three 6.
     * Example: manager and involved people checked gives 4, for which notifyManager and
     * notifyInvolvedPeople return true and notifyMembers returns false.
     */
    private static int calculateNotifyAtValue(boolean manager, boolean members, boolean invPeople) {
        int notifyAt = -1;

        if (manager) {
            if (members && invPeople) {
                notifyAt = 6;
            } else if (members) {
                notifyAt = 3;
            } else if (invPeople) {
                notifyAt = 4;
            } else {
                notifyAt = 1;
            }
        } else {
            if (members && invPeople) {
                notifyAt = 5;
            } else if (members) {
                notifyAt = 2;
            } else if (invPeople) {
                notifyAt = 0;
            }
        }

        return notifyAt;
    }
    
    /**
     * Holds raw request values for one event. It does not change any WcEventBase; getNotifyAtValue
     * only computes the code from the stored strings.
     */
    public static class WcEventParamValContainer {
        // A container for the event parameter values
        String	eventID;
        boolean	fireHistory;
        boolean	syncWithWF;
        String	notifyPM;
        String	notifyInvolvedPeople;
        String	notifyMembers;

        public WcEventParamValContainer (String eventId) {
            this.eventID    = eventId;
        }
        // Inline getters/setters
        public String getEventID () {
            return this.eventID;
        }
        public void setEventID (String eventID) {
            this.eventID = eventID;
        }
        public boolean isFireHistory () {
            return this.fireHistory;
        }
        /**
         * Only "on", in any case, gives true. Null gives false.
         */
        public void setFireHistory (String fireHistory) {
            this.fireHistory = (null != fireHistory) ? fireHistory.equalsIgnoreCase("on") : false;
        }
        public boolean isSyncWithWF () {
            return this.syncWithWF;
        }
        public void setSyncWithWF (String syncWithWF) {
            this.syncWithWF = (null != syncWithWF) ? syncWithWF.equalsIgnoreCase("on") : false;
        }
        public void setNotifyPM(String notifyPM){
            this.notifyPM = notifyPM;
        }
        public void setNotifyInvolvedPeople(String notifyInvolvedPeople){
            this.notifyInvolvedPeople = notifyInvolvedPeople;
        }
        public void setNotifymembers (String notifymembers){
            this.notifyMembers = notifymembers;
        }
        /**
         * Recipient values that were never set are null and count as unchecked. A container with
         * no recipients set yields -1.
         */
        public int getNotifyAtValue () {
            return calculateNotifyAtValue(this.notifyPM, this.notifyInvolvedPeople, this.notifyMembers);
        }
    }
}
