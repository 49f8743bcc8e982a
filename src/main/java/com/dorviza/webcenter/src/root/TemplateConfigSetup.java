/*
 * Keeps a template's id, its creation setup and landing page as raw bytes, and a lock flag, with
 * BaseObject change tracking. getLandingPageJSON decodes the stored bytes for callers that need
 * text.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * The configuration of a template: its document creation setup, its landing page and whether its
 * projects' status is locked.
 */
public class TemplateConfigSetup extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _TemplateID = "";
	/**
	 * Byte arrays are held by reference, not copied, so later changes to the caller's array show
	 * through here.
	 */
	protected byte[] _CreationSetupXML = null;
	protected byte[] _LandingPageBinaryJSON = null;
	protected boolean _LockProjectStatus = false;

	@Override
	public void clear()
	{
		super.clear();
		_TemplateID = "";
		_CreationSetupXML = null;
		_LandingPageBinaryJSON = null;
		_LockProjectStatus = false;
	}

	public String getTemplateID()
	{
		return _TemplateID;
	}

	public void setTemplateID(String templateID)
	{
		if (!Objects.equals(_TemplateID, templateID))
		{
			_TemplateID = templateID;
			_Modified = true;
		}
	}

	public byte[] getCreationSetupXML()
	{
		return _CreationSetupXML;
	}

	public void setCreationSetupXML(byte[] creationSetupXML)
	{
		// Objects.equals compares arrays by reference, so a new array with the same bytes still
		// marks the object modified.
		if (!Objects.equals(_CreationSetupXML, creationSetupXML))
		{
			_CreationSetupXML = creationSetupXML;
			_Modified = true;
		}
	}

	public byte[] getLandingPageBinaryJson()
	{
		return _LandingPageBinaryJSON;
	}

	public void setLandingPageBinaryJSON(byte[] landingPageBinaryJSON)
	{
		if (!Objects.equals(_LandingPageBinaryJSON, landingPageBinaryJSON))
		{
			_LandingPageBinaryJSON = landingPageBinaryJSON;
			_Modified = true;
		}
	}

	public boolean isLockProjectStatus()
	{
		return _LockProjectStatus;
	}

	public void setLockProjectStatus(boolean lockProjectStatus)
	{
		if (_LockProjectStatus != lockProjectStatus)
		{
			_LockProjectStatus = lockProjectStatus;
			_Modified = true;
		}
	}

	/**
	 * The landing page JSON as text, or null when there is none.
	 */
	public String getLandingPageJSON()
	{
		// The bytes are decoded as UTF-8, and a null array stays null.
		return _LandingPageBinaryJSON == null ? null : new String(_LandingPageBinaryJSON, StandardCharsets.UTF_8);
	}
}
