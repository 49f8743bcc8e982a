/*
 * Persistent link between a project and a document folder, both held as ID strings; the setters
 * mark the object modified only when a value really changes.
 */
package com.dorviza.webcenter.projectworkflow;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * The workflow connection of a project: the folder that its workflow documents go to.
 */
public class ProjectWorkflow extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _DocFolderID = "";

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		// Reset to "" rather than null, matching the field defaults.
		_DocFolderID = "";
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String projectID)
	{
		// Objects.equals is null safe, so setting null over "" counts as a change.
		if (!Objects.equals(_ProjectID, projectID))
		{
			_ProjectID = projectID;
			_Modified = true;
		}
	}

	public String getDocFolderID()
	{
		return _DocFolderID;
	}

	public void setDocFolderID(String docFolderID)
	{
		if (!Objects.equals(_DocFolderID, docFolderID))
		{
			_DocFolderID = docFolderID;
			_Modified = true;
		}
	}
}
