/*
 * Only fixes the exception type; the message and tag handling are inherited, and a null detail
 * leaves the message as the tag's text alone.
 */
package com.valvonex.wc.ejb;

/**
 * An object can't be changed or deleted because other objects still use it; the ErrorTag tells
 * the client which use.
 */
public class InUseException extends WebCenterRemoteException
{
	private static final long serialVersionUID = 1L;

	public InUseException(ErrorTag errorTag, String detail)
	{
		super(errorTag, detail);
	}
}
