/*
 * Holds who was mentioned in which discussion thread and message, along with the project and
 * document ids, and tracks changes through the inherited _Modified flag.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * A user mentioned in a discussion message.
 */
public class DiscussionMention extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DiscussionThreadId = "";
	protected String _DiscussionMessageId = "";
	protected String _UserId = "";
	protected String _ProjectID = "";
	protected String _DocumentID = "";

	@Override
	public void clear()
	{
		// After the base reset, all ids go back to empty strings, not null.
		super.clear();
		_DiscussionThreadId = "";
		_DiscussionMessageId = "";
		_UserId = "";
		_ProjectID = "";
		_DocumentID = "";
	}

	public String getDiscussionThreadId()
	{
		return _DiscussionThreadId;
	}

	public void setDiscussionThreadId(String discussionThreadId)
	{
		// These setters store null as given, and Objects.equals compares it without error.
		// _Modified is raised only on a real change, so setting null on an empty id marks the
		// object modified.
		if (!Objects.equals(_DiscussionThreadId, discussionThreadId))
		{
			_DiscussionThreadId = discussionThreadId;
			_Modified = true;
		}
	}

	public String getDiscussionMessageId()
	{
		return _DiscussionMessageId;
	}

	public void setDiscussionMessageId(String discussionMessageId)
	{
		if (!Objects.equals(_DiscussionMessageId, discussionMessageId))
		{
			_DiscussionMessageId = discussionMessageId;
			_Modified = true;
		}
	}

	public String getUserId()
	{
		return _UserId;
	}

	public void setUserId(String userId)
	{
		if (!Objects.equals(_UserId, userId))
		{
			_UserId = userId;
			_Modified = true;
		}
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

	public String getDocumentID()
	{
		return _DocumentID;
	}

	public void setDocumentID(String documentID)
	{
		if (!Objects.equals(_DocumentID, documentID))
		{
			_DocumentID = documentID;
			_Modified = true;
		}
	}
}
