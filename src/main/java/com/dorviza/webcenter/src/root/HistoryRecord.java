/*
 * Abstract base for history entries. It stores the event id, the old and new values, the event
 * time and the operator, while each subclass supplies generateID for its own ids. Setters accept
 * null and flag a change only when the value differs by Objects.equals. clear sets the event date
 * and operator back to null and the strings to empty.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * A history record: an event, the values before and after it, who did it and when. Long new values
 * are written in chunks (HistoryUtil.chunkHistoryRecord).
 */
public abstract class HistoryRecord extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _EventID = "";
	protected String _OldValue = "";
	protected String _NewValue = "";
	/**
	 * Null until set. Passing null to setEventDate clears it, and counts as a change only if a
	 * date was held before.
	 */
	protected Timestamp _EventDate = null;
	protected Operator _Operator = null;

	@Override
	public void clear()
	{
		super.clear();
		_EventID = "";
		_OldValue = "";
		_NewValue = "";
		_EventDate = null;
		_Operator = null;
	}

	public String getEventID()
	{
		return _EventID;
	}

	public void setEventID(String eventID)
	{
		if (!Objects.equals(_EventID, eventID))
		{
			_EventID = eventID;
			_Modified = true;
		}
	}

	public String getOldValue()
	{
		return _OldValue;
	}

	public void setOldValue(String oldValue)
	{
		if (!Objects.equals(_OldValue, oldValue))
		{
			_OldValue = oldValue;
			_Modified = true;
		}
	}

	public String getNewValue()
	{
		return _NewValue;
	}

	public void setNewValue(String newValue)
	{
		if (!Objects.equals(_NewValue, newValue))
		{
			_NewValue = newValue;
			_Modified = true;
		}
	}

	public Timestamp getEventDate()
	{
		return _EventDate;
	}

	public void setEventDate(Timestamp eventDate)
	{
		if (!Objects.equals(_EventDate, eventDate))
		{
			_EventDate = eventDate;
			_Modified = true;
		}
	}

	public Operator getOperator()
	{
		return _Operator;
	}

	public void setOperator(Operator operator)
	{
		// Equality here rests on Operator's equals, and the given object itself is kept.
		if (!Objects.equals(_Operator, operator))
		{
			_Operator = operator;
			_Modified = true;
		}
	}

	/**
	 * Returns a new id for a record of this kind.
	 */
	public abstract String generateID(AppContext ctx) throws SQLException;

	/**
	 * A history record is only ever inserted, whole: each chunk is written whatever setters the
	 * kind of record marks as changes.
	 */
	@Override
	protected boolean isLocalModified()
	{
		return true;
	}
}
