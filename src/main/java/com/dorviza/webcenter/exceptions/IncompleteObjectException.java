/*
 * Checked exception with only the implicit constructor, so it carries no message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * An object lacks fields it must have to be stored.
 */
public class IncompleteObjectException extends Exception
{
	private static final long serialVersionUID = 1L;
}
