/*
 * Immutable holder of one design characteristic name, set once in the constructor.
 */
package com.dorviza.webcenter.doctypes;

/**
 * A characteristic code that a CAD design carries.
 */
public class ARDDesignCharacteristic
{
	private final String name;

	public ARDDesignCharacteristic(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
