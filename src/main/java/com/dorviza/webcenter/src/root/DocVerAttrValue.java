/*
 * Ties an attribute value to a document and to one of its versions. The document id is stored in
 * the inherited owner field and the version id in this class, and the value reports the Document
 * type.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * The value of an attribute on a document version (Doc_Attributes). The owner of the value is
 * the document.
 */
public class DocVerAttrValue extends BaseAttrValue implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected String _DocumentVersionID = "";

	public DocVerAttrValue()
	{
	}

	/**
	 * Builds a new instance and copies the fields with copy.
	 */
	@Override
	public DocVerAttrValue clone()
	{
		DocVerAttrValue newObject = new DocVerAttrValue();
		newObject.copy(this);
		// Set explicitly after copy, so the clone carries the version id whatever copy covers.
		newObject._DocumentVersionID = _DocumentVersionID;
		return newObject;
	}

	public String getDocumentID()
	{
		return _OwnerID;
	}

	public void setDocumentID(String newID)
	{
		// A null id is ignored rather than stored, unlike setDocumentVersionID, which stores null.
		if (null == newID) return;
		if (0 != newID.compareTo(_OwnerID))
		{
			_OwnerID = newID;
			_Modified = true;
		}
	}

	public String getDocumentVersionID()
	{
		return _DocumentVersionID;
	}

	public void setDocumentVersionID(String newID)
	{
		if (!Objects.equals(_DocumentVersionID, newID))
		{
			_DocumentVersionID = newID;
			_Modified = true;
		}
	}

	@Override
	public void clear()
	{
		super.clear();
		_DocumentVersionID = "";
	}

	@Override
	public int getAttrValueType()
	{
		return AttrValueType.Document;
	}
}
