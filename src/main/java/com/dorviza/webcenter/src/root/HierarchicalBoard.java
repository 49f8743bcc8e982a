/*
 * Holds one node of the board tree: its board id, folder id, path of ids and depth. Setters flag
 * the object modified only when a value actually changes. clear resets the three strings to empty
 * and the level to 0.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A node of the board tree: a board or a folder, with its path of ids from the root.
 */
public class HierarchicalBoard extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _BoardID = "";
	protected String _FolderID = "";
	protected String _FullPath = "";
	protected short _Level = 0;

	public HierarchicalBoard()
	{
	}

	public String getBoardID()
	{
		return _BoardID;
	}

	public void setBoardID(String boardID)
	{
		if (!Objects.equals(_BoardID, boardID))
		{
			_BoardID = boardID;
			_Modified = true;
		}
	}

	public String getFolderID()
	{
		return _FolderID;
	}

	public void setFolderID(String folderID)
	{
		if (!Objects.equals(_FolderID, folderID))
		{
			_FolderID = folderID;
			_Modified = true;
		}
	}

	public String getFullPath()
	{
		return _FullPath;
	}

	public void setFullPath(String fullPath)
	{
		if (!Objects.equals(_FullPath, fullPath))
		{
			_FullPath = fullPath;
			_Modified = true;
		}
	}

	public void setLevel(short level)
	{
		// Compares the short values directly, so setting the same level leaves the modified flag
		// as it was.
		if (_Level != level)
		{
			_Level = level;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_BoardID = "";
		_FolderID = "";
		_FullPath = "";
		_Level = 0;
	}
}
