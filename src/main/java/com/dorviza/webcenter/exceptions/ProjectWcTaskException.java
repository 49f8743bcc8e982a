/*
 * Hands the ErrorTag, and in the second form a free detail text, unchanged to the
 * WebCenterRemoteException constructors; it adds no state of its own.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A project task can't be changed or completed; the ErrorTag says why.
 */
public class ProjectWcTaskException extends WebCenterRemoteException
{
	private static final long serialVersionUID = 1L;

	public ProjectWcTaskException(ErrorTag errorTag)
	{
		super(errorTag);
	}

	public ProjectWcTaskException(ErrorTag errorTag, String detail)
	{
		super(errorTag, detail);
	}
}
