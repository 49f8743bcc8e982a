/*
 * Holds one bill-of-materials row in memory and records whether it has changed since it was loaded
 * or saved. Each setter turns a null string into an empty one. It raises the inherited _Modified
 * flag only when the new value differs, so setting the same value twice leaves the object
 * unmodified.
 */
package com.dorviza.webcenter.bom;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

/**
 * One line of the bill of materials of a project (Project_Doc_Bom): a document with its count,
 * position, revision and details.
 */
public class ProjectDocBOM extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _DocumentID = "";
	protected int _Count = 0;
	protected int _DocOrder = 0;
	protected int _Revision = 0;
	protected String _DetailsXml = "";

	@Override
	public void clear()
	{
		// The base fields are reset first, then the row's own fields go back to the same defaults
		// they start with.
		super.clear();
		_ProjectID = "";
		_DocumentID = "";
		_Count = 0;
		_DocOrder = 0;
		_Revision = 0;
		_DetailsXml = "";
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
		// The comparison runs after null has been replaced, so setProjectID(null) on an empty id
		// changes nothing and leaves _Modified as it was.
		if (!value.equals(_ProjectID))
		{
			_ProjectID = value;
			_Modified = true;
		}
	}

	public String getDocumentID()
	{
		return _DocumentID;
	}

	public void setDocumentID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DocumentID))
		{
			_DocumentID = value;
			_Modified = true;
		}
	}

	public int getCount()
	{
		return _Count;
	}

	public void setCount(int value)
	{
		if (value != _Count)
		{
			_Count = value;
			_Modified = true;
		}
	}

	public int getDocOrder()
	{
		return _DocOrder;
	}

	public void setDocOrder(int value)
	{
		if (value != _DocOrder)
		{
			_DocOrder = value;
			_Modified = true;
		}
	}

	public int getRevision()
	{
		return _Revision;
	}

	public void setRevision(int value)
	{
		if (value != _Revision)
		{
			_Revision = value;
			_Modified = true;
		}
	}

	public String getDetailsXml()
	{
		return _DetailsXml;
	}

	public void setDetailsXml(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_DetailsXml))
		{
			_DetailsXml = value;
			_Modified = true;
		}
	}
}
