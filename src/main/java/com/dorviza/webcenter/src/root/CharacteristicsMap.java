/*
 * Ties a code, within one location, to a characteristic ID and its full path. Each setter compares
 * with Objects.equals, so null is accepted, and marks the object modified only when the value
 * differs. Clear puts all four fields back to empty strings.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * Maps a code of a location to a characteristic.
 */
public class CharacteristicsMap extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _CharacteristicId = "";
	protected String _Code = "";
	protected String _FullPath = "";
	protected String _LocationId = "";

	public CharacteristicsMap()
	{
	}

	public String getCharacteristicId()
	{
		return _CharacteristicId;
	}

	public void setCharacteristicId(String characteristicId)
	{
		if (!Objects.equals(_CharacteristicId, characteristicId))
		{
			_CharacteristicId = characteristicId;
			_Modified = true;
		}
	}

	public String getCode()
	{
		return _Code;
	}

	public void setCode(String code)
	{
		if (!Objects.equals(_Code, code))
		{
			_Code = code;
			_Modified = true;
		}
	}

	public String getFullPath()
	{
		return _FullPath;
	}

	public void setFullPath(String fullPath)
	{
		if (!Objects.equals(_FullPath, fullPath))
		{
			_FullPath = fullPath;
			_Modified = true;
		}
	}

	public String getLocationId()
	{
		return _LocationId;
	}

	public void setLocationId(String locationId)
	{
		// An equal location ID leaves the modified flag untouched, so re-applying loaded values
		// does not force a save.
		if (!Objects.equals(_LocationId, locationId))
		{
			_LocationId = locationId;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_CharacteristicId = "";
		_Code = "";
		_FullPath = "";
		_LocationId = "";
	}
}
