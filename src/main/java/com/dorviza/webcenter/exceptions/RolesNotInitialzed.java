package com.dorviza.webcenter.exceptions;

/**
 * A user's roles were asked for before they were loaded.
 */
public class RolesNotInitialzed extends Exception
{
	private static final long serialVersionUID = 1L;
}
