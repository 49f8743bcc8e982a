/*
 * Holds a download format id, a group id and a granted flag as a read-only record on top of
 * BaseObject.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.src.root.BaseObject;
import java.io.Serializable;

/**
 * Whether a group may download a format.
 */
public class DownloadGroupPermission extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DownloadID = "";
	protected String _GroupID = "";
	protected boolean _Granted = false;

	public String getDownloadID()
	{
		return _DownloadID;
	}

	public String getGroupID()
	{
		return _GroupID;
	}

	public boolean isGranted()
	{
		return _Granted;
	}

	@Override
	public void clear()
	{
		// The base state is reset first; then the fields return to their defaults, which are empty
		// ids and not granted.
		super.clear();
		_DownloadID = "";
		_GroupID = "";
		_Granted = false;
	}
}
