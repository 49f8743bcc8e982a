/*
 * Holds one planned status of a project together with the attribute and offset its date follows.
 * Of its fields only the status has a getter.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * One planned status of a project: the status, and the project attribute and offset that its date
 * follows (null attribute and zero offset when it follows none).
 */
public class ProjectStatusPlanningItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected CustomProjectStatus _Status = null;
	protected ProjectAttribute _Attribute = null;
	protected long _Offset = 0;

	public CustomProjectStatus getStatus()
	{
		return _Status;
	}

	public ProjectStatusPlanningItem(String projectID, CustomProjectStatus status, ProjectAttribute attribute, long offset)
	{
		// Fails at once with IllegalArgumentException, so an item built by this constructor always
		// carries a status; attribute may still be null.
		if (status == null)
		{
			throw new IllegalArgumentException("The status of a planning item cannot be null.");
		}
		_ProjectID = projectID;
		_Status = status;
		_Attribute = attribute;
		_Offset = offset;
	}
}
