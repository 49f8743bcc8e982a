/*
 * Unchecked exception with only the implicit constructor, so it carries no message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A user's roles were asked for before they were loaded. Unchecked.
 */
public class RolesNotInitialzed extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
