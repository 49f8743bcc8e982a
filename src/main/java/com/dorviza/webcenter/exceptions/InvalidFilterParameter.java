/*
 * Checked exception; only the implicit constructor exists, so it carries no message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A filter criterion has an invalid value.
 */
public class InvalidFilterParameter extends Exception
{
	private static final long serialVersionUID = 1L;
}
