/*
 * Holds one message of a project thread: the project and thread it belongs to, the message it
 * replies to, its author, text, quoted text and posting time. Each setter compares with
 * Objects.equals and raises the modified flag only on a real change, so assigning an equal value,
 * null included, keeps the object unmodified. clear resets every string to empty and the time to
 * null after the base reset.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * A message posted in a project thread.
 */
public class ProjectThreadMessage extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _ThreadID = "";
	/**
	 * Refers to another message by its id; nothing in this class checks that it lies in the same
	 * thread.
	 */
	protected String _ReplyID = "";
	protected String _AuthorID = "";
	protected String _Message = "";
	protected String _QuotedMessage = "";
	/**
	 * Starts as null and returns to null on clear, so readers must allow for a message with no
	 * posting time.
	 */
	protected Timestamp _PostedDate = null;

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_ThreadID = "";
		_ReplyID = "";
		_AuthorID = "";
		_Message = "";
		_QuotedMessage = "";
		_PostedDate = null;
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String projectID)
	{
		if (!Objects.equals(_ProjectID, projectID))
		{
			_ProjectID = projectID;
			_Modified = true;
		}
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

	public String getReplyID()
	{
		return _ReplyID;
	}

	public void setReplyID(String replyID)
	{
		if (!Objects.equals(_ReplyID, replyID))
		{
			_ReplyID = replyID;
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

	public String getQuotedMessage()
	{
		return _QuotedMessage;
	}

	public void setQuotedMessage(String quotedMessage)
	{
		if (!Objects.equals(_QuotedMessage, quotedMessage))
		{
			_QuotedMessage = quotedMessage;
			_Modified = true;
		}
	}

	public Timestamp getPostedDate()
	{
		return _PostedDate;
	}

	public void setPostedDate(Timestamp postedDate)
	{
		if (!Objects.equals(_PostedDate, postedDate))
		{
			_PostedDate = postedDate;
			_Modified = true;
		}
	}
}
