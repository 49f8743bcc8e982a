/*
 * Holds one node of the characteristics tree: its name, description, full path and a short level.
 * Setters compare with Objects.equals, so null values can be stored, and mark the object modified
 * only on a real change. Clear resets the strings to empty and the level to 0.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A node of the characteristics tree; FullPath is the chain of ids from the root.
 */
public class Characteristic extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Name = "";
	protected String _Description = "";
	protected String _FullPath = "";
	protected short _Level = 0;

	public Characteristic()
	{
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String name)
	{
		if (!Objects.equals(_Name, name))
		{
			_Name = name;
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

	public short getLevel()
	{
		return _Level;
	}

	public void setLevel(short level)
	{
		// The level is compared by value. Because the parameter is a short, callers holding an int
		// need a cast.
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
		_Name = "";
		_Description = "";
		_FullPath = "";
		_Level = 0;
	}
}
