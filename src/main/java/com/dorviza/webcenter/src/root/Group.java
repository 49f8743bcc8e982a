package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.wcr.ssoapi.plugapi.SSOGroup;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.Vector;

/**
 * A group of users that may also act as a role. Setters mark the object modified only when the
 * value actually changes.
 */
public class Group extends BaseObject implements Serializable, SSOGroup, Cloneable
{

	/**
	 * Keep unchanged so that previously serialized groups can still be read.
	 */
	private static final long serialVersionUID = -8041918092712628462L;
	/**
	 * Values for _VisType, as tested by the isVisBy methods below.
	 */
	public static final int EVERYBODY = 0;
	public static final int ADMIN_ONLY = 1;
	public static final int MANAGERS_LIST = 2;
	
	protected String _Name="";
	protected int _VisType=EVERYBODY;
	protected boolean _IsRole=false;
	protected boolean _IsRoleSet=false;
	protected String _ViewerWorkspace=null;
	/**
	 * Starts with room for five entries and grows by five at a time.
	 */
	protected Vector<UserInGroup> _UserList=new Vector<UserInGroup>(5,5);
	protected Vector<GroupRole> _SysRoleList=new Vector<GroupRole>(5,5);
	protected boolean _isSysRoleListLoaded=false;
	protected boolean _isUserListLoaded=false;
	protected boolean _DoNotifyGroup=true;
	protected String _groupEmail=null ;
	protected String _groupEmailLang =null;

	public static final String ADMINS="ADMINS";
	public static final String ADMINS_ID="00001_0000000001";
	public static final String USERS="USERS";
	public static final String USERS_ID="00001_0000000002";
	public static final String REQUESTOR="_REQUESTOR";
	public static final String GROUP_PREFIX="G";
	public static final String GROUP_ROLE_ASSIGNMENT_USER_REPRESENTATIVE_PREFIX="_UA";

	/**
	 * Sets the member variables to default values.
	 */
	public void clear() 										
	{
		super.clear();
		_Name="";
		_VisType=EVERYBODY;
		_IsRole=false;
		_IsRoleSet=false;
		_ViewerWorkspace=null;

		_SysRoleList.removeAllElements();
		_UserList.removeAllElements();
		_isSysRoleListLoaded = false;
		_isUserListLoaded = false;	
		_DoNotifyGroup =true;
		_groupEmail =null;
		_groupEmailLang =null;
		
		
	}
	/**
	 * Creates and returns a copy of this object. Just does a copy on all the member variable values 
	 * and does not recurssively go through sub-objects.
	 */

	public Group clone()										
	{
		// The clone starts with empty role and user lists and both list-loaded flags false, so
		// compareTo against the source is false whenever the source holds roles or users.
		Group clonedGroup = new Group();												

		clonedGroup.setObjectID(this.getObjectID());
		clonedGroup.setLoaded(this.isLoaded());
		clonedGroup.setDeleted(this.isDeleted());
		clonedGroup.setModTimeStamp(this.getModTimeStamp());

		clonedGroup._Name = this.getName();
		clonedGroup._VisType = this.getVisType();
		clonedGroup._IsRole = this.isRole();
		clonedGroup._IsRoleSet = this.isIsRoleSet();
		clonedGroup._ViewerWorkspace = this.getViewerWorkspace(); 
		clonedGroup._DoNotifyGroup = this.getDoNotifyGroup();
		clonedGroup._groupEmail = this.getGroupEmail();
		clonedGroup._groupEmailLang = this.getGroupEmailLang();
		return clonedGroup;
	}

	/**
	 * Just does a copy on all the member variable values
	 * and does not recurssively go through sub-objects.
	 */

	public void copy(Group group) {
		// Unlike clone, this refills both lists with the same element objects as the source, so a
		// change to an element shows in both groups. The two list-loaded flags are not copied.
		super.copy(group);

		_Name = group.getName();
		_VisType = group.getVisType();
		_IsRole = group.isRole();
		_IsRoleSet = group.isIsRoleSet();
		_ViewerWorkspace = group.getViewerWorkspace();
		_DoNotifyGroup = group.getDoNotifyGroup();

		_groupEmail = group.getGroupEmail();
		_groupEmailLang = group.getGroupEmailLang();
		
		_SysRoleList.removeAllElements();
		for(int i=0;i < group.getSysRoleList().size();i++) {
			_SysRoleList.add(i,group.getSysRoleList().elementAt(i));
		}

		_UserList.removeAllElements();
		for(int i=0;i < group.getUserList().size();i++) {
			_UserList.add(i,group.getUserList().elementAt(i));
		}

	}
	/**
	 * Gets the name of the group.
	 * @return String value of the group name.
	 */		
	public String getName() 									
	{
		return _Name;
	}
	
	public String getId()
	{
		return getObjectID();
	}

        /**
         * Sets the name of the group.
         * @param newName The name of the group.
         */	
	public void setName(String newName) 								
	{
		// A null name is ignored and the current name is kept.
		if (null == newName)
			return;
		
		// The comparison is case-sensitive, so renaming "Admins" to "ADMINS" marks the group
		// modified.
		if (0 != newName.compareTo(_Name)) { 
			_Name = newName;
			_Modified = true;
		}
	}
	/**
	 * Sets the role flag for the group.
	 * @param flag The role flag.
	 */
	public void setIsRole(boolean flag) 						
	{
		if (_IsRole != flag) {
			_IsRole = flag;
			_Modified = true;
		}
		// Marked as set even when the value did not change. compareBaseProperties requires this of
		// the other group.
		_IsRoleSet = true;
	}
	/**
	 * Gets the status of the role.
	 * @return boolean value of the group role status.
	 */
	public boolean isRole() 									
	{
		return _IsRole;
	}

	/**
	 * Returns whether the role flag has been set.
	 * @return boolean value, true if the role flag has been set.
	 */
	public boolean isIsRoleSet() 									
	{
		return _IsRoleSet;	
	}
	/**
	 * Gets the type of user visibility.
	 * @return int value of the user visibility type.
	 */
	public int getVisType() 	
	{
		return _VisType;
	}

        /**
         * Sets the type of user visibility.
         * @param newVisType The type of user visibility.
         */	
	public void setVisType(int newVisType) 		
	{
		if (_VisType != newVisType) {
			_VisType = newVisType;
			_Modified = true;
		}

	}
	/**
	 * Gets the viewer workspace of the group.
	 * @return String value of the group's workspace.
	 */
	public String getViewerWorkspace() 
	{
		return _ViewerWorkspace;
	}
	/**
	 * Sets the viewer workspace of the group.
	 * @param viewerWorkspace The viewer workspace.
	 */			
	public void setViewerWorkspace(String viewerWorkspace) 
	{
		// Null is ignored, so only clear() can reset the workspace to null.
		if (viewerWorkspace != null) {
			if (!viewerWorkspace.equals(_ViewerWorkspace)) {
				_ViewerWorkspace = viewerWorkspace;
				_Modified = true;
			}
		}
	}
	
	/**
	 * Compares this object's values with another given Group instance.
	 * It will compare all of the following:
	 * <br> Sub-objects like SysRoleList and UserList.
	 * <br>This object's base object.
	 * @param group Other Group instance for comparison.
	 * @return True if all of the above are considered to be the same, otherwise false.
	 */
	public boolean compareTo(Group group) 
	{
		boolean retval=false;

		//-- Compare base properties.
		retval = super.compareTo(group);
		if (retval) {
			//-- System Roles
			if ((null != _SysRoleList || group.getSysRoleList().size() <= 0) &&
			(null == _SysRoleList || null != group.getSysRoleList()) && 
			_SysRoleList.size() == group.getSysRoleList().size()) {
				if (retval) {
					for (int i=0; i < _SysRoleList.size() && retval; i++) {
						GroupRole role = _SysRoleList.elementAt(i);
						GroupRole correspondingRole = null;

						boolean found = false;
						for (int j = 0; j < group.getSysRoleList().size() && !found; j++) {
							correspondingRole = (GroupRole)group.getSysRoleList().elementAt(j);
							if (Objects.equals(role.getObjectID(), correspondingRole.getObjectID())) {
								found = true;
								break;
							}
						}

						if (found) {
							retval = role.compareTo(correspondingRole);
						} else {
							retval = false;
						}
					} 
				}
			} else {
				retval = false;
			} 

			//-- Users in the other group.
			if ((null != _UserList || group.getUserList().size() <= 0) &&
			(null == _UserList || null != group.getUserList()) && 
			_UserList.size() == group.getUserList().size()) {
				if (retval) {
					for (int i=0; i < _UserList.size() && retval; i++) {
						UserInGroup userInGroup = _UserList.elementAt(i);
						UserInGroup correspondingUserInGroup = null;

						boolean found = false;
						for (int j = 0; j < group.getUserList().size() && !found; j++) {
							correspondingUserInGroup = (UserInGroup)group.getUserList().elementAt(j);
							if (Objects.equals(userInGroup.getUserID(), correspondingUserInGroup.getUserID())) {
								found = true;
								break;
							}
						}

						if (found) {
							retval = userInGroup.compareTo(correspondingUserInGroup);
						} else {
							retval = false;
						}
					} 
				}
			} else {
				retval = false;
			} 
		} 

		if (retval) {
			// Scalar fields are compared only after the base object and both lists matched.
			retval = compareBaseProperties(group);
		}

		return retval;
	} 

	public boolean compareBaseProperties(Group group) 
	{
		boolean sameValue = true;

		// Names match ignoring case, so "Admins" equals "ADMINS", although setName treats a
		// case-only change as a modification.
		if (sameValue)
			sameValue = (0 == _Name.compareToIgnoreCase(group.getName()));

		if (sameValue) 
			sameValue =( _VisType == group.getVisType());

		if (sameValue) 
			sameValue = (_IsRole == group.isRole() && group.isIsRoleSet());
		
		// Email and language must be both null or equal strings, case-sensitive. The setters store
		// "" as null, so "" and null end up equal.
		if (sameValue) 
			sameValue = (_groupEmail != null) ? (_groupEmail.equals(group.getGroupEmail())) : (group.getGroupEmail()==null);
		
		if (sameValue) 
			sameValue = (_groupEmailLang != null) ? (_groupEmailLang.equals(group.getGroupEmailLang())) : (group.getGroupEmailLang()==null);
		return sameValue;
	}
//-- Sub-list maintenance routines.
	public Vector<GroupRole> getSysRoleList()
	{
		// Returns the live vector, so changes made through it change this group.
		return _SysRoleList;
	}
	public Vector<UserInGroup> getUserList() 
	{
		return _UserList;
	}
 
	/**
	 * Adds this group to the role of the given system role record.
	 */
	public void addSysRoleIntoList(GroupRole newSysRole) 
	{
		// Only the role definition ID of the argument is used. A fresh GroupRole is created and
		// the given one is not stored.
		addSysGroupToRole(newSysRole.getRoleDefinitionID());
	}
	/**
	 * Adds this group to the given system role, unless it is already in the list.
	 */
	public void addSysGroupToRole(String sysRoleID) 
	{
		// The duplicate check ignores case, so "r1" and "R1" count as the same role. Records
		// flagged deleted still count as present, so adding the role again neither creates a
		// second record nor clears the flag.
		boolean existRecord = false;
		for( int i = 0 ; i < _SysRoleList.size();i++ ) {
			GroupRole sysRole = (GroupRole)_SysRoleList.elementAt(i);
			if (sysRole.getRoleDefinitionID().compareToIgnoreCase(sysRoleID) == 0) {
				existRecord = true;
				break;
			}
		}

		if(! existRecord) {
			GroupRole addSysRole = new GroupRole();
			// The record takes this group's current object ID.
			addSysRole.setGroupID(this._ObjectId);
			addSysRole.setRoleDefinitionID(sysRoleID);
			_SysRoleList.addElement(addSysRole);
		}
	}
	/**
	 * Removes this group from the role of the given system role record.
	 */
	public void removeGroupFromSysRole(GroupRole removeSysRole)
	{
		removeGroupFromSysRole(removeSysRole.getRoleDefinitionID());
	}

	/**
	 * Removes this group from the given system role.
	 */
	public void removeGroupFromSysRole(String sysRoleID)
	{
		// Only the first record whose role definition ID matches, ignoring case, is handled.
		for( int i = 0 ; i < _SysRoleList.size();i++ ) {
			GroupRole sysRole = (GroupRole)_SysRoleList.elementAt(i);
			if (sysRole.getRoleDefinitionID().compareToIgnoreCase(sysRoleID) == 0) {		
				//-- Delete this record if it is loaded otherwise just remove from vector since
				//-- no deletion will occure for a non loaded record.
				if (true == sysRole.isLoaded()) {
					sysRole.setDeleted(true);
				} else {
					_SysRoleList.removeElementAt(i);
				}
				break;
			}
		}
	}

	/**
	 * Add a list of users to this group.
	 * @param userIdList The userId list for these users.
	 */	
	public void addUsersToGroup(Vector<String> userIdList)						
	{ 
		// IDs are matched ignoring case against the current list, which already holds IDs added
		// earlier in this loop. Repeats in userIdList, such as "u1" and "U1", therefore add only
		// one record.
		for(int k = 0 ;k < userIdList.size();k++) {
			boolean found = false;
			String Id = (String)userIdList.elementAt(k);
			for( int i = 0 ; i < _UserList.size() && !found;i++ ) {
				UserInGroup group = (UserInGroup)_UserList.elementAt(i);
				if (0 == group.getUserID().compareToIgnoreCase(Id)) {
					found = true;
				}	
			}

			if (!found) {
				UserInGroup addGroup=new UserInGroup();
				addGroup.setUserID(Id);
				// New records carry this group's current object ID, so the ID should be assigned
				// before members are added.
				addGroup.setGroupID(this._ObjectId);
				_UserList.addElement(addGroup);
			}
		}
	} 
	/**
	 * Remove a list of users from this group.
	 * @param userIdList Vector of userId's to remove from group.
	 */
	public void removeUsersFromGroup(Vector<String> userIdList)						
	{
		for(int k = 0 ;k < userIdList.size();k++) {
			boolean found = false;
			String Id = (String)userIdList.elementAt(k);
			// Scanning backwards handles the last matching entry, and removeElementAt does not
			// shift entries still to be checked. Only one entry per ID is removed or flagged.
			for( int i = _UserList.size() - 1 ; i >= 0 && !found;i-- ) {
				UserInGroup group = (UserInGroup)_UserList.elementAt(i);
				if (0 == group.getUserID().compareToIgnoreCase(Id)) {
					//-- Delete this record if it is loaded otherwise just remove from vector since
					//-- no deletion will occure for a non loaded record.
					if (group.isLoaded()) {
						group.setDeleted(true);
					} else {
						_UserList.removeElementAt(i);
					}
					found = true;
				}		
			}
		}
	} 
	/** 
	 * Replaces the user list with the given one and marks it as loaded.
	 */
	public void loadUserList(Vector<UserInGroup> userList)							
	{
		// The old vector is emptied before the new one is adopted, so any reference a caller took
		// earlier from getUserList ends up empty. The given vector is kept by reference, not
		// copied.
		_UserList.removeAllElements();

		_UserList = userList;
		_isUserListLoaded = true;
	}
	/** 
	 * Add one user to this group.
	 * @param userInGroup The user for this group.
	 */
	public void addUserIntoList(UserInGroup userInGroup)
	{
		boolean existRecord = false;
		// Only the user ID of the argument is used. A fresh record is stored, so the flags of the
		// given object are dropped.
		String userID = userInGroup.getUserID();
		for( int i = 0 ; i < _UserList.size();i++ ) {
			UserInGroup user = (UserInGroup)_UserList.elementAt(i);
			if (user.getUserID().compareToIgnoreCase(userID) == 0) {
				existRecord = true;
				break;
			}
		}
		if(! existRecord) {
			UserInGroup addGroup=new UserInGroup();
			addGroup.setUserID(userID);
			addGroup.setGroupID(this._ObjectId);
			_UserList.addElement(addGroup);
		}
	}
	/** 
	 * Remove one user from this group.
	 * @param userInGroup The user for this group.
	 */
	public void removeUserFromList(UserInGroup userInGroup)
	{
		String userID = userInGroup.getUserID();
		// Only the first match, ignoring case, is removed or flagged.
		for( int i = 0 ; i < _UserList.size();i++ ) {
			UserInGroup user = (UserInGroup)_UserList.elementAt(i);
			if (user.getUserID().compareToIgnoreCase(userID) == 0) {
				//-- Delete this record if it is loaded otherwise just remove from vector since
				//-- no deletion will occure for a non loaded record.
				if (true == user.isLoaded()) {
					user.setDeleted(true);
				} else {
					_UserList.removeElementAt(i);
				}
				break;
			}
		}
	}
	
	/** 
	 * Returns the _isSysRoleListLoaded flag.
	 */		
	public boolean isSysRoleListLoaded()										
	{
		return _isSysRoleListLoaded;
	}

	/** 
	 * Returns the _isUserListLoaded flag.
	 */	
	public boolean isUserListLoaded()									
	{
		return _isUserListLoaded;
	}

	/** 
	 * Sets the _isSysRoleListLoaded flag.
	 * @param isSysRoleListLoaded True if ao role list is loaded
	 */		
	public void setIsSysRoleListLoaded(boolean isSysRoleListLoaded) {
		this._isSysRoleListLoaded = isSysRoleListLoaded;
	}

	/**
	 * Sets the _isUserListLoaded flag.
	 * @param isUserListLoaded True if ao user in group list is loaded
	 */
	public void setIsUserListLoaded(boolean isUserListLoaded) {
		this._isUserListLoaded = isUserListLoaded;
	}
	/**
	 * Returns if the group should be notified via e-mail or not.
	 * @return Boolean flag to indicate if the group should be notified.
	 */
	public boolean getDoNotifyGroup() 
	{
		return _DoNotifyGroup;
	}   
	/**
	 * Sets the group notification flag value. Updates object and set object for modification.
	 * @param flagValue A boolean flag indicating that this group should be notified.
	 */	
	public void setDoNotifyGroup(boolean flagValue) 	
	{
		if(_DoNotifyGroup != flagValue) {
			_Modified = true;
			_DoNotifyGroup = flagValue;
		}
	}

	/**
	 * Returns the group e-mail address.
	 * @return groupEmail String that contains group email address value.
	 */
	public String getGroupEmail() 
	{
		return _groupEmail;
	}   
	
	/**
	 * Sets new group e-mail address value in b/o. Modified flag is set if old and new value is different.
	 * @param groupEmail new String value to be updated.
	 */
	public void setGroupEmail(String groupEmail)
	{
		// if groupEmail is null or is =="" then set to null
		if("".equals(groupEmail) )
			groupEmail = null ;
		
		// An empty string was turned into null above. Passing "" or null therefore clears the
		// address, and marks the group modified only if an address was stored.
		if(groupEmail != null )
		{
			if(!groupEmail.equals(_groupEmail)){
				_Modified = true;
				_groupEmail = groupEmail;
			}
		}
		else{
			if(_groupEmail != null )
			{
				_Modified = true;
				_groupEmail = groupEmail;	
			}
		}
			
	}
	
	/**
	 * Returns group e-mail language that specified to send an e-mail to group email address.
	 * @return groupEmailLang String that contains group email language value.
	 */
	public String getGroupEmailLang() 
	{
		return _groupEmailLang;
	}   
	
	/**
	 * Sets group e-mail language for specied group email address. Modified flag is set if old and new value is different.
	 * @param groupEmailLang new String value to be updated.
	 */
	public void setGroupEmailLang(String groupEmailLang)
	{
		// if groupEmailLang is null or is =="" then set to null
		if("".equals(groupEmailLang) )
			groupEmailLang = null ;
		
		// Same rule as the email address: "" and null both clear the language.
		if(groupEmailLang != null )
		{
			if(!groupEmailLang.equals(_groupEmailLang)){
				_Modified = true;
				_groupEmailLang = groupEmailLang;
			}
		}
		else{
			if(_groupEmailLang != null )
			{
				_Modified = true;
				_groupEmailLang = groupEmailLang;	
			}
		}
			
	}
	
	
        /**
         * Compares the ID of this group to another.
         * @param obj A Group instance.
         * @return Returns 'true' if the IDs for this group and 
	 * the group passed to this method are the same,  otherwise it returns 'false'.
         */
        public boolean equals(Object obj)  
        {
                // Equality rests on the object ID alone. Calling equals on a group without an ID
                // throws IllegalStateException instead of returning false.
                if(getObjectID() == null){
                        throw new IllegalStateException("missing id in source instance");
                }

                boolean equal = false;

                if (obj != null && obj instanceof Group) {
                        equal = (getObjectID().equals(((Group)obj).getObjectID())); 
                }
                return equal;
        }
	/**
	 * Sets the system role list with the values in this vector.
	 * @param sysRoleList A vector of system roles.
	 */ 
	public void setSysRoleList(Vector<GroupRole>sysRoleList) 
	{
		// A null list is ignored and leaves the loaded flag as it was. Otherwise the old vector is
		// emptied, so earlier references from getSysRoleList become empty, and the given vector is
		// kept by reference.
		if (null != sysRoleList) {
			this._SysRoleList.removeAllElements();
			this._SysRoleList = sysRoleList;
			this._isSysRoleListLoaded = true;
		}
	}
	
	
	
	
	/**
	 * Compares against the decimal text of the constant, e.g. "1" for ADMIN_ONLY. A null value
	 * gives false.
	 */
	public static boolean isVisByEverybody(String val) {
        return String.valueOf(EVERYBODY).equalsIgnoreCase(val);
    }
    
    public static boolean isVisByAdminOnly(String val) {
        return String.valueOf(ADMIN_ONLY).equalsIgnoreCase(val);
    }
    
    public static boolean isVisByListedManagers(String val) {
        return String.valueOf(MANAGERS_LIST).equalsIgnoreCase(val);
    }
    
    /**
     * Null groups and groups without an ID are skipped. A null list gives an empty vector.
     */
    public static Vector<String> getGroupIDsFromVector(Vector<Group> groupList) {
        Vector<String> ret = new Vector<String>();
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                Group group = groupList.elementAt(i);
                if (group != null && group.getObjectID() != null) {
                    ret.add(group.getObjectID());
                }
            }
        }
        return ret;
    }
    
    public static Vector<String> getGroupIDsFromUserInGroupVector(Vector<UserInGroup> userInGroups){
    	Vector<String> result= new Vector<String>();
    	if (CollectionUtils.checkForValue(userInGroups)){
    		for (UserInGroup uig: userInGroups){
    			// Only group IDs that pass IdGenerator.isIDFormat are collected.
    			if (uig!=null && IdGenerator.isIDFormat(uig.getGroupID())){
    				result.add(uig.getGroupID());
    			}
    		}
    	}
    	return result;
    }
    
    
    /**
     * The source list must not be null. The result holds clones, without user or role lists, of
     * every group whose visibility is not ADMIN_ONLY; the source list and its groups stay
     * unchanged.
     */
    public static Vector<Group> filterOutAdminsOnlyVisibleGroups(Vector<Group>sourceGroupList){
    	
    	Vector<Group> tempList=new Vector<Group>(sourceGroupList.size());
    	
        for (Group group: sourceGroupList){
        	tempList.add(group.clone());
        }
        
    	Vector<Group> resultList=new Vector<Group>();
    	
    	if (!VectorUtils.isEmptyOrNull(tempList)){
	    	for (Group curGroup:tempList){
	    		if (curGroup.getVisType()!=ADMIN_ONLY){
	    			resultList.add(curGroup);
	    		}
	    	}
    	}
    	
    	return resultList;
    		
    	
    }
    
    /**
     * The given group must have an ID. IDs are compared ignoring case.
     */
    public static boolean isGroupEmpty (Group group, Vector<Group> emptyGroups){
    	String groupID=group.getObjectID();
    	for (Group curEmptyGroup:emptyGroups){
    		if (groupID.equalsIgnoreCase(curEmptyGroup.getObjectID())){
    			return true;
    		}
    	}
    	return false;
    }
    
	 /**
     * Return the Group object from the source vector which has the same ID as the requested.
     * @param sourceList The Vector of groups to search in.
     * @param targetGroupID The ID if the requested group. 
     * @return The Group object from the source vector which has the same ID as the requested.
     */
	public static Group getGroupFromListByID(Vector<Group> sourceList, String targetGroupID){
		Group result=null;
		// Returns null for an empty list, a missing ID or no match. IDs are matched exactly and
		// the first match wins.
		if (!VectorUtils.isEmptyOrNull(sourceList)&&StringUtils.checkForValue(targetGroupID)){
			for(Group curGroup:sourceList){
				if (curGroup.getObjectID().equals(targetGroupID)){
					result=curGroup;
					break;
				}
			}
		}
		return result;
	}
    
	 /**
     * Sorts list of groups by name
     * @param sourceList The Vector of groups to sort.
     * @return The sorted by name Vector of Group objects
     */
	public static Vector<Group> sortList(Vector<Group> sourceList){
		if (sourceList==null){
			return null;
		}
		// Sorts the given vector in place and returns it. The order is case-sensitive, so "Zeta"
		// comes before "alpha", and names must not be null.
		Collections.sort(sourceList, new Comparator<Group>(){
			public int compare(Group result1, Group result2){
				return result1.getName().compareTo(result2.getName());
			}
		});
		return sourceList;
	}
    
 
}
