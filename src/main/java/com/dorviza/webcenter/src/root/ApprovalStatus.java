/*
 * Holds one approval decision: project, document, version, user, group and status IDs plus a
 * comment. The setters turn null into an empty string and flag the object modified only on an
 * actual change, which keeps the string fields non-null for the comparisons in isIdenticalTo. The
 * static check tells whether a status ID counts as approved. isIdenticalTo recognizes the
 * duplicate rows written when one decision covers several groups.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * An approval status that a user gave on a document version for one approver group
 * (approval_status). The status ID is an approval_type ID.
 */
public class ApprovalStatus extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _DocID = "";
	protected String _VersionID = "";
	protected String _UserID = "";
	protected String _GroupID = "";
	protected String _StatusID = "";
	protected String _ApprovalComment = "";

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_DocID = "";
		_VersionID = "";
		_UserID = "";
		_GroupID = "";
		_StatusID = "";
		_ApprovalComment = "";
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ProjectID))
		{
			_ProjectID = value;
			_Modified = true;
		}
	}

	public String getDocID()
	{
		return _DocID;
	}

	public void setDocID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DocID))
		{
			_DocID = value;
			_Modified = true;
		}
	}

	public String getVersionID()
	{
		return _VersionID;
	}

	public void setVersionID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_VersionID))
		{
			_VersionID = value;
			_Modified = true;
		}
	}

	public String getUserID()
	{
		return _UserID;
	}

	public void setUserID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_UserID))
		{
			_UserID = value;
			_Modified = true;
		}
	}

	public String getGroupID()
	{
		return _GroupID;
	}

	public void setGroupID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_GroupID))
		{
			_GroupID = value;
			_Modified = true;
		}
	}

	public String getStatusID()
	{
		return _StatusID;
	}

	public void setStatusID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_StatusID))
		{
			_StatusID = value;
			_Modified = true;
		}
	}

	public String getApprovalComment()
	{
		return _ApprovalComment;
	}

	public void setApprovalComment(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ApprovalComment))
		{
			_ApprovalComment = value;
			_Modified = true;
		}
	}

	/**
	 * True for the approval types that count as approved: approved (3), approved with comments (5)
	 * and their forced forms (6, 7), the same IDs DocVersion.isApproved accepts.
	 */
	public static boolean isApprovedAppStatus(String statusID)
	{
		// Null yields false before any comparison. Case is ignored, so an ID that differs only in
		// letter case still matches, and any other ID yields false.
		return statusID != null && (statusID.equalsIgnoreCase("00001_0000000003") || statusID.equalsIgnoreCase("00001_0000000005")
				|| statusID.equalsIgnoreCase("00001_0000000006") || statusID.equalsIgnoreCase("00001_0000000007"));
	}

	/**
	 * True when both statuses are the same decision: one user, one version, one status and
	 * comment, given at the same time. A status given for several groups at once is stored once
	 * per group, and those rows are identical.
	 */
	public boolean isIdenticalTo(ApprovalStatus other)
	{
		// Group, project and document IDs are left out, so the rows written for different groups
		// of one decision compare equal. IDs are compared ignoring case, but the comment must
		// match exactly. Two null timestamps count as equal through Objects.equals. A null other
		// returns false before any field is read.
		return other != null && _UserID.equalsIgnoreCase(other._UserID) && _VersionID.equalsIgnoreCase(other._VersionID)
				&& _StatusID.equalsIgnoreCase(other._StatusID) && _ApprovalComment.equals(other._ApprovalComment)
				&& Objects.equals(getModTimeStamp(), other.getModTimeStamp());
	}
}
