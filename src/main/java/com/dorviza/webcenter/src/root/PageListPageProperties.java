/*
 * Describes one page of a document version for page lists: its name, position in the version,
 * source id, sheet name and side, approval status, blank flag and annotation state. String setters
 * turn null into an empty string, and every setter writes the field and sets the modified flag
 * only when the value changes. The annotation state starts at -1, and clear restores -1, so a
 * value not yet looked up can be told apart from 0 and 1. The blank flag can also be set from a
 * number.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * One page of a page list document version: its name, index in the version, sheet, approval status
 * and annotation flag (-1 while not yet known, 0 none, 1 annotated).
 */
public class PageListPageProperties extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DocVersionID = "";
	protected String _ApprovalStatus = "";
	protected String _PageName = "";
	protected int _VersionPageIndex = 0;
	protected String _SourceID = "";
	protected String _SheetName = "";
	protected String _SheetSide = "";
	protected boolean _Blank = false;
	/**
	 * Kept as an int rather than a boolean so the -1 state fits alongside 0 and 1.
	 */
	protected int _HasAnnotation = -1;

	@Override
	public void clear()
	{
		super.clear();
		_DocVersionID = "";
		_ApprovalStatus = "";
		_PageName = "";
		_VersionPageIndex = 0;
		_SourceID = "";
		_SheetName = "";
		_SheetSide = "";
		_Blank = false;
		_HasAnnotation = -1;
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

	public String getApprovalStatus()
	{
		return _ApprovalStatus;
	}

	public void setApprovalStatus(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_ApprovalStatus))
		{
			_ApprovalStatus = value;
			_Modified = true;
		}
	}

	public String getPageName()
	{
		return _PageName;
	}

	public void setPageName(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_PageName))
		{
			_PageName = value;
			_Modified = true;
		}
	}

	public int getVersionPageIndex()
	{
		return _VersionPageIndex;
	}

	/**
	 * The index is stored as given; no range is checked here.
	 */
	public void setVersionPageIndex(int value)
	{
		if (value != _VersionPageIndex)
		{
			_VersionPageIndex = value;
			_Modified = true;
		}
	}

	public String getSourceID()
	{
		return _SourceID;
	}

	public void setSourceID(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_SourceID))
		{
			_SourceID = value;
			_Modified = true;
		}
	}

	public String getSheetName()
	{
		return _SheetName;
	}

	public void setSheetName(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_SheetName))
		{
			_SheetName = value;
			_Modified = true;
		}
	}

	public String getSheetSide()
	{
		return _SheetSide;
	}

	public void setSheetSide(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_SheetSide))
		{
			_SheetSide = value;
			_Modified = true;
		}
	}

	public boolean getBlank()
	{
		return _Blank;
	}

	public void setBlank(boolean value)
	{
		if (value != _Blank)
		{
			_Blank = value;
			_Modified = true;
		}
	}

	public int getHasAnnotation()
	{
		return _HasAnnotation;
	}

	/**
	 * Any int is accepted, not only -1, 0 and 1.
	 */
	public void setHasAnnotation(int value)
	{
		if (value != _HasAnnotation)
		{
			_HasAnnotation = value;
			_Modified = true;
		}
	}

	/**
	 * The Blank column is read as a number; any value but 0 marks a blank page.
	 */
	public void setBlank(int value)
	{
		// Example: 0 gives false, while 1 or -1 give true; the boolean setter then sets the flag
		// only on a change.
		setBlank(value != 0);
	}
}
