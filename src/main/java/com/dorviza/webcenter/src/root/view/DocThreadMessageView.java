/*
 * Holds a document thread message and its author; the message starts as a new, empty
 * DocThreadMessage and the author as null until the setters fill them.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocThreadMessage;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A message of a document thread with its author.
 */
public class DocThreadMessageView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected DocThreadMessage _Message = new DocThreadMessage();
	protected User _Author = null;

	public void setMessage(DocThreadMessage message)
	{
		_Message = message;
	}

	public void setAuthor(User author)
	{
		_Author = author;
	}
}
