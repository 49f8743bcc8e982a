/*
 * Pairs a thread message with its author user; both are written only through the setters here.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectWcTaskThreadMessage;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A message of a task thread with its author.
 */
public class ProjectWcTaskThreadMessageView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ProjectWcTaskThreadMessage _Message = new ProjectWcTaskThreadMessage();
	/**
	 * Null until setAuthor is called, unlike the message, which starts as an empty object.
	 */
	protected User _Author = null;

	public void setMessage(ProjectWcTaskThreadMessage message)
	{
		_Message = message;
	}

	public void setAuthor(User author)
	{
		_Author = author;
	}
}
