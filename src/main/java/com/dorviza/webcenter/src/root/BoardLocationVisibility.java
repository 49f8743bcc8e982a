/*
 * Links one board ID to one location ID as a persisted object. Each setter marks the object
 * modified only on a real change, and clear resets both IDs to empty strings.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A board made visible to a location.
 */
public class BoardLocationVisibility extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _BoardID = "";
	protected String _LocationID = "";

	public BoardLocationVisibility()
	{
	}

	public String getBoardID()
	{
		return _BoardID;
	}

	public void setBoardID(String boardID)
	{
		// A null ID passes this comparison and is stored as null.
		if (!Objects.equals(_BoardID, boardID))
		{
			_BoardID = boardID;
			_Modified = true;
		}
	}

	public String getLocationID()
	{
		return _LocationID;
	}

	public void setLocationID(String locationID)
	{
		if (!Objects.equals(_LocationID, locationID))
		{
			_LocationID = locationID;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_BoardID = "";
		_LocationID = "";
	}
}
