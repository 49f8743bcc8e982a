/*
 * Holds one permission entry tying a project, a user and a membership id to a Permission value,
 * with the modified flag and common fields inherited from BaseObject.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Vector;

public class ProjectUserPermission extends BaseObject implements Serializable {
	protected String _ProjID;
	protected String _UserID;
	protected String _MemberID;
	protected Permission perm;

	public ProjectUserPermission() {
		_ProjID = "";
		_UserID = "";
		_MemberID = "";
		perm = new Permission();
	}

	public void clear() {
		super.clear();
		_ProjID = "";
		_UserID = "";
		_MemberID = "";
		perm.clear();
	}

	/**
	 * The permission values are copied into this object's own Permission instance rather than
	 * taking the source's reference.
	 */
	public void copy(ProjectUserPermission copyObject) {
		super.copy(copyObject);
		_ProjID = copyObject.getProjectID();
		_UserID = copyObject.getUserID();
		_MemberID = copyObject.getMemberID();
		perm.clear();
		perm.copy(copyObject.getPerm());
	}

	public String getUserID() {
		return _UserID;
	}

	public String getProjectID() {
		return _ProjID;
	}

	public Permission getPerm() {
		return perm;
	}

	/**
	 * Null is ignored, keeping the old value and the modified flag as they were; any non-null
	 * value, even an identical one, sets the flag.
	 */
	public void setUserID(String userID) {
		if (userID != null) {
			_UserID = userID;
			_Modified = true;
		}
	}

	public void setProjectID(String projID) {
		if (projID != null) {
			_ProjID = projID;
			_Modified = true;
		}
	}

	/**
	 * Unlike copy, this stores the caller's Permission reference itself.
	 */
	public void setPerm(Permission perm) {
		if (perm != null) {
			this.perm = perm;
			_Modified = true;
		}
	}

	public String getMemberID() {
		return _MemberID;
	}

	public void setMemberID(String memberID) {
		if (memberID != null) {
			this._MemberID = memberID;
			_Modified = true;
		}
	}

	/**
	 * Collects each entry's getObjectID value, skipping null entries and entries without an object
	 * id; a null list yields an empty vector.
	 */
	public static Vector<String> getMemberIDsFromVector(Vector<ProjectUserPermission> permList) {
		Vector<String> ret = new Vector<String>();
		if (permList != null) {
			for (int i = 0; i < permList.size(); i++) {
				ProjectUserPermission member = permList.elementAt(i);
				if (member != null && (member.getObjectID() != null)) {
					ret.add(member.getObjectID());
				}
			}
		}
		return ret;
	}
}
