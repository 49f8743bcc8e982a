/*
 * Groups a task thread with its author and a view of its latest message, each set separately by
 * the code that builds it.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectWcTaskThread;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A task thread with its author and last message.
 */
public class ProjectWcTaskThreadView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected ProjectWcTaskThread _Thread = new ProjectWcTaskThread();
	protected User _Author = null;
	/**
	 * Null until set; as a message view it carries that message's own author, apart from the
	 * thread's author in _Author.
	 */
	protected ProjectWcTaskThreadMessageView _LastMessage = null;

	public void setThread(ProjectWcTaskThread thread)
	{
		_Thread = thread;
	}

	public void setAuthor(User author)
	{
		_Author = author;
	}

	public void setLastMessage(ProjectWcTaskThreadMessageView lastMessage)
	{
		_LastMessage = lastMessage;
	}
}
