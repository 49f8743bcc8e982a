/*
 * A checked wrapper that keeps the underlying parse or I/O exception as its cause.
 */
package com.dorviza.webcenter.src.util;

/**
 * An XML document could not be read or parsed.
 */
public class XMLParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XMLParserException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
