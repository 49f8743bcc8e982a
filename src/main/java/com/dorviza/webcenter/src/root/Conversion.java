/*
 * Keeps one unit conversion. Each setter marks the object modified only when the value really
 * changes, and clear restores the empty names and the zero factor.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A unit conversion: a value in FromName times Factor gives the value in ToName.
 */
public class Conversion extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _FromName = "";
	protected String _ToName = "";
	/**
	 * Zero until set, so a fresh conversion maps every value to 0. With 2.54, a value of 10
	 * becomes 25.4.
	 */
	protected double _Factor = 0;

	public Conversion()
	{
	}

	public String getFromName()
	{
		return _FromName;
	}

	public void setFromName(String fromName)
	{
		if (!Objects.equals(_FromName, fromName))
		{
			_FromName = fromName;
			_Modified = true;
		}
	}

	public String getToName()
	{
		return _ToName;
	}

	public void setToName(String toName)
	{
		if (!Objects.equals(_ToName, toName))
		{
			_ToName = toName;
			_Modified = true;
		}
	}

	public double getFactor()
	{
		return _Factor;
	}

	public void setFactor(double factor)
	{
		// Compared with !=, so setting the same double again leaves the modified flag untouched.
		if (_Factor != factor)
		{
			_Factor = factor;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_FromName = "";
		_ToName = "";
		_Factor = 0;
	}
}
