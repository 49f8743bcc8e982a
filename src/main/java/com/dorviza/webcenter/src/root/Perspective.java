/*
 * Holds one perspective record (a name, a file name and the id of the version it belongs to) on
 * top of the BaseObject state. Each setter raises the inherited _Modified flag only when the new
 * value differs under Objects.equals, so setting the same value again, or null over null, leaves
 * the object unmodified. clear() resets the base state and then the three fields.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A generated view of a document version (thumbnail, ROMD, Lucene data ...), stored as a file in the version's perspectives folder.
 */
public class Perspective extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as empty strings, so the getters return non-null until a setter stores null.
	 */
	protected String _Name = "";
	protected String _FileName = "";
	protected String _VersionID = "";

	public Perspective()
	{
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String name)
	{
		// Objects.equals treats two nulls as equal and a null against "" as different, so clearing
		// a name to null still counts as a change.
		if (!Objects.equals(_Name, name))
		{
			_Name = name;
			_Modified = true;
		}
	}

	public String getFileName()
	{
		return _FileName;
	}

	public void setFileName(String fileName)
	{
		if (!Objects.equals(_FileName, fileName))
		{
			_FileName = fileName;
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

	@Override
	public void clear()
	{
		// The base state is reset before the own fields so that a subclass overriding clear gets
		// the same order.
		super.clear();
		_Name = "";
		_FileName = "";
		_VersionID = "";
	}
}
