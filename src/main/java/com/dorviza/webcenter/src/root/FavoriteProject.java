/*
 * Records that a user marked a project as favourite, with the time it was added, and flags the
 * object modified only when a setter gets a value that differs by Objects.equals.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * A project that a user marked as favourite.
 */
public class FavoriteProject extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _UserID = "";
	protected Timestamp _AddedDate = null;

	@Override
	public void clear()
	{
		super.clear();
		_ProjectID = "";
		_UserID = "";
		_AddedDate = null;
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

	public String getUserID()
	{
		return _UserID;
	}

	public void setUserID(String userID)
	{
		if (!Objects.equals(_UserID, userID))
		{
			_UserID = userID;
			_Modified = true;
		}
	}

	public void setAddedDate(Timestamp addedDate)
	{
		// Timestamp equality includes the nanosecond part, so two times that agree to the
		// millisecond but differ in nanos count as a change.
		if (!Objects.equals(_AddedDate, addedDate))
		{
			_AddedDate = addedDate;
			_Modified = true;
		}
	}
}
