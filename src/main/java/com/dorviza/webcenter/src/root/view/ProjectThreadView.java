/*
 * Bundles a project thread with its author and a ProjectThreadMessageView of its last message; the
 * thread starts as a new ProjectThread, while the author and the last message stay null until they
 * are set.
 */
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

	public void setThread(ProjectThread thread)
	{
		_Thread = thread;
	}

	public void setAuthor(User author)
	{
		_Author = author;
	}

	public void setLastMessage(ProjectThreadMessageView lastMessage)
	{
		_LastMessage = lastMessage;
	}
}
