/*
 * Bundles a user, the user's location view and an owning user into one serializable row of a user
 * list. clear resets all three in place; isLoaded requires all three to be loaded, while
 * isLoadedNoUserOwner ignores the owner. The static helper collects user IDs from a list of such
 * rows.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * 
 * User list view table.
 *
 */
public class UserView implements Serializable {
	
	private static final long serialVersionUID = 1L;

	protected User user = new User();

	protected LocationView locationView = new LocationView();
	
	/**
	 * Starts as an empty User rather than null, so hasOwnerUser can read its object ID before any
	 * owner is set.
	 */
	protected User ownerUser = new User();
	
	
	public void clear() {
		this.user.clear();
		this.locationView.clear();
		this.ownerUser.clear();
	}

	public LocationView getLocationView() {
		return this.locationView;
	}

	public User getUser() {
		return this.user;
	}

	public User getOwnerUser() {
		return ownerUser;
	}

	
	public void setLocationView(LocationView location) {
		this.locationView = location;
	}

	public void setUser(User user) {
		this.user = user;
	}
	
	public void setOwnerUser(User user) {
		this.ownerUser = user;
	}
	
	
	public boolean hasOwnerUser(){
		return StringUtils.checkForValue(this.ownerUser.getObjectID());
	}

	public boolean isLoadedNoUserOwner() {
		boolean result = false;
		if (this.user != null && this.user.isLoaded() && 
				this.locationView != null && this.locationView.isLoaded() ) {
			result = true;
		}
		return result;
	}

	public boolean isLoaded() {
		boolean result = false;
		if (this.user != null && this.user.isLoaded() && 
				this.locationView != null && this.locationView.isLoaded() &&
				this.ownerUser != null && this.ownerUser.isLoaded()) {
			result = true;
		}
		return result;
	}

	public static Vector<String> getUserIDsFromVector(Vector<UserView> sourceList){
		Vector<String> ret = new Vector<String>();
		// A null list yields an empty vector; rows whose user or user ID is null are skipped, and
		// order and duplicates are kept.
		if (sourceList != null){
			for(UserView curUserView : sourceList){
				User user = curUserView.getUser();
				if (user != null && user.getObjectID() != null){
					ret.add(user.getObjectID());
				}
			}
		}		
		return ret;
	}

}
