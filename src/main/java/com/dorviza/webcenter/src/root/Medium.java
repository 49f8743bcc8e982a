/*
 * Pairs a board id with a flute id as a BaseObject, with setters that set the modified flag only
 * when the value changes.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A medium: the flute used in one layer of a board.
 */
public class Medium extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _BoardID = "";
	protected String _FluteID = "";

	public Medium()
	{
	}

	public String getBoardID()
	{
		return _BoardID;
	}

	public void setBoardID(String boardID)
	{
		// Compared with Objects.equals and stored as given, so null is kept as null and differs
		// from the empty string that clear sets.
		if (!Objects.equals(_BoardID, boardID))
		{
			_BoardID = boardID;
			_Modified = true;
		}
	}

	public String getFluteID()
	{
		return _FluteID;
	}

	public void setFluteID(String fluteID)
	{
		if (!Objects.equals(_FluteID, fluteID))
		{
			_FluteID = fluteID;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_BoardID = "";
		_FluteID = "";
	}
}
