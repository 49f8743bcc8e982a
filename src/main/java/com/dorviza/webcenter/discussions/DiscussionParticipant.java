/*
 * Holds which user takes part in which discussion thread, both as string ids that start empty;
 * clear restores the empty values after the base fields.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * A participant of a discussion thread.
 */
public class DiscussionParticipant extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DiscussionThreadID = "";
	protected String _UserID = "";

	@Override
	public void clear()
	{
		super.clear();
		_DiscussionThreadID = "";
		_UserID = "";
	}

	public String getDiscussionThreadID()
	{
		return _DiscussionThreadID;
	}

	/**
	 * Only a real change marks the object modified. Objects.equals is null-safe, so setting the
	 * same id again, or null twice, leaves _Modified as it was.
	 */
	public void setDiscussionThreadID(String discussionThreadID)
	{
		if (!Objects.equals(_DiscussionThreadID, discussionThreadID))
		{
			_DiscussionThreadID = discussionThreadID;
			_Modified = true;
		}
	}

	public String getUserID()
	{
		return _UserID;
	}

	public void setUserID(String userID)
	{
		if (!Objects.equals(_UserID, userID))
		{
			_UserID = userID;
			_Modified = true;
		}
	}
}
