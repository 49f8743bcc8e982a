/*
 * Holds one message of a discussion thread: thread id, author id, text and posting time. Each
 * setter sets _Modified only when Objects.equals reports a real change, null included. clear
 * returns every field to its initial value: empty strings and a null date.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * A message of a discussion thread.
 */
public class DiscussionThreadMessage extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ThreadID = "";
	protected String _AuthorID = "";
	protected String _Message = "";
	protected Timestamp _PostedDate = null;

	@Override
	public void clear()
	{
		super.clear();
		_ThreadID = "";
		_AuthorID = "";
		_Message = "";
		_PostedDate = null;
	}

	public String getThreadID()
	{
		return _ThreadID;
	}

	public void setThreadID(String threadID)
	{
		if (!Objects.equals(_ThreadID, threadID))
		{
			_ThreadID = threadID;
			_Modified = true;
		}
	}

	public String getAuthorID()
	{
		return _AuthorID;
	}

	public void setAuthorID(String authorID)
	{
		if (!Objects.equals(_AuthorID, authorID))
		{
			_AuthorID = authorID;
			_Modified = true;
		}
	}

	public String getMessage()
	{
		return _Message;
	}

	public void setMessage(String message)
	{
		if (!Objects.equals(_Message, message))
		{
			_Message = message;
			_Modified = true;
		}
	}

	public Timestamp getPostedDate()
	{
		return _PostedDate;
	}

	/**
	 * May stay null. DiscussionMessageMgrDB sorts a thread's messages by this date first, then by
	 * ID.
	 */
	public void setPostedDate(Timestamp postedDate)
	{
		if (!Objects.equals(_PostedDate, postedDate))
		{
			_PostedDate = postedDate;
			_Modified = true;
		}
	}
}
