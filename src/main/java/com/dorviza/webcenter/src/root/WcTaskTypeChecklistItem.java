/*
 * Holds one checklist item of a task type: its name and display order. Each setter raises
 * _Modified only on an actual change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A checklist item of a task type.
 */
public class WcTaskTypeChecklistItem extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _TaskTypeID = "";
	protected String _ItemName = "";
	/**
	 * Sort key for the items; 0 is the cleared value.
	 */
	protected int _DisplayOrder = 0;

	@Override
	public void clear()
	{
		super.clear();
		_TaskTypeID = "";
		_ItemName = "";
		_DisplayOrder = 0;
	}

	public String getTaskTypeID()
	{
		return _TaskTypeID;
	}

	public void setTaskTypeID(String taskTypeID)
	{
		if (!Objects.equals(_TaskTypeID, taskTypeID))
		{
			_TaskTypeID = taskTypeID;
			_Modified = true;
		}
	}

	public String getItemName()
	{
		return _ItemName;
	}

	public void setItemName(String itemName)
	{
		// Objects.equals lets null be stored and compared without an exception.
		if (!Objects.equals(_ItemName, itemName))
		{
			_ItemName = itemName;
			_Modified = true;
		}
	}

	public int getDisplayOrder()
	{
		return _DisplayOrder;
	}

	public void setDisplayOrder(int displayOrder)
	{
		if (_DisplayOrder != displayOrder)
		{
			_DisplayOrder = displayOrder;
			_Modified = true;
		}
	}
}
