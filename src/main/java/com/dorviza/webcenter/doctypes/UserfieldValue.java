/*
 * An immutable triple of a userfield's numeric id, its value as text and the id of its unit, all
 * fixed once by the constructor.
 */
package com.dorviza.webcenter.doctypes;

/**
 * The value of a CAD userfield, with the unit it is expressed in.
 */
public class UserfieldValue
{
	private final int id;
	private final String value;
	private final String unitID;

	public UserfieldValue(int id, String value, String unitID)
	{
		this.id = id;
		this.value = value;
		this.unitID = unitID;
	}

	public int getID()
	{
		return id;
	}

	public String getValue()
	{
		return value;
	}

	public String getUnitID()
	{
		return unitID;
	}
}
