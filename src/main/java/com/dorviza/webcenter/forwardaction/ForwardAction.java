/*
 * Bean for one forwarding record. Each setter sets _Modified only when the value really changes,
 * and the comparison uses Objects.equals, so null values are handled.
 */
package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.src.root.BaseObject;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * An approval that one user forwards to another (Forwarded_Actions): FORWARDED_BY_ID hands his approvals to FORWARDED_TO_ID while ACTIVE and until Active_Until.
 */
public class ForwardAction extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _ForwardedByID = "";
	protected String _ForwardTo = "";
	protected boolean _Active = false;
	protected Timestamp _ActiveUntil = null;

	public ForwardAction()
	{
	}

	public void setForwardedByID(String forwardedByID)
	{
		// Objects.equals accepts null on either side, so setting null over "" counts as a change,
		// and the field can hold null despite its empty default.
		if (!Objects.equals(_ForwardedByID, forwardedByID))
		{
			_ForwardedByID = forwardedByID;
			_Modified = true;
		}
	}

	public String getForwardTo()
	{
		return _ForwardTo;
	}

	public void setForwardTo(String forwardTo)
	{
		if (!Objects.equals(_ForwardTo, forwardTo))
		{
			_ForwardTo = forwardTo;
			_Modified = true;
		}
	}

	public void setActive(boolean active)
	{
		if (_Active != active)
		{
			_Active = active;
			_Modified = true;
		}
	}

	public void setActiveUntil(Timestamp activeUntil)
	{
		// Timestamp equality includes nanoseconds, so two times that are equal to the millisecond
		// but differ in nanoseconds still count as a change.
		if (!Objects.equals(_ActiveUntil, activeUntil))
		{
			_ActiveUntil = activeUntil;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_ForwardedByID = "";
		_ForwardTo = "";
		_Active = false;
		_ActiveUntil = null;
	}
}
