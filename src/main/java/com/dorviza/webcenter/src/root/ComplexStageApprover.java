/*
 * Keeps one approver of a stage in memory: its stage, a user or group, the approver type, the
 * approver it was expanded from, and an optional forwarded approval. Setters that change the
 * stage, the approver or its origin set the modified flag, which saveApprovers checks before
 * updating. initialize and setForwardAction leave that flag alone. equals and hashCode compare
 * only the type and the user or group ID, ignoring case, so the stage and origin play no part.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.forwardaction.ForwardAction;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Objects;

/**
 * One approver of an approval stage (Stage_Approvers). Approver types: 0 user, 1 group, 2 all of a
 * group, 3 a group that stands for a role. A user approver that was expanded from a group keeps
 * that group (and the role it came from) as its original approver.
 */
public class ComplexStageApprover extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * _userID is meant for type 0 and _groupID for the other types; setUserID and setGroupID each
	 * clear the other one.
	 */
	protected String _stageID 					= null;
	protected String _userID 					= null;
	protected String _groupID 					= null;
	protected int _approverType 				= 0;

	// the approver this one was expanded from, if any
	protected String _originalApproverGroupID 	= null;
	protected String _originalApproverID 		= null;
	protected int _originalApproverType 		= 0;

	// the forwarded approval this approver carries, if any
	protected ForwardAction _forwardAction 		= null;

	/**
	 * Resets every field to its declared start value, including the forwarded approval.
	 */
	@Override
	public void clear()
	{
		super.clear();
		_stageID = null;
		_userID = null;
		_groupID = null;
		_approverType = 0;
		_originalApproverGroupID = null;
		_originalApproverID = null;
		_originalApproverType = 0;
		_forwardAction = null;
	}

	/**
	 * Sets the stage and the approver: a user ID for type 0, a group ID for the other types. Like
	 * ComplexApprovalStage.initialize it does not mark the object modified.
	 */
	public void initialize( String stageID, String userID, String groupID, int approverType )
	{
		_stageID = stageID;
		_userID = userID;
		_groupID = groupID;
		_approverType = approverType;
	}

	public String stageID()
	{
		return _stageID;
	}

	public void setStageID( String stageID )
	{
		// Only a real change marks the approver modified, which is what lets saveApprovers skip
		// approvers already on this stage.
		if( !Objects.equals(_stageID, stageID) )
		{
			_stageID = stageID;
			_Modified = true;
		}
	}

	public String approverUserID()
	{
		return _userID;
	}

	public String approverGroupID()
	{
		return _groupID;
	}

	public int approverType()
	{
		return _approverType;
	}

	/**
	 * Makes this a user approver.
	 */
	public void setUserID( String userID )
	{
		// Also clears the group and forces type 0. It always marks the approver modified, even
		// when nothing changed.
		_userID = userID;
		_groupID = null;
		_approverType = 0;
		_Modified = true;
	}

	/**
	 * Makes this a group approver of the given type.
	 */
	public void setGroupID( String groupID, int approverType )
	{
		_groupID = groupID;
		_userID = null;
		_approverType = approverType;
		_Modified = true;
	}

	public boolean isUserApprover()
	{
		return _approverType == 0;
	}

	/**
	 * A user approver that was expanded from a group approver.
	 */
	public boolean isUserExpanded()
	{
		// The origin group ID must be in the generator's ID format; a user approver with no stored
		// origin does not count.
		return isUserApprover() && IdGenerator.isIDFormat(_originalApproverGroupID);
	}

	public String originalApproverGroupID()
	{
		return _originalApproverGroupID;
	}

	public String originalApproverID()
	{
		return _originalApproverID;
	}

	public int originalApproverType()
	{
		return _originalApproverType;
	}

	public void setOriginalApprover( String originalGroupID, String originalApproverID, int originalType )
	{
		_originalApproverGroupID = originalGroupID;
		_originalApproverID = originalApproverID;
		_originalApproverType = originalType;
		_Modified = true;
	}

	/**
	 * The group approver this user approver was expanded from, or this approver itself when it was
	 * not expanded.
	 */
	public ComplexStageApprover getOriginalApprover()
	{
		if( !isUserExpanded() )
		{
			return this;
		}
		ComplexStageApprover original = new ComplexStageApprover();
		// The rebuilt group approver uses type 1 when the stored original type is 0, and the
		// stored type otherwise, so an origin of type 2 gives an all-of-group approver again. It
		// is a new object, not the row it was expanded from.
		original.initialize(_stageID, null, _originalApproverGroupID, _originalApproverType == 0 ? 1 : _originalApproverType);
		original.setOriginalApprover(_originalApproverGroupID, _originalApproverID, _originalApproverType);
		return original;
	}

	public ForwardAction getForwardedApproval()
	{
		return _forwardAction;
	}

	public void setForwardAction( ForwardAction forwardAction )
	{
		_forwardAction = forwardAction;
	}

	/**
	 * Two approvers are equal when they have the same type and the same user or group, ignoring
	 * case.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if( !(obj instanceof ComplexStageApprover) )
		{
			return false;
		}
		ComplexStageApprover other = (ComplexStageApprover) obj;
		if( other._approverType != _approverType )
		{
			return false;
		}
		if( isUserApprover() )
		{
			// Two user approvers with null user IDs are never equal, and neither are two group
			// approvers with null group IDs.
			return _userID != null && _userID.equalsIgnoreCase(other._userID);
		}
		return _groupID != null && _groupID.equalsIgnoreCase(other._groupID);
	}

	@Override
	public int hashCode()
	{
		// Lowercasing keeps hashCode in line with the case-insensitive equals, so "ABC" and "abc"
		// of the same type hash alike.
		String id = isUserApprover() ? _userID : _groupID;
		return Objects.hash(_approverType, id == null ? null : id.toLowerCase());
	}
}
