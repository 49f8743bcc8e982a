/*
 * Holds one attribute that a task type asks for: its specification id, display order and whether
 * filling it is required. Each setter raises _Modified only when the value changes.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * An attribute that a task type asks to be filled (a specification).
 */
public class WcTaskTypeSpecification extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _TaskTypeID = "";
	protected String _SpecificationID = "";
	/**
	 * Orders the specifications of a task type; 0 is the cleared value.
	 */
	protected int _DisplayOrder = 0;
	/**
	 * False by default and after clear(), so a specification is optional unless it is set
	 * otherwise.
	 */
	protected boolean _IsRequired = false;

	@Override
	public void clear()
	{
		super.clear();
		_TaskTypeID = "";
		_SpecificationID = "";
		_DisplayOrder = 0;
		_IsRequired = false;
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

	public String getSpecificationID()
	{
		return _SpecificationID;
	}

	public void setSpecificationID(String specificationID)
	{
		if (!Objects.equals(_SpecificationID, specificationID))
		{
			_SpecificationID = specificationID;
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

	public boolean isRequired()
	{
		return _IsRequired;
	}

	public void setIsRequired(boolean isRequired)
	{
		// Marks a change only when the flag actually flips.
		if (_IsRequired != isRequired)
		{
			_IsRequired = isRequired;
			_Modified = true;
		}
	}
}
