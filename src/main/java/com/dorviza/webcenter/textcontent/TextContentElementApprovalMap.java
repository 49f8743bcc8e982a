/*
 * Records one decision per approver name; a later decision from the same approver replaces the
 * earlier one but keeps its first position. getOverallTextContentStatus then counts approvals
 * against the threshold that the approval type selects.
 */
package com.dorviza.webcenter.textcontent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The decisions of the current approval round of a language element, one per approver (the
 * latest one counts), and how many approvers the element needs.
 */
public class TextContentElementApprovalMap
{
	private final Map<String, ContentState> decisions = new LinkedHashMap<String, ContentState>();

	private final int requiredApprovers;

	public TextContentElementApprovalMap(int requiredApprovers)
	{
		// Zero or negative counts are raised to 1, so ALL always needs at least one approval and
		// an empty map stays ready for approval.
		this.requiredApprovers = Math.max(1, requiredApprovers);
	}

	public void addDecision(String approver, ContentState state)
	{
		decisions.put(approver, state);
	}

	/**
	 * A rejection rejects. With approval type ALL every required approver must approve; with any
	 * other type one approval is enough. Otherwise the element stays ready for approval.
	 */
	public ContentState getOverallTextContentStatus(ContentApprovalType approvalType)
	{
		int approved = 0;
		for (ContentState state : decisions.values())
		{
			if (state == ContentState.REJECTED)
			{
				return ContentState.REJECTED;
			}
			if (state == ContentState.APPROVED)
			{
				approved++;
			}
		}
		// For example, with 3 required approvers and two approvals, ALL needs 3 and gives
		// READY_FOR_APPROVAL, while any other type needs 1 and gives APPROVED.
		int needed = approvalType == ContentApprovalType.ALL ? requiredApprovers : 1;
		return approved >= needed ? ContentState.APPROVED : ContentState.READY_FOR_APPROVAL;
	}
}
