/*
 * Checked exception that builds its own message; its arguments come list first and document
 * second, while the message names the document first.
 */
package com.dorviza.webcenter.exceptions;

/**
 * A document can't be deleted: a list uses it.
 */
public class DocumentInUseByList extends Exception
{
	private static final long serialVersionUID = 1L;

	public DocumentInUseByList(String listName, String docName)
	{
		super("Document \"" + docName + "\" is in use by list \"" + listName + "\".");
	}
}
