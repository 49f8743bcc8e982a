/*
 * Checked exception with an explicit empty constructor, so it carries no message or cause.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A project's manager is missing or may not manage projects.
 */
public class InvalidProjectManager extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidProjectManager()
	{
	}
}
