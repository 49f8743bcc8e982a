/*
 * Holds one stored value of a restricted set with its owning set id and its position; setters mark
 * the object modified only on a real change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * One value of a restricted set.
 */
public class RestrictedSetValue extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _RSetID = "";
	protected String _StringValue = "";
	protected int _Order = 0;

	public RestrictedSetValue()
	{
	}

	public void setRSetID(String rSetID)
	{
		// Objects.equals treats two nulls as equal, so passing null again does not count as a
		// change.
		if (!Objects.equals(_RSetID, rSetID))
		{
			_RSetID = rSetID;
			_Modified = true;
		}
	}

	public void setStringValue(String stringValue)
	{
		if (!Objects.equals(_StringValue, stringValue))
		{
			_StringValue = stringValue;
			_Modified = true;
		}
	}

	public void setOrder(int order)
	{
		if (_Order != order)
		{
			_Order = order;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		// Base fields are reset first, then these fall back to their declared defaults.
		super.clear();
		_RSetID = "";
		_StringValue = "";
		_Order = 0;
	}

	public String getValueAsString()
	{
		return _StringValue;
	}
}
