/*
 * Holds a flute profile's code with its height, pitch and take-up factor as doubles, all zero on
 * creation and after clear.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A flute profile of corrugated board.
 */
public class Flute extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _Code = "";
	protected double _Height = 0;
	protected double _Pitch = 0;
	protected double _TakeupFactor = 0;

	public Flute()
	{
	}

	public String getCode()
	{
		return _Code;
	}

	public void setCode(String code)
	{
		if (!Objects.equals(_Code, code))
		{
			_Code = code;
			_Modified = true;
		}
	}

	public double getHeight()
	{
		return _Height;
	}

	public void setHeight(double height)
	{
		// Plain != on doubles: 0.0 and -0.0 count as equal, so that switch is neither stored nor
		// flagged, while NaN never equals itself and is stored and flagged every time; the pitch
		// and take-up setters follow the same rule.
		if (_Height != height)
		{
			_Height = height;
			_Modified = true;
		}
	}

	public double getPitch()
	{
		return _Pitch;
	}

	public void setPitch(double pitch)
	{
		if (_Pitch != pitch)
		{
			_Pitch = pitch;
			_Modified = true;
		}
	}

	public double getTakeupFactor()
	{
		return _TakeupFactor;
	}

	public void setTakeupFactor(double takeupFactor)
	{
		if (_TakeupFactor != takeupFactor)
		{
			_TakeupFactor = takeupFactor;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_Code = "";
		_Height = 0;
		_Pitch = 0;
		_TakeupFactor = 0;
	}
}
