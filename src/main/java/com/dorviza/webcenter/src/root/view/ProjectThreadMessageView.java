/*
 * Holds a project thread message and its author; the message starts as a new, empty
 * ProjectThreadMessage and the author as null until the setters fill them.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectThreadMessage;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A message of a project thread with its author.
 */
public class ProjectThreadMessageView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ProjectThreadMessage _Message = new ProjectThreadMessage();
	protected User _Author = null;

	public void setMessage(ProjectThreadMessage message)
	{
		_Message = message;
	}

	public void setAuthor(User author)
	{
		_Author = author;
	}
}
