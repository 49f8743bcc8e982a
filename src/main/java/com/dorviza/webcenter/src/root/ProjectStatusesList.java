/*
 * Holds one row of a project's status plan: the project, the status, the attribute whose date the
 * due date follows, and an offset from it. Setters mark the object modified only on a real change.
 * hasDueDateAttributeLink judges the attribute id by its format alone.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Objects;

/**
 * A status of a project's status plan, with the attribute and offset its due date follows.
 */
public class ProjectStatusesList extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _StatusID = "";
	protected String _DueDateAttributeID = "";
	protected long _DueDateOffset = 0;

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_StatusID = "";
		_DueDateAttributeID = "";
		_DueDateOffset = 0;
	}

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

	public String getStatusID()
	{
		return _StatusID;
	}

	public void setStatusID(String statusID)
	{
		if (!Objects.equals(_StatusID, statusID))
		{
			_StatusID = statusID;
			_Modified = true;
		}
	}

	public String getDueDateAttributeID()
	{
		return _DueDateAttributeID;
	}

	public void setDueDateAttributeID(String dueDateAttributeID)
	{
		if (!Objects.equals(_DueDateAttributeID, dueDateAttributeID))
		{
			_DueDateAttributeID = dueDateAttributeID;
			_Modified = true;
		}
	}

	public long getDueDateOffset()
	{
		return _DueDateOffset;
	}

	public void setDueDateOffset(long dueDateOffset)
	{
		// Plain != is enough for the primitive offset; setting 0 when it is already 0 leaves the
		// object unmodified.
		if (_DueDateOffset != dueDateOffset)
		{
			_DueDateOffset = dueDateOffset;
			_Modified = true;
		}
	}

	/**
	 * The due date of the status follows an attribute of the project.
	 */
	public boolean hasDueDateAttributeLink()
	{
		// Only the format of the id counts and the offset is ignored, so any value not in id
		// format is reported as no link.
		return IdGenerator.isIDFormat(_DueDateAttributeID);
	}
}
