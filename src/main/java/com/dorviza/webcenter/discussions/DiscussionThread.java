/*
 * Holds a discussion thread: title, author, creation time and the one object it is about, given as
 * an id plus a ThreadContextType. Each setter marks the object modified only when the value really
 * changes, and clear resets every field to the same defaults as its initializer.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * A discussion thread about a project, a task or a document (its context object).
 */
public class DiscussionThread extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ContextObjID = "";
	/**
	 * PROJECT is the default, so a thread whose type is never set is saved under the project
	 * column by DiscussionThreadDB.
	 */
	protected ThreadContextType _ContextType = ThreadContextType.PROJECT;
	protected String _Title = "";
	protected String _AuthorID = "";
	protected Timestamp _CreatedDate = null;

	@Override
	public void clear()
	{
		super.clear();
		_ContextObjID = "";
		_ContextType = ThreadContextType.PROJECT;
		_Title = "";
		_AuthorID = "";
		_CreatedDate = null;
	}

	public String getContextObjID()
	{
		return _ContextObjID;
	}

	public void setContextObjID(String contextObjID)
	{
		if (!Objects.equals(_ContextObjID, contextObjID))
		{
			_ContextObjID = contextObjID;
			_Modified = true;
		}
	}

	public ThreadContextType getContextType()
	{
		return _ContextType;
	}

	/**
	 * Null is accepted here, but DiscussionThreadDB.getContextColumn switches on this value and
	 * throws NullPointerException for null when the thread is saved.
	 */
	public void setContextType(ThreadContextType contextType)
	{
		if (!Objects.equals(_ContextType, contextType))
		{
			_ContextType = contextType;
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

	public Timestamp getCreatedDate()
	{
		return _CreatedDate;
	}

	/**
	 * A null creation time is kept as is; it is both the initial value and what clear restores.
	 */
	public void setCreatedDate(Timestamp createdDate)
	{
		if (!Objects.equals(_CreatedDate, createdDate))
		{
			_CreatedDate = createdDate;
			_Modified = true;
		}
	}

	/**
	 * The kind of object that a thread is about.
	 */
	public enum ThreadContextType
	{
		PROJECT, TASK, DOCUMENT
	}
}
