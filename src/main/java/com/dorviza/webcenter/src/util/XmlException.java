/*
 * A checked exception with no message or cause constructors of its own.
 */
package com.dorviza.webcenter.src.util;

/**
 * XML text could not be built.
 */
public class XmlException extends Exception
{
	private static final long serialVersionUID = 1L;
}
