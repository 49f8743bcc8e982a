/*
 * A download format record with change tracking. Each setter compares the new value with the old
 * one and sets the inherited _Modified flag only on a real change. DownloadFormatDB fills
 * instances from rows through these setters and writes them back from the getters. clear resets
 * everything to the constructor defaults.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.src.root.BaseObject;
import java.io.Serializable;
import java.util.Objects;

/**
 * A download format of a document type: a perspective offered for download.
 */
public class DownloadFormat extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as "" and false rather than null. The setters can still store null.
	 */
	protected String _DocTypeID = "";
	protected String _Name = "";
	protected String _ShortName = "";
	protected boolean _Enabled = false;
	protected boolean _CachingEnabled = false;
	protected String _PDFProfileName = "";

	public DownloadFormat()
	{
	}

	public String getDocTypeID()
	{
		return _DocTypeID;
	}

	public void setDocTypeID(String docTypeID)
	{
		// Objects.equals handles null on either side. Setting an equal value leaves _Modified as
		// it was; the boolean setters below use != the same way.
		if (!Objects.equals(_DocTypeID, docTypeID))
		{
			_DocTypeID = docTypeID;
			_Modified = true;
		}
	}

	public String getName()
	{
		return _Name;
	}

	public void setName(String name)
	{
		if (!Objects.equals(_Name, name))
		{
			_Name = name;
			_Modified = true;
		}
	}

	public String getShortName()
	{
		return _ShortName;
	}

	public void setShortName(String shortName)
	{
		if (!Objects.equals(_ShortName, shortName))
		{
			_ShortName = shortName;
			_Modified = true;
		}
	}

	public boolean isEnabled()
	{
		return _Enabled;
	}

	public void setEnabled(boolean enabled)
	{
		if (_Enabled != enabled)
		{
			_Enabled = enabled;
			_Modified = true;
		}
	}

	public boolean isCachingEnabled()
	{
		return _CachingEnabled;
	}

	public void setCachingEnabled(boolean cachingEnabled)
	{
		if (_CachingEnabled != cachingEnabled)
		{
			_CachingEnabled = cachingEnabled;
			_Modified = true;
		}
	}

	public String getPDFProfileName()
	{
		return _PDFProfileName;
	}

	public void setPDFProfileName(String pDFProfileName)
	{
		if (!Objects.equals(_PDFProfileName, pDFProfileName))
		{
			_PDFProfileName = pDFProfileName;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		// super.clear() runs first, then the fields are reset directly rather than through the
		// setters, so this reset does not set _Modified itself.
		super.clear();
		_DocTypeID = "";
		_Name = "";
		_ShortName = "";
		_Enabled = false;
		_CachingEnabled = false;
		_PDFProfileName = "";
	}
}
