/*
 * Keeps up to three string forms of one userfield value in a fixed array indexed by form, filled
 * by the two setVal overloads.
 */
package com.dorviza.webcenter.cadxserver;

import java.io.Serializable;

/**
 * The value of a CAD userfield as the CAD server hands it over, in three forms: 0 as text, 1 as a
 * number or text, 2 as a date in milliseconds.
 */
public class CadXUFRepresentation implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String[] _val = new String[3];

	/**
	 * Sets the text form and the number form.
	 */
	public void setVal(String value)
	{
		_val[0] = value;
		_val[1] = value;
	}

	/**
	 * Sets the date form.
	 */
	public void setVal(long millis)
	{
		_val[2] = Long.toString(millis);
	}

	public String getVal(short form)
	{
		// A form that was never set returns null; a form outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return _val[form];
	}
}
