/*
 * A mutable placement record for one occurrence of a dynamic element. It is cloned shallowly, and
 * toString lists all six values.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import java.io.Serializable;

/**
 * A place of a dynamic element on the artwork: origin, size, orientation and rotation.
 */
public class ArtworkElementLocation implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The values are boxed Doubles, so an unset value stays null and prints as "null", distinct
	 * from 0.0.
	 */
	private Double orgx;
	private Double orgy;
	private Double sizex;
	private Double sizey;
	private Double orientation;
	private Double rotation;

	public void setOrgx(Double orgx)
	{
		this.orgx = orgx;
	}

	public void setOrgy(Double orgy)
	{
		this.orgy = orgy;
	}

	public void setSizex(Double sizex)
	{
		this.sizex = sizex;
	}

	public void setSizey(Double sizey)
	{
		this.sizey = sizey;
	}

	public void setOrientation(Double orientation)
	{
		this.orientation = orientation;
	}

	public void setRotation(Double rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * super.clone copies the field references. That gives an independent copy, because Double
	 * values are immutable and the clone shares no mutable state.
	 */
	@Override
	public ArtworkElementLocation clone()
	{
		try
		{
			return (ArtworkElementLocation) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// The class implements Cloneable, so super.clone does not throw here. The checked
			// exception is only wrapped to fit the signature.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString()
	{
		return "ArtworkElementLocation[orgx=" + orgx + ", orgy=" + orgy + ", sizex=" + sizex + ", sizey=" + sizey + ", orientation=" + orientation + ", rotation=" + rotation + "]";
	}
}
