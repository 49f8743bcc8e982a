/*
 * Records which cart an entry belongs to and which project and document version it points at.
 * Setters store null as an empty string and raise the modified flag only on a change. The ForDB
 * getters turn an empty string back into null for writing.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * One entry of a cart: a document version in a project.
 */
public class CartItem extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _CartID = "";
	protected String _ProjectID = "";
	protected String _DocVersionID = "";

	@Override
	public void clear()
	{
		super.clear();
		_CartID = "";
		_ProjectID = "";
		_DocVersionID = "";
	}

	public String getCartID()
	{
		return _CartID;
	}

	public void setCartID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_CartID))
		{
			_CartID = value;
			_Modified = true;
		}
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ProjectID))
		{
			_ProjectID = value;
			_Modified = true;
		}
	}

	public String getDocVersionID()
	{
		return _DocVersionID;
	}

	public void setDocVersionID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DocVersionID))
		{
			_DocVersionID = value;
			_Modified = true;
		}
	}

	/**
	 * The project ID as the nullable Cart_Item column takes it: null when not set.
	 */
	public String getProjectIDForDB()
	{
		// The setters and clear never store null here, so length() does not throw. For example, a
		// project ID of "" yields null, while "P1" is returned unchanged.
		return _ProjectID.length() == 0 ? null : _ProjectID;
	}

	/**
	 * The document version ID as the nullable Cart_Item column takes it: null when not set.
	 */
	public String getDocVersionIDForDB()
	{
		return _DocVersionID.length() == 0 ? null : _DocVersionID;
	}
}
