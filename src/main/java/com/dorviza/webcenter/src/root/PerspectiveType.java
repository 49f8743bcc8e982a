/*
 * Holds the name and description of one kind of perspective as a BaseObject. Each setter compares
 * with Objects.equals and raises the inherited _Modified flag only on a real change, and clear()
 * resets the base state before emptying both fields.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A kind of perspective (THUMBNAIL, ROMD, Lucene ...).
 */
public class PerspectiveType extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Name = "";
	protected String _Description = "";

	public PerspectiveType()
	{
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String name)
	{
		// An unchanged value, including null replacing null, leaves _Modified as it was.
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

	@Override
	public void clear()
	{
		super.clear();
		_Name = "";
		_Description = "";
	}
}
