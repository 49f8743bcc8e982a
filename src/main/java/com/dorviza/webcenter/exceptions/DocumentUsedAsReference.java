/*
 * Checked exception that quotes the document name in its message; a null name appears as "null".
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document can't be deleted: other documents refer to it.
 */
public class DocumentUsedAsReference extends Exception
{
	private static final long serialVersionUID = 1L;

	public DocumentUsedAsReference(String docName)
	{
		super("Document \"" + docName + "\" is used as a reference.");
	}
}
