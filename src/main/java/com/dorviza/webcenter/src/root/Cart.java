/*
 * Holds a cart's name and owning user ID. The setters turn null into an empty string, so neither
 * field holds null after construction or clear, and they raise the modified flag only on a change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A named cart of one user; CartDB keeps names unique per user.
 */
public class Cart extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Name = "";
	protected String _UserID = "";

	@Override
	public void clear()
	{
		super.clear();
		_Name = "";
		_UserID = "";
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String value)
	{
		if (value == null)
		{
			value = "";
		}
		// Skipping the flag when the value is equal keeps a freshly filled cart unmodified.
		if (!value.equals(_Name))
		{
			_Name = value;
			_Modified = true;
		}
	}

	public String getUserID()
	{
		return _UserID;
	}

	public void setUserID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_UserID))
		{
			_UserID = value;
			_Modified = true;
		}
	}
}
