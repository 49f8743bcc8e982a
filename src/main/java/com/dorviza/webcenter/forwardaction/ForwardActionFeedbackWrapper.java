/*
 * Collects ForwardAction entries in the order they were added; adding and removing ignore null,
 * and removal matches entries by object id.
 */
package com.dorviza.webcenter.forwardaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The forwarded approvals that were copied into an approval stage when it started. An approval
 * that the stage inherits from the previous version is taken out again.
 */
public class ForwardActionFeedbackWrapper
{
	protected List<ForwardAction> _forwardedApprovals = new ArrayList<ForwardAction>();

	public List<ForwardAction> getForwardedApprovals()
	{
		// Returns the live list, so changes that callers make to it show up in the wrapper.
		return _forwardedApprovals;
	}

	public void addForwardedApproval(ForwardAction forwardAction)
	{
		if (forwardAction != null)
		{
			_forwardedApprovals.add(forwardAction);
		}
	}

	public void removeForwardedApproval(ForwardAction forwardAction)
	{
		if (forwardAction != null)
		{
			// Removes every entry whose object id matches, not only the first one.
			_forwardedApprovals.removeIf(fa -> fa.getObjectID().equals(forwardAction.getObjectID()));
		}
	}
}
