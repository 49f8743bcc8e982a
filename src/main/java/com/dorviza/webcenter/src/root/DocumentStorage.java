/*
 * Carries one stored perspective of a document, its document id, perspective type id and an
 * optional byte blob, and flags the object modified when a setter receives a different value.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * A perspective blob of a document (Doc_Storage).
 */
public class DocumentStorage extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _DocumentID = "";
	protected String _PerspectiveTypeID = "";
	protected byte[] _BlobData = null;

	public DocumentStorage()
	{
	}

	public String getDocumentID()
	{
		return _DocumentID;
	}

	public void setDocumentID(String documentID)
	{
		if (!Objects.equals(_DocumentID, documentID))
		{
			_DocumentID = documentID;
			_Modified = true;
		}
	}

	public String getPerspectiveTypeID()
	{
		return _PerspectiveTypeID;
	}

	public void setPerspectiveTypeID(String perspectiveTypeID)
	{
		if (!Objects.equals(_PerspectiveTypeID, perspectiveTypeID))
		{
			_PerspectiveTypeID = perspectiveTypeID;
			_Modified = true;
		}
	}

	public void setBlobData(byte[] blobData)
	{
		// Objects.equals compares arrays by reference, so passing a new array with the same bytes
		// still counts as a change and marks the object modified.
		if (!Objects.equals(_BlobData, blobData))
		{
			_BlobData = blobData;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_DocumentID = "";
		_PerspectiveTypeID = "";
		_BlobData = null;
	}
}
