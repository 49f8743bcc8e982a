/*
 * Adds a required flag and a display order to a task specification value; both raise the inherited
 * _Modified flag only when they change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A specification value of a project task with what its task type says of it: whether it is
 * required and its display order.
 */
public class ProjectWcTaskSpecificationView extends ProjectWcTaskSpecification implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected boolean _IsRequired = false;
	/**
	 * Both default until set. clear is not overridden here, so the inherited clear leaves these
	 * two fields unchanged.
	 */
	protected int _DisplayOrder = 0;

	public boolean isRequired()
	{
		return _IsRequired;
	}

	public void setIsRequired(boolean isRequired)
	{
		if (_IsRequired != isRequired)
		{
			_IsRequired = isRequired;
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
