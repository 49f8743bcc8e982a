/*
 * Checked exception that builds its own message from the attribute id; a null id shows as "null"
 * in the text.
 */
package com.dorviza.webcenter.exceptions;

/**
 * The document references of a document reference attribute could not all be saved.
 */
public class DocRefException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DocRefException(String attributeId)
	{
		super("Document references of attribute " + attributeId + " could not be saved.");
	}
}
