package com.dorviza.webcenter.exceptions;

public class NoLicenseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoLicenseException(String message)
	{
		super(message);
	}
}
