/*
 * Bundles a document thread with its author and a DocThreadMessageView of its last message; the
 * thread starts as a new DocThread, while the author and the last message stay null until they are
 * set.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocThread;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A document thread with its author and last message.
 */
public class DocThreadView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected DocThread _Thread = new DocThread();
	protected User _Author = null;
	protected DocThreadMessageView _LastMessage = null;

	public void setThread(DocThread thread)
	{
		_Thread = thread;
	}

	public void setAuthor(User author)
	{
		_Author = author;
	}

	public void setLastMessage(DocThreadMessageView lastMessage)
	{
		_LastMessage = lastMessage;
	}
}
