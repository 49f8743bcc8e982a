package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.src.root.BaseObject;
import java.io.Serializable;
import java.util.Objects;

/**
 * Whether a group may download a format.
 */
public class DownloadGroupPermission extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DownloadID = "";
	protected String _GroupID = "";
	protected boolean _Granted = false;

	public DownloadGroupPermission()
	{
	}

	public String getDownloadID()
	{
		return _DownloadID;
	}

	public void setDownloadID(String downloadID)
	{
		if (!Objects.equals(_DownloadID, downloadID))
		{
			_DownloadID = downloadID;
			_Modified = true;
		}
	}

	public String getGroupID()
	{
		return _GroupID;
	}

	public void setGroupID(String groupID)
	{
		if (!Objects.equals(_GroupID, groupID))
		{
			_GroupID = groupID;
			_Modified = true;
		}
	}

	public boolean isGranted()
	{
		return _Granted;
	}

	public void setGranted(boolean granted)
	{
		if (_Granted != granted)
		{
			_Granted = granted;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_DownloadID = "";
		_GroupID = "";
		_Granted = false;
	}
}
