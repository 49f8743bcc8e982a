/*
 * Immutable set of three independent flags, fixed by the constructor in the order edit, review,
 * add, with one getter each. None implies another, so review can be granted without edit.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * What the current user may do with one language of a content: edit it, review (approve) it, add
 * it.
 */
public class UserLanguagePermissions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean edit;

	private final boolean review;

	private final boolean add;

	public UserLanguagePermissions(boolean edit, boolean review, boolean add)
	{
		this.edit = edit;
		this.review = review;
		this.add = add;
	}

	public boolean hasEditPermission()
	{
		return edit;
	}

	public boolean hasReviewPermission()
	{
		return review;
	}

	public boolean hasAddPermission()
	{
		return add;
	}
}
