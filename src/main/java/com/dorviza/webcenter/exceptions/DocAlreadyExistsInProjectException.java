/*
 * Checked exception that carries a message from the caller; it has no constructor without a
 * message and none that takes a cause.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document of that name already exists in the project.
 */
public class DocAlreadyExistsInProjectException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DocAlreadyExistsInProjectException(String message)
	{
		super(message);
	}
}
