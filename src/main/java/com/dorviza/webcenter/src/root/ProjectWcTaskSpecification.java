/*
 * Extends BaseAttrValue with a project id and presents the inherited owner id as the task id,
 * tagging the value with the Task attribute value type.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A specification value of a project task: an attribute value owned by the task, with the task's
 * project.
 */
public class ProjectWcTaskSpecification extends BaseAttrValue implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String projectID)
	{
		if (!Objects.equals(_ProjectID, projectID))
		{
			_ProjectID = projectID;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
	}

	public String getTaskID()
	{
		// The task id is the inherited _OwnerID field; there is no separate task id field.
		return _OwnerID;
	}

	public void setTaskID(String taskID)
	{
		// A null id is ignored; the modified flag is set only when the id actually changes.
		if (null == taskID) return;
		// Requires _OwnerID to be non-null, since compareTo throws on a null argument.
		if (0 != taskID.compareTo(_OwnerID))
		{
			_OwnerID = taskID;
			_Modified = true;
		}
	}

	@Override
	public int getAttrValueType()
	{
		return AttrValueType.Task;
	}

	/**
	 * A new specification holding the value of the given attribute value, for the given project.
	 */
	public static ProjectWcTaskSpecification createFromAttrValue(BaseAttrValue attrValue, String projectID)
	{
		ProjectWcTaskSpecification spec = new ProjectWcTaskSpecification();
		// copy brings over the fields of the attribute value first, then the project id is set.
		// setProjectID marks the new spec modified unless the id equals its initial value.
		spec.copy(attrValue);
		spec.setProjectID(projectID);
		return spec;
	}
}
