/*
 * Holds the three ids that tie a sub version, named by its document version and its author, to one
 * characteristic. Each setter marks the object modified only when its id really changes. clear
 * resets all three ids to empty after clearing the base state.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * Link between a sub version (version and author) and a characteristic.
 */
public class DocSubVersionCharacteristic extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DocVersionID = "";
	protected String _SubversionAuthorID = "";
	protected String _CharacteristicID = "";

	public DocSubVersionCharacteristic()
	{
	}

	public String getDocVersionID()
	{
		return _DocVersionID;
	}

	public void setDocVersionID(String docVersionID)
	{
		// Objects.equals allows null on either side, so a null id is stored and counts as a change
		// from the empty default.
		if (!Objects.equals(_DocVersionID, docVersionID))
		{
			_DocVersionID = docVersionID;
			_Modified = true;
		}
	}

	public String getSubversionAuthorID()
	{
		return _SubversionAuthorID;
	}

	public void setSubversionAuthorID(String subversionAuthorID)
	{
		if (!Objects.equals(_SubversionAuthorID, subversionAuthorID))
		{
			_SubversionAuthorID = subversionAuthorID;
			_Modified = true;
		}
	}

	public String getCharacteristicID()
	{
		return _CharacteristicID;
	}

	public void setCharacteristicID(String characteristicID)
	{
		if (!Objects.equals(_CharacteristicID, characteristicID))
		{
			_CharacteristicID = characteristicID;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_DocVersionID = "";
		_SubversionAuthorID = "";
		_CharacteristicID = "";
	}
}
