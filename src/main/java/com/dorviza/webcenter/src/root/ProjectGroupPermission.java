/*
 * Holds one group member's permission for a project as three ids and a Permission object; each
 * accepted setter raises the modified flag inherited from BaseObject.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Permission of a project group member. The string ids start as "" and stay non-null, because every
 * setter ignores null.
 */
public class ProjectGroupPermission extends BaseObject implements Serializable {
	protected String _ProjID;
	protected String _GroupID;
	protected String _MemberID;
	protected Permission perm;

	public ProjectGroupPermission() {
		_ProjID = "";
		_GroupID = "";
		_MemberID = "";
		perm = new Permission();
	}

	public void clear() {
		super.clear();
		_ProjID = "";
		_GroupID = "";
		_MemberID = "";
		// Clears the held Permission in place, so a Permission shared through setPerm is reset for
		// its other holder too.
		perm.clear();
	}

	public String getGroupID() {
		return _GroupID;
	}

	public String getProjectID() {
		return _ProjID;
	}

	/**
	 * Returns the live object; changes made through it do not raise this object's modified flag.
	 */
	public Permission getPerm() {
		return perm;
	}

	/**
	 * A null argument leaves both the value and the modified flag unchanged. The same holds for
	 * the other setters.
	 */
	public void setGroupID(String groupID) {
		if (groupID != null) {
			_GroupID = groupID;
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
	 * Stores the given instance itself, so later changes to it through either holder are shared.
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
}
