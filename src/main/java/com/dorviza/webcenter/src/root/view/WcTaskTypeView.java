/*
 * Holds a task type with the list of its specification views. Both start non-null, as an empty
 * type and an empty list, and the setters replace them whole.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.WcTaskType;

import java.io.Serializable;
import java.util.Vector;

/**
 * A task type with the views of its specifications.
 */
public class WcTaskTypeView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected WcTaskType _TaskType = new WcTaskType();
	/**
	 * getSpecList returns this same Vector, so callers may add to it in place.
	 */
	protected Vector<WcTaskTypeSpecificationView> _SpecList = new Vector<>();

	public WcTaskType getTaskType()
	{
		return _TaskType;
	}

	public void setTaskType(WcTaskType taskType)
	{
		_TaskType = taskType;
	}

	public Vector<WcTaskTypeSpecificationView> getSpecList()
	{
		return _SpecList;
	}

	public void setSpecList(Vector<WcTaskTypeSpecificationView> specList)
	{
		_SpecList = specList;
	}
}
