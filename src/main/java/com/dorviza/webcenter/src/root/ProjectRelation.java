/*
 * Holds the ids of a parent and a child project. Each setter raises the inherited _Modified flag
 * only when the value actually changes, and clear resets both ids to empty strings after the base
 * reset.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A parent/child link between two projects.
 */
public class ProjectRelation extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ParentProjectId = "";
	protected String _ChildProjectId = "";

	@Override
	public void clear()
	{
		super.clear();
		_ParentProjectId = "";
		_ChildProjectId = "";
	}

	public String getParentProjectId()
	{
		return _ParentProjectId;
	}

	public void setParentProjectId(String parentProjectId)
	{
		// Objects.equals compares nulls without error, so setting the same value, null included,
		// leaves the object unmodified.
		if (!Objects.equals(_ParentProjectId, parentProjectId))
		{
			_ParentProjectId = parentProjectId;
			_Modified = true;
		}
	}

	public String getChildProjectId()
	{
		return _ChildProjectId;
	}

	public void setChildProjectId(String childProjectId)
	{
		if (!Objects.equals(_ChildProjectId, childProjectId))
		{
			_ChildProjectId = childProjectId;
			_Modified = true;
		}
	}
}
