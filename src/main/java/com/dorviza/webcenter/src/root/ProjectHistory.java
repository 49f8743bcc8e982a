/*
 * Extends the generic history record with the id of the project and, where one applies, the
 * document version and task it refers to, plus free text. Every setter compares with
 * Objects.equals and raises the modified flag only on a real change. generateID draws the next id
 * from the project-history sequence of the context's site.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Objects;

/**
 * A history record of a project, optionally about one of its document versions or tasks.
 */
public class ProjectHistory extends HistoryRecord implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _DocVersionID = "";
	protected String _TaskID = "";
	protected String _ExtraInfo = "";

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_DocVersionID = "";
		_TaskID = "";
		_ExtraInfo = "";
	}

	public String getProjectID()
	{
		return _ProjectID;
	}

	public void setProjectID(String projectID)
	{
		// Setting an equal value keeps _Modified false; for example, setProjectID("") on a new
		// record changes nothing. Null is accepted and stored, although the fields start as "".
		if (!Objects.equals(_ProjectID, projectID))
		{
			_ProjectID = projectID;
			_Modified = true;
		}
	}

	public String getDocVersionID()
	{
		return _DocVersionID;
	}

	public void setDocVersionID(String docVersionID)
	{
		if (!Objects.equals(_DocVersionID, docVersionID))
		{
			_DocVersionID = docVersionID;
			_Modified = true;
		}
	}

	public String getTaskID()
	{
		return _TaskID;
	}

	public void setTaskID(String taskID)
	{
		if (!Objects.equals(_TaskID, taskID))
		{
			_TaskID = taskID;
			_Modified = true;
		}
	}

	public String getExtraInfo()
	{
		return _ExtraInfo;
	}

	public void setExtraInfo(String extraInfo)
	{
		if (!Objects.equals(_ExtraInfo, extraInfo))
		{
			_ExtraInfo = extraInfo;
			_Modified = true;
		}
	}

	@Override
	public String generateID(AppContext ctx) throws SQLException
	{
		return ctx.getIdGenerator().getNextProjectHistoryID(ctx.getSiteID());
	}
}
