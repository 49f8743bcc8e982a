/*
 * Holds a document's page list settings: its id, name, binding code and page count. The modified
 * flag is set only when a setter actually changes a value.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * Page list data of a document: its binding and its number of pages.
 */
public class PageListDocProperties extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DocID = "";
	protected String _Name = "";
	protected short _Binding = 0;
	protected int _NrPages = 0;

	@Override
	public void clear()
	{
		super.clear();
		_DocID = "";
		_Name = "";
		_Binding = 0;
		_NrPages = 0;
	}

	public String getDocID()
	{
		return _DocID;
	}

	/**
	 * Null is stored as an empty string; an equal value leaves both the field and the flag
	 * untouched.
	 */
	public void setDocID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DocID))
		{
			_DocID = value;
			_Modified = true;
		}
	}

	public String getName()
	{
		return _Name;
	}

	public short getBinding()
	{
		return _Binding;
	}

	public void setBinding(short value)
	{
		if (value != _Binding)
		{
			_Binding = value;
			_Modified = true;
		}
	}

	public int getNrPages()
	{
		return _NrPages;
	}

	/**
	 * The count is stored as given with no range check, so zero or a negative number is accepted.
	 */
	public void setNrPages(int value)
	{
		if (value != _NrPages)
		{
			_NrPages = value;
			_Modified = true;
		}
	}
}
