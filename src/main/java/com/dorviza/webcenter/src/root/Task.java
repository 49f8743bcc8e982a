/*
 * Holds a catalogue task with its name, label tag, two page references and an executable name,
 * tracked for changes like the other BaseObject types.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A task definition of the task catalogue (name, label and the pages that launch and show it).
 */
public class Task extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Name = "";
	protected String _LabelTag = "";
	protected String _LaunchJSP = "";
	protected String _DetailsJSP = "";
	protected String _TaskEXE = "";

	@Override
	public void clear()
	{
		// After the base reset, all five strings return to empty.
		super.clear();
		_Name = "";
		_LabelTag = "";
		_LaunchJSP = "";
		_DetailsJSP = "";
		_TaskEXE = "";
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String name)
	{
		// Null is accepted and stored as is, unlike in RoleDefinition. Only a real change, with
		// nulls compared through Objects.equals, marks the object modified.
		if (!Objects.equals(_Name, name))
		{
			_Name = name;
			_Modified = true;
		}
	}

	public String getLabelTag()
	{
		return _LabelTag;
	}

	public void setLabelTag(String labelTag)
	{
		if (!Objects.equals(_LabelTag, labelTag))
		{
			_LabelTag = labelTag;
			_Modified = true;
		}
	}

	public String getLaunchJSP()
	{
		return _LaunchJSP;
	}

	public void setLaunchJSP(String launchJSP)
	{
		if (!Objects.equals(_LaunchJSP, launchJSP))
		{
			_LaunchJSP = launchJSP;
			_Modified = true;
		}
	}

	public String getDetailsJSP()
	{
		return _DetailsJSP;
	}

	public void setDetailsJSP(String detailsJSP)
	{
		if (!Objects.equals(_DetailsJSP, detailsJSP))
		{
			_DetailsJSP = detailsJSP;
			_Modified = true;
		}
	}

	public String getTaskEXE()
	{
		return _TaskEXE;
	}

	public void setTaskEXE(String taskEXE)
	{
		if (!Objects.equals(_TaskEXE, taskEXE))
		{
			_TaskEXE = taskEXE;
			_Modified = true;
		}
	}
}
