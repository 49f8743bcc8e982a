/*
 * Holds one permission row that ties a project, a folder, a member and a user to a set of rights,
 * which FolderUserPermissionDB reads and writes. Each setter flags the object as modified only
 * when the new value differs by Objects.equals, so setting the same value again leaves the flag as
 * it was. Null is accepted and stored as it is.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * The permission of a project user member on a project folder.
 */
public class FolderUserPermission extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _FolderID = "";
	protected String _MemberID = "";
	protected String _UserID = "";
	protected Permission _Perm = new Permission();

	public FolderUserPermission()
	{
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String projectID)
	{
		if (!Objects.equals(_ProjectID, projectID))
		{
			_ProjectID = projectID;
			_Modified = true;
		}
	}

	public String getFolderID()
	{
		return _FolderID;
	}

	public void setFolderID(String folderID)
	{
		if (!Objects.equals(_FolderID, folderID))
		{
			_FolderID = folderID;
			_Modified = true;
		}
	}

	public String getMemberID()
	{
		return _MemberID;
	}

	public void setMemberID(String memberID)
	{
		if (!Objects.equals(_MemberID, memberID))
		{
			_MemberID = memberID;
			_Modified = true;
		}
	}

	public String getUserID()
	{
		return _UserID;
	}

	public void setUserID(String userID)
	{
		if (!Objects.equals(_UserID, userID))
		{
			_UserID = userID;
			_Modified = true;
		}
	}

	public Permission getPerm()
	{
		return _Perm;
	}

	public void setPerm(Permission perm)
	{
		// Equality here rests on Permission's equals, and the given object itself is kept, so
		// later changes made through the caller's reference show through getPerm.
		if (!Objects.equals(_Perm, perm))
		{
			_Perm = perm;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_FolderID = "";
		_MemberID = "";
		_UserID = "";
		// Resets to a fresh Permission rather than null, so getPerm after clear still returns an
		// object.
		_Perm = new Permission();
	}
}
