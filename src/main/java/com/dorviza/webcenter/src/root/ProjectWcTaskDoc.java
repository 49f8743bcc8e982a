/*
 * Holds the project, task and document version ids of a document attached to a task, plus the task
 * name. Its setters raise the inherited _Modified flag only on a real change.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A document version attached to a project task.
 */
public class ProjectWcTaskDoc extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _TaskID = "";
	protected String _VersionID = "";
	protected String _TaskName = "";

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_TaskID = "";
		_VersionID = "";
		_TaskName = "";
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

	public String getTaskID()
	{
		return _TaskID;
	}

	/**
	 * Objects.equals compares ids exactly, so ids that differ only in case count as a change; the
	 * other setters here behave the same way.
	 */
	public void setTaskID(String taskID)
	{
		if (!Objects.equals(_TaskID, taskID))
		{
			_TaskID = taskID;
			_Modified = true;
		}
	}

	public String getVersionID()
	{
		return _VersionID;
	}

	public void setVersionID(String versionID)
	{
		if (!Objects.equals(_VersionID, versionID))
		{
			_VersionID = versionID;
			_Modified = true;
		}
	}

	public void setTaskName(String taskName)
	{
		if (!Objects.equals(_TaskName, taskName))
		{
			_TaskName = taskName;
			_Modified = true;
		}
	}
}
