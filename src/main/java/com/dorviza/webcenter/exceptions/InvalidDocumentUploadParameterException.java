/*
 * Checked exception with only the implicit constructor, so it carries no message.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document upload was asked for with invalid parameters.
 */
public class InvalidDocumentUploadParameterException extends Exception
{
	private static final long serialVersionUID = 1L;
}
