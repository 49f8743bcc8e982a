/*
 * Constant holder for the project error tags, one for a project name already in use and one for a
 * missing manager; the private constructor blocks instances.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the project functions, each a lookup key with its default English text.
 */
public final class ProjectErrorTags extends ErrorTag
{
	private static final long serialVersionUID = 1L;

	public static final ErrorTag PROJECT_NAME_IN_USE = makeErrorTag("PROJECT_NAME_IN_USE", "A project with this name already exists.");
	public static final ErrorTag EMPTY_PROJECT_MANAGER = makeErrorTag("EMPTY_PROJECT_MANAGER", "A project manager must be specified.");

	private ProjectErrorTags()
	{
	}
}
