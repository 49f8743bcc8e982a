/*
 * Holds one mapping row that links a predefined id and a location id to a restricted set id, as a
 * BaseObject. All three fields start as empty strings. Each setter raises the inherited _Modified
 * flag only when Objects.equals reports a difference, and clear() resets the base state before
 * emptying the fields.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * Maps a predefined id of a location to a restricted set.
 */
public class PredefinedRSetMap extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _PredefinedId = "";
	protected String _LocationId = "";
	protected String _RSetId = "";

	public PredefinedRSetMap()
	{
	}

	public String getPredefinedId()
	{
		return _PredefinedId;
	}

	public void setPredefinedId(String predefinedId)
	{
		// Repeating the current value does not mark the mapping modified, so a save can skip
		// unchanged rows.
		if (!Objects.equals(_PredefinedId, predefinedId))
		{
			_PredefinedId = predefinedId;
			_Modified = true;
		}
	}

	public String getLocationId()
	{
		return _LocationId;
	}

	public void setLocationId(String locationId)
	{
		if (!Objects.equals(_LocationId, locationId))
		{
			_LocationId = locationId;
			_Modified = true;
		}
	}

	public String getRSetId()
	{
		return _RSetId;
	}

	public void setRSetId(String rSetId)
	{
		if (!Objects.equals(_RSetId, rSetId))
		{
			_RSetId = rSetId;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		// Cleared ids become "" rather than null, matching the initial state.
		_PredefinedId = "";
		_LocationId = "";
		_RSetId = "";
	}
}
