/*
 * Holds a site's numeric id, name and description; unlike the BaseObject types it has no change
 * tracking and stores whatever it is given, null included.
 */
package com.dorviza.webcenter.src.root;

/**
 * A site: the numbered installation every id starts with (see IdGenerator).
 */
public class Site
{
	private int _objectID = 0;
	private String _name = "";
	private String _description = "";

	public Site()
	{
	}

	public int getObjectID()
	{
		return _objectID;
	}

	public void setObjectID(int objectID)
	{
		_objectID = objectID;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}
}
