/*
 * Holds one catalogue event with its name, language strings, type and display order. Each setter
 * marks the object modified only when the value changes. Static constants name the event types 1
 * to 4, and getProjectEventType returns all four of them.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * An event of the event catalogue (wc_Events) that projects and documents can subscribe to. Type -1
 * marks events that are not active, type 4 task events.
 */
public class WcEvent extends WcEventBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Name = "";
	protected String _LanguageString = "";
	/**
	 * Compared against the *_EVENT_TYPE constants below; 0 is the cleared value.
	 */
	protected int _Type = 0;
	protected String _DisplayLanguageString = "";
	protected int _DisplayOrder = 0;

	@Override
	public void clear()
	{
		super.clear();
		_Name = "";
		_LanguageString = "";
		_Type = 0;
		_DisplayLanguageString = "";
		_DisplayOrder = 0;
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String name)
	{
		// Null is stored as it is here; these setters do not replace null with "".
		if (!Objects.equals(_Name, name))
		{
			_Name = name;
			_Modified = true;
		}
	}

	public String getLanguageString()
	{
		return _LanguageString;
	}

	public void setLanguageString(String languageString)
	{
		if (!Objects.equals(_LanguageString, languageString))
		{
			_LanguageString = languageString;
			_Modified = true;
		}
	}

	public int getType()
	{
		return _Type;
	}

	public void setType(int type)
	{
		if (_Type != type)
		{
			_Type = type;
			_Modified = true;
		}
	}

	public String getDisplayLanguageString()
	{
		return _DisplayLanguageString;
	}

	public void setDisplayLanguageString(String displayLanguageString)
	{
		if (!Objects.equals(_DisplayLanguageString, displayLanguageString))
		{
			_DisplayLanguageString = displayLanguageString;
			_Modified = true;
		}
	}

	public int getDisplayOrder()
	{
		return _DisplayOrder;
	}

	public void setDisplayOrder(int displayOrder)
	{
		if (_DisplayOrder != displayOrder)
		{
			_DisplayOrder = displayOrder;
			_Modified = true;
		}
	}

	/**
	 * Event types that a project subscribes to by default.
	 */
	public static final int PROJECT_EVENT_TYPE = 1;
	public static final int DOCUMENT_EVENT_TYPE = 2;
	/**
	 * The numbers 1 to 4 in order, with task events last.
	 */
	public static final int APPROVAL_EVENT_TYPE = 3;
	public static final int TASK_EVENT_TYPE = 4;

	/**
	 * The event types of a project's event definitions: project, document, approval and task
	 * events.
	 */
	public static List<Integer> getProjectEventType()
	{
		// Builds a new list on every call. A list from Arrays.asList has a fixed size, so add or
		// remove on it throws UnsupportedOperationException.
		return Arrays.asList(PROJECT_EVENT_TYPE, DOCUMENT_EVENT_TYPE, APPROVAL_EVENT_TYPE, TASK_EVENT_TYPE);
	}
}
