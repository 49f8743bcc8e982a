/*
 * Holds one stored perspective of a document version: the version ID, the perspective type ID and
 * the blob bytes. Changes are tracked through the inherited _Modified flag.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A perspective of a document version kept as a blob (Doc_Version_Storage): the version, the
 * perspective type and the bytes.
 */
public class DocVersionStorage extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _docVersionID = "";
	protected String _perspectiveTypeID = "";
	protected byte[] _blobData = null;

	public DocVersionStorage()
	{
	}

	public String getDocVersionID()
	{
		return _docVersionID;
	}

	public void setDocVersionID(String docVersionID)
	{
		// Objects.equals handles null on either side. An equal value leaves _Modified untouched,
		// so setting the same ID twice counts as no change.
		if (!Objects.equals(_docVersionID, docVersionID))
		{
			_docVersionID = docVersionID;
			_Modified = true;
		}
	}

	public String getPerspectiveTypeID()
	{
		return _perspectiveTypeID;
	}

	public void setPerspectiveTypeID(String perspectiveTypeID)
	{
		if (!Objects.equals(_perspectiveTypeID, perspectiveTypeID))
		{
			_perspectiveTypeID = perspectiveTypeID;
			_Modified = true;
		}
	}

	public byte[] getBlobData()
	{
		return _blobData;
	}

	public void setBlobData(byte[] blobData)
	{
		// The array is kept as passed, and every call marks the object modified, even with the
		// same bytes.
		_blobData = blobData;
		_Modified = true;
	}

	@Override
	public void clear()
	{
		super.clear();
		_docVersionID = "";
		_perspectiveTypeID = "";
		_blobData = null;
	}
}
