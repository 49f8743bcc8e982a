/*
 * Holds an approval type's name, label tag, approval level, display order and icon. The string
 * setters turn null into an empty string. Every setter marks the object modified only when the
 * value changes, so setting an equal value leaves the object unmodified.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A row of the approval_type table: name, label tag, level, display order and icon.
 */
public class ApprovalType extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _TypeName = "";
	protected String _LabelTag = "";
	protected int _ApprovalLevel = 0;
	protected int _DisplayOrder = 0;
	protected String _Icon = "";

	@Override
	public void clear()
	{
		super.clear();
		_TypeName = "";
		_LabelTag = "";
		_ApprovalLevel = 0;
		_DisplayOrder = 0;
		_Icon = "";
	}

	public String getTypeName()
	{
		return _TypeName;
	}

	public void setTypeName(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_TypeName))
		{
			_TypeName = value;
			_Modified = true;
		}
	}

	public String getLabelTag()
	{
		return _LabelTag;
	}

	public void setLabelTag(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_LabelTag))
		{
			_LabelTag = value;
			_Modified = true;
		}
	}

	public int getApprovalLevel()
	{
		return _ApprovalLevel;
	}

	/**
	 * Levels and orders are stored as given, with no range check. Zero is both the default and a
	 * value that can be set, and setting it on a fresh object is not a change.
	 */
	public void setApprovalLevel(int value)
	{
		if (value != _ApprovalLevel)
		{
			_ApprovalLevel = value;
			_Modified = true;
		}
	}

	public int getDisplayOder()
	{
		return _DisplayOrder;
	}

	public void setDisplayOrder(int value)
	{
		if (value != _DisplayOrder)
		{
			_DisplayOrder = value;
			_Modified = true;
		}
	}

	public String getIcon()
	{
		return _Icon;
	}

	public void setIcon(String value)
	{
		if (value == null)
		{
			value = "";
		}
		if (!value.equals(_Icon))
		{
			_Icon = value;
			_Modified = true;
		}
	}
}
