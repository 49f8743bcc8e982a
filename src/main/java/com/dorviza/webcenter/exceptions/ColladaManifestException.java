/*
 * Checked exception whose only constructor takes the message text and hands it unchanged to
 * Exception.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A zipped Collada upload has no valid manifest.
 */
public class ColladaManifestException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ColladaManifestException(String message)
	{
		super(message);
	}
}
