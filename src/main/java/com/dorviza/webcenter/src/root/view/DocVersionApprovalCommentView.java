/*
 * Collects one approval entry for a document version, made up of the approver, a user id, a
 * comment, a version id, a status, a comment count and a list of groups. All of these are filled
 * through setters, but only the approver, the status and the group list have getters here.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * One entry of the approval history of a document: an approval status given by a user, with the
 * groups it was given for and the number of the user's comment on that version.
 */
public class DocVersionApprovalCommentView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The approver and the status start as null, so callers of getApproverUser or getStatus must
	 * allow for null.
	 */
	protected User approverUser = null;

	protected String userID = "";

	protected String comment = "";

	protected String versionID = "";

	protected ApprovalStatus status = null;

	protected int commentCount = 0;

	/**
	 * This field has no setter; callers add groups through the vector that getApproverGroups
	 * returns, which is this same instance, so the list starts empty and is never null.
	 */
	protected Vector<Group> approverGroups = new Vector<Group>();

	public User getApproverUser()
	{
		return approverUser;
	}

	public void setApproverUser(User approverUser)
	{
		this.approverUser = approverUser;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setVersionID(String versionID)
	{
		this.versionID = versionID;
	}

	public ApprovalStatus getStatus()
	{
		return status;
	}

	public void setStatus(ApprovalStatus status)
	{
		this.status = status;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	public Vector<Group> getApproverGroups()
	{
		return approverGroups;
	}
}
