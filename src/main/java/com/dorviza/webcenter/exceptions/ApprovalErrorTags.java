/*
 * Constant holder for the approval error tags, built once at class load by makeErrorTag; the
 * private constructor blocks instances, and each key string matches its field name.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the approval functions, each a lookup key with its default English text.
 */
public final class ApprovalErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	public static final ErrorTag APPROVAL_RULE_NOT_LOADED = makeErrorTag("APPROVAL_RULE_NOT_LOADED", "The approval rule could not be loaded.");
	public static final ErrorTag APPROVAL_HAS_DIRECT_DEACTIVATED = makeErrorTag("APPROVAL_HAS_DIRECT_DEACTIVATED", "The approval cannot be started because one or more directly assigned approvers are deactivated.");

	private ApprovalErrorTags()
	{
	}
}
