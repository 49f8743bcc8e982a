/*
 * Holds the name of one board folder and marks the object modified only when a new name differs
 * from the stored one.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A folder of the board tree.
 */
public class BoardFolder extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _FolderName = "";

	public BoardFolder()
	{
	}

	public String getFolderName()
	{
		return _FolderName;
	}

	public void setFolderName(String folderName)
	{
		// Objects.equals lets a null name be compared and stored without throwing.
		if (!Objects.equals(_FolderName, folderName))
		{
			_FolderName = folderName;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_FolderName = "";
	}
}
