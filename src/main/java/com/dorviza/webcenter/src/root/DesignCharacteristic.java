/*
 * Holds one node of the characteristic tree in memory: its code, description, path and level. Each
 * setter marks the object modified only when the value really changes. DesignCharacteristicMgrDB
 * fills the object from a row and writes it back, and copy or clear move it between states.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A characteristic as the design side names it: a code, a description and its path of codes.
 */
public class DesignCharacteristic extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Code = "";
	protected String _Description = "";
	protected String _FullPath = "";
	protected short _Level = 0;

	public DesignCharacteristic()
	{
	}

	public String getCode()
	{
		return _Code;
	}

	public void setCode(String code)
	{
		// Objects.equals lets either value be null, so setting null on an empty field still counts
		// as a change.
		if (!Objects.equals(_Code, code))
		{
			_Code = code;
			_Modified = true;
		}
	}

	public String getDescription()
	{
		return _Description;
	}

	public void setDescription(String description)
	{
		if (!Objects.equals(_Description, description))
		{
			_Description = description;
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

	public void setLevel(short level)
	{
		if (_Level != level)
		{
			_Level = level;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_Code = "";
		_Description = "";
		_FullPath = "";
		_Level = 0;
	}

	/**
	 * Copies the values and the state of another design characteristic.
	 */
	public void copy(DesignCharacteristic source)
	{
		// Fields are assigned directly rather than through the setters, so these assignments do
		// not set _Modified; the base state comes from super.copy.
		super.copy(source);
		_Code = source._Code;
		_Description = source._Description;
		_FullPath = source._FullPath;
		_Level = source._Level;
	}
}
