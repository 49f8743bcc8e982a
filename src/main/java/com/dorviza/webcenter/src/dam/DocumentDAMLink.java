/*
 * Holds the three string ids of a DAM link, and none of them is ever null. Each setter turns null
 * into "" and sets _Modified only when the value really changes, so rewriting an equal value
 * leaves the object unmodified. clear resets the base state and then the ids.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

/**
 * Links a document version to the document it was taken from in an outside DAM system: the DAM
 * connection and the external document ID.
 */
public class DocumentDAMLink extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at "" rather than null, matching what the setters store for null.
	 */
	protected String _DocVerId = "";
	protected String _DAMId = "";
	protected String _ExternalDocID = "";

	@Override
	public void clear()
	{
		super.clear();
		_DocVerId = "";
		_DAMId = "";
		_ExternalDocID = "";
	}

	public String getDocVersionId()
	{
		return _DocVerId;
	}

	public void setDocVerId(String value)
	{
		if (value == null)
		{
			value = "";
		}
		// Compares after the null-to-"" step, so setting null on an empty id is no change and
		// leaves _Modified alone.
		if (!value.equals(_DocVerId))
		{
			_DocVerId = value;
			_Modified = true;
		}
	}

	public String getDAMId()
	{
		return _DAMId;
	}

	public void setDAMId(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DAMId))
		{
			_DAMId = value;
			_Modified = true;
		}
	}

	public String getExternalDocId()
	{
		return _ExternalDocID;
	}

	public void setExternalDocID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ExternalDocID))
		{
			_ExternalDocID = value;
			_Modified = true;
		}
	}
}
