/*
 * Represents a task owner that is either a user or a group, and the isGroup flag decides which of
 * the two held objects counts. Both owner fields start as new empty objects, and every later
 * assignment is either a new object or guarded against null, so the getters never return null. The
 * constructors and owner setters set isGroup to match the owner they receive and raise isLoaded
 * when that owner is loaded. Role assignment data is stored only while the active owner is a role
 * group.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;

import java.io.Serializable;

public class ProjectWCTaskOwner implements Serializable, Cloneable {
	
    private static final long serialVersionUID = 1L;
    private User _userOwner = new User();
    private User _delegateUser = null;
    private Group _groupOwner = new Group();
    private RoleAssignmentDataView _roleAssignmentData = null; 
    private boolean isGroup = false;
    /**
     * Becomes true when any loaded user or group is passed in, and a later non-loaded owner does
     * not reset it; only clear and setIsLoaded set it back to false.
     */
    private boolean isLoaded = false;
    
    public ProjectWCTaskOwner() {
    }

    public ProjectWCTaskOwner(User owner) {
    	// A null owner leaves every default in place, so the object stays a non-loaded user owner.
    	if (owner != null) {
    	    this._userOwner = owner;
    	    if ((owner != null) && owner.isLoaded())
    	    {
    	    	isLoaded = true;
    	    }
    	    isGroup = false;
    	}
    }
    
    public ProjectWCTaskOwner(Group owner) {
    	// A null group also falls back to the default state, which is a user owner with isGroup
    	// false.
    	if (owner != null) {
    	    this._groupOwner = owner;
    	    if ((owner != null) && owner.isLoaded())
    	    {
    	    	isLoaded = true;
    	    }
    	    isGroup = true; 	
    	}
    }
    
    /**
     * @return the groupOwner
     */
    public Group getGroupOwner() {
        return _groupOwner;
    }

    /**
     * @param owner the groupOwner to set
     */
    public void setGroupOwner(Group owner) {
    	// The previously held user object is kept, but isGroup becomes true, so the group is now
    	// the active owner.
    	if (owner != null) {
            this._groupOwner = owner;
            if ((owner != null) && owner.isLoaded())
            {
            	isLoaded = true;
            }
            isGroup = true; 
    	}
    }

    /**
     * @return the userOwner
     */
    public User getUserOwner() {
        return _userOwner;
    }

    /**
     * @param owner the userOwner to set
     */
    public void setUserOwner(User owner) {
    	if (owner != null) {
	        this._userOwner = owner;
	        if ((owner != null) && owner.isLoaded())
	        {
	        	isLoaded = true;
	        }
	        isGroup = false;
    	}
    }

    /**
     * @return the isGroup
     */
    public boolean isGroup() {
        return isGroup;
    }

    /**
     * @param isGroup the isGroup to set
     */
    public void setIsGroup(boolean isGroup) {
        // Switches the active owner without checking that the chosen object was ever set, so it
        // may select the default empty User or Group.
        this.isGroup = isGroup;
    }

    /**
     * @return the isLoaded
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * @param isLoaded the isLoaded to set
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
    
    /**
     * @return true if this owner is a group and it is a role 
     * */
    public boolean isRole() {
    	// A role group counts only while isGroup is true and the group reports both isIsRoleSet
    	// and isRole.
    	return (isGroup && _groupOwner!=null && _groupOwner.isIsRoleSet() && _groupOwner.isRole()); 
    }

    /**
     * clears the ProjectWCTaskOwner
     * */
    public void clear(){
    	this._groupOwner = new Group();
        this._userOwner = new User();
        this._delegateUser = null;
        this._roleAssignmentData = null;
        this.isGroup = false;
        this.isLoaded = false;
    }
    
    /**
     * Clones the ProjectWCTaskOwner
     * */
    @Override
    public ProjectWCTaskOwner clone() {
    	ProjectWCTaskOwner result = null;
    	
    	// Only the active owner is cloned, so the other owner in the result is a new empty
    	// default. The result's isLoaded comes from the cloned owner, not from this object.
    	if (this.isGroup()) {
    		Group sourceGroup = new Group();
            sourceGroup = this.getGroupOwner().clone();
            result = new ProjectWCTaskOwner(sourceGroup); 
            
        	// This works only because the constructor has already set isGroup, and the data is
        	// kept only if the cloned group is a role.
        	if (this.getOwnerRoleAssignmentData() != null) {
        		RoleAssignmentDataView clonedRoleAssignmentDataView = this.getOwnerRoleAssignmentData().clone();
        		result.setOwnerRoleAssignmentData(clonedRoleAssignmentDataView);
        	}
        	
    	}
    	else {
    		User sourceUser = new User();
            sourceUser = this.getUserOwner().clone();
            result = new ProjectWCTaskOwner(sourceUser); 
    	}

        // copy the delegate
        result.setDelegateUser(this.getDelegateUser());

        return result;
    }
    
	public void setOwnerRoleAssignmentData(RoleAssignmentDataView target) {
		// Calls made while the owner is not a role group are dropped silently, so set the role
		// group before the data.
		if (isRole()) {
			_roleAssignmentData = target;
		}
	}
	
	public  RoleAssignmentDataView getOwnerRoleAssignmentData() {
		return _roleAssignmentData;
	}
    
    public User getDelegateUser(){
    	return _delegateUser;
    }
    
    public void setDelegateUser(User delegate){
    	this._delegateUser = delegate;
    }
    
    /**
     * The group's name is used whenever the held group is loaded, even if isGroup is false.
     * Otherwise the user's display name is returned.
     */
    public String getName(){
    	if ((this._groupOwner != null) && (this._groupOwner.isLoaded())){
    		return this._groupOwner.getName();
    	}
    	else{
    		return this._userOwner.getDisplayName();
    	}
    }
    
}
