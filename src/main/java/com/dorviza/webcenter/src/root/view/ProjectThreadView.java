package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectThread;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A project thread with its author and last message.
 */
public class ProjectThreadView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ProjectThread _Thread = new ProjectThread();
	protected User _Author = null;
	protected ProjectThreadMessageView _LastMessage = null;

	public ProjectThread getThread()
	{
		return _Thread;
	}

	public void setThread(ProjectThread thread)
	{
		_Thread = thread;
	}

	public User getAuthor()
	{
		return _Author;
	}

	public void setAuthor(User author)
	{
		_Author = author;
	}

	public ProjectThreadMessageView getLastMessage()
	{
		return _LastMessage;
	}

	public void setLastMessage(ProjectThreadMessageView lastMessage)
	{
		_LastMessage = lastMessage;
	}
}
