/*
 * Holds one link between a project and a characteristic, together with the characteristic's name,
 * as a BaseObject. Each setter raises the inherited _Modified flag only when Objects.equals
 * reports a difference, and clear() resets the base state before returning the three fields to
 * empty strings.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A characteristic assigned to a project.
 */
public class ProjectCharacteristic extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ProjectID = "";
	protected String _CharacteristicID = "";
	protected String _Name = "";

	@Override
	public void clear()
	{
		// The base state is reset first, then the link fields, so a cleared object starts the same
		// as a new one.
		super.clear();
		_ProjectID = "";
		_CharacteristicID = "";
		_Name = "";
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

	public void setName(String name)
	{
		// Only a different value, including null over "", marks the link modified.
		if (!Objects.equals(_Name, name))
		{
			_Name = name;
			_Modified = true;
		}
	}
}
