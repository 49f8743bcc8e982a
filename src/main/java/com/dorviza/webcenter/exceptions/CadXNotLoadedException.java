/*
 * Checked exception; only the implicit constructor exists, so it carries no message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * The CAD server could not be reached or loaded.
 */
public class CadXNotLoadedException extends Exception
{
	private static final long serialVersionUID = 1L;
}
