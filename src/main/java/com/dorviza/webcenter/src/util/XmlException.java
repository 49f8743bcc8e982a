package com.dorviza.webcenter.src.util;

/**
 * XML text could not be built.
 */
public class XmlException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XmlException()
	{
		super();
	}

	public XmlException(String message)
	{
		super(message);
	}
}
