/*
 * Unchecked exception carrying an ErrorTag. The three shorter constructors all lead into the full
 * one, which builds the message and stores the tag.
 */
package com.valvonex.wc.ejb;

/**
 * A failure reported to the client with an ErrorTag, so that the client can show it in its own
 * language. Unchecked. The message is the tag's text, followed by the detail when one is given.
 */
public class WebCenterRemoteException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final ErrorTag _errorTag;

	public WebCenterRemoteException(ErrorTag errorTag)
	{
		this(errorTag, null, null);
	}

	public WebCenterRemoteException(ErrorTag errorTag, Throwable cause)
	{
		this(errorTag, null, cause);
	}

	public WebCenterRemoteException(ErrorTag errorTag, String detail)
	{
		this(errorTag, detail, null);
	}

	public WebCenterRemoteException(ErrorTag errorTag, String detail, Throwable cause)
	{
		// String.valueOf prints a null tag as null instead of throwing. For example, tag text In
		// use with detail job 4 gives the message In use: job 4.
		super(detail == null ? String.valueOf(errorTag) : errorTag + ": " + detail, cause);
		_errorTag = errorTag;
	}

	public ErrorTag getErrorTag()
	{
		return _errorTag;
	}
}
