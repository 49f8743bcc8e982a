/*
 * Holds a project discussion thread: its project, author, title, creation and last update times, a
 * message count and the list of loaded messages. Every scalar setter compares with Objects.equals
 * and marks the object modified only when the value differs, nulls included. The message list is
 * handed out directly, and changes made to it never touch the modified flag.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import java.util.Vector;

/**
 * A discussion thread on a project, with its messages.
 */
public class ProjectThread extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _AuthorID = "";
	protected String _Title = "";
	protected Timestamp _CreatedDate = null;
	protected Timestamp _LastUpdatedDate = null;
	/**
	 * Kept apart from _MessageList, so the count is whatever was last set and need not match the
	 * number of messages loaded into the list.
	 */
	protected int _TotalMessages = 0;
	protected Vector<ProjectThreadMessage> _MessageList = new Vector<>();

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_AuthorID = "";
		_Title = "";
		_CreatedDate = null;
		_LastUpdatedDate = null;
		_TotalMessages = 0;
		// A new Vector is created rather than emptied, so a list obtained earlier from
		// getMessageList keeps its messages.
		_MessageList = new Vector<>();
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

	public String getTitle()
	{
		return _Title;
	}

	public void setTitle(String title)
	{
		if (!Objects.equals(_Title, title))
		{
			_Title = title;
			_Modified = true;
		}
	}

	public Timestamp getCreatedDate()
	{
		return _CreatedDate;
	}

	public void setCreatedDate(Timestamp createdDate)
	{
		if (!Objects.equals(_CreatedDate, createdDate))
		{
			_CreatedDate = createdDate;
			_Modified = true;
		}
	}

	public Timestamp getLastUpdatedDate()
	{
		return _LastUpdatedDate;
	}

	public void setLastUpdatedDate(Timestamp lastUpdatedDate)
	{
		if (!Objects.equals(_LastUpdatedDate, lastUpdatedDate))
		{
			_LastUpdatedDate = lastUpdatedDate;
			_Modified = true;
		}
	}

	public int getTotalMessages()
	{
		return _TotalMessages;
	}

	public void setTotalMessages(int totalMessages)
	{
		if (_TotalMessages != totalMessages)
		{
			_TotalMessages = totalMessages;
			_Modified = true;
		}
	}

	public Vector<ProjectThreadMessage> getMessageList()
	{
		// Returns the live Vector, so callers add and remove messages on it directly.
		return _MessageList;
	}
}
