/*
 * Exception for a parameter a method cannot work with; the no-argument and message constructors
 * always report it under GeneralErrorTags.INVALIDPARAMETER_TAG, while the third lets a caller
 * report the same kind of failure under any ErrorTag.
 */
package com.dorviza.webcenter.src.util;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A method was given a parameter it cannot work with (unchecked); reported with
 * GeneralErrorTags.INVALIDPARAMETER_TAG unless another tag is given.
 */
public class InvalidParameterException extends WebCenterRemoteException
{
	private static final long serialVersionUID = 1L;

	public InvalidParameterException()
	{
		super(GeneralErrorTags.INVALIDPARAMETER_TAG);
	}

	public InvalidParameterException(String message)
	{
		super(GeneralErrorTags.INVALIDPARAMETER_TAG, message);
	}

	public InvalidParameterException(ErrorTag errorTag, String message)
	{
		super(errorTag, message);
	}
}
